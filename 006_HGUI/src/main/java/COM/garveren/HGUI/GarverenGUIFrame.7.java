/*
 * Hosts project frames in a desktop pane inside a scroll pane, arranges them by cascading, tiling
 * and stacking their icons, and keeps a list of class collections with the file each was saved to.
 * The current collection `cc` and its file follow the selected project frame, through
 * `setCurrentClassCollection` on frame activation, and they decide the labels and enabled state of
 * the Save, Save As and Close menu items. The layout methods first call `arrangeIcons` to learn
 * how many icon rows to keep free, then place the open frames. Each then calls `checkScrolling`,
 * which recomputes the frames' bounding size and makes it the desktop's preferred size so the
 * scroll pane can scroll over it. The static `projectFrameList` is the shared order in which
 * frames are tiled, icons are stacked and frames are counted.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class GarverenGUIFrame extends javax.swing.JFrame {
	// Used for Window menu.
	private javax.swing.JMenu windowsMenu;
	/**
	 * Menu that `updateWindowsList` empties and refills from `windowsListModel`, marking the
	 * selected frame's entry with an icon.
	 */
	JLongMenu openWindowsMenu = null;
	/**
	 * Holds `JMenuItem`s whose actions must be `MENU_WINDOWS_Choose_Window_Action`, since
	 * `updateWindowsList` and `windowRenamed` cast every action to that type.
	 */
	javax.swing.DefaultListModel windowsListModel = null;
	/**
     * JScrollPane containing the JDesktopPane
     */
    protected javax.swing.JScrollPane scrollPane = new javax.swing.JScrollPane();

    /**
     * JDesktopPane containing GarverenProjectFrames
     */
    protected javax.swing.JDesktopPane desktop;

    /**
     * Label and enabled state of these three items are rewritten from `cc` and
     * `classCollectionFile` by `updateClassCollectionMenuItems`, and partly by
     * `saveClassCollection`.
     */
    private JMenuItem saveClassCollectionFileMenuItem;
    private JMenuItem saveClassCollectionAsFileMenuItem;
    private JMenuItem closeClassCollectionFileMenuItem;

    /**
     * Static, so every instance of this frame class shares one list; its order is the order used
     * for tiling, icon placement and counting.
     */
    private static java.util.LinkedList<GarverenProjectFrame> projectFrameList = new java.util.LinkedList<GarverenProjectFrame>();

    private int projectFrameCount = 0;

    /**
     * File of the current collection; `setCurrentClassCollection` sets it to null when the
     * collection has fewer than two members, which disables the Save and Close items.
     */
    protected File classCollectionFile = null;


    /**
     * Current class collection, chosen by `setCurrentClassCollection` as the first `ccList` entry
     * containing the selected frame's class.
     */
    protected ClassCollection cc = null;

    /**
     * Mirrors `cc` each time the current collection changes.
     */
    protected static ClassCollection staticCC = null;

    /** List of ClassCollectionInfo */
    private Vector <ClassCollectionInfo> ccList = new Vector<ClassCollectionInfo>();



    /**
     * This method saves the current Class Collection to a File.
     * @param classCollectionFile The File
     */
    public boolean saveClassCollection(File classCollectionFile){
        // Despite its name, this flag becomes true once a target file is known and the save may go
        // ahead.
        boolean overWriting = false;
        String message = "";
        if (classCollectionFile == null){
            message += GarverenGUIConstants.get("str_save_the_following_classes_");
        } else {
            message += GarverenGUIConstants.get("str_save_following_classes_to_file_")+classCollectionFile.toString();
        }
        try {
            // Drops the first and last character of the member listing before it is split on
            // commas below.
            String machines = cc.getMembers().toString();
            machines = machines.substring(1, machines.length() - 1);
            // Add a line break after every seventh entry of the message
            String[] charsInMsg = (message+"\n\n"+machines).split(",");
            // Builds the dialog text piece by piece; each comma-separated piece of the heading
            // plus members gets its comma back, and a line break follows every seventh piece.
            String outMsg = "";
            for (int i = 0; i < charsInMsg.length; i++) {
                message = outMsg+charsInMsg[i];
                // True for i = 6, 13, 20, and so on; Java's remainder is negative for i below 6,
                // so none of those match. Example: ten pieces give a break after the seventh piece
                // only.
                if ((i - 6) % 7 == 0) {
                    outMsg = message + ",\n";
                } else {
                    outMsg = message + ",";
                }
            }
            // Drop the trailing separator
            if (JOptionPane.showConfirmDialog(this, outMsg.substring(0, outMsg.length() - (outMsg.endsWith(",\n") ? 2 : 1)),
                    GarverenGUIConstants.get("str_save_cc_dialog_title"),
                    JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) {
                return false;
            }
        } catch (Exception e) {
            // Any failure while building or showing the dialog, such as `cc` being null, reports
            // the error and aborts without saving.
            new GarverenGUIError(e);
            return false;
        }

        if (classCollectionFile == null){
            // Without a known file the user picks one; the chosen file is read even when the
            // dialog is cancelled, but only the approve result lets the save go ahead.
            GarverenFileLoader fileLoader = new GarverenFileLoader(14, 5, this);
            int returnVal = fileLoader.showSaveDialog(this);
            classCollectionFile = fileLoader.getSelectedFile();
            if (returnVal == javax.swing.JFileChooser.APPROVE_OPTION) {
                overWriting = true;
            }
        } else {
            overWriting = true;
        }
        if (overWriting) {

            try {
                // The collection is written first; the file is recorded and the unsaved-changes
                // flags are cleared only if this write does not throw.
                cc.saveAsNet(classCollectionFile.getPath());
                this.classCollectionFile = classCollectionFile;
                addFileToFileList(classCollectionFile);
                // Clears the flag on every listed project frame, not only on those whose class is
                // in `cc`.
                for (GarverenProjectFrame pf : projectFrameList) {
                    pf.getNetworkPanel().containsUnsavedChanges(false);
                }

            } catch (Exception e) {
                new GarverenGUIError(e);
                return false;
            }
            // Both helpers look up the entry by the field `cc`, so the list ends with one entry
            // pairing `cc` with the new file, provided it held at most one entry before.
            removeClassCollectionInfo(cc);
            ccList.add(new ClassCollectionInfo(cc, classCollectionFile));
            addClassCollectionInfo(cc, classCollectionFile);
            // Re-reads `cc` and the file from `ccList` for the selected frame; for a collection
            // under two members this resets `classCollectionFile` to null, so the next two lines
            // disable Save.
            setCurrentClassCollection((GarverenProjectFrame)desktop.getSelectedFrame());
            saveClassCollectionFileMenuItem.setText(GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection")+((this.classCollectionFile != null)? this.classCollectionFile.getName() : ""));
            saveClassCollectionFileMenuItem.setEnabled(this.classCollectionFile != null);
            return true;
        }
        return false;
    }

    /**
     * Shared top-left point that the arranging methods scroll the viewport back to before placing
     * frames.
     */
    private static Point origin = new Point(0, 0);

    protected void cascadeWindows() {
        // Null means the project frame list is empty, so there is nothing to arrange.
        Dimension iconSize = getIconDimensions();
        if (iconSize == null) {
            return;
        }
        scrollPane.getViewport().setViewPosition(origin);
        javax.swing.JInternalFrame allFrames[] = null;

        float increment = 0.0F;
        int incrementX = 25;
        int incrementY = 25;

        int scrollPaneWidth = scrollPane.getWidth();
        // `arrangeIcons` both places the icons and returns their row count, so the icon rows at
        // the bottom are kept free of frames.
        int scrollPaneHeight = scrollPane.getHeight()-arrangeIcons()*iconSize.height;
        int width = (int)(0.75F * scrollPaneWidth);
        int height = (int)(0.75F * scrollPaneHeight);

        // Maximised frames would ignore the bounds set below, so all are restored first.
        for (GarverenProjectFrame pf : projectFrameList) {
            pf.setMaximum(false);
        }

        allFrames = desktop.getAllFrames();
        for (int i = 0; i < allFrames.length; i++) {
            if (allFrames[i] instanceof GarverenProjectFrame) {
                GarverenProjectFrame hf = (GarverenProjectFrame) allFrames[i];

                if (!hf.isIcon() && !hf.isClosed()) {
                    // Each open frame is shifted 25 px right and down from the previous one, 75%
                    // of the available width and height in size. Example: 800x600 with no icons
                    // gives 600x450 frames at offsets 0, 25, and so on up to 150.
                    hf.setBounds((int) (increment * incrementX), (int) (increment * incrementY), width, height);
                    hf.buttonScroller.resized();
                    increment++;
                    // When the next frame would cross the right or bottom edge, the offset
                    // restarts at half a step, so the next frame lands at 12 px rather than on top
                    // of the first frame.
                    if (increment * incrementX + width > scrollPaneWidth ||
                        increment * incrementY + height > scrollPaneHeight) {
                        increment = 0.5F;
                    }
                }
            }
        }
            checkScrolling();

    }

    protected void tileWindowsHorizontally() {
        int cols = 0;
        int rows = 0;

        Dimension iconSize = getIconDimensions();
        if (iconSize == null) {
            return;
        }
        scrollPane.getViewport().setViewPosition(origin);
        int rpc = 0;
        int rowsOfOpenFrames = numberOfOpenFrames();
        // A margin of 4 px when `os.name` contains "win", otherwise 5, is taken off both tiling
        // dimensions.
        int depth = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0? 4 : 5;

        int tilingWidth = scrollPane.getWidth() - depth;
        int tilingHeight = scrollPane.getHeight() - arrangeIcons() * iconSize.height - depth;

        // Up to three open frames are stacked full-width in one column; four or more are split
        // into two columns.
        int cpr = rowsOfOpenFrames < 4? 1 : 2;

        // The max keeps the divisor at least 1 when no frame is open.
        rpc = Math.max(1, rowsOfOpenFrames / cpr);

        int width = (int) (tilingWidth / cpr);
        int height = (int) (tilingHeight / rpc);

        for (GarverenProjectFrame pf : projectFrameList) {
            if (pf.isIcon() || pf.isClosed()) {
                continue;
            }
            if (pf.isMaximum()) {
                pf.setMaximum(false);
            }
            // Frames are placed in `projectFrameList` order, top to bottom within a column.
            pf.setBounds(cols * width, rows * height, width, height);
            pf.buttonScroller.resized();
            rows++;
            // Once the first column is full, the remaining frames fill the second column with a
            // height recomputed for their count. Example: five frames put two in column 0 at half
            // height and three in column 1 at a third.
            if (cpr > 1 && rows >= rpc) {
                // Move to the second column with the remaining frames
                rows = 0;
                cols = 1;
                rpc = rowsOfOpenFrames - rpc;
                height = (int) (tilingHeight / rpc);
            }
        }
        checkScrolling();

    }

    /**
     * Arranges open frames in side-by-side columns: up to three frames get one full-height column
     * each, four or more get columns of two, and the last column takes three when three remain.
     */
    protected void tileWindowsVertically() {
        int cols = 0;
        int rows = 0;
        Dimension iconSize = getIconDimensions();
        if (iconSize == null) {
            return;
        }
        scrollPane.getViewport().setViewPosition(origin);
        int rpc = 0;
        int rowsOfOpenFrames = numberOfOpenFrames();
        int depth = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0? 4 : 5;

        int tilingWidth = scrollPane.getWidth() - depth;
        int tilingHeight = scrollPane.getHeight() - arrangeIcons() * iconSize.height - depth;

        int cpr = rowsOfOpenFrames < 4? 1 : 2;

        rpc = Math.max(1, rowsOfOpenFrames / cpr);

        // Here `cpr` is the number of frames per column and `rpc` is the number of columns, so the
        // width is divided by `rpc`.
        int width = (int) (tilingWidth / rpc);
        int height = (int) (tilingHeight / cpr);

        for (GarverenProjectFrame pf : projectFrameList) {
            if (pf.isIcon() || pf.isClosed()) {
                continue;
            }
            if (pf.isMaximum()) {
                pf.setMaximum(false);
            }
            pf.setBounds(cols * width, rows * height, width, height);
            pf.buttonScroller.resized();
            rows++;
            // After a column fills, the next column holds three frames if exactly three remain.
            // Example: seven frames give columns of 2, 2 and 3, each 1/3 wide, and the last has
            // third-height frames.
            if (rows >= cpr) {
                // Move to next column
                rows = 0;
                cols++;
                if (cpr > 1) {
                    cpr = (rowsOfOpenFrames - cols * cpr == 3) ? 3 : 2;
                }
                height = (int) (tilingHeight / cpr);
            }
        }
        checkScrolling();
    }
    
//  Rebuild the open windows menu and mark the selected frame.
    void updateWindowsList() {
    	// The cast fails if the selected internal frame is not a `GarverenProjectFrame`; with no
    	// selection no entry gets the selected icon.
    	GarverenProjectFrame currentFrame;
        if(desktop.getSelectedFrame()==null) {
        	currentFrame = null;
        }
        else {
        	currentFrame	=(GarverenProjectFrame) desktop.getSelectedFrame();
        }
    	
    	
    	// The menu is rebuilt on each call, so its order always follows `windowsListModel`.
    	openWindowsMenu.removeAll();
    	for(int i=0; i<windowsListModel.getSize();++i) {
    		openWindowsMenu.add((JMenuItem) windowsListModel.get(i));
    	}
    	// Icons are loaded from the system class path on every call.
    	ImageIcon EMPTY_ICON = new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif"));
    	ImageIcon SELECTED_ICON = new ImageIcon(ClassLoader.getSystemResource("icons/selected.gif"));
    	for(int i=0; i<windowsListModel.getSize();++i) {
    		JMenuItem m = (JMenuItem) windowsListModel.get(i);
    		// An entry is marked by comparing frame identity, so two frames with equal titles are
    		// still told apart.
    		GarverenProjectFrame  f = ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) (m.getAction())).getProject();
    		if(currentFrame ==  f) 
    			m.setIcon(SELECTED_ICON);
    		else
    			m.setIcon(EMPTY_ICON);	
    	}
    	
    	
    }
    //Replaces references to oldName in the
	//    Windows lists with newName.
    void windowRenamed(String newName, String oldName) {
    
    	//  Update the Windows menu list.
    	for(int i=0; i<windowsListModel.getSize();++i) {
    		// In the model every entry whose text equals `oldName` is renamed, together with its
    		// action's name.
    		JMenuItem m = (JMenuItem) windowsListModel.get(i);
    		GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action a = (GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) (m.getAction());
    		if(m.getText().equals(oldName)) {
    			m.setText(newName);
    			a.setName(newName);
    			}
    		
    	}
    	// In the Windows menu the search starts at item 7, so earlier items are never compared,
    	// and only the first match is renamed.
    	for(int i=7; i<windowsMenu.getItemCount(); ++i) {
    		if(windowsMenu.getItem(i).getText().equals(oldName)) {
    			windowsMenu.getItem(i).setText(newName);
    			GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action a =  (GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) (windowsMenu.getItem(i).getAction());
    			a.setName(newName);
    			return;
    		}
    	}
    	

    }

    /**
     * Uses the first frame's desktop icon size for all icons; returns null when no frame is
     * listed, which every caller treats as nothing to arrange.
     */
    private Dimension getIconDimensions() {
        GarverenProjectFrame hf = projectFrameList.isEmpty() ? null : projectFrameList.getFirst();
        if (hf == null) {
            return null;
        }
        return new Dimension(hf.getDesktopIcon().getWidth(), hf.getDesktopIcon().getHeight());
    }

    /**
     * Arranges iconised frames on the desktop.
     * @return number of lines with icons
     */
    protected int arrangeIcons() {
        // The difference also counts closed frames that are not iconified, so with only such
        // frames the loop places nothing and the method still returns 1.
        int iconsCount = projectFrameList.size()- numberOfOpenFrames(); // Get number of icons
        Dimension iconSize = getIconDimensions();
        if (iconsCount < 1 || iconSize == null) {
            return 0;
        }

        Point viewPosition = scrollPane.getViewport().getViewPosition();
        int depth = System.getProperty("os.name").toLowerCase().indexOf("win") >= 0? 4 : 5;
        // Usable width and height leave out the scroll bar that the current frame extent makes
        // visible, plus the platform margin.
        int scrollPaneWidth = getScrollPaneWidth() - depth;
        int scrollPaneHeight = getScrollPaneHeight() -depth;
        int iconWidth = iconSize.width;
        int iconHeight = iconSize.height;
        // If an icon is wider than the usable width this is 0, and each icon then starts its own
        // row.
        int iconsPerLine = scrollPaneWidth / iconWidth;

        int upperLeftX = 0;
        int rows = 0;
        ListIterator<GarverenProjectFrame> fit = projectFrameList.listIterator();
        while (fit.hasNext()) {
            GarverenProjectFrame jf = fit.next();
            if (!jf.isIcon()) {
                continue;
            }
            // Icons are stacked from the bottom-left of the visible area upwards, so they stay in
            // view wherever the viewport is scrolled.
            jf.getDesktopIcon().setLocation(viewPosition.x + upperLeftX * iconWidth,
                    viewPosition.y + scrollPaneHeight - (rows + 1) *iconHeight);
            upperLeftX++;

            // A new icon row starts only while iconified frames remain, so a line that is exactly full adds
            // no empty row. Example: 396 px usable and 160 px icons give 2 per line; five icons
            // give rows 0,0,1,1,2 and a result of 3.
            if (upperLeftX >= iconsPerLine && iconFollows(fit.nextIndex())) {
                upperLeftX = 0;
                rows++;
            }

        }
        return rows + 1;
    }

    /**
     * True if any listed frame from index `from` onward is iconified; `arrangeIcons` passes
     * `nextIndex()`, the frames after the current one.
     */
    private boolean iconFollows(int from) {
        for (GarverenProjectFrame f : projectFrameList.subList(from, projectFrameList.size())) {
            if (f.isIcon()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shifts every iconified frame's desktop icon by the same offset; `checkScrolling` uses it to
     * keep icons at the bottom when the content height changes.
     */
    private void moveIcons(int dx, int dy) {
        for (GarverenProjectFrame jf : projectFrameList) {
            if (!jf.isIcon()) {
                continue;
            }
            javax.swing.JInternalFrame.JDesktopIcon ic = jf.getDesktopIcon();
            ic.setLocation(ic.getX() + dx, ic.getY() + dy);
        }

    }

    /**
     * Counts frames that are neither iconified nor closed; the tiling and icon methods size their
     * layout by this number.
     */
    private int numberOfOpenFrames() {
        int count = 0;
        for (GarverenProjectFrame jf : projectFrameList) {
            if (!jf.isIcon() && !jf.isClosed()) {
                count++;
            }

        }
        return count;
    }

    /**
     * Bounding right and bottom edge of all non-closed frames and icons; it is reused as the
     * desktop's preferred size, so the scroll pane scrolls over exactly that area.
     */
    private Dimension projectFramesSize = new Dimension(0, 0);
    /**
     * Scroll bar thickness in pixels, taken off the usable area whenever the content extent makes
     * the matching bar appear.
     */
    private static final int HOR_SCROLLBAR_HEIGHT = 15;
    private static final int VER_SCROLLBAR_WIDTH = 15;

    protected void checkScrolling () {
        int oldHeight = projectFramesSize.height;
        // True when, before the recomputation, the extent was no wider than the pane, so no
        // horizontal scroll bar was showing.
        boolean noBarD = !(projectFramesSize.width > scrollPane.getWidth());
        computeProjectFramesSize();
        int newHeight = projectFramesSize.height;
        // Icons move only when the content is taller than the pane, or has shrunk back after being
        // taller. Example: a height going from 700 to 650 in a 600 px pane moves icons 50 px down.
        if (newHeight > scrollPane.getHeight()|| (newHeight < scrollPane.getHeight() && oldHeight > scrollPane.getHeight())) {
            if (noBarD && (projectFramesSize.width > scrollPane.getWidth())) {
                // If a horizontal bar has just appeared, icons are lifted 15 px more so the bar
                // does not cover them.
                moveIcons(0, oldHeight - newHeight - VER_SCROLLBAR_WIDTH);
            } else {
                moveIcons(0, oldHeight - newHeight);
            }

        }


            // Setting the viewport view again makes the scroll pane pick up the new preferred
            // size.
            desktop.setPreferredSize(projectFramesSize);
            scrollPane.setViewportView(desktop);
            updateBackground();

    }

    /**
     * If the rectangle's right or bottom edge lies inside the current extent, the extent may
     * shrink, so a full recomputation runs; otherwise the extent only grows to cover it. Example:
     * extent 800x600 and rectangle (700,500,200,200) give 900x700.
     */
    protected void checkScrolling(Rectangle rectangle) {
        if (rectangle.x + rectangle.width < projectFramesSize.width ||
            rectangle.y + rectangle.height < projectFramesSize.height) {
            checkScrolling();
        } else {
            if (rectangle.x + rectangle.width > projectFramesSize.width) {
                projectFramesSize.width = rectangle.x + rectangle.width;
            }
            if (rectangle.y + rectangle.height > projectFramesSize.height) {
                projectFramesSize.height = rectangle.y + rectangle.height;
            }
            desktop.setPreferredSize(projectFramesSize);
            scrollPane.setViewportView(desktop);
        }

    }

    private void computeProjectFramesSize() {
        // `newSize` is the same object as `projectFramesSize`, so the zeroing and the maxima below
        // update the field in place; an empty list yields 0x0.
        Dimension newSize = projectFramesSize;
        projectFramesSize.height = 0;
        projectFramesSize.width = 0;
        for (GarverenProjectFrame pf : projectFrameList) {
            if (pf.isClosed()) {
                continue;
            }
            // An iconified frame counts by its desktop icon's bounds instead of the hidden frame's
            // bounds.
            Component c = pf.isIcon() ? pf.getDesktopIcon() : pf;
            int boundRight = c.getX() + c.getWidth();
            int boundBottom = c.getY() + c.getHeight();
            newSize.width = Math.max(newSize.width, boundRight);
            newSize.height = Math.max(newSize.height, boundBottom);
        }


    }

    /**
     * Visible height, less the horizontal scroll bar when the content is wider than the pane.
     */
    private int getScrollPaneHeight() {
        int r = scrollPane.getHeight();
        if (projectFramesSize.width > scrollPane.getWidth()) {
            r -= HOR_SCROLLBAR_HEIGHT;
        }
        return r;
    }

    /**
     * Visible width, less the vertical scroll bar when the content is taller than the pane.
     */
    private int getScrollPaneWidth() {
        int r = scrollPane.getWidth();
        if (projectFramesSize.height > scrollPane.getHeight()) {
            r -= VER_SCROLLBAR_WIDTH;
        }
        return r;

    }


    /**
     * @return the selected GarverenProjectFrame
     */
    protected GarverenProjectFrame getSelectedProjectFrame() {
        // Null when no frame is selected; a selected internal frame of another type makes the cast
        // throw.
        return (GarverenProjectFrame) desktop.getSelectedFrame();
    }

    protected int getProjectFrameCount() {
        return projectFrameCount;
    }

    /**
     * Counts iconified frames whether or not they are closed.
     */
    protected int getIconifiedProjectFramesCount() {
        int count = 0;
        for (GarverenProjectFrame hf : projectFrameList) {
            if (hf.isIcon()) {
                count++;
            }
        }
        return count;
    }

    protected boolean isBetaVersion() {
        return Garveren.isBeta();
    }


    protected void centerComponent(Component c) {
        // Center the component on this frame.
        int initialX = this.getWidth() / 2 - c.getPreferredSize().width / 2;
        // Example: an 800x600 frame at (100,50) and a component preferring 200x100 put the
        // component at (400,300).
        int initialY = this.getHeight() / 2 - c.getPreferredSize().height / 2;

        c.setLocation(this.getX() + initialX, this.getY() + initialY);
    }

    private void setCurrentClassCollection(GarverenProjectFrame hf) {
        // With no selected frame the current collection and file stay as they are.
        if (hf == null) {
            return;
        }
        try {
            // A frame without a class clears the file but leaves `cc` and the menu items
            // unchanged.
            COM.garveren.HAPI.Class c = hf.getClassInfo().getCls();
            if (c == null) {
                classCollectionFile = null;
                return;
            }
            ClassCollectionInfo ccInfo;
            ClassCollection clC;
            Iterator<ClassCollectionInfo> it = ccList.iterator();
            while (it.hasNext()) {
                ccInfo = it.next();
                clC = ccInfo.getClassCollection();
                // The first `ccList` entry containing the class wins; if none contains it nothing
                // changes.
                if (clC.getMembers().contains(c)) {
                    cc = clC;
                    staticCC = cc;
                    // A collection of fewer than two members is treated as having no file, which
                    // disables Save and Close in `updateClassCollectionMenuItems`.
                    if (cc.getMembers().size() < 2) {
                        classCollectionFile = null;
                    } else {
                        classCollectionFile = ccInfo.getFile();
                    }
                    updateClassCollectionMenuItems();

                    return;

                }
            }
        } catch (Exception e) {
            // Any failure, such as a frame with no class info, is swallowed, leaving the state as
            // far as it was updated.
            return;
        }

    }

    protected boolean closeCurrentClassCollectionFrames() {
        // Collect the project frames whose classes belong to the current class collection.
        int saveYN = 0;
        try {
            LinkedList <GarverenProjectFrame> pFrames = getProjectFrames();
            Vector <GarverenProjectFrame> pFramesToClose = new Vector<GarverenProjectFrame>();
            COM.garveren.HAPI.Class tmpC;
            for (GarverenProjectFrame hF : pFrames) {
                tmpC = hF.getClassInfo().getCls();
                if (tmpC != null && cc.getMembers().contains(tmpC)) {
                    try {
                        pFramesToClose.add(hF);
                    } catch (Exception e) {}
                }
            }

            for (GarverenProjectFrame hf : pFramesToClose) {
                try {
                    // Each answer is passed into the next `closeWindow` call, and the flag says
                    // whether several frames close together; a result of 1 stops the whole close
                    // and returns false.
                    saveYN = hf.closeWindow(pFramesToClose.size() > 1, saveYN);
                    if (saveYN == 1) {
                        return false;
                    }
                } catch (Exception e) {
                    return true;
                }
            }
            int i = 0;
            int j = 0;
            GarverenProjectFrame pf;
            // Passes over the collected frames repeat until every one is closed; a frame whose
            // home class `classIsInstantiated` still reports is skipped and retried on a later
            // pass.
            while (j < pFramesToClose.size()) {
                pf = pFramesToClose.get(i);
                if (pf != null && !GarverenGUIUtils.classIsInstantiated(pf.getNetworkPanel().getHomeClass())) {
                    try {
                        pf.doCloseWindow(true);
                    } catch (Exception e) {}
                    // The slot is set to null rather than removed, so indexes stay valid while `i`
                    // keeps cycling through the vector.
                    pFramesToClose.setElementAt(null, i);
                    projectFrameList.remove(pf);
                    j++;
                }

                // The modulo runs only inside the loop, which is never entered for an empty
                // vector, so it never divides by zero.
                i = (i + 1) % pFramesToClose.size();
            }

            removeClassCollectionInfo(cc);
            LinkedList <GarverenProjectFrame> hFrames = getProjectFrames();
            GarverenProjectFrame fr = null;
            // If frames remain, the first one's collection becomes current; otherwise a new
            // `ClassCollection` with no file takes its place, so `cc` is never left null here.
            if (hFrames.size() > 0) {
                fr = hFrames.getFirst(); // The first open project frame
                setCurrentClassCollection(fr);

                return true;
            } else {
                cc = new ClassCollection();
                staticCC = cc;
                ccList.add(new ClassCollectionInfo(cc, null));
                classCollectionFile = null;
                return true;
            }


        } catch (Exception e) {
            // Failures while collecting or closing frames still report the close as done.
            return true;
        }

    }

    /**
     * Returns the first entry whose collection equals `clc`, or null when there is none.
     */
    private ClassCollectionInfo getClassCollectionInfo(ClassCollection clc) {
        for (ClassCollectionInfo ci : ccList) {
            if (ci.getClassCollection().equals(clc)){
                return ci;
            }
        }
        return null;
    }

    private void updateClassCollectionMenuItems() {
        int ccSize = 0;
        try{
            // A null `cc` or a failing member lookup leaves the size at 0, which disables Save As.
            ccSize =  cc.getMembers().size();
        } catch (Exception e){}
        //The save item is enabled only when the class collection has a file.
        saveClassCollectionFileMenuItem.setText(GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection")+((classCollectionFile != null)? classCollectionFile.getName() : ""));
        saveClassCollectionFileMenuItem.setEnabled(classCollectionFile != null);
        //The Save Class Collection As menu is enabled only when the class collection has more than one member.
        saveClassCollectionAsFileMenuItem.setEnabled(ccSize > 1);
        // Close uses the same rule as Save: a file name in its label and enabled only when the
        // current collection has a file.
        closeClassCollectionFileMenuItem.setText(GarverenGUIConstants.get("MENU_FILE_Close_ClassCollection")+ ((classCollectionFile != null)? classCollectionFile.getName() : ""));
        closeClassCollectionFileMenuItem.setEnabled(classCollectionFile != null);

    }

/** Swap the locations of a list of GarverenProjectFrames pairwise from the ends
 * inwards: the first GarverenProjectFrame in the list gets the location of the
 * last one and so on. Swapped frames are removed from the list, so at most one
 * frame is left in it. Afterwards every frame of the original list is selected
 * in turn. */
    private void changeFramePositions(Vector<GarverenProjectFrame> linkedL) {

        // The copy keeps the original order for the selection pass below, since the swap loop
        // empties `linkedL`.
        Vector <GarverenProjectFrame> lL = new Vector<GarverenProjectFrame>();
        lL.addAll(linkedL);

        if (linkedL != null) {
            GarverenProjectFrame hp = null;
            if (linkedL.size() > 0) hp = linkedL.get(linkedL.size() - 1);

            // Example: A, B, C, D swap A with D and then B with C; with five frames the middle one
            // keeps its place.
            while (linkedL.size() > 1) {
                GarverenProjectFrame pf1 = linkedL.get(0);
                GarverenProjectFrame pf2 = linkedL.get(linkedL.size() - 1);
                Point loc = pf1.getLocation();
                pf1.setLocation(pf2.getLocation());
                pf2.setLocation(loc);
                linkedL.remove(pf1);
                linkedL.remove(pf2);
                validate();
            }
            // `hp` is non-null only when the list started non-empty; frames are then selected in
            // their original order.
            if (hp != null) {
                for (GarverenProjectFrame pf : lL) {
                    if (pf != null){
                        selectProjectFrame(pf);
                    }
                }
            }
        }
    }

    /**
     * Merges the members of every collection in `ccList`, skipping any collection whose members
     * cannot be read.
     */
    private ClassList getExistingClasses() {
        ClassList cl = new ClassList();
        for (ClassCollectionInfo cci : ccList){
            try {
                cl.addAll(cci.getClassCollection().getMembers());
            } catch (Exception e){}
        }
        return cl;
    }

    /**
     * Lists the collections in `ccList` order, skipping entries that throw.
     */
    private Vector <ClassCollection> getAllClassCollections() {
        Vector <ClassCollection> ccv = new Vector<ClassCollection>();
        for (ClassCollectionInfo cci : ccList){
            try {
                ccv.add(cci.getClassCollection());
            } catch (Exception e){}
        }
        return ccv;
    }

    /**
     * Returns true at the first member of `clc` whose name some listed collection's member list
     * reports as contained, false if none does, and also true on any exception.
     */
    private boolean checkForSameClassNames(ClassCollection clc) {
        try {
            Vector <ClassCollection> ccv = getAllClassCollections();
            ClassList tmp = null;
            for (int i = 0; i < ccv.size(); i++) {
                tmp = ccv.get(i).getMembers();
                for (Iterator<COM.garveren.HAPI.Class> cIt = clc.getMembers().iterator(); cIt.hasNext();) {
                    if (tmp.contains(cIt.next().getName())) {
                        return true;
                    }
                }
            }
            return false;
        } catch (Exception e) {
            return true; // Return true in case of error
        }
    }

    /**
     * Looks up and replaces the entry for the field `cc`, so the new entry pairs `cc` with `f`.
     */
    private void addClassCollectionInfo(ClassCollection cC, File f) {
        ClassCollectionInfo c = getClassCollectionInfo(cc);
        if (c != null) {
            ccList.remove(c);
        }
        ccList.add(new ClassCollectionInfo(cc, f));
    }

    /**
     * Removes only the first entry found for the field `cc`.
     */
    private void removeClassCollectionInfo(ClassCollection cC) {
        ClassCollectionInfo c = getClassCollectionInfo(cc);
        if (c != null) {
            ccList.remove(c);

        }
    }

    /**
     * Pairs a class collection with the file it was saved to; the file is null for a collection
     * that has none, and neither field changes after construction.
     */
    class ClassCollectionInfo {
        private ClassCollection clc = null;  // The class collection
        private File file = null;  // The File corresponding to the class collection

        public ClassCollectionInfo(ClassCollection clc, File file) {
            this.clc = clc;
            this.file = file;

        }

        public File getFile() {
            return file;
        }

        public ClassCollection getClassCollection() {
            return clc;
        }

    }

    /**
     * Only activation acts: it makes the newly selected frame's collection current, and any
     * exception, such as a failed cast, is ignored; all other frame events do nothing.
     */
    class InternalListener implements InternalFrameListener {

        public void internalFrameActivated(InternalFrameEvent e) {
            try {
                setCurrentClassCollection((GarverenProjectFrame)desktop.getSelectedFrame());
            } catch (Exception ex) {
            }

        }

        public void internalFrameClosing(InternalFrameEvent e) {
        }

        public void internalFrameClosed(InternalFrameEvent e) {
        }

        public void internalFrameOpened(InternalFrameEvent e) {
        }

        public void internalFrameIconified(InternalFrameEvent e) {
        }

        public void internalFrameDeiconified(InternalFrameEvent e) {
        }

        public void internalFrameDeactivated(InternalFrameEvent e) {
        }

    }



    /**
     * Callback type that receives a single message string through `messageEntered`.
     */
    protected interface LogMessageListener {
        public void messageEntered (String msg);
    }

}
