/*
 * Builds and manages the application's main window: a desktop pane of internal frames inside a
 * scroll pane, which sits either alone in the centre or on the right of a split pane whose left
 * side later holds the project explorer. Toolbars go at the top and a status bar at the bottom.
 * initializeGUIFrame has to run before initializeProjectExplorer, because the explorer is placed
 * into the split pane the former creates. writeDotFile saves the preferences, recent files, frame
 * bounds and project lists to a per-user settings file.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.Debug.d;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ScrollPaneConstants;

public class GarverenGUIFrame extends JFrame {

    private MultiToolbarPanel toolbars = new MultiToolbarPanel();
    protected StatusBar statusBar = new StatusBar();
    protected JScrollPane scrollPane = new JScrollPane();
    public JDesktopPane desktop;
    JPanel contentPane;
    JSplitPane splitpane;
    private GarverenDesktopManager desktopManager;
    protected Preferences preferences;
    protected JLabel background;
    protected ImageIcon wallPaper;
    protected Image wallPaperImage;
    protected Vector<File> fileList;
    private File dotFile;
    private ArrayList<String> caseNames = new ArrayList<String>();
    private GarverenProject defaultProject = null;
    /**
     * Static, so the list of projects the user closed is shared by every frame instance; it is
     * only written to the settings file when it is non-null and non-empty.
     */
    private static List<String> projectsClosedByUser;

    /**
     * Picks the settings file name on first use: garveren.ini under USERHOME on Windows, .garveren
     * elsewhere. It then writes key="value" lines in a fixed order.
     */
    void writeDotFile() {
        if (dotFile == null) {
            if (Platform.windows)
                dotFile = new File(Garveren.USERHOME + "garveren.ini");
            else
                dotFile = new File(Garveren.USERHOME + ".garveren");
        }
        if (dotFile != null) {
            PrintWriter w = null;
            try {
      
                try {
                    // Tries UTF-8 first; if that encoding is reported unsupported, an error is
                    // raised and the writer is reopened with the platform default encoding.
                    w =new PrintWriter (dotFile, "UTF-8");
                }catch (UnsupportedEncodingException e) {
                    @SuppressWarnings("unused")
					GarverenGUIError hugError = new GarverenGUIError(
                            e.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding")); // and use system default encoding
                    w = new PrintWriter(dotFile);
                }
                // The whole preferences object is written through its string form as the first
                // block of the file.
                w.println(preferences);
                w.print("[recently used files]=\"");
                // The first entry is written quoted and each later one with a leading comma,
                // stopping at the first null. For example, entries a, b, null, c produce [recently
                // used files]=""a","b"".
                if (fileList != null) {
                    if (fileList.get(0) != null)
                        w.print("\"" + fileList.get(0) + "\"");
                    for (int i = 1; i < fileList.size(); i++) {
                        if (fileList.get(i) == null)
                            i = fileList.size(); // terminate for loop...
                        else
                            w.print(",\"" + fileList.get(i) + "\"");
                    }
                }
                w.println("\"");
                // A missing path is written as "." so that every one of these keys is always
                // present in the file.
                if (DataMatrix.recentDataFile != null)
                    w.println("[last data file]=\"" + DataMatrix.recentDataFile + "\"");
                else
                    w.println("[last data file]=\".\"");
                if (DataMatrix.recentPreprocessorFile != null)
                    w.println("[last preprocessor file]=\"" + DataMatrix.recentPreprocessorFile + "\"");
                else
                    w.println("[last preprocessor file]=\".\"");
                if (getMostRecentCaseFile() != null)
                    w.println("[last case file]=\"" + getMostRecentCaseFile() + "\"");
                else
                    w.println("[last case file]=\".\"");
                // Bounds are skipped when the frame fills the screen; otherwise they are saved as
                // x,y,width,height, for example "10,20,800,600".
                if (!isMaximum())
                    w.println("[frame bounds]=\"" + getBoundsAsString() + "\"");
                if (GarverenProject.getSettingsFileList().size() > 0) { // garveren projects
                    w.println("[garveren projects]=\"" +
                            GarverenProject.encodePropertiesString(
                                    GarverenProject.getSettingsFileList()) + "\"");
                }
                if (projectsClosedByUser != null && projectsClosedByUser.size() > 0) {
                    w.println("[closed projects]=\"" +
                            GarverenProject.encodePropertiesString(projectsClosedByUser) + "\"");
                }
                // values are inverted due to the reverse use of the word 'disable'
                w.println("[disable projects]=" + (Garveren.preferencesFileUseProjectFrameNextTime ? "\"false\"" : "\"true\""));
                w.flush();
                w.close();
            } catch (Exception e) {
                if (w != null)
                    w.close();
                @SuppressWarnings("unused")
				GarverenGUIError hugError = new GarverenGUIError(GarverenGUIConstants.get("str_error_writing_to_ini_file_prefs_not_saved"));
            }
        }
    }

    private String getBoundsAsString() {
        Rectangle r = getBounds();
        return r.x + "," + r.y + "," + r.width + "," + r.height;
    }

    /**
     * True only when both width and height reach the screen size. On a 1920x1080 screen, a
     * 1920x1050 frame counts as not maximised, so its bounds get saved.
     */
    private boolean isMaximum() {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        return ((getWidth() >= dim.width) && (getHeight() >= dim.height));
    }

    public void addCaseName(String casename) {
        caseNames.add(casename);
    }

    public ArrayList<String> getCaseNames() {
        return caseNames;
    }

    private void initializeGUIFrame() throws Exception {
        // The selected frame resolves one level deeper. A selected frame that is not a
        // GarverenNetworkFrame is treated as holding a nested JDesktopPane, and that pane's
        // selection is returned. If its content pane is not a desktop pane, the cast fails and the
        // outer frame is returned instead.
        desktop = new JDesktopPane() {
            @Override
            public JInternalFrame getSelectedFrame() {
                JInternalFrame selectedFrame = super.getSelectedFrame();
                try {
                    if (selectedFrame == null || selectedFrame instanceof GarverenNetworkFrame)
                        return selectedFrame;
                    return ((JDesktopPane) selectedFrame.getContentPane()).getSelectedFrame();
                } catch (java.lang.ClassCastException e) {
                    return selectedFrame;
                }
            }
        };
        desktop.setOpaque(true);
        desktop.setDragMode(preferences.drag_mode);
        desktop.setBackground(GarverenGUIConstants.BACKGROUND_COLOR);
        scrollPane = new JScrollPane(desktop, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        // The desktop manager gets both the desktop and the scroll pane, so it can relate frame
        // movement to the scrolled view.
        desktopManager = new GarverenDesktopManager(desktop, scrollPane);
        desktop.setDesktopManager(desktopManager);
        contentPane = new JPanel(new BorderLayout(0, 0));
        setContentPane(contentPane);
        if (Garveren.USEPROJECTFRAME) {
            // The placeholder label holds the left side until initializeProjectExplorer swaps in
            // the explorer.
            splitpane = new JSplitPane (JSplitPane.HORIZONTAL_SPLIT, new JLabel("waiting for Project Explorer"), scrollPane);
            getContentPane().add(splitpane, BorderLayout.CENTER);
        } else {
            getContentPane().add(scrollPane, BorderLayout.CENTER);
        }
        if (preferences.use_wallpaper) {
            // Any name other than the built-in path is loaded from the file system; the built-in
            // one is loaded as a classpath resource.
            if (!preferences.wallpaper_name.equals("icons/background.gif")) {
                // User has specified the background
                wallPaperImage = Toolkit.getDefaultToolkit().createImage (new File(preferences.wallpaper_name).toURI().toURL());
            } else {
                // Use Garveren background
                wallPaperImage = Toolkit.getDefaultToolkit().createImage(ClassLoader.getSystemResource(preferences.wallpaper_name));
            }
            wallPaper = new ImageIcon(wallPaperImage);
            background = new JLabel(wallPaper);
            background.setBounds(0, 0, wallPaper.getIconWidth(), wallPaper.getIconHeight());
            // The lowest possible layer keeps the wallpaper label beneath every internal frame on
            // the desktop.
            desktop.add(background, new Integer(Integer.MIN_VALUE));
        }
        getContentPane().add(toolbars, BorderLayout.NORTH);
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        reInitializeMenues();
        // Frame setup is expected to finish before any default project exists.
        assert (defaultProject == null);
    }

    /**
     * Does nothing unless the project frame is enabled, and needs the split pane from
     * initializeGUIFrame. A failure in getDefaultProject is only logged, so the projects listed in
     * the settings file are still loaded.
     */
    protected void initializeProjectExplorer() {
        if (Garveren.USEPROJECTFRAME) {
            assert (splitpane != null);
            splitpane.setLeftComponent(ProjectExplorer.getInstance());
            try {
                getDefaultProject();
            } catch (Exception e) {
                d.log(e);
            }
            loadProjectsReadFromDotFile();
        }
    }
}
