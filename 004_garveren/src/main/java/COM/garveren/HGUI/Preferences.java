package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * A mutable holder: other code reads and writes the public fields directly, and the methods below
 * only convert them to or from text and domain attributes.
 */
public class Preferences {
  /**
   * Used only by toString, which asks it for the user home directory to decide whether logdir is
   * the default log location.
   */
  protected GarverenGUIFrame guiFrame;
  public int recently_used, autosave, language, latest_message;
  public boolean beep_on_errors, display_errors, display_oobn_warnings;
  public int error_list_size;
  public int compilation_warning, grain_size, level_of_concurrency;
  public boolean use_wallpaper, show_belief_bar, check_update;
  public String wallpaper_name, default_browser;
  /**
   * toString writes 1 as "outline" and any other value as "live".
   */
  public int drag_mode;

  public static final int NODE_TABLE_CONNECTION_TIGHT = 0;
  public static final int NODE_TABLE_CONNECTION_LOOSE = 1;
  /**
   * toString writes NODE_TABLE_CONNECTION_LOOSE as "loose" and every other value as "tight"; the
   * constructor starts it loose.
   */
  public int node_table_connection_mode;

  /**
   * Seven colours read by position in toString: belief, finding, inconsistent, likelihood, lock
   * findings, utility and function bars. toString needs at least seven entries, or Vector.get
   * throws.
   */
  public Vector<Color> barColors;

  public static final int TABLE_MODE_FRAMES = 0;
  public static final int TABLE_MODE_TABBED = 1;

  /**
   * toString writes TABLE_MODE_TABBED as "tabbed" and anything else as "frames"; the constructor
   * starts it tabbed.
   */
  public int table_mode;

  public static final int CELL_MODE_NORMAL = 0;
  public static final int CELL_MODE_BARS = 1;
  public static final int CELL_MODE_PURE_BARS = 2;

  /** Cell view mode for CPT table. */
  public int cell_mode;

  /**
   * Written by toString under the label "belief precision".
   */
  public int precision = 2;

  /** Whether to enable antialiasing. */
  public boolean antiAliasing = false;

  /** Driver directory. */
  public String driverdir = "";

  /** List of urls */
  public String urlList = "";

  /** Default applications. */
  public String defaultapplications = "";

  /**
   * Choice of graph layout engine; toString writes LAYOUT_INTERNAL as "internal" and any other
   * value as "dot".
   */
  public static final int LAYOUT_DOT = 0;
  public static final int LAYOUT_INTERNAL = 1;
  /** Path to the 'dot' executable. */
  public String dot_location = "bin\\dot.exe";
  /**
   * toString writes an empty value when this equals the user home plus "logs", so that location is
   * treated as the default.
   */
  public String logdir = "";
  public int layout_mode = LAYOUT_INTERNAL;
  /**
   * Node size is passed to DomainAttributes as int fields, not as a string attribute like the
   * other settings.
   */
  public int node_width =
     80;
  public int node_height =
     40;
  public int grid_x =
     Integer.parseInt("40");
  public int grid_y =
     Integer.parseInt("40");
  public int font_size =
    -Integer.parseInt("-12");
  /**
   * Same decoding as the readers, applied to default attribute strings: weight 400 is below 700
   * and italic "0" is not "1", so every branch falls through to Font.PLAIN. The field uses 0
   * plain, 1 bold, 2 italic and 3 both, matching the Font constants.
   */
  public int font_style =
    0+(Integer.parseInt("400")>=700 && ("0".equals("1")) ? Font.BOLD+Font.ITALIC : Integer.parseInt("400")>=700 ? Font.BOLD : ("0".equals("1")) ? Font.ITALIC : Font.PLAIN);
  public String font_name =
    GarverenGUIConstants.DEFAULT_HR_Font_Name;
  public boolean snap =
    "0".equals("1");
  public boolean show_grid =
    "0".equals("1");
  /**
   * True means the triangulation attribute is "0"; triangulation_method is then ignored when
   * writing.
   */
  public boolean use_default_triangulation =
    "0".equals("0");
  public boolean use_optimization =
    false;
  public boolean saveToMemory =
    ("0".equals("1"));
  public boolean compress =
    ("0".equals("1"));
  public boolean approximate =
    ("0".equals("1"));
  public int triangulation_method =
    Integer.parseInt("0");
  public long max_number_of_separators =
    Long.parseLong("100000");
  public double epsilon = 
    Double.parseDouble("0.00001");
  public boolean auto_propagate =
    "1".equals("1");
  public int propagation_method =
    3-(2*Integer.parseInt("1")+Integer.parseInt("1"));
  public Vector<NodeGroup> defaultGroups;
  /**
   * Groups added by the user; it starts empty, and both readers replace it with a new vector.
   */
  public Vector<NodeGroup> userGroups;
  public boolean open_graphs =
    "0".equals("1");
  public int use_SD =
    Integer.parseInt("2");
  public int graph_precision = 
    Integer.parseInt("100");
  public int init_states =
    Integer.parseInt("5");
  /**
   * Stored in attributes as the integer 1 or 0; any value other than 1 reads as false.
   */
  public boolean monitor_chance_utility = 
    Integer.parseInt("1") == 1; 
  public int monitor_utility_arrange = 
    Integer.parseInt("0"); 
  public boolean monitor_mean_variance = 
    Integer.parseInt("1") == 1;
  public String description = "";
  public boolean
    auto_layout_when_expanding,
    check_consistency;
  public boolean displayInitialTableTip = true;

