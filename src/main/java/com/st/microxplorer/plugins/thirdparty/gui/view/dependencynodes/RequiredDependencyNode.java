package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.model.ComponentDependency;

/**
 * Required dependency node, i.e. node corresponding to {@link ComponentDependency} of type
 * REQUIRE.
 */
public final class RequiredDependencyNode extends AbstractDependencyNode {

  /**
   * Line prefix.
   */
  private static final String LINE_PREFIX = "Requires";

  /**
   * Creates node.
   * 
   * @param dependency
   *          required dependency to be managed by node.
   */
  public RequiredDependencyNode(final ComponentDependency dependency) {
    // The "Requires" prefix starts the label, which sets these lines apart from "Accepts" lines in
    // the same tree.
    super(dependency, LINE_PREFIX);
  }

}
