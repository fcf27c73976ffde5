/*
 * Main application window that keeps the menus, toolbars, desktop, preferences and file-history
 * state shared by the rest of the GUI. The constructor runs in a fixed order. It publishes the
 * toolkit, creates the popup network menu, and normalises the program home and user home paths. It
 * then parses the dot file, sizes the recent-file list from the preferences, installs the close,
 * resize and mouse listeners, and finally builds the GUI. Auto-saving is not started by the
 * constructor; it begins only when startAutoSaver is called and the autosave preference is
 * positive.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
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
import java.util.HashMap;
import java.util.LinkedList;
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
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * The main application window. Holds the window's menus, toolbars and state fields, installs the
 * window and resize listeners, and resolves the home and user directories on construction.
 */
public class GarverenGUIFrame extends JFrame
{
    /**
     * File-type codes 1 and 2. They are plain distinct integers, so they are meant to be compared
     * by equality rather than combined as flags.
     */
    private static int FILETYPE_NET_OR_OOBN = 1;

    private static int FILETYPE_HKB = 2;

    protected JMenuBar garverenMenuBar = new JMenuBar();

    private MultiToolbarPanel toolbars = new MultiToolbarPanel();

    /**
     * These are positions in garverenMenuBar. They only stay correct while the menus are added in the
     * same order.
     */
    private static final int FILE_MENU_INDEX = 0;

    private static final int OPTIONS_MENU_INDEX = 4;

    private static final int WIZARD_MENU_INDEX = 6;

    private static final int HELP_MENU_INDEX = 7;

    @SuppressWarnings("unused")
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

    /**
     * The open-windows menu and its list model and list start out null and are not assigned in the
     * constructor, so any code that reads them must check for null first.
     */
    JLongMenu openWindowsMenu = null;

    DefaultListModel windowsListModel = null;

    JList windowsList = null;

    protected JMenu inputOutput;

    protected JMenu setNodeType;

    private JRadioButtonMenuItem rbMenuItem;

    protected JToolBar mainToolBar = new JToolBar();

    protected JScrollPane scrollPane = new JScrollPane();

    protected JDesktopPane desktop;

    private GarverenDesktopManager desktopManager;

    /**
     * Starts null but is replaced early in the constructor, before the dot file is parsed or the
     * GUI is built.
     */
    protected PopupNetworkMenu popupNetworkMenu = null;

    /**
     * Not assigned in the constructor itself, yet it is read right after parseDotFile
     * (recently_used) and in startAutoSaver (autosave). It must therefore be non-null by the time
     * parseDotFile returns.
     */
    protected Preferences preferences;

    protected StatusBar statusBar = new StatusBar();

    protected JMenuItem newFileMenuItem;

    protected JMenuItem openFileMenuItem;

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

    protected JMenuItem exitFileMenuItem;

    protected JMenuItem beliefPrecisionPrec0ViewMenuItem;

    protected JMenuItem beliefPrecisionPrec1ViewMenuItem;

    protected JMenuItem beliefPrecisionPrec2ViewMenuItem;

    protected JMenuItem beliefPrecisionPrec3ViewMenuItem;

    protected JMenuItem beliefPrecisionPrec4ViewMenuItem;

    protected JMenuItem beliefPrecisionNoBeliefViewMenuItem;

    protected JMenuItem reportBeliefsViewMenuItem;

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

    protected JMenuItem importModelInformationNetworkMenuItem;

    protected JMenuItem layoutNetworkMenuItem;

    protected JMenuItem documentNetworkMenuItem;

    protected JMenuItem reportNetworkMenuItem;

    protected JMenuItem flipNetworkMenuItem;

    protected JMenuItem traverseInstanceNetworkMenuItem;

    protected JMenuItem adaptationNetworkMenuItem;

    protected JMenuItem emLearningNetworkMenuItem;

    protected JMenuItem addExperienceTableToAllNetworkMenuItem;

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

    protected JMenuItem learningWizardsMenuItem;

    protected JMenuItem emLearningWizardsMenuItem;

    protected JMenuItem hiddenNodeAnalyzerMenuItem;

    protected JMenuItem featureSelectionAnalyzerMenuItem;

    protected JMenuItem leaveOneOutAnalyzerMenuItem;

    protected JMenuItem analysisWizardsMenuItem;

    protected JMenuItem adaptationWizardsMenuItem;

    protected JMenuItem sensitivityWizardsMenuItem;

    protected JMenuItem garverenWebSiteHelpMenuItem;

    protected JMenuItem bugReportHelpMenuItem;

    protected JMenuItem questionaireHelpMenuItem;

    protected JMenuItem aboutHelpMenuItem;

    protected JMenuItem beliefMaxPrecisionViewMenuItem;

    protected JMenuItem informationViewMenuItem;

    protected JMenuItem correlationNetworkMenuItem;

    protected JMenuItem addFadingTableToAllNetworkMenuItem;

