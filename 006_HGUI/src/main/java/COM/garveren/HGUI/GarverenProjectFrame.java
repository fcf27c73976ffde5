/*
 * Hosts one network model in a desktop internal window: a scrollable network panel on top of a log
 * view, with a toolbar strip above. The window switches between edit mode (edit toolbar, with an
 * optional node table pane split above the network) and run mode (run toolbar, with a belief bar
 * panel split to the left of the network). The field classInfo holds the model, its path, file
 * type and log file; most methods read it, and empty() sets it back to null. Construction runs
 * preInitialize, then builds the network panel, then runs postInitialize. Saving goes through
 * saveFile to save or saveAs, and closing goes through closeWindow and then doCloseWindow.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Class;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionExpiredLicense;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidLicense;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * This class provides the windows with the little frame, and with a JScrollPane.
 * It is also responsible for the menu when it is shown.
 */

public class GarverenProjectFrame extends JInternalFrame implements
											ActionListener {

	/**
	 * Describes the network shown in this window. It is null before a network is installed and
	 * again after empty(), and the delegating getters below (isSaved, isPre60, getFileType,
	 * getLogFile) dereference it without a check.
	 */
	private ClassInfo classInfo = null;

	/**
	 * Action command strings. Each one is the first entry of a row in EDIT_ACTIONS and becomes the
	 * action command of the matching edit button, which is how getEditButton finds the button
	 * again.
	 */
	protected static final String	NODE_PROPERTIES_ACTION			= "NodeProperties";
	protected static final String	NODE_TABLE_ACTION				= "PrintNodeTable";
	protected static final String	PRINT_NETWORK_ACTION			= "PrintNetwork";
	protected static final String	SELECT_ACTION					= "SelectTool";
	protected static final String	DISCRETE_CHANCE_ACTION			= "DCNodeTool";
	protected static final String	CONTINUOUS_CHANCE_ACTION		= "CCNodeTool";
	protected static final String	LINK_ACTION						= "LinkTool";
	protected static final String	UTILITY_ACTION					= "UtilityTool";
	protected static final String	DISCRETE_DECISION_ACTION		= "DecisionTool";
	protected static final String	INSTANCE_ACTION					= "InstanceTool";
	protected static final String	REVERSE_LINK_ACTION				= "ReverseLink";
	protected static final String	ADD_STATE_ACTION				= "AddState";
	protected static final String	REMOVE_STATE_ACTION				= "RemoveState";
	protected static final String	TABLE_WINDOW_ACTION				= "ShowTableWindow";
	protected static final String	ARRANGE_TABLES_ACTION			= "ArrangeTables";
	protected static final String	EM_LEARNING_ACTION				= "LearnTables";
	protected static final String	RUN_ACTION						= "RunMode";
	protected static final String	EDIT_ACTION						= "EditMode";

	protected void setClassInfo(ClassInfo info) {
		classInfo = info;
	}

	protected ClassInfo getClassInfo() {
		return classInfo;
	}

	/**
	 * Flat table with six strings per row: command, button kind ("Button", "ToggleButton",
	 * "ToggleButtonGroup" or empty), icon file under icons/, tooltip, width of the separator put
	 * before the button, and help topic. createEditToolBar walks it in steps of six, so each row
	 * must keep exactly six entries and stay in the same order as EDIT_ACTION_EVENTS. The print
	 * network row has empty fields, so it can only be built by its own branch, because parsing its
	 * empty width would throw.
	 */
	private final String[]	EDIT_ACTIONS=
			{	NODE_PROPERTIES_ACTION, "Button", "nodeproperties.gif","Node properties",  "0", GarverenHelpConstants.HELP_FILE_node_properties,
				NODE_TABLE_ACTION, "Button", "printnodetable.gif", "Print node table", "10", GarverenHelpConstants.HELP_FILE_print_node_table,
				PRINT_NETWORK_ACTION,"","","","",GarverenHelpConstants.HELP_FILE_print_network,
				SELECT_ACTION,"ToggleButtonGroup","arrow.gif","Select tool","10",GarverenHelpConstants.HELP_FILE_select,
				DISCRETE_CHANCE_ACTION,"ToggleButtonGroup","dnode.gif","Discrete chance tool","0",GarverenHelpConstants.HELP_FILE_discrete_chance_node,
				CONTINUOUS_CHANCE_ACTION,"ToggleButtonGroup","cnode.gif","Continuous chance tool","0",GarverenHelpConstants.HELP_FILE_continuous_chance_node,
				LINK_ACTION,"ToggleButtonGroup","edge.gif","Link tool","0",GarverenHelpConstants.HELP_FILE_link,
				UTILITY_ACTION,"ToggleButtonGroup","utility.gif","Utility tool","0",GarverenHelpConstants.HELP_FILE_utility_node,
				DISCRETE_DECISION_ACTION,"ToggleButtonGroup","decision.gif","Discrete decision tool","0",GarverenHelpConstants.HELP_FILE_decision_node,
				INSTANCE_ACTION,"ToggleButtonGroup","instancenode.gif","Instance node tool","0",GarverenHelpConstants.HELP_FILE_instance_node,
				REVERSE_LINK_ACTION,"Button","dblarrow.gif","Reverse selected link","10",GarverenHelpConstants.HELP_FILE_reverse_link,
				ADD_STATE_ACTION,"Button","plus.gif","Add state","10",GarverenHelpConstants.HELP_FILE_add_state,
				REMOVE_STATE_ACTION, "Button","minus.gif","Delete state","0",GarverenHelpConstants.HELP_FILE_del_state,
				TABLE_WINDOW_ACTION,"ToggleButton","tablewindow.gif","Show node tables","10",GarverenHelpConstants.HELP_FILE_node_edit,
				ARRANGE_TABLES_ACTION,"Button","arrangetables.gif","Arrange tables","0", GarverenHelpConstants.HELP_FILE_arrange_tables_button,
				EM_LEARNING_ACTION, "Button","em.gif","EM learning","10",GarverenHelpConstants.HELP_FILE_Learning_EM,
				RUN_ACTION,"Button","run.gif","Switch to Run Mode","10",GarverenHelpConstants.HELP_FILE_run_mode
			};
	/**
	 * One action per EDIT_ACTIONS row, picked by row number i / 6. For example, SELECT_ACTION
	 * starts at offset 18, so it uses entry 3. The array is filled from the static main frame
	 * reference when each frame is constructed.
	 */
	private final GarverenGUIEventHandler.GarverenAction[] EDIT_ACTION_EVENTS =
			{	new GarverenGUIEventHandler.
						MENU_EDIT_Node_PropertiesAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction(),
				new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(),
				new GarverenGUIEventHandler.
						MENU_EDIT_Select_ToolAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_EDIT_Discrete_Chance_ToolAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_EDIT_Continuous_Chance_ToolAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_EDIT_Link_ToolAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_EDIT_Utility_ToolAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_EDIT_Decision_ToolAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_EDIT_Instance_ToolAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_EDIT_Reverse_LinkAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_EDIT_Add_StateAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_EDIT_Delete_StateAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_VIEW_Toggle_TablesAction(),
				new GarverenGUIEventHandler.
						MENU_VIEW_Arrange_TablesAction(),
				new GarverenGUIEventHandler.
						MENU_NETWORK_EM_LearningAction(Garveren.mainFrame),
				new GarverenGUIEventHandler.
						MENU_NETWORK_Run_modeAction(Garveren.mainFrame)
			};

	/**
	 * Every button placed on the edit toolbar, searched by action command in getButton.
	 * updateEditToolBar also adds the optional PMI button here or removes it.
	 */
	LinkedList<AbstractButton>		editButtons				= new LinkedList<AbstractButton>();

		// THE RUNBUTTONS LIST CONTAINS EVERY BUTTON FROM THE
		// RUNTOOLBAR, THE COMPARISON IS DONE ON THE COMMAND STRING
		// SPECIFICALLY SET FOR EACH BUTTON IN THE CREATERUNTOOLBAR() METHOD
	LinkedList<AbstractButton>		runButtons				= new LinkedList<AbstractButton>();

	/**
	 * Run mode panel. It stays null until the first switch to run mode and is cleared by empty().
	 * setRunToolBar either reuses it or replaces it.
	 */
	BeliefBarPanel					beliefBars				= null;

	/**
	 * Read from the preferences in preInitialize. In run mode it decides whether the belief bar
	 * split or the bare network scroller goes above the log pane.
	 */
	private boolean				beliefBarsShown			= true;
	protected boolean beliefBarsIsShown() { return beliefBarsShown; }

	/**
	 * Set from outside this class. It is disposed and cleared when leaving run mode and when the
	 * window closes.
	 */
	private JunctionForest junctionTrees = null;
	public JunctionForest getJunctionForest() { return junctionTrees; }
	public void setJunctionForest(JunctionForest jfor) { junctionTrees = jfor; }


	String[]						RunToolBarActions		= {
										"MENU_EDIT_Node_PropertiesAction",
										"MENU_FILE_Print_Node_TableAction",
										"MENU_VIEW_Expand_Node_ListAction",
										"MENU_VIEW_Collapse_Node_ListAction",
										"MENU_VIEW_Lock_EvidenceAction",
										"MENU_NETWORK_Enter_LikelihoodAction",
										"MENU_NETWORK_Enter_LikelihoodAction",
										"MENU_VIEW_Update_All_Monitor_GraphsAction",
										"MENU_NETWORK_InitializeAction",
										"MENU_NETWORK_Prop_Sum_NormalAction",
										"MENU_NETWORK_AdaptationAction"
									};

	/**
	 * Only one toolbar is visible at a time: buttonScroller.setInternal swaps which toolbar it
	 * wraps. runToolBar stays empty until createRunToolBar fills it the first time run mode is
	 * entered.
	 */
	private JToolBar				editToolBar				= new JToolBar();
	private JToolBar				runToolBar				= new JToolBar();
	/**
	 * Run mode layout: belief bars on the left, network scroller on the right.
	 */
	JSplitPane						runModePanel			= new JSplitPane(
																	JSplitPane.HORIZONTAL_SPLIT);

	/**
	 * Divider position of runModePanel, starting at 150. It is saved by setEditToolBar when run
	 * mode is left and applied again by setRunToolBar and enableBeliefBar.
	 */
	private int runModeDividerLocation = 150;
	protected int getRunModeDividerLocation() {
		return runModeDividerLocation;
	}

	/**
	 * Edit mode layout when tables are shown: table holder on top, network scroller below.
	 */
	JSplitPane						editModePanel			= new JSplitPane(
																	JSplitPane.VERTICAL_SPLIT);

	/**
	 * The frame's central component. Its bottom is always the log view, and its top is swapped
	 * through installTopComponent between the bare scroller, editModePanel and runModePanel.
	 */
	JSplitPane						logFilePanel	= new JSplitPane(
																	JSplitPane.VERTICAL_SPLIT);

	/**
	 * Top strip holding the button scroller and, when enabled, the node selector field.
	 * postInitialize clears it and refills it.
	 */
	MultiToolbarPanel				allToolbars				= new MultiToolbarPanel(false);

	ScrollButtons					buttonScroller;

	/**
	 * Set true by setRunToolBar and false by setEditToolBar. saveFile and save read it to decide
	 * whether tables must be moved back first and which domain to write.
	 */
	public boolean					runMode;

	protected GarverenGUIFrame			guiFrame;

	protected NetworkPanel			networkPanel;
	protected NetworkPanel getNetworkPanel() { return networkPanel; }

	/**
	 * Two table holders exist side by side. tablePanel points at the tabbed one when the
	 * table_mode preference is 1 and at the framed one otherwise, and setTableMode moves the
	 * pointer while carrying the table lists over.
	 */
	private TableHolder             tabbedTablePanel        = new TabbedTablePanel();
	private TableHolder				framedTablePanel	= new TablePanel(this);
	protected TableHolder			tablePanel;

	/**
	 * Whether the table pane is currently installed. showTableWindow returns early when asked for
	 * this same state, unless it is forced.
	 */
	private boolean				showTables			= false;

	private JScrollPane networkScroller;
	protected JScrollPane getNetworkScroller() { return networkScroller; }
	protected void setNetworkScroller(JScrollPane scroller) {
		networkScroller = scroller;
	}

	private LogFileView		logFileView;

	boolean		evidenceIsLocked		= false;

	protected GarverenGUIErrorList			errorList;

	JComponent						titleBar;

    /**
     * Thread that makes the recompile run button blink. startBlinker only makes a new one when
     * there is none or the old one has finished.
     */
    private BlinkButtonDaemon		blinker;

    private ArrayList<String> caseNames = new ArrayList<String>();

    public void addCaseName(String caseName) {
    	caseNames.add(caseName);
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect this frame.
     */
    public ArrayList<String> getCaseNames() {
    	return caseNames;
    }


	/** Creates new window and sets up the initial panel.  Only used to create new empty network. */
	public GarverenProjectFrame(GarverenGUIFrame mainFrame,  String newNetworkName) {
		// The four true flags make the frame resizable, closable, maximizable and iconifiable.
		// preInitialize gets a null window name so that it keeps the title given here.
		super(newNetworkName, true, true, true, true);
		preInitialize(mainFrame, null);

		Class cls = null;
		try {
			// Creates a new empty class in the main frame's class collection. Its log file sits in
			// the log directory and is named after the network plus ".hlg".
			cls = new Class(mainFrame.cc, newNetworkName);
			String logFileName = mainFrame.getLogFileDir() + newNetworkName
					+ ".hlg";
			classInfo = new ClassInfo(cls, logFileName);
			classInfo.openLogFile(false);
			// With an empty path, getShortFileName and getFullFileName fall back to the window
			// title.
			classInfo.setPathNameWithoutLogfileSideEffect("");
			networkPanel = new NetworkPanel(this, cls);
			Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
		} catch (ExceptionExpiredLicense e) {
			// A license failure is fatal. On an OS whose name contains "win",
			// NetworkModel.setRunning is called with any error ignored, then a message is shown
			// and the JVM exits.
			try {
				if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0)
					NetworkModel.setRunning();
			} catch (Exception ee) {}
			new GarverenGUIError(GarverenGUIConstants.get("str_license_expired"), true);
			System.exit(0);
		} catch (ExceptionInvalidLicense e) {
			try {
				if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0)
					NetworkModel.setRunning();
			} catch (Exception ee) {}
			new GarverenGUIError(GarverenGUIConstants.get("str_no_valid_license_data_found"), true);
			System.exit(0);
		} catch (ExceptionIO e) {
			try {
				if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0)
					NetworkModel.setRunning();
			} catch (Exception ee) {}
			// classInfo is still null here only if the failure came before the ClassInfo was
			// built, so that case is reported as an unreadable license file rather than as the
			// exception itself.
			if(classInfo == null) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_open_license_file"), true);
			} else
				new GarverenGUIError(e);
			System.exit(0);
		} catch (Exception e) {
			// Any other failure is reported and the constructor returns before postInitialize. The
			// frame is then left without a scroller, log view or close listeners.
			new GarverenGUIError(e);
			return;
		}

		postInitialize(false); // not restoring
	}


	/** Creates a window for the network described by classInfo. */
	public GarverenProjectFrame(GarverenGUIFrame mainFrame, ClassInfo classInfo) {
		super("", true, true, true, true);

		// Inside this constructor the parameter shadows the field. The frame keeps the copy, while
		// the calls below, such as openLogFile, act on the object that was passed in.
		this.classInfo = new ClassInfo(classInfo);

		try {
			String windowName;
			// The title is the class name for classes and the file path for plain domains;
			// getShortFileName later replaces it with the bare file name.
			if (classInfo.isClass()) {
				windowName = classInfo.getCls().getName();
			} else {
				// domain
				windowName = classInfo.getPathName();
			}

			// The log is opened before the panel is built. It is opened again with true below if
			// the network is already compiled.
			classInfo.openLogFile(false);

			preInitialize(mainFrame, windowName);

			if (classInfo.isClass()) {
				networkPanel = new NetworkPanel(this, classInfo.getCls());
			} else {
				networkPanel = new NetworkPanel(this, classInfo.getDomain());
			}

			Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
			this.setTitle(getShortFileName() );

			postInitialize(false);
			networkPanel.respawnCDVT();

			// is the net compiled
			if (classInfo.isCompiled()) {
				// A compiled network starts straight in run mode, using the existing compiled
				// domain instead of building a new one.
				setRunToolBar(classInfo.getCompiledDomain());
				classInfo.openLogFile(true);
			}

		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}


	/**
	 * Does none of the setup the other constructors do: no toolbars, scroller, log view or close
	 * listeners are created.
	 */
	public GarverenProjectFrame(String title, boolean resizable, boolean closable, boolean maximizable,  boolean iconifiable){
		super(title,resizable,closable,maximizable,iconifiable);
	}

	/** Installs a NetworkPanel for loaded or newly created classes. */
	protected void installNetwork(ClassInfo classInfo) {
		// Defaults: the log is opened with false, and mode MODE_FLIP, which NetworkPanel receives
		// as true.
		installNetwork(classInfo, false, MODE_FLIP);
	}

	/** Installs a NetworkPanel for loaded or newly created classes. */
	protected void installNetwork(ClassInfo classInfo, int mode) {
		installNetwork(classInfo, false, mode);
	}

	/** Installs a NetworkPanel for loaded or newly created classes. */
	protected void installNetwork(ClassInfo classInfo, boolean openLog) {
		installNetwork(classInfo, openLog, MODE_FLIP);
	}

	/** Installs a NetworkPanel for loaded or newly created classes. */
	protected void installNetwork(ClassInfo classInfo, boolean openLog, int mode) {
		// The new ClassInfo replaces the field before anything else, so getShortFileName and the
		// title update see the new path. postInitialize(true) skips sizing and listener
		// registration, so reinstalling a network does not register the close and resize listeners
		// twice.
		try {
			this.classInfo = classInfo;
			this.classInfo.openLogFile(openLog);
			// The int mode becomes the boolean flag NetworkPanel expects: true only for MODE_FLIP.
			networkPanel = new NetworkPanel(this, this.classInfo.getNetworkModel(), mode==MODE_FLIP);
			Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
			this.setTitle(getShortFileName());
			this.postInitialize(true);
			if (this.classInfo.isCompiled()) {
				setRunToolBar(this.classInfo.getCompiledDomain());
				this.classInfo.openLogFile(true);
			} else {
				setEditToolBar();
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}

	/** Replaces a class collection or separate network with another network. */
	protected void replaceNetwork(ClassInfo classInfo) {
		// empty() deletes the old network model and its log file before the new one is installed.
		empty();
		installNetwork(classInfo);
	}

	protected void replaceNetwork(ClassInfo classInfo, int mode) {
		empty();
		installNetwork(classInfo, mode);
	}

	/** Replaces a class collection or separate network with another network. */
	protected void replaceNetwork(ClassInfo classInfo, boolean openLog) {
		empty();
		installNetwork(classInfo, openLog);
	}

	/** Replaces a class collection or separate network with another network. */
	private void replaceNetwork(ClassInfo classInfo, boolean openLog, boolean deleteNetworkModel) {
		// With deleteNetworkModel false the old model survives. convertDomainToClass relies on
		// this because the same domain goes on to back the new class.
		empty(deleteNetworkModel);
		installNetwork(classInfo, openLog);
	}

	protected void empty() {
		empty(true);
	}

	/** Empties the window of any networkpanel. */
	private void empty(boolean deleteNetworkModel) {
		// ExceptionObjectNotAlive is ignored because it means the model was already deleted. Any
		// other failure is reported, but emptying goes on.
		try {
	    	if(deleteNetworkModel && classInfo != null) {
				classInfo.getNetworkModel().delete();
				classInfo.getLogFile().delete();
	    	}
	    } catch(ExceptionObjectNotAlive e) {
	    } catch(Exception e) {
	    	new GarverenGUIError(e);
		}

		// After this, isEmpty() is true and classInfo is null, so only installNetwork or
		// replaceNetwork can make the frame usable again.
		beliefBars = null;
		networkPanel = null;

		getContentPane().removeAll();
		if (tablePanel != null)
			tablePanel.clear();

		// getEditButton returns null when no button has this command; casting null is harmless,
		// and the check below covers it.
		JToggleButton button = (JToggleButton)getEditButton(TABLE_WINDOW_ACTION);

		if (button != null)
			button.setSelected(false);

		classInfo = null;
	}


	protected boolean isEmpty() {
		return (networkPanel==null);
	}

	private String pronelProjectName;
	private String pronelLogFileName;
	/**
	 * Swaps the normal content for a container around the given domain. The project and log file
	 * names are kept so removePronelPanel can re-register the domain under them.
	 */
	protected void installPronelPanel(Domain dom, String pronelProjectName,
			String pronelLogFileName) {
		this.pronelProjectName = pronelProjectName;
		this.pronelLogFileName = pronelLogFileName;

		PronelContainer container = new PronelContainer(this,dom);

		getContentPane().removeAll();

		getContentPane().add(container);
		getContentPane().validate();

		// The current panel is parked in normalNetworkPanel, and networkPanel is pointed at the
		// container's panel. From here on, every method of this frame works on the container's
		// panel until removePronelPanel swaps it back.
		normalNetworkPanel = networkPanel;
		normalNetworkPanel.isEmpty(false);
		networkPanel = container.getPanel();
		networkPanel.updateButtonAndMenuStates();
		networkPanel.isEmpty(false);
		// windowRenamed gets the new name and the old title before the title changes; setTitle
		// below notifies the main frame again.
		Garveren.mainFrame.windowRenamed(pronelProjectName, this.getTitle());
		setTitle(pronelProjectName);
		this.repaint();
	}

	private NetworkPanel normalNetworkPanel;

	/** The belief bar panel that already has this frame's evidence listener. */
	private BeliefBarPanel evidenceListenerPanel;

	/** Loads the given class into this window. */
	protected void loadNet(Class cls, String logFileExtension, boolean disableEditing) {
		loadNet(cls, logFileExtension, disableEditing, true);
	}


	/** Loads the given class into this window, laying out the nodes if all is set. */
	protected void loadNet(Class cls, String logFileExtension, boolean disableEditing, boolean all) {
		// disableEditing is passed on as the openLog flag of replaceNetwork. The old network is
		// deleted by empty() first.
		try {
			replaceNetwork(new ClassInfo(cls, logFileExtension), disableEditing);

			if (all)
				networkPanel.layoutNodes(true);

			networkPanel.updateButtonAndMenuStates();


			networkPanel.validate();
			networkPanel.repaint();
			// Marks the loaded net as changed, so closing the window later asks whether to save
			// it.
			networkPanel.containsUnsavedChanges(true);

			this.setTitle(cls.getName());
	} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
	}
	}

	public void dummy(int i, int j, int k) throws ExceptionGarveren {}

	/** Loads the given class into this window and lays out the nodes. */
	protected void loadNet(Class cls, String logFileExtension) {
		// Same as the four-argument loadNet with all true, except that the log file is opened with
		// false.
		try {
			replaceNetwork(new ClassInfo(cls, logFileExtension));
			networkPanel.layoutNodes(true);
			networkPanel.updateButtonAndMenuStates();
			networkPanel.validate();
			networkPanel.repaint();
			networkPanel.containsUnsavedChanges(true);
			this.setTitle(cls.getName());
	} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
	}
	}


	protected void removePronelPanel(Domain dom) {
		try {

			// Puts back the panel parked by installPronelPanel and rebuilds the log split, so the
			// content is valid before replaceNetwork empties it again.
			networkPanel = normalNetworkPanel;

			getContentPane().removeAll();
			getContentPane().add(logFilePanel, BorderLayout.CENTER);
			logFilePanel.setTopComponent(networkScroller);
			logFilePanel.setBottomComponent(logFileView);
			getContentPane().add(logFilePanel);

			// The domain is added to the class collection under the remembered project name, and
			// the resulting class is installed with the remembered log file name.
			replaceNetwork(new ClassInfo(guiFrame.cc
					.addDomain(dom, pronelProjectName), pronelLogFileName));
			// replaceNetwork removed all content, so the edit toolbar and the toolbar strip are
			// set again here.
			buttonScroller.setInternal(editToolBar);
			getContentPane().add(allToolbars, BorderLayout.NORTH);
			getContentPane().validate();

			networkPanel.updateButtonAndMenuStates();

			networkPanel.validate();
			networkPanel.repaint();
			networkPanel.containsUnsavedChanges(true);
			this.repaint();
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
	}

	/** Initializes steps of the initialization of the present GarverenProjectFrame */
	protected void preInitialize(GarverenGUIFrame mainFrame, String windowName) {
		// guiFrame must be set before createEditToolBar, which reads the network menu items from
		// it.
		guiFrame = mainFrame;

		// Casting to BasicInternalFrameUI requires a look and feel whose internal frame UI extends
		// it. Otherwise this throws ClassCastException.
		titleBar = ((BasicInternalFrameUI)getUI()).getNorthPane();
		if (windowName != null)
			setTitle(windowName);

		setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit()
				.createImage(ClassLoader.getSystemResource("icons/fileIcon.gif"))));

		// Preferences decide the initial belief bar state and which table holder is active. The
		// tabbed holder gets its change listener either way, and that listener reads networkPanel
		// at event time.
		beliefBarsShown = mainFrame.preferences.show_belief_bar;

		createEditToolBar();

		runMode = false;

		// table_mode 1 selects the tabbed holder; any other value selects the framed one.
		tablePanel = guiFrame.preferences.table_mode==1? tabbedTablePanel:framedTablePanel;

		((TabbedTablePanel)tabbedTablePanel).addTablePanelListener(new TabbedTablePanel.TablePanelListener() {
			public void tablePanelChanged() {
				networkPanel.updateButtonAndMenuStates();
			}
		});
	}

	/** Last part of the initiation of the present GarverenProjectFrame */
	protected void postInitialize(boolean restoring) {
		// A new scroller is made on every call, so after reinstalling a network the old scroller
		// is dropped. Scrolling moves 15 pixels per unit.
		networkScroller = new JScrollPane(networkPanel);
		networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
		networkScroller.getVerticalScrollBar().setUnitIncrement(15);

		// Both the viewport and the frame repaint the network panel when resized. The null check
		// covers a frame that has been emptied.
		networkScroller.getViewport().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ev) {
				if (networkPanel != null)
					networkPanel.repaint();
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent ev) {
				if (networkPanel != null)
					networkPanel.repaint();
			}
		});

		// Small preferred size, so the split panes can shrink the scroller.
		networkScroller.setPreferredSize(new Dimension(200, 200));

		buttonScroller = new ScrollButtons(editToolBar);
		getContentPane().setLayout(new BorderLayout());

		allToolbars.clear();
		allToolbars.add(buttonScroller);

		getContentPane().add(allToolbars, BorderLayout.NORTH);
	try {
			// If the panel's home model can't be read, a log view is built from the exception
			// instead.
			logFileView = new LogFileView(networkPanel.getHome());
	} catch (Exception e) {
			logFileView = new LogFileView(e);
	}

		Garveren.helpManager.registerComponent(logFileView, GarverenHelpConstants.HELP_FILE_information);
		// All extra height goes to the network side. setLastDividerLocation at 75% of the maximum
		// is where the one-touch arrow will open the log. The divider at Integer.MAX_VALUE starts
		// with the log pane fully collapsed.
		logFilePanel.setResizeWeight(1.0);
		logFilePanel.setOneTouchExpandable(true);
		getContentPane().add(logFilePanel, BorderLayout.CENTER);
		logFilePanel.setTopComponent(networkScroller);
		logFileView.setMinimumSize(new Dimension(0, 0));
		logFilePanel.setBottomComponent(logFileView);
		logFilePanel
				.setLastDividerLocation((int) (.75 * logFilePanel
						.getMaximumDividerLocation()));
		logFilePanel.setDividerLocation(Integer.MAX_VALUE);

		// Only the first initialization sizes the frame and attaches listeners. Restoring calls
		// skip this block, so each listener is registered once per frame.
		if (!restoring) {
			setSize(200, 200);

			// Closing is routed through CloseListener, so the user can be asked about saving and
			// can cancel.
			setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
			addInternalFrameListener(new CloseListener());
			addInternalFrameListener(new IconifiedListener());
			addInternalFrameListener(new DeiconifiedListener());
			addComponentListener(new MovedListener());
			addComponentListener(new ResizedListener());
			if (titleBar != null) {
				titleBar.addMouseListener(new TitleFieldListener());
			}
			errorList = new GarverenGUIErrorList(this);
		}

		// Calling with the current setting adds the node selector back to allToolbars, which was
		// cleared above.
		showNodeLocator(showNodeLocator());
		setVisible(true);
	}

	/** Points the log file view at the current network. */
	public void updateLogReader() {
		// Needed after the panel's home model changes, because the log view was bound to the old
		// one in postInitialize.
		logFileView.setNetworkModel(networkPanel.getHome());
	}

	private boolean isMaximized = false;
	/**
	 * A request to de-iconify while isMaximized is set only clears the flag and leaves the frame
	 * as it is. Any other request goes to Swing, and a vetoed change is shown as an error.
	 */
	public void setIcon(boolean iconify) {
		if (!iconify && isMaximized) {
			isMaximized=false;
		} else {
			try {
				super.setIcon(iconify);
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}
	/**
	 * The flag is recorded even if Swing vetoes the change and the error is shown.
	 */
	public void setMaximum(boolean maximum) {
		try {
			super.setMaximum(maximum);
		} catch (Exception ex) {
			new GarverenGUIError(ex);
		}
		isMaximized=maximum;
	}

	/**
	 * A control-click or right-click on the title bar opens the main frame's network naming pane.
	 */
	private class TitleFieldListener extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if(e.isControlDown() || SwingUtilities.isRightMouseButton(e))
				guiFrame.activateNetworkNamePane();
		}
	}

	protected Component getTitleBar(){
		return titleBar;
	}

	/** Sets the window title and renames the file path accordingly. */
	public void setTitle(String title) {
		// The main frame is told the new and old names before the title changes. The old title is
		// read here, after windowRenamed returns.
		Garveren.mainFrame.windowRenamed(title,this.getTitle());
		super.setTitle(title);
		if (classInfo != null) {
			// Remove path if one exists.
			int index = title.lastIndexOf(System.getProperty("file.separator"));
			// Only the part from the last separator on is kept. This only happens when the
			// separator is not at position 0.
			if (index > 0)
				title = title.substring(index);

			// Keeps the old directory and takes the old extension when the new title has none. For
			// example, path /nets/a.oobn with title b gives /nets/b.oobn. An ExceptionIO from
			// setPathName is ignored; other failures are reported.
			String filePath = classInfo.getPathName();
			int dotIndex = title.lastIndexOf(".");
			String extension = "";
			if (dotIndex < 0) {
				dotIndex = filePath.lastIndexOf(".");
				if (dotIndex > 0)
					extension = filePath.substring(dotIndex);
			}

			index = filePath.lastIndexOf(System.getProperty("file.separator"));
			if (index > 0)
				filePath = filePath.substring(0, index);
			try {
				classInfo.setPathName(filePath
						+ System.getProperty("file.separator") + title
						+ extension);
			} catch (ExceptionIO e) {
			}
			catch(Exception e){
				new GarverenGUIError(e);
			}
		}
		if(titleBar!=null)
			titleBar.repaint();
	}

	public String getTitle() {
		try {
			// ste[1] is the method that called getTitle. When that caller is a Swing class (its
			// name contains ".swing."), for example the title pane painting, the title gets a
			// "Class: " or "Net: " prefix. Application code gets the bare title, so setTitle and
			// the file name logic never see the prefix.
			StackTraceElement[] ste = new Throwable().getStackTrace();
			if(ste.length>2 && ste[1].getClassName().indexOf(".swing.")>-1) {
				return classInfo.isClass()? "Class: "+super.getTitle() : "Net: "+super.getTitle();

			}
		} catch(Exception e) { }

		return super.getTitle();
	}

	/** Set the name of this window and the network as well. */
	protected void setProjectName(String name)
			throws ExceptionGarveren {
		// Files that are not pre-60 rename the class itself with a legalized name and show the
		// name the class actually took. If reading it back fails, the raw name is shown. Pre-60
		// files only change the title.
		if (!isPre60()) {
			getNetworkPanel().setClassName(
					NetworkNamingPane.legalize(name,
							isPre60()));

			try {
				setTitle(getNetworkPanel().getHomeClass().getName());
			} catch (Exception e) {
				setTitle(name);
			}
		} else {
			setTitle(name);
		}
	}

	/** Update the toolbar with the cdvt button */
	protected void updateEditToolBar() {
		// Keeps the PMI button in step with the model attribute HR_ToolBar_CDVT: it is shown only
		// when the value is exactly "1".
		AbstractButton button =
			getEditButton(GarverenGUIConstants.get("MENU_NETWORK_PMI"));

		boolean doesContainCDVTTable=false;
		try {
			// A failure to read the attribute is printed and treated as the attribute not being
			// set, which removes the button if it exists.
			String s = classInfo.getNetworkModel().getAttribute("HR_ToolBar_CDVT");
			doesContainCDVTTable = s != null && "1".equals(s);
		} catch(Exception e) {e.printStackTrace();}

		// The button is added at the end of the toolbar and disabled. Something else must enable
		// it later.
		if (button == null && doesContainCDVTTable) {
			editToolBar.addSeparator();
			button = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_PMIAction(guiFrame));
			button.setText("");
			button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_PMI_Tip"));
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
			editToolBar.add(button);
			editButtons.add(button);
			button.setEnabled(false);
			Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_cdvt);
		} else if (button != null && !doesContainCDVTTable) {
			// Only the button itself is taken off the toolbar and out of editButtons.
			editToolBar.remove(button);
			editButtons.remove(button);
		}

		this.getContentPane().validate();
		this.getContentPane().repaint();
	}

	/** This method creates the toolbar when the editor is opened, i.e. NOT run mode; called in preInitialize */
	protected void createEditToolBar() {
		// ToggleButton group to use for checkbutton's
		ButtonGroup bgroup = null;


		// create network properties button
		JButton button = new JButton(
					new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(this));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("str_network_properties"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
		editToolBar.add(button);
		editButtons.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_network_properties);

		// Three rows get hand-built buttons with localized tooltips: node table, print network and
		// EM learning. All other rows are built generically from the table columns.
		for (int i = 0; i < EDIT_ACTIONS.length; i += 6) {
			if (EDIT_ACTIONS[i].equals(NODE_TABLE_ACTION)) {
				button = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction());
				button.setText("");
				button.setToolTipText(GarverenGUIConstants.get("str_print_node_tables"));
				button.setMargin(new Insets(0, 0, 0, 0));
				button.setActionCommand(EDIT_ACTIONS[i]);
				editToolBar.add(button);
				editButtons.add(button);
				Garveren.helpManager.registerComponent(button, EDIT_ACTIONS[i+5]);
			} else if (EDIT_ACTIONS[i].equals(PRINT_NETWORK_ACTION)) {
				button = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction());
				button.setText("");
				button.setToolTipText(GarverenGUIConstants.get("str_print_network"));
				button.setMargin(new Insets(0, 0, 0, 0));
				button.setActionCommand(EDIT_ACTIONS[i]);
				editToolBar.add(button);
				editButtons.add(button);
				Garveren.helpManager.registerComponent(button, EDIT_ACTIONS[i+5]);
			} else if (EDIT_ACTIONS[i].equals(EM_LEARNING_ACTION)) {
				button = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction(guiFrame));
				button.setText("");
				button.setToolTipText(GarverenGUIConstants.get("str_perform_em_learning"));
				button.setMargin(new Insets(0, 0, 0, 0));
				button.setActionCommand(EDIT_ACTIONS[i]);
				// Column 4 gives the width of the gap before the EM button, here 10 pixels.
				editToolBar.addSeparator(new Dimension(Integer
						.parseInt(EDIT_ACTIONS[i + 4]), 0));
				editToolBar.add(button);
				editButtons.add(button);
				Garveren.helpManager.registerComponent(button, EDIT_ACTIONS[i+5]);
			} else {

				// Both toggle kinds become JToggleButton, but only "ToggleButtonGroup" rows join a
				// ButtonGroup. Consecutive group rows share one group, and any other row resets
				// it. The seven tool rows from Select to Instance therefore behave as one
				// exclusive set, while the table window toggle stands alone.
				boolean theButtonIsPartOfAGroup = EDIT_ACTIONS[i + 1]
						.equals("ToggleButton")
						|| EDIT_ACTIONS[i + 1].equals("ToggleButtonGroup");

				ImageIcon ic = new ImageIcon(ClassLoader
						.getSystemResource("icons/" + EDIT_ACTIONS[i + 2]));

				AbstractButton but;
				if (theButtonIsPartOfAGroup){
					// i / 6 is the row number, which indexes the matching action.
					but = new JToggleButton(EDIT_ACTION_EVENTS[i / 6]);
				}else{
					but = new JButton(EDIT_ACTION_EVENTS[i / 6]);
				}

				but.setText("");
				if (EDIT_ACTIONS[i + 1].equals("ToggleButtonGroup")) {
					if (bgroup == null)
						bgroup = new ButtonGroup();
				} else
					bgroup = null;
				but.setMargin(new Insets(0, 0, 0, 0));
				but.setActionCommand(EDIT_ACTIONS[i]);
				but.setToolTipText(EDIT_ACTIONS[i+3]);
				if (bgroup != null)
					bgroup.add(but);

				// A width of "0" still adds a separator, only a zero-wide one; "10" leaves a
				// 10-pixel gap.
				int nextseparatorwidth = Integer.parseInt(EDIT_ACTIONS[i + 4]);
				editToolBar.addSeparator(new Dimension(
						nextseparatorwidth, 0));
				editToolBar.add(but);
				editButtons.add(but);
				Garveren.helpManager.registerComponent(but, EDIT_ACTIONS[i+5]);

			}
		}

		// Determine whether the CDVT button should be shown
		boolean doesContainCDVTTable=false;
		// classInfo is null when the first constructor gets here, so a brand-new network never
		// gets the PMI button at creation; the second constructor sets classInfo beforehand.
		try {
			if (classInfo != null) {
				String s = classInfo.getNetworkModel().getAttribute("HR_ToolBar_CDVT");
				doesContainCDVTTable = s != null && "1".equals(s);
			}
		} catch(Exception e) {e.printStackTrace();}


		// Same button setup as in updateEditToolBar: added at the end and disabled.
		if (doesContainCDVTTable) {
			editToolBar.addSeparator();
			button = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_PMIAction(guiFrame));
			button.setText("");
			button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_PMI_Tip"));
			button.setMargin(new Insets(0, 0, 0, 0));
			button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
			editToolBar.add(button);
			editButtons.add(button);
			button.setEnabled(false);
			Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_cdvt);
		}
		// setEditToolBar disables the same two network menu items.
		guiFrame.getNetworkMenuItem(21).setEnabled(false);

		guiFrame.getNetworkMenuItem(20).setEnabled(false);

		// A non-floatable toolbar cannot be dragged out of the button scroller.
		editToolBar.setFloatable(false);
	}

	/** Creates the toolbar shown in run mode. */
	protected void createRunToolBar() {
		JButton button;

		// Built once, lazily, on the first switch to run mode. Each button keeps a localized
		// action command that getRunButton looks up.
		button = new JButton(new GarverenGUIEventHandler.
				MENU_NETWORK_Network_PropertiesAction(this));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_network_properties);

		button = new JButton(new GarverenGUIEventHandler.
				MENU_EDIT_Node_PropertiesAction(guiFrame));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_node_properties);

		button = new JButton(new GarverenGUIEventHandler.
				MENU_FILE_Print_ProbabilitiesAction(guiFrame));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_print_probabilities);

		runToolBar.addSeparator();

		button = new JButton(new GarverenGUIEventHandler.
				MENU_VIEW_Expand_Node_ListAction(this));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_expand_node_list);

		button = new JButton(new GarverenGUIEventHandler.
				MENU_VIEW_Collapse_Node_ListAction(this));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_unexpand_node_list);

		runToolBar.addSeparator();

		// Toggle button, so its pressed state shows whether evidence is locked.
		JToggleButton toggleButton = new JToggleButton(
				new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(this));

		toggleButton.setText("");
		toggleButton.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_Tip"));
		toggleButton.setMargin(new Insets(0, 0, 0, 0));
		toggleButton.setActionCommand(
				GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"));
		runToolBar.add(toggleButton);
		Garveren.helpManager.registerComponent(toggleButton, GarverenHelpConstants.HELP_FILE_lock_evidence);

		runToolBar.addSeparator();

		button = new JButton(
				new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(guiFrame));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_enter_likelihood);

		runToolBar.addSeparator();

		button = new JButton(new GarverenGUIEventHandler.
				MENU_VIEW_Update_All_Monitor_GraphsAction(guiFrame));
		button.setText("");
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"));
		button.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs_Tip"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_update_graphs);

		button = new JButton(new GarverenGUIEventHandler.
				MENU_NETWORK_InitializeAction(guiFrame));

		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Initialize_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Initialize"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_initialize);

		runToolBar.addSeparator();

		button = new JButton(new GarverenGUIEventHandler.
				MENU_NETWORK_Prop_Sum_NormalAction(guiFrame));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_sum_prop);

		button = new JButton(new GarverenGUIEventHandler.
				MENU_NETWORK_Prop_Max_NormalAction(guiFrame));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_max_prop);

		runToolBar.addSeparator();

		button = new JButton(new GarverenGUIEventHandler.
				MENU_NETWORK_AdaptationAction(guiFrame));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Adaptation_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Adaptation"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_Learning_Adaptation);

		runToolBar.addSeparator();

		button = new JButton(new ImageIcon(ClassLoader
				.getSystemResource("icons/edit.gif")));

		// Unlike the others, this button has an icon and no action object, and this frame listens
		// to it itself.
		button.setToolTipText(GarverenGUIConstants.get("str_switch_to_edit_mode"));
		// This button is handled by this frame's actionPerformed through the "EditMode" command,
		// not by a Garveren action.
		button.setActionCommand(EDIT_ACTION);
		button.setMargin(new Insets(0, 0, 0, 0));
		// actionPerformed handles this click through the EDIT_ACTION command.
		button.addActionListener(this);
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_edit_mode);

		button = new JButton(new GarverenGUIEventHandler.
				MENU_NETWORK_RecompileAction(guiFrame));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Recompile_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Recompile"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_recompile);

		runToolBar.addSeparator();

		button = new JButton(new GarverenGUIEventHandler.
				MENU_NETWORK_Get_Conflict_ResolutionsAction(guiFrame));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_conflict_analysis);

		runToolBar.addSeparator();

		button = new JButton(new GarverenGUIEventHandler.
				MENU_FILE_SimulateCasesAction(guiFrame));
		button.setText("");
		button.setToolTipText(GarverenGUIConstants.get("MENU_FILE_Simulate_Tip"));
		button.setMargin(new Insets(0, 0, 0, 0));
		button.setActionCommand(GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"));
		runToolBar.add(button);
		Garveren.helpManager.registerComponent(button, GarverenHelpConstants.HELP_FILE_case_generator);

		// Not floatable, so it stays inside the button scroller.
		runToolBar.setFloatable(false);

		// Collect buttons
		Component c = runToolBar.getComponentAtIndex(0);
		// getComponentAtIndex returns null past the last component, which ends the loop. For
		// example, with three components, c goes through indices 0, 1 and 2, and then the null at
		// index 3 stops it. Separators are skipped, and every other component is cast, so only
		// AbstractButtons may be added to this toolbar.
		for (int i = 1; c != null; c = runToolBar.getComponentAtIndex(i++)) {
			if (!(c instanceof JToolBar.Separator)) {
				runButtons.add((AbstractButton) c);
			}
		}

	}

	/** Returns the Edit button (at runtime) assoc w/ the command string parameter */
	protected AbstractButton getEditButton(String command) {
		return getButton(command, editButtons);
	}

	static final JButton dummy = new JButton();

	/** Returns the Run button (at runtime) assoc w/ the command string parameter */
	protected AbstractButton getRunButton(String command) {
		// Before the run toolbar is built, a shared static dummy button is returned, so callers
		// can call setEnabled without checking for null.
		if (runToolBar == null || runToolBar.getComponentCount() == 0)
			return dummy;
		return getButton(command, runButtons);
	}

	/**
	 * Linear search that returns the first button whose action command equals command, or null if
	 * none does.
	 */
	private AbstractButton getButton(String command, LinkedList<AbstractButton> buttons) {

		AbstractButton	button = null;

		for (AbstractButton but : buttons) {
			if (but.getActionCommand().equals(command)) {
				button = but;
				break;
			}
		}
		return button;

	}

	NodeSelectorField		nodeSelector		= null;

	protected boolean	showingNodeSelector					= true;
	protected void showNodeLocator(boolean isShowing) {
		if (isShowing) {
			// The selector is built once and reused. It is enabled only when a panel exists and
			// has at least one node.
			if (nodeSelector == null) {
				nodeSelector = new NodeSelectorField(this);
				Garveren.helpManager.registerComponent(nodeSelector, GarverenHelpConstants.HELP_FILE_node_locator);
			}
			allToolbars.add(nodeSelector);
			nodeSelector.setEnabled(
					networkPanel != null && networkPanel.nodeList.size()>0); // Enable the nodeLocator
		} else {
			if (nodeSelector != null)
				allToolbars.remove(nodeSelector);
		}
		// Remembered so postInitialize can re-apply the same choice after allToolbars is cleared.
		showingNodeSelector = isShowing;
	}

	protected boolean showNodeLocator() {
		return showingNodeSelector;
	}

	protected void enableNodeLocator(boolean enable) {
		if (nodeSelector != null)
			nodeSelector.setEnabled(enable);
	}


	/** Arranges the node tables. */
	protected void arrangeTables() {
		this.tablePanel.arrangeTables();
	}

	/** toggles table window */
	protected void toggleTableWindow() throws ExceptionGarveren {
		showTableWindow(!showTables);
	}

	/** Shows initial table tip */
	protected void showInitialTableTip() {
		//if table tip should be shown
		if(Garveren.mainFrame.preferences.displayInitialTableTip
				&& Garveren.mainFrame.preferences.node_table_connection_mode == 1
						&& networkPanel.selectedNodes.size() > 0 && showTables
						&& networkPanel.isInEditMode()){

			// Shown only in edit mode, with tables visible, node table connection mode 1 and at
			// least one node selected. The tip window's result becomes the new preference, and
			// writeDotFile saves it.
			Garveren.mainFrame.preferences.displayInitialTableTip =
			GarverenGUIUtils.showTipWindow(this
					, GarverenGUIConstants.get("TIP_Initial_table_tip_title")
					, GarverenGUIConstants.get("TIP_Initial_table_tip"), false);

			Garveren.mainFrame.writeDotFile();
		}
	}

	/** Installs the component above the log pane, keeping the divider location. */
	private void installTopComponent(Component component) {
		// Replacing the top component can move the split divider, so both the current and the last
		// divider locations are saved and put back. A negative last location means none was
		// recorded, and the current one is used instead.
		int location = logFilePanel.getDividerLocation();
		int lastLocation = logFilePanel.getLastDividerLocation();
		logFilePanel.setTopComponent(component);
		logFilePanel.setDividerLocation(location);
		if (lastLocation < 0)
			logFilePanel.setLastDividerLocation(location);
		else
			logFilePanel.setLastDividerLocation(lastLocation);
		logFilePanel.validate();
	}

	/** Shows the log pane at a quarter of the height, or hides it if shown. */
	protected void toggleLogPane(){

		// At or beyond the maximum means the log is collapsed. 0.75 then gives the log the bottom
		// quarter; otherwise 1.0 collapses it again.
		if(logFilePanel.getDividerLocation() >= logFilePanel.getMaximumDividerLocation())
			logFilePanel.setDividerLocation(0.75);
		else
			logFilePanel.setDividerLocation(1.);
		logFilePanel.validate();
	}

	/** Shows or hides the node table pane. */
	protected void showTableWindow(boolean show) throws ExceptionGarveren {
		showTableWindow(show, false);
	}

	/**
	 * -1 means the table pane has never been hidden, so the first show puts the divider at a third
	 * of the frame height.
	 */
	private int oldHeight = -1; // last divider location of the table pane


	/** Shows or hides the node table pane; force re-installs it even if unchanged. */
	private void showTableWindow(boolean show,boolean force) throws ExceptionGarveren {
		// Asking for the current state does nothing unless force is set. setEditToolBar forces it
		// so the layout is rebuilt after run mode.
		if(!force && show == showTables) return;

		// The panel may refuse to show tables for the current selection. The toggle is then
		// unchecked and the request becomes a hide.
		if (!force && show && !networkPanel.confirmNodeSelection(networkPanel.selectedNodes.size()))
		{
			getEditButton(TABLE_WINDOW_ACTION).setSelected(false);
			show = false;
		}

		if(networkPanel==null)
			return;


		// Showing puts the table holder above the scroller. Hiding records the divider for the
		// next show and puts the bare scroller back.
		if(show){
			editModePanel.setTopComponent((JComponent)tablePanel);
			editModePanel.setBottomComponent(networkScroller);
			editModePanel.setDividerLocation(oldHeight<0? getHeight()/3 : oldHeight);

			installTopComponent(editModePanel);
		}else{
			oldHeight = editModePanel.getDividerLocation();
			networkPanel.hideTables();
			installTopComponent(networkScroller);
		}
		// Also brings the edit toolbar back, which is how setEditToolBar leaves the run toolbar.
		buttonScroller.setInternal(editToolBar);
		this.getContentPane().validate();

		// The divider is applied again after the panel has shown its tables. In connection mode 0
		// the selected nodes' tables open at once.
		networkPanel.showTables(show);

		if(show) {

			if(Garveren.mainFrame.preferences.node_table_connection_mode == 0)
				networkPanel.showTablesForSelectedNodes();

			editModePanel.setDividerLocation(oldHeight<0? getHeight()/3 : oldHeight);
		}


		showTables = show;

		showInitialTableTip();
		networkPanel.updateButtonAndMenuStates();
		grabFocus();
	}

	/** Switches the frame to edit mode. */
	public void setEditToolBar() throws ExceptionGarveren {
		// Order matters here. Visible monitors are recorded before closeMonitors hides them, and
		// the run mode divider is saved before the panel leaves the layout.
		storeMonitors();

		runModeDividerLocation = runModePanel != null? runModePanel
				.getDividerLocation() : runModeDividerLocation;

		// The belief bar domain's log is closed and the class's log opened again with true; a
		// failure while storing the panel settings is ignored.
		if (beliefBars != null) {
			beliefBars.getDomain().closeLogFile();
			try {
				beliefBars.storeSettings();
			} catch (Exception e) {}
			classInfo.openLogFile(true);
		}

		if (getJunctionForest() != null) {
			getJunctionForest().dispose();
			setJunctionForest(null);
		}
		// Forest and monitors belong to run mode only.
		networkPanel.closeMonitors();

		runMode = false;

		networkPanel.isInEditMode(true);
		networkPanel.deselectAllNodes();
		// The selection saved when run mode was entered is put back, then cleared so it is not
		// applied twice.
		if (selectedNodes != null) {
			for (Node n : selectedNodes)
				networkPanel.selectedNodes.add(n);
			selectedNodes = null;
		}
		// Forced, so the edit layout is rebuilt even when the table state has not changed.
		showTableWindow(networkPanel.showTables(), true);

		// Network items 22 and 23 are enabled and items 21, 20 and edit item 8 set as shown; these
		// indices must match the main frame's menus.
		guiFrame.getNetworkMenuItem(22).setEnabled(true);
		guiFrame.getNetworkMenuItem(23).setEnabled(true);

		guiFrame.getNetworkMenuItem(21).setEnabled(false);
		guiFrame.getNetworkMenuItem(20).setEnabled(false);

		guiFrame.getEditMenuItem(8).setEnabled(true);

		// Stops any recompile blinking, then tells traversal listeners the owner is uncompiled and
		// mode listeners that edit mode is active.
		stopBlinker();

		networkPanel.setNormalMode();

		networkPanel.repaint();

		fireTraversalFrameOwnerUncompiled();

		fireModeChanged(MODE_EDIT);
	}

	/**
	 * Nodes whose monitors were visible when run mode was last left. restoreMonitors shows them
	 * again on the next run mode entry.
	 */
	private LinkedList<Node> monitorNodes	= new LinkedList<Node>();

	/**
	 * Edit mode selection saved by setRunToolBar. It is null whenever there is none to restore.
	 */
	private LinkedList<Node>	selectedNodes;

	private void storeMonitors() {
		monitorNodes.clear();
		Iterator it = networkPanel.nodeList.iterator();
		while (it.hasNext()) {
			Node node = (Node) it.next();
			// Only monitors that exist and are visible are remembered.
			if (node.monitor != null && node.monitor.isVisible())
				monitorNodes.add(node);
		}
	}

	private void restoreMonitors() throws ExceptionGarveren {
		networkPanel.showMonitors(monitorNodes);
	}






	/** Returns a domain for the network; a new one is created for classes. */
	protected Domain getDomain() throws ExceptionGarveren {
		Domain domain;
		// For classes each call builds a new domain, which the caller then owns; for plain domains
		// the stored domain itself is returned.
		if(classInfo.isClass())
			domain = GarverenGUIUtils.createDomain((Class)getHomeClass());
		else
			domain = classInfo.getDomain();

		return domain;
	}



	/** Switches the frame to run mode. */
	protected void setRunToolBar()
		throws ExceptionGarveren, CompilationAbortedException {
		// With no domain given, setRunToolBar builds the belief bar domain itself or recreates it.
		setRunToolBar(null);
	}

	/**
	 * Values for closeWindow's askBeforeClose, which closeWindow can also return to keep a "to
	 * all" answer across several windows.
	 */
	protected static final int		ASK_BEFORE_CLOSE			= 0;

	protected static final int		ASK_ANSWERED_NO				= 1;

	protected static final int		ASK_ANSWERED_NO_TO_ALL		= 2;

	protected static final int		ASK_ANSWERED_YES_TO_ALL		= 3;

	/** Switches the frame to run mode, using the given compiled domain if not null. */
	private void setRunToolBar(Domain domain) throws ExceptionGarveren, CompilationAbortedException {
		try {
			// A log that fails to close is reported, but the switch to run mode goes on.
			classInfo.closeLogFile();
		} catch (Exception e) {
			new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_close_log_file_lb")
					+ e.getMessage());
		}
		// The edit selection is copied before deselectAllNodes clears it, so setEditToolBar can
		// restore it.
		selectedNodes=new LinkedList<Node>(networkPanel.selectedNodes);
		networkPanel.setEditMode(MODE_NO_FLIP);
		networkPanel.deselectAllNodes();

		runMode = true;
		// The run toolbar is built on the first entry only; later entries just swap it into the
		// scroller.
		if(runToolBar==null||runToolBar.getComponentCount()==0)
			createRunToolBar();
		buttonScroller.setInternal(runToolBar);

		networkPanel.isInEditMode(false);

		// A new belief bar panel is built if none exists, if there are uncompiled changes, or if a
		// compiled domain is given. Only a reused panel with no domain given calls recreateDomain.
		if (beliefBars == null || networkPanel.containsUncompiledChanges) {
			if (domain != null) {
				beliefBars = new BeliefBarPanel(guiFrame, this, domain);
			} else {
				beliefBars = new BeliefBarPanel(guiFrame);
			}
		} else {
			if (domain != null) {
				beliefBars = new BeliefBarPanel(guiFrame, this, domain);
			} else {
				beliefBars.recreateDomain();
			}
		}

		// Each panel gets the evidence listener once; re-entering run mode with the same panel
		// does not add a second one.
		if (beliefBars != evidenceListenerPanel) {
		beliefBars.addEvidenceListener(new BeliefBarPanel.EvidenceListener() {
			public void evidenceEntered(COM.garveren.HAPI.Node n) {
				updateNode(n);
			}

			public void evidenceRetracted(COM.garveren.HAPI.Node n) {
				updateNode(n);
			}

			// Finds the drawn node for the model node, falling back to the last entry of its
			// source list, and repaints only its bounding box. Lookup errors are ignored.
			private void updateNode(COM.garveren.HAPI.Node n) {
				try {
					Node node = networkPanel.getNode(n);
					if (node == null)
						node = networkPanel.getNode(n.getSource().getLast());

					if(node!=null)
						networkPanel.repaintRectangle(node.getBoundingBox(false));
				} catch(Exception e) {
				}
			}
		});
		evidenceListenerPanel = beliefBars;
		}

		// The split is always filled, but it is installed only when belief bars are shown;
		// otherwise the bare scroller goes on top.
		runModePanel.setLeftComponent(beliefBars);
		runModePanel.setRightComponent(networkScroller);

		runModePanel.setDividerLocation(runModeDividerLocation);

		if(beliefBarsShown)
			installTopComponent(runModePanel);
		else
			installTopComponent(networkScroller);

		// validate, then restore the divider if the layout moved it
		getContentPane().validate();
		// validate can pull the divider left of the saved spot. For example, if 150 was saved and
		// the layout gave 120, it is reset to 150 and validated again.
		if(runModePanel.getDividerLocation()<runModeDividerLocation){
			runModePanel.setDividerLocation(runModeDividerLocation);
			getContentPane().validate();
		}

		boolean createAutomaticlyRunMonitors =
			!NetworkInformation.isContinuous(classInfo.getNetworkModel()) &&
			NetworkInformation.hasExperienceTables(classInfo.getNetworkModel());

		networkPanel.updateButtonAndMenuStates();


		// Monitors recorded when run mode was last left are reopened before listeners hear of the
		// mode change.
		restoreMonitors();
		fireModeChanged(MODE_RUN);
	}

	protected void enableBeliefBar(){
		// Does nothing if the panel is already shown. Otherwise it reinstalls the split and
		// enables the expand and collapse controls, which only make sense with the panel visible.
		if(beliefBarsShown)
			return;

		runModePanel.setLeftComponent(beliefBars);
		runModePanel.setRightComponent(networkScroller);

		runModePanel.setDividerLocation(runModeDividerLocation);

		installTopComponent(runModePanel);

		this.revalidate();

		beliefBarsShown=true;

		getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(true);
		getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(true);
		guiFrame.getViewMenuItem(5).setEnabled(true);
		guiFrame.getViewMenuItem(6).setEnabled(true);


	}

	protected void disableBeliefBar(){
		// The reverse of enableBeliefBar: the bare scroller goes on top and the list controls are
		// disabled.
		if(!beliefBarsShown)
			return;

		this.installTopComponent(networkScroller);

		this.validate();
		beliefBarsShown=false;

		getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(false);
		getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(false);
		guiFrame.getViewMenuItem(5).setEnabled(false);
		guiFrame.getViewMenuItem(6).setEnabled(false);
	}

	protected boolean isBeliefBarsShown() {
		return beliefBarsShown;
	}

	protected void setBeliefBarsShown(boolean beliefBarsShown) {
		this.beliefBarsShown = beliefBarsShown;
	}



	/** Used for actionevents for EditMode. */
	public void actionPerformed(ActionEvent e) {
		// Leaving run mode copies tables edited in run mode back to the class when the belief bars
		// report a transfer, then refreshes the node tables.
		if (e.getActionCommand().equals("EditMode")) {
			try {
				setEditToolBar();
				if (beliefBars.transferTablesToClass()){
					networkPanel.updateAllTables();
				}
				networkPanel.isInEditMode(true);
				guiFrame.statusBar.write(GarverenGUIConstants.get("str_edit_mode"));
			} catch (ExceptionGarveren err) {
				new GarverenGUIError(err);
			}
			repaint();
		}
		// Any failure while entering run mode returns the frame to edit mode. Only the message
		// differs: invalid expressions, out of memory (after a gc request), the library
		// exception's text, or the full exception.
		if (e.getActionCommand().equals("RunMode")) {
			try {
				setRunToolBar();
			} catch (ExceptionInvalidExpression err) {
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));

				try {
					setEditToolBar();
					networkPanel.isInEditMode(true);
				} catch (Exception ee) {
					new GarverenGUIError(ee);
				}
			} catch (OutOfMemoryError err) {
				Runtime.getRuntime().gc();
				new GarverenGUIError(GarverenGUIConstants.get("ERROR_Out_of_memory"));

				try {
					setEditToolBar();
					networkPanel.isInEditMode(true);
				} catch (Exception ee) {
					new GarverenGUIError(ee);
				}
			} catch (ExceptionGarveren err) {
				new GarverenGUIError(err.getMessage());

				try {
					setEditToolBar();
					networkPanel.isInEditMode(true);
				} catch (Exception ee) {
					new GarverenGUIError(ee);
				}
			} catch (Exception ee) {
				new GarverenGUIError(ee);

				try {
					setEditToolBar();
					networkPanel.isInEditMode(true);
				} catch (Exception eee) {
					new GarverenGUIError(eee);
				}
			}
			repaint();
		}
	}

	protected TableHolder getTablePanel() {
		return tablePanel;
	}

	protected BeliefBarPanel getBeliefBarPanel() {
		return beliefBars;
	}

	/**
	 * Returns null instead of throwing when no network is installed.
	 */
	protected NetworkModel getHomeClass() {
		return classInfo == null? null : classInfo.getNetworkModel();
	}

	/** Get the saved status of the frame's internal Garveren net. */
	protected boolean isSaved() {
		// These delegates need a network installed, because classInfo is null after empty().
		return classInfo.isSaved();
	}

	/** Set the saved status of the frame's internal Garveren net. */
	protected void isSaved(boolean isSaved) {
		classInfo.isSaved(isSaved);
	}

	/** Get the changed status of the frame's internal Garveren net. */
	protected boolean isChanged() {
		return networkPanel.containsUnsavedChanges();
	}

	/** Get the pre-60 status of the frames internal Garveren net. */
	protected boolean isPre60() {
		return classInfo.isPre60();
	}

	/** Set the pre-60 status of the frames internal Garveren net. */
	protected void isPre60(boolean isPre60) {
		classInfo.isPre60(isPre60);
	}

	/** Get the file type of the frame's internal Garveren net. */
	protected int getFileType() {
		return classInfo.getFileType();
	}

	/** Set the file type of the frame's internal Garveren net. */
	private void setFileType(int fType) {
		classInfo.setFileType(fType);
	}

	/** Returns the log file for this network. */
	protected File getLogFile() {
		return classInfo.getLogFile();
	}

	protected void startBlinker() {
		// Before the run toolbar exists, getRunButton returns the shared dummy JButton, so the
		// cast still works and the blinking has no visible effect.
		if (blinker == null || !blinker.isAlive()) {
			blinker = new BlinkButtonDaemon((JButton) getRunButton(GarverenGUIConstants.
					get("MENU_NETWORK_Recompile")),
					500,
					new Color(255, 255, 0),
					new Color(200, 0, 0),
					GarverenGUIConstants.get("MENU_NETWORK_Recompile_needed_Tip"));
			blinker.start();
			networkPanel.containsUncompiledChanges(true); // Blinker true -> Changes to recompile true
		}
	}

	protected void stopBlinker() {
		// stopBlinking asks the thread to stop, and the field keeps the old thread until the next
		// startBlinker.
		if (blinker != null && blinker.isAlive())
			blinker.stopBlinking();
	}



	/** Saves the network in the given file type; returns 1 on success, 0 otherwise. */
	protected int saveFile(int fileType) {
		return saveFile(fileType, true);
	}

	/** Saves the network in the given file type; returns 1 on success, 0 otherwise. */
	protected int saveFile(int fileType, boolean doCheckForOOBNTrouble){
		// Only types 3 and 6 are accepted here; anything else shows an error and returns 0.
		if(fileType!=3&&fileType!=6){
			new GarverenGUIError(
					"GarverenProjectFrame.saveFile()",
					GarverenGUIConstants
					.get("str_illegal_file_type_specified"));
			return 0;
		}
		int result=0;
		try{
		// A reported problem aborts the save and returns 0. Otherwise the panel is told the check
		// has passed, and that flag is cleared again at the end of the method.
		if (doCheckForOOBNTrouble) {
			if (networkPanel.checkForOOBNTrouble()) // if save causes trouble -> abort
				return 0;
			networkPanel.setAlreadyCheckedForOOBNTrouble(true);
		}

		// In run mode, edited tables are first copied back to the class so the save includes them.
		if (runMode)
			beliefBars.transferTablesToClass();

		// A file dialog is needed when the net was never saved, when 6 is asked for, or for a
		// pre-60 class net whose type is neither 5 nor 12. Otherwise the stored path is reused.
		// For example, a saved pre-60 plain domain of type 4 asked to save as 3 goes to save(4),
		// keeping its own type.
		if (!isSaved() || fileType == 6
				|| (isPre60() && networkPanel.isClassNet() && getFileType()!=5 && getFileType()!=12))
			result = saveAs(fileType!=6&&isSaved()? getFileType():fileType);
		else
			result = save(isPre60()? getFileType():fileType);
		}catch(ExceptionIO err){
			new GarverenGUIError(
					GarverenGUIConstants
					.get("str_unable_save_file_check_permissions_disk_space"));
		}catch(ExceptionGarveren err){
			new GarverenGUIError(err.getMessage());
		}
		// Cleared on every path except the early returns, so the next save checks again.
		networkPanel.setAlreadyCheckedForOOBNTrouble(false);
		return result;
	}



	/** Save the (DAG) <code>COM.garveren.HAPI.Domain</code> to the file with the <code>fileName</code>. */
	private int save(int fileType) {
		// Writes to the path already stored in classInfo.
		String fileName = classInfo.getPathName();
		return save(fileName, fileType);
	}



	/**
	 * Values for installNetwork's mode; only MODE_FLIP makes NetworkPanel receive true.
	 */
	private static final int MODE_NO_FLIP = 0;
	private static final int MODE_FLIP = 1;

	/** Save the (DAG) <code>COM.garveren.HAPI.Domain</code> to the file with FileName. */
	private int save(String fileName, int fileType) {
		Domain domain = null;
		boolean hasBeenFlipped = false;
		try {
			// Type 3 writes the home model directly, records the file in the recent list, clears
			// the unsaved mark and deletes any autosave copy.
			if (fileType == 3) {
				getNetworkPanel().getHome().saveAsNet(fileName);
				guiFrame.addFileToFileList(new File(fileName));
				getNetworkPanel().containsUnsavedChanges(false);

				removeAutoSaveFile(getTitle());
			} else if (fileType == 4 || fileType == 5 || fileType == 12) {
				// Types 4, 5 and 12 write a domain instead. Class nets first drop their buffered
				// instance nodes.
				if (classInfo.isClass()) {
					// remove the instance nodes buffered for this class
					getNetworkPanel().removeInstancesFromBuffer(getHomeClass());
				}

				boolean isClassNet = getNetworkPanel().isClassNet();

				//clone (or get domain from runmode) the current panel and store it in domain
				if (runMode) {
					// Source of the domain: the belief bars' domain in run mode, a new domain
					// built from the class, or the plain domain itself.
					domain = beliefBars.getDomain();
				} else if (classInfo.isClass()) {
					domain = GarverenGUIUtils.createDomain((Class)getHomeClass());
				} else {
					domain = classInfo.getDomain();
				}

				//flip the domain before saving
				flipNet(domain);
				// hasBeenFlipped tracks whether the domain is currently mirrored, so the catch
				// blocks flip it back only if a failure leaves it mirrored.
				hasBeenFlipped = !hasBeenFlipped;

				//for class nets move and flip the nodes of the instance subnets
				if (isClassNet) {
					// Instance subnets of class nets get moved and mirrored in their own way,
					// around each instance node's position.
					relocateNodesOfInstanceNets(domain);
				}

				if (fileType == 4) {
					// indexOf finds the first ".net". The suffix is appended unless that first
					// match is the last four characters: "a.net" is kept, and "a" becomes "a.net".
					if(fileName.indexOf(".net")!=fileName.length()-4)
						fileName += ".net";
					domain.saveAsNet(fileName);

					if (classInfo.isClass()) {
						// Once written, a class window is rebuilt around the saved domain with
						// MODE_NO_FLIP, so the panel does not mirror it again.
						replaceNetwork(
								new ClassInfo(
										null,
										true,
										domain,
										true,
										fileType,
										fileName),
								MODE_NO_FLIP);
					}
				} else {
					if(fileName.indexOf(".hkb")!=fileName.length()-4)
						fileName += ".hkb";
					// Type 12 asks for a password, and cancelling returns 0 without writing. Type
					// 5 writes with no password.
					if (fileType == 12) {
						String passwd = GarverenGUIUtils.getPassword(this, fileName);
						if (passwd == null)
							return 0;
						domain.saveAsKB(fileName,passwd);
					} else {
						domain.saveAsKB(fileName,null);
					}

					// The title is read before replaceNetwork changes it, so run mode can give it
					// back to the belief bars as their root name.
					String oldName = getTitle();

					// In run mode only class nets are rebuilt; a plain domain keeps its current
					// window.
					if ((!runMode || isClassNet)
							&& classInfo.isClass()) {
						replaceNetwork(
								new ClassInfo(
										null,
										true,
										domain,
										true,
										fileType,
										fileName),
								MODE_NO_FLIP);


					}
					if(runMode){
						beliefBars.setRootName(oldName);
						beliefBars.repaint();
					}
				}

				// flip the domain back
				flipNet(domain);
				// The second flip returns the domain to the on-screen orientation. The panel then
				// rereads node positions and recomputes link points from it.
				hasBeenFlipped = !hasBeenFlipped;

				// restore the node positions
				for(Node node : networkPanel.nodeList)
					node.rereadPosition();
				for(Link link : networkPanel.linkList) {
					link.computePoints();
					link.restorePoints();
				}

				// In edit mode a class window now shows the saved domain, so the file info is
				// updated and the old home class deleted. It returns here so the saveUpdate below
				// is not run a second time.
				if (!runMode && classInfo.isClass()) {
					classInfo.saveUpdate(fileName, fileType);
					getHomeClass().delete();
					return 1;
				}
			}
		} catch (ExceptionUsage err) {
			// Failures from writing report a permissions or disk space problem and undo a pending
			// flip. Other failures delete the domain obtained so far.
			new GarverenGUIError(GarverenGUIConstants
					.get("str_unable_save_file_check_permissions_disk_space"));
			if (hasBeenFlipped) {
				try{
					// un-flip the local domain...
					flipNet(domain);
				}catch(Exception err2){
					new GarverenGUIError(err2);
				}
			}
			return 0;
		} catch (ExceptionIO err) {
			new GarverenGUIError(GarverenGUIConstants
					.get("str_unable_save_file_check_permissions_disk_space"));
			if (hasBeenFlipped) {
				try{
					// un-flip the local domain...
					flipNet(domain);
				}catch(Exception err2){
					new GarverenGUIError(err2);
				}
			}
			return 0;
		} catch(Exception e) {
			new GarverenGUIError(e);
			if(domain != null) {
				try {domain.delete();} catch(ExceptionGarveren ee) {}
			}
			return 0;
		}

		// Reached by type 3 and by run mode or domain saves of types 4, 5 and 12.
		classInfo.saveUpdate(fileName, fileType);

		return 1;
	}

	/** Asks for a file and saves the network to it. */
	private int saveAs(int fType) throws ExceptionGarveren {
		String oldName = getTitle();

		boolean isClassNet = getNetworkPanel().isClassNet();
		boolean isInstantiated = GarverenGUIUtils.classIsInstantiated(classInfo.getCls());
		// Class nets cannot go to types 4, 5 or 12 from here. The user is told why (instantiated
		// or not), and the type becomes 6 before the dialog opens.
		if(isClassNet && (fType==4 || fType==5 || fType==12)) {
			if(isInstantiated) {
				JOptionPane.showMessageDialog(guiFrame,GarverenGUIConstants.get("MISC_CANT_SAVE_IN_57_FORMAT"));
			} else {
				JOptionPane.showMessageDialog(guiFrame,GarverenGUIConstants.get("MISC_LOOSING_OO_INFO"));
			}
			fType = 6;
		}

		// The file chooser is opened again until the user cancels or picks an acceptable type.
		GarverenFileLoader loader = new GarverenFileLoader(fType, this, 2);

		File file = null;
		boolean end = false;
		int sg=-1;
		int fileType=-1;
		//while the user selected an option different from "no", continue
		while(!end){
			end=true;
			// The loop runs again only when end is left false.
			sg = loader.showSaveDialog(new JFrame());
			if (sg ==  JFileChooser.APPROVE_OPTION) {
				// Which file name?
				file = loader.getSelectedFile();
				// Which filetype?
				fileType = loader.getSelectedFileType();
				// Choosing type 4, 5 or 12 for a class net or an instantiated class is checked
				// again. An instantiated class is refused and the dialog reopens; otherwise the
				// user confirms losing the object-oriented information, and answering no reopens
				// the dialog.
				if((isClassNet || isInstantiated) && (fileType==5 || fileType==4 || fileType==12)) {
					if(isInstantiated) {
						JOptionPane.showMessageDialog(guiFrame,GarverenGUIConstants.get("MISC_CANT_SAVE_IN_57_FORMAT"));

						end = false;// the user wants to continue until it cancells or fixes.
						continue;
					} else {
						int result = JOptionPane.showConfirmDialog(guiFrame,GarverenGUIConstants.get("MISC_LOOSING_OO_INFO")+"\n\n"+GarverenGUIConstants.get("MISC_SAVE_IN_57_FORMAT"),GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),JOptionPane.YES_NO_OPTION);
						// YES_OPTION ends the loop; any other answer asks again.
						end = result == JOptionPane.YES_OPTION;
					}
				}
			}
		}// end while


		// If selected
		if (sg == 0) {
			// sg 0 is JFileChooser.APPROVE_OPTION. A trailing ".net" or ".hkb" is dropped before
			// legalizing the name: "x.net" gives "x", and "x.oobn" stays as it is.
			String fileName = file.getName();
			if(fileName.length()>4 && (fileName.substring(fileName.length()-4).equals(".net")||fileName.substring(fileName.length()-4).equals(".hkb")))
				fileName = fileName.substring(0,fileName.length()-4);


			boolean oldPre60 = isPre60();

			// Every type other than 3 marks the net as pre-60. The old value decides below whether
			// button states need refreshing.
			isPre60(fileType != 3);


			// The legalized name becomes the class name when saving as type 3.
			String netName = NetworkNamingPane.legalize(fileName, this);
			String path="";
			try {
				// A null path means the write failed and the error was already shown.
				path = saveNewNetFile(file, netName, fileType);
				if (path == null)
					return 0;
			} catch(ExceptionUsage err) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
				return 0;
			} catch(ExceptionIO err) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
				return 0;
			}

			catch(IOException err) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
				return 0;
			}

			// Recorded from classInfo's path, which saveUpdate has just changed.
			guiFrame.addFileToFileList(new File(classInfo.getPathName()));

			getNetworkPanel().containsUnsavedChanges(false);

			guiFrame.statusBar.writeResult(GarverenGUIConstants.get("MENU_FILE_Save_LONG_DESC"));
			// The title is set to the saved name only when it differs, which also moves
			// classInfo's path through setTitle.
			if(!oldName.equals(path))
				setTitle(path);


			// Buttons are refreshed only when the pre-60 state actually changed.
			if(oldPre60 && fileType == 3 || !oldPre60 && fileType != 3)
				getNetworkPanel().updateButtonAndMenuStates();

			// Type and saved flag are set last, so a failure earlier leaves the window still
			// counting as unsaved.
			setFileType(fileType);

			isSaved(true);

			removeAutoSaveFile(oldName);

			return 1;
		} else
			return 0;
	}

	/** Saves the network to the given file and returns the network name without extension, or null on failure. */
	private String saveNewNetFile(File file, String netName, int fileType)
		throws IOException, ExceptionGarveren {
		String oldName = getTitle();

		String[] extensions = null;

		// Allowed extensions per type; the first one is appended when the path has none or a wrong
		// one. Type 3 accepts "oobn" or "net" and appends "oobn".
		if (fileType == 3) {
			extensions = new String[] { "oobn", "net" };
		}
		if (fileType == 4) {
			extensions = new String[] { "net" };
		}
		if (fileType == 5 || fileType == 12) {
			extensions = new String[] { "hkb" };
		}

		// The canonical path resolves relative parts. Extensions are compared ignoring case, so
		// "X.NET" counts as "net".
		String filePath = file.getCanonicalPath();
		int index = filePath.lastIndexOf(".");

		if (index < 0 || index > 10000) {
			filePath = filePath + "." + extensions[0];
		} else {
			boolean extensionCorrect = false;
			for (int i = 0; !extensionCorrect && i < extensions.length; i++)
				extensionCorrect = filePath.substring(index + 1).equalsIgnoreCase(extensions[i]);
			if (!extensionCorrect)
				filePath = filePath + "." + extensions[0];
		}

		// The name returned is the file name without its extension, for example "b" from
		// "/n/b.oobn".
		file = new File(filePath);
		String fileName = file.getName();
		index = fileName.lastIndexOf(".");
		if (index < 0 || index >= 10000) {
			fileName = fileName;
		} else
			fileName = fileName.substring(0, index);

		// Type 3 first turns a plain domain into a class, renames the class and writes it. All
		// other types go through save, and a 0 from it gives null.
		if (fileType == 3) {
			if (!classInfo.isClass())
				convertDomainToClass(netName);
			getNetworkPanel().setClassName(netName);
			getNetworkPanel().getHome().saveAsNet(filePath);

			classInfo.saveUpdate(filePath, fileType);
		} else if (save(filePath, fileType)==0) {
			return null;
		}

		// The autosave copy is found by the title from before the save.
		removeAutoSaveFile(oldName);
		return fileName;

	}

	private void removeGroupInfo(NodeList nl) {
		try {
			for (COM.garveren.HAPI.Node n : nl) {
				// Clears the HR_Grp attribute on each listed node. The first failure is reported
				// and stops the loop.
				n.setAttribute("HR_Grp", null);
			}
		} catch (ExceptionGarveren err) {
			new GarverenGUIError(err);
		}
	}

	/** Mirrors the node positions of the network vertically, including link control points. */
	protected static void flipNet(NetworkModel nd) throws ExceptionGarveren {
		flipNet(nd, true);
	}

	/** Mirrors the node positions of the network vertically; link control points are mirrored if checkLinks is set. */
	protected static void flipNet(NetworkModel nd, boolean checkLinks) throws ExceptionGarveren {
		// Mirrors every node vertically around the midpoint of the y range. If the smallest y is
		// negative, everything is then shifted down by that amount. For example, y values 10 and
		// 50 swap. Values -20 and 40 become 60 and 0. An empty node list changes nothing.
		NodeList nl = nd.getNodes();
		double dminY = Double.POSITIVE_INFINITY;
		double dmaxY = Double.NEGATIVE_INFINITY;

		// find minimum and maximum y positions of all nodes
		for (COM.garveren.HAPI.Node node : nl) {
			dminY = Math.min(dminY, node.getPosition().getY());
			dmaxY = Math.max(dmaxY, node.getPosition().getY());
		}

		// The shift is zero when no y is negative; only then does a second call give the original
		// positions back.
		double ydisp = (dmaxY + dminY) / 2;

		// set new node positions
		for (COM.garveren.HAPI.Node node : nl) {
			// Node positions must be Point2D.Double, or the cast throws.
			Point2D.Double pos = (Point2D.Double)node.getPosition();

			pos.y = ydisp + (ydisp - pos.y) + Math.max(0, (0 - dminY));

			node.setPosition(pos);

			//update spline positions as well
			if(checkLinks)
				for(COM.garveren.HAPI.Node to : node.getChildren()) {

					// Both the plain and the instance-specific control point strings of each
					// outgoing link are mirrored around the same midpoint, without the shift
					// applied to nodes.
					String oldSpline = GarverenGUIUtils.getLinkControlPoints(node, to.getName());
					if(oldSpline != null && oldSpline.length() > 0) {
						String newSpline = flipSpline(oldSpline, ydisp);
						GarverenGUIUtils.setLinkControlPoints(node, to.getName(), newSpline);
					}

					oldSpline = GarverenGUIUtils.getLinkControlPointsInstance(node, node.getName(), to.getName());
					if(oldSpline != null && oldSpline.length() > 0) {
						String newSpline = flipSpline(oldSpline, ydisp);
						GarverenGUIUtils.setLinkControlPointsInstance(node, node.getName(), to.getName(), newSpline);
					}

				}
		}
	}

	/** Mirrors the y coordinates of a link control point string around ydisp. */
	private static String flipSpline(String spline, double ydisp) {
		// Splits on parentheses, commas and spaces and reads the tokens as x,y pairs. x is copied
		// as text, and y is mirrored and rounded. For example, "(5, 10) (7, 30)" with ydisp 20
		// gives "(5, 30) (7, 10) ". An odd number of tokens throws, and y must be an integer.
		StringTokenizer points = new StringTokenizer(spline,"(), ");
		String ret="";
		while(points.hasMoreTokens()) {
			String x=points.nextToken();
			String y=points.nextToken();

			ret = ret+ "("+x+", ";
			int yi = (int)Math.rint(ydisp+(ydisp - Integer.parseInt(y.trim())));
			ret = ret + yi + ") ";
		}
		return ret;
	}

	private void relocateNodesOfInstanceNets(Domain domain) throws ExceptionGarveren {

		// For each instance node drawn in the panel, the subnet is the set of domain nodes whose
		// source list has that instance's name as its second-to-last entry.
		NodeList nl = domain.getNodes();
		LinkedList instanceNodes = getNetworkPanel().getInstanceNodes();
		NodeList list = new NodeList();
		Point2D.Double p= new Point2D.Double();
		for(Node node : (LinkedList<Node>)instanceNodes) {
			list.clear();
			for(COM.garveren.HAPI.Node n : nl) {
				NodeList l = n.getSource();
				if(l.size()>1 && l.get(l.size()-2).getName().equals(node.name))
					list.add(n);
			}

			// The subnet is centred on the instance node's drawn position and mirrored, and its
			// group attribute is cleared.
			p.setLocation(node.x,node.y);
			flipSubnet(list, p);
			removeGroupInfo(list);
		}
	}






	/** Centers the nodes on p and mirrors them vertically. */
	private void flipSubnet(NodeList nl, Point2D.Double p) throws ExceptionGarveren {
		// Finds the bounding box, then reuses dmaxX and dmaxY to hold its centre.
		double dmaxX = Double.NEGATIVE_INFINITY;
		double dminY = Double.POSITIVE_INFINITY;
		double dmaxY = Double.NEGATIVE_INFINITY;
		double dminX = Double.POSITIVE_INFINITY;
		Point2D.Double pos = new Point2D.Double();
		// find minimum and maximum x and y positions of all nodes
		for (COM.garveren.HAPI.Node node : nl) {
			pos.setLocation( node.getPosition());
			dminX = Math.min(dminX, pos.x);
			dmaxX = Math.max(dmaxX, pos.x);
			dminY = Math.min(dminY, pos.y);
			dmaxY = Math.max(dmaxY, pos.y);
		}
		dmaxX = (dmaxX + dminX) / 2;
		dmaxY = (dmaxY + dminY) / 2;
		double xdisp = p.x-dmaxX;
		double ydisp = p.y-dmaxY;
		for (COM.garveren.HAPI.Node node : nl) {
			pos.setLocation( node.getPosition());
			// Each node moves so the box centre lands on p and is mirrored around the centre. For
			// example, nodes (0,0) and (40,20) with p = (100,100) have centre (20,10) and end at
			// (80,110) and (120,90).
			pos.setLocation(pos.x + xdisp,  pos.y + 2 * (dmaxY - pos.y) + ydisp);
			node.setPosition(pos);
		}
	}

	/** Deletes the auto-saved copy of the named network, if any. */
	private void removeAutoSaveFile(String name) {
		// Nothing happens without a user home.
		String userHome = Garveren.mainFrame.getUserHome();
		if (userHome != null && userHome.length() > 0) {
			// No separator is added, so userHome must already end in one.
			File file = new File(userHome + name + "_AUTOSAVED.net");
			if (file.exists())
				file.delete();
		}
	}

	/** Asks whether the window may be closed and offers to save changes; returns NO_OPTION if the closing is cancelled. */
	protected int closeWindow(boolean recursive, int askBeforeClose) {
		// When the network is printing and the user chooses not to close, the close is cancelled.
		if(cancelBecauseOfPrint())
			return JOptionPane.NO_OPTION;

		// note recursive is only used by rec methods
		if (!recursive && guiFrame.classCollectionFile != null
				&& (!getClassInfo().isSaved() ||
				(getClassInfo().isSaved() && getClassInfo().getFileType() != 4))) {
			// In a class collection, closing asks first unless the net is saved as type 4. The
			// dialog names the net with getNetName.
			int result = new JOptionPane().showConfirmDialog(null,
					getNetName() + GarverenGUIConstants.get("MISCELLANEOUS_close_net_in_cc_description"),
					GarverenGUIConstants.get("MISCELLANEOUS_close_net_in_cc_prompt"),
					JOptionPane.YES_NO_OPTION);
			if (result != JOptionPane.YES_OPTION){
				return JOptionPane.NO_OPTION;
			}
		}

		// A class still used as an instance inside another open window cannot be closed on its
		// own.
		if (!recursive && instanceExists()) {
			new JOptionPane().showMessageDialog(this,
					GarverenGUIConstants.get("ILLEGAL_NETWORK_CLOSURE_DESC"),
					GarverenGUIConstants.get("ILLEGAL_NETWORK_CLOSURE"),
					JOptionPane.ERROR_MESSAGE);
			return JOptionPane.NO_OPTION;
		}

		// An unchanged net closes without a prompt, and the running "to all" answer is passed
		// back.
		if (!isChanged())
			return askBeforeClose;

		// if net has been changed -> ask to save
		if (askBeforeClose != ASK_ANSWERED_NO_TO_ALL
				&& askBeforeClose != ASK_ANSWERED_YES_TO_ALL) {
			// A recursive close adds "yes to all" and "no to all", so the same button index means
			// different answers. Non-recursive: 0 yes, 1 no, 2 cancel. Recursive: 0 yes, 1 yes to
			// all, 2 no, 3 no to all, 4 cancel.
			Object[] options;
			if (!recursive) {
				options = new Object[] {
						GarverenGUIConstants.get("PREFERENCES_yes"),
						GarverenGUIConstants.get("PREFERENCES_no"),
						GarverenGUIConstants.get("cancel_button") };
			} else {
				options = new Object[] {
						GarverenGUIConstants.get("PREFERENCES_yes"),
						GarverenGUIConstants.get("PREFERENCES_yes_to_all"),
						GarverenGUIConstants.get("PREFERENCES_no"),
						GarverenGUIConstants.get("PREFERENCES_no_to_all"),
						GarverenGUIConstants.get("cancel_button") };
			}
			int val = JOptionPane.showOptionDialog(guiFrame,
					getTitle()+GarverenGUIConstants.get("MISCELLANEOUS_save_file_prompt"),
					GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[0]);
			// Any index not listed, such as a dismissed dialog, falls to default and cancels.
			switch (val) {
			case -2:
				if (!recursive)
					dispose();
				return ASK_ANSWERED_NO_TO_ALL;
			// A successful save disposes the window. The caller's CloseListener then still runs
			// doCloseWindow, because the return value is not NO_OPTION.
			case 0: // yes
				if (saveFile(3) == 1) {
					dispose();
					return askBeforeClose;
				}
				return JOptionPane.NO_OPTION;
			// "No" in a plain close, or "no" in a recursive one, still gives object-oriented nets
			// a chance to be saved through reallyCloseOOBNNet, then drops the autosave copy.
			case 1: // "yes to all" if recursive, otherwise "no"
				if (recursive) {
					if (saveFile(3) == 1)
						return ASK_ANSWERED_YES_TO_ALL;
					return JOptionPane.NO_OPTION;
				}
				try{
					reallyCloseOOBNNet();
				} catch(Exception e) {
				}
				removeAutoSaveFile(getTitle());
				return askBeforeClose;
			case 2: // "no" if recursive, otherwise "cancel"
				if (recursive) {
					try{
						reallyCloseOOBNNet();
					} catch(Exception e) {
					}
					removeAutoSaveFile(getTitle());
					return askBeforeClose;
				}
				return JOptionPane.NO_OPTION;
			// "No to all" only exists in the recursive dialog, where it returns the "to all"
			// answer for the next windows.
			case 3: // "no to all"
				try{
					reallyCloseOOBNNet();
				} catch(Exception e) {
				}
				if (recursive) {
					removeAutoSaveFile(getTitle());
					return ASK_ANSWERED_NO_TO_ALL;
				}
				return JOptionPane.NO_OPTION;
			default:
				return JOptionPane.NO_OPTION;
			}
		}

		// Earlier "no to all" answers close without saving; "yes to all" reaches the save below
		// without asking.
		if (askBeforeClose == ASK_ANSWERED_NO_TO_ALL)
			return askBeforeClose;

		if (saveFile(3) == 1) {
			if (!recursive)
				dispose();
			return askBeforeClose;
		}
		return JOptionPane.NO_OPTION;
	}

	/** Closes the window and removes it from the main frame. */
	protected void doCloseWindow() throws ExceptionGarveren {
		doCloseWindow(false);
	}

	/** Closes the window and removes it from the main frame. */
	protected void doCloseWindow(boolean finishCollectionFile) throws ExceptionGarveren {
		// Order matters: the table pane is hidden while networkPanel still exists, and dispose()
		// then empties the frame.
		if (isMaximum())
			setMaximum(false);

		showTableWindow(false);

 		// Passes finishCollectionFile on to the main frame.
 		guiFrame.removeProjectFrame(this, finishCollectionFile);

		dispose();

 		if (getJunctionForest() != null) {
 			getJunctionForest().dispose();
 			setJunctionForest(null);
 		}
		// Junction forest and status bar are cleared after the window leaves the desktop.
		guiFrame.checkScrolling();

		guiFrame.statusBar.clear();
	}

	protected void closeRecursively() throws ExceptionGarveren {
		// All prompts come first, through askSaveRecursively; then each frame, this one included,
		// is closed.
		for (GarverenProjectFrame hpf: askSaveRecursively()) {
			hpf.doCloseWindow();
		}
	}

	public void dispose() {
		// Listeners hear of the close before the log view closes and before empty() deletes the
		// network model and its log file.
		super.dispose();
		fireTraversalFrameOwnerClosed();
		if(logFileView != null) logFileView.close();
		// remove instance nodes buffered for the home class
		try{
			if (networkPanel != null) {
				networkPanel.removeInstancesFromBuffer(getHomeClass());
			}
		}catch(Exception e){
		new GarverenGUIError(e);
		}
		// Disposing therefore also deletes the underlying model; reopening needs a new ClassInfo.
		empty();
	}

	private LinkedList<GarverenProjectFrame> askSaveRecursively() {
		// Depth first: this frame comes first in the list, but the frames of its instance classes
		// are asked before it is, so the innermost nets are asked first. Each instance class must
		// have an open project frame.
		LinkedList<GarverenProjectFrame> frames = new LinkedList<GarverenProjectFrame>();
		frames.add(this);

		for (Class c : networkPanel.getInstanceNets()) {
			frames.addAll(GarverenGUIFrame.getProjectFrame(c).askSaveRecursively());
		}
		// "Yes" saves as type 3; "no" only deletes the autosave copy.
		if (networkPanel.containsUnsavedChanges()) {
			if (JOptionPane.showConfirmDialog(guiFrame,
					(getTitle() + GarverenGUIConstants.get("MISCELLANEOUS_save_file_prompt")),
					GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null) == JOptionPane.YES_OPTION)
				saveFile(3);
			else
				removeAutoSaveFile(getTitle());
		}
		return frames;
	}

	protected int revertToSaved() {
		int val = JOptionPane.showConfirmDialog(guiFrame,
				GarverenGUIConstants.get("REVERT_TO_SAVED_NET"),
				GarverenGUIConstants.get("REVERT_TO_SAVED_NET_TITLE"),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null);
		// Only class windows are emptied. The dialog answer is returned so the caller can reload.
		if (val == JOptionPane.YES_OPTION) {
			if (getClassInfo().isClass()) {
				empty();
			}
		}
		return val;
	}

	protected boolean instanceExists() {
		//if the class has not been installed, don't worry.
		if(networkPanel == null)
			return false;
		// Checks every other open window whose home class differs from this one for an instance of
		// this frame's class, at any depth.
		Class fcls = networkPanel.getHomeClass();

		Class hcls;
		for (GarverenProjectFrame frame: GarverenGUIFrame.getProjectFrames()) {
			NetworkPanel npanel = frame.networkPanel;
			hcls = null;
			if (npanel != null) {
				hcls = npanel.getHomeClass();
			}
			// Windows with the same home class are skipped, so a class never blocks its own
			// window.
			if (hcls != null && !hcls.equals(fcls)) {
				if (containsInstanceOf(hcls, fcls))
					return true;
			}
		}
		return false;
	}

	/** Returns true if cls contains an instance of instanceCls, directly or nested. */
	protected static boolean containsInstanceOf(Class cls, Class instanceCls) {
		try {
			if (cls == null) {
				return false;
			}
			// Walks the instance nodes recursively through their instance classes. Any failure is
			// reported and counts as not found.
			for (COM.garveren.HAPI.Node n : cls.getNodes()) {
				if (n instanceof COM.garveren.HAPI.InstanceNode) {
					Class cc = ((COM.garveren.HAPI.InstanceNode) n).getInstanceClass();
					if (cc.equals(instanceCls) || containsInstanceOf(cc, instanceCls))
						return true;
				}
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
		return false;
	}

	protected static boolean getInstancesOf(Class cls, Class instanceCls, NodeList pathsToFar /*input*/,LinkedList<NodeList> foundPaths /*output*/) throws ExceptionGarveren {
		// Depth-first search keeping the current chain of instance nodes in pathsToFar. Each match
		// stores a copy of the chain in foundPaths. For example, if A holds i1 of B and B holds i2
		// of C, searching A for C records [i1, i2].
		if (cls == null) {
			return false;
		}
		for (COM.garveren.HAPI.Node n : cls.getNodes()) {
			if (n instanceof COM.garveren.HAPI.InstanceNode) {
				pathsToFar.add(n);
				Class cc = ((COM.garveren.HAPI.InstanceNode) n).getInstanceClass();
				if (cc.equals(instanceCls))
					foundPaths.add((NodeList)pathsToFar.clone());

				// The search continues into a matching class too, so nested instances of the same
				// class are also found.
				getInstancesOf(cc, instanceCls,pathsToFar, foundPaths);
				// Pops the node pushed above, so pathsToFar is back to its entry state when the
				// call returns.
				pathsToFar.removeLast();
			}
		}
		// Counts paths found before this call too, so callers should pass an empty list.
		return (foundPaths.size() > 0);
	}


	protected boolean containsInstances() {
		// An empty frame reports no instances.
		return networkPanel!=null? networkPanel.containsInstanceNodes() : false;
	}

	/** Returns the path of the network file, or an empty string if there is none. */
	protected String getFileName() {
		return classInfo == null ? "" : classInfo.getPathName();
	}

	/** Returns the file path without its network file extension. */
	protected String getFullFileName() {

		if (classInfo == null) {
			return "";
		}

		// A new net with an empty path gets the directory of the main frame's most recent file
		// plus the title, or just the title when there is none.
		String filePath = classInfo.getPathName();
		if(filePath.length()==0) {
			if(guiFrame.getMostRecentFile()==null)
				return getTitle();

			filePath = guiFrame.getMostRecentFile().getPath();


			int ip = filePath.lastIndexOf(System.getProperty("file.separator"));
			if(ip > 0)
				filePath = filePath.substring(0,ip+1);

			return filePath + getTitle();
		}

		// Remove extension
		int index = filePath.lastIndexOf(".");
		// Only the three network extensions are removed: "/n/x.oobn" gives "/n/x", while
		// "/n/x.txt" is returned unchanged.
		if (index > 0) {
			String extension = filePath.substring(index + 1);
			if (extension.equals("net") || extension.equals("hkb")
					|| extension.equals("oobn")) {
				filePath = filePath.substring(0, index);
			}
		}
		return filePath;
	}


	/**
	 * Scrolls the scrollpane, to make the specified rectangle visible.
	 * 
	 * @param r
	 *            the rectangle that should be visible.
	 * @return true if the view was scrolled, false if the rectangle was already visible.
	 */
	protected boolean scrollTo(Rectangle r) {
		// Works out the smallest scroll that brings r into view along each axis. For example, with
		// the view spanning x 0 to 100, a rectangle at x 90 with width 30 gives x = 20.
		Rectangle viewport = networkScroller.getViewport().getViewRect();

		int x=0;
		int y=0;
		// If r overflows on both sides, the left or top edge wins, because those checks run last.
		if(r.x+r.width> viewport.x+viewport.width) x = r.x+r.width-(viewport.x+viewport.width);
		if(r.x< viewport.x) x = r.x-viewport.x;
		if(r.y+r.height> viewport.y+viewport.height) y = r.y+r.height-(viewport.y+viewport.height);
		if(r.y< viewport.y) y = r.y-viewport.y;

		if(x==0&& y==0)
			return false;

		JScrollBar verticalBar = networkScroller.getVerticalScrollBar();
		JScrollBar horizontalBar = networkScroller.getHorizontalScrollBar();

		// JScrollBar.setValue clamps to its range, so the view may move less than asked.
		verticalBar.setValue(verticalBar.getValue()+y);
		horizontalBar.setValue(horizontalBar.getValue()+x);

		return true;
	}

	/**
	 * Scrolls the scrollpane, to be positioned in point p
	 * 
	 * @param point
	 *            the position to scroll to.
	 * @return false if either scroll bar could not be moved to the requested position.
	 */
	protected boolean scrollTo(Point point) {
		JScrollBar verticalBar = networkScroller.getVerticalScrollBar();
		JScrollBar horizontalBar = networkScroller.getHorizontalScrollBar();
		// A bar counts as locked when a move was asked for but its value did not change, for
		// example at the end of its range. Moving to the current value is not locked.
		int oldY=verticalBar.getValue();
		int oldX=horizontalBar.getValue();
		verticalBar.setValue(point.y);
		horizontalBar.setValue(point.x);
		boolean lockedY = (point.y != oldY && oldY==verticalBar.getValue());
		boolean lockedX = (point.x != oldX && oldX==horizontalBar.getValue());

		return !lockedY && !lockedX;
	}

	protected class CloseListener extends InternalFrameAdapter {
		public void internalFrameClosing(InternalFrameEvent e) {
			try {
				// The frame is only closed when closeWindow did not cancel; closeWindow may
				// already have disposed it.
				int val = closeWindow(false, ASK_BEFORE_CLOSE);

				if (val != JOptionPane.NO_OPTION) {
					doCloseWindow();
				}
			} catch (Exception err) {
				new GarverenGUIError(err);
			}
		}
	}

	private class IconifiedListener extends InternalFrameAdapter {
		public void internalFrameIconified(InternalFrameEvent e) {
			// When no frame is left selected, the main menu bar is minimized and main frame button
			// 10 enabled.
			guiFrame.arrangeIcons();
			if (guiFrame.desktop.getSelectedFrame() == null) {
				guiFrame.minimizeMenuBar();
				guiFrame.getButton(10).setEnabled(true);
			}
			guiFrame.statusBar.clear();
		}
	}

	private class DeiconifiedListener extends InternalFrameAdapter {
		public void internalFrameDeiconified(InternalFrameEvent e) {
			// The main frame checks its desktop scrolling against the restored bounds, and a
			// minimized menu bar is restored.
			guiFrame.checkScrolling(getBounds());

			if (guiFrame.menuIsMinimized())
				guiFrame.maximizeMenuBar();
			guiFrame.statusBar.clear();
		}
	}

	class MovedListener extends ComponentAdapter {
		public void componentMoved(ComponentEvent e) {
			guiFrame.checkScrolling(getBounds());
		}
	}

	class ResizedListener extends ComponentAdapter {
		public void componentResized(ComponentEvent e) {
			// Each resize lets the main frame check desktop scrolling, passes the new width to the
			// table holder and lets the button scroller adjust.
			GarverenProjectFrame hpf = (GarverenProjectFrame) e.getSource();
			guiFrame.checkScrolling(getBounds());

			if (hpf.isVisible()) {
				if (tablePanel!=null)
					tablePanel.setMaxTableWidth(hpf.getWidth(),showTables);
			}
			buttonScroller.resized();
		}
	}

	public void setSelected(boolean selected) {
		try{
			// A selected frame is de-iconified first.
			if(selected && isIcon())
				setIcon(false);

			// Swing's setSelected is tried up to three times when it throws NullPointerException,
			// and each failure is printed. After the third failure the frame goes on without
			// selection.
			int attempts=0;
			while(attempts<3) {
				try{
					super.setSelected(selected);
				} catch(NullPointerException e) {
					e.printStackTrace();
					attempts++;
					continue;
				}
				break;
			}

			// Selecting refreshes the windows list, the button and menu states and the status bar.
			guiFrame.updateWindowsList();

			if(selected) {
				if(networkPanel != null)
					networkPanel.updateButtonAndMenuStates();
				guiFrame.statusBar.clear();
			}
		} catch(Exception e){
			new GarverenGUIError(e);
		}
	}

	protected String getNetName() {
		if (networkPanel != null) {
			try {
				// The panel from installPronelPanel is named by the title. Other panels use the
				// home class name, or the short file name when there is no class.
				if(networkPanel instanceof PronelPanel)
					return getTitle();

				return ((networkPanel.getHomeClass()!=null)? networkPanel.getHomeClass().getName() : getShortFileName());
			} catch (Exception e) {
				new GarverenGUIError(e);
				return "";
			}
		} else
			return "";
	}

	/** Returns the string representation of this window without pre- or postfix information about log file and original file names. */
	protected String getShortFileName() {
		// Falls back to the title when there is no network or no path. Otherwise it gives the last
		// path segment without a network extension, for example "x" for "/n/x.hkb".
		if (classInfo == null) {
			return getTitle();
		}
		String filePath = classInfo.getPathName();
		if (filePath == null || filePath.length() == 0) {
			return getTitle();
		}
		int index = filePath.lastIndexOf(File.separator);
		if (index >= 0)
			filePath = filePath.substring(index + 1);
		// Remove extension
		index = filePath.lastIndexOf(".");
		if (index > 0) {
			String extension = filePath.substring(index + 1);
			if (extension.equals("net") || extension.equals("hkb")
					|| extension.equals("oobn")) {
				filePath = filePath.substring(0, index);
			}
		}
		return filePath;
	}

	/** Adds the domain of this window to the class collection as a class with the given name and installs it. */
	private void convertDomainToClass(String name) throws ExceptionGarveren {
		// A copy of the info gets a class made by adding its domain to the main frame's class
		// collection under the given name.
		ClassInfo info = new ClassInfo(classInfo);
		info.setCls(guiFrame.cc.addDomain(info.getDomain(), name));
		info.isCompiled();
		networkPanel.containsUncompiledChanges(true);
		// The old model is not deleted, since the new class is built from the same domain. The net
		// is marked uncompiled first.
		replaceNetwork(info, false, false);
	}

	/** Offers to save an object oriented network before closing; returns false if saving failed. */
	private boolean reallyCloseOOBNNet() throws ExceptionGarveren {
		String instantiatedIn = networkPanel.getHome().getAttribute("HR_Instantiated_in");
		// Only nets with a non-blank HR_Instantiated_in attribute or with instance nodes are
		// asked. "Yes" returns whether the type 3 save worked; "no" drops the autosave copy.
		if (instantiatedIn != null && instantiatedIn.trim().length() > 0 || networkPanel.containsInstanceNodes()) {
			if (JOptionPane.showConfirmDialog(guiFrame,
					getTitle() + GarverenGUIConstants.get("MISCELLANEOUS_really_close_oobn_prompt"),
					GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null) == JOptionPane.YES_OPTION)
				return saveFile(3) != 0;
			removeAutoSaveFile(getTitle());
		}
		return true;
	}

	/** Set the table mode as specified in the preference table_mode */
	public void setTableMode(int table_mode) throws ExceptionGarveren {
		// Nothing happens when the requested holder is already active.
		if (table_mode == 1 && tablePanel == tabbedTablePanel
				|| table_mode == 0 && tablePanel == framedTablePanel)
			return;

		boolean isTableShowing = showTables;

		// The visible and hidden table lists are taken from the old holder before it is hidden and
		// given to the new one after it is shown.
		LinkedList vTables = tablePanel.getVisibleTables();
		LinkedList hTables = tablePanel.getHiddenTables();

		// Hiding first takes the old holder out of the layout, so showing again installs the new
		// one in the same divider spot.
		showTableWindow(false); // dispose the current panel

		// Set the new current table panel
		if (table_mode == 1)
			tablePanel = tabbedTablePanel;
		else
			tablePanel = framedTablePanel;

		// Reenter the panel
		showTableWindow(isTableShowing);

		tablePanel.update(vTables, hTables);
	}

	public void toggleTableMode() throws ExceptionGarveren{
		// Switches between the two holders.
		if(framedTablePanel == tablePanel)
			setTableMode(1);
		else
			setTableMode(0);
	}

	/**
	 * Created on the first add. Listeners are called in the order they were added, with MODE_EDIT
	 * or MODE_RUN from the mode switches.
	 */
	LinkedList<ModeChangeListener> modeChangeListeners = null;
	public void addModeChangeListener(ModeChangeListener l){
		if(modeChangeListeners==null)
			modeChangeListeners = new LinkedList<ModeChangeListener>();
		modeChangeListeners.add(l);
	}

	public void removeModeChangeListener(ModeChangeListener l){
		if(modeChangeListeners==null)
			return;
		modeChangeListeners.remove(l);
	}

	protected void fireModeChanged(int to){
		if(modeChangeListeners==null)
			return;

		for(ModeChangeListener listener: modeChangeListeners) {
			listener.modeChanged(to);
		}
	}

	protected static final int MODE_EDIT = 0;
	protected static final int MODE_RUN = 1;
	protected static final int MODE_RECOMPILE = 2;

	/**
	 * Receives one of the MODE_ constants.
	 */
	protected static interface ModeChangeListener {
		public void modeChanged(int to);
	}


	/**
	 * Set from outside while this network prints, and checked before the window may close.
	 */
	boolean isPrinting = false;

	protected void isPrinting(boolean bool) {
		isPrinting = bool;
	}

	/**
	 * Asks only while printing. It returns true, cancelling the close, when the user answers no.
	 */
	protected boolean cancelBecauseOfPrint() {
		if(!isPrinting())
			return false;

		return JOptionPane.showConfirmDialog(guiFrame,
				GarverenGUIConstants.get("PRINTER_close_printing_network"),
				getTitle(),
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION;
	}

	protected boolean isPrinting() {
		return isPrinting;
	}

	/**
	 * Created on the first add; null listeners are ignored when adding or removing. Notified from
	 * dispose and setEditToolBar.
	 */
	LinkedList<TraversalFrame.TraversalFrameListener> traversalFrameListeners = null;

	/** Adds a listener notified when this frame is closed or uncompiled. */
	public void addTraversalFrameListener(TraversalFrame.TraversalFrameListener tfl) {
		if(tfl == null)
			return;

		if(traversalFrameListeners == null)
			traversalFrameListeners = new LinkedList<TraversalFrame.TraversalFrameListener>();
		traversalFrameListeners.add(tfl);
	}

	public void removeTraversalFrameListener(TraversalFrame.TraversalFrameListener tfl) {
		if(tfl == null || traversalFrameListeners == null)
			return;

		traversalFrameListeners.remove(tfl);
	}

	/** Tells listeners this frame has been closed */
	protected void fireTraversalFrameOwnerClosed() {
		if(traversalFrameListeners == null)
			 return;

		for(TraversalFrame.TraversalFrameListener l : traversalFrameListeners) {
			l.ownerClosed();
		}
	}

	/** Tells listeners this frame is no longer compiled */
	protected void fireTraversalFrameOwnerUncompiled() {
		// Run each time the frame switches back to edit mode.
		if(traversalFrameListeners == null)
		 return;

		for(TraversalFrame.TraversalFrameListener l : traversalFrameListeners) {
			l.ownerUncompiled();
		}
	}

	/**
	 * Same flag that showTableWindow keeps.
	 */
	public boolean isTableWindowShowing() {
		return showTables;
	}
}
