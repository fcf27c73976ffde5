/*
 * Builds, and on later calls rebuilds, the main window's menu bar, icon toolbar and status area,
 * and wires every menu item and button to an Action object from GarverenGUIEventHandler. Most
 * items follow one path: create the item, attach an Action, sometimes set an accelerator, add the
 * shared mouse handler, insert it into its menu, then register it with Garveren.helpManager under
 * a help constant. The menu bar, mainToolBar and statusBar objects are kept across calls and
 * emptied first, while the item fields and the toolbar panel are replaced. Toolbar buttons get
 * Action instances of their own, which are also passed to tools, and a window list sends its
 * selection to selectProjectFrame.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.NetworkModel;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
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
 * Keeps each menu, submenu and menu item of the main window in a field, so handler code that can
 * see these protected or package fields can reach them. Fields without an initializer start out
 * null and are only filled when reInitializeMenues runs. Until then, reading an item such as
 * saveFileMenuItem gives null.
 */
public class GarverenGUIFrame extends JFrame
  {

  /**
   * Created once along with the frame and never replaced. Each rebuild empties and refills this
   * same bar, then installs it again with setJMenuBar. Code that keeps a reference to the bar
   * therefore always sees the current menus.
   */
  protected JMenuBar garverenMenuBar = new JMenuBar ();
    
  /**
   * The instance created here is only a starting value. reInitializeMenues first removes whatever
   * panel this field names from the content pane, then assigns a new MultiToolbarPanel. After each
   * call the field therefore names the panel that is currently shown.
   */
  private MultiToolbarPanel toolbars = new MultiToolbarPanel();

  /**
   * Created once and reused. Each rebuild empties it with removeAll before adding buttons, and
   * this same object is the toolbar that gets wrapped by ScrollButtons inside the toolbar panel.
   * All icon buttons, the separators and the live help button end up on it.
   */
  protected JToolBar mainToolBar = new JToolBar ();
  /**
   * The only field read from it in this code is precision, which marks the selected belief
   * precision in the View menu. If it is null, the rebuild stops at that read, after File, Edit
   * and part of View have already been built.
   */
  protected Preferences preferences;
  /**
   * One status bar lasts as long as the frame. Each rebuild hands it to the new MouseHandler,
   * removes it from the content pane and adds it back at the south edge, then writes the ready
   * text into it.
   */
  protected StatusBar statusBar = new StatusBar ();

  //Menu File
  protected JMenu fileMenu;
  /**
   * Every item field below is reassigned on each rebuild. A reference taken before a rebuild still
   * points at the old item, which removeAll has already taken out of the menu bar, so changing
   * that reference has no visible effect.
   */
  protected JMenuItem newFileMenuItem;
  protected JMenuItem openFileMenuItem;
  protected JMenuItem saveFileMenuItem;
  protected JMenuItem saveAllFileMenuItem;
  protected JMenuItem saveAsFileMenuItem;
  /**
   * The item stored here starts disabled. See the setEnabled call after its setAction for how its
   * state can still change.
   */
  protected JMenuItem saveClassCollectionAsFileMenuItem;
  protected JMenuItem printNetFileMenuItem;
  protected JMenuItem printNodeTableFileMenuItem;
  protected JMenuItem printProbabilitesFileMenuItem;
  protected JMenuItem simulateCasesFileMenuItem;
  protected JMenuItem saveCaseFileMenuItem;
  protected JMenuItem loadCaseFileMenuItem;
  protected JMenuItem closeFileMenuItem;
  protected JMenuItem structuralLearningFileMenuItem;
  protected JMenuItem exitFileMenuItem;

  // Menu Edit
  protected JMenu editMenu;
  /**
   * Input/output submenu of Edit. Its label comes from the Action passed to the JMenu constructor,
   * not from a GarverenGUIConstants key, and it holds three items built from no-argument Actions.
   */
  protected JMenu inputOutput;

  // Menu View
  protected JMenu viewMenu;
  /**
   * The Action stored on this submenu is read back and cast to MENU_VIEW_Belief_PrecisionAction so
   * the precision from preferences can be marked. Whatever is installed on it has to keep that
   * type.
   */
  protected JMenu beliefPrecisionViewMenu;
  /**
   * These fields hold numbered precision items 0 through 4, plus a no-belief item after them.
   * Separators split the submenu into three groups: max precision, the five numbered items, and no
   * belief.
   */
  protected JMenuItem beliefPrecisionPrec0ViewMenuItem;
  protected JMenuItem beliefPrecisionPrec1ViewMenuItem;
  protected JMenuItem beliefPrecisionPrec2ViewMenuItem;
  protected JMenuItem beliefPrecisionPrec3ViewMenuItem;
  protected JMenuItem beliefPrecisionPrec4ViewMenuItem;
  protected JMenuItem beliefPrecisionNoBeliefViewMenuItem;
  /**
   * The report-beliefs and junction-tree items follow the precision submenu in View. The
   * junction-tree Action is built without the frame.
   */
  protected JMenuItem reportBeliefsViewMenuItem;
  protected JMenuItem showJunctionTreeViewMenuItem;
  protected JMenuItem zoomViewMenuItem;
  protected JMenuItem collapseInstanceNodesViewMenuItem;
  protected JMenuItem expandInstanceNodesViewMenuItem;
  protected JMenuItem showClassViewMenuItem;
  protected JMenuItem showComponentTreeViewMenuItem;

  // Menu Network
  protected JMenu networkMenu;
  /**
   * Initialize comes first in Network, with a separator after it and before the propagation
   * submenu.
   */
  protected JMenuItem initializeNetworkMenuItem;
  /**
   * Propagation submenu of Network. In the order they are added, it holds sum-normal,
   * update-policies, max-normal, sum-fast-retract and max-fast-retract items, and all five take
   * the frame.
   */
  protected JMenu propagationNetworkMenu;
  protected JMenuItem propSumNormalNetworkMenuItem;
  protected JMenuItem updatePoliciesNetworkMenuItem;
  protected JMenuItem propMaxNormalNetworkMenuItem;
  protected JMenuItem propSumFastRetractNetworkMenuItem;
  protected JMenuItem propMaxFastRetractNetworkMenuItem;
  /**
   * Analysis submenu of Network. It first holds a d-separation submenu that has no field of its
   * own, then the other analysis commands, and it is added to Network after all of them.
   */
  protected JMenu analysisNetworkMenu;
  protected JMenuItem dRelationNetworkMenuItem;
  protected JMenuItem dSeparationNetworkMenuItem;
  protected JMenuItem dConnectionNetworkMenuItem;
  protected JMenuItem markovBlanketNetworkMenuItem;
  protected JMenuItem limidsRequisiteParentsMenuItem;
  protected JMenuItem getConflictResolutionsNetworkMenuItem;
  protected JMenuItem PMIActionNetworkMenuItem;
  protected JMenuItem convolutionNetworkMenuItem;
  protected JMenuItem xoiModelNetworkMenuItem;
  protected JMenuItem jointAnalysisNetworkMenuItem;
  /**
   * These Network items, import model information through flip, are all built with the
   * JMenuItem(Action) constructor from no-argument Actions.
   */
  protected JMenuItem importModelInformationNetworkMenuItem;
  protected JMenuItem layoutNetworkMenuItem;
  protected JMenuItem documentNetworkMenuItem;
  protected JMenuItem reportNetworkMenuItem;
  protected JMenuItem flipNetworkMenuItem;
  protected JMenuItem traverseInstanceNetworkMenuItem;
  /**
   * The adaptation and EM learning items sit in their own separator group near the end of Network.
   */
  protected JMenuItem adaptationNetworkMenuItem;
  protected JMenuItem emLearningNetworkMenuItem;
  protected JMenuItem addExperienceTableToAllNetworkMenuItem;

  // Menu Options
  protected JMenu optionsMenu;
  /**
   * Align submenu of Options. Like the precision submenu, it is built with a label and then given
   * an Action through setAction. It holds four alignment items, a separator and snap-to-grid.
   */
  protected JMenu alignOptionsMenu;
  protected JMenuItem alighRightOptionsMenuItem;
  protected JMenuItem alignLeftOptionsMenuItem;
  protected JMenuItem alignTopOptionsMenuItem;
  protected JMenuItem alignBottomOptionsMenuItem;
  protected JMenuItem snapToGridOptionsMenuItem;
  protected JMenuItem preferencesOptionsMenuItem;

  // Menu Windows
  JLongMenu openWindowsMenu = null;
  /**
   * Raw-typed fields hold the DefaultListModel<String> and JList<String> created later. Values
   * read through them come back as Object, which is why the selection listener casts the element
   * to String.
   */
  DefaultListModel windowsListModel = null;
  JList windowsList = null;
  /**
   * Windows menu. It holds cascade, two tile commands, close-all and the open-windows submenu, and
   * it uses the mnemonic 'i'.
   */
  protected JMenu windowsMenu;
  protected JMenuItem cascadeWindowsMenuItem;
  protected JMenuItem tileHorizontalWindowsMenuItem;
  protected JMenuItem tileVerticalWindowsMenuItem;
  protected JMenuItem closeAllWindowsMenuItem;

  // Menu WIZARDS
  protected JMenu wizardMenu;
  protected JMenuItem learningWizardsMenuItem;
  protected JMenuItem emLearningWizardsMenuItem;

  // Menu Help
  protected JMenu helpMenu;


    /**
     * Builds the menu bar, the main toolbar and the toolbar panel, then puts the toolbar panel and
     * the status bar back into the content pane. The first steps clear the toolbar and
     * content-pane parts of an earlier call. preferences and Garveren.helpManager must be set before
     * this runs. Exceptions from the helpers it calls go to the caller.
     */
    public void reInitializeMenues () throws Exception
    
    {
      // mainToolBar is reused across calls, so the buttons and separators from an earlier rebuild
      // are dropped before new ones are added. Without this line, each call would add another full
      // set of icons to the same toolbar.
      mainToolBar.removeAll ();
      // garverenMenuBar is reused across calls as well, so the menus of an earlier call go first.
      garverenMenuBar.removeAll ();

      // At this point the field still names the panel added by the previous call. On the first
      // call it names the initial instance, which was never added, so Container.remove has nothing
      // to take out. The field itself is replaced further down.
      getContentPane ().remove (toolbars);
      // The status bar is taken out here and added back at the south edge near the end of this
      // method. Its place stays the same across rebuilds, and it is never added twice.
      getContentPane ().remove (statusBar);

      // The handler object is not stored. Only what its constructor does with this frame has any
      // effect.
      new GarverenGUIEventHandler (this);
      // One MouseHandler, built around the status bar, is attached to most of the items and
      // several submenus below. All of them share this single listener instance for this rebuild,
      // and the items of an earlier rebuild keep the earlier instance.
      MouseHandler mouseHandler = new MouseHandler (statusBar);

      // File Menu
      fileMenu = new JMenu (GarverenGUIConstants.get ("MENU_FILE"));

      // setMnemonic(char) turns lower-case letters into the upper-case key code, so 'F' here and
      // 'e', 'v', 'n', 'o' and 'h' on later menus all work the same way. Windows uses 'i', which
      // leaves 'W' for Wizards.
      fileMenu.setMnemonic ('F');

      // The constructor label does not stay. setAction resets a button's text from the Action's
      // NAME value, so the File menu shows the names held by the Actions.
      newFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_New"));
      newFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_NewAction (this));
      // Order matters here. During setAction, JMenuItem copies the Action's ACCELERATOR_KEY value,
      // so an accelerator set before setAction would be overwritten. Setting it afterwards keeps
      // MENU_FILE_New_ACCELERATOR.
      newFileMenuItem.setAccelerator (GarverenGUIConstants.MENU_FILE_New_ACCELERATOR);
      // The mouse listener is separate from the Action. setAction neither adds nor removes it, so
      // the shared handler must be attached to each item on its own.
      newFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (newFileMenuItem);
      // Registration links the component to a help topic constant. Almost every item below repeats
      // this step after adding the item to its menu.
      Garveren.helpManager.registerComponent (newFileMenuItem, GarverenHelpConstants.HELP_FILE_new);
    
      // Open follows the same order as New: label, setAction, then the accelerator, so the Action
      // does not replace the accelerator.
      openFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Open"));
      openFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_OpenAction (this));
      openFileMenuItem.setAccelerator (GarverenGUIConstants.MENU_FILE_Open_ACCELERATOR);
      openFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (openFileMenuItem);
      Garveren.helpManager.registerComponent (openFileMenuItem, GarverenHelpConstants.HELP_FILE_open);
    
      // Save also gets an accelerator after setAction. Save All, which comes next, has none.
      saveFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Save"));
      saveFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_SaveAction (this));
      saveFileMenuItem.setAccelerator (GarverenGUIConstants.MENU_FILE_Save_ACCELERATOR);
      saveFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (saveFileMenuItem);
      Garveren.helpManager.registerComponent (saveFileMenuItem, GarverenHelpConstants.HELP_FILE_save);

      // Built with the JMenuItem(Action) constructor instead. Text, icon, accelerator and enabled
      // state all come from a no-argument Action, and nothing is overridden afterwards.
      saveAllFileMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_FILE_SaveAllAction ());
      saveAllFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (saveAllFileMenuItem);
      Garveren.helpManager.registerComponent (saveAllFileMenuItem, GarverenHelpConstants.HELP_FILE_save_all);
      
      // Save As gets no accelerator, so whatever ACCELERATOR_KEY its Action holds is what the item
      // shows.
      saveAsFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Save_As"));
      saveAsFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Save_AsAction (this));
      saveAsFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (saveAsFileMenuItem);
      Garveren.helpManager.registerComponent (saveAsFileMenuItem, GarverenHelpConstants.HELP_FILE_save_as);
    
      // Saving the class collection has its own Action class, and the item is disabled just before
      // it is added.
      saveClassCollectionAsFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Save_ClassCollection_As"));
      saveClassCollectionAsFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Save_ClassCollection_AsAction (this));
      saveClassCollectionAsFileMenuItem.addMouseListener (mouseHandler);
      // setAction has already copied the Action's enabled state, so this call overrides it and the
      // item starts disabled. A later enabled-property change on the same Action object would
      // update the item again through the listener that setAction installs.
      saveClassCollectionAsFileMenuItem.setEnabled (false);
      fileMenu.add (saveClassCollectionAsFileMenuItem);
      Garveren.helpManager.registerComponent (saveClassCollectionAsFileMenuItem, GarverenHelpConstants.HELP_FILE_Save_ClassCollection_As);

    
      // Structural learning sits among the file commands, before Close, and receives the frame.
      structuralLearningFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Structural_Learning"));
      structuralLearningFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Structural_LearningAction (this));
      structuralLearningFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (structuralLearningFileMenuItem);
      Garveren.helpManager.registerComponent (structuralLearningFileMenuItem, GarverenHelpConstants.HELP_FILE_structural_learning);
    
      // Close ends the first group of File. The separator after it starts the case group.
      closeFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Close"));
      closeFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_CloseAction (this));
      closeFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (closeFileMenuItem);
      Garveren.helpManager.registerComponent (closeFileMenuItem, GarverenHelpConstants.HELP_FILE_close);
    
      // Separators split File into groups: file handling and learning; simulate, save case and
      // load case; printing with image and PDF export; the area around readPreviousFilesList; and
      // Exit.
      fileMenu.addSeparator ();

      // Simulate Cases is registered under the HELP_FILE_case_button topic, not a
      // simulate-specific one.
      simulateCasesFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Simulate_Cases"));
      simulateCasesFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_SimulateCasesAction (this));
      simulateCasesFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (simulateCasesFileMenuItem);
      Garveren.helpManager.registerComponent (simulateCasesFileMenuItem, GarverenHelpConstants.HELP_FILE_case_button);
    
      // Save Case and Load Case use no-argument Action constructors with JMenuItem(Action), so
      // unlike most File items they are not given this frame.
      saveCaseFileMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_FILE_Save_CaseAction ());
      saveCaseFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (saveCaseFileMenuItem);
      Garveren.helpManager.registerComponent (saveCaseFileMenuItem, GarverenHelpConstants.HELP_FILE_save_case);

      loadCaseFileMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_FILE_Load_CaseAction ());
      loadCaseFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (loadCaseFileMenuItem);
      Garveren.helpManager.registerComponent (loadCaseFileMenuItem, GarverenHelpConstants.HELP_FILE_load_case);
    
      fileMenu.addSeparator ();
    
      // Print Network is the only print item with an accelerator, set after setAction so it is not
      // overwritten.
      printNetFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Print_Network"));
      // The network and node-table print Actions take no frame, while the probabilities print
      // Action that follows does.
      printNetFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction ());
      printNetFileMenuItem.setAccelerator (GarverenGUIConstants.MENU_FILE_Print_Network_ACCELERATOR);
      printNetFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (printNetFileMenuItem);
      Garveren.helpManager.registerComponent (printNetFileMenuItem, GarverenHelpConstants.HELP_FILE_print_network);

      printNodeTableFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Print_Node_Table"));
      printNodeTableFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction ());
      printNodeTableFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (printNodeTableFileMenuItem);
      Garveren.helpManager.registerComponent (printNodeTableFileMenuItem, GarverenHelpConstants.HELP_FILE_print_node_table);

      printProbabilitesFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Print_Probabilities"));
      printProbabilitesFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Print_ProbabilitiesAction (this));
      printProbabilitesFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add (printProbabilitesFileMenuItem);
      Garveren.helpManager.registerComponent (printProbabilitesFileMenuItem, GarverenHelpConstants.HELP_FILE_print_probabilities);
      
      // JMenu(Action) takes its label from the Action. The four image-export items below go into
      // this submenu, not into fileMenu, and only the submenu is registered for help.
      saveToBMPFileMenuSubMenu = new JMenu (new GarverenGUIEventHandler.MENU_FILE_Save_To_BMP ());
	  
      // Each export item has its own Action class and no accelerator. This one exports the network
      // alone, and the next one adds monitors.
      saveNetworkToBMPFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Save_Network_To_BMP"));
      saveNetworkToBMPFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_BMPAction ());
      saveNetworkToBMPFileMenuItem.addMouseListener (mouseHandler);
      saveToBMPFileMenuSubMenu.add (saveNetworkToBMPFileMenuItem);
	  
      saveNetworkToBMPWMonitorsFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Save_Network_To_BMP_W_Monitors"));
      saveNetworkToBMPWMonitorsFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_BMP_W_MonitorsAction ());
      saveNetworkToBMPWMonitorsFileMenuItem.addMouseListener (mouseHandler);
      saveToBMPFileMenuSubMenu.add (saveNetworkToBMPWMonitorsFileMenuItem );
	  
      // Tables and probabilities are exported through two more Action classes in the same submenu.
      saveTablesToBMPFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Save_Tables_To_BMP"));
      saveTablesToBMPFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Save_Tables_To_BMPAction ());
      saveTablesToBMPFileMenuItem.addMouseListener (mouseHandler);
      saveToBMPFileMenuSubMenu.add (saveTablesToBMPFileMenuItem);
	  
      saveProbabilitiesToBMPFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Save_Probabilities_To_BMP"));
      saveProbabilitiesToBMPFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Save_Probabilities_To_BMPAction ());
      saveProbabilitiesToBMPFileMenuItem.addMouseListener (mouseHandler);
      saveToBMPFileMenuSubMenu.add (saveProbabilitiesToBMPFileMenuItem);
	  
      // The shared mouse handler goes on the submenu itself after its four items are in place.
      saveToBMPFileMenuSubMenu.addMouseListener (mouseHandler);
      Garveren.helpManager.registerComponent (saveToBMPFileMenuSubMenu, GarverenHelpConstants.HELP_FILE_write_bmp);
      fileMenu.add (saveToBMPFileMenuSubMenu);
	  
      // The PDF export submenu follows the same pattern as the image one, with two items: network
      // alone and network with monitors.
      saveToPDFFileMenuSubMenu = new JMenu (new GarverenGUIEventHandler.MENU_FILE_Save_To_PDF ());
	  
      saveNetworkToPDFFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Save_Network_To_PDF"));
      saveNetworkToPDFFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_PDFAction ());
      saveNetworkToPDFFileMenuItem.addMouseListener (mouseHandler);
      saveToPDFFileMenuSubMenu.add (saveNetworkToPDFFileMenuItem);
	  
      saveNetworkToPDFWMonitorsFileMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_FILE_Save_Network_To_PDF_W_Monitors"));
      saveNetworkToPDFWMonitorsFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_PDF_W_MonitorsAction ());
      saveNetworkToPDFWMonitorsFileMenuItem.addMouseListener (mouseHandler);
      saveToPDFFileMenuSubMenu.add (saveNetworkToPDFWMonitorsFileMenuItem);
	  
      // The PDF submenu is added right after the image submenu, and then a separator closes the
      // print and export group.
      fileMenu.add (saveToPDFFileMenuSubMenu);
    
      fileMenu.addSeparator ();

      // Read Previous files list from dot file
      this.readPreviousFilesList ();
    
      // This separator divides the area filled by readPreviousFilesList from Exit.
      fileMenu.addSeparator ();
    
      // Exit is the last File item, and its Action takes the frame.
      exitFileMenuItem = new JMenuItem (GarverenGUIConstants.get("MENU_FILE_Exit"));
      exitFileMenuItem.setAction (new GarverenGUIEventHandler.MENU_FILE_ExitAction (this));
      exitFileMenuItem.addMouseListener (mouseHandler);
      fileMenu.add(exitFileMenuItem);
      Garveren.helpManager.registerComponent (exitFileMenuItem, GarverenHelpConstants.HELP_FILE_exit);
    
      // Each menu is added to the bar only after it is complete. Menus therefore appear in the
      // order of these add calls: File, Edit, View, Network, Options, Windows, Wizards, Help.
      garverenMenuBar.add (fileMenu);
      // The menu itself is registered for help after its items, so the menu header has its own
      // topic.
      Garveren.helpManager.registerComponent (fileMenu, GarverenHelpConstants.HELP_FILE_menu_file);

      // Edit Menu
      editMenu=new JMenu (GarverenGUIConstants.get ("MENU_EDIT"));
      editMenu.setMnemonic ('e');
    
      // Cut, Copy, Paste and Delete each get an accelerator after setAction. The toolbar later
      // creates its own instances of the same four Action classes.
      cutEditMenuItem=new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Cut"));
      cutEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_CutAction (this));
      cutEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Cut_ACCELERATOR);
      cutEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(cutEditMenuItem);
      Garveren.helpManager.registerComponent (cutEditMenuItem, GarverenHelpConstants.HELP_FILE_cut);

      // The menu lists Copy after Cut, while the toolbar adds Copy before Cut.
      copyEditMenuItem=new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Copy"));
      copyEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_CopyAction (this));
      copyEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Copy_ACCELERATOR);
      copyEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(copyEditMenuItem);
      Garveren.helpManager.registerComponent (copyEditMenuItem, GarverenHelpConstants.HELP_FILE_copy);

      pasteEditMenuItem=new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Paste"));
      pasteEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_PasteAction (this));
      pasteEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Paste_ACCELERATOR);
      pasteEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(pasteEditMenuItem);
      Garveren.helpManager.registerComponent (pasteEditMenuItem, GarverenHelpConstants.HELP_FILE_paste);
    
      // Delete closes the clipboard group, and a separator follows it.
      deleteEditMenuItem=new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Delete"));
      deleteEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_DeleteAction (this));
      deleteEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Delete_ACCELERATOR);
      deleteEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(deleteEditMenuItem);
      Garveren.helpManager.registerComponent (deleteEditMenuItem, GarverenHelpConstants.HELP_FILE_delete);
    
      editMenu.addSeparator ();
    
      // Link and state editing group. Reverse link, add state and delete state receive the frame,
      // while absorb node uses a no-argument Action.
      reverseLinkEditMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Reverse_Link"));
      reverseLinkEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction (this));
      reverseLinkEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(reverseLinkEditMenuItem);
      Garveren.helpManager.registerComponent (reverseLinkEditMenuItem, GarverenHelpConstants.HELP_FILE_reverse_link);
    
      // Absorb node takes everything from its Action, accelerator included, so no setAccelerator
      // call follows it.
      absorbNodeEditMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_EDIT_Absorb_NodeAction ());
      absorbNodeEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(absorbNodeEditMenuItem);
      Garveren.helpManager.registerComponent (absorbNodeEditMenuItem, GarverenHelpConstants.HELP_FILE_absorb_node);
    
      // Add state and delete state share the same help structure but use different topic
      // constants.
      addStateEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Add_State"));
      addStateEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Add_StateAction (this));
      addStateEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(addStateEditMenuItem);
      Garveren.helpManager.registerComponent (addStateEditMenuItem, GarverenHelpConstants.HELP_FILE_add_state);

      deleteStateEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Delete_State"));
      deleteStateEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction (this));
      deleteStateEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(deleteStateEditMenuItem);
      Garveren.helpManager.registerComponent (deleteStateEditMenuItem, GarverenHelpConstants.HELP_FILE_del_state);
    
      editMenu.addSeparator();
        
      // From the select tool to the instance tool, each item follows the label, setAction,
      // accelerator, mouse handler order. That gives seven items with keyboard shortcuts.
      selectToolEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Select_Tool"));
      selectToolEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Select_ToolAction (this));
      selectToolEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Select_Tool_ACCELERATOR);
      selectToolEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(selectToolEditMenuItem);
      Garveren.helpManager.registerComponent (selectToolEditMenuItem, GarverenHelpConstants.HELP_FILE_select);
    
      // The discrete and continuous chance tools are separate Action classes with separate
      // accelerators.
      discreteChanceToolEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Discrete_Chance_Tool"));
      discreteChanceToolEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction (this));
      discreteChanceToolEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Discrete_Chance_Tool_ACCELERATOR);
      discreteChanceToolEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(discreteChanceToolEditMenuItem);
      Garveren.helpManager.registerComponent (discreteChanceToolEditMenuItem, GarverenHelpConstants.HELP_FILE_discrete_chance_node);

      continuousChanceToolEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Continuous_Chance_Tool"));
      continuousChanceToolEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction (this));
      continuousChanceToolEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Continuous_Chance_Tool_ACCELERATOR);
      continuousChanceToolEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(continuousChanceToolEditMenuItem);
      Garveren.helpManager.registerComponent (continuousChanceToolEditMenuItem, GarverenHelpConstants.HELP_FILE_continuous_chance_node);
    
      linkToolEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Link_Tool"));
      linkToolEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction (this));
      linkToolEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Link_Tool_ACCELERATOR);
      linkToolEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(linkToolEditMenuItem);
      Garveren.helpManager.registerComponent (linkToolEditMenuItem, GarverenHelpConstants.HELP_FILE_link);

      // Utility, function and decision tools come next in the Edit menu.
      utilityToolEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Utility_Tool"));
      utilityToolEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction (this));
      utilityToolEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Utility_Tool_ACCELERATOR);
      utilityToolEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(utilityToolEditMenuItem);
      Garveren.helpManager.registerComponent (utilityToolEditMenuItem, GarverenHelpConstants.HELP_FILE_utility_node);
    
      // The function tool item is added without a help registration, unlike its neighbours.
      functionToolEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Function_Tool"));
      functionToolEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Function_ToolAction (this));
      functionToolEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Function_Tool_ACCELERATOR);
      functionToolEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(functionToolEditMenuItem);
    
      decisionToolEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Decision_Tool"));
      decisionToolEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Decision_ToolAction (this));
      decisionToolEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Decision_Tool_ACCELERATOR);
      decisionToolEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(decisionToolEditMenuItem);
      Garveren.helpManager.registerComponent (decisionToolEditMenuItem, GarverenHelpConstants.HELP_FILE_decision_node);

      // The instance tool is the last tool entry, and a separator follows it before the
      // input/output submenu.
      instanceToolEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Instance_Tool"));
      instanceToolEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Instance_ToolAction (this));
      instanceToolEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Instance_Tool_ACCELERATOR);
      instanceToolEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(instanceToolEditMenuItem);
      Garveren.helpManager.registerComponent (instanceToolEditMenuItem, GarverenHelpConstants.HELP_FILE_instance_node);
    
      editMenu.addSeparator ();

      // Submenu label from the Action. Its three items are built from no-argument Actions and get
      // no mouse handler.
      inputOutput = new JMenu (new GarverenGUIEventHandler.MENU_EDIT_Input_Output ());
    
      // The make-input and make-output items are registered for help.
      makeInputEditMenu = new JMenuItem (new GarverenGUIEventHandler.MENU_EDIT_Make_InputAction ());
      inputOutput.add (makeInputEditMenu);
      Garveren.helpManager.registerComponent (makeInputEditMenu, GarverenHelpConstants.HELP_FILE_input_node);

      makeOutputEditMenu = new JMenuItem (new GarverenGUIEventHandler.MENU_EDIT_Make_OutputAction ());
      inputOutput.add (makeOutputEditMenu);
      Garveren.helpManager.registerComponent (makeOutputEditMenu, GarverenHelpConstants.HELP_FILE_output_node);

      // The make-private item completes the submenu.
      makePrivateEditMenu = new JMenuItem (new GarverenGUIEventHandler.MENU_EDIT_Make_PrivateAction ());
      inputOutput.add (makePrivateEditMenu);

      // The submenu goes into Edit after its three items exist.
      editMenu.add (inputOutput);
    
      // Select All has an accelerator, so setAccelerator follows setAction.
      selectAllEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Select_All"));
      selectAllEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Select_AllAction (this));
      selectAllEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Select_All_ACCELERATOR);
      selectAllEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(selectAllEditMenuItem);
      Garveren.helpManager.registerComponent (selectAllEditMenuItem, GarverenHelpConstants.HELP_FILE_select_all);
    
      editMenu.addSeparator ();
    
      // Node properties closes the Edit menu and has its own accelerator.
      nodePropEditMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_EDIT_Node_Properties"));
      nodePropEditMenuItem.setAction (new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction (this));
      nodePropEditMenuItem.setAccelerator (GarverenGUIConstants.MENU_EDIT_Node_Properties_ACCELERATOR);
      nodePropEditMenuItem.addMouseListener (mouseHandler);
      editMenu.add(nodePropEditMenuItem);
      Garveren.helpManager.registerComponent (nodePropEditMenuItem, GarverenHelpConstants.HELP_FILE_node_properties);
    
      // The MenuListener is called when Edit is selected, deselected or canceled. It is added
      // after every Edit item exists.
      editMenu.addMenuListener(new GarverenGUIListeners.MENU_EDITListener ());
    
      garverenMenuBar.add(editMenu);
      Garveren.helpManager.registerComponent (editMenu, GarverenHelpConstants.HELP_FILE_menu_edit);
    
      // View Menu
      viewMenu=new JMenu (GarverenGUIConstants.get ("MENU_VIEW"));
      // Lower-case 'v' becomes the upper-case V key code.
      viewMenu.setMnemonic ('v');
    
      // The first four View items use no-argument Actions with JMenuItem(Action), so their text,
      // icon and accelerator all come from those Actions.
      toggleTableViewMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction ());
      toggleTableViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(toggleTableViewMenuItem);
      Garveren.helpManager.registerComponent (toggleTableViewMenuItem, GarverenHelpConstants.HELP_FILE_node_edit);
    
      // Show tables and close tables are separate Actions registered under separate help topics.
      showTablesViewMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_VIEW_Show_TablesAction ());
      showTablesViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(showTablesViewMenuItem);
      Garveren.helpManager.registerComponent (showTablesViewMenuItem, GarverenHelpConstants.HELP_FILE_open_tables);
    
      closeTablesViewMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_VIEW_Close_TablesAction ());
      closeTablesViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(closeTablesViewMenuItem);
      Garveren.helpManager.registerComponent (closeTablesViewMenuItem, GarverenHelpConstants.HELP_FILE_close_tables);
    
      // The node locator ends the first View group.
      nodeLocatorViewMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_VIEW_Node_LocatorAction ());
      nodeLocatorViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(nodeLocatorViewMenuItem);
      Garveren.helpManager.registerComponent (nodeLocatorViewMenuItem, GarverenHelpConstants.HELP_FILE_node_locator);
    
      viewMenu.addSeparator ();
    
      toggleBeliefBarViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Toggle_Belief_Bar"));
      // This Action constructor is given null instead of the frame.
      toggleBeliefBarViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Toggle_Belief_BarAction (null));
      toggleBeliefBarViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(toggleBeliefBarViewMenuItem);
      Garveren.helpManager.registerComponent (toggleBeliefBarViewMenuItem, GarverenHelpConstants.HELP_FILE_toggle_node_list);

      // Expand and collapse node list each get an accelerator after setAction.
      expandNodeListViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Expand_Node_List"));
      expandNodeListViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction (this));
      expandNodeListViewMenuItem.setAccelerator (GarverenGUIConstants.MENU_VIEW_Expand_Node_List_ACCELERATOR);
      expandNodeListViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(expandNodeListViewMenuItem);
      Garveren.helpManager.registerComponent (expandNodeListViewMenuItem, GarverenHelpConstants.HELP_FILE_expand_node_list);
    
      collapseNodeListViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Collapse_Node_List"));
      collapseNodeListViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction (this));
      collapseNodeListViewMenuItem.setAccelerator (GarverenGUIConstants.MENU_VIEW_Collapse_Node_List_ACCELERATOR);
      collapseNodeListViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(collapseNodeListViewMenuItem);
      Garveren.helpManager.registerComponent (collapseNodeListViewMenuItem, GarverenHelpConstants.HELP_FILE_unexpand_node_list);

      // The private-node toggle uses a no-argument Action and ends this group.
      togglePrivateNodesMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_VIEW_TogglePrivateNodes_Action());
      togglePrivateNodesMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(togglePrivateNodesMenuItem);
      Garveren.helpManager.registerComponent (togglePrivateNodesMenuItem, GarverenHelpConstants.HELP_FILE_toggle_private_nodes);
    
      viewMenu.addSeparator ();
    
      // Lock evidence has an accelerator and starts the evidence and monitor group.
      lockEvidenceViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Lock_Evidence"));
      lockEvidenceViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction (this));
      lockEvidenceViewMenuItem.setAccelerator (GarverenGUIConstants.MENU_VIEW_Lock_Evidence_ACCELERATOR);
      lockEvidenceViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add (lockEvidenceViewMenuItem);
      Garveren.helpManager.registerComponent (lockEvidenceViewMenuItem, GarverenHelpConstants.HELP_FILE_lock_evidence);

      showMonitorsViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Show_Monitor_Window"));
      // The show-monitors Action takes the frame and a false flag. The hide item that follows uses
      // a separate Action class, and both are registered under the same HELP_FILE_monitors topic.
      showMonitorsViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Show_Monitor_WindowAction (this, false));
      showMonitorsViewMenuItem.setAccelerator (GarverenGUIConstants.MENU_VIEW_Show_Monitor_Window_ACCELERATOR);
      showMonitorsViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(showMonitorsViewMenuItem);
      Garveren.helpManager.registerComponent (showMonitorsViewMenuItem, GarverenHelpConstants.HELP_FILE_monitors);
    
      hideMonitorsViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Hide_Monitor_Window"));
      hideMonitorsViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Hide_Monitor_WindowAction (this));
      hideMonitorsViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(hideMonitorsViewMenuItem);
      Garveren.helpManager.registerComponent (hideMonitorsViewMenuItem, GarverenHelpConstants.HELP_FILE_monitors);
    
      // The update-all-graphs item has its own accelerator, set after setAction.
      updateMonitorGraphsViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Update_All_Monitor_Graphs"));
      updateMonitorGraphsViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Update_All_Monitor_GraphsAction (this));
      updateMonitorGraphsViewMenuItem.setAccelerator (GarverenGUIConstants.MENU_VIEW_Update_All_Monitor_Graphs_ACCELERATOR);
      updateMonitorGraphsViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(updateMonitorGraphsViewMenuItem);
      Garveren.helpManager.registerComponent (updateMonitorGraphsViewMenuItem, GarverenHelpConstants.HELP_FILE_update_graphs);
    
      // A JMenu given setAction takes its text from that Action, which stays stored on the menu.
      // That stored Action is read back after the items are added.
      beliefPrecisionViewMenu = new JMenu (GarverenGUIConstants.get ("MENU_VIEW_Belief_Precision"));
      beliefPrecisionViewMenu.setAction (new GarverenGUIEventHandler.MENU_VIEW_Belief_PrecisionAction (this));
      beliefPrecisionViewMenu.addMouseListener (mouseHandler);
    
      // Max precision is the first entry, and a separator follows it.
      beliefMaxPrecisionViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Belief_Max_Precision"));
      beliefMaxPrecisionViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Belief_Max_PrecisionAction (this));
      beliefMaxPrecisionViewMenuItem.addMouseListener (mouseHandler);
      beliefPrecisionViewMenu.add(beliefMaxPrecisionViewMenuItem);
    
      
      beliefPrecisionViewMenu.addSeparator ();
		
      // The five numbered precision items, 0 through 4, each use their own Action class with the
      // frame.
      beliefPrecisionPrec0ViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Belief_Precision_Prec_0"));
      beliefPrecisionPrec0ViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_0Action (this));
      beliefPrecisionPrec0ViewMenuItem.addMouseListener (mouseHandler);
      beliefPrecisionViewMenu.add(beliefPrecisionPrec0ViewMenuItem);

      beliefPrecisionPrec1ViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Belief_Precision_Prec_1"));
      beliefPrecisionPrec1ViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_1Action (this));
      beliefPrecisionPrec1ViewMenuItem.addMouseListener (mouseHandler);
      beliefPrecisionViewMenu.add(beliefPrecisionPrec1ViewMenuItem);
    
      beliefPrecisionPrec2ViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Belief_Precision_Prec_2"));
      beliefPrecisionPrec2ViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_2Action (this));
      beliefPrecisionPrec2ViewMenuItem.addMouseListener (mouseHandler);
      beliefPrecisionViewMenu.add(beliefPrecisionPrec2ViewMenuItem);
    
      beliefPrecisionPrec3ViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Belief_Precision_Prec_3"));
      beliefPrecisionPrec3ViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_3Action (this));
      beliefPrecisionPrec3ViewMenuItem.addMouseListener (mouseHandler);
      beliefPrecisionViewMenu.add(beliefPrecisionPrec3ViewMenuItem);
    
      beliefPrecisionPrec4ViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Belief_Precision_Prec_4"));
      beliefPrecisionPrec4ViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_4Action (this));
      beliefPrecisionPrec4ViewMenuItem.addMouseListener (mouseHandler);
      beliefPrecisionViewMenu.add(beliefPrecisionPrec4ViewMenuItem);
        
      beliefPrecisionViewMenu.addSeparator ();
        
      // No belief comes after a second separator at the end of the precision submenu.
      beliefPrecisionNoBeliefViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Belief_Precision_No_Belief"));
      beliefPrecisionNoBeliefViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_No_BeliefAction (this));
      beliefPrecisionNoBeliefViewMenuItem.addMouseListener (mouseHandler);
      beliefPrecisionViewMenu.add(beliefPrecisionNoBeliefViewMenuItem);
    
      viewMenu.add(beliefPrecisionViewMenu);
      Garveren.helpManager.registerComponent (beliefPrecisionViewMenu, GarverenHelpConstants.HELP_FILE_belief_precision);
    
      // mark the precision from the preferences as selected
      ((GarverenGUIEventHandler.MENU_VIEW_Belief_PrecisionAction)beliefPrecisionViewMenu.getAction ()).selectPrecision (preferences.precision);
    
      // Report beliefs and show junction tree follow the precision submenu.
      reportBeliefsViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Report_Beliefs"));
      reportBeliefsViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Report_BeliefsAction (this));
      reportBeliefsViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(reportBeliefsViewMenuItem);
      Garveren.helpManager.registerComponent (reportBeliefsViewMenuItem, GarverenHelpConstants.HELP_FILE_report_beliefs);
    
      showJunctionTreeViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Show_JunctionTree"));
      showJunctionTreeViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Show_JunctionTreeAction ());
      showJunctionTreeViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(showJunctionTreeViewMenuItem);
      Garveren.helpManager.registerComponent (showJunctionTreeViewMenuItem, GarverenHelpConstants.HELP_FILE_jt);
    
      viewMenu.addSeparator ();
    
      // Show last error has its own accelerator and sits between two separators.
      showLastErrorViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Show_Last_Error"));
      showLastErrorViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Show_Last_ErrorAction (this));
      showLastErrorViewMenuItem.setAccelerator (GarverenGUIConstants.MENU_VIEW_Show_Last_Error_ACCELERATOR);
      showLastErrorViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(showLastErrorViewMenuItem);
      Garveren.helpManager.registerComponent (showLastErrorViewMenuItem, GarverenHelpConstants.HELP_FILE_show_last_error);
    
      viewMenu.addSeparator ();
    
      // Zoom takes the frame and is alone in its separator group.
      zoomViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Zoom"));
      zoomViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Zoom_Action (this));
      zoomViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(zoomViewMenuItem);
      Garveren.helpManager.registerComponent (zoomViewMenuItem, GarverenHelpConstants.HELP_FILE_zoom);
    
      viewMenu.addSeparator ();

      // Collapse and expand instance nodes are separate Actions with separate help topics.
      collapseInstanceNodesViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Collapse_Instance_Nodes"));
      collapseInstanceNodesViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Collapse_Instance_Nodes_Action (this));
      collapseInstanceNodesViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(collapseInstanceNodesViewMenuItem);
      Garveren.helpManager.registerComponent (collapseInstanceNodesViewMenuItem, GarverenHelpConstants.HELP_FILE_collapse_instance_node);

      expandInstanceNodesViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Expand_Instance_Nodes"));
      expandInstanceNodesViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_Expand_Instance_Nodes_Action (this));
      expandInstanceNodesViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(expandInstanceNodesViewMenuItem);
      Garveren.helpManager.registerComponent (expandInstanceNodesViewMenuItem, GarverenHelpConstants.HELP_FILE_expand_instance_node);

      // Show class and component tree reuse popup-menu Action classes and POPUPDRAWMENU or View
      // label keys, so these commands can also be reached from the View menu.
      showClassViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("POPUPDRAWMENU_Show_class"));
      showClassViewMenuItem.setAction (new GarverenGUIEventHandler.POPUP_MENU_Show_instance_class (this));
      showClassViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(showClassViewMenuItem);
      Garveren.helpManager.registerComponent (showClassViewMenuItem, GarverenHelpConstants.HELP_FILE_show_class);

      showComponentTreeViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Show_component_tree"));
      showComponentTreeViewMenuItem.setAction (new GarverenGUIEventHandler.POPUP_MENU_Show_component_tree (this));
      showComponentTreeViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(showComponentTreeViewMenuItem);
      Garveren.helpManager.registerComponent (showComponentTreeViewMenuItem, GarverenHelpConstants.HELP_FILE_Component_Tree);

      viewMenu.addSeparator ();
    
      // Information is the last View item, after a separator.
      informationViewMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_VIEW_Information"));
      informationViewMenuItem.setAction (new GarverenGUIEventHandler.MENU_VIEW_InformationAction (this));
      informationViewMenuItem.addMouseListener (mouseHandler);
      viewMenu.add(informationViewMenuItem);
      Garveren.helpManager.registerComponent (informationViewMenuItem, GarverenHelpConstants.HELP_FILE_information);
    
      // View goes into the bar third, after File and Edit.
      garverenMenuBar.add(viewMenu);
      Garveren.helpManager.registerComponent (viewMenu, GarverenHelpConstants.HELP_FILE_menu_view);
    
      // Network Menu
      networkMenu = new JMenu (GarverenGUIConstants.get ("MENU_NETWORK"));
      // Network's mnemonic is 'n'.
      networkMenu.setMnemonic ('n');
    
      // Initialize is added before its separator, and its help registration comes after the
      // separator, which changes nothing in the menu order.
      initializeNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Initialize"));
      initializeNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction (this));
      initializeNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(initializeNetworkMenuItem);
      
      networkMenu.addSeparator ();
    
      Garveren.helpManager.registerComponent (initializeNetworkMenuItem, GarverenHelpConstants.HELP_FILE_initialize);
    
      // The propagation submenu takes its label from a no-argument Action, and its five items
      // follow.
      propagationNetworkMenu = new JMenu (new GarverenGUIEventHandler.MENU_NETWORK_Propagation ());
    
      propSumNormalNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Prop_Sum_Normal"));
      propSumNormalNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction (this));
      propSumNormalNetworkMenuItem.addMouseListener (mouseHandler);
      propagationNetworkMenu.add(propSumNormalNetworkMenuItem);
      Garveren.helpManager.registerComponent (propSumNormalNetworkMenuItem, GarverenHelpConstants.HELP_FILE_sum_prop);
              
      // Update policies sits between the sum and max normal propagation items.
      updatePoliciesNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Update_Policies"));
      updatePoliciesNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Update_PoliciesAction (this));
      updatePoliciesNetworkMenuItem.addMouseListener (mouseHandler);
      propagationNetworkMenu.add(updatePoliciesNetworkMenuItem);
      Garveren.helpManager.registerComponent (updatePoliciesNetworkMenuItem, GarverenHelpConstants.HELP_FILE_Update_Policies);

      propMaxNormalNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Prop_Max_Normal"));
      propMaxNormalNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_NormalAction (this));
      propMaxNormalNetworkMenuItem.addMouseListener (mouseHandler);
      propagationNetworkMenu.add(propMaxNormalNetworkMenuItem);
      Garveren.helpManager.registerComponent (propMaxNormalNetworkMenuItem, GarverenHelpConstants.HELP_FILE_max_prop);

      // The fast-retract variants follow the normal ones for sum and max.
      propSumFastRetractNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Prop_Sum_Fast_Retract"));
      propSumFastRetractNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_Fast_RetractAction (this));
      propSumFastRetractNetworkMenuItem.addMouseListener (mouseHandler);
      propagationNetworkMenu.add(propSumFastRetractNetworkMenuItem);
      Garveren.helpManager.registerComponent (propSumFastRetractNetworkMenuItem, GarverenHelpConstants.HELP_FILE_sum_prop_fast);

      propMaxFastRetractNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Prop_Max_Fast_Retract"));
      propMaxFastRetractNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_Fast_RetractAction (this));
      propMaxFastRetractNetworkMenuItem.addMouseListener (mouseHandler);
      propagationNetworkMenu.add(propMaxFastRetractNetworkMenuItem);
      Garveren.helpManager.registerComponent (propMaxFastRetractNetworkMenuItem, GarverenHelpConstants.HELP_FILE_max_prop_fast);
    
      // The submenu goes into Network after its five items, and it is registered for help under
      // its own topic.
      networkMenu.add(propagationNetworkMenu); 
      Garveren.helpManager.registerComponent (propagationNetworkMenu, GarverenHelpConstants.HELP_FILE_propagation);
    
      networkMenu.addSeparator ();
    
      // Simulate is alone in its group, between two separators.
      simulateMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Simulate"));
      simulateMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_SimulateAction (this));
      simulateMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(simulateMenuItem);
      Garveren.helpManager.registerComponent (simulateMenuItem, GarverenHelpConstants.HELP_FILE_simulate);
    
      networkMenu.addSeparator ();
    
      // Enter likelihood and retract node each get an accelerator after setAction.
      enterLikelihoodNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Enter_Likelihood"));
      enterLikelihoodNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction (this));
      enterLikelihoodNetworkMenuItem.setAccelerator (GarverenGUIConstants.MENU_NETWORK_Enter_LikeliHood_ACCELERATOR);
      enterLikelihoodNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(enterLikelihoodNetworkMenuItem);
      Garveren.helpManager.registerComponent (enterLikelihoodNetworkMenuItem, GarverenHelpConstants.HELP_FILE_enter_likelihood);
    
      retractEvidNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Retract_Node"));
      retractEvidNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction (this));
      retractEvidNetworkMenuItem.setAccelerator (GarverenGUIConstants.MENU_NETWORK_Retract_Node_ACCELERATOR);
      retractEvidNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(retractEvidNetworkMenuItem);
      Garveren.helpManager.registerComponent (retractEvidNetworkMenuItem, GarverenHelpConstants.HELP_FILE_retract);
    
      networkMenu.addSeparator ();
	
      // Analysis submenu label from the Action. It is filled below and added to Network after the
      // correlation item.
      analysisNetworkMenu = new JMenu (new GarverenGUIEventHandler.MENU_NETWORK_Analysis ());

      // dSeparationMenu is a local variable, so it can only be reached through
      // analysisNetworkMenu. Its four items each have their own field.
      JMenu dSeparationMenu = new JMenu (new GarverenGUIEventHandler.MENU_NETWORK_D_Separation ());
      Garveren.helpManager.registerComponent (dSeparationMenu, GarverenHelpConstants.HELP_FILE_D_Separation);

      // D-relation, d-separation, d-connection configuration and Markov blanket use no-argument
      // Actions.
      dRelationNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_D_RelationAction ());
      dRelationNetworkMenuItem.addMouseListener (mouseHandler);
      dSeparationMenu.add (dRelationNetworkMenuItem);
      Garveren.helpManager.registerComponent (dRelationNetworkMenuItem, GarverenHelpConstants.HELP_FILE_Show_D_Relation);

      dSeparationNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_D_SeparationAction ());
      dSeparationNetworkMenuItem.addMouseListener (mouseHandler);
      dSeparationMenu.add (dSeparationNetworkMenuItem);
      Garveren.helpManager.registerComponent (dSeparationNetworkMenuItem, GarverenHelpConstants.HELP_FILE_Show_D_Separation);

      dConnectionNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_D_Connection_ConfigureAction ());
      dConnectionNetworkMenuItem.addMouseListener (mouseHandler);
      dSeparationMenu.add (dConnectionNetworkMenuItem);
      Garveren.helpManager.registerComponent (dConnectionNetworkMenuItem, GarverenHelpConstants.HELP_FILE_Configure_D_Separation);

      markovBlanketNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_Markov_BlanketAction ());
      markovBlanketNetworkMenuItem.addMouseListener (mouseHandler);
      dSeparationMenu.add (markovBlanketNetworkMenuItem);
      Garveren.helpManager.registerComponent (markovBlanketNetworkMenuItem, GarverenHelpConstants.HELP_FILE_Markov_Blanket);
    
      analysisNetworkMenu.add (dSeparationMenu);
      // Registers the analysis submenu under the HELP_FILE_d_separation topic, after the
      // d-separation submenu has been added to it.
      Garveren.helpManager.registerComponent (analysisNetworkMenu, GarverenHelpConstants.HELP_FILE_d_separation);
    
      // The LIMIDs requisite-parents item gets the mouse handler but no help registration.
      limidsRequisiteParentsMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_LIMIDs_Requisite_ParentsAction ());
      limidsRequisiteParentsMenuItem.addMouseListener (mouseHandler);
      analysisNetworkMenu.add (limidsRequisiteParentsMenuItem);
    
      // Conflict resolutions uses a label, then setAction, and its help topic is
      // HELP_FILE_conflict_analysis.
      getConflictResolutionsNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Get_Conflict_Resolutions"));
      getConflictResolutionsNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Get_Conflict_ResolutionsAction (this));
      getConflictResolutionsNetworkMenuItem.addMouseListener (mouseHandler);
      analysisNetworkMenu.add (getConflictResolutionsNetworkMenuItem);
      Garveren.helpManager.registerComponent (getConflictResolutionsNetworkMenuItem, GarverenHelpConstants.HELP_FILE_conflict_analysis);
    
      // From here through the correlation item, each Action receives the frame and is passed
      // straight to JMenuItem(Action).
      seAnalysisMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_SE_AnalysisAction (this));
      seAnalysisMenuItem.addMouseListener (mouseHandler);
      analysisNetworkMenu.add (seAnalysisMenuItem);
      Garveren.helpManager.registerComponent (seAnalysisMenuItem, GarverenHelpConstants.HELP_FILE_se_analysis);
    
      valueOfInformationAnalysisMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_Value_of_Information_AnalysisAction (this));
      valueOfInformationAnalysisMenuItem.addMouseListener (mouseHandler);
      analysisNetworkMenu.add (valueOfInformationAnalysisMenuItem);
      Garveren.helpManager.registerComponent (valueOfInformationAnalysisMenuItem, GarverenHelpConstants.HELP_FILE_value_of_information_analysis);
    
      // The PMI item is registered under HELP_FILE_cdvt.
      PMIActionNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_PMIAction (this));
      PMIActionNetworkMenuItem.addMouseListener (mouseHandler);
      analysisNetworkMenu.add (PMIActionNetworkMenuItem);
      Garveren.helpManager.registerComponent (PMIActionNetworkMenuItem, GarverenHelpConstants.HELP_FILE_cdvt);
    
      convolutionNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_ConvolutionAction (this));
      convolutionNetworkMenuItem.addMouseListener (mouseHandler);
      analysisNetworkMenu.add (convolutionNetworkMenuItem);
      Garveren.helpManager.registerComponent (convolutionNetworkMenuItem, GarverenHelpConstants.HELP_FILE_convolution);
    
      xoiModelNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_XOIModelAction (this));
      xoiModelNetworkMenuItem.addMouseListener (mouseHandler);
      analysisNetworkMenu.add (xoiModelNetworkMenuItem);
      Garveren.helpManager.registerComponent (xoiModelNetworkMenuItem, GarverenHelpConstants.HELP_FILE_xoimodel);
    
      jointAnalysisNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_Joint_AnalysisAction (this));
      jointAnalysisNetworkMenuItem.addMouseListener (mouseHandler);
      analysisNetworkMenu.add (jointAnalysisNetworkMenuItem);
      Garveren.helpManager.registerComponent (jointAnalysisNetworkMenuItem, GarverenHelpConstants.HELP_FILE_joint_analysis);
    
      correlationNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_Correlation_AnalysisAction (this));
      correlationNetworkMenuItem.addMouseListener (mouseHandler);
      analysisNetworkMenu.add (correlationNetworkMenuItem);
      Garveren.helpManager.registerComponent (correlationNetworkMenuItem, GarverenHelpConstants.HELP_FILE_correlation_analysis);
   
      // The analysis submenu joins Network without a help registration at this point; its topic
      // was set earlier.
      networkMenu.add(analysisNetworkMenu);
    
      networkMenu.addSeparator();
    
      // Edit, recompile and run mode each get an accelerator after setAction.
      editNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Edit"));
      editNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_EditAction (this));
      editNetworkMenuItem.setAccelerator (GarverenGUIConstants.MENU_NETWORK_Edit_ACCELERATOR);
      editNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(editNetworkMenuItem);
      Garveren.helpManager.registerComponent (editNetworkMenuItem, GarverenHelpConstants.HELP_FILE_edit_mode);

      compileNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Recompile"));
      compileNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_RecompileAction (this));
      compileNetworkMenuItem.setAccelerator (GarverenGUIConstants.MENU_NETWORK_Recompile_ACCELERATOR);
      compileNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(compileNetworkMenuItem);
      // The recompile item is added but hidden, while the run-mode item added next is shown.
      // Because the item stays in the menu, setVisible can switch it later without adding it
      // again.
      compileNetworkMenuItem.setVisible (false);
      Garveren.helpManager.registerComponent (compileNetworkMenuItem, GarverenHelpConstants.HELP_FILE_recompile);

      runNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Run_mode"));
      runNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction (this));
      runNetworkMenuItem.setAccelerator (GarverenGUIConstants.MENU_NETWORK_Run_mode_ACCELERATOR);
      runNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(runNetworkMenuItem);
      runNetworkMenuItem.setVisible (true);
      Garveren.helpManager.registerComponent (runNetworkMenuItem, GarverenHelpConstants.HELP_FILE_run_mode);

      networkMenu.addSeparator();

      // Saving the elimination order uses a no-argument Action and has its own separator group.
      saveEliminationOrderMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_Save_Elimination_OrderAction ());
      saveEliminationOrderMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(saveEliminationOrderMenuItem);
      Garveren.helpManager.registerComponent (saveEliminationOrderMenuItem, GarverenHelpConstants.HELP_FILE_save_elimination_order);

      networkMenu.addSeparator();
    
      // Network properties has an accelerator. Rename, import, layout, document, report and flip
      // follow in the same group.
      propertiesNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Network_Properties"));
      propertiesNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction (this));
      propertiesNetworkMenuItem.setAccelerator (GarverenGUIConstants.MENU_NETWORK_Network_Properties_ACCELERATOR);
      propertiesNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(propertiesNetworkMenuItem);
      Garveren.helpManager.registerComponent (propertiesNetworkMenuItem, GarverenHelpConstants.HELP_FILE_network_properties);
    
      renameNetworkMenuItem=new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Rename"));
      renameNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_RenameAction (this));
      renameNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(renameNetworkMenuItem);
      Garveren.helpManager.registerComponent (renameNetworkMenuItem, GarverenHelpConstants.HELP_FILE_rename_network);

      importModelInformationNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction ());
      importModelInformationNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(importModelInformationNetworkMenuItem);
      Garveren.helpManager.registerComponent (importModelInformationNetworkMenuItem, GarverenHelpConstants.HELP_FILE_import_information);

      layoutNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_LayoutAction ());
      layoutNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(layoutNetworkMenuItem);
      Garveren.helpManager.registerComponent (layoutNetworkMenuItem, GarverenHelpConstants.HELP_FILE_layout);
  
      documentNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_DocumentAction ());
      documentNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(documentNetworkMenuItem);
      Garveren.helpManager.registerComponent (documentNetworkMenuItem, GarverenHelpConstants.HELP_FILE_document);

      // Report and flip get the mouse handler but no help registration.
      reportNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_ReportAction ());
      reportNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add (reportNetworkMenuItem);

      flipNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_FlipAction ());
      flipNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add (flipNetworkMenuItem);
    
      networkMenu.addSeparator();
    
      // Traverse instance is alone between two separators.
      traverseInstanceNetworkMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_NETWORK_Traverse_InstanceAction ());
      traverseInstanceNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(traverseInstanceNetworkMenuItem);
      Garveren.helpManager.registerComponent (traverseInstanceNetworkMenuItem, GarverenHelpConstants.HELP_FILE_traverse_instance);
  
      networkMenu.addSeparator();

      // Adaptation and EM learning receive the frame and have separate help topics.
      adaptationNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_Adaptation"));
      adaptationNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_AdaptationAction (this));
      adaptationNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add (adaptationNetworkMenuItem);
      Garveren.helpManager.registerComponent (adaptationNetworkMenuItem, GarverenHelpConstants.HELP_FILE_Learning_Adaptation);

      emLearningNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_NETWORK_EM_Learning"));
      emLearningNetworkMenuItem.setAction (new GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction (this));
      emLearningNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add (emLearningNetworkMenuItem);
      Garveren.helpManager.registerComponent (emLearningNetworkMenuItem, GarverenHelpConstants.HELP_FILE_Learning_EM);

      networkMenu.addSeparator ();

      // Adding experience tables and fading tables to all nodes reuses popup-menu Action classes
      // and POPUPDRAWMENU label keys.
      addExperienceTableToAllNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("POPUPDRAWMENU_add_experience_table_to_all"));
      addExperienceTableToAllNetworkMenuItem.setAction (new GarverenGUIEventHandler.POPUP_MENU_Add_experience_table_to_all (this));
      addExperienceTableToAllNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(addExperienceTableToAllNetworkMenuItem);
      Garveren.helpManager.registerComponent (addExperienceTableToAllNetworkMenuItem, GarverenHelpConstants.HELP_FILE_add_exp_to_all);
      
      addFadingTableToAllNetworkMenuItem = new JMenuItem (GarverenGUIConstants.get ("POPUPDRAWMENU_add_fading_table_to_all"));
      addFadingTableToAllNetworkMenuItem.setAction (new GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_all (this));
      addFadingTableToAllNetworkMenuItem.addMouseListener (mouseHandler);
      networkMenu.add(addFadingTableToAllNetworkMenuItem);
      Garveren.helpManager.registerComponent (addFadingTableToAllNetworkMenuItem, GarverenHelpConstants.HELP_FILE_add_fad_to_all);

      // Network goes into the bar fourth.
      garverenMenuBar.add(networkMenu);
      Garveren.helpManager.registerComponent (networkMenu, GarverenHelpConstants.HELP_FILE_menu_network);
    
      // Options Menu
      optionsMenu = new JMenu (GarverenGUIConstants.get ("MENU_OPTIONS"));
      optionsMenu.setMnemonic ('o');
    
      // Align submenu, built with a label and then given an Action through setAction, like the
      // precision submenu.
      alignOptionsMenu = new JMenu (GarverenGUIConstants.get ("MENU_OPTIONS_Align"));
      alignOptionsMenu.setAction (new GarverenGUIEventHandler.MENU_OPTIONS_AlignAction ());
      alignOptionsMenu.addMouseListener (mouseHandler);
    
      // The four alignment items each take the frame. A separator follows them, then snap-to-grid.
      alighRightOptionsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_OPTIONS_Align_Right"));
      alighRightOptionsMenuItem.setAction (new GarverenGUIEventHandler.MENU_OPTIONS_Align_RightAction (this));
      alighRightOptionsMenuItem.addMouseListener (mouseHandler);
      alignOptionsMenu.add(alighRightOptionsMenuItem);
    
      alignLeftOptionsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_OPTIONS_Align_Left"));
      alignLeftOptionsMenuItem.setAction (new GarverenGUIEventHandler.MENU_OPTIONS_Align_LeftAction (this));
      alignLeftOptionsMenuItem.addMouseListener (mouseHandler);
      alignOptionsMenu.add(alignLeftOptionsMenuItem);
    
      alignTopOptionsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_OPTIONS_Align_Top"));
      alignTopOptionsMenuItem.setAction (new GarverenGUIEventHandler.MENU_OPTIONS_Align_TopAction (this));
      alignTopOptionsMenuItem.addMouseListener (mouseHandler);
      alignOptionsMenu.add(alignTopOptionsMenuItem);

      alignBottomOptionsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_OPTIONS_Align_Bottom"));
      alignBottomOptionsMenuItem.setAction (new GarverenGUIEventHandler.MENU_OPTIONS_Align_BottomAction (this));
      alignBottomOptionsMenuItem.addMouseListener (mouseHandler);
      alignOptionsMenu.add(alignBottomOptionsMenuItem);
    
      alignOptionsMenu.addSeparator ();
    
      snapToGridOptionsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_OPTIONS_Align_Snap_To_Grid"));
      snapToGridOptionsMenuItem.setAction (new GarverenGUIEventHandler.MENU_OPTIONS_Align_Snap_To_GridAction (this));
      snapToGridOptionsMenuItem.addMouseListener (mouseHandler);  
      alignOptionsMenu.add(snapToGridOptionsMenuItem);
    
      // Only the align submenu is registered for help, not its items.
      optionsMenu.add(alignOptionsMenu);
      Garveren.helpManager.registerComponent (alignOptionsMenu, GarverenHelpConstants.HELP_FILE_align);
    
      optionsMenu.addSeparator ();
    
      // Preferences is the only other Options item, after a separator.
      preferencesOptionsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_OPTIONS_Preferences"));
      preferencesOptionsMenuItem.setAction (new GarverenGUIEventHandler.MENU_OPTIONS_PreferencesAction (this));
      preferencesOptionsMenuItem.addMouseListener (mouseHandler);
      optionsMenu.add(preferencesOptionsMenuItem);
      Garveren.helpManager.registerComponent (preferencesOptionsMenuItem, GarverenHelpConstants.HELP_FILE_preferences);
    
      garverenMenuBar.add(optionsMenu);
      Garveren.helpManager.registerComponent (optionsMenu, GarverenHelpConstants.HELP_FILE_menu_options);
    
      // Windows Menu
      windowsMenu = new JMenu (GarverenGUIConstants.get ("MENU_WINDOWS"));
      // Windows takes 'i' as its mnemonic.
      windowsMenu.setMnemonic ('i');
    
      // Cascade, tile horizontal, tile vertical and close all each take the frame.
      cascadeWindowsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_WINDOWS_Cascade"));
      cascadeWindowsMenuItem.setAction (new GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction (this));
      cascadeWindowsMenuItem.addMouseListener (mouseHandler);
      windowsMenu.add(cascadeWindowsMenuItem);
      Garveren.helpManager.registerComponent (cascadeWindowsMenuItem, GarverenHelpConstants.HELP_FILE_cascade);
    
      tileHorizontalWindowsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_WINDOWS_Tile_Horizontal"));
      tileHorizontalWindowsMenuItem.setAction (new GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction (this));
      tileHorizontalWindowsMenuItem.addMouseListener (mouseHandler);
      windowsMenu.add(tileHorizontalWindowsMenuItem);
      Garveren.helpManager.registerComponent (tileHorizontalWindowsMenuItem, GarverenHelpConstants.HELP_FILE_tile_horizontal);
    
      tileVerticalWindowsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_WINDOWS_Tile_Vertical"));
      tileVerticalWindowsMenuItem.setAction (new GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction (this));
      tileVerticalWindowsMenuItem.addMouseListener (mouseHandler);
      windowsMenu.add(tileVerticalWindowsMenuItem);
      Garveren.helpManager.registerComponent (tileVerticalWindowsMenuItem, GarverenHelpConstants.HELP_FILE_tile_vertical);
    
      closeAllWindowsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_WINDOWS_Close_All"));
      closeAllWindowsMenuItem.setAction (new GarverenGUIEventHandler.MENU_WINDOWS_Close_AllAction (this));
      closeAllWindowsMenuItem.addMouseListener (mouseHandler);
      windowsMenu.add(closeAllWindowsMenuItem);
      Garveren.helpManager.registerComponent (closeAllWindowsMenuItem, GarverenHelpConstants.HELP_FILE_close_all);
      
      // JLongMenu built from an Action. It is added to Windows after the four layout commands.
      openWindowsMenu = new JLongMenu (new GarverenGUIEventHandler.MENU_WINDOWS_Windows ());
      // A new model and list are created on each rebuild. Single selection means at most one index
      // is reported at a time.
      windowsListModel = new DefaultListModel <String> ();
      windowsList = new JList <String> (windowsListModel);
      windowsList.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
      windowsList.setBorder (BorderFactory.createLoweredBevelBorder ());
      windowsList.addListSelectionListener (new ListSelectionListener ()
         {
            public void valueChanged (ListSelectionEvent e)
            {
               // getSelectedIndex returns -1 when nothing is selected, which also happens when a
               // selection is cleared. The check skips that case so the model is never read at -1.
               int index = windowsList.getSelectedIndex ();
               if (index >= 0)
               {
                  // The raw model returns Object, so the element is cast to String. The String at
                  // that index is what selectProjectFrame receives.
                  String name = (String)windowsListModel.get (index);
                  try
                  {
                     selectProjectFrame (name);
                  }
                 catch (Exception exception)
                 {
                    // valueChanged cannot throw checked exceptions. Any failure while selecting
                    // the frame is handed to GarverenGUIError here rather than leaving the listener.
                    new GarverenGUIError (exception);
                 }
              }
           }
        }
        );
        windowsList.setEnabled (true);
    
        // Only openWindowsMenu goes into Windows; windowsList is not added to any menu here.
        windowsMenu.add (openWindowsMenu);
        
        // Windows goes into the bar sixth, before Wizards and Help.
        garverenMenuBar.add(windowsMenu);
        Garveren.helpManager.registerComponent (windowsMenu, GarverenHelpConstants.HELP_FILE_menu_window);

	// Wizards Menu
      wizardMenu = new JMenu ("Wizards");
      wizardMenu.setMnemonic ('W');
      
      // Learning and EM learning wizards are added without setEnabled, so they keep whatever state
      // their Actions give them.
      learningWizardsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_WIZARDS_Learning"));
      learningWizardsMenuItem.setAction (new GarverenGUIEventHandler.MENU_WIZARDS_LearningAction (this));
      learningWizardsMenuItem.addMouseListener (mouseHandler);
      wizardMenu.add(learningWizardsMenuItem);
      Garveren.helpManager.registerComponent (learningWizardsMenuItem, GarverenHelpConstants.HELP_FILE_learning_wizard);
    
      emLearningWizardsMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_WIZARDS_EMLearning"));
      emLearningWizardsMenuItem.setAction (new GarverenGUIEventHandler.MENU_WIZARDS_EMLearningAction (this));
      emLearningWizardsMenuItem.addMouseListener (mouseHandler);
      wizardMenu.add(emLearningWizardsMenuItem);
      Garveren.helpManager.registerComponent (emLearningWizardsMenuItem, GarverenHelpConstants.HELP_FILE_EM_learning_wizard);
    
      // These five items, analysis through sensitivity, are each disabled after setAction. Changes
      // to the enabled state of their Action objects can turn them on later.
      analysisWizardsMenuItem = new JMenuItem (GarverenGUIConstants.get ("AW_Title"));
      analysisWizardsMenuItem.setAction (new GarverenGUIEventHandler.MENU_WIZARDS_AnalysisAction (this));
      analysisWizardsMenuItem.setEnabled (false);
      wizardMenu.add(analysisWizardsMenuItem);
      Garveren.helpManager.registerComponent (analysisWizardsMenuItem, GarverenHelpConstants.HELP_FILE_Analysis_Wizard);
    
      hiddenNodeAnalyzerMenuItem = new JMenuItem (GarverenGUIConstants.get ("HNA_Title"));
      hiddenNodeAnalyzerMenuItem.setAction (new GarverenGUIEventHandler.MENU_WIZARDS_HiddenNodeAnalyzerAction (this));
      hiddenNodeAnalyzerMenuItem.setEnabled (false);
      wizardMenu.add (hiddenNodeAnalyzerMenuItem);
      Garveren.helpManager.registerComponent (hiddenNodeAnalyzerMenuItem, GarverenHelpConstants.HELP_FILE_Hidden_Node_Analyzer);
    
      featureSelectionAnalyzerMenuItem = new JMenuItem (GarverenGUIConstants.get ("FSA_Title"));
      featureSelectionAnalyzerMenuItem.setAction (new GarverenGUIEventHandler.MENU_WIZARDS_FeatureSelectionAnalyzerAction (this));
      featureSelectionAnalyzerMenuItem.setEnabled (false);
      wizardMenu.add (featureSelectionAnalyzerMenuItem);
      Garveren.helpManager.registerComponent (featureSelectionAnalyzerMenuItem, GarverenHelpConstants.HELP_FILE_Feature_Selection_Analyzer);
    
      adaptationWizardsMenuItem = new JMenuItem (GarverenGUIConstants.get ("ADAPTWIZ_dialog_title"));
      adaptationWizardsMenuItem.setAction (new GarverenGUIEventHandler.MENU_WIZARDS_AdaptAction (this));
      adaptationWizardsMenuItem.setEnabled (false);
      wizardMenu.add(adaptationWizardsMenuItem);
      Garveren.helpManager.registerComponent (adaptationWizardsMenuItem, GarverenHelpConstants.HELP_FILE_Adaptation_Wizard);
    
      sensitivityWizardsMenuItem = new JMenuItem (GarverenGUIConstants.get ("PSW_Title"));
      sensitivityWizardsMenuItem.setAction (new GarverenGUIEventHandler.MENU_WIZARDS_SensitivityAction (this));
      sensitivityWizardsMenuItem.setEnabled (false);
      wizardMenu.add(sensitivityWizardsMenuItem);
      Garveren.helpManager.registerComponent (sensitivityWizardsMenuItem, GarverenHelpConstants.HELP_FILE_PS_Wizard);
    
      // Wizards goes into the bar seventh.
      garverenMenuBar.add(wizardMenu);
      Garveren.helpManager.registerComponent (wizardMenu, GarverenHelpConstants.HELP_FILE_menu_wizards);
    
      // Help Menu
      helpMenu = new JMenu (GarverenGUIConstants.get ("MENU_HELP"));
      helpMenu.setMnemonic ('h');
      
      // Help topics has an accelerator set after setAction.
      topicsHelpMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_HELP_Help_Topics"));
      topicsHelpMenuItem.setAction (new GarverenGUIEventHandler.MENU_HELP_Help_TopicsAction (this));
      topicsHelpMenuItem.setAccelerator (GarverenGUIConstants.MENU_HELP_Help_Topics_ACCELERATOR);
      topicsHelpMenuItem.addMouseListener (mouseHandler);
      helpMenu.add(topicsHelpMenuItem);
      Garveren.helpManager.registerComponent (topicsHelpMenuItem, GarverenHelpConstants.HELP_FILE_general_help);
    
      helpMenu.addSeparator ();
    
      // The web site item gets the mouse handler but no help registration.
      garverenWebSiteHelpMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_HELP_Garveren_Web_Site"));
      garverenWebSiteHelpMenuItem.setAction (new GarverenGUIEventHandler.MENU_HELP_Garveren_Web_SiteAction (this));
      garverenWebSiteHelpMenuItem.addMouseListener (mouseHandler);
      helpMenu.add(garverenWebSiteHelpMenuItem);

      bugReportHelpMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_HELP_Bug_Report"));
      bugReportHelpMenuItem.setAction (new GarverenGUIEventHandler.MENU_HELP_Bug_ReportAction (this));
      bugReportHelpMenuItem.addMouseListener (mouseHandler);
      helpMenu.add(bugReportHelpMenuItem);
      Garveren.helpManager.registerComponent (bugReportHelpMenuItem, GarverenHelpConstants.HELP_FILE_bug_report);
    
      // The questionnaire item uses a no-argument Action with JMenuItem(Action).
      questionaireHelpMenuItem = new JMenuItem (new GarverenGUIEventHandler.MENU_HELP_QuestionnaireAction ());
      questionaireHelpMenuItem.addMouseListener (mouseHandler);
      helpMenu.add(questionaireHelpMenuItem);
      
      helpMenu.addSeparator ();
      
      // mac os X functionality
      aboutHelpMenuItem = new JMenuItem (GarverenGUIConstants.get ("MENU_HELP_About"));
      aboutHelpMenuItem.setAction (new GarverenGUIEventHandler.MENU_HELP_AboutAction (this));
      aboutHelpMenuItem.addMouseListener (mouseHandler);
    
      // mrj.version is a system property set by Apple's Java runtime. When it is absent, About
      // goes into Help; when it is present, the item stays out of the menu.
      if (System.getProperty ("mrj.version") == null)
      {
          helpMenu.add(aboutHelpMenuItem);
      }
      else
      {
	  // mac os x specific
	  try
	      {
		  // MacOSAboutHandler is loaded by name, so it is only resolved on this branch. Catching
		  // Throwable means that a missing class, a linkage error or a failing constructor only
		  // prints a stack trace to standard error, and the rebuild continues.
		  ClassLoader.getSystemClassLoader ().loadClass ("COM.garveren.HGUI.MacOSAboutHandler").newInstance ();
	      }
	  catch (Throwable e)
	      {
		  e.printStackTrace ();
	      }
      }
      

      // The About item is registered for help on both branches, even when it is not added to any
      // menu.
      Garveren.helpManager.registerComponent (aboutHelpMenuItem, GarverenHelpConstants.HELP_FILE_about);

      // Help goes last, so it is the eighth menu on the bar.
      garverenMenuBar.add(helpMenu);
      Garveren.helpManager.registerComponent (helpMenu, GarverenHelpConstants.HELP_FILE_menu_help);
    
      // Stops the menu bar from painting its border.
      garverenMenuBar.setBorderPainted (false);
    
    
      // Toolbars
      GarverenGUIEventHandler.MENU_FILE_NewAction newFileAction = new GarverenGUIEventHandler.MENU_FILE_NewAction (this);
      JButton newFileButton = new JButton (newFileAction);
      // The tooltip comes from getConsDesc applied to the Action, and it is set before the text is
      // cleared.
      newFileButton.setToolTipText (getConsDesc (newFileAction));
      
      // JButton(Action) shows the Action's name. Clearing the text leaves a button without a
      // label, so what it shows comes from the Action's icon, if it has one.
      newFileButton.setText ("");
      // Every toolbar button gets a GarverenInsets margin, so their spacing is the same.
      newFileButton.setMargin (new GarverenInsets ());
      mainToolBar.add (newFileButton);
	  
      // The indices passed to tools run 0 to 9 in the order the buttons are added: new, open,
      // save, copy, cut, paste, delete, tile horizontal, tile vertical, cascade.
      tools.add (0, newFileAction);
      Garveren.helpManager.registerComponent (newFileButton, GarverenHelpConstants.HELP_FILE_new);
	  
	  
      GarverenGUIEventHandler.MENU_FILE_OpenAction openFileAction = new GarverenGUIEventHandler.MENU_FILE_OpenAction (this);
      JButton openFileButton = new JButton (openFileAction);
      openFileButton.setToolTipText (getConsDesc (openFileAction));
      openFileButton.setText ("");
      openFileButton.setMargin (new GarverenInsets ());
      mainToolBar.add (openFileButton);
      tools.add (1, openFileAction);
      Garveren.helpManager.registerComponent (openFileButton, GarverenHelpConstants.HELP_FILE_open);
		      
      GarverenGUIEventHandler.MENU_FILE_SaveAction saveFileAction = new GarverenGUIEventHandler.MENU_FILE_SaveAction (this);
      JButton saveFileButton = new JButton (saveFileAction);
      saveFileButton.setToolTipText (getConsDesc (saveFileAction));
      saveFileButton.setText ("");
      saveFileButton.setMargin (new GarverenInsets ());
      mainToolBar.add (saveFileButton);
      tools.add (2, saveFileAction);
      Garveren.helpManager.registerComponent (saveFileButton, GarverenHelpConstants.HELP_FILE_save);

      // Separators split the toolbar into file, edit and window groups.
      mainToolBar.addSeparator ();

      // Copy comes before Cut on the toolbar, index 3 against index 4, while the Edit menu has Cut
      // first.
      GarverenGUIEventHandler.MENU_EDIT_CopyAction copyEditAction = new GarverenGUIEventHandler.MENU_EDIT_CopyAction (this);
      JButton copyEditButton = new JButton (copyEditAction);
      copyEditButton.setToolTipText (getConsDesc (copyEditAction));
      copyEditButton.setText ("");
      copyEditButton.setMargin (new GarverenInsets ());
      mainToolBar.add (copyEditButton);
      tools.add (3, copyEditAction);
      Garveren.helpManager.registerComponent (copyEditButton, GarverenHelpConstants.HELP_FILE_copy);
		    
      GarverenGUIEventHandler.MENU_EDIT_CutAction cutEditAction = new GarverenGUIEventHandler.MENU_EDIT_CutAction (this);
      JButton cutEditButton = new JButton (cutEditAction);
      cutEditButton.setToolTipText (getConsDesc (cutEditAction));
      cutEditButton.setText ("");
      cutEditButton.setMargin (new GarverenInsets ());
      mainToolBar.add (cutEditButton);
      tools.add (4, cutEditAction);
      Garveren.helpManager.registerComponent (cutEditButton, GarverenHelpConstants.HELP_FILE_cut);
		      
		      
      GarverenGUIEventHandler.MENU_EDIT_PasteAction pasteEditAction = new GarverenGUIEventHandler.MENU_EDIT_PasteAction (this);
      JButton pasteEditButton = new JButton (pasteEditAction);
      pasteEditButton.setToolTipText (getConsDesc (pasteEditAction));
      pasteEditButton.setText ("");
      pasteEditButton.setMargin (new GarverenInsets ());
      mainToolBar.add (pasteEditButton);
      tools.add (5, pasteEditAction);
      Garveren.helpManager.registerComponent (pasteEditButton, GarverenHelpConstants.HELP_FILE_paste);
		      
		      
      GarverenGUIEventHandler.MENU_EDIT_DeleteAction deleteEditAction = new GarverenGUIEventHandler.MENU_EDIT_DeleteAction (this);
      JButton deleteEditButton = new JButton (deleteEditAction);
      deleteEditButton.setToolTipText (getConsDesc (deleteEditAction));
      deleteEditButton.setText ("");
      deleteEditButton.setMargin (new GarverenInsets ());
      mainToolBar.add (deleteEditButton);
      tools.add (6, deleteEditAction);
      Garveren.helpManager.registerComponent (deleteEditButton, GarverenHelpConstants.HELP_FILE_delete);

      mainToolBar.addSeparator ();
		      
		      
      // The three window-layout buttons take indices 7, 8 and 9 in tools.
      GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction tileHorizontalAction = new GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction (this);
      JButton tileHorizontalButton = new JButton (tileHorizontalAction);
      tileHorizontalButton.setToolTipText (getConsDesc (tileHorizontalAction));
      tileHorizontalButton.setText ("");
      tileHorizontalButton.setMargin (new GarverenInsets ());
      mainToolBar.add (tileHorizontalButton);
      tools.add (7, tileHorizontalAction);
      Garveren.helpManager.registerComponent (tileHorizontalButton, GarverenHelpConstants.HELP_FILE_tile_horizontal);
		      
		      
      GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction tileVerticalAction = new GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction (this);
      JButton tileVerticalButton = new JButton (tileVerticalAction);
      tileVerticalButton.setToolTipText (getConsDesc (tileVerticalAction));
      tileVerticalButton.setText ("");
      tileVerticalButton.setMargin (new GarverenInsets ());
      mainToolBar.add (tileVerticalButton);
      tools.add (8, tileVerticalAction);
      Garveren.helpManager.registerComponent (tileVerticalButton, GarverenHelpConstants.HELP_FILE_tile_vertical);

      GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction cascadeAction = new GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction (this);
      JButton cascadeButton = new JButton (cascadeAction);
      cascadeButton.setToolTipText (getConsDesc (cascadeAction));
      cascadeButton.setText ("");
      cascadeButton.setMargin (new GarverenInsets ());
      mainToolBar.add (cascadeButton);
      tools.add (9, cascadeAction);
      Garveren.helpManager.registerComponent (cascadeButton, GarverenHelpConstants.HELP_FILE_cascade);

      // This separator closes the window group. The optional bug-report button and the live help
      // button come after it.
      mainToolBar.addSeparator ();
   	      
      // isBetaVersion decides whether a bug-report button is added. A separator 50 pixels wide and
      // 0 pixels high comes before it and leaves an empty gap on the toolbar.
      if (isBetaVersion ())
	  {
	      mainToolBar.addSeparator (new Dimension (50,0));

	      GarverenGUIEventHandler.MENU_HELP_Bug_ReportAction bugReportAction = new GarverenGUIEventHandler.MENU_HELP_Bug_ReportAction (this);
	      JButton bugReportButton = new JButton (bugReportAction);
	      bugReportButton.setToolTipText (getConsDesc (bugReportAction));
	      bugReportButton.setText ("");
	      bugReportButton.setMargin (new GarverenInsets ());
	      mainToolBar.add (bugReportButton);
	      // The bug-report Action goes into tools at index 13, while the other buttons use indices
	      // 0 through 9.
	      tools.add (13, bugReportAction);
	  }

      // With floating off, the toolbar cannot be dragged out of the window.
      mainToolBar.setFloatable (false);
    
      // The icon is looked up through the system class loader, so icons/garveren.gif must be found
      // from the class path root.
      Image image = Toolkit.getDefaultToolkit ().createImage (ClassLoader.getSystemResource ("icons/garveren.gif"));
      // The image is set as the frame's icon.
      this.setIconImage (image);
    
      // On the first call this installs the bar. On later calls the same bar is already installed,
      // so the call changes nothing.
      this.setJMenuBar(garverenMenuBar);

                // A new panel replaces the field. The old panel was already removed from the
                // content pane at the start of this call.
                toolbars = new MultiToolbarPanel ();
                // mainToolBar goes into the new panel wrapped in ScrollButtons.
                toolbars.add(new ScrollButtons(mainToolBar));
    
      // The live help button is added to mainToolBar after the toolbar was wrapped. It ends up
      // after the window buttons, and after the bug-report button when that one exists.
      mainToolBar.addSeparator ();

      // GarverenHelpButton receives the frame. It gets the common margin and a help registration,
      // but no entry in tools.
      JButton liveHelpButton = new GarverenHelpButton (this);
    
      liveHelpButton.setMargin (new GarverenInsets ());
      mainToolBar.add (liveHelpButton);
      Garveren.helpManager.registerComponent (liveHelpButton, GarverenHelpConstants.HELP_FILE_live_help);
    
      // A 20-pixel gap at the end finishes the toolbar.
      mainToolBar.addSeparator (new Dimension (20,0));
		      
      // A JFrame content pane uses BorderLayout by default, so the toolbar panel sits along the
      // top edge and the status bar along the bottom. CENTER is left for other content.
      this.getContentPane().add(toolbars,BorderLayout.NORTH);
      this.getContentPane().add(statusBar,BorderLayout.SOUTH);
    
      // When there was no dot file, or it gave no bounds, the frame takes GUI_FRAME_SIZE. For
      // example, if a dot file was found and bounds were read, both parts are false and the
      // current size stays.
      if (noDotFileFound || !gotBoundsFromDotFile)
	  {
	      this.setSize(GarverenGUIConstants.GUI_FRAME_SIZE);
	  }
      // The title is the package name from NetworkModel, then a space, then a fixed release
      // number.
      this.setTitle (NetworkModel.getPackageName ()  + " " + "7.3");

      // The ready text is written once the rebuild is complete.
      this.statusBar.write (GarverenGUIConstants.get ("str_ready"), false);
      // validate lays out the frame again after components were removed from and added to the
      // content pane. Without it, the new toolbar panel may not show until something else triggers
      // a layout.
      this.validate ();
    
    }

  }
