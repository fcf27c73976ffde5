package COM.garveren.HGUI;

import COM.garveren.HGUI.GarverenGUIEventHandler.*;
import COM.garveren.HGUI.GarverenGUIListeners.MENU_EDITListener;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Main application window. It owns the menu bar, the main toolbar panel and the status bar, and
 * reInitializeMenues rebuilds all three. The menu and menu-item fields are filled by that method
 * and stay null until it has run.
 */
public class GarverenGUIFrame extends JFrame{
  // The menu bar
  protected JMenuBar garverenMenuBar= new JMenuBar();
  
  /**
   * Replaced by a new panel on every reInitializeMenues call. This first instance is only removed,
   * never added, by that method.
   */
  private MultiToolbarPanel toolbars = new MultiToolbarPanel(); 

  // Menu's
  protected JMenu fileMenu;
  protected JMenu dataMenu;
  protected JMenu editMenu;
  protected JMenu viewMenu;
  protected JMenu networkMenu;
  protected JMenu optionsMenu;
  protected JMenu windowsMenu;
  protected JMenu wizardMenu;
  protected JMenu helpMenu;
  protected JMenu beliefPrecisionViewMenu;
  protected JMenu propagationNetworkMenu;
  protected JMenu analysisNetworkMenu;
  protected JMenu alignOptionsMenu;
  /**
   * These three stay null until reInitializeMenues runs, and each call creates them anew.
   */
  JLongMenu openWindowsMenu = null;
  DefaultListModel windowsListModel = null;		
  JList windowsList = null;  
  protected JMenu inputOutput;
  protected JMenu nodeMenu;
  // Toolbars
  protected JToolBar mainToolBar= new JToolBar();
  // Preferences object to load and save GUI preferences.
  protected Preferences preferences= setupPreferences();
  //Status bar at bottom of window.
  protected StatusBar statusBar= new StatusBar();

  // File Menu Items
  protected JMenuItem newFileMenuItem;
  protected JMenuItem openFileMenuItem;
  protected JMenuItem newDataMenuItem;
  protected JMenuItem openDataMenuItem;
  protected JMenuItem importSASMenuItem;
  protected JMenuItem saveFileMenuItem;
  protected JMenuItem saveAllFileMenuItem;
  protected JMenuItem saveAsFileMenuItem;
  protected JMenuItem saveClassCollectionAsFileMenuItem;
  protected JMenuItem printNetFileMenuItem;
  protected JMenuItem printNodeTableFileMenuItem;
  protected JMenuItem printProbabilitesFileMenuItem;
  protected JMenuItem simulateCasesFileMenuItem;
  protected JMenuItem saveCaseFileMenuItem;
  protected JMenuItem loadCaseFileMenuItem;
  protected JMenuItem closeFileMenuItem;
	protected JMenuItem structuralLearningFileMenuItem;
	protected JMenuItem tanLearningFileMenuItem;
    protected JMenuItem nbFineTuneMenuItem;
  protected JMenuItem exitFileMenuItem;

  // View Menu Items
  protected JMenuItem beliefPrecisionPrec0ViewMenuItem;
  protected JMenuItem beliefPrecisionPrec1ViewMenuItem;
  protected JMenuItem beliefPrecisionPrec2ViewMenuItem;
  protected JMenuItem beliefPrecisionPrec3ViewMenuItem;
  protected JMenuItem beliefPrecisionPrec4ViewMenuItem;
  protected JMenuItem beliefPrecisionNoBeliefViewMenuItem;
  protected JMenuItem reportBeliefsViewMenuItem;
  protected JMenuItem exportBeliefsViewMenuItem;
  protected JMenuItem showJunctionTreeViewMenuItem;
  protected JMenuItem zoomViewMenuItem;
  protected JMenuItem collapseInstanceNodesViewMenuItem;
  protected JMenuItem showClassViewMenuItem;
  protected JMenuItem showComponentTreeViewMenuItem;
  protected JMenuItem expandInstanceNodesViewMenuItem;

  // The Network Menu Items
  protected JMenuItem initializeNetworkMenuItem;
  protected JMenuItem propSumNormalNetworkMenuItem;
  protected JMenuItem updatePoliciesNetworkMenuItem;
  protected JMenuItem propMaxNormalNetworkMenuItem;
  protected JMenuItem propSumFastRetractNetworkMenuItem;
  protected JMenuItem propMaxFastRetractNetworkMenuItem;
  protected JMenuItem dSeparationNetworkMenuItem;
  protected JMenuItem markovBlanketNetworkMenuItem;
  protected JMenuItem limidsRequisiteParentsMenuItem;
  protected JMenuItem limidsRequisiteAncestorsMenuItem;
  protected JMenuItem getConflictResolutionsNetworkMenuItem;
  protected JMenuItem PMIActionNetworkMenuItem;
  protected JMenuItem convolutionNetworkMenuItem;
  protected JMenuItem xoiModelNetworkMenuItem;
  protected JMenuItem jointAnalysisNetworkMenuItem;
	 protected JMenuItem importModelInformationNetworkMenuItem;
	 protected JMenuItem layoutNetworkMenuItem;
	 protected JMenuItem documentNetworkMenuItem;
 protected JMenuItem flipNetworkMenuItem;
	 protected JMenuItem cleanupNetworkMenuItem;
	 protected JMenuItem traverseInstanceNetworkMenuItem;
  protected JMenuItem adaptationNetworkMenuItem;
  protected JMenuItem emLearningNetworkMenuItem;
  protected JMenuItem addExperienceTableToAllNetworkMenuItem;
  protected JMenuItem updateGlobalHrGroupsMenuItem;
  
  //options menu
  protected JMenuItem alighRightOptionsMenuItem;
  protected JMenuItem alignLeftOptionsMenuItem;
  protected JMenuItem alignTopOptionsMenuItem;
  protected JMenuItem alignBottomOptionsMenuItem;
  
