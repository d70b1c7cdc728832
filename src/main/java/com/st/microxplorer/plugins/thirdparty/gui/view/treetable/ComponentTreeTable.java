package com.st.microxplorer.plugins.thirdparty.gui.view.treetable;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers.FirstColumnCellRenderer;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.BundleNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithVariantsNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ComponentWithoutVariantNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;
import com.st.microxplorer.plugins.thirdparty.util.SharedServices;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXTreeTable;
import org.jdesktop.swingx.decorator.AbstractHighlighter;
import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.HighlightPredicate;
import org.jdesktop.swingx.decorator.Highlighter;
import org.jdesktop.swingx.table.ColumnControlButton;
import org.jdesktop.swingx.treetable.MutableTreeTableNode;
import org.jdesktop.swingx.treetable.TreeTableNode;

/** Tree table displaying the packs, bundles and component classes.
 * This table implements PropertyChangeListener in order to forward
 * property changes coming from its model.
 */
public class ComponentTreeTable extends JXTreeTable implements PropertyChangeListener, TreeExpansionListener
{
    /** Logger */
    private static final Logger LOGGER = Logger.getLogger(ComponentTreeTable.class);
    /** Default row height function of customer's screen resolution */
    private static final int ROW_HEIGHT = STGuiConst.resizeInt(25.0);

    /** Selected node when no highlight is required */
    private static final Long NO_HIGHLIGHT = -1L;

    /** Color used for packs already integrated into the project */
    public static final  Color INTEGRATED_PACK_COLOR = STGraphicChart.VeryLightGray.getColor();
    /** Color used to highlight selected components (blue) */
    public static final  Color HIGHLIGHT_COLOR = STGraphicChart.LightBlue70percent.getColor();

    /** Event manager */
    private PropertyChangeSupport boundSupportToPanel = new PropertyChangeSupport(this);
    /** Table model */
    private ComponentTreeTableModel tableModel;
    /** Identifier of node to highlight */
    private Long highlightedRowId = NO_HIGHLIGHT;
    /** Names of expanded pack nodes */
    private Set<String> expandedPacks = new HashSet<String>();
    /** Ids of expanded bundle nodes */
    private Set<Long> expandedBundles = new HashSet<Long>();

