/*
 * Builds the main window's command surface, meaning the menu bar, the main toolbar and the status
 * bar, in reInitializeMenues. The method empties the toolbar and takes the toolbar panel and
 * status bar out of the content pane. It then builds eight top-level menus whose items are bound
 * to newly constructed GarverenGUIEventHandler actions, and in most cases also to a shared
 * MouseHandler and a Garveren.helpManager help entry. Icon-only toolbar buttons follow, built from
 * separate action instances that are also recorded in tools by position. Finally the panels return
 * to the content pane and the title, size and status text are set; the preferences field must be
 * non-null before the call.
 */
package COM.garveren.HGUI;
import java.awt.BorderLayout;
import java.awt.Dimension;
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
 * Main application frame whose fields hold the menus, menu items and bars that reInitializeMenues
 * builds. Most fields are protected, so subclasses and other classes in COM.garveren.HGUI can read
 * the menu items after a rebuild.
 */
public class GarverenGUIFrame extends JFrame {

	/**
	 * Read by reInitializeMenues for preferences.precision, which chooses the belief precision
	 * shown as selected. It must be assigned before that method runs, or the field access throws
	 * NullPointerException.
	 */
	protected Preferences preferences;

	/**
	 * Created once with the frame and kept across rebuilds. reInitializeMenues removes this same
	 * instance from the content pane, adds it back at BorderLayout.SOUTH and writes the ready
	 * message into it. It is also handed to the shared MouseHandler.
	 */
	protected StatusBar statusBar = new StatusBar();
	/**
	 * Created once with the frame and installed with setJMenuBar near the end of each rebuild. The
	 * top-level menus are added to it in the order File, Edit, View, Network, Options, Windows,
	 * Wizards, Help.
	 */
	protected JMenuBar garverenMenuBar = new JMenuBar();
	/**
	 * Panel at the top of the content pane. Every rebuild replaces the initializer value with a
	 * new MultiToolbarPanel, and the start of the next rebuild removes whichever panel this field
	 * then references.
	 */
	private MultiToolbarPanel toolbars = new MultiToolbarPanel();
	/**
	 * One toolbar instance is reused across rebuilds. reInitializeMenues empties it with removeAll
	 * before adding buttons, so repeated calls do not accumulate duplicate buttons.
	 */
	protected JToolBar mainToolBar = new JToolBar();
	/**
	 * Top-level menus and submenus, assigned new JMenu objects on each rebuild. inputOutput is the
	 * Edit submenu that groups the make-input, make-output and make-private entries.
	 */
	protected JMenu fileMenu, editMenu, viewMenu, networkMenu, optionsMenu,
			windowsMenu, wizardMenu, helpMenu, beliefPrecisionViewMenu,
			propagationNetworkMenu, analysisNetworkMenu, alignOptionsMenu,
			inputOutput;
	/**
	 * Each rebuild assigns new JMenuItem objects to these fields. Code that keeps a reference
	 * across a rebuild holds the previous object, not the one the field now names.
	 */
	protected JMenuItem newFileMenuItem, openFileMenuItem, openDataMenuItem,
			importSASMenuItem, saveFileMenuItem, saveAllFileMenuItem,
			saveAsFileMenuItem, saveClassCollectionAsFileMenuItem,
			printNetFileMenuItem, printNodeTableFileMenuItem,
			printProbabilitesFileMenuItem, simulateCasesFileMenuItem,
			saveCaseFileMenuItem, loadCaseFileMenuItem, closeFileMenuItem,
			structuralLearningFileMenuItem, tanLearningFileMenuItem,
			exitFileMenuItem, beliefPrecisionPrec0ViewMenuItem,
			beliefPrecisionPrec1ViewMenuItem, beliefPrecisionPrec2ViewMenuItem,
			beliefPrecisionPrec3ViewMenuItem, beliefPrecisionPrec4ViewMenuItem,
			beliefPrecisionNoBeliefViewMenuItem, reportBeliefsViewMenuItem,
			exportBeliefsViewMenuItem, showJunctionTreeViewMenuItem,
			zoomViewMenuItem, collapseInstanceNodesViewMenuItem,
			showClassViewMenuItem, showComponentTreeViewMenuItem,
			expandInstanceNodesViewMenuItem, initializeNetworkMenuItem,
			propSumNormalNetworkMenuItem, updatePoliciesNetworkMenuItem,
			propMaxNormalNetworkMenuItem, propSumFastRetractNetworkMenuItem,
			propMaxFastRetractNetworkMenuItem, dSeparationNetworkMenuItem,
			markovBlanketNetworkMenuItem, limidsRequisiteParentsMenuItem,
			limidsRequisiteAncestorsMenuItem,
			getConflictResolutionsNetworkMenuItem, PMIActionNetworkMenuItem,
			convolutionNetworkMenuItem, xoiModelNetworkMenuItem,
			jointAnalysisNetworkMenuItem, importModelInformationNetworkMenuItem,
			layoutNetworkMenuItem, documentNetworkMenuItem, flipNetworkMenuItem,
			traverseInstanceNetworkMenuItem, adaptationNetworkMenuItem,
			emLearningNetworkMenuItem, addExperienceTableToAllNetworkMenuItem,
			updateGlobalHrGroupsMenuItem, alighRightOptionsMenuItem,
			alignLeftOptionsMenuItem, alignTopOptionsMenuItem,
			alignBottomOptionsMenuItem, snapToGridOptionsMenuItem,
			preferencesOptionsMenuItem, cascadeWindowsMenuItem,
			tileHorizontalWindowsMenuItem, closeAllWindowsMenuItem;
	/**
	 * Windows submenu built from the MENU_WINDOWS_Windows action. It stays null until the first
	 * rebuild, and it is placed in the Windows menu only when Garveren.USEPROJECTFRAME is false.
	 */
	JLongMenu openWindowsMenu = null;
	/**
	 * Backing model for windowsList. Each entry is a String that is passed to selectNetworkFrame
	 * when it is selected. It stays null until the first rebuild creates it.
	 */
	DefaultListModel windowsListModel = null;
	/**
	 * Single-selection list over windowsListModel. Its selection listener is the path from a
	 * chosen entry to selectNetworkFrame.
	 */
	JList windowsList = null;

