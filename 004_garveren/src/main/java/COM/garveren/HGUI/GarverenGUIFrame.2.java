/*
 * Loads, applies and saves the application's settings file, and builds the main window around a
 * desktop of internal frames. parseDotFile picks the file name from the operating system, creates
 * the file from defaults when it is missing, then reads one [key]="value" setting per line into
 * the Preferences object and the frame's own fields. writeDotFile writes the same file back from
 * the Preferences object, the recently used files, the last data and case files and the frame
 * bounds. initializeGUIFrame reads drag mode and wallpaper settings from preferences, so
 * parseDotFile must have run first. The flags noDotFileFound and gotBoundsFromDotFile, set while
 * parsing, decide whether getDesktopSize follows the stored frame size or the constant default.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.REPORTDESIGNER.ReportDesigner;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The main application frame
 */
public class GarverenGUIFrame extends JFrame
{

  /**
   * Garveren program wide preferences.
   */
  protected Preferences preferences;

  /**
   * Added to the north edge of the content pane by initializeGUIFrame.
   */
  private MultiToolbarPanel toolbars=new MultiToolbarPanel();

  /** Scrollpane for the desktop */
  protected JScrollPane scrollPane=new JScrollPane();

  /** Desktop is a JDesktop pane */
  protected JDesktopPane desktop;

  /** "manages the desktopPane" */
  private GarverenDesktopManager desktopManager;

  /** The status bar shown at the bottom of the frame */
  protected StatusBar statusBar =new StatusBar();


    /** The collection of recently used files */
  protected Vector<File> fileList;

  /**
   * Starts at the current directory and is replaced when the settings file has a "last data file"
   * line.
   */
  private File lastDataFile=new File(".");
  /**
   * Starts at the current directory and is replaced when the settings file has a "last case file"
   * line.
   */
  private File lastCaseFile=new File(".");


 /*
  * Interrogate the os.name for the sub string win. If this is found on the os
  * name the file is placed in the user home directory under the name
  * garveren.ini otherwise the file is placed in the users home directory
  * under the name ".garveren".
  */

 /**
  * The user home directory. This is used as the basis for
  * locating other directories.
  */
  private String USERHOME;

 /**
  * The file where all the preferences etc are stored.
  */
 private File dotFile;

 /**
  * Parse the .garveren file. The attributes of this file gets parsed and the
  * values are stored in the preferences object. This method closes with
  * calling the toDomainAttributes of preferences object.
  */

