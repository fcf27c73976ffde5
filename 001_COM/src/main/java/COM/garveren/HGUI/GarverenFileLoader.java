package COM.garveren.HGUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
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

/**
 * A subclass of JFileChooser specialized for loading and saving Garveren files.
 */
public class GarverenFileLoader extends JFileChooser implements PropertyChangeListener {
    /**
     * Values 0 to 17 double as row indices into extensions and must stay aligned with it, e.g.
     * NET_57_FILE = 4 uses {".net"}. The values 100 to 102 are constructor styles only and have no
     * row.
     */
    public static final int NO_GARVEREN_FILE = -1;
    public static final int NETWORK_FILE = 0;

    public static final int DATA_FILE = 1;
    public static final int HKB_FILE = 2;
    public static final int NET_FILE = 3;
    public static final int NET_57_FILE = 4;
    public static final int HKB_57_FILE = 5;
    public static final int SAVE_AS_FILE = 6;
    public static final int GIF_FILE = 7;
    public static final int BMP_FILE = 8;
    public static final int CASE_FILE = 9;
    public static final int HTML_FILE = 10;
    public static final int ALL_FILES = 11;
    public static final int PASSWD_HKB = 12;
    public static final int NUM_FILE = 13;
    public static final int GIF_JPG_PNG = 14;
    public static final int JAR_ZIP = 15;
    public static final int PDF_FILE = 16;
    public static final int SVG_FILE = 17;
    
    public static final int SAVE_CLASSCOLLECTION_HKB_ONLY = 100;
    public static final int SAVE_CLASSCOLLECTION = 101;
    public static final int DIRECTORY = 102;


    // Dialog styles, selecting title and approve button text
    protected static final int SELECT = 0;
    /**
     * Consecutive dialog styles 0 to 5, mapped in setTitle. Any other value gives an empty title.
     */
    protected static final int OPEN_NET = SELECT+1;
    protected static final int SAVE_NET = OPEN_NET+1;
    protected static final int SAVE_CASES = SAVE_NET+1;
    protected static final int SAVE_DATA = SAVE_CASES+1;
    protected static final int SAVE = SAVE_DATA+1;
    private String title = "";
    private String approveButtonText = "";

    private int fileType;
    GarverenNetworkFrame project = null;
   
    /**
     * True only while showSaveDialog is open. approveSelection adds the default extension and asks
     * before overwriting only in this mode.
     */
    private boolean saveMode = false;

    private SecurityManager oldSecurityManager;
    
    /** We use lower case file extensions
     */ 
    String[][] extensions = { {".oobn", ".net", ".hkb"}, {".dat"},{".hkb"},{".oobn"},{".net"},{".hkb"},{".none"},
                              {".gif"},{".bmp"},{".hcs"},{".html"},{""},{".hkb"},{".num"},{".gif",".jpg",".png"},
                              {".jar",".zip"}, {".pdf"}, {".svg"}}; 

    /** 
     * Sets the font of all components of the filechooser. Used to escape from
     * the font setup of Garveren
     */
    public void setFileChooserFont(Component[] comp) {
        // Recurses depth first, so every nested component gets plain 12-point Dialog. A component
        // that rejects the font is skipped without stopping the rest.
        Font font = new Font("Dialog", Font.PLAIN, 12);
        for (int x = 0; x < comp.length; x++) {
            if (comp[x] instanceof Container) {
                setFileChooserFont(((Container) comp[x]).getComponents());
            }
            try {
                comp[x].setFont(font);
            } catch (Exception e) {
            }
        }
    }

