/*
 * Loads network and class-collection files into internal project frames on a desktop pane and
 * manages those frames. createProjectFrames swaps in a fresh ClassCollection, runs a load, and on
 * an empty result or a thrown error restores the previous collection and file. It then creates or
 * refills one project frame per loaded ClassInfo, registers each frame in the windows menu, and
 * places it with getVacantBounds. loadFile reads a file in one of three ways: as a knowledge base
 * opened directly as a Domain, as a class collection, or as a Domain after parsing fails. The
 * fields cc/staticCC, classCollectionFile, rootLoadPath and the static projectFrameList carry
 * state between these steps.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionBadKBPassword;
import COM.garveren.HAPI.ExceptionDemo;
import COM.garveren.HAPI.ExceptionError;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

public class GarverenGUIFrame extends JFrame {
  /**
   * The descendant of <code>MouseAdapter</code> listening for the buttons
   * of the toolbars and updating the <code>StatusBar</code> with the
   * long descriptions of buttons.
   **/
  private class MouseHandler extends MouseAdapter
  {
    /**
     * The <code>StatusBar</code> instance to be updated with the description of
     * a button.
     **/
    private StatusBar status;
    /**
     * Creates a handler updating the given status bar.
     * @param status the instance of <code>StatusBar</code> to be updated with
     * the description of a button.
     **/
    public MouseHandler(StatusBar status) {
      super();
      this.status = status;
    }
    /**
     * Updates the <code>StatusBar</code> instance of this listener with the
     * long description of the corresponding button as soon as the mouse cursor
     * enters the area of the button.
     * @param event the <code>MouseEvent</code>
     **/
    public void mouseEntered(MouseEvent event) {
      // Only button sources that carry an Action are handled, so other components entering never
      // overwrite the status text.
      if (event.getSource() instanceof AbstractButton) {
        Action action = ((AbstractButton) event.getSource()).getAction();
        if (action != null)  {
          // The long description is combined with the action's enabled state by getConsDesc before
          // it is written, so disabled buttons can show a different text.
          String desc = (String) action.getValue("LongDescription");
          String consDesc = getConsDesc(desc,action.isEnabled());
          status.write(consDesc, false);
        }
      }
    }
    /**
     * Clears the <code>StatusBar</code> instance when the cursor leaves the
     * area of the button.
     * @param event the <code>MouseEvent</code>
     **/
    public void mouseExited(MouseEvent event) {
      if (event.getSource() instanceof AbstractButton) {
        AbstractButton butt = (AbstractButton) event.getSource();
        // Clearing is limited to buttons with an Action, matching mouseEntered, so text written by
        // other code is not erased when the cursor leaves a plain button.
        if (butt.getAction() != null) {
          status.clear();
        }
      }
    }
  }

  /**
   * Directory prefix set by setRootLoadPath before parsing. HGUIParseListener prepends it to
   * referenced class names, and loadFile uses it to build each returned ClassInfo path.
   */
  private String rootLoadPath = "";

  protected JMenuBar fullMenuBar = new JMenuBar();
  private JMenu windowsMenu;
  /**
   * Holds the same JMenuItem instances that are added to windowsMenu; each new project frame adds
   * its item to both.
   */
  DefaultListModel windowsListModel = null;

  protected JDesktopPane desktop;

  /**
   * Type code that sends loadFile straight to the Domain path with password prompting, skipping
   * class-collection parsing.
   */
  private static int FILETYPE_HKB=2;

  protected StatusBar statusBar = new StatusBar();

  /**
   * Static, so every frame of this class shares one registry; its insertion order makes getFirst
   * the fallback top frame in createProjectFrames.
   */
  private static LinkedList<GarverenProjectFrame> projectFrameList = new LinkedList<GarverenProjectFrame>();
  /**
   * Incremented before initializeProjectFrame runs, which installs the full menu bar when this
   * count is 1.
   */
  private int projectFrameCount      = 0;
  
  /**
   * File whose load grew cc; saved and restored together with cc in createProjectFrames when a
   * load produces nothing.
   */
  protected File classCollectionFile = null;

  private boolean menuIsMinimized = false;
  /**
   * cc and staticCC are always assigned together in createProjectFrames, so the static copy tracks
   * the collection of the latest load.
   */
  protected ClassCollection cc = null;
  protected static ClassCollection staticCC=null;

  /**
   * On activation, makes the newly selected desktop frame's class collection current; any
   * exception, such as a selected frame that is not a project frame, is discarded so activation
   * never propagates an error.
   */
  class InternalListener implements InternalFrameListener {
    public void internalFrameActivated(InternalFrameEvent e) {
      try {
        setCurrentClassCollection((GarverenProjectFrame)desktop.getSelectedFrame());
      }
      catch (Exception ex) {}
    }
    public void internalFrameClosing(InternalFrameEvent e) {}
    public void internalFrameClosed(InternalFrameEvent e) {}
    public void internalFrameOpened(InternalFrameEvent e) {}
    public void internalFrameIconified(InternalFrameEvent e) {}
    public void internalFrameDeiconified(InternalFrameEvent e) {}
    public void internalFrameDeactivated(InternalFrameEvent e) {}
  }

  /**
   * Returns the ClassInfo entries produced by reading the file, or null when a password prompt is
   * cancelled or duplicate class names are found. A knowledge base yields one Domain entry; a
   * class collection yields an entry for each class new to this load.
   */
  private ClassInfoList loadFile(File currentFile, int typeOfFile) throws
          FileNotFoundException, WrongExtensionException, ExceptionGarveren,
          NoNetDefFoundException, NetFileCorruptException,OutOfMemoryError,ExceptionError {
    // Snapshot taken before any parsing, so only classes introduced by this call are reported or
    // deleted later.
    ClassList oldClassCollection=getExistingClasses();
    COM.garveren.HAPI.Class theContainingClass = null;
    ClassInfo theContainingClassInfo = null;
    String fileNameEnd="";
    String fileNameWithoutExt=currentFile.getName();
    // The split happens at the last dot. For example, "model.v2.net" gives fileNameEnd "net" and
    // fileNameWithoutExt "model.v2"; a name without a dot keeps an empty fileNameEnd.
    int extPos=fileNameWithoutExt.lastIndexOf(".");
    if(extPos>=0){
      fileNameEnd=fileNameWithoutExt.substring(extPos+1).trim();
      fileNameWithoutExt=fileNameWithoutExt.substring(0,extPos);
    }
    ClassInfoList cList = new ClassInfoList();
    if (!currentFile.exists()) {
      throw new FileNotFoundException(
              GarverenGUIConstants.get("str_file_ARG0_not_found",
              new String[]{currentFile.getAbsolutePath()}));
  }
    
    if(typeOfFile==FILETYPE_HKB){
      NetworkNamingPane.legalize(currentFile.getName(),true);
      Domain d=null;
      
      try{
        boolean successfulLoad=false;
        boolean liquidDomain=false;
        String password=null;
        // The first attempt passes a null password. Each ExceptionBadKBPassword prompts the user
        // again, and a cancelled prompt (null) ends the loop so the method returns null.
        while(!successfulLoad && !liquidDomain){
          try{
            d = new Domain(currentFile.getCanonicalPath(),password);//from HAPI
            theContainingClassInfo = new ClassInfo(null, true, d, true, 5, currentFile.getCanonicalPath());//from GUI
            successfulLoad=true;
          } catch(ExceptionBadKBPassword ebkbp){
            password=GarverenGUIUtils.getPassword(this,currentFile.getName());
            if(password==null)
              liquidDomain=true;
          }
        }
        if(liquidDomain)return null;

        cList.add(theContainingClassInfo);
        return cList;
      }
      catch(OutOfMemoryError oome){
        try{
          
            if(theContainingClass!=null)//from HAPI
              theContainingClass.delete();
            // Memory is requested back before the error is rethrown to the caller.
            Runtime.getRuntime().gc();
          }catch(ExceptionGarveren eh){
        }
        throw oome;
      }
      catch(ExceptionError eh){
        throw eh;
      }
      catch (Exception e) {
        // Any other failure of the knowledge-base path is reported as a corrupt file, carrying the
        // cause's message.
        throw new NetFileCorruptException(currentFile, e.getMessage());
      }
    }

    // Member list before parsing, compared below with the list after parsing to find out how the
    // collection changed.
    ClassList clsList = cc.getMembers();
    ClassList tempClsList = null;
    HGUIParseListener hpl = new HGUIParseListener();
    HGUIPureClassCollectionParseListener hpcpl=new HGUIPureClassCollectionParseListener();
    int tempSize=0;
    //Try load as a pure class collection first.
    try {
      // If the file has the initial project's name and that frame shows an empty network, the
      // frame is closed and unregistered so the loaded network can replace it.
      if(fileNameWithoutExt.equals(initialProjectName())) {
        GarverenProjectFrame hpf = getInitialProjectFrame();

        if((hpf!=null)) {
          if(hpf.getNetworkPanel().isEmpty()) {
            hpf.doCloseWindow();
            projectFrameList.remove(hpf);
          }
        }
      }
      
      // Must precede parsing, because HGUIParseListener resolves referenced class files relative
      // to rootLoadPath.
      setRootLoadPath(currentFile);
      try {
        // The first pass uses a listener that ignores class references. Only if that throws is the
        // file parsed again with hpl, which loads each referenced class from its own file.
        cc.parseClasses(currentFile.getCanonicalPath(), hpcpl);
        //successful!
      }
      catch(ExceptionGarveren ehGood){
        //Might be a Domain!
        cc.parseClasses(currentFile.getCanonicalPath(), hpl);
      }
      // Duplicate class names abandon the load with a null result after a GarverenGUIError is
      // created.
      boolean sameClassNames=checkForSameClassNames(cc);
      if(sameClassNames){
        GarverenGUIError hgerr=new GarverenGUIError(GarverenGUIConstants.get("str_classes_with_same_name"));
        return null;
      }
      tempClsList = cc.getMembers(); 
      // updatedCC is false exactly when one class was added: before 2 and after 3 gives 3-1 == 2,
      // so false; after 5 gives 4 != 2, so true.
      boolean updatedCC = ((tempClsList.size() - 1) != clsList.size());
      // With a single new class, that class must be found under the file's base name. If it is
      // not, every class new to this load is deleted and NoNetDefFoundException is thrown.
      if( (!updatedCC) && (!tempClsList.contains(getNetName(currentFile))) ){
        try{
          ClassList leftOvers=new ClassList();
          for (COM.garveren.HAPI.Class curCls : tempClsList) {
            if (!clsList.contains(curCls)&&(!oldClassCollection.contains(curCls))){
              //Remove the classes added by this load.
              try{
                curCls.delete();
               }
              catch(ExceptionGarveren eh){
            } 
        }
    }
      }catch(Exception e){}
        throw new NoNetDefFoundException(currentFile, getNetName(currentFile));
      }
      // Only a load that grew the collection by more than one class makes this file the collection
      // file.
      if(updatedCC) {
        classCollectionFile = currentFile;
        addClassCollectionInfo(cc,classCollectionFile);
      }
      for (COM.garveren.HAPI.Class curCls : tempClsList) {
        if(!clsList.contains(curCls)&&(!oldClassCollection.contains(curCls))){
          // The second argument is true when a single class was added. The path reuses the file's
          // extension: rootLoadPath "/nets/", class "Sub" and end "oobn" give "/nets/Sub.oobn".
          cList.add(new ClassInfo(curCls, updatedCC?false:true, null,
                                  false, 3, rootLoadPath+curCls.getName()+"."+fileNameEnd));
        }
      }
      return cList;
    }
    catch(ExceptionDemo d){
      throw d;
    }
    catch(NoNetDefFoundException nndfe){
      throw nndfe;
    }
    catch(OutOfMemoryError oome){
      try{
       if(tempClsList!=null)
          tempClsList.find(getNetName(currentFile)).delete();
        Runtime.getRuntime().gc();
        }catch(Exception ignored){
      }
      throw oome;
    }
    catch(ExceptionError eh){
      throw eh;
    }
    catch (Exception e) {
      //Might be a Domain as well!
      NetworkNamingPane.legalize(currentFile.getName(),true);
      HGUIParseListener hpl2=new HGUIParseListener();
      Domain d=null;
      try{
        d = new Domain(currentFile.getCanonicalPath(),hpl2);
        theContainingClassInfo = new ClassInfo(null, true, d, true, 4,
                                currentFile.getCanonicalPath());
        cList.add(theContainingClassInfo);
        return cList;

      }
      catch(ExceptionDemo demo){
        throw demo;
      }
      catch(ExceptionError eh){
        throw eh;
      }
      catch(OutOfMemoryError oome){
        try{
          if(theContainingClass!=null)
            theContainingClass.delete();
	    Runtime.getRuntime().gc();       
        }catch(Exception ignored){
        }
        throw oome;
      }
      catch(Exception ex){
        String erMsg="";
        if(hpl.line>=hpl2.line)erMsg=hpl.error;else erMsg=hpl2.error;
        throw new NetFileCorruptException(currentFile, erMsg);
      }
    }

  }

  /**
   * Returns true when at least one loaded entry was handled. Errors are reported by creating
   * GarverenGUIError, and the method then returns false.
   */
  protected boolean createProjectFrames(File currentFile) {
    boolean oneNewFrame=false;
    try {
      GarverenProjectFrame hpf=getProjectFrame(currentFile);
      boolean initialProjectFrameDisposed=false;
      GarverenProjectFrame init=getInitialProjectFrame();
      // An empty, still-open initial frame is closed so the new network replaces it; the flag
      // later moves the top frame to the desktop origin.
      if((init!=null)&&init.getNetworkPanel().isEmpty()&&(!init.isClosed())) {
        
        init.doCloseWindow();
        initialProjectFrameDisposed=true;
        projectFrameList.remove(init);
      }
      // Previous collection and file are kept so they can be restored when the load yields nothing
      // or the reload is refused by openIt.
      ClassCollection cc1 = cc;
      File classCollectionFile1 = classCollectionFile;
      // Before replacement, an empty collection is unregistered and a non-empty one is
      // re-registered with its file.
      if(cc!=null){
         if(cc.getMembers().size()==0){
          removeClassCollectionInfo(cc);
         }
         else addClassCollectionInfo(cc,classCollectionFile);
      }

      cc = staticCC = new ClassCollection();
      Vector<GarverenProjectFrame> newHPFsAdded=new Vector<GarverenProjectFrame>();
      if(openIt(hpf)){
        ClassInfoList cList = null;
        try {
          cList = loadFile(currentFile);
        } finally {
          // Runs in finally, so a thrown load error also restores the old collection before the
          // catch blocks below report it.
          if(cList==null){
            staticCC = cc = cc1;
            classCollectionFile=classCollectionFile1;
          }
        }
        if(cList==null)
          return false;
        
        addClassCollectionInfo(cc,currentFile);
        
        ClassInfoList cl = (ClassInfoList) cList.order();

        for (ClassInfo info : cl){
          GarverenProjectFrame hpf1 = null;
          if(info.isClass())
            hpf1 = getProjectFrame(info.getCls());
          else
            hpf1 = getProjectFrame(info.getPathName(),true);
          // The frame for the opened file is emptied and refilled, and a missing frame is created.
          // An existing different frame is left as is, though oneNewFrame is still set.
          if((hpf1!=null)&&hpf1.equals(hpf)){
            hpf.empty();
            hpf1.installNetwork(info);
            newHPFsAdded.add(hpf1);
          }
          else if(hpf1 == null) {
            projectFrameCount++;
            GarverenProjectFrame hpf2 = new GarverenProjectFrame(this, info);
            hpf2.addInternalFrameListener(new InternalListener());
            initializeProjectFrame(hpf2);
            // Each new frame gets a window-selection item, added both to the menu and to
            // windowsListModel, with a status-bar hover handler.
            JMenuItem menuItem = new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action(this,hpf2));
            menuItem.addMouseListener(new MouseHandler(statusBar));
            windowsMenu.add(menuItem);
            windowsListModel.addElement(menuItem);
            updateWindowsList();
            newHPFsAdded.addElement(hpf2);
         
          }
         
          oneNewFrame=true;
        }
      }
      else {
        staticCC = cc = cc1;
        classCollectionFile=classCollectionFile1;
      }
      
      GarverenProjectFrame topFrame=null;
      // Falls back to the first registered frame; getFirst throws on an empty list, which the
      // generic catch turns into a false result.
      if((topFrame=getProjectFrame(currentFile))==null) {
        topFrame=(GarverenProjectFrame)(getProjectFrames().getFirst());
      }
     
      if(initialProjectFrameDisposed) {  
        topFrame.setLocation(0,0);
      }

      addFileToFileList(currentFile);
      selectProjectFrame(topFrame);

      updateWindowsList();

      if(!oneNewFrame) {
        addFileToFileList(currentFile);
        updateWindowsList();
      }
      if(menuIsMinimized() && (!topFrame.isIcon()))
        maximizeMenuBar();
      NetworkPanel np=topFrame.getNetworkPanel();
      // Only networks with instance nodes are checked. A true recursiveCDVT shows an error dialog,
      // but the load is still kept.
      if(np.getInstanceNodes().size() > 0) {
        if(np.recursiveCDVT() ){
          JOptionPane.showMessageDialog(this,GarverenGUIConstants.get("CDVT_OOBN_CLASH_DESC"), GarverenGUIConstants.get("CDVT_OOBN_CLASH"), JOptionPane.ERROR_MESSAGE);
        }
      }

      changeFramePositions(newHPFsAdded);
      
    }
    catch (FileNotFoundException fnfe) {
      // Every catch below reports through a GarverenGUIError and returns false, skipping the
      // collection update and menu refresh at the end.
      GarverenGUIError statNoError=new GarverenGUIError(fnfe.getMessage());
      return false;
    }
    catch (WrongExtensionException wee) {
      GarverenGUIError statNoError=new GarverenGUIError(wee.getMessage());
      return false;
    }
    catch (NetFileCorruptException nfce) {
      GarverenGUIError statNoError=new GarverenGUIError(nfce.getMessage());
        return false;
    }
    catch (NoNetDefFoundException nndfe) {
      GarverenGUIError statNoError=new GarverenGUIError(nndfe.getMessage());
      return false;
    }
    catch(ExceptionError eh){
      GarverenGUIError statNoError=new GarverenGUIError(eh.getMessage());
      return false;
    }  
    catch (Exception e) {
      GarverenGUIError he = new GarverenGUIError(e);
      return false;
    }
    setCurrentClassCollection((GarverenProjectFrame)desktop.getSelectedFrame());
    try{
      // Class-collection menu items are refreshed only when more than one class is loaded.
      if(cc.getMembers().size()>1){
        updateClassCollectionMenuItems();
      }
    }
    catch(ExceptionGarveren eh){
      GarverenGUIError he = new GarverenGUIError(eh);
    }
    return oneNewFrame;
  }

  /**
   * Decides whether a file may be loaded into hpf. An existing instance refuses the reload.
   * Contained instances ask for confirmation, and Yes closes them recursively. Otherwise, a frame
   * with unsaved changes proceeds only if revertToSaved returns YES_OPTION.
   */
  private boolean openIt(GarverenProjectFrame hpf){
    if(hpf!=null && hpf.instanceExists()) {
      JOptionPane.showMessageDialog(this, GarverenGUIConstants.get("INSTANCE_EXISTS_CANT_RELOAD"), GarverenGUIConstants.get("CANT_RELOAD_NET"), JOptionPane.INFORMATION_MESSAGE);
      return false;
    }
    else if(hpf!=null && hpf.containsInstances()) {
      int choice = JOptionPane.showConfirmDialog(this,GarverenGUIConstants.get("RELOAD_NET_CONTAINS_INSTANCES"), GarverenGUIConstants.get("RELOAD_SUBNETS"), JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE, null);
      switch(choice){
          case JOptionPane.YES_OPTION:{
            try{
              hpf.closeRecursively();
            }
            catch(Exception e){
              GarverenGUIError error = new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_reload_net_"));
              return false;
            }
            break;
          }
          // No or a closed dialog proceeds without prompting when there are no unsaved changes;
          // with unsaved changes, the user must agree to revert.
          default:{
            if(!hpf.getNetworkPanel().containsUnsavedChanges())
              break;
            if(!hpf.getNetworkPanel().containsUnsavedChanges() || hpf.revertToSaved()!=JOptionPane.YES_OPTION)
              return false;
            break;
          }
        }
    }
    else {
      GarverenProjectFrame initialProjectFrame = getInitialProjectFrame();
      // Loading proceeds without asking when no frame exists, when the frame is the empty initial
      // one, when it has no panel, or when it has nothing unsaved.
      if( (hpf == null)
        || (initialProjectFrame!=null&&initialProjectFrame.equals(hpf)&&
            ((initialProjectFrame.getNetworkPanel()==null)||initialProjectFrame.getNetworkPanel().isEmpty())
        )
        || (hpf.getNetworkPanel()==null)
        || (!hpf.getNetworkPanel().containsUnsavedChanges())
        ) {
        return true;
      }
      else{
        return hpf.getNetworkPanel().containsUnsavedChanges() && hpf.revertToSaved() == JOptionPane.YES_OPTION;
      }
    }
    return true;
  }

  /**
   * Records the last parse error and its line but ignores class references, so only classes
   * defined in the file itself are parsed.
   */
  private class HGUIPureClassCollectionParseListener implements ClassParseListener{
    String error;
    int line;

    public void parseError(int line, String errorMessage){
      this.line = line;
      error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1",
                          new String[]{errorMessage, ""+line});
    }
    public void insertClass(java.lang.String className, COM.garveren.HAPI.ClassCollection cc) {;}

  }

  /**
   * Resolves each referenced class to a file and parses it with this same listener, so nested
   * references load recursively. Errors are shown or reported rather than rethrown, so the outer
   * parse continues.
   */
  private class HGUIParseListener implements ClassParseListener{
    String error;
    int line;

    public void parseError(int line, String errorMessage){
      this.line = line;
      error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1",
                          new String[]{errorMessage, ""+line});
    }

    public void insertClass(String className, ClassCollection cc) {
      try {
        // ".oobn" is tried before ".net": rootLoadPath "/nets/" and class "Sub" try
        // "/nets/Sub.oobn", then "/nets/Sub.net".
        String classRef = rootLoadPath + className + ".oobn";
        if(netFileExists(classRef))
        	cc.parseClasses(classRef, this);
        else{
          classRef = rootLoadPath + className + ".net";
          if(netFileExists(classRef))
            cc.parseClasses(classRef, this);
          else throw new FileNotFoundException(GarverenGUIConstants.get("str_file_ARG0_net_oobn_not_found", new String[]{"" + rootLoadPath + className}));
        }
            
      }
      catch(ExceptionGarveren eh){
        JOptionPane.showMessageDialog(GarverenGUIFrame.this,GarverenGUIConstants.get("PARSING_OF")+className+GarverenGUIConstants.get("FAILED")+eh.getMessage(),GarverenGUIConstants.get("PARSE_ERROR"),JOptionPane.INFORMATION_MESSAGE);
      }
      catch(FileNotFoundException fnfe){
        GarverenGUIError pNoError=new GarverenGUIError(fnfe.getMessage());
      }
      catch(NoNetDefFoundException nndfe){
        GarverenGUIError pNoError=new GarverenGUIError(nndfe.getMessage());
      }
      catch(IOException ioe){
        GarverenGUIError pNoError=new GarverenGUIError(ioe.getMessage());
      }
    }
    /**
     * Returns false for a missing file or one with no line starting with "class". The first such
     * line decides: a matching second token returns true, and any other name throws
     * NoNetDefFoundException.
     */
    private boolean netFileExists(String fileName) throws NoNetDefFoundException, IOException {
      File currentFile = new File(fileName);
      String netName=getNetName(currentFile);

      if (!currentFile.exists())
        return false;
      BufferedReader br = new BufferedReader(new FileReader(currentFile));

      try {
        String currentLine = "";
        while((currentLine = br.readLine()) != null) {
          if(currentLine.equals(""))
            continue;
          StringTokenizer st = new StringTokenizer(currentLine);
          if(!st.hasMoreTokens())
            continue;

          if(st.nextToken().equals("class")){
            if(st.nextToken().equals(netName))
               return true;
             else
               throw new NoNetDefFoundException(currentFile,netName);
          }
        }
        return false;
      } finally {
        // The reader is closed on every exit, including the throw above.
        br.close();
      }
    }
  }

  /**
   * Adds the frame to the desktop and registry. When the registry reaches two frames, the first
   * frame's instance node tool is refreshed.
   */
  private void initializeProjectFrame(GarverenProjectFrame hpf) {
    hpf.setBounds(getVacantBounds(hpf));
    hpf.setBackground(Color.white);
    desktop.add(hpf);
    hpf.setVisible(true);
    projectFrameList.add(hpf);
    // The first frame ever created installs the full menu bar. Later, a frame that is the only one
    // registered restores the bar with maximizeMenuBar.
    if(projectFrameCount == 1)
      setJMenuBar(fullMenuBar);
    else if(projectFrameList.size()==1)
      maximizeMenuBar();
    
    if(projectFrameList.size() == 2) {
      NetworkPanel np = ((GarverenProjectFrame)projectFrameList.getFirst()).getNetworkPanel();
      if(np != null) {
        np.updateInstanceNodeTool();
      }
      np = null;
    }
  }

  /**
   * The frame is sized to 75% of the scroll pane. Up to 100 cascade positions are tried, each 25
   * pixels apart diagonally, and a position counts as taken only if some frame's top-left corner
   * equals it exactly. All 100 taken falls back to (0,0).
   */
  private Rectangle getVacantBounds(GarverenProjectFrame curFrame) {
    GarverenProjectFrame frame= getInitialProjectFrame();
    int GarverenFWidth=(int)(0.75F*getScrollPaneWidth());
    int GarverenFHeight=(int)(0.75F*getScrollPaneHeight());
    Rectangle r=new Rectangle(0,0,GarverenFWidth,GarverenFHeight);
    boolean occupied=true;
    int attempts=0;
    int maxAttempts=100;
    int x=0;
    int y=0;
    int relocDelta=25;

    double trials=0;
    for(attempts=0;attempts<maxAttempts;attempts++){
      occupied=false;
      for(GarverenProjectFrame f:projectFrameList){
        r.setLocation(f.getLocation());
        if(r.x==x&&r.y==y){
          occupied=true;
          break;
        }
      }
      if(!occupied)break;
      // While the frame fits, trials steps 0, 1, 2 and so on. Once it does not fit, a whole value
      // switches to 0.5, restarting the cascade at (12,12), (37,37), and so on; a half value
      // resets to 0.
      if(((x+GarverenFWidth)<=getScrollPaneWidth())&&((y+GarverenFHeight)<=getScrollPaneHeight()))
        trials++;
      else if(((int)trials)==((int)(trials+0.5)))
        trials=0.5;
      else trials=0;
      x=(int)(trials*relocDelta);
      y=(int)(trials*relocDelta);
    }
    if(attempts<maxAttempts){
      r.x=x;
      r.y=y;
    }
    else{
      r.x=0;
      r.y=0;
    }
    return r;

  }

  /**
   * Returns the first registered frame whose network name equals initialProjectName(), or null if
   * there is none.
   */
  protected GarverenProjectFrame getInitialProjectFrame() {
    for (GarverenProjectFrame hpf : projectFrameList) {
      if(hpf.getNetName().equals(initialProjectName())) {
        return hpf;
      }
    }
    return null;
  }

  /**
   * Strips only the last extension: "a.b.net" gives "a.b", and a name without a dot is returned
   * whole.
   */
  private static String getNetName(File f){
    String fName = f.getName();
    int trav = fName.lastIndexOf(".");
    return (trav < 0)? fName : fName.substring(0,trav);
  }

  /**
   * Compares by file name only, so equal names in different directories count as the same entry.
   */
  private class FileList extends LinkedList<File>{
    protected boolean contains(String s){
      for (File checkFile : this) {
        if(s.equals(checkFile.getName()))
          return true;
      }

      return false;
    }

    protected boolean contains(File f){
      return contains(f.getName());
    }

    /**
     * Names are joined with ", " and cut at the last comma: [a.net, b.net] gives "a.net, b.net".
     */
    public String toString(){
      String s="";
      for (File f : this) {
        s=s.concat(f.getName())+", ";
      }

      int lastComma=s.lastIndexOf(",");
      if(lastComma>0)
        return s.substring(0,lastComma);
      else return s;
    }

  }

  /**
   * Collects a network file and, recursively, the ".net" files of the classes it instantiates from
   * the same directory, with referenced files placed before the referencing one. A knowledge-base
   * file is returned alone.
   */
  private FileList getProjectFiles(File currentFile) throws
          FileNotFoundException,WrongExtensionException,IOException,
          ExceptionGarveren {
    String instanceName,instanceFileName;

    if (!currentFile.exists()) {
      throw new FileNotFoundException("File "+currentFile.getAbsolutePath()
                  +" not found!");
    }
    FileList fList = new FileList();
    if(!validExtension(currentFile))
      throw new WrongExtensionException();

    if (isHKB(currentFile)) {
      fList.add(currentFile);
      return fList;
    }

    BufferedReader br = new BufferedReader(new FileReader(currentFile));

    String currentLine = "";
    while((currentLine = br.readLine()) != null) {
      if(currentLine.equals(""))
        continue;
      StringTokenizer st = new StringTokenizer(currentLine);

      // Expects lines of the form "instance <name> : <Class> ...": the name is skipped, ":" is
      // required, and "Sub" leads to "Sub.net".
      if(st.nextToken().equals("instance")){
        st.nextToken();
        if(!st.nextToken().equals(":"))
          throw new ExceptionIO("Syntax error");
        instanceName = st.nextToken();
        instanceFileName = instanceName + ".net";
        // The name check stops a class from being loaded twice when several instances use it.
        if (!fList.contains(instanceFileName)) {
          fList.addAll(getProjectFiles(new File(
                          currentFile.getParent(),instanceFileName)));
        }
      }
    }
    if(!fList.contains(currentFile)) {
      fList.add(currentFile);
    }
    return fList;
  }

  private boolean validExtension(File f){
    String fName=f.getName();
    int trav=fName.lastIndexOf(".");
    if(trav<0)return false;
    // The check is case-sensitive, so "NET" or "Hkb" is rejected.
    return((f.getName().substring(trav+1).equals("hkb"))||(f.getName().substring(trav+1).equals("net")));
  }

  private boolean isHKB(File f){
    String fName=f.getName();
    int trav=fName.lastIndexOf(".");
    if(trav<0)return false;
    return(f.getName().substring(trav+1).equals("hkb"));
  }

  private boolean isLoaded(File f){
    GarverenProjectFrame hpf = getProjectFrame(f);
    // A frame for the file counts as loaded only when its network panel is not empty.
    if(hpf!=null && !hpf.getNetworkPanel().isEmpty())
      return true;
    return false;
  }


   /**
    * The method checks whether the specified network is loaded within one
    * of the nested project frames/project desktops.
    * @param fileName The name of the network to be checked.
    * @return The result of the check.
    **/
  private boolean isLoaded(String fileName){
    GarverenProjectFrame hpf = getProjectFrame(fileName);
    if((hpf!=null) && !hpf.getNetworkPanel().isEmpty())
      return true;
    return false;
  }

}
