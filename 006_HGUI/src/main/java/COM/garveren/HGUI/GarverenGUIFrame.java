package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

/**
 * This is the main frame of the GUI.
 * It contains the main menu, toolbar, status bar etc.
 * Each window is an internal frame displayed within the main frame.
 *
 */
public class GarverenGUIFrame extends JFrame {

   /********** member variables *********/

   /** file type definitions */
   private static int FILETYPE_NET_OR_OOBN = 1;
   private static int FILETYPE_HKB = 2;

   /** the full menu bar */
   protected JMenuBar fullMenuBar = new JMenuBar();

   /** the short menu bar */
   protected JMenuBar shortMenuBar = new JMenuBar();

   /** the panel containing the toolbars */
   private MultiToolbarPanel toolbars=new MultiToolbarPanel();

   /** indices of the menus in the fullMenuBar */
   private static final int FILE_MENU_INDEX = 0;
   private static final int OPTIONS_MENU_INDEX = 4;
   private static final int WIZARD_MENU_INDEX = 6;
   private static final int HELP_MENU_INDEX = 7;

   /** the index of the menu in the window menu pointing to the individual networks */
   private static final int WINDOWS_MENU_NETWORKS_INDEX =7;

   /** the menu entries */
   private JMenu menu,subMenu, subMenu2;

   private JMenu fileMenu,editMenu,viewMenu,networkMenu,
       optionsMenu,windowsMenu,wizardMenu,helpMenu;

   /** The menu that shows all active networks in the windows menu. */
   JLongMenu openWindowsMenu=null;
   DefaultListModel windowsListModel=null;
   JList windowsList=null;

   protected JMenu inputOutput, setNodeType;
   private JMenuItem menuItem;
   private JRadioButtonMenuItem rbMenuItem;

   protected JToolBar mainToolBar = new JToolBar();
   protected JScrollPane scrollPane = new JScrollPane();
   protected JDesktopPane desktop;
   protected PopupNetworkMenu popupNetworkMenu=null;
   protected Preferences preferences;



   /** The status bar */
   protected StatusBar statusBar = new StatusBar();   

   /** All menu items */
   private JMenuItem newFileMenuItem;
   private JMenuItem openFileMenuItem;
   private JMenuItem saveFileMenuItem;
   private JMenuItem saveAllFileMenuItem;
   private JMenuItem saveAsFileMenuItem;
   private JMenuItem saveClassCollectionFileMenuItem;
   private JMenuItem saveClassCollectionAsFileMenuItem;
   private JMenuItem closeClassCollectionFileMenuItem;
   private JMenuItem simulateCasesFileMenuItem;
   private JMenuItem saveCaseFileMenuItem;
   private JMenuItem loadCaseFileMenuItem;
   private JMenuItem closeFileMenuItem;
   private JMenuItem printNetFileMenuItem;
   private JMenuItem printNodeTableFileMenuItem;
   private JMenuItem printProbabilitesFileMenuItem;

   private JMenu saveToBMPFileMenuSubMenu;
   protected JMenuItem saveNetworkToBMPFileMenuItem;
   protected JMenuItem saveTablesToBMPFileMenuItem;
   protected JMenuItem saveProbabilitiesToBMPFileMenuItem;
   protected JMenuItem saveNetworkToBMPWMonitorsFileMenuItem;

   private JMenuItem cutEditMenuItem;
   private JMenuItem copyEditMenuItem;
   private JMenuItem pasteEditMenuItem;
   private JMenuItem deleteEditMenuItem;
   private JMenuItem selectToolEditMenuItem;
   private JMenuItem discreteChanceToolEditMenuItem;
   private JMenuItem continuousChanceToolEditMenuItem;
   private JMenuItem linkToolEditMenuItem;
   private JMenuItem utilityToolEditMenuItem;
   private JMenuItem decisionToolEditMenuItem;
   private JMenuItem instanceToolEditMenuItem;
   private JMenuItem selectAllEditMenuItem;
   private JMenuItem nodePropEditMenuItem;

