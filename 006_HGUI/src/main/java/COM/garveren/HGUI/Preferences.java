package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;

import java.awt.Color;
import java.util.Iterator;
import java.util.Vector;

public
class Preferences {
    /**
     * Read only by toString, which asks it for the user home directory so that it can recognise
     * the default log directory.
     */
    protected GarverenGUIFrame guiFrame;      
    public int recently_used;   
    public int autosave;
    public int language;
    public boolean beep_on_errors;
    public boolean display_errors;
    public boolean display_oobn_warnings;
    public int error_list_size;
    public int compilation_warning;  
    public boolean use_wallpaper;
    public boolean show_belief_bar;
    public boolean check_update;
    public String  wallpaper_name;
    public String default_browser;
    /**
     * toString writes 1 as "outline" and any other value as "live". The constructor sets 1.
     */
    public int drag_mode;
    public static final int NODE_TABLE_CONNECTION_TIGHT=0;
    public static final int NODE_TABLE_CONNECTION_LOOSE=1;
    /**
     * toString writes NODE_TABLE_CONNECTION_LOOSE as "loose" and any other value as "tight".
     */
    public int node_table_connection_mode;
    /**
     * Position matters here: toString reads indices 0 to 4 as the belief, finding, inconsistent,
     * likelihood and lock-findings bar colors. It therefore needs at least five entries, and the
     * constructor adds exactly five in that order.
     */
    public Vector<Color> barColors;

    public static final int TABLE_MODE_FRAMES=0;
    public static final int TABLE_MODE_TABBED=1;
    /**
     * toString writes TABLE_MODE_TABBED as "tabbed" and any other value as "frames".
     */
    public int table_mode;

    public static final int CELL_MODE_NORMAL=0;
    public static final int CELL_MODE_BARS=1;
    public static final int CELL_MODE_PURE_BARS=2;
    /**
     * The constructor does not assign this field, so it keeps Java's default 0, which equals
     * CELL_MODE_NORMAL.
     */
    public int cell_mode;

    public boolean antiAliasing = false;
    public String driverdir = "";
    public String urlList = "";
    
    /** layout using dot */
    public final static int LAYOUT_DOT=0;
    /** layout using integrated layout algorithm */
    public final static int LAYOUT_INTERNAL=1;
    public String dot_location;
    public String logdir;
    /**
     * toString writes LAYOUT_INTERNAL as "internal" and any other value as "dot".
     */
    public int layout_mode;
    public int node_width;
    public int node_height;
    public int grid_x;
    public int grid_y;
    /**
     * Kept positive here. The domain attributes store it with a leading minus, so 12 is written as
     * "-12" and negated back to 12 when read.
     */
    public int font_size;
    /**
     * Two-bit code: 1 means bold and 2 means italic, so values run from 0 to 3. For example, 3 is
     * written as weight "700" with italic "1".
     */
    public int font_style;
    public String font_name;
    public boolean snap;
    public boolean show_grid;
    public boolean use_default_triangulation;
    public boolean use_optimization;

