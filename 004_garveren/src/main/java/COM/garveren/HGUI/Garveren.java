/*
 * Starts the desktop application as a single instance. The constructor first probes local ports
 * 9910 to 9939 for a running copy; if one answers and there are file arguments, it sends their
 * paths there and returns without building a window. If no copy answers, a daemon listener is
 * bound to the first free port in that range and the GUI is built. Building the GUI can show the
 * license dialog, centre the main frame, open each argument as a project and optionally run every
 * project. main sets look and feel, fonts and stderr before constructing the instance, and the
 * static mainFrame is shared by the constructor, getCenterPoint and the listener thread.
 */
package COM.garveren.HGUI;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The main class for the Garveren system.
 */
public class Garveren {
    /**
     * Stays false, so the frame is validated at its preset size rather than packed to its
     * preferred size.
     */
    boolean packFrame = false;

    /**
     * The main frame of the GUI.
     */
    public static GarverenGUIFrame mainFrame = null;                       //garveren frame

    /**
     * The application toolkit.
     */
    protected static Toolkit toolkit;                                   //toolkit

    /**
     * Constructor of the main class.
     * @param args command line parameters
     */
    public Garveren(String[] args) {
        int tries=0;

        // Windows is detected by the substring "win" in the lower-cased os.name, e.g. "windows 10"
        // gives true.
        String OS = System.getProperty("os.name").trim().toLowerCase();

        boolean isWindows = OS.indexOf("win")>=0;

        // Install platform specific support
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        // These properties are set before any frame is created so the menu bar setting can apply
        // to the first window.
        System.setProperty("com.apple.macos.useScreenMenuBar", "true");

        // Becomes 1 when "-runmode" appears anywhere among the arguments; it then triggers the run
        // of every project below.
        int runMode = 0;

        // When the paths were handed to another instance, only the running flag is set and
        // mainFrame stays null in this process.
        if (reusedExisting(args))
        {
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            return;
        }

        String home = null;

        try {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            if (!isWindows) {
                //display accept license if there is no ".garveren" file
                home = System.getProperty("user.home");
                // The license dialog appears only when no file or directory named .garveren exists
                // in the user's home; declining ends the process with status 0.
                if (!(new File(home + System.getProperty("file.separator")+".garveren")).exists()) {
                    //not executed windows
                    LicenseTerms temp = new LicenseTerms();
                    Dimension dialogSize = temp.getSize();
                    // Centres the dialog: a 400x300 dialog on a 1920x1080 screen is placed at
                    // (760, 390).
                    temp.setLocation((screenSize.width - dialogSize.width) / 2, (screenSize.height - dialogSize.height) / 2);
                    temp.setVisible(true);
                    if (temp.accept() == false) {
                        System.exit(0);
                    }
                }
            }

            //create main frame
            mainFrame = new GarverenGUIFrame();
            mainFrame.createProjectFrame();
            mainFrame.startAutoSaver();

            //Validate frames that have preset sizes
            //Pack frames that have useful preferred size info, e.g. from their layout
            if (packFrame) {
                mainFrame.pack();
            } else {
                mainFrame.validate();
            }

            // Without saved bounds, the frame is clamped to the screen and centred; a
            // 2000-pixel-wide frame on a 1920-pixel screen becomes 1920 wide at x = 0.
            if (mainFrame.noDotFileFound() || !mainFrame.gotBoundsFromDotFile()) {
                //no .garveren dir -> make first start position at center of screen
                Dimension frameSize = mainFrame.getSize();
                if (frameSize.height > screenSize.height) {
                    frameSize.height = screenSize.height;
                }
                if (frameSize.width > screenSize.width) {
                    frameSize.width = screenSize.width;
                }
                mainFrame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
                mainFrame.setSize(frameSize.width,frameSize.height);
            }

            //splash screen
            SplashScreen splash = null;
            // The splash exists only off Windows, so its later run call is guarded by the same
            // test to avoid using null.
            if (!isWindows)
            {
                splash = new SplashScreen();
            }

            // Every argument except "-runmode" is treated as a project file path and opened.
            for (int i = 0; i < args.length; i++){
                if (args[i].equals("-runmode"))
                {
                    runMode = 1;
                }
                else
                {
                    mainFrame.createProjectFrames(new File(args[i]));
                }
            }

            if (!isWindows)
            {        	
                splash.run();
            }
            //make visible
            mainFrame.setVisible(true);
            try {
                // Selection is queued on the event thread so it runs after the frame has been made
                // visible.
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                mainFrame.selectProjectFrame();
                            }
                        }
                );
            } catch (Exception ex) {
                new GarverenGUIError(GarverenGUIConstants.get("str_first_proj_frame_could_not_be_selected"));
            }
            mainFrame.updateBackground();
            mainFrame.invalidate();
            mainFrame.repaint();

            // The argument is the delay in milliseconds before the wait cursor appears; the queue
            // is pushed onto the system event queue.
            final WaitCursorEventQueue wcq = new WaitCursorEventQueue(1000); // 1000ms delay - 1 second
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(wcq);
            if (runMode!=0)
            {
                // On the event thread, each open project frame is selected in turn and its run
                // menu item is clicked, so each project runs while selected.
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                for (GarverenProjectFrame projectFrame : GarverenGUIFrame.getProjectFrames())
                                {
                                    mainFrame.selectProjectFrame(projectFrame);
                                    mainFrame.runNetworkMenuItem.doClick();
                                }
                            }
                        }
                );
            }
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        } finally {
            // Runs even after an exception, so the running flag is always set and the frame, if
            // created, is repainted.
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            if (mainFrame!=null){
                mainFrame.paintAll(mainFrame.getGraphics());
            }
            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            mainFrame.validate();
                            mainFrame.repaint();
                        }
                    }
            );
            // The update check happens only when the frame exists and the check_update preference
            // is set.
            if (mainFrame!=null && mainFrame.preferences.check_update) ApplicationUpdater.checkUpdate();

        }
    }

    /**
     * Returns a point suitable for placing the specified component at
     * the middle of the main frame.
     * @param comp the component to be placed
     * @return a suitable point
     */
    public static Point getCenterPoint(Component comp) {
    	// A JComponent is measured by its preferred size, which is available before layout; other
    	// components use their current size. With the frame at (100,50) sized 800x600 and a
    	// 200x100 component, the result is (400,300). mainFrame must already exist.
    	Dimension dim;
    	
    	if (comp instanceof JComponent) {
    		dim = comp.getPreferredSize();
    	} else {
    		dim = comp.getSize();
    	}
        
        int centerX = mainFrame.getWidth()/2 - dim.width/2;
        int centerY = mainFrame.getHeight()/2 - dim.height/2;
        
        return new Point(mainFrame.getX()+centerX,mainFrame.getY()+centerY);
    }



    protected static HelpManager helpManager = new HelpManager();

    /**
     * The main entry point for the application.
     * @param args command line arguments
     */
    public static void main(String[] args) {
        try {

            // The system look and feel is set first so its text field font can be captured before
            // a possible switch to Metal.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            //remember the text field font of the system look and feel
            FontUIResource textfont = (FontUIResource)UIManager.get("TextField.font");

            //use the default Metal theme except on Apple Mac
            if (System.getProperty("mrj.version") == null) {
                MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
            }

            //use Metal instead of the system look and feel where Motif is installed, except on Windows and Apple Mac
            boolean hasMotif = false;
            UIManager.LookAndFeelInfo[] lafinfo = UIManager.getInstalledLookAndFeels();
            // Stops at the first installed look and feel whose name contains "motif".
            for (int i = 0; i < lafinfo.length && !hasMotif; ++i) {
                if (lafinfo[i].getName().toLowerCase().indexOf("motif") >= 0) hasMotif = true;
            }
            if (hasMotif && (System.getProperty("os.name").trim().toLowerCase().indexOf("win") < 0) && (System.getProperty("mrj.version") == null)) {
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            } else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }

            //use the text field font for all font defaults
            Enumeration keys = UIManager.getDefaults().keys();
            // Each defaults key ending in ".font" or "Font", apart from those starting with
            // "class" or "javax", is set to the captured text field font. For example
            // "Button.font" is cut before ".font" and rebuilt to the same key.
            while (keys.hasMoreElements()) {
                String key = keys.nextElement().toString();
                if (key.endsWith(".font") && !key.startsWith("class") && !key.startsWith("javax")) {
                    int fontstart = key.indexOf(".font");
                    UIManager.put(key.substring(0,fontstart) + ".font", textfont);
                } else if (key.endsWith("Font") && !key.startsWith("class") && !key.startsWith("javax")) {
                    int fontstart = key.indexOf("Font");
                    UIManager.put(key.substring(0,fontstart) + "Font", textfont);
                }
            }

        } catch (Exception e) {
            new GarverenGUIError(e);
        }

        // Standard error is wrapped before the GUI is built, so later error output goes through
        // GarverenErrStream.
        GarverenErrStream est = new GarverenErrStream(System.err);
        System.setErr(est);

        Garveren garveren = new Garveren(args);
    }

    /**
     * The range covers ports 9910 to 9939, since both loops require port < END_PORT_RANGE.
     */
    protected static final int START_PORT_RANGE = 9910;
    protected static final int END_PORT_RANGE = 9940;

    /**
     * Hands the given files to an already running instance, if there is one.
     * Each path is sent as a 256 byte block, terminated by a block starting with '!'.
     * If no instance is running, a listener for later instances is started.
     */
    private boolean reusedExisting(String [] args)
    {
        // No answering instance means this process becomes the listener; returning false lets the
        // constructor build the GUI.
        Socket s = getConnection();
        if (s == null)
        {
            ExistingThread et = new ExistingThread();
            et.start();
            return false;
        }
        // A running instance with no files to open is left alone and this process still builds its
        // own GUI, but without a listener.
        if (args.length == 0)
        {
            closeQuietly(s);
            return false;
        }
        //garveren running
        try
        {
            // Each absolute path, encoded in the default charset, is copied into a zeroed 256-byte
            // block. A path longer than 256 bytes makes the copy throw, which is reported, and
            // false is returned.
            byte[] b = new byte[256];
            BufferedInputStream input = new BufferedInputStream(s.getInputStream());
            BufferedOutputStream output = new BufferedOutputStream(s.getOutputStream());
            for (int i=0; i<args.length; i++)
            {
                byte [] bs = new File(args[i]).getAbsolutePath().getBytes();
                Arrays.fill(b, (byte) 0);
                for (int j=0; j<bs.length; j++)
                {
                    b[j] = bs[j];
                }
                output.write(b);
            }
            // The end marker needs only '!' in the first byte; the listener ignores the remaining
            // bytes left from the last path.
            b[0] = '!';
            output.write(b);
            output.flush();
            return true;
        }
        catch (Exception e)
        {
            new GarverenGUIError(e);
            return false;
        }
        finally
        {
            closeQuietly(s);
        }
    }

    /**
     * Any IOException on close is ignored, so cleanup never interrupts the caller.
     */
    private static void closeQuietly(Socket s)
    {
        try
        {
            s.close();
        }
        catch (IOException e)
        {
        }
    }

    /**
     * Looks for a running instance on the local ports by sending '?' and expecting '!' back.
     */
    private Socket getConnection()
    {
        // Ports are tried upward from START_PORT_RANGE. A peer counts as an instance only if it
        // answers a '?' block with a block starting with '!'.
        Socket s = null;
        int port = START_PORT_RANGE;
        byte b [] = new byte[256];
        while (s==null && port<END_PORT_RANGE)
        {
            try
            {
                s = new Socket("localhost", port);
                BufferedInputStream input = new BufferedInputStream(s.getInputStream());
                BufferedOutputStream output = new BufferedOutputStream(s.getOutputStream());
                b[0] = '?';
                output.write(b);
                output.flush();
                // Gives the peer 50 ms to reply before checking for data.
                Thread.sleep(50);
                // A silent peer ends the whole search with null instead of trying the next port.
                if (input.available() <= 0)
                {
                    closeQuietly(s);
                    return null;
                }
                input.read(b,0,256);
                if (b[0] == '!')
                {
                    return s;
                }
                closeQuietly(s);
                s = null;
                port++;
            }
            catch (IOException e)
            {
                // Any IOException, such as a refused connection, ends the search, so later ports
                // are not tried.
                port = END_PORT_RANGE;
            }
            catch (Exception e)
            {
                // Other exceptions, such as an interrupted sleep, move on to the next port.
                port++;
            }
        }
        return s;
    }

    /**
     * Serves later instances: the constructor binds a loopback ServerSocket with backlog 50 to the
     * first port in range that accepts it. The thread is a daemon, so it does not keep the JVM
     * alive. If no port binds, socket stays null and run returns at once.
     */
    private class ExistingThread extends Thread
    {
        ServerSocket socket = null;
        public ExistingThread()
        {
            super();
            setDaemon(true);
            int port = START_PORT_RANGE;
            while (socket==null && port<END_PORT_RANGE)
            {
                try
                {
                    socket = new ServerSocket(port, 50, InetAddress.getByName("localhost"));
                    port++;
                }
                catch (Exception e)
                {
                    port++;
                }
            }
        }

        /**
         * Connections are handled one at a time. The handler waits for the first block, discards
         * any extra bytes already available, answers '?' with '!', then reads path blocks until
         * end of stream or a block starting with '!'.
         */
        public void run()
        {
            while (socket != null)
            {
                Socket s = null;
                try
                {
                    s = socket.accept();
                    BufferedInputStream input = new BufferedInputStream(s.getInputStream());
                    BufferedOutputStream output = new BufferedOutputStream(s.getOutputStream());
                    // Polls every 10 ms until the client has sent at least one byte.
                    while (input.available() < 1)
                    {
                        sleep(10);
                    }
                    byte [] b = new byte[256];
                    input.read(b,0,256);
                    input.skip(input.available());
                    if (b[0] == '?')
                    {
                        b[0] = '!';
                        output.write(b);
                        output.flush();
                    }
                    boolean finished = false;
                    while (!finished)
                    {
                        if (input.read(b,0,256) < 0 || b[0] == '!')
                        {
                            finished = true;
                        }
                        else
                        {
                            new String(b);
                            int len = 0;
                            // The path ends at the first zero byte, or after 256 bytes;
                            // "/tmp/a.prj" followed by zeros gives len 10.
                            while (len < b.length && b[len] != 0)
                            {
                                len++;
                            }
                            mainFrame.createProjectFrames(new File(new String(b, 0, len)));
                        }
                    }
                }
                catch (Exception e)
                {
                    // The error is printed and the loop goes back to accepting the next
                    // connection.
                    e.printStackTrace();
                }
                finally
                {
                    if (s != null)
                    {
                        closeQuietly(s);
                    }
                }
            }
        }
    }

    /**
     * Returns whether this is a beta version.
     * @return <CODE>true</CODE> if this is a beta version.
     */
    public static boolean isBeta()
    {
        // Checks a fixed version string for "beta"; "7.3" contains none, so this returns false.
        return "7.3".toLowerCase().indexOf("beta") >= 0;
    }
}
