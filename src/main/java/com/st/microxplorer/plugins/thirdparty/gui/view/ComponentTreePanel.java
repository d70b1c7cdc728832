package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTable;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableListener;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.ComponentTreeTableModel;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetable.TreeTableColumn;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.ApiNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.treetablenodes.PackNode;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

/**
 * Shows either a message card or the packs tree card in the same area. The table is created on the
 * first update and reused after that.
 */
public class ComponentTreePanel extends JPanel 
{
	private static final Logger LOGGER = Logger.getLogger(ComponentTreePanel.class);

	/**
	 * Card names used by the card layout. They must match the names used in the add and show
	 * calls.
	 */
	private static final String DEFAULT_PANEL = "default";
	private static final String TREE_PANEL = "tree";

	private final JPanel treePanel;
	private final JPanel defaultPanel;
	private final JLabel defaultMessage;
	private final CardLayout cardLayout;

	private ComponentTreeTable componentTreeTable;
	private STScrollPane scrollPane;

	private final List<ComponentTreeTableListener> listeners = new ArrayList<ComponentTreeTableListener>();

	public ComponentTreePanel()
	{
		LOGGER.debug("Constructor for the treetable panel");

		final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		final TitledBorder titledBorder = BorderFactory.createTitledBorder(etchedBorder, "Packs");
		titledBorder.setTitleColor(STGraphicChart.Black.getColor());
		setBorder(titledBorder);

		cardLayout = new CardLayout();
		setLayout(cardLayout);

		defaultPanel = new JPanel(new BorderLayout());
		defaultPanel.setBorder(BorderFactory.createEmptyBorder(20,20,20,20));
		defaultMessage = new JLabel();
		defaultMessage.setIcon(Icons.PACK_UNKNOWN.getIcon(Icons.ICON_LARGE));
		defaultMessage.setHorizontalTextPosition(SwingConstants.RIGHT);
		defaultMessage.setVerticalTextPosition(SwingConstants.CENTER);

		defaultPanel.add(defaultMessage, BorderLayout.CENTER);
		add(defaultPanel, DEFAULT_PANEL);

		treePanel = new JPanel(new BorderLayout());
		treePanel.setMinimumSize(new Dimension(300, 100));
		add(treePanel, TREE_PANEL);

		// This must run before the scroll pane is built, because it is what creates
		// componentTreeTable. A null controller skips the empty-model check and always goes
		// through updateModelAndTable.
		update((FilterController) null);
		scrollPane = new STScrollPane(componentTreeTable);
		treePanel.add(scrollPane, BorderLayout.CENTER);
		treePanel.add(buildButtonsPanel(), BorderLayout.NORTH);

	}

	/** 
	 * Update the display by creating the model that is used to build the component table, create the table if needed and set
	 * the model, and restore the expanded rows
	 * @param controller, the controller used to get all the components
	 */
	public void update(final FilterController controller)
	{
		//if the controller has no item to be displayed, just show the
		//proper message
		if ((controller != null) && (controller.modelIsEmpty()))
		{
			// This text is for a controller with no items. "No pack found" below is for a built
			// model that is empty.
			defaultMessage.setText("No pack available");
			cardLayout.show(this, DEFAULT_PANEL);
		}
		else
		{
			updateModelAndTable(controller);
		}
	}

	/**
	 * Runs later on the event thread. It cancels any open cell editor before the UI refresh. It
	 * relies on the table created in the constructor.
	 */
	public void update()
	{
		SwingUtilities.invokeLater(new Runnable()
		{

			@Override
			public void run()
			{
				cancelEditor();
				componentTreeTable.updateUI();
			}
		});

	}

