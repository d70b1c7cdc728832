/*
 * Contract for adding the device semaphores and later removing them all.
 */
package com.st.microxplorer.plugins.thirdparty;

public interface ThirdPartyMcuManagerInterface {

    void setSemaphores();

    void resetSemaphores();
}
