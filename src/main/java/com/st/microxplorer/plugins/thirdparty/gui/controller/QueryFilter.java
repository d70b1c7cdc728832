package com.st.microxplorer.plugins.thirdparty.gui.controller;

import com.st.microxplorer.plugins.thirdparty.model.ModelComponent;
import com.st.microxplorer.plugins.thirdparty.model.ModelPack;
import com.st.microxplorer.plugins.thirdparty.model.ModelThirdPartyPack;
import com.st.microxplorer.plugins.thirdparty.model.tree.ComponentTree;
import com.st.microxplorer.plugins.thirdparty.util.SharedServices;
import com.st.microxplorer.util.ApiManager;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * Class to be used in ComponentsView to define filters and filter ComponentTrees.
 */
public class QueryFilter
{
  private static final Logger LOGGER = LogManager.getLogger(QueryFilter.class);
  
  /**
   * One set of accepted values per criterion; a criterion absent from the map places no
   * restriction.
   */
  private final Map<FilterCriterion, Set<String>> filters;
  private final boolean showIntegratedPacks;
  
  /**
   * Default constructor.
   */
  public QueryFilter()
  {
    filters = new EnumMap<>(FilterCriterion.class);
    // Advanced mode is read once here; a later change is not seen by this instance.
    showIntegratedPacks = SharedServices.isAdvancedModeEnabled();
  }
  
  /**
   * Add a filter to the current filter collection. When done, a call to process()
   * execute the query according to the filter collection.
   * @param criterion is the filter type.
   * @param value
   */
  public void addFilter(FilterCriterion criterion, String value)
  {
    Set<String> valueList;
    if (filters.containsKey(criterion))
    {
      valueList = filters.get(criterion);
    }
    else
    {
      valueList = new HashSet<>();
      filters.put(criterion, valueList);
    }
    // A value added twice is kept once, so a single removeFilter call removes it.
    valueList.add(value);
    LOGGER.debug(criterion.toString() + ": " + valueList.toString());
  }

  /**
   * Remove a value of the list associated to a given criterion.
   * If the list is empty, remove it.
   * @param criterion
   * @param value
   */
  public void removeFilter(FilterCriterion criterion, String value)
  {
    if (filters.containsKey(criterion))
    {
      Set<String> filterValues = filters.get(criterion);
      filterValues.remove(value);
      // An empty set is dropped so isEmpty() and filtersApplyOnlyOnPack() no longer count the
      // criterion.
      if (filterValues.isEmpty())
      {
        filters.remove(criterion);
      }
      LOGGER.debug(criterion.toString() + ": " + filterValues.toString());
    }
  }

  /**
   * Remove a full list associated to a given criterion.
   * @param criterion
   */
  public void removeFilters(FilterCriterion criterion)
  {
    filters.remove(criterion);
    LOGGER.debug(criterion.toString());
  }
  
  /**
   * Indicate whether the filter collection is empty.
   * @return
   */
  public boolean isEmpty()
  {
    return filters.isEmpty();
  }
  
  /**
   * Process the filter criteria on input.
   * A given criterion can be processed several times when modifying a filter. 
   * The ItemTree object returned by this method is the final result of these filters.
   * @param input
   * @param allApis
   * @return
   */
  public ItemTree process(List<ComponentTree> input, Map<String, List<ApiManager.ApiElement>> allApis)
  {
    // A new tree is built on every call; the filters are reapplied from scratch to the whole
    // input.
    ItemTree piTree = new ItemTree(allApis);

    for (ComponentTree tree: input)
    {
      ModelPack pack = tree.getPack();
      // Packs other than ModelThirdPartyPack are considered only in advanced mode.
      if ((pack instanceof ModelThirdPartyPack) || (showIntegratedPacks))
      {
        // Filter only packs that are third pary or integrated packs (if we display integrated packs)
        if (packMatchFilters(pack))
        {
          // Filters pass
          processPack(tree, pack, piTree);
        }
      }
    }
    
    return piTree;
  }

  /**
   * Process a pack that matches filters.
   * @param tree
   * @param pack
   * @param piTree
   */
  private void processPack(ComponentTree tree, ModelPack pack, ItemTree piTree)
  { 
    List<ModelComponent> componentList = tree.getLeaves();
    // A pack with no leaves (its components are not known) is shown only when no filter needs
    // component data.
    if (componentList.isEmpty())
    {
      // No component is available. Create the pack.
      if (filters.isEmpty() || filtersApplyOnlyOnPack())
      {
        // Filtering just on pack. Add the pack.
        piTree.addPack(pack);
      }
      // Otherwise, the pack will not be added because no component is found.
    }
    else
    {
      // Pack's components are available.
      for (ModelComponent component: tree.getLeaves())
      {
        if (componentMatchFilters(component)) 
        {
          piTree.addComponent(component);
        }
      }
    }
  }
  