    /** 
     * Creates a new file loader (or saver) initializing title, text on approve button and file type style. 
     * Object can be used for selecting both 'open' and 'save' files, choice is done with convenience member: showSaveDialog or showOpenDialog
     * @param file_style The type of file filter. It is one of GarverenFileLoader.*FILE
     * @param s_or_l_style Is used to initialize the title of the file chooser and the text on the approve button
     * @see GarverenFileLoader.showSaveDialog
     * @see GarverenFileLoader.showOpenDialog
     */
    public GarverenFileLoader(int file_style, int s_or_l_style) {
        super();
        // Get's icons and messages from GarverenGUIConstants
        setDialogTitle(setTitle(s_or_l_style));

        // Each format gets its own filter, and the .oobn one is made current. The
        // password-protected hkb filter is offered only when saving.
        if (file_style == SAVE_AS_FILE) {
            // All .oobn, .net and .hkb files
            GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
            addChoosableFileFilter(filter);
            addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
            setFileFilter(filter);
            setFileView(new GarverenFileView());
        } else if (file_style == NET_FILE) {
            GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
            addChoosableFileFilter(filter);
            addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
            if(s_or_l_style == SAVE_NET){
                addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
            }
            setFileFilter(filter);
            setFileView(new GarverenFileView());
        } else if (file_style == ALL_FILES) {
            // No filter: all files are accepted
        } else {
            addChoosableFileFilter(new GarverenFileFilter(file_style));
            setFileView(new GarverenFileView());
        }
        this.fileType = file_style;
        // Registered last, so the filter changes made during construction do not trigger the
        // file-name restore.
        addPropertyChangeListener(this);
    }

    /**
     * Create a file loader or saver 
     * @param file_style The type of file filter. It is one of GarverenFileLoader.*FILE
     * @param s_or_l_style The style of the file selector (i.e. button text, labels, warnings)
     * @param guiFrame Is used for most recent file path
     */
    public GarverenFileLoader(int file_style, int s_or_l_style, GarverenGUIFrame guiFrame) {
        super();
        // Get's icons and messages from GarverenGUIConstants
        setDialogTitle(setTitle(s_or_l_style));

        // Class collections are never offered as .net. guiFrame is only dereferenced for these two
        // styles.
        if (file_style == SAVE_CLASSCOLLECTION) {
            // All .oobn and .hkb files
            GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
            addChoosableFileFilter(filter);
            addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
            setFileFilter(filter);
            setFileView(new GarverenFileView());
            setCurrentDirectory(guiFrame.getMostRecentFile());
        } else if (file_style == SAVE_CLASSCOLLECTION_HKB_ONLY) {
            GarverenFileFilter filter = new GarverenFileFilter(HKB_57_FILE);
            addChoosableFileFilter(filter);
            addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
            setFileFilter(filter);
            setFileView(new GarverenFileView());
            setCurrentDirectory(guiFrame.getMostRecentFile());
        } else if (file_style == ALL_FILES) {
            // No filter: all files are accepted
        } else {
            addChoosableFileFilter(new GarverenFileFilter(file_style));
            setFileView(new GarverenFileView());
        }
        this.fileType = file_style;
        addPropertyChangeListener(this);
    }
 
    /**
     * Create a file loader or saver 
     * @param file_style The type of file filter. It is one of GarverenFileLoader.*FILE
     * @param s_or_l_style The style of the file selector (i.e. button text, labels, warnings)
     * @param currentDirectory Set the current directory
     */
    public GarverenFileLoader(int file_style, File currentDirectory, int s_or_l_style) {
        super(currentDirectory);

        // Get's icons and messages from GarverenGUIConstants
        setDialogTitle(setTitle(s_or_l_style));

        if (file_style == SAVE_AS_FILE) {
            // All .oobn, .net and .hkb files
            GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
            addChoosableFileFilter(filter);
            addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
            setFileFilter(filter);
            setFileView(new GarverenFileView());
        } else if (file_style == NET_FILE) {
            GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
            addChoosableFileFilter(filter);
            addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
            if(s_or_l_style == SAVE_NET){
                addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
            }
            setFileFilter(filter);
            setFileView(new GarverenFileView());
        } else if(file_style == DIRECTORY){
             // Only this constructor handles DIRECTORY. No Garveren filter is added, so
             // getSelectedFileType reports ALL_FILES and the empty extension is used.
             setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        }else if (file_style == ALL_FILES) {
            // No filter: all files are accepted
        } else {
            addChoosableFileFilter(new GarverenFileFilter(file_style));
            setFileView(new GarverenFileView());
        }
        this.fileType = file_style;
        addPropertyChangeListener(this);
    }
    
