package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

public class GarverenGUIFrame extends JFrame {
  DefaultListModel windowsListModel = null;
  protected JDesktopPane desktop;
  
  protected Preferences preferences;
  
  protected StatusBar statusBar = new StatusBar();
  
  protected JMenuItem saveClassCollectionAsFileMenuItem;
  
  private int projectFrameCount = 0;
  
  /* Vector with pointers to the most recently opened files.
   */
  protected Vector<File> fileList;
  
  protected JMenu fileMenu;
  protected JMenu windowsMenu;
  /* Pointers to the most recent data file and case file.
   */
  private File lastDataFile = new File(".");
  private File lastCaseFile = new File(".");
  private File dotFile;
  
  /* Flag indicating if the menu is minimized or not. Used to insert 
   * menu items dynamically in the menu bar when the menu is minimized. 
   */
  private boolean menuIsMinimized = false; 
  
  /* Pointer to the current class collection. 
   */
  protected ClassCollection cc = null;
  
  /* Interface for listeners for messages from the status bar.
   */
  protected interface LogMessageListener {
    public void messageEntered(String str);
  }
  
  /**  Indicates if the progress bar is currently active.
   */
  boolean makingProgress = false;
  /**  The progress bar pane.
   */
  ProgressPane progressPane = new ProgressPane();
  
  /* Label in front of the conflict bar in the status bar.
   */
  private JTextField conflictLabel;
  
  /** Increment the progress bar. 
   */
  protected void makeProgress() {
    // Lets clearProgress repaint the status bar only when progress was shown.
    makingProgress = true;
    progressPane.makeProgress();
    progressPane.paintBar();
  }
  /** Traverses the component hierarchy of the Container
   * c and sets the wait cursor on this frame for each container found.

   * @param cursor    The cursor passed on during the traversal.
   * @param c         The container hierarchy to traverse.
   */

  private void setCursor(Cursor cursor, Container c) {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    Component[] components = c.getComponents();
    for (int i = 0; i < components.length; i++ ) {
      if (components[i] instanceof Container) {
        setCursor(cursor, (Container) components[i]);
      }
    }
  }
  /* Reset the progress bar.
   */

  protected void clearProgress() {
    progressPane.reset();
    if(makingProgress) {
      getStatusBar().repaint();
    }
    makingProgress = false;
  }
  
  /* Return a pointer to the status bar. 
   */

  protected StatusBar getStatusBar() {
    return statusBar;
  }

  /* Status Bar */
  public class StatusBar extends JPanel {

    private JLabel messageField;
    private ConflictField conflictField;
    private boolean locked = false;

    public StatusBar() {
      setLayout(new BorderLayout());
      messageField = new JLabel();
      conflictField = new ConflictField();
      messageField.setFont(GarverenGUIConstants.STATUS_BAR_FONT);
      conflictField.setBorder(BorderFactory.createLoweredBevelBorder());
      messageField.setBorder(BorderFactory.createLoweredBevelBorder());
      add(Box.createRigidArea(new Dimension(2,2)),BorderLayout.NORTH);
      add(messageField);
      add(conflictField, BorderLayout.EAST);
    }

    protected void write(String str) {
      write(str, true);
    }

    /* Write the text str to the status bar
     * Log the message str only if log is true. 
     */
    
    protected void write(String str, boolean log) {
      // While locked, write and clear do nothing; only realClear gets through.
      if (!locked) {
        messageField.setText(" " + str);
        conflictField.repaint();
        if(log) {
          fireLogMessageEntered(str);
        }
      }
    }

    protected void clear() {
      write("", false);
    }
/* Force the status bar to clear, even when it is locked. */
    protected void realClear() {
      messageField.setText("");
      conflictField.clear();
    }

    protected void writeResult(String str) {
      write(getResultDesc(str));
    }

    protected void writePrefixedResult(String prefix, String str) {
      write(prefix + getResultDesc(str));
    }

