package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.module.ModuleFinder;
import java.lang.module.ModuleReader;
import java.lang.module.ModuleReference;
import java.net.URL;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.xml.sax.SAXParseException;

/** 
This class is simply a collection of constants.
 */
public class GarverenGUIConstants {

    public final static String GARVEREN_WEBSITE = "www.vendor.example";

    /**
     * Read once at class load, and LANG_XML_PATH below is built from that value. If the property
     * is unset, the path starts with the text "null". getLanguagesFromFileSystem tests HUGINHOME
     * itself for this reason before using the path.
     */
    public static String HUGINHOME = System.getProperty("HUGINHOME");
    public static final String XML_FOLDER_NAME = "/i18n";
    public final static String XML_SUFFIX = ".xml";
    /**
     * On Unix, a HUGINHOME of /opt/h gives /opt/h//i18n, and java.io.File collapses the double
     * separator.
     */
    public static final String LANG_XML_PATH = HUGINHOME + File.separatorChar + XML_FOLDER_NAME;
    public static final String DEFAULT_LANG = XML_FOLDER_NAME + "/en_US.xml";
    /**
     * Must be declared before strings and before the get() calls below. Static initializers run in
     * textual order, and a failed lookup during class load adds to this list.
     */
    public static ArrayList<String> missingProperties = new ArrayList<String>();
    /**
     * The default language is loaded while the class initialises, so every get() call in a later
     * static field sees the default strings. A load failure shows a dialog and exits the JVM, so
     * initialisation never finishes with an empty table.
     */
    private static Properties strings = loadDefaultLanguage(new Properties());

    /**
     * Lists only .xml files under HUGINHOME plus the built-in "en_US". Languages packaged only as
     * classpath resources are not listed.
     */
    public static String[] availableLanguages = getAvailableLanguages();

    public final static String DATA_TOOL_COL_NAME_MEAN = "mean";

    public final static String DATA_TOOL_COL_NAME_VAR = "var";

    /**
     * Evaluated at class load, after strings has been filled. A value that resolves to an empty
     * string makes charAt(0) throw, and class initialisation fails. A missing key yields the error
     * marker, whose first character is '('.
     */
    public final static char DESC_SEP_CHAR = get("DESC_SEP_CHAR").charAt(0);
    public final static String UNAVAILABLE_IN_EDIT_MODE = get("UNAVAILABLE_IN_EDIT_MODE");

    public final static boolean TIME_STAMPED = false;

    /**
    A String that holds the GUI version number.
     */
    public final static String GUI_VERSION_NUMBER = "9.8";

    /**
    A String that holds the GUI version number.
     */
    public final static String GUI_VERSION_SHORT = "98";

    /**
    A String that holds the GUI title.
     */
    public static String GUI_FRAME_TITLE() {
        return NetworkModel.getPackageName() + " " + GUI_VERSION;
    }

    /**
    A String that holds the GUI version number.
     */
    public final static String GUI_VERSION = GUI_VERSION_NUMBER;

// return the last four characters of the build date
/**
Determine compile year by parsing the file /debug/info.txt.
If it fails, still allow Garveren to boot.
 */
    public static String COMPILE_YEAR() {
        // Returns the last four characters of the "Build date:" value as a number. When info.txt,
        // the line or a numeric ending is missing, it returns the text 'end of time' instead, so
        // startup never fails here.
        String b;
        if ((b = getDebugInfoValue("Build date:")) == null) {
            return "'end of time'";
        }
        Integer a;
        try {
            // A value shorter than four characters makes substring throw. A leading sign is
            // accepted, so a trailing "-123" gives -123.
            a = new Integer(b.substring(b.length() - 4));
        } catch (Exception e) {
            return "'end of time'";
        }
        return a.toString() + "";
    }

    /** The anchor of the implementation version string
    **/
    private Class<?> anchor = getAnchor();

    /** The location of the Garveren class, used to tell jar from jrt */
    private static URL pkgURL = ClassLoader.
            getSystemResource("COM/garveren/HGUI/Garveren.class");

    public static final String HTML_HOME = "www.vendor.example";
    public static final String HTML_HELP_Dir = "htmlhelp/";
    public static final String HTML_HELP_Index = "index.html";

    /*
     * The maximum name size of a filename
     */
    public static final int maxPathNameSize = 40;

// Infinity, represents 'infinity' for continuous nodes' values
// and parents    
    public static final String infinity = "inf";

    /**
    a list of recognised null values
     */
    public static final String[] NULL_VALUES = {"n/a", "", "null", "<null>"};

    /************** Start of Network Properties Dlg ****************/
    /* Cases - including Samples / Interval */
    public static final String SAMPLES_PER_INTERVAL = "Samples / Interval";
    public static final String SAMPLES_PER_INTERVAL_Label = "Specify the number of samples / interval for the model";
    public static final String SAMPLES_PER_INTERVAL_Applied = "Set number of samples / interval to ";
    public static final String str_unable_to_set_samples_interval_ = "Unable to set samples / interval : ";
    public static final String OK_button = "OK";
    public static final String cancel_button = "Cancel";

    /************** End of Network Properties Dlg ****************/
    /**
    The default frame size stored as the Java2D class Dimension.
     */
    protected static final Dimension GUI_FRAME_SIZE = new Dimension(1200, 700);

    /**
    The default frame size stored as the Java2D class Dimension.
     */
    protected static final Dimension DESKTOP_SIZE =
            new Dimension(GUI_FRAME_SIZE.width - 7, GUI_FRAME_SIZE.height - 96);

    /**
    The desktop background colors.
     */
    protected static final Color DARK_BACKGROUND_COLOR = new Color(Color.gray.getRGB());
    protected static final Color WHITE_BACKGROUND_COLOR = new Color(Color.white.getRGB());
    protected static final String darkThemeColorCode = "#606060";
    protected static final String whiteThemeColorCode = "#FFFFFF";

    /**
    The network names prefix that is used for empty network names.
     */
    protected static final String DEFAULT_NET_NAME_PREFIX = "N";

    /**
    The project names prefix that is used for empty network names.
     */
    protected static final String INITIAL_NET_NAME_PREFIX = "unnamed";

    /**
    The initial id value used by newly created networks.
     */
    protected static final int INITIAL_PROJECT_FRAME_ID = 1;

    /**
    The x offset by which new network frames are displaced.
     */
    protected static final int PROJECT_FRAME_X_OFFSET = 25;

    /**
    The y offset by which new network frames are displaced.
     */
    protected static final int PROJECT_FRAME_Y_OFFSET = 25;

    /**
    The fraction of the desktop's width occupied by new network frames.
     */
    protected static final float PROJECT_FRAME_WIDTH_FRACTION = 0.75F;

    /**
    The fraction of the desktop's height occupied by new network frames.
     */
    protected static final float PROJECT_FRAME_HEIGHT_FRACTION = 0.75F;

    /*************************************************************
     * The index in the toolbar of certain buttons
     ************************************************************/
    public static final int TOOL_BAR_NewAction_INDEX = 0;
    public static final int TOOL_BAR_OpenAction_INDEX = 1;
    public static final int TOOL_BAR_SaveAction_INDEX = 2;
    public static final int TOOL_BAR_CopyAction_INDEX = 3;
    public static final int TOOL_BAR_CutAction_INDEX = 4;
    public static final int TOOL_BAR_PasteAction_INDEX = 5;
    public static final int TOOL_BAR_DeleteAction_INDEX = 6;
    public static final int TOOL_BAR_Tile_HorizontalAction_INDEX = 7;
    public static final int TOOL_BAR_Tile_VerticalAction_INDEX = 8;
    public static final int TOOL_BAR_CascadeAction_INDEX = 9;
    public static final int TOOL_BAR_Structural_LearningAction_INDEX = 11;
    public static final int TOOL_BAR_Bug_ReportAction_INDEX = 13;

    /*************************************************************
     * The length of the menu shortcut and menu item accelerator
     ************************************************************/
    // "2" means CTRL
    protected static final int ACC_MASK = 2; //accelerator mask (for accelerators) 

