/*
 * Loads per-user settings from a text file whose lines have the form [key] "value", and applies
 * them to this window and to shared program state. parseDotFile picks the file by operating system
 * name, reads it line by line, and maps each key into a fresh Preferences object, some static
 * lists, the DataMatrix recent-file fields and this frame's own bounds. Saved bounds pass through
 * stringToRect and then restoreHGUIBounds, which checks them against the attached screens before
 * setBounds. projectsDisabledInDotFile is a static, read-only scan of the same file for one key.
 * getLogFileDir reads preferences, so parseDotFile must have assigned it before either
 * log-directory method is called.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Main GUI frame. Reads and applies the saved settings file, restores the
 * window bounds, and builds the log directory path.
 */
public class GarverenGUIFrame extends JFrame {
    /**
     * Assigned anew on each parseDotFile run and left unset when no user home is known. Keys
     * missing from the file keep whatever the Preferences constructor set.
     */
    protected Preferences preferences; // User preferences
    
    /**
     * Starts as the working directory and is replaced only when a "last case file" line is read.
     */
    private File lastCaseFile = new File("."); // the last used case file
    
    /**
     * Chosen in parseDotFile: garveren.ini when os.name contains "win" in any case, otherwise
     * .garveren, both under the user home.
     */
    private File dotFile; // File where to store preferences
    
    
    /**
     * Becomes true when the settings file did not exist at the start of parseDotFile; reading
     * still goes ahead afterwards.
     */
    private boolean noDotFileFound = false; // assume that the dot file can be found
    
    /**
     * Set only after restoreHGUIBounds has returned for a "frame bounds" line. A malformed value
     * throws in stringToRect first, so the flag stays false.
     */
    private boolean gotBoundsFromDotFile = false;
    
    
    /**
     * Static and shared by all frames. It is filled from "closed projects" only while it is null
     * or empty, so the first file that supplies a non-empty list keeps it.
     */
    private static List<String> projectsClosedByUser;
    
    
    
