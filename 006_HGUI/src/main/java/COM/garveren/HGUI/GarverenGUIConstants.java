/*
 * Holds the GUI's shared settings as static fields and resolves localized text from an XML
 * property file chosen by the current locale. Static fields initialize in textual order when the
 * class loads: the locale table, then the property set read by createProperties, then the
 * missing-key list, then the constants filled through get, and after them the menu indices, key
 * strokes, preference defaults, fonts and cursor images. getString builds a value from "+"-joined
 * pieces, taking quoted pieces as text and bare pieces as further keys, and get(key, args) adds
 * positional %n substitution on top. setLanguage switches locale and reloads the same Properties
 * object in place, but fields already filled from get keep the text of the locale active at class
 * load. A lookup that throws an exception returns the marker "(i18n error)" and records its key in
 * missingProperties.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Has only static members and no explicit constructor, so callers read the fields directly or
 * through get. Loading the class runs every initializer below, including the property file read,
 * the UIManager font lookups and the cursor image loads, so the look and feel and the class path
 * resources must be in place before the first access. Static final primitives and strings are
 * compile-time constants, and classes that read them keep the inlined value until they are
 * recompiled.
 */
public class GarverenGUIConstants
{
	/**
	 * Index into languages of the active locale. setLanguage stores it before indexing the array,
	 * so an out-of-range number stays here even though currentLocale keeps its old value and the
	 * resulting exception is caught.
	 */
	private static int localeNumber = 0;
	/**
	 * Locales selectable by setLanguage, in index order: 0 is en_US and 1 is the second entry.
	 * Each entry needs a matching resource i18n/Constants_<language>_<country>.xml, since the file
	 * name is built from the locale's language and country.
	 */
	private static Locale[] languages = {
		new Locale("en","US") , new Locale("jp","JP")
	};

	/**
	 * Must stay below languages because field initializers run in textual order; placed above it,
	 * languages would still be null here and class loading would fail.
	 */
	private static Locale currentLocale = languages[0];
	
	/**
	 * Read by createProperties and setLanguage to build the file name and by getString for its log
	 * message.
	 */
	public static Locale getCurrentLocale() { return currentLocale; }


	/**
	 * Returns a fresh property set for the current locale; for en_US it reads
	 * i18n/Constants_en_US.xml from the system class path in the XML format of
	 * Properties.loadFromXML. When the resource is absent or malformed, the exception is reported
	 * and printed and the method returns null, so the caller must accept a null result.
	 */
	public static Properties createProperties() {
		Properties properties = new Properties();
		String fileName;
		try {
			String localeString = "_" + getCurrentLocale().getLanguage() + "_" + getCurrentLocale().getCountry();
			fileName = "Constants" + localeString + ".xml";
			properties.clear();
			// getSystemResourceAsStream returns null for a missing file, and loadFromXML then
			// throws, which the catch turns into the null result.
			properties.loadFromXML(ClassLoader.getSystemResourceAsStream("i18n/" + fileName));
			} catch (Exception ex) {
			new GarverenGUIError(ex);
			System.out.println(ex);
			return null;
			}
		return properties;
	}


	/**
	 * Filled once at class load and afterwards reloaded in place by setLanguage. If the first load
	 * fails it stays null: each getString call then throws inside its try and returns the marker,
	 * and setLanguage stops at clear without installing any table.
	 */
	private static Properties strings = createProperties();
	
	/**
	 * Switches to languages[localnr] and reloads strings from that locale's file. The steps run in
	 * order and stop at the first exception: index and locale are set first, then the table is
	 * cleared, then loaded, and missingProperties is emptied only after a successful load. A
	 * missing file therefore leaves strings empty, so every later get returns the marker until
	 * another call succeeds. Fields such as DESC_SEP_CHAR were resolved at class load and do not
	 * follow the switch.
	 */
	public static void setLanguage(int localnr) {
		try {
			localeNumber = localnr;
			// An index outside 0 to 1 throws here, after localeNumber has already taken the new
			// value.
			currentLocale = languages[localeNumber];
			String localeString = "_" + getCurrentLocale().getLanguage() + "_" + getCurrentLocale().getCountry();
			String fileName = "Constants" + localeString + ".xml";
			// Cleared first because loadFromXML adds to the existing entries; without it, keys
			// found only in the old locale's file would survive into the new one.
			strings.clear();
			// A missing file throws here, after the clear, so strings is left with no entries.
			strings.loadFromXML(ClassLoader.getSystemResourceAsStream("i18n/" + fileName));
			missingProperties.clear();
			} catch (Exception ex ) {
			new GarverenGUIError(ex);
			System.out.println(ex);
		}
	}
	
	/**
	 * Returns the last index passed to setLanguage, or 0 before any call.
	 */
	public static int getLocaleNumber() { return localeNumber; }
	

	// Resolves a property value made of "+"-joined parts: quoted parts are literal text,
	// unquoted parts are keys of other properties.
	private static String getString(String key) {
		// Each pass appends the next split piece to q and tests the trimmed q. No quote at all
		// means a key name, resolved recursively; an even quote count with quotes at both ends
		// means a complete literal, stripped of its outer quotes; anything else means a literal
		// cut by a '+' inside its quotes, so q is kept and the next piece is joined back with the
		// '+' restored.
		try {
			// A missing key makes getProperty return null and split throw, which lands in the
			// catch below. The regex escapes '+' because a bare + is a quantifier.
			String[] v = strings.getProperty(key).split("\\+");
			String r = "";
			String q = "";
			// Example: a value written as "Hello " + NAME + "!" splits into three pieces; the
			// first trims to a quoted literal and adds Hello with its trailing space, the second
			// has no quotes and adds whatever get("NAME") resolves to, and the third adds the
			// exclamation mark.
			for (int i = 0; i < v.length; i++) {
				if (q.length() == 0) {
					q = v[i];
					}
				else {
					// Example: the value "a+b" splits into "a and b". The first piece holds one
					// quote, so q keeps it; the second pass rebuilds q as "a+b", which has two
					// quotes at both ends, so a+b is appended with its plus sign.
					q = q + (i>0 ? "+" : "" )  + v[i];
					}
				// Trimming drops the spaces around "+", so any spacing wanted in the result must
				// sit inside the quotes.
				String s = q.trim();
				int n = 0;
				// Counts every double quote in s, with no escape handling.
				for(int j = 0; j < s.length(); j++) { if( s.charAt(j) == '"' ) { n++; } }
				if( n == 0 ) {
					q = "";
					// Lets a value reuse other keys. An unknown referenced key contributes the
					// marker text to the result and is recorded, while the outer lookup continues.
					// A reference chain must not lead back to its own key: it would recurse until
					// the stack overflows, and StackOverflowError is not an Exception, so the
					// catch below does not take it.
					r = r + getString(s);
					}
				else if( n % 2 == 0 && s.charAt(0) == '"' && s.charAt( s.length() - 1 ) == '"' ) {
					q = "";
					r = r + s.substring(1,s.length()-1);
					}
				else if( i == v.length - 1 ) {
					// Fallback for an unbalanced last piece: the first and last characters are
					// dropped whatever they are, so a piece "ab with only an opening quote adds a.
					// A lone quote character makes substring throw and sends the whole key to the
					// catch.
					r = r + s.substring(1,s.length() - 1);
					}
				}
			// Pieces are joined in order with nothing between them.
			return r;
			} catch (Exception e) { 
			System.out.println("i18n property missing\n"
				+"Locale=" + GarverenGUIConstants.currentLocale.toString() + "\n"
				+"key=" + key + "\n");
			missingProperties.add(key);
			return "(i18n error)";
			}
		}
	
	/**
	 * Public entry for plain lookups; it gives the resolved text, or the marker when resolution
	 * throws an exception.
	 */
	public static String get(String key) { return getString(key); }
	