  /**
   * When the pack has not been downloaded components are not known yet.
   * While no component is available, the pack is added.
   * @return True if the defined filters apply only on the pack, false otherwise.
   */
  private boolean filtersApplyOnlyOnPack()
  {
    boolean valid = false;
    // Any criterion that also applies to components forces false; an empty filter map also yields
    // false, which process() covers with its own isEmpty() test.
    for (FilterCriterion criterion: filters.keySet())
    {
      if (criterion.applyOnPack)
      {
        valid = true;
      }
      if (criterion.applyOnComponent)
      {
        valid = false;
        break;
      }
    }
    return valid;
  }

  /**
   * Check filters against a ModelPack objects.
   * Apply all filters except FilterCriterion.KEYWORD.
   * @param pack
   * @return
   */
  private boolean packMatchFilters(ModelPack pack)
  {
    // A criterion that yields no text for the pack is skipped rather than failed, so packs are
    // rejected only on data they actually carry.
    boolean valid = true;
    
    // Check the other criteria
    for (Map.Entry<FilterCriterion, Set<String>> entry: filters.entrySet())
    {
      FilterCriterion criterion = entry.getKey();
      if (criterion != FilterCriterion.KEYWORD)
      {
        // Filters on FilterCriterion.KEYWORD is managed in componentMatchFilters()
        Set<String> itemsToTest = new HashSet<>();
        addItemToTest(criterion, pack, itemsToTest);
        if (!itemsToTest.isEmpty() && !testItems(itemsToTest, entry.getValue(), criterion.looseMatching))
        {
          // Criterion applies on the pack and the filter fails. The pack is rejected and no further testing is needed.
          valid = false;
          break;
        }
      }
    }
    
    return valid;
  }

  /**
   * Check filters against a ModelComponent objects.
   * Apply filters FilterCriterion.KEYWORD and filters as for packMatchFilters()
   * @param component
   * @return
   */
  public boolean componentMatchFilters(ModelComponent component)
  {
    boolean valid = true;

    // Check all criteria
    for (Map.Entry<FilterCriterion, Set<String>> entry: filters.entrySet())
    {
      Set<String> itemsToTest = new HashSet<>();
      FilterCriterion criterion = entry.getKey();
      // KEYWORD tests the values of every component-level criterion, including the full content
      // produced by the KEYWORD case.
      if (criterion == FilterCriterion.KEYWORD)
      {
        for (FilterCriterion c: FilterCriterion.values())
        {
          addItemToTest(c, component, itemsToTest);
        }
      }
      else
      {
        addItemToTest(criterion, component, itemsToTest);
      }
      // Values within one criterion are OR-ed and criteria are AND-ed. A criterion with no text is
      // skipped, so a component with an empty bundle passes a BUNDLE filter.
      if (!itemsToTest.isEmpty() && !testItems(itemsToTest, entry.getValue(), criterion.looseMatching))
      {
        // Criterion applies on the component and the filter fails. The component is filtered out and no more testing is needed.
        valid = false;
        break;
      }
    }
    
    return valid;
  }
  
  /**
   * Clear the filter collection.
   */
  public void removeAllFilters()
  {
    filters.clear();
  }

  /**
   * Indicate whether a filter is already set.
   * @param criterion
   * @param value
   * @return
   */
  public boolean isSetAsFilter(FilterCriterion criterion, String value)
  {
    return filters.containsKey(criterion) && filters.get(criterion).contains(value);
  }
  
  // PRIVATE
  
  /**
   * Get a String associated to criterion and component.
   * If criterion can be applied on the component, then the String associated to criterion is generated, else the String is empty.
   * The Strings generated from criteria compose the filter collection.
   * @param criterion
   * @param component
   * @param itemsToTest is the Strings to test.
   */
  private static void addItemToTest(FilterCriterion criterion, ModelComponent component, Set<String> itemsToTest)
  {
    String text = "";
    if (criterion.applyOnComponent)
    {
      // The criterion applies on the component.
      switch(criterion)
      {
        case PACK_NAME:
        case VENDOR:
          text = component.getVendor();
          break;
          
        case BUNDLE:
          text = component.getBundle();
          break;
          
        case CLASS:
          text = component.getPdscClass();
          break;
          
        case GROUP:
          text = component.getGroup();
          break;
          
        case SUBGROUP:
          text = component.getSubGroup();
          break;
          
        case VARIANT:
          text = component.getVariant();
          break;
          
        case VERSION:
          text = component.getVersion();
          break;
          
        case SELECTED:
          // Yields the criterion's string for true and "NOT-" plus it for false; filter values
          // must use the same form.
          text = getBooleanCriterionValueString(criterion, component.isSelected());
          break;
          
        case KEYWORD:
          text = getFullContent(component);
          break;
        
        default:
          // Ignore other cases
          break;
      }
      // Empty values are not added, which makes criteria without data neutral in the match
      // methods.
      if (!text.isEmpty())
      {
        // The filter applies on the component. Add the corresponding String to the corresponding list.
        if (criterion.looseMatching)
        {
          // Lowercased here because looselyTestItems lowercases only the filter values.
          text = text.toLowerCase();
        }
        itemsToTest.add(text);
      }
    }
  }
  
