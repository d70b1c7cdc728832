package com.st.microxplorer.plugins.thirdparty.gui.view.treetable;

import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;

/** Methods to be implemented in order to get view events from component table */
public interface ComponentTreeTableListener
{
    /**
     * Invoke dependency handling methods when component selection state has changed.
     */
    void changeComponentState(Long componentId, boolean select);

    /**
     * Download a pack when required by full name.
     */
    void downloadPack(String packName);

    /**
     * Show details and dependencies of an item selected in table.
     */
    void showDetailsAndDependencies(AbstractItem item);
    /**
     * Java picks between the two overloads from the static type of the argument, not the runtime
     * type of the item.
     */
    void showDetailsAndDependencies(ApiItem item);

    /**
     * Response to pack version change from GUI
     * @param newVersion after update
     * @param oldVersion before update
     */
    void changePackVersion(PackItem newVersion, PackItem oldVersion);
}
