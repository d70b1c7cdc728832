/*
 * Orders PackItem objects so that packs compatible with MX come before incompatible ones; when
 * both share the same compatibility, the version descriptor comparison is negated so higher
 * versions sort first, and each result is traced to the logger.
 */
package com.st.microxplorer.plugins.thirdparty.gui.controller;

import java.util.Comparator;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Comparator of PackItem objects.
 */
public class PackItemComparator implements Comparator<PackItem>
{
  /**
   * Logger.
   */
  private static final Logger LOGGER = LogManager.getLogger(PackItemComparator.class);
  
  @Override
  public int compare(PackItem pack1, PackItem pack2)
  {
    boolean pack1CompatibleWithMx = pack1.packIsCompatible();
    boolean pack2CompatibleWithMx = pack2.packIsCompatible();
    
    int result = 0;
    // Compatibility wins over version: a compatible pack against an incompatible one gives -1
    // whatever their versions are.
    if (pack1CompatibleWithMx && !pack2CompatibleWithMx)
    {
      result = -1;
    }
    else if (!pack1CompatibleWithMx && pack2CompatibleWithMx)
    {
      result = 1;
    }
    else
    {
      // Either both packs are MX compatible or not, so compare the versions.
      result = 0 - pack1.getPackVersionDescriptor().compareTo(pack2.getPackVersionDescriptor());
    }
    
    LOGGER.trace(pack1.toString() + "/" + pack2.toString() + "=" + result);
    
    return result;
  }
}
