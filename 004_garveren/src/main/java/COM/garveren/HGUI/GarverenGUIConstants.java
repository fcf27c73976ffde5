/*
 * Holds the GUI's shared static settings: localized strings read from a per-locale XML properties
 * resource, plus fixed sizes, colours, key bindings, cursor images, preference defaults and
 * message texts. Strings flow from createProperties or setLanguage, which fill the shared strings
 * Properties, through getString, which expands '+'-joined values, to the public get overloads,
 * which also fill in %0, %1 ... placeholders. When getString fails it constructs a
 * GarverenGUIError, adds the key to missingProperties and returns "(i18n error)" instead of
 * throwing. Loading the class reads the string resource and cursor icons, asks UIManager for the
 * label font and calls NetworkModel, so all of these must be reachable when any member is first
 * used.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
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
 * Container for global GUI constants
 */
public class GarverenGUIConstants {

    // current language
    private static int localeNumber = 0;
    /**
     * The array position is the language id taken by setLanguage and returned by getLocaleNumber,
     * so 0 selects en_US and 1 selects jp_JP; a new language is added by appending here and
     * shipping a matching XML file.
     */
    private static Locale[] languages = {
        new Locale("en","US"),new Locale("jp","JP")
    };
    /**
     * Static fields initialize in textual order, so this must follow languages. The strings field
     * below is then loaded for this locale before DESC_SEP_CHAR and UNAVAILABLE_IN_EDIT_MODE call
     * get, so those two final constants keep the first locale's text even after a later
     * setLanguage.
     */
    private static Locale currentLocale  = languages[localeNumber];

    /** 
     * Get the current locale.
     * @return Locale of current language.
     */
    public static Locale getCurrentLocale() { return currentLocale; }

    /**
     * Load strings for this locale.
     * @return  A property with key-value mappings for the current locale, or null if loading failed.
     */
    public static Properties createProperties() {
	// A fresh Properties is created on every call, so the result does not share state with the
	// strings field unless it is assigned there.
	Properties strings = new Properties();
	try {
	    // For en_US the next two steps yield "_en_US", so the resource read is
	    // "i18n/Constants_en_US.xml" from the system class path.
	    String country = getCurrentLocale().getLanguage() + "_" + getCurrentLocale().getCountry();
	    country = "_" + country;
	    String filename = "Constants"+country+".xml";

	    strings.clear();
	    // If the resource is absent, the stream is null and loadFromXML throws, which lands in the
	    // catch below.
	    strings.loadFromXML(ClassLoader.getSystemResourceAsStream("i18n/"+filename));
	    return strings;
	} catch (Exception e) {
	    // The caller gets null on any failure; when this happens during class setup, strings is
	    // null and every later getString call fails into its "(i18n error)" path.
	    new GarverenGUIError(e);
	    return null;
	}
    }

    // Set locale and load strings for this locale
    /**
     * Create and initialize a properties for given language id.
     * @param languageId The new current language id.
     */
    public static void setLanguage(int languageId) {
	// The language id must be 0 or 1, the valid indices of languages; it is stored before the
	// array is read.
	try {
	    localeNumber = languageId;
	    currentLocale = languages[localeNumber];
	    // Builds the same "i18n/Constants_<lang>_<country>.xml" name as createProperties, e.g.
	    // "Constants_jp_JP.xml" for id 1.
	    String country = getCurrentLocale().getLanguage() + "_" + getCurrentLocale().getCountry();
	    country = "_" + country;
	    String filename = "Constants"+country+".xml";
	    // Clearing reuses the shared Properties object, so keys that exist only in the previous
	    // language's file do not survive the switch.
	    strings.clear();
	    strings.loadFromXML(ClassLoader.getSystemResourceAsStream("i18n/"+filename));
	    // The missing-key list is reset only after a successful load, because keys recorded
	    // earlier were missing from the old language's file.
	    missingProperties.clear();
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
    }

    /**
     * Get the current language id.
     * @return The current language id.
     */
    public static int getLocaleNumber() {
	return localeNumber;
    }

    /**
     * List of missing keys.
     */
    public static ArrayList<String> missingProperties  = new ArrayList<String>();
    // the loaded strings
    private static Properties strings  = createProperties();

    /**
     * Get the String for given key. The value is split at '+' into parts; unquoted parts
     * are looked up as keys, quoted parts are taken literally, and the results are concatenated.
     * @param key String key
     * @return Value of given key as a String
     */
    private static String getString(String key) {
	// e.g. KEY1+KEY2+"text" --> value of KEY1, value of KEY2 and text concatenated
	try {
	    
	    // String.split drops trailing empty parts. For the value TITLE+" - "+NAME the parts are
	    // TITLE, " - " and NAME, and the result is TITLE's value, then " - ", then NAME's value.
	    String[] sts = strings.getProperty(key).split("\\+");
	    String res = "";
	    String res1 = "";
	    // res collects the finished text, while res1 carries a part whose quotes are still open so
	    // that it can be rejoined with the next part.
	    for(int i=0; i<sts.length; i++) {
		// a part with unbalanced quotes is joined with the next one (the '+' was inside a literal)
		if (res1.length()==0) res1 = sts[i];
		else res1 = res1 + (i>0?"+":"") + sts[i];
		// Trimming removes spaces around '+' such as in A + "x", but the spaces inside a quoted
		// literal stay.
		String part = res1.trim();
		// The number of '"' characters decides how the part is read: none means a key, an even
		// count wrapped in quotes means a literal, and anything else is still open.
		int kno=0;
		for(int k=0; k<part.length(); k++) {
		    if (part.charAt(k)=='"') kno++;
		}
		// Unquoted parts are resolved by a recursive lookup, so a value can be built from other
		// keys. A nested key that is missing is caught in that inner call, which returns "(i18n
		// error)" and records the nested key, so the marker text ends up inside this result.
		if (kno==0) {
		    res1="";
		    res=res+getString(part);
		} else if (kno%2 == 0 && part.charAt(0)=='"' && part.charAt(part.length()-1)=='"') {
		    // Example with a '+' inside a literal: the value "a+b" splits into "a and b". The
		    // first part has one quote and is carried over; the second is rejoined as "a+b", has
		    // two quotes and reaches this branch, giving a+b.
		    res1="";
		    res=res+part.substring(1,part.length()-1);
		} else if (i == sts.length - 1) {
		    // A final part that still has unbalanced quotes loses its first and last characters
		    // anyway. It is not cleared into res1, because the loop ends here.
		    res=res+part.substring(1,part.length()-1);
		}
	    }
	    // Each part was either appended to res or carried over in res1, so a carried part that
	    // never closes before the end is handled only by the last-part branch.
	    return res;
	} catch (Exception e) {
	    // This path is reached mainly when the key itself has no value (getProperty returns null)
	    // or when strings failed to load. The error text names the key and the current locale.
	    new GarverenGUIError("i18n property missing\nLocale=" + currentLocale.toString() + "\nkey=" + key + "\n");
	    // The list is an ArrayList, so a key that fails several times is added once per failure.
	    missingProperties.add(key);
	}
	return "(i18n error)";

    }

    // Shortcut for getString

    /**
     * Get the String for given key.
     * @param key String key
     * @return Value of given key as a String
     */
   public static String get(String key) {
        // This is the public entry point, so the expansion rules of getString (key references and
        // quoted literals) apply to every value that callers fetch.
        return getString(key);
    }
    
    /**
     * Find Properties value with given key and substitute given values for formatting entries
     * in the value string before returning the String.
     * @param key   The key to search for in the Properties.
     * @param val   Values substituted for %0, %1, ... in the value string.
     * @return Property value with inserted values.
     */
    public static String get(String key, String[] val) {
	// Placeholders are counted from zero. The value "%0 of %1" with {"3", "5"} becomes "3 of 5".
	try {
	    String res = GarverenGUIConstants.get(key);
	    for(int i=0; i < val.length; i++) 
		if (val [i] != null) {
		    // replaceFirst treats the pattern as a regex and the replacement as a template, so
		    // quoteReplacement makes '$' and '\' in the values appear literally. Only the first
		    // occurrence of each placeholder is replaced.
		    res = res.replaceFirst("%"+i, Matcher.quoteReplacement(val[i]));
		} else {
		    // A null value is shown as the text "<null>", which also appears in NULL_VALUES.
		    res = res.replaceFirst("%"+i, "<null>");
		}
	    return res;
	} catch (Exception e) {
	    // A null val array or another exception lands here. Unlike getString, this path adds the
	    // key to the missing list without constructing a GarverenGUIError.
	    missingProperties.add(key);
	}
	return "(i18n error)";
    }
    
     // BEGIN i18n stuff

    public final static char DESC_SEP_CHAR = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);
   