  /**
   * Assigns defaults for the fields that have no initializer and builds the colour and group
   * vectors that the other methods expect to be populated.
   */
  public Preferences(GarverenGUIFrame guiFrame) {
    this.guiFrame = guiFrame;
    recently_used=4;
    autosave=0;
    language=0;
    latest_message=0;
    beep_on_errors=true;
    display_errors=true;
    display_oobn_warnings = true;
    compilation_warning=0;
    error_list_size=5;
    level_of_concurrency=1;
    grain_size = 10000;
    use_wallpaper = false;
    wallpaper_name = "icons/background.gif";
    default_browser = "";
    // When the mrj.version system property is present, a fixed application path is used as the
    // default browser; otherwise it stays empty.
    if (System.getProperty("mrj.version") != null) {
      default_browser = "/Applications/Safari.app/Contents/MacOS/Safari";
    }
    drag_mode = 1;
    check_update = true;

    // Order matters: toString labels each colour by its index.
    barColors = new Vector<Color>();
    barColors.add(new Color(0, 255, 0));
    barColors.add(new Color(255, 0, 0));
    barColors.add(new Color(190, 190, 190));
    barColors.add(new Color(0, 0, 255));
    barColors.add(new Color(255, 0, 255));
    barColors.add(new Color(0, 128, 0));
    barColors.add(new Color(153, 255, 255));

    // The third argument runs 0 to 6 in list order, and the labels come from GarverenGUIConstants
    // lookups.
    defaultGroups = new Vector<NodeGroup>();
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_discrete_node"), Integer.parseInt("16"), 0));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_node"), Integer.parseInt("48"), 1));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_utility_node"), Integer.parseInt("36"), 2));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_decision_node"), Integer.parseInt("17"), 3));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), Integer.parseInt("21"), 4));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_instance_node"), Integer.parseInt("0"), 5));
    defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_function_node"), Integer.parseInt("4"), 6));
    userGroups = new Vector<NodeGroup>();
    auto_layout_when_expanding = true;
    check_consistency = true;
    show_belief_bar = true;
    table_mode = TABLE_MODE_TABBED;
    node_table_connection_mode = NODE_TABLE_CONNECTION_LOOSE;
  }

  /**
   * Builds the text with repeated string concatenation, one `[label]="value"` line per setting and
   * blank lines between sections. Booleans appear as true/false, except a few rendered as yes/no;
   * mode fields appear as words.
   */
  @Override
  public String toString() {
    String out = "";
    out += "[recently used]=\"" + recently_used + "\"\n";
    out += "[auto save]=\"" + autosave + "\"\n";
    out += "[language]=\"" + language + "\"\n";
    out += "[latest message]=\"" + latest_message + "\"\n";
    out += "[beep on errors]=\"" + beep_on_errors + "\"\n";
    out += "[display errors]=\"" + display_errors + "\"\n";
    out += "[display oobn warnings]=\"" + display_oobn_warnings + "\"\n";
    out += "[compilation warning]=\"" + compilation_warning + "\"\n";
    out += "[error list size]=\"" + error_list_size + "\"\n";
    out += "[level of concurrency]=\"" + level_of_concurrency + "\"\n";
    out += "[grain size]=\"" + grain_size + "\"\n";
    out += "[show belief bar]=\"" + show_belief_bar + "\"\n";
    out += "[belief precision]=\"" + precision + "\"\n";
    out += "[use wallpaper]=\"" + use_wallpaper + "\"\n";
    // The built-in wallpaper path is written as the word "default" instead of the path.
    if (wallpaper_name.equals("icons/background.gif")) out += "[wallpaper name]=\"default" + "\"\n";
	   else out += "[wallpaper name]=\"" + wallpaper_name + "\"\n";
    out += "[default browser]=\"" + default_browser + "\"\n";
    out += "[drag mode]=\"" + (drag_mode == 1 ? "outline" : "live") + "\"\n";
    out += "[check for updates]=\"" + (check_update ? "true" : "false") + "\"\n";

    Color color;
    // Each colour is written as its red, green and blue components joined by commas, for example
    // "0,255,0" for the first default.
    color = barColors.get(0);
    out += "[belief bar color]=\"" + color.getRed() + ',' + color.getGreen() + ',' + color.getBlue() + "\"\n";
    color = barColors.get(1);
    out += "[finding bar color]=\"" + color.getRed() + ',' + color.getGreen() + ',' + color.getBlue() + "\"\n";
    color = barColors.get(2);
    out += "[inconsistent bar color]=\"" + color.getRed() + ',' + color.getGreen() + ',' + color.getBlue() + "\"\n";
    color = barColors.get(3);
    out += "[likelihood bar color]=\"" + color.getRed() + ',' + color.getGreen() + ',' + color.getBlue() + "\"\n";
    color = barColors.get(4);
    out += "[lock findings bar color]=\"" + color.getRed() + ',' + color.getGreen() + ',' + color.getBlue() + "\"\n";
    color = barColors.get(5);
    out += "[utility bar color]=\"" + color.getRed() + ',' + color.getGreen() + ',' + color.getBlue() + "\"\n";
    color = barColors.get(6);
    out += "[function bar color]=\"" + color.getRed() + ',' + color.getGreen() + ',' + color.getBlue() + "\"\n";
    out +="\n";

    out += "[table mode]=\"" + (table_mode == TABLE_MODE_TABBED ? "tabbed" : "frames") + "\"\n";
    out += "[node table connection mode]=\"" + (node_table_connection_mode == NODE_TABLE_CONNECTION_LOOSE ? "loose" : "tight") + "\"\n";
    out += "[display initial table tip]=\"" + (displayInitialTableTip ? "yes" : "no") + "\"\n";
    out += "\n";

    out += "[graph layout mode]=\"" + (layout_mode == LAYOUT_INTERNAL ? "internal" : "dot") + "\"\n";
    out += "[dot executable]=\"" + dot_location + "\"\n";
    out += "\n";
    out += "[anti alias]=\"" + (antiAliasing ? "yes" : "no") + "\"\n";

    out += "\n";
    out += "[node width]=\"" + node_width + "\"\n";
    out += "[node height]=\"" + node_height + "\"\n";
    out += "[font size]=\"" + font_size + "\"\n";
    out += "[font style]=\"" + font_style + "\"\n";
    out += "[font name]=\"" + font_name + "\"\n";
    out += "[grid x]=\"" + grid_x + "\"\n";
    out += "[grid y]=\"" + grid_y + "\"\n";
    out += "[snap to grid]=\"" + snap + "\"\n";
    out += "[show grid]=\"" + show_grid + "\"\n";
    out += "\n";
    out += "[use default triangulation]=\"" + use_default_triangulation + "\"\n";
    out += "[triangulation method]=\"" + triangulation_method + "\"\n";
    out += "[max number of separators]=\"" + max_number_of_separators + "\"\n";
    out += "[use optimization]=\"" + use_optimization + "\"\n";
    out += "[save-to-memory]=\"" + saveToMemory + "\"\n";
    out += "[compress]=\"" + compress + "\"\n";
    out += "[approximate]=\"" + approximate + "\"\n";
    out += "[epsilon]=\"" + epsilon + "\"\n";
    out += "\n";
    out += "[auto propagate]=\"" + auto_propagate + "\"\n";
    out += "[propagation method]=\"" + propagation_method + "\"\n";
    out += "\n";
    out += "[display monitor states]=\"" + init_states + "\"\n";
    out += "[open graph display]=\"" + open_graphs + "\"\n";
    out += "[use standard deviation]=\"" + use_SD + "\"\n";
    out += "[graph precision]=\"" + graph_precision + "\"\n";
    out += "[display utility for chance nodes in monitors]=\"" + monitor_chance_utility + "\"\n";
    out += "[display mean and variance for numeric nodes in monitors]=\"" + monitor_mean_variance + "\"\n";
    out += "[arrangement of beliefbars in monitors]=\"" + monitor_utility_arrange + "\"\n";
    out += "\n";
    NodeGroup group;
    // Only the first six default groups are written here, each as its colour index; the function
    // group at index 6 goes only to the domain attributes.
    group = defaultGroups.get(0); out += "[discrete chance node group]=\"" + group.getColorIndex() + "\"\n";
    group = defaultGroups.get(1); out += "[continuous chance node group]=\"" + group.getColorIndex() + "\"\n";
    group = defaultGroups.get(2); out += "[utility node group]=\"" + group.getColorIndex() + "\"\n";
    group = defaultGroups.get(3); out += "[decision node group]=\"" + group.getColorIndex() + "\"\n";
    group = defaultGroups.get(4); out += "[interface node group]=\"" + group.getColorIndex() + "\"\n";
    group = defaultGroups.get(5); out += "[instance node group]=\"" + group.getColorIndex() + "\"\n";
    // One line per user group, with the name and colour index joined by a comma.
    for(NodeGroup g:userGroups) {
      out += "[user group]=\"" + g.getName() + "," + g.getColorIndex() + "\"\n";
    }
    out += "\n";
    out += "[description]=\"" + description + "\"\n";
    out += "\n";
    out += "[OOBN auto layout]=\"" + auto_layout_when_expanding + "\"\n";
    out += "[OOBN check consistency]=\"" + check_consistency + "\"\n";

    // Calls guiFrame.getUserHome(), so guiFrame must be non-null when toString runs.
    if (logdir.equals(guiFrame.getUserHome() + "logs")) out += "[log dir]=\"" + "" + "\"\n";
       else out += "[log dir]=\"" + logdir + "\"\n";

    out += "[default applications]=\"" + defaultapplications + "\"\n";

    out += "[driver dir]=\"" + driverdir + "\"\n";
    out += "[url list]=\"" + urlList + "\"\n";

    out += "\n";
    return out;
  }

  /**
   * Copies the settings into DomainAttributes. Every value is turned into a string, and booleans
   * become "1" or "0". The readers below decode exactly these forms, so any change to an encoding
   * must be made in all three methods.
   */
  void toDomainAttributes() {
    DomainAttributes.basicNodeWidth = node_width;
    DomainAttributes.basicNodeHeight = node_height;
    DomainAttributes.set("HR_Grid_X", ""+grid_x);
    DomainAttributes.set("HR_Grid_Y", ""+grid_y);
    DomainAttributes.set("HR_Grid_GridSnap", (snap ? "1" : "0"));
    DomainAttributes.set("HR_Grid_GridShow", (show_grid ? "1" : "0"));
    DomainAttributes.set("HR_Font_Name", font_name);
    // Adds a minus sign to the positive size: 12 becomes "-12".
    DomainAttributes.set("HR_Font_Size", "-"+font_size);
    // Checks both Font.BOLD and bold plus italic, so style 1 or 3 gives weight "700" and style 0
    // or 2 gives "400".
    DomainAttributes.set("HR_Font_Weight", (font_style==Font.BOLD || font_style==Font.BOLD+Font.ITALIC) ? "700" : "400");
    DomainAttributes.set("HR_Font_Italic", (font_style==Font.ITALIC || font_style==Font.BOLD+Font.ITALIC) ? "1" : "0");
    DomainAttributes.set("HR_Propagate_Auto", (auto_propagate ? "1" : "0"));
    // Reverses the packing: methods 0 and 1 set AutoSum, methods 0 and 2 set AutoNormal, and
    // method 3 clears both.
    DomainAttributes.set("HR_Propagate_AutoSum", (propagation_method==0 || propagation_method==1) ? "1" : "0");
    DomainAttributes.set("HR_Propagate_AutoNormal", (propagation_method==0 || propagation_method==2) ? "1" : "0");
    // A custom method outside 0 to 6 is replaced by 4 in the field itself before it is written;
    // for example, 9 becomes 4.
    if (!use_default_triangulation && (triangulation_method < 0 || triangulation_method > 6)) triangulation_method = 4;
    // "0" stands for the default triangulation, so a custom method of 0 cannot be told apart from
    // the default when read back.
    DomainAttributes.set("HR_Compile_TriangMethod", (use_default_triangulation ? "0" : ""+triangulation_method));
    DomainAttributes.set("HR_Compile_MaxMinimalSeparators", ""+max_number_of_separators);
    DomainAttributes.set("HR_Compile_Compress", (compress ? "1" : "0"));
    DomainAttributes.set("HR_Compile_SaveToMemory", (saveToMemory ? "1" : "0"));
    DomainAttributes.set("HR_Compile_Approximate", (approximate ? "1" : "0"));
    DomainAttributes.set("HR_Compile_ApproxEpsilon", ""+epsilon);
    DomainAttributes.set("HR_Monitor_GraphPrecision", ""+graph_precision);
    DomainAttributes.set("HR_Monitor_OpenGraph", (open_graphs ? "1" : "0"));
    DomainAttributes.set("HR_Monitor_InitSD", ""+use_SD);
    DomainAttributes.set("HR_Monitor_InitStates", ""+init_states);
    DomainAttributes.set("HR_Monitor_Chance_Utility", ""+(monitor_chance_utility ? 1 : 0));
    DomainAttributes.set("HR_Monitor_Mean_Variance", ""+(monitor_mean_variance ? 1 : 0));
    DomainAttributes.set("HR_Monitor_Utility_Arrange", ""+monitor_utility_arrange);
    DomainAttributes.set("HR_Color_DiscreteChance", ""+defaultGroups.get(0).getColorIndex());
    DomainAttributes.set("HR_Color_ContinuousChance", ""+defaultGroups.get(1).getColorIndex());
    DomainAttributes.set("HR_Color_Utility", ""+defaultGroups.get(2).getColorIndex());
    DomainAttributes.set("HR_Color_Decision", ""+defaultGroups.get(3).getColorIndex());
    DomainAttributes.set("HR_Color_Interface", ""+defaultGroups.get(4).getColorIndex());
    DomainAttributes.set("HR_Color_Instance", ""+defaultGroups.get(5).getColorIndex());
    DomainAttributes.set("HR_Color_Function", ""+defaultGroups.get(6).getColorIndex());
    // The readers use this count to split the names and colours strings below.
    DomainAttributes.set("HR_Groups_UserGroupsNo", ""+userGroups.size());
    String names = "";
    String colors = "";
    String color;
    // Names are joined with tabs. Each colour index is padded to two digits, because the readers
    // slice exactly two characters per group: groups (A,7) and (B,12) give "A\tB" and "0712".
    if(userGroups.size() > 0) {
      names += userGroups.get(0).getName();
      color = "" + userGroups.get(0).getColorIndex();
      if(color.length() == 1) color = "0" + color;
      colors += color;
    }
    // Starts at 1 because the first group was written above without a leading tab.
    for(int i=1; i<userGroups.size(); ++i) {
      names += "\t" + userGroups.get(i).getName();
      color = "" + userGroups.get(i).getColorIndex();
      if(color.length() == 1) color = "0" + color;
      colors += color;
    }
    DomainAttributes.set("HR_Groups_GroupNames", names);
    DomainAttributes.set("HR_Groups_GroupColors", colors);
    DomainAttributes.set("HR_OOBN_FitExpand", auto_layout_when_expanding ? "1" : "0");
    DomainAttributes.set("HR_OOBN_CheckConsistency", check_consistency ? "1" : "0");
    DomainAttributes.set("HR_Desc", description);
  }

  void fromDomainAttributes() {
    node_width = DomainAttributes.basicNodeWidth;
    node_height = DomainAttributes.basicNodeHeight;
    grid_x=Integer.parseInt(DomainAttributes.get("HR_Grid_X"));
    grid_y=Integer.parseInt(DomainAttributes.get("HR_Grid_Y"));
    snap=(DomainAttributes.get("HR_Grid_GridSnap").equals("1"));
    show_grid=(DomainAttributes.get("HR_Grid_GridShow").equals("1"));
    font_name=DomainAttributes.get("HR_Font_Name");
    // Negating the stored text turns "-12" back into 12.
    font_size=-Integer.parseInt(DomainAttributes.get("HR_Font_Size"));
    font_style=0;
    // A weight of 700 or more adds 1 (bold) and italic "1" adds 2: weight 700 with italic gives 3,
    // which is Font.BOLD+Font.ITALIC.
    if (Integer.parseInt(DomainAttributes.get("HR_Font_Weight")) >= 700) font_style++;
    font_style += (DomainAttributes.get("HR_Font_Italic").equals("1") ? 2 : 0);
    auto_propagate = (DomainAttributes.get("HR_Propagate_Auto").equals("1"));
    // For example, AutoSum "0" and AutoNormal "1" give 3-(0+1) = 2.
    propagation_method = 3-(2*Integer.parseInt(DomainAttributes.get("HR_Propagate_AutoSum"))+ Integer.parseInt(DomainAttributes.get("HR_Propagate_AutoNormal")));
    // Both fields come from one attribute, so when the default is in use triangulation_method also
    // becomes 0.
    use_default_triangulation = DomainAttributes.get("HR_Compile_TriangMethod").equals("0");
    triangulation_method=Integer.parseInt(DomainAttributes.get("HR_Compile_TriangMethod"));
    max_number_of_separators = Long.parseLong(DomainAttributes.get("HR_Compile_MaxMinimalSeparators"));
    compress = (DomainAttributes.get("HR_Compile_Compress").equals("1"));
    saveToMemory = (DomainAttributes.get("HR_Compile_SaveToMemory").equals("1"));
    // Here use_optimization follows compress; fromDomain leaves use_optimization unchanged.
    use_optimization = compress;
    approximate = (DomainAttributes.get("HR_Compile_Approximate").equals("1"));
    epsilon = Double.parseDouble(DomainAttributes.get("HR_Compile_ApproxEpsilon"));
    graph_precision = Integer.parseInt(DomainAttributes.get("HR_Monitor_GraphPrecision"));
    open_graphs = (DomainAttributes.get("HR_Monitor_OpenGraph").equals("1"));
    use_SD = Integer.parseInt(DomainAttributes.get("HR_Monitor_InitSD"));
    init_states = Integer.parseInt(DomainAttributes.get("HR_Monitor_InitStates"));
    monitor_chance_utility = Integer.parseInt(DomainAttributes.get("HR_Monitor_Chance_Utility")) == 1;
    monitor_mean_variance = Integer.parseInt(DomainAttributes.get("HR_Monitor_Mean_Variance")) == 1;
    monitor_utility_arrange = Integer.parseInt(DomainAttributes.get("HR_Monitor_Utility_Arrange"));
    defaultGroups.get(0).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_DiscreteChance")));
    defaultGroups.get(1).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_ContinuousChance")));
    defaultGroups.get(2).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Utility")));
    defaultGroups.get(3).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Decision")));
    defaultGroups.get(4).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Interface")));
    defaultGroups.get(5).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Instance")));
    defaultGroups.get(6).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Function")));
    // Replaces the list instead of clearing it, so a reference held elsewhere to the old vector
    // keeps its old contents.
    userGroups = new Vector<NodeGroup>();
    int userGroupCount = Integer.parseInt(DomainAttributes.get("HR_Groups_UserGroupsNo"));
    if(userGroupCount > 0) {
      String names = DomainAttributes.get("HR_Groups_GroupNames");
      String colors = DomainAttributes.get("HR_Groups_GroupColors");
      // sep0 and sep1 bound each tab-delimited name. The loop takes the first count-1 groups and
      // stops early if no tab remains. For "A\tB", "0712" and count 2, i=0 gives A with "07" (7),
      // and sep0 moves to 2.
      int sep0 = 0;
      int sep1 = names.indexOf("\t");
      for(int i = 0; (i < userGroupCount-1) && (sep1 >= 0); ++i) {
        userGroups.add(new NodeGroup(names.substring(sep0, sep1), Integer.parseInt(colors.substring(i*2, i*2+2))));
        sep0 = sep1+1;
        sep1 = names.indexOf("\t", sep0);
      }
      // The last group takes the rest of the names string and the two digits at (count-1)*2; in
      // the example above, B with "12" (12).
      userGroups.add(new NodeGroup(names.substring(sep0), Integer.parseInt(colors.substring((userGroupCount-1)*2, (userGroupCount-1)*2+2))));
    }

    auto_layout_when_expanding = DomainAttributes.get("HR_OOBN_FitExpand").equals("1");
    check_consistency = DomainAttributes.get("HR_OOBN_CheckConsistency").equals("1");
    description = DomainAttributes.get("HR_Desc");
  }

  /**
   * Reads the same HR_ keys as fromDomainAttributes, but from a Domain; the node size comes from
   * getNodeSize with X and Y truncated to int. Any exception is handed to GarverenGUIError. Fields
   * assigned before the failure keep their new values, and the rest keep their old ones.
   */
  void fromDomain(Domain domain) {
    try {
      node_width = (int)domain.getNodeSize().getX();
      node_height = (int)domain.getNodeSize().getY();
      grid_x=Integer.parseInt(domain.getAttribute("HR_Grid_X"));
      grid_y=Integer.parseInt(domain.getAttribute("HR_Grid_Y"));
      snap = (domain.getAttribute("HR_Grid_GridSnap").equals("1"));
      show_grid = (domain.getAttribute("HR_Grid_GridShow").equals("1"));
      font_name=domain.getAttribute("HR_Font_Name");
      font_size = -Integer.parseInt(domain.getAttribute("HR_Font_Size"));
      font_style=0;
      if (Integer.parseInt(domain.getAttribute("HR_Font_Weight")) >= 700) font_style++;
      font_style += (domain.getAttribute("HR_Font_Italic").equals("1") ? 2 : 0);
      auto_propagate = (domain.getAttribute("HR_Propagate_Auto").equals("1"));
      propagation_method = 3-(2*Integer.parseInt(domain.getAttribute("HR_Propagate_AutoSum"))+ Integer.parseInt(domain.getAttribute("HR_Propagate_AutoNormal")));
      use_default_triangulation = domain.getAttribute("HR_Compile_TriangMethod").equals("0");
      triangulation_method=Integer.parseInt(domain.getAttribute("HR_Compile_TriangMethod"));
      max_number_of_separators = Long.parseLong(domain.getAttribute("HR_Compile_MaxMinimalSeparators"));
      compress = (domain.getAttribute("HR_Compile_Compress").equals("1"));
      saveToMemory = (domain.getAttribute("HR_Compile_SaveToMemory").equals("1"));
      approximate = (domain.getAttribute("HR_Compile_Approximate").equals("1"));
      epsilon = Double.parseDouble(domain.getAttribute("HR_Compile_ApproxEpsilon"));
      graph_precision = Integer.parseInt(domain.getAttribute("HR_Monitor_GraphPrecision"));
      open_graphs = (domain.getAttribute("HR_Monitor_OpenGraph").equals("1"));
      use_SD = Integer.parseInt(domain.getAttribute("HR_Monitor_InitSD"));
      init_states = Integer.parseInt(domain.getAttribute("HR_Monitor_InitStates"));
      monitor_chance_utility = Integer.parseInt(domain.getAttribute("HR_Monitor_Chance_Utility")) == 1;
      monitor_mean_variance = Integer.parseInt(domain.getAttribute("HR_Monitor_Mean_Variance")) == 1;
      monitor_utility_arrange = Integer.parseInt(domain.getAttribute("HR_Monitor_Utility_Arrange"));
      defaultGroups.get(0).setColorIndex(Integer.parseInt(domain.getAttribute("HR_Color_DiscreteChance")));
      defaultGroups.get(1).setColorIndex(Integer.parseInt(domain.getAttribute("HR_Color_ContinuousChance")));
      defaultGroups.get(2).setColorIndex(Integer.parseInt(domain.getAttribute("HR_Color_Utility")));
      defaultGroups.get(3).setColorIndex(Integer.parseInt(domain.getAttribute("HR_Color_Decision")));
      defaultGroups.get(4).setColorIndex(Integer.parseInt(domain.getAttribute("HR_Color_Interface")));
      defaultGroups.get(5).setColorIndex(Integer.parseInt(domain.getAttribute("HR_Color_Instance")));
      defaultGroups.get(6).setColorIndex(Integer.parseInt(domain.getAttribute("HR_Color_Function")));
      userGroups = new Vector<NodeGroup>();
      int userGroupCount = Integer.parseInt(domain.getAttribute("HR_Groups_UserGroupsNo"));
      if(userGroupCount > 0) {
        String names = domain.getAttribute("HR_Groups_GroupNames");
        String colors = domain.getAttribute("HR_Groups_GroupColors");
        int sep0 = 0;
        int sep1 = names.indexOf("\t");
        // names must hold at least count-1 tabs. Otherwise indexOf returns -1, substring throws,
        // and the handler below ends the read with the later fields unchanged.
        for(int i = 0; i < userGroupCount-1; ++i) {
          userGroups.add(new NodeGroup(names.substring(sep0, sep1), Integer.parseInt(colors.substring(i*2, i*2+2))));
          sep0 = sep1+1;
          sep1 = names.indexOf("\t", sep0);
        }
        userGroups.add(new NodeGroup(names.substring(sep0), Integer.parseInt(colors.substring((userGroupCount-1)*2, (userGroupCount-1)*2+2))));
      }
      description = domain.getAttribute("HR_Desc");
      auto_layout_when_expanding = domain.getAttribute("HR_OOBN_FitExpand").equals("1");
      check_consistency = domain.getAttribute("HR_OOBN_CheckConsistency").equals("1");
    } catch (Exception e) {
	    // The exception is only passed to the GarverenGUIError constructor; the method then
	    // returns normally.
	    new GarverenGUIError(e);
    }
  }

}
