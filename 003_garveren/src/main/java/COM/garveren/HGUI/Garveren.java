package COM.garveren.HGUI;

import COM.garveren.Debug.EventTracking;
import COM.garveren.Debug.d;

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

public class Garveren {

	boolean packFrame = false;

	public static final String USERHOME = resolveUSERHOME();

	public static GarverenGUIFrame mainFrame = null;

	protected static Toolkit toolkit;

	protected static HelpManager helpManager = new HelpManager();

        /** denotes if project frame can 
        in general be enabled, cheap to check but is not finally representative for 
        enable of project frame, you have to check the unchanged static boolean USEPROJECTFRAME */
        public static final boolean CAN_ENABLE_PROJECTS = Platform.openness || 
                Platform.selsus || System.getProperty("USEPROJECTFRAME", "0").equals("1");

        /**
         * if package/project frame capability exists and we didn't disable it in the .garveren file, then we use it
         */
        public static final boolean USEPROJECTFRAME = CAN_ENABLE_PROJECTS 
            ? !GarverenGUIFrame.projectsDisabledInDotFile()
            : false;
        
        /** remember project frame setting for next start of Garveren */
        public static boolean preferencesFileUseProjectFrameNextTime = !GarverenGUIFrame.projectsDisabledInDotFile();
        
        /**
         * logging of an event history to keep track of what might have caused errors
         */
        public static EventTracking eventHistory = null;

	/** First local port tried for talking to an already running instance */
	protected static final int START_PORT_RANGE = 9910;

	/** End (exclusive) of the local port range */
	protected static final int END_PORT_RANGE = 9940;

	/**
	 * Resolve the user's home directory, always ending with a file separator
	 */
	private static String resolveUSERHOME() {
		String pathName = null;
		if (Platform.windows) {
			pathName = System.getenv("USERPROFILE");
		}
		if (pathName == null){
			pathName = System.getProperty("user.home");
		}
		if (pathName != null && pathName.length() > 0) {
			final String FILESEPARATOR = System.getProperty("file.separator");
			if (!pathName.substring(pathName.length() - 1).equals(FILESEPARATOR)) {
				pathName = pathName + FILESEPARATOR;
			}
		}
		return pathName;
	}

	/**
	 * Use the screen menu bar on Mac
	 */
	private static void setMacStuff() {
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("com.apple.macos.useScreenMenuBar", "true");
	} // setMacStuff


