/*
 * Swing actions for the File and Edit menus and tools of the main window, each a static nested
 * subclass of GarverenAction. Most constructors take a label and a long description from
 * GarverenGUIConstants and an icon from the classpath, and keep the frame or panel they act on. On
 * activation, actionPerformed resolves a target (a held panel, a held frame, or the desktop's
 * selected GarverenProjectFrame), calls into it, and then reports success to the status bar or
 * shows failures through GarverenGUIError. Several actions reach the static Garveren.mainFrame
 * instead of a stored frame. Case loading tries a single-case parse first and falls back to a
 * multi-case parse, with one CaseOrDataParseListener comparing the errors from both attempts.
 */
package COM.garveren.HGUI;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ParseListener;
import java.awt.event.ActionEvent;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

/**
 * This class handles all events for GarverenGUIFrame.
 */
public class GarverenGUIEventHandler  {
    
    
    protected GarverenGUIFrame guiFrame;
    
    
    //////-----FILE------/////////////////////////////////////////////////////


    static class MENU_FILE_Print_ComponentTreeAction extends GarverenAction {
        
        /**
         * Tree handed to the printer together with its own project frame; it is set once by the
         * constructor.
         */
        ComponentTree compTree = null;
        
        // constructor
        public MENU_FILE_Print_ComponentTreeAction( ComponentTree tree ) {
            // ClassLoader.getSystemResource looks up the icon on the system classpath, so
            // icons/print.gif must be reachable there.
            super( GarverenGUIConstants.get( "MENU_FILE_Print_ComponentTree" ), new ImageIcon( ClassLoader.getSystemResource("icons/print.gif") ) );
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get( "MENU_FILE_Print_ComponentTree_LONG_DESC" ) );
            compTree = tree;
        }
        