 private void parseDotFile(){

   // Without a home directory no settings file path can be built, so preferences stays unassigned.
   if(USERHOME==null) return;

   preferences=new Preferences(this);

   // USERHOME is joined to the file name with no separator added, so it must already end with one.
   // A lowercased os.name that contains "win" selects garveren.ini; any other selects .garveren.
   int res=System.getProperty("os.name").toLowerCase().indexOf("win");
   if(res>=0 && res<=10000){
     dotFile=new File(USERHOME+"garveren.ini");
   }else{
     dotFile=new File(USERHOME+".garveren");
   }

   // For a missing file, dotFile is cleared so writeDotFile rebuilds the path and writes the fresh
   // defaults. The loop below then reads that newly written file.
   if(!dotFile.exists()){
     dotFile=null;
     writeDotFile();
     noDotFileFound=true;
   }
    BufferedReader br=null;
    try{
     try{
       // Reads the file as UTF-8, matching the encoding writeDotFile uses. The catch falls back to
       // the platform default encoding.
       br=new BufferedReader(new InputStreamReader(new FileInputStream(dotFile),"UTF-8"));
     }catch(UnsupportedEncodingException uee){
       new GarverenGUIError(uee.getMessage() + "\n\nUsing default encoding");
       br=new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
     }
     String line=br.readLine();
     String attr="";

       while(line!=null){
         // Blank lines are skipped. The next line must be read before continue, or the loop would
         // spin on the same line.
         if(line.length()==0){
           line=br.readLine();
           continue;
         }

       try{
         // The key is the text between the first "[" and the first "]", lowercased, and the value
         // lies between the first and last double quote. For example, [Grain Size]="100" gives
         // attr "grain size" and val "100". Keys with no matching branch are ignored.
         attr=line.substring(line.indexOf("[")+1,line.indexOf("]")).toLowerCase();
         String val=line.substring(line.indexOf("\"")+1,line.lastIndexOf("\""));

         // Any exception in a branch, such as a failed parseInt, is caught per line, so one bad
         // value is reported and the remaining lines are still read.
         if(attr.equals("language")){
           preferences.language=Integer.parseInt(val);
           GarverenGUIConstants.setLanguage(preferences.language);

         }else if(attr.equals("latest message")){
            preferences.latest_message=Integer.parseInt(val);

         }else if(attr.equals("recently used")){
            preferences.recently_used=Integer.parseInt(val);

         }else if(attr.equals("auto save")){
           preferences.autosave=Integer.parseInt(val);

         }else if(attr.equals("beep on errors")){
           // Only the exact lowercase text "true" gives true. "TRUE" or "yes" gives false here,
           // while a few keys below test for "yes" instead.
           preferences.beep_on_errors=(val.equals("true"))?true:false;

         }else if(attr.equals("display errors")){
           preferences.display_errors=val.equals("true")?true:false;

         }else if(attr.equals("display oobn warnings")){
           preferences.display_oobn_warnings=(val.equals("true"))?true:false;

         }else if(attr.equals("compilation warning")){
           preferences.compilation_warning=Integer.parseInt(val);

         }else if(attr.equals("grain size")){
           preferences.grain_size=Integer.parseInt(val);

         }else if(attr.equals("level of concurrency")){
           preferences.level_of_concurrency=Integer.parseInt(val);

         }else if(attr.equals("show belief bar")){
           preferences.show_belief_bar=val.equals("true");


         }else if(attr.equals("belief precision")){
           preferences.precision=Integer.parseInt(val);

         }else if(attr.equals("belief bar color")){
              // Colors are stored as "r,g,b". For "0,128,255" the first comma is at index 1 and
              // the last at 5, giving red 0, green 128 and blue 255. A component outside 0 to 255
              // makes the Color constructor throw, which the per-line catch reports.
              preferences.barColors.set(0, new Color(
                   Integer.parseInt(val.substring(0,val.indexOf(","))),
                   Integer.parseInt(val.substring(
                     val.indexOf(",") + 1,val.lastIndexOf(","))),
                   Integer.parseInt(val.substring(val.lastIndexOf(",") + 1))));

         }else if(attr.equals("finding bar color")){
              preferences.barColors.set(1,new Color(
                   Integer.parseInt(val.substring(0,val.indexOf(","))),
                   Integer.parseInt(val.substring(
                     val.indexOf(",") + 1,val.lastIndexOf(","))),
                   Integer.parseInt(val.substring(val.lastIndexOf(",") + 1))));

         }else if(attr.equals("inconsistent bar color")){
            preferences.barColors.set(2,new Color(
                 Integer.parseInt(val.substring(0,val.indexOf(","))),
                 Integer.parseInt(val.substring(
                   val.indexOf(",") + 1,val.lastIndexOf(","))),
                 Integer.parseInt(val.substring(val.lastIndexOf(",") + 1))));

         }else if(attr.equals("likelihood bar color")){
            preferences.barColors.set(3,new Color(
                 Integer.parseInt(val.substring(0,val.indexOf(","))),
                 Integer.parseInt(val.substring(
                   val.indexOf(",") + 1,val.lastIndexOf(","))),
                 Integer.parseInt(val.substring(val.lastIndexOf(",") + 1))));

         }else if(attr.equals("lock findings bar color")){
            preferences.barColors.set(4,new Color(
                 Integer.parseInt(val.substring(0,val.indexOf(","))),
                 Integer.parseInt(val.substring(
                   val.indexOf(",") + 1,val.lastIndexOf(","))),
                 Integer.parseInt(val.substring(val.lastIndexOf(",") + 1))));

         }else if (attr.equals("utility bar color")) {
           preferences.barColors.set(5, new Color(
               Integer.parseInt(val.substring(0,val.indexOf(","))),
               Integer.parseInt(val.substring(val.indexOf(",") + 1,
                                              val.lastIndexOf(","))),
               Integer.parseInt(val.substring(val.lastIndexOf(",") + 1))));

         }else if (attr.equals("function bar color")) {
           preferences.barColors.set(6,new Color(
               Integer.parseInt(val.substring(0,val.indexOf(","))),
               Integer.parseInt(val.substring(val.indexOf(",") + 1,
                                              val.lastIndexOf(","))),
               Integer.parseInt(val.substring(val.lastIndexOf(",") + 1))));

         }else if (attr.equals(
             "display utility for chance nodes in monitors")) {
           preferences.monitor_chance_utility = (val.equals("true"));

         } else if (attr.equals(
             "display mean and variance for numeric nodes in monitors")) {
           preferences.monitor_mean_variance = (val.equals("true"));

         } else if (attr.equals("arrangement of beliefbars in monitors")) {
           preferences.monitor_utility_arrange = Integer.parseInt(val);

         }else if(attr.equals("use wallpaper")){
            preferences.use_wallpaper=val.equals("true");

         }else if(attr.equals("wallpaper name")){
            // "default" maps to the bundled image path. initializeGUIFrame loads that exact path
            // from the classpath and loads any other name from the file system.
            if(val.equals("default")){
              preferences.wallpaper_name = "icons/background.gif";
            }else{
              preferences.wallpaper_name=val;
            }

         }else if(attr.equals("error list size")){
            preferences.error_list_size=Integer.parseInt(val);

         }else if(attr.equals("default browser")){
            preferences.default_browser=val;

         }else if(attr.equals("drag mode")){
            // Any value other than "live" selects outline dragging.
            preferences.drag_mode=val.equals("live")?JDesktopPane.LIVE_DRAG_MODE:
            JDesktopPane.OUTLINE_DRAG_MODE;

         }else if(attr.equals("check for updates")){
            preferences.check_update = (val.equals("true"));

         }else if(attr.equals("table mode")){
            // "tabbed" maps to 1 and anything else to 0.
            preferences.table_mode=val.equals("tabbed")?1:0;

         }else if(attr.equals("node table connection mode")){
            // The mapping is inverted compared with table mode: "tight" gives 0 and anything else
            // gives 1.
            preferences.node_table_connection_mode=val.equals("tight")?0:1;

         }else if(attr.equals("display initial table tip")){
            preferences.displayInitialTableTip=val.equals("yes");

         }else if(attr.equals("graph layout mode")){
            // "internal" maps to 1 and anything else to 0.
            preferences.layout_mode=val.equals("internal")?1:0;

         }else if(attr.equals("dot executable")){
            preferences.dot_location=val;

         }else if(attr.equals("anti alias")){
            preferences.antiAliasing=val.equals("yes");

         }else if(attr.equals("node width")){
            preferences.node_width=Integer.parseInt(val);

         }else if(attr.equals("node height")){
            preferences.node_height=Integer.parseInt(val);

         }else if(attr.equals("font size")){
            preferences.font_size=Integer.parseInt(val);

         }else if(attr.equals("font style")){
            preferences.font_style=Integer.parseInt(val);

         }else if(attr.equals("font name")){
            preferences.font_name=val;

         }else if(attr.equals("grid x")){
            preferences.grid_x=Integer.parseInt(val);

         }else if(attr.equals("grid y")){
            preferences.grid_y=Integer.parseInt(val);

         }else if(attr.equals("snap to grid")){
            preferences.snap=(val.equals("true"))?true:false;

         }else if(attr.equals("show grid")){
            preferences.show_grid=(val.equals("true"))?true:false;

         }else if(attr.equals("use default triangulation")){
            preferences.use_default_triangulation = (val.equals("true"));

         }else if(attr.equals("triangulation method")){
            preferences.triangulation_method = Integer.parseInt(val);

         }else if(attr.equals("use optimization")){
            preferences.use_optimization = (val.equals("true"));

         }else if(attr.equals("compress")){
            preferences.compress=(val.equals("true"))?true:false;

         }else if(attr.equals("approximate")){
            preferences.approximate=(val.equals("true"))?true:false;

         }else if(attr.equals("epsilon")){
            preferences.epsilon=Double.parseDouble(val);

         }else if(attr.equals("auto propagate")){
            preferences.auto_propagate=(val.equals("true"))?true:false;

         }else if(attr.equals("propagation method")){
            preferences.propagation_method=Integer.parseInt(val);

         }else if(attr.equals("display monitor states")){
            preferences.init_states=Integer.parseInt(val);

         }else if(attr.equals("open graph display")){
            preferences.open_graphs=val.equals("true");

         }else if(attr.equals("graph precision")){
            preferences.graph_precision=Integer.parseInt(val);

         }else if(attr.equals("use standard deviation")){
            preferences.use_SD=Integer.parseInt(val);

         }else if(attr.equals("discrete chance node group")){
            preferences.defaultGroups.get(0).setColorIndex(Integer.parseInt(val));

         }else if(attr.equals("continuous chance node group")){
            preferences.defaultGroups.get(1).setColorIndex(Integer.parseInt(val));

         }else if(attr.equals("utility node group")){
            preferences.defaultGroups.get(2).setColorIndex(Integer.parseInt(val));

         }else if(attr.equals("decision node group")){
            preferences.defaultGroups.get(3).setColorIndex(Integer.parseInt(val));

         }else if(attr.equals("interface node group")){
            preferences.defaultGroups.get(4).setColorIndex(Integer.parseInt(val));

         }else if(attr.equals("instance node group")){
            preferences.defaultGroups.get(5).setColorIndex(Integer.parseInt(val));

         }else if(attr.equals("user group")){
            // The value is "name,colorIndex". For example, "Sensors,3" adds a group named Sensors
            // with color index 3. Each line appends a new group, so repeated lines give repeated
            // groups. A value with no comma makes substring throw, and the error dialog reports
            // it.
            int comma=val.indexOf(",");
            preferences.userGroups.add(new NodeGroup(val.substring(0,comma),
                                                         Integer.parseInt(val.substring(comma+1)),0));

         }else if(attr.equals("description")){
            preferences.description=val;

         }else if(attr.equals("oobn auto layout")){
            preferences.auto_layout_when_expanding = val.equals("true");

         }else if(attr.equals("last data file")){
            lastDataFile=new File(val);

         }else if(attr.equals("last case file")){
            lastCaseFile=new File(val);

         }else if(attr.equals("frame bounds")){
            // The bounds are applied to the frame at once, and the flag lets getDesktopSize follow
            // this size.
            setBounds(stringToRect(val));
            gotBoundsFromDotFile=true;

         }else if(attr.equals("log dir")){

            // An empty value falls back to the "logs" directory under the user home, the same
            // default getLogFileDir uses.
            if(val.length()==0){
              preferences.logdir=getUserHome()+"logs";
            }else{
              preferences.logdir=val;
            }

         }else if(attr.equals("driver dir")){

           // An empty value falls back to the default database directory under the user home.
           if(val.length()==0){
            preferences.driverdir=getUserHome()+
                GarverenGUIConstants.database_default_dir;
           }else{
              preferences.driverdir=val;
            }

         }else if(attr.equals("url list")){
            preferences.urlList=val;

         }else if(attr.equals("default applications")){
            preferences.defaultapplications=val;

         }

         }catch(Exception e){
           // The dialog names the key of the failing line and has no parent, so it appears before
           // the main frame is built.
           JOptionPane.showMessageDialog(null,
                                         GarverenGUIConstants.
                                         get("str_errors_in_ini_file_lb_ARG0_has_invalid_value",
               new String[] {attr}),
                                         GarverenGUIConstants.get("str_error"),
                                         JOptionPane.ERROR_MESSAGE);
         }

         line=br.readLine();
       }

     // Reached only when the whole file was read without an I/O failure, so the collected values
     // are passed on in one step at the end.
     preferences.toDomainAttributes();

     }catch(Exception e){
        JOptionPane.showMessageDialog(null,GarverenGUIConstants.get("str_unable_to_load_ini_file"),
                                      GarverenGUIConstants.get("str_error"),JOptionPane.ERROR_MESSAGE);
    }finally{
      if(br!=null){
        // A failure while closing is ignored, because the settings have already been read.
        try{ br.close(); }catch(Exception ce){}
      }
    }
  }


