/*
 * Main application window, built once through getInstance and kept in Garveren.mainFrame, with a
 * constructor counter asserting a single construction. The constructor installs a global error
 * handler, adds a trailing separator to the HUGINHOME property, reads the dot file, registers
 * close, resize and mouse listeners, then builds the GUI and the default project. Open projects
 * live in a static list shared by every caller. The default project is created lazily when that
 * list is still empty, and the selected project falls back to the list's first entry. Projects
 * named in KnownProjectPropertyFiles are loaded afterwards, with the selection reset to the
 * default project.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.UI.ErrorHandler;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * The main application window.
 */
public class GarverenGUIFrame extends JFrame {
    /**
     * List of ProjectProperty files to be loaded as projects.
     */
    public static List<String> KnownProjectPropertyFiles = new ArrayList<String>();

    /**
     * Sends the window's close button to closeFrame. The constructor sets DO_NOTHING_ON_CLOSE, so
     * Swing itself neither hides nor disposes the frame, and closing happens only as closeFrame
     * decides.
     */
    private class CloseFrameListener extends WindowAdapter {
        public void windowClosing(WindowEvent e) { closeFrame(); }
    }
    /**
     * On every resize the desktop is revalidated first and the background refreshed second, both
     * for the new frame size.
     */
    private class ResizeFrameListener extends ComponentAdapter {
        public void componentResized(ComponentEvent e) {
            desktopManager.validateDesktop();
            updateBackground();
        }
    }

