/*
 * Part of the main application window: it saves user settings to a per-user dot file and builds
 * the window's desktop, wallpaper, toolbar and status bar layout. writeDotFile writes the
 * preferences object first, then bracketed key="value" lines for recent files, the last data and
 * case files and, unless the frame fills the screen, its bounds. The noDotFileFound and
 * gotBoundsFromDotFile flags decide whether getDesktopSize returns a fixed default or one taken
 * from the frame size, so they must be set before initializeGUIFrame runs. initializeGUIFrame also
 * needs preferences to be set, since it reads the drag mode and wallpaper options from it.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class GarverenGUIFrame extends JFrame {
    private MultiToolbarPanel toolbars = new MultiToolbarPanel();
    
    protected JScrollPane scrollPane = new JScrollPane();
    protected JDesktopPane desktop;
    protected Preferences preferences;
    protected StatusBar statusBar = new StatusBar();

    /**
     * Each initial capacity is the number of placeholder slots initializeGUIFrame fills, e.g. 31
     * for this one.
     */
    private Vector<JMenuItem> fileMenuItems = new Vector<JMenuItem>(31);
    private Vector<JMenuItem> editMenuItems = new Vector<JMenuItem>(22);
    private Vector<JMenuItem> viewMenuItems = new Vector<JMenuItem>(30);
    private Vector<JMenuItem> networkMenuItems = new Vector<JMenuItem>(34);
    private Vector<JMenuItem> optionsMenuItems = new Vector<JMenuItem>(4);
    private Vector<JMenuItem> windowsMenuItems = new Vector<JMenuItem>(5);
    private Vector<JMenuItem> wizardsMenuItems = new Vector<JMenuItem>(7);

    /**
     * Recently used files in stored order; writeDotFile writes entries only up to the first null.
     */
    protected Vector<File> fileList;
    
    private String USERHOME;
    private File dotFile;
    
    

    private boolean noDotFileFound = false;
    private boolean gotBoundsFromDotFile = false;
    
    protected Image wallPaperImage;
    protected ImageIcon wallPaper;
    protected JLabel background;
    JPanel contentPane;
    
    
    protected ClassCollection cc = null;
    /**
     * initializeGUIFrame assigns the same new ClassCollection to this field and to cc, so it holds
     * the collection of the most recently initialized frame.
     */
    protected static ClassCollection staticCC = null;


    /**
     * Creates or overwrites the dot file in USERHOME. Exceptions from the writing steps are caught
     * and reported through a GarverenGUIError rather than passed to the caller.
     */
    void writeDotFile() {

        if (dotFile == null) {
            int indexOf = System.getProperty("os.name").toLowerCase().indexOf("win");
            // Any OS name containing "win" in any case uses garveren.ini, others .garveren; USERHOME is
            // joined without a separator, so it must already end with one.
            if (indexOf > -1 && indexOf < 10000) {
                dotFile = new File(USERHOME + "garveren.ini");
            } else {
                dotFile = new File(USERHOME + ".garveren");
            }
        }

        if (dotFile != null) {
            PrintWriter writer = null;
            try {
                try {
                        writer = new PrintWriter(dotFile,"UTF-8");
                } 
                catch (UnsupportedEncodingException e) {
                        new GarverenGUIError(e.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
                        writer = new PrintWriter(dotFile);
                }
                // Relies on the preferences object's toString for its own lines.
                writer.println(preferences);
                writer.print("[recently used files]=\"");
                // All entries go comma-separated inside one quoted value, e.g. "/a.dat,/b.dat";
                // setting i to the list size ends the loop at the first null.
                if (fileList != null) {
                    if (fileList.get(0) != null) {
                        writer.print(fileList.get(0));
                    }
                    
                    for (int i = 1; i < fileList.size(); i++) {
                        if (fileList.get(i) == null) {
                            i = fileList.size();
                        }
                        else {
                            writer.print("," + fileList.get(i));
                        }
                    }
                }
                writer.println("\"");
                

                if(getMostRecentDataFile() != null){
                	writer.println("[last data file]=\"" + getMostRecentDataFile() + "\"");
                }
                else{
                	// A missing file is written as "." so the key is always present.
                	writer.println("[last data file]=\".\""); 
                }
                
                if(getMostRecentCaseFile() != null){
                	writer.println("[last case file]=\"" + getMostRecentCaseFile() + "\"");
                }
                else{
                	writer.println("[last case file]=\".\""); 
                }
                
                // The file keeps no bounds for a frame that covers the whole screen.
                if (!isMaximum()) {
                    writer.println("[frame bounds]=\"" + getBoundsAsString() + "\"");
                }

                // Closing an already closed PrintWriter has no effect, so the finally close only
                // matters when an exception skipped this one.
                writer.flush();
                writer.close();
            } catch (Exception e) {
                new GarverenGUIError(GarverenGUIConstants.get("str_error_writing_to_ini_file_prefs_not_saved"));
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

    

    /**
     * A frame at (10,20) sized 800x600 gives "10,20,800,600".
     */
    private String getBoundsAsString() {

        Rectangle bounds = getBounds();

        return bounds.x + "," + bounds.y + "," + bounds.width + "," + bounds.height;
    }

    /**
     * True only when both dimensions reach the screen size; on a 1920x1080 screen a 1920x1040
     * frame does not count.
     */
    private boolean isMaximum() {

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

        return (getWidth() >= screenSize.width && getHeight() >= screenSize.height);
    }

    /**
     * The fixed default is used unless bounds were read from the dot file; otherwise 7 is taken
     * from the width and 96 from the height, so a 1024x768 frame gives 1017x672.
     */
    private Dimension getDesktopSize() {

        if (noDotFileFound || !gotBoundsFromDotFile) {
            return GarverenGUIConstants.DESKTOP_SIZE;
        } else {
            return new Dimension(getWidth() - 7, getHeight() - 96);
        }
    }
    
    private ArrayList<String> caseNames = new ArrayList<String>();

    public void addCaseName(String name){
    	caseNames.add(name);
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers change this frame's names.
     */
    public ArrayList<String> getCaseNames(){
    	return caseNames;
    }
    
    private void initializeGUIFrame() throws Exception {

        // Both fields get the same new instance, replacing any earlier static one.
        cc = staticCC = new ClassCollection();


        
        desktop = new JDesktopPane();
        desktop.setOpaque(true);
        desktop.setDragMode(preferences.drag_mode);
        desktop.setBackground(GarverenGUIConstants.BACKGROUND_COLOR);
        
        scrollPane.setSize(getDesktopSize());
        scrollPane.setViewportView(desktop);
        // Scroll arrows move the desktop 15 pixels per unit step.
        scrollPane.getHorizontalScrollBar().setUnitIncrement(15);
        scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        

        contentPane = new JPanel(new BorderLayout(0, 0));
        setContentPane(contentPane);
        
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        if (preferences.use_wallpaper) {
        	
 
        	if(!preferences.wallpaper_name.equals("icons/background.gif")){
        		// Loads a wallpaper not one from the jar
        		wallPaperImage = Toolkit.getDefaultToolkit().createImage((new File(preferences.wallpaper_name)).toURL());
        	}
        	else{
        		// Loads the default wallpaper from the jar
        		wallPaperImage = Toolkit.getDefaultToolkit().createImage(getClass().getClassLoader().getSystemResource(preferences.wallpaper_name));
        	}
        	    		
        	
            wallPaper = new ImageIcon(wallPaperImage);
            background = new JLabel(wallPaper);
            background.setBounds(0, 0, wallPaper.getIconWidth(), wallPaper.getIconHeight());
            // The label is sized to the image and put on the lowest possible layer, so every other
            // desktop component paints above it.
            desktop.add(background, new Integer(Integer.MIN_VALUE));
        }


        JMenuItem item = new JMenuItem();


        // Each vector starts empty, so it receives exactly as many entries as its initial capacity
        // without growing, all referring to the one shared JMenuItem; fileMenuItems ends with 31.
        for (int i = 0; i < fileMenuItems.capacity(); i++) {
            fileMenuItems.add(item);
        }
        for (int i = 0; i < editMenuItems.capacity(); i++) {
            editMenuItems.add(item);
        }
        for (int i = 0; i < viewMenuItems.capacity(); i++) {
            viewMenuItems.add(item);
        }
        for (int i = 0; i < networkMenuItems.capacity(); i++) {
            networkMenuItems.add(item);
        }
        for (int i = 0; i < optionsMenuItems.capacity(); i++) {
            optionsMenuItems.add(item);
        }
        for (int i = 0; i < windowsMenuItems.capacity(); i++) {
            windowsMenuItems.add(item);
        }
        for (int i = 0; i < wizardsMenuItems.capacity(); i++) {
            wizardsMenuItems.add(item);
        }

        getContentPane().add(toolbars, BorderLayout.NORTH);


        getContentPane().add(statusBar, BorderLayout.SOUTH);

        // Menus are rebuilt last, once the placeholder slots and panels exist.
        reInitializeMenues();

    }
}
