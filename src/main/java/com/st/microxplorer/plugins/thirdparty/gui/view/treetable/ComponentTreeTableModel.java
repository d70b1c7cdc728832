package com.st.microxplorer.plugins.thirdparty.gui.view.treetable;

import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ItemTree;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.ThirdPartyUI;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.EmptyPackNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultMutableTreeTableNode;
import org.jdesktop.swingx.treetable.DefaultTreeTableModel;

/**
 * This class is an extension of DefaultTreeTableModel to enable the use of a graphical representation of the pack tree.
 * Value changes made in the table are forwarded to the component table listeners.
 */
public class ComponentTreeTableModel extends DefaultTreeTableModel
{
    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(ComponentTreeTableModel.class.getName());

    /** "true" if model is empty */
    private boolean isEmpty = true;
    /** Receivers of model events */
    private final List<ComponentTreeTableListener> listeners;

    /**
     * Create content for display.
     *
     * @param itemTree  root node of the pack nodes to display.
     * @param listeners receiver of component table model events (value changes).
     */
    private ComponentTreeTableModel(DefaultMutableTreeTableNode itemTree, List<ComponentTreeTableListener> listeners)
    {
        // itemTree is null when create was given no controller. The model then has no root.
        super(itemTree);
        this.listeners = listeners;
    }

    @Override
    public int getColumnCount()
    {
        // Column count, names and types all come from TreeTableColumn. Model column indices are
        // the enum ordinals.
        return TreeTableColumn.values().length;
    }