    public int triangulation_method;
    public long max_number_of_separators;
    public boolean compress;
    public boolean saveToMemory;
    public boolean approximate;
    public double epsilon;
    public boolean auto_propagate;
    /**
     * Encodes two flags as 3 - (2*AutoSum + AutoNormal). The result is 0 when both flags are 1, 1
     * for sum only, 2 for normal only and 3 for neither.
     */
    public int propagation_method;
    /**
     * Always six groups in a fixed order: discrete, continuous, utility, decision, interface,
     * instance. Every method reads and writes them by index in that order.
     */
    public Vector<NodeGroup> defaultGroups;
    /**
     * Each reader replaces this vector with a new one instead of clearing it, so any outside
     * reference to the old vector keeps the old groups.
     */
    public Vector<NodeGroup> userGroups;
    public boolean open_graphs;
    public int use_SD;    
    public int graph_precision;
    public int init_states;
    public String description;
    public boolean auto_layout_when_expanding;
    public boolean check_consistency;  
    /**
     * Written by toString as the belief precision. The domain attribute methods neither write nor
     * read it.
     */
    public int precision = 2;
    public boolean displayInitialTableTip = true;
    public Preferences(GarverenGUIFrame guiFrameIn) {
        guiFrame = guiFrameIn;
        // Defaults come from parsing fixed literals: 4 recently used, autosave 0, language 0. Each
        // "1".equals("1") yields true and each "0".equals("1") yields false.
        recently_used = Integer.parseInt("4");
        autosave = Integer.parseInt("0");
        language = Integer.parseInt("0");
        this.beep_on_errors = "1".equals("1");
        this.display_errors = "1".equals("1");
        this.display_oobn_warnings = "1".equals("1");
        this.compilation_warning = Integer.parseInt("0");
        this.error_list_size = Integer.parseInt("5");
        this.use_wallpaper = "0".equals("1");
        this.wallpaper_name = "icons/background.gif";
        this.default_browser = "";        
        // The default browser stays empty unless the mrj.version system property is set, in which
        // case a fixed application path is used.
        if (System.getProperty ("mrj.version") != null)
			this.default_browser = "/Applications/Safari.app/Contents/MacOS/Safari";        
        this.drag_mode = Integer.parseInt("1");
        this.check_update = "1".equals("1");
        this.barColors = new Vector<Color>();
        this.barColors.add(new Color(0,255,0));         // garveren green:  0,255,0
        this.barColors.add(new Color(255,0,0));         // garveren red:    255,0,0
        this.barColors.add(new Color(0xbe,0xbe,0xbe));  // garveren grey:   190,190,190
        this.barColors.add(new Color(0,0,255));         // garveren blue:   0,0,255        
        this.barColors.add(new Color(255,0,255));       // garveren purple: 255,0,255        
        // A relative path with a backslash separator. It is only shown by toString, as the dot
        // executable.
        this.dot_location = "bin\\dot.exe";
        this.logdir = "";
        this.layout_mode = Preferences.LAYOUT_INTERNAL;
        this.node_width = Integer.parseInt("80");
        this.node_height = Integer.parseInt("40");
        this.grid_x = Integer.parseInt("40");
        this.grid_y = Integer.parseInt("40");
        // Negating the parse of "-12" gives a font size of 12.
        this.font_size = -Integer.parseInt("-12");
        // The weight 400 is below 700 and the italic literal is "0", so both tests fail and
        // font_style is 0, i.e. plain.
        this.font_style = 0+
            (Integer.parseInt("400")>=700&&"0".equals("1")?3:
             Integer.parseInt("400")>=700?1:"0".equals("1")?2:0);
        this.font_name =GarverenGUIConstants.DEFAULT_HR_Font_Name;
        this.snap = "0".equals("1");
        this.show_grid = "0".equals("1");
        // "0".equals("0") is true, so the default triangulation is used by default.
        this.use_default_triangulation = "0".equals("0");
        this.use_optimization = false;
        this.saveToMemory = "0".equals("1");        
        this.compress = "0".equals("1");
        this.approximate = "0".equals("1");
        this.triangulation_method = Integer.parseInt("0");
        this.max_number_of_separators = Long.parseLong("100000");
        this.epsilon = Double.parseDouble("0.00001");
        this.auto_propagate = "1".equals("1");
        // Both flag literals are 1, so this gives 3 - (2*1 + 1) = 0, meaning sum and normal are
        // both on.
        this.propagation_method = 3 - (2 * Integer.parseInt("1") + Integer.parseInt("1"));
        this.defaultGroups=new Vector<NodeGroup>();
        // The list positions built here are the indices the other methods rely on. Each group's
        // third constructor argument equals its position, 0 through 5.
        this.defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_discrete_node"), Integer.parseInt("16"),0));
        this.defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_continuous_node"), Integer.parseInt("48"),1));
        this.defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_utility_node"), Integer.parseInt("36"),2));
        this.defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_decision_node"), Integer.parseInt("17"),3));
        this.defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_interface_node"), Integer.parseInt("21"),4));        
        this.defaultGroups.add(new NodeGroup(GarverenGUIConstants.get("NETWORK_PROPERTIES_instance_node"), Integer.parseInt("0"),5));        
        this.userGroups = new Vector<NodeGroup>();
        this.open_graphs = "0".equals("1");
        this.use_SD = Integer.parseInt("2");
        this.graph_precision = Integer.parseInt("100");
        this.init_states = Integer.parseInt("5");
        this.description = "";
        this.auto_layout_when_expanding = true;
        this.check_consistency = true;   
        this.show_belief_bar = true;
        this.table_mode = TABLE_MODE_TABBED;
        this.node_table_connection_mode = NODE_TABLE_CONNECTION_LOOSE;
    }

