package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import COM.garveren.utils.GarverenChecksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * A project of the GarverenGUI application: a named set of domains and
 * a class collection, stored in a project folder together with a
 * settings file (*.proj).
 * 
 * Default strings for all properties are given in the final static fields.
 * 
 * Class Collection
 * The Class Collection is used as a container for instantiated classes,
 * but the classes does not necessarily have to stay inside the class collection. 
 * They may be moved out to just be simple networks.
 *
 * In a user project the class collection initially will contain zero classes.
 *
 * Project file
 * The project file itself stores settings that pertains to the project,
 * e.g. its name, the class collection file and the list of domain files.
 */
public class GarverenProject{
   
   /**
    * Stored without the dot; the dot is prepended where a full extension is matched.
    */
   public static final String FILESUFFIX = "proj";
   
   /**
    * Name prefix of projects that have not yet been named by the user.
    * The project can be renamed any number of times
    * before saving, and also after saving.
    */
    public static final String DEFAULT_NAME_PREFIX = "initial workspace";
   
   

   /**
    * String.matches needs the whole name to match. "initial workspace", "initial workspace 2" and
    * "initial workspace  12 " match; "initial workspace x" and "my initial workspace" do not.
    */
   public static final String DEFAULT_NAME_PREFIX_PATTERN = "^"+ DEFAULT_NAME_PREFIX + "[ ]*[\\d]*[ ]*";
   
   
   
   private static final int LOAD_MODE = 0;
   private static final int SAVE_MODE = 1;
 
   
   
   public static final String PROPERTY_GUI_VERSION = "GARVEREN GUI Version";
   public static final String PROPERTY_BUILD_ID = "GARVEREN Build ID";
   public static final String PROPERTY_PROJECT_NAME = "Project Name";
   public static final String PROPERTY_CLASSCOLLECTION = "Project ClassCollection";
   public static final String PROPERTY_DOMAIN_LIST = "Domains";
   public static final String PROPERTY_OPEN = "Open";
   
   public static final String PROPERTY_VALUE_ISOPEN = "YES";
   public static final String PROPERTY_VALUE_ISCLOSED = "NO";
   
   

   public static final String PROPERTY_LISTSEP_L = "[";
   public static final String PROPERTY_LISTSEP_R = "]";
   
   
  
   public static final String DEFAULT_SETTINGS_FILE = "settings.proj";
   
   
   /** default class collection file */
   public static final String DEFAULT_CLASSCOLLECTION_FILE = "classes.oobn";


   /**
    * Shared by all projects: the folder last loaded from or saved to, used as the dialog start.
    */
   private static File recentProjectLocation = null;
   
  
  /**
   * The settings file the project was loaded from or saved to.
   */
  private File settingsFile;
  
  public static final int NAME_OK = 0;
  
  /**
   * If a user tries to set a project name that exists already this
   * causes this error.
   */
  public static final int NAME_EXISTS = 1;
  
  /**
   * If a user tries to set an invalid project name. (null, empty string or matching DEFAULT_NAME_PREFIX_PATTERN)
   */
  public static final int NAME_ILLEGAL = 2;
  
  Properties properties;
  
  private boolean isClosed = false;
  
  
  
  /**
   * Network models, both for instantiated classes and separate domains.
   */
  private List<NetworkModel> domains;
  
  
  private ClassCollection classCollection;
  
  
  /**
   * Checksum of the project as it was when last loaded or saved.
   * It is compared with the return value of this.getCurrentSum().
   */
  private long savedChecksum = 0;
  
  
  /**
   * The folder holding the settings file of the project.
   */
  String projectPath;
  
  
  /**
   * False for projects constructed around an existing class collection,
   * true for projects created by the user.
   */
  final boolean isUserProject;
  
  private int networkFrameCount = 1;
  
  
  /**
   * This adds each frame's model without the duplicate check that add(ClassInfo, boolean) makes.
   */
  public void add(List<GarverenNetworkFrame> list) {
     for (GarverenNetworkFrame frame : list) {
        domains.add(frame.getClassInfo().getNetworkModel());
     }
  }
  
  
  /**
   * Returns the absolute paths of the settings files of the
   * open projects that have been loaded from or saved to disk.
   */
  public static List<String> getSettingsFileList() {
     List<String> fileList = new ArrayList<String>();
     // Before the main frame exists, there are no projects to list.
     if(Garveren.mainFrame == null) {
        return fileList;
     }
     // Only projects that have been loaded from or saved to disk have a settings file.
     for (GarverenProject project : GarverenGUIFrame.getInstance().getProjectList()) {
        if(project.settingsFile != null) {
           fileList.add(project.settingsFile.getAbsolutePath());
        }
     }
     return fileList;
  }
  
  
  /**
   * After loading a project, domain files listed in the settings
   * file may have been missing or could not be opened.
   * The LoadReport object stores a description of this.
   */
  private static class LoadReport{
     boolean success(){
        return this.report == null;
     }
     String report = null;
  }
  
  
  /**
   * Reads the settings file on top of the default properties.
   */
  private static Properties loadProperties(
        File propFile)
        throws
           IOException,
           GarverenProject.NameExistsException,
           ExceptionGarveren,
           OutOfMemoryError,
           WrongExtensionException,
           NoNetDefFoundException,
           NetFileCorruptException
  {

     assert propFile.exists() : "a settings file exists";
     
     /* The properties object of the Class loads the properties.
      * Variables are then validated as valid domain files are loaded;
      * if some outgoing links are not resolved this is reported
      */
     Properties prop = GarverenProject.getDefaultProperties();
        
     // Properties.load runs on top of the defaults, so any key missing from the file keeps its
     // default value; a file without "Open", for example, still reads "YES".
     FileInputStream readStream = new FileInputStream(propFile);
     if(readStream != null) {
        try{
           prop.load(readStream);
        }finally{
           readStream.close();
        }
     }
     return prop;
  }
  
  
  
  private static void setProperties(
        Properties properties,
        GarverenProject project){
     project.properties = properties;
  }
  