    @Override
    public String getColumnName(int columnIndex)
    {
        // An out-of-range index yields the COMPONENT_ID column instead of an exception.
        return TreeTableColumn.valueOf(columnIndex).getName();
    }

    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        return TreeTableColumn.valueOf(columnIndex).getType();
    }

    /**
     * Is the root node empty? (when no items to display!)
     *
     * @return true when the tree has no spur
     */
    public boolean isEmpty()
    {
        return isEmpty;
    }

    /**
     * Return true if a pack node at top level can be selected or a component node can be enabled.
     * @param columnIndex zero-based column number.
     * @param node depending on column, concerned node can be pack (column 1) or component (column 2).
     * @return true if node cell given by column and node is editable
     */
    @Override
    public boolean isCellEditable(Object node, int columnIndex)
    {
        boolean isEditable = false;
        TreeTableColumn column = TreeTableColumn.valueOf(columnIndex);

        // An actual node contains an item (pack or component)
        if (node instanceof PackNode && column == TreeTableColumn.VERSION)
        {
            PackNode packNode = (PackNode)node;
            PackItem packItem = packNode.getSelectedPack();
            // The version cell is editable only when the pack has no selected components and more
            // than one version. For example, two versions with nothing selected is editable, but a
            // single version never is.
            isEditable = ! packItem.hasSelectedComponents() && packNode.getVersions().size() > 1;
            LOGGER.debug(packItem.getPackFullName() + "=" + isEditable);
        }
        else if (node instanceof ComponentNode)
        {
            ComponentNode componentNode = (ComponentNode)node;
            ComponentItem component = (ComponentItem)componentNode.getUserObject();
            // The selection cell is editable only for components whose pack is downloaded and not
            // already integrated.
            if (column == TreeTableColumn.SELECTION && component.packIsDownloaded() && ! component.packIsIntegrated())
            {
                // A component with variants is always editable
                List<VariantItem> variants = component.getVariants();
                // Without variants, the checkbox is editable only while the component is enabled.
                if (variants.isEmpty())
                    isEditable = component.isEnabled();
                else
                    isEditable = true;
                LOGGER.debug(component.toDebugString() + "=" + isEditable);
            }
         }

        return isEditable;
    }

    @Override
    public boolean isLeaf(Object node)
    {
        // Pack and bundle nodes are never leaves, even with no children. EmptyPackNode and ApiNode
        // always are.
        return node instanceof ComponentNode || node instanceof ApiNode || node instanceof EmptyPackNode;
    }

    /**
     * Get displayable text on the specified cell (called by table renderer).
     * @param node node of the row.
     * @param columnIndex zero-based column number.
     * @return object to render in the cell.
     */
    @Override
    public Object getValueAt(Object node, int columnIndex)
    {
        // Objects that are not table nodes render as an empty string.
        if (node instanceof AbstractMutableTreeTableNode)
            return ((AbstractMutableTreeTableNode)node).getValueAt(columnIndex);
        else
            return "";
    }

    /**
     * Send events to update limits/dependencies when pack version has changed.
     */
    public void changePackVersion(PackItem oldVersion, PackItem newVersion)
    {
        // The version is recorded under the global pack name before listeners are told. Note that
        // listeners receive (new, old), the reverse of this method's (old, new) parameter order.
        String globalPackName = newVersion.getPackGlobalName();
        ThirdPartyUI.setSelectedPackVersion(globalPackName, newVersion.getPackVersion());
        for (ComponentTreeTableListener listener : listeners)
            listener.changePackVersion(newVersion, oldVersion);
    }

    /**
     * Send events to update limits/dependencies when component selection has changed.
     *
     * @param selected selected or unselected.
     * @param node component node containing checkbox.
     */
    public void checkboxSetValueAt(boolean selected, ComponentWithoutVariantNode node)
    {
        ComponentItem component = (ComponentItem)node.getUserObject();
        changeComponentState(component.getId(), selected);
    }

    /**
     * Send events to update limits/dependencies when the element selected in variants combo-box has been changed.
     * The selection has moved from previousSelection to newSelection.
     * Objects passed in arguments are necessary when "-- None --" is selected.
     *
     * @param newSelection newly selected object needs to be converted to VariantItem.
     * @param previousSelection previously selected object needs to be converted to VariantItem.
     * @param node component node containing combo-box.
     */
    public void comboSetValueAt(Object newSelection, Object previousSelection, ComponentWithVariantsNode node)
    {
        LOGGER.debug("NEW SELECTION: " + newSelection + " -- NODE: " + node);
        // Unselecting always happens before selecting, so listeners see the old variant released
        // first. A null or "None" value on either side skips only that half.
        if (previousSelection instanceof VariantItem)
        {
            // Not 'null' nor "None", unselect previous component
            VariantItem item = (VariantItem)previousSelection;
            changeComponentState(item.getId(), false);
        }
        else
            LOGGER.debug("Nothing to unselect");
        if (newSelection instanceof VariantItem)
        {
            // Not 'null' nor "None", select new component
            VariantItem item = (VariantItem)newSelection;
            changeComponentState(item.getId(), true);
        }
        else
            LOGGER.debug("Nothing to select");
    }

    /** Notify component table listeners of a change of state for a component. */
    private void changeComponentState(Long id, boolean selected)
    {
        for (ComponentTreeTableListener listener : listeners)
            listener.changeComponentState(id, selected);
    }

    /**
     * Create table model from the item tree of a filter controller and list of listeners.
     *
     * @param controller provider of the item tree to arrange
     * @param listeners list of listeners to notify of various required display changes.
     */
    public static ComponentTreeTableModel create(FilterController controller, List<ComponentTreeTableListener> listeners)
    {
        // With no controller, the model has a null root and isEmpty stays true.
        if (controller == null)
            return new ComponentTreeTableModel(null, listeners);

        ItemTree tree = controller.getItemTree();

        // Create tree-table model
        ComponentTreeTableModel model = new ComponentTreeTableModel(createTree(tree), listeners);

        // Root is empty only if no package was available
        model.isEmpty = tree.isEmpty();
        LOGGER.debug("Model contains " + tree.getPackCount() + " packs");

        return model;
    }

    /**
     * Create tree data structure to be displayed, note that root is not displayed
     *
     * @param tree    all data needed to create a tree data structure to be displayed
     * @return the tree
     */
    private static DefaultMutableTreeTableNode createTree(ItemTree tree)
    {
        // The root is a plain holder node. The table hides it with setRootVisible(false).
        DefaultMutableTreeTableNode root = new DefaultMutableTreeTableNode();
        Map<String, PackNode> nodes = new HashMap<>();
        if (tree != null)
        {
            // Integrated packs not verified on the current MCU are skipped entirely.
            for (PackItem item : tree.getPacks())
            {
                // Do not consider unverified integrated packs
                if (item.packIsIntegrated() && ! item.packIsVerifiedOnCurrentMcu())
                    continue;
                // There can be several version of a single pack
                String packGlobalName = item.getPackGlobalName();
                // Versions sharing a global name are grouped under one PackNode, created for the
                // first one seen. The root's children follow the order of first occurrence in
                // getPacks. The map is only used for lookup.
                if (nodes.containsKey(packGlobalName))
                    nodes.get(packGlobalName).addPackVersion(item);
                else
                {
                    PackNode packNode = new PackNode(item);
                    nodes.put(packGlobalName, packNode);
                    root.add(packNode);
                }
            }
        }

        return root;
    }
}
