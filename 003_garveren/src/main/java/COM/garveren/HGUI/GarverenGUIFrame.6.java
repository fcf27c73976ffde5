/*
 * Manages the main window's network frames and data matrix frames, and loads model files into
 * projects. Each new network frame gets a menu item that is added to both windowsMenu and
 * windowsListModel, so the two stay in step; the lookups and removals here search that list model
 * by item text. The public loadFile picks a file type from the extension and passes it to the
 * private loadFile. That method loads an hkb file as a domain or class collection, asking for a
 * password when one is needed, and parses net/oobn files into the project's class collection,
 * falling back to a domain load when parsing fails.
 */
package COM.garveren.HGUI;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.DataTool.FloatingDataMatrixFrame;
import COM.garveren.DataTool.Propagator;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ClassParseListener;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionBadKBPassword;
import COM.garveren.HAPI.ExceptionBadKBType;
import COM.garveren.HAPI.ExceptionDemo;
import COM.garveren.HAPI.ExceptionError;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class GarverenGUIFrame extends JFrame
{
  /**
   * File type codes that the public loadFile passes to the private overload; they choose between
   * the hkb branch and the net/oobn branch.
   */
  private static int FILETYPE_NET_OR_OOBN = 1;
  private static int FILETYPE_HKB = 2;
  

  protected JMenu windowsMenu;
  
  
  /**
   * Holds the JMenuItem entries of the windows menu. It starts null, so it must be assigned before
   * any method here iterates or appends to it.
   */
  DefaultListModel windowsListModel = null;

  protected StatusBar statusBar = new StatusBar();

  protected JMenuItem saveClassCollectionAsFileMenuItem;

  /**
   * Static, so every instance of this frame shares one list of network frames.
   */
  private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>();

  /**
   * Each createNetworkFrame overload increments this before building its frame; nothing here ever
   * decrements it.
   */
  private int projectFrameCount = 0;

  private boolean menuIsMinimized = false;

  

  /**
   * Shows the long description of a hovered button's action in the status bar and clears the bar
   * when the pointer leaves. Buttons without an action are ignored on both enter and exit.
   */
  private class MouseHandler extends MouseAdapter
  {
    private StatusBar status;
    
    public MouseHandler(StatusBar status)
    {
      this.status = status;
    }
    
    @Override
	public void mouseEntered(MouseEvent e) 
    {
      if (e.getSource() instanceof javax.swing.AbstractButton)
      {
	javax.swing.AbstractButton btn = (javax.swing.AbstractButton) e.getSource();
	javax.swing.Action action = btn.getAction();
	if (action != null)
	{
	  Object longDescObj = action.getValue(javax.swing.Action.LONG_DESCRIPTION);
	  String longDesc = (String) longDescObj;
	  // The enabled state is passed along so the text shown can depend on whether the action is
	  // currently usable.
	  longDesc = getConsDesc(longDesc, action.isEnabled());
	  status.write(longDesc, false);
	}
      }
    }

    
    @Override
	public void mouseExited(MouseEvent e) 
    {
      if ((e.getSource() instanceof javax.swing.AbstractButton) )
      {
	javax.swing.AbstractButton btn = (javax.swing.AbstractButton) e.getSource();
	javax.swing.Action action = btn.getAction();
	if (action != null)
          status.clear();
      }
    }
  }


  /**
   * Parse listener used when parsing a file into the class collection of a project.
   */
  private class HGUIPureClassCollectionParseListener
    implements ClassParseListener
  {
    /**
     * Only the last reported error and its line are kept. line stays 0 if no error is reported,
     * which matters when the private loadFile compares lines to pick an error message.
     */
    String error;
    int line;

    public void parseError(int lineNumber, String errorString){
	line = lineNumber;
	error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1", 
		new String[] {errorString, "" + lineNumber});
    }
    
    /**
     * Does nothing per class; the loader reads the new classes from the collection's members after
     * parsing.
     */
    public void insertClass(String className, ClassCollection parent)
    {
    }
  }



  public boolean isNameOfDataFileOpen(String fileIn)
  {
    // Each item's text has its first 12 characters removed before comparison when it is longer
    // than 12. For example, a 15-character title "abcdefghijklXYZ" is compared as "XYZ", while a
    // title of 12 or fewer characters is compared whole.
    for (int i = 0; i < windowsListModel.getSize(); i++)
      {
	String title = ((JMenuItem) windowsListModel.getElementAt(i)).getText();
	if(title.length() > 12) {
	   title = title.substring(12, title.length());
        }
	if (fileIn.equals(title))
            return true;
      }
    return false;
  }

  /**
   * Changes data matrix frame between floating and internal floating.
   */
  public DataMatrixFrame toggleFloatingMode(DataMatrixFrame oldMatrixFrame)
  {
     // The data set and propagator are read before the old matrix is detached and disposed,
     // because both are needed for the replacement frame.
     DataSet dataSet = oldMatrixFrame.matrix().getDataSet();
     
     boolean isFloating = oldMatrixFrame instanceof FloatingDataMatrixFrame;
        
     Propagator oldPropagator = oldMatrixFrame.matrix().getPropagator();
     oldMatrixFrame.matrix().setDataSet(null);
       
     if(removeDataMatrixFrameFromWindowsList(oldMatrixFrame)){
        updateWindowsList();
     }
               
     oldMatrixFrame.dispose();
            
     DataMatrixFrame newMatrixFrame = null;
            
     // The new frame is the opposite kind: a floating frame is replaced by one created with false,
     // and an internal one by one created with true.
     if(isFloating){
       newMatrixFrame = addDataMatrixFrame(dataSet, oldMatrixFrame.getTitle(), false);
     }
     else{
       newMatrixFrame = addDataMatrixFrame(dataSet, oldMatrixFrame.getTitle(), true);
     }
     
     // A new propagator is built from the old one and attached to the new matrix, so propagation
     // settings survive the toggle.
     if(oldPropagator != null){
       //call constructor
       new DataMatrixPropagator(newMatrixFrame.matrix(), (DataMatrixPropagator) oldPropagator);
     }
     
     return newMatrixFrame;
  }
  

  /**
   * Only detaches a DataMatrixPropagator; it does not dispose the frame or touch the windows list.
   */
  public void removeDataMatrixFrame(DataMatrixFrame frame){
     
    Propagator propagator = frame.matrix().getPropagator();
     
    if((propagator != null) && (propagator instanceof DataMatrixPropagator)){
        
	DataMatrixPropagator dataMatrixPropagator = (DataMatrixPropagator) propagator;
	dataMatrixPropagator.detachPropagator();
    }
  }
  
  /**
   * Removes window names for frame from windows list.
   * @param frame
   */
  public boolean removeDataMatrixFrameFromWindowsList(DataMatrixFrame frame)
  {
    boolean removed = false;
    
    String title = frame.getTitle();
    
    // Unlike isNameOfDataFileOpen, this compares the full item text with the frame title. Only the
    // first match is removed; false means no item matched.
    for (int i = 0; i < windowsListModel.getSize(); i++)
    {
	JMenuItem item = (JMenuItem) windowsListModel.getElementAt(i);
	String text = item.getText();
	
	if(title.equals(text)){
	   windowsListModel.remove(i);
	   removed = true;
	   break;
	}
    }
    
    return removed;
  }  
  
  
  protected GarverenNetworkFrame createProjectForStructuralLearning(boolean
    deleteInitiallyCreatedClass) throws ExceptionGarveren
  {
    GarverenNetworkFrame res = getInitialNetworkFrame();
    // An existing initial frame is reused only while its network panel is empty; otherwise a new
    // frame is created in the selected project and becomes the selected frame.
    if (res == null || !res.getNetworkPanel().isEmpty())
    {
	createNetworkFrame(getSelectedProject());
	res = getSelectedNetworkFrame();
    } 
    else
    {
	if (deleteInitiallyCreatedClass)
	  res.getHomeClass().delete();
    }
    return res;
  }
  

  /**
   * For example, index 1 gives "unnamed1", which is the initial project name that loadFile
   * compares file base names against.
   */
  static public String getNewNetworkModelName(int index)
  {
    return "unnamed"+index;
  }

  
  static public String initialProjectName()
  {
    return getNewNetworkModelName(1);
  }

    
  protected boolean createNetworkFrame(GarverenProject project)
  {
    boolean performed = false;
    
      // Any exception in these steps is shown as an error and logged, and false is returned. The
      // frame counter has already been incremented by then.
      try
      {
	createLogFileDirIfNeeded();
	projectFrameCount++;
	
	String frameName = project.getUniqueNetworkFrameName();
	
	GarverenNetworkFrame networkFrame = new GarverenNetworkFrame(frameName);
	
	initializeNetworkFrame(networkFrame);
	selectNetworkFrame(networkFrame);
		
	JMenuItem mi = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this, networkFrame));
	mi.addMouseListener(new MouseHandler(statusBar));
	windowsMenu.add(mi);
	windowsListModel.addElement(mi);
	updateWindowsList();
	
    	if (menuIsMinimized())
		maximizeMenuBar();
	
    	// Save-as is enabled only while the selected project has at least one member.
    	saveClassCollectionAsFileMenuItem.setEnabled(getSelectedProject()
    		.getMembers().size() > 0);
	
	if(Garveren.USEPROJECTFRAME){
    	  ProjectExplorer.getInstance().revalidate();
    	  ProjectExplorer.getInstance().repaint();
	}
	
	performed = true;
      }
      catch(Exception e){
	new  GarverenGUIError(e);
	d.log(e);
      }
    
      return performed;
  }

  
  /**
   * Registers an existing frame. Unlike the project overload, it neither creates the log directory
   * nor updates the save menu item, and exceptions are not caught.
   */
  protected void createNetworkFrame(GarverenNetworkFrame frame)
  {
    projectFrameCount++;

    initializeNetworkFrame(frame);
        
    selectNetworkFrame(frame);
        
    JMenuItem mi = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this, frame));
    mi.addMouseListener(new MouseHandler(statusBar));
    windowsMenu.add(mi);
    windowsListModel.addElement(mi);
        
    updateWindowsList();
        
    if (menuIsMinimized())
    maximizeMenuBar();
  }
  

  protected GarverenNetworkFrame createNetworkFrame
    (ClassInfo classInfoOfClassWithMissingFrame, GarverenProject project)
  {
    projectFrameCount++;
    // The frame is built from the class info and project but, unlike the other overloads, is not
    // selected and does not restore a minimized menu bar.
    GarverenNetworkFrame res = 
      new GarverenNetworkFrame(classInfoOfClassWithMissingFrame, project);
    assert allFramesHaveProjects() : "Invariant";

    initializeNetworkFrame(res);
        
    JMenuItem mi = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this, res));
    mi.addMouseListener(new MouseHandler(statusBar));
    windowsMenu.add(mi);
    windowsListModel.addElement(mi);
        
    updateWindowsList();
    return res;
  }


  
