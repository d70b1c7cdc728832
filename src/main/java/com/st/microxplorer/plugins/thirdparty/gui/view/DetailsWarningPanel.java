/*
 * Builds the "Details and warnings" view for whatever pack, bundle, component, variant or API the
 * user clicked. The view is a stack of collapsible JXTaskPane sections inside a scrolled
 * container. A CardLayout switches between a hint card and the main card. Each public update
 * overload clears the shared task-pane container, adds a details section and then optional
 * sections that add themselves only when they have content, and finally shows the main card
 * scrolled to the top. The nested panels share the static layout helpers and size constants at the
 * bottom of the class, and the FilterController carries user actions such as installing, migrating
 * and toggling favourites.
 */
package com.st.microxplorer.plugins.thirdparty.gui.view;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.thirdparty.Migration;
import com.st.microxplorer.plugins.thirdparty.ThirdParty;
import com.st.microxplorer.plugins.thirdparty.gui.controller.AbstractItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ApiItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.BundleItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.ComponentItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.FilterController;
import com.st.microxplorer.plugins.thirdparty.gui.controller.PackItem;
import com.st.microxplorer.plugins.thirdparty.gui.controller.VariantItem;
import com.st.microxplorer.plugins.thirdparty.model.DependencyStatus;
import com.st.microxplorer.plugins.thirdparty.util.MigrationVersion;
import com.st.microxplorer.plugins.thirdparty.xml.PackRequirement;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredCompiler;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredLanguage;
import com.st.microxplorer.plugins.thirdparty.xml.RequiredPack;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.jdesktop.swingx.JXHyperlink;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jdesktop.swingx.hyperlink.LinkModel;
import org.jdesktop.swingx.hyperlink.LinkModelAction;

public class DetailsWarningPanel extends JPanel
{
  /**
   * Decides how a document link is labelled when it points at a local file: FILE shows only the
   * file name, LICENSE shows only its header, and BUNDLE_DOCUMENTATION shows "Documentation: "
   * followed by the file name. Web links ignore this and show their target as written.
   */
  private enum HyperLinkType
  {
    FILE, 
    LICENSE("License", false), 
    BUNDLE_DOCUMENTATION("Documentation", true);
    
    private final boolean hasHeader;
    private final boolean showFile;
    private String header;
    
    /**
     * FILE uses this constructor, so header stays null; createHyperLink never reads it because
     * hasHeader is false.
     */
    HyperLinkType()
    {
      hasHeader = false;
      showFile = true;
    }
    
    HyperLinkType(final String header, final boolean showFile)
    {
      hasHeader = true;
      this.header = header;
      this.showFile = showFile;
    }
  }
  
  /**
   * Link action that hands its URI to the desktop browser only when the JVM reports BROWSE
   * support. On platforms without it a click does nothing, and any exception from browse is only
   * logged at debug level, so the user sees no error.
   */
  private static class CustomLinkModelAction extends LinkModelAction<LinkModel>
  {
    private final URI uri;
    
    CustomLinkModelAction(final LinkModel linkModel, final URI uri)
    {
      super(linkModel);
      this.uri = uri;
    }

    @Override
    public void actionPerformed(final ActionEvent e)
    {
      final Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
      if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
      {
        try
        {
          desktop.browse(uri);
        }
        catch (final Exception ex)
        {
          LOGGER.debug(ex.getMessage());
        }
      }
    }
  }
  
  /**
   * Inner rather than static because addFavorite reads the outer panel's controller. Each
   * constructor fills a two-column grid of bold label and value rows by moving the shared
   * constraints c with nextLabel and nextValue. Rows stay contiguous only if every row, optional
   * or not, is preceded by exactly one nextLabel.
   */
  private class DetailsPanel extends JXTaskPane
  {
    private final GridBagConstraints c = createConstraints();
    
    /**
     * Shared start for the typed constructors: it sets a title such as "Component details" and the
     * grid layout, and adds no rows itself.
     */
    private DetailsPanel(final String item)
    {
      setTitle(item + " details");
      setLayout(new GridBagLayout());
      setMaximumSize(MAXIMUM_SIZE);
    }
    
    private DetailsPanel(final ComponentItem component, final VariantItem variant)
    {
      this("Component");
      
      // Restarting at row 0 keeps the first row at the top; a plain nextLabel would start at row
      // 1, because c begins at gridy 0.
      nextLabel(c, 0);
      add(createLabel("Pack", true), c);
      nextValue(c);
      add(createLabel(component.getPackFullName()), c);
      
      final String bundle = component.getBundle();
      if (!bundle.isEmpty())
      {
        nextLabel(c);
        add(createLabel("Bundle", true), c);
        nextValue(c);
        add(createLabel(bundle), c);
      }
      
      nextLabel(c);
      add(createLabel("Class", true), c);
      nextValue(c);
      add(createLabel(getClassLabel(component.getPdscClass())), c);
      
      nextLabel(c);
      add(createLabel("Group", true), c);
      nextValue(c);
      add(createLabel(component.getGroup()), c);
      
      // Here the cursor is advanced before the optional sub-group and variant checks and again
      // after each one, so whichever rows are skipped, Version lands on the next free row. Example
      // with a bundle, no sub-group and no variant: Pack is on row 0, Bundle on 1, Class on 2,
      // Group on 3, and Version on 4.
      nextLabel(c);
      final String subgroup = component.getSubGroup();
      if (!subgroup.isEmpty())
      {
        add(createLabel("Sub-group", true), c);
        nextValue(c);
        add(createLabel(subgroup), c);
        nextLabel(c);
      }
      
      // Null for a plain component, because update(ComponentItem) passes null. update(VariantItem)
      // passes the same object here, so a variant always gets this row, which reads "not selected"
      // when the variant is not selected.
      if (variant != null)
      {
        add(createLabel("Variant", true), c);
        nextValue(c);
        String variantText;
        if (variant.isSelected())
        {
          variantText = variant.getName();
        }
        else
        {
          variantText = "not selected";
        }
        add(createLabel(variantText), c);
        nextLabel(c);
      }
      add(createLabel("Version", true), c);
      nextValue(c);
      add(createLabel(component.getVersion()), c);
      
      final String api = component.getApi();
      if (!api.isEmpty())
      {
        nextLabel(c);
        add(createLabel("API", true), c);
        nextValue(c);
        // Shows the API with its version in parentheses, so an API "X" at version "1.0" reads "X
        // (1.0)".
        add(createLabel(api + " (" + component.getApiVersion() + ")"), c);
      }
      
      addLabel(component);
      
      addFavorite(component);
    }
    