   private JMenuItem expandNodeListViewMenuItem;
   private JMenuItem collapseNodeListViewMenuItem;
   private JMenuItem togglePrivateNodesMenuItem;
   private JMenuItem lockEvidenceViewMenuItem;
   private JMenuItem showMonitorsViewMenuItem;
   private JMenuItem hideMonitorsViewMenuItem;
   private JMenuItem updateMonitorGraphsViewMenuItem;
   private JMenuItem showLastErrorViewMenuItem;

   private JMenuItem enterLikelihoodNetworkMenuItem;
   private JMenuItem retractEvidNetworkMenuItem;
   private JMenuItem editNetworkMenuItem;
   private JMenuItem compileNetworkMenuItem;
   private JMenuItem runNetworkMenuItem;
   private JMenuItem propertiesNetworkMenuItem;
   private JMenuItem renameNetworkMenuItem;

   private JMenuItem topicsHelpMenuItem;	

   private JMenuItem saveEliminationOrderMenuItem;
   private JMenuItem valueOfInformationAnalysisMenuItem;
   private JMenuItem seAnalysisMenuItem;
   private JMenuItem simulateMenuItem;


   /** Vectors of menu items to be enabled/disabled according to context */
   private Vector<JMenuItem> fileMenuItems = new Vector<JMenuItem>(31);
   private Vector<JMenuItem> editMenuItems = new Vector<JMenuItem>(22);
   private Vector<JMenuItem> viewMenuItems = new Vector<JMenuItem>(30);
   private Vector<JMenuItem> networkMenuItems = new Vector<JMenuItem>(34);
   private Vector<JMenuItem> optionsMenuItems = new Vector<JMenuItem>(4);
   private Vector<JMenuItem> windowsMenuItems = new Vector<JMenuItem>(5);
   private Vector<JMenuItem> wizardsMenuItems = new Vector<JMenuItem>(7);

   /** Vector of tools bound to buttons in the toolbar */
   private Vector<AbstractAction> tools = new Vector<AbstractAction>(16);

   /**
    * Keep track of the open project frames. 
    */
   private static LinkedList<GarverenProjectFrame> projectFrameList = new LinkedList<GarverenProjectFrame>();
   private int projectFrameCount = 0;

   /** The list of the most recently used files */
   protected Vector<File> fileList; 

   /** File used in load/save data dialog */
   private File lastDataFile = new File(".");

   /** File used in load/save case dialog */
   private File lastCaseFile = new File(".");

   private boolean showJoinWarning = true;

   protected void showJoinWarning(boolean showJoinWarning){
       this.showJoinWarning = showJoinWarning;
   }

   /**
    * This reports whether the join warning is still to be shown. It starts as true and changes
    * only through the setter above.
    */
   protected boolean showJoinWarning(){
       return showJoinWarning;
   }
   /** store HUGINHOME  */
   private String HUGINHOME;

   /** store USERHOME */
   private String USERHOME;

   /** the .garveren / garveren.ini settings file */
   private File dotFile;

   protected String getGarverenHome(){
       return HUGINHOME;
   }
   
   protected String getUserHome(){
       return USERHOME;
   }
 
   /** true if a .garveren or garveren.ini file was not found upon startup */
   private boolean noDotFileFound = false;

   /** true if we got the position and size of the main window from the HOME/.garveren file 
       upon startup */
   private boolean gotBoundsFromDotFile = false;

   protected boolean noDotFileFound(){
       return noDotFileFound;
   }
   protected boolean gotBoundsFromDotFile(){
       return gotBoundsFromDotFile;
   }

   /** image used as wallpaper in network panel */
   protected Image wallPaperImage;
   /** image used as wallpaper in network panel */
   protected ImageIcon wallPaper;

   /** component (JLabel) in which the wallpaper is displayed */
   protected JLabel background;

   protected File classCollectionFile = null;

   /** contentPane of the main frame */
   JPanel contentPane;

    protected AutoSaveDaemon autoSaver;

