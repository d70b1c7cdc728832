package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;
import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;

import java.util.Collection;

/**
 * Class managing data communication between the view and the model.
 */
public class DefaultController {

	/**
	 * Protected so subclasses such as FilterController work on the same model.
	 */
	protected AbstractModel model;

	/**
	 * Constructor.
	 * 
	 * @param model
	 *            that will manage the underlying functionalities
	 */
	public DefaultController(AbstractModel model) {
		this.model = model;
	}

	/**
	 * Get the item tree that will be displayed by the view.
	 * 
	 * @return item tree to be displayed by the view
	 */
	public ItemTree getItemTree() {
		// A new tree is built on every call from the model's current state. APIs are passed in
		// before any pack is added.
		ItemTree piTree = new ItemTree(model.getAllApis());
		for (ComponentTree tree : model.getComponents()) {

			// Each pack is added before its leaf components.
			piTree.addPack(tree.getPack());
			for (ModelComponent component : tree.getLeaves()) {
				piTree.addComponent(component);
			}
		}
		return piTree;
	}

	/**
	 * Change the specified component state.
	 * 
	 * @param id
	 *            the component id
	 * @param selected
	 *            the new component state
	 */
	public void changeComponentState(Long id, boolean selected) {
		model.changeComponentState(id, selected);
	}

	/**
	 * Commit the pack selection.
	 */
	public void commitSelection() {
		model.commitSelection();
	}

	/**
	 * Cancel the pack and component selection.
	 */
	public void cancelSelection() {
		model.cancelSelection();
	}

	/**
	 * Update the model with the required packs associated with the selected
	 * components.
	 */
	public void updateRequiredPacks(Collection<RequiredPack> requiredPacks) {
		model.updateRequiredPacks(requiredPacks);
	}

}
