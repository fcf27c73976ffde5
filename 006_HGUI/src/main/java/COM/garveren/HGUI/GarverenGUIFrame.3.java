/*
 * Builds the main frame's menu bar, toolbar and window setup from new objects each time
 * reInitializeMenues runs. Nearly every menu entry follows one recipe: a JMenuItem is created,
 * bound to an action object from GarverenGUIEventHandler, optionally given an accelerator, given
 * the one shared MouseHandler, stored at a fixed slot of its menu's Vector and registered with
 * Garveren.helpManager under a help topic. The method first empties both menu bars and the toolbar
 * and detaches the toolbar panel and status bar. It then builds File, Edit, View, Network,
 * Options, Windows, Wizards and Help in that order, then the icon toolbar, and finally reattaches
 * both panels, sizes and titles the frame and validates it. The preferences field must be set
 * before the call, because the View menu reads its belief precision.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.NetworkModel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A Swing JFrame whose menus, menu items and bars are kept in fields. The individual menu and item
 * fields stay null until reInitializeMenues has run at least once, and they point at new objects
 * after every rebuild.
 */
public class GarverenGUIFrame extends JFrame
{
   /**
    * The menu bar that reInitializeMenues fills with the eight top-level menus, left to right in
    * the order of its add calls. It is emptied with removeAll at the start of each rebuild, so
    * anything added to it between rebuilds is dropped.
    */
   protected JMenuBar fullMenuBar = new JMenuBar();
   /**
    * Second menu bar. reInitializeMenues empties it and turns off its border painting but adds no
    * menus to it.
    */
   protected JMenuBar shortMenuBar = new JMenuBar();
   /**
    * Panel at the top of the content pane that holds the scrollable main toolbar.
    * reInitializeMenues removes the current instance from the content pane and replaces this field
    * with a new panel, so a reference to the old panel held elsewhere no longer points at the
    * displayed one.
    */
   private MultiToolbarPanel toolbars = new MultiToolbarPanel();
   /**
    * Working references used while building. menu and subMenu are reassigned for every top-level
    * menu and submenu in turn, and subMenu2 holds the nested d-separation submenu. The named
    * fields editMenu, viewMenu, networkMenu, optionsMenu, wizardMenu and helpMenu receive the
    * finished menu afterwards, while fileMenu and windowsMenu are built in place.
    */
   private JMenu menu, subMenu, subMenu2, fileMenu, editMenu, viewMenu,
      networkMenu, optionsMenu, windowsMenu, wizardMenu, helpMenu;

   /**
    * Submenu appended to the end of the Windows menu. It is created during reInitializeMenues and
    * is null before the first call.
    */
   JLongMenu openWindowsMenu = null;
   /**
    * List model created in reInitializeMenues. Its entries are read back as Strings when the user
    * picks one in windowsList, so anything stored here must be a String.
    */
   DefaultListModel windowsListModel = null;
   /**
    * Single-selection list over windowsListModel. Its selection listener passes the chosen entry's
    * text to selectProjectFrame.
    */
   JList windowsList = null;

   // Input/Output menu
   protected JMenu inputOutput;

   /**
    * Shared working reference. Each new menu entry is created into it, configured, and then copied
    * into a named field where one exists. After reInitializeMenues it still refers to the last
    * entry built, the About item.
    */
   private JMenuItem menuItem;
   /**
    * Toolbar of icon-only buttons. It is reused across rebuilds: cleared at the start, refilled,
    * then wrapped in ScrollButtons inside the toolbars panel, with the live help button added
    * last.
    */
   protected JToolBar mainToolBar = new JToolBar();
   /**
    * Read during reInitializeMenues for the starting belief precision. It must be assigned before
    * that method runs, or dereferencing it throws a NullPointerException part way through the
    * rebuild.
    */
   protected Preferences preferences;
   // Status bar
   protected StatusBar statusBar = new StatusBar();

   /**
    * Named references to single File entries, replaced with new objects on each rebuild. Not every
    * File entry has one: structural learning and Exit can be reached only through their
    * fileMenuItems slots, 7 and 19.
    */
   private JMenuItem
   // File
   newFileMenuItem,
   openFileMenuItem,
   saveFileMenuItem,
   saveAllFileMenuItem,
   saveAsFileMenuItem,
   saveClassCollectionFileMenuItem,
   saveClassCollectionAsFileMenuItem,
   closeClassCollectionFileMenuItem,
   simulateCasesFileMenuItem,
   saveCaseFileMenuItem,
   loadCaseFileMenuItem,
   closeFileMenuItem,
   printNetFileMenuItem,
   printNodeTableFileMenuItem,
   printProbabilitesFileMenuItem;
   /**
    * Submenu grouping the four save-to-BMP entries. Its label and behaviour come from the action
    * object passed to its constructor rather than from a looked-up string.
    */
   private JMenu saveToBMPFileMenuSubMenu;
   /**
    * The four save-to-BMP entries. They are built directly into these fields instead of through
    * menuItem, and none of them gets its own fileMenuItems slot; only their submenu is stored, at
    * slot 18.
    */
   protected JMenuItem saveNetworkToBMPFileMenuItem,
   saveTablesToBMPFileMenuItem,
   saveProbabilitiesToBMPFileMenuItem,
   saveNetworkToBMPWMonitorsFileMenuItem;




   /**
    * Named Edit entries. Reverse link, absorb, add state, delete state and the three Input/Output
    * submenu entries have no field and can be reached only through their editMenuItems slots 4 to
    * 7 and 19 to 21.
    */
   private JMenuItem
   // Edit
   cutEditMenuItem,
   copyEditMenuItem,
   pasteEditMenuItem,
   deleteEditMenuItem,
   selectToolEditMenuItem,
   discreteChanceToolEditMenuItem,
   continuousChanceToolEditMenuItem,
   linkToolEditMenuItem,
   utilityToolEditMenuItem,
   decisionToolEditMenuItem,
   instanceToolEditMenuItem,
   selectAllEditMenuItem, 
   nodePropEditMenuItem;

   /**
    * Named View entries. The table, node locator, belief precision, report, junction tree, zoom
    * and instance-node entries have no field and exist only in viewMenuItems.
    */
   private JMenuItem
   // View
   expandNodeListViewMenuItem,
   collapseNodeListViewMenuItem,
   togglePrivateNodesMenuItem,
   lockEvidenceViewMenuItem,
   showMonitorsViewMenuItem,
   hideMonitorsViewMenuItem,
   updateMonitorGraphsViewMenuItem,
   showLastErrorViewMenuItem;

   /**
    * Named Network entries. The propagation, d-separation, analysis, layout and learning entries
    * live only in networkMenuItems.
    */
   private JMenuItem
   // Network
   enterLikelihoodNetworkMenuItem,
   retractEvidNetworkMenuItem,
   editNetworkMenuItem,
   compileNetworkMenuItem,
   runNetworkMenuItem,
   propertiesNetworkMenuItem,
   renameNetworkMenuItem;
   // Help
   private JMenuItem
   topicsHelpMenuItem;

   /**
    * Network analysis and simulation entries that also keep a named reference besides their
    * networkMenuItems slots 24, 25, 27 and 26.
    */
   private JMenuItem
   saveEliminationOrderMenuItem,
   valueOfInformationAnalysisMenuItem,
   seAnalysisMenuItem,
   simulateMenuItem;

