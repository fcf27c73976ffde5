package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;

import java.awt.Color;
import java.io.File;
import java.util.Vector;

public class Preferences {

  public File lastCaseFileKey = null;
  public String frameBoundsKey = null;
  public boolean garverenProjectsKey = false;
  public boolean closedProjectsKey = false;

  public boolean noDotFileFound = false;

  protected GarverenGUIFrame guiFrame;

  public int recently_used;
  public int recently_used_data;
  public int autosave;

  public int latest_message;
  public boolean beep_on_errors;
  public boolean useTheme;
  public boolean display_errors;
  public boolean display_oobn_warnings;
  public boolean use_fixed_font_size;
  public int error_list_size;
  public int compilation_warning;
  public int grain_size;
  public int level_of_concurrency;
  public int level_of_EM_concurrency;
  public boolean use_wallpaper;
  public boolean show_belief_bar;
  public boolean default_browser_on;
  public boolean check_update;
  public boolean check_notifications;
  public boolean showDeleteNodesPrompt;
  public String wallpaper_name;
  public String default_browser;
  public String selectedTheme;
  public String languageFile;
  /**
   * toString writes 1 as "outline" and every other value as "live"; the constructor starts it at
   * 1.
   */
  public int drag_mode;

  public static final int NODE_TABLE_CONNECTION_TIGHT = 0;
  public static final int NODE_TABLE_CONNECTION_LOOSE = 1;
  public int node_table_connection_mode;

  /**
   * Holds seven colours from the constructor. toString reads indices 0 to 6 as the belief,
   * finding, inconsistent, likelihood, lock findings, utility and function bar colours, so the
   * list must keep at least seven entries in that order.
   */
  public Vector<Color> barColors;

  /**
   * toString writes "tabbed" only for TABLE_MODE_TABBED and "frames" for any other value of
   * table_mode.
   */
  public static final int TABLE_MODE_FRAMES = 0;
  public static final int TABLE_MODE_TABBED = 1;
  public int table_mode;

  public static final int CELL_MODE_NORMAL = 0;
  public static final int CELL_MODE_BARS = 1;
  public static final int CELL_MODE_PURE_BARS = 2;
  public int cell_mode;
  public boolean antiAliasing = false;
  public int menu_font_size;

  /**
   * These three start empty and are written verbatim to the preference text, without escaping.
   */
  public String driverdir = "";
  public String urlList = "";
  public String defaultapplications = "";

  /**
   * layout_mode holds one of these; toString writes "internal" for LAYOUT_INTERNAL and "dot" for
   * every other value.
   */
  public static final int LAYOUT_DOT = 0;
  public static final int LAYOUT_INTERNAL = 1;
  /**
   * A relative path with a Windows separator, written as it stands to the [dot executable] line.
   */
  public String dot_location = "bin\\dot.exe";
  public String logdir = "";
  public int layout_mode = LAYOUT_INTERNAL;
  public int node_width = 80;
  public int node_height = 40;
  /**
   * Defaults come from parsing string literals; grid_x and grid_y both evaluate to 40.
   */
  public int grid_x = Integer.parseInt("40");
  public int grid_y = Integer.parseInt("40");
  /**
   * -Integer.parseInt("-12") gives 12. font_size is kept positive here, while the HR_Font_Size
   * attribute holds its negation.
   */
  public int font_size = -Integer.parseInt("-12");
  /**
   * font_style packs bold as 1 and italic as 2, with 3 for both. Here weight 400 is below 700 and
   * "0" is not "1", so every branch fails and the value is 0, plain.
   */
  public int font_style = 0 + (Integer.parseInt("400") >= 700 && "0".equals("1") ? 3 : (Integer.parseInt("400") >= 700 ? 1 : ("0".equals("1") ? 2 : 0)));
  public String font_name = GarverenGUIConstants.DEFAULT_HR_Font_Name;

