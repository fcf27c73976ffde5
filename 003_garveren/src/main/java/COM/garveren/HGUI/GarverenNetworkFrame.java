/*
 * An internal desktop window that holds one network model and moves it between an edit view and a
 * run view. Each constructor resolves a ClassInfo and a NetworkPanel. preInitialize builds the
 * edit toolbar and table holders before the panel exists, and postInitialize wraps the panel in a
 * scroller above a log view. installNetwork and replaceNetwork later swap in another model, and
 * empty tears one down and deletes it. setRunToolBar and setEditToolBar switch modes; they share
 * the belief bar panel, the saved selection, the open monitors and the split-pane dividers, and
 * they notify mode listeners. saveFile chooses between save and saveAs, save mirrors node
 * positions with flipNet around writing some file types, and closing runs through closeWindow and
 * then doCloseWindow.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.Attribute;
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
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.plaf.basic.BasicInternalFrameUI;

/**
 * Serves as the ActionListener of the run toolbar's edit mode button, and dispatches in
 * actionPerformed on the commands "EditMode" and "RunMode".
 */
public class GarverenNetworkFrame extends JInternalFrame implements ActionListener {
    /**
     * The model this frame shows, together with its path, file type and log file. Many methods
     * dereference it without a null check, and empty sets it back to null.
     */
    private ClassInfo classInfo=null;
    
    /**
     * Action commands of the edit toolbar buttons. createEditToolBar sets these strings on the
     * buttons and getEditButton searches by them, so a constant and the command on its button must
     * stay equal.
     */
    protected static final String NODE_PROPERTIES_ACTION="NodeProperties";
    protected static final String NODE_TABLE_ACTION="PrintNodeTable";
    protected static final String PRINT_NETWORK_ACTION="PrintNetwork";
    protected static final String SELECT_ACTION="SelectTool";
    protected static final String DISCRETE_CHANCE_ACTION="DCNodeTool";
    protected static final String CONTINUOUS_CHANCE_ACTION="CCNodeTool";
    protected static final String LINK_ACTION="LinkTool";
    protected static final String UTILITY_ACTION="UtilityTool";
    protected static final String FUNCTION_ACTION="FunctionTool";
    protected static final String DISCRETE_FUNCTION_ACTION="DiscreteFunctionTool";
    protected static final String DISCRETE_DECISION_ACTION="DecisionTool";
    protected static final String INSTANCE_ACTION="InstanceTool";
    protected static final String REVERSE_LINK_ACTION="ReverseLink";
    protected static final String ADD_STATE_ACTION="AddState";
    protected static final String REMOVE_STATE_ACTION="RemoveState";
    protected static final String TABLE_WINDOW_ACTION="ShowTableWindow";
    protected static final String ARRANGE_TABLES_ACTION="ArrangeTables";
    protected static final String EM_LEARNING_ACTION="LearnTables";
    protected static final String RUN_ACTION="RunMode";
    protected static final String EDIT_ACTION="EditMode";
    protected static final String ADD_TEXTLABEL_ACTION = "AddTextLabel";

    
    /**
     * Replaces the model reference without rebuilding the panel; installNetwork is the path that
     * also rebuilds the view.
     */
    protected void setClassInfo(ClassInfo classInfo){
        this.classInfo=classInfo;
    }
    
    public ClassInfo getClassInfo(){
        return this.classInfo;
    }
    
    // ActionCommand, Button Type, Button Icon, Tooltip Text, Gap before, Help file
    private final String[] EDIT_ACTIONS={
            NODE_PROPERTIES_ACTION,"Button","nodeproperties.gif","Node properties","0",GarverenHelpConstants.HELP_FILE_node_properties,
            NODE_TABLE_ACTION,"Button","printnodetable.gif","Print node table","10",GarverenHelpConstants.HELP_FILE_print_node_table,
            PRINT_NETWORK_ACTION,"","","","",GarverenHelpConstants.HELP_FILE_print_network,
            SELECT_ACTION,"ToggleButtonGroup","arrow.gif","Select tool","10",GarverenHelpConstants.HELP_FILE_select,
            DISCRETE_CHANCE_ACTION,"ToggleButtonGroup","dnode.gif","Discrete chance tool","0",GarverenHelpConstants.HELP_FILE_discrete_chance_node,
            CONTINUOUS_CHANCE_ACTION,"ToggleButtonGroup","cnode.gif","Continuous chance tool","0",GarverenHelpConstants.HELP_FILE_continuous_chance_node,
            LINK_ACTION,"ToggleButtonGroup","edge.gif","Link tool","0",GarverenHelpConstants.HELP_FILE_link,
            UTILITY_ACTION,"ToggleButtonGroup","utility.gif","Utility tool","0",GarverenHelpConstants.HELP_FILE_utility_node,
            FUNCTION_ACTION,"ToggleButtonGroup","function.gif","Function tool","0",GarverenHelpConstants.HELP_FILE_function_node,
            DISCRETE_FUNCTION_ACTION,"ToggleButtonGroup","function.gif","Discrete function tool","0",GarverenHelpConstants.HELP_FILE_discrete_function_node,
            DISCRETE_DECISION_ACTION,"ToggleButtonGroup","decision.gif","Discrete decision tool","0",GarverenHelpConstants.HELP_FILE_decision_node,
            INSTANCE_ACTION,"ToggleButtonGroup","instancenode.gif","Instance node tool","0",GarverenHelpConstants.HELP_FILE_instance_node,
            ADD_TEXTLABEL_ACTION, "ToggleButtonGroup", "textlabel.png","Add Text Label", "0",GarverenHelpConstants.HELP_FILE_textlabel,
            REVERSE_LINK_ACTION,"Button","dblarrow.gif","Reverse selected link","10",GarverenHelpConstants.HELP_FILE_reverse_link,  
            ADD_STATE_ACTION,"Button","plus.gif","Add state","10",GarverenHelpConstants.HELP_FILE_add_state,
            REMOVE_STATE_ACTION,"Button","minus.gif","Delete state","0",GarverenHelpConstants.HELP_FILE_del_state,
            TABLE_WINDOW_ACTION,"ToggleButton","tablewindow.gif","Show node tables","10",GarverenHelpConstants.HELP_FILE_node_edit,
            ARRANGE_TABLES_ACTION,"Button","arrangetables.gif","Arrange tables","0",GarverenHelpConstants.HELP_FILE_arrange_tables_button,
            EM_LEARNING_ACTION,"Button", "em.gif", "EM learning","10",GarverenHelpConstants.HELP_FILE_Learning_EM,
            RUN_ACTION,"Button", "run.gif", "Switch to Run Mode","10",GarverenHelpConstants.HELP_FILE_run_mode,};
    /**
     * One action per six-column row of EDIT_ACTIONS, in the same order. createEditToolBar steps
     * through that table six strings at a time and takes entry i/6 here, so the text label row at
     * index 72 uses entry 12. Adding, removing or reordering a row in one array needs the same
     * change in the other. These actions are built from Garveren.mainFrame during field
     * initialization, so the main frame must exist before any frame of this class is created. The
     * node table, print network and EM learning rows get a newly built action instead.
     */
    private final GarverenGUIEventHandler.GarverenAction[] EDIT_ACTION_EVENTS={
            new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(Garveren.mainFrame),
            new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction(),            
            new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction(),
            new GarverenGUIEventHandler.MENU_EDIT_Select_ToolAction(Garveren.mainFrame),
            new GarverenGUIEventHandler.MENU_EDIT_Discrete_Chance_ToolAction(Garveren.mainFrame),             
            new GarverenGUIEventHandler.MENU_EDIT_Continuous_Chance_ToolAction(Garveren.mainFrame),              
            new GarverenGUIEventHandler.MENU_EDIT_Link_ToolAction(Garveren.mainFrame),      
            new GarverenGUIEventHandler.MENU_EDIT_Utility_ToolAction(Garveren.mainFrame),            
            new GarverenGUIEventHandler.MENU_EDIT_Function_ToolAction(Garveren.mainFrame),             
            new GarverenGUIEventHandler.MENU_EDIT_Discrete_Function_ToolAction(Garveren.mainFrame),             
            new GarverenGUIEventHandler.MENU_EDIT_Decision_ToolAction(Garveren.mainFrame),             
            new GarverenGUIEventHandler.MENU_EDIT_Instance_ToolAction(Garveren.mainFrame),             
            new GarverenGUIEventHandler.MENU_EDIT_TextLabel_ToolAction(Garveren.mainFrame),
            new GarverenGUIEventHandler.MENU_EDIT_Reverse_LinkAction(Garveren.mainFrame),   
            new GarverenGUIEventHandler.MENU_EDIT_Add_StateAction(Garveren.mainFrame),                 
            new GarverenGUIEventHandler.MENU_EDIT_Delete_StateAction(Garveren.mainFrame),                 
            new GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction(),                  
            new GarverenGUIEventHandler.MENU_VIEW_Arrange_TablesAction(),                  
            new GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction(Garveren.mainFrame),
            new GarverenGUIEventHandler.MENU_NETWORK_Run_modeAction(Garveren.mainFrame)
    };
    /**
     * Buttons of each toolbar, found by getButton through their action command. editButtons is
     * filled by createEditToolBar and updateEditToolBar. runButtons is filled at the end of
     * createRunToolBar from the toolbar's non-separator components.
     */
    LinkedList<AbstractButton> editButtons=new LinkedList<AbstractButton>();
    LinkedList<AbstractButton> runButtons=new LinkedList<AbstractButton>();
    
    /**
     * Run-mode panel listing the nodes with their beliefs. It is null until the first switch to
     * run mode. setRunToolBar reuses it across switches unless uncompiled changes exist or a
     * domain is passed in.
     */
    BeliefBarPanel beliefBars=null;
    /**
     * Whether the belief bars sit to the left of the network in run mode. preInitialize seeds it
     * from the preferences, and enableBeliefBar and disableBeliefBar change it.
     */
    protected boolean beliefBarsShown=true;
    
    protected boolean beliefBarsIsShown(){
        return this.beliefBarsShown;
    }
    
    /**
     * Internal frame for input panels. It is created on the first openInputPanelFrame call that
     * finds them needed; after that it is only hidden, shown and re-pointed at a domain.
     */
    InputPanelFrame inputPanelFrame=null;
    
    /**
     * Junction forest view for the compiled model. It is disposed and cleared when the frame
     * leaves run mode and when it closes.
     */
    private JunctionForest junctionTrees=null;
    /**
     * Created by the first createRunToolBar call and kept across later rebuilds of the run
     * toolbar.
     */
    DBNCompilationModeIndicator compilationMethodIndicator;
    
    public JunctionForest getJunctionForest() {
        return this.junctionTrees;
    }
    
    public void setJunctionForest(JunctionForest junctionTrees) {
        this.junctionTrees=junctionTrees;
    }
    