    protected void writeSuffixedResult(String str, String suffix) {
      write(getResultDesc(str) + suffix);
    }
/* Lock the status bar. Do not allow any text
 * to be written to the status bar until it 
 * is unlocked again. */
    protected void lock() {
      locked = true;
    }
    /* Unlock the status bar again. */ 
    protected void unlock() {
      locked = false;
    }

    protected Dimension getConflictFieldSize() {
      return conflictField.getSize();
    }

    protected JPanel getConflictField() {
      return conflictField;
    }

    /* Return the conflict measure shown in the conflict field of 
     * the status bar.
     */

    public double getConflict(){
      return conflictField.getConflict();
    }

    /* Return true if the status bar displays a conflict
     * value of at least 0.1, or false otherwise.
     */
    public boolean displaysConflict(){
      GarverenProjectFrame hpf = getSelectedProjectFrame();
      return hpf != null 
					&& hpf.runMode 
					&& hpf.beliefBars != null
					&& hpf.beliefBars.getDomain() != null 
					&& getConflict() >= 0.1;
    }

    private LinkedList<LogMessageListener> logMessageListeners = null;

    /* Add lmr to the internal list of listeners.
       Messages entered in or sent to the status bar
       are sent to all listeners in the internal list.
    */

    public void addLogMessageListener(LogMessageListener lmr) {
      if(logMessageListeners == null){
        logMessageListeners = new LinkedList<LogMessageListener>();
      }
      // A listener already in the list by equals is not added twice.
      if(! logMessageListeners.contains(lmr)) {
        logMessageListeners.add(lmr);
      }
    }

    /* Remove lmr from the internal list of listeners. */
    
    public void removeLogMessageListener(LogMessageListener lmr) {
      if(logMessageListeners != null) {
        logMessageListeners.remove(lmr);
      }
    }

    /* Send message to all listeners in the internal list. */
    
    protected void fireLogMessageEntered(String msg) {
      if(logMessageListeners != null) {
        for(LogMessageListener lmr : logMessageListeners){
          lmr.messageEntered(msg);
        }
      }
    }
  }
/* Container for the conflict bar in the status bar.
 */

  private class ConflictField extends JPanel {
    private ConflictBar conflictBar;

    public ConflictField() {
      super();
      setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
      conflictLabel = new JTextField(" " + GarverenGUIConstants.get("CONFLICT_LABEL"));
      conflictLabel.setFont(GarverenGUIConstants.STATUS_BAR_FONT);
      conflictLabel.setEditable(false);
      conflictLabel.setEnabled(false);
      conflictLabel.setDisabledTextColor(UIManager.getDefaults().getColor("Panel.background"));
      conflictLabel.setBorder(null);
      add(conflictLabel);
      conflictBar = new ConflictBar();
      add(conflictBar);

    }

    public void clear(){
      conflictBar.clear();
    }

    public double getConflict(){
      return conflictBar.getConflict();
    }
  }
/* The conflict bar is the bar at the right end of the 
 * status bar that indicates the current conflict. 
 */
  private class ConflictBar extends JPanel {
    private int width = 100;
    private int height = 20;

    public ConflictBar(){
      // tell the ToolTipManager we exist
      ToolTipManager.sharedInstance().registerComponent(this);
    }

    public Dimension getPreferredSize() {
      return new Dimension(width, height);
    }
    
    /* The conflict tool tip. Shows the logarithm of the 
     * conflict.
     */
    
    public String getToolTipText() {
      // Any exception, including no selected frame, yields null and so no tool tip.
      try {
        BeliefBarPanel beliefbars = getSelectedProjectFrame().beliefBars;
        if (beliefbars != null && !beliefbars.getDomain().cgEvidenceIsPropagated()) {
          double c = Math.log( beliefbars.getDomain().getConflict() );
          return GarverenGUIUtils.printDouble(c, 3, Math.abs(c)<.001);

        }
      }
      catch (Exception e) {
      }
      return null;
    }

    private double conflictMeasure = 0;
    
