/*
 * Registers two command-line commands that drive third-party component selection without the GUI.
 * "pack enable" turns its arguments into filters on a FilterController built over the given model
 * and queries it. It enables a component only when the filtered tree narrows to a single pack
 * holding a single component, either directly or inside a bundle with one component. "pack
 * validate" commits the selection the controller holds and then asks the "ThirdParty" plugin view,
 * if one is found, to run a task. Both listeners share the one controller, so enable commands must
 * run before validate for their selection to be committed.
 */
package com.st.microxplorer.plugins.thirdparty.cli;

import com.st.components.util.CommandLineListener;
import com.st.components.util.CommandLineManager;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterCriterion;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ItemTree;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.view.DefaultObserver;
import com.st.microxplorer.plugins.thirdparty.model.AbstractModel;

import java.util.List;

/**
 * This class initialize the third party command line interface.
 * 
 */
public final class ThirdPartyCli extends DefaultObserver {
    /**
     * Splits the pack argument into pack and bundle, and the group argument into group and
     * subgroup; only the first occurrence of the separator counts.
     */
    private static final String SEPARATOR = "/";
    private final FilterController controller;
    
    /**
     * Creates new instance.
     * 
     * @param model to be queried to find the components corresponding to 
     * specified command.
     */
    public ThirdPartyCli(AbstractModel model) {
        // The controller is created before addCommands because both registered listeners capture
        // it.
        controller = new FilterController(model);
        addCommands();
    }

    private void addCommands() {
        // The count 5 equals the number of mandatory arguments in the usage text; variant is the
        // only optional one.
        CommandLineManager.addCommand("pack enable", 
                                      "pack enable <vendor> <pack>[/bundle] <version>" 
                                              + "  <class> <group>[/subgroup] [variant]", 
                                      5, 
                                      new CommandLineListener() {
                                          @Override
                                          public boolean onCommandEntered(String[] args) {
                                              // Stays false unless exactly one component is
                                              // switched on, so an empty or ambiguous match
                                              // reports failure.
                                              boolean status = false;
                                              // Filters must be applied before queryModel so the
                                              // query sees this command's criteria rather than
                                              // those of an earlier command.
                                              applyFiltersFromCommandArguments(args);
                                              controller.queryModel();
                                              if (!controller.modelIsEmpty()) {
                                                  ItemTree itemTree = controller.getItemTree();
                                                  List<PackItem> packs = itemTree.getPacks();
                                                  // More than one matching pack means the arguments
                                                  // were not specific enough, so nothing is enabled.
                                                  if (packs.size() == 1) {
                                                      List<AbstractItem> children =
                                                              packs.get(0).getChildren();
                                                      // A single child is required; for example, a pack
                                                      // with two matching components leaves status false.
                                                      if (children.size() == 1) {
                                                          AbstractItem child = children.get(0);
                                                          if (child instanceof ComponentItem) {
                                                              controller.changeComponentState(
                                                                      ((ComponentItem) child).getId(),
                                                                      true);
                                                              status = true;
                                                          }
                                                          else if (child instanceof BundleItem) {
                                                              // A bundle child is accepted only if it holds
                                                              // exactly one component, whose id is then enabled.
                                                              List<ComponentItem> components =
                                                                      ((BundleItem) child).getComponents();
                                                              if (components.size() == 1) {
                                                                  controller.changeComponentState(
                                                                          components.get(0).getId(),
                                                                          true);
                                                                  status = true;
                                                              }
                                                          }
                                                      }
                                                  }
                                              }
                                              return status;
                                          }
                                      });

        CommandLineManager.addCommand("pack validate",
                                      "pack validate",
                                      0,
                                      new CommandLineListener() {
                                          @Override
                                          public boolean onCommandEntered(String[] args) {
                                              // Commits the selection built up by earlier pack
                                              // enable commands.
                                              controller.commitSelection();
                                              PluginView thirdPartyPlugin = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("ThirdParty");
                                              // When no plugin is registered under that name the
                                              // commit still stands and the command reports true.
                                              if (thirdPartyPlugin != null) {
                                                  thirdPartyPlugin.getSpecificTask(13, null);
                                              }
                                              return true;
                                          }
                                      });
    }

    /**
     * Reads args[0] through args[4] without checking the length, so fewer than five arguments
     * throws ArrayIndexOutOfBoundsException.
     */
    private void applyFiltersFromCommandArguments(String[] args)
    {
        // Clears filters left by a previous command so criteria never accumulate across calls.
        controller.removeAllFilters();

        controller.addFilter(FilterCriterion.PACK_VENDOR, args[0]);
        
        // Example: "MyPack/Core" gives PACK_NAME "MyPack" and BUNDLE "Core", "a/b/c" gives "a" and
        // "b/c", and "MyPack" alone adds no BUNDLE filter.
        int n = args[1].indexOf(SEPARATOR);
        if (n < 0) {
            controller.addFilter(FilterCriterion.PACK_NAME, args[1]);
        } else {
            controller.addFilter(FilterCriterion.PACK_NAME, args[1].substring(0, n));
            controller.addFilter(FilterCriterion.BUNDLE, args[1].substring(n+1));
        }
        
        controller.addFilter(FilterCriterion.PACK_VERSION, args[2]);
        controller.addFilter(FilterCriterion.CLASS, args[3]);

        // Same split as the pack argument: "Group/Sub" gives GROUP "Group" and SUBGROUP "Sub".
        int m = args[4].indexOf(SEPARATOR);
        if (m < 0) {
            controller.addFilter(FilterCriterion.GROUP, args[4]);
        } else {
            controller.addFilter(FilterCriterion.GROUP, args[4].substring(0, m));
            controller.addFilter(FilterCriterion.SUBGROUP, args[4].substring(m+1));
        }
        
        // A sixth argument adds a VARIANT filter; any arguments after it are ignored.
        if (args.length > 5)
            controller.addFilter(FilterCriterion.VARIANT, args[5]);
    }
}
