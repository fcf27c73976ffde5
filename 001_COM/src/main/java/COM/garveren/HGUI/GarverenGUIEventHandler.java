package COM.garveren.HGUI;
import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import java.awt.Cursor;
import java.awt.Point;
import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.tree.TreePath;

/**
 *
 * This class implements all menu option on the Menu and Tool Bars
 */
@SuppressWarnings({"unchecked"})
public class GarverenGUIEventHandler {

    /**
     * The GUI frame, if it is the main menu - i.e. when no projects are loaded and guiFrame is created independently<br>
     * <CODE>guiFrame</CODE> is null, if the contextual menu is used in the Project Explorer
     */
    protected GarverenGUIFrame guiFrame;
    
    /** The project frame to the contextual menu if the TreeExplorer menu is used*/
    protected GarverenNetworkFrame projectFrame;
    
    // Static, so one counter is shared by every handler for the whole run of the program.
    private static int newDataSetIncrementer = 0;

    /**
     * Contructor that sets the GUI frame explicitly.
     *
     * @param gf - the GUI frame
     */
    public GarverenGUIEventHandler(GarverenGUIFrame gf) {
        // Exactly one of guiFrame and projectFrame is set per handler; the other stays null.
        this.guiFrame = gf;
    }
    
    /**
     * Contructor that sets the project frame explicitly.
     *
     * @param pf - the project frame
     */
    public GarverenGUIEventHandler(GarverenNetworkFrame pf) {
        this.projectFrame = pf;
    }

	

	
	/**
	 * List the given BeliefBarNode with the supplied list, and to that list
	 * recursively adds every childnode that does not have an associated real node
	 * 
	 * @param bbn
	 * @param list
	 */
	private static void getChildNodesRecursively(BeliefBarNode bbn,
			List<TreePath> list) {

		// Only descendants are added, never bbn itself. The order is depth-first with each parent
		// before its children.
		Enumeration en = bbn.children();
		while (en.hasMoreElements()) {
			BeliefBarNode child = (BeliefBarNode) en.nextElement();
			list.add(new TreePath(child.getPath()));
			// Children that have a real node are listed, but their subtrees are not searched.
			if (child.node == null)
				getChildNodesRecursively(child, list);
		}
	}

    /**
     * Sets a result description to the status bar, if a long description is
     * found when searching the Laction attribute of an action
     *
     * @param a A GarverenAction which has a long description
     */
    protected static void resultDescToStatusBar(GarverenAction a) {
        // Passes empty prepend and append strings, so only the trimmed description is shown.
        resultDescToStatusBar("", a, "", true);
    }

    /**
     * Sets a result description to the status bar, if a long description is
     * found when searching the Laction attribute of a GarverenAction. The
     * parameter <code>overWrite</code> determines whether previous messages
     * should be overwritten.
     *
     * @param a A GarverenAction which has a long description
     * @param overWrite Boolean determining whether to overwrite previous messages
     */
    protected static void resultDescToStatusBar(GarverenAction a, boolean overWrite) {
        resultDescToStatusBar("", a, "", overWrite);
    }

    /**
     * Sets a result description to the status bar, if a long description is
     * found when searching the Laction attribute of a GarverenAction. The string
     * parameters <code> prepend </code> and <code> append </code> are added
     * to the message displayed in the status bar and the parameter <code>
     * overWrite </code> determines whether previous messages should be
     * overwritten.
     *
     * @param prepend A string to add before the description
     * @param a A GarverenAction which has a long description
     * @param append A string to add after the description
     * @param overWrite Boolean determining whether to overwrite previous messages
     */
    protected static void resultDescToStatusBar(String prepend, GarverenAction a,
                                                      String append, boolean overWrite) {
        String longDesc = (String) a.getValue("LongDescription");
        
        if (longDesc == null) {
            // A missing description clears the status bar without overwriting, unlike the
            // empty-result case below, which leaves it untouched.
            Garveren.mainFrame.statusBar.write("", false);
        } 
        else {
            // Keeps only the text after the last separator. lastIndexOf gives -1 when the
            // separator is absent, so the +1 starts at 0 and the whole description is kept. With a
            // separator "/", "File/Open a network" becomes "Open a network".
            longDesc = prepend + 
                       longDesc.substring(Math.max(-1, longDesc.lastIndexOf(GarverenGUIConstants.get("DESC_SEP_CHAR"))) + 1) + 
                       append;
        }
        // A description that ends with the separator, with empty prepend and append, yields an
        // empty string. Nothing is written then, and the previous status text stays.
        if (longDesc != null && longDesc.length() > 0) {
            Garveren.mainFrame.statusBar.write(longDesc, overWrite);
        }
    }
    
