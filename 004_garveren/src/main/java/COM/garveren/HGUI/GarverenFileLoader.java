/*
 * Configures a Swing file chooser for the application's file kinds. Each constructor turns a
 * file-type code into extension filters plus a custom file view, and turns a dialog-type code into
 * a localized title and approve-button text. One shared extensions table, indexed by type code,
 * drives both which files a filter accepts and which extension is appended on save. While
 * showSaveDialog runs, saveMode is true, so approveSelection adds a missing extension, asks before
 * overwriting, and then checks the name with NetworkNamingPane before approving. A property
 * listener keeps the typed file name when the user switches filters.
 */
package COM.garveren.HGUI;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;
import javax.swing.plaf.basic.BasicFileChooserUI;

public class GarverenFileLoader extends JFileChooser implements PropertyChangeListener {
  // type of garveren file
  static final int NO_GARVEREN_FILE = -1;
  /**
   * Codes 0 to 16 double as row indices into extensions, so their order must match the table's
   * rows; for example HKB_57_FILE (5) maps to the row {".hkb"}.
   */
  static final int NETWORK_FILE = 0;
  static final int DATA_FILE = 1;
  static final int HKB_FILE = 2;
  static final int NET_FILE = 3;
  static final int NET_57_FILE = 4;
  static final int HKB_57_FILE = 5;
  static final int SAVE_AS_FILE = 6;
  static final int GIF_FILE = 7;
  static final int BMP_FILE = 8;
  static final int CASE_FILE = 9;
  static final int HTML_FILE = 10;
  static final int ALL_FILES = 11;
  static final int PASSWD_HKB = 12;
  static final int NUM_FILE = 13;
  static final int GIF_JPG_PNG = 14;
  static final int JAR_ZIP = 15;
  static final int PDF_FILE = 16;
  
  /**
   * These two codes have no row in extensions. SAVE_CLASSCOLLECTION is turned into a NET_FILE
   * filter by the GarverenGUIFrame constructor, and DIRECTORY switches the File-based constructor
   * to directory-only selection.
   */
  static final int SAVE_CLASSCOLLECTION = 100;
  static final int DIRECTORY = 101;
  // type of dialog
  protected static final int SELECT = 0;
  protected static final int OPEN_NET = 1;
  protected static final int SAVE_NET = 2;
  protected static final int SAVE_CASES = 3;
  protected static final int SAVE_DATA = 4;
  protected static final int SAVE = 5;
  
  /**
   * Kept as a field because approveSelection reuses it as the title of the overwrite confirmation.
   */
  private String title = "";
  private String approveButtonText = "";
  /**
   * Starts as the constructor's code; approveSelection replaces it with the type of the active
   * filter.
   */
  private int fileType;
  /**
   * Set only by the GarverenProjectFrame constructor; otherwise it stays null and is passed as is
   * to NetworkNamingPane.nameStatus.
   */
  GarverenProjectFrame project = null;
  /**
   * True only while showSaveDialog is running. It turns on extension appending and overwrite
   * prompting in approveSelection and narrows the CASE_FILE description.
   */
  private boolean saveMode = false;
  private SecurityManager oldSecurityManager;
  
  
  /**
   * SAVE_AS_FILE and NET_FILE offer the network formats with the NET_FILE filter active; NET_FILE
   * adds the password-protected filter only for SAVE_NET dialogs. ALL_FILES keeps only the
   * chooser's own accept-all filter, and any other code gets a single filter.
   */
  public GarverenFileLoader(int fileType, int dialogType) {
    // Runs first because setTitle also fills approveButtonText as a side effect.
    setDialogTitle(setTitle(dialogType));
    if (fileType == SAVE_AS_FILE) {
      GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
      addChoosableFileFilter(filter);
      addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
      addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
      addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
      // addChoosableFileFilter makes each added filter the current one, so without this call the
      // last added filter (PASSWD_HKB) would be active instead of the oobn filter.
      setFileFilter(filter);
      setFileView(new GarverenFileView());
    }
    else if (fileType == NET_FILE) {
      GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
      addChoosableFileFilter(filter);
      addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
      addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
      if (dialogType == SAVE_NET) {
        addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
      }
      setFileFilter(filter);
      setFileView(new GarverenFileView());
    }
    else if (fileType == ALL_FILES) {
      // do not use any extension filter
    }
    else {
      addChoosableFileFilter(new GarverenFileFilter(fileType));
      setFileView(new GarverenFileView());
    }
    this.fileType = fileType;
    // re-installs the current security manager unchanged
    oldSecurityManager = System.getSecurityManager();
    System.setSecurityManager(oldSecurityManager);    
    // Registers this object so propertyChange sees the chooser's own filter changes.
    addPropertyChangeListener(this);
  }
  