	/**
	 * Rebuilds the menu bar, the main toolbar and the status bar of the
	 * frame. The menu structure and the actions of the menu items are defined
	 * here.
	 * 
	 * @throws Exception
	 *             in case of errors while building the menus and the toolbar
	 */
	public void reInitializeMenues() throws Exception {
		// The toolbar is emptied, and the old toolbar panel and status bar are removed, before
		// anything is rebuilt. This lets the method run more than once without stacking buttons or
		// leaving stale children in the content pane. If a component is not currently a child,
		// Container.remove leaves the pane unchanged.
		mainToolBar.removeAll();
		getContentPane().remove(toolbars);
		getContentPane().remove(statusBar);

		// A GarverenGUIEventHandler is constructed with this frame before any of its nested action
		// classes are instantiated below. The returned object is not stored.
		new GarverenGUIEventHandler(this);

		// One MouseHandler, bound to the status bar, is attached to most items and several
		// submenus below. Among those left without it are the input/output submenu and its three
		// items, addCloneEditMenu, utilitySensitivityMenuItem and the wizard items that start
		// disabled.
		MouseHandler mouseHandler = new MouseHandler(statusBar);

		// Top-level menus get no action, so the label looked up here through
		// GarverenGUIConstants.get is the text the menu actually shows.
		fileMenu = new JMenu(GarverenGUIConstants.get("MENU_FILE"));

		// default mnemonic for the "File" top level menu is "F"
		fileMenu.setMnemonic('F');
		// Most items follow this pattern: construct the item with a looked-up label, then call
		// setAction. In Swing, setAction reconfigures the item from the action, replacing the text
		// with the action's NAME value and syncing the enabled state. The label passed to the
		// constructor therefore only lasts until setAction runs.
		newFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_New")); // new
																					// Menu
																					// Item
		newFileMenuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_NewAction(
				this));
		// The accelerator is set after setAction because JMenuItem.setAction also copies the
		// action's ACCELERATOR_KEY onto the item. A keystroke set earlier would be replaced.
		newFileMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_FILE_New_ACCELERATOR);
		newFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(newFileMenuItem);
		// registerComponent pairs the item with a GarverenHelpConstants key. Items that skip this
		// call, such as openDataMenuItem just below, get no entry in Garveren.helpManager from
		// this method.
		Garveren.helpManager.registerComponent(newFileMenuItem,
				GarverenHelpConstants.HELP_FILE_new);

		openFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Open")); // Open
																					// Menu
																					// Item
		openFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_OpenAction(this));
		openFileMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_FILE_Open_ACCELERATOR);
		openFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(openFileMenuItem);
		Garveren.helpManager.registerComponent(openFileMenuItem,
				GarverenHelpConstants.HELP_FILE_open);

		// Unlike New and Open, Open Data gets no accelerator and no help registration here.
		openDataMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_OPEN_DATA"));
		openDataMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Open_DataAction(
						this));
		openDataMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(openDataMenuItem);

		// instantitate the import submenu
		importFileMenuSubMenu = new JMenu(
				new GarverenGUIEventHandler.MENU_FILE_ImportAction());
		// The JMenu(Action) constructor takes the submenu's text from MENU_FILE_ImportAction,
		// which is created without a frame argument.
		importFileMenuSubMenu.addMouseListener(mouseHandler);
		// The import submenu and its only item, importSASMenuItem, are registered under the same
		// help constant, HELP_FILE_Import_From_Tables.
		Garveren.helpManager.registerComponent(importFileMenuSubMenu,
				GarverenHelpConstants.HELP_FILE_Import_From_Tables);
		// The submenu is attached to File before its item exists. Swing menus are live containers,
		// so the item added at the end of this block still shows inside it.
		fileMenu.add(importFileMenuSubMenu);

		// instantitate the import from table menu item
		importSASMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Import_from_table"));
		importSASMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Import_SASAction(
						this));
		importSASMenuItem.addMouseListener(mouseHandler);
		Garveren.helpManager.registerComponent(importSASMenuItem,
				GarverenHelpConstants.HELP_FILE_Import_From_Tables);
		importFileMenuSubMenu.add(importSASMenuItem);

		saveFileMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_FILE_Save")); // Save
																					// Menu
																					// Item
		saveFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_SaveAction(this));
		saveFileMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_FILE_Save_ACCELERATOR);
		saveFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(saveFileMenuItem);
		Garveren.helpManager.registerComponent(saveFileMenuItem,
				GarverenHelpConstants.HELP_FILE_save);
		// In viewer mode, both the item and its action are disabled. A menu item mirrors its
		// action's enabled property, so disabling only the item would be overridden by a later
		// change to the action's enabled state.
		if (Platform.viewer) {
			saveFileMenuItem.setEnabled(false);
			saveFileMenuItem.getAction().setEnabled(false);
		}

		// The action is passed straight to the JMenuItem(Action) constructor, so text, icon and
		// enabled state all come from MENU_FILE_SaveAllAction. That action takes no frame
		// argument.
		saveAllFileMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_FILE_SaveAllAction());
		saveAllFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(saveAllFileMenuItem);
		Garveren.helpManager.registerComponent(saveAllFileMenuItem,
				GarverenHelpConstants.HELP_FILE_save_all);
		// Viewer mode disables the item itself. This branch leaves its action's own enabled state
		// as it was.
		if (Platform.viewer)
			saveAllFileMenuItem.setEnabled(false);

		saveAsFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Save_As"));
		saveAsFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_AsAction(
						this));
		saveAsFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(saveAsFileMenuItem);
		Garveren.helpManager.registerComponent(saveAsFileMenuItem,
				GarverenHelpConstants.HELP_FILE_save_as);
		// Save As follows the same viewer-mode rule as Save: both the item and its action are
		// disabled.
		if (Platform.viewer) {
			saveAsFileMenuItem.setEnabled(false);
			saveAsFileMenuItem.getAction().setEnabled(false);
		}
		saveClassCollectionAsFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_As"));
		saveClassCollectionAsFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_ClassCollection_AsAction(
						this));
		saveClassCollectionAsFileMenuItem.addMouseListener(mouseHandler);
		// This item starts disabled on every rebuild, whatever Platform.viewer is. setEnabled has
		// to come after setAction, because setAction copies the action's enabled state over any
		// earlier setting.
		saveClassCollectionAsFileMenuItem.setEnabled(false);
		fileMenu.add(saveClassCollectionAsFileMenuItem);
		Garveren.helpManager.registerComponent(saveClassCollectionAsFileMenuItem,
				GarverenHelpConstants.HELP_FILE_Save_ClassCollection_As);

		structuralLearningFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Structural_Learning"));
		structuralLearningFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Structural_LearningAction(
						this));
		structuralLearningFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(structuralLearningFileMenuItem);

		Garveren.helpManager.registerComponent(structuralLearningFileMenuItem,
				GarverenHelpConstants.HELP_FILE_structural_learning);

		// TAN learning follows structural learning and comes before Close. Both learning entries
		// therefore sit between the save entries and Close in the first File group.
		tanLearningFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_TAN_Learning"));
		tanLearningFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_TAN_LearningAction(
						this));
		tanLearningFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(tanLearningFileMenuItem);

		Garveren.helpManager.registerComponent(tanLearningFileMenuItem,
				GarverenHelpConstants.HELP_FILE_tan_learning);

		closeFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Close"));
		closeFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_CloseAction(this));
		closeFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(closeFileMenuItem);
		Garveren.helpManager.registerComponent(closeFileMenuItem,
				GarverenHelpConstants.HELP_FILE_close);

		// Separators split File into groups: new, open, import, save, learning and close; then
		// case simulation and case save/load; then printing and image export; then recent files;
		// then Exit.
		fileMenu.addSeparator();

		simulateCasesFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"));
		simulateCasesFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_SimulateCasesAction(
						this));
		simulateCasesFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(simulateCasesFileMenuItem);
		Garveren.helpManager.registerComponent(simulateCasesFileMenuItem,
				GarverenHelpConstants.HELP_FILE_case_button);

		// Save Case and Load Case pass no-argument actions to the constructor. Their labels come
		// only from those actions, since there is no GarverenGUIConstants lookup for them here.
		saveCaseFileMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_FILE_Save_CaseAction());
		saveCaseFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(saveCaseFileMenuItem);
		Garveren.helpManager.registerComponent(saveCaseFileMenuItem,
				GarverenHelpConstants.HELP_FILE_save_case);

		loadCaseFileMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_FILE_Load_CaseAction());
		loadCaseFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(loadCaseFileMenuItem);
		Garveren.helpManager.registerComponent(loadCaseFileMenuItem,
				GarverenHelpConstants.HELP_FILE_load_case);

		fileMenu.addSeparator();

		// //////////////////////////////////////////////////////////////////////
		printNetFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Print_Network"));
		// The print-network and print-node-table actions take no frame argument.
		// Print-probabilities, further down, is constructed with this frame.
		printNetFileMenuItem.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction());
		printNetFileMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_FILE_Print_Network_ACCELERATOR);
		printNetFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(printNetFileMenuItem);
		Garveren.helpManager.registerComponent(printNetFileMenuItem,
				GarverenHelpConstants.HELP_FILE_print_network);

		printNodeTableFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Print_Node_Table"));
		printNodeTableFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction());
		printNodeTableFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(printNodeTableFileMenuItem);
		Garveren.helpManager.registerComponent(printNodeTableFileMenuItem,
				GarverenHelpConstants.HELP_FILE_print_node_table);

		printProbabilitesFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"));
		printProbabilitesFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_ProbabilitiesAction(
						this));
		printProbabilitesFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(printProbabilitesFileMenuItem);
		Garveren.helpManager.registerComponent(printProbabilitesFileMenuItem,
				GarverenHelpConstants.HELP_FILE_print_probabilities);

		// instantitate the save to bmp submenu
		saveToBMPFileMenuSubMenu = new JMenu(
				new GarverenGUIEventHandler.MENU_FILE_Save_To_BMP());
		// The BMP submenu holds four export items: network, network with monitors, tables and
		// probabilities. Each item gets a no-argument action and a mouse handler. Only the submenu
		// itself is registered for help, under HELP_FILE_write_bmp.
		saveNetworkToBMPFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP"));
		saveNetworkToBMPFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_BMPAction());
		saveNetworkToBMPFileMenuItem.addMouseListener(mouseHandler);
		saveToBMPFileMenuSubMenu.add(saveNetworkToBMPFileMenuItem);

		saveNetworkToBMPWMonitorsFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP_W_Monitors"));
		saveNetworkToBMPWMonitorsFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_BMP_W_MonitorsAction());
		saveNetworkToBMPWMonitorsFileMenuItem.addMouseListener(mouseHandler);
		saveToBMPFileMenuSubMenu.add(saveNetworkToBMPWMonitorsFileMenuItem);

		saveTablesToBMPFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_BMP"));
		saveTablesToBMPFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Tables_To_BMPAction());
		saveTablesToBMPFileMenuItem.addMouseListener(mouseHandler);

		saveToBMPFileMenuSubMenu.add(saveTablesToBMPFileMenuItem);
		saveProbabilitiesToBMPFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"));
		saveProbabilitiesToBMPFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Probabilities_To_BMPAction());
		saveProbabilitiesToBMPFileMenuItem.addMouseListener(mouseHandler);
		saveToBMPFileMenuSubMenu.add(saveProbabilitiesToBMPFileMenuItem);

		saveToBMPFileMenuSubMenu.addMouseListener(mouseHandler);

		Garveren.helpManager.registerComponent(saveToBMPFileMenuSubMenu,
				GarverenHelpConstants.HELP_FILE_write_bmp);

		// The BMP submenu is added to File only after all four items are in it. This places it
		// after the three print items.
		fileMenu.add(saveToBMPFileMenuSubMenu);
		// //////////////////////////////////////////////////////////////////////

		saveToPDFFileMenuSubMenu = new JMenu(
				new GarverenGUIEventHandler.MENU_FILE_Save_To_PDF());
		// The PDF submenu mirrors the BMP one but holds only two items, network and network with
		// monitors. Unlike BMP, neither the submenu nor its items are registered with
		// Garveren.helpManager, and the submenu itself gets no mouse handler.
		saveNetworkToPDFFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Save_Network_To_PDF"));
		saveNetworkToPDFFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_PDFAction());
		saveNetworkToPDFFileMenuItem.addMouseListener(mouseHandler);
		saveToPDFFileMenuSubMenu.add(saveNetworkToPDFFileMenuItem);

		saveNetworkToPDFWMonitorsFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Save_Network_To_PDF_W_Monitors"));
		saveNetworkToPDFWMonitorsFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_Save_Network_To_PDF_W_MonitorsAction());
		saveNetworkToPDFWMonitorsFileMenuItem.addMouseListener(mouseHandler);
		saveToPDFFileMenuSubMenu.add(saveNetworkToPDFWMonitorsFileMenuItem);

		fileMenu.add(saveToPDFFileMenuSubMenu);

		fileMenu.addSeparator();

		// read in the previous viewed files list
		readPreviousFilesList();

		// readPreviousFilesList is called between this separator and the previous one. Any entries
		// it appends to fileMenu therefore land after the PDF submenu and before Exit, and moving
		// the call moves them.
		fileMenu.addSeparator();

		// Exit is the last entry this method adds to the File menu, after the recent-files
		// section.
		exitFileMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_FILE_Exit"));
		exitFileMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_FILE_ExitAction(this));
		exitFileMenuItem.addMouseListener(mouseHandler);
		fileMenu.add(exitFileMenuItem);
		Garveren.helpManager.registerComponent(exitFileMenuItem,
				GarverenHelpConstants.HELP_FILE_exit);

		garverenMenuBar.add(fileMenu);
		Garveren.helpManager.registerComponent(fileMenu,
				GarverenHelpConstants.HELP_FILE_menu_file);

		// //////end the file menu defintion
		// //////////////////////////////////////////////////////////////////////

		// //////start the edit menu
		editMenu = new JMenu(GarverenGUIConstants.get("MENU_EDIT"));
		// setMnemonic(char) maps lower-case letters to the upper-case key code. So 'e' here works
		// exactly like 'E': the menu opens with the platform's mnemonic modifier plus the E key.
		editMenu.setMnemonic('e');
		// Cut, Copy, Paste and Delete each take a frame-bound action and an accelerator from
		// GarverenGUIConstants. The same four action classes are instantiated again for the
		// toolbar buttons, as separate objects.
		cutEditMenuItem = new JMenuItem(GarverenGUIConstants.get("MENU_EDIT_Cut"));
		cutEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_CutAction(this));
		cutEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Cut_ACCELERATOR);
		cutEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(cutEditMenuItem);
		Garveren.helpManager.registerComponent(cutEditMenuItem,
				GarverenHelpConstants.HELP_FILE_cut);

		copyEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Copy"));
		copyEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_CopyAction(this));
		copyEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Copy_ACCELERATOR);
		copyEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(copyEditMenuItem);
		Garveren.helpManager.registerComponent(copyEditMenuItem,
				GarverenHelpConstants.HELP_FILE_copy);

		pasteEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Paste"));
		pasteEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_PasteAction(this));
		pasteEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Paste_ACCELERATOR);
		pasteEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(pasteEditMenuItem);
		Garveren.helpManager.registerComponent(pasteEditMenuItem,
				GarverenHelpConstants.HELP_FILE_paste);

		deleteEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Delete"));
		deleteEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_DeleteAction(this));
		deleteEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Delete_ACCELERATOR);
		deleteEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(deleteEditMenuItem);
		Garveren.helpManager.registerComponent(deleteEditMenuItem,
				GarverenHelpConstants.HELP_FILE_delete);

		// //////////////////////////////////////////////////////////////////////
		editMenu.addSeparator();

		// Reverse Link, Add State and Delete State take frame-bound actions. Absorb Node, placed
		// between them, passes a no-argument action to the constructor, so its label comes only
		// from that action.
		reverseLinkEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Reverse_Link"));
		reverseLinkEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction(
						this));
		reverseLinkEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(reverseLinkEditMenuItem);
		Garveren.helpManager.registerComponent(reverseLinkEditMenuItem,
				GarverenHelpConstants.HELP_FILE_reverse_link);

		absorbNodeEditMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_EDIT_Absorb_NodeAction());
		absorbNodeEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(absorbNodeEditMenuItem);
		Garveren.helpManager.registerComponent(absorbNodeEditMenuItem,
				GarverenHelpConstants.HELP_FILE_absorb_node);

		addStateEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Add_State"));
		addStateEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Add_StateAction(
						this));
		addStateEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(addStateEditMenuItem);
		Garveren.helpManager.registerComponent(addStateEditMenuItem,
				GarverenHelpConstants.HELP_FILE_add_state);

		deleteStateEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Delete_State"));
		deleteStateEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction(
						this));
		deleteStateEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(deleteStateEditMenuItem);
		Garveren.helpManager.registerComponent(deleteStateEditMenuItem,
				GarverenHelpConstants.HELP_FILE_del_state);

		// This separator opens the node-creation tools. Ten tool entries follow, and every one
		// except the text-label tool carries an accelerator.
		editMenu.addSeparator();

		selectToolEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Select_Tool"));
		selectToolEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Select_ToolAction(
						this));
		selectToolEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Select_Tool_ACCELERATOR);
		selectToolEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(selectToolEditMenuItem);
		Garveren.helpManager.registerComponent(selectToolEditMenuItem,
				GarverenHelpConstants.HELP_FILE_select);

		discreteChanceToolEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Discrete_Chance_Tool"));
		discreteChanceToolEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction(
						this));
		discreteChanceToolEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Discrete_Chance_Tool_ACCELERATOR);
		discreteChanceToolEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(discreteChanceToolEditMenuItem);
		Garveren.helpManager.registerComponent(discreteChanceToolEditMenuItem,
				GarverenHelpConstants.HELP_FILE_discrete_chance_node);

		continuousChanceToolEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Continuous_Chance_Tool"));
		continuousChanceToolEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction(
						this));
		continuousChanceToolEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Continuous_Chance_Tool_ACCELERATOR);
		continuousChanceToolEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(continuousChanceToolEditMenuItem);
		Garveren.helpManager.registerComponent(continuousChanceToolEditMenuItem,
				GarverenHelpConstants.HELP_FILE_continuous_chance_node);

		linkToolEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Link_Tool"));
		linkToolEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction(
						this));
		linkToolEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Link_Tool_ACCELERATOR);
		linkToolEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(linkToolEditMenuItem);
		Garveren.helpManager.registerComponent(linkToolEditMenuItem,
				GarverenHelpConstants.HELP_FILE_link);

		utilityToolEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Utility_Tool"));
		utilityToolEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction(
						this));
		utilityToolEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Utility_Tool_ACCELERATOR);
		utilityToolEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(utilityToolEditMenuItem);
		Garveren.helpManager.registerComponent(utilityToolEditMenuItem,
				GarverenHelpConstants.HELP_FILE_utility_node);

		// Function Tool and Discrete Function Tool below are the only entries in the tool group
		// without a help registration.
		functionToolEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Function_Tool"));
		functionToolEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Function_ToolAction(
						this));
		functionToolEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Function_Tool_ACCELERATOR);
		functionToolEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(functionToolEditMenuItem);

		discreteFunctionToolEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Discrete_Function_Tool"));
		discreteFunctionToolEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Discrete_Function_ToolAction(
						this));
		discreteFunctionToolEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Discrete_Function_Tool_ACCELERATOR);
		discreteFunctionToolEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(discreteFunctionToolEditMenuItem);

		decisionToolEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Decision_Tool"));
		decisionToolEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Decision_ToolAction(
						this));
		decisionToolEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Decision_Tool_ACCELERATOR);
		decisionToolEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(decisionToolEditMenuItem);
		Garveren.helpManager.registerComponent(decisionToolEditMenuItem,
				GarverenHelpConstants.HELP_FILE_decision_node);

		instanceToolEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Instance_Tool"));
		instanceToolEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Instance_ToolAction(
						this));
		instanceToolEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Instance_Tool_ACCELERATOR);
		instanceToolEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(instanceToolEditMenuItem);
		Garveren.helpManager.registerComponent(instanceToolEditMenuItem,
				GarverenHelpConstants.HELP_FILE_instance_node);

		textLabelEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_TextLabel_Tool"));
		textLabelEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_TextLabel_ToolAction(
						this));
		textLabelEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(textLabelEditMenuItem);
		Garveren.helpManager.registerComponent(textLabelEditMenuItem,
				GarverenHelpConstants.HELP_FILE_textlabel);

		// ///////////////////////////////////////////////////////////////////////////
		editMenu.addSeparator();

		// input output menu, submenu
		inputOutput = new JMenu(
				new GarverenGUIEventHandler.MENU_EDIT_Input_Output());
		// The three items in the input/output submenu are built straight from no-argument actions
		// and get no mouse handler. Make Private, the third, also has no help registration.
		makeInputEditMenu = new JMenuItem(
				new GarverenGUIEventHandler.MENU_EDIT_Make_InputAction());
		inputOutput.add(makeInputEditMenu);
		Garveren.helpManager.registerComponent(makeInputEditMenu,
				GarverenHelpConstants.HELP_FILE_input_node);

		makeOutputEditMenu = new JMenuItem(
				new GarverenGUIEventHandler.MENU_EDIT_Make_OutputAction());

		inputOutput.add(makeOutputEditMenu);
		Garveren.helpManager.registerComponent(makeOutputEditMenu,
				GarverenHelpConstants.HELP_FILE_output_node);

		makePrivateEditMenu = new JMenuItem(
				new GarverenGUIEventHandler.MENU_EDIT_Make_PrivateAction());
		inputOutput.add(makePrivateEditMenu);

		editMenu.add(inputOutput);

		// addCloneEditMenu uses the POPUP_MENU_Add_Temporal_Clone action class in the Edit menu,
		// with no mouse handler and no help registration. It sits between the input/output submenu
		// and Select All, with no separator.
		addCloneEditMenu = new JMenuItem(
				new GarverenGUIEventHandler.POPUP_MENU_Add_Temporal_Clone());
		editMenu.add(addCloneEditMenu);
		selectAllEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Select_All"));
		selectAllEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Select_AllAction(
						this));
		selectAllEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Select_All_ACCELERATOR);
		selectAllEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(selectAllEditMenuItem);
		Garveren.helpManager.registerComponent(selectAllEditMenuItem,
				GarverenHelpConstants.HELP_FILE_select_all);

		editMenu.addSeparator();

		nodePropEditMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_EDIT_Node_Properties"));
		nodePropEditMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(
						this));
		nodePropEditMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_EDIT_Node_Properties_ACCELERATOR);
		nodePropEditMenuItem.addMouseListener(mouseHandler);
		editMenu.add(nodePropEditMenuItem);
		Garveren.helpManager.registerComponent(nodePropEditMenuItem,
				GarverenHelpConstants.HELP_FILE_node_properties);

		// A MenuListener is told through menuSelected, menuDeselected and menuCanceled when Edit
		// opens or closes. Edit is the only top-level menu given a MenuListener in this method.
		editMenu.addMenuListener(new GarverenGUIListeners.MENU_EDITListener());

		garverenMenuBar.add(editMenu);
		Garveren.helpManager.registerComponent(editMenu,
				GarverenHelpConstants.HELP_FILE_menu_edit);

		// //end the edit menu
		// //////////////////////////////////////////////////////////////////////

		// //start the view menu
		viewMenu = new JMenu(GarverenGUIConstants.get("MENU_VIEW"));
		// As with Edit, 'v' maps to the V key code.
		viewMenu.setMnemonic('v');

		// view menu
		toggleTableViewMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction());
		// Toggle Tables, Show Tables, Close Tables and Node Locator are built straight from
		// no-argument actions, so they take their text only from those actions.
		toggleTableViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(toggleTableViewMenuItem);
		Garveren.helpManager.registerComponent(toggleTableViewMenuItem,
				GarverenHelpConstants.HELP_FILE_node_edit);

		showTablesViewMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_VIEW_Show_TablesAction());
		showTablesViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(showTablesViewMenuItem);
		Garveren.helpManager.registerComponent(showTablesViewMenuItem,
				GarverenHelpConstants.HELP_FILE_open_tables);

		closeTablesViewMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_VIEW_Close_TablesAction());
		closeTablesViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(closeTablesViewMenuItem);
		Garveren.helpManager.registerComponent(closeTablesViewMenuItem,
				GarverenHelpConstants.HELP_FILE_close_tables);

		nodeLocatorViewMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_VIEW_Node_LocatorAction());
		nodeLocatorViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(nodeLocatorViewMenuItem);
		Garveren.helpManager.registerComponent(nodeLocatorViewMenuItem,
				GarverenHelpConstants.HELP_FILE_node_locator);

		viewMenu.addSeparator();

		// The Toggle Belief Bar action is constructed with null, where most actions in this method
		// receive this frame.
		toggleBeliefBarViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar"));
		toggleBeliefBarViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Toggle_Belief_BarAction(
						null));
		toggleBeliefBarViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(toggleBeliefBarViewMenuItem);
		Garveren.helpManager.registerComponent(toggleBeliefBarViewMenuItem,
				GarverenHelpConstants.HELP_FILE_toggle_node_list);

		expandNodeListViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"));
		expandNodeListViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction(
						this));
		expandNodeListViewMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_VIEW_Expand_Node_List_ACCELERATOR);
		expandNodeListViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(expandNodeListViewMenuItem);
		Garveren.helpManager.registerComponent(expandNodeListViewMenuItem,
				GarverenHelpConstants.HELP_FILE_expand_node_list);
		// ///////////////////////////////////////////////////////////////////

		collapseNodeListViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"));
		collapseNodeListViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction(
						this));
		collapseNodeListViewMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_VIEW_Collapse_Node_List_ACCELERATOR);
		collapseNodeListViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(collapseNodeListViewMenuItem);
		Garveren.helpManager.registerComponent(collapseNodeListViewMenuItem,
				GarverenHelpConstants.HELP_FILE_unexpand_node_list);

		// Toggle Private Nodes ends the node-list group. The separator after it opens the evidence
		// and monitor group.
		togglePrivateNodesMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_VIEW_TogglePrivateNodes_Action());
		togglePrivateNodesMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(togglePrivateNodesMenuItem);
		Garveren.helpManager.registerComponent(togglePrivateNodesMenuItem,
				GarverenHelpConstants.HELP_FILE_toggle_private_nodes);
		viewMenu.addSeparator();

		lockEvidenceViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"));
		lockEvidenceViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(
						this));
		lockEvidenceViewMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_VIEW_Lock_Evidence_ACCELERATOR);
		lockEvidenceViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(lockEvidenceViewMenuItem);
		Garveren.helpManager.registerComponent(lockEvidenceViewMenuItem,
				GarverenHelpConstants.HELP_FILE_lock_evidence);

		// Both show-monitor actions receive false as a second constructor argument. Show Monitor
		// Window, Show All Monitor Windows and Hide Monitor Window all share the help constant
		// HELP_FILE_monitors.
		showMonitorsViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window"));
		showMonitorsViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Show_Monitor_WindowAction(
						this, false));
		showMonitorsViewMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_VIEW_Show_Monitor_Window_ACCELERATOR);
		showMonitorsViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(showMonitorsViewMenuItem);
		Garveren.helpManager.registerComponent(showMonitorsViewMenuItem,
				GarverenHelpConstants.HELP_FILE_monitors);

		showAllMonitorsViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Show_All_Monitor_Windows"));
		showAllMonitorsViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Show_All_Monitors_WindowAction(
						this, false));
		showAllMonitorsViewMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_VIEW_Show_All_Monitors_Window_ACCELERATOR);
		showAllMonitorsViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(showAllMonitorsViewMenuItem);
		Garveren.helpManager.registerComponent(showAllMonitorsViewMenuItem,
				GarverenHelpConstants.HELP_FILE_monitors);

		hideMonitorsViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window"));
		hideMonitorsViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Hide_Monitor_WindowAction(
						this));
		hideMonitorsViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(hideMonitorsViewMenuItem);
		Garveren.helpManager.registerComponent(hideMonitorsViewMenuItem,
				GarverenHelpConstants.HELP_FILE_monitors);

		// Update All Monitor Graphs has its own accelerator and its own help constant,
		// HELP_FILE_update_graphs.
		updateMonitorGraphsViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"));
		updateMonitorGraphsViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Update_All_Monitor_GraphsAction(
						this));
		updateMonitorGraphsViewMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_VIEW_Update_All_Monitor_Graphs_ACCELERATOR);
		updateMonitorGraphsViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(updateMonitorGraphsViewMenuItem);
		Garveren.helpManager.registerComponent(updateMonitorGraphsViewMenuItem,
				GarverenHelpConstants.HELP_FILE_update_graphs);

		// Belief Precision is a submenu that gets its action through setAction after construction,
		// as Align does in Options. The cast further down depends on this exact
		// MENU_VIEW_Belief_PrecisionAction being the action installed here.
		beliefPrecisionViewMenu = new JMenu(
				GarverenGUIConstants.get("MENU_VIEW_Belief_Precision"));
		beliefPrecisionViewMenu
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_PrecisionAction(
						this));
		beliefPrecisionViewMenu.addMouseListener(mouseHandler);

		// The submenu ends up with seven entries in three groups, split by the two addSeparator
		// calls: max precision; then precisions 0 through 4; then no belief.
		beliefMaxPrecisionViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Belief_Max_Precision"));
		beliefMaxPrecisionViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Max_PrecisionAction(
						this));
		beliefMaxPrecisionViewMenuItem.addMouseListener(mouseHandler);
		beliefPrecisionViewMenu.add(beliefMaxPrecisionViewMenuItem);

		beliefPrecisionViewMenu.addSeparator();

		beliefPrecisionPrec0ViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_0"));
		beliefPrecisionPrec0ViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_0Action(
						this));
		beliefPrecisionPrec0ViewMenuItem.addMouseListener(mouseHandler);
		beliefPrecisionViewMenu.add(beliefPrecisionPrec0ViewMenuItem);

		beliefPrecisionPrec1ViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_1"));
		beliefPrecisionPrec1ViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_1Action(
						this));
		beliefPrecisionPrec1ViewMenuItem.addMouseListener(mouseHandler);
		beliefPrecisionViewMenu.add(beliefPrecisionPrec1ViewMenuItem);

		beliefPrecisionPrec2ViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_2"));
		beliefPrecisionPrec2ViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_2Action(
						this));
		beliefPrecisionPrec2ViewMenuItem.addMouseListener(mouseHandler);
		beliefPrecisionViewMenu.add(beliefPrecisionPrec2ViewMenuItem);

		beliefPrecisionPrec3ViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_3"));
		beliefPrecisionPrec3ViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_3Action(
						this));
		beliefPrecisionPrec3ViewMenuItem.addMouseListener(mouseHandler);
		beliefPrecisionViewMenu.add(beliefPrecisionPrec3ViewMenuItem);

		beliefPrecisionPrec4ViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_4"));
		beliefPrecisionPrec4ViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_Prec_4Action(
						this));
		beliefPrecisionPrec4ViewMenuItem.addMouseListener(mouseHandler);
		beliefPrecisionViewMenu.add(beliefPrecisionPrec4ViewMenuItem);

		beliefPrecisionViewMenu.addSeparator();

		beliefPrecisionNoBeliefViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_No_Belief"));
		beliefPrecisionNoBeliefViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Belief_Precision_No_BeliefAction(
						this));
		beliefPrecisionNoBeliefViewMenuItem.addMouseListener(mouseHandler);
		beliefPrecisionViewMenu.add(beliefPrecisionNoBeliefViewMenuItem);

		viewMenu.add(beliefPrecisionViewMenu);
		// The precision selection below runs after all seven items are in the submenu. It reads
		// preferences.precision, so a null preferences field throws NullPointerException. The cast
		// succeeds only because setAction installed a MENU_VIEW_Belief_PrecisionAction on this
		// menu.
		Garveren.helpManager.registerComponent(beliefPrecisionViewMenu,
				GarverenHelpConstants.HELP_FILE_belief_precision);
		// select the stored belief precision in the belief precision menu
		((GarverenGUIEventHandler.MENU_VIEW_Belief_PrecisionAction) beliefPrecisionViewMenu
				.getAction()).selectPrecision(preferences.precision);

		reportBeliefsViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Report_Beliefs"));
		reportBeliefsViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Report_BeliefsAction(
						this));
		reportBeliefsViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(reportBeliefsViewMenuItem);
		Garveren.helpManager.registerComponent(reportBeliefsViewMenuItem,
				GarverenHelpConstants.HELP_FILE_report_beliefs);

		// Export Beliefs gets no help registration, unlike Report Beliefs above it.
		exportBeliefsViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Export_Beliefs"));
		exportBeliefsViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Export_BeliefsAction(
						this));
		exportBeliefsViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(exportBeliefsViewMenuItem);

		// The junction-tree action is constructed without a frame argument.
		showJunctionTreeViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Show_JunctionTree"));
		showJunctionTreeViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Show_JunctionTreeAction());
		showJunctionTreeViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(showJunctionTreeViewMenuItem);
		Garveren.helpManager.registerComponent(showJunctionTreeViewMenuItem,
				GarverenHelpConstants.HELP_FILE_jt);

		viewMenu.addSeparator();

		// Show Last Error has its own group between separators and carries an accelerator.
		showLastErrorViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Show_Last_Error"));
		showLastErrorViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Show_Last_ErrorAction(
						this));
		showLastErrorViewMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_VIEW_Show_Last_Error_ACCELERATOR);
		showLastErrorViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(showLastErrorViewMenuItem);
		Garveren.helpManager.registerComponent(showLastErrorViewMenuItem,
				GarverenHelpConstants.HELP_FILE_show_last_error);

		viewMenu.addSeparator();

		// view menu zoom dialog
		zoomViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Zoom"));
		zoomViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Zoom_Action(this));
		zoomViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(zoomViewMenuItem);
		Garveren.helpManager.registerComponent(zoomViewMenuItem,
				GarverenHelpConstants.HELP_FILE_zoom);
		viewMenu.addSeparator();
		//collapse and expand of instance nodes
		collapseInstanceNodesViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Collapse_Instance_Nodes"));
		// Collapse and expand of instance nodes both take frame-bound actions. The show-class and
		// component-tree entries that follow use POPUP_MENU action classes, and show-class also
		// takes its label key from the POPUPDRAWMENU group.
		collapseInstanceNodesViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Instance_Nodes_Action(
						this));
		collapseInstanceNodesViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(collapseInstanceNodesViewMenuItem);
		Garveren.helpManager.registerComponent(collapseInstanceNodesViewMenuItem,
				GarverenHelpConstants.HELP_FILE_collapse_instance_node);

		expandInstanceNodesViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Expand_Instance_Nodes"));
		expandInstanceNodesViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_Expand_Instance_Nodes_Action(
						this));
		expandInstanceNodesViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(expandInstanceNodesViewMenuItem);
		Garveren.helpManager.registerComponent(expandInstanceNodesViewMenuItem,
				GarverenHelpConstants.HELP_FILE_expand_instance_node);
		//show class of instance
		showClassViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("POPUPDRAWMENU_Show_class"));
		showClassViewMenuItem
				.setAction(new GarverenGUIEventHandler.POPUP_MENU_Show_instance_class(
						this));
		showClassViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(showClassViewMenuItem);
		Garveren.helpManager.registerComponent(showClassViewMenuItem,
				GarverenHelpConstants.HELP_FILE_show_class);
		//show component tree
		showComponentTreeViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Show_component_tree"));
		showComponentTreeViewMenuItem
				.setAction(new GarverenGUIEventHandler.POPUP_MENU_Show_component_tree(
						this));
		showComponentTreeViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(showComponentTreeViewMenuItem);
		Garveren.helpManager.registerComponent(showComponentTreeViewMenuItem,
				GarverenHelpConstants.HELP_FILE_Component_Tree);

		viewMenu.addSeparator();
		// view menu information dialog
		informationViewMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_VIEW_Information"));
		// Information is the last View entry, in its own group. View is then added to the menu bar
		// as the third top-level menu.
		informationViewMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_VIEW_InformationAction(
						this));
		informationViewMenuItem.addMouseListener(mouseHandler);
		viewMenu.add(informationViewMenuItem);
		Garveren.helpManager.registerComponent(informationViewMenuItem,
				GarverenHelpConstants.HELP_FILE_information);

		garverenMenuBar.add(viewMenu);
		Garveren.helpManager.registerComponent(viewMenu,
				GarverenHelpConstants.HELP_FILE_menu_view);

		// //////////////////////////////////////////////////////////////////////
		// //start the network menu
		networkMenu = new JMenu(GarverenGUIConstants.get("MENU_NETWORK"));
		networkMenu.setMnemonic('n');
		// Initialize is alone in the first Network group. The propagation submenu follows it after
		// a separator.
		initializeNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Initialize"));
		initializeNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction(
						this));
		initializeNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(initializeNetworkMenuItem);

		networkMenu.addSeparator();
		Garveren.helpManager.registerComponent(initializeNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_initialize);

		// network propagation menu
		propagationNetworkMenu = new JMenu(
				new GarverenGUIEventHandler.MENU_NETWORK_Propagation());

		// The propagation submenu holds five frame-bound items: sum normal, update policies, max
		// normal, sum fast retract and max fast retract. The submenu's own text comes from its
		// MENU_NETWORK_Propagation action.
		propSumNormalNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"));
		propSumNormalNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction(
						this));
		propSumNormalNetworkMenuItem.addMouseListener(mouseHandler);
		propagationNetworkMenu.add(propSumNormalNetworkMenuItem);
		Garveren.helpManager.registerComponent(propSumNormalNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_sum_prop);

		updatePoliciesNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Update_Policies"));
		updatePoliciesNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Update_PoliciesAction(
						this));
		updatePoliciesNetworkMenuItem.addMouseListener(mouseHandler);
		propagationNetworkMenu.add(updatePoliciesNetworkMenuItem);
		Garveren.helpManager.registerComponent(updatePoliciesNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_Update_Policies);

		propMaxNormalNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal"));
		propMaxNormalNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_NormalAction(
						this));
		propMaxNormalNetworkMenuItem.addMouseListener(mouseHandler);
		propagationNetworkMenu.add(propMaxNormalNetworkMenuItem);
		Garveren.helpManager.registerComponent(propMaxNormalNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_max_prop);

		propSumFastRetractNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Fast_Retract"));
		propSumFastRetractNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_Fast_RetractAction(
						this));
		propSumFastRetractNetworkMenuItem.addMouseListener(mouseHandler);
		propagationNetworkMenu.add(propSumFastRetractNetworkMenuItem);
		Garveren.helpManager.registerComponent(propSumFastRetractNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_sum_prop_fast);

		propMaxFastRetractNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Fast_Retract"));
		propMaxFastRetractNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_Fast_RetractAction(
						this));
		propMaxFastRetractNetworkMenuItem.addMouseListener(mouseHandler);
		propagationNetworkMenu.add(propMaxFastRetractNetworkMenuItem);
		Garveren.helpManager.registerComponent(propMaxFastRetractNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_max_prop_fast);

		// The propagation submenu is registered under HELP_FILE_propagation, and each of its five
		// items has its own constant.
		networkMenu.add(propagationNetworkMenu);
		Garveren.helpManager.registerComponent(propagationNetworkMenu,
				GarverenHelpConstants.HELP_FILE_propagation);

		networkMenu.addSeparator();

		// Simulate has its own group between the propagation submenu and the evidence entries.
		simulateMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Simulate"));
		simulateMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_SimulateAction(
						this));
		simulateMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(simulateMenuItem);
		Garveren.helpManager.registerComponent(simulateMenuItem,
				GarverenHelpConstants.HELP_FILE_simulate);

		networkMenu.addSeparator();

		// Enter Likelihood and Retract are the only Network items with accelerators before the
		// edit/recompile/run group.
		enterLikelihoodNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"));
		enterLikelihoodNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(
						this));
		enterLikelihoodNetworkMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Enter_LikeliHood_ACCELERATOR);
		enterLikelihoodNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(enterLikelihoodNetworkMenuItem);
		Garveren.helpManager.registerComponent(enterLikelihoodNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_enter_likelihood);

		retractEvidNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Retract_Node"));
		retractEvidNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Retract_NodeAction(
						this));
		retractEvidNetworkMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Retract_Node_ACCELERATOR);
		retractEvidNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(retractEvidNetworkMenuItem);
		Garveren.helpManager.registerComponent(retractEvidNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_retract);

		networkMenu.addSeparator();

		// Analysis menu in the Network menu
		analysisNetworkMenu = new JMenu(
				new GarverenGUIEventHandler.MENU_NETWORK_Analysis());

		// dSeparationMenu is a local variable, not a field. After this method, the submenu can
		// only be reached through analysisNetworkMenu. It holds two items: D-separation and Markov
		// blanket.
		JMenu dSeparationMenu = new JMenu(
				new GarverenGUIEventHandler.MENU_NETWORK_D_Separation());
		Garveren.helpManager.registerComponent(dSeparationMenu,
				GarverenHelpConstants.HELP_FILE_D_Separation);

		dSeparationNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_D_SeparationAction());
		dSeparationNetworkMenuItem.addMouseListener(mouseHandler);
		dSeparationMenu.add(dSeparationNetworkMenuItem);
		Garveren.helpManager.registerComponent(dSeparationNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_Show_D_Separation);

		markovBlanketNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_Markov_BlanketAction());
		markovBlanketNetworkMenuItem.addMouseListener(mouseHandler);
		dSeparationMenu.add(markovBlanketNetworkMenuItem);
		Garveren.helpManager.registerComponent(markovBlanketNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_Markov_Blanket);

		analysisNetworkMenu.add(dSeparationMenu);
		// The analysis submenu is registered under HELP_FILE_d_separation. This is a different
		// constant from HELP_FILE_D_Separation, which is used for dSeparationMenu above; the two
		// names differ only in letter case.
		Garveren.helpManager.registerComponent(analysisNetworkMenu,
				GarverenHelpConstants.HELP_FILE_d_separation);

		// Both requisite entries, parents and ancestors, pass no-argument actions to the
		// constructor. Each is registered for help before being added to the submenu.
		limidsRequisiteParentsMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_LIMIDs_Requisite_ParentsAction());
		limidsRequisiteParentsMenuItem.addMouseListener(mouseHandler);
		Garveren.helpManager.registerComponent(limidsRequisiteParentsMenuItem,
				GarverenHelpConstants.HELP_FILE_Requisite_Parents);
		analysisNetworkMenu.add(limidsRequisiteParentsMenuItem);

		limidsRequisiteAncestorsMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_LIMIDs_Requisite_AncestorsAction());
		limidsRequisiteAncestorsMenuItem.addMouseListener(mouseHandler);
		Garveren.helpManager.registerComponent(limidsRequisiteAncestorsMenuItem,
				GarverenHelpConstants.HELP_FILE_Requisite_Ancestors);
		analysisNetworkMenu.add(limidsRequisiteAncestorsMenuItem);

		// Conflict resolutions and utility sensitivity are the two analysis entries built with a
		// looked-up label plus setAction. The other analysis entries pass their action to the
		// constructor.
		getConflictResolutionsNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"));
		getConflictResolutionsNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Get_Conflict_ResolutionsAction(
						this));
		getConflictResolutionsNetworkMenuItem.addMouseListener(mouseHandler);
		analysisNetworkMenu.add(getConflictResolutionsNetworkMenuItem);
		Garveren.helpManager.registerComponent(getConflictResolutionsNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_conflict_analysis);

		seAnalysisMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_SE_AnalysisAction(this));
		seAnalysisMenuItem.addMouseListener(mouseHandler);
		analysisNetworkMenu.add(seAnalysisMenuItem);
		Garveren.helpManager.registerComponent(seAnalysisMenuItem,
				GarverenHelpConstants.HELP_FILE_se_analysis);

		// Utility sensitivity starts disabled and gets no mouse handler. setEnabled comes after
		// setAction, so the state copied from the action during setAction does not override it.
		utilitySensitivityMenuItem = new JMenuItem(
				GarverenGUIConstants.get("UtilitySensitivity_Title"));
		utilitySensitivityMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_UtilitySensitivityAction(
						this));
		utilitySensitivityMenuItem.setEnabled(false);

		analysisNetworkMenu.add(utilitySensitivityMenuItem);
		Garveren.helpManager.registerComponent(utilitySensitivityMenuItem,
				GarverenHelpConstants.HELP_FILE_UtilitySensitivity);

		// Value of information, PMI, convolution, XOI model, joint analysis and correlation
		// analysis each take a frame-bound action through the constructor, plus a mouse handler
		// and a help registration.
		valueOfInformationAnalysisMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_Value_of_Information_AnalysisAction(
						this));
		valueOfInformationAnalysisMenuItem.addMouseListener(mouseHandler);
		analysisNetworkMenu.add(valueOfInformationAnalysisMenuItem);
		Garveren.helpManager.registerComponent(valueOfInformationAnalysisMenuItem,
				GarverenHelpConstants.HELP_FILE_value_of_information_analysis);

		PMIActionNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_PMIAction(this));
		PMIActionNetworkMenuItem.addMouseListener(mouseHandler);
		analysisNetworkMenu.add(PMIActionNetworkMenuItem);
		Garveren.helpManager.registerComponent(PMIActionNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_cdvt);

		convolutionNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_ConvolutionAction(this));
		convolutionNetworkMenuItem.addMouseListener(mouseHandler);
		analysisNetworkMenu.add(convolutionNetworkMenuItem);
		Garveren.helpManager.registerComponent(convolutionNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_convolution);

		xoiModelNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_XOIModelAction(this));
		xoiModelNetworkMenuItem.addMouseListener(mouseHandler);
		analysisNetworkMenu.add(xoiModelNetworkMenuItem);
		Garveren.helpManager.registerComponent(xoiModelNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_xoimodel);

		jointAnalysisNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_Joint_AnalysisAction(this));
		jointAnalysisNetworkMenuItem.addMouseListener(mouseHandler);
		analysisNetworkMenu.add(jointAnalysisNetworkMenuItem);
		Garveren.helpManager.registerComponent(jointAnalysisNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_joint_analysis);

		correlationNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_Correlation_AnalysisAction(
						this));
		correlationNetworkMenuItem.addMouseListener(mouseHandler);
		analysisNetworkMenu.add(correlationNetworkMenuItem);
		Garveren.helpManager.registerComponent(correlationNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_correlation_analysis);

		// end of Analysis menu.............
		networkMenu.add(analysisNetworkMenu);
		networkMenu.addSeparator();

		// /////Start of Edit and Run mode menus
		editNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Edit"));
		// Edit, Recompile and Run Mode form one group, and each carries its own accelerator.
		editNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_EditAction(
						this));
		editNetworkMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Edit_ACCELERATOR);
		editNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(editNetworkMenuItem);
		Garveren.helpManager.registerComponent(editNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_edit_mode);

		compileNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Recompile"));
		compileNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_RecompileAction(
						this));
		compileNetworkMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Recompile_ACCELERATOR);
		compileNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(compileNetworkMenuItem);
		// Recompile is added to the menu but hidden. It keeps its position between Edit and Run
		// Mode without being shown.
		compileNetworkMenuItem.setVisible(false);
		Garveren.helpManager.registerComponent(compileNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_recompile);

		runNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Run_mode"));
		runNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction(
						this));
		runNetworkMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Run_mode_ACCELERATOR);
		runNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(runNetworkMenuItem);
		// Run Mode is made visible explicitly, in contrast to the setVisible(false) on Recompile
		// just above.
		runNetworkMenuItem.setVisible(true);
		Garveren.helpManager.registerComponent(runNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_run_mode);

		// ////////////////////////////////////////////////////////////////////////////////

		networkMenu.addSeparator();

		// Save Elimination Order
		saveEliminationOrderMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_Save_Elimination_OrderAction());
		// Save Elimination Order uses a no-argument action and sits alone between two separators.
		saveEliminationOrderMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(saveEliminationOrderMenuItem);
		Garveren.helpManager.registerComponent(saveEliminationOrderMenuItem,
				GarverenHelpConstants.HELP_FILE_save_elimination_order);

		networkMenu.addSeparator();

		// Network Properties and Rename, which comes next, carry accelerators. Statistics, after
		// them, does not.
		propertiesNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
		propertiesNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(
						this));
		propertiesNetworkMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Network_Properties_ACCELERATOR);
		propertiesNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(propertiesNetworkMenuItem);
		Garveren.helpManager.registerComponent(propertiesNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_network_properties);

		renameNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Rename"));
		renameNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_RenameAction(
						this));
		renameNetworkMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_NETWORK_Rename_Network_ACCELERATOR);
		renameNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(renameNetworkMenuItem);
		Garveren.helpManager.registerComponent(renameNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_rename_network);

		statisticsNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Statistics"));
		statisticsNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_StatisticsAction(
						this));
		statisticsNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(statisticsNetworkMenuItem);
		Garveren.helpManager.registerComponent(statisticsNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_statistics_network);

		// Import model information, layout, document and flip all take no-argument actions. Flip
		// is the only one of the four without a help registration.
		importModelInformationNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_Import_Model_InformationAction());
		importModelInformationNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(importModelInformationNetworkMenuItem);
		Garveren.helpManager.registerComponent(importModelInformationNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_import_information);

		layoutNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_LayoutAction());
		layoutNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(layoutNetworkMenuItem);
		Garveren.helpManager.registerComponent(layoutNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_layout);

		documentNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_DocumentAction());
		documentNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(documentNetworkMenuItem);
		Garveren.helpManager.registerComponent(documentNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_document);

		flipNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_FlipAction());
		flipNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(flipNetworkMenuItem);

		networkMenu.addSeparator();

		// Traverse Instance has its own group between separators and uses a no-argument action.
		traverseInstanceNetworkMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_NETWORK_Traverse_InstanceAction());
		traverseInstanceNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(traverseInstanceNetworkMenuItem);
		Garveren.helpManager.registerComponent(traverseInstanceNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_traverse_instance);

		networkMenu.addSeparator();

		// Adaptation and EM learning form the learning group of the Network menu, and both take
		// frame-bound actions.
		adaptationNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Adaptation"));
		adaptationNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_AdaptationAction(
						this));
		adaptationNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(adaptationNetworkMenuItem);
		Garveren.helpManager.registerComponent(adaptationNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_Learning_Adaptation);

		emLearningNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_EM_Learning"));
		emLearningNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction(
						this));
		emLearningNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(emLearningNetworkMenuItem);
		Garveren.helpManager.registerComponent(emLearningNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_Learning_EM);

		networkMenu.addSeparator();

		// The experience-table and fading-table entries use POPUP_MENU action classes and label
		// keys from the POPUPDRAWMENU group. Each gets its own help constant.
		addExperienceTableToAllNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table_to_all"));
		addExperienceTableToAllNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.POPUP_MENU_Add_experience_table_to_all(
						this));
		addExperienceTableToAllNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(addExperienceTableToAllNetworkMenuItem);
		Garveren.helpManager.registerComponent(addExperienceTableToAllNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_add_exp_to_all);

		addFadingTableToAllNetworkMenuItem = new JMenuItem(
				GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table_to_all"));
		addFadingTableToAllNetworkMenuItem
				.setAction(new GarverenGUIEventHandler.POPUP_MENU_Add_fading_table_to_all(
						this));
		addFadingTableToAllNetworkMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(addFadingTableToAllNetworkMenuItem);
		Garveren.helpManager.registerComponent(addFadingTableToAllNetworkMenuItem,
				GarverenHelpConstants.HELP_FILE_add_fad_to_all);

		networkMenu.addSeparator();

		// Updating global groups is the last entry this method adds to the Network menu, in its
		// own group.
		updateGlobalHrGroupsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_NETWORK_Update_global_node_and_link_groups"));
		updateGlobalHrGroupsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Update_global_hr_groups(
						this));
		updateGlobalHrGroupsMenuItem.addMouseListener(mouseHandler);
		networkMenu.add(updateGlobalHrGroupsMenuItem);
		Garveren.helpManager.registerComponent(updateGlobalHrGroupsMenuItem,
				GarverenHelpConstants.HELP_FILE_update_global_groups);

		garverenMenuBar.add(networkMenu);
		Garveren.helpManager.registerComponent(networkMenu,
				GarverenHelpConstants.HELP_FILE_menu_network);

		// //end the network menu
		// //////////////////////////////////////////////////////////////////////

		// //start the options menu
		optionsMenu = new JMenu(GarverenGUIConstants.get("MENU_OPTIONS"));
		// Options holds the Align submenu and Preferences. Like Belief Precision, Align receives
		// its action through setAction after construction.
		optionsMenu.setMnemonic('o');
		alignOptionsMenu = new JMenu(GarverenGUIConstants.get("MENU_OPTIONS_Align"));
		alignOptionsMenu
				.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_AlignAction());
		alignOptionsMenu.addMouseListener(mouseHandler);
		// The four alignment items and Snap To Grid have no help registration of their own. Only
		// the Align submenu is registered, under HELP_FILE_align.
		alighRightOptionsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_OPTIONS_Align_Right"));
		alighRightOptionsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_RightAction(
						this));
		alighRightOptionsMenuItem.addMouseListener(mouseHandler);
		alignOptionsMenu.add(alighRightOptionsMenuItem);
		alignLeftOptionsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_OPTIONS_Align_Left"));
		alignLeftOptionsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_LeftAction(
						this));
		alignLeftOptionsMenuItem.addMouseListener(mouseHandler);
		alignOptionsMenu.add(alignLeftOptionsMenuItem);
		alignTopOptionsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_OPTIONS_Align_Top"));
		alignTopOptionsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_TopAction(
						this));
		alignTopOptionsMenuItem.addMouseListener(mouseHandler);
		alignOptionsMenu.add(alignTopOptionsMenuItem);
		alignBottomOptionsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_OPTIONS_Align_Bottom"));
		alignBottomOptionsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_BottomAction(
						this));
		alignBottomOptionsMenuItem.addMouseListener(mouseHandler);
		alignOptionsMenu.add(alignBottomOptionsMenuItem);

		alignOptionsMenu.addSeparator();

		snapToGridOptionsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_OPTIONS_Align_Snap_To_Grid"));
		snapToGridOptionsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_Align_Snap_To_GridAction(
						this));
		snapToGridOptionsMenuItem.addMouseListener(mouseHandler);
		alignOptionsMenu.add(snapToGridOptionsMenuItem);
		optionsMenu.add(alignOptionsMenu);

		Garveren.helpManager.registerComponent(alignOptionsMenu,
				GarverenHelpConstants.HELP_FILE_align);

		optionsMenu.addSeparator();

		// Preferences sits after a separator, on its own below the Align submenu.
		preferencesOptionsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_OPTIONS_Preferences"));
		preferencesOptionsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_OPTIONS_PreferencesAction(
						this));
		preferencesOptionsMenuItem.addMouseListener(mouseHandler);
		optionsMenu.add(preferencesOptionsMenuItem);
		Garveren.helpManager.registerComponent(preferencesOptionsMenuItem,
				GarverenHelpConstants.HELP_FILE_preferences);

		garverenMenuBar.add(optionsMenu);
		Garveren.helpManager.registerComponent(optionsMenu,
				GarverenHelpConstants.HELP_FILE_menu_options);

		// //end the options menu
		// //////////////////////////////////////////////////////////////////////

		// //start the windows menu
		windowsMenu = new JMenu(GarverenGUIConstants.get("MENU_WINDOWS"));
		windowsMenu.setMnemonic('i');

		// Cascade and the two tile entries are always added to Windows. The same three action
		// classes are instantiated again for toolbar buttons, as separate objects.
		cascadeWindowsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_WINDOWS_Cascade"));
		cascadeWindowsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction(
						this));
		cascadeWindowsMenuItem.addMouseListener(mouseHandler);
		windowsMenu.add(cascadeWindowsMenuItem);
		Garveren.helpManager.registerComponent(cascadeWindowsMenuItem,
				GarverenHelpConstants.HELP_FILE_cascade);

		tileHorizontalWindowsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal"));
		tileHorizontalWindowsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction(
						this));
		tileHorizontalWindowsMenuItem.addMouseListener(mouseHandler);
		windowsMenu.add(tileHorizontalWindowsMenuItem);
		Garveren.helpManager.registerComponent(tileHorizontalWindowsMenuItem,
				GarverenHelpConstants.HELP_FILE_tile_horizontal);

		tileVerticalWindowsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical"));
		tileVerticalWindowsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction(
						this));
		tileVerticalWindowsMenuItem.addMouseListener(mouseHandler);
		windowsMenu.add(tileVerticalWindowsMenuItem);
		Garveren.helpManager.registerComponent(tileVerticalWindowsMenuItem,
				GarverenHelpConstants.HELP_FILE_tile_vertical);

		closeAllWindowsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_WINDOWS_Close_All"));
		closeAllWindowsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WINDOWS_Close_AllAction(
						this));
		closeAllWindowsMenuItem.addMouseListener(mouseHandler);
		// Close All is placed in the menu only when Garveren.USEPROJECTFRAME is false. The item,
		// its action, its mouse handler and its help registration are created either way.
		if (!Garveren.USEPROJECTFRAME)
			windowsMenu.add(closeAllWindowsMenuItem);
		Garveren.helpManager.registerComponent(closeAllWindowsMenuItem,
				GarverenHelpConstants.HELP_FILE_close_all);

		// //Open windows menu, dynamically changable caption for all open
		// network windows
		openWindowsMenu = new JLongMenu(
				new GarverenGUIEventHandler.MENU_WINDOWS_Windows());

		// The model and the list are created with String as their type parameter, but the fields
		// are raw types. That is why the listener casts the model entry back to String.
		windowsListModel = new DefaultListModel<String>();
		windowsList = new JList<String>(windowsListModel);
		// Single selection keeps at most one entry selected, so getSelectedIndex describes the
		// whole selection.
		windowsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		windowsList.setBorder(BorderFactory.createLoweredBevelBorder());
		windowsList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// getSelectedIndex returns -1 when nothing is selected. The guard skips
				// selectNetworkFrame in that case, and also skips the model lookup, which would
				// throw for a negative index.
				int index = windowsList.getSelectedIndex();
				if (index >= 0) {
					String sel = (String) windowsListModel.get(index);
					// valueChanged cannot throw checked exceptions, so anything thrown by
					// selectNetworkFrame is caught here and reported through GarverenGUIError
					// instead.
					try {
						selectNetworkFrame(sel);
					} catch (Exception e1) {
						new GarverenGUIError(e1);
					}
				}
			}
		});
		windowsList.setEnabled(true);

		// openWindowsMenu is built on every rebuild but joins the Windows menu only when
		// Garveren.USEPROJECTFRAME is false, the same condition as Close All.
		if (!Garveren.USEPROJECTFRAME)
			windowsMenu.add(openWindowsMenu);

		// Windows is added to the menu bar in every case. When USEPROJECTFRAME is true, it holds
		// only Cascade and the two tile entries.
		garverenMenuBar.add(windowsMenu);
		Garveren.helpManager.registerComponent(windowsMenu,
				GarverenHelpConstants.HELP_FILE_menu_window);

		// start the wizards menu
		wizardMenu = new JMenu("Wizards");
		// Wizards uses a literal label rather than a GarverenGUIConstants key. Its 'W' mnemonic
		// maps to the W key.
		wizardMenu.setMnemonic('W');

		// The learning, structural-learning and EM-learning wizards start enabled. Of the three,
		// only the structural-learning wizard has no help registration.
		learningWizardsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_WIZARDS_Learning"));
		learningWizardsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_LearningAction(
						this));
		learningWizardsMenuItem.addMouseListener(mouseHandler);
		wizardMenu.add(learningWizardsMenuItem);
		Garveren.helpManager.registerComponent(learningWizardsMenuItem,
				GarverenHelpConstants.HELP_FILE_learning_wizard);

		structuralLearningWizardsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_WIZARDS_SL"));
		structuralLearningWizardsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_SLAction(this));
		structuralLearningWizardsMenuItem.addMouseListener(mouseHandler);
		wizardMenu.add(structuralLearningWizardsMenuItem);

		emLearningWizardsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_WIZARDS_EMLearning"));
		emLearningWizardsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_EMLearningAction(
						this));
		emLearningWizardsMenuItem.addMouseListener(mouseHandler);
		wizardMenu.add(emLearningWizardsMenuItem);
		Garveren.helpManager.registerComponent(emLearningWizardsMenuItem,
				GarverenHelpConstants.HELP_FILE_EM_learning_wizard);

		// The analysis, hidden node, feature selection, adaptation, sensitivity and code wizard
		// entries all start disabled and get no mouse handler. In each case setEnabled follows
		// setAction, so the enabled state copied from the action during setAction does not
		// override it.
		analysisWizardsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("AW_Title"));
		analysisWizardsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_AnalysisAction(
						this));
		analysisWizardsMenuItem.setEnabled(false);
		wizardMenu.add(analysisWizardsMenuItem);
		Garveren.helpManager.registerComponent(analysisWizardsMenuItem,
				GarverenHelpConstants.HELP_FILE_Analysis_Wizard);

		hiddenNodeAnalyzerMenuItem = new JMenuItem(
				GarverenGUIConstants.get("HNA_Title"));
		hiddenNodeAnalyzerMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_HiddenNodeAnalyzerAction(
						this));
		hiddenNodeAnalyzerMenuItem.setEnabled(false);
		wizardMenu.add(hiddenNodeAnalyzerMenuItem);
		Garveren.helpManager.registerComponent(hiddenNodeAnalyzerMenuItem,
				GarverenHelpConstants.HELP_FILE_Hidden_Node_Analyzer);

		featureSelectionAnalyzerMenuItem = new JMenuItem(
				GarverenGUIConstants.get("FSA_Title"));
		featureSelectionAnalyzerMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_FeatureSelectionAnalyzerAction(
						this));
		featureSelectionAnalyzerMenuItem.setEnabled(false);
		wizardMenu.add(featureSelectionAnalyzerMenuItem);
		Garveren.helpManager.registerComponent(featureSelectionAnalyzerMenuItem,
				GarverenHelpConstants.HELP_FILE_Feature_Selection_Analyzer);

		adaptationWizardsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("ADAPTWIZ_dialog_title"));
		adaptationWizardsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_AdaptAction(
						this));
		adaptationWizardsMenuItem.setEnabled(false);
		wizardMenu.add(adaptationWizardsMenuItem);
		Garveren.helpManager.registerComponent(adaptationWizardsMenuItem,
				GarverenHelpConstants.HELP_FILE_Adaptation_Wizard);

		sensitivityWizardsMenuItem = new JMenuItem(
				GarverenGUIConstants.get("PSW_Title"));
		sensitivityWizardsMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_SensitivityAction(
						this));
		sensitivityWizardsMenuItem.setEnabled(false);
		wizardMenu.add(sensitivityWizardsMenuItem);
		Garveren.helpManager.registerComponent(sensitivityWizardsMenuItem,
				GarverenHelpConstants.HELP_FILE_PS_Wizard);

		// The code wizard item is built with a literal label, which the setAction call below
		// replaces with the action's NAME value.
		codeWizardMenuItem = new JMenuItem("Code Wizard");
		codeWizardMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_WIZARDS_CodeAction(
						this));
		codeWizardMenuItem.setEnabled(false);
		Garveren.helpManager.registerComponent(codeWizardMenuItem,
				GarverenHelpConstants.HELP_FILE_Code_Wizard);
		wizardMenu.add(codeWizardMenuItem);

		garverenMenuBar.add(wizardMenu);
		Garveren.helpManager.registerComponent(wizardMenu,
				GarverenHelpConstants.HELP_FILE_menu_wizards);

		// //////////////////////////////////////////////////////////////////////
		// //start the help menu
		helpMenu = new JMenu(GarverenGUIConstants.get("MENU_HELP"));
		// Help uses the 'h' mnemonic, which maps to the H key.
		helpMenu.setMnemonic('h');
		// Help Topics help menu item
		topicsHelpMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_HELP_Help_Topics"));
		// Help Topics is the only Help entry with an accelerator.
		topicsHelpMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_HELP_Help_TopicsAction(
						this));
		topicsHelpMenuItem
				.setAccelerator(GarverenGUIConstants.MENU_HELP_Help_Topics_ACCELERATOR);
		topicsHelpMenuItem.addMouseListener(mouseHandler);
		helpMenu.add(topicsHelpMenuItem);
		Garveren.helpManager.registerComponent(topicsHelpMenuItem,
				GarverenHelpConstants.HELP_FILE_general_help);

		helpMenu.addSeparator();

		// // the garveren web site help menu item
		garverenWebSiteHelpMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_HELP_Garveren_Web_Site"));
		// The web-site entry has no help registration. The bug report entry that follows does have
		// one.
		garverenWebSiteHelpMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_HELP_Garveren_Web_SiteAction(
						this));
		garverenWebSiteHelpMenuItem.addMouseListener(mouseHandler);
		helpMenu.add(garverenWebSiteHelpMenuItem);

		// // the bug report help menu item
		bugReportHelpMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_HELP_Bug_Report"));
		bugReportHelpMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_HELP_Bug_ReportAction(
						this));
		bugReportHelpMenuItem.addMouseListener(mouseHandler);
		helpMenu.add(bugReportHelpMenuItem);
		Garveren.helpManager.registerComponent(bugReportHelpMenuItem,
				GarverenHelpConstants.HELP_FILE_bug_report);

		// // Garveren Questionnaire
		questionaireHelpMenuItem = new JMenuItem(
				new GarverenGUIEventHandler.MENU_HELP_QuestionnaireAction());
		// The questionnaire entry passes a no-argument action to the constructor and has no help
		// registration.
		questionaireHelpMenuItem.addMouseListener(mouseHandler);
		helpMenu.add(questionaireHelpMenuItem);

		helpMenu.addSeparator();

		// About help menu item
		aboutHelpMenuItem = new JMenuItem(
				GarverenGUIConstants.get("MENU_HELP_About"));
		aboutHelpMenuItem
				.setAction(new GarverenGUIEventHandler.MENU_HELP_AboutAction(this));
		aboutHelpMenuItem.addMouseListener(mouseHandler);
		// When this branch runs, the else branch never adds aboutHelpMenuItem. If the handler
		// class fails to load or construct, the Help menu therefore ends with no About entry.
		if (Platform.mac) {
			// on Mac OS the about handler is loaded by reflection instead of
			// adding the menu item
			Class aboutHandlerClass;
			try {
				// Loading through the system class loader needs the class to be visible on the
				// application class path. Class.newInstance runs its no-argument constructor, and
				// the returned object is discarded.
				aboutHandlerClass = ClassLoader.getSystemClassLoader().loadClass("COM.garveren.HGUI.MacOSAboutHandler");
				aboutHandlerClass.newInstance();
			} catch (Throwable e) {
				// Catching Throwable covers ClassNotFoundException, linkage errors and anything
				// the constructor throws. A failure here only prints a stack trace and never stops
				// the rebuild.
				e.printStackTrace();
			}
		} else {
			helpMenu.add(aboutHelpMenuItem);
		}
		// aboutHelpMenuItem is registered for help on every platform, including Mac OS, where it
		// is not in the menu.
		Garveren.helpManager.registerComponent(aboutHelpMenuItem,
				GarverenHelpConstants.HELP_FILE_about);

		// Help is added last, so it is the final top-level menu on the bar.
		garverenMenuBar.add(helpMenu);
		Garveren.helpManager.registerComponent(helpMenu,
				GarverenHelpConstants.HELP_FILE_menu_help);

		// //end the help menu
		// //////////////////////////////////////////////////////////////////////

		garverenMenuBar.setBorderPainted(false); // we don't want borders around
												// menu items

		// //////////////////////////////////////////////////////////////////////
		// //start the tool bar
		// setting the main toolbar, including button and icons
		GarverenGUIEventHandler.MENU_FILE_NewAction newFileAction = new GarverenGUIEventHandler.MENU_FILE_NewAction(
				this);
		// Toolbar buttons use new action instances, separate from the menu items' actions, so
		// enabling or disabling one does not touch the other. JButton(Action) takes its text, icon
		// and tooltip from the action.
		JButton newFileButton = new JButton(newFileAction);
		// The tooltip from getConsDesc replaces the one JButton copied from the action, so it has
		// to be set after the constructor.
		newFileButton.setToolTipText(getConsDesc(newFileAction));
		// The constructor set the button text from the action's NAME. Clearing it afterwards
		// leaves an icon-only button.
		newFileButton.setText("");
		// Each button gets its own new GarverenInsets as its margin. The same margin is used for
		// every toolbar button here, including the help button.
		newFileButton.setMargin(new GarverenInsets());
		mainToolBar.add(newFileButton);
		// tools receives each toolbar action at a fixed position, in button order: 0 new, 1 open,
		// 2 save, 3 copy, 4 cut, 5 paste, 6 delete, 7 tile horizontal, 8 tile vertical, 9 cascade.
		tools.add(0, newFileAction);
		Garveren.helpManager.registerComponent(newFileButton,
				GarverenHelpConstants.HELP_FILE_new);

		GarverenGUIEventHandler.MENU_FILE_OpenAction openFileAction = new GarverenGUIEventHandler.MENU_FILE_OpenAction(
				this);
		JButton openFileButton = new JButton(openFileAction);
		openFileButton.setToolTipText(getConsDesc(openFileAction));
		openFileButton.setText("");
		openFileButton.setMargin(new GarverenInsets());
		mainToolBar.add(openFileButton);
		tools.add(1, openFileAction);
		Garveren.helpManager.registerComponent(openFileButton,
				GarverenHelpConstants.HELP_FILE_open);

		GarverenGUIEventHandler.MENU_FILE_SaveAction saveFileAction = new GarverenGUIEventHandler.MENU_FILE_SaveAction(
				this);
		JButton saveFileButton = new JButton(saveFileAction);
		saveFileButton.setToolTipText(getConsDesc(saveFileAction));
		saveFileButton.setText("");
		saveFileButton.setMargin(new GarverenInsets());
		mainToolBar.add(saveFileButton);
		tools.add(2, saveFileAction);
		Garveren.helpManager.registerComponent(saveFileButton,
				GarverenHelpConstants.HELP_FILE_save);

		// Separators split the toolbar into groups: file buttons, edit buttons, then
		// window-arrangement buttons.
		mainToolBar.addSeparator();

		// On the toolbar Copy comes before Cut, the reverse of the Edit menu order. tools records
		// copy at 3 and cut at 4.
		GarverenGUIEventHandler.MENU_EDIT_CopyAction copyEditAction = new GarverenGUIEventHandler.MENU_EDIT_CopyAction(
				this);
		JButton copyEditButton = new JButton(copyEditAction);
		copyEditButton.setToolTipText(getConsDesc(copyEditAction));
		copyEditButton.setText("");
		copyEditButton.setMargin(new GarverenInsets());
		mainToolBar.add(copyEditButton);
		tools.add(3, copyEditAction);
		Garveren.helpManager.registerComponent(copyEditButton,
				GarverenHelpConstants.HELP_FILE_copy);

		GarverenGUIEventHandler.MENU_EDIT_CutAction cutEditAction = new GarverenGUIEventHandler.MENU_EDIT_CutAction(
				this);
		JButton cutEditButton = new JButton(cutEditAction);
		cutEditButton.setToolTipText(getConsDesc(cutEditAction));
		cutEditButton.setText("");
		cutEditButton.setMargin(new GarverenInsets());
		mainToolBar.add(cutEditButton);
		tools.add(4, cutEditAction);
		Garveren.helpManager.registerComponent(cutEditButton,
				GarverenHelpConstants.HELP_FILE_cut);

		GarverenGUIEventHandler.MENU_EDIT_PasteAction pasteEditAction = new GarverenGUIEventHandler.MENU_EDIT_PasteAction(
				this);
		JButton pasteEditButton = new JButton(pasteEditAction);
		pasteEditButton.setToolTipText(getConsDesc(pasteEditAction));
		pasteEditButton.setText("");
		pasteEditButton.setMargin(new GarverenInsets());
		mainToolBar.add(pasteEditButton);
		tools.add(5, pasteEditAction);
		Garveren.helpManager.registerComponent(pasteEditButton,
				GarverenHelpConstants.HELP_FILE_paste);

		GarverenGUIEventHandler.MENU_EDIT_DeleteAction deleteEditAction = new GarverenGUIEventHandler.MENU_EDIT_DeleteAction(
				this);
		JButton deleteEditButton = new JButton(deleteEditAction);
		deleteEditButton.setToolTipText(getConsDesc(deleteEditAction));
		deleteEditButton.setText("");
		deleteEditButton.setMargin(new GarverenInsets());
		mainToolBar.add(deleteEditButton);
		tools.add(6, deleteEditAction);
		Garveren.helpManager.registerComponent(deleteEditButton,
				GarverenHelpConstants.HELP_FILE_delete);

		mainToolBar.addSeparator();

		// The window-arrangement buttons go in as tile horizontal, tile vertical, cascade, at
		// tools positions 7, 8 and 9. The Windows menu lists cascade first.
		GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction tileHorizontalAction = new GarverenGUIEventHandler.MENU_WINDOWS_Tile_HorizontalAction(
				this);
		JButton tileHorizontalButton = new JButton(tileHorizontalAction);
		tileHorizontalButton.setToolTipText(getConsDesc(tileHorizontalAction));
		tileHorizontalButton.setText("");
		tileHorizontalButton.setMargin(new GarverenInsets());
		mainToolBar.add(tileHorizontalButton);
		tools.add(7, tileHorizontalAction);
		Garveren.helpManager.registerComponent(tileHorizontalButton,
				GarverenHelpConstants.HELP_FILE_tile_horizontal);

		GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction tileVerticalAction = new GarverenGUIEventHandler.MENU_WINDOWS_Tile_VerticalAction(
				this);
		JButton tileVerticalButton = new JButton(tileVerticalAction);
		tileVerticalButton.setToolTipText(getConsDesc(tileVerticalAction));
		tileVerticalButton.setText("");
		tileVerticalButton.setMargin(new GarverenInsets());
		mainToolBar.add(tileVerticalButton);
		tools.add(8, tileVerticalAction);
		Garveren.helpManager.registerComponent(tileVerticalButton,
				GarverenHelpConstants.HELP_FILE_tile_vertical);

		GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction cascadeAction = new GarverenGUIEventHandler.MENU_WINDOWS_CascadeAction(
				this);
		JButton cascadeButton = new JButton(cascadeAction);
		cascadeButton.setToolTipText(getConsDesc(cascadeAction));
		cascadeButton.setText("");
		cascadeButton.setMargin(new GarverenInsets());
		mainToolBar.add(cascadeButton);
		tools.add(9, cascadeAction);
		Garveren.helpManager.registerComponent(cascadeButton,
				GarverenHelpConstants.HELP_FILE_cascade);
		// This separator ends the fixed buttons. The beta-only block and, later, the help button
		// are added after it.
		mainToolBar.addSeparator();

		// Only in beta builds: a 50-pixel gap is added, then a button for the bug-report action,
		// which the local variable calls garverenWebAction.
		if (isBetaVersion()) {
			mainToolBar.addSeparator(new java.awt.Dimension(50, 0));
			GarverenGUIEventHandler.MENU_HELP_Bug_ReportAction garverenWebAction = new GarverenGUIEventHandler.MENU_HELP_Bug_ReportAction(
					this);
			JButton garverenWebButton = new JButton(garverenWebAction);
			garverenWebButton.setToolTipText(getConsDesc(garverenWebAction));
			garverenWebButton.setText("");
			garverenWebButton.setMargin(new GarverenInsets());
			mainToolBar.add(garverenWebButton);
			tools.add(13, garverenWebAction);
		}
		mainToolBar.setFloatable(false); // because the toolbar should not float

		// //end the tool bar
		// //////////////////////////////////////////////////////////////////////

		setIconImage(Toolkit.getDefaultToolkit().createImage(
				ClassLoader.getSystemResource("icons/garveren.gif")));

		// Add the Garveren MenuBar to this frame
		setJMenuBar(garverenMenuBar);

		// adding toolbars and status bar to the frame's content pane
		toolbars = new MultiToolbarPanel();
		// The toolbar is wrapped in ScrollButtons before going into the new panel. The separator,
		// help button and trailing gap below are still added to this same JToolBar object after
		// wrapping.
		toolbars.add(new ScrollButtons(mainToolBar));

		mainToolBar.addSeparator();

		// //start the help button
		liveHelp = new GarverenHelpButton(this);
		// A new GarverenHelpButton is created with this frame on every rebuild. It goes at the end
		// of the toolbar, after a separator, and before the final 20-pixel gap.
		liveHelp.setMargin(new GarverenInsets());
		mainToolBar.add(liveHelp);
		Garveren.helpManager.registerComponent(liveHelp,
				GarverenHelpConstants.HELP_FILE_live_help);

		// //adding little space at the right end of the toolbar
		mainToolBar.addSeparator(new java.awt.Dimension(20, 0));

		// Adding both components back here, after every menu and button exists, completes the swap
		// begun by the removals at the top of the method.
		getContentPane().add(toolbars, BorderLayout.NORTH);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		// The default GUI_FRAME_SIZE is applied when either flag shows that no stored bounds were
		// obtained. Otherwise the frame keeps its current size.
		if (noDotFileFound || !gotBoundsFromDotFile) {
			// If dont exist use default size
			setSize(GarverenGUIConstants.GUI_FRAME_SIZE);
		}
		// The title comes from the GUI_FRAME_TITLE() method, so it is computed again on every
		// rebuild.
		setTitle(GarverenGUIConstants.GUI_FRAME_TITLE());
		// The ready message is written only after the status bar is back in the content pane.
		statusBar.write(GarverenGUIConstants.get("str_ready"), false);
		// validate lays out the frame again, because components were removed and added while the
		// frame may already be on screen.
		validate();
	}

}