    /*************************************************************
     * The File menu and its menu items
     ************************************************************/
    public static final char MENU_FILE_MNEMONIC = 'F';
    public static final String MENU_FILE_DESC = "";
    public static final int MENU_FILE_New_ACC_KEY = KeyEvent.VK_N;
    public static final KeyStroke MENU_FILE_New_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_FILE_New_ACC_KEY, ACC_MASK);
    public static final int MENU_FILE_Open_ACC_KEY = KeyEvent.VK_O;
    public static final KeyStroke MENU_FILE_Open_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_FILE_Open_ACC_KEY, ACC_MASK);
    public static final int MENU_FILE_Save_ACC_KEY = KeyEvent.VK_S;
    public static final KeyStroke MENU_FILE_Save_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_FILE_Save_ACC_KEY, ACC_MASK);
    public static final int MENU_FILE_Print_Network_ACC_KEY = KeyEvent.VK_P;
    public static final KeyStroke MENU_FILE_Print_Network_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_FILE_Print_Network_ACC_KEY, ACC_MASK);

    /*************************************************************
     * The Edit menu and its menu items
     ************************************************************/
    public static final char MENU_EDIT_MNEMONIC = 'e';
    public static final int MENU_EDIT_Cut_ACC_KEY = KeyEvent.VK_X;
    public static final KeyStroke MENU_EDIT_Cut_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Cut_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Copy_ACC_KEY = KeyEvent.VK_C;
    public static final KeyStroke MENU_EDIT_Copy_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Copy_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Paste_ACC_KEY = KeyEvent.VK_V;
    public static final KeyStroke MENU_EDIT_Paste_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Paste_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Delete_ACC_KEY = KeyEvent.VK_DELETE;
    /**
     * ALT_MASK - ALT_MASK is 0, so this is the bare Delete key with no modifier.
     */
    public static final KeyStroke MENU_EDIT_Delete_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Delete_ACC_KEY, KeyEvent.ALT_MASK - KeyEvent.ALT_MASK);
    public static final int MENU_EDIT_Select_Tool_ACC_KEY = KeyEvent.VK_W;
    public static final KeyStroke MENU_EDIT_Select_Tool_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Select_Tool_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Discrete_Chance_Tool_ACC_KEY = KeyEvent.VK_D;
    public static final KeyStroke MENU_EDIT_Discrete_Chance_Tool_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Discrete_Chance_Tool_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Continuous_Chance_Tool_ACC_KEY = KeyEvent.VK_F;
    public static final KeyStroke MENU_EDIT_Continuous_Chance_Tool_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Continuous_Chance_Tool_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Link_Tool_ACC_KEY = KeyEvent.VK_G;
    public static final KeyStroke MENU_EDIT_Link_Tool_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Link_Tool_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Utility_Tool_ACC_KEY = KeyEvent.VK_U;
    public static final KeyStroke MENU_EDIT_Utility_Tool_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Utility_Tool_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Decision_Tool_ACC_KEY = KeyEvent.VK_J;
    public static final KeyStroke MENU_EDIT_Decision_Tool_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Decision_Tool_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Function_Tool_ACC_KEY = KeyEvent.VK_E;
    public static final KeyStroke MENU_EDIT_Function_Tool_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Function_Tool_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Discrete_Function_Tool_ACC_KEY = KeyEvent.VK_I;
    public static final KeyStroke MENU_EDIT_Discrete_Function_Tool_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Discrete_Function_Tool_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Instance_Tool_ACC_KEY = KeyEvent.VK_K;
    public static final KeyStroke MENU_EDIT_Instance_Tool_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Instance_Tool_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Select_All_ACC_KEY = KeyEvent.VK_A;
    public static final KeyStroke MENU_EDIT_Select_All_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Select_All_ACC_KEY, ACC_MASK);
    public static final int MENU_EDIT_Node_Properties_ACC_KEY = KeyEvent.VK_ENTER;
    public static final KeyStroke MENU_EDIT_Node_Properties_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_EDIT_Node_Properties_ACC_KEY, ACC_MASK);

    /*************************************************************
     * The View menu and its menu items
     ************************************************************/
    public static final char MENU_VIEW_MNEMONIC = 'v';
    public static final int MENU_VIEW_Expand_Node_List_ACC_KEY = KeyEvent.VK_F3;
    public static final KeyStroke MENU_VIEW_Expand_Node_List_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_VIEW_Expand_Node_List_ACC_KEY, ACC_MASK - ACC_MASK);
    public static final int MENU_VIEW_Collapse_Node_List_ACC_KEY = KeyEvent.VK_F4;
    public static final KeyStroke MENU_VIEW_Collapse_Node_List_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_VIEW_Collapse_Node_List_ACC_KEY, ACC_MASK - ACC_MASK);
    public static final int MENU_VIEW_Lock_Evidence_ACC_KEY = KeyEvent.VK_E;
    public static final KeyStroke MENU_VIEW_Lock_Evidence_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_VIEW_Lock_Evidence_ACC_KEY, ACC_MASK);
    public static final int MENU_VIEW_Show_Monitor_Window_ACC_KEY = KeyEvent.VK_M;
    public static final KeyStroke MENU_VIEW_Show_Monitor_Window_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_VIEW_Show_Monitor_Window_ACC_KEY, ACC_MASK);
    public static final KeyStroke MENU_VIEW_Show_All_Monitors_Window_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_VIEW_Show_Monitor_Window_ACC_KEY, ACC_MASK + KeyEvent.SHIFT_MASK);
    public static final int MENU_VIEW_Update_All_Monitor_Graphs_ACC_KEY = KeyEvent.VK_U;
    public static final KeyStroke MENU_VIEW_Update_All_Monitor_Graphs_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_VIEW_Update_All_Monitor_Graphs_ACC_KEY, ACC_MASK);
    public static final int MENU_VIEW_Show_JunctionTree_ACC_KEY = KeyEvent.VK_T;
    public static final KeyStroke MENU_VIEW_Show_JunctionTree_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_VIEW_Show_JunctionTree_ACC_KEY, ACC_MASK);
    public static final int MENU_NETWORK_Rename_Network = KeyEvent.VK_F2;
    public static final KeyStroke MENU_NETWORK_Rename_Network_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_NETWORK_Rename_Network, ACC_MASK - ACC_MASK);
    public static final int MENU_VIEW_Show_Last_Error_ACC_KEY = KeyEvent.VK_E;
    /**
     * Mask 2 + 1 = 3, so this is Ctrl+Shift+E.
     */
    public static final KeyStroke MENU_VIEW_Show_Last_Error_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_VIEW_Show_Last_Error_ACC_KEY, ACC_MASK + KeyEvent.SHIFT_MASK);

    /*************************************************************
     * The Network menu and its menu items
     ************************************************************/
    public static final char MENU_NETWORK_MNEMONIC = 'n';
    public static final int MENU_NETWORK_Enter_LikeliHood_ACC_KEY = KeyEvent.VK_L;
    public static final KeyStroke MENU_NETWORK_Enter_LikeliHood_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_NETWORK_Enter_LikeliHood_ACC_KEY, ACC_MASK);
    public static final int MENU_NETWORK_Retract_Node_ACC_KEY = KeyEvent.VK_R;
    public static final KeyStroke MENU_NETWORK_Retract_Node_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_NETWORK_Retract_Node_ACC_KEY, ACC_MASK);
    public static final int MENU_NETWORK_Edit_ACC_KEY = KeyEvent.VK_F5;
    public static final KeyStroke MENU_NETWORK_Edit_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_NETWORK_Edit_ACC_KEY, ACC_MASK - ACC_MASK);
    public static final int MENU_NETWORK_Recompile_ACC_KEY = KeyEvent.VK_F7;
    public static final KeyStroke MENU_NETWORK_Recompile_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_NETWORK_Recompile_ACC_KEY, ACC_MASK - ACC_MASK);
    public static final int MENU_NETWORK_Run_mode_ACC_KEY = KeyEvent.VK_F6;
    public static final KeyStroke MENU_NETWORK_Run_mode_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_NETWORK_Run_mode_ACC_KEY, ACC_MASK - ACC_MASK);
    public static final int MENU_NETWORK_Network_Properties_ACC_KEY = KeyEvent.VK_BACK_SPACE;
    /**
     * ACC_MASK + ACC_MASK - ACC_MASK reduces to ACC_MASK, so this is Ctrl+Backspace.
     */
    public static final KeyStroke MENU_NETWORK_Network_Properties_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_NETWORK_Network_Properties_ACC_KEY, ACC_MASK + ACC_MASK - ACC_MASK);
    /**
    Convolution Property name
     */
    public static final String MENU_NETWORK_Convolution = "Convolution";
    /**
    SSXOI Property name
     */
    public static final String MENU_NETWORK_XOIModel = "XOI Loss Model";

    /*************************************************************
     * The Network Properties Dialog Default Values
     ************************************************************/
// link stuff
    public static final int NETWORK_PROPERTIES_default_link_group_index = 0;
    /**
     * Link kinds use the negative codes -1 to -5, apart from the default group index 0.
     */
    public static final int NETWORK_PROPERTIES_information_arc = -1;
    public static final int NETWORK_PROPERTIES_binding_link = -2;
    public static final int NETWORK_PROPERTIES_functional_link = -3;
    public static final int NETWORK_PROPERTIES_probabilistic_link = -4;
    public static final int NETWORK_PROPERTIES_utility_link = -5;
