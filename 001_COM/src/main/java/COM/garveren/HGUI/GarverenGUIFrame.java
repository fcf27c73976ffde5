/*
 * Runs the main window: a frame whose scrollable desktop holds network frames and data-matrix
 * frames, with menus, a toolbar and a status bar. getInstance() creates the single frame lazily,
 * and the static lists networkFrameList, dataFrames and activeProjects hold the frames and
 * projects the methods share. Opening goes through createNetworkFrames, openIt and loadFile, then
 * createNetworkFrame and initializeNetworkFrame, which place each frame and add it to the windows
 * list; closing runs back through closeAll and removeNetworkFrame. minimizeMenuBar and
 * maximizeMenuBar switch menus and toolbar actions as the first frame opens or the last one
 * closes. Nested classes provide the status bar, the conflict display, the desktop manager and the
 * parse listeners.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import java.awt.Dimension;
import java.awt.Image;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.DataTool.FloatingDataMatrixFrame;
import COM.garveren.DataTool.InternalDataMatrixFrame;
import COM.garveren.DataTool.Propagator;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.Class;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionBadKBPassword;
import COM.garveren.HAPI.ExceptionBadKBType;
import COM.garveren.HAPI.ExceptionDemo;
import COM.garveren.HAPI.ExceptionError;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInvalidLicense;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.GarverenGUIEventHandler.*;
import COM.garveren.HGUI.GarverenGUIListeners.MENU_EDITListener;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import COM.garveren.UI.ErrorHandler;
import COM.garveren.UI.GarverenMenuItem;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultDesktopManager;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileSystemView;

/**
 * Main Graphical User Interface Frame
 * 
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class GarverenGUIFrame extends JFrame {

    // Key shortcuts for main frame
    GarverenGUIFrameKeyListener keyListener = new GarverenGUIFrameKeyListener();

    // Filetype codes for the private loadFile(File, int, GarverenProject). This one selects class
    // parsing with the knowledge-base fallback. FILETYPE_HKB selects the loop that opens a Domain
    // or a ClassCollection, asking for a password when needed.
    private static int FILETYPE_NET_OR_OOBN = 0x01;
    private static int FILETYPE_HKB = 0x02;

    /**
     * This is the menubar that contains all menus
     */
    protected JMenuBar garverenMenuBar = new JMenuBar();

    /**
     * This is the panel that contains Garveren toolbars(s)
     */
    private MultiToolbarPanel toolbars = new MultiToolbarPanel();

    // Counts constructor runs. The constructor asserts that the count is exactly one, which backs
    // the single frame that getInstance() keeps in Garveren.mainFrame.
    private static int constructorCount = 0;

    /**
      * Windows menu networks index
      */
    private static final int WINDOWS_MENU_NETWORKS_INDEX = 7;

    /**
     * File menu
     */
    protected JMenu fileMenu;

    /**
     * Data menu
     */
    protected JMenu dataMenu;

    /**
     * Edit menu
     */
    protected JMenu editMenu;

    /**
     * View menu
     */
    protected JMenu viewMenu;

    /**
     * Network menu
     */
    protected JMenu networkMenu;

    /**
     * Options menu
     */
    protected JMenu optionsMenu;

    /**
     * Windows menu
     */
    protected JMenu windowsMenu;

    /**
     * Wizard menu
     */
    protected JMenu wizardMenu;

    /**
     * Help menu
     */
    protected JMenu helpMenu;

    /**
     * BeliefPrecisionView menu
     */
    protected JMenu beliefPrecisionViewMenu;

    /**
     * PropagationNetwork menu
     */
    protected JMenu propagationNetworkMenu;

    /**
     * AnalysisNetwork menu
     */
    protected JMenu analysisNetworkMenu;

    /**
     * AlignOptions menu
     */
    protected JMenu alignOptionsMenu;

    // Submenu of the Windows menu. updateWindowsList empties and refills it from windowsListModel
    // after every change, so its contents always mirror the model.
    JLongMenu openWindowsMenu           = null;
    // Holds one JMenuItem per open network or data frame. updateWindowsList keeps it sorted by
    // item text. Removal and renaming find entries by comparing that text with a frame title, so
    // titles act as keys here.
    DefaultListModel windowsListModel   = null;
    // Single-selection JList over windowsListModel, built in reInitializeMenues. It shares the
    // model with the open-windows submenu.
    JList windowsList                   = null;

    /**
     * InputOutput menu
     */
    protected JMenu inputOutput;

    /**
     * Node menu
     */
    protected JMenu nodeMenu;


    /**
     * Main toolbar
     */
    protected JToolBar mainToolBar = new JToolBar();

    /**
     * ScrollPane
     */
    protected JScrollPane scrollPane = new JScrollPane();

    // Holds every internal frame. initializeGUIFrame assigns a subclass whose getSelectedFrame
    // also looks inside a nested desktop, and wraps it in scrollPane so the desktop can grow
    // beyond the visible area.
    public JDesktopPane desktop;


    //Have the "window management" desktopmanager
    private GarverenDesktopManager desktopManager;

    /**
     * PopupNetworkMenu which pops up when clicking the right mouse button over a desktop
     */
    protected PopupNetworkMenu popupNetworkMenu = null;
    /**
     * Preferences
     */
    protected Preferences preferences = setupPreferences();

    /**
     * Status panel
     */
    protected StatusBar statusBar = new StatusBar();


    /**
     * Action items
     */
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
    protected JMenuItem alighRightOptionsMenuItem;
    protected JMenuItem alignLeftOptionsMenuItem;
    protected JMenuItem alignTopOptionsMenuItem;
    protected JMenuItem alignBottomOptionsMenuItem;
    protected JMenuItem snapToGridOptionsMenuItem;
    protected JMenuItem preferencesOptionsMenuItem;
    protected JMenuItem cascadeWindowsMenuItem;
    protected JMenuItem tileHorizontalWindowsMenuItem;
    protected JMenuItem tileVerticalWindowsMenuItem;
    protected JMenuItem closeAllWindowsMenuItem;
    protected JMenuItem minimizeAllWindowsMenuItem;
    protected JMenuItem learningWizardsMenuItem;
    protected JMenuItem structuralLearningWizardsMenuItem;
    protected JMenuItem emLearningWizardsMenuItem;
    protected JMenuItem hiddenNodeAnalyzerMenuItem;
    protected JMenuItem featureSelectionAnalyzerMenuItem;
    protected JMenuItem leaveOneOutAnalyzerMenuItem;
    protected JMenuItem analysisWizardsMenuItem;
    protected JMenuItem adaptationWizardsMenuItem;
    protected JMenuItem sensitivityWizardsMenuItem;
    protected JMenuItem utilitySensitivityMenuItem;
    protected JMenuItem decisionSensitivityMenuItem;
    protected JMenuItem codeWizardMenuItem;
    protected JMenuItem garverenWebSiteHelpMenuItem;
    protected JMenuItem bugReportHelpMenuItem;
    protected JMenuItem questionaireHelpMenuItem;
    protected JMenuItem aboutHelpMenuItem;
    protected JMenuItem shortcutMenuItem;

    protected JMenuItem beliefMaxPrecisionViewMenuItem;
    protected JMenuItem informationViewMenuItem;
    protected JMenuItem correlationNetworkMenuItem;
    protected JMenuItem distanceNetworkMenuItem;
    protected JMenuItem addFadingTableToAllNetworkMenuItem;
    protected JMenuItem saveNetworkToBMPFileMenuItem;
    protected JMenuItem saveTablesToBMPFileMenuItem;
    protected JMenuItem saveProbabilitiesToBMPFileMenuItem;
    protected JMenuItem saveNetworkToBMPWMonitorsFileMenuItem;
    protected JMenuItem saveNetworkToPDFFileMenuItem;
    protected JMenuItem saveNetworkToSVGFileMenuItem;
    protected JMenuItem saveNetworkToSVGWMonitorsFileMenuItem;
    protected JMenuItem saveTablesToSVGFileMenuItem;
    protected JMenuItem saveProbabilitiesToSVGFileMenuItem;
    protected JMenuItem saveTablesToPDFFileMenuItem;
    protected JMenuItem saveProbabilitiesToPDFFileMenuItem;
    protected JMenuItem saveNetworkToPDFWMonitorsFileMenuItem;

    protected JMenuItem makePrivateEditMenu;
    protected JMenuItem makeOutputEditMenu;
    protected JMenuItem makeInputEditMenu;
    protected JMenuItem addCloneEditMenu;
    protected JMenuItem deleteStateEditMenuItem;
    protected JMenuItem addStateEditMenuItem;
    protected JMenuItem absorbNodeEditMenuItem;
    protected JMenuItem reverseLinkEditMenuItem;

    // Edit menu
    protected JMenuItem cutEditMenuItem;
    protected JMenuItem copyEditMenuItem;
    protected JMenuItem pasteEditMenuItem;
    protected JMenuItem deleteEditMenuItem;
    protected JMenuItem selectToolEditMenuItem;
    protected JMenuItem discreteChanceToolEditMenuItem;
    protected JMenuItem continuousChanceToolEditMenuItem;
    protected JMenuItem linkToolEditMenuItem;
    protected JMenuItem utilityToolEditMenuItem;
    protected JMenuItem functionToolEditMenuItem;
    protected JMenuItem discreteFunctionToolEditMenuItem;
    protected JMenuItem decisionToolEditMenuItem;
    protected JMenuItem instanceToolEditMenuItem;
    protected JMenuItem selectAllEditMenuItem;
    protected JMenuItem nodePropEditMenuItem;

    // View menu
    protected JMenuItem toggleBeliefBarViewMenuItem;
    protected JMenuItem nodeLocatorViewMenuItem;
    protected JMenuItem projectExplorerViewMenuItem;
    protected JMenuItem closeTablesViewMenuItem;
    protected JMenuItem showTablesViewMenuItem;
    protected JMenuItem toggleTableViewMenuItem;
    protected JMenuItem expandNodeListViewMenuItem;
    protected JMenuItem collapseNodeListViewMenuItem;
    protected JMenuItem togglePrivateNodesMenuItem;
    protected JMenuItem lockEvidenceViewMenuItem;
    protected JMenuItem showMonitorsViewMenuItem;
    protected JMenuItem showAllMonitorsViewMenuItem;
    protected JMenuItem hideMonitorsViewMenuItem;
    protected JMenuItem updateMonitorGraphsViewMenuItem;
    protected JMenuItem showLastErrorViewMenuItem;

    // Network menu
    protected JMenuItem enterLikelihoodNetworkMenuItem;
    protected JMenuItem retractEvidNetworkMenuItem;
    protected JMenuItem retractAllEvidNetworkMenuItem;
    protected JMenuItem editNetworkMenuItem;
    protected JMenuItem compileNetworkMenuItem;
    protected JMenuItem runNetworkMenuItem;
    protected JMenuItem propertiesNetworkMenuItem;
    protected JMenuItem statisticsNetworkMenuItem;
    protected JMenuItem renameNetworkMenuItem;
    protected JMenuItem topicsHelpMenuItem;
    protected JMenuItem saveEliminationOrderMenuItem;
    protected JMenuItem valueOfInformationAnalysisMenuItem;
    protected JMenuItem seAnalysisMenuItem;
    protected JMenuItem simulateMenuItem;
    protected JMenuItem textLabelEditMenuItem;

    protected JMenu importFileMenuSubMenu;
    protected JMenu beliefMenu;
    protected JMenu treeMenu;
    protected JMenu instanceMenu;
    protected JMenu saveMenu;
    protected JMenu learningMenu;
    protected JMenu caseMenu;
    protected JMenu printMenu;
    protected JMenu writeMenu;
    protected JMenu saveToBMPFileMenuSubMenu;
    protected JMenu saveToPDFFileMenuSubMenu;
    protected JMenu showMutualInformationViewMenuItem;
    protected JMenu saveToSVGFileMenuSubMenu;

    // Recent-file submenus. updateFileListMenu and updateDataFileListMenu empty them and rebuild
    // them from fileList and dataFileList.
    protected JMenu recentFilesFileMenuSubMenu;
    protected JMenu recentFilesDataMenuSubMenu;

    /**
     * Help button used for showing help pages in the live-help window
     */
    public GarverenHelpButton liveHelp;

    /**
     * Keep track of the z-orders of the network frames when maximized/minimized etc.
     */
    private HashMap<GarverenNetworkFrame, Integer> storedNetworkFrameZOrders;

    // Toolbar actions at fixed indexes, filled by reInitializeMenues: 0 new, 1 open, 2 save, 3
    // copy, 4 cut, 5 paste, 6 delete, 7 to 9 tile horizontal, tile vertical and cascade, and 10
    // bug report in beta builds. minimizeMenuBar and maximizeMenuBar reach these through getButton
    // by number, so changing the insert order changes which actions those methods toggle.
    private Vector<AbstractAction> tools = new Vector<AbstractAction>(16);

    //Our network frame list
    private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>();

    /**
     * Our list of loaded data-files.
     */
    private static List<DataMatrixFrame> dataFrames = new ArrayList<DataMatrixFrame>();

    /**
     * to ensure unique name for new projects
     */
    private int projectFrameCount = 0;

    /**
     * List of recent opened network files
     */
    protected Vector<File> fileList;

    /**
     * List of recent opened data files
     */
    protected Vector<File> dataFileList;

    /**
     * Last file used for loading/saving case. It has no initializer, because setupPreferences(),
     * run by the initializer of the field preferences above, sets it first.
     */
    private File lastCaseFile;

    /**
     * the first time the join action is requested, we warn the user about
     * it. Subsequently we don't show that warning unless turned on again
     * from the preferences
     */
    private boolean showJoinWarning = true;
    // Setter and getter for the join-warning flag, which starts true for each new frame.
    protected void showJoinWarning(boolean flag) { showJoinWarning = flag; }
    protected boolean showJoinWarning() { return showJoinWarning; }

    // Where GraphViz Dot is located
    protected File dotFile = SettingsParser.getDotFile();

    /**
     * did we not find a dotfile upon startup?
     */
    private boolean noDotFileFound; // no initializer: setupPreferences() (field preferences, above) sets it first

    /**
     * Indicates if bounds have been read from .dot file or not...
     *
     */
    private boolean gotBoundsFromDotFile; // no initializer, as noDotFileFound

    // Desktop wallpaper
    protected Image wallPaperImage;
    // Icon shown by the background label. updateBackground swaps in a scaled copy of
    // wallPaperImage when the desktop size changes, so the original image stays unscaled.
    protected ImageIcon wallPaper;
    // Desktop size the wallpaper was last scaled for. The starting value of 0 by 0 makes the first
    // updateBackground call with a real size rescale.
    protected Dimension currentWallPaperSize = new Dimension(0, 0);
    protected JLabel background;


    // Our list for component trees
    private List<ComponentTreeView> componentTrees = new ArrayList<ComponentTreeView>();

    // BorderLayout panel used as the content pane: toolbars in the north, the desktop or split
    // pane in the center and the status bar in the south.
    JPanel contentPane;

    // Autosaving
    protected AutoSaveDaemon autoSaver;

    // Keep track of if menu is minimized or not
    private boolean menuIsMinimized = false;

    /**
     * to avoid repeatedly allocating (and deallocating) the same thing
     */
    private GarverenProject defaultProject = null;

    /**
     * keep track of the active selected projects
     */
    private GarverenProject selectedProject = null;
    /**
     * note that this list includes the defaultproject
     */
    private static List<GarverenProject> activeProjects = new ArrayList<GarverenProject>();

    /**
     * Names of the projects closed by the user, created on first use.
     */
    protected static List<String> projectsClosedByUser = null;
    // Split pane used only when Garveren.USEPROJECTFRAME is set. Its left side shows a waiting
    // label until initializeProjectExplorer installs the project explorer there.
    JSplitPane splitpane;
    // Directory of the last .net or .oobn file being parsed, ending with the file separator.
    // HGUIParseListener.insertClass and the ClassInfo paths built in loadFile put class names
    // after it.
    private  String rootLoadPath = "";
    // List of known project property files
    public static List<String> KnownProjectPropertyFiles = new ArrayList<String>();

    private ArrayList<String> caseNames = new ArrayList<String>();

    // True while a progress bar is shown, so clearProgress repaints the status bar only after
    // makeProgress has run.
    boolean makingProgress = false;

    ProgressPane progressPane = new ProgressPane();

    // Status-bar label created by ConflictField. ConflictBar.paintComponent enables it only while
    // the conflict is large enough to draw.
    private JTextField conflictLabel;
    // Separates the parts of an action's long description; getConsDesc and getResultDesc split on
    // it. It is read once, when the class loads, from the first character of the constant.
    private static final char DESC_SEP_CHAR = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);
    public Preferences getPreferences() { return preferences; }

    /**
     * Returns the home directory for garveren .garveren, used for saving preferences etc
     * @return the home directory for garveren .garveren, so save here
     */
    protected String getGarverenHome()
    {
        return GarverenGUIConstants.HUGINHOME;
    }

    /**
     * Get the directory for storing preferences.
     * @return the home directory for storing user preference files
     */
    protected String getUserHome()
    {
        return Garveren.USERHOME;
    }

    /**
     * if no dotfile was found, we won't be doing layout
     * @see SettingsParser for details on how dotfiles are found/not found
     * @return true if we couldn't find the dot layout program
     */
    protected boolean noDotFileFound()
    {
        return noDotFileFound;
    }

    /**
     * See: gotBoundsFromDotFile
     *
     * @return true if bounds have been read from .dot file
     */
    protected boolean gotBoundsFromDotFile()
    {
        return gotBoundsFromDotFile;
    }
    /**
     * Add  a componenttree to keep track of the open componenttrees.
     *
     * @param ct
     */
    public void addComponentTree( ComponentTreeView ct )
    {
        componentTrees.add( ct );
    }
    // Returns the field itself, so callers see and change the same list of open component trees.
    public List<ComponentTreeView> getComponentTrees()
    {
        return componentTrees;
    }
    // Creates the shared static list on first call, so callers never get null. The list outlives
    // any single project.
    public static List<String> getProjectsClosedByUser()
    {
        if ( projectsClosedByUser == null )
        {
            projectsClosedByUser = new ArrayList<String>();
        }
        return projectsClosedByUser;
    }
    /**
     * provide access to the list of currently known projects
     */
    public static List<GarverenProject> getProjectList() {
        // Returns the static list itself, not a copy. Adding or removing through it changes the
        // projects that every lookup in this class sees.
        return activeProjects;
    }
    // Clears the selection first when the removed project is the selected one. Otherwise
    // getSelectedProject would keep returning a project that is no longer in the list; after
    // clearing, it falls back to the first remaining project. Returns whether the list held the
    // project.
    public static boolean removeProject(GarverenProject p)
    {
        // need to update the state
        if ( getInstance().getSelectedProject() == p )
        {
            // clear the selection; getSelectedProject() derives a new one from the project list
            getInstance().setSelectedProject( null );
        }
        return activeProjects.remove( p );
    }
    /**
     *  add a project to the list of known projects, without adding duplicates
     */
    public void addGarverenProject(GarverenProject newProject) {
        // Duplicate check through contains, that is through equals, so adding the same project
        // twice leaves one entry.
        List<GarverenProject> projects = getProjectList();
        if ( ! projects.contains( newProject ) )
        {
            projects.add(newProject);
        }
        assert projects.contains( newProject ): "finally, the list contains project";
    }
    /**
     * set the selected project
     */
    public void setSelectedProject(GarverenProject p) {
        // Null is accepted and clears the selection. Any other project must already be in the
        // project list; the assertions check this only when assertions are enabled.
        assert getProjectList()!=null : "guaranteed by getProjectList()";
        assert (p == null) || getProjectList().contains(p) : "Selected project must exist in project list";
        selectedProject = p;
    }
    /**
     * find the project selected
     */
    public GarverenProject getSelectedProject() {
        // With no selection, the first project in the list becomes the selected one. The
        // constructor's call to getDefaultProject puts the default project at index 0, so the list
        // is not empty from then on. On an empty list get(0) throws IndexOutOfBoundsException.
        if ( selectedProject == null )
        {
            selectedProject = getProjectList().get( 0 );
        }
        return selectedProject;
    }
    /**
     * what GarverenProject does a particular frame belong to?
     * @param f
     * @return the project, if found, or null otherwise
     */
    public GarverenProject getProjectOf( GarverenNetworkFrame f )
    {
        // Linear search by list membership. A frame listed in two projects resolves to the first
        // one in project-list order.
        for ( GarverenProject hp : getProjectList())
        {
            if (hp.getNetworkFrames().contains(f))
            {
                return hp;
            }
        }
        return null;
    }
    /**
     * what GarverenProject does a particular class collection belong to?
     * @param cc
     * @return the project, if found, or null otherwise
     */
    public GarverenProject getProjectOf( ClassCollection cc )
    {
        for (GarverenProject hp : getProjectList())
        {
            // Identity comparison, so only the exact ClassCollection object matches, not an equal
            // one.
            if ((hp.getClassCollection()) == cc)
            {
                return hp;
            }
        }
        return null;
    }
    /**
     * what Garveren project does a particular dataset belong to?
     * @param findMe
     * @return the project, if found, or null otherwise
     */
    public GarverenProject getProjectOf( DataSet findMe )
    {
        // null can't be found
        if ( findMe != null )
        {
            // Scans every dataset of every project by identity; the first project holding that
            // same object wins.
            for ( GarverenProject hp : getProjectList())
            {
                for ( DataSet ds : hp.getDataSets())
                {
                    if (findMe == ds)
                    {
                        return hp;
                    }
                }
            }
        }
        return null;
    }
    /**
     * return the list of datamatrixframes
     * @return the list of data matrix frames
     */
    public List<DataMatrixFrame> getDataFrames()
    {
        // Returns the static list itself, which addDataMatrixFrame fills without duplicates.
        return dataFrames;
    }
    /**
     * get all data matrices currently known
     * @return the matrices of all data frames that have one
     */
    public List<DataMatrix> getDataMatrices()
    {
        // Frames whose matrix is null are skipped, so the result can be shorter than
        // getDataFrames().
        List<DataMatrix> result = new ArrayList<DataMatrix>();
        for ( DataMatrixFrame dmf : dataFrames)
        {
            if ( dmf.matrix() != null )
            {
                result.add(dmf.matrix());
            }
        }
        return result;
    }
    /**
     * what data matrix frame shows a particular dataset?
     * @param findMe
     * @return the frame, if found, or null otherwise
     */
    public DataMatrixFrame getDataMatrixFrameOf( DataSet findMe )
    {
        if ( findMe != null )
        {
            for ( DataMatrixFrame dmf : getDataFrames())
            {
                // Skipping frames without a matrix first keeps the following matrix().getDataSet()
                // from dereferencing null.
                if ( dmf.matrix() == null )
                {
                    continue;
                }
                // Identity comparison: an equal but distinct DataSet does not match.
                DataSet ds = dmf.matrix() .getDataSet() ;
                if ( ds != null && ds == findMe )
                {
                    return dmf;
                }
            }
        }
        return null;
    }
    /**
     * what data matrix holds a particular dataset?
     * @param findMe
     * @return the matrix, if found, or null otherwise
     */
    public DataMatrix getDataMatrixOf( DataSet findMe )
    {
        if ( findMe != null )
        {
            // Builds on getDataMatrices(), which already drops frames without a matrix.
            for ( DataMatrix dm : getDataMatrices())
            {
                DataSet ds = dm.getDataSet() ;
                if ( ds != null && ds == findMe )
                {
                    return dm;
                }
            }
        }
        return null;
    }

    /**
     * create the default project on first use and add it to the project list
     */
    protected GarverenProject getDefaultProject() throws ExceptionGarveren
    {
        // Made once and cached; later calls return the same object. The assertion requires the
        // project list to be empty at that moment. The default project is therefore the first
        // project added, sits at index 0, and is where getSelectedProject falls back to.
        if (defaultProject == null )
        {
            List<GarverenProject> projects = getProjectList();
            assert (projects != null): "project list was null";
            assert ( projects.size() == 0) : "project list contained no elements";

            defaultProject = new GarverenProject( new ClassCollection() );
            // The default project is a non-user project. closeAll skips it when closing user
            // projects, and saveAll saves it frame by frame.
            assert !defaultProject.isUserProject() ;
            projects.add( defaultProject );
        }
        return defaultProject;
    }
    /**
     * show a help-page in our own little custom-made live-help window
     * @param helpFile
     */
    public void showHelp(String helpFile)
    {
        // Delegates to the help button created near the end of reInitializeMenues; before that,
        // liveHelp is null.
        liveHelp.showHelp(helpFile);
    }
    /**
     * add the ability drop files on the main desktop window
     */
    public void addDesktopDragAndDropListener()
    {
        // The anonymous DropTarget overrides drop only. Each dropped file ending in .net, .hkb or
        // .oobn opens through its own createNetworkFrames call; every other file gets its own
        // error dialog.
        java.awt.dnd.DropTarget dt =
            new java.awt.dnd.DropTarget()
        {

            @Override
            public synchronized void drop(java.awt.dnd.DropTargetDropEvent dtde)
            {
                try
                {
                    // The drop is accepted as a copy before any file is checked, so a drop of
                    // unsupported files is still accepted and only reported afterwards.
                    dtde.acceptDrop(java.awt.dnd.DnDConstants.ACTION_COPY);
                    java.awt.datatransfer.Transferable trans = dtde.getTransferable();

                    // Reads the Java file-list flavor. If the transferable does not offer it, the
                    // exception lands in the catch below and is only printed.
                    List<File> files = (List<File>) trans.getTransferData(
                                            java.awt.datatransfer.DataFlavor.
                                            javaFileListFlavor);

                    for (File f: files)
                    {
                        // Some error checking - only *.net, *.hkb and *.oobn files are accepted.
                        String filename = f.getAbsolutePath();
                        // startsWith with an offset of length minus the suffix length acts as a
                        // case-sensitive endsWith. A name like model.NET is rejected, and a name
                        // shorter than the suffix gives a negative offset, which startsWith
                        // answers with false.
                        if (  filename.startsWith(".net", filename.length() - 4)
                            ||filename.startsWith(".hkb", filename.length() - 4)
                            ||filename.startsWith(".oobn", filename.length() - 5) )
                        {
                            // Goes through getInstance(), the frame this target is installed on.
                            // The File is rebuilt from its absolute path.
                            GarverenGUIFrame.getInstance().createNetworkFrames(new File(f.getAbsolutePath()));
                        }
                        else
                        {
                            // The error dialog has no parent component and appears once for each
                            // rejected file.
                            javax.swing.JOptionPane.showMessageDialog(null, "GUI only supports .net/.hkb/.oobn networks","Error", javax.swing.JOptionPane.ERROR_MESSAGE );
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        // Replaces any drop target the desktop already had.
        desktop.setDropTarget(dt);
    }

    /**
     * Lazily creates the single main frame and keeps it in Garveren.mainFrame. Every later call
     * returns the same object.
     */
    public static GarverenGUIFrame getInstance()
    {
        // The first call builds the frame. initializeProjectExplorer runs only on that call, and
        // only when Garveren.USEPROJECTFRAME is set.
        if (Garveren.mainFrame == null)
        {
            // Garveren.mainFrame is assigned before initializeProjectExplorer runs. Any getInstance()
            // call made during that initialization gets this frame back instead of creating a
            // second one.
            Garveren.mainFrame = new GarverenGUIFrame();
            // project explorer should show up
            if ( Garveren.USEPROJECTFRAME )
            {
                // Runs after the constructor has finished and mainFrame is assigned, because
                // loading the projects calls back into this frame through getSelectedProject and
                // getDefaultProject.
                Garveren.mainFrame.initializeProjectExplorer();
            }
        }

        return Garveren.mainFrame;
    }
    // Turns the window's close button into closeFrame(). The constructor sets the default close
    // operation to do nothing, so a cancelled close keeps the window open.
    private class CloseFrameListener extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            closeFrame();
        }
    }

    // On every resize, re-fits the desktop to its frames and rescales the wallpaper to the new
    // size.
    private class ResizeFrameListener extends ComponentAdapter
    {
        public void componentResized(ComponentEvent e)
        {
            desktopManager.validateDesktop();
            GarverenGUIFrame.this.updateBackground();
        }
    }

    // Private, so only getInstance() builds the frame. All field initializers have run before this
    // body starts, including setupPreferences(), so preferences, the restored bounds and
    // lastCaseFile are already set.
    private GarverenGUIFrame()
    {

        constructorCount++;
        assert constructorCount == 1 : "implements the singleton pattern. Constructor called once!";

        // Installs a process-wide handler: Exceptions become GarverenGUIError dialogs, while other
        // Throwables, such as Errors, are only printed.
        ErrorHandler.setHandler(new ErrorHandler.Handler() {
            public void handle(Throwable e) {
                if(e instanceof Exception)
                    new GarverenGUIError((Exception) e);
                else
                    e.printStackTrace();
            }
        });

        Garveren.toolkit = getToolkit();
        // The popup menu keeps a reference to this frame.
        popupNetworkMenu = new PopupNetworkMenu(this);

        if (SettingsParser.getPreferences().useTheme)
            SyntheticaSettings.setSyntheticaOpaque(mainToolBar);
        // These int arguments are capacities only, so both lists start empty.
        // readPreviousFilesList and readPreviousDataFilesList add one null slot per allowed entry
        // before reading.
        fileList = new Vector<File>(preferences.recently_used);
        dataFileList = new Vector<File>(preferences.recently_used_data);

        // Closing is left to CloseFrameListener, so the window stays open whenever closeFrame()
        // does not exit.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new CloseFrameListener());
        addComponentListener(new ResizeFrameListener());
        // Binds Ctrl+H press and release separately on the root pane, so separate actions run when
        // the key goes down and when it comes up.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK), "pressed");
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK, true),"released");
        getRootPane().getActionMap().put("pressed", new GarverenGUIFrameKeyListener.PressKeyAction());
        getRootPane().getActionMap().put("released", new GarverenGUIFrameKeyListener.ReleaseKeyAction());
        // Any mouse move over the frame resets the cursor to the default, which also clears a wait
        // cursor set earlier.
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                setCursor(Cursor.getDefaultCursor());
            }
        });
        try
        {
            // Builds the desktop, menus and toolbars first. getDefaultProject then creates the
            // first project; initializeGUIFrame asserts that none exists yet.
            initializeGUIFrame();
            getDefaultProject();
        }
        catch (ExceptionInvalidLicense eInvalid)
        {
            // With no valid license the error is shown and the process ends with status 0.
            new GarverenGUIError(GarverenGUIConstants.get("str_no_valid_license_data_found"),true);
            System.exit(0);
        }
        catch (Exception e)
        {
            // Any other startup failure is only reported. getInstance() still stores and returns
            // the frame, which may be partly built.
            new GarverenGUIError(e);
        }
    }

    /**
     * Reads the preferences and restores the frame bounds and the last case file from them.
     * @return the preferences read by the settings parser.
     */
    private Preferences setupPreferences()
    {
        // Runs from the initializer of the field preferences, before the constructor body. A field
        // it sets that is declared further down must have no initializer, since a later
        // initializer would run afterwards and overwrite the value.
        preferences = SettingsParser.getPreferences();
        noDotFileFound = preferences.noDotFileFound;

        if (preferences.frameBoundsKey != null)
        {
            // Saved bounds are a string of the form x,y,width,height. stringToRect parses it, and
            // restoreHGUIBounds checks the result against the screens.
            restoreHGUIBounds(stringToRect(preferences.frameBoundsKey));
            // Tells reInitializeMenues to keep these bounds instead of resetting the size to
            // GUI_FRAME_SIZE.
            gotBoundsFromDotFile = true;
        }

        // Without a stored case file, case dialogs start in the working directory.
        if (preferences.lastCaseFileKey != null)
            lastCaseFile = preferences.lastCaseFileKey;
        else
            lastCaseFile = new File(".");

        return preferences;

    }

    /**
     * Starts the autosaver if autosave is enabled.
     */
    protected void startAutoSaver()
    {
        // An autosave value of zero or less leaves autoSaver null and starts no thread.
        if (preferences.autosave > 0)  // autosave is set if > 0
        {
            autoSaver = new AutoSaveDaemon();
            autoSaver.start();
        }
    }
    
    // Loads every project property file listed in KnownProjectPropertyFiles. The first assertion
    // expects GarverenProject.load to leave the loaded project selected. The selection is then
    // moved back to the default project, so the explorer starts with the default project selected.
    private void loadProjectsReadFromDotFile(){
    	assert KnownProjectPropertyFiles != null;
    	for (String propertyFile : KnownProjectPropertyFiles){
    		try {
    		  	GarverenProject project = new GarverenProject();
    		  	GarverenProject.load(propertyFile, project);
    		  	assert this.getSelectedProject() == project 
          		: "undesired side effect after loading a new project. Must clean up after.";
    		  	setSelectedProject(getDefaultProject());
    		  	assert this.getSelectedProject() == defaultProject 
    		  			: "Initially Project Explorer has the default project selected .";
				} catch (Error e) {
					// A failing file, whether by Error or Exception, is printed and the loop moves
					// on to the next one.
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
    	}
    }
    
    // Reads the settings file directly instead of through SettingsParser: garveren.ini on Windows,
    // .garveren elsewhere, under Garveren.USERHOME. A line such as [disable projects] "Yes"
    // returns true; the key ignores case, and the value must be true or yes in any case. A missing
    // home, file or key, or any read failure, returns false.
    public static boolean projectsDisabledInDotFile(){
        if(Garveren.USERHOME == null)
            return false;
        File dotfile;
        if (Platform.windows)
            dotfile = new File(Garveren.USERHOME + "garveren.ini");
        else
            dotfile = new File(Garveren.USERHOME + ".garveren");
        if(!dotfile.exists())
            return false;

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dotfile), StandardCharsets.UTF_8))) {
            // Slot 0 takes the bracketed key in lower case, slot 1 the text between the first and
            // the last double quote.
            Object[] result = new String[3];
            String line = reader.readLine();
            String enabledpp = "";
            while (line != null){
                if(line.length() != 0)
                    try{
                        // A line without brackets or quotes makes substring throw; the empty catch
                        // below skips that line.
                        result[0] = line.substring(line.indexOf("[") + 1,line.indexOf("]")).toLowerCase();
                        result[1] = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
                        // Returns on the first matching key, so a later line with the same key is
                        // never read.
                        if(((String) result[0]).equals("disable projects"))
                            return (result[1] == null ? false : ((String) result[1]).toLowerCase().equals("true") || ((String) result[1]).toLowerCase().equals("yes"));
                    }catch(Throwable t){};
                line = reader.readLine();
            }
            return false;
        }catch(Throwable t){return false;}
    }

    protected void restoreHGUIBounds(Rectangle rect)
    {
        boolean doCenter = true;

        // A null rectangle goes straight to the centered default.
        if (rect != null)
        {
            doCenter = false;
            Rectangle ok;

            // On the mac only the primary screen size counts. Elsewhere the allowed area is the
            // union of all screen bounds, so a window saved on a second monitor can stay there.
            if (Platform.mac){
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                ok = new Rectangle(0, 0, (int) d.getWidth(), (int) d.getHeight());
            }
            else {
                // Starts as an empty rectangle at the origin and grows with each screen's bounds,
                // so the allowed area always contains 0,0.
                ok = new Rectangle(0, 0, 0, 0);
                GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

                for (GraphicsDevice gd : screens)
                    ok.add(gd.getDefaultConfiguration().getBounds());
           }

            // Example: a saved rectangle at x 3000 with a single 1920 by 1080 screen has no
            // overlap. The intersection width is not positive, and the frame is centered instead.
            Rectangle inter = rect.intersection(ok);

            // Less than 30 pixels of the window on screen in either direction counts as lost, and
            // the default is used.
            if (inter.width < 30 || inter.height < 30)
                doCenter = true;

        }

        if (doCenter)
        {
            Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
            // The default size is clipped to the screen in each direction. For instance, 1200 by
            // 900 on a 1024 by 768 screen becomes 1024 by 768.
            rect = new Rectangle(GarverenGUIConstants.GUI_FRAME_SIZE);

            if (rect.height > screensize.height)
            {

                rect.setSize(rect.width, screensize.height);
            }
            if (rect.width > screensize.width)
            {
                rect.setSize(screensize.width, rect.height);
            }

            // Centers by halving the leftover space: a 1000 by 700 frame on a 1280 by 1024 screen
            // goes to 140,162.
            rect.setLocation((screensize.width - rect.width) / 2, (screensize.height - rect.height) / 2);
        }


        setBounds(rect);
    }

    // Parses x,y,width,height; for example 10,20,800,600 gives x 10, y 20, width 800 and height
    // 600. A field is read only when enough text follows the previous comma, so missing trailing
    // fields keep the values of the rectangle built from GUI_FRAME_SIZE. The last field needs at
    // least two characters: 0,0,800,6 keeps the default height. A non-numeric field throws
    // NumberFormatException to the caller.
    private Rectangle stringToRect(String sRect)
    {
        Rectangle rect = new Rectangle(GarverenGUIConstants.GUI_FRAME_SIZE);

        int comma1 = 0, comma2, comma3, comma4;

        if (comma1 < sRect.length() - 1 &&(comma2 = sRect.indexOf(',', comma1)) >= 0)
        {
            rect.x = Integer.parseInt(sRect.substring(comma1, comma2));

            if (comma2 + 1 < sRect.length() - 1 &&(comma3 = sRect.indexOf(',', comma2 + 1)) >= 0)
            {
                rect.y = Integer.parseInt(sRect.substring(comma2 + 1, comma3));

                if (comma3 + 1 < sRect.length() - 1 &&(comma4 = sRect.indexOf(',', comma3 + 1)) >= 0)
                {
                    rect.width = Integer.parseInt(sRect.substring(comma3 + 1, comma4));

                    if (comma4 + 1 < sRect.length() - 1)
                    {
                        rect.height = Integer.parseInt(sRect.substring(comma4 + 1));
                    }
                }
            }
        }

        // A result with zero or negative width or height falls back to the default rectangle at
        // 0,0.
        if (rect.isEmpty())
            return new Rectangle(GarverenGUIConstants.GUI_FRAME_SIZE);
        else
            return rect;
    }

    public String getLogFileDir()
    {
        String fs = System.getProperty("file.separator");
        // An empty logdir preference means the user home plus logs. Either way the result ends
        // with the file separator, so callers can append a file name directly.
        return (preferences.logdir.equals(""))
                ? getUserHome() + "logs" + fs : preferences.logdir + fs;
    }

    public void createLogFileDirIfNeeded()
    {
        try
        {
            File dir = new File(getLogFileDir());
            // mkdir creates only the last directory level, so the parent directory has to exist
            // already.
            if (!dir.exists())
                dir.mkdir();
        }
        catch (Exception e)
        {

            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_create_directory_ARG0", new String[]{getLogFileDir()}));

        }
    }

    // Produces the x,y,width,height form that stringToRect reads back.
    protected String getBoundsAsString()
    {
        Rectangle rect = getBounds();
        return rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
    }

    // Counts as maximized when the frame covers at least the primary screen size in both
    // directions.
    protected boolean isMaximum()
    {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

        return (getWidth() >= d.getWidth() && getHeight() >= d.getHeight());


    }

    public ArrayList<String> getCaseNames()
    {
        return caseNames;
    }

    private void initializeGUIFrame() throws Exception
    {

        // getSelectedFrame looks one level deeper than the default. When the selected frame is not
        // a network frame and its content pane is itself a desktop, the frame selected inside that
        // nested desktop is returned.
        desktop = new JDesktopPane()
        {
            public JInternalFrame getSelectedFrame()
            {
                JInternalFrame outer = super.getSelectedFrame();

                try
                {
                    if (outer == null || outer instanceof GarverenNetworkFrame)
                        return outer;
                    // A content pane that is not a JDesktopPane fails the cast, and the outer
                    // frame is returned instead. A nested desktop with nothing selected gives
                    // null.
                    return (((JDesktopPane) outer.getContentPane()).getSelectedFrame());
                }
                catch (ClassCastException cct)
                {
                    return outer;
                }
            }
        };

        desktop.setOpaque(true);
        desktop.setDragMode(preferences.drag_mode);

        // The white theme forces a white desktop; other themes keep the look-and-feel color.
        if (preferences.selectedTheme.equals(GarverenGUIConstants.Themes.WHITE.getValue())){
            desktop.setBackground(Color.WHITE);
        }

        scrollPane = new JScrollPane(desktop,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // Both scroll bars move 15 pixels per unit step.
        scrollPane.getHorizontalScrollBar().setUnitIncrement(15);

        scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        // tell the desktop about our desktop manager
        desktopManager = new GarverenDesktopManager(desktop, scrollPane);
        // The manager keeps the desktop and the scroll pane, so it can grow the desktop's
        // preferred size and keep the scroll pane in step with it.
        desktop.setDesktopManager(desktopManager);

        contentPane = new JPanel(new BorderLayout(0, 0));
        this.setContentPane(contentPane);

        if (Garveren.USEPROJECTFRAME)
        {
            // The left side shows a waiting label until initializeProjectExplorer puts the
            // explorer there; the desktop's scroll pane is on the right.
            splitpane = new JSplitPane(
                    JSplitPane.HORIZONTAL_SPLIT,
                    new JLabel("waiting for Project Explorer"),
                    scrollPane);
            getContentPane().add(splitpane, BorderLayout.CENTER);
        } else
            getContentPane().add(scrollPane, BorderLayout.CENTER);

        if (preferences.use_wallpaper)
        {
            // a wallpaper other than the built-in one is read from the file system
            if (!preferences.wallpaper_name.equals("/icons/20px/" + GarverenIcons.BACKGROUND.getValue()))
            {
                // A wallpaper whose name differs from the built-in icon path is read from the file
                // system. The built-in one is read from the class path through readURL.
                wallPaperImage =
                        Toolkit.getDefaultToolkit().createImage(new File(preferences.wallpaper_name).toURI().toURL());

            }
            else
                wallPaperImage =
                        Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL(preferences.wallpaper_name));

            wallPaper = new ImageIcon(wallPaperImage);
            background = new JLabel(wallPaper);
            background.setBounds(0, 0, wallPaper.getIconWidth(), wallPaper.getIconHeight());
            // Layer Integer.MIN_VALUE puts the wallpaper label below every internal frame.
            desktop.add(background, new Integer(Integer.MIN_VALUE));
        }

        // reInitializeMenues removes this toolbar panel again and adds the one it builds itself.
        getContentPane().add(toolbars, BorderLayout.NORTH);

        // add the status bar
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        
        reInitializeMenues();

        // The default project is made after this method returns, in the constructor.
        assert defaultProject == null;

    }
    
    protected void initializeProjectExplorer()
    {
        if (Garveren.USEPROJECTFRAME)
        {
            assert splitpane != null;
            // Replaces the waiting label on the left of the split pane.
            splitpane.setLeftComponent(ProjectExplorer.getInstance());
           	try {
				// Makes sure the default project exists before project files load, because
				// loadProjectsReadFromDotFile selects it after each one.
				getDefaultProject();
			} catch (Exception e) {
				d.log(e);
			}
           	loadProjectsReadFromDotFile();
        }
    }
  