  /**
   * Parses the "x,y,width,height" text written by getBoundsAsString. Fields that cannot be reached
   * keep their defaults. For "10,20", x becomes 10, then no comma follows 20, so y stays 100 and
   * the size stays 700 by 600. A non-numeric field throws NumberFormatException to the caller.
   */
  private Rectangle stringToRect(String line){
    Rectangle rect=new Rectangle(100,100,700,600);

    int start=0,end=0;

    // Each step needs at least two characters left from start and a comma after start. end is
    // assigned inside the condition and marks where the field ends.
    if(start<line.length()-1  && (end=line.indexOf(',',start))>=0){
      rect.x=Integer.parseInt(line.substring(start,end));
      start=end+1;
    }else{return rect;}

    if(start<line.length()-1  && (end=line.indexOf(',',start))>=0){
     rect.y=Integer.parseInt(line.substring(start,end));
     start=end+1;
   }else{return rect;}

   if(start<line.length()-1  && (end=line.indexOf(',',start))>=0){
     rect.width=Integer.parseInt(line.substring(start,end));
     start=end+1;
   }else{return rect;}

   // Height is everything after the third comma, so "10,20,800,600" gives height 600.
   if(start<line.length()-1){
     rect.height=Integer.parseInt(line.substring(start));
   }

   return rect;
  }

