package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

public class GarverenGUIFrame extends JFrame
{
// ----- Menus and tools ------------------------------------------------------------

    protected JMenuBar fullMenuBar = new JMenuBar();
    protected JMenuBar shortMenuBar = new JMenuBar();
    private JMenu fileMenu;
    private JMenu editMenu;
    private JMenu viewMenu;
    private JMenu networkMenu;
    private JMenu optionsMenu;
    private JMenu windowsMenu;
    private JMenu wizardMenu;
    private JMenu helpMenu;
    DefaultListModel windowsListModel = null;
    protected JScrollPane scrollPane = new JScrollPane();
    protected JDesktopPane desktop;
    protected Preferences preferences;
    protected StatusBar statusBar = new StatusBar();
    private JMenuItem saveFileMenuItem;
    private JMenuItem saveAllFileMenuItem;
    private JMenuItem saveAsFileMenuItem;
    private JMenuItem saveClassCollectionFileMenuItem;
    private JMenuItem saveClassCollectionAsFileMenuItem;
    private JMenuItem closeClassCollectionFileMenuItem;
    private JMenuItem simulateCasesFileMenuItem;
    private JMenuItem saveCaseFileMenuItem;
    private JMenuItem loadCaseFileMenuItem;
    private JMenuItem closeFileMenuItem;
    private JMenuItem printNetFileMenuItem;
    private JMenuItem printNodeTableFileMenuItem;
    private JMenuItem printProbabilitesFileMenuItem;
    private JMenu saveToBMPFileMenuSubMenu;
    private JMenuItem nodePropEditMenuItem;
    private JMenuItem propertiesNetworkMenuItem;
    private JMenuItem renameNetworkMenuItem;
    private Vector<JMenuItem> fileMenuItems = new Vector<>(31);
    private Vector<JMenuItem> editMenuItems = new Vector<>(22);
    private Vector<JMenuItem> viewMenuItems = new Vector<>(30);
    private Vector<JMenuItem> networkMenuItems = new Vector<>(34);
    private Vector<JMenuItem> optionsMenuItems = new Vector<>(4);
    private Vector<JMenuItem> windowsMenuItems = new Vector<>(5);
    private Vector<JMenuItem> wizardsMenuItems = new Vector<>(7);
    private Vector<AbstractAction> tools = new Vector<>(16);

// ----- Project frames and background ----------------------------------------------

    private static LinkedList<GarverenProjectFrame> projectFrameList = new LinkedList<>();
    protected Image wallPaperImage;
    protected ImageIcon wallPaper;
    protected JLabel background;

// ----- Class collections ----------------------------------------------------------