	public Garveren(String[] args){
		boolean noUpdateCheck = false;
		boolean forceNotReuseExisting = false;
		for (int i=0; i<args.length; i++){
			if (args[i].equals("-skipreuseexisting")) {
				forceNotReuseExisting = true;
			}
		}

		if (!forceNotReuseExisting) {
			if (reusedExisting(args)) {
				// We have sent our filenames to an existing 
				// GARVEREN process
				// Enable API here
				GarverenGUIUtils.setRunningAndValidateAPIVersion();
				return;
			}
		}
		try {
			Dimension screenDimension;
                        screenDimension = Toolkit.getDefaultToolkit().getScreenSize();
			if (!Platform.windows) {
				// Show license terms on first start (no .garveren file) on non windows platforms
				String userHomePath = System.getProperty("user.home");
				File garveren_dot_file = new File(userHomePath+System.getProperty("file.separator")+".garveren");
				if (!garveren_dot_file.exists()) {
					LicenseTerms licenseTerms = new LicenseTerms(true);
					Dimension size = licenseTerms.getSize();
					licenseTerms.setLocation((screenDimension.width - size.width) / 2,
									  (screenDimension.height - size.height) / 2);
					licenseTerms.setVisible(true);
					if (!licenseTerms.accept()) {
						System.exit(0);
					}
				}
			}
			// Create the main frame
			mainFrame = GarverenGUIFrame.getInstance();
			if (!mainFrame.createNetworkFrame(mainFrame.getDefaultProject())) {
				return;
			}
			mainFrame.startAutoSaver();
			if (packFrame) {
				mainFrame.pack();
			} else {
				mainFrame.validate();
			}

			if (mainFrame.noDotFileFound() || !mainFrame.gotBoundsFromDotFile()) {
				// No usable bounds from the dot file, restore default bounds
				mainFrame.restoreHGUIBounds(null);
			}
			SplashScreen ss = null;
			if (!Platform.windows) {
				// Show splash screen during startup on non windows platforms
				ss = new SplashScreen();
			}
			// Create new networks if any
			boolean runNet = false;
			for (int i=0; i<args.length; i++){
				if (args[i].equals("-runmode")) {
					runNet = true;
				} else if (args[i].equals("-noupdatecheck")) {
					noUpdateCheck = true;
				} else if (!args[i].equals("-skipreuseexisting")) {
					// Detect folder or file passed on command line
					mainFrame.createNetworkFrames(new File(args[i]));
				}
			}
			if (!Platform.windows) {
				ss.run();
			}

			// Show the frame
			mainFrame.setVisible(true);
			try {
				SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									mainFrame.selectNetworkFrame();
								}
							});
			} catch(Exception e) {
				new GarverenGUIError(GarverenGUIConstants.get("str_first_proj_frame_could_not_be_selected"));
			}

			// Update background of the frame
			mainFrame.updateBackground();
			mainFrame.invalidate();
			mainFrame.repaint();
		   
                        WaitCursorEventQueue waitCursorEventQueue = new WaitCursorEventQueue(1000);
                        Toolkit.getDefaultToolkit().getSystemEventQueue().push(waitCursorEventQueue);

			if (runNet) {
				// Switch all networks to run mode
				SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									GarverenGUIFrame frame = mainFrame;
									java.util.List <GarverenNetworkFrame> v = GarverenGUIFrame.getNetworkFrames();
									for (GarverenNetworkFrame nf : v) {
										mainFrame.selectNetworkFrame(nf);
										mainFrame.runNetworkMenuItem.doClick();
									}
								}
							});
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
		} finally {
			// Enable API after displaying the GUI and starting event processing
			GarverenGUIUtils.setRunningAndValidateAPIVersion();
                        if (mainFrame != null) {
                        	mainFrame.paintAll(mainFrame.getGraphics());
                        }
                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                        if (mainFrame != null) {
        	                                mainFrame.validate();
        	                                mainFrame.repaint();
                                        }
                                }
                        });
                        if (mainFrame != null && !noUpdateCheck) {
                        	if (mainFrame.preferences.check_update) {
	        			ApplicationUpdater.checkUpdate();
        	                }
                        }

			 GarverenGUIUtils.configureJComboBoxScrolling();
			 try {
                                    eventHistory = new EventTracking(Toolkit.getDefaultToolkit(), mainFrame);
			 } catch (Exception e) {
				 d.log(e);
			 }

  		} // try-catch-finally
	}

	public static Point getCenterPoint(Component c) {
		Dimension dim;
		if (c instanceof JComponent) {
			dim = c.getPreferredSize();
		} else {
			dim = c.getSize();
		}
		int x = mainFrame.getWidth()/2 - dim.width/2;
		int y = mainFrame.getHeight()/2 - dim.height/2;
		return new Point(mainFrame.getX()+x, mainFrame.getY() + y);
	}

	/**
	 * Main method
	 */
	public static void main(String[] args) {
		setMacStuff();

		JavaCheck.checkForSunJVM();

		// Use correct l&f
		try {
                        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        /**
                         * find out what default font size was, and keep our fonts between 11 and 12 pt
                         */
                        FontUIResource oldFontResource = (FontUIResource) UIManager.get("TextField.font");
                        FontUIResource fontResource = new FontUIResource(oldFontResource.getFontName(), oldFontResource.getStyle(), Math.max(11, Math.min(12, oldFontResource.getSize())));

			if (!Platform.mac) MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());

			/**
			 * Check if installed L&F list has a motif L&F, on Linux if it exists,
			 * switch to Metal L&F
			 */
			boolean hasMotif = false;
			UIManager.LookAndFeelInfo[] laf = UIManager.getInstalledLookAndFeels();
			for (int i = 0; i < laf.length && !hasMotif; i++) {
				if (laf[i].getName().toLowerCase().indexOf("motif") >= 0) {
					hasMotif = true;
				}
			}
			if (hasMotif && Platform.linux) {
                            UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                        } else {
                            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        }

                        // use the adjusted font for all font entries
                        for (Enumeration keys = UIManager.getDefaults().keys(); keys.hasMoreElements();) {
                            String keyString = keys.nextElement().toString();
                            if (keyString.endsWith(".font")
                                && !keyString.startsWith("class") && !keyString.startsWith("javax")) {
                                int index = keyString.indexOf(".font");
                                UIManager.put(keyString.substring(0, index) + ".font", fontResource);
                            } else if (keyString.endsWith("Font")
                                && !keyString.startsWith("class") && !keyString.startsWith("javax")) {
                                int index = keyString.indexOf("Font");
                                UIManager.put(keyString.substring(0, index) + "Font", fontResource);
                            }
                        }

		} catch (Exception e) {
			new GarverenGUIError(e);
		}
		// Redirect stderr to message area
		System.setErr(new GarverenErrStream(System.err));
		new Garveren(args);
	}
	private boolean reusedExisting(String[] args) {
		Socket s = getConnection();
		if (s==null) {
			ExistingThread et = new ExistingThread();
			et.start();
			return false;
		}

		try {
			if (args.length==0)
				return false;
			byte[] bs = new byte[256];
			BufferedInputStream in = new BufferedInputStream(s.getInputStream());
			BufferedOutputStream out = new BufferedOutputStream(s.getOutputStream());
			for (int i=0; i<args.length; i++) {
				byte[] b = new File(args[i]).getAbsolutePath().getBytes();
				// Clear bytes left over from a longer previous path
				Arrays.fill(bs, (byte) 0);
				for (int l=0; l<b.length; l++) {
					bs[l] = b[l];
				}
				out.write(bs);
			}
			// '!' terminates the connection
			bs[0] = (byte) 33;
			out.write(bs);
			out.flush();
			return true;
		} catch (Exception e) {
			new GarverenGUIError(e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		return false;
	}      // reusedExisting
	private Socket getConnection() {
		Socket ret = null;
		int port = START_PORT_RANGE;
		byte[] bs = new byte[256];
		while ((ret==null) && (port<END_PORT_RANGE)) {
			try {
			        ret = new Socket(InetAddress.getByName(null), port);
				BufferedInputStream in = new BufferedInputStream(ret.getInputStream());
				BufferedOutputStream out = new BufferedOutputStream(ret.getOutputStream());
				// '?' asks for a running instance
				bs[0] = (byte) 63;
				out.write(bs);
				out.flush();
				Thread.sleep(50);
				int avail = in.available();
				if (avail<=0) { // No reply from other instance
					ret.close();
					return null;
				}
				in.read(bs, 0, bs.length);
				if (bs[0] == 33) {
					return ret;
				}
				// Not a running instance, try the next port
				ret.close();
				ret = null;
				port++;
			} catch (IOException e) {
				port = END_PORT_RANGE;
			} catch (Exception e) {
				port++;
			}
		}
		return ret;
	}      // getConnection
	private class ExistingThread extends Thread {
		ServerSocket serverSocket = null;
		public ExistingThread() {
			setDaemon(true);
			int port = START_PORT_RANGE;
			while ((serverSocket==null) && (port<END_PORT_RANGE)) {
				try {
					serverSocket = new ServerSocket(port, 0, InetAddress.getByName(null));
					port++;
				} catch (Exception e) {
					port++;
				}
			}
		}
		public void run() {
			while (serverSocket!=null) {
				Socket s = null;
				try {
        				s = serverSocket.accept();
        				BufferedInputStream in = new BufferedInputStream(s.getInputStream());
        				BufferedOutputStream out = new BufferedOutputStream(s.getOutputStream());
					while (in.available()<1) {
						Thread.sleep(10);
					}
					// Input available
					byte[] bs = new byte[256];
					in.read(bs, 0, bs.length);
					in.skip(in.available());
					if (bs[0] == (byte) 63) {
						bs[0] = (byte) 33;
						out.write(bs);
						out.flush();
					}
					boolean done = false;
					while (!done) {
						in.read(bs, 0, bs.length);
						if (bs[0] == (byte) 33) {
							done = true;
						} else {
							String path2 = new String(bs);
							path2 = path2.trim();
							mainFrame.createNetworkFrames(new File(path2));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (s != null) {
						try {
							s.close();
						} catch (IOException e) {
						}
					}
				}
			}
		}
	}      // ExistingThread

        public static boolean isBeta() {
            final String versionString = "8.4";
            return versionString.toLowerCase().indexOf("beta") >= 0;
        }

}
