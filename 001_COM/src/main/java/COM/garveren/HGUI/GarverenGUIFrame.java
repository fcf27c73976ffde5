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

/**
 * Main Graphical User Interface Frame
 * 
 */
public class GarverenGUIFrame extends JFrame {

    // Key shortcuts for main frame
    GarverenGUIFrameKeyListener keyListener = new GarverenGUIFrameKeyListener();

    /**
     * 0x01 and 0x02 are distinct bits, so the two file types can be combined in one mask and
     * tested separately.
     */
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

    /**
     * These stay null until the windows menu is built.
     */
    JLongMenu openWindowsMenu           = null;
    DefaultListModel windowsListModel   = null;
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
     * preferences is filled by setupPreferences() during field initialization. That runs before
     * the constructor body and before fields declared later, such as statusBar, are initialized.
     */
    public Preferences getPreferences() { return preferences; }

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

    /**
     * 16 is only the initial capacity; the vector grows as more tools are added.
     */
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
     * Last file used for loading/saving case
     */
    private File lastCaseFile = new File(".");

    /**
     * the first time the join action is requested, we warn the user about
     * it. Subsequently we don't show that warning unless turned on again
     * from the preferences
     */
    private boolean showJoinWarning = true;

    // Where GraphViz Dot is located
    protected File dotFile = SettingsParser.getDotFile();

    /**
     * did we not find a dotfile upon startup?
     */
    private boolean noDotFileFound = false;

    /**
     * Indicates if bounds have been read from .dot file or not...
     *
     */
    private boolean gotBoundsFromDotFile = false;

    // Desktop wallpaper
    protected Image wallPaperImage;
    protected ImageIcon wallPaper;
    protected Dimension currentWallPaperSize = new Dimension(0, 0);
    protected JLabel background;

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