    private static int FILETYPE_NET_OR_OOBN = 1;
    private static int FILETYPE_HKB = 2;
    
    
    /*-- member variables -------------------------------------------*/
    protected JMenuBar garverenMenuBar = new JMenuBar();
    private MultiToolbarPanel toolbars = new MultiToolbarPanel();
    /**
     * Counts constructor runs for the whole process. The constructor's assertion fails once this
     * passes one, so every construction has to go through getInstance.
     */
    private static int constructorCount = 0;
    private static final int WINDOWS_MENU_NETWORKS_INDEX = 7;
    protected JMenu fileMenu;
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
    JLongMenu openWindowsMenu = null;
    DefaultListModel windowsListModel = null;
    JList windowsList = null;
    protected JMenu inputOutput;
    protected JMenu setNodeType;
    protected JToolBar mainToolBar = new JToolBar();
    protected JScrollPane scrollPane = new JScrollPane();
    public JDesktopPane desktop;
    JSplitPane splitpane;
    private GarverenDesktopManager desktopManager;
    protected PopupNetworkMenu popupNetworkMenu = null;
    /** preferences object */
    protected Preferences preferences;
    public Preferences getPreferences() { return preferences; }
    protected StatusBar statusBar = new StatusBar();
    protected JMenuItem  newFileMenuItem;
    protected JMenuItem  openFileMenuItem;
    protected JMenuItem  openDataMenuItem;
    protected JMenuItem  importSASMenuItem;
    protected JMenuItem  saveFileMenuItem;
    protected JMenuItem  saveAllFileMenuItem;
    protected JMenuItem  saveAsFileMenuItem;
    protected JMenuItem  saveClassCollectionAsFileMenuItem;
    protected JMenuItem  printNetFileMenuItem;
    protected JMenuItem  printNodeTableFileMenuItem;
    protected JMenuItem  printProbabilitesFileMenuItem;
    protected JMenuItem  simulateCasesFileMenuItem;
    protected JMenuItem  saveCaseFileMenuItem;
    protected JMenuItem  loadCaseFileMenuItem;
    protected JMenuItem  closeFileMenuItem;
    protected JMenuItem  structuralLearningFileMenuItem;
    protected JMenuItem  tanLearningFileMenuItem;
    protected JMenuItem  exitFileMenuItem;
    protected JMenuItem  beliefPrecisionPrec0ViewMenuItem;
    protected JMenuItem  beliefPrecisionPrec1ViewMenuItem;
    protected JMenuItem  beliefPrecisionPrec2ViewMenuItem;
    protected JMenuItem  beliefPrecisionPrec3ViewMenuItem;
    protected JMenuItem  beliefPrecisionPrec4ViewMenuItem;
    protected JMenuItem  beliefPrecisionNoBeliefViewMenuItem;
    protected JMenuItem  reportBeliefsViewMenuItem;
    protected JMenuItem  exportBeliefsViewMenuItem;
    protected JMenuItem  showJunctionTreeViewMenuItem;
    protected JMenuItem  zoomViewMenuItem;
    protected JMenuItem  collapseInstanceNodesViewMenuItem;
    protected JMenuItem  showClassViewMenuItem;
    protected JMenuItem  showComponentTreeViewMenuItem;
    protected JMenuItem  expandInstanceNodesViewMenuItem;
    protected JMenuItem  initializeNetworkMenuItem;
    protected JMenuItem  propSumNormalNetworkMenuItem;
    protected JMenuItem  updatePoliciesNetworkMenuItem;
    protected JMenuItem  propMaxNormalNetworkMenuItem;
    protected JMenuItem  propSumFastRetractNetworkMenuItem;
    protected JMenuItem  propMaxFastRetractNetworkMenuItem;
    protected JMenuItem  dSeparationNetworkMenuItem;
    protected JMenuItem  markovBlanketNetworkMenuItem;
    protected JMenuItem  limidsRequisiteParentsMenuItem;
    protected JMenuItem  limidsRequisiteAncestorsMenuItem;
    protected JMenuItem  getConflictResolutionsNetworkMenuItem;
    protected JMenuItem  PMIActionNetworkMenuItem;
    protected JMenuItem  convolutionNetworkMenuItem;
    protected JMenuItem  xoiModelNetworkMenuItem;
    protected JMenuItem  jointAnalysisNetworkMenuItem;
    protected JMenuItem  importModelInformationNetworkMenuItem;
    protected JMenuItem  layoutNetworkMenuItem;
    protected JMenuItem  documentNetworkMenuItem;
    protected JMenuItem  flipNetworkMenuItem;
    protected JMenuItem  traverseInstanceNetworkMenuItem;
    protected JMenuItem  adaptationNetworkMenuItem;
    protected JMenuItem  emLearningNetworkMenuItem;
    protected JMenuItem  addExperienceTableToAllNetworkMenuItem;
    protected JMenuItem  updateGlobalHrGroupsMenuItem;
    protected JMenuItem  alighRightOptionsMenuItem;
    protected JMenuItem  alignLeftOptionsMenuItem;
    protected JMenuItem  alignTopOptionsMenuItem;
    protected JMenuItem  alignBottomOptionsMenuItem;
    protected JMenuItem  snapToGridOptionsMenuItem;
    protected JMenuItem  preferencesOptionsMenuItem;
    protected JMenuItem  cascadeWindowsMenuItem;
    protected JMenuItem  tileHorizontalWindowsMenuItem;
    protected JMenuItem  tileVerticalWindowsMenuItem;
    protected JMenuItem  closeAllWindowsMenuItem;
    protected JMenuItem  learningWizardsMenuItem;
    protected JMenuItem  structuralLearningWizardsMenuItem;
    protected JMenuItem  emLearningWizardsMenuItem;
    protected JMenuItem  hiddenNodeAnalyzerMenuItem;
    protected JMenuItem  featureSelectionAnalyzerMenuItem;
    protected JMenuItem  leaveOneOutAnalyzerMenuItem;
    protected JMenuItem  analysisWizardsMenuItem;
    protected JMenuItem  adaptationWizardsMenuItem;
    protected JMenuItem  sensitivityWizardsMenuItem;
    protected JMenuItem  utilitySensitivityMenuItem;
    protected JMenuItem  codeWizardMenuItem;
    protected JMenuItem  garverenWebSiteHelpMenuItem;
    protected JMenuItem  bugReportHelpMenuItem;
    protected JMenuItem  questionaireHelpMenuItem;
    protected JMenuItem  aboutHelpMenuItem;
    protected JMenuItem  beliefMaxPrecisionViewMenuItem;
    protected JMenuItem  informationViewMenuItem;
    protected JMenuItem  correlationNetworkMenuItem;
    protected JMenuItem  addFadingTableToAllNetworkMenuItem;
    protected JMenuItem  saveNetworkToBMPFileMenuItem;
    protected JMenuItem  saveTablesToBMPFileMenuItem;
    protected JMenuItem  saveProbabilitiesToBMPFileMenuItem;
    protected JMenuItem  saveNetworkToBMPWMonitorsFileMenuItem;
    protected JMenuItem  saveNetworkToPDFFileMenuItem;
    protected JMenuItem  saveTablesToPDFFileMenuItem;
    protected JMenuItem  saveProbabilitiesToPDFFileMenuItem;
    protected JMenuItem  saveNetworkToPDFWMonitorsFileMenuItem;
    protected JMenuItem  makePrivateEditMenu;
    protected JMenuItem  makeOutputEditMenu;
    protected JMenuItem  makeInputEditMenu;
    protected JMenuItem  addCloneEditMenu;
    protected JMenuItem  deleteStateEditMenuItem;
    protected JMenuItem  addStateEditMenuItem;
    protected JMenuItem  absorbNodeEditMenuItem;
    protected JMenuItem  reverseLinkEditMenuItem;
    protected JMenuItem  cutEditMenuItem;
    protected JMenuItem  copyEditMenuItem;
    protected JMenuItem  pasteEditMenuItem;
    protected JMenuItem  deleteEditMenuItem;
    protected JMenuItem  selectToolEditMenuItem;
    protected JMenuItem  discreteChanceToolEditMenuItem;
    protected JMenuItem  continuousChanceToolEditMenuItem;
    protected JMenuItem  linkToolEditMenuItem;
    protected JMenuItem  utilityToolEditMenuItem;
    protected JMenuItem  functionToolEditMenuItem;
    protected JMenuItem  discreteFunctionToolEditMenuItem;
    protected JMenuItem  decisionToolEditMenuItem;
    protected JMenuItem  instanceToolEditMenuItem;
    protected JMenuItem  selectAllEditMenuItem;
    protected JMenuItem  nodePropEditMenuItem;
    protected JMenuItem  toggleBeliefBarViewMenuItem;
    protected JMenuItem  nodeLocatorViewMenuItem;
    protected JMenuItem  projectExplorerViewMenuItem;
    protected JMenuItem  closeTablesViewMenuItem;
    protected JMenuItem  showTablesViewMenuItem;
    protected JMenuItem  toggleTableViewMenuItem;
    protected JMenuItem  expandNodeListViewMenuItem;
    protected JMenuItem  collapseNodeListViewMenuItem;
    protected JMenuItem  togglePrivateNodesMenuItem;
    protected JMenuItem  lockEvidenceViewMenuItem;
    protected JMenuItem  showMonitorsViewMenuItem;
    protected JMenuItem  showAllMonitorsViewMenuItem;
    protected JMenuItem  hideMonitorsViewMenuItem;
    protected JMenuItem  updateMonitorGraphsViewMenuItem;
    protected JMenuItem  showLastErrorViewMenuItem;
    protected JMenuItem  enterLikelihoodNetworkMenuItem;
    protected JMenuItem  retractEvidNetworkMenuItem;
    protected JMenuItem  editNetworkMenuItem;
    protected JMenuItem  compileNetworkMenuItem;
    protected JMenuItem  runNetworkMenuItem;
    protected JMenuItem  propertiesNetworkMenuItem;
    protected JMenuItem  statisticsNetworkMenuItem;
    protected JMenuItem  renameNetworkMenuItem;
    protected JMenuItem  topicsHelpMenuItem;
    protected JMenuItem  saveEliminationOrderMenuItem;
    protected JMenuItem  valueOfInformationAnalysisMenuItem;
    protected JMenuItem  seAnalysisMenuItem;
    protected JMenuItem  simulateMenuItem;
    protected JMenuItem  textLabelEditMenuItem;
    protected JMenu  importFileMenuSubMenu;
    protected JMenu  saveToBMPFileMenuSubMenu;
    protected JMenu  saveToPDFFileMenuSubMenu;
    protected JMenu  showMutualInformationViewMenuItem;
    public GarverenHelpButton liveHelp;