  /**
   * Get a String associated to criterion and pack.
   * If criterion can be applied on the pack, then the String associated to criterion is generated, else the String is empty.
   * The Strings generated from criteria compose the filter collection.
   * @param criterion
   * @param pack
   * @param itemsToTest is the Strings to test.
   */
  private void addItemToTest(FilterCriterion criterion, ModelPack pack, Set<String> itemsToTest)
  {
    String text = "";
      
    if (criterion.applyOnPack)
    {
      // The criterion applies on the pack.
      switch(criterion)
      {
        case PACK_NAME:
          text = pack.getName();
          break;
          
        case SELECTED:
          text = getBooleanCriterionValueString(criterion, pack.isSelected());
          break;
          
        case PACK_VENDOR:
          text = pack.getVendor();
          break;
          
        case PACK_VERSION:
          text = pack.getVersion();
          break;
          
        case PACK_STATUS:
          text = pack.getPackStatus().toString();
          break;
          
        case MX_COMPATIBLE:
          text = getBooleanCriterionValueString(criterion, pack.isCompatible());
          break;

        case MCU_COMPATIBLE:
          text = getBooleanCriterionValueString(criterion, pack.isVerified());
          break;
          
        case FAVORITE:
          text = getBooleanCriterionValueString(criterion, pack.isInPreferences());
          break;
        
        default:
          // Ignore other cases
          break;
      }
      if (!text.isEmpty())
      {
        // The filter applies on the pack. Add the corresponding String to the corresponding list.
        if (criterion.looseMatching)
        {
          text = text.toLowerCase();
        }
        itemsToTest.add(text);
      }
    }
      
  }
  
  /**
   * Get a string composed of all component fields (separated by the "|" character).
   * @param component
   * @return
   */
  private static String getFullContent(ModelComponent component)
  {
    // Thirteen fields joined with "|", for example "bundle|condition|...|version";
    // StringUtils.join writes null fields as empty text.
    List<String> tokens = new ArrayList<>();
    
    tokens.add(component.getBundle());
    tokens.add(component.getCondition());
    tokens.add(component.getDescription());
    tokens.add(component.getGroup());
    tokens.add(component.getLabelVersion());
    tokens.add(component.getPackDescription());
    tokens.add(component.getPackName());
    tokens.add(component.getPackVendor());
    tokens.add(component.getPackVersion());
    tokens.add(component.getPdscClass());
    tokens.add(component.getSubGroup());
    tokens.add(component.getVariant());
    tokens.add(component.getVersion());
    
    return StringUtils.join(tokens, "|");
  }

  /**
   * Apply the specificity of the corresponding filter criterion.
   * If the filter criterion imposes loose matching, then all the String are lowercase.
   * @param itemsToTest is the collection of items extracted from model object.
   * @param filters are the filter value
   * @param looseMatching is true if (case-insensitive) contains test should be performed, else false.
   * @return true if one of the itemsToTest equals one of filters, else false.
   */
  private static boolean testItems(Set<String> itemsToTest, Set<String> filters, boolean looseMatching)
  {
    // Returns true when any item matches any filter value.
    if (looseMatching)
    {
      return looselyTestItems(itemsToTest, filters);
    }
    else
    {
      return strictlyTestItems(itemsToTest, filters);
    }
  }

  /**
   * Check the item with strict equals.
   * @param itemsToTest
   * @param filters
   * @return
   */
  private static boolean strictlyTestItems(Set<String> itemsToTest, Set<String> filters)
  {
    // Exact, case-sensitive comparison; an empty filter set never matches.
    boolean valid = false;
    for (String filter: filters)
    {
      for (String itemToTest: itemsToTest)
      {
        if (itemToTest.equals(filter))
        {
          // Current item to test matches one of the current filter.
          // Which is sufficient for filtering in.
          valid = true;
          break;
        }
      }
      if (valid)
      {
        break;
      }
    }
    return valid;
  }

  /**
   * Check the item with contains.
   * All strings are converted to lowercase.
   * @param itemsToTest
   * @param filters
   * @return
   */
  private static boolean looselyTestItems(Set<String> itemsToTest, Set<String> filters)
  {
    boolean valid = false;
    for (String filter: filters)
    {
      // Substring match after lowercasing, for example filter "HAL" matches item "stm32hal"; an
      // empty filter value matches every item.
      filter = filter.toLowerCase();
      for (String itemToTest: itemsToTest)
      {
        if (itemToTest.contains(filter))
        {
          // Current item to test contains one of the current filter.
          // Which is sufficient for filtering in.
          valid = true;
          break;
        }
      }
      if (valid)
      {
        break;
      }
    }
    return valid;
  }

  /**
   * Get the String representing the criterion, to be used in the filter collection.
   * @param criterion
   * @param filterIsEnabled is true for a criterion which is enabled when evaluating to true, or to false for a criterion enabled when
   * evaluating to false.
   * @return
   */
  private static String getBooleanCriterionValueString(FilterCriterion criterion, boolean filterIsEnabled)
  {
    // For example, false gives "NOT-" followed by the criterion string, and true gives the
    // criterion string alone.
    return (!filterIsEnabled ? "NOT-" : "") + criterion.toString();
  }
}