    private DetailsPanel(final BundleItem bundle)
    {
      this("Bundle");
      
      nextLabel(c, 0);
      add(createLabel("Pack", true), c);
      nextValue(c);
      add(createLabel(bundle.getPackFullName()), c);
      nextLabel(c);
      add(createLabel("Name", true), c);
      nextValue(c);
      add(createLabel(bundle.getBundle()), c);
      
      nextLabel(c);
      add(createLabel("Version", true), c);
      nextValue(c);
      add(createLabel(bundle.getVersion()), c);
      
      nextLabel(c);
      add(createLabel("Class", true), c);
      nextValue(c);
      add(createLabel(getClassLabel(bundle.getPdscClass())), c);
      
      addLabel(bundle);
      
      addFavorite(bundle);
    }
    
    private DetailsPanel(final PackItem pack)
    {
      this("Pack");
      
      nextLabel(c, 0);
      add(createLabel("Name", true), c);
      nextValue(c);
      add(createLabel(pack.getPackName()), c);
      
      nextLabel(c);
      add(createLabel("Vendor", true), c);
      nextValue(c);
      add(createLabel(pack.getPackVendor()), c);
      
      nextLabel(c);
      add(createLabel("Version", true), c);
      nextValue(c);
      add(createLabel(pack.getPackVersion()), c);
      
      addLabel(pack);

      addFavorite(pack);
    }
    
    /**
     * API sections stop after the Version row: no labelled-pack icon and no favourite toggle are
     * added.
     */
    private DetailsPanel(final ApiItem api)
    {
      this("API");
      
      nextLabel(c, 0);
      add(createLabel("Pack", true), c);
      nextValue(c);
      add(createLabel(api.getPackFullName()), c);
      
      nextLabel(c);
      add(createLabel("Class", true), c);
      nextValue(c);
      add(createLabel(getClassLabel(api.getPdscClass())), c);
      
      nextLabel(c);
      add(createLabel("Group", true), c);
      nextValue(c);
      add(createLabel(api.getGroup()), c);
      
      nextLabel(c);
      add(createLabel("Version", true), c);
      nextValue(c);
      add(createLabel(api.getVersion()), c);
    }
    
    /**
     * Adds an extra row holding the labelled-pack icon, scaled by STGuiConst.resizeInt from a base
     * of 60, only when the item reports a label.
     */
    private void addLabel(final AbstractItem item)
    {
      if (item.hasLabel())
      {
        nextLabel(c);
        add(new JLabel(Icons.PACK_WITH_LABEL_IN_PANEL.getIcon(STGuiConst.resizeInt(60.0))), c);
      }
    }
    
    /**
     * Puts the favourite toggle on its own row spanning both columns, and fill NONE keeps it at
     * its natural width instead of stretching it. The gridwidth and fill changes stay in c, so a
     * row added later must first call nextLabel, which resets them.
     */
    private void addFavorite(final AbstractItem item)
    {
      nextLabel(c);
      c.gridwidth = 2;
      c.fill = GridBagConstraints.NONE;
      final FavoriteToggle changeFavoriteButton = new FavoriteToggle(controller, item);
      add(changeFavoriteButton, c);
    }
  }
  
  /**
   * Section of document links for an item. fileCount counts the links actually added, so
   * addToContainer can leave the section out when there are none.
   */
  private static class DocumentsPanel extends JXTaskPane
  {
    private int fileCount = 0;
    
    private DocumentsPanel()
    {
      setTitle("Documents");
      setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      setMaximumSize(MAXIMUM_SIZE);
    }
    
    private DocumentsPanel(final AbstractItem item)
    {
      this();
      
      // License, documentation and component documents are trimmed and blank entries are skipped.
      // Local paths are later resolved against the trimmed repository directory in
      // createHyperLink.
      final String license = item.getLicense().trim();
      final String repository = item.getRepository().trim();
      if (!license.isEmpty())
      {
        add(createHyperLink(HyperLinkType.LICENSE, license, repository));
        ++fileCount;
      }
      
      final String doc = item.getDoc().trim();
      if (!doc.isEmpty())
      {
        add(createHyperLink(HyperLinkType.BUNDLE_DOCUMENTATION, doc, repository));
        ++fileCount;
      }
      
      for (final String otherDoc : item.getComponentsDoc())
      {
        final String otherDocTrimmed = otherDoc.trim();
        if (!otherDocTrimmed.isEmpty())
        {
          add(createHyperLink(HyperLinkType.FILE, otherDocTrimmed, repository));
          ++fileCount;
        }
      }
    }
    
    /**
     * For API items every file is linked as given, without trimming or skipping blanks, so each
     * entry adds to fileCount.
     */
    private DocumentsPanel(final ApiItem item)
    {
      this();
      
      final String repository = item.getRepository().trim();
      for (final String file : item.getFiles())
      {
        add(createHyperLink(HyperLinkType.FILE, file, repository));
        ++fileCount;
      }
    }
    
    /**
     * Builds the section first and adds it to the container only if it produced at least one link;
     * otherwise the new panel is simply dropped.
     */
    public static void addToContainer(final AbstractItem item,
        final JXTaskPaneContainer container)
    {
      final DocumentsPanel panel = new DocumentsPanel(item);
      if (panel.fileCount > 0)
      {
        container.add(panel);
      }
    }
    
    public static void addToContainer(final ApiItem item,
        final JXTaskPaneContainer container)
    {
      final DocumentsPanel panel = new DocumentsPanel(item);
      if (panel.fileCount > 0)
      {
        container.add(panel);
      }
    }
  }
  
  /**
   * Read-only, word-wrapped text section. Wrapping lets long descriptions fit the 430-pixel
   * MAXIMUM_SIZE width instead of widening the pane.
   */
  private static class DescriptionPanel extends JXTaskPane
  {
    final JTextArea description = new JTextArea();
    
    private DescriptionPanel(final String text)
    {
      setTitle("Description");
      setLayout(new BorderLayout());
      setMaximumSize(MAXIMUM_SIZE);
      
      // The constructor is private and only called from addToContainer, which already skips null
      // or empty text, so this guard never leaves an empty Description section on screen.
      if (text != null && !text.isEmpty())
      {
        add(description, BorderLayout.CENTER);
        description.setText(text);
        description.setEditable(false);
        description.setWrapStyleWord(true);
        description.setLineWrap(true);
        description.setBorder(null);
      }
    }
    
