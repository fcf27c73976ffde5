package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NetworkModel;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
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
import javax.swing.DefaultDesktopManager;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

public class GarverenGUIFrame
  extends JFrame 
{
  /** Menus. */
  protected JMenu editMenu;
  protected JMenu viewMenu;
  protected JMenu networkMenu;
  protected JMenu windowsMenu;
  protected JMenu beliefPrecisionViewMenu;

  /** Listmodel of open internal frames (windows). */
  DefaultListModel windowsListModel = null;      


  /** Scroll pane. */
  protected JScrollPane scrollPane = new JScrollPane();

  /** Desktop in which the interal frames are placed. */
  protected JDesktopPane desktop;

  /** Desktop manager of the desktop. */
  private GarverenDesktopManager desktopManager;

  /** Status bar. */
  protected StatusBar statusBar = new StatusBar();

  /** Menuitems for enabling/disabling in a GarverenProjectFrame context. */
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

  /** Tool actions, kept here in the vector for enabling/disabling them by index. */
  private Vector<AbstractAction> tools = new Vector<AbstractAction>(16);

  /** A list of open project frames. */
  private static LinkedList<GarverenProjectFrame> projectFrameList 
    = new LinkedList<GarverenProjectFrame>();

  /** True when the menu is minimized (selected items inaccessible). */
  private boolean menuIsMinimized = false;

  /** A ClassCollection object representing the entire collection of networks. */
  protected ClassCollection cc = null;

  /**
   * A specialized LinkedList used to hold a list of files.
   */
  private class FileList
    extends LinkedList<File>
  {
    /**
     * Returns true if a file with this name is found on the list.
     */
    protected boolean contains (String filename)
    {
      // Only the last path component is compared, so files with the same name in different
      // directories count as equal.
      for (File f: this)
	{
	  if (filename.equals(f.getName())) return true;
	}
      return false;
    }

    /**
     * Returns true if a file with the same name is on the list.
     */
    protected boolean contains (File filename)
    {
      return this.contains(filename.getName());
    }

    /**
     * Returns a comma separated list of the filenames.
     */
    public String toString()
    {
      String retString = "";

      for (File f: this)
	{
	  retString += f.getName() + ", ";
	}
      
      // Cuts the trailing ", " at the last comma. For example, "a.net, b.net, " becomes "a.net,
      // b.net"; an empty list gives "".
      int indexOf = retString.lastIndexOf(",");
      if (indexOf > 0) return retString.substring(0, indexOf);
      
      return retString;
    }

  }


  /**
   * Recursive method by which a .net file and the .net files of
   * all the instances it contains are found.
   * @param filename .net or .hkb file to process.
   * @throws FileNotFoundException if the file does not exist.
   * @throws WrongExtensionException if the extension is not .net or .hkb.
   * @throws IOException on read error.
   * @throws ExceptionGarveren on syntax error.
   */ 
  private FileList getProjectFiles(File filename)
    throws FileNotFoundException, WrongExtensionException, IOException, 
	   ExceptionGarveren
  {
    // There is no such file
    if (!filename.exists())
      {
	String message = "File " + filename.getAbsolutePath() + " not found!";
	FileNotFoundException fileNotFoundException 
	  = new FileNotFoundException(message);
	throw fileNotFoundException;   
      }
    
    FileList fileList = new FileList();

    if (!validExtension(filename)) throw new WrongExtensionException();
    // .hkb files go on the list as they are, without being parsed for instances.
    if(isHKB(filename))
      {
	fileList.add(filename); 
      }
    else
      {
	BufferedReader inputStream = new BufferedReader(new FileReader(filename));
	try {
	String line;
	while ((line = inputStream.readLine()) != null) {
	  // Empty lines and lines of only whitespace have no tokens and are skipped.
	  if (line.trim().equals("")) continue;
	  StringTokenizer tokens = new StringTokenizer(line);
	  String firstToken = tokens.nextToken();
	  if (firstToken.equals("instance"))
	    {
	      tokens.nextToken();  // instance name
	      // Instance lines are read as "instance <name> : <class>"; any other separator is a
	      // syntax error.
	      if (!tokens.nextToken().equals(":"))
		throw new ExceptionIO("Syntax error");
	      String instanceName = tokens.nextToken(); // class name
	      // The class name after the colon maps to "<class>.net" in the same directory as the file
	      // being read.
	      String netFilename = instanceName + ".net";
	      // Files match by name only, so a class is read once per list. Its dependencies are added
	      // before it, and the file itself goes last.
	      if (!fileList.contains(netFilename)) 
		for (File f: getProjectFiles(new File(filename.getParent(), netFilename)))
		  if (!fileList.contains(f)) fileList.add(f);
	    }
	}
	} finally {
	  inputStream.close();
	}
	if (!fileList.contains(filename))
	  fileList.add(filename);    
      }
    
    return fileList;
  }

  /**
   * Validate file extension.  Allowed extensions are:  .net and .hkb
   */
  private boolean validExtension(File filename)
  {
    int indexOfLastDot = filename.getName().lastIndexOf(".");
    if (indexOfLastDot < 0) return false;
    // The comparison is case sensitive, so "x.NET" is rejected.
    if (   filename.getName().substring(indexOfLastDot+1).equals("hkb")
	   || filename.getName().substring(indexOfLastDot+1).equals("net")) return true;
    else return false;
  }


  /**
   * Check file extension.
   */ 
  private boolean isHKB(File filename)
  {
    int indexOfLastDot = filename.getName().lastIndexOf(".");
    if (indexOfLastDot < 0) return false;
    if  (filename.getName().substring(indexOfLastDot+1).equals("hkb")) return true;
    else return false;
  }


  /**
   * Check whether a file has an open project frame with a non-empty
   * network panel.
   */
  private boolean isLoaded(File filename) 
  {
    GarverenProjectFrame hpf = getProjectFrame(filename);
    // A frame whose network panel is empty counts as not loaded.
    return hpf != null && !hpf.getNetworkPanel().isEmpty();
  }

  /**
   * Check whether a network has an open project frame with a non-empty
   * network panel.
   */
  private boolean isLoaded(String netName) 
  {
    GarverenProjectFrame hpf = getProjectFrame(netName);
    return hpf != null && !hpf.getNetworkPanel().isEmpty();
  }

  /**
   * Update open windows, remove all trace of the specified project frame
   * from the appropriate open windows list and selects the appropriate frame.
   * @param removeFrom GarverenProjectFrame to remove.
   * @param proInstance Don't select the appropriate frame nor update the
   *                    remaining frames if true.
   * @throws ExceptionGarveren on API error.
   */
  protected void removeProjectFrame (GarverenProjectFrame removeFrom, 
				     boolean proInstance) 
    throws ExceptionGarveren
  {
    int removeIt = projectFrameList.indexOf(removeFrom);
    int size = projectFrameList.size()-1;
    // The index to select is taken before removal: the previous frame, or the last remaining one
    // when the first is removed. With 3 frames, removing index 0 gives size 2 and select 1, the
    // last of the two left. With a single frame, select is -1 and nothing is selected.
    int select = (removeIt == 0)? size-1 : removeIt-1;
    projectFrameList.remove(removeFrom);
    
    // Delete the home class and the domain unless this is a TraversalFrame
    if (!(removeFrom instanceof TraversalFrame))
    {
	try {
	    if (removeFrom.getHomeClass() != null)
		removeFrom.getHomeClass().delete();
	    if (removeFrom.getBeliefBarPanel() != null)
		removeFrom.getBeliefBarPanel().getDomain().delete();
	} catch (ExceptionObjectNotAlive err) {}
    }

    if(!proInstance && select >= 0 ) projectFrameList.get(select).setSelected(true); 
    
    String inFile = removeFrom.getTitle();
    for(int i=0; i<windowsListModel.getSize(); i++)
    {
	    // Windows menu entries are matched to the frame by title text.
	    if(inFile.equals(((JMenuItem) windowsListModel.getElementAt(i)).getText())) {
		windowsListModel.remove(i);
		i--;
	    }
    }
    
    updateWindowsList();

    if (!proInstance)
      {
        // Update the instance node tools of the remaining frames
        Iterator<GarverenProjectFrame> itr = projectFrameList.iterator();
        while (itr.hasNext()) 
        {
          GarverenProjectFrame next = itr.next();
          next.getNetworkPanel().updateInstanceNodeTool();
        }
      }

    // Minimize menu bar.
    if (size == 0) minimizeMenuBar();

    // Saving the class collection is offered only while it has more than one member.
    if (cc.getMembers().size() > 1) saveClassCollectionAsFileMenuItem.setEnabled(true);
    else saveClassCollectionAsFileMenuItem.setEnabled(false);

  }

  /**
   * Disables the menu when mrj.version is set, otherwise hides it.
   */
  protected void hideOrDisableMenu (JMenu currentMenu) {
    // With mrj.version set, the menu stays visible but greyed out; otherwise it is removed from
    // view.
    if (System.getProperty("mrj.version") != null)
      currentMenu.setEnabled(false);
    else
      currentMenu.setVisible(false);
  }
  
  /**
   * Enables the menu when mrj.version is set, otherwise shows it.
   */
  protected void showOrEnableMenu (JMenu currentMenu) {
    if (System.getProperty("mrj.version") != null)
      currentMenu.setEnabled(true);
    else
      currentMenu.setVisible(true);
  }

  /**
   * Minimize menu bar 
   */
  protected void minimizeMenuBar() 
  {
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
    hideOrDisableMenu(editMenu);
    hideOrDisableMenu(viewMenu);
    hideOrDisableMenu(networkMenu);
    hideOrDisableMenu(windowsMenu);
    adaptationWizardsMenuItem.setEnabled(false);
    sensitivityWizardsMenuItem.setEnabled(false);
    // Buttons are found by their index in tools, so these numbers depend on the order the tools
    // were added. An index outside the vector makes getButton return null and setEnabled fail.
    getButton(2).setEnabled(false);
    getButton(3).setEnabled(false);
    getButton(4).setEnabled(false);
    getButton(6).setEnabled(false);
    getButton(5).setEnabled(false);
    getButton(7).setEnabled(false);
    getButton(8).setEnabled(false);
    getButton(9).setEnabled(false);
    emLearningWizardsMenuItem.setEnabled(false);
    emLearningWizardsMenuItem.getAction().setEnabled(false);
    analysisWizardsMenuItem.getAction().setEnabled(false);
    menuIsMinimized(true);
  }

  /**
   * Maximize menu bar 
   */
  protected void maximizeMenuBar() 
  {
    // Only a subset is re-enabled here; cases, simulation, probabilities printing, wizards and
    // buttons 3 to 6 stay as minimizeMenuBar left them.
    saveFileMenuItem.setEnabled(true);
    saveAsFileMenuItem.setEnabled(true);
    closeFileMenuItem.setEnabled(true);
    printNetFileMenuItem.setEnabled(true);
    printNodeTableFileMenuItem.setEnabled(true);
    saveToBMPFileMenuSubMenu.setEnabled(true);
    saveToPDFFileMenuSubMenu.setEnabled(true);
    showOrEnableMenu(editMenu);
    showOrEnableMenu(viewMenu);
    showOrEnableMenu(networkMenu);
    showOrEnableMenu(windowsMenu);
    getButton(2).setEnabled(true);
    getButton(7).setEnabled(true);
    getButton(8).setEnabled(true);
    getButton(9).setEnabled(true);
    menuIsMinimized(false);
  }

  /**
   * Switches the menu flag to the supplied boolean.
   * @param b boolean flag.
   */
  protected void menuIsMinimized(boolean b) {
    menuIsMinimized = b;
  }
  /**
   * Query whether menu is minimized or not.
   */
  protected boolean menuIsMinimized() {
    return menuIsMinimized;
  }

  /**
   * Activate node properties pane.
   */
  protected void activateNodePropertiesPane (boolean b)
  {
    statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
    nodePropEditMenuItem.getAction().setEnabled(b);
    doClickMenuItem(nodePropEditMenuItem, false, false);
  }

  /**
   * Activate node properties pane.
   */
  protected void activateNodePropertiesPane ()
  {
    statusBar.write(GarverenGUIConstants.get("MENU_EDIT_Node_Properties_Tip"));
    doClickMenuItem(nodePropEditMenuItem, false, false);
  }

  /**
   * Activate network properties pane.
   */
  protected void activateNetworkPropertiesPane()
  {
    statusBar.write(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_Tip"));
    doClickMenuItem(propertiesNetworkMenuItem, false, false);
  }

  /**
   * Activate network name pane. 
   */
  protected void activateNetworkNamePane()
  {
    doClickMenuItem(renameNetworkMenuItem, true, false);
  }

  /**
   * Clicks the menu item if its action is enabled; otherwise writes the
   * non-consequence to the statusBar.
   * @param item Menu item to click.
   * @param consequence Write consequence to statusBar before clicking (true)
   * @param result Write result to statusBar after clicking (true)
   */
  private void doClickMenuItem(JMenuItem item, 
			       boolean consequence, boolean result)
  {
    Action a = item.getAction();
    // An item without an action is neither clicked nor reported.
    if (a != null)
      {
	String menuDescription = (String) a.getValue(AbstractAction.LONG_DESCRIPTION);
	// A disabled action is not clicked; only the consequence text goes to the status bar.
	if (a.isEnabled())
	  {
	    if (consequence)
	      statusBar.write(getConsDesc(menuDescription, true));
	    item.doClick();
	    if (result)
	      statusBar.write(getResultDesc(menuDescription));
	  }
	else
	  statusBar.write(getConsDesc(menuDescription, false));
      }
  }

  /**
   * Method getNetworkPanel.
   * @param netHome Home NetworkModel of the NetworkPanel to return.
   * @return The NetworkPanel whose home is the specified NetworkModel object.
   */
  protected static NetworkPanel getNetworkPanel(NetworkModel netHome)
  {
    NetworkPanel np = null;
    Iterator<GarverenProjectFrame> itr = projectFrameList.iterator();
    while (itr.hasNext()) 
      {
	GarverenProjectFrame next = itr.next();
	np = next.getNetworkPanel();
	// Each open frame is assumed to have a network panel.
	if (np.getHome().equals(netHome))
	  return np;
      }

    return null;
  }

  /**
   * Select project frame.
   *
   */
  protected void selectProjectFrame(GarverenProjectFrame hpf) throws NullPointerException
  {
    if (hpf == null) throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
    hpf.setSelected(true);
  }      

  /**
   * Select the first project frame.
   *
   */
  protected void selectProjectFrame() throws NullPointerException, NoSuchElementException
  {
    // With no open frames, getFirst throws NoSuchElementException.
    selectProjectFrame(projectFrameList.getFirst());
  }      

  /**
   * Select project frame.
   *
   */
  protected void selectProjectFrame(File filename) throws NullPointerException
  {
    GarverenProjectFrame hpf = null;
    // A null name and a name with no open frame both give the same NullPointerException.
    if ((filename == null) || ((hpf = getProjectFrame(filename)) == null))
      throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
    hpf.setSelected(true);
  }      

  /**
   * Select project frame.
   *
   */
  protected void selectProjectFrame(String filename) throws NullPointerException
  {
    GarverenProjectFrame hpf = null;
    if ((filename == null) || ((hpf = getProjectFrame(filename)) == null))
      throw new NullPointerException(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_NULL"));
    hpf.setSelected(true);
  }      

  /**
   * Method getProjectFrames.
   * @return A list of open project frames.
   */
  protected static LinkedList<GarverenProjectFrame> getProjectFrames()
  {
    return projectFrameList;
  }

  /**
   * Finds the project frame with the given full file name; doubled
   * backslashes in the frame's file name are collapsed before comparing.
   * @param filename Full file name.
   * @param fullPath Not used.
   * @return The matching project frame, or null.
   */
  protected static GarverenProjectFrame getProjectFrame(String filename, boolean fullPath)
  {
    GarverenProjectFrame ret = null;
    Iterator<GarverenProjectFrame> iterator;
    String tmpStr;
    int indexOf;

    iterator = projectFrameList.iterator();
    
    while (iterator.hasNext())
      {
	ret = iterator.next();
	tmpStr = ret.getFileName();
	// The loop repeats, so any run of backslashes collapses to a single one; for example, a\\b and
	// a\\\\b both become a\b before the comparison.
	while ((indexOf = tmpStr.indexOf("\\\\")) >= 0)
	  tmpStr = tmpStr.substring(0, indexOf) + tmpStr.substring(indexOf + 1);
	if (tmpStr.equals(filename)) return ret;
      }

    return null;
  }

  /**
   * @param filename Short file name.
   * @return The matching project frame, or null.
   */
  protected static GarverenProjectFrame getProjectFrame(String filename)
  {
    Iterator<GarverenProjectFrame> iterator = projectFrameList.iterator();
    while (iterator.hasNext())
      {
	GarverenProjectFrame ret = iterator.next();
	if (ret.getShortFileName().equals(filename)) return ret;

      }

    return null;
  }


  /**
   * @param file File whose name without extension is looked up.
   * @return The matching project frame, or null.
   */
  protected static GarverenProjectFrame getProjectFrame(File file)
  {
    Iterator<GarverenProjectFrame> iterator = projectFrameList.iterator();
    while (iterator.hasNext())
      {
	GarverenProjectFrame ret = iterator.next();
	// The match is on the name without extension, so "a.net" and "a.hkb" find the same frame.
	if (ret.getShortFileName().equals(getRootName(file))) return ret;

      }

    return null;
  }

  /**
   * @param netHome Home NetworkModel to look up.
   * @return The first frame without a network panel or with the given
   *         home, or null.
   */
  protected static GarverenProjectFrame getProjectFrame(NetworkModel netHome)
  {
    Iterator<GarverenProjectFrame> iterator = projectFrameList.iterator();
    while (iterator.hasNext())
    {
	GarverenProjectFrame ret = iterator.next();
	// A frame without a network panel is returned at once, whatever netHome is.
	if (ret.getNetworkPanel() == null) {
	  return ret;
	}
	else if (ret.getNetworkPanel().getHome().equals(netHome)) return ret;

    }

    return null;
  }


  /**
   * Tell whether a specifc file is loaded or not.
   * @param f File to check.
   * @return True if f is loaded.
   */
  protected boolean fileLoaded(String f)
  {
    Iterator<GarverenProjectFrame> itr = getProjectFrames().iterator();
    boolean fileLoaded = false;

    while (itr.hasNext()) {
      // This is an exact comparison with getFileName; unlike getProjectFrame(String, boolean), no
      // backslashes are collapsed.
      if (f.equals(itr.next().getFileName())) {
        fileLoaded = true;
	break;
      }
    }  
    return fileLoaded;
  }

  /**
   * Get filename without extension.
   * @param filename File name.
   * @return File name without extension.
   */
  private static String getRootName(File filename)
  {
    String shortName = filename.getName().trim();
    int indexOfLastDot = shortName.lastIndexOf(".");
    // Only net, hkb and oobn are stripped; "x.txt" stays whole, and a name starting with a dot
    // keeps its extension because the index must be above 0.
    if (indexOfLastDot > 0) {
      String extension = shortName.substring(indexOfLastDot + 1);
      if (extension.equals("net")  || 
	  extension.equals("hkb") || 
	  extension.equals("oobn"))
	shortName = shortName.substring(0, indexOfLastDot);
    }

    return shortName;
  }



  /**
   * @return The belief precision view menu.
   */
  protected JMenu getBeliefSubMenu() {
    return beliefPrecisionViewMenu;
  }

  /**
   * @param i Index of the tool.
   * @return The tool action at the index, or null if there is none.
   */
  protected AbstractAction getButton(int i) {
    try {
      // An index out of range is reported through GarverenGUIError, and null is returned.
      return tools.elementAt(i);
    }
    catch (ArrayIndexOutOfBoundsException e) {
      new GarverenGUIError(e);
      return null;
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // INNER CLASS DEFINITIONS
  ///////////////////////////////////////////////////////////////////////////

  /**
   * An inner class that implements a listener to handle close events.
   */
  private class CloseFrameListener extends WindowAdapter
  {
    /**
     * @param e Window event.
     */
    public void windowClosing (WindowEvent e) {
      closeFrame();
    }
  }

  ///////////////////////////////////////////////////////////////////////////

  /**
   * An inner class that implements a listener for resizing events.
   */ 
  private class ResizeFrameListener extends ComponentAdapter 
  {
    public void componentResized (ComponentEvent ce) {
      // Resizing the main window changes the viewport, so the desktop size and icon rows are
      // worked out again.
      desktopManager.validateDesktop();
      updateBackground();
    }
  } 

  /**
   * An inner class that implements a customized desktop manager. 
   */ 
  private class GarverenDesktopManager extends DefaultDesktopManager {
    private JDesktopPane desktop;
    private JScrollPane scrollPane;
    private Dimension tmpSize = new Dimension(0, 0);

    public GarverenDesktopManager(JDesktopPane dm, JScrollPane sp) {
      desktop = dm;
      scrollPane = sp;
    }

    public Dimension getPreferredDesktopSize() {
      // The viewport area minus both scroll bars is the smallest desktop size, so the desktop
      // never shrinks below the visible area.
      Dimension tmpSize = scrollPane.getSize();
      tmpSize.width -=
	scrollPane.getVerticalScrollBar().getPreferredSize().width;
      tmpSize.height -=
	scrollPane.getHorizontalScrollBar().getPreferredSize().height;
      return tmpSize;
    }

    public void validateDesktop() {
      Dimension deskSize = getPreferredDesktopSize();

      JInternalFrame[] allframes = desktop.getAllFrames();
      JInternalFrame jf;

      for (int i = 0; i < allframes.length; i++) {
	jf = allframes[i];

	// Icons, closed and maximized frames do not widen the desktop; icons are parked at 0,0 here
	// and placed later by arrangeIcons.
	if(jf.isIcon() || jf.isClosed() || jf.isMaximum()) {
	  if (jf.isIcon()) {
	    JInternalFrame.JDesktopIcon dc = jf.getDesktopIcon();
	    dc.setLocation(0, 0);
	  }
	  continue;
	}
	jf.getSize(tmpSize);
	Point loc = jf.getLocation();
	// The desktop must reach the bottom-right corner of every normal frame so it can be scrolled
	// into view.
	tmpSize.width += loc.x;
	tmpSize.height += loc.y;

	if (tmpSize.width > deskSize.width)
	  deskSize.width = tmpSize.width;
	if (tmpSize.height > deskSize.height)
	  deskSize.height = tmpSize.height;
      }

      scrollPane.getSize();
      desktop.setPreferredSize(deskSize);

      scrollPane.validate();

      JInternalFrame[] allFrames = desktop.getAllFrames();
      for (int i = 0; i < allFrames.length; i++) {
	// Maximized frames are maximized again so they match the new desktop size.
	if (allFrames[i].isMaximum()) {
	  // Re-apply maximization after the desktop size has changed
	  try {
	    allFrames[i].setMaximum(true);
	  } 
	  catch (Exception ex) {
	    ex.printStackTrace();
	  }
	}
      }
      // Icons are laid out after the desktop size is set, because their rows hang from its bottom
      // edge.
      arrangeIcons();
      updateBackground();
    }

    public int arrangeIcons() {
      int icons = 0;
      Dimension size = null;
      JInternalFrame[] allframes = desktop.getAllFrames();
      for (int i = 0; i < allframes.length; i++) {
	if (allframes[i].isIcon())
	  icons++;
	// The icon size comes from the first iconified frame's desktop icon, so
	// all icons are laid out as if they had that size.
	if (null == size && allframes[i].isIcon()) {
	  JInternalFrame.JDesktopIcon dc = allframes[i].getDesktopIcon();
	  size = new Dimension(dc.getWidth(), dc.getHeight());
	}
      }
      if (icons < 1 || null == size)
	return 0;
      int dw = desktop.getWidth();
      int dh = desktop.getHeight();
      int iw = size.width;
      int ih = size.height;
      int maxIcon = dw / iw;
      int drow = 0;
      int dcol = 0;
      for (int i = 0; i < allframes.length; i++) {
	if (allframes[i].isIcon()) {
	  // Icons fill rows left to right from the bottom edge upward. With a desktop 500 wide and
	  // icons 160 wide, maxIcon is 3, so the fourth icon starts row 1 at x 0, y = dh - 2*ih. If
	  // the desktop is narrower than one icon, each icon gets its own row.
	  if (dcol == maxIcon) {
	    dcol = 0;
	    drow++;
	  }
	  JInternalFrame.JDesktopIcon dc = allframes[i].getDesktopIcon();
	  dc.setLocation(dcol * iw, dh - ((drow + 1) * ih));
	  dcol++;
	}
      }
      // This is the number of icon rows used; with no icons it returns 0.
      return drow + 1;
    }

    public void minimizeFrame(JInternalFrame f) {
      super.minimizeFrame(f);
      validateDesktop();
    }

    public void openFrame(JInternalFrame f) {
      super.openFrame(f);
      validateDesktop();
    }

    public void closeFrame(JInternalFrame f) {
      super.closeFrame(f);
      validateDesktop();
    }

    public void deiconifyFrame(JInternalFrame f) {
      super.deiconifyFrame(f);
      validateDesktop();
    }

    public void maximizeFrame(JInternalFrame f) {
      super.maximizeFrame(f);
      validateDesktop();
    }

    public void iconifyFrame(JInternalFrame f) {
      super.iconifyFrame(f);
      validateDesktop();
    }

    /**
     * Resize and drag steps do not revalidate; the desktop only grows when the drag or resize
     * ends.
     */
    public void beginResizingFrame(JComponent f, int direction) {
      super.beginResizingFrame(f, direction);
    }

    public void beginDraggingFrame(JComponent f) {
      super.beginDraggingFrame(f);
    }

    public void endResizingFrame(JComponent f) {
      super.endResizingFrame(f);
      validateDesktop();
    }

    public void endDraggingFrame(JComponent f) {
      super.endDraggingFrame(f);
      validateDesktop();
    }

    public void resizeFrame(JComponent f, int newX, int newY,
			    int newWidth, int newHeight)
    {
      super.resizeFrame(f, newX, newY, newWidth, newHeight);
    }

    public void setBoundsForFrame(JComponent f, int newX, int newY,
				  int newWidth, int newHeight)
    {
      super.setBoundsForFrame(f, newX, newY, newWidth, newHeight);
    }
  }
}
