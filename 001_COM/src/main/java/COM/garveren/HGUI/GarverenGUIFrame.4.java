package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.DataTool.FloatingDataMatrixFrame;
import COM.garveren.DataTool.InternalDataMatrixFrame;
import COM.garveren.DataTool.Propagator;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.UI.GarverenMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

/**
 * Main window holding the recent model and data file lists, the status bar and the data matrix
 * frames. dataFrames is static, so every instance shares one registry.
 */
public class GarverenGUIFrame extends JFrame {
  DefaultListModel windowsListModel = null;
  JList windowsList = null;

  protected Preferences preferences = setupPreferences();

  /** The status bar */
  protected StatusBar statusBar = new StatusBar();
  
  
  protected JMenu recentFilesFileMenuSubMenu;
  protected JMenu recentFilesDataMenuSubMenu;
  
  // the data matrix frames that have been added
  private static List<DataMatrixFrame> dataFrames = new ArrayList<DataMatrixFrame>();
  
  // recently used model files
  protected Vector<File> fileList;
  // recently used data files
  protected Vector<File> dataFileList;
  
  // file last opened/saved case in
  private File lastCaseFile = new File(".");
  
  // our configuration and data file
  protected File dotFile = SettingsParser.getDotFile();

  // progress bar state
  boolean makingProgress = false;
  ProgressPane progressPane = new ProgressPane ();
  