    /** Gets property change notifications from model and broadcast it.
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // Only events whose source is the model are re-fired, through the table's own property
        // change mechanism. Listeners registered on the table therefore receive them with the
        // table as source.
        if (evt.getSource() instanceof ComponentTreeTableModel)
            firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
    }

    /**
     * constructor of the tree table
     *
     * @param tableModel collection of items grouped in nodes. See {@link ComponentTreeTableModel}
     */
    public  ComponentTreeTable(ComponentTreeTableModel tableModel)
    {
        // The superclass builds the columns from the model here. configureColumns relies on them
        // existing.
        super(tableModel);
        this.tableModel = tableModel;
        setShowGrid(true, true);
        setRootVisible(false);
        setSelectionBackground(STGraphicChart.Yellow90percent.getColor());
        getTableHeader().setReorderingAllowed(false);

        // Disable "selection column" visibility control
        ColumnControlButton ctrl = new ColumnControlButton(this)
                {
                    @Override
                    protected ColumnControlButton.ColumnVisibilityAction createColumnVisibilityAction(TableColumn column)
                    {
                        // valueOf falls back to COMPONENT_ID for any index that matches no column,
                        // so col is never null.
                        TreeTableColumn col = TreeTableColumn.valueOf(column.getModelIndex());
                        // Returning null means the column control offers no hide/show entry for
                        // the selection column.
                        if (TreeTableColumn.SELECTION.equals(col))
                            return null;
                        return super.createColumnVisibilityAction(column);
                    }
                };
        setColumnControl(ctrl);
        setColumnControlVisible(true);

        setHorizontalScrollEnabled(true);
        setFillsViewportHeight(false);
        // Columns are not rebuilt from the model after this point. The renderers, editors and
        // widths set in configureColumns therefore survive the model swap done in updateModel.
        setAutoCreateColumnsFromModel(false);
        setCellSelectionEnabled(true);
        setRowHeight(ROW_HEIGHT);
        configureColumns();

        // Pack nodes for already integrated packs must be grayed out
        HighlightPredicate integratedPackPredicate = new HighlightPredicate()
                    {
                        @Override
                        public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
                        {
                            // Only rows whose VERSION cell value is a PackNode can be grayed.
                            // Bundle and component rows never match.
                            Object item = adapter.getValue(TreeTableColumn.VERSION.ordinal());
                            boolean isIntegrated = false;
                            if (item instanceof PackNode)
                                isIntegrated = ((PackNode)item).getSelectedPack().packIsIntegrated();
                            return isIntegrated;
                        }
                    };
        Highlighter integratedPackHighlighter = new AbstractHighlighter(integratedPackPredicate)
                {
                    @Override
                    protected Component doHighlight(Component component, ComponentAdapter adapter)
                    {
                        component.setBackground(INTEGRATED_PACK_COLOR);
                        component.setForeground(STGraphicChart.getWhiteFontColor());
                        return component;
                    }
                };
        addHighlighter(integratedPackHighlighter);

        // Dependency nodes of the component selected in the table must be highlighted
        HighlightPredicate dependencySelectionPredicate = new HighlightPredicate()
                    {
                        @Override
                        public boolean isHighlighted(Component renderer, ComponentAdapter adapter)
                        {
                            // The COMPONENT_ID cell holds a comma-separated list of ids. A row
                            // matches only on an exact entry: with id 45, "12,45" matches but
                            // "145" does not. A non-String cell value would fail the cast.
                            String lineId = (String)adapter.getValue(TreeTableColumn.COMPONENT_ID.ordinal());
                            return lineId != null && Arrays.asList(lineId.split(",")).contains(highlightedRowId.toString());
                        }
                    };
        Highlighter dependencyHighlighter = new AbstractHighlighter(dependencySelectionPredicate)
                {
                    @Override
                    protected Component doHighlight(Component component, ComponentAdapter adapter)
                    {
                        component.setBackground(HIGHLIGHT_COLOR);
                        return component;
                    }
                };
        addHighlighter(dependencyHighlighter);

        addTreeExpansionListener(this);
    }

    /** Accessor for table model */
    public ComponentTreeTableModel getTableModel()
    {
        return tableModel;
    }

    /**
     * Replace the table model and resize the columns.
     */
   public void updateModel(ComponentTreeTableModel tableModel)
   {
       // The field is updated before the swap, so highlight and updateNode search the new model.
       this.tableModel = tableModel;
       setTreeTableModel(tableModel);
       // packAll resizes each column within the min/max widths set in configureColumns.
       packAll();
   }

