/*
 * Loads the application's settings from a per-user text file into a shared Preferences object,
 * writes them back, and sets up the Swing look and feel from those settings. Constructing the
 * class runs parseDotFile. On a first run it shows a welcome dialog and creates the file through
 * writeDotFile, then reads the file back line by line. Each line has the form [key]="value"; known
 * keys are copied into the preferences and into static fields of DataMatrix and GarverenGUIFrame.
 * writeDotFile prints the preferences, then appends recent-file lists, last-used files, frame
 * bounds and project lists taken from the GUI frame. The three static fields are shared by all
 * methods, so writeDotFile and getPreferences depend on a parse having run first.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.Debug.d;

import de.javasoft.plaf.synthetica.SyntheticaLookAndFeel;
import de.javasoft.synthetica.aluoxide.SyntheticaAluOxideLookAndFeel;
import de.javasoft.synthetica.bluemoon.SyntheticaBlueMoonLookAndFeel;
import de.javasoft.synthetica.classy.SyntheticaClassyLookAndFeel;
import de.javasoft.synthetica.dark.SyntheticaDarkLookAndFeel;
import de.javasoft.synthetica.greendream.SyntheticaGreenDreamLookAndFeel;
import de.javasoft.synthetica.whitevision.SyntheticaWhiteVisionLookAndFeel;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 *
 * SettingsParser. Reads and writes the Garveren settings file (garveren.ini on Windows, .garveren elsewhere)
 * and keeps the parsed values in a Preferences instance.
 *
 */
public class SettingsParser {

    /**
     * Shared settings object, replaced by a fresh Preferences on every parse; it stays null until
     * the first parse, so getPreferences returns null before then and writeDotFile fails on its
     * first dereference.
     */
    private static Preferences preferences;
    /**
     * Frame whose recent-file lists, maximized state and bounds writeDotFile saves; it is looked
     * up again at the start of every write, so the saved values are those current at write time.
     */
    private static GarverenGUIFrame guiFrame;
    /**
     * Settings file in use: null after parseDotFile finds no file, then set by writeDotFile to the
     * new path under USERHOME.
     */
    private static File dotFile;

    /**
     * Parsing happens as a side effect of construction, so each new instance reloads every
     * setting, may show dialogs and may rewrite the file.
     */
    public SettingsParser() {
        parseDotFile();
    }

    public static File getDotFile() {
        return dotFile;
    }

    /**
     *
     * @return Garveren settings as a Preferences instance
     */
    public static Preferences getPreferences() {
        return preferences;
    }