    protected File classCollectionFile = null;
    private boolean menuIsMinimized = false;
    protected ClassCollection cc = null;
    /**
     * Static copy of the current class collection for the static methods. removeProjectFrame sets
     * it together with cc.
     */
    protected static ClassCollection staticCC = null;
    /**
     * One entry per class collection, with its file or null when it has none.
     */
    private Vector<ClassCollectionInfo> ccList = new Vector<>();

// ----- Remove a project frame -----------------------------------------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      Remove a project frame: its class and domain are deleted, a neighbouring frame
        is selected and the class collection information is updated.
    */
    protected void removeProjectFrame(GarverenProjectFrame projectFrame, boolean closingAll) throws ExceptionGarveren
    //------------------------------------------------------------------------------
    {
        // find the frame to select once this one is removed
        int index = projectFrameList.indexOf(projectFrame);
        int lastIndex = projectFrameList.size() - 1;
        // Worked out before the removal. For any frame but the first, nextIndex is the previous
        // frame, whose position the removal does not change. For the first frame it is lastIndex -
        // 1, which after the removal is the new last frame. With 3 frames and index 0, nextIndex
        // is 1, the former third frame. With a single frame it is -1 and nothing is selected.
        int nextIndex = (index == 0) ? lastIndex - 1 : index - 1;
        projectFrameList.remove(projectFrame);

        try
        {
            // ExceptionObjectNotAlive is ignored for objects already gone. If the class delete
            // throws it, the domain delete below is skipped.
            if (projectFrame.getHomeClass() != null) projectFrame.getHomeClass().delete();
            if (projectFrame.getBeliefBarPanel() != null) projectFrame.getBeliefBarPanel().getDomain().delete();
        }
        catch (ExceptionObjectNotAlive e00) { }

        // No neighbour is selected while closingAll is set.
        if (!closingAll && nextIndex >= 0) projectFrameList.get(nextIndex).setSelected(true);

        // remove the frame from the windows list
        String title = projectFrame.getTitle();
        // Entries are matched on the text of their menu item, not on the frame itself.
        for (int i = 0; i < windowsListModel.getSize(); i++)
        {
            if (title.equals(((JMenuItem)windowsListModel.getElementAt(i)).getText())) windowsListModel.remove(i);
        }
        updateWindowsList();

        if (!closingAll)
        {
            for (GarverenProjectFrame frame : projectFrameList)
                frame.getNetworkPanel().updateInstanceNodeTool();
        }

        // the last frame has been removed
        if (lastIndex == 0) minimizeMenuBar();

        // nextIndex was taken from the old size, so it is within the shortened list. This also
        // refreshes cc before it is read below.
        if (nextIndex != -1) setCurrentClassCollection(projectFrameList.get(nextIndex));

        // Below two members the class collection menu items are refreshed. When the collection is
        // empty its info record is dropped, and another frame's collection, or a new empty one,
        // becomes current.
        if (cc.getMembers().size() < 2)
        {
            if (cc.getMembers().size() == 0)
            {
                removeClassCollectionInfo(cc);
                if (projectFrameList.size() > 0)
                {
                    setCurrentClassCollection(projectFrameList.getFirst());
                }
                else
                {
                    // start with a new empty class collection
                    cc = staticCC = new ClassCollection();
                    // cc and staticCC now point to the same new collection. The null file marks it
                    // as never saved.
                    ccList.add(new ClassCollectionInfo(cc, null));
                    classCollectionFile = null;
                }
            }
            updateClassCollectionMenuItems();
        }
    }