    /**
     * Builds the text by concatenating one [key]="value" line per setting, with blank lines
     * between sections. Values are written as they are, with no escaping of quotes or newlines.
     */
    public String toString() {
        String res = "";
        res += "[recently used]=\"" + recently_used + "\"\n";
        res += "[auto save]=\"" + autosave + "\"\n";
        res += "[language]=\"" + language + "\"\n";
        res += "[beep on errors]=\"" + beep_on_errors + "\"\n";
        res += "[display errors]=\"" + display_errors + "\"\n";
        res += "[display oobn warnings]=\""+display_oobn_warnings+"\"\n";
        res += "[compilation warning]=\"" + compilation_warning + "\"\n";
        res += "[error list size]=\"" + error_list_size + "\"\n";
        res += "[show belief bar]=\"" + show_belief_bar + "\"\n";
        res += "[belief precision]=\"" + precision + "\"\n";
        res += "[use wallpaper]=\"" + use_wallpaper + "\"\n";
        // A wallpaper still at the constructor's default path is written as the word default
        // rather than as the path.
        if(this.wallpaper_name.equals("icons/background.gif")){
            res += "[wallpaper name]=\"default\"\n";
        }else {
            res += "[wallpaper name]=\"" + this.wallpaper_name + "\"\n";
        }
        res += "[default browser]=\"" + default_browser + "\"\n";
        res += "[drag mode]=\"" + (drag_mode==1?"outline":"live") + "\"\n";
        res += "[check for updates]=\"" + (check_update==true?"true":"false") + "\"\n";
        // Vector.get throws ArrayIndexOutOfBoundsException if barColors holds fewer than five
        // colors. Each color is written as comma-separated red, green and blue from 0 to 255, for
        // example "0,255,0".
        Color c = barColors.get(0);
        res += "[belief bar color]=\""+c.getRed()+","+c.getGreen()+","+c.getBlue()+"\"\n";
        c = barColors.get(1);
        res += "[finding bar color]=\""+c.getRed()+","+c.getGreen()+","+c.getBlue()+"\"\n";
        c = barColors.get(2);
        res += "[inconsistent bar color]=\""+c.getRed()+","+c.getGreen()+","+c.getBlue()+"\"\n";
        c = barColors.get(3);
        res += "[likelihood bar color]=\""+c.getRed()+","+c.getGreen()+","+c.getBlue()+"\"\n";
        c = barColors.get(4);
        res += "[lock findings bar color]=\""+c.getRed()+","+c.getGreen()+","+c.getBlue()+"\"\n";
        res += "\n"; 
        res += "[table mode]=\"" + (table_mode==TABLE_MODE_TABBED?"tabbed":"frames") + "\"\n";
        res += "[node table connection mode]=\"" + (node_table_connection_mode==NODE_TABLE_CONNECTION_LOOSE?"loose":"tight") + "\"\n";
        res += "[display initial table tip]=\"" + (displayInitialTableTip?"yes":"no") + "\"\n";
        res += "\n"; 
        res += "[graph layout mode]=\"" + (layout_mode==LAYOUT_INTERNAL?"internal":"dot") + "\"\n";
        res += "[dot executable]=\"" + dot_location + "\"\n";
        res += "\n";
        res += "[anti alias]=\"" + (antiAliasing?"yes":"no") + "\"\n";
        res += "\n";
        res += "[node width]=\"" + this.node_width + "\"\n";
        res += "[node height]=\"" + this.node_height + "\"\n";
		res += "[font size]=\"" + this.font_size + "\"\n";
        res += "[font style]=\"" + this.font_style + "\"\n";
        res += "[font name]=\"" + this.font_name + "\"\n";
        res += "[grid x]=\"" + this.grid_x + "\"\n";
        res += "[grid y]=\"" + this.grid_y + "\"\n";
        res += "[snap to grid]=\"" + this.snap + "\"\n";
        res += "[show grid]=\"" + this.show_grid + "\"\n";
        res += "\n";
        res += "[use default triangulation]=\"" + this.use_default_triangulation + "\"\n";
        res += "[triangulation method]=\"" + this.triangulation_method + "\"\n";
        res += "[max number of separators]=\"" + this.max_number_of_separators + "\"\n";
        res += "[use optimization]=\""+use_optimization+"\"\n";
        res += "[save-to-memory]=\""+this.saveToMemory+"\"\n";
        res += "[compress]=\""+this.compress+"\"\n";
        res += "[approximate]=\""+this.approximate+"\"\n";
        res += "[epsilon]=\""+this.epsilon+"\"\n";
        res += "\n";
        res += "[auto propagate]=\"" + this.auto_propagate + "\"\n";
        res += "[propagation method]=\"" + this.propagation_method + "\"\n";
        res += "\n";
        res += "[display monitor states]=\"" + this.init_states + "\"\n";
        res += "[open graph display]=\"" + this.open_graphs + "\"\n";
        res += "[use standard deviation]=\"" + this.use_SD + "\"\n";
        res += "[graph precision]=\"" + this.graph_precision + "\"\n";
        res += "\n";
        // Only the color index of each default group is written, identified by its position, so
        // defaultGroups must hold six entries.
        NodeGroup currGroup = defaultGroups.get(0);
        res += "[discrete chance node group]=\""+currGroup.getColorIndex()+"\"\n";
        currGroup = defaultGroups.get(1);
        res += "[continuous chance node group]=\""+currGroup.getColorIndex()+"\"\n";
        currGroup = defaultGroups.get(2);
        res += "[utility node group]=\""+currGroup.getColorIndex()+"\"\n";
        currGroup = defaultGroups.get(3);
        res += "[decision node group]=\""+currGroup.getColorIndex()+"\"\n";
        currGroup = defaultGroups.get(4);
        res += "[interface node group]=\""+currGroup.getColorIndex()+"\"\n";        
        currGroup = defaultGroups.get(5);
        res += "[instance node group]=\""+currGroup.getColorIndex()+"\"\n";
                        
        // Each user group becomes its own line in the form name,colorIndex, in vector order. An
        // empty vector writes nothing here.
        Iterator<NodeGroup> iter = userGroups.iterator();
        while(iter.hasNext()){
            currGroup = iter.next();
            res += "[user group]=\""+ currGroup.getName()+","+currGroup.getColorIndex() +"\"\n";
        }
        res += "\n";
        res += "[description]=\""+this.description+"\"\n";
        res += "\n";
        res += "[OOBN auto layout]=\""+this.auto_layout_when_expanding+"\"\n";
        res += "[OOBN check consistency]=\""+this.check_consistency+"\"\n";
        // A log directory equal to the user home followed by "logs" is written as an empty value,
        // which marks it as the default.
        if(this.logdir.equals(this.guiFrame.getUserHome()+"logs")){
            res += "[log dir]=\"" + ""+ "\"\n";
        }else{
            res += "[log dir]=\"" + this.logdir + "\"\n";
        }
        res += "[driver dir]=\"" + this.driverdir + "\"\n";
        res += "[url list]=\"" + this.urlList + "\"\n";
        res += "\n";
        return res;
    }

