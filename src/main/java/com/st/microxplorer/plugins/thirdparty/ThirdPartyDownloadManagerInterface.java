package com.st.microxplorer.plugins.thirdparty;

import java.util.List;

/**
 * Interface for managing the downloading of third pack when needed.
 *
 */
public interface ThirdPartyDownloadManagerInterface {
    /**
     * In ThirdPartyDownloadManager, loadMissings may call download once for each listed pack name.
     */
    void loadMissings(List<String> packs);
    void download(String packName);
}