    // PublicConstants

    public final static String UNAVAILABLE_IN_EDIT_MODE
	= GarverenGUIConstants.get("UNAVAILABLE_IN_EDIT_MODE");

    // Deployment constants
   
    public static final boolean TIME_STAMPED = false;


    /** the GUI version number */
    public static final String GUI_VERSION_NUMBER = "7.3";
    /**
     * This is GUI_VERSION_NUMBER without its dot, so the two constants must be changed together.
     */
    public static final String GUI_VERSION_SHORT = "73";
    public final static String GUI_VERSION = GUI_VERSION_NUMBER;
    public final static String UPDATE_URL = "http://www.vendor.example/update/checkupdate.php";
    /**
     * With the current values this is "hgui_73"; it is also sent as the GUI field of getUserInfo.
     */
    public final static String UPDATE_TARGETVERSION = "hgui_"+GUI_VERSION_SHORT;


    public final static String HTML_HOME="www.vendor.example";
    public final static String HTML_HELP_Dir="htmlhelp";
    public final static String HTML_HELP_Index="index.html";

    /**
     * Stays fixed at class load; nothing here reads or changes it.
     */
    public static final int maxPathNameSize = 40;
    public static final String infinity = "inf";

    
    /**
     * Takes the manifest Implementation-Version of this package, drops its first five characters,
     * trims the rest and parses it as an int, e.g. "abcde 42" gives 42. A missing package, a
     * missing or short version, or a non-numeric rest all give -1.
     */
    public static int getImplementationVersion() {
	try {
	    return Integer.parseInt(Package.getPackage("COM.garveren.HGUI").getImplementationVersion().substring(5).trim());
	} catch (Exception e) {
	    return -1;
	}
    }

    // user and system info as a ';'-separated string, optionally Base64-encoded
    protected static String getUserInfo(boolean encode) {
	// Produces key=value fields joined by ';', in the order MAC, License, Username, Organisation,
	// GUI, BUILD, OS, Arch: eight fields in all.
	try {
	    // The MAC field is the only one that is not passed through the ';' to ':' replacement.
	    String res = "MAC="+MacAddress.macAddress;
	    // Replacing ';' with ':' in each value keeps ';' meaning only "next field", so a user name
	    // such as "a;b" is sent as "a:b".
	    String key = ("License="+NetworkModel.getPackageName()).replace(';', ':');
	    String name = ("Username="+NetworkModel.getUserName()).replace(';', ':');
	    String team = ("Organisation="+NetworkModel.getOrganization()).replace(';', ':');
	    String guiupdate = ("GUI="+UPDATE_TARGETVERSION).replace(';',':');
	    // BUILD is -1 when getImplementationVersion cannot read or parse the manifest version.
	    String libraryupdate = ("BUILD="+getImplementationVersion()).replace(';',':');
	    // OS joins the os.name and os.version system properties with a space.
	    String os = ("OS="+System.getProperty("os.name")+" "+System.getProperty("os.version")).replace(';',':');
	    String arch = ("Arch="+System.getProperty("os.arch")).replace(';',':');
	    String quintuplet = res + ";" + key + ";" + name + ";" + team + ";" + guiupdate + ";" +
		libraryupdate + ";" + os + ";" + arch;
	    if (encode) {
		// getBytes uses the platform default charset, so non-ASCII names may encode differently on
		// different systems before the Base64 step.
		return Base64.encodeBytes(quintuplet.getBytes(),16);
	    } else {
		return quintuplet;
	    }
	} catch (Exception e) {
	    // Any exception, including one from NetworkModel or the Base64 helper, makes the whole
	    // result null rather than partial.
	    return null;
	}
    }

    /**
     * Returns the text of the class-path resource debug/info.txt with each line ended by "\n";
     * errors are appended as text instead of being thrown.
     */
    protected static String getDebugInfoAtMakeTime() {
	String result="";
	InputStreamReader ir=null;
	try {
	    // A missing resource gives a null stream, so the reader constructor throws, ir stays null,
	    // and the result is only the error note.
	    ir=new InputStreamReader(ClassLoader.getSystemResourceAsStream("debug/info.txt"));
	    BufferedReader inf=new BufferedReader(ir);
	    String line1 = inf.readLine();
	    while(line1 != null) {
		// The repeated String concatenation is quadratic in the file size; this is acceptable only
		// for small files.
		result += line1 + "\n";
		line1=inf.readLine();
	    }
	} catch (Exception e) {
	    // Lines read before the failure are kept, and the note is appended after them.
	    result+= " (error reading 'debug/info.txt' " + e + ")\n";
	} finally {
	    // Closing the InputStreamReader also closes the underlying resource stream; the
	    // BufferedReader wraps ir and holds nothing of its own to release.
	    if (ir != null) {
		try {
		    ir.close();
		} catch (Exception e) {
		}
	    }
	}
	// The result is never null; it can be empty when the resource exists but has no lines.
	return result;
    }


    /** 
     * Values which should not be parsed.
     * String: n/a, <empty>, null, "<null>"
     */
    public final static String[] NULL_VALUES = {"n/a", "", "null", "<null>"};

    
    /** label of TextBox for entry of number of samples / interval */
    public final static String SAMPLES_PER_INTERVAL
	= "Samples / Interval";

    /** prompt for entry of number of samples / interval */
    public final static String SAMPLES_PER_INTERVAL_Label
	= "Specify the number of samples / interval for the model";

    /**
     * A prefix; the value that was applied is appended to it by the caller.
     */
    public final static String SAMPLES_PER_INTERVAL_Applied
	= "Set number of samples / interval to ";

    /**
     * A prefix; the failure detail follows the colon.
     */
    public final static String str_unable_to_set_samples_interval_
	= "Unable to set samples / interval : ";


    /** OK button label */
    public final static String OK_button
	= "OK";