     /** 
     * Creates a new file filter for saving files.
     * @param file_style The type of file filter. It is one of FileLoader.*FILE.
     * @param project The name of the file is picked from this network.
     */
    public GarverenFileLoader(int file_style, GarverenNetworkFrame project, int s_or_l_style) {
        super();

        // Get's icons and messages from GarverenGUIConstants
        setDialogTitle(setTitle(s_or_l_style));

        if (file_style == SAVE_AS_FILE) {
            // All .oobn, .net and .hkb files
            GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
            addChoosableFileFilter(filter);
            addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
            setFileFilter(filter);
            setFileView(new GarverenFileView());
        } else if (file_style == NET_FILE) {
            GarverenFileFilter filter = new GarverenFileFilter(NET_FILE);
            addChoosableFileFilter(filter);
            addChoosableFileFilter(new GarverenFileFilter(NET_57_FILE));
            addChoosableFileFilter(new GarverenFileFilter(HKB_57_FILE));
            if(s_or_l_style == SAVE_NET){
                addChoosableFileFilter(new GarverenFileFilter(PASSWD_HKB));
            }
            setFileFilter(filter);
            setFileView(new GarverenFileView());
        } else if (file_style == ALL_FILES) {
            // No filter: all files are accepted
        } else {
            addChoosableFileFilter(new GarverenFileFilter(file_style));
            setFileView(new GarverenFileView());
        }

        // Set the name of the file to the short file name of the project
        setDefaultName(project.getShortFileName());

        this.fileType = file_style;
        this.project = project;

        // If the project has a file path, start in its directory
        String filepath = project.getFileName();
        // The file name is cut at the last separator, e.g. "/home/u/net.oobn" becomes "/home/u".
        // With the separator at index 0 or absent, the whole name stays and is used as the
        // directory.
        int idx = filepath.lastIndexOf(System.getProperty("file.separator"));
        if (idx > 0) {
            filepath = filepath.substring(0, idx);
        }
        // A blank path falls back to the most recently used file's location.
        if (filepath == null ||filepath.trim().length()==0){
            // Nothing is defined
            setCurrentDirectory(project.guiFrame.getMostRecentFile());
        } else {
            setCurrentDirectory(new File(filepath));
        }

        addPropertyChangeListener(this);
    }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
			// A filter switch can clear the typed name. The name is read now and written back
			// after the UI has handled the same event, so it survives the switch. UIs that are not
			// BasicFileChooserUI are left alone.
			if (evt.getPropertyName().equals("fileFilterChanged")) {
				// If the file filter is changed:
            	try {
					// reset the file name
					final BasicFileChooserUI chooserUi = 
						(BasicFileChooserUI) getUI();
					final String fileNameText = 
                        chooserUi.getFileName();

					SwingUtilities.invokeLater(new Runnable() {
						public void run()
						{
							chooserUi.setFileName(fileNameText);
						}
        			});
        		} // If the current UI is not the Basic UI, then 
        		// just jump out of this
        		catch(ClassCastException e)
        		{	
        		}
			}
		}

        /* Sets the title and approve button text for the given dialog style and returns the title. */
    private String setTitle(int s_or_l_style) {
        // Sets both the title and the approve button text. SAVE uses the save button text as its
        // title as well.
        if(s_or_l_style == SELECT) {
            title = GarverenGUIConstants.get("MISCELLANEOUS_select_file_title");
            approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_select_file_approve_button_text");
        }else if(s_or_l_style == OPEN_NET) {
            title = GarverenGUIConstants.get("MISCELLANEOUS_open_net_title");
            approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_open_file_approve_button_text");
        } else if(s_or_l_style == SAVE_NET) {
            title = GarverenGUIConstants.get("MISCELLANEOUS_save_net_title");
            approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");
        } else if(s_or_l_style ==  SAVE_CASES) {
            title = GarverenGUIConstants.get("MISCELLANEOUS_save_cases_title");
            approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");
        } else if(s_or_l_style ==  SAVE_DATA) {
            title = GarverenGUIConstants.get("MISCELLANEOUS_save_data_title");
            approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");
        } else if(s_or_l_style ==  SAVE) {
            title = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");
            approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_save_file_approve_button_text");
        }else{
            title = "";
            approveButtonText = GarverenGUIConstants.get("MISCELLANEOUS_select_file_approve_button_text");
        }
        return title;
    }

       
     @Override
    public void setSelectedFile(File file) {
        // null is ignored, so the current selection cannot be cleared through this method.
        if(file == null){
            // Ignore attempts to clear the selection
            return;
        }
        // Directories are kept only in DIRECTORY mode. Plain files are accepted in every mode,
        // including DIRECTORY.
        if (this.fileType == DIRECTORY && file.isDirectory()) {
            super.setSelectedFile(file);
        }
        // Directories are only selectable in directory mode
        if (!file.isDirectory()) {
            super.setSelectedFile(file);
        }
    }
    

    /** Return file type, one of FileLoader.*FILE or FileLoader.ALL_FILES for all files accepted.*/
    public int getSelectedFileType() {
        // Returns the current Garveren filter's row index. It returns ALL_FILES for an ALL_FILES
        // chooser or when a non-Garveren filter such as accept-all is current.
        if ( this.fileType != ALL_FILES  && getFileFilter() instanceof GarverenFileFilter) {
            return (((GarverenFileFilter) getFileFilter()).type);
        }else{
            return ALL_FILES;
        }
    }

        private void setDefaultName(String name)
        {           
            setSelectedFile(new File(getCurrentDirectory(), name));
        }
    

    /**
     * Uses the approve text chosen in setTitle.
     */
    public int showDialog(Component parent) {
        return super.showDialog(parent, approveButtonText);
    }

        @Override
    public int showSaveDialog(java.awt.Component parent) {
        // The parent argument is ignored; the dialog is always placed over Garveren.mainFrame.
        // saveMode is set only for the duration of the dialog.
        saveMode = true;
        int ret = super.showSaveDialog(Garveren.mainFrame);
        saveMode = false;
        return ret;
    }

        @Override
        public int showOpenDialog(java.awt.Component parent)
        {
            return super.showOpenDialog(Garveren.mainFrame);
        }

    /** Warn if overwriting old file.*/
    @Override
    public void approveSelection() {
        // With no selection, nothing happens and the dialog stays open.
        File f = getSelectedFile();
        if (f == null) {
            return;
        }

        // Update file type:
        fileType = getSelectedFileType();

        // The first extension in the filter's row is appended only to names without any dot. For
        // example, "model" under the *.net filter (row 4) becomes "model.net", "model.v2" is left
        // as is, and ALL_FILES adds "" so the name is unchanged.
        if (saveMode) {
            String extension = extensions[fileType][0];
            if(f.getName().indexOf(".") < 0){
                // The selected file has no extension
                // Add extension to file
                f = new File(f.getAbsolutePath() + extension);
            }
            if (f.exists()) {
                int ans = JOptionPane.showConfirmDialog(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_overwrite_file"),
                        title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
                if (ans != JOptionPane.YES_OPTION) {
                    return;
                }
            }
            // Store the possibly extended file name as the selection
            setSelectedFile(f);
        }
        
        // Check if the name seems OK
        int test = NetworkNamingPane.nameStatus(f.getName(),fileType,project);

        // A name status of 0 means the name is acceptable. Any other code is passed to
        // illegalName, and the dialog stays open. The check runs for both open and save, with
        // project null unless the project constructor was used.
        if (test == 0) {
            super.approveSelection();
        } else {
            // Print an error message
            NetworkNamingPane.illegalName(this,test);
        }

    }

    /**
     * Returns the lowercased extension including its dot, e.g. "Model.OOBN" gives ".oobn". It
     * returns "" when there is no dot, the dot is first (".profile") or the dot is last ("a."). It
     * never returns null.
     */
    public String getExtension(File f) 
        {
            String ext = "";
            String s = f.getName();
            int i = s.lastIndexOf('.');

            if (i > 0 &&  i < s.length() - 1) 
                {
                    ext = s.substring(i).toLowerCase();
                }
            return ext;
        }
    

    /** Accepts directories and the files whose extension belongs to one file type.
    FileLoader.ALL_FILES will always accept. */
   
    private class GarverenFileFilter extends FileFilter {

        /**
         * Row index into extensions; the filter describes and accepts that row only.
         */
        int type;

        public GarverenFileFilter(int type) {
            this.type = type;
        }

        @Override
        public boolean accept(File f) {
            // Directories always pass so the user can navigate.
            if (f.isDirectory() || type == ALL_FILES) {
                return true;
            }

            // Comparison is effectively case-insensitive because getExtension lowercases and the
            // table is lower case.
            String ext = getExtension(f);
            if (ext != null) {
                boolean ret = false;
                for (int j = 0; j < extensions[type].length; j++) {
                    ret = ret || ext.equals(extensions[type][j]);
                }
                return ret;
            }
            return false;
        }

        @Override
        public String getDescription() {
            // Types without a case here, such as SAVE_AS_FILE and ALL_FILES, are described as
            // "Unknown".
            switch (type) {
                case NETWORK_FILE:
                    return "*.oobn, *.net, *.hkb";
                case DATA_FILE:
                    return "*.dat";
                case HKB_FILE:
                    return "*.hkb";
                case NET_FILE:
                    return "*.oobn (OOBN format)";
                case NET_57_FILE:
                    return "*.net (net format)";
                case HKB_57_FILE:
                    return "*.hkb (net format)";
                case GIF_FILE:
                    return "*.gif";
                case BMP_FILE:
                    return "*.bmp";
                case CASE_FILE:
                    return "*.hcs";
                case HTML_FILE:
                    return "*.html";
                case PASSWD_HKB:
                    return "Password protected hkb";
                case NUM_FILE:
                    return "*.num";
                case GIF_JPG_PNG:
                    return "*.gif, *.jpg, *.png";
                case JAR_ZIP:
                    return "*.jar, *.zip";
                case PDF_FILE:
                    return "*.pdf";
                case SVG_FILE:
                    return "*.svg";
                default:
                    return "Unknown";
            }
        }
    }

    /**
     * Gives Garveren file types their own icons and descriptions. Returning null leaves the name,
     * description and traversability to the look and feel.
     */
    private class GarverenFileView extends FileView {

        ImageIcon garverenIcon = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.FILEICON.getValue());
        ImageIcon hkbIcon = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.FILEICONHKB.getValue());
        ImageIcon datIcon = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.DATA.getValue());
        ImageIcon caseIcon = GarverenGUIConstants.readImageIcon("/icons/20px/" + GarverenIcons.CASE.getValue());

        @Override
        public String getName(File f) {
            return null;
        }

        @Override
        public String getDescription(File f) {
            return null;
        }

        @Override
        public Boolean isTraversable(File f) {
            return null;
        }

        /**
         * Directories and unlisted extensions return null, so the look and feel's default type
         * description is used.
         */
        @Override
        public String getTypeDescription(File f) {
            if (f.isDirectory()) {
                return null;
            }
            String extension = getExtension(f);

            if (extension.equals(".oobn")) {
                return "A Garveren OOBN";
            } else if (extension.equals(".net")) {
                return "A Garveren network";
            } else if (extension.equals(".hkb")) {
                return "A compiled Garveren network";
            } else if (extension.equals(".dat")) {
                return "A data file";
            } else if (extension.equals(".hcs")) {
                return "A Garveren case file";
            } else {
                return null;
            }
        }

        @Override
        public Icon getIcon(File f) {
            // .oobn and .net share one icon. Directories and other files keep the look-and-feel
            // icon.
            if (f.isDirectory()) {
                return super.getIcon(f);
            }
            String extension = getExtension(f);

            if (extension.equals(".oobn")) {
                return garverenIcon;
            } else if (extension.equals(".net")) {
                return garverenIcon;
            } else if (extension.equals(".hkb")) {
                return hkbIcon;
            } else if (extension.equals(".dat")) {
                return datIcon;
            } else if (extension.equals(".hcs")) {
                return caseIcon;
            } else {
                return super.getIcon(f);
            }
        }
    }
}