 // ----- Minimize / maximize the menu bar in its different forms ---------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      Make the menu bar shorter than usual. It is used when no project frames have been
        opened in the interface.
      <br>Here is the structure of the reduced menu bar: <code>File Options Wizards Help</code>.
    */
    protected void minimizeMenuBar()
    //------------------------------------------------------------------------------
    {
        // for Mac OS X, the menu bar should not be changed
        if (System.getProperty("mrj.version") != null) { minimizeMenuBarOnMac(); menuIsMinimized(true); return; }
        // the menu bar is already minimized
        if (getJMenuBar() == shortMenuBar) return;

        // add menus
        shortMenuBar.add(fileMenu);
        shortMenuBar.add(optionsMenu);
        shortMenuBar.add(wizardMenu);
        shortMenuBar.add(helpMenu);

        //
        // add changes
        this.invalidate();
        // invalidate before and validate after the swap make the frame lay out again with the
        // shorter bar. Adding the shared menus to shortMenuBar above takes them out of
        // fullMenuBar, since a Swing component has only one parent.
        this.setJMenuBar(shortMenuBar);
        this.validate();

        // remove commands from file menu
        fileMenu.remove(18);
        // Items are removed from the highest index down, so each removal leaves the lower
        // positions where they were. remove(15) is called twice because, once 18 to 15 are gone,
        // the separator that maximizeMenuBar inserts at 19 has moved down to 15. Positions 0, 1,
        // 7, 10 and 14 are kept, so this list must stay the exact mirror of the inserts in
        // maximizeMenuBar.
        fileMenu.remove(17);
        fileMenu.remove(16);
        fileMenu.remove(15);
        fileMenu.remove(15);
        fileMenu.remove(13);
        fileMenu.remove(12);
        fileMenu.remove(11);
        fileMenu.remove( 9);
        fileMenu.remove( 8);
        fileMenu.remove( 6);
        fileMenu.remove( 5);
        fileMenu.remove( 4);
        fileMenu.remove( 3);
        fileMenu.remove( 2);

        // deactivate some tools
        getButton(2).setEnabled(false);
        // Tools 3 to 6 are disabled here, but maximizeMenuBar re-enables only 2 and 7 to 10.
        getButton(3).setEnabled(false);
        getButton(4).setEnabled(false);
        getButton(6).setEnabled(false);
        getButton(5).setEnabled(false);
        getButton(7).setEnabled(false);
        getButton(8).setEnabled(false);
        getButton(9).setEnabled(false);
        getButton(10).setEnabled(false);

        // Item 1 is disabled together with its action, item 2 only through its action. Neither is
        // re-enabled in maximizeMenuBar.
        getWizardsMenuItem(1).setEnabled(false);
        getWizardsMenuItem(1).getAction().setEnabled(false);
        getWizardsMenuItem(2).getAction().setEnabled(false);
        menuIsMinimized(true);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Set the menu bar to what it will be when a project frame is opened.
    */
    protected void maximizeMenuBar()
    //------------------------------------------------------------------------------
    {
        // for Mac OS X, the menu bar should not be changed
        if (System.getProperty("mrj.version") != null) { maximizeMenuBarOnMac(); menuIsMinimized(false); return; }

        // add menus
        fullMenuBar.add(fileMenu,    0);
        // These indexes assume fullMenuBar still holds its other menus at 1 to 3 and 5. Adding in
        // ascending order puts file, options, wizards and help back between them and takes them
        // out of shortMenuBar.
        fullMenuBar.add(optionsMenu, 4);
        fullMenuBar.add(wizardMenu,  6);
        fullMenuBar.add(helpMenu,    7);

        //
        // add changes
        this.setJMenuBar(fullMenuBar);

        // add commands to file menu
        fileMenu.insert(saveFileMenuItem,                    2);
        // Inserted in ascending order so each index is final once placed, filling exactly the 14
        // positions minimizeMenuBar removes. With the separator at 19 the menu is back to its full
        // layout. Changing any index here means changing the removals too.
        fileMenu.insert(saveAllFileMenuItem,                 3);
        fileMenu.insert(saveAsFileMenuItem,                  4);
        fileMenu.insert(saveClassCollectionFileMenuItem,     5);
        fileMenu.insert(saveClassCollectionAsFileMenuItem,   6);
        fileMenu.insert(closeFileMenuItem,                   8);
        fileMenu.insert(closeClassCollectionFileMenuItem,    9);
        fileMenu.insert(simulateCasesFileMenuItem,          11);
        fileMenu.insert(saveCaseFileMenuItem,               12);
        fileMenu.insert(loadCaseFileMenuItem,               13);
        fileMenu.insert(printNetFileMenuItem,               15);
        fileMenu.insert(printNodeTableFileMenuItem,         16);
        fileMenu.insert(printProbabilitesFileMenuItem,      17);
        fileMenu.insert(saveToBMPFileMenuSubMenu,           18);
        // minimizeMenuBar removes this separator with its second remove(15).
        fileMenu.insertSeparator(19);

        // activate some tools
        getButton(2).setEnabled(true);
        // Only these tools are enabled again. Tools 3 to 6 and the wizard items keep the state
        // minimizeMenuBar left.
        getButton(7).setEnabled(true);
        getButton(8).setEnabled(true);
        getButton(9).setEnabled(true);
        getButton(10).setEnabled(true);

        // set minimized flag
        menuIsMinimized(false);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      These methods correspond to minimizeMenuBar and maximizeMenuBar, except that they do not reconstruct
         the complete menu: menu items and menus are only disabled or enabled.
    */
    protected void minimizeMenuBarOnMac()
    //------------------------------------------------------------------------------
    {
        // disable commands in file menu
        saveFileMenuItem.setEnabled(false);
        // The Mac variants only enable and disable, so the item positions that minimizeMenuBar and
        // maximizeMenuBar rely on never change on this path. Save all and the class collection
        // items are left as they are.
        saveAsFileMenuItem.setEnabled(false);
        closeFileMenuItem.setEnabled(false);
        simulateCasesFileMenuItem.setEnabled(false);
        saveCaseFileMenuItem.setEnabled(false);
        loadCaseFileMenuItem.setEnabled(false);
        printNetFileMenuItem.setEnabled(false);
        printNodeTableFileMenuItem.setEnabled(false);
        printProbabilitesFileMenuItem.setEnabled(false);
        saveToBMPFileMenuSubMenu.setEnabled(false);

        editMenu.setEnabled(false);
        viewMenu.setEnabled(false);
        networkMenu.setEnabled(false);
        windowsMenu.setEnabled(false);

        // deactivate some tools
        getButton(2).setEnabled(false);
        getButton(3).setEnabled(false);
        getButton(4).setEnabled(false);
        getButton(6).setEnabled(false);
        getButton(5).setEnabled(false);
        getButton(7).setEnabled(false);
        getButton(8).setEnabled(false);
        getButton(9).setEnabled(false);
        getButton(10).setEnabled(false);

        getWizardsMenuItem(1).setEnabled(false);
        getWizardsMenuItem(1).getAction().setEnabled(false);
        getWizardsMenuItem(2).getAction().setEnabled(false);
        menuIsMinimized(true);
    }

    /**
     * Mirror of minimizeMenuBarOnMac, except that simulate cases, save case, load case and print
     * probabilities stay disabled, and the wizard items and tools 3 to 6 are not touched.
     */
    protected void maximizeMenuBarOnMac()
    //------------------------------------------------------------------------------
    {
        // commands from file menu
        saveFileMenuItem.setEnabled(true);
        saveAsFileMenuItem.setEnabled(true);
        closeFileMenuItem.setEnabled(true);
        printNetFileMenuItem.setEnabled(true);
        printNodeTableFileMenuItem.setEnabled(true);
        saveToBMPFileMenuSubMenu.setEnabled(true);

        editMenu.setEnabled(true);
        viewMenu.setEnabled(true);
        networkMenu.setEnabled(true);
        windowsMenu.setEnabled(true);

        // activate some tools
        getButton(2).setEnabled(true);
        getButton(7).setEnabled(true);
        getButton(8).setEnabled(true);
        getButton(9).setEnabled(true);
        getButton(10).setEnabled(true);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Set the menu bar status.
      <br>true  -> minimized
      <br>false -> maximized
    */
    protected void menuIsMinimized(boolean bool)
    //------------------------------------------------------------------------------
    {
        // Only records the state. It does not change the menu bar.
        menuIsMinimized = bool;
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the menu bar status.
      <br>true  -> minimized
      <br>false -> maximized
    */
    protected boolean menuIsMinimized()
    //------------------------------------------------------------------------------
    {
        return menuIsMinimized;
    }

// ----- Select a kind of panel -----------------------------------------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      Start the command to show/hide the node properties panel.
    */
    protected void activateNodePropertiesPane(boolean b)
    //------------------------------------------------------------------------------
    {
        statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));

        // simulate click
        nodePropEditMenuItem.getAction().setEnabled(b);
        doClickMenuItem(nodePropEditMenuItem, false, false);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Start the command to show/hide the node properties panel.
    */
    protected void activateNodePropertiesPane()
    //------------------------------------------------------------------------------
    {
        statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));

        // simulate click
        doClickMenuItem(nodePropEditMenuItem, false, false);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Start the command to show the network properties panel.
    */
    protected void activateNetworkPropertiesPane()
    //------------------------------------------------------------------------------
    {
        statusBar.write(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_Tip"));

        // simulate click
        doClickMenuItem(propertiesNetworkMenuItem, false, false);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Start the command to show the network panel.
    */
    protected void activateNetworkNamePane()
    //------------------------------------------------------------------------------
    {
        // simulate click
        doClickMenuItem(renameNetworkMenuItem, true, false);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method performs a click of a menu item.
    */
    private void doClickMenuItem(JMenuItem menuItem, boolean noSwap, boolean doSwap)
    //------------------------------------------------------------------------------
    {
        // Without an action nothing happens, not even a status message. noSwap writes the
        // consequence text before the click, and doSwap writes the result text after it. doClick
        // fires the item's action listeners at once on the calling thread.
        Action action = menuItem.getAction();
        if (action != null)
        {
            String LongDesc = (String)action.getValue("LongDescription");
            if (action.isEnabled())
            {
                if (noSwap) { statusBar.write(getConsDesc(LongDesc, true)); }
                menuItem.doClick();
                if (doSwap) { statusBar.write(getResultDesc(LongDesc)); }
            }
            else { statusBar.write(getConsDesc(LongDesc, false)); }
        }
    }

// ----- Interaction with the networks ----------------------------------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      This method selects the corresponding NetworkPanel.
      <br>It searches within all the frames.
    */
    protected static NetworkPanel getNetworkPanel(NetworkModel netModel)
    //------------------------------------------------------------------------------
    {
        // search within all the frames
        GarverenProjectFrame frame;
        for (Iterator i = getProjectFrames().iterator(); i.hasNext(); )
        {
            frame = (GarverenProjectFrame)i.next();
            // Every frame is assumed to have a network panel. The first panel whose home equals
            // netModel wins, and null means no frame holds the model.
            NetworkPanel nodp = frame.getNetworkPanel();
            if (nodp.getHome().equals(netModel)) return nodp;
        }

        // the network was not found
        return null;
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method selects the corresponding project frame.
    */
    protected void selectProjectFrame(GarverenProjectFrame projectFrame) throws NullPointerException
    //------------------------------------------------------------------------------
    {
        // an exception is thrown
        if (projectFrame == null)
        {
            throw(new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL")));
        }

        // keep selected
        projectFrame.setSelected(true);

        // set appropriate class collection
        setCurrentClassCollection(projectFrame);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method selects the first project frame.
    */
    protected void selectProjectFrame() throws NullPointerException, NoSuchElementException
    //------------------------------------------------------------------------------
    {
        // Throws NoSuchElementException when no frame is open.
        selectProjectFrame(getProjectFrames().getFirst());
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method selects the corresponding project frame.
    */
    protected void selectProjectFrame(File file) throws NullPointerException
    //------------------------------------------------------------------------------
    {
        // initialization
        GarverenProjectFrame projectFrame = null;

        // first, verifies that the file argument is not null
        if (file != null)
        {
            // now we retrieve the actual network to operate on
            projectFrame = getProjectFrame(file);
        }

        // verifies that the operation was successful
        if (projectFrame != null)
        {
            // keep selected
            projectFrame.setSelected(true);

            // set appropriate class collection
            setCurrentClassCollection(projectFrame);
        }
        else
        {
            // Thrown both for a null file and when no frame matches.
            throw(new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL")));
        }
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method selects the corresponding project frame.
    */
    protected void selectProjectFrame(String shortFileName) throws NullPointerException
    //------------------------------------------------------------------------------
    {
        // initialization
        GarverenProjectFrame projectFrame = null;

        // first, verifies that the file argument is not null
        if (shortFileName != null)
        {
            // now we retrieve the actual network to operate on
            projectFrame = getProjectFrame(shortFileName);
        }

        // verifies that the operation was successful
        if (projectFrame != null)
        {
            // keep selected
            projectFrame.setSelected(true);

            // set appropriate class collection
            setCurrentClassCollection(projectFrame);
        }
        else
        {
            // Thrown both for a null name and when no frame matches.
            throw(new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL")));
        }
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method returns the list of all the ProjectFrame objects.
    */
    protected static LinkedList<GarverenProjectFrame> getProjectFrames()
    //------------------------------------------------------------------------------
    {
        return projectFrameList;
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method returns a new list of all the ProjectFrame objects currently in
        use with the applications current class collection.
    */
    protected static LinkedList<GarverenProjectFrame> getCurrentCCProjectFrames()
    //------------------------------------------------------------------------------
    {
        try
        {
            // Filters against staticCC, not cc, since this method is static. Any exception, such
            // as one thrown while staticCC is still null, gives an empty list. The result is
            // always a new list, so callers may change it.
            LinkedList lst = getProjectFrames();

            GarverenProjectFrame pf;
            COM.garveren.HAPI.Class c;
            LinkedList<GarverenProjectFrame> lst2 = new LinkedList<GarverenProjectFrame>();
            for (Iterator i = lst.iterator(); i.hasNext(); )
            {
                pf = (GarverenProjectFrame)i.next();
                c = ((pf.getClassInfo()).getCls());
                if ((c != null) && (staticCC.getMembers().contains(c)))
                {
                    try { lst2.add(pf); }
                    catch (Exception e) { }
                }
            }

            return lst2;
        }
        catch (Exception e) { }

        return new LinkedList<GarverenProjectFrame>();
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method returns the ProjectFrame whose file path is filePath.
    */
    protected static GarverenProjectFrame getProjectFrame(String filePath, boolean fileNameHasDuplicateEscapeSequences)
    //------------------------------------------------------------------------------
    {
        // This is a work around for handling duplicate escape sequences i.e. "\\" -> "\" in file path

        GarverenProjectFrame projectFrame;
        for (Iterator it = getProjectFrames().iterator(); it.hasNext(); )
        {
            projectFrame = (GarverenProjectFrame)it.next();

            String framePath = projectFrame.getFileName();

            //remove duplicate escape sequences
            int index = framePath.indexOf("\\\\");
            // Each run of backslashes in the frame's path shrinks to one, one character per pass.
            // A path stored as C:\\nets\\a.net becomes C:\nets\a.net. Only the frame's path is
            // changed: filePath is compared as given, so it must already use single separators.
            while(index >= 0)
            {
                framePath = framePath.substring(0, index) + framePath.substring(index + 1);
                index = framePath.indexOf("\\\\");
            }

            if (framePath.equals(filePath)) return projectFrame;
        }

        // the frame was not found
        return(null);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method returns the ProjectFrame whose short file name is shortFileName.
    */
    protected static GarverenProjectFrame getProjectFrame(String shortFileName)
    //------------------------------------------------------------------------------
    {
        GarverenProjectFrame projectFrame;
        for (Iterator it = getProjectFrames().iterator(); it.hasNext(); )
        {
            projectFrame = (GarverenProjectFrame)it.next();
            if (projectFrame.getShortFileName().equals(shortFileName)) return projectFrame;
        }

        // the frame was not found
        return(null);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method returns the ProjectFrame whose short file name matches the
        name of the given file without its extension.
    */
    protected static GarverenProjectFrame getProjectFrame(File file)
    //------------------------------------------------------------------------------
    {
        GarverenProjectFrame projectFrame;
        for (Iterator it = getProjectFrames().iterator(); it.hasNext(); )
        {
            projectFrame = (GarverenProjectFrame)it.next();
            // Matches on the short name only, so files with the same name in different folders all
            // resolve to the first matching frame.
            if (projectFrame.getShortFileName().equals(getRootName(file))) return projectFrame;
        }

        // the frame was not found
        return(null);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method returns the ProjectFrame which contains the specified network
        model.
    */
    protected static GarverenProjectFrame getProjectFrame(NetworkModel netModel)
    //------------------------------------------------------------------------------
    {
        // search within all the frames
        GarverenProjectFrame frame;
        for (Iterator i = getProjectFrames().iterator(); i.hasNext(); )
        {
            frame = (GarverenProjectFrame)i.next();
            // A frame without a network panel is returned for any model, so its place in the list
            // decides the result.
            if(frame.getNetworkPanel() != null)
            {
                NetworkPanel nodp = frame.getNetworkPanel();
                if (!nodp.getHome().equals(netModel)) continue;
            }
            return frame;
        }

        // the frame was not found
        return(null);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method returns a boolean indicating whether the file name is
        already in use (it has already been loaded).
    */
    protected boolean fileLoaded(String fileName)
    //------------------------------------------------------------------------------
    {
        // Exact, case-sensitive match on the full path stored by the frame. fileName must not be
        // null.
        for (GarverenProjectFrame pf : getProjectFrames())
            if (fileName.equals((pf.getFileName())))
                return(true);
        return(false);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      This method return a short form of the given file (extension is removed).
    */
    private static String getRootName(File file)
    //------------------------------------------------------------------------------
    {
        String root = file.getName().trim();
        // lastDot > 0 keeps a name that starts with a dot whole. Only the net, hkb and oobn
        // extensions are stripped, case-sensitively. model.oobn gives model, while model.txt and
        // model.NET stay unchanged.
        int lastDot = root.lastIndexOf(".");
        if (lastDot > 0)
        {
            String ext = root.substring(lastDot + 1);
            if (ext.equals("net") || ext.equals("hkb") || ext.equals("oobn")) root = root.substring(0, lastDot);
        }
        return root;
    }

// ----- Get menu items and tools ---------------------------------------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the JMenuItem corresponding to the given index.
    */
    protected JMenuItem getFileMenuItem(int index)
    //------------------------------------------------------------------------------
    {
        return getMenuItem(fileMenuItems, index);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the JMenuItem corresponding to the given index.
    */
    protected JMenuItem getEditMenuItem(int index)
    //------------------------------------------------------------------------------
    {
        return getMenuItem(editMenuItems, index);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the JMenuItem corresponding to the given index.
    */
    protected JMenuItem getViewMenuItem(int index)
    //------------------------------------------------------------------------------
    {
        return getMenuItem(viewMenuItems, index);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the Beliefs sub menu inside view menu.
    */
    protected JMenu getBeliefSubMenu()
    //------------------------------------------------------------------------------
    {
        // Position 12 of the view items must hold a JMenu, or the cast throws ClassCastException.
        return (JMenu)viewMenuItems.get(12);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the JMenuItem corresponding to the given index.
    */
    protected JMenuItem getNetworkMenuItem(int index)
    //------------------------------------------------------------------------------
    {
        return getMenuItem(networkMenuItems, index);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the JMenuItem corresponding to the given index.
    */
    protected JMenuItem getOptionsMenuItem(int index)
    //------------------------------------------------------------------------------
    {
        return getMenuItem(optionsMenuItems, index);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the JMenuItem corresponding to the given index.
    */
    protected JMenuItem getWindowsMenuItem(int index)
    //------------------------------------------------------------------------------
    {
        return getMenuItem(windowsMenuItems, index);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the JMenuItem corresponding to the given index.
    */
    protected JMenuItem getWizardsMenuItem(int index)
    //------------------------------------------------------------------------------
    {
        return getMenuItem(wizardsMenuItems, index);
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the JMenuItem corresponding to the given index.
    */
    private static JMenuItem getMenuItem(Vector<JMenuItem> menuItems, int index)
    //------------------------------------------------------------------------------
    {
        JMenuItem menuItem = null;
        try
        {
            // An index outside the vector is passed to GarverenGUIError and null is returned. A
            // caller that chains a call on the result then gets a NullPointerException.
            menuItem = menuItems.elementAt(index);
        }
        catch (ArrayIndexOutOfBoundsException e00)
        { new GarverenGUIError(e00); }
        return menuItem;
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Return the AbstractAction corresponding to the given index.
    */
    protected AbstractAction getButton(int index)
    //------------------------------------------------------------------------------
    {
        // Same rule as getMenuItem: out of range gives null.
        AbstractAction button = null;
        try
        {
            button = tools.elementAt(index);
        }
        catch (ArrayIndexOutOfBoundsException e00)
        { new GarverenGUIError(e00); }
        return button;
    }

// ----- Set the wallpaper image ----------------------------------------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      Update the scale of the background image.
    */
    protected void updateBackground()
    //------------------------------------------------------------------------------
    {
        if (preferences.use_wallpaper)
        {
            Dimension dim = scrollPane.getSize();
            Dimension viewDim = scrollPane.getViewport().getViewSize();

            // Use bigger size for calculations
            int width = (int)dim.getWidth(), height = (int)dim.getHeight();
            if (viewDim.getWidth()  > dim.getWidth())  width  = (int)viewDim.getWidth();
            if (viewDim.getHeight() > dim.getHeight()) height = (int)viewDim.getHeight();
            dim.setSize(width, height);
            // Set new size
            if (dim.getWidth() > 0 && dim.getHeight() > 0)
            {
                wallPaper.setImage(wallPaperImage.getScaledInstance((int)dim.getWidth(),
                                                                    (int)dim.getHeight(),
                                                                    Image.SCALE_FAST));
            }
            background.setBounds(0,0,wallPaper.getIconWidth(),wallPaper.getIconHeight());
        }
    }

// ----- Clean up -------------------------------------------------------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      Command to close the software: the main frame is closed.
    */
    protected void closeFrame()
    //------------------------------------------------------------------------------
    {
        if (closeAll(true))
        {
            // Runs only when no close was cancelled. The dot file is written first. On Windows,
            // detected by "win" anywhere in the lower-case os.name, NetworkModel.setRunning is
            // called last. System.exit then ends the JVM.
            writeDotFile();

            // installs the downloaded updates if exists
            ApplicationUpdater.installUpdate();

            // Windows only
            if (System.getProperty("os.name").trim().toLowerCase().indexOf("win")>=0)
                NetworkModel.setRunning();

            System.exit(0);
        }
    }

    //------------------------------------------------------------------------------
    /** programmer's note
      Command to close all project frames.
      Returns false if closing a frame was cancelled.
    */
    protected boolean closeAll(boolean skipInstantiatedCheck)
    //------------------------------------------------------------------------------
    {
        // A snapshot, so the loop is not disturbed if closing a frame changes the frame list.
        GarverenProjectFrame[] frames = getProjectFrames().toArray(new GarverenProjectFrame[0]);

        int all = 0;
        for (GarverenProjectFrame frame : frames)
        {
            try
            {
                // all is passed from one frame to the next, and the first argument tells
                // closeWindow whether more than one frame is closing. A return of 1 stops at once
                // with false and leaves the remaining frames open. Any exception ends with true,
                // skipping the remaining frames and the pass below.
                all = frame.closeWindow(frames.length > 1, all);

                // the user clicked on the "Cancel" button
                if (all != 1) continue;

                // halt all the action!
                return false;
            }
            catch(Exception e00) { return true; }
        }

        // close the frames whose class is not instantiated
        if (!skipInstantiatedCheck)
        {
            int numberFrames = frames.length;
            int i = 0;
            int count = 0;
            while (count < numberFrames)
            {
                if(frames[i] != null)
                {
                    COM.garveren.HAPI.Class c = frames[i].getNetworkPanel().getHomeClass();

                    // test if the class is instanciated
                    if (!GarverenGUIUtils.classIsInstantiated(c))
                    {
                        try
                        {
                            frames[i].doCloseWindow(true);
                        }
                        catch (Exception ex)
                        {}
                        // A null entry marks a frame as handled. i wraps round the array until
                        // count reaches the number of frames.
                        frames[i] = null;
                        count++;
                    }
                }
                i = (i+1)%numberFrames;
            }
        }

        return true;
    }

    public boolean saveAll()
    {
        GarverenProjectFrame[] frames = getProjectFrames().toArray(new GarverenProjectFrame[0]);

        boolean success = true;

        // Stops at the first frame whose save does not return 1. Frames after it are not visited.
        for (int i = 0; i < frames.length && success; i++)
        {
            GarverenProjectFrame frame = frames[i];

            NetworkPanel networkPanel = frame.getNetworkPanel();
            String oldTitle = frame.getTitle();

            if (networkPanel.containsUnsavedChanges())
                success &= frame.saveFile(3, false) == 1;
            if (success)
            {
                // The unsaved flag is cleared even for frames that had nothing to save. A title
                // changed by the save is passed on, so the windows list shows the new name.
                networkPanel.containsUnsavedChanges(false);
                String newTitle = frame.getTitle();
                if (!newTitle.equals(oldTitle))
                {
                    windowRenamed(newTitle, oldTitle);
                }
            }
        }

        return success;
    }

// ----- class ClassCollectionInfo --------------------------------------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      This class is designed to allow a class collection to keep track of the file
        associated to it.
    */
    class ClassCollectionInfo
    //------------------------------------------------------------------------------
    {
        private ClassCollection clc = null;
        private File file = null;

        // ----- Constructor ------------------------------------------------------------

        //--------------------------------------------------------------------------
        /** programmer's note
          The class constructor.
        */
        public ClassCollectionInfo(ClassCollection clc, File file)
        //--------------------------------------------------------------------------
        {
            this.clc = clc;
            this.file = file;
        }

        //--------------------------------------------------------------------------
        /** programmer's note
          Return the file associated with the class collection.
        */
        public File getFile()
        //--------------------------------------------------------------------------
        {
            return file;
        }

        // ----- Get the cc -------------------------------------------------------------

        //--------------------------------------------------------------------------
        /** programmer's note
          Return the class collection.
        */
        public ClassCollection getClassCollection()
        //--------------------------------------------------------------------------
        {
            return clc;
        }
    }

// ----- class CloseFrameListener ---------------------------------------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      This class is designed to check whether the user attemps to close the window.
    */
    private class CloseFrameListener extends WindowAdapter
    //------------------------------------------------------------------------------
    {
        public void windowClosing(WindowEvent e)
        {
            closeFrame();
        }
    }

// ----- class ResizeFrameListener --------------------------------------------------

    //------------------------------------------------------------------------------
    /** programmer's note
      This class is designed to resize the maximized internal frames to the size of
        the scroll pane when a component is resized.
    */
    private class ResizeFrameListener extends ComponentAdapter
    //------------------------------------------------------------------------------
    {
        public void componentResized(ComponentEvent e)
        {
            checkScrolling();

            JInternalFrame[] frames = desktop.getAllFrames();

            Dimension sp = scrollPane.getSize();
            // Maximized internal frames are set 4 pixels smaller than the scroll pane in each
            // direction. An 800x600 pane gives 796x596. Other frames keep their size.
            int w = (int)sp.getWidth() - 4;
            int h = (int)sp.getHeight() - 4;
            Dimension s = new Dimension(w, h);

            for (int i=0; i<frames.length;i++)
            {
                if (frames[i].isMaximum()) frames[i].setSize(s);
            }
        }
    }
}
