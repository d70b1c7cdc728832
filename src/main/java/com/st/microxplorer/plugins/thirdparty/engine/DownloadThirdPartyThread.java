/*
 * Runs the download of the given software packs on a background thread named "thirdparty-download"
 * by handing the list and the callback to the engine. Any exception is logged with its message and
 * not rethrown.
 */
package com.st.microxplorer.plugins.thirdparty.engine;

import java.util.List;

import org.apache.log4j.Logger;

public class DownloadThirdPartyThread extends Thread {

    private static final Logger log = Logger.getLogger(DownloadThirdPartyThread.class.getName());

    private final Engine engine;
    private final List<String> packs;
    private final Runnable closingCallback;
    
    public DownloadThirdPartyThread(List<String> packs, Engine engine, Runnable closingCallback) {
        super("thirdparty-download");
        this.engine = engine;
        this.packs = packs;
        this.closingCallback = closingCallback;
    }

    @Override
    public void run() {
        // Starting Thread

        log.debug("Starting download Thread");
        
        try {
            
            if (engine != null) {
                // The callback is passed to the engine rather than run here, so with a null engine
                // it is never called.
                engine.downloadSoftwarePack(packs, closingCallback);

            }
            
            // Ending Thread
            
            log.debug("Ending download Thread");
            
        } catch (Exception ex) {   
            log.error("Cannot run DownloadThirdPartyThread: " + ex.getMessage());
        }
    }
}