/**
 * Sets up the menu bar and the main toolbar.
 */
public void reInitializeMenues() throws Exception{
   // Remove the previous toolbar and status bar
	mainToolBar.removeAll();
	// Taking out the toolbar panel and status bar lets the end of this method add them again
	// without duplicates.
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
  // The item is passed to its action's constructor, and the mouse handler shows that action's
  // description in the status bar on hover; almost every item below follows this pattern.
  newFileMenuItem.setAction(new MENU_FILE_NewAction(this, "/icons/20px/",newFileMenuItem));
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
  // In the viewer build saving is switched off on the item and on its action, so the accelerator
  // does nothing either.
  if(Platform.viewer){
      saveFileMenuItem.setEnabled(false);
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
  // Starts disabled. createNetworkFrame, createNetworkFrames and removeNetworkFrame enable it
  // whenever the selected project has members.
  saveClassCollectionAsFileMenuItem.setEnabled(false);
  saveMenu.add(saveClassCollectionAsFileMenuItem);
      
	//Network Cleanup
	cleanupNetworkMenuItem = new JMenuItem(new MENU_FILE_CleanupAttributes("/icons/20px/",cleanupNetworkMenuItem));
  cleanupNetworkMenuItem.addMouseListener(mouseHandler);
  saveMenu.add(cleanupNetworkMenuItem);
  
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
  
 
  // The write submenu groups the BMP, PDF and SVG export submenus. minimizeMenuBar and
  // maximizeMenuBar switch those three submenus as a whole.
  fileMenu.add(writeMenu);

  fileMenu.addSeparator();
  // Recent files
  recentFilesFileMenuSubMenu = new JMenu(new MENU_FILE_RECENT_FILES("/icons/20px/",recentFilesFileMenuSubMenu));
  fileMenu.add(recentFilesFileMenuSubMenu);
  // Must come after recentFilesFileMenuSubMenu is created, because updateFileListMenu rebuilds
  // that submenu.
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

  // This description is given inline as three parts joined by DESC_SEP_CHAR. getConsDesc drops the
  // last part, and while the item is enabled it shows the first part.
  String connectLocalDBString = GarverenGUIConstants.get("MENU_DATA_Connect_To_Database");
  JMenuItem connectToLocalDBViewMenuItem = new JMenuItem(connectLocalDBString);
  connectToLocalDBViewMenuItem.setAction(new MENU_Data_ConnectToLocalDB(connectLocalDBString,
                                                                        "Connect to a databse"+DESC_SEP_CHAR+"to inspect data "+DESC_SEP_CHAR+" or to run learning and adaptation.",
                                                                        "/icons/20px/", connectToLocalDBViewMenuItem));
  connectToLocalDBViewMenuItem.addMouseListener(mouseHandler);
  dataMenu.add(connectToLocalDBViewMenuItem);

  dataMenu.add(openDataMenuItem);
  // Recent files

  recentFilesDataMenuSubMenu = new JMenu(new DATA_FILE_RECENT_FILES("/icons/20px/",recentFilesFileMenuSubMenu));
  // updateDataFileListMenu fills recentFilesDataMenuSubMenu here, before the submenu is added to
  // the Data menu.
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
  // The link tool goes straight into the Edit menu. The other node tools around it go into the
  // Nodes submenu.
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

  // The Nodes submenu joins the Edit menu only after all of its tools are in place.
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

    // The node locator item is built and wired but not added to any menu in this method.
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
  // Built and wired but not added to the View menu here.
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

  // The next statement gives the precision submenu's action the stored precision preference, so
  // the matching entry starts selected.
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
  // The zoom item is built and wired but not added to any menu in this method.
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
    
    // Learning submenu of the Network menu: structural, TAN, fine-tuning, adaptation and EM
    // learning.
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
  // d_sep is a fresh empty JMenu handed to the action's constructor. d_sepMenu, built from that
  // action, is the submenu that actually appears.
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
  // Utility and decision sensitivity start disabled; this method never enables them.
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
    windowsList = new JList(windowsListModel);
    windowsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    windowsList.setBorder(BorderFactory.createLoweredBevelBorder());
    windowsList.addListSelectionListener(new ListSelectionListener(){
        public void valueChanged(ListSelectionEvent e){
            int index = windowsList.getSelectedIndex();
            if( index >= 0 ){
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
    
  // Only the dynamic submenu goes into the Windows menu; the JList is built but not placed in a
  // menu here.
  windowsMenu.add(openWindowsMenu);
  garverenMenuBar.add(windowsMenu);
    
  // The wizards menu
    wizardMenu= new JMenu("Wizards");
          // The Wizards title is a fixed English string, not a GarverenGUIConstants key.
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
    // The analysis, hidden node, feature selection, adaptation, sensitivity and code wizards all
    // start disabled.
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
          ClassLoader.getSystemClassLoader().loadClass("COM.garveren.HGUI.MacOSAboutHandler").newInstance();
          // On the mac the help menu joins the bar only after the about-handler class has loaded
          // and been instantiated. If that fails, the trace is printed and the bar has no help
          // menu.
          garverenMenuBar.add(helpMenu);
      } catch (Throwable t) {
          t.printStackTrace();
      }
  } else {
      garverenMenuBar.add(helpMenu);
  }
  garverenMenuBar.setBorderPainted(false);


    // toolbars
  // Add new
  JButton btn = new JButton();
  // Toolbar buttons use 30-pixel icons and get their own action instances, separate from the menu
  // items' actions. Enabling an action through getButton therefore does not change the matching
  // menu item.
  MENU_FILE_NewAction action = new MENU_FILE_NewAction(this, "/icons/30px/",btn);
  btn.setAction(action);
  btn.setText("");
  btn.setMargin(new GarverenInsets());
    // The New accelerator is also registered in the button's focused-window input map, keyed by
    // the menu text, so the shortcut triggers the button's action as well.
    btn.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(GarverenGUIConstants.MENU_FILE_New_ACCELERATOR, GarverenGUIConstants.get("MENU_FILE_New"));
    btn.getActionMap().put(GarverenGUIConstants.get("MENU_FILE_New"),action);
    // The tooltip is the enabled-state part of the description and is fixed when the toolbar is
    // built.
    btn.setToolTipText(getConsDesc(action));
  mainToolBar.add(btn);
    // add with an index inserts. On the first run the slots fill in order 0 to 9; a later run
    // inserts the new actions ahead of the old ones, which move up.
    tools.add(0,action);
 // Add open
    btn = new JButton();
    MENU_FILE_OpenAction action1 = new MENU_FILE_OpenAction(this, "/icons/30px/",btn);
    btn.setAction(action1);
    btn.setToolTipText(getConsDesc(action1));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
   tools.add(1,action1);
  // Add save
    btn = new JButton();
   MENU_FILE_SaveAction action2 = new MENU_FILE_SaveAction(this, "/icons/30px/",btn);
    btn.setAction(action2);
    btn.setToolTipText(getConsDesc(action2));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
   tools.add(2,action2);
  mainToolBar.addSeparator();
  // Add copy
    btn = new JButton();
    MENU_EDIT_CopyAction action3 = new MENU_EDIT_CopyAction(this, "/icons/30px/",btn);
    btn.setAction(action3);
    btn.setToolTipText(getConsDesc(action3));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
     tools.add(3,action3);
// Add cut
  btn = new JButton();
    MENU_EDIT_CutAction action4 = new MENU_EDIT_CutAction(this, "/icons/30px/",btn);
    btn.setAction(action4);
    btn.setToolTipText(getConsDesc(action4));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
   tools.add(4,action4);
  // Add paste
    btn = new JButton();
    MENU_EDIT_PasteAction action5 = new MENU_EDIT_PasteAction(this, "/icons/30px/",btn);
    btn.setAction(action5);
    btn.setToolTipText(getConsDesc(action5));
  btn.setText("");
  btn.setMargin(new GarverenInsets());
  mainToolBar.add(btn);
    tools.add(5,action5);
  // Add delete
    btn = new JButton();
  MENU_EDIT_DeleteAction action6 = new MENU_EDIT_DeleteAction(this, "/icons/30px/",btn);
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
    // The rearrange button opens a popup menu with tile horizontal, tile vertical and cascade;
    // their actions are stored at tools 7 to 9.
    mb = new GarverenNetworkFrame.MenuButton("", rearrangeNetworks);
    mb.setToolTipText(GarverenGUIConstants.get("REARRANGE_WINDOW_MENU"));
    mb.setIcon(GarverenGUIConstants.readImageIcon("/icons/30px/" +  GarverenIcons.REARRANGE_WINDOWS.getValue()));

  JMenuItem menuItem = new JMenuItem();
  MENU_WINDOWS_Tile_HorizontalAction action7 =
      new MENU_WINDOWS_Tile_HorizontalAction(this, "/icons/30px/",menuItem);
    menuItem.setAction(action7);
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

    // Beta builds add a bug-report button, stored at tools index 10.
    if (isBetaVersion()) {
        mainToolBar.addSeparator(new Dimension(50,0));
        btn = new JButton();
        // The first new JButton only goes to the action's constructor; the button shown is created
        // from the action on the next line.
        MENU_HELP_Bug_ReportAction action10 = new MENU_HELP_Bug_ReportAction(this, "/icons/30px/", btn);
        btn = new JButton(action10);
        btn.setToolTipText(getConsDesc(action10));
        btn.setText("");
        btn.setMargin(new GarverenInsets());
        mainToolBar.add(btn);
        tools.add(10, action10);
    }

   mainToolBar.setFloatable(false);
    setIconImage(Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL("/icons/20px/" +  GarverenIcons.GARVEREN.getValue())));

   setJMenuBar(garverenMenuBar);

   // A new MultiToolbarPanel replaces the field. It holds mainToolBar inside ScrollButtons.
   toolbars = new MultiToolbarPanel();
   
   toolbars.add(new ScrollButtons(mainToolBar));
    
    // The panel holds the same toolbar object, so items added after this point still appear in it.
    mainToolBar.addSeparator();
    
    JButton myhelpBtn=new JButton();
    myhelpBtn.setAction(
        (new MENU_FILE_LiveHelpAction(this,  "/icons/30px/",myhelpBtn))
    );
    myhelpBtn.setText("");
    mainToolBar.add(myhelpBtn);
    // liveHelp must exist before showHelp is called.
    liveHelp = new GarverenHelpButton(this);
    mainToolBar.addSeparator(new Dimension(20,0));

    getContentPane().add(toolbars,BorderLayout.NORTH);

   getContentPane().add(statusBar,BorderLayout.SOUTH);
   // Without a dot file or without saved bounds the frame gets the default size. Otherwise the
   // bounds restored by setupPreferences stay.
   if( noDotFileFound || !gotBoundsFromDotFile)setSize(GarverenGUIConstants.GUI_FRAME_SIZE);
   setTitle(GarverenGUIConstants.GUI_FRAME_TITLE());

   // Writes the ready message without notifying log listeners.
   statusBar.write(GarverenGUIConstants.get("str_ready"),false);
    validate();
 }

  
  // A new handler is made for each menu build and each rebuilt recent-files menu. It reads the
  // description from the button's action at event time, so changes to the action's text show
  // without registering again.
  public class MouseHandler extends MouseAdapter {
    private StatusBar status;
    
    /**
     * Mouse event handler used to show messages in the status bar upon
     * mouse enter events.
     *
     * @param bar the status bar to use
     */
    public MouseHandler(StatusBar bar) {
      status = bar;
    }
    
    /**
     * Writes the description part that matches the action's current enabled state. For a disabled
     * action, getConsDesc picks between the run-mode and edit-mode text by the selected frame.
     */
    public void mouseEntered(MouseEvent e) {
      if (e.getSource() instanceof AbstractButton) {
        Action a = ((AbstractButton) e.getSource()).getAction();
        if (a != null) {
          // get the description
          String cDesc = (String)(a.getValue(Action.LONG_DESCRIPTION));
          cDesc = GarverenGUIFrame.this.getConsDesc(cDesc, a.isEnabled());
          status.write(cDesc, false);
        }
      }
    }
    
    /**
     * Clears only for buttons that have an action, the same condition mouseEntered uses.
     */
    public void mouseExited(MouseEvent e) {
      if (e.getSource() instanceof AbstractButton &&
          ((AbstractButton) e.getSource()).getAction() != null) {
        status.clear();
      }
    }
    
  }

  ////////////////////////////////////////////////////////////////////////////////
  /** Sets up the progress bar in the status bar and displays it */
  protected void makeProgress () {
    // Sets the flag before showing the bar, so clearProgress knows a repaint is needed.
    makingProgress = true;
    progressPane.makeProgress ();
    progressPane.paintBar ();
  }
  
  /** Sets the wait cursor, recursing into the sub-containers of the given container */
  private void setCursor(Cursor cursor, Container container) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    // Walks every child that is a Container, depth first.
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof Container) setCursor(cursor, (Container) components[i]);
    }
  }

  /** Removes the progress bar from the status bar. */
  protected void clearProgress () {
    // The status bar is repainted only if makeProgress has run since the last clear.
    progressPane.reset ();
    // only if something was in the status bar ...
    if (makingProgress)
      getStatusBar ().repaint ();
    makingProgress = false;
  }
  ////////////////////////////////////////////////////////////////////////////////

  /** Returns the status bar */
  public StatusBar getStatusBar() {
    return statusBar;
  }

  /** Read the list of previously opened data files from the settings file
   *  It has to be called before we create files menu, ie before we create the GUI
   */
  void readPreviousDataFilesList() {
    d.log("\n\nReading previous data files list");
    // Adds one null slot per allowed entry, so the set(i, ...) calls below have positions to fill
    // and unused slots stay null.
    for(int i = 0; i < preferences.recently_used_data; i++) {
      dataFileList.add(null);
    }
    
    // no settings file, simply return
    if(dotFile == null) return;
    
    BufferedReader br = null;
    try {
      String s = null;
      
      try {
        // assume that the file was saved in UTF-8
        br = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile), "UTF-8"));
      }
      catch(UnsupportedEncodingException uee) {
        // If UTF-8 is unsupported, the reader falls back to the platform encoding after reporting
        // it.
        new GarverenGUIError(uee.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
        br = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
      }
      s = br.readLine();// get first line
      int nOfOldDataFiles = 0;
      while (s != null) {
        if (s.length()==0) { //skip empty lines
          s = br.readLine();
          continue;
        }
        String key="";
        String value="";
        try {
          // The key is the text between the first [ and the first ], and the value the text
          // between the first and last double quote. Lines without them become the key Error and
          // match nothing.
          key=s.substring(s.indexOf("[") + 1, s.indexOf("]"));
          value=s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\""));
        } catch (Exception ex){
          key="Error";
          value="error";
        }
        if (key.equals("recently used data files")){
          String newItems[]= null;
          // A value that itself starts with a quote is a quoted list. Example:
          // "C:\a,b.dat","d.dat" splits on quote-comma-quote into two pieces, then the leading and
          // trailing quote are cut, so the comma inside the first name survives. Any other value
          // is split on plain commas.
          if (value.startsWith("\"")) {
            newItems=value.split("\",\"");
            try {
              newItems[0] = newItems[0].substring(1);
            } catch (Exception ex){ }
            try {
              newItems[newItems.length-1] = newItems[newItems.length-1]
              .substring(0,newItems[newItems.length-1].length()-1);
            } catch (Exception ex){ }
          } else newItems=value.split(",");
          // Takes at most as many names as there are slots; an empty name leaves its slot null.
          for(int i = 0; i < dataFileList.size(); i++) {
            if (i>=newItems.length) break;
            if (!Objects.equals(newItems[i], "")) {
              File fff = new File(newItems[i]);
              dataFileList.set(i, fff);
            }
          }
          // Stops at the first matching key, so later lines are not read.
          updateDataFileListMenu();
          break;//after the first line has been found need not check the rest
        }
        s = br.readLine();// get next line
      } //eo while s
      
    } //eo try
    catch(Exception ex) {
      // A read error is reported twice, once as the exception and once as the settings-file
      // message. Slots filled before the error stay filled.
      new GarverenGUIError(ex);
      new GarverenGUIError(GarverenGUIConstants.get("str_errors_in_ini_file_ARG0", new String[]{ex.getMessage()}));
    }
    finally {
      if (br != null) {
        try { br.close(); } catch (IOException ioe) { }
      }
    }
  } //eof readPreviousDataFilesList() {
  
  /** Read the list of previously opened models files from the settings file
   *  It has to be called before we create files menu, ie before we create the GUI
   */
  void readPreviousFilesList() {
    d.log("\n\nReading previous files list");
    // Same format and procedure as readPreviousDataFilesList, but for the key recently used files,
    // the fileList slots and the recently_used limit.
    for(int i = 0; i < preferences.recently_used; i++) {
      fileList.add(null);
    }
    
    // no settings file, simply return
    if(dotFile == null) return;
    
    BufferedReader br = null;
    try {
      String s;
      
      try {
        // assume that the file was saved in UTF-8
        br = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile), "UTF-8"));
      }
      catch (UnsupportedEncodingException uee) {
        new GarverenGUIError(uee.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
        br = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
      }
      s = br.readLine(); // get first line
      
      int nOfOldFiles = 0;
      while (s != null) {
        if (s.length() == 0) {//skip empty lines
          s = br.readLine();
          continue;
        }
        
        // searches for a line with the key 'recently used files'
        // followed by files separated by a comma (perhaps those names
        // would be in quotes)
        
        String key="";
        String value="";
        try {
          key=s.substring(s.indexOf("[") + 1, s.indexOf("]"));
          value=s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\""));
        } catch (Exception ex){
          key="Error";
          value="error";
        }

        // Example: the line [recently used files] "a.net,b.net" yields the value a.net,b.net and
        // fills the first two slots with a.net and b.net.
        if (key.equals("recently used files")){
          String newItems[]= null;
          if (value.startsWith("\"")) {
            newItems=value.split("\",\"");
            try {
              newItems[0] = newItems[0].substring(1);
            } catch (Exception ex){ }
            try {
              newItems[newItems.length-1] = newItems[newItems.length-1]
              .substring(0,newItems[newItems.length-1].length()-1);
            } catch (Exception ex){ }
            
          } else newItems=value.split(",");
          for(int i = 0; i < fileList.size(); i++) {
            if (i>=newItems.length) break;
            // As in the data list, empty entries leave their slot null, so no menu item is made
            // for them.
            if (!Objects.equals(newItems[i], "")) {
              File fff = new File(newItems[i]);
              fileList.set(i, fff);
            }
          }
          updateFileListMenu();
          break;//after the first line has been found need not check the rest

        }

        s = br.readLine(); // get next line
      } // eo while s
      
    } // eo try
    catch (Exception ex) {
      new GarverenGUIError(ex);
      new GarverenGUIError(GarverenGUIConstants.get("str_errors_in_ini_file_ARG0", new String[]{ex.getMessage()}));
    }
    finally {
      if (br != null) {
        try { br.close(); } catch (IOException ioe) { }
      }
    }
  }

  
  
  /** Moves the file to the front of the recent data files list
   *   and calls updateDataFileListMenu(); to update the data files menu
   */
  public void addDataFileToFileList(File fileName) {
    // With no slots there is nothing to reorder or show.
    if( dataFileList.isEmpty())
      return;
    // Shifts entries down one slot up to the position that held fileName, then puts fileName at
    // the front. Example: [a, b, c, d] with c gives [c, a, b, d]. With e, which is absent, it
    // gives [e, a, b, c] and d drops off. A file already at the front leaves the order unchanged.
    File old = dataFileList.get(0);
    
    if (old==null || !old.equals(fileName)) { // NOT same as old
      for (int i = 0; i < dataFileList.size()-1; i++) {
        File datum = dataFileList.get(i+1);
        dataFileList.set( i+1, old);
        // Setting i to the size ends the loop as soon as fileName's old slot is overwritten, so
        // the entries after it keep their places.
        if (fileName.equals(datum)) i = dataFileList.size();
        old = datum;
      } // endof for(int i = 0; i<fileList.length()
      
      dataFileList.set(0, fileName);
      
    } // endof if(!(old.equals(fileName)))
    updateDataFileListMenu();
  } //endof dataFileList
  
  /** Moves the file to the front of the recent files list
   *   and calls updateFileListMenu(); to update the files menu
   */
  void addFileToFileList(File fileName) {
    // The same move-to-front procedure as addDataFileToFileList. get(0) needs at least one slot,
    // which readPreviousFilesList adds when recently_used is positive.
    File old = fileList.get(0);
    
    if(old==null || !(old.equals(fileName))) { // NOT same as old
      for(int i = 0; i < fileList.size()-1; i++) {
        File datum = fileList.get(i+1);
        fileList.set( i+1, old);
        if(fileName.equals(datum)) i = fileList.size();
        old = datum;
      } // endof for(int i = 0; i<fileList.length()
      
      fileList.set(0, fileName);
      
    } // endof if(!(old.equals(fileName)))
    updateFileListMenu();
  }
  
  /** Rebuilds the recent data files menu from the data file list */
  protected void updateDataFileListMenu() {
    d.log("Updating data file list menu");
    
    MouseHandler mouseHandler = new MouseHandler(statusBar);
    
    // rebuild the menu from scratch
    recentFilesDataMenuSubMenu.removeAll();
    
    JMenuItem fileItem=new JMenuItem();
    
    for(int i = 0; i < dataFileList.size(); i++) {
      // Slots beyond the preference limit are not shown, even if the list is longer.
      if (i>=preferences.recently_used_data) break;
      if (dataFileList.get(i) != null) {
        File currentFile = dataFileList.get(i);
        
        fileItem = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Choose_Data_File_Action(this, currentFile, fileItem));
        
        fileItem.addMouseListener(mouseHandler);
        
        String currentFileName;
        
        // shorten long entries of the menu
        
        try{
          // Prefers the canonical path and falls back to the plain path if resolving it fails.
          currentFileName=currentFile.getCanonicalPath();
        } catch (Exception ex) {
          currentFileName=currentFile.getPath();
        }
        // Paths over 40 characters are shortened. If the text from the last separator on is itself
        // longer than 40, the label is three dots plus everything from one character before that
        // separator. Otherwise it is three dots plus the last 37 characters, 40 in total; a
        // 50-character path with a 12-character file name takes this branch.
        if (currentFileName.length()>40){
          String prev=currentFileName;
          int pos=currentFileName.lastIndexOf(System.getProperty("file.separator"));
          
          if (currentFileName.length()-pos>40) currentFileName="..."+prev.substring(pos-1);
          else currentFileName="..."+prev.substring(currentFileName.length()-40+3);
        }
        fileItem.setText(currentFileName);
        recentFilesDataMenuSubMenu.insert(fileItem, i);
      }
    } //endof for int i =0; i< fileList.size
  }
  
  /** Rebuilds the recent files menu from the file list */
  protected void updateFileListMenu() {
    // The same construction as updateDataFileListMenu, but for fileList, the recently_used limit
    // and the action that opens a network file.
    d.log("Updating file list menu");
    
    MouseHandler mouseHandler = new MouseHandler(statusBar);
    
    // rebuild the menu from scratch
    recentFilesFileMenuSubMenu.removeAll();
    
    JMenuItem fileItem=new JMenuItem();
    
    for(int i = 0; i < fileList.size(); i++) {
      if (i>=preferences.recently_used) break;
      if (fileList.get(i) != null) {
        File currentFile = fileList.get(i);
        
        fileItem = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Choose_File_Action(this, currentFile, fileItem));
        
        fileItem.addMouseListener(mouseHandler);
        
        String currentFileName;
        
        // shorten long entries of the menu
        
        try{
          currentFileName=currentFile.getCanonicalPath();
        } catch (Exception ex) {
          currentFileName=currentFile.getPath();
        }
        if (currentFileName.length()>40){
          String prev=currentFileName;
          int pos=currentFileName.lastIndexOf(System.getProperty("file.separator"));
          
          if (currentFileName.length()-pos>40) currentFileName="..."+prev.substring(pos-1);
          else currentFileName="..."+prev.substring(currentFileName.length()-40+3);
        }
        fileItem.setText(currentFileName);
        recentFilesFileMenuSubMenu.insert(fileItem, i);
      }
    } //endof for int i =0; i< fileList.size
  } //eof updateFileListMenu()
  
  
  
  /* returns the most recent file (possibly null), or null if its parent directory cannot be looked up */
  protected File getMostRecentFile() {
    File ret = fileList.get(0);
    if(ret == null) return null;
    try {
      File parent = FileSystemView.getFileSystemView().getParentDirectory(ret);
      return ret;
    }
    catch(Exception e) {
      return null;
    }
  }
  
  /** returns the log file path for root + ".hlg", placed in the directory of the most recent file if there is one */
  protected String getLogFilePath(String root) throws IOException {
    // Example: with /data/nets/a.net as the most recent file and root run1, the result is
    // /data/nets/run1.hlg. With no recent file it is just run1.hlg, relative to the working
    // directory.
    String ret = root + ".hlg";
    File mostRecentFile = getMostRecentFile();
    if(mostRecentFile == null) return ret;
    
    String path = mostRecentFile.getCanonicalPath();
    int idx = path.lastIndexOf(System.getProperty("file.separator"));
    // idx > 0 leaves a path whose only separator is at position 0 without a directory prefix.
    if(idx > 0) ret = path.substring(0, idx + 1) + ret;
    
    return ret;
  }
  
  protected File getMostRecentCaseFile() {
    return  lastCaseFile;
  }
  
  protected void setMostRecentCaseFile(File f) {
    lastCaseFile = f;
  }
  
  // A description holds parts joined by DESC_SEP_CHAR; the last part is the result text read by
  // getResultDesc. For parts A, B, C and D, tmp becomes A, B and C with their separators. Enabled
  // gives A. Disabled with the selected frame in run mode gives C, and disabled otherwise gives B.
  // With no frame selected, run mode counts as false.
  private String getConsDesc(String s, boolean enabled) {
    try {
      String tmp = s.substring(0, s.lastIndexOf(DESC_SEP_CHAR));
      // the description parts are delimited by DESC_SEP_CHAR; pick the part
      // for the enabled state, or for the disabled state in run or edit mode
      boolean runMode = getSelectedNetworkFrame() == null ? false : getSelectedNetworkFrame().runMode;
      // With only three parts A, B and C, tmp holds A and B. Disabled in run mode then gives B.
      // Disabled outside run mode puts the begin index past the end, throws, and yields unknown.
      tmp = tmp.substring(enabled ? 0 : (runMode ? tmp.lastIndexOf(DESC_SEP_CHAR) + 1 : tmp.indexOf(DESC_SEP_CHAR) + 1),
                          enabled ? tmp.indexOf(DESC_SEP_CHAR) : (runMode ? tmp.length() : tmp.lastIndexOf(DESC_SEP_CHAR)));
      return tmp;
    } catch(java.lang.StringIndexOutOfBoundsException ex) {
      // A description without any separator fails the first substring and comes back as unknown
      // after this logging.
      d.log("description = " + s);
      d.log("enabled = " + enabled);
      d.log(ex);
      return "unknown";
    }
  }
  
  private String getConsDesc(AbstractAction ab) {
    // Always takes the enabled text, so tooltips built with it do not follow the action's enabled
    // state.
    return getConsDesc((String)(ab.getValue(AbstractAction.LONG_DESCRIPTION)), true);
  }
    
  private String getResultDesc(String s) {
    // Everything after the last separator. A string without a separator is returned whole, because
    // lastIndexOf gives -1.
    return s.substring(s.lastIndexOf(DESC_SEP_CHAR) + 1, s.length());
  }
  
  // Registers a data frame: adds an entry to the windows list, shows the Windows menu again, adds
  // the frame's default menus, adds it to dataFrames without duplicates and queues a project
  // explorer refresh.
  public void addDataMatrixFrame (DataMatrixFrame df) {
    assert (df != null);
    try {
      windowsListModel.addElement ( 
          new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix(this, df, "/icons/20px/", windowsList))
        );
        // A failure while adding the list entry is only logged; the rest of the registration still
        // runs.
        updateWindowsList ();
    }
    catch (Exception e) {
      d.log(e);
    }
    
    reenableWindowsMenu ();
    df.addDefaultMenues ();
    if (dataFrames.contains (df) == false) {
      dataFrames.add (df);
    }
    getInstance().synchronizeProjectExplorer ();
  }
  
  /**
   * Create a DataMatrixFrame and add it
   * @param ds
   * @param name
   * @param showOnTop
   * @param isUserProject
   */
  public void createAndAddDataMatrixFrame (final DataSet ds, final String name, final boolean showOnTop, boolean isUserProject) {
    addDataMatrixFrame (createDataMatrixFrame (ds, name, showOnTop, isUserProject));
  }
  
  /**
   * Create a DataMatrixFrame
   * @param ds
   * @param name
   * @param showOnTop
   * @param isUserProject
   */
  public DataMatrixFrame createDataMatrixFrame (final DataSet ds, final String name, final boolean showOnTop, boolean isUserProject) {
    // Builds a floating or an internal data frame for the selected project and adds entries to its
    // File, Model and View menus. In each entry, prepare sets the label, visibility or enabled
    // state, and clicked does the work.
    final DataMatrixFrame dataFrame;
    
    GarverenProject project = getInstance().getSelectedProject ();
    
    dataFrame = ((showOnTop) 
      ? new FloatingDataMatrixFrame (name, ds, project, isUserProject)
      : new InternalDataMatrixFrame (name, ds, project, isUserProject));
    
    // Non-user projects get Save As, which on success renames the frame and its list entry. User
    // projects get Export As, which saves without renaming.
    if (!project.isUserProject) {
      dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
        public void prepare() {
          setLabel (GarverenGUIConstants.get("DATA_Derby_File_Save_As_button"));
        }

        public void clicked () {
          // The old title is read before setTitle, because the windows list entry is found by its
          // text.
          String oldname = dataFrame.getTitle ();
          // The new title comes from the static DataMatrix.recentDataFile after a successful save.
          if (DataSetLoader.saveToFile(dataFrame.matrix ().getDataSet ()) == true) {
            String recentlySaved = DataMatrix.recentDataFile.getName ();
            dataFrame.setTitle (recentlySaved);
            // update our windows list item
            GarverenGUIFrame.getInstance().replaceWindowNameInWindowsList(dataFrame, oldname);
            dataFrame.setSaved ();
          }
        }
      });
    }
    else {
      assert (project.isUserProject == true && Garveren.USEPROJECTFRAME) : "UserProjects are only available when USEPROJECTFRAME";

      dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
        public void prepare() {
          setLabel (GarverenGUIConstants.get("DATA_Derby_File_Export_As_button"));
        }

        public void clicked () {
          DataSetLoader.saveToFile(dataFrame.matrix ().getDataSet ());
        }
      });
    }
    
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
      public void prepare() {
        setLabel (GarverenGUIConstants.get("DATA_Derby_File_Merge_With_button"));
      }

      public void clicked () {
        dataFrame.mergeWith ();
      }
    });

    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
      public void prepare() {
        setLabel (GarverenGUIConstants.get("SAVE_BUTTON_LABEL"));
      }

      public void clicked () {
        try {
          // Plain Save writes this frame's dataset to DataMatrix.recentDataFile with
          // DataSetLoader.mostRecentSeparator. Both are shared static values from the last
          // data-file operation, not values kept per frame.
          DataSetLoader.saveToFile(ds, DataMatrix.recentDataFile.getPath (), DataSetLoader.mostRecentSeparator);
        } 
        catch (ExceptionGarveren exceptionGarveren) {
          // saving failed: show an error dialog
          JDialog d = new JDialog();
          // The local JDialog named d hides the d logging class inside this catch block.
          d.add(new JLabel("There was an error saving to the file. \n Please try using the \"Save as\" feature instead."));
          d.setIconImage(
            Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL(
              "/icons/30px/" + GarverenIcons.ERROR.getValue()
            ))
          );
          d.setModal(true);
          d.setLocationRelativeTo(GarverenGUIFrame.this.getParent());
          d.pack();
          d.setVisible(true);
        }
      }
    });
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_Derby_Model_button"), new GarverenMenuItem() {
      public void prepare() {
        setLabel (GarverenGUIConstants.get("DATA_Derby_Model_Select_Run_Mode_Model_button"));
        GarverenGUIFrame hf = Garveren.mainFrame;
        // Enabled only while at least one network frame exists, which also keeps v[0] in clicked
        // from indexing an empty array.
        setEnabled (hf.getNetworkFrames ().size () > 0);
      }

      public void clicked () {
        GarverenGUIFrame hf = Garveren.mainFrame;
        LinkedList<GarverenNetworkFrame> c = hf.getNetworkFrames ();
        GarverenNetworkFrame[] v = new GarverenNetworkFrame[(c.size ())];
        for (int i = 0; i < c.size (); i++) {
          v[i] = c.get (i);
        }
        // Frames are listed sorted by title; the comparator's equals compares by identity.
        Arrays.sort (v, new Comparator<GarverenNetworkFrame>() {

          public int compare (GarverenNetworkFrame o1, GarverenNetworkFrame o2) {
            return o1.getTitle ().compareTo (o2.getTitle ());
          }

          public boolean equals (Object obj) {
            return obj == this;
          }
        });
        // The dialog returns the chosen element of v, or null on cancel. A choice creates a
        // DataMatrixPropagator that links this matrix to that network frame.
        GarverenNetworkFrame nf = (GarverenNetworkFrame)JOptionPane.showInputDialog (
              (Component) dataFrame, 
              "Pick a model below. Only models in Run-Mode can be selected.",
              "Select a Run-Mode Model",
              JOptionPane.QUESTION_MESSAGE,
              null,
              v,
              v[0]);
        if (nf != null) {
          new DataMatrixPropagator (dataFrame.matrix (), nf);
        }

      }
    });
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_Derby_Model_button"), new GarverenMenuItem() {
      private DataMatrixPropagator dp = null;

      // Visible only while the matrix's propagator is a DataMatrixPropagator. dp is reset on every
      // prepare, so clicked never acts on an old link.
      public void prepare() {
        setVisible (false);
        dp = null;
        Propagator p = dataFrame.matrix ().getPropagator ();
        if (p != null && p instanceof DataMatrixPropagator) {
          dp = (DataMatrixPropagator)p;
          // The label names the linked frame and adds (EDIT-MODE) while that frame's panel is in
          // edit mode.
          String s = (dp.projectFrame.networkPanel.isInEditMode ()) ? " (EDIT-MODE)" : "";
          setLabel (GarverenGUIConstants.get("DATA_Derby_Model_button") + ": " + dp.projectFrame.getTitle () + s);
          setVisible (true);
        }
      }

      public void clicked () {
        if (dp != null) {
          Garveren.mainFrame.selectNetworkFrame (dp.projectFrame);

        }
      }
    });
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_Derby_View_button"), new GarverenMenuItem() {
      public void prepare() {
        setVisible (true);
        setLabel (GarverenGUIConstants.get("DATA_Derby_View_Toggle_Float_button"));
      }

      public void clicked () {
        // Replaces this frame with one in the opposite floating mode.
        Garveren.mainFrame.toggleFloatingMode (dataFrame);
      }
    });
    
    return dataFrame;
  }
  
  // The same construction as createDataMatrixFrame, but with only the File save entry and the View
  // toggle: no Merge, plain Save or Model entries.
  public DataMatrixFrame createDataMatrixFrameUniqueValues (final DataSet ds, final String name, final boolean showOnTop, boolean isUserProject)   {
    final DataMatrixFrame dataFrame;
    
    GarverenProject project = getInstance().getSelectedProject ();
      
    dataFrame = ((showOnTop) ? new FloatingDataMatrixFrame (name, ds, project, isUserProject) : new InternalDataMatrixFrame (name, ds, project, isUserProject));
    
    if (!project.isUserProject) {
      dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
        public void prepare() {
          setLabel (GarverenGUIConstants.get("DATA_Derby_File_Save_As_button"));
        }

        public void clicked () {
          String oldname = dataFrame.getTitle ();
          if (DataSetLoader.saveToFile(dataFrame.matrix ().getDataSet ()) == true) {
            String recentlySaved = DataMatrix.recentDataFile.getName ();
            dataFrame.setTitle (recentlySaved);
            // update our windows list item
            GarverenGUIFrame.getInstance().replaceWindowNameInWindowsList(dataFrame, oldname);
            dataFrame.setSaved ();
          }
        }
      });
    }
              
    else {
      assert (project.isUserProject == true && Garveren.USEPROJECTFRAME) : "UserProjects are only available when USEPROJECTFRAME";

      dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() { 
        public void prepare() {
          setLabel (GarverenGUIConstants.get("DATA_Derby_File_Export_As_button")); 
        }

        public void clicked () {
          DataSetLoader.saveToFile(dataFrame.matrix ().getDataSet ());
        }
      });
    }
    
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_Derby_View_button"), new GarverenMenuItem() { 
      public void prepare() {
            setVisible (true);
            setLabel (GarverenGUIConstants.get("DATA_Derby_View_Toggle_Float_button"));
          }

          public void clicked () {
            Garveren.mainFrame.toggleFloatingMode (dataFrame);
          }
        });
        
    return dataFrame;
    
  }

    /**
     * Parse listener used when parsing a file as a class collection.
     */
    private class HGUIPureClassCollectionParseListener implements
            ClassParseListener {
        /**
         * @param line  The line where parsing stopped.
         * @param error A message describing the parsing error that occured.
         */
        public void parseError(int line, String error) {
            // Keeps the line and text of the last parse error. loadFile never reads them from this
            // listener, only from HGUIParseListener instances.
            this.line = line;
            this.error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1", new String[]{error, "" + line});
        }

        /**
         * Ignores requests for referenced classes, so parsing with this listener loads only what
         * the file itself defines.
         */
        public void insertClass(String s, ClassCollection c) {
        }

        int line;
        String error;

    }

    public boolean replaceWindowNameInWindowsList(DataMatrixFrame m,
                                                  String oldName) {
        // Renames the first entry whose text equals oldName to the frame's current title, and
        // returns false when none matches. The open-windows submenu shows these same item objects,
        // so the new text appears there at once.
        String title = m.getTitle();
        for (int i = 0; i < windowsListModel.getSize(); i++)
            if (oldName.equals(((JMenuItem) windowsListModel.getElementAt(i)).getText())) {
                ((JMenuItem) windowsListModel.getElementAt(i)).setText(title);
                return true;
            }
        return false;
    }

    public void reenableWindowsMenu() {
        showOrEnableMenu(windowsMenu);
    }

    public boolean isNameOfDataFileOpen(String name) {
        // Titles longer than 12 characters are compared without their first 12 characters, shorter
        // ones as they are. A 20-character title is compared by its last 8 characters.
        for (int i = 0; i < windowsListModel.getSize(); i++) {
            String title = ((JMenuItem) windowsListModel.getElementAt(i)).getText();
            if (title.length() > 12) {
                title = title.substring(12,
                        title.length());
            }
            if (name.equals(title))
                return true;
        }
        return false;
    }

    // Swaps a data frame between floating and internal mode. Its list entry is removed, the
    // replacement is obtained, and the old frame is emptied and disposed before the replacement is
    // registered through addDataMatrixFrame.
    public void toggleFloatingMode(DataMatrixFrame m) {
        if (removeDataMatrixFrameFromWindowsList(m))
            updateWindowsList();

        // When tied to the project frame, the frame is disposed on close
        if (Garveren.USEPROJECTFRAME) {
            if (m instanceof JInternalFrame) {
                ((JInternalFrame) m).setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            } else if (m instanceof JDialog) {
                final JDialog jdialog = (JDialog) m;
                jdialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            }
        }
        // The replacement is created while the old frame still holds its dataset. Only after that
        // is the dataset detached and the old frame disposed.
        DataMatrixFrame newm = m.getFrameInOppositeFloatingMode();
        assert newm != null;
        m.matrix().setDataSet(null);
        m.dispose();
        m = null;
        addDataMatrixFrame(newm);
    }

    /**
     * This detaches the propagator of a DataMatrixFrame that has been
     * disposed of
     */
    public void removeDataMatrixFrame(DataMatrixFrame dmf) {
        // Only detaches a DataMatrixPropagator; the frame stays in dataFrames and in the windows
        // list.
        Propagator tracker = dmf.matrix().getPropagator();
        if (tracker != null &&
                tracker instanceof DataMatrixPropagator) {
            ((DataMatrixPropagator) tracker).
                    detachPropagator();
        }
    }

    public boolean removeDataMatrixFrameFromWindowsList(DataMatrixFrame mtx) {
        // Removes the first entry whose text equals the frame's title.
        String m = mtx.getTitle();
        for (int i = 0; i < windowsListModel.getSize(); i++)
            if (m.equals(((JMenuItem) windowsListModel.getElementAt(i)).
                    getText())) {
                windowsListModel.remove(i);
                return true;
            }
        return false;
    }

    /**
     * Returns the initial network frame if its network panel is empty,
     * optionally deleting its home class. Otherwise a new network frame
     * is created in the selected project and returned.
     *
     * @param deleteClass whether the home class of the reused initial frame is deleted
     * @return the frame to use
     * @exception ExceptionGarveren if something goes wrong
     */
    protected GarverenNetworkFrame createProjectForStructuralLearning(boolean deleteClass) throws ExceptionGarveren {
        // Reuses the unnamed1 frame when its panel is empty. Otherwise it creates a frame in the
        // selected project and returns getSelectedNetworkFrame(), which relies on
        // createNetworkFrame having selected the new frame. If creation failed, that is whatever
        // frame happens to be selected.
        GarverenNetworkFrame f = getInitialNetworkFrame();
        if (f != null && f.getNetworkPanel().isEmpty()) {
            if (deleteClass) {
                f.getHomeClass().delete();
            }
            return f;
        }

        // Creates frame and sets up various items associated with it:
        createNetworkFrame(getSelectedProject());
        return getSelectedNetworkFrame();
    }

    public static String getNewNetworkModelName(int i) {
        // Example: 3 gives unnamed3.
        return "unnamed" + i;
    }

    public static String initialProjectName() {
        // The first new network is unnamed1. getInitialNetworkFrame and loadFile look for this
        // name.
        return getNewNetworkModelName(1);
    }

    /**
     * Creates a new GarverenNetworkFrame
     *
     * @param project the project that supplies the name of the new frame
     * @return true if successful
     */
    protected boolean createNetworkFrame(GarverenProject project) {

        // The flag starts false and becomes true only in the catch, so the method returns false
        // exactly when a step threw; that error has already been shown and logged.
        AtomicBoolean failed = new AtomicBoolean(false);
        JMenuItem windowMenuItem = new JMenuItem();
        try {
            createLogFileDirIfNeeded();

            // Increment project frame count regardless
            projectFrameCount++;

            JMenuItem mi = new JMenuItem();
            // The project supplies a name unique among its own frames.
            String netName = project.getUniqueNetworkFrameName();
            GarverenNetworkFrame f = new GarverenNetworkFrame(netName);
            // initializeNetworkFrame places, shows and registers the frame. Selecting it
            // afterwards makes getSelectedNetworkFrame return it.
            initializeNetworkFrame(f);
            selectNetworkFrame(f);
            mi = new JMenuItem(new GarverenGUIEventHandler.
                    MENU_WINDOWS_Choose_Window_Action(getInstance(), f,
                    "/icons/20px/",
                    mi));
            mi.addMouseListener(new MouseHandler(statusBar));
            // The item goes into the Windows menu and into the list model. updateWindowsList then
            // adds it to the open-windows submenu, which takes it out of the Windows menu, since a
            // Swing component has only one parent.
            windowsMenu.add(mi);
            windowsListModel.addElement(mi);
            updateWindowsList();

            // A menu bar minimized while no frame was open is restored.
            if (menuIsMinimized())
                maximizeMenuBar();

            // enable/disable save as class collection depending on whether CC is empty or not
            saveClassCollectionAsFileMenuItem.setEnabled(getSelectedProject().
                    getMembers().size() > 0);
            if (Garveren.USEPROJECTFRAME) {
                ProjectExplorer.getInstance().revalidate();
                ProjectExplorer.getInstance().repaint();
            }
            failed.set(false);
        } catch (Exception ex) {
            GarverenGUIError e = new GarverenGUIError(ex);
            d.log(ex);
            failed.set(true);
        }
        if (failed.get())
            return false;
        else
            return true;
    }

    /**
     * Registers an existing GarverenNetworkFrame, selects it and adds it to
     * the windows menu.
     *
     * @param f The network frame to register.
     */
    protected void createNetworkFrame(GarverenNetworkFrame f) {
        // Counts the frame like the other overloads; only clearAndInitialize resets the count.
        projectFrameCount++;

        initializeNetworkFrame(f);
        selectNetworkFrame(f);
        JMenuItem mi = new JMenuItem();
        mi = new JMenuItem(new GarverenGUIEventHandler.
                MENU_WINDOWS_Choose_Window_Action(this, f,
                "/icons/20px/",
                mi));
        mi.addMouseListener(new MouseHandler(statusBar));
        windowsMenu.add(mi);
        windowsListModel.addElement(mi);
        updateWindowsList();
        if (menuIsMinimized())
            maximizeMenuBar();
    }

    /**
     * Creates a GarverenNetworkFrame given a ClassInfo object and a GarverenProject.
     *
     * @param domain  the ClassInfo object to use in the creation of the frame.
     * @param project the GarverenProject that will own this new GarverenNetworkFrame.
     * @return the created frame
     */
    protected GarverenNetworkFrame createNetworkFrame(ClassInfo domain, GarverenProject project) {
        // Unlike the other overloads it neither selects the frame nor restores the menu bar;
        // createNetworkFrames does both once after the whole file is loaded.
        projectFrameCount++;

        JMenuItem mi = new JMenuItem();
        GarverenNetworkFrame f = new GarverenNetworkFrame(domain, project);
        // Checked before the new frame joins networkFrameList, so the invariant covers only the
        // frames already registered.
        assert allFramesHaveProjects() : "Invariant";

        initializeNetworkFrame(f);
        mi = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this, f,
                "/icons/20px/", mi));
        mi.addMouseListener(new MouseHandler(statusBar));
        windowsMenu.add(mi);
        windowsListModel.addElement(mi);
        updateWindowsList();

        return f;
    }

    private void setRootLoadPath(File domainFile) {
        // Example: /data/nets/a.oobn gives /data/nets/, with the separator appended if it is
        // missing. A file with no parent leaves the path null.
        rootLoadPath = domainFile.getParent();
        if (rootLoadPath != null && rootLoadPath.length() > 0) {
            String fileSep = System.getProperty("file.separator");
            String lastChar = rootLoadPath.substring(rootLoadPath.length() - 1);
            if (!lastChar.equals(fileSep))
                rootLoadPath = rootLoadPath + fileSep;
        }
    }

    protected ClassInfoList loadFile(File f, GarverenProject project)
            throws FileNotFoundException, WrongExtensionException,
            COM.garveren.HAPI.ExceptionGarveren, NoNetDefFoundException,
            NetFileCorruptException, OutOfMemoryError,
            COM.garveren.HAPI.ExceptionError {
        // Picks the loader by extension: .net and .oobn go to class parsing and .hkb to the
        // knowledge-base loader. Any other extension asks the user. On yes the file is tried as
        // net or oobn and then as hkb, and if both throw, a WrongExtensionException is raised.
        // Declining returns null.
        String fileName = f.getName();
        String extension = "";
        // The extension is what follows the last dot, trimmed. A name without a dot has an empty
        // extension and takes the question path.
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            extension = fileName.substring(index + 1).trim();
            fileName = fileName.substring(0, index);
        }
        if (extension.equals("net") || extension.equals("oobn")) {
            return loadFile(f, FILETYPE_NET_OR_OOBN, project);
        } else if (extension.equals("hkb")) {
            return loadFile(f, FILETYPE_HKB, project);
        } else {

            // Should determine whether dot net or Garveren knowledge base
            int unknownRet = javax.swing.JOptionPane.showConfirmDialog
                    (Garveren.mainFrame,
                            GarverenGUIConstants.get("str_unknown_extension_ARG0", new String[]{f.getName()}),
                            GarverenGUIConstants.get("str_open_file_"),
                            javax.swing.JOptionPane.YES_NO_OPTION);
            if (unknownRet != javax.swing.JOptionPane.YES_OPTION) {
                return null;
            } else {
                try {
                    // Any exception from the first attempt, corrupt-file errors included, leads to
                    // the hkb attempt.
                    return loadFile(f, FILETYPE_NET_OR_OOBN, project);

                    // if that doesn't work
                } catch (Exception e) {
                    try {
                        return loadFile(f, FILETYPE_HKB, project);

                        // Now should notify user that this isn't appropriate file
                    } catch (Exception ex) {
                        throw new WrongExtensionException
                                (GarverenGUIConstants.get
                                        ("str_unknown_file_ARG0",
                                                new String[]{f.getName()}));
                    }
                }
            }
        }
    }

    private ClassInfoList loadFile(File f, int filetype,
                                   GarverenProject project) throws FileNotFoundException,
            WrongExtensionException, COM.garveren.HAPI.ExceptionGarveren,
            NoNetDefFoundException, NetFileCorruptException,
            OutOfMemoryError, COM.garveren.HAPI.ExceptionError {

        // Missing files and empty files are rejected before any parsing starts.
        if (!f.exists())
            throw new FileNotFoundException
                    (GarverenGUIConstants.get("str_file_ARG0_not_found",
                            new String[]{f.getAbsolutePath()}));

        if (f.length() == 0)
            throw new NetFileCorruptException(f,
                    GarverenGUIConstants.get("str_Empty_File"));

        String fileName = f.getName();
        String extension = "";
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            extension = fileName.substring(index + 1).trim();
            fileName = fileName.substring(0, index);
        }

        // Collects one ClassInfo per loaded class or domain. createNetworkFrames orders the list
        // and makes frames from it.
        ClassInfoList domains = new ClassInfoList();
        ClassList notLoaded = null;

        if (filetype == FILETYPE_HKB) {

            // clean up name
            NetworkNamingPane.legalize(f.getName(), true, project);

            Class unpackedClass = null;
            try {

                boolean done = false;
                boolean cancelled = false;
                String specialMessage = null;
                String password = null;
                boolean tryDomain = true;
                // Loops until one load succeeds or a password prompt is cancelled. A wrong
                // password asks again and retries the same kind of load. A file that is not a
                // domain switches every later try to the class-collection path.
                while (!done && !cancelled) {
                    if (tryDomain) {
                        try {
                            Domain domain = new Domain
                                    (f.getCanonicalPath(), password);
                            // A triangulated domain is prepared: a compressed one is propagated
                            // with sum equilibrium and normal evidence, and an uncompiled one is
                            // compiled.
                            if (GarverenGUIUtils.isTriangulated(domain)) {
                                if (domain.isCompressed()) {
                                    domain.propagate
                                            (Domain.H_EQUILIBRIUM_SUM,
                                                    Domain.H_EVIDENCE_MODE_NORMAL);
                                } else if (!domain.isCompiled()) {
                                    GarverenGUIUtils.compile(domain);
                                }
                            }
                            ClassInfo newDomain = new ClassInfo
                                    (null, true, domain, true, 5,
                                            f.getCanonicalPath());
                            done = true;
                            domains.add(newDomain);
                            // The domain is also recorded in the selected project's domain list,
                            // which may be a different project from the argument.
                            getInstance().getSelectedProject().getDomains().add(newDomain.getDomain());
                        } catch (ExceptionBadKBPassword b) {
                            password = GarverenGUIUtils.
                                    getPassword(this, f.getName());
                            if (password == null)
                                cancelled = true;
                        } catch (ExceptionBadKBType b2) {
                            tryDomain = false;
                        }
                    }
                    if (!tryDomain) {
                        try {
                            ClassCollection newClazz =
                                    new ClassCollection
                                            (f.getCanonicalPath(), password);
                            // When the default project has no classes yet, its collection is
                            // replaced by the loaded one and the project argument is used.
                            // Otherwise a new project wraps the collection, is registered, and
                            // becomes the selected project.
                            boolean classesEqualSize = (getDefaultProject().getClassCollection().getMembers().size() == 0);
                            GarverenProject newProject = (classesEqualSize) ? project : new GarverenProject(newClazz);
                            if (classesEqualSize)
                                getDefaultProject().setClassCollection(newClazz);
                            else {
                                getInstance().addGarverenProject(newProject);
                                setSelectedProject(newProject);
                            }
                            // The explorer's synchronize mode is switched off while the ClassInfo
                            // entries are built and switched on again afterwards.
                            ProjectExplorer.getInstance().setSynchronizeMode(false);
                            done = true;
                            Iterator<Class> i = newProject.getMembers().iterator();
                            while (i.hasNext()) {
                                Class c = i.next();
                                boolean userProj = getSelectedProject().isUserProject();
                                ClassInfo newDomain = new ClassInfo
                                        (c, userProj, null, false, 5,
                                                rootLoadPath + c.getName() + "." + extension);
                                domains.add(newDomain);
                            }
                            ProjectExplorer.getInstance().setSynchronizeMode(true);
                        } catch (ExceptionBadKBPassword b2) {
                            password = GarverenGUIUtils.
                                    getPassword(this, f.getName());
                            if (password == null)
                                cancelled = true;
                        }
                    }
                }
                // A cancelled password prompt returns null, which createNetworkFrames takes as
                // nothing loaded.
                if (cancelled) { // the user hit cancel
                    return null;
                }

                // clean up in case of errors
            } catch (OutOfMemoryError e) {
                try {
                    if (unpackedClass != null) {
                        unpackedClass.delete();
                    }
                    // On out-of-memory the garbage collector is requested before the error is
                    // rethrown.
                    Runtime.getRuntime().gc();
                } catch (ExceptionGarveren me) {
                }
                throw e;
            } catch (ExceptionError e) {
                // ExceptionError passes through unchanged. Any other exception becomes a
                // NetFileCorruptException with its message.
                throw e;
            } catch (Exception ea) {
                throw new NetFileCorruptException(f, ea.getMessage());
            }
        } else {
            assert (filetype == FILETYPE_NET_OR_OOBN): "  FILETYPE_NET_OR_OOBN  ";
            // The project's classes before parsing. Classes found after the parse that are not in
            // this list count as new.
            ClassList classes = project.getMembers();

            HGUIParseListener listener = new HGUIParseListener();
            HGUIPureClassCollectionParseListener n = new HGUIPureClassCollectionParseListener();
            boolean oobn = false;
            try {

                // Opening a file named unnamed1 first closes an empty frame of that name and drops
                // it from networkFrameList, so the loaded net does not clash with it.
                if (fileName.equals(initialProjectName())) {
                    GarverenNetworkFrame f2 = getInitialNetworkFrame();
                    if (f2 != null && f2.getNetworkPanel().isEmpty()) {
                        f2.doCloseWindow();
                        networkFrameList.remove(f2);
                    }
                }
                // Set before parsing, because HGUIParseListener.insertClass looks for referenced
                // classes in this directory.
                setRootLoadPath(f);
                try {
                    ClassCollection coll = project.getClassCollection();
                    // The first attempt uses the listener that ignores referenced classes. If that
                    // throws, the file is parsed again with HGUIParseListener, which loads each
                    // referenced class from a .oobn or .net file next to it.
                    coll.parseClasses(f.getCanonicalPath(), n);
                    notLoaded = coll.getMembers();
                    // oobn is set when the member count after the parse, minus one, differs from
                    // the size of classes. With 5 members after and 4 in classes it is false; with
                    // 7 and 4 it is true.
                    oobn = (notLoaded.size() - 1 != classes.size());
                } catch (COM.garveren.HAPI.ExceptionGarveren eh) {
                    // In case  of a net file only one net will be loaded
                    ClassCollection coll = project.getClassCollection();
                    coll.parseClasses(f.getCanonicalPath(), listener);
                    notLoaded = coll.getMembers();
                }

                // A file that is not oobn must define a class named after the file: a.net must
                // contain class a. If not, the classes this parse added are deleted, with deletion
                // failures ignored, and NoNetDefFoundException is thrown.
                if (!oobn && !notLoaded.contains(getNetName(f))) {

                    // Delete the classes added by this parse
                    try {
                        ClassList previousClasses = new ClassList();
                        Iterator it = notLoaded.iterator();
                        while (it.hasNext()) {
                            Class part = (Class) it.next();
                            if (!classes.contains(part)) {
                                try {
                                    part.delete();
                                } catch (COM.garveren.HAPI.ExceptionGarveren asdf) {
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    throw new NoNetDefFoundException(f, getNetName(f));
                }
                Iterator it = notLoaded.iterator();
                while (it.hasNext()) {
                    Class part = (Class) it.next();

                    // Only classes new to the project become ClassInfo entries. Classes from a
                    // multi-class file are marked non-user unless the project is a user project.
                    if (!classes.contains(part)) {
                        boolean userClass = (!oobn);
                        if (project.isUserProject()) userClass = true;
                        ClassInfo newDomain = new ClassInfo
                                (part, userClass, null, false,
                                        3, rootLoadPath + part.getName() + "." + extension);
                        domains.add(newDomain);
                    }
                }
            } catch (ExceptionDemo f2) {
                // Demo, missing-definition and API errors pass through. Out-of-memory deletes the
                // class named after the file before rethrowing.
                throw f2;
            } catch (NoNetDefFoundException f2) {
                throw f2;
            } catch (OutOfMemoryError oome) {

                // Delete the class loaded for this file
                try {
                    if (notLoaded != null) {
                        notLoaded
                                .find(getNetName(f)).delete();
                    }
                    Runtime.getRuntime().gc();
                } catch (Exception e) {
                }
                throw oome;
            } catch (ExceptionError ee) {
                throw ee;
            } catch (Exception e) {
                // Assume that it wasn't a .net but a knowledge base
                NetworkNamingPane.
                        legalize(f.getName(), true, project);
                // Any other parse failure retries the file as a knowledge base through a Domain
                // built with a fresh HGUIParseListener.
                Class samiam = null;
                HGUIParseListener h2 = new HGUIParseListener();
                try {
                    Domain newDomain = new Domain(f.getCanonicalPath(), h2);
                    ClassInfo newClass = new ClassInfo
                            (null, true, newDomain, true, 4, f.getCanonicalPath());
                    domains.add(newClass);
                    d.log("isAlive: " + newDomain.isAlive());
                    assert newDomain.isAlive();
                    assert domains.size() == 1;
                    // Unlike the class branches, this branch adds its ClassInfo to the project
                    // itself.
                    project.add(domains.get(0), false);

                } catch (ExceptionDemo d) {
                    throw d;
                } catch (ExceptionError ea) {
                    throw ea;
                } catch (OutOfMemoryError oome) {
                    try {
                        if (samiam != null) {
                            samiam.delete();
                        }
                        Runtime.getRuntime().gc();
                    } catch (Exception me) {
                    }
                    throw oome;
                    // genuine parsing error -- report
                } catch (Exception ex) {
                    String err;
                    if (listener.line >= h2.line) {
                        err = listener.error;
                    } else {
                        err = h2.error;
                    }
                    throw new NetFileCorruptException(f, err);
                }
            }
        }
        return domains;
    }

    /**
     * Creates a new  GarverenNetworkFrame given either a domain, a net file,
     * or knowledge base.
     *
     * @param f The network, domain, or KB file to install.
     * @return true if successful
     */
    protected boolean createNetworkFrames(File f) {
        // installed turns true once a ClassInfo is installed in a frame or turned into one; it is
        // the return value when nothing throws.
        boolean installed = false;
        boolean closedInitial = false;
        try {
            assert allFramesHaveProjects() : "Invariant";
            // The frame already showing a file with this root name, or null.
            GarverenNetworkFrame newFrame = getNetworkFrame(f);

            // look for unnamed class
            GarverenNetworkFrame unnamedFrame = getInitialNetworkFrame();
            // An existing unnamed1 frame is closed before loading when its panel is empty and it
            // either holds no class or its class is not instantiated; closedInitial records that
            // it was closed.
            if (unnamedFrame != null &&
                    (!unnamedFrame.getClassInfo().isClass() ||
                            !GarverenGUIUtils.classIsInstantiated(unnamedFrame.getClassInfo().getCls()))) {
                if (unnamedFrame != null
                        && unnamedFrame.getNetworkPanel().isEmpty()
                        && !unnamedFrame.isClosed()) {
                    unnamedFrame.doCloseWindow();
                    closedInitial = true;
                }
            }
            Vector newFrames = new Vector();
            ClassInfoList domains;
            // openIt decides whether loading may go ahead, asking about instances or unsaved
            // changes when the file is already open.
            if (openIt(newFrame)) {

                domains = loadFile(f, getSelectedProject());

                // null means a cancelled password or a declined unknown extension; false is
                // returned before the recent-files list changes.
                if (domains == null) return false;
                // Puts the classes into the sequence ClassList.order() gives, so the loop meets
                // them in that order.
                domains = domains.order();

                Iterator i = domains.iterator();
                int domainsSize = domains.size();
                GarverenNetworkFrame f2;
                while (i.hasNext()) {
                    ClassInfo d = (ClassInfo) i.next();
                    // Looks for a frame already bound to this class, or for a domain frame by full
                    // path name.
                    if (d.isClass()) {
                        f2 = getNetworkFrame(d.getCls());
                    } else {
                        f2 = getNetworkFrame(d.getPathName(), true);
                    }

                    // if a copy of this net was opened
                    if (f2 != null && f2.equals(newFrame)) {
                        // The frame for the reloaded file is emptied and given the new content
                        // instead of a duplicate frame. A frame found for any other class is left
                        // alone and gets no new frame.
                        newFrame.empty();
                        f2.installNetwork(d);
                        newFrames.add(f2);
                        // create new network frame for this
                    } else {
                        if (f2 == null)
                            newFrames.add(createNetworkFrame(d, getSelectedProject()));
                    }
                    // Is just opened, so it is obviously not edited
                    d.isSaved(true);

                    // mark that a network has been installed
                    installed = true;
                }
            }

            // look up the frame for the file again after loading
            newFrame = getNetworkFrame(f);
            // If no frame carries the file's root name, the first frame in the list is used. With
            // no frames at all, getFirst throws NoSuchElementException, which the last catch
            // reports.
            if (newFrame == null)
                newFrame = getNetworkFrames().getFirst();

            // Moves the file to the front of the recent list whether or not anything was
            // installed.
            addFileToFileList(f);
            selectNetworkFrame(newFrame);
            updateWindowsList();

            if (!installed) {
                addFileToFileList(f);
                updateWindowsList();
            }
            // maximize the top menu bar if need be
            if (this.menuIsMinimized() && (!newFrame.isIcon()))
                maximizeMenuBar();

            // Warn about a clash between CDVT and instance nodes
            if (newFrame.getNetworkPanel().getInstanceNodes().size() > 0
                    && newFrame.getNetworkPanel().recursiveCDVT())
                JOptionPane.showMessageDialog(this,
                        GarverenGUIConstants.get("CDVT_OOBN_CLASH_DESC"),
                        GarverenGUIConstants.get("CDVT_OOBN_CLASH"),
                        JOptionPane.ERROR_MESSAGE);

            // Swaps the new frames' positions pairwise and selects each in turn, ending on the
            // last one.
            changeFramePositions(newFrames);
            Iterator it = newFrames.iterator();
            while (it.hasNext()) {
                GarverenNetworkFrame f3 = (GarverenNetworkFrame) it.next();
                // Each new frame's panel records its checksum right after loading through
                // setUnsavedCheckSum.
                f3.getNetworkPanel().setUnsavedCheckSum();
            }

            assert allFramesHaveProjects() : "Invariant";

            if (Garveren.USEPROJECTFRAME)
                ProjectExplorer.getInstance().synchronizeNodes();

        } catch (FileNotFoundException e) {
            // Each failure is shown through GarverenGUIError. Returning here skips the save menu item
            // update below.
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (WrongExtensionException e) {
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (NetFileCorruptException e) {
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (NoNetDefFoundException e) {
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (ExceptionError e) {
            GarverenGUIError error = new GarverenGUIError(e.getMessage());
            return false;
        } catch (Exception e) {
            GarverenGUIError error = new GarverenGUIError(e);
            return false;
        }

        // enable / disable save as class collection depending on whether CC is empty or not
        try {
            // Reached only when loading did not throw.
            saveClassCollectionAsFileMenuItem.setEnabled
                    (getSelectedProject().getMembers().size() > 0);
        } catch (ExceptionGarveren ex) {
            GarverenGUIError ae = new GarverenGUIError(ex);
        }

        assert allFramesHaveProjects() : "Invariant";
        return installed;
    }


  //-----------------------------------------------------------------------

  private class FileList extends LinkedList<File> 
  {
    /**
     * Compares file names only, without directories: a/x.net and b/x.net count as the same entry.
     */
    protected boolean contains(String fileName) 
    {
      for (File file : this) 
      {
        if (fileName.equals(file.getName())) 
          return true;
      }

      return false;
    }

    protected boolean contains(File file) 
    {
      return contains(file.getName());
    }

    /**
     * Example: x.net and y.net give "x.net, y.net"; an empty list gives an empty string.
     */
    public String toString() 
    {
      String filenames = "";
      for (Iterator i = iterator(); i.hasNext();) 
      {
        File file = (File) i.next();
        filenames = filenames.concat(file.getName()) + ", ";
      }
      int lastSep = filenames.lastIndexOf(",");
      return lastSep > 0 ? filenames.substring(0, lastSep) : filenames;
    }
  }

  //-----------------------------------------------------------------------

  private boolean openIt(GarverenNetworkFrame frame) 
  {

    // Three cases. A frame that another net uses as an instance cannot be reloaded, so this
    // returns false. A frame containing instances asks whether to reload them: yes closes it with
    // its instances if canCloseFrameAndInstances agrees, no loads only if unsaved changes are
    // absent or reverted. Any other case, including no frame, loads when nothing unsaved would be
    // lost or the user reverts.
    if ((frame != null) && (frame.instanceExists(frame.getProject()))) 
    {
      // If another net uses this as an instance net, loading the
      // net is not possible.

      JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("INSTANCE_EXISTS_CANT_RELOAD"), GarverenGUIConstants.get("CANT_RELOAD_NET"), JOptionPane.INFORMATION_MESSAGE);

      return false;
    } 
    else if ((frame != null) && (frame.containsInstances())) 
    {


      // The net to load is a master and contains instances, ask if
      // they should be loaded too.
      int choice = JOptionPane.showConfirmDialog(this, GarverenGUIConstants.get("RELOAD_NET_CONTAINS_INSTANCES"), GarverenGUIConstants.get("RELOAD_SUBNETS"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);

      if (choice == JOptionPane.YES_OPTION) 
      {
        // Reload instances.
        // Make sure that closing all the instances is allowed
        try 
        {
          if (!canCloseFrameAndInstances(frame)) 
          {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_reload_because_of_instances"));
            return false;
          }
          frame.closeRecursively();
        } 
        catch (Exception e) 
        {
          new GarverenGUIError(GarverenGUIConstants.get("str_unable_reload_because_of_instances"));
          return false;
        }
        return true;
      } 
      else 
      {
        // Do not reload instances.
        // Ask if unsaved changes should be reverted.
        return (!frame.getNetworkPanel().containsUnsavedChanges() || (frame.getNetworkPanel().containsUnsavedChanges() && (frame.revertToSaved() == JOptionPane.YES_OPTION)));
      }

    } 
    else 
    {

      // The empty unnamed1 frame may be replaced without asking.
      GarverenNetworkFrame initialFrame = getInitialNetworkFrame();

      // Initial frame is allowed to be open if it contains no data yet.
      if ((frame == null)
          || ((initialFrame != null) && initialFrame.equals(frame) && ((initialFrame.getNetworkPanel() == null) || (initialFrame.getNetworkPanel().isEmpty())))
          || ((frame.getNetworkPanel() == null) || (!frame.getNetworkPanel().containsUnsavedChanges()))
          || ((frame.getNetworkPanel().containsUnsavedChanges() && (frame
                                                               .revertToSaved() == JOptionPane.YES_OPTION)))) 
      {
        return true; // No unsaved changes or unsaved changes reverted
      } 
      else 
      {
        return false;
      }
    }
  }

  //-----------------------------------------------------------------------

  private boolean canCloseFrameAndInstances(GarverenNetworkFrame frame) 
  {
    try 
    {
      // Gathers the frame's instance nets plus its home class, then walks the project's members
      // from the last one back. A member outside that set that contains an instance of a class in
      // the set blocks closing and returns false, as does any exception.
      assert (getProjectOf(frame) != null);
      LinkedList instanceNets = frame.networkPanel.getInstanceNets();
      instanceNets.add(frame.networkPanel.getHomeClass());

      ClassList enclosingClasses = getProjectOf(frame).getMembers();
      while (enclosingClasses.size() > 0) 
      {
        COM.garveren.HAPI.Class c = enclosingClasses.get(enclosingClasses.size() - 1);
        if (!instanceNets.contains(c)) 
        {
          for (Iterator i = instanceNets.iterator(); i.hasNext();) 
          {
            COM.garveren.HAPI.Class inC = (COM.garveren.HAPI.Class) i.next();
            if (GarverenGUIUtils.containsInstanceOf(c, inC)) {
              return false;
            }
          }
        }
        // Shrinking the list from the end checks every member once and ends the loop.
        enclosingClasses.remove(enclosingClasses.size() - 1);
      }
    } catch (Exception e) {
      return false;
    }
    return true;
  }

  //-----------------------------------------------------------------------

  private void initializeNetworkFrame(GarverenNetworkFrame frame) 
  {
    // Placed before the frame joins networkFrameList, so getVacantBounds compares only against
    // frames already open.
    frame.setBounds(getVacantBounds(frame));

    desktop.add(frame);

    if (Garveren.USEPROJECTFRAME) 
    {
      // In project-frame mode every frame opens maximized.
      frame.setMaximum(true);
    }
    frame.setVisible(true);

    // Check invariant and insert the new frame.
    assert allFramesHaveProjects() : "Invariant";
    networkFrameList.add(frame);
    // Maximize menu bar when the first frame is opened
    if (networkFrameList.size() == 1) 
    {
      maximizeMenuBar();
    }

    // Enable creation of instance nodes as soon as 2 frames are open
    if (networkFrameList.size() == 2) 
    {
      // Only the first frame in the list is updated at this point.
      NetworkPanel p = getNetworkFrames().getFirst().getNetworkPanel();
      if (p != null)
      {
        p.updateInstanceNodeTool();
      }
      p = null;
    }

    // Notify the ProjectExplorer
    if (Garveren.USEPROJECTFRAME) 
    {
      try 
      {
	ProjectExplorer.getInstance().synchronizeNodes();
      } 
      catch (ExceptionGarveren e)
      {
        d.log(e);
      }
    }
    frame.pack();
  }

  // Places new frames in a cascade on the desktop, avoiding occupied positions
  private Rectangle getVacantBounds(GarverenNetworkFrame frame) 
  {
    // Tries diagonal positions in 25-pixel steps until no open frame has its top-left corner
    // exactly there. The size is three quarters of the visible desktop: 1000 by 800 gives 750 by
    // 600, placed at 0,0 if free, else 25,25, then 50,50 and so on.
    Dimension d = desktopManager.getPreferredDesktopSize();

    int width = (int)(0.75*d.getWidth());
    int height = (int)(0.75*d.getHeight());

    Rectangle attemptedBounds = new Rectangle(0, 0, width, height);

    int x = 0, y = 0;
    double shiftingFactor = 0.0;
    int tries = 0;

    while (tries < 100) 
    {
      boolean vacantBoundsFound = true;
      // Only exact top-left matches count as taken; overlapping frames at other positions do not
      // block a spot.
      for (GarverenNetworkFrame f : networkFrameList) 
      {
        attemptedBounds.setLocation(f.getLocation());
        if ((attemptedBounds.x == x) && (attemptedBounds.y == y)) 
        {
          vacantBoundsFound = false;
          break;
        }
      }
      if (vacantBoundsFound == true) 
      {
        break;
      }
      // When the current position would push the frame past the desktop edge, a whole-number
      // factor restarts at 0.5, giving 12,12, and a half-step factor restarts at 0. The second
      // round of positions therefore falls between the first round's.
      if ((x + attemptedBounds.width > d.getWidth()) || (y + attemptedBounds.height > d.getHeight())) 
      {
        // Tests whether the factor is a whole number: for 3.0 both sides are 3, for 3.5 they are 3
        // and 4.
        if ((int) shiftingFactor == (int)(shiftingFactor + 0.5)) 
        {
          shiftingFactor = 0.5;
        } 
        else 
        {
          shiftingFactor = 0.0;
        }
      } 
      else 
      {
        shiftingFactor = shiftingFactor + 1;
      }
      x = (int) (shiftingFactor * 25.0);
      y = (int) (shiftingFactor * 25.0);
      tries = tries + 1;
    }
    // After 100 taken positions the frame falls back to 0,0.
    if (tries < 100) 
    {
      attemptedBounds.x = x;
      attemptedBounds.y = y;
    } 
    else 
    {
      attemptedBounds.x = 0;
      attemptedBounds.y = 0;
    }

    // Width and height are cut so the frame ends at the desktop edge: a 750-wide frame at x 275 on
    // a 1000-wide desktop becomes 725 wide.
    if (attemptedBounds.x + attemptedBounds.width > d.width) 
    {
      attemptedBounds.width += (d.width - (attemptedBounds.x + attemptedBounds.width));
    }
    if (attemptedBounds.y + attemptedBounds.height > d.height) 
    {
      attemptedBounds.height += (d.height - (attemptedBounds.y + attemptedBounds.height));
    }
    return attemptedBounds;
  }
  
  //-----------------------------------------------------------------------

  protected GarverenNetworkFrame getInitialNetworkFrame() 
  {
    // The first frame named unnamed1, or null.
    for (GarverenNetworkFrame frame : networkFrameList) 
    {
      if (frame.getNetName().equals(initialProjectName())) 
      {
        return frame;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  private static String getNetName(File file) 
  {
    // Example: model.v2.net gives model.v2; a name without a dot is returned whole.
    String netName = file.getName();
    // Remove the extension if any
    int extensionSep = netName.lastIndexOf(".");
    if (extensionSep < 0) 
    {
      return netName;
    } 
    else 
    {
      return netName.substring(0, extensionSep);
    }
  }

  //-----------------------------------------------------------------------

  private FileList getProjectFiles(File file) throws FileNotFoundException, WrongExtensionException, IOException, ExceptionGarveren 
  {
    // Collects a .net file and, recursively, the .net files of the classes it instantiates, all
    // from the same directory. A line of the form instance name : Other adds Other.net unless a
    // file of that name is already listed, and the file itself is added last unless present. A
    // .hkb file is returned alone.
    if (!file.exists()) 
    {
      throw new FileNotFoundException("File " + file.getAbsolutePath() + " not found!");
    }
    FileList netFiles = new FileList();

    if (!validExtension(file)) 
    {
      throw new WrongExtensionException();
    }

    if (isHKB(file)) 
    {
      // .hkb files cannot contain instances
      netFiles.add(file);
    } 
    else 
    {
      // Instances may occur in .net files. To obtain all
      // nets for a project, the .net file is read without
      // using Garveren.
      String currentLine;
      BufferedReader br = new BufferedReader(new FileReader(file));
      while ((currentLine = br.readLine()) != null) {
        if (currentLine.equals("")) 
        {
          continue;
        }
        StringTokenizer tokens = new StringTokenizer(currentLine);
        String token = tokens.nextToken();

        if (token.equals("instance")) 
        {
          // Skip the instance name
          tokens.nextToken();
          // Anything other than a colon after the instance name raises a syntax error.
          if (!(tokens.nextToken().equals(":"))) 
          {
            throw new ExceptionIO("Syntax error");
          }
          // The class name after the colon gets .net appended; other extensions are not looked for
          // here.
          String slaveNetName = tokens.nextToken() + ".net";

          if (!netFiles.contains(slaveNetName)) 
          {
            // Slave file is not in netFiles
            // yet
            netFiles.addAll(getProjectFiles(new File(file.getParent(), slaveNetName)));
          }
        }
      }

      if (!netFiles.contains(file)) 
      {
        netFiles.add(file);
      }
    }
    return netFiles;
  }

  //-----------------------------------------------------------------------

  private boolean validExtension(File file) 
  {
    // Only .hkb and .net pass here; .oobn does not.
    String fileName = file.getName();
    int extensionSep = fileName.lastIndexOf(".");
    if (extensionSep < 0) 
    {
      return false;
    }
    return 
      fileName.substring(extensionSep + 1).equals("hkb") ||
      fileName.substring(extensionSep + 1).equals("net");
  }

  //-----------------------------------------------------------------------

  private boolean isHKB(File file) 
  {
    String fileName = file.getName();
    int extensionSep = fileName.lastIndexOf(".");
    if (extensionSep < 0) 
    {
      return false;
    }
    return fileName.substring(extensionSep + 1).equals("hkb");
  }

  //-----------------------------------------------------------------------

  private boolean isLoaded(File file) 
  {
    // A frame that exists but has an empty panel does not count as loaded.
    GarverenNetworkFrame frame = getNetworkFrame(file);
    return ((frame != null) && !frame.getNetworkPanel().isEmpty());
  }

  //-----------------------------------------------------------------------

  private boolean isLoaded(String filename) 
  {
    GarverenNetworkFrame frame = getNetworkFrame(filename);
    return ((frame != null) && !frame.getNetworkPanel().isEmpty());
  }

  //-----------------------------------------------------------------------

  /**
   * Remove a network frame from this GUI. The frame is removed from 
   * the list of frames, its home class and domain are deleted
   * and the entry in windowsListModel is removed.
   * 
   * @param networkFrame the frame to remove
   * @param algebraOperations if true, no other frame is selected and the
   *        instance node tools are not updated
   * @throws ExceptionGarveren
   */
  protected void removeNetworkFrame(GarverenNetworkFrame networkFrame, boolean algebraOperations) throws ExceptionGarveren 
  {

    // Picks the frame to select before the list changes. With three frames, closing index 0 gives
    // newIndex 1, which after removal is the last frame; closing index 2 also gives 1; closing
    // index 1 gives 0. With one frame newIndex is -1 and nothing is selected.
    int closedIndex = networkFrameList.indexOf(networkFrame);
    int prevIndex = networkFrameList.size() - 1;
    int newIndex = (closedIndex == 0 ? prevIndex-1 : closedIndex-1);

    // The link to a data matrix is cut before the frame's objects are deleted.
    if (networkFrame.propagator != null) 
      networkFrame.propagator.detachPropagator();

    //Detach the frame
    networkFrameList.remove(networkFrame);

    // Delete the corresponding class and domain
    if (!(networkFrame instanceof TraversalFrame)) 
    {
      // Traversal frames skip this deletion; other frames delete a live home class and their
      // belief-bar domain.
      try 
      {
        if ((networkFrame.getHomeClass() != null) && networkFrame.getHomeClass().isAlive()) 
        {
          networkFrame.getHomeClass().delete();
        }
        if (networkFrame.getBeliefBarPanel() != null) 
        {
          networkFrame.getBeliefBarPanel().getDomain().delete();
        }

      } 
      catch (ExceptionObjectNotAlive e) 
      {
      }
    }

    // Select another frame and update windowsListModel
    if (!algebraOperations && (newIndex >= 0)) {
      networkFrameList.get(newIndex).setSelected(true);
    }

    // List entries are matched by the closing frame's title.
    String closingNetName = networkFrame.getTitle();

    for (int i = 0; i < windowsListModel.getSize(); i++) 
    {
      if (closingNetName.equals(((JMenuItem) windowsListModel.getElementAt(i)).getText())) 
      {
        windowsListModel.remove(i);
      }
    }

    updateWindowsList();
    if (!algebraOperations)
    { 
      for (GarverenNetworkFrame frame : networkFrameList) {
        frame.getNetworkPanel().updateInstanceNodeTool();
      }
    }
    // Minimize menu bar when the last frame is closed
    if (prevIndex == 0) {
      // prevIndex 0 means the list held one frame before this call, so the last frame has just
      // closed.
      minimizeMenuBar();
    }

    // The save-class-collection item follows the selected project's member count.
    int size = getSelectedProject().getMembers().size();
    saveClassCollectionAsFileMenuItem.setEnabled(size > 0);
  }

  //-----------------------------------------------------------------------

  protected void hideOrDisableMenu(JMenu menu) 
  {
    // On the mac the menu stays in the bar but disabled; elsewhere it is hidden.
    if (Platform.mac) 
    {
      menu.setEnabled(false);
    } 
    else 
    {
      menu.setVisible(false);
    }
  }

  //-----------------------------------------------------------------------

  protected void showOrEnableMenu(JMenu menu) 
  {
    if (Platform.mac) 
    {
      menu.setEnabled(true);
    } 
    else 
    {
      menu.setVisible(true);
    }
  }

  //-----------------------------------------------------------------------

  public void minimizeMenuBar() 
  {
    // Disable menu items
    saveFileMenuItem.setEnabled(false);
    saveAsFileMenuItem.setEnabled(false);
    closeFileMenuItem.setEnabled(false);
    simulateCasesFileMenuItem.setEnabled(false);
    saveCaseFileMenuItem.setEnabled(false);
    loadCaseFileMenuItem.setEnabled(false);
    printNetFileMenuItem.setEnabled(false);
    printNodeTableFileMenuItem.setEnabled(false);
    printProbabilitesFileMenuItem.setEnabled(false);
    saveToBMPFileMenuSubMenu.setEnabled(false);
    saveToPDFFileMenuSubMenu.setEnabled(false);
    saveToSVGFileMenuSubMenu.setEnabled(false);

    // Hide menus
    hideOrDisableMenu(editMenu);
    hideOrDisableMenu(viewMenu);
    hideOrDisableMenu(networkMenu);

    // Disable tools
    adaptationWizardsMenuItem.setEnabled(false);
    sensitivityWizardsMenuItem.setEnabled(false);

    // Tools 2 to 6 are save, copy, cut, delete and paste, by their index in tools.
    getButton(2).setEnabled(false);
    getButton(3).setEnabled(false);
    getButton(4).setEnabled(false);
    getButton(6).setEnabled(false);
    getButton(5).setEnabled(false);

    emLearningWizardsMenuItem.setEnabled(false);
    emLearningWizardsMenuItem.getAction().setEnabled(false);

    analysisWizardsMenuItem.getAction().setEnabled(false);

    menuIsMinimized(true);
  }

  //-----------------------------------------------------------------------

  protected void maximizeMenuBar() 
  {
    // Enable menu items
    saveFileMenuItem.setEnabled(true);
    saveAsFileMenuItem.setEnabled(true);
    closeFileMenuItem.setEnabled(true);
    printNetFileMenuItem.setEnabled(true);
    printNodeTableFileMenuItem.setEnabled(true);
    saveToBMPFileMenuSubMenu.setEnabled(true);
    saveToPDFFileMenuSubMenu.setEnabled(true);
    saveToSVGFileMenuSubMenu.setEnabled(true);

    // Show menus
    showOrEnableMenu(editMenu);
    showOrEnableMenu(viewMenu);
    showOrEnableMenu(networkMenu);
    showOrEnableMenu(windowsMenu);

    // Enable tools
    getButton(2).setEnabled(true);
    getButton(7).setEnabled(true);
    getButton(8).setEnabled(true);
    getButton(9).setEnabled(true);

    menuIsMinimized(false);
  }

  // -----------------------------------------------------------------------

  protected void menuIsMinimized(boolean b) {
    menuIsMinimized = b;
  }

  // -----------------------------------------------------------------------

  protected boolean menuIsMinimized() {
    return menuIsMinimized;
  }

  // -----------------------------------------------------------------------

  protected void activateNodePropertiesPane(boolean edit) 
  {
    statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
    // Setting the action's state first decides whether doClickMenuItem opens the pane or only
    // writes the disabled text.
    nodePropEditMenuItem.getAction().setEnabled(edit);
    doClickMenuItem(nodePropEditMenuItem, false, false);
  }

  // -----------------------------------------------------------------------

  protected void activateNodePropertiesPane() {
    statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
    doClickMenuItem(nodePropEditMenuItem, false, false);
  }

  // -----------------------------------------------------------------------

  protected void activateNetworkPropertiesPane() {
    statusBar.write(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_Tip"));
    doClickMenuItem(propertiesNetworkMenuItem, false, false);
  }

  // -----------------------------------------------------------------------

  protected void activateNetworkNamePane() {
    // Writes the enabled description before clicking, unlike the property panes.
    doClickMenuItem(renameNetworkMenuItem, true, false);
  }

  // -----------------------------------------------------------------------

  private void doClickMenuItem(JMenuItem item, boolean writeConsDesc, boolean writeResultDesc) {
    // Clicks the item only when its action is enabled; a disabled action writes its disabled-state
    // text instead. The flags add the enabled text before the click and the result text after it.
    Action a = item.getAction();
    if (a != null) {
      // LongDescription is the key Action.LONG_DESCRIPTION stands for.
      String description = (String) a.getValue("LongDescription");
      if (a.isEnabled()) {
        if (writeConsDesc) {
          statusBar.write(getConsDesc(description, true));
        }
        item.doClick();
        if (writeResultDesc) {
          statusBar.write(getResultDesc(description));
        }
      } else {
        statusBar.write(getConsDesc(description, false));
      }
    }
  }

  // -----------------------------------------------------------------------

  protected static NetworkPanel getNetworkPanel(NetworkModel netModel) {
    for (GarverenNetworkFrame frame : networkFrameList) 
    {
      NetworkPanel np = frame.getNetworkPanel();
      // Matches the panel whose home model equals netModel.
      if (np.getHome().equals(netModel)) 
      {
        return np;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  protected void selectNetworkFrame(GarverenNetworkFrame frame) throws NullPointerException 
  {
    if (frame == null) 
    {
      throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
    }
    frame.setSelected(true);
  }

  //-----------------------------------------------------------------------

  public void selectNetworkFrame(DataMatrixFrame frame) throws NullPointerException, PropertyVetoException 
  {
    if (frame == null) 
    {
      throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
    }
    if (frame instanceof FloatingDataMatrixFrame)
    {
      FloatingDataMatrixFrame ff = (FloatingDataMatrixFrame)frame;
      System.out.println("isFocusAbleWindow: "+ff.isFocusableWindow());
      ff.toFront();
      ff.repaint();

    } else if (frame instanceof InternalDataMatrixFrame) {
      InternalDataMatrixFrame iframe = (InternalDataMatrixFrame) frame;
      // Deiconifies before selecting; either call can throw PropertyVetoException to the caller.
      iframe.setIcon(false);

      iframe.setSelected(true);
    }
  }

  //-----------------------------------------------------------------------

  protected void selectNetworkFrame() throws NullPointerException, NoSuchElementException 
  {
    // Selects the first frame in creation order. An empty list throws NoSuchElementException.
    LinkedList list = getNetworkFrames();
    selectNetworkFrame((GarverenNetworkFrame) (list.getFirst()));
  }

  //-----------------------------------------------------------------------

  protected void selectNetworkFrame(File file) throws NullPointerException 
  {
    GarverenNetworkFrame arg = null;

    // Looks the frame up by the file's root name. A null file or no matching frame throws
    // NullPointerException with the internal-error text.
    if ((file != null) && ((arg = getNetworkFrame(file)) != null)) 
    {
      arg.setSelected(true);
      return;
    }
    throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
  }

  //-----------------------------------------------------------------------

  protected void selectNetworkFrame(String filename) throws NullPointerException 
  {
    GarverenNetworkFrame arg = null;

    // Looks the frame up by short file name; the windows list selection uses this overload.
    if ((filename != null) && ((arg = getNetworkFrame(filename)) != null)) 
    {
      arg.setSelected(true);
      return;
    }
    throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
  }

  //-----------------------------------------------------------------------

  protected static LinkedList<GarverenNetworkFrame> getNetworkFrames() 
  {
    return networkFrameList;
  }

  //-----------------------------------------------------------------------

  protected static GarverenNetworkFrame getNetworkFrame(String fileName, boolean fullPathName) 
  {
    for (GarverenNetworkFrame networkFrame : networkFrameList) 
    {
      // Doubled backslashes in the stored name collapse to single ones, so a stored path written
      // with doubled separators matches the same path written normally.
      String checkName = networkFrame.getFileName();
      int backSlash;

      // Replace \\ with \
      while ((backSlash = checkName.indexOf("\\\\")) >= 0) 
      {
        checkName = checkName.substring(0, backSlash) + checkName.substring(backSlash + 1);
      }

      if (checkName.equals(fileName)) 
      {
        return networkFrame;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  protected static GarverenNetworkFrame getNetworkFrame(String fileName) 
  {
    for (GarverenNetworkFrame networkFrame : networkFrameList) 
    {
      if (networkFrame.getShortFileName().equals(fileName)) 
      {
        return networkFrame;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  protected static GarverenNetworkFrame getNetworkFrame(File file) 
  {
    for (GarverenNetworkFrame networkFrame : networkFrameList) 
    {
      // Compares short file names with the root name, so a.net, a.hkb and a.oobn in different
      // folders all match the same frame.
      if (networkFrame.getShortFileName().equals(getRootName(file))) 
      {
        return networkFrame;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  /**
   * 	Get the frame containing the NetworkModel net
   * @param net  the network model
   * @return     the frame 
   *
   */
  public static GarverenNetworkFrame getNetworkFrame(NetworkModel net) 
  {
    for (GarverenNetworkFrame frame : networkFrameList) 
      if (frame.getNetworkPanel() != null && frame.getNetworkPanel().getHome().equals(net)) 
        return frame;
    
    return null;
  }

  //-----------------------------------------------------------------------

  protected boolean fileLoaded(String fileName) 
  {
    for (GarverenNetworkFrame networkFrame : getNetworkFrames()) 
    {
      // Compares the whole stored file name, without the backslash cleanup that
      // getNetworkFrame(String, boolean) does.
      if (fileName.equals(networkFrame.getFileName())) 
        return true;
    }
    return false;
  }

  //-----------------------------------------------------------------------

  private static String getRootName(File file) 
  {
    // Strips only .net, .hkb and .oobn, so a.txt stays a.txt. A name whose only dot is its first
    // character keeps it, since extStart must be above 0.
    String fileName = file.getName().trim();
    int extStart = fileName.lastIndexOf(".");

    if (extStart > 0) 
    {
      String extension = fileName.substring(extStart + 1);
      if (extension.equals("net") || extension.equals("hkb") || extension.equals("oobn")) 
      {
        fileName = fileName.substring(0, extStart);
      }
    }
    return fileName;
  }

  //-----------------------------------------------------------------------

  protected JMenu getBeliefSubMenu() 
  {
    return beliefPrecisionViewMenu;
  }

  //-----------------------------------------------------------------------

  protected AbstractAction getButton(int buttonIndex) 
  {
    // An out-of-range index is reported through GarverenGUIError and yields null.
    try 
    {
      return tools.elementAt(buttonIndex);
    } 
    catch (ArrayIndexOutOfBoundsException e) 
    {
      new GarverenGUIError(e);
      return null;
    }
  }

  //-----------------------------------------------------------------------

  protected void updateBackground() 
  {
    if (preferences.use_wallpaper) 
    {

      // Rescales only when the desktop size changed since the last call. A zero size skips the
      // scaling but still records the size and resets the label bounds.
      Dimension size = desktop.getSize();
      if ((size.width != currentWallPaperSize.width) || (size.height != currentWallPaperSize.height)) 
      {

        if ((size.getWidth() > 0) && (size.getHeight() > 0)) 
        {
          // SCALE_FAST is used on every resize, favoring speed over quality.
          wallPaper.setImage(wallPaperImage.getScaledInstance((int) size.getWidth(), (int) size.getHeight(), Image.SCALE_FAST));
        }
        background.setBounds(0, 0, wallPaper.getIconWidth(), wallPaper.getIconHeight());

        currentWallPaperSize = size;
      }
    }
  }


	/**
	 * Close the GarverenGUIFrame by invoking the <code>closeAll()</code> method
	 */
	public void closeFrame() {
		// Exits only when closeAll returns true; on cancel nothing is written and the window
		// stays. Settings are written, a pending update is installed and the API step runs before
		// System.exit.
		if (closeAll(true)) {
			SettingsParser.writeDotFile();
			ApplicationUpdater.installUpdate();
			GarverenGUIUtils.setRunningAndValidateAPIVersion();
			System.exit(0);
		}
	}

	/**
	 * Clear everything out, and re-initialize the Graphical User Interface.
	 * This method should be called when all windows have been closed,
	 * instead of simply dispose all the frames.
	 */
	protected void clearAndInitialize() {
		try {
			// Without project frames everything is torn down here: each frame's class and domain
			// are deleted, the frame list is replaced, the counter reset, the desktop emptied, the
			// default project's classes deleted, and the windows list and menus reset. With
			// project frames each frame closes itself instead.
			if (!Garveren.USEPROJECTFRAME) {
				for (GarverenNetworkFrame frame : networkFrameList) {
					try {
						// isAlive checks skip objects that are already deleted.
						if (frame.getHomeClass() != null && frame.getHomeClass().isAlive()) {
							frame.getHomeClass().delete();
						}

						if (frame.getBeliefBarPanel() != null && frame.getBeliefBarPanel().getDomain() != null && frame.getBeliefBarPanel().getDomain().isAlive()) {
							frame.getBeliefBarPanel().getDomain().delete();
						}
					} catch (ExceptionObjectNotAlive e) {
						// objects that are no longer alive are skipped
					}
				}

				// A new list replaces the old one, so a reference obtained earlier from
				// getNetworkFrames keeps the old frames.
				networkFrameList = new LinkedList<GarverenNetworkFrame>();
				projectFrameCount = 0;
				// removeAll also removes the wallpaper label added in initializeGUIFrame.
				desktop.removeAll();

				// delete the classes of the default project in reverse order
				ClassCollection cc = getDefaultProject().getClassCollection();
				ClassList cl = cc.getMembers().order();
				Collections.reverse(cl);
				for (COM.garveren.HAPI.Class cls : cl) {
					try {
						d.log(cls.getName());
						cls.delete();
					} catch (ExceptionGarveren e) {
						d.log(e);
					}
				}

				desktop.setSelectedFrame(null);

				// re-initialize
				windowsListModel.removeAllElements();
				updateWindowsList();
				minimizeMenuBar();

				this.repaint();
				this.validate();
			} else {
				for (GarverenNetworkFrame frame : networkFrameList) {
					frame.doCloseWindow(false);
				}
			}
		} catch (Exception e) {
			d.log("****");
			d.log(e);
			d.log("****");
			new GarverenGUIError(e);
		}
	}

	/**
	 * Delete all classes in the class collection of the selected network frame
	 */
	private void deleteClasses() {
		// Finds the collection through the selected frame's home class, and returns quietly if any
		// link in that chain is missing or the collection is already empty.
		GarverenNetworkFrame networkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
		if (networkFrame == null) {
			return;
		}
		NetworkPanel panel = networkFrame.getNetworkPanel();
		if (panel == null) {
			return;
		}
		try {
			COM.garveren.HAPI.Class homeClass = panel.getHomeClass();
			if (homeClass == null) {
				return;
			}

			ClassCollection cc = homeClass.getClassCollection();
			if (cc == null) {
				return;
			}

			ClassList members = cc.getMembers();
			if (members.isEmpty()) {
				return;
			}

			deleteClassesRecursively(cc);

			assert cc.getMembers().isEmpty() : "class collection is not empty";

		} catch (Exception ex) {
			d.log(ex);
		}
	}

	private void deleteClassesRecursively(ClassCollection cc) {
		try {
			// Each round deletes the frame classes that are not instantiated, which can free
			// classes they instantiated for the next round. Rounds repeat until the collection is
			// empty; an exception while reading the members is logged and ends the recursion.
			if (cc.getMembers().isEmpty()) {
				return;
			}
			deleteNotInstantiatedClasses();
			deleteClassesRecursively(cc);
		} catch (Exception ex) {
			d.log(ex);
		}
	}

	private void deleteNotInstantiatedClasses() {

		// Only classes shown in network frames are considered, and each frame is deselected before
		// its class is deleted.
		for (GarverenNetworkFrame networkFrame : networkFrameList) {
			try {
				COM.garveren.HAPI.Class cls = networkFrame.getClassInfo().getCls();
				if (!GarverenGUIUtils.classIsInstantiated(cls)) {
					networkFrame.setSelected(false);
					if (networkFrame.getHomeClass().isAlive()) {
						cls.delete();
					}
				}
			} catch (Exception ex) {
				d.log(ex);
			}
		}

	}

	public void synchronizeProjectExplorer() {
		if (!Garveren.USEPROJECTFRAME) {
			return;
		}
		final ProjectExplorer projectExplorer = ProjectExplorer.getInstance();
		// Queued on the event thread, so the explorer refreshes after the current event finishes;
		// errors are logged.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					projectExplorer.synchronizeNodes();
				} catch (ExceptionGarveren eh) {
					d.log(eh);
				}
			}
		});
	}

	/** 
	 * Close all projects in the project explorer except the default project
	 */
	private void closeProjectExplorerProjects() {
		if (!Garveren.USEPROJECTFRAME) {
			return;
		}

		// Every open project except the default one is closed through userClose(false).
		Iterator<GarverenProject> it = getProjectList().iterator();
		while (it.hasNext()) {
			GarverenProject project = it.next();
			if (defaultProject != project) {
				if (!project.isClosed()) {
					project.userClose(false);
				}
			}
		}
	}

	/**
	 * Close all frames in the desktop
	 *
	 * @return true - all frames closed (or saved), false - user hit cancel
	 */
	protected boolean closeAll(boolean clearAfterwards) {
		// User projects are closed first. Once one refuses, clearDone stays false, the remaining
		// projects are skipped, and the method returns false before any frame is touched.
		boolean clearDone = true;
		// first check the projects

		Iterator<GarverenProject> it = getProjectList().iterator();
		while (it.hasNext()) {
			GarverenProject project = it.next();
			if (!clearDone || !project.isUserProject()) {
				continue;
			}

			if (!project.isClosed()) {
				clearDone &= project.userClose(false);
			}
			// The explorer is resynchronized after each user project is handled.
			try {
				if (Garveren.USEPROJECTFRAME) {
					ProjectExplorer.getInstance().synchronizeNodes();
				}
			} catch (ExceptionGarveren eh) {
				eh.printStackTrace();
			}
		}

		if (!clearDone) {
			return false;
		}

		// iterate over a copy, since closing a frame may change the list
		GarverenNetworkFrame[] toBeClosed = getNetworkFrames().toArray(new GarverenNetworkFrame[]{});
		// closeResult carries the previous frame's answer into the next closeWindow call; a result
		// of 1 ends with false. The first argument tells closeWindow whether several frames are
		// being closed.
		int closeResult = 0;
		for (GarverenNetworkFrame frame : toBeClosed) {
			// Skips null, already closed and project-less frames, and frames of user projects,
			// which were handled with their projects above.
			if (frame == null || frame.isClosed() || getProjectOf(frame) == null || getProjectOf(frame).isUserProject()) {
				continue;
			}

			// A maximized frame is restored to normal size before its close dialog.
			if (frame.isMaximum()) {
				frame.setMaximum(false);
			}

			try {
				closeResult = frame.closeWindow(toBeClosed.length > 1, closeResult);
				if (closeResult == 1) {
					return false;
				}
			} catch (Exception e) {
				return true;
			}
		}

		// With clearAfterwards false, clearAndInitialize is queued on the event thread after this
		// returns. closeFrame passes true and exits instead.
		if (!clearAfterwards) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					clearAndInitialize();
					try {
						// The half-second sleep runs on the event thread after the clearing.
						Thread.sleep(500);
					}
					catch(Exception exc) {}
				}
			});
		}

		return true;
	}

	/**
	 * Check that all frames are associated with a project
	 * @return true if all frames are associated with a project
	 */
	public static boolean allFramesHaveProjects() {
		// Copies the list before checking each frame. With assertions on, a frame without a
		// project fails with its title; with them off, false is returned.
		GarverenNetworkFrame[] allFrames = getNetworkFrames().toArray(new GarverenNetworkFrame[]{});
		for (GarverenNetworkFrame netFrame : allFrames) {
			if (GarverenGUIFrame.getInstance().getProjectOf(netFrame) == null) {
				assert(false) : "A frame must have a project! " + netFrame.getTitle();
				return false;
			}
		}
		return true;
	}

	/**
	 * Save all windows
	 *
	 * @return true if every changed network and project was saved
	 */
	public boolean saveAll() {
		assert(Garveren.USEPROJECTFRAME || !Garveren.USEPROJECTFRAME) : "must support both cases";
		boolean allSaved = true;

		// User projects are saved as a whole and count as saved when saved or closed. Other
		// projects are saved frame by frame: a frame with unsaved changes goes through saveFile(3,
		// false), where 1 means success. The first failure stops that project's remaining frames
		// but not the other projects.
		Iterator<GarverenProject> it = getProjectList().iterator();
		while (it.hasNext()) {
			GarverenProject project = it.next();

			GarverenNetworkFrame[] frames = project.getNetworkFrames().toArray(new GarverenNetworkFrame[]{});

			if (project.isUserProject()) {
				if (!project.isSaved()) {
					project.userSave();
				}
				allSaved &= project.isClosed() || project.isSaved();
				continue;
			}
			// else: auto created frames

			assert(!project.isUserProject());

			boolean proceed = true;
			for (int i = 0; i < frames.length && proceed; i++) {
				GarverenNetworkFrame frame = frames[i];

				NetworkPanel net_panel = frame.getNetworkPanel();

				// The title is read before saving because saving can rename the frame;
				// windowRenamed then updates the list entries.
				String oldTitle = frame.getTitle();
				if (net_panel.containsUnsavedChanges()) {
					proceed = (frame.saveFile(3, false) == 1);
					allSaved &= proceed;
				}

				if (proceed) {
					// The unsaved flag is cleared after a successful save and also for frames that
					// had nothing to save.
					net_panel.containsUnsavedChanges(false);
					String newTitle = frame.getTitle();
					if (!newTitle.equals(oldTitle)) {
						windowRenamed(newTitle, oldTitle);
					}
				}
			}
		}
		return allSaved;
	}

	/**
	 * Raises the Saving-Dialog for saving multiple classes at once.
	 * When Ok is pressed, the model is saved in the format of the
	 * file type selected in the dialog.
	 *
	 * @param dir the file to save to. If it's null, then open the dialog
	 * @return true if model(s) was saved, false if user pressed Cancel or an error occurred
	 */
	public boolean saveClassCollection(File dir) {
		boolean doSave = false;
		File fileName = null;
		int type = -1;

		String msg = "";
		if (dir == null) {
			msg += GarverenGUIConstants.get("str_save_the_following_classes_");
		} else {
			msg += GarverenGUIConstants.get("str_save_following_classes_to_file_") + dir.toString();
		}


		int answer = JOptionPane.NO_OPTION;
		int size = 0;
		try {
			// A selected project without classes returns false at once, before any dialog.
			size = getSelectedProject().getMembers().size();
			if (size == 0) {
				// no classes saved!!
				// we return false to indicate that nothing
				// happened
				return false;
			}
			ClassList cl = getSelectedProject().getMembers();

			// sort the classes
			Comparator comparator = new Comparator<COM.garveren.HAPI.Class>() {

				// Sorts by class name; when a name cannot be read, the comparator answers -1.
				@Override
				public int compare(COM.garveren.HAPI.Class o1, COM.garveren.HAPI.Class o2) {
					try {
						return o1.getName().compareTo(o2.getName());
					} catch (Exception e) {
						return -1;
					}
				}
			};

			Collections.sort(cl, comparator);

			// The first and last characters of the list's text are cut off before it is split on
			// commas.
			java.lang.String clist = cl.toString();
			String[] tokens_arr = (msg + "\n\n" + clist.substring(1, clist.length() - 1)).split(",");
			String txt_formatted = "";
			// Rebuilds the text with a line break after every seventh piece: pieces 6, 13, 20 and
			// so on end with a comma and a newline, the rest with a comma. Piece 0 holds the
			// message, a blank line and the first class name.
			for (int i = 0; i < tokens_arr.length; i++) {
				txt_formatted += tokens_arr[i];
				if ((i - 6) % 7 == 0) {
					txt_formatted += ",\n";
				} else {
					txt_formatted += ",";
				}
			}
			// strip the trailing separator
			if (txt_formatted.endsWith(",\n")) {
				txt_formatted = txt_formatted.substring(0, txt_formatted.length() - 2);
			} else {
				txt_formatted = txt_formatted.substring(0, txt_formatted.length() - 1);
			}
			answer = JOptionPane.showConfirmDialog(this, txt_formatted, GarverenGUIConstants.get("str_save_cc_dialog_title"), JOptionPane.OK_CANCEL_OPTION);
			if (answer != JOptionPane.OK_OPTION) {
				return false;
			}

		} catch (Exception ex) {
			new GarverenGUIError(ex);
			return false;
		}

		if (dir == null) {
			GarverenFileLoader fileLoader;
			// A single class can be saved only as .hkb, so the dialog offers only that type.
			if (size == 1) {
				fileLoader = new GarverenFileLoader(GarverenFileLoader.SAVE_CLASSCOLLECTION_HKB_ONLY, GarverenFileLoader.SAVE, this);
			} else {
				fileLoader = new GarverenFileLoader(GarverenFileLoader.SAVE_CLASSCOLLECTION, GarverenFileLoader.SAVE, this);
			}
			answer = fileLoader.showSaveDialog(this);
			fileName = fileLoader.getSelectedFile();
			type = fileLoader.getSelectedFileType();
			doSave = answer == JFileChooser.APPROVE_OPTION;
		} else {
			doSave = true;
			fileName = dir;
			// With a given file the type follows its name: .hkb gives 5, and .oobn with more than
			// one class gives 3. Anything else keeps -1, which the switch reports as unsupported.
			if (dir.getName().endsWith(".hkb")) {
				type = 5;
			} else if (size > 1 && dir.getName().endsWith(".oobn")) {
				type = 3;
			}
		}

		if (doSave) {
			try {
				// Type 3 saves through saveAsNet and clears the unsaved flag on the selected
				// project's frames. Type 5 saves a knowledge base and 12 a password-protected one,
				// both clearing the flag on every open frame. Each also adds the file to the
				// recent list.
				switch (type) {
				case 3:
					getSelectedProject().getClassCollection().saveAsNet(fileName.getPath());
					addFileToFileList(fileName);
					for (GarverenNetworkFrame netFrame : getSelectedProject().getNetworkFrames()) {
						netFrame.getNetworkPanel().containsUnsavedChanges(false);
					}
					break;
				case 5:
					getSelectedProject().getClassCollection().saveAsKB(fileName.getPath());
					addFileToFileList(fileName);
					for (GarverenNetworkFrame netFrame : networkFrameList) {
						netFrame.getNetworkPanel().containsUnsavedChanges(false);
					}
					break;
				case 12:
					String password = GarverenGUIUtils.getPassword(this, fileName.getPath());
					// A cancelled password prompt returns false without saving.
					if (password == null) {
						return false;
					}
					getSelectedProject().getClassCollection().saveAsKB(fileName.getPath(), password);
					addFileToFileList(fileName);
					for (GarverenNetworkFrame netFrame : networkFrameList) {
						netFrame.getNetworkPanel().containsUnsavedChanges(false);
					}
					break;
				default:
					if (size == 1) {
						new GarverenGUIError("only .hkb files supported when saving a single class");
					} else {
						new GarverenGUIError("only .oobn and .hkb files supported when saving all classes");
					}
					return false;
				}
				return true;
			} catch (Exception e) {
				new GarverenGUIError(e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Reshapes all non-iconified frames to 0,0 5,5.
	 */
	private void resetFloatingFrames() {
		// Shrinks every visible frame to 5 by 5 at the origin, so validateDesktop computes the
		// desktop size from small frames before the layout places them; the log divider is pushed
		// to its maximum.
		JInternalFrame[] iconFrames = desktop.getAllFrames();
		for (JInternalFrame frame : iconFrames) {
			if (!frame.isIcon()) {
				frame.reshape(0, 0, 5, 5);

				if(frame instanceof GarverenNetworkFrame)
                    ((GarverenNetworkFrame)frame).logFilePanel.setDividerLocation(Integer.MAX_VALUE);
			}
		}
		desktopManager.validateDesktop();
	}

	/**
	 * Cascade all the open windows on the desktop
	 */
	protected void cascadeWindows() {
		// No frames
		if (desktop.getAllFrames().length == 0) {
			return;
		}

		resetFloatingFrames();

		// Icon size comes from the first frame's desktop icon. Rows of icons laid out at the
		// bottom are taken off the height below.
		Dimension iconDim = getIconDimensions();

		if (iconDim == null) {
			return;
		}

		float i = 0;
		int dX = 25, dY = 25;
		int deskWidth = desktop.getWidth();
		// arrangeIcons runs while the height is computed, so icons are laid out before the frames.
		int deskHeight = desktop.getHeight() - arrangeIcons() * iconDim.height;
		// Frames get three quarters of the free area: on 1200 by 800 with no icons, 900 by 600.
		int nW = (int)(0.75f * deskWidth);
		int nH = (int)(0.75f * deskHeight);

		for (JInternalFrame frame : desktop.getAllFrames()) {
			try {
				if (frame.isMaximum()) {
					frame.setMaximum(false);
				}
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		JInternalFrame[] iconFrames = desktop.getAllFrames();

		for (int j = 0; j < iconFrames.length; j++) {
			JInternalFrame frame = iconFrames[j];
			if (frame.isIcon() || frame.isClosed()) {
				continue;
			}
			frame.setBounds((int)(i * dX), (int)(i * dY), nW, nH);
			if (frame instanceof GarverenNetworkFrame) {
				((GarverenNetworkFrame)frame).buttonScroller.resized();
			}
			i++;
			// When the next step would cross the right or bottom edge, the offset restarts at half
			// a step, 12 pixels, so later frames sit between earlier ones. On 1200 by 800, offsets
			// 0 to 200 fit, since 225 plus 600 exceeds 800.
			if (i * dX + nW > deskWidth || i * dY + nH > deskHeight) {
				i = 0.5f;
			}

		}
	}

	/**
	 * Stacks the open windows horizontally on the desktop
	 */
	protected void tileWindowsHorizontally() {
		// No frames
		if (desktop.getAllFrames().length == 0) {
			return;
		}

		resetFloatingFrames();

		Dimension iconDim = getIconDimensions();

		if (iconDim == null) {
			return;
		}

		int i = 0, i2 = 0, colNum = 0;
		int openFrames = numberOfOpenFrames();
		// all frames iconified
		if (openFrames == 0) {
			return;
		}
		int deskWidth = desktop.getWidth();
		int deskHeight = desktop.getHeight() - arrangeIcons() * iconDim.height;
		// Up to three open frames share one column; four or more use two. With 5 frames the first
		// column takes 5 / 2 = 2 frames of half height, and the second column takes the other 3 at
		// a third of the height each.
		colNum = openFrames < 4 ? 1 : 2;
		int rowNum = openFrames / colNum;
		int height = deskHeight / rowNum;
		int width = deskWidth / colNum;

		for (JInternalFrame frame : desktop.getAllFrames()) {
			try {
				if (frame.isMaximum()) {
					frame.setMaximum(false);
				}
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame.isIcon() || frame.isClosed()) {
				continue;
			}
			frame.setBounds(i * width, i2 * height, width, height);
			if (frame instanceof GarverenNetworkFrame) {
				((GarverenNetworkFrame)frame).buttonScroller.resized();
			}
			i2++;
			if (colNum > 1 && i2 >= rowNum) {
				i2 = 0;
				i = 1;
				// The second column's row count is whatever is left, which handles odd counts.
				rowNum = openFrames - rowNum;
				height = deskHeight / rowNum;
			}
		}
	}

	/**
	 * Tile the open windows vertically on the desktop
	 */
	protected void tileWindowsVertically() {
		// No frames
		if (desktop.getAllFrames().length == 0) {
			return;
		}

		resetFloatingFrames();

		Dimension iconDim = getIconDimensions();

		if (iconDim == null) {
			return;
		}

		int i = 0, i2 = 0, rowNum = 0;
		int openFrames = numberOfOpenFrames();
		// all frames iconified
		if (openFrames == 0) {
			return;
		}
		int deskWidth = desktop.getWidth();
		int deskHeight = desktop.getHeight() - arrangeIcons() * iconDim.height;
		// Up to three open frames sit side by side in one row; four or more use two rows. With 5
		// frames colNum is 2, so each column is half the width: the first takes 2 frames, and
		// since 5 - 2 = 3 the next takes 3 at a third of the height each.
		rowNum = openFrames < 4 ? 1 : 2;
		int colNum = openFrames / rowNum;
		int width = deskWidth / colNum;
		int height = deskHeight / rowNum;

		for (JInternalFrame frame : desktop.getAllFrames()) {
			try {
				if (frame.isMaximum()) {
					frame.setMaximum(false);
				}
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame.isIcon() || frame.isClosed()) {
				continue;
			}
			frame.setBounds(i * width, i2 * height, width, height);
			if (frame instanceof GarverenNetworkFrame) {
				((GarverenNetworkFrame)frame).buttonScroller.resized();
			}
			i2++;
			if (i2 >= rowNum) {
				i2 = 0;
				i++;
				if (rowNum > 1) {
					// Switches to three rows only when exactly three frames remain for the next
					// column.
					rowNum = openFrames - (i * rowNum) == 3 ? 3 : 2;
				}
				height = deskHeight / rowNum;
			}
		}
	}

	/**
	 * Update the MENU_Window-list: sort the items by name and mark the
	 * item of the selected frame
	 */
	public void updateWindowsList() {
		// Sorts the entries by text, rebuilds the open-windows submenu from them, and marks the
		// entry of the selected internal frame with the selected icon and every other entry with
		// an empty one.
		Comparator<JMenuItem> byText = new Comparator<JMenuItem>() {

			@Override
			public int compare(JMenuItem o1, JMenuItem o2) {
				try {
					return o1.getText().compareTo(o2.getText());
				} catch (Exception ex) {
				}
				// When comparing texts throws, the first item sorts before the second.
				return -1;
			}
		};

		List<JMenuItem> items = new ArrayList<JMenuItem>();

		for (int i = 0; i < windowsListModel.size(); i++) {
			items.add((JMenuItem)windowsListModel.get(i));
		}
		Collections.sort(items, byText);

		// The model is emptied and refilled in sorted order.
		windowsListModel.removeAllElements();
		for (JMenuItem item : items) {
			windowsListModel.addElement(item);
		}

		JInternalFrame selectedFrame = desktop.getSelectedFrame() == null ? 
				null : desktop.getSelectedFrame();

		// Adding the items here takes them out of any other menu they were in, such as the Windows
		// menu itself, since a Swing component has only one parent.
		openWindowsMenu.removeAll();
		for (int i = 0; i < windowsListModel.getSize(); i++) {
			openWindowsMenu.add((JMenuItem)windowsListModel.get(i));
		}
		ImageIcon dummyRadio = GarverenGUIConstants.readImageIcon(
				"/icons/20px/" + GarverenIcons.EMPTY.getValue());
		ImageIcon selectRadio = GarverenGUIConstants.readImageIcon(
				"/icons/30px/" + GarverenIcons.SELECTED.getValue());
		for (int i = 0; i < windowsListModel.getSize(); i++) {
			JMenuItem item = (JMenuItem)windowsListModel.get(i);
			// Data-frame and network-frame entries have different action types; both are compared
			// with the selected frame by identity through getProject().
			if (item.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix) {

				if (selectedFrame == ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix)item.getAction()).getProject()) {
					d.log(selectedFrame);
					item.setIcon(selectRadio);
				} else {
					item.setIcon(dummyRadio);
				}
			} else if (item.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) {
				if (selectedFrame == ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action)item.getAction()).getProject()) {
					item.setIcon(selectRadio);
				} else {
					item.setIcon(dummyRadio);
				}
			}

		}
	}

	/**
	 * Rename the MENU_Window-items (and their actions) named oldName to newName
	 */
	void windowRenamed(String newName, String oldName) {

		// Renames matching entries in the list model and their actions. The action built fresh
		// each round is only used when the item's action is of neither known type.
		for (int i = 0; i < windowsListModel.getSize(); i++) {
			JMenuItem item = (JMenuItem)windowsListModel.get(i);
			GarverenGUIEventHandler.GarverenAction modifyableItem = new GarverenGUIEventHandler.GarverenAction("", GarverenHelpConstants.HELP_FILE_main_window, null);
			if (item.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) {
				modifyableItem = (GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action)item.getAction();
			} else if (item.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix) {
				modifyableItem = (GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix)item.getAction();
			}
			if (item.getText().equals(oldName)) {
				item.setText(newName);
				modifyableItem.setName(newName);
			}
		}
		for (int i = 7; i < windowsMenu.getItemCount(); i++) {
			if (windowsMenu.getItem(i).getText().equals(oldName)) {
				windowsMenu.getItem(i).setText(newName);
				((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action)windowsMenu.getItem(i).getAction()).setName(newName);
				break;
			}
		}

	}

	/**
	 * Arrange the icons of minimized frames in the bottom of the desktop
	 *
	 * @return the number of rows used for icons
	 */
	public int arrangeIcons() {
		return desktopManager.arrangeIcons();
	}

	/**
	 * Returns the dimension of an existing icon (in practice - of the first icon in the
	 * list from getAllFrames())
	 *
	 * @return dimension of an icon if an icon exists, null otherwise.
	 */
	private Dimension getIconDimensions() {
		// Null when there are no frames. The first frame's icon is measured even when that frame
		// is not iconified.
		JInternalFrame[] all = desktop.getAllFrames();
		if (all.length == 0) { // no frames at all
			return null;
		}

		JInternalFrame f = all[0];
		if (f == null) {
			return null;
		}

		return new Dimension(f.getDesktopIcon().getWidth(), f.getDesktopIcon().getHeight());
	}

	/**
	 * Move all icons by the given offsets
	 */
	private void moveIcons(int deltaX, int deltaY) {
		// Moves only the icons of iconified network frames, by the given offsets.
		for (GarverenNetworkFrame networkFrame : networkFrameList) {

			if (!networkFrame.isIcon()) {
				continue;
			}
			JInternalFrame.JDesktopIcon currentDesktopIcon = networkFrame.getDesktopIcon();
			currentDesktopIcon.setLocation(currentDesktopIcon.getX()
					+ deltaX, currentDesktopIcon.getY() + deltaY);
		}
	}

	/**
	 * Return the number of frames in the desktop that are neither iconified nor closed
	 */
	private int numberOfOpenFrames() {
		int j = 0;
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame.isIcon() || frame.isClosed()) {
				continue;
			}
			j++;
		}
		return j;
	}

	/**
	 * Returns the selected GarverenNetworkFrame - if an InputPanelFrame
	 * is selected, the associated networkframe is returned.
	 *
	 * @return the selected network frame in the desktop, otherwise null
	 */
	public GarverenNetworkFrame getSelectedNetworkFrame() {
		// Goes through the desktop's getSelectedFrame override, so a frame selected inside a
		// nested desktop is seen.
		JInternalFrame selectedFrame = desktop.getSelectedFrame();
		if (selectedFrame instanceof GarverenNetworkFrame) {
			return (GarverenNetworkFrame)selectedFrame;
		} else if (selectedFrame instanceof InputPanelFrame) {
			return ((InputPanelFrame)selectedFrame).getNetworkFrame();
		}

		return null;
	}

	/**
	 * Return the first frame in the desktop with the given name
	 *
	 * Return null if no such frame is found
	 */
	public GarverenNetworkFrame getNetworkFrameByName(String clsName) {
		// The first frame with this name is cast to GarverenNetworkFrame. If it is another kind of
		// frame, a ClassCastException is thrown.
		Optional<JInternalFrame> opt = Arrays.stream(desktop.getAllFrames())
				.filter(f -> f.getName().equals(clsName))
				.findFirst();
		// Matches Component.getName(), not the frame title.
		if(opt.isPresent()) {
			JInternalFrame frame = opt.get();
			return (GarverenNetworkFrame)frame;
		}else
			return null;
	}

	
	protected GarverenNetworkFrame[] getAllNetworkFrames() {
		// Two passes: the first counts, the second fills an array of exactly that size, in desktop
		// order rather than networkFrameList order.
		int n = 0;
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame instanceof GarverenNetworkFrame) {
				n++;
			}
		}
		GarverenNetworkFrame[] networkFrames = new GarverenNetworkFrame[n];

		int i = 0;
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame instanceof GarverenNetworkFrame) {
				networkFrames[i++] = (GarverenNetworkFrame)frame;
			}
		}

		return networkFrames;
	}

	/**
	 * Returns the project frame count
	 */
	protected int getNetworkFrameCount() {
		// Frames created since the last clearAndInitialize, not the number open now.
		return projectFrameCount;
	}

  protected int getIconifiedNetworkFramesCount()
  {

    int ret = 0;

    for (GarverenNetworkFrame frame : networkFrameList)
    {
      if (frame.isIcon())
      {
        ret++;
      }
    }

    return ret;

  }


  protected boolean isBetaVersion()
  {
    return Garveren.isBeta();
  }

  /**
   * Places the component in the middle of this frame, based on its preferred size.
   */
  protected void centerComponent(Component component)
  {
    // Example: a 1000 by 800 frame at 100,50 and a 400 by 300 component give dx 300, dy 250 and
    // location 400,300.
    int dx = getWidth() / 2 - component.getPreferredSize().width / 2;
    int dy = getHeight() / 2 - component.getPreferredSize().height / 2;
    component.setLocation(getX() + dx, getY() + dy);
  }

  private void changeFramePositions(Vector<GarverenNetworkFrame> netVec)
  {

    // Swaps the locations of the outermost pair and works inward: for A, B, C, D, A trades places
    // with D and B with C, and a middle frame in an odd count stays put. The given vector is
    // emptied to at most one element, so the copy keeps the order for the loop that selects every
    // frame in turn, leaving the last one selected.
    Vector<GarverenNetworkFrame> originalVec = new Vector<GarverenNetworkFrame>();

    originalVec.addAll(netVec);

    if (netVec != null)
    {
      GarverenNetworkFrame tmpFrame = null;

      if (netVec.size() > 0)
      {
        tmpFrame = netVec.get(netVec.size() - 1);
      }

      while (netVec.size() > 1)
      {
        GarverenNetworkFrame first = netVec.get(0);
        GarverenNetworkFrame last = netVec.get(netVec.size() - 1);

        Point pos = first.getLocation();
        first.setLocation(last.getLocation());
        last.setLocation(pos);

        netVec.remove(first);
        netVec.remove(last);

        validate();
      }

      if (tmpFrame != null)
      {
        for (GarverenNetworkFrame tmpNetFrame : originalVec)
        {
          if (tmpNetFrame != null)
          {
            selectNetworkFrame(tmpNetFrame);
          }
        }
      }
    }
  }

  protected void storeNetworkFramesZOrders()
  {
    // Records each frame's z-order index on the desktop, replacing any earlier record.
    storedNetworkFrameZOrders = new HashMap<GarverenNetworkFrame, Integer>();

    for (GarverenNetworkFrame frame : getNetworkFrames())
    {
      storedNetworkFrameZOrders.put(frame, new Integer(desktop.getComponentZOrder(frame)));
    }
  }

  protected void restoreProjecFramesZOrders()
  {
    // Does nothing before a record exists. Frames added since have no stored index and are left
    // alone, and failures, such as an index that is now out of range, are ignored.
    if (storedNetworkFrameZOrders == null)
      return;

    for (GarverenNetworkFrame frame : getNetworkFrames())
    {
      try
      {
        Integer z = storedNetworkFrameZOrders.get(frame);

        if (z != null)
        {
          desktop.setComponentZOrder(frame, z);
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * StatusBar class
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  public class StatusBar
      extends JPanel
  {

    private JLabel messageField;
    private ConflictField conflictField;
    /**
     * While locked, write and clear do nothing; realClear still empties the field.
     */
    private boolean locked=false;

    /**
     * Listeners that should be notified when a message is logged.
     **/
    private LinkedList<LogMessageListener> logMessageListeners=null;

    public StatusBar()
    {
      this.setLayout(new BorderLayout());
      messageField = new JLabel();
      conflictField = new ConflictField();

      messageField.setFont(GarverenGUIConstants.STATUS_BAR_FONT);

      conflictField.setBorder(BorderFactory.createLoweredBevelBorder());
      messageField.setBorder(BorderFactory.createLoweredBevelBorder());

      // workaround: add a RigidArea to ensure a minimum height of the status bar.
      add(Box.createRigidArea(new Dimension(2, 2)),BorderLayout.NORTH);

      // The message label sits in the center and takes the remaining width.
      add(messageField);

      add(conflictField,BorderLayout.EAST);
    }

    protected void write(String s) {
      write(s, true);
    }

    protected void write(String s, boolean fireEvent)
    {
      if(!locked) {
        // Text is shown with a leading space. The conflict field repaints on every message, so its
        // bar tracks the selected frame.
        messageField.setText(" " + s);
        conflictField.repaint();
        // Listeners hear only messages written with fireEvent set. Hover texts pass false, so they
        // never reach the activity log.
        if(fireEvent)
          fireLogMessageEntered(s);
      }
    }

    protected void clear()
    {
      // Clearing is a write of an empty text, so it also respects the lock.
      write("",false);
    }


    protected void realClear()
    {
      messageField.setText("");
      conflictField.clear();
    }

    protected void writeResult(String result)
    {
      // Shows the result part of an action description, the text after the last separator.
      write(GarverenGUIFrame.this.getResultDesc(result));
    }

    protected void writePrefixedResult(String prefix, String result)
    {
      write(prefix+GarverenGUIFrame.this.getResultDesc(result));
    }

    protected void writeSuffixedResult(String result, String suffix) {
      write(GarverenGUIFrame.this.getResultDesc(result)+suffix);
    }

    protected void lock()
    {
      locked=true;
    }

    protected void unlock()
    {
      locked=false;
    }

    protected Dimension getConflictFieldSize()
    {
      return conflictField.getSize();
    }

    protected JPanel getConflictField()
    {
      return conflictField;
    }

    public double getConflict()
    {
      return conflictField.getConflict();
    }

    public boolean displaysConflict() {
      // True only for a selected run-mode frame with a domain whose conflict measure is at least
      // 0.1 in absolute value, the threshold ConflictBar uses for drawing.
      GarverenNetworkFrame selectedFrame = getSelectedNetworkFrame();
      return selectedFrame != null && selectedFrame.runMode &&
          selectedFrame.beliefBars != null && selectedFrame.beliefBars.getDomain() != null &&
          Math.abs(getConflict()) >= 0.1;
    }

    public void addLogMessageListener(LogMessageListener l) {
      // The list is created on first registration; registering the same listener twice keeps one
      // entry.
      if(logMessageListeners==null)
        logMessageListeners=new LinkedList<LogMessageListener>();
      if(!logMessageListeners.contains(l))
        logMessageListeners.add(l);
    }

    public void removeLogMessageListener(LogMessageListener l) {
      if(logMessageListeners!=null)
        logMessageListeners.remove(l);
    }

    protected void fireLogMessageEntered(String message) {
      if(logMessageListeners!=null) {
        // Listeners are called in registration order.
        for(LogMessageListener l:logMessageListeners) {
          l.messageEntered(message);
        }
      }
    }
  }

  /**
   * Implemented by classes, that wants activity log messages.
   **/
  public interface LogMessageListener {
    public void messageEntered(String message);
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * ConflictField
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class ConflictField
      extends JPanel
  {
    private ConflictBar conflictBar;

    public ConflictField()
    {
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      conflictLabel = new JTextField(" " +
                                     GarverenGUIConstants.get("CONFLICT_LABEL"));
      conflictLabel.setFont(GarverenGUIConstants.STATUS_BAR_FONT);
      conflictLabel.setEditable(false);
      conflictLabel.setEnabled(false);
      // Disabled text takes the panel background color, so the label cannot be read while disabled
      // and shows only when ConflictBar enables it.
      conflictLabel.setDisabledTextColor(UIManager.getDefaults().
                                              getColor("Panel.background")
      );
      conflictLabel.setBorder(null);

      add(conflictLabel);

      conflictBar = new ConflictBar();

      add(conflictBar);
    }

    public void clear()
    {
      conflictBar.clear();
    }

    public double getConflict()
    {
      return conflictBar.getConflict();
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * ConflictBar
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class ConflictBar
      extends JPanel
  {

    /**
     * Preferred size 100 by 20 pixels.
     */
    private int width = 100;
    private int height = 20;

    private double conflictMeasure = 0;
    private boolean clear=false;

    public ConflictBar()
    {
      // Registering with the tooltip manager makes Swing ask getToolTipText on hover.
      ToolTipManager.sharedInstance().registerComponent(this);
    }

    public Dimension getPreferredSize()
    {
      return new Dimension(width, height);
    }

    /**
     * Shows the natural logarithm of the selected frame's conflict. No frame, no belief bars,
     * propagated CG evidence or any exception gives no tooltip.
     */
    public String getToolTipText()
    {
      try
      {
    	BeliefBarPanel beliefBars = getSelectedNetworkFrame().beliefBars;
    	if(beliefBars==null || beliefBars.getDomain().cgEvidenceIsPropagated())
          return null;
     	// Example: a conflict of 2 has a logarithm of about 0.693.
     	double conflict = Math.log(beliefBars.getDomain().getConflict());
        return GarverenGUIUtils.printDouble(conflict,3,Math.abs(conflict)<0.001);
      }
      catch (Exception ex)
      {
      }

      return null;
    }

    public double getConflict()
    {
      return conflictMeasure;
    }

    public void clear() {
      // A one-shot flag: the immediate paint only fills the background and resets the flag.
      clear=true;
      paintImmediately(getX(),getY(),getWidth(),getHeight());
    }

    public void paintComponent(Graphics g)
    {
      g.setColor(UIManager.getDefaults().
                 getColor("Panel.background"));
      // The background is always filled first, which erases a bar that should not be shown.
      g.fillRect(0, 0, this.getWidth(), this.getHeight());

      if(clear) {
        clear=false;
        return;
      }

      GarverenNetworkFrame currentFrame=getSelectedNetworkFrame();

      try
      {
        // The measure is computed only for a visible run-mode frame with a compiled domain.
        // Otherwise the label is disabled and conflictMeasure keeps its last value.
        if (currentFrame!=null && !currentFrame.isIcon() && currentFrame.runMode
            && currentFrame.beliefBars != null
            && currentFrame.beliefBars.getDomain()!=null
            && currentFrame.beliefBars.getDomain().isCompiled()) {
          Domain domain=currentFrame.beliefBars.getDomain();
          // Propagated CG evidence and LIMIDs leave the bar empty and the label unchanged.
          if(domain.cgEvidenceIsPropagated() || currentFrame.getNetworkPanel().isLIMIDs())
            return;
          try {
            // After max propagation the measure is set to 0.
            if(domain.equilibriumIs(Domain.H_EQUILIBRIUM_MAX))
              conflictMeasure=0;
            else
              conflictMeasure = Math.log(domain.getConflict());
          } catch (ExceptionGarveren e) {
            conflictMeasure=0;
          }
          // Drawn when the logarithm is at least 0.1 away from 0: a conflict of 1 gives 0 and
          // hides the bar, while a conflict of 2 gives about 0.693 and shows it.
          boolean displayConflict=Math.abs(conflictMeasure) >= 0.1;
          conflictLabel.setEnabled(displayConflict);
          if(displayConflict) {
            JunctionTree.paintConflictBar(g, conflictMeasure, Math.abs(conflictMeasure),
                                          this.getWidth(), this.getHeight(), false);
          }
        } else {
          conflictLabel.setEnabled(false);
        }
      }
      catch (ExceptionGarveren ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * ClassInfoList
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  protected class ClassInfoList extends LinkedList<ClassInfo>
  {

    public ClassInfoList order() throws ExceptionGarveren
    {
      // Reorders in place to follow ClassList.order(): the entry holding the i-th ordered class is
      // swapped into position i. With entries C, A, B and order A, B, C, A moves to the front
      // giving A, C, B, then B to position 1 giving A, B, C. Entries without a class are moved by
      // the swaps but not sorted.
      ClassList clist = createClassList();
      clist = clist.order();
      for (int i = 0; i < clist.size(); i++)
      {
        int index = getIndex(clist.get(i));
        if (index < 0)
          new GarverenGUIError("GarverenGUIFrame.ClassInfoList.init()",
                            GarverenGUIConstants.get("str_class_not_found")
          );
        if (i != index)
        {
          ClassInfo tempClass = get(i);
          set(i, get(index));
          set(index, tempClass);
        }
      }
      return this;
    }

    public boolean isSaved()
    {
      // True when every entry is saved; an empty list counts as saved.
      for (ClassInfo thisClass : this)
      {
        if (!thisClass.isSaved())
          return false;
      }
      return true;
    }


    private ClassList createClassList()
    {
      ClassList act = new ClassList();
      for (ClassInfo thisClass : this)
      {
        if (!thisClass.isClass())
          continue;

        act.add(thisClass.getCls());
      }
      return act;
    }

    private int getIndex(COM.garveren.HAPI.Class c)
    {
      int n = this.size();
      for (int i = 0; i < n; i++)
      {
        if (get(i).getCls() == c)
          return i;
      }
      return -1;
    }


    private ClassInfo getClassInfo(COM.garveren.HAPI.Class c)
    {
      int n = this.size();
      for (int i = 0; i < n; i++)
      {
        if (get(i).getCls() == c)
          return get(i);
      }
      return null;
    }

  }


  /******************************************************************************
   *----------------------------------------------------------------------------*
   * HGUIParseListener
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class HGUIParseListener
      implements ClassParseListener
  {
    String error;
    int line;

    public void parseError(int line, String msg)
    {
      // Records the last error's line and text; loadFile compares that line with another
      // listener's to choose the message.
      this.line = line;
      error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1", new String[]
                                    {msg, "" + line}
      );
    }

    public void insertClass(String className, ClassCollection cc)
    {
      try
      {
        // Resolves a referenced class by file. rootLoadPath plus the class name with .oobn is
        // tried first, then .net, and the first that exists and defines that class is parsed with
        // this same listener, so its own references resolve the same way. Class Engine referenced
        // from /data/nets/car.oobn loads /data/nets/Engine.oobn if present.
        String netFile = rootLoadPath + className + ".oobn";
        if (netFileExists(netFile))
        {
          cc.parseClasses(netFile, this);
        }
        else
        {
          netFile = rootLoadPath + className + ".net";
          if (netFileExists(netFile))
          {
            cc.parseClasses(netFile, this);
          }
          else
          {
            // Neither file exists; the catch below reports it and the class stays unresolved.
            throw new FileNotFoundException(GarverenGUIConstants.get(
                "str_file_ARG0_net_oobn_not_found",
                new String[] {rootLoadPath + className}));
          }
        }
      }
      catch (ExceptionGarveren ex)
      {
        // A parse failure is reported in a dialog and the class is skipped; missing or mismatched
        // files go through GarverenGUIError instead.
        JOptionPane.showMessageDialog(GarverenGUIFrame.this,
                                      GarverenGUIConstants.get("PARSING_OF") +
                                      className + GarverenGUIConstants.get("FAILED") + ex.getMessage(),
                                      GarverenGUIConstants.get("PARSE_ERROR"),
                                      JOptionPane.INFORMATION_MESSAGE);
      }
      catch (FileNotFoundException ex)
      {
        new GarverenGUIError(ex.getMessage());
        return;
      }
      catch (NoNetDefFoundException ex)
      {
        new GarverenGUIError(ex.getMessage());
        return;
      }
      catch (IOException ex)
      {
        new GarverenGUIError(ex.getMessage());
      }
    }

    private boolean netFileExists(String name) throws NoNetDefFoundException, IOException
    {
      // Returns false when the file is missing or has no class line. Otherwise the first line
      // whose first token is class decides: the expected name counts as found, any other name
      // throws NoNetDefFoundException. Blank lines are skipped.
      File ret = new File(name);
      String className = getNetName(ret);
      if (!ret.exists())
        return false;
      else
      {
        BufferedReader reader = new BufferedReader(new FileReader(ret));
        try
        {
          String line;
          while ((line = reader.readLine()) != null)
          {
            if (line.trim().equals(""))
              continue;
            StringTokenizer tok = new StringTokenizer(line);
            if (tok.nextToken().equals("class"))
            {
              if (tok.nextToken().equals(className))
                return true;
              else
              {
                throw new NoNetDefFoundException(ret, className);
              }
            }
          }
          return false;
        }
        finally
        {
          // The reader is closed on every path, including the throw.
          reader.close();
        }
      }
    }
  }

  /******************************************************************************
   *----------------------------------------------------------------------------*
   * GarverenDesktopManager
   *----------------------------------------------------------------------------*
   ******************************************************************************
   */

  private class GarverenDesktopManager extends DefaultDesktopManager
  {
    private JDesktopPane desktop;
    private JScrollPane scrollPane;
    private Dimension tmpSize = new Dimension(0, 0);

    public Dimension getDesktopSize()
    {
      return desktop.getSize();
    }

    public GarverenDesktopManager(final JDesktopPane desktop,
                               final JScrollPane scrollPane)
    {
      this.desktop = desktop;
      this.scrollPane = scrollPane;
    }

    public Dimension getPreferredDesktopSize()
    {
      // The visible desktop area: the scroll pane's size minus the preferred thickness of both
      // scroll bars, whether or not they are showing.
      Dimension ret = scrollPane.getSize();
      ret.width -= scrollPane.getVerticalScrollBar().getPreferredSize().width;
      ret.height -= scrollPane.getHorizontalScrollBar().getPreferredSize().height;
      return ret;
    }

    public void validateDesktop()
    {
      // Grows the preferred size to cover the right and bottom edges of every normal frame, so the
      // scroll pane can reach frames beyond the visible area. It then re-maximizes maximized
      // frames to the new size, lays out icons and rescales the wallpaper.
      Dimension ret = getPreferredDesktopSize();
      Point pos;
      JInternalFrame frames[] = desktop.getAllFrames();
      for (JInternalFrame frame : frames)
      {
        if (!frame.isIcon() && !frame.isClosed() && !frame.isMaximum())
        {
          // Example: a 600 by 400 frame at 700,500 on a 1000 by 800 visible area raises the
          // preferred size to 1300 by 900.
          frame.getSize(tmpSize);
          pos = frame.getLocation();
          tmpSize.width += pos.x;
          tmpSize.height += pos.y;
          if (tmpSize.width > ret.width)
          {
            ret.width = tmpSize.width;
          }
          if (tmpSize.height > ret.height)
          {
            ret.height = tmpSize.height;
          }
        }
        else
        {
          if (frame.isIcon())
          {
            // Icons are moved to the origin first; arrangeIcons places them at the end.
            frame.getDesktopIcon().setLocation(0, 0);
          }
        }
      }

      scrollPane.getSize();
      desktop.setPreferredSize(ret);
      scrollPane.validate();
      frames = desktop.getAllFrames();

      for (JInternalFrame frame : frames)
      {
        if (frame.isMaximum())
        {
          try
          {
            // Setting maximum again fits a maximized frame to the desktop's new size.
            frame.setMaximum(true);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
      arrangeIcons();
      updateBackground();
    }

    public int arrangeIcons()
    {

      // Lines icons up from the bottom-left corner, left to right, starting a new row above when a
      // row is full, and returns the number of rows used, or 0 without icons. The size is measured
      // on the first frame. With 1000 pixels of width and 160-pixel icons there are 6 per row, so
      // 8 icons use 2 rows.
      int count = 0;
      Dimension dim = null;
      JInternalFrame frames[] = desktop.getAllFrames();
      for (JInternalFrame a_frame : frames)
      {
        if (a_frame.isIcon())
        {
          count++;
        }
        if (dim == null)
        {
          dim = new Dimension(a_frame.getDesktopIcon().getWidth(),
                              a_frame.getDesktopIcon().getHeight());
        }
      }

      if (count >= 1 && dim != null)
      {
        int desktopWidth = desktop.getWidth();
        int desktopHeight = desktop.getHeight();

        int width = dim.width;
        int height = dim.height;
        // An icon wider than the desktop gives 0 per row; then every icon starts a new row, the
        // first going to row 1.
        int iconsPerRow = desktopWidth / width;
        int currentRow = 0;
        int currentCol = 0;
        for (JInternalFrame a_frame : desktop.getAllFrames())
        {
          if (a_frame.isIcon())
          {

            if (currentCol == iconsPerRow)
            {
              currentCol = 0;
              currentRow++;
            }
            a_frame.getDesktopIcon().setLocation(

                currentCol * width,
                desktopHeight - (currentRow + 1) * height);
            currentCol++;
          }
        }
        return (currentRow + 1);
      }
      return 0;
    }

    @Override
    public void minimizeFrame(JInternalFrame jif)
    {
      // Each state change below runs the default behavior first and then re-fits the desktop.
      super.minimizeFrame(jif);
      validateDesktop();
    }

    @Override
    public void openFrame(JInternalFrame jif)
    {
      super.openFrame(jif);
      validateDesktop();
    }

    @Override
    public void closeFrame(JInternalFrame jif)
    {
      super.closeFrame(jif);
      validateDesktop();
    }

    @Override
    public void deiconifyFrame(JInternalFrame jif)
    {
      super.deiconifyFrame(jif);
      validateDesktop();
    }

    @Override
    public void maximizeFrame(JInternalFrame jif)
    {
      super.maximizeFrame(jif);
      validateDesktop();
    }

    @Override
    public void iconifyFrame(JInternalFrame jif)
    {
      super.iconifyFrame(jif);
      validateDesktop();
    }

    @Override
    public void beginResizingFrame(JComponent jc, int i)
    {
      super.beginResizingFrame(jc, i);
    }

    @Override
    public void beginDraggingFrame(JComponent jc)
    {
      // A frame whose dragMode client property is fixed cannot be dragged; starting, moving and
      // ending a drag are all skipped for it.
      if(!"fixed".equals(jc.getClientProperty("dragMode"))) {
        super.beginDraggingFrame(jc);
      }
    }

    @Override
    public void endResizingFrame(JComponent jc)
    {
      super.endResizingFrame(jc);
      validateDesktop();
    }

    @Override
    public void dragFrame(JComponent f, int newX, int newY)
    {
      if(!"fixed".equals(f.getClientProperty("dragMode"))) {
        super.dragFrame(f, newX, newY);
      }
    }

    @Override
    public void endDraggingFrame(JComponent f)
    {
      if(!"fixed".equals(f.getClientProperty("dragMode"))) {
        super.endDraggingFrame(f);
        validateDesktop();
      }
    }

    @Override
    public void resizeFrame(JComponent f,
                            int newX, int newY, int newWidth, int newHeight)
    {
      super.resizeFrame(f, newX, newY, newWidth, newHeight);
    }

    @Override
    public void setBoundsForFrame(JComponent f,
                                  int newX, int newY, int newWidth, int newHeight)
    {
      super.setBoundsForFrame(f, newX, newY, newWidth, newHeight);
    }
  }
}
