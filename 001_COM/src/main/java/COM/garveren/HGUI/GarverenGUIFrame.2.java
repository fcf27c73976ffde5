package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionInvalidLicense;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import COM.garveren.UI.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public class GarverenGUIFrame extends JFrame
{

    private MultiToolbarPanel toolbars = new MultiToolbarPanel();
    private static int constructorCount = 0;
    protected JToolBar mainToolBar = new JToolBar();
    protected JScrollPane scrollPane = new JScrollPane();
    public JDesktopPane desktop;
    JSplitPane splitpane;
    private GarverenDesktopManager desktopManager;
    protected PopupNetworkMenu popupNetworkMenu = null;
    /**
     * Runs as a field initializer, before the constructor body, so the frame bounds are applied
     * before any component is added.
     */
    protected Preferences preferences = setupPreferences();
    protected StatusBar statusBar = new StatusBar();
    protected Vector<File> fileList;
    protected Vector<File> dataFileList;
    private File lastCaseFile = new File(".");
    private boolean gotBoundsFromDotFile = false;
    protected Image wallPaperImage;
    protected ImageIcon wallPaper;
    protected JLabel background;
    JPanel contentPane;

    /** the autosaver, if started */
    protected AutoSaveDaemon autoSaver;

    private GarverenProject defaultProject = null;

    private ArrayList<String> caseNames = new ArrayList<String>();

  /**
   * Project property files that are loaded into the Project Explorer.
   */
  public static List<String> KnownProjectPropertyFiles = new ArrayList<String>();
    private class CloseFrameListener extends WindowAdapter
    {
        public void windowClosing(WindowEvent e)
        {
            closeFrame();
        }
    }

    private class ResizeFrameListener extends ComponentAdapter
    {
        public void componentResized(ComponentEvent e)
        {
            // Both the desktop and the wallpaper are refitted to the new frame size.
            desktopManager.validateDesktop();
            GarverenGUIFrame.this.updateBackground();
        }
    }

    private GarverenGUIFrame()
    {

        constructorCount++;
        // Enforced only when assertions are enabled; the constructor is private so that a single
        // frame exists.
        assert constructorCount == 1 : "implements the singleton pattern. Constructor called once!";

        // Exceptions are shown in an error dialog, while Errors and other throwables are only
        // printed.
        ErrorHandler.setHandler(new ErrorHandler.Handler() {
            public void handle(Throwable e) {
                if(e instanceof Exception)
                    new GarverenGUIError((Exception) e);
                else
                    e.printStackTrace();
            }
        });

        Garveren.toolkit = getToolkit();
        popupNetworkMenu = new PopupNetworkMenu(this);

        if (SettingsParser.getPreferences().useTheme)
            SyntheticaSettings.setSyntheticaOpaque(mainToolBar);
        fileList = new Vector<File>(preferences.recently_used);
        dataFileList = new Vector<File>(preferences.recently_used_data);

        // The close button does nothing on its own, so closing always goes through closeFrame.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new CloseFrameListener());
        addComponentListener(new ResizeFrameListener());
        // Ctrl+H press and release are bound separately; the true flag makes the second binding
        // fire on key release.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK), "pressed");
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_DOWN_MASK, true),"released");
        getRootPane().getActionMap().put("pressed", new GarverenGUIFrameKeyListener.PressKeyAction());
        getRootPane().getActionMap().put("released", new GarverenGUIFrameKeyListener.ReleaseKeyAction());
        addMouseMotionListener(new MouseMotionAdapter()
        {
            public void mouseMoved(MouseEvent e)
            {
                setCursor(Cursor.getDefaultCursor());
            }
        });
        try
        {
            initializeGUIFrame();
            getDefaultProject();
        }
        catch (ExceptionInvalidLicense eInvalid)
        {
            // Without a valid license the program stops after the message. Any other exception is
            // reported and construction continues.
            new GarverenGUIError(GarverenGUIConstants.get("str_no_valid_license_data_found"),true);
            System.exit(0);
        }
        catch (Exception e)
        {
            new GarverenGUIError(e);
        }
    }

    /**
     * Reads the preferences and restores the frame bounds and the last case file from them.
     * @return the preferences read by the settings parser.
     */
    private Preferences setupPreferences()
    {
        preferences = SettingsParser.getPreferences();

        if (preferences.frameBoundsKey != null)
        {
            restoreHGUIBounds(stringToRect(preferences.frameBoundsKey));
            gotBoundsFromDotFile = true;
        }

        if (preferences.lastCaseFileKey != null)
            lastCaseFile = preferences.lastCaseFileKey;

        return preferences;

    }

    /**
     * Starts the autosaver if autosave is enabled.
     */
    protected void startAutoSaver()
    {
        // An autosave value of zero or less leaves autoSaver null.
        if (preferences.autosave > 0)  // autosave is set if > 0
        {
            autoSaver = new AutoSaveDaemon();
            autoSaver.start();
        }
    }
    
    private void loadProjectsReadFromDotFile(){
    	assert KnownProjectPropertyFiles != null;
    	for (String propertyFile : KnownProjectPropertyFiles){
    		try {
    		  	// Loading selects the new project, so the default project is selected again
    		  	// afterwards. The Explorer then starts with the default project.
    		  	GarverenProject project = new GarverenProject();
    		  	GarverenProject.load(propertyFile, project);
    		  	assert this.getSelectedProject() == project 
          		: "undesired side effect after loading a new project. Must clean up after.";
    		  	setSelectedProject(getDefaultProject());
    		  	assert this.getSelectedProject() == defaultProject 
    		  			: "Initially Project Explorer has the default project selected .";
				} catch (Error e) {
					e.printStackTrace();
				} catch (Exception e){
					e.printStackTrace();
				}
    	}
    }
    
    /**
     * Lines have the form [key] "value". The key is matched without regard to case, and the first
     * "disable projects" line decides. For example, [Disable Projects] "Yes" gives true. A missing
     * home directory, a missing file or any read failure gives false.
     */
    public static boolean projectsDisabledInDotFile(){
        if(Garveren.USERHOME == null)
            return false;
        File dotfile;
        // USERHOME is joined to the file name without a separator, so it must already end with
        // one.
        if (Platform.windows)
            dotfile = new File(Garveren.USERHOME + "garveren.ini");
        else
            dotfile = new File(Garveren.USERHOME + ".garveren");
        if(!dotfile.exists())
            return false;

        try{
            Object[] result = new String[3];
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dotfile), StandardCharsets.UTF_8));
            String line = reader.readLine();
            String enabledpp = "";
            while (line != null){
                if(line.length() != 0)
                    try{
                        result[0] = line.substring(line.indexOf("[") + 1,line.indexOf("]")).toLowerCase();
                        result[1] = line.substring(line.indexOf("\"") + 1, line.lastIndexOf("\""));
                        if(((String) result[0]).equals("disable projects"))
                            return (result[1] == null ? false : ((String) result[1]).toLowerCase().equals("true") || ((String) result[1]).toLowerCase().equals("yes"));
                    }catch(Throwable t){};
                line = reader.readLine();
            }
            return false;
        }catch(Throwable t){return false;}
    }

    /**
     * A null rect, or one that overlaps the screen area by less than 30 pixels in either
     * direction, falls back to a centered default frame.
     */
    protected void restoreHGUIBounds(Rectangle rect)
    {
        boolean doCenter = true;

        if (rect != null)
        {
            doCenter = false;
            Rectangle ok;

            // On the Mac only the default screen size counts. Elsewhere the union of all screen
            // bounds is used, so a frame left on a second monitor is kept.
            if (Platform.mac){
                Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
                ok = new Rectangle(0, 0, (int) d.getWidth(), (int) d.getHeight());
            }
            else {
                ok = new Rectangle(0, 0, 0, 0);
                GraphicsDevice[] screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();

                for (GraphicsDevice gd : screens)
                    ok.add(gd.getDefaultConfiguration().getBounds());
           }

            // For example, rect (3000,0,800,600) on a single 1920x1080 screen has an empty
            // intersection, so the frame is centered.
            Rectangle inter = rect.intersection(ok);

            if (inter.width < 30 || inter.height < 30)
                doCenter = true;

        }

        if (doCenter)
        {
            // The default size is clipped to the screen and then centered. For example, 1200x900
            // on 1280x800 becomes 1200x800 at (40,0).
            Dimension screensize = Toolkit.getDefaultToolkit().getScreenSize();
            rect = new Rectangle(GarverenGUIConstants.GUI_FRAME_SIZE);

            if (rect.height > screensize.height)
            {

                rect.setSize(rect.width, screensize.height);
            }
            if (rect.width > screensize.width)
            {
                rect.setSize(screensize.width, rect.height);
            }

            rect.setLocation((screensize.width - rect.width) / 2, (screensize.height - rect.height) / 2);
        }


        setBounds(rect);
    }

    /**
     * Parses "x,y,width,height" as written by getBoundsAsString, e.g. "10,20,800,600". Parts that
     * are not reached keep the values of the default frame size. A non-numeric part throws
     * NumberFormatException to the caller.
     */
    private Rectangle stringToRect(String sRect)
    {
        Rectangle rect = new Rectangle(GarverenGUIConstants.GUI_FRAME_SIZE);

        int comma1 = 0, comma2, comma3, comma4;

        if (comma1 < sRect.length() - 1 &&(comma2 = sRect.indexOf(',', comma1)) >= 0)
        {
            rect.x = Integer.parseInt(sRect.substring(comma1, comma2));

            if (comma2 + 1 < sRect.length() - 1 &&(comma3 = sRect.indexOf(',', comma2 + 1)) >= 0)
            {
                rect.y = Integer.parseInt(sRect.substring(comma2 + 1, comma3));

                if (comma3 + 1 < sRect.length() - 1 &&(comma4 = sRect.indexOf(',', comma3 + 1)) >= 0)
                {
                    rect.width = Integer.parseInt(sRect.substring(comma3 + 1, comma4));

                    if (comma4 + 1 < sRect.length() - 1)
                    {
                        rect.height = Integer.parseInt(sRect.substring(comma4 + 1));
                    }
                }
            }
        }

        // A zero or negative width or height gives the default size at (0,0).
        if (rect.isEmpty())
            return new Rectangle(GarverenGUIConstants.GUI_FRAME_SIZE);
        else
            return rect;
    }

    public String getLogFileDir()
    {
        String fs = System.getProperty("file.separator");
        // An empty logdir means the "logs" directory under the user home; the result always ends
        // with a separator.
        return (preferences.logdir.equals(""))
                ? getUserHome() + "logs" + fs : preferences.logdir + fs;
    }

    public void createLogFileDirIfNeeded()
    {
        try
        {
            File dir = new File(getLogFileDir());
            // mkdir creates only the last directory level, and its result is not checked.
            if (!dir.exists())
                dir.mkdir();
        }
        catch (Exception e)
        {

            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_create_directory_ARG0", new String[]{getLogFileDir()}));

        }
    }

    protected String getBoundsAsString()
    {
        Rectangle rect = getBounds();
        return rect.x + "," + rect.y + "," + rect.width + "," + rect.height;
    }

    protected boolean isMaximum()
    {
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();

        // The frame counts as maximized when it covers at least the default screen size in both
        // directions.
        return (getWidth() >= d.getWidth() && getHeight() >= d.getHeight());


    }

    public ArrayList<String> getCaseNames()
    {
        return caseNames;
    }

    private void initializeGUIFrame() throws Exception
    {

        desktop = new JDesktopPane()
        {
            // Nested desktops are unwrapped. A network frame is returned as it is. For another
            // frame, the selected frame of its inner JDesktopPane is returned.
            public JInternalFrame getSelectedFrame()
            {
                JInternalFrame outer = super.getSelectedFrame();

                try
                {
                    if (outer == null || outer instanceof GarverenNetworkFrame)
                        return outer;
                    return (((JDesktopPane) outer.getContentPane()).getSelectedFrame());
                }
                catch (ClassCastException cct)
                {
                    return outer;
                }
            }
        };

        desktop.setOpaque(true);
        desktop.setDragMode(preferences.drag_mode);

        if (preferences.selectedTheme.equals(GarverenGUIConstants.Themes.WHITE.getValue())){
            desktop.setBackground(Color.WHITE);
        }

        scrollPane = new JScrollPane(desktop,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        scrollPane.getHorizontalScrollBar().setUnitIncrement(15);

        scrollPane.getVerticalScrollBar().setUnitIncrement(15);
        // tell the desktop about our desktop manager
        desktopManager = new GarverenDesktopManager(desktop, scrollPane);
        desktop.setDesktopManager(desktopManager);

        contentPane = new JPanel(new BorderLayout(0, 0));
        this.setContentPane(contentPane);

        if (Garveren.USEPROJECTFRAME)
        {
            // The label is a placeholder until initializeProjectExplorer puts the Project Explorer
            // on the left.
            splitpane = new JSplitPane(
                    JSplitPane.HORIZONTAL_SPLIT,
                    new JLabel("waiting for Project Explorer"),
                    scrollPane);
            getContentPane().add(splitpane, BorderLayout.CENTER);
        } else
            getContentPane().add(scrollPane, BorderLayout.CENTER);

        if (preferences.use_wallpaper)
        {
            // a wallpaper other than the built-in one is read from the file system
            if (!preferences.wallpaper_name.equals("/icons/20px/" + GarverenIcons.BACKGROUND + FileSuffixes.PNG))
            {
                wallPaperImage =
                        Toolkit.getDefaultToolkit().createImage(new File(preferences.wallpaper_name).toURI().toURL());

            }
            else
                wallPaperImage =
                        Toolkit.getDefaultToolkit().createImage(GarverenGUIConstants.readURL(preferences.wallpaper_name));

            wallPaper = new ImageIcon(wallPaperImage);
            background = new JLabel(wallPaper);
            background.setBounds(0, 0, wallPaper.getIconWidth(), wallPaper.getIconHeight());
            // The lowest possible layer keeps the wallpaper behind every internal frame.
            desktop.add(background, new Integer(Integer.MIN_VALUE));
        }

        getContentPane().add(toolbars, BorderLayout.NORTH);

        // add the status bar
        getContentPane().add(statusBar, BorderLayout.SOUTH);
        
        reInitializeMenues();

        // The default project is created only after this method returns, by the constructor.
        assert defaultProject == null;

    }
    
    protected void initializeProjectExplorer()
    {
        if (Garveren.USEPROJECTFRAME)
        {
            assert splitpane != null;
            splitpane.setLeftComponent(ProjectExplorer.getInstance());
           	try {
				// The default project must exist before the other projects are loaded, since each
				// load selects it again.
				getDefaultProject();
			} catch (Exception e) {
				d.log(e);
			}
           	loadProjectsReadFromDotFile();
        }
    }
}
