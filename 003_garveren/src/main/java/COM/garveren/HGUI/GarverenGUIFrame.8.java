package COM.garveren.HGUI;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.DataTool.FloatingDataMatrixFrame;
import COM.garveren.DataTool.InternalDataMatrixFrame;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultDesktopManager;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

/**
 *
 * Fremstiller Garveren frame, inkl. menu, menu-håndtering samt skrivebord.
 */
public class GarverenGUIFrame extends JFrame {
  // GUI containers
  protected JMenu editMenu, viewMenu, networkMenu;
  protected JMenu windowsMenu;
  protected JMenu beliefPrecisionViewMenu;
  DefaultListModel windowsListModel = null;
  protected JScrollPane scrollPane = new JScrollPane();
  public JDesktopPane desktop;
  private GarverenDesktopManager desktopManager;

  protected Preferences preferences;

  protected StatusBar statusBar = new StatusBar();

  // GUI components (in menus and button bar)
  protected JMenuItem saveFileMenuItem, saveAsFileMenuItem, printNetFileMenuItem,
      printNodeTableFileMenuItem, printProbabilitesFileMenuItem,  simulateCasesFileMenuItem,
      saveCaseFileMenuItem,loadCaseFileMenuItem,closeFileMenuItem,
      emLearningWizardsMenuItem, analysisWizardsMenuItem, adaptationWizardsMenuItem,
      sensitivityWizardsMenuItem;

  protected JMenuItem nodePropEditMenuItem;
  protected JMenuItem propertiesNetworkMenuItem, renameNetworkMenuItem;
  protected JMenu saveToBMPFileMenuSubMenu, saveToPDFFileMenuSubMenu;
  private Vector<AbstractAction> tools = new Vector<AbstractAction>(16);
  /**
   * Shared by every instance; getNetworkFrames hands out this live list itself.
   */
  private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>();

  private int projectFrameCount = 0;

  protected Image wallPaperImage;
  protected ImageIcon wallPaper;

  protected Dimension currentWallPaperSize = new Dimension(0,0);
  protected JLabel background;

  private boolean menuIsMinimized = false;


  /**
   * Reduces the GUI to a minimum.
   */
  public void minimizeMenuBar() {
    saveFileMenuItem.setEnabled(false);
    saveAsFileMenuItem.setEnabled(false);
    closeFileMenuItem.setEnabled(false);
    simulateCasesFileMenuItem.setEnabled(false);
    saveCaseFileMenuItem.setEnabled(false);
    loadCaseFileMenuItem.setEnabled(false);
    printNetFileMenuItem.setEnabled(false);
    printNodeTableFileMenuItem.setEnabled(false);
    printProbabilitesFileMenuItem.setEnabled(false);
    saveToBMPFileMenuSubMenu.setEnabled(false);
    saveToPDFFileMenuSubMenu.setEnabled(false);
    this.hideOrDisableMenu(this.editMenu);
    this.hideOrDisableMenu(this.viewMenu);
    this.hideOrDisableMenu(this.networkMenu);
    adaptationWizardsMenuItem.setEnabled(false);
    sensitivityWizardsMenuItem.setEnabled(false);

    // Tool actions 2 to 6 must exist, because getButton returns null for a missing index and
    // setEnabled would then throw.
    getButton(2).setEnabled(false);
    getButton(3).setEnabled(false);
    getButton(4).setEnabled(false);
    getButton(6).setEnabled(false);
    getButton(5).setEnabled(false);

    emLearningWizardsMenuItem.setEnabled(false);
    // The item and its action are both disabled; for the analysis wizard only the action is.
    emLearningWizardsMenuItem.getAction().setEnabled(false);
    analysisWizardsMenuItem.getAction().setEnabled(false);

    this.menuIsMinimized(true);
  }