/**
 * A list with class info. The class contains some utilities for ordering
 * the list and for looking up the entry of a given class.
 */

protected class ClassInfoList extends java.util.LinkedList<ClassInfo>
{
  /**
   * Builds a ClassList from the class entries, orders it, and then swaps entries so position i
   * holds the i-th ordered class. For example, for [B, A] ordered as [A, B]: at i=0, j=1, so the
   * two are swapped, giving [A, B]; at i=1, j=1 and nothing changes.
   */
  public ClassInfoList order() throws ExceptionGarveren
  {
    ClassList l = createClassList();
    l = l.order();
    for (int i = 0; i < l.size(); ++i)
    {
      int j = getIndex(l.get(i));
      // A class missing from this list only produces a GarverenGUIError with a localized message.
      if (j < 0)
        new GarverenGUIError("GarverenGUIFrame.ClassInfoList.init()",
	    GarverenGUIConstants.get("str_class_not_found"));
      if (i != j)
      {
	ClassInfo tmp = (ClassInfo) get(i);
	set(i, get(j));
	set(j, tmp);
      }
    }
    return this;
  }

  /**
   * Returns true for an empty list, since no entry is unsaved.
   */
  public boolean isSaved()
  {
    for (ClassInfo I : this)
    {
      if (!I.isSaved())
        return false;
    }
    return true;
  }