    /**
     * Sets a result description to the status bar, if a long description is 
     * found when searching the Laction attribute of an action
     *
     * @param prepend A String to add before the description
     * @param a A GarverenAction which has a long description
     */
    protected static void resultDescToStatusBar(String prepend, GarverenAction a) {
        // Overwrites previous status messages, as every overload without an overWrite argument
        // does.
        resultDescToStatusBar(prepend, a, "", true);
    }
    
    
    /**
     * Sets a result description to the statusbar, if a long description is
     * found when searching the Laction attribute of an action
     *
     * @param a Ah GarverenAction which has a long description
     * @param append A string to append after the description
     */    
    protected static void resultDescToStatusBar(GarverenAction a, String append) {
        resultDescToStatusBar("", a, append, true);
    }

    /**
     * Sends a result description to the log, if a long description is
     * found when searching the Laction attribute of an action
     *
     * @param a Ah GarverenAction which has a long description
     * @param append A string to append after the description
     */    
    protected static void resultDescToLogFile(GarverenAction a, String append) {
        String longDesc = (String) a.getValue("LongDescription");
        
        if (longDesc != null) {
            // Same separator rule as the status bar version. A missing description here logs
            // nothing at all.
            longDesc = longDesc.substring(Math.max(-1, longDesc.lastIndexOf(GarverenGUIConstants.get("DESC_SEP_CHAR"))) + 1) + append;
        }
        if (longDesc != null && longDesc.length() > 0) {
            Garveren.mainFrame.statusBar.fireLogMessageEntered(longDesc);
        }
    }


    /**
     * The abstract class GarverenAction is used by all GarverenGUI classes to log
     * actions performed by the user. Subclasses should implement the method
     * <code> actionPerformed </code>. Calls to this method should be made at the
     * beginning, to secure that all actions are logged.<p>
     */
    static class GarverenAction extends AbstractAction {

        String name;
        String helpFile;
        boolean helpKeyPressed = false;
        public javax.swing.JComponent sourceComp;

        /*
         * Setting cursor when an action is initiated.***** If any problems
         * arise with performance and slow behaviour while waiting for cursor
         * to be set, move these lines of code to the
         * <code>inProgress()</code> method
         */
        java.awt.Image hourglassCursorImage = GarverenGUIConstants.HOURGLASS_CURSOR_IMAGE;
        java.awt.Point hotSpot = new Point(0, 0);
        /**
         * Field initialisers run on every construction, after super(). Garveren.toolkit must
         * therefore exist before any action is created, and each action holds its own cursor
         * object.
         */
        Cursor hourglassCursor = Garveren.toolkit.createCustomCursor(hourglassCursorImage, hotSpot,
                                                                  "HOURGLASS Cursor");
        Cursor defaultCursor = Cursor.getDefaultCursor();
        
        
        /**
         * Adds a Garveren Action to the live help randomly accessing the help
         * file. The action is registered at the specified sourceComponent
         *
         * @param sourceComponent The location used for registering the action
         * 		  in the helpmanager
         * @param helpFile The helpfile associated with the action
         */        
        public void addToHelpManager(javax.swing.JComponent sourceComponent, 
                                     String helpFile)
        {
            try
            {
                // Set before the null check, so sourceComp is overwritten even when nothing gets
                // registered.
                this.sourceComp = sourceComponent;
                // A null help file with a non-null component, or the reverse, still registers.
                // Only when both are null is registration skipped.
                if (helpFile != null || sourceComponent != null) {
                    Garveren.helpManager.registerComponent(sourceComponent,
                                                        helpFile);
                }
            }
            catch(Exception e)
            {
                // Registration failures are only logged. The action is still created and usable.
                d.log("Exception when registering component for helpfile - " 
                    + "Helpfile or component likely does not exist");
            }
        }