  /**
   * @return a report describing the domain files listed in the
   * settings file that could not be loaded.
   * @throws IOException in case anything went wrong opening the existing folder.
   * 
   */
  public static LoadReport load(String workDirPath, GarverenProject project) 
        throws
           IOException,
           GarverenProject.NameExistsException,
           ExceptionGarveren,
           OutOfMemoryError,
           WrongExtensionException,
           NoNetDefFoundException,
           NetFileCorruptException
  {
     
     assert ProjectExplorer.getInstance() != null;
     // the project explorer must already have been built.
     
     workDirPath = resolveWorkPath(workDirPath);
     
     
     File propFile = new File(workDirPath);
     
     assert pathIsSettingsFile(workDirPath): "settings file is in URI";
     
     
     project.settingsFile = propFile;
     
     Properties prop = loadProperties(propFile);
     String loadedName = prop.getProperty(PROPERTY_PROJECT_NAME);
     if(!GarverenGUIFrame.getProjectList().contains(project)
           && getProjectNames().contains(loadedName) && !loadedName.equals(project.getName())) {
        throw new NameExistsException(getProjectNames().toString());
     }
     
     
     if(!ProjectExplorer.getInstance().contains(project))
        ProjectExplorer.getInstance().insert(project);
    
     // The settings file sits directly in the project folder, so its name and one separator are
     // cut off the end. For example, "/p/x/settings.proj" is 18 chars; minus 13 for the name and 1
     // for the separator leaves "/p/x".
     project.projectPath = workDirPath.substring(
           0,
           workDirPath.length()
           -propFile.getName().length() // name of the .proj file
           -1 // file separator char
     );
     
     
     GarverenProject.LoadReport report = new GarverenProject.LoadReport();
     
      /* interrupt implicit tree selection (of last inserted item) */
      ProjectExplorer.setSynchronizeMode(false);
      
      
      // Only a project not yet listed takes its name from the file. setName throws
      // NameExistsException when another listed project already uses that name, which aborts the
      // load.
      if(!GarverenGUIFrame.getProjectList().contains(project)){
        project.setName(prop.getProperty(PROPERTY_PROJECT_NAME));
        GarverenGUIFrame.getProjectList().add(project);
     }
      // The project must be selected before loading, because loadFile and createNetworkFrames
      // place new frames into the selected project. The asserts below check that loading does not
      // change the selection.
      GarverenGUIFrame.getInstance().setSelectedProject(project);
      
     assert GarverenGUIFrame.getInstance().getSelectedProject() == project;
      
      // Projects the user closed through the menu keep their entry in the explorer, but none of
      // their domains or classes are loaded.
      project.isClosed =  GarverenGUIFrame.getInstance().getProjectsClosedByUser().contains(project.getName());
      
     if(!project.isClosed()) {
        String ccFilePath = prop.getProperty(PROPERTY_CLASSCOLLECTION);
        
        // An empty or missing entry means there is no class collection file. Otherwise the name is
        // relative to the project folder.
        ccFilePath = ((ccFilePath == null || ccFilePath.equals("")) ? null : project.projectPath +  File.separatorChar +  ccFilePath);
        List<String> proFileList = parsePropertyList(prop.getProperty(PROPERTY_DOMAIN_LIST));
        
        
        for(String proFileName : proFileList) {
           File aDomainFile = new File(project.projectPath +  File.separatorChar + proFileName);
           if(!aDomainFile.exists()) {
              report.report += ".hkb or .net file does not exist: " + aDomainFile.getName() + "\n";
              continue;
           }
           
           
           GarverenGUIFrame.ClassInfoList classInfoList =  GarverenGUIFrame.getInstance().loadFile(
                 aDomainFile,
                 // need to make sure the target frame are inserted into the
                 // correct location
                 GarverenGUIFrame.getInstance().getSelectedProject()
           );
           
           // In this case password might be cancelled
           if(classInfoList == null) {
              report.report += "Password error for protected file " + aDomainFile.getName() + "\n";
              continue;
           }
           for (ClassInfo classInfo : classInfoList) {
              assert GarverenGUIFrame.getInstance().getSelectedProject() == project;
              GarverenGUIFrame.getInstance().createNetworkFrame(
                    classInfo,
                    GarverenGUIFrame.getInstance().getSelectedProject()
              );
              // Frames just read from disk start out as saved.
              classInfo.isSaved(true);
              assert classInfo.isSaved() : 
                 "it was just loaded, it must be up to date!";
              
              if(!project.domains.contains(classInfo.getNetworkModel())) {
                 project.domains.add(classInfo.getNetworkModel());
              }
              assert project.domains.contains(classInfo.getNetworkModel());
              
           }
        }
        
        
        // Initialize new class collection
        project.classCollection = new ClassCollection();
        
        
        if(ccFilePath != null) {
           File ccFile = new File(ccFilePath);
         
           if(ccFile.exists()) {
              assert GarverenGUIFrame.getInstance().getSelectedProject() == project;
              
              GarverenGUIFrame.getInstance().createNetworkFrames(ccFile);
              
              assert GarverenGUIFrame.getInstance().getSelectedProject() == project;
           }
         
        }
        
        
        if(!project.isClosed()) {
           // Sets the checksum baseline only after all domains and classes are in place, so a
           // freshly loaded project reports no unsaved changes.
           project.setSaved();
        }
     }
     
     /* re-enable synchronize (so last added project) */
      ProjectExplorer.setSynchronizeMode(true);
      
      ProjectExplorer.getInstance().synchronizeNodes();
      
      return report;
  }
  
  

  
  /**
   * Checks whether a name can be used as project name.
   * @param str the name to check
   * @param currentName the current name of the project, which may be kept
   * @return NAME_OK, NAME_EXISTS or NAME_ILLEGAL
   * 
   */
  private static int validateProjectName(
        String str,
        String currentName
  ){
     // null, "" and any default-pattern name are illegal. A name used by another project is
     // NAME_EXISTS, but keeping currentName is allowed.
     if(str == null) {
        return GarverenProject.NAME_ILLEGAL;
     }else if("".equals(str)) {
        return GarverenProject.NAME_ILLEGAL;
     }else if(str.matches(DEFAULT_NAME_PREFIX_PATTERN)) {
        // includes the case if project name is initial name
        return GarverenProject.NAME_ILLEGAL;
     }
     
     if(
           getProjectNames().contains(str)
           && !str.equals(currentName)
     ) {
        return GarverenProject.NAME_EXISTS;
    }
     return GarverenProject.NAME_OK;
   }
  
  
  
