package COM.garveren.HGUI;

import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionBadKBPassword;
import COM.garveren.HAPI.ExceptionDemo;
import COM.garveren.HAPI.ExceptionError;
import COM.garveren.HAPI.ExceptionGarveren;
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
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class GarverenGUIFrame extends JFrame
{
   /**
    * Selects the parser used by loadFile(File, int).
    */
   private static int FILETYPE_NET_OR_OOBN = 1;
   private static int FILETYPE_HKB = 2;

   protected JDesktopPane desktop;
   private GarverenDesktopManager desktopManager;   
   protected Preferences preferences;

   protected JMenuItem saveClassCollectionAsFileMenuItem; 

   /** Each instantiated project frame is added to this list. */
   private static LinkedList<GarverenProjectFrame> projectFrameList = new LinkedList<GarverenProjectFrame>();


   /** Indicates whether the menu has been minimized */
   private boolean menuIsMinimized = false;

   /** The class collection that holds the loaded classes. */
   protected ClassCollection cc = null;

   /** Directory of the last loaded file, used to locate the files of referenced classes. */
   private String rootLoadPath = "";

   /* ------------------ Private methods ---------------------------- */

   /** Sets the rootLoadPath variable to point at the directory of the file given as an input */
   private void setRootLoadPath(File file )
   {
      rootLoadPath = file.getParent();
      if (( rootLoadPath != null ) && ( rootLoadPath.length() > 0 ))
      {
         String fileSep = System.getProperty( "file.separator" );
         // Adds the separator only if the parent does not already end with one. For example,
         // "/home/x" becomes "/home/x/", while "/" is left as it is. getParent returns null for a
         // name without a directory part, and then nothing is appended.
         String tmp = rootLoadPath.substring( rootLoadPath.length()-1 );
         if ( !tmp.equals( fileSep ) )
         {
            rootLoadPath = rootLoadPath + fileSep;
         }
      }
   }

   /** Guesses the file type from the extension and loads the file.
    *  For an unknown extension the user is asked whether to try anyway.
    */   
   private ClassInfoList loadFile(File file) 
      throws FileNotFoundException, WrongExtensionException, ExceptionGarveren, 
      NoNetDefFoundException, NetFileCorruptException, OutOfMemoryError, ExceptionError 
       
   {
      final String fn = file.getName();
      String extt = "";
      int tmpPos = fn.lastIndexOf( "." );
      if ( tmpPos >= 0 )
      {
         extt = fn.substring( tmpPos+1 ).trim();
         String pureName = fn.substring( 0, tmpPos );
      }

      // If extension is .net or .oobn
      if ( extt.equals("net") || extt.equals("oobn") )
         return loadFile( file , FILETYPE_NET_OR_OOBN);

      // Else if extension is .hkb
      if ( extt.equals("hkb") )
         return loadFile( file , FILETYPE_HKB);

      // Else unknown extension
      int opt = JOptionPane.showConfirmDialog( Garveren.mainFrame, 
            GarverenGUIConstants.get("str_unknown_extension_ARG0", new String[]{file.getName()}),
            GarverenGUIConstants.get("str_open_file_"),
            JOptionPane.YES_NO_OPTION );

      // If answer is yes
      if ( opt == 0 )
      {
         // Tries NET/OOBN first, then HKB. If both fail, the causes are dropped and only a
         // WrongExtensionException naming the file is thrown.
         try
         {
            // Try loading file as .net
            return loadFile( file , FILETYPE_NET_OR_OOBN);
         }
         catch (Exception e)
         {
            try
            {
               // Try loading file as .hkb
               return loadFile( file , FILETYPE_HKB);
            }
            catch (Exception e2)
            {
               // Else throw exception
               throw new WrongExtensionException( 
                  GarverenGUIConstants.get("str_unknown_file_ARG0", new String[]{file.getName()}) );
            }
         }
      }

      // If answer is no
      return null;
   }

   /** Loads the given file as the given file type (NET/OOBN or HKB).
    *
    *  NET and OOBN files are parsed into the class collection, first with a listener
    *  that does not load referenced classes and, if that fails, with one that does.
    *  If the file cannot be parsed as classes, it is loaded as a domain.
    *
    *  @return A {ClassInfoList} that contains information about the files loaded,
    *          or null if the user cancelled.
    */ 
   private ClassInfoList loadFile(File file, int fileType ) 
      throws FileNotFoundException, WrongExtensionException, ExceptionGarveren, 
      NoNetDefFoundException, NetFileCorruptException, OutOfMemoryError, ExceptionError{

         // An empty file cannot be parsed
         if ( file.exists() && file.length() == 0 ){
            // File.length() is also 0 for a file that does not exist, so missing files are left
            // to the existence check below.
            throw new NetFileCorruptException( file, 
                  GarverenGUIConstants.get("str_Empty_File"));
         }
         String fn = file.getName();
         String extt = "";

         int tmpPos = fn.lastIndexOf(".");
         if(tmpPos >= 0 ){
            extt = fn.substring( tmpPos + 1 ).trim(); // extension
            fn = fn.substring(0, tmpPos);// file name without extension
         }

         ClassInfoList  ciList = new ClassInfoList();

         // Check that the file exists
         if ( !file.exists() ){
            String errMsg = GarverenGUIConstants.get( "str_file_ARG0_not_found", new String[]{file.getAbsolutePath()} );
            throw new FileNotFoundException( errMsg );
         }

         // Is the file an .hkb file? 
         if ( fileType == FILETYPE_HKB )
         {               
            // If hkb, just add hkb file to the class info list
            NetworkNamingPane.legalize( file.getName(), true );
            COM.garveren.HAPI.Class newClass = null;
            try
            {
               // Add hkb file to classInfoList; ask for a password until it fits or the user cancels
               boolean cancelled = false;            
               String password = null;
               boolean ok = false;

               // The first attempt uses a null password. Each ExceptionBadKBPassword asks for a
               // new one, and a null answer from the dialog ends the loop as cancelled.
               while ( !ok && !cancelled )
               {
                  try
                  {
                     Domain domain = new Domain( file.getCanonicalPath(), password );
                     ok = true;
                     ClassInfo ci = new ClassInfo( null, true, domain, 
                           true, 5, file.getCanonicalPath() );
                     ciList.add( ci );
                  }
                  catch( ExceptionBadKBPassword ebkbp )
                  {
                     password = GarverenGUIUtils.getPassword( this, file.getName()  );
                     cancelled = password == null;
                  }
               }
               // A cancelled password prompt returns null, which callers treat as the user
               // cancelling the load.
               if( !cancelled )
                  return ciList;
               return null;
            }
            catch( OutOfMemoryError e )
            {
               try
               {
                  if ( newClass != null )
                     newClass.delete();
                  Runtime rt = Runtime.getRuntime();
                  rt.gc();  
               }
               catch ( ExceptionGarveren eHug ){}
               throw e;  // rethrow
            }
            catch( ExceptionError eError ){
               throw eError;
            }
            catch( Exception e )
            {
               // Unable to parse .hkb file
               throw new NetFileCorruptException( file, e.getMessage() );
            }

         } // END hkb specific


         // ---------------------------------------------------------------------------------------------//
         //------------------------------- PARSE STUFF -------------------------------------------------//
         // ---------------------------------------------------------------------------------------------//

            // The collection that the parsed classes are added to
            final ClassCollection classCollection = GarverenGUIFrame.this.cc;

            // Get all the classes that has been parsed into the collection already (ie. all classes that has been loaded
            // into the current session).
            final ClassList domainClasses = classCollection.getMembers();

            ClassList lastClasses = null;
            final HGUIParseListener parseListener = new HGUIParseListener();
            final HGUIPureClassCollectionParseListener pureParseListener = new HGUIPureClassCollectionParseListener();
            int nrClassesParsed = 0;
            boolean parsedSuccesfully = nrClassesParsed >0;

            //                 //------------------------------------------//
            //                 // PARSING OF CLASS/SUBNET/INSTANCE NET DEF //
            //                 //------------------------------------------//
            try{
               // Close the initial project frame if it is still empty
               if(fn.equals(this.initialProjectName())){
                  final GarverenProjectFrame initialFrame = getInitialProjectFrame();
                  if(initialFrame != null ){
                     if(initialFrame.getNetworkPanel().isEmpty()){
                        initialFrame.doCloseWindow();
                        GarverenGUIFrame.projectFrameList.remove( initialFrame );
                     }
                  }
               }

               //--------------------------------------------------------------------------------//
               // Do the parsing. First parse with {pureParseListener}. Then with {parseListener} if the first fails
               this.setRootLoadPath(file);                  
               try{                  
                  // The pure listener does nothing for referenced classes. If parsing fails with
                  // ExceptionGarveren, the same file is parsed again with parseListener, which loads
                  // each referenced class from the root load path.
                  classCollection.parseClasses(file.getCanonicalPath(), pureParseListener);  
                  lastClasses = classCollection.getMembers();
                  // Counts the classes this parse added. For example, with 2 members before and 5
                  // after, this gives 5-1-2 = 2. It stays 0 when the fallback listener below is
                  // used, so parsedSuccesfully stays false on that path.
                  nrClassesParsed = lastClasses.size()-1 - domainClasses.size();
                  if ( nrClassesParsed != 0 ){
                     parsedSuccesfully = true;
                  }
               }catch(ExceptionGarveren eHug){ 
                  // If our parsing with the HGUIPureClassCollectionParseListener 
                  // fails we go on parsing the file with the listener 
                  // that also loads the referenced classes.
                  classCollection.parseClasses(file.getCanonicalPath(), parseListener);
                  lastClasses = classCollection.getMembers();
               }

               // The file does not define the class named after the file
               if(( nrClassesParsed == 0 ) && ( ! lastClasses.contains( getNetName(file) ) )){
                  try{
                     // Remove classes that was parsed                                                           
                     ClassList parsedClasses = new ClassList();
                     Iterator itOfLastClasses = lastClasses.iterator();
                     while ( itOfLastClasses.hasNext() ){
                        COM.garveren.HAPI.Class current = (COM.garveren.HAPI.Class) itOfLastClasses.next();
                        if( !domainClasses.contains(current) ){
                           try{
                              current.delete();
                           }catch(ExceptionGarveren eHug){ }
                        }
                     }
                  }catch (Exception eDelete){ }
                  throw new NoNetDefFoundException( file, getNetName(file));
               }

               // Add the newly parsed classes to the ClassInfoList
               for ( COM.garveren.HAPI.Class oneClass: lastClasses )
               {
                  if ( !domainClasses.contains( oneClass ) )
                  {
                     // The second argument is true when the pure parse added no classes or when
                     // the fallback listener was used.
                     ClassInfo ci = new ClassInfo(oneClass, !parsedSuccesfully, null,
                        false, 3, this.rootLoadPath+oneClass.getName()+"."+extt );

                     ciList.add( ci );
                  }
               }
            }catch(ExceptionDemo eDemo){
               throw eDemo;
            }catch(NoNetDefFoundException eNNDFound){
               throw eNNDFound;
            }catch( OutOfMemoryError e ){
               // Frees the class named after the file and requests a collection before rethrowing.
               // Errors during this cleanup are ignored so that the OutOfMemoryError itself
               // propagates.
               try{
                  // This might end up with a memory error too!!! 
                  if ( lastClasses != null ){
                     // Remove the class that was parsed.
                     COM.garveren.HAPI.Class classToDel = lastClasses.find( getNetName(file) );
                     classToDel.delete();
                  }
                  Runtime rt = Runtime.getRuntime();
                  rt.gc();  
               }catch ( Exception eDelete ){}
               throw e;  // rethrow
            }catch( ExceptionError eError ){
               throw eError;
            }catch( Exception e ){
               // Try to open the file as a domain

               NetworkNamingPane.legalize( file.getName(), true );
               HGUIParseListener parseListenerNode = new HGUIParseListener();
               COM.garveren.HAPI.Class newClass = null;
               try{

                  // Add the domain to classInfoList
                  Domain domain = new Domain( file.getCanonicalPath(), parseListenerNode );
                  ClassInfo ci = new ClassInfo( null, true, domain, true, 4, 
                        file.getCanonicalPath() );
                  ciList.add( ci );

               }catch( ExceptionDemo eDemo ){
                  throw eDemo;
               }catch( ExceptionError eError ){
                  throw eError;
               }catch( OutOfMemoryError eError ){
                  try{
                     if ( newClass != null )
                        newClass.delete();
                     Runtime rt = Runtime.getRuntime();
                     rt.gc();  
                  }catch ( Exception eEx ){}	
                  throw eError;
               }catch( Exception ee ){
                  // Unable to parse as a domain; report the error found furthest in the file.
                  String errorMessage = parseListener.error;
                  // If both listeners stopped on the same line, the class-parse message is kept.
                  if ( parseListener.line < parseListenerNode.line ){
                     errorMessage = parseListenerNode.error;	
                  } 
                  throw new NetFileCorruptException( file, errorMessage );
               }

            }  // END 2. try 

            return ciList;
         }                        

   /** Creates project frames for the networks in the given file.
    *  @return true if any network was loaded
    */  
   protected boolean createProjectFrames( File file ){ 

      boolean netLoaded = false; // set when at least one network has been loaded
      try{
         // If any of the subnets is already loaded, we simply select it. 
         GarverenProjectFrame selectThis = getProjectFrame(file);

         // Close the initial project frame if it is still empty
         int activeFrameIsNULL = 0;
         final GarverenProjectFrame tmpInitial = getInitialProjectFrame();
         if ( tmpInitial != null ){
            if( tmpInitial.getNetworkPanel().isEmpty() && ! tmpInitial.isClosed() ){
               tmpInitial.doCloseWindow();
               activeFrameIsNULL = 1;
            }
         }

         Vector newFrames = new Vector();
         // When openIt refuses, nothing is loaded, but the file and window lists are still updated
         // and a frame is still selected below.
         if (openIt( selectThis )){
            //-------------------------------------------------------//
            //              LOADING OF SELECTED FILE STARTS HERE     //
            //-------------------------------------------------------//
            ClassInfoList oiList = loadFile( file ); // collects info about file and its subnets 
            if(oiList == null) return false;	     // user cancelled
            ClassInfoList orderedList = oiList.order();
            for ( ClassInfo ci: orderedList ){
               int projs = orderedList.size();

               // Determine whether this subnet is loaded already
               GarverenProjectFrame existing = null;
               if (ci.isClass()){
                  // If {ci} is a class
                  existing = GarverenGUIFrame.getProjectFrame(ci.getCls());
               }
               else {
                  // Otherwise look it up by its path
                  existing = GarverenGUIFrame.getProjectFrame(ci.getPathName(),true);
               }

               // So is the subnet loaded already.
               if (existing != null && existing.equals(selectThis)){
                  // Reload the network into the existing frame
                  selectThis.empty();
                  existing.installNetwork(ci);
                  newFrames.add(existing);
               }
               else if (existing == null){
                  // No frame holds this network yet, so create one
                  GarverenProjectFrame tmpProjectFrame = createProjectFrame(ci);
                  newFrames.add(tmpProjectFrame);
               }

               netLoaded = true;
            }
         }

         GarverenProjectFrame newCurrent = GarverenGUIFrame.getProjectFrame(file);
         if (newCurrent == null)
            newCurrent = GarverenGUIFrame.getProjectFrames().getFirst();
         addFileToFileList(file);
         selectProjectFrame(newCurrent);
         updateWindowsList();

         // Without any loaded network, the file list and window list are updated a second time.
         if (!netLoaded){
            addFileToFileList(file);
            updateWindowsList();
         }

         // Maximize the menu bar if it is minimized and the frame is not iconified
         if ( this.menuIsMinimized() && !newCurrent.isIcon() ){
            maximizeMenuBar();
         }

         // Warn if the network with its instances clashes with CDVT
         NetworkPanel net = newCurrent.getNetworkPanel();
         if (  net.getInstanceNodes().size() > 0 && net.recursiveCDVT() ){
            JOptionPane.showMessageDialog(this,
                 GarverenGUIConstants.get("CDVT_OOBN_CLASH_DESC"), 
                 GarverenGUIConstants.get("CDVT_OOBN_CLASH"), 
                 JOptionPane.ERROR_MESSAGE);
         }

         // Adjust positions of the new frames
         changeFramePositions(newFrames);

      }catch ( FileNotFoundException eFNF ){
         // On any load error, a message is shown and the method returns false without updating the
         // menu item below.
         new GarverenGUIError( eFNF.getMessage() );return false;
      }catch ( WrongExtensionException eBogus ) {
         new GarverenGUIError( eBogus.getMessage() );return false;
      }catch ( NetFileCorruptException eBogus ){
         new GarverenGUIError( eBogus.getMessage() );return false;
      }catch ( NoNetDefFoundException eBogus ){  
         new GarverenGUIError( eBogus.getMessage() );return false;
      }catch( ExceptionError eError ){
         new GarverenGUIError( eError.getMessage() );return false;
      }catch ( Exception eUNK ) {
         new GarverenGUIError( eUNK );return false;
      }

      //Enable (or disable) the menu item in the File menu according to whether the
      //Class Collection contains more than one member
      try{
         // Saving the class collection is enabled only when the collection has more than one
         // member.
         if ( (cc.getMembers()).size() > 1)
         {
            saveClassCollectionAsFileMenuItem.setEnabled(true);
         }
         else{
            saveClassCollectionAsFileMenuItem.setEnabled(false);
         }
      }catch(ExceptionGarveren eHug){
         new GarverenGUIError(eHug);
      }

      return netLoaded;
   }


   /** Determines whether the network of the given frame may be (re)loaded,
    *  asking the user where needed. A null frame means a fresh load.
    */
   private boolean openIt(GarverenProjectFrame frame)
   {
      // An instance of the network exists, so it cannot be reloaded
      if ( frame != null && frame.instanceExists() ){
         JOptionPane.showMessageDialog(this,
               GarverenGUIConstants.get("INSTANCE_EXISTS_CANT_RELOAD"),
               GarverenGUIConstants.get("CANT_RELOAD_NET"), 
               JOptionPane.INFORMATION_MESSAGE);
         return false;
      }

      // The network of the frame contains instances
      if ( frame != null && frame.containsInstances() ){
         // Ask whether the subnetworks should be reloaded as well
         int reloadInstances = JOptionPane.
            showConfirmDialog(this,
                  GarverenGUIConstants.get("RELOAD_NET_CONTAINS_INSTANCES"),
                  GarverenGUIConstants.get("RELOAD_SUBNETS"),
                  JOptionPane.YES_NO_OPTION,
                  JOptionPane.QUESTION_MESSAGE, null);

         // Yes
         if ( reloadInstances == 0 ){
            // When the subnetworks are reloaded as well, the frame and its instances are closed
            // only after no other class is found to contain an instance of them. Any exception
            // refuses the reload.
            try{
               // Check whether the frame and the instances can be closed
               if ( !canCloseFrameAndInstances(frame) ){
                  new GarverenGUIError(
                        GarverenGUIConstants.get("str_unable_reload_because_of_instances"));
                  return false;
               }

               frame.closeRecursively();

               return true;
            }catch ( Exception eUnknown ){
               new GarverenGUIError( 
                     GarverenGUIConstants.get("str_unable_reload_because_of_instances"));
               return false;
            }
         }else{
            if ( !frame.getNetworkPanel().containsUnsavedChanges() ){
               return true;
            }
            else if ( frame.getNetworkPanel().containsUnsavedChanges() ){
               // revertToSaved returning 0 lets the load go ahead; any other value refuses it.
               if ( frame.revertToSaved() == 0 ){
                  return true;
               }
               else {
                  return false;  // user rejected revert
               }
            }
            return false;
         }
      }

      GarverenProjectFrame initialFrame = this.getInitialProjectFrame();
      // If there is no frame to load the net into 
      // or if the frame has been loaded with an empty network
      if ( frame == null || 
           ( initialFrame != null && 
             (initialFrame.equals( frame )
              && ( initialFrame.getNetworkPanel() == null 
                || initialFrame.getNetworkPanel().isEmpty() ))) ){
         return true;
      }

      // If there is no NetworkPanel associated with the frame 
      // or if there is no unsaved changes in the NetworkPanel
      if ( ( frame.getNetworkPanel() == null )
          || !frame.getNetworkPanel().containsUnsavedChanges() ){
         return true;
      }
      // There are unsaved changes; ask the user to revert
      else if ( frame.getNetworkPanel().containsUnsavedChanges() ){
         if ( frame.revertToSaved() == 0 ){
            return true;
         }else{
            return false;  // user rejected revert
         }
      }

      // We should not be able to return from here 
      return false;
   }

   /** Determines whether it is safe to close the frame which contains 
    *  the net that is about to be loaded
    * @return boolean true if the frame can be safely closed
    */
   private boolean canCloseFrameAndInstances(GarverenProjectFrame frame){
      try{
         LinkedList netInstances = frame.networkPanel.getInstanceNets();
         netInstances.add( frame.networkPanel.getHomeClass() ); 

         // The members are walked from last to first in the order given by order(). Any class
         // outside the frame's home class and instance nets that contains an instance of one of
         // them blocks the close.
         ClassList classesToCDVT = cc.getMembers().order();

         // No other class may contain an instance of the classes to be closed
         while( classesToCDVT.size() > 0 ){
            COM.garveren.HAPI.Class current =  classesToCDVT.getLast();

            if ( !netInstances.contains( current ) ){
               Iterator itOfNetInstances = netInstances.iterator();
               while ( itOfNetInstances.hasNext() ){
                  COM.garveren.HAPI.Class oneClass = 
                     (COM.garveren.HAPI.Class)itOfNetInstances.next();
                  if ( GarverenProjectFrame.containsInstanceOf( current, oneClass) ){
                     return false;
                  }
               }
            }
            classesToCDVT.removeLast();
         }
         return true;
      }catch ( Exception e ){ return false; } 
   }

   /** Records the last parse error; referenced classes are not loaded. */
   private class HGUIPureClassCollectionParseListener implements ClassParseListener
   {
      String error;
      int line;

      /**
       * Only the most recent error and its line are kept; each call overwrites both.
       */
      public void parseError(int line, String message)
      {
         this.line = line;	
         this.error = GarverenGUIConstants.get("str_ARG0_in_line_ARG1", new String[]{message, ""+line} );
      }


      public void insertClass(String className, ClassCollection classCollection)
      {

      }
   }

   /** Records the last parse error and loads referenced classes. */
   private class HGUIParseListener implements ClassParseListener
   {
      String error;
      int line;

      public void parseError(int line, String message)
      {
         this.line = line;	
         this.error = GarverenGUIConstants.get( "str_ARG0_in_line_ARG1", 
               new String[]{ message, "" + line } );
      }

      /** Called by the parser for each referenced class. The class is parsed from
       *  <className>.oobn in the root load path or, if that file does not define it,
       *  from <className>.net.
       */         
      public void insertClass(String className, ClassCollection classCollection)
      {
         // A .oobn file is preferred over a .net file. Errors are reported to the user here and
         // are never passed on to the parser.
         try
         {                       
            String oobn = GarverenGUIFrame.this.rootLoadPath+className+".oobn";
            if( netFileExists(oobn) ){
               classCollection.parseClasses(oobn, this);
            }else{
               String net = GarverenGUIFrame.this.rootLoadPath+className+".net";
               if( netFileExists(net) ){
                  classCollection.parseClasses(net, this);
               }else{
                  throw new FileNotFoundException(
                        GarverenGUIConstants.get("str_file_ARG0_net_oobn_not_found",
                           new String[]{""+GarverenGUIFrame.this.rootLoadPath + className}) );
               }
            }
            return;
         }catch( ExceptionGarveren eHug )
         {
            JOptionPane.showMessageDialog( 
                  GarverenGUIFrame.this, GarverenGUIConstants.get("PARSING_OF")+className + 
                  GarverenGUIConstants.get("FAILED")+eHug.getMessage(), 
                  GarverenGUIConstants.get("PARSE_ERROR"), 
                  JOptionPane.INFORMATION_MESSAGE	);
            return;
         }
         catch( FileNotFoundException eFNF )
         { 
            new GarverenGUIError( eFNF.getMessage() );
            return;
         } 
         catch( NoNetDefFoundException eBogus )
         { 
            new GarverenGUIError( eBogus.getMessage() );
            return;
         } 
         catch( IOException eIO ){ 
            new GarverenGUIError(eIO.getMessage());
            return;
         }
      }

      /** Returns true if the file {netName} exists and defines the class named after the file;
          throws a {NoNetDefFoundException} if it defines another class.  */
      private boolean netFileExists(String netName) throws NoNetDefFoundException, IOException{
         File fc = new File(netName);
         String classNameOfNet = GarverenGUIFrame.getNetName(fc);
         if ( !fc.exists() ){
            return false;
         }else{
            BufferedReader br = new BufferedReader(new FileReader(fc));
            try{
               String thisLine;
               // Blank lines and lines whose first token is not "class" are skipped. The first
               // line starting with "class" decides the result: true if its next token is the
               // file's name without extension, an exception if it is any other name. Without such
               // a line the result is false.
               while ((thisLine = br.readLine()) != null ){
                  if( thisLine.trim().equals("") ){
                  }else{
                     StringTokenizer st = new StringTokenizer(thisLine);
                     if ( st.nextToken().equals("class") ){
                        if ( st.nextToken().equals(classNameOfNet) ){
                           return true;
                        }else{
                           // if we get here the class defined in the file is not the one named after the file
                           throw new NoNetDefFoundException(fc,classNameOfNet); 
                        }
                     }
                  }         
               }
               return false;
            }finally{
               // Closes the reader on every exit, including the return and the throw above.
               br.close();
            }
         }

      }

   } // END ParseListener



   /** Places a single project frame on the desktop.
    */
   private void initializeProjectFrame(GarverenProjectFrame newFrame){
      Rectangle newFrameRect = getVacantBounds(newFrame);
      newFrame.setBounds(newFrameRect);
      newFrame.setBackground(Color.white);
      desktop.add(newFrame);              // Adds the project frame to the desktop
      newFrame.setVisible(true);
      GarverenGUIFrame.projectFrameList.add(newFrame); //<-- Adds the project frame to the shared project frame list
      // The menu bar is maximized when the first project frame appears. When a second frame
      // appears, the instance node tool of the first frame is updated.
      if ( GarverenGUIFrame.projectFrameList.size() == 1 ){
         maximizeMenuBar();
      }
      if (GarverenGUIFrame.projectFrameList.size() == 2){
         NetworkPanel  net = (GarverenGUIFrame.projectFrameList.getFirst()).getNetworkPanel();
         if (net != null)
            net.updateInstanceNodeTool();
         net = null;
      }

   } 

   /** Initializes a vector of project frames. Several frames are placed on
    *  their own desktop inside an internal frame.
    */         
   private void initializeClassCollectionFrame(Vector<GarverenProjectFrame> projectFrameParam)
   {
      // A single frame goes straight onto the main desktop. Several frames share a new desktop
      // inside one internal frame, which is added to the main desktop.
      if ( projectFrameParam.size() == 1 )
      {
         GarverenProjectFrame newProjectFrame = (GarverenProjectFrame)projectFrameParam.get(0);
         initializeProjectFrame(newProjectFrame);
      }
      else
      {
         JDesktopPane newDesktop = new JDesktopPane();
         newDesktop.setDragMode(preferences.drag_mode);

         // Set a back ground color                                                                 
         newDesktop.setBackground(GarverenGUIConstants.BACKGROUND_COLOR);
         JInternalFrame frame = new JInternalFrame("TEST", true, true, true);
         frame.setSize(new Dimension(300, 300));
         frame.setOpaque(true);

         for (Iterator it = projectFrameParam.iterator(); it.hasNext();) {
            GarverenProjectFrame newFrame = 
               (GarverenProjectFrame)it.next();
            if (newFrame != null) {
               // Set the bounds                                                                  
               Rectangle newFrameRect = getVacantBounds(newFrame);
               newFrame.setBounds(newFrameRect);

               // Set a back ground color
               newFrame.setBackground(Color.white);

               newDesktop.add(newFrame);
               //Show this frame                                              
               newFrame.setVisible(true);

               // These frames are also added to the shared list, with the same first-frame and
               // second-frame updates as for a single frame.
               GarverenGUIFrame.projectFrameList.add(newFrame); //<-- Adds the frame
               // to the project list                                          
               if ( GarverenGUIFrame.projectFrameList.size() == 1 ){
                  maximizeMenuBar();
               }

               if (GarverenGUIFrame.projectFrameList.size() == 2){
                  NetworkPanel  npFirst = (GarverenGUIFrame.projectFrameList.getFirst()).getNetworkPanel();
                  if (npFirst != null)
                     npFirst.updateInstanceNodeTool();
                  npFirst = null;
               }
            }
         }

         // Show the new desktop in an internal frame
         frame.setContentPane(newDesktop);

         frame.setVisible(true);
         desktop.add(frame);
      }
   }

   /** Finds bounds for a new project frame. The frame gets 3/4 of the desktop size
    *  and is moved diagonally in steps of 25 pixels until no other project frame starts
    *  at the same position; after 100 tries it is put at the origin. The bounds are
    *  shrunk to fit the desktop.
    */
   private Rectangle getVacantBounds(GarverenProjectFrame pf){
      Dimension desktopSize = desktopManager.getPreferredDesktopSize();
      int newFrameWidth = (int)(desktopSize.getWidth() * 0.75);
      int newFrameHeight = (int)(desktopSize.getHeight() * 0.75);
      Rectangle newFrameRect = new Rectangle(0,0,newFrameWidth,newFrameHeight);
      int largeFrameTopLeftX = 0;
      int largeFrameTopLeftY = 0;
      double progressiveIncrement = 0.0;

      boolean emptyEnough = false;
      int i = 0;
      // Tries up to 100 offsets. A candidate is taken when no existing project frame has its
      // top-left corner exactly there; overlap is not checked.
      while ( i < 100 ){
         emptyEnough = true;
         for ( Iterator it = GarverenGUIFrame.projectFrameList.iterator(); it.hasNext(); ){
            GarverenProjectFrame p = (GarverenProjectFrame)it.next();
            // newFrameRect is only scratch space during the search; its final location is set
            // after the loop.
            newFrameRect.setLocation(p.getLocation());

            if ( newFrameRect.x == largeFrameTopLeftX && newFrameRect.y == largeFrameTopLeftY ){
               emptyEnough = false;
               break;
            }
         }
         if ( emptyEnough ){
            break;
         }else{
            // the new frame would reach past the desktop
            if ( largeFrameTopLeftX+newFrameWidth > desktopSize.getWidth() ||
                  largeFrameTopLeftY+newFrameHeight > desktopSize.getHeight() 
                  ){
               // start over, alternating between a half step offset and the origin
               if ( (int)progressiveIncrement == (int)(progressiveIncrement+0.5) ){
                  progressiveIncrement = 0.5;
               }else{
                  progressiveIncrement = 0;
               }
            } 
            // the new frame fits; take the next step
            else{
               progressiveIncrement++;
            }
            largeFrameTopLeftX = (int)(progressiveIncrement * 25);
            largeFrameTopLeftY = (int)(progressiveIncrement * 25); 
         }
         i++;
      }

      // i < 100 means the loop broke on a free position.
      if( i < 100 ){
         newFrameRect.x = largeFrameTopLeftX;
         newFrameRect.y = largeFrameTopLeftY;
      }else{
         newFrameRect.y = 0;
         newFrameRect.x = 0;
      }
      // Shrinks the width so the frame ends at the desktop edge. For example, x = 225, width 600
      // and desktop width 800 give 600 + (800 - 825) = 575. The height is handled the same way.
      if ( newFrameRect.x+newFrameRect.width > desktopSize.width ){
         newFrameRect.width = 
            newFrameRect.width  + ( desktopSize.width - (newFrameRect.x+newFrameRect.width) ); 
      }
      if ( newFrameRect.y+newFrameRect.height > desktopSize.height ){
         newFrameRect.height = 
            newFrameRect.height  + ( desktopSize.height - (newFrameRect.y+newFrameRect.height) ); 
      }

      return newFrameRect;
   }

   /**
    * Returns the first frame in the shared list whose network name equals the initial project
    * name, or null if there is none.
    */
   protected GarverenProjectFrame getInitialProjectFrame(){
      for ( Iterator itOfProjectFrameList = GarverenGUIFrame.projectFrameList.iterator(); itOfProjectFrameList.hasNext(); ){
         GarverenProjectFrame oldFrame = (GarverenProjectFrame)itOfProjectFrameList.next();
         if ( oldFrame.getNetName().equals( initialProjectName() ) ){
            return oldFrame;
         }
      }
      return null;
   }


   /** Returns the name of the file in which the net definitions are contained. I.e.
         the name of the file without extension.
       */
   private static String getNetName( File inFile ){
      String fileName = inFile.getName();
      int tmpPos = fileName.lastIndexOf(".");
      if ( tmpPos < 0){
         return fileName;
      }else{
         return fileName.substring( 0, tmpPos );
      }

   }

}