// node stuff
    public static final int NETWORK_PROPERTIES_discrete_node_index = -1;
    public static final int NETWORK_PROPERTIES_continuous_node_index = -2;
    public static final int NETWORK_PROPERTIES_utility_node_index = -3;
    public static final int NETWORK_PROPERTIES_decision_node_index = -4;
    public static final int NETWORK_PROPERTIES_interface_node_index = -5;
    public static final int NETWORK_PROPERTIES_instance_node_index = -6;
    public static final int NETWORK_PROPERTIES_discrete_function_node_index = -7;
    public static final int NETWORK_PROPERTIES_function_node_index = -8;

    /*************************************************************
     * The Node Properties Dialog Default Values
     ************************************************************/
    public static final int NODE_PROPERTIES_no_group_index = 0;

    /*************************************************************
     * The Node resize limits
     ************************************************************/
    public static final int MIN_NODE_SIZE = 10;
    public static final int MAX_NODE_SIZE = 300;
    /**
     * Evaluates to a message naming the range 10 to 300.
     */
    public static final String ILLEGAL_NODE_SIZE =
            "Unable to set size of node." + "\nWidth and height must be an integer between " + MIN_NODE_SIZE +
            " and " + MAX_NODE_SIZE + ".";


/** Contact address for the about dialog box  
@see AboutDlg
*/
    public static final String[] ABOUT_contact_address = {
        "Example Vendor Ltd",
        "Example Street 1",
        "0000 Example City",
        "Exampleland"
    };

/** Phone, fax, email and url for display in about dialog box: 
@see AboutDlg
*/
    public static final String[] ABOUT_contact_info = {
        "Phone:",
        "+00 0000 0000",
        "Fax:",
        "+00 0000 0001",
        "Email:",
        "info@vendor.example",
        "Url:  ",
        "http://www.vendor.example"
    };


    /**
    Default name for log file directory
     */
    public static final String LOG_default_dir = "logs";

    /**
    PC algorithms constants
     */
    public static final int PC_ALGORITHM = 1;
    public static final int NPC_ALGORITHM = 2;
    public static final int NBM_ALGORITHM = 3;
    public static final int TAN_ALGORITHM = 4;
    public static final int CHOWLIU_ALGORITHM = 5;
    public static final int POLYTREE_ALGORITHM = 6;
    public static final int GREEDY_ALGORITHM = 7;
    public static final int HNB_ALGORITHM = 8;
    /**
    Warning message threshold for states in the dataset Example: if there are 
    50 states, then warn 
    @see StructuralLearningDlg
     */
    public static final int StructuralLearning_no_states_warning_threshold = 50;
    /**
    Confirmation that there are no continuous nodes (too many states)
    @see StructuralLearningDlg 
     */
    public static final String StructuralLearning_confirm_many_states_msg =
            "Your data indicates that there are variables with more than " + StructuralLearning_no_states_warning_threshold + " states." +
            "\nThis could indicate that the dataset contains continuous variables." +
            "\nStructure learning with continuous variables is not supported in Garveren." +
            "\n\nDo you wish to continue?";

    /**
    List of URLs used to store the databases used
     */
    public static String urlList = "";
    /**
    The default folder to database
     */
    public static String database_default_dir = "";
    /**
    The default decimal separator
     */
    public static char DECIMAL_SEPARATOR =
            new DecimalFormatSymbols().getDecimalSeparator();
    /**
    For more than SHOW_TABLES_MAX_NEW_BEFORE_WARNING selected nodes warn user
     */
    public static final int SHOW_TABLES_MAX_NEW_BEFORE_WARNING = 10;
    /**
    For more than SHOW_MONITORS_MAX_NEW_BEFORE_WARNING selected nodes warn user
     */
    public static final int SHOW_MONITORS_MAX_NEW_BEFORE_WARNING = 25;
    /**
    Mnemonic for the Options menu
     */
    public static final char MENU_OPTIONS_MNEMONIC = 'o';
    /**
    Mnemonic for the Windows menu
     */
    public static final char MENU_WINDOWS_MNEMONIC = 'i';
    /** 
    GUI Wizards
     */
    public static final String MENU_WIZARDS = "Wizards";
    public static final char MENU_WIZARDS_MNEMONIC = 'W';
    public static final int MENU_WIZARDS_Learning_INDEX = 0;
    public static final int MENU_WIZARDS_EMLearning_INDEX = 1;
    public static final int MENU_WIZARDS_Analysis_INDEX = 2;
    public static final int MENU_WIZARDS_Classification_INDEX = 3;
    public static final int MENU_WIZARDS_Adaptation_INDEX = 4;
    public static final int MENU_WIZARDS_Sensitivity_INDEX = 5;
    /**
    The Help menu and its menu items
     */
    public static final char MENU_HELP_MNEMONIC = 'h';
    public static final int MENU_HELP_Help_Topics_ACC_KEY = KeyEvent.VK_F1;
    /**
     * ALT_MASK - ALT_MASK is 0, so this is plain F1.
     */
    public static final KeyStroke MENU_HELP_Help_Topics_ACCELERATOR =
            KeyStroke.getKeyStroke(MENU_HELP_Help_Topics_ACC_KEY, KeyEvent.ALT_MASK - KeyEvent.ALT_MASK);
    /*************************************************************
     * The grid_point types in the Network Window
     ************************************************************/
    protected static final int GRID_POINT_CROSS = 1;
    protected static final int GRID_POINT_DOT = 2;
    protected static final int GRID_POINT_SINGLE_PIXEL = 3;
    protected static final int GRID_SINGLE_PIXEL_FACTOR = 5;
    /**
    The default grid is currently a single point 'thick'.
     */
    protected static final int GRID_POINT = 1;
    protected static final int GRID_POINT_WIDTH = 3;
    protected static final int GRID_POINT_HEIGHT = 3;
    /*************************************************************
     * The scaling factors for 'zooming' inside of a network
     ************************************************************/
    protected static final double ZOOM_OUT = 0.9;
    /**
     * 1 / 0.9 ≈ 1.111, so one zoom in cancels one zoom out, up to rounding.
     */
    protected static final double ZOOM_IN = 1 / ZOOM_OUT;
    /**
     * Scale factors 0.01 to 100 are the fractions behind the percent range 1..10000 in the
     * messages below: 0.01 × 100 = 1 and 100 × 100 = 10000.
     */
    protected static final double MAX_SCALE_FACTOR = 100.0;
    protected static final double MIN_SCALE_FACTOR = 0.01;
    protected static final String ZOOMING_ERROR_DESC = "Only positive integers in the range [1..10000] are allowed.\n" + "Please try again.";
    protected static final String ILLEGAL_NETWORK_SCALING = "Unable to scale network (1 <= scale factor <= 10000)";
    protected static final String ILLEGAL_MONITOR_SCALING = "Unable to scale monitor (1 <= scale factor <= 10000)";
    /**
    The double value used to register the allowed zoom-factor sliding range for
    the display of node tooltips.
     */
    protected static final double NODE_TOOLTIP_SCALE_THRESHOLD = 0.7;

//*************************************************************
/**
Default name prefex of continuous nodes.
 */
    protected static final String CN_NamePrefix = "C";
    /**
    Default name prefex of utility nodes.
     */
    protected static final String UN_NamePrefix = "U";
    /**
    Default name prefex of decision nodes.
     */
    protected static final String DN_NamePrefix = "D";
    /**
    Default name prefex of instance nodes.
     */
    protected static final String IN_NamePrefix = "I";
//*************************************************************
/**
Default name prefex of function nodes.
 */
    protected static final String FN_NamePrefix = "F";
    /**
    Default name prefex of discrete function nodes.
     */
    protected static final String DFN_NamePrefix = "DF";
//*************************************************************
/**
The scroll increment of a NetWindow scroll-bar
 */
    protected static final int SCROLL_INCR = 15;
    protected static final int DEFAULT_NODE_WIDTH = 80;
    protected static final int DEFAULT_NODE_HEIGHT = 40;
    /**
     * Both grid steps are half the node width: 80 / 2 = 40, so X and Y are both "40".
     */
    protected static final String DEFAULT_HR_Grid_X = "" + DEFAULT_NODE_WIDTH / 2;
    protected static final String DEFAULT_HR_Grid_Y = "" + DEFAULT_NODE_WIDTH / 2;
    protected static final String DEFAULT_HR_Grid_GridSnap = "0";
    protected static final String DEFAULT_HR_Grid_GridShow = "0";
    /**
     * The name of the look and feel's label font. Evaluated at class load; if the current look
     * and feel has no "Label.font", the class fails to initialise.
     */
    protected static final String DEFAULT_HR_Font_Name = UIManager.getFont("Label.font").getName();
    protected static final String DEFAULT_HR_Font_Size = "-12";
    protected static final String DEFAULT_HR_Font_Weight = "400";
    protected static final String DEFAULT_HR_Font_Italic = "0";
    protected static final String DEFAULT_HR_Propagate_Auto = "1";
    protected static final String DEFAULT_HR_Propagate_AutoSum = "1";
    protected static final String DEFAULT_HR_Propagate_AutoNormal = "1";
    protected static final String DEFAULT_HR_Compile_TriangMethod = "0";
    protected static final String DEFAULT_HR_Compile_Compress = "0";
