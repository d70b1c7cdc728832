package com.st.microxplorer.plugins.thirdparty.util;

import com.st.microxplorer.plugins.thirdparty.engine.EngineStatus;

/**
 * Exception class for engine operations.
 */
@SuppressWarnings("serial")
public class EngineException extends Exception {
  /**
   * No message is passed to Exception, so getMessage() is null; the details travel in this field.
   */
  public final EngineStatus status;

  /**
   * Constructor for EngineException with given status.
   * @param status details regarding the change of status
   */
  public EngineException(EngineStatus status) {
    this.status = status;
  }
}