  /**
   * Consults the user at JOptionPane (a dialog 
   * window to enter the project name).
   * This method invokes itself recursively until a valid
   * name is entered.
   * 
   * @param currentName the current name of the project
   * @return a (new) valid project name.
   * NULL is returned in case the user cancelled the dialog
   */
  public static String consultProjectName(String currentName){
     
    String newName = JOptionPane.showInputDialog(
          null,
          GarverenGUIConstants.get("PROJECT_ENTER_NAME")
    );
    if(newName == null) {
       return null;
    }
    if(validateProjectName(newName, currentName) != GarverenProject.NAME_OK){
        // Each rejected entry opens the dialog again through a nested call; only cancel or a valid
        // name ends the chain.
        return consultProjectName(currentName);
     }else {
        return newName;
     }
     
  }
  
  public boolean _isClosed(){
    return false;
  }
  
  
  /**
   * Describes whether the project has been closed.
   */
  public boolean isClosed(){
     boolean ret = this.isClosed;
     if(GarverenGUIFrame.getInstance().getProjectsClosedByUser().contains(this.getName())) {
        assert this.isClosed :
              "inconsistency between internal isClosed and closed projects list";
     }
     return ret;
  }
  
  
  public void open(){
     if(!this.isClosed()){
        return;
     }
     
     try{
        // The name must leave the closed list before load runs, because load sets isClosed from
        // that list and would otherwise skip every domain.
        GarverenGUIFrame.getProjectsClosedByUser().remove(this.getName());
        this.isClosed = false;
        GarverenProject.load(
              this.projectPath,
              this
        );
          
     }catch(OutOfMemoryError e){
        d.log("OutOfMemoryError when loading project\n" + d.getStack(e));
     }catch (IOException e) {
        d.log(e);
     }catch (NameExistsException e) {
        d.log(e);
     }catch(ExceptionGarveren e) {
        d.log(e);
     }catch (WrongExtensionException e) {
        d.log(e);
     }catch (NoNetDefFoundException e) {
        d.log(e);
     }catch (NetFileCorruptException e) {
        d.log(e);
     }
     
     
  }
  /**
   * Saves the project if it has unsaved changes.
   * If the project has no folder yet, the user is asked for one.
   */
  public void userSave(){
     
    assert this.isUserProject() : "only userprojects can be saved";
     
    if(isClosed()){
       return;
     }
     
    
    try{
        
        // Nothing is written when the checksum shows no changes.
        if(!isSaved()){
           boolean handleSaveAs = false;
           // A project without a folder has never been saved, so it goes through saveAs. A name is
           // asked for only if the default name is still set.
           if(projectPath == null){
              handleSaveAs = true;
           }
           if(handleSaveAs){
                saveAs(false  /* confirm new name*/  );
           }else{
              save(projectPath);
           }
        }
     }catch(ExceptionGarveren e){
        d.log(e);
     }catch (NameExistsException e) {
        d.log(e);
     }catch (IOException e) {
        d.log(e);
     }
     
  }
  
  /**
   * Closes the project.
   * If the project has unsaved changes,
   * the user is asked to confirm.
   * @return false if the user cancelled the process of closing
   * due to the user having unsaved changes.
   * @param closeViaMenu - when called as a direct menu item response
   * the project is written into the set of projects closed by user.
   */
  public boolean userClose(boolean closeViaMenu) {
     
     // Any answer other than YES, including NO, cancel or closing the dialog, keeps the project
     // open and returns false.
     if(!isSaved()) {
        if(JOptionPane.showConfirmDialog(
              null,
              GarverenGUIConstants.get(
                    "PROJECT_ARG0_HAS_UNSAVED_CHANGES_DO_YOU_REALLY_WANT_TO_CLOSE",
                    new String[]{this.getName() + ""}
              )
        ) != JOptionPane.YES_OPTION) {
           return false;
        }
        close(closeViaMenu);
     }else {
        close(closeViaMenu);
     }
     return true;
  }
  
  
  /**
   * Closes the project.
   * WARNING this method closes the project unconditionally,
   * if the project has unsaved changes, unsaved
   * changes will be lost
   * 
   * Non user projects are not closed.
   */
  public void close(boolean closeViaMenu){
     
     if(!this.isUserProject()){
        return;
     }
     if(this.isClosed()){
        return;
     }
        
     try{
        
        // getNetworkFrames returns a fresh list on every call, so closing frames inside the for
        // loop does not disturb the iteration. Frames of classes that are still instantiated are
        // skipped in one pass and picked up in a later one; the while loop repeats until no frame
        // of this project is left.
        while(this.getNetworkFrames().size() > 0){
           for (GarverenNetworkFrame frame : this.getNetworkFrames()) {
              if(frame.getClassInfo().isClass()){
                 if(!GarverenGUIUtils.classIsInstantiated(frame.getClassInfo().getCls())){
                    frame.doCloseWindow();
                 }
              }else{
                 frame.doCloseWindow();
              }
           }
        }
        
        this.isClosed = true;
        
        
        // Only a menu close is remembered by name, so load and isClosed keep treating the project
        // as closed until open() is called.
        if(closeViaMenu){
           GarverenGUIFrame.getInstance().getProjectsClosedByUser().add(this.getName());
        }
        
        
        // The old collection is deleted only if still alive. A new empty one takes its place so
        // getMembers and the checksum keep working on the closed project.
        if(this.classCollection.isAlive()) {
           this.classCollection.delete();
        }
        
        this.classCollection = new ClassCollection();
        
        
        if(this.domains != null) {
           for (NetworkModel domain : domains) {
           }
        }
        domains.clear();
        
        
        assert this.domainListsAreEmpty() : "Models must be dereferenced to avoid ONA";
        
     }catch (ExceptionGarveren e) {
        d.log(e);
     }
  }
  
  
  /**
   * @return true if the project does not contain any domains
   * @throws ExceptionGarveren in the highly unusual, if not impossible event
   * reading HAPI entries fails.
   */
  private boolean domainListsAreEmpty() throws ExceptionGarveren {
     
     return
           (classCollection == null ||
                 classCollection.getMembers().size() == 0)
           &&
           
           (domains == null ||
                 domains.size() == 0)
     ;
  }
  
  
  public List<NetworkModel> getDomains(){
     return this.domains;
  }
  
  
  /**
   * Determines whether user has saved any changes in the Domain list or the
   * Class Collection since last save.
   * 
   * The method also checks that the project has been given a name.
   * 
   * The concept of "saved" is providing the user with a meaningful way to understand
   * that "unsaved changes may be lost when closing the project".
   */
  public boolean isSaved(){
     
     // A project still carrying a default "initial workspace" name never counts as saved, even
     // with no edits, so closing it always asks the user to confirm.
     return this.projectNameSet() && getCurrentSum() == this.savedChecksum;
  }
  
  
  /**
   * Stores the current checksum as the saved state.
   * This is done on load and on save.
   */
  public void setSaved(){
     this.savedChecksum = getCurrentSum();
  }
  
  
  /**
   * Calculates a long (64bit) checksum computed from
   * the properties, path, name, classes and domains of this project.
   */
  private long getCurrentSum(){
    
     assert !this.isClosed() : "do not check sum on closed project";
     long sum = 0;
     try{
        // The sum adds hash codes, so the order of keys, classes and domains does not affect it,
        // and long overflow simply wraps. Any change to the name, path, domain list property or a
        // model's checksum changes the result, which is how isSaved detects edits.
        for (Object key : properties.keySet()) {
           sum+=
                 ((String)key).hashCode()
           ;
           sum+=
                 properties.getProperty((String)key).hashCode()
           ;
        }
        sum+=
              this.projectPath == null ? 
                    0:
                       this.projectPath.hashCode()
        ;
        
        sum+=
              this.getName().hashCode()
        ;
        
        
        for (COM.garveren.HAPI.Class mem : this.classCollection.getMembers()) {
           sum+=
                 GarverenChecksum.evaluate(mem)
           ;
        }
        
        for (NetworkModel nm : this.domains) {
           // Models that are no longer alive add nothing to the sum.
           if(nm.isAlive()){
              sum+=
                    GarverenChecksum.evaluate(nm)
              ;
           }
        }
        
     }catch(ExceptionGarveren e){
        // On a HAPI failure, the sum accumulated so far is returned.
        new GarverenGUIError(e);
     }
     return sum;
  }
  
  
  /**
   * Returns the home class of the first frame of this project whose title matches, or null if none
   * does.
   */
  public NetworkModel getModelByName(String title) {
     for (GarverenNetworkFrame frame : getNetworkFrames()) {
        
        if(frame.getTitle().equals(title)) {
           return frame.getHomeClass();
        }
        
     }
     return null;
  }
  
  
  
