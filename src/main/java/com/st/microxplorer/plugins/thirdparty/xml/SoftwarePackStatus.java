package com.st.microxplorer.plugins.thirdparty.xml;

/**
 * Status of one software pack, from not needed, through downloaded, to downloaded with plugin or
 * IP mode content; ERROR when it cannot be determined.
 */
public enum SoftwarePackStatus{
  /** The software pack must be downloaded into the pack cache*/
  MUST_BE_DOWNLOADED,
  /** There are no plugin or ip_Mode_Ip_Config that need the pack*/
  NOT_DOWNLOADED,
  /** The pack is downloaded but not yet unzipped*/
  DOWNLOADED, 
  /** The pack is downloaded and contains plugin or ip_mode_ip_config*/
  DOWNLOADED_WITH_IPMODE_IPCONFIG,
  /** due to an error the status of the pack can't be defined*/
  ERROR,
}
