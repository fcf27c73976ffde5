/*
 * Starts the desktop GUI. startGarveren checks the JVM, requires the com.garveren.GUI property to
 * be "running", and probes the license by creating and deleting a Domain before it constructs
 * Garveren. The constructor first tries to hand its command-line files to an instance already
 * listening on a loopback port from 9910 to 9939; if that succeeds the process exits, and if no
 * instance answered it starts a daemon server thread so later launches can pass files here. It
 * then loads settings, builds the main frame, shows license terms on a first run outside Windows,
 * overrides the UI fonts and opens projects and files. In a finally block it marks the GUI as
 * running and checks for updates. Every socket message is a fixed 256-byte block: '?' probes, '!'
 * answers the probe or ends a file list, and any other block holds one zero-padded absolute path.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.EventTracking;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionExpiredLicense;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionInvalidLicense;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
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
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class Garveren {

    /**
     * Left false, so the frame is validated rather than packed after the network frame is created.
     */
    boolean packFrame = false;

    public static final String USERHOME = resolveUSERHOME();
    public static GarverenGUIFrame mainFrame = null;
    protected static Toolkit toolkit;
    public static HelpManager helpManager = new HelpManager();
    public static SettingsParser prefManager = null;
    /**
     * Evaluated once at class initialization: true when either Platform flag is set or the
     * USEPROJECTFRAME system property is exactly "1". USEPROJECTFRAME also requires that the dot
     * file does not disable projects.
     */
    public static final boolean CAN_ENABLE_PROJECTS = Platform.openness || Platform.selsus || System.getProperty("USEPROJECTFRAME", "0").equals("1");
    public static final boolean USEPROJECTFRAME = CAN_ENABLE_PROJECTS && !GarverenGUIFrame.projectsDisabledInDotFile();
    /**
     * Starts from the dot file alone, without the CAN_ENABLE_PROJECTS test that USEPROJECTFRAME
     * applies.
     */
    public static boolean preferencesFileUseProjectFrameNextTime = !GarverenGUIFrame.projectsDisabledInDotFile();  // can be turned Off or On for next time if different from current
    public static EventTracking eventHistory = null;
    
    public static boolean said_hello = false ;

    /**
     * On Windows USERPROFILE is preferred, and user.home is used when it is unset or on other
     * platforms. A nonempty result gets a trailing separator, so "/home/u" becomes "/home/u/". A
     * null or empty value comes back unchanged.
     */
    private static String resolveUSERHOME() {
        String userHomeDir = null;

        if (Platform.windows) {
            userHomeDir = System.getenv("USERPROFILE");
        }

        if (userHomeDir == null) {
            userHomeDir = System.getProperty("user.home");
        }

        // Make sure the path ends with a separator
        if (userHomeDir != null && userHomeDir.length() > 0) {
            String filesep = System.getProperty("file.separator");
            if (!userHomeDir.substring(userHomeDir.length() - 1).equals(filesep))
                userHomeDir += filesep;
        }

        return userHomeDir;
    }

    public static void Hello() {
        said_hello = true;
    }

    /**
     * Reads the preferences through prefManager, so it must run after the SettingsParser has been
     * created. The menu bar properties are set only when the theme preference is off.
     */
    private void setMacStuffAfterThemeLoading() {
        if (!Garveren.getPreferences().useTheme){
            System.setProperty("apple.laf.useScreenMenuBar", "true");// This call is necessary to make the OSX menubar appear
            System.setProperty("com.apple.macos.useScreenMenuBar", "true");
           
        }
    }

   /**
    * True only when the com.garveren.GUI property is exactly "running". Comparing on the literal
    * keeps an unset property from throwing.
    */
   private static boolean getMessageFromHGAPI(){
   		return "running".equals(System.getProperty("com.garveren.GUI"));	
    }
    
    //Construct the application
    public Garveren(String args[]) {
        boolean skipReuseExisting = false;
        boolean runmode = false;
        boolean noupdatecheck = false;

        // Scanned before any settings load, so a launch that hands its files to another instance
        // never builds frames of its own.
        for ( int a = 0; a < args.length; a ++ ){
            if ( args[a].equals("-skipreuseexisting") )
                skipReuseExisting = true;
        }

        if ( !skipReuseExisting && reusedExisting(args) ){
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            System.exit( 0 );
            return;
        }

        // Must precede setMacStuffAfterThemeLoading and every getPreferences call, because they
        // dereference prefManager.
        prefManager = new SettingsParser();
        setGarverenHome();
        
        mainFrame = GarverenGUIFrame.getInstance();

        mainFrame.addDesktopDragAndDropListener();

	setMacStuffAfterThemeLoading();


        try {
            // The inner try turns any startup exception into an error dialog. The outer try exists
            // only for its finally block.
            try {
                // centre the license terms frame.
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

                // Outside Windows, the license terms appear while ~/.garveren does not exist, and
                // declining them exits. The dialog is centred: a 1920-wide screen and a 600-wide
                // dialog give x = 660.
                if ( !Platform.windows ) {

                    String filesep = System.getProperty("file.separator");
                    String homepath = System.getProperty("user.home");
                    File dotfile = new File(homepath + filesep + ".garveren");

                    // SettingsParser has already written the file on first run; the frame knows.
                    if ( !dotfile.exists() || mainFrame.noDotFileFound() ) {
                        LicenseTerms acceptLof = new LicenseTerms(true);
                        Dimension myDims = acceptLof.getSize();
                        acceptLof.setLocation((screenSize.width - myDims.width) / 2,
                                (screenSize.height - myDims.height) / 2);
                        acceptLof.setVisible(true);
                        if ( !acceptLof.accept() )
                            System.exit(0);
                    }
                }

                // allow the font size to be reduced if the flag in the preferences is enabled.
                FontUIResource font = (FontUIResource) UIManager.get("TextField.font");
                if ( mainFrame.preferences.use_fixed_font_size ){
                     font = new FontUIResource(font.getFontName(),font.getStyle(), Math.max(11, Math.min(12, font.getSize())));
                }
                Enumeration defaults = UIManager.getDefaults().keys();
                while (defaults.hasMoreElements()) {
                    String nam = defaults.nextElement().toString();
                    if (nam.endsWith(".font") && !nam.startsWith("class") && !nam.startsWith("javax"))
                        UIManager.put(nam.substring(0,nam.indexOf(".font"))+".font",font);
		    else if (nam.endsWith("Font") && !nam.startsWith("class") && !nam.startsWith("javax"))
		    	UIManager.put(nam.substring(0,nam.indexOf("Font"))+"Font",font);

                }

		// Everything below runs only when the default project's network frame was created.
		// Otherwise control goes straight to the finally block.
		if (mainFrame.createNetworkFrame(mainFrame.getDefaultProject())) {

		    mainFrame.startAutoSaver();

		    if ( packFrame )
			mainFrame.pack();
		    else
			mainFrame.validate();

		    // Bounds are restored from null when there is no dot file or it held no bounds.
		    if (mainFrame.noDotFileFound() || !mainFrame.gotBoundsFromDotFile())
			mainFrame.restoreHGUIBounds(null);

		    SplashScreen splashscreen = null;
		    {
			splashscreen = new SplashScreen();

			// -D, -ea and launcher-class arguments are skipped because they can arrive among the
			// program arguments. Every other unrecognized argument is opened as a file before the
			// splash screen runs.
			for ( int i = 0; i < args.length; i++ ){
			    if ( args[i].equals("-runmode") )
				runmode = true;
			    else if ( args[i].equals("-noupdatecheck") )
				noupdatecheck = true;
			    else if ( args[i].equals("-skipreuseexisting"))
				continue;
			    else if(args[i].startsWith("-D"))
				continue;
			    else if(args[i].startsWith("-ea"))
				continue;
			    else if(args[i].endsWith(GarverenLauncher.class.getName()))
				continue;
			    else	{
				File filepath = new File(args[i]);
				mainFrame.createNetworkFrames( filepath );
			    }
			}

			splashscreen.run();

		    }

		    mainFrame.setVisible(true);

                    // invokeLater only queues the task, so this catch sees only failures to queue
                    // it. An exception inside selectNetworkFrame happens later on the event
                    // thread.
                    try {

			SwingUtilities.invokeLater( new Runnable(){
				public void run(){
				    mainFrame.selectNetworkFrame();
				}
			    });

                    } catch ( Exception e ) {

                        d.log("\t\tinside GarverenConstructor... Exception - cannot select nwf");
                        new GarverenGUIError(GarverenGUIConstants.get("str_first_proj_frame_could_not_be_selected"));
                    }

		    mainFrame.updateBackground();

		    mainFrame.invalidate();
		    mainFrame.repaint();

		    // Pushed after setup, so from here on every event is dispatched through the
		    // WaitCursorEventQueue.
		    WaitCursorEventQueue waitcursoreventqueue = new WaitCursorEventQueue(1000);
		    EventQueue eventqueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
		    eventqueue.push(waitcursoreventqueue);

		    // Queued behind the selection task above. Each open network frame is selected in turn
		    // and its run menu item is clicked.
		    if( runmode ){
			SwingUtilities.invokeLater( new Runnable() {
				public void run() {

				    for( GarverenNetworkFrame nwf : mainFrame.getNetworkFrames() ) {
					mainFrame.selectNetworkFrame( nwf );
					mainFrame.runNetworkMenuItem.doClick();
				    }
				}
			    });
		    }
		}
            } catch ( Exception e ) {
                if ( d.isDebugMode() )
                    e.printStackTrace();

                GarverenGUIError error = new GarverenGUIError(e);
            }
        } finally {
            // Always mark the GUI as running and show the main frame, even after runtime exceptions.
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            if (mainFrame!=null)
                mainFrame.paintAll(mainFrame.getGraphics()); 
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    if (mainFrame != null) {
                        mainFrame.validate();
                        mainFrame.repaint();
                    }
                }
            });
            // noupdatecheck is set only inside the argument loop, which runs only when the default
            // network frame was created. If that failed, the update check runs even with
            // -noupdatecheck.
            if (mainFrame!=null && noupdatecheck == false)  {// Here is the updatecheck..
                UpdateAndNotificationChecker updater = new UpdateAndNotificationChecker();
                updater.checkForUpdateAndNotifications();
            }

            GarverenGUIUtils.configureJComboBoxScrolling();
 
            // A failure here is only logged, so the constructor still completes.
            try {
                eventHistory =  new EventTracking(Toolkit.getDefaultToolkit(), mainFrame);
            }
            catch ( Exception e ) {
                d.log(e);
            }
        }
    }


    /**
     * Uses the preferred size for a JComponent and the current size for anything else, then
     * centres it on mainFrame in screen coordinates. A frame at (100,50) sized 800x600 with a
     * 200x100 component gives (400,300). mainFrame must already be set.
     */
    public static Point getCenterPoint( Component w ) {
        final Dimension d;

        if ( w instanceof JComponent )
            d = w.getPreferredSize();
        else
            d = w.getSize();

        int cx = mainFrame.getWidth() / 2 - d.width / 2;
        int cy = mainFrame.getHeight() / 2 - d.height / 2;

        return new Point(mainFrame.getX() + cx, mainFrame.getY() + cy);
    }

    /**
     * Copies the HUGINHOME system property and appends a separator if it lacks one. When the
     * property is unset the value stays null and "HUGINHOME= null" is logged.
     */
    private final static void setGarverenHome() {
        GarverenGUIConstants.HUGINHOME = System.getProperty( "HUGINHOME" );
        if ( GarverenGUIConstants.HUGINHOME != null && GarverenGUIConstants.HUGINHOME.length() > 0 ) {
            String filesep = System.getProperty( "file.separator" );
            if ( !GarverenGUIConstants.HUGINHOME.substring( GarverenGUIConstants.HUGINHOME.length() - 1 ).equals( filesep ) )
                GarverenGUIConstants.HUGINHOME += filesep;
        }
        d.log( "HUGINHOME= " + GarverenGUIConstants.HUGINHOME );
    }

    /**
     * Order matters: the locale is set first, then the JVM and API checks run, and System.err is
     * wrapped before the license probe so later errors go through GarverenErrStream. An expired or
     * invalid license marks the GUI running, shows an error and exits with status 0. Any other
     * ExceptionGarveren only shows an error and returns without building the GUI.
     */
    public static void startGarveren(String args[]) {
        Locale.setDefault(Locale.US);

        JavaCheck.checkIfJVMisAcceptable();

        if( !getMessageFromHGAPI() ){
            d.log("\tinside startGarveren.... No Message from API");
            JOptionPane.showMessageDialog(null, "Cannot initialize GARVEREN API", "Error", JOptionPane.ERROR_MESSAGE);

            d.log("\texiting");
            System.exit(1);
        }

        System.setErr(new GarverenErrStream(System.err));

        try {
            Domain aDom = new Domain();
            aDom.delete();  // validates the license
        } catch ( ExceptionExpiredLicense e1 ) {
            d.log( "\tinside startGarveren.... License Exception Expired" );
            GarverenGUIUtils.setRunningAndValidateAPIVersion();

            GarverenGUIError error = new GarverenGUIError(GarverenGUIConstants.get("str_license_expired"), true);
            System.exit(0);
            return;
        } catch ( ExceptionInvalidLicense e1 ) {
            d.log( "\tinside startGarveren.... License Exception Invalid" );
            GarverenGUIUtils.setRunningAndValidateAPIVersion();

            GarverenGUIError error = new GarverenGUIError(GarverenGUIConstants.get("str_no_valid_license_data_found"), true);
            System.exit(0);
            return;
        } catch ( ExceptionGarveren e ) {
            d.log( "\tinside startGarveren.... General Exception on HGAPI issues" );
            GarverenGUIError error = new GarverenGUIError(e);
            return;
        } 
        
        new Garveren(args);
        // Reached only when the constructor returns, which does not happen when the files were
        // handed to an existing instance.
        GarverenHelpConstants.checkHelpConstants();
    }

    public static Preferences getPreferences() {
        return Garveren.prefManager.getPreferences();
    }


    /**
     * Returns true only when a running instance received the files. If nothing answered, the
     * server thread starts and false is returned. If an instance answered but there are no
     * arguments, the socket is closed and false lets this process start a second GUI without a
     * server thread.
     */
    private boolean reusedExisting(String[] args) {
        byte[] bytes = null;
        byte[] wtext = new byte[256];

        Socket clientsocket = getConnection();

        if (clientsocket == null) {
            ExistingThread e = new ExistingThread();

            e.start();
        } else {
            if (args.length == 0) {
                try {
                    clientsocket.close();
                } catch (IOException ignored) {
                }
                return false;
            }

            try {
                BufferedInputStream in = new BufferedInputStream(clientsocket.getInputStream());
                BufferedOutputStream out = new BufferedOutputStream(clientsocket.getOutputStream());

                for (int i = 0; i < args.length; i++) {
                    // Each path goes in its own zeroed 256-byte block. The receiver trims the
                    // padding off when it rebuilds the string, and both sides use the default
                    // charset.
                    bytes = new File(args[i]).getAbsolutePath().getBytes();

                    Arrays.fill(wtext, (byte) 0);
                    for (int j = 0; j < bytes.length; j++)
                        wtext[j] = bytes[j];
                    out.write(wtext);
                    out.flush();
                } 
                // '!' marks the end of the file list
                wtext[0] = 33; 
                out.write(wtext);
                out.flush();
            } catch (Exception e1) {
                GarverenGUIError error = new GarverenGUIError(e1);
                try {
                    clientsocket.close();
                } catch (IOException ignored) {
                }
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Probes the loopback ports from START_PORT_RANGE upward. Silence after 50 ms counts as no
     * running instance. An IOException such as a refused connection ends the search at once;
     * other exceptions, and a reply other than '!', move on to the next port.
     */
    private Socket getConnection() {
        Socket clientsocket = null;
        int porttry = START_PORT_RANGE; byte[] wtext = new byte[256];

        while  ( ((clientsocket == null) && (porttry < END_PORT_RANGE))) {

            try {
                clientsocket = new Socket(InetAddress.getByName(null), porttry);

                BufferedInputStream in = new BufferedInputStream(clientsocket.getInputStream());
                BufferedOutputStream out = new BufferedOutputStream(clientsocket.getOutputStream());

                // send '?' and expect '!' from a running instance
                wtext[0] = 63;
                out.write(wtext);
                out.flush();
                Thread.sleep(50);

                // Returns without trying higher ports, so only a listener that answers within the
                // 50 ms sleep counts.
                if (in.available() <= 0) {
                    try {
                        clientsocket.close();
                    } catch (IOException ignored) {
                    }
                    return null;
                }
                // A single read may deliver fewer than 256 bytes; only byte 0 is tested against
                // '!'.
                in.read(wtext, 0, 256);

                if (wtext[0] == 33) {
                    d.log("Connection established between ClientSocket and ServerSocket, Port: " + porttry);
                    return clientsocket;
                }
                Socket other = clientsocket;
                clientsocket = null;
                porttry++;
                other.close();
            } catch (IOException ioe) {
                // A failed connect leaves clientsocket null. Jumping porttry to the end stops the
                // loop, so the method returns null.
                porttry=END_PORT_RANGE; 
            } catch (Exception e) {
                porttry++;
            }
        }
        return clientsocket;
    }

    /**
     * Handles one client connection at a time, accepting until the thread ends.
     */
    private class ExistingThread extends Thread {
        ServerSocket socket = null;


        /**
         * Binds the first free loopback port in the range. As a daemon thread it does not keep the
         * JVM alive. If every port is taken the socket stays null and run returns at once.
         */
        public ExistingThread() {
            setDaemon(true);
            int porttry = START_PORT_RANGE;
            while ( ((this.socket == null) && (porttry < END_PORT_RANGE))) {
                try {
                    this.socket = new ServerSocket(porttry, 0, InetAddress.getByName(null));
                    d.log("ServerSocket for GARVEREN created at port: " + porttry);
                    porttry++;
                } catch (Exception e) {
                    porttry++;
                } 
            } 
        } 

        /**
         * Polls every 10 ms until data arrives, then reads a full 256-byte block. A '?' probe is
         * echoed back with '!' in byte 0. Blocks are then read until a '!' block or a short read
         * at end of stream, and each path is opened on the event thread. An exception only logs
         * and closes this client, and the loop goes on to accept the next one.
         */
        public void run() {
            while (this.socket != null) {
                Socket client = null;
                try {
                    client = this.socket.accept();
                    d.log("Connection established to ServerSocket");

                    BufferedInputStream in = new BufferedInputStream(client.getInputStream());
                    BufferedOutputStream out = new BufferedOutputStream(client.getOutputStream());

                    while (in.available() < 1)
                        sleep(10);
                    byte[] wtext = new byte[256];
                    for (int n = 0, r = 0; n < 256 && (r = in.read(wtext, n, 256 - n)) >= 0; n += r);
                    // Drops any extra buffered bytes after the probe. A client using getConnection
                    // sends paths only after the '!' reply, so none are lost here.
                    in.skip(in.available());

                    if (wtext[0] == 63) {
                        d.log("Flushing '!'");
                        wtext[0] = 33;
                        out.write(wtext);
                        out.flush();
                    } 

                    d.log("Have responded to client");
                    boolean endoffiles = false;

                    while (!endoffiles) {
                        int size = 0;
                        for (int r = 0; size < 256 && (r = in.read(wtext, size, 256 - size)) >= 0; size += r);
                        d.log("Bytes read: " + size);
                        // A short count means read returned -1 because the client closed before a
                        // full block arrived.
                        if (size < 256)
                            break;
                       
                        d.log("just read: " + Arrays.toString(wtext));
                        if (wtext[0] == 33) {
                            d.log("End of files");
                            endoffiles = true;


                        } else {
                            d.log("Creating network frame from filepath: " + new String(wtext).trim());
                            // trim removes the trailing zero bytes along with whitespace, because
                            // it strips every character up to U+0020.
                            final String filepath = new String(wtext).trim();
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    mainFrame.createNetworkFrames(new File(filepath));
                                }
                            });
                        } 
                    } 
                } catch (Exception e) {
                    d.log(Arrays.toString( e.getStackTrace() ));
                } finally {
                    if (client != null) {
                        try {
                            client.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } 
        } 
    } 
    /**
     * The client and server share these bounds. The end bound is exclusive, giving 30 ports from
     * 9910 to 9939.
     */
    protected static final int START_PORT_RANGE = 9910; protected static final int END_PORT_RANGE = 9940;

    public static boolean isBeta() {

        // Tests the fixed string "9.8" for "beta", so as written the method returns false.
        if ("9.8".toLowerCase().indexOf("beta") >= 0) {
            return true;
        } 
        else {
            return false;
        }
    }

}