    public static void addToContainer(final String description,
        final JXTaskPaneContainer container)
    {
      if (description != null && !description.isEmpty())
      {
        container.add(new DescriptionPanel(description));
      }
    }
  }
  
  /**
   * Collects the reasons why the selected item cannot be used as it is. Each helper adds its rows
   * and increments warningCount for the warnings it counts. The constructor then writes the total
   * into the title, for example "Warnings (2)", and addToContainer drops the section when the
   * count is zero.
   */
  private static class WarningsPanel extends JXTaskPane
  {
    private int warningCount = 0;
    /**
     * Kept as fields because the Install button and denier list handlers run after construction
     * and need them.
     */
    private final FilterController controller;
    private final ThirdPartyUI thirdPartyUi;
    
    public WarningsPanel(final AbstractItem item, final DependencyStatus status,
        final FilterController controller, final ThirdPartyUI thirdPartyUi)
    {
      setTitle("Warnings");
      this.controller = controller;
      this.thirdPartyUi = thirdPartyUi;
      setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      setMaximumSize(MAXIMUM_SIZE);
      // Checks run in a fixed order: deprecation, compatibility, MCU verification, then pack
      // status, which branches into either the install prompt or the denier, dependency and
      // feature checks.
      if (item.packIsDeprecated())
      {
        addDeprecationWarning(item);
        ++warningCount;
      }
      if (!item.packIsCompatible())
      {
        // The compatibility description is used as a String.format pattern with MAXIMUM_SIZE.width
        // (430) as its only argument, so any placeholder in it receives that width.
        addHere(
            createLabelWithIcon(String.format(item.getPackCompatibilityHtmlDescription(), MAXIMUM_SIZE.width),
                Icons.PACK_INCOMPATIBLE.getIcon(ICON_SIZE)));
        ++warningCount;
      }
      if (!item.packIsVerifiedOnCurrentMcu())
      {
        final JLabel label = createLabelWithIcon("This pack cannot be used on the selected MCU.",
            Icons.PACK_NOT_VERIFIED_ON_MCU.getIcon(ICON_SIZE));
        // PackVersionEntry.formatAsIncompatible restyles this label before it is added like the
        // others.
        PackVersionEntry.formatAsIncompatible(label);
        addHere(label);
        ++warningCount;
      }
      addPackStatusWarning(item, status);
      // Set last because the count is final only after addPackStatusWarning and its helpers have
      // run.
      setTitle("Warnings (" + warningCount + ")");
    }
    
    /**
     * Left alignment and the width cap keep mixed components lined up in the vertical BoxLayout,
     * and stop wide content from stretching the section past 430 pixels.
     */
    private void addHere(final JComponent component)
    {
      component.setAlignmentX(Component.LEFT_ALIGNMENT);
      component.setMaximumSize(MAXIMUM_SIZE);
      add(component);
    }
    
    /**
     * Builds an HTML message with the deprecation date in bold. When a replacement exists, a
     * second line names it. The caller counts the whole message as one warning.
     */
    private void addDeprecationWarning(final AbstractItem item)
    {
      final StringBuilder message = new StringBuilder(
          "<html><body><b>Pack is no longer officially supported since ");
      message.append(item.getPackDeprecationDate());
      message.append("</b>");
      if (item.packHasReplacement())
      {
        message.append("<br/>");
        message.append("Pack <b>");
        message.append(item.getPackReplacement());
        message.append("</b> shall be used instead");
      }
      message.append("</body></html>");
      addHere(createLabelWithIcon(message.toString(), Icons.PACK_CONFIG_ISSUE.getIcon(ICON_SIZE)));
    }
    