    private HashMap<GarverenNetworkFrame, Integer> storedNetworkFrameZOrders; // each network frame and its Z order

    private Vector<AbstractAction> tools = new Vector<AbstractAction>(16);

    /**
     * Static, so the list is shared by every GarverenGUIFrame object. With only one frame ever
     * constructed, this is a single list for the process.
     */
    private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>(); // current list of all open frames
    private int projectFrameCount = 0; // number of instances of each project frame

    /** List of recently used files */
    protected Vector<File> fileList; // recently used file list

    /**
     * Starts as the relative path ".", i.e. the working directory, until a case file is used.
     */
    private File lastCaseFile = new File(".");
    
    /**
     * Defaults to true, so the join warning is shown until showJoinWarning(false) turns it off.
     */
    private boolean showJoinWarning = true;

    protected void showJoinWarning(boolean flag) { showJoinWarning = flag; }
    protected boolean showJoinWarning() { return showJoinWarning; }

    // variables/attributes for the dot file
    private String HUGINHOME;
    private File dotFile;

    protected String getGarverenHome() { return HUGINHOME; }
    protected String getUserHome()  { return Garveren.USERHOME; }

    /**
     * Both flags start false and are only read through the accessors below.
     */
    private boolean noDotFileFound = false;
    private boolean gotBoundsFromDotFile = false;
    /** whether the dotfile is not found initially */
    protected boolean noDotFileFound() { return noDotFileFound; }
    /** whether application layout was read from dot file */
    protected boolean gotBoundsFromDotFile() { return gotBoundsFromDotFile; }


