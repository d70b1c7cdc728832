package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;

/**
 * Component variant.
 */
public class VariantItem extends ComponentItem
{
  /**
   * Constructor
   * @param component
   */
  public VariantItem(ModelComponent component)
  {
    super(component);
  }

  @Override
  public String getCondition()
  {
    // Variants report an empty condition, whatever the component's own condition is.
    return "";
  }
  
  /**
   * The variant string is the display name, and toString() returns it too.
   */
  public String getName()
  {
    return component.getVariant();
  }
  
  @Override
  public String toString()
  {
    return getName();
  }

  @Override
  public DependencyStatus getDependencyStatus()
  {
    // Use the status of the component itself since there is no particular check to do for variants
    return component.getDependencyStatus();
  }

  @Override
  protected void buildUnsupportedPdscFeatures()
  {
    // Nothing to check for variants
  }
}