  /**
   * Use when loading project.
  *  Does not chech that class collection file has been set
  * which is not the final usage of this.
   */
  protected void setClassCollectionFile(String fileName){
     properties.setProperty(PROPERTY_CLASSCOLLECTION, fileName);
  }
  
  /** This function will change the property class 
   * collection property to the actual only member
   * in the collection
   */
  protected String getClassCollectionFile() 
  throws ExceptionGarveren{
     assert properties != null;
     
     String fileToBe = "classes.oobn";
     if (properties.containsKey(PROPERTY_CLASSCOLLECTION)) {
        fileToBe = properties.getProperty(PROPERTY_CLASSCOLLECTION);
     }
     // With exactly one member, the file is named after that class, for example class "Net1" gives
     // "Net1.oobn", and the property follows. With zero or several members, the property value is
     // kept, or "classes.oobn" if the key is absent.
     if (classCollection != null && classCollection.getMembers().size() == 1)
     {
        fileToBe = classCollection.getMembers().get(0).getName()+".oobn";
        properties.setProperty(
              PROPERTY_CLASSCOLLECTION,
              classCollection.getMembers().get(0).getName() + ".oobn"
        );
     }
     if(!fileToBe.endsWith(".oobn") && !fileToBe.endsWith(".net")){
        d.log("strange class collection file name: " + fileToBe);
     }
     
     return fileToBe;
  }

  
  /**
   * @param properties holding properties of the project.
   * @param workDirPath the working path of where the
   * settings file is written.
   */
  private static void saveProjectProperties(
        Properties properties,
        String workDirPath
  )
  {
     assert pathIsDir(workDirPath): "Path must be a dir";
     
     FileOutputStream writeStream = null;
     try{
        File propFile = new File(
              workDirPath + File.separatorChar
              +
              DEFAULT_SETTINGS_FILE
        );

        writeStream = new FileOutputStream(propFile);

        
        // An invalid key set is only logged; the file is still written.
        if( !configKeyNamesAreValid(properties)) {
            d.log("invalid config");
        }
        
        properties.store(writeStream, "Garveren Project File");
        
        writeStream.flush();
     }catch (IOException e) {
        e.printStackTrace();
        throw new RuntimeException(e);
     } finally{
        // Errors on close are ignored so they do not replace an earlier exception.
        if(writeStream != null) {
           try{
              writeStream.close();
           }catch (IOException ex) {
           }
        }
     }
  }
  
  
  public ClassCollection getClassCollection(){
     return classCollection;
  }
  
  public void setClassCollection(ClassCollection cc){
    // Replacing is only allowed when there is no current collection or it has no members.
    assert this.classCollection == null || !this.ccContainsMembers();
    this.classCollection = cc;
  }
  
