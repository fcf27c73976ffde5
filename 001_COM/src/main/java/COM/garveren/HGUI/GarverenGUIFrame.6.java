package COM.garveren.HGUI;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.DataTool.FloatingDataMatrixFrame;
import COM.garveren.DataTool.InternalDataMatrixFrame;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class GarverenGUIFrame extends JFrame
{

  protected JMenu editMenu;
  protected JMenu viewMenu;
  protected JMenu networkMenu;
  protected JMenu windowsMenu;
  protected JMenu beliefPrecisionViewMenu;
  
  DefaultListModel windowsListModel = null;
  
  public JDesktopPane desktop;

  private GarverenDesktopManager desktopManager;

  /**
   * Runs during field initialization, before any constructor body.
   */
  protected Preferences preferences = setupPreferences();

  protected StatusBar statusBar = new StatusBar();

  protected JMenuItem saveFileMenuItem;
  protected JMenuItem saveAsFileMenuItem;
  protected JMenuItem saveClassCollectionAsFileMenuItem;
  protected JMenuItem printNetFileMenuItem;
  protected JMenuItem printNodeTableFileMenuItem;
  protected JMenuItem printProbabilitesFileMenuItem;
  protected JMenuItem simulateCasesFileMenuItem;
  protected JMenuItem saveCaseFileMenuItem;
  protected JMenuItem loadCaseFileMenuItem;
  protected JMenuItem closeFileMenuItem;
  protected JMenuItem emLearningWizardsMenuItem;
  protected JMenuItem analysisWizardsMenuItem;
  protected JMenuItem adaptationWizardsMenuItem;
  protected JMenuItem sensitivityWizardsMenuItem;
  protected JMenuItem nodePropEditMenuItem;
  protected JMenuItem propertiesNetworkMenuItem;
  protected JMenuItem renameNetworkMenuItem;
  protected JMenu saveToBMPFileMenuSubMenu;
  protected JMenu saveToPDFFileMenuSubMenu;

  private Vector<AbstractAction> tools = new Vector<AbstractAction>(16);
  /**
   * Shared by every GarverenGUIFrame; the static lookups below search only this list.
   */
  private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>();

  protected Image wallPaperImage;
  protected ImageIcon wallPaper;
  protected Dimension currentWallPaperSize = new Dimension(0, 0);
  protected JLabel background;
  private boolean menuIsMinimized = false;

  //-----------------------------------------------------------------------

  private class FileList extends LinkedList<File> 
  {
    /**
     * Compares bare file names, so equal names in different directories count as the same entry.
     */
    protected boolean contains(String fileName) 
    {
      for (File file : this) 
      {
        if (fileName.equals(file.getName())) 
          return true;
      }

      return false;
    }

    protected boolean contains(File file) 
    {
      return contains(file.getName());
    }

    public String toString() 
    {
      String filenames = "";
      for (Iterator i = iterator(); i.hasNext();) 
      {
        File file = (File) i.next();
        filenames = filenames.concat(file.getName()) + ", ";
      }
      // Drops the trailing ", ". An empty list yields "".
      int lastSep = filenames.lastIndexOf(",");
      return lastSep > 0 ? filenames.substring(0, lastSep) : filenames;
    }
  }

  //-----------------------------------------------------------------------

  private boolean openIt(GarverenNetworkFrame frame) 
  {

    // Returns whether loading may go ahead. A net used as an instance elsewhere can never be
    // reloaded.
    if ((frame != null) && (frame.instanceExists(frame.getProject()))) 
    {
      // If another net uses this as an instance net, loading the
      // net is not possible.

      JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("INSTANCE_EXISTS_CANT_RELOAD"), GarverenGUIConstants.get("CANT_RELOAD_NET"), JOptionPane.INFORMATION_MESSAGE);

      return false;
    } 
    else if ((frame != null) && (frame.containsInstances())) 
    {


      // The net to load is a master and contains instances, ask if
      // they should be loaded too.
      int choice = JOptionPane.showConfirmDialog(this, GarverenGUIConstants.get("RELOAD_NET_CONTAINS_INSTANCES"), GarverenGUIConstants.get("RELOAD_SUBNETS"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);

      if (choice == JOptionPane.YES_OPTION) 
      {
        // Reload instances.
        // Make sure that closing all the instances is allowed
        try 
        {
          // Instances are closed only after checking that nothing else in the project still uses
          // them; any failure aborts the load.
          if (!canCloseFrameAndInstances(frame)) 
          {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_reload_because_of_instances"));
            return false;
          }
          frame.closeRecursively();
        } 
        catch (Exception e) 
        {
          new GarverenGUIError(GarverenGUIConstants.get("str_unable_reload_because_of_instances"));
          return false;
        }
        return true;
      } 
      else 
      {
        // Do not reload instances.
        // Ask if unsaved changes should be reverted.
        return (!frame.getNetworkPanel().containsUnsavedChanges() || (frame.getNetworkPanel().containsUnsavedChanges() && (frame.revertToSaved() == JOptionPane.YES_OPTION)));
      }

    } 
    else 
    {

      GarverenNetworkFrame initialFrame = getInitialNetworkFrame();

      // Initial frame is allowed to be open if it contains no data yet.
      if ((frame == null)
          || ((initialFrame != null) && initialFrame.equals(frame) && ((initialFrame.getNetworkPanel() == null) || (initialFrame.getNetworkPanel().isEmpty())))
          || ((frame.getNetworkPanel() == null) || (!frame.getNetworkPanel().containsUnsavedChanges()))
          || ((frame.getNetworkPanel().containsUnsavedChanges() && (frame
                                                               .revertToSaved() == JOptionPane.YES_OPTION)))) 
      {
        return true; // No unsaved changes or unsaved changes reverted
      } 
      else 
      {
        return false;
      }
    }
  }

  //-----------------------------------------------------------------------

  private boolean canCloseFrameAndInstances(GarverenNetworkFrame frame) 
  {
    try 
    {
      assert (getProjectOf(frame) != null);
      // The home class is added so that classes containing an instance of it also block closing.
      LinkedList instanceNets = frame.networkPanel.getInstanceNets();
      instanceNets.add(frame.networkPanel.getHomeClass());

      ClassList enclosingClasses = getProjectOf(frame).getMembers();
      // Members are consumed from the end. A class outside the closing set that contains an
      // instance of one inside makes closing impossible.
      while (enclosingClasses.size() > 0) 
      {
        COM.garveren.HAPI.Class c = (COM.garveren.HAPI.Class) enclosingClasses.get(enclosingClasses.size() - 1);
        if (!instanceNets.contains(c)) 
        {
          for (Iterator i = instanceNets.iterator(); i.hasNext();) 
          {
            COM.garveren.HAPI.Class inC = (COM.garveren.HAPI.Class) i.next();
            if (GarverenGUIUtils.containsInstanceOf(c, inC)) {
              return false;
            }
          }
        }
        enclosingClasses.remove(enclosingClasses.size() - 1);
      }
    } catch (Exception e) {
      // Any exception during the check is treated as "cannot close".
      return false;
    }
    return true;
  }

  //-----------------------------------------------------------------------

  private void initializeNetworkFrame(GarverenNetworkFrame frame) 
  {
    // Bounds are computed before the frame joins networkFrameList, so its own location is never
    // counted as occupied.
    frame.setBounds(getVacantBounds(frame));

    desktop.add(frame);

    if (Garveren.USEPROJECTFRAME) 
    {
      frame.setMaximum(true);
    }
    frame.setVisible(true);

    // Check invariant and insert the new frame.
    assert allFramesHaveProjects() : "Invariant";
    // networkFrameList is static, so it is shared by all instances of this class.
    networkFrameList.add(frame);
    // Maximize menu bar when the first frame is opened
    if (networkFrameList.size() == 1) 
    {
      // Size 1 means this is the first frame.
      maximizeMenuBar();
    }

    // Enable creation of instance nodes as soon as 2 frames are open
    if (networkFrameList.size() == 2) 
    {
      // At two frames the first frame's instance node tool is refreshed so it can offer the other
      // net.
      NetworkPanel p = (NetworkPanel) getNetworkFrames().getFirst().getNetworkPanel();
      if (p != null)
      {
        p.updateInstanceNodeTool();
      }
      p = null;
    }

    // Notify the ProjectExplorer
    if (Garveren.USEPROJECTFRAME) 
    {
      try 
      {
	ProjectExplorer.getInstance().synchronizeNodes();
      } 
      catch (ExceptionGarveren e)
      {
        d.log(e);
      }
    }
    frame.pack();
  }

  // Places new frames in a cascade on the desktop, avoiding occupied positions
  private Rectangle getVacantBounds(GarverenNetworkFrame frame) 
  {
    Dimension d = desktopManager.getPreferredDesktopSize();

    int width = (int)(0.75*d.getWidth());
    int height = (int)(0.75*d.getHeight());

    Rectangle attemptedBounds = new Rectangle(0, 0, width, height);

    int x = 0, y = 0;
    // Candidate origin is (25 * shiftingFactor, 25 * shiftingFactor). Each occupied origin moves
    // the next try 25 px down and right, e.g. factor 2 gives (50, 50).
    double shiftingFactor = 0.0;
    int tries = 0;

    // Capped at 100 tries so a crowded desktop cannot loop forever. Running out puts the frame at
    // (0, 0), even if that origin is taken.
    while (tries < 100) 
    {
      boolean vacantBoundsFound = true;
      for (GarverenNetworkFrame f : networkFrameList) 
      {
        // Only frame origins are compared; overlapping frames at other offsets count as vacant.
        // This overwrites the location of attemptedBounds, but the final x and y are set again
        // below.
        attemptedBounds.setLocation(f.getLocation());
        if ((attemptedBounds.x == x) && (attemptedBounds.y == y)) 
        {
          vacantBoundsFound = false;
          break;
        }
      }
      if (vacantBoundsFound == true) 
      {
        break;
      }
      // Overflow is judged for the occupied origin just tried, using the 75% size. On an 800x600
      // desktop the frame is 600x450, so y overflows past 150, from factor 7 (y = 175) on.
      if ((x + attemptedBounds.width > d.getWidth()) || (y + attemptedBounds.height > d.getHeight())) 
      {
        // Overflow toggles the cascade between whole and half steps. A whole factor (say 3.0)
        // passes the test and restarts at 0.5, so the next run sits 12 px off the first. A half
        // factor (say 2.5) fails it and restarts at 0.0.
        if ((int) shiftingFactor == (int)(shiftingFactor + 0.5)) 
        {
          shiftingFactor = 0.5;
        } 
        else 
        {
          shiftingFactor = 0.0;
        }
      } 
      else 
      {
        shiftingFactor = shiftingFactor + 1;
      }
      x = (int) (shiftingFactor * 25.0);
      y = (int) (shiftingFactor * 25.0);
      tries = tries + 1;
    }
    if (tries < 100) 
    {
      attemptedBounds.x = x;
      attemptedBounds.y = y;
    } 
    else 
    {
      attemptedBounds.x = 0;
      attemptedBounds.y = 0;
    }

    // Clip the size so the frame ends at the desktop edge. Here width becomes d.width - x, e.g.
    // 600 wide at x = 225 on an 800-wide desktop gives 575.
    if (attemptedBounds.x + attemptedBounds.width > d.width) 
    {
      attemptedBounds.width += (d.width - (attemptedBounds.x + attemptedBounds.width));
    }
    if (attemptedBounds.y + attemptedBounds.height > d.height) 
    {
      attemptedBounds.height += (d.height - (attemptedBounds.y + attemptedBounds.height));
    }
    return attemptedBounds;
  }
  
  //-----------------------------------------------------------------------

  protected GarverenNetworkFrame getInitialNetworkFrame() 
  {
    for (GarverenNetworkFrame frame : networkFrameList) 
    {
      if (frame.getNetName().equals(initialProjectName())) 
      {
        return frame;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  private static String getNetName(File file) 
  {
    String netName = file.getName();
    // Remove the extension if any
    int extensionSep = netName.lastIndexOf(".");
    if (extensionSep < 0) 
    {
      return netName;
    } 
    else 
    {
      return netName.substring(0, extensionSep);
    }
  }

  //-----------------------------------------------------------------------

  private FileList getProjectFiles(File file) throws FileNotFoundException, WrongExtensionException, IOException, ExceptionGarveren 
  {
    if (!file.exists()) 
    {
      throw new FileNotFoundException("File " + file.getAbsolutePath() + " not found!");
    }
    FileList netFiles = new FileList();

    // Existence is checked first, so a missing file reports FileNotFoundException even when its
    // extension is wrong.
    if (!validExtension(file)) 
    {
      throw new WrongExtensionException();
    }

    // .hkb files are taken as they are, with no scan for instances.
    if (isHKB(file)) 
    {
      // .hkb files cannot contain instances
      netFiles.add(file);
    } 
    else 
    {
      // Instances may occur in .net files. To obtain all
      // nets for a project, the .net file is read without
      // using Garveren.
      String currentLine;
      BufferedReader br = new BufferedReader(new FileReader(file));
      // Only lines whose first token is "instance" matter: "instance <name> : <class>" adds
      // <class>.net from the same directory, recursively. A missing ":" raises ExceptionIO. Any
      // other line is ignored.
      while ((currentLine = br.readLine()) != null) {
        // Empty lines are skipped because nextToken on them would throw NoSuchElementException.
        if (currentLine.equals("")) 
        {
          continue;
        }
        StringTokenizer tokens = new StringTokenizer(currentLine);
        String token = tokens.nextToken();

        if (token.equals("instance")) 
        {
          // Skip the instance name
          tokens.nextToken();
          if (!(tokens.nextToken().equals(":"))) 
          {
            throw new ExceptionIO("Syntax error");
          }
          String slaveNetName = tokens.nextToken() + ".net";

          // Duplicates are judged by file name only, so a slave used by several instance lines is
          // read once per list.
          if (!netFiles.contains(slaveNetName)) 
          {
            // Slave file is not in netFiles
            // yet
            netFiles.addAll(getProjectFiles(new File(file.getParent(), slaveNetName)));
          }
        }
      }

      // Slaves are appended before the file that uses them, so the requested file normally comes
      // last.
      if (!netFiles.contains(file)) 
      {
        netFiles.add(file);
      }
    }
    return netFiles;
  }

  //-----------------------------------------------------------------------

  private boolean validExtension(File file) 
  {
    String fileName = file.getName();
    int extensionSep = fileName.lastIndexOf(".");
    // Matching is case sensitive, so "A.NET" is rejected.
    if (extensionSep < 0) 
    {
      return false;
    }
    return 
      fileName.substring(extensionSep + 1).equals("hkb") ||
      fileName.substring(extensionSep + 1).equals("net");
  }

  //-----------------------------------------------------------------------

  private boolean isHKB(File file) 
  {
    String fileName = file.getName();
    int extensionSep = fileName.lastIndexOf(".");
    if (extensionSep < 0) 
    {
      return false;
    }
    return fileName.substring(extensionSep + 1).equals("hkb");
  }

  //-----------------------------------------------------------------------

  private boolean isLoaded(File file) 
  {
    GarverenNetworkFrame frame = getNetworkFrame(file);
    // A frame whose panel is empty does not count as loaded.
    return ((frame != null) && !frame.getNetworkPanel().isEmpty());
  }

  //-----------------------------------------------------------------------

  private boolean isLoaded(String filename) 
  {
    GarverenNetworkFrame frame = getNetworkFrame(filename);
    return ((frame != null) && !frame.getNetworkPanel().isEmpty());
  }

  //-----------------------------------------------------------------------

  /**
   * Remove a network frame from this GUI. The frame is removed from 
   * the list of frames, its home class and domain are deleted
   * and the entry in windowsListModel is removed.
   * 
   * @param networkFrame the frame to remove
   * @param algebraOperations if true, no other frame is selected and the
   *        instance node tools are not updated
   * @throws ExceptionGarveren
   */
  protected void removeNetworkFrame(GarverenNetworkFrame networkFrame, boolean algebraOperations) throws ExceptionGarveren 
  {

    int closedIndex = networkFrameList.indexOf(networkFrame);
    int prevIndex = networkFrameList.size() - 1;
    // Indices are taken before removal. Closing the first frame picks prevIndex - 1, which after
    // removal is the last frame. Otherwise it picks the preceding frame, whose index the removal
    // does not shift. With 3 frames, closing index 0 or 2 selects index 1. A lone frame, or one
    // not in the list, gives a negative index and nothing is selected.
    int newIndex = (closedIndex == 0 ? prevIndex-1 : closedIndex-1);

    // Detach the propagator while the frame's class and domain still exist; they are deleted
    // below.
    if (networkFrame.propagator != null) 
      networkFrame.propagator.detachPropagator();

    //Detach the frame
    networkFrameList.remove(networkFrame);

    // Delete the corresponding class and domain
    if (!(networkFrame instanceof TraversalFrame)) 
    {
      // Traversal frames keep their class and domain. ExceptionObjectNotAlive means an object is
      // already gone and is ignored.
      try 
      {
        if ((networkFrame.getHomeClass() != null) && networkFrame.getHomeClass().isAlive()) 
        {
          networkFrame.getHomeClass().delete();
        }
        if (networkFrame.getBeliefBarPanel() != null) 
        {
          networkFrame.getBeliefBarPanel().getDomain().delete();
        }

      } 
      catch (ExceptionObjectNotAlive e) 
      {
      }
    }

    // Select another frame and update windowsListModel
    if (!algebraOperations && (newIndex >= 0)) {
      networkFrameList.get(newIndex).setSelected(true);
    }

    String closingNetName = networkFrame.getTitle();

    for (int i = 0; i < windowsListModel.getSize(); i++) 
    {
      if (closingNetName.equals(((JMenuItem) windowsListModel.getElementAt(i)).getText())) 
      {
        windowsListModel.remove(i);
      }
    }

    updateWindowsList();
    if (!algebraOperations)
    { 
      for (GarverenNetworkFrame frame : networkFrameList) {
        frame.getNetworkPanel().updateInstanceNodeTool();
      }
    }
    // Minimize menu bar when the last frame is closed
    if (prevIndex == 0) {
      // prevIndex == 0 means the closed frame was the only one, so the list is now empty.
      minimizeMenuBar();
    }

    int size = getSelectedProject().getMembers().size();
    saveClassCollectionAsFileMenuItem.setEnabled(size > 0);
  }

  //-----------------------------------------------------------------------

  protected void hideOrDisableMenu(JMenu menu) 
  {
    // On Mac menus stay in place but are disabled; elsewhere they are hidden.
    if (Platform.mac) 
    {
      menu.setEnabled(false);
    } 
    else 
    {
      menu.setVisible(false);
    }
  }

  //-----------------------------------------------------------------------

  protected void showOrEnableMenu(JMenu menu) 
  {
    if (Platform.mac) 
    {
      menu.setEnabled(true);
    } 
    else 
    {
      menu.setVisible(true);
    }
  }

  //-----------------------------------------------------------------------

  public void minimizeMenuBar() 
  {
    // Disable menu items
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

    // Hide menus
    hideOrDisableMenu(editMenu);
    hideOrDisableMenu(viewMenu);
    hideOrDisableMenu(networkMenu);

    // Disable tools
    adaptationWizardsMenuItem.setEnabled(false);
    sensitivityWizardsMenuItem.setEnabled(false);

    // Indices refer to the order of actions in tools.
    getButton(2).setEnabled(false);
    getButton(3).setEnabled(false);
    getButton(4).setEnabled(false);
    getButton(6).setEnabled(false);
    getButton(5).setEnabled(false);

    emLearningWizardsMenuItem.setEnabled(false);
    emLearningWizardsMenuItem.getAction().setEnabled(false);

    analysisWizardsMenuItem.getAction().setEnabled(false);

    menuIsMinimized(true);
  }

  //-----------------------------------------------------------------------

  protected void maximizeMenuBar() 
  {
    // Enable menu items
    saveFileMenuItem.setEnabled(true);
    saveAsFileMenuItem.setEnabled(true);
    closeFileMenuItem.setEnabled(true);
    printNetFileMenuItem.setEnabled(true);
    printNodeTableFileMenuItem.setEnabled(true);
    saveToBMPFileMenuSubMenu.setEnabled(true);
    saveToPDFFileMenuSubMenu.setEnabled(true);

    // Show menus
    showOrEnableMenu(editMenu);
    showOrEnableMenu(viewMenu);
    showOrEnableMenu(networkMenu);
    showOrEnableMenu(windowsMenu);

    // Enable tools
    getButton(2).setEnabled(true);
    getButton(7).setEnabled(true);
    getButton(8).setEnabled(true);
    getButton(9).setEnabled(true);

    menuIsMinimized(false);
  }

  // -----------------------------------------------------------------------

  protected void menuIsMinimized(boolean b) {
    menuIsMinimized = b;
  }

  // -----------------------------------------------------------------------

  protected boolean menuIsMinimized() {
    return menuIsMinimized;
  }

  // -----------------------------------------------------------------------

  protected void activateNodePropertiesPane(boolean edit) 
  {
    statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
    // Setting the action state first decides the outcome: with edit false the click is skipped and
    // only the "unavailable" description is written.
    nodePropEditMenuItem.getAction().setEnabled(edit);
    doClickMenuItem(nodePropEditMenuItem, false, false);
  }

  // -----------------------------------------------------------------------

  protected void activateNodePropertiesPane() {
    statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
    doClickMenuItem(nodePropEditMenuItem, false, false);
  }

  // -----------------------------------------------------------------------

  protected void activateNetworkPropertiesPane() {
    statusBar.write(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_Tip"));
    doClickMenuItem(propertiesNetworkMenuItem, false, false);
  }

  // -----------------------------------------------------------------------

  protected void activateNetworkNamePane() {
    doClickMenuItem(renameNetworkMenuItem, true, false);
  }

  // -----------------------------------------------------------------------

  private void doClickMenuItem(JMenuItem item, boolean writeConsDesc, boolean writeResultDesc) {
    Action a = item.getAction();
    if (a != null) {
      String description = (String) a.getValue("LongDescription");
      // A disabled action is never clicked; the status bar explains why instead. An item with no
      // Action does nothing.
      if (a.isEnabled()) {
        if (writeConsDesc) {
          statusBar.write(getConsDesc(description, true));
        }
        item.doClick();
        if (writeResultDesc) {
          statusBar.write(getResultDesc(description));
        }
      } else {
        statusBar.write(getConsDesc(description, false));
      }
    }
  }

  // -----------------------------------------------------------------------

  protected static NetworkPanel getNetworkPanel(NetworkModel netModel) {
    for (GarverenNetworkFrame frame : networkFrameList) 
    {
      NetworkPanel np = (NetworkPanel) frame.getNetworkPanel();
      // Assumes every listed frame has a network panel.
      if (np.getHome().equals(netModel)) 
      {
        return np;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  protected void selectNetworkFrame(GarverenNetworkFrame frame) throws NullPointerException 
  {
    if (frame == null) 
    {
      throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
    }
    frame.setSelected(true);
  }

  //-----------------------------------------------------------------------

  public void selectNetworkFrame(DataMatrixFrame frame) throws NullPointerException, PropertyVetoException 
  {
    if (frame == null) 
    {
      throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
    }
    // Other DataMatrixFrame types are left untouched.
    if (frame instanceof FloatingDataMatrixFrame)
    {
      FloatingDataMatrixFrame ff = (FloatingDataMatrixFrame)frame;
      System.out.println("isFocusAbleWindow: "+ff.isFocusableWindow());
      ff.toFront();
      ff.repaint();

    } else if (frame instanceof InternalDataMatrixFrame) {
      InternalDataMatrixFrame iframe = (InternalDataMatrixFrame) frame;
      // Restore an iconified frame before selecting it.
      iframe.setIcon(false);

      iframe.setSelected(true);
    }
  }

  //-----------------------------------------------------------------------

  protected void selectNetworkFrame() throws NullPointerException, NoSuchElementException 
  {
    // An empty frame list throws NoSuchElementException.
    LinkedList list = getNetworkFrames();
    selectNetworkFrame((GarverenNetworkFrame) (list.getFirst()));
  }

  //-----------------------------------------------------------------------

  protected void selectNetworkFrame(File file) throws NullPointerException 
  {
    GarverenNetworkFrame arg = null;

    // NullPointerException is also thrown when no open frame matches, not only for a null
    // argument.
    if ((file != null) && ((arg = getNetworkFrame(file)) != null)) 
    {
      arg.setSelected(true);
      return;
    }
    throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
  }

  //-----------------------------------------------------------------------

  protected void selectNetworkFrame(String filename) throws NullPointerException 
  {
    GarverenNetworkFrame arg = null;

    if ((filename != null) && ((arg = getNetworkFrame(filename)) != null)) 
    {
      arg.setSelected(true);
      return;
    }
    throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
  }

  //-----------------------------------------------------------------------

  protected static LinkedList<GarverenNetworkFrame> getNetworkFrames() 
  {
    return networkFrameList;
  }

  //-----------------------------------------------------------------------

  protected static GarverenNetworkFrame getNetworkFrame(String fileName, boolean fullPathName) 
  {
    for (GarverenNetworkFrame networkFrame : networkFrameList) 
    {
      String checkName = networkFrame.getFileName();
      int backSlash;

      // Replace \\ with \
      while ((backSlash = checkName.indexOf("\\\\")) >= 0) 
      {
        checkName = checkName.substring(0, backSlash) + checkName.substring(backSlash + 1);
      }

      if (checkName.equals(fileName)) 
      {
        return networkFrame;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  protected static GarverenNetworkFrame getNetworkFrame(String fileName) 
  {
    for (GarverenNetworkFrame networkFrame : networkFrameList) 
    {
      if (networkFrame.getShortFileName().equals(fileName)) 
      {
        return networkFrame;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  protected static GarverenNetworkFrame getNetworkFrame(File file) 
  {
    for (GarverenNetworkFrame networkFrame : networkFrameList) 
    {
      if (networkFrame.getShortFileName().equals(getRootName(file))) 
      {
        return networkFrame;
      }
    }
    return null;
  }

  //-----------------------------------------------------------------------

  /**
   * 	Get the frame containing the NetworkModel net
   * @param net  the network model
   * @return     the frame 
   *
   */
  public static GarverenNetworkFrame getNetworkFrame(NetworkModel net) 
  {
    for (GarverenNetworkFrame frame : networkFrameList) 
      if (frame.getNetworkPanel() == null || frame.getNetworkPanel().getHome().equals(net)) 
        return frame;
    
    return null;
  }

  //-----------------------------------------------------------------------

  protected boolean fileLoaded(String fileName) 
  {
    for (GarverenNetworkFrame networkFrame : getNetworkFrames()) 
    {
      if (fileName.equals(networkFrame.getFileName())) 
        return true;
    }
    return false;
  }

  //-----------------------------------------------------------------------

  private static String getRootName(File file) 
  {
    String fileName = file.getName().trim();
    int extStart = fileName.lastIndexOf(".");

    // Strips only .net, .hkb or .oobn, and only when the dot is not first, so ".net" and "a.txt"
    // stay whole. The name is trimmed first.
    if (extStart > 0) 
    {
      String extension = fileName.substring(extStart + 1);
      if (extension.equals("net") || extension.equals("hkb") || extension.equals("oobn")) 
      {
        fileName = fileName.substring(0, extStart);
      }
    }
    return fileName;
  }

  //-----------------------------------------------------------------------

  protected JMenu getBeliefSubMenu() 
  {
    return beliefPrecisionViewMenu;
  }

  //-----------------------------------------------------------------------

  protected AbstractAction getButton(int buttonIndex) 
  {
    // An out-of-range index is reported through GarverenGUIError and yields null.
    try 
    {
      return tools.elementAt(buttonIndex);
    } 
    catch (ArrayIndexOutOfBoundsException e) 
    {
      new GarverenGUIError(e);
      return null;
    }
  }

  //-----------------------------------------------------------------------

  protected void updateBackground() 
  {
    if (preferences.use_wallpaper) 
    {

      Dimension size = desktop.getSize();
      // Rescale only when the desktop size has changed.
      if ((size.width != currentWallPaperSize.width) || (size.height != currentWallPaperSize.height)) 
      {

        // getScaledInstance rejects a zero width or height. A zero-size desktop still updates
        // currentWallPaperSize, so the next real size triggers a rescale.
        if ((size.getWidth() > 0) && (size.getHeight() > 0)) 
        {
          wallPaper.setImage(wallPaperImage.getScaledInstance((int) size.getWidth(), (int) size.getHeight(), Image.SCALE_FAST));
        }
        background.setBounds(0, 0, wallPaper.getIconWidth(), wallPaper.getIconHeight());

        currentWallPaperSize = size;
      }
    }
  }

}