    protected JMenuItem saveNetworkToBMPFileMenuItem;

    protected JMenuItem saveTablesToBMPFileMenuItem;

    protected JMenuItem saveProbabilitiesToBMPFileMenuItem;

    protected JMenuItem saveNetworkToBMPWMonitorsFileMenuItem;

    protected JMenuItem saveNetworkToPDFFileMenuItem;

    protected JMenuItem saveTablesToPDFFileMenuItem;

    protected JMenuItem saveProbabilitiesToPDFFileMenuItem;

    protected JMenuItem saveNetworkToPDFWMonitorsFileMenuItem;

    protected JMenuItem makePrivateEditMenu;

    protected JMenuItem makeOutputEditMenu;

    protected JMenuItem makeInputEditMenu;

    protected JMenuItem deleteStateEditMenuItem;

    protected JMenuItem addStateEditMenuItem;

    protected JMenuItem absorbNodeEditMenuItem;

    protected JMenuItem reverseLinkEditMenuItem;

    protected JMenuItem cutEditMenuItem;

    protected JMenuItem copyEditMenuItem;

    protected JMenuItem pasteEditMenuItem;

    protected JMenuItem deleteEditMenuItem;

    // Tools menus

    protected JMenuItem selectToolEditMenuItem;

    protected JMenuItem discreteChanceToolEditMenuItem;

    protected JMenuItem continuousChanceToolEditMenuItem;

    protected JMenuItem linkToolEditMenuItem;

    protected JMenuItem utilityToolEditMenuItem;

    protected JMenuItem functionToolEditMenuItem;

    protected JMenuItem decisionToolEditMenuItem;

    protected JMenuItem instanceToolEditMenuItem;

    protected JMenuItem selectAllEditMenuItem;

    protected JMenuItem nodePropEditMenuItem;

    protected JMenuItem toggleBeliefBarViewMenuItem;

    protected JMenuItem nodeLocatorViewMenuItem;

    protected JMenuItem closeTablesViewMenuItem;

    protected JMenuItem showTablesViewMenuItem;

    protected JMenuItem toggleTableViewMenuItem;

    protected JMenuItem expandNodeListViewMenuItem;

    protected JMenuItem collapseNodeListViewMenuItem;

    protected JMenuItem togglePrivateNodesMenuItem;

    protected JMenuItem lockEvidenceViewMenuItem;

    protected JMenuItem showMonitorsViewMenuItem;

    protected JMenuItem hideMonitorsViewMenuItem;

    protected JMenuItem updateMonitorGraphsViewMenuItem;

    protected JMenuItem showLastErrorViewMenuItem;

    protected JMenuItem enterLikelihoodNetworkMenuItem;

    protected JMenuItem retractEvidNetworkMenuItem;

    protected JMenuItem editNetworkMenuItem;

    protected JMenuItem compileNetworkMenuItem;

    protected JMenuItem runNetworkMenuItem;

    protected JMenuItem propertiesNetworkMenuItem;

    protected JMenuItem renameNetworkMenuItem;

    protected JMenuItem topicsHelpMenuItem;

    protected JMenuItem saveEliminationOrderMenuItem;

    protected JMenuItem valueOfInformationAnalysisMenuItem;

    protected JMenuItem seAnalysisMenuItem;

    protected JMenuItem simulateMenuItem;

    protected JMenu saveToBMPFileMenuSubMenu;

    protected JMenu saveToPDFFileMenuSubMenu;

    // Windows menu Z-Order handling

    /**
     * This HashMap stores the Z-order (layering) of project windows. The keys are instances of the
     * GarverenProjectFrame class and their values the Z-order.
     */
    private HashMap<GarverenProjectFrame, Integer> storedProjectFrameZOrders;

    /**
     * This Vector will hold all of the tools in the application.
     */
    private Vector<AbstractAction> tools = new Vector<AbstractAction>(16);

    /**
     * Static, so one list of project frames is shared by every GarverenGUIFrame instance. The
     * counter below it belongs to each frame and starts at 0.
     */
    private static LinkedList<GarverenProjectFrame> projectFrameList = new LinkedList<GarverenProjectFrame>();

    private int projectFrameCount = 0;

    /**
     * Recently used files. It is created in the constructor with an initial capacity of
     * preferences.recently_used. That value is only a starting capacity, not a limit: a Vector
     * grows past it, and a negative value makes the constructor throw IllegalArgumentException.
     */
    protected Vector<File> fileList;

    /**
     * Both start as ".", a relative path to the current working directory, until a data or case
     * file is chosen.
     */
    private File lastDataFile = new File(".");

    private File lastCaseFile = new File(".");

    /**
     * Defaults to true. The overloaded pair below uses the same name for the setter (with a
     * boolean argument) and the getter (with no argument).
     */
    private boolean showJoinWarning = true;

    protected void showJoinWarning(boolean showJoinWarning)
    {
        this.showJoinWarning = showJoinWarning;
    }