  /**
   * Maximize maximizes the menubar
   */
  protected void maximizeMenuBar() {
    this.saveFileMenuItem.setEnabled(true);
    this.saveAsFileMenuItem.setEnabled(true);
    this.closeFileMenuItem.setEnabled(true);
    this.printNetFileMenuItem.setEnabled(true);
    this.printNodeTableFileMenuItem.setEnabled(true);
    this.saveToBMPFileMenuSubMenu.setEnabled(true);
    this.saveToPDFFileMenuSubMenu.setEnabled(true);
    this.showOrEnableMenu(this.editMenu);
    this.showOrEnableMenu(this.viewMenu);
    this.showOrEnableMenu(this.networkMenu);
    this.showOrEnableMenu(this.windowsMenu);

    // Only actions 2, 7, 8 and 9 are enabled here; those disabled by minimizeMenuBar, and the
    // case, simulate and wizard items, stay as they were left.
    this.getButton(2).setEnabled(true);
    this.getButton(7).setEnabled(true);
    this.getButton(8).setEnabled(true);
    this.getButton(9).setEnabled(true);

    this.menuIsMinimized(false);
  }

  protected void menuIsMinimized(boolean menuIsMinimized) {
    this.menuIsMinimized = menuIsMinimized;
  }

  protected boolean menuIsMinimized() {
    return this.menuIsMinimized;
  }

  protected void activateNodePropertiesPane(boolean createNewNodeRequest) {
    this.statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
    // The action's enabled state decides the outcome below: when false, doClickMenuItem writes the
    // disabled message instead of clicking.
    this.nodePropEditMenuItem.getAction().setEnabled(createNewNodeRequest);
    this.doClickMenuItem(this.nodePropEditMenuItem,false,false);
  }

  protected void activateNodePropertiesPane() {
    this.statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
    this.doClickMenuItem(this.nodePropEditMenuItem,false,false);
  }