    /**
     * Write preferences to file
     */
    public static void writeDotFile() {
        d.log("Writing settings file");
        guiFrame = GarverenGUIFrame.getInstance();

        // A new file is placed by Platform.windows, while parseDotFile picks the name from the
        // os.name property. Both use USERHOME plus "garveren.ini" or ".garveren".
        if (preferences.noDotFileFound) {
            d.log("Did not find settings file");
            if(Platform.windows){
                d.log("Creating settings file for WINDOWS");
                dotFile = new File(Garveren.USERHOME + "garveren.ini");
            }else{
                d.log("Creating settings file for LINUX/MAC");
                dotFile = new File(Garveren.USERHOME + ".garveren");
            }
        }

        try {
            if (dotFile != null) {
                PrintWriter out = null;
                try {
                    // Opening the file for writing truncates any existing content. The charset
                    // fallback below writes with the platform default encoding after reporting the
                    // error.
                    out = new PrintWriter(dotFile, StandardCharsets.UTF_8);
                } catch (UnsupportedEncodingException e) {
                    new GarverenGUIError(e.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
                    out = new PrintWriter(dotFile);
                }
                d.log("writing...");
                try {
                // The Preferences object's string form is written first; every line after it is
                // appended by this method.
                out.println(preferences); // will print preferences to dotfile
                // Each list is one line whose value wraps quoted, comma-separated entries in an
                // outer pair of quotes. For example, files a and b give [recently used
                // files]=""a","b"", and parsing takes the text between the first and last quote,
                // which is "a","b".
                out.print("[recently used files]=\"");
                if (guiFrame.fileList != null) {

                    // Element 0 is written without a leading comma and each later element with
                    // one, so entries are separated but not prefixed.
                    if (guiFrame.fileList.get(0) != null) {
                        out.print("\"" + guiFrame.fileList.get(0) + "\"");
                    }

                    for (int i = 1; i < guiFrame.fileList.size(); i++) {
                        if (guiFrame.fileList.get(i) != null) {
                            out.print(",\"" + guiFrame.fileList.get(i) + "\"");
                        } else {

                            // A null entry ends the list: setting i to the size makes the loop
                            // condition fail, so entries after the first null are not written.
                            i = guiFrame.fileList.size();
                        }
                    }
                }
                // The closing quote is written even when the list is null, which gives [recently
                // used files]="" with an empty value.
                out.println("\"");

                // Same layout and null handling as the recent-files list above.
                out.print("[recently used data files]=\"");
                if (guiFrame.dataFileList != null) {

                    if (guiFrame.dataFileList.get(0) != null) {
                        out.print("\"" + guiFrame.dataFileList.get(0) + "\"");
                    }

                    for (int i = 1; i < guiFrame.dataFileList.size(); i++) {
                        if (guiFrame.dataFileList.get(i) != null) {
                            out.print(",\"" + guiFrame.dataFileList.get(i) + "\"");
                        } else {

                            i = guiFrame.dataFileList.size();
                        }
                    }
                }
                out.println("\"");

                // A null file is stored as "." so the line always carries a quoted value; reading
                // it back gives new File("."), not null. The preprocessor file and last case file
                // below follow the same rule.
                if (DataMatrix.recentDataFile != null) {
                    out.println("[last data file]=\"" + DataMatrix.recentDataFile + "\"");
                } else {
                    out.println("[last data file]=\".\"");
                }

                if (DataMatrix.recentPreprocessorFile != null) {
                    out.println("[last preprocessor file]=\"" + DataMatrix.recentPreprocessorFile + "\"");
                } else {
                    out.println("[last preprocessor file]=\".\"");
                }

                if (preferences.lastCaseFileKey != null) {
                    out.println("[last case file]=\"" + preferences.lastCaseFileKey + "\"");
                } else {
                    out.println("[last case file]=\".\"");
                }
                
                // add frame bounds
                if(!guiFrame.isMaximum())
                	out.println("[frame bounds]=\""+ guiFrame.getBoundsAsString() +"\"");

                // Project lists are written only when they are non-empty, so the file may lack
                // these keys; parseDotFile then leaves the matching flags and static lists
                // untouched.
                if (GarverenProject.getSettingsFileList().size() > 0) {
                    out.println("[garveren projects]=\"" + GarverenProject.encodePropertiesString(GarverenProject.getSettingsFileList()) + "\"");
                }

                if (GarverenGUIFrame.projectsClosedByUser != null && GarverenGUIFrame.projectsClosedByUser.size() > 0) {
                    out.println("[closed projects]=\"" + GarverenProject.encodePropertiesString(GarverenGUIFrame.projectsClosedByUser) + "\"");
                }

                // The value written is the negation of preferencesFileUseProjectFrameNextTime:
                // true there writes "false".
                out.println("[disable projects]=" + (Garveren.preferencesFileUseProjectFrameNextTime ? "\"false\"" : "\"true\""));

                // The finally block closes the writer even when a print throws; the exception then
                // reaches the outer catch.
                out.flush();
                } finally {
                    out.close();
                }
                d.log("Finished writing settings file");

            } else {
                d.log("Created file was null - Weird error");
            }

        } catch (Exception e) {
            // Any failure while opening or writing is reported as an error and not rethrown, so
            // the file may be left empty or partly written.
            new GarverenGUIError(GarverenGUIConstants.get("str_error_writing_to_ini_file_prefs_not_saved"));
        }
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    protected ImageIcon createImageIcon(String path,
                                        String description) {
        // The path is resolved against the class's resources, so a leading slash means the
        // classpath root. A missing resource prints a message to standard error and returns null,
        // which the prompt dialogs pass to JLabel unchanged.
        URL imgURL = this.getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Parse settingsfile
     */
    public void parseDotFile() {
        // Menu items get an 11-point plain Dialog font, set before the file is read or any look
        // and feel is installed.
        UIManager.put("MenuItem.font", new Font("Dialog", Font.PLAIN, 11));

        d.log("Parsing settings file");

        // Paths are built by plain string concatenation, so USERHOME must end with a separator.
        // For example "/home/u/" + ".garveren" gives "/home/u/.garveren".
        if (Garveren.USERHOME == null) {
            throw new NullPointerException("USERHOME is not defined");
        }

        // A fresh Preferences means settings missing from the file keep the defaults Preferences
        // gives them, and values from an earlier parse are discarded.
        preferences = new Preferences();

        boolean windows;
        // The lowercased os.name is checked for the substring "win" to choose garveren.ini; any
        // other name chooses .garveren.
        windows = System.getProperty("os.name").toLowerCase().contains("win");
        if (!windows) {
            dotFile = new File(Garveren.USERHOME + ".garveren");
        } else {
            dotFile = new File(Garveren.USERHOME + "garveren.ini");
        }

        // On a first run the look and feel is set up with the default preferences so the welcome
        // dialog is styled. The user's answers from promptForChecks go into the preferences, and
        // writeDotFile creates the file that the code below then reads back.
        if (!dotFile.exists()) {
            dotFile = null;
            preferences.noDotFileFound = true;
            setupLookAndFeel();
            promptForChecks();
            writeDotFile(); //To create file
        }else{
            d.log("settings file exist, located at: "+ Garveren.USERHOME + (windows ? "garveren.ini" : ".garveren"));
        }


        try {
            BufferedReader in = null;

            try {
                // The assert is checked only when assertions are enabled. If dotFile were still
                // null, opening the stream would throw and the outer catch would show the
                // load-failure dialog.
                assert dotFile != null;
                in = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // The charset is named by a string here, so the constructor can throw
                // UnsupportedEncodingException; after reporting it, the reader falls back to the
                // platform default charset.
                new GarverenGUIError(e.getMessage() + "\n\nUsing default encoding");
                in = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
            }
            String line = in.readLine(); // read the first line
            String command = "";
            // Set only when a "check for notifications" line is read; after the loop it decides
            // whether the user is asked about notifications.
            boolean foundCheckFile = false;

            while (line != null) { //Go through the lines
                // Only zero-length lines are skipped. A line of spaces reaches the parser, where
                // the missing brackets make substring(0, -1) throw.
                if (line.length() != 0) {// ignore empty lines

                    // Each line is parsed inside its own handler, so a bad line shows one dialog
                    // and the remaining lines are still read. For example, in [grain size]="5 the
                    // first and last quote are the same index k, and substring(k+1, k) throws.
                    try {
                    	// the key is inside the [] brackets; the value lies between the first
                    	// and the last quote, so it may itself contain quotes
						command = line.substring(line.indexOf("[") + 1, line.indexOf("]")).toLowerCase();
						String value = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));

	
						// Keys are matched after lowercasing, so [Grain Size] and [grain size]
						// select the same case. Values keep their case, so a flag counts as true
						// only when it is exactly "true", or "yes" for the keys that test that.
						switch (command) {
	
	
	                        case "language file": {
	                            preferences.languageFile = value;
	                            // The language is applied as soon as this line is read, before the
	                            // remaining lines are parsed.
	                            GarverenGUIConstants.setLanguage(preferences.languageFile);
	                            break;
	                        }
	
	
	                        case "latest message":
	
	                            // Integer.parseInt accepts only an optional sign and digits, so a
	                            // value such as "12 " with a trailing space throws. The field then
	                            // keeps its earlier value and the error dialog names the key.
	                            preferences.latest_message = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "recently used":
	
	                            preferences.recently_used = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "recently used data":
	
	                            preferences.recently_used_data = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "auto save":
	
	                            preferences.autosave = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "beep on errors":
	
	                            // Any value other than exactly "true", including "True" or an
	                            // empty string, stores false.
	                            preferences.beep_on_errors = value.equals("true");
	
	                            break;
	
	
	                        case "display errors":
	
	                            preferences.display_errors = value.equals("true");
	
	                            break;
	
	
	                        case "use theme":
	
	                            preferences.useTheme = value.equals("true");
	
	                            break;
	
	                        case "selected theme":
	                            preferences.selectedTheme = value;
	                            break;
	
	                        case "display oobn warnings":
	                            preferences.display_oobn_warnings = value.equals("true");
	                            break;
	
	
	                        case "use fixed font size":
	
	                            preferences.use_fixed_font_size = value.equals("true");
	
	                            break;
	
	
	
	                        case "compilation warning":
	
	                            preferences.compilation_warning =Integer.parseInt(value);

	                        break;
	
	
	                        case "grain size":
	
	                            preferences.grain_size = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "level of concurrency":
	
	                            preferences.level_of_concurrency = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "level of em concurrency":
	
	                            preferences.level_of_EM_concurrency = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "show belief bar":
	
	                            preferences.show_belief_bar = value.equals("true");
	
	                            break;
	
	
	                        case "belief precision":
	
	                            preferences.precision = Integer.parseInt(value);
	
	                                break;
	
	                            case "belief bar color":
	
	                                // The value is three comma-separated integers: red before the
	                                // first comma, green between the first and last comma, blue
	                                // after the last. For example, "255,128,0" gives
	                                // Color(255,128,0). With "1,2" both commas are the same one,
	                                // so the middle substring(2,1) throws, and a component outside
	                                // 0 to 255 makes Color throw; both end in the error dialog.
	                                // This key sets index 0 of barColors and the six keys below
	                                // set 1 to 6, so the list must already hold seven entries.
	                                preferences.barColors.set(0, new Color(Integer.parseInt(value.substring(0, value.indexOf(","))),
	                                        Integer.parseInt(value.substring(value.indexOf(",") + 1, value.lastIndexOf(","))),
	                                        Integer.parseInt(value.substring(value.lastIndexOf(",") + 1))));
	                                break;
	
	                            case "finding bar color":
	
	                                preferences.barColors.set(1, new Color(Integer.parseInt(value.substring(0, value.indexOf(","))),
	                                        Integer.parseInt(value.substring(value.indexOf(",") + 1, value.lastIndexOf(","))),
	                                        Integer.parseInt(value.substring(value.lastIndexOf(",") + 1))));
	                                break;
	
	                            case "inconsistent bar color":
	
	                                preferences.barColors.set(2, new Color(Integer.parseInt(value.substring(0, value.indexOf(","))),
	                                        Integer.parseInt(value.substring(value.indexOf(",") + 1, value.lastIndexOf(","))),
	                                        Integer.parseInt(value.substring(value.lastIndexOf(",") + 1))));
	                                break;
	
	                            case "likelihood bar color":
	
	                                preferences.barColors.set(3, new Color(Integer.parseInt(value.substring(0, value.indexOf(","))),
	                                        Integer.parseInt(value.substring(value.indexOf(",") + 1, value.lastIndexOf(","))),
	                                        Integer.parseInt(value.substring(value.lastIndexOf(",") + 1))));
	                                break;
	
	                            case "lock findings bar color":
	
	                                preferences.barColors.set(4, new Color(Integer.parseInt(value.substring(0, value.indexOf(","))),
	                                        Integer.parseInt(value.substring(value.indexOf(",") + 1, value.lastIndexOf(","))),
	                                        Integer.parseInt(value.substring(value.lastIndexOf(",") + 1))));
	                                break;
	
	                            case "utility bar color":
	
	                                preferences.barColors.set(5, new Color(Integer.parseInt(value.substring(0, value.indexOf(","))),
	                                        Integer.parseInt(value.substring(value.indexOf(",") + 1, value.lastIndexOf(","))),
	                                        Integer.parseInt(value.substring(value.lastIndexOf(",") + 1))));
	                                break;
	
	                            case "function bar color":
	
	                                preferences.barColors.set(6, new Color(Integer.parseInt(value.substring(0, value.indexOf(","))),
	                                        Integer.parseInt(value.substring(value.indexOf(",") + 1, value.lastIndexOf(","))),
	                                        Integer.parseInt(value.substring(value.lastIndexOf(",") + 1))));
	                                break;





	
	
	
	
	                        case "display utility for chance nodes in monitors":
	
	                            preferences.monitor_chance_utility = value.equals("true");
	
	                            break;
	
	
	                        case "display probability for decision nodes in monitors":
	
	                            preferences.monitor_display_prob_dd = value.equals("true");
	
	                            break;
	
	
	                        case "display mean and variance for numeric nodes in monitors":
	
	                            preferences.monitor_mean_variance = value.equals("true");
	
	                            break;
	
	                        case "display variance for utility nodes in monitors":
	
	                            preferences.monitor_variance_utility = value.equals("true");
	
	                            break;
	
	
	                        case "arrangement of beliefbars in monitors":
	
	                            preferences.monitor_utility_arrange = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "use wallpaper":
	
	                            preferences.use_wallpaper = value.equals("true");
	
	                            break;
	
	
	                        case "wallpaper name": {
	                            // The literal "default" maps to a built-in wallpaper resource path
	                            // under /icons/20px/; any other value is kept as written.
	                            if (value.equals("default")) {
	                                preferences.wallpaper_name = "/icons/20px/" + GarverenIcons.BACKGROUND.getValue();
	                            } else {
	                                preferences.wallpaper_name = value;
	                            }
	                            break;
	                        }
	
	
	                        case "error list size":
	
	                            preferences.error_list_size = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "default browser":
	
	                            preferences.default_browser = value;
	
	                            break;
	
	
	                        case "use browser":
	
	                            preferences.default_browser_on = value.equals("true");
	
	                            break;
	
	
	                        case "drag mode":
	
	                            // Only "live" gives drag mode 0; any other text, including a
	                            // misspelling, gives 1.
	                            preferences.drag_mode = value.equals("live") ? 0 : 1;
	
	                            break;
	
	
	                        case "check for updates":
	
	                            preferences.check_update = value.equals("true");
	
	                            break;
	
	
	                        case "check for notifications":
	
	                            preferences.check_notifications = value.equals("true");
	
	                            foundCheckFile = true;
	
	                            break;
	
	
	                        case "prompt for confirmation on node deletion":
	
	                            preferences.showDeleteNodesPrompt = value.equals("true");
	
	                            break;
	
	
	                        case "table mode":
	
	                            // Only "tabbed" gives 1; any other text gives 0.
	                            preferences.table_mode = value.equals("tabbed") ? 1 : 0;
	
	                            break;
	
	
	                        case "node table connection mode":
	
	                            // Only "tight" gives 0; any other text gives 1.
	                            preferences.node_table_connection_mode = value.equals("tight") ? 0 : 1;
	                            
	                        break;
	
	                        case "display initial table tip":
	                            
	                            // This key and "anti alias" count "yes" as true, not "true".
	                            preferences.displayInitialTableTip = value.equals("yes");	                    
	                        break;
	
	
	                        case "graph layout mode":
	
	                            // Only "internal" gives 1; any other text gives 0.
	                            preferences.layout_mode = value.equals("internal") ? 1 : 0;
	
	                            break;
	
	                        case "dot executable":
	
	                            preferences.dot_location = value;
	
	                            break;
	
	                        case "anti alias":
	
	                            preferences.antiAliasing = value.equals("yes");
	
	                            break;
	
	                        case "menu font size":
	                            preferences.menu_font_size = Integer.parseInt(value);
	
	                            break;
	
	                        case "node width":
	
	                            preferences.node_width = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "node height":
	
	                            preferences.node_height = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "font size":
	
	                            preferences.font_size = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "font style":
	
	                            preferences.font_style = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "font name":
	
	                            preferences.font_name = value;
	
	                            break;
	
	
	                        case "grid x":
	
	                            preferences.grid_x = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "grid y":
	
	                            preferences.grid_y = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "snap to grid":
	
	                            preferences.snap = value.equals("true");
	
	                            break;
	
	
	                        case "show grid":
	
	                            preferences.show_grid = value.equals("true");
	
	                            break;
	
	
	                        case "use default triangulation":
	
	                            preferences.use_default_triangulation = value.equals("true");
	
	                            break;
	
	
	                        case "triangulation method":
	
	                            preferences.triangulation_method = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "use optimization":
	
	                            preferences.use_optimization = value.equals("true");
	
	                            break;
	
	
	                        case "compress":
	
	                            preferences.compress = value.equals("true");
	
	                            break;
	
	
	                        case "approximate":
	
	                            preferences.approximate = value.equals("true");
	
	                            break;
	
	
	                        case "epsilon":
	
	                            // Double.parseDouble also accepts forms such as "1e-5", "NaN" or
	                            // "Infinity", and stores them as given.
	                            preferences.epsilon = Double.parseDouble(value);
	
	                            break;
	
	
	                        case "auto propagate":
	
	                            preferences.auto_propagate = value.equals("true");
	
	                            break;
	
	
	                        case "propagation method":
	
	                            preferences.propagation_method = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "display monitor states":
	
	                            preferences.init_states = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "open graph display":
	
	                            preferences.open_graphs = value.equals("true");
	
	                            break;
	
	
	                        case "graph precision":
	
	                            preferences.graph_precision = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "use standard deviation":
	
	                            preferences.use_SD = Integer.parseInt(value);
	
	                            break;
	
	
	                        case "discrete chance node group":
	
	                            // Default groups are addressed by fixed indexes 0 to 7, one per
	                            // node-kind key, so defaultGroups must already hold eight groups;
	                            // only the colour index of the existing group changes.
	                            preferences.defaultGroups.get(0).setColorIndex(Integer.parseInt(value));
	                            break;
	
	
	                        case "continuous chance node group":
	
	                            preferences.defaultGroups.get(1).setColorIndex(Integer.parseInt(value));
	
	                            break;
	
	
	                        case "utility node group":
	
	                            preferences.defaultGroups.get(2).setColorIndex(Integer.parseInt(value));
	
	                            break;
	
	
	                        case "decision node group":
	
	                            preferences.defaultGroups.get(3).setColorIndex(Integer.parseInt(value));
	
	                            break;
	
	
	                        case "interface node group":
	
	                            preferences.defaultGroups.get(4).setColorIndex(Integer.parseInt(value));
	
	                            break;
	
	
	                        case "instance node group":
	
	                            preferences.defaultGroups.get(5).setColorIndex(Integer.parseInt(value));
	
	                            break;
	
	
	                        case "discrete function node group":
	
	                            preferences.defaultGroups.get(6).setColorIndex(Integer.parseInt(value));
	
	                            break;

	                        case "function node group":
	
	                            preferences.defaultGroups.get(7).setColorIndex(Integer.parseInt(value));
	
	                            break;


	                        case "user group":
	
	                            // The value is a name and a colour index split at the first comma;
	                            // for example, "Sensors,4" gives NodeGroup("Sensors", 4, 0).
	                            // Without a comma the index is -1 and substring(0, -1) throws. A
	                            // name that contains a comma also fails, since "a,b,4" hands "b,4"
	                            // to parseInt.
	                            int index = value.indexOf(",");
	
	                            // Groups are appended, not replaced, so each "user group" line
	                            // adds one group and a repeated line adds a duplicate.
	                            preferences.userGroups.add(
	                                    new NodeGroup(value.substring(0, index), Integer.parseInt(value.substring(index + 1)), 0)
	                            );
	
	                            break;
	
	
	                        case "description":
	
	                            // Only the description goes through
	                            // GarverenGUIUtils.unEscapeString; every other string value is
	                            // stored as read.
	                            preferences.description = GarverenGUIUtils.unEscapeString(value);
	
	                            break;
	
	
	                        case "oobn auto layout":
	
	                            preferences.auto_layout_when_expanding = value.equals("true");
	
	                            break;
	
	
	                        case "last data file":
	
	                            // These two paths are stored in static fields of DataMatrix, not
	                            // in the preferences.
	                            DataMatrix.recentDataFile = new File(value);
	
	                            break;
	
	
	                        case "last preprocessor file":
	
	                            DataMatrix.recentPreprocessorFile = new File(value);
	
	                            break;
	
	
	                        case "last case file":
	
	                            preferences.lastCaseFileKey = new File(value);
	
	                            break;
	
	
	                        case "frame bounds":
	
	                            // The bounds are kept as the raw string. The key is absent when
	                            // the frame was maximized at the last write, which leaves
	                            // frameBoundsKey at its default.
	                            preferences.frameBoundsKey = value;
	                            break;
	
						case "log dir":
	
						// An empty value, as in [log dir]="", selects USERHOME followed by "logs",
						// for example "/home/u/logs".
						if (value.length() == 0) {
	
							preferences.logdir = Garveren.USERHOME + "logs";
	
						} else {
	
							preferences.logdir = value;
	
						}
	
						break;
	
	
					case "driver dir":
	
						if (value.length() == 0) {
	
							// An empty value uses the same fallback, giving USERHOME followed by
							// database_default_dir.
							preferences.driverdir = Garveren.USERHOME + GarverenGUIConstants.database_default_dir;
	
						} else {
	
							preferences.driverdir = value;
	
						}
	
						break;
	
	
					case "url list":

						preferences.urlList = value;

						break;

					case "default applications":

						preferences.defaultapplications = value;

						break;

					case "repetitive sequence id allowed":

						// Both "true" and "yes" count as true for this key.
						preferences.repetitive_sequence_id_allowed =
								(value == null) ? false : value.equals("true") || value.equals("yes");

						break;

					case "garveren projects":

						// The flag records that the key was present, even when the existing list
						// is kept.
						preferences.garverenProjectsKey = true;

						// A KnownProjectPropertyFiles list that is already filled is kept; the
						// file value is parsed into a new list only when the static list is null
						// or empty.
						if(GarverenGUIFrame.KnownProjectPropertyFiles == null || GarverenGUIFrame.KnownProjectPropertyFiles.size() == 0)
							GarverenGUIFrame.KnownProjectPropertyFiles = GarverenProject.parsePropertyList(value);

						break;

					case "closed projects":

						preferences.closedProjectsKey = true;

						// Same rule as for "garveren projects": a list of closed projects already
						// held is kept, and the file value is used only when it is empty or null.
						if(GarverenGUIFrame.projectsClosedByUser == null || GarverenGUIFrame.projectsClosedByUser.size() == 0)
							GarverenGUIFrame.projectsClosedByUser = GarverenProject.parsePropertyList(value);

						break;

					// Unknown keys are ignored without a dialog, so a file with extra entries
					// still loads.
					default:
                        //Do nothing
                        break;
					}
					
                    }catch(Exception e){
                        // The dialog names the current line's key. When the brackets could not be
                        // cut out, it names the key of the last line that parsed, because command
                        // keeps its earlier value; before any line has parsed, that value is
                        // empty.
                        JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("str_errors_in_ini_file_lb_ARG0_has_invalid_value",
                                new String[]{command}), GarverenGUIConstants.get("str_error"),
                                JOptionPane.ERROR_MESSAGE);
                    }
                }
                line = in.readLine();
            }
            in.close();
            // For an existing file the look and feel is set only now, after parsing, so the stored
            // theme flag, theme name and menu font size take effect. A first run has already set
            // it before the welcome dialog and does not repeat it.
            if (!preferences.noDotFileFound) {
                setupLookAndFeel();
            }

            // settings file has no notification entry yet: ask the user and store the answer
            if (!foundCheckFile) {

                promptForNotification();

                // The notification answer is saved at once by rewriting the whole file from the
                // current preferences.
                writeDotFile();
            }

            // Runs last, after every line and prompt has updated the preferences.
            preferences.toDomainAttributes();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(null, GarverenGUIConstants.get("str_unable_to_load_ini_file"),
                    GarverenGUIConstants.get("str_error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Shown when the file read had no "check for notifications" line; it asks only about
     * notifications.
     */
    private void promptForNotification() {
        JCheckBox notifcation = new JCheckBox(GarverenGUIConstants.get("PREFERENCES_check_notifications") + "?");
        notifcation.setHorizontalAlignment(JCheckBox.CENTER);

        // The box starts checked, so closing the dialog without touching it stores true.
        notifcation.setSelected(true);

        JLabel welcome = new JLabel(GarverenGUIConstants.get("WELCOME_NOTIFICATION_PROMPT_WELCOME"), SwingConstants.CENTER);
        JLabel welcome2 = new JLabel(GarverenGUIConstants.get("WELCOME_NOTIFICATION_PROMPT"), SwingConstants.CENTER);
        Font font = new Font("Dialog", Font.BOLD, 20);

        JLabel heading = new JLabel(GarverenGUIConstants.get("WELCOME_NOTIFICATION_PROMPT_AGREE_CONDITIONS") + ":", SwingConstants.CENTER);

        Font fontHeading = new Font("Dialog", Font.BOLD, 16);

        JLabel rules = new JLabel(GarverenGUIConstants.get("WELCOME_CHECK_PROMPT_NOTIFICATION_CONDITION"), SwingConstants.CENTER);
        JLabel disable = new JLabel(GarverenGUIConstants.get("WELCOME_CHECK_PROMPT_NOTIFICATION_DISABLE_NOTICE"), SwingConstants.CENTER);

        Font fontRules = new Font("Dialog", Font.ITALIC, 8);

        rules.setFont(fontRules);
        disable.setFont(fontRules);

        welcome.setFont(font);
        welcome2.setFont(font);
        heading.setFont(fontHeading);
        notifcation.setFont(new Font("Dialog", Font.PLAIN, 14));

        ImageIcon icon = createImageIcon("/icons/Splash/" +  GarverenIcons.SPLASH_NO_INITIALIZE.getValue(), "GARVEREN bird");
        JLabel image = new JLabel("", icon, JLabel.CENTER);
        // JOptionPane stacks the components of an array message vertically in this order. The icon
        // may be null when the splash resource is missing, and the label then shows no image.
        JComponent[] content = {welcome, welcome2, image, heading, notifcation, rules, disable};

        // The dialog is modal, so the checkbox state read on the next line is the user's final
        // choice.
        JOptionPane.showMessageDialog(Garveren.mainFrame, content, GarverenGUIConstants.get("WELCOME_THANK_YOU"),
                JOptionPane.PLAIN_MESSAGE);
        preferences.check_notifications = notifcation.isSelected();
    }


    /**
     * First-run prompt asking about both updates and notifications. Both boxes start checked, and
     * their states are copied into the preferences once the modal dialog closes.
     */
    private void promptForChecks() {
        JCheckBox update = new JCheckBox(GarverenGUIConstants.get("PREFERENCES_check_updates") + "?");
        update.setSelected(true);
        update.setHorizontalAlignment(JCheckBox.CENTER);

        JCheckBox notifcation = new JCheckBox(GarverenGUIConstants.get("PREFERENCES_check_notifications") + "?");
        notifcation.setHorizontalAlignment(JCheckBox.CENTER);

        notifcation.setSelected(true);

        JLabel welcome = new JLabel(GarverenGUIConstants.get("WELCOME_POPUP"), SwingConstants.CENTER);
        Font font = new Font("Dialog", Font.BOLD, 20);

        JLabel heading = new JLabel(GarverenGUIConstants.get("WELCOME_CHECK_PROMPT") + ":", SwingConstants.CENTER);

        Font fontHeading = new Font("Dialog", Font.BOLD, 16);


        JLabel rules = new JLabel(GarverenGUIConstants.get("WELCOME_CHECK_PROMPT_CONDITIONS"), SwingConstants.CENTER);
        JLabel disable = new JLabel(GarverenGUIConstants.get("WELCOME_CHECK_PROMPT_DISABLE_NOTICE"), SwingConstants.CENTER);

        Font fontRules = new Font("Dialog", Font.ITALIC, 8);

        welcome.setFont(font);
        heading.setFont(fontHeading);
        rules.setFont(fontRules);

        disable.setFont(fontRules);

        Font m = new Font("Dialog", Font.PLAIN, 14);
        notifcation.setFont(m);
        update.setFont(m);


        ImageIcon icon = createImageIcon("/icons/Splash/" + GarverenIcons.SPLASH_NO_INITIALIZE.getValue(), "GARVEREN bird");


        JLabel image = new JLabel("", icon, JLabel.CENTER);
        JComponent[] content = {welcome, image, heading, notifcation, update, rules, disable};

        JOptionPane.showMessageDialog(Garveren.mainFrame, content, GarverenGUIConstants.get("WELCOME_THANK_YOU"),
                JOptionPane.PLAIN_MESSAGE);
        preferences.check_update = update.isSelected();
        preferences.check_notifications = notifcation.isSelected();
    }

    /**
     * set up look and feel
     */
    private void setupLookAndFeel() {
        d.log("Setting up look and feel");
        try {

            // With useTheme set, the Synthetica theme is chosen by comparing selectedTheme with
            // each Themes value. A name that matches none leaves the current look and feel in
            // place, and a null selectedTheme throws and is reported below.
            if (preferences.useTheme) {

                if(Platform.mac){
                    SyntheticaLookAndFeel.setWindowsDecorated(false); //Important for OSX
                }

                if (preferences.selectedTheme.equals(GarverenGUIConstants.Themes.DARK.getValue())) {
                    SyntheticaDarkLookAndFeel darkLookAndFeel = new SyntheticaDarkLookAndFeel();
                    // Each theme loads its XML description from the classpath relative to
                    // Garveren.class, is installed, and then has dialog icons enabled.
                    darkLookAndFeel.load(Garveren.class.getResourceAsStream("/theme/blackSynth.xml"), Garveren.class);
                    UIManager.setLookAndFeel(darkLookAndFeel);
                    UIManager.put("Synthetica.dialog.icon.enabled",true);
                } else if (preferences.selectedTheme.equals(GarverenGUIConstants.Themes.WHITE.getValue())) {
                    SyntheticaWhiteVisionLookAndFeel whiteVisionLookAndFeel = new SyntheticaWhiteVisionLookAndFeel();
                    whiteVisionLookAndFeel.load(Garveren.class.getResourceAsStream("/theme/whiteSynth.xml"), Garveren.class);
                    UIManager.setLookAndFeel(whiteVisionLookAndFeel);
                    UIManager.put("Synthetica.dialog.icon.enabled",true);
                } else if (preferences.selectedTheme.equals(GarverenGUIConstants.Themes.BLUE.getValue())) {
                    SyntheticaBlueMoonLookAndFeel blueMoonLookAndFeel = new SyntheticaBlueMoonLookAndFeel();
                    blueMoonLookAndFeel.load(Garveren.class.getResourceAsStream("/theme/blueSynth.xml"), Garveren.class);
                    UIManager.setLookAndFeel(blueMoonLookAndFeel);
                    UIManager.put("Synthetica.dialog.icon.enabled",true);
                } else if (preferences.selectedTheme.equals(GarverenGUIConstants.Themes.GREEN.getValue())) {
                    SyntheticaGreenDreamLookAndFeel greenDreamLookAndFeel = new SyntheticaGreenDreamLookAndFeel();
                    greenDreamLookAndFeel.load(Garveren.class.getResourceAsStream("/theme/greenSynth.xml"), Garveren.class);
                    UIManager.setLookAndFeel(greenDreamLookAndFeel);
                    UIManager.put("Synthetica.dialog.icon.enabled",true);
                } else if (preferences.selectedTheme.equals(GarverenGUIConstants.Themes.CLASSY.getValue())) {
                    SyntheticaClassyLookAndFeel classyLookAndFeel = new SyntheticaClassyLookAndFeel();
                    classyLookAndFeel.load(Garveren.class.getResourceAsStream("/theme/classySynth.xml"), Garveren.class);
                    UIManager.setLookAndFeel(classyLookAndFeel);
                    UIManager.put("Synthetica.dialog.icon.enabled",true);
                } else if (preferences.selectedTheme.equals(GarverenGUIConstants.Themes.ALUOXIDE.getValue())) {
                    SyntheticaAluOxideLookAndFeel aluOxideLookAndFeel = new SyntheticaAluOxideLookAndFeel();
                    aluOxideLookAndFeel.load(Garveren.class.getResourceAsStream("/theme/aluoxideSynth.xml"), Garveren.class);
                    UIManager.setLookAndFeel(aluOxideLookAndFeel);
                    UIManager.put("Synthetica.dialog.icon.enabled",true);
                }
            } else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

                FontUIResource fontUIResource = (FontUIResource) UIManager.get("TextField.font");

                // On platforms other than macOS the default Metal theme is set, which applies when
                // Metal is the look and feel in use.
                if (!Platform.mac) {
                    //Use the default theme = blue
                    MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
                } else {
                    //mac
                    UIManager.setLookAndFeel(
                            UIManager.getSystemLookAndFeelClassName());

                    boolean isMotif = false;
                    //check if Mac has Motif Look and Feel Installed
                    UIManager.LookAndFeelInfo[] plaf = UIManager.getInstalledLookAndFeels();
                    // The scan stops at the first installed look and feel whose lowercased name
                    // contains "motif".
                    for (int i = 0; i < plaf.length && !isMotif; i++) {
                        if (plaf[i].getName().toLowerCase().contains("motif")) {
                            isMotif = true;
                        }
                    }

                    // Metal replaces the system look and feel only when Motif is installed, the
                    // mrj.version property is absent and Platform.linux is set; otherwise the
                    // system look and feel is installed again.
                    if (isMotif && System.getProperty("mrj.version") == null && Platform.linux) {
                        //Use Metal Look and feel
                        UIManager.setLookAndFeel(
                                "javax.swing.plaf.metal.MetalLookAndFeel");


                    } else {
                        UIManager.setLookAndFeel(
                                UIManager.getSystemLookAndFeelClassName());

                    }
                }
            }
            // Runs after either branch has installed a look and feel, so the menu font size read
            // from the file is applied as a Dialog font.
            SyntheticaLookAndFeel.setFont("Dialog", preferences.menu_font_size);
        } catch (Exception e) {
            // A failure in any step skips the rest of the try, prints a stack trace in debug mode,
            // and is shown as an error.
            if (d.isDebugMode())
                e.printStackTrace();
            new GarverenGUIError(e);
        }
        // Placed outside the try, so the frame is handed to the preferences even when the look and
        // feel setup failed.
        preferences.setGuiFrame(GarverenGUIFrame.getInstance());
    }
}
