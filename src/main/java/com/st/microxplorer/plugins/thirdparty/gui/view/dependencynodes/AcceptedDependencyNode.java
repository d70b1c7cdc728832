package com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes;

import com.st.microxplorer.plugins.thirdparty.model.ComponentDependency;

/**
 * Accepted dependency node, i.e. node corresponding to {@link ComponentDependency} of type ACCEPT.
 */
public final class AcceptedDependencyNode extends AbstractDependencyNode {

  /**
   * Line prefix.
   */
  private static final String LINE_PREFIX = "Accepts";

  /**
   * Creates node related to accepted dependency.
   * 
   * @param dependency
   *          dependency attached to node.
   */
  public AcceptedDependencyNode(final ComponentDependency dependency) {
    // The "Accepts" prefix starts the label, which sets these lines apart from "Requires" lines in
    // the same tree.
    super(dependency, LINE_PREFIX);
  }

}
