package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The mainframe of GARVEREN GUI. It keeps track of which menus are available and
 * when. <br>
 * It also manages the desktop pane.
 */
public class GarverenGUIFrame extends JFrame {

    protected JMenu windowsMenu;

    // long menu functionality for open windows menu
    JLongMenu openWindowsMenu = null;

    // the list model for the Windows menu list
    DefaultListModel windowsListModel = null;

    /** Our desktop pane */
    protected JDesktopPane desktop;

    /** Layout manager for our Desktop */
    private GarverenDesktopManager desktopManager;

    /** <code>Preferences</code> for the program */
    protected Preferences preferences;

    // storage for ProjectFrame Z order
    private HashMap<GarverenProjectFrame, Integer> storedProjectFrameZOrders;

    /** List of all GarverenProjectFrames */
    private static LinkedList<GarverenProjectFrame> projectFrameList = new LinkedList<GarverenProjectFrame>();
    // counter of project frames
    private int projectFrameCount = 0;

    /** wallPaperImage contains the image for the background */
    protected Image wallPaperImage;
    protected ImageIcon wallPaper;

    /**
     * Keeps track of the current size of the WallPaper which could and should
     * preferably differ from the Images native size.
     *
     * Defaults to 0x0
     */
    protected Dimension currentWallPaperSize = new Dimension(0, 0);
    /**
     * JLabel for displaying the the wallpaper image, see updateBackground() for
     * further explanation
     */
    protected JLabel background;
    /**
     * The ClassCollection currently operated on.
     */
    protected ClassCollection cc = null;

    /**
     * Recalculates the size and layout of the background image
     */
    protected void updateBackground() {

        // don't ever bother trying to do anything, if the use of wallpaper is
        // not enabled
        if (preferences.use_wallpaper) {
            // A resize to the size already recorded does nothing, which avoids rescaling the image
            // on every repaint.
            Dimension size = desktop.getSize();

            // Don't do anything if we just changed the background size to the
            // same size as the last time.
            if (size.width == this.currentWallPaperSize.width
                    && size.height == this.currentWallPaperSize.height) {
                return;
            }

            // update the image size to the new size
            if (size.getWidth() > 0 && size.getHeight() > 0) {
                // A zero width or height skips scaling but still records the size and resizes the
                // label to the current icon.
                this.wallPaper.setImage(
                        this.wallPaperImage.getScaledInstance(
                                (int) size.getWidth(), (int) size.getHeight(),
                                Image.SCALE_FAST));
            }

            // resize the background label
            background.setBounds(0, 0, wallPaper.getIconWidth(),
                    wallPaper.getIconHeight());

            // update the 'current size'
            this.currentWallPaperSize = size;
        }
    }

    // }}} updateBackground()

    /**
     * Method to actually quit GARVEREN altogether
     *
     */
    public void closeFrame() {

        // Nothing else happens unless every project frame agreed to close. A cancel keeps the
        // application running.
        if (closeAll(true)) {
            writeDotFile();
            ApplicationUpdater.installUpdate();
            GarverenGUIUtils.setRunningAndValidateAPIVersion();
            System.exit(0);
        }
    }