  // the first character of the description separator
  private static final char DESC_SEP_CHAR = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);
  
  public class MouseHandler extends MouseAdapter {
    private StatusBar status;
    
    /**
     * Mouse event handler used to show messages in the status bar upon
     * mouse enter events.
     *
     * @param bar the status bar to use
     */
    public MouseHandler(StatusBar bar) {
      status = bar;
    }
    
    /**
     * Only buttons backed by an Action write to the status bar. The text chosen depends on whether
     * the action is enabled.
     */
    public void mouseEntered(MouseEvent e) {
      if (e.getSource() instanceof AbstractButton) {
        Action a = ((AbstractButton) e.getSource()).getAction();
        if (a != null) {
          // get the description
          String cDesc = (String)(a.getValue(Action.LONG_DESCRIPTION));
          cDesc = GarverenGUIFrame.this.getConsDesc(cDesc, a.isEnabled());
          status.write(cDesc, false);
        }
      }
    }
    
    /**
     * Clears only under the same condition as mouseEntered, so status text written by other
     * sources is kept.
     */
    public void mouseExited(MouseEvent e) {
      if (e.getSource() instanceof AbstractButton &&
          ((AbstractButton) e.getSource()).getAction() != null) {
        status.clear();
      }
    }
    
  }

  ////////////////////////////////////////////////////////////////////////////////
  /** Sets up the progress bar in the status bar and displays it */
  protected void makeProgress () {
    // The flag lets clearProgress skip the repaint when no bar was shown.
    makingProgress = true;
    progressPane.makeProgress ();
    progressPane.paintBar ();
  }
  
  /** Sets the wait cursor, recursing into the sub-containers of the given container */
  private void setCursor(Cursor cursor, Container container) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
    Component[] components = container.getComponents();
    for (int i = 0; i < components.length; i++) {
      if (components[i] instanceof Container) setCursor(cursor, (Container) components[i]);
    }
  }

  /** Removes the progress bar from the status bar. */
  protected void clearProgress () {
    progressPane.reset ();
    // only if something was in the status bar ...
    if (makingProgress)
      getStatusBar ().repaint ();
    makingProgress = false;
  }
  ////////////////////////////////////////////////////////////////////////////////

  /** Returns the status bar */
  public StatusBar getStatusBar() {
    return statusBar;
  }

  /** Read the list of previously opened data files from the settings file
   *  It has to be called before we create files menu, ie before we create the GUI
   */
  void readPreviousDataFilesList() {
    d.log("\n\nReading previous data files list");
    // The list length is fixed here by the preference. Parsing can only fill these slots, never
    // add more.
    for(int i = 0; i < preferences.recently_used_data; i++) {
      dataFileList.add(null);
    }
    
    // no settings file, simply return
    if(dotFile == null) return;
    
    try {
      String s = null;
      BufferedReader br = null;
      
      try {
        // assume that the file was saved in UTF-8
        br = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile), "UTF-8"));
      }
      catch(UnsupportedEncodingException uee) {
        new GarverenGUIError(uee.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
        br = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
      }
      s = br.readLine();// get first line
      int nOfOldDataFiles = 0;
      while (s != null) {
        if (s.length()==0) { //skip empty lines
          s = br.readLine();
          continue;
        }
        String key="";
        String value="";
        try {
          // The key is taken between the first '[' and first ']', the value between the first and
          // last double quote. A line lacking these gets key "Error", so it never matches.
          key=s.substring(s.indexOf("[") + 1, s.indexOf("]"));
          value=s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\""));
        } catch (Exception ex){
          key="Error";
          value="error";
        }
        if (key.equals("recently used data files")){
          String newItems[]= null;
          // Quoted form: a value of "a.net","b.net" is split on "," to give "a.net and b.net". The
          // stray leading and trailing quote are then cut off. Any other value is split on plain
          // commas.
          if (value.startsWith("\"")) {
            newItems=value.split("\",\"");
            try {
              newItems[0] = newItems[0].substring(1);
            } catch (Exception ex){ }
            try {
              newItems[newItems.length-1] = newItems[newItems.length-1]
              .substring(0,newItems[newItems.length-1].length()-1);
            } catch (Exception ex){ }
          } else newItems=value.split(",");
          // Entries beyond the pre-filled slot count are ignored. So are slots beyond the entries
          // read, which stay null.
          for(int i = 0; i < dataFileList.size(); i++) {
            if (i>=newItems.length) break;
            // Empty entries leave their slot null, so no menu item is made for them.
            if (!Objects.equals(newItems[i], "")) {
              File fff = new File(newItems[i]);
              dataFileList.set(i, fff);
            }
          }
          updateDataFileListMenu();
          // Only the first matching line is used; later duplicates are ignored.
          break;//after the first line has been found need not check the rest
        }
        s = br.readLine();// get next line
      } //eo while s
      
    } //eo try
    catch(Exception ex) {
      // Any read or parse failure shows two errors and leaves whatever slots were already set.
      new GarverenGUIError(ex);
      new GarverenGUIError(GarverenGUIConstants.get("str_errors_in_ini_file_ARG0", new String[]{ex.getMessage()}));
    }
  } //eof readPreviousDataFilesList() {
  
  /** Read the list of previously opened models files from the settings file
   *  It has to be called before we create files menu, ie before we create the GUI
   */
  void readPreviousFilesList() {
    d.log("\n\nReading previous files list");
    for(int i = 0; i < preferences.recently_used; i++) {
      fileList.add(null);
    }
    
    // no settings file, simply return
    if(dotFile == null) return;
    
    try {
      String s;
      BufferedReader br = null;
      
      try {
        // assume that the file was saved in UTF-8
        br = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile), "UTF-8"));
      }
      catch (UnsupportedEncodingException uee) {
        new GarverenGUIError(uee.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
        br = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
      }
      s = br.readLine(); // get first line
      
      int nOfOldFiles = 0;
      while (s != null) {
        if (s.length() == 0) {//skip empty lines
          s = br.readLine();
          continue;
        }
        
        // searches for a line with the key 'recently used files'
        // followed by files separated by a comma (perhaps those names
        // would be in quotes)
        
        String key="";
        String value="";
        try {
          key=s.substring(s.indexOf("[") + 1, s.indexOf("]"));
          value=s.substring(s.indexOf("\"") + 1, s.lastIndexOf("\""));
        } catch (Exception ex){
          key="Error";
          value="error";
        }

        if (key.equals("recently used files")){
          String newItems[]= null;
          if (value.startsWith("\"")) {
            newItems=value.split("\",\"");
            try {
              newItems[0] = newItems[0].substring(1);
            } catch (Exception ex){ }
            try {
              newItems[newItems.length-1] = newItems[newItems.length-1]
              .substring(0,newItems[newItems.length-1].length()-1);
            } catch (Exception ex){ }
            
          } else newItems=value.split(",");
          // Unlike the data list, an empty entry here becomes new File("") rather than staying
          // null.
          for(int i = 0; i < fileList.size(); i++) {
            if (i>=newItems.length) break;
            File fff = new File(newItems[i]);
            fileList.set(i, fff);
          }
          updateFileListMenu();
          break;//after the first line has been found need not check the rest

        }

        s = br.readLine(); // get next line
      } // eo while s
      
    } // eo try
    catch (Exception ex) {
      new GarverenGUIError(ex);
      new GarverenGUIError(GarverenGUIConstants.get("str_errors_in_ini_file_ARG0", new String[]{ex.getMessage()}));
    }
  }

  
  
  /** Moves the file to the front of the recent data files list
   *   and calls updateDataFileListMenu(); to update the data files menu
   */
  public void addDataFileToFileList(File fileName) {
    if( dataFileList.isEmpty())
      return;
    File old = (File)dataFileList.get(0);
    
    // Shifts entries down one slot until fileName's old position is reached, so a file already in
    // the list is moved rather than duplicated. [A,B,C,D] plus C gives [C,A,B,D]; plus new E gives
    // [E,A,B,C], and D drops off the end. If fileName is already first, only the menu is rebuilt.
    if (old==null || !old.equals(fileName)) { // NOT same as old
      for (int i = 0; i < dataFileList.size()-1; i++) {
        File datum = (File)dataFileList.get(i+1);
        dataFileList.set( i+1, old);
        // Setting i past the end stops the shift at fileName's old slot, leaving later entries in
        // place.
        if (fileName.equals(datum)) i = dataFileList.size();
        old = datum;
      } // endof for(int i = 0; i<fileList.length()
      
      dataFileList.set(0, fileName);
      
    } // endof if(!(old.equals(fileName)))
    updateDataFileListMenu();
  } //endof dataFileList
  
  /** Moves the file to the front of the recent files list
   *   and calls updateFileListMenu(); to update the files menu
   */
  void addFileToFileList(File fileName) {
    // fileList must hold at least one slot and fileName must not be null. Unlike the data variant,
    // there is no empty check here.
    File old = (File)fileList.get(0);
    
    if(old==null || !(old.equals(fileName))) { // NOT same as old
      for(int i = 0; i < fileList.size()-1; i++) {
        File datum = (File)fileList.get(i+1);
        fileList.set( i+1, old);
        if(fileName.equals(datum)) i = fileList.size();
        old = datum;
      } // endof for(int i = 0; i<fileList.length()
      
      fileList.set(0, fileName);
      
    } // endof if(!(old.equals(fileName)))
    updateFileListMenu();
  }
  
  /** Rebuilds the recent data files menu from the data file list */
  protected void updateDataFileListMenu() {
    d.log("Updating data file list menu");
    
    MouseHandler mouseHandler = new MouseHandler(statusBar);
    
    // rebuild the menu from scratch
    recentFilesDataMenuSubMenu.removeAll();
    
    JMenuItem fileItem=new JMenuItem();
    
    for(int i = 0; i < dataFileList.size(); i++) {
      // Only the first recently_used_data slots are shown, and null slots are skipped.
      if (i>=preferences.recently_used_data) break;
      if (dataFileList.get(i) != null) {
        File currentFile = (File)dataFileList.get(i);
        
        fileItem = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Choose_Data_File_Action(this, currentFile, fileItem));
        
        fileItem.addMouseListener(mouseHandler);
        
        String currentFileName;
        
        // shorten long entries of the menu
        
        try{
          // Canonical form is preferred. If it cannot be resolved, the path as stored is shown.
          currentFileName=currentFile.getCanonicalPath();
        } catch (Exception ex) {
          currentFileName=currentFile.getPath();
        }
        // Labels over 40 characters are shortened. A 50-character path whose file name is 10
        // characters shows "..." plus the last 37 characters, which is 40 in all. If the name part
        // alone exceeds 40, the label keeps the whole name from the character before the last
        // separator.
        if (currentFileName.length()>40){
          String prev=currentFileName;
          int pos=currentFileName.lastIndexOf(System.getProperty("file.separator"));
          
          if (currentFileName.length()-pos>40) currentFileName="..."+prev.substring(pos-1);
          else currentFileName="..."+prev.substring(currentFileName.length()-40+3);
        }
        fileItem.setText(currentFileName);
        recentFilesDataMenuSubMenu.insert(fileItem, i);
      }
    } //endof for int i =0; i< fileList.size
  }
  
  /** Rebuilds the recent files menu from the file list */
  protected void updateFileListMenu() {
    d.log("Updating file list menu");
    
    MouseHandler mouseHandler = new MouseHandler(statusBar);
    
    // rebuild the menu from scratch
    recentFilesFileMenuSubMenu.removeAll();
    
    JMenuItem fileItem=new JMenuItem();
    
    for(int i = 0; i < fileList.size(); i++) {
      // Only the first recently_used slots are shown, and null slots are skipped.
      if (i>=preferences.recently_used) break;
      if (fileList.get(i) != null) {
        File currentFile = (File)fileList.get(i);
        
        fileItem = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Choose_File_Action(this, currentFile, fileItem));
        
        fileItem.addMouseListener(mouseHandler);
        
        String currentFileName;
        
        // shorten long entries of the menu
        
        try{
          currentFileName=currentFile.getCanonicalPath();
        } catch (Exception ex) {
          currentFileName=currentFile.getPath();
        }
        if (currentFileName.length()>40){
          String prev=currentFileName;
          int pos=currentFileName.lastIndexOf(System.getProperty("file.separator"));
          
          if (currentFileName.length()-pos>40) currentFileName="..."+prev.substring(pos-1);
          else currentFileName="..."+prev.substring(currentFileName.length()-40+3);
        }
        fileItem.setText(currentFileName);
        recentFilesFileMenuSubMenu.insert(fileItem, i);
      }
    } //endof for int i =0; i< fileList.size
  } //eof updateFileListMenu()
  
  
  
  /* returns the most recent file (possibly null), or null if its parent directory cannot be looked up */
  protected File getMostRecentFile() {
    File ret = (File)fileList.get(0);
    if(ret == null) return null;
    try {
      File parent = FileSystemView.getFileSystemView().getParentDirectory(ret);
      return ret;
    }
    catch(Exception e) {
      return null;
    }
  }
  
  /** returns the log file path for root + ".hlg", placed in the directory of the most recent file if there is one */
  protected String getLogFilePath(String root) throws IOException {
    // With root "net" and a most recent file of /home/u/m.net, this returns /home/u/net.hlg. With
    // no recent file, it returns just "net.hlg".
    String ret = root + ".hlg";
    File mostRecentFile = getMostRecentFile();
    if(mostRecentFile == null) return ret;
    
    String path = mostRecentFile.getCanonicalPath();
    int idx = path.lastIndexOf(System.getProperty("file.separator"));
    // idx > 0 leaves the bare name when the only separator is at index 0. getCanonicalPath may
    // throw IOException, which reaches the caller.
    if(idx > 0) ret = path.substring(0, idx + 1) + ret;
    
    return ret;
  }
  
  protected File getMostRecentCaseFile() {
    return  lastCaseFile;
  }
  
  protected void setMostRecentCaseFile(File f) {
    lastCaseFile = f;
  }
  
  private String getConsDesc(String s, boolean enabled) {
    try {
      // With # standing for DESC_SEP_CHAR, a description "E#D#R#X" gives tmp "E#D#R". Enabled
      // returns "E", disabled in edit mode "D" and disabled in run mode "R". "X" is left for
      // getResultDesc. A description with no separator throws StringIndexOutOfBoundsException and
      // yields "unknown"; other exceptions are not caught.
      String tmp = s.substring(0, s.lastIndexOf(DESC_SEP_CHAR));
      // the description parts are delimited by DESC_SEP_CHAR; pick the part
      // for the enabled state, or for the disabled state in run or edit mode
      boolean runMode = getSelectedNetworkFrame() == null ? false : getSelectedNetworkFrame().runMode;
      tmp = tmp.substring(enabled ? 0 : (runMode ? tmp.lastIndexOf(DESC_SEP_CHAR) + 1 : tmp.indexOf(DESC_SEP_CHAR) + 1),
                          enabled ? tmp.indexOf(DESC_SEP_CHAR) : (runMode ? tmp.length() : tmp.lastIndexOf(DESC_SEP_CHAR)));
      return tmp;
    } catch(java.lang.StringIndexOutOfBoundsException ex) {
      d.log("description = " + s);
      d.log("enabled = " + enabled);
      d.log(ex);
      return "unknown";
    }
  }
  
  private String getConsDesc(AbstractAction ab) {
    return getConsDesc((String)(ab.getValue(AbstractAction.LONG_DESCRIPTION)), true);
  }
    
  private String getResultDesc(String s) {
    // Returns the text after the last separator; for "E#D#R#X" that is "X". With no separator it
    // returns the whole string.
    return s.substring(s.lastIndexOf(DESC_SEP_CHAR) + 1, s.length());
  }
  
  public void addDataMatrixFrame (DataMatrixFrame df) {
    assert (df != null);
    try {
      // A failure adding the windows list entry is only logged. The frame is still registered
      // below.
      windowsListModel.addElement ( 
          new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix(this, df, "/icons/20px/", windowsList))
        );
        updateWindowsList ();
    }
    catch (Exception e) {
      d.log(e);
    }
    
    reenableWindowsMenu ();
    df.addDefaultMenues ();
    // The same frame is never registered twice.
    if (dataFrames.contains (df) == false) {
      dataFrames.add (df);
    }
    // Done last so the project explorer sees the frame in dataFrames.
    getInstance().synchronizeProjectExplorer ();
  }
  
  /**
   * Create a DataMatrixFrame and add it
   * @param ds
   * @param name
   * @param showOnTop
   * @param isUserProject
   */
  public void createAndAddDataMatrixFrame (final DataSet ds, final String name, final boolean showOnTop, boolean isUserProject) {
    addDataMatrixFrame (createDataMatrixFrame (ds, name, showOnTop, isUserProject));
  }
  
  /**
   * Create a DataMatrixFrame
   * @param ds
   * @param name
   * @param showOnTop
   * @param isUserProject
   */
  public DataMatrixFrame createDataMatrixFrame (final DataSet ds, final String name, final boolean showOnTop, boolean isUserProject) {
    final DataMatrixFrame dataFrame;
    
    GarverenProject project = getInstance().getSelectedProject ();
    
    // showOnTop selects a floating frame; otherwise the frame is internal.
    dataFrame = ((showOnTop) 
      ? new FloatingDataMatrixFrame (name, ds, project, isUserProject)
      : new InternalDataMatrixFrame (name, ds, project, isUserProject));
    
    if (!project.isUserProject) {
      dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
        public void prepare() {
          setLabel (GarverenGUIConstants.get("DATA_Derby_File_Save_As_button"));
        }

        public void clicked () {
          // The old title must be read before setTitle, since it is how the windows list entry is
          // found.
          String oldname = dataFrame.getTitle ();
          if (DataSetLoader.saveToFile(dataFrame.matrix ().getDataSet ()) == true) {
            String recentlySaved = DataMatrix.recentDataFile.getName ();
            dataFrame.setTitle (recentlySaved);
            // update our windows list item
            GarverenGUIFrame.getInstance().replaceWindowNameInWindowsList(dataFrame, oldname);
            dataFrame.setSaved ();
          }
        }
      });
    }
    else {
      // User projects only get an export item. Exporting does not retitle the frame or mark it
      // saved.
      assert (project.isUserProject == true && Garveren.USEPROJECTFRAME) : "UserProjects are only available when USEPROJECTFRAME";

      dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
        public void prepare() {
          setLabel (GarverenGUIConstants.get("DATA_Derby_File_Export_As_button"));
        }

        public void clicked () {
          DataSetLoader.saveToFile(dataFrame.matrix ().getDataSet ());
        }
      });
    }
    
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
      public void prepare() {
        setLabel (GarverenGUIConstants.get("DATA_Derby_File_Merge_With_button"));
      }

      public void clicked () {
        dataFrame.mergeWith ();
      }
    });

    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
      public void prepare() {
        setLabel (GarverenGUIConstants.get("SAVE_BUTTON_LABEL"));
      }

      public void clicked () {
        try {
          // Saves ds to the data file and separator last used by DataMatrix/DataSetLoader, without
          // asking for a name.
          DataSetLoader.saveToFile(ds, DataMatrix.recentDataFile.getPath (), DataSetLoader.mostRecentSeparator);
        } 
        catch (ExceptionGarveren exceptionGarveren) {
          // saving failed: show an error dialog
          JDialog d = new JDialog();
          d.add(new JLabel("There was an error saving to the file. \n Please try using the \"Save as\" feature instead."));
          d.setIconImage(
            Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL(
              "/icons/30px/" + GarverenIcons.ERROR.getValue()
            ))
          );
          d.setModal(true);
          d.setLocationRelativeTo(GarverenGUIFrame.this.getParent());
          d.pack();
          d.setVisible(true);
        }
      }
    });
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_Derby_Model_button"), new GarverenMenuItem() {
      public void prepare() {
        setLabel (GarverenGUIConstants.get("DATA_Derby_Model_Select_Run_Mode_Model_button"));
        GarverenGUIFrame hf = Garveren.mainFrame;
        // Enabled only while network frames exist, so v[0] below exists when the menu is prepared.
        setEnabled (hf.getNetworkFrames ().size () > 0);
      }

      public void clicked () {
        GarverenGUIFrame hf = Garveren.mainFrame;
        LinkedList<GarverenNetworkFrame> c = hf.getNetworkFrames ();
        GarverenNetworkFrame[] v = new GarverenNetworkFrame[(c.size ())];
        for (int i = 0; i < c.size (); i++) {
          v[i] = (GarverenNetworkFrame)c.get (i);
        }
        // Models are offered sorted by title.
        Arrays.sort (v, new Comparator<GarverenNetworkFrame>() {

          public int compare (GarverenNetworkFrame o1, GarverenNetworkFrame o2) {
            return o1.getTitle ().compareTo (o2.getTitle ());
          }

          public boolean equals (Object obj) {
            return obj == this;
          }
        });
        GarverenNetworkFrame nf = (GarverenNetworkFrame)JOptionPane.showInputDialog (
              (Component) dataFrame, 
              "Pick a model below. Only models in Run-Mode can be selected.",
              "Select a Run-Mode Model",
              JOptionPane.QUESTION_MESSAGE,
              null,
              v,
              v[0]);
        // A null choice means the dialog was cancelled, and nothing is propagated.
        if (nf != null) {
          new DataMatrixPropagator (dataFrame.matrix (), nf);
        }

      }
    });
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_Derby_Model_button"), new GarverenMenuItem() {
      private DataMatrixPropagator dp = null;

      public void prepare() {
        setVisible (false);
        // Reset on every prepare so a stale propagator's frame is never selected. The item stays
        // hidden unless the matrix has a DataMatrixPropagator.
        dp = null;
        Propagator p = dataFrame.matrix ().getPropagator ();
        if (p != null && p instanceof DataMatrixPropagator) {
          dp = (DataMatrixPropagator)p;
          String s = (dp.projectFrame.networkPanel.isInEditMode ()) ? " (EDIT-MODE)" : "";
          setLabel (GarverenGUIConstants.get("DATA_Derby_Model_button") + ": " + dp.projectFrame.getTitle () + s);
          setVisible (true);
        }
      }

      public void clicked () {
        if (dp != null) {
          Garveren.mainFrame.selectNetworkFrame (dp.projectFrame);

        }
      }
    });
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_Derby_View_button"), new GarverenMenuItem() {
      public void prepare() {
        setVisible (true);
        setLabel (GarverenGUIConstants.get("DATA_Derby_View_Toggle_Float_button"));
      }

      public void clicked () {
        Garveren.mainFrame.toggleFloatingMode (dataFrame);
      }
    });
    
    return dataFrame;
  }
  
  /**
   * Like createDataMatrixFrame, but the frame only gets the save or export item and the float
   * toggle. It has no merge, save, or model items.
   */
  public DataMatrixFrame createDataMatrixFrameUniqueValues (final DataSet ds, final String name, final boolean showOnTop, boolean isUserProject)   {
    final DataMatrixFrame dataFrame;
    
    GarverenProject project = getInstance().getSelectedProject ();
      
    dataFrame = ((showOnTop) ? new FloatingDataMatrixFrame (name, ds, project, isUserProject) : new InternalDataMatrixFrame (name, ds, project, isUserProject));
    
    if (!project.isUserProject) {
      dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() {
        public void prepare() {
          setLabel (GarverenGUIConstants.get("DATA_Derby_File_Save_As_button"));
        }

        public void clicked () {
          String oldname = dataFrame.getTitle ();
          if (DataSetLoader.saveToFile(dataFrame.matrix ().getDataSet ()) == true) {
            String recentlySaved = DataMatrix.recentDataFile.getName ();
            dataFrame.setTitle (recentlySaved);
            // update our windows list item
            GarverenGUIFrame.getInstance().replaceWindowNameInWindowsList(dataFrame, oldname);
            dataFrame.setSaved ();
          }
        }
      });
    }
              
    else {
      assert (project.isUserProject == true && Garveren.USEPROJECTFRAME) : "UserProjects are only available when USEPROJECTFRAME";

      dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_File_button"), new GarverenMenuItem() { 
        public void prepare() {
          setLabel (GarverenGUIConstants.get("DATA_Derby_File_Export_As_button")); 
        }

        public void clicked () {
          DataSetLoader.saveToFile(dataFrame.matrix ().getDataSet ());
        }
      });
    }
    
    dataFrame.menu ().addGarverenMenu (GarverenGUIConstants.get("DATA_Derby_View_button"), new GarverenMenuItem() { 
      public void prepare() {
            setVisible (true);
            setLabel (GarverenGUIConstants.get("DATA_Derby_View_Toggle_Float_button"));
          }

          public void clicked () {
            Garveren.mainFrame.toggleFloatingMode (dataFrame);
          }
        });
        
    return dataFrame;
    
  }
}