  /**
   * Determines whether class collection contains members
   */
  private boolean ccContainsMembers(){
     boolean ret = false;
     try{
        ret = this.classCollection.getMembers().size() > 0;
        
     }catch (ExceptionGarveren e) {
        new GarverenGUIError(e);
     }
     
     
     return ret; 
  }
  
  
  
  
  public boolean isUserProject(){
     return this.isUserProject;
  }
  
  
  /**
   * A fresh list is built on each call and each frame appears once, so callers may close frames
   * while iterating over it.
   */
  public List<GarverenNetworkFrame> getNetworkFrames(){
     
     /**
      * You would think this is wastefull
      * Checking if a network belongs to
      * a frame, but a frame may not belong to 
      * a network.
      */
     List<GarverenNetworkFrame> nf = new ArrayList<GarverenNetworkFrame>();
     for (GarverenNetworkFrame frame : 
        GarverenGUIFrame.getInstance().getAllNetworkFrames()) {
        if(
              frame.getProject() == this
              &&
              !nf.contains(frame)
        ){
           nf.add(frame);
        }
     }
     return nf;
  }
  
  
  /**
   * Class collection members come first, then domains. If the members cannot be read, only the
   * domains are returned.
   */
  public List<NetworkModel> getNetworkModels(){
     List<NetworkModel> nm = new ArrayList<NetworkModel>();
     try{
        nm.addAll(this.classCollection.getMembers());
     }catch (ExceptionGarveren e1) {
        d.log("Get Members on Class Collection failed an object was null or not alive");
        new GarverenGUIError(e1);
     }
     
     nm.addAll(this.domains);
     return nm;
  }
  
  
  private void setProjectNameProperty(String name){
     assert properties != null;
     assert name != null;
     
     // The property is written only when the name differs from the current one.
     boolean projectNameIsModified = ! name.equals(this.getName());
     
     if(projectNameIsModified) {
        properties.setProperty(PROPERTY_PROJECT_NAME, name);
     }
  }
  
  /**
   * Returns the project name kept in the properties object.
   */
  public String getName(){
    assert properties != null;
    return properties.getProperty(PROPERTY_PROJECT_NAME);
  }
  
  public boolean projectNameSet(){
     String name = this.getName();
     if(name == null) {
        return false;
     }
     if(name.matches(DEFAULT_NAME_PREFIX_PATTERN)) {
        return false;
     }
     return true;
  }

  
  @Override
  public String toString(){
     return this.getName();
  }
  
  public String getDetails(){
     StringBuilder ret = new StringBuilder();
     
     ret.append("* *  * * * * * *Project * * * * * *");
     
     ret.append("Name: " + this.getName() + "\n");
     ret.append("Project path: " + this.projectPath + "\n");
     ret.append("Properties: " + this.properties + "\n");
     
     if(this.isClosed()){
        ret.append("Project is closed!");
     }else{
        ret.append(
              "Class Collection:" +properties.getProperty(PROPERTY_CLASSCOLLECTION)
        + "\n"
        );
        
        ret.append("Classes:\n");
        try{
           for (COM.garveren.HAPI.Class c : classCollection.getMembers()) {
              ret.append(c.getName() + "\n");
           }
        }catch (ExceptionGarveren e) {
           d.log("COULD NOT PRINT CLASSES");
           d.log(e);
        }
        
        ret.append("Domains:\n");
        for (NetworkModel nm : domains) {
           GarverenNetworkFrame frame = GarverenGUIFrame.getInstance().getNetworkFrame(nm);
           if(frame != null)
              ret.append(frame.getTitle()+", (frame Name=" + frame.getName() + ")\n");
        }
        
        ret.append(
              "Domains:" +properties.getProperty(PROPERTY_DOMAIN_LIST)
        + "\n"
        );
        
        
     }
     return ret.toString();
  }
  
  
  /**
   * Sets a new name for the project.
   * If name is already used by another project, a
   * NameExistsException is thrown. In the GUI, this occurrence will not
   * happen.
   * @param newName
   * @throws NameExistsException 
   */
  public void setName(String newName) 
  throws NameExistsException
  {
     /**
      * test validate user input
      */
     List<String> prevNames = getProjectNames();
     String oldName = this.getName();
    // Keeping the current name is allowed even though it is in the list.
    if(prevNames.contains(newName) && !newName.equals(this.getName())){
        throw new NameExistsException(prevNames.toString());
     }
     
     /**
      * Set properties
      */
     this.setProjectNameProperty(newName);
     
     
     /**
      * Update Project Explorer
      */
     try {
        // The explorer node is renamed only on an actual change. Explorer errors are logged and
        // not rethrown, so the property keeps the new name.
        if(  (oldName == null && newName != null) || (oldName != null && !oldName.equals(newName)) ){
           ProjectExplorer.setModelNodeName(newName, this);
        }
        
     } catch (Exception e) {
        d.log(e);
     }
     
  }
  
  
  /**
   * Consults user for a project name if needed, and for a folder.
   * Saves the project
   * @param confirmNewName asks for a name even if the project already has one
   * @throws ExceptionGarveren 
   */
  public void saveAs(boolean confirmNewName) 
  throws ExceptionGarveren 
  {
     String inputString = null;
     boolean nameWasChanged = false;
     boolean abort = false;
     try {
        
        /* test if old name == new name */
        String oldName = this.getName();
        
        if(!this.projectNameSet() || confirmNewName) {
           inputString = consultProjectName(getName());
           abort = inputString == null;
           
           if(!abort) {
               this.setName(inputString);
           }
           // inputString is null when the user cancels; the name is then left unchanged and
           // nothing is saved.
           nameWasChanged = oldName != this.getName();
           
        }else {
           assert this.projectNameSet();
        }
     } catch (NameExistsException e) {
        d.log(e);
        assert false : "consultProjectName should guarantee no doublets";
        return;
     }
     if(abort) {
        return;
     }
  
     
     /** 
      * Consult saving the project in folder
      */
     File modifyDir = this.projectPath != null ? new File(this.projectPath) :  recentProjectLocation;
     JFileChooser c = getFileDialog(modifyDir);

     // This overrides the files-and-folders mode set by getFileDialog, so only a folder can be
     // chosen for saving.
     c.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
     int saveResult = c.showSaveDialog(null);
    
     
    if (saveResult == JFileChooser.APPROVE_OPTION) {
       
       File humanSelection = c.getSelectedFile();
       String workDirPath = humanSelection.getPath();
       // The single | evaluates both operands. Either condition marks every frame of the project
       // unsaved before writing.
       if (nameWasChanged |  workDirPath.equals(projectPath)) {
          for (GarverenNetworkFrame frame : this.getNetworkFrames()) {
             frame.getClassInfo().isSaved(false);
          }
       }
       try {
          saveNew(workDirPath);
          // The remembered folder changes only after saveNew returns without an exception.
          recentProjectLocation = new File(workDirPath);
       } catch (IOException e) {
          e.printStackTrace();
       } catch (NameExistsException e) {
          d.log("cannot load project, name exists");
          e.printStackTrace();
       } catch (ExceptionGarveren e) {
          e.printStackTrace();
       }
     
    }
  }
  