        /**
         * Creates a new GarverenAction with a name and a default helpfile 
         * which is added to the HelpManager. Later the helpfile associated
         * with the action can be specified using 
         * <code> addToHelpManager </code>. The action will bring up the
         * default helpFile if no other helpfile is specified after creation.
         *
         * @param name The name of the action
         * @param helpFile The helpfile to associate with the action
         * @param defaultComponent The default component associated to the
         *        action
         */
        public GarverenAction(String name, String helpFile, 
                           javax.swing.JComponent defaultComponent) {
                super(name);
                this.name = name;
                this.helpFile = helpFile;
                addToHelpManager(defaultComponent, helpFile);
        }

        /**
         * Creates a new GarverenAction with an Icon and a default helpfile 
         * which is added to the HelpManager. Later the helpfile associated
         * with the action can be specified using 
         * <code> addToHelpManager </code>. The action will bring up the
         * default helpFile if no other helpfile is specified after creation.
         *
         * @param name The name of the action
         * @param icon The icon associated and displayed for the action in
         *        any toolbar or menu
         * @param helpFile The helpfile to associate with the action
         * @param defaultComponent The default component associated to the
         *        action
         */
        public GarverenAction(String name, ImageIcon icon, String helpFile,
                           javax.swing.JComponent defaultComponent ){
            super(name, icon);
            this.name = name;
            this.helpFile = helpFile;
            addToHelpManager(defaultComponent, helpFile);
        }

        /**
         * Must be invoked in subclass and called with appropriate parameters.
         *
         * @param e
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Every subclass calls this first. It logs the action and, while the help key is held,
            // shows help instead of doing the action. Subclasses without an override only ever log
            // and show help.
            d.log("Performing action " + name);
            
            // Checking if helpkey was pressed and opening the helpfile
            if(GarverenGUIFrameKeyListener.isPressed)
            {
                d.log("\tHelp key pressed - Opening HTML help for " + name + 
                        "\nHelppage: " + helpFile + "\n");
                try {
                    // The flag is set before the help page is opened, so the subclass still skips
                    // its own work even if opening the help file throws.
                    helpKeyPressed = true;
                    // Automatically release the help key after a request to
                    // open a helpfile has been made
                    GarverenGUIFrameKeyListener.processKeyRelease();
                    GarverenHelpConstants.ShowHTML(helpFile);
                }
                catch(Exception exc)
                {
                    d.log("Helpfile for: " + name + " does not exist");
                }
            }
        }
        
        /**
         * Determines if an action has been performed using the Help Key
         * @return boolean indicating whether the help key was pressed
         */
        public boolean isHelpKeyPressed()
        {
            // Reads and clears the flag in one step, so a second call for the same event returns
            // false. Subclasses call it exactly once, right after super.actionPerformed, and
            // return when it is true.
            boolean pressed = helpKeyPressed;
            helpKeyPressed = false;
            return pressed;
        }

        /**
         * Used to display the tooltip text.
         *
         * @return
         */
        public String getActionCommand() {
            // Returns the field set by the constructor or setName, not the Action.NAME value.
            return name;
        }

        /**
         * This method is invoked while the action is being performed -
         * the cursor is changed to the hourglass cursor
         *
         * @param tip Just the tip to pass optionally
         */
        public void inProgress(String tip) {
            
            // The busy cursor goes on the main frame and on every network frame open now.
            // completed resets the same set, so call it on each path that called this.
            Garveren.mainFrame.setCursor(hourglassCursor);
            
            // Set the busy cursor for each of the frames
            for (GarverenNetworkFrame frame : GarverenGUIFrame.getNetworkFrames()) {
                frame.setCursor(hourglassCursor);
            }            
        }

        /**
         * This method is invoked when the command is completed.
         * The cursor is reset to the default shape
         *
         * @param tip The tip to present
         */
        public void completed(String tip) {
            
            Garveren.mainFrame.setCursor(defaultCursor);
            for (GarverenNetworkFrame frame : GarverenGUIFrame.getNetworkFrames()) {
                frame.setCursor(defaultCursor);
            }
        }