    /** the wallpaper image for the background */
    protected Image wallPaperImage;
    /** the wallpaper icon for the background */
    protected ImageIcon wallPaper;
    /** the size of the current wallpaper */
    protected Dimension currentWallPaperSize = new Dimension(0,0);
    /** the tiled background panel */
    protected JLabel background;
    
      
	/**
	 * Ordinary list semantics apply: adding the same tree twice keeps both entries, and
	 * removeComponentTree drops only the first entry equal to the argument.
	 */
	private List<ComponentTreeView> componentTrees = new ArrayList<ComponentTreeView>();
	public void addComponentTree(ComponentTreeView tree) { componentTrees.add(tree); }
	public void removeComponentTree(ComponentTreeView tree) { componentTrees.remove(tree); }
	public List<ComponentTreeView>  getComponentTrees() { return componentTrees; }

    JPanel contentPane;
    protected AutoSaveDaemon autoSaver;
    private boolean menuIsMinimized = false;

    private GarverenProject defaultProject = null;
    private GarverenProject selectedProject= null;
    JInternalFrame projectFrame;
    /**
     * The list is created on the first call rather than at class load, so callers always get a
     * non-null list that all later calls share.
     */
    public static List<String> getProjectsClosedByUser() {
        if(projectsClosedByUser == null) projectsClosedByUser = new ArrayList<String>();
        return projectsClosedByUser;
    }

    /**
     * Returns the live static list itself, not a copy. Changes made through it, including by
     * removeProject, are seen by every other caller.
     */
    public static List<GarverenProject> getProjectList() { return activeProjects; }
    /**
     * Matches by equals and returns true only if the project was in the list. A project that is
     * absent leaves the list unchanged and gives false.
     */
    public static boolean removeProject(GarverenProject hp) {
        return getProjectList().remove(hp);
    }
        /**
         * Empties the shared list without touching defaultProject or selectedProject, which can
         * then still refer to projects that are no longer listed.
         */
        private static void clearProjectList() {
        assert activeProjects != null;
        activeProjects.clear();
    }


