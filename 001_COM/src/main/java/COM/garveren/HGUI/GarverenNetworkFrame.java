/*
 * Hosts one network model in a desktop internal frame and moves it between an edit mode and a run
 * mode. A ClassInfo holds the model and its log file; the constructors and installNetwork build a
 * NetworkPanel for it, and postInitialize places the toolbars above a vertical split whose top is
 * the network scroller, the table split or the belief-bar split, and whose bottom is the log view.
 * setRunToolBar saves the node selection, builds the belief bars and reopens stored monitors,
 * while setEditToolBar stores the monitors, restores the selection and notifies mode and traversal
 * listeners. Saving goes through save or saveAs and flips node positions vertically around writes
 * of types 4, 5 and 12, and closing asks about unsaved changes before dispose deletes the model
 * and its log file.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionExpiredLicense;
import COM.garveren.HAPI.ExceptionFunctionalDependency;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidLicense;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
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
import java.util.List;
import java.util.Optional;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * A container frame for a {@link NetworkPanel}, a {@link LogFileView}
 * and a table holder.
 * Apart from extending {@link JInternalFrame}
 * it encapsulates a {@link ClassInfo} object and
 * handles the tables of the network it contains.
 */

public class GarverenNetworkFrame extends JInternalFrame
        implements
            ActionListener {

    /**
     * Model shown by the frame, with its path name, file type, saved flags and log file. empty()
     * sets it to null, so methods that dereference it without a check, such as isSaved, isPre60 or
     * getDomain, need a network to be installed.
     */
    private ClassInfo classInfo = null;
    private JButton showNodeLocator;
    /**
     * Set to true by setRunToolBar once the run toolbar has been put into the button scroller;
     * nothing in this class resets it.
     */
    public boolean runToolBarCreated = false;

    /**
     * Action command strings. getEditButton and getRunButton find a button by comparing its action
     * command with one of these, so a button can only be found if its command was set to the same
     * string when the toolbar was built.
     */
    protected final static String PROPERTIES_ACTION = "Properties";
    protected final static String NODE_PROPERTIES_ACTION = "NodeProperties";
    protected final static String NODE_TABLE_ACTION = "PrintNodeTable";
    protected final static String PRINT_NODE_ACTION = "PrintNode";
    protected final static String PRINT_NETWORK_ACTION = "PrintNetwork";
    protected final static String SELECT_ACTION = "SelectTool";
    protected final static String DISCRETE_CHANCE_ACTION = "DCNodeTool";
    protected final static String CONTINUOUS_CHANCE_ACTION = "CCNodeTool";
    protected final static String LINK_ACTION = "LinkTool";
    protected final static String UTILITY_ACTION = "UtilityTool";
    protected final static String FUNCTION_ACTION = "FunctionTool";
    protected final static String DISCRETE_FUNCTION_ACTION = "DiscreteFunctionTool";

    protected final static String DISCRETE_DECISION_ACTION = "DecisionTool";
    protected final static String INSTANCE_ACTION = "InstanceTool";
    protected final static String REVERSE_LINK_ACTION = "ReverseLink";
    protected final static String ADD_STATE_ACTION = "AddState";
    protected final static String REMOVE_STATE_ACTION = "RemoveState";
    protected final static String TABLE_WINDOW_ACTION = "ShowTableWindow";
    protected final static String ARRANGE_TABLES_ACTION = "ArrangeTables";
    protected final static String EM_LEARNING_ACTION = "LearnTables";
    protected final static String RUN_ACTION = "RunMode";
    protected final static String EDIT_ACTION = "EditMode";
    protected static final String NODE_LOCATOR = "NodeLocator";
    protected static final String ADD_TEXTLABEL_ACTION = "AddTextLabel";
    protected static final String ADD_IMAGE_ACTION = "AddImageComponent";
    /**
     * Flat table of six-string records: action command, button kind, icon file name, tooltip text,
     * a numeric string and a help file constant. The PRINT_NETWORK_ACTION record leaves kind,
     * icon, tooltip and number empty.
     */
    private final String[] EDIT_ACTIONS = {
            NODE_PROPERTIES_ACTION, "Button", "nodeproperties.gif",
            "Node properties", "0", GarverenHelpConstants.HELP_FILE_node_properties,
            NODE_TABLE_ACTION, "Button", "new_print_node_tables.png",
            "Print node table", "10", GarverenHelpConstants.HELP_FILE_print_node_table,
            PRINT_NETWORK_ACTION, "", "", "", "", GarverenHelpConstants.HELP_FILE_print_network,
            SELECT_ACTION, "ToggleButtonGroup", "arrow.gif",
            "Select tool", "10", GarverenHelpConstants.HELP_FILE_select,
            DISCRETE_CHANCE_ACTION, "ToggleButtonGroup", "dnode.gif",
            "Discrete chance tool", "0", GarverenHelpConstants.HELP_FILE_discrete_chance_node,
            CONTINUOUS_CHANCE_ACTION, "ToggleButtonGroup", "cnode.gif",
            "Continuous chance tool", "0", GarverenHelpConstants.HELP_FILE_continuous_chance_node,
            LINK_ACTION, "ToggleButtonGroup", "edge.gif",
            "Link tool", "0", GarverenHelpConstants.HELP_FILE_link,
            UTILITY_ACTION, "ToggleButtonGroup", "utility.gif",
            "Utility tool", "0", GarverenHelpConstants.HELP_FILE_utility_node,
            FUNCTION_ACTION, "ToggleButtonGroup", "function.gif",
            "Function tool", "0", GarverenHelpConstants.HELP_FILE_function_node,
            DISCRETE_FUNCTION_ACTION, "ToggleButtonGroup", "function.gif",
            "Discrete function tool", "0", GarverenHelpConstants.HELP_FILE_discrete_function_node,
            DISCRETE_DECISION_ACTION, "ToggleButtonGroup", "decision.gif",
            "Discrete decision tool", "0", GarverenHelpConstants.HELP_FILE_decision_node,
            INSTANCE_ACTION, "ToggleButtonGroup", "instancenode.gif",
            "Instance node tool", "0", GarverenHelpConstants.HELP_FILE_instance_node,
            ADD_TEXTLABEL_ACTION, "ToggleButtonGroup","textlabel.png",
            "Text label tool","0",GarverenHelpConstants.HELP_FILE_textlabel,
            REVERSE_LINK_ACTION, "Button", "dblarrow.gif",
            "Reverse selected link", "10", GarverenHelpConstants.HELP_FILE_reverse_link,
            ADD_STATE_ACTION, "Button", "plus.gif",
            "Add state", "10", GarverenHelpConstants.HELP_FILE_add_state,
            REMOVE_STATE_ACTION, "Button", "minus.gif",
            "Delete state", "0", GarverenHelpConstants.HELP_FILE_del_state,
            TABLE_WINDOW_ACTION, "ToggleButton", "tablewindow.gif",
            "Show node tables", "10", GarverenHelpConstants.HELP_FILE_node_edit,
            ARRANGE_TABLES_ACTION, "Button", "arrangetables.gif",
            "Arrange tables", "0", GarverenHelpConstants.HELP_FILE_arrange_tables_button,
            EM_LEARNING_ACTION, "Button", "em.gif",
            "EM learning", "10", GarverenHelpConstants.HELP_FILE_Learning_EM,
            RUN_ACTION, "Button", "run.gif",
            "Switch to Run Mode", "10", GarverenHelpConstants.HELP_FILE_run_mode,};

    /// List of buttons for edit mode
    LinkedList<AbstractButton> editButtons = new LinkedList<>();
    /// List of buttons for run mode
    LinkedList<AbstractButton> runButtons = new LinkedList<>();
    /**
     * Belief bar panel of run mode. setRunToolBar creates or refreshes it and empty() drops it;
     * the input panel methods and fireTraversalFrameOwnerRecompiled read its domain, so they need
     * run mode to have been entered at least once.
     */
    BeliefBarPanel beliefBars = null;
    /**
     * Panel that already carries the evidence listener from setRunToolBar; comparing against it
     * attaches the listener once per BeliefBarPanel instance, although setRunToolBar runs on every
     * switch to run mode.
     */
    private BeliefBarPanel evidenceListenerPanel = null;
    protected boolean beliefBarsShown = true;


    public ClassInfo getClassInfo() {
        return classInfo;
    }

    protected boolean beliefBarsIsShown() {
        return beliefBarsShown;
    }
    /**
     * Input panel frame, created by openInputPanelFrame on first need and reused after that;
     * closeInputPanelFrame only hides it, and dispose disposes it.
     */
    InputPanelFrame inputPanelFrame=null;
    /**
     * Disposed and cleared both when leaving run mode and when the frame is closed.
     */
    private JunctionForest junctionTrees = null;
    DBNCompilationModeIndicator compilationMethodIndicator;

    public JunctionForest getJunctionForest() {
        return junctionTrees;
    }

    public void setJunctionForest(JunctionForest junctionTrees) {
        this.junctionTrees = junctionTrees;
    }

    String[] RunToolBarActions = {
            "MENU_EDIT_Node_PropertiesAction", "MENU_FILE_Print_Node_TableAction",
            "MENU_VIEW_Expand_Node_ListAction", "MENU_VIEW_Collapse_Node_ListAction",
            "MENU_VIEW_Lock_EvidenceAction", "MENU_NETWORK_Enter_LikelihoodAction",
            "MENU_NETWORK_Enter_LikelihoodAction", "MENU_VIEW_Update_All_Monitor_GraphsAction",
            "MENU_NETWORK_InitializeAction", "MENU_NETWORK_Prop_Sum_NormalAction",
            "MENU_NETWORK_AdaptationAction"};


    private final JToolBar editToolBar = new JToolBar();

    private final JToolBar runToolBar = new JToolBar();
    /**
     * Run-mode split with the belief bars on the left and the network scroller on the right; it is
     * the top of logFilePanel only while belief bars are shown.
     */
    JSplitPane runModePanel  = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    /**
     * Divider of runModePanel in pixels, starting at 300 * 0.75 = 225. setEditToolBar saves the
     * current divider here, and setRunToolBar applies it again, also after validation if the
     * layout left the divider smaller.
     */
    private int runModeDividerLocation = (int) (300 * 0.75d);
    /**
     * Split used in edit mode while node tables are shown: the table holder on top and the network
     * scroller below.
     */
    JSplitPane editModePanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
     /**
      * Outer split of the content pane. Its top is the network scroller, editModePanel or
      * runModePanel, and its bottom is the log file view; installTopComponent swaps the top while
      * keeping the divider.
      */
     JSplitPane logFilePanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT );
    /**
     * Row above the split that holds the button scroller and, when enabled, the node selector
     * field.
     */
    MultiToolbarPanel allToolbars = new MultiToolbarPanel(false);
    /**
     * Wraps whichever toolbar is current; setInternal switches it between editToolBar and
     * runToolBar.
     */
    ScrollButtons buttonScroller;

    /**
     * True between setRunToolBar and setEditToolBar; saveFile and save use it to take tables and
     * the domain from the belief bar panel.
     */
    public boolean runMode;
    protected GarverenGUIFrame guiFrame;
    protected NetworkPanel networkPanel;
    /**
     * Two table holders, built once per frame. tablePanel always refers to one of them, chosen by
     * the table_mode preference and swapped by setTableMode.
     */
    private TableHolder tabbedTablePanel = new TabbedTablePanel();
    private TableHolder framedTablePanel = new TablePanel(this);
    protected TableHolder tablePanel;
    /**
     * Whether the table split is currently installed; showTableWindow returns early when asked for
     * the state it already has.
     */
    private boolean showTables = false;
    private GarverenProject garverenProject;
    /**
     * Only read here: the mode listener registered in preInitialize enables its domain for run and
     * recompile modes and disables it for edit mode, when the field is non-null.
     */
    protected DataMatrixPropagator propagator = null;
    private JScrollPane networkScroller;
    private LogFileView logFileView;
    boolean evidenceIsLocked = false;
    protected GarverenGUIErrorList errorList;
    JComponent titleBar;
    /**
     * Thread that blinks the recompile button; updateRecompileBlinker starts a new one only when
     * none is alive.
     */
    private BlinkButtonDaemon blinker;
    /**
     * Flip flags for installNetwork, which passes flip == MODE_FLIP to the NetworkPanel
     * constructor. save reinstalls with 0, which equals MODE_NO_FLIP.
     */
    private final static int MODE_NO_FLIP=0;
    private final static int MODE_FLIP=1;
    /**
     * Panel that was shown before installPronelPanel replaced it; removePronelPanel restores it,
     * together with the project and log file names kept beside it.
     */
    private NetworkPanel normalNetworkPanel;
    private String pronelProjectName;
    private String pronelLogFileName;
    /**
     * Last value passed to setMaximum; setIcon reads it to swallow one de-iconify request.
     */
    private boolean isMaximized=false;
    /**
     * Guards the frame-level resize listener in postInitialize, which runs again on each
     * installNetwork, so that only one such listener is attached.
     */
    private boolean frameRepaintListenerAdded = false;
    /**
     * First character of a localized constant; getConsDesc splits strings on it.
     */
    private final static char DESC_SEP_CHAR = GarverenGUIConstants.get(
            "DESC_SEP_CHAR").charAt(0);
    /**
     * Position of the DBN move-ahead control in runToolBar. removeDBNButtons removes at this index
     * twice, relying on the DBN popup button sitting right after it; dbnToRemove is true while
     * these buttons are present.
     */
    private int dbnPopupIndex = 0;
    private int dbnMoveIndex = 0;
    public boolean dbnToRemove = false;
    /**
     * Shared placeholder that getRunButton returns before the run toolbar exists, so callers can
     * call setEnabled on the result; any state set on it is shared by all frames.
     */
    static final JButton dummy = new JButton();

    /**
     * Node locator field, created on first use by showNodeLocator(true); showingNodeSelector
     * records whether it was last requested shown.
     */
    NodeSelectorField nodeSelector = null;
    protected boolean showingNodeSelector = false;
    /**
     * Table split divider remembered when the tables are hidden; -1 means none recorded yet, and
     * showTableWindow then uses a third of the frame height.
     */
    private int oldHeight = -1;
    /**
     * Mode values passed to fireModeChanged and on to ModeChangeListener.modeChanged.
     */
    protected final static int MODE_EDIT = 0;
    protected final static int MODE_RUN = 1;
    protected final static int MODE_RECOMPILE = 2;
    /**
     * Nodes whose monitors storeMonitors closed when leaving run mode, so that restoreMonitors can
     * reopen them. Each call to storeMonitors clears these three lists first.
     */
    public LinkedList<Node> monitorNodes = new LinkedList<>();
    private LinkedList<Node> instanceMonitorNodes = new LinkedList<>();
    public LinkedList<Node> monitorContainerNodes = new LinkedList<>();

    // Used when switching between edit and run mode.
    private LinkedList<Node> selectedNodes;
    /**
     * Answers returned by closeWindow and passed back into it as answerToRemember when several
     * networks are closed in turn.
     */
    protected final static int ASK_BEFORE_CLOSE = 0;
    protected final static int ASK_ANSWERED_NO = 1;
    protected final static int ASK_ANSWERED_NO_TO_ALL = 2;
    protected final static int ASK_ANSWERED_YES_TO_ALL = 3;
    /**
     * Created on the first addModeChangeListener; listeners are called in registration order.
     */
    LinkedList<ModeChangeListener> modeChangeListeners = null;
    boolean isPrinting = false;
    /**
     * Created on the first addTraversalFrameListener.
     */
    LinkedList<TraversalFrame.TraversalFrameListener> traversalFrameListeners = null;

    protected void setClassInfo(ClassInfo c) {
        classInfo = c;
    }

    protected int getRunModeDividerLocation() {
        return runModeDividerLocation;
    }

    protected NetworkPanel getNetworkPanel() {
        return networkPanel;
    }

    public GarverenProject getProject() {
        // The assertion only checks that the GUI frame singleton exists; the project is still null
        // for frames built by the five-argument constructor.
        assert GarverenGUIFrame.getInstance() != null;
        return garverenProject;
    }

    /**
     * A frame keeps one project for its whole life. With assertions off, a null or changed project
     * only raises an error dialog, and the assignment still takes place.
     */
    private void setProject(GarverenProject project) {
        assert project != null : "A frame's project must be set to a non-null project!";
        assert this.garverenProject == null || this.garverenProject == project : "A frame never changes project, ever!";
        if (project == null) {
            new GarverenGUIError("A Frame was assigned to  a null project. Please send a bug report on this issue.");
        }
        if (this.garverenProject != null) {
            new GarverenGUIError("An attempt to change the project of a frame was made. Please send a bug report on this issue.");
        }
        this.garverenProject = project;
    }

    protected JScrollPane getNetworkScroller() {
        return networkScroller;
    }

    protected void setNetworkScroller(JScrollPane networkScroller) {
        this.networkScroller = networkScroller;
    }

    /**
     * Creates a frame holding a new, empty class called name, added to the class collection of the
     * project selected in the GUI frame, with a log file in the GUI frame's log directory.
     */
    public GarverenNetworkFrame(String name) {
        super(name, true, true, true, ! Garveren.USEPROJECTFRAME);
        // Local variable; preInitialize stores it in the field of the same name.
        GarverenGUIFrame guiFrame = GarverenGUIFrame.getInstance();
        preInitialize(guiFrame, null);
        if (SettingsParser.getPreferences().useTheme) {
            SyntheticaSettings.setSyntheticaOpaque(editToolBar);
            SyntheticaSettings.setSyntheticaOpaque(runToolBar);
        }

        GarverenProject project = guiFrame.getSelectedProject();
        setProject(project);

        try {
            COM.garveren.HAPI.Class cls = new COM.garveren.HAPI.Class(project.getClassCollection(), name);
            // The log file path joins the log directory, the name and .hlg with no separator
            // added, so a directory of /logs/ and the name Net1 give /logs/Net1.hlg.
            String logFileName = guiFrame.getLogFileDir() + name + ".hlg";
            classInfo = new ClassInfo(cls,logFileName);
            classInfo.setAsScratchModel();
            classInfo.openLogFile(false);
            classInfo.setPathNameWithoutLogfileSideEffect("");

            networkPanel = new NetworkPanel(this, cls);
            Garveren.helpManager.registerComponent(networkPanel,
                GarverenHelpConstants.HELP_FILE_network_window);
        } catch (ExceptionExpiredLicense e) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            new GarverenGUIError(GarverenGUIConstants.get("str_license_expired"), true);
            System.exit(0);
        } catch (ExceptionInvalidLicense e) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            new GarverenGUIError(GarverenGUIConstants.get(
                            "str_no_valid_license_data_found"),
                    true);
            System.exit(0);
        } catch (ExceptionIO e) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();

            if (classInfo == null) {
                // this must be a license file exception (the log file
                // does not exist, and therefore classInfo is null)
                new GarverenGUIError(GarverenGUIConstants.get(
                                "str_unable_to_open_license_file"),
                        true);
            } else {
                new GarverenGUIError(e);
            }

            System.exit(0);
        } catch (Exception e) {
            // Any other failure returns before postInitialize, so the frame gets no scroller, log
            // view or toolbar row and is not made visible.
            new GarverenGUIError(e);

            // Important to return in order to avoid NullPointerException!!!
            return;
        }

        postInitialize(false);
    }

    /**
     * Creates a frame around an existing domain. Unlike the first constructor, the project is set
     * before preInitialize, and the log file name is the log directory plus name with no extension
     * appended.
     */
    public GarverenNetworkFrame(String name, Domain domain) {
        super(name, true, true, true, ! Garveren.USEPROJECTFRAME);
        GarverenGUIFrame guiFrame = GarverenGUIFrame.getInstance();
        setProject(guiFrame.getSelectedProject());
        if (SettingsParser.getPreferences().useTheme) {
            SyntheticaSettings.setSyntheticaOpaque(editToolBar);
            SyntheticaSettings.setSyntheticaOpaque(runToolBar);
        }
        preInitialize(guiFrame, null);

        try {
            String logFileName = guiFrame.getLogFileDir() + name;
            // The domain goes into a new ClassInfo with no class; the error handling below matches
            // the first constructor.
            classInfo = new ClassInfo(null, false, domain, true,
                3, logFileName);
            classInfo.openLogFile(false);
            classInfo.setPathNameWithoutLogfileSideEffect("");
            networkPanel = new NetworkPanel(this, domain);
            Garveren.helpManager.registerComponent(networkPanel,
                GarverenHelpConstants.HELP_FILE_network_window);
        } catch (ExceptionExpiredLicense e) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            new GarverenGUIError(GarverenGUIConstants.get("str_license_expired"), true);
            System.exit(0);
        } catch (ExceptionInvalidLicense e) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            new GarverenGUIError(GarverenGUIConstants.get(
                            "str_no_valid_license_data_found"),
                    true);
            System.exit(0);
        } catch (ExceptionIO e) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();

            if (classInfo == null) {
                // this must be a license file exception (the log file
                // does not exist, and therefore classInfo is null)
                new GarverenGUIError(GarverenGUIConstants.get(
                                "str_unable_to_open_license_file"),
                        true);
            } else {
                new GarverenGUIError(e);
            }

            System.exit(0);
        } catch (Exception e) {
            new GarverenGUIError(e);

            // Important to return in order to avoid NullPointerException!!!
            return;
        }

        postInitialize(false);
    }

    /**
     * Opens a frame for a model already described by a ClassInfo, entering run mode straight away
     * if that model is compiled.
     */
    public GarverenNetworkFrame(ClassInfo classInfo,GarverenProject project) {
        super("", true, true, true, ! Garveren.USEPROJECTFRAME);
        // The field receives a copy. Inside this constructor the name classInfo refers to the
        // parameter, so the log file and compiled-state calls below act on the passed object while
        // the frame keeps the copy.
        this.classInfo = new ClassInfo(classInfo);
        GarverenGUIFrame guiFrame = GarverenGUIFrame.getInstance();
        setProject(project);
        if (SettingsParser.getPreferences().useTheme) {
            SyntheticaSettings.setSyntheticaOpaque(editToolBar);
            SyntheticaSettings.setSyntheticaOpaque(runToolBar);
        }

        assert (project != null && GarverenGUIFrame.allFramesHaveProjects());
        try {
            String name;

            // The title comes from the class name for classes and from the path name otherwise;
            // setTitle(getShortFileName()) later replaces it.
            if (classInfo.isClass()) {
                name = classInfo.getCls().getName();
            } else {
                name = classInfo.getPathName();
            }

            // The log file is opened with false here and opened again with true after the switch
            // to run mode below.
            classInfo.openLogFile(false);
            preInitialize(guiFrame, name);

            if (classInfo.isClass()) {
                networkPanel = new NetworkPanel(this, classInfo.getCls());
            } else {
                networkPanel = new NetworkPanel(this, classInfo.getDomain());
            }

            Garveren.helpManager.registerComponent(networkPanel,
                GarverenHelpConstants.HELP_FILE_network_window);
            setTitle(getShortFileName());
            // Passing false makes postInitialize size the frame to 200 by 200 and register the
            // close, activation, icon, resize and title bar listeners.
            postInitialize(false);
            networkPanel.respawnCDVT();

            // A compiled model enters run mode with its compiled domain instead of letting the
            // belief bars build a new one.
            if (classInfo.isCompiled()) {
                setRunToolBar(classInfo.getCompiledDomain());
                classInfo.openLogFile(true);
            }
        } catch (Exception e) {
            // Any failure is only reported, and the frame may stay partly built.
            new GarverenGUIError(e);
        }

        assert (GarverenGUIFrame.allFramesHaveProjects() ) : "Invariant" ;
    }

    /**
     * Builds only the Swing frame and applies the theme to the toolbars; no ClassInfo, project,
     * panel, toolbar content or listeners are set up here.
     */
    public GarverenNetworkFrame(String name, boolean resizable, boolean closable,
                             boolean maximizable, boolean iconifiable) {
        super(name, resizable, closable, maximizable, iconifiable);
        if (SettingsParser.getPreferences().useTheme) {
            SyntheticaSettings.setSyntheticaOpaque(editToolBar);
            SyntheticaSettings.setSyntheticaOpaque(runToolBar);
        }
    }

    /**
     * Overloads default to a log file that does not exist yet and to MODE_FLIP.
     */
    protected void installNetwork(ClassInfo ci) {
        installNetwork(ci, false, MODE_FLIP);
    }

    protected void installNetwork(ClassInfo ci, int flip) {
        installNetwork(ci, false, flip);
    }

    protected void installNetwork(ClassInfo ci, boolean ci_logFileExists) {
        installNetwork(ci, ci_logFileExists, MODE_FLIP);
    }

    /**
     * Installs ci into an already constructed frame: builds a new NetworkPanel, rebuilds the
     * content pane and enters run or edit mode depending on whether the model is compiled.
     * replaceNetwork calls it after emptying the frame.
     */
    protected void installNetwork(ClassInfo ci, boolean ci_logFileExists, int flip) {
        try {
            if (SettingsParser.getPreferences().useTheme) {
                SyntheticaSettings.setSyntheticaOpaque(editToolBar);
                SyntheticaSettings.setSyntheticaOpaque(runToolBar);
            }
            classInfo = ci;
            // For domains, source lists are deleted before the panel is built from the model.
            if (classInfo.getNetworkModel() instanceof Domain)
                 ((Domain) classInfo.getNetworkModel()).deleteSourceLists();

            classInfo.openLogFile(ci_logFileExists);

            networkPanel = new NetworkPanel(this,
                classInfo.getNetworkModel(), (flip==MODE_FLIP));
            Garveren.helpManager.registerComponent(networkPanel,
                GarverenHelpConstants.HELP_FILE_network_window);

            setTitle(getShortFileName());
            // True skips the fixed size and the listener registration done by the constructors, so
            // repeated installs don't stack close or activation listeners.
            postInitialize(true);
            networkPanel.respawnCDVT();

            // The log file is opened again with true after entering run mode, as in the third
            // constructor.
            if (classInfo.isCompiled()) {
                setRunToolBar(classInfo.getCompiledDomain());
                classInfo.openLogFile(true);
            }

            else
                setEditToolBar();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Empties the frame, deleting the old model and its log file, then installs ci with a new log
     * file and MODE_FLIP.
     */
    protected void replaceNetwork(ClassInfo ci) {
        empty();
        installNetwork(ci);
    }

    /**
     * Same as replaceNetwork(ci) but with the given flip flag; save passes 0 here after writing
     * through a domain.
     */
    protected void replaceNetwork(ClassInfo ci, int flip) {
        empty();
        installNetwork(ci,flip);
    }

    /**
     * Keeps the old model and its log file (empty(false)); loadNet uses this with a log file that
     * may already exist.
     */
    protected void replaceNetwork(ClassInfo ci, boolean ci_logFileExists) {
        empty(false);
        installNetwork(ci, ci_logFileExists);
    }

    /**
     * Lets the caller choose whether the old model is deleted; convertDomainToClass passes false,
     * keeping the model it converted from.
     */
    private void replaceNetwork(ClassInfo ci, boolean ci_logFileExists,
                                boolean deleteOld) {
        empty(deleteOld);
        installNetwork(ci, ci_logFileExists);
    }

    /**
     * Clears the frame and deletes its current model and log file; dispose and revertToSaved call
     * this.
     */
    protected void empty() {
        empty(true);
    }

    /**
     * Resets the frame: optionally deletes the network model and log file, drops the belief bars,
     * panel and ClassInfo, removes every component from the content pane and clears the table
     * holder. isEmpty reports true afterwards until another network is installed.
     */
    private void empty(boolean deleteOld) {
        try {
            if (deleteOld && classInfo != null) {
                classInfo.getNetworkModel().delete();
                classInfo.getLogFile().delete();
            }
        } catch (ExceptionObjectNotAlive e) {
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        beliefBars = null;
        networkPanel = null;
        getContentPane().removeAll();
        if (tablePanel!=null)
        	tablePanel.clear();

        // The table toggle is unselected to match the cleared table holder; getEditButton returns
        // null for an unknown command, hence the check.
        AbstractButton a = getEditButton( TABLE_WINDOW_ACTION );
        if (a!=null) a.setSelected(false);
        classInfo = null;
    }

    protected boolean isEmpty() {
        return networkPanel == null;
    }

    /**
     * Replaces the whole content pane with a container built around domain and points networkPanel
     * at the container's panel; the normal panel and the given names are kept so removePronelPanel
     * can switch back.
     */
    protected void installPronelPanel(Domain domain,String projectName, String logFileName) {
        pronelProjectName=projectName;
        pronelLogFileName=logFileName;
        PronelContainer container=new PronelContainer(this,domain);
        getContentPane().removeAll();
        getContentPane().add(container);
        getContentPane().validate();

        normalNetworkPanel=networkPanel;
        normalNetworkPanel.isEmpty(false);
        networkPanel=container.getPanel();
        networkPanel.updateButtonAndMenuStates();
        networkPanel.isEmpty(false);

        // windowRenamed receives the new and old titles before setTitle, which calls windowRenamed
        // again itself.
        Garveren.mainFrame.windowRenamed(projectName, getTitle());
        setTitle(projectName);

        repaint();
    }

    protected void loadNet(COM.garveren.HAPI.Class cls, String path, boolean logFileExists) {
        loadNet(cls,path,logFileExists,true);
    }

    /**
     * Installs a class loaded from path while keeping the previous model, optionally lays out the
     * nodes, and marks the network as containing unsaved changes, which makes closeWindow ask
     * before closing.
     */
    protected void loadNet(COM.garveren.HAPI.Class cls, String path, boolean logFileExists,boolean doLayout) {
        try {

            replaceNetwork(new ClassInfo(cls, path), logFileExists);
            if(doLayout)
                networkPanel.layoutNodes(true);

            networkPanel.updateButtonAndMenuStates();
            networkPanel.validate();
            networkPanel.repaint();
            networkPanel.containsUnsavedChanges( true );
            setTitle(cls.getName());
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
    }
    public void dummy(int a,int b,int c) throws ExceptionGarveren
    {
    }

    /**
     * Same steps as loadNet(cls, path, false, true), except that replaceNetwork(ci) deletes the
     * previous model and its log file.
     */
    protected void loadNet(COM.garveren.HAPI.Class cls, String path) {
        try {
            replaceNetwork(new ClassInfo(cls, path));
            networkPanel.layoutNodes(true);
            networkPanel.updateButtonAndMenuStates();
            networkPanel.validate();
            networkPanel.repaint();
            networkPanel.containsUnsavedChanges( true );
            setTitle(cls.getName());
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Undoes installPronelPanel: restores the kept panel and content layout, adds domain to the
     * selected project as a class named after the kept project name and installs it with the kept
     * log file name.
     */
    protected void removePronelPanel(Domain domain) {
        try {
        	networkPanel = normalNetworkPanel;
        	getContentPane().removeAll();
        	getContentPane().add(logFilePanel, BorderLayout.CENTER);
        	logFilePanel.setTopComponent(networkScroller);
        	logFilePanel.setBottomComponent(logFileView);
        	getContentPane().add(logFilePanel);

        	// replaceNetwork(ci) empties the frame first, deleting the model installed at that
        	// moment, and its postInitialize rebuilds the content pane once more.
        	replaceNetwork(new ClassInfo(guiFrame.getSelectedProject().addDomain(domain, pronelProjectName),pronelLogFileName));

        	// The edit toolbar is put back into the scroller and the toolbar row re-added above
        	// the split.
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
     * Runs before the network panel exists: records the GUI frame, builds the edit toolbar, picks
     * the table holder and registers the mode listener. Each of the first three constructors calls
     * it once.
     */
    protected void preInitialize(GarverenGUIFrame _guiFrame, String name) {
        if (Platform.mac) new MacJDesktopIcon(this);
        guiFrame = _guiFrame;
        // The cast assumes the look and feel's internal frame UI extends BasicInternalFrameUI; any
        // other UI makes it throw ClassCastException.
        titleBar = ((BasicInternalFrameUI) getUI()).getNorthPane();

        if (name != null) {
            setTitle(name);
        }

        setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(
                GarverenGUIConstants.readURL("/icons/20px/" +
                        GarverenIcons.FILEICON.getValue()))));
        beliefBarsShown = guiFrame.preferences.show_belief_bar;
        // The edit toolbar reads classInfo to decide on the CDVT button. The first two
        // constructors call this before classInfo is set, so their toolbars start without that
        // button, and updateEditToolBar can add it later.
        createEditToolBarJakob();
        runMode = false;
        // table_mode 1 selects the tabbed holder; any other value selects the framed one.
        tablePanel = guiFrame.preferences.table_mode == 1
                        ? tabbedTablePanel : framedTablePanel;
        ((TabbedTablePanel) tabbedTablePanel).addTablePanelListener(
                new TabbedTablePanel.TablePanelListener() {
                    public void tablePanelChanged() {
                        networkPanel.updateButtonAndMenuStates();
                    }
                });

        // Ties the propagator's matrix domain to the frame mode; fireModeChanged calls this on
        // each mode switch.
        addModeChangeListener(new ModeChangeListener() {
            public void modeChanged(int mode) {
                if (propagator != null) {
                    if (mode == MODE_EDIT) {
                        propagator.setDomainEnabledForMatrix(false);
                    } else if (mode == MODE_RUN || mode == MODE_RECOMPILE) {
                        propagator.setDomainEnabledForMatrix(true);
                    }
                }
            }
        });
    }

    /**
     * Builds the view around networkPanel, which must already exist: a new scroller, the toolbar
     * row, a new log file view and the log split. With sizeIsSpecified false it also sets the
     * initial size and registers the frame listeners, which must happen only once per frame.
     */
    protected void postInitialize(boolean sizeIsSpecified) {
        networkScroller = new JScrollPane(networkPanel);
        // Each scroll bar unit step moves 15 pixels.
        networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
        networkScroller.getVerticalScrollBar().setUnitIncrement(15);
        // This viewport listener is attached to each new scroller, while the frame listener below
        // is guarded by frameRepaintListenerAdded.
        networkScroller.getViewport().addComponentListener(
                new ComponentAdapter() {
                    public void componentResized(ComponentEvent e) {
                        if (networkPanel != null) {
                            networkPanel.repaint();
                        }
                    }
                });
        if (!frameRepaintListenerAdded) {
        frameRepaintListenerAdded = true;
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (networkPanel != null) {
                    networkPanel.repaint();
                }
            }

        });
        }
        networkScroller.setPreferredSize(new Dimension(200, 200));
        // A new ScrollButtons wrapper is made on each call; clear() is called on the toolbar row
        // before the new wrapper is added.
        buttonScroller = new ScrollButtons(editToolBar);

        getContentPane().setLayout(new BorderLayout());

        allToolbars.clear();
        allToolbars.add( buttonScroller );

        getContentPane().add(allToolbars, BorderLayout.NORTH);

        // The previous log view is closed before it is replaced.
        if (logFileView != null) logFileView.close();
        try {
            logFileView = new LogFileView(networkPanel.getHome());
        } catch (Exception e) {
            // If the view can't be built for the model, a view built from the exception is shown
            // instead.
            logFileView = new LogFileView(e);
        }
        Garveren.helpManager.registerComponent(logFileView, GarverenHelpConstants.HELP_FILE_information);
        logFilePanel.setResizeWeight(1.0);
        logFilePanel.setOneTouchExpandable(true);
		getContentPane().add(logFilePanel,BorderLayout.CENTER);
		logFilePanel.setTopComponent(networkScroller);
		logFileView.setMinimumSize(new Dimension(0, 0));
		logFilePanel.setBottomComponent(logFileView);
		// Records 75% of the maximum as the last divider location, for example 300 when the
		// maximum is 400, then moves the divider to Integer.MAX_VALUE so the log view starts
		// collapsed at the bottom.
		logFilePanel.setLastDividerLocation((int) (0.75d*logFilePanel.getMaximumDividerLocation()));
		logFilePanel.setDividerLocation(Integer.MAX_VALUE);

        if (!sizeIsSpecified) {
            setSize(200, 200);
            // Swing does nothing when the close button is pressed; CloseListener decides whether
            // and how the frame closes.
            setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            addInternalFrameListener(new CloseListener());
            addInternalFrameListener(new ActivatedListener());
            addInternalFrameListener(new IconifiedListener());
            addInternalFrameListener(new DeiconifiedListener());
            addComponentListener(new ResizedListener());
            if (titleBar != null) {
                titleBar.addMouseListener(new TitleFieldListener());
            }
            errorList = new GarverenGUIErrorList(this);
        }

	    // Re-adds the node locator if it was showing, since the toolbar row was cleared above.
	    showNodeLocator(showNodeLocator());

        setVisible(true);
        if (Garveren.USEPROJECTFRAME){
        	ProjectExplorer.getInstance().registerFocusSystem(this);
        }
    }

    /**
     * Updates the associated logfile view with the current
     * network model.
     * This should be invoked when the the network-model changes
     * in <tt>networkPanel</tt>.
     */
    public void updateLogReader() {
        // Points the log view at the panel's current model; needed whenever the panel's home model
        // changes.
        logFileView.setNetworkModel(networkPanel.getHome());
    }

    /**
     * A de-iconify request while isMaximized is set only clears the flag and returns, so one such
     * request after a maximize is swallowed. Other requests go to JInternalFrame, with veto
     * exceptions shown as error dialogs.
     */
    public void setIcon (boolean b) {
        if (!b && isMaximized) {
            isMaximized=false;
            return;
        }
        // Important to catch Exceptions thrown!
        try {
            super.setIcon(b);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

    }


    /**
     * isMaximized takes the requested value even when JInternalFrame vetoes or fails the change.
     */
    public void setMaximum (boolean b) {
    	// Important to catch Exceptions thrown!
        try {
            super.setMaximum(b);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        isMaximized=b;
    }

    /**
     * Enables the node locator if there exists at least one node in the network.
     */
    public void enableNodeLocatorIfNodesExist() {
        // Enabled only when a panel exists and has at least one node; nothing happens while the
        // locator is hidden.
        if (nodeSelector != null && showingNodeSelector) {
            nodeSelector.setEnabled(networkPanel != null
                    && networkPanel.nodeList.size() > 0);
        }
    }

    protected Component getTitleBar() {
        return titleBar;
    }

    /**
     * Besides the frame title, renames the ClassInfo path to match, keeping its directory and,
     * when the title has no dot, its extension. With / as separator, title nets/alarm and path
     * /home/u/old.net give path /home/u/alarm.net, while the frame title stays nets/alarm.
     */
    public void setTitle(String title) {
		// This will automatically modify the windowslist in the menu
		Garveren.mainFrame.windowRenamed(title, getTitle());

        super.setTitle(title);
        if (classInfo != null) {
            int i;

            // A separator at index 0 is not stripped, since the test is > 0.
            if ((i = title.lastIndexOf(System.getProperty("file.separator"))) > 0) {
                title = title.substring(i + 1);
            }

            String path = classInfo.getPathName();
            String suffix = "";

            if (title.lastIndexOf(".") < 0) {
                int k = path.lastIndexOf(".");

                if (k > 0) {
                    suffix = path.substring(k);
                }
            }

            int j = path.lastIndexOf(System.getProperty("file.separator"));

            if (j > 0) {
                path = path.substring(0, j);
            }

            // ExceptionIO from the rename is ignored; other failures are reported.
            try {
                classInfo.setPathName(path +
                        System.getProperty("file.separator") + title + suffix);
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
     * @return the qualified title when called from swing or apple look and feel
     * classes, otherwise the plain title.
     */
    public String getTitle() {
        // Stack element 1 is the direct caller of getTitle. Swing and Apple look-and-feel classes
        // get getQualifiedTitle, so anything they draw uses the prefixed form, while calls from
        // this class get the plain title. Any exception, including one from getQualifiedTitle
        // without a ClassInfo, falls back to the plain title.
        try {
        	StackTraceElement[] ste = new Throwable().getStackTrace();
        	if(ste.length>2){
        		String callerName = ste[1].getClassName();
        		if(callerName.indexOf(".swing.")>-1 || callerName.indexOf("apple.laf.")>-1)
        			return getQualifiedTitle();
        	}
        } catch (Exception e) {
        }
        return super.getTitle();
    }

    /**
     * Prefix Class: or Net: depending on whether the model is a class; throws NullPointerException
     * when classInfo is null.
     */
    public String getQualifiedTitle() {
        return classInfo.isClass()?"Class: "+getQualifiedName():"Net: "+getQualifiedName();
    }

    /**
     * Appends @ and the project name only when the project explorer is used and more than one
     * project is open, for example alarm@P2.
     */
    public String getQualifiedName(){
    	if(Garveren.USEPROJECTFRAME && GarverenGUIFrame.getProjectList().size()>1)
    		return super.getTitle()+"@"+garverenProject.getName();
    	else
    		return super.getTitle();
    }

    /**
     * Sets the network's name after legalizing it.
     */
    public void setModelName(String name) throws ExceptionGarveren {
        // When isPre60() is false, the name is legalized and set on the class, and the title then
        // comes from the class's actual name, falling back to name if reading it fails; otherwise
        // only the title changes.
        if (!isPre60()) {
            getNetworkPanel().setClassName(NetworkNamingPane.legalize(name, isPre60(), getProject()));

            try {
            	setTitle(getNetworkPanel().getHomeClass().getName());
            }
            catch (Exception e) {
            	setTitle(name);
            }
        } else {
            setTitle(name);
        }
    }

    /**
     * Brings the PMI button in line with the model attribute HR_ToolBar_CDVT: adds it, disabled
     * and after a separator, when the attribute is 1 and the button is missing, and removes it
     * when the attribute is anything else and the button exists. A failure reading the attribute
     * counts as not 1.
     */
    protected void updateEditToolBar() {
        AbstractButton netPMIButton = getEditButton(GarverenGUIConstants.get(
                        "MENU_NETWORK_PMI"));
        int cdvt = 0;
        try {  // Only show CDVT toolbar if CDVT is enabled.
            String a = classInfo.getNetworkModel().getAttribute("HR_ToolBar_CDVT");
            if (a != null && a.equals("1")) cdvt = 1;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (netPMIButton == null && cdvt==1 ) {
            editToolBar.addSeparator();
        JButton itemPMI = new JButton();
        itemPMI.setAction(new GarverenGUIEventHandler.MENU_NETWORK_PMIAction(
                guiFrame, "/icons/30px/", itemPMI));
        itemPMI.setText("");
        itemPMI.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_PMI_Tip"));
        itemPMI.setMargin(new GarverenInsets());
        itemPMI.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
        editToolBar.add(itemPMI);
        editButtons.add(itemPMI);
        itemPMI.setEnabled( false );
        Garveren.helpManager.registerComponent(itemPMI, GarverenHelpConstants.HELP_FILE_cdvt);
        } else if (netPMIButton != null && cdvt==0) {
        editToolBar.remove(netPMIButton);
        editButtons.remove(netPMIButton);
            }

        getContentPane().validate();
        getContentPane().repaint();
    }

    /**
     * Returns one field of a string of fields separated by DESC_SEP_CHAR, after dropping
     * everything from the last separator on. Writing the separator as #, a#b#c#d gives trimmed
     * a#b#c, so first returns a and otherwise b; a#b#c#d#e gives b#c for the second. first needs
     * at least two separators and the other call three, or substring throws.
     */
    private String getConsDesc(String s, boolean first) {
        String trimmed = s.substring(0, s.lastIndexOf(DESC_SEP_CHAR));
        int start = 0;
        int end = 0;

        if (first) {
            start = 0;
            end = trimmed.indexOf(DESC_SEP_CHAR);
        } else {
            start = trimmed.indexOf(DESC_SEP_CHAR) + 1;
            end = trimmed.lastIndexOf(DESC_SEP_CHAR);
        }

        return trimmed.substring(start, end);
    }

    /**
     * Fills editToolBar once per frame: popup buttons for properties, print, node tools, link
     * tools, tables and zoom, then plain buttons for select, labels, states, zoom steps, run mode
     * and the node locator. Every item goes into editButtons under its action command for
     * getEditButton, and the tool items share one ButtonGroup so at most one of them is selected
     * at a time.
     */
    private void createEditToolBarJakob() {
        new MouseHandler(Garveren.mainFrame.getStatusBar());

        // button group used for select tools
        ButtonGroup group = new ButtonGroup();

        // properties
        JPopupMenu p1 = new JPopupMenu();
        // MenuButton opens its popup below itself when toggled on; the popup's items, not the
        // MenuButton, are registered in editButtons.
        MenuButton main1 = new MenuButton("", p1);
        Garveren.helpManager.registerComponent(main1,
                GarverenHelpConstants.HELP_FILE_network_properties);

        editToolBar.add(main1);
        main1.setToolTipText(GarverenGUIConstants.get("PROPERTIES_MENU"));
        main1.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.PROPERTIES.getValue()));

        JMenuItem net1 = new JMenuItem();
        net1.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(this,
                "/icons/30px/", net1));
        net1.setText(GarverenGUIConstants.get(
                "MENU_NETWORK_Network_Properties_Tip"));
        net1.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Network_Properties_Tip"));
        net1.setMargin(new GarverenInsets());
        net1.setActionCommand(PROPERTIES_ACTION);

        p1.add(net1);
        editButtons.add(net1);

        JMenuItem node1 = new JMenuItem();
        node1.setAction(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(guiFrame,
                "/icons/30px/", node1));
        node1.setText(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
        node1.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Node_Properties_Tip"));
        node1.setMargin(new GarverenInsets());
        node1.setActionCommand(NODE_PROPERTIES_ACTION);
        p1.add(node1);
        editButtons.add(node1);

        // print button
        JPopupMenu p2 = new JPopupMenu();
        MenuButton main2 = new MenuButton("", p2);
        Garveren.helpManager.registerComponent(main2,
                GarverenHelpConstants.HELP_FILE_print);
        editToolBar.add(main2);
        main2.setToolTipText(GarverenGUIConstants.get("PRINT_MENU"));
        main2.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.PRINT.getValue()));

        JMenuItem node2 = new JMenuItem();

        node2.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction("/icons/30px/",
                node2));
        node2.setText(GarverenGUIConstants.get("MENU_FILE_Print_Node_Table_Tip"));
        node2.setToolTipText(GarverenGUIConstants.get(
                "MENU_FILE_Print_Node_Table_Tip"));
        node2.setMargin(new GarverenInsets());
        node2.setActionCommand(NODE_TABLE_ACTION);
        p2.add(node2);
        editButtons.add(node2);

        JMenuItem net12 = new JMenuItem();
        net12.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction("/icons/30px/",
                net12));
        net12.setText(GarverenGUIConstants.get("MENU_FILE_Print_Network_Tip"));
        net12.setToolTipText(GarverenGUIConstants.get(
                "MENU_FILE_Print_Network_Tip"));
        net12.setMargin(new GarverenInsets());
        net12.setActionCommand(PRINT_NETWORK_ACTION);
        p2.add(net12);
        editButtons.add(net12);

        // insert nodes menu
        JPopupMenu p4 = new JPopupMenu();
        MenuButton main4 = new MenuButton("", p4);
        editToolBar.add(main4);
        main4.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.D_NODE.getValue()));
        main4.setToolTipText(GarverenGUIConstants.get("NODES_MENU"));

        JMenuItem item = new JMenuItem();
        item.setAction(new GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction(guiFrame,
                "/icons/30px/", item));
        item.setText(GarverenGUIConstants.get(
                "MENU_EDIT_Discrete_Chance_Tool_Tip"));
        item.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Discrete_Chance_Tool_Tip"));
        item.setMargin(new GarverenInsets());
        item.setActionCommand(DISCRETE_CHANCE_ACTION);
        p4.add(item);
        editButtons.add(item);
        // Node tools, the link tool and the select and label toggles share this group, while
        // reverse link, tables and zoom items stay outside it.
        group.add(item);

        JMenuItem item2 = new JMenuItem();
        item2.setAction(new GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction(guiFrame,
                "/icons/30px/", item2));
        item2.setText(GarverenGUIConstants.get(
                "MENU_EDIT_Continuous_Chance_Tool_Tip"));
        item2.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Continuous_Chance_Tool_Tip"));
        item2.setMargin(new GarverenInsets());
        item2.setActionCommand(CONTINUOUS_CHANCE_ACTION);
        p4.add(item2);
        editButtons.add(item2);
        group.add(item2);

        JMenuItem item4 = new JMenuItem();
        item4.setAction(new GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction(guiFrame,
                "/icons/30px/", item4));
        item4.setText(GarverenGUIConstants.get("MENU_EDIT_Utility_Tool_Tip"));
        item4.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Utility_Tool_Tip"));
        item4.setMargin(new GarverenInsets());
        item4.setActionCommand(UTILITY_ACTION);
        p4.add(item4);
        editButtons.add(item4);
        group.add(item4);

        JMenuItem item6 = new JMenuItem();
        item6.setAction(new GarverenGUIEventHandler.MENU_EDIT_Function_ToolAction(guiFrame,
                "/icons/30px/", item6));
        item6.setText(GarverenGUIConstants.get("MENU_EDIT_Function_Tool_Tip"));
        item6.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Function_Tool_Tip"));
        item6.setMargin(new GarverenInsets());
        item6.setActionCommand(FUNCTION_ACTION);
        p4.add(item6);
        editButtons.add(item6);
        group.add(item6);

        JMenuItem item7 = new JMenuItem();
        item7.setAction(new GarverenGUIEventHandler.MENU_EDIT_Discrete_Function_ToolAction(guiFrame,
                "/icons/30px/", item7));
        item7.setText(GarverenGUIConstants.get(
                "MENU_EDIT_Discrete_Function_Tool_Tip"));
        item7.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Discrete_Function_Tool_Tip"));
        item7.setMargin(new GarverenInsets());
        item7.setActionCommand(DISCRETE_FUNCTION_ACTION);
        p4.add(item7);
        editButtons.add(item7);
        group.add(item7);

        JMenuItem item8 = new JMenuItem();
        item8.setAction(new GarverenGUIEventHandler.MENU_EDIT_Decision_ToolAction(guiFrame,
                "/icons/30px/", item8));
        item8.setText(GarverenGUIConstants.get("MENU_EDIT_Decision_Tool_Tip"));
        item8.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Decision_Tool_Tip"));
        item8.setMargin(new GarverenInsets());
        item8.setActionCommand(DISCRETE_DECISION_ACTION);
        p4.add(item8);
        editButtons.add(item8);
        group.add(item8);

        JMenuItem item9 = new JMenuItem();
        item9.setAction(new GarverenGUIEventHandler.MENU_EDIT_Instance_ToolAction(guiFrame,
                "/icons/30px/", item9));
        item9.setText(GarverenGUIConstants.get("MENU_EDIT_Instance_Tool_Tip"));
        item9.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Instance_Tool_Tip"));
        item9.setMargin(new GarverenInsets());
        item9.setActionCommand(INSTANCE_ACTION);
        p4.add(item9);
        editButtons.add(item9);
        group.add(item9);

        Garveren.helpManager.registerComponent(main4,
                GarverenHelpConstants.HELP_FILE_node);

        // create link menu
        JPopupMenu p5 = new JPopupMenu();
        MenuButton main5 = new MenuButton("", p5);
        editToolBar.add(main5);
        main5.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.LINK_MODE_NORMAL.getValue()));
        main5.setToolTipText(GarverenGUIConstants.get("LINK_MENU"));
        Garveren.helpManager.registerComponent(main5,
                GarverenHelpConstants.HELP_FILE_link);

        JMenuItem item12 = new JMenuItem();
        item12.setAction(new GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction(guiFrame,
                "/icons/30px/", item12));
        item12.setText(GarverenGUIConstants.get("MENU_EDIT_Link_Tool_Tip"));
        item12.setToolTipText(GarverenGUIConstants.get("MENU_EDIT_Link_Tool_Tip"));
        item12.setMargin(new GarverenInsets());
        item12.setActionCommand(LINK_ACTION);
        editButtons.add(item12);
        p5.add(item12);
        group.add(item12);

        JMenuItem item13 = new JMenuItem();
        item13.setAction(new GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction(guiFrame,
                "/icons/30px/", item13));
        item13.setText(GarverenGUIConstants.get("MENU_EDIT_Reverse_Link_Tip"));
        item13.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Reverse_Link_Tip"));
        item13.setMargin(new GarverenInsets());
        item13.setActionCommand(REVERSE_LINK_ACTION);
        editButtons.add(item13);
        p5.add(item13);

        // table menu
        JPopupMenu p8 = new JPopupMenu();
        MenuButton main3 = new MenuButton("", p8);
        editToolBar.add(main3);
        editToolBar.addSeparator();
        Garveren.helpManager.registerComponent(main3,
                GarverenHelpConstants.HELP_FILE_arrange_tables_button);
        main3.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.SHOW_TABLES.getValue()));
        main3.setToolTipText(GarverenGUIConstants.get("TABLE_MENU"));

        JMenuItem item14 = new JMenuItem();
        item14.setAction(new GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction("/icons/30px/",
                item14));
        item14.setText(GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_show"));
        item14.setToolTipText(GarverenGUIConstants.get(
                "MENU_VIEW_Toggle_Tables_show"));
        item14.setMargin(new GarverenInsets());
        item14.setActionCommand(TABLE_WINDOW_ACTION);
        editButtons.add(item14);
        p8.add(item14);

        JMenuItem item15 = new JMenuItem();
        item15.setAction(new GarverenGUIEventHandler.MENU_VIEW_Arrange_TablesAction("/icons/30px/",
                item15));
        item15.setText(GarverenGUIConstants.get("MENU_VIEW_Arrange_Tables_Tip"));
        item15.setToolTipText(GarverenGUIConstants.get(
                "MENU_VIEW_Arrange_Tables_Tip"));
        item15.setMargin(new GarverenInsets());
        item15.setActionCommand(ARRANGE_TABLES_ACTION);
        editButtons.add(item15);
        p8.add(item15);

        // The select tool is a toggle placed on the toolbar itself, in the same group as the popup
        // tool items.
        JToggleButton button = new JToggleButton();
        button.setAction(new GarverenGUIEventHandler.MENU_EDIT_Select_ToolAction(guiFrame,
                "/icons/30px/", button));
        button.setText("");
        button.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Select_Tool_Tip"));
        button.setMargin(new GarverenInsets());
        button.setActionCommand(SELECT_ACTION);
        editButtons.add(button);
        editToolBar.add(button);
        group.add(button);

        // Text label and image tools are toggles in the same group, so choosing one ends the
        // current node or link tool.
        JToggleButton buttonTextLabel = new JToggleButton();
        buttonTextLabel.setAction(new GarverenGUIEventHandler.MENU_EDIT_TextLabel_ToolAction(guiFrame,
                                                                 "/icons/30px/",
                                                                 buttonTextLabel));

        buttonTextLabel.setText("");
        buttonTextLabel.setToolTipText(GarverenGUIConstants.get("MENU_EDIT_TextLabel_Tool"));
        buttonTextLabel.setMargin(new GarverenInsets());
        buttonTextLabel.setActionCommand(ADD_TEXTLABEL_ACTION);
        editButtons.add(buttonTextLabel);
        editToolBar.add(buttonTextLabel);
        group.add(buttonTextLabel);
        JToggleButton buttonImageLabel = new JToggleButton();
        buttonImageLabel.setAction(new GarverenGUIEventHandler.MENU_EDIT_ImageComponent_ToolAction(guiFrame,
                "/icons/30px/",
                buttonImageLabel));
        buttonImageLabel.setText("");
        buttonImageLabel.setToolTipText(GarverenGUIConstants.get("MENU_EDIT_ImageComponent_Tool"));
        buttonImageLabel.setMargin(new GarverenInsets());
        buttonImageLabel.setActionCommand(ADD_IMAGE_ACTION);
        editButtons.add(buttonImageLabel);
        editToolBar.add(buttonImageLabel);
        group.add(buttonImageLabel);

        JButton item18 = new JButton();
        item18.setAction(new GarverenGUIEventHandler.MENU_EDIT_Add_StateAction(guiFrame,
                "/icons/30px/", item18));
        item18.setText("");
        item18.setToolTipText(GarverenGUIConstants.get("MENU_EDIT_Add_State_Tip"));
        item18.setMargin(new GarverenInsets());
        item18.setActionCommand(ADD_STATE_ACTION);
        editButtons.add(item18);
        editToolBar.add(item18);

        JButton item19 = new JButton();
        item19.setAction(new GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction(guiFrame,
                "/icons/30px/", item19));
        item19.setText("");
        item19.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Delete_State_Tip"));
        item19.setMargin(new GarverenInsets());
        item19.setActionCommand(REMOVE_STATE_ACTION);
        editButtons.add(item19);
        editToolBar.add(item19);

        // Zoom step buttons use the two booleans in all four combinations across this button, the
        // two popup items and the button after the popup, each with its own tooltip key.
        JButton itemZ1 = new JButton();
        itemZ1.setAction(new GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action(guiFrame,"/icons/20px/",true,false,itemZ1));
        itemZ1.setText("");
        itemZ1.setToolTipText(GarverenGUIConstants.get("ZOOM_OUT_SMALL_PERCENTAGE"));
        itemZ1.setMargin(new GarverenInsets());
        itemZ1.setActionCommand(GarverenGUIConstants.get("ZOOM_OUT_SMALL_PERCENTAGE"));
        editToolBar.add(itemZ1);
        editButtons.add(itemZ1);

        // zoom menu
        p8 = new JPopupMenu();
        MenuButton main9 = new MenuButton("", p8);

		Garveren.helpManager.registerComponent(main9,GarverenHelpConstants.HELP_FILE_zoom);

        main9.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.ZOOM_CUSTOM.getValue()));
        main9.setToolTipText(GarverenGUIConstants.get("ZOOM_MENU"));

        JMenuItem itemZ = new JMenuItem();
        itemZ.setAction(new GarverenGUIEventHandler.MENU_VIEW_Zoom_Action(guiFrame,"/icons/20px/",itemZ));
        itemZ.setText(GarverenGUIConstants.get("CUSTOM_ZOOM"));
        itemZ.setToolTipText(GarverenGUIConstants.get("CUSTOM_ZOOM"));
        itemZ.setMargin(new GarverenInsets());
        itemZ.setActionCommand(GarverenGUIConstants.get("CUSTOM_ZOOM"));
        editButtons.add(itemZ);
        p8.add(itemZ);

        JMenuItem itemZ2 = new JMenuItem();

        itemZ2.setAction(new GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action(guiFrame, "/icons/20px/",false,false,itemZ2));
        itemZ2.setText(GarverenGUIConstants.get("ZOOM_OUT"));
        itemZ2.setToolTipText(GarverenGUIConstants.get("ZOOM_OUT"));
        itemZ2.setMargin(new GarverenInsets());
        itemZ2.setActionCommand(GarverenGUIConstants.get("ZOOM_OUT"));
        editButtons.add(itemZ2);
        p8.add(itemZ2);

        JMenuItem itemZ3 = new JMenuItem();
        itemZ3.setAction(new GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action(guiFrame, "/icons/20px/",false,true,itemZ3));
        itemZ3.setText(GarverenGUIConstants.get("ZOOM_IN"));
        itemZ3.setToolTipText(GarverenGUIConstants.get("ZOOM_IN"));
        itemZ3.setMargin(new GarverenInsets());
        itemZ3.setActionCommand(GarverenGUIConstants.get("ZOOM_IN"));
        editButtons.add(itemZ3);
        p8.add(itemZ3);

        editToolBar.add(main9);

        JButton itemZ4 = new JButton();
        itemZ4.setAction(new GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action(guiFrame, "/icons/20px/",true,true,itemZ4));
        itemZ4.setText("");
        itemZ4.setToolTipText(GarverenGUIConstants.get("ZOOM_IN_SMALL_PERCENTAGE"));
        itemZ4.setMargin(new GarverenInsets());
        itemZ4.setActionCommand(GarverenGUIConstants.get("ZOOM_IN_SMALL_PERCENTAGE"));
        editToolBar.add(itemZ4);
        editButtons.add(itemZ4);

        JButton item24 = new JButton();
        item24.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction(guiFrame,
                "/icons/30px/", item24));
        item24.setText("");
        item24.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Run_mode_Tip"));
        item24.setMargin(new GarverenInsets());
        item24.setActionCommand(RUN_ACTION);
        editButtons.add(item24);
        editToolBar.add(item24);

        // Besides its own action, this button notifies the frame, whose actionPerformed has no
        // branch for NODE_LOCATOR.
        JButton nodeLocatorButton = new JButton();
        nodeLocatorButton.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Node_Locator_Toggle("/icons/30px/", nodeLocatorButton));
        nodeLocatorButton.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Tip"));
        nodeLocatorButton.setActionCommand(NODE_LOCATOR);
        nodeLocatorButton.setMargin(new GarverenInsets());
        nodeLocatorButton.addActionListener(this);
        editButtons.add(nodeLocatorButton);
        editToolBar.add(nodeLocatorButton);

        // Same CDVT attribute check as updateEditToolBar, skipped while classInfo is still null.
        int cdvt = 0;
        try {  // Only show CDVT toolbar if CDVT is enabled.
            if (classInfo != null) {
            String a = classInfo.getNetworkModel().getAttribute("HR_ToolBar_CDVT");
            if (a != null && a.equals("1")) cdvt = 1;
        	}
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        if (cdvt==1) {
        editToolBar.addSeparator();
        JButton itemPMI = new JButton();
        itemPMI.setAction(new GarverenGUIEventHandler.MENU_NETWORK_PMIAction(
                guiFrame, "/icons/30px/", itemPMI));
        itemPMI.setText("");
        itemPMI.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_PMI_Tip"));
        itemPMI.setMargin(new GarverenInsets());
        itemPMI.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
        editToolBar.add(itemPMI);
        editButtons.add(itemPMI);
        itemPMI.setEnabled(false);
        }
        // The GUI frame's EM learning and adaptation menu items start disabled; setEditToolBar
        // disables them again on each return to edit mode.
        guiFrame.emLearningNetworkMenuItem.setEnabled(false);
        guiFrame.adaptationNetworkMenuItem.setEnabled(false);
        editToolBar.setFloatable(false);
    }

    /**
     * Fills runToolBar on the first entry to run mode; setRunToolBar calls it only while the
     * toolbar is empty. Popup items and buttons go into runButtons as they are made, and the
     * closing loop adds every toolbar button and popup item once more, so most appear twice;
     * getButton returns the first match, so lookups are unaffected.
     */
    protected void createRunToolBar() {
        // properties
        JPopupMenu p1 = new JPopupMenu();
        MenuButton main1 = new MenuButton("", p1);
        main1.setToolTipText(GarverenGUIConstants.get("PROPERTIES_MENU"));
        main1.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.PROPERTIES.getValue()));

        // monitor windows
        JButton item1 = new JButton();
        item1.setAction(new GarverenGUIEventHandler.TOGGLE_Monitor_Windows(guiFrame,
                "/icons/30px/", item1));
        item1.setText("");
        item1.setToolTipText(GarverenGUIConstants.get("TOGGLE_Monitor_Window"));
        item1.setMargin(new GarverenInsets());
        runButtons.add(item1);
        runToolBar.add(item1);

        JMenuItem net1 = new JMenuItem();
        net1.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(this,
                "/icons/30px/", net1));
        net1.setText(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
        net1.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Network_Properties_Tip"));
        net1.setMargin(new GarverenInsets());
        net1.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
        p1.add(net1);

        JMenuItem node1 = new JMenuItem();
        node1.setAction(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(guiFrame,
                "/icons/30px/", node1));
        node1.setText(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"));
        node1.setToolTipText(GarverenGUIConstants.get(
                "MENU_EDIT_Node_Properties_Tip"));
        node1.setMargin(new GarverenInsets());
        node1.setActionCommand(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"));
        p1.add(node1);
        runToolBar.add(main1);
        runButtons.add(node1);
        runButtons.add(net1);


        // print button
        JPopupMenu p2 = new JPopupMenu();
        MenuButton main2 = new MenuButton("", p2);
        main2.setToolTipText(GarverenGUIConstants.get("PRINT_MENU"));
        main2.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.PRINT.getValue()));

        JMenuItem node2 = new JMenuItem();

        node2.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_ProbabilitiesAction(guiFrame,
                "/icons/30px/", node2));
        node2.setText(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities_Tip"));
        node2.setToolTipText(GarverenGUIConstants.get(
                "MENU_FILE_Print_Probabilities_Tip"));
        node2.setMargin(new GarverenInsets());
        node2.setActionCommand(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"));
        p2.add(node2);

        JMenuItem node22 = new JMenuItem();

        node22.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction("/icons/30px/",
                node22));
        node22.setText(GarverenGUIConstants.get("MENU_FILE_Print_Node_Table_Tip"));
        node22.setToolTipText(GarverenGUIConstants.get(
                "MENU_FILE_Print_Node_Table_Tip"));
        node22.setMargin(new GarverenInsets());
        node22.setActionCommand(NODE_TABLE_ACTION);
        p2.add(node22);

        JMenuItem net23 = new JMenuItem();
        net23.setAction(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction("/icons/30px/",
                net23));
        net23.setText(GarverenGUIConstants.get("MENU_FILE_Print_Network_Tip"));
        net23.setToolTipText(GarverenGUIConstants.get(
                "MENU_FILE_Print_Network_Tip"));
        net23.setMargin(new GarverenInsets());
        net23.setActionCommand(PRINT_NETWORK_ACTION);
        p2.add(net23);
        runToolBar.add(main2);
        runButtons.add(node22);
        runButtons.add(net23);
        runButtons.add(node2);

        // expand-collapse button
        JPopupMenu p3 = new JPopupMenu();
        MenuButton main3 = new MenuButton("", p3);
        main3.setToolTipText(GarverenGUIConstants.get("COLLAPSE_EXPAND_MENU"));
        main3.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.SHOW_BARS.getValue()));

        JMenuItem node3 = new JMenuItem();

        node3.setAction(new GarverenGUIEventHandler.MENU_VIEW_Toggle_Belief_BarAction(this,
                "/icons/30px/", node3));
        node3.setText(GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar"));
        node3.setToolTipText(GarverenGUIConstants.get(
                "MENU_VIEW_Toggle_Belief_Bar"));
        node3.setMargin(new GarverenInsets());
        node3.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar"));
        p3.add(node3);
        runButtons.add(node3);

        JMenuItem node31 = new JMenuItem();
        node31.setAction(new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction(this,
                "/icons/30px/", node31));
        node31.setText(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_Tip"));
        node31.setToolTipText(GarverenGUIConstants.get(
                "MENU_VIEW_Expand_Node_List_Tip"));
        node31.setMargin(new GarverenInsets());
        node31.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"));
        p3.add(node31);
        runButtons.add(node31);

        JMenuItem node32 = new JMenuItem();
        node32.setAction(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction(this,
                "/icons/30px/", node32));

        node32.setText(GarverenGUIConstants.get(
                "MENU_VIEW_Collapse_Node_List_Tip"));
        node32.setToolTipText(GarverenGUIConstants.get(
                "MENU_VIEW_Collapse_Node_List_Tip"));
        node32.setMargin(new GarverenInsets());
        node32.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"));
        p3.add(node32);
        runToolBar.add(main3);
        runButtons.add(node32);

        // enter likelihood
        JButton item2 = new JButton();
        item2.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(guiFrame,
                "/icons/30px/", item2));
        item2.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Enter_Likelihood_Tip"));
        item2.setMargin(new GarverenInsets());
        item2.setText("");
        item2.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"));
        runToolBar.add(item2);
        runButtons.add(item2);


        // Built with the action passed to the constructor and null as the action's button
        // argument, unlike the other controls.
        JToggleButton item3 = new JToggleButton(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(guiFrame,
                "/icons/30px/", null));
        item3.setText("");
        item3.setToolTipText(GarverenGUIConstants.get(
                "MENU_VIEW_Lock_Evidence_Tip"));
        item3.setMargin(new GarverenInsets());
        item3.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"));

        // the lock evidence button is registered but not shown in the toolbar
        runButtons.add(item3);
        JPopupMenu p4 = new JPopupMenu();
        MenuButton main4 = new MenuButton("", p4);
        main4.setToolTipText(GarverenGUIConstants.get("PROPAGATE_MENU"));
        main4.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.PROPAGATE.getValue()));

        JMenuItem node42 = new JMenuItem();

        node42.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction(guiFrame,
                "/icons/30px/",
                node42));
        node42.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Prop_Sum_Normal_Tip"));
        node42.setMargin(new GarverenInsets());
        node42.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"));
        p4.add(node42);
        runButtons.add(node42);

        JMenuItem node44 = new JMenuItem(GarverenGUIConstants.get(
                        "MENU_NETWORK_Prop_Max_Normal"));

        node44.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_NormalAction(guiFrame,
                "/icons/30px/",
                node44));
        node44.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Prop_Max_Normal_Tip"));
        node44.setMargin(new GarverenInsets());
        p4.add(node44);
        runButtons.add(node44);

        JMenuItem item77 = new JMenuItem();
        item77.setAction(new GarverenGUIEventHandler.MENU_VIEW_Update_All_Monitor_GraphsAction(guiFrame,"/icons/30px/",item77));
        item77.setMargin(new GarverenInsets());
        item77.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"));
        item77.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs_Tip"));
        p4.add(item77);
        runButtons.add(item77);

        JMenuItem item88 = new JMenuItem();

        item88.setAction(new GarverenGUIEventHandler.MENU_NETWORK_AdaptationAction(guiFrame,
                "/icons/30px/", item88));

        item88.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Adaptation_Tip"));
        item88.setMargin(new GarverenInsets());
        item88.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Adaptation"));
        p4.add(item88);
        runButtons.add(item88);

      JMenuItem item97=new JMenuItem();
      item97.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Update_PoliciesAction(guiFrame, "/icons/30px/", item97));
      item97.setText(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies_Tip"));
        item97.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies_Tip"));
      item97.setMargin(new GarverenInsets());
      item97.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies"));
      p4.add(item97);
      runButtons.add(item97);

        runToolBar.add(main4);
        JPopupMenu p5 = new JPopupMenu();
        MenuButton main5 = new MenuButton("", p5);
        main5.setToolTipText(GarverenGUIConstants.get("POLICIES_MENU"));
        main5.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.STORE_POLICIES.getValue()));

        JMenuItem node51 = new JMenuItem();

        node51.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Uniform_PoliciesAction(guiFrame,
                "/icons/30px/", node51));
        node51.setText(GarverenGUIConstants.get(
                "MENU_NETWORK_Uniform_Policies_Tip"));
        node51.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Uniform_Policies_Tip"));
        node51.setMargin(new GarverenInsets());
        node51.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Uniform_Policies"));
        p5.add(node51);
        runButtons.add(node51);

        JMenuItem node52 = new JMenuItem();

        node52.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Store_PoliciesAction(guiFrame,
                "/icons/30px/", node52));
        node52.setText(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies_Tip"));
        node52.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Store_Policies_Tip"));
        node52.setMargin(new GarverenInsets());
        node52.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies"));
        p5.add(node52);
        runButtons.add(node52);

        JMenuItem node53 = new JMenuItem();

        node53.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Recall_PoliciesAction(guiFrame,
                "/icons/30px/", node53));
        node53.setText(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies_Tip"));
        node53.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Recall_Policies_Tip"));
        node53.setMargin(new GarverenInsets());
        node53.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies"));
        p5.add(node53);
        runToolBar.add(main5);
        runButtons.add(node53);

        // initialize
        JButton item4 = new JButton();
        item4.setAction(new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction(guiFrame,
                "/icons/30px/", item4));
        item4.setText("");
        item4.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Initialize_Tip"));
        item4.setMargin(new GarverenInsets());
        item4.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Initialize"));
        runToolBar.add(item4);
        runButtons.add(item4);

        // recompile
        JButton item5 = new JButton();

        item5.setAction(new GarverenGUIEventHandler.MENU_NETWORK_RecompileAction(guiFrame,
                "/icons/30px/", item5));
        item5.setText("");
        item5.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Recompile_Tip"));
        item5.setMargin(new GarverenInsets());
        item5.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Recompile"));
        runToolBar.add(item5);
        runButtons.add(item5);

        JButton itemZ1 = new JButton();
        itemZ1.setAction(new GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action(guiFrame, "/icons/20px/",true,false,itemZ1));
        itemZ1.setText("");
        itemZ1.setToolTipText(GarverenGUIConstants.get("ZOOM_OUT_SMALL_PERCENTAGE"));
        itemZ1.setMargin(new GarverenInsets());
        itemZ1.setActionCommand(GarverenGUIConstants.get("ZOOM_OUT_SMALL_PERCENTAGE"));
        runToolBar.add(itemZ1);
        runButtons.add(itemZ1);

        // zoom menu
        JPopupMenu p8 = new JPopupMenu();
        MenuButton zoomRun = new MenuButton("", p8);
        zoomRun.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +GarverenIcons.ZOOM_CUSTOM.getValue()));
        zoomRun.setToolTipText(GarverenGUIConstants.get("ZOOM_MENU"));
        Garveren.helpManager.registerComponent(zoomRun,GarverenHelpConstants.HELP_FILE_zoom);

        JMenuItem itemZoomC = new JMenuItem();
        itemZoomC.setAction(new GarverenGUIEventHandler.MENU_VIEW_Zoom_Action(guiFrame,"/icons/20px/",itemZoomC));
        itemZoomC.setText(GarverenGUIConstants.get("CUSTOM_ZOOM"));
        itemZoomC.setToolTipText(GarverenGUIConstants.get("CUSTOM_ZOOM"));
        itemZoomC.setMargin(new GarverenInsets());
        itemZoomC.setActionCommand(GarverenGUIConstants.get("CUSTOM_ZOOM"));
        runButtons.add(itemZoomC);
        p8.add(itemZoomC);

        JMenuItem itemZ2 = new JMenuItem();
        itemZ2.setAction(new GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action(guiFrame,"/icons/20px/",false,false,itemZ2));
        itemZ2.setText(GarverenGUIConstants.get("ZOOM_OUT"));
        itemZ2.setToolTipText(GarverenGUIConstants.get("ZOOM_OUT"));
        itemZ2.setMargin(new GarverenInsets());
        itemZ2.setActionCommand(GarverenGUIConstants.get("ZOOM_OUT"));
        runButtons.add(itemZ2);
        p8.add(itemZ2);

        JMenuItem itemZ3 = new JMenuItem();
        itemZ3.setAction(new GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action(guiFrame,"/icons/20px/",false,true,itemZ3));
        itemZ3.setText(GarverenGUIConstants.get("ZOOM_IN"));
        itemZ3.setToolTipText(GarverenGUIConstants.get("ZOOM_IN"));
        itemZ3.setMargin(new GarverenInsets());
        itemZ3.setActionCommand(GarverenGUIConstants.get("ZOOM_IN"));
        runButtons.add(itemZ3);
        p8.add(itemZ3);

        runToolBar.add(zoomRun);

        JButton itemZ4 = new JButton();
        itemZ4.setAction(new GarverenGUIEventHandler.MENU_VIEW_ZOOM_CUSTOM_Action(guiFrame, "/icons/20px/",true,true,itemZ4));
        itemZ4.setText("");
        itemZ4.setToolTipText(GarverenGUIConstants.get("ZOOM_IN_SMALL_PERCENTAGE"));
        itemZ4.setMargin(new GarverenInsets());
        itemZ4.setActionCommand(GarverenGUIConstants.get("ZOOM_IN_SMALL_PERCENTAGE"));
        runToolBar.add(itemZ4);
        runButtons.add(itemZ4);

        // getting back to edit mode
        JButton item6 = new JButton(GarverenGUIConstants.readImageIcon("/icons/30px/" +GarverenIcons.EDIT.getValue()));
        item6.setToolTipText(GarverenGUIConstants.get("str_switch_to_edit_mode"));
        item6.setActionCommand(EDIT_ACTION);
        item6.setMargin(new GarverenInsets());
        item6.addActionListener(this);
        runToolBar.add(item6);
        runButtons.add(item6);

        Garveren.helpManager.registerComponent(item6,GarverenHelpConstants.HELP_FILE_edit_mode);

        // Kept in a field so createDBNButtons can move it back to the end of the toolbar.
        showNodeLocator = new JButton();
        showNodeLocator.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Node_Locator_Toggle("/icons/30px/", showNodeLocator));
        showNodeLocator.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Tip"));
        showNodeLocator.setActionCommand(NODE_LOCATOR);
        showNodeLocator.setMargin(new GarverenInsets());
        showNodeLocator.addActionListener(this);
        runButtons.add(showNodeLocator);
        runToolBar.add(showNodeLocator);

        // register every toolbar button and every menu item of the menu buttons
        Component c = runToolBar.getComponentAtIndex(0);
     int count = 1;
     while (c != null){
         if (c instanceof JToolBar.Separator) {
             c = runToolBar.getComponentAtIndex(count++);
             continue;
         }
         if (c instanceof MenuButton) {
	     MenuButton b = (MenuButton)c;
	     MenuElement[] me = b.popup.getSubElements();
	     for (int i = 0; i < me.length; i ++)
	         runButtons.add((AbstractButton)me[i].getComponent());
         }
         else
	     runButtons.add((AbstractButton)c);

         c = runToolBar.getComponentAtIndex(count++);
     }
    }
    /**
     * Removes the buttons of the DBN handling if they exists.
     */
    public void removeDBNButtons() {
        if (dbnToRemove) {
            runToolBar.remove(dbnMoveIndex);
            runToolBar.remove(dbnMoveIndex);
            dbnToRemove = false;
        }
    }
    /**
     * Creates and inserts the buttons used to handle DBN models into the runToolBar.
     */
    public void createDBNButtons() {
        if (dbnToRemove)
         {
            return;
        }
        JPopupMenu p5 = new JPopupMenu();
        MenuButton main5 = new MenuButton("", p5);
        main5.setToolTipText(GarverenGUIConstants.get("DBN_MENU"));
        main5.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +
                GarverenIcons.DBN_CLOCK.getValue()));

        JMenuItem node5 = new JMenuItem();
        node5.setAction(new GarverenGUIEventHandler.MENU_NETWORK_Rewind_DBN_Action(guiFrame,
                "/icons/30px/", node5));
        node5.setText(GarverenGUIConstants.get("MENU_NETWORK_Rewind_DBN_Tip"));
        node5.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Rewind_DBN_Tip"));
        node5.setMargin(new GarverenInsets());
        node5.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Rewind_DBN"));
        p5.add(node5);
        runButtons.add(node5);

        final JTextField userInputMoveAhead = new JTextField();
        GarverenGUIEventHandler.TimeWindowNumberReader steps
                = new GarverenGUIEventHandler.TimeWindowNumberReader() {
                    // Number of steps to move: the field's integer, raised to 0 if negative, or 1
                    // when the text is not an integer. For example 5 gives 5, -3 gives 0, and an
                    // empty field or abc gives 1.
                    public int read() {
                        int result = 1;

                        try {
                            result = Math.max(0, Integer.valueOf(userInputMoveAhead.getText())
                                            .intValue());
                        } catch (NumberFormatException e) {
                        }

                        return result;
                    }
                };

        JMenuItem node6 = new JMenuItem();
        node6.setAction(new GarverenGUIEventHandler.MENU_NETWORK_MoveTimeWindowAction(guiFrame,
                steps, "/icons/30px/", node6));
        node6.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Move_Time_Window_Tip"));
        node6.setMargin(new GarverenInsets());
        node6.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"));

        // The toolbar control wraps node6 and the text field; node6 itself is only listed in
        // runButtons and not placed in a popup.
        AbstractButton jtb = new GarverenGUIEventHandler.MENU_NETWORK_MoveTimeWindowNSteps(node6,
                userInputMoveAhead);
        jtb.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window_Tip"));
        jtb.setMargin(new GarverenInsets());
        jtb.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"));
        runButtons.add(node6);
        runToolBar.add(jtb);

        JMenuItem node7 = new JMenuItem();
        node7.setAction(new GarverenGUIEventHandler.MENU_NETWORK_ComputeDBNPredictionsAction(guiFrame,"/icons/30px/",node7));
        node7.setText(GarverenGUIConstants.get("MENU_NETWORK_Compute_DBN_Predictions_Tip"));
        node7.setToolTipText(GarverenGUIConstants.get(
                "MENU_NETWORK_Compute_DBN_Predictions_Tip"));
        node7.setMargin(new GarverenInsets());
        node7.setActionCommand(GarverenGUIConstants.get(
                "MENU_NETWORK_Compute_DBN_Predictions"));
        p5.add(node7);
        runToolBar.add(main5);

        runButtons.add(node7);

        // keep the node locator button at the end
        runToolBar.remove(showNodeLocator);
        runToolBar.add(showNodeLocator);

        // Toolbar order is now jtb, main5, showNodeLocator, which removeDBNButtons relies on when
        // it removes twice at jtb's index.
        dbnMoveIndex = runToolBar.getComponentIndex(jtb);
        dbnPopupIndex = runToolBar.getComponentIndex(main5);
        dbnToRemove = true;
    }

    /**
     * Returns null when no edit button carries that command.
     */
    protected AbstractButton getEditButton(String action) {
        return getButton(action, editButtons);
    }

    /**
     * Before the run toolbar has any components this returns the shared dummy button instead of
     * null; afterwards an unknown command returns null.
     */
    protected AbstractButton getRunButton(String action) {
        if (runToolBar == null || runToolBar.getComponentCount() == 0) {
            return dummy;
        } else {
            return getButton(action, runButtons);
        }
    }

    /**
     * Linear search returning the first button whose action command equals action, or null.
     */
    private AbstractButton getButton(String action, LinkedList<AbstractButton> buttons) {

        for (AbstractButton b : buttons) {
            if (b.getActionCommand().equals(action)) {
                return b;
            }
        }

        return null;
    }

    /**
     * Adds the locator field to the toolbar row, creating it on first use, and enables it only if
     * the panel has nodes; false removes it if it exists. showingNodeSelector records the request
     * in both cases.
     */
    protected void showNodeLocator(boolean b){
        if(b){
            if(nodeSelector == null) {
                nodeSelector = new NodeSelectorField(this);
                Garveren.helpManager.registerComponent(nodeSelector, GarverenHelpConstants.HELP_FILE_node_locator);
            }
        allToolbars.add(nodeSelector);
        nodeSelector.setEnabled(networkPanel != null && networkPanel.nodeList.size() > 0);
        }
        else if(nodeSelector != null)
        allToolbars.remove(nodeSelector);
        showingNodeSelector = b;
    }



    protected boolean showNodeLocator(){
        return showingNodeSelector;
    }

    protected void enableNodeLocator(boolean enable) {
        if (nodeSelector != null) {
            nodeSelector.setEnabled(enable);
        }
    }



    protected void arrangeTables() {
        tablePanel.arrangeTables();
    }

    protected void toggleTableWindow() throws ExceptionGarveren {
        showTableWindow( ! showTables);
    }
    // Show tip about initial table connection if necessary.
    protected void showInitialTableTip(){
        // The tip appears only while its preference is on, connection mode 1 is active, nodes are
        // selected, tables are showing and the panel is in edit mode. The dialog's return value
        // becomes the new preference and is written to the settings file at once.
        if(Garveren.mainFrame.preferences.displayInitialTableTip &&
           Garveren.mainFrame.preferences.node_table_connection_mode == 1 &&
           networkPanel.selectedNodes.size() >0 && showTables && networkPanel.isInEditMode()){
            Garveren.mainFrame.preferences.displayInitialTableTip =
                GarverenGUIUtils.showTipWindow
                (this,GarverenGUIConstants.get("TIP_Initial_table_tip_title"),GarverenGUIConstants.get("TIP_Initial_table_tip"),false);
            SettingsParser.writeDotFile();
           }
    }

    /**
     * Replaces the top of logFilePanel without moving the divider; a negative last divider
     * location is replaced by the current one.
     */
    private void installTopComponent(Component c){
        int dividerLocation = logFilePanel.getDividerLocation();
        int lastDividerLocation = logFilePanel.getLastDividerLocation();
        logFilePanel.setTopComponent(c);
        logFilePanel.setDividerLocation(dividerLocation);
        if(lastDividerLocation < 0) logFilePanel.setLastDividerLocation(dividerLocation);
        else logFilePanel.setLastDividerLocation(lastDividerLocation);
        logFilePanel.validate();
    }

    /**
     * When the divider is at or past its maximum, so the log is collapsed, it moves to 75% of the
     * split; otherwise it moves to 100%, collapsing the log.
     */
    protected void toggleLogPane(){
    	if(logFilePanel.getDividerLocation() >= logFilePanel.getMaximumDividerLocation())
    		logFilePanel.setDividerLocation(0.75d);
    	else
    		logFilePanel.setDividerLocation(1d);
    	logFilePanel.validate();
    }

    protected void showTableWindow(boolean show) throws ExceptionGarveren {
        showTableWindow( show,false);
    }
    /**
     * first=true, used by setEditToolBar, skips the no-change shortcut and the selection
     * confirmation so the layout is rebuilt for the requested state. When showing, a declined
     * confirmation unselects the toggle and hides the tables instead.
     */
    private void showTableWindow(boolean show, boolean first) throws ExceptionGarveren {
        if (!first&&(show == showTables)) {
            return;
        }

        if (!first&&show) {
            if (!networkPanel.confirmNodeSelection(networkPanel.selectedNodes.size())) {
                getEditButton(TABLE_WINDOW_ACTION).setSelected(false);
                show = false;
            }
        }

        if (networkPanel == null) {
            return;
        }

        if (show) {
        	// The table holder goes above the network scroller, and the divider takes the
        	// remembered height or a third of the frame height, for example 200 for a 600-pixel
        	// frame.
        	editModePanel.setTopComponent( (JComponent) tablePanel);
        	editModePanel.setBottomComponent( networkScroller);
        	editModePanel.setDividerLocation( oldHeight < 0 ? getHeight()/3 : oldHeight);
        	installTopComponent(editModePanel);
        } else {
        	// Remember the divider so the next show restores it.
        	oldHeight = editModePanel.getDividerLocation();
        	networkPanel.hideTables();
        	installTopComponent(networkScroller);
        }

        // The edit toolbar is set as the scroller's content on each call, which also covers the
        // return from run mode.
        buttonScroller.setInternal(editToolBar);
        getContentPane().validate();
        networkPanel.showTables(show);
        if (show) {
        	// Connection mode 0 opens the tables of the selected nodes at once. The divider is
        	// applied again after the content pane has been validated and the tables shown.
        	if(Garveren.mainFrame.preferences.node_table_connection_mode == 0)
        		networkPanel.showTablesForSelectedNodes();
        	editModePanel.setDividerLocation(oldHeight < 0 ? getHeight()/3 : oldHeight);
        }

        showTables = show;

        showInitialTableTip();

        networkPanel.updateButtonAndMenuStates();
        grabFocus();

    }



    /**
     * Detaches the input panel from its domain and hides it; the frame is kept for reuse.
     */
    public void closeInputPanelFrame(){
    	if(inputPanelFrame!=null){
    		inputPanelFrame.panel.setDomain(null);
    		inputPanelFrame.setVisible(false);
    	}
    }

    /**
     * Gives an existing input panel the current belief bar domain; needs beliefBars to be
     * non-null.
     */
    public void updateInputPanelFrame(){
    	if(inputPanelFrame!=null){
    		inputPanelFrame.panel.setDomain(beliefBars.getDomain());
    	}
    }


    /**
     * Shows the input panel only if the belief bar domain requires one, reusing an existing frame.
     * A new frame takes this frame's height and half its width when that is over 900 pixels, else
     * 450, and sits half a width right and 100 pixels below this frame's origin: a 1200 by 800
     * frame at (10, 20) gives a 600 by 800 panel at (610, 120).
     */
    public void openInputPanelFrame(){
    	if(InputPanel.requireInputPanel(beliefBars.getDomain())){
    		if(inputPanelFrame!=null){
    		    		inputPanelFrame.panel.setDomain(beliefBars.getDomain());
    		    		inputPanelFrame.setVisible(true);
    		    		inputPanelFrame.moveToFront();
    		    	}else{
    		    		inputPanelFrame= new InputPanelFrame(this,beliefBars.getDomain());
    		    		Dimension size = this.getSize();
    		    		if(size.width>900)
    		    			size.width/=2;
    		    		else
    		    			size.width=450;

    		    		inputPanelFrame.setSize(size);

	    	            Point location = this.getLocation();
	    	            location.x+=this.getSize().width/2;
	    	            location.y+=100;

    		    		inputPanelFrame.setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL("/icons/20px/"+GarverenIcons.FILEICON.getValue()))));

    		    		inputPanelFrame.setLocation(location);
    		    		this.guiFrame.desktop.add(inputPanelFrame);
    		    		inputPanelFrame.setVisible(true);
    		    		inputPanelFrame.moveToFront();
    		    	}
        }
    }

    /**
     * Leaves run mode in this order: input panel closed, monitors stored while beliefBars still
     * exists, run divider saved, belief bar log closed and settings stored, class log file
     * reopened, junction forest disposed, function expression dialogs closed, policies hidden,
     * edit mode set, saved selection restored, tables reinstalled, listeners told. actionPerformed
     * also calls it when entering run mode fails.
     */
    public void setEditToolBar() throws ExceptionGarveren {

        // close the input panel that must be alive in run mode
    	closeInputPanelFrame();

        // remove the monitor windows
        this.storeMonitors();

        // Remember the run divider for the next setRunToolBar.
        runModeDividerLocation = runModePanel!=null? runModePanel.getDividerLocation():runModeDividerLocation;

        // Belief bar settings are stored with failures ignored; the class log file is opened with
        // true again because setRunToolBar closed it.
        if (beliefBars != null) {
        	APILogFile.closeLogFile(beliefBars.getDomain());
        	try {
        		beliefBars.storeSettings();
        	} catch (Exception ignore) {}
        	classInfo.openLogFile(true);
        }

        if (getJunctionForest() != null) {
            getJunctionForest().dispose();
            setJunctionForest(null);
        }
        // function nodes
        for (Node n : networkPanel.nodeList) {
            // Expression dialogs of function node monitors are disposed so none stays open in edit
            // mode.
            COM.garveren.HAPI.Node apin = n.getAPINode();
            if (apin instanceof COM.garveren.HAPI.FunctionNode) {
                if (n.monitor != null && n.monitor.getBeliefMonitorFunctionPanel() != null) {
                    n.monitor.getBeliefMonitorFunctionPanel().getFunctionNodeExpressionDialog().dispose();
                }
            }
        }

        // Policies hidden here are shown again by restorePolicies in setRunToolBar.
        networkPanel.hidePolicies();
        runMode = false;
        networkPanel.isInEditMode( true );

        // Nodes selected before entering run mode, saved by setRunToolBar, are put back into the
        // panel's selection and then forgotten.
        networkPanel.deselectAllNodes();
        if (selectedNodes != null) {
            for (Node n : selectedNodes) {
                networkPanel.selectedNodes.add(n);
            }
            selectedNodes = null;
        }

        // first=true rebuilds the table layout from the panel's own table flag even when
        // showTables already matches it.
        this.showTableWindow (networkPanel.showTables(), true);
        guiFrame.addExperienceTableToAllNetworkMenuItem.setEnabled(true);
        guiFrame.addFadingTableToAllNetworkMenuItem.setEnabled(true);
        guiFrame.emLearningNetworkMenuItem.setEnabled(false);
        guiFrame.adaptationNetworkMenuItem.setEnabled(false);
        guiFrame.selectToolEditMenuItem.setEnabled(true);
        // The recompile blinker stops while the run toolbar is not shown.
        stopBlinker();
        networkPanel.setNormalMode();
        networkPanel.getTextLabels().forEach(TextLabel::setEditModeTextArea);
        networkPanel.repaint();

        // Traversal frames are told their owner closed, then mode listeners get MODE_EDIT, which
        // disables the propagator's matrix domain.
        fireTraversalFrameOwnerClosed();
        fireModeChanged(MODE_EDIT);
        repaint();

    }

    /**
     * Closes every open monitor before leaving run mode and records which nodes had one, for
     * restoreMonitors. Models with temporal clones record monitor containers; others record
     * monitors of plain nodes and of instance members. Nodes replaced by their monitor (nodeView
     * false) are shown again, nudged with move(0,0) and have their links recomputed; detached
     * monitors are only closed. Errors are printed and the panel is repainted in any case.
     */
    protected void storeMonitors(){
        monitorNodes.clear();
        monitorContainerNodes.clear();
        instanceMonitorNodes.clear();
        try{

        	// With temporal clones, monitors live in MonitorContainers, which are closed, hidden
        	// and removed from the panel for non-clone nodes.
        	if (GarverenGUIUtils.hasTemporalClones(getNetworkPanel().getHome())) {
           		for(Node n : networkPanel.nodeList){
            		if(!n.isTemporalClone() && n.monitorContainer.isPresent() && n.nodeView ==false){
                		monitorContainerNodes.add(n);
                		n.monitorContainer.get().closeMonitors();
                		n.monitorContainer.get().setVisible(false);
                		networkPanel.remove(n.monitorContainer.get());
                		networkPanel.removeBorderOnMonitorOnDeselect(n);
                    	n.nodeView = true;
                		n.setVisible(true);
                		try{
                			n.move(0,0);
                		}catch (Exception e){e.printStackTrace();}
                		for(Link l : n.getAllLinks())
                   			l.computePoints();
                		n.repaint();
            		}else if(!n.isTemporalClone() && n.detachedMonitor && n.monitorContainer.isPresent()){
                		monitorContainerNodes.add(n);
                		n.monitorContainer.get().closeMonitors();
                		n.monitorContainer.get().setVisible(false);
                		networkPanel.remove(n.monitorContainer.get());
                		networkPanel.removeBorderOnMonitorOnDeselect(n);
            		}
        		}
        	} else {
    			for(Node n : networkPanel.nodeList){
           			// Temporal clones and temporal masters are both skipped in this branch.
           			if(n.monitor!=null && n.nodeView == false && !n.isTemporalClone() && !n.isTemporalMaster()){
           				monitorNodes.add(n);
           				n.closeMonitor();
           				n.monitor.setNotAlive();
           				networkPanel.removeBorderOnMonitorOnDeselect(n);
           				networkPanel.remove(n.monitor);
					n.nodeView = true;
					try{
						n.move(0,0);
					}catch (Exception e) {e.printStackTrace();}
					n.setVisible(true);
					for(Link l : n.getAllLinks())
						l.computePoints();
					n.repaint();
               		}else if(n.monitor!=null && n.detachedMonitor && !n.isTemporalClone() && !n.isTemporalMaster()){
                   		monitorNodes.add(n);
                   		n.closeMonitor();
                   		n.monitor.setNotAlive();
                   		networkPanel.removeBorderOnMonitorOnDeselect(n);
                   		networkPanel.remove(n.monitor);
               		}
            	}
            	// Instance members are checked by nodeView and detachedMonitor alone, without
            	// looking at their monitor field.
            	for(Node n : networkPanel.secretListOfInstanceMembers){
            		if(n.nodeView==false){
                		instanceMonitorNodes.add(n);
                		networkPanel.removeBorderOnMonitorOnDeselect(n);
                		n.closeMonitor();
                		n.nodeView=true;
                		try{
                    		n.move(0,0);
                		}catch (Exception e) {e.printStackTrace();}
                		n.repaint();
            		}else if(n.detachedMonitor){
                		instanceMonitorNodes.add(n);
                		networkPanel.removeBorderOnMonitorOnDeselect(n);
                		n.closeMonitor();
            		}
            	}
			}

        }
        catch(Exception e){e.printStackTrace();}
        networkPanel.repaint();
        repaint();
    }
    /**
     * Reopens the monitors recorded by storeMonitors, after setRunToolBar has built the belief
     * bars. DBN domains get one window per node covering all time slices, others get plain
     * monitors. The domain built only for the DBN test is deleted in the finally block when the
     * model is a class.
     */
    protected void restoreMonitors() throws ExceptionGarveren {
        Domain testDomain = getDomain();
        boolean isDBN;
        try {
            isDBN = GarverenGUIUtils.isDBNDomain(testDomain);
        } finally {
            if (classInfo.isClass()) testDomain.delete();
        }

        if(isDBN){
            BeliefBarPanel bbp = getBeliefBarPanel();
            for (Node n : monitorNodes){
                COM.garveren.HAPI.Node hn =  n.getAPINode();
                if(n.detachedMonitor==false) {
                    n.nodeView=false;
                }
                else {
                    n.move(0,0);
                }
                // Nodes that have a temporal master get no window of their own here.
                if (hn.getTemporalMaster()!=null)
                    {
                        continue;
                    }
                COM.garveren.HAPI.Node dhn = bbp.getDomainNodeFor(hn);
                if (dhn!=null){
                    NodeList nl = GarverenGUIUtils.getDBNNodesForAllSlices(dhn);
                    Point mainPoint = new Point(n.getX(),n.getY());
                    networkPanel.showMonitorWindowDBN(nl, mainPoint,n);
                }
            }
        }
        else{
            networkPanel.showMonitors(monitorNodes);
        }
        for(Node n : monitorNodes){
            n.move(0,0);
            for(Link l : n.getAllLinks())
                l.computePoints();
        }
        // Non-DBN models with recorded containers: each old container is detached and disposed,
        // and the node's monitor is shown through showMonitors. Otherwise each container is
        // refreshed in place or, when its slice count no longer fits, rebuilt.
        if(!monitorContainerNodes.isEmpty() && !isDBN){
            LinkedList<Node> container = new LinkedList<Node>();
            for(Node n : monitorContainerNodes){
                MonitorContainer mc = networkPanel.findMonitorWindow(n);
                mc.removeMonitorContainerFromNodes();
                networkPanel.removeMonitorContainer(mc);
                mc.dispose();
                n.monitorContainer = Optional.empty();

                if(n.detachedMonitor==false) {
                    n.nodeView=false;
                    n.setVisible(false);
                }
                else {
                    n.move(0,0);
                }
                try{
                    n.monitor.node = n;
                }catch(Exception exc){
                    d.log(exc);
                }
                container.add(n);
            }

            networkPanel.showMonitors(container);

        }
        else{
            for(Node n : monitorContainerNodes){
                MonitorContainer mc = n.monitorContainer.get();
                // Rebuild when the container's slice count differs from the HR_DBN_Num_Slices
                // attribute, except for exactly one extra slice when a node whose name before the
                // first dot is T0 is present. With the attribute at 5, a six-slice container
                // holding T0.x is kept, while six slices without it are rebuilt.
                boolean newInstances =  mc.timeSlices.length!=Integer.parseInt(getHomeClass().getAttribute("HR_DBN_Num_Slices"));
                Optional<Node> t0 = mc.guiNodes.stream().filter(x->x.name.split("\\.")[0].equals("T0")).findFirst();
                if (newInstances && t0.isPresent() && mc.timeSlices.length==(Integer.parseInt(getHomeClass().getAttribute("HR_DBN_Num_Slices")) +1) )
                    newInstances = false;
                if(newInstances){
                    COM.garveren.HAPI.Node hn = n.getAPINode();
                    COM.garveren.HAPI.Node dhn = getBeliefBarPanel().getDomainNodeFor(hn);
                    NodeList nl = GarverenGUIUtils.getDBNNodesForAllSlices(dhn);
                    List<Node> nll = new ArrayList<>();
                    for(COM.garveren.HAPI.Node hn2 : nl){
                        if(hn2 == null)
                            continue;
                        Node dn = networkPanel.getSecretNode(hn2);
                        if (hn2.getTemporalMaster()!=null)
                            continue;
                        nll.add(dn);
                    }
                    networkPanel.remove(mc);

                    Point mainPoint = new Point(n.getX(),n.getY());
                    networkPanel.showMonitorWindowDBN(nl, mainPoint,n);
                }
                // Read again, since the container may have been rebuilt above.
                mc = n.monitorContainer.get();
                if(n.detachedMonitor==false) {
                    // Centre the container on the node: a node centred at (300, 200) with a 100 by
                    // 80 default size gives (250, 160).
                    Point mainPoint = new Point((int)n.center.x-mc.defaultSize.width/2,(int)n.center.y-mc.defaultSize.height/2);
                    n.nodeView=false;
                    mc.setLocation(mainPoint);
                    n.setVisible(false);
                    mc.setMonitorSize();
                }

                mc.updateOnTimeSliceMove(true);
                mc.showMonitors();

                mc.setVisible(true);
                // A rebuilt container is not added here; the old one was removed above.
                if(!newInstances)
                    networkPanel.add(mc);
                for(Link l : n.getAllLinks())
                    l.computePoints();
            }
        }

        // Instance member monitors are shown again through their API nodes.
        for(Node n : instanceMonitorNodes){
            if(n.detachedMonitor==false) {
                n.nodeView=false;
            }
            else {
                n.move(0,0);
            }
            networkPanel.showInstanceMonitor(n.getAPINode());
        }
        networkPanel.repaint();
        repaint();
    }
    /**
     * For a class this builds a new domain that the caller must delete, as restoreMonitors does;
     * otherwise it returns the ClassInfo's own domain.
     */
    protected Domain getDomain() throws ExceptionGarveren {
        if (classInfo.isClass()) {
            return GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class) getHomeClass());
        } else {
            return classInfo.getDomain();
        }
    }
    protected void setRunToolBar() throws ExceptionGarveren, CompilationAbortedException {
    	setRunToolBar(null);
    }
    /**
     * Enters run mode using domain when given or letting BeliefBarPanel build one: closes the
     * class log file, saves and clears the selection, disables text labels, shows the run toolbar,
     * creates or refreshes the belief bars, lays out the run split, restores monitors and
     * policies, opens the input panel and fires MODE_RUN. Failures propagate; actionPerformed
     * answers them by returning to edit mode.
     */
    private void setRunToolBar(Domain domain) throws ExceptionGarveren, CompilationAbortedException {
        try {
            classInfo.closeLogFile();
        } catch (Exception e) {
            new GarverenGUIError(GarverenGUIConstants.get(
                            "str_unable_to_close_log_file_lb") + e.getMessage());
        }

        // Copy of the selection, restored by setEditToolBar.
        selectedNodes = new LinkedList<Node>(networkPanel.selectedNodes);
        networkPanel.setEditMode( 0 );
        networkPanel.deselectAllNodes();

        GarverenTextLabelUtils.disableTextLabels(networkPanel.getTextLabels(),networkPanel.getSelectedTextLabels() );

        runMode = true;
        // The run toolbar is built on the first switch to run mode and reused after that.
        if (runToolBar == null || runToolBar.getComponentCount() == 0) {
            createRunToolBar();
        }
        buttonScroller.setInternal(runToolBar);
        runToolBarCreated = true;
        networkPanel.isInEditMode(false);

        // A new panel is built when none exists or the network has uncompiled changes; otherwise a
        // given domain still replaces the panel, and no domain only recreates the existing one.
        if (beliefBars == null || networkPanel.containsUncompiledChanges()) {
    	    if (domain == null)
    	        beliefBars = new BeliefBarPanel(guiFrame);
    	    else
    	        beliefBars = new BeliefBarPanel(guiFrame, this, domain, null);
        }
        else if (domain != null)
            beliefBars = new BeliefBarPanel(guiFrame, this, domain, null);
        else
            beliefBars.recreateDomain();
        // Each BeliefBarPanel gets one listener. On entered or retracted evidence it repaints the
        // network if the API node maps to a GUI node, directly or through the last node of a
        // NodeList stored as user data; errors are ignored.
        if (evidenceListenerPanel != beliefBars) {
        evidenceListenerPanel = beliefBars;
        beliefBars.addEvidenceListener (new BeliefBarPanel.EvidenceListener() {
        	public void evidenceEntered (COM.garveren.HAPI.Node n) {
        		updateNode (n);
        	}

        	public void evidenceRetracted (COM.garveren.HAPI.Node n) {
        		updateNode (n);
        	}

        	private void updateNode (COM.garveren.HAPI.Node n) {
        		try {
	        		Node gui_node = networkPanel.getNode(n);

                    // fall back to the last node of the node list stored as user data
                    if(gui_node == null)
                    {
                    	Object nc = n.getUserData();

             	        if(nc != null && nc instanceof NodeList) {
             	        	NodeList nl = (NodeList)nc;
             	        	gui_node = networkPanel.getNode(nl.get(nl.size()-1));
             	        }
                    }

                    if (gui_node != null) networkPanel.repaint();
        		} catch (Exception e) {}
        	}
        });
        }

        // Belief bars go left and the network right; the split is installed only if belief bars
        // are shown, otherwise the bare scroller goes on top.
        runModePanel.setLeftComponent(beliefBars);
        runModePanel.setRightComponent(networkScroller);
        runModePanel.setDividerLocation(runModeDividerLocation);
        if(beliefBarsShown)
        installTopComponent(runModePanel);
        else
        installTopComponent(networkScroller);
        networkPanel.updateSecretNodes();

        getContentPane().validate();
        // If validation left the divider below the saved value, apply it again.
        if(runModePanel.getDividerLocation()<runModeDividerLocation){
        	runModePanel.setDividerLocation(runModeDividerLocation);
        	getContentPane().validate();
        }
        networkPanel.getTextLabels().forEach(TextLabel::setRunModeTextArea);
        networkPanel.updateButtonAndMenuStates();

        // Monitors are restored after the layout is validated and the belief bars exist, because
        // restoreMonitors reads getBeliefBarPanel.
        restoreMonitors();
        networkPanel.restorePolicies();

        openInputPanelFrame();
        fireModeChanged(MODE_RUN);
        repaint();
    }

    /**
     * Shows the belief bars again by reinstalling the run split, and enables the expand and
     * collapse controls; no effect if already shown.
     */
    protected void enableBeliefBar(){
    	if(beliefBarsShown) return;
        runModePanel.setLeftComponent(beliefBars);
        runModePanel.setRightComponent(networkScroller);
        runModePanel.setDividerLocation(runModeDividerLocation);
        installTopComponent(runModePanel);
        revalidate();
        beliefBarsShown=true;
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(true);
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(true);
        guiFrame.expandNodeListViewMenuItem.setEnabled(true);
        guiFrame.collapseNodeListViewMenuItem.setEnabled(true);

    }

    /**
     * Hides the belief bars by putting the bare network scroller on top, and disables the expand
     * and collapse controls; no effect if already hidden.
     */
    protected void disableBeliefBar(){
    	if(!beliefBarsShown) return;
        installTopComponent(networkScroller);
    	validate();
        beliefBarsShown=false;

        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(false);
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(false);
        guiFrame.expandNodeListViewMenuItem.setEnabled(false);
        guiFrame.collapseNodeListViewMenuItem.setEnabled(false);
    }

    protected boolean isBeliefBarsShown(){
    	return beliefBarsShown;
    }

    protected void setBeliefBarsShown(boolean shown)    {
    	this.beliefBarsShown=shown;
    }

    /**
     * EditMode leaves run mode and, when transferTablesToClass returns true, refreshes all tables
     * from the class. RunMode enters run mode; on any failure it shows a message and returns to
     * edit mode. Other commands, such as NodeLocator, do nothing here.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("EditMode")) {
            try{
                setEditToolBar();
                if (beliefBars.transferTablesToClass())
                    networkPanel.updateAllTables();
                networkPanel.isInEditMode( true );
               guiFrame.statusBar.write(GarverenGUIConstants.get("str_edit_mode"));
            } catch (ExceptionGarveren ee) {
                new GarverenGUIError(ee);
            }
            repaint();
        }
        if (e.getActionCommand().equals("RunMode")) {
            try{
                setRunToolBar();
            }catch (ExceptionInvalidExpression ee){
                new GarverenGUIError(GarverenGUIConstants.get( "ERROR_Invalid_expressions"));
                try{
                    setEditToolBar();
                    networkPanel.isInEditMode(true);
                }catch (Exception e1){
                    new GarverenGUIError(e1);
                }
            } catch (ExceptionFunctionalDependency ee){
                new GarverenGUIError(GarverenGUIConstants.get( "str_functional_dependency"));
                try{
                    setEditToolBar();
                    networkPanel.isInEditMode(true);
                }catch (Exception e1){
                    new GarverenGUIError(e1);
                }
            } catch (OutOfMemoryError ee) {
                // Requests garbage collection before showing the out-of-memory message and falling
                // back to edit mode.
                Runtime.getRuntime().gc();
                new GarverenGUIError(GarverenGUIConstants.get( "ERROR_Out_of_memory"));
                try{
                    setEditToolBar();
                    networkPanel.isInEditMode(true);
                }catch (Exception e1){
                    new GarverenGUIError(e1);
                }
            } catch (ExceptionGarveren ee){
                new GarverenGUIError(ee.getMessage());
                try{
                    setEditToolBar();
                    networkPanel.isInEditMode(true);
                }catch (Exception e1){
                    new GarverenGUIError(e1);
                }

            }
            catch (Exception ee){
                new GarverenGUIError(ee);
                try{
                    setEditToolBar();
                    networkPanel.isInEditMode(true);
                }catch (Exception e1){
                    new GarverenGUIError(e1);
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
     * null while the frame is empty.
     */
    protected NetworkModel getHomeClass() {
        return classInfo == null ? null : classInfo.getNetworkModel() ;
    }

    protected boolean isSaved() {
        return classInfo.isSaved();
    }

    protected void isSaved(boolean isSaved) {
        classInfo.isSaved(isSaved);
    }

    /**
     * Unsaved changes as tracked by the panel; closeWindow asks before closing when this is true.
     */
    protected boolean isChanged() {
        return networkPanel.containsUnsavedChanges();
    }

    protected boolean isPre60() {
        return classInfo.isPre60();
    }

    protected void isPre60(boolean b) {
        classInfo.isPre60(b);
    }

    protected int getFileType() {
        return classInfo.getFileType();
    }

    private void setFileType(int type) {
        classInfo.setFileType(type);
    }

    protected File getLogFile() {
        return classInfo.getLogFile();
    }

    /**
     * Activates/deactivates the blinking of the compile button,
     * depending on whether a recompile of the network is required
     * @see NetworkPanel#containsUncompiledChanges()
     */
    protected void updateRecompileBlinker() {

        // Starts a blinker on the recompile run button when the panel has uncompiled changes and
        // none is alive, and stops it otherwise. Before the run toolbar exists, getRunButton
        // returns the shared dummy button, and that is what blinks.
        if (networkPanel == null) {
            return;
        }

        if (networkPanel.containsUncompiledChanges()) {
            if (blinker == null || ! blinker.isAlive()) {
                blinker = new BlinkButtonDaemon(
                        (JButton) getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recompile")),
                        500L,
                        new Color(255, 255, 0),
                        new Color(200, 0, 0),
                        GarverenGUIConstants.get("MENU_NETWORK_Recompile_needed_Tip"));
                blinker.start();
            }
        } else {
            if (blinker != null && blinker.isAlive()) {
                blinker.stopBlinking();
            }
        }

    }

    protected void stopBlinker() {
        if (blinker != null && blinker.isAlive()) {
            blinker.stopBlinking();
        }
    }


    /**
     * Saves with the OOBN check enabled.
     */
    public int saveFile(int type) {
        return saveFile(type,true);
    }

    /**
     * Saves the model, returning 1 on success and 0 otherwise; only types 3 and 6 are accepted.
     * saveAs is used when the model was never saved, when type is 6, or when isPre60() holds for a
     * class net whose file type is neither 5 nor 12; otherwise save writes to the current path,
     * with the stored file type when isPre60() holds.
     */
    protected int saveFile(int type,boolean doCheck) {
        // When the API package name contains Viewer, saving is refused; save and saveAs repeat
        // this check.
        if (NetworkModel.getPackageName().contains("Viewer")) {
            JOptionPane.showMessageDialog(
                Garveren.mainFrame,  GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"),
                GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"), JOptionPane.ERROR_MESSAGE);
            return 0;
        }
        assert (classInfo!=null): "classInfo of GarverenNetworkFrame may not be null: "+getTitle();

        // Other types show an error and return 0 before anything is written.
        if (type != 3 && type != 6) {
            new GarverenGUIError("GarverenNetworkFrame.saveFile()",
                    GarverenGUIConstants.get("str_illegal_file_type_specified"));
            return 0;
        }
        int returnValue = 0;
        try  {
            // checkForOOBNTrouble returning true cancels the save; the flag set afterwards is
            // cleared again at the end of this method.
            if(doCheck){
                if(networkPanel.checkForOOBNTrouble())
                    return 0;
                networkPanel.setAlreadyCheckedForOOBNTrouble(true);
            }
            // In run mode, tables are copied from the belief bar domain into the class before
            // writing.
            if (runMode){
            beliefBars.transferTablesToClass();}

            // Examples: a saved model with type 3 and isPre60() false goes to save(3); the same
            // call on a never-saved model goes to saveAs(3, null); a saved class net with
            // isPre60() true and file type 4 goes to saveAs(4, null); type 6 always goes to
            // saveAs(6, null).
            if ((!classInfo.modelHasBeenSavedAtLeastOnce()) || type == 6 || (isPre60() && networkPanel.isClassNet() && (getFileType() != 5 && getFileType() != 12)))
                returnValue = saveAs((type != 6 && classInfo.modelHasBeenSavedAtLeastOnce() ? getFileType() : type), null);

            else
                returnValue = save(isPre60() ? getFileType() : type);
        } catch ( ExceptionIO e ) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
            returnValue = 0;

        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e.getMessage());
            returnValue = 0;
        }
        // The OOBN-checked flag is cleared before returning, except on the early return after a
        // failed check, where it was never set.
        networkPanel.setAlreadyCheckedForOOBNTrouble(false);
        return returnValue;

    }

    /**
     * Writes to the current path.
     */
    private int save(int typeToSaveTo) {
        return save(classInfo.getPathName(), typeToSaveTo);
    }

    /**
     * Writes the model to path. Type 3 saves the home model as a net file. Types 4, 5 and 12 write
     * a domain: the belief bar domain in run mode, a temporary domain built from a class, or else
     * the ClassInfo's domain, flipped vertically for the write and back afterwards. Other types
     * write nothing and only record path and type. Returns 1 on success, 0 on failure or cancel.
     */
    private int save(String path, int type) {
        if (NetworkModel.getPackageName().contains("Viewer")) {
            JOptionPane.showMessageDialog(Garveren.mainFrame,
                    GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"),
                    GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"), JOptionPane.ERROR_MESSAGE);
            return 0;
        }

        boolean flipped = false;
        double shift = 0;
        Domain d = null;
        boolean tempDomain = false;

        try {
            if (type == 3) {
                networkPanel.getHome().saveAsNet(path);
                guiFrame.addFileToFileList(new File(path));
                networkPanel.containsUnsavedChanges(false);
                // Deletes any autosave file named after the title.
                removeAutoSaveFile(getTitle());
            } else if (type == 4 ||
                    type == 5 ||
                    type == 12) {

                if (classInfo.isClass()) {
                    // Instances of this class are dropped from the panel's buffer before a domain
                    // is built from it.
                    this.networkPanel.removeInstancesFromBuffer(getHomeClass());
                }

                boolean isModelClass = networkPanel.isClassNet();
                boolean isBeliefBeingViewed = classInfo.isClass();

                if (runMode) {
                	d = beliefBars.getDomain();
                } else {
                    if (isBeliefBeingViewed) {
                        d = GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class) getHomeClass());
                        tempDomain = true;
                    } else {
                        d = classInfo.getDomain();
                    }

                }


                // shift is what flipNet added for negative y; the flip back below passes it so
                // positions return to their values from before the save. flipped tracks whether d
                // is currently flipped, for the error handlers.
                shift = flipNet(d, true, 0);
                flipped=!flipped;

                // For class nets, the nodes of each instance subnet are moved around their
                // instance node and lose their group attribute.
                if(isModelClass)
                {
                	relocateNodesOfInstanceNets(d);
                }

                if (type == 4) {
                    // .net is appended when missing, so /tmp/a becomes /tmp/a.net; .hkb is handled
                    // the same way below.
                    if (!path.endsWith(".net")) {
                        path += ".net";
                    }

                    d.saveAsNet(path);


                    // The temporary domain becomes the frame's model, so tempDomain is cleared to
                    // keep it from being deleted, and the frame is reinstalled without flipping.
                    if (isBeliefBeingViewed) {

                        replaceNetwork(new ClassInfo(null, true, d, true, type,path), 0);
                        tempDomain = false;

                    }
                } else {
                    if (!path.endsWith(".hkb")) {
                        path += ".hkb";

                    }

                    // Type 12 asks for a password; cancelling flips d back, deletes a temporary
                    // domain and returns 0.
                    if (type == 12) {

                        String password=GarverenGUIUtils.getPassword(this, path);
                        if (password==null) {
                            flipNet(d, true, shift);
                            if (tempDomain) d.delete();
                            return 0;
                        }


                        d.saveAsKB(path,password);
                    } else {

                        d.saveAsKB(path,null);
                    }

                    if (isBeliefBeingViewed) {
                        replaceNetwork(new ClassInfo(null, true, d, true, type,path), 0);
                        tempDomain = false;
                    }
                }

                // Undo the flip, then re-read node positions and link points into the GUI.
                flipNet(d, true, shift);
                flipped=!flipped;
                for(Node n : networkPanel.nodeList)
                    n.rereadPosition();
                for(Link l : networkPanel.linkList){
                    l.computePoints();
                    l.restorePoints();
                }

                // In edit mode, if classInfo now describes a class, the path and type are recorded
                // and the model from getHomeClass is deleted before returning 1.
                if (!runMode && classInfo.isClass()) {
                    classInfo.saveUpdate(path, type);
                    getHomeClass().delete();
                    return 1;
                }
            }


        } catch (ExceptionUsage e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));

            // If writing failed after the first flip, flipping once more restores the model
            // positions. For any other exception, d is also flipped back, and deleted if it is a
            // temporary copy.
            if (flipped) {
                try {
                    flipNet(d, true, shift);
                } catch (Exception e4) {
                    new GarverenGUIError(e4);
                }
            }

            return 0;
        } catch (ExceptionIO e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));

            if (flipped) {
                try {
                    flipNet(d, true, shift);
                } catch (Exception e4) {
                    new GarverenGUIError(e4);
                }
            }

            return 0;
        } catch (Exception e) {
            new GarverenGUIError(e);

            if (flipped) {
                try {
                    flipNet(d, true, shift);
                } catch (Exception e4) {
                    new GarverenGUIError(e4);
                }
            }

            // A temporary domain built for a class is deleted after a general failure.
            if (d != null && tempDomain) {
                try {
                    d.delete();
                } catch (ExceptionGarveren ee) {
                }
            }

            return 0;
        }

        // Record the written path and type in ClassInfo.
        classInfo.saveUpdate(path, type);
        return 1;
    }

    /**
     * Saves under a new name: asks for a file unless path is given, applies the format
     * restrictions, legalizes the name, writes through saveNewNetFile and updates title, file
     * list, file type and saved state. Returns 1 when written and 0 when refused, cancelled or
     * failed.
     */
    protected int saveAs(int type,String path) throws ExceptionGarveren {
       	if (NetworkModel.getPackageName().contains("Viewer")) {
            JOptionPane.showMessageDialog(Garveren.mainFrame,
                GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"),
                GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"), JOptionPane.ERROR_MESSAGE);
            return 0;
        }

        String title = getTitle();

        boolean isOOBNClass = networkPanel.isClassNet();
        boolean isInstance = GarverenGUIUtils.classIsInstantiated(classInfo.getCls());

        // An OOBN class asked to save as type 4, 5 or 12 gets a message, which depends on whether
        // the class is instantiated, and is switched to type 6 for the chooser.
        if( isOOBNClass && (type == 4 ||
            type == 5 ||
            type == 12 )) {

            if( isInstance) {

                JOptionPane.showMessageDialog(guiFrame,
                    GarverenGUIConstants.get("MISC_CANT_SAVE_IN_57_FORMAT"));

            } else {

                JOptionPane.showMessageDialog(guiFrame,
                    GarverenGUIConstants.get("MISC_LOOSING_OO_INFO"));
            }
            type = 6;
       }

       // The dialog loops until done; choices rejected by the checks below show the chooser again.
       GarverenFileLoader hfl = new GarverenFileLoader(type,this,GarverenFileLoader.SAVE_NET);
       File f = null;
       boolean done = false;
       int result = -1;
       int fileType = -1;
       // Text label attributes are captured before saving so they can be put back on the panel
       // afterwards.
       List textLabels=GarverenTextLabelUtils.getTextLabelAttributes(networkPanel);
       // Domain from a copy of the ClassInfo, used only for the node name check before an OOBN
       // save.
       Domain domain = new ClassInfo(classInfo).getDomain();
       while (!done) {
          done = true;
          // Without a path the chooser decides; its owner is a throwaway JFrame disposed right
          // after.
          if (path == null) {
             JFrame owner = new JFrame();
             result = hfl.showSaveDialog(owner);
             owner.dispose();
             fileType = hfl.getSelectedFileType();
          } else {
             hfl.setSelectedFile(new File(path));
             result = JFileChooser.APPROVE_OPTION;
             // With a given path the file type comes from its extension: .hkb gives 2, anything
             // else 4.
             if( path.endsWith(".hkb") ) {
                 fileType = 2;
             } else {
                 fileType = 4;
             }
          }
          if (result == JFileChooser.APPROVE_OPTION) {
             f = hfl.getSelectedFile();

             // Saving an OOBN class in a flat format loses the object oriented information
             if( (isOOBNClass || isInstance) &&
                  ( fileType == 5 ||
                          fileType == 4 ||
                          fileType == 12 )) {

                      // Instantiated classes can't be saved in these types, so the chooser
                      // reappears. Other OOBN classes confirm the loss: yes accepts, no shows the
                      // chooser again; continue skips the node name check below.
                      if( isInstance) {
                          JOptionPane.showMessageDialog(guiFrame,
                               GarverenGUIConstants.get("MISC_CANT_SAVE_IN_57_FORMAT"));
                          done = false;
                          continue;
                      }

                      done = JOptionPane.showConfirmDialog(guiFrame,
                              GarverenGUIConstants.get("MISC_LOOSING_OO_INFO") + "\n\n" +
                              GarverenGUIConstants.get("MISC_SAVE_IN_57_FORMAT"),
                              GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
                              JOptionPane.YES_NO_OPTION,
                              JOptionPane.QUESTION_MESSAGE,
                              null ) == JOptionPane.YES_OPTION;
                      continue;
              }

              // Type 3 with a dot in any node name asks whether to go on; no shows the chooser
              // again.
              if( fileType == 3 && !oobnValidNodeNamingConventions(domain)) {
                      int areYouSure =JOptionPane.showConfirmDialog(null,
                        "The Net you are trying to save as OOBN contains nodenames involving dot (.) symbols \n"+
                        "These are not allowed in the nodenames of a OOBN.\n"+
                        "Want to replace the dots with _ to continue the conversion to OOBN?",
                        "WARNING: Net contains invalid nodenames for OOBN format",
                        JOptionPane.YES_NO_OPTION);

                      done = areYouSure == JOptionPane.YES_OPTION;
              }
         }
       }
       // A cancelled or closed chooser skips this block and returns 0.
       if (result == JFileChooser.APPROVE_OPTION) {
          String name = f.getName();

          // A .net or .hkb suffix is removed from the chosen name, so alarm.net gives alarm, while
          // a name of exactly four characters keeps it.
          if (name.length() > 4 && (name.substring(name.length() - 4).equals(".net") || name.substring(name.length() - 4).equals(".hkb"))) {
             name = name.substring(0, name.length() - 4);
          }

          boolean original_is_pre_6 = isPre60();
          // isPre60 becomes true for every file type except 3; each failure path below restores
          // the previous value.
          isPre60((fileType!=3));

          String legalName = NetworkNamingPane.legalize(name, this );
          String nc;

          try {
            // In edit mode text labels are written into the net before saving; afterwards they are
            // reloaded from the net, or in run mode from the captured list.
            if(!runMode){
                GarverenTextLabelUtils.addTextLabelsToNet(getNetworkPanel(), textLabels);
            }

            nc = saveNewNetFile(f,legalName,fileType);

            if (nc == null) {
                isPre60(original_is_pre_6);
                return 0;
            }

            if(runMode){
                reloadTextLabelsToNetworkPanelRunmodeFix(getNetworkPanel(), textLabels);
            }else{
                reloadTextLabelsToNetworkPanel(getNetworkPanel());
            }
            getNetworkPanel().updateButtonAndMenuStates();
          } catch ( ExceptionUsage e ) {
             isPre60(original_is_pre_6);
             new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
             return 0;
          } catch ( ExceptionIO e ) {
             isPre60(original_is_pre_6);
             new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
             return 0;
          } catch ( IOException e ) {
             isPre60(original_is_pre_6);
             new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
             return 0;
          }

          guiFrame.addFileToFileList(new File(classInfo.getPathName()));
          getNetworkPanel().containsUnsavedChanges(false);
          guiFrame.statusBar.writeResult(GarverenGUIConstants.get("MENU_FILE_Save_LONG_DESC"));
          if (!title.equals(nc)) {
              setTitle(nc);
          }

          // Button states are refreshed when the save moved the model across the isPre60 line in
          // either direction.
          if (original_is_pre_6 && fileType == 3 || !original_is_pre_6 && fileType != 3)
              networkPanel.updateButtonAndMenuStates();

          setFileType(fileType);
          isSaved(true);
          removeAutoSaveFile(title);

          return 1;
       }

       return 0;
    }

    /**
     * Reloads labels from the panel's net after a save; an empty result leaves the panel's labels
     * unchanged.
     */
    private void reloadTextLabelsToNetworkPanel(NetworkPanel panel) {
        assert panel != null : "Panel was: " + panel;
        if (panel == null) {
            return;
        }
        List labels = GarverenTextLabelUtils.getTextLabelAttributesAfterAdd(panel);
        if (!labels.isEmpty()) {
            panel.setTextLabels(labels);
            panel.loadTextLabels();
        }
    }

    /**
     * Run-mode variant: writes the captured labels back into the net and, if that succeeds, into
     * the panel.
     */
    private void reloadTextLabelsToNetworkPanelRunmodeFix(NetworkPanel panel, List<TextLabel> labels) {
        assert panel != null : "Panel was: " + panel;
        if (panel != null && labels != null && !labels.isEmpty()) {
            if (GarverenTextLabelUtils.addTextLabelsToNet(panel, labels)) {
                panel.setTextLabels(labels);
                panel.loadTextLabels();
            }
        }
    }

    /**
     * Ensures the file name ends in an extension allowed for type, writes the model and returns
     * the file name without its extension, or null if save failed. Type 3 accepts oobn or net and
     * converts a domain to a class first; type 4 accepts net; 5 and 12 accept hkb.
     */
    private String saveNewNetFile(File file,String connectedClassName,int type) throws IOException,ExceptionGarveren
    {
        String title=getTitle();
        String[] extensions = null;
        if (type == 3) {
            extensions = new String[]{"oobn","net"};
        }
        if (type == 4) {
            extensions = new String[]{"net"};
        }
        if (type == 5 || type == 12) {
            extensions = new String[]{"hkb"};
        }
        // A missing or different extension appends the first allowed one: /tmp/a.txt with type 4
        // becomes /tmp/a.txt.net and returns a.txt, while /tmp/a.OOBN with type 3 is kept because
        // the comparison ignores case.
        String canonical = file.getCanonicalPath();
        boolean approved = false;
        int k = canonical.lastIndexOf(".");
        if ( k >= 0 && k<=10000) { // extension found
      	for (int i = 0; i < extensions.length && !approved; i ++)
            approved = canonical.substring(k + 1).equalsIgnoreCase(extensions[i]);
        if (!approved)
            canonical+= ("." + extensions[0]);
        }
        else canonical+= ("." + extensions[0]);
        String nc = new File(canonical).getName();
        k = nc.lastIndexOf(".");
        if ( k >= 0 && k<10000) // extension found
            nc=nc.substring(0,k);

     // Type 3 writes the home model directly and records the path; other types go through save,
     // whose failure makes this return null.
     if (type == 3) {
        if (!classInfo.isClass())
        convertDomainToClass(connectedClassName);
        getNetworkPanel().setClassName(connectedClassName);
        getNetworkPanel().getHome().saveAsNet(canonical);
        classInfo.saveUpdate(canonical,type);
     } else {
        if (save(canonical,type)==0) return null;
     }

     removeAutoSaveFile(title);

     return nc;
    }

    /**
     * Removes the group info of the given nodes.
     */
    private void removeGroupInfo(NodeList nl) {
        // Clears the HR_Grp attribute of each node; the first failure stops the loop and is
        // reported.
        try {
            for (COM.garveren.HAPI.Node n : nl) {
                n.setAttribute("HR_Grp", null);
            }
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Flips node positions and link control points with no shift to take away.
     */
    protected static void flipNet(NetworkModel d) throws ExceptionGarveren
    {
        flipNet(d, true);
    }
    protected static void flipNet(NetworkModel d, boolean flipLinks) throws ExceptionGarveren
    {
        flipNet(d, flipLinks, 0);
    }
    /**
     * Turns the network upside down in place, and with flipLinks also its stored link control
     * points. Returns the shift it applied for a negative y. Flipping again with that shift as back
     * takes it away, so the second flip restores the original positions. An empty node list leaves
     * the bounds infinite but changes nothing.
     */
    protected static double flipNet(NetworkModel d, boolean flipLinks, double back) throws ExceptionGarveren
    {
        NodeList nl = d.getNodes();
        double sy =  Double.POSITIVE_INFINITY ;
        double ey =  Double.NEGATIVE_INFINITY ;

        for (COM.garveren.HAPI.Node n: nl) {
            sy = Math.min(sy, n.getPosition().getY());
            ey = Math.max(ey, n.getPosition().getY());
        }
        double ym = (ey+sy)/2 ;
        for (COM.garveren.HAPI.Node n : nl) {
            // The cast expects getPosition to return a Point2D.Double.
            Point2D.Double p= (Point2D.Double) n.getPosition();
            // Example: nodes at y 10, 50 and 90 give ym 50 and become 90, 50 and 10 with shift 0.
            // Nodes at -20 and 40 give ym 10 and shift 20 and become 60 and 0; flipping those with
            // back 20 gives ym 30 and returns them to -20 and 40.
            p.y= ym + (ym-p.y) +Math.max(0,-sy) - back;
            n.setPosition(p);

            // Control points of each outgoing link, both the plain and the instance-specific ones,
            // are mirrored around ym - back; node positions also add the negative-y shift, control
            // points don't.
            if(flipLinks){
                for(COM.garveren.HAPI.Node m : n.getChildren()){
                    String a=GarverenGUIUtils.getLinkControlPoints(n,m.getName());
                    if(a != null && a.length()>0)
                    {
                         a = flipSpline(a,ym - back);
                         GarverenGUIUtils.setLinkControlPoints(n, m.getName(), a);
                    }
                    String b=GarverenGUIUtils.getLinkControlPointsInstance(n,n.getName(),m.getName());
                    if(b != null && b.length()>0) {
                        b = flipSpline(b,ym - back);
                        GarverenGUIUtils.setLinkControlPointsInstance(n, n.getName(), m.getName(), b);
                    }


                }
            }
        }
        return Math.max(0,-sy);
    }


    /**
     * Strips HR_ attributes from every member model of the collection, keeping those that start
     * with HR_TextLabel.
     */
    protected static void removeHRAttributes( ClassCollection cc) throws ExceptionGarveren {
        for ( NetworkModel d : cc.getMembers() ) {
            removeAttributesMatchingPatternAButIgnorePatternB(d,"^HR_\\S*","^HR_TextLabel\\S*");
        }
    }


    protected static void removeHRAttributes( NetworkModel d ) {
        // The regexes must match the whole key: HR_Grp is removed, HR_TextLabel_1 is kept, and
        // keys with whitespace such as HR_a b, or not starting with HR_, are kept.
        removeAttributesMatchingPatternAButIgnorePatternB(d,"^HR_\\S*","^HR_TextLabel\\S*");
    }

    /**
     * Sets to null every node and model attribute whose key fully matches pattern; the first API
     * failure stops the pass and is reported.
     */
    private static void removeAttributesMatching( NetworkModel d, String pattern ) {
        try {
            for (COM.garveren.HAPI.Node n : d.getNodes()) {
                for (Attribute a : n.getAttributes()) {
                    String key = a.getKey();

                    if (key.matches(pattern)) {
                        n.setAttribute(key,null);
                        assert ( n.getAttribute(key) == null );
                    }
                }
            }

            for (Attribute a : d.getAttributes()) {
                String key = a.getKey();

                if (key.matches(pattern)) {
                    d.setAttribute(key,null);
                }
            }
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
    }
    /**
     * Works like removeAttributesMatching, but a key that also matches ignorePattern is kept.
     */
    private static void removeAttributesMatchingPatternAButIgnorePatternB( NetworkModel d, String pattern,String ignorePattern ) {
            try {
                for (COM.garveren.HAPI.Node n : d.getNodes()) {
                    for (Attribute a : n.getAttributes()) {
                        String key = a.getKey();

                        if (key.matches(pattern) && (!key.matches(ignorePattern)) ) {
                            n.setAttribute(key,null);
                            assert ( n.getAttribute(key) == null );
                        }
                    }
                }

                for (Attribute a : d.getAttributes()) {
                    String key = a.getKey();

                    if (key.matches(pattern) && (!key.matches(ignorePattern))) {
                        d.setAttribute(key,null);
                    }
                }
            } catch (ExceptionGarveren e) {
                new GarverenGUIError(e);
            }
        }

    /**
     * Mirrors a control point string around ym. Tokens split on parentheses, commas and spaces are
     * read as x, y pairs: x is copied, y becomes 2*ym - y rounded to an int. With ym 50, (12, 34)
     * (56, 78) becomes (12, 66) (56, 22) plus a trailing space. An odd token count makes nextToken
     * throw NoSuchElementException, and a non-numeric y a NumberFormatException.
     */
    private static String flipSpline(String a,double ym){
    	StringTokenizer st=new StringTokenizer(a,"(), ");
        String flippedSpline = "";
        while (st.hasMoreTokens()) {
        	flippedSpline += "("+ st.nextToken() +", ";
        	flippedSpline += (int)Math.rint(
        		ym+(ym -
        		Double.parseDouble((st.nextToken().trim()))))
        		+") ";
        }
        return flippedSpline;
    }

    /**
     * For each instance node on the panel, collects the domain nodes whose source list has at
     * least two entries and whose second-to-last entry is named like the instance, flips that
     * group around the instance node's position and clears its group attribute.
     */
    private void relocateNodesOfInstanceNets(Domain d) throws ExceptionGarveren
    {
    	NodeList dnl = d.getNodes();
    	LinkedList<Node> oobn_instances = getNetworkPanel().getInstanceNodes();
    	NodeList instances_list = new NodeList();
    	Point2D.Double p = new Point2D.Double();

    	for(Node oi : oobn_instances)
    	{
    		instances_list.clear();

    		for (COM.garveren.HAPI.Node n : dnl) {
        		NodeList m = n.getSource();

        		if(m.size() > 1 && m.get(m.size()-2).getName().equals(oi.name)) instances_list.add(n);
        	}

    		p.setLocation(oi.x, oi.y);
    		flipSubnet(instances_list, p);
    		removeGroupInfo(instances_list);
    	}
    }

    /**
     * Mirrors the group vertically about its own middle and moves it so the centre of its bounding
     * box lands on center. Nodes at (0, 0) and (100, 40) with center (200, 300) have middle (50,
     * 20), so a = 150 and b = 280, and they end at (150, 320) and (250, 280). An empty list
     * changes nothing.
     */
    private void flipSubnet(NodeList nl,Point2D.Double center) throws ExceptionGarveren
    {
    	double sy =  Double.POSITIVE_INFINITY ;
        double ey =  Double.NEGATIVE_INFINITY ;
        double sx =  Double.POSITIVE_INFINITY ;
        double ex =  Double.NEGATIVE_INFINITY ;
        Point2D.Double p = new Point2D.Double();

        for (COM.garveren.HAPI.Node n: nl) {
        	p.setLocation( n.getPosition());
            sx = Math.min(sx, p.x);
            ex = Math.max(ex, p.x);
            sy = Math.min(sy, p.y);
            ey = Math.max(ey, p.y);
        }

        double xm = (ex+sx)/2 ;
        double ym = (ey+sy)/2 ;
        double a = center.x - xm;
        double b = center.y - ym;

        for (COM.garveren.HAPI.Node n: nl) {
        	p.setLocation( n.getPosition());
        	// p.y + 2*(ym - p.y) + b simplifies to center.y + ym - p.y.
        	p.setLocation( p.x + a, p.y + 2*(ym-p.y) + b);
            n.setPosition(p);
        }
    }

    /**
     * Deletes the autosave file whose path is the user home path joined directly with title and
     * _AUTOSAVED.net, if it exists; nothing happens when the home path is null or empty.
     */
    private void removeAutoSaveFile(String title) {
        String tmpFilePath=Garveren.mainFrame.getUserHome();

        if (tmpFilePath!=null && tmpFilePath.length()>0) {
            File tmpFile=new File(tmpFilePath+title+"_AUTOSAVED.net");

            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Asks the user whether to save changes before closing.
     *
     * @param ignoreAndAnswerMultiple true if this is one of several networks being closed
     * @param answerToRemember the answer given for the previous networks
     * @return the answer to remember for the following networks, or
     * ASK_ANSWERED_NO if closing was cancelled
     */
    protected int closeWindow(boolean ignoreAndAnswerMultiple,
                              int answerToRemember) {
        // Decides whether this frame may close: ASK_ANSWERED_NO keeps it open, anything else is an
        // answer to remember for the next network. When closing alone, a successful yes disposes
        // the frame here; CloseListener calls doCloseWindow for every result other than
        // ASK_ANSWERED_NO.
        if (cancelBecauseOfPrint()) {
            return ASK_ANSWERED_NO;
        }

        // A single close is refused while another open network of the project contains an instance
        // of this one.
        if ( ! ignoreAndAnswerMultiple && instanceExists(garverenProject)) {
            JOptionPane.showMessageDialog(this,
                GarverenGUIConstants.get("ILLEGAL_NETWORK_CLOSURE_DESC"),
                GarverenGUIConstants.get("ILLEGAL_NETWORK_CLOSURE"),
                JOptionPane.ERROR_MESSAGE);
            return ASK_ANSWERED_NO;
        }

        // An unchanged network closes without a question and passes the remembered answer on.
        if ( ! isChanged()) {
            return answerToRemember;
        }

        // Asks only while no answer to all was given. A single close offers yes, no and cancel
        // (indices 0 to 2); a multiple close offers yes, yes to all, no, no to all and cancel (0
        // to 4), so indices 1 and 2 mean different things in the two cases.
        if (answerToRemember != ASK_ANSWERED_NO_TO_ALL &&
                answerToRemember != ASK_ANSWERED_YES_TO_ALL) {
        Object[] options;

        if ( ! ignoreAndAnswerMultiple) {
            options = new Object[] {
                    GarverenGUIConstants.get("PREFERENCES_yes"),
                    GarverenGUIConstants.get("PREFERENCES_no"),
                    GarverenGUIConstants.get("cancel_button")};
        } else {
            options = new Object[] {
                    GarverenGUIConstants.get("PREFERENCES_yes"),
                    GarverenGUIConstants.get("PREFERENCES_yes_to_all"),
                    GarverenGUIConstants.get("PREFERENCES_no"),
                    GarverenGUIConstants.get("PREFERENCES_no_to_all"),
                    GarverenGUIConstants.get("cancel_button")};
        }
        // When Platform.viewer is set the dialog is skipped with -2; a dismissed dialog returns
        // -1, which reaches default.
        switch ((Platform.viewer)?-2:
                JOptionPane.showOptionDialog(guiFrame,
                getTitle() +
                GarverenGUIConstants.get(
                        "MISCELLANEOUS_save_file_prompt"),
                GarverenGUIConstants.get(
                        "MISCELLANEOUS_save_net_title"),
                        JOptionPane.YES_NO_CANCEL_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        options,
                        options[0])) {
            // Nothing is saved: the frame is disposed if closing alone, and ASK_ANSWERED_NO_TO_ALL
            // is returned.
            case -2:
                if (!ignoreAndAnswerMultiple) {
                    this.dispose();
                }
                return ASK_ANSWERED_NO_TO_ALL;
            // Yes saves as type 3; a failed or cancelled save keeps the frame open.
            case 0: // yes
                if (saveFile(3) == 1) {
                    if (! ignoreAndAnswerMultiple) {
                        this.dispose();
                    }
                    return answerToRemember;
                } else {
                    return ASK_ANSWERED_NO;
                }
            // Multiple: yes to all saves and returns ASK_ANSWERED_YES_TO_ALL. Single: no asks
            // about OOBN links, removes the autosave file and lets the caller close.
            case 1: // yes to all || no
                if (ignoreAndAnswerMultiple) {
                    if (saveFile(3)== 1) {
                        return ASK_ANSWERED_YES_TO_ALL;
                    } else {
                        return ASK_ANSWERED_NO;
                    }
                }
                try {
                    reallyCloseOOBNNet();
                } catch (Exception e) {
                }
                removeAutoSaveFile(getTitle());
                return answerToRemember;
            // Single: cancel keeps the frame open. Multiple: no, handled like a single no.
            case 2: // no || cancel
                if (!ignoreAndAnswerMultiple) {
                    return ASK_ANSWERED_NO;
                }
                try{
                    reallyCloseOOBNNet();
                }catch (Exception e){
                }
                if (ignoreAndAnswerMultiple) {
                    removeAutoSaveFile(getTitle());
                    return answerToRemember;
                }
                return ASK_ANSWERED_NO;
            // Multiple: no to all closes without saving and returns ASK_ANSWERED_NO_TO_ALL.
            case 3: // no to all
                try{
                    reallyCloseOOBNNet();
                }catch (Exception e){
                }
                if (ignoreAndAnswerMultiple) {
                    removeAutoSaveFile(getTitle());
                    return ASK_ANSWERED_NO_TO_ALL;
                }
                return ASK_ANSWERED_NO;
            // Cancel in a multiple close and a dismissed dialog keep the frame open.
            default:
                return ASK_ANSWERED_NO;
        }
        }

        // Reached only with an answer to all: no to all skips saving, yes to all saves and, if
        // closing alone, disposes.
        if (answerToRemember == ASK_ANSWERED_NO_TO_ALL) {
            return answerToRemember;
        }
        if (!Platform.viewer && saveFile(3) == 1) {
            if (!ignoreAndAnswerMultiple) {
                this.dispose();
            }
            return answerToRemember;
        }
        return ASK_ANSWERED_NO;
    }

    /**
     * Tears the frame down: leaves the maximized state, hides the tables, unregisters from the GUI
     * frame, disposes the frame, which empties it and deletes the model, disposes the junction
     * forest and closes component trees showing this frame. With the project explorer, its nodes
     * are resynchronized later on the event thread.
     */
    public void doCloseWindow(boolean postRemoveRunner) throws ExceptionGarveren {
        if (isMaximum()) setMaximum(false);
        showTableWindow( false);
        guiFrame.removeNetworkFrame(this, postRemoveRunner);
        this.dispose();
        if (getJunctionForest() != null) {
            getJunctionForest().dispose();
            setJunctionForest(null);
        }

        guiFrame.statusBar.clear();

        closeComponentTree();
        if(Garveren.USEPROJECTFRAME){
        	final ProjectExplorer pe = ProjectExplorer.getInstance();

        	// invokeLater runs the resynchronization after the events already queued, outside this
        	// close call.
        	SwingUtilities.invokeLater(new Runnable(){
        		public void run() {
                    try {
                        pe.synchronizeNodes();
                    } catch (ExceptionGarveren garveren) {
                        d.log(garveren);
                    }
                }
        	});
        }
    }

    /**
     * Disposes and removes every component tree view whose tree shows this frame.
     */
    private void closeComponentTree(){
        Iterator it = guiFrame.getComponentTrees().iterator();
        while(it.hasNext()){
            ComponentTreeView a = (ComponentTreeView)it.next();
            if(a.tree.hasNetworkFrame(this)){
            a.dispose();
            it.remove();
            }
        }
    }
    protected void doCloseWindow() throws ExceptionGarveren {
        doCloseWindow(false);
    	}

    /**
     * Closes this network and, recursively, the frames of its instance nets after
     * askSaveRecursively has offered to save each; this frame is closed first.
     */
    protected void closeRecursively() throws ExceptionGarveren {
        LinkedList<GarverenNetworkFrame> l = askSaveRecursively();
    	 Iterator<GarverenNetworkFrame> it = l.iterator();
         while (it.hasNext()){
         	GarverenNetworkFrame f = it.next();
             f.doCloseWindow();
         	 }
        }

    /**
     * Destroys the Swing table of every node table frame, visible or hidden, in the current
     * holder.
     */
    private void destroySwingTables(){
    	final TableHolder th = getTablePanel();
        if (th == null)
            return;
        LinkedList<NodeTableFrame> visIts = th.getVisibleTables();
        LinkedList<NodeTableFrame> hiddenIts = th.getHiddenTables();
        LinkedList<NodeTableFrame> allTables = new LinkedList<NodeTableFrame>();

        if(visIts!=null){
        	allTables.addAll(visIts);
        }
        if(hiddenIts!=null){
        	allTables.addAll(hiddenIts);
        }

    	for(NodeTableFrame ntf : allTables){
    		NodeTable nt=ntf.getTable();
    		if(nt!=null){
    			nt.destroySwingTable();
    		}
    	}
    }

    /**
     * Adds cleanup to Swing's dispose: tables, input panel, traversal listeners, log view and
     * instance buffer, then empty(), which deletes the network model and its log file.
     */
    public void dispose() {
        super.dispose();

        destroySwingTables();
        this.closeInputPanelFrame();
        if(this.inputPanelFrame!=null)
        	this.inputPanelFrame.dispose();

        	fireTraversalFrameOwnerClosed();

        if (logFileView != null)
          logFileView.close();

        try{
        	if(networkPanel!=null){
                networkPanel.removeInstancesFromBuffer(getHomeClass());
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

    empty();

    }

    /**
     * Builds the list with this frame first, followed recursively by the frames of its instance
     * nets, and asks about unsaved changes after the children, so prompts come innermost first.
     * Yes saves as type 3; any other answer, or Platform.viewer, removes the autosave file. The
     * answer does not stop the close.
     */
    private LinkedList<GarverenNetworkFrame> askSaveRecursively() {
        LinkedList<GarverenNetworkFrame> nets = new LinkedList<GarverenNetworkFrame>();
    	nets.add(this);
    	Iterator<COM.garveren.HAPI.Class> it = networkPanel.getInstanceNets().iterator();
       	while (it.hasNext()){
       		COM.garveren.HAPI.Class c = it.next();
       		nets.addAll(GarverenGUIFrame.getNetworkFrame(c).askSaveRecursively());
       	}
            if(networkPanel.containsUnsavedChanges()){
       	  int answer = Platform.viewer?JOptionPane.NO_OPTION:JOptionPane.showConfirmDialog(guiFrame,
                getTitle() +
                GarverenGUIConstants.get(
                        "MISCELLANEOUS_save_file_prompt"),
                GarverenGUIConstants.get(
                        "MISCELLANEOUS_save_net_title"),
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null);
       	if ( answer== JOptionPane.YES_OPTION) {
                	saveFile(3);
                }
       	else {
           removeAutoSaveFile(getTitle());
       	}
            }

    	return nets;
    }

    /**
     * Asks whether to revert; yes empties the frame, deleting the model, only when the model is a
     * class. Returns the dialog answer.
     */
    protected int revertToSaved() {
        int answer = JOptionPane.showConfirmDialog(guiFrame,
                GarverenGUIConstants.get("REVERT_TO_SAVED_NET"),
                GarverenGUIConstants.get("REVERT_TO_SAVED_NET_TITLE"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                null);

        if(answer == JOptionPane.YES_OPTION){
           if(getClassInfo().isClass()){
              empty();
           }
        }
        return answer;
    }

    /**
     * True when another frame of project, with a panel, has a home class other than this frame's
     * that contains an instance of this frame's class. An empty frame returns false.
     */
    protected boolean instanceExists(GarverenProject project) {

    	if(this.networkPanel == null)
    		return false;

    	COM.garveren.HAPI.Class me = this.networkPanel.getHomeClass(), nh;

    	for (GarverenNetworkFrame f : project.getNetworkFrames()) {
        	nh = ( f.networkPanel != null ? f.networkPanel.getHomeClass() : null );
            if ( nh != null && !nh.equals(me) ) {
                if ( GarverenGUIUtils.containsInstanceOf(nh,me) ) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean containsInstances() {
    	return networkPanel != null && networkPanel.containsInstanceNodes();
    }

    /**
     * Empty string when the frame is empty.
     */
    protected String getFileName() {
         return classInfo == null ? "" :  classInfo.getPathName() ;
    }

    /**
     * Path without a net, hkb or oobn suffix. With / as separator and no path set, the title goes
     * into the directory of the most recent file: /home/u/nets/a.net and title b give
     * /home/u/nets/b, and with no recent file the title alone is returned. /x/y.oobn gives /x/y,
     * while /x/y.txt is unchanged.
     */
    protected String getFullFileName() {
        // If no filename is set, the most recent filename
    	// in the file list is used as path.
        // If the file list is absent, just get the title i.e. the
        // name of the class
        if ( classInfo == null )
            return "";
    	String fname = classInfo.getPathName();

        if ( fname.length() == 0 )
        {
            if ( guiFrame.getMostRecentFile() == null )
                return getTitle();
            else
            {
                fname = guiFrame.getMostRecentFile().getPath();
                int slash = fname.lastIndexOf(System.getProperty("file.separator"));
                if ( slash > 0 )
                    { fname = fname.substring(0, slash+1) ;}
                return fname+getTitle();
            }
        }
        else
        {
            int i = fname.lastIndexOf(".");
            if ( i > 0 )
            {
                String suffix = fname.substring(i+1);
                if ( suffix.equals("net") || suffix.equals("hkb") || suffix.equals("oobn"))
                    fname = fname.substring(0,i);
            }
            return fname;
        }
    }

    /**
     * Scrolls the network so that the given rectangle becomes visible.
     * @return true if the view was scrolled
     */
    protected boolean scrollTo(Rectangle rectNodes) {
        // Scrolls by the smallest amount that brings the rectangle's far edge into view, the near
        // edge winning when both overflow. With a view of (0, 0, 100, 100) and a rectangle at x
        // 150 with width 30, x becomes 80 and the view scrolls right by 80.
        Rectangle rectView = networkScroller.getViewport().getViewRect();
        int x = 0, y = 0;

        if ((rectNodes.x + rectNodes.width) > (rectView.x + rectView.width)) {
            x = (rectNodes.x + rectNodes.width) - (rectView.x + rectView.width);
        }

        if (rectNodes.x < rectView.x) {
            x = rectNodes.x - rectView.x;
        }

        if ((rectNodes.y + rectNodes.height) > (rectView.y + rectView.height)) {
            y = (rectNodes.y + rectNodes.height) -
                    (rectView.y + rectView.height);
        }

        if (rectNodes.y < rectView.y) {
            y = rectNodes.y - rectView.y;
        }

        if ((x != 0) || (y != 0)) {
            JScrollBar vScroll = networkScroller.getVerticalScrollBar();
            JScrollBar hScroll = networkScroller.getHorizontalScrollBar();
            int newY = vScroll.getValue() + y;
            int newX = hScroll.getValue() + x;
            vScroll.setValue(newY);
            hScroll.setValue(newX);
            return true;
        }

        return false;
    }

    /**
     * Scrolls to dstPoint and returns true only if neither bar failed. A coordinate fails only
     * when it differed from the old value and the bar did not move, for example at the end of its
     * range; a bar that moved only partway still counts as moved.
     */
    protected boolean scrollTo(Point dstPoint) {
        JScrollBar vScroll = networkScroller.getVerticalScrollBar();
        JScrollBar hScroll = networkScroller.getHorizontalScrollBar();

        int oldValY = vScroll.getValue();
        int oldValX = hScroll.getValue();

        vScroll.setValue(dstPoint.y);
        hScroll.setValue(dstPoint.x);

        boolean yMoved = (dstPoint.y != oldValY) && (oldValY == vScroll.getValue()) ? false : true;
        boolean xMoved = (dstPoint.x != oldValX) && (oldValX == hScroll.getValue()) ? false : true;
        return yMoved && xMoved;
    }

    /**
     * Overrides <tt>setSelected(boolean)</tt> in <tt>JInternalFrame</tt>,
     * deiconifying the frame when selected and retrying the selection
     * up to three times.
     * @param s as in <tt>JInternalFrame</tt>
     */
    public void setSelected(boolean s) {
        // Deiconifies before selecting, then tries super.setSelected up to three times, logging
        // NullPointerException and ClassCastException; any other exception, including a veto, ends
        // in an error dialog. After the attempts, even if all three threw, the windows list is
        // updated, and selecting also refreshes button states and clears the status bar.
        try{
          if (s && isIcon()) setIcon(false);
          for (int i = 0;i<3;i++){
              try {
                 super.setSelected(s);
                 break;
              } catch (NullPointerException e) {
                  d.log(e);
              } catch (ClassCastException e) {
                  d.log(e);
              }
          }
                      guiFrame.updateWindowsList();
                  if (s) {

                      if(networkPanel!=null)networkPanel.updateButtonAndMenuStates();
                      guiFrame.statusBar.clear();
                  }
         } catch (Exception e) {
                    new GarverenGUIError(e);
           }
       }

    /**
     * getTitle is called from this class here, so toString gives the plain title even when Swing
     * calls toString.
     */
    public String toString() {
        return getTitle();
    }

    /**
     * Pronel panels use the title; otherwise the home class name, or the short file name when the
     * panel has no home class. Empty when there is no panel or reading fails.
     */
    protected String getNetName() {
        if(networkPanel!=null){
            try {
                 if(networkPanel instanceof PronelPanel)
                    return getTitle();

                 if(networkPanel.getHomeClass()!=null) {
                     networkPanel.getHomeClass().getName();
                     return networkPanel.getHomeClass().getName();
                 }
                 else {
                    return getShortFileName();
                 }

            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }
        return "";
    }

    /**
     * File name without directory and without a net, hkb or oobn suffix: /x/alarm.v2.net gives
     * alarm.v2. The title is used when there is no ClassInfo or path, and a leading dot as in .net
     * is kept because offset must be above 0.
     */
    protected String getShortFileName() {
        if(classInfo==null) {
            return this.getTitle();
        }
        final String pathname=classInfo.getPathName();
        if(pathname==null || pathname.length()==0) {
            return getTitle();
        }
        String shortName=pathname;
        int offset;
        if((offset=pathname.lastIndexOf(File.separator))>=0) {
            //removes directory
            shortName=pathname.substring(offset+1);
        }

        if((offset=shortName.lastIndexOf("."))>0) {

            final String suffix=shortName.substring(offset+1);

            if(suffix.equals("net") || suffix.equals("hkb") || suffix.equals("oobn")) {
                shortName=shortName.substring(0,offset); // remove suffix
            }
        }
        return shortName;
    }


    /**
     * Called if a domain is saved into the OOBN format.
     */
    private void convertDomainToClass(String connectedClassName) throws ExceptionGarveren {
        // Turns the domain model into a class for an OOBN save: node names in a copy's domain are
        // legalized, the domain is added to the selected project under connectedClassName, and the
        // frame is reinstalled with the result while keeping the old model.
        ClassInfo ci = new ClassInfo(classInfo);
        Domain domain = ci.getDomain();
        try {
        	for(COM.garveren.HAPI.Node n : domain.getNodes())
        	{
        		GarverenGUIUtils.legalizeNodeName(n, networkPanel.getHome());
        	}
        	}catch(Exception e){d.log(e);}
        ci.setCls(guiFrame.getSelectedProject().addDomain(domain, connectedClassName));
        ci.isCompiled();
        networkPanel.setContainsUncompiledChanges(true);
        replaceNetwork(ci, false, false);
    }
    /**
     * True when no node name contains a dot, or when domain is null; a failure while reading names
     * counts as invalid.
     */
    private static boolean oobnValidNodeNamingConventions(Domain domain) {
        if (domain==null) {
            return true;
        }
        try {
            NodeList nl = domain.getNodes();

            for (COM.garveren.HAPI.Node n : nl) {

                String nName = n.getName();

                if (nName.contains(".")) {
                    return false;
                } // Nodenames with dots are not allowed
            }
        } catch (Exception e) {d.log(e);
            return false;
        }
        return true;
    }

    /**
     * Asks whether an OOBN net that is instantiated elsewhere or contains
     * instances should be saved before closing.
     * @return false if saving was requested and failed
     */
    private boolean reallyCloseOOBNNet() throws ExceptionGarveren {
            // Asks about saving when HR_Instantiated_in is non-blank or the model contains
            // instance nodes; yes returns whether saving as type 3 succeeded, no removes the
            // autosave file. Returns true when no question was needed.
            String instantiatedIn = networkPanel.getHome().getAttribute("HR_Instantiated_in");
            boolean closedChanged = (instantiatedIn != null && instantiatedIn.trim().length()>0) || networkPanel.containsInstanceNodes();

            if( closedChanged) {
                int y_or_n = JOptionPane.showConfirmDialog(guiFrame,
                    getTitle() + GarverenGUIConstants.get(
                    "MISCELLANEOUS_really_close_oobn_prompt"),
                    GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
                     JOptionPane.YES_NO_OPTION,
                     JOptionPane.QUESTION_MESSAGE,
                     null);
                if (y_or_n==JOptionPane.YES_OPTION) {
                    return saveFile(3) != 0;
                }
                removeAutoSaveFile(this.getTitle());
            }
        return true;
    }

    public void toggleTableMode() throws ExceptionGarveren {
        // Swaps between the tabbed holder (mode 1) and the framed holder (mode 0).
        if (tablePanel == tabbedTablePanel) {
            setTableMode(0);
        } else {
            setTableMode(1);
        }
    }

    /**
     * Moves the open tables to the other holder: remembers visibility and the visible and hidden
     * table lists, hides the tables, switches holders, shows them again if they were visible and
     * hands the lists to the new holder. Asking for the current mode does nothing, and any value
     * other than 1 selects the framed holder.
     */
    public void setTableMode(int mode) throws ExceptionGarveren {
        if ((mode == 1 && tablePanel == tabbedTablePanel) ||
                (mode == 0 && tablePanel == framedTablePanel)) {
            return;
        }

        boolean wasVisible = showTables;
        LinkedList<NodeTableFrame> visible = tablePanel.getVisibleTables();
        LinkedList<NodeTableFrame> hidden = tablePanel.getHiddenTables();

        showTableWindow(false);

        if (mode == 1) {
            tablePanel = tabbedTablePanel;
        } else {
            tablePanel = framedTablePanel;
        }

        showTableWindow(wasVisible);
        tablePanel.update(visible, hidden);
    }

    public void addModeChangeListener(ModeChangeListener listener) {
        if (modeChangeListeners == null) {
            modeChangeListeners = new LinkedList<ModeChangeListener>();
        }

        modeChangeListeners.add(listener);
    }

    public void removeModeChangeListener(ModeChangeListener listener) {
        if (modeChangeListeners != null) {
            modeChangeListeners.remove(listener);
        }
    }

    /**
     * Calls listeners in registration order on the calling thread; adding or removing a listener
     * from inside modeChanged would make the LinkedList iteration throw
     * ConcurrentModificationException.
     */
    protected void fireModeChanged(int mode) {
        if (modeChangeListeners != null) {
            for (ModeChangeListener listener : modeChangeListeners) {
                listener.modeChanged(mode);
            }
        }
    }

    protected void isPrinting(boolean b) {
        isPrinting = b;
    }

    /**
     * Asks only while printing; only an explicit No cancels the close, so dismissing the dialog
     * lets it go on.
     */
    protected boolean cancelBecauseOfPrint() {
        if ( ! isPrinting()) {
            return false;
        }
        int answer = JOptionPane.showConfirmDialog(guiFrame,
                GarverenGUIConstants.get("PRINTER_close_printing_network"),
                getTitle(),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE);
        if (answer == JOptionPane.NO_OPTION) {
            return true;
        }
        return false;
    }

    protected boolean isPrinting() {
        return isPrinting;
    }

    /**
     * null listeners are ignored; the list is created on first use and does not reject duplicates.
     */
    public void addTraversalFrameListener(TraversalFrame.TraversalFrameListener l) {
        if (l == null) {
            return;
        }

        if (traversalFrameListeners == null) {
            traversalFrameListeners = new LinkedList<TraversalFrame.TraversalFrameListener>();
        }

        traversalFrameListeners.add(l);
    }

    public void removeTraversalFrameListener(TraversalFrame.TraversalFrameListener l) {
        if (l == null ||
                traversalFrameListeners == null) {
            return;
        }

        traversalFrameListeners.remove(l);
    }

    protected void fireTraversalFrameOwnerClosed() {
        if (traversalFrameListeners == null) {
            return;
        }
        // notify on a copy of the listener list
        LinkedList<TraversalFrame.TraversalFrameListener> local=new LinkedList<TraversalFrame.TraversalFrameListener>();
        // Iterating a copy lets a listener remove itself from inside ownerClosed without breaking
        // the loop.
        local.addAll(traversalFrameListeners);
        for (TraversalFrame.TraversalFrameListener listener : local) {
            listener.ownerClosed();
        }
    }

    /**
     * Iterates the live list and passes the belief bar domain, so beliefBars must exist and
     * listeners must not add or remove themselves from ownerRecompiled.
     */
    protected void fireTraversalFrameOwnerRecompiled() {
        if (traversalFrameListeners == null) {
            return;
        }

        for (TraversalFrame.TraversalFrameListener listener :
                traversalFrameListeners) {
            listener.ownerRecompiled(beliefBars.getDomain());
        }
    }

    public boolean isTableWindowShowing()
    {
    	return showTables;
    }

    /**
     * Receives MODE_EDIT, MODE_RUN or MODE_RECOMPILE from fireModeChanged.
     */
    protected interface ModeChangeListener {

        public void modeChanged(int mode);
    }

    /**
     * A control-click or right-click on the title bar opens the network name pane.
     */
    private class TitleFieldListener extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            if (e.isControlDown() || SwingUtilities.isRightMouseButton(e)) {
                guiFrame.activateNetworkNamePane();
            }
        }
    }

    /**
     * Writes an action's LongDescription to the status bar while the pointer is over its button
     * and clears it on exit.
     */
    private class MouseHandler extends MouseAdapter {

        private GarverenGUIFrame.StatusBar status;

        public MouseHandler(GarverenGUIFrame.StatusBar statusField) {
            this.status = statusField;
        }

        public void mouseEntered(MouseEvent e) {

            if (e.getSource() instanceof AbstractButton) {

                Action a = ((AbstractButton) e.getSource()).getAction();

                if (a != null) {
                    String desc = (String) a.getValue("LongDescription");
                    status.write(desc);
                }
            }
        }

        public void mouseExited(MouseEvent e) {

            if (e.getSource() instanceof AbstractButton) {

                Action a = ((AbstractButton) e.getSource()).getAction();

                if (a != null) {
                    status.clear();
                }
            }
        }
    }

    /**
     * Toggle button that drops its popup below itself when selected and hides it when deselected;
     * the popup closing for any reason deselects the button, so the two stay in step.
     */
    public static class MenuButton extends JToggleButton {

        public JPopupMenu popup;
        public boolean useHelpMouseListener = false;

        public MenuButton(String text, JPopupMenu menu) {
            super(text);
            popup = menu;
            addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        MenuButton src = MenuButton.this;
                        if (src.isSelected()) {
                            popup.show(src, 0, src.getBounds().height);
                        } else {
                            popup.setVisible(false);
                        }
                    }
                }
            );
            popup.addPopupMenuListener(new PopupMenuListener() {

                public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                }
                public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                    setSelected(false);
                }
                public void popupMenuCanceled(PopupMenuEvent e) {
                }

            });
        }
    }

    /**
     * With the project explorer, closing a normal network frame only hides it; traversal frames
     * are always torn down. Without it, closeWindow decides, and doCloseWindow runs unless the
     * answer is ASK_ANSWERED_NO.
     */
    protected class CloseListener extends InternalFrameAdapter {

        public void internalFrameClosing(InternalFrameEvent e) {
            if (Garveren.USEPROJECTFRAME) {
                try {
                    if (e.getInternalFrame() instanceof TraversalFrame) {
                        doCloseWindow();
                    } else {
                        GarverenNetworkFrame.this.setVisible(false);
                    }
                } catch (Exception ee) {
                    new GarverenGUIError(ee);
                }
            } else {
                try {
                    if (e.getInternalFrame() instanceof TraversalFrame) {
                        doCloseWindow();
                    } else if ( closeWindow(false, 0)    != ASK_ANSWERED_NO) {
                        doCloseWindow();
                    }
                } catch (Exception ee) {
                    new GarverenGUIError(ee);
                }
            }
        }
    }

    /**
     * Restores the full menu bar whenever a frame is activated and at least one network frame
     * exists.
     */
    protected class ActivatedListener extends InternalFrameAdapter {

        public void internalFrameActivated(InternalFrameEvent e) {
            try {
            	if(Garveren.mainFrame.getAllNetworkFrames().length > 0)
            		Garveren.mainFrame.maximizeMenuBar();
            } catch (Exception ee) {
            	new GarverenGUIError(ee);
            }
        }
    }

    /**
     * Rearranges the icons; when no network frame is selected afterwards, the menu bar is
     * minimized and the windows menu re-enabled.
     */
    private class IconifiedListener extends InternalFrameAdapter {

        public void internalFrameIconified(InternalFrameEvent e) {
            guiFrame.arrangeIcons();
            if (guiFrame.getSelectedNetworkFrame() == null) {
                guiFrame.minimizeMenuBar();
                Garveren.mainFrame.reenableWindowsMenu();
            }
            guiFrame.statusBar.clear();
        }
    }

    /**
     * Restores the menu bar if it was minimized, then clears the status bar.
     */
    private class DeiconifiedListener extends InternalFrameAdapter {

        public void internalFrameDeiconified(InternalFrameEvent e) {

            if (guiFrame.menuIsMinimized()) {
                guiFrame.maximizeMenuBar();
            }
            guiFrame.statusBar.clear();
        }
    }

    /**
     * Keeps the table width limit in line with the frame width while visible, and lets the button
     * scroller react to the new size.
     */
    class ResizedListener extends ComponentAdapter {

        public void componentResized(ComponentEvent e) {
            GarverenNetworkFrame c = (GarverenNetworkFrame) e.getSource();

            if (c.isVisible() && tablePanel!=null) {
                tablePanel.setMaxTableWidth(c.getWidth(),showTables);
            }
            buttonScroller.resized();
        }
    }
}