    public double getConflict() {
      return conflictMeasure;
    }
    
    private boolean clear = false;
    
    public void clear() {
      clear = true;
      // Paints at once instead of queuing a repaint, so the blank shows before the caller goes on.
      paintImmediately(0, 0, getWidth(), getHeight());
    }

    /* Compute and draw the conflict bar. Showing the conflict
     * for the current domain.
     */
    
    public void paintComponent(Graphics g) {
      boolean enabled = false;
      // The background is filled first, so every early return leaves an empty bar.
      g.setColor(UIManager.getDefaults().getColor("Panel.background"));
      g.fillRect(0,0,getWidth(),getHeight());
      // The clear flag lasts one paint only, and the next paint draws normally again.
      if (clear) {
        clear = false;
        return;
      }
      Domain d = null;
      GarverenProjectFrame hpf = getSelectedProjectFrame();
      try {
        if (hpf == null || 
              hpf.isIcon() || 
              !hpf.runMode || 
              hpf.beliefBars == null ||
              hpf.beliefBars.getDomain() == null ||
              !hpf.beliefBars.getDomain().isCompiled()) {
          conflictLabel.setEnabled(false);
          return;
        }
        d = hpf.beliefBars.getDomain();        
        if(d.cgEvidenceIsPropagated() || hpf.getNetworkPanel().isLIMIDs()){
        	return;
        }
        try {
          // Under max equilibrium the measure is 0, so no bar is drawn.
          if (d.equilibriumIs(Domain.H_EQUILIBRIUM_MAX)) {
            conflictMeasure = 0.0;
          } else {
            conflictMeasure = Math.log(d.getConflict());
          }
        } catch (ExceptionUsage e) {
          // A usage error leaves the bar blank and the label unchanged.
          return;
        }
        // The measure is the log of the conflict. The label lights and the bar is drawn only when
        // its size is at least 0.1.
        enabled = Math.abs(conflictMeasure) >= 0.1;
        conflictLabel.setEnabled(enabled);
        if(enabled) {
          JunctionTree.paintConflictBar(g, conflictMeasure, Math.abs(conflictMeasure), getWidth(), getHeight(), false);
        }
        enabled = conflictMeasure >= 0.1;
      } catch (ExceptionGarveren e) {
        e.printStackTrace();
        return;
      }
    }
  }

    private class MouseHandler extends MouseAdapter {
/* Used for showing the long action description in the 
 * status bar when hovering the mouse over the various
 * menu items.
 */
      private StatusBar status;
      
      /* Keeps track of the current status bar
       */

      public MouseHandler(StatusBar status){
        this.status = status;
      }

      public void mouseEntered(MouseEvent me) {
        if(me.getSource() instanceof AbstractButton) {
          Action a = ((AbstractButton)me.getSource()).getAction();
          if(a != null) {
            // Hover text is written without logging, so listeners only get real messages.
            String s = (String)a.getValue("LongDescription");
            String desc = getConsDesc(s, a.isEnabled());
            status.write(desc, false);
          }
        }
      }

      public void mouseExited(MouseEvent me) {
        if(me.getSource() instanceof AbstractButton) {
          Action a = ((AbstractButton)me.getSource()).getAction();
          if(a != null) {
            status.clear();
          }
        }
      }
    }