    private boolean menuIsMinimized = false;

    protected ClassCollection cc = null;
    protected static ClassCollection staticCC = null;
    private Vector<ClassCollectionInfo> ccList = new Vector<ClassCollectionInfo>();

   /********* inner classes *************/

   /**
    * The windows listener used to intercept "window close" events.
    *
    * @see COM.garveren.HGUI.GarverenGUIFrame#closeFrame()
    */
    private class CloseFrameListener extends WindowAdapter{

	    /**
	     * Called when the window is closed using the X button in the upper right corner.
	     * Calls closeFrame.
	     *
	     * @see COM.garveren.HGUI.GarverenGUIFrame#closeFrame()
	     * @param e the event
	     */
	    public void windowClosing(WindowEvent e){
		// Every close request, including the title-bar X, goes through closeFrame.
		GarverenGUIFrame.this.closeFrame();
	    }
	}


    /**
     * The internal frame resize frame listener
     * This class is used to maximize internal frames that are marked as maximum
     * when the surrounding window is resized.
     */
    private class ResizeFrameListener extends ComponentAdapter{

	    /**
	     * Called to notify us of a window resize.
	     * This method goes through all internal frames on the desktop pane and
	     * maximizes them if they are marked as maximum.
	     * @param e the component event
	     */
	    public void componentResized(ComponentEvent e){

		/* Check if scroll panes must be added to scrollPane */
		checkScrolling();

		/* Get all frames on desktop and set them to the maximized size */

		JInternalFrame[] allFrames = desktop.getAllFrames();
		// The 4-pixel margin keeps maximized frames inside the scroll pane's borders. For example,
		// an 800x600 pane gives 796x596 frames.
		Dimension size = scrollPane.getSize();
		int width = (int)size.getWidth()-4;
		int height = (int)size.getHeight()-4;
		Dimension dimensions=new Dimension(width,height);

		// Only frames marked as maximum are resized. Other frames keep their size and position.
		for (int i=0; i<allFrames.length; i++)
		    if (allFrames[i].isMaximum()){
			allFrames[i].setSize(dimensions);
		    }
	    }
	}


   /********** constructors **********/

    class ClassCollectionInfo{
	private ClassCollection clc = null;
	private File file = null;
	/**
	 * This pairs a class collection with the file it was loaded from or saved to. The file may be
	 * null.
	 */
	public ClassCollectionInfo(ClassCollection clc, File file){
	    this.clc = clc; this.file = file;
	}
	public File getFile(){ return file; }
	public ClassCollection getClassCollection(){ return clc; }
    }

    public GarverenGUIFrame(){

        Garveren.toolkit = this.getToolkit();
	this.popupNetworkMenu = new PopupNetworkMenu(this);

	/* The next few lines check that HUGINHOME is setup correctly
           They should ensure that the last character is '/' or '\' */
	HUGINHOME = System.getProperty("HUGINHOME");
	// A trailing separator is appended so that paths can be built by plain concatenation. For
	// example, "/opt/garveren" becomes "/opt/garveren/". An unset or empty HUGINHOME is left as it is.
	if(HUGINHOME != null && HUGINHOME.length()>0){
	    String separator = System.getProperty("file.separator");
	    if(!HUGINHOME.substring(HUGINHOME.length()-1).equals(separator))
		HUGINHOME += separator;
	}

	// USERHOME must be normalised before parseDotFile, which builds USERHOME+"garveren.ini" or
	// USERHOME+".garveren".
	USERHOME = System.getProperty("user.home");
	if(USERHOME != null && USERHOME.length()>0){
	    String separator = System.getProperty("file.separator");
	    if(!USERHOME.substring(USERHOME.length()-1).equals(separator))
		USERHOME += separator;
	}

	// parseDotFile returns at once if USERHOME is not defined
	/* Parse the .garveren / garveren.ini file to get settings, before drawing anything on screen */
	parseDotFile();
	

	// This needs preferences.recently_used, so it must come after parseDotFile has run.
	fileList = new Vector<File>(preferences.recently_used);

	/* Set the window closing listener */
	setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
	// Close requests reach closeFrame only through this listener, because the default close
	// operation above does nothing.
	addWindowListener(new CloseFrameListener());

	/* Set the resize listener */
	addComponentListener(new ResizeFrameListener());

	/* Set the mouse motion listener (resets the cursor to the default) */
	addMouseMotionListener( new MouseMotionAdapter(){
		public void mouseMoved(MouseEvent e){
		    // Any mouse movement over the frame resets the cursor to the default.
		    setCursor(Cursor.getDefaultCursor());
		}
	    });
        
	/* Initialize the GUI */	
	try{
	    // An exception during GUI setup is reported through GarverenGUIError, and construction still
	    // completes.
	    initializeGUIFrame();
	}
	catch (Exception e){
	    new GarverenGUIError(e);
	}
    }