  /**
   * Variant for the main GUI frame: SAVE_CLASSCOLLECTION offers only the oobn filter and opens in
   * the frame's most recent file location.
   */
  public GarverenFileLoader(int fileType, int dialogType, GarverenGUIFrame project) {
    setDialogTitle(setTitle(dialogType));
    if (fileType == SAVE_CLASSCOLLECTION) {
      addChoosableFileFilter(new GarverenFileFilter(NET_FILE));
      setFileView(new GarverenFileView());
      setCurrentDirectory(project.getMostRecentFile());
    }
    else if (fileType == ALL_FILES) {
      // do not use any extension filter
    }
    else {
      addChoosableFileFilter(new GarverenFileFilter(fileType));
      setFileView(new GarverenFileView());
    }
    this.fileType = fileType;
    // re-installs the current security manager unchanged
    oldSecurityManager = System.getSecurityManager();
    System.setSecurityManager(oldSecurityManager);    
    addPropertyChangeListener(this);
  }
  
  /**
   * Opens in the given file's location through super(file); this is the only constructor that
   * handles DIRECTORY.
   */
  public GarverenFileLoader(int fileType, File file, int dialogType) {
    super(file);
    setDialogTitle(setTitle(dialogType));
    if (fileType == SAVE_AS_FILE) {
      GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
      addChoosableFileFilter(filter);
      addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
      addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
      addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
      setFileFilter(filter);
      setFileView(new GarverenFileView());
    }
    else if (fileType == NET_FILE) {
      GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
      addChoosableFileFilter(filter);
      addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
      addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
      if (dialogType == SAVE_NET) {
        addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
      }
      setFileFilter(filter);
      setFileView(new GarverenFileView());
    }
    else if (fileType == ALL_FILES) {
      // do not use any extension filter
    }
    else if (fileType == DIRECTORY) {
      // No filter or file view is installed here, so every directory is listed.
      setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    }
    else {
      addChoosableFileFilter(new GarverenFileFilter(fileType));
      setFileView(new GarverenFileView());
    }
    this.fileType = fileType;
    // re-installs the current security manager unchanged
    oldSecurityManager = System.getSecurityManager();
    System.setSecurityManager(oldSecurityManager);    
    addPropertyChangeListener(this);
  }  
  
  /**
   * Variant for a project: besides the filters, it preselects the project's short name and opens
   * in the project's folder.
   */
  public GarverenFileLoader(int fileType, GarverenProjectFrame project, int dialogType) {
    setDialogTitle(setTitle(dialogType));
    
    if (fileType == SAVE_AS_FILE) {
      GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
      addChoosableFileFilter(filter);
      addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
      addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
      addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
      setFileFilter(filter);
      setFileView(new GarverenFileView());
    }
    else if (fileType == NET_FILE) {
      GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
      addChoosableFileFilter(filter);
      addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
      addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
      if (dialogType == SAVE_NET) {
        addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
      }
      setFileFilter(filter);
      setFileView(new GarverenFileView());
    }
    else if (fileType == ALL_FILES) {
      // do not use any extension filter
    }
    else {
      addChoosableFileFilter(new GarverenFileFilter(fileType));
      setFileView(new GarverenFileView());
    }
    // The overridden setSelectedFile ignores this default if the joined path names an existing
    // directory.
    setDefaultName(project.getShortFileName());
    this.fileType = fileType;
    this.project = project;
    String fileName = project.getFileName();
    // Strips the last path element to get the folder, e.g. "/home/u/model.oobn" gives separator
    // index 7 and so "/home/u". An index of 0 or -1 leaves the name unchanged.
    int lastFileSeparator = fileName == null ? -1 : fileName.lastIndexOf(System.getProperty("file.separator"));
    if (lastFileSeparator > 0) {
      fileName = fileName.substring(0,lastFileSeparator);
    }
    // A null or blank project file name falls back to the GUI frame's most recent file.
    if (fileName == null || fileName.trim().length() == 0) {
      setCurrentDirectory(project.guiFrame.getMostRecentFile());
    } else {
      setCurrentDirectory(new File(fileName));
    }    
    // re-installs the current security manager unchanged
    oldSecurityManager = System.getSecurityManager();
    System.setSecurityManager(oldSecurityManager);    
    addPropertyChangeListener(this);
  }
  
