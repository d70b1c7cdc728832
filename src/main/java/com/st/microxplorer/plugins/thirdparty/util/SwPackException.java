package com.st.microxplorer.plugins.thirdparty.util;

import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;

/**
 * Exception class for SwPack operations.
 */
@SuppressWarnings("serial")
public class SwPackException extends Exception {
  public final EngineStatus status;
  public final String packName;

  /**
   * Default constructor.
   * @param status details regarding the change of status
   */
  public SwPackException(EngineStatus status) {
    // Without a known pack, packName is the empty string, never null.
    this("", status);
  }
  
  /**
   * Constructor for error on known pack.
   * @param packName Pack Id in conflict with the exception.
   * @param status details regarding the change of status
   */
  public SwPackException(String packName, EngineStatus status) {
    // No message reaches Exception, so getMessage() is null.
    this.status = status;
    this.packName = packName;
  }
}
