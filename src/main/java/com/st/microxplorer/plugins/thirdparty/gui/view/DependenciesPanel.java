/*
 * Shows the dependencies of whatever item is picked elsewhere in the UI, as a tree in a titled,
 * scrollable panel. Each public update overload builds one root node: a DependencyRootNode for a
 * verified component's dependency tree, or a single HTML text node with a message for packs,
 * bundles, component groups, APIs and incompatible packs. Every overload ends in the private
 * update(TreeNode), which installs a fresh model and clears the main UI highlight. Selecting a
 * root or solution node asks the owning ThirdPartyUI to highlight that component. Collapsing is
 * vetoed and selection is limited to selectable paths, so the tree stays fully expanded.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.cellrenderers.TreeCellRendererForDependencies;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.AbstractDependencyNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencyRootNode;
import com.st.microxplorer.plugins.thirdparty.gui.view.dependencynodes.DependencySolutionNode;
import com.st.microxplorer.plugins.thirdparty.model.ComponentDependencyTree;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DependenciesPanel extends JPanel implements TreeSelectionListener 
{
	private static final Logger LOGGER = LogManager.getLogger(DependenciesPanel.class);

	/**
	 * Owning UI, called back to highlight a component or cancel the highlight when the tree
	 * content or selection changes.
	 */
	private final ThirdPartyUI mainUi;

	private final JTree tree;
	private final STScrollPane scrollPane;

	public DependenciesPanel(final ThirdPartyUI parent) 
	{
		super();
		mainUi = parent;

		setMaximumSize(new Dimension(Integer.MAX_VALUE, 300));
		setPreferredSize(new Dimension(600, 300));

		final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
		final TitledBorder titledBorder = BorderFactory.createTitledBorder(etchedBorder, "Component dependencies");
		titledBorder.setTitleColor(STGraphicChart.Black.getColor());
		setBorder(titledBorder);

		setLayout(new BorderLayout());

		// Starts with a null root so nothing is shown until an update installs a real model.
		tree = new JTree(new DefaultTreeModel(null));
		// Allows only a single selection and ignores paths that AbstractDependencyNode does not
		// report as selectable.
		final DependencyTreeSelectionModel selectionModel = new DependencyTreeSelectionModel();
		tree.setSelectionModel(selectionModel);
		tree.setShowsRootHandles(false);
		final TreeCellRendererForDependencies renderer = new TreeCellRendererForDependencies();
		tree.setCellRenderer(renderer);
		// Asks the look and feel to draw no connecting lines between nodes.
		tree.putClientProperty("JTree.lineStyle", "None");
		// The panel itself handles selection in valueChanged, turning a click on a node into a
		// highlight in the main UI.
		tree.addTreeSelectionListener(this);

		tree.addTreeWillExpandListener(new TreeWillExpandListener()
		{

			@Override
			public void treeWillExpand(final TreeExpansionEvent theEvent) throws ExpandVetoException {}

			// Every collapse is vetoed while expansion is still allowed, so once update has
			// expanded the rows the user cannot fold any branch back.
			@Override
			public void treeWillCollapse(final TreeExpansionEvent theEvent) throws ExpandVetoException 
			{
				throw new ExpandVetoException(theEvent);

			}
		});

		tree.addMouseMotionListener(new MouseMotionAdapter()
		{

			@Override
			public void mouseMoved(final MouseEvent theE) 
			{
				// Uses the same isSelectablePath rule as the selection model, so the hand cursor
				// appears exactly over nodes that a click will select.
				final TreePath thePath = tree.getPathForLocation(theE.getX(), theE.getY());
				if ((thePath != null) && (AbstractDependencyNode.isSelectablePath(thePath)))
				{
					tree.setCursor(new Cursor(Cursor.HAND_CURSOR));
				}
				else 
				{
					tree.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}

		});

		scrollPane = new STScrollPane(tree);
		this.add(scrollPane, BorderLayout.CENTER);
	}

	/**
	 * A component from a verified pack gets its full dependency tree; otherwise the incompatible
	 * pack message replaces it.
	 */
	public void update(final ComponentDependencyTree dependencyTree) 
	{
		final ModelComponent component = dependencyTree.getComponent();
		if (component.packIsVerified())
		{
			update(new DependencyRootNode(dependencyTree));

			if (!dependencyTree.isEmpty())
			{
				// getRowCount is read again on each pass, so rows revealed by expanding a node are
				// themselves expanded later in the loop. For a root with two children that each
				// have one child, the count grows from 1 to 3 to 5, and every level ends up open.
				for (int j = 0; j < tree.getRowCount(); j++) {
					tree.expandRow(j);
				}
			}
		}
		else
		{
			createIncompatiblePackMessage(component.getPackFullName());
		}
	}

	/**
	 * A verified pack only gets a text node with its name, because dependencies are not resolved
	 * above component level.
	 */
	public void update(final PackItem pack)
	{
		if (pack.packIsVerifiedOnCurrentMcu())
		{
			update(new DefaultMutableTreeNode("<html>Pack "+ pack.getPackFullName() +
					"<br><i>Cannot show dependencies at bundle level</i></html>"));
		}
		else
		{
			createIncompatiblePackMessage(pack.getPackFullName());
		}
	}

	
	/**
	 * Create a message notifying that a pack is not compatible with the current MCU
	 * @param packFullName - the full name of the pack not compatible with the current MCU
	 */
	private void createIncompatiblePackMessage(final String packFullName)
	{
		// The label starts with html so the tree renders it as HTML, showing the pack name in
		// italics in the incompatible color.
		final StringBuilder nodeContent = new StringBuilder("<html><i><font color=\"");
		nodeContent.append(ThirdPartyUI.RGB_HEX_INCOMPATIBLE_COLOR);
		nodeContent.append("\"> Pack ");
		nodeContent.append(packFullName);
		nodeContent.append(" is not compatible with the selected MCU");
		nodeContent.append("</font></i></html>");

		update(new DefaultMutableTreeNode(nodeContent.toString()));
	}
	
	public void update(final BundleItem bundle)
	{ 
		if (bundle.packIsVerifiedOnCurrentMcu())
		{
			final StringBuilder nodeContent = new StringBuilder("<html>Bundle ");
			nodeContent.append("<i><font color=\"");
			nodeContent.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
			nodeContent.append("\">");
			nodeContent.append(bundle.getPdscClass());
			nodeContent.append("</font></i> ");
			nodeContent.append(bundle.getBundle());
			nodeContent.append(" (from pack ");
			nodeContent.append(bundle.getPackFullName());
			nodeContent.append(")<br/><i>Cannot show dependencies at bundle level</i></html>");
			update(new DefaultMutableTreeNode(nodeContent.toString()));
		}
		else
		{
			createIncompatiblePackMessage(bundle.getPackFullName());
		}
	}

	/**
	 * For a component with variants only a description is shown. getBundle and getSubGroup must
	 * not return null, since isEmpty is called on them. The class is printed before the group when
	 * there is no bundle, and next to the bundle otherwise: bundle B, group G, empty subgroup and
	 * pack P give "Component G (from bundle <class> B in pack P)".
	 */
	public void update(final ComponentItem component)
	{ 
		if (component.packIsVerifiedOnCurrentMcu())
		{
			final StringBuilder nodeContent = new StringBuilder("<html>Component ");
			final String bundle = component.getBundle();

			if (bundle.isEmpty()) 
			{
				nodeContent.append("<i><font color=\"");
				nodeContent.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
				nodeContent.append("\">");
				nodeContent.append(component.getPdscClass());
				nodeContent.append("</font></i> ");
			}

			nodeContent.append(component.getGroup());
			final String subgroup = component.getSubGroup();
			if (!subgroup.isEmpty()) 
			{
				nodeContent.append(" / ");
				nodeContent.append(subgroup);
			}

			nodeContent.append(" (from ");
			if (!bundle.isEmpty()) 
			{
				nodeContent.append("bundle ");
				nodeContent.append("<i><font color=\"");
				nodeContent.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
				nodeContent.append("\">");
				nodeContent.append(component.getPdscClass());
				nodeContent.append("</font></i> ");
				nodeContent.append(bundle);
				nodeContent.append(" in ");
			}

			nodeContent.append("pack ");
			nodeContent.append(component.getPackFullName());
			nodeContent.append(")");

			nodeContent.append("<br><i>This component has variants: please select one of them to see its dependencies.</i></html>");
			update(new DefaultMutableTreeNode(nodeContent.toString()));
		}
		else
		{
			createIncompatiblePackMessage(component.getPackFullName());
		}
	}

	public void update(final ApiItem api)
	{ 
		if (api.packIsVerifiedOnCurrentMcu())
		{
			final StringBuilder nodeContent = new StringBuilder("<html>API ");
			nodeContent.append("<i><font color=\"");
			nodeContent.append(ThirdPartyUI.RGB_HEX_CLASS_COLOR);
			nodeContent.append("\">");
			nodeContent.append(api.getPdscClass());
			nodeContent.append("</font></i> ");
			nodeContent.append(api.getGroup());
			nodeContent.append(" ");
			nodeContent.append(api.getVersion());
			nodeContent.append(" (from pack ");
			nodeContent.append(api.getPackFullName());
			nodeContent.append(")<br/><i>Cannot show dependencies for an API</i></html>");
			update(new DefaultMutableTreeNode(nodeContent.toString()));
		}
		else
		{
			createIncompatiblePackMessage(api.getPackFullName());
		}
	}

	/**
	 * Runs on the event dispatch thread; updateUI resets the tree's UI delegate so rows are
	 * redrawn with current node state.
	 */
	public void refresh() 
	{
		SwingUtilities.invokeLater(new Runnable() 
		{

			@Override
			public void run() 
			{
				tree.updateUI();
			}

		});

	}

	/**
	 * Only solution nodes and the root node map to a component; any other node, or a null result
	 * when the selection is cleared, leaves the highlight unchanged.
	 */
	@Override
	public void valueChanged(final TreeSelectionEvent e) 
	{
		final Object selectedNode = tree.getLastSelectedPathComponent();
		if (selectedNode instanceof DependencySolutionNode) 
		{
			final ModelComponent component = ((DependencySolutionNode) selectedNode).getComponent();
			LOGGER.debug("Highlight component " + component.toDebugString());
			mainUi.highlight(component.getId());
		}
		else if (selectedNode instanceof DependencyRootNode)
		{
			final DependencyRootNode node = (DependencyRootNode)selectedNode;
			mainUi.highlight(node.getComponent().getId());
		}
	}

	/**
	 * A new model is created for each update rather than editing the old one, so any previous
	 * selection disappears, and the main UI highlight is cancelled to match. A null root gives an
	 * empty tree.
	 */
	private void update(final TreeNode root) {
		final DefaultTreeModel model = new DefaultTreeModel(root);
		tree.setModel(model);
		model.reload();
		mainUi.cancelHighlight();
	}

	/**
	 * The cast picks the private overload, which installs an empty model and cancels the
	 * highlight.
	 */
	public void reset() 
	{
		update((TreeNode) null);
	}
}