    /**
     * Function for clearing and re-initializing GARVEREN.
     */
    protected void clearAndInitialize() {
        try {
            // The old collection is deleted before a new empty one replaces it. Each frame's home
            // class and belief domain are deleted too. Objects that are already dead throw
            // ExceptionObjectNotAlive, which is ignored per frame.
            cc.delete();
            cc = new ClassCollection();
            for (GarverenProjectFrame frame : projectFrameList) {
                try {
                    if (frame.getHomeClass() != null) {
                        frame.getHomeClass().delete();
                    }
                    if (frame.getBeliefBarPanel() != null) {
                        frame.getBeliefBarPanel().getDomain().delete();
                    }
                } catch (ExceptionObjectNotAlive ex) {
                    // Frame already deleted
                }
            }
            // The frame list and counter are reset only after the deletions above have walked the
            // old list.
            projectFrameList = new LinkedList<GarverenProjectFrame>();
            projectFrameCount = 0;
            desktop.removeAll();
            desktop.setSelectedFrame(null);
            // The list model is emptied before updateWindowsList, so the windows menu is rebuilt
            // with no entries.
            windowsListModel.removeAllElements();

            updateWindowsList();
            minimizeMenuBar();
            repaint();
            validate();

        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }

    /**
     * Function to close all ProjectFrames safely.
     *
     * @param justInitialized
     *            If false, GARVEREN will be cleared afterwards.
     * @return false if the user cancelled closing, else true.
     */
    protected boolean closeAll(final boolean justInitialized) {
        // The frames are copied to an array because closing a window may change the underlying
        // list during the loop.
        GarverenProjectFrame[] frames = getProjectFrames().toArray(
                new GarverenProjectFrame[0]);
        int saveChoise = 0;
        for (GarverenProjectFrame project : frames) {
            if (project.isMaximum()) {
                project.setMaximum(false);
            }
            try {
                // The previous answer is passed on to the next frame, so one choice can apply to
                // the remaining frames. The first argument tells the frame whether other frames
                // are being closed too.
                saveChoise = project.closeWindow(frames.length > 1, saveChoise);
                // 1 means the user cancelled
                if (saveChoise == 1) {
                    return false;
                }
            } catch (Exception ex) {
                // intentional miss of unsaved changes message
                return true;
            }
        }
        if (!justInitialized) {
            // Clearing is deferred to the event queue so it runs after the current close handling
            // has finished. The 500 ms sleep blocks the event thread.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
				public void run() {
                    clearAndInitialize();
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        // intentionally ignore exception
                    }
                }

            });
        }
        return true;
    }

    /**
     * Saves all changes done in all of GARVEREN's active project frames <br>
     * Namely, it _skips_ doing any saving, if there's no unsaved changes in the
     * belonging project
     *
     */
    public boolean saveAll() {
        GarverenProjectFrame[] frames = getProjectFrames().toArray(
                new GarverenProjectFrame[0]);
        boolean saveOK = true;
        // The loop stops at the first save that does not return 1. Frames after it are left
        // untouched, and the method still returns true.
        for (int i = 0; i < frames.length && saveOK; i++) {
            GarverenProjectFrame projectFrame = frames[i];
            NetworkPanel net = projectFrame.getNetworkPanel();
            String previousTitle = projectFrame.getTitle();
            if (net.containsUnsavedChanges()) {
                // Only frames with unsaved changes are saved.
                saveOK = projectFrame.saveFile(3, false) == 1;
            }
            if (saveOK) {
                net.containsUnsavedChanges(false);
                final String title = projectFrame.getTitle();
                // Saving can change the title, for example after a Save As, so the window menus
                // are renamed to match.
                if (!title.equals(previousTitle)) {
                    windowRenamed(title, previousTitle);
                }
            }
        }

        /*
         * Always returns true; a failed or cancelled save only stops the loop.
         */
        return true;
    }

    /**
     * Asks the user to confirm and saves the ClassCollection as a net file.
     *
     * @param file
     *            the file into which the class collection is saved, if this
     *            parameter is null, the user is prompted for a file.
     * @return true if the class collection was saved, else false.
     */
    public boolean saveClassCollection(File file) {
        String msg = "";
        boolean doNextOperation = false;
        boolean saveFile = false;
        if (file == null) {
            msg += GarverenGUIConstants
                    .get("str_save_the_following_classes_");
        } else {
            msg += (GarverenGUIConstants
                    .get("str_save_following_classes_to_file_") + file.toString());
        }

        try {
            // Nothing to save with fewer than two classes
            if (cc.getMembers().size() < 2) {
                return false;
            } else {
                String classes = cc.getMembers().toString();
                // The members' toString() is wrapped in brackets. They are stripped here so only
                // the comma-separated names stay.
                classes = classes.substring(1, classes.length() - 1);
                msg += "\n\n" + classes;
                String[] classTokens = msg.split(",");
                String newClasses = "";
                for (int i = 0; i < classTokens.length; i++) {
                    newClasses += (classTokens[i]);
                    // Every seventh token (indices 6, 13, 20, ...) is followed by a line break, so
                    // the dialog lists seven names per line. The message header is part of token
                    // 0.
                    if (((i - 6) % 7) == 0) {
                        newClasses += ",\n";
                    } else {
                        newClasses += ",";
                    }
                }

                int val = JOptionPane.showConfirmDialog(
                        this,
                        newClasses.substring(0, newClasses.lastIndexOf(',')),
                        GarverenGUIConstants.get("str_save_cc_dialog_title"),
                        JOptionPane.OK_CANCEL_OPTION);
                if (val == JOptionPane.OK_OPTION) {
                    doNextOperation = true;
                }
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        if (doNextOperation) {
            if (file == null) {
                GarverenFileLoader newNetFileLoader = new GarverenFileLoader(
                        100,
                        5,
                        this);
                int continueSave = newNetFileLoader.showSaveDialog(this);
                // The chosen file is read before checking approval. It is only used if the dialog
                // was approved.
                file = newNetFileLoader.getSelectedFile();
                if (continueSave == JFileChooser.APPROVE_OPTION) {
                    saveFile = true;
                }
            } else {
                saveFile = true;
            }
            if (saveFile) {
                try {
                    // After a successful save, every project frame is marked as having no unsaved
                    // changes. On failure saveFile goes back to false.
                    cc.saveAsNet(file.getPath());
                    addFileToFileList(file);
                    Iterator<GarverenProjectFrame> frames = projectFrameList
                            .iterator();
                    while (frames.hasNext()) {
                        frames.next().getNetworkPanel()
                                .containsUnsavedChanges(false);
                    }

                } catch (Exception e) {
                    new GarverenGUIError(e);
                    saveFile = false;
                }
            }
        }
        return saveFile;
    }

    // }}} saveClassCollection()
    // {{{ resetFloatingFrames()
    /**
     * Reset all floating frames before the desktop is rearranged.
     */
    private void resetFloatingFrames() {
        Iterator<JInternalFrame> i = Arrays.asList(desktop.getAllFrames())
                .iterator();
        while (i.hasNext()) {
            final JInternalFrame iframe = i.next();
            if (!iframe.isIcon()) {
                // Every non-iconified frame is shrunk to 5x5 before validateDesktop, so the
                // desktop is re-laid out from minimal frame sizes.
                iframe.reshape(0, 0, 5, 5);
                // The log panel divider is pushed to its far end.
                if (iframe instanceof GarverenProjectFrame) {
                    ((GarverenProjectFrame) iframe).logFilePanel
                            .setDividerLocation(Integer.MAX_VALUE);
                }
            }
        }
        desktopManager.validateDesktop();
    }

    // }}} resetFloatingFrames()

    // {{{ cascadeWindows()
    /** Cascades project windows on desktop */
    protected void cascadeWindows() {

        resetFloatingFrames();

        /* ()()()()() Step 1 - collect data on icons etc. */

        Dimension id = getIconDimensions();
        if (id == null) {
            return;
        }

        /* ()()()()() Step 2 - setup params for construction of new layout */

        float position = 0;
        int increment_x = 25;
        int increment_y = 25;
        int desktop_width = desktop.getWidth();
        // arrangeIcons() is called here for its side effect of laying out the icons. The rows it
        // returns, times the icon height, are kept free at the bottom of the desktop.
        int desktop_height = desktop.getHeight() - arrangeIcons() * id.height;

        // Every cascaded frame gets three quarters of the free area. For example, an 800x600
        // desktop with no icons gives 600x450 frames.
        int frame_width = (int) (0.75f * desktop_width);
        int frame_height = (int) (0.75f * desktop_height);

        /* ()()()()() Step 3 - rebuild frames layout */

        Iterator<GarverenProjectFrame> i = projectFrameList.iterator();
        // Maximized frames are restored first, otherwise setBounds would not take effect on them.
        while (i.hasNext()) {
            i.next().setMaximum(false);
        }
        // Layout follows the desktop's frame order, not projectFrameList. Iconified and closed
        // frames are skipped and do not advance the position.
        JInternalFrame[] jframes = desktop.getAllFrames();
        for (int i1 = 0; i1 < jframes.length; i1++) {
            if (jframes[i1] instanceof GarverenProjectFrame) {
                GarverenProjectFrame frame = (GarverenProjectFrame) jframes[i1];
                if (frame.isIcon() || frame.isClosed()) {
                    continue;
                }
                frame.setBounds((int) (position * increment_x),
                        (int) (position * increment_y), frame_width,
                        frame_height);
                frame.buttonScroller.resized();
                position++;
                // When the next frame would cross the right or bottom edge, the cascade restarts
                // at half a step (12 px) so the next pass falls between the earlier frames. In the
                // 800x600 example, frames 0 to 6 sit at 0, 25, ..., 150, because 7*25 + 450 > 600.
                // The 8th goes to (12, 12).
                if ((position * increment_x + frame_width
                        > desktop_width)
                        || (position * increment_y + frame_height
                        > desktop_height)) {
                    position = 0.5f;
                }

            }
        }
    }
    // }}} cascadeWindows()

    // {{{ tileWindowsHorizontally()
    /** Tiles project windows on desktop horizontally */
    protected void tileWindowsHorizontally() {

        resetFloatingFrames();

        /* ()()()()() Step 1 - collect data on icons etc. */

        Dimension id = getIconDimensions();
        if (id == null) {
            return;
        }

        /* ()()()()() Step 2 - setup params for construction of new layout */

        int x = 0, y = 0, desktop_columns = 0;
        int number_of_frames = numberOfOpenFrames();
        int desktop_width = desktop.getWidth();
        int desktop_height = desktop.getHeight() - arrangeIcons() * id.height;
        int rows = 0, columns = number_of_frames;
        // Fewer than four open frames are all stacked in one full-width column.
        if (columns < 4) {
            rows = 1;
        } else {
            rows = 2;
        }

        // Here "rows" is the number of columns placed side by side, and desktop_columns is the
        // number of frames stacked in the first of them. With 5 open frames: rows 2,
        // desktop_columns 2, w = desktop_width / 2, h = desktop_height / 2.
        desktop_columns = columns / rows;
        if (desktop_columns == 0) {
            return;
        }
        int w = desktop_width / rows;
        int h = desktop_height / desktop_columns;

        /* ()()()()() Step 3 - rebuild frames layout */

        Iterator<GarverenProjectFrame> i = projectFrameList.iterator();
        while (i.hasNext()) {
            GarverenProjectFrame frame = i.next();
            if (frame.isIcon() || frame.isClosed()) {
                continue;
            }
            if (frame.isMaximum()) {
                frame.setMaximum(false);
            }
            frame.setBounds(x * w, y * h, w, h);
            frame.buttonScroller.resized();
            y++;
            if ((rows > 1) && (y >= desktop_columns)) {
                y = 0;
                x = 1;
                // The second column takes every remaining frame, and its frame height is
                // recalculated. With 5 frames it holds 3, each desktop_height / 3 high. x only
                // ever becomes 1, so at most two columns are used.
                desktop_columns = number_of_frames - desktop_columns;
                h = desktop_height / desktop_columns;
            }
        }
    }
    // }}} tileWindowsHorizontally()

    // {{{ tileWindowsVertically()
    /** Tiles project windows on desktop vertically */
    protected void tileWindowsVertically() {

        resetFloatingFrames();

        /* ()()()()() Step 1 - collect data on icons etc. */

        Dimension id = getIconDimensions();
        if (id == null) {
            return;
        }

        /* ()()()()() Step 2 - setup params for construction of new layout */

        int x = 0, y = 0, desktop_columns = 0;
        int number_of_frames = numberOfOpenFrames();
        int desktop_width = desktop.getWidth();
        int desktop_height = desktop.getHeight() - arrangeIcons() * id.height;
        int rows = 0, columns = 0;
        columns = number_of_frames;
        if (columns < 4) {
            rows = 1;
        } else {
            rows = 2;
        }

        // desktop_columns is the number of columns and w the width of each. For example, 4 frames
        // give rows 2, 2 columns and w = desktop_width / 2. The height is recalculated per column
        // further down.
        desktop_columns = columns / rows;
        if (desktop_columns == 0) {
            return;
        }
        int w = desktop_width / desktop_columns;
        int h = desktop_height / rows;

        /* ()()()()() Step 3 - rebuild frames layout */

        Iterator<GarverenProjectFrame> i = projectFrameList.iterator();
        while (i.hasNext()) {
            GarverenProjectFrame frame = i.next();
            if (frame.isIcon() || frame.isClosed()) {
                continue;
            }
            if (frame.isMaximum()) {
                frame.setMaximum(false);
            }
            frame.setBounds(x * w, y * h, w, h);
            frame.buttonScroller.resized();
            if (++y >= rows) {
                y = 0;
                x++;
                if (rows > 1) {
                    // Once a column is full, the next one gets three rows if exactly three frames
                    // remain, otherwise two. With 7 open frames the columns hold 2, 2 and 3
                    // frames. With 5 they hold 2 and 3, and the 3-row column gets h =
                    // desktop_height / 3.
                    rows = ((number_of_frames - x * rows) == 3) ? 3 : 2;
                }
                h = desktop_height / rows;
            }
        }
    }
    // }}} tileWindowsVertically()

    // {{{ updateWindowsList()
    /** Updates the open windows menu */
    void updateWindowsList() {

        // check wich one is active frame and select the coresponding menu
        // icon
        GarverenProjectFrame activeFrame;
        // The selected frame is cast to GarverenProjectFrame, so only project frames may be selected
        // on the desktop.
        if (desktop.getSelectedFrame() == null) {
            activeFrame = null;
        } else {
            activeFrame = (GarverenProjectFrame) desktop.getSelectedFrame();
        }

        // REPOPULATE MAIN WINDOWS MENU
        // remove all objects from the window menu
        openWindowsMenu.removeAll();

        // read out open windows from jlist map and place them in our menu
        for (int i = 0; i < windowsListModel.getSize(); i++) {
            // Every item in the list model must be a JMenuItem whose action is a
            // MENU_WINDOWS_Choose_Window_Action, as the casts below require.
            openWindowsMenu.add((JMenuItem) windowsListModel.get(i));
        }
        // END OF POPULATING THE OPEN WINDOWS MENU

        // SET CORECT ICON IN THE MENU (for the active window)
        ImageIcon emptyIcon = new ImageIcon(
                ClassLoader.getSystemResource("icons/empty.gif"));
        ImageIcon selectedIcon = new ImageIcon(
                ClassLoader.getSystemResource("icons/selected.gif"));

        // set icon for every menu item
        GarverenProjectFrame project;
        for (int i = 0; i < windowsListModel.getSize(); i++) {
            // get a menu item
            JMenuItem menuItem = (JMenuItem) windowsListModel.get(i);

            // check if it's the active frame, take the project of the item
            // from the action
            project = ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) menuItem
                    .getAction()).getProject();
            if (activeFrame == project) {
                // if the coresponding project is also the active frame than
                // set it's icon to selected, else make the icon empty
                menuItem.setIcon(selectedIcon);
            } else {
                menuItem.setIcon(emptyIcon);
            }
        }
    }

    // }}} updateWindowsList()

    // {{{ windowRenamed()
    /**
     * Method to be called when a JInternalFrame is renamed. <br>
     * <br>
     * It findes the menu items representing the window that was renamed and
     * then changes their title.
     *
     * @param newName
     *            The new name of the project
     * @param oldName
     *            The previous, now old, name of the project
     */
    void windowRenamed(String newName, String oldName) {

        // rename every matching item in the open windows list model
        for (int c = 0; c < windowsListModel.getSize(); ++c) {
            // take item at position c
            JMenuItem item = (JMenuItem) windowsListModel.get(c);

            // figure out the action of our menu item
            GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action action = (GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) item
                    .getAction();
            // Every list-model item whose text equals oldName is renamed, including duplicates.
            if (item.getText().equals(oldName)) {
                // set new name to menu item and action
                item.setText(newName);
                action.setName(newName);
            }
        }
        // also rename the first matching item in the Windows menu
        for (int i = 7; i < windowsMenu.getItemCount(); i++) {
            // The Windows menu is searched from item 7 on, and only the first matching item is
            // renamed.
            if (windowsMenu.getItem(i).getText().equals(oldName)) {
                windowsMenu.getItem(i).setText(newName);
                ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) windowsMenu
                        .getItem(i).getAction()).setName(newName);
                return;
            }

        }
    }

    // }}} windowRenamed()

    // {{{ arrangeIcons()
    /**
     * Arrange the iconified project frames on the bottom of the desktop
     *
     * @return Number of rows taken by the icons
     */
    public int arrangeIcons() {
        return desktopManager.arrangeIcons();
    }
    // }}} arrangeIcons()

    // {{{ getIconDimensions() -->
    /**
     * Wrapper function to get the java.awt.Dimension of one JDesktopIcon by
     * taking the first project frame and asking its desktopIcon.
     *
     * @return The java.awt.Dimension of one JDesktopIcon, or null if there is
     *         no project frame. The dimension is equal for all JDesktopIcons.
     */
    private Dimension getIconDimensions() {

        // The first frame's icon size stands for all icons. Null means there are no project
        // frames, and the layout methods then return early.
        GarverenProjectFrame frame = projectFrameList.peekFirst();
        if (frame == null) {
            return null;
        }
        return new Dimension(frame.getDesktopIcon().getWidth(),
                frame.getDesktopIcon().getHeight());
    }

    // <-- getIconDimensions()

    // {{{ moveIcons() -->
    /**
     * Move all icons of the desktop by a given offset
     *
     * @param dx
     *            The relative x coordinate
     * @param dy
     *            The realative y coordinate
     */
    private void moveIcons(int dx, int dy) {
        JInternalFrame.JDesktopIcon icon;
        Iterator<GarverenProjectFrame> i = projectFrameList.iterator();
        while (i.hasNext()) {
            GarverenProjectFrame frame = i.next();
            // Only iconified frames have their icons moved.
            if (!frame.isIcon()) {
                continue;
            }
            icon = frame.getDesktopIcon();
            icon.setLocation(icon.getX() + dx, icon.getY() + dy);
        }
    } // <-- moveIcons()

    /** @return how many project frames are open and not iconified */
    private int numberOfOpenFrames() {
		GarverenProjectFrame projectFrame;
        Iterator<GarverenProjectFrame> i = projectFrameList.iterator();
        int count = 0;
        while (i.hasNext()) {
            projectFrame = i.next();
            if (!projectFrame.isIcon() && !projectFrame.isClosed()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return the GarverenProjectFrame that's active, or null if none are active
     */
    protected GarverenProjectFrame getSelectedProjectFrame() {
        return (GarverenProjectFrame) desktop.getSelectedFrame();
    }

    /**
     * @return The project frame counter
     */
    protected int getProjectFrameCount() {
        return projectFrameCount;
    }


    /**
     * @return The number of GarverenProjectFrame that are iconified
     */
    protected int getIconifiedProjectFramesCount() {
        int count = 0;
        Iterator<GarverenProjectFrame> i = projectFrameList.iterator();
        while (i.hasNext()) {
            GarverenProjectFrame hpf = i.next();
            if (hpf.isIcon()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @return Returns true if it is an beta version
     */
    protected boolean isBetaVersion() {
        return Garveren.isBeta();
    }

    /**
     * Center a Java Component over its parent.
     *
     * @param component
     *            The Component that should be moved.
     */
    protected void centerComponent(Component component) {
        // For example, a 1000 px wide frame at x = 100 with a 400 px wide component puts the
        // component at 100 + 500 - 200 = 400.
        int x = this.getWidth() / 2
                - component.getPreferredSize().width / 2;
        int y = this.getHeight() / 2
                - component.getPreferredSize().height / 2;

        component.setLocation(this.getX() + x, this.getY() + y);
    }

    /**
     * Swaps the locations of the given frames pairwise from the outside in and
     * then selects them in their original order.
     *
     * @param jframes
     *            The frames to rearrange; the vector is emptied down to at
     *            most one element.
     */
    private void changeFramePositions(Vector<GarverenProjectFrame> jframes) {
        Vector<GarverenProjectFrame> positions = new Vector<GarverenProjectFrame>();
        positions.addAll(jframes);
        if (jframes != null) {
            GarverenProjectFrame frame, activeFrame = null;
            if (jframes.size() > 0) {
                activeFrame = jframes.get(jframes.size() - 1);
            }
            // Frames are swapped from the outside in. With 5 frames, 0 swaps with 4 and 1 with 3,
            // and frame 2 keeps its place. The vector is emptied down to at most one element.
            while (jframes.size() > 1) {
                frame = jframes.get(0);
                GarverenProjectFrame otherFrame = jframes
                        .get(jframes.size() - 1);
                Point otherLocation = frame.getLocation();
                frame.setLocation(otherFrame.getLocation());
                otherFrame.setLocation(otherLocation);
                jframes.remove(frame);
                jframes.remove(otherFrame);
                this.validate();
            }
            if (activeFrame != null) {
                // The untouched copy in positions is used to select every frame in its original
                // order.
                Iterator<GarverenProjectFrame> iter = positions.iterator();
                while (iter.hasNext()) {
                    GarverenProjectFrame hbf = iter.next();
                    if (hbf != null) {
                        selectProjectFrame(hbf);
                    }
                }
            }
        }
    }

    protected void storeProjectFramesZOrders() {
        // Each call replaces the previous snapshot completely.
        storedProjectFrameZOrders = new HashMap<GarverenProjectFrame, Integer>();
        for (GarverenProjectFrame frame : getProjectFrames()) {
            storedProjectFrameZOrders.put(frame,
                    new Integer(desktop.getComponentZOrder(frame)));
        }
    }

    /**
     * Restore z order of internal frames from the stored z orders.
     */
    protected void restoreProjecFramesZOrders() {
        if (storedProjectFrameZOrders == null) {
            return;
        }

        for (GarverenProjectFrame frame : getProjectFrames()) {
            try {
                // Frames with no stored entry keep their place. setComponentZOrder throws
                // IllegalArgumentException for an index no longer valid after frames were added or
                // removed, and that frame is then left as it is.
                Integer n = storedProjectFrameZOrders.get(frame);
                if (n != null) {
                    desktop.setComponentZOrder(frame, n.intValue());
                }
            } catch (Exception e) {
                // ignored
            }
        }
    }

    protected interface LogMessageListener {
        void messageEntered(String message);
    }

}