  //Wizards MenuItems
  protected JMenuItem learningWizardsMenuItem;
  
/**
 * Sets up the menu bar and the main toolbar.
 */
public void reInitializeMenues() throws Exception{
   // Remove the previous toolbar and status bar
	mainToolBar.removeAll();
	// On the first call, the toolbars and statusBar from the field initializers are not yet in the
	// content pane, and Container.remove then does nothing. On later calls, these removals and the
	// removeAll above undo what the previous call added. That lets the method run again without
	// stacking toolbars or status bars.
	getContentPane().remove(toolbars);
	getContentPane().remove(statusBar);
   
  // Setup ActionListeners
  new GarverenGUIEventHandler(this);

  // Setup MouseListeners
  final MouseHandler mouseHandler= new MouseHandler(statusBar);
  
  // File Menu
  fileMenu= new JMenu(GarverenGUIConstants.get("MENU_FILE"));
  fileMenu.setMnemonic('F');
  // New
  newFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_New"));
  // setAction copies the action's NAME into the item's text, so the label passed to the JMenuItem
  // constructor is overwritten. Each action is also handed the icon directory and the component it
  // is attached to. The same pattern holds for every label-then-setAction pair below.
  newFileMenuItem.setAction(new MENU_FILE_NewAction(this, "/icons/20px/",newFileMenuItem));
  // setAccelerator must come after setAction. setAction also copies the action's ACCELERATOR_KEY
  // onto the menu item and would replace a key set before it.
  newFileMenuItem.setAccelerator(GarverenGUIConstants.MENU_FILE_New_ACCELERATOR);
  newFileMenuItem.addMouseListener(mouseHandler);
  fileMenu.add(newFileMenuItem);
  // Open
  openFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Open"));
  openFileMenuItem.setAction(new MENU_FILE_OpenAction(this, "/icons/20px/",openFileMenuItem));
  openFileMenuItem.setAccelerator(GarverenGUIConstants.MENU_FILE_Open_ACCELERATOR);
  openFileMenuItem.addMouseListener(mouseHandler);
  fileMenu.add(openFileMenuItem);
  // Import
  importFileMenuSubMenu = new JMenu();
  importFileMenuSubMenu.setAction(new MENU_FILE_ImportAction("/icons/20px/",importFileMenuSubMenu));
  importFileMenuSubMenu.addMouseListener(mouseHandler);
  fileMenu.add(importFileMenuSubMenu);
  // Import from table
  importSASMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Import_from_table"));
  importSASMenuItem.setAction(new MENU_FILE_Import_SASAction(this, "/icons/20px/",importSASMenuItem));
  importSASMenuItem.addMouseListener(mouseHandler);
  importFileMenuSubMenu.add(importSASMenuItem);
  // Save
  saveMenu = new JMenu(GarverenGUIConstants.get("MENU_FILE_Save"));
  saveMenu.setIcon( GarverenGUIConstants.readImageIcon("/icons/20px/" +  GarverenIcons.SAVE.getValue()));
  Garveren.helpManager.registerComponent(saveMenu, GarverenHelpConstants.HELP_FILE_save);
  saveFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save"));
  saveFileMenuItem.setAction(new MENU_FILE_SaveAction(this, "/icons/20px/",saveFileMenuItem));
  saveFileMenuItem.setAccelerator(GarverenGUIConstants.MENU_FILE_Save_ACCELERATOR);
  saveFileMenuItem.addMouseListener(mouseHandler);
  saveMenu.add(saveFileMenuItem); 
  if(Platform.viewer){
      saveFileMenuItem.setEnabled(false);
      // The action is disabled as well as the item. A JMenuItem follows its action's enabled
      // property, so if only the item were disabled, a later enable on the action would switch the
      // item back on. This applies to the menu entry only; the toolbar Save button built further
      // down has its own MENU_FILE_SaveAction instance.
      saveFileMenuItem.getAction().setEnabled(false);
  }
  
  // Save all
  saveAllFileMenuItem = new JMenuItem(new MENU_FILE_SaveAllAction("/icons/20px/",saveAllFileMenuItem));
  saveAllFileMenuItem.addMouseListener(mouseHandler);
  saveMenu.add(saveAllFileMenuItem);  
  if(Platform.viewer){
      saveAllFileMenuItem.setEnabled(false);
  }
  // Save as
  saveAsFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_As"));
  saveAsFileMenuItem.setAction(new MENU_FILE_Save_AsAction(this, "/icons/20px/",saveAsFileMenuItem));
  saveAsFileMenuItem.addMouseListener(mouseHandler);
  saveMenu.add(saveAsFileMenuItem);
  if(Platform.viewer){
      saveAsFileMenuItem.setEnabled(false);
      saveAsFileMenuItem.getAction().setEnabled(false);
  }
  // Save ClassCollection as
  saveClassCollectionAsFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_As"));
  saveClassCollectionAsFileMenuItem.setAction(new MENU_FILE_Save_ClassCollection_AsAction(this, "/icons/20px/",saveClassCollectionAsFileMenuItem));
  saveClassCollectionAsFileMenuItem.addMouseListener(mouseHandler);
  // Starts disabled, and nothing in this method enables it.
  saveClassCollectionAsFileMenuItem.setEnabled(false);
  saveMenu.add(saveClassCollectionAsFileMenuItem);
      
	//Network Cleanup
	cleanupNetworkMenuItem = new JMenuItem(new MENU_FILE_CleanupAttributes("/icons/20px/",cleanupNetworkMenuItem));
  cleanupNetworkMenuItem.addMouseListener(mouseHandler);
  saveMenu.add(cleanupNetworkMenuItem);
  
  // saveMenu joins the File menu only after all its entries, including cleanup, have been added.
  fileMenu.add(saveMenu);
  // Close
  closeFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Close"));
  closeFileMenuItem.setAction(new MENU_FILE_CloseAction(this, "/icons/20px/",closeFileMenuItem));
  closeFileMenuItem.addMouseListener(mouseHandler);
  fileMenu.add(closeFileMenuItem);
  fileMenu.addSeparator();
    // Cases
  caseMenu= new JMenu(GarverenGUIConstants.get("CASES_MENU"));
  caseMenu.setIcon(GarverenGUIConstants.readImageIcon("/icons/20px/" +  GarverenIcons.SIMULATE.getValue()));
  simulateCasesFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"));
  simulateCasesFileMenuItem.setAction(new MENU_FILE_SimulateCasesAction(this, "/icons/20px/",simulateCasesFileMenuItem));
  simulateCasesFileMenuItem.addMouseListener(mouseHandler);
  caseMenu.add(simulateCasesFileMenuItem);
    saveCaseFileMenuItem= new JMenuItem(
                                        new MENU_FILE_Save_CaseAction("/icons/20px/",saveCaseFileMenuItem)
                                        );
  saveCaseFileMenuItem.addMouseListener(mouseHandler);
  caseMenu.add(saveCaseFileMenuItem);
  loadCaseFileMenuItem= new JMenuItem(
                                      new MENU_FILE_Load_CaseAction("/icons/20px/",loadCaseFileMenuItem)
                                      );
  loadCaseFileMenuItem.addMouseListener(mouseHandler);
  caseMenu.add(loadCaseFileMenuItem);
  fileMenu.add(caseMenu);

  fileMenu.addSeparator();
  // Print
  printMenu = new JMenu(new MENU_FILE_PrintMenuAction("/icons/20px/",printMenu));
  printNetFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Print_Network"));
  printNetFileMenuItem.setAction(new MENU_FILE_Print_NetworkAction("/icons/20px/",printNetFileMenuItem));
  printNetFileMenuItem.setAccelerator(GarverenGUIConstants.MENU_FILE_Print_Network_ACCELERATOR);
  printNetFileMenuItem.addMouseListener(mouseHandler);
  printMenu.add(printNetFileMenuItem);
  

  printNodeTableFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Print_Node_Table"));
  printNodeTableFileMenuItem.setAction(new MENU_FILE_Print_Node_TableAction("/icons/20px/",printNodeTableFileMenuItem));
  printNodeTableFileMenuItem.addMouseListener(mouseHandler);
  printMenu.add(printNodeTableFileMenuItem);
  

  // Print probabilities
  printProbabilitesFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"));
  printProbabilitesFileMenuItem.setAction(new MENU_FILE_Print_ProbabilitiesAction(this, "/icons/20px/",printProbabilitesFileMenuItem));
  printProbabilitesFileMenuItem.addMouseListener(mouseHandler);
  printMenu.add(printProbabilitesFileMenuItem);

  fileMenu.add(printMenu);
  
  //write to
  writeMenu = new JMenu(new MENU_FILE_WriteAsMenuAction("/icons/20px/",writeMenu));
  
  //save to BMP
  saveToBMPFileMenuSubMenu = new JMenu(new MENU_FILE_Save_To_BMP("/icons/20px/",saveToBMPFileMenuSubMenu));

	 // Save network to BMP with monitors
	 saveNetworkToBMPWMonitorsFileMenuItem=
	    new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP"));
	 saveNetworkToBMPWMonitorsFileMenuItem.setAction(
	    new MENU_FILE_Save_Network_To_BMP_W_MonitorsAction("/icons/20px/",saveNetworkToBMPWMonitorsFileMenuItem));
	 saveNetworkToBMPWMonitorsFileMenuItem.addMouseListener(mouseHandler);
	 saveToBMPFileMenuSubMenu.add(saveNetworkToBMPWMonitorsFileMenuItem);
  

  saveTablesToBMPFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_BMP"));
  saveTablesToBMPFileMenuItem.setAction(new MENU_FILE_Save_Tables_To_BMPAction("/icons/20px/",saveTablesToBMPFileMenuItem));
  saveTablesToBMPFileMenuItem.addMouseListener(mouseHandler);
  saveToBMPFileMenuSubMenu.add(saveTablesToBMPFileMenuItem);

  saveProbabilitiesToBMPFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"));
  saveProbabilitiesToBMPFileMenuItem.setAction(new MENU_FILE_Save_Probabilities_To_BMPAction("/icons/20px/",saveProbabilitiesToBMPFileMenuItem));
  saveProbabilitiesToBMPFileMenuItem.addMouseListener(mouseHandler);
  saveToBMPFileMenuSubMenu.add(saveProbabilitiesToBMPFileMenuItem);

  saveToBMPFileMenuSubMenu.addMouseListener(mouseHandler);
  writeMenu.add(saveToBMPFileMenuSubMenu);
	 
	 //Save to PDF
	 saveToPDFFileMenuSubMenu= new JMenu(new MENU_FILE_Save_To_PDF("/icons/20px/",saveToPDFFileMenuSubMenu));
	 
	 saveNetworkToPDFWMonitorsFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_PDF"));
	 saveNetworkToPDFWMonitorsFileMenuItem.
	 setAction(new MENU_FILE_Save_Network_To_PDF_W_MonitorsAction("/icons/20px/",saveNetworkToPDFWMonitorsFileMenuItem));
	 saveNetworkToPDFWMonitorsFileMenuItem.addMouseListener(mouseHandler);
	 saveToPDFFileMenuSubMenu.add(saveNetworkToPDFWMonitorsFileMenuItem);
	 
	 
	 saveToPDFFileMenuSubMenu.addMouseListener(mouseHandler);
	 writeMenu.add(saveToPDFFileMenuSubMenu);
  
  
  //save to SVG
  saveToSVGFileMenuSubMenu= new JMenu(new MENU_FILE_Save_To_SVG("/icons/20px/",saveToSVGFileMenuSubMenu));

	 // Save Network To SVG With Monitors
	 saveNetworkToSVGWMonitorsFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_SVG"));
	 saveNetworkToSVGWMonitorsFileMenuItem.
	 setAction(new MENU_FILE_Save_Network_To_SVG_W_MonitorsAction("/icons/20px/",saveNetworkToSVGWMonitorsFileMenuItem));
	 saveNetworkToSVGWMonitorsFileMenuItem.addMouseListener(mouseHandler);
	 saveToSVGFileMenuSubMenu.add(saveNetworkToSVGWMonitorsFileMenuItem);
  
  saveToSVGFileMenuSubMenu.addMouseListener(mouseHandler);
  writeMenu.add(saveToSVGFileMenuSubMenu);
  
 
  fileMenu.add(writeMenu);

  fileMenu.addSeparator();
  // Recent files
  recentFilesFileMenuSubMenu = new JMenu(new MENU_FILE_RECENT_FILES("/icons/20px/",recentFilesFileMenuSubMenu));
  fileMenu.add(recentFilesFileMenuSubMenu);
  // The recent-files list is read once its submenu exists and is in the File menu, before the
  // closing separator and the Exit item.
  readPreviousFilesList();
  fileMenu.addSeparator();

  // Exit
    exitFileMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Exit"));
  exitFileMenuItem.setAction(new MENU_FILE_ExitAction(this, "/icons/20px/",exitFileMenuItem));
  exitFileMenuItem.addMouseListener(mouseHandler);
  fileMenu.add(exitFileMenuItem);
  garverenMenuBar.add(fileMenu);

  // Data Menu
  dataMenu= new JMenu(GarverenGUIConstants.get("MENU_DATA"));

  newDataMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_NEW_DATA"));
  newDataMenuItem.setAction(new MENU_FILE_New_DataAction(this, "/icons/20px/",newDataMenuItem));
  newDataMenuItem.addMouseListener(mouseHandler);
  dataMenu.add(newDataMenuItem);

  openDataMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_FILE_OPEN_DATA"));
  openDataMenuItem.setAction(new MENU_FILE_Open_DataAction(this, "/icons/20px/",openDataMenuItem));
  openDataMenuItem.addMouseListener(mouseHandler);

  String connectLocalDBString = GarverenGUIConstants.get("MENU_DATA_Connect_To_Database");
  JMenuItem connectToLocalDBViewMenuItem = new JMenuItem(connectLocalDBString);
  // The action gets the localized label as its name, plus a description whose parts are joined
  // with DESC_SEP_CHAR.
  connectToLocalDBViewMenuItem.setAction(new MENU_Data_ConnectToLocalDB(connectLocalDBString,
                                                                        "Connect to a databse"+DESC_SEP_CHAR+"to inspect data "+DESC_SEP_CHAR+" or to run learning and adaptation.",
                                                                        "/icons/20px/", connectToLocalDBViewMenuItem));
  connectToLocalDBViewMenuItem.addMouseListener(mouseHandler);
  dataMenu.add(connectToLocalDBViewMenuItem);

  // Open Data is built above but added only here, after Connect to Database. The Data menu reads
  // New, Connect, Open, then the recent data files.
  dataMenu.add(openDataMenuItem);
  // Recent files

  recentFilesDataMenuSubMenu = new JMenu(new DATA_FILE_RECENT_FILES("/icons/20px/",recentFilesFileMenuSubMenu));
  // The recent data files are read before their submenu is added to the Data menu.
  readPreviousDataFilesList();
  dataMenu.add(recentFilesDataMenuSubMenu);

  garverenMenuBar.add(dataMenu);

  // Edit Menu
  editMenu= new JMenu(GarverenGUIConstants.get("MENU_EDIT"));
  editMenu.setMnemonic('e');

    // Cut
  cutEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Cut"));
  cutEditMenuItem.setAction(new MENU_EDIT_CutAction(this, "/icons/20px/",cutEditMenuItem));
  cutEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Cut_ACCELERATOR);
  cutEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(cutEditMenuItem);
  // Copy
  copyEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Copy"));
  copyEditMenuItem.setAction(new MENU_EDIT_CopyAction(this, "/icons/20px/",copyEditMenuItem));
  copyEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Copy_ACCELERATOR);
  copyEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(copyEditMenuItem);
  // Paste
  pasteEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Paste"));
  pasteEditMenuItem.setAction(new MENU_EDIT_PasteAction(this, "/icons/20px/",pasteEditMenuItem));
  pasteEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Paste_ACCELERATOR);
  pasteEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(pasteEditMenuItem);
  // Delete
  deleteEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Delete"));
  deleteEditMenuItem.setAction(new MENU_EDIT_DeleteAction(this, "/icons/20px/",deleteEditMenuItem));
  deleteEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Delete_ACCELERATOR);
  deleteEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(deleteEditMenuItem);

    editMenu.addSeparator();

  // Reverse Link
  reverseLinkEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Reverse_Link"));
  reverseLinkEditMenuItem.setAction(new MENU_EDIT_Reverse_LinkAction(this, "/icons/20px/",reverseLinkEditMenuItem));
  reverseLinkEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(reverseLinkEditMenuItem);
  // Absorb Node
  absorbNodeEditMenuItem= new JMenuItem(new MENU_EDIT_Absorb_NodeAction("/icons/20px/",absorbNodeEditMenuItem));
  absorbNodeEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(absorbNodeEditMenuItem);
  // Add State
  addStateEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Add_State"));
  addStateEditMenuItem.setAction(new MENU_EDIT_Add_StateAction(this, "/icons/20px/",addStateEditMenuItem));
  addStateEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(addStateEditMenuItem);
  // Delete State
  deleteStateEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Delete_State"));
  deleteStateEditMenuItem.setAction(new MENU_EDIT_Delete_StateAction(this, "/icons/20px/",deleteStateEditMenuItem));
  deleteStateEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(deleteStateEditMenuItem);
  editMenu.addSeparator();
    // Select Tool
  selectToolEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Select_Tool"));
  selectToolEditMenuItem.setAction(new MENU_EDIT_Select_ToolAction(this, "/icons/20px/",selectToolEditMenuItem));
  selectToolEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Select_Tool_ACCELERATOR);
  selectToolEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(selectToolEditMenuItem);

  // Node Menu
  nodeMenu = new JMenu(GarverenGUIConstants.get("NODES_MENU"));
  nodeMenu.setIcon(GarverenGUIConstants.readImageIcon("/icons/20px/" +  GarverenIcons.D_NODE.getValue()));
    Garveren.helpManager.registerComponent(nodeMenu,"pages/Manual/Wizards/HelpPanes/LearningWizard/NodesSummary.html");
  // Discrete Chance Tool
  discreteChanceToolEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Discrete_Chance_Tool"));
  discreteChanceToolEditMenuItem.setAction(new MENU_EDIT_Discrete_Chance_ToolAction(this, "/icons/20px/",discreteChanceToolEditMenuItem));
  discreteChanceToolEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Discrete_Chance_Tool_ACCELERATOR);
  discreteChanceToolEditMenuItem.addMouseListener(mouseHandler);
  nodeMenu.add(discreteChanceToolEditMenuItem);

  continuousChanceToolEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Continuous_Chance_Tool"));
  continuousChanceToolEditMenuItem.setAction(new MENU_EDIT_Continuous_Chance_ToolAction(this, "/icons/20px/",continuousChanceToolEditMenuItem));
  continuousChanceToolEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Continuous_Chance_Tool_ACCELERATOR);
  continuousChanceToolEditMenuItem.addMouseListener(mouseHandler);
  nodeMenu.add(continuousChanceToolEditMenuItem);

  // Link Tool
  linkToolEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Link_Tool"));
  linkToolEditMenuItem.setAction(new MENU_EDIT_Link_ToolAction(this, "/icons/20px/",linkToolEditMenuItem));
  linkToolEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Link_Tool_ACCELERATOR);
  linkToolEditMenuItem.addMouseListener(mouseHandler);
  // The link tool goes into the Edit menu itself, not the Nodes submenu. It therefore sits between
  // Select Tool and the Nodes submenu.
  editMenu.add(linkToolEditMenuItem);

  // utility tool
  utilityToolEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Utility_Tool"));
  utilityToolEditMenuItem.setAction(new MENU_EDIT_Utility_ToolAction(this, "/icons/20px/",utilityToolEditMenuItem));
  utilityToolEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Utility_Tool_ACCELERATOR);
  utilityToolEditMenuItem.addMouseListener(mouseHandler);
  nodeMenu.add(utilityToolEditMenuItem);

  // function tool
  functionToolEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Function_Tool"));
  functionToolEditMenuItem.setAction(new MENU_EDIT_Function_ToolAction(this, "/icons/20px/",functionToolEditMenuItem));
  functionToolEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Function_Tool_ACCELERATOR);
  functionToolEditMenuItem.addMouseListener(mouseHandler);
  nodeMenu.add(functionToolEditMenuItem);

  // discrete function tool
  discreteFunctionToolEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Discrete_Function_Tool"));
  discreteFunctionToolEditMenuItem.setAction(new MENU_EDIT_Discrete_Function_ToolAction(this, "/icons/20px/",discreteFunctionToolEditMenuItem));
  discreteFunctionToolEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Discrete_Function_Tool_ACCELERATOR);
  discreteFunctionToolEditMenuItem.addMouseListener(mouseHandler);
  nodeMenu.add(discreteFunctionToolEditMenuItem);


  // Decision Tool
  decisionToolEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Decision_Tool"));
  decisionToolEditMenuItem.setAction(new MENU_EDIT_Decision_ToolAction(this, "/icons/20px/",decisionToolEditMenuItem));
  decisionToolEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Decision_Tool_ACCELERATOR);
  decisionToolEditMenuItem.addMouseListener(mouseHandler);
  nodeMenu.add(decisionToolEditMenuItem);

  // Instance Tool
  instanceToolEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Instance_Tool"));
  instanceToolEditMenuItem.setAction(new MENU_EDIT_Instance_ToolAction(this, "/icons/20px/",instanceToolEditMenuItem));
  instanceToolEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Instance_Tool_ACCELERATOR);
  instanceToolEditMenuItem.addMouseListener(mouseHandler);
  nodeMenu.add(instanceToolEditMenuItem);

  // The Nodes submenu is added only after all its tool items. The Edit order here is Select Tool,
  // Link Tool, Nodes, then Text Label.
  editMenu.add(nodeMenu);


  textLabelEditMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_TextLabel_Tool"));
  textLabelEditMenuItem.setAction(new MENU_EDIT_TextLabel_ToolAction(this, "/icons/20px/", textLabelEditMenuItem));
  textLabelEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(textLabelEditMenuItem);

  editMenu.addSeparator();
    inputOutput = new JMenu(GarverenGUIConstants.get("MENU_EDIT_Input_Output"));
    inputOutput.setIcon(GarverenGUIConstants.readImageIcon("/icons/20px/" +  GarverenIcons.INPUT.getValue()));
    makeInputEditMenu =  new JMenuItem(new MENU_EDIT_Make_InputAction("/icons/20px/",makeInputEditMenu));
    inputOutput.add(makeInputEditMenu);

    makeOutputEditMenu =  new JMenuItem(new MENU_EDIT_Make_OutputAction("/icons/20px/",makeOutputEditMenu));
    inputOutput.add(makeOutputEditMenu);

    makePrivateEditMenu =  new JMenuItem(new MENU_EDIT_Make_PrivateAction("/icons/20px/",makePrivateEditMenu));
    inputOutput.add(makePrivateEditMenu);

    editMenu.add(inputOutput);

    addCloneEditMenu = new JMenuItem(new POPUP_MENU_Add_Temporal_Clone("/icons/20px/",addCloneEditMenu));
    editMenu.add(addCloneEditMenu);
    
  selectAllEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Select_All"));
  selectAllEditMenuItem.setAction(new MENU_EDIT_Select_AllAction(this, "/icons/20px/",selectAllEditMenuItem));
  selectAllEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Select_All_ACCELERATOR);
  selectAllEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(selectAllEditMenuItem);
  editMenu.addSeparator();
  // Node Properties
  nodePropEditMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"));
  nodePropEditMenuItem.setAction(new MENU_EDIT_Node_PropertiesAction(this, "/icons/20px/",nodePropEditMenuItem));
  nodePropEditMenuItem.setAccelerator(GarverenGUIConstants.MENU_EDIT_Node_Properties_ACCELERATOR);
  nodePropEditMenuItem.addMouseListener(mouseHandler);
  editMenu.add(nodePropEditMenuItem);
    // Add Menu listener

  editMenu.addMenuListener(new MENU_EDITListener());

  garverenMenuBar.add(editMenu);

  // View Menu
  viewMenu= new JMenu(GarverenGUIConstants.get("MENU_VIEW"));
  viewMenu.setMnemonic('v');

    // toggle Table
    toggleTableViewMenuItem=new JMenuItem();
    toggleTableViewMenuItem.setAction(new MENU_VIEW_Toggle_TablesAction("/icons/20px/",toggleTableViewMenuItem));
     toggleTableViewMenuItem.addMouseListener(mouseHandler);
    viewMenu.add( toggleTableViewMenuItem);


    // Show table
    showTablesViewMenuItem=new JMenuItem();
    showTablesViewMenuItem.setAction(new MENU_VIEW_Show_TablesAction("/icons/20px/",showTablesViewMenuItem));
    showTablesViewMenuItem.addMouseListener(mouseHandler);
    viewMenu.add(showTablesViewMenuItem);

    // Close table
    closeTablesViewMenuItem=new JMenuItem();
    closeTablesViewMenuItem.setAction( new MENU_VIEW_Close_TablesAction("/icons/20px/",closeTablesViewMenuItem));
    closeTablesViewMenuItem.addMouseListener(mouseHandler);
    viewMenu.add(closeTablesViewMenuItem);

    nodeLocatorViewMenuItem = new JMenuItem();
    nodeLocatorViewMenuItem.setAction(new MENU_VIEW_Node_LocatorAction("/icons/20px/", nodeLocatorViewMenuItem));
    nodeLocatorViewMenuItem.addMouseListener(mouseHandler);
  
  // Toggle belief bar
  viewMenu.addSeparator();
  toggleBeliefBarViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar"));
   toggleBeliefBarViewMenuItem.setAction(new MENU_VIEW_Toggle_Belief_BarAction(null, "/icons/20px/", toggleBeliefBarViewMenuItem));
   toggleBeliefBarViewMenuItem.addMouseListener(mouseHandler);
   viewMenu.add(toggleBeliefBarViewMenuItem);
   
  // Expand Node List
  expandNodeListViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"));
  expandNodeListViewMenuItem.setAction(new MENU_VIEW_Expand_Node_ListAction(this, "/icons/20px/",expandNodeListViewMenuItem));
  expandNodeListViewMenuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Expand_Node_List_ACCELERATOR);
  expandNodeListViewMenuItem.addMouseListener(mouseHandler);
  viewMenu.add(expandNodeListViewMenuItem);

  // Collapse Node List
  collapseNodeListViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"));
  collapseNodeListViewMenuItem.setAction(new MENU_VIEW_Collapse_Node_ListAction(this, "/icons/20px/",collapseNodeListViewMenuItem));
  collapseNodeListViewMenuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Collapse_Node_List_ACCELERATOR);
  collapseNodeListViewMenuItem.addMouseListener(mouseHandler);
  viewMenu.add(collapseNodeListViewMenuItem);

    // Private nodes
    togglePrivateNodesMenuItem=new JMenuItem(new MENU_VIEW_TogglePrivateNodes_Action("/icons/20px/",togglePrivateNodesMenuItem));
    togglePrivateNodesMenuItem.addMouseListener(mouseHandler);
    viewMenu.add(togglePrivateNodesMenuItem);

  viewMenu.addSeparator();
  // Lock Evidence File Menu Item
  lockEvidenceViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"));
  lockEvidenceViewMenuItem.setAction(new MENU_VIEW_Lock_EvidenceAction(this, "/icons/20px/",lockEvidenceViewMenuItem));
  lockEvidenceViewMenuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Lock_Evidence_ACCELERATOR);
  lockEvidenceViewMenuItem.addMouseListener(mouseHandler);
  viewMenu.add(lockEvidenceViewMenuItem);

  // Hide monitors
  hideMonitorsViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window"));
  hideMonitorsViewMenuItem.setAction(new MENU_VIEW_Hide_Monitor_WindowAction(this, "/icons/20px/",hideMonitorsViewMenuItem));
  hideMonitorsViewMenuItem.addMouseListener(mouseHandler);

  // Update monitor graphs item
  updateMonitorGraphsViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"));
  updateMonitorGraphsViewMenuItem.setAction(new MENU_VIEW_Update_All_Monitor_GraphsAction(this, "/icons/20px/",updateMonitorGraphsViewMenuItem));
  updateMonitorGraphsViewMenuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Update_All_Monitor_Graphs_ACCELERATOR);
  updateMonitorGraphsViewMenuItem.addMouseListener(mouseHandler);
  viewMenu.add(updateMonitorGraphsViewMenuItem);
  
  // Inference settings
  viewMenu.addSeparator();


  beliefMenu = new JMenu(new MENU_FILE_BeliefMenuAction("/icons/20px/",beliefMenu));
  // Belief precision submenu
  beliefPrecisionViewMenu= new JMenu(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision"));
  // The precision submenu gets its behaviour through setAction so that the cast further down can
  // read the same action back with getAction.
  beliefPrecisionViewMenu.setAction(new MENU_VIEW_Belief_PrecisionAction(this, "/icons/20px/",beliefPrecisionViewMenu));
  beliefPrecisionViewMenu.addMouseListener(mouseHandler);
  beliefMaxPrecisionViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Max_Precision"));
  beliefMaxPrecisionViewMenuItem.setAction(new MENU_VIEW_Belief_Max_PrecisionAction(this, "/icons/20px/",beliefMaxPrecisionViewMenuItem));
  beliefMaxPrecisionViewMenuItem.addMouseListener(mouseHandler);
  beliefPrecisionViewMenu.add(beliefMaxPrecisionViewMenuItem);

  // Prec 0
  beliefPrecisionViewMenu.addSeparator();
  beliefPrecisionPrec0ViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_0"));
  beliefPrecisionPrec0ViewMenuItem.setAction(new MENU_VIEW_Belief_Precision_Prec_0Action(this, "/icons/20px/",beliefPrecisionPrec0ViewMenuItem));
  beliefPrecisionPrec0ViewMenuItem.addMouseListener(mouseHandler);
  beliefPrecisionViewMenu.add(beliefPrecisionPrec0ViewMenuItem);
  // Prec 1
  beliefPrecisionPrec1ViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_1"));
  beliefPrecisionPrec1ViewMenuItem.setAction(new MENU_VIEW_Belief_Precision_Prec_1Action(this, "/icons/20px/",beliefPrecisionPrec1ViewMenuItem));
  beliefPrecisionPrec1ViewMenuItem.addMouseListener(mouseHandler);
  beliefPrecisionViewMenu.add(beliefPrecisionPrec1ViewMenuItem);
  // Prec 2
  beliefPrecisionPrec2ViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_2"));
  beliefPrecisionPrec2ViewMenuItem.setAction(new MENU_VIEW_Belief_Precision_Prec_2Action(this, "/icons/20px/",beliefPrecisionPrec2ViewMenuItem));
  beliefPrecisionPrec2ViewMenuItem.addMouseListener(mouseHandler);
  beliefPrecisionViewMenu.add(beliefPrecisionPrec2ViewMenuItem);
  // Prec 3
  beliefPrecisionPrec3ViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_3"));
  beliefPrecisionPrec3ViewMenuItem.setAction(new MENU_VIEW_Belief_Precision_Prec_3Action(this, "/icons/20px/",beliefPrecisionPrec3ViewMenuItem));
  beliefPrecisionPrec3ViewMenuItem.addMouseListener(mouseHandler);
  beliefPrecisionViewMenu.add(beliefPrecisionPrec3ViewMenuItem);
  // Prec 4
  beliefPrecisionPrec4ViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_4"));
  beliefPrecisionPrec4ViewMenuItem.setAction(new MENU_VIEW_Belief_Precision_Prec_4Action(this, "/icons/20px/",beliefPrecisionPrec4ViewMenuItem));
  beliefPrecisionPrec4ViewMenuItem.addMouseListener(mouseHandler);
  beliefPrecisionViewMenu.add(beliefPrecisionPrec4ViewMenuItem);
  beliefPrecisionViewMenu.addSeparator();

  beliefPrecisionNoBeliefViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_No_Belief"));
  beliefPrecisionNoBeliefViewMenuItem.setAction(new MENU_VIEW_Belief_Precision_No_BeliefAction(this, "/icons/20px/",beliefPrecisionNoBeliefViewMenuItem));
  beliefPrecisionNoBeliefViewMenuItem.addMouseListener(mouseHandler);
  beliefPrecisionViewMenu.add(beliefPrecisionNoBeliefViewMenuItem);

  beliefMenu.add(beliefPrecisionViewMenu);
    
    ((MENU_VIEW_Belief_PrecisionAction)beliefPrecisionViewMenu.getAction()).selectPrecision(preferences.precision);

  // Report Beliefs To File Menu Item
  reportBeliefsViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Report_Beliefs"));
  reportBeliefsViewMenuItem.setAction(new MENU_VIEW_Report_BeliefsAction(this, "/icons/20px/",reportBeliefsViewMenuItem));
  reportBeliefsViewMenuItem.addMouseListener(mouseHandler);
  beliefMenu.add(reportBeliefsViewMenuItem);

  // Export Beliefs To File Menu Item
  exportBeliefsViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Export_Beliefs"));
  exportBeliefsViewMenuItem.setAction(new MENU_VIEW_Export_BeliefsAction(this, "/icons/20px/",exportBeliefsViewMenuItem));
  exportBeliefsViewMenuItem.addMouseListener(mouseHandler);
  beliefMenu.add(exportBeliefsViewMenuItem);
  viewMenu.add(beliefMenu);

  // Tree menu
  treeMenu = new JMenu(new MENU_FILE_TreeMenuAction("/icons/20px/",treeMenu));
  // Show junction tree
  showJunctionTreeViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Show_JunctionTree"));
  showJunctionTreeViewMenuItem.setAction(new MENU_VIEW_Show_JunctionTreeAction("/icons/20px/",showJunctionTreeViewMenuItem));
  showJunctionTreeViewMenuItem.addMouseListener(mouseHandler);
  treeMenu.add(showJunctionTreeViewMenuItem);

  showComponentTreeViewMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Show_component_tree"));
  showComponentTreeViewMenuItem.setAction(new POPUP_MENU_Show_component_tree(this,"/icons/20px/",showComponentTreeViewMenuItem));
  showComponentTreeViewMenuItem.addMouseListener(mouseHandler);
  treeMenu.add(showComponentTreeViewMenuItem);
    
  viewMenu.add(treeMenu);

  // Report last error
  viewMenu.addSeparator();
  showLastErrorViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Show_Last_Error"));
  showLastErrorViewMenuItem.setAction(new MENU_VIEW_Show_Last_ErrorAction(this, "/icons/20px/",showLastErrorViewMenuItem));
  showLastErrorViewMenuItem.setAccelerator(GarverenGUIConstants.MENU_VIEW_Show_Last_Error_ACCELERATOR);
  showLastErrorViewMenuItem.addMouseListener(mouseHandler);
  viewMenu.add(showLastErrorViewMenuItem);
    // Zoom

  zoomViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Zoom"));
  zoomViewMenuItem.setAction(new MENU_VIEW_Zoom_Action(this, "/icons/20px/",zoomViewMenuItem));
  zoomViewMenuItem.addMouseListener(mouseHandler);

  viewMenu.addSeparator();
  
  // Instance menu with submenu items
  instanceMenu = new JMenu(new MENU_FILE_InstanceMenuAction("/icons/20px/",instanceMenu));
    //Collpase Instance Nodes
  collapseInstanceNodesViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Collapse_Instance_Nodes"));
  collapseInstanceNodesViewMenuItem.setAction(new MENU_VIEW_Collapse_Instance_Nodes_Action(this, "/icons/20px/",collapseInstanceNodesViewMenuItem));
  collapseInstanceNodesViewMenuItem.addMouseListener(mouseHandler);
  instanceMenu.add(collapseInstanceNodesViewMenuItem);
  //Expand Instance Nodes
  expandInstanceNodesViewMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Expand_Instance_Nodes"));
  expandInstanceNodesViewMenuItem.setAction(new MENU_VIEW_Expand_Instance_Nodes_Action(this, "/icons/20px/",expandInstanceNodesViewMenuItem));
  expandInstanceNodesViewMenuItem.addMouseListener(mouseHandler);
  instanceMenu.add(expandInstanceNodesViewMenuItem);
  viewMenu.add(instanceMenu);
  showClassViewMenuItem= new JMenuItem(GarverenGUIConstants.get("POPUPDRAWMENU_Show_class"));
  showClassViewMenuItem.setAction(new POPUP_MENU_Show_instance_class(this, "/icons/20px/",showClassViewMenuItem));
  showClassViewMenuItem.addMouseListener(mouseHandler);
  viewMenu.add(showClassViewMenuItem);
  viewMenu.addSeparator();
  informationViewMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_VIEW_Information"));
  informationViewMenuItem.setAction(new MENU_VIEW_InformationAction(this, "/icons/20px/", informationViewMenuItem));
  informationViewMenuItem.addMouseListener(mouseHandler);
  viewMenu.add(informationViewMenuItem);
  garverenMenuBar.add(viewMenu);


  // Network Menu
  networkMenu= new JMenu(GarverenGUIConstants.get("MENU_NETWORK"));
  networkMenu.setMnemonic('n');
  // Initialize
  initializeNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Initialize"));
  initializeNetworkMenuItem.setAction(new MENU_NETWORK_InitializeAction(this, "/icons/20px/",initializeNetworkMenuItem));
  initializeNetworkMenuItem.addMouseListener(mouseHandler);
  networkMenu.add(initializeNetworkMenuItem);


  networkMenu.addSeparator();
    
    learningMenu = new JMenu(new MENU_FILE_LearningMenuAction("/icons/20px/",learningMenu));
    
    structuralLearningFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Structural_Learning"));	
    structuralLearningFileMenuItem.setAction(new MENU_FILE_Structural_LearningAction(this, "/icons/20px/",structuralLearningFileMenuItem));	
    structuralLearningFileMenuItem.addMouseListener(mouseHandler); 
    learningMenu.add(structuralLearningFileMenuItem);
    
    tanLearningFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_TAN_Learning"));    
    tanLearningFileMenuItem.setAction(new MENU_FILE_TAN_LearningAction(this, "/icons/20px/",tanLearningFileMenuItem));      
    tanLearningFileMenuItem.addMouseListener(mouseHandler); 
    learningMenu.add(tanLearningFileMenuItem);

      nbFineTuneMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_NBFineTuning"));
      nbFineTuneMenuItem.setAction(new MENU_FILE_NBFineTuningAction(this, "/icons/20px/",nbFineTuneMenuItem));
      nbFineTuneMenuItem.addMouseListener(mouseHandler);
      learningMenu.add(nbFineTuneMenuItem);
    
  // Adaptation
  adaptationNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Adaptation"));
  adaptationNetworkMenuItem.setAction(new MENU_NETWORK_AdaptationAction(this, "/icons/20px/",adaptationNetworkMenuItem));
  adaptationNetworkMenuItem.addMouseListener(mouseHandler);
  learningMenu.add(adaptationNetworkMenuItem);

  // EM learning
  emLearningNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_EM_Learning"));
  emLearningNetworkMenuItem.setAction(new MENU_NETWORK_EM_LearningAction(this, "/icons/20px/",emLearningNetworkMenuItem));
  emLearningNetworkMenuItem.addMouseListener(mouseHandler);
    learningMenu.add(emLearningNetworkMenuItem);
    networkMenu.add(learningMenu);

  // Propagation
    propagationNetworkMenu = new JMenu(new MENU_NETWORK_Propagation("/icons/20px/",propagationNetworkMenu));
  propSumNormalNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"));
  propSumNormalNetworkMenuItem.setAction(new MENU_NETWORK_Prop_Sum_NormalAction(this, "/icons/20px/",propSumNormalNetworkMenuItem));
  propSumNormalNetworkMenuItem.addMouseListener(mouseHandler);
  propagationNetworkMenu.add(propSumNormalNetworkMenuItem);
  updatePoliciesNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies"));
  updatePoliciesNetworkMenuItem.setAction(new MENU_NETWORK_Update_PoliciesAction(this, "/icons/20px/",updatePoliciesNetworkMenuItem));
  updatePoliciesNetworkMenuItem.addMouseListener(mouseHandler);
  propagationNetworkMenu.add(updatePoliciesNetworkMenuItem);

  propMaxNormalNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal"));
  propMaxNormalNetworkMenuItem.setAction(new MENU_NETWORK_Prop_Max_NormalAction(this, "/icons/20px/",propMaxNormalNetworkMenuItem));
  propMaxNormalNetworkMenuItem.addMouseListener(mouseHandler);
  propagationNetworkMenu.add(propMaxNormalNetworkMenuItem);

  // Propagation fast retract
  propSumFastRetractNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Fast_Retract"));
  propSumFastRetractNetworkMenuItem.setAction(new MENU_NETWORK_Prop_Sum_Fast_RetractAction(this, "/icons/20px/",propSumFastRetractNetworkMenuItem));
  propSumFastRetractNetworkMenuItem.addMouseListener(mouseHandler);
  propagationNetworkMenu.add(propSumFastRetractNetworkMenuItem);


  propMaxFastRetractNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Fast_Retract"));
  propMaxFastRetractNetworkMenuItem.setAction(new MENU_NETWORK_Prop_Max_Fast_RetractAction(this, "/icons/20px/",propMaxFastRetractNetworkMenuItem));
  propMaxFastRetractNetworkMenuItem.addMouseListener(mouseHandler);
  propagationNetworkMenu.add(propMaxFastRetractNetworkMenuItem);

  networkMenu.add(propagationNetworkMenu);

  networkMenu.addSeparator();
  // Simulate
  simulateMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Simulate"));
  simulateMenuItem.setAction(new MENU_NETWORK_SimulateAction(this, "/icons/20px/",simulateMenuItem));
  simulateMenuItem.addMouseListener(mouseHandler);
  networkMenu.add(simulateMenuItem);

  networkMenu.addSeparator();
  // Enter Likelihood
  enterLikelihoodNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"));
  enterLikelihoodNetworkMenuItem.setAction(new MENU_NETWORK_Enter_LikelihoodAction(this, "/icons/20px/",enterLikelihoodNetworkMenuItem));
    enterLikelihoodNetworkMenuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Enter_LikeliHood_ACCELERATOR);
  enterLikelihoodNetworkMenuItem.addMouseListener(mouseHandler);
  networkMenu.add(enterLikelihoodNetworkMenuItem);

  // Retract Evidence
  retractEvidNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Retract_Node"));
  retractEvidNetworkMenuItem.setAction(new MENU_NETWORK_Retract_NodeAction(this, "/icons/20px/",retractEvidNetworkMenuItem));
  retractEvidNetworkMenuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Retract_Node_ACCELERATOR);
  retractEvidNetworkMenuItem.addMouseListener(mouseHandler);
  networkMenu.add(retractEvidNetworkMenuItem);

  // Retract All Evidence
  retractAllEvidNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Retract_Node_All"));
  retractAllEvidNetworkMenuItem.setAction(new MENU_NETWORK_Retract_NodesAction(this, "/icons/20px/",retractEvidNetworkMenuItem));
  retractAllEvidNetworkMenuItem.addMouseListener(mouseHandler);
  networkMenu.add(retractAllEvidNetworkMenuItem);

  networkMenu.addSeparator();

  analysisNetworkMenu = new JMenu(GarverenGUIConstants.get("MENU_NETWORK_Analysis_Menu"));
  analysisNetworkMenu.setIcon(GarverenGUIConstants.readImageIcon("/icons/20px/" +  GarverenIcons.ANALYSIS.getValue()));

  //d-separation menu
  JMenu d_sep = new JMenu();
  JMenu d_sepMenu = new JMenu(new MENU_NETWORK_D_Separation("/icons/20px/",d_sep));
  dSeparationNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_D_Separation"));
  dSeparationNetworkMenuItem.setAction(new MENU_NETWORK_D_SeparationAction("/icons/20px/",dSeparationNetworkMenuItem));
  dSeparationNetworkMenuItem.addMouseListener(mouseHandler);
  d_sepMenu.add(dSeparationNetworkMenuItem);


  markovBlanketNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Markov_Blanket"));
  markovBlanketNetworkMenuItem.setAction(new MENU_NETWORK_Markov_BlanketAction("/icons/20px/", markovBlanketNetworkMenuItem));
  markovBlanketNetworkMenuItem.addMouseListener(mouseHandler);
  d_sepMenu.add(markovBlanketNetworkMenuItem);
  analysisNetworkMenu.add(d_sepMenu);


  limidsRequisiteParentsMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Parents"));
  limidsRequisiteParentsMenuItem.setAction(new MENU_NETWORK_LIMIDs_Requisite_ParentsAction("/icons/20px/", limidsRequisiteParentsMenuItem));
  limidsRequisiteParentsMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(limidsRequisiteParentsMenuItem);

  limidsRequisiteAncestorsMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Ancestors"));
  limidsRequisiteAncestorsMenuItem.setAction(new MENU_NETWORK_LIMIDs_Requisite_AncestorsAction("/icons/20px/", limidsRequisiteAncestorsMenuItem));
  limidsRequisiteAncestorsMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(limidsRequisiteAncestorsMenuItem);

  //Conflict resolution
  getConflictResolutionsNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"));
  getConflictResolutionsNetworkMenuItem.setAction(new MENU_NETWORK_Get_Conflict_ResolutionsAction(this, "/icons/20px/", getConflictResolutionsNetworkMenuItem));
  getConflictResolutionsNetworkMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(getConflictResolutionsNetworkMenuItem);

  //SE analysis
  seAnalysisMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis"));
  seAnalysisMenuItem.setAction(new MENU_NETWORK_SE_AnalysisAction(this, "/icons/20px/", seAnalysisMenuItem));
  seAnalysisMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(seAnalysisMenuItem);

  //Utility sensitivity
  utilitySensitivityMenuItem = new JMenuItem(GarverenGUIConstants.get("UtilitySensitivity_Title"));
  utilitySensitivityMenuItem.setAction(new MENU_UtilitySensitivityAction(this,"/icons/20px/", utilitySensitivityMenuItem));
  // Utility and decision sensitivity start disabled. Unlike most items, they get no mouse
  // listener.
  utilitySensitivityMenuItem.setEnabled(false);
  analysisNetworkMenu.add(utilitySensitivityMenuItem);

  decisionSensitivityMenuItem = new JMenuItem(GarverenGUIConstants.get("DecisionSensitivity_Title") );
  decisionSensitivityMenuItem.setAction(new MENU_NETWORK_Decision_SensitivityAction(this,"/icons/20px/",decisionSensitivityMenuItem));
  decisionSensitivityMenuItem.setEnabled(false);
  analysisNetworkMenu.add(decisionSensitivityMenuItem);

  //Value of Information analysis
  valueOfInformationAnalysisMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Value_of_Information_Analysis"));
  valueOfInformationAnalysisMenuItem.setAction(new MENU_NETWORK_Value_of_Information_AnalysisAction(this,"/icons/20px/",valueOfInformationAnalysisMenuItem));
  valueOfInformationAnalysisMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(valueOfInformationAnalysisMenuItem);

  //PMIAction
  PMIActionNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
  PMIActionNetworkMenuItem.setAction(new MENU_NETWORK_PMIAction(this,"/icons/20px/",PMIActionNetworkMenuItem));
  PMIActionNetworkMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(PMIActionNetworkMenuItem);

  convolutionNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Convolution"));
  convolutionNetworkMenuItem.setAction(new MENU_NETWORK_ConvolutionAction(this,"/icons/20px/",convolutionNetworkMenuItem));
  convolutionNetworkMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(convolutionNetworkMenuItem);

  //XOI model calculation
  xoiModelNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_XOIModel"));
  xoiModelNetworkMenuItem.setAction(new MENU_NETWORK_XOIModelAction(this,"/icons/20px/",xoiModelNetworkMenuItem));
  xoiModelNetworkMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(xoiModelNetworkMenuItem);

  //Joint analysis calculation
  jointAnalysisNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Joint_Analysis"));
  jointAnalysisNetworkMenuItem.setAction(new MENU_NETWORK_Joint_AnalysisAction(this, "/icons/20px/", jointAnalysisNetworkMenuItem));
  jointAnalysisNetworkMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(jointAnalysisNetworkMenuItem);

  // Correlation analysis
  correlationNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("Correlation_Analysis"));
  correlationNetworkMenuItem.setAction(new MENU_NETWORK_Correlation_AnalysisAction(this,"/icons/20px/",correlationNetworkMenuItem));
  correlationNetworkMenuItem.addMouseListener(mouseHandler);
  analysisNetworkMenu.add(correlationNetworkMenuItem);
    
    // Distance analysis
    distanceNetworkMenuItem = new JMenuItem(GarverenGUIConstants.get("Distance_Analysis"));
    distanceNetworkMenuItem.setAction(new MENU_NETWORK_Distance_AnalysisAction(this, "/icons/20px/", distanceNetworkMenuItem));
    distanceNetworkMenuItem.addMouseListener(mouseHandler);
    analysisNetworkMenu.add(distanceNetworkMenuItem);

  networkMenu.add(analysisNetworkMenu);

  networkMenu.addSeparator();
  // Edit Network
  editNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Edit"));
  editNetworkMenuItem.setAction(new MENU_NETWORK_EditAction(this, "/icons/20px/",editNetworkMenuItem));
  editNetworkMenuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Edit_ACCELERATOR);
  editNetworkMenuItem.addMouseListener(mouseHandler);
  networkMenu.add(editNetworkMenuItem);

  // Compile Network
  compileNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Recompile"));
  compileNetworkMenuItem.setAction(new MENU_NETWORK_RecompileAction(this, "/icons/20px/",compileNetworkMenuItem));
  compileNetworkMenuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Recompile_ACCELERATOR);
  compileNetworkMenuItem.addMouseListener(mouseHandler);

  networkMenu.add(compileNetworkMenuItem);
  // compile item is hidden
  compileNetworkMenuItem.setVisible(false);

  runNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Run_mode"));
  runNetworkMenuItem.setAction(new MENU_NETWORK_Run_modeAction(this, "/icons/20px/",runNetworkMenuItem));
  runNetworkMenuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Run_mode_ACCELERATOR);
  runNetworkMenuItem.addMouseListener(mouseHandler);

  networkMenu.add(runNetworkMenuItem);
  //run network
  runNetworkMenuItem.setVisible(true);

  networkMenu.addSeparator();
    // Save Elimination order
    saveEliminationOrderMenuItem=new JMenuItem(new MENU_NETWORK_Save_Elimination_OrderAction("/icons/20px/",saveEliminationOrderMenuItem));
    saveEliminationOrderMenuItem.addMouseListener(mouseHandler);
    networkMenu.add(saveEliminationOrderMenuItem);

  networkMenu.addSeparator();
  // Network Properties
  propertiesNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
  propertiesNetworkMenuItem.setAction(new MENU_NETWORK_Network_PropertiesAction(this, "/icons/20px/",propertiesNetworkMenuItem));
  propertiesNetworkMenuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Network_Properties_ACCELERATOR);
  propertiesNetworkMenuItem.addMouseListener(mouseHandler);
  networkMenu.add(propertiesNetworkMenuItem);

  // Rename Network
  renameNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Rename"));
  renameNetworkMenuItem.setAction(new MENU_NETWORK_RenameAction(this, "/icons/20px/",renameNetworkMenuItem));
  renameNetworkMenuItem.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Rename_Network_ACCELERATOR);
  renameNetworkMenuItem.addMouseListener(mouseHandler);
  networkMenu.add(renameNetworkMenuItem);


  // Statistics
  statisticsNetworkMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Statistics"));
  statisticsNetworkMenuItem.setAction(new MENU_NETWORK_StatisticsAction(this, "/icons/20px/",statisticsNetworkMenuItem));
  statisticsNetworkMenuItem.addMouseListener(mouseHandler);
  networkMenu.add(statisticsNetworkMenuItem);


	importModelInformationNetworkMenuItem=new JMenuItem(new MENU_NETWORK_Import_Model_InformationAction("/icons/20px/",importModelInformationNetworkMenuItem));
	importModelInformationNetworkMenuItem.addMouseListener(mouseHandler);
	networkMenu.add(importModelInformationNetworkMenuItem);
	layoutNetworkMenuItem=new JMenuItem(new MENU_NETWORK_LayoutAction("/icons/20px/",layoutNetworkMenuItem));
	layoutNetworkMenuItem.addMouseListener(mouseHandler);
	networkMenu.add(layoutNetworkMenuItem);
	documentNetworkMenuItem=new JMenuItem(new MENU_NETWORK_DocumentAction("/icons/20px/",documentNetworkMenuItem));
	documentNetworkMenuItem.addMouseListener(mouseHandler);
	networkMenu.add(documentNetworkMenuItem);
  flipNetworkMenuItem=new JMenuItem(new MENU_NETWORK_FlipAction("/icons/20px/",flipNetworkMenuItem));
	flipNetworkMenuItem.addMouseListener(mouseHandler);
	networkMenu.add(flipNetworkMenuItem);
	

  networkMenu.addSeparator();
    traverseInstanceNetworkMenuItem=new JMenuItem(new MENU_NETWORK_Traverse_InstanceAction("/icons/20px/",traverseInstanceNetworkMenuItem));
    traverseInstanceNetworkMenuItem.addMouseListener(mouseHandler);
    networkMenu.add(traverseInstanceNetworkMenuItem);

    networkMenu.addSeparator();
   
    networkMenu.addSeparator();
    addExperienceTableToAllNetworkMenuItem=new JMenuItem(GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table_to_all"));
    addExperienceTableToAllNetworkMenuItem.setAction(new POPUP_MENU_Add_experience_table_to_all(this,"/icons/20px/",addExperienceTableToAllNetworkMenuItem));
    addExperienceTableToAllNetworkMenuItem.addMouseListener(mouseHandler);
    networkMenu.add(addExperienceTableToAllNetworkMenuItem);

    addFadingTableToAllNetworkMenuItem=new JMenuItem(GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table_to_all"));
    addFadingTableToAllNetworkMenuItem.setAction(new POPUP_MENU_Add_fading_table_to_all(this,"/icons/20px/",addFadingTableToAllNetworkMenuItem));
    addFadingTableToAllNetworkMenuItem.addMouseListener(mouseHandler);
    networkMenu.add(addFadingTableToAllNetworkMenuItem);

    networkMenu.addSeparator();
    
    // Update global groups (nodes and links)
    updateGlobalHrGroupsMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_NETWORK_Update_global_node_and_link_groups"));
    updateGlobalHrGroupsMenuItem.setAction(new MENU_NETWORK_Update_global_hr_groups(this,"/icons/20px/",updateGlobalHrGroupsMenuItem));
    updateGlobalHrGroupsMenuItem.addMouseListener(mouseHandler);
    networkMenu.add(updateGlobalHrGroupsMenuItem);

  garverenMenuBar.add(networkMenu);

  // Options menu
  optionsMenu= new JMenu(GarverenGUIConstants.get("MENU_OPTIONS"));
  optionsMenu.setMnemonic('o');
  //Align Submenu
  alignOptionsMenu = new JMenu();
  alignOptionsMenu.setAction(new MENU_OPTIONS_Align("/icons/20px/",alignOptionsMenu));
  alighRightOptionsMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Right"));
  alighRightOptionsMenuItem.setAction(new MENU_OPTIONS_Align_RightAction(this, "/icons/20px/",alighRightOptionsMenuItem));
  alighRightOptionsMenuItem.addMouseListener(mouseHandler);
  alignOptionsMenu.add(alighRightOptionsMenuItem);
  
  alignLeftOptionsMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Left"));
  alignLeftOptionsMenuItem.setAction(new MENU_OPTIONS_Align_LeftAction(this, "/icons/20px/",alignLeftOptionsMenuItem));
  alignLeftOptionsMenuItem.addMouseListener(mouseHandler);
  alignOptionsMenu.add(alignLeftOptionsMenuItem);

  alignTopOptionsMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Top"));
  alignTopOptionsMenuItem.setAction(new MENU_OPTIONS_Align_TopAction(this, "/icons/20px/",alignTopOptionsMenuItem));
  alignTopOptionsMenuItem.addMouseListener(mouseHandler);
  alignOptionsMenu.add(alignTopOptionsMenuItem);
  
  alignBottomOptionsMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Bottom"));
  alignBottomOptionsMenuItem.setAction(new MENU_OPTIONS_Align_BottomAction(this, "/icons/20px/",alignBottomOptionsMenuItem));
  alignBottomOptionsMenuItem.addMouseListener(mouseHandler);
  alignOptionsMenu.add(alignBottomOptionsMenuItem);
  alignOptionsMenu.addSeparator();
  
 snapToGridOptionsMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Align_Snap_To_Grid"));
 snapToGridOptionsMenuItem.setAction(new MENU_OPTIONS_Align_Snap_To_GridAction(this, "/icons/20px/",snapToGridOptionsMenuItem));
 snapToGridOptionsMenuItem.addMouseListener(mouseHandler);
alignOptionsMenu.add(snapToGridOptionsMenuItem);

optionsMenu.add(alignOptionsMenu);

  optionsMenu.addSeparator();
  // Preferences
  preferencesOptionsMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_OPTIONS_Preferences"));
  preferencesOptionsMenuItem.setAction(new MENU_OPTIONS_PreferencesAction(this, "/icons/20px/",preferencesOptionsMenuItem));
  preferencesOptionsMenuItem.addMouseListener(mouseHandler);
  optionsMenu.add(preferencesOptionsMenuItem);

  garverenMenuBar.add(optionsMenu);

  // The windows menu
  windowsMenu= new JMenu(GarverenGUIConstants.get("MENU_WINDOWS"));
  windowsMenu.setMnemonic('i');
  // Cascade
  cascadeWindowsMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_WINDOWS_Cascade"));
  cascadeWindowsMenuItem.setAction(new MENU_WINDOWS_CascadeAction(this, "/icons/20px/",cascadeWindowsMenuItem));
  cascadeWindowsMenuItem.addMouseListener(mouseHandler);
  windowsMenu.add(cascadeWindowsMenuItem);
  // Tile Horizontal
  tileHorizontalWindowsMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal"));
  tileHorizontalWindowsMenuItem.setAction(new MENU_WINDOWS_Tile_HorizontalAction(this, "/icons/20px/",tileHorizontalWindowsMenuItem));
  tileHorizontalWindowsMenuItem.addMouseListener(mouseHandler);
  windowsMenu.add(tileHorizontalWindowsMenuItem);
  // Tile Vertical
  tileVerticalWindowsMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical"));
  tileVerticalWindowsMenuItem.setAction(new MENU_WINDOWS_Tile_VerticalAction(this, "/icons/20px/",tileVerticalWindowsMenuItem));
  tileVerticalWindowsMenuItem.addMouseListener(mouseHandler);
  windowsMenu.add(tileVerticalWindowsMenuItem);
  // Close All
  closeAllWindowsMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_WINDOWS_Close_All"));
  closeAllWindowsMenuItem.setAction(new MENU_WINDOWS_Close_AllAction(this, "/icons/20px/",closeAllWindowsMenuItem));
  closeAllWindowsMenuItem.addMouseListener(mouseHandler);
    
  // Close All is offered only when Garveren.USEPROJECTFRAME is false, and Minimize All only when it
  // is true. Both items and their actions are built either way, so exactly one of the two appears
  // in the Windows menu.
  if (!Garveren.USEPROJECTFRAME) {
    windowsMenu.add(closeAllWindowsMenuItem);
  }
    
  minimizeAllWindowsMenuItem = new JMenuItem(GarverenGUIConstants.get("WINDOWS_MENU_Minimize_all_frames"));
  minimizeAllWindowsMenuItem.setAction(new MENU_WINDOWS_Minimize_AllAction(this,"/icons/20px/",minimizeAllWindowsMenuItem));
  minimizeAllWindowsMenuItem.addMouseListener(mouseHandler);
    if(Garveren.USEPROJECTFRAME){
        windowsMenu.add(minimizeAllWindowsMenuItem);
    }
  // Add Dynamic Menu Items
  openWindowsMenu = new JLongMenu(new MENU_WINDOWS_Windows("/icons/20px/",openWindowsMenu));
    // create the list model
    windowsListModel = new DefaultListModel();
    // Only one entry can be selected at a time, matching the single name passed to
    // selectNetworkFrame.
    windowsList = new JList(windowsListModel);
    windowsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    windowsList.setBorder(BorderFactory.createLoweredBevelBorder());
    windowsList.addListSelectionListener(new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e){
            int index = windowsList.getSelectedIndex();
            // getSelectedIndex returns -1 when nothing is selected, for example after the
            // selection or the model is cleared. The check keeps get(-1) from throwing.
            if( index >= 0 ){
                // The cast requires every entry in windowsListModel to be a String naming a
                // network frame. Any other element type throws ClassCastException here, inside the
                // listener.
                String name = (String)windowsListModel.get(index);
                try{
                    selectNetworkFrame(name);
                }catch(Exception ex){
                    new GarverenGUIError(ex);
                }
            }
        }
    });
    windowsList.setEnabled(true);
    
  // The open-windows submenu is the last entry in the Windows menu.
  windowsMenu.add(openWindowsMenu);
  garverenMenuBar.add(windowsMenu);
    
  // The wizards menu
    wizardMenu= new JMenu("Wizards");
          wizardMenu.setMnemonic('W');

    // Learning
   learningWizardsMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_WIZARDS_Learning"));
   learningWizardsMenuItem.setAction(new MENU_WIZARDS_LearningAction(this, "/icons/20px/",learningWizardsMenuItem));
   learningWizardsMenuItem.addMouseListener(mouseHandler);
   wizardMenu.add(learningWizardsMenuItem);

    // Structural learning
    structuralLearningWizardsMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_WIZARDS_SL"));
    structuralLearningWizardsMenuItem.setAction(new MENU_WIZARDS_SLAction(this, "/icons/20px/",structuralLearningWizardsMenuItem));
    structuralLearningWizardsMenuItem.addMouseListener(mouseHandler);
    wizardMenu.add(structuralLearningWizardsMenuItem);

   // EM Learning
    emLearningWizardsMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_WIZARDS_EMLearning"));
    emLearningWizardsMenuItem.setAction(new MENU_WIZARDS_EMLearningAction(this, "/icons/20px/",emLearningWizardsMenuItem));
    emLearningWizardsMenuItem.addMouseListener(mouseHandler);
    wizardMenu.add(emLearningWizardsMenuItem);

    analysisWizardsMenuItem = new JMenuItem(GarverenGUIConstants.get("AW_Title"));
    analysisWizardsMenuItem.setAction(new MENU_WIZARDS_AnalysisAction(this, "/icons/20px/",analysisWizardsMenuItem));
    // These wizard items start disabled, and nothing in this method enables them.
    analysisWizardsMenuItem.setEnabled(false);
    wizardMenu.add(analysisWizardsMenuItem);

    hiddenNodeAnalyzerMenuItem = new JMenuItem(GarverenGUIConstants.get("HNA_Title"));
    hiddenNodeAnalyzerMenuItem.setAction(new MENU_WIZARDS_HiddenNodeAnalyzerAction(this, "/icons/20px/", hiddenNodeAnalyzerMenuItem));
    hiddenNodeAnalyzerMenuItem.setEnabled(false);
    wizardMenu.add(hiddenNodeAnalyzerMenuItem);

    featureSelectionAnalyzerMenuItem = new JMenuItem(GarverenGUIConstants.get("FSA_Title"));
    featureSelectionAnalyzerMenuItem.setAction(new MENU_WIZARDS_FeatureSelectionAnalyzerAction(this, "/icons/20px/", featureSelectionAnalyzerMenuItem));
    featureSelectionAnalyzerMenuItem.setEnabled(false);
    wizardMenu.add(featureSelectionAnalyzerMenuItem);

    adaptationWizardsMenuItem = new JMenuItem(GarverenGUIConstants.get("ADAPTWIZ_dialog_title"));
    adaptationWizardsMenuItem.setAction(new MENU_WIZARDS_AdaptAction(this,"/icons/20px/",adaptationWizardsMenuItem));
    adaptationWizardsMenuItem.setEnabled(false);
    wizardMenu.add(adaptationWizardsMenuItem);
    
    sensitivityWizardsMenuItem = new JMenuItem(GarverenGUIConstants.get("PSW_Title"));
    sensitivityWizardsMenuItem.setAction(new MENU_WIZARDS_SensitivityAction(this,"/icons/20px/",sensitivityWizardsMenuItem));
    sensitivityWizardsMenuItem.setEnabled(false);
    wizardMenu.add(sensitivityWizardsMenuItem);
    
    codeWizardMenuItem = new JMenuItem("Code Wizard");
    codeWizardMenuItem.setAction(new MENU_WIZARDS_CodeAction(this,"/icons/20px/",codeWizardMenuItem));
    codeWizardMenuItem.setEnabled(false);
    wizardMenu.add(codeWizardMenuItem);

  garverenMenuBar.add(wizardMenu);


  // The help menu
  helpMenu= new JMenu(GarverenGUIConstants.get("MENU_HELP"));
  helpMenu.setMnemonic('h');
  // Help Topics
  topicsHelpMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_HELP_Help_Topics"));
  topicsHelpMenuItem.setAction(new MENU_HELP_Help_TopicsAction(this, "/icons/20px/",topicsHelpMenuItem));
  topicsHelpMenuItem.setAccelerator(GarverenGUIConstants.MENU_HELP_Help_Topics_ACCELERATOR);
  topicsHelpMenuItem.addMouseListener(mouseHandler);
  helpMenu.add(topicsHelpMenuItem);
  helpMenu.addSeparator();
  // Garveren web site
  garverenWebSiteHelpMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_HELP_Garveren_Web_Site"));
  garverenWebSiteHelpMenuItem.setAction(new MENU_HELP_Garveren_Web_SiteAction(this, "/icons/20px/",garverenWebSiteHelpMenuItem));
  garverenWebSiteHelpMenuItem.addMouseListener(mouseHandler);
  helpMenu.add(garverenWebSiteHelpMenuItem);
  // Report a Bug
  bugReportHelpMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_HELP_Bug_Report"));
  bugReportHelpMenuItem.setAction(new MENU_HELP_Bug_ReportAction(this, "/icons/20px/",bugReportHelpMenuItem));
  bugReportHelpMenuItem.addMouseListener(mouseHandler);
  helpMenu.add(bugReportHelpMenuItem);

  // Questionnaire
  questionaireHelpMenuItem=
      new JMenuItem(
                    new MENU_HELP_QuestionnaireAction("/icons/20px/",questionaireHelpMenuItem)
                    );
  questionaireHelpMenuItem.addMouseListener(mouseHandler);
  helpMenu.add(questionaireHelpMenuItem);

  // About
  aboutHelpMenuItem= new JMenuItem(GarverenGUIConstants.get("MENU_HELP_About"));
  aboutHelpMenuItem.setAction(new MENU_HELP_AboutAction(this, "/icons/20px/",aboutHelpMenuItem));
  aboutHelpMenuItem.addMouseListener(mouseHandler);
  
  helpMenu.addSeparator();
  helpMenu.add(aboutHelpMenuItem);
  // shortcut
  helpMenu.addSeparator();
  shortcutMenuItem = new JMenuItem(GarverenGUIConstants.get("SHORTCUTS"));
  shortcutMenuItem.setAction(new MENU_HELP_Shortcut(this, "/icons/20px/",shortcutMenuItem));
  helpMenu.add(shortcutMenuItem);

  if (Platform.mac) {
      try {
          // On macOS, the About handler class is loaded by name through the system class loader
          // and instantiated for its side effects. The Help menu goes on the menu bar only if that
          // succeeds. Any Throwable, including a missing class, is printed, and the Help menu is
          // then left off the menu bar.
          ClassLoader.getSystemClassLoader().loadClass("COM.garveren.HGUI.MacOSAboutHandler").newInstance();
          garverenMenuBar.add(helpMenu);
      } catch (Throwable t) {
          t.printStackTrace();
      }
  } else {
      // On every other platform, the Help menu is added unconditionally.
      garverenMenuBar.add(helpMenu);
  }
  garverenMenuBar.setBorderPainted(false);


    // toolbars
  // Add new
  JButton btn = new JButton();
  // Toolbar buttons get new action instances that use the 30px icon set. These are separate
  // objects from the 20px actions on the menu items, so enabling or disabling one does not change
  // the other.
  MENU_FILE_NewAction action = new MENU_FILE_NewAction(this, "/icons/30px/",(JButton)btn);
  btn.setAction(action);
  // setAction copied the action's NAME into the button text, and clearing it here leaves an
  // icon-only toolbar button. Moving this line above setAction would bring the text back.
  btn.setText("");
  btn.setMargin(new GarverenInsets());
    // Only the New button registers its own key binding. Its accelerator goes in the
    // WHEN_IN_FOCUSED_WINDOW map, so it fires whenever the frame is focused, not just when the
    // button has focus. The input-map value and the action-map key are the same localized label
    // string; they must stay identical or the binding finds no action.
    btn.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(GarverenGUIConstants.MENU_FILE_New_ACCELERATOR, GarverenGUIConstants.get("MENU_FILE_New"));
    btn.getActionMap().put(GarverenGUIConstants.get("MENU_FILE_New"),action);
    // setAction also sets the tooltip from the action's SHORT_DESCRIPTION. This explicit tooltip
    // must therefore follow setAction, or it would be overwritten.
    btn.setToolTipText(getConsDesc(action));
  mainToolBar.add(btn);
    // The index given to tools.add records the action's place in the toolbar sequence, from 0 for
    // New up to 9 for Cascade. Keep these indices in step when buttons are reordered or inserted.
    tools.add(0,action);
 // Add open
    btn = new JButton();
    MENU_FILE_OpenAction action1 = new MENU_FILE_OpenAction(this, "/icons/30px/",(JButton)btn);
    btn.setAction(action1);
    btn.setToolTipText(getConsDesc(action1));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
   tools.add(1,action1);
  // Add save
    btn = new JButton();
   MENU_FILE_SaveAction action2 = new MENU_FILE_SaveAction(this, "/icons/30px/",(JButton)btn);
    btn.setAction(action2);
    btn.setToolTipText(getConsDesc(action2));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
   tools.add(2,action2);
  mainToolBar.addSeparator();
  // Add copy
    btn = new JButton();
    MENU_EDIT_CopyAction action3 = new MENU_EDIT_CopyAction(this, "/icons/30px/",(JButton)btn);
    btn.setAction(action3);
    btn.setToolTipText(getConsDesc(action3));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
     tools.add(3,action3);
