/*
 * Contract for an object that exposes a numeric value and a name.
 */
package com.st.ipmodeconfigmanager.util;

public interface IMXSemaphore
{
    public double getValue();

    String getName();
}