    /** Mark a component as selected in table nodes. The skeleton above the node is expanded
    * to bring the node to visible area.
    */
   public void highlight(Long id)
    {
       LOGGER.debug("highlight component " + id);
       // The id is stored before the search. If no node is found, cancelHighlight below replaces
       // it with NO_HIGHLIGHT.
       highlightedRowId = id;
       ComponentNode componentNode = findNode(tableModel.getRoot(), id);
        if (componentNode != null)
        {
            TreePath path = new TreePath(tableModel.getPathToRoot(componentNode));
            expandPath(path);
            // scrollPathToVisible brings the component row into the viewport.
            scrollPathToVisible(path);
            // The repaint is deferred to the event queue so both highlighters re-evaluate with the
            // new id.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    updateUI();
                }
            });
        }
        else
        {
           // An id that matches no component, including null, clears any previous highlight rather
           // than leaving a stale one shown.
           LOGGER.warn("No node for component " + id);
           cancelHighlight();
        }
    }

    /** Stop highlighting selected node.
    */
   public void cancelHighlight()
    {
        // Resetting to NO_HIGHLIGHT, not null, keeps highlightedRowId non-null for the predicate's
        // toString call.
        highlightedRowId = NO_HIGHLIGHT;
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                updateUI();
            }
        });
    }

    /**
     * Collapse a pack node, forget its expansion state and refresh the display.
     *
     * @param packNode node containing pack to update.
     */
    public void updateNode(PackNode packNode)
    {
        // This must run before the collapse. collapsePath fires treeCollapsed, which removes the
        // pack name. After that, this method would find the pack absent and leave its bundle ids
        // recorded.
        removePackNodeFromExpandedList(packNode);
        collapsePath(new TreePath(tableModel.getPathToRoot(packNode)));

        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                updateUI();
            }
        });
    }

    /**
     * Remove highlight and expanded nodes to restore display to initial state
     */
    public void reset()
    {
        cancelHighlight();
        // Rows are not collapsed here. The table only forgets their state, so restoreExpandedNodes
        // has nothing to reopen.
        expandedPacks.clear();
        expandedBundles.clear();
    }

    /**
     * {@inheritDoc}
     *
     * <p>When a node is expanded, remember its type and item name to restore display when
     * necessary.</p>
     */
    @Override
    public void treeExpanded(TreeExpansionEvent event)
    {
        // Packs are keyed by full name and bundles by id, not by node object. This lets the state
        // be matched against nodes of a rebuilt model.
        Object node = event.getPath().getLastPathComponent();
        if (node instanceof PackNode)
            expandedPacks.add(((PackItem)(((PackNode)node).getUserObject())).getPackFullName());
        else if (node instanceof BundleNode)
            expandedBundles.add(((BundleItem)(((BundleNode)node).getUserObject())).getId());
    }

    /**
     * {@inheritDoc}
     *
     * <p>When a node is collapsed, remove its type and item name to restore display when
     * necessary.</p>
     */
    @Override
    public void treeCollapsed(TreeExpansionEvent event)
    {
        Object node = event.getPath().getLastPathComponent();
        if (node instanceof PackNode)
            expandedPacks.remove(((PackItem)(((PackNode)node).getUserObject())).getPackFullName());
        else if (node instanceof BundleNode)
            expandedBundles.remove(((BundleItem)(((BundleNode)node).getUserObject())).getId());
    }

    /**
     * Restore expanded nodes to original expansion state.
     */
    public void restoreExpandedNodes()
    {
        // getRowCount is re-read on every pass. Rows added by expanding a pack are therefore
        // visited too, which lets bundles below a reopened pack be restored in the same loop.
        if (!expandedPacks.isEmpty() || !expandedBundles.isEmpty())
        {
            for (int r = 0; r < getRowCount(); r++)
            {
                TreePath path = getPathForRow(r);
                restoreNodeFromPath(path);
            }
        }
    }

    /** Check whether a variant has been marked as selected in table nodes. */
    public boolean variantIsHighlighted(VariantItem variant)
    {
        // Ids are boxed Longs, so equals is required. Two distinct Long objects with the same
        // value are not ==.
        return variant.getId().equals(highlightedRowId);
    }

    /**
     * Remove a pack from the expanded list when it is collapsed.
     *
     * The bundles belonging to that pack are removed too.
     *
     * @param packNode pack node currently expanded
     */
    private void removePackNodeFromExpandedList(PackNode packNode)
    {
        PackItem packItem = (PackItem)packNode.getUserObject();
        String packId = packItem.getPackFullName();
        // Bundle ids are dropped only when the pack itself was recorded as expanded, and only for
        // direct BundleNode children.
        if (expandedPacks.contains(packId))
        {
            // If the pack was expanded, remove it and its bundles
            expandedPacks.remove(packId);
            for (int i = 0; i < packNode.getChildCount(); i++)
            {
                TreeTableNode node = packNode.getChildAt(i);
                if (node instanceof BundleNode)
                {
                    final BundleNode bundleNode = (BundleNode) node;
                    BundleItem bundleItem = (BundleItem)bundleNode.getUserObject();
                    Long bundleId = bundleItem.getId();
                    expandedBundles.remove(bundleId);
                }
            }
        }
    }

    /** Expand a node if it was expanded before updating table rows.
     *
     * @param path path from root node to node to expand or not
     */
    private void restoreNodeFromPath(TreePath path)
    {
        Object node = path.getLastPathComponent();
        if (node instanceof PackNode)
        {
            String id = ((PackItem)((PackNode)node).getUserObject()).getPackFullName();
            if (expandedPacks.contains(id))
                expandPath(path);
        }
        else if (node instanceof BundleNode)
        {
            Long id = ((BundleItem)((BundleNode)node).getUserObject()).getId();
            if (expandedBundles.contains(id))
                expandPath(path);
        }
    }

    /** Set cell renderers and column characteristics (minimum and maximum width) */
    private void configureColumns()
    {
        TableColumnModel columnModel = getColumnModel();

        // The tree renderer is set separately, because the ITEM column defines no renderer of its
        // own.
        setTreeCellRenderer(new FirstColumnCellRenderer());

        // Set column attributes according to definition in TreeTableColumn
        for (TreeTableColumn columnDef : TreeTableColumn.values())
        {
            // The enum ordinal is used as the view index. This holds because column reordering is
            // disabled and no column is hidden yet at construction.
            TableColumn column = columnModel.getColumn(columnDef.ordinal());
            if (columnDef.hasEditor())
                column.setCellEditor(columnDef.getEditorInstance(this));
            if (columnDef.hasRenderer())
                column.setCellRenderer(columnDef.getRendererInstance());
            // The columns declared 0/0 (linked dependencies, status, component id) are kept at
            // zero width.
            column.setMinWidth(columnDef.getMinWidth());
            column.setMaxWidth(columnDef.getMaxWidth());
        }

        if (SharedServices.isAdvancedModeEnabled())
        {
            // In advanced mode the component id column is widened to 300–600, so the ids become
            // visible.
            getColumnModel().getColumn(TreeTableColumn.COMPONENT_ID.ordinal()).setMinWidth(300);
            getColumnModel().getColumn(TreeTableColumn.COMPONENT_ID.ordinal()).setMaxWidth(600);
        }
    }

    /** Look for component node containing a given component, from a given tree node.
     * @param node starting point for node search in tree
     * @param key component id to look for in tree
     * @return component node matching given component id
     */
    private static ComponentNode findNode(TreeTableNode node, Long key)
    {
        ComponentNode result = null;
        // This is a depth-first search that stops at the first match. Children that are not
        // MutableTreeTableNode are skipped.
        Enumeration<?> children = node.children();
        while (result == null && children.hasMoreElements())
        {
            final Object child = children.nextElement();
            if (child instanceof MutableTreeTableNode)
                 result = findNode((MutableTreeTableNode)child, key);
        }
        return result;
    }


    /** Look for component node containing a given component, from a given tree node.
    *
    * @param node starting point for node search in tree
    * @param key component id to look for in tree
    * @return component node matching given component id
    */
    private static ComponentNode findNode(MutableTreeTableNode node, Long key)
    {
        // Overloads are chosen from the static type, so the casts pick the component-level search.
        // Any other node, such as a pack or bundle, recurses into its children.
        ComponentNode result = null;
        if (node instanceof ComponentWithoutVariantNode)
            result = findNode((ComponentWithoutVariantNode)node, key);
        else if (node instanceof ComponentWithVariantsNode)
            result = findNode((ComponentWithVariantsNode)node, key);
        else
            result = findNode((TreeTableNode)node, key);
        return result;
    }

    /**
    * @param node tree node to search into, at component level
    * @param key component id to look for in tree
    * @return component node matching given component id
    */
    private static ComponentNode findNode(ComponentWithoutVariantNode node, Long key)
    {
        ComponentNode result = null;
        ComponentItem item = (ComponentItem)node.getUserObject();
        // A null key never matches, because equals(null) is false.
        if (item.getId().equals(key))
            result = node;
        return result;
    }

    /**
    * @param node tree node to search into, at component level
    * @param key component id to look for in tree
    * @return component node matching given component id
    */
    private static ComponentNode findNode(ComponentWithVariantsNode node, Long key)
    {
        ComponentNode result = null;
        ComponentItem componentWithVariants = (ComponentItem) node.getUserObject();
        // A component with variants matches when any one of its variants has the id. The component
        // node, not a variant, is returned.
        for (VariantItem variant : componentWithVariants.getVariants())
        {
            if (variant.getId().equals(key))
            {
                result = node;
                break;
            }
        }
        return result;
    }
}
