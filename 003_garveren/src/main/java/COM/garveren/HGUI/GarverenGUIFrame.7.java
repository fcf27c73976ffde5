/*
 * Manages a desktop of network windows: it loads a network file and the classes it refers to,
 * opens or refills one internal frame per class, places new frames on a cascade of free positions,
 * and removes frames while keeping the window menu and the save-collection menu item in step.
 * createNetworkFrames drives a load. openIt decides whether an already open frame may be reloaded,
 * loadFile parses, and frames are then created or refilled, repositioned and given fresh
 * checksums. The static networkFrameList is shared by every instance, and the parse listener reads
 * rootLoadPath to resolve referenced class names to files.
 */
package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ClassParseListener;
import COM.garveren.HAPI.ExceptionError;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class GarverenGUIFrame extends JFrame {
  /**
   * Holds JMenuItems whose text is a frame title; removeNetworkFrame matches entries by that text,
   * so this must be set before any frame is removed.
   */
  DefaultListModel windowsListModel = null;
  // Desktop components
  public JDesktopPane desktop;
  private GarverenDesktopManager desktopManager;
  protected Preferences preferences;

  protected JMenuItem saveClassCollectionAsFileMenuItem;

  /**
   * Static, so the list is shared by every GarverenGUIFrame.
   */
  private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>();
  private boolean menuIsMinimized = false;

  /**
   * Records the last parse error with its line, and resolves each class name the parser asks for
   * by parsing a file of that name under rootLoadPath.
   */
  private class HGUIParseListener implements ClassParseListener {

    String error;
    int line;

    public void parseError(int line, String error) {
      this.line = line;
      this.error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1",new String [] {error,line+""});
    }

    public void insertClass(String name, ClassCollection classes) {
      try {
        // A .oobn file is tried before a .net file; with rootLoadPath "nets/" and name "A" the
        // candidates are "nets/A.oobn", then "nets/A.net".
        String fileName = rootLoadPath+name+".oobn";
        if(netFileExists(fileName)) classes.parseClasses(fileName, this);
        else {
          fileName = rootLoadPath+name+".net";
          if(netFileExists(fileName)) classes.parseClasses(fileName, this);
          else throw new FileNotFoundException(GarverenGUIConstants.get("str_file_ARG0_net_oobn_not_found",new String[] {rootLoadPath+name+""}));
        }
      }
      catch(ExceptionGarveren ex) {
        // A failed parse of the referenced class is only reported in a dialog, so the outer parse
        // carries on without that class.
        JOptionPane.showMessageDialog(GarverenGUIFrame.this, GarverenGUIConstants.get("PARSING_OF")+name+GarverenGUIConstants.get("FAILED")+
          ex.getMessage(), GarverenGUIConstants.get("PARSE_ERROR"), JOptionPane.INFORMATION_MESSAGE);
      } catch(FileNotFoundException e){
        new GarverenGUIError(e.getMessage());
      } catch(NoNetDefFoundException e){
        new GarverenGUIError(e.getMessage());
      } catch(IOException e){
        new GarverenGUIError(e.getMessage());
      }
    }

    // returns a bool, whether a specific net exists in the file given
    private boolean netFileExists(String fileName) throws NoNetDefFoundException,
                                                                IOException{
      File f = new File(fileName);
      String netName = GarverenGUIFrame.getNetName(f);

      if (!f.exists()) return false;

      BufferedReader br = new BufferedReader(new FileReader(f));
      try {
      String line;

      while ((line = br.readLine()) != null) {
        // Whitespace-only lines are skipped because nextToken on an empty tokenizer would throw
        // NoSuchElementException.
        if (line.trim().equals("")) continue;
        StringTokenizer st = new StringTokenizer(line);

        if (st.nextToken().equals("class")) {
          if (st.nextToken().equals(netName)) return true;
          else throw new NoNetDefFoundException(f, netName);
        }
      }
      return false;
      } finally {
        br.close();
      }
    }
  }

  /**
   * Records parse errors like HGUIParseListener but ignores insertClass, so referenced classes are
   * not loaded through it.
   */
  private class HGUIPureClassCollectionParseListener implements ClassParseListener {

    String error;
    int line;

    public void parseError(int line, String error) {
      this.line = line;
      this.error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1",new String [] {error,line+""});
    }

    public void insertClass(String name, ClassCollection classes) {}
  }

  /**
   * Concatenated directly with a class name, so a non-empty directory prefix must already end with
   * a path separator.
   */
  private String rootLoadPath = "";

  /**
   * Returns true once at least one ClassInfo from the file was processed. It returns false on any
   * caught exception, when loadFile returns null, or when openIt declines the reload; in that last
   * case the existing frame is still selected.
   */
  protected boolean createNetworkFrames(File f){
    boolean onlySubnets = false;
    try {
      assert allFramesHaveProjects(): "Invariant";
      GarverenNetworkFrame newFrame = null;
      GarverenNetworkFrame original_frame = getNetworkFrame(f);

      //if no instances AND initial frame exists, empty initial frame
      //before parsing!!
      int framesClosed = 0;
      // The initial frame is closed only when it is open, its panel is empty and it is not an
      // instantiated class, so a fresh load does not leave an empty placeholder window behind.
      GarverenNetworkFrame initialFrame = getInitialNetworkFrame();
      if(initialFrame != null && !(initialFrame.getClassInfo().isClass()
                                   && GarverenGUIUtils.classIsInstantiated(initialFrame.getClassInfo().getCls()))) {

        if(initialFrame != null && initialFrame.getNetworkPanel().isEmpty() &&
           !initialFrame.isClosed()) {
          initialFrame.doCloseWindow();
          framesClosed++;
        }
      }
      Vector<GarverenNetworkFrame> populatedFrames = new Vector<GarverenNetworkFrame >();

      //Check, if originally selected net contains instances.
      //If so, it is *not* reloaded!
      //Instances can be deleted individually from menu
      if(openIt(original_frame)){
        ClassInfoList cil = loadFile(f, getSelectedProject());
        if(cil==null) return false;
        cil = cil.order();
        for(ClassInfo ci: cil) {
          cil.size();
          GarverenNetworkFrame nf = null;
          // Class entries are looked up by their class object, other entries by their path name.
          if(ci.isClass()) {
            nf =getNetworkFrame(ci.getCls());
          } else {
            nf =getNetworkFrame(ci.getPathName(), true);
          }

          // Only the frame for the chosen file is emptied and refilled; other existing frames are
          // left as they are. Frames are created only for entries with none, and only refilled or
          // new frames go into populatedFrames.
          if(nf!=null && nf.equals(original_frame)){
            original_frame.empty();
            nf.installNetwork(ci);
            populatedFrames.add(nf);
          } else {
            if(nf==null){
              nf = createNetworkFrame(ci, getSelectedProject());
              populatedFrames.add(nf);
            }
          }
          ci.isSaved(true);
          onlySubnets = true;
        }
      }
      // If no frame matches the file, the first frame is used; with an empty list getFirst throws
      // NoSuchElementException, which the generic handler turns into a false result.
      newFrame = getNetworkFrame(f);

      if(newFrame == null)
          newFrame = getNetworkFrames().getFirst();


      addFileToFileList(f);

      selectNetworkFrame(newFrame);

      updateWindowsList();
      if(!onlySubnets) {
        addFileToFileList(f);
        updateWindowsList();
      }

      if(menuIsMinimized() && !newFrame.isIcon())
          this.maximizeMenuBar();

      // A clash between instance nodes and recursiveCDVT is only reported; the load is kept.
      if(newFrame.getNetworkPanel().getInstanceNodes().size() > 0 &&
         newFrame.getNetworkPanel().recursiveCDVT())
          JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("CDVT_OOBN_CLASH_DESC"),
            GarverenGUIConstants.get("CDVT_OOBN_CLASH"), JOptionPane.ERROR_MESSAGE);

      changeFramePositions(populatedFrames);

      // Runs after changeFramePositions, so the checksums are taken from the frames in their new
      // positions.
      for(GarverenNetworkFrame h: populatedFrames) {
        h.getNetworkPanel().setUnsavedCheckSum();
      }
      assert allFramesHaveProjects(): "Invariant";
      getSelectedProject();
      if(!Garveren.USEPROJECTFRAME);
      else ProjectExplorer.getInstance().synchronizeNodes();
    }

    catch(FileNotFoundException e){ new GarverenGUIError(e.getMessage()); return false;}
    catch(WrongExtensionException e){ new GarverenGUIError(e.getMessage()); return false;}
    catch(NetFileCorruptException e){ new GarverenGUIError(e.getMessage()); return false;}
    catch(NoNetDefFoundException e){ new GarverenGUIError(e.getMessage()); return false;}
    catch(ExceptionError e){ new GarverenGUIError(e.getMessage()); return false;}
    catch(Exception e){ new GarverenGUIError(e); return false;}

    // Kept in its own try so a failure here is reported without changing the result; it is reached
    // only when the load raised no exception.
    try {
      saveClassCollectionAsFileMenuItem.setEnabled(getSelectedProject().getMembers().size()>0);
    } catch(ExceptionGarveren eh){
      new GarverenGUIError(eh);
    }
    assert allFramesHaveProjects(): "Invariant";
    return onlySubnets;
  }

  /**
   * Reloading is refused when an instance of the frame exists in its project. If the frame
   * contains instances, "Yes" closes it recursively when canCloseFrameAndInstances allows, and
   * "No" reloads only after the unsaved changes are reverted.
   */
  private boolean openIt(GarverenNetworkFrame nf){
    if(nf!=null && nf.instanceExists(nf.getProject())){
      JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("INSTANCE_EXISTS_CANT_RELOAD"),
        GarverenGUIConstants.get("CANT_RELOAD_NET"), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    if(nf!=null && nf.containsInstances()) {
      int answer = JOptionPane.showConfirmDialog(this,
                                                 GarverenGUIConstants.get("RELOAD_NET_CONTAINS_INSTANCES"),
                                                 GarverenGUIConstants.get("RELOAD_SUBNETS"),
                                                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
      if(answer == JOptionPane.YES_OPTION){
        try {
          if(!canCloseFrameAndInstances(nf)){
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_reload_because_of_instances"));
            return false;
          }
          nf.closeRecursively();
          return true;
        }
        catch(Exception e){new GarverenGUIError(GarverenGUIConstants.get("str_unable_reload_because_of_instances")); return false;}
      } else {
        return !nf.getNetworkPanel().containsUnsavedChanges() ||
                (nf.getNetworkPanel().containsUnsavedChanges() && nf.revertToSaved() == JOptionPane.YES_OPTION);
      }
    }
    GarverenNetworkFrame initialFrame = getInitialNetworkFrame();
    // The frame may otherwise be reloaded when it is absent, is the empty initial frame, has no
    // panel, or has no unsaved changes. Because of short-circuiting, revertToSaved is asked only
    // when unsaved changes remain.
    return nf==null || ((initialFrame != null && initialFrame.equals(nf)) && ((initialFrame.getNetworkPanel() == null) || initialFrame.getNetworkPanel().isEmpty()) )||
      //otherwise:
      nf.getNetworkPanel() == null || !nf.getNetworkPanel().containsUnsavedChanges() ||
            (nf.getNetworkPanel().containsUnsavedChanges() && nf.revertToSaved() == JOptionPane.YES_OPTION);
  }

  /**
   * Walks the project's members from last to first, removing each from the list getMembers
   * returned. It returns false when a member outside the frame's home class and instance nets
   * contains an instance of one of them, and any exception also gives false.
   */
  private boolean canCloseFrameAndInstances(GarverenNetworkFrame nf){
    try {
      assert getProjectOf(nf)!=null;
      LinkedList<COM.garveren.HAPI.Class> children;
      children = nf.networkPanel.getInstanceNets();
      children.add(nf.networkPanel.getHomeClass());
      ClassList members = getProjectOf(nf).getMembers();
      COM.garveren.HAPI.Class member;
      while(members.size()>0){
        member = members.get(members.size()-1);
        if(!children.contains(member)) {
          boolean memberIsAnInstanceOfMembers=false;
          for(COM.garveren.HAPI.Class c: children) {
            if(GarverenGUIUtils.containsInstanceOf(member,c)) {
              memberIsAnInstanceOfMembers=true;
              break;
            }
          }
          if(memberIsAnInstanceOfMembers) return false;
        }
        members.remove(members.size()-1);
      }
      return true;
    } catch(Exception e){
      return false;
    }

  }

  private void initializeNetworkFrame(GarverenNetworkFrame frame) {
    // Bounds are computed before the frame joins networkFrameList, so the frame does not block its
    // own position.
    frame.setBounds(getVacantBounds(frame));
    frame.setBackground(Color.white);
    desktop.add(frame);
    if(Garveren.USEPROJECTFRAME)
        frame.setMaximum (true);
    frame.setVisible(true);

    assert allFramesHaveProjects(): "Invariant";
    networkFrameList.add(frame);
    // The first frame brings the menu bar back, and at exactly two frames the first frame's
    // instance-node tool is refreshed.
    if(networkFrameList.size()==1) maximizeMenuBar();
    if(networkFrameList.size()==2) {
      NetworkPanel firstPanel = networkFrameList.getFirst().getNetworkPanel();
      if(firstPanel != null) firstPanel.updateInstanceNodeTool();
      firstPanel = null;
    }
    if(Garveren.USEPROJECTFRAME) {
      try { ProjectExplorer.getInstance().synchronizeNodes(); }catch(ExceptionGarveren eh){d.log(eh);}
    }
  }

  /**
   * A single frame goes straight onto the main desktop; several go onto a nested desktop inside
   * one internal frame, still registered in networkFrameList. Null entries are skipped.
   */
  private void initializeClassCollectionFrame(Vector<GarverenNetworkFrame> v) {
    if(v.size()==1) initializeNetworkFrame(v.get(0));
    else {
      JDesktopPane dp = new JDesktopPane();
      dp.setDragMode(preferences.drag_mode);
      dp.setBackground (GarverenGUIConstants.BACKGROUND_COLOR);
      JInternalFrame maximizerFrame = new JInternalFrame("TEST", true, true,true);

      maximizerFrame.setSize(new Dimension(300,300));
      maximizerFrame.setOpaque(true);

      for(GarverenNetworkFrame frame: v) {
        if(frame!=null) {
          frame.setBounds(getVacantBounds(frame));
          frame.setBackground(Color.white);
          dp.add(frame);
          frame.setVisible(true);

          networkFrameList.add(frame);
          if(networkFrameList.size()==1) maximizeMenuBar();
          if(networkFrameList.size()==2) {
            NetworkPanel firstPanel = networkFrameList.getFirst().getNetworkPanel();
            if(firstPanel != null) firstPanel.updateInstanceNodeTool();
            firstPanel = null;
          }
        }
      }
      maximizerFrame.setContentPane(dp);
      maximizerFrame.setVisible(true);
      desktop.add(maximizerFrame);
    }
  }

  /**
   * Sizes the frame to 75% of the preferred desktop size and steps along a diagonal in 25-pixel
   * offsets until no frame's top-left corner sits there. With frames at (0,0) and (25,25), it
   * picks (50,50).
   */
  private Rectangle getVacantBounds(GarverenNetworkFrame frame) {
    Dimension d = desktopManager.getPreferredDesktopSize();
    int width = (int) (0.75 *d.getWidth());
    int height = (int) (0.75 *d.getHeight());

    Rectangle bounds = new Rectangle(0,0, width, height);
    int xoffset=0, yoffset=0, loop=0;
    double scaler = 0D;
    boolean newPositionFound = false;
    while(loop < 100){ //iterate until an empty spot is found
      newPositionFound = true;
      Iterator i = networkFrameList.iterator();
      while(i.hasNext()){
        GarverenNetworkFrame hni = (GarverenNetworkFrame) i.next();
        bounds.setLocation(hni.getLocation());
        // Only top-left corners are compared, so frames may still overlap.
        if(bounds.x == xoffset && bounds.y == yoffset) {newPositionFound = false; break;} //breaks the iterator, but not the loop
      }
      if(newPositionFound) break; //breaks the loop if an empty spot was found
      else {
        if((xoffset+width > d.getWidth()) || (yoffset+height > d.getHeight())) {
          // On overflow the scaler switches between the integer grid and the half grid. From 3.0
          // it goes to 0.5 (offset 12), and from 3.5 it goes to 0.0, because (int)3.5 is 3 and
          // (int)4.0 is 4.
          if((int)scaler == (int) (scaler + 0.5)) scaler = (double)0.5;
          else scaler = (double)0.0;
        }
        else scaler = scaler+1;
        xoffset = (int) (scaler * 25);
        yoffset = (int) (scaler * 25);
      }
      loop++;
    }
    // After 100 attempts without a free corner, the frame goes to (0,0).
    if(loop < 100) { bounds.x= xoffset; bounds.y = yoffset; }
    else {
      bounds.y = 0; bounds.x = 0;
    }
    // Shrinks the frame so it ends at the desktop edge: on a 1000x800 desktop a 750-wide frame at
    // x=300 becomes 700 wide.
    if((bounds.x + bounds.width) > d.width ){ bounds.width = bounds.width + (d.width - (bounds.x + bounds.width));}
    if((bounds.y + bounds.height) > d.height ) {bounds.height = bounds.height + (d.height - (bounds.y + bounds.height));}
    return bounds;
  }

  /**
   * Returns the first frame whose net name equals initialProjectName(), or null.
   */
  protected GarverenNetworkFrame getInitialNetworkFrame(){
    Iterator j = networkFrameList.iterator();
    while(j.hasNext()){
      GarverenNetworkFrame hn;
      hn = (GarverenNetworkFrame) j.next();
      if(hn.getNetName().equals(initialProjectName()))
         return hn;
    }
    return null;
  }

  /**
   * Strips the text after the last dot: "model.net" gives "model", "a.b.net" gives "a.b", and a
   * name without a dot is kept whole.
   */
  private static String getNetName(File f){
    String netName = f.getName();
    int dot_pos = netName.lastIndexOf(".");
    if (dot_pos < 0) return netName;
    else return netName.substring(0, dot_pos);
  }

  /**
   * Membership is by bare file name, ignoring directories. toString joins the names with ", " and
   * drops the trailing one, so an empty list gives "".
   */
  private class FileList extends LinkedList<File>{
    protected boolean contains(String fName){
      for(File f: this){
        if(fName.equals(f.getName())) return true;
      }
      return false;
    }
    protected boolean contains(File f){
      return contains(f.getName());
    }
    public String toString(){
      String s = "";
      for(int i=0; i<this.size(); i++)
          s = s.concat(get(i).getName())+", ";
      if(s.lastIndexOf(",")>0) return s.substring(0,s.lastIndexOf(","));
      return s;
    }
  }

  /**
   * An .hkb file is returned alone. For a .net file, every "instance name : Class" line pulls in
   * Class.net from the same directory, recursively, and each imported file lands before the file
   * that imports it.
   */
  private FileList getProjectFiles(File f) throws FileNotFoundException, WrongExtensionException, IOException, ExceptionGarveren{
    if (!f.exists()) {throw new FileNotFoundException( "File " + f.getAbsolutePath() + " not found!");}
    FileList fileNames = new FileList();

    if (!validExtension(f)) throw new WrongExtensionException();

    if(isHKB(f)) {
      fileNames.add(f);
      return fileNames;
    }


    //if a normal .net file is selected, get the names of all the import net files, and
    // call this method recursively for each of them
    BufferedReader br = new BufferedReader(new FileReader(f));
    try {
    String line;

    while ((line = br.readLine()) != null) {
      if (line.equals("")) continue;
      StringTokenizer st = new StringTokenizer(line);

      String tmp;


      if ((tmp = (String) st.nextToken()).equals("instance")) {
        st.nextToken(); //name of instance is irrelevant
        tmp = st.nextToken();
        // The instance name must be followed by a separate ":" token; anything else is reported as
        // a syntax error.
        if (!tmp.equals(":")) throw new ExceptionIO("Syntax error");
        tmp = st.nextToken();
        tmp = tmp + ".net";

        if (!fileNames.contains(tmp)){
          FileList subProjectFiles = getProjectFiles(new File(f.getParent(),tmp));
          fileNames.addAll(subProjectFiles);
        }
      }
    }
    } finally {
      br.close();
    }
    // The selected file goes last, so if A.net imports B the list is [B.net, A.net].
    if(!fileNames.contains(f)) fileNames.add(f);
    return fileNames;
  }

  /**
   * Accepts only the exact, case-sensitive suffixes "hkb" and "net" after the last dot.
   */
  private boolean validExtension(File f){
    int dot_pos = f.getName().lastIndexOf(".");
    if (dot_pos < 0) return false;
    if (f.getName().substring(dot_pos+1).equals("hkb")) return true;
    if (f.getName().substring(dot_pos+1).equals("net")) return true;
    return false;
  }

  private boolean isHKB(File f){
    int dot_pos = f.getName().lastIndexOf(".");
    if (dot_pos < 0) return false;
    if (f.getName().substring(dot_pos+1).equals("hkb")) return true;
    return false;
  }

  /**
   * A file counts as loaded only when its frame exists and has a non-empty panel.
   */
  private boolean isLoaded(File f){
    GarverenNetworkFrame nf = getNetworkFrame(f);
    return nf!=null && !nf.getNetworkPanel().isEmpty();
  }

  private boolean isLoaded(String name){
    GarverenNetworkFrame nf = getNetworkFrame(name);
    return nf!=null && !nf.getNetworkPanel().isEmpty();
  }

  protected void removeNetworkFrame(GarverenNetworkFrame frame, boolean removeInstances) throws ExceptionGarveren {
    int selectedFrameIndex = networkFrameList.indexOf(frame);
    int lastFrameIndex = networkFrameList.size() -1;
    // The next selection is the previous frame, or when index 0 is removed the index that is last
    // after removal: removing A from [A,B,C] selects C, and removing C selects B.
    int newSelectedFrameIndex = selectedFrameIndex==0 ? lastFrameIndex-1:selectedFrameIndex-1;


    if(frame.propagator != null) frame.propagator.detachPropagator();

    networkFrameList.remove(frame);

    // Traversal frames keep their home class and domain. Objects that are no longer alive are
    // ignored, so removal still continues.
    if(!(frame instanceof TraversalFrame)) {
      try {
        if(frame.getHomeClass() != null && frame.getHomeClass().isAlive()) frame.getHomeClass().delete();
        if(frame.getBeliefBarPanel() != null)
          frame.getBeliefBarPanel().getDomain().delete();
      } catch (ExceptionObjectNotAlive eonal) {}
    }


    // With a single frame, or a frame not in the list, the index is negative and nothing is
    // selected.
    if(!removeInstances && newSelectedFrameIndex >= 0) (networkFrameList.get(newSelectedFrameIndex)).setSelected(true);
    String title = frame.getTitle();
    // Drops the window menu entries whose text equals the removed frame's title.
    for(int j = 0; j < windowsListModel.getSize (); j++){
      if(title.equals(((JMenuItem)windowsListModel.getElementAt(j)).getText())){
        windowsListModel.remove(j);
      }
    }
    updateWindowsList();
    if(!removeInstances){
      Iterator j = networkFrameList.iterator();
      while(j.hasNext()){
        GarverenNetworkFrame hn;
        hn = (GarverenNetworkFrame) j.next();
        hn.getNetworkPanel().updateInstanceNodeTool();
      }
    }

    // lastFrameIndex is 0 when the removed frame was the only one, so the menu bar is minimized.
    if(lastFrameIndex == 0) minimizeMenuBar();

    saveClassCollectionAsFileMenuItem.setEnabled(getSelectedProject().getMembers().size()>0);
  }

  /**
   * On Mac the menu stays in place but is disabled; elsewhere it is hidden.
   */
  protected void hideOrDisableMenu(JMenu menu){
    if(Platform.mac) menu.setEnabled(false);
    else menu.setVisible(false);
  }

  protected void showOrEnableMenu(JMenu menu){
    if(Platform.mac) menu.setEnabled(true);
    else menu.setVisible(true);
  }
}