// SAVE TO MEMORY
    protected static final String DEFAULT_HR_Compile_SaveToMemory = "0";
    protected static final String DEFAULT_HR_Compile_Approximate = "0";
    protected static final String DEFAULT_HR_Compile_ApproxEpsilon = "0.00001";
    protected static final String DEFAULT_HR_Compile_MaxMinimalSeparators = "100000";
    protected static final String DEFAULT_HR_Compile_Optimal_Parameter_A = "1.0";
    protected static final String DEFAULT_HR_Compile_Optimal_Parameter_B = "0.1";
    protected static final String DEFAULT_HR_Compile_Optimal_Parameter_C = "3.0";
    protected static final String DEFAULT_HR_Monitor_AutoUpdGraph = "0";
    protected static final String DEFAULT_HR_Monitor_GraphPrecision = "100";
    protected static final String DEFAULT_HR_Monitor_OpenGraph = "0";
    protected static final String DEFAULT_HR_Monitor_InitStates = "5";
    protected static final String DEFAULT_HR_Monitor_InitSD = "2";
    protected static final String DEFAULT_HR_Monitor_Chance_Utility = "0";
    protected static final String DEFAULT_HR_Monitor_Utility_Arrange = "0";
    protected static final String DEFAULT_HR_Monitor_Display_Prob_DD = "0";
    protected static final String DEFAULT_HR_Monitor_Mean_Variance = "1";
    protected static final String DEFAULT_HR_Monitor_Variance_Utility = "1";
    /**
    The default Monitor Arrangement mode - side by side
     */
    protected static final int MONITOR_SIDEBYSIDE = 0;
    /**
    The alternative Monitor Arrangement mode - sequential
     */
    protected static final int MONITOR_SEQUENTIAL = 1;
    protected static final String DEFAULT_HR_Color_DiscreteChance = "" + 16;
    protected static final String DEFAULT_HR_Color_ContinuousChance = "" + 48;
    protected static final String DEFAULT_HR_Color_Decision = "" + 17;
    protected static final String DEFAULT_HR_Color_Utility = "" + 36;
    protected static final String DEFAULT_HR_Color_Function = "" + 4;
    protected static final String DEFAULT_HR_Color_DiscreteFunction = "" + 5;
    protected static final String DEFAULT_HR_Color_Instance = "" + 0;
    protected static final String DEFAULT_HR_Color_Interface = "" + 21;
    protected static final String DEFAULT_HR_Groups_UserGroupsNo = "0";
    protected static final String DEFAULT_HR_Groups_GroupNames = "";
    protected static final String DEFAULT_HR_Groups_IDs = "";
    protected static final String DEFAULT_HR_Group_Color = "";
    protected static final String DEFAULT_HR_Groups_GroupColors = "";
    protected static final String DEFAULT_HR_OOBN_FitExpand = "0";
    protected static final String DEFAULT_HR_OOBN_CheckConsistency = "0";
    protected static final String DEFAULT_HR_Zoom_ZoomFactor = "100";
    protected static final String DEFAULT_HR_Desc = "";
    protected static final String DEFAULT_HR_Node_TablePrecision = "6";
    protected static final String DEFAULT_HR_Color_Default_Link = "" + 63;
    protected static final String DEFAULT_HR_Color_Information_Arc = "" + 63;
    protected static final String DEFAULT_HR_Color_Binding_Link = "" + 63;
    protected static final String DEFAULT_HR_Color_Functional_Link = "" + 63;
    protected static final String DEFAULT_HR_Color_Probabilistic_Link = "" + 63;
    protected static final String DEFAULT_HR_Color_Utility_Link = "" + 63;
    protected static final String DEFAULT_HR_Link_Groups_IDs = "";

    protected static final int DEFAULT_HR_DBN_Num_Slices = 5;

    /**
     * The cast requires the look and feel to supply a FontUIResource for "Label.font". A plain
     * Font would throw ClassCastException at class load.
     */
    public static final FontUIResource defaultFont = (FontUIResource) UIManager.get("Label.font");
    protected static final Font STATUS_BAR_FONT = defaultFont;
    /**
    The width of the "help-frame".
     */
    protected static final int DESCRIPTION_FRAME_WIDTH = 225;
    /**
    The minimum height of the "help-frame".
     */
    protected static final int DESCRIPTION_FRAME_MIN_HEIGHT = 30;
    /**
    The maximum height of the "help-frame".
     */
    protected static final int DESCRIPTION_FRAME_MAX_HEIGHT = 150;
    /**
    The x offset used for placing the "help-frame".
     */
    protected static final int DESCRIPTION_X_OFFSET = 10;
    /**
    The y offset used for placing the "help-frame".
     */
    protected static final int DESCRIPTION_Y_OFFSET = -10;

/**
The font used for "help-frames".
 */
    protected static final Font DESCRIPTION_FRAME_FONT = new Font(defaultFont.getName(), Font.PLAIN,
            14);

    protected static final Color DESCRIPTION_FRAME_COLOR = new Color(255, 255, 220);

    protected static final Color DESCRIPTION_TEXT_COLOR = Color.black;
    protected static final Color NO_DESCRIPTION_TEXT_COLOR = new Color(150, 150, 150);