  /**
   * Each literal equals test fixes a boolean when the object is built: snap, show_grid,
   * saveToMemory, compress, approximate and open_graphs start false, and use_default_triangulation
   * and auto_propagate start true.
   */
  public boolean snap = "0".equals("1");
  public boolean show_grid = "0".equals("1");
  public boolean use_default_triangulation = "0".equals("0");
  public boolean use_optimization = false;
  public boolean saveToMemory = "0".equals("1");
  public boolean compress = "0".equals("1");
  public boolean approximate = "0".equals("1");
  public int triangulation_method = Integer.parseInt("0");
  public long max_number_of_separators = Long.parseLong("100000");
  public double epsilon = Double.parseDouble("0.00001");
  public boolean auto_propagate = "1".equals("1");
  /**
   * The same formula fromDomainAttributes uses to decode the AutoSum and AutoNormal flags. With
   * both flags 1 it gives 3 - (2*1 + 1) = 0. Values 0 to 3 stand for the flag pairs (1,1), (1,0),
   * (0,1) and (0,0).
   */
  public int propagation_method = 3 - (2 * Integer.parseInt("1") + Integer.parseInt("1"));
  /**
   * defaultGroups holds exactly eight entries after construction, and every method here addresses
   * them by index 0 to 7. userGroups starts empty and is replaced with a new vector, not cleared,
   * when read back.
   */
  public Vector<NodeGroup> defaultGroups;
  public Vector<NodeGroup> userGroups;
  public boolean open_graphs = "0".equals("1");
  public int use_SD = Integer.parseInt("2");
  public int graph_precision = Integer.parseInt("100");
  public int init_states = Integer.parseInt("5");
  /**
   * These parsed literals make chance utility and decision-node probability start false, the mean
   * and variance flags start true, and the arrangement start at 0.
   */
  public boolean monitor_chance_utility = (Integer.parseInt("0") == 1);
  public boolean monitor_display_prob_dd = (Integer.parseInt("0") == 1);
  public int monitor_utility_arrange = Integer.parseInt("0");
  public boolean monitor_mean_variance = (Integer.parseInt("1") == 1);
  public boolean monitor_variance_utility = (Integer.parseInt("1") == 1);
  public String description = "";
  public boolean auto_layout_when_expanding;
  public boolean check_consistency;
  public int precision = 2; // precision of displayed beliefs

  public boolean displayInitialTableTip = true; // Spreadsheet tip
  public boolean repetitive_sequence_id_allowed = true;