  /** Reads the list of recently used files from the ini-file
   * and updates the file menu with it.
   */
  void readPreviousFilesList() {
    // Fills the list with recently_used null slots first, so get(0) and set(j) work even without
    // an ini file or entry. The menu skips null slots.
    for(int i=0; i<preferences.recently_used; i++) {
      fileList.add(null);
    }
    if(dotFile == null) {
      return;
    }
    BufferedReader reader = null;
    try {
      Object entryobj = null;
      try {
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile), "UTF-8"));
      } catch (UnsupportedEncodingException e) {
        new GarverenGUIError(e.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
        reader = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
      }
      String str = reader.readLine();
      int i = 0;
      while(str != null) {
        if(str.length() == 0) { 
        }
        else {
          String key;
          String value;
          try{
            // Lines read as [key] "value". The key lies between the first brackets, and the value
            // between the first and last double quote. A line without these maps to key "Error",
            // which matches nothing.
            key = str.substring(str.indexOf("[")+1, str.indexOf("]"));
            value = str.substring(str.indexOf("\"")+1, str.lastIndexOf("\""));
          }
          catch(Exception e){
            key = "Error";
            value = "error";
          }
          if(key.equals("recently used files")){
            entryobj = null;
            String[] valueStr;
            // A quoted list such as "a","b" is split on "," and the outer quotes are cut from the
            // first and last names. Otherwise it is split on plain commas.
            if(value.startsWith("\"")){
              valueStr = value.split("\",\"");
              try{
                valueStr[0] = valueStr[0].substring(1);
              }
              catch(Exception e){
              }
              try{
                valueStr[valueStr.length-1] = valueStr[valueStr.length-1].substring(0,valueStr[valueStr.length-1].length()-1);
              }
              catch(Exception e){
              }
            }
            else{
              valueStr = value.split(",");
            }
            // Extra names beyond the slot count are ignored. Only the first matching line is used.
            for(int j = 0; j < fileList.size() && j < valueStr.length; j++){
              fileList.set(j, new File(valueStr[j]));
            }
            updateFileListMenu();
            return;
          }
        }
        str = reader.readLine();
        i++;
      }
    } catch (Exception e) {
      new GarverenGUIError(e);
      new GarverenGUIError(GarverenGUIConstants.get("str_errors_in_ini_file_ARG0", new String[]{e.getMessage()}));
      return;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**  Add the file given as parameter to the list of recently used file.
   *
   *   @param file the file to be added to the list.
   */

  void addFileToFileList(File file) {
    // Moves file to the front and shifts the entries before its old place down by one. The shift
    // stops once the old copy of file has been overwritten, so file appears only once and the list
    // keeps its length. Example: [A,B,C,D] plus C gives [C,A,B,D], and plus E gives [E,A,B,C].
    // Needs a non-empty list and a non-null file.
    File oldFile =fileList.get(0);
    if(oldFile == null || !oldFile.equals(file)) {
      File tmpFile;
      for(int i=0; i<fileList.size()-1; i++) {
        tmpFile = fileList.get(i+1);
        fileList.set(i+1, oldFile);
        if(file.equals(tmpFile)) {
          i=fileList.size();
        }
        oldFile = tmpFile;
      }
      fileList.set(0, file);
    }
    updateFileListMenu();
  }

  protected void updateFileListMenu() {
    int index;
    JMenuItem item;
    File file;
    String text;
    // Recent-file items sit from menu index 19, and two fixed items are expected after them. When
    // mrj.version is absent and the menu is minimized, there are 8 fewer fixed items before them.
    // The loop removes old entries until only the fixed items remain.
    int offset = System.getProperty("mrj.version") == null && menuIsMinimized() ? 8 : 0;
    while(fileMenu.getItemCount() > 21-offset){
      fileMenu.remove(19-offset);
    }
    MouseHandler mh = new MouseHandler(statusBar);
    for(int i=0; i<fileList.size() && i<preferences.recently_used; i++) {
      if(fileList.get(i) != null) {
        file = fileList.get(i);
        item = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Choose_File_Action(this,file));
        item.addMouseListener(mh);
        try{
          text = file.getCanonicalPath();
        }
        catch(Exception e){
          text = file.getPath();
        }
        // Paths over 40 characters are shortened to "..." plus their tail. Example: a 50-character
        // path whose last separator is at 30 becomes "..." plus its last 37 characters, 40 in all.
        // If the last name alone is too long, it is kept from one character before its separator.
        if(text.length() > 40) {
          String tmpStr = text;
          index = text.lastIndexOf(System.getProperty("file.separator"));
          if(text.length() - index > 40) {
            text = "..." + tmpStr.substring(index-1);
          }
          else {
            text = "..." + tmpStr.substring(text.length()-40+3);
          }
        }
        item.setText(text);
        fileMenu.insert(item, 19+i-offset);
      }
    }

  }

  protected File getMostRecentFile() {
    File file = fileList.get(0);
    if(file == null) {
      return null;
    }
    try {
      FileSystemView fsv = FileSystemView.getFileSystemView();
      // getParentDirectory is only a probe here. If it throws, the file counts as unusable and
      // null is returned.
      fsv.getParentDirectory(file);
    } catch (Exception e) {
      return null;
    }
    return file;
  }

  protected String getLogFilePath(String domainName) throws IOException {
    String separator = System.getProperty("file.separator");
    File file = getMostRecentFile();
    String text = domainName + ".hlg";
    if(file == null) {
      return text;
    }
    String tmpDir = file.getCanonicalPath();
    // The log goes in the most recent file's directory. Example: "/data/net.net" with domain "d"
    // gives "/data/d.hlg". A separator at index 0 alone leaves the bare name.
    int index = tmpDir.lastIndexOf(separator);
    if(index > 0) {
      text = tmpDir.substring(0, index+1) + text;
    }
    return text;
  }

  protected File getMostRecentDataFile() {
    File file = lastDataFile;
    if(file == null) {
      return null;
    }
    try {
      FileSystemView fsv = FileSystemView.getFileSystemView();
      fsv.getParentDirectory(file);
    } catch (Exception e) {
      // An unusable data file falls back to the current directory rather than null.
      lastDataFile = new File(".");
    }
    return lastDataFile;
  }

  protected void setMostRecentDataFile(File file) {
    lastDataFile = file;
  }

  protected File getMostRecentCaseFile() {
    return lastCaseFile;
  }

  protected void setMostRecentCaseFile(File file) {
    lastCaseFile = file;
  }

  private static final char DESC_SEP_CHAR = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);

  /* Return the long description from the Text field if the
   * enable field is gray (used when hoovering over popup 
   * menu elements.
   */

  private String getConsDesc(String str, boolean enabled) {
    // The long description holds fields separated by DESC_SEP_CHAR, and the last field is the
    // result text. With "A|B|C|R" the last field is dropped first. Enabled gives "A", disabled in
    // run mode gives "C", and disabled otherwise gives "B". Too few separators make substring
    // throw.
    str = str.substring(0, str.lastIndexOf(DESC_SEP_CHAR));
    boolean runMode = getSelectedProjectFrame() == null ? false : getSelectedProjectFrame().runMode;
    return str.substring(enabled ? 0 : runMode ? str.lastIndexOf(DESC_SEP_CHAR)+1 : str.indexOf(DESC_SEP_CHAR)+1, enabled ? str.indexOf(DESC_SEP_CHAR) : runMode ? str.length() :  str.lastIndexOf(DESC_SEP_CHAR) );
  }

  /* Return the description of an enabled action from its
   * long description.
   */

  
  private String getConsDesc(AbstractAction aa) {
    return getConsDesc((String)aa.getValue("LongDescription"), true);
  }

  private String getResultDesc(String str) {
    // Returns the text after the last separator, or the whole string when there is none.
    return str.substring(str.lastIndexOf(DESC_SEP_CHAR)+1, str.length());
  }
  
  protected GarverenProjectFrame createProjectForStructuralLearning(boolean removeDomain) throws ExceptionGarveren {
    GarverenProjectFrame hpf = getInitialProjectFrame();
    // The initial frame is reused only when its network is empty. Otherwise a new frame is made
    // and the selected frame is returned.
    if (hpf == null || !hpf.getNetworkPanel().isEmpty()) {
      createProjectFrame();
      hpf = (GarverenProjectFrame)desktop.getSelectedFrame();
    } else if (removeDomain) {
      hpf.getHomeClass().delete();
    }
    return hpf;
  }

  private String getNewProjectName(int frameNumber){
    return "unnamed"+frameNumber;
  }

  private String initialProjectName(){
    return getNewProjectName(1);
  }

  protected boolean createProjectFrame() {
    try {
      createLogFileDirIfNeeded();
      String name;
      projectFrameCount++;
      name = getNewProjectName(projectFrameCount);
      // The counter only grows and skips names held by open frames. If "unnamed3" exists,
      // "unnamed4" is tried next.
      while(getProjectFrame(name) != null){
        projectFrameCount++;
        name = getNewProjectName(projectFrameCount);
      }
      GarverenProjectFrame hpf = new GarverenProjectFrame(this, name);
      initializeProjectFrame(hpf);
      selectProjectFrame(hpf);
      JMenuItem item = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this, hpf));
      item.addMouseListener(new MouseHandler(statusBar));
      windowsMenu.add(item);
      windowsListModel.addElement(item);
      updateWindowsList();
      if(menuIsMinimized()) {
        maximizeMenuBar();
      }
      // Saving the class collection is enabled only when it has more than one member.
      if(cc.getMembers().size() > 1) {
        saveClassCollectionAsFileMenuItem.setEnabled(true);
      }
      else {
        saveClassCollectionAsFileMenuItem.setEnabled(false);
      }
      return true;
    } catch (Exception e) {
      new GarverenGUIError(e);
      return false;
    }
  }

  protected void createProjectFrame(GarverenProjectFrame hpf) {
    projectFrameCount++;
    initializeProjectFrame(hpf);
    selectProjectFrame(hpf);
    JMenuItem item = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this,hpf));
    item.addMouseListener(new MouseHandler(statusBar));
    windowsMenu.add(item);
    windowsListModel.addElement(item);
    updateWindowsList();
    if(menuIsMinimized()) {
      maximizeMenuBar();
    }
  }

  /**
   * Unlike the other overloads, this one neither selects the frame nor maximizes the menu bar.
   */
  protected GarverenProjectFrame createProjectFrame(ClassInfo ci) {
    projectFrameCount++;
    GarverenProjectFrame hpf = new GarverenProjectFrame(this, ci);
    initializeProjectFrame(hpf);
    JMenuItem item = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this,hpf));
    item.addMouseListener(new MouseHandler(statusBar));
    windowsMenu.add(item);
    windowsListModel.addElement(item);
    updateWindowsList();
    return hpf;
  }

  private class ClassInfoList extends LinkedList<ClassInfo> {
    
    /**
     * Swaps elements in place so that position i follows the i-th class of the ordered ClassList.
     * Each swap keeps every element exactly once.
     */
    public ClassInfoList order() throws ExceptionGarveren {
      ClassList l = createClassList().order();
      ClassInfo ci;
      for (int i = 0; i < l.size(); i++) {
        int idx = getIndex(l.get(i));
        if (idx < 0) {
          new GarverenGUIError("GarverenGUIFrame.ClassInfoList.init()", GarverenGUIConstants.get("str_class_not_found"));
        }
        if (i != idx) {
          ci = get(i);
          set(i, get(idx));
          set(idx, ci);
        }
      }
      return this;
    }
    
    private ClassList createClassList() {
      ClassList l = new ClassList();
      for (ClassInfo ci : this) {
        if (ci.isClass()) {
          l.add(ci.getCls());
        } 
      }
      return l;
    }
    
    private int getIndex(COM.garveren.HAPI.Class cls) {
      int c = size();
      
      for (int i = 0; i < c; i++) {
        // Compares class objects by identity, not equals.
        if (get(i).getCls() == cls) {
          return i;
        }
      }
      return -1;
    }
    
    private ClassInfo getClassInfo(COM.garveren.HAPI.Class cls) {
      int c = size();
      
      for (int i = 0; i < c; i++) {
        if (get(i).getCls() == cls) {
          return get(i);
        }
      }
      return null;
    }
  }
}