    /**
     * The contains check, which uses equals, keeps duplicates out. Adding a project already
     * present leaves the list as it was.
     */
    public void addGarverenProject(GarverenProject hp) {
        List projectList = getProjectList();
        if(projectList.contains(hp) == false)
            projectList.add(hp);

assert  projectList.contains(hp) : "finally, the list contains project";
    }
    /**
     * The assertion allows only one call per session. The project is added to the shared list if
     * missing and then kept as the default.
     */
    protected void setDefaultProject(GarverenProject hp) {
        assert defaultProject == null : "default project remains the same throught session";
        List projectList = getProjectList();
        assert projectList!=null : "guaranteed by getProjectList()";
        if(projectList.contains(hp)== false)
            projectList.add(hp);
        defaultProject= hp;
    }
    /**
     * Membership is only checked by assertion. With assertions disabled, any project, including
     * one outside the list or null, is stored.
     */
    public void setSelectedProject(GarverenProject hp) {
        assert getProjectList() != null : "guaranteed by getProjectList()";
        assert getProjectList().contains(hp) : "Selected project must exist in project list";
        selectedProject=hp;
    }
    /**
     * With nothing selected, the first project in list order is chosen and cached for later calls.
     * On an empty list, get(0) throws IndexOutOfBoundsException.
     */
    public GarverenProject getSelectedProject() {
        if (selectedProject == null)
            selectedProject = (GarverenProject)getProjectList().get(0);
        return selectedProject;
    }
    /** Returns first GarverenProject with given name. Returns null if there is not one.  */
    public GarverenProject getProjectByName(String projectName) {
        // Scans in list order and stops at the first exact, case-sensitive name match. For
        // example, with projects named "A", "B" and "A" in that order, asking for "A" returns the
        // first one.
        Iterator it = getProjectList().iterator();
        while(it.hasNext()){
            GarverenProject hp = (GarverenProject) it.next() ;
            if(hp.getName().equals(projectName) == true) return hp;
        }
        return null;
    }
    /**
     * Returns the first project whose network frames contain the given frame, or null when no
     * project holds it.
     */
    public GarverenProject getProjectOf(GarverenNetworkFrame frame) {
        Iterator it = getProjectList().iterator();
        while(it.hasNext()){
            GarverenProject hp = (GarverenProject) it.next() ;
            if(hp.getNetworkFrames().contains(frame))
                return hp;
        }
        return null;
    }
    
    /**
     * Compares class collections by identity (==), not by equals. Only the project holding this
     * very ClassCollection object is found.
     */
    public GarverenProject getProjectOf(ClassCollection classes) {
    	Iterator it = getProjectList().iterator();
    	while(it.hasNext()){
    		GarverenProject hp = (GarverenProject) it.next();
    		if (hp.getClassCollection() == classes) return hp;
    	}
    return null;
    }

    /**
     * Creates the default project only on first use, and the assertions require the shared list to
     * be empty then. For example, the first call on an empty list creates a non-user project with
     * a fresh ClassCollection, leaving the list at size one. Every later call returns that same
     * object.
     */
    protected GarverenProject getDefaultProject() throws ExceptionGarveren {
        if(defaultProject == null){
            // make a default project (initialization)
            List projectList = getProjectList();
        	assert projectList !=null : "project list was null";
        	assert projectList.size() == 0: "project list contained no elements";
            defaultProject= new GarverenProject(new ClassCollection());
            assert defaultProject.isUserProject()==false;
            projectList.add(defaultProject);
        }
        return defaultProject;
    }
    
    
	/**
	 * Creates the frame on the first call and stores it in Garveren.mainFrame. Later calls return
	 * that same object.
	 */
	public static GarverenGUIFrame getInstance() {
		// Checking Garveren.mainFrame first means the private constructor runs at most once
		// through this path, which keeps its assertion true.
		if (Garveren.mainFrame == null) {
			Garveren.mainFrame = new GarverenGUIFrame();

			// The project explorer is set up only after construction has finished, and only when
			// Garveren.USEPROJECTFRAME is set.
			if (Garveren.USEPROJECTFRAME) {// use old Project Explorer
				Garveren.mainFrame.initializeProjectExplorer();
			}
		}
		return Garveren.mainFrame;
	}
    
    /**
     * Initialized when the class loads, before any method can run, so getProjectList never returns
     * null.
     */
    private static List<GarverenProject> activeProjects = new ArrayList<GarverenProject>();
    
    /**
     * Stays null until getProjectsClosedByUser first creates it.
     */
    private static List<String> projectsClosedByUser;