  /**
  *@return the directory where the log files are to be stored
  */
  public String getLogFileDir(){


    // The returned path always ends with the platform separator, so callers can append a file name
    // directly.
    String separator=System.getProperty("file.separator");

    if(preferences.logdir.equals("")){
      return getUserHome()+"logs"+separator;
    }
    return preferences.logdir+separator;

  }

 /**
  * Creates the directory returned by <code>getLogFileDir</code> if it
  * does not exist, so the log files have a place to be stored
  */
  public void createLogFileDirIfNeeded(){
    try{
      File f=new File(getLogFileDir());
      // mkdir creates only the last directory of the path, so the parent directory must already
      // exist.
      if(!f.exists()) f.mkdir();
    }catch(Exception e){
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_create_directory_ARG0",new String[] {getLogFileDir()}));
    }
  }

 /**
  * Write the preferences to the dot file in the user home directory.
  */

  void writeDotFile(){

   // The name rule must match parseDotFile, so that writing and reading use the same file.
   if(dotFile==null){
     int res=System.getProperty("os.name").toLowerCase().indexOf("win");
     if(res>-1 && res<10000){
       dotFile=new File(USERHOME+"garveren.ini");
     }else{
       dotFile=new File(USERHOME+".garveren");
     }
   }

   if (dotFile != null) {
     PrintWriter pr = null;
     try {
       try {
         pr = new PrintWriter(dotFile, "UTF-8");
       } catch (UnsupportedEncodingException uee) {
         new GarverenGUIError(uee.getMessage() +
                           GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
         pr = new PrintWriter(dotFile);
       }

       // The preferences object is written through its string form first. The lines after it are
       // built here.
       pr.println(preferences);

       // Writes [recently used files]="" followed by quoted names separated by commas.
       // parseDotFile has no branch for this key.
       pr.print("[recently used files]=\"");
       if(fileList!=null){
         if(fileList.get(0)!=null) pr.print("\""+fileList.get(0)+"\"");
         // Writing stops at the first null entry by moving i to the end, so later entries are
         // never written.
         for(int i=1;i<fileList.size();i++){
           if(fileList.get(i)==null){
             i=fileList.size();
           }else{
             pr.print(",\""+fileList.get(i)+"\"");
            }
         }
       }
       pr.println("\"");

       // With no recent file, "." is stored, matching the field defaults.
       if(getMostRecentDataFile()!=null){
         pr.println("[last data file]=\""+
                  getMostRecentDataFile()+"\"");
       }else{
         pr.println("[last data file]=\".\"");
       }
       if(getMostRecentCaseFile()!=null){
         pr.println("[last case file]=\""+
                  getMostRecentCaseFile()+"\"");
       }else{
         pr.println("[last case file]=\".\"");
       }
       // A frame at least as large as the screen gets no bounds line. On the next start
       // gotBoundsFromDotFile stays false and the default desktop size is used.
       if(!isMaximum())
         pr.println("[frame bounds]=\""+getBoundsAsString()+"\"");

       pr.flush();
       pr.close();
     }
     catch (Exception e) {
       new GarverenGUIError(GarverenGUIConstants.get("str_error_writing_to_ini_file_prefs_not_saved"));
     }
     finally {
       if (pr != null) pr.close();
     }
   }

  }

 /**
  * @return  the bounds of the frame as a string <code>value,value,value,value</code>
  */
  private String getBoundsAsString(){
    // The text has the comma-separated order that stringToRect reads back: x, y, width, height.
    Rectangle r=getBounds();
    return r.x+","+r.y+","+r.width+","+r.height;
  }

 /**
  * @return <code>true</code> if the frame size is at least the size of the screen
  * <code>false</code> otherwise.
  */
  private boolean isMaximum(){
    // Compares the frame with the default toolkit's screen size. Both the width and the height
    // must reach it.
    Dimension d=Toolkit.getDefaultToolkit().getScreenSize();
    return (this.getWidth()>=d.width && this.getHeight()>=d.height);
  }

  /** This flag is used when .garveren file is not found, because writeDotFile
   * creates the file. But in this case we can't set the size from the first read.
   */
  private boolean noDotFileFound=false;

  /** This flag is used in calculating the desktop size, because if we don't
   * get the frame size from the dot file then the default desktop size is used.
   */
  private boolean gotBoundsFromDotFile=false;

  /**
   * The wallpaper fields are assigned only when preferences.use_wallpaper is true, and stay null
   * otherwise.
   */
  protected Image wallPaperImage;
  protected ImageIcon wallPaper;
  protected JLabel background;
  JPanel contentPane;

 /**
  * @return the size of the desktop derived from the frame bounds read from the
  * dot file, or the default desktop size otherwise.
  */
  private Dimension getDesktopSize(){

    // The stored size is used only when the file existed and contained a bounds line.
    if(noDotFileFound || !gotBoundsFromDotFile)
      return GarverenGUIConstants.DESKTOP_SIZE;

    // For example, a frame of 800 by 600 gives a desktop of 793 by 504.
    return new Dimension(getWidth()-7, getHeight()-96);
  }


  /**
   * Names are appended in the order added, and duplicates are kept.
   */
  private ArrayList<String> caseNames=new ArrayList<String>();

  /**
   * For book keeping all the case file names are collected into here.
   *
   * @param name newly added case file
   */
  public void addCaseName(String name) {
    caseNames.add(name);
  }


  /**
   * Returns the list itself, not a copy, so callers' changes show up here.
   */
  public ArrayList<String> getCaseNames() {
    return caseNames;
  }

  /////////////////////////////////////////////////////////////////////////////////
  //////////////////////////////// ***HAPI***//////////////////////////////////////
  /**
   * The class collection. It is basis for everything.
   */
  protected ClassCollection cc =null;
  /**
   * Static, so it is shared by every frame instance and holds the collection from the most
   * recently initialized frame.
   */
  protected static ClassCollection staticCC = null;

  /////////////////////////////////////////////////////////////////////////////
  /**
   * Creates the desktop, scroll pane, optional wallpaper, toolbars and status
   * bar, and then initializes the menus
   *
   * @throws Exception
   */
  private void initializeGUIFrame() throws Exception{

    // Each initialization creates a new collection and points both the instance field and the
    // static field at it.
    cc = staticCC = new ClassCollection();

   desktop=new JDesktopPane(){
    // Frames other than project frames hold a nested desktop; return its selected frame
    public JInternalFrame getSelectedFrame(){
      // When the selected frame is not a project frame, the selection inside its nested desktop is
      // returned. That can be null if the nested desktop has nothing selected.
      JInternalFrame jif=super.getSelectedFrame();
      // Every selected internal frame other than a GarverenProjectFrame must have a JDesktopPane as
      // its content pane, or this cast throws.
      return (jif!=null && !(jif instanceof GarverenProjectFrame))? ((JDesktopPane)jif.getContentPane()).getSelectedFrame() :jif;
    }

   };


   desktop.setOpaque(true);

   // Uses the drag mode read from the settings file. This requires that parseDotFile has already
   // created preferences.
   desktop.setDragMode(preferences.drag_mode);

   desktop.setBackground(GarverenGUIConstants.BACKGROUND_COLOR);


   // Replaces the scroll pane created at field initialization, so only this instance ends up in
   // the window.
   scrollPane=new JScrollPane(desktop,
                              JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                              JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   // Each scroll arrow click moves the view 15 pixels in either direction.
   scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
   scrollPane.getVerticalScrollBar().setUnitIncrement(15);
   // The desktop manager receives the scroll pane as well as the desktop.
   desktopManager=new GarverenDesktopManager(desktop,scrollPane);
   desktop.setDesktopManager(desktopManager);

   contentPane=new JPanel(new BorderLayout( 0, 0 ));
   setContentPane( contentPane );
   getContentPane().add(scrollPane,BorderLayout.CENTER);
   if(preferences.use_wallpaper){
     // The default image is loaded as a classpath resource. Any other name is treated as a file
     // path and turned into a URL.
     if(!preferences.wallpaper_name.equals("icons/background.gif")){
	     wallPaperImage = Toolkit.getDefaultToolkit().createImage(new File(preferences.wallpaper_name).toURI().toURL());
     }else{
       wallPaperImage=Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource(preferences.wallpaper_name));
     }
     wallPaper = new ImageIcon(wallPaperImage);
     background = new JLabel(wallPaper);
     // The label is sized to the image, so the wallpaper is drawn once at the top-left corner
     // rather than stretched or tiled.
     background.setBounds(0,0,wallPaper.getIconWidth(),wallPaper.getIconHeight());
     // Layer Integer.MIN_VALUE is below every other layer of the layered pane, so internal frames
     // always paint over the wallpaper.
     desktop.add(background, new Integer(Integer.MIN_VALUE));
   }

   getContentPane().add(toolbars,BorderLayout.NORTH);

   getContentPane().add(statusBar,BorderLayout.SOUTH);
   // Menus are initialized last, after the desktop, toolbar panel and status bar are all in place.
   reInitializeMenues();

  }

  ////////////////////////////////////////////////////////////////////////////
  ///////////////////////// Report Designer //////////////////////////////////
  ////////////////////////////////////////////////////////////////////////////
  protected ReportDesigner reportDesigner = null;
}