/**
The names of the components in the Expression Builder
 */
    protected static final String EXPRESSION_BUILDER = "Expression Builder";
    protected static final String EXPRESSION_BUILDER_Function_category = "Function Category";
    protected static final String EXPRESSION_BUILDER_Function_name = "Function Name";
    protected static final String EXPRESSION_BUILDER_Select_function = "Select Function";

    protected static final String EXPRESSION_BUILDER_Discrete_distributions = "Discrete Distributions";
    protected static final String EXPRESSION_BUILDER_Geometric = "Geometric";
    protected static final String EXPRESSION_BUILDER_Binomial = "Binomial";
    protected static final String EXPRESSION_BUILDER_Negative_binomial = "NegativeBinomial";
    protected static final String EXPRESSION_BUILDER_Poisson = "Poisson";

    protected static final String EXPRESSION_BUILDER_Arithmetic_operators = "Arithmetic Operators";
    protected static final String EXPRESSION_BUILDER_Add = "+";
    protected static final String EXPRESSION_BUILDER_Subtract = "-";
    protected static final String EXPRESSION_BUILDER_Multiply = "*";
    protected static final String EXPRESSION_BUILDER_Divide = "/";
    protected static final String EXPRESSION_BUILDER_Power = "power";
    protected static final String EXPRESSION_BUILDER_Power_Sign = "^";
    protected static final String EXPRESSION_BUILDER_Min = "min";
    protected static final String EXPRESSION_BUILDER_Max = "max";
    protected static final String EXPRESSION_BUILDER_Negate = "negate";
    protected static final String EXPRESSION_BUILDER_Abs = "abs";
    protected static final String EXPRESSION_BUILDER_Mod = "mod";
    protected static final String EXPRESSION_BUILDER_Floor = "floor";
    protected static final String EXPRESSION_BUILDER_Ceiling = "ceiling";
    protected static final String EXPRESSION_BUILDER_Log = "log";
    protected static final String EXPRESSION_BUILDER_Exp = "exp";
    protected static final String EXPRESSION_BUILDER_Sqrt = "sqrt";
    protected static final String EXPRESSION_BUILDER_Log2 = "log2";
    protected static final String EXPRESSION_BUILDER_Log10 = "log10";
    protected static final String EXPRESSION_BUILDER_Sinh = "sinh";
    protected static final String EXPRESSION_BUILDER_Cosh = "cosh";
    protected static final String EXPRESSION_BUILDER_Tanh = "tanh";
    protected static final String EXPRESSION_BUILDER_Sin = "sin";
    protected static final String EXPRESSION_BUILDER_Cos = "cos";
    protected static final String EXPRESSION_BUILDER_Tan = "tan";

    protected static final String EXPRESSION_BUILDER_Boolean_operators = "Boolean Operators";
    protected static final String EXPRESSION_BUILDER_And = "and";
    protected static final String EXPRESSION_BUILDER_Or = "or";
    protected static final String EXPRESSION_BUILDER_Not = "not";

    protected static final String EXPRESSION_BUILDER_Comparison_operators = "Comparison Operators";
    protected static final String EXPRESSION_BUILDER_Equal = "==";
    protected static final String EXPRESSION_BUILDER_Less = "<";
    protected static final String EXPRESSION_BUILDER_Greater = ">";
    protected static final String EXPRESSION_BUILDER_Not_equal = "!=";
    protected static final String EXPRESSION_BUILDER_Less_equal = "<=";
    protected static final String EXPRESSION_BUILDER_Greater_equal = ">=";

    protected static final String EXPRESSION_BUILDER_Boolean_distributions = "Boolean Distributions";
    protected static final String EXPRESSION_BUILDER_Noisy_or = "Noisy Or";
    protected static final String EXPRESSION_BUILDER_NoisyOr = "NoisyOR";
    protected static final String EXPRESSION_BUILDER_If_then_else = "If-then-else";
    protected static final String EXPRESSION_BUILDER_If = "if";

    protected static final String EXPRESSION_BUILDER_Continuous_distributions = "Continuous Distributions";
    protected static final String EXPRESSION_BUILDER_Normal = "Normal";
    protected static final String EXPRESSION_BUILDER_LogNormal = "LogNormal";
    protected static final String EXPRESSION_BUILDER_Beta = "Beta";
    protected static final String EXPRESSION_BUILDER_Gamma = "Gamma";
    protected static final String EXPRESSION_BUILDER_Exponential = "Exponential";
    protected static final String EXPRESSION_BUILDER_Weibull = "Weibull";
    protected static final String EXPRESSION_BUILDER_Uniform = "Uniform";
    protected static final String EXPRESSION_BUILDER_Triangular = "Triangular";
    protected static final String EXPRESSION_BUILDER_PERT = "PERT";

    protected static final String EXPRESSION_BUILDER_Distribution = "Distribution";

    protected static final String EXPRESSION_BUILDER_Ceil = "ceil";
    protected static final String EXPRESSION_BUILDER_Operators = "Operators";
    protected static final String EXPRESSION_BUILDER_Truncate = "truncate";

    protected static final String EXPRESSION_BUILDER_Specify_arguments = "Specify Arguments";

    protected static final String EXPRESSION_BUILDER_Arguments = "Arguments";
    protected static final String EXPRESSION_BUILDER_Select = "Select...";

    protected static final String EXPRESSION_BUILDER_Optional_arguments = "(*): Optional";

    protected static final String EXPRESSION_BUILDER_Parents = "Parents";

    protected static final String EXPRESSION_BUILDER_Insert = "Insert";
    protected static final String EXPRESSION_BUILDER_Inhibitor_probabilities = "Inhibitor Probabilities";
    protected static final String EXPRESSION_BUILDER_Current_inhibitor = "Current Inhibitor";
    protected static final String EXPRESSION_BUILDER_Default_inhibitor = "Default Inhibitor";
    protected static final String EXPRESSION_BUILDER_Next = "Next";

    /**
     * Indexed as [argument position][column]. There are four rows, one per argument position, and
     * each row has 23 columns that must stay aligned across rows. An empty string means the column
     * takes no argument at that position. A trailing * marks an optional argument, as
     * EXPRESSION_BUILDER_Optional_arguments says.
     */
    protected static final String[][] EXPRESSION_BUILDER_terms = {
        {"Term", "1st Term", "1st Term", "1st Term", "if", "Base", "1st Term", "1st Term",
         "X", "n", "Mean", "Mean", "Alpha", "Shape", "Lambda", "Lower",

         "Lower", "Min", "r", "p", "Shape", "Mean", "Boolean Expression"},
        {"", "2nd Term", "2nd Term", "2nd Term", "then", "Operand", "2nd Term", "2nd Term",
         "", "p", "", "Variance", "Beta", "Scale", "Location*", "Upper",

         "Mode", "Mode", "p", "", "Scale", "Variance", ""},
        {"", "", "3rd Term", "3rd Term", "else", "", "3rd Term*", "3rd Term*",
         "", "", "", "", "Lower*", "Location*", "", "",
         "Upper", "Max", "", "", "Location*", "Location*", ""},
        {"", "", "", "4th Term", "", "", "4th Term*", "",
         "", "", "", "", "Upper*", "", "", "", "", "Shape*", "", "",
         "", "", ""}
    };

    protected static final String EXPRESSION_BUILDER_Default_parameter_explanation = "The parameters are not specified correctly";

/**
The mouse cursor's hot-spot location.
 */
    protected static final Point SELECT_CURSOR_HOTSPOT = new Point(5, 0);
/**
The mouse cursor's hot-spot location.
 */
    protected static final Point TOOL_CURSORS_HOTSPOT = new Point(6, 6);
/**
The mouse cursor's hot-spot location.
 */
    protected static final Point INSTANCE_CURSORS_HOTSPOT = new Point(15, 15);
/**
The mouse cursor's hot-spot location.
 */
    protected static final Point INTERFACE_CURSORS_HOTSPOT = new Point(15, 15);

    /**
     * readImageIcon returns null when the resource is missing, and getImage() on the next line
     * then throws during class initialisation. Every icon named here must therefore be present for
     * this class to load. With assertions enabled, the failure comes out of readImageIcon as an
     * AssertionError instead.
     */
    public static final ImageIcon SELECT_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.FINGER_CURSOR.getValue());
    protected static final Image SELECT_CURSOR_IMAGE = SELECT_CURSOR.getImage();

    public static final ImageIcon MOVE_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.HAND_CURSOR.getValue());
    protected static final Image MOVE_CURSOR_IMAGE = MOVE_CURSOR.getImage();

    public static final ImageIcon DCN_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.DCN_CURSOR.getValue());
    protected static final Image DCN_CURSOR_IMAGE = DCN_CURSOR.getImage();

    public static final ImageIcon CCN_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.CCN_CURSOR.getValue());
    protected static final Image CCN_CURSOR_IMAGE = CCN_CURSOR.getImage();

    public static final ImageIcon DDN_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.DDN_CURSOR.getValue());
    protected static final Image DDN_CURSOR_IMAGE = DDN_CURSOR.getImage();

    public static final ImageIcon UTIL_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.UTIL_CURSOR.getValue());
    protected static final Image UTIL_CURSOR_IMAGE = UTIL_CURSOR.getImage();

    public static final ImageIcon FUNCTION_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.FUNCTION_CURSOR.getValue());
    protected static final Image FUNCTION_CURSOR_IMAGE = FUNCTION_CURSOR.getImage();

    public static final ImageIcon DISCRETE_FUNCTION_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.DISCRETE_FUNCTION_CURSOR.getValue());
    protected static final Image DISCRETE_FUNCTION_CURSOR_IMAGE = DISCRETE_FUNCTION_CURSOR.getImage();

    public static final ImageIcon INSTANCE_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.INSTANCE_CURSOR.getValue());
    protected static final Image INSTANCE_CURSOR_IMAGE = INSTANCE_CURSOR.getImage();

    public static final ImageIcon LINK_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.LINK_CURSOR.getValue());
    protected static final Image LINK_CURSOR_IMAGE = LINK_CURSOR.getImage();

    public static final ImageIcon INSTANCE_COLLAPSE_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.COLLAPSE.getValue());
    protected static final Image INSTANCE_COLLAPSE_CURSOR_IMAGE = INSTANCE_COLLAPSE_CURSOR.getImage();

    public static final ImageIcon INSTANCE_EXPAND_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.EXPAND.getValue());
    protected static final Image INSTANCE_EXPAND_CURSOR_IMAGE = INSTANCE_EXPAND_CURSOR.getImage();

    public static final ImageIcon INTERFACE_LEFT_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.INTERFACE_LEFT_CURSOR.getValue());
    protected static final Image INTERFACE_LEFT_CURSOR_IMAGE = INTERFACE_LEFT_CURSOR.getImage();

    public static final ImageIcon INTERFACE_RIGHT_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.INTERFACE_RIGHT_CURSOR.getValue());
    protected static final Image INTERFACE_RIGHT_CURSOR_IMAGE = INTERFACE_RIGHT_CURSOR.getImage();

    public static final ImageIcon HOURGLASS_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.HOURGLASS_CURSOR.getValue());
    protected static final Image HOURGLASS_CURSOR_IMAGE = HOURGLASS_CURSOR.getImage();

    public static final ImageIcon TEXTLABEL_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.TEXTLABEL_CURSOR.getValue());
    public static final ImageIcon IMAGECOMPONENT_CURSOR = readImageIcon("/icons/30px/" + GarverenIcons.IMAGECOMPONENT_CURSOR.getValue());
    protected static final Image TEXTLABEL_CURSOR_IMAGE = TEXTLABEL_CURSOR.getImage();

    /*************************************************************
     * The color of the Bug Report TextArea
     ************************************************************/
    protected static final Color BUG_REPORT_TEXT_AREA_COLOR = Color.white;

    /*************************************************************
     * The printing margins.
     ************************************************************/
    protected static final int PRINT_X_MARGIN = 50;
    protected static final int PRINT_Y_MARGIN = 50;
    /*************************************************************
     * The ratio of the beginning arc in instance nodes.
     ************************************************************/
    protected static final double INSTANCE_NODE_ARC_RATIO = 0.75;
    /*************************************************************
     * 'minimum corner distance' for links.
     ************************************************************/
    protected static final int ARROW_MIN_CORNER_DIST = 10;
    /*************************************************************
     * The default values for lists of input and output nodes
     ************************************************************/
    protected static final String INPUT_ORDER = "HR_Input_Order";
    protected static final String OUTPUT_ORDER = "HR_Output_Order";
    /**
    The default color used to draw links.
     */
    protected static final Color CERTAIN_DIRECTED_LINK_COLOR = new Color(50, 50, 50);
    /**
    The default color used to draw links.
     */
    protected static final Color CERTAIN_UNDIRECTED_LINK_COLOR = new Color(50, 50, 50);
    /**
    The threshold for the exponent to be used when given a singular (or almost singular) case.
     */
    protected static final double CONFLICT_EXP_THRESHOLD = 0.001;
    /**
    The display threshold for the exponent to be used when given a singular (or almost singular) case.
     */
    protected static final double CONFLICT_DISPLAY_THRESHOLD = 0.1;


    /*********** Start Of StochasticSimulation Dlg Constants and Ints *******************/