    /**
     * Constructs a <code>GarverenGuiFrame</code> object
     */
    private GarverenGUIFrame() {
        // The count is raised before the assertion, so a second construction fails the check as
        // soon as assertions are enabled.
        constructorCount++;
        assert constructorCount == 1 : "implements the singleton pattern. Constructor called once!";
        
        // install an error handler that reports exceptions through GarverenGUIError
        ErrorHandler.setHandler(new ErrorHandler.Handler() {
            // Exceptions are handed to GarverenGUIError. Errors and other non-Exception Throwables
            // are only printed.
            public void handle(Throwable t) {
                // Exceptions are reported through GarverenGUIError. Other Throwables, such as Errors,
                // are only printed to standard error.
                if (t instanceof Exception)
                    new GarverenGUIError ((Exception) t);
                else t.printStackTrace();
            }
        });        
        // The frame's toolkit is shared through Garveren.toolkit for use elsewhere.
        Garveren.toolkit = getToolkit();
        // The popup menu is created with this frame before the GUI is initialized.
        popupNetworkMenu = new PopupNetworkMenu(this);
        
        /** read HUGINHOME system property */
        HUGINHOME = System.getProperty("HUGINHOME");
        // A null or empty property leaves HUGINHOME as it is, so getGarverenHome can return null
        // or an empty string.
        if ( (HUGINHOME != null) && (HUGINHOME.length() > 0) ) {
            // delimit the given directory with the file separator
            String sep = System.getProperty("file.separator");
            // The length check above keeps this substring from throwing. Only a missing trailing
            // separator is added, so "/opt/garveren" becomes "/opt/garveren/" while "/opt/garveren/" stays
            // as it is.
            if (!HUGINHOME.substring(HUGINHOME.length()-1).equals(sep))
                HUGINHOME += sep;
        }
        /*-- read configuration file -----------------------------------*/
        parseDotFile();
        // Preferences are read right after parseDotFile, so they have to be non-null at this
        // point. fileList starts as a copy of the recently used files held there.
        fileList = new Vector<File>(preferences.recently_used);
        /*-- set up callbacks ------------------------------------------*/
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        // Pairs with DO_NOTHING_ON_CLOSE above, so this listener is the only place a close request
        // is handled.
        addWindowListener(new CloseFrameListener());
        addComponentListener(new ResizeFrameListener());

      
        // restore mouse cursor to default when mouse cursor is moved
        addMouseMotionListener(new MouseMotionAdapter() {
            // Any mouse movement over the frame puts back the default cursor, undoing a busy or
            // special cursor set elsewhere.
            public void mouseMoved(MouseEvent e) {
                setCursor( Cursor.getDefaultCursor() );
            }
        });
        // Any Exception from building the GUI or creating the default project is reported through
        // GarverenGUIError instead of escaping. getInstance therefore still stores a frame even if
        // setup stopped partway.
        try {
        	// initialize gui 
            initializeGUIFrame();
            // Runs after GUI initialization, while the project list is normally still empty, which
            // is what getDefaultProject's assertions expect.
            getDefaultProject();
        }
        catch(Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * A zero or negative autosave setting starts nothing. Each call with a positive setting
     * creates and starts a new daemon and overwrites the autoSaver reference.
     */
    protected void startAutoSaver() {

        /* Start the AutoSaver daemon for project auto saving */
        if ( preferences.autosave > 0 ){
            autoSaver = new AutoSaveDaemon();
            autoSaver.start();
        }
    }

    /**
     * Loads each file named in KnownProjectPropertyFiles as a new project.
     */
    private void loadProjectsReadFromDotFile() {
        assert KnownProjectPropertyFiles != null;
        for(String propFile : KnownProjectPropertyFiles){
            // Errors and Exceptions from one file are printed and the loop moves on, so one bad
            // property file does not stop the rest from loading.
            try {
                GarverenProject hp = new GarverenProject();
                hp.load(propFile, hp);
                // finish undesired side effect
                assert getSelectedProject() == hp : "undesired side effect after loading a new project. Must clean up after.";
                // After each load, the selection is put back on the default project, so when the
                // loop ends the default is selected, not the last project loaded.
                setSelectedProject(getDefaultProject()); // Notice that getDefaultProject creates one iff needed
                assert getSelectedProject() == defaultProject : "Initially Project Explorer has the default project selected .";
                // end cleanup
            } catch(Error e) { e.printStackTrace(); }
              catch(Exception e) { e.printStackTrace(); }
        }
    }

}
