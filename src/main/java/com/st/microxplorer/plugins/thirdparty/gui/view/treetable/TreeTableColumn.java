package com.st.microxplorer.plugins.thirdparty.gui.view.treetable;

import com.st.microxplorer.plugins.thirdparty.gui.view.celleditors.PackVersionEditor;
import com.st.microxplorer.plugins.thirdparty.gui.view.celleditors.SelectEditor;
import com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers.PackVersionRenderer;
import com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers.SelectionRenderer;

import java.lang.reflect.Constructor;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * TreeTable columns name, type and layout
 */
public enum TreeTableColumn
{
    /**
     * Declaration order fixes the model column index of each column, since ordinals are used as
     * indices everywhere. Inserting or reordering constants shifts every column.
     */
    ITEM("Pack / Bundle / Component", String.class, 300, 600, null, null),
    VERSION("Version", String.class, 60, 140, PackVersionEditor.class, PackVersionRenderer.class),
    SELECTION("Selection", String.class, 100, 400, SelectEditor.class, SelectionRenderer.class),
    LINKED_DEPENDENCIES("Linked dependencies", String.class, 0, 0, null, null),
    STATUS("Status", String.class, 0, 0, null, null),
    /**
     * This column must stay last, because valueOf returns it for any unknown index.
     */
    COMPONENT_ID("ComponentID", String.class, 0, 0, null, null);

    /** Logger */
    private static final Logger LOGGER = LogManager.getLogger(TreeTableColumn.class);
    /** Column header title */
    private final String name;
    /** Column items class */
    private final Class<?> type;
    /** Minimum column width */
    private final Integer minWidth;
    /** Maximum column width */
    private final Integer maxWidth;
    /** Editor class; if null, do not use combo-box editor */
    private final Class<? extends TableCellEditor> editor;
    /** Renderer class; if null, do not use combo-box renderer */
    private final Class<? extends TableCellRenderer> renderer;

    /** Constructor */
    TreeTableColumn(String name, Class<?> type, Integer minWidth, Integer maxWidth,
                    Class<? extends TableCellEditor> editor, Class<? extends TableCellRenderer> renderer)
    {
        this.name = name;
        this.type = type;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.editor = editor;
        this.renderer = renderer;
    }

    /** Getters */
    public String  getName() {return name;}
    public Class<?>  getType() {return type;}
    public Integer getMinWidth() {return minWidth;}
    public Integer getMaxWidth() {return maxWidth;}

    /** Does the column define a version editor? */
    public boolean hasEditor() { return editor != null; }
    /** Does the column define a version renderer? */
    public boolean hasRenderer() { return renderer != null; }

    /**
     * Get editor instance to attach to column. Note that an editor and a
     * renderer shall be created for each tree-table. That is why it cannot be a static field.
     *
     * @param table needed to instantiate custom editor
     * @return editor instance
     */
    public TableCellEditor getEditorInstance(ComponentTreeTable table)
    {
        try
        {
            // The editor class must have a public constructor taking a ComponentTreeTable. Any
            // failure is logged and null is returned.
            Constructor<? extends TableCellEditor> constructor = editor.getConstructor(ComponentTreeTable.class);
            return constructor.newInstance(table);
        }
        catch (Exception e)
        {
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * Get renderer instance to attach to column. Note that an editor and a
     * renderer shall be created for each tree-table. That is why it cannot be a static field.
     */
    public TableCellRenderer getRendererInstance()
    {
        try
        {
            // The renderer class needs an accessible no-argument constructor. On failure, null is
            // returned and the column keeps the default renderer.
            return renderer.newInstance();
        }
        catch (InstantiationException | IllegalAccessException e)
        {
            LOGGER.error(e.getMessage());
            return null;
        }
    }

    /**
     * Get the column matching a column index.
     *
     * <p>Needed to check column index for rendering and editing implementation.</p>
     */
    public static TreeTableColumn valueOf(int index)
    {
        // This is a linear scan over the few constants. An index outside 0–5 returns COMPONENT_ID
        // rather than throwing.
        for (TreeTableColumn column: values())
        {
            if (index == column.ordinal())
                return column;
        }
        // Last column is not displayed anyway
        return COMPONENT_ID;
    }
}
