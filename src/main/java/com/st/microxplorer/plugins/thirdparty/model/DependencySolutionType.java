/*
 * Origin of a dependency solution; DependencySolution only sets INTERNAL or EXTERNAL.
 */
package com.st.microxplorer.plugins.thirdparty.model;

public enum DependencySolutionType {
  NONE,
  INTERNAL,
  EXTERNAL;
}
