/*
 * Asks the host view, through getSpecificTask, about each requested pack name, then reacts with a
 * Swing dialog or a log entry. For packs reported with status 0, it asks the user whether to
 * download. If the user agrees, it requests the download with another getSpecificTask call. Every
 * dialog is modal and parented to the application's main frame.
 */
package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.plugin.PluginView;

import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Class that manages the downloading of third pack when needed.
 *
 */
public class ThirdPartyDownloadManager implements ThirdPartyDownloadManagerInterface{

    private final static Logger LOGGER = LogManager.getLogger(ThirdPartyDownloadManager.class);
    /**
     * Host view whose getSpecificTask performs both the pack status query and the download
     * request.
     */
    private final PluginView updater;

    /**
     * ThirdParty constructor.
     *
     * @param updater application used to call CMSISPACK downloader
     */
    public ThirdPartyDownloadManager(PluginView updater) {
        this.updater = updater;
    }

    /**
     * Loads list of missing extension packages.
     *
     * @param packs for which the download is required
     */
    @Override
    public void loadMissings(List<String> packs) {
        for (String s : packs) {
            int status = (int) updater.getSpecificTask(21, s); //is CMSIS present
            // Status 0 goes to download, and 23 shows the unknown-pack warning. Any other value is
            // only logged as missing.
            switch (status) {
                case 0: {
                    download(s);
                    break;
                }
                case 23: {
                    String warningMessage = "The CMSIS-Pack : " + s + " is unknown\n"
                            + "Use the Embedded Software Packages Manager to install the CMSIS-pack for your local environment. \n"
                            + "Or, you can continue and generate only source code, without CMSIS-Pack contains";
                    JOptionPane.showMessageDialog(MicroXplorer.getMainFrame(), warningMessage, "Warning", JOptionPane.WARNING_MESSAGE);
                    break;
                }

                default: {
                    LOGGER.error("CMSIS Pack is missing : " + s);
                }
            }
        }

    }

    /**
     * Downloads needed packages.
     *
     * @param packName to download
     */
    @Override
    public void download(String packName) {
        boolean bGetPack = true;
        int status = 0;
        String warningMessage = "Warning the CMSIS-Pack : " + packName + " is not present on the repository or user disk\n";
        Object[] options = {
            "Download now ", "Continue without downloading ", "Cancel "
        };

        int iRet = JOptionPane.showOptionDialog(MicroXplorer.getMainFrame(), warningMessage, "Additional software Manager Settings", JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        // showOptionDialog returns the chosen option index: 0 for "Download now", 1 and 2 for the
        // other buttons, or -1 when the dialog is closed. Only index 0, or any other unexpected
        // value, keeps bGetPack true.
        switch (iRet) {

            case -1:// Cancel/Close
            case 1: // Continue without Download
            case 2: // Cancel
                bGetPack = false;
                break;
            default:
                break;
        }

        if (bGetPack) {
            boolean goOn = true;
            // status starts at 0, so the loop body runs once: it requests task 25 for the pack,
            // then sets goOn to false.
            while (goOn) {
                if (status == 0) {
                    status = (int) updater.getSpecificTask(25,packName); // Get a specific CMSIS Pack
                    goOn = false;
                } else {
                    goOn = false;
                }
            }
        }
    }
}