  private static boolean pathIsDir(String folder){
     File dir = new File(folder);
     return folder != null && new File(folder).isDirectory();
  }
  private boolean savePathIsClean(String folder){
     
     assert pathIsDir(folder): "path is approved";
     // Returns true when an entry named after the project already exists in the folder.
     String projPath = folder  +  File.separatorChar + this.getName();
     File projDirOrFile = new File(projPath);
     if(!projDirOrFile.exists()){
        return false;
     }
     return true;
  }
  
  /**
   * Saves the project in a new folder.
   * The project must have a valid name.
   * The project is placed in a directory named
   * after the project inside the given path, unless
   * the given path already has the project name.
   * 
   * @param workDirPath the selected folder.
   */
  private void saveNew(String workDirPath)
        throws IOException , NameExistsException, ExceptionGarveren
  {
     assert this.projectNameSet() : "a project name is set";
     assert pathIsDir(workDirPath) : "path is approved";
     
     
     if (!pathIsDir(workDirPath)) {
        d.log("TODO: Ask user to confirm overwriting folder");
     }
     
     System.out.println("PATH WAS: " + workDirPath);
     
        // If the chosen folder already has the project name it is used as is. Otherwise a
        // subfolder is added: choosing "/w" for project "asia" saves into "/w/asia", while
        // choosing "/w/asia" leaves the path unchanged.
        if (new File(workDirPath).getName().equals(this.getName())) {
           /* the selected folder already has
            * the name of the project.
            */
           
         } else {
            workDirPath =
                  workDirPath  +  File.separatorChar + this.getName();
            // we need a new project folder
         }
     System.out.println("PATH INCLUDING PROJ NAME: " + workDirPath);
            File projRoot = new File(workDirPath);
            // mkdirs also creates missing parent folders; an existing folder is reused and its
            // files overwritten.
            if (!projRoot.exists()) {
               projRoot.mkdirs();
            }
     
     assert pathIsDir(workDirPath) : "path is approved";
     
     // after the folder has been created, the code is same as
     // non-new code.
     this.save(workDirPath);
     
  }
  
  /**
   * Writes the class collection, the domains and the settings
   * file of the project into the given folder.
   */
  private void save(String workDirPath)
        throws IOException , NameExistsException, ExceptionGarveren
  {
     assert this.projectNameSet() : "a project name is set";
     assert pathIsDir(workDirPath) : "path is approved";
     
    
     assert this.properties != null : "properties are instantiated";
     
     if(!pathIsDir(workDirPath)){
        d.log("TODO: Ask user to confirm overwriting folder");
     }
        
        
     // This may rewrite the class collection property, so it must run before the properties are
     // stored below.
     String ccFileName = this.getClassCollectionFile();
     if(ccFileName.equals("")) {
        ccFileName = DEFAULT_CLASSCOLLECTION_FILE;
        properties.setProperty(PROPERTY_CLASSCOLLECTION, ccFileName);
     }
     
     String ccFilePath = workDirPath + File.separatorChar + ccFileName;
     
     File ccFile = new File(ccFilePath);
     // The old file is removed first, so a collection that is now empty leaves no stale file
     // behind. Its property is set to "", which load reads as having no file.
     if(ccFile.exists()) {
        ccFile.delete();
     }
     
     try{
        /**
         * Write class collection
         */
        if(classCollection.getMembers().size() > 0) {
           classCollection.saveAsNet(ccFilePath);
           for (COM.garveren.HAPI.Class mem : this.classCollection.getMembers()) {
              GarverenGUIFrame.getInstance()
              .getNetworkFrame(mem)
              .getClassInfo()
              .isSaved(true);
              
           }
        }
        else{
           properties.setProperty(PROPERTY_CLASSCOLLECTION, "");
        }
        
     }catch (ExceptionGarveren e) {
        d.log(ccFilePath);
        d.log(e);
        // After logging, the exception is rethrown, so no domain files or settings file are
        // written when the class collection fails.
        throw e;
     }
     
     
      properties.setProperty(PROPERTY_DOMAIN_LIST, "");
      for (NetworkModel domain : domains) {
         GarverenNetworkFrame nFrame = GarverenGUIFrame.getNetworkFrame(domain);
         assert nFrame != null;
         // file types 3 and 4 are written as .net files
         if(
               nFrame.getClassInfo().getFileType() == 3
               ||
               nFrame.getClassInfo().getFileType() == 4
               ){
            
            String fileName = null;
            
            fileName     = nFrame.getTitle() +  ".net";
            nFrame.saveAs(
                  nFrame.getClassInfo().getFileType(),
                  workDirPath + File.separatorChar + fileName
            );
            this.addDomainFileToProperties(fileName);
         }
         // file types 2 and 5 are written as .hkb files
         else if(
               (
                     nFrame.getClassInfo().getFileType() == 2
                     ||
                     nFrame.getClassInfo().getFileType() == 5
               )
         ){
            String fileName = null;
            fileName     = nFrame.getTitle() +  ".hkb";
            
              // When the frame holds a domain, it is written with saveAsKB directly; otherwise the
              // frame saves itself.
              if(nFrame.getClassInfo().getDomain() != null){
                 nFrame.getClassInfo().getDomain().saveAsKB(
                       workDirPath + File.separatorChar + fileName
                 );
                  
              }else{
                  nFrame.saveAs(
                     nFrame.getClassInfo().getFileType(),
                     workDirPath + File.separatorChar + fileName
                  );
              }

            this.addDomainFileToProperties(fileName);
         }
      }
     
      // The settings file is written last, after every domain name has been appended. projectPath
      // and the checksum are updated only afterwards, so the new baseline includes the new path.
      this.settingsFile = new File(workDirPath + File.separatorChar + DEFAULT_SETTINGS_FILE);
      try{
         saveProjectProperties(properties, workDirPath);
      }catch(RuntimeException e){
         if(e.getCause() instanceof IOException) {
            throw (IOException)e.getCause();
         }
         throw e;
      }
      this.projectPath = workDirPath;
      
      this.setSaved();
   }
  