    /**
     * Picks the file name from Platform.windows, whereas parseDotFile tests os.name. Returns true
     * only when a [disable projects] line holds "true" or "yes" in any letter case. The first such
     * line decides, and every failure path returns false.
     */
    public static boolean projectsDisabledInDotFile() {
        // With no home directory there is no file to read, so projects count as enabled.
        if (Garveren.USERHOME == null) {
            return false; // no dot file found
        }
        
        File Local;
        if (Platform.windows) {
            Local  = new File(Garveren.USERHOME+ "garveren.ini");
        } else {
            Local = new File(Garveren.USERHOME + ".garveren");
        }
        // A missing file is not created here, unlike in parseDotFile; the answer is simply false.
        if (!Local.exists())
            return false;
        
        // Any Throwable from opening, decoding or reading lands in the outer catch and yields
        // false.
        try {
            BufferedReader in=null;
            // Tries UTF-8 first. If that charset is refused, the error is reported and the file is
            // reopened with the platform default charset.
            try {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(Local), "UTF-8"));
            }         catch(UnsupportedEncodingException ex) {
                new GarverenGUIError(ex.getMessage()+ "\n\nUsing default encoding");
                in = new BufferedReader(new InputStreamReader(new FileInputStream(Local)));
            }
            try {
            String str;
            String ID = "";
            String value = "";
            
            str = in.readLine();
            while (str != null) {
                // Blank lines are skipped. The next line must be read before continue, or the loop
                // would test the same empty string forever.
                if (str.length() == 0) {
                    str= in.readLine();
                    continue;
                }
                try {
                    // The key is the text between the first [ and the first ], lower-cased. The
                    // value is the text between the first and last double quote. For example,
                    // [Disable Projects] "Yes" gives key "disable projects" and value "Yes", so
                    // the method returns true. A line without ] or without two quotes throws from
                    // substring, the inner catch ignores it, and scanning goes on.
                    ID = str.substring(str.indexOf("[") + 1, str.indexOf("]")).toLowerCase();// get the ID - e.g. "language file", "beep on errors" etc.
                    value = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));// get the value - inside ""
                    if (ID.equals("disable projects")) {
                        // Only the first matching key counts. Because the comparison is
                        // lower-cased, TRUE, True and YES all enable the flag.
                        return (value != null && (value.toLowerCase().equals("true") || value.toLowerCase().equals("yes")));
                    }
                }                 catch (Throwable e) {
                }
                str= in.readLine();
            }
            return false;
            } finally {
                // Runs on every exit path, including the early return from inside the loop.
                in.close();
            }
        }
        catch (Throwable IOe) {
            return false; // dot file could not be read
        }
    }
    
    /**
     * Shared by all frames. Set only from the "garveren projects" key while still empty.
     */
    public static List<String> KnownProjectPropertyFiles = new ArrayList();
    
    /** Private helper method for reading in the ".garveren" file */
    private void parseDotFile() {
        
        
        // Without a user home nothing is read and preferences stays unassigned, so later readers
        // of preferences depend on this having succeeded.
        if (Garveren.USERHOME == null)
            return;
        
        // The file overwrites only the keys it contains. Everything else keeps the defaults from
        // this fresh instance.
        preferences = new Preferences(this);
        
        
        /* Locate the preferences file: "garveren.ini" on Windows platforms
         * and ".garveren" on other platforms.
         */
        int win_loc = System.getProperty("os.name").toLowerCase().indexOf("win");
        // An os.name containing "win" in any case selects garveren.ini; anything else selects .garveren.
        if (win_loc>=0 && win_loc <= 10000)
            dotFile = new File(Garveren.USERHOME + "garveren.ini");
        else
            dotFile = new File(Garveren.USERHOME + ".garveren");
        
        // check if the dot file exists
        // if not, create one
        
        if (!dotFile.exists()){ // locate the dotfile
            dotFile=null;
            writeDotFile(); // create a default dot file
            // Records that the file was absent. Reading below is still attempted with whatever
            // dotFile holds after writeDotFile.
            noDotFileFound = true;
        }
        
        // Failures while opening or reading end in a single "unable to load" dialog at the outer
        // catch. A bad value on one line shows a per-key dialog instead, and the loop continues.
        try{
            BufferedReader in=null;
            try {
                in = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile), "UTF-8"));
            }         catch(UnsupportedEncodingException ex) {
                new GarverenGUIError(ex.getMessage()+ "\n\nUsing default encoding");
                in = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
            }
            try {
            
            String str;
            String ID = "";
            String value = "";
            
            str = in.readLine();
            
            // Lines are applied in file order. A repeated scalar key is overwritten by its last
            // occurrence, "user group" lines accumulate, and the two project lists take only their
            // first non-empty value.
            while (str != null){
                if (str.length() == 0){ // empty string
                    str= in.readLine(); // prepare for next line
                    continue;
                }
                
                
                try{
                    // Same split as in projectsDisabledInDotFile. For example, [Grain Size] "4"
                    // gives key "grain size" and value "4", and grain_size becomes 4. Numeric keys
                    // throw NumberFormatException on non-numbers, which the per-line catch
                    // reports.
                    ID    = str.substring(str.indexOf("[") + 1, str.indexOf("]")).toLowerCase();// get the ID - e.g. "language file", "beep on errors" etc.
                    value = str.substring(str.indexOf("\"") + 1, str.lastIndexOf("\""));// get the value - inside ""
                    
                    // The language is switched as soon as its line is read. Dialogs raised for
                    // later lines therefore fetch their strings after the switch.
                    if (ID.equals("language file")){
                        preferences.languageFile = value;
                        GarverenGUIConstants.setLanguage(preferences.languageFile);
                    } else if (ID.equals("latest message")){ // latest_message viewed
                        preferences.latest_message = Integer.parseInt(value);
                    } else if (ID.equals("recently used")){ // number of recently used files to keep in the menu
                        preferences.recently_used = Integer.parseInt(value);
                    } else if (ID.equals("auto save")){ // how often to perform autosaves (if any)
                        preferences.autosave = Integer.parseInt(value);
                    } else if (ID.equals("beep on errors")){ // should we beep when errors occur?
                        // Most boolean keys accept only the exact lowercase "true". Values such as
                        // "True" or "yes" set them to false.
                        preferences.beep_on_errors = value.equals("true");
                    } else if (ID.equals("display errors")){ // what do we do about errors?
                        preferences.display_errors = value.equals("true");
                    } else if (ID.equals("display oobn warnings")){ // what do we do about warnings?
                        preferences.display_oobn_warnings = value.equals("true");
                    } else if (ID.equals("compilation warning")){ // when should we warn about compilation?
                        preferences.compilation_warning = Integer.parseInt(value);
                    } else if (ID.equals("grain size")){
                        preferences.grain_size = Integer.parseInt(value);
                    } else if (ID.equals("level of concurrency")){
                        preferences.level_of_concurrency = Integer.parseInt(value);
                    } else if (ID.equals("show belief bar")){ // should belief bars be visible?
                        preferences.show_belief_bar = value.equals("true");
                    } else if (ID.equals("belief precision")){ // how many percent precision to use?
                        preferences.precision = Integer.parseInt(value);
                    } else if (ID.equals("belief bar color")){
                        // A colour value is "r,g,b", split at the first and last comma. "255,0,0"
                        // becomes Color(255,0,0). With only one comma, as in "1,2", the middle
                        // substring has start after end and throws. A component outside 0-255
                        // makes the Color constructor throw. The per-line dialog reports both.
                        // Slots 0 to 6 of barColors are fixed per bar kind and replaced with set.
                        preferences.barColors.set(0,new Color(Integer.parseInt(value.substring(0,value.indexOf(","))),
                                Integer.parseInt(value.substring(value.indexOf(",")+1,
                                        value.lastIndexOf(","))),
                                        Integer.parseInt(value.substring(value.lastIndexOf(",")+1))));
                    } else if (ID.equals("finding bar color")){
                        preferences.barColors.set(1,new Color(Integer.parseInt(value.substring(0,value.indexOf(","))),
                                Integer.parseInt(value.substring(value.indexOf(",")+1,
                                        value.lastIndexOf(","))),
                                        Integer.parseInt(value.substring(value.lastIndexOf(",")+1))));
                    } else if (ID.equals("inconsistent bar color")){
                        preferences.barColors.set(2,new Color(Integer.parseInt(value.substring(0,value.indexOf(","))),
                                Integer.parseInt(value.substring(value.indexOf(",")+1,
                                        value.lastIndexOf(","))),
                                        Integer.parseInt(value.substring(value.lastIndexOf(",")+1))));
                    } else if (ID.equals("likelihood bar color")){
                        preferences.barColors.set(3,new Color(Integer.parseInt(value.substring(0,value.indexOf(","))),
                                Integer.parseInt(value.substring(value.indexOf(",")+1,
                                        value.lastIndexOf(","))),
                                        Integer.parseInt(value.substring(value.lastIndexOf(",")+1))));
                    } else if (ID.equals("lock findings bar color")){
                        preferences.barColors.set(4,new Color(Integer.parseInt(value.substring(0,value.indexOf(","))),
                                Integer.parseInt(value.substring(value.indexOf(",")+1,
                                        value.lastIndexOf(","))),
                                        Integer.parseInt(value.substring(value.lastIndexOf(",")+1))));
                    } else if (ID.equals("utility bar color")){
                        preferences.barColors.set(5, new Color(Integer.parseInt(value.substring(0,value.indexOf(","))),
                                Integer.parseInt(value.substring(value.indexOf(",") + 1,
                                        value.lastIndexOf(","))),
                                        Integer.parseInt(value.substring(value.lastIndexOf(",") + 1))));
                    } else if (ID.equals("function bar color")){
                        preferences.barColors.set(6, new Color(Integer.parseInt(value.substring(0,value.indexOf(","))),
                                Integer.parseInt(value.substring(value.indexOf(",") + 1,
                                        value.lastIndexOf(","))),
                                        Integer.parseInt(value.substring(value.lastIndexOf(",") + 1))));
                    } else if (ID.equals("display utility for chance nodes in monitors")){
                        preferences.monitor_chance_utility = value.equals("true");
                    } else if (ID.equals("display mean and variance for numeric nodes in monitors")){
                        preferences.monitor_mean_variance = value.equals("true");
                    } else if (ID.equals("arrangement of beliefbars in monitors")){
                        preferences.monitor_utility_arrange = Integer.parseInt(value);
                    } else if (ID.equals("use wallpaper")){
                        preferences.use_wallpaper = value.equals("true");
                    } else if (ID.equals("wallpaper name")){
                        // The literal "default" maps to the bundled background image path; any
                        // other value is used as given.
                        if (value.equals("default")) {
                            preferences.wallpaper_name = "icons/background.gif";
                        } else {
                            preferences.wallpaper_name = value;
                        }
                    } else if (ID.equals("error list size")){
                        preferences.error_list_size = Integer.parseInt(value);
                    } else if (ID.equals("default browser")){
                        preferences.default_browser = value;
                    } else if (ID.equals("drag mode")){
                        // Several mode keys map one word to an int and treat any other text as the
                        // alternative. Here "live" gives 0, else 1. "tabbed" gives table_mode 1,
                        // "tight" gives connection mode 0 and "internal" gives layout_mode 1.
                        preferences.drag_mode = (value.equals("live") ? 0 : 1);
                    } else if (ID.equals("check for updates")){
                        preferences.check_update = value.equals("true");
                    } else if (ID.equals("table mode")){
                        preferences.table_mode = (value.equals("tabbed") ? 1 : 0);
                    } else if (ID.equals("node table connection mode")){ // connection mode between node and its probability table
                        preferences.node_table_connection_mode = (value.equals("tight") ? 0 : 1);
                    } else if (ID.equals("display initial table tip")){ // is the tip seen
                        // Unlike most boolean keys, this one and "anti alias" accept only "yes",
                        // not "true".
                        preferences.displayInitialTableTip = value.equals("yes");
                    } else if (ID.equals("graph layout mode")){
                        preferences.layout_mode = (value.equals("internal") ? 1 : 0);
                    } else if (ID.equals("dot executable")){
                        preferences.dot_location = value;
                    } else if (ID.equals("anti alias")){
                        preferences.antiAliasing = value.equals("yes");
                    } else if (ID.equals("node width")){
                        preferences.node_width = Integer.parseInt(value);
                    } else if (ID.equals("node height")){
                        preferences.node_height = Integer.parseInt(value);
                    } else if (ID.equals("font size")){
                        preferences.font_size = Integer.parseInt(value);
                    } else if (ID.equals("font style")){
                        preferences.font_style = Integer.parseInt(value);
                    } else if (ID.equals("font name")){
                        preferences.font_name = value;
                    } else if (ID.equals("grid x")){
                        preferences.grid_x = Integer.parseInt(value);
                    } else if (ID.equals("grid y")){
                        preferences.grid_y = Integer.parseInt(value);
                    } else if (ID.equals("snap to grid")){
                        preferences.snap = value.equals("true");
                    } else if (ID.equals("show grid")){
                        preferences.show_grid = value.equals("true");
                    } else if (ID.equals("use default triangulation")){
                        preferences.use_default_triangulation = value.equals("true");
                    } else if (ID.equals("triangulation method")){
                        preferences.triangulation_method = Integer.parseInt(value);
                    } else if (ID.equals("use optimization")){
                        preferences.use_optimization = value.equals("true");
                    } else if (ID.equals("compress")){
                        preferences.compress = value.equals("true");
                    } else if (ID.equals("approximate")){
                        preferences.approximate = value.equals("true");
                    } else if (ID.equals("epsilon")){
                        preferences.epsilon = Double.parseDouble(value);
                    } else if (ID.equals("auto propagate")){
                        preferences.auto_propagate = value.equals("true");
                    } else if (ID.equals("propagation method")){
                        preferences.propagation_method = Integer.parseInt(value);
                    } else if (ID.equals("display monitor states")){
                        preferences.init_states = Integer.parseInt(value);
                    } else if (ID.equals("open graph display")){
                        preferences.open_graphs = value.equals("true");
                    } else if (ID.equals("graph precision")){
                        preferences.graph_precision = Integer.parseInt(value);
                    } else if (ID.equals("use standard deviation")){
                        preferences.use_SD = Integer.parseInt(value);
                    } else if (ID.equals("discrete chance node group")
                    || ID.equals("continuous chance node group")
                    || ID.equals("utility node group")
                    || ID.equals("decision node group")){
                    // The four keys share one branch and pick default group slots 0 to 3. The
                    // initial 0 is always replaced by one of the matching tests. Slots 4 to 7 are
                    // handled by the separate branches that follow.
                    int c=0;
                    if (ID.equals("discrete chance node group")) {
                        c = 0;
                    } else if (ID.equals("continuous chance node group")) {
                        c = 1;
                    } else if (ID.equals("utility node group")) {
                        c = 2;
                    } else if (ID.equals("decision node group")) {
                        c = 3;
                    }
                    preferences.defaultGroups.get(c).setColorIndex(Integer.parseInt(value));
                    } else if (ID.equals("interface node group")) {
                        preferences.defaultGroups.get(4).setColorIndex(Integer.parseInt(value));
                    } else if (ID.equals("instance node group")) {
                        preferences.defaultGroups.get(5).setColorIndex(Integer.parseInt(value));
                    } else if (ID.equals("discrete function node group")) {
                        preferences.defaultGroups.get(6).setColorIndex(Integer.parseInt(value));
                    } else if (ID.equals("function node group")) {
                        preferences.defaultGroups.get(7).setColorIndex(Integer.parseInt(value));
                    } else if (ID.equals("user group")){ // definition of a new group: "name,colorIndex"
                        // Splits at the first comma. "Sensors,3" creates NodeGroup("Sensors", 3,
                        // 0). With no comma, pos is -1, substring throws and the dialog is shown.
                        // Each line appends a group, so repeated lines add duplicate groups.
                        int pos = value.indexOf(",");
                        preferences.userGroups.add(new NodeGroup(value.substring(0, pos),
                                Integer.parseInt(value.substring(pos+1)), 0));
                    } else if (ID.equals("description")){ // user's description for dot file
                        // Stored in unescaped form, using GarverenGUIUtils.unEscapeString on the
                        // quoted text.
                        preferences.description = GarverenGUIUtils.unEscapeString(value);
                    } else if (ID.equals("oobn auto layout")){
                        preferences.auto_layout_when_expanding =  value.equals("true");
                    } else if (ID.equals("last data file")){
                        // These are static DataMatrix fields, so the values are shared by
                        // everything in the process, not just this frame.
                        DataMatrix.recentDataFile = new File(value);
                    } else if (ID.equals("last preprocessor file")){
                        DataMatrix.recentPreprocessorFile = new File(value);
                    } else if (ID.equals("last case file")){
                        lastCaseFile = new File(value);
                    } else if (ID.equals("frame bounds")){ // saved window position and size
                        // The bounds are applied to the frame immediately, during parsing, not
                        // after the loop.
                        restoreHGUIBounds(stringToRect(value));
                        gotBoundsFromDotFile = true;
                    } else if (ID.equals("log dir")){
                        // empty value means the default log directory
                        if (value.length() == 0) {
                            // An empty value stores the user home plus "logs" with no trailing
                            // separator; getLogFileDir adds the separator.
                            preferences.logdir = getUserHome() + "logs";
                        } else {
                            preferences.logdir = value;
                        }
                    } else if (ID.equals("driver dir")){ // directory for driver definitions
                        if (value.length() == 0) {
                            // An empty value falls back to the constant default directory name
                            // under the user home.
                            preferences.driverdir = getUserHome() + GarverenGUIConstants.database_default_dir;
                        } else {
                            preferences.driverdir = value;
                        }
                    } else if (ID.equals("url list")){ // default url list
                        preferences.urlList = value;
                    } else if (ID.equals("default applications")){
                        preferences.defaultapplications = value;
                    } else if (ID.equals("repetitive sequence id allowed")){
                        preferences.repetitive_sequence_id_allowed = (value != null && (value.equals("true") || value.equals("yes")));
                    } else if (ID.equals("garveren projects")){
                        // KnownProjectPropertyFiles starts as an empty list, so the first parse
                        // with a non-empty value fills it. Later frames or later lines leave it
                        // unchanged.
                        if (KnownProjectPropertyFiles == null || KnownProjectPropertyFiles.size() == 0)
                            KnownProjectPropertyFiles = GarverenProject.parsePropertyList(value);
                    } else if (ID.equals("closed projects")){
                        if (projectsClosedByUser == null || projectsClosedByUser.size() == 0)
                            projectsClosedByUser = GarverenProject.parsePropertyList(value);
                    }
                    
                } catch (Exception EXC){
                    // The message names the current key, and the loop still moves on to the next
                    // line after the dialog closes.
                    JOptionPane.showMessageDialog(null,
                    GarverenGUIConstants.get("str_errors_in_ini_file_lb_ARG0_has_invalid_value", // warn if .garveren file is not properly formatted
                    new String[]{ID}),
                    GarverenGUIConstants.get("str_error"), JOptionPane.ERROR_MESSAGE);
                }
                
                str= in.readLine(); // bottom of loop
                
            } // end of while-loop for storing data to from dot-file
            // Runs once after the whole file is read. It is skipped if reading throws, because
            // control then goes to the outer catch.
            preferences.toDomainAttributes();
            } finally {
                // Closes the reader whether the loop finishes or throws.
                in.close();
            }
            
            
            
        } catch (Exception IOe){ // the settings file could not be read
            JOptionPane.showMessageDialog(null, 				 GarverenGUIConstants.get("str_unable_to_load_ini_file"),				 GarverenGUIConstants.get("str_error"), JOptionPane.ERROR_MESSAGE);
        }
    }    
    /**
     * Uses the saved rectangle only if at least 30 by 30 pixels of it fall on some screen.
     * Otherwise it falls back to the default frame size, shrunk to fit the primary screen and
     * centred on it.
     */
    protected void restoreHGUIBounds(Rectangle r) {
        boolean no_room = true;
        // A null rectangle leaves no_room true and goes straight to the fallback.
        if (r != null) {
            no_room = false;
            // Starts as an empty rectangle at the origin. The union of all device bounds therefore
            // always includes the point (0,0), and monitors at negative coordinates widen it
            // leftward or upward.
            Rectangle allScreens = new Rectangle(0,0,0,0);
            GraphicsDevice[] devices =
                    GraphicsEnvironment.getLocalGraphicsEnvironment()
                    .getScreenDevices();
            for (GraphicsDevice device : devices) {
                    allScreens.add(device.getDefaultConfiguration().getBounds());
            }
            // Example: a saved rectangle 1900,100,800,600 on a single 1920x1080 screen intersects
            // it only 20 pixels wide, so it is rejected and the frame is centred instead.
            Rectangle intersection = r.intersection(allScreens);
            // reject if less than 30x30 pixels are visible
            no_room = (intersection.width < 30 || intersection.height < 30);
        }
        
        if (no_room) {
            // restore to standard size and center on screen.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The fallback measures only the default toolkit screen size, not the union above.
            // Example: default 1400x900 on a 1280x800 screen is shrunk to 1280x800 and placed at
            // 0,0.
            r = new Rectangle(GarverenGUIConstants.GUI_FRAME_SIZE);
            if (r.height > screenSize.height) {
                r.setSize(r.width, screenSize.height);
            }
            if (r.width > screenSize.width) {
                r.setSize(screenSize.width, r.height);
            }
            r.setLocation((screenSize.width - r.width)/2, (screenSize.height - r.height)/2);
        }
        setBounds(r);
    }
    /**
     * Parses "x,y,width,height" into a rectangle that starts as the default frame size at 0,0.
     * Fields that are not reached keep those defaults. "100,50,1024,768" gives
     * Rectangle(100,50,1024,768). A non-numeric field throws to the caller.
     */
    private Rectangle stringToRect(String rb) {
        Rectangle r = new Rectangle(GarverenGUIConstants.GUI_FRAME_SIZE);
        int p;
        int rp = 0;
        // Each field is read only when at least two characters remain from its start. In
        // "10,20,800,6" the height "6" is therefore not parsed and keeps the default.
        if (rp < rb.length()-1) {
            p = rb.indexOf(',',rp);
            if (p >= 0) {
                r.x = Integer.parseInt(rb.substring(rp,p));
                rp = p + 1;
                if (rp < rb.length()-1) {
                    p = rb.indexOf(',',rp);
                    if (p >= 0) {
                        r.y = Integer.parseInt(rb.substring(rp,p));
                        rp = p + 1;
                        if (rp < rb.length()-1) {
                            p = rb.indexOf(',',rp);
                            if (p >= 0) {
                                r.width = Integer.parseInt(rb.substring(rp,p));
                                rp = p + 1;
                                if (rp < rb.length()-1) {
                                    r.height = Integer.parseInt(rb.substring(rp));
                                }
                            }
                        }
                    }
                }
            }
        }
        // A width or height of zero or less counts as empty and is replaced by the default size at
        // the origin.
        if (r.isEmpty()) {
            return new Rectangle(GarverenGUIConstants.GUI_FRAME_SIZE);
        }
        return r;
    }
    /**
     * Always ends with the platform file separator. It reads preferences.logdir directly, so
     * preferences must already hold a non-null logdir.
     */
    public String getLogFileDir() {
        String sep = System.getProperty("file.separator");
        // An empty setting means the "logs" folder under the user home.
        if (preferences.logdir.equals("")) // not set, use default ${user.home}
            return getUserHome() + "logs" + sep;
        
        return preferences.logdir + sep;
    } // End of getLogFileDir method
    
    public void createLogFileDirIfNeeded() {
        try {
            // mkdir creates only the last path element, so the parent must already exist. Its
            // false return on failure is not checked, and only an exception leads to the error
            // dialog.
            File logdirf = new File(getLogFileDir());
            if (!logdirf.exists())
                logdirf.mkdir();
        } catch (Exception e) {
            // The directory path is computed again to name it in the error message.
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_create_directory_ARG0", // could not create directory
            new String[]{getLogFileDir()}));
        } // end of catch
    } // end of createLogFileDirIfNeeded
}
