package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * This class represents the main body of the graphical user interface.
 */
public class GarverenGUIFrame extends JFrame {
	
    /**
     * This interface is used to have e.g. the selection tree listen to all
     * messages sent to the log file.
     */
    public interface LogMessageListener {
        public void messageEntered(String message);
    }
	
    protected JMenu windowsMenu;
	
    /** Submenu of the Windows menu holding the list of open windows */
    JLongMenu openWindowsMenu=null;
	
    /** List that contains the Windows submenu */
    DefaultListModel windowsListModel=null;
	
    /** The desktop containing all network frames */
    public JDesktopPane desktop;
	
    /** The desktop manager used in the n/t/c windows sense */
    private GarverenDesktopManager desktopManager;
	
    /** The stored z-orders of the network frames on the desktop */
    private HashMap<GarverenNetworkFrame, Integer> storedNetworkFrameZOrders;
	
    /** A private list containing all network frames */
    private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>();
	
    /** The current number of ProjectExplorer project frames. */
    private int projectFrameCount = 0;
	
    /** the default untitled project (if it was made) */
    private GarverenProject defaultProject = null;
	
	
    /**
     * Synchronizes the project explorer view and the project list
     */
    private void synchronizeProjectExplorer() {
    	if (!Garveren.USEPROJECTFRAME) // we are done here :-)
    		return;
    	
        final ProjectExplorer projectExplorer = ProjectExplorer.getInstance();
        // Synchronizing is deferred to the event thread; failures are logged, not thrown.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    projectExplorer.synchronizeNodes();
                } catch (ExceptionGarveren exc) {
                    d.log(exc);
                }
            }
        });
	
    }
	
	
    // closes all open projects except the default project
    private void closeProjectExplorerProjects(){
    	if (!Garveren.USEPROJECTFRAME) // we are done here :-)
    		return;
    	for (GarverenProject p : getProjectList()) {
    		// The default project stays open, and projects already closed are skipped.
    		if (defaultProject != p && !p.isClosed()) {
    			p.userClose(false);
    		}
    	}
    }
	
    /**
     * Close all windows.
     *
     * @param noReset if false, the GUI is cleared and initialized again afterwards
     * @return false if closing was cancelled
     */
    protected boolean closeAll(boolean noReset) {
		
        boolean ans = true;
        for (GarverenProject p : getProjectList()) {
            // Once one user project refuses to close, the remaining projects are skipped and the
            // method returns false before any non-user frame is touched.
            if (ans && p.isUserProject()) {
                if (!p.isClosed()) {
                    ans &= p.userClose(false);
                }
                try {
                    if (Garveren.USEPROJECTFRAME) {
                        ProjectExplorer.getInstance().synchronizeNodes();
                    }
                } catch (ExceptionGarveren exception) {
                    exception.printStackTrace();
                }
            }
        }
        if (!ans) return false;
		
        // Close the frames of all non user projects
        int ret = 0;
        // This iterates over a copied array, so frames closing during the loop do not disturb the
        // iteration.
        GarverenNetworkFrame[] networkFrames = getNetworkFrames().toArray(new GarverenNetworkFrame[0]);
        for (GarverenNetworkFrame nf : networkFrames) {
        	if ( nf!=null ) {
        		if ( !nf.isClosed() ) {
        			if ( (getProjectOf(nf) != null) ) {
        				if ( !getProjectOf(nf).isUserProject() ) {
        					if ( nf.isMaximum() ) {
		    	        		nf.setMaximum(false);
        					}
    			    		try {
							    	// The previous result is passed into the next call. A result
							    	// of 1 stops closing and reports the close as cancelled.
							    	ret = nf.closeWindow(networkFrames.length > 1, ret);
							    	if ( ret==1 ) {
							    		return false;
							    	}
			    		} catch (Exception e) {
			    			return true;
			    		}
        				}
        			}
        		}
        	}
        }
        
        if (!noReset) {
        	// The reset runs later on the event thread, so this method returns true before the GUI
        	// is cleared.
        	SwingUtilities.invokeLater(new Runnable() {
        		public void run() {
        			clearAndInitialize();
        			try {
        				Thread.sleep(500);
        			} catch (Exception ie) {}
        		}
        	});
        }
        
        return true;
    }
	
    static public boolean allFramesHaveProjects() {
    	for (GarverenNetworkFrame nf : getNetworkFrames().toArray(new GarverenNetworkFrame[0])) {
    		if (getInstance().getProjectOf(nf) == null) {
    			// With assertions enabled a frame without a project throws AssertionError; without
    			// them the method returns false.
    			assert (false): "A frame must have a project! "+nf.getTitle();
    			return false;
    		}
    	}
    	return true;
    }
	
    /**
     * This method contains a loop that save all modified networks.
     *
     * @return boolean true if ok
     */
    public boolean saveAll() {
        assert (Garveren.USEPROJECTFRAME || !Garveren.USEPROJECTFRAME) : "must support both cases";
        boolean allSaved = true;
		
        for (GarverenProject p : getProjectList()) {
            GarverenNetworkFrame[] netFrames = p.getNetworkFrames().toArray(new GarverenNetworkFrame[0]);
			
            if (p.isUserProject()) {
                if (!p.isSaved())
					p.userSave();
                allSaved &= p.isClosed() || p.isSaved();
            } else {
                assert (!p.isUserProject());
                boolean ok = true;
				
                // The loop over a project's frames stops at the first save that does not return 1.
                for (int i = 0; (i < netFrames.length) && ok; i++) {
                    GarverenNetworkFrame nf = netFrames[i];
					
                    NetworkPanel np = nf.getNetworkPanel();
                    String oldName = nf.getTitle();		
                    if (np.containsUnsavedChanges()) {
                        int res = nf.saveFile(3, false);
                        ok = (res == 1);
                        allSaved &= ok;
                    }
                    // This is also reached for frames that had no unsaved changes; their flag is
                    // cleared and their title checked.
                    if (ok) {
                        np.containsUnsavedChanges(false);
                        String newName = nf.getTitle();
                        // Saving may change the frame title, so the Windows menu entries are
                        // renamed to match.
                        if (!newName.equals(oldName))
                            windowRenamed(newName, oldName);
                    }		
                }
            }
        }
        return allSaved;
    }
	
    /**
     * Shows a dialog for saving the class collection of the selected project.
     * If file is null, the user is asked for the destination file.
     *
     * @return false if cancelled, not saved or an exception occured.
     */
    public boolean saveClassCollection(File file) {
        String msg = "";
        boolean doSave = false;
        File destFile;
        int ftype = -1;
		
        if (file == null)
            msg += GarverenGUIConstants.get("str_save_the_following_classes_");
        else
            msg += GarverenGUIConstants.get("str_save_following_classes_to_file_")+file.toString();
		
        int num;
        try {
            num = getSelectedProject().getMembers().size();
			
            // bail out
            if (num == 0) {
                return false;
            }
			
            String mems = getSelectedProject().getMembers().toString();
            // This drops the first and last character of the member list text before it is
            // appended.
            mems = mems.substring(1,mems.length()-1);
            msg += "\n\n";
            msg += mems;
			
            // The split runs over the whole message, header included, so a comma in the header
            // text also starts a new entry.
            String[] m2 = msg.split(",");
			
            // break the list after every seventh entry
            String m3 = "";
            for (int i = 0; i < m2.length; i++) {
                m3 += m2[i];
                // This is true for i = 6, 13, 20..., so a line break follows every seventh entry.
                // For i < 6 the remainder is negative and not zero.
                if ( ((i-6)%7) == 0 ) {
                    m3 += ",";
                    m3 += "\n";
                } else {
                    m3 += ",";
                }
            }
			
            int oc = JOptionPane.showConfirmDialog(this,
                                                       m3.substring(0,m3.lastIndexOf(",")),
                                                       GarverenGUIConstants.get("str_save_cc_dialog_title"),
                                                       JOptionPane.OK_CANCEL_OPTION);
			
            // 0 is the OK result; Cancel and closing the dialog both give a nonzero value and
            // abort.
            if(oc != 0) {
                // bail out. If the oc!=0 the OK button was not pressed
                return false;
            }
        } catch (Exception exception) {
            new GarverenGUIError(exception);
            return false;
        }
		
        if (file == null) {
            GarverenFileLoader fc = null;
            int returnVal;
			
            // The loader used depends on whether one class or several are being saved.
            if (num == 1)
                fc = new GarverenFileLoader(100, 5, this);
            else
                fc = new GarverenFileLoader(101, 5, this);
			
            returnVal = fc.showSaveDialog(this);
            destFile = fc.getSelectedFile();
            ftype = fc.getSelectedFileType();
			
            if (returnVal == JFileChooser.APPROVE_OPTION)
                doSave = true;
        } else {
            doSave = true;
            destFile = file;
            if (file.getName().endsWith(".hkb"))
                ftype = 5;
            else if (num > 1 && file.getName().endsWith(".oobn"))
                ftype = 3;
        }
		
        if (doSave) {
            try {
                switch(ftype) {
				
                // This branch clears the unsaved flag only for the selected project's frames; the
                // .hkb branches below clear it for every network frame.
                case 3:
                    getSelectedProject().getClassCollection().saveAsNet(destFile.getPath());
                    addFileToFileList(destFile);
                    for (GarverenNetworkFrame nf : getSelectedProject().getNetworkFrames()) {
                        nf.getNetworkPanel().containsUnsavedChanges(false);
                    }
                    return true;
					
                case 5:
                    getSelectedProject().getClassCollection().saveAsKB(destFile.getPath());
                    addFileToFileList(destFile);
                    for (GarverenNetworkFrame nf : networkFrameList) {
                        nf.getNetworkPanel().containsUnsavedChanges(false);
                    }
                    return true;
					
				case 12:
					String password = GarverenGUIUtils.getPassword(this, destFile.getPath());
					
					// A null password means the user gave none; nothing is saved.
					if (password == null)
						return false;
					
					getSelectedProject().getClassCollection().saveAsKB(destFile.getPath(), password);
                    addFileToFileList(destFile);
					
                    for (GarverenNetworkFrame nf : networkFrameList) {
                        nf.getNetworkPanel().containsUnsavedChanges(false);
                    }
					
					return true;
					
                // After the error the switch is left and false is returned.
                default:
                    if (num == 1)
                        new GarverenGUIError("only .hkb files supported when saving a single class");
                    else
                        new GarverenGUIError("only .oobn and .hkb files supported when saving all classes");
                }
            } catch (Exception exception) {
                new GarverenGUIError(exception);
                return false;
            }
        }
		
        return false;
    }
	
	
    /**
     * Resets all frames (windows) that are open. This method also resets the stored splitpane divider
     * position for each Network Panel if found.
     */
    private void resetFloatingFrames() {
        for (JInternalFrame jf : desktop.getAllFrames()) {
            if (!jf.isIcon()) {
                // Each non-iconified frame is shrunk to 5x5 at the origin, and its log panel
                // divider is pushed as far as it goes, before the arrange methods set new bounds.
                jf.reshape(0, 0, 5, 5);
                if (jf instanceof GarverenNetworkFrame)
                    ((GarverenNetworkFrame)jf).logFilePanel.setDividerLocation(Integer.MAX_VALUE);
            }
        }
        desktopManager.validateDesktop();
    }
	
    /**
     * Cascades all open frames. The width/heights of all frames are fixed to 75% of the
     * desktop area. When a frame would reach past the desktop, the offset starts over.
     */
    protected void cascadeWindows() {
		
        if (desktop.getAllFrames().length == 0)
            return;
		
        resetFloatingFrames();
		
        Dimension iconSize = getIconDimensions();
        if (iconSize == null)
            return;
		
        GarverenNetworkFrame[] frames = null;
        float counter = 0;
        int offsetX, offsetY, scaledDesktopWidth, scaledDesktopHeight;
		
        offsetX = offsetY = 25;
		
        // Compute desktop area above the rows of icons
        int desktopWidth = desktop.getWidth();
        // The icon band at the bottom is kept free: the value from arrangeIcons times the icon
        // height is taken off. With 800 px and 2 x 30 px that leaves 740 px.
        int desktopHeight = desktop.getHeight()-(arrangeIcons()*iconSize.height);
		
        // Frames are 75% of the free area, e.g. 750x555 on a 1000x740 area.
        scaledDesktopWidth = (int) (0.75f*desktopWidth);
        scaledDesktopHeight = (int) (0.75f*desktopHeight);
		
        //remove all the full sized windows (maximized frames) to make the desktopPane resize
        for (JInternalFrame jf : desktop.getAllFrames()) {
            try {
                if (jf.isMaximum())
                    jf.setMaximum(false);
            } catch(Exception exception) {
                new GarverenGUIError(exception);
            }
        }
		
        // Shift all frames
        for (JInternalFrame jf : desktop.getAllFrames()) {
            if (!jf.isIcon()) {
                if (!jf.isClosed()) {
                    jf.setBounds((int)(counter*offsetX),
                                 (int)(counter*offsetY),
                                 scaledDesktopWidth, scaledDesktopHeight);
                    if (jf instanceof GarverenNetworkFrame)
                        ((GarverenNetworkFrame)jf).buttonScroller.resized();
					
                    counter++;
                    if ((counter*offsetX + scaledDesktopWidth > desktopWidth) ||
                          (counter*offsetY + scaledDesktopHeight > desktopHeight)) {
                        // Restarting at half a step keeps the new run off the frames it overlaps.
                        // With a 1000 px desktop and 750 px frames the reset comes at counter 11,
                        // and the run goes on at 12, 37, 62... px.
                        counter = 0.5f;
                    }
                }
            }
        }
    }
	
    protected void tileWindowsHorizontally() {
		
        if (desktop.getAllFrames().length == 0)
            return;
		
        resetFloatingFrames();
		
        Dimension iconSize = getIconDimensions();
        if (iconSize == null)
            return;
		
        int i, j;
		
        int numberOfOpenFrames = numberOfOpenFrames();
		
        // Compute desktop area
        int desktopWidth = desktop.getWidth();
        int desktopHeight = desktop.getHeight()-(arrangeIcons()*iconSize.height);
        int scaledWidth = desktopWidth;
        int scaledHeight = desktopHeight;
		
        // all frames are iconified
        if (numberOfOpenFrames == 0)
            return;
		
        int numberOfFramesOnVisualRow1, numberOfFramesOnVisualRow2;
		
        // Here "Row1" counts columns and "Row2" counts frames per column. Fewer than 4 open frames
        // stack full width in one column; 4 or more split into two columns, the first holding n/2.
        if (numberOfOpenFrames < 4) {
        numberOfFramesOnVisualRow1 = 1;}
        else {
        numberOfFramesOnVisualRow1 = 2;
        }
        numberOfFramesOnVisualRow2 = numberOfOpenFrames/numberOfFramesOnVisualRow1;
        scaledWidth = desktopWidth / numberOfFramesOnVisualRow1;
        scaledHeight = desktopHeight / numberOfFramesOnVisualRow2;
		
        //remove all the full sized windows (maximized frames) to make the desktopPane resize
        for (JInternalFrame jf : desktop.getAllFrames()) {
            try {
                if (jf.isMaximum())
                    jf.setMaximum(false);
            } catch(Exception exception) {
                new GarverenGUIError(exception);
            }
        }
		
        i = 0;
        j = 0;
        for (JInternalFrame jf : desktop.getAllFrames()) {
            if (!jf.isIcon()) {
                if (!jf.isClosed()) {
                    jf.setBounds(i*scaledWidth, j*scaledHeight,
                                 scaledWidth, scaledHeight);
                    if (jf instanceof GarverenNetworkFrame)
                        ((GarverenNetworkFrame)jf).buttonScroller.resized();
					
                    j++; // The y-plane
					
                    if ((numberOfFramesOnVisualRow1 > 1) && (j >= numberOfFramesOnVisualRow2)) {
						
                        // The second column takes whatever the first did not, and its frame height
                        // is recomputed. With 5 frames on a 1000x900 desktop the first column
                        // holds 2 frames of 500x450 and the second holds 3 frames 300 tall.
                        numberOfFramesOnVisualRow2 = numberOfOpenFrames - numberOfFramesOnVisualRow2;
                        scaledHeight = desktopHeight / numberOfFramesOnVisualRow2;
                        i = 1;
                        j = 0;
                    }
                }
            }
        }
    }
	
    protected void tileWindowsVertically() {
		
        if (desktop.getAllFrames().length == 0)
            return;
		
        resetFloatingFrames();
		
        Dimension iconSize = getIconDimensions();
        if (iconSize == null)
            return;
		
        int i, j;
		
        int numberOfOpenFrames = numberOfOpenFrames();
		
        i = j = 0;
		
        // Compute desktop area
        int desktopWidth = desktop.getWidth();
        int desktopHeight = desktop.getHeight()-arrangeIcons()*iconSize.height;
        int scaledWidth = desktopWidth;
        int scaledHeight = desktopHeight;
		
        // all frames are iconified
        if (numberOfOpenFrames == 0)
            return;
		
        int numberOfFramesOnVisualRow1, numberOfFramesOnVisualRow2;
        // Here "Row2" is the number of frames stacked in each column (1 or 2) and "Row1" the
        // number of columns, n/rows. For 5 frames on a 1000 px wide desktop that is 2 columns of
        // 500 px.
        if (numberOfOpenFrames < 4)
        numberOfFramesOnVisualRow2 = 1;
        else
        numberOfFramesOnVisualRow2 = 2;
		
        numberOfFramesOnVisualRow1 = numberOfOpenFrames / numberOfFramesOnVisualRow2;
        scaledWidth = desktopWidth/numberOfFramesOnVisualRow1;
        scaledHeight = desktopHeight/numberOfFramesOnVisualRow2;
		
        //remove all the full sized windows (maximized frames) to make the desktopPane resize
        for (JInternalFrame jf : desktop.getAllFrames()) {
            try {
                if (jf.isMaximum())
                    jf.setMaximum(false);
            } catch(Exception exception) {
                new GarverenGUIError(exception);
            }
        }
		
        // Shift all frames
        for (JInternalFrame jf : desktop.getAllFrames()) {
            if (!jf.isIcon()) {
                if (!jf.isClosed()) {
                    jf.setBounds(i*scaledWidth, j*scaledHeight,
                                 scaledWidth, scaledHeight);
                    if (jf instanceof GarverenNetworkFrame)
                        ((GarverenNetworkFrame)jf).buttonScroller.resized();
					
                    j++; // The y-plane
					
                    if ((j >= numberOfFramesOnVisualRow2)) {
                        j = 0;
                        i++;
                        if (numberOfFramesOnVisualRow2 > 1) {
                            // A column holds three frames only when exactly three are left for it,
                            // otherwise two. With 7 frames (3 columns) the columns hold 2, 2 and
                            // 3.
                            numberOfFramesOnVisualRow2 = ((numberOfOpenFrames-i*numberOfFramesOnVisualRow2) == 3 ? 3 : 2);
                        }
                        scaledHeight = desktopHeight / numberOfFramesOnVisualRow2;
                    }
                }
            }
        }
    }
	
    /**
     * Rebuilds the list of open windows in the Windows menu and marks the
     * entry of the selected frame with an icon.
     */
    public void updateWindowsList() {
		
        JInternalFrame focusedFrame = (desktop.getSelectedFrame() == null ? null : desktop.getSelectedFrame());
		
        openWindowsMenu.removeAll();
		
        // The submenu is rebuilt from the model on every call.
        for (int i = 0; i < windowsListModel.getSize(); i++)
            openWindowsMenu.add((JMenuItem)windowsListModel.get(i));
		
        ImageIcon empty = new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif"));
        ImageIcon selected = new ImageIcon(ClassLoader.getSystemResource("icons/selected.gif"));
		
        for (int i = 0; i<windowsListModel.getSize(); i++) {
            JMenuItem mi = ((JMenuItem)windowsListModel.get(i));
            if (mi.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix) {
                // A match means the selected desktop frame is the same object the entry's action
                // returns.
                if (focusedFrame == ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix)mi.getAction()).getProject()) {
                    mi.setIcon(selected);
                } else
                    mi.setIcon(empty);
            } else if (mi.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) {
                if (focusedFrame == ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action)mi.getAction()).getProject()) {
                    mi.setIcon(selected);
                } else
                    mi.setIcon(empty);
            }
        }
    }
	
    /**
     * Rename the network given in param oldName to newName. If the network in oldName does
     * not exist in the window menu no renaming is done.
     */
    void windowRenamed(String newName, String oldName) {
        GarverenGUIEventHandler.GarverenAction hga = null;
		
        for (int i = 0; i < windowsListModel.getSize(); i++) {
            JMenuItem mi = ((JMenuItem)windowsListModel.get(i));
            // The placeholder action keeps setName from failing on items that carry neither window
            // action.
            hga = new GarverenGUIEventHandler.GarverenAction("");
            if (mi.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) {
                hga = (GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action)mi.getAction();
            } else if (mi.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix) {
                hga = (GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix)mi.getAction();
            }
			
            // Every matching entry in the model is renamed, not only the first.
            if (mi.getText().equals(oldName)) {
                mi.setText(newName);
                hga.setName(newName);
            }
        }
		
        for (int i = 7; i < windowsMenu.getItemCount(); i++) { // skip the fixed menu items
            // Here only the first matching menu item is renamed, and its action must be a
            // Choose_Window_Action for the cast to hold.
            if (windowsMenu.getItem(i).getText().equals(oldName)) {
                windowsMenu.getItem(i).setText(newName);
                ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action)windowsMenu.getItem(i).getAction()).setName(newName);
                return;
            }
        }
    }
	
	
    /**
     * Arranges all iconified frames along the bottom of the frame.
     */
    public int arrangeIcons() {
        return desktopManager.arrangeIcons();
    }
	
    /**
     * Returns the size of the desktop icon of the first frame, or null if there is no frame.
     */
    private Dimension getIconDimensions() {
        JInternalFrame[] list = desktop.getAllFrames();
		
        if (list.length == 0)
            return null;
		
        JInternalFrame frame = list[0];
        if (frame == null)
            return null;
		
        // All icon rows are sized from the first frame's desktop icon.
        Dimension iconSize = new Dimension(frame.getDesktopIcon().getWidth(), frame.getDesktopIcon().getHeight());
        return iconSize;
    }
	
    private void moveIcons(int dx, int dy) {
        for (GarverenNetworkFrame nf : networkFrameList) {
            if (!nf.isIcon())
                continue;
			
            JInternalFrame.JDesktopIcon icon = nf.getDesktopIcon();
            // Only iconified frames' icons are moved, by dx and dy.
            icon.setLocation(icon.getX() + dx, icon.getY() + dy);
        }
    }
	
    private int numberOfOpenFrames() {
        int numberOfOpenFrames = 0;
		
        for (JInternalFrame jf : desktop.getAllFrames()) {
            if (!jf.isIcon()) {
                if (!jf.isClosed()) {
                    numberOfOpenFrames++;
                }
            }
        }
		
        return numberOfOpenFrames;
    }
	
     /**
     * Get the currently selected frame containing a network.
     *
     * @return GarverenNetworkFrame
     */
    public GarverenNetworkFrame getSelectedNetworkFrame() {
        JInternalFrame frame = desktop.getSelectedFrame();
		
        if (frame instanceof GarverenNetworkFrame) {
            return (GarverenNetworkFrame)frame;
        } else if (frame instanceof InputPanelFrame) {
            // Selecting an input panel counts as selecting the network frame it belongs to.
            return ((InputPanelFrame)frame).getNetworkFrame();
        } else {
            return null;
        }
    }

    
    /**
     * Get all frames that contain networks.
     * 
     * @return GarverenNetworkFrame[]
     */
    protected GarverenNetworkFrame[] getAllNetworkFrames() {
		int sz = 0;
		JInternalFrame[] frames = desktop.getAllFrames();
	
		for (JInternalFrame jf : frames) {
			if (jf instanceof GarverenNetworkFrame) {
				sz++;
			}
		}

		// The array is sized by a first pass and filled by a second.
		GarverenNetworkFrame[] nfs = new GarverenNetworkFrame[sz];
		sz = 0;
		for (JInternalFrame jf : desktop.getAllFrames()) {
			if (jf instanceof GarverenNetworkFrame) {
				nfs[sz++] = (GarverenNetworkFrame)jf;
			}
		}

		return nfs;
    }

	
    /**
     * gets the ProjectExplorer project frame count.
     */
    protected int getNetworkFrameCount() {
        return projectFrameCount;
    }
	
    /**
     * gets the iconified network frame count.
     */
    protected int getIconifiedNetworkFramesCount() {
    	int c = 0;
    		for (GarverenNetworkFrame nf : networkFrameList) {
    			if (nf.isIcon())
    				c++;
    		}
    		return c;
    }
	
    /**
     * Check if we are currently running a beta version.
     */
    protected boolean isBetaVersion() {
        return Garveren.isBeta();
    }
	
    protected void centerComponent(Component component) {
        // This centers the component on this frame by its preferred size. With the frame at
        // (100,50), size 800x600, and a 200x100 component it goes to (400,300).
        int dx = (int)(getWidth()/2 - component.getPreferredSize().width/2);
        int dy = (int)(getHeight()/2 - component.getPreferredSize().height/2);
		
        component.setLocation(getX() + dx, getY() + dy);
    }

    /**
     * This method changes the frame positions. The method swaps the positions of the first
     * and last frame, and continues towards the center. Afterwards all frames are selected in
     * their original order.
     * 
     * @param projects the frames to rearrange; the vector is emptied down to at most one frame
     */
    private void changeFramePositions(Vector <GarverenNetworkFrame> projects) {
    	// The copy is taken first because the loop empties the passed vector.
    	Vector <GarverenNetworkFrame> oldProjects = new Vector <GarverenNetworkFrame>();
    	oldProjects.addAll(projects);
        if (projects != null) {
           	GarverenNetworkFrame oldFirstFrame = null;
        	if ( projects.size() > 0 ) {
        		// This holds the last frame; it only decides whether frames are reselected
        		// afterwards.
        		oldFirstFrame = projects.get(projects.size()-1);
        	}
            // The outermost pair is swapped each round. With 5 frames the pairs 0↔4 and 1↔3 swap
            // and frame 2 stays put.
            while ( projects.size() > 1 ) {
            	GarverenNetworkFrame frame1 = projects.get(0);
            	GarverenNetworkFrame frame2 = projects.get(projects.size()-1);
            	
            	Point oldPos = frame1.getLocation();
            	
            	frame1.setLocation(frame2.getLocation());
            	frame2.setLocation(oldPos);
            	
            	projects.remove(frame1);
            	projects.remove(frame2);
            	validate();
            }
            if ( oldFirstFrame!=null ) {
            	// Every frame is reselected in its original order.
            	for ( GarverenNetworkFrame frame : oldProjects ) {
            		if ( frame != null ) {
                		selectNetworkFrame(frame);
            		}
            	}
            }
        }
    }
    
    protected void storeNetworkFramesZOrders() {
    	// Each call replaces the whole stored map.
    	storedNetworkFrameZOrders = new HashMap<GarverenNetworkFrame, Integer>();
    	for ( GarverenNetworkFrame frame : getNetworkFrames()) {
    		storedNetworkFrameZOrders.put(frame, new Integer(desktop.getComponentZOrder(frame)));
    	}
    }
    
    protected void restoreProjecFramesZOrders() {
    	// Without a prior store there is nothing to restore.
    	if (storedNetworkFrameZOrders == null) return;
    	for ( GarverenNetworkFrame frame : getNetworkFrames()) {
    		try {
    			Integer i = storedNetworkFrameZOrders.get(frame);
    			if (i!= null) {
    				desktop.setComponentZOrder(frame, i.intValue());
    			}
    		} catch (Exception e) {
    			
    		}
    	}
    }
    
}