// STOCHASTIC SIMULATION
    protected static final int SE_no_propagations_warning_threshold = 100;
    /**
    For more than SE_MAX_PROPAGATIONS_BEFORE_WARNING propagations, warn user
     */
    public static final int SE_MAX_PROPAGATIONS_BEFORE_WARNING = 100;
    /*********** End Of Stochastic Simulation Dlg Constatns And Ints ********************/
// ********************************************************************************************        
// Constants for Incremental Updating
    protected static final String NODE_INFORMATION_evidence = "e";
    protected static final String NODE_INFORMATION_finding = "f";
// ********************************************************************************************        
// Constants for Data Cases
    protected static final String DCP_Case_Database = "Case Database";
    protected static final String DCP_Case_Insert = "Insert cases to database";
    protected static final String DCP_Msg_Connect = "Connect to a database";
    protected static final String DCP_Connect = "Connect";
    protected static final String DCP_Msg_Database_Properties_Error = "URL, Username and Password required.";
    protected static final String DCP_Msg_Database_Type_Error = "The database is not empty and is not a case database";
    protected static final String DCP_Variance = "variance";
    protected static final String JDBC_Msg_Error1 = "Unable to use the database.\nThe classes for the driver could not be found.\nMake sure that your classpath is set up to include these.";
    protected static final String JDBC_Msg_Error2 = "Unable to use the database.\nMake sure the database driver directory is set in preferences.\n";
    protected static final String JDBC_Msg_Error3 = " Unable to connect to database \n";
    protected static final String JDBC_Msg_Error4 = "Error, could not add URL to system classloader";
// *******************************************************************************************        
// Constants for Sensitivity Analysis
    protected static final String SA_Title = "Parameter Sensitivity Analysis";