  /**
   * methods relying on a list of strings being formatted according to
   * the PropertyLists methodology needs a list with encoded elements in it.
   * can encode any list of elements, wherei the string value of the element is
   * the encoding used in the properties file.
   * @param plist
   * @return
   */
  public static String encodePropertiesString(List plist){
     // Each element is wrapped in brackets with nothing between them: ["a", "b"] gives "[a][b]",
     // and an empty list gives "". parsePropertyList reverses this.
     StringBuilder str = new StringBuilder();
     for (Object object : plist) {
        str.append(PROPERTY_LISTSEP_L);
        str.append(object);
        str.append(PROPERTY_LISTSEP_R);
     }
     return str.toString();
  }
  
  /**
   * Extracts strings of all file names of a network models list.
   * @param modelList
   * @return
   */
  public static List<String> propertiesFileNameList(
        List<NetworkModel> modelList
  ){
     List<String> fileNames = new ArrayList<String>();
     for (NetworkModel model : modelList) {
        fileNames.add(
              model.toString()
        );
     }
     return fileNames;
  }
  
  
  /**
   * Properties is a Hashmap property object,
   * so no duplicate keys can exist. the
   * PROPERTY_DOMAIN_LIST contains a 
   * PropertiesList encoded list,
   * where elements are enclosed in [].
   * 
   * @param proFileName
   */
  private void addDomainFileToProperties(String proFileName){
     String previousList = properties.getProperty(PROPERTY_DOMAIN_LIST);
     // Appends to the existing list. The default value is "", so the first call on a fresh project
     // gives "[name.net]". Call order decides the order in the settings file.
     properties.setProperty(PROPERTY_DOMAIN_LIST, previousList + "[" + proFileName + "]");
  }
  
  
  /** Creates a new user project with a unique default name. */
  public GarverenProject(){
   // The default name is computed from the projects listed now. This project is not added to the
   // list here, so two projects constructed before either is listed get the same name.
   this.isUserProject = true;
   properties = GarverenProject.getDefaultProperties();
   this.setProjectNameProperty(resolveUniqueNewName());
   
   domains = new ArrayList<NetworkModel>();
   try{
      classCollection = new ClassCollection();
   }catch(ExceptionGarveren e){
      d.log("unable to construct new Class Collection.");
   }
 }
 
 /**
  * Constructs a non user project, i.e.,
  * built to contain the given class collection
  * @param classCollection
  */
 public GarverenProject(ClassCollection classCollection){
    // A project built this way is not a user project: close() returns immediately and userSave
    // asserts against it.
    this.isUserProject = false;
    properties = GarverenProject.getDefaultProperties();
    this.setProjectNameProperty(resolveUniqueNewName());
    
    domains = new ArrayList<NetworkModel>();
    
    this.classCollection = classCollection;
   
 }
 
   
  /**
   * Adds a domain to the class collection of the GarverenProject
   * as a class with the given name.
   * @throws ExceptionGarveren
   */
  public COM.garveren.HAPI.Class addDomain(Domain domain, String relativeName)
        throws ExceptionGarveren
  {
    COM.garveren.HAPI.Class result = this.classCollection.addDomain(domain, relativeName);
    System.out.println("result.isAlive() " + result.isAlive());
    
    for (COM.garveren.HAPI.Class c : this.classCollection.getMembers()) {
       System.out.println(c.getName());
    }
    return result;
  }
  
  
  
  /**
   * Adds a model to the domains of the GarverenProject.
   */
   public void add(ClassInfo info, boolean isSaved) {
      
      info.isSaved(isSaved);
      
      // Keeps domains free of duplicates when the same model is added more than once.
      if(!this.domains.contains(info.getNetworkModel())) {
         this.domains.add(info.getNetworkModel());
      }
      
      assert this.domains.contains(info.getNetworkModel());
   }
  
  
  /**
   * Returns the Class Collection's list of classes.
   * @return
   */
  public ClassList getMembers() 
  throws ExceptionGarveren
  {
     return classCollection.getMembers();
  }

  
  
  /**
   * Frames are closed before the class collection is deleted; the assert expects the GUI frame to
   * have listed this project.
   */
  public void delete() 
  throws ExceptionGarveren
  {
     for (GarverenNetworkFrame frame : this.getNetworkFrames()) {
        frame.doCloseWindow();
     }
     if(this.classCollection != null && this.classCollection.isAlive()) {
        this.classCollection.delete();
     }
     boolean ret = GarverenGUIFrame.getInstance().removeProject(this);
     
     
     assert ret;
  }
  
  protected String getUniqueNetworkFrameName(){
     String name;
     // networkFrameCount is never reset, so each search starts from the last number found. The
     // returned name is not reserved; two calls with no frame created in between return the same
     // name.
     while(getModelByName(name = GarverenGUIFrame.getNewNetworkModelName(
           networkFrameCount)) != null) {
        networkFrameCount++;
     }
     return name;
  }
  
  
  /**
   * Removes a model from the domains of the project.
   * A model that is a member of the class collection is deleted instead.
   */
  public void removeModel(NetworkModel model)
  throws ExceptionGarveren
  {
     // getDomains returns the live list, so this removal changes the project itself. A model that
     // is not a domain but belongs to the class collection is deleted.
     List<NetworkModel> modelList = getDomains();
     int index = modelList.indexOf(model);
     if(index >= 0) {
        modelList.remove(index);
     }else if(classCollection.getMembers().contains(model)) {
        model.delete();
     }
  }
  
  
  public static class NameExistsException extends Exception{
    public NameExistsException(String previousNames){
      super(previousNames);
    }
  }
 
  
  /**
   * Returns the names of all projects known by the GUI frame.
   * @return
   */
  private static List<String> getProjectNames(){
     List<String> projectNames = new ArrayList<String>();
     for (GarverenProject project : GarverenGUIFrame.getProjectList()) {
           projectNames.add(project.getName());
        
     }
     return projectNames;
  }
  
  
  /**
   * Returns the first default project name not used by any project:
   * 1 initial workspace
   * 2 initial workspace 2
   * 3 initial workspace 3
   * @return
   */
  private static String resolveUniqueNewName(){
     List<String> projectNames = getProjectNames();
     String name = GarverenProject.DEFAULT_NAME_PREFIX;
     int n;
     // Tries "initial workspace" first, then appends 2, 3, ... (n+2 with n from 0) until a name is
     // unused. With the first two names taken, it returns "initial workspace 3".
     for (n = 0; projectNames.contains(name) ; n++) {
        name = GarverenProject.DEFAULT_NAME_PREFIX + " " +(n+2);
     }
     return name;
  }
  
  
  
  
  /**
   * returns the default property values.
   * @return
   */
  private static Properties getDefaultProperties(){
    
     Properties properties = new Properties();
     
     properties.setProperty(
           PROPERTY_GUI_VERSION,
           "8.4"
     );
     String buildID = GarverenGUIConstants.getSubversionInfo("Revision:");
     
     properties.setProperty(PROPERTY_BUILD_ID, buildID);
    
     // Both constructors replace this empty name with a unique default name.
     properties.setProperty(PROPERTY_PROJECT_NAME, "");
     
     properties.setProperty(PROPERTY_CLASSCOLLECTION, DEFAULT_CLASSCOLLECTION_FILE);
     // Starts empty so the first appended element gives "[name]".
     properties.setProperty(PROPERTY_DOMAIN_LIST, "");
     properties.setProperty(PROPERTY_OPEN, PROPERTY_VALUE_ISOPEN);
     
     
    return properties;
  }
  