    /** cancel button label */
    public final static String cancel_button
	= "Cancel";
    
    // Main window size
    protected final static Dimension GUI_FRAME_SIZE = new Dimension(700,600);

    // Size and color of internal frame area (panel)
    protected final static Dimension DESKTOP_SIZE
        = new Dimension(GUI_FRAME_SIZE.width - 7,GUI_FRAME_SIZE.height - 96);
    /**
     * The RGB value is a mid grey (140,140,140), used as the desktop panel colour.
     */
    protected final static Color BACKGROUND_COLOR = new Color(140,140,140);

    // Network constants

    /**
     * Default project name prefix.
     */
    protected final static String DEFAULT_NET_NAME_PREFIX = "N";

    /**
     * Project initial name prefix.
     */
    protected final static String INITIAL_NET_NAME_PREFIX = "unnamed";

    /**
     * Initial Window ID.
     */
    protected final static int INITIAL_PROJECT_FRAME_ID = 1;

    /**
     * Project window top leftmost position.
     */
    protected final static int PROJECT_FRAME_X_OFFSET = 25;
    /**
     * Both offsets are 25, so the first project window starts 25 pixels in from the top left.
     */
    protected final static int PROJECT_FRAME_Y_OFFSET = 25;

    /**
     * Fractions of Desktop area.
     */
    protected final static float PROJECT_FRAME_WIDTH_FRACTION = (float) 0.75;
    protected final static float PROJECT_FRAME_HEIGHT_FRACTION = (float) 0.75;


    // GUI Component Constants
    // Toolbar item indices
    /**
     * Index of the “New File” tool bar button.
     */
    public final static int TOOL_BAR_NewAction_INDEX = 0;
    /**
     * Index of the “Open File” tool bar button.
     */
    public final static int TOOL_BAR_OpenAction_INDEX = 1;
    /**
     * Index of the “Save File” tool bar button.
     */
    public final static int TOOL_BAR_SaveAction_INDEX = 2;
    /**
     * Index of the “Copy” tool bar button.
     */
    public final static int TOOL_BAR_CopyAction_INDEX = 3;
    /**
     * Index of the “Cut” tool bar button.
     */
    public final static int TOOL_BAR_CutAction_INDEX = 4;
    /**
     * Index of the “Paste” tool bar button.
     */
    public final static int TOOL_BAR_PasteAction_INDEX = 5;
    /**
     * Index of the “Delete” tool bar button.
     */
    public final static int TOOL_BAR_DeleteAction_INDEX = 6;
    /**
     * Index of the “Tile Horizontally” tool bar button.
     */
    public final static int TOOL_BAR_Tile_HorizontalAction_INDEX = 7;
    /**
     * Index of the “Tile Vertically” tool bar button.
     */
    public final static int TOOL_BAR_Tile_VerticalAction_INDEX = 8;
    /**
     * Index of the “Cascade” tool bar button.
     */
    public final static int TOOL_BAR_CascadeAction_INDEX = 9;
    // structural learning
    public final static int TOOL_BAR_Structural_LearningAction_INDEX = 11;
    /**
     * Index of the “Bug Report” tool bar button.
     */
    public final static int TOOL_BAR_Bug_ReportAction_INDEX = 13;

    /**
     * Every accelerator built with ACC_MASK needs the Ctrl key; the ones built with modifier 0 are
     * bare keys.
     */
    protected final static int ACC_MASK = ActionEvent.CTRL_MASK;