// *******************************************************************************************        
// Constants for Policies
    protected static final String POLICIES = "Policy";
    protected static final String POLICIES_for = "Policy for ";
    protected static final String POLICIES_Show = "Show Policy";

    public static Module getModule() {
        return GarverenGUIConstants.class.getModule();
    }

    public static InputStream getInputStream(String filePath) throws IOException {
        // Returns null rather than throwing when the resource is absent.
        return getModule().getResourceAsStream(filePath);
    }

    public static Themes getTheme(String theme) {
        // Defaults to WHITE when no theme's display value equals the argument, including a null
        // argument. Matching is exact and case-sensitive against getValue(): "Dark" matches DARK,
        // but "dark" gives WHITE.
        AtomicReference<Themes> atomicTheme = new AtomicReference<>(Themes.WHITE);
        Arrays.stream(Themes.values())
                .filter(t -> t.getValue().equals(theme))
                .findFirst()
                .ifPresent(atomicTheme::set);

        return atomicTheme.get();
    }

    /**
     * Load default language strings
     * @param strings
     * @return
     */
    private static Properties loadDefaultLanguage(Properties strings) {
        // Clears the given table and refills it from the classpath resource /i18n/en_US.xml. Any
        // failure, including a missing resource, shows a modal error and ends the JVM with status
        // 0. Runs during class initialisation through the strings field, and again from
        // setLanguage.
        String fileName = "?";
        strings.clear();

        try {
            fileName = DEFAULT_LANG;
            strings.clear();
            strings.loadFromXML(readURL(DEFAULT_LANG).openStream());
        } catch (Exception e) {
            e.printStackTrace();
            String msg = "" +
                    "Error loading default language file '" + fileName + "':\n" +
                    "\n" +
                    e.getMessage() + "\n";

            Throwable th = e.getCause();
            String userDirPath = System.getProperty("user.dir");

            // The working directory is added to the message only in debug mode.
            if (d.isDebugMode()) {
                msg += "user.dir: " + userDirPath;
            }

            // Adds some extra info.
            if (th != null && th instanceof SAXParseException) {
                SAXParseException spe = (SAXParseException) th;
                msg += "line:" + spe.getLineNumber() + ", col:" + spe.getColumnNumber();
            }

            JOptionPane.showMessageDialog(null, msg + "\n\n[Click 'OK' to terminate]", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }

        d.log("returning from default language");
        return strings;
    }

    /**
     * The returned list holds at most DEFAULT_LANG, and only when that resource resolves.
     */
    private static List<String> getLanguageFileNamesFromURL() {
        var filesList = new ArrayList<String>();
        try {
            if (readURL(DEFAULT_LANG) != null) {
                filesList.add(DEFAULT_LANG);
            }
        } catch (Exception e) {
            d.log("Error loading file name");
        }
        return filesList;
    }


    /**
     * Searches only system modules, that is, modules in the runtime image. The listing is
     * collected inside the try because the reader is closed when the block ends. An I/O error is
     * rethrown unchecked, and an absent module gives an empty list.
     */
    private static List<String> getLanguageFileNamesFromModuleResources(String moduleName) {
        var module = ModuleFinder.ofSystem().find(moduleName);

        if (module.isPresent()) {
            assert module.isPresent(): "Module '" + moduleName + "' Not Found By Module Finder.";
            ModuleReference ref = module.get();
            try(ModuleReader reader = ref.open()){
                List<String> resources = reader.list()
                        .filter(resource -> resource.endsWith(XML_SUFFIX))
                        .filter(resource -> resource.startsWith(XML_FOLDER_NAME))
                        .map(resource -> resource)
                        .collect(Collectors.toList());

                return resources;
            } catch (IOException ioException){
                throw new UncheckedIOException(ioException);
            }
        }
        else {
            assert !module.isPresent() : "Module '" + moduleName + "' Not Found By Module Finder.";
            return new ArrayList<String>();
        }
    }

    /**
     * Returns base names: "fr_FR.xml" becomes "fr_FR". Only files ending in .xml count. The set is
     * empty when HUGINHOME is null or the directory is absent.
     */
    private static HashSet<String> getLanguagesFromFileSystem() {
        HashSet<String> languagesInFileSystem = new HashSet<>();

        if (HUGINHOME == null) {
            if(d.isDebugMode()) d.log("WARNING: HUGINHOME WAS NOT SET! UNABLE TO APPEND EXTRA LANGUAGE FILES");
            return languagesInFileSystem;
        }

        // Uses the path fixed at class load, even if HUGINHOME has been reassigned since.
        File langDir = new File(LANG_XML_PATH);
        if (langDir.exists() && langDir.isDirectory()) {
            d.log("file exists");
            File[] allFiles = langDir.listFiles();
            for(File f : allFiles){
                String fileName = f.getName();
                if(fileName.endsWith(XML_SUFFIX)){
                    languagesInFileSystem.add(fileName.substring(0,fileName.length() - XML_SUFFIX.length()));
                }
            }
        }

        return languagesInFileSystem;
    }

    private static HashSet<String> getLanguagesFromResources() {
        HashSet<String> languagesInResources = new HashSet<>();
        List<String> filesList = new ArrayList<>();


        // On macOS the default file is assumed present, without a resource lookup.
        if(System.getProperty("os.name").toLowerCase().contains("mac")) {
            filesList.add(DEFAULT_LANG);
        } else {
            filesList = getLanguageFileNamesFromURL();
        }

        // "/i18n/en_US.xml" becomes "en_US". replace removes every occurrence of each pattern, not
        // only the one at the end.
        filesList.stream().forEach(fileName -> languagesInResources.add(fileName.replace(XML_SUFFIX, "").replace(XML_FOLDER_NAME + "/", "")));

        return languagesInResources;
    }

    /**
     * Returns the languages whose files are found in the file system, plus the built-in default.
     * @return array containing languages found
     */
    private static String[] getAvailableLanguages() {
        // This is a HashSet, so the order is unspecified and "en_US" appears once even when an
        // en_US.xml file also exists.
        var languagesInClasspath = getLanguagesFromFileSystem();

        // Note en_US is built-in default which should always be there.
        languagesInClasspath.add("en_US");
        return languagesInClasspath.toArray(new String[languagesInClasspath.size()]);
    }


    /**
     * Load strings from another language, if available.
     *
     * @param lang
     */
    public static void setLanguage(String lang) {
        // Two sources are tried in order. First a file i18n/<lang>.xml relative to the working
        // directory, then the classpath resource /i18n/<lang>.xml. Neither path uses HUGINHOME.
        String fileName = "";
        Exception ex = null;
        fileName = "i18n" + File.separatorChar + lang + XML_SUFFIX;

        File langFile = new File(fileName);

        boolean loaded = false;
        try {
            if (langFile.exists() && langFile.isFile()) {
                // The table is cleared before each load. A failed parse therefore leaves it empty
                // or partial until the default language is reloaded below.
                strings.clear();
                strings.loadFromXML(new FileInputStream(langFile));
                loaded = true;
            }
        } catch (Exception e) {
            ex = e;
        }

        if (!loaded) {
            try {
                fileName = XML_FOLDER_NAME + "/" + lang + XML_SUFFIX;
                strings.clear();
                // readURL returns null for a missing resource. openStream then throws a
                // NullPointerException with no cause, which the message below reports as a
                // possibly missing file.
                var fis = readURL(fileName).openStream();
                strings.loadFromXML(fis);
                loaded = true;
                ex = null;
            } catch (Exception e) {
                ex = e;
            }
        }

        // ex keeps the exception from a failed attempt. A successful classpath attempt clears it,
        // so this dialog shows only when no source could be loaded.
        if (ex != null) {
            String msg = "" +
                    "Error loading language file '" + fileName + "':\n" +
                    "\n" +
                    ex.getMessage() + "\n";

            Throwable th = ex.getCause();
            if (th != null && th instanceof SAXParseException) {
                SAXParseException spe = (SAXParseException) th;
                msg += "line:" + spe.getLineNumber() + ", col:" + spe.getColumnNumber();
            } else {
                msg += "File may be missing?";
            }

            JOptionPane.showMessageDialog(null, msg +
                    "\n\n[Click 'OK' to load default language settings instead]", "Error", JOptionPane.ERROR_MESSAGE);
        }

        // In that case the default language replaces whatever the second attempt loaded. If the
        // default cannot be loaded either, loadDefaultLanguage ends the process.
        if (!loaded || ex != null) {
            loadDefaultLanguage(strings);
        }
    }

    /**
     * Returns the localized value of the key=code.
     * Uses an XML language file with keys and values.
     *
     * @param code
     * @return
     */
    private static String getString(String code) {
        // Resolves a value written as a small expression. Parts are joined by '+'; a part in
        // double quotes is literal text, and a bare part is another key that is looked up
        // recursively. Splitting on '+' also cuts apart quoted literals that contain '+', so
        // pieces are joined back into tmp until the trimmed text has an even number of quotes and
        // starts and ends with a quote. Example: let X hold "!" in quotes and the value be "A+B" +
        // X. The split gives three pieces: "A, then B" and X. The first piece waits. The second
        // completes "A+B" and appends A+B. The third resolves X. The result is A+B!.
        try {
            String codeVal = "";
            // For a missing key getProperty returns null, so split throws. The catch below then
            // records the key and returns the error marker instead of failing.
            String[] codeArr = strings.getProperty(code).split("\\+");
            String tmp = "";
            for (int jj = 0; jj < codeArr.length; jj++) {
                if (tmp.length() == 0) {
                    tmp = codeArr[jj];
                } else {
                    tmp = tmp + (jj > 0 ? "+" : "") + codeArr[jj];
                }
                String trimmed = tmp.trim();

                int nQuote = 0;
                for (int mm = 0; mm < trimmed.length(); mm++) {
                    if (trimmed.charAt(mm) == '"') {
                        nQuote++;
                    }
                }

                // trim drops whitespace around parts; only text inside quotes keeps its spaces.
                if (nQuote == 0) {
                    // an unquoted part refers to another key
                    tmp = "";
                    // Key references must not form a cycle. A key that reaches itself recurses
                    // until StackOverflowError, and the catch below does not handle it because it
                    // is an Error. A missing nested key adds its own error marker to the result
                    // and is recorded under its own name.
                    codeVal = codeVal + getString(trimmed);
                } else if (nQuote % 2 == 0 && trimmed.charAt(0) == '"' && trimmed.charAt(trimmed.length() - 1) == '"') {
                    tmp = "";
                    codeVal += trimmed.substring(1, trimmed.length() - 1);
                } else if (jj == codeArr.length - 1) {
                    // error - simply add without error handling
                    codeVal += trimmed.substring(1, trimmed.length() - 1);
                }
            }
            return codeVal;
        } catch (Exception e) {
            // just store code
            missingProperties.add(code);
            return "(i18n error)" + "|||";
        }
    }

    /**
     * Returns the localized version of the key or code. The localized values
     * come from a serialized XML file.
     * <pre>
     * var original = "Edit";
     * var key = original;
     * var value = getString(key);
     * System.out.println("Translated value for: " + original + "=" + value);
     * </pre>
     * @param code
     * @return
     */
    public static String get(String code) {
        return getString(code);
    }

    /**
     * Uses the % variables as placeholders for the args
     * <pre>
     * var key = "message";
     * var args = new String[2];
     * args[0] = "Edit";
     * args[1] = "Properties";
     * System.err.println("Unable to get: " + key + " with % parameters with arguments: " + get(key, args));
     * </pre>
     *
     * @param code the key for any language code
     * @param o the object array containing any % values defined in the language code.
     * @return
     */
    public static String get(String code, String[] o) {
        // Replaces %0, %1, ... in argument order, each at its first occurrence only. Matching is
        // textual, so with ten or more arguments "%1" would also match the start of "%10".
        // Arguments are quoted so that replaceFirst inserts their backslashes and '$' literally.
        // A null array makes the call fail and return "(i18n error)". A missing key is not caught
        // here: its marker text passes through unchanged.
        try {
            String msg = get(code);
            for (int ii = 0; ii < o.length; ii++) {
                if (o[ii] != null) {
                    msg = msg.replaceFirst("%" + ii, java.util.regex.Matcher.quoteReplacement(o[ii]));
                } else {
                    // A null argument is shown as "<null>".
                    msg = msg.replaceFirst("%" + ii, "<null>");
                }
            }
            return msg;
        } catch (Exception exp) {
            missingProperties.add(code);
            return "(i18n error)";
        }
    }

    /**
     * Logs and returns null when Garveren cannot be loaded by name.
     */
    private static Class<?> getAnchor() {
        try{
            return Class.forName("COM.garveren.HGUI.Garveren");
        } catch (ClassNotFoundException classNotFoundException){
            d.log(classNotFoundException);
            return null;
        }
    }

    /**
     * pkgURL is null when Garveren.class is not found through the system class loader. This method
     * then throws NullPointerException, which the callers shown here catch. The protocol is "jar"
     * for a packaged jar and "jrt" for the runtime image; any other value, such as "file", means
     * exploded classes.
     */
    public static boolean isJAR() {
        return pkgURL.getProtocol().equals("jar");
    }

    public static boolean isJRT() {
        return pkgURL.getProtocol().equals("jrt");
    }

    /**
    Returns the implementation version as an int, or -1 if it cannot be determined
     */
    public static int getImplementationVersion() {
        int result = -1;
        try {
            if (isJAR()) {
                d.log(Package.getPackage("COM.garveren.HGUI"));
                d.log(Package.getPackage("COM.garveren.HGUI").getImplementationVersion());
                // Drops the first five characters of the manifest version and parses the rest. For
                // example, "abcde 42" gives 42. A missing version, a shorter string or non-digits
                // end in the catch, and the result stays -1.
                result = Integer.parseInt(Package.getPackage("COM.garveren.HGUI").getImplementationVersion().substring(5).trim());
            } else if(isJRT()){
                var module = getModule();
                assert module != null;
                var optionalVersion = module.getDescriptor().rawVersion();
                // An absent or non-numeric module version makes parseInt throw, so the result
                // stays -1. A dotted version such as 1.2 also gives -1.
                String version = optionalVersion.isPresent() ? optionalVersion.get() : null;
                int moduleVersion = Integer.parseInt(version);
                result = moduleVersion;
            } else {
                d.log("NEITHER JAR or JRT");
            }

        } catch (Exception ex) {
            d.log("no jar/no jrt");
        }

        return result;
    }

    /**
     * This method will return the SVN info
     *
     * @param prefix the prefix such as "URL:"
     * @return the first line starting with the prefix, or prefix + " ?"
     */
    public static String getSubversionInfo(String prefix) {
        // Returns the whole matching line, prefix included. Returns prefix + " ?" when the
        // resource, its reader or the line is missing.
        BufferedReader in = null;
        String line = null;

        try {
            d.log("reading resource");
            String svnPre = "/debug/svninfo.txt";
            in = getEmbeddedTextResourceReader(svnPre);
            d.log("read resource");

            line = in.readLine();
            while (line != null) {
                if (line.startsWith(prefix)) {
                    return line;
                }
                line = in.readLine();
            }
        } catch (Exception exc) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            ;
        }

        return prefix + " ?";
    }

    /**
     * Returns the value following the given prefix in the file /debug/info.txt.
     *
     * @param prefix the prefix such as "Build date:"
     * @return the trimmed value after the prefix, or null
     */
    public static String getDebugInfoValue(String prefix) {
        // Unlike getSubversionInfo, this strips the prefix: "Build date: X" with prefix "Build
        // date:" gives "X". Returns null for a missing resource or line.
        BufferedReader in = null;
        String line = null;

        try {
            in = getEmbeddedTextResourceReader("/debug/info.txt");
            line = in.readLine();
            while (line != null) {
                if (line.startsWith(prefix)) {
                    return line.substring(prefix.length()).trim();
                }
                line = in.readLine();
            }
        } catch (Exception exc) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * This method will locate a file without worrying whether it is stored
     * in a jar or jrt file.
     *
     * @param path the resource path, such as "/debug/info.txt"
     * @return the reader or null if there was an error
     */
    public static BufferedReader getEmbeddedTextResourceReader(String path) {
        // The caller owns the returned reader and must close it. Decoding uses the platform
        // default charset.
        // The system class loader takes resource names without the leading '/'.
        String name = path.startsWith("/") ? path.substring(1) : path;
        try {
            if (isJAR()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(
                        ClassLoader.getSystemResourceAsStream(name)));

                return in;
            }

            if(isJRT()){
                // Class.getResource treats a leading '/' as absolute from the resource root.
                Class<?> cls = Class.forName("COM.garveren.HGUI.Garveren");
                URL resource = cls.getResource(path);
                var inputStream = cls.getResourceAsStream(path);
                var bufferedReader  = new BufferedReader(new InputStreamReader(inputStream));
                return bufferedReader;
            }

            if (ClassLoader.getSystemResource(name) == null) {
                return null;
            }

            // check if file/pathe exists
            File fin = new File(ClassLoader.getSystemResource(name).toURI());
            if (!fin.exists() || !fin.isFile()) {
                return null;
            }

            // read file
            return new BufferedReader(new InputStreamReader(new FileInputStream(fin)));
        } catch (Exception e) {
            d.log("path=" + path);
            d.log(e);
        }

        return null;
    }

    /**
     * This method is used to read information about where updates to this version
     * will be accessible
     *
     * @return http
     */
    public static String UPDATE_URL() {
        // The system property com.garveren.UPDATE_URL points the check elsewhere, e.g. at a file: URL.
        return System.getProperty("com.garveren.UPDATE_URL", "https://download.vendor.example/pub/updates.xml");
    }

    /**
     * Returns the target version name of this build variant, such
     * as the SelSus, OpenNESS, AMIDST or normal version.
     *
     * @return hgui
     */
    public static String UPDATE_TARGETVERSION() {
        // Selsus wins over openness, which wins over amidst. A 64-bit openness build gives
        // "hgui_openness64_98"; a plain build that is not 64-bit gives "hgui_98".
        String bitPString = Platform.bit64 ? "64" : "";

        String ans = "hgui" + bitPString;

        if (Platform.selsus) {
            ans = "hgui_selsus" + bitPString;
        } else if (Platform.openness) {
            ans = "hgui_openness" + bitPString;
        } else if (Platform.amidst) {
            ans = "hgui_amidst" + bitPString;
        }

        ans = ans + "_" + GUI_VERSION_SHORT;

        return ans;
    }

    /**
     * This method should return a printable userinfo text with the following code
     * fields in the following order
     * <ul>
     *   <li>Software id (MAC addr)</li>
     *   <li>The actual license</li>
     *   <li>The user name</li>
     *   <li>The name of the organization</li>
     *   <li>Targeted gui version</li>
     *   <li>Current implementation version</li>
     *   <li>OS</li>
     *   <li>Arch</li>
     * </ul>
     *
     * @param createBase64 set to true if the code should be base64 encoded
     * @return
     */
    protected static String getUserInfo(boolean createBase64) {
        try {
            String machineId = "MAC=" + MacAddress.macAddress;
            String licenseId = "License=" + NetworkModel.getPackageName();
            String usernameId = "Username=" + NetworkModel.getUserName();
            String organizationId = "Organisation=" + NetworkModel.getOrganization();
            String guiVersion = "GUI=" + UPDATE_TARGETVERSION();
            String buildVersion = "BUILD=" + getImplementationVersion();
            String osId = "OS=" + System.getProperty("os.name") + " " + System.getProperty("os.version");
            String archId = "Arch=" + System.getProperty("os.arch");
            // Fields are joined with ';', so any ';' inside a value becomes ':' to keep the split
            // unambiguous. The MAC field is not rewritten. Any exception makes the method return
            // null.
            String info = machineId + ";" + licenseId.replace(';', ':') +
                    ";" + usernameId.replace(';', ':') +
                    ";" + organizationId.replace(';', ':') +
                    ";" + guiVersion.replace(';', ':') +
                    ";" + buildVersion.replace(';', ':') +
                    ";" + osId.replace(';', ':') +
                    ";" + archId.replace(';', ':');

            if (!createBase64) {
                return info;
            }

            // encode as base64
            return Base64.encodeBytes(info.getBytes(), 16);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * This method will return the debug info file as a string
     *
     * @return the content of file debug/info.txt
     */
    protected static String getDebugInfoAtMakeTime() {
        String str = "";
        String file = "debug/info.txt";
        // The resource name has no leading '/' and is resolved by the system class loader. A
        // missing resource fails inside the constructor, and the error text is appended to the
        // returned string instead of being thrown.
        try (InputStreamReader isr = new InputStreamReader(ClassLoader.getSystemResourceAsStream(file));
             BufferedReader in = new BufferedReader(isr)) {
            String inS = in.readLine();
            while (inS != null) {
                str += inS + "\n";
                inS = in.readLine();
            }
        } catch (Exception e) {
            str += " (error reading '" + file + "' " + e + ")\n";
        }
        return str;
    }

    public static ImageIcon readImageIcon(String path) {
        try{
            URL file = readURL(path);
            // Checked only with -ea, and the AssertionError is not caught below. Without
            // assertions, a null URL makes the ImageIcon constructor throw, and the method returns
            // null.
            assert(file != null): "resource was null: " + path;

            return new ImageIcon(file);
        } catch (Exception e){
            d.log(e);
            return null;
        }
    }

    public static URL readURL(String path) {
        try{
            Class<?> cls = Class.forName("COM.garveren.HGUI.GarverenGUIConstants");
            // These checks run only with -ea. They propagate as AssertionError, since the catch
            // handles Exception only.
            assert getModule() != null: "module was null";
            assert getModule().getClassLoader() != null: "ClassLoader was null";
            // The leading '/' makes the path absolute from the resource root rather than relative
            // to this class's package. Returns null when nothing is found.
            return cls.getResource(path);
        } catch (Exception e){
            d.log(e);
            return null;
        }
    }

    public static Cursor createCustomCursor(Component component, ImageIcon icon, String name, Point point) {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The toolkit picks the nearest supported cursor size. The icon is painted unscaled at
        // 0,0, so a larger icon is clipped and a smaller one leaves transparent pixels. If custom
        // cursors are unsupported, the size is 0×0 and the BufferedImage constructor throws
        // IllegalArgumentException.
        Dimension validDimension = toolkit.getBestCursorSize(icon.getIconWidth(), icon.getIconHeight());
        BufferedImage image = new BufferedImage(validDimension.width, validDimension.height, BufferedImage.TYPE_INT_ARGB_PRE);

        Graphics graphics = image.getGraphics();
        icon.paintIcon(component, graphics, 0, 0);

        return toolkit.createCustomCursor(image, point, name);
    }

    /**
     * getTheme matches on value, so renaming a value changes which stored theme strings are
     * recognised.
     */
    public enum Themes {
        DARK("Dark"),
        WHITE("White"),
        CLASSY("Classy"),
        ALUOXIDE("AluOxide"),

        GREEN("Green"),
        BLUE("Blue");


        private String value;

        Themes(String value){
            this.value = value;
        }

        /**
         * Returns the display value, so list and combo box renderers show "Dark" rather than the
         * constant name.
         */
        @Override
        public String toString(){
            return value;
        }

        public String getValue(){
            return value;
        }
    }
}