	/**
	 * Add a new listener on the component tree table
	 *
	 * @param listener - the new listener
	 */
	public void addListener(final ComponentTreeTableListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * Highlight the requested component
	 *
	 * @param componentId - the id of the component we want to highlight - can be null
	 */
	public void highlight(final Long componentId)
	{
		// A null id clears the current highlight instead of setting one.
		if (componentId == null)
		{
			componentTreeTable.cancelHighlight();
		}
		else
		{
			componentTreeTable.highlight(componentId);
		}
	}

	public void cancelHighlight()
	{
		componentTreeTable.cancelHighlight();
	}

	public void reset()
	{
		componentTreeTable.reset();
	}

	public void clearSelection()
	{
		componentTreeTable.clearSelection();
	}

	
	/**
	 * Cancel the editor if any, before updating the model.
	 */
	private void cancelEditor()
	{
		final TableCellEditor theCellEditor = componentTreeTable.getCellEditor();
		if (theCellEditor != null)
		{
			theCellEditor.cancelCellEditing();
		}
	}

	/**
	 * Update internal model
	 * @param controller, the controller to give the model to be displayed
	 */
	private void updateModelAndTable(final FilterController controller) 
	{
		// The same listener list is passed to every model built here.
		final ComponentTreeTableModel componentTreeTableModel = ComponentTreeTableModel.create(controller, listeners);

		// The table and its mouse listener are created only once. Later calls swap in the new
		// model, so the click handler is never registered twice.
		if (componentTreeTable == null)
		{
			componentTreeTable = new ComponentTreeTable(componentTreeTableModel);

			componentTreeTable.addMouseListener(new MouseAdapter()
			{
				/**
				 * Catch mouse event on the pack row to use
				 * @param e, the mouse event
				 */
				public void mouseClicked(MouseEvent e)
				{
					LOGGER.debug("Component table row selected");
					// Null when the click falls outside any row.
					final TreePath treePath = componentTreeTable.getPathForLocation(e.getX(), e.getY());
					if (treePath != null)
					{
						handleTableClick(treePath.getLastPathComponent());
					} 
					else
					{
						LOGGER.debug("Path not found");
					}
				}

			});
		}
		else
		{
			//cancel any edit to be able to update the model
			cancelEditor();
			componentTreeTable.updateModel(componentTreeTableModel);
		}

		if (componentTreeTableModel.isEmpty()) 
		{
			defaultMessage.setText("No pack found");
			cardLayout.show(this, DEFAULT_PANEL);
		} 
		else 
		{
			// Expanded nodes are restored before the tree card is shown.
			componentTreeTable.restoreExpandedNodes();
			cardLayout.show(this, TREE_PANEL);
		}
	}


	/**
	 * Handle the action on the table click. Depends if we are on an Item or an Item detail
	 * @param aItemOrDetail, the Item or the Details that has been clicked on
	 */
	private void handleTableClick(final Object aItemOrDetail)
	{
		// Only clicks in the ITEM column notify listeners. PackNode and ApiNode are tested first.
		// Any other node notifies only when its user object is an AbstractItem; otherwise the
		// click is ignored.
		if (componentTreeTable.getSelectedColumn() == TreeTableColumn.ITEM.ordinal())
		{
			if (aItemOrDetail instanceof PackNode)
			{
				final PackNode theNode = (PackNode) aItemOrDetail;

				for (final ComponentTreeTableListener listener : listeners)
				{
					listener.showDetailsAndDependencies(theNode.getSelectedPack());
				}
			} 
			else if (aItemOrDetail instanceof ApiNode)
			{
				final ApiNode theNode = (ApiNode) aItemOrDetail;

				for (final ComponentTreeTableListener listener : listeners)
				{
					listener.showDetailsAndDependencies((ApiItem)theNode.getUserObject());
				}
			}
			else if (aItemOrDetail instanceof AbstractMutableTreeTableNode)
			{
				final Object theUserObject = ((AbstractMutableTreeTableNode) aItemOrDetail).getUserObject();
				if (theUserObject instanceof AbstractItem)
				{
					final AbstractItem theAbstractItem = (AbstractItem) theUserObject;
					for (final ComponentTreeTableListener listener : listeners)
					{
						listener.showDetailsAndDependencies(theAbstractItem);
					}
				}
			}

		}
	}

	private JPanel buildButtonsPanel()
	{
		final JPanel toolbarPanel = new JPanel();
		toolbarPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
		toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.X_AXIS));

		// The glue pushes the button to the right edge.
		toolbarPanel.add(Box.createHorizontalGlue());
		final JButton collapseAllButton = new JButton("Collapse all");
		collapseAllButton.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent theE)
			{
				componentTreeTable.collapseAll();
			}
		});
		collapseAllButton.setEnabled(true);
		toolbarPanel.add(collapseAllButton); 

		return toolbarPanel;
	}
}