    // Menu item codes (Mnemonics, Accelerator Key Codes, Accelerators)
    // "File" menu group
    public final static char MENU_FILE_MNEMONIC = 'F';
    public final static String MENU_FILE_DESC = "";
    public final static int MENU_FILE_New_ACC_KEY = KeyEvent.VK_N;
    /**
     * Resolves to Ctrl+N; Open and Save below give Ctrl+O and Ctrl+S.
     */
    public final static KeyStroke MENU_FILE_New_ACCELERATOR = KeyStroke.getKeyStroke(MENU_FILE_New_ACC_KEY, ACC_MASK);
    public final static int MENU_FILE_Open_ACC_KEY = KeyEvent.VK_O;
    public final static KeyStroke MENU_FILE_Open_ACCELERATOR = KeyStroke.getKeyStroke(MENU_FILE_Open_ACC_KEY, ACC_MASK);
    public final static int MENU_FILE_Save_ACC_KEY = KeyEvent.VK_S;
    public final static KeyStroke MENU_FILE_Save_ACCELERATOR = KeyStroke.getKeyStroke(MENU_FILE_Save_ACC_KEY, ACC_MASK);
    public final static int MENU_FILE_Print_Network_ACC_KEY = KeyEvent.VK_P;
    /**
     * Ctrl+P.
     */
    public final static KeyStroke MENU_FILE_Print_Network_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_FILE_Print_Network_ACC_KEY, ACC_MASK);

    // "Edit" menu group
    public final static char MENU_EDIT_MNEMONIC = 'e';
    /**
     * The Edit group uses the usual Ctrl+X, Ctrl+C and Ctrl+V for Cut, Copy and Paste.
     */
    public final static int MENU_EDIT_Cut_ACC_KEY = KeyEvent.VK_X;
    public final static KeyStroke MENU_EDIT_Cut_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Cut_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Copy_ACC_KEY = KeyEvent.VK_C;
    public final static KeyStroke MENU_EDIT_Copy_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Copy_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Paste_ACC_KEY = KeyEvent.VK_V;
    public final static KeyStroke MENU_EDIT_Paste_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Paste_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Delete_ACC_KEY = KeyEvent.VK_DELETE;
    /**
     * Modifier 0 binds the Delete key alone, without Ctrl.
     */
    public final static KeyStroke MENU_EDIT_Delete_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Delete_ACC_KEY, 0);
    public final static int MENU_EDIT_Select_Tool_ACC_KEY = KeyEvent.VK_W;
    /**
     * Each tool accelerator below pairs its key code with Ctrl, e.g. Ctrl+W for the select tool
     * and Ctrl+D for the discrete chance tool.
     */
    public final static KeyStroke MENU_EDIT_Select_Tool_ACCELERATOR = KeyStroke.getKeyStroke(MENU_EDIT_Select_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Discrete_Chance_Tool_ACC_KEY = KeyEvent.VK_D;
    public final static KeyStroke MENU_EDIT_Discrete_Chance_Tool_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_EDIT_Discrete_Chance_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Continuous_Chance_Tool_ACC_KEY = KeyEvent.VK_F;
    public final static KeyStroke MENU_EDIT_Continuous_Chance_Tool_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_EDIT_Continuous_Chance_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Link_Tool_ACC_KEY = KeyEvent.VK_G;
    public final static KeyStroke MENU_EDIT_Link_Tool_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_EDIT_Link_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Utility_Tool_ACC_KEY = KeyEvent.VK_H;
    public final static KeyStroke MENU_EDIT_Utility_Tool_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_EDIT_Utility_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Decision_Tool_ACC_KEY = KeyEvent.VK_J;
    public final static KeyStroke MENU_EDIT_Decision_Tool_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_EDIT_Decision_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Function_Tool_ACC_KEY = KeyEvent.VK_E;
    public final static KeyStroke MENU_EDIT_Function_Tool_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_EDIT_Function_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Instance_Tool_ACC_KEY = KeyEvent.VK_K;
    public final static KeyStroke MENU_EDIT_Instance_Tool_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_EDIT_Instance_Tool_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Select_All_ACC_KEY = KeyEvent.VK_A;
    public final static KeyStroke MENU_EDIT_Select_All_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_EDIT_Select_All_ACC_KEY, ACC_MASK);
    public final static int MENU_EDIT_Node_Properties_ACC_KEY = KeyEvent.VK_ENTER;
    /**
     * Ctrl+Enter.
     */
    public final static KeyStroke MENU_EDIT_Node_Properties_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_EDIT_Node_Properties_ACC_KEY, ACC_MASK);

    // View menu group
    public final static char MENU_VIEW_MNEMONIC = 'v';
    /**
     * F3 and F4 use modifier 0, so the function keys alone expand and collapse the node list.
     */
    public final static int MENU_VIEW_Expand_Node_List_ACC_KEY = KeyEvent.VK_F3;
    public final static KeyStroke MENU_VIEW_Expand_Node_List_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_VIEW_Expand_Node_List_ACC_KEY, 0);
    public final static int MENU_VIEW_Collapse_Node_List_ACC_KEY = KeyEvent.VK_F4;
    public final static KeyStroke MENU_VIEW_Collapse_Node_List_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_VIEW_Collapse_Node_List_ACC_KEY, 0);
    /**
     * Ctrl+E; the same key code with the same mask is also used by
     * MENU_EDIT_Function_Tool_ACCELERATOR.
     */
    public final static int MENU_VIEW_Lock_Evidence_ACC_KEY = KeyEvent.VK_E;
    public final static KeyStroke MENU_VIEW_Lock_Evidence_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_VIEW_Lock_Evidence_ACC_KEY, ACC_MASK);
    public final static int MENU_VIEW_Show_Monitor_Window_ACC_KEY = KeyEvent.VK_M;
    public final static KeyStroke MENU_VIEW_Show_Monitor_Window_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_VIEW_Show_Monitor_Window_ACC_KEY, ACC_MASK);
    public final static int MENU_VIEW_Update_All_Monitor_Graphs_ACC_KEY = KeyEvent.VK_U;
    public final static KeyStroke MENU_VIEW_Update_All_Monitor_Graphs_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_VIEW_Update_All_Monitor_Graphs_ACC_KEY, ACC_MASK);
    public final static int MENU_VIEW_Show_JunctionTree_ACC_KEY = KeyEvent.VK_T;
    public final static KeyStroke MENU_VIEW_Show_JunctionTree_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_VIEW_Show_JunctionTree_ACC_KEY, ACC_MASK);
    /**
     * F2 alone.
     */
    public final static int MENU_VIEW_Show_Last_Error_ACC_KEY = KeyEvent.VK_F2;
    public final static KeyStroke MENU_VIEW_Show_Last_Error_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_VIEW_Show_Last_Error_ACC_KEY, 0);

    // "Network" menu group
    public final static char MENU_NETWORK_MNEMONIC = 'n';
    public final static int MENU_NETWORK_Enter_LikeliHood_ACC_KEY = KeyEvent.VK_L;
    public final static KeyStroke MENU_NETWORK_Enter_LikeliHood_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_NETWORK_Enter_LikeliHood_ACC_KEY, ACC_MASK);
    /**
     * Ctrl+R.
     */
    public final static int MENU_NETWORK_Retract_Node_ACC_KEY = KeyEvent.VK_R;
    public final static KeyStroke MENU_NETWORK_Retract_Node_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_NETWORK_Retract_Node_ACC_KEY, ACC_MASK);
    /**
     * The mode switches are bare function keys: F5 for Edit, F7 for Recompile and F6 for Run mode.
     */
    public final static int MENU_NETWORK_Edit_ACC_KEY = KeyEvent.VK_F5;
    public final static KeyStroke MENU_NETWORK_Edit_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_NETWORK_Edit_ACC_KEY, 0);
    public final static int MENU_NETWORK_Recompile_ACC_KEY = KeyEvent.VK_F7;
    public final static KeyStroke MENU_NETWORK_Recompile_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_NETWORK_Recompile_ACC_KEY, 0);
    public final static int MENU_NETWORK_Run_mode_ACC_KEY = KeyEvent.VK_F6;
    public final static KeyStroke MENU_NETWORK_Run_mode_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_NETWORK_Run_mode_ACC_KEY, 0);
    /**
     * Ctrl+Backspace.
     */
    public final static int MENU_NETWORK_Network_Properties_ACC_KEY = KeyEvent.VK_BACK_SPACE;
    public final static KeyStroke MENU_NETWORK_Network_Properties_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_NETWORK_Network_Properties_ACC_KEY, ACC_MASK);
    /**
     * These menu labels are plain English literals, not looked up through get, so they do not
     * change with setLanguage.
     */
    public static final String MENU_NETWORK_Convolution = "Convolution";
    public static final String MENU_NETWORK_XOIModel = "XOI Loss Model";
    // Node type indices used by the Network Properties dialog
    public final static int NETWORK_PROPERTIES_discrete_node_index = -1;
    /**
     * The node type indices run from -1 to -7, so each type has a distinct negative value.
     */
    public final static int NETWORK_PROPERTIES_continuous_node_index = -2;
    public final static int NETWORK_PROPERTIES_utility_node_index = -3;
    public final static int NETWORK_PROPERTIES_decision_node_index = -4;
    public final static int NETWORK_PROPERTIES_interface_node_index = -5;
    public final static int NETWORK_PROPERTIES_instance_node_index = -6;
    public final static int NETWORK_PROPERTIES_function_node_index = -7;
    
    // Node Groups
	/**
	 * Number of the “No Group” option in the Node Groups dialog.
	 */
	public final static int NODE_PROPERTIES_no_group_index = 0;
    // Min & Max Node Size
    /**
     * Minimum node width/height (in pixels) allowed in the Node Properties dialog box.
     */
    public final static int MIN_NODE_SIZE = 10;
    /**
     * Maximum node width/height (in pixels) allowed in the Node Properties dialog box.
     */
    public final static int MAX_NODE_SIZE = 300;
    // Error Message(s)
    /**
     * Error message when trying to change node size to an incorrect value.
     */
    public final static String ILLEGAL_NODE_SIZE
        = "Unable to set size of node."
        + "\nWidth and height must be an integer between " + MIN_NODE_SIZE
        + " and " + MAX_NODE_SIZE +".";
    
    // Help | About Menu ITEM
    /**
     * Company address, used in the About dialog.
     */
    public final static String[] ABOUT_contact_address = {
        "Norvale Software Ltd", "1 Example Street", "XX-0000 Sampletown", "Exampleland"
    };
    /**
     * Company contact details, used in the About dialog.
     */
    public final static String[] ABOUT_contact_info = {
        "Phone:",   "+00 1234 5678",
        "Fax:",     "+00 1234 5679",
        "Email:",   "info@vendor.example",
        "Url:  ",   "http://www.vendor.example"
    };

    // Log File
    public final static String LOG_default_dir = "logs";

    // Structural Learning

    protected final static String STRUCTURAL_LEARNING_HELP_PAGE
        = "help/structuralLearningHelp.html";

    /**
     * Structure learning algorithm identifiers, numbered 1 to 6 in the order PC, NPC, NBM, TAN,
     * Chow-Liu, HNBM.
     */
    public static final int PC_ALGORITHM = 1;
    public static final int NPC_ALGORITHM = 2;
    public static final int NBM_ALGORITHM = 3;
    public static final int TAN_ALGORITHM = 4;
    public static final int CHOWLIU_ALGORITHM = 5;
    public static final int HNBM_ALGORITHM = 6;

    /**
     * Compared against the number of states per variable; the same number is built into the
     * confirmation text below.
     */
    public final static int StructuralLearning_no_states_warning_threshold = 50;

    /**
     * The threshold is joined into the text once at class load, so the message says "more than 50
     * states" and would not follow a runtime change.
     */
    public final static String StructuralLearning_confirm_many_states_msg = "Your data indicates that there are variables with more than "
        + StructuralLearning_no_states_warning_threshold + " states.\n" +
        "This could indicate that the dataset contains continuous variables.\n" +
        "Structure learning with continuous variables is not supported in Norvale.\n\n" +
        "Do you wish to continue?";

    // structural learning end

    
    // structural learning data base import
    
    public static String urlList = "";
    /**
     * Unlike most members here, these two are public, mutable and not final, so any class can
     * overwrite them.
     */
    public static String database_default_dir = "";
    /**
     * Taken from the JVM default locale when the class loads, not from currentLocale, so
     * setLanguage does not change it.
     */
    public static char DECIMAL_SEPARATOR
	= (new DecimalFormatSymbols()).getDecimalSeparator();

    // Menu items

    /** maximum number of new node tables which may be displayed without warning */
    public final static int SHOW_TABLES_MAX_NEW_BEFORE_WARNING = 10;

    /** maximum number of new node monitors which may be displayed without warning */
    public final static int SHOW_MONITORS_MAX_NEW_BEFORE_WARNING = 25;

    /** "Options" menu group */
    public static final char MENU_OPTIONS_MNEMONIC = 'o';

    /** "Windows" menu group */
    public static final char MENU_WINDOWS_MNEMONIC = 'i';

    /** "Wizards" menu group */
    public static final String MENU_WIZARDS = "Wizards";
    /**
     * "Wizards" is an English literal, not looked up through get.
     */
    public static final char MENU_WIZARDS_MNEMONIC = 'W';


    /**
     * “Help” menu group
     */
    public static final char MENU_HELP_MNEMONIC = 'h';
    /**
     * F1 alone opens the help topics, since the modifier is 0.
     */
    public static final int MENU_HELP_Help_Topics_ACC_KEY = KeyEvent.VK_F1;
    public static final KeyStroke MENU_HELP_Help_Topics_ACCELERATOR
        = KeyStroke.getKeyStroke(MENU_HELP_Help_Topics_ACC_KEY, 0);
    

    // Cursor constants
    // Select Cursor
    protected final static Point SELECT_CURSOR_HOTSPOT = new Point(5,0);
    /**
     * Hotspot points are offsets inside the cursor images, measured from the top left in pixels.
     */
    protected final static Point TOOL_CURSORS_HOTSPOT = new Point(6,6);

    // Instance Cursors
    protected final static Point INSTANCE_CURSORS_HOTSPOT = new Point(15,15);

    // Interface Cursors
    protected final static Point INTERFACE_CURSORS_HOTSPOT = new Point(15,15);	

    /**
     * The ImageIcon is private and kept only to get its Image; it is loaded from the system class
     * path when the class loads.
     */
    private final static ImageIcon SELECT_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/finger-cursor.gif"));
    /**
     * Each cursor below follows the same pattern: a private ImageIcon loaded from icons/ and a
     * protected Image taken from it.
     */
    protected final static Image SELECT_CURSOR_IMAGE = SELECT_CURSOR.getImage();

    private final static ImageIcon MOVE_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/hand-cursor.gif"));
    protected final static Image MOVE_CURSOR_IMAGE = MOVE_CURSOR.getImage();

    private final static ImageIcon DCN_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/dcn-cursor.gif"));
    protected final static Image DCN_CURSOR_IMAGE = DCN_CURSOR.getImage();

    private final static ImageIcon CCN_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/ccn-cursor.gif"));
    protected final static Image CCN_CURSOR_IMAGE = CCN_CURSOR.getImage();

    private final static ImageIcon DDN_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/ddn-cursor.gif"));
    protected final static Image DDN_CURSOR_IMAGE = DDN_CURSOR.getImage();

    private final static ImageIcon UTIL_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/util-cursor.gif"));
    protected final static Image UTIL_CURSOR_IMAGE = UTIL_CURSOR.getImage();

    private final static ImageIcon FUNCTION_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/function-cursor.gif"));
    protected final static Image FUNCTION_CURSOR_IMAGE
        = FUNCTION_CURSOR.getImage();

    private final static ImageIcon INSTANCE_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/instance-cursor.gif"));
    protected final static Image INSTANCE_CURSOR_IMAGE
        = INSTANCE_CURSOR.getImage();

    private final static ImageIcon LINK_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/link-cursor.gif"));
    protected final static Image LINK_CURSOR_IMAGE = LINK_CURSOR.getImage();

    private final static ImageIcon INSTANCE_COLLAPSE_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/instance-collapse-cursor.gif"));
    protected final static Image INSTANCE_COLLAPSE_CURSOR_IMAGE
        = INSTANCE_COLLAPSE_CURSOR.getImage();

    private final static ImageIcon INSTANCE_EXPAND_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/instance-expand-cursor.gif"));
    protected final static Image INSTANCE_EXPAND_CURSOR_IMAGE
        = INSTANCE_EXPAND_CURSOR.getImage();

    private final static ImageIcon INTERFACE_LEFT_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/interface-left-cursor.gif"));
    protected final static Image INTERFACE_LEFT_CURSOR_IMAGE
        = INTERFACE_LEFT_CURSOR.getImage();

    private final static ImageIcon INTERFACE_RIGHT_CURSOR
        = new ImageIcon(ClassLoader.getSystemResource("icons/interface-right-cursor.gif"));
    protected final static Image INTERFACE_RIGHT_CURSOR_IMAGE
        = INTERFACE_RIGHT_CURSOR.getImage();
   
    
    private final static ImageIcon HOURGLASS_CURSOR
	= new ImageIcon(ClassLoader.getSystemResource("icons/hourglass.gif"));
    protected final static Image HOURGLASS_CURSOR_IMAGE
        = HOURGLASS_CURSOR.getImage();

    // End Cursors

    
    // Grid constants
    // Grid point styles
    protected final static int GRID_POINT_CROSS = 1;
    /**
     * These style codes are 1, 2 and 3; GRID_POINT below selects the cross style.
     */
    protected final static int GRID_POINT_DOT = 2;
    protected final static int GRID_POINT_SINGLE_PIXEL = 3;

    // Factor for the single pixel grid style
    protected final static int GRID_SINGLE_PIXEL_FACTOR = 5;

    // Grid point style in use and its size
    protected final static int GRID_POINT = GRID_POINT_CROSS;
    /**
     * The size of a grid point is 3 by 3 pixels.
     */
    protected final static int GRID_POINT_WIDTH = 3;
    protected final static int GRID_POINT_HEIGHT = 3;

    
    // Scaling constants
    // Zoom out, zoom in & scaling factor constants

    protected final static double ZOOM_OUT = 0.9;
    /**
     * 1 / 0.9 is about 1.111, so one zoom out followed by one zoom in returns to the same scale,
     * apart from floating point rounding.
     */
    protected final static double ZOOM_IN = 1 / ZOOM_OUT;

    // Maximum and minimum scaling factors
    protected final static double MAX_SCALE_FACTOR = 100;
    /**
     * Multiplied by 100 and cast to int in the messages below, these limits show as 1 and 10000.
     */
    protected final static double MIN_SCALE_FACTOR = 0.01;


    // Zooming error messages

    // This desription is used when reporting errors in network
    // or monitor zoom factor Input Dialogs
    protected final static String ZOOMING_ERROR_DESC
        = "Only positive integers in the range "
        + "[" + ((int) (MIN_SCALE_FACTOR * 100)) + ".."
        + ((int) (MAX_SCALE_FACTOR * 100)) + "] are allowed."
        + "\nPlease try again.";

    // Error message when trying to scale the network out of
    // MIN_SCALE_FACTOR <= network_scale_factor <= MAX_SCALE_FACTOR
    protected final static String ILLEGAL_NETWORK_SCALING
        = "Unable to scale network" + " (" + ((int) (MIN_SCALE_FACTOR * 100))
        + " <= scale factor <= " + ((int) (MAX_SCALE_FACTOR * 100)) + ")";

    // Error message when trying to scale a monitor graph out of
    // MIN_SCALE_FACTOR <= monitor_scale_factor <= MAX_SCALE_FACTOR
    protected final static String ILLEGAL_MONITOR_SCALING
        = "Unable to scale monitor" + " (" + ((int) (MIN_SCALE_FACTOR * 100))
        + " <= scale factor <= " + ((int) (MAX_SCALE_FACTOR * 100)) + ")";

    // Tooltip
    // Zoom factor below which node information is shown as a tooltip
    protected final static double NODE_TOOLTIP_SCALE_THRESHOLD = 0.7;


    // Naming Constants

    protected final static String CN_NamePrefix = "C";
    /**
     * Together with CN_NamePrefix these are single-letter prefixes for names of new nodes, one for
     * each node kind.
     */
    protected final static String UN_NamePrefix = "U";
    protected final static String DN_NamePrefix = "D";
    protected final static String IN_NamePrefix = "I";
    protected final static String FN_NamePrefix = "F";
    // End Naming Constants

    protected final static int SCROLL_INCR = 15;


    // Default node size
    
    protected final static int DEFAULT_NODE_WIDTH = 80;
    /**
     * Together with DEFAULT_NODE_WIDTH this gives an 80 by 40 pixel default node, inside the 10 to
     * 300 range of MIN_NODE_SIZE and MAX_NODE_SIZE.
     */
    protected final static int DEFAULT_NODE_HEIGHT = 40;
    

    // Default Preferences
    // (Some of these appear also in the Preferences,
    // other are just simple constants)

    protected final static String DEFAULT_HR_Grid_X = "40";
    /**
     * The defaults are stored as strings, the same form as the values they stand in for, so they
     * are parsed where they are used.
     */
    protected final static String DEFAULT_HR_Grid_Y = "40";
    protected final static String DEFAULT_HR_Grid_GridSnap = "0";
    protected final static String DEFAULT_HR_Grid_GridShow = "0";


    // Font
    

    protected final static String DEFAULT_HR_Font_Name=((Font) UIManager.get("Label.font")).getFamily();
    /**
     * Kept as a string like the other defaults; the font family above it is read from the UI
     * manager's Label.font when the class loads.
     */
    protected final static String DEFAULT_HR_Font_Size="-12";
    protected final static String DEFAULT_HR_Font_Weight="400";
    protected final static String DEFAULT_HR_Font_Italic="0";

    // Propagate Options
    protected final static String DEFAULT_HR_Propagate_Auto = "1";
    /**
     * "1" and "0" are used as on and off flags throughout these defaults.
     */
    protected final static String DEFAULT_HR_Propagate_AutoSum = "1";
    protected final static String DEFAULT_HR_Propagate_AutoNormal = "1";

    // Compile Options
    protected final static String DEFAULT_HR_Compile_TriangMethod = "0";
    protected final static String DEFAULT_HR_Compile_Compress = "0";
    protected final static String DEFAULT_HR_Compile_SaveToMemory = "0";
    protected final static String DEFAULT_HR_Compile_Approximate = "0";
    /**
     * The approximation epsilon is 1e-5, written as a decimal string.
     */
    protected final static String DEFAULT_HR_Compile_ApproxEpsilon = "0.00001";

    /**
     * Maximum number of minimal separators found by the rough triangulation step.
     * If more minimal separators found, stops the search.
     */
    protected final static String DEFAULT_HR_Compile_MaxMinimalSeparators = "100000";

    // Monitor Options
    
    protected final static String DEFAULT_HR_Monitor_AutoUpdGraph = "0";
    /**
     * The monitor defaults are strings too; the integer constants MONITOR_SIDEBYSIDE and
     * MONITOR_SEQUENTIAL below are separate layout codes.
     */
    protected final static String DEFAULT_HR_Monitor_GraphPrecision = "100";
    protected final static String DEFAULT_HR_Monitor_OpenGraph = "0";
    protected final static String DEFAULT_HR_Monitor_InitStates = "5";
    protected final static String DEFAULT_HR_Monitor_InitSD = "2";
    protected final static String DEFAULT_HR_Monitor_Chance_Utility = "1";
    protected final static String DEFAULT_HR_Monitor_Utility_Arrange = "0";
    protected final static String DEFAULT_HR_Monitor_Mean_Variance = "1";

    /**
     * The layout codes are 0 and 1.
     */
    protected final static int MONITOR_SIDEBYSIDE = 0;
    protected final static int MONITOR_SEQUENTIAL = 1;
    
    
    // Color Options
    protected final static String DEFAULT_HR_Color_DiscreteChance = "16";
    protected final static String DEFAULT_HR_Color_ContinuousChance = "48";
    protected final static String DEFAULT_HR_Color_Decision = "17";
    protected final static String DEFAULT_HR_Color_Utility = "36";    
    protected final static String DEFAULT_HR_Color_Function = "4";
    protected final static String DEFAULT_HR_Color_Instance = "0";
    protected final static String DEFAULT_HR_Color_Interface = "21";

    // Groups Options
     // Number of user-defined groups
     // Labels of user-defined groups
    // colors of user-defined groups
    protected final static String DEFAULT_HR_Groups_UserGroupsNo = "0";
    /**
     * The group lists start empty, which matches the user group count of "0".
     */
    protected final static String DEFAULT_HR_Groups_GroupNames = "";
    protected final static String DEFAULT_HR_Groups_IDs = "";
    protected final static String DEFAULT_HR_Group_Color = "";
    protected final static String DEFAULT_HR_Groups_GroupColors = "";



    // OOBN Options
    protected final static String DEFAULT_HR_OOBN_FitExpand = "0";
    /**
     * Both object-oriented network (OOBN) options default to "0".
     */
    protected final static String DEFAULT_HR_OOBN_CheckConsistency = "0";

    
   
    protected final static String DEFAULT_HR_Zoom_ZoomFactor = "100";
    protected final static String DEFAULT_HR_Desc = "";
    /**
     * The node table precision is six, held as a string.
     */
    protected final static String DEFAULT_HR_Node_TablePrecision = "6";
    
    // end default prefs

    // Fonts
    protected final static FontUIResource defaultFont = (FontUIResource) UIManager.get("Label.font");
    /**
     * The status bar uses the same object as defaultFont, the look and feel's label font.
     */
    protected final static Font STATUS_BAR_FONT = defaultFont;

    // Description frame
    protected final static int DESCRIPTION_FRAME_WIDTH = 225;
    /**
     * The description frame is 225 pixels wide and between 30 and 150 pixels tall.
     */
    protected final static int DESCRIPTION_FRAME_MIN_HEIGHT = 30;
    protected final static int DESCRIPTION_FRAME_MAX_HEIGHT = 150;
    protected final static int DESCRIPTION_X_OFFSET = 10;
    /**
     * The offsets are +10 on x and -10 on y from the anchor point.
     */
    protected final static int DESCRIPTION_Y_OFFSET = -10;
    /**
     * Only the family name of the default font is reused, at plain style and 14 point, whatever
     * the label font's own size.
     */
    protected final static Font DESCRIPTION_FRAME_FONT = new Font(defaultFont.getName(), Font.PLAIN, 14);
    /**
     * The background is a pale yellow (255,255,220); text without a description is shown in grey
     * (150,150,150).
     */
    protected final static Color DESCRIPTION_FRAME_COLOR = new Color(255,255,220);
    protected final static Color DESCRIPTION_TEXT_COLOR = Color.black;
    protected final static Color NO_DESCRIPTION_TEXT_COLOR = new Color(150,150,150);

    // Expression Builder
    protected final static String EXPRESSION_BUILDER = "Expression Builder";
    /**
     * The expression builder labels are English literals, not looked up through get.
     */
    protected final static String EXPRESSION_BUILDER_Function_category = "Function Category";
    protected final static String EXPRESSION_BUILDER_Function_name = "Function Name";
    protected final static String EXPRESSION_BUILDER_Select_function = "Select Function";

    protected final static String EXPRESSION_BUILDER_Discrete_distributions = "Discrete Distributions";
    protected final static String EXPRESSION_BUILDER_Geometric = "Geometric";
    protected final static String EXPRESSION_BUILDER_Binomial = "Binomial";
    protected final static String EXPRESSION_BUILDER_Negative_binomial = "NegativeBinomial";
    protected final static String EXPRESSION_BUILDER_Poisson = "Poisson";

    protected final static String EXPRESSION_BUILDER_Arithmetic_operators = "Arithmetic Operators";
    /**
     * The operator constants hold the symbol or keyword inserted into an expression, e.g. "+" or
     * "mod".
     */
    protected final static String EXPRESSION_BUILDER_Add = "+";
    protected final static String EXPRESSION_BUILDER_Subtract = "-";
    protected final static String EXPRESSION_BUILDER_Multiply = "*";
    protected final static String EXPRESSION_BUILDER_Divide = "/";
    protected final static String EXPRESSION_BUILDER_Power = "power";
    protected final static String EXPRESSION_BUILDER_Power_Sign = "^";
    protected final static String EXPRESSION_BUILDER_Min = "min";
    protected final static String EXPRESSION_BUILDER_Max = "max";
    protected final static String EXPRESSION_BUILDER_Negate = "negate";
    protected final static String EXPRESSION_BUILDER_Abs = "abs";
    protected final static String EXPRESSION_BUILDER_Mod = "mod";
    protected final static String EXPRESSION_BUILDER_Floor = "floor";
    protected final static String EXPRESSION_BUILDER_Ceiling = "ceiling";
    protected final static String EXPRESSION_BUILDER_Log = "log";
    protected final static String EXPRESSION_BUILDER_Exp = "exp";
    protected final static String EXPRESSION_BUILDER_Sqrt = "sqrt";
    protected final static String EXPRESSION_BUILDER_Log2 = "log2";
    protected final static String EXPRESSION_BUILDER_Log10 = "log10";
    protected final static String EXPRESSION_BUILDER_Sinh = "sinh";
    protected final static String EXPRESSION_BUILDER_Cosh = "cosh";
    protected final static String EXPRESSION_BUILDER_Tanh = "tanh";
    protected final static String EXPRESSION_BUILDER_Sin = "sin";
    protected final static String EXPRESSION_BUILDER_Cos = "cos";
    protected final static String EXPRESSION_BUILDER_Tan = "tan";

    protected final static String EXPRESSION_BUILDER_Boolean_operators = "Boolean Operators";
    protected final static String EXPRESSION_BUILDER_And = "and";
    protected final static String EXPRESSION_BUILDER_Or = "or";
    protected final static String EXPRESSION_BUILDER_Not = "not";

    protected final static String EXPRESSION_BUILDER_Comparison_operators = "Comparison Operators";
    protected final static String EXPRESSION_BUILDER_Equal = "==";
    protected final static String EXPRESSION_BUILDER_Less = "<";
    protected final static String EXPRESSION_BUILDER_Greater = ">";
    protected final static String EXPRESSION_BUILDER_Not_equal = "!=";
    protected final static String EXPRESSION_BUILDER_Less_equal = "<=";
    protected final static String EXPRESSION_BUILDER_Greater_equal = ">=";

    protected final static String EXPRESSION_BUILDER_Boolean_distributions = "Boolean Distributions";
    protected final static String EXPRESSION_BUILDER_Noisy_or = "Noisy Or";
    protected final static String EXPRESSION_BUILDER_NoisyOr = "NoisyOR";

    protected final static String EXPRESSION_BUILDER_If_then_else = "If-then-else";
    protected final static String EXPRESSION_BUILDER_If = "if";

    protected final static String EXPRESSION_BUILDER_Continuous_distributions = "Continuous Distributions";
    protected final static String EXPRESSION_BUILDER_Normal = "Normal";
    protected final static String EXPRESSION_BUILDER_LogNormal = "LogNormal";
    protected final static String EXPRESSION_BUILDER_Beta = "Beta";
    protected final static String EXPRESSION_BUILDER_Gamma = "Gamma";
    protected final static String EXPRESSION_BUILDER_Exponential = "Exponential";
    protected final static String EXPRESSION_BUILDER_Weibull = "Weibull";
    protected final static String EXPRESSION_BUILDER_Uniform = "Uniform";
    protected final static String EXPRESSION_BUILDER_Triangular = "Triangular";
    protected final static String EXPRESSION_BUILDER_PERT = "PERT";

    protected final static String EXPRESSION_BUILDER_Distribution = "Distribution";
    protected final static String EXPRESSION_BUILDER_Ceil = "ceil";
    protected final static String EXPRESSION_BUILDER_Operators = "Operators";
    protected final static String EXPRESSION_BUILDER_Truncate = "truncate";

    protected final static String EXPRESSION_BUILDER_Specify_arguments = "Specify Arguments";
    protected final static String EXPRESSION_BUILDER_Arguments = "Arguments";
    protected final static String EXPRESSION_BUILDER_Select = "Select...";
    /**
     * The "(*)" refers to the trailing asterisk on labels in EXPRESSION_BUILDER_terms, a table of
     * four rows by 22 columns where an empty string means the function in that column has no
     * argument at that position.
     */
    protected final static String EXPRESSION_BUILDER_Optional_arguments = "(*): Optional";
    protected final static String EXPRESSION_BUILDER_Parents = "Parents";
    protected final static String EXPRESSION_BUILDER_Insert = "Insert";
    protected final static String EXPRESSION_BUILDER_Inhibitor_probabilities = "Inhibitor Probabilities";
    protected final static String EXPRESSION_BUILDER_Current_inhibitor = "Current Inhibitor";
    protected final static String EXPRESSION_BUILDER_Default_inhibitor = "Default Inhibitor";
    protected final static String EXPRESSION_BUILDER_Next = "Next";

    // Argument labels: one row per argument position, one column per function
    protected final static String[][] EXPRESSION_BUILDER_terms = {
        {"Term", "1st Term", "1st Term", "1st Term", "if", "Base", "1st Term", "1st Term", "X", "n",
         "Mean", "Mean", "Alpha", "Shape", "Lambda", "Lower", "Lower", "Min", "r", "p", "Shape", "Mean"},
        {"", "2nd Term", "2nd Term", "2nd Term", "then", "Operand", "2nd Term", "2nd Term", "", "p",
         "", "Variance", "Beta", "Scale", "Location*", "Upper", "Mode", "Mode", "p", "", "Scale", "Variance"},
        {"", "", "3rd Term", "3rd Term", "else", "", "3rd Term*", "3rd Term*", "", "",
         "", "", "Lower*", "Location*", "", "", "Upper", "Max", "", "", "Location*", "Location*"},
        {"", "", "", "4th Term", "", "", "4th Term*", "", "", "",
         "", "", "Upper*", "", "", "", "", "Shape*", "", "", "", ""}
    };

    /**
     * A generic fallback explanation for incorrectly specified parameters.
     */
    protected final static String EXPRESSION_BUILDER_Default_parameter_explanation
        = "The parameters are not specified correctly";

    // Bug Reporter
    protected final static Color BUG_REPORT_TEXT_AREA_COLOR = Color.white;

    /**
     * The print margins are 50 on each axis.
     */
    protected final static int PRINT_X_MARGIN = 50;
    protected final static int PRINT_Y_MARGIN = 50;

    protected final static boolean BINDING_TYPING_IS_STRONG = true;

    /** Factor used to compute the arc horizontal corner from the instance node height */
    protected final static double INSTANCE_NODE_ARC_RATIO = 0.75;    

    
    /**
     * A minimum corner distance of 10, in the same units as the other pixel sizes here.
     */
    protected final static int ARROW_MIN_CORNER_DIST = 10;


    // Input/Output order
    protected final static String INPUT_ORDER = "HR_Input_Order";
    protected final static String OUTPUT_ORDER = "HR_Output_Order";

    /**
     * Directed links are drawn light grey (200,200,200) and undirected links dark grey (50,50,50).
     */
    protected final static Color CERTAIN_DIRECTED_LINK_COLOR = new Color(200,200,200);
    protected final static Color CERTAIN_UNDIRECTED_LINK_COLOR = new Color(50,50,50);

    
    protected final static String STRUCTURAL_UNCERTAINTIES_HELP_PAGE
        = "help/structuralUncertaintiesHelp.html";

    // Joint dialog
    protected final static String Joint_help_page = "help/jointHelp.html";
    /**
     * Help pages are relative paths under help/, like the other *_HELP_PAGE constants.
     */
    protected final static String CorrelationDialog_help_page = "help/correlationDialogHelp.html";

    // Conflict dialog

    protected final static double CONFLICT_EXP_THRESHOLD=0.001;

    /**
     * The two conflict thresholds are 0.001 and 0.1.
     */
    protected final static double CONFLICT_DISPLAY_THRESHOLD=0.1;
    
    protected final static String VOI_help_page = "help/voiAnalysisHelp.html";
    protected final static String CONFLICT_HELP_PAGE = "help/conflictResolutionsHelp.html";


    protected final static String CONVOLUTION_HELP_PAGE =
        "help/convolutionHelp.html";


    protected final static String XOI_HELP_PAGE =
        "help/xoiHelp.html";

    // Sensitivity analysis dialog
    protected final static String SE_help_page = "help/seAnalysisHelp.html";
    protected final static String SE_WHAT_IF_help_page = "help/seWhatIfHelp.html";


    /**
     * Both this and SE_MAX_PROPAGATIONS_BEFORE_WARNING are 100 but are separate constants, so
     * changing one leaves the other unchanged.
     */
    protected final static int SE_no_propagations_warning_threshold = 100;

    public final static int SE_MAX_PROPAGATIONS_BEFORE_WARNING = 100;


    protected final static String JT_HELP_PAGE
        = "help/jtHelp.html";


    // Application updater
    protected final static String APPLICATION_UPDATER_No_Updates_For_Version = "No updates available for " + NetworkModel.getPackageName() + " "+GUI_VERSION + ".";

    /**
     * The updater message above calls NetworkModel.getPackageName() when the class loads, so
     * NetworkModel must be usable by then.
     */
    protected static final String APPLICATION_UPDATER_HELP_PAGE
	= "help/applicationupdaterHelp.html";

    // COMMONLY USED STUFF
    protected final static String NODE_INFORMATION_evidence = "e";
    /**
     * These are single-letter markers, "e" for evidence and "f" for finding.
     */
    protected final static String NODE_INFORMATION_finding = "f";

    protected final static String DCP_Case_Database = "Case Database";
    protected final static String DCP_Case_Insert = "Insert cases to database";

    protected final static String DCP_Msg_Connect = "Connect to a database";
    protected final static String DCP_Connect = "Connect";
    /**
     * The text lists the three fields the connect dialog needs: URL, user name and password.
     */
    protected final static String DCP_Msg_Database_Properties_Error
        = "URL, Username and Password required.";
    protected final static String DCP_Msg_Database_Type_Error
        = "The database is not empty and is not a case database";

    protected final static String DCP_Variance = "variance";


    // JDBC messages

    protected final static String JDBC_Msg_Error1 =
        "Unable to use the database.\n"
        + "The classes for the driver could not be found.\n"
        + "Make sure that your classpath is set up to include these.";

    /**
     * The numbered JDBC messages are fixed English texts for separate failure cases: driver
     * classes not found, driver directory not set, connection failure, and a URL that could not be
     * added to the class loader.
     */
    protected final static String JDBC_Msg_Error2 =
        "Unable to use the database.\n"
        + "Make sure the database driver directory is set in preferences.\n";

    protected final static String JDBC_Msg_Error3 =
        " Unable to connect to database \n";

    protected final static String JDBC_Msg_Error4 =
        "Error, could not add URL to system classloader";


    // Sensitivity analysis

    protected final static String SA_Title = "Parameter Sensitivity Analysis";

    /**
     * The plain noun "Policy" and the prefix "Policy for " are kept apart, so the caller appends
     * the subject to the prefix.
     */
    protected final static String POLICIES = "Policy";
    protected final static String POLICIES_for = "Policy for ";
    protected final static String POLICIES_Show = "Show Policy";

}