        // listener for MENU_FILE_Print_ComponentTreeAction
        public void actionPerformed( ActionEvent evtn ) {
            // The printer dialog is owned by the main frame and is centred over it.
            COM.garveren.HGUI.Printer printer = new COM.garveren.HGUI.Printer( Garveren.mainFrame );
            printer.pack();
            // Centring: x = frameX + frameWidth/2 - prefWidth/2, and likewise for y; for a frame
            // at x=100 that is 800 wide and a 300-wide printer, x = 100 + 400 - 150 = 350.
            printer.setLocation( Garveren.mainFrame.getX()+Garveren.mainFrame.getWidth()/2-printer.getPreferredSize().width/2, Garveren.mainFrame.getY()+Garveren.mainFrame.getHeight()/2-printer.getPreferredSize().height/2 );

            // The status bar is updated only if printing returns normally; any Exception becomes
            // an error dialog built from its message.
            try {
                printer.printComponentTree( compTree, compTree.getGarverenProjectFrame() );
                resultDescToStatusBar( this );
            }
            catch( Exception x ) {
                new COM.garveren.HGUI.GarverenGUIError( GarverenGUIConstants.get("str_unable_to_print_ARG0", new String[] { x.getMessage() } ) );
            }
        }
    }




    /**
     * Action tied to one fixed File, with an empty label; opening that file builds project frames
     * for it.
     */
    static class MENU_FILE_Choose_File_Action extends GarverenAction {
        
        GarverenGUIFrame guiFrame = null;
        File file = null;
        
        // constructor
        public MENU_FILE_Choose_File_Action( GarverenGUIFrame f, File fi ) {
            super( "" );
            guiFrame = f;
            file = fi;
            
            // Only the first character of DESC_SEP_CHAR is used; an empty constant would make
            // charAt(0) throw and abort the constructor.
            char sep = GarverenGUIConstants.get( "DESC_SEP_CHAR" ).charAt(0);
            // The long description is the canonical path followed by three separator characters.
            // getCanonicalPath can throw IOException, which is swallowed, and then no long
            // description is set.
            try {
                putValue( Action.LONG_DESCRIPTION, file.getCanonicalPath()+sep+sep+sep );
            }
            catch( Exception x ) {
            }
        }
        
        // listener for MENU_FILE_Choose_File_Action
        public void actionPerformed( ActionEvent evtn ) {
            try {
                // Only OutOfMemoryError is caught here, and its message is joined with a localized
                // hint. Any other exception from createProjectFrames propagates to the caller.
                guiFrame.createProjectFrames( file );
                // The status text gets the path as it was given, not the canonical one used in the
                // description.
                resultDescToStatusBar( this, ": "+file.getPath() );
            }
            catch( OutOfMemoryError e ) {
                new GarverenGUIError( e.getMessage()+GarverenGUIConstants.get("str_jvm_ran_out_of_mem") );
            }
        }
    }




    static class MENU_FILE_ExitAction extends GarverenAction {
        
        /**
         * Frame whose closeFrame runs when Exit fires; the constructor sets it.
         */
        GarverenGUIFrame guiFrame = null;
        
        // constructor
        public MENU_FILE_ExitAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_FILE_Exit" ), new ImageIcon( ClassLoader.getSystemResource("icons/empty.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Exit_LONG_DESC") );
        }
        
        // listener for MENU_FILE_ExitAction
        public void actionPerformed( ActionEvent evtn ) {
            guiFrame.closeFrame();
        }
    }




    /**
     * Opens a SimulateCasesPane for the domain of the currently selected project frame.
     */
    static class MENU_FILE_SimulateCasesAction extends GarverenAction {
        
        GarverenGUIFrame guiFrame = null;
        
        // constructor
        public MENU_FILE_SimulateCasesAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"), new ImageIcon( ClassLoader.getSystemResource("icons/simulate.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Simulate_LONG_DESC") );
        }
        
        // listener for MENU_FILE_SimulateCasesAction
        public void actionPerformed( ActionEvent evt ) {
            // A GarverenProjectFrame must be selected. With no selection, the lookup of beliefBars
            // fails with a NullPointerException.
            GarverenProjectFrame selectedFrame = (GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();

            // The domain comes straight from the beliefBars field of the selected frame and is
            // passed into the new pane along with the main frame.
            Domain domain = selectedFrame.beliefBars.getDomain();
            SimulateCasesPane simulatePane = new SimulateCasesPane( domain, guiFrame );

            // set up the SimulateCasesPane frame
            int xPos = guiFrame.getWidth()/2-simulatePane.getPreferredSize().width/2;
            // Centring uses preferred size relative to guiFrame; for a 1000x700 frame and a
            // 400x300 pane, xPos = 500 - 200 = 300 and yPos = 350 - 150 = 200, both offset by the
            // frame's origin.
            int yPos = guiFrame.getHeight()/2-simulatePane.getPreferredSize().height/2;
            simulatePane.setLocation( guiFrame.getX()+xPos, guiFrame.getY()+yPos );
            
            // pack runs after setLocation and sizes the pane without moving it, so the centring
            // above depends on the preferred size matching the packed size.
            simulatePane.pack();
            simulatePane.setVisible( true );
            
            resultDescToStatusBar( this );
        }
    }




    /**
     * Loads evidence from a file into the selected project's domain, either as one case or as a
     * file of several cases.
     */
    static class MENU_FILE_Load_CaseAction extends GarverenAction {
        
        // constructor
        public MENU_FILE_Load_CaseAction() {
            super( GarverenGUIConstants.get("MENU_FILE_Load_Case"), new ImageIcon( ClassLoader.getSystemResource("icons/empty.gif") ) );
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Load_Case_LONG_DESC") );
        }
        
        // listener for MENU_FILE_Load_CaseAction
        public void actionPerformed( ActionEvent evt ) {
            try {
                // Starts in the most recently used case file; the save action builds the same
                // loader with only the last argument changed.
                GarverenFileLoader fileLoader = new GarverenFileLoader( 9, Garveren.mainFrame.getMostRecentCaseFile(), 0 );
                int status = fileLoader.showOpenDialog( Garveren.mainFrame );
                // On cancel or error status nothing happens and no status text is written.
                if( status == JFileChooser.APPROVE_OPTION ) {
                    File file = fileLoader.getSelectedFile();
                    // The most recent case file is recorded before parsing, so it changes even
                    // when the parse then fails.
                    Garveren.mainFrame.setMostRecentCaseFile( file );
                    
                    BeliefBarPanel beliefBarPanel = Garveren.mainFrame.getSelectedProjectFrame().getBeliefBarPanel();
                    Domain domain = beliefBarPanel.getDomain();
                    // One listener serves both parse attempts, so the multi-case parse's errors
                    // can be compared with those from the single-case parse.
                    ParseListener parseListener = new CaseOrDataParseListener();
                    boolean singleCase = true;
                    try {
                        // An ExceptionParse here is not an error by itself: it only switches to
                        // the multi-case path below.
                        domain.parseCase( file.getAbsolutePath(), parseListener );
                    }
                    catch( ExceptionParse x ) {
                        singleCase = false;
                    }
                    if( singleCase == true ) {
                        // A single parsed case is turned into a stored case from the evidence now
                        // entered, and the plain file name becomes its case name.
                        GarverenGUIUtils.createCaseFromEnteredEvidence( domain );
						
                        Garveren.mainFrame.getSelectedProjectFrame().addCaseName( file.getName() );
                    }
                    else {
                        // Count taken before parseCases so the code can tell whether any cases
                        // were added. If parseCases throws ExceptionParse, the outer catch ignores
                        // it, because the listener has already shown the dialog.
                        int oldNumberOfCases = domain.getNumberOfCases();
                        
                        // file might contain several cases
                        domain.parseCases( file.getAbsolutePath(), parseListener );
                        GarverenProjectFrame selectedFrame = Garveren.mainFrame.getSelectedProjectFrame();
                        int i = 1;
                        // Pads the frame's case-name list up to the domain's case count. With 2
                        // names and 5 cases after loading data.txt, it adds data.txt_1, data.txt_2
                        // and data.txt_3. The suffix always restarts at 1 on each load.
                        while( selectedFrame.getCaseNames().size() < domain.getNumberOfCases() ) {
                            selectedFrame.addCaseName( file.getName()+"_"+i );
                            i += 1;
                        }

                        // If the file added no cases, no case is entered and the current evidence
                        // is kept.
                        if( oldNumberOfCases < domain.getNumberOfCases() ) {
                            // some new cases has been added. Enter the first new case.
                            domain.enterCase( oldNumberOfCases );
                        }
                    }
                    
                    // Propagation runs before update so the belief bars draw beliefs that already
                    // reflect the loaded evidence.
                    beliefBarPanel.propagateIfNecessary();
                    beliefBarPanel.update();
                    
                    NetworkPanel networkPanel = Garveren.mainFrame.getSelectedProjectFrame().getNetworkPanel();
                                        
                    // Button and menu states are refreshed after the domain has changed, then the
                    // network is repainted.
                    networkPanel.updateButtonAndMenuStates();
                    
                    networkPanel.repaint();
                    
                    resultDescToStatusBar( this, ": "+file.getAbsolutePath() );
                }
            }
            catch( ExceptionParse e ) {
                // nop
            }
            catch( ExceptionIO x ) {
                // I/O failures show only the exception message; any other exception is passed
                // whole to GarverenGUIError.
                new GarverenGUIError( x.getMessage() );
            }
            catch( Exception ex ) {
                new GarverenGUIError( ex );
            }
        }
    }

    /**
     * Merges the errors from the case-file attempt and the data-file attempt into one dialog. The
     * first call to parseError only records its line and message and shows nothing; a later call
     * shows one dialog chosen by comparing its line with the recorded line.
     */
    static class CaseOrDataParseListener implements ParseListener {
        /**
         * Message, line and flag of the first reported error; they are never reset, so every later
         * call compares against that first error.
         */
        String errMsg = "";
        int line = 0;
        boolean errors = false;
        
        public CaseOrDataParseListener() {}
        
        public void parseError( int lineNo, String msg ) {
            if( errors == false ) {
                line = lineNo;
                errMsg = msg;
                errors = true;
            }
            else if( lineNo > line ) {
                // try data file on current line
                new GarverenGUIError( GarverenGUIConstants.get("str_error_in_data_file_line_ARG0_lb_ARG1",new String[]{ ""+lineNo, msg } ) );
            }
            else if( lineNo < line ) {
                // return the old error message (from case file)
                new GarverenGUIError( GarverenGUIConstants.get("str_error_in_case_file_line_ARG0_lb_ARG1",new String[]{ ""+line, errMsg } ) );
            }
            else if( lineNo == line ) {
                // Make it "case or data file"
                if( errMsg.equals(msg) ) {
                    // error in both: only report one error
                    new GarverenGUIError( GarverenGUIConstants.get("str_error_in_file_line_ARG0_lb_ARG1",new String[]{ ""+lineNo, msg } ) );
                }
                else {
                    // This branch reports the stored first line and message, not the arguments of
                    // this call.
                    new GarverenGUIError( GarverenGUIConstants.get("str_error_in_case_lb_or_lb_data_file_line_ARG0_lb_ARG1",new String[]{ ""+line, errMsg } ) );
                }
            }
        }
    }


    
    
    /**
     * Saves the selected domain's current case to a file chosen in a save dialog.
     */
    static class MENU_FILE_Save_CaseAction extends GarverenAction {
        
        // constructor
        public MENU_FILE_Save_CaseAction() {
            super( GarverenGUIConstants.get("MENU_FILE_Save_Case"), new ImageIcon( ClassLoader.getSystemResource("icons/empty.gif") ) );
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Case_LONG_DESC") );
        }
        
        // listener for MENU_FILE_Save_CaseAction
        public void actionPerformed( ActionEvent evt ) {
            try {
                // Same loader as for loading, starting in the most recent case file, but with a
                // different last argument and opened as a save dialog.
                GarverenFileLoader fileLoader = new GarverenFileLoader( 9, Garveren.mainFrame.getMostRecentCaseFile(), 5 );
                int status = fileLoader.showSaveDialog( Garveren.mainFrame );
                if( status == JFileChooser.APPROVE_OPTION ) {
                    File file = fileLoader.getSelectedFile();
                    // The most recent case file is updated before saveCase, so it changes even if
                    // saving fails.
                    Garveren.mainFrame.setMostRecentCaseFile( file );
                    
                    GarverenProjectFrame selectedFrame = Garveren.mainFrame.getSelectedProjectFrame();

                    // saveCase receives the absolute path; any exception from it, or from a
                    // missing selected frame, is shown as an error dialog.
                    selectedFrame.getBeliefBarPanel().getDomain().saveCase( file.getAbsolutePath() );
                    
                    resultDescToStatusBar( this, ": "+file.getAbsolutePath() );
                }
            }
            catch( Exception ex ) {
                new GarverenGUIError( ex );
            }
        }
    }
    
    
    
    
    
    
    //////-----EDIT------/////////////////////////////////////////////////////
    
    static class MENU_EDIT_CutAction extends GarverenAction {
        
        /**
         * Set only by the panel constructor. When it is null, the target is the selected desktop
         * frame, looked up each time the action fires.
         */
        NetworkPanel panel = null;
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_CutAction(GarverenGUIFrame f) {
            super( GarverenGUIConstants.get("MENU_EDIT_Cut"), new ImageIcon( ClassLoader.getSystemResource("icons/cut.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Cut_LONG_DESC") );
        }
        
        /**
         * Panel-bound variant: it targets one fixed panel, takes guiFrame from that panel, and
         * sets no long description.
         */
        public MENU_EDIT_CutAction(NetworkPanel p) {
            super( GarverenGUIConstants.get("MENU_EDIT_Cut"), new ImageIcon( ClassLoader.getSystemResource("icons/cut.gif") ) );
            panel = p;
            guiFrame = p.guiFrame;
        }
        
        public void actionPerformed(ActionEvent evt) {
            // A missing or non-project selected frame throws inside this try, so it ends in an
            // error dialog rather than escaping.
            try {
                if( panel != null ) {
                    panel.cutSelectedNodes();
                }
                else {
                    ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel().cutSelectedNodes();
                }
            }
            catch( Exception ex ) {
                new GarverenGUIError( ex );
            }
        }
    }
    
    
    
    
    
    static class MENU_EDIT_CopyAction extends GarverenAction {
        
        /**
         * Null for the frame-bound variant; actionPerformed then looks up the selected frame's
         * panel each time.
         */
        NetworkPanel panel = null;
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_CopyAction(GarverenGUIFrame f) {
            super( GarverenGUIConstants.get("MENU_EDIT_Copy"), new ImageIcon( ClassLoader.getSystemResource("icons/copy.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Copy_LONG_DESC") );
        }
        
        /**
         * Binds the action to one panel and takes guiFrame from it; no long description is set
         * here.
         */
        public MENU_EDIT_CopyAction(NetworkPanel p) {
            super( GarverenGUIConstants.get("MENU_EDIT_Copy"), new ImageIcon( ClassLoader.getSystemResource("icons/copy.gif") ) );
            panel = p;
            guiFrame = p.guiFrame;
        }
        
        public void actionPerformed(ActionEvent evt) {
            try {
                if( panel != null ) {
                    panel.copySelectedNodes();
                }
                else {
                    ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel().copySelectedNodes();
                }
            }
            catch( Exception ex ) {
                new GarverenGUIError( ex );
            }
        }
    }
    
    
    
    
    static class MENU_EDIT_PasteAction extends GarverenAction {
        
        /**
         * Null for the frame-bound variant, as in the cut and copy actions.
         */
        NetworkPanel panel = null;
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_PasteAction(GarverenGUIFrame f) {
            super( GarverenGUIConstants.get("MENU_EDIT_Paste"), new ImageIcon( ClassLoader.getSystemResource("icons/paste.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Paste_LONG_DESC") );
        }
        
        /**
         * Pasting from this variant always targets the given panel, whatever desktop frame is
         * selected.
         */
        public MENU_EDIT_PasteAction(NetworkPanel p) {
            super( GarverenGUIConstants.get("MENU_EDIT_Paste"), new ImageIcon( ClassLoader.getSystemResource("icons/paste.gif") ) );
            panel = p;
            guiFrame = p.guiFrame;
        }
        
        public void actionPerformed(ActionEvent evt) {
            try {
                if( panel != null ) {
                    // Pastes whatever nodes are buffered; any exception from the paste becomes an
                    // error dialog.
                    panel.pasteBufferedNodes();
                }
                else {
                    ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame()).getNetworkPanel().pasteBufferedNodes();
                }
            }
            catch( Exception ex ) {
                new GarverenGUIError( ex );
            }
        }
    }
    
    
    
    
    /**
     * Deletes the selected objects in the project frame selected on the static main frame's
     * desktop.
     */
    static class MENU_EDIT_DeleteAction extends GarverenAction {
        
        public MENU_EDIT_DeleteAction( GarverenGUIFrame frame ) {
            super( GarverenGUIConstants.get("MENU_EDIT_Delete"), new ImageIcon( ClassLoader.getSystemResource("icons/delete.gif") ) );
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Delete_LONG_DESC") );
        }
        
        public void actionPerformed( ActionEvent evt ) {
            // Any exception, including a failed cast or a null selection, is shown through
            // GarverenGUIError.
            try {
                ((GarverenProjectFrame)Garveren.mainFrame.desktop.getSelectedFrame()).getNetworkPanel().deleteSelectedObjects();
            }
            catch( Exception ex ) {
                new GarverenGUIError( ex );
            }
        }
    }




    static class MENU_EDIT_Reverse_LinkAction extends GarverenAction {
        
        /**
         * Frame whose desktop supplies the selected project frame when a link is reversed.
         */
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_Reverse_LinkAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_EDIT_Reverse_Link" ),
                   new ImageIcon( ClassLoader.getSystemResource("icons/dblarrow.gif") ) );
            guiFrame = f;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Reverse_Link_LONG_DESC") );
        }
        
        public void actionPerformed(ActionEvent evt) {
            // The cast and lookup run outside the try, so they throw if no project frame is
            // selected. Only ExceptionGarveren is turned into an error dialog.
            GarverenProjectFrame selectedFrame = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame());
            try {
                selectedFrame.getNetworkPanel().reverseSelectedLink();
            }
            catch( ExceptionGarveren exh ) {
                new GarverenGUIError( exh );
            }
        }
    }
    
    
    
    
    static class MENU_EDIT_Add_StateAction extends GarverenAction {
        
        /**
         * Frame whose desktop supplies the selected project frame when a state is added.
         */
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_Add_StateAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_EDIT_Add_State" ),
                   new ImageIcon( ClassLoader.getSystemResource("icons/plus.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get( "MENU_EDIT_Add_State_LONG_DESC" ) );
        }
        
        // listener for MENU_EDIT_Add_StateAction
        public void actionPerformed(ActionEvent evt) {
            // The cast and lookup run outside the try, so only ExceptionGarveren from adding the
            // state is shown as an error dialog.
            GarverenProjectFrame selectedFrame = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame());
            try {
                selectedFrame.getNetworkPanel().addStateToRelevantNode();
            }
            catch( ExceptionGarveren exh ) {
                new GarverenGUIError( exh );
            }
        }
    }
    
    
    
    
    static class MENU_EDIT_Delete_StateAction extends GarverenAction {
        
        /**
         * Frame whose desktop supplies the selected project frame when a state is deleted.
         */
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_Delete_StateAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_EDIT_Delete_State" ),
                   new ImageIcon( ClassLoader.getSystemResource("icons/minus.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get( "MENU_EDIT_Delete_State_LONG_DESC" ) );
        }
        
        // listener for MENU_EDIT_Delete_StateAction
        public void actionPerformed(ActionEvent evt) {
            // The cast and lookup run outside the try, so only ExceptionGarveren from deleting the
            // state is shown as an error dialog.
            GarverenProjectFrame selectedFrame = ((GarverenProjectFrame)guiFrame.desktop.getSelectedFrame());
            try {
                selectedFrame.getNetworkPanel().deleteStateFromRelevantNode();
            }
            catch( ExceptionGarveren exh ) {
                new GarverenGUIError( exh );
            }
        }
    }




    static class MENU_EDIT_Select_ToolAction extends GarverenAction {
        
        /**
         * When non-null, this frame is used instead of the desktop's selected frame.
         */
        GarverenProjectFrame projectFrame = null;
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_Select_ToolAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_EDIT_Select_Tool" ),
                   new ImageIcon( ClassLoader.getSystemResource("icons/arrow.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get( "MENU_EDIT_Select_Tool_LONG_DESC" ) );
        }
        
        public void actionPerformed(ActionEvent evt) {
            
            // The held projectFrame takes precedence over the current desktop selection.
            GarverenProjectFrame selectedFrame = (projectFrame != null ? projectFrame : (GarverenProjectFrame)guiFrame.desktop.getSelectedFrame());
            
            // The toolbar button is found by the key "SelectTool" and set selected, so the toolbar
            // shows the mode that was just set.
            AbstractButton selectButton = selectedFrame.getEditButton( "SelectTool" );
            // edit mode 0: select tool
            selectedFrame.getNetworkPanel().setEditMode( 0 );
            // Unlike the node tools, the select tool sets its mode without checking isInEditMode.
            selectButton.setSelected( true );
            
            resultDescToStatusBar( this, false );
        }
    }




    static class MENU_EDIT_Discrete_Chance_ToolAction extends GarverenAction {
        
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_Discrete_Chance_ToolAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_EDIT_Discrete_Chance_Tool" ),
                   new ImageIcon( ClassLoader.getSystemResource("icons/dnode.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get( "MENU_EDIT_Discrete_Chance_Tool_LONG_DESC" ) );
        }
        
        public void actionPerformed(ActionEvent evt) {
            NetworkPanel networkPanel = guiFrame.getSelectedProjectFrame().getNetworkPanel();
            
            // Outside edit mode the tool does nothing: neither the mode nor the status bar
            // changes.
            if( networkPanel.isInEditMode() == false ) return;
            
            // Edit mode 1 is the mode used for this tool.
            networkPanel.setEditMode( 1 );
            
            resultDescToStatusBar( this, false );
        }
    }




    static class MENU_EDIT_Continuous_Chance_ToolAction extends GarverenAction {
        
        GarverenProjectFrame projectFrame = null;
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_Continuous_Chance_ToolAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_EDIT_Continuous_Chance_Tool" ),
                   new ImageIcon( ClassLoader.getSystemResource("icons/cnode.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get( "MENU_EDIT_Continuous_Chance_Tool_LONG_DESC" ) );
        }
        
        public void actionPerformed(ActionEvent evt) {
            NetworkPanel networkPanel = guiFrame.getSelectedProjectFrame().getNetworkPanel();
            
            // Outside edit mode the action returns without changing the mode or the status bar.
            if( networkPanel.isInEditMode() == false ) return;
            
            networkPanel.setEditMode( 2 );
            
            resultDescToStatusBar( this, false );
        }
    }




    static class MENU_EDIT_Link_ToolAction extends GarverenAction {
        
        GarverenProjectFrame projectFrame = null;
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_Link_ToolAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_EDIT_Link_Tool" ),
                   new ImageIcon( ClassLoader.getSystemResource("icons/edge.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get( "MENU_EDIT_Link_Tool_LONG_DESC" ) );
        }
        
        public void actionPerformed(ActionEvent evt) {
            NetworkPanel networkPanel = guiFrame.getSelectedProjectFrame().getNetworkPanel();
            
            // Mode 3 is set without the isInEditMode check that the node tools make.
            networkPanel.setEditMode( 3 );
            
            resultDescToStatusBar( this, false );
        }
    }




    static class MENU_EDIT_Utility_ToolAction extends GarverenAction {
        
        GarverenProjectFrame projectFrame = null;
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_Utility_ToolAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_EDIT_Utility_Tool" ),
                   new ImageIcon( ClassLoader.getSystemResource("icons/utility.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get( "MENU_EDIT_Utility_Tool_LONG_DESC" ) );
        }
        
        public void actionPerformed(ActionEvent evt) {
            NetworkPanel networkPanel = guiFrame.getSelectedProjectFrame().getNetworkPanel();

            // Outside edit mode the action returns early.
            if( networkPanel.isInEditMode() == false ) return;
            
            // Edit mode 4 is the mode used for this tool.
            networkPanel.setEditMode( 4 );
            
            resultDescToStatusBar( this, false );
        }
    }




    static class MENU_EDIT_Decision_ToolAction extends GarverenAction {
        
        GarverenProjectFrame projectFrame = null;
        GarverenGUIFrame guiFrame = null;
        
        public MENU_EDIT_Decision_ToolAction( GarverenGUIFrame f ) {
            super( GarverenGUIConstants.get( "MENU_EDIT_Decision_Tool" ),
                   new ImageIcon( ClassLoader.getSystemResource("icons/decision.gif") ) );
            guiFrame = f;
            putValue( Action.LONG_DESCRIPTION, GarverenGUIConstants.get( "MENU_EDIT_Decision_Tool_LONG_DESC" ) );
        }
        
        public void actionPerformed(ActionEvent evt) {
            NetworkPanel networkPanel = guiFrame.getSelectedProjectFrame().getNetworkPanel();
            
            // Outside edit mode the action returns early, as for the other node tools.
            if( networkPanel.isInEditMode() == false ) return;
            
            // Edit mode 5 is the mode used for this tool; the status bar is updated only after the
            // mode is set.
            networkPanel.setEditMode( 5 );
            
            resultDescToStatusBar( this, false );
        }
    }

}
