/*
 * Combo box for choosing a pack version in a PackNode row, built in one of two modes by its
 * constructors. The renderer form holds only the selected version and is not wired to the table.
 * The editor form lists every version of the node. When the user picks a version, it switches the
 * node's children, tells the tree table model of the change and refreshes the node in the table.
 * Both forms draw each entry as a PackVersionEntry panel.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes;

import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.PackVersionEntry;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableModel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class PackVersionComboBox extends JComboBox<PackItem> {
	
	private static final Logger LOGGER = LogManager.getLogger(PackVersionComboBox.class);

    public PackVersionComboBox(PackNode node, ComponentTreeTable table, PackItem selectedPack) {
        buildForEditor(node, table, selectedPack);
    }

    public PackVersionComboBox(PackNode node, PackItem selectedPack) {
        buildForRenderer(node, selectedPack);
    }

    /**
     * Only the selected version is added, so the renderer form can display nothing but the current
     * version.
     */
    private void buildForRenderer(PackNode node, PackItem selectedVersion) {
        setFocusable(false);
        setRenderer(new PackVersionComboBoxRenderer());
        addItem(selectedVersion);
        LOGGER.trace("Selected version " + selectedVersion.getPackFullName());
    }

    private void buildForEditor(PackNode node, ComponentTreeTable treeTable, PackItem selectedVersion) {
        setFocusable(false);
        setRenderer(new PackVersionComboBoxRenderer());

        // The node's list is copied so the combo model does not share it, and the array is sized
        // exactly so toArray fills it in place.
        List<PackItem> versions = new ArrayList<>(node.getVersions());
        PackItem[] versionList = new PackItem[versions.size()];
        ComboBoxModel<PackItem> model = new DefaultComboBoxModel<>(versions.toArray(versionList));
        setModel(model);

        ComponentTreeTableModel tableModel = treeTable.getTableModel();

        LOGGER.debug("Selected version " + selectedVersion.getPackFullName());
        // The initial selection is set before the listener is attached, so choosing the starting
        // version triggers no version change.
        setSelectedItem(selectedVersion);

        addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                LOGGER.debug(Integer.toHexString(System.identityHashCode(PackVersionComboBox.this)) + "/" + e.getStateChange());
                // JComboBox fires DESELECTED for the old item and SELECTED for the new one; only
                // SELECTED acts here.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // oldVersion is the version that was selected when this editor was built,
                    // captured from the method parameter.
                    PackItem oldVersion = selectedVersion;
                    PackItem newVersion = (PackItem)getSelectedItem();

                    LOGGER.debug("Selected version " + newVersion.getPackFullName());

                    // The order is: switch the node's children, tell the model the old and new
                    // versions, then refresh the node in the tree table.
                    node.selectPackVersion(newVersion);
                    tableModel.changePackVersion(oldVersion, newVersion);
                    treeTable.updateNode(node);
                }
            }
        });
    }

    private class PackVersionComboBoxRenderer implements ListCellRenderer<PackItem> {
        @Override
        public Component getListCellRendererComponent(JList<? extends PackItem> list, PackItem pack, int index, boolean isSelected, boolean cellHasFocus) {
            JPanel panel = new PackVersionEntry(pack);
            // List entries get a 1-pixel empty border.
            panel.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
            return panel;
        }
    }
}