// Add cut
  btn = new JButton();
    MENU_EDIT_CutAction action4 = new MENU_EDIT_CutAction(this, "/icons/30px/",(JButton)btn);
    btn.setAction(action4);
    btn.setToolTipText(getConsDesc(action4));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
   tools.add(4,action4);
  // Add paste
    btn = new JButton();
    MENU_EDIT_PasteAction action5 = new MENU_EDIT_PasteAction(this, "/icons/30px/",(JButton)btn);
    btn.setAction(action5);
    btn.setToolTipText(getConsDesc(action5));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
    tools.add(5,action5);
  // Add delete
    btn = new JButton();
  MENU_EDIT_DeleteAction action6 = new MENU_EDIT_DeleteAction(this, "/icons/30px/",(JButton)btn);
    btn.setAction(action6);
    btn.setToolTipText(getConsDesc(action6));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
    tools.add(6,action6);
    mainToolBar.addSeparator();

  //button to rearrange windows
  JPopupMenu rearrangeNetworks = new JPopupMenu();
  GarverenNetworkFrame.MenuButton mb;
    // One toolbar button opens a popup holding the Tile Horizontal, Tile Vertical and Cascade
    // actions, instead of one toolbar button for each.
    mb = new GarverenNetworkFrame.MenuButton("", rearrangeNetworks);
    mb.setToolTipText(GarverenGUIConstants.get("REARRANGE_WINDOW_MENU"));
    mb.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +  GarverenIcons.REARRANGE_WINDOWS.getValue()));

  JMenuItem menuItem = new JMenuItem();
  MENU_WINDOWS_Tile_HorizontalAction action7 =
      new MENU_WINDOWS_Tile_HorizontalAction(this, "/icons/30px/",menuItem);
    menuItem.setAction(action7);
    // Unlike the toolbar buttons, these popup items keep a visible label. Their tooltip and text
    // are set after setAction, so they override what the action supplied.
    menuItem.setToolTipText(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal_Tip"));
  menuItem.setText(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal"));
  menuItem.setMargin(new GarverenInsets());
  rearrangeNetworks.add(menuItem);
    tools.add(7,action7);

  menuItem = new JMenuItem();
  MENU_WINDOWS_Tile_VerticalAction action8 =
      new MENU_WINDOWS_Tile_VerticalAction(this, "/icons/30px/",menuItem);
    menuItem.setAction(action8);
    menuItem.setToolTipText(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical_Tip"));
  menuItem.setText(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical"));
  menuItem.setMargin(new GarverenInsets());
  rearrangeNetworks.add(menuItem);
  tools.add(8,action8);

  menuItem = new JMenuItem();
  MENU_WINDOWS_CascadeAction action9 = new MENU_WINDOWS_CascadeAction(this, "/icons/30px/",menuItem);
    menuItem.setAction(action9);
    menuItem.setToolTipText(GarverenGUIConstants.get("MENU_WINDOWS_Cascade_Tip"));
  menuItem.setText(GarverenGUIConstants.get("MENU_WINDOWS_Cascade"));
  menuItem.setMargin(new GarverenInsets());
  rearrangeNetworks.add(menuItem);
    tools.add(9,action9);
  
  mainToolBar.add(mb);

    // The bug-report button appears on the toolbar only in beta builds, after a 50-pixel gap.
    if (isBetaVersion()) {
        mainToolBar.addSeparator(new Dimension(50,0));
        btn = new JButton();
        MENU_HELP_Bug_ReportAction action10 = new MENU_HELP_Bug_ReportAction(this, "/icons/30px/", btn);
        btn = new JButton(action10);
        btn.setToolTipText(getConsDesc(action10));
        btn.setText("");
        btn.setMargin(new GarverenInsets());
        mainToolBar.add(btn);
        tools.add(13, action10);
    }

   // The toolbar cannot be dragged out of the frame.
   mainToolBar.setFloatable(false);
    // The window icon is read from the 20px icon set, the same directory the menu actions use.
    setIconImage(Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL("/icons/20px/" +  GarverenIcons.GARVEREN.getValue())));

   setJMenuBar(garverenMenuBar);

   // A new MultiToolbarPanel is made on every call. The remove at the top of this method takes out
   // the panel added here by the previous call, so the content pane never holds two toolbar
   // panels.
   toolbars = new MultiToolbarPanel();
   
   // mainToolBar is wrapped in ScrollButtons before the last separator and the live-help button
   // are added. Those later additions go into the same mainToolBar instance passed here.
   toolbars.add(new ScrollButtons(mainToolBar));
    
    mainToolBar.addSeparator();
    
    JButton myhelpBtn=new JButton();
    myhelpBtn.setAction(
        (new MENU_FILE_LiveHelpAction(this,  "/icons/30px/",myhelpBtn))
    );
    myhelpBtn.setText("");
    mainToolBar.add(myhelpBtn);
    liveHelp = new GarverenHelpButton(this);
    mainToolBar.addSeparator(new Dimension(20,0));

    getContentPane().add(toolbars,BorderLayout.NORTH);

   // statusBar is the same instance on every call. It was taken out at the start of this method
   // and goes back into the south slot here.
   getContentPane().add(statusBar,BorderLayout.SOUTH);
   // The default frame size is applied only when no dot file was found or it gave no bounds.
   // Otherwise the bounds already read from it are kept.
   if( noDotFileFound || !gotBoundsFromDotFile)setSize(GarverenGUIConstants.GUI_FRAME_SIZE);
   setTitle(GarverenGUIConstants.GUI_FRAME_TITLE());

   statusBar.write(GarverenGUIConstants.get("str_ready"),false);
    // Components were removed from and added to the content pane. validate recomputes the layout
    // so a frame that is already showing reflects the new toolbar panel and status bar.
    validate();
 }

}
