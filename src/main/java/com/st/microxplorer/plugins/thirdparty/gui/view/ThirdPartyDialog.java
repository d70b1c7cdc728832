package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.components.util.Traces;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.util.MXGuiUtils;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.WindowConstants;

/**
 * Dialog for the third-party components selector
 *
 */
public final class ThirdPartyDialog {
  /**
   * Default width of the third-party dialog
   */
  private static final int THIRD_PARTY_UI_DIALOG_WIDTH = 1440;

  /**
   * Default height of the third-party dialog
   */
  private static final int THIRD_PARTY_UI_DIALOG_HEIGHT = 900;

  private static final String DIALOG_TITLE = "Software Packs Component Selector";

  private final JDialog dialog;

  private final ThirdPartyUI ui;

  /**
   * Constructor
   *
   * @param parentFrame parent frame of the third party dialog
   * @param ui          third party user interface
   */
  public ThirdPartyDialog(final Frame parentFrame, final ThirdPartyUI ui) {
    this.ui = ui;

    // Without a parent frame the dialog is toolkit-modal, has no title and is disposed on close,
    // and closing it does not call cancelSelection.
    if (parentFrame == null) {
      /*
       * This part of the code is executed when the parent frame isn't
       * available.
       */
      dialog = new JDialog(parentFrame, Dialog.ModalityType.TOOLKIT_MODAL);
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    } else {
      dialog = new JDialog(parentFrame, DIALOG_TITLE, true);
      dialog.setModal(true);
      // Closing is left to the listener below, which treats it like Cancel and only hides the
      // dialog, so the same instance can be shown again.
      dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      dialog.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosing(WindowEvent e) {
          super.windowClosing(e);
          ui.controller.cancelSelection();
          dialog.setVisible(false);
        }
      });
    }

    dialog.setIconImage(MXGuiUtils.getApplicationIcon());
    dialog.setResizable(true);

    if (parentFrame != null) {
      // The dialog is never smaller than 1440x900 but grows to the parent size: a 1920x1080 parent
      // gives 1920x1080, a 1280x720 parent gives 1440x900.
      int width = Math.max(parentFrame.getWidth(), THIRD_PARTY_UI_DIALOG_WIDTH);
      int height = Math.max(parentFrame.getHeight(), THIRD_PARTY_UI_DIALOG_HEIGHT);
      dialog.setSize(width, height);
      dialog.setLocationRelativeTo(STM32CubeMX.getMainFrame());
      Traces.debugTrace("AbstractThirdPartyUI: " + parentFrame
          .toString());
    } else {
      dialog.setSize(THIRD_PARTY_UI_DIALOG_WIDTH, THIRD_PARTY_UI_DIALOG_HEIGHT);
    }

    dialog.add(ui);
    ui.setDialog(dialog);
  }

  /**
   * Show the dialog
   */
  public void show() {
    // Runs before setVisible because setVisible blocks on a modal dialog until it is hidden.
    ui.resetModelModificationList();
    ui.updateAllPanels(true, false);

    dialog.setVisible(true);
  }

  public ThirdPartyUI getUi() {
    return ui;
  }

  public void dispose() {
    dialog.dispose();
  }

}
