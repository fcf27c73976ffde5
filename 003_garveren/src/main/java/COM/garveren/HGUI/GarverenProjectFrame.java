/*
 * Hosts one loaded network in an internal window of the main GUI frame and switches it between an
 * editing layout and a run layout. Construction runs preInitialize (edit toolbar, table holder
 * choice) and postInitialize (scroll pane, log pane, one-time listeners), with a NetworkPanel
 * built in between from a ClassInfo that holds the model, its path and its log file;
 * installNetwork and replaceNetwork repeat the second half when the shown network changes.
 * setRunToolBar and setEditToolBar swap toolbars, belief bars and the node selection, and notify
 * the mode and traversal listeners. Saving goes through saveFile, which chooses save or saveAs
 * from the file type and saved state and, for some formats, mirrors node positions around the
 * write. Closing runs closeWindow's save prompts before doCloseWindow and dispose, which empties
 * the frame and deletes the model and its log file.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionExpiredLicense;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidLicense;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Native.HAPI;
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
import java.net.URL;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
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
 * The internal windows in the GUI.  Instances of this class contains
 * the representation of a loaded network.  This class is responsible
 * for creating windows and menus given the proper stage in the development
 * process and handling menu events that specifically applies to a given
 * loaded network.
 */
public class GarverenProjectFrame
	extends JInternalFrame
	implements ActionListener {

    /**
     * Set information about the GarverenExpert API class associated with this frame.
     *
     * @param classInfo Information about the GarverenExpert API class associated with this frame.
     */
    protected void setClassInfo(ClassInfo classInfo) {
	this.classInfo = classInfo;
    }

    /**
     * Return information about the GarverenExpert API class associated with this frame.
     *
     * @return Return information about the GarverenExpert API class associated with this frame.
     */
    protected ClassInfo getClassInfo() {
	return classInfo;
    }

    /**
     * Is the beliefbars currently shown ?
     *
     * @return boolean - true if the belief bars currently shown.
     */
    protected boolean beliefBarsIsShown() {
	return beliefBarsShown;
    }

    /**
     * @return the junction tree associated with this project.
     */
    public JunctionForest getJunctionForest() {
	return junctionTrees;
    }

    /**
     * Set the junction tree associated with this project.
     *
     * @param forest
     *    The junction forest that should be associated with this project frame.
     */
    public void setJunctionForest(JunctionForest forest) {
	junctionTrees = forest;
    }

    /**
     * Get the location of the divider in run mode.
     *
     * @return the divider location within the split pane.
     */
    protected int getRunModeDividerLocation() {
	return runModeDividerLocation;
    }

    /**
     * Get the scrollpane containing the network view.
     */
    protected JScrollPane getNetworkScroller() {
	return networkScroller;
    }

    /**
     * Set the complete scrollable pane containing the network panel.
     */
    protected void setNetworkScroller(JScrollPane scroller) {
	this.networkScroller = scroller;
    }

    /**
     * Holds the model, path, file type, saved and compiled flags and log file of the shown
     * network; it is null after empty(). isSaved, isPre60, getFileType, getLogFile and getDomain
     * read through it without a null check, so they need a network installed.
     */
    private ClassInfo classInfo		= null;
    /**
     * Action command strings. Buttons are found again by comparing getActionCommand() with these
     * through equals, so only the text matters, not which String instance holds it.
     */
    protected static final String 	NODE_PROPERTIES_ACTION = new String("NodeProperties");
    protected static final String 	NODE_TABLE_ACTION = new String("PrintNodeTable");
    protected static final String 	PRINT_NETWORK_ACTION = new String("PrintNetwork");
    protected static final String	SELECT_ACTION = new String("SelectTool");
    protected static final String	DISCRETE_CHANCE_ACTION = new String("DCNodeTool");
    protected static final String	CONTINUOUS_CHANCE_ACTION = new String("CCNodeTool");
    protected static final String	LINK_ACTION = new String("LinkTool");
    protected static final String	UTILITY_ACTION = new String("UtilityTool");
    protected static final String	DISCRETE_DECISION_ACTION = new String("DecisionTool");
    protected static final String	INSTANCE_ACTION = new String("InstanceTool");
    protected static final String	REVERSE_LINK_ACTION = new String("ReverseLink");
    protected static final String   ADD_STATE_ACTION = new String("AddState");
    protected static final String   REMOVE_STATE_ACTION = new String("RemoveState");
    protected static final String   TABLE_WINDOW_ACTION = new String("ShowTableWindow");
    protected static final String   ARRANGE_TABLES_ACTION = new String("ArrangeTables");
    protected static final String   EM_LEARNING_ACTION = new String("LearnTables");
    protected static final String	RUN_ACTION = new String("RunMode");
    protected static final String	EDIT_ACTION = new String("EditMode");

    // String[n*6]:
    //     Action name
    //     Button type (ToggleButtonGroup, ToggleButton or Button)
    //     Icon file
    //     Tooltip text
    //     Separator width
    //     Help file
    private final String [] EDIT_ACTIONS = new String [] {
	NODE_PROPERTIES_ACTION,
	"Button",
	"nodeproperties.gif",
	"Node properties",
	"0",
	GarverenHelpConstants.HELP_FILE_node_properties,

	NODE_TABLE_ACTION,
	"Button",
	"printnodetable.gif",
	"Print node table",
	"10",
	GarverenHelpConstants.HELP_FILE_print_node_table,
	
	PRINT_NETWORK_ACTION,
	"",
	"",
	"",
	"",
	GarverenHelpConstants.HELP_FILE_print_network,

	SELECT_ACTION,
	"ToggleButtonGroup",
	"arrow.gif",
	"Select tool",
	"10",
	GarverenHelpConstants.HELP_FILE_select,
	
	DISCRETE_CHANCE_ACTION,
	"ToggleButtonGroup",
	"dnode.gif",
	"Discrete chance tool",
	"0",
	GarverenHelpConstants.HELP_FILE_discrete_chance_node,
	
	CONTINUOUS_CHANCE_ACTION,
	"ToggleButtonGroup",
	"cnode.gif",
	"Continuous chance tool",
	"0",
	GarverenHelpConstants.HELP_FILE_continuous_chance_node,
	
	LINK_ACTION,
	"ToggleButtonGroup",
	"edge.gif",
	"Link tool",
	"0",
	GarverenHelpConstants.HELP_FILE_link,
	
	UTILITY_ACTION,
	"ToggleButtonGroup",
	"utility.gif",
	"Utility tool",
	"0",
	GarverenHelpConstants.HELP_FILE_utility_node,
	
	DISCRETE_DECISION_ACTION,
	"ToggleButtonGroup",
	"decision.gif",
	"Discrete decision tool",
	"0",
	GarverenHelpConstants.HELP_FILE_decision_node,
	
	INSTANCE_ACTION,
	"ToggleButtonGroup",
	"instancenode.gif",
	"Instance node tool",
	"0",
	GarverenHelpConstants.HELP_FILE_instance_node,
	
	REVERSE_LINK_ACTION,
	"Button",
	"dblarrow.gif",
	"Reverse selected link",
	"10",
	GarverenHelpConstants.HELP_FILE_reverse_link,

	ADD_STATE_ACTION,
	"Button",
	"plus.gif",
	"Add state",
	"10",
	GarverenHelpConstants.HELP_FILE_add_state,
	
	REMOVE_STATE_ACTION,
	"Button",
	"minus.gif",
	"Delete state",
	"0",
	GarverenHelpConstants.HELP_FILE_del_state,
	
	TABLE_WINDOW_ACTION,
	"ToggleButton",
	"tablewindow.gif",
	"Show node tables",
	"10",
	GarverenHelpConstants.HELP_FILE_node_edit,

	ARRANGE_TABLES_ACTION,
	"Button",
	"arrangetables.gif",
	"Arrange tables",
	"0",
	GarverenHelpConstants.HELP_FILE_arrange_tables_button,
	
	EM_LEARNING_ACTION,
	"Button",
	"em.gif",
	"EM learning",
	"10",
	GarverenHelpConstants.HELP_FILE_Learning_EM,
	
	RUN_ACTION,
	"Button",
	"run.gif",
	"Switch to Run Mode",
	"10",
	GarverenHelpConstants.HELP_FILE_run_mode
    };
    
    /**
     * Parallel to EDIT_ACTIONS: createEditToolBar takes the action for row i/6 from here, so both
     * arrays must keep the same 17 rows in the same order. The node table, print network and EM
     * learning rows get their own action objects in createEditToolBar and never read their entry
     * here. Each frame builds this array with whatever Garveren.mainFrame holds at construction
     * time.
     */
    private final GarverenGUIEventHandler.GarverenAction[] EDIT_ACTION_EVENTS= new GarverenGUIEventHandler.GarverenAction [] {
	new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction           (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction          (),
	new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction             (),
	new GarverenGUIEventHandler.MENU_EDIT_Select_ToolAction               (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction      (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction    (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction                 (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction              (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_EDIT_Decision_ToolAction             (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_EDIT_Instance_ToolAction             (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction              (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_EDIT_Add_StateAction                 (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction              (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction             (),
	new GarverenGUIEventHandler.MENU_VIEW_Arrange_TablesAction            (),
	new GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction            (COM.garveren.HGUI.Garveren.mainFrame),
	new GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction               (COM.garveren.HGUI.Garveren.mainFrame)
    };

    /**
     * Every button put on the edit toolbar, including the network-properties button that has no
     * EDIT_ACTIONS row; getEditButton searches this list by action command.
     */
    LinkedList editButtons = new LinkedList();	
    /**
     * Run toolbar buttons without the separators, filled once at the end of createRunToolBar;
     * getRunButton searches this list.
     */
    LinkedList runButtons = new LinkedList();	
    /**
     * Created by setRunToolBar on the first switch to run mode, reused on later switches when no
     * uncompiled changes exist, and reset to null by empty().
     */
    BeliefBarPanel beliefBars = null;
    /**
     * Starts from the show_belief_bar preference in preInitialize; enableBeliefBar and
     * disableBeliefBar keep it in step with the layout.
     */
    private boolean beliefBarsShown = true;
    /**
     * Disposed and cleared both when returning to edit mode and when the window closes.
     */
    private JunctionForest junctionTrees = null;

    String[] RunToolBarActions = {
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
	"MENU_NETWORK_AdaptationAction",
    };

    /**
     * Built once, in preInitialize, and kept for the frame's life; ScrollButtons shows either this
     * bar or runToolBar through setInternal.
     */
    private JToolBar 		editToolBar = new JToolBar();
    /**
     * Stays empty until the first switch to run mode; an empty bar is what setRunToolBar and
     * getRunButton read as "not built yet".
     */
    private JToolBar 		runToolBar = new JToolBar();
    /**
     * Belief bars on the left and the network scroller on the right.
     */
    JSplitPane                  runModePanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    /**
     * Divider position applied whenever the run split is installed, and re-applied as a lower
     * bound when validate leaves the divider further left.
     */
    private int runModeDividerLocation		= 150;
    /**
     * Tables on top and the network scroller below, used only while the table window is shown.
     */
    JSplitPane 			editModePanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    /**
     * The top half holds whatever installTopComponent puts there (scroller, table split or run
     * split), the bottom half the log view.
     */
    JSplitPane 			logFilePanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
    MultiToolbarPanel allToolbars = new MultiToolbarPanel(false);
    ScrollButtons buttonScroller;
    public 			boolean runMode;
    protected GarverenGUIFrame	guiFrame;
    protected NetworkPanel 	networkPanel;
    /**
     * Both table holders live as long as the frame; tablePanel points at one of them and
     * setTableMode moves the open tables across when it switches.
     */
    private  TableHolder tabbedTablePanel = new TabbedTablePanel();
    private  TableHolder framedTablePanel = new TablePanel(this);
    protected TableHolder	tablePanel;
    private boolean showTables = false;
    private JScrollPane         networkScroller;
    private LogFileView 	logFileView;
    boolean evidenceIsLocked = false;
    protected GarverenGUIErrorList errorList;

    JComponent titleBar;
    private BlinkButtonDaemon blinker;

    /**
     * installNetwork passes mode == MODE_FLIP to NetworkPanel as a boolean; the short
     * installNetwork overloads default to MODE_FLIP, while save reinstalls a freshly written
     * domain with MODE_NO_FLIP.
     */
    private static final int MODE_NO_FLIP = 0;
    private static final int MODE_FLIP = 1;

    /**
     * Holds the edit panel while a ProNEL panel is shown, so removePronelPanel can put it back.
     */
    private NetworkPanel normalNetworkPanel;
    /**
     * Project name and log file name given to installPronelPanel, used again when
     * removePronelPanel registers the transformed domain.
     */
    private String pronelProjectName;
    private String pronelLogFileName;
    /**
     * Set by setMaximum and read by setIcon.
     */
    private boolean isMaximized = false;

    static final JButton dummy = new JButton();
    
    NodeSelectorField nodeSelector = null;
    /**
     * Starts true, so postInitialize adds the node locator the first time; postInitialize
     * re-applies whatever value it has later.
     */
    protected boolean showingNodeSelector = true;

    /**
     * -1 means no divider height remembered yet; showTableWindow then uses a third of the frame
     * height.
     */
    private int oldHeight = -1;

    /**
     * Passed to ModeChangeListener.modeChanged; MODE_EDIT also goes to networkPanel.setEditMode
     * when entering run mode.
     */
    protected static final int MODE_EDIT = 0;
    protected static final int MODE_RUN = 1;

    /**
     * Nodes whose monitor was visible when run mode was left; restoreMonitors shows them again on
     * the next switch into run mode.
     */
    private LinkedList monitorNodes= new LinkedList();
    /**
     * The edit-mode selection, saved by setRunToolBar and put back and reset to null by
     * setEditToolBar.
     */
    private LinkedList selectedNodes;

    /**
     * Values passed into and returned from closeWindow. ASK_ANSWERED_NO is 1, the same value as
     * JOptionPane.NO_OPTION, so both of closeWindow's cancel returns mean cancel to CloseListener.
     */
    protected static final int ASK_BEFORE_CLOSE = 0;
    protected static final int ASK_ANSWERED_NO = 1;
    protected static final int ASK_ANSWERED_NO_TO_ALL = 2;
    protected static final int ASK_ANSWERED_YES_TO_ALL = 3;

    /**
     * Created on the first addModeChangeListener call; null means no listener has ever been added.
     */
    LinkedList modeChangeListeners = null;
    
    boolean isPrinting = false;
    LinkedList traversalFrameListeners = null;

    /**
     * Initialize a new GarverenProjectFrame containing a new, empty class.
     *
     * @param guiFrame	The parent GUI frame
     * @param title	The name of the new class.
     */
    public GarverenProjectFrame(GarverenGUIFrame guiFrame, String title) {
	// Resizable, closable, maximizable and iconifiable are all enabled.
	super (title,true,true,true,true);
	// A null class name leaves the title passed to super in place.
	preInitialize(guiFrame, null);
	COM.garveren.HAPI.Class homeClass = null;
	try {
	    // On success a new class named after the title is made from guiFrame.cc; everything up to
	    // registering the panel is inside the try so the license and IO failures below can stop
	    // the program.
	    homeClass = new COM.garveren.HAPI.Class(guiFrame.cc, title);
	    // The user home is joined without a separator, e.g. home "/home/u/" and title "Net1" give
	    // "/home/u/Net1.hlg", so getUserHome must end with one.
	    String logFileName = guiFrame.getUserHome() + title + ".hlg";
	    classInfo = new ClassInfo(homeClass, logFileName);
	    // false starts a fresh log rather than appending to an existing one.
	    classInfo.openLogFile(false);
	    networkPanel = new NetworkPanel(this, homeClass);
	    Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
	} catch (ExceptionExpiredLicense e) {
	    // License failures end the program: on Windows the native hSetUpAndRunning is called first
	    // with its own errors ignored, then the message is shown and System.exit(0) runs.
	    try {
		// Matches any os.name containing "win", ignoring case and surrounding blanks.
		if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0) {
		    HAPI.nativeHAPI.hSetUpAndRunning();
		}
	    } catch (Exception ex) {
	    }
	    new GarverenGUIError("License expired", true);
	    System.exit(0);
	} catch (ExceptionInvalidLicense e) {
	    try {
		if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0) {
		    HAPI.nativeHAPI.hSetUpAndRunning();
		}
	    } catch (Exception ex) {
	    }
	    new GarverenGUIError("No valid license data found", true);
	    System.exit(0);
	} catch (ExceptionIO e) {
	    try {
		if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0) {
		    HAPI.nativeHAPI.hSetUpAndRunning();
		}
	    } catch (Exception ex) {
	    }
	    // classInfo is still null when the IO failure came before the ClassInfo was built, which
	    // is reported as a license-file problem; once it exists the IO error itself is shown.
	    if (classInfo == null) {
		new GarverenGUIError("Unable to open license file", true);
	    } else {
		new GarverenGUIError(e);
	    }
	    System.exit(0);
	} catch (Exception e) {
	    // Any other failure shows the error and returns before postInitialize, leaving the frame
	    // without its scroll pane, toolbar, log pane or close listener.
	    new GarverenGUIError(e);
	    return;
	}
	// false makes postInitialize do the one-time frame setup.
	postInitialize(false);
    }

    /**
     * Initialize a new GarverenProjectFrame from a ClassInfo object.  Such an
     * object have one of two possible contents: a GarverenExpert API Class
     * or a path pointing to an existing net file.
     *
     * @param guiFrame	The parent GUI frame
     * @param classInfo	Information about the network to show.
     */
    public GarverenProjectFrame(GarverenGUIFrame guiFrame, ClassInfo classInfo) {
	super ("",true,true,true,true);
	this.classInfo = new ClassInfo(classInfo);

	try {
	    String name;
	    // A class is named by its class name, a domain by its file path; the name only serves as
	    // the first title.
	    if (classInfo.isClass()) {
		name = classInfo.getCls().getName();
	    } else {
		name = classInfo.getPathName();
	    }
	    classInfo.openLogFile(false);
	    preInitialize(guiFrame, name);
	    // The panel is built from the class itself or from the domain loaded for the path.
	    if (classInfo.isClass()) {
		networkPanel = new NetworkPanel(this,classInfo.getCls());
	    } else {
		networkPanel = new NetworkPanel(this,classInfo.getDomain());
	    }
	    Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
	    // setTitle also rewrites the stored path to match the shortened name.
	    setTitle(getShortFileName());
	    postInitialize(false);
	    // A compiled network opens directly in run mode with its compiled domain; the log is then
	    // reopened with append set, so entries after compilation are added to it.
	    if (classInfo.isCompiled()) {
		setRunToolBar(classInfo.getCompiledDomain());
		classInfo.openLogFile(true);
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
    }

    /**
     * Creates a non-displayable <code>JInternalFrame</code> with the
     * specified title, resizability, closability, maximizability,
     * and iconifiability.
     * @param title the <code>String</code> to display in the title bar
     * @param resizable if true, the internal frame can be resized
     * @param closable if true, the internal frame can be closed
     * @param maximizable if true, the internal frame can be maximized
     * @param iconifiable if true, the internal frame can be iconified
     */
    public GarverenProjectFrame(String title, boolean resizable, boolean closable,
		       boolean maximizable, boolean iconifiable) {
	super (title,resizable,closable,maximizable,iconifiable);
    }

    /**
     * Install a network in this frame.
     *
     * @param classInfo	Information about the network to install.
     */
    protected void installNetwork(ClassInfo classInfo) {
	// The three short overloads all funnel into the four-argument form, defaulting append to false
	// and the mode to MODE_FLIP.
	installNetwork(classInfo, false, MODE_FLIP);
    }

    /**
     * Install a network in this frame.
     *
     * @param classInfo	Information about the network to install.
     * @param mode	MODE_FLIP or MODE_NO_FLIP.
     */
    protected void installNetwork(ClassInfo classInfo, int mode) {
	installNetwork(classInfo, false, mode);
    }


    /**
     * Install a network in this frame.
     *
     * @param classInfo	Information about the network to install.
     * @param appendLog If true, append new entries in the log file.
     */
    protected void installNetwork(ClassInfo classInfo, boolean appendLog) {
	installNetwork(classInfo, appendLog, MODE_FLIP);
    }
    
    /**
     * Install a network in this frame.
     *
     * @param classInfo	Information about the network to install.
     * @param appendLog If true, append new entries in the log file.
     * @param mode	MODE_FLIP or MODE_NO_FLIP.
     */
    protected void installNetwork(ClassInfo classInfo, boolean appendLog, int mode) {
	try  {

	    // Reuses the existing frame: the new ClassInfo replaces the old one before the panel is
	    // built, so getHome and the log view see the new network.
	    this.classInfo = classInfo;
	    this.classInfo.openLogFile(appendLog);

	    networkPanel = new NetworkPanel(this,this.classInfo.getNetworkModel(), mode == MODE_FLIP);
	    Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
	    setTitle(getShortFileName());	

	    // true rebuilds the content but skips the sizing and the frame listeners, which the first
	    // postInitialize already registered and would otherwise be added again.
	    postInitialize(true);
	    // Compiled networks go straight into run mode; otherwise setEditToolBar resets runMode,
	    // menus, table layout and monitors for editing.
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

    /**
     * Each replaceNetwork overload empties the frame first, deleting the current model and log,
     * then installs the new one.
     */
    protected void replaceNetwork(ClassInfo newClassInfo) {
	empty();
	installNetwork(newClassInfo);
    }

    protected void replaceNetwork(ClassInfo newClassInfo, int mode) {
	empty();
	installNetwork(newClassInfo, mode);
    }

    protected void replaceNetwork(ClassInfo newClassInfo, boolean createLog) {
	empty();
	installNetwork(newClassInfo, createLog);
    }

    /**
     * Only this form can skip the deletion; convertDomainToClass uses it to keep the old domain
     * alive.
     */
    private void replaceNetwork(ClassInfo newClassInfo, boolean createLog, boolean delete) {
	empty(delete);
	installNetwork(newClassInfo, createLog);
    }

    protected void empty() {
	empty(true);
    }

    /**
     * @param delete
     *   If <code>true</code> the current class will be deleted.
     */
    private void empty(boolean delete) {
	try {
	    if (delete && classInfo != null) {
		// An already deleted model raises ExceptionObjectNotAlive, which is ignored so empty()
		// still works after the model is gone; if delete() throws, the log file is left on disk
		// because the next line is skipped.
		classInfo.getNetworkModel().delete();
		classInfo.getLogFile().delete();
	    }
	} catch (ExceptionObjectNotAlive e) {
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	// Dropping the panel makes isEmpty() true until a new network is installed.
	beliefBars = null;
	networkPanel = null;
	// postInitialize rebuilds the content later, so nothing from the old layout survives.
	getContentPane().removeAll();
	if (tablePanel != null) {
	    tablePanel.clear();
	}
	// Unchecks the table toggle so the button matches the emptied frame; getEditButton gives null
	// when the button is absent.
	JToggleButton tableButton = (JToggleButton)getEditButton(TABLE_WINDOW_ACTION);
	if (tableButton != null) {
	    tableButton.setSelected(false);
	}
	// From here getHomeClass returns null and the file-name getters return "" or the title.
	classInfo = null;
    }

    protected boolean isEmpty() {
	return networkPanel == null;
    }

    /**
     * Make this frame into a ProNEL transformation panel.
     *
     * @param domain The source network.
     */
    protected void installPronelPanel(Domain domain, String projectName, String fileName) {
	// The names are kept for removePronelPanel, which uses them to register and log the
	// transformed domain.
	pronelProjectName = projectName;
	pronelLogFileName = fileName;
	PronelContainer pronel = new PronelContainer(this, domain);
	getContentPane().removeAll();
	getContentPane().add(pronel);
	getContentPane().validate();
	// The edit panel is stored first so removePronelPanel can restore it; networkPanel then points
	// at the ProNEL panel, which the rest of the frame treats as the current panel.
	normalNetworkPanel = networkPanel;
	normalNetworkPanel.isEmpty(false);

	networkPanel = pronel.getPanel();
	networkPanel.updateButtonAndMenuStates();

	networkPanel.isEmpty(false);
	// windowRenamed is called with the project name before setTitle changes the title.
	COM.garveren.HGUI.Garveren.mainFrame.windowRenamed(projectName, getTitle());
	setTitle(projectName);
	repaint();
    }

    /**
     * Load a net into the editing frame, replacing the current network.
     *
     * @param net A loaded net.
     * @param fileName	The log file name.
     * @param appendLog If true, append new entries in the log file.
     */
    protected void loadNet(COM.garveren.HAPI.Class net, String fileName, boolean appendLog) {
	// Lays out the nodes by default.
	loadNet(net, fileName, appendLog, true);
    }

    /**
     * Load a net into the editing frame, replacing the current network.
     *
     * @param net A loaded net.
     * @param fileName	The log file name.
     * @param appendLog If true, append new entries in the log file.
     * @param layout True if the net should be laid out
     */
    protected void loadNet(COM.garveren.HAPI.Class net, String fileName, boolean appendLog, boolean layout) {
	try {
	    // replaceNetwork empties the frame, deleting the previous model and log, before installing
	    // the new net with its log name.
	    replaceNetwork(new ClassInfo(net, fileName), appendLog);
	    if (layout) {
		networkPanel.layoutNodes(true);
	    }
	    networkPanel.updateButtonAndMenuStates();
	    networkPanel.validate();
	    networkPanel.repaint();
	    // Marking the loaded net as unsaved makes closeWindow offer to save it.
	    networkPanel.containsUnsavedChanges(true);
	    // setTitle also rewrites the ClassInfo path to carry the net's name.
	    setTitle(net.getName());
	} catch (ExceptionGarveren e) {
	    new GarverenGUIError(e);
	}
    }

    public void dummy(int i1,
		      int i2,
		      int i3) throws ExceptionGarveren {
    }
    
    /**
     * Load a net into the editing frame, replacing the current network.
     *
     * @param net A loaded net.
     * @param fileName	The log file name.
     */
    protected void loadNet(COM.garveren.HAPI.Class net, String fileName) {
	try {
	    replaceNetwork(new ClassInfo(net, fileName));
	    // Same steps as the layout variant of the four-argument loadNet, but the log is never
	    // appended and layout always runs.
	    networkPanel.layoutNodes(true);
	    networkPanel.updateButtonAndMenuStates();
	    networkPanel.validate();
	    networkPanel.repaint();
	    networkPanel.containsUnsavedChanges(true);
	    setTitle(net.getName());
	} catch (ExceptionGarveren e) {
	    new GarverenGUIError(e);
	}
    }


    /**
     * Remove the ProNEL transformation panel.
     *
     * @param domain The network to use as the network.
     */
    protected void removePronelPanel(Domain domain) {
	try {
	    // Restores the edit panel and rebuilds the log split, then registers the transformed
	    // domain with guiFrame.cc under the stored project name.
	    networkPanel = normalNetworkPanel;
	    getContentPane().removeAll();
	    getContentPane().add(logFilePanel, BorderLayout.CENTER);
	    logFilePanel.setTopComponent(networkScroller);
	    logFilePanel.setBottomComponent(logFileView);
	    getContentPane().add(logFilePanel);
	    // replaceNetwork empties the frame again and installs the new class, so the split set up
	    // just above is replaced by postInitialize's own.
	    replaceNetwork(new ClassInfo(guiFrame.cc.addDomain(domain, pronelProjectName), pronelLogFileName));
	    // Puts the edit toolbar back into the button scroller and re-adds the toolbar strip at the
	    // top.
	    buttonScroller.setInternal(editToolBar);
	    getContentPane().add(allToolbars, BorderLayout.NORTH);
	    getContentPane().validate();
	    networkPanel.updateButtonAndMenuStates();
	    networkPanel.validate();
	    networkPanel.repaint();
	    networkPanel.containsUnsavedChanges(true);
	    repaint();
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
    }

    /**
     * Initialize this GarverenProjectFrame, executing the first phase of the
     * initialization.
     */
    protected void preInitialize(GarverenGUIFrame guiFrame, String className) {
	// Runs before any NetworkPanel exists: createEditToolBar reads guiFrame for its EM action and
	// menu items, and the edit bar is built only here, once per frame.
	this.guiFrame = guiFrame;
	// Works only with a BasicInternalFrameUI look and feel, since the cast otherwise throws
	// ClassCastException; the title pane is kept for repaints in setTitle and for the title click
	// listener.
	titleBar = ((BasicInternalFrameUI)getUI()).getNorthPane();
	if (className != null) {
	    setTitle(className);                            // Set title
	}

	// The frame icon is read from the classpath resource icons/fileIcon.gif.
	setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(java.lang.ClassLoader.getSystemResource("icons/fileIcon.gif"))));
	beliefBarsShown = guiFrame.preferences.show_belief_bar;
	createEditToolBar();

	runMode                   = false;
	// Preference value 1 selects the tabbed holder; any other value selects the framed one.
	tablePanel = guiFrame.preferences.table_mode == 1 ? tabbedTablePanel : framedTablePanel;

	((TabbedTablePanel)tabbedTablePanel).addTablePanelListener(new TabbedTablePanel.TablePanelListener() {
	    // The listener reads the networkPanel field when it fires, so it follows later panel
	    // replacements; only the tabbed holder reports changes this way.
	    public void tablePanelChanged() {
		networkPanel.updateButtonAndMenuStates();	
	    }
	});

    }


    /**
     * Initialize this GarverenProjectFrame.
     */
    protected void postInitialize(boolean replacingNetwork) {
	// A fresh scroller is made for every installed panel; each arrow step scrolls 15 pixels.
	networkScroller = new JScrollPane(networkPanel);
	networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
	networkScroller.getVerticalScrollBar().setUnitIncrement(15);
	networkScroller.getViewport().addComponentListener(new ComponentAdapter() {
	    // Editing is enabled once the viewport has a size, and the button scroller refits its
	    // arrows to the new width.
	    public void componentResized(ComponentEvent e) {
		networkPanel.enableEditing(true);
		buttonScroller.resized();	
	    }
	});

	// Added only on the first call, so replacing the network does not register it a second time.
	if (!replacingNetwork) addComponentListener(new ComponentAdapter() { // for scrolling
		public void componentMoved(ComponentEvent e) {
		    guiFrame.checkScrolling(getBounds());
		}
	    });

	networkScroller.setPreferredSize(new Dimension(200,200));

	// Each call starts with the edit toolbar inside; setRunToolBar swaps in the run bar afterwards
	// when needed.
	buttonScroller = new ScrollButtons(editToolBar);

	getContentPane().setLayout(new BorderLayout());
	// Clearing first keeps a replaced network from stacking a second button scroller or locator.
	allToolbars.clear();
	allToolbars.add(buttonScroller);
	getContentPane().add(allToolbars, BorderLayout.NORTH);

	// The previous log view is closed before its replacement is made.
	if (logFileView != null) {
	    logFileView.close();
	}
	try {
	    // If the log view cannot be built for the new home, a view built from the exception is
	    // shown instead.
	    logFileView = new LogFileView(networkPanel.getHome());
	} catch (Exception e) {
	    logFileView = new LogFileView(e);
	}
	Garveren.helpManager.registerComponent(logFileView, GarverenHelpConstants.HELP_FILE_information);

	// The network half takes 80 % of any extra height, e.g. growing the frame by 100 pixels gives
	// 80 to the network and 20 to the log.
	logFilePanel.setResizeWeight(0.8);
	logFilePanel.setOneTouchExpandable(true);
	getContentPane().add(logFilePanel, BorderLayout.CENTER);
	logFilePanel.setTopComponent(networkScroller);
	logFilePanel.setBottomComponent(logFileView);
	// Pushes the divider past its maximum so the log pane starts hidden; toggleLogPane tests for
	// exactly this.
	logFilePanel.setDividerLocation(Integer.MAX_VALUE);

	// Set up the frame itself only the first time
	if (!replacingNetwork) {
	    // Everything in this block is one-time frame setup skipped when a network is replaced.
	    setSize(200,200);
	    
	    // The frame never closes on its own; CloseListener decides, after closeWindow's save
	    // prompts, whether doCloseWindow runs.
	    setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	    addInternalFrameListener(new CloseListener(this));
	    addInternalFrameListener(new IconifiedListener(this));
	    addInternalFrameListener(new DeiconifiedListener(this));
	    addComponentListener(new MovedListener(this));
	    addComponentListener(new ResizedListener(this));
	    if (titleBar != null) {
		titleBar.addMouseListener(new TitleFieldListener(this));
	    }
	    errorList = new GarverenGUIErrorList(this);
	}

	// Re-adds the locator to the freshly cleared toolbar strip according to the remembered flag.
	showNodeLocator(showNodeLocator());

	setVisible(true);	      
    }

    public void setIcon(boolean iconized) {
	// A deiconify request while isMaximized is set is swallowed: the flag is cleared and the frame
	// stays as it is. Otherwise JInternalFrame does the change, and a veto or any other exception
	// is shown as an error.
	if (!iconized && isMaximized) {
	    isMaximized = false;
	    return;
	}
	try {
	    super.setIcon(iconized);
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
    }

    public void setMaximum(boolean maximized) {
	try {
	    super.setMaximum(maximized);
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	// The flag follows the request even when super.setMaximum failed.
	isMaximized = maximized;
    }

    protected Component getTitleBar() {
	return titleBar;
    }

    public void setTitle(String name) {
	// The window list is told of the new and old names before the title changes.
	COM.garveren.HGUI.Garveren.mainFrame.windowRenamed(name, getTitle());
	super.setTitle(name);
	// Rewrites the stored path to follow the title, e.g. title "MyNet" with path
	// "/home/u/old.oobn" gives "/home/u/MyNet.oobn": the directory and old extension are kept and
	// the title replaces the base name.
	if (classInfo != null) {
	    // Update the path name to match the new title
	    int index = name.lastIndexOf(System.getProperty("file.separator"));
	    // A title holding a separator beyond its first character is cut to the part from its last
	    // separator.
	    if (index > 0) {
		name = name.substring(index);
	    }
	    String pathName = classInfo.getPathName();
	    // The old extension is only carried over when the new name has none of its own.
	    int extIndex = name.lastIndexOf(".");
	    String ext = "";
	    if (extIndex < 0) {
		extIndex = pathName.lastIndexOf(".");
		if (extIndex > 0) {
		    ext = pathName.substring(extIndex);
		}
	    }
	    index = pathName.lastIndexOf(System.getProperty("file.separator"));
	    if (index > 0) {
		pathName = pathName.substring(0,index);
	    }
	    // An ExceptionIO from setPathName is ignored; other failures are shown.
	    try {
		classInfo.setPathName(pathName + System.getProperty("file.separator") + name + ext);
	    } catch (ExceptionIO e) {
	    } catch (Exception e) {
		new GarverenGUIError(e);
	    }
	}
	if (titleBar != null) {
	    titleBar.repaint();
	}
    }


    /**
     * Set a legal name for this project.
     *
     * @param proposedName
     *   The proposed class name.  This will be legalized according to the current
     *   specification.
     * @throws ExceptionGarveren
     *   If anything goes wrong at the API level.
     */
    protected void setProjectName(String proposedName) throws ExceptionGarveren {
	// Networks not flagged pre60 get a legalized class name, and the title comes from the name the
	// class actually stored, falling back to the proposal if reading it fails; pre60 networks only
	// change the title.
	if (!isPre60()) {
	    getNetworkPanel().setClassName(NetworkNamingPane.legalize(proposedName, isPre60()));
	    try {
		setTitle(getNetworkPanel().getHomeClass().getName());
	    } catch (Exception e) {
		setTitle(proposedName);
	    }
	} else {
	    setTitle(proposedName);	    
	}
    }


    /**
     * Create the foundation for the ButtonBar, adding the first buttons.
     */
    private void createEditToolBar() {
	ButtonGroup group = null;
	// The network-properties button comes first and has no EDIT_ACTIONS row; its command is
	// "Network Properties...".
	JButton temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(this));	    
	temp.setText("");
	temp.setToolTipText("Network properties");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Network Properties...");
	editToolBar.add(temp);
	editButtons.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_network_properties);

	// Walks EDIT_ACTIONS six strings per row; i/6 is the row, e.g. i = 18 is row 3, SELECT_ACTION
	// with EDIT_ACTION_EVENTS[3].
	for (int i=0; i< EDIT_ACTIONS.length; i = i + 6) {
	    // The node table, print network and EM rows are built here with their own actions and
	    // tooltips; the print network row has blank type, icon, tooltip and width fields, which
	    // only this branch lets pass without parsing.
	    if (EDIT_ACTIONS[i].equals(NODE_TABLE_ACTION)) {
		temp = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction());	    
		temp.setText("");
		temp.setToolTipText("Print node tables");
		temp.setMargin(new Insets(0,0,0,0));
		temp.setActionCommand(EDIT_ACTIONS[i]);
		editToolBar.add(temp);
		editButtons.add(temp);
		Garveren.helpManager.registerComponent(temp, EDIT_ACTIONS[i + 5]);
	    } else if (EDIT_ACTIONS[i].equals(PRINT_NETWORK_ACTION)) {
		temp = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction());	    
		temp.setText("");
		temp.setToolTipText("Print network");
		temp.setMargin(new Insets(0,0,0,0));
		temp.setActionCommand(EDIT_ACTIONS[i]);
		editToolBar.add(temp);
		editButtons.add(temp);
		Garveren.helpManager.registerComponent(temp, EDIT_ACTIONS[i + 5]);
	    } else if (EDIT_ACTIONS[i].equals(EM_LEARNING_ACTION)) {
		temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction(guiFrame));	    
		temp.setText("");
		temp.setToolTipText("Perform EM-learning");
		temp.setMargin(new Insets(0,0,0,0));
		temp.setActionCommand(EDIT_ACTIONS[i]);
		// The EM row still reads its separator width from the table.
		editToolBar.addSeparator(new Dimension(java.lang.Integer.parseInt(EDIT_ACTIONS[i+4]),0));
		editToolBar.add(temp);
		editButtons.add(temp);
		Garveren.helpManager.registerComponent(temp, EDIT_ACTIONS[i + 5]);
	    } else {  
		// Both toggle kinds become JToggleButton; only "ToggleButtonGroup" rows also join a group.
		boolean isToggle = EDIT_ACTIONS[i + 1].equals("ToggleButton") ||
		    EDIT_ACTIONS[i + 1].equals("ToggleButtonGroup");
		URL iconFile = java.lang.ClassLoader.getSystemResource("icons/"+ EDIT_ACTIONS[i + 2]);
		new ImageIcon(iconFile);
		AbstractButton button;
		if (isToggle) {
		    // The action comes from the parallel array for the same row.
		    button = new JToggleButton(EDIT_ACTION_EVENTS[i/6]);
		} else {
		    button = new JButton(EDIT_ACTION_EVENTS[i/6]);
		}
		button.setText("");
		// Consecutive group rows share one ButtonGroup and any other row resets it, so SELECT
		// through INSTANCE form one set of seven mutually exclusive tools while the table toggle
		// stands alone.
		boolean inGroup = EDIT_ACTIONS[i + 1].equals("ToggleButtonGroup");
		if (inGroup) {
		    if (group == null) {
			group = new ButtonGroup();
		    }
		} else {
		    group = null;
		}
		button.setMargin(new Insets(0,0,0,0));
		button.setActionCommand(EDIT_ACTIONS[i]);
		button.setToolTipText(EDIT_ACTIONS[i + 3]);
		if (group != null) {
		    group.add(button);
		}
		// "0" adds a zero-width separator and "10" a 10 pixel gap before the button; a blank width
		// would throw NumberFormatException here.
		int sep = Integer.parseInt(EDIT_ACTIONS[i + 4]);
		editToolBar.addSeparator(new Dimension(sep,0));
		editToolBar.add(button);
		editButtons.add(button);
		Garveren.helpManager.registerComponent(button, EDIT_ACTIONS[i + 5]);
	    }	    
	}

	// Network menu items 20 and 21 are disabled while the edit toolbar is set up; setEditToolBar
	// disables the same two and enables 22 and 23.
	guiFrame.getNetworkMenuItem(21).setEnabled(false);
	guiFrame.getNetworkMenuItem(20).setEnabled(false);
	// The bar cannot be dragged out of the frame.
	editToolBar.setFloatable(false);
    }

    /**
     * Called once, on the first switch to run mode, since setRunToolBar only calls it while the
     * bar is empty. Only the Edit button below uses this frame as its ActionListener, with
     * EDIT_ACTION, so actionPerformed handles the way back.
     */
    protected void createRunToolBar() {
	JButton temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(this));	    
	temp.setText("");
	temp.setToolTipText("Network properties");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Network Properties...");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_network_properties);

	temp = new JButton(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(guiFrame));	    
	temp.setText("");
	temp.setToolTipText("Node properties");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Node Properties...");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_node_properties);

	temp = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_ProbabilitiesAction(guiFrame));	    
	temp.setText("");
	temp.setToolTipText("Print probabilities");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Print Probabilities...");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_print_probabilities);

	runToolBar.addSeparator();

	temp = new JButton(new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction(this));	    
	temp.setText("");
	temp.setToolTipText("Expand node list");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Expand Node List");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_expand_node_list);

	temp = new JButton(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction(this));	    
	temp.setText("");
	temp.setToolTipText("Collapse node list");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Collapse Node List");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_unexpand_node_list);

	runToolBar.addSeparator();

	// Lock evidence is a toggle, so the button shows the lock state.
	JToggleButton lockEv = new JToggleButton(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(this));	    
	lockEv.setText("");
	lockEv.setToolTipText("Lock evidence");
	lockEv.setMargin(new Insets(0,0,0,0));
	lockEv.setActionCommand("Lock Evidence");
	runToolBar.add(lockEv);
	Garveren.helpManager.registerComponent(lockEv, GarverenHelpConstants.HELP_FILE_lock_evidence);

	runToolBar.addSeparator();

	temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(guiFrame));	    
	temp.setText("");
	temp.setToolTipText("Enter likelihood evidence");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Enter Likelihood...");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_enter_likelihood);

	runToolBar.addSeparator();

	temp = new JButton(new GarverenGUIEventHandler.MENU_VIEW_Update_All_Monitor_GraphsAction(guiFrame));	    
	temp.setText("");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Update All Monitor Graphs");
	temp.setToolTipText("Update monitor graphs");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_update_graphs);

	temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction(guiFrame));
	temp.setText("");
	temp.setToolTipText("Initialize network");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Initialize");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_initialize);

	runToolBar.addSeparator();

	temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction(guiFrame));	    
	temp.setText("");
	temp.setToolTipText("Sum-propagate normal");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Propagate Sum Normal");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_sum_prop);

	temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_NormalAction(guiFrame));	    
	temp.setText("");
	temp.setToolTipText("Max-propagate normal");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Propagate Max Normal");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_max_prop);

	runToolBar.addSeparator();

	temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_AdaptationAction(guiFrame));	    
	temp.setText("");
	temp.setToolTipText("Adapt tables");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Adaptation");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_Learning_Adaptation);

	runToolBar.addSeparator();

	// The Edit button has only an icon and no action object; its command is the EDIT_ACTION string
	// that actionPerformed tests.
	temp = new JButton(new ImageIcon(java.lang.ClassLoader.getSystemResource("icons/edit.gif")));
	temp.setToolTipText("Switch to Edit Mode");
	temp.setActionCommand(EDIT_ACTION);
	temp.setMargin(new Insets(0,0,0,0));
	temp.addActionListener(this);
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_edit_mode);

	temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_RecompileAction(guiFrame));
	temp.setText("");
	temp.setToolTipText("Recompile");
	temp.setMargin(new Insets(0,0,0,0));
	// startBlinker finds this button by the "Recompile" command, so the command text must stay as
	// it is.
	temp.setActionCommand("Recompile");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_recompile);

	runToolBar.addSeparator();

	temp = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Get_Conflict_ResolutionsAction(guiFrame));	    
	temp.setText("");
	temp.setToolTipText("Get conflict resolutions");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Get Conflict Resolutions...");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_conflict_analysis);

	runToolBar.addSeparator();

	temp = new JButton(new GarverenGUIEventHandler.MENU_FILE_SimulateAction(guiFrame));	    
	temp.setText("");
	temp.setToolTipText("Generate cases");
	temp.setMargin(new Insets(0,0,0,0));
	temp.setActionCommand("Simulate Cases...");
	runToolBar.add(temp);
	Garveren.helpManager.registerComponent(temp, GarverenHelpConstants.HELP_FILE_case_generator);

	runToolBar.setFloatable(false);

	// The following collects the buttons of the run toolbar (for easy reference later)
	Component tempButton = runToolBar.getComponentAtIndex(0);
	// getComponentAtIndex returns null past the last component, which ends the loop; separators
	// are skipped by an exact class match with JToolBar.Separator, looked up once and cached in
	// separatorClass.
	for (int i=1;tempButton != null; tempButton = runToolBar.getComponentAtIndex(i++)) {
	    if (!tempButton.getClass().equals(separatorClass == null ?
					     (separatorClass = classForName("javax.swing.JToolBar$Separator")) :
					     separatorClass)) {
		runButtons.add(tempButton);
	    }
	}
    }


    /** Get the AbstractButton object associated with the specific ActionEvent,
     * given the current mode of the GUI.
     * @param buttonName The ActionEvent that the target GUI button 
     * should cause to happen, eg. RUN_ACTION. Use one of the constant Strings
     * in this class.
     * @return The target JButton component if it exist, or null if not.
     */

    protected AbstractButton getEditButton(String buttonName) {
	// Returns null when no edit button has that command.
	return getButton(buttonName, editButtons);
    }

    protected AbstractButton getRunButton(String buttonName) {
	// Until the run bar is built, the shared dummy is returned instead of searching.
	if (runToolBar == null || runToolBar.getComponentCount() == 0) {
	    return dummy; // Returned in situations where NullPointerException may occur
	}
	return getButton(buttonName, runButtons);
    }

    private AbstractButton getButton(String buttonName, LinkedList buttons) {
	// Linear search; the first button with an equal command wins.
	for (int i=0; i < buttons.size(); i++) {
	    AbstractButton button = (AbstractButton)buttons.get(i);
	    if (button.getActionCommand().equals(buttonName)) {
		return button;
	    }
	}
	return null;
    }

    protected void showNodeLocator(boolean show) {
	if (show) {
	    // The locator is created once and then only added or removed from the toolbar strip.
	    if (nodeSelector == null) {
		nodeSelector = new NodeSelectorField(this);
		Garveren.helpManager.registerComponent(nodeSelector, GarverenHelpConstants.HELP_FILE_node_locator);
	    }
	    allToolbars.add(nodeSelector);
	    // The locator is enabled only when the panel has at least one node.
	    nodeSelector.setEnabled(networkPanel != null && networkPanel.nodeList.size() > 0);
	} else if (nodeSelector != null) {
	    allToolbars.remove(nodeSelector);
	}
	showingNodeSelector = show;
    }

    protected boolean showNodeLocator() {
	return showingNodeSelector;
    }

    protected void enableNodeLocator(boolean enable) {
	if (nodeSelector != null) {
	    nodeSelector.setEnabled(enable);
	}
    }
	
    protected void arrangeTables() {
	// Delegates to whichever table holder is active.
	tablePanel.arrangeTables();
    }


    protected void toggleTableWindow() throws ExceptionGarveren {
	showTableWindow(!showTables);
    }

    protected void showInitialTableTip() {
	// Shows the tip only while the preference asks for it, the node table connection mode is 1,
	// nodes are selected, tables are shown and the panel is in edit mode.
	if (Garveren.mainFrame.preferences.displayInitialTableTip &&
	    Garveren.mainFrame.preferences.node_table_connection_mode == 1 &&
	    networkPanel.selectedNodes.size() > 0 && showTables && networkPanel.isInEditMode()
	    ) {
	    // The tip window's return value becomes the new preference value, and writeDotFile is
	    // called afterwards.
	    Garveren.mainFrame.preferences.displayInitialTableTip = 
		GarverenGUIUtils.showTipWindow(this,
				       "Why does my tables not appear ?",
				       "Which tables are shown are no longer depending on which nodes are selected. \n\nTo show a table for a node, either press ctrl while clicking at it, or select the node and show \"Open Table\" in the View menu.\n\nIt is possible to restore the original functionality by selecting\n Options -> preferences -> display -> Node Table Activator = Selection",

		false);
	    Garveren. mainFrame.writeDotFile();
	}
    }

    private void installTopComponent(Component c) {
	// setTopComponent alone would move the divider; reading both locations first and restoring
	// them keeps the log pane as the user left it.
	int loc = logFilePanel.getDividerLocation();
	int lastLoc = logFilePanel.getLastDividerLocation();
	logFilePanel.setTopComponent(c);
	logFilePanel.setDividerLocation(loc);
	logFilePanel.setLastDividerLocation(lastLoc);
	logFilePanel.validate(); // Prevents blanking of lower portion when collapsed
    }

    protected void toggleLogPane() {
	// A divider beyond its maximum means the log is hidden (see postInitialize), so the last
	// location is restored; otherwise the divider is pushed out of range to hide it.
	if (logFilePanel.getDividerLocation() > logFilePanel.getMaximumDividerLocation()) {
	    logFilePanel.setDividerLocation(logFilePanel.getLastDividerLocation());
	} else {
	    logFilePanel.setDividerLocation(Integer.MAX_VALUE);
	}
	logFilePanel.validate();
    }

    protected void showTableWindow(boolean show) throws ExceptionGarveren {
	showTableWindow(show, false);
    }

    /** Show or hide the table window.
     * @param show Whether the table window is to be shown (true), or hidden (false).
     */
    private void showTableWindow(boolean show, boolean switchingMode) throws ExceptionGarveren {
	// A request matching the current state does nothing, unless a mode switch needs the layout
	// rebuilt.
	if (!switchingMode && show == showTables) {
	    return;
	}
	// When the panel does not confirm the selection count, the toggle is unchecked and the request
	// becomes a hide.
	if (!switchingMode && show && !networkPanel.confirmNodeSelection(networkPanel.selectedNodes.size())) {
	    getEditButton(TABLE_WINDOW_ACTION).setSelected(false);
	    show = false;
	}
	if (networkPanel == null) {
	    return;
	}
	if (show) {
            editModePanel.setTopComponent((JComponent) tablePanel);
	    editModePanel.setBottomComponent(networkScroller);
	    // The divider goes to the remembered height or a third of the frame, e.g. a 600 pixel
	    // frame with nothing remembered gets 200.
	    editModePanel.setDividerLocation(oldHeight < 0 ? getHeight() / 3 : oldHeight);
	    installTopComponent(editModePanel);
 	} else {
	    // The table height is remembered so the next show restores it.
	    oldHeight = editModePanel.getDividerLocation();
	    networkPanel.hideTables();
	    installTopComponent(networkScroller);
	}
	// Tables are an edit-mode layout, so the edit toolbar is put back into the scroller.
	buttonScroller.setInternal(editToolBar);
	getContentPane().validate();
	networkPanel.showTables(show);
	if (show) {
	    // In connection mode 0 selecting nodes is what opens tables, so the selected nodes get
	    // theirs at once.
	    if (Garveren.mainFrame.preferences.node_table_connection_mode == 0) {
		networkPanel.showTablesForSelectedNodes();
	    }
	    // The divider is set again after the panel has shown its tables.
	    editModePanel.setDividerLocation(oldHeight < 0 ? getHeight() / 3 : oldHeight);
	}
	showTables = show;
	showInitialTableTip();
	networkPanel.updateButtonAndMenuStates();
	// Focus returns to the frame after the layout change.
	grabFocus();
    }

    public void setEditToolBar() throws ExceptionGarveren {
	// Visible monitors must be recorded before closeMonitors hides them, or restoreMonitors would
	// have nothing to show next time.
	storeMonitors();
	if (beliefBars != null) {
	    // The run domain's log is closed and the belief bar settings stored, with failures
	    // ignored, before the class log is reopened for appending.
	    beliefBars.getDomain().closeLogFile();
	    try {
		beliefBars.storeSettings();
	    } catch (Exception e) {
	    }
	    classInfo.openLogFile(true);
	}
	// The junction forest belongs to the compiled state and is dropped on leaving run mode.
	if (getJunctionForest() != null) {
	    getJunctionForest().dispose();
	    setJunctionForest(null);
	}
	networkPanel.closeMonitors();
	runMode = false;
	networkPanel.isInEditMode(true);
	networkPanel.deselectAllNodes();
	// Reselects the nodes that were selected before entering run mode, then forgets them.
	if (selectedNodes != null) {
	    for (ListIterator i = selectedNodes.listIterator(); i.hasNext(); ) {
		networkPanel.selectedNodes.add((Node)i.next());
	    }
	    selectedNodes = null;
	}
	// Passing true bypasses the no-change check and the selection confirmation so the table layout
	// is rebuilt for the panel's own table state.
	showTableWindow(networkPanel.showTables(), true);
	guiFrame.getNetworkMenuItem(22).setEnabled(true);
	guiFrame.getNetworkMenuItem(23).setEnabled(true);
	guiFrame.getNetworkMenuItem(21).setEnabled(false);
	guiFrame.getNetworkMenuItem(20).setEnabled(false);
	guiFrame.getEditMenuItem(8).setEnabled(true);
	// Any recompile reminder from run mode stops.
	stopBlinker();
	// Change all numeric nodes to normal nodes
	networkPanel.setNormalMode();
	networkPanel.repaint();
	// Traversal listeners learn that the owner is uncompiled before mode listeners hear of
	// MODE_EDIT.
	fireTraversalFrameOwnerUncompiled();
	fireModeChanged(MODE_EDIT);
    }

    private void storeMonitors() {
	// Only nodes whose monitor exists and is visible are recorded.
	monitorNodes.clear();
	for (ListIterator i = networkPanel.nodeList.listIterator(); i.hasNext(); ) {
	    Node node = (Node)i.next();
	    if (node.monitor != null && node.monitor.isVisible()) {
		monitorNodes.add(node);
	    }
	}
    }

    private void restoreMonitors() throws ExceptionGarveren {
	networkPanel.showMonitors(monitorNodes);
    }

    protected Domain getDomain() throws ExceptionGarveren {
	// For a class a new domain is created on every call; otherwise the stored domain is returned.
	if (classInfo.isClass()) {
	    return GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class)getHomeClass());
	} else {
	    return classInfo.getDomain();
	}
    }

    protected void setRunToolBar() throws ExceptionGarveren {
	setRunToolBar(null);
    }

    private void setRunToolBar(Domain existingDomain) throws ExceptionGarveren {
	try {
	    // A failure closing the class log is reported but does not stop the switch.
	    classInfo.closeLogFile();
	} catch (Exception e) {
	    new GarverenGUIError("Unable to close log file : \n" + e.getMessage());
	}
	// The edit selection is copied before deselectAllNodes clears it, so setEditToolBar can
	// restore it.
	selectedNodes = new LinkedList();
	for (ListIterator i = networkPanel.selectedNodes.listIterator();i.hasNext();) {
	    selectedNodes.add(i.next());
	}
	networkPanel.setEditMode(MODE_EDIT);
	networkPanel.deselectAllNodes();
	runMode = true;
	// Create run mode panel
	if (runToolBar == null || runToolBar.getComponentCount() == 0) {
	    // The run bar is built lazily on the first switch.
	    createRunToolBar();
	}
	buttonScroller.setInternal(runToolBar);
	networkPanel.isInEditMode(false);
	// Belief bars are reused when they exist and nothing uncompiled changed: a given domain gets a
	// new panel, otherwise the old panel recreates its domain. Without reusable bars a new panel
	// is built, from the given domain if there is one.
	BeliefBarPanel previousBars = beliefBars;
	if (beliefBars != null && !networkPanel.containsUncompiledChanges) {
	    if (existingDomain != null) {
		beliefBars = new BeliefBarPanel(guiFrame, this, existingDomain);	    
	    } else {
		beliefBars.recreateDomain();
	    }
	} else {
	    if (existingDomain == null) {
		beliefBars = new BeliefBarPanel(guiFrame);	    
	    } else {
		beliefBars = new BeliefBarPanel(guiFrame, this, existingDomain);
	    }
	}
	// Only a newly created panel gets the evidence listener, so a reused panel is not given a
	// second one.
	if (beliefBars != previousBars) beliefBars.addEvidenceListener(new BeliefBarPanel.EvidenceListener() {
	    public void evidenceEntered(COM.garveren.HAPI.Node node) {
		updateNode(node);
	    }

	    public void evidenceRetracted(COM.garveren.HAPI.Node node) {
		updateNode(node);
	    }

	    private void updateNode(COM.garveren.HAPI.Node node) {
		try {
		    // A node with no view of its own is looked up by the last element of its source list;
		    // when either lookup finds a view node, only its bounding box is repainted.
		    Node temp = networkPanel.getNode(node);
		    if (temp == null) { // It's a subnode (numeric)
			temp = networkPanel.getNode((COM.garveren.HAPI.Node)node.getSource().getLast());
		    }
		    if (temp != null) {
			networkPanel.repaintRectangle(temp.getBoundingBox(false));			
		    }
		} catch (Exception e) {}
	    }
	});
	// The split is rebuilt each time because networkScroller may be a new component after a
	// replace.
	runModePanel.setLeftComponent(beliefBars);
	runModePanel.setRightComponent(networkScroller);
	runModePanel.setDividerLocation(runModeDividerLocation);
	// With belief bars hidden the plain scroller goes on top, though the bars are still created.
	if (beliefBarsShown) {
	    installTopComponent(runModePanel);
	} else {
	    installTopComponent(networkScroller);
	}
	getContentPane().validate();

	// Dividerlocation seems to be reset by validate() if minimized (sometimes)
	if (runModePanel.getDividerLocation() < runModeDividerLocation) {
	    // Re-applies the run divider position when validate left it further left.
	    runModePanel.setDividerLocation(runModeDividerLocation);
	    getContentPane().validate();
	}

	boolean EMPossible = !NetworkInformation.isContinuous(classInfo.getNetworkModel()) &&
	    NetworkInformation.hasExperienceTables(classInfo.getNetworkModel());

	// Buttons and menus are updated before monitors come back and before mode listeners hear of
	// MODE_RUN.
	networkPanel.updateButtonAndMenuStates();
	restoreMonitors();
	fireModeChanged(MODE_RUN);
    }

    protected void enableBeliefBar() {
	// Does nothing when the bars are already shown.
	if(beliefBarsShown)
	    return;

	runModePanel.setLeftComponent(beliefBars);
	runModePanel.setRightComponent(networkScroller);
	runModePanel.setDividerLocation(runModeDividerLocation);
	installTopComponent(runModePanel);
	revalidate();
	beliefBarsShown = true;
	// The expand and collapse buttons and view menu items 5 and 6 only make sense with belief
	// bars, so they follow the bars' visibility.
	getRunButton("Expand Node List").setEnabled(true); 
	getRunButton("Collapse Node List").setEnabled(true);
	guiFrame.getViewMenuItem(5).setEnabled(true);
	guiFrame.getViewMenuItem(6).setEnabled(true);
    }

    protected void disableBeliefBar() {
	// Does nothing when the bars are already hidden; the bars stay alive and enableBeliefBar puts
	// them back.
	if(!beliefBarsShown)
	    return;

	installTopComponent(networkScroller); 
	validate();
	beliefBarsShown = false;
	getRunButton("Expand Node List").setEnabled(false); 
	getRunButton("Collapse Node List").setEnabled(false);
	guiFrame.getViewMenuItem(5).setEnabled(false);
	guiFrame.getViewMenuItem(6).setEnabled(false);
    }

    protected boolean isBeliefBarsShown(){
	return beliefBarsShown;
    }

    protected void setBeliefBarsShown(boolean beliefBarsShown){
	this.beliefBarsShown = beliefBarsShown;
    }


    /**
     * Handles the buttons that switch between edit mode and run mode.
     */ 
    public void actionPerformed(ActionEvent ev){                    
	if(ev.getActionCommand().equals(EDIT_ACTION)) {
	    try { 
		setEditToolBar();
		// Tables edited in run mode are moved back into the class; the tables view is refreshed
		// only when the transfer reports a change.
		if (beliefBars.transferTablesToClass()) {
		    networkPanel.updateAllTables();
		}
		networkPanel.isInEditMode(true);
		guiFrame.statusBar.write("Edit Mode");
	    } catch(ExceptionGarveren exception){
		new GarverenGUIError(exception);
	    }
	    this.repaint();
	}

	// Any failure entering run mode, including running out of memory, shows a message and falls
	// back to edit mode; a failure in that fallback is shown too.
	if(ev.getActionCommand().equals(RUN_ACTION)){
	    try { 
		setRunToolBar(); 
	    } catch(ExceptionInvalidExpression e) {
		new GarverenGUIError("One or more specified expressions are invalid.");
		try {
		    setEditToolBar();
		    networkPanel.isInEditMode(true);
		} catch (Exception e2) {
		    new GarverenGUIError(e2);
		}
	    } catch (java.lang.OutOfMemoryError e) {
		// Asks for garbage collection before showing the memory message.
		Runtime.getRuntime().gc();		
		new GarverenGUIError("The system was unable to locate sufficient memory to perform the chosen operation.");
		try {
		    setEditToolBar();
		    networkPanel.isInEditMode(true);
		} catch (Exception e2) {
		    new GarverenGUIError(e2);
		}
	    } catch(ExceptionGarveren e){
		new GarverenGUIError(e.getMessage());
		try {
		    setEditToolBar();
		    networkPanel.isInEditMode(true);
		} catch (Exception e2) {
		    new GarverenGUIError(e2);
		}
	    } catch (Exception e) {
		new GarverenGUIError(e);
		try {
		    setEditToolBar();
		    networkPanel.isInEditMode(true);
		} catch (Exception e2) {
		    new GarverenGUIError(e2);
		}
	    }
	    this.repaint();
	}
    }

    protected NetworkPanel getNetworkPanel() {
	return networkPanel;
    }

    protected TableHolder getTablePanel() {
	return tablePanel;
    }

    protected BeliefBarPanel getBeliefBarPanel() {
	return beliefBars;
    }

    protected NetworkModel getHomeClass() {
	return classInfo == null ? null : classInfo.getNetworkModel();
    }

    protected boolean isSaved() {
	// These pass straight through to classInfo, so they need a network installed.
	return classInfo.isSaved();
    }

    protected void isSaved(boolean isSaved) {
	classInfo.isSaved(isSaved);
    }

    protected boolean isChanged() {
	return networkPanel.containsUnsavedChanges();
    }

    protected boolean isPre60() {
	return classInfo.isPre60();
    }

    protected void isPre60(boolean isPre60) {
	classInfo.isPre60(isPre60);
    }

    protected int getFileType() {
	return classInfo.getFileType();
    }

    private void setFileType(int fileType) {
	classInfo.setFileType(fileType);
    }

    protected File getLogFile() {
	return classInfo.getLogFile();
    }

    /**
     * Should be called immediately after a change has been made in the network
     * to make the Recompile button blink.
     * Do not forget to call stopBlinker() when this button is no longer relevant.
     */
    protected void startBlinker() {
	// A new blinker starts only when none is running, and starting one marks the panel as holding
	// uncompiled changes.
	if (blinker == null || !blinker.isAlive()) {
	    blinker = new BlinkButtonDaemon((JButton)getRunButton("Recompile"),
					    500,
					    new Color(255, 255, 0),
					    new Color(200,0,0),
					    "Recompile to incorporate uncompiled changes");
	    blinker.start();
	    networkPanel.containsUncompiledChanges(true);
	}
    }

    /**
     * Stop the blinker started earlier with startBlinker().
     */
    protected void stopBlinker() {
	// Does nothing when no blinker is running.
	if (blinker != null && blinker.isAlive()) {
	    blinker.stopBlinking();
	}
    }


    /** Tries to save the current network in the specified format.
     * @return 1 if the network was saved successfully, otherwise 0.
     */
    protected int saveFile(int fileType) {
	return saveFile(fileType, true);
    }

    /** Tries to save the current network in the specified format.
     * @return 1 if the network was saved successfully, otherwise 0.
     */
    protected int saveFile(int fileType, boolean checkForOOBNTrouble) {
	 // Only types 3 and 6 are accepted; anything else shows an error and returns 0.
	 if (fileType != 3 &&	fileType != 6) {
	     new GarverenGUIError("GarverenProjectFrame.saveFile()","Illegal file type specified!");
	     return 0;
	 }
	 int result = 0;
	 try {
		
	     // When the OOBN check finds trouble the save is abandoned; otherwise the panel is marked
	     // as checked for this save, and the mark is cleared again at the end.
	     if (checkForOOBNTrouble) {
		 if (networkPanel.checkForOOBNTrouble()) {
		     return 0;
		 } else {
		     networkPanel.setAlreadyCheckedForOOBNTrouble(true);
		 }
	     }
	     // Run-mode table changes are moved into the class before writing.
	     if (runMode) {
		 beliefBars.transferTablesToClass();
	     }
	     // Examples: a saved, non-pre60 network asked for type 3 goes to save(3); an unsaved
	     // network or any type-6 request goes to saveAs; a saved pre60 class net stored as type 4
	     // goes to saveAs(4), since a saved network keeps its own type unless 6 was asked for.
	     if (!isSaved() || fileType == 6 || (isPre60() && networkPanel.isClassNet() && getFileType() != 5 && getFileType() != 12)) {
		 fileType = (fileType != 6 && isSaved()) ? 
		     getFileType() : fileType;
		 result = saveAs(fileType);		     
	     }
	     else {
		 // A pre60 network is written in its stored type, whatever type was asked for.
		 result = save(isPre60() ? getFileType() : fileType);
	     }
	     
	 }  catch (ExceptionIO exception) {
	     new GarverenGUIError("Unable to save to the specified file.\n" +
			       "Please check permissions and/or available disk space.");
	     result = 0;
	 } catch (ExceptionGarveren exception) {
	     new GarverenGUIError(exception.getMessage());
	     result = 0;
	 } 
	 // Runs on every path that reaches it, success or caught failure.
	 networkPanel.setAlreadyCheckedForOOBNTrouble(false);
	 return result;
    }

    /** Tries to save the network in the specified format under the same name.
     * @return 1 if the network was saved successfully, otherwise 0.
     */
    private int save(int fileType) {
	return save(classInfo.getPathName(), fileType);
    }

    /** Tries to save the network in the specified format under the specified name.
     * @param netName The filename to use for this file.
     * @return 1 if the network was saved successfully, otherwise 0.
     */
    private int save(String netName, int fileType) {
	// Returns 1 on success and 0 on failure; a domain it creates itself is deleted again on
	// failure.
	Domain domain = null;
	boolean upsideDown = false;
	boolean createdDomain = false;
	double shift = 0;

	try {
	    
	    // Type 3 writes the home model directly under netName and removes the autosave copy.
	    if (fileType == 3) {
		networkPanel.getHome().saveAsNet(netName);
		guiFrame.addFileToFileList(new File(netName));
		networkPanel.containsUnsavedChanges(false);
		removeAutoSaveFile(getTitle());  // The class is already saved: Remove autosave file
	    } else if (fileType == 4 || fileType == 5  || fileType == 12) {

		// Types 4, 5 and 12 write a domain: from the belief bars in run mode, a new one built from
		// the class in edit mode, or the stored domain otherwise.
		if (classInfo.isClass()) {
		    networkPanel.removeInstancesFromBuffer(getHomeClass());
		}
		boolean isClassNet = networkPanel.isClassNet();
		boolean isClass = classInfo.isClass();

		if (runMode) {
		    domain = beliefBars.getDomain();
		} else if (isClass) {
		    domain = GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class)getHomeClass());
		    createdDomain = true;
		} else {
		    domain = classInfo.getDomain();
		}
		// shift is the largest -y of any node, or 0, e.g. nodes at y -30, 0 and 50 give 30; with
		// no negative y shiftNet later does nothing.
		for (ListIterator i = domain.getNodes().listIterator(); i.hasNext(); ) {
		    shift = Math.max(shift, -((COM.garveren.HAPI.Node)i.next()).getPosition().getY());
		}
		// upsideDown is true between the two flips, so the catch blocks know whether the domain
		// must be flipped back.
		flipNet(domain);
		upsideDown = !upsideDown;
		// In a class net each instance's nodes are mirrored and moved onto their instance node's
		// position, and their group attribute is cleared.
		if (isClassNet) {
		    relocateNodesOfInstanceNets(domain);
		}
		if (fileType == 4) {
		    // ".net" is appended unless it already ends the name, e.g. "a.net" (index 1 = length 5
		    // - 4) stays and "a" becomes "a.net".
		    if (netName.indexOf(".net") != netName.length()-4) {
			netName += ".net";
		    }
		    domain.saveAsNet(netName);
		    if (isClass) {
			// After writing a class as .net, the frame shows the written domain instead;
			// replaceNetwork first empties the frame, deleting the previous model.
			replaceNetwork(new ClassInfo(
						     null,
						     true,
						     domain,
						     true,
						     fileType,
						     netName
						     ),
				       MODE_NO_FLIP);
		    }
		} else {


		    if (netName.indexOf(".hkb") != netName.length()-4) {
			netName += ".hkb";
		    }

		    // Actual saving
		    if (fileType == 12) {
			// Type 12 asks for a password, and a cancelled prompt returns 0.
			String passwd = GarverenGUIUtils.getPassword(this, netName);
			if (passwd == null) {
			    return 0;
			}
			domain.saveAsKB(netName, passwd);
		    } else {
			// Type 5 writes with host byte order.
			domain.save(netName, Domain.H_ENDIAN_HOST);
		    }
		    String name = getTitle();

		    // In edit mode, or for a class net, a class is replaced by the written domain as with
		    // .net.
		    if ((!runMode || isClassNet) && classInfo.isClass()) {
			replaceNetwork(new ClassInfo(
						     null,
						     true,
						     domain,
						     true,
						     fileType,
						     netName
						     ),
				       MODE_NO_FLIP);
		    }

		    if (runMode) {
			beliefBars.setRootName(name);
			beliefBars.repaint();
		    }

		}
		// The second flip, followed by undoing the shift, brings the domain's node positions back
		// to where they started.
		flipNet(domain);
		upsideDown = !upsideDown;
		shiftNet(domain, -shift);

		// The view reads the restored positions back, and every link recomputes and restores its
		// points.
		LinkedList nodes = networkPanel.nodeList;
		for (ListIterator nodeIterator = nodes.listIterator(); nodeIterator.hasNext(); ) {
		    ((Node)nodeIterator.next()).rereadPosition();
		}

		LinkedList links = networkPanel.linkList;
		for (ListIterator linkIterator = links.listIterator(); linkIterator.hasNext(); ) {
		    Link link = ((Link)linkIterator.next());
		    link.computePoints();
		    link.restorePoints();
		}

		// Edit-mode classes return here: the path and type are updated and the home model is
		// deleted, skipping the saveUpdate below.
		if (!runMode && classInfo.isClass()) {
		    classInfo.saveUpdate(netName, fileType);
		    getHomeClass().delete();
		    return 1;
		}
	    }
	} catch (ExceptionUsage exception) {
	    new GarverenGUIError("Unable to save to the specified file.\n" +
			      "Please check permissions and/or available disk space.");
	    // The domain is flipped and shifted back only if the failure came between the two flips.
	    if (upsideDown) { // flip net back
		try { flipNet(domain); shiftNet(domain, -shift); } catch (Exception e) { new GarverenGUIError(e); }
	    }
	    return 0;
	} catch (ExceptionIO exception) {
	    new GarverenGUIError("Unable to save to the specified file.\n" +
			      "Please check permissions and/or available disk space.");
	    if (upsideDown) { // flip net back
		try { flipNet(domain); shiftNet(domain, -shift); } catch (Exception e) { new GarverenGUIError(e); }
	    }
	    return 0;
	} catch (Exception exception) {
	    new GarverenGUIError(exception);
	    // Other failures also flip the net back, and delete a domain created here.
	    if (upsideDown) { // flip net back
		try { flipNet(domain); shiftNet(domain, -shift); } catch (Exception e) { new GarverenGUIError(e); }
	    }
	    if (domain != null && createdDomain) {
		try { domain.delete(); } catch (ExceptionGarveren e) { }
	    }
	    return 0;
	}

	// The type 3 path and the other formats that did not return earlier record the new path and
	// type here.
	classInfo.saveUpdate(netName, fileType);
	return 1;

    }

    /** Tries to save the current network in a specified format.
     * @return 1 if the network was saved successfully, otherwise 0.
     */
    private int saveAs(int fileType) throws ExceptionGarveren {

	String oldNetName = getTitle();

        // A class net saved in a net format (4, 5 or 12) gets a warning and its type becomes 6
        // before the dialog opens; the message differs when other networks hold instances of it.
        boolean isClassNet = networkPanel.isClassNet();
        boolean isInstantiated = GarverenGUIUtils.classIsInstantiated(classInfo.getCls());
        if (isClassNet &&
	    (fileType == 4 ||
	     fileType == 5 || 
	     fileType == 12)) {
            if (isInstantiated) {
                JOptionPane.showMessageDialog(guiFrame, 
		"Instances of this network exist in other networks. Therefore,\n" +
                "the network cannot be saved in net format, as\n" +
		"this format doesn't support object-orientation.");
            } else {
                JOptionPane.showMessageDialog(guiFrame, 
		"Saving this network in net format will cause loss of\n" +
                                "information, as the network contains nodes pertaining\n" +
                                "to object-oriented networks only (i.e., input/output nodes\n" +
                                "and/or instance nodes).  When saving in net format,\n" +
                                "instance nodes will be unfolded, and the network can't\n" +
                                "be instantiated (i.e., used in other networks).\n" +
                                "Please, save the network in the OOBN format\n" +
                                "if you want to preserve these possibilities.");
            }
            fileType = 6;
        }

	GarverenFileLoader saver = new GarverenFileLoader(fileType,this,2);
	File saveThis = null;
	boolean done = false;
	int ok = -1;
        int selectedFileType = -1;
	// The dialog repeats until the user cancels, picks an allowed format, or confirms the loss of
	// object-oriented information.
	while (!done) {
	    done = true;
            // A throwaway JFrame owns each dialog and is disposed right after.
            JFrame owner = new JFrame();
            ok = saver.showSaveDialog(owner);
            owner.dispose();
            if (ok == javax.swing.JFileChooser.APPROVE_OPTION) { // Check requirements to 57 format given class inheritance:
                saveThis = saver.getSelectedFile();
                selectedFileType = saver.getSelectedFileType();
                boolean is57File =
		    selectedFileType == 5 ||
		    selectedFileType == 4 ||
		    selectedFileType == 12;
                // An instantiated network can never go to formats 4, 5 or 12, so the dialog
                // reopens; a class net only asks for confirmation.
                if ((isClassNet || isInstantiated) && is57File) {
                    if (isInstantiated) {
                        JOptionPane.showMessageDialog(guiFrame, 
			"Instances of this network exist in other networks. Therefore,\n" +
                        "the network cannot be saved in net format, as\n" +
			"this format doesn't support object-orientation.");
                        done = false;
                    } else {
                        done = JOptionPane.showConfirmDialog(guiFrame, 
			"Saving this network in net format will cause loss of\n" +
                                "information, as the network contains nodes pertaining\n" +
                                "to object-oriented networks only (i.e., input/output nodes\n" +
                                "and/or instance nodes).  When saving in net format,\n" +
                                "instance nodes will be unfolded, and the network can't\n" +
                                "be instantiated (i.e., used in other networks).\n" +
                                "Please, save the network in the OOBN format\n" +
                                "if you want to preserve these possibilities.\n\n" +
                                "Do you really want to save the network in net format?", 
				"Save Network", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null) == JOptionPane.YES_OPTION;
                    }
                }
	    } // end ok
    	} // end while
	
	if (ok == javax.swing.JFileChooser.APPROVE_OPTION) {
            String className = saveThis.getName();
	    // A ".net" or ".hkb" suffix is cut from the class name, e.g. "Model.net" becomes "Model".
	    if (className.length() > 4 &&
		(className.substring(className.length()-4).equals(".net") ||
		 className.substring(className.length()-4).equals(".hkb"))) {
		className = className.substring(0, className.length()-4); 
	    }
            boolean wasPre60 = isPre60();
            // The pre60 flag is true for every type but 3 and is set before legalizing, so the new
            // format's naming rule applies; every failure path below restores the old flag.
            isPre60(selectedFileType != 3);
            className = NetworkNamingPane.legalize(className, this);
	    String netName = "";
	    try {
                // A null name means the nested save failed or was cancelled.
                netName = saveNewNetFile(saveThis, className, selectedFileType);
		if (netName == null) {
		    isPre60(wasPre60);
		    return 0;
		}
	    }  catch (ExceptionUsage exception) {
		isPre60(wasPre60);
		new GarverenGUIError("Unable to save to the specified file.\n" +
				  "Please check permissions and/or available disk space.");
		return 0;
	    } catch (ExceptionIO exception) {
		isPre60(wasPre60);
		new GarverenGUIError("Unable to save to the specified file.\n" +
				  "Please check permissions and/or available disk space.");
		return 0;
	    } catch (IOException exception) {
		isPre60(wasPre60);
		new GarverenGUIError("Unable to save to the specified file.\n" +
				  "Please check permissions and/or available disk space.");
		return 0;
	    }

	    guiFrame.addFileToFileList(new File(classInfo.getPathName()));
	    getNetworkPanel().containsUnsavedChanges(false);
            guiFrame.statusBar.writeResult("Save the selected network|No changes to save|No changes to save|Network saved");
            // setTitle runs only when the name changed, and it rewrites the ClassInfo path too.
            if (!oldNetName.equals(netName)) {
		setTitle(netName);
	    }
            // Buttons and menus are refreshed when the save changed the pre60 flag in either
            // direction.
            if (wasPre60 && selectedFileType == 3 ||
                !wasPre60 && selectedFileType != 3) {
                networkPanel.updateButtonAndMenuStates();
            }
	    setFileType(selectedFileType);
	    isSaved(true);
	    removeAutoSaveFile(oldNetName);
	    return 1;
	}
	return 0; // User cancelled
    }
    
    private String saveNewNetFile(File saveThis, String className, int fileType)
	throws IOException, ExceptionGarveren {

	String oldNetName = getTitle();

	String extension = null;
	// Type 3 maps to "oobn", 4 to "net", and 5 and 12 to "hkb".
	if (fileType == 3) {
	    extension = "oobn";
	}
	if (fileType == 4) {
	    extension = "net";
	}
	if (fileType == 5 || fileType ==  12) {
	    extension = "hkb";
	}
	String fileName = saveThis.getCanonicalPath();   // Include file extension

	// The extension is appended when the name has none or a different one, e.g. "/d/model" with
	// type 4 becomes "/d/model.net" and "/d/model.txt" becomes "/d/model.txt.net".
	int index = fileName.lastIndexOf(".");
	if (index < 0 || index > 10000) { 
	    fileName = fileName + "." + extension;
	} else if (!fileName.substring(index+1).equals(extension)) {
	    fileName = fileName + "." + extension;
	}

	saveThis = new File(fileName);
	// netName is the file name minus its last extension, e.g. "model.txt" for "/d/model.txt.net".
	String netName = saveThis.getName();
	index = netName.lastIndexOf(".");
	if (index >= 0 && index < 10000) {
	    netName = netName.substring(0, index); // Trim extension
	}
	// Type 3 turns a domain into a class first, then names and writes the class directly; other
	// types go through save, whose 0 turns into a null return.
	if (fileType == 3) { // If saving in oobn format, just rename class or cast to class from domain
	    if (!classInfo.isClass()) {
		convertDomainToClass(className);
	    }
            getNetworkPanel().setClassName(className);
            getNetworkPanel().getHome().saveAsNet(fileName);  
	    classInfo.saveUpdate(fileName, fileType);
	} else {
	    if (save(fileName, fileType) == 0) {
		return null;
	    }
	}
	removeAutoSaveFile(oldNetName);  // The class is already saved: Remove autosave file
	return netName;
    }

    private void removeGroupInfo(LinkedList nodes) {
	try {
	    // Clears the HR_Grp attribute on each node; the first failure stops the loop and is shown.
	    for (ListIterator i = nodes.listIterator(); i.hasNext(); ) {
		((COM.garveren.HAPI.Node)i.next()).setAttribute("HR_Grp", null);
	    }
	} catch (ExceptionGarveren e) {
	    new GarverenGUIError(e);
	}
    }

    /**
     * Mirrors every node position of the model vertically, and by default also the stored link
     * control points. save applies it once before writing and once after, and then takes back the
     * shift made for negative positions, so the model ends where it started.
     */
    protected static void flipNet(NetworkModel domain) throws ExceptionGarveren {
	// Passes true, so the link control points are mirrored too.
	flipNet(domain, true);
    }

    protected static void flipNet(NetworkModel domain, boolean clipSplines) throws ExceptionGarveren {
	// With y from -20 to 100, flip is 40 and every y becomes 80 - y + 20 (the 20 lifts -20 to 0):
	// -20 goes to 120 and 100 to 0. A second flip uses 60 and offset 0, giving -20 → 0 and 100 →
	// 120, and shiftNet(-20) returns them to -20 and 100.
	double minY = Double.POSITIVE_INFINITY;
	double maxY = Double.NEGATIVE_INFINITY;
	for (ListIterator i = domain.getNodes().listIterator(); i.hasNext(); ) {
	    COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)i.next();
	    minY = Math.min(minY, node.getPosition().getY());
	    maxY = Math.max(maxY, node.getPosition().getY());
	}
	double flip = (maxY + minY) / 2;               // Flip by center
	for (ListIterator nodeIterator = domain.getNodes().listIterator(); nodeIterator.hasNext(); ) {
	    COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)nodeIterator.next();
	    Point2D.Double pos = (Point2D.Double)node.getPosition();
	    // The max(0, -minY) term keeps mirrored positions non-negative; control points are
	    // mirrored about flip without this term.
	    pos.y = flip + (flip - pos.y) + Math.max(0, -minY);
	    node.setPosition(pos);
	    if (clipSplines) {
		NodeList children = node.getChildren();
		for (ListIterator childIterator = children.listIterator(); childIterator.hasNext(); ) {
		    COM.garveren.HAPI.Node child = (COM.garveren.HAPI.Node)childIterator.next();
		    // Control points are stored under two attribute name forms, and each non-empty one is
		    // rewritten.
		    String attrib = node.getAttribute("HR_LinkControlPoints_" + child.getName());
		    if (attrib != null && attrib.length() > 0) {
			attrib = flipSpline(attrib, flip);
			node.setAttribute("HR_LinkControlPoints_" + child.getName(), attrib);
		    }
		    attrib = node.getAttribute("HR_LinkControlPoints_from" + node.getName() + "_to_" + child.getName());
		    if (attrib != null && attrib.length() > 0) {
			attrib = flipSpline(attrib, flip);
			node.setAttribute("HR_LinkControlPoints_from" + node.getName() + "_to_" + child.getName(), attrib);
		    }
		}
	    }
	}
    }

    private static String flipSpline(String spline, double flip) {
	// Reads pairs of tokens split on parentheses, commas and blanks and mirrors only y, e.g. "(10,
	// 30) (40, 50)" with flip 40 gives "(10, 50) (40, 30) ". An odd token count makes nextToken
	// throw NoSuchElementException and a non-integer y throws NumberFormatException; both reach
	// the caller.
	StringTokenizer tokens = new StringTokenizer(spline, "(), ");
	String newAttrib = "";
	while (tokens.hasMoreTokens()) {
	    newAttrib += "(" + tokens.nextToken() + ", ";
	    // The mirrored value is rounded to the nearest integer with Math.rint before it is written
	    // back.
	    int newY = (int)Math.rint(flip + (flip - Integer.parseInt(tokens.nextToken().trim())));
	    newAttrib += newY + ") ";
	}
	return newAttrib;
    }

    /**
     * Moves every node of the model by shift along y, and the stored link control points by twice
     * that. A shift of 0 changes nothing.
     */
    private static void shiftNet(NetworkModel domain, double shift) throws ExceptionGarveren {
	if (shift == 0) {
	    return;
	}
	for (ListIterator nodeIterator = domain.getNodes().listIterator(); nodeIterator.hasNext(); ) {
	    COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)nodeIterator.next();
	    Point2D.Double pos = (Point2D.Double)node.getPosition();
	    pos.y += shift;
	    node.setPosition(pos);
	    for (ListIterator childIterator = node.getChildren().listIterator(); childIterator.hasNext(); ) {
		COM.garveren.HAPI.Node child = (COM.garveren.HAPI.Node)childIterator.next();
		String[] names = {"HR_LinkControlPoints_" + child.getName(),
				  "HR_LinkControlPoints_from" + node.getName() + "_to_" + child.getName()};
		for (int k = 0; k < names.length; k++) {
		    // The same two attribute names that flipNet rewrites.
		    String attrib = node.getAttribute(names[k]);
		    if (attrib != null && attrib.length() > 0) {
			// Mirroring about 0 and then about shift moves each y by twice shift.
			node.setAttribute(names[k], flipSpline(flipSpline(attrib, 0), shift));
		    }
		}
	    }
	}
    }

    private void relocateNodesOfInstanceNets(Domain domain) throws ExceptionGarveren {
	LinkedList instanceNodes = getNetworkPanel().getInstanceNodes();
	LinkedList subnet = new LinkedList();
	Point2D.Double center = new Point2D.Double();
	for (ListIterator i = instanceNodes.listIterator(); i.hasNext(); ) {
	    // Each instance node claims the domain nodes whose second-to-last source entry has its
	    // name.
	    Node instance = (InstanceNode)i.next();
	    subnet.clear();
	    for (ListIterator nodeIterator = domain.getNodes().listIterator();
		 nodeIterator.hasNext();) {
		COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)nodeIterator.next();
		NodeList source = node.getSource();
		if (source.size() > 1) { // (size() == 1) this is the instance node, (> 1) node in instance
		    String instanceName = ((COM.garveren.HAPI.Node)
					   source.get(
						      source.size() - 2 // -1: last() (yields target), -2: last but one
						      )
					   ).getName();
		    if (instanceName.equals(instance.name)) {
			subnet.add(node);
		    }
		}
	    }
	    // The gathered subnet is mirrored and centred on its instance node, then loses its group
	    // attribute.
	    center.setLocation(instance.x, instance.y);
	    flipSubnet(subnet, center);
	    removeGroupInfo(subnet);
	}
    }


    private void flipSubnet(LinkedList subnet, Point2D.Double center) throws ExceptionGarveren {
	// Mirrors the subnet about its own vertical centre and moves its bounding box centre onto
	// center. E.g. nodes (0,10) and (40,30) with center (200,100): avX 20, avY 20, dx 180, dy 80,
	// so (0,10) goes to (180,110) and (40,30) to (220,90).
	double minY = Double.POSITIVE_INFINITY;
	double maxY = Double.NEGATIVE_INFINITY;
	double minX = Double.POSITIVE_INFINITY;
	double maxX = Double.NEGATIVE_INFINITY;

	Point2D.Double pos = new Point2D.Double();   // Re-use to avoid heavy memory usage

	for (ListIterator i = subnet.listIterator(); i.hasNext(); ) {
	    COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)i.next();
	    pos.setLocation(node.getPosition());
	    minX = Math.min(minX, pos.x);
	    maxX = Math.max(maxX, pos.x);
	    minY = Math.min(minY, pos.y);
	    maxY = Math.max(maxY, pos.y);
	}
	double avX = (maxX + minX) / 2;
	double avY = (maxY + minY) / 2;
	double dx = center.x - avX;
	double dy = center.y - avY;
	for (ListIterator moveIterator = subnet.listIterator(); moveIterator.hasNext(); ) {
	    COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)moveIterator.next();
	    pos.setLocation(node.getPosition());
	    pos.setLocation(pos.x + dx,
		    pos.y + 2 * (avY - pos.y) + dy);  // Flip vertically, then move to center
	    node.setPosition(pos);
	}
    }


    private void removeAutoSaveFile(String netName) {
	String userHome = COM.garveren.HGUI.Garveren.mainFrame.getUserHome();
	// The user home is joined directly to the name, e.g. "/home/u/" and "Net1" give
	// "/home/u/Net1_AUTOSAVED.net"; nothing happens when the home is empty or the file is missing.
	if (userHome != null && userHome.length() > 0) {
	    File autosaved = new File(userHome + netName + "_AUTOSAVED.net");
	    if (autosaved.exists()) {
		autosaved.delete();
	    }
	}
    }

    /**
     * Returns askMode (or a to-all answer) to let closing go ahead, and JOptionPane.NO_OPTION or
     * ASK_ANSWERED_NO to cancel; both cancel values equal 1. checkRest adds "to all" choices for
     * closing several networks, and askMode carries a previous "to all" answer.
     */
    protected int closeWindow(boolean checkRest, int askMode) {

	// Declining to cancel the running print stops the close.
	if (cancelBecauseOfPrint()) {
	    return JOptionPane.NO_OPTION; // Cancels the close operation
	}

	// A single close is refused while another loaded network holds an instance of this one.
	if (!checkRest && instanceExists()) {
	    new JOptionPane();
	    JOptionPane.showMessageDialog(this, 
					  "This network cannot be closed, as an instance of it exists in another loaded network.", 
					  "Illegal closure", 
					  JOptionPane.ERROR_MESSAGE);
	    return JOptionPane.NO_OPTION; // Cancels the close operation
	}
	// An unchanged network closes without questions.
	if (!isChanged()) {
	    return askMode;
	} else {
	    if (askMode == ASK_ANSWERED_NO_TO_ALL || askMode == ASK_ANSWERED_YES_TO_ALL) {
		if (askMode == ASK_ANSWERED_NO_TO_ALL) {
		    return askMode;
		} else {
		    // "Yes to all" saves as type 3 without asking; the frame is disposed only when the
		    // save succeeds, and a failed save cancels.
		    int saved = saveFile(3);
		    if (saved == 1) {
			dispose();
			return askMode;
		    } else {
			return JOptionPane.NO_OPTION; // Cancels the close operation
		    }
		}
	    } else {
		Object[] options;
		if (!checkRest) {
		    Object[] contents = {"Yes", "No", "Cancel"};
		    options = contents;
		} else {
		    Object[] contents = {"Yes", "Yes to all", "No", "No to all", "Cancel"};
		    options = contents;
		}
		int res =  JOptionPane.showOptionDialog(guiFrame, 
							getTitle() + " has not been saved. Save it now ?",
							"Save Network",
							JOptionPane.YES_NO_CANCEL_OPTION,
							JOptionPane.QUESTION_MESSAGE, null, 
							options,
							options[0]);
		// The result is the chosen option's index: without checkRest 0 Yes, 1 No, 2 Cancel; with
		// it 0 Yes, 1 Yes to all, 2 No, 3 No to all, 4 Cancel. Cancel and a closed dialog end at
		// the final return.
		switch (res) {
		case 0: 
		    {
			int saved = saveFile(3);
			if (saved == 1) {
			    dispose();
			    return askMode;
			} else {
			    return JOptionPane.NO_OPTION; // Cancels the close operation
			}
		    }
		// Index 1 is "Yes to all" with checkRest and "No" without it.
		case 1:
		    if (checkRest) {
			int saved = saveFile(3);
			if (saved == 1) {
			    dispose();
			    return ASK_ANSWERED_YES_TO_ALL;
			} else {
			    try {reallyCloseOOBNNet();} catch (Exception ex) {}
			    return JOptionPane.NO_OPTION; // Cancels the close operation
			}			    
		    } else {
			try {reallyCloseOOBNNet();} catch (Exception ex) {}
			removeAutoSaveFile(getTitle());
			return askMode; // close
		    }
		// Index 2 is "No" with checkRest and "Cancel" without it.
		case 2:
		    if (checkRest) {
			try {reallyCloseOOBNNet();} catch (Exception ex) {}
			removeAutoSaveFile(getTitle());
			return askMode;
		    }  else {
			return ASK_ANSWERED_NO;                                  // Cancels the close operation
		    }
		// Index 3 is "No to all", offered only with checkRest.
		case 3:
		    try {reallyCloseOOBNNet();} catch (Exception ex) {}
		    if (checkRest) {
			removeAutoSaveFile(getTitle());
			return ASK_ANSWERED_NO_TO_ALL;
		    }  else {
			return ASK_ANSWERED_NO;                                  // Cancels the close operation
		    }

		}
	    }
	}
	return ASK_ANSWERED_NO; // Cancels the close operation
    }

    protected void doCloseWindow(boolean closeRecursive) throws ExceptionGarveren {
	// Leaves maximized state and hides the tables before the GUI frame drops this window.
	if (isMaximum()) {
	    setMaximum(false);
	}
	showTableWindow(false);
	guiFrame.removeProjectFrame(this, closeRecursive);
	dispose();
	// The junction forest is disposed after the frame itself.
	if (getJunctionForest() != null) {
	    getJunctionForest().dispose();
	    setJunctionForest(null);
	}
	guiFrame.checkScrolling();
	guiFrame.statusBar.clear();
    }

    protected void doCloseWindow() throws ExceptionGarveren {
	doCloseWindow(false);
    }

    protected void closeRecursively() throws ExceptionGarveren {
	// Prompts for this network and all networks it instantiates, then closes every frame
	// collected.
	for (ListIterator i = askSaveRecursively().listIterator(); i.hasNext(); ) {
	    ((GarverenProjectFrame)i.next()).doCloseWindow();
	}
    }


    public void dispose() {
	// Disposing notifies traversal listeners, closes the log view and takes this network's
	// instances out of the panel's buffer.
	super.dispose();
	fireTraversalFrameOwnerClosed();
	if (logFileView != null) {
	    logFileView.close();
	}
	try {
	    if (networkPanel != null) {
		networkPanel.removeInstancesFromBuffer(getHomeClass());
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	// empty() deletes the model and its log file from disk.
	empty();
    }

    // Returns a linked list of this frame and the frames of all its instance networks, offering to save unsaved ones
    private LinkedList askSaveRecursively() {
	LinkedList nets = new LinkedList();
	nets.add(this);
	// Depth first: each instance net's frame is asked before this one, and the list starts with
	// this frame followed by the frames collected from each instance net.
	for (ListIterator i = networkPanel.getInstanceNets().listIterator(); i.hasNext(); ) {
	    nets.addAll(GarverenGUIFrame.getProjectFrame((COM.garveren.HAPI.Class)i.next()).askSaveRecursively());
	}
	if (networkPanel.containsUnsavedChanges()) {
	    int answer = JOptionPane.showConfirmDialog(guiFrame,
						       getTitle() + " has not been saved. Save it now ?",
						       "Save Network",
						       JOptionPane.YES_NO_OPTION,
						       JOptionPane.QUESTION_MESSAGE, null);
	    if (answer == JOptionPane.YES_OPTION) {
		// Answering yes saves as type 3; answering no deletes the autosave copy.
		saveFile(3);
	    } else {
		removeAutoSaveFile(getTitle());
	    }
	}
	return nets;    
    }

    protected int revertToSaved() {
	int result = JOptionPane.showConfirmDialog(guiFrame,
						   "This network is already loaded and contains unsaved changes.\n" +
						   "Do you wish to revert to the version most recently saved?", 
						   "Revert to saved version?",
						   JOptionPane.YES_NO_OPTION,
						   JOptionPane.QUESTION_MESSAGE, null);
	// Yes empties the frame, deleting the model, so the caller can load the saved version; the
	// dialog result is returned either way.
	if (result == JOptionPane.YES_OPTION) {
	    empty();
	}
	return result;
    }

    // Checks if any instances of the currently displayed network exists in other loaded networks.
    protected boolean instanceExists() {
	ListIterator allProjectFrames = GarverenGUIFrame.getProjectFrames().listIterator();
	if (networkPanel == null) { return false; }
	COM.garveren.HAPI.Class thisClass = networkPanel.getHomeClass();
	while (allProjectFrames.hasNext()) {
	    NetworkPanel panel = ((GarverenProjectFrame)allProjectFrames.next()).networkPanel;
	    COM.garveren.HAPI.Class homeClass = null;
	    if (panel != null) {
		homeClass = panel.getHomeClass();
	    }
	    // Other frames whose home class contains an instance of this class, at any depth, count;
	    // the frame's own class is skipped.
	    if (homeClass != null && !homeClass.equals(thisClass) && containsInstanceOf(homeClass, thisClass)) {
		return true;
	    }
	}
	return false;
    }

    // Check if cls contains instances of master
    protected static boolean containsInstanceOf(COM.garveren.HAPI.Class cls, COM.garveren.HAPI.Class master) {
	// Walks instance nodes recursively; any failure is shown and counts as false.
	try {
	    if (cls == null) {
		return false;
	    }
	    for (ListIterator i = cls.getNodes().listIterator(); i.hasNext(); ) {
		COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)i.next();
		if (node instanceof COM.garveren.HAPI.InstanceNode) {
		    COM.garveren.HAPI.Class c = ((COM.garveren.HAPI.InstanceNode)node).getInstanceClass();
		    if (c.equals(master) || containsInstanceOf(c, master)) {
			return true;
		    }
		}
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	    return false;
	}
	return false;
    }

    // Collects the paths of instance nodes in cls (recursively) that are instances of master
    protected static boolean getInstancesOf(COM.garveren.HAPI.Class cls, COM.garveren.HAPI.Class master, NodeList instanceID, LinkedList instances) throws ExceptionGarveren {
	// instanceID is a path stack: each instance node is pushed, a copy is stored when its class is
	// master, the search goes deeper, then the node is popped. E.g. A holds i1 of B and B holds i2
	// and i3 of C; with master C the stored paths are [i1, i2] and [i1, i3].
	if (cls == null) {
	    return false;
	}
	for (ListIterator i = cls.getNodes().listIterator(); i.hasNext(); ) {
	    COM.garveren.HAPI.Node node = (COM.garveren.HAPI.Node)i.next();
	    if (node instanceof COM.garveren.HAPI.InstanceNode) {
		instanceID.add(node);
		COM.garveren.HAPI.Class c = ((COM.garveren.HAPI.InstanceNode)node).getInstanceClass();
		if (c.equals(master)) {
		    // The copy keeps stored paths from changing as the stack is pushed and popped.
		    NodeList temp = (NodeList)instanceID.clone();
		    instances.add(temp);
		}
		getInstancesOf(c, master, instanceID, instances);
		instanceID.removeLast();
	    }
	}
	// Counts every entry in instances, including any already present before this call.
	return instances.size() > 0;
    }

    protected boolean containsInstances() {
        return networkPanel != null && networkPanel.containsInstanceNodes();
    }

    protected String getFileName() {
	// Gives "" with no network installed.
	if (classInfo == null) {
	    return "";
	}
	return classInfo.getPathName();
    }

    /**
     * Get the file name (including path) of the active project, without its suffix.
     * If the network hasn't been saved a file name will be concocted based on 
     * the most recently used file.
     *
     * @return
     * 	The complete path to the displayed project.  In case the network has not been
     *    saved, a a path will be created using the most recent used file's path and the
     *    title of this project.  If no files have ever been loaded, the return value 
     *    will simply be the current title.
     */
    protected String getFullFileName() {
	// With no network installed the result is "".
	if (classInfo == null) {
	    return "";
	}
	String result = classInfo.getPathName();

	// An unsaved network borrows the directory of the most recent file, e.g. recent "/d/x.oobn"
	// and title "Net2" give "/d/Net2"; with no recent file the title alone is returned.
	if (result.length() == 0) {
	    File recent = guiFrame.getMostRecentFile();
	    if (recent == null) {
		return getTitle();
	    }
	    result = guiFrame.getMostRecentFile().getPath();
	    int separatorIndex = result.lastIndexOf(System.getProperty("file.separator"));
	    if (separatorIndex > 0) {
		result = result.substring(0, separatorIndex+1);
	    }
	    // Concoct a full name for the file that has not been saved
	    result += getTitle();
	    return result;
	} 
	// Only ".net", ".hkb" and ".oobn" are cut, e.g. "/d/a.hkb" gives "/d/a" while "/d/a.txt" stays
	// whole.
	int dotIndex = result.lastIndexOf(".");
	if (dotIndex > 0) {
	    String ext = result.substring(dotIndex+1);
	    if (ext.equals("net") || ext.equals("hkb") || ext.equals("oobn")) {
		result =  result.substring(0,dotIndex);
	    }
	}	
	return result;
    }

    /**
     * Scrolls just enough to show rect, e.g. view x 0..100 and rect x 120 width 30 give dx = 50.
     * When rect is larger than the view, the left and top edge tests run last and win; the result
     * is false when rect is already fully visible.
     */
    protected boolean scrollTo(Rectangle rect) {
	// Scroll to rect:
	Rectangle view = networkScroller.getViewport().getViewRect();
	int dx = 0;
	int dy = 0;
	if (rect.x + rect.width > view.x + view.width) {
	    dx = (rect.x + rect.width) - (view.x + view.width);
	}
	if (rect.x < view.x) {
	    dx = rect.x - view.x;
	}
	if (rect.y + rect.height > view.y + view.height) {
	    dy = (rect.y + rect.height) - (view.y + view.height);
	}
	if (rect.y < view.y) {
	    dy = rect.y - view.y;
	}
	if (dx == 0 && dy == 0) {
	    return false; // Already on screen
	}
	JScrollBar vert = networkScroller.getVerticalScrollBar();
	JScrollBar horz = networkScroller.getHorizontalScrollBar();
	vert.setValue(vert.getValue() + dy);
	horz.setValue(horz.getValue() + dx);
	return true;
    }

    /**
     * Sets both scroll bars to the point and reports true when each bar either moved or was
     * already there; false means a bar refused to move, e.g. it already sat at its maximum.
     */
    protected boolean scrollTo(Point point) { 
	// Scroll to point:
	JScrollBar vert = networkScroller.getVerticalScrollBar();
	JScrollBar horz = networkScroller.getHorizontalScrollBar();

	int vertVal = vert.getValue();
	int horzVal = horz.getValue();
	vert.setValue(point.y);
	horz.setValue(point.x);

	boolean vertOK = point.y == vertVal || vertVal != vert.getValue();
	boolean horzOK = point.x == horzVal || horzVal != horz.getValue();

 	return  vertOK && horzOK;
    }

    public void setSelected(boolean selected) {
	try {
	    // Selecting an iconified frame restores it first.
	    if (selected && isIcon()) {
		setIcon(false);
	    }
	    // super.setSelected is tried up to three times while it throws NullPointerException;
	    // setting i to 3 ends the loop after a success.
	    for (int i=0; i < 3; i++) {
		try {
		    super.setSelected(selected);
		    i = 3;
		} catch (NullPointerException e) {
		    e.printStackTrace();
		}
	    }
	    // The window list is refreshed on every call; only a selection also refreshes buttons and
	    // clears the status bar.
	    guiFrame.updateWindowsList();
	    if (selected) {
		if (networkPanel != null) {
		    networkPanel.updateButtonAndMenuStates();
		}
		guiFrame.statusBar.clear();
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
    }

    /**
     * Returns the name of the class corresponding to this frame.
     * @return The name of the class corresponding to this frame.
     */
    protected String getNetName() {
	String name = "";
	// Gives "" with no panel installed.
	if (networkPanel == null) { 
	    return name;
	}         
	try {
	    // A ProNEL panel is named by the title.
	    if (networkPanel instanceof PronelPanel) {
		return getTitle();                 // Avoid classInfo update strategy
	    }
	    // The class's own name wins; otherwise the name comes from the file name.
	    if (networkPanel.getHomeClass() != null) {
		name = networkPanel.getHomeClass().getName();              // If already named
	    } else {
		name = getShortFileName();                  // Get name from file name
	    }
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
	return name;
    }


    /**
     * Get the basic file name associated with the project, if it exists.
     *
     * @return the file name, without path and suffix, or the title of the project
     *    if the net hasn't been saved.
     */
    protected String getShortFileName() { 
	// Strips the directory and a known extension, e.g. "/d/net1.oobn" gives "net1" and "/d/a.txt"
	// gives "a.txt"; without a network or a path the title is returned.
	if (classInfo == null) {
	    return getTitle();
	}
	String result = classInfo.getPathName();
	if (result == null || result.length() == 0) {
	    return getTitle();
	}
        int separatorIndex = result.lastIndexOf(File.separator);
	if (separatorIndex >= 0) {
	    result = result.substring(separatorIndex+1);
	}
	int dotIndex = result.lastIndexOf(".");
	if (dotIndex > 0) {
	    String ext = result.substring(dotIndex+1);
	    if (ext.equals("net") || ext.equals("hkb") || ext.equals("oobn")) {
		result =  result.substring(0,dotIndex);
	    }
	}
	return result;
    }


    private void convertDomainToClass(String name) throws ExceptionGarveren {
	// Registers the current domain with guiFrame.cc under the legalized name and points a new
	// ClassInfo at the resulting class.
	ClassInfo newClassInfo = new ClassInfo(classInfo);
	COM.garveren.HAPI.Class newClass = guiFrame.cc.addDomain(newClassInfo.getDomain(), name);
	newClassInfo.setCls(newClass);

	newClassInfo.isCompiled();
	// Marks the network uncompiled so run mode needs a recompile.
	networkPanel.containsUncompiledChanges(true); // force recompile
	// false keeps the old domain instead of deleting it when the frame is emptied.
	replaceNetwork(newClassInfo, false, false); // Do not delete old domain
   }

    private boolean reallyCloseOOBNNet() throws ExceptionGarveren {
	// A network instantiated somewhere (a non-blank HR_Instantiated_in) or one holding instance
	// nodes gets a last save offer.
	String instIn = networkPanel.getHome().getAttribute("HR_Instantiated_in");
	if ((instIn != null && instIn.trim().length() > 0) || networkPanel.containsInstanceNodes()) {
	    int answer = JOptionPane.showConfirmDialog(guiFrame,
						       getTitle() + " has not been saved.\n" +
						       "Since it is part of an OOBN, it may render this or other\n files " +
						       "from the OOBN unloadable. Save it anyway ?", "Save Network",
						       JOptionPane.YES_NO_OPTION,
						       JOptionPane.QUESTION_MESSAGE, null);
	    if (answer == JOptionPane.YES_OPTION) {
		// Yes saves as type 3 and returns whether that succeeded; no deletes the autosave copy and
		// returns true.
		return saveFile(3) != 0;
	    } else {
		removeAutoSaveFile(getTitle());
	    }
	}
	return true;
    }


    /**
     * Toggle between tabbed and framed table mode, depending on which one is active.
     */
    public void toggleTableMode() throws ExceptionGarveren {
	// Flips between tabbed (1) and framed (0).
	if (tablePanel == tabbedTablePanel) {
	    setTableMode(0);
	} else {
	    setTableMode(1);
	}
    }


    /**
     * Set the table mode to use for this project, regardless of the preferences.
     * Tables that were open prior to the mode change will still be open.
     */
    public void setTableMode(int mode) throws ExceptionGarveren{
	// Mode 1 means tabbed and 0 framed; asking for the active mode does nothing.
	if (mode == 1 && tablePanel == tabbedTablePanel ||
	    mode == 0 && tablePanel == framedTablePanel) {
	    return;
	}
	boolean wasShowing = showTables;
	LinkedList tables = tablePanel.getVisibleTables();
	LinkedList hiddenTables = tablePanel.getHiddenTables();
	// Tables are collected before hiding, the holder is swapped, the old show state reapplied,
	// then the new holder gets the same visible and hidden tables.
	showTableWindow(false);
	if (mode == 1) {
	    tablePanel = tabbedTablePanel;
	} else {
	    tablePanel = framedTablePanel;
	}
	showTableWindow(wasShowing);
	tablePanel.update(tables, hiddenTables);
    }


    /**
     * The list is created lazily on the first add.
     */
    public void addModeChangeListener(ModeChangeListener listener) {
	if (modeChangeListeners == null) {
	    modeChangeListeners = new LinkedList();
	}
	modeChangeListeners.add(listener);
    }

    public void removeModeChangeListener(ModeChangeListener listener) {
	if (modeChangeListeners == null) {
	    return;
	}
	modeChangeListeners.remove(listener);
    }

    protected void fireModeChanged(int newMode) {
	// Does nothing when no listener was ever added; listeners run in the order they were added.
	if (modeChangeListeners == null) {
	    return;
	}
	for (ListIterator i = modeChangeListeners.listIterator(); i.hasNext(); ) {
	    ((ModeChangeListener)i.next()).modeChanged(newMode);
	}
    }
    
    /**
     * Receives MODE_EDIT or MODE_RUN after each switch.
     */
    protected interface ModeChangeListener {
	void modeChanged(int newMode);
    }

    protected void isPrinting(boolean newStatus) {
	// The status bar shows "Printing..." while printing and is cleared afterwards.
	Garveren.mainFrame.getStatusBar().write(newStatus ? "Printing..." : "");
	isPrinting = newStatus;	
    }

    protected boolean cancelBecauseOfPrint() {
	// Only an explicit No cancels; Yes or a closed dialog lets the operation go ahead.
	if (!isPrinting()) {
	    return false;
	}
	if (JOptionPane.showConfirmDialog(guiFrame, 
					  "The network is currently being printed.\nProceeding with this operation will cancel the print job.\nProceed ?",
					  getTitle(), 
					  JOptionPane.YES_NO_OPTION,
					  JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
	    return true;
	} else {
	    return false;
	}
    }

    protected boolean isPrinting() {
	return isPrinting;
    }

    public void addTraversalFrameListener(TraversalFrame.TraversalFrameListener listener) {
	// null listeners are ignored; the list is created on the first add.
	if (listener == null) {return;}
	if (traversalFrameListeners == null) {
	    traversalFrameListeners = new LinkedList();
	}
	traversalFrameListeners.add(listener);
    }

    public void removeTraversalFrameListener(TraversalFrame.TraversalFrameListener listener) {
	if (listener == null || traversalFrameListeners == null) {return;}
	traversalFrameListeners.remove(listener);
    }

    protected void fireTraversalFrameOwnerClosed() {
	// Called from dispose.
	if (traversalFrameListeners == null) {
	    return;
	}
	for (ListIterator i = traversalFrameListeners.listIterator(); i.hasNext(); ) {
	    ((TraversalFrame.TraversalFrameListener)i.next()).ownerClosed();
	}
    }

    protected void fireTraversalFrameOwnerUncompiled() {
	// Called from setEditToolBar.
	if (traversalFrameListeners == null) {
	    return;
	}
	for (ListIterator i = traversalFrameListeners.listIterator(); i.hasNext(); ) {
	    ((TraversalFrame.TraversalFrameListener)i.next()).ownerUncompiled();
	}
    }

    /**
     * Registered on the frame itself, so the event source is the owner.
     */
    static class ResizedListener extends ComponentAdapter {

	private final GarverenProjectFrame owner;

	ResizedListener(GarverenProjectFrame owner) {
	    this.owner = owner;
	}

	public void componentResized(ComponentEvent e) {
	    GarverenProjectFrame frame = (GarverenProjectFrame)e.getSource();
	    // After any resize the desktop scroll check runs and the button scroller refits; a visible
	    // frame also caps table widths at its new width.
	    owner.guiFrame.checkScrolling(owner.getBounds());
	    if (frame.isVisible() && owner.tablePanel != null) {
		owner.tablePanel.setMaxTableWidth(frame.getWidth(), owner.showTables);
	    }
	    owner.buttonScroller.resized();
	}
    }

    static class MovedListener extends ComponentAdapter {

	private final GarverenProjectFrame owner;

	MovedListener(GarverenProjectFrame owner) {
	    this.owner = owner;
	}

	public void componentMoved(ComponentEvent e) {
	    // Runs on every move so the desktop can update its scrolling for the new bounds.
	    owner.guiFrame.checkScrolling(owner.getBounds());
	}
    }


    private static class DeiconifiedListener extends InternalFrameAdapter {

	private final GarverenProjectFrame owner;

	private DeiconifiedListener(GarverenProjectFrame owner) {
	    this.owner = owner;
	}

	public void internalFrameDeiconified(InternalFrameEvent e) {
	    // A restored frame brings back a minimized menu bar and clears the status bar.
	    owner.guiFrame.checkScrolling(owner.getBounds());
	    if (owner.guiFrame.menuIsMinimized()) {
		owner.guiFrame.maximizeMenuBar();   
	    }
	    owner.guiFrame.statusBar.clear();
	}
    }

    private static class IconifiedListener extends InternalFrameAdapter {

	private final GarverenProjectFrame owner;

	private IconifiedListener(GarverenProjectFrame owner) {
	    this.owner = owner;
	}

	public void internalFrameIconified(InternalFrameEvent e) {
	    // After iconifying, the icons are rearranged; with no frame left selected the menu bar is
	    // minimized and button 10 enabled.
	    owner.guiFrame.arrangeIcons();
	    if (owner.guiFrame.desktop.getSelectedFrame() == null) {
		owner.guiFrame.minimizeMenuBar();    
		owner.guiFrame.getButton(10).setEnabled(true);
	    }
	    owner.guiFrame.statusBar.clear();
	}
    }

    protected static class CloseListener extends InternalFrameAdapter {

	private final GarverenProjectFrame owner;

	protected CloseListener(GarverenProjectFrame owner) {
	    this.owner = owner;
	}

	public void internalFrameClosing(InternalFrameEvent e) {
	    try {
		// Closes unless closeWindow returns ASK_ANSWERED_NO, the value its cancel paths return.
		if (owner.closeWindow(false, ASK_BEFORE_CLOSE) != ASK_ANSWERED_NO) {
		    owner.doCloseWindow();
		}
	    } catch (Exception ex) {
		new GarverenGUIError(ex);
	    }
	}		
    }

    private static class TitleFieldListener extends MouseAdapter {

	private final GarverenProjectFrame owner;

	private TitleFieldListener(GarverenProjectFrame owner) {
	    this.owner = owner;
	}

	public void mouseClicked(MouseEvent e) {
	    // Ctrl-click or a right click on the title bar opens the network name pane.
	    if (e.isControlDown() || SwingUtilities.isRightMouseButton(e)) {
		owner.guiFrame.activateNetworkNamePane();
	    }
	}
    }

    // Cached class object for JToolBar separators
    static Class separatorClass;

    /**
     * Load a class by name, turning a missing class into an error.
     */
    static Class classForName(String className) {
        // Turns the checked ClassNotFoundException into a NoClassDefFoundError, so
        // createRunToolBar can call this inside an expression without a try block.
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
	    throw new NoClassDefFoundError(e.getMessage());
        }
    }       
}
