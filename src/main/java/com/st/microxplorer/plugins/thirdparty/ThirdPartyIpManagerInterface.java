package com.st.microxplorer.plugins.thirdparty;

import com.st.microxplorer.mcu.ThirdPartySw;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;

import java.util.List;

/**
 * Interface dedicated to the {@link ThirdPartyIpManager}
 *
 */
public interface ThirdPartyIpManagerInterface {

    /**
     * Sets all the currently selected packs in the microxplorer model
     *
     * @param packList all the selected packs
     * @param addedPacks list to add the created packs to
     * @param modifiedPacks list to add the modified packs to
     * @param removedPacks list to add the deleted packs to
     */
    void updatePacks(List<ModelPack> packList, List<String> addedPacks, List<String> modifiedPacks, List<String> removedPacks);

    /**
     * Retrieve the list of IP currently in use by Microxplorer
     *
     * @return list of {@link ThirdPartySw} that are in use
     */
    List<ThirdPartySw> getIpInUse();

    /**
     * Restore a {@link ThirdPartySw} list of packs back into Microxplorer
     *
     * @param ips list of packs to restore
     * @return a list of new packs
     */
    List<ThirdPartySw> restore(List<ThirdPartySw> ips);

    /**
     * Updates the 3PP model during the load of a project
     *
     * @return number of loaded packs
     */
    int updateModelDuringProjectLoad();

    /**
     * Update the 3PP model
     *
     * @param ip {@link ThirdPartySw}
     * @return true if the model has been updated without error
     */
    boolean updateModel(ThirdPartySw ip);
}
