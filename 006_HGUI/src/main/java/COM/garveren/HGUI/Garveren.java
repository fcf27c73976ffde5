/*
 * Starts the Swing application and hands file arguments to an already running copy when one
 * answers on a localhost port from 9910 to 9939. main picks the look and feel and fonts, routes
 * standard error through GarverenErrStream, then runs the constructor. The constructor first calls
 * reusedExisting. If another copy answers and there are files to open, they are sent to it and
 * this start-up ends; otherwise the main frame is built, sized and shown. Both sides exchange
 * fixed 256-byte blocks: a '?' probe answered by '!', one zero-padded absolute path per block, and
 * a block starting with '!' to end. The static mainFrame is shared by the listener thread, the
 * constructor and getCenterPoint.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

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

// The Garveren class contains all the startup code.
public class Garveren {
    /**
     * When true the main frame is packed to its preferred size; when false, as set here, it keeps
     * its current size and is only validated.
     */
    boolean packFrame = false;
    /**
     * Set by the constructor and read from the listener thread, getCenterPoint and the finally
     * block; it stays null until GarverenGUIFrame is built, and getCenterPoint needs it set.
     */
    protected static GarverenGUIFrame mainFrame = null;
    protected static Toolkit toolkit;
    protected static HelpManager helpManager = new HelpManager();
    /**
     * Both the listener and the client probe scan from START_PORT_RANGE up to but not including
     * END_PORT_RANGE, so ports 9910 to 9939.
     */
    protected static final int START_PORT_RANGE = 9910;
    protected static final int END_PORT_RANGE = 9940;

    /**
     * Listener run by a copy that found no other copy. As a daemon thread it never keeps the JVM
     * alive on its own. It serves one client connection at a time and opens the files each client
     * sends.
     */
    private class ExistingThread extends Thread {
        ServerSocket socket = null;

        public ExistingThread() {
            setDaemon(true);
            int covered = START_PORT_RANGE;

            while( socket == null && (covered < END_PORT_RANGE) ) {
                try {
                    // covered is advanced inside the call, so a port that fails to bind still
                    // moves the scan on; if all 30 fail, socket stays null and run returns at
                    // once.
                    socket = new ServerSocket(covered++, 50, InetAddress.getByName("localhost"));
                } catch( Exception e1 ) {

                }
            }
        }

        /**
         * Serves connections one after another; any exception while serving one is printed and the
         * loop goes back to accept.
         */
        public void run() {
            while( socket != null ) {
                try {
                    Socket socket = this.socket.accept();
                    BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                    BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());

                    // Polls every 10 ms until the first bytes arrive, so the probe block is not
                    // read before the client has written it.
                    while( in.available() < 1 ) {
                        sleep(10);
                    }
                    byte[] b = new byte[256];
                    readBlock(in, b);
                    // Drops whatever else is already buffered beyond the first 256-byte block
                    // before replying.
                    in.skip(in.available());
                    // Only a '?' probe gets an answer: the same block sent back with its first
                    // byte changed to '!', which is what getConnection checks for.
                    if( b[0] == '?' ) {
                        b[0] = '!';
                        out.write(b);
                        out.flush();
                    }
                    boolean cont = true;

                    while( cont ) {
                        // A short block means the client closed the connection, and a leading '!'
                        // is the end marker; either one ends this client's session.
                        if( readBlock(in, b) < b.length || b[0] == '!' ) {
                            cont = false;
                        } else {
                            // The path runs up to the first zero byte, or all 256 bytes if there
                            // is none, and is decoded with the platform default charset, as the
                            // sender encoded it.
                            int len = 0;
                            while( len < b.length && b[len] != 0 ) len++;
                            String fileName = new String(b, 0, len);
                            final File file = new File(fileName);
                            // Frames are created on the Swing event thread, because this code runs
                            // on the listener thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                        public void run() {
                                            mainFrame.createProjectFrames(file);
                                        }
                                    });
                        }
                    }
                    socket.close();
                } catch( Exception e1 ) {
                    e1.printStackTrace();
                }
            }
        }
    } // ExistingThread

    /**
     * Class should be launched with arguments representing files to open.
     */
    public Garveren(String[] args) {
        boolean aquaLnF = false;
        // Windows is detected from os.name; only off Windows are the license dialog and splash
        // screen shown, and only on Windows is NetworkModel.setRunning called.
        boolean windowsLnF = System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0;

        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("com.apple.macos.useScreenMenuBar", "true");

        // When another copy took the files, this instance builds no frame and the constructor
        // returns.
        if( reusedExisting(args) ) {
            if( windowsLnF ) NetworkModel.setRunning();
            return;
        }

        try {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            if( !windowsLnF ) {
                String dotFilePath = System.getProperty("user.home");

                // The license is shown only while ~/.garveren does not exist; declining it exits
                // the JVM before any frame is built.
                if( !(new File(dotFilePath + System.getProperty("file.separator") + ".garveren")).exists() ) {
                    // First use of Garveren on this machine, show the Garveren license terms;
                    LicenseTerms lt = new LicenseTerms();
                    Dimension ltSize = lt.getSize();
                    lt.setLocation((screenSize.width - ltSize.width) / 2, (screenSize.height - ltSize.height) / 2);
                    lt.setVisible(true);
                    if( !lt.accept() )
                        System.exit(0);
                }
            }
            // Calling the constructor of GarverenGUIFrame simply because we want to
            // read the dot.garveren file before displaying the mainFrame
            mainFrame = new GarverenGUIFrame();
            mainFrame.createProjectFrame();
            mainFrame.startAutoSaver();

            // Validate frames that have preset sizes
            // Pack frames that have useful preferred size info, e.g. from their layout
            if( packFrame ) {
                mainFrame.pack();
            } else {
                mainFrame.validate();
            }

            // Center the window if not read from the dot.garveren file
            if( mainFrame.noDotFileFound() || !mainFrame.gotBoundsFromDotFile() ) {
                // Example: on a 1280x800 screen a 1400x700 frame is cut to 1280 wide and placed at
                // (0, 50).
                Dimension frameSize = mainFrame.getSize();

                if( frameSize.height > screenSize.height ) {
                    frameSize.height = screenSize.height;
                }
                if( frameSize.width > screenSize.width ) {
                    frameSize.width = screenSize.width;
                }
                mainFrame.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
                mainFrame.setSize(frameSize.width, frameSize.height);
            }

            SplashScreen splash = null;

            // The splash is created before the file arguments are opened and run only after they
            // are, just before the frame shows.
            if( !windowsLnF ) {
                splash = new SplashScreen();
            }

            // Each argument becomes a File resolved against the working directory.
            for( int i = 0 ; i < args.length ; i++ ) {
                mainFrame.createProjectFrames(new File(args[i]));
            }

            if( !windowsLnF ) {
                splash.run();
            }
            mainFrame.setVisible(true);

            try {
                // Selecting the first project frame is deferred to the event thread so it runs
                // after the frame has been made visible.
                SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                mainFrame.selectProjectFrame();
                            }
                        });
            } catch( Exception e ) {
                new GarverenGUIError(GarverenGUIConstants.get("str_first_proj_frame_could_not_be_selected"));
            }

            mainFrame.updateBackground();
            mainFrame.invalidate();
            mainFrame.repaint();

            // Add event queue
            WaitCursorEventQueue weq = new WaitCursorEventQueue(1000);
            // Pushed last, so every later event is dispatched through WaitCursorEventQueue.
            Toolkit.getDefaultToolkit().getSystemEventQueue().push(weq);
        } catch( Exception e ) {
            new GarverenGUIError(e);
        } finally {
            // Runs on Windows whether start-up succeeded or threw.
            if( windowsLnF ) NetworkModel.setRunning();

            // The update check also runs after a start-up failure, provided the frame itself was
            // created.
            if( (mainFrame != null) && mainFrame.preferences.check_update ) {
                ApplicationUpdater.checkUpdate();
            }
        }

        // Ensure that everything is painted before running
        if( mainFrame != null ) {
            // paintAll draws the whole frame at once before the constructor returns.
            mainFrame.paintAll(mainFrame.getGraphics());
            mainFrame.validate();
            mainFrame.repaint();
        }
    }

    /************************************************************
     ************************************************************
     *                      static Component getCenterPoint
     * Calculates the center point of a component.
     * Used for other dialoges positioning.<BR><BR>
     */
    public static Point getCenterPoint(Component comp) {
        // Get the size of the component
        Dimension dim;

        // Preferred size is used for Swing components and the actual size otherwise; the result
        // centers comp over mainFrame.
        if( comp instanceof JComponent ) {
            dim = ((JComponent) comp).getPreferredSize();
        } else {
            dim = comp.getSize();
        }

        // Determine the new location of the window
        int x = mainFrame.getWidth() / 2 - dim.width / 2;
        int y = mainFrame.getHeight() / 2 - dim.height / 2;

        // Example: a frame at (100, 50) sized 800x600 and a 200x100 dialog give x = 300, y = 250
        // and the point (400, 300).
        return new Point(mainFrame.getX() + x, mainFrame.getY() + y);
    }

    /************************************************************
     ************************************************************
     * Main method
     */
    public static void main(String[] args) {
        // Any failure here, such as TextField.font not being a FontUIResource, shows an error and
        // skips the rest of this setup, but start-up still goes on.
        try {
            // set default look and feel to the system look and feel
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

            FontUIResource defaultFont = (FontUIResource) UIManager.get("TextField.font");

            // Use the default Metal theme when not running on Mac OS.
            if( System.getProperty("mrj.version") == null ) {
                MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());
            }

            // If a Motif LnF is installed and we are neither on Windows nor on Mac OS,
            // we use the cross platform LnF instead of the system LnF.
            boolean foundMotif = false;
            UIManager.LookAndFeelInfo[] info = UIManager.getInstalledLookAndFeels();

            for( int i = 0 ; (i < info.length) && !foundMotif ; i++ ) {
                if( info[i].getName().toLowerCase().indexOf("motif") >= 0 ) {
                    foundMotif = true;
                }
            }
            if( foundMotif && (System.getProperty("os.name").trim().toLowerCase().indexOf("win") < 0) && (System.getProperty("mrj.version") == null) ) {
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            } else {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }

            // Use the text field font for all font entries of the defaults table:
            final Enumeration clk = UIManager.getDefaults().keys();

            while( clk.hasMoreElements() ) {
                String key = clk.nextElement().toString();

                // Keys starting with "class" or "javax" are left alone. For "Label.font" the index
                // is 5, so the same key is rebuilt and its font replaced with the text field font.
                if( key.endsWith(".font") && !key.startsWith("class") && !key.startsWith("javax") ) {
                    int index = key.indexOf(".font");

                    UIManager.put(key.substring(0, index) + ".font", defaultFont);
                } else if( key.endsWith("Font") && !key.startsWith("class") && !key.startsWith("javax") ) {
                    int index = key.indexOf("Font");

                    UIManager.put(key.substring(0, index) + "Font", defaultFont);
                }
            }
        } catch( Exception e ) {
            new GarverenGUIError(e);
        }

        // Redirect standard error through GarverenErrStream
        System.setErr(new GarverenErrStream(System.err));

        // start Garveren
        new Garveren(args);
    }

    /************************************************************
     *                   private boolean reusedExisting
     * Checks whether any existing version of Garveren should be used to act as
     * Garveren.
     */
    private boolean reusedExisting(String[] args) {
        // Returns true only when a running copy answered and every path was sent; with no answer
        // it starts this copy's own listener and returns false.
        Socket socket = getConnection();

        if( socket == null ) {
            new ExistingThread().start();
            return false;
        }

        // With no files to hand over, the connection is closed and false returned, so this copy
        // builds its own frame without starting a listener.
        if( args.length == 0 ) {
            closeQuietly(socket);
            return false; // no need to continue, nothing to open.
        }

        try {
            byte b[] = new byte[256];
            BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
            BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());

            for( int i = 0 ; i < args.length ; i++ ) {
                // The absolute path is sent so it does not depend on this copy's working
                // directory.
                byte[] ab = new File(args[i]).getAbsolutePath().getBytes();

                // Clear the bytes left over from a previous, longer path
                Arrays.fill(b, (byte) 0);
                // A path longer than 256 bytes throws ArrayIndexOutOfBoundsException here, which
                // the catch turns into an error dialog and a false result.
                for( int j = 0 ; j < ab.length ; j++ ) {
                    b[j] = ab[j];
                }
                out.write(b);
            }
            // Signal last transmitt
            b[0] = '!';
            // Only the first byte is set, so the end block still carries the tail of the last path
            // after the '!'; the listener stops at the '!' and reads no further.
            out.write(b);
            out.flush();
        } catch( Exception e1 ) {
            new GarverenGUIError(e1);
            return false;
        } finally {
            closeQuietly(socket);
        }
        return true;
    }

    /**
     * Probes ports in turn and returns the open socket of the first one whose reply starts with
     * '!'; otherwise returns null.
     */
    private Socket getConnection() {
        Socket socket = null;
        int covered = START_PORT_RANGE;
        byte[] b = new byte[256];

        while( (socket == null) && (covered < END_PORT_RANGE) ) {

            try {
                // A refused connection is an IOException, which ends the whole scan in the catch
                // below, so ports after the first one without a listener are not tried.
                socket = new Socket("localhost", covered);

                BufferedInputStream in = new BufferedInputStream(socket.getInputStream());
                BufferedOutputStream out = new BufferedOutputStream(socket.getOutputStream());

                b[0] = '?';
                out.write(b);
                out.flush();
                // A peer that has not answered within 50 ms counts as absent: null is returned
                // without trying later ports.
                Thread.sleep(50); // give the other instance time to respond

                // If no port running a Garveren has been found, a running new Garveren should take over
                if( in.available() <= 0 ) {
                    closeQuietly(socket);
                    return null;
                }
                in.read(b, 0, 256);
                // A reply not starting with '!' means some other program owns this port, so the
                // next port is tried.
                if( b[0] != '!' ) {
                    closeQuietly(socket);
                    socket = null;
                    covered++;
                    continue;
                }
                return socket;
            } catch( IOException e1 ) {
                covered = END_PORT_RANGE;
            } catch( Exception e1 ) {
                // Other failures, such as an interrupted sleep, only move on to the next port.
                covered++;
            }
        }

        return socket;
    }

    /**
     * Closes s and ignores any IOException; s must not be null.
     */
    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch( IOException e ) {
        }
    }

    /**
     * Blocks until b is full or the stream ends, so a result below b.length means the peer closed.
     * Example: a peer that sends 100 bytes and closes gives 100.
     */
    private static int readBlock(BufferedInputStream in, byte[] b) throws IOException {
        int n = 0;
        while( n < b.length ) {
            int r = in.read(b, n, b.length - n);
            if( r < 0 ) break;
            n += r;
        }
        return n;
    }

    /**
     * True only if the version literal contains "beta" in any letter case.
     */
    public static boolean isBeta() {
        return "6.9".toLowerCase().indexOf("beta") >= 0;
    }
} // public class Garveren