	/**
	 * Resolves key, then fills placeholders by position: args[0] replaces the first %0, args[1]
	 * the first %1, and so on, one occurrence each. Example: text Open %0 of %1 with args
	 * {"a.net", "3"} becomes Open a.net of 3. A null args array or element throws here and is
	 * caught, recording the key and returning the marker without printing.
	 */
	public static String get(String key, String[] args) {
		try {
			String r = get(key);
			for (int i = 0; i < args.length; i++) {
				// Used as a regex; % and digits carry no special meaning there, so it matches the
				// literal text. %1 also matches the start of %10, so with ten or more arguments
				// the first occurrence in the text decides which one is replaced.
				String q = "%" + i;
				// quoteReplacement keeps any $ or backslash in an argument literal, since
				// replaceFirst would otherwise read them as group references.
				String s = Matcher.quoteReplacement(args[i]); 
				r = r.replaceFirst(q,s);
				}
			return r;
			} catch (Exception e) {
			missingProperties.add(key);
			return "(i18n error)";
			}
		}
	
    /**
     * Keys whose lookup threw, appended on every failure by getString and get(key, args);
     * setLanguage empties it after a successful reload. It must be initialized above DESC_SEP_CHAR
     * and any other field set from get, because a failing lookup during class loading adds to it,
     * and a null list there would turn the failure into a class initialization error.
     */
    public static ArrayList<String> missingProperties = new ArrayList<String>();
    

    /**
     * Resolved once at class load and never updated by setLanguage. If the lookup fails, the
     * separator becomes '(', the first character of the marker; a key that resolves to empty text
     * makes charAt throw and class loading fail.
     */
    public final static char DESC_SEP_CHAR = get("DESC_SEP_CHAR").charAt(0);          // Character used to separate text lines i description string
    /**
     * Like DESC_SEP_CHAR, fixed to the text of the locale active at class load.
     */
    public final static String UNAVAILABLE_IN_EDIT_MODE = get("UNAVAILABLE_IN_EDIT_MODE");

    public static final boolean TIME_STAMPED = false;


    /**
     * APPLICATION_UPDATER_No_Updates_For_Version concatenates GUI_VERSION_NUMBER and so reads "No
     * updates available for Garveren 6.9.".
     */
    public static final String API_VERSION = "6.7";
    /**
     * GUI_VERSION and the updater message below are built from this value, so they change with it
     * after a rebuild.
     */
    public static final String GUI_VERSION_NUMBER = "6.9";
    public static final String GUI_VERSION = GUI_VERSION_NUMBER;
      
    public static final String UPDATE_URL  = "http://www.vendor.example/Products_Services/Products/Update/Beta";
    public static final String UPDATE_JARFILE_PREFIX = "hgui_biotracer_";
    public static final String HTML_HOME = "www.vendor.example";              // Web address

    public static final String HTML_HELP_Dir   = "htmlhelp";             // Default directory for help files
    public static final String HTML_HELP_Index = "index.html";           // Default name of help file


    public final static int   maxPathNameSize = 40;
    public final static String infinity       = "inf";     // String meaning of infinity
    public final static String[] NULL_VALUES = {"n/a", "", "null", "<null>"};                // Accepted words meaning null (NULL, N/A, none or empty)


    /**
     * These labels are fixed English text; unlike the fields resolved through get, they do not
     * change with the locale.
     */
    public static final String SAMPLES_PER_INTERVAL = "Samples / Interval";
    public static final String SAMPLES_PER_INTERVAL_Label = "Specify the number of samples / interval for the model";
    public static final String SAMPLES_PER_INTERVAL_Applied = "Set number of samples / interval to ";
    public static final String str_unable_to_set_samples_interval_ = "Unable to set samples / interval : ";
    public static final String OK_button = "OK";
    public static final String cancel_button = "Cancel";


    ////////////////////////////////    MAIN FRAME    ////////////////////////////////

    protected final static Dimension GUI_FRAME_SIZE = new Dimension(700,600);
    /**
     * Derived from the frame size: 700 - 7 = 693 wide and 600 - 96 = 504 high, so changing
     * GUI_FRAME_SIZE moves the desktop size with it.
     */
    protected final static Dimension DESKTOP_SIZE = new Dimension(GUI_FRAME_SIZE.width-7, 
            GUI_FRAME_SIZE.height-96);  // Allow place for menubar, toolbar and status bar
    protected static final Color BACKGROUND_COLOR = new Color(140, 140, 140);     // Dark grey background

    protected final static String DEFAULT_NET_NAME_PREFIX = "N";
    protected final static String INITIAL_NET_NAME_PREFIX = "unnamed";
    protected final static int INITIAL_PROJECT_FRAME_ID = 1;
    protected final static int PROJECT_FRAME_X_OFFSET = 25;         // Offset for placement of new projects
    protected final static int PROJECT_FRAME_Y_OFFSET = 25;         // Offset for placement of new projects

    /**
     * For a 693 by 504 desktop, 0.75 in each direction gives 519.75 by 378.
     */
    protected final static float PROJECT_FRAME_WIDTH_FRACTION = 0.75F;   // Size of new projects in proportion to size of the desktop
    protected final static float PROJECT_FRAME_HEIGHT_FRACTION = 0.75F;


    /////////////////////////////////    TOOL BAR    ///////////////////////////////

	// Buttons:
    public final static int TOOL_BAR_NewAction_INDEX = 0;
    /**
     * Button positions run 0 to 11, then 13 for the bug report; no constant in this class takes
     * 12.
     */
    public final static int TOOL_BAR_OpenAction_INDEX = 1;
    public final static int TOOL_BAR_SaveAction_INDEX = 2;
    public final static int TOOL_BAR_CopyAction_INDEX = 3;
    public final static int TOOL_BAR_CutAction_INDEX = 4;
    public final static int TOOL_BAR_PasteAction_INDEX = 5;
    public final static int TOOL_BAR_DeleteAction_INDEX = 6;
    public final static int TOOL_BAR_Tile_HorizontalAction_INDEX = 7;
    public final static int TOOL_BAR_Tile_VerticalAction_INDEX = 8;
    public final static int TOOL_BAR_CascadeAction_INDEX = 9;
    public final static int TOOL_BAR_Arrange_IconsAction_INDEX = 10;
    public final static int TOOL_BAR_Structural_LearningAction_INDEX = 11;
    public final static int TOOL_BAR_Bug_ReportAction_INDEX = 13;
    
            
    ////////////////////////////////    MENU BAR    ///////////////////////////////

    protected final static int ACC_MASK = ActionEvent.CTRL_MASK;

    // File menu
    public final static char MENU_FILE_MNEMONIC = 'F';
    public final static String MENU_FILE_DESC = "";
    /**
     * ACC_MASK is ActionEvent.CTRL_MASK, which has the same value as the Ctrl modifier bit that
     * KeyStroke reads, so accelerators built with it are Ctrl plus a key, Ctrl+N here. A modifier
     * of 0, as used for Delete and the function keys, means the key alone.
     */
    public final static int MENU_FILE_New_ACC_KEY = KeyEvent.VK_N;
    public final static KeyStroke MENU_FILE_New_ACCELERATOR = 
            KeyStroke.getKeyStroke(MENU_FILE_New_ACC_KEY, ACC_MASK);
    /**
     * File menu item positions. Values 10 and 14 are not assigned to any constant here, and the
     * recently used list sits last at 20.
     */
    public final static int MENU_FILE_New_INDEX = 0;
    public final static int MENU_FILE_Open_ACC_KEY = KeyEvent.VK_O;
    public final static KeyStroke MENU_FILE_Open_ACCELERATOR = 
            KeyStroke.getKeyStroke(MENU_FILE_Open_ACC_KEY, ACC_MASK);
    public final static int MENU_FILE_Open_INDEX = 1;
    public final static int MENU_FILE_Save_ACC_KEY = KeyEvent.VK_S;
    public final static KeyStroke MENU_FILE_Save_ACCELERATOR = 
            KeyStroke.getKeyStroke(MENU_FILE_Save_ACC_KEY, ACC_MASK);
    public final static int MENU_FILE_Save_INDEX = 2;
    public final static int MENU_FILE_SaveAll_INDEX = 3;
    public final static int MENU_FILE_Save_As_INDEX = 4;
    public final static int MENU_FILE_Save_ClassCollection_INDEX = 5;
    public final static int MENU_FILE_Save_ClassCollection_As_INDEX = 6;
    public final static int MENU_FILE_Structural_Learning_INDEX = 7;
    public final static int MENU_FILE_Close_INDEX = 8;
    public final static int MENU_FILE_Close_ClassCollection_INDEX = 9;
    public final static int MENU_FILE_Simulate_Cases_INDEX = 11;
    public final static int MENU_FILE_Save_Case_INDEX = 12;
    public final static int MENU_FILE_Load_Case_INDEX = 13;
    public final static int MENU_FILE_Print_Network_ACC_KEY = KeyEvent.VK_P;
    public final static KeyStroke MENU_FILE_Print_Network_ACCELERATOR = KeyStroke.getKeyStroke(MENU_FILE_Print_Network_ACC_KEY, ACC_MASK);
    public final static int MENU_FILE_Print_Network_INDEX = 15;
    public final static int MENU_FILE_Print_Node_Table_INDEX = 16;
    public final static int MENU_FILE_Print_Probabilities_INDEX   = 17;
    public final static int MENU_FILE_Save_To_BMP_INDEX = 18;
    public final static int MENU_FILE_Exit_INDEX     = 19;
    public final static int MENU_FILE_recently_used_INDEX = 20;