  /**
   * Switching filters can make the Basic UI replace the typed name, so the current text is
   * captured now and written back through invokeLater, which runs after the UI's own handling of
   * the event. With a UI that is not a BasicFileChooserUI, the cast throws, the exception is
   * swallowed, and the name is not kept.
   */
  public void propertyChange(PropertyChangeEvent event) {
    if (event.getPropertyName().equals("fileFilterChanged")) {
      try {
        final BasicFileChooserUI f = (BasicFileChooserUI)(BasicFileChooserUI)getUI();
        final String fileNameText = f.getFileName();
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
              f.setFileName(fileNameText);
          }
        });
      } catch (ClassCastException e) {}
    }          
        
  }  
  /**
   * Returns the title and, as a side effect, sets approveButtonText. SAVE uses the save-button
   * text for both, and unknown codes give an empty title with the select-button text.
   */
  private String setTitle(int type) {
    if (type == SELECT) {
      title = GarverenGUIConstants.get("MISCELLANEOUS_select_file_title");
      approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_select_file_approve_button_text");      
    }
    else if (type == OPEN_NET) {
      title = GarverenGUIConstants.get("MISCELLANEOUS_open_net_title");
      approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_open_file_approve_button_text");      
    }
    else if (type == SAVE_NET) {
      title = GarverenGUIConstants.get("MISCELLANEOUS_save_net_title");
      approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");      
    }
    else if (type == SAVE_CASES) {
      title = GarverenGUIConstants.get("MISCELLANEOUS_save_cases_title");
      approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");
    }
    else if (type == SAVE_DATA) {
      title = GarverenGUIConstants.get("MISCELLANEOUS_save_data_title");
      approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");
    }
    else if (type == SAVE) {
      title = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");
      approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");
    }
    else {
      title = "";
      approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_select_file_approve_button_text");
    }
    return title;
  }
  
  /**
   * Null is ignored, and a directory is accepted only when fileType is DIRECTORY. Any other file
   * is always passed on, so navigating into a folder does not overwrite a chosen file name.
   */
  public void setSelectedFile(File file) {
    if (file == null)
      return;
    if (fileType == DIRECTORY && file.isDirectory()) {
        super.setSelectedFile(file);
    }
    if (!file.isDirectory()) {
        super.setSelectedFile(file);
    }
  }
  
  
  /**
   * Returns ALL_FILES when the chooser was built that way or when the active filter is the
   * chooser's own accept-all filter. Otherwise it returns the filter's code; for example, with
   * "*.net (net format)" active it returns NET_57_FILE (4).
   */
  public int getSelectedFileType() {
    if (fileType == ALL_FILES)
      return ALL_FILES;
    if (getFileFilter() instanceof GarverenFileFilter)
      return ((GarverenFileFilter) getFileFilter()).type;
    return ALL_FILES;
  }
  
  private void setDefaultName(String name) {
    setSelectedFile(new File(getCurrentDirectory(), name));
  }
  
  /**
   * Uses the approve text chosen by setTitle instead of a caller-supplied one.
   */
  public int showDialog(Component component) {
    return super.showDialog(component, approveButtonText);
  }
  
  /**
   * Blanking the second CASE_FILE extension makes the case filter drop ".dat" files while saving,
   * and this change persists in this instance's table after the dialog closes. The component
   * argument is not used; the dialog is parented to Garveren.mainFrame.
   */
  public int showSaveDialog(Component component) {
    extensions[CASE_FILE][1] = "";
    // The modal call blocks until the dialog closes, so approveSelection runs while saveMode is
    // true.
    saveMode = true;
    int retVal = super.showSaveDialog(Garveren.mainFrame);
    saveMode = false;
    return retVal;
  }
  
  public int showOpenDialog(Component component) {
    return super.showOpenDialog(Garveren.mainFrame);
  }
  
  /**
   * Reads the active filter's type first, because the extension, the overwrite check and the name
   * check all depend on it.
   */
  public void approveSelection() {
    File file = getSelectedFile();
    if (file == null){
      return;
    } 
    fileType = getSelectedFileType();
    // Add extension if no extension is given
    if (saveMode) {
      // Appends the row's first extension only when the name has no dot at all. For example,
      // "model" under NET_57_FILE becomes ".../model.net", while "my.model" is left as typed.
      // Under ALL_FILES the row is {""}, so nothing is added.
      String extension = extensions[fileType][0]; // use primary extension
      if (file.getName().indexOf(".") < 0) {
        file = new File(file.getAbsolutePath() + extension);
        
      }
      if (file.exists()) {
        int newFile = JOptionPane.showConfirmDialog(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_overwrite_file"),
                                                    title, JOptionPane.YES_NO_OPTION,
                                                    JOptionPane.QUESTION_MESSAGE, null);
        // Only an explicit No keeps the dialog open; Yes or closing the prompt goes on to save.
        if (newFile == JOptionPane.NO_OPTION) {
          return;
        }
      }
      // Stores the extended name so callers reading getSelectedFile get the final path.
      setSelectedFile(file);
    }
    // The name check runs in both open and save mode. Status 0 approves and closes the dialog; any
    // other status goes to illegalName without approving, so the dialog stays open.
    int status = NetworkNamingPane.nameStatus(file.getName(), fileType, project);
    if (status == 0) {
      super.approveSelection();
    }
    else {
      NetworkNamingPane.illegalName(this, status);
    }
  }
  
  
  /**
   * Returns the lowercased text from the last dot, dot included, e.g. "Net.HKB" gives ".hkb". It
   * returns "" when there is no dot, the dot is first (".profile") or the dot is last ("model."),
   * and it never returns null.
   */
  public String getExtension(File file) {
    String name = "";
    String ext = "";
    String result = "";
    name = file.getName();
    int i = name.lastIndexOf('.');
    
    if ((i > 0) && (i < (name.length() - 1))) {
      ext = name.substring(i).toLowerCase();
      result = ext;
    }
    return result;
  }
  
  /**
   * One row per type code. Entry 0 is the primary extension appended on save, and later entries
   * are extra matches for filtering.
   */
  String[][] extensions = {{".oobn", ".net", ".hkb"},
                           {".dat"},
                           {".hkb"},
                           {".oobn"},
                           {".net"},
                           {".hkb"},
                           {".none"},
                           {".gif"},
                           {".bmp"},
                           {".hcs", ".dat"},
                           {".html"},
                           {""},
                           {".hkb"},
                           {".num"},
                           {".gif", ".jpg", ".png"},
                           {".jar", ".zip"},
                           {".pdf"}
                          };
  
  /**
   * Inner class so it can read the outer extensions table, getExtension and saveMode.
   */
  private class GarverenFileFilter extends FileFilter {
    int type;
    
    public GarverenFileFilter(int type) {
      this.type = type;
    }
    
    public boolean accept(File file) {
      // Directories always pass so the user can navigate, and ALL_FILES accepts everything.
      if (file.isDirectory() || type == ALL_FILES)
        return true;
      
      String extension = getExtension(file);
      if (extension != null) {
        boolean foundFile = false;
        // True if the lowercased extension equals any entry in the row; for example, "A.DAT" under
        // CASE_FILE matches ".dat" outside save mode.
        for (int i = 0; i < extensions[type].length; i++)
          foundFile = foundFile || extension.equals(extensions[type][i]);
        return foundFile;
      } else {
        return false;
      }
    }
    
    /**
     * The CASE_FILE text follows saveMode to match the blanked ".dat" entry, and codes without a
     * case show "Unknown".
     */
    public String getDescription() {
      String description = "";
      switch(type) {
        case GIF_JPG_PNG:
          description = "*.gif, *.jpg, *.png";
          break;
        case GIF_FILE:
          description = "*.gif";
          break;
        case BMP_FILE:
          description = "*.bmp";
          break;  
        case NET_FILE:
          description = "*.oobn (OOBN format)";
          break;  
        case HKB_FILE:
          description = "*.hkb";
          break;
        case NET_57_FILE:
          description = "*.net (net format)";
          break;
        case HKB_57_FILE:
          description = "*.hkb (net format)";
          break;
        case DATA_FILE:
          description = "*.dat";
          break;
        case NUM_FILE:
          description = "*.num";
          break;
        case CASE_FILE:
          description = saveMode ? "*.hcs" : "*.hcs, *.dat";
          break;
        case NETWORK_FILE:
          description = "*.oobn, *.net, *.hkb";
          break;
        case HTML_FILE:
          description = "*.html";
          break;          
        case JAR_ZIP:
          description = "*.jar, *.zip";
          break;
        case PASSWD_HKB:
          description = "Password protected hkb";
          break;
        case PDF_FILE:
          description = "*.pdf";
          break;
        default:
          description = "Unknown";
          break;
      }
      return description;
    }  
  }
  
  /**
   * Returning null from getName, getDescription and isTraversable lets the UI use its defaults;
   * only type text and icons are customised, by extension.
   */
  private class GarverenFileView extends FileView {
    /**
     * The icons are loaded from the classpath through the system class loader each time a view is
     * created, and each constructor creates its own view.
     */
    ImageIcon garverenIcon = new ImageIcon(ClassLoader.getSystemResource("icons/fileIcon.gif"));
    ImageIcon hkbIcon = new ImageIcon(ClassLoader.getSystemResource("icons/fileIconHkb.gif"));
    ImageIcon datIcon = new ImageIcon(ClassLoader.getSystemResource("icons/datIcon.gif"));
    ImageIcon caseIcon = new ImageIcon(ClassLoader.getSystemResource("icons/caseIcon.gif"));
    
    public String getName(File file) {
      return null;
    }
    
    public String getDescription(File file) {
      return null;
    }
    
    public Boolean isTraversable(File file) {
      return null;
    }
    
    /**
     * Directories and unlisted extensions return null so the UI supplies the text. Comparison uses
     * the lowercased extension, so "X.NET" is described as a network.
     */
    public String getTypeDescription(File file) {
      String extension = null;
      
      if (file.isDirectory())
        return null;
      extension = getExtension(file);
      if (extension.equals(".oobn"))
        return "A Garveren OOBN";
      else if (extension.equals(".net"))
        return "A Garveren network";
      else if (extension.equals(".hkb"))
        return "A compiled Garveren network";
      else if (extension.equals(".dat"))
        return "A data file";
      else if (extension.equals(".hcs"))
        return "A Garveren case file";
      else
        return null;
    }
    
    /**
     * Both ".oobn" and ".net" share one icon; directories and other extensions get the default
     * icon from super.
     */
    public Icon getIcon(File file) {
      String extension = null;
      
      if (file.isDirectory())
        return super.getIcon(file);
      extension = getExtension(file);
      if (extension.equals(".oobn"))
        return this.garverenIcon;
      else if (extension.equals(".net"))
        return this.garverenIcon;
      else if (extension.equals(".hkb"))
        return this.hkbIcon;
      else if (extension.equals(".dat"))
        return this.datIcon;
      else if (extension.equals(".hcs"))
        return this.caseIcon;
      else
        return super.getIcon(file);
    }
    
  }
  
}