    /**
     * Adds a right-aligned Install button rather than a label. A click first asks the controller
     * to download the pack by its full name, then reports the download to the analytics plugin if
     * that plugin is registered. A missing plugin or an empty pack name is only logged and does
     * not cancel the download request.
     */
    private void addInstallationWarning(final AbstractItem item)
    {
      final JPanel installButtonPanel = new JPanel();
      installButtonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
      final JButton installButton = new JButton("Install");
      installButton.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          controller.downloadPack(item.getPackFullName());
          
          final PluginView analytics = PluginManage.getPlugin("AnalyticsPlugin");
          if (analytics != null)
          {
            final String packName = item.getPackFullName();
            if (packName != null && !packName.isEmpty())
            {
              // The analytics call receives a map from the "PackDownloaded" key to a one-element
              // list holding the pack's full name.
              final HashMap<String, List<String>> map = new LinkedHashMap<>();
              final List<String> selectedPacks = new ArrayList<>();
              selectedPacks.add(packName);
              map.put("PackDownloaded", selectedPacks);
              analytics.getSpecificTask(4, map);
              analytics.getSpecificTask(0, "installFromAdditionalSoftwareUI");
            }
            else
            {
              LOGGER.error("Incorrect pack name: " + packName);
            }
          }
          else
          {
            LOGGER.error("Analytics plugins is not available...");
          }
        }
      });
      installButtonPanel.add(installButton);
      addHere(installButtonPanel);
    }
    
    /**
     * Reports unresolved or blocking dependencies, but only for selected items. The opening words
     * depend on the item kind: PackItem and BundleItem are tested first, and any other item is
     * treated as a single component. The ending depends on the status. Example: a selected
     * BundleItem with KO reads "This bundle contains components with <b>unresolvable
     * dependencies</b>."
     */
    private void addDependencyWarning(final AbstractItem item,
        final DependencyStatus status)
    {
      // The icon is picked from the status's resolution before the code knows whether a warning is
      // shown; it goes unused when none is.
      final Icon icon = Icons.getResolutionIcon(status.getResolution(), ICON_SIZE);
      String textStart;
      if (item instanceof PackItem)
      {
        textStart = "This pack contains components with ";
      }
      else if (item instanceof BundleItem)
      {
        textStart = "This bundle contains components with ";
      }
      else
      {
        textStart = "This component has ";
      }
      
      boolean dependencyWarning = item.isSelected();
      if (dependencyWarning)
      {
        String textEnd = "?";
        switch (status)
        {
        case OK_WITH_INTERNAL:
          textEnd = "unresolved dependencies.<br>There are solutions within this pack.";
          break;
        case OK_WITH_EXTERNAL:
          textEnd = "unresolved dependencies.<br>There are solutions out of this pack.";
          break;
        case OK_WITH_INTERNAL_OR_EXTERNAL:
          textEnd = "unresolved dependencies.<br>There are solutions within and out of this pack.";
          break;
        case MCU_INCOMPATIBLE:
          textEnd = "<b>a blocking incompatibility<br>with this MCU</b>.";
          break;
        case PERIPHERAL_INCOMPATIBLE:
          textEnd = "<b>a blocking incompatibility<br>with available peripherals</b>.";
          break;
        case KO:
          textEnd = "<b>unresolvable dependencies</b>.";
          break;
        case OK:
        case MCU_COMPATIBLE:
        case PERIPHERAL_COMPATIBLE:
        // These statuses mean there is nothing to report, so the flag is cleared and no row is
        // added or counted. A status not listed keeps the flag set, and its text ends with the "?"
        // default.
        case NO_DEPENDENCY:
        case UNKNOWN:
          dependencyWarning = false;
          break;
        default:
          break;
        }
        if (dependencyWarning)
        {
          addHere(createLabelWithIcon(textStart + textEnd, icon));
          ++warningCount;
        }
      }
    }
    
    /**
     * Maps the pack's installation status to a message and chooses one of two follow-ups.
     * needInstall starts true, so every status except the three downloaded ones, including
     * UNDEFINED and any unlisted status, ends with an Install button counted as one warning. The
     * informational labels added in those cases are not counted separately. Only downloaded packs
     * go on to the denier, dependency and unsupported-feature checks.
     */
    private void addPackStatusWarning(final AbstractItem item, final DependencyStatus status)
    {
      boolean needInstall = true;
      
      switch (item.getPackStatus())
      {
      case DOES_NOT_EXIST:
        addHere(createLabelWithIcon("This pack does not exist", Icons.PACK_UNKNOWN.getIcon(ICON_SIZE)));
        break;
      case DOWNLOADED:
        needInstall = false;
        break;
      case DOWNLOADED_WITH_IP_MODE:
        needInstall = false;
        break;
      case MUST_BE_DOWNLOADED:
        addHere(createLabelWithIcon("This pack is not installed on your computer.<br>" + "It embeds "
            + ThirdParty.getRunningTool() + " specific content.<br><b><i>You must install it to configure it<br>"
            + "and generate code</i></b>", Icons.PACK_TO_DOWNLOAD.getIcon(Icons.ICON_LARGE)));
        break;
      case NOT_DOWNLOADED:
        addHere(createLabelWithIcon(
            "This pack is not installed on your computer.<br><b><i>You must install it to generate code</i></b>",
            Icons.PACK_TO_DOWNLOAD.getIcon(Icons.ICON_LARGE)));
        break;
      // A pack downloaded with errors counts its own warning and gets no Install button, but it
      // still goes through the later checks.
      case DOWNLOADED_WITH_ERRORS:
        needInstall = false;
        ++warningCount;
        addHere(createLabelWithIcon(
            "<b>This pack contains errors.<br>You must remove it and install a functional version.</b>",
            Icons.PACK_NOT_AVAILABLE.getIcon(Icons.ICON_LARGE)));
        break;
      case UNDEFINED:
        addHere(createLabelWithIcon("No status about this pack", Icons.PACK_CONFIG_ISSUE.getIcon(ICON_SIZE)));
        break;
      default:
      }
      
      // Example: a deprecated pack with status NOT_DOWNLOADED gets the deprecation row plus the
      // not-installed label and Install button, so the count is 2.
      if (needInstall)
      {
        addInstallationWarning(item);
        ++warningCount;
      }
      else
      {
        addDeniersWarning(item);
        addDependencyWarning(item, status);
        addUnsupportedFeaturesWarning(item);
      }
    }
    
    /**
     * Only deniers that are currently selected matter. The whole list counts as one warning
     * however many entries it has, and nothing is shown when none is selected.
     */
    private void addDeniersWarning(final AbstractItem item)
    {
      final List<AbstractItem> deniers = item.getDeniers();
      if (!deniers.isEmpty())
      {
        final List<AbstractItem> selectedDeniers = new ArrayList<>();
        for (final AbstractItem denier : deniers)
        {
          if (denier.isSelected())
          {
            selectedDeniers.add(denier);
          }
        }
        if (!selectedDeniers.isEmpty())
        {
          addDenierList(selectedDeniers);
          ++warningCount;
        }
      }
    }
    
    /**
     * Shows the selected deniers as a single-selection list under an explanatory label. Choosing
     * an entry asks ThirdPartyUI to highlight that item by id, so the user can jump to the item
     * that disables this one.
     */
    private void addDenierList(final List<AbstractItem> deniers)
    {
      addHere(createLabelWithIcon("This component is disabled because the following are selected:",
          Icons.PACK_CONFIG_ISSUE.getIcon(ICON_SIZE)));
      
      final JList<AbstractItem> denierList = new JList<>();
      denierList.setBorder(BorderFactory.createLineBorder(STGraphicChart.LightBlue.getColor()));
      final DefaultListModel<AbstractItem> model = new DefaultListModel<>();
      for (final AbstractItem denier : deniers)
      {
        model.addElement(denier);
      }
      denierList.setModel(model);
      denierList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      denierList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      {
        @Override
        public void valueChanged(final ListSelectionEvent e)
        {
          final AbstractItem selected = denierList.getSelectedValue();
          if (selected != null)
          {
            thirdPartyUi.highlight(selected.getId());
          }
        }
      });
      
      // Each cell is a new JLabel. Its text is the group, then the sub-group when non-empty, then
      // the variant for VariantItem entries, joined by " / ". The tooltip shows the pack full
      // name, plus the bundle when present. Example: group "G" with an empty sub-group, not a
      // variant, renders as "G".
      denierList.setCellRenderer(new ListCellRenderer<AbstractItem>()
      {
        @Override
        public Component getListCellRendererComponent(final JList<? extends AbstractItem> list,
            final AbstractItem value, final int index, final boolean isSelected, final boolean cellHasFocus)
        {
          final JLabel cell = new JLabel();
          final StringBuilder text = new StringBuilder(value.getGroup());
          final String subgroup = value.getSubGroup();
          if (!subgroup.isEmpty())
          {
            text.append(" / ");
            text.append(subgroup);
          }
          if (value instanceof VariantItem)
          {
            text.append(" / ");
            text.append(value.getVariant());
          }
          cell.setText(text.toString());
          final StringBuilder tooltip = new StringBuilder(value.getPackFullName());
          final String bundle = value.getBundle();
          if (!bundle.isEmpty())
          {
            tooltip.append(" / ");
            tooltip.append(bundle);
          }
          cell.setToolTipText(tooltip.toString());
          cell.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
          return cell;
        }
      });
      
      addHere(denierList);
    }

    /**
     * Lists each unsupported feature on its own line. The <br> tags render because
     * createLabelWithIcon wraps the text in an HTML body. The whole list counts as one warning.
     */
    private void addUnsupportedFeaturesWarning(final AbstractItem item)
    {
      final List<String> unsupportedPdscFeatures = item.getUnsupportedPdscFeatures();
      if (!unsupportedPdscFeatures.isEmpty())
      {
        final StringBuilder text = new StringBuilder(
            "The following PDSC features are not supported by " + ThirdParty.getRunningTool() + ":");
        for (final String feature : unsupportedPdscFeatures)
        {
          text.append("<br>- " + feature);
        }
        addHere(createLabelWithIcon(text.toString(), Icons.PACK_CONFIG_ISSUE.getIcon(ICON_SIZE)));
        ++warningCount;
      }
    }
    
    /**
     * The panel is always built, because its constructor computes warningCount, and it is added
     * only when that count is positive.
     */
    public static void addToContainer(final AbstractItem item, final DependencyStatus status,
        final FilterController controller, final ThirdPartyUI thirdPartyUi, final JXTaskPaneContainer container)
    {
      final WarningsPanel panel = new WarningsPanel(item, status, controller, thirdPartyUi);
      if (panel.warningCount > 0)
      {
        container.add(panel);
      }
    }
  }
  
  /**
   * Lets the user try migrating the item's pack to another version, then accept or reject the
   * result. One row holds the target combo and the Try button. The next row holds a feedback area
   * that spans both columns and stays hidden until a try finishes. Accept and Reject call the
   * static Migration API, log NoMigrationOngoing, and hide the feedback area in finally whether
   * the call succeeded or not.
   */
  private static class MigrationPanel extends JXTaskPane
  {
    private final GridBagConstraints c = createConstraints();
    
    private MigrationPanel(final AbstractItem pack, final FilterController controller)
    {
      setTitle("Migration");
      setLayout(new GridBagLayout());
      setMaximumSize(MAXIMUM_SIZE);
      
      // c starts at gridy 0, so this first nextLabel puts the row at 1 and leaves row 0 empty.
      nextLabel(c);
      add(createLabel("Migrate to:", true), c);
      nextValue(c);
      final JPanel selectionPanel = new JPanel();
      final JPanel feedbackPanel = new JPanel();
      feedbackPanel.setLayout(new GridBagLayout());
      final JList<String> errorList = new JList<>();
      final JScrollPane errorScrollPane = new JScrollPane(errorList);
      errorScrollPane.setMinimumSize(new Dimension(100, 100));
      errorScrollPane.setBorder(BorderFactory.createLineBorder(STGraphicChart.LightBlue.getColor()));
      feedbackPanel.setVisible(false);
      // Feedback grid: the caption and the issue list span both columns on rows 0 and 1, and
      // Accept and Reject sit side by side on row 2.
      final GridBagConstraints fbc = DetailsWarningPanel.createConstraints();
      fbc.gridx = 0;
      fbc.gridy = 0;
      fbc.weightx = 1.0;
      fbc.gridwidth = 2;
      feedbackPanel.add(new JLabel("Issues found during the try:"), fbc);
      fbc.gridy = 1;
      feedbackPanel.add(errorScrollPane, fbc);
      fbc.gridy = 2;
      fbc.gridwidth = 1;
      final JButton acceptButton = new JButton("Accept");
      acceptButton.setIcon(IconsList.ConfigOK.getIcon(Icons.ICON_SMALL));
      acceptButton.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          try
          {
            Migration.accept();
          }
          catch (final Migration.NoMigrationOngoing e1)
          {
            LOGGER.error(e1.getMessage());
          }
          finally
          {
            feedbackPanel.setVisible(false);
          }
        }
      });
      feedbackPanel.add(acceptButton, fbc);
      fbc.gridx = 1;
      final JButton rejectButton = new JButton("Reject");
      rejectButton.setIcon(IconsList.ConfigIssue.getIcon(Icons.ICON_SMALL));
      rejectButton.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          try
          {
            Migration.reject();
          }
          catch (final Migration.NoMigrationOngoing e1)
          {
            LOGGER.error(e1.getMessage());
          }
          finally
          {
            feedbackPanel.setVisible(false);
          }
        }
      });
      feedbackPanel.add(rejectButton, fbc);
      final JButton migrationTry = new JButton("Try");
      // Try starts disabled and is enabled only while the combo's selection is a MigrationVersion
      // whose isInstalled flag is true. That rule is also what makes the cast in the Try handler
      // hold.
      migrationTry.setEnabled(false);
      selectionPanel.setLayout(new BoxLayout(selectionPanel, BoxLayout.LINE_AXIS));
      selectionPanel.setAlignmentY(0.5f);
      final PackMigrationVersionComboBox targetVersionsCombo = new PackMigrationVersionComboBox(
          pack.getPackMigrationList());
      targetVersionsCombo.addItemListener(new ItemListener()
      {
        @Override
        public void itemStateChanged(final ItemEvent e)
        {
          boolean newStatus = false;
          final Object item = targetVersionsCombo.getSelectedItem();
          if (item instanceof MigrationVersion)
          {
            newStatus = ((MigrationVersion) item).isInstalled;
          }
          migrationTry.setEnabled(newStatus);
        }
      });
      migrationTry.addActionListener(new ActionListener()
      {
        @Override
        public void actionPerformed(final ActionEvent e)
        {
          // Runs the try through the controller and fills the list with the returned issues, or
          // with a single "No issue found" entry when there are none. It then reveals the Accept
          // and Reject area.
          final List<String> issues = controller.startMigration(pack.getPackFullName(),
              ((MigrationVersion) targetVersionsCombo.getSelectedItem()).packFullName);
          final DefaultListModel<String> model = new DefaultListModel<>();
          if (issues.isEmpty())
          {
            model.addElement("No issue found");
          }
          else
          {
            for (final String issue : issues)
            {
              model.addElement(issue);
            }
          }
          errorList.setModel(model);
          feedbackPanel.setVisible(true);
        }
      });
      selectionPanel.add(targetVersionsCombo);
      selectionPanel.add(Box.createHorizontalStrut(5));
      selectionPanel.add(migrationTry);
      add(selectionPanel, c);
      
      nextLabel(c);
      c.gridwidth = 2;
      add(feedbackPanel, c);
    }
    
    public static void addToContainer(final AbstractItem pack, final FilterController controller,
        final JXTaskPaneContainer container)
    {
      if (pack.packCanBeMigrated())
      {
        container.add(new MigrationPanel(pack, controller));
      }
    }
  }
  
  /**
   * Lists required packs, each with an icon for its match status from getRequirementStatusIcon.
   */
  private static class RequiredPacksPanel extends JXTaskPane
  {
    private RequiredPacksPanel(final List<RequiredPack> packs)
    {
      setTitle("Required packs");
      setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      setMaximumSize(MAXIMUM_SIZE);
      for (final RequiredPack pack : packs)
      {
        final JLabel entry = new JLabel(pack.toString());
        entry.setIcon(getRequirementStatusIcon(pack.getStatus()));
        add(entry);
      }
    }
    
    public static void addToContainer(final List<RequiredPack> packs, final FilterController controller, final JXTaskPaneContainer container)
    {
      // The controller is given the list before the entries read each pack's status for their
      // icon. Nothing is called for an empty list.
      if (!packs.isEmpty())
      {
        controller.updateRequiredPacks(packs); 
        container.add(new RequiredPacksPanel(packs));
      }
    }
  }
  
  /**
   * Plain text list built from each compiler requirement's toString, added only when the list is
   * non-empty.
   */
  private static class RequiredCompilersPanel extends JXTaskPane
  {
    private RequiredCompilersPanel(final List<RequiredCompiler> compilers)
    {
      setTitle("Required compilers");
      setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      setMaximumSize(MAXIMUM_SIZE);
      for (final RequiredCompiler compiler : compilers)
      {
        final JLabel entry = new JLabel(compiler.toString());
        add(entry);
      }
    }
    
    public static void addToContainer(final List<RequiredCompiler> compilers, final JXTaskPaneContainer container)
    {
      if (!compilers.isEmpty())
      {
        container.add(new RequiredCompilersPanel(compilers));
      }
    }
  }
  
  /**
   * Same pattern as the compilers section, for required languages.
   */
  private static class RequiredLanguagesPanel extends JXTaskPane
  {
    private RequiredLanguagesPanel(final List<RequiredLanguage> languages)
    {
      setTitle("Required languages");
      setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
      setMaximumSize(MAXIMUM_SIZE);
      for (final RequiredLanguage language : languages)
      {
        final JLabel entry = new JLabel(language.toString());
        add(entry);
      }
    }
    
    public static void addToContainer(final List<RequiredLanguage> languages, final JXTaskPaneContainer container)
    {
      if (!languages.isEmpty())
      {
        container.add(new RequiredLanguagesPanel(languages));
      }
    }
  }
  
  /**
   * A JLabel that works as a toggle button for the pack's favourite state. Only clicks and mouse
   * enter and exit do anything; the other listener methods are empty because the interfaces
   * require them.
   */
  private static class FavoriteToggle extends JLabel implements MouseListener, MouseMotionListener
  {
    private static final int BORDER_THICKNESS = 1;
    private static final int PADDING = 2;
    private static final Color COLOR = STGraphicChart.LightBlue.getColor();
    private final FilterController controller;
    private final AbstractItem item;
    private final Border paddingBorder;
    
    /**
     * The empty border is set only after paddingBorder exists, because setEmptyBorder combines the
     * two.
     */
    public FavoriteToggle(final FilterController controller, final AbstractItem item)
    {
      this.controller = controller;
      this.item = item;
      addMouseListener(this);
      addMouseMotionListener(this);
      update(item.packIsInPreferences());
      paddingBorder = BorderFactory.createEmptyBorder(PADDING, PADDING, PADDING, PADDING);
      setEmptyBorder();
      setForeground(COLOR);
    }
    
    @Override
    public void mouseDragged(final MouseEvent e)
    {}
    
    @Override
    public void mouseMoved(final MouseEvent e)
    {}
    
    /**
     * The new state is derived from the item on each click rather than from the label. It is
     * passed to the controller by pack full name and shown in the text and icon right away.
     */
    @Override
    public void mouseClicked(final MouseEvent e)
    {
      final boolean inPreferences = !item.packIsInPreferences();
      controller.updatePackPreference(item.getPackFullName(), inPreferences);
      update(inPreferences);
    }
    
    @Override
    public void mousePressed(final MouseEvent e)
    {}
    
    @Override
    public void mouseReleased(final MouseEvent e)
    {}
    
    /**
     * Hover shows a 1-pixel line border. setEmptyBorder uses an empty border of the same
     * thickness, so the label's size and text position do not shift between hover and rest.
     */
    @Override
    public void mouseEntered(final MouseEvent e)
    {
      setBorder(
          BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(COLOR, BORDER_THICKNESS), paddingBorder));
    }
    
    @Override
    public void mouseExited(final MouseEvent e)
    {
      setEmptyBorder();
    }
    
    private void setEmptyBorder()
    {
      setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(BORDER_THICKNESS, BORDER_THICKNESS,
          BORDER_THICKNESS, BORDER_THICKNESS), paddingBorder));
    }
    
    /**
     * The text names the action a click will perform: a favourite offers removal, a non-favourite
     * offers adding.
     */
    private void update(final boolean inPreferences)
    {
      if (inPreferences)
      {
        setIcon(Icons.PACK_FAVORITE.getIcon(Icons.ICON_SMALL));
        setText("Remove from favorites");
      }
      else
      {
        setIcon(Icons.PACK_NOT_FAVORITE.getIcon(Icons.ICON_SMALL));
        setText("Add to favorites");
      }
    }
  }
  
  private static final Logger LOGGER = LogManager.getLogger(DetailsWarningPanel.class);
  private static final String DEFAULT_PANEL_ID = "default";
  private static final String MAIN_PANEL_ID = "main";
  /**
   * All sections are capped at 430 pixels wide with unbounded height. The outer panel is 20 pixels
   * wider, and 780 is the preferred height of both the outer and inner panels.
   */
  private static final Dimension MAXIMUM_SIZE = new Dimension(430, Integer.MAX_VALUE);
  private static final Dimension MAIN_MAXIMUM_SIZE = new Dimension(MAXIMUM_SIZE.width + 20, Integer.MAX_VALUE);
  private static final int PREFERRED_HEIGHT = 780;
  /**
   * Default icon size for warning rows. The install-related status rows use the larger
   * Icons.ICON_LARGE instead.
   */
  private static final int ICON_SIZE = Icons.ICON_LARGER;
  private final JPanel defaultPanel = new JPanel();
  private final JPanel mainPanel = new JPanel();
  /**
   * Shared by every update call: it is emptied and refilled each time, so only the latest item's
   * sections are visible.
   */
  private final JXTaskPaneContainer taskPaneContainer = new JXTaskPaneContainer();
  private final JPanel mainInnerPanel = new JPanel();
  /**
   * Assigned in buildMainPanel, which the constructor runs before any card switch that reads it.
   */
  private STScrollPane scrollPane;
  private final CardLayout cardLayout;
  private final ThirdPartyUI thirdPartyUi;
  private final FilterController controller;
  
  /**
   * Registers the main and default cards and starts on the default hint card. buildMainPanel must
   * run before showSelectedPanel is ever used, because it creates scrollPane.
   */
  public DetailsWarningPanel(final FilterController controller, final ThirdPartyUI ui)
  {
    thirdPartyUi = ui;
    this.controller = controller;
    final Border etchedBorder = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
    final TitledBorder titledBorder = BorderFactory.createTitledBorder(etchedBorder, "Details and warnings");
    titledBorder.setTitleColor(STGraphicChart.Black.getColor());
    setBorder(titledBorder);
    cardLayout = new CardLayout();
    setLayout(cardLayout);
    setMaximumSize(MAIN_MAXIMUM_SIZE);
    setPreferredSize(new Dimension(MAIN_MAXIMUM_SIZE.width, PREFERRED_HEIGHT));
    buildMainPanel();
    buildDefaultPanel();
    add(mainPanel, MAIN_PANEL_ID);
    add(defaultPanel, DEFAULT_PANEL_ID);
    // Calls cardLayout.show directly rather than showDefaultPanel, so no scroll reset or
    // revalidation happens during construction.
    cardLayout.show(this, DEFAULT_PANEL_ID);
  }
  
  /**
   * The variant is passed as both component and variant, which compiles only because a VariantItem
   * is usable as a ComponentItem. Sections are added in a fixed order: details, required packs,
   * compilers, languages, migration, warnings, description, documents.
   */
  public void update(final VariantItem variant, final DependencyStatus status)
  {
    taskPaneContainer.removeAll();
    taskPaneContainer.add(new DetailsPanel(variant, variant));
    addCommonPanels(variant, status);
    DescriptionPanel.addToContainer(variant.getPackDescription(), taskPaneContainer);
    DocumentsPanel.addToContainer(variant, taskPaneContainer);
    showMainPanel();
  }
  
  /**
   * Same sequence as for variants, with null as the variant so no Variant row appears.
   */
  public void update(final ComponentItem component, final DependencyStatus status)
  {
    taskPaneContainer.removeAll();
    taskPaneContainer.add(new DetailsPanel(component, null));
    addCommonPanels(component, status);
    DescriptionPanel.addToContainer(component.getPackDescription(), taskPaneContainer);
    DocumentsPanel.addToContainer(component, taskPaneContainer);
    showMainPanel();
  }
  
  public void update(final BundleItem bundle, final DependencyStatus status)
  {
    taskPaneContainer.removeAll();
    taskPaneContainer.add(new DetailsPanel(bundle));
    addCommonPanels(bundle, status);
    DescriptionPanel.addToContainer(bundle.getPackDescription(), taskPaneContainer);
    DocumentsPanel.addToContainer(bundle, taskPaneContainer);
    showMainPanel();
  }
  
  public void update(final PackItem pack, final DependencyStatus status)
  {
    taskPaneContainer.removeAll();
    taskPaneContainer.add(new DetailsPanel(pack));
    addCommonPanels(pack, status);
    DescriptionPanel.addToContainer(pack.getPackDescription(), taskPaneContainer);
    DocumentsPanel.addToContainer(pack, taskPaneContainer);
    showMainPanel();
  }
  
  /**
   * API items get only the details and documents sections; the requirement, migration, warning and
   * description sections are not added.
   */
  public void update(final ApiItem api)
  {
    taskPaneContainer.removeAll();
    taskPaneContainer.add(new DetailsPanel(api));
    DocumentsPanel.addToContainer(api, taskPaneContainer);
    showMainPanel();
  }
  
  /**
   * Only switches the card. The task panes stay in the container until the next update replaces
   * them.
   */
  public void reset()
  {
    showDefaultPanel();
  }
  
  /**
   * The call order here sets the order on screen: requirement lists first, then migration, then
   * warnings. Each helper skips its section when it has nothing to show.
   */
  private void addCommonPanels(final AbstractItem item, final DependencyStatus status)
  {
    RequiredPacksPanel.addToContainer(item.getRequiredPacks(), controller, taskPaneContainer);
    RequiredCompilersPanel.addToContainer(item.getRequiredCompilers(), taskPaneContainer);
    RequiredLanguagesPanel.addToContainer(item.getRequiredLanguages(), taskPaneContainer);
    MigrationPanel.addToContainer(item, controller, taskPaneContainer);
    WarningsPanel.addToContainer(item, status, controller, thirdPartyUi, taskPaneContainer);
  }
  
  private void showMainPanel()
  {
    showSelectedPanel(MAIN_PANEL_ID);
  }
  
  private void showDefaultPanel()
  {
    showSelectedPanel(DEFAULT_PANEL_ID);
  }
  
  private void showSelectedPanel(final String panelId)
  {
    // Scroll to panel's top-left when we show it
    scrollPane.getVerticalScrollBar().setValue(0);
    scrollPane.getHorizontalScrollBar().setValue(0);
    
    // Revalidate and repaint follow the switch because update has just replaced the container's
    // children; without them the card could keep its earlier layout.
    cardLayout.show(this, panelId);
    revalidate();
    repaint();
  }
  
  /**
   * Hint card shown before anything is selected and after reset. The vertical glue keeps the
   * message at the top.
   */
  private void buildDefaultPanel()
  {
    defaultPanel.setLayout(new BoxLayout(defaultPanel, BoxLayout.PAGE_AXIS));
    defaultPanel.add(new JLabel("Click on a pack / bundle / component to see the details"));
    defaultPanel.add(Box.createVerticalGlue());
  }
  
  /**
   * The task-pane container sits in an inner panel capped at MAXIMUM_SIZE and wrapped in the
   * STScrollPane that showSelectedPanel scrolls back to the origin.
   */
  private void buildMainPanel()
  {
    mainPanel.setLayout(new BorderLayout());
    mainInnerPanel.setLayout(new BorderLayout());
    mainInnerPanel.setMaximumSize(MAXIMUM_SIZE);
    mainInnerPanel.setPreferredSize(new Dimension(MAXIMUM_SIZE.width, PREFERRED_HEIGHT));
    mainInnerPanel.add(taskPaneContainer, BorderLayout.CENTER);
    scrollPane = new STScrollPane(mainInnerPanel);
    mainPanel.add(scrollPane, BorderLayout.CENTER);
  }
  
  /**
   * Fresh constraints for each grid: top-left anchor, 2-pixel insets, horizontal fill, starting at
   * cell (0,0). Each grid section owns its own instance because nextLabel and nextValue change it
   * in place.
   */
  private static GridBagConstraints createConstraints()
  {
    final GridBagConstraints c = new GridBagConstraints();
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    c.insets = new Insets(2, 2, 2, 2);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.gridx = 0;
    c.gridy = 0;
    return c;
  }
  
  /**
   * Wrapping in <html> makes Swing render inline tags such as <b>, <i>, <br> and font colours, and
   * lets callers pass HTML fragments. The text is inserted without escaping, so any markup in a
   * value is rendered as well.
   */
  private static JLabel createLabel(final String text, final boolean bold)
  {
    final StringBuilder sb = new StringBuilder("<html><body>");
    if (bold)
    {
      sb.append("<b>");
    }
    sb.append(text);
    if (bold)
    {
      sb.append("</b>");
    }
    sb.append("</body></html>");
    return new JLabel(sb.toString());
  }
  
  private static JLabel createLabel(final String text)
  {
    return createLabel(text, false);
  }
  
  /**
   * Places the icon on the left with the text starting at its top edge, so multi-line HTML
   * messages hang beside the icon.
   */
  private static JLabel createLabelWithIcon(final String text, final Icon icon)
  {
    final JLabel label = createLabel(text);
    label.setIcon(icon);
    label.setHorizontalTextPosition(SwingConstants.RIGHT);
    label.setVerticalTextPosition(SwingConstants.TOP);
    return label;
  }
  
  /**
   * Moves to the label column of the next row, for example from gridy 3 to 4.
   */
  private static void nextLabel(final GridBagConstraints c)
  {
    nextLabel(c, c.gridy + 1);
  }
  
  private static void nextLabel(final GridBagConstraints c, final int gridy)
  {
    c.gridx = 0;
    c.gridy = gridy;
    c.gridwidth = 1;
    c.gridheight = 1;
    // Also resets width, height and fill, which addFavorite or a full-width row may have changed.
    // The 0.15 and 0.85 weights split extra horizontal space between the label and value columns.
    // nextValue only moves to column 1 and changes the weight, so the value stays on the same row.
    c.weightx = 0.15;
    c.fill = GridBagConstraints.HORIZONTAL;
  }
  
  private static void nextValue(final GridBagConstraints c)
  {
    c.gridx = 1;
    c.weightx = 0.85;
  }
  
  private static JXHyperlink createHyperLink(final HyperLinkType type, final String target, final String repository)
  {
    final JXHyperlink link = new JXHyperlink();
    final LinkModel linkModel = new LinkModel();
    if (target.startsWith("http") || target.startsWith("www."))
    {
      linkModel.setTarget(target);
      linkModel.setText(target);
      try
      {
        final URI uri = new URI(target);
        linkModel.setURLString(target);
        link.setAction(new CustomLinkModelAction(linkModel, uri));
      }
      catch (final URISyntaxException e)
      {
        LOGGER.warn("Cannot create hyperlink action for '" + target + "': " + e.getMessage());
      }
    }
    else
    {
      // Example: repository "/repo" and target "docs/guide.pdf" give the file
      // /repo/docs/guide.pdf. The label reads "guide.pdf" for FILE, "License" for LICENSE and
      // "Documentation: guide.pdf" for BUNDLE_DOCUMENTATION.
      final File path = Paths.get(repository, target).toFile();
      final String fileName = path.getName();
      linkModel.setTarget(path.toString());
      if (type.hasHeader)
      {
        if (type.showFile)
        {
          linkModel.setText(type.header + ": " + fileName);
        }
        else
        {
          linkModel.setText(type.header);
        }
      }
      else
      {
        linkModel.setText(fileName);
      }
      // The file URI serves both as the model's URL string and as the address the action browses
      // to.
      final URI uri = path.toURI();
      linkModel.setURLString(uri.toString());
      link.setAction(new CustomLinkModelAction(linkModel, uri));
    }
    return link;
  }
  
  /**
   * Renders the class value in italics, coloured with ThirdPartyUI.RGB_HEX_CLASS_COLOR through an
   * HTML font tag. It depends on createLabel's HTML wrapper to be rendered.
   */
  private static String getClassLabel(final String pdscClass)
  {
    return String.format("<i><font color=\"%s\">%s</font></i>", ThirdPartyUI.RGB_HEX_CLASS_COLOR, pdscClass);
  }

  /**
   * MATCHED and NOT_MATCHED get the found and missing icons; every other status falls back to the
   * solution-proposed icon. All are sized at ICON_SIZE.
   */
  private static Icon getRequirementStatusIcon(final PackRequirement.PackRequirementStatus status)
  {
    IconsList entry;
    switch (status)
    {
    case MATCHED:
      entry = Icons.REQUIRED_PACK_FOUND;
      break;
    case NOT_MATCHED:
      entry = Icons.REQUIRED_PACK_MISSING;
      break;
    default:
      entry = Icons.DEPENDENCY_SOLUTION_PROPOSED;
      break;
    }
    return entry.getIcon(ICON_SIZE);
  }
}
