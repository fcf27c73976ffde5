package COM.garveren.HGUI;

/**
 * Each constant holds an image file name: a base name plus the text of a FileSuffixes constant,
 * with no directory part. Several constants share one file: NODEICON, GARVEREN, FILEICON and
 * FILEICONHKB all give "new_garveren" + PNG. TEXT and TEXTLABEL_CURSOR share "text"; IMAGECOMPONENT
 * and IMAGECOMPONENT_CURSOR share "image". So a lookup from value back to constant cannot be
 * unique.
 */
public enum GarverenIcons {

	/**
	 * the empty icon (a 16x16 transparent image) 
	 */
	EMPTY("empty" + FileSuffixes.PNG.getValue()),                     // empty

	/**
	 * an icon representing the arrange tables button (a caliper ruler) 
	 */
	ARRANGE_TABLES("arrange_tables" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing the collapse node button
	 */
	COLLAPSE("collapse" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing the copy button (2 sheets of paper, front-most white with black frame) 
	 */
	COPY("copy" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing the cursor (arrow_mode) button
	 */
	CURSOR("cursor" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing the Database button 
	 */
	DATABASE("database" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing hidden exclude states (a cross)
	 */
	DELETE("delete" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing the edit values button (an Acrobat document, hightlighted,
	 * with a red plus sign in front). Note, image is a png, but has transparency included 
	 */
	EDIT("edit" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing the expand node button 	
	 */
	EXPAND("expand" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing a general button (a circle with a big, blue question mark) 
	 */
	HELP("help" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing the HTML report button 
	 */
	HTML("html" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing the key distributions button 
	 */
	INFO("info" + FileSuffixes.PNG.getValue()),                       

	/**
	 * an icon representing the initialize button (a yellow paper with the Garveren logo) 
	 */
	INITIALIZE("initialize" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for minus images. Used e.g. for collapse button, hidden exclude states
	 */

	MINUS("minus" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for plus images. Used e.g. for expand button, list likelihood events
	 */
	PLUS("plus" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing a button where a filename/extensions for the type of file used can be given.
	 * The file is unspecific to any operating system.   
	 */
	NEW("new" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing a button where a filename/extensions for the type of file used can be given.
	 * The file is unspecific to any operating system.   
	 */
	OPEN("open" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the open PDF documentation button
	 */
	PDF("pdf" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the global print button 
	 */
	PRINT("print" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the global properties button
	 */
	PROPERTIES("properties" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the automatic training button
	 */
	RUN("run" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the save button. 
	 * The exact nature of the save operation is specified by the button label.
	 */

	SAVE("save" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the save all button. 
	 * The exact nature of the save all operation is specified by the button label.
	 */

	SAVE_ALL("save_all" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the save as button. 
	 * The exact nature of the save as operation is specified by the button label.
	 */
	SAVE_AS("save_as" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the search button
	 */
	SEARCH("search" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing an error in the search field label
	 */
	SEARCHERROR("searcherror" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the global settings button
	 */
	SETTINGS("settings" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing the show tables button (a spreadsheet) 
	 */
	SHOW_TABLES("show_tables" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing a TEXT field.
	 */
	TEXT("text" + FileSuffixes.PNG.getValue()),

	/**
	 * an icon representing a IMAGECOMPONENT.
	 */
	IMAGECOMPONENT("image" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for the cut menu. 
	 */
	CUT ("cut" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for the paste menu. 
	 */
	PASTE("paste" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for the OOBN wizard. 
	 */
	WIZARD("wizard" + FileSuffixes.PNG.getValue()),	

	/**
	 * An icon used in the bug dialog
	 */
	BUG("bug" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for all nodes in the network view.
	 */
	NODEICON ("new_garveren" + FileSuffixes.PNG.getValue()),                                    

	/**
	 * Gives "ok" + PNG suffix.
	 */
	OK("ok" + FileSuffixes.PNG.getValue()),

	/**
	 * The standardized image used for Garveren. 
	 * A generic Garveren tag.
	 * It is used for windows etc.
	 */
	GARVEREN("new_garveren" + FileSuffixes.PNG.getValue()),

	/**
	 * Gives "garveren" + PNG. GARVEREN above uses "new_garveren", so the two name different files.
	 */
	OLD_GARVEREN("garveren" + FileSuffixes.PNG.getValue()),

	/**
	 * An icon representing Garveren files (X.oobn etc) not knowing which OS.
	 * The (X.OOBN, (X.hkb ...) have their own system standardized images. 
	 */
	FILEICON ("new_garveren" + FileSuffixes.PNG.getValue()), 

	/**
	 * An icon representing Garveren files (X.hkb) in old jar file format indicating that saving to this file format is not allowed
	 */
	FILEICONHKB ("new_garveren" + FileSuffixes.PNG.getValue()),

	/**
	 * The high dark Garveren logo background image.
	 * With a higher resolution and bluer tint than the other garveren logo, the background image is used on the Welcome screen. 
	 */
	BACKGROUND ("background" + FileSuffixes.PNG.getValue()),

	/**
	 * The version of the splash screen that is shown when the GUI is started without the element used 
	 * to initialize the GUI given.
	 */
	SPLASH_NO_INITIALIZE ("splash_no_initialize" + FileSuffixes.PNG.getValue()), 

	/**
	 * The Garveren logo and text shown during loading. (It is a gif)
	 * The standard splash screen is used on some the 'About this product' screen. 
	 */
	BACKGROUND_SPLASH("background" + FileSuffixes.GIF.getValue()), 

	/**
	 * The icon used for the Function arguments toolbar button. 
	 */
	FUNCTION_ARGUMENTS ("functionArguments" + FileSuffixes.PNG.getValue()),

	/**
	 * The blue/yellow Garveren logo background image.
	 * With a lower resolution and orange tint than other garveren logo background that have the same blue/yellow.
	 * It is used in Garveren as the background upon which nodes etc. may be created upon. 
	 */
	BACKGROUND_IMAGE ("backgroundimage" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for the Find Minimal Solution. 
	 */
	FIND_MINIMAL_SOLUTION("findMinimalSolution" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for undo tool button and undo menu. 
	 */
	UNDO ("undo" + FileSuffixes.PNG.getValue()),

	/**
	 * The pronels used to represent the directions
	 */
	PRONEL_E("pronelE" + FileSuffixes.PNG.getValue()), 
	/**
	 * The compass constants follow one pattern: "pronel" plus the direction letters as written in
	 * the constant name. For example, PRONEL_NE gives "pronelNE" + PNG. The letters are upper
	 * case, so a new direction must keep that case.
	 */
	PRONEL_N("pronelN" + FileSuffixes.PNG.getValue()),
	PRONEL_NE("pronelNE" + FileSuffixes.PNG.getValue()),
	PRONEL_NW("pronelNW" + FileSuffixes.PNG.getValue()),
	PRONEL_S("pronelS" + FileSuffixes.PNG.getValue()), 
	PRONEL_SE("pronelSE" + FileSuffixes.PNG.getValue()), 
	PRONEL_SW("pronelSW" + FileSuffixes.PNG.getValue()), 
	PRONEL_W("pronelW" + FileSuffixes.PNG.getValue()), 

	/**
	 * The cursor icon user for new page
	 */	
	FINGER_CURSOR("finger_cursor" + FileSuffixes.PNG.getValue()),        

	/**
	 * The cursor icon used for move page
	 */
	HAND_CURSOR("hand_cursor" + FileSuffixes.PNG.getValue()), 

	/**
	 * The cursor icon for display mode
	 */
	DCN_CURSOR("dcn_cursor" + FileSuffixes.PNG.getValue()),   

	/**
	 * The cursor icon for chance node
	 */
	CCN_CURSOR("ccn_cursor" + FileSuffixes.PNG.getValue()),  

	/**
	 * The cursor icon for decision node
	 */
	DDN_CURSOR("ddn_cursor" + FileSuffixes.PNG.getValue()), 

	/**
	 * The cursor icon for utility node
	 */
	UTIL_CURSOR("util_cursor" + FileSuffixes.PNG.getValue()), 

	/**
	 * The cursor icon for Function node
	 */
	FUNCTION_CURSOR("function_cursor" + FileSuffixes.PNG.getValue()),

	/**
	 * The cursor icon for Discrete Function node
	 */
	DISCRETE_FUNCTION_CURSOR("discrete_function_cursor" + FileSuffixes.PNG.getValue()),

	
	/**
	 * The cursor icon for creating instance of class
	 */
	INSTANCE_CURSOR("instance_cursor" + FileSuffixes.PNG.getValue()), 
	

	/**
	 * The cursor icon for creating link between instance node
	 */
	LINK_CURSOR("link_cursor" + FileSuffixes.PNG.getValue()),


	/**
	 * The cursor icon for creating link from instance node
	 */
	INTERFACE_LEFT_CURSOR("interface_left_cursor" + FileSuffixes.PNG.getValue()),

	/**
	 * The cursor icon for creating link into instance node
	 */
	INTERFACE_RIGHT_CURSOR("interface_right_cursor" + FileSuffixes.PNG.getValue()),

	/**
	 * The hourglass cursor icon 
	 */
	HOURGLASS_CURSOR ("hourglass" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used in text label creation mode. 
	 */
	TEXTLABEL_CURSOR("text" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used in image mode. 
	 */
	IMAGECOMPONENT_CURSOR("image" + FileSuffixes.PNG.getValue()),
	
	/**
	 * The icon used for forward pronel. 
	 */
	FORWARD_PRONEL("forwardPronel" + FileSuffixes.PNG.getValue()),
	
	/**
	 * The icon used for backward pronel. 
	 */
	BACKWARD_PRONEL("backwardPronel" + FileSuffixes.PNG.getValue()),
	
	/**
	 * The icon used for include pronel. 
	 */
	INCLUDE_PRONEL("includePronel" + FileSuffixes.PNG.getValue()),
	
	/**
	 * The icon used for exclude pronel. 
	 */
	EXCLUDE_PRONEL("excludePronel" + FileSuffixes.PNG.getValue()),
	
	/**
	 * The base name matches the constant name in lower case: "dir_link".
	 */
	DIR_LINK("dir_link" + FileSuffixes.PNG.getValue()),

	/**
	 * The file name "undir_link" has no underscore between "un" and "dir", unlike the constant
	 * name.
	 */
	UN_DIR_LINK("undir_link" + FileSuffixes.PNG.getValue()), 

	/**
	 * The base name "constraint_link" matches the constant name in lower case.
	 */
	CONSTRAINT_LINK("constraint_link" + FileSuffixes.PNG.getValue()),

	/**
	 * The base name "no_constraint_link" matches the constant name in lower case.
	 */
	NO_CONSTRAINT_LINK("no_constraint_link" + FileSuffixes.PNG.getValue()),


	/**
	 * The stretch scale icon used in LHD Exp table. 
	 */
	STRETH_SCALE ("stretch_scale" + FileSuffixes.PNG.getValue()),

	/**
	 * The compress scale icon used in LHD Exp table. 
	 */
	COMPRESS_SCALE("compress_scale" + FileSuffixes.PNG.getValue()),	

	/**
	 * The + magnification image used when decreasing the slope.
	 */
	MAGNIFY_PLUS("magnify_plus" + FileSuffixes.PNG.getValue()),	

	/**
	 * The - magnification image used when increasing the slope.
	 */
	MAGNIFY_MINUS("magnify_minus" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used as a warning sign.
	 */
	WARNING("warning" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used at an initial workspace.
	 */
	INITIAL_WORKSPACE("InitialWorkspace" + FileSuffixes.PNG.getValue()),
	
	/**
	 * The icon used at a closed folder.
	 */
	CLOSED_FOLDER("ClosedFolder" + FileSuffixes.PNG.getValue()),
	
	/**
	 * The icon used to zoom fit. 
	 */
	ZOOM_FIT("zoom_fit" + FileSuffixes.PNG.getValue()),
	
	
	/**
	 * This group uses camel-case file names ("hideGraph", "hideBars", "showGraph", "showBars"),
	 * not the underscore form of the constant names.
	 */
	HIDE_GRAPH("hideGraph" + FileSuffixes.PNG.getValue()),
	
	HIDE_BARS("hideBars" + FileSuffixes.PNG.getValue()),
	
	SHOW_GRAPH("showGraph" + FileSuffixes.PNG.getValue()),
	
	SHOW_BARS("showBars" + FileSuffixes.PNG.getValue()),	
	
	/**
	 * The icon used for arrow constraint. 
	 */
	ARROW_CONSTRAINT("arrow_constraint" + FileSuffixes.PNG.getValue()),	
	
	/**
	 * The icon used for no arrow constraint. 
	 */
	NO_ARROW_CONSTRAINT("no_arrow_constraint" + FileSuffixes.PNG.getValue()),

	/**
	 * "structlearning" is written in one word, all lower case.
	 */
	STRUCT_LEARNING("structlearning" + FileSuffixes.PNG.getValue()),

	/**
	 * "tanlearning" is also one word, all lower case.
	 */
	TAN_LEARNING("tanlearning" + FileSuffixes.PNG.getValue()),
	/**
	 * "makeRoot" is camel case.
	 */
	MAKE_ROOT("makeRoot" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for the display mode
	 */
	DISPLAY("display" + FileSuffixes.PNG.getValue()), 
	/**
	 * The base name is the constant name in lower case: "import".
	 */
	IMPORT("import" + FileSuffixes.PNG.getValue()), 
	/**
	 * Base name "export".
	 */
	EXPORT("export" + FileSuffixes.PNG.getValue()),
	/**
	 * Base name "arrow". This is distinct from UP_ARROW, DOWN_ARROW, DBL_ARROW and SWAP_ARROW,
	 * which each have their own file.
	 */
	ARROW("arrow" + FileSuffixes.PNG.getValue()),

	/**
	 * The file name is camel case: "swapArrow".
	 */
	SWAP_ARROW("swapArrow" + FileSuffixes.PNG.getValue()),

	/**
	 * "updatemonitorgraphs" and "updatepolicies" are one lower-case word each.
	 */
	UPDATE_MONITOR_GRAPHS("updatemonitorgraphs" + FileSuffixes.PNG.getValue()),
	UPDATE_POLICIES ("updatepolicies" + FileSuffixes.PNG.getValue()),
	/**
	 * Base name "selected".
	 */
	SELECTED ("selected" + FileSuffixes.PNG.getValue()),
	/**
	 * The base name matches the constant name in lower case, as with the constraint link entries
	 * above.
	 */
	LINK_CONSTRAINT ("link_constraint" + FileSuffixes.PNG.getValue()),
	NO_LINK_CONSTRAINT ("no_link_constraint" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used as a cursor in arrow constraint mode
	 */
	ARROW_CONSTRAINT_CURSOR ("arrow_constraint_cursor" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used as a cursor in no arrow constraint mode
	 */
	NO_ARROW_CONSTRAINT_CURSOR ("no_arrow_constraint_cursor" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used as a cursor in link constraint mode
	 */
	LINK_CONSTRAINT_CURSOR ("link_constraint_cursor" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used as a cursor in no link constraint mode
	 */
	NO_LINK_CONSTRAINT_CURSOR ("no_link_constraint_cursor" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used as a cursor in change scale constraint mode
	 */
	CHANGE_SCALE_CURSOR ("change_scale_cursor" + FileSuffixes.PNG.getValue()),

	/** 
	 * An icon used for files in tree control.
	 */
	DATA("datIcon" + FileSuffixes.PNG.getValue()), 

	/**
	 * Gives "caseIcon". The name pairs with DATA's "datIcon", both with the "Icon" suffix in the
	 * file name.
	 */
	CASE("caseIcon" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used in simulate case. 
	 */
	SIMULATE  ("simulate" + FileSuffixes.PNG.getValue()),	

	/**
	 * The double arrow icon used for error arrows between err node and static nodes.
	 */	
	DBL_ARROW("dblarrow" + FileSuffixes.PNG.getValue()),	 

	/**
	 * "UpArrow" and "DownArrow" start with capitals. They differ from UP and DOWN further down,
	 * which use "up" and "down".
	 */
	UP_ARROW("UpArrow" + FileSuffixes.PNG.getValue()),       
	DOWN_ARROW("DownArrow" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for the d node. 
	 */
	D_NODE("dnode" + FileSuffixes.PNG.getValue()), 


	/**
	 * The icon used for the c node. 
	 */
	C_NODE("cnode" + FileSuffixes.PNG.getValue()),

	/**
	 * Gives "edge". LINK_MODE_EDGE uses a separate file, "linkModeEdge".
	 */
	EDGE ("edge" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for the define utility button. 
	 */
	UTILITY  ("utility" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for the Function button. 
	 */
	FUNCTION("function" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for the Discrete Function button. 
	 */
	DISCRETE_FUNCTION("discrete_function" + FileSuffixes.PNG.getValue()),
	
	/**
	 * The icon used for the decision button. 
	 */
	DECISION  ("decision" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for instance node tool button. 
	 */
	INSTANCE_NODE("instancenode" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for absorb node tool button. 
	 */
	ABSORB_NODE("absorb_node" + FileSuffixes.PNG.getValue()),

	/**
	 * Propagate sum in normal mode icon
	 */
	PROP_SUM_NORMAL("propsumnormal" + FileSuffixes.PNG.getValue()),


	/**
	 * The three policy entries use one-word lower-case names: "uniformpolicies", "storepolicies"
	 * and "recallpolicies".
	 */
	UNIFORM_POLICIES("uniformpolicies" + FileSuffixes.PNG.getValue()),	

	STORE_POLICIES("storepolicies" + FileSuffixes.PNG.getValue()),

	RECALL_POLICIES("recallpolicies" + FileSuffixes.PNG.getValue()),	


	/**
	 * Propagate max in normal mode icon
	 */
	PROP_MAX_NORMAL("propmaxnormal" + FileSuffixes.PNG.getValue()),

	/**
	 * Propagate sum in fast retract mode icon
	 */
	PROP_SUM_FAST_RETRACT("propsumfastretract" + FileSuffixes.PNG.getValue()),

	/**
	 * Propagate max in fast retract mode icon
	 */
	PROP_MAX_FAST_RETRACT("propmaxfastretract" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for enter likelihood button. 
	 */
	ENTER_LIKELIHOOD("enterlikelihood" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used in the Analysis menu in the main menu. 
	 */
	ANALYSIS  ("analysis" + FileSuffixes.PNG.getValue()),	

	/**
	 * The icon used for d-separation. 
	 */
	D_SEPERATION ("dSeperation" + FileSuffixes.PNG.getValue()), 

	/**
	 * Gives "cdvt" + PNG suffix.
	 */
	CDVT("cdvt" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for layout generator.
	 */
	LAYOUT  ("layout" + FileSuffixes.PNG.getValue()),

	/**
	 * Gives "flip" + PNG suffix.
	 */
	FLIP ("flip" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for Get hypothesis. 
	 */
	GET_HYPOTHESIS("getHypotheses" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for adaptation analyzer. 
	 */
	ADAPTATION ("adaptation" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for DBN rewind.
	 */
	DBN_REWIND("dbnrewind" + FileSuffixes.PNG.getValue()), 

	/**
	 * The clock icon.
	 */
	CLOCK("clock" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for DBN predict.
	 */
	DBN_PREDICT("dbnpredict" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for EM learning.
	 */
	EM("em" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used to cascade windows...
	 */
	CASCADE("cascade" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used to place windows horizontal..
	 */
	HORIZONTAL("horizontal" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used to place windows vertical..
	 */
	VERTICAL("vertical" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used to arrange icons..
	 */
	ARRANGE_ICONS("arrangeicons" + FileSuffixes.PNG.getValue()),
	
	/**
	 * The icon used at EM wizard...
	 */
	EM_WIZARD("emWizard" + FileSuffixes.PNG.getValue()),

	/**
	 * Link mode names are camel case with a "linkMode" prefix: "linkModeNormal", "linkModeSpline",
	 * "linkModeEdge".
	 */
	LINK_MODE_NORMAL("linkModeNormal" + FileSuffixes.PNG.getValue()), 

	LINK_MODE_SPLINE("linkModeSpline" + FileSuffixes.PNG.getValue()), 
	LINK_MODE_EDGE("linkModeEdge" + FileSuffixes.PNG.getValue()),


	/**
	 * The icon used as a help button. 
	 */
	HELP_ICON("helpIcon" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used as a node size button. 
	 */
	NODE_SIZE("nodeSize" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used as a Font button. 
	 */
	FONT("font" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used as a table grid. 
	 */
	GRID("datagrid" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for triangulation. 
	 */
	TRIANGULATION("triangulation" + FileSuffixes.PNG.getValue()),

	/**
	 * Gives "optimization" + PNG suffix.
	 */
	OPTIMIZATION("optimization" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for auto propagation. 
	 */
	AUTO_PROPAGATION("autoPropagation" + FileSuffixes.PNG.getValue()), 


	/**
	 * The icon used for propagation.
	 */
	PROPAGATE ("propagate" + FileSuffixes.PNG.getValue()), 

	/**
	 * Propagation spu type icon
	 */
	PROPAGATE_SPU ("propspu" + FileSuffixes.PNG.getValue()),


	/**
	 * Propagation max type icon
	 */
	PROPAGATE_MAX("propmax" + FileSuffixes.PNG.getValue()),

	/**
	 * Propagation sum type icon
	 */
	PROPAGATE_SUM("propsum" + FileSuffixes.PNG.getValue()), 


	/**
	 * The icon used for learning button.
	 */
	LEARNING ("learning" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for monitor button (only the screen is used, while the case folder and the chart is not shown). 
	 */
	MONITORS("monitors" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for description button. 
	 */
	DESCRIPTION ("description" + FileSuffixes.PNG.getValue()),   

	/**
	 * The icon used for color and shapes button. 
	 */
	COLORS("colors" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for on line adaptation. 35x35
	 */
	ADAPTATION_ONLINE_EM_LARGE  ("adaptation_online_em_large" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for folder with OOBN files. 
	 */
	OOBN    ("oobn_icon" + FileSuffixes.PNG.getValue()),

	/**
	 * A icon representing a node in a class. 
	 */
	NODE    ("node" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for node states. 
	 */
	STATES("states" + FileSuffixes.PNG.getValue()),	

	/**
	 * The icon used for node parents. 
	 */
	PARENTS("parents" + FileSuffixes.PNG.getValue()),	

	/**
	 * The icon used for expressions. 
	 */
	EXPRESSION("expression" + FileSuffixes.PNG.getValue()),	

	/**
	 * The icon used for interface properties. 
	 */
	INTERFACE_PROPS("interfaceProps" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for the table normal mode. 
	 */
	TABLE_MODE_NORMAL("table_mode_normal" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for the table bars mode. 
	 */

	TABLE_MODE_BARS("table_mode_bars" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for the table pure bars mode. 
	 */
	TABLE_MODE_PURE_BARS("table_mode_pure_bars" + FileSuffixes.PNG.getValue()),

	/**
	 * Gives "bars". This differs from TABLE_MODE_BARS ("table_mode_bars") and SHOW_BARS
	 * ("showBars").
	 */
	BARS("bars" + FileSuffixes.PNG.getValue()),

	/**
	 * "RunModeOverlay" starts with a capital letter, as written.
	 */
	RUN_MODE_OVERLAY("RunModeOverlay" + FileSuffixes.PNG.getValue()), 
	/**
	 * Gives "network" + PNG suffix.
	 */
	NETWORK("network" + FileSuffixes.PNG.getValue()),  
	/**
	 * Gives "lockevidence" + PNG as one lower-case word.
	 */
	LOCK_EVIDENCE("lockevidence" + FileSuffixes.PNG.getValue()), 


	/**
	 * The icon used for DBN clock. 
	 */
	DBN_CLOCK("DBNClock" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for the zoom in function 
	 */
	ZOOM_IN("zoom_in" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for the zoom out function 
	 */
	ZOOM_OUT("zoom_out" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used for the custom zoom function 
	 */
	ZOOM_CUSTOM("custom_zoom" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used for another button that keeps the window rearranged if enabled 
	 */
	REARRANGE_WINDOWS ("rearrange_windows" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used to show the windows horizontally 
	 */
	HORIZONTAL_WINDOWS ("horizontal_windows" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used to show the windows vertically 
	 */
	VERTICAL_WINDOWS ("vertical_windows" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used to show the windows un-grouped 
	 */
	UNGROUP_WINDOWS ("ungroup_windows" + FileSuffixes.PNG.getValue()),

	/**
	 * Most of this group uses the constant name in lower case as the base name. CHECK_MARK is the
	 * exception and drops the underscore: "checkmark".
	 */
	LOAD_CASE ("load_case" + FileSuffixes.PNG.getValue()), 
	WRITE_AS ("write_as" + FileSuffixes.PNG.getValue()), 
	EXIT ("exit" + FileSuffixes.PNG.getValue()), 
	SAVE_CLOSE ("save_close" + FileSuffixes.PNG.getValue()), 
	INPUT ("input" + FileSuffixes.PNG.getValue()), 
	OUTPUT ("output" + FileSuffixes.PNG.getValue()), 
	PRIVATE ("private" + FileSuffixes.PNG.getValue()), 
	SELECT_ALL ("select_all" + FileSuffixes.PNG.getValue()), 
	TEMPORAL ("temporal" + FileSuffixes.PNG.getValue()), 
	CHECK_MARK ("checkmark" + FileSuffixes.PNG.getValue()),

	/**
	 * Gives "junction_tree".
	 */
	JUNCTION_TREE ("junction_tree" + FileSuffixes.PNG.getValue()), 
	/**
	 * The file name "reportButton" is not derived from the constant name.
	 */
	REPORT ("reportButton" + FileSuffixes.PNG.getValue()),

	/**
	 * Gives "error". This is a separate file from SEARCHERROR's "searcherror".
	 */
	ERROR("error" + FileSuffixes.PNG.getValue()),
	/**
	 * Gives "belief" + PNG suffix.
	 */
	BELIEF ("belief" + FileSuffixes.PNG.getValue()), 


	/**
	 * The file is "web", not "website".
	 */
	WEBSITE ("web" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used with questionnaire. 
	 */
	QUESTIONNAIRE ("questionnaire" + FileSuffixes.PNG.getValue()), 

	/**
	 * The icon used as the about button(icon), either in windows preferences menu, log file preferences menu or help menu. 
	 */
	ABOUT ("about" + FileSuffixes.PNG.getValue()),

	/**
	 * The icon used as the preferences button(icon), either in windows preferences menu, log file preferences menu or the welcome screen.
	 */
	PREFERENCES ("preferences" + FileSuffixes.PNG.getValue()),

	/**
	 * Plain direction names "right", "left", "up" and "down". These are separate from UP_ARROW's
	 * "UpArrow" and DOWN_ARROW's "DownArrow".
	 */
	RIGHT ("right" + FileSuffixes.PNG.getValue()), 
	LEFT ("left" + FileSuffixes.PNG.getValue()), 
	UP ("up" + FileSuffixes.PNG.getValue()),
	DOWN ("down" + FileSuffixes.PNG.getValue()),

	/**
	 * Gives "rename" + PNG suffix.
	 */
	RENAME ("rename" + FileSuffixes.PNG.getValue()), 

	/**
	 * The file name is plural, "statistics", while the constant is singular.
	 */
	STATISTIC("statistics" + FileSuffixes.PNG.getValue()), 

	/**
	 * Gives "documentation" + PNG suffix.
	 */
	DOCUMENTATION("documentation" + FileSuffixes.PNG.getValue()),

	/**
	 * Gives "update" + PNG suffix.
	 */
	UPDATE ("update" + FileSuffixes.PNG.getValue()),

	/**
	 * The animated gif for showing that Garveren is doing something.
	 */
	SPLASH ("splash" + FileSuffixes.GIF.getValue());


	/**
	 * Set once per constant when the enum is initialised and never changed afterwards.
	 */
	private final String value;

	/**
	 * Runs once per constant during enum initialisation. Each call first evaluates FileSuffixes
	 * for its argument.
	 */
	private GarverenIcons(String value){
		this.value = value;
	}

	/**
	 * Returns the file name with its suffix, as built in the constant list.
	 */
	public String getValue(){
		return this.value;
	}

}
