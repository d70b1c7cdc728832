package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;

import java.util.Map;

/**
 * Third Party panel observer.
 *
 */
public interface Observer {

  /**
   * Called when the model is updated.
   */
  void modelUpdated();

  /**
   * Called when pack selections or dependency statuses have changed.
   */
  void statusChanged(Map<Long, Boolean> statesChanged,
      Map<Long, DependencyStatus> dependenciesChanged);

  /**
   * Called when the model is reset.
   */
  void modelReset();
}