    /**
     * Node width and height go into static fields of DomainAttributes rather than string
     * attributes. Every other setting is written as a string under a fixed HR_ key, with booleans
     * written as "1" or "0".
     */
    void toDomainAttributes() {
        DomainAttributes.basicNodeWidth = node_width;
        DomainAttributes.basicNodeHeight = node_height;

        DomainAttributes.set("HR_Grid_X", ""+grid_x);
        DomainAttributes.set("HR_Grid_Y", ""+grid_y);        
        DomainAttributes.set("HR_Grid_GridSnap", snap?"1":"0");
        DomainAttributes.set("HR_Grid_GridShow", show_grid?"1":"0");

        DomainAttributes.set("HR_Font_Name", font_name);
        // The font size is written with a leading minus: a size of 12 becomes "-12".
        DomainAttributes.set("HR_Font_Size", "-"+font_size);
        // The bold bit is set in font_style values 1 and 3, which write weight "700". Values 0 and
        // 2 write "400".
        DomainAttributes.set("HR_Font_Weight", (font_style==1||font_style==3)?"700":"400");
        DomainAttributes.set("HR_Font_Italic", (font_style==2||font_style==3)?"1":"0");
        
        DomainAttributes.set("HR_Propagate_Auto", auto_propagate?"1":"0");
        // Splits propagation_method back into its two flags. AutoSum is "1" for methods 0 and 1,
        // and AutoNormal is "1" for methods 0 and 2, so method 3 writes both as "0".
        DomainAttributes.set("HR_Propagate_AutoSum", (propagation_method==0||propagation_method==1)?"1":"0");
        DomainAttributes.set("HR_Propagate_AutoNormal", (propagation_method==0||propagation_method==2)?"1":"0");

        // The replacement is written back into the field, so an out-of-range method such as 9
        // stays 4 after this call.
        if (!this.use_default_triangulation && (this.triangulation_method < 0 || this.triangulation_method > 6))
            this.triangulation_method = 4;
        // "0" stands for the default triangulation. A non-default method of 0 is therefore also
        // written as "0" and reads back with use_default_triangulation true.
        DomainAttributes.set("HR_Compile_TriangMethod", this.use_default_triangulation ? "0" : ""+this.triangulation_method);
        DomainAttributes.set("HR_Compile_MaxMinimalSeparators", ""+this.max_number_of_separators);
        DomainAttributes.set("HR_Compile_Compress", this.compress?"1":"0");
        DomainAttributes.set("HR_Compile_SaveToMemory", this.saveToMemory?"1":"0");
        DomainAttributes.set("HR_Compile_Approximate", this.approximate?"1":"0");
        DomainAttributes.set("HR_Compile_ApproxEpsilon", ""+this.epsilon);

        DomainAttributes.set("HR_Monitor_GraphPrecision", ""+this.graph_precision);
        DomainAttributes.set("HR_Monitor_OpenGraph", this.open_graphs ? "1" : "0");
        DomainAttributes.set("HR_Monitor_InitSD", ""+this.use_SD);
        DomainAttributes.set("HR_Monitor_InitStates", ""+this.init_states);

        DomainAttributes.set("HR_Color_DiscreteChance", ""+ defaultGroups.get(0).getColorIndex());
        DomainAttributes.set("HR_Color_ContinuousChance", ""+ defaultGroups.get(1).getColorIndex());
        DomainAttributes.set("HR_Color_Utility", ""+defaultGroups.get(2).getColorIndex());
        DomainAttributes.set("HR_Color_Decision", ""+defaultGroups.get(3).getColorIndex());
        DomainAttributes.set("HR_Color_Interface", ""+defaultGroups.get(4).getColorIndex());  
        DomainAttributes.set("HR_Color_Instance", ""+defaultGroups.get(5).getColorIndex());

        // User groups are flattened into two strings: names joined by tabs, and colors as
        // two-digit numbers run together. For example, groups ("A",3) and ("B",12) give names
        // "A\tB" and colors "0312".
        String user_group_names = "";
        String user_group_colors = "";
        String zeropad = "";
        DomainAttributes.set("HR_Groups_UserGroupsNo", ""+userGroups.size());
        if(userGroups.size()>0){
            user_group_names += userGroups.get(0).getName();
            zeropad = ""+userGroups.get(0).getColorIndex();            
            // A one-digit index gets a leading zero so every color takes exactly two characters,
            // which is the slot width the readers cut at.
            if(zeropad.length()==1){
                zeropad = "0"+zeropad;
            }  
            user_group_colors += zeropad;
        }
        // Starts at index 1 because the first group was added above without a leading tab.
        for(int i=1; i<userGroups.size(); i++){
            user_group_names += "\t"+userGroups.get(i).getName();
            zeropad = ""+userGroups.get(i).getColorIndex();
            if(zeropad.length()==1){
                zeropad = "0"+zeropad;
            }
            user_group_colors += zeropad;
            
        }
        DomainAttributes.set("HR_Groups_GroupNames", user_group_names);
        DomainAttributes.set("HR_Groups_GroupColors", user_group_colors);

        DomainAttributes.set("HR_OOBN_FitExpand",this.auto_layout_when_expanding ? "1" : "0");
        DomainAttributes.set("HR_OOBN_CheckConsistency", this.check_consistency ? "1" : "0");
        
        DomainAttributes.set("HR_Desc", this.description);
    }