  public static boolean configKeyNamesAreValid(Properties prop) {
     
     if(prop != null){
        
        Properties defaultConfig = getDefaultProperties();
        List keys = new ArrayList(defaultConfig.keySet());
        for (Object object : keys) {
           // Every key of the default properties must be present; extra keys are allowed. A null
           // argument counts as valid.
           boolean valid = prop.get((String)object) != null;
           if(!valid) {
              return false;
           }
        }
     }
     
     return true;
  }
  
  /**
   * Parses the elements in a property list
   * e.g. encoded [ABC][DEF][GHI] with opening
   * and closing squated brackets which
   * cannot exists w/in the elements.
   * Seperating of the elements are [][]
   * @param value
   * @return
   */
  public static List<String> parsePropertyList(String value){
     List<String> list = new ArrayList<String>();
     
     if(value == null || value.equals("")){
        return list;
     }
     // Splits on "][" and then strips any remaining brackets. "[a.net][b.hkb]" gives "[a.net" and
     // "b.hkb]", then "a.net" and "b.hkb"; "[a.net]" alone gives "a.net". Elements containing
     // brackets cannot round-trip.
     String substrings[] = value.split("\\]\\[");
     if(substrings.length > 0){
       for(int p=0; p<substrings.length; p++){
          String file = substrings[p].replaceAll("\\[|\\]","");
          list.add(file);
       }              
     }
     return list;
  }
     
  private static JFileChooser getFileDialog(File startDir){
     JFileChooser fileChooser = new JFileChooser(startDir);  
     
     fileChooser.setFileFilter(new FileFilter() {

        // Folders must stay visible so the user can navigate through them.
        public boolean accept(File f) {
           if (f.isDirectory()) {
              return true; // must be here otherwise you Cannot move up folder
           }
           return f.getName().toLowerCase().endsWith(FILESUFFIX);
        }

        public String getDescription() {
           return "Garveren Project Files (."+FILESUFFIX+") or Folders";
        }

     });
     fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
     return fileChooser;
  }
  
  /**
   * Lets the user choose a project file or folder
   * and loads it into a new project.
   */
  public static void userLoad(){
     // The first dialog starts in the current working directory.
     recentProjectLocation = recentProjectLocation == null ? new File(".") : recentProjectLocation;
     JFileChooser c = getFileDialog(recentProjectLocation);
     
     if(c.showOpenDialog(null) == JFileChooser.APPROVE_OPTION){
        String workDirPath = c.getSelectedFile().getPath();
        try{
           GarverenProject project = new GarverenProject();
           GarverenProject.load(workDirPath, project);
           if(project != null){
              recentProjectLocation = new File(workDirPath);
           }
        }catch (IOException e) {
           e.printStackTrace();
        }catch (NameExistsException e) {
           d.log("cannot load project, name exists");
           e.printStackTrace();
        }catch (ExceptionGarveren e) {
           e.printStackTrace();
        }catch (OutOfMemoryError e) {
           e.printStackTrace();
        }catch (WrongExtensionException e) {
           e.printStackTrace();
        }catch (NoNetDefFoundException e) {
           e.printStackTrace();
        }catch (NetFileCorruptException e) {
           e.printStackTrace();
        }
     }
  }
  
  /**
   * It receives a directory or file selected by user.
   * If it is a Directory, the directory is searched for any ".proj" files.
   * If it is a  ".proj" file, this pathname is returned.
   *  
   * @param workDirPath
   * @return
   * @throws IOException 
   */
  private static String resolveWorkPath(String workDirPath) throws IOException
   {
     String ret = workDirPath; 
     
     
     // A folder is accepted only if it holds exactly one ".proj" file; none or several throw
     // IOException. listFiles returns null when the path is not a readable directory, which is
     // treated like none.
     if(!pathIsSettingsFile(ret)) {
        // this must folder with contents
        File[] list;
        
        list = new File(workDirPath).listFiles(new FilenameFilter() {

           public boolean accept(File dir, String name) {

              return name.endsWith("."+FILESUFFIX);

           }


        });
        if(list == null || list.length == 0) {
           throw new IOException("Not a valid Project Folder - "
                 + "No containing '*.proj' file was found");
        }else if(list.length > 1) {
           throw new IOException("Project Folder containins multiple '*.proj' files.");
        }

        /**
         * A settings file has been found
         */
        ret +=  File.separatorChar + list[0].getName();
     }
     
     assert pathIsSettingsFile(ret)
      : "settings file exists must be guaranteed - otherwise error";
     
     return ret;
  }
  
  
   /**
    * Checks if the path points to a settings file.
    * This is true if the path points to ".proj" file.
    * @param workDirPath
    * @return
    */
   private static boolean pathIsSettingsFile(String workDirPath){
      File propFile = new File(workDirPath);
      boolean isSettingsFile = true;
      //file does not exist
      if( !propFile.exists() && !propFile.isFile()) {
         isSettingsFile = false;
      }
      
      if(!propFile.getName().endsWith("." + FILESUFFIX))
         isSettingsFile = false;
      
      return isSettingsFile;
   }
   
   
}