        /**
         * Changes the name of the action
         */
        public void setName(String newName) {
            // Only this field changes, so logs, help messages and getActionCommand use the new
            // name. The Action.NAME value given to the superclass keeps the name from
            // construction.
            this.name = newName;
        } 
    }
    
    /** 
     * Inner class for showing the live help message
     *
     */
    static class MENU_FILE_LiveHelpAction extends GarverenAction {
        private final GarverenGUIFrame guiFrame;
        public MENU_FILE_LiveHelpAction(GarverenGUIFrame hgf, String icon_path,
                                        javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("HELP_BUTTON_TITLE"),
                    GarverenGUIConstants.readImageIcon(icon_path + 
                        GarverenIcons.HELP.getValue()),
                    null, defaultComponent);
            // The long description is stored so resultDescToStatusBar and resultDescToLogFile can
            // find it.
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("HELP_BUTTON_TITLE"));
            guiFrame = hgf;
        }

        /**
         * The help action has no help file of its own, so with the help key held it only logs and
         * skips the dialog.
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            
            if (this.isHelpKeyPressed())
                return;
            
            JOptionPane.showMessageDialog(guiFrame,
                    GarverenGUIConstants.get("HELP_BUTTON_MESSAGE"),
                    GarverenGUIConstants.get("HELP_BUTTON_TITLE"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /** 
     * Inner class for making a new network inside an already 
     * present project
     *
     */
    static class MENU_FILE_NewAction extends GarverenAction {
        private final GarverenGUIFrame guiFrame;
        public MENU_FILE_NewAction(GarverenGUIFrame hgf, String icon_path,
                                        javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("MENU_FILE_New"),
                    GarverenGUIConstants.readImageIcon(icon_path + 
                        GarverenIcons.NEW.getValue()),
                    GarverenHelpConstants.HELP_FILE_new,defaultComponent);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_New_LONG_DESC"));
            guiFrame = hgf;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (this.isHelpKeyPressed())
                return;
            
            // The new network goes into the project currently selected in the main frame.
            guiFrame.createNetworkFrame(GarverenGUIFrame.getInstance().getSelectedProject());
            resultDescToStatusBar(this);

        }
    }

    /**
     * Inner subclass for opening a file and making a new project.
     */
    static class MENU_FILE_OpenAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        
        public MENU_FILE_OpenAction(GarverenGUIFrame hgf, String icon_path,
                                        javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("MENU_FILE_Open"),
                    GarverenGUIConstants.readImageIcon(icon_path + 
                        GarverenIcons.OPEN.getValue()),
                    GarverenHelpConstants.HELP_FILE_open,defaultComponent);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Open_LONG_DESC"));
            guiFrame = hgf;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            //Makes it possible to bring up helpfiles by pressing
            // the help key
            if (this.isHelpKeyPressed())
                return;
            
            // Checked both before and after building the file loader, so a loader constructor that
            // leaves a frame without a project fails here.
            assert (GarverenGUIFrame.allFramesHaveProjects()) : "Invariant";
            
            File lastfile = guiFrame.getMostRecentFile();
            GarverenFileLoader fileChooser = 
                (lastfile == null)? 
                new GarverenFileLoader(0, 1) :
                new GarverenFileLoader(0, lastfile, 1);
            
            assert (GarverenGUIFrame.allFramesHaveProjects()) : "Invariant";
            
            // The chooser's result decides everything below. Any answer other than approval leaves
            // the cursor and the status bar unchanged.
            int result = 
                    fileChooser.showOpenDialog(new javax.swing.JFrame());
            if (result == JFileChooser.APPROVE_OPTION) {
                
                // The busy cursor is shown only after the user has chosen a file, not while the
                // dialog is open.
                this.inProgress(GarverenGUIConstants.get("MENU_FILE_Open_Tip"));
                
                File selectedFile = fileChooser.getSelectedFile();
                
                try {
                    boolean opened = guiFrame.createNetworkFrames(selectedFile);
                    /* Set from this to default state */
                    this.completed(GarverenGUIConstants.get("MENU_FILE_Open_Tip"));

                    if (opened)
                       resultDescToStatusBar(this, ": " + selectedFile.getPath());

                } catch (final OutOfMemoryError er) {
                    new GarverenGUIError(er.getMessage() + 
                                      GarverenGUIConstants.get("str_jvm_ran_out_of_mem"));
                } catch (final Exception ex) {
                    new GarverenGUIError(ex);
                }                    

            }
        }
    }
    
    
    /** 
     * Inner class for making a new DataSet frame inside an already 
     * present project
     *
     */
    static class MENU_FILE_New_DataAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_FILE_New_DataAction(GarverenGUIFrame hgf, String icon_path,
                                        javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("MENU_FILE_NEW_DATA"),
                    GarverenGUIConstants.readImageIcon(icon_path + 
                        GarverenIcons.NEW.getValue()),
                    GarverenHelpConstants.HELP_FILE_data_frame,defaultComponent);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_NEW_DATA_LONG_DESC"));
            guiFrame = hgf;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            
            if (this.isHelpKeyPressed())
                return;
            
            try {
                DataSet ds = new DataSet();
                // Incremented before the name is built, so the first new data set gets suffix 1.
                // It also counts attempts that end in the duplicate-name message or an exception.
                newDataSetIncrementer++;
                
                if (guiFrame.getSelectedProject().dataFrameNameIsPresent(DataMatrix.recentDataFile.getName())) {
                    JOptionPane.showMessageDialog(null, "A dataFrame with the name: " + DataMatrix.recentDataFile.getName() 
                            + " is already open");                        
                } else {
                    guiFrame.createAndAddDataMatrixFrame(ds, GarverenGUIConstants.get("MENU_FILE_NEW_DATASET")
                            + newDataSetIncrementer, false, false);
                }    
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }
    /** 
     * Inner class for opening a dataset file and making a new DataSet frame inside an already 
     * present project
     *
     */
    static class MENU_FILE_Open_DataAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        
        public MENU_FILE_Open_DataAction(GarverenGUIFrame hgf, String icon_path,
                                        javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("MENU_FILE_OPEN_DATA"),
                    GarverenGUIConstants.readImageIcon(icon_path + 
                        GarverenIcons.OPEN.getValue()),
                    GarverenHelpConstants.HELP_FILE_data_frame,defaultComponent);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_OPEN_DATA_LONG_DESC"));
            guiFrame = hgf;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (this.isHelpKeyPressed())
                return;
            
            try {
                // A null data set ends the action with no message.
                DataSet ds = DataSetLoader.acquireFromFile();
                if (ds != null) {
                    // Data frames are named after the loaded file, so the name must not already be
                    // open in the selected project. On a clash the user is told and no frame is
                    // created.
                    if (guiFrame.getSelectedProject().dataFrameNameIsPresent(DataMatrix.recentDataFile.getName())) {
                        JOptionPane.showMessageDialog(null, "A dataFrame with the name: " + DataMatrix.recentDataFile.getName() 
                                + " is already open");                        
                    } else {
                        guiFrame.createAndAddDataMatrixFrame(ds, DataMatrix.recentDataFile.getName(), false, false);
                    }
                }
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }

    /**
     * Inner class to set the nodesMenu in the NetworkFrame
     */
    static class MENU_FILE_NodesAction extends GarverenAction {
        /**
         * This action and the similar menu actions below have no actionPerformed override.
         * Triggering them only logs and handles the help key.
         */
        public MENU_FILE_NodesAction(String icon_path,
                                     javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("NODES_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path 
                                               + GarverenIcons.NODE.getValue()),
                  "pages/Manual/Wizards/HelpPanes/LearningWizard/NodesSummary.html",
                  defaultComponent);
            
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("NODES_MENU"));

        }
    }
    /**
     * Inner class to set the PropertiesMENU in the NetworkFrame
     */
    static class MENU_FILE_PropertiesAction extends GarverenAction {
        public MENU_FILE_PropertiesAction(String icon_path,
                                          javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("PROPERTIES_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.PROPERTIES.getValue()),
                  GarverenHelpConstants.HELP_FILE_network_properties,
                  defaultComponent);

            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("PROPERTIES_MENU"));
        }
    }

    /**
     * Inner class to set the printMenu in the NetworkFrame
     */
    static class MENU_FILE_PrintMenuAction extends GarverenAction {
        public MENU_FILE_PrintMenuAction(String icon_path,
                                         javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("PRINT_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.PRINT.getValue()),
                  GarverenHelpConstants.HELP_FILE_print, defaultComponent);
                  
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("PRINT_MENU"));

        }
    }

    /**
     * Inner class to set the treeMenu in the NetworkFrame
     */
    static class MENU_FILE_TreeMenuAction extends GarverenAction {
        public MENU_FILE_TreeMenuAction(String icon_path,
                                        javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("TREE_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.JUNCTION_TREE.getValue()),
                  GarverenHelpConstants.HELP_FILE_jt, defaultComponent);
                  
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("TREE_MENU"));
        }
    }


    /**
     * Inner class to set the belief menu in the NetworkFrame
     */
    static class MENU_FILE_BeliefMenuAction extends GarverenAction {
        public MENU_FILE_BeliefMenuAction(String icon_path,
                                          javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("BELIEFS_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.BELIEF.getValue()),
                  GarverenHelpConstants.HELP_FILE_belief_precision, defaultComponent);
            
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("BELIEFS_MENU"));
        }
    }

    /**
     * Inner class to set the instance menu in the NetworkFrame
     */
    static class MENU_FILE_InstanceMenuAction extends GarverenAction {
        public MENU_FILE_InstanceMenuAction(String icon_path,
                                            javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("INSTANCE_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.INSTANCE_NODE.getValue()),
                  GarverenHelpConstants.HELP_FILE_instance_node, defaultComponent);
            
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("INSTANCE_MENU"));

        }
    }

    /**
     * Inner class for importing tables
     */
    static class MENU_FILE_ImportAction extends GarverenAction {
        public MENU_FILE_ImportAction(String icon_path,
                                      javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("MENU_FILE_Import"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.IMPORT.getValue()),
                  GarverenHelpConstants.HELP_FILE_Import_From_Tables,defaultComponent);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Import_LONG_DESC"));
            
        }
    }

    /**
     * Inner class to set the save menu in the NetworkFrame
     */
    static class MENU_FILE_SaveMenuAction extends GarverenAction {
        public MENU_FILE_SaveMenuAction(String icon_path,
                                        javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("SAVE_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.SAVE.getValue()),
                  GarverenHelpConstants.HELP_FILE_save, defaultComponent);
            
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("SAVE_MENU"));
        }
    }

    /**
     * Inner class to set the learning menu in the NetworkFrame
     */
    static class MENU_FILE_LearningMenuAction extends GarverenAction {
        public MENU_FILE_LearningMenuAction(String icon_path,
                                            javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("LEARNING_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.LEARNING.getValue()),
                  "pages/Manual/Algorithms/TreeAugmentedNaiveBayesAlgorithm.html",
                  defaultComponent);
            
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("LEARNING_MENU"));
        }
    }

    /**
     * Inner class to set the cases menu in the NetworkFrame
     */
    static class MENU_FILE_CasesMenuAction extends GarverenAction {
        public MENU_FILE_CasesMenuAction(String icon_path,
                                         javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("CASES_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.CASE.getValue()),
                  "pages/Manual/Wizards/HelpPanes/AnalysisWizard/CasesBeliefs.html",
                  defaultComponent);
            
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("CASES_MENU"));
        }
    }

    /**
     * Inner class to set the write-as menu in the NetworkFrame
     */
    static class MENU_FILE_WriteAsMenuAction extends GarverenAction {
        public MENU_FILE_WriteAsMenuAction(String icon_path,
                                           javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("WRITE_AS_MENU"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.WRITE_AS.getValue()),
                  null, defaultComponent);
            
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("WRITE_AS_MENU"));
        }
    }

    /**
     * Inner class for opening the SAS window
     */
    static class MENU_FILE_Import_SASAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
        
        public MENU_FILE_Import_SASAction(GarverenGUIFrame hgf, String icon_path,
                                    javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("MENU_FILE_Import_from_table"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                    + GarverenIcons.IMPORT.getValue()),
                  GarverenHelpConstants.HELP_FILE_Import_From_Tables, defaultComponent);
                  
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Import_from_table_LONG_DESC"));
            guiFrame = hgf;
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            //Makes it possible to bring up helpfiles by pressing
            // the help key
            if (this.isHelpKeyPressed())
                return;
            
            // A new importer window is opened on each call. Earlier windows stay open.
            new SASImporter().setVisible(true);
        }
    } // end of InnerClass Menu_Import 
    
    
    /**
     * Inner class for saving a file
     */
    static class MENU_FILE_SaveAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
        public MENU_FILE_SaveAction(GarverenGUIFrame hgf, String icon_path,
                                    javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("MENU_FILE_Save"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.SAVE.getValue()),
                  GarverenHelpConstants.HELP_FILE_save, defaultComponent);
            
            this.guiFrame = hgf;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_LONG_DESC"));

        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            
            if (this.isHelpKeyPressed())
                return;
            
            // The viewer edition cannot save networks
            if (NetworkModel.getPackageName().contains("Viewer")) {
                JOptionPane.showMessageDialog(Garveren.mainFrame,
                    GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"),
                    GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"),
                    JOptionPane.ERROR_MESSAGE);
            	return;
            }
            GarverenNetworkFrame hnf = guiFrame.getSelectedNetworkFrame();
            try {
                GarverenProject pf = hnf.getProject();
                // The explorer selection is moved only when the project frame is used and the
                // selected node belongs to another project. An empty selection is left alone.
                if (Garveren.USEPROJECTFRAME && 
                    ProjectExplorer.getSelectedNode() != null &&
                    ProjectExplorer.getSelectedNode().getProject() != pf)
                {
                    ProjectExplorer.setSelectedNode(hnf);
                }
                
                assert (pf != null) : "all networkframes have a project";
                // User projects save as a whole through the project. Other frames save only their
                // own network.
                if (pf.isUserProject()) {
                    pf.userSave();
                } else {
                    boolean saved;
                        // Saving may retitle the frame, so the title is read before saving to
                        // compare afterwards.
                        String oldTitle = hnf.getTitle();
                        
                        // Only a return value of 1 counts as saved. Any other value skips the
                        // unsaved-change reset and the status message.
                        saved = 
                            hnf.saveFile(3) 
                            == 1;
                        
                        if (saved) {
                            NetworkPanel nt = hnf.getNetworkPanel();
                            // The unsaved flag is cleared only after a save that counted as
                            // successful.
                            nt.containsUnsavedChanges(false);
                            String title = hnf.getTitle();
                            // Other windows are told about a rename only when the title really
                            // changed.
                            if (!title.equals(oldTitle)) {
                                guiFrame.windowRenamed(title,oldTitle);
                            }
                            
                            resultDescToStatusBar(this,
                                        " in file " + hnf.getFileName());
                            nt.respawnCDVT();
                        }
                    
                }
                
            } catch (Exception ex) {
                // Any exception from lookup or saving, including a missing project, is shown to
                // the user instead of being thrown.
                new GarverenGUIError(ex);
            }
        }
    }

    /**
     * InnerClass for saving All files
     */
    static class MENU_FILE_SaveAllAction extends GarverenAction {

        public MENU_FILE_SaveAllAction(String icon_path,
                                       javax.swing.JComponent defaultComponent) {
            super(GarverenGUIConstants.get("MENU_FILE_SaveAll"), 
                  GarverenGUIConstants.readImageIcon(icon_path
                                               + GarverenIcons.SAVE_ALL.getValue()),
                  GarverenHelpConstants.HELP_FILE_save_all, defaultComponent);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_SaveAll_LONG_DESC"));

            
        }

        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            
            if (this.isHelpKeyPressed())
                return;

            // The viewer edition cannot save networks
            if (NetworkModel.getPackageName().contains("Viewer")) {
                JOptionPane.showMessageDialog(Garveren.mainFrame,
                    GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"),
                    GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"),
                    JOptionPane.ERROR_MESSAGE);
            	return;
            }
            boolean success = Garveren.mainFrame.saveAll();
            
            // On failure the status bar is cleared rather than left with an old result message.
            if (success) {
                resultDescToStatusBar(this);
            } else
                Garveren.mainFrame.getStatusBar().clear();
        }
    }






}
