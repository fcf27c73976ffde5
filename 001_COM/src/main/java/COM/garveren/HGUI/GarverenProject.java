/*
 * Manages a workspace project stored as a folder holding a java Properties settings file, which
 * lists a class collection file, domain model files and CSV data set files by names relative to
 * that folder. Loading runs userLoad, then resolveWorkPath, then load: it reads the settings,
 * registers the project with GarverenGUIFrame's project list and the ProjectExplorer, then opens
 * each listed file into frames. Saving runs userSave or saveAs, then saveNew, then save: it writes
 * those files back and rewrites the settings last. Unsaved changes are detected by comparing
 * getCurrentSum, a hash sum over properties, path, name, models and data sets, with the sum
 * captured by setSaved. Frames are never stored here; each time they are needed, they are picked
 * from GarverenGUIFrame's global frame lists by matching project identity.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.DataSet;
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
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

public class GarverenProject {

 
  ///////////////////
  // constants
  ///////////////////
  public static final String FILESUFFIX = "proj";
  public final static String DEFAULT_NAME_PREFIX = "initial workspace";
  /**
   * Whole-string match, so "initial workspace", "initial workspace 2" and "initial workspace  12 "
   * all match, but "initial workspace 2b" does not; matching names count as unset in
   * projectNameSet and as illegal in validateProjectName.
   */
  public final static String DEFAULT_NAME_PREFIX_PATTERN = "^"+DEFAULT_NAME_PREFIX+"[ ]*[\\d]*[ ]*";
    
  public static final String PROPERTY_GUI_VERSION = "GARVEREN GUI Version";
  public static final String PROPERTY_BUILD_ID = "GARVEREN Build ID";
  public static final String PROPERTY_PROJECT_NAME = "Project Name";
  public static final String PROPERTY_CLASSCOLLECTION = "Project ClassCollection";
  public static final String PROPERTY_DOMAIN_LIST="Domains";
  public static final String PROPERTY_DATASET_LIST = "Datasets";
  /**
   * Lists are stored as bracketed entries joined without separators, e.g. "[a.net][b.hkb]";
   * parsePropertyList and addListToProperties read and write this form.
   */
  public static final String PROPERTY_LISTSEP_L = "[";
  public static final String PROPERTY_LISTSEP_R = "]";

  /**
   * save always writes the settings under this name, whatever the name of the settings file the
   * project was loaded from.
   */
  public static final String DEFAULT_SETTINGS_FILE = "settings.proj";

  /**
   * Used when the class collection entry is missing or empty; see getClassCollectionFile.
   */
  public static final String DEFAULT_CLASSCOLLECTION_FILE = "classes.oobn";

  /**
   * Shared by every project: the start folder for the open and save dialogs, replaced after a
   * successful load or saveAs.
   */
  private static File recentProjectLocation = null;

  // DONT LET THIS BE PUBLIC
  private File settingsFile;

  //---------------
  // name status enum
  //---------------
  public final static int NAME_OK = 0;
  /**
   * Codes returned by validateProjectName; only NAME_OK lets consultProjectName accept the typed
   * name.
   */
  public final static int NAME_EXISTS = 1;
  public final static int NAME_ILLEGAL = 2;
  
  
  ///////////////////
  // Members
  ///////////////////
  /**
   * the project properties  
   */
  Properties properties;
  /**
   * When true, load only registers the project and reads no models; isClosed asserts it stays in
   * step with GarverenGUIFrame.getProjectsClosedByUser.
   */
  private boolean isClosed = false;

  /**
   * the domains of this project, kept apart from the class collection
   */
  private List<NetworkModel> domains;

  /**
   * the data sets
   */
  private List<DataSet> dataSets;

  
  /**
   * the class collection of the project
   */
  private ClassCollection classCollection;

  /**
   * the checksum of properties and models in the last saved state
   */
  private long savedChecksum = 0;
  
  /**
   * projectPath
   */
  String projectPath;

  /**
   * True for the no-argument constructor and false for the ClassCollection one; close does nothing
   * for non-user projects, and userSave asserts a user project.
   */
  final boolean isUserProject;


  /**
   * Starts at 1 and only grows, so later calls resume the search where the last one stopped
   * instead of retrying taken numbers.
   */
  private int networkFrameCount = 1;
  
///////////////////////////
// METHODS
///////////////////////////
  protected String getUniqueNetworkFrameName()
