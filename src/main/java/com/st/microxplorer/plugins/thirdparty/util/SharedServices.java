package com.st.microxplorer.plugins.thirdparty.util;

import org.apache.log4j.Logger;

/**
 * Class used to read the environment variables and flag the advanced mode.
 * The advanced mode allows access to undocumented or less known functionalities of the GUI.
 * We therefore keep these services away from basic users.
 *
 * Usage example:
 *   if (SharedServices.isAdvancedModeEnabled()) {
 *     // Create the button for console and error
 *     toolBar_close.createStandardButton(toolBar, false);
 *   }
 */
public final class SharedServices {
  public static final String ADVANCED_MODE_VARIABLE = "TP_ADVANCED_MODE";
  public static final String SKIP_DATABASE_VERSION_CHECK_VARIABLE = "TP_SKIP_DATABASE_VERSION_CHECK";
  public static final String FORCE_NEW_DATABASE_VARIABLE = "TP_FORCE_NEW_DATABASE";
  public static final String EXPECTED_VARIABLE_VALUE = "on"; // Not case sensitive
  
  private static final Logger LOGGER = Logger.getLogger(SharedServices.class);
  
  /**
   * Flags are read once, when the class loads; later changes to the environment or to properties
   * are not seen. Code in this package can replace the instance, for example with one from the
   * flag constructor.
   */
  static SharedServices instance = new SharedServices();

  private final boolean advancedModeEnabled;
  private final boolean skipDatabaseVersionCheckEnabled;
  private final boolean forceNewDatabaseEnabled;

  
  SharedServices() {
    this.advancedModeEnabled = checkEnvironmentVariableIsOn(ADVANCED_MODE_VARIABLE);
    this.skipDatabaseVersionCheckEnabled =
        checkEnvironmentVariableIsOn(SKIP_DATABASE_VERSION_CHECK_VARIABLE);
    this.forceNewDatabaseEnabled = checkEnvironmentVariableIsOn(FORCE_NEW_DATABASE_VARIABLE);
  }
  
  SharedServices(boolean advancedModeEnabled, boolean skipDatabaseVersionCheckEnabled,
      boolean forceNewDatabaseEnabled) {
    this.advancedModeEnabled = advancedModeEnabled;
    this.skipDatabaseVersionCheckEnabled = skipDatabaseVersionCheckEnabled;
    this.forceNewDatabaseEnabled = forceNewDatabaseEnabled;
  }
  
  /**
   * @return true if the advanced mode is enabled according to the environment variable.
   */
  public static boolean isAdvancedModeEnabled() {
    return instance.advancedModeEnabled;
  }
  
  public static boolean isSkipDatabaseVersionCheckEnabled() {
    return instance.skipDatabaseVersionCheckEnabled;
  }
  
  public static boolean isForceNewDatabaseEnabled() {
    return instance.forceNewDatabaseEnabled;
  }
  
  /** 
   * @return true if the given variable is set to the expected string (environment variable, else system property).
   */
  private static boolean checkEnvironmentVariableIsOn(String variable) {
    // An environment variable set to any value, even one other than on, hides a system property of
    // the same name.
    String value = System.getenv(variable);
    
    if (value == null) {
      value = System.getProperty(variable);
    }
    
    LOGGER.debug(String.format("%s is '%s'", variable, value));
    // A null value gives false, so an unset flag is off; ON and On count, but true or 1 do not.
    return EXPECTED_VARIABLE_VALUE.equalsIgnoreCase(value);
  }
}