    // Edit menu
    public final static char MENU_EDIT_MNEMONIC = 'e';
    public final static int MENU_EDIT_Cut_ACC_KEY = KeyEvent.VK_X;
    public final static KeyStroke MENU_EDIT_Cut_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Cut_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Cut_INDEX = 0;
    public final static int MENU_EDIT_Copy_ACC_KEY = KeyEvent.VK_C;
    public final static KeyStroke MENU_EDIT_Copy_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Copy_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Copy_INDEX = 1;
    public final static int MENU_EDIT_Paste_ACC_KEY = KeyEvent.VK_V;
    public final static KeyStroke MENU_EDIT_Paste_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Paste_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Paste_INDEX = 2;
    public final static int MENU_EDIT_Delete_ACC_KEY = KeyEvent.VK_DELETE;
    /**
     * Modifier 0: the Delete key alone, with no Ctrl.
     */
    public final static KeyStroke MENU_EDIT_Delete_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Delete_ACC_KEY, 0);
    public final static int MENU_EDIT_Delete_INDEX = 3;
    public final static int MENU_EDIT_Reverse_Link_INDEX = 4;
    public final static int MENU_EDIT_Absorb_Node_INDEX = 5;
    public final static int MENU_EDIT_Add_State_INDEX = 6;
    public final static int MENU_EDIT_Delete_State_INDEX = 7;

    /**
     * No two Ctrl accelerators in this class share a key: N, O, S, P, X, C, V, W, D, F, G, H, J,
     * K, A, Enter, E, M, U, T, L, R and Backspace are each used once, so a new one must pick
     * another key. The unmodified keys Delete and F1 to F7 are likewise each used once.
     */
    public final static int MENU_EDIT_Select_Tool_ACC_KEY = KeyEvent.VK_W;
    public final static KeyStroke MENU_EDIT_Select_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Select_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Select_Tool_INDEX = 8;
    public final static int MENU_EDIT_Discrete_Chance_Tool_ACC_KEY = KeyEvent.VK_D;
    public final static KeyStroke MENU_EDIT_Discrete_Chance_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Discrete_Chance_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Discrete_Chance_Tool_INDEX = 9;
    public final static int MENU_EDIT_Continuous_Chance_Tool_ACC_KEY = KeyEvent.VK_F;
    public final static KeyStroke MENU_EDIT_Continuous_Chance_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Continuous_Chance_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Continuous_Chance_Tool_INDEX = 10;
    public final static int MENU_EDIT_Link_Tool_ACC_KEY = KeyEvent.VK_G;
    public final static KeyStroke MENU_EDIT_Link_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Link_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Link_Tool_INDEX = 11;
    public final static int MENU_EDIT_Utility_Tool_ACC_KEY = KeyEvent.VK_H;
    public final static KeyStroke MENU_EDIT_Utility_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Utility_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Utility_Tool_INDEX = 12;
    public final static int MENU_EDIT_Decision_Tool_ACC_KEY = KeyEvent.VK_J;
    public final static KeyStroke MENU_EDIT_Decision_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Decision_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Decision_Tool_INDEX = 13;
    public final static int MENU_EDIT_Instance_Tool_ACC_KEY = KeyEvent.VK_K;
    public final static KeyStroke MENU_EDIT_Instance_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Instance_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Instance_Tool_INDEX = 14;

    public final static int MENU_EDIT_Set_Type_INDEX = 15;
    public final static int MENU_EDIT_Input_Output_INDEX = 16;

    public final static int MENU_EDIT_Select_All_ACC_KEY = KeyEvent.VK_A;
    public final static KeyStroke MENU_EDIT_Select_All_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Select_All_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Select_All_INDEX = 17;
    public final static int MENU_EDIT_Node_Properties_ACC_KEY = KeyEvent.VK_ENTER;
    public final static KeyStroke MENU_EDIT_Node_Properties_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Node_Properties_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Node_Properties_INDEX = 18;

    public final static int MENU_EDIT_Make_Input_INDEX = 19;
    public final static int MENU_EDIT_Make_Output_INDEX = 20;
    public final static int MENU_EDIT_Make_Private_INDEX = 21; 


    // View menu
    public final static char MENU_VIEW_MNEMONIC = 'v';
    /**
     * View menu positions 0 to 11 are fixed numbers; from Belief_Precision on, each index is
     * counted from an earlier one, so inserting an entry there shifts all that follow.
     */
    public final static int MENU_VIEW_Toggle_Tables_INDEX    = 0;
    public final static int MENU_VIEW_Show_Tables_INDEX    = 1;
    public final static int MENU_VIEW_Close_Tables_INDEX   = 2;
    public final static int MENU_VIEW_Node_Locator_INDEX   = 3;
    public final static int MENU_VIEW_Toggle_Belief_Bar_INDEX = 4;
    public final static int MENU_VIEW_Expand_Node_List_ACC_KEY = KeyEvent.VK_F3;
    public final static KeyStroke MENU_VIEW_Expand_Node_List_ACCELERATOR = 
            KeyStroke.getKeyStroke(MENU_VIEW_Expand_Node_List_ACC_KEY, 0);
    public final static int MENU_VIEW_Expand_Node_List_INDEX = 5;
    public final static int MENU_VIEW_Collapse_Node_List_ACC_KEY = KeyEvent.VK_F4;
    public final static KeyStroke MENU_VIEW_Collapse_Node_List_ACCELERATOR = 
            KeyStroke.getKeyStroke(MENU_VIEW_Collapse_Node_List_ACC_KEY, 0);
    public final static int MENU_VIEW_Collapse_Node_List_INDEX = 6;
    public final static int MENU_VIEW_TogglePrivateNodes_INDEX = 7;
    public final static int MENU_VIEW_Lock_Evidence_ACC_KEY = KeyEvent.VK_E;
    public final static KeyStroke MENU_VIEW_Lock_Evidence_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Lock_Evidence_ACC_KEY, ACC_MASK);      
    public final static int MENU_VIEW_Lock_Evidence_INDEX = 8; 
    public final static int MENU_VIEW_Show_Monitor_Window_ACC_KEY = KeyEvent.VK_M;
    public final static KeyStroke MENU_VIEW_Show_Monitor_Window_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Show_Monitor_Window_ACC_KEY, ACC_MASK);      
    public final static int MENU_VIEW_Show_Monitor_Window_INDEX = 9;        

    public final static int MENU_VIEW_Hide_Monitor_Window_INDEX = 10;       
    public final static int MENU_VIEW_Update_All_Monitor_Graphs_ACC_KEY = KeyEvent.VK_U;
    public final static KeyStroke MENU_VIEW_Update_All_Monitor_Graphs_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Update_All_Monitor_Graphs_ACC_KEY, ACC_MASK);      
    public final static int MENU_VIEW_Update_All_Monitor_Graphs_INDEX = 11;

    /**
     * One past Update_All_Monitor_Graphs, so 12; Max_Precision follows at 13.
     */
    public final static int MENU_VIEW_Belief_Precision_INDEX = MENU_VIEW_Update_All_Monitor_Graphs_INDEX+1;
    public final static int MENU_VIEW_Belief_Max_Precision_INDEX = MENU_VIEW_Belief_Precision_INDEX+1;
    /**
     * The precision choices are counted from Max_Precision: Prec_0 to Prec_4 are 14 to 18,
     * No_Belief is 19 and Report_Beliefs is 20.
     */
    public final static int MENU_VIEW_Belief_Precision_Prec_0_INDEX = MENU_VIEW_Belief_Max_Precision_INDEX+1; // NB: after Max_Precis.
    public final static int MENU_VIEW_Belief_Precision_Prec_1_INDEX = MENU_VIEW_Belief_Max_Precision_INDEX+2; // NB: after Max_Precis.
    public final static int MENU_VIEW_Belief_Precision_Prec_2_INDEX = MENU_VIEW_Belief_Max_Precision_INDEX+3; // NB: after Max_Precis.
    public final static int MENU_VIEW_Belief_Precision_Prec_3_INDEX = MENU_VIEW_Belief_Max_Precision_INDEX+4; // NB: after Max_Precis.
    public final static int MENU_VIEW_Belief_Precision_Prec_4_INDEX = MENU_VIEW_Belief_Max_Precision_INDEX+5; // NB: after Max_Precis.
    public final static int MENU_VIEW_Belief_Precision_No_Belief_INDEX = MENU_VIEW_Belief_Max_Precision_INDEX+6; // NB: after Max_Precis.
    public final static int MENU_VIEW_Report_Beliefs_INDEX = MENU_VIEW_Belief_Max_Precision_INDEX+7; // NB: after Max_Precis.

    public final static int MENU_VIEW_Show_JunctionTree_ACC_KEY = KeyEvent.VK_T;
    public final static KeyStroke MENU_VIEW_Show_JunctionTree_ACCELERATOR = KeyStroke.getKeyStroke(MENU_VIEW_Show_JunctionTree_ACC_KEY, ACC_MASK);
    /**
     * Continues the count: 13 + 8 = 21. Show_Last_Error is 22, Zoom 23, and the instance, class,
     * component tree and information entries take 24 to 28.
     */
    public final static int MENU_VIEW_Show_JunctionTree_INDEX = MENU_VIEW_Belief_Max_Precision_INDEX+8; // NB: after Max_Precis.
    public final static int MENU_VIEW_Show_Last_Error_ACC_KEY = KeyEvent.VK_F2;
    public final static KeyStroke MENU_VIEW_Show_Last_Error_ACCELERATOR = 
            KeyStroke.getKeyStroke(MENU_VIEW_Show_Last_Error_ACC_KEY, 0);
    public final static int MENU_VIEW_Show_Last_Error_INDEX  = MENU_VIEW_Belief_Max_Precision_INDEX+9; // NB: after Max_Precis.
    public final static int MENU_VIEW_Zoom_INDEX             = MENU_VIEW_Belief_Max_Precision_INDEX+10;

    public final static int MENU_VIEW_Collapse_Instance_Nodes_INDEX  = MENU_VIEW_Belief_Max_Precision_INDEX+11;
    public final static int MENU_VIEW_Expand_Instance_Nodes_INDEX    = MENU_VIEW_Belief_Max_Precision_INDEX+12;
    public final static int MENU_VIEW_Show_class_INDEX		 	   	 = MENU_VIEW_Belief_Max_Precision_INDEX+13;
    public final static int MENU_VIEW_Show_component_tree_INDEX 	 = MENU_VIEW_Belief_Max_Precision_INDEX+14;
    public final static int MENU_VIEW_Information_INDEX              = MENU_VIEW_Belief_Max_Precision_INDEX+15;


    // Network menu
    public final static char MENU_NETWORK_MNEMONIC = 'n';
    /**
     * Network menu positions. D_Relation (7) is declared below D_Separation (8), so the numbers,
     * not the declaration order, fix the positions.
     */
    public final static int MENU_NETWORK_Initialize_INDEX = 0;
    public final static int MENU_NETWORK_Prop_Sum_Normal_INDEX = 1;
    public final static int MENU_NETWORK_Prop_Max_Normal_INDEX = 2;
    public final static int MENU_NETWORK_Prop_Sum_Fast_Retract_INDEX = 3;
    public final static int MENU_NETWORK_Prop_Max_Fast_Retract_INDEX = 4;
    public final static int MENU_NETWORK_Enter_LikeliHood_ACC_KEY = KeyEvent.VK_L;
    public final static KeyStroke MENU_NETWORK_Enter_LikeliHood_ACCELERATOR = KeyStroke.getKeyStroke(MENU_NETWORK_Enter_LikeliHood_ACC_KEY, ACC_MASK);
    public final static int MENU_NETWORK_Enter_Likelihood_INDEX = 5;
    public final static int MENU_NETWORK_Retract_Node_ACC_KEY = KeyEvent.VK_R;
    public final static KeyStroke MENU_NETWORK_Retract_Node_ACCELERATOR = KeyStroke.getKeyStroke(MENU_NETWORK_Retract_Node_ACC_KEY, ACC_MASK);
    public final static int MENU_NETWORK_Retract_Node_INDEX = 6;
    public final static int MENU_NETWORK_D_Separation_INDEX = 8;
    public final static int MENU_NETWORK_D_Relation_INDEX = 7;
    public final static int MENU_NETWORK_D_Connection_Configure_INDEX = 9;

    public final static int MENU_NETWORK_Edit_ACC_KEY = KeyEvent.VK_F5;
    public final static KeyStroke MENU_NETWORK_Edit_ACCELERATOR = 
            KeyStroke.getKeyStroke(MENU_NETWORK_Edit_ACC_KEY, 0);
    public final static int MENU_NETWORK_Edit_INDEX = 10; 

    public final static int MENU_NETWORK_Recompile_ACC_KEY = KeyEvent.VK_F7;
    public final static KeyStroke MENU_NETWORK_Recompile_ACCELERATOR = 
            KeyStroke.getKeyStroke(MENU_NETWORK_Recompile_ACC_KEY, 0);
    public final static int MENU_NETWORK_Recompile_INDEX     = 11; 

    public final static int MENU_NETWORK_Run_mode_ACC_KEY    = KeyEvent.VK_F6;
    public final static KeyStroke MENU_NETWORK_Run_mode_ACCELERATOR = 
            KeyStroke.getKeyStroke(MENU_NETWORK_Run_mode_ACC_KEY, 0);
    public final static int MENU_NETWORK_Run_mode_INDEX      = 12;

    public final static int MENU_NETWORK_Network_Properties_ACC_KEY = KeyEvent.VK_BACK_SPACE;
    public final static KeyStroke MENU_NETWORK_Network_Properties_ACCELERATOR = KeyStroke.getKeyStroke(
            MENU_NETWORK_Network_Properties_ACC_KEY, ACC_MASK);
    public final static int MENU_NETWORK_Network_Properties_INDEX = 13;
    public final static int MENU_NETWORK_Rename_INDEX             = 14;
    public final static int MENU_NETWORK_Traverse_Instance_INDEX  = 15;
    public final static int MENU_NETWORK_Import_Model_Information_INDEX  = 16;
    public final static int MENU_NETWORK_Document_INDEX  		  = 17;  	
    public final static int MENU_NETWORK_Layout_INDEX  			  = 18;  	
    public final static int MENU_NETWORK_Get_Conflict_Resolutions_INDEX = 19;	
    public final static int MENU_NETWORK_Adaptation_INDEX    = 20;    
    public final static int MENU_NETWORK_EM_Learning_INDEX   = 21;
    public final static int MENU_NETWORK_Add_experience_to_all_INDEX = 22;
    public final static int MENU_NETWORK_Add_fading_to_all_INDEX = 23;
    public final static int MENU_NETWORK_Save_Elimination_Order_INDEX = 24;
    public final static int MENU_NETWORK_Value_of_Information_Analysis_INDEX = 25;
    public final static int MENU_NETWORK_Simulate_INDEX = 26;
    public final static int MENU_NETWORK_SE_Analysis_INDEX = 27;
    public final static int MENU_NETWORK_Update_Policies_INDEX = 28;
    /**
     * A fixed English label kept beside its index, as is MENU_NETWORK_XOIModel; neither goes
     * through get.
     */
    public final static String MENU_NETWORK_Convolution = "Convolution";
    public final static int MENU_NETWORK_Convolution_INDEX = 29;        
    public final static String MENU_NETWORK_XOIModel = "XOI Loss Model";
    public final static int MENU_NETWORK_XOIModel_INDEX = 30;          
    public final static int MENU_NETWORK_PMI_INDEX = 31;        
	public final static int MENU_NETWORK_Joint_INDEX = 32;
	public final static int MENU_NETWORK_Correlation_Analysis_INDEX = 33; 
    
    /**
     * An alias: both names give 33, so code using either refers to the same entry.
     */
    public final static int MENU_NETWORK_Correlation_INDEX = MENU_NETWORK_Correlation_Analysis_INDEX;   

	/**
	 * Negative codes -1 to -6, one per node kind, all distinct from NODE_PROPERTIES_no_group_index
	 * at 0.
	 */
	public final static int NETWORK_PROPERTIES_discrete_node_index	 = -1;
	public final static int NETWORK_PROPERTIES_continuous_node_index = -2;
	public final static int NETWORK_PROPERTIES_utility_node_index 	 = -3;
	public final static int NETWORK_PROPERTIES_decision_node_index	 = -4;
	public final static int NETWORK_PROPERTIES_interface_node_index	 = -5;
	public final static int NETWORK_PROPERTIES_instance_node_index	 = -6;
	public final static int NODE_PROPERTIES_no_group_index			 =	0;  


    // General property constants for nodes:
    public final static int MIN_NODE_SIZE = 10;          // When editing the width and height of a node
    public final static int MAX_NODE_SIZE = 300;
    /**
     * Built from MIN_NODE_SIZE and MAX_NODE_SIZE, so it currently reads "between 10 and 300." and
     * follows any change to those limits.
     */
    public static final String ILLEGAL_NODE_SIZE = "Unable to set size of node.\nWidth and height must be " +
            "an integer between " + MIN_NODE_SIZE + " and " + MAX_NODE_SIZE + ".";



	////////////////////////////////    ABOUT DIALOG BOX    ///////////////////////////////

	public static final String APPLICATION_TITLE = "Garveren - Example Vendor Ltd - 2008";
    public static final String ABOUT_TITLE = "About Garveren";
	/**
	 * The version numbers in this text are literals, so they do not follow API_VERSION or
	 * GUI_VERSION_NUMBER.
	 */
	public static final String ABOUT_TEXT = "About Garveren - Example Vendor Ltd - 2008\nGarveren API: version 6.7 (April 10 2007)\n\n"
		+ "Garveren GUI: version 6.9 (April 10 2007)\n\nCopyright \u00a9 1995-2008 Example Vendor Ltd\n\n";
    /**
     * One entry per address line, in display order.
     */
    public static final String[] ABOUT_contact_address = {
        "Example Vendor Ltd",
		"1 Example Street",
		"0000 Example City",
		"Exampleland"
	};
    /**
     * Alternating label and value: each even index holds a label and the odd index after it holds
     * its value, giving four pairs.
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


    ////////////////////////////////    REPORT BUG DIALOG BOX    ///////////////////////////////


	public static final String LOG_default_dir = "logs";
	
	
    ////////////////////////////////    LEARNING    ///////////////////////////////

	protected static final String STRUCTURAL_LEARNING_HELP_PAGE = "help/structuralLearningHelp.html";        

    /**
     * Algorithm codes 1 and 2; a value of 0 matches neither.
     */
    public final static int PC_ALGORITHM  = 1;
    public final static int NPC_ALGORITHM = 2;

    /**
     * The confirmation message below writes 50 into its text rather than building it from this
     * threshold, so both must be changed together.
     */
    public final static int StructuralLearning_no_states_warning_threshold = 50;
    public static final String StructuralLearning_confirm_many_states_msg = "Your data indicates that there are variables with more than 50 states.\n"
            + "This could indicate that the dataset contains continuous variables.\n"
            + "Structure learning with continuous variables is not supported in Garveren.\n\nDo you wish to continue?";
    
    /**
     * Not final: any class can reassign it, and every reader sees the change, since it is one
     * shared static.
     */
    public static String urlList ="";

    /**
     * Mutable shared state, like urlList.
     */
    public static String database_default_dir = "";


    ////////////////////////////////    COMPONENT MANAGEMENT    ///////////////////////////////

    /////////////////
    // Main frames //
    /////////////////

    public static char DECIMAL_SEPARATOR = 
            new DecimalFormatSymbols().getDecimalSeparator();

	//////////////////
    // Node Tables //
    /////////////////

    public final static int SHOW_TABLES_MAX_NEW_BEFORE_WARNING = 10;

    ////////////////////////
    // Belief Monitors  //
    ////////////////////////

    public final static int SHOW_MONITORS_MAX_NEW_BEFORE_WARNING = 25;


	
	    ////////////////////////////////    TABLE MENU    ////////////////////////////////
 
    public final static int MENU_TABLE_Show_probability_tables_INDEX 	= 0;
    public final static int MENU_TABLE_Show_experience_tables_INDEX 	= 1;
    public final static int MENU_TABLE_Show_fading_tables_INDEX 	    = 2;
    public final static int MENU_TABLE_Manual_INDEX  					= 3;
    public final static int MENU_TABLE_Expressions_INDEX				= 4;
    public final static int MENU_TABLE_Build_Expressions_INDEX			= 5;
    public final static int MENU_TABLE_Samples_per_Interval_INDEX		= 6;


	////////////////////////////////    OPTIONS MENU    ////////////////////////////////

    public final static char MENU_OPTIONS_MNEMONIC = 'o';
	public final static int MENU_OPTIONS_Align_INDEX = 0;
    public final static int MENU_OPTIONS_Preferences_INDEX   = 1;


	
    ////////////////////////////////    WINDOWS MENU    ////////////////////////////////

    public final static char MENU_WINDOWS_MNEMONIC = 'i';
    public final static int MENU_WINDOWS_Cascade_INDEX = 0;
    public final static int MENU_WINDOWS_Tile_Horizontal_INDEX  = 1;
    public final static int MENU_WINDOWS_Tile_Vertical_INDEX       = 2;
    public final static int MENU_WINDOWS_Arrange_Icons_INDEX       = 3;
    public final static int MENU_WINDOWS_Close_All_INDEX           = 4;
    
    
    public final static String MENU_WIZARDS = "Wizards";
	public final static char MENU_WIZARDS_MNEMONIC = 'W';
	public final static int MENU_WIZARDS_Learning_INDEX = 0;
	public final static int MENU_WIZARDS_EMLearning_INDEX = 1;
	public final static int MENU_WIZARDS_Analysis_INDEX = 2;	
	public final static int MENU_WIZARDS_Classification_INDEX = 3;
	public final static int MENU_WIZARDS_Adaptation_INDEX = 4;
	public final static int MENU_WIZARDS_Sensitivity_INDEX = 5;


	
    ////////////////////////////////    HELP MENU    ////////////////////////////////

    public final static char MENU_HELP_MNEMONIC = 'h';
    public final static int MENU_HELP_Help_Topics_ACC_KEY       = KeyEvent.VK_F1;
    public final static KeyStroke MENU_HELP_Help_Topics_ACCELERATOR =
                                          KeyStroke.getKeyStroke(MENU_HELP_Help_Topics_ACC_KEY, 0);


    

    ////////////////////////////////    NETWORK DRAWING    ///////////////////////////////

    /////////////////
    // Grid Points //
    /////////////////
    
    
    protected final static int GRID_POINT_CROSS = 1;
    /**
     * Grid style codes 1 to 3. GRID_POINT picks the active style as a final constant, so switching
     * styles means changing its initializer and rebuilding.
     */
    protected final static int GRID_POINT_DOT   = 2;
    protected final static int GRID_POINT_SINGLE_PIXEL = 3;

    protected final static int GRID_SINGLE_PIXEL_FACTOR = 5;  

    // Active setup for grid point
    protected final static int GRID_POINT = GRID_POINT_CROSS;            // Code for active grid style

    protected final static int GRID_POINT_WIDTH  = 3;
    protected final static int GRID_POINT_HEIGHT = 3;


    //////////////////////////////
    // Parameters to Zoom       //
    //////////////////////////////

    protected final static double ZOOM_OUT = 0.900;          // Zoom out factor
    /**
     * Reciprocal of ZOOM_OUT: 1 / 0.9 is 1.1111111111111112 as a double, so one zoom out followed
     * by one zoom in brings the scale back to where it was, up to floating-point rounding.
     */
    protected final static double ZOOM_IN  = 1.1111111111111112; // Zoom in factor

    protected final static double MAX_SCALE_FACTOR = 100.0;     // = 10000%
    protected final static double MIN_SCALE_FACTOR = 0.01;      // =     1%


    // Messages
    protected final static String ZOOMING_ERROR_DESC = "Only positive integers in the range [1..10000] are allowed.\nPlease try again.";
    /**
     * These messages give the limits as the percents 1 and 10000, which are MIN_SCALE_FACTOR 0.01
     * and MAX_SCALE_FACTOR 100.0 times 100; they are literal text and do not follow those
     * constants.
     */
    protected final static String ILLEGAL_NETWORK_SCALING  = "Unable to scale network (1 <= scale factor <= 10000)";
    protected final static String ILLEGAL_MONITOR_SCALING  = "Unable to scale monitor (1 <= scale factor <= 10000)";


    //////////////////////////////
    // Node Tool Tips           //
    //////////////////////////////

    protected final static double             NODE_TOOLTIP_SCALE_THRESHOLD = 0.7;


    // Names prefixing the default names of new nodes
    protected final static String CN_NamePrefix = "C";
    protected final static String UN_NamePrefix = "U";
    protected final static String DN_NamePrefix = "D";
    protected final static String IN_NamePrefix = "I";


    // Scrolling when dragging
    protected final static int SCROLL_INCR = 15;


    // Node Size
    protected final static int DEFAULT_NODE_WIDTH  = 80;
    protected final static int DEFAULT_NODE_HEIGHT = 40;


    //////////////////////////////
    // Default Preferences      //
    //////////////////////////////

    // Group: "Grid"                                                    
    protected final static String DEFAULT_HR_Grid_X              = "40";    
    /**
     * Preference defaults are kept as strings, numbers and on/off flags alike, here grid spacing
     * "40" and flags "0".
     */
    protected final static String DEFAULT_HR_Grid_Y              = "40";
    protected final static String DEFAULT_HR_Grid_GridSnap       = "0";
    protected final static String DEFAULT_HR_Grid_GridShow       = "0";

    // Group: "Font"
    protected final static String DEFAULT_HR_Font_Name        = UIManager.getFont("Label.font").getName();
    /**
     * DEFAULT_HR_Font_Name comes from the look and feel's Label.font at class load. If that key
     * holds no font, getFont returns null and getName throws, so class initialization fails; a
     * later look and feel change does not update the name.
     */
    protected final static String DEFAULT_HR_Font_Size        = "-12"; 
    protected final static String DEFAULT_HR_Font_Weight      = "400"; 
    protected final static String DEFAULT_HR_Font_Italic      = "0"; 


    // Group: "Propagate"
    protected final static String DEFAULT_HR_Propagate_Auto       = "1";     
    protected final static String DEFAULT_HR_Propagate_AutoSum    = "1";    
    protected final static String DEFAULT_HR_Propagate_AutoNormal = "1";
      
 
    // Group: "Compile"                    
    protected final static String DEFAULT_HR_Compile_TriangMethod      = "0";     
    protected final static String DEFAULT_HR_Compile_Compress          = "0";    
    protected final static String DEFAULT_HR_Compile_SaveToMemory      = "0";
    protected final static String DEFAULT_HR_Compile_Approximate       = "0";
    protected final static String DEFAULT_HR_Compile_ApproxEpsilon     = "0.00001";
    protected final static String DEFAULT_HR_Compile_MaxMinimalSeparators = "100000";


    // Group: "Monitor"
    protected final static String DEFAULT_HR_Monitor_AutoUpdGraph      = "0";   
    protected final static String DEFAULT_HR_Monitor_GraphPrecision    = "100";
    protected final static String DEFAULT_HR_Monitor_OpenGraph         = "0";
    protected final static String DEFAULT_HR_Monitor_InitStates        = "5";
    protected final static String DEFAULT_HR_Monitor_InitSD             = "2";



    // Group: "Color"
    protected final static String DEFAULT_HR_Color_DiscreteChance     = "" + 16;
    /**
     * Colour defaults are decimal strings; "" + 16 yields "16".
     */
    protected final static String DEFAULT_HR_Color_ContinuousChance   = "" + 48;
    protected final static String DEFAULT_HR_Color_Decision           = "" + 17;
    protected final static String DEFAULT_HR_Color_Utility            = "" + 36;
    protected final static String DEFAULT_HR_Color_Instance           = "0";
    protected final static String DEFAULT_HR_Color_Interface          = "" + 21;
        
    // Group Label: User defined name
    protected final static String DEFAULT_HR_Groups_UserGroupsNo          = "0";
    protected final static String DEFAULT_HR_Groups_GroupNames            = "";
    protected final static String DEFAULT_HR_Groups_IDs                   = "";
    protected final static String DEFAULT_HR_Group_Color                  = "";
    protected final static String DEFAULT_HR_Groups_GroupColors           = "";

	protected final static String INPUT_ORDER = "HR_Input_Order";
	protected final static String OUTPUT_ORDER = "HR_Output_Order";

	// Group OOBN
	// Boolean value (as integer)
	protected final static String DEFAULT_HR_OOBN_FitExpand = "0";
    protected final static String DEFAULT_HR_OOBN_CheckConsistency = "0";



    // Group: "Zoom"
    // Percent
    protected final static String DEFAULT_HR_Zoom_ZoomFactor  = "100";  


    // Group: Belief Monitors
    protected final static String MONITOR_POPUP_Density = "Density";
    protected final static String MONITOR_POPUP_Discretize = "Discretize";
    protected final static String MONITOR_POPUP_Discretize_Maximum_Entropy = "Maximum Entropy";
    protected final static String MONITOR_POPUP_Discretize_Equi_Distant = "Equi Distant";
    protected final static String MONITOR_POPUP_Discretize_Evidence = "Evidence Specific";
    protected final static String MONITOR_POPUP_Discretize_Restore = "Restore";


    // Group: "Description"
    protected final static String DEFAULT_HR_Desc  = "";

    // Group: Node Table
    protected final static String DEFAULT_HR_Node_TablePrecision = "6";



    ////////////////////////////////    TEXT DISPLAY    ///////////////////////////////
    
    
    // Default font and size
    protected final static FontUIResource defaultFont = (FontUIResource) UIManager.get("Label.font");


    //////////////////////////////
    // STATUS BAR               //
    //////////////////////////////

    protected final static Font  STATUS_BAR_FONT = new Font(defaultFont.getName(), Font.PLAIN, 14);



    //////////////////////////////
    // DESCRIPTION FRAME        //
    //////////////////////////////

    protected final static int DESCRIPTION_FRAME_WIDTH = 225;
    /**
     * The description frame keeps a fixed width of 225, with its height held between 30 and 150.
     */
    protected final static int DESCRIPTION_FRAME_MIN_HEIGHT = 30;
    protected final static int DESCRIPTION_FRAME_MAX_HEIGHT = 150;
    protected final static int DESCRIPTION_X_OFFSET = 10;
    protected final static int DESCRIPTION_Y_OFFSET = -10;
    /**
     * Uses defaultFont, read from UIManager's Label.font at class load and cast to FontUIResource.
     * A look and feel whose Label.font is another Font type makes that cast throw, and a missing
     * entry makes getName throw, here and in STATUS_BAR_FONT. Only the family name is taken; style
     * is plain and size is 14.
     */
    protected final static Font DESCRIPTION_FRAME_FONT = new Font(defaultFont.getName(), Font.PLAIN, 14);
    protected final static Color DESCRIPTION_FRAME_COLOR = new Color(255, 255, 220);


    // Text display in DescriptionFrame:
    protected final static Color DESCRIPTION_TEXT_COLOR = Color.black;
    protected final static Color NO_DESCRIPTION_TEXT_COLOR = new Color(150,150,150);


	
	
	////////////////////////////////    PRINTING    ///////////////////////////////

    protected final static int PRINT_X_MARGIN = 50;
    protected final static int PRINT_Y_MARGIN = 50;



    ////////////////////////////////    BINDINGS    ////////////////////////////////

    protected final static boolean BINDING_TYPING_IS_STRONG = true;


    //////////////////////////////
    // EXPRESSION BUILDER       //
    //////////////////////////////
    

    protected final static String EXPRESSION_BUILDER  = "Expression Builder";
    /**
     * Expression builder labels and function names are fixed text. Operator entries such as +, ==
     * and ^ hold the symbols themselves.
     */
    protected final static String EXPRESSION_BUILDER_Function_category  			= "Function Category";
    protected final static String EXPRESSION_BUILDER_Function_name 					= "Function Name";
    protected final static String EXPRESSION_BUILDER_Select_function 				= "Select Function";
    protected final static String EXPRESSION_BUILDER_Discrete_distributions 		= "Discrete Distributions";   			    
    protected final static String EXPRESSION_BUILDER_Geometric 						= "Geometric";
	protected final static String EXPRESSION_BUILDER_Binomial 						= "Binomial";
	protected final static String EXPRESSION_BUILDER_Negative_binomial 				= "NegativeBinomial";
	protected final static String EXPRESSION_BUILDER_Poisson 						= "Poisson";
	protected final static String EXPRESSION_BUILDER_Arithmetic_operators 			= "Arithmetic Operators";
	protected final static String EXPRESSION_BUILDER_Add 							= "+";
	protected final static String EXPRESSION_BUILDER_Subtract 						= "-";
	protected final static String EXPRESSION_BUILDER_Multiply 						= "*";
	protected final static String EXPRESSION_BUILDER_Divide 						= "/";
	protected final static String EXPRESSION_BUILDER_Power 							= "power";
	protected final static String EXPRESSION_BUILDER_Power_Sign						= "^";
	protected final static String EXPRESSION_BUILDER_Min 							= "min";
	protected final static String EXPRESSION_BUILDER_Max 							= "max";
	protected final static String EXPRESSION_BUILDER_Negate 						= "negate";
	protected final static String EXPRESSION_BUILDER_Abs 							= "abs";
	protected final static String EXPRESSION_BUILDER_Mod    						= "mod";
 	protected final static String EXPRESSION_BUILDER_Floor 							= "floor";
	protected final static String EXPRESSION_BUILDER_Ceiling  						= "ceiling";	
    protected final static String EXPRESSION_BUILDER_Log 							= "log";
    protected final static String EXPRESSION_BUILDER_Exp 							= "exp";
    protected final static String EXPRESSION_BUILDER_Sqrt 							= "sqrt";
    protected final static String EXPRESSION_BUILDER_Log2 							= "log2";
    protected final static String EXPRESSION_BUILDER_Log10 							= "log10";
    protected final static String EXPRESSION_BUILDER_Sinh 							= "sinh";
    protected final static String EXPRESSION_BUILDER_Cosh 							= "cosh";
    protected final static String EXPRESSION_BUILDER_Tanh 							= "tanh";
    protected final static String EXPRESSION_BUILDER_Sin 							= "sin";
    protected final static String EXPRESSION_BUILDER_Cos 							= "cos";
    protected final static String EXPRESSION_BUILDER_Tan 							= "tan";
    protected final static String EXPRESSION_BUILDER_Boolean_operators 				= "Boolean Operators";
    protected final static String EXPRESSION_BUILDER_And 							= "and";
    protected final static String EXPRESSION_BUILDER_Or 							= "or";
    protected final static String EXPRESSION_BUILDER_Not 							= "not";
    protected final static String EXPRESSION_BUILDER_Comparison_operators 			= "Comparison Operators";
	protected final static String EXPRESSION_BUILDER_Equal 							= "==";
	protected final static String EXPRESSION_BUILDER_Less 							= "<";
	protected final static String EXPRESSION_BUILDER_Greater 						= ">";
	protected final static String EXPRESSION_BUILDER_Not_equal 						= "!=";
	protected final static String EXPRESSION_BUILDER_Less_equal 					= "<=";
    protected final static String EXPRESSION_BUILDER_Greater_equal 					= ">=";
    protected final static String EXPRESSION_BUILDER_Boolean_distributions 			= "Boolean Distributions";
	protected final static String EXPRESSION_BUILDER_Noisy_or 						= "Noisy Or";
	protected final static String EXPRESSION_BUILDER_NoisyOr 						= "NoisyOR";
	protected final static String EXPRESSION_BUILDER_If_then_else 					= "If-then-else";
    protected final static String EXPRESSION_BUILDER_If 							= "if";
    protected final static String EXPRESSION_BUILDER_Continuous_distributions 		= "Continuous Distributions";
    protected final static String EXPRESSION_BUILDER_Normal 						= "Normal";
    protected final static String EXPRESSION_BUILDER_LogNormal 						= "LogNormal";
	protected final static String EXPRESSION_BUILDER_Beta 							= "Beta";
	protected final static String EXPRESSION_BUILDER_Gamma 							= "Gamma";
	protected final static String EXPRESSION_BUILDER_Exponential 					= "Exponential";
	protected final static String EXPRESSION_BUILDER_Weibull 						= "Weibull";
	protected final static String EXPRESSION_BUILDER_Uniform 						= "Uniform";
	protected final static String EXPRESSION_BUILDER_Triangular 					= "Triangular";
	protected final static String EXPRESSION_BUILDER_PERT 							= "PERT";
	protected final static String EXPRESSION_BUILDER_Distribution 					= "Distribution";
    /**
     * Ceil and Ceiling are separate constants with the texts "ceil" and "ceiling"; likewise Power
     * holds "power" while Power_Sign holds "^", and Noisy_or and NoisyOr differ in spacing and
     * case.
     */
    protected final static String EXPRESSION_BUILDER_Ceil 							= "ceil";
    protected final static String EXPRESSION_BUILDER_Operators 						= "Operators";
    protected final static String EXPRESSION_BUILDER_Truncate 						= "truncate";
		
	protected final static String EXPRESSION_BUILDER_Specify_arguments 				= "Specify Arguments";
	protected final static String EXPRESSION_BUILDER_Arguments 						= "Arguments";
	protected final static String EXPRESSION_BUILDER_Select 						= "Select...";
	/**
	 * Explains the * suffix that marks optional argument labels in EXPRESSION_BUILDER_terms, such
	 * as Location* and 3rd Term*.
	 */
	protected final static String EXPRESSION_BUILDER_Optional_arguments 			= "(*): Optional";
	protected final static String EXPRESSION_BUILDER_Parents 						= "Parents";
	protected final static String EXPRESSION_BUILDER_Insert 						= "Insert";
	protected final static String EXPRESSION_BUILDER_Inhibitor_probabilities    	= "Inhibitor Probabilities";
	protected final static String EXPRESSION_BUILDER_Current_inhibitor 				= "Current Inhibitor";
	protected final static String EXPRESSION_BUILDER_Default_inhibitor 				= "Default Inhibitor";
	protected final static String EXPRESSION_BUILDER_Next 							= "Next";
    
    // Argument labels: one row per argument position, one column per function
    protected final static String EXPRESSION_BUILDER_terms[][] = {
        {
        	"Term", "1st Term", "1st Term", "1st Term", "if", "Base", "1st Term", "1st Term",
        	"X", "n", "Mean", "Mean", "Alpha", "Shape", "Lambda", "Lower", "Lower",
        	"Min", "r", "p", "Shape", "Mean"
        },
        {
        	"", "2nd Term", "2nd Term", "2nd Term", "then", "Operand", "2nd Term", "2nd Term",
        	"", "p", "", "Variance", "Beta", "Scale", "Location*", "Upper", "Mode",
        	"Mode", "p", "", "Scale", "Variance"
        },
        {
        	"", "", "3rd Term", "3rd Term", "else", "", "3rd Term*", "3rd Term*",
        	"", "", "", "", "Lower*", "Location*", "", "", "Upper",
        	"Max", "", "", "Location*", "Location*"
        },
        {
        	"", "", "", "4th Term", "", "", "4th Term*", "",
        	"", "", "", "", "Upper*", "", "", "", "",
        	"Shape*", "", "", "", ""
        }
    };
    
    /**
     * EXPRESSION_BUILDER_terms above has 4 rows, one per argument position, and 22 columns;
     * reading terms[row][column] down one column gives one function's argument labels. An empty
     * string means no argument at that position, and a trailing * marks an optional one. Example:
     * column 4 gives if, then and else; column 17 gives Min, Mode, Max and the optional Shape*. A
     * new column must be added to all four rows so they stay the same length.
     */
    protected static final String EXPRESSION_BUILDER_Default_parameter_explanation = "The parameters are not specified correctly";


    ////////////////////////////////    CURSORS    ///////////////////////////////


    protected final static Point SELECT_CURSOR_HOTSPOT = new Point(5,0); 
    protected final static Point TOOL_CURSORS_HOTSPOT = new Point(6,6); 

    protected final static Point INSTANCE_CURSORS_HOTSPOT = new Point(15,15);
    protected final static Point INTERFACE_CURSORS_HOTSPOT = new Point(15,15);
    
    // Prepare stock cursors for usage
    private static final ImageIcon SELECT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/finger-cursor.gif"));
   /**
    * Each icon is loaded from icons/ on the system class path when the class initializes, and its
    * image is taken once; the private ImageIcon fields serve only to produce these images.
    * ClassLoader.getSystemResource returns null when a file is missing.
    */
   protected final static Image SELECT_CURSOR_IMAGE = SELECT_CURSOR.getImage();
    private static final ImageIcon MOVE_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/hand-cursor.gif"));
    protected final static Image MOVE_CURSOR_IMAGE = MOVE_CURSOR.getImage();
    private static final ImageIcon DCN_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/dcn-cursor.gif"));
    protected final static Image DCN_CURSOR_IMAGE = DCN_CURSOR.getImage();
    private static final ImageIcon CCN_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/ccn-cursor.gif"));
    protected final static Image CCN_CURSOR_IMAGE = CCN_CURSOR.getImage();
    private static final ImageIcon DDN_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/ddn-cursor.gif"));
    protected final static Image DDN_CURSOR_IMAGE = DDN_CURSOR.getImage();
    private static final ImageIcon UTIL_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/util-cursor.gif"));
    protected final static Image UTIL_CURSOR_IMAGE = UTIL_CURSOR.getImage();
    private static final ImageIcon INSTANCE_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/instance-cursor.gif"));
    protected final static Image INSTANCE_CURSOR_IMAGE = INSTANCE_CURSOR.getImage();
    private static final ImageIcon LINK_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/link-cursor.gif"));
    protected final static Image LINK_CURSOR_IMAGE = LINK_CURSOR.getImage();
    private static final ImageIcon INSTANCE_COLLAPSE_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/instance-collapse-cursor.gif"));
    protected final static Image INSTANCE_COLLAPSE_CURSOR_IMAGE = INSTANCE_COLLAPSE_CURSOR.getImage();
    private static final ImageIcon INSTANCE_EXPAND_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/instance-expand-cursor.gif"));
    protected final static Image INSTANCE_EXPAND_CURSOR_IMAGE = INSTANCE_EXPAND_CURSOR.getImage();
    private static final ImageIcon INTERFACE_LEFT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/interface-left-cursor.gif"));
    protected final static Image INTERFACE_LEFT_CURSOR_IMAGE = INTERFACE_LEFT_CURSOR.getImage();
    private static final ImageIcon INTERFACE_RIGHT_CURSOR = new ImageIcon(ClassLoader.getSystemResource("icons/interface-right-cursor.gif"));
    protected final static Image INTERFACE_RIGHT_CURSOR_IMAGE = INTERFACE_RIGHT_CURSOR.getImage();
    private static final ImageIcon HOURGLASS_CURSOR= new ImageIcon(ClassLoader.getSystemResource("icons/hourglass.gif"));
    protected final static Image HOURGLASS_CURSOR_IMAGE = HOURGLASS_CURSOR.getImage();    
    
    protected static final Color BUG_REPORT_TEXT_AREA_COLOR = Color.white;

	
	
	////////////////////////////////    DRAWING SETTINGS    ///////////////////////////////

	protected final static double INSTANCE_NODE_ARC_RATIO = 0.75;
	protected final static int ARROW_MIN_CORNER_DIST = 10;

	protected final static Color CERTAIN_DIRECTED_LINK_COLOR = new Color(200,200,200);
	protected final static Color CERTAIN_UNDIRECTED_LINK_COLOR = new Color(50,50,50);


    ////////////////////////////////    STRUCTURAL UNCERTAINTIES    ///////////////////////////

    protected final static String STRUCTURAL_UNCERTAINTIES_HELP_PAGE = "help/structuralUncertaintiesHelp.html";

    /**
     * Help page constants all share the help/ prefix and the .html extension.
     */
    protected final static String Joint_help_page = "help/jointHelp.html";        
    protected final static String CorrelationDialog_help_page = "help/correlationDialogHelp.html";        
      
    protected final static double CONFLICT_EXP_THRESHOLD = 1.0E-3;
    protected final static double CONFLICT_DISPLAY_THRESHOLD = 1.0E-1;
    protected final static String VOI_help_page = "help/voiAnalysisHelp.html";        
    protected final static String CONFLICT_HELP_PAGE = "help/conflictResolutionsHelp.html";        
    protected final static String CONVOLUTION_HELP_PAGE = "help/convolutionHelp.html";        
    protected final static String XOI_HELP_PAGE = "help/xoiHelp.html";        
    
    protected final static String SE_help_page = "help/seAnalysisHelp.html";
    protected final static String SE_WHAT_IF_help_page = "help/seWhatIfHelp.html";
    /**
     * This threshold and SE_MAX_PROPAGATIONS_BEFORE_WARNING are separate constants that both hold
     * 100, one protected and one public, so a change to one does not carry to the other.
     */
    protected final static int SE_no_propagations_warning_threshold = 100;
    public final static int SE_MAX_PROPAGATIONS_BEFORE_WARNING = 100;
  
    protected final static String JT_HELP_PAGE = "help/jtHelp.html";
     
	// Version handling :
    protected static final String APPLICATION_UPDATER_No_Updates_For_Version = "No updates available for Garveren " + GUI_VERSION_NUMBER + ".";
    protected static final String APPLICATION_UPDATER_HELP_PAGE = "help/applicationupdaterHelp.html";        
	
           
  
    protected static final String NODE_INFORMATION_evidence = "e";  
    protected static final String NODE_INFORMATION_finding = "f";  
       
    /////////////////////////////////////////////////////////////////////////////////////
    /// Strings used in DatabaseConnectionPanel
    /////////////////////////////////////////////////////////////////////////////////////
    protected static final String DCP_Case_Database = "Case Database";   		//"Case Database" used in database menu
    protected static final String DCP_Case_Insert = "Insert cases to database";        //"Insert cases to database" used in database menu
    protected static final String DCP_Msg_Connect = "Connect to a database";           //"Connect to a database" used for the title of the frame
    protected static final String DCP_Connect = "Connect";                       //"Connect" used as tooltip
    protected static final String DCP_Msg_Database_Properties_Error = "URL, Username and Password required.";
    
    protected static final String DCP_Msg_Database_Type_Error = "The database is not empty and is not a case database";
    protected static final String DCP_Variance = "variance";                 //"variance" used as to split the stored attribute string in String.indexOf 
    
    
    ////////////////////////////////////////////////////////////////////////////////////
    /// Strings common to NodeTable, JDBCForTuple(Table)
    ////////////////////////////////////////////////////////////////////////////////////    
    protected static final String 	JDBC_Msg_Error1 = "Unable to use the database.\nThe classes for the driver could not be found.\nMake sure that your classpath is set up to include these.";
    protected static final String 	JDBC_Msg_Error2 = "Unable to use the database.\nMake sure the database driver directory is set in preferences.\n";
    protected static final String 	JDBC_Msg_Error3 = " Unable to connect to database \n";
    protected static final String 	JDBC_Msg_Error4 = "Error, could not add URL to system classloader";
    
    
    ////////////////////////////////    Sensitivity Analysis    ////////////////////////////////    
    protected static final String SA_Title = "Parameter Sensitivity Analysis";
    


}