    void fromDomainAttributes() {
        node_width = DomainAttributes.basicNodeWidth;
        node_height = DomainAttributes.basicNodeHeight;

        grid_x = Integer.parseInt(DomainAttributes.get("HR_Grid_X"));
        grid_y = Integer.parseInt(DomainAttributes.get("HR_Grid_Y"));
        snap = DomainAttributes.get("HR_Grid_GridSnap").equals("1");
        show_grid = DomainAttributes.get("HR_Grid_GridShow").equals("1");

        font_name = DomainAttributes.get("HR_Font_Name");
        // The stored value is negated back, so "-12" gives a font size of 12.
        font_size = -Integer.parseInt(DomainAttributes.get("HR_Font_Size"));
        // Rebuilds the two-bit style: weight "700" with italic "1" gives 1 + 2 = 3, and weight
        // "400" with italic "0" gives 0.
        font_style = 0 + (Integer.parseInt(DomainAttributes.get("HR_Font_Weight")) >= 700
                          ? 1
                          : 0) + (DomainAttributes.get("HR_Font_Italic").equals("1")
                                  ? 2
                                  : 0);

        auto_propagate = DomainAttributes.get("HR_Propagate_Auto").equals("1");
        // For example, AutoSum "1" with AutoNormal "0" gives 3 - (2 + 0) = 1.
        propagation_method = 3 - (2 * Integer.parseInt(DomainAttributes.get("HR_Propagate_AutoSum"))
                                  +Integer.parseInt(DomainAttributes.get("HR_Propagate_AutoNormal")));

        // Default triangulation is chosen only when the stored method is exactly "0". The number
        // is parsed into triangulation_method either way.
        use_default_triangulation = DomainAttributes.get("HR_Compile_TriangMethod").equals("0");
        triangulation_method = Integer.parseInt(DomainAttributes.get("HR_Compile_TriangMethod"));
        max_number_of_separators=Long.parseLong(DomainAttributes.get("HR_Compile_MaxMinimalSeparators"));
        compress = DomainAttributes.get("HR_Compile_Compress").equals("1");
        saveToMemory  = DomainAttributes.get("HR_Compile_SaveToMemory").equals("1");
        // use_optimization has no key of its own and simply takes the value of the compress flag.
        use_optimization  = compress;
        approximate = DomainAttributes.get("HR_Compile_Approximate").equals("1");    
        epsilon = Double.parseDouble(DomainAttributes.get("HR_Compile_ApproxEpsilon"));    
        graph_precision = Integer.parseInt(DomainAttributes.get("HR_Monitor_GraphPrecision"));
        open_graphs = DomainAttributes.get("HR_Monitor_OpenGraph").equals("1");
        use_SD = Integer.parseInt(DomainAttributes.get("HR_Monitor_InitSD"));
        init_states = Integer.parseInt(DomainAttributes.get("HR_Monitor_InitStates"));
        
        defaultGroups.get(0).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_DiscreteChance")));
        defaultGroups.get(1).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_ContinuousChance")));
        defaultGroups.get(2).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Utility")));
        defaultGroups.get(3).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Decision")));
        defaultGroups.get(4).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Interface")));
        defaultGroups.get(5).setColorIndex(Integer.parseInt(DomainAttributes.get("HR_Color_Instance")));
 
        // The user groups are reset before parsing, so a failure later in this method leaves the
        // list empty or partly filled.
        userGroups = new Vector<NodeGroup>();
        int no=Integer.parseInt(DomainAttributes.get("HR_Groups_UserGroupsNo"));
        if(no>0){
            String gn=DomainAttributes.get("HR_Groups_GroupNames");
            String gc=DomainAttributes.get("HR_Groups_GroupColors");            
            int start=0;            
            int end=gn.indexOf("\t");
            // Cuts one name per tab and reads color slot i from characters i*2 to i*2+2. With no =
            // 2, names "A\tB" and colors "0312", the first pass adds ("A",3). The loop also stops
            // early if no further tab is found.
            for(int i=0;(i<no-1)&&(end>=0);i++){
                userGroups.add(new NodeGroup(gn.substring(start,end),Integer.parseInt(gc.substring(i*2, i*2+2))));
                start = end+1;
                end = gn.indexOf("\t", start);
            }
            // The last group takes the rest of the names string and the color in slot no-1. In the
            // example above this is ("B",12), read from characters 2 to 4.
            userGroups.add(new NodeGroup(gn.substring(start),Integer.parseInt(gc.substring((no-1)*2, (no-1)*2+2))));
        }        
        this.auto_layout_when_expanding = DomainAttributes.get("HR_OOBN_FitExpand").equals("1");      
        this.check_consistency = DomainAttributes.get("HR_OOBN_CheckConsistency").equals("1");          
        this.description = DomainAttributes.get("HR_Desc");        
    }