  /**
   * Sets the defaults that are not given at declaration. Platform flags are read once here: on a
   * Mac the default browser gets a Safari path, and when Platform.viewer is true update checks
   * start off.
   */
  public Preferences() {
    recently_used = 8;
    recently_used_data = 8;
    autosave = 0;

    useTheme = true;
    selectedTheme = GarverenGUIConstants.Themes.WHITE.getValue();

    languageFile = "en_US";

    latest_message = 0;

    beep_on_errors = true;
    display_errors = true;
    display_oobn_warnings = true;
    use_fixed_font_size = true;
    compilation_warning = 0;
    error_list_size = 5;
    level_of_concurrency = 1;
    level_of_EM_concurrency = 1;
    grain_size = 10000;
    showDeleteNodesPrompt = true;

    use_wallpaper = false;
    default_browser_on = false;
    // toString compares wallpaper_name with this exact path and writes the word "default" when
    // they match, so a change here must also be made there.
    wallpaper_name = "/icons/20px/" + GarverenIcons.BACKGROUND.getValue();

    default_browser = "";
    if (Platform.mac)
      default_browser = "/Applications/Safari.app/Contents/MacOS/Safari";

    drag_mode = 1;

    if (Platform.viewer)
      check_update = false;
    else
      check_update = true;

    check_notifications = true;

    barColors = new Vector<Color>();
    barColors.add(new Color(0, 255, 0));
    barColors.add(new Color(255, 0, 0));
    barColors.add(new Color(190, 190, 190));
    barColors.add(new Color(0, 0, 255));
    barColors.add(new Color(255, 0, 255));
    barColors.add(new Color(0, 128, 0));
    barColors.add(new Color(153, 255, 255));

    defaultGroups = new Vector<NodeGroup>();
    // The eight default groups are added in the order the HR_Color_* keys are mapped by position,
    // index 0 discrete chance through index 7 function. The third argument runs 0 to 7 in step
    // with the position.
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_discrete_node"), Integer.parseInt("16"), 0));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_node"), Integer.parseInt("48"), 1));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_utility_node"), Integer.parseInt("36"), 2));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_decision_node"), Integer.parseInt("17"), 3));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), Integer.parseInt("21"), 4));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_instance_node"), Integer.parseInt("0"), 5));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_discrete_function_node"), Integer.parseInt("5"), 6));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_function_node"), Integer.parseInt("4"), 7));

    userGroups = new Vector<NodeGroup>();

    auto_layout_when_expanding = true;
    check_consistency = true;
    show_belief_bar = true;

    table_mode = TABLE_MODE_TABBED;
    node_table_connection_mode = NODE_TABLE_CONNECTION_LOOSE;

    menu_font_size = 12;

    repetitive_sequence_id_allowed = true;
  }

  /**
   * Must be called before toString, which calls guiFrame.getUserHome() with no null check.
   */
  public void setGuiFrame(GarverenGUIFrame guiFrame) {
    this.guiFrame = guiFrame;
  }

  @Override
  public String toString() {
    String resultString = "";
    String dummy;

    // General preferences

    resultString += "[recently used]=\"" + recently_used + "\"\n";
    resultString += "[recently used data]=\"" + recently_used_data + "\"\n";
    resultString += "[auto save]=\"" + autosave + "\"\n";
    resultString += "[language file]=\"" + languageFile + "\"\n";
    resultString += "[latest message]=\"" + latest_message + "\"\n";
    resultString += "[beep on errors]=\"" + beep_on_errors + "\"\n";
    resultString += "[use theme]=\"" + useTheme + "\"\n";
    resultString += "[selected theme]=\"" + selectedTheme + "\"\n";
    resultString += "[display errors]=\"" + display_errors + "\"\n";
    resultString += "[display oobn warnings]=\"" + display_oobn_warnings + "\"\n";
    resultString += "[use fixed font size]=\"" + use_fixed_font_size + "\"\n";
    resultString += "[compilation warning]=\"" + compilation_warning + "\"\n";
    resultString += "[error list size]=\"" + error_list_size + "\"\n";
    resultString += "[level of concurrency]=\"" + level_of_concurrency + "\"\n";
    resultString += "[level of em concurrency]=\"" + level_of_EM_concurrency + "\"\n";
    resultString += "[grain size]=\"" + grain_size + "\"\n";
    resultString += "[show belief bar]=\"" + show_belief_bar + "\"\n";
    resultString += "[belief precision]=\"" + precision + "\"\n";
    resultString += "[use wallpaper]=\"" + use_wallpaper + "\"\n";

    // The built-in wallpaper path is written as the word default; any other path is written as it
    // stands.
    if (wallpaper_name.equals("/icons/20px/" + GarverenIcons.BACKGROUND.getValue()))
      dummy = "default";
    else
      dummy = wallpaper_name;
    resultString += "[wallpaper name]=\"" + dummy + "\"\n";
    resultString += "[default browser]=\"" + default_browser + "\"\n";
    resultString += "[use browser]=\"" + default_browser_on + "\"\n";

    if (drag_mode == 1)
      dummy = "outline";
    else
      dummy = "live";
    resultString += "[drag mode]=\"" + dummy + "\"\n";

    resultString += "[check for updates]=\"" + (check_update ? "true" : "false") + "\"\n";
    resultString += "[check for notifications]=\"" + (check_notifications ? "true" : "false") + "\"\n";
    resultString += "[prompt for confirmation on node deletion]=\"" + (showDeleteNodesPrompt ? "true" : "false") + "\"\n";

    // Each colour is written as its decimal red,green,blue components, e.g. the default belief bar
    // colour gives "0,255,0".
    Color barColor = barColors.get(0);
    resultString += "[belief bar color]=\"" + barColor.getRed() + "," + barColor.getGreen() + "," + barColor.getBlue() + "\"\n";
    barColor = barColors.get(1);
    resultString += "[finding bar color]=\"" + barColor.getRed() + "," + barColor.getGreen() + "," + barColor.getBlue() + "\"\n";
    barColor = barColors.get(2);
    resultString += "[inconsistent bar color]=\"" + barColor.getRed() + "," + barColor.getGreen() + "," + barColor.getBlue() + "\"\n";
    barColor = barColors.get(3);
    resultString += "[likelihood bar color]=\"" + barColor.getRed() + "," + barColor.getGreen() + "," + barColor.getBlue() + "\"\n";
    barColor = barColors.get(4);
    resultString += "[lock findings bar color]=\"" + barColor.getRed() + "," + barColor.getGreen() + "," + barColor.getBlue() + "\"\n";
    barColor = barColors.get(5);
    resultString += "[utility bar color]=\"" + barColor.getRed() + "," + barColor.getGreen() + "," + barColor.getBlue() + "\"\n";
    barColor = barColors.get(6);
    resultString += "[function bar color]=\"" + barColor.getRed() + "," + barColor.getGreen() + "," + barColor.getBlue() + "\"\n";
    resultString += "\n";
    // As with table mode, any value other than NODE_TABLE_CONNECTION_LOOSE prints as tight, not
    // only NODE_TABLE_CONNECTION_TIGHT.
    resultString += "[table mode]=\"" + (table_mode == TABLE_MODE_TABBED ? "tabbed" : "frames") + "\"\n";
    resultString += "[node table connection mode]=\"" + (node_table_connection_mode == NODE_TABLE_CONNECTION_LOOSE ? "loose" : "tight") + "\"\n";
    resultString += "[display initial table tip]=\"" + (displayInitialTableTip ? "yes" : "no") + "\"\n";
    resultString += "\n";

    // Visual preferences

    resultString += "[graph layout mode]=\"" + (layout_mode == LAYOUT_INTERNAL ? "internal" : "dot") + "\"\n";
    resultString += "[dot executable]=\"" + dot_location + "\"\n";
    resultString += "\n";
    resultString += "[anti alias]=\"" + (antiAliasing ? "yes" : "no") + "\"\n";
    resultString += "\n";
    resultString += "[menu font size]=\"" + menu_font_size + "\"\n";
    resultString += "\n";
    resultString += "[node width]=\"" + node_width + "\"\n";
    resultString += "[node height]=\"" + node_height + "\"\n";
    resultString += "[font size]=\"" + font_size + "\"\n";
    resultString += "[font style]=\"" + font_style + "\"\n";
    resultString += "[font name]=\"" + font_name + "\"\n";
    resultString += "[grid x]=\"" + grid_x + "\"\n";
    resultString += "[grid y]=\"" + grid_y + "\"\n";
    resultString += "[snap to grid]=\"" + snap + "\"\n";
    resultString += "[show grid]=\"" + show_grid + "\"\n";
    resultString += "\n";

    // Compilation preferences

    resultString += "[use default triangulation]=\"" + use_default_triangulation + "\"\n";
    resultString += "[triangulation method]=\"" + triangulation_method + "\"\n";
    resultString += "[max number of separators]=\"" + max_number_of_separators + "\"\n";
    resultString += "[use optimization]=\"" + use_optimization + "\"\n";
    resultString += "[save-to-memory]=\"" + saveToMemory + "\"\n";
    resultString += "[compress]=\"" + compress + "\"\n";
    resultString += "[approximate]=\"" + approximate + "\"\n";
    resultString += "[epsilon]=\"" + epsilon + "\"\n";
    resultString += "\n";

    // Propagation preferences

    resultString += "[auto propagate]=\"" + auto_propagate + "\"\n";
    resultString += "[propagation method]=\"" + propagation_method + "\"\n";
    resultString += "\n";

    // Monitor preferences

    resultString += "[display monitor states]=\"" + init_states + "\"\n";
    resultString += "[open graph display]=\"" + open_graphs + "\"\n";
    resultString += "[use standard deviation]=\"" + use_SD + "\"\n";
    resultString += "[graph precision]=\"" + graph_precision + "\"\n";
    resultString += "[display utility for chance nodes in monitors]=\"" + monitor_chance_utility + "\"\n";
    resultString += "[display probability for decision nodes in monitors]=\"" + monitor_display_prob_dd + "\"\n";
    resultString += "[display mean and variance for numeric nodes in monitors]=\"" + monitor_mean_variance + "\"\n";
    resultString += "[arrangement of beliefbars in monitors]=\"" + monitor_utility_arrange + "\"\n";
    resultString += "\n";

    // Node group preferences

    resultString += "[discrete chance node group]=\"" + defaultGroups.get(0).getColorIndex() + "\"\n";
    resultString += "[continuous chance node group]=\"" + defaultGroups.get(1).getColorIndex() + "\"\n";
    resultString += "[utility node group]=\"" + defaultGroups.get(2).getColorIndex() + "\"\n";
    resultString += "[decision node group]=\"" + defaultGroups.get(3).getColorIndex() + "\"\n";
    resultString += "[interface node group]=\"" + defaultGroups.get(4).getColorIndex() + "\"\n";
    resultString += "[instance node group]=\"" + defaultGroups.get(5).getColorIndex() + "\"\n";
    resultString += "[discrete function node group]=\"" + defaultGroups.get(6).getColorIndex() + "\"\n";
    resultString += "[function node group]=\"" + defaultGroups.get(7).getColorIndex() + "\"\n";

    // One [user group] line per entry, in vector order, with name and colour index joined by a
    // comma. No line is written when userGroups is empty.
    for (NodeGroup userGroup : userGroups)
      resultString += "[user group]=\"" + userGroup.getName() + "," + userGroup.getColorIndex() + "\"\n";
    resultString += "\n";

    // Network description

    resultString += "[description]=\"" + GarverenGUIUtils.escapeString(description) + "\"\n";
    resultString += "\n";

    // OOBN preferences

    resultString += "[OOBN auto layout]=\"" + auto_layout_when_expanding + "\"\n";
    resultString += "[OOBN check consistency]=\"" + check_consistency + "\"\n";

    // Log directory - written empty when it is the default log directory

    if (logdir.equals(guiFrame.getUserHome() + "logs"))
      resultString += "[log dir]=\"\"\n";
    else
      resultString += "[log dir]=\"" + logdir + "\"\n";
    resultString += "[default applications]=\"" + defaultapplications + "\"\n";
    resultString += "[driver dir]=\"" + driverdir + "\"\n";
    resultString += "[url list]=\"" + urlList + "\"\n";
    resultString += "\n";
    resultString += "[repetitive sequence id allowed]=\"" + repetitive_sequence_id_allowed + "\"\n";
    resultString += "\n";
    return resultString;
  }

  /**
   * Writes the grid, font, propagation, compilation, monitor, colour, group, OOBN and description
   * preferences into DomainAttributes as strings, with booleans as "1" or "0". Node size goes into
   * the basicNodeWidth and basicNodeHeight statics, not into an attribute. fromDomainAttributes
   * reads the same keys back with the inverse conversions.
   */
  void toDomainAttributes() {
    DomainAttributes.basicNodeWidth = node_width;
    DomainAttributes.basicNodeHeight = node_height;
    DomainAttributes.set("HR_Grid_X", "" + grid_x);
    DomainAttributes.set("HR_Grid_Y", "" + grid_y);
    DomainAttributes.set("HR_Grid_GridSnap", ((snap) ? "1" : "0"));
    DomainAttributes.set("HR_Grid_GridShow", ((show_grid) ? "1" : "0"));
    DomainAttributes.set("HR_Font_Name", font_name);
    // Stored negated: a font_size of 12 becomes "-12", and both readers negate it again.
    DomainAttributes.set("HR_Font_Size", "-" + font_size);
    // Unpacks font_style: values 1 and 3 give weight 700 and values 2 and 3 give italic, so style
    // 3 writes "700" and "1", and style 0 writes "400" and "0".
    DomainAttributes.set("HR_Font_Weight", (font_style == 1 || font_style == 3) ? "700" : "400");
    DomainAttributes.set("HR_Font_Italic", (font_style == 2 || font_style == 3) ? "1" : "0");
    DomainAttributes.set("HR_Propagate_Auto", (auto_propagate) ? "1" : "0");
    // Inverse of the propagation formula. Method 0 writes AutoSum 1 and AutoNormal 1, method 1
    // writes 1 and 0, method 2 writes 0 and 1, and method 3 writes both 0. Any value outside 0 to
    // 3 also writes both 0.
    DomainAttributes.set("HR_Propagate_AutoSum", (propagation_method == 0 || propagation_method == 1) ? "1" : "0");
    DomainAttributes.set("HR_Propagate_AutoNormal", (propagation_method == 0 || propagation_method == 2) ? "1" : "0");
    // A custom method outside 0 to 6 is replaced by 4 before writing, and the field keeps the new
    // value. With the default triangulation "0" is written, and the readers take that to mean
    // default.
    if (use_default_triangulation == false && (triangulation_method < 0 || triangulation_method > 6))
      triangulation_method = 4;
    DomainAttributes.set("HR_Compile_TriangMethod", (use_default_triangulation) ? "0" : ("" + triangulation_method));
    DomainAttributes.set("HR_Compile_MaxMinimalSeparators", "" + max_number_of_separators);
    DomainAttributes.set("HR_Compile_Compress", (compress) ? "1" : "0");
    DomainAttributes.set("HR_Compile_SaveToMemory", (saveToMemory) ? "1" : "0");
    DomainAttributes.set("HR_Compile_Approximate", (approximate) ? "1" : "0");
    DomainAttributes.set("HR_Compile_ApproxEpsilon", "" + epsilon);
    DomainAttributes.set("HR_Monitor_GraphPrecision", "" + graph_precision);
    DomainAttributes.set("HR_Monitor_OpenGraph", (open_graphs) ? "1" : "0");
    DomainAttributes.set("HR_Monitor_InitSD", "" + use_SD);
    DomainAttributes.set("HR_Monitor_InitStates", "" + init_states);
    // Monitor flags are written as "1" or "0"; the readers parse them as ints and compare with 1.
    DomainAttributes.set("HR_Monitor_Display_Prob_DD", (monitor_display_prob_dd ? "" + 1 : "" + 0));
    DomainAttributes.set("HR_Monitor_Chance_Utility", (monitor_chance_utility ? "" + 1 : "" + 0));
    DomainAttributes.set("HR_Monitor_Mean_Variance", (monitor_mean_variance ? "" + 1 : "" + 0));
    DomainAttributes.set("HR_Monitor_Variance_Utility", (monitor_variance_utility ? "" + 1 : "" + 0));
    DomainAttributes.set("HR_Monitor_Utility_Arrange", "" + monitor_utility_arrange);
    DomainAttributes.set("HR_Color_DiscreteChance", "" + defaultGroups.get(0).getColorIndex());
    DomainAttributes.set("HR_Color_ContinuousChance", "" + defaultGroups.get(1).getColorIndex());
    DomainAttributes.set("HR_Color_Utility", "" + defaultGroups.get(2).getColorIndex());
    DomainAttributes.set("HR_Color_Decision", "" + defaultGroups.get(3).getColorIndex());
    DomainAttributes.set("HR_Color_Interface", "" + defaultGroups.get(4).getColorIndex());
    DomainAttributes.set("HR_Color_Instance", "" + defaultGroups.get(5).getColorIndex());
    DomainAttributes.set("HR_Color_DiscreteFunction", "" + defaultGroups.get(6).getColorIndex());
    DomainAttributes.set("HR_Color_Function", "" + defaultGroups.get(7).getColorIndex());
    // The count is written because the readers split the names and colours only up to this number
    // of groups.
    DomainAttributes.set("HR_Groups_UserGroupsNo", "" + userGroups.size());
    String names = "";
    String colors = "";
    String colorString;
    // Names are joined with tabs, and colour indices are written as two-digit fields with a
    // leading zero for single digits. E.g. groups ("A", 3) and ("B", 12) give names "A\tB" and
    // colours "0312". The readers cut the colours into two-character slices, so this layout holds
    // for indices 0 to 99.
    if (userGroups.size() > 0) {
      names = names + userGroups.get(0).getName();
      colorString = "" + userGroups.get(0).getColorIndex();
      if (colorString.length() == 1)
        colorString = "0" + colorString;
      colors = colors + colorString;
    }
    // Starts at 1 because the first group was written above without a leading tab.
    for (int i = 1; i < userGroups.size(); i++) {
      names = names + "\t" + userGroups.get(i).getName();
      colorString = "" + userGroups.get(i).getColorIndex();
      if (colorString.length() == 1)
        colorString = "0" + colorString;
      colors = colors + colorString;
    }
    DomainAttributes.set("HR_Groups_GroupNames", names);
    DomainAttributes.set("HR_Groups_GroupColors", colors);
    DomainAttributes.set("HR_OOBN_FitExpand", (auto_layout_when_expanding) ? "1" : "0");
    DomainAttributes.set("HR_OOBN_CheckConsistency", (check_consistency) ? "1" : "0");
    DomainAttributes.set("HR_Desc", description);
  }

  void fromDomainAttributes() {
    node_width = DomainAttributes.basicNodeWidth;
    node_height = DomainAttributes.basicNodeHeight;
    grid_x = Integer.parseInt(DomainAttributes.get("HR_Grid_X"));
    grid_y = Integer.parseInt(DomainAttributes.get("HR_Grid_Y"));
    snap = DomainAttributes.get("HR_Grid_GridSnap").equals("1");
    show_grid = DomainAttributes.get("HR_Grid_GridShow").equals("1");
    font_name = DomainAttributes.get("HR_Font_Name");
    // Negates the stored size back, so "-12" becomes 12.
    font_size = -Integer.parseInt(DomainAttributes.get("HR_Font_Size"));
    // Rebuilds the packed style: a weight of 700 or more adds 1 and italic "1" adds 2, e.g. weight
    // 700 with italic gives 3.
    font_style = 0;
    if (Integer.parseInt(DomainAttributes.get("HR_Font_Weight")) >= 700)
      font_style++;
    font_style += (DomainAttributes.get("HR_Font_Italic").equals("1")) ? 2 : 0;
    auto_propagate = DomainAttributes.get("HR_Propagate_Auto").equals("1");
    // 3 - (2*AutoSum + AutoNormal): flags 1 and 0 give 3 - 2 = 1, and flags 0 and 0 give 3.
    propagation_method = 3 - (2 * Integer.parseInt(DomainAttributes.get("HR_Propagate_AutoSum")) + Integer.parseInt(DomainAttributes.get("HR_Propagate_AutoNormal")));
    // A stored "0" marks the default triangulation, and triangulation_method is then also 0.
    use_default_triangulation = DomainAttributes.get("HR_Compile_TriangMethod").equals("0");
    triangulation_method = Integer.parseInt(DomainAttributes.get("HR_Compile_TriangMethod"));
    max_number_of_separators = Long.parseLong(DomainAttributes.get("HR_Compile_MaxMinimalSeparators"));
    compress = DomainAttributes.get("HR_Compile_Compress").equals("1");
    saveToMemory = DomainAttributes.get("HR_Compile_SaveToMemory").equals("1");
    // use_optimization has no key of its own here and follows the compress flag.
    use_optimization = compress;
    approximate = DomainAttributes.get("HR_Compile_Approximate").equals("1");
    epsilon = Double.parseDouble(DomainAttributes.get("HR_Compile_ApproxEpsilon"));
    graph_precision = Integer.parseInt(DomainAttributes.get("HR_Monitor_GraphPrecision"));
    open_graphs = DomainAttributes.get("HR_Monitor_OpenGraph").equals("1");
    use_SD = Integer.parseInt(DomainAttributes.get("HR_Monitor_InitSD"));
    init_states = Integer.parseInt(DomainAttributes.get("HR_Monitor_InitStates"));
    monitor_chance_utility = (Integer.parseInt(DomainAttributes.get("HR_Monitor_Chance_Utility")) == 1);
    monitor_display_prob_dd = (Integer.parseInt(DomainAttributes.get("HR_Monitor_Display_Prob_DD")) == 1);
    monitor_mean_variance = (Integer.parseInt(DomainAttributes.get("HR_Monitor_Mean_Variance")) == 1);
    monitor_variance_utility = (Integer.parseInt(DomainAttributes.get("HR_Monitor_Variance_Utility")) == 1);
    monitor_utility_arrange = Integer.parseInt(DomainAttributes.get("HR_Monitor_Utility_Arrange"));
    // Sets colour indices on the existing default group objects by position 0 to 7, so
    // defaultGroups must still hold at least eight entries.
    defaultGroups.get(0).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_DiscreteChance")));
    defaultGroups.get(1).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_ContinuousChance")));
    defaultGroups.get(2).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Utility")));
    defaultGroups.get(3).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Decision")));
    defaultGroups.get(4).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Interface")));
    defaultGroups.get(5).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Instance")));
    defaultGroups.get(6).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_DiscreteFunction")));
    defaultGroups.get(7).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Function")));
    int i;
    userGroups = new Vector<NodeGroup>();
    int userGroupCount = Integer.parseInt(DomainAttributes.get("HR_Groups_UserGroupsNo"));
    if (userGroupCount > 0) {
      String names = DomainAttributes.get("HR_Groups_GroupNames");
      String colors = DomainAttributes.get("HR_Groups_GroupColors");
      int startIndex = 0;
      // Walks the tab-separated names. Each pass takes the text up to the next tab and the two
      // colour digits at 2*i. The loop stops after count - 1 names or when no tab is left, and the
      // rest of the string becomes the last group, whose colour is taken at 2*(count - 1). For
      // "A\tB", "0312" and count 2 it yields A with 3 and B with 12.
      int endIndex = names.indexOf("\t");
      for (i = 0; i < userGroupCount - 1 && endIndex >= 0; startIndex = endIndex + 1, endIndex = names.indexOf("\t", startIndex), i++)
        userGroups.add(new NodeGroup(names.substring(startIndex, endIndex), Integer.parseInt(colors.substring(i * 2, i * 2 + 2))));
      userGroups.add(new NodeGroup(names.substring(startIndex), Integer.parseInt(colors.substring((userGroupCount - 1) * 2, (userGroupCount - 1) * 2 + 2))));
    }
    auto_layout_when_expanding = DomainAttributes.get("HR_OOBN_FitExpand").equals("1");
    check_consistency = DomainAttributes.get("HR_OOBN_CheckConsistency").equals("1");
    description = DomainAttributes.get("HR_Desc");
  }

  /**
   * Same field mapping as fromDomainAttributes, but the values come from the given domain's
   * attributes and its node size. Any exception is reported through GarverenGUIError and not
   * rethrown. Fields set before the failure keep their new values and the rest keep their old
   * ones.
   */
  void fromDomain(Domain dom) {
    try {
      // The domain's node size is cast to int, which truncates toward zero, e.g. 80.9 becomes 80.
      node_width = (int) dom.getNodeSize().getX();
      node_height = (int) dom.getNodeSize().getY();
      grid_x = Integer.parseInt(dom.getAttribute("HR_Grid_X"));
      grid_y = Integer.parseInt(dom.getAttribute("HR_Grid_Y"));
      snap = dom.getAttribute("HR_Grid_GridSnap").equals("1");
      show_grid = dom.getAttribute("HR_Grid_GridShow").equals("1");
      font_name = dom.getAttribute("HR_Font_Name");
      font_size = -Integer.parseInt(dom.getAttribute("HR_Font_Size"));
      font_style = 0;
      if (Integer.parseInt(dom.getAttribute("HR_Font_Weight")) >= 700)
        font_style++;
      font_style += (dom.getAttribute("HR_Font_Italic").equals("1")) ? 2 : 0;
      auto_propagate = dom.getAttribute("HR_Propagate_Auto").equals("1");
      propagation_method = 3 - (2 * Integer.parseInt(dom.getAttribute("HR_Propagate_AutoSum")) + Integer.parseInt(dom.getAttribute("HR_Propagate_AutoNormal")));
      // As in fromDomainAttributes, "0" means default triangulation and also sets
      // triangulation_method to 0.
      use_default_triangulation = dom.getAttribute("HR_Compile_TriangMethod").equals("0");
      triangulation_method = Integer.parseInt(dom.getAttribute("HR_Compile_TriangMethod"));
      max_number_of_separators = Long.parseLong(dom.getAttribute("HR_Compile_MaxMinimalSeparators"));
      compress = dom.getAttribute("HR_Compile_Compress").equals("1");
      saveToMemory = dom.getAttribute("HR_Compile_SaveToMemory").equals("1");
      approximate = dom.getAttribute("HR_Compile_Approximate").equals("1");
      epsilon = Double.parseDouble(dom.getAttribute("HR_Compile_ApproxEpsilon"));
      graph_precision = Integer.parseInt(dom.getAttribute("HR_Monitor_GraphPrecision"));
      open_graphs = dom.getAttribute("HR_Monitor_OpenGraph").equals("1");
      use_SD = Integer.parseInt(dom.getAttribute("HR_Monitor_InitSD"));
      init_states = Integer.parseInt(dom.getAttribute("HR_Monitor_InitStates"));
      monitor_chance_utility = (Integer.parseInt(dom.getAttribute("HR_Monitor_Chance_Utility")) == 1);
      monitor_display_prob_dd = (Integer.parseInt(dom.getAttribute("HR_Monitor_Display_Prob_DD")) == 1);
      monitor_mean_variance = (Integer.parseInt(dom.getAttribute("HR_Monitor_Mean_Variance")) == 1);
      monitor_variance_utility = (Integer.parseInt(dom.getAttribute("HR_Monitor_Variance_Utility")) == 1);
      monitor_utility_arrange = Integer.parseInt(dom.getAttribute("HR_Monitor_Utility_Arrange"));
      defaultGroups.get(0).setColorIndex(Integer.parseInt(dom.getAttribute("HR_Color_DiscreteChance")));
      defaultGroups.get(1).setColorIndex(Integer.parseInt(dom.getAttribute("HR_Color_ContinuousChance")));
      defaultGroups.get(2).setColorIndex(Integer.parseInt(dom.getAttribute("HR_Color_Utility")));
      defaultGroups.get(3).setColorIndex(Integer.parseInt(dom.getAttribute("HR_Color_Decision")));
      defaultGroups.get(4).setColorIndex(Integer.parseInt(dom.getAttribute("HR_Color_Interface")));
      defaultGroups.get(5).setColorIndex(Integer.parseInt(dom.getAttribute("HR_Color_Instance")));
      defaultGroups.get(6).setColorIndex(Integer.parseInt(dom.getAttribute("HR_Color_DiscreteFunction")));
      defaultGroups.get(7).setColorIndex(Integer.parseInt(dom.getAttribute("HR_Color_Function")));
      // userGroups is replaced before parsing, so a failure in the loop below leaves only the
      // groups read up to that point.
      userGroups = new Vector<NodeGroup>();
      int userGroupCount = Integer.parseInt(dom.getAttribute("HR_Groups_UserGroupsNo"));
      if (userGroupCount > 0) {
        String names = dom.getAttribute("HR_Groups_GroupNames");
        String colors = dom.getAttribute("HR_Groups_GroupColors");
        int startIndex = 0;
        int endIndex = names.indexOf("\t");
        // This loop has no tab check. If the names hold fewer than count - 1 tabs, endIndex
        // becomes -1 and substring throws, and the catch below reports it.
        for (int k = 0; k < userGroupCount - 1; k++) {
          userGroups.add(new NodeGroup(names.substring(startIndex, endIndex), Integer.parseInt(colors.substring(k * 2, k * 2 + 2))));
          startIndex = endIndex + 1;
          endIndex = names.indexOf("\t", startIndex);
        }
        userGroups.add(new NodeGroup(names.substring(startIndex), Integer.parseInt(colors.substring((userGroupCount - 1) * 2, (userGroupCount - 1) * 2 + 2))));
      }
      description = dom.getAttribute("HR_Desc");
      auto_layout_when_expanding = dom.getAttribute("HR_OOBN_FitExpand").equals("1");
      check_consistency = dom.getAttribute("HR_OOBN_CheckConsistency").equals("1");
    } catch (Exception e) {
      new GarverenGUIError(e);
    }
  }
}