    String[] RunToolBarActions={"MENU_EDIT_Node_PropertiesAction",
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
     * Filled by createEditToolBar from preInitialize. updateEditToolBar may later add or remove
     * the CDVT button.
     */
    private JToolBar editToolBar = new JToolBar();
    /**
     * Empty until the first switch to run mode builds it with createRunToolBar. While it is empty,
     * getRunButton answers with a shared dummy button.
     */
    private JToolBar runToolBar = new JToolBar();
    
    /**
     * Run-mode split with the belief bars on the left and the network scroller on the right.
     */
    JSplitPane runModePanel=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    /**
     * Divider position of the run split in pixels. It starts at 225; setEditToolBar overwrites it
     * with the split's current divider location, and setRunToolBar and enableBeliefBar re-apply
     * it.
     */
    private int runModeDividerLocation=225;
    
    protected int getRunModeDividerLocation(){
        return runModeDividerLocation;
    }
    
    /**
     * Edit-mode split with the table holder on top and the network scroller below. It is installed
     * only while tables are shown.
     */
    JSplitPane editModePanel=new JSplitPane(JSplitPane.VERTICAL_SPLIT); 
    /**
     * Outermost split, with the current view on top and the log view below.
     */
    JSplitPane logFilePanel=new JSplitPane(JSplitPane.VERTICAL_SPLIT); 
    /**
     * Strip at the top of the frame that holds the button scroller and, when shown, the node
     * selector.
     */
    MultiToolbarPanel allToolbars=new MultiToolbarPanel(false);
    /**
     * Wraps the current toolbar; setInternal swaps the edit and run toolbars in and out.
     */
    ScrollButtons buttonScroller;
    /**
     * True from setRunToolBar until setEditToolBar. save uses it to pick the run domain, and
     * saveFile uses it to push tables back to the class before writing.
     */
    public boolean runMode;
    protected GarverenGUIFrame guiFrame;
    protected NetworkPanel networkPanel;
    protected NetworkPanel getNetworkPanel(){
        return this.networkPanel;
    }
    
    
    /**
     * Both table holders are built up front. tablePanel points at one of them: preInitialize
     * chooses it from the table_mode preference and setTableMode switches it, handing the current
     * table lists to the other holder through update.
     */
    private TableHolder tabbedTablePanel=new TabbedTablePanel();
    private TableHolder framedTablePanel=new TablePanel(this);
    protected TableHolder tablePanel;
    private boolean showTables=false;
    
    /**
     * Owning project, assigned once through setProject.
     */
    private GarverenProject garverenProject;
    public GarverenProject getProject(){
        // Checked only when assertions are enabled.
        assert(GarverenGUIFrame.getInstance()!=null);
        return this.garverenProject;
    }
    /**
     * The asserts fire only when assertions are enabled. Without them, a null project and a
     * second, different project each show an error dialog, and the assignment still happens
     * afterwards.
     */
    private void setProject(GarverenProject garverenProject){
        assert(garverenProject!=null):"A frame's project must be set to a non-null project!";
        assert(this.garverenProject==null || this.garverenProject==garverenProject):"A frame never changes project, ever!";
        if (garverenProject==null)
            new GarverenGUIError("A Frame was assigned to  a null project. Please send a bug report on this issue.");
        if (this.garverenProject!=null)
            new GarverenGUIError("An attempt to change the project of a frame was made. Please send a bug report on this issue.");
        this.garverenProject=garverenProject;
    }
    /**
     * Its domain is enabled for the matrix in run and recompile modes and disabled in edit mode,
     * by the mode listener registered in preInitialize. The listener does nothing while this is
     * null.
     */
    protected DataMatrixPropagator propagator=null;
    
    /**
     * Rebuilt by postInitialize. It moves between the log split, the edit split and the run split
     * as the mode and the table view change.
     */
    private JScrollPane networkScroller;
    /**
     * Log view under the network; dispose closes it.
     */
    private LogFileView logFileView;
    
    protected JScrollPane getNetworkScroller(){
        return this.networkScroller;
    }
    
    protected void setNetworkScroller(JScrollPane networkScroller){
        this.networkScroller=networkScroller;
    }
    

    boolean evidenceIsLocked=false;
    /**
     * Created in postInitialize only on the first, non-installed initialization.
     */
    protected GarverenGUIErrorList errorList;
    
    /**
     * North pane of the Basic look-and-feel UI, taken in preInitialize. It may be null, so every
     * use checks it first.
     */
    JComponent titleBar;
    /**
     * Daemon that blinks the recompile button while uncompiled changes exist.
     */
    private BlinkButtonDaemon blinker;
    
    /**
     * Flip modes for installNetwork. MODE_FLIP builds the panel with flipping on and MODE_NO_FLIP
     * with it off. save passes MODE_NO_FLIP when it reinstalls a domain whose positions it flips
     * back itself.
     */
    private static final int MODE_NO_FLIP=0;
    private static final int MODE_FLIP=1;
    
    /**
     * Panel kept aside while the Pronel container is shown, and put back by removePronelPanel. The
     * two names are the title and the log file name used when the container's domain becomes a
     * class.
     */
    private NetworkPanel normalNetworkPanel;
    private String pronelProjectName;
    private String pronelLogFileName;
    
    /**
     * Creates a new empty class named name in the selected project, backed by the log file "<log
     * dir><name>.hlg" and marked as a scratch model. Here preInitialize runs before the project is
     * set, while the domain constructor sets the project first. License failures end the JVM after
     * a message. Any other failure shows an error and returns before postInitialize, which leaves
     * the frame without a scroller, toolbar strip or log view.
     */
    public GarverenNetworkFrame(String name) {
        // With project frames in use, the last flag turns off the iconify button.
        super(name,true,true,true,!Garveren.USEPROJECTFRAME);
        
        GarverenGUIFrame guiFrame=GarverenGUIFrame.getInstance();
        preInitialize(guiFrame,null);
        
        GarverenProject garverenProject=guiFrame.getSelectedProject();
        this.setProject(garverenProject);

        try {
            
            COM.garveren.HAPI.Class cls=new COM.garveren.HAPI.Class(garverenProject.getClassCollection(),name);
            String logFileName=guiFrame.getLogFileDir()+name+".hlg";
            classInfo=new ClassInfo(cls,logFileName);
            classInfo.setAsScratchModel();
            classInfo.openLogFile(false);
            // The path stays empty. getShortFileName and getFullFileName treat an empty path as a
            // model without a file and fall back to the title.
            classInfo.setPathNameWithoutLogfileSideEffect("");
            networkPanel=new NetworkPanel(this,cls);
            
            Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
            
        } catch (ExceptionExpiredLicense e3) {
            // License errors are fatal: after the message, the JVM exits with status 0.
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            new GarverenGUIError(GarverenGUIConstants.get("str_license_expired"),true);
            System.exit(0);
        } catch (ExceptionInvalidLicense e3) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            new GarverenGUIError(GarverenGUIConstants.get("str_no_valid_license_data_found"),true);
            System.exit(0);
        } catch (ExceptionIO e3) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            // If the ExceptionIO arrives before classInfo was built, the license-file message is
            // shown instead of the exception's own text.
            if (this.classInfo==null)
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_open_license_file"),true);
            else new GarverenGUIError(e3);
            System.exit(0);
        } catch (Exception e2){
            // networkPanel may still be null here. Returning skips postInitialize, so the frame
            // gets no content.
            new GarverenGUIError(e2);
            return;
        }
        postInitialize(false);
    }
    
    /**
     * Wraps an existing domain instead of creating a class. The log file name is the log directory
     * plus name, with no extension added. Errors are handled as in the name-only constructor.
     */
    public GarverenNetworkFrame(String name, Domain domain) {
        super(name,true,true,true,!Garveren.USEPROJECTFRAME);
        
        GarverenGUIFrame guiFrame=GarverenGUIFrame.getInstance();
        this.setProject(guiFrame.getSelectedProject());
        preInitialize(guiFrame,null);
        

        try {
            
            String logFileName=guiFrame.getLogFileDir()+name;
            classInfo=new ClassInfo(null,false,domain,true,3,logFileName);
            classInfo.openLogFile(false);
            classInfo.setPathNameWithoutLogfileSideEffect("");
            networkPanel=new NetworkPanel(this,domain);
            Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
            
        } catch (ExceptionExpiredLicense e3) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            new GarverenGUIError(GarverenGUIConstants.get("str_license_expired"),true);
            System.exit(0);
        } catch (ExceptionInvalidLicense e3) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            new GarverenGUIError(GarverenGUIConstants.get("str_no_valid_license_data_found"),true);
            System.exit(0);
        } catch (ExceptionIO e3) {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            if (this.classInfo==null)
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_open_license_file"),true);
            else new GarverenGUIError(e3);
            System.exit(0);
        } catch (Exception e2){
            new GarverenGUIError(e2);
            return;
        }
        postInitialize(false);
    }

    /**
     * Opens a frame for an existing model of project. The field receives a new ClassInfo built
     * from classInfo. The title comes from the class name, or from the path name for a plain
     * domain, and is then replaced by the short file name. A compiled model starts directly in run
     * mode on its compiled domain, with the log file reopened. Errors are shown, and the frame is
     * left as far as it got.
     */
    public GarverenNetworkFrame(ClassInfo classInfo, GarverenProject project) {
        super("",true,true,true,!Garveren.USEPROJECTFRAME);
        this.classInfo=new ClassInfo(classInfo);
        GarverenGUIFrame guiFrame=GarverenGUIFrame.getInstance();
        this.setProject(project);
        // With assertions enabled, this checks that the project is present and that every open
        // frame already belongs to a project.
        assert(project!=null && GarverenGUIFrame.allFramesHaveProjects());
        
        try {
            String className;
            if (classInfo.isClass()) className=classInfo.getCls().getName();
            else className=classInfo.getPathName();
            classInfo.openLogFile(false);
            preInitialize(guiFrame,className);
            if (classInfo.isClass()) {
                networkPanel=new NetworkPanel(this,classInfo.getCls());
            }else {
                networkPanel=new NetworkPanel(this,classInfo.getDomain());
            }
            
            Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
            // Replaces the title set by preInitialize with the file name minus its directory and a
            // known extension; "/d/model.oobn" gives "model".
            this.setTitle(getShortFileName());
            
            postInitialize(false);
            
            networkPanel.respawnCDVT();
            
            if (classInfo.isCompiled()) {
                setRunToolBar(classInfo.getCompiledDomain());
                classInfo.openLogFile(true);
            }
            
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
        assert(GarverenGUIFrame.allFramesHaveProjects()):"Invariant";
    }
    
    /**
     * Builds only the Swing frame. No project, model, toolbars or listeners are set up, so the
     * rest of this class needs them supplied elsewhere before use.
     */
    public GarverenNetworkFrame(String name, boolean closable, boolean arg3, boolean arg4, boolean b) {
        super(name,  closable,  arg3,  arg4,  b);
        
    }
    
    /**
     * Installs with the log file left closed and flipping on.
     */
    protected void installNetwork(ClassInfo classInfo){
        installNetwork(classInfo,false,MODE_FLIP);
    }
    
    protected void installNetwork(ClassInfo classInfo,int flipMode){
        installNetwork(classInfo,false,flipMode);
    }
    
    protected void installNetwork(ClassInfo classInfo,boolean openLogFile){
        installNetwork(classInfo,openLogFile,MODE_FLIP);
    }
    
    /**
     * Makes classInfo the frame's model and rebuilds the view for it. Source lists of a plain
     * domain are deleted first, and the panel is built with flipping as flipMode says.
     * postInitialize(true) rebuilds the scroller, toolbar strip and log split without adding the
     * window listeners again. A compiled model then enters run mode on its compiled domain and
     * reopens its log file; otherwise the edit toolbar is installed. Within this class it is
     * reached only through replaceNetwork, which tears the previous model down first.
     */
    protected void installNetwork(ClassInfo classInfo,boolean openLogFile,int flipMode){
        try{
            this.classInfo=classInfo;
            if (this.classInfo.getNetworkModel() instanceof Domain)
                ((Domain)this.classInfo.getNetworkModel()).deleteSourceLists();
            this.classInfo.openLogFile(openLogFile);
            networkPanel=new NetworkPanel(this,this.classInfo.getNetworkModel(),flipMode==MODE_FLIP);
            Garveren.helpManager.registerComponent(networkPanel, GarverenHelpConstants.HELP_FILE_network_window);
            this.setTitle(getShortFileName());
            
            // Passing true skips sizing, close handling and listener registration, which were done
            // when the frame was first built.
            postInitialize(true);
            
            networkPanel.respawnCDVT();
            if (this.classInfo.isCompiled()) {
                setRunToolBar(this.classInfo.getCompiledDomain());
                this.classInfo.openLogFile(true);
            } else {
                setEditToolBar();
            }
            
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
    }
    
    /**
     * Tears down the current model with empty, which deletes the model and its log file, and then
     * installs classInfo.
     */
    protected void replaceNetwork(ClassInfo classInfo){
        empty();
        installNetwork(classInfo);
    }
    
    protected void replaceNetwork(ClassInfo classInfo,int flipMode){
        empty();
        installNetwork(classInfo,flipMode);
    }
    
    protected void replaceNetwork(ClassInfo classInfo,boolean openLogFile){
        empty();
        installNetwork(classInfo,openLogFile);
    }

    /**
     * Used by convertDomainToClass. With closeInstances false the old model and log file survive,
     * because the same domain lives on inside the new class.
     */
    private void replaceNetwork(ClassInfo classInfo,boolean openLogFile,boolean closeInstances){
        empty(closeInstances);
        installNetwork(classInfo,openLogFile);
    }
    
    protected void empty(){
        empty(true);
    }
    
    /**
     * Detaches the frame from its model. With closeInstances true, the network model and its log
     * file on disk are deleted first. A model that is already gone (ExceptionObjectNotAlive) is
     * ignored; other failures are shown and the teardown continues. Afterwards the content pane
     * and the tables are empty, the table window button is unselected, and networkPanel and
     * classInfo are null, so isEmpty returns true.
     */
    private void empty(boolean closeInstances){
        try {
            if(closeInstances && classInfo!=null){
                classInfo.getNetworkModel().delete();
                classInfo.getLogFile().delete();
            }
        } catch (ExceptionObjectNotAlive e) {
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        beliefBars=null;
        networkPanel=null;
        this.getContentPane().removeAll();
        if(tablePanel!=null){
            tablePanel.clear();
        }           
        
        // The cast holds because the table window row is of type "ToggleButton", which
        // createEditToolBar turns into a JToggleButton. getEditButton gives null if no such button
        // exists.
        JToggleButton tableWindowButton = (JToggleButton)getEditButton(TABLE_WINDOW_ACTION);
        if (tableWindowButton!=null)
            tableWindowButton.setSelected(false);     
        
        classInfo=null;
    }
    
    /**
     * True after empty, or while no panel has been built yet.
     */
    protected boolean isEmpty(){
        return this.networkPanel==null;
    }
    
    /**
     * Replaces the frame content with a Pronel container on domain. The normal panel is kept in
     * normalNetworkPanel, and networkPanel points at the container's panel until removePronelPanel
     * swaps them back. The two names are stored for that later call. The frame is renamed to
     * pronelProjectName, and the main frame is told of the rename first.
     */
    protected void installPronelPanel(Domain domain,String pronelProjectName,String pronelLogFileName){
        this.pronelProjectName=pronelProjectName;
        this.pronelLogFileName=pronelLogFileName;
        
        PronelContainer pronelContainer=new PronelContainer(this,domain);
        this.getContentPane().removeAll();
        this.getContentPane().add(pronelContainer);
        getContentPane().validate();
        this.normalNetworkPanel=this.networkPanel;
        this.normalNetworkPanel.isEmpty(false);
        this.networkPanel=pronelContainer.getPanel();
        this.networkPanel.updateButtonAndMenuStates();
        this.networkPanel.isEmpty(false);
        
        Garveren.mainFrame.windowRenamed(pronelProjectName,this.getTitle());
        this.setTitle(pronelProjectName);
        repaint();
    }
    
    /**
     * Same as the four-argument form, with the nodes arranged after loading.
     */
    protected void loadNet(COM.garveren.HAPI.Class cls,String fileName,boolean openLogFile) {
        loadNet(cls, fileName, openLogFile, true);
    }
    
    /**
     * Replaces the current model with cls saved under fileName and optionally lays the nodes out.
     * It then marks the result as holding unsaved changes, so closing asks to save. The title is
     * set to the class name last, overriding the file-based title that replaceNetwork set.
     */
    protected void loadNet(COM.garveren.HAPI.Class cls,String fileName,boolean openLogFile, boolean arrangeNodes) {
        try {
            ClassInfo classInfo=new ClassInfo(cls,fileName);
            replaceNetwork(classInfo,openLogFile);
            if (arrangeNodes)
              networkPanel.layoutNodes(true);
            networkPanel.updateButtonAndMenuStates();
            networkPanel.validate();
            networkPanel.repaint();
            networkPanel.containsUnsavedChanges(true);
            this.setTitle(cls.getName());
        } catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }
    
    public void dummy(int a,int b,int c) throws ExceptionGarveren{
        
    }
    
    /**
     * Same as the four-argument form, with the log file closed and the node layout on.
     */
    protected void loadNet(COM.garveren.HAPI.Class cls,String fileName) {
        try {
            ClassInfo classInfo=new ClassInfo(cls,fileName);
            replaceNetwork(classInfo);
            networkPanel.layoutNodes(true);
            networkPanel.updateButtonAndMenuStates();
            networkPanel.validate();
            networkPanel.repaint();
            networkPanel.containsUnsavedChanges(true);
            this.setTitle(cls.getName());
        } catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
        }
    }
    
    /**
     * Leaves the Pronel view. The normal panel, the scroller and the log view go back into the
     * content pane, and domain becomes a class named by the stored project name in the selected
     * project. That class is then installed with the stored log file name. replaceNetwork empties
     * the content pane on the way, so the toolbar strip is added again afterwards and the edit
     * toolbar is put back in the button scroller.
     */
    protected void removePronelPanel(Domain domain){
        try {
            this.networkPanel=this.normalNetworkPanel;
            this.getContentPane().removeAll();
            this.getContentPane().add(this.logFilePanel,BorderLayout.CENTER);
            this.logFilePanel.setTopComponent(this.networkScroller);
            this.logFilePanel.setBottomComponent(this.logFileView);
            this.getContentPane().add(this.logFilePanel);
            GarverenProject project=guiFrame.getSelectedProject();
            COM.garveren.HAPI.Class cls=project.addDomain(domain, this.pronelProjectName);
            ClassInfo classInfo=new ClassInfo(cls,this.pronelLogFileName);
            replaceNetwork(classInfo);
            
            this.buttonScroller.setInternal(this.editToolBar);
            this.getContentPane().add(this.allToolbars,BorderLayout.NORTH);
            this.getContentPane().validate();
            this.networkPanel.updateButtonAndMenuStates();
            this.networkPanel.validate();
            this.networkPanel.repaint();
            this.networkPanel.containsUnsavedChanges(true);
            this.repaint();
        } catch (Exception e){
            new GarverenGUIError(e);
        }
    }
    
    /**
     * Sets up what exists before any model: the main frame reference, the title bar, the icon, the
     * edit toolbar, the table holder and two listeners. guiFrame must be assigned first, because
     * createEditToolBar builds actions from it and disables main-frame menu items through it. The
     * cast of getUI requires a look and feel derived from the Basic UI.
     */
    protected void preInitialize(GarverenGUIFrame mainFrame,String title){
        this.guiFrame=mainFrame;
        titleBar=((BasicInternalFrameUI) this.getUI()).getNorthPane();
        if (title!=null) this.setTitle(title);
        this.setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/fileIcon.gif"))));

        // Later toggled by enableBeliefBar and disableBeliefBar; the preference gives only the
        // starting value.
        this.beliefBarsShown=mainFrame.preferences.show_belief_bar;
        createEditToolBar();
        
        this.runMode=false;
        // A table_mode of 1 picks the tabbed holder; any other value picks the framed one.
        tablePanel=this.guiFrame.preferences.table_mode==1?tabbedTablePanel:framedTablePanel;

        ((TabbedTablePanel)tabbedTablePanel).addTablePanelListener(new TabbedTablePanel.TablePanelListener(){
             public void tablePanelChanged() {
                 GarverenNetworkFrame.this.networkPanel.updateButtonAndMenuStates();
             }
            
        });
        
        // Keeps the propagator's domain enabled only while the frame is in run mode or
        // recompiling.
        addModeChangeListener(new ModeChangeListener(){
            
            public void modeChanged(int mode) {
                if (GarverenNetworkFrame.this.propagator!=null){
                    if (mode==MODE_EDIT)
                        GarverenNetworkFrame.this.propagator.setDomainEnabledForMatrix(false);
                    else if (mode==MODE_RUN || mode==MODE_RECOMPILE)
                        GarverenNetworkFrame.this.propagator.setDomainEnabledForMatrix(true);
                }
            }
            
        });
    }
    
    /**
     * Builds the content around networkPanel: a scroller, the toolbar strip at the top and the log
     * split in the center. With installed false it also sizes the frame, takes over closing and
     * adds the frame listeners and the error list; installNetwork passes true so these are not
     * added twice. It ends by making the frame visible.
     */
    protected void postInitialize(boolean installed){
        networkScroller=new JScrollPane(networkPanel);
        networkScroller.getHorizontalScrollBar().setUnitIncrement(15);
        networkScroller.getVerticalScrollBar().setUnitIncrement(15);
        // The null check covers the time after empty has cleared networkPanel while this listener
        // is still attached.
        networkScroller.getViewport().addComponentListener(new ComponentAdapter(){
            public void componentResized(ComponentEvent e){
                if (GarverenNetworkFrame.this.networkPanel!=null)
                    GarverenNetworkFrame.this.networkPanel.repaint();
            }
        });
        this.addComponentListener(new ComponentAdapter(){
            public void componentResized(ComponentEvent e){
                if (GarverenNetworkFrame.this.networkPanel!=null)
                    GarverenNetworkFrame.this.networkPanel.repaint();
            }
        });
        networkScroller.setPreferredSize(new Dimension(200,200));
        // The edit toolbar goes in first; setRunToolBar and showTableWindow later swap the
        // scroller's content.
        buttonScroller=new ScrollButtons(editToolBar);
        getContentPane().setLayout(new BorderLayout());
        
        // allToolbars is reused across installs, so it is cleared before the new button scroller
        // goes in. showNodeLocator below adds the node selector back.
        allToolbars.clear();
        allToolbars.add(buttonScroller);
        getContentPane().add(allToolbars,BorderLayout.NORTH);
	try
	{
	  // If no log view can be built for the model, one is built from the exception instead, so the
	  // frame still opens.
	  logFileView=new LogFileView(this.networkPanel.getHome());
	}
	catch (Exception ex)
	{
	  logFileView=new LogFileView(ex);
	}
        Garveren.helpManager.registerComponent(logFileView, GarverenHelpConstants.HELP_FILE_information);
        
        // A resize weight of 1.0 gives every change in frame height to the network pane and leaves
        // the log pane's height alone.
        logFilePanel.setResizeWeight(1.0);
        logFilePanel.setOneTouchExpandable(true);

        getContentPane().add(logFilePanel,BorderLayout.CENTER);
        logFilePanel.setTopComponent(networkScroller);
        
        // A zero minimum size lets the divider move all the way down and hide the log view.
        logFileView.setMinimumSize(new Dimension(0,0));
        logFilePanel.setBottomComponent(logFileView);
        
        // The one-touch expand arrow restores the divider to 75% of its maximum, so a maximum of
        // 400 gives 300.
        logFilePanel.setLastDividerLocation((int)(0.75*(double)(logFilePanel.getMaximumDividerLocation())));
        // Requests the largest divider location, so the log pane starts collapsed. toggleLogPane
        // treats a location at or past the maximum as collapsed.
        logFilePanel.setDividerLocation(Integer.MAX_VALUE+0); 
        
        if (!installed){
            
            this.setSize(200,200);
            // Swing's own close is turned off because CloseListener handles closing; it can ask to
            // save and can cancel.
            this.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
            this.addInternalFrameListener(new CloseListener());
            this.addInternalFrameListener(new ActivatedListener());
            this.addInternalFrameListener(new IconifiedListener());
            this.addInternalFrameListener(new DeiconifiedListener());
            this.addComponentListener(new ResizedListener());
            if (titleBar!=null)
            {
                titleBar.addMouseListener(new TitleFieldListener());
            }
            errorList=new GarverenGUIErrorList(this);
        }


        // Re-applies the current node locator setting, because allToolbars was cleared above.
        showNodeLocator(showNodeLocator());
        setVisible(true);
        
        if(Garveren.USEPROJECTFRAME){
            // Lets the project explorer follow focus on this frame.
            ProjectExplorer.getInstance().registerFocusSystem(this);
        }
    }
    
    /**
     * Points the log view at the network panel's current home model.
     */
    public void updateLogReader(){
        logFileView.setNetworkModel(this.networkPanel.getHome());
    }

    /**
     * Set by setMaximum and read by setIcon.
     */
    private boolean isMaximized=false;
    
    /**
     * A request to deiconify a frame flagged as maximized only clears the flag, and JInternalFrame
     * is not called. Other requests go to JInternalFrame, and a veto is shown as an error.
     */
    public void setIcon(boolean b){
        if(!b && isMaximized){
            isMaximized=false;
            return;
        }
        try{
            super.setIcon(b);
        } catch (Exception e){
            new GarverenGUIError(e);
        }
    }
    
    /**
     * Records the requested state even when the change was vetoed and shown as an error.
     */
    public void setMaximum(boolean b){
        try{
            super.setMaximum(b);
        } catch (Exception e){
            new GarverenGUIError(e);
        }
        isMaximized=b;
    }
    
    /** This class listens for control or right mouse clicks on the title, causing the normal "set network name" dialog
     * to appear.
     */
    private class TitleFieldListener extends MouseAdapter
    {
        public void mouseClicked(MouseEvent e)
        {
        	if( e.isControlDown() || SwingUtilities.isRightMouseButton( e ) )
        	{
        		guiFrame.activateNetworkNamePane();
        	}
        }
    }
    
    protected Component getTitleBar()
    {
    	return titleBar;
    }
    
    /**
     * Renames the window in the main frame's list, then keeps the model's path in step with the
     * title. The directory of the old path is kept, any directory part of the title is dropped,
     * and a title without an extension takes the old one. Path "/d/old.net" with title "new" gives
     * "/d/new.net", and with title "new.oobn" gives "/d/new.oobn". An ExceptionIO while setting
     * the path is ignored; other failures are shown.
     */
    public void setTitle(String title){
        // The second argument is read before super.setTitle, so it is still the previous title.
        Garveren.mainFrame.windowRenamed(title,this.getTitle());
        super.setTitle(title);
        if (this.classInfo!=null){
            int i=title.lastIndexOf(System.getProperty("file.separator"));
            if (i>0) title=title.substring(i+1);
            String pathName=this.classInfo.getPathName();
            String extension="";
            // Keep the old extension if the new title has none
            int j=title.lastIndexOf(".");
            // The old extension is carried over only when it starts after the first character of
            // the path.
            if (j<0) {
                i=pathName.lastIndexOf(".");
                if (i>0) extension=pathName.substring(i);
            } 
            i=pathName.lastIndexOf(System.getProperty("file.separator"));
            if (i>0) pathName=pathName.substring(0,i);
            try {
                this.classInfo.setPathName(pathName+System.getProperty("file.separator")+title+extension);
            } catch (ExceptionIO e3) {
            } catch (Exception e2){
                new GarverenGUIError(e2);
            }
        }
        if (titleBar!=null){
            titleBar.repaint();
        }
    }
    
    /**
     * Only look-and-feel code gets a decorated title. The class of the immediate caller (stack
     * element 1) is checked for ".swing." or "apple.laf.". Such callers see "Class: " or "Net: "
     * before the title, plus " @ " and the project name when project frames are in use. Every
     * other caller, and any case that throws, such as a null classInfo, gets the plain title. That
     * plain title is what removeAutoSaveFile, closeWindow and the file-name helpers work with.
     */
    public String getTitle(){
        try {
            StackTraceElement[] stackTraceElements=new Throwable().getStackTrace();
            if (stackTraceElements.length>2){
                String className=stackTraceElements[1].getClassName();
                // Only look and feel code gets the decorated title
                if (className.indexOf(".swing.")>-1 || className.indexOf("apple.laf.")>-1){
                    if(Garveren.USEPROJECTFRAME)
                        return (this.classInfo.isClass()?"Class: ":"Net: ")+super.getTitle()+" @ "+garverenProject.getName();
                    else return (this.classInfo.isClass()?"Class: ":"Net: ")+super.getTitle();
                }
            }
        } catch(Exception e){
            
        }
        return super.getTitle();
    }
    
    /**
     * When isPre60 is false, the name is legalized and made the class name. The title then follows
     * the class's actual name, or newName if reading that name fails. When isPre60 is true, only
     * the title changes.
     */
    public void setModelName(String newName) throws ExceptionGarveren{
        if(!isPre60()){
            this.getNetworkPanel().setClassName(NetworkNamingPane.legalize(newName,isPre60(),this.getProject()));
            try {
                this.setTitle(this.getNetworkPanel().getHomeClass().getName());
            } catch (Exception e){
                this.setTitle(newName);
            }
        } else{
            this.setTitle(newName);
        }
        
    }
    
    /**
     * Brings the CDVT button in line with the model's HR_ToolBar_CDVT attribute. A value of "1"
     * adds the button, disabled, after a separator at the end of the edit toolbar if it is
     * missing; any other value, or no attribute, removes it if present. The button is found
     * through its action command, the MENU_NETWORK_PMI constant. A failure while reading the
     * attribute is printed, and the attribute is treated as off.
     */
    protected void updateEditToolBar(){
        AbstractButton cdvtButton=getEditButton(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
        boolean cdvt=false;
        
        try{
            String att=classInfo.getNetworkModel().getAttribute("HR_ToolBar_CDVT");
            cdvt=att!=null && att.equals("1");;
        } catch (Exception e){
            e.printStackTrace();
        }
        if (cdvtButton==null && cdvt){
            
            editToolBar.addSeparator();
            JButton newButton;
            newButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_PMIAction(guiFrame));                
            newButton.setText("");
            newButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_PMI_Tip"));
            newButton.setMargin(new GarverenInsets());
            newButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
            editToolBar.add(newButton);
            editButtons.add(newButton);
            newButton.setEnabled(false);
            Garveren.helpManager.registerComponent(newButton, GarverenHelpConstants.HELP_FILE_cdvt);
        } else if (cdvtButton!=null && !cdvt){
            editToolBar.remove(cdvtButton);
            editButtons.remove(cdvtButton);
        }
        getContentPane().validate();
        getContentPane().repaint();
    }
    
    /**
     * Fills the edit toolbar: a network properties button, then one button per row of
     * EDIT_ACTIONS, then the optional CDVT button. preInitialize calls it. In the name-only and
     * domain constructors classInfo is still null at that point, so for those frames the CDVT
     * button is left to updateEditToolBar.
     */
    protected void createEditToolBar(){
        ButtonGroup group=null;
        JButton newButton;
        
        newButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(this));                
        newButton.setText("");
        newButton.setToolTipText(GarverenGUIConstants.get("str_network_properties"));
        newButton.setMargin(new GarverenInsets());
        newButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
        editToolBar.add(newButton);
        editButtons.add(newButton);
        Garveren.helpManager.registerComponent(newButton, GarverenHelpConstants.HELP_FILE_network_properties);
        
        // Rows are six strings wide. i points at the action command; i+1, i+3, i+4 and i+5 hold
        // the button type, tooltip, gap and help file.
        for (int i=0;i<EDIT_ACTIONS.length;i+=6){
            // The print network row has empty type, tooltip and gap columns, so it must take this
            // branch. The general branch would throw NumberFormatException when it parses the
            // empty gap.
            if (EDIT_ACTIONS[i].equals(PRINT_NETWORK_ACTION)) {
                JButton printButton = new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_NetworkAction());
                printButton.setText("");
                printButton.setToolTipText(GarverenGUIConstants.get("str_print_network"));
                printButton.setMargin(new GarverenInsets());
                printButton.setActionCommand(EDIT_ACTIONS[i]);
                editToolBar.add(printButton);
                editButtons.add(printButton);
                Garveren.helpManager.registerComponent(printButton, EDIT_ACTIONS[i+5]);
            }
            else if (EDIT_ACTIONS[i].equals(NODE_TABLE_ACTION)){
                JButton printTableButton=new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_Node_TableAction());
                printTableButton.setText("");
                printTableButton.setToolTipText(GarverenGUIConstants.get("str_print_node_tables"));
                printTableButton.setMargin(new GarverenInsets());
                printTableButton.setActionCommand(EDIT_ACTIONS[i]);
                editToolBar.add(printTableButton);
                editButtons.add(printTableButton);
                Garveren.helpManager.registerComponent(printTableButton, EDIT_ACTIONS[i+5]);
            }            
            else if (EDIT_ACTIONS[i].equals(EM_LEARNING_ACTION)){
                JButton emLearningButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_EM_LearningAction(guiFrame));
                emLearningButton.setText("");
                emLearningButton.setToolTipText(GarverenGUIConstants.get("str_perform_em_learning"));
                emLearningButton.setMargin(new GarverenInsets());
                emLearningButton.setActionCommand(EDIT_ACTIONS[i]);
                editToolBar.addSeparator(new Dimension(Integer.parseInt(EDIT_ACTIONS[i+4]),0));
                editToolBar.add(emLearningButton);
                editButtons.add(emLearningButton);
                Garveren.helpManager.registerComponent(emLearningButton, EDIT_ACTIONS[i+5]);
            }
            else if (EDIT_ACTIONS[i].equals(ADD_TEXTLABEL_ACTION))
            {
            	AbstractButton textLabelButton;
            	boolean toggle=(EDIT_ACTIONS[i+1].equals("ToggleButton") || EDIT_ACTIONS[i+1].equals("ToggleButtonGroup"));
                if (toggle)
                    textLabelButton = new JToggleButton(EDIT_ACTION_EVENTS[i/6]);
                else
                	textLabelButton = new JButton(EDIT_ACTION_EVENTS[i/6]);
                textLabelButton.setText("");
                // This row follows the same group rule as the general branch below, so it joins
                // the tool group that the rows before it started.
                if (EDIT_ACTIONS[i+1].equals("ToggleButtonGroup")) {
                    if (group==null) group=new ButtonGroup();
                } else group=null;
                textLabelButton.setMargin(new GarverenInsets());
                textLabelButton.setActionCommand(EDIT_ACTIONS[i]);
                textLabelButton.setToolTipText(EDIT_ACTIONS[i+3]);
                if (group!=null) group.add(textLabelButton);
                int tmpInt=Integer.parseInt(EDIT_ACTIONS[i+4]);
                editToolBar.addSeparator(new Dimension(tmpInt,0));
                editToolBar.add(textLabelButton);
                editButtons.add(textLabelButton);
                Garveren.helpManager.registerComponent(textLabelButton, EDIT_ACTIONS[i+5]);
            }
            else {
                AbstractButton theButton;
                // Rows of type "ToggleButton" or "ToggleButtonGroup" become JToggleButtons and all
                // others plain JButtons. The table window row is a toggle that belongs to no
                // group.
                boolean toggle=(EDIT_ACTIONS[i+1].equals("ToggleButton") || EDIT_ACTIONS[i+1].equals("ToggleButtonGroup"));
                if (toggle)
                    theButton=new JToggleButton(EDIT_ACTION_EVENTS[i/6]);
                else
                    theButton=new JButton(EDIT_ACTION_EVENTS[i/6]);
                theButton.setText("");
                // Consecutive "ToggleButtonGroup" rows share one ButtonGroup, and any other type
                // in the general branches resets it. The special branches above leave it
                // untouched. As a result, the ten tools from SELECT_ACTION through
                // ADD_TEXTLABEL_ACTION form one exclusive group.
                if (EDIT_ACTIONS[i+1].equals("ToggleButtonGroup")) {
                    if (group==null) group=new ButtonGroup();
                } else group=null;
                theButton.setMargin(new GarverenInsets());
                theButton.setActionCommand(EDIT_ACTIONS[i]);
                theButton.setToolTipText(EDIT_ACTIONS[i+3]);
                if (group!=null) group.add(theButton);
                // The gap column is the width in pixels of a separator placed before the button;
                // "0" still adds a zero-width separator.
                int tmpInt=Integer.parseInt(EDIT_ACTIONS[i+4]);
                editToolBar.addSeparator(new Dimension(tmpInt,0));
                editToolBar.add(theButton);
                editButtons.add(theButton);
                Garveren.helpManager.registerComponent(theButton, EDIT_ACTIONS[i+5]);
            }
        }
        
        // Add an edit mode CDVT button if the model's HR_ToolBar_CDVT attribute is "1"
        boolean cdvt=false;
        // The same attribute test as in updateEditToolBar, skipped while classInfo is null.
        try{
            if (classInfo!=null){
                String att=classInfo.getNetworkModel().getAttribute("HR_ToolBar_CDVT");
                cdvt=att!=null && att.equals("1");
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        if (cdvt){
            editToolBar.addSeparator();
            JButton newButton2=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_PMIAction(guiFrame));                
            newButton2.setText("");
            newButton2.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_PMI_Tip"));
            newButton2.setMargin(new GarverenInsets());
            newButton2.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
            editToolBar.add(newButton2);
            editButtons.add(newButton2);
            newButton2.setEnabled(false);
            Garveren.helpManager.registerComponent(newButton2, GarverenHelpConstants.HELP_FILE_cdvt);
            
        }
        
        // The learning and adaptation menu items start disabled, and setEditToolBar disables them
        // again on each return to edit mode.
        guiFrame.emLearningNetworkMenuItem.setEnabled(false);
        guiFrame.adaptationNetworkMenuItem.setEnabled(false);
 
        this.editToolBar.setFloatable(false);
        
    }
    
    /**
     * Builds the run toolbar on the first switch to run mode, in groups divided by separators. The
     * groups are: properties and printing, node list expand and collapse, evidence lock,
     * likelihood entry, graph update and initialize, sum and max propagation, policy commands,
     * adaptation, time window controls, mode switch and recompile, and conflict resolution with
     * case simulation. The buttons are recorded in runButtons at the end.
     */
    protected void createRunToolBar(){
        
        JButton networkPropertiesButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Network_PropertiesAction(this));
        networkPropertiesButton.setText("");
        networkPropertiesButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_Tip"));
        networkPropertiesButton.setMargin(new GarverenInsets());
        networkPropertiesButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"));
        runToolBar.add(networkPropertiesButton);
        Garveren.helpManager.registerComponent(networkPropertiesButton, GarverenHelpConstants.HELP_FILE_network_properties);
        
        JButton nodePropertiesButton=new JButton(new GarverenGUIEventHandler.MENU_EDIT_Node_PropertiesAction(this.guiFrame));
        nodePropertiesButton.setText("");
        nodePropertiesButton.setToolTipText(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
        nodePropertiesButton.setMargin(new GarverenInsets());
        nodePropertiesButton.setActionCommand(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"));
        runToolBar.add(nodePropertiesButton);
        Garveren.helpManager.registerComponent(nodePropertiesButton, GarverenHelpConstants.HELP_FILE_node_properties);
        
        JButton printETButton=new JButton(new GarverenGUIEventHandler.MENU_FILE_Print_ProbabilitiesAction(guiFrame));
        printETButton.setText("");
        printETButton.setToolTipText(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities_Tip"));
        printETButton.setMargin(new GarverenInsets());
        printETButton.setActionCommand(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"));
        runToolBar.add(printETButton);
        Garveren.helpManager.registerComponent(printETButton, GarverenHelpConstants.HELP_FILE_print_probabilities);
        
        runToolBar.addSeparator();
        
        AbstractButton expandButton=new JButton(new GarverenGUIEventHandler.MENU_VIEW_Expand_Node_ListAction(this));
        expandButton.setText("");
        expandButton.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_Tip"));
        expandButton.setMargin(new GarverenInsets());
        expandButton.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"));
        runToolBar.add(expandButton);
        Garveren.helpManager.registerComponent(expandButton, GarverenHelpConstants.HELP_FILE_expand_node_list);
        
        
        AbstractButton collapseButton=new JButton(new GarverenGUIEventHandler.MENU_VIEW_Collapse_Node_ListAction(this));
        collapseButton.setText("");
        collapseButton.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List_Tip"));
        collapseButton.setMargin(new GarverenInsets());
        collapseButton.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"));
        runToolBar.add(collapseButton);
        Garveren.helpManager.registerComponent(collapseButton, GarverenHelpConstants.HELP_FILE_unexpand_node_list);
        
        runToolBar.addSeparator();
        
        JToggleButton lockEvidenceButton = new JToggleButton(new GarverenGUIEventHandler.MENU_VIEW_Lock_EvidenceAction(this));
        lockEvidenceButton.setText("");
        lockEvidenceButton.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_Tip"));
        lockEvidenceButton.setMargin(new GarverenInsets());
        lockEvidenceButton.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"));
        runToolBar.add(lockEvidenceButton);
        Garveren.helpManager.registerComponent(lockEvidenceButton, GarverenHelpConstants.HELP_FILE_lock_evidence);
        
        runToolBar.addSeparator();
        
        AbstractButton enterLikelihoodButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Enter_LikelihoodAction(guiFrame));
        enterLikelihoodButton.setText("");
        enterLikelihoodButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood_Tip"));
        enterLikelihoodButton.setMargin(new GarverenInsets());
        enterLikelihoodButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"));
        runToolBar.add(enterLikelihoodButton);
        Garveren.helpManager.registerComponent(enterLikelihoodButton, GarverenHelpConstants.HELP_FILE_enter_likelihood);
        
        runToolBar.addSeparator();
        
        JButton updateAllMonitorGraphsButton=new JButton(new GarverenGUIEventHandler.MENU_VIEW_Update_All_Monitor_GraphsAction(guiFrame));
        updateAllMonitorGraphsButton.setText("");
        updateAllMonitorGraphsButton.setMargin(new GarverenInsets());
        updateAllMonitorGraphsButton.setActionCommand(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"));
        updateAllMonitorGraphsButton.setToolTipText(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs_Tip"));
        runToolBar.add(updateAllMonitorGraphsButton);
        Garveren.helpManager.registerComponent(updateAllMonitorGraphsButton, GarverenHelpConstants.HELP_FILE_update_graphs);
        
        JButton clearEvidenceButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_InitializeAction(guiFrame));
        clearEvidenceButton.setText("");
        clearEvidenceButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Initialize_Tip"));
        clearEvidenceButton.setMargin(new GarverenInsets());
        clearEvidenceButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Initialize"));
        runToolBar.add(clearEvidenceButton);
        Garveren.helpManager.registerComponent(clearEvidenceButton, GarverenHelpConstants.HELP_FILE_initialize);
        
        runToolBar.addSeparator();        
        
        JButton normPropButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Sum_NormalAction(guiFrame));        
        normPropButton.setText("");
        normPropButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal_Tip"));
        normPropButton.setMargin(new GarverenInsets());
        normPropButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"));
        runToolBar.add(normPropButton);
        Garveren.helpManager.registerComponent(normPropButton, GarverenHelpConstants.HELP_FILE_sum_prop);
        
        JButton maxNormPropButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Prop_Max_NormalAction(guiFrame));        
        maxNormPropButton.setText("");
        maxNormPropButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal_Tip"));
        maxNormPropButton.setMargin(new GarverenInsets());
        maxNormPropButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal"));
        runToolBar.add(maxNormPropButton);
        Garveren.helpManager.registerComponent(maxNormPropButton, GarverenHelpConstants.HELP_FILE_max_prop);
        
        runToolBar.addSeparator();           

        JButton updatePoliciesButton = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Update_PoliciesAction(guiFrame));        
	updatePoliciesButton.setText("");
	updatePoliciesButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies_Tip"));
	updatePoliciesButton.setMargin(new GarverenInsets());
	updatePoliciesButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies"));
	runToolBar.add(updatePoliciesButton);
        Garveren.helpManager.registerComponent(updatePoliciesButton, GarverenHelpConstants.HELP_FILE_Update_Policies);
        
	JButton uniformPoliciesButton = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Uniform_PoliciesAction(guiFrame));       
	uniformPoliciesButton.setText("");
	uniformPoliciesButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Uniform_Policies_Tip"));
	uniformPoliciesButton.setMargin(new GarverenInsets());
	uniformPoliciesButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Uniform_Policies"));
        Garveren.helpManager.registerComponent(uniformPoliciesButton, GarverenHelpConstants.HELP_FILE_Reset_Policies);
	runToolBar.add(uniformPoliciesButton);

	JButton storePoliciesButton = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Store_PoliciesAction(guiFrame));     
	storePoliciesButton.setText("");
	storePoliciesButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies_Tip"));
	storePoliciesButton.setMargin(new GarverenInsets());
	storePoliciesButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies"));
        Garveren.helpManager.registerComponent(storePoliciesButton, GarverenHelpConstants.HELP_FILE_Store_Policies);
	runToolBar.add(storePoliciesButton);
        
	JButton recallPoliciesButton = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Recall_PoliciesAction(guiFrame));
	recallPoliciesButton.setText("");
	recallPoliciesButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies_Tip"));
	recallPoliciesButton.setMargin(new GarverenInsets());
	recallPoliciesButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies"));
        Garveren.helpManager.registerComponent(recallPoliciesButton, GarverenHelpConstants.HELP_FILE_Recall_Policies);
	runToolBar.add(recallPoliciesButton);
                
        runToolBar.addSeparator();    
        
        JButton adaptationButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_AdaptationAction(guiFrame));
        adaptationButton.setText("");
        adaptationButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Adaptation_Tip"));
        adaptationButton.setMargin(new GarverenInsets());
        adaptationButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Adaptation"));
        runToolBar.add(adaptationButton);
        Garveren.helpManager.registerComponent(adaptationButton, GarverenHelpConstants.HELP_FILE_Learning_Adaptation);
        
        runToolBar.addSeparator();
        
        JButton rewindDBN=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Rewind_DBN_Action(guiFrame));
        rewindDBN.setText("");
        rewindDBN.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Rewind_DBN_Tip"));
        rewindDBN.setMargin(new GarverenInsets());
        rewindDBN.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Rewind_DBN"));
        runToolBar.add(rewindDBN);
                
        // Step count typed by the user for moving the time window.
        final JTextField userInputMoveAhead=new JTextField();
        GarverenGUIEventHandler.TimeWindowNumberReader numberReader=new GarverenGUIEventHandler.TimeWindowNumberReader(){
            // Parses the field on every read. "5" gives 5, and "0" or "-3" give 1 through
            // Math.max; an empty field goes through the catch.
            public int read(){
                int j=1;
                try {
                    j=Math.max(1,Integer.valueOf(userInputMoveAhead.getText()).intValue());
                } catch (NumberFormatException e){
                    // Invalid input falls back to one step
                }
                return j;
            }
        };
        
        // This button is not put on the toolbar itself. The MENU_NETWORK_MoveTimeWindowNSteps
        // control wraps it together with the text field, and that control is added instead.
        JButton moveTimeWindowButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_MoveTimeWindowAction(guiFrame,numberReader));
        moveTimeWindowButton.setText("");
        moveTimeWindowButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window_Tip"));
        moveTimeWindowButton.setMargin(new GarverenInsets());
        moveTimeWindowButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"));
        AbstractButton moveNStepsInTimeWindowButton=new GarverenGUIEventHandler.MENU_NETWORK_MoveTimeWindowNSteps(moveTimeWindowButton,userInputMoveAhead);
        moveNStepsInTimeWindowButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window_Tip"));
        moveNStepsInTimeWindowButton.setMargin(new GarverenInsets());
        moveNStepsInTimeWindowButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"));
        runToolBar.add(moveNStepsInTimeWindowButton);
        
        
        JButton computeDBNPredictionsButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_ComputeDBNPredictionsAction(guiFrame));
        computeDBNPredictionsButton.setText("");
        computeDBNPredictionsButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Compute_DBN_Predictions_Tip"));
        computeDBNPredictionsButton.setMargin(new GarverenInsets());
        computeDBNPredictionsButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Compute_DBN_Predictions"));
        runToolBar.add(computeDBNPredictionsButton);
        
        
                
        runToolBar.addSeparator();
        
        // This button has a plain icon and this frame as its listener, so a click reaches
        // actionPerformed with the command "EditMode".
        JButton switchModeButton=new JButton(new ImageIcon(ClassLoader.getSystemResource("icons/edit.gif")));
        switchModeButton.setToolTipText(GarverenGUIConstants.get("str_switch_to_edit_mode"));
        switchModeButton.setActionCommand("EditMode");
        switchModeButton.setMargin(new GarverenInsets());
        switchModeButton.addActionListener(this);
        runToolBar.add(switchModeButton);
        Garveren.helpManager.registerComponent(switchModeButton, GarverenHelpConstants.HELP_FILE_edit_mode);
        
        JButton recompileButton = new JButton(new GarverenGUIEventHandler.MENU_NETWORK_RecompileAction(guiFrame));
        recompileButton.setText("");
        recompileButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Recompile_Tip"));
        recompileButton.setMargin(new GarverenInsets());
        recompileButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Recompile"));
        runToolBar.add(recompileButton);
        Garveren.helpManager.registerComponent(recompileButton, GarverenHelpConstants.HELP_FILE_recompile);
        
        // The guard keeps a rebuild of the toolbar from creating a second indicator.
        if (compilationMethodIndicator==null) {
            compilationMethodIndicator=new DBNCompilationModeIndicator(this);
            compilationMethodIndicator.setVisible(true);
            runToolBar.add(compilationMethodIndicator);            
            Garveren.helpManager.registerComponent(compilationMethodIndicator, GarverenHelpConstants.HELP_FILE_recompile);
        }
        
        runToolBar.addSeparator();
        JButton conflictResolutionButton=new JButton(new GarverenGUIEventHandler.MENU_NETWORK_Get_Conflict_ResolutionsAction(guiFrame));
        conflictResolutionButton.setText("");
        conflictResolutionButton.setToolTipText(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions_Tip"));
        conflictResolutionButton.setMargin(new GarverenInsets());
        conflictResolutionButton.setActionCommand(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"));
        runToolBar.add(conflictResolutionButton);    
        Garveren.helpManager.registerComponent(conflictResolutionButton, GarverenHelpConstants.HELP_FILE_conflict_analysis);
        runToolBar.addSeparator();        
        JButton simulateButton=new JButton(new GarverenGUIEventHandler.MENU_FILE_SimulateCasesAction(guiFrame));
        simulateButton.setText("");
        simulateButton.setToolTipText(GarverenGUIConstants.get("MENU_FILE_Simulate_Tip"));
        simulateButton.setMargin(new GarverenInsets());
        simulateButton.setActionCommand(GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"));
        runToolBar.add(simulateButton);    
        Garveren.helpManager.registerComponent(simulateButton, GarverenHelpConstants.HELP_FILE_case_generator);
        
        this.runToolBar.setFloatable(false);
        // Walks the toolbar by index until getComponentAtIndex returns null past the end, and
        // collects every component that is not a separator. The cast requires each such component
        // added above to be an AbstractButton.
        Component component=this.runToolBar.getComponentAtIndex(0);
        int i=1;
        while(component!=null){
            if (!(component instanceof JToolBar.Separator)){
                runButtons.add((AbstractButton)component);
            }
            component=this.runToolBar.getComponentAtIndex(i++);
        }
    }
    
    /**
     * Returns null when no edit button has the command.
     */
    protected AbstractButton getEditButton(String actionCommand){
        return getButton(actionCommand,editButtons);
    }
    
    /**
     * getRunButton returns this before the run toolbar exists, so callers can enable or disable a
     * run button without a null check. It is never added to a toolbar. Once the toolbar is built,
     * a command with no button gives null instead.
     */
    static final JButton dummy=new JButton();
    protected AbstractButton getRunButton(String actionCommand){
        if (runToolBar==null || runToolBar.getComponentCount()==0) return dummy;
        return getButton(actionCommand,runButtons);
    }
    
    /**
     * Linear search that returns the first button whose action command equals actionCommand, or
     * null.
     */
    private AbstractButton getButton(String actionCommand,LinkedList<AbstractButton> buttonList){
        for (Iterator iterator=buttonList.iterator();iterator.hasNext();) {
            AbstractButton abstractButton=(AbstractButton)iterator.next();
            if (abstractButton.getActionCommand().equals(actionCommand))
                return abstractButton;
        }
        return null;
    }
    
    /**
     * Created on first show and kept afterwards, even while hidden.
     */
    NodeSelectorField nodeSelector=null;
    protected boolean showingNodeSelector=true;
    /**
     * Adds or removes the node selector in the toolbar strip and records the choice. The field is
     * enabled only when the panel exists and has at least one node.
     */
    protected void showNodeLocator(boolean b){
        
        if (b){
            if (nodeSelector==null) {
                nodeSelector=new NodeSelectorField(this);
                Garveren.helpManager.registerComponent(nodeSelector, GarverenHelpConstants.HELP_FILE_node_locator);
            }
            allToolbars.add(nodeSelector);
            nodeSelector.setEnabled(this.networkPanel!=null && this.networkPanel.nodeList.size()>0);
        } else{
            if (nodeSelector!=null) allToolbars.remove(nodeSelector);
        }
        
        showingNodeSelector=b;
        
    }
    
    protected boolean showNodeLocator(){
        return this.showingNodeSelector;
    }
    
    protected void enableNodeLocator(boolean b){
        if (nodeSelector!=null) nodeSelector.setEnabled(b);
    }
    
    protected void arrangeTables(){
        tablePanel.arrangeTables();
    }
    
    /**
     * Flips table visibility through showTableWindow, which can still veto showing them.
     */
    protected void toggleTableWindow() throws ExceptionGarveren{
        showTableWindow(!showTables);
    } 
    
    /**
     * Shows the first-use tip for node tables only when the preference asks for it,
     * node_table_connection_mode is 1, some node is selected and tables are visible in edit mode.
     * The dialog's result becomes the new preference value and is written out right away through
     * writeDotFile.
     */
    protected void showInitialTableTip(){
        if (Garveren.mainFrame.preferences.displayInitialTableTip && Garveren.mainFrame.preferences.node_table_connection_mode == 1) {
            if ((networkPanel.selectedNodes.size()>0) && showTables && this.networkPanel.isInEditMode()){
                Garveren.mainFrame.preferences.displayInitialTableTip=
                GarverenGUIUtils.showTipWindow(this,
                        GarverenGUIConstants.get("TIP_Initial_table_tip_title"),
                        GarverenGUIConstants.get("TIP_Initial_table_tip"),false);
                Garveren.mainFrame.writeDotFile();
            }
        }
    }
    
    /**
     * Swaps the top of the log split while keeping both divider positions, so switching views does
     * not move the log pane. A last location below 0, meaning one was never set, is replaced by
     * the current location.
     */
    private void installTopComponent(Component component){
        int dividerLocation=this.logFilePanel.getDividerLocation();
        int lastDividerLocation=this.logFilePanel.getLastDividerLocation();
        this.logFilePanel.setTopComponent(component);
        this.logFilePanel.setDividerLocation(dividerLocation);
        if (lastDividerLocation<0) this.logFilePanel.setLastDividerLocation(dividerLocation);
        else this.logFilePanel.setLastDividerLocation(lastDividerLocation);
	    this.logFilePanel.validate();
    }
    
    /**
     * A collapsed log pane, with the divider at or beyond the maximum, opens to 75% of the split;
     * anything else collapses it fully with 1.0.
     */
    protected void toggleLogPane(){
        if (this.logFilePanel.getDividerLocation()>=this.logFilePanel.getMaximumDividerLocation())
            this.logFilePanel.setDividerLocation(0.75);
        else
            this.logFilePanel.setDividerLocation(1.0);
        this.logFilePanel.validate();
    }
    
    protected void showTableWindow(boolean b) throws ExceptionGarveren{
        showTableWindow(b,false);
    }
    
    /**
     * Edit split divider remembered between showings of the tables. The value -1 means none is
     * saved yet, and a third of the frame height is used.
     */
    private int oldHeight=-1;
    /**
     * Mode codes handed to ModeChangeListener.modeChanged.
     */
    protected static final int MODE_EDIT=0;
    protected static final int MODE_RUN=1;
    protected static final int MODE_RECOMPILE=2;
    
    /**
     * Shows (b true) or hides the table holder above the network in edit mode. Without
     * tableModeChanged, a request that matches the current state returns at once. A show request
     * can then be vetoed by confirmNodeSelection, which unselects the toolbar button and turns the
     * call into a hide. setEditToolBar passes true to rebuild the layout even when the state is
     * unchanged.
     */
    private void showTableWindow(boolean b,boolean tableModeChanged) throws ExceptionGarveren{
        if (!tableModeChanged && b==showTables) return;
        if (!tableModeChanged && b && !this.networkPanel.confirmNodeSelection(this.networkPanel.selectedNodes.size())) {
            this.getEditButton(TABLE_WINDOW_ACTION).setSelected(false);
            b=false;
        }
        if (this.networkPanel==null) return;
        if (b){
            editModePanel.setTopComponent((javax.swing.JComponent)tablePanel);
            editModePanel.setBottomComponent(networkScroller);
            // The first showing puts the divider at a third of the frame height, so a 600-pixel
            // frame gives 200. Later showings reuse the height saved when the tables were last
            // hidden.
            editModePanel.setDividerLocation(oldHeight<0?getHeight()/3:oldHeight);
            installTopComponent(editModePanel);
        } else{
            // Saved for the next showing.
            oldHeight=editModePanel.getDividerLocation();
            this.networkPanel.hideTables();
            installTopComponent(networkScroller);
        }
        // Puts the edit toolbar back in the scroller, which matters when this call comes from
        // setEditToolBar after run mode.
        buttonScroller.setInternal(editToolBar);
        getContentPane().validate();
        this.networkPanel.showTables(b);
        if (b){
        	// In node_table_connection_mode 0, tables for the current selection open right away.
        	if (Garveren.mainFrame.preferences.node_table_connection_mode == 0 ) {
        		this.networkPanel.showTablesForSelectedNodes();
        	}
            // Applied again after the panel has shown its tables.
            editModePanel.setDividerLocation(oldHeight<0?getHeight()/3:oldHeight);
        }
        showTables=b;
        showInitialTableTip();
        this.networkPanel.updateButtonAndMenuStates();
        this.grabFocus();
    }
    
    /**
     * Detaches the input panel from its domain and hides the frame, which stays alive for reuse.
     */
    public void closeInputPanelFrame(){
        if (inputPanelFrame!=null){
            inputPanelFrame.panel.setDomain(null);
            inputPanelFrame.setVisible(false);
        }
    }
    
    /**
     * Reads beliefBars, so it needs a belief bar panel whenever inputPanelFrame exists.
     */
    public void updateInputPanelFrame(){
        if (inputPanelFrame!=null)
            inputPanelFrame.panel.setDomain(this.beliefBars.getDomain());
    }
    
    /**
     * Opens input panels only if the belief bar domain needs them. An existing frame is re-pointed
     * and brought to the front. A new one takes half this frame's width when that width is above
     * 900, otherwise 450: 1200 gives 600 and 800 gives 450. It keeps this frame's height and sits
     * half a frame width to the right of and 100 pixels below this frame's corner.
     */
    public void openInputPanelFrame(){
        if (InputPanel.requireInputPanel(this.beliefBars.getDomain())) {
            
            if (inputPanelFrame!=null){
                inputPanelFrame.panel.setDomain(this.beliefBars.getDomain());
                inputPanelFrame.setVisible(true);
                inputPanelFrame.moveToFront();
            }
            else {
                inputPanelFrame=new InputPanelFrame(this,this.beliefBars.getDomain());
                Dimension dimension = getSize();
                if (dimension.width>900)
                    dimension.width/=2;
                else dimension.width=450;
                inputPanelFrame.setSize(dimension);
                Point p = getLocation();
                p.x+=getSize().width/2;
                p.y+=100;
                inputPanelFrame.setFrameIcon(new ImageIcon(Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource("icons/fileIcon.gif"))));
                inputPanelFrame.setLocation(p);
                this.guiFrame.desktop.add(inputPanelFrame);
                inputPanelFrame.setVisible(true);
                inputPanelFrame.moveToFront();
            }
        }
    }
    
    
    
    /**
     * Returns the frame to edit mode, and the order matters. Visible monitors are recorded before
     * closeMonitors closes them, the run divider is remembered, the run domain's log file is
     * closed and the class log reopened, and the junction forest and function node dialogs are
     * disposed. The selection saved on entering run mode is restored, and showTableWindow is
     * forced to rebuild the edit layout. Last, traversal listeners hear that the owner closed and
     * mode listeners receive MODE_EDIT.
     */
    public void setEditToolBar() throws ExceptionGarveren{
        closeInputPanelFrame();
        storeMonitors();
        runModeDividerLocation=runModePanel!=null?runModePanel.getDividerLocation():runModeDividerLocation;
        if (beliefBars!=null) {
            beliefBars.getDomain().closeLogFile();
            try{
                // A failure to store the settings is ignored so that leaving run mode continues.
                beliefBars.storeSettings();
            } catch (Exception e){}
            classInfo.openLogFile(true);
        }
        if (this.getJunctionForest()!=null) {
            this.getJunctionForest().dispose();
            this.setJunctionForest(null);
        }
        this.networkPanel.closeMonitors();
        // Disposes the expression dialog held by each function node's monitor panel, where one
        // exists.
        for (Node node:this.networkPanel.nodeList) {
            if (node.getAPINode() instanceof COM.garveren.HAPI.FunctionNode) {
                if (node.monitor!=null){
                    if (node.monitor.getBeliefMonitorFunctionPanel()!=null)
                        node.monitor.getBeliefMonitorFunctionPanel().getFunctionNodeExpressionDialog().dispose();
                }
            }
        }
        this.networkPanel.hidePolicies();
        
        this.runMode=false;
        this.networkPanel.isInEditMode(true);
        this.networkPanel.deselectAllNodes();
        // selectedNodes holds the selection taken by setRunToolBar. It is used once here and then
        // set to null.
        if(selectedNodes!=null){
            for(Node node:selectedNodes){
                this.networkPanel.selectedNodes.add(node);
            }
            selectedNodes=null;
        }

        // Passing true forces the layout rebuild even if the tables are already in the requested
        // state.
        showTableWindow(networkPanel.showTables(),true);
        guiFrame.addExperienceTableToAllNetworkMenuItem.setEnabled(true);
        guiFrame.addFadingTableToAllNetworkMenuItem.setEnabled(true);
        guiFrame.emLearningNetworkMenuItem.setEnabled(false);
        guiFrame.adaptationNetworkMenuItem.setEnabled(false);
        guiFrame.selectToolEditMenuItem.setEnabled(true);
        this.stopBlinker();
        this.networkPanel.setNormalMode();
        this.networkPanel.repaint();
        // Traversal frames that depend on the run-mode domain are told the owner has left it.
        this.fireTraversalFrameOwnerClosed();
        this.fireModeChanged(MODE_EDIT);

    }
    
    /**
     * Nodes whose monitors were visible when storeMonitors last ran; restoreMonitors reopens
     * exactly these.
     */
    private LinkedList<Node> monitorNodes=new LinkedList<Node>();
    /**
     * Selection saved on entering run mode; null outside that period.
     */
    private LinkedList<Node> selectedNodes;
    /**
     * Choice codes carried through closeWindow, so a "to all" answer from one frame applies to the
     * next when a project closes.
     */
    protected static final int ASK_BEFORE_CLOSE=0,ASK_ANSWERED_NO=1,ASK_ANSWERED_NO_TO_ALL=2,ASK_ANSWERED_YES_TO_ALL=3;
    
    /**
     * Instance member nodes are included along with the plain node list, so monitors inside
     * instances come back as well.
     */
    protected void storeMonitors(){
        monitorNodes.clear();
        for(Node aNode:networkPanel.nodeList){
            if (aNode.monitor!=null && aNode.monitor.isVisible())
                monitorNodes.add(aNode);
        }
        for(Node aNode:networkPanel.secretListOfInstanceMembers){
            if (aNode.monitor!=null && aNode.monitor.isVisible())
                monitorNodes.add(aNode);
        }
    }
    
    protected void restoreMonitors() throws ExceptionGarveren{
		networkPanel.showMonitors(monitorNodes);
    }
    
    /**
     * A class gets a freshly created domain on every call; a plain domain returns the stored one.
     */
    protected Domain getDomain() throws ExceptionGarveren{
        if (this.classInfo.isClass()){
            Domain domain=GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class)getHomeClass());
            return domain;
        } else return this.classInfo.getDomain();
    }
    
    /**
     * Enters run mode and builds the belief bars from the model rather than from a given domain.
     */
    protected void setRunToolBar() throws ExceptionGarveren, CompilationAbortedException{
        setRunToolBar(null);
    }
    
    
    /**
     * Enters run mode. The class log file is closed; a failure is shown but does not stop the
     * switch. The selection is saved and cleared, text labels are disabled, and the run toolbar is
     * built on first use and swapped into the scroller. The belief bar panel is rebuilt when none
     * exists, when uncompiled changes exist or when a domain is given; otherwise its domain is
     * recreated in place. Exceptions propagate to the caller, and actionPerformed answers them by
     * returning to edit mode.
     */
    private void setRunToolBar(Domain domain) throws ExceptionGarveren, CompilationAbortedException{
        try{
            classInfo.closeLogFile();
        } catch (Exception e){
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_close_log_file_lb")+e.getMessage());
        }
        this.selectedNodes=new LinkedList<Node>(this.networkPanel.selectedNodes);
        // Leaves the edit tools before the selection is cleared and run mode begins.
        networkPanel.setEditMode(0);
        this.networkPanel.deselectAllNodes();
        // Text labels should not be selectable in run mode
        GarverenTextLabelUtils.disableTextLabels(networkPanel.getTextLabels(),networkPanel.getSelectedTextLabels());
        this.runMode=true;
        // An empty toolbar means it was never built; later switches reuse it.
        if (this.runToolBar==null || this.runToolBar.getComponentCount()==0) createRunToolBar();
        
        buttonScroller.setInternal(this.runToolBar);
        
        this.networkPanel.isInEditMode(false);
        // Reuse the belief bar panel unless there are uncompiled changes
        BeliefBarPanel previousBeliefBars=beliefBars;
        if (beliefBars==null || networkPanel.containsUncompiledChanges()) {
            if (domain==null) beliefBars=new BeliefBarPanel(guiFrame);
            else beliefBars=new BeliefBarPanel(guiFrame, this, domain, null);
        } else {
            if (domain!=null) beliefBars=new BeliefBarPanel(guiFrame,this,domain,null);
            else beliefBars.recreateDomain();
        }
        // Only a newly built panel gets the listener, so reusing a panel does not register it
        // twice.
        if (beliefBars!=previousBeliefBars) beliefBars.addEvidenceListener(new BeliefBarPanel.EvidenceListener() {
            public void evidenceEntered(COM.garveren.HAPI.Node node) {
                updateNode(node);
            }

            public void evidenceRetracted(COM.garveren.HAPI.Node node) {
                updateNode(node);
            }

            // Repaints only the affected node. If the API node has no GUI node, its user data may
            // be a NodeList, and the last entry of that list is looked up instead. Failures are
            // ignored and nothing is repainted.
            private void updateNode(COM.garveren.HAPI.Node apiNode) {
                try {
                    Node hgNode = networkPanel.getNode(apiNode);
                    if (hgNode==null) {
                        Object userData=apiNode.getUserData();
                        if (userData!=null && userData instanceof NodeList) {
                            NodeList nodeList=(NodeList)userData;
                            hgNode =networkPanel.getNode(nodeList.get(nodeList.size()-1));
                        }
                    }
                    if (hgNode!=null) networkPanel.repaintRectangle(hgNode.getBoundingBox(false));
                } catch (Exception ex) {
                }
            }
        });
        
        // The run split is prepared even when the belief bars are hidden, so enableBeliefBar only
        // has to install it.
        this.runModePanel.setLeftComponent(beliefBars);
        this.runModePanel.setRightComponent(networkScroller);
        this.runModePanel.setDividerLocation(this.runModeDividerLocation);
        if(beliefBarsShown)
            installTopComponent(runModePanel);
        else
            installTopComponent(networkScroller);
        this.networkPanel.updateSecretNodes();
        getContentPane().validate();
        // If layout left the divider to the left of the remembered position, the divider is set
        // again and the content revalidated.
        if(runModePanel.getDividerLocation()<runModeDividerLocation) {
            runModePanel.setDividerLocation(runModeDividerLocation);
            getContentPane().validate();
        }
        this.networkPanel.updateButtonAndMenuStates();
        // Reopens the monitors recorded by storeMonitors when the frame last left run mode.
        restoreMonitors();
        this.networkPanel.restorePolicies();
        openInputPanelFrame();
       // Through the listener from preInitialize, this enables the propagator's domain.
       this.fireModeChanged(MODE_RUN);
    }
    
    /**
     * Puts the belief bars back to the left of the network in run mode and enables the expand and
     * collapse node list controls in the toolbar and the menu. Does nothing when they are already
     * shown.
     */
    protected void enableBeliefBar(){
        if (beliefBarsShown) return;

        this.runModePanel.setLeftComponent(beliefBars);
        this.runModePanel.setRightComponent(networkScroller);
        this.runModePanel.setDividerLocation(this.runModeDividerLocation);
        installTopComponent(runModePanel);
        revalidate();
        beliefBarsShown=true;
        
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(true);
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(true);
        guiFrame.expandNodeListViewMenuItem.setEnabled(true);
        guiFrame.collapseNodeListViewMenuItem.setEnabled(true);
    }
    
    /**
     * The network scroller fills the top view, and the node list controls in the toolbar and the
     * menu are disabled. Does nothing when the bars are already hidden.
     */
    protected void disableBeliefBar(){
        if (!beliefBarsShown) return;
        
        installTopComponent(networkScroller);
        validate();
        beliefBarsShown=false;
        
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List")).setEnabled(false);
        getRunButton(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List")).setEnabled(false);
        guiFrame.expandNodeListViewMenuItem.setEnabled(false);
        guiFrame.collapseNodeListViewMenuItem.setEnabled(false);
    }

    protected boolean isBeliefBarsShown() {
        return beliefBarsShown;
    }
    
    protected void setBeliefBarsShown(boolean beliefBarsShown) {
        this.beliefBarsShown = beliefBarsShown;
    }
        
    /**
     * A failed switch to run mode always falls back to edit mode. The specific catches stay ahead
     * of the general ExceptionGarveren and Exception catches so that each gets its own message.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("EditMode")){
            try{
                setEditToolBar();
                // transferTablesToClass reports whether tables were copied back from the run
                // domain; if so, the panel's tables are refreshed.
                if(beliefBars.transferTablesToClass()) networkPanel.updateAllTables();
                this.networkPanel.isInEditMode(true);
                this.guiFrame.statusBar.write(GarverenGUIConstants.get("str_edit_mode"));
            } catch (ExceptionGarveren ex){
                new GarverenGUIError(ex);
            }
            repaint();
        }
        if (e.getActionCommand().equals("RunMode")){
            try{
                setRunToolBar();
            } catch (ExceptionInvalidExpression ex) {
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
                try{
                    setEditToolBar();
                    this.networkPanel.isInEditMode(true);
                } catch (Exception e2){
                    new GarverenGUIError(e2);
                }
            } catch (ExceptionFunctionalDependency ex) {
                new GarverenGUIError(GarverenGUIConstants.get("str_functional_dependency"));
                try{
                    setEditToolBar();
                    this.networkPanel.isInEditMode(true);
                } catch (Exception e2){
                    new GarverenGUIError(e2);
                }
            } catch (java.lang.OutOfMemoryError ex) {
                Runtime.getRuntime().gc();
                new GarverenGUIError(GarverenGUIConstants.get("ERROR_Out_of_memory"));
                try{
                    setEditToolBar();
                    this.networkPanel.isInEditMode(true);
                } catch (Exception e2){
                    new GarverenGUIError(e2);
                }
            } catch (ExceptionGarveren ex){
                new GarverenGUIError(ex.getMessage());
                try{
                    setEditToolBar();
                    this.networkPanel.isInEditMode(true);
                } catch (Exception e2){
                    new GarverenGUIError(e2);
                }
            } catch (Exception ex){
                new GarverenGUIError(ex);
                try{
                    setEditToolBar();
                    this.networkPanel.isInEditMode(true);
                } catch (Exception e2){
                    new GarverenGUIError(e2);
                }
            }
            repaint();
        }
    }
    
    protected TableHolder getTablePanel(){
        return this.tablePanel;
    }
    
    protected BeliefBarPanel getBeliefBarPanel(){
        return this.beliefBars;
    }
    
    /**
     * Null-safe: gives null while the frame is empty.
     */
    protected NetworkModel getHomeClass(){
        return classInfo == null ? null : classInfo.getNetworkModel();
    }
    
    protected boolean isSaved(){
        return classInfo.isSaved();
    }
    
    protected void isSaved(boolean b){
        classInfo.isSaved(b);
    }
    
    protected boolean isChanged(){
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

    private void setFileType(int fileType) {
        classInfo.setFileType(fileType);
    }
    
    protected File getLogFile() {
        return classInfo.getLogFile();
    }
    
    /**
     * While uncompiled changes exist, keeps a blinking daemon on the recompile button, with the
     * recompile-needed tooltip; a new daemon starts only when none is alive. Without uncompiled
     * changes, a running daemon is stopped. Before the run toolbar exists, the button looked up is
     * the shared dummy.
     */
    protected void updateRecompileBlinker(){
        if (networkPanel==null) return;
        if (networkPanel.containsUncompiledChanges()){
            if (blinker==null || !blinker.isAlive()){
                blinker=new BlinkButtonDaemon((JButton)getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recompile")),500L,new Color(255,255,0),new Color(200,0,0),GarverenGUIConstants.get("MENU_NETWORK_Recompile_needed_Tip"));
                blinker.start();
            }
        } else{
            if (blinker!=null && blinker.isAlive()) blinker.stopBlinking();
        }
    }
    
    protected void stopBlinker(){
        if (blinker!=null && blinker.isAlive()) blinker.stopBlinking();
    }
    
    /**
     * Saves with the OOBN trouble check on.
     */
    public int saveFile(int fileType){
        return saveFile(fileType,true);
    }
    
    /**
     * Accepts only file types 3 and 6; other types show an error and return 0. Returns 1 on
     * success and 0 otherwise. A model saved before goes through save unless type 6 is requested
     * or an isPre60 class net has a stored type other than 5 or 12. Those cases and a first save
     * go through saveAs. In run mode the tables are pushed back to the class before writing.
     */
    protected int saveFile(int fileType,boolean checkForTrouble) {
        assert(classInfo!=null):"classInfo of GarverenNetworkFrame may not be null: "+this.getTitle();
        if (!(fileType==3 || fileType==6)){
            new GarverenGUIError("GarverenNetworkFrame.saveFile()",GarverenGUIConstants.get("str_illegal_file_type_specified"));
            return 0;
        }
        int ret;
        try {
            if (checkForTrouble){
                // A model with OOBN trouble is not saved. Otherwise the flag keeps nested checks
                // from repeating during this save and is cleared at the end.
                if (networkPanel.checkForOOBNTrouble()) return 0;
                networkPanel.setAlreadyCheckedForOOBNTrouble(true);
            }
            if (runMode) this.beliefBars.transferTablesToClass();
            if (classInfo.modelHasBeenSavedAtLeastOnce() && fileType!=6 && (!isPre60() || !networkPanel.isClassNet() || getFileType()==5 || getFileType() == 12)){
                // An isPre60 model is written in its stored type, so a pre60 plain net of type 5
                // saved with fileType 3 stays type 5.
                ret=save(isPre60()?getFileType():fileType);
            } else {
                // Type 6 and first saves use the requested type; otherwise the stored type is
                // offered in the dialog.
                ret=saveAs(fileType==6||!classInfo.modelHasBeenSavedAtLeastOnce()?fileType:getFileType(),null);
            }
        } catch (ExceptionIO ex) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
            ret=0;
        } catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex.getMessage());
            ret=0;
        }
        networkPanel.setAlreadyCheckedForOOBNTrouble(false);
        return ret;
    }
    
    /**
     * Saves to the current path.
     */
    private int save(int fileType){
        return save(classInfo.getPathName(),fileType);
    }
    
    /**
     * Writes the model to newFileName and returns 1 on success, 0 on failure or cancel. Type 3
     * writes the panel's home model directly. Types 4, 5 and 12 write a domain, which is the run
     * domain, a fresh domain built from a class, or the stored domain. Its positions are mirrored
     * by flipNet during the write and mirrored back afterwards, and flipped tracks whether an undo
     * flip is still owed if something throws. Other types write nothing and only record the path
     * and type.
     */
    private int save(String newFileName,int fileType){
        Domain domain = null;
        boolean createdDomain=false;
        boolean flipped=false;	
        try {
            if (fileType==3){
                networkPanel.getHome().saveAsNet(newFileName);
                guiFrame.addFileToFileList(new File(newFileName));
                                		
                networkPanel.containsUnsavedChanges(false);
                this.removeAutoSaveFile(this.getTitle());
            } else if (fileType==4 || fileType==5 || fileType==12) {
                if (classInfo.isClass())
                    networkPanel.removeInstancesFromBuffer(getHomeClass());
                
                boolean isClassNet=networkPanel.isClassNet();
                boolean isClass=classInfo.isClass();
               
                // In run mode the compiled run domain is written, so entered evidence and adapted
                // tables come from there.
                if(runMode)	
                    domain=beliefBars.getDomain();
                else if (isClass) {
                    domain=GarverenGUIUtils.createDomain((COM.garveren.HAPI.Class)getHomeClass());
                    createdDomain=true;
                }
                else domain=classInfo.getDomain();
                flipNet(domain);
	        flipped=!flipped;

                // For class nets, the nodes from each instance are moved onto that instance's
                // node, mirrored, and stripped of their group attribute; see
                // relocateNodesOfInstanceNets.
                if (isClassNet)
                    relocateNodesOfInstanceNets(domain);
                // Appends ".net" unless the first occurrence of ".net" in the name is its last
                // four characters; the ".hkb" branch below tests the same way.
                if (fileType == 4) {
                    if (newFileName.indexOf(".net") != newFileName.length() - 4) {
                        newFileName += ".net";
                    }            
                    domain.saveAsNet(newFileName);
                    // A model that was a class is replaced in the frame by the saved domain. It is
                    // installed without flipping because the positions are flipped back below.
                    if(isClass)
                        this.replaceNetwork(new ClassInfo(null, true, domain, true, fileType, newFileName),MODE_NO_FLIP);
                }
                else {
                    if (newFileName.indexOf(".hkb") != newFileName.length() - 4) {
                        newFileName += ".hkb";
                    }
                    if (fileType == 12) {
                        // Type 12 asks for a password. Cancelling (null) flips the domain back and
                        // returns 0 without writing anything.
                        String password = GarverenGUIUtils.getPassword(this,newFileName);
                        if (password==null){
                            flipNet(domain);
                            flipped=!flipped;
                            return 0;
                        }
                        else domain.saveAsKB(newFileName, password);
                    }
                    else domain.saveAsKB(newFileName, null);			
                    if(isClass) this.replaceNetwork(new ClassInfo(null,true,domain,true,fileType,newFileName),MODE_NO_FLIP);
                }		
                // The second flip restores the positions. The GUI nodes then re-read them, and the
                // links recompute and restore their points.
                flipNet(domain);
                flipped=!flipped;
                
                for (Node node:networkPanel.nodeList) {
                    node.rereadPosition();
                }
                for (Link link:networkPanel.linkList){
                    link.computePoints();
                    link.restorePoints();
                }
                if(!runMode && classInfo.isClass()){
                    classInfo.saveUpdate(newFileName,fileType);
                    getHomeClass().delete();
                    return 1;
                }
            }
        }
        catch (ExceptionUsage ex) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
            // If a flip is still owed, it is undone here before returning.
            if (flipped) try{flipNet(domain);}catch (Exception e2){new GarverenGUIError(e2);}
            return 0;
        }
        catch (ExceptionIO ex) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
            if (flipped) try{flipNet(domain);}catch (Exception e2){new GarverenGUIError(e2);}
            return 0;
        }
        catch (Exception e){
            new GarverenGUIError(e);
            if (flipped) try{flipNet(domain);}catch (Exception e2){new GarverenGUIError(e2);}
            // A domain built just for this save is deleted after a general failure.
            if (domain!=null && createdDomain) try{
                domain.delete();
            } catch (ExceptionGarveren e2){
            }
            return 0;
        }
        // Records the path and type. The class branch above records them itself before deleting
        // the home class and returning.
        classInfo.saveUpdate(newFileName,fileType);
        return 1;
    }

    /**
     * Asks for a file, or uses newFileName, and saves there; returns 1 on success and 0 on cancel
     * or failure. A class net asked for type 4, 5 or 12 is switched to type 6 with a message. In
     * the dialog, an instantiated model is refused for those types, and a non-instantiated class
     * net must confirm a warning first. Type 3 with dotted node names must also be confirmed.
     * Afterwards the file type, the isPre60 flag, the title, the recent files, the saved state and
     * the old autosave file are updated.
     */
    protected int saveAs(int fileType,String newFileName) throws ExceptionGarveren{
        String oldName=getTitle();
        boolean isClassNet=networkPanel.isClassNet();
        boolean isInstantiated=GarverenGUIUtils.classIsInstantiated(classInfo.getCls());
        if (isClassNet && (fileType==4 || fileType==5 || fileType==12)){
            if (isInstantiated){
                JOptionPane.showMessageDialog(guiFrame,GarverenGUIConstants.get("MISC_CANT_SAVE_IN_57_FORMAT"));
                fileType=6;
            } else {
                JOptionPane.showMessageDialog(guiFrame,GarverenGUIConstants.get("MISC_LOOSING_OO_INFO"));
                fileType=6;
            }
        }
        GarverenFileLoader fileLoader=new GarverenFileLoader(fileType,this,2);
        File file = null;
        boolean foundFile=false;
        int option=-1;
        int selectedFiletype = -1;
        int status=-1;
        
        // Text label attributes are read before saving, so addTextLabelsToNet can write them into
        // the model.
        List oobnTextLabels=new ArrayList();
        oobnTextLabels = GarverenTextLabelUtils.getTextLabelAttributes(networkPanel);
        // Domain of a new ClassInfo built from the current one; used only for the node name check
        // below.
        Domain currentDomain = new ClassInfo(classInfo).getDomain();

        // Repeats the dialog until a file passes the checks or the user cancels.
        while (foundFile==false){
            foundFile=true;
            if (newFileName==null){
                // Ask for a file name if none is specified
                option=fileLoader.showSaveDialog(new JFrame());
                selectedFiletype = fileLoader.getSelectedFileType();
            } else {
                file=new File(newFileName);
                fileLoader.setSelectedFile(file);
                option=JFileChooser.APPROVE_OPTION;
                // Without a dialog, the name decides the type: ".hkb" gives type 2 and anything
                // else type 4.
                if (newFileName.endsWith(".hkb")){
                    selectedFiletype=2;
                }else{
                    selectedFiletype=4;
                }
            }
            
            if (option == JFileChooser.APPROVE_OPTION){
                file = fileLoader.getSelectedFile();
                if((isClassNet || isInstantiated) && (selectedFiletype == 5 ||selectedFiletype == 4 || selectedFiletype == 12)){
                    if(isInstantiated){ // An instantiated model may not be saved in 5.7 format
                        JOptionPane.showMessageDialog(guiFrame,GarverenGUIConstants.get("MISC_CANT_SAVE_IN_57_FORMAT"));
                        foundFile=false;
                    }else{ // Ask whether to drop the object-oriented information
                        status = JOptionPane.showConfirmDialog(guiFrame, GarverenGUIConstants.get("MISC_LOOSING_OO_INFO")+"\n\n"+GarverenGUIConstants.get("MISC_SAVE_IN_57_FORMAT"),GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,null);
                        foundFile=status==JOptionPane.YES_OPTION;
                    }		
                }
                
                // A "no" to the dotted-name warning shows the file dialog again.
                if(selectedFiletype==3 && !oobnValidNodeNamingConventions(currentDomain)){
                    status=JOptionPane.showConfirmDialog(null,"The Net you are trying to save as OOBN contains nodenames involving dot (.) symbols \nThese are not allowed in the nodenames of a OOBN.\nWant to replace the dots with _ to continue the conversion to OOBN?","WARNING: Net contains invalid nodenames for OOBN format",JOptionPane.YES_NO_OPTION);
                    foundFile = status==JOptionPane.YES_OPTION;
                } 
                
            } else {
                foundFile=true;
            }
        }
        if (option == JFileChooser.APPROVE_OPTION){
            String fileName=file.getName();
            // Strips ".net" or ".hkb" from a name longer than four characters, so "model.hkb"
            // becomes "model" while a bare ".net" is kept.
            if (fileName.length()>4 && (fileName.substring(fileName.length()-4).equals(".net") || fileName.substring(fileName.length()-4).equals(".hkb"))){
                fileName=fileName.substring(0,fileName.length()-4);
            }
            boolean pre60=isPre60();
            // Every type other than 3 sets isPre60. The old value is kept so the menus can be
            // refreshed below if it changes.
            isPre60(selectedFiletype != 3);
            fileName = NetworkNamingPane.legalize(fileName,this);
            try{
                addTextLabelsToNet(getNetworkPanel(),oobnTextLabels);
                newFileName = saveNewNetFile(file,fileName,selectedFiletype);
                // A null name means the save failed and was already reported.
                if (newFileName == null) {
                    return 0;
                }
                addTextLabelsToNetworkPanel(getNetworkPanel());
                
                getNetworkPanel().updateButtonAndMenuStates();
            }
            catch (ExceptionUsage ex) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
                return 0;
            } catch (ExceptionIO e) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
                return 0;
            } catch (IOException ie) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
                return 0;
            }
            this.guiFrame.addFileToFileList(new File(classInfo.getPathName()));
            getNetworkPanel().containsUnsavedChanges(false);
            this.guiFrame.statusBar.writeResult(GarverenGUIConstants.get("MENU_FILE_Save_LONG_DESC"));
            if (!oldName.equals(newFileName)){
                this.setTitle(newFileName);
            }
            // Buttons and menus depend on isPre60, so they are refreshed when this save changed
            // it.
            if ((pre60 && (selectedFiletype==3)) || (!pre60 && (selectedFiletype!=3))) this.networkPanel.updateButtonAndMenuStates();

            setFileType(selectedFiletype);
            isSaved(true);
            // The autosave copy belongs to the title the model had before this save.
            this.removeAutoSaveFile(oldName);
            return 1;
        }
        else return 0;
    }

    /**
     * Reloads the text labels from the model's attributes after saving, if any are found.
     */
    private void addTextLabelsToNetworkPanel(NetworkPanel networkPanel) {
        if (networkPanel==null) return;
        List textLabels = GarverenTextLabelUtils.getTextLabelAttributes(networkPanel);
        if (!textLabels.isEmpty()) {
            networkPanel.setTextLabels(textLabels);
            networkPanel.loadTextLabels();
        }
    }

    /**
     * Completes the chosen path with an extension and saves. The first extension listed for the
     * type is appended unless the path already ends in one of the listed ones. Type 5 turns
     * "/x/model" into "/x/model.hkb", type 3 keeps "/x/model.net", and type 4 turns "/x/model.txt"
     * into "/x/model.txt.net". Returns the file name without its last extension, or null when save
     * failed.
     */
    private String saveNewNetFile(File file,String newFileName,int fileType) throws IOException, ExceptionGarveren{

        String newNetworkName;

        String extensions[] = null;
        
        String oldName=getTitle();

        if (fileType==3){
            extensions=new String[2];
            extensions[0]="oobn";
            extensions[1]="net";
        }
        if (fileType==4){
            extensions=new String[1];
            extensions[0]="net";
        }
        if (fileType==5 || fileType==12) {
            extensions=new String[1];
            extensions[0]="hkb";
        }

        String winChosen=file.getCanonicalPath();

        int i=winChosen.lastIndexOf(".");
        if (i<0 || i>10000) winChosen+="."+extensions[0];
        else {
            boolean found=false;
            for (int j=0;j<extensions.length && !found;j++){
                found=winChosen.substring(i+1).equals(extensions[j]);
            }
            if (!found) winChosen+="."+extensions[0];
        }

        newNetworkName=new File(winChosen).getName();
        i=newNetworkName.lastIndexOf(".");
        if (i>=0 && i<10000)
            newNetworkName=newNetworkName.substring(0,i);
	
        // Type 3 writes the home model directly. A plain domain is first turned into a class of
        // the selected project, so that the name can become a class name.
        if(fileType==3){
            if (!classInfo.isClass()){
                // A plain domain must be turned into a class before the name is transferred
                convertDomainToClass(newFileName);
            }
            getNetworkPanel().setClassName(newFileName);
            getNetworkPanel().getHome().saveAsNet(winChosen);
            classInfo.saveUpdate(winChosen,fileType);
        } else{
            int status = save(winChosen,fileType);
            if (status ==0) return null;
        }
        removeAutoSaveFile(oldName);
        return newNetworkName;
    }

    /**
     * Stores textLabels as model attributes. Old HR_TextLabel attributes are cleared and the
     * panel's labels disposed, then each label's size, position and text are written under a
     * numbered key. The numbers are listed in HR_TextLabel_IDs, such as "1,2" for two labels. With
     * an empty list the ID string is empty, trimming its last character throws, and the exception
     * is logged, so the ID attribute stays cleared.
     */
    private void addTextLabelsToNet(NetworkPanel networkPanel,List<TextLabel> textLabels) {
        try {

            NetworkModel networkModel = networkPanel.getHome();

            if (networkModel==null) return;

            boolean removeAttr = removeTextLabelAttributes(networkModel);
            boolean removeTL = removeAndDisposeTextLabels(networkPanel.getTextLabels());
            if(removeAttr && removeTL){
                String textLabelIDs = addTextLabelAttributesToFile(networkModel, textLabels);
                networkModel.setAttribute("HR_TextLabel_IDs", textLabelIDs.substring(0, textLabelIDs.length()-1));
            }
            
        } catch(Exception ex){
            d.log(ex);
        }

    }
    
    /**
     * Disposes every label and empties the list in place; it returns true in every case.
     */
    private boolean removeAndDisposeTextLabels(List<TextLabel> textLabel){
		for(TextLabel text : textLabel){
			text.dispose();
		}
		textLabel.clear();
		return true;
	}

    /**
     * Clears HR_TextLabel_IDs and every per-label size, position and description attribute.
     * Returns false when networkModel is null or an attribute change fails.
     */
    private boolean removeTextLabelAttributes(NetworkModel networkModel) {
        if (networkModel==null) {
            return false;
        }
        String attrKey="HR_TextLabel_IDs";
        try {
            networkModel.setAttribute(attrKey, null);

            for(Attribute attribute : networkModel.getAttributes()) {
                String key = attribute.getKey();
                if(key.contains("HR_TextLabel_")&&key.contains("_Size")) {
                    networkModel.setAttribute(key,null);
                }
                else if(key.contains("HR_TextLabel_")&&key.contains("_Position")) {
                    networkModel.setAttribute(key,null);
                }
                else if(key.contains("HR_TextLabel_")&&key.contains("_Description")) {
                    networkModel.setAttribute(key,null);
                }
            }
            return true;
        } catch (Exception e) {
            d.log(e);
        }
        return false;

    }

    /**
     * Numbering starts at 1 on each save, so keys run HR_TextLabel_1_Size, HR_TextLabel_1_Position
     * and so on. The returned list ends with a comma, such as "1,2," for two labels. Sizes are
     * stored as "width,height" and positions as "x,y".
     */
    private String addTextLabelAttributesToFile(NetworkModel networkModel, List<TextLabel> textLabels) throws Exception {
        // Create string of IDs for textlabels to be stored as network attribute
        int currentTL = 1;
        String textLabelIDs="";
        for(TextLabel label : textLabels) {
            String size = label.getSize().width+","+label.getSize().height;
            String position = label.getLocation().x+","+label.getLocation().y;
            String description = label.getText();
            networkModel.setAttribute("HR_TextLabel_"+currentTL+"_Size", size);
            networkModel.setAttribute("HR_TextLabel_"+currentTL+"_Position", position);
            networkModel.setAttribute("HR_TextLabel_"+currentTL+"_Description", description);
            textLabelIDs+=(currentTL)+",";
            currentTL++;
        }
        return textLabelIDs;
    }


    /**
     * Clears the HR_Grp attribute of each node. A failure stops the loop at that node and is
     * shown.
     */
    private void removeGroupInfo(NodeList nodeList){
        try{
            for (Iterator iterator=nodeList.iterator();iterator.hasNext();) {
                COM.garveren.HAPI.Node node=(COM.garveren.HAPI.Node)iterator.next();
                node.setAttribute("HR_Grp", null);
            }
        } catch (ExceptionGarveren ex){
            new GarverenGUIError(ex);
        }
    }
    
    /**
     * Mirrors positions together with the link control points.
     */
    protected static void flipNet(NetworkModel network) throws ExceptionGarveren {
    	flipNet(network, true);
    }
    
    // Mirrors the node y-positions around their vertical center and,
    // if requested, the link control points as well.
    protected static void flipNet(NetworkModel DOM,boolean flipControlPoints) throws ExceptionGarveren{
    	// A first pass finds minY and maxY; a second maps each y to 2*centerY - y + max(0, -minY).
    	// Nodes at y 10 and 50 give centre 30 and swap to 50 and 10. Nodes at -20 and 40 give
    	// centre 10 and map to 60 and 0, so the shift keeps the lowest result at 0. Control points
    	// of each outgoing link, both plain and instance-qualified, are mirrored about centerY by
    	// flipSpline without that shift.
    	NodeList nodeList=DOM.getNodes();
        
    	double minY,centerY,maxY;
    	minY=Double.POSITIVE_INFINITY;
    	maxY=Double.NEGATIVE_INFINITY;
    	for (Iterator iterator=nodeList.iterator();iterator.hasNext();) {
			COM.garveren.HAPI.Node aNode=(COM.garveren.HAPI.Node)iterator.next();
			minY=Math.min(minY,aNode.getPosition().getY());
			maxY=Math.max(maxY,aNode.getPosition().getY());
		}
    	centerY=(maxY+minY)/(double)2;
        
        for (Iterator iterator=nodeList.iterator();iterator.hasNext();) {
			COM.garveren.HAPI.Node aNode=(COM.garveren.HAPI.Node)iterator.next();
			Point2D.Double position=(Point2D.Double)aNode.getPosition();
            double newYPos=centerY + (centerY - position.y) + Math.max(0,-minY);
			position.y=newYPos;
			aNode.setPosition(position);
            
            if(flipControlPoints){
                for (Iterator iterator2=aNode.getChildren().iterator();iterator2.hasNext();) {
                    COM.garveren.HAPI.Node bNode = (COM.garveren.HAPI.Node)iterator2.next();
                    String attribute=GarverenGUIUtils.getLinkControlPoints(aNode,bNode.getName());
                    if (attribute!=null && attribute.length()>0){
                        String newAttribute=flipSpline(attribute,centerY);
                        GarverenGUIUtils.setLinkControlPoints(aNode,bNode.getName(),newAttribute);
                    }
                    attribute=GarverenGUIUtils.getLinkControlPointsInstance(aNode,aNode.getName(),bNode.getName());
                    if (attribute!=null && attribute.length()>0){
                        String newAttribute=flipSpline(attribute,centerY);
                        GarverenGUIUtils.setLinkControlPointsInstance(aNode,aNode.getName(),bNode.getName(),newAttribute);
                    }
                }
            }
		}
    }
    
    /**
     * Rebuilds a control point string pair by pair. Tokens split on parentheses, commas and spaces
     * are read as x and then y; x is copied as written and y is mirrored and rounded. With centerY
     * 30, "(5, 10) (7, 20)" becomes "(5, 50) (7, 40) " with a trailing space. An odd token count
     * makes the second nextToken throw NoSuchElementException.
     */
    private static String flipSpline(String attribute, double centerY){
        StringTokenizer st=new StringTokenizer(attribute,"(), ");
        String newSpline="";
        while(st.hasMoreTokens()){
            newSpline=newSpline+"("+st.nextToken()+", ";
            int yPos=(int)Math.rint(centerY + (centerY - Double.parseDouble(st.nextToken().trim())));
            newSpline=newSpline+yPos+") ";
        }
        return newSpline;
    }
    
    /**
     * For each instance node of the panel, collects the domain nodes whose source list has at
     * least two entries and whose next-to-last entry is named after the instance. Each group is
     * moved onto the instance node's position, mirrored vertically, and stripped of its HR_Grp
     * attributes. The node list and the point are reused from one instance to the next.
     */
    private void relocateNodesOfInstanceNets(Domain domain) throws ExceptionGarveren{
        NodeList domainNodeList=domain.getNodes();
        LinkedList<Node> instanceNodeList=getNetworkPanel().getInstanceNodes();
        NodeList groupOfNodes=new NodeList();
        NodeList source;
        Point2D.Double instancePoint=new Point2D.Double();
        for (Node currentInstance:instanceNodeList){
            groupOfNodes.clear();
            for (COM.garveren.HAPI.Node domNode:domainNodeList){
                source=domNode.getSource();
                if (source.size()>1 && source.get(source.size()-2).getName().equals(currentInstance.name)){
                    groupOfNodes.add(domNode);
                }
            }
            instancePoint.setLocation(currentInstance.x,currentInstance.y);
            flipSubnet(groupOfNodes,instancePoint);
            removeGroupInfo(groupOfNodes);
        }
    }
    
    /**
     * Centres the group's bounding box on instancePosition and mirrors each y about the box
     * centre. Nodes at (0,0) and (10,20) have centre (5,10), so for an instance at (100,200) they
     * move to (95,210) and (105,190). An empty list leaves nothing to move.
     */
    private void flipSubnet(NodeList nodeList, Point2D.Double instancePosition) throws ExceptionGarveren{
        double maxY,minY,maxX,minX,cX,cY,dX,dY;
        minY=minX=Double.POSITIVE_INFINITY;
        maxY=maxX=Double.NEGATIVE_INFINITY;
        Point2D.Double aPoint=new Point2D.Double();
        for (COM.garveren.HAPI.Node nNode:nodeList){
            aPoint.setLocation(nNode.getPosition());
            minX=Math.min(minX,aPoint.x);
            maxX=Math.max(maxX,aPoint.x);
            minY=Math.min(minY,aPoint.y);
            maxY=Math.max(maxY,aPoint.y);
        }
        cX=(maxX+minX)/2.0;
        cY=(maxY+minY)/2.0;
        dX=instancePosition.x-cX;
        dY=instancePosition.y-cY;
        for (COM.garveren.HAPI.Node nNode:nodeList){
            aPoint.setLocation(nNode.getPosition());
            aPoint.setLocation(aPoint.x+dX,aPoint.y+(2*(cY-aPoint.y))+dY);
            nNode.setPosition(aPoint);
        }
    }
    
    
    
    /**
     * Deletes the autosave copy if it exists. The path is plain concatenation, so home "/u/" and
     * title "net1" give "/u/net1_AUTOSAVED.net". Nothing happens when there is no user home.
     */
    private void removeAutoSaveFile(String fileName){
        String programDir=Garveren.mainFrame.getUserHome();
        if (programDir!=null && programDir.length()>0){
            File autoFile=new File(programDir+fileName+"_AUTOSAVED.net");
            if (autoFile.exists()) autoFile.delete();
        }
    }
    
    
    
    /**
     * Asks whether to save before closing and returns 1 to stop the close, or otherwise a choice
     * code for the next frame. A print in progress, or outside a project close another open class
     * holding an instance of this one, stops the close at once. An unchanged model passes
     * userChoice through. A project close adds yes-to-all and no-to-all to the dialog, which
     * shifts the option indexes, so cases 1 and 2 mean different answers in the two layouts.
     */
    protected int closeWindow(boolean closingProject,int userChoice){
        if (this.cancelBecauseOfPrint()) return 1;
        if (!closingProject && instanceExists(this.garverenProject)) {
            JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("ILLEGAL_NETWORK_CLOSURE_DESC"), GarverenGUIConstants.get("ILLEGAL_NETWORK_CLOSURE"), JOptionPane.ERROR_MESSAGE);
            return 1;
        }
        if (!isChanged()){
            return userChoice;
        }
        if (userChoice!=ASK_ANSWERED_NO_TO_ALL && userChoice!=ASK_ANSWERED_YES_TO_ALL){
            Object[] optionList;
            if (!closingProject){
                optionList=new Object[]{GarverenGUIConstants.get("PREFERENCES_yes"),GarverenGUIConstants.get("PREFERENCES_no"),GarverenGUIConstants.get("cancel_button")};
            } else {
                optionList=new Object[]{GarverenGUIConstants.get("PREFERENCES_yes"),GarverenGUIConstants.get("PREFERENCES_yes_to_all"),GarverenGUIConstants.get("PREFERENCES_no"),GarverenGUIConstants.get("PREFERENCES_no_to_all"),GarverenGUIConstants.get("cancel_button")};
            }
            // The viewer shows no dialog
            int status=(Platform.viewer?-2:JOptionPane.showOptionDialog(this.guiFrame,
                    getTitle()+GarverenGUIConstants.get("MISCELLANEOUS_save_file_prompt"),
                    GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    optionList,optionList[0]));
            // A dialog closed without an answer returns -1, which, like Cancel, reaches the
            // default and stops the close.
            switch(status){
                // The viewer closes without saving and tells later frames to skip their prompts.
                case -2:{
                    if (!closingProject) {
                        this.dispose();
                    }
                    return ASK_ANSWERED_NO_TO_ALL;
                }
                case 0:{ // Yes
                    // Saves in type 3; a failed or cancelled save stops the close.
                    if (saveFile(3)==1){
                        if (!closingProject) {
                            this.dispose();
                        }
                        return userChoice;
                    } else return 1;
                }
                case 1:{ // Yes to all when closing the project, otherwise No
                    if (closingProject){
                        if (saveFile(3)==1){
                            return ASK_ANSWERED_YES_TO_ALL;
                        } else return 1;
                    }
                    try{
                        reallyCloseOOBNNet();
                    } catch(Exception e){}
                    this.removeAutoSaveFile(this.getTitle());
                    return userChoice;
                }
                case 2:{ // No when closing the project, otherwise Cancel
                    if (closingProject) try{
                        reallyCloseOOBNNet();
                    } catch(Exception e){}
                    if (closingProject){
                        this.removeAutoSaveFile(this.getTitle());
                        return userChoice;
                    }
                    return 1;
                }
                case 3:{ // No to all
                    try{
                        reallyCloseOOBNNet();
                    } catch(Exception e){}
                    if (closingProject){
                        this.removeAutoSaveFile(this.getTitle());
                        return ASK_ANSWERED_NO_TO_ALL;
                    }
                    return 1;
                }
                default:{
                    return 1;
                }
            }
        }
        // A no-to-all answer closes without saving. A yes-to-all answer saves in type 3 below, and
        // stops the close if that fails or in the viewer.
        if (userChoice==ASK_ANSWERED_NO_TO_ALL){
            return userChoice;
        }
        if (!Platform.viewer && saveFile(3)==1){
            if (!closingProject){
                this.dispose();
            }
            return userChoice;
        }
        return 1;
    }

    /**
     * Tears the frame down in order: leave the maximized state, hide the tables, unregister from
     * the main frame, and dispose, which deletes the model through empty. Then the junction forest
     * is disposed, the status bar cleared and component trees showing this frame closed. With
     * project frames, the explorer is resynchronized later on the event thread, after this removal
     * has finished.
     */
    public void doCloseWindow(boolean calledByProject) throws ExceptionGarveren{
        if(this.isMaximum()) this.setMaximum(false);
        this.showTableWindow(false);
        guiFrame.removeNetworkFrame(this,calledByProject);
        this.dispose();
        if (this.getJunctionForest()!=null){
            this.getJunctionForest().dispose();
            this.setJunctionForest(null);
        }
        guiFrame.statusBar.clear();
        
        this.closeComponentTree();
        
        if(Garveren.USEPROJECTFRAME){
            final ProjectExplorer pe=ProjectExplorer.getInstance();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        pe.synchronizeNodes();
                    } catch (ExceptionGarveren e) {
                        d.log(e);
                    }
                }
            });
        }
        
    }

    /**
     * Removing through the iterator lets trees be dropped while the main frame's list is being
     * walked.
     */
    private void closeComponentTree() {
        Iterator iterator=this.guiFrame.getComponentTrees().iterator();
        while(iterator.hasNext()){
            ComponentTreeView ctv=(ComponentTreeView)iterator.next();
            if (ctv.tree.hasNetworkFrame(this)) {
                ctv.dispose();
                iterator.remove();
            }

        }
    }

    protected void doCloseWindow() throws ExceptionGarveren{
        doCloseWindow(false);
    }
    
    /**
     * Closes this frame and the frames of its instance nets, after askSaveRecursively has offered
     * to save each changed one.
     */
    protected void closeRecursively() throws ExceptionGarveren{
        LinkedList<GarverenNetworkFrame> list=askSaveRecursively();
        for(GarverenNetworkFrame frame:list){
            frame.doCloseWindow();
        }
    }
     
    /**
     * After Swing's dispose, detaches the input panel, notifies traversal listeners, closes the
     * log view and takes instances out of the buffer. empty then deletes the model and its log
     * file.
     */
    public void dispose(){
        super.dispose();
        
        
        this.closeInputPanelFrame();
        if(inputPanelFrame != null) inputPanelFrame.dispose();
        
        this.fireTraversalFrameOwnerClosed();
        if(logFileView!=null) logFileView.close();
        try{
            if (networkPanel!=null) networkPanel.removeInstancesFromBuffer(this.getHomeClass());
        } catch (Exception e){
            new GarverenGUIError(e);
        }
        empty();
    }
    
    /**
     * Depth first: this frame comes first in the list, followed by the lists for each instance
     * net's frame. The recursion runs before this frame's own prompt, so instance nets are asked
     * about before their container. The viewer answers no without a dialog. Yes saves in type 3,
     * and no drops the autosave file.
     */
    private LinkedList<GarverenNetworkFrame> askSaveRecursively(){
        LinkedList<GarverenNetworkFrame> frameList=new LinkedList<GarverenNetworkFrame>();
        frameList.add(this);
        for (COM.garveren.HAPI.Class cls:networkPanel.getInstanceNets()){
            frameList.addAll(GarverenGUIFrame.getNetworkFrame(cls).askSaveRecursively());
        }
        if (networkPanel.containsUnsavedChanges()){
            int status=(Platform.viewer?1:JOptionPane.showConfirmDialog(this.guiFrame,
                    getTitle()+GarverenGUIConstants.get("MISCELLANEOUS_save_file_prompt"),
                    GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null));
            if (status==0){
                saveFile(3);
            } else {
                this.removeAutoSaveFile(this.getTitle());
            }
        }
        return frameList;
    }

    /**
     * Asks for confirmation. For a class, yes empties the frame and deletes the model. The answer
     * is returned to the caller.
     */
    protected int revertToSaved(){
        int status=JOptionPane.showConfirmDialog(this.guiFrame,
                GarverenGUIConstants.get("REVERT_TO_SAVED_NET"),
                GarverenGUIConstants.get("REVERT_TO_SAVED_NET_TITLE"),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, null);
                if(status == JOptionPane.YES_OPTION && this.getClassInfo().isClass()){
                    empty();
                }
                return status;
    }
    
    
    /**
     * True when another frame of domainGroup has a home class, different from this one, that
     * contains an instance of this frame's class. An empty frame reports false.
     */
    protected boolean instanceExists(GarverenProject domainGroup){
        if (this.networkPanel == null) return false;
        COM.garveren.HAPI.Class cls = this.networkPanel.getHomeClass();
        for (GarverenNetworkFrame frame:domainGroup.getNetworkFrames()){
            NetworkPanel testPanel=frame.networkPanel;
            COM.garveren.HAPI.Class cls2 = null;
            if (testPanel != null) cls2 = testPanel.getHomeClass();
            if (cls2!=null && !cls2.equals(cls) && GarverenGUIUtils.containsInstanceOf(cls2,cls)){
                return true;
            }
        }
        return false;
    }
    
    protected boolean containsInstances(){
        return this.networkPanel!=null && this.networkPanel.containsInstanceNodes();
    }
    
    protected String getFileName(){
        return classInfo==null?"":classInfo.getPathName();
    }
    
    /**
     * Gives the path without a net, hkb or oobn extension, so "/d/x.oobn" gives "/d/x". With no
     * path, the title is placed in the directory of the most recent file, so "/d/a.net" and title
     * "b" give "/d/b". If there is no recent file either, it gives just the title.
     */
    protected String getFullFileName(){
        if (classInfo==null) return "";
        String pathName=classInfo.getPathName();
        if (pathName.length()==0) {
            if(guiFrame.getMostRecentFile()==null) return getTitle();
            pathName=guiFrame.getMostRecentFile().getPath();
            int i=pathName.lastIndexOf(System.getProperty("file.separator"));
            if (i>0) pathName=pathName.substring(0,i+1);
            return pathName+getTitle();
        } else {
            int j=pathName.lastIndexOf(".");
            if (j>0) {
                String extension=pathName.substring(j+1);
                if (extension.equals("net") || extension.equals("hkb") || extension.equals("oobn")) pathName=pathName.substring(0,j);
            }
        }
        return pathName;
    }

    /**
    * Attempt to scroll the network so that the specified rectangle
    * is visible, if necessary.
    *
    * @param rect The rectangle to be made visible. The rectangle should
    * be given relative to the networkPanel.
    * @return true if a scolling action was done, false otherwise.
    */
    
    protected boolean scrollTo(Rectangle rect)
    {
       Rectangle viewRect=networkScroller.getViewport().getViewRect();
       // First find out x value
       int dx=0, dy=0;
       // With a view spanning x 0 to 100, a rectangle at x 90 with width 20 gives dx 10. The left
       // test runs second, so a rectangle sticking out on both sides is aligned by its left edge;
       // the top wins over the bottom in the same way.
       if (rect.x+rect.width>viewRect.x+viewRect.width) // Outside to right
          dx=rect.x+rect.width-(viewRect.x+viewRect.width);
       if (rect.x<viewRect.x)      // Outside to left
          dx=rect.x-viewRect.x;
       if (rect.y+rect.height>viewRect.y+viewRect.height)
          dy=rect.y+rect.height-(viewRect.y+viewRect.height);
       if (rect.y<viewRect.y)       
          dy=rect.y-viewRect.y;
       if (dx!=0 || dy!=0) // Something outside
       {
          JScrollBar ysb, xsb;     
          ysb=networkScroller.getVerticalScrollBar();
          xsb=networkScroller.getHorizontalScrollBar();	
	  ysb.setValue(ysb.getValue()+dy);
	  xsb.setValue(xsb.getValue()+dx);
          return true;
       }
       else
	 return false;
    }
    
    /**
    * Set the viewport relative to network panel according to newScrollPosition.
    * @param newScrollPosition Position of top-left corner in network panel.
    * @return true if the scroll position was (approximately) obtained,
    * false otherwise.
    */
    protected boolean scrollTo(Point newScrollPosition)
    {
       JScrollBar ysb, xsb;     
       ysb=networkScroller.getVerticalScrollBar();
       xsb=networkScroller.getHorizontalScrollBar();
       int oldYValue=ysb.getValue();
       int oldXValue=xsb.getValue();
       ysb.setValue(newScrollPosition.y);
       xsb.setValue(newScrollPosition.x);
       boolean success=true;
       // A bar that moved, even if clamped short of the target, counts as success; it fails only
       // if it did not move at all toward a different target.
       if (newScrollPosition.y!=oldYValue && oldYValue==ysb.getValue())
	  success=false; // The vertical scrollbar was not changed. It should have.
       if (newScrollPosition.x!=oldXValue && oldXValue==xsb.getValue())
	  success=false;
       if (success)
	  return true;
       else return false;
    }


    
    /**
    * This class listens for when a user attempts to close the network.
    * Outside the project frame the user is asked to save unsaved changes
    * and the network is closed unless the user cancels.
    */
    protected class CloseListener extends InternalFrameAdapter{
        public void internalFrameClosing(InternalFrameEvent e){
            // With project frames, only traversal frames really close and other frames are just
            // hidden. Without them, a traversal frame closes directly and the others go through
            // closeWindow, where a result of 1 cancels.
            if(Garveren.USEPROJECTFRAME){
                try{
                    if(e.getInternalFrame() instanceof TraversalFrame){
                        doCloseWindow();
                    } else{
                        setVisible(false);
                    }
                } catch (Exception ex){
                    new GarverenGUIError(ex);
                }
            } else{
                try{
                    if(e.getInternalFrame() instanceof TraversalFrame){
                        
                        doCloseWindow();
                    } else{
                        int status=closeWindow(false,ASK_BEFORE_CLOSE);
                        if (status!=1){
                            doCloseWindow();
                        }
                        
                    }
                } catch (Exception ex){
                    new GarverenGUIError(ex);
                }
            }
        }
    }
    
    protected class ActivatedListener extends InternalFrameAdapter{
        /**
         * Restores the full menu bar whenever a network frame is activated while any network
         * frames exist.
         */
        public void internalFrameActivated (InternalFrameEvent e){
            try{
                int amount = Garveren.mainFrame.getAllNetworkFrames().length;
                if (amount > 0) {
                    Garveren.mainFrame.maximizeMenuBar();
                }
            } catch (Exception ex){
                new GarverenGUIError(ex);
            }
        }
    }
    
    // Called when a GarverenNetworkFrame iconifies; minimizes the menu bar when no network frame is selected
    private class IconifiedListener extends InternalFrameAdapter{
        public void internalFrameIconified(InternalFrameEvent e){
            guiFrame.arrangeIcons();
            if (guiFrame.getSelectedNetworkFrame()==null) {
                guiFrame.minimizeMenuBar();
                Garveren.mainFrame.reenableWindowsMenu();
            }
            guiFrame.statusBar.clear();
        }
    }
    
    private class DeiconifiedListener extends InternalFrameAdapter{
        /**
         * Restores the menu bar if it was minimized.
         */
        public void internalFrameDeiconified(InternalFrameEvent e){
            if (guiFrame.menuIsMinimized()) guiFrame.maximizeMenuBar();
            guiFrame.statusBar.clear();
        }
    }
    
    /**
     * Deiconifies before selecting. super.setSelected is tried up to three times and retried after
     * a NullPointerException or ClassCastException; setting i to 3 ends the loop after a success.
     * A veto or other failure goes to the outer catch and is shown. Selecting also refreshes this
     * panel's buttons and menus.
     */
    public void setSelected(boolean selected){
        try{
            if (selected && this.isIcon()) this.setIcon(false);
            for (int i=0;i<3;i++) {
                try{
                    super.setSelected(selected);
                    i=3;
                } catch(NullPointerException npe){
                    // Retry up to three times
                    d.log(npe);
                } catch (ClassCastException cce) {
                    d.log(cce);
                }
            }
            guiFrame.updateWindowsList();
            if (selected){
                if (this.networkPanel!=null) this.networkPanel.updateButtonAndMenuStates();
                guiFrame.statusBar.clear();
            }
        }catch (Exception e){
            new GarverenGUIError(e);
        }
    }
    
    public String toString(){
        return this.getTitle();
    }
    
    /**
     * The title for a Pronel panel, otherwise the home class name, otherwise the short file name.
     * A failure shows an error and gives "".
     */
    protected String getNetName(){
        if (networkPanel!=null){
            try{
                if (networkPanel instanceof PronelPanel)
                    return this.getTitle(); 
                else if (networkPanel.getHomeClass()!=null)
                    return networkPanel.getHomeClass().getName();
                else
                    return this.getShortFileName();
            } catch(Exception e){
                new GarverenGUIError(e);
            }
        }
        return "";
    }
    
    /**
     * Gives the file name without its directory and without a net, hkb or oobn extension:
     * "/d/model.oobn" gives "model" and "/d/model.txt" stays "model.txt". Falls back to the title
     * when there is no model or no path.
     */
    protected String getShortFileName(){
        if (this.classInfo==null) return this.getTitle();
        String name=this.classInfo.getPathName();
        if (name==null || name.length()==0) return this.getTitle();
        int i=name.lastIndexOf(File.separator);
        if (i>=0) name=name.substring(i+1);
        i=name.lastIndexOf(".");
        if (i>0) {
            String extension=name.substring(i+1);
            if (extension.equals("net") || extension.equals("hkb") || extension.equals("oobn")) name=name.substring(0,i);
        }
        return name;
    }
    
    // Turns the plain domain into a class of the selected project
    private void convertDomainToClass(String className) throws ExceptionGarveren{
        // Node names are legalized against the home model first; failures are logged and the
        // conversion continues. The domain is then added to the selected project as a class named
        // className, and the panel is marked as holding uncompiled changes. Finally the frame is
        // reinstalled with empty(false), so the domain, now part of the class, is not deleted.
        ClassInfo classInfo=new ClassInfo(this.classInfo);
        Domain domain=classInfo.getDomain();
	try
	{
	  NodeList nodeList = domain.getNodes();
	  for ( COM.garveren.HAPI.Node node : nodeList )
	    GarverenGUIUtils.legalizeNodeName( node, networkPanel.getHome() );
	}
	catch ( Exception ex ) { d.log( ex ); }
        GarverenProject project=guiFrame.getSelectedProject();
	COM.garveren.HAPI.Class cls=project.addDomain(domain,className);
        
        classInfo.setCls(cls);
	classInfo.isCompiled(); // result unused; called for its side effects
	networkPanel.setContainsUncompiledChanges( true );
        this.replaceNetwork(classInfo,false,false);
        
    }
    
    /**
     * Errors while reading the nodes are logged, and the names are then treated as valid.
     */
    private static boolean oobnValidNodeNamingConventions(Domain domain){
        // . in nodenames are not allowed in OOBN files
        // this method is used to determine if the current net contains . in nodenames
        try{
            for (Iterator iterator=domain.getNodes().iterator();iterator.hasNext();) {
                COM.garveren.HAPI.Node node=(COM.garveren.HAPI.Node)iterator.next();
                if(node.getName().contains(".")) {
                    return false;
                }
            }
        } catch(Exception ex){
            d.log(ex);
        }
        return true;
    }
    
    /**
     * Asks before closing a model that is instantiated elsewhere (non-blank HR_Instantiated_in) or
     * that holds instance nodes. Yes saves in type 3 and returns whether that worked; no drops the
     * autosave file. Other models return true without a dialog.
     */
    private boolean reallyCloseOOBNNet() throws ExceptionGarveren{
        String test=this.networkPanel.getHome().getAttribute("HR_Instantiated_in");
        if ((test != null && test.trim().length() > 0) || this.networkPanel.containsInstanceNodes()){
            int status=JOptionPane.showConfirmDialog(this.guiFrame,
                    getTitle()+GarverenGUIConstants.get("MISCELLANEOUS_really_close_oobn_prompt"),
                    GarverenGUIConstants.get("MISCELLANEOUS_save_net_title"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE,
                    null);
            if (status==0){
                return this.saveFile(3)!=0;
            } else {
                this.removeAutoSaveFile(this.getTitle());
            }
        }
        return true;
    }
    
    /**
     * Switches between the tabbed and framed table holders.
     */
    public void toggleTableMode() throws ExceptionGarveren{
        if (tablePanel==tabbedTablePanel) setTableMode(0);
        else setTableMode(1);
    }
    
    public void setTableMode(int mode) throws ExceptionGarveren{
        // 1 is the tabbed mode, 0 the framed mode
        if ((mode==1 && tablePanel==tabbedTablePanel) || (mode==0 && tablePanel==framedTablePanel)) return;
        // Hides the tables, swaps the holder and shows the tables again only if they were visible.
        // The new holder then receives the visible and hidden table lists taken from the old one.
        boolean wasVisible=showTables;
        LinkedList visible=tablePanel.getVisibleTables();
        LinkedList hidden=tablePanel.getHiddenTables();
        showTableWindow(false);
        if (mode==1){
            tablePanel=tabbedTablePanel;
        } else{
            tablePanel=framedTablePanel;
        }
        showTableWindow(wasVisible);
        tablePanel.update(visible,hidden);
    }

    // Listeners notified when the frame switches between edit and run mode
    LinkedList<ModeChangeListener> modeChangeListeners=null;
    /**
     * The list is created on first registration; fireModeChanged calls the listeners in the order
     * they were added.
     */
    public void addModeChangeListener(ModeChangeListener modeChangeListener) {
        if (modeChangeListeners==null) modeChangeListeners=new LinkedList<ModeChangeListener>();
        modeChangeListeners.add(modeChangeListener);
    }
    
    public void removeModeChangeListener(ModeChangeListener modeChangeListener) {
        if (modeChangeListeners!=null)  modeChangeListeners.remove(modeChangeListener);
    }
    
    protected void fireModeChanged(int mode){
        if (modeChangeListeners!=null){
            for(ModeChangeListener modeChangeListener:modeChangeListeners){
                modeChangeListener.modeChanged(mode);
            }
        }
    }
    
    // Used to make sure the user does not close a network while a printout is in progress.
    boolean isPrinting=false;
    protected void isPrinting(boolean isPrinting){
        this.isPrinting=isPrinting;
    }
    /*
     * Asks the user whether closing should proceed while a printout is active.
     */
	protected boolean cancelBecauseOfPrint(){
        // True only when a print is in progress and the user answers No. Yes, or closing the
        // dialog, lets the close proceed.
        return isPrinting()?JOptionPane.showConfirmDialog(this.guiFrame,GarverenGUIConstants.get("PRINTER_close_printing_network"),getTitle(),JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE)==JOptionPane.NO_OPTION:false;
    }
    protected boolean isPrinting(){
        return this.isPrinting;
    }
    
    // Listeners notified when this frame closes or its network is recompiled
    LinkedList<TraversalFrame.TraversalFrameListener> traversalFrameListeners=null;
    /**
     * Null listeners are ignored.
     */
    public void addTraversalFrameListener(TraversalFrame.TraversalFrameListener traversalFrameListener){
        if (traversalFrameListener==null) return;
        if (traversalFrameListeners==null) traversalFrameListeners=new LinkedList<TraversalFrame.TraversalFrameListener>();
        traversalFrameListeners.add(traversalFrameListener);
    }
    public void removeTraversalFrameListener(TraversalFrame.TraversalFrameListener traversalFrameListener){
        if (traversalFrameListener==null || traversalFrameListeners==null) return;
        traversalFrameListeners.remove(traversalFrameListener);
    }
    /**
     * Iterates over a copy, so a listener may remove itself during ownerClosed.
     */
    protected void fireTraversalFrameOwnerClosed(){
        if (traversalFrameListeners==null) return;
        LinkedList<TraversalFrame.TraversalFrameListener> copyList=new LinkedList<TraversalFrame.TraversalFrameListener>();
        copyList.addAll(traversalFrameListeners);
        for(TraversalFrame.TraversalFrameListener trl:copyList){
            trl.ownerClosed();
        }
    }
    /**
     * Passes the belief bar domain, so a belief bar panel must exist whenever listeners are
     * registered.
     */
    protected void fireTraversalFrameOwnerRecompiled(){
        if (traversalFrameListeners==null) return;
        for(TraversalFrame.TraversalFrameListener trl:traversalFrameListeners){
            trl.ownerRecompiled(this.beliefBars.getDomain());
        }
    }
    
    public boolean isTableWindowShowing() {
		return showTables;
	}
    
    class ResizedListener extends ComponentAdapter
     {
        /**
         * Passes the frame width to the table holder only while the frame is visible, then lets
         * the button scroller adjust. The cast holds because postInitialize adds this listener to
         * the frame itself.
         */
        public void componentResized(ComponentEvent e)
        {
           GarverenNetworkFrame networkFrame=(GarverenNetworkFrame)e.getSource();
           if (networkFrame.isVisible() && tablePanel!=null)
                  tablePanel.setMaxTableWidth(networkFrame.getWidth(),showTables);
           buttonScroller.resized();
        }
    }
    
    /**
     * Receives MODE_EDIT, MODE_RUN or MODE_RECOMPILE from fireModeChanged.
     */
    protected static interface ModeChangeListener{
        void modeChanged(int newMode);
    }
}