  protected void activateNetworkPropertiesPane() {
    this.statusBar.write(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_Tip"));
    this.doClickMenuItem(this.propertiesNetworkMenuItem,false,false);
  }

  protected void activateNetworkNamePane() {
    this.doClickMenuItem(this.renameNetworkMenuItem,true,false);
  }

  /**
   * Items without an Action are ignored. A disabled item always gets a status message; an enabled
   * one only when the flags ask for it.
   */
  private void doClickMenuItem(JMenuItem menuItem, boolean writeMessage, boolean writeMessageAlways) {
    Action action = menuItem.getAction();
    if (action != null) {
      String consDesc = (String)action.getValue("LongDescription");
      if (action.isEnabled()) {
        if (writeMessage) {
          this.statusBar.write(getConsDesc(consDesc,true));
        }
        menuItem.doClick();
        if (writeMessageAlways) {
          this.statusBar.write(getResultDesc(consDesc));
        }
      } else {
         // Set message on the status bar
         this.statusBar.write(getConsDesc(consDesc,false));
      }
    }
  }

  /**
   * Get a NetworkPanel.
   * @param net NetworkModel
   * @return Returns NetworkPanel or null if the model is not found
   */
  protected static NetworkPanel getNetworkPanel(NetworkModel net) {
    Iterator<GarverenNetworkFrame> i = networkFrameList.iterator();
    while (i.hasNext()) {
      GarverenNetworkFrame hnf = i.next();
      NetworkPanel np = hnf.getNetworkPanel();
      // Every listed frame is expected to have a panel; a null panel here throws
      // NullPointerException.
      if (np.getHome().equals(net)) {
        return np;
      }
    }
    return null;
  }

  /**
   * Select a GarverenNetworkFrame in the GUI.
   * @param theFrame GarverenNetworkFrame
   * @throws NullPointerException
   */
  protected void selectNetworkFrame(GarverenNetworkFrame theFrame) throws NullPointerException {
    if (theFrame == null) {
      throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
    }
    theFrame.setSelected(true);
  }

  public void selectNetworkFrame(DataMatrixFrame theFrame) throws NullPointerException, PropertyVetoException {
    if (theFrame == null) {
      throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
    }
    // Floating frames are left as they are; any other frame must be an InternalDataMatrixFrame, or
    // the cast throws ClassCastException. It is de-iconified before being selected.
    if (!(theFrame instanceof FloatingDataMatrixFrame)) {
      InternalDataMatrixFrame dmif = (InternalDataMatrixFrame)theFrame;
      dmif.setIcon(false);
      dmif.setSelected(true);
    }
  }

  /**
   * Select first GarverenNetworkFrame in linked list
   * @throws NullPointerException
   */
  protected void selectNetworkFrame() throws NullPointerException, NoSuchElementException {
    // The first call's result is unused; getFirst throws NoSuchElementException when no frame is
    // open.
    this.getNetworkFrames();
    this.selectNetworkFrame(GarverenGUIFrame.getNetworkFrames().getFirst());
  }

  /**
   * Select a GarverenNetworkFrame in the GUI, based on its file.
   * @param theFrame File of the GarverenNetworkFrame
   * @throws NullPointerException
   */
  protected void selectNetworkFrame(File theFrame) throws NullPointerException {
    GarverenNetworkFrame hnf = null;
    // A null file and a file with no open frame both end in NullPointerException.
    if (theFrame != null) {
      hnf = getNetworkFrame(theFrame);
      if (hnf != null) {
        hnf.setSelected(true);
        return;
      }
    }
    throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
  }

  /**
   * Select a GarverenNetworkFrame in the GUI, based on its short file name.
   * @param theFrame short file name of the GarverenNetworkFrame
   * @throws NullPointerException
   */
  protected void selectNetworkFrame(String theFrame) throws NullPointerException {
    GarverenNetworkFrame hnf = null;
    if (theFrame != null) {
      hnf = getNetworkFrame(theFrame);
      if (hnf != null) {
        hnf.setSelected(true);
        return;
      }
    }
    throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
  }

  /**
   * GarverenNetworkFrame members accessor
   * @return LinkedList of all GarverenNetworkFrame
   */
  protected static LinkedList<GarverenNetworkFrame> getNetworkFrames() {
    return networkFrameList;
  }

  /**
   * Find GarverenNetworkFrame given a filename.
   * @param fileName file name
   * @return GarverenNetworkFrame
   */
  protected static GarverenNetworkFrame getNetworkFrame(String fileName, boolean dummy) {
    Iterator<GarverenNetworkFrame> i = GarverenGUIFrame.getNetworkFrames().iterator();
    while (i.hasNext()) {
      GarverenNetworkFrame theFrame = i.next();
      String frameFileName = theFrame.getFileName();
      int match;
      // Collapses every run of backslashes in the stored name to a single one before comparing, so
      // "C:\\\\dir" (two backslashes) matches "C:\dir"; the comparison is exact and
      // case-sensitive.
      while((match=frameFileName.indexOf("\\\\"))>=0) {
        frameFileName = frameFileName.substring(0,match) + frameFileName.substring(match+1);
      }
      if (frameFileName.equals(fileName)) {
        return theFrame;
      }
    }
    return null;
  }

  /**
   * Find GarverenNetworkFrame given a short filename.
   * @param theFrame short file name
   * @return GarverenNetworkFrame
   */
  protected static GarverenNetworkFrame getNetworkFrame(String theFrame) {
    Iterator<GarverenNetworkFrame> i = GarverenGUIFrame.getNetworkFrames().iterator();
    while (i.hasNext()) {
      GarverenNetworkFrame hnf = i.next();
      if (hnf.getShortFileName().equals(theFrame)) {
        return hnf;
      }
    }
    return null;
  }

  /**
   * Find GarverenNetworkFrame, based on file name.
   * @param address
   * @return  GarverenNetworkFrame
   */
  protected static GarverenNetworkFrame getNetworkFrame(File address) {
    Iterator<GarverenNetworkFrame> i = GarverenGUIFrame.getNetworkFrames().iterator();
    while (i.hasNext()) {
      GarverenNetworkFrame hnf = i.next();
      // Only the root name is compared, so the directory is ignored and two files with the same
      // name in different folders resolve to the first matching frame.
      if (hnf.getShortFileName().equals(GarverenGUIFrame.getRootName(address))) {
        return hnf;
      }
    }
    return null;
  }

  /**
   * Accessor all GarverenNetworkFrame in the GUI - based on NetworkModel
   * @return  GarverenNetworkFrame
   */
  public static GarverenNetworkFrame getNetworkFrame(NetworkModel h) {
    GarverenNetworkFrame hnf = null;
    Iterator<GarverenNetworkFrame> i = GarverenGUIFrame.getNetworkFrames().iterator();
    while (i.hasNext()) {
      hnf = i.next();
      // A frame without a network panel matches any model, so the list is scanned in order and the
      // first such frame ends the search.
      if ((hnf.getNetworkPanel() == null) || (hnf.getNetworkPanel().getHome().equals(h))) {
        return hnf;
      }
    }
    return null;
  }

  /**
   * Is a certain file already opened in Garveren?
   * @param filename String
   * @return boolean
   */
  protected boolean fileLoaded(String filename) {
    LinkedList<GarverenNetworkFrame> list = this.getNetworkFrames();
    Iterator<GarverenNetworkFrame> i = list.iterator();
    while (i.hasNext()) {
      // Compares the full name exactly, without the backslash collapsing of the two-argument
      // lookup; a null filename throws NullPointerException.
      if (filename.equals(i.next().getFileName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Strips a known network extension (net, hkb, oobn) from the file name.
   * @param address File
   * @return Rootname (short name)
   */
  private static String getRootName(File address) {
    String rootname = address.getName().trim();
    int lastDot = rootname.lastIndexOf(".");
    // lastDot > 0 keeps names that start with a dot, such as ".net", whole. "model.oobn" becomes
    // "model", while "data.csv" and "A.NET" are left unchanged because the check is
    // case-sensitive.
    if (lastDot > 0) {
      String extension = rootname.substring(lastDot + 1);
      if (extension.equals("net") || extension.equals("hkb") || extension.equals("oobn")) {
        rootname = rootname.substring(0,lastDot);  // strip the extension
      }
    }
    return rootname;
  } // end of getRootName

    /**
     * Accessor the sub bel. menu
     * @return Returns the beliefPrecisionViewMenu.
     */
    protected JMenu getBeliefSubMenu() {
        return this.beliefPrecisionViewMenu;
    }

    /**
     * Get a tool bar action by index.
     * @param number int
     * @return the action, or null if the index is out of range
     */
    protected AbstractAction getButton(int number) {
      // An out-of-range index is reported through GarverenGUIError and yields null.
      try {
        return this.tools.elementAt(number);
      } catch (ArrayIndexOutOfBoundsException e) {
        new GarverenGUIError(e);
        return null;
      }
    }

    /**
     * Slightly modified DesktopManager, to control scroll the JDesktopPane.
     * Please see the validateDesktop method.
     */
    private class GarverenDesktopManager extends DefaultDesktopManager {
      private JDesktopPane desktop;
      private JScrollPane scrollPane;
      private Dimension tmpSize = new Dimension(0, 0);
      public Dimension getDesktopSize() {
        return this.desktop.getSize();
      }

      public GarverenDesktopManager(JDesktopPane desktop, JScrollPane scrollPane) {
        this.desktop = desktop;
        this.scrollPane = scrollPane;
      }

      public Dimension getPreferredDesktopSize() {
        // getSize returns a new Dimension, so subtracting the scroll bar thickness leaves the pane
        // untouched; the result fills the viewport without forcing scroll bars.
        Dimension maxSize = scrollPane.getSize();
        maxSize.width -= scrollPane.getVerticalScrollBar().getPreferredSize().width;
        maxSize.height -= scrollPane.getHorizontalScrollBar().getPreferredSize().height;
        return maxSize;
      }

      public void validateDesktop() {
        // The desktop grows to cover the right and bottom edges of every shown, non-maximized
        // frame. A 400x200 frame at (500,300) needs 900x500, so an 800x600 viewport gives 900x600.
        Dimension maxSize = this.getPreferredDesktopSize();
        JInternalFrame allFrames[] = desktop.getAllFrames();
        JInternalFrame tmpFrame;
        for (int i = 0; i < allFrames.length; i++) {
          tmpFrame = allFrames[i];
          if (!tmpFrame.isIcon() && !tmpFrame.isClosed() && !tmpFrame.isMaximum()) {
            tmpFrame.getSize(tmpSize);
            Point location = tmpFrame.getLocation();
            tmpSize.width += location.x;
            tmpSize.height += location.y;
            if (tmpSize.width > maxSize.width) {
              maxSize.width = tmpSize.width;
            }
            if (tmpSize.height > maxSize.height) {
              maxSize.height = tmpSize.height;
            }
          } else if (tmpFrame.isIcon()) {
            // Parked at the origin; arrangeIcons gives icons their final place at the end.
            tmpFrame.getDesktopIcon().setLocation(0, 0);
          }
        }

        Dimension areaSize = scrollPane.getSize();
        // The new preferred size must be applied and the scroll pane validated before maximized
        // frames are re-maximized, so that they take the updated desktop bounds.
        this.desktop.setPreferredSize(maxSize);
        scrollPane.validate();

        for (int i = 0; i < allFrames.length; i++) {
          tmpFrame = allFrames[i];
          if (tmpFrame.isMaximum()) {
            try {
              // Re-applying the maximum state resizes the frame to the current desktop size.
              tmpFrame.setMaximum(true);
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }
        arrangeIcons();
        updateBackground();
      }

      /**
       * Icon size is taken from the first frame in the array, iconified or not, so all icons are
       * assumed to be the same size. Rows fill from the bottom up: with a 1000 px desktop and 160
       * px icons there are 6 per row, and an 8th icon goes in the second row at desktopHeight - 2
       * * iconHeight. Returns the number of rows used, or 0 when there are no icons.
       */
      public int arrangeIcons() {
        int numIcons = 0;
        Dimension iconDim = null;
        JInternalFrame allFrames[] = desktop.getAllFrames();
        for (int i = 0; i < allFrames.length; i++) {
          JInternalFrame tmpFrame = allFrames[i];
          if (tmpFrame.isIcon()) {
            numIcons++;
          }
          if (iconDim == null) {
            iconDim = new Dimension(tmpFrame.getDesktopIcon().getWidth(), tmpFrame.getDesktopIcon().getHeight());
          }
        }

        if ((numIcons < 1) || (iconDim == null)) {
          return 0;
        }

        int desktopWidth = desktop.getWidth();
        int desktopHeight = desktop.getHeight();
        int iconWidth = iconDim.width;
        int iconHeight = iconDim.height;
        // If the desktop is narrower than one icon this is 0, and every icon then gets its own
        // row, starting one row up.
        int maxIconsPerRow = desktopWidth / iconWidth;
        int iconIndex = 0;
        int totalRows = 0;
        for (int i = 0; i < allFrames.length; i++) {
          JInternalFrame tmpFrame = allFrames[i];
          if (tmpFrame.isIcon()) {
            if (iconIndex == maxIconsPerRow) {
              iconIndex = 0;
              totalRows++;
            }
            tmpFrame.getDesktopIcon().setLocation(iconIndex * iconWidth, desktopHeight - ((totalRows + 1) * iconHeight));
            iconIndex++;
          }
        }

        return totalRows + 1;
      }

      /**
       * Every state change revalidates the desktop, so the scrollable area and icon rows follow
       * the frames.
       */
      @Override
      public void minimizeFrame(JInternalFrame internalFrame) {
        super.minimizeFrame(internalFrame);
        validateDesktop();
      }

      @Override
      public void openFrame(JInternalFrame internalFrame) {
        super.openFrame(internalFrame);
        validateDesktop();
      }

      @Override
      public void closeFrame(JInternalFrame internalFrame) {
        super.closeFrame(internalFrame);
        validateDesktop();
      }

      @Override
      public void deiconifyFrame(JInternalFrame internalFrame) {
        super.deiconifyFrame(internalFrame);
        validateDesktop();
      }

      @Override
      public void maximizeFrame(JInternalFrame internalFrame) {
        super.maximizeFrame(internalFrame);
        validateDesktop();
      }

      @Override
      public void iconifyFrame(JInternalFrame internalFrame) {
        super.iconifyFrame(internalFrame);
        validateDesktop();
      }

      @Override
      public void beginResizingFrame(JComponent frame, int direction) {
        super.beginResizingFrame(frame, direction);
      }

      @Override
      public void beginDraggingFrame(JComponent frame) {
        // Frames whose "dragMode" client property is "fixed" never start, move or end a drag, and
        // dropping them triggers no revalidation.
        if (!"fixed".equals(frame.getClientProperty("dragMode"))) {
          super.beginDraggingFrame(frame);
        }
      }

      @Override
      public void endResizingFrame(JComponent frame) {
        super.endResizingFrame(frame);
        validateDesktop();
      }

      @Override
      public void dragFrame(JComponent frame, int newX, int newY) {
        if (!"fixed".equals(frame.getClientProperty("dragMode"))) {
          super.dragFrame(frame, newX, newY);
        }
      }

      @Override
      public void endDraggingFrame(JComponent frame) {
        if (!"fixed".equals(frame.getClientProperty("dragMode"))) {
          super.endDraggingFrame(frame);
          validateDesktop();
        }
      }

      @Override
      public void resizeFrame(JComponent frame, int newX, int newY, int newWidth, int newHeight) {
        // Not revalidated per step; endResizingFrame does it once the resize ends.
        super.resizeFrame(frame, newX, newY, newWidth, newHeight);
      }

      @Override
      public void setBoundsForFrame(JComponent frame, int newX, int newY, int newWidth, int newHeight) {
        super.setBoundsForFrame(frame, newX, newY, newWidth, newHeight);
      }
    } // end of class GarverenDesktopManager

    private class CloseFrameListener extends WindowAdapter {
      @Override
      public void windowClosing(WindowEvent e) {
        closeFrame();
      }
    }

    private class ResizeFrameListener extends ComponentAdapter {
      @Override
      public void componentResized(ComponentEvent e) {
        // this will validate the desktop pane
        // according to the resize event
        desktopManager.validateDesktop();
        updateBackground();
      }
    }

    protected void updateBackground() {
      if (preferences.use_wallpaper) {
        Dimension dimension = desktop.getSize();
        // Avoid updating the background if the size has not changed
        if (dimension.width == currentWallPaperSize.width && dimension.height == currentWallPaperSize.height) {
          return;
        }

        // now start to update the background
        if (dimension.getWidth() > 0.0 && dimension.getHeight() > 0.0) {
          wallPaper.setImage(wallPaperImage.getScaledInstance((int) dimension.getWidth(), (int) dimension.getHeight(), Image.SCALE_FAST));
        }
        // set the element back to the size of the image
        background.setBounds(0, 0, wallPaper.getIconWidth(), wallPaper.getIconHeight());
        // Set the current wall paper size
        currentWallPaperSize = dimension;
      }
    }

    public void closeFrame() {
      boolean doClose = false;
      // If closeAll declines, the application keeps running. Otherwise the dot file is written and
      // the update installed before the JVM exits.
      doClose = closeAll(true);
      if (doClose) {
        writeDotFile();
        ApplicationUpdater.installUpdate();
        GarverenGUIUtils.setRunningAndValidateAPIVersion();
        System.exit(0);
      }
    }

    protected void clearAndInitialize() {
      try {
        if (!Garveren.USEPROJECTFRAME) {
          Iterator<GarverenNetworkFrame> iter = networkFrameList.iterator();
          GarverenNetworkFrame nextFrame;
          // Clear domains
          while (iter.hasNext()) {
            nextFrame = iter.next();
            // A dead object in one frame is skipped so the remaining frames are still cleared.
            try {
              if ((nextFrame.getHomeClass() != null)&&(nextFrame.getHomeClass().isAlive())) {
                nextFrame.getHomeClass().delete();
              }
              if ((nextFrame.getBeliefBarPanel() != null)&&(nextFrame.getBeliefBarPanel().getDomain() != null)&&(nextFrame.getBeliefBarPanel().getDomain().isAlive())) {
                nextFrame.getBeliefBarPanel().getDomain().delete();
              }
            } catch (ExceptionObjectNotAlive eONA) {
              // do nothing
            }
          } // end of while
          // Delete classes in a recursive way.
          deleteClasses();

          // Create new list
          networkFrameList = new LinkedList<GarverenNetworkFrame>();

          // Reset project frame count
          projectFrameCount = 0;

          // Disposes components on Desktop (domain frames a.s.f.)
          desktop.removeAll();
          desktop.setSelectedFrame(null);

          // Removes all elements in windows menu.
          windowsListModel.removeAllElements();
          // Resets the windows menu and the menu button bar.
          updateWindowsList();

          // Reinitialize all menu / tool bars.
          minimizeMenuBar();

          // Revalidate...
          repaint();
          validate();
        } else {
          Iterator<GarverenNetworkFrame> iter = networkFrameList.iterator();
          GarverenNetworkFrame nextFrame;
          // Close all network windows
          while (iter.hasNext()) {
            nextFrame = iter.next();
            nextFrame.doCloseWindow(false);
          } // end of while
        }
      } catch (Exception e) {
        d.log("****");
        d.log(e);
        d.log("****");
        new GarverenGUIError(e);
      }

      // note that this should be done after ALL networks have been closed
      closeProjectExplorerProjects();
    }

    /**
     * Delete the classes in the class collection of the selected network frame.
     */
    private void deleteClasses() {
      GarverenNetworkFrame frame = Garveren.mainFrame.getSelectedNetworkFrame();
      if (frame == null) {
        return;
      }
      NetworkPanel panel = frame.getNetworkPanel();
      if (panel == null) {
        return;
      }
      try {
        COM.garveren.HAPI.Class homeClass = panel.getHomeClass();
        if (homeClass == null) {
          return;
        }
        ClassCollection classCollection = homeClass.getClassCollection();
        if (classCollection == null) {
          return;
        }
        if (classCollection.getMembers().isEmpty()) {
          return;
        }
        deleteClassesRecursively(classCollection);
        // assertion to check so the below method really guarantees the class collection to be empty
        assert classCollection.getMembers().isEmpty() : "class collection is not empty";
      }
      catch (Exception e) {
        // log exception
        d.log(e);
      }
    }

    /**
     * Delete all classes in the linked list of GarverenNetworkFrames
     * Iterates on classes instantiated by the project and
     * iterates through a recursive call in case any of the deleted classes are instantiated by other classes. 
     * @param classCollection
     */
    private void deleteClassesRecursively(ClassCollection classCollection) {
      try {
        if (classCollection.getMembers().isEmpty()) {
          return;
        }
        // Each pass frees classes that were only instantiated by classes deleted in the previous
        // pass; the recursion stops once the collection is empty, a pass deletes nothing, or an
        // exception is logged.
        int membersBefore = classCollection.getMembers().size();
        deleteNotInstantiatedClasses();
        if (classCollection.getMembers().size() == membersBefore) {
          return;
        }
        // call deleteClassesRecursively() again as other submodel classes that were instantiated by deleted classes can now be freed and removed.
        deleteClassesRecursively(classCollection);
      } catch (Exception e) {
        d.log(e);
      }
    }

    /**
     * Delete the classes that are not instantiated.
     */
    private void deleteNotInstantiatedClasses() {
      for (GarverenNetworkFrame frame : networkFrameList) {
        try {
          COM.garveren.HAPI.Class clazz = frame.getClassInfo().getCls();
          if (GarverenGUIUtils.classIsInstantiated(clazz)) {
            continue;
          }
          // The frame is deselected before its class is deleted.
          frame.setSelected(false);
          if (frame.getHomeClass().isAlive()) {
            clazz.delete();
          }
        } catch (Exception e) {
          d.log(e);
        }
      }
    }
}