  /**
   * Entries whose isClass() is false are left out, so they take no part in the ordering.
   */
  private ClassList createClassList()
  {
    ClassList res = new ClassList();
    for (ClassInfo I : this)
    {
      if (I.isClass())
      {
	res.add(I.getCls());
      }
    }
    return res;
  }

  private int getIndex(COM.garveren.HAPI.Class cls)
  {
    int c = size();
    for (int i = 0; i < c; i++)
    {
      // Entries are matched by object identity, not equals; -1 means the class is not in the list.
      if (((ClassInfo) get(i)).getCls() == cls)
        return i;
    }
    return -1;
  }

  private ClassInfo getClassInfo(COM.garveren.HAPI.Class cls)
  {
    int c = size();
    for (int i = 0; i < c; i++)
    {
      if (((ClassInfo) get(i)).getCls() == cls)
      {
        return ((ClassInfo) get(i));
      }
    }
   return null;
  }

}


  //Select the path where the class file has been loaded from.
  private String rootLoadPath = "";
  
  private void setRootLoadPath(File f)
  {
    rootLoadPath = f.getParent();

    //Needs a separator. Otherwise a class Foobar will not be loaded.
    //If recorded path is foo/Foobar, and ClassName = foo/Foobar/FooBar.net,
    //the resulting file name will be foo/FooBar/FooBarFooBar.net,
    //which does not exists.

    if(rootLoadPath != null && rootLoadPath.length() >0){
      String separator = System.getProperty("file.separator");

      // The separator is added only when the path does not already end with it. For example,
      // "models" becomes "models" plus the separator, while a path already ending in one is kept
      // as is.
      if(!rootLoadPath.substring(rootLoadPath.length()-1).equals(separator))
	rootLoadPath = rootLoadPath + separator;

    }
  }
  
  /**
   * Static and public, so this list is shared by all instances.
   */
  public static List<String> KnownProjectPropertyFiles
  = new ArrayList<String>();
  
  
  /**
   * Loads the classes of a given file. The list of loaded class info is 
   * returned. This method does not create frames for the loaded classes.
   */
  protected ClassInfoList loadFile(File cns, GarverenProject project)
    throws FileNotFoundException, WrongExtensionException, ExceptionGarveren,
      NoNetDefFoundException, NetFileCorruptException, java.lang.OutOfMemoryError,
      ExceptionError
  {
    File f = cns;
    String name = f.getName();
    String extension = "";
    // If no "." found, index is -1
    int index = name.lastIndexOf(".");
    if (index >= 0)
    {
      extension = name.substring(index+1).trim();
      name = name.substring(0, index);
    }

    if (extension.equals("net") || extension.equals("oobn") )
    {
      return loadFile(cns, FILETYPE_NET_OR_OOBN, project);
    }
    else if (extension.equals("hkb"))
    {
      return loadFile(cns, FILETYPE_HKB, project);
    }
    else{
      // For an unrecognized extension, the user is asked whether to open the file anyway. On yes,
      // a net/oobn load is tried first and then an hkb load, and a WrongExtensionException is
      // thrown only if both fail.
      int OK_option = JOptionPane.showConfirmDialog
	(Garveren.mainFrame,
	 GarverenGUIConstants.get("str_unknown_extension_ARG0",
	   new String[] {cns.getName()}),
	 GarverenGUIConstants.get("str_open_file_"),
	 JOptionPane.YES_NO_OPTION);

      if (OK_option == JOptionPane.YES_OPTION) {
	try{
	  return loadFile(cns, FILETYPE_NET_OR_OOBN, project);
	}
	catch (Exception e){

	  try{
	    return loadFile(cns, FILETYPE_HKB, project);
	  }
	  catch (Exception ex){
	    throw new WrongExtensionException
	      (GarverenGUIConstants.get("str_unknown_file_ARG0",
		new String[] {cns.getName()}));
	  }
	}
      }

      // Returned when the user declines, so callers must handle a null list.
      return null;
    }
  }

  private ClassInfoList loadFile(File f, int filetype, GarverenProject project)
    throws FileNotFoundException, WrongExtensionException, ExceptionGarveren,
      NoNetDefFoundException, NetFileCorruptException,
      java.lang.OutOfMemoryError, ExceptionError
  {
    // File.length() is also 0 for a file that does not exist, so a missing file is left to the
    // not-found check below rather than being reported here as empty.
    if (f.exists() && f.length() == 0)
    {
      throw new NetFileCorruptException(f, GarverenGUIConstants.get("str_Empty_File"));
    }
    String name = f.getName();
    String extension = "";
    // If no "." found, index is -1
    {
      int index = name.lastIndexOf(".");
      if (index >= 0)
      {
	extension = name.substring(index+1).trim();
	name = name.substring(0, index);
      }
    }
    ClassInfoList res = new ClassInfoList();

    if (!f.exists())
    { throw new FileNotFoundException(GarverenGUIConstants.get(
      "str_file_ARG0_not_found", new String[] {f.getAbsolutePath()}));
    }
    // Loads hkb files; its result entries carry the file's canonical path, or a path built from
    // rootLoadPath for class collection members.
    if (filetype == FILETYPE_HKB)
    {
      NetworkNamingPane.legalize(f.getName(), true, project);
      COM.garveren.HAPI.Class cls = null;
      try
      {
	boolean done = false;
	boolean notafile = false;
	int counter = 1;
	Object o = null;
	String pass = null;
	// counter 1 means the next attempt is a domain load. ExceptionBadKBType sets it to 0, so the
	// same pass tries a class collection load with the same password. A wrong password asks the
	// user again; cancelling sets notafile, ends the loop, and the method returns null.
	while(!done && !notafile)
	{
	  if(counter != 0){
	    try
	    {
              Domain dom = new Domain(f.getCanonicalPath(), pass);
              // A triangulated domain that is compressed is propagated; one that is not compressed
              // is compiled if it is not already.
              if (GarverenGUIUtils.isTriangulated(dom))
              {
                if (dom.isCompressed())
                  dom.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                else
                  if (!dom.isCompiled())
                    GarverenGUIUtils.compile(dom);
              }
              ClassInfo classInfo = new ClassInfo(null, true, dom, true, 5, f.getCanonicalPath());
	      done = true;
	      res.add(classInfo);
	      // The loaded domain is also recorded in the domains of the currently selected project.
	      getInstance().getSelectedProject().getDomains().add(classInfo.getDomain());
	    }
	    catch (ExceptionBadKBPassword e) {
	      pass = GarverenGUIUtils.getPassword(this, f.getName());
	      notafile = (pass == null);
	    }
	    catch (ExceptionBadKBType e) {
	      // Not a domain; load it as a class collection instead
	      counter = 0;
	    }
	  }

	  if(counter == 0){
	    try
	    {
	      ClassCollection coll = new ClassCollection(f.getCanonicalPath(), pass);
	      ClassCollection home = getDefaultProject().getClassCollection();
	      // If the default project's class collection has no members, the loaded collection
	      // replaces it and the passed project's members are listed. Otherwise, a new project
	      // wraps the collection and is added and selected.
	      boolean defaultProjectUsed = home.getMembers().size() == 0;
	      GarverenProject activeProject = defaultProjectUsed ? project : new GarverenProject(coll);
	      if (defaultProjectUsed)
		getDefaultProject().setClassCollection(coll);
	      else
	      {
		getInstance().addGarverenProject(activeProject);
		setSelectedProject(activeProject);
	      }
        // Synchronization is turned off while ClassInfo entries are built and back on afterwards.
        ProjectExplorer.getInstance().setSynchronizeMode(false);
	      done = true;
	      for (COM.garveren.HAPI.Class cl : activeProject.getMembers())
	      {
                boolean addToProject = getSelectedProject().isUserProject();
		// The path is rootLoadPath + class name + "." + extension; for example, "models/" + "Car"
		// + ".hkb" gives "models/Car.hkb".
		res.add(new ClassInfo(cl, addToProject, null, false, 5, rootLoadPath+cl.getName()+ "." + extension));
	      }
              ProjectExplorer.getInstance().setSynchronizeMode(true);              
	    }
	    catch(ExceptionBadKBPassword e)
	    {
	      pass = GarverenGUIUtils.getPassword(this, f.getName());
	      notafile = (pass == null);
	    }
	  }
	}
        
	if (notafile)
	  return null;
      }
      catch (java.lang.OutOfMemoryError e) {
	try{
	  if (cls != null)
	    cls.delete();
	  Runtime.getRuntime().gc();
	} catch (ExceptionGarveren exception){}
	throw e;
      }
      catch (ExceptionError e) {throw e;}
      catch(Exception e) {
	throw new NetFileCorruptException(f, e.getMessage());
      }

    }
    else
    {
      assert filetype == FILETYPE_NET_OR_OOBN: "  FILETYPE_NET_OR_OOBN  ";

      // Read before parsing. The checks below treat any member not contained in it as newly loaded
      // by this file.
      ClassList coll0 = project.getMembers();
      ClassList coll = null;

      HGUIParseListener parseListener = new HGUIParseListener();
      HGUIPureClassCollectionParseListener emptyParseListener =
	new HGUIPureClassCollectionParseListener();
      boolean isAlienClassLoaded = false;
      try{

	// A file whose base name equals the initial project name closes an initial frame that is still
	// empty and removes it from the shared frame list.
	if (name.equals(initialProjectName()))
	{
	  GarverenNetworkFrame initialFrame = getInitialNetworkFrame();
	  if (initialFrame != null && initialFrame.getNetworkPanel().isEmpty())
	  {
	    initialFrame.doCloseWindow();
	    networkFrameList.remove(initialFrame);
	  }
	}

	// Set before parsing, because the paths of the new ClassInfo entries are built from it.
	setRootLoadPath(f);

	// The first parse uses a listener that only records errors. On ExceptionGarveren, the file is
	// parsed again with HGUIParseListener, and in that case isAlienClassLoaded stays false.
	try
	{
	  ClassCollection theFile = project.getClassCollection();
	  theFile.parseClasses(f.getCanonicalPath(), emptyParseListener);
	  coll = theFile.getMembers();

          // Anything other than exactly one new class counts as alien. For example, 2 members
          // before and 4 after gives 4-1=3, not 2, so alien; no growth also gives 2-1=1, not 2, so
          // alien too.
          if ((coll.size()- 1) != coll0.size())
            isAlienClassLoaded = true; //See comment below
	}
	catch (ExceptionGarveren e)
	{
	  ClassCollection theFile = project.getClassCollection();
	  theFile.parseClasses(f.getCanonicalPath(), parseListener);
	  coll = theFile.getMembers();
	}

        //If a normal file is loaded. The number of classes loaded should increase
        //only with 1.
        //If it has increased by more than 1, then it is an alien class
	if (!isAlienClassLoaded && !coll.contains(getNetName(f)))
	{
	  try
	  {
	    ClassList tmp = new ClassList();
	    for (Iterator<COM.garveren.HAPI.Class> I = coll.iterator(); I.hasNext(); )
	    {
	      COM.garveren.HAPI.Class item = I.next();
	      if (!coll0.contains(item))
	      {
		try
		{
		  item.delete();
		}
		catch (ExceptionGarveren e1)
		{
		}
	      }
	    }
	  }
	  catch (Exception e2)
	  {
	  }
	  throw new NoNetDefFoundException(f, getNetName(f));
	}

	for (Iterator<COM.garveren.HAPI.Class> I = coll.iterator(); I.hasNext(); )
	{
	  COM.garveren.HAPI.Class item = I.next();
	  if (!coll0.contains(item))
	  {
            //If the class is a regular loaded class,
            //then it should originally be saved at disk.
	    boolean saved = !isAlienClassLoaded;

            //Unless it belongs to a user project.
            if(project.isUserProject())
              saved = true;

	    res.add(new ClassInfo(item, saved, null, false, 3, rootLoadPath+item.getName()+ "." + extension));
	  }
	}

      }
      catch (ExceptionDemo e) {
	throw e;
      }
      catch (NoNetDefFoundException e){
	throw e;
      }
      catch (java.lang.OutOfMemoryError e)
      {
	try{
	  // Deletes the class for getNetName(f) if parsing produced a collection, requests garbage
	  // collection, and rethrows.
	  if (coll != null)
	    coll.find(getNetName(f)).delete();
	  Runtime.getRuntime().gc();
	} catch (Exception ex){}
	throw e;
      }
      catch (ExceptionError e){ throw e;}
      catch(Exception e){

	//Try loading the file as a domain:
	NetworkNamingPane.legalize(f.getName(), true, project);
	HGUIParseListener kbParseListener = new HGUIParseListener();
	COM.garveren.HAPI.Class cls = null;
	try
	{
	  Domain theFile = new Domain(f.getCanonicalPath(), kbParseListener);
          res.add(new ClassInfo(null, true, theFile, true, 4, f.getCanonicalPath()));
          System.out.println("isAlive: " + theFile.isAlive());
	  assert theFile.isAlive();
	  assert res.size() == 1;
	  // The single domain entry is registered with the project.
	  project.add(res.get(0), false);
	}
	catch (ExceptionDemo kbe) {
	  throw kbe;
	}
	catch (ExceptionError error){throw error;}
	catch (java.lang.OutOfMemoryError error)
	{
	  try{
	    if (cls != null)
	      cls.delete();
	    Runtime.getRuntime().gc();
	  } catch (Exception ex){ }
	  throw error;
	}
	catch (Exception kbe){
	  String errorMessage;

	  if(parseListener.line >= kbParseListener.line)
	    errorMessage = parseListener.error;
	  else
	    errorMessage = kbParseListener.error;

	  throw new NetFileCorruptException(f, errorMessage);
	}

      }


    }

    // For net/oobn files this holds only the newly loaded classes, or the single domain from the
    // fallback.
    return res;
  }

}