    // Our list for component trees
    private List<ComponentTreeView> componentTrees = new ArrayList<ComponentTreeView>();
    /**
     * Add  a componenttree to keep track of the open componenttrees.
     *
     * @param ct
     */
    public void addComponentTree( ComponentTreeView ct )
    {
        // No duplicate check: the same view added twice appears twice.
        componentTrees.add( ct );
    }
    public List<ComponentTreeView> getComponentTrees()
    {
        // Returns the live list; callers' changes affect this frame.
        return componentTrees;
    }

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
    /**
     * Created on first call, so callers never get null. The same list is returned afterwards.
     */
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
        // Returns the live static list, shared by all frames. Changes made by callers are seen
        // everywhere.
        return activeProjects;
    }
    /**
     * Static, but it works on the singleton's selection. Returns true only if the project was in
     * the list.
     */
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
        List<GarverenProject> projects = getProjectList();
        // contains() uses equals(), so an equal project already in the list is not added again.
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
        assert getProjectList()!=null : "guaranteed by getProjectList()";
        // null is allowed and clears the selection. Any other project must already be registered.
        assert (p == null) || getProjectList().contains(p) : "Selected project must exist in project list";
        selectedProject = p;
    }
    /**
     * find the project selected
     */
    public GarverenProject getSelectedProject() {
        // With no selection, the first project in the list becomes the selection and is cached. An
        // empty project list makes get(0) throw IndexOutOfBoundsException.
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
        for ( GarverenProject hp : getProjectList())
        {
            // Returns the first project whose frame list contains f. That list's contains()
            // decides how frames are matched.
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
            // Compares by identity, not equals(). The first project holding this exact collection
            // wins.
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
            for ( GarverenProject hp : getProjectList())
            {
                for ( DataSet ds : hp.getDataSets())
                {
                    // Identity match against every data set of every project. The first hit is
                    // returned.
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
        // Returns the live static list, not a copy.
        return dataFrames;
    }
    /**
     * get all data matrices currently known
     * @return the matrices of all data frames that have one
     */
    public List<DataMatrix> getDataMatrices()
    {
        // A new list on each call, so callers may change it without affecting dataFrames. Frames
        // with a null matrix add nothing.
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
                // Frames without a matrix are skipped before getDataSet() is called on it.
                if ( dmf.matrix() == null )
                {
                    continue;
                }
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
            // Searches the matrices of data frames only, in frame order. The first matrix holding
            // this exact data set is returned.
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
        // Built once and then reused. Every later call returns the same project without touching
        // the list.
        if (defaultProject == null )
        {
            List<GarverenProject> projects = getProjectList();
            assert (projects != null): "project list was null";
            // The default project must be the first one added, so that it sits at index 0, where
            // getSelectedProject() falls back to. This is checked only with assertions enabled.
            // Without them, a non-empty list gets the default project appended at the end.
            assert ( projects.size() == 0) : "project list contained no elements";

            defaultProject = new GarverenProject( new ClassCollection() );
            // The default project is never a user project.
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
        // Requires liveHelp to be assigned; a null field throws NullPointerException here.
        liveHelp.showHelp(helpFile);
    }
    /**
     * add the ability drop files on the main desktop window
     */
    public void addDesktopDragAndDropListener()
    {
        java.awt.dnd.DropTarget dt =
            new java.awt.dnd.DropTarget()
        {

            // Overrides DropTarget.drop, which is itself synchronized.
            @Override
            public synchronized void drop(java.awt.dnd.DropTargetDropEvent dtde)
            {
                try
                {
                    // The drop must be accepted before getTransferable() is read. Copy is
                    // requested so the source keeps its files.
                    dtde.acceptDrop(java.awt.dnd.DnDConstants.ACTION_COPY);
                    java.awt.datatransfer.Transferable trans = dtde.getTransferable();

                    // javaFileListFlavor delivers a java.util.List of File, hence the unchecked
                    // cast. A drop without that flavor throws UnsupportedFlavorException, which is
                    // caught below.
                    List<File> files = (List<File>) trans.getTransferData(
                                            java.awt.datatransfer.DataFlavor.
                                            javaFileListFlavor);

                    for (File f: files)
                    {
                        // Some error checking - only *.net, *.hkb and *.oobn files are accepted.
                        String filename = f.getAbsolutePath();
                        // startsWith with an offset of length minus 4 (or 5) acts as an endsWith
                        // test. A name shorter than the suffix gives a negative offset, for which
                        // startsWith returns false, so short names are rejected rather than
                        // throwing. The match is case-sensitive: "model.NET" is refused.
                        if (  filename.startsWith(".net", filename.length() - 4)
                            ||filename.startsWith(".hkb", filename.length() - 4)
                            ||filename.startsWith(".oobn", filename.length() - 5) )
                        {
                            // Goes through the singleton, not the enclosing instance, so the file
                            // opens in the main frame.
                            GarverenGUIFrame.getInstance().createNetworkFrames(new File(f.getAbsolutePath()));
                        }
                        else
                        {
                            // One dialog is shown for every rejected file, and the loop goes on
                            // with the rest. A null parent centres the dialog on the screen.
                            javax.swing.JOptionPane.showMessageDialog(null, "GUI only supports .net/.hkb/.oobn networks","Error", javax.swing.JOptionPane.ERROR_MESSAGE );
                        }
                    }
                }
                catch (Exception e)
                {
                    // Any failure, such as an unsupported flavor, an I/O error or an exception
                    // while opening a network, is only printed. It also ends the loop, so files
                    // after the failing one in the same drop are not opened.
                    e.printStackTrace();
                }
            }
        };

        // Requires desktop to be built already; a null desktop throws NullPointerException here.
        desktop.setDropTarget(dt);
    }

    /**
     * Lazily creates the single main frame and keeps it in Garveren.mainFrame. Every later call
     * returns the same object.
     */
    public static GarverenGUIFrame getInstance()
    {
        if (Garveren.mainFrame == null)
        {
            // Garveren.mainFrame is assigned before initializeProjectExplorer runs. Any getInstance()
            // call made during that initialization gets this frame back instead of creating a
            // second one.
            Garveren.mainFrame = new GarverenGUIFrame();
            // project explorer should show up
            if ( Garveren.USEPROJECTFRAME )
            {
                Garveren.mainFrame.initializeProjectExplorer();
            }
        }

        return Garveren.mainFrame;
    }
    JSplitPane splitpane;
    private  String rootLoadPath = "";
    // List of known project property files
    public static List<String> KnownProjectPropertyFiles = new ArrayList<String>();

    private List<String> caseNames = new ArrayList<String>();

    boolean makingProgress = false;

    ProgressPane progressPane = new ProgressPane();

    private JTextField conflictLabel;
    /**
     * Only the first character of the constant is used. An empty constant makes charAt(0) throw
     * during class initialization.
     */
    private static final char DESC_SEP_CHAR = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);
}