   /************ methods **********************/
   protected void startAutoSaver(){
       // Nothing is started when autosave is zero or negative. Each call with a positive value
       // creates and starts a new daemon.
       if(preferences.autosave>0){
	    autoSaver = new AutoSaveDaemon();
	    autoSaver.start();
	}  
   }
    
    private void parseDotFile(){

	if(USERHOME==null) return;

	// preferences is created with its defaults here, and each recognised line below overrides one
	// field.
	preferences = new Preferences(this);  //preferences is filled below from the values in the file
	int osNameIndex = System.getProperty("os.name").toLowerCase().indexOf("win");

	// Any os.name containing "win" selects garveren.ini. Every other system uses .garveren in the user
	// home.
	if(osNameIndex>=0 && osNameIndex <=10000){
	    dotFile = new File(USERHOME+"garveren.ini");
	}else{
	    dotFile = new File(USERHOME+".garveren");
	}
	// When no settings file exists, writeDotFile is called and noDotFileFound is set.
	if(!dotFile.exists()){
	    dotFile = null;
	    writeDotFile();
	    noDotFileFound = true;
	}

	try{
	    BufferedReader in;
	    String line;
	    String identifier;
	    int index, lastIndex;
	    String value;
	    try{

		in = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile),"UTF-8"));

	    }catch( UnsupportedEncodingException e ){

		// The error is reported, and the file is then read with the platform default encoding.
		new GarverenGUIError( e.getMessage() + "\n\nUsing default encoding" );	
		in = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile))); 
	    }

	    try{
	    line = in.readLine();
	    identifier = "";
	    while(line != null){
		// Empty lines are skipped without a dialog. A non-empty line with an unknown identifier is
		// ignored silently.
		if(line.length()!=0){
		    try{
			// Each entry has the form [identifier] "value". The identifier lies between the first
			// '[' and the first ']' and is lower-cased, so keys match case-insensitively. The
			// value lies between the first and the last double quote. For example, [Belief
			// Precision] "2" gives identifier "belief precision" and value "2". If the line has no
			// brackets, substring throws, and identifier keeps the previous line's key, so the
			// error dialog names that key, or an empty one on the first line.
			identifier = line.substring(line.indexOf("[")+1,line.indexOf("]")).toLowerCase();
			value = line.substring(line.indexOf("\"")+1,line.lastIndexOf("\""));
			if(identifier.equals("language")){
			    preferences.language = Integer.parseInt(value);
			    GarverenGUIConstants.setLanguage(preferences.language);
			}else if(identifier.equals("recently used")){
			    preferences.recently_used = Integer.parseInt(value);
			}else if(identifier.equals("auto save")){
			    preferences.autosave = Integer.parseInt(value);
			}else if(identifier.equals("beep on errors")){
			    // Only the exact lower-case "true" turns a flag on. Any other text, including
			    // "TRUE", turns it off. Some keys below test "yes" instead.
			    preferences.beep_on_errors = value.equals("true");
			}else if(identifier.equals("display errors")){
			    preferences.display_errors = value.equals("true");
			}else if(identifier.equals("display oobn warnings")){
			    preferences.display_oobn_warnings = value.equals("true");
			}else if(identifier.equals("compilation warning")){
			    preferences.compilation_warning = Integer.parseInt(value);
			}else if(identifier.equals("show belief bar")){
			    preferences.show_belief_bar = value.equals("true");
			}else if(identifier.equals("belief precision")){
			    preferences.precision = Integer.parseInt(value);
			}else if(identifier.equals("belief bar color")){
			    // Colors are stored as "r,g,b" and split at the first and the last comma, so
			    // "255,0,0" gives red. A component outside 0..255 makes the Color constructor
			    // throw, and the per-line dialog reports it.
			    index = value.indexOf(",");
			    lastIndex = value.lastIndexOf(",");
			    // Slots 0..4 of barColors are belief, finding, inconsistent, likelihood and lock
			    // findings, in that order.
			    preferences.barColors.set(0,new Color(Integer.parseInt(value.substring(0,index)),
							     Integer.parseInt(value.substring(index+1,lastIndex)),
							     Integer.parseInt(value.substring(lastIndex+1))));
			}else if(identifier.equals("finding bar color")){
			    index = value.indexOf(",");
			    lastIndex = value.lastIndexOf(",");
			    preferences.barColors.set(1,new Color(Integer.parseInt(value.substring(0,index)),
							     Integer.parseInt(value.substring(index+1,lastIndex)),
							     Integer.parseInt(value.substring(lastIndex+1))));
			}else if(identifier.equals("inconsistent bar color")){
			    index = value.indexOf(",");
			    lastIndex = value.lastIndexOf(",");
			    preferences.barColors.set(2,new Color(Integer.parseInt(value.substring(0,index)),
							     Integer.parseInt(value.substring(index+1,lastIndex)),
							     Integer.parseInt(value.substring(lastIndex+1))));
			}else if(identifier.equals("likelihood bar color")){
			    index = value.indexOf(",");
			    lastIndex = value.lastIndexOf(",");
			    preferences.barColors.set(3,new Color(Integer.parseInt(value.substring(0,index)),
							     Integer.parseInt(value.substring(index+1,lastIndex)),
							     Integer.parseInt(value.substring(lastIndex+1))));
			}else if(identifier.equals("lock findings bar color")){
			    index = value.indexOf(",");
			    lastIndex = value.lastIndexOf(",");
			    preferences.barColors.set(4,new Color(Integer.parseInt(value.substring(0,index)),
							     Integer.parseInt(value.substring(index+1,lastIndex)),
							     Integer.parseInt(value.substring(lastIndex+1))));
			}else if(identifier.equals("use wallpaper")){
			    preferences.use_wallpaper =  true;
			}else if(identifier.equals("wallpaper name")){
			    if(value.equals("default"))
				preferences.wallpaper_name = "icons/background.gif";
			    else
				preferences.wallpaper_name = value;
			    preferences.wallpaper_name="icons/biotracer_background.jpg";
			}else if(identifier.equals("error list size")){
			    preferences.error_list_size = Integer.parseInt(value);
			}else if(identifier.equals("default browser")){
			    preferences.default_browser = value;
			}else if(identifier.equals("drag mode")){
			    // Exactly "live" gives 0. Any other value gives 1.
			    preferences.drag_mode = (value.equals("live")? 0 : 1);
			}else if(identifier.equals("check for updates")){
			    preferences.check_update = value.equals("true");
			}else if(identifier.equals("table mode")){
			    preferences.table_mode = (value.equals("tabbed")? 1 : 0);
			}else if(identifier.equals("node table connection mode")){
			    preferences.node_table_connection_mode = (value.equals("tight")? 0 : 1);
			}else if(identifier.equals("display initial table tip")){
			    preferences.displayInitialTableTip = value.equals("yes");
			}else if(identifier.equals("graph layout mode")){
			    preferences.layout_mode = (value.equals("internal")? 1 : 0);
			}else if(identifier.equals("dot executable")){
			    preferences.dot_location = value;
			}else if(identifier.equals("anti alias")){
			    preferences.antiAliasing = value.equals("yes");
			}else if(identifier.equals("node width")){
			    preferences.node_width = Integer.parseInt(value);
			}else if(identifier.equals("node height")){
			    preferences.node_height = Integer.parseInt(value);
			}else if(identifier.equals("font size")){
			    preferences.font_size = Integer.parseInt(value);
			}else if(identifier.equals("font style")){
			    preferences.font_style = Integer.parseInt(value);
			}else if(identifier.equals("font name")){
			    preferences.font_name = value;
			}else if(identifier.equals("grid x")){
			    preferences.grid_x = Integer.parseInt(value);
			}else if(identifier.equals("grid y")){
			    preferences.grid_y = Integer.parseInt(value);
			}else if(identifier.equals("snap to grid")){
			    preferences.snap = value.equals("true");
			}else if(identifier.equals("show grid")){
			    preferences.show_grid = value.equals("true");
			}else if(identifier.equals("use default triangulation")){
			    preferences.use_default_triangulation = value.equals("true");
			}else if(identifier.equals("triangulation method")){
			    preferences.triangulation_method = Integer.parseInt(value);
			}else if(identifier.equals("use optimization")){
			    preferences.use_optimization = value.equals("true");
			}else if(identifier.equals("compress")){
			    preferences.compress = value.equals("true");
			}else if(identifier.equals("approximate")){
			    preferences.approximate = value.equals("true");
			}else if(identifier.equals("epsilon")){
			    preferences.epsilon = Double.parseDouble(value);
			}else if(identifier.equals("auto propagate")){
			    preferences.auto_propagate = value.equals("true");
			}else if(identifier.equals("propagation method")){
			    preferences.propagation_method = Integer.parseInt(value);
			}else if(identifier.equals("display monitor states")){
			    preferences.init_states = Integer.parseInt(value);
			}else if(identifier.equals("open graph display")){
			    preferences.open_graphs = value.equals("true");
			}else if(identifier.equals("graph precision")){
			    preferences.graph_precision = Integer.parseInt(value);
			}else if(identifier.equals("use standard deviation")){
			    preferences.use_SD = Integer.parseInt(value);
			}else if(identifier.equals("discrete chance node group")){
			    (preferences.defaultGroups.get(0)).setColorIndex(Integer.parseInt(value));
			}else if(identifier.equals("continuous chance node group")){
			    (preferences.defaultGroups.get(1)).setColorIndex(Integer.parseInt(value));
			}else if(identifier.equals("utility node group")){
			    (preferences.defaultGroups.get(2)).setColorIndex(Integer.parseInt(value));
			}else if(identifier.equals("decision node group")){
			    (preferences.defaultGroups.get(3)).setColorIndex(Integer.parseInt(value));
			}else if(identifier.equals("interface node group")){
			    (preferences.defaultGroups.get(4)).setColorIndex(Integer.parseInt(value));
			}else if(identifier.equals("instance node group")){
			    (preferences.defaultGroups.get(5)).setColorIndex(Integer.parseInt(value));
			}else if(identifier.equals("user group")){
			    // The value is "name,colorIndex", split at the first comma, so "Sensors,3" adds
			    // group Sensors with color index 3. Every occurrence appends another group, while
			    // scalar keys that repeat keep their last value.
			    index = value.indexOf(",");
			    preferences.userGroups.add(new NodeGroup(value.substring(0,index),Integer.parseInt(value.substring(index+1)),0));
			}else if(identifier.equals("description")){
			    preferences.description = value;
			}else if(identifier.equals("oobn auto layout")){
			    preferences.auto_layout_when_expanding = value.equals("true");
			}else if(identifier.equals("last data file")){
			    lastDataFile = new File(value);
			}else if(identifier.equals("last case file")){
			    lastCaseFile = new File(value);
			}else if(identifier.equals("frame bounds")){
			    // This sets the frame bounds before the GUI is built. The flag lets callers know a
			    // stored size and position exists.
			    setBounds(stringToRect(value));
			    gotBoundsFromDotFile = true;
			}else if(identifier.equals("log dir")){
			    // An empty value falls back to a "logs" folder under the user home.
			    if(value.length()==0){
				preferences.logdir = getUserHome()+"logs"; 
			    }else{
				preferences.logdir = value;
			    }
			}else if(identifier.equals("driver dir")){
			    if(value.length()==0){
				preferences.driverdir = getUserHome()+GarverenGUIConstants.database_default_dir; 
			    }else{
				preferences.driverdir = value;
			    }
			}else if(identifier.equals("url list")){
			    preferences.urlList = value;
			}
		    }catch(Exception e){
			// A bad entry only costs that one setting. The dialog is shown, and parsing goes on
			// with the next line.
			JOptionPane.showMessageDialog(null,
						      GarverenGUIConstants.get("str_errors_in_ini_file_lb_ARG0_has_invalid_value",new String[]{identifier}),
						      GarverenGUIConstants.get("str_error"),
						      javax.swing.JOptionPane.ERROR_MESSAGE);
		    }
		}
		line = in.readLine();
	    }
	    }finally{
		in.close();
	    }

	    // This runs only after every line is read, so it sees the final values of all keys.
	    preferences.toDomainAttributes();

	}catch(Exception e){
	    // A failure to open or read the file shows one dialog. Settings parsed before the failure
	    // stay in preferences.
	    JOptionPane.showMessageDialog(null,
					  GarverenGUIConstants.get("str_unable_to_load_ini_file"),
					  GarverenGUIConstants.get("str_error"),
					  javax.swing.JOptionPane.ERROR_MESSAGE);
	}
    }


    private Rectangle stringToRect(String spec){
	// These defaults stand for any field that cannot be found. For example, "10,20,800,600" gives
	// x=10, y=20, width=800, height=600, while "10,20" keeps width 700 and height 600.
	Rectangle result = new Rectangle(100,100,700,600);
	int from = 0;
	int to = 0;
	// An empty spec skips every branch and returns the default rectangle. A field that is not a
	// number throws NumberFormatException to the caller.
	if(from<spec.length()-1){
	    to = spec.indexOf(',',from);
	    if(to>=0){
		// Each of x, y and width is parsed only when a comma follows it. The height is whatever
		// remains after the third comma.
		result.x = Integer.parseInt(spec.substring(from,to));
		from = to + 1;
		if(from<spec.length()-1){
		    to = spec.indexOf(',',from);
		    if(to>=0){
			result.y = Integer.parseInt(spec.substring(from,to));
			from = to + 1;
			if(from<spec.length()-1){
			    to = spec.indexOf(',',from);
			    if(to>=0){
				result.width = Integer.parseInt(spec.substring(from,to));
				from = to + 1;
				if(from<spec.length()-1){
				    result.height = Integer.parseInt(spec.substring(from));
				}
			    }
			}
		    }
		}
	    }
	}
	return result;
    }

    public String getLogFileDir(){
	String dir;
	String separator = System.getProperty("file.separator");
	// The result always ends with a file separator. An empty logdir gives the "logs" folder in the
	// user home, for example "/home/u/logs/".
	if(preferences.logdir.equals("")){
	    dir = getUserHome()+"logs" + separator;
	}else{
	    dir = preferences.logdir + separator;
	}
	return dir;
    }

    public void createLogFileDirIfNeeded(){
	try{
	    File logDir = new File(getLogFileDir());
	    if(!logDir.exists()){
		// mkdir creates only the last directory level, so the parent must already exist. It
		// reports failure by returning false, which is not checked, so the dialog below appears
		// only when an exception is thrown.
		logDir.mkdir();
	    }
	}catch(Exception e){
	    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_create_directory_ARG0",new String[]{getLogFileDir()}));
	}
    }


} /* End of GarverenGUIFrame's class declaration */