   /**
    * Per-menu Vectors filled by index in reInitializeMenues. The constructor argument is only the
    * initial capacity. The indexes are chosen per entry rather than by insertion order and are not
    * contiguous; for example, File has no entry at 10 or 14, the positions where its separators
    * sit.
    */
   private Vector<JMenuItem> fileMenuItems = new Vector<JMenuItem> (31);
   private Vector<JMenuItem> editMenuItems = new Vector<JMenuItem> (22);
   private Vector<JMenuItem> viewMenuItems = new Vector<JMenuItem> (30);
   private Vector<JMenuItem> networkMenuItems = new Vector<JMenuItem> (34);
   private Vector<JMenuItem> optionsMenuItems = new Vector<JMenuItem> (4);
   private Vector<JMenuItem> windowsMenuItems = new Vector<JMenuItem> (5);
   private Vector<JMenuItem> wizardsMenuItems = new Vector<JMenuItem> (7);
   /**
    * Toolbar actions in button order. Indexes 0 to 11 are filled on every rebuild, and 12 is added
    * for the bug report button only when isBetaVersion is true. These are separate action
    * instances from the ones bound to the matching menu items, so their enabled state is tracked
    * apart from the menu items' actions.
    */
   private Vector<AbstractAction> tools = new Vector<AbstractAction> (16);

   /**
    * Checked at the end of reInitializeMenues. The default frame size from GarverenGUIConstants is
    * applied unless a dot file was found and bounds were read from it. With both flags at their
    * initial false value, the default size is applied.
    */
   private boolean noDotFileFound = false, gotBoundsFromDotFile = false;