/**
 * generates a name unique within the list of names among the domains
 * @return String
 */
  {
    // Advances the counter until no frame of this project has the candidate title, since
    // getModelByName searches by frame title; e.g. if names for 1 and 2 are taken, the counter
    // ends at 3 and stays there.
    String attempt = GarverenGUIFrame.getNewNetworkModelName(networkFrameCount);
    while(this.getModelByName(attempt) != null )
    {
      networkFrameCount++;
      attempt = GarverenGUIFrame.getNewNetworkModelName(networkFrameCount);
    }
    return attempt;
  }

  /**
   * getDomains returns the live list, so removing from it changes the project; a model in neither
   * the domains nor the class collection is left untouched, and no frame is closed here.
   */
  public void removeModel(NetworkModel net)
  /**
   * removes net from the domains, or deletes it if it is a member of the class collection
   * @param net NetworkModel
   */
  throws ExceptionGarveren
  {
    List<NetworkModel> subDomains = getDomains();
    int idx = subDomains.indexOf(net);
    if( idx >= 0 )
    {
      subDomains.remove(idx);
    }
    else
    {
      if(classCollection.getMembers().contains(net))
      {
        net.delete();
      }
    }
  }

  
  /**
   * Builds a new list on each call, so callers such as close and delete may close frames while
   * iterating it; the contains test drops repeated entries of the global list.
   */
  public List<GarverenNetworkFrame> getNetworkFrames() {
    List<GarverenNetworkFrame> result = new ArrayList<GarverenNetworkFrame>();
    for( GarverenNetworkFrame h: GarverenGUIFrame.getInstance().getAllNetworkFrames())
    {
      if( (h.getProject() == this) && (!result.contains(h)) )
      {
        result.add(h);
      }
    }
    return result;
  }

  private static List<String> getProjectNames()
  {
    List<String> result = new ArrayList<String>();
    // Collects the names of every project in GarverenGUIFrame's list, this one included, for the
    // uniqueness checks.
    for( GarverenProject p: GarverenGUIFrame.getProjectList())
    {
      result.add(p.getName());
    }
    return result;
  }
  
  /**
   * Tries the bare prefix, then numbers upward from 2; e.g. with "initial workspace" and "initial
   * workspace 2" taken, it returns "initial workspace 3". Every result matches
   * DEFAULT_NAME_PREFIX_PATTERN, so a new project counts as unnamed.
   */
  private static String resolveUniqueNewName()
  {
    List<String> names = getProjectNames();
    String attempt = DEFAULT_NAME_PREFIX;
    int i = 2;
    while(names.contains(attempt))
    {
      attempt = DEFAULT_NAME_PREFIX+" "+(i++);
    }
    return attempt; 
  }

  /**
   * Base for new projects and for loadProperties, and the reference key set for
   * configKeyNamesAreValid; the name starts empty and both lists start with no entries.
   */
  private static Properties getDefaultProperties()
  {
    Properties result = new Properties();
    result.setProperty(PROPERTY_GUI_VERSION, "9.8");
    result.setProperty(PROPERTY_BUILD_ID,
                       GarverenGUIConstants.getSubversionInfo("Revision:"));
    result.setProperty(PROPERTY_PROJECT_NAME,"");
    result.setProperty(PROPERTY_CLASSCOLLECTION, DEFAULT_CLASSCOLLECTION_FILE);
    result.setProperty(PROPERTY_DOMAIN_LIST,"");
    result.setProperty(PROPERTY_DATASET_LIST,"");

    return result;
  }

   public static boolean configKeyNamesAreValid(Properties config)
   /**
    * returns true if all keys of the default properties are contained in config
    * @param config Properties
    * @return boolean
    */
   {
     // A null config counts as valid; only key presence is checked, never values.
     if(config != null)
     {
          Properties defaultConfig = getDefaultProperties();
          Iterator<Object> dfk = defaultConfig.keySet().iterator();
          while(dfk.hasNext())
          {
            Object keys = dfk.next();
            if( config.get(keys) == null )
            {
              return false;
            }
          }
     }

    return true;
   }
 
  /**
   * Splits on "][" and then strips the remaining outer brackets; e.g. "[a.net][b.hkb]" splits into
   * "[a.net" and "b.hkb]", giving "a.net" and "b.hkb". Names that contain brackets lose them.
   */
  public static List<String> parsePropertyList(String encodedList)
  {
    String[] values = encodedList.split("\\]\\[");
    List<String> list = new ArrayList<String>();
    // String.split on an empty string yields one empty element, so this return keeps an empty list
    // from turning into a single empty file name.
    if(encodedList == null || encodedList.equals(""))
    {
      return list;
    }
    if(values.length > 0)
    {
      for( int i = 0; i < values.length; i++)
      {
        String str = values[i];
        list.add(str.replaceAll("\\[|\\]",""));
      }
    }
    return list;

  }

  /**
   * Directories always pass the filter so the user can browse into folders and pick a project
   * folder as well as a settings file.
   */
  private static JFileChooser getFileDialog(File selection)
  {
    JFileChooser dialog = new JFileChooser(selection);
    FileFilter filter = new FileFilter()
    {

      public boolean accept(File f)
      {
        if(f.isDirectory())
        {
          return true;
        }
        return f.getName().toLowerCase().endsWith(GarverenProject.FILESUFFIX);
      }

      public String getDescription()
      {
        return "Garveren Project Files (." + GarverenProject.FILESUFFIX + ") or Folders";
      }
    };
    dialog.setFileFilter(filter);
    //choose project files or directories
    dialog.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    return dialog;
  }
  
  /**
   * Keeps showing the open dialog while the choice is a folder without any settings file, opening
   * the next dialog inside that folder; choosing a file or a folder with a settings file ends the
   * loop, and cancelling leaves path null and loads nothing.
   */
  public static void userLoad()
  {
    if(recentProjectLocation == null)
    {
      recentProjectLocation = new File(".");
    }
    JFileChooser dialog = getFileDialog(recentProjectLocation);
    int dialogResult = dialog.showOpenDialog(null);
    String path = dialogResult == JFileChooser.APPROVE_OPTION ? dialog.getSelectedFile().getPath() : null;
//WHILE path is dir and dir does not contain settings file: present dialog
    while(dialogResult == JFileChooser.APPROVE_OPTION)
    {
      boolean pathIsDir = pathIsDir(path);
      boolean pathContainsSettings = pathIsDir && pathContainsSttingsFile(path);
      if(pathIsDir && !pathContainsSettings)
      {
        dialog.setCurrentDirectory(new File(path));
        dialogResult = dialog.showOpenDialog(null);
        path = dialogResult == JFileChooser.APPROVE_OPTION ? dialog.getSelectedFile().getPath() : null;
      }
      else
      {
        break;
      }
    }

    if(dialogResult == JFileChooser.APPROVE_OPTION)
    {
      boolean failed = false;
      GarverenProject project = null;
      try
      {
        // The project gets a default name first; load then sets the stored name, and
        // NameExistsException arises when another loaded project already has it.
        project = new GarverenProject();
        GarverenProject.load(path, project);
        assert(ProjectExplorer.isSynchronizeMode());
        if(project != null )
        {
          recentProjectLocation =new File(path);
        }
      }
      catch(IOException exception)
      {
        // Only I/O and name clashes show a dialog; the other failures just print their stack trace
        // and mark the load as failed.
        JOptionPane.showMessageDialog(null,exception.getMessage(),"Project Load Error",JOptionPane.ERROR_MESSAGE);
        failed = true;
        exception.printStackTrace();
      }
      catch(NameExistsException exception)
      {
        failed = true;
        JOptionPane.showMessageDialog(null,"cannot load project, name exists","Project Name exists Error",JOptionPane.ERROR_MESSAGE);
        d.log("cannot load project, name exists");
        exception.printStackTrace();
      }
      catch(ExceptionGarveren exception)
      {
        failed = true;
        exception.printStackTrace();
      }
      catch(OutOfMemoryError memoryError)
      {
        failed = true;
        memoryError.printStackTrace();
      }
      catch(WrongExtensionException exception)
      {
        failed = true;
        exception.printStackTrace();
      }
      catch(NoNetDefFoundException exception)
      {
        failed = true;
        exception.printStackTrace();
      }
      catch(NetFileCorruptException exception)
      {
        failed = true;
        exception.printStackTrace();
      }
      finally
      {
        // A failed project is cleaned up only if load got as far as inserting it into the
        // explorer; delete closes its frames, deletes its class collection and removes it from the
        // project list.
        if(failed)
        {
          if(project != null)
          {
            if(ProjectExplorer.getInstance().contains(project))
            {
              ProjectExplorer.remove(project);
              try
              {
                project.delete();
              }
              catch(ExceptionGarveren exception)
              {
                d.log(exception);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns false only when the path neither exists nor is a file, then checks the name ends with
   * ".proj"; an existing folder named like "x.proj" also passes.
   */
  private static boolean pathIsSettingsFile(String path)
  {
    File result = new File(path);
    if((!result.exists()) && (! result.isFile()))
    {
      return false;
    }
    String extension = result.getName();
    return extension.endsWith("." + GarverenProject.FILESUFFIX);
  }

  /**
   * A settings file path is returned unchanged; a folder resolves to its single ".proj" file, e.g.
   * "/w/cars" holding "settings.proj" gives "/w/cars/settings.proj". A missing path or non-folder,
   * an empty folder, or several settings files all raise IOException with a message meant for the
   * user.
   */
  private static String resolveWorkPath(String workpath) throws IOException
  {
    String returnpath = workpath;
    if(! pathIsSettingsFile(workpath))
    {
      FilenameFilter filter = new FilenameFilter(){
        public boolean accept(File file, String str)
        {
          return str.endsWith("." + GarverenProject.FILESUFFIX);
        }
      };
      File workDir = new File(workpath);
      File[] settingsFiles = workDir.listFiles(filter);
      if( settingsFiles == null )
      {
        throw new IOException("Project File or Folder '"+workpath+"' was not found");
      }
      else
      {
        int nFiles = settingsFiles.length;
        if(nFiles < 1)
        {
          throw new IOException("Not a valid Project Folder - No containing '*."+FILESUFFIX+"' file was found");
        }
        if(nFiles > 1)
        {
          throw new IOException("Project Folder containins multiple '*."+FILESUFFIX+"' files.");
        }
        //a project folder resolves to the single settings file it contains
        returnpath += File.separatorChar;
        returnpath += settingsFiles[0].getName();
      }
    }
    assert(pathIsSettingsFile(returnpath)) : "settings file exists must be guaranteed - otherwise error";
    return returnpath;
  }
  
  /**
   * Adds each frame's model with no duplicate check, unlike add(ClassInfo, boolean).
   */
  public void add(List<GarverenNetworkFrame> networkFrameList)
  {
    for(GarverenNetworkFrame frame : networkFrameList)
    {
      domains.add(frame.getClassInfo().getNetworkModel());
    }
  }
  
  /**
   * Returns nothing before the main frame exists; projects that were never loaded or saved have no
   * settings file and are skipped.
   */
  public static List<String> getSettingsFileList()
 /**
  * collects all absolute paths to settings files of the loaded projects
  * @return List
  */
  {
    List<String> result = new ArrayList<String>();
    {
      if(Garveren.mainFrame != null)
      {
        GarverenGUIFrame gui = GarverenGUIFrame.getInstance();
        for(GarverenProject proj: GarverenGUIFrame.getProjectList())
        {
          if(proj.settingsFile != null)
          {
            result.add(proj.settingsFile.getAbsolutePath());
          }
        }
      }
    }

    return result;
  }
  
  /**
   * True only for a non-null path naming an existing directory.
   */
  private static boolean pathIsDir(String dir)
  {
    File dirFile = new File(dir);
    return (dir != null) && (new File(dir).isDirectory());
  }

  /**
   * userLoad calls this only after pathIsDir succeeded, so listFiles returns an array here.
   */
  private static boolean pathContainsSttingsFile(String dir)
  {
    File file = new File(dir);
    FilenameFilter fileFilter = new FilenameFilter() {
      public boolean accept(File dir, String name) {
        return name.endsWith("." + GarverenProject.FILESUFFIX);
      }
    };
    File[] settingsFiles = file.listFiles(fileFilter);
    return settingsFiles.length > 0 ;
  }
  
  /**
   * Starts from the defaults and lets the file override them, so all six default keys are always
   * present even when the file omits some; the stream is closed by try-with-resources and I/O
   * errors propagate.
   */
  private static Properties loadProperties(File file)
  throws IOException
  /**
   * file is assumed to point to a valid project settings file
   * @param file File
   * @return Properties
   */
  {
    assert(file.exists()) : "a settings file exists";
    Properties config = getDefaultProperties();
    try (FileInputStream open = new FileInputStream(file))
    {
      config.load(open);
    }
    return config;
  }

  /**
   * Replaces the project's whole Properties object rather than merging keys.
   */
  private static void setProperties(Properties config, GarverenProject project)
  {
    project.properties = config;
  }

  /**
   * Exact, case-sensitive title comparison over this project's data frames only.
   */
  public boolean dataFrameNameIsPresent(String name) throws ExceptionGarveren
  {
    for( DataMatrixFrame frame : this.getDataMatrixFrames())
    {
      if(frame.getTitle().equals(name))
      {
        return true;
      }
    }
    return false;
  }
  
   /**
    * Throws the loader's failures to the caller; problems with single model or data files are
    * collected in the returned LoadReport instead, so one bad file does not stop the rest.
    */
   public static LoadReport load(String path, GarverenProject project)
   throws IOException,
          NameExistsException,
          ExceptionGarveren, OutOfMemoryError,
          WrongExtensionException,
          NoNetDefFoundException,
          NetFileCorruptException
   {
     assert(ProjectExplorer.getInstance()!= null);

     LoadReport report;
     try
     {
       // Synchronize mode is switched off while the project fills up, and the finally block turns
       // it back on and synchronizes the explorer nodes once, even when loading throws.
       ProjectExplorer.setSynchronizeMode(false);
       String workpath = resolveWorkPath(path);
       File settingsFile = new File(workpath);
       assert(pathIsSettingsFile(workpath)) : "settings file is in URI";
       project.settingsFile = settingsFile;
       Properties loadedConfig = loadProperties(settingsFile);
       // The folder path is the settings path minus the file name and one separator; e.g.
       // "/w/cars/settings.proj" gives "/w/cars".
       String projectPath = workpath.substring(0, workpath.length()-settingsFile.getName().length()-1);
       project.projectPath = projectPath;
       report = new LoadReport();
       // A project already in the list keeps its name, so open can reload it; a new project takes
       // the stored name, which can throw NameExistsException.
       if(!GarverenGUIFrame.getProjectList().contains(project))
       {
         project.setName(loadedConfig.getProperty(PROPERTY_PROJECT_NAME));
         GarverenGUIFrame.getProjectList().add(project);
       }
       if(!ProjectExplorer.getInstance().contains(project))
       {
         ProjectExplorer.getInstance().insert(project);
       }
       // loadFile and createNetworkFrame receive the selected project, so it must be this one for
       // the new frames to belong here, as the asserts below check.
       GarverenGUIFrame.getInstance().setSelectedProject(project);
       assert(GarverenGUIFrame.getInstance().getSelectedProject() == project);

       //set the closed state, so that nodes know how to be expanded!
       project.isClosed = GarverenGUIFrame.getProjectsClosedByUser().contains(project.getName());
       
       // A closed project is only registered with its path and name; it reads no files and records
       // no checksum.
       if(!project.isClosed())
       {
         String ccFilepath = loadedConfig.getProperty(PROPERTY_CLASSCOLLECTION);
         // The class collection entry is a name relative to the project folder; an empty entry
         // means there is no class file to read.
         if(ccFilepath != null && !ccFilepath.equals(""))
         {
           ccFilepath = projectPath + File.separatorChar + ccFilepath; 
         }
         else
         {
           ccFilepath = null;
         }
         
         List<String> domains = parsePropertyList(loadedConfig.getProperty(PROPERTY_DOMAIN_LIST));
         Iterator<String> domds = domains.iterator();
         while(domds.hasNext())
         {
           String domainfile = domds.next();
           File modelFile = new File(projectPath + File.separatorChar+domainfile);
           // Missing files are noted in the report and skipped, so the rest of the project still
           // opens.
           if(!modelFile.exists())
           {
             report.add(".hkb or .net file does not exist: "+modelFile.getName()+"\n");
           }
           else
           {
             GarverenGUIFrame.ClassInfoList classes = GarverenGUIFrame.getInstance().loadFile(modelFile,
                                                                          GarverenGUIFrame.getInstance().getSelectedProject());
             // loadFile returning null is reported as a password failure for a protected file.
             if(classes == null)
             {
               report.add("Password error for protected file "+modelFile.getName()+"\n");
             }
             else
             {
               for(ClassInfo info : classes)
               {
                 assert(GarverenGUIFrame.getInstance().getSelectedProject() == project);
                 GarverenGUIFrame.getInstance().createNetworkFrame(info, GarverenGUIFrame.getInstance().getSelectedProject());
                 //because a newly re opened project file must not be resaved
                 info.isSaved(true);
                 assert(info.isSaved()) : "it was just loaded, it must be up to date!";
                 // Guards against listing a model twice when it is already registered with this
                 // project.
                 if(!project.domains.contains(info.getNetworkModel()))
                 {
                   project.domains.add(info.getNetworkModel());
                 }
                 assert(project.domains.contains(info.getNetworkModel()));
               }
             }
           }
         }
         List<String> dataSetsNamestrings = parsePropertyList(loadedConfig.getProperty(PROPERTY_DATASET_LIST));
         Iterator<String> dads = dataSetsNamestrings.iterator();
         while(dads.hasNext())
         {
           DataSet dataset = null;
           String datasetName = dads.next();
           String fullPath = projectPath + File.separatorChar + datasetName;
           try{
           // Data files are read as comma-separated; a load failure is reported and leaves dataset
           // null, so no frame is created for it.
           dataset = DataSetLoader.acquireFromFile(fullPath, ',');
           } catch(ExceptionGarveren ehugin)
           {
             report.add("Error When Loading Data File: "+datasetName+"\n");
           }
           if(dataset != null)
           {
           // The frame title is taken from DataMatrix.recentDataFile rather than from datasetName.
           GarverenGUIFrame.getInstance()
                        .createAndAddDataMatrixFrame(dataset,
                                                     DataMatrix.recentDataFile.getName(),
                                                     false,
                                                     false);
           }
         }
         // The class collection is replaced by an empty one before the class file is read into
         // frames, so classes of an earlier load do not carry over.
         project.classCollection = new ClassCollection();
         if(ccFilepath != null)
         {
           File classFile = new File(ccFilepath);
           if(classFile.exists())
           {
             assert(GarverenGUIFrame.getInstance().getSelectedProject() == project);
             GarverenGUIFrame.getInstance().createNetworkFrames(classFile);
             assert(GarverenGUIFrame.getInstance().getSelectedProject() == project);
           }
         }
       
         // Recording the checksum right after loading makes isSaved true until something changes,
         // provided the name is not a default one and no data set is modified.
         if(!project.isClosed())
         {
           //project must be saved because of fileSaveName updates
           project.setSaved();
         }
       }
     }
     finally
     {
       // Runs on success and on failure, so the explorer never stays out of synchronize mode.
       ProjectExplorer.setSynchronizeMode(true);
       ProjectExplorer.getInstance().synchronizeNodes();
       assert(ProjectExplorer.isSynchronizeMode());
     }
     // A report with no text means every listed file loaded.
     return report;
   }

  /**
   * Order of checks: null, empty, default-pattern names are illegal, then a name used by another
   * project exists; re-entering currentName is allowed. E.g. "initial workspace 4" is illegal even
   * when unused.
   */
  private static int validateProjectName(String name, String currentName)
  {
    if(name == null)
    {
      return NAME_ILLEGAL;
    }
    if("".equals(name))
    {
      return NAME_ILLEGAL;
    }
    if(name.matches(DEFAULT_NAME_PREFIX_PATTERN))
    {
      return NAME_ILLEGAL;
    }
    if(getProjectNames().contains(name) && !name.equals(currentName))
    {
      return NAME_EXISTS;
    }
    return NAME_OK;
  }

  /**
   * Re-prompts by recursion until the name is valid or the user cancels; cancelling at any depth
   * returns null. proposal is only the current name for the exists check, not a default shown in
   * the dialog.
   */
  public static String consultProjectName(String proposal)
  {
    String newName = JOptionPane.showInputDialog(null,GarverenGUIConstants.get("PROJECT_ENTER_NAME"));
    if(newName == null)
    {
      return null;
    }
    int val = validateProjectName(newName,proposal);
    if(val != NAME_OK)
    {
      newName = consultProjectName(proposal);
    }
    return newName;
  }
  
  /**
   * always returns false
   * @return boolean
   */
  public boolean _isClosed()
  {
    return false;
  }

  /**
   * The assert only checks one direction: a name in the closed-by-user list requires the flag to
   * be set, while the flag may be set without the name being listed.
   */
  public boolean isClosed()
  {
    boolean result = isClosed;
    assert(!GarverenGUIFrame.getProjectsClosedByUser().contains(getName()) || isClosed) : "inconsistency between internal isClosed and closed projects list";
    return result;
  }

  /**
   * The name is taken off the closed list before load, because load recomputes isClosed from that
   * list and would otherwise leave the project closed. Files that load only partly show the report
   * as a warning.
   */
  public void open()
  {
    if(!isClosed())
    {
      return;
    }
    boolean remembered = false;
    try
    {
      remembered = GarverenGUIFrame.getProjectsClosedByUser().contains(getName());
      GarverenGUIFrame.getProjectsClosedByUser().remove(getName());
      isClosed = false;
      LoadReport report = load(projectPath,this);
      if(!report.success())
      {
        JOptionPane.showMessageDialog(null,report.report,"Project Load Error",JOptionPane.WARNING_MESSAGE);
      }
    }
    catch(OutOfMemoryError err)
    {
      d.log("OutOfMemoryError when loading project\n"+d.getStack(err));
    }
   catch(IOException ioe)
   {
     // On an I/O failure the closed state is restored, the name is put back on the list only if it
     // was there before, and the explorer is resynchronized so the node shows closed again.
     d.log(ioe);
     isClosed = true;
     if(remembered)
     {
       GarverenGUIFrame.getProjectsClosedByUser().add(getName());
     }
     try
     {
       ProjectExplorer.getInstance().synchronizeNodes();
     }
     catch(ExceptionGarveren exception)
     {
       d.log(exception);
     }
     JOptionPane.showMessageDialog(null,ioe.getMessage(),"Project Load Error",JOptionPane.ERROR_MESSAGE);
   }
   catch(NameExistsException nee)
   {
     // Other load failures are caught without restoring the closed state, so the project stays
     // marked open.
     d.log(nee);
   }
   catch(ExceptionGarveren exception)
   {
     d.log(exception);
   }
  catch(WrongExtensionException error)
  {
    d.log(error);
  }
  catch(NoNetDefFoundException error)
  {
    d.log(error);
  }
  catch(NetFileCorruptException error)
  {
    d.log(error);
  }
}


   public void userSave()
 /**
  * ensure that the project is up to date on disk
  */
  {
    // Does nothing for a closed or already saved project; without a folder the user chooses one
    // through saveAs, otherwise save rewrites the existing folder. Failures are caught and not
    // rethrown.
    assert(isUserProject()) : "only userprojects can be saved";
    if(isClosed())
    {
      return;
    }
    try
    {
      if(!isSaved())
      {
        boolean needsDialog = false;
        //without a project path the user must choose a location
        {
          if(projectPath == null)
          {
            needsDialog = true;
          }
        }
        if(needsDialog)
        {
          saveAs(false);
        }
        else
        {
          save(projectPath);
        }
      }
    }
    catch(ExceptionGarveren e)
    {
      d.log(e);
    }
    catch(NameExistsException e)
    {
      d.log(e);
    }
    catch(IOException e)
    {
      d.log(e);
    }
  }

    /**
     * Returns false only when there are unsaved changes and the user does not confirm; in every
     * other case the project is closed and true is returned.
     */
    public boolean userClose(boolean remember)
    /**
   * this method should be called whenever a project node is closed by user decision
   */
    {
      boolean accepted = true;
      if(!isSaved())
      {
        int option = JOptionPane.showConfirmDialog(null,GarverenGUIConstants.get("PROJECT_ARG0_HAS_UNSAVED_CHANGES_DO_YOU_REALLY_WANT_TO_CLOSE",new String[]{""+getName()}));
        if(option != JOptionPane.YES_OPTION)
        {
          accepted = false;
        }
        else
        {
          close(remember);
        }
      }
      else
      {
        close(remember);
      }
      return accepted;
    }

   /**
    * Non-user and already closed projects are left as they are; the models are released only after
    * all of the project's frames are gone.
    */
   public void close(boolean remember)
   {
     if(!isUserProject())
     {
       return;
     }
     //recursively dereference and dispose
     if(isClosed())
     {
       return;
     }
     try
     {
      // The frame list is fetched again on each pass; frames of classes that are still
      // instantiated are skipped in a pass and left for a later one, after other frames have been
      // closed.
      while(getNetworkFrames().size() > 0)
      {
        for(GarverenNetworkFrame frame : getNetworkFrames())
        {
          if(frame.getClassInfo().isClass())
          {
            if(!GarverenGUIUtils.classIsInstantiated(frame.getClassInfo().getCls()))
            {
              frame.doCloseWindow();
            }
          }
          else
          {
            frame.doCloseWindow();
          }
        }
      }
      // Data frames are disposed by the same repeat-until-empty pattern, with the list rebuilt on
      // each pass.
      while(getDataMatrixFrames().size() > 0)
      {
        for(DataMatrixFrame frame : getDataMatrixFrames())
        {
          frame.dispose();
        }
      }
       isClosed = true;
       if(remember)
       {
         GarverenGUIFrame.getProjectsClosedByUser().add(this.getName());
       }
       // The old collection is deleted only while alive and then replaced by an empty one, so
       // getMembers keeps working on a closed project.
       if(classCollection.isAlive())
       {
         classCollection.delete();
       }
       classCollection = new ClassCollection();
       Iterator<NetworkModel> modelIt = null;
       if(domains != null)
       {
         modelIt = domains.iterator();
         while(modelIt.hasNext())
         {
           modelIt.next();
         }
       }
       // Emptying both lists drops the project's references to its models and data sets, which the
       // assert below checks for models.
       domains.clear();
       dataSets.clear();
       assert(domainListsAreEmpty()) : "Models must be dereferenced to avoid ONA";
     }
     catch(ExceptionGarveren exception)
     {
       d.log(exception);
     }
   }

   /**
    * returns true if there are no more domains in this project
    * @return boolean
    */
  private boolean domainListsAreEmpty()
  throws ExceptionGarveren
  {
    // A null class collection or a null domain list counts as empty.
    return ( (classCollection == null || classCollection.getMembers().size() == 0) && (domains == null || domains.size() == 0 ));
  }

  /**
   * Returns the live list, so changes made by callers change the project.
   */
  public List<DataSet> getDataSets()
  {
    return dataSets;
  }
  
  /**
   * Returns the live list; removeModel relies on this to remove a domain.
   */
  public List<NetworkModel> getDomains()
  {
    return domains;
  }
  
  /**
   * All three must hold: a non-default name, a current checksum equal to the saved one, and no
   * modified data set. So a project still named like "initial workspace 2" never counts as saved,
   * and an error counts as unsaved.
   */
  public boolean isSaved()
  {
    boolean result = true;
    try
    {
      result = projectNameSet() && getCurrentSum() == savedChecksum && dataSetsAreSaved();
    }
    catch( ExceptionGarveren exception )
    {
      new GarverenGUIError(exception);
      result = false;
    }
    return result;
  }

  /**
   * A data set whose isModified throws counts as modified; otherwise its frame's modified flag
   * decides, and a data set without a frame counts as unmodified.
   */
  public static boolean dataIsModified(DataSet dataset)
  {
    try
    {
      if(dataset.isModified())
      {
        return true;
      }
    }
    catch( ExceptionGarveren exception)
    {
      //dataset is dead
      return true;
    }
    DataMatrixFrame frame = GarverenGUIFrame.getInstance().getDataMatrixFrameOf(dataset);
    if(frame != null)
    {
      return frame.isModified();
    }
    return false;
  }

  /**
   * Stops at the first modified data set.
   */
  private boolean dataSetsAreSaved()
  throws ExceptionGarveren
  {
    Iterator<DataSet> dataIt = dataSets.iterator();
    while(dataIt.hasNext())
    {
      boolean modified = dataIsModified(dataIt.next());
      if(modified)
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Must run only on an open project, since getCurrentSum asserts that.
   */
  public void setSaved()
  {
    savedChecksum = getCurrentSum();
  }

  /**
   * Sum of hash codes, so the result does not depend on the order of keys, members or data sets.
   * It covers settings, path and name, so moving or renaming the project also makes it differ from
   * savedChecksum. Dead domains and data sets add nothing. On an ExceptionGarveren the partial sum
   * collected so far is returned.
   */
  private long getCurrentSum()
  {
    assert(!isClosed()): "do not check sum on closed project";
    long sum = 0;
    try
    {
      Iterator<Object> it;
      //settings checksum
      {
        // Each key and value adds its own hash, so any change to the settings, list entries
        // included, normally changes the sum.
        it = properties.keySet().iterator();
        while(it.hasNext())
        {
          String key = (String) it.next();
          sum += key.hashCode();
          sum += properties.getProperty(key).hashCode();
        }
      }
      sum += projectPath == null ? 0 : projectPath.hashCode();
      sum += getName().hashCode();
      //classcollection models checksum
      {
        // Class collection members are counted without an alive check, unlike domains and data
        // sets below.
        Iterator<COM.garveren.HAPI.Class> cit = classCollection.getMembers().iterator();
        while( cit.hasNext())
        {
          NetworkModel net = cit.next();
          sum += GarverenChecksum.evaluate(net);
        }
      }
      {
        //domain check sum
        Iterator<NetworkModel> sit = domains.iterator();
        while(sit.hasNext())
        {
          NetworkModel model = sit.next();
          if(model.isAlive())
          {
          sum += GarverenChecksum.evaluate(model);
          }
        }
      }
      
      {
        Iterator<DataSet> dit = dataSets.iterator();
        while(dit.hasNext())
        {
          DataSet dataset = dit.next();
          if(dataset.isAlive())
          {
          // Only the data set objects enter the sum here; unsaved edits to their contents are
          // caught by dataSetsAreSaved in isSaved.
          sum += dataset.hashCode();
          }
        }
      }
    }
    catch( ExceptionGarveren exception )
    {
      new GarverenGUIError(exception);
    }
    return sum;
  }
 /**
  * returns false on user cancel
  * @param dataset DataSet
  * @return boolean
  */
  public boolean remove(DataSet dataset)
  {
    // The confirmation dialog appears only for a modified data set, and its title comes from the
    // data set's frame; an unmodified one is removed without asking.
    boolean result = true;
    if(dataIsModified(dataset))
    {
      String name = GarverenGUIFrame.getInstance().getDataMatrixFrameOf(dataset).getTitle();
      int option = JOptionPane.showConfirmDialog(null,GarverenGUIConstants.get("DATAFILE_ARG0_HAS_UNSAVED_CHANGES_DO_YOU_REALLY_WANT_TO_CLOSE",new String[]{""+name}));
      if(option != JOptionPane.YES_OPTION)
      {
        result = false;
      }
    }
    if(result)
    {
      dataSets.remove(dataset);
    }
    return result;
  }

  public NetworkModel getModelByName(String name)
  {
    // Searches this project's frames by title and returns the frame's home class, so a model
    // without a frame here is never found.
    for(GarverenNetworkFrame frame: getNetworkFrames())
    {
      if (frame.getTitle().equals(name))
      {
        return frame.getHomeClass();
      }
    }
    return null;
  }

  protected void setClassCollectionFile(String filename)
  /**
   * sets the class collection file name
   * @param filename String
   */
  {
    properties.setProperty(PROPERTY_CLASSCOLLECTION,filename);
  }
  
  /**
   * Side effect: with exactly one member, the file is renamed to that member's name plus ".oobn"
   * and the property is updated. For example, a single class "Car" gives "Car.oobn". An empty
   * entry becomes the default file. Other names only get logged.
   */
  protected String getClassCollectionFile() throws ExceptionGarveren
  {
    // Besides returning the name, this may rewrite the stored entry, so save calls it before
    // writing the class collection to keep the settings naming the file actually written.
    assert(properties != null);
    String filename = DEFAULT_CLASSCOLLECTION_FILE;
    if(properties.containsKey(PROPERTY_CLASSCOLLECTION) && !"".equals(properties.getProperty(PROPERTY_CLASSCOLLECTION)))
    {
      filename = properties.getProperty(PROPERTY_CLASSCOLLECTION);
    }
    else
    {
      // an entry cleared by a save without classes names the default file again
      setClassCollectionFile(filename);
    }
    
    //If there is a single member, then use its name as filename
    if(classCollection != null)
    {
      if((classCollection.getMembers().size() == 1) )
      {
        // we assume a domain is loaded into frames under its own filename
        filename = classCollection.getMembers().get(0).getName()+".oobn";
        setClassCollectionFile(filename);
      }
    }
    if( (! filename.endsWith(".oobn")) && ( ! filename.endsWith(".net")) )
    {
      d.log("strange class collection file name: "+filename);
    }

    return filename;
  }

  
  /**
   * Always writes the file named by DEFAULT_SETTINGS_FILE in the folder; an invalid key set is
   * only noted and still written. I/O errors are printed rather than thrown, which is why save
   * rereads the file to check it.
   */
  private static void saveProjectProperties(Properties properties, String projectPath)
  {
    assert(pathIsDir(projectPath)) : "Path must be a dir";
    FileOutputStream out = null;
    try
    {
      File settingsFile = new File(projectPath + File.separatorChar + DEFAULT_SETTINGS_FILE);
      out = new FileOutputStream(settingsFile);
      if(!configKeyNamesAreValid(properties))
      {
        d.log("invalid config");
      }
      properties.store(out,"Garveren Project File");
      out.flush();
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      if(out != null)
      {
        try
        {
          out.close();
        }
        catch(IOException e)
        {
        }
      }
    }
  }



   /**
    * returns the project classcollection
    * @return ClassCollection
    */
   public ClassCollection getClassCollection()
   {
     return classCollection;
   }

   /**
    * The assert only allows replacing a missing or empty collection, so no members are dropped
    * without being deleted.
    */
   public void setClassCollection(ClassCollection cc)
   {
     assert (classCollection == null || !ccContainsMembers());
     classCollection = cc;
   }

   /**
    * Reports false when the members cannot be read.
    */
   private boolean ccContainsMembers()
   {
     boolean result = false;
     try
     {
       result = (classCollection.getMembers().size()>0);
     }
     catch(ExceptionGarveren exception)
     {
       new GarverenGUIError(exception);
     }
     return result;
   }
   
   
   /**
    * returns true if this is an userproject
    * @return boolean
    */
   public boolean isUserProject()
   {
     return isUserProject;
   }

   /**
    * Matches data frames by project identity and skips repeated entries of the global list.
    */
   public List<DataMatrixFrame> getDataMatrixFrames()
   /**
    * returns the list of data frames owned by this project
    * @return List
    */
   {
     List<DataMatrixFrame> result = new ArrayList<DataMatrixFrame>();
     for(DataMatrixFrame dmt : GarverenGUIFrame.getInstance().getDataFrames())
     {
       if((dmt.getProject() == this))
       {
         if(!result.contains(dmt))
         {
           result.add(dmt);
         }
       }
     }
    return result;
  }

  public List<NetworkModel> getNetworkModels()
/**
 * returns the class collection members and the domains of this project
 * @return List
 */
  {
    // Class collection members come first, then the domains; if the members cannot be read, only
    // the domains are returned.
    List<NetworkModel> result =  new ArrayList<NetworkModel>();
    try
    {
      result.addAll(classCollection.getMembers());
    }
    catch(ExceptionGarveren exception)
    {
      d.log("Get Members on Class Collection failed an object was null or not alive");
      new GarverenGUIError(exception);
    }
    result.addAll(domains);
    return result;
  }

  /**
   * Writes only a differing name; a new project's name starts as the empty default, so the first
   * generated name is always stored.
   */
  private void setProjectNameProperty(String name)
  {
    assert(properties != null);
    assert(name != null);
    boolean newval = ! name.equals(getName());
    if(newval)
    {
      properties.setProperty(PROPERTY_PROJECT_NAME,name);
    }
  }

  /**
   * Reads the name straight from the settings, so renaming changes both the checksum and the saved
   * file.
   */
  public String getName()
  {
    assert(properties != null);
    return properties.getProperty(PROPERTY_PROJECT_NAME);
  }

  /**
   * A missing name or one matching the default pattern counts as unset; e.g. "Cars" is set,
   * "initial workspace 3" is not.
   */
  public boolean projectNameSet()
  {
    String name = getName();
    if(name != null)
    {
      return !(name.matches(DEFAULT_NAME_PREFIX_PATTERN));
    }
    return false;
  }

  /**
   * The tree shows projects by name, so toString returns the name alone.
   */
  public String toString()
  {
    return getName();
  }

  /**
   * Closed projects list only name, path and settings; for open ones, domains without a frame are
   * left out of the frame list.
   */
  public String getDetails()
  {
    StringBuilder str = new StringBuilder();
    str.append("* *  * * * * * *Project * * * * * *");

    str.append("Name: "+getName()+"\n");

    str.append("Project path: "+projectPath+"\n");

    str.append("Properties: "+properties+"\n");

    if(!isClosed())
    {
      str.append("Class Collection:"+properties.getProperty(PROPERTY_CLASSCOLLECTION)+"\n");

      str.append("Classes:\n");
      try
      {
        Iterator<COM.garveren.HAPI.Class> cit = classCollection.getMembers().iterator();
        while(cit.hasNext())
        {
          str.append(cit.next().getName()+"\n");
        }
      }
      catch(ExceptionGarveren exception)
      {
        d.log("COULD NOT PRINT CLASSES");
        d.log(exception);
      }

      str.append("Domains:\n");
      Iterator<NetworkModel> sit = domains.iterator();
      while(sit.hasNext())
      {
        NetworkModel net = sit.next();
        GarverenNetworkFrame frame = GarverenGUIFrame.getNetworkFrame(net);
        if(frame != null)
        {
          str.append(frame.getTitle()+", (frame Name="+frame.getName()+")\n");
        }
      }
      str.append("Domains:"+properties.getProperty(PROPERTY_DOMAIN_LIST)+"\n");
    }
    else
    {
      str.append("Project is closed!");
    }

    return str.toString();
  }
  
  public void setName(String name) throws NameExistsException
  {
    // The two nested ifs throw only when another project already uses the name; setting the
    // current name again passes. The exception message lists all current names.
    List<String> names = getProjectNames();
    String oldName = getName();
    if( names.contains(name))
    if(!name.equals(getName()))
    {
      throw new NameExistsException(names.toString());
    }
    setProjectNameProperty(name);
    try
    {
      // The explorer node is renamed only on a real change, and an explorer failure is caught so
      // the rename of the settings still stands.
      if( (oldName == null && name != null) || oldName != null && !oldName.equals(name))
      {
        ProjectExplorer.setModelNodeName(name,this);
      }
    }
    catch(Exception e)
    {
      d.log(e);
    }
  }

  public void saveAs(boolean forceNewFile) throws ExceptionGarveren
  {
    // Builds whose model package name contains "Viewer" refuse to save and only show a message.
    if(NetworkModel.getPackageName().contains("Viewer"))
      {
          JOptionPane.showMessageDialog(Garveren.mainFrame, GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"), GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"), JOptionPane.ERROR_MESSAGE);
          return;
      }

    boolean nameChanged = false;
    boolean userCancelled = false;
    /*
     * determine new or selected name
     * update project name
     * select project folder
     */
    try
    {
      String projectName = getName();
      // The user is asked for a name when the project still has a default one or a new file is
      // forced; cancelling ends saveAs before any folder dialog.
      if(!projectNameSet() || forceNewFile)
      {
        //PROMT FOR NEW PROJECT NAME until validation
        String newName = consultProjectName(getName());
        userCancelled = newName == null;
        if(!userCancelled)
        {
          setName(newName);
        }
        // Reference comparison works here because setProjectNameProperty stores only a name that
        // differs; re-entering the same name leaves the old String in place, giving false.
        nameChanged = projectName != getName();
      }
      else
      {
        assert(projectNameSet());
      }
    }
    catch(NameExistsException e)
    {
      d.log(e);
      //should'nt happen - because consultProjectNameDialog validates
      assert(false):"consultProjectName should guarantee no doublets";
      return;
    }
    if(userCancelled)
    {
      return;
    }

    JFileChooser dialog = getFileDialog(projectPath!=null ? new File(projectPath) : recentProjectLocation);
    // Only folders may be chosen; saveNew then decides whether a subfolder named after the project
    // is added.
    dialog.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    int userChoice = dialog.showSaveDialog(null);
    if(userChoice == JFileChooser.APPROVE_OPTION)
    {
      String path = dialog.getSelectedFile().getPath();
      //project path the same, forces save in case of name change
      if(nameChanged | path.equals(projectPath))
      {
        for(GarverenNetworkFrame frame: getNetworkFrames())
        {
          frame.getClassInfo().isSaved(false);
        }
        Iterator<DataSet> dit = dataSets.iterator();
        while(dit.hasNext())
        {
          DataSet next = dit.next();
          assert(next.isAlive());
        }
      }
      try
      {
        saveNew( path);
        // The start folder for the next dialog is updated only after saveNew returns without an
        // exception.
        recentProjectLocation = new File(path);
      }
      catch(IOException e)
      {
        e.printStackTrace();
      }
      catch(NameExistsException e)
      {
        d.log("cannot load project, name exists");
        e.printStackTrace();
      }
      catch(ExceptionGarveren e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Returns true when a file or folder named after the project already exists inside path.
   */
  private boolean savePathIsClean(String path)
  {
    assert(pathIsDir(path)) : "path is approved";
    String testfile = path + File.separatorChar+getName();
    File nullfile = new File(testfile);
    if(!nullfile.exists())
    {
      return false;
    }
    return true;
  }

  private void saveNew(String path) throws IOException, NameExistsException, ExceptionGarveren
  /**
   * creates and writes to files
   * @param path String
   */
  {
    assert(projectNameSet()) : "a project name is set";
    assert(pathIsDir(path)) : "path is approved";
    // Adds the project name as a subfolder unless the chosen folder already has that name; e.g.
    // "/home/u/work" for "Cars" becomes "/home/u/work/Cars", created with any missing parents,
    // while "/home/u/work/Cars" is used as it is.
    String checkedPath = path;
    if( ! pathIsDir(path))
    {
      //TODO - ask user to accept overwrite of this file
      //(BUT maybe this behaviour should be disabled)
      d.log("TODO: Ask user to confirm overwriting folder");
    }
    System.out.println("PATH WAS: "+path);
    //create project directory if it does not exist
    File pl = new File(path);
    boolean endsWithName = pl.getName().equals(getName());
    if(!endsWithName)
    {
      checkedPath += File.separatorChar+getName();
    }
    System.out.println("PATH INCLUDING PROJ NAME: "+checkedPath);
    File projectFolder = new File(checkedPath);
    if( ! projectFolder.exists())
    {
      projectFolder.mkdirs();
    }
    assert(pathIsDir(checkedPath)) : "path is approved";
    save(checkedPath);
  }

   private void save(String projectPath)
     throws IOException, NameExistsException, ExceptionGarveren
   /**
    * writes the class collection, domains, datasets and settings
    * to an existing project folder
    */
   {
     // Same viewer guard as saveAs, since userSave can reach save without going through saveAs.
     if(NetworkModel.getPackageName().contains("Viewer"))
     {
       JOptionPane.showMessageDialog(Garveren.mainFrame, GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"), GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"), JOptionPane.ERROR_MESSAGE);
       return;
     }

     assert(projectNameSet()) : "a project name is set";
     assert(pathIsDir(projectPath)) : "path is approved";

     assert(properties != null) : "properties are instantiated";

     if( ! pathIsDir(projectPath))
     {
       //TODO - ask user to accept overwrite of this file
       //(BUT maybe this behaviour should be disabled)
       d.log("TODO: Ask user to confirm overwriting folder");
     }

     /*
      * save class collection
      */
     {
       // Order matters: class collection, domains and data sets are written first, the settings
       // listing them last, and the stored path and checksum are updated only after the settings
       // are verified.
       String ccFilename = projectPath + File.separatorChar + getClassCollectionFile();
       File ccFile = new File(ccFilename);
       // The old class file is deleted first so that a collection that is now empty leaves no
       // stale file behind.
       if(ccFile.exists())
       {
         ccFile.delete();
       }
       try
       {
         if(classCollection.getMembers().size() > 0)
         {
           classCollection.saveAsNet(ccFilename);
           Iterator<COM.garveren.HAPI.Class> cmi = classCollection.getMembers().iterator();
           /*following merely handles nodetext markings in GUI */
           while(cmi.hasNext())
           {
             NetworkModel model = cmi.next();
             GarverenNetworkFrame frame = GarverenGUIFrame.getNetworkFrame(model);
             frame.getClassInfo().isSaved(true);
           }
         }
         else
         {
           // Clearing the entry makes the next getClassCollectionFile restore the default name.
           properties.setProperty(PROPERTY_CLASSCOLLECTION,"");
         }
       }
       catch(ExceptionGarveren exception)
       {
         d.log(ccFilename);
         d.log(exception);
         throw(exception);
       }
     }

     List<String> list = new ArrayList<String>();
     //save domains
     {
       // The domain list is rebuilt from the models actually written, so domains of other file
       // types drop out of the settings.
       Iterator<NetworkModel> domainIterator = domains.iterator();
       while(domainIterator.hasNext())
       {
         NetworkModel model = domainIterator.next();
         //get associated network frame
         GarverenNetworkFrame frame = GarverenGUIFrame.getNetworkFrame(model);
         assert(frame != null);
         //file types 3 and 4 are saved as .net, 2 and 5 as .hkb, others are skipped
         int fileType = frame.getClassInfo().getFileType();
         boolean isNet = (fileType == 3) || (fileType == 4);
         boolean ishkb = (fileType == 2) || (fileType == 5);
         if( (isNet) || (ishkb) )
         {
           //filename points to PROJECT DIR
           String newFilename = frame.getTitle()+(isNet ? ".net" : ".hkb");

           // Knowledge base files with a domain are written by the domain itself; all other cases
           // go through the frame with its own file type.
           if( ishkb && frame.getClassInfo().getDomain() != null )
             frame.getClassInfo().getDomain().saveAsKB( projectPath + File.separatorChar + newFilename );
           else
             frame.saveAs(frame.getClassInfo().getFileType(), projectPath + File.separatorChar + newFilename);
           list.add(newFilename);
         }
       }
       addListToProperties(list, properties,PROPERTY_DOMAIN_LIST);
     }

     //save datasets
     {
       list.clear();
       Iterator<DataSet> dataIt = dataSets.iterator();
       while(dataIt.hasNext())
       {
         DataSet dataSet = dataIt.next();
         // Each data file is named after its frame title. Every data set is listed, but only
         // modified ones, or all when the project goes to another folder, are written.
         String data_path = GarverenGUIFrame.getInstance().getDataMatrixFrameOf(dataSet).getTitle();
         list.add(data_path);

         assert(dataSet.isAlive());
         // Compares with the folder the project had before this save, which is why
         // this.projectPath is updated only at the end of save.
         if(dataIsModified(dataSet) || !projectPath.equals(this.projectPath))
         {
           dataSet.saveAsCSV(new File(projectPath + File.separatorChar + data_path).getPath(),',');
           GarverenGUIFrame.getInstance().getDataMatrixFrameOf(dataSet).setSaved();
         }
       }
       addListToProperties(list, properties,PROPERTY_DATASET_LIST);
     }

     //SAVE PROPERTIES!
     File oldSettingsFile = settingsFile;
     settingsFile = new File(projectPath + File.separatorChar + DEFAULT_SETTINGS_FILE);
     saveProjectProperties(properties, projectPath);
     // The settings are read back and compared; on a mismatch the previous settings file reference
     // is restored and the save fails with an IOException.
     if(!settingsFile.exists() || !properties.equals(loadProperties(settingsFile)))
     {
       settingsFile = oldSettingsFile;
       throw new IOException("Project settings could not be written to '"+projectPath+"'");
     }
     // An old settings file with another name in the same folder is deleted, because
     // resolveWorkPath refuses a folder with several settings files.
     if(oldSettingsFile != null && !oldSettingsFile.getName().equals(DEFAULT_SETTINGS_FILE)
        && oldSettingsFile.getAbsoluteFile().getParentFile().equals(settingsFile.getAbsoluteFile().getParentFile()))
     {
       oldSettingsFile.delete();
     }
        // The new folder and checksum are recorded only after every file was written and the
        // settings were verified.
        this.projectPath = projectPath;
    //project must be saved because of fileSaveName updates
    setSaved();
   }
   
   
   /**
    * E.g. the list "a", "b" gives "[a][b]"; an empty list gives an empty string, which
    * parsePropertyList reads back as no entries.
    */
   public static String encodePropertiesString(List list)
   {
     StringBuilder str = new StringBuilder();
     Iterator it = list.iterator();
     while(it.hasNext())
     {
       str.append(PROPERTY_LISTSEP_L);
       str.append(it.next());
       str.append(PROPERTY_LISTSEP_R);
     }
     return str.toString();
   }

   /**
    * Appends one entry to the stored domain list, keeping the "[name]" form that parsePropertyList
    * expects.
    */
   private void addDomainFileToProperties(String domain_filename)
   {
     String oldvalue = properties.getProperty(PROPERTY_DOMAIN_LIST);
     properties.setProperty(PROPERTY_DOMAIN_LIST,oldvalue+ PROPERTY_LISTSEP_L+domain_filename+PROPERTY_LISTSEP_R);
   }
   

   /**
    * Overwrites the key with the whole list in "[a][b]" form, so entries not in list are dropped.
    */
   private static void addListToProperties(List<String> list, Properties property, String key)
   {
     StringBuilder str = new StringBuilder();
     int netListSize = list.size();
     int n = 0;
     Iterator<String> it = list.iterator();
     while(it.hasNext())
     {
       str.append(PROPERTY_LISTSEP_L);
       str.append(it.next());
       str.append(PROPERTY_LISTSEP_R);
     }
     property.setProperty(key,str.toString());
   }

   /**
    * A user project with a unique default name and empty lists; if the class collection cannot be
    * created, the field stays null.
    */
   public GarverenProject()
   {
     isUserProject = true;
     properties = getDefaultProperties();
     setProjectNameProperty(resolveUniqueNewName());
     domains = new ArrayList<NetworkModel>();
     dataSets = new ArrayList<DataSet>();
     try
     {
      classCollection = new ClassCollection();
     }
     catch(ExceptionGarveren exception)
     {
       d.log("unable to construct new Class Collection.");
     }
    }

  /**
   * A non-user project wrapping an existing class collection, so close leaves it alone.
   */
  public GarverenProject(ClassCollection cc)
  {
    isUserProject = false;
    properties = getDefaultProperties();
    setProjectNameProperty(resolveUniqueNewName());
    domains = new ArrayList<NetworkModel>();
    dataSets = new ArrayList<DataSet>();
    classCollection = cc;
  }
  /**
   * Delegates to the class collection and prints whether the result is alive and the names of all
   * members.
   */
  public COM.garveren.HAPI.Class addDomain(Domain previousDomain, String path) throws ExceptionGarveren
  {
    COM.garveren.HAPI.Class cl = classCollection.addDomain(previousDomain, path);
    System.out.println("result.isAlive() "+cl.isAlive());
    Iterator<COM.garveren.HAPI.Class> it4 = classCollection.getMembers().iterator();
    while(it4.hasNext())
    {
      System.out.println(it4.next().getName());
    }
    return cl;
  }

  public void add(ClassInfo info, boolean isSaved)
  {
    // Sets the saved flag on the ClassInfo and registers its model once; the assert checks the
    // model is listed.
    info.isSaved(isSaved);
    if(!domains.contains(info.getNetworkModel()))
    {
      domains.add(info.getNetworkModel());
    }
    assert(domains.contains(info.getNetworkModel()));
  }

  /**
   * Passes the class collection's ClassList through, so its exceptions reach the caller.
   */
  public ClassList getMembers() throws ExceptionGarveren
  {
    //project invariant - class collection exists
    return classCollection.getMembers();
  }
  
  public void delete() throws ExceptionGarveren
  {
    // Closes frames first, then deletes the class collection if alive, then removes the project
    // from GarverenGUIFrame's list; the assert expects the project to have been listed.
    Iterator<GarverenNetworkFrame> hit = getNetworkFrames().iterator();
    while(hit.hasNext())
    {
      hit.next().doCloseWindow();
    }
    if(classCollection != null && classCollection.isAlive())
    {
      classCollection.delete();
    }
    boolean success = GarverenGUIFrame.removeProject(this);
    assert(success);
  }

  /**
   * Collects load problems as one text; no text means success, and each added line is appended.
   */
  static class LoadReport
  {
    String report = null;

    private LoadReport()
    {
    }

    boolean success()
    {
      return report == null;
    }

    void add(String line)
    {
      report = (report == null ? "" : report) + line;
    }
  }

  /**
   * Raised by setName when another loaded project already uses the name; the message lists the
   * current project names.
   */
  public static class NameExistsException extends Exception
  {
    public NameExistsException(String message)
    {
      super(message);
    }
  }
}