    /**
     * Loads the same settings from a Domain's attributes. Any exception is passed to GarverenGUIError
     * and the method returns. Fields set before the failure keep their new values, and later
     * fields keep their old ones.
     */
    void fromDomain(Domain retDom) {
        // Reads the same keys and encodings as fromDomainAttributes, but from the Domain's own
        // attributes and node size.
        try {
            // The cast to int drops any fractional part of the node size.
            this.node_width = (int) ((Domain) retDom).getNodeSize().getX();
            this.node_height = (int) ((Domain) retDom).getNodeSize().getY();
            
            this.grid_x = Integer.parseInt(((Domain) retDom).getAttribute("HR_Grid_X"));
            this.grid_y = Integer.parseInt(((Domain) retDom).getAttribute("HR_Grid_Y"));
            this.snap = ((Domain) retDom).getAttribute("HR_Grid_GridSnap").equals("1");
            this.show_grid = ((Domain) retDom).getAttribute("HR_Grid_GridShow").equals("1");
    
            this.font_name = ((Domain) retDom).getAttribute("HR_Font_Name");
            this.font_size = -Integer.parseInt(((Domain) retDom).getAttribute("HR_Font_Size"));
            this.font_style = 0 + (Integer.parseInt(((Domain) retDom).getAttribute("HR_Font_Weight")) >= 700
                              ? 1
                              : 0) + (((Domain) retDom).getAttribute("HR_Font_Italic").equals("1")
                                      ? 2
                                      : 0);
            this.auto_propagate = ((Domain) retDom).getAttribute("HR_Propagate_Auto").equals("1");
            this.propagation_method = 3 - (2 * Integer.parseInt(((Domain) retDom).getAttribute("HR_Propagate_AutoSum"))
                                      +Integer.parseInt(((Domain) retDom).getAttribute("HR_Propagate_AutoNormal")));
    
            this.use_default_triangulation = ((Domain) retDom).getAttribute("HR_Compile_TriangMethod").equals("0");
            this.triangulation_method = Integer.parseInt(((Domain) retDom).getAttribute("HR_Compile_TriangMethod"));
            this.max_number_of_separators=Long.parseLong(((Domain) retDom).getAttribute("HR_Compile_MaxMinimalSeparators"));
            this.compress = ((Domain) retDom).getAttribute("HR_Compile_Compress").equals("1");
            this.saveToMemory  = ((Domain) retDom).getAttribute("HR_Compile_SaveToMemory").equals("1");
            this.approximate = ((Domain) retDom).getAttribute("HR_Compile_Approximate").equals("1");    
            this.epsilon = Double.parseDouble(((Domain) retDom).getAttribute("HR_Compile_ApproxEpsilon"));    
    
            this.graph_precision = Integer.parseInt(((Domain) retDom).getAttribute("HR_Monitor_GraphPrecision"));
            this.open_graphs = ((Domain) retDom).getAttribute("HR_Monitor_OpenGraph").equals("1");
            this.use_SD = Integer.parseInt(((Domain) retDom).getAttribute("HR_Monitor_InitSD"));
            this.init_states = Integer.parseInt(((Domain) retDom).getAttribute("HR_Monitor_InitStates"));
        
            this.defaultGroups.get(0).setColorIndex(Integer.parseInt(((Domain) retDom).getAttribute("HR_Color_DiscreteChance")));
            this.defaultGroups.get(1).setColorIndex(Integer.parseInt(((Domain) retDom).getAttribute("HR_Color_ContinuousChance")));
            this.defaultGroups.get(2).setColorIndex(Integer.parseInt(((Domain) retDom).getAttribute("HR_Color_Utility")));
            this.defaultGroups.get(3).setColorIndex(Integer.parseInt(((Domain) retDom).getAttribute("HR_Color_Decision")));
            this.defaultGroups.get(4).setColorIndex(Integer.parseInt(((Domain) retDom).getAttribute("HR_Color_Interface")));
            this.defaultGroups.get(5).setColorIndex(Integer.parseInt(((Domain) retDom).getAttribute("HR_Color_Instance"))); 
        
            // The old user groups are dropped before parsing starts, so a failure in the loop
            // below leaves only the groups already added.
            this.userGroups = new Vector<NodeGroup>();
            int no=Integer.parseInt(((Domain) retDom).getAttribute("HR_Groups_UserGroupsNo"));
            if(no>0){
                String gn=((Domain) retDom).getAttribute("HR_Groups_GroupNames");
                String gc=((Domain) retDom).getAttribute("HR_Groups_GroupColors");            
                int start=0;            
                int end=gn.indexOf("\t");
                // This loop does not check for a missing tab. If the names hold fewer than no-1
                // tabs, indexOf returns -1 and substring throws, which the catch below handles.
                for(int i=0;i<no-1;i++){
                    userGroups.add(new NodeGroup(gn.substring(start,end), Integer.parseInt(gc.substring(i*2, i*2+2))));
                    start = end+1;
                    end = gn.indexOf("\t", start);
                }
                userGroups.add(new NodeGroup(gn.substring(start), Integer.parseInt(gc.substring((no-1)*2, (no-1)*2+2))));
            }
            // Unlike fromDomainAttributes, the description is read here before the two OOBN flags.
            // A failure on either flag still leaves the new description in place.
            this.description = ((Domain) retDom).getAttribute("HR_Desc");
            
            this.auto_layout_when_expanding = ((Domain) retDom).getAttribute("HR_OOBN_FitExpand").equals("1");      
            this.check_consistency = ((Domain) retDom).getAttribute("HR_OOBN_CheckConsistency").equals("1");          

        } catch (Exception exception)  {
            new GarverenGUIError(exception);
        }
    }
}
