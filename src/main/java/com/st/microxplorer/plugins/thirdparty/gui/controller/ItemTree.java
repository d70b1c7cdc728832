package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.util.ApiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hierarchy model master class to serve as model for the GUI tree
 */
public class ItemTree
{
  /**
   * Orders packs by global name, then by version descriptor for packs sharing a name, so all
   * versions of one pack sit next to each other.
   */
  private static class PackComparator implements Comparator<PackItem>
  {
    @Override
    public int compare(PackItem pack1, PackItem pack2)
    {
      int result = pack1.getPackGlobalName().compareTo(pack2.getPackGlobalName());
      if (result == 0)
      {
        // Packs are identical. Consider their versions.
        result = pack1.getPackVersionDescriptor().compareTo(pack2.getPackVersionDescriptor());
      }
      
      return result;
    }
  }
  
  private static final PackComparator PACK_COMPARATOR = new PackComparator();
  
  /**
   * Keyed by pack full name; at most one PackItem exists per full name.
   */
  private Map<String, PackItem> packs = new HashMap<>();
  private boolean modified = false;
  /**
   * Sorted view of packs, rebuilt lazily by getPacks() only when modified is set.
   */
  private List<PackItem> orderedPackList = new ArrayList<>();
  
  /**
   * Map associating pack fullName to ApiElement.
   */
  private final Map<String, List<ApiManager.ApiElement>> allApis;
  
  /**
   * Constructor
   * @param allApis Map associating pack fullName to ApiElement.
   */
  public ItemTree(Map<String, List<ApiManager.ApiElement>> allApis)
  {
    this.allApis = allApis;
  }
  
  /**
   * Add a pack to the tree.
   * If a pack with the same full name has already been added to the tree,
   * just ignore the new pack.
   * @param pack
   */
  public void addPack(ModelPack pack)
  {
    String packId = pack.getFullName();
    // The first pack registered under a full name wins, whether added here or through
    // addComponent; later duplicates are ignored.
    if (!packs.containsKey(packId))
    {
      // allApis may have no entry for this pack; the null list then leaves the PackItem with no
      // APIs.
      PackItem item = new PackItem(pack, allApis.get(packId));
      packs.put(packId, item);
      modified = true;
    }
  }
  
  /**
   * Add a component to the tree.
   * If the pack which the component pertains to has not already been added,
   * create a pack item and add it to the pack collection.
   * @param item
   */
  public void addComponent(ModelComponent item)
  {
    String packId = item.getPackFullName();
    PackItem pack;
    if (packs.containsKey(packId))
    {
      pack = packs.get(packId);
    }
    else
    {
      // Creates the pack from the component's own pack when addPack was not called first for this
      // full name.
      pack = new PackItem(item.getPack(), allApis.get(packId));
      packs.put(packId, pack);
      modified = true;
    }
    // Adding a component does not set modified, because the sort order depends only on the packs
    // themselves.
    pack.addBundle(item);
  }
  
  /**
   * Return a sorted list of the packs in the collection.
   * @return A sorted list of the packs in the collection.
   */
  public List<PackItem> getPacks()
  {
    if (modified)
    {
      // Update list
      orderedPackList.clear();
      orderedPackList.addAll(packs.values());
      // Sort the list according to pack names
      Collections.sort(orderedPackList, PACK_COMPARATOR);
      modified = false;
    }
    // The same list instance is returned on every call; it is cleared and refilled when packs are
    // added.
    return orderedPackList;
  }

  /**
   * Return true if the tree does not contain any pack.
   * @return
   */
  public boolean isEmpty()
  {
    return packs.isEmpty();
  }

  /**
   * Return the number of packs included in the tree.
   * @return
   */
  public int getPackCount()
  {
    return packs.size();
  }
}