   /**
    * Rebuilds all menus, the toolbar and the frame's top and bottom panels from new items, actions
    * and listeners. It first empties both menu bars and the toolbar and detaches the toolbar panel
    * and status bar, then builds everything, and only at the end reattaches the panels and
    * validates. Because it declares Exception and catches nothing outside the windows-list
    * listener and the Mac About handler, a failure part way leaves the frame with half-filled
    * menus and with the toolbar panel and status bar detached.
    */
   public void reInitializeMenues() throws Exception 
   {
      // Both bars are emptied first, so the rebuilt menus replace the previous set instead of
      // being appended after it.
      fullMenuBar.removeAll();
      shortMenuBar.removeAll();

      // mainToolBar is the same object across rebuilds, so its old buttons must be removed before
      // the new ones are added below.
      mainToolBar.removeAll();
      
      // The panel and status bar are detached here and re-added at NORTH and SOUTH at the end of
      // the method. Container.remove does nothing for a component that is not a child, so the
      // first call, before anything was added, is harmless.
      getContentPane().remove(toolbars);
      getContentPane().remove(statusBar);
      
      // Initialize event handlers
      new GarverenGUIEventHandler(this);
      // The GarverenGUIEventHandler created just above is not stored here, so its effect comes
      // only from what its constructor does with this frame. One MouseHandler instance, built
      // around the status bar, is then attached to nearly every menu item and submenu below and
      // shared by all of them.
      MouseHandler mouseHandler = new MouseHandler(statusBar);
      // The File menu is built directly into fileMenu instead of the shared menu variable, and it
      // is added to fullMenuBar first, which makes it the leftmost menu.
      fileMenu = new JMenu(GarverenGUIConstants.get("MENU_FILE"));
      // AbstractButton.setMnemonic with a char maps lowercase letters to the matching uppercase
      // key, so the lowercase letters used by later menus behave like uppercase ones.
      fileMenu.setMnemonic('F');
      // File New
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_New"));
      // setAction reconfigures the item from the action's properties, including its text from the
      // action's NAME, so the label passed to the constructor above is replaced by whatever the
      // action supplies. Keep setAction before the other setters for the same reason.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_NewAction(this));
      // The accelerator must be set after setAction. JMenuItem copies the action's accelerator key
      // during setAction, which would otherwise overwrite a value set earlier, null included.
      menuItem.setAccelerator(GarverenGUIConstants.MENU_FILE_New_ACCELERATOR);
      // The shared MouseHandler is attached per item. Entries that skip this call, such as the
      // Input/Output submenu items, do not notify it.
      menuItem.addMouseListener(mouseHandler);
      // Slot 0 of fileMenuItems. These indexes are fixed positions per entry; they do not follow
      // the order of the fileMenu.add calls, so keep them in step with any code that reads the
      // Vector by index.
      fileMenuItems.setElementAt(menuItem, 0);
      fileMenu.add(menuItem);
      newFileMenuItem = menuItem;
      // Registers the item with the application-wide help manager under the new-file topic. The
      // toolbar's New button further down registers under the same topic.
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_new);
      // File Open
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Open"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_OpenAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_FILE_Open_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 1);
      fileMenu.add(menuItem);
      openFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_open);
      // File Save
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_SaveAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_FILE_Save_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 2);
      fileMenu.add(menuItem);
      saveFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_save);
      // File Save All
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_SaveAllAction());
      // Entries built with the JMenuItem(Action) constructor take their text, icon and any
      // accelerator from the action alone. This one's action is created without a reference to the
      // frame.
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 3);
      fileMenu.add(menuItem);
      saveAllFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_save_all);
      // File Save As
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_As"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_AsAction(this));
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 4);
      fileMenu.add(menuItem);
      saveAsFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_save_as);
      // File Save ClassCollection
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_ClassCollectionAction(this));
      menuItem.addMouseListener(mouseHandler);
      // Disabling the item after setAction overrides the enabled state copied from the action. The
      // item still follows later changes to the action's enabled property, so firing one
      // re-enables or disables it.
      menuItem.setEnabled(false);
      fileMenuItems.setElementAt(menuItem, 5);
      fileMenu.add(menuItem);
      saveClassCollectionFileMenuItem = menuItem;
      
      // File Save ClassCollection As
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_As"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_ClassCollection_AsAction(this));
      menuItem.addMouseListener(mouseHandler);
      // Like the class collection save above, this entry starts disabled and registers no help
      // topic.
      menuItem.setEnabled(false);
      fileMenuItems.setElementAt(menuItem, 6);
      fileMenu.add(menuItem);
      saveClassCollectionAsFileMenuItem = menuItem;
      
      // File New Structural Learning
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Structural_Learning"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Structural_LearningAction(this));
      menuItem.addMouseListener(mouseHandler);
      // Structural learning keeps no named field. The toolbar further down gets its own structural
      // learning action and button at tools index 11.
      fileMenuItems.setElementAt(menuItem, 7);
      fileMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_structural_learning);
      // File Close
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Close"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_CloseAction(this));
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 8);
      fileMenu.add(menuItem);
      closeFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_close);
      // File Close ClassCollection
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Close_ClassCollection"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Close_ClassCollectionAction(this));
      menuItem.addMouseListener(mouseHandler);
      // The third class collection entry, also disabled from the start. The three class collection
      // items are the only File entries without a help registration.
      menuItem.setEnabled(false);
      fileMenuItems.setElementAt(menuItem, 9);
      fileMenu.add(menuItem);
      closeClassCollectionFileMenuItem = menuItem;
      // This separator stands where fileMenuItems slot 10 would be; the next entry takes slot 11.
      fileMenu.addSeparator();
      // File Simulate Cases
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"));
      // Unlike the case save and load actions below, the case simulation action is built with the
      // frame and labelled from a looked-up string.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_SimulateCasesAction(this));
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 11);
      fileMenu.add(menuItem);
      simulateCasesFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_case_button);
      // File Save Case
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Save_CaseAction());
      // The action-constructor form again, so the label and any accelerator come from the action.
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 12);
      fileMenu.add(menuItem);
      saveCaseFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_save_case);
      // File Load Case
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Load_CaseAction());
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 13);
      fileMenu.add(menuItem);
      loadCaseFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_load_case);
      // This separator corresponds to the unused fileMenuItems slot 14 between case loading and
      // printing.
      fileMenu.addSeparator();
      // File Print Net
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Print_Network"));
      // The network print action receives no frame reference, unlike the probabilities print
      // action below. Its accelerator is set after setAction for the reason given at the New item.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction());
      menuItem.setAccelerator(GarverenGUIConstants.MENU_FILE_Print_Network_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 15);
      fileMenu.add(menuItem);
      printNetFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_print_network);
      // File Print Node Table
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Print_Node_Table"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction());
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 16);
      fileMenu.add(menuItem);
      printNodeTableFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_print_node_table);
      // File Print Probabilities
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_ProbabilitiesAction(this));
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 17);
      fileMenu.add(menuItem);
      printProbabilitesFileMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_print_probabilities);
      // Save to BMP
      // File Save to BMP SubMenu
      saveToBMPFileMenuSubMenu = new JMenu(new GarverenGUIEventHandler.MENU_FILE_Save_To_BMP());
      // The save-to-BMP entries are added to the submenu, not to fileMenu, and they are stored
      // only in their own fields.
      saveNetworkToBMPFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP"));
      saveNetworkToBMPFileMenuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_BMPAction());
      saveNetworkToBMPFileMenuItem.addMouseListener(mouseHandler);
      saveToBMPFileMenuSubMenu.add(saveNetworkToBMPFileMenuItem);
      // Save Network with monitors
      saveNetworkToBMPWMonitorsFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP_W_Monitors"));
      // This entry is added second, so in the submenu it sits between saving the network and
      // saving the tables, matching the order of the add calls rather than the field declaration
      // order.
      saveNetworkToBMPWMonitorsFileMenuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_BMP_W_MonitorsAction());
      saveNetworkToBMPWMonitorsFileMenuItem.addMouseListener(mouseHandler);
      saveToBMPFileMenuSubMenu.add(saveNetworkToBMPWMonitorsFileMenuItem);
      saveTablesToBMPFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_BMP"));
      saveTablesToBMPFileMenuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Tables_To_BMPAction());
      saveTablesToBMPFileMenuItem.addMouseListener(mouseHandler);
      saveToBMPFileMenuSubMenu.add(saveTablesToBMPFileMenuItem);
      saveProbabilitiesToBMPFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"));
      saveProbabilitiesToBMPFileMenuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Probabilities_To_BMPAction());
      saveProbabilitiesToBMPFileMenuItem.addMouseListener(mouseHandler);
      saveToBMPFileMenuSubMenu.add(saveProbabilitiesToBMPFileMenuItem);
      // The MouseHandler is attached to the submenu itself as well as to each of its four entries.
      saveToBMPFileMenuSubMenu.addMouseListener(mouseHandler);
      // Only the submenu occupies slot 18. A JMenu is a JMenuItem, so it fits the Vector's element
      // type.
      fileMenuItems.setElementAt(saveToBMPFileMenuSubMenu, 18);
      Garveren.helpManager.registerComponent(saveToBMPFileMenuSubMenu, GarverenHelpConstants.HELP_FILE_write_bmp);
      fileMenu.add(saveToBMPFileMenuSubMenu);

      fileMenu.addSeparator();
      // Called between the separator above and the one below and before Exit is added, so any
      // items it appends to fileMenu land between those two separators.
      readPreviousFilesList();

      fileMenu.addSeparator();
      // File Exit
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Exit"));
      // Exit is the last File entry and takes slot 19, the highest index used in fileMenuItems.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_ExitAction(this));
      menuItem.addMouseListener(mouseHandler);
      fileMenuItems.setElementAt(menuItem, 19);
      fileMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_exit);
      // The File menu is complete only at this point. Adding it to the bar before filling it would
      // show the same items, but its position in the bar depends on this being the first
      // fullMenuBar.add call.
      fullMenuBar.add(fileMenu);
      Garveren.helpManager.registerComponent(fileMenu,GarverenHelpConstants.HELP_FILE_menu_file);

      // Edit menu
      menu = new JMenu(GarverenGUIConstants.get("MENU_EDIT"));
      // The Edit menu's mnemonic, written in lowercase and mapped to the E key.
      menu.setMnemonic('e');
      // Edit Cut
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Cut"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_CutAction(this));
      // The accelerator again follows setAction so that the action's own accelerator key does not
      // replace it.
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Cut_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 0);
      menu.add(menuItem);
      cutEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_cut);
      // Edit Copy
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Copy"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_CopyAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Copy_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 1);
      menu.add(menuItem);
      copyEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_copy);
      // Edit Paste
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Paste"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_PasteAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Paste_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 2);
      menu.add(menuItem);
      pasteEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_paste);
      // Edit Delete
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Delete"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_DeleteAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Delete_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 3);
      menu.add(menuItem);
      deleteEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_delete);
      // The separator groups cut, copy, paste and delete apart from the link and state editing
      // entries that follow.
      menu.addSeparator();
      // Edit Reverse Link
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Reverse_Link"));
      // Reverse link keeps no named field and is reachable only as editMenuItems slot 4.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction(this));
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 4);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_reverse_link);
      // Edit Absorb Nodes
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Absorb_NodeAction());
      // Absorb node uses the action-constructor form, so its label comes from the action, and it
      // is not given the frame.
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 5);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_absorb_node);
      
      // Edit Add State
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Add_State"));
      // Add state and delete state take slots 6 and 7 and have no named field.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Add_StateAction(this));
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 6);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_add_state);
      // Edit Delete State
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Delete_State"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction(this));
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 7);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_del_state);
      // The separator sets the node and link tool entries apart from the state entries.
      menu.addSeparator();
      // Edit Select Tool
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Select_Tool"));
      // The select tool and the node and link tools in slots 8 to 14 each carry an accelerator
      // from GarverenGUIConstants, set after setAction.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Select_ToolAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Select_Tool_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 8);
      menu.add(menuItem);
      selectToolEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_select);
      // Edit Discrete Chance Tool
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Discrete_Chance_Tool"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Discrete_Chance_Tool_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 9);
      menu.add(menuItem);
      discreteChanceToolEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_discrete_chance_node);
      // Edit Continuous Chance Tool
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Continuous_Chance_Tool"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Continuous_Chance_Tool_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 10);
      menu.add(menuItem);
      continuousChanceToolEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_continuous_chance_node);
      // Edit Link Tool
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Link_Tool"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Link_Tool_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 11);
      menu.add(menuItem);
      linkToolEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_link);
      // Edit Utility Node Tool
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Utility_Tool"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Utility_Tool_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 12);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_utility_node);
      // The named field is assigned after help registration. Moving these lines changes nothing,
      // because registerComponent is given menuItem directly.
      utilityToolEditMenuItem = menuItem;
      // Edit Decision Node Tool
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Decision_Tool"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Decision_ToolAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Decision_Tool_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 13);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_decision_node);
      // As with the utility tool, the field is assigned after registration, which is independent
      // of it.
      decisionToolEditMenuItem = menuItem;
      // Edit Instance Node Tool
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Instance_Tool"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Instance_ToolAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Instance_Tool_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      editMenuItems.setElementAt(menuItem, 14);
      menu.add(menuItem);
      instanceToolEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_instance_node);
      menu.addSeparator();
      // Edit Input Output   
      inputOutput = new JMenu(new GarverenGUIEventHandler.MENU_EDIT_Input_Output());
      // The Input/Output submenu entries use the action-constructor form, get no MouseHandler, and
      // are added to inputOutput rather than to the Edit menu directly.
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Make_InputAction());
      inputOutput.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_input_node);
      // editMenuItems slots 15 and 16 are not filled; the Input/Output entries start at 19.
      editMenuItems.setElementAt(menuItem, 19);
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Make_OutputAction());
      inputOutput.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_output_node);
      editMenuItems.setElementAt(menuItem, 20);
      // The private-node entry goes into the same submenu but gets neither a help registration nor
      // a MouseHandler.
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_EDIT_Make_PrivateAction());
      inputOutput.add(menuItem);
      // The submenu is added to Edit once all three of its entries are in it, so it appears after
      // the instance tool and its separator.
      menu.add(inputOutput);
      // Recording the private entry after the submenu is attached has no effect on the menu, since
      // the item was already added to inputOutput.
      editMenuItems.setElementAt(menuItem, 21);
      
      // Edit Select All
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Select_All"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Select_AllAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Select_All_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      // Select All is added after the Input/Output submenu but takes slot 17, below the submenu
      // entries' 19 to 21.
      editMenuItems.setElementAt(menuItem, 17);
      menu.add(menuItem);
      selectAllEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_select_all);
      menu.addSeparator();
      // Edit Node Properties
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Node_Properties_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      // Node properties takes slot 18, so the Edit slots in menu order run 0 to 14, 19 to 21, 17,
      // 18.
      editMenuItems.setElementAt(menuItem, 18);
      menu.add(menuItem);
      nodePropEditMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_node_properties);
      editMenu = menu;
      // The MenuListener is notified when the Edit menu is selected, deselected or canceled. It is
      // attached only to this menu.
      editMenu.addMenuListener(new GarverenGUIListeners.MENU_EDITListener());
      fullMenuBar.add(menu);
      Garveren.helpManager.registerComponent(editMenu,GarverenHelpConstants.HELP_FILE_menu_edit);

      // View menu
      menu = new JMenu(GarverenGUIConstants.get("MENU_VIEW"));
      // View menu mnemonic, mapped to the V key.
      menu.setMnemonic('v');
      // View Toggle Tables
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction());
      // The three table entries and the node locator use the action-constructor form with no frame
      // reference and fill viewMenuItems slots 0 to 3.
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 0);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_node_edit);
      // View Show Tables
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Show_TablesAction());
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 1);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_open_tables);
      // View Close Tables
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Close_TablesAction());
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 2);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_close_tables);
      
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_Node_LocatorAction());
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 3);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_node_locator);
      menu.addSeparator();
      // View Toggle Belief Bar
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar"));
      // This action is constructed with null where its neighbours receive the frame.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Toggle_Belief_BarAction(null));
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 4);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_toggle_node_list);
      // View Expand Node List
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Expand_Node_List_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 5);
      menu.add(menuItem);
      expandNodeListViewMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_expand_node_list);
      // View Collapse Node List
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Collapse_Node_List_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 6);
      menu.add(menuItem);
      collapseNodeListViewMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_unexpand_node_list);
      // View Toggle PrivateNodes
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_VIEW_TogglePrivateNodes_Action());
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 7);
      menu.add(menuItem);
      togglePrivateNodesMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_toggle_private_nodes);
      // The separator sets the evidence and monitor entries apart from the node list entries.
      menu.addSeparator();
      // View Lock Evidence
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Lock_Evidence_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 8);
      menu.add(menuItem);
      lockEvidenceViewMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_lock_evidence);
      // View Show Monitor Window
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Show_Monitor_WindowAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Show_Monitor_Window_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 9);
      menu.add(menuItem);
      showMonitorsViewMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_monitors);
      // View Hide Monitor Window
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Hide_Monitor_WindowAction(this));
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 10);
      menu.add(menuItem);
      hideMonitorsViewMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_monitors);
      // View Update All Monitor Graphs
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Update_All_Monitor_GraphsAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Update_All_Monitor_Graphs_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 11);
      menu.add(menuItem);
      updateMonitorGraphsViewMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_update_graphs);
      // View Belief Precision
      subMenu = new JMenu(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision"));
      // The precision submenu carries its own action, which the code after the help registration
      // reads back with getAction and casts to MENU_VIEW_Belief_PrecisionAction to call
      // selectPrecision with preferences.precision. The action type here must stay the same, or
      // the cast throws a ClassCastException, and preferences must be non-null by then.
      subMenu.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_PrecisionAction(this));
      subMenu.addMouseListener(mouseHandler);
      // View Belief Max Precision
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Max_Precision"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Max_PrecisionAction(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // The two separators in this submenu split it into the maximum-precision entry, the five
      // numbered precision entries and the no-belief entry.
      subMenu.addSeparator();
      // View Belief Precision No 0
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_0"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_0Action(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // View Belief Precision No 1
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_1"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_1Action(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // View Belief Precision No 2
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_2"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_2Action(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // View Belief Precision No 3
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_3"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_3Action(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // View Belief Precision No 4
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_4"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_4Action(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      subMenu.addSeparator();
      // View Belief Precision No Beliefs
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_No_Belief"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_No_BeliefAction(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // Only the submenu is stored, in slot 12; its seven entries have no slot and no named field.
      viewMenuItems.setElementAt(subMenu, 12);
      menu.add(subMenu);
      Garveren.helpManager.registerComponent(subMenu,GarverenHelpConstants.HELP_FILE_belief_precision);
      // Set initial belief precision
      ((GarverenGUIEventHandler.MENU_VIEW_Belief_PrecisionAction)subMenu.getAction()).selectPrecision(preferences.precision);
      // View Report Beliefs
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Report_Beliefs"));
      // Report beliefs jumps to slot 20; View slots 13 to 19 are not filled.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Report_BeliefsAction(this));
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 20);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_report_beliefs);
      
      // The junction tree entry is labelled from a looked-up string that setAction then replaces
      // with the action's name, and its action gets no frame.
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Show_JunctionTree"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Show_JunctionTreeAction());
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 21);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_jt);
      menu.addSeparator();
      // View Show Last Error
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Show_Last_Error"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Show_Last_ErrorAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Show_Last_Error_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 22);
      menu.add(menuItem);
      showLastErrorViewMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_show_last_error);
      menu.addSeparator();

      // View Zoom
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Zoom"));
      // Zoom is stored at viewMenuItems slot 23.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Zoom_Action(this));
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 23);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_zoom);
      menu.addSeparator();
      // View Collapse Instance Nodes
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Collapse_Instance_Nodes"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Instance_Nodes_Action(this));
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 23);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_collapse_instance_node);
      // View Expand Instance Nodes
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Expand_Instance_Nodes"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_Expand_Instance_Nodes_Action(this));
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 25);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_expand_instance_node);
      // This entry reuses a popup-menu label key and a popup-menu action class from
      // GarverenGUIEventHandler, so the same kind of command is also offered from the View menu.
      menuItem = new JMenuItem(GarverenGUIConstants.get("POPUPDRAWMENU_Show_class"));
      menuItem.setAction(new GarverenGUIEventHandler.POPUP_MENU_Show_instance_class(this));
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 26);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_show_class);
      // Show Component Tree
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Show_component_tree"));
      // The component tree entry also uses a popup-menu action class and registers no help topic.
      menuItem.setAction(new GarverenGUIEventHandler.POPUP_MENU_Show_component_tree(this));
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 27);
      menu.add(menuItem);
      menu.addSeparator();
      // Information
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Information"));
      // Information is the last View entry, at slot 28.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_VIEW_InformationAction(this));
      menuItem.addMouseListener(mouseHandler);
      viewMenuItems.setElementAt(menuItem, 28);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_information);
      // viewMenu is assigned only now, after all entries are in place, from the shared menu
      // variable that the Network menu reuses next.
      viewMenu = menu;
      fullMenuBar.add(menu);
      Garveren.helpManager.registerComponent(viewMenu,GarverenHelpConstants.HELP_FILE_menu_view);
      
      // Network menu
      menu = new JMenu(GarverenGUIConstants.get("MENU_NETWORK"));
      // Network menu mnemonic, mapped to the N key.
      menu.setMnemonic('n');
      // Network Initalize
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Initialize"));
      // Initialize takes networkMenuItems slot 0 and is followed by a separator before the
      // propagation submenu.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 0);
      menu.add(menuItem);
      menu.addSeparator();
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_initialize);
      // Propagation submenu
      subMenu = new JMenu(new GarverenGUIEventHandler.MENU_NETWORK_Propagation());
      // Sum-Prop
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"));
      // The propagation entries fill slots 1 to 4: two plain variants and, below, two fast-retract
      // variants.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 1);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_sum_prop);
      // Max-Prop
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_NormalAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 2);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_max_prop);
      // This fast-retract entry sits between the plain variants and the max fast-retract one and
      // has no comment of its own.
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Fast_Retract"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_Fast_RetractAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 3);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_sum_prop_fast);
      // Max-Prop fast retract
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Fast_Retract"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_Fast_RetractAction(this));
      menuItem.addMouseListener(mouseHandler);
      // Here the entry is added to the submenu before its slot is set; the order of these two
      // calls does not matter.
      subMenu.add(menuItem);
      networkMenuItems.setElementAt(menuItem, 4);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_max_prop_fast);
      // The propagation submenu is attached to the Network menu only after its four entries are in
      // place, and the help topic is registered on the submenu itself.
      menu.add(subMenu);
      Garveren.helpManager.registerComponent(subMenu,GarverenHelpConstants.HELP_FILE_propagation);
      menu.addSeparator();
      // Simulate
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Simulate"));
      // Simulation takes slot 26 and keeps the named field simulateMenuItem.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_SimulateAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 26);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_simulate);
      simulateMenuItem = menuItem;
      menu.addSeparator();
      // Enter Likelihood
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Enter_LikeliHood_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      // Entering likelihood and retracting evidence take slots 5 and 6 and both have accelerators
      // set after setAction.
      networkMenuItems.setElementAt(menuItem, 5);
      menu.add(menuItem);
      enterLikelihoodNetworkMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_enter_likelihood);
      // Retract Evidence
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Retract_Node"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Retract_Node_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 6);
      menu.add(menuItem);
      retractEvidNetworkMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_retract);
      // Analysis submenu
      menu.addSeparator();
      // subMenu now becomes the Analysis submenu and subMenu2 the d-separation submenu nested
      // inside it. The help topic registered after the nesting belongs to the whole Analysis
      // submenu but uses the d-separation topic.
      subMenu = new JMenu(new GarverenGUIEventHandler.MENU_NETWORK_Analysis());
      subMenu2 = new JMenu(new GarverenGUIEventHandler.MENU_NETWORK_D_Separation());
      // d-relation
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_D_RelationAction());
      // The three d-separation entries, in slots 7 to 9, get no help registration of their own.
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 7);
      subMenu2.add(menuItem);
      // d-separation
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_D_SeparationAction());
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 8);
      subMenu2.add(menuItem);
      // The configuration entry joins the nested submenu after the relation and separation
      // entries.
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_D_Connection_ConfigureAction());
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 9);
      subMenu2.add(menuItem);
      subMenu.add(subMenu2);
      Garveren.helpManager.registerComponent(subMenu,GarverenHelpConstants.HELP_FILE_d_separation);
      // Conflict resolutions
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"));
      // Conflict resolutions go into the Analysis submenu at slot 19.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Get_Conflict_ResolutionsAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 19);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_conflict_analysis);

      // Single Error Analysis
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_SE_AnalysisAction(this));
      // The analysis actions below receive the frame in their constructor but still take their
      // labels from the action.
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 27);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_se_analysis);
      seAnalysisMenuItem = menuItem;

      // Value of information analysis
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Value_of_Information_AnalysisAction(this));
      menuItem.addMouseListener(mouseHandler);
      // Value-of-information analysis takes slot 25 and is also kept in
      // valueOfInformationAnalysisMenuItem.
      networkMenuItems.setElementAt(menuItem, 25);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_value_of_information_analysis);
      valueOfInformationAnalysisMenuItem = menuItem;

      // Probabilistic Model Inspection
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_PMIAction(this));
      // Model inspection takes slot 31, the convolution entry 29 and the model entry 30, so the
      // slot numbers do not follow menu order.
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 31);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_cdvt);

      // Convolution
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_ConvolutionAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 29);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_convolution);
            
      // XOI Model
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_XOIModelAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 30);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_xoimodel);
            
      // Joint analysis takes slot 32.
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Joint_AnalysisAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 32);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_joint_analysis);

      // Correlation analysis takes slot 33, the highest networkMenuItems index used.
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Correlation_AnalysisAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 33);
      subMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_correlation_analysis);

      // The Analysis submenu is attached once all its entries, including the nested d-separation
      // submenu, are in place.
      menu.add(subMenu);
      menu.addSeparator();
      // Edit toggle
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Edit"));
      // The edit-mode toggle takes slot 10 and the named field editNetworkMenuItem.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_EditAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Edit_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 10);
      menu.add(menuItem);
      editNetworkMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_edit_mode);
      // Compile Net - hidden
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Recompile"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_RecompileAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Recompile_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 11);
      menu.add(menuItem);
      // The recompile entry is fully built, stored, bound to an accelerator and registered for
      // help, but it is hidden from the menu.
      menuItem.setVisible(false);
      compileNetworkMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_recompile);
      // Run Net
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Run_mode"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Run_mode_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 12);
      menu.add(menuItem);
      // Making the run-mode entry visible only restates the default for a new JMenuItem.
      menuItem.setVisible(true);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_run_mode);
      menu.addSeparator();
      // runNetworkMenuItem is assigned after the separator. addSeparator does not touch menuItem,
      // so the field still gets the run-mode entry.
      runNetworkMenuItem = menuItem;
      // Save Elim Order
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Save_Elimination_OrderAction());
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 24);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_save_elimination_order);

      // Network Properties
      menu.addSeparator();
      // The same holds here: menuItem still refers to the elimination order entry when it is saved
      // to the field, because the new properties entry is created on the next line.
      saveEliminationOrderMenuItem = menuItem;
      // Network properties and rename take slots 13 and 14; properties has an accelerator.
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(this));
      menuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Network_Properties_ACCELERATOR);
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 13);
      menu.add(menuItem);
      propertiesNetworkMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_network_properties);
      // Rename Network
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Rename"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_RenameAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 14);
      menu.add(menuItem);
      renameNetworkMenuItem = menuItem;
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_rename_network);
      // Import Model Information
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction());
      // Import, layout and document are added in that order but take slots 16, 18 and 17.
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 16);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_import_information);
      // Layout
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_LayoutAction());
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 18);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_layout);
      // Document
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_DocumentAction());
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 17);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_document);
      // Instance Traverse
      menu.addSeparator();
      // Instance traversal takes slot 15 and sits between two separators.
      menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_NETWORK_Traverse_InstanceAction());
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 15);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_traverse_instance);
      menu.addSeparator();
      // Adaptation Menu Item
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Adaptation"));
      // Adaptation and EM learning take slots 20 and 21 and receive the frame.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_AdaptationAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 20);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_Learning_Adaptation);      
      // EM Learning
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_EM_Learning"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 21);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_Learning_EM);      
     
      menu.addSeparator();

      // These two entries use popup-menu label keys and popup-menu action classes and fill slots
      // 22 and 23.
      menuItem = new JMenuItem(GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table_to_all"));
      menuItem.setAction(new GarverenGUIEventHandler.POPUP_MENU_Add_experience_table_to_all(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 22);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_add_exp_to_all);
      
      menuItem = new JMenuItem(GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table_to_all"));
      menuItem.setAction(new GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_all(this));
      menuItem.addMouseListener(mouseHandler);
      networkMenuItems.setElementAt(menuItem, 23);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_add_fad_to_all);
      
      // The Network menu is added to the bar before networkMenu is assigned; both refer to the
      // same object, so the order is immaterial.
      fullMenuBar.add(menu);
      networkMenu = menu;
      Garveren.helpManager.registerComponent(networkMenu,GarverenHelpConstants.HELP_FILE_menu_network);
      // The Options menu is built in the shared menu variable, and only the Align submenu and
      // Preferences get optionsMenuItems slots, 0 and 1.
      menu = new JMenu(GarverenGUIConstants.get("MENU_OPTIONS"));
      menu.setMnemonic('o');
      // Align
      subMenu = new JMenu(GarverenGUIConstants.get("MENU_OPTIONS_Align"));
      // The Align submenu's own action receives no frame, while its five entries do.
      subMenu.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_AlignAction());
      subMenu.addMouseListener(mouseHandler);
      // Align Right
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Right"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_RightAction(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // Align Left
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Left"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_LeftAction(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // Align Top
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Top"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_TopAction(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // Align Bottom
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Bottom"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_BottomAction(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // The separator divides the four edge alignments from snapping to the grid.
      subMenu.addSeparator();
      // Align snap to grid
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Snap_To_Grid"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_Snap_To_GridAction(this));
      menuItem.addMouseListener(mouseHandler);
      subMenu.add(menuItem);
      // The submenu, not its entries, is stored at slot 0.
      optionsMenuItems.setElementAt(subMenu, 0);
      menu.add(subMenu);
      Garveren.helpManager.registerComponent(subMenu,GarverenHelpConstants.HELP_FILE_align);
      menu.addSeparator();
      // Preferences
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Preferences"));
      // Preferences is the last Options entry and is stored at slot 1.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_PreferencesAction(this));
      menuItem.addMouseListener(mouseHandler);
      optionsMenuItems.setElementAt(menuItem, 1);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_preferences);
      fullMenuBar.add(menu);
      optionsMenu = menu;
      Garveren.helpManager.registerComponent(optionsMenu,GarverenHelpConstants.HELP_FILE_menu_options);
      // Windows menu
      windowsMenu = new JMenu(GarverenGUIConstants.get("MENU_WINDOWS"));
      windowsMenu.setMnemonic('i');
      // Cascade
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_WINDOWS_Cascade"));
      // The five window arrangement entries fill windowsMenuItems slots 0 to 4; four of them are
      // repeated as toolbar buttons with separate action instances.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction(this));
      menuItem.addMouseListener(mouseHandler);
      windowsMenuItems.setElementAt(menuItem, 0);
      windowsMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_cascade);
      // Tile horizontal
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction(this));
      menuItem.addMouseListener(mouseHandler);
      windowsMenuItems.setElementAt(menuItem, 1);
      windowsMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_tile_horizontal);
      // Tile vertical
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction(this));
      menuItem.addMouseListener(mouseHandler);
      windowsMenuItems.setElementAt(menuItem, 2);
      windowsMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_tile_vertical);
      // Arrange Icons
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_WINDOWS_Arrange_Icons"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WINDOWS_Arrange_IconsAction(this));
      menuItem.addMouseListener(mouseHandler);
      windowsMenuItems.setElementAt(menuItem, 3);
      windowsMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_arrange_icons);
      // Close AllWindows
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_WINDOWS_Close_All"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WINDOWS_Close_AllAction(this));
      menuItem.addMouseListener(mouseHandler);
      windowsMenuItems.setElementAt(menuItem, 4);
      windowsMenu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_close_all);
      // Current files
      openWindowsMenu = new JLongMenu(new GarverenGUIEventHandler.MENU_WINDOWS_Windows());
      // A new list model and list are created on every rebuild, replacing the previous references
      // held in the fields.
      windowsListModel = new DefaultListModel<String>();
      windowsList = new JList<String>(windowsListModel);
      // Single selection makes getSelectedIndex identify at most one entry.
      windowsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      windowsList.setBorder(BorderFactory.createLoweredBevelBorder());
      windowsList.addListSelectionListener(new ListSelectionListener()
      {
         // Selection changes in windowsList arrive here on the event thread.
         public void valueChanged(ListSelectionEvent evt) 
         {
            int selectedIndex = windowsList.getSelectedIndex();
            // getSelectedIndex returns -1 when the selection is cleared, so clearing does nothing.
            if (selectedIndex >= 0) 
            {
               // The model is read as holding Strings; this cast sits before the try block below.
               String file = (String) windowsListModel.get(selectedIndex);

               try 
               {
                  // valueChanged cannot throw checked exceptions, so failures from
                  // selectProjectFrame are reported through GarverenGUIError instead.
                  selectProjectFrame(file);
               }
               catch (Exception e) 
               {
                  // The error object is only constructed; any reporting happens in its
                  // constructor.
                  new GarverenGUIError(e);
               }
            }
         }
      });
      // Enabling the list restates the default for a new JList.
      windowsList.setEnabled(true);

      // The open-windows submenu is placed after the five arrangement entries, at the bottom of
      // the Windows menu.
      windowsMenu.add(openWindowsMenu);

      // Windows goes onto the bar after Options and before Wizards.
      fullMenuBar.add(windowsMenu);
      Garveren.helpManager.registerComponent(windowsMenu,GarverenHelpConstants.HELP_FILE_menu_window);
      // Wizards menu
      menu = new JMenu("Wizards");
      // The Wizards menu's label is a literal, not looked up through GarverenGUIConstants.get,
      // unlike the other menus.
      menu.setMnemonic('W');
      // Wizard |Learning 
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_WIZARDS_Learning"));
      // The learning and EM learning wizards take slots 0 and 1 and start enabled.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_LearningAction(this));
      menuItem.addMouseListener(mouseHandler);
      wizardsMenuItems.setElementAt(menuItem, 0);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_learning_wizard);
      // Wizard | EM Learning
      menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_WIZARDS_EMLearning"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_EMLearningAction(this));
      menuItem.addMouseListener(mouseHandler);
      wizardsMenuItems.setElementAt(menuItem, 1);
      menu.add(menuItem);
      Garveren.helpManager.registerComponent(menuItem, GarverenHelpConstants.HELP_FILE_EM_learning_wizard);
      // Wizard | Analyze
      menuItem = new JMenuItem(GarverenGUIConstants.get("AW_Title"));
      // The analysis wizard is created with a looked-up title, but the text is replaced from its
      // action by setAction.
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_AnalysisAction(this));
      // initially disabled
      menuItem.setEnabled(false);
      // The three later wizards start disabled in the same way as the class collection entries, so
      // their actions' later enabled changes can turn them on. They use slots 2, 4 and 5; slot 3
      // is not filled.
      wizardsMenuItems.setElementAt(menuItem, 2);
      menu.add(menuItem);
      // Wizard | Adapt
      menuItem = new JMenuItem(GarverenGUIConstants.get("ADAPTWIZ_dialog_title"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_AdaptAction(this));
      // initially disabled
      menuItem.setEnabled(false);
      wizardsMenuItems.setElementAt(menuItem, 4);
      menu.add(menuItem);
      // Wizard | Sensitivity Analysis
      menuItem = new JMenuItem(GarverenGUIConstants.get("SA_Title"));
      menuItem.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_SensitivityAction(this));
      // initially disabled
      menuItem.setEnabled(false);
      // The sensitivity wizard, like the two before it, gets no MouseHandler and no help
      // registration.
      wizardsMenuItems.setElementAt(menuItem, 5);
      menu.add(menuItem);
      wizardMenu = menu;
      fullMenuBar.add(menu);
      Garveren.helpManager.registerComponent(wizardMenu,GarverenHelpConstants.HELP_FILE_menu_wizards);
      // Help menu
       menu = new JMenu(GarverenGUIConstants.get("MENU_HELP"));
       // Help menu mnemonic, mapped to the H key.
       menu.setMnemonic('h');
       // Help Topics
       menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_HELP_Help_Topics"));
       menuItem.setAction(new GarverenGUIEventHandler.MENU_HELP_Help_TopicsAction(this));
       // Help topics has an accelerator, set after setAction, and keeps the named field
       // topicsHelpMenuItem.
       menuItem.setAccelerator(GarverenGUIConstants.MENU_HELP_Help_Topics_ACCELERATOR);
       menuItem.addMouseListener(mouseHandler);
       menu.add(menuItem);
       topicsHelpMenuItem = menuItem;
       Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_general_help);
       menu.addSeparator();
       // Garveren Web Site
       menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_HELP_Garveren_Web_Site"));
       // The web site entry registers no help topic.
       menuItem.setAction(new GarverenGUIEventHandler.MENU_HELP_Garveren_Web_SiteAction(this));
       menuItem.addMouseListener(mouseHandler);
       menu.add(menuItem);
       // Bug report
       menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_HELP_Bug_Report"));
       // The bug report entry has its own action instance; a second one is created for the
       // beta-only toolbar button.
       menuItem.setAction(new GarverenGUIEventHandler.MENU_HELP_Bug_ReportAction(this));
       menuItem.addMouseListener(mouseHandler);
       menu.add(menuItem);
       Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_bug_report);
       // Questionnaire
       menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_HELP_QuestionnaireAction());
       // The questionnaire entry uses the action-constructor form and registers no help topic.
       menuItem.addMouseListener(mouseHandler);
       menu.add(menuItem);
       menu.addSeparator();
       // About
       menuItem = new JMenuItem(GarverenGUIConstants.get("MENU_HELP_About"));
       menuItem.setAction(new  GarverenGUIEventHandler.MENU_HELP_AboutAction(this));
       // The About entry is configured first and added to the menu only on the branch below that
       // does not detect Mac OS.
       menuItem.addMouseListener(mouseHandler);
       if (System.getProperty("mrj.version") == null)
       {
          // The About entry is added only when the system property mrj.version is absent; that
          // property is set by Apple's Java runtime on Mac OS.
          menu.add(menuItem);
       }
       else
       {
    	   // On Mac OS the About entry is left out and MacOSAboutHandler is loaded through the
    	   // system class loader and instantiated. The instance is discarded, so any hookup must
    	   // happen in its constructor.
    	   try 
    	   {
    		   // On Mac OS the about handler is loaded by reflection
    		   ClassLoader.getSystemClassLoader().loadClass("COM.garveren.HGUI.MacOSAboutHandler").newInstance();
    	   } 
    	   catch (Exception e) 
    	   { 
    		   // A failure to load or build the handler is printed and ignored, so the Help menu
    		   // is left without an About entry and the rebuild continues.
    		   e.printStackTrace();
    	   }
       }
       // The About entry is registered with the help manager even on Mac OS, where it is not in
       // any menu.
       Garveren.helpManager.registerComponent(menuItem,GarverenHelpConstants.HELP_FILE_about);
       helpMenu = menu;
       fullMenuBar.add(menu);
       Garveren.helpManager.registerComponent(helpMenu,GarverenHelpConstants.HELP_FILE_menu_help);

      // Neither bar paints its border.
      fullMenuBar.setBorderPainted(false);
      shortMenuBar.setBorderPainted(false);

      // Set up main toolbar
      // New
      GarverenGUIEventHandler.MENU_FILE_NewAction tmpNewAction = new GarverenGUIEventHandler.MENU_FILE_NewAction(this);
      // Toolbar buttons follow one pattern: a new action instance, a JButton that takes its icon
      // and text from that action, a tooltip from getConsDesc replacing the action's description,
      // the text cleared so only the icon shows, and zero margins.
      JButton tmpNewButton;
      tmpNewButton = new JButton(tmpNewAction);
      tmpNewButton.setToolTipText(getConsDesc(tmpNewAction));
      // Clearing the text must come after construction, because the JButton(Action) constructor
      // sets the text from the action's name.
      tmpNewButton.setText("");
      tmpNewButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpNewButton);
      // tools.add at indexes 0, 1, 2 and onwards in order acts as an append, so each tools index
      // matches the button's position among the actions on the toolbar.
      tools.add(0, tmpNewAction);
      Garveren.helpManager.registerComponent(tmpNewButton,GarverenHelpConstants.HELP_FILE_new);
      // Open
      GarverenGUIEventHandler.MENU_FILE_OpenAction tmpOpenAction = new GarverenGUIEventHandler.MENU_FILE_OpenAction(this);
      JButton tmpOpenButton;
      tmpOpenButton = new JButton(tmpOpenAction);
      tmpOpenButton.setToolTipText(getConsDesc(tmpOpenAction));
      tmpOpenButton.setText("");
      tmpOpenButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpOpenButton);
      tools.add(1, tmpOpenAction);
      Garveren.helpManager.registerComponent(tmpOpenButton,GarverenHelpConstants.HELP_FILE_open);
      // Save
      GarverenGUIEventHandler.MENU_FILE_SaveAction tmpSaveAction = new GarverenGUIEventHandler.MENU_FILE_SaveAction(this);
      JButton tmpSaveButton;
      tmpSaveButton = new JButton(tmpSaveAction);
      tmpSaveButton.setToolTipText(getConsDesc(tmpSaveAction));
      tmpSaveButton.setText("");
      tmpSaveButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpSaveButton);
      tools.add(2, tmpSaveAction);
      Garveren.helpManager.registerComponent(tmpSaveButton,GarverenHelpConstants.HELP_FILE_save);
      // Separator
      mainToolBar.addSeparator();
      // Copy
      GarverenGUIEventHandler.MENU_EDIT_CopyAction tmpCopyAction = new GarverenGUIEventHandler.MENU_EDIT_CopyAction(this);
      // On the toolbar Copy comes before Cut, the reverse of the Edit menu order.
      JButton tmpCopyButton;
      tmpCopyButton = new JButton(tmpCopyAction);
      tmpCopyButton.setToolTipText(getConsDesc(tmpCopyAction));
      tmpCopyButton.setText("");
      tmpCopyButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpCopyButton);
      tools.add(3, tmpCopyAction);
      Garveren.helpManager.registerComponent(tmpCopyButton,GarverenHelpConstants.HELP_FILE_copy);
      // Cut
      GarverenGUIEventHandler.MENU_EDIT_CutAction tmpCutAction = new GarverenGUIEventHandler.MENU_EDIT_CutAction(this);
      JButton tmpCutButton;
      tmpCutButton = new JButton(tmpCutAction);
      tmpCutButton.setToolTipText(getConsDesc(tmpCutAction));
      tmpCutButton.setText("");
      tmpCutButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpCutButton);
      tools.add(4, tmpCutAction);
      Garveren.helpManager.registerComponent(tmpCutButton,GarverenHelpConstants.HELP_FILE_cut);
      // Paste
      GarverenGUIEventHandler.MENU_EDIT_PasteAction tmpPasteAction = new GarverenGUIEventHandler.MENU_EDIT_PasteAction(this);
      JButton tmpPasteButton;
      tmpPasteButton = new JButton(tmpPasteAction);
      tmpPasteButton.setToolTipText(getConsDesc(tmpPasteAction));
      tmpPasteButton.setText("");
      tmpPasteButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpPasteButton);
      tools.add(5, tmpPasteAction);
      Garveren.helpManager.registerComponent(tmpPasteButton,GarverenHelpConstants.HELP_FILE_paste);
      // Delete
      GarverenGUIEventHandler.MENU_EDIT_DeleteAction tmpDeleteAction = new GarverenGUIEventHandler.MENU_EDIT_DeleteAction(this);
      JButton tmpDeleteButton;
      tmpDeleteButton = new JButton(tmpDeleteAction);
      tmpDeleteButton.setToolTipText(getConsDesc(tmpDeleteAction));
      tmpDeleteButton.setText("");
      tmpDeleteButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpDeleteButton);
      // Delete is the last editing button, at tools index 6, before the next separator.
      tools.add(6, tmpDeleteAction);
      Garveren.helpManager.registerComponent(tmpDeleteButton,GarverenHelpConstants.HELP_FILE_delete);
      // Separator
      mainToolBar.addSeparator();
      // Tile Horizontal
      GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction tmpTile_HorizontalAction = new GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction(this);
      // The window buttons run tile horizontal, tile vertical, cascade, arrange icons, while the
      // Windows menu lists cascade first.
      JButton tmpTile_HorizontalButton;
      tmpTile_HorizontalButton = new JButton(tmpTile_HorizontalAction);
      tmpTile_HorizontalButton.setToolTipText(getConsDesc(tmpTile_HorizontalAction));
      tmpTile_HorizontalButton.setText("");
      tmpTile_HorizontalButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpTile_HorizontalButton);
      tools.add(7, tmpTile_HorizontalAction);
      Garveren.helpManager.registerComponent(tmpTile_HorizontalButton,GarverenHelpConstants.HELP_FILE_tile_horizontal);
      // Tile Vertical
      GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction tmpTileVerticalAction = new GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction(this);
      JButton tmpTileVerticalButton;
      tmpTileVerticalButton = new JButton(tmpTileVerticalAction);
      tmpTileVerticalButton.setToolTipText(getConsDesc(tmpTileVerticalAction));
      tmpTileVerticalButton.setText("");
      tmpTileVerticalButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpTileVerticalButton);
      tools.add(8, tmpTileVerticalAction);
      Garveren.helpManager.registerComponent(tmpTileVerticalButton,GarverenHelpConstants.HELP_FILE_tile_vertical);
      // Cascade
      GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction tmpCascadeAction = new GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction(this);
      JButton tmpCascadeButton;
      tmpCascadeButton = new JButton(tmpCascadeAction);
      tmpCascadeButton.setToolTipText(getConsDesc(tmpCascadeAction));
      tmpCascadeButton.setText("");
      tmpCascadeButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpCascadeButton);
      tools.add(9, tmpCascadeAction);
      Garveren.helpManager.registerComponent(tmpCascadeButton,GarverenHelpConstants.HELP_FILE_cascade);
      // Arrange Icons
      GarverenGUIEventHandler.MENU_WINDOWS_Arrange_IconsAction tmpArrange_IconsAction = new GarverenGUIEventHandler.MENU_WINDOWS_Arrange_IconsAction(this);
      JButton tmpArrange_IconsButton;
      tmpArrange_IconsButton = new JButton(tmpArrange_IconsAction);
      tmpArrange_IconsButton.setToolTipText(getConsDesc(tmpArrange_IconsAction));
      tmpArrange_IconsButton.setText("");
      tmpArrange_IconsButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpArrange_IconsButton);
      tools.add(10, tmpArrange_IconsAction);
      Garveren.helpManager.registerComponent(tmpArrange_IconsButton,GarverenHelpConstants.HELP_FILE_arrange_icons);
      // Separator
      mainToolBar.addSeparator();
      // Structural Learning
      GarverenGUIEventHandler.MENU_FILE_Structural_LearningAction tmpstr_learningAction = new GarverenGUIEventHandler.MENU_FILE_Structural_LearningAction(this);
      // Structural learning is the last button in every build, at tools index 11.
      JButton tmpstr_learningButton;
      tmpstr_learningButton = new JButton(tmpstr_learningAction);
      tmpstr_learningButton.setToolTipText(getConsDesc(tmpstr_learningAction));
      tmpstr_learningButton.setText("");
      tmpstr_learningButton.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(tmpstr_learningButton);
      tools.add(11, tmpstr_learningAction);
      Garveren.helpManager.registerComponent(tmpstr_learningButton,GarverenHelpConstants.HELP_FILE_structural_learning);
      // Beta version only
      if (isBetaVersion())
      {
         // Add space
         mainToolBar.addSeparator(new Dimension(50, 0));
         // Bug report
         GarverenGUIEventHandler.MENU_HELP_Bug_ReportAction tmpBug_ReportAction = new GarverenGUIEventHandler.MENU_HELP_Bug_ReportAction(this);
         // The bug report button exists only when isBetaVersion is true. It follows a
         // 50-pixel-wide separator, takes tools index 12 and registers no help topic.
         JButton tmpBug_ReportButton;
         tmpBug_ReportButton = new JButton(tmpBug_ReportAction);
         tmpBug_ReportButton.setToolTipText(getConsDesc(tmpBug_ReportAction));
         tmpBug_ReportButton.setText("");
         tmpBug_ReportButton.setMargin(new Insets(0, 0, 0, 0));
         mainToolBar.add(tmpBug_ReportButton);
         tools.add(12, tmpBug_ReportAction);
      }

      // A non-floatable toolbar cannot be dragged out of the panel.
      mainToolBar.setFloatable(false);
      // getSystemResource looks up icons/garveren.gif on the class path through the system class
      // loader.
      setIconImage(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/garveren.gif")));
      // A new MultiToolbarPanel replaces the field each time. The old one was detached from the
      // content pane at the start of the method, so the new one is not duplicated.
      toolbars = new MultiToolbarPanel();
      // ScrollButtons wraps the same mainToolBar object, so the separator and live help button
      // added after wrapping still appear at the end of the toolbar.
      toolbars.add(new ScrollButtons(mainToolBar));
      mainToolBar.addSeparator();
      // Live help
      GarverenHelpButton liveHelp = new GarverenHelpButton(this);
      // The live help button gets the same zero margins as the other toolbar buttons and is added
      // last, after a trailing separator.
      liveHelp.setMargin(new Insets(0, 0, 0, 0));
      mainToolBar.add(liveHelp);
      Garveren.helpManager.registerComponent(liveHelp,GarverenHelpConstants.HELP_FILE_live_help);

      // BorderLayout keeps one component per region, so the toolbar panel takes NORTH and the
      // status bar SOUTH.
      getContentPane().add(toolbars, BorderLayout.NORTH);
      getContentPane().add(statusBar, BorderLayout.SOUTH);
      // Use the default frame size if the bounds were not read from the dot file
      if(noDotFileFound || !gotBoundsFromDotFile)
         setSize(GarverenGUIConstants.GUI_FRAME_SIZE);
      // The title joins the package name from NetworkModel with a fixed version string.
      setTitle(NetworkModel.getPackageName() + " " + "6.9");
      // Update status bar
      statusBar.write(GarverenGUIConstants.get("str_ready"), false);
      // validate re-lays out the frame after components were removed and added, which a frame that
      // is already showing needs for the changes to appear.
      validate();
   }
}