    protected boolean showJoinWarning()
    {
        return showJoinWarning;
    }

    /**
     * Both paths are set only in the constructor and, when non-empty, always end with the platform
     * file separator. They stay null if the system property is absent.
     */
    private String HUGINHOME;

    private String USERHOME;

    protected String getGarverenHome()
    {
        return HUGINHOME;
    }

    protected String getUserHome()
    {
        return USERHOME;
    }

    private File dotFile;

    /**
     * Both flags default to false and are exposed read-only through the accessors below.
     */
    private boolean noDotFileFound = false;

    private boolean gotBoundsFromDotFile = false;

    protected Image wallPaperImage;

    protected ImageIcon wallPaper;

    protected boolean noDotFileFound()
    {
        return noDotFileFound;
    }

    protected boolean gotBoundsFromDotFile()
    {
        return gotBoundsFromDotFile;
    }

    /**
     * Starts at 0 by 0, so the first comparison with a real window size always finds a different
     * size.
     */
    protected Dimension currentWallPaperSize = new Dimension(0, 0);

    protected JLabel background;

    JPanel contentPane;

    /**
     * Stays null unless startAutoSaver finds a positive autosave preference.
     */
    protected AutoSaveDaemon autoSaver;

    private boolean menuIsMinimized = false;

    /**
     * Because the default close operation is DO_NOTHING_ON_CLOSE, a close request from the window
     * system ends up only in closeFrame.
     */
    private class CloseFrameListener extends WindowAdapter
    {
        @Override
        public void windowClosing(WindowEvent e)
        {
            closeFrame();
        }
    }

    private class ResizeFrameListener extends ComponentAdapter
    {
        @Override
        public void componentResized(ComponentEvent e)
        {
            // The desktop manager may not exist yet during the first resize events, hence the null
            // check. The desktop is validated before the background is updated, so the background
            // is redrawn for the new size.
            if (desktopManager != null) desktopManager.validateDesktop();
            updateBackground();
        }
    }

    protected ClassCollection cc = null;

    /**
     * Static, so unlike cc it is shared by all frames.
     */
    protected static ClassCollection staticCC = null;

    public GarverenGUIFrame()
    {
        // Garveren.toolkit is set first so that anything built later in the constructor can use
        // the shared static toolkit.
        Garveren.toolkit = getToolkit();
        // The popup menu receives this frame before the paths, preferences and menus are set up,
        // so it must not rely on them while it is being constructed.
        popupNetworkMenu = new PopupNetworkMenu(this);
        // Path settings are stored with a trailing file separator so file names can be appended
        // directly. For example, "/opt/garveren" becomes "/opt/garveren/", and "/opt/garveren/" is left as
        // is. A null or empty value is left as it is, so callers of getGarverenHome must handle null.
        HUGINHOME = System.getProperty("HUGINHOME");
        // The length check keeps substring(length - 1) valid: with an empty string the index would
        // be -1 and substring would throw.
        if ((HUGINHOME != null) && (HUGINHOME.length() > 0))
        {
            String slash = System.getProperty("file.separator");
            if (!HUGINHOME.substring(HUGINHOME.length() - 1).equals(slash)) HUGINHOME += slash;
        }
        // Handled the same way as the home path; for example, "/home/u" becomes "/home/u/".
        USERHOME = System.getProperty("user.home");
        if ((USERHOME != null) && (USERHOME.length() > 0))
        {
            String slash = System.getProperty("file.separator");
            if (!USERHOME.substring(USERHOME.length() - 1).equals(slash)) USERHOME += slash;
        }
        // Runs after both paths are resolved and before preferences is read on the next line.
        parseDotFile();
        // If preferences.recently_used is 5, the list starts with capacity 5 and no elements.
        fileList = new Vector<File>(preferences.recently_used);
        // Keeps Swing from closing or disposing the window itself, so every close goes through
        // CloseFrameListener.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new CloseFrameListener());
        this.addComponentListener(new ResizeFrameListener());
        addMouseMotionListener(new MouseMotionAdapter()
        {
            @Override
            public void mouseMoved(MouseEvent e)
            {
                // Any cursor set on the frame, such as a busy cursor, is reset to the default on
                // the next mouse move over it.
                setCursor(Cursor.getDefaultCursor());
            }
        });
        // A failure while building the GUI is reported through GarverenGUIError rather than thrown.
        // The constructor still returns, possibly with a partly built window.
        try
        {
            initializeGUIFrame();
        }
        catch (Exception e)
        {
            new GarverenGUIError(e);
        }
    }

    protected void startAutoSaver()
    {
        // An autosave value of zero or less starts no daemon. Each call with a positive value
        // creates and starts a new daemon and stores it in autoSaver.
        if (preferences.autosave > 0)
        {
            autoSaver = new AutoSaveDaemon();
            autoSaver.start();
        }
    }

}
