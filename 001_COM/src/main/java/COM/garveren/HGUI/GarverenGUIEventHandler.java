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

import COM.garveren.DataTool.Analysis.IPlotColumn;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionBadKBPassword;
import COM.garveren.HAPI.ExceptionCGLIMIDsNotSupported;
import COM.garveren.HAPI.ExceptionCyclicFunctionalDependency;
import COM.garveren.HAPI.ExceptionFunctionalDependency;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionIllegalBinding;
import COM.garveren.HAPI.ExceptionInconsistencyOrUnderflow;
import COM.garveren.HAPI.ExceptionInvalidEvidence;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.ExceptionInvalidProbabilityPotential;
import COM.garveren.HAPI.ExceptionLowDensity;
import COM.garveren.HAPI.ExceptionMemory;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionParse;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.ParseListener;
import COM.garveren.HGUI.Distance.Distance;
import COM.garveren.HGUI.Distance.HellingerDistance;
import COM.garveren.HGUI.Distance.WeightedHellingerDistance;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyVetoException;
import java.io.FileWriter;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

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
                new GarverenFileLoader(GarverenFileLoader.NETWORK_FILE, GarverenFileLoader.OPEN_NET) :
                new GarverenFileLoader(GarverenFileLoader.NETWORK_FILE, lastfile, GarverenFileLoader.OPEN_NET);
            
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
                    this.completed(GarverenGUIConstants.get("MENU_FILE_Open_Tip"));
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
                
                if (guiFrame.getSelectedProject().dataFrameNameIsPresent(GarverenGUIConstants.get("MENU_FILE_NEW_DATASET") + newDataSetIncrementer)) {
                    JOptionPane.showMessageDialog(null, "A dataFrame with the name: " + (GarverenGUIConstants.get("MENU_FILE_NEW_DATASET") + newDataSetIncrementer) 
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







    
    
    /** This class handles the  "Save As.." event */
    static class MENU_FILE_Save_AsAction
	extends GarverenAction {
	
	/** The main GUI frame instance */
	GarverenGUIFrame guiFrame;
	
        /** Creates a "file/save as" menu option and in case
          * the user approves the dialog calls the
 	  * saveFile() of the GarverenNetworkFrame.
          * @param guiFrame the GarverenGUIFrame instance
	  * @param iconPrefix File path to the icon that will be used.
	  * @param statusBar The status bar of the frame (needed for current info)
	  */

        public MENU_FILE_Save_AsAction(GarverenGUIFrame guiFrame, 
				       String iconPrefix, 
				       JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_As"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.SAVE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_save_as, 
		  statusBar);
	    this.guiFrame = guiFrame;
 	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_As_LONG_DESC"));
	}
        /** In case the activation is done using the mouse
	    or a shortcut sets some of the properties if needed 
	*/
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    
            // Cannot save when running in Viewer mode
            if (NetworkModel.getPackageName().contains("Viewer")) {
                // The Viewer check runs before any frame is looked up. In Viewer mode nothing is
                // touched apart from this error dialog.
                JOptionPane.showMessageDialog(Garveren.mainFrame, 
                        GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"),
                        GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

	    // The save applies to the network frame selected at the moment the action fires.
	    GarverenNetworkFrame clientFrame = guiFrame.getSelectedNetworkFrame();
	    // The title has to be read before saveFile(), since the save can give the frame a new
	    // title. Read afterwards, the rename check below would always see equal names.
	    String currentName = clientFrame.getTitle();
	    
	    // Only a return of 1 counts as a finished save. Any other result leaves the
	    // unsaved-changes flag, the window name, the project node and the status bar as they were.
	    if (clientFrame.saveFile(6)==1) {
		// The unsaved-changes flag is cleared only here, after a save reported as finished. A
		// failed or cancelled save keeps the network marked as changed.
		clientFrame.getNetworkPanel().containsUnsavedChanges(false);
		
		// The title is read again after the save. A title that differs from the one read before
		// means the network was saved under another name.
		String newName = clientFrame.getTitle();
		
		if (!newName.equals(currentName)) {
		    // The new name goes first and the old name second. Swapping them would rename the
		    // window entry the wrong way round.
		    guiFrame.windowRenamed(newName, currentName);
		    // The project explorer node is renamed only when the project frame is in use.
		    // Otherwise only the window entry follows the new name.
		    if (Garveren.USEPROJECTFRAME)
			ProjectExplorer.setModelNodeName(newName, clientFrame);
		}

                // Arrange what should be done
                // with the Log Window
                if(System.getProperty("os.name").trim().toLowerCase().contains("win")) {
                    // The log reader is refreshed only when the trimmed, lower-cased os.name
                    // property contains "win". On any other system this step is skipped.
                    clientFrame.updateLogReader();
                }
                
                // HACK for saving in run mode when having textlabels in the network.
                runmodeSaveTextLabelsHack(guiFrame, clientFrame);
		
		// This message is written last, after the rename handling and any extra save. The file
		// name shown is the one the frame holds at the end.
		resultDescToStatusBar(this, " in file "+clientFrame.getFileName());
            }
	}

        /**
         * After a finished Save As, also fires the ordinary save menu item. All three must hold:
         * the network has text labels, the frame is in run mode and no project frame is used.
         * Otherwise nothing extra is saved.
         */
        private static void runmodeSaveTextLabelsHack(GarverenGUIFrame guiFrame, GarverenNetworkFrame clientFrame) {
            // In run mode with text labels (and no project frame) also trigger the save menu item
            if (!(clientFrame.getNetworkPanel().getTextLabels().isEmpty())) {
                if (clientFrame.runMode && !Garveren.USEPROJECTFRAME) {
                    // doClick() runs the save item's listeners at once on this thread. So this
                    // second save finishes before the caller writes its status bar message.
                    guiFrame.saveFileMenuItem.doClick();
                }
            }
        }
    }
        

    /** This class handles the save in classcollection event */
    static class MENU_FILE_Save_ClassCollection_AsAction
	extends GarverenAction {
	
	/** The main GUI frame instance */
	GarverenGUIFrame guiFrame=null;
	
        /** Creates a "file/save in classcollection" menu option and in case
          * it is activated calls the
 	  * saveClassCollection() of the GarverenGUIFrame.
          * @param guiFrame the GarverenGUIFrame instance
	  * @param iconPrefix File path to the icon that will be used.
	  * @param statusBar The status bar of the frame (needed for current info)
	  */ 
        public MENU_FILE_Save_ClassCollection_AsAction(GarverenGUIFrame guiFrame, 
						       String iconPrefix, 
						       JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_As"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.SAVE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_Save_ClassCollection_As, 
		  statusBar);
	    this.guiFrame = guiFrame;
 
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_As_LONG_DESC"));
	}
 
        /** In case the activation is done using the mouse
	     or a shortcut sets some of the properties if needed 
	*/
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	  
	    
	    // If the activation is done by pressing help key
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    
            // Cannot save when running in Viewer mode
            if (NetworkModel.getPackageName().contains("Viewer")) {
                // As in Save As, the Viewer check comes first. No class collection is saved when
                // the package name contains "Viewer".
                JOptionPane.showMessageDialog(Garveren.mainFrame, 
                        GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE_DESC"),
                        GarverenGUIConstants.get("GARVEREN_VIEWER_CANNOT_SAVE"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            }

	    guiFrame.saveClassCollection(null);
	}
    }


    /**
     * Class for "Structural Learning" option in "File" menu.
     */
    static class MENU_FILE_Structural_LearningAction extends GarverenAction {

        /** The main GUI frame instance*/
        GarverenGUIFrame guiFrame;

        public MENU_FILE_Structural_LearningAction( GarverenGUIFrame guiFrame,
        								            String iconPrefix,
        								            JComponent statusBar ) {
            super( GarverenGUIConstants.get("MENU_FILE_Structural_Learning"),
                   GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.STRUCT_LEARNING.getValue()),
                   GarverenHelpConstants.HELP_FILE_structural_learning,
                   statusBar);

            this.guiFrame = guiFrame;

            putValue( Action.LONG_DESCRIPTION,
                      GarverenGUIConstants.get("MENU_FILE_Structural_Learning_LONG_DESC") );
        }

        /**
         * A fresh setup pane is built on every activation. This action keeps no settings from an
         * earlier opening.
         */
        public void actionPerformed( final java.awt.event.ActionEvent e ) {
        	super.actionPerformed(e);

        	// If the activation is done by pressing help key the method call is overridden and return is called.
        	if( super.isHelpKeyPressed() )
        		return;

        	// Structural Learning dialog.
        	final StructuralLearningSetupPane structLearnSetup = new StructuralLearningSetupPane( guiFrame );

        	// Center structLearnSetup in NetworkFrame.
            int x = guiFrame.getWidth()/2 - structLearnSetup.getPreferredSize().width/2;
            // Worked example: a frame 1000 pixels wide and a pane preferred at 400 give x = 500 -
            // 200 = 300, which is then shifted by the frame's own X. Integer division drops odd
            // half pixels. A pane larger than the frame gets a negative offset and starts left of
            // or above the frame.
            int y = guiFrame.getHeight()/2 - structLearnSetup.getPreferredSize().height/2;
            structLearnSetup.setLocation( guiFrame.getX()+x, guiFrame.getY()+y );

            // The offsets above were taken from the preferred size before pack(). A change that
            // alters that size after this point would leave the pane off centre.
            structLearnSetup.pack();
            structLearnSetup.setVisible(true);

            resultDescToStatusBar(this);
        }

    }


    /**
     * Naive Bayes Parameter Adaption menu handling
     */
    static class MENU_FILE_NBFineTuningAction extends GarverenAction {

      /** The main GUI frame */
      GarverenGUIFrame guiFrame;
      Domain domain;

      public MENU_FILE_NBFineTuningAction( GarverenGUIFrame guiFrame, String iconPrefix,
                                           JComponent statusBar ) {
        // No icon is passed for this action, unlike the other learning actions.
        super( GarverenGUIConstants.get("MENU_FILE_NBFineTuning"),
               null,
               GarverenHelpConstants.HELP_FILE_NB_FineTuning,
               statusBar
            );

        this.guiFrame = guiFrame;

        putValue( Action.LONG_DESCRIPTION,
                  GarverenGUIConstants.get("MENU_FILE_NBFineTuning_LONG_DESC") );
      }

      public void actionPerformed( final java.awt.event.ActionEvent e ) {
        super.actionPerformed(e);

        // If the activation is done by pressing help key the method call is overridden and return is called.
        if( super.isHelpKeyPressed() )
          return;

        final NBFineTuningSetupPane nbFineTuningSetup = new NBFineTuningSetupPane( guiFrame );

        // Center nbFineTuningSetup in NetworkFrame.
        final int x = guiFrame.getWidth()/2 - nbFineTuningSetup.getPreferredSize().width/2;
        final int y = guiFrame.getHeight()/2 - nbFineTuningSetup.getPreferredSize().height/2;
        nbFineTuningSetup.setLocation( guiFrame.getX()+x, guiFrame.getY()+y );

        nbFineTuningSetup.pack();
        nbFineTuningSetup.setVisible(true);

        resultDescToStatusBar(this);
      }
    }


    /**
     * Class for "Tree Augmented Naive Bayes Learning" option in "File" menu.
     *
     */
    static class MENU_FILE_TAN_LearningAction extends GarverenAction {

        /** The main GUI frame instance*/
        GarverenGUIFrame guiFrame;

        public MENU_FILE_TAN_LearningAction( GarverenGUIFrame guiFrame, String iconPrefix,
                                             JComponent statusBar ) {
            super( GarverenGUIConstants.get("MENU_FILE_TAN_Learning"), 
                   GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.TAN_LEARNING.getValue()), 
                   GarverenHelpConstants.HELP_FILE_tan_learning, 
                   statusBar);

            this.guiFrame = guiFrame;

            putValue( Action.LONG_DESCRIPTION, 
                      GarverenGUIConstants.get("MENU_FILE_TAN_Learning_LONG_DESC") );
        }

        public void actionPerformed( final java.awt.event.ActionEvent e ) {
            super.actionPerformed(e);

            // If the activation is done by pressing help key the method call is overridden and return is called.
            if( super.isHelpKeyPressed() )
              return;

            final TanLearningSetupPane tanLearnSetup = new TanLearningSetupPane( guiFrame );

            // Center TanLearnSetup in NetworkFrame.
            final int x = guiFrame.getWidth()/2 - tanLearnSetup.getPreferredSize().width/2;
            final int y = guiFrame.getHeight()/2 - tanLearnSetup.getPreferredSize().height/2;
            tanLearnSetup.setLocation( guiFrame.getX()+x, guiFrame.getY()+y );

            tanLearnSetup.pack();
            tanLearnSetup.setVisible(true);

            resultDescToStatusBar(this);
        }
    }
 
    /**
     * This class has no actionPerformed() of its own. Activating it runs only GarverenAction's
     * handling.
     */
    static class MENU_FILE_Save_To_PDF    
	extends GarverenAction { 
	public MENU_FILE_Save_To_PDF(String iconPrefix, 
				     JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_To_PDF"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_pdf, 
		  statusBar);

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_PDF_LONG_DESC"));
	}
    }

    static class MENU_FILE_Save_Network_To_PDFAction 
	extends GarverenAction { 
	public MENU_FILE_Save_Network_To_PDFAction(String iconPrefix, 
						   JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_PDF"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  null, 
		  statusBar);

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Network_To_PDF_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    // The selected frame is taken from Garveren.mainFrame, since this action keeps no frame
	    // reference of its own.
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    // Every PDF action here pairs the dialog's PDF_FILE with exporter argument 2, and every BMP
	    // action pairs BMP_FILE with 0. Change both together when moving an action from one format
	    // to the other.
	    GarverenFileLoader writingDialog = new GarverenFileLoader(GarverenFileLoader.PDF_FILE, GarverenFileLoader.SAVE);
	    
	    // Only APPROVE_OPTION leads to an export. Any other result exports nothing and
	    // leaves the status bar as it was.
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
		NetworkPanel networkPanel = clientFrame.getNetworkPanel();
                // The flag is set before the exporter is built, so the export sees it. This code
                // does not set it back afterwards, so it stays set on the panel.
                networkPanel.setIncludeMonitors(true);
		new ImageExporter(networkPanel, 
				  writingDialog.getSelectedFile(),
				  2).export();
		
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Network_To_PDF_W_MonitorsAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Network_To_PDF_W_MonitorsAction(
				      String iconPrefix, 
				      JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_PDF"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_pdf, 
		  statusBar);

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_PDF_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(GarverenFileLoader.PDF_FILE, GarverenFileLoader.SAVE);
	    
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
		NetworkPanel networkPanel = clientFrame.getNetworkPanel();
                networkPanel.setIncludeMonitors(true);
		new ImageExporter(networkPanel, 
				  writingDialog.getSelectedFile(),
				  2).export();
		
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Tables_To_PDFAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Tables_To_PDFAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_PDF"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  null, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_PDF_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(GarverenFileLoader.PDF_FILE, GarverenFileLoader.SAVE);
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
		// The tables are exported from the frame's tablePanel field rather than the network panel.
		// The include-monitors flag is therefore not set for this export.
		new ImageExporter(clientFrame.tablePanel,
				  writingDialog.getSelectedFile(),
				  2).export();

		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Probabilities_To_PDFAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Probabilities_To_PDFAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.PDF.getValue()), 
		  null, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(GarverenFileLoader.PDF_FILE, GarverenFileLoader.SAVE);
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
		new ImageExporter(clientFrame.getNetworkPanel(),
				  writingDialog.getSelectedFile(),
				  true, // indicates that the Probability view needs to be exported 
				  2).export();

		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }
    
                  
    static class MENU_FILE_Save_To_BMP    
	extends GarverenAction { 
	public MENU_FILE_Save_To_BMP(String iconPrefix, 
				     JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	  
	}
    }

    static class MENU_FILE_Save_Network_To_BMPAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Network_To_BMPAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(GarverenFileLoader.BMP_FILE, GarverenFileLoader.SAVE);
	    
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
		NetworkPanel networkPanel = clientFrame.getNetworkPanel();
                networkPanel.setIncludeMonitors(true);
		new ImageExporter(networkPanel, 
				  writingDialog.getSelectedFile(),
				  0).export();
	    }
	}
    }

    static class MENU_FILE_Save_Network_To_BMP_W_MonitorsAction 
	extends GarverenAction { 
        public MENU_FILE_Save_Network_To_BMP_W_MonitorsAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(GarverenFileLoader.BMP_FILE, GarverenFileLoader.SAVE);
	    
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
		NetworkPanel networkPanel = clientFrame.getNetworkPanel();
                networkPanel.setIncludeMonitors(true);
		new ImageExporter(networkPanel, 
				  writingDialog.getSelectedFile(),
				  0).export();
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Tables_To_BMPAction 
	extends GarverenAction { 
	public MENU_FILE_Save_Tables_To_BMPAction(String iconPrefix, 
				     JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(GarverenFileLoader.BMP_FILE, GarverenFileLoader.SAVE);

	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
		new ImageExporter(clientFrame.tablePanel, 
				  writingDialog.getSelectedFile(),
				  0).export();
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	}
    }

    static class MENU_FILE_Save_Probabilities_To_BMPAction 
	extends GarverenAction { 
             public MENU_FILE_Save_Probabilities_To_BMPAction(String iconPrefix, 
					  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_bmp, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    GarverenNetworkFrame clientFrame = Garveren.mainFrame.getSelectedNetworkFrame();
	    GarverenFileLoader writingDialog = new GarverenFileLoader(GarverenFileLoader.BMP_FILE, GarverenFileLoader.SAVE);
	    if (writingDialog.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
		new ImageExporter(clientFrame.getNetworkPanel(), 
				  writingDialog.getSelectedFile(),
				  true, // indicates that the Probability view needs to be exported 
				  0).export();
		resultDescToStatusBar(this, ": "+writingDialog.getSelectedFile().getPath());
	    }
	

	}
    }

    
    static class DATA_FILE_RECENT_FILES 
	extends GarverenAction { 
	public DATA_FILE_RECENT_FILES(String iconPrefix, 
			  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Recent_Files"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.EMPTY.getValue()), 
		  GarverenHelpConstants.HELP_FILE_recently_files, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Recent_Files_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	}	    
    }
    
    static class MENU_FILE_RECENT_FILES 
	extends GarverenAction { 
	public MENU_FILE_RECENT_FILES(String iconPrefix, 
			  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Recent_Files"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.EMPTY.getValue()), 
		  GarverenHelpConstants.HELP_FILE_recently_files, 
                  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Recent_Files_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	}	    
    }
    
    static class MENU_FILE_CloseAction 
	extends GarverenAction { 

	GarverenGUIFrame guiFrame;

        public MENU_FILE_CloseAction(GarverenGUIFrame guiFrame, String iconPrefix, 
		  JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Close"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.SAVE_CLOSE.getValue()), 
		  GarverenHelpConstants.HELP_FILE_close, 
		  statusBar);
	    this.guiFrame = guiFrame;

	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Close_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	    
	    // The close applies to the network frame selected at the moment the action fires.
	    GarverenNetworkFrame clientFrame = guiFrame.getSelectedNetworkFrame();
	    int returnCode = clientFrame.closeWindow(false, 
						     0);

	    // 1 means the user cancelled the close
	    if (returnCode!=1) {
		try {
		    // The window is closed only when closeWindow() did not return 1. The status bar is
		    // updated only if doCloseWindow() returns without an exception.
		    clientFrame.doCloseWindow();
		    resultDescToStatusBar(this);
		}
		catch (Exception ex) {
		    // Any exception from doCloseWindow() ends here. This error message is the only report,
		    // and the status bar keeps its old text.
		    new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_close_window"));
		}
	    }
	}
    } 
    static class MENU_FILE_Save_To_SVG 
	extends GarverenAction { 
	public MENU_FILE_Save_To_SVG(String iconPrefix, 
				     JComponent statusBar) {
	    super(GarverenGUIConstants.get("MENU_FILE_Save_To_SVG"), 
		  GarverenGUIConstants.readImageIcon(iconPrefix+GarverenIcons.WRITE_AS.getValue()), 
		  GarverenHelpConstants.HELP_FILE_write_svg, 
		  statusBar);
	    putValue(Action.LONG_DESCRIPTION, 
		     GarverenGUIConstants.get("MENU_FILE_Save_To_SVG_LONG_DESC"));
	}
	public void actionPerformed(ActionEvent e) {
	    super.actionPerformed(e);
	    
	    // If the activation is done by pressing help key 
	    // the method call is overriden and return is called
	    if (super.isHelpKeyPressed()) return;
	}
    }

      static class MENU_FILE_Save_Network_To_SVGAction extends GarverenAction {
          public MENU_FILE_Save_Network_To_SVGAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Save_Network_To_SVG"),GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_write_svg,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Network_To_SVG_LONG_DESC"));
          }
          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              // When the help key is held, the action does nothing beyond the base class call.
              if (super.isHelpKeyPressed()) return;
              // A network frame must be selected. It is first dereferenced only after the user
              // approves the save dialog.
              GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
              GarverenFileLoader fileLoader = new GarverenFileLoader(GarverenFileLoader.SVG_FILE, GarverenFileLoader.SAVE);
              if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                  NetworkPanel networkPanel = garverenNetworkFrame.getNetworkPanel();
                  // The monitor flag is set on the panel itself and stays true after the export.
                  networkPanel.setIncludeMonitors(true);
                  ImageExporter ie = new ImageExporter(networkPanel, fileLoader.getSelectedFile(), 1);
                  ie.export();
                  // The status bar shows the action's description followed by ": " and the chosen
                  // path.
                  resultDescToStatusBar(this, ": " + fileLoader.getSelectedFile().getPath());
              }
          }
      }

      static class MENU_FILE_Save_Network_To_SVG_W_MonitorsAction extends GarverenAction {
          public MENU_FILE_Save_Network_To_SVG_W_MonitorsAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Save_Network_To_SVG"),GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_write_svg,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Network_To_SVG_LONG_DESC"));
          }
          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              if (super.isHelpKeyPressed()) return;
              GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
              GarverenFileLoader fileLoader = new GarverenFileLoader(GarverenFileLoader.SVG_FILE, GarverenFileLoader.SAVE);
              if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                  NetworkPanel networkPanel = garverenNetworkFrame.getNetworkPanel();
                  networkPanel.setIncludeMonitors(true);
                  ImageExporter ie = new ImageExporter(networkPanel, fileLoader.getSelectedFile(), 1);
                  ie.export();
                  resultDescToStatusBar(this, ": " + fileLoader.getSelectedFile().getPath());
              }
          }
      }


      static class MENU_FILE_Save_Tables_To_SVGAction extends GarverenAction {
          public MENU_FILE_Save_Tables_To_SVGAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_PDF"),GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EMPTY.getValue()), null, component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_PDF_LONG_DESC"));
          }
          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              if (super.isHelpKeyPressed()) return;
              GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
              GarverenFileLoader fileLoader = new GarverenFileLoader(GarverenFileLoader.SVG_FILE, GarverenFileLoader.SAVE);
              if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                  // Exports the table panel of the selected frame, not its network panel.
                  ImageExporter ie = new ImageExporter(garverenNetworkFrame.tablePanel, fileLoader.getSelectedFile(), 1);
                  ie.export();
                  resultDescToStatusBar(this, ": " + fileLoader.getSelectedFile().getPath());
              }
          }
      }  

      static class MENU_FILE_Save_Probabilities_To_SVGAction extends GarverenAction {
          public MENU_FILE_Save_Probabilities_To_SVGAction(String iconPrefix, JComponent component) {
              super( GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"),GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EMPTY.getValue()), null ,component);
              putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP_LONG_DESC"));
          }

          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              if (super.isHelpKeyPressed()) return;

              GarverenNetworkFrame garverenNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
              GarverenFileLoader fileLoader = new GarverenFileLoader(GarverenFileLoader.SVG_FILE, GarverenFileLoader.SAVE);
              if (fileLoader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                  NetworkPanel networkPanel = garverenNetworkFrame.getNetworkPanel();
                  // Unlike the network exports, this one leaves the panel's monitor flag as it is.
                  ImageExporter ie = new ImageExporter(networkPanel, fileLoader.getSelectedFile(), true, 1);
                  ie.export();

                  resultDescToStatusBar(this, ": " + fileLoader.getSelectedFile().getPath());
              }
          }
      }



      static class MENU_FILE_Print_NetworkAction extends GarverenAction {
           /**
            * Stays null until the first click, unless it is set by the second constructor.
            */
           NetworkPanel networkPanel = null;
           boolean staticPanel=false;

          public MENU_FILE_Print_NetworkAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_Network"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.NETWORK.getValue()),
                    GarverenHelpConstants.HELP_FILE_print_network,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Network_LONG_DESC"));
          }

         public MENU_FILE_Print_NetworkAction(NetworkPanel np, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_Network"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.PRINT.getValue()),
                    GarverenHelpConstants.HELP_FILE_print_network,component);
            // Marks the panel as fixed so that actionPerformed never replaces it.
            staticPanel=true;
            this.networkPanel = np;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Network_LONG_DESC"));
         }

          public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
             if(super.isHelpKeyPressed()) return;
             GarverenGUIFrame mainFrame = Garveren.mainFrame;
             
             // If zoom does not equal 100%, display warning
             if(mainFrame.getSelectedNetworkFrame().getNetworkPanel().getScaleFactor() !=1.0f) {
               JOptionPane.showMessageDialog(mainFrame, GarverenGUIConstants.get("MENU_PRINT_Set_scaling_to_1"));
               // At any zoom other than 100% the print dialog is never opened; the user must reset
               // the zoom first.
               return;
             }
             Printer np = new Printer(mainFrame);
             // Centres the dialog over the main frame. For example, a frame 800 wide and a dialog
             // 300 wide give dx = 400 - 150 = 250, so the dialog's left edge sits at frameX + 250.
             int dx = mainFrame.getWidth()/2 - np.getPreferredSize().width/2;
             int dy = mainFrame.getHeight()/2 - np.getPreferredSize().height/2;
             np.setLocation(mainFrame.getX() + dx, mainFrame.getY() + dy);
             // A panel given to the constructor is kept for every call. Otherwise the panel of the
             // frame selected at the moment of the click is printed. The zoom check above always
             // reads the selected frame, even when a fixed panel was given.
             if(!staticPanel) {
                networkPanel = mainFrame.getSelectedNetworkFrame().getNetworkPanel();
             }
             np.printNetwork(networkPanel);
             resultDescToStatusBar(this);
         }
      }


      static class MENU_FILE_Print_Node_TableAction extends GarverenAction {

          public MENU_FILE_Print_Node_TableAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_Node_Table"),
                GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.SHOW_TABLES.getValue()),
                GarverenHelpConstants.HELP_FILE_print_node_table,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Node_Table_LONG_DESC"));
          }

         public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;
            GarverenGUIFrame mainFrame = Garveren.mainFrame;
            Printer np = new Printer(mainFrame);
            // Packing first makes the preferred size used for centring reflect the laid-out
            // dialog.
            np.pack();
            int dx = mainFrame.getWidth()/2 - np.getPreferredSize().width/2;
            int dy = mainFrame.getHeight()/2 - np.getPreferredSize().height/2;
            np.setLocation(mainFrame.getX() + dx, mainFrame.getY() + dy);
            np.printTable(mainFrame.getSelectedNetworkFrame().getNetworkPanel());
            resultDescToStatusBar(this);
         }
      }

      static class MENU_FILE_Print_ProbabilitiesAction extends GarverenAction {
         GarverenGUIFrame guiFrame;
          public MENU_FILE_Print_ProbabilitiesAction(GarverenGUIFrame frame, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"),
                GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.PRINT.getValue()),
                GarverenHelpConstants.HELP_FILE_print_probabilities,component);
             this.guiFrame = frame;
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Probabilities_LONG_DESC"));
          }

          public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;
            // Uses the frame given to the constructor, not the global main frame.
            Printer np = new Printer(guiFrame);
            np.pack();
            int dx = guiFrame.getWidth()/2 - np.getPreferredSize().width/2;
            int dy = guiFrame.getHeight()/2 - np.getPreferredSize().height/2;
            np.setLocation(guiFrame.getX() + dx, guiFrame.getY() + dy);
            np.printProbabilities(guiFrame.getSelectedNetworkFrame().getNetworkPanel());
            resultDescToStatusBar(this);
         }
      }


      static class MENU_FILE_Print_JunctionTreeAction extends GarverenAction {
         JunctionForest junctionForest;

          public MENU_FILE_Print_JunctionTreeAction(JunctionForest junctionForest, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree"),
                GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.PRINT.getValue()),
                null,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree_LONG_DESC"));
             this.junctionForest=junctionForest;
          }

          public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;
            Printer np = new Printer(Garveren.mainFrame);
            np.pack();
            int dx = Garveren.mainFrame.getWidth()/2 - np.getPreferredSize().width/2;
            int dy = Garveren.mainFrame.getHeight()/2 - np.getPreferredSize().height/2;
            np.setLocation(Garveren.mainFrame.getX() + dx, Garveren.mainFrame.getY() + dy);
            try {
                // Any exception, including one from selecting the tree, is shown in an error
                // window. The status bar is updated only when printing succeeds.
                np.printJunctionTree(junctionForest.getSelectedTree(), junctionForest.getAncestor());
                resultDescToStatusBar(this);
            } catch (Exception exception) {
                 new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_print_ARG0", new String[]{exception.getMessage()}));
            }
         }
      }


      static class MENU_FILE_Print_ComponentTreeAction extends GarverenAction {
          ComponentTree compTree;

          public MENU_FILE_Print_ComponentTreeAction(ComponentTree compTree, String iconPrefix, JComponent component) {
              super(GarverenGUIConstants.get("MENU_FILE_Print_ComponentTree"),
                      GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.PRINT.getValue()),
                      null, component);
              putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_ComponentTree_LONG_DESC"));
              this.compTree = compTree;
          }

          public void actionPerformed(ActionEvent e) {
              super.actionPerformed(e);
              if (super.isHelpKeyPressed()) return;
              Printer np = new Printer(Garveren.mainFrame);
              np.pack();
              int dx = Garveren.mainFrame.getWidth() / 2 - np.getPreferredSize().width / 2;
              int dy = Garveren.mainFrame.getHeight() / 2 - np.getPreferredSize().height / 2;
              np.setLocation(Garveren.mainFrame.getX() + dx, Garveren.mainFrame.getY() + dy);
              try {
                  // Same handling as the junction tree: errors go to an error window, and the
                  // status bar is written only on success.
                  np.printComponentTree(compTree, compTree.getGarverenNetworkFrame());
                  resultDescToStatusBar(this);
              } catch (Exception exception) {
                  new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_print_ARG0", new String[]{exception.getMessage()}));
              }
          }
      }


    /**
      * This class handles selections of data files on the file menu.<br>
      * The class has the following components:<br>
      * <br><code>guiFrame</code> a pointer to the gui frame.
      * <br><code>file</code> the file on the menu.
      */
    static class MENU_FILE_Choose_Data_File_Action extends GarverenAction {
        GarverenGUIFrame guiFrame;
        File file;

        public MENU_FILE_Choose_Data_File_Action( GarverenGUIFrame guiFrame, File file, JComponent component) {
            // No name or icon is given here. The file's path is carried only in the long
            // description.
            super( "", null, component);
            this.guiFrame = guiFrame;
            this.file = file;
            // Only the first character of the constant is used.
            char sepChar = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);
            try {
                // The description is the canonical path followed by three separator characters.
                // For example, a path "/data/a.dat" with separator '|' gives "/data/a.dat|||". If
                // the canonical path cannot be resolved, only the message is logged and the
                // description stays unset.
                putValue(LONG_DESCRIPTION, file.getCanonicalPath() + sepChar + sepChar+ sepChar);
            } 
            catch (Exception e) { d.log(e.getMessage()); }
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;

            DataSet dataSet;
            try {
                dataSet = DataSetLoader.acquireFromFileWithFile(file);
                String tableFrameName = "Data Frame: " + file.getName();
                // The duplicate check runs after the file is loaded, and the frame name holds only
                // the file name. Two files with the same name in different directories therefore
                // count as duplicates, and the second one is not opened.
                if ( guiFrame.getSelectedProject().dataFrameNameIsPresent(tableFrameName) ) {
                     JOptionPane.showMessageDialog(null, "A dataFrame with the name: "+file.getName()+" is already open");
                     return;
                }
                // A null data set opens no frame and shows no message.
                if (dataSet != null) guiFrame.createAndAddDataMatrixFrame(dataSet, file.getName(), false, false);
            }
            catch (Exception exception) {
              // Any failure, including one from the loader, is shown in an error window.
              new GarverenGUIError(exception);
            }
        }
    }

  static class MENU_FILE_Choose_File_Action extends GarverenAction {
          GarverenGUIFrame guiFrame;
          File file;

          public MENU_FILE_Choose_File_Action( GarverenGUIFrame guiFrame, File file, JComponent component) {
            super( "", null, component);
            this.guiFrame = guiFrame;
            this.file = file;
            char sepChar = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);
            try {
                 putValue(LONG_DESCRIPTION, file.getCanonicalPath() + sepChar + sepChar+ sepChar);
            }
            catch (Exception e) { d.log(e.getMessage()); }
         }
      public void actionPerformed(ActionEvent e) {
         super.actionPerformed(e);
         if(super.isHelpKeyPressed()) return;
         try {
            // Only OutOfMemoryError is caught, and its message is combined with a memory hint.
            // Other unchecked exceptions leave this method, and the status bar is written only
            // when the frames were created without error.
            guiFrame.createNetworkFrames(file);
            resultDescToStatusBar(this, ": "+ file.getPath());  
         } catch(OutOfMemoryError oome) {
             new GarverenGUIError(oome.getMessage() + GarverenGUIConstants.get("str_jvm_ran_out_of_mem"));
         }
       }
    }

      static class MENU_FILE_ExitAction extends GarverenAction {
         GarverenGUIFrame guiFrame;

          public MENU_FILE_ExitAction(GarverenGUIFrame guiFrame, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Exit"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.EXIT.getValue()),
                    GarverenHelpConstants.HELP_FILE_exit,component);
             this.guiFrame = guiFrame;
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Exit_LONG_DESC"));
          }

          public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
             if(super.isHelpKeyPressed()) return;
             guiFrame.closeFrame();
          }
      }

      static class MENU_FILE_SimulateCasesAction extends GarverenAction {
      GarverenGUIFrame guiFrame;

          public MENU_FILE_SimulateCasesAction(GarverenGUIFrame guiFrame, String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.SIMULATE.getValue()),
                    GarverenHelpConstants.HELP_FILE_case_button,component);
             this.guiFrame = guiFrame;
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Simulate_LONG_DESC"));
          }

          public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;
            // A network frame must be selected. The domain comes from its belief bars.
            Domain domain = guiFrame.getSelectedNetworkFrame().beliefBars.getDomain();

            // On this platform only the static simulation pane is offered, with no tabs.
            if(Platform.regular) {
                SimulateCasesPane panel = new SimulateCasesPane(domain,guiFrame);
                // The dialog is non-modal, so the main window stays usable while it is open.
                JDialog dialog = new JDialog(guiFrame,GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"), false);
                dialog.setContentPane(panel);
                // The position is computed from the content's preferred size before pack, so
                // centring uses that size and not the packed one.
                int dx = guiFrame.getWidth()/2 - panel.getPreferredSize().width/2;
                int dy = guiFrame.getHeight()/2 - panel.getPreferredSize().height/2;
                dialog.setLocation(guiFrame.getX() + dx, guiFrame.getY() + dy);
                dialog.pack();
                dialog.setVisible(true);
                // Resizability is switched off only after the dialog has been shown.
                dialog.setResizable(false);
                // Enter triggers the Simulate button.
                dialog.getRootPane().setDefaultButton(panel.simulate);
                resultDescToStatusBar(this);
            }
            else {
                JTabbedPane tabbedPane = new JTabbedPane();
                SimulateCasesPane panel1 = new SimulateCasesPane(domain,guiFrame);
                // Tab order matters: the enable call below addresses the sequence tab by index 1
                // because it is added second.
                tabbedPane.add("Static Simulation",panel1);
                tabbedPane.add(GarverenGUIConstants.get("SIMULATECASES_SimulateSequence"),SequenceSampler.getSequenceSamplerPanel(domain));

                // The sequence simulation tab is only enabled for DBN domains
                tabbedPane.setEnabledAt(1,GarverenGUIUtils.isDBNDomain(domain));

                JDialog dialog = new JDialog(guiFrame,GarverenGUIConstants.get("MENU_FILE_Simulate_Cases"), false);
                dialog.setContentPane(tabbedPane);
                int dx = guiFrame.getWidth()/2 - tabbedPane.getPreferredSize().width/2;
                int dy = guiFrame.getHeight()/2 - tabbedPane.getPreferredSize().height/2;
                dialog.setLocation(guiFrame.getX() + dx, guiFrame.getY() + dy);
                dialog.pack();
                dialog.setVisible(true);
                dialog.setResizable(false);
                // The default button stays the static pane's Simulate button even while the
                // sequence tab is selected.
                dialog.getRootPane().setDefaultButton(panel1.simulate);
                resultDescToStatusBar(this);
            }
          }
      }


     static class MENU_FILE_Load_CaseAction extends GarverenAction {

         public MENU_FILE_Load_CaseAction(String iconPrefix, JComponent component) {
             super( GarverenGUIConstants.get("MENU_FILE_Load_Case"),
                    GarverenGUIConstants.readImageIcon(iconPrefix + GarverenIcons.LOAD_CASE.getValue()),
                    GarverenHelpConstants.HELP_FILE_load_case,component);
             putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Load_Case_LONG_DESC"));
         }

         public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(super.isHelpKeyPressed()) return;

            try {
              GarverenFileLoader fileLoader = null;
              File caseFile;
              fileLoader = new GarverenFileLoader(GarverenFileLoader.CASE_FILE, Garveren.mainFrame.getMostRecentCaseFile(), GarverenFileLoader.SELECT);
              if ( fileLoader.showOpenDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
                 caseFile = fileLoader.getSelectedFile();
                 // The file is remembered as most recent before it is parsed, so the next open
                 // dialog starts from it even when parsing fails.
                 Garveren.mainFrame.setMostRecentCaseFile(caseFile);
                 BeliefBarPanel runTimePanel = Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel();
                 Domain domain = runTimePanel.getDomain();
                 CaseParseListener ppl = new CaseParseListener();
                 // A parse failure is swallowed here so that propagation, the belief bars and the
                 // button states are still refreshed for whatever the case file set before the
                 // failure.
                 try { domain.parseCase(caseFile.getAbsolutePath(), ppl); } catch (ExceptionParse pe) {}
                 runTimePanel.propagateIfNecessary();
                 runTimePanel.update();
                 NetworkPanel np = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
                 np.updateButtonAndMenuStates();
                 np.repaint();
                 // This action writes its result to the log file instead of the status bar.
                 resultDescToLogFile(this, ": "+ caseFile.getAbsolutePath());
              }
           } catch (ExceptionParse pe) {
           } catch (ExceptionIO exceptionIO) {
               new GarverenGUIError(exceptionIO.getMessage());
           } catch (Exception exception) {
               new GarverenGUIError(exception);
           }

        }
    }

    /**
     * Collects the parse errors reported while a case file is read into a domain.
     */
    static class CaseParseListener implements ParseListener {
        String errMsg = "";
        int line = 0;
        boolean errors = false;

        public  CaseParseListener() {
        }

        /**
         * Only the first error is stored. Every later error opens an error window showing the
         * stored first line and message, not the arguments of the current call, so a case file
         * with exactly one error opens no window from this listener.
         */
        public void parseError(int line, String errMsg) {
            if (errors == false) {
                this.line = line;
                this.errMsg = errMsg;
                errors = true;
            }
            else
                new GarverenGUIError(GarverenGUIConstants.get("str_error_in_case_file_line_ARG0_lb_ARG1", new String[] {""+this.line, this.errMsg}) );
        }
    }



    /**
     * Save case menu choice
     *
     */
    static class MENU_FILE_Save_CaseAction extends GarverenAction {
        /**
         * Save case menu choice constructor
         *
         */
        public MENU_FILE_Save_CaseAction(String IconPath,
                JComponent source) {
            // IconPath is prefixed directly to the icon name, so it must already end with any
            // separator the path needs.
            super(GarverenGUIConstants.get("MENU_FILE_Save_Case"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.SAVE.getValue()),
                    GarverenHelpConstants.HELP_FILE_save_case, source);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_FILE_Save_Case_LONG_DESC"));
        }

        /**
         * Save case menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);
            // The base action handles the event first; when it reports the help key, the command
            // itself does not run. Every action in this class keeps this order.
            if (super.isHelpKeyPressed())
                return;

            try {
                // The save dialog starts from the most recent case file.
                GarverenFileLoader fileChooser = new GarverenFileLoader(
                        GarverenFileLoader.CASE_FILE,
                        Garveren.mainFrame.getMostRecentCaseFile(), GarverenFileLoader.SAVE);

                // A cancelled or closed dialog leaves both the most recent case file and the
                // domain untouched.
                if (fileChooser.showSaveDialog(Garveren.mainFrame)
                        == JFileChooser.APPROVE_OPTION) {
                    File file = fileChooser.getSelectedFile();
                    // The file is recorded as the most recent case file before the save, so it
                    // stays recorded even if saveCase throws.
                    Garveren.mainFrame.setMostRecentCaseFile(file);
                    // The case is saved from the domain behind the belief bar panel of the
                    // currently selected network frame.
                    Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel().getDomain()
                            .saveCase(file.getAbsolutePath());
                    // Reached only after saveCase returns, so the path appears on the status bar
                    // only for a completed save.
                    resultDescToStatusBar(this, ": "
                            + file.getAbsolutePath());
                }
            }
            catch (Exception exception) {
                // Any exception from the dialog, the frame lookup or the save is reported through
                // GarverenGUIError rather than reaching the caller.
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Cut menu choice
     *
     */
    static class MENU_EDIT_CutAction extends GarverenAction {
        /**
         * Cut menu choice constructor
         *
         */
        NetworkPanel panel = null;
        /**
         * Set by both constructors; in the panel constructor it comes from the panel.
         */
        GarverenGUIFrame guiFrame;

        public MENU_EDIT_CutAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Cut"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.CUT.getValue()),
                    GarverenHelpConstants.HELP_FILE_cut, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Cut_LONG_DESC"));
        }

        public MENU_EDIT_CutAction(NetworkPanel panel,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Cut"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.CUT.getValue()),
                    GarverenHelpConstants.HELP_FILE_cut, source);
            this.panel = panel;
            // The frame is taken from the panel, so this constructor needs a non-null panel.
            this.guiFrame=panel.guiFrame;
        }

        /**
         * Cut menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);
            if (super.isHelpKeyPressed())
                return;

            try {
            		// When built with a panel, the cut acts on that panel directly and ignores the
            		// menu state; only nodes and images are cut, while text labels are cut only on
            		// the frame path below.
            		if (panel!=null) {
                		panel.cutSelectedNodes();
                		// Cut passes true here where Copy passes false.
                		panel.copySelectedImages(true);
            		}
            		else
            			if (!guiFrame.menuIsMinimized()) {
                        	// Nodes are cut first, then images, then text labels; each call looks
                        	// up the selected frame again.
                        	guiFrame.getSelectedNetworkFrame().getNetworkPanel().cutSelectedNodes();
                        	guiFrame.getSelectedNetworkFrame().getNetworkPanel().copySelectedImages(true);
                        	guiFrame.getSelectedNetworkFrame().getNetworkPanel().cutSelectedTextLabels();
            			};
            }
            catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Copy menu choice
     *
     */
    static class MENU_EDIT_CopyAction extends GarverenAction {
        /**
         * Copy menu choice constructor
         *
         */
        NetworkPanel panel = null;
        GarverenGUIFrame guiFrame;

        public MENU_EDIT_CopyAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Copy"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.COPY.getValue()),
                    GarverenHelpConstants.HELP_FILE_copy, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Copy_LONG_DESC"));
        }

        public MENU_EDIT_CopyAction(NetworkPanel panel,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Copy"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.COPY.getValue()),
                    GarverenHelpConstants.HELP_FILE_copy, source);
            this.panel = panel;
            // The frame is taken from the panel, so this constructor needs a non-null panel.
            this.guiFrame=panel.guiFrame;
        }

        /**
         * Copy menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);
            if (super.isHelpKeyPressed())
                return;

            try {
            		// With a panel, nodes, text labels and images are all copied, and the menu
            		// state is not checked.
            		if (panel!=null) {
                		panel.copySelectedNodes();
                		panel.copySelectedTextLabels();
                		panel.copySelectedImages(false);
            		}
            		else {
            			// Only node copying depends on the menu state; the text labels and images
            			// below are copied from the selected frame even when the menu is
            			// minimized.
            			if (!guiFrame.menuIsMinimized()) {
                        	guiFrame.getSelectedNetworkFrame().getNetworkPanel().copySelectedNodes();
            			}
                    	guiFrame.getSelectedNetworkFrame().getNetworkPanel().copySelectedTextLabels();
                    	guiFrame.getSelectedNetworkFrame().getNetworkPanel().copySelectedImages(false);
            		};
            }
            catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Paste menu choice
     *
     */
    static class MENU_EDIT_PasteAction extends GarverenAction {
        /**
         * Paste menu choice constructor
         *
         */
        NetworkPanel panel = null;
        GarverenGUIFrame guiFrame;

        public MENU_EDIT_PasteAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Paste"), GarverenGUIConstants
                    .readImageIcon(IconPath + GarverenIcons.PASTE.getValue()),
                    GarverenHelpConstants.HELP_FILE_paste, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Paste_LONG_DESC"));
        }

        public MENU_EDIT_PasteAction(NetworkPanel panel,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Paste"), GarverenGUIConstants
                    .readImageIcon(IconPath + GarverenIcons.PASTE.getValue()),
                    GarverenHelpConstants.HELP_FILE_paste, source);
            this.panel = panel;
            // The frame is taken from the panel, so this constructor needs a non-null panel.
            this.guiFrame=panel.guiFrame;
        }

        /**
         * Paste menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);
            if (super.isHelpKeyPressed())
                return;

            try {
            		// With a panel, nodes and images are pasted but text labels are not, and the
            		// menu state is not checked.
            		if (panel!=null) {
                		panel.pasteBufferedNodes();
                		panel.pasteImages();
            		}
            		else {
            			if (!guiFrame.menuIsMinimized()) {
                    		// The selected frame is looked up once and reused, so all three pastes
                    		// go to the same panel.
                    		GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();
                    		frame.getNetworkPanel().pasteBufferedNodes();
                    		frame.getNetworkPanel().pasteImages();
                    		frame.getNetworkPanel().pasteBufferedTextLabels();
            			}
            		}
            }
            catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Delete menu choice
     *
     */
    static class MENU_EDIT_DeleteAction extends GarverenAction {
        /**
         * Delete menu choice constructor
         *
         */
        public MENU_EDIT_DeleteAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Delete"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.DELETE.getValue()),
                    GarverenHelpConstants.HELP_FILE_delete, source);
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Delete_LONG_DESC"));
        }

        /**
         * Delete menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            try {
            		// The guiFrame given to the constructor is not stored; deletion always acts on
            		// the selected frame of Garveren.mainFrame, and only while its menu is not
            		// minimized.
            		if (!Garveren.mainFrame.menuIsMinimized())
                    Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel()
                            .deleteSelectedObjects();
            }
            catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    /**
     * Move Image Front menu choice
     *
     */
    static class MENU_EDIT_Move_Image_FrontAction extends GarverenAction {
        /**
         * Move Image Front  menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Move_Image_FrontAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Move_Image_Front"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.UP_ARROW.getValue()),
                    GarverenHelpConstants.HELP_FILE_ImageComponent, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Move_Image_Front_LONG_DESC"));

        }

        /**
         * Move Image Front menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

           // No menu check and no catch here, so any exception from the lookup or the reorder
           // reaches the caller; Front passes true and Back passes false.
           guiFrame.getSelectedNetworkFrame().getNetworkPanel()
           .reorderImages(true);
        }
    }

    /**
     * Move Image Back menu choice
     *
     */
    static class MENU_EDIT_Move_Image_BackAction extends GarverenAction {
        /**
         * Move Image Back menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Move_Image_BackAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Move_Image_Back"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.DOWN_ARROW.getValue()),
                    GarverenHelpConstants.HELP_FILE_ImageComponent, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Move_Image_Back_LONG_DESC"));

        }

        /**
         * Move Image Back menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

           // Same as the Front action, except that false is passed.
           guiFrame.getSelectedNetworkFrame().getNetworkPanel()
           .reorderImages(false);
        }
    }

    /**
     * Change Image menu choice
     *
     */
    static class MENU_EDIT_Change_ImageAction extends GarverenAction {
        /**
         * Change Image menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Change_ImageAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Change_Image_Path"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.DBL_ARROW.getValue()),
                    GarverenHelpConstants.HELP_FILE_ImageComponent, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Change_Image_Path_LONG_DESC"));

        }

        /**
         * Change Image menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            NetworkPanel panel=guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            // Requires at least one selected image component; only the first one in the selection
            // is changed, and the menu state is not checked.
            panel.selectedImageComponents.get(0).changeImage();

        }
    }

    /**
     * Image Component tool menu choice
     *
     */
    static class MENU_EDIT_ImageComponent_ToolAction extends GarverenAction {
        /**
         * Image Component tool menu choice constructor
         *
         */
    	 GarverenGUIFrame guiFrame;

        public MENU_EDIT_ImageComponent_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_ImageComponent_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.IMAGECOMPONENT.getValue()),
                    GarverenHelpConstants.HELP_FILE_textlabel, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_ImageComponent_Tool_LONG_DESC"));
        }

        /**
         * Image Component tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            // Nothing happens while the menu is minimized, including the status update.
            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame().getNetworkPanel();
                networkPanel.setEditMode(11);
                // Button and menu states are refreshed right after the mode change; the other tool
                // actions here leave that refresh out.
                networkPanel.updateButtonAndMenuStates();
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Reverse Link Component menu choice
     *
     */
    static class MENU_EDIT_Reverse_LinkAction extends GarverenAction {
        /**
         * Reverse link menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Reverse_LinkAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Reverse_Link"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.DBL_ARROW.getValue()),
                    GarverenHelpConstants.HELP_FILE_reverse_link, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Reverse_Link_LONG_DESC"));

        }

        /**
         * Reverse link component menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

           // The frame is looked up outside the try, and the menu state is not checked.
           GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();
           try {
               // Only ExceptionGarveren is caught; other exceptions, including a failure in the frame
               // lookup above, reach the caller.
               frame.getNetworkPanel().reverseSelectedLink();
           }
           catch (ExceptionGarveren exceptionGarveren) {
               new GarverenGUIError(exceptionGarveren);
           }
        }
    }

    /**
     * Add state menu choice
     *
     */
    static class MENU_EDIT_Add_StateAction extends GarverenAction {
        /**
         * Add state menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Add_StateAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Add_State"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.PLUS.getValue()),
                    GarverenHelpConstants.HELP_FILE_add_state, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Add_State_LONG_DESC"));
        }

        /**
         * Add state menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            // The frame is looked up outside the try, and the menu state is not checked.
            GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();

            try {
                // Only ExceptionGarveren is caught; a failure in the frame lookup above is outside
                // the try and reaches the caller.
                frame.getNetworkPanel().addStateToRelevantNode();
            }
            catch (ExceptionGarveren exceptionGarveren) {
                new GarverenGUIError(exceptionGarveren);
            }
        }
    }

    /**
     * Delete state menu choice
     *
     */
    static class MENU_EDIT_Delete_StateAction extends GarverenAction {
        /**
         * Delete state menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Delete_StateAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Delete_State"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.MINUS.getValue()),
                    GarverenHelpConstants.HELP_FILE_del_state, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Delete_State_LONG_DESC"));
        }

        /**
         * Delete state menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            // The frame is looked up outside the try, and the menu state is not checked.
            GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();

            try {
                // Only ExceptionGarveren is caught; a failure in the frame lookup above is outside
                // the try and reaches the caller.
                frame.getNetworkPanel().deleteStateFromRelevantNode();
            }
            catch (ExceptionGarveren exceptionGarveren) {
                new GarverenGUIError(exceptionGarveren);
            }
        }
    }

    /**
     * Select Tool menu choice
     *
     */
    static class MENU_EDIT_Select_ToolAction extends GarverenAction {
        /**
         * Select Tool menu choice constructor
         *
         */
        GarverenNetworkFrame projectFrame = null;
        GarverenGUIFrame  guiFrame;

        public MENU_EDIT_Select_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Select_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.CURSOR.getValue()),
                    GarverenHelpConstants.HELP_FILE_select, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Select_Tool_LONG_DESC"));
        }

        /**
         * Select Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

           // The menu state is checked before the frame is looked up, so a minimized menu leaves
           // the mode and the button untouched.
           if (!guiFrame.menuIsMinimized()) {
            	// When projectFrame is set it takes precedence over the frame selected in
            	// guiFrame; it starts as null, so by default the selected frame is used.
            	GarverenNetworkFrame frame=projectFrame!=null?projectFrame:guiFrame
                        .getSelectedNetworkFrame();
                AbstractButton button = frame
                        .getEditButton("SelectTool");
                // Unlike the node tools, the select tool is set without checking isInEditMode, so
                // it can be chosen from any mode.
                frame.getNetworkPanel()
                        .setEditMode(0);
                // The panel's mode is set first and the SelectTool button is marked selected
                // afterwards, so the toolbar shows the mode the panel is already in.
                button.setSelected(true);
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Discrete Chance Tool menu choice
     *
     */
    static class MENU_EDIT_Discrete_Chance_ToolAction extends GarverenAction {
        /**
         * Discrete Chance Tool menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Discrete_Chance_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Discrete_Chance_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.D_NODE.getValue()),
                    GarverenHelpConstants.HELP_FILE_discrete_chance_node, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Discrete_Chance_Tool_LONG_DESC"));
        }

        /**
         * Discrete Chance Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            // The menu check comes before the edit-mode check; both must pass before the mode
            // changes.
            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame()
                        .getNetworkPanel();
                // A node tool is only armed while the panel is already in edit mode; otherwise the
                // action returns without changing the mode or the status bar.
                if (!networkPanel.isInEditMode())
                    return;
                networkPanel.setEditMode(1);
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Continuous Chance Tool menu choice
     *
     */
    static class MENU_EDIT_Continuous_Chance_ToolAction extends GarverenAction {
        /**
         * Continuous Chance Tool menu choice constructor
         *
         */

    	  GarverenGUIFrame guiFrame;

    	  public MENU_EDIT_Continuous_Chance_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Continuous_Chance_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.C_NODE.getValue()),
                    GarverenHelpConstants.HELP_FILE_continuous_chance_node, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Continuous_Chance_Tool_LONG_DESC"));
        }

        /**
         * Continuous Chance Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame()
                        .getNetworkPanel();
                // Same edit-mode guard as the discrete chance tool: nothing changes unless the
                // panel is in edit mode.
                if (!networkPanel.isInEditMode())
                    return;
                networkPanel.setEditMode(2);
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Link Tool menu choice
     *
     */
    static class MENU_EDIT_Link_ToolAction extends GarverenAction {
        /**
         * Link Tool menu choice constructor
         *
         */

    	 GarverenGUIFrame guiFrame;

    	 public MENU_EDIT_Link_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Link_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.EDGE.getValue()),
                    GarverenHelpConstants.HELP_FILE_link, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Link_Tool_LONG_DESC"));
        }

        /**
         * Link Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            if (!guiFrame.menuIsMinimized()) {
            	// Unlike the node tools, the link tool is set without checking isInEditMode.
            	guiFrame.getSelectedNetworkFrame().getNetworkPanel()
                        .setEditMode(3);
                resultDescToStatusBar(this,false);
            }
        }
    }


    /**
     * Utility Tool menu choice
     *
     */
    static class MENU_EDIT_Utility_ToolAction extends GarverenAction {
        /**
         * Utility Tool menu choice constructor
         *
         */

    	 GarverenGUIFrame guiFrame;

    	 public MENU_EDIT_Utility_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Utility_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.UTILITY.getValue()),
                    GarverenHelpConstants.HELP_FILE_utility_node, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Utility_Tool_LONG_DESC"));
        }

        /**
         * Utility Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame()
                        .getNetworkPanel();
                // Same edit-mode guard as the other node tools.
                if (!networkPanel.isInEditMode())
                    return;
                networkPanel.setEditMode(4);
                resultDescToStatusBar(this,false);
            }
        }
    }

    /**
     * Function Tool menu choice
     *
     */
    static class MENU_EDIT_Function_ToolAction extends GarverenAction {
        /**
         * Function Tool menu choice constructor
         *
         */

    	 GarverenGUIFrame guiFrame;

    	 public MENU_EDIT_Function_ToolAction(GarverenGUIFrame guiFrame,
                String IconPath, JComponent source) {
            super(GarverenGUIConstants.get("MENU_EDIT_Function_Tool"), GarverenGUIConstants
                    .readImageIcon(IconPath+GarverenIcons.FUNCTION.getValue()),
                    GarverenHelpConstants.HELP_FILE_function_node, source);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants
                    .get("MENU_EDIT_Function_Tool_LONG_DESC"));
        }

        /**
         * Function Tool menu choice listener
         *
         */
        public void actionPerformed(ActionEvent event) {
            super.actionPerformed(event);

            if (super.isHelpKeyPressed())
                return;

            if (!guiFrame.menuIsMinimized()) {
            	NetworkPanel networkPanel=guiFrame.getSelectedNetworkFrame()
                        .getNetworkPanel();
                // Same edit-mode guard as the other node tools; returning here also skips the
                // status update below.
                if (!networkPanel.isInEditMode())
                    return;
                networkPanel.setEditMode(7);
            }
            // This status update sits outside the menu check, so it also runs when the menu is
            // minimized; it is still skipped when the panel is not in edit mode, because of the
            // early return above.
            resultDescToStatusBar(this,false);
        }
    }

    static class MENU_EDIT_Discrete_Function_ToolAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_EDIT_Discrete_Function_ToolAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Discrete_Function_Tool"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.DISCRETE_FUNCTION.getValue()),
                GarverenHelpConstants.HELP_FILE_discrete_function_node,
                notifee
            );
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Discrete_Function_Tool_LONG_DESC"));
        }

        @Override
        public void actionPerformed(
            ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Does nothing while the main menu is minimized, before any frame or panel lookup.
            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            // The selected network frame must not be null, or the call fails.
            final NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            // The tool is only switched on while the panel is in edit mode. Otherwise the click
            // changes nothing and leaves the status bar untouched.
            if (networkPanel.isInEditMode()) {
                networkPanel.setEditMode(8);
                resultDescToStatusBar(this, false);
            }
        }

    }

    static class MENU_EDIT_Decision_ToolAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_EDIT_Decision_ToolAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Decision_Tool"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.DECISION.getValue()), 
                GarverenHelpConstants.HELP_FILE_decision_node,
                notifee
            );
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Decision_Tool_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            if (networkPanel.isInEditMode()) {
                networkPanel.setEditMode(5);
                resultDescToStatusBar(this, false);
            }
        }

    }

    /**
     * Opens a popup listing classes rooted at the panel's home class, without the edit-mode check
     * used by the other node tools.
     */
    static class MENU_EDIT_Instance_ToolAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_EDIT_Instance_ToolAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Instance_Tool"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.INSTANCE_NODE.getValue()),
                GarverenHelpConstants.HELP_FILE_instance_node,
                notifee
            );
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Instance_Tool_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) 
                return;
            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            GarverenNetworkFrame currentNetworkFrame = guiFrame.getSelectedNetworkFrame();
            NetworkPanel networkPanel = currentNetworkFrame.getNetworkPanel();
            // create the instance tool popup
            JPopupMenu instancePopupMenu = new JPopupMenu();
            PopupClassesList list = new PopupClassesList(instancePopupMenu);
            currentNetworkFrame.getEditButton("InstanceTool");
            // The popup is filled before it is sized. Its preferred size depends on the entries
            // added here.
            list.orderClasses(guiFrame, networkPanel.getHomeClass()); // give homeClass as root
            networkPanel.setEditMode(0); // goto instance selection mode
            // The popup is clamped to the main frame's preferred size in each direction. Example:
            // frame 800x600 and popup 300x900 gives 300x600.
            instancePopupMenu.setPopupSize(new Dimension(
                Math.min(guiFrame.getPreferredSize().width, instancePopupMenu.getPreferredSize().width), 
                Math.min(guiFrame.getPreferredSize().height, instancePopupMenu.getPreferredSize().height)
            ));
            // popup
            instancePopupMenu.show(
                currentNetworkFrame, 
                guiFrame.getSelectedNetworkFrame().getBounds().width / 2, 
                guiFrame.getSelectedNetworkFrame().getBounds().height / 2
            );
        }

    }

    static class MENU_EDIT_TextLabel_ToolAction extends GarverenAction {

        GarverenNetworkFrame projectFrame;
        GarverenGUIFrame guiFrame;

        public MENU_EDIT_TextLabel_ToolAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_TextLabel_Tool"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.TEXT.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_TextLabel_Tool_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) 
                return;
            if (guiFrame.menuIsMinimized()) 
                return;
            final NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            // Unlike the node tools, this sets the mode without checking isInEditMode. It then
            // refreshes the buttons and menus itself.
            networkPanel.setEditMode(10);
            networkPanel.updateButtonAndMenuStates();
            resultDescToStatusBar(this, false);
        }

    }

    static class MENU_TEXTLABEL_state_binding_syntax_helpAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_state_binding_syntax_helpAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_show_syntax_help"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.HELP.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            JOptionPane.showMessageDialog(
                textLabel.getNetworkPanel().guiFrame,
                "Syntax is {node name:state index}\n" +
                "Example with discrete chance node named C1 and two states: {C1:0} or {C1:1}"
            );
        }
    }

    static class MENU_TEXTLABEL_show_errorAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_show_errorAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_show_binding_errors"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.ERROR.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            StateBinder binder = textLabel.getStateBinder();

            StringBuilder builder = new StringBuilder();
            builder.append("Disclaimer: We only show errors for correct binding syntax. See 'Syntax Help' menu item for more\n");
            // Each entry of errorIndexes is a position in groupMessages and must be within its
            // range. With no errors, only the disclaimer line is shown.
            for (int i = 0; i < binder.errorIndexes.size(); i++) {
                builder
                    .append(binder.groupMessages.get(binder.errorIndexes.get(i).intValue()))
                    .append("\n");
            }
            JOptionPane.showMessageDialog(textLabel.getNetworkPanel().guiFrame, builder);
        }
    }

    static class MENU_TEXTLABEL_set_text_fontAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_set_text_fontAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_set_text_font"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.FONT.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // bring up the font selector and let the user pick a new font
            // then look for events from the font selector so we can update
            // the font if it changed
            FontSelector fontSelector = new FontSelector(
                textLabel.getTextArea().getFont(),
                GarverenGUIConstants.get("NETWORK_PROPERTIES_change_font"),
                false
            );
            // The listener is registered before doClick so that events fired by that click reach
            // it. Only the "Changed" command applies the new font and refreshes the label against
            // the network's home.
            fontSelector.addActionListener(a -> {
                if (a.getActionCommand().equals("Changed")) {
                    textLabel.setFont(fontSelector.theFont);
                    textLabel.updateAttributes(this.textLabel.getNetworkPanel().getHome());
                }
            });
            // Opens the selector as though its button had been pressed.
            fontSelector.doClick();
        }
    }

    static class MENU_TEXTLABEL_set_text_colorAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_set_text_colorAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_set_text_color"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.COLORS.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // The chooser starts at black, not at the label's current colour.
            Color col = new Color(0, 0, 0);
            col = JColorChooser.showDialog(
                Garveren.mainFrame, 
                GarverenGUIConstants.get("str_choose__color"), 
                col
            );
            textLabel.setTextColor(col);
            textLabel.updateAttributes(this.textLabel.getNetworkPanel().getHome());
        }
    }

    static class MENU_TEXTLABEL_set_background_colorAction extends GarverenAction {

        private final TextLabel textLabel;

        public MENU_TEXTLABEL_set_background_colorAction(TextLabel l, String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_TEXTLABEL_set_background_color"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.COLORS.getValue()),
                GarverenHelpConstants.HELP_FILE_textlabel,
                notifee
            );
            this.textLabel = l;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // The chooser starts at black, not at the label's current background.
            Color col = new Color(0, 0, 0);
            col = JColorChooser.showDialog(
                Garveren.mainFrame, 
                GarverenGUIConstants.get("str_choose__color"), 
                col
            );
            textLabel.setBackgroundColor(col);
            textLabel.updateAttributes(this.textLabel.getNetworkPanel().getHome());
        }
    }

    /**
     * Performs only the base and help-key handling. Selecting it triggers no conversion.
     */
    static class MENU_EDIT_Set_Node_Class extends GarverenAction {
        public MENU_EDIT_Set_Node_Class(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Set_Node_Class"),
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                null, notifee
            );
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
        }

    }

    static class MENU_EDIT_Set_Node_Class_DecisionAction extends GarverenAction {
        public MENU_EDIT_Set_Node_Class_DecisionAction(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Convert_Decision"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()), 
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Convert_Decision_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenNetworkFrame projectFrame = Garveren.mainFrame.getSelectedNetworkFrame();
            NetworkPanel networkPanel = projectFrame.getNetworkPanel();
            String resultText = "";
            Node newNode;
            try {
                // The loop runs over a copy of selectedNodes, so changes the conversion makes to
                // the selection do not affect it.
                LinkedList<Node> nodes = new LinkedList<Node>(networkPanel.selectedNodes);
                for (Node node : nodes) {
                    newNode = node.convertNodeToDecision();
                    // A null result means the node was not converted, and the status bar is left
                    // alone for it.
                    if (newNode != null) {
                        resultText = "";
                        resultDescToStatusBar(resultText, this);
                    }
                }
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh);
            }
            networkPanel.updateButtonAndMenuStates();
        }
    }

    static class MENU_EDIT_Set_Node_Class_ChanceAction extends GarverenAction {
        public MENU_EDIT_Set_Node_Class_ChanceAction(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Convert_Chance"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()), 
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Convert_Chance_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenNetworkFrame projectFrame = Garveren.mainFrame.getSelectedNetworkFrame();
            NetworkPanel networkPanel = projectFrame.getNetworkPanel();
            String resultText = "";
            Node newNode;

            try {
                // The loop runs over a copy of selectedNodes, so changes the conversion makes to
                // the selection do not affect it.
                LinkedList<Node> nodes = new LinkedList<Node>(networkPanel.selectedNodes);
                for (Node node : nodes) {
                    newNode = node.convertNodeToChance();

                    if (newNode != null) {
                        resultText = "";
                        resultDescToStatusBar(resultText, this);
                    }
                }
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh);
            }
            networkPanel.updateButtonAndMenuStates();
        }
    }

    /**
     * Makes the node under the mouse a parent of every other selected node that does not already
     * have it as a parent.
     */
    static class MENU_EDIT_Add_Node_As_ParentAction extends GarverenAction {

        GarverenGUIFrame guiFrame;
        Node hoveredNode;

        public MENU_EDIT_Add_Node_As_ParentAction(GarverenGUIFrame guiFrame, String prefix, final JComponent notifee, Node hoveredNode) {
            super(
                GarverenGUIConstants.get("MENU_EDIT_Add_As_Parent_To_Nodes"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()), 
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Add_As_Parent_To_Nodes_LONG_DESC"));
            this.hoveredNode = hoveredNode;
            this.guiFrame = guiFrame;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // There is no help-key check here, so the command runs even when the help key is held.
            super.actionPerformed(e);
            GarverenNetworkFrame projectFrame = guiFrame.getSelectedNetworkFrame();
            try {
                Iterator<Node> iter = projectFrame.getNetworkPanel().selectedNodes.iterator();
                while (iter.hasNext()) {
                    Node currentNode = iter.next();
                    // The hovered node is skipped if it is itself selected, so it never gets a
                    // link to itself.
                    if (currentNode != hoveredNode) {
                        // The panel's source node and the ghost link are set up before createLink
                        // is called with the target node's position.
                        projectFrame.getNetworkPanel().sourceNode = hoveredNode;
                        if (!currentNode.getParents().contains(hoveredNode)) {
                            projectFrame.getNetworkPanel().ghostLinks.add(new Link(currentNode, hoveredNode));
                            // The position is truncated to int. Example: (120.7, 45.2) becomes
                            // (120, 45).
                            projectFrame.getNetworkPanel().createLink(new Point(
                                (int)currentNode.getAPINode().getPosition().getX(), 
                                (int)currentNode.getAPINode().getPosition().getY()
                            ));
                        }
                    }
                }
                projectFrame.getNetworkPanel().repaint();
            } catch (ExceptionGarveren eh) { }
        }

    }

    /**
     * Selects the node's Markov blanket: its children, its parents, the other parents of its
     * children, and the node itself.
     */
    static class POPUP_MENU_Show_Markov_Blanket extends GarverenAction {

        Node node;
        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Show_Markov_Blanket(String prefix, final JComponent notifee, Node node, GarverenGUIFrame guiFrame) {
            super(
                GarverenGUIConstants.get("POPUP_MENU_Show_Markov_Blanket"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Show_Markov_Blanket_LONG_DESC"));
            this.guiFrame = guiFrame;
            this.node = node;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);

            GarverenNetworkFrame projectFrame = guiFrame.getSelectedNetworkFrame();
            List<Node> markovBlanketNodes = new ArrayList<Node>(this.node.getChildren());
            // Children and parents are added without a duplicate check. Only co-parents and the
            // node itself are checked before being added.
            markovBlanketNodes.addAll(this.node.getParents());
            for (Node child : this.node.getChildren()) {  // handling the parents of the children while building the set
                List<Node> parents = child.getParents();
                for (Node parent : parents) { 
                    if (!markovBlanketNodes.contains(parent)) 
                        markovBlanketNodes.add(parent); 
                }
            }
            // The node is a parent of each of its children, so it is usually added in the loop
            // above. This check covers a node with no children. Example: with A->C and B->C, the
            // blanket of A builds [C, A, B], and A is not added twice.
            if (!markovBlanketNodes.contains(this.node)) 
                markovBlanketNodes.add(this.node);

            // The previous selection is replaced, not extended.
            projectFrame.getNetworkPanel().selectedNodes.clear();
            for (Node markovBlanketNode : markovBlanketNodes) { 
                projectFrame.getNetworkPanel().selectNode(markovBlanketNode);
            }
            // The repaint is queued to run after the current event has been handled, once all
            // selections are in place.
            SwingUtilities.invokeLater(() -> {
                projectFrame.getNetworkPanel().repaint();
            });
        }
    }

    static class POPUP_MENU_Add_Temporal_Clone extends GarverenAction {
        public POPUP_MENU_Add_Temporal_Clone(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("POPUP_MENU_Add_Temporal_Clone"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                "pages/Manual/Wizards/HelpPanes/LearningWizard/NodesSummary.html", 
                notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Add_Temporal_Clone_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenGUIFrame guiFrame = Garveren.mainFrame;
            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            if (networkPanel.isInEditMode()) {
                // This uses the same mode as the all-clones action. Only the second argument
                // differs (false here, true there).
                networkPanel.setEditMode(9, false);
                resultDescToStatusBar(this, false);
            }
        }
    }

    static class POPUP_MENU_Add_All_Temporal_Clone extends GarverenAction {
        public POPUP_MENU_Add_All_Temporal_Clone(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("POPUP_MENU_Add_All_Temporal_Clone"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                "pages/Manual/Wizards/HelpPanes/LearningWizard/NodesSummary.html", 
                notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Add_Temporal_Clones_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenGUIFrame guiFrame = Garveren.mainFrame;

            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            if (networkPanel.isInEditMode()) {
                networkPanel.setEditMode(9, true);
                resultDescToStatusBar(this, false);
            }
        }
    }

    static class POPUP_MENU_Show_Temporal_Clone extends GarverenAction {
        public POPUP_MENU_Show_Temporal_Clone(String prefix, final JComponent notifee) {
            super(
                GarverenGUIConstants.get("POPUP_MENU_Show_Temporal_Clone"), 
                GarverenGUIConstants.readImageIcon(prefix+GarverenIcons.EMPTY.getValue()),
                null, notifee
            );
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Show_Temporal_Clone_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            GarverenGUIFrame guiFrame = Garveren.mainFrame;

            if (guiFrame.menuIsMinimized()) 
                return;  //system is busy, raise the window, in a menu item it is not possible to use this option, only with keystroke events
            NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();

            // Acts only when exactly one node is selected. With no selection or several, nothing
            // happens.
            if (networkPanel.selectedNodes.size() == 1) {
                try {
                    Node node = networkPanel.selectedNodes.getFirst();
                    Node guiTemporalClone = node.getGUITemporalClone();
                    // Moves the selection from the node to its clone. If there is no clone, the
                    // selection and the status bar stay as they are.
                    if (guiTemporalClone != null) {
                        networkPanel.deselectNode(node);
                        networkPanel.selectNode(guiTemporalClone);
                        resultDescToStatusBar(this, false);
                    }
                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError(eh);
                }
            }
        }
    }


	/**
	 * Popup action that moves the selection from one node to its temporal master.
	 */
	static class POPUP_MENU_Show_Temporal_Master extends GarverenAction {

		public POPUP_MENU_Show_Temporal_Master(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("POPUP_MENU_Show_Temporal_Master"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
			super.putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("POPUP_MENU_Show_Temporal_Master_LONG_DESC"));
		}

		@Override
		public void actionPerformed(final ActionEvent evt) {
			// The base class runs first. When the help key is pressed, only that handling takes
			// place and the action itself is skipped.
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}

			final GarverenGUIFrame GUIframe = Garveren.mainFrame;
			// Nothing is done while the menu is minimized.
			if (GUIframe.menuIsMinimized()) {
				return;
			}
			final GarverenNetworkFrame hnf = GUIframe.getSelectedNetworkFrame();
			final NetworkPanel netPanel = hnf.getNetworkPanel();
			// Acts only when exactly one node is selected. Any other selection size does nothing.
			if (netPanel.selectedNodes.size() == 1) {
				final Node selectedNode = netPanel.selectedNodes.getFirst();

				final Node temporalMaster;
				try {
					temporalMaster = selectedNode.getGUITemporalMaster();
					// With no temporal master, the selection and status bar are left unchanged.
					if (temporalMaster != null) {
						// Deselecting first leaves the master as the only selected node.
						netPanel.deselectNode(selectedNode);
						netPanel.selectNode(temporalMaster);
						resultDescToStatusBar(this, false);
					}
				} catch (final ExceptionGarveren eh) {
					new GarverenGUIError(eh);
				}
			}
		}
	}

	/**
	 * Only the base class handling runs here. The conversions themselves are the separate actions
	 * below.
	 */
	static class MENU_EDIT_Set_Type extends GarverenAction {

		public MENU_EDIT_Set_Type(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Set_Type"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
		}
	}

	static class MENU_EDIT_Set_Type_LabelledAction extends GarverenAction {

		public MENU_EDIT_Set_Type_LabelledAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Labelled"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
			super.putValue(LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_EDIT_Convert_Labelled_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final NetworkPanel netPanel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
			try {
				String nodes = "";
				String comma = "";
				// An exception stops the loop. Nodes already converted keep their new type, and
				// the menu states below are still refreshed.
				for (final Node node:netPanel.selectedNodes) {
					nodes = nodes + comma + GarverenGUIUtils.getNodeTitle(node.getAPINode());
					comma = ", ";
					// type 0: labelled
					NodePropertiesPane.setType(netPanel.getHome(), node, 0);
					// Written inside the loop, so the status bar is rewritten per node with the
					// growing list. The last write names all converted nodes.
					resultDescToStatusBar(nodes, this);
				}
			} catch (final ExceptionGarveren eh) {
				new GarverenGUIError(eh);
			}
			// Outside the try, so button and menu states are refreshed even after a failed
			// conversion.
			netPanel.updateButtonAndMenuStates();
		}
	}

	static class MENU_EDIT_Set_Type_BooleanAction extends GarverenAction {

		public MENU_EDIT_Set_Type_BooleanAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Boolean"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final NetworkPanel netPanel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
			try {
				final StringBuilder nodes = new StringBuilder();
				String comma = "";
				for (final Node node:netPanel.selectedNodes) {
					nodes.append(comma).append(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
					comma = ", ";
					// type 1: boolean
					NodePropertiesPane.setType(netPanel.getHome(), node, 1);
				}
				// Written once after all nodes are converted. It is skipped if any conversion
				// throws.
				resultDescToStatusBar(nodes.toString(), this);
			} catch (final ExceptionGarveren eh) {
				new GarverenGUIError(eh);
			}
			netPanel.updateButtonAndMenuStates();
		}
	}

	static class MENU_EDIT_Set_Type_NumberedAction extends GarverenAction {

		public MENU_EDIT_Set_Type_NumberedAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Numbered"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final NetworkPanel netPanel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
			try {
				final StringBuilder nodes = new StringBuilder();
				String comma = "";
				for (final Node node:netPanel.selectedNodes) {
					nodes.append(comma).append(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
					comma = ", ";
					// type 2: numbered
					NodePropertiesPane.setType(netPanel.getHome(), node, 2);
				}
				resultDescToStatusBar(nodes.toString(), this);
			} catch (final ExceptionGarveren eh) {
				new GarverenGUIError(eh);
			}
			netPanel.updateButtonAndMenuStates();
		}
	}

	static class MENU_EDIT_Set_Type_IntervalAction extends GarverenAction {

		public MENU_EDIT_Set_Type_IntervalAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Convert_Interval"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.EMPTY.getValue()),
					null, component);
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final NetworkPanel netPanel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
			try {
				final StringBuilder nodes = new StringBuilder();
				String comma = "";
				for (final Node node:netPanel.selectedNodes) {
					nodes.append(comma).append(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
					comma = ", ";
					// type 3: interval
					NodePropertiesPane.setType(netPanel.getHome(), node, 3);
				}
				// Unlike the other type conversions, the status message here carries no node
				// names.
				resultDescToStatusBar(this);
			} catch (final ExceptionGarveren eh) {
				new GarverenGUIError(eh);
			}
			netPanel.updateButtonAndMenuStates();
		}
	}

	/**
	 * The action to mark the selected nodes as input nodes of the network.
	 */
	static class MENU_EDIT_Make_InputAction extends GarverenAction {

		public MENU_EDIT_Make_InputAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Make_Input"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.INPUT.getValue()),
					GarverenHelpConstants.HELP_FILE_input_node, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Make_Input_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final GarverenGUIFrame GUIframe = Garveren.mainFrame;
			final NetworkPanel netPanel  = GUIframe.getSelectedNetworkFrame().getNetworkPanel();
			/* Loop over selected nodes and make input,*/
			for (final Node node: netPanel.selectedNodes) {
				try {
					// interface type 1: input
					node.setInterfaceType(1);
					resultDescToStatusBar(this, ": " + node);
				} catch (final ExceptionCGLIMIDsNotSupported e) {
					new GarverenGUIError(e.getMessage());
				} catch (final Exception e2) {
					new GarverenGUIError(e2);
				}
			}
		}
	}

	static class MENU_EDIT_Make_OutputAction extends GarverenAction {

		public MENU_EDIT_Make_OutputAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Make_Output"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.OUTPUT.getValue()),
					GarverenHelpConstants.HELP_FILE_output_node, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Make_Output_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final GarverenGUIFrame GUIframe = Garveren.mainFrame;
			final NetworkPanel netPanel  = GUIframe.getSelectedNetworkFrame().getNetworkPanel();
			/* loop over selected nodes and make them output. */
			for (final Node node: netPanel.selectedNodes) {
				try {
					// interface type 2: output
					node.setInterfaceType(2);
					resultDescToStatusBar(this, ": " + node);
				}  catch (final ExceptionCGLIMIDsNotSupported e) {
					new GarverenGUIError(e.getMessage());
				} catch (final Exception e2) {
					new GarverenGUIError(e2);
				}
			}
		}
	}

	static class MENU_EDIT_Make_PrivateAction extends GarverenAction {

		public MENU_EDIT_Make_PrivateAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Make_Private"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.PRIVATE.getValue()),
					GarverenHelpConstants.HELP_FILE_toggle_private_nodes, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Make_Private_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			final GarverenGUIFrame GUIframe = Garveren.mainFrame;
			final NetworkPanel netPanel  = GUIframe.getSelectedNetworkFrame().getNetworkPanel();
			for (final Node node: netPanel.selectedNodes) {
				try {
					// interface type 0: private
					node.setInterfaceType(0);
					resultDescToStatusBar(this, ": " + node);
				} catch (final ExceptionCGLIMIDsNotSupported e) {
					new GarverenGUIError(e.getMessage());
				} catch (final Exception e2) {
					new GarverenGUIError(e2);
				}
			}
		}
	}

	/**
	 * Selects all nodes, images and text labels of the selected network, then reports the
	 * selection in the status bar.
	 */
	static class MENU_EDIT_Select_AllAction extends GarverenAction {
		GarverenGUIFrame guiFrame;
		public MENU_EDIT_Select_AllAction(GarverenGUIFrame owner, String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Select_All"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.SELECT_ALL.getValue()),
					GarverenHelpConstants.HELP_FILE_select_all, component);
			this.guiFrame = owner;
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Select_All_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			if (guiFrame.menuIsMinimized()) {
				return;
			}

			final NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
			networkPanel.selectAllNodes();
			networkPanel.selectAllImages();

			// Labels already selected are skipped, so none is added to the selected list twice.
			// Exceptions for one label are ignored and the remaining labels are still processed.
			networkPanel.getTextLabels().forEach(textLabel -> {
				try {
					if (!networkPanel.getSelectedTextLabels().contains(textLabel)) {
						networkPanel.getSelectedTextLabels().add(textLabel);
						textLabel.setActive(true);
						textLabel.enableBorder(true);
						textLabel.setSelected(true);
					}
				} catch (PropertyVetoException e) {
				} catch (Exception e) {
				}
			});

			// A single node reports its own selection. Any other count, including zero, shows the
			// count and the model size.
			if (networkPanel.selectedNodes.size() == 1) {
				networkPanel.selectedNodes.getFirst().reportSelection();
			} else {
				// Both values are passed as strings for the message arguments.
				final String[] messageArguments = {networkPanel.selectedNodes.size() + "", networkPanel.getModelSize() + ""};
				guiFrame.statusBar.write(GarverenGUIConstants.get("str_all_ARG0_nodes_selected__total_cpt_size_ARG1", messageArguments));
			}
		}
	}

	static class MENU_EDIT_Node_PropertiesAction extends GarverenAction {
		/**
		 * Indicate which frame should become the owner if item is selected.
		 */
		GarverenGUIFrame frame;
		Node          node = null;

		public MENU_EDIT_Node_PropertiesAction(GarverenGUIFrame f, String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.D_NODE.getValue()),
					GarverenHelpConstants.HELP_FILE_node_properties, component);
			this.frame = f;
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Node_Properties_LONG_DESC"));
		}

		public MENU_EDIT_Node_PropertiesAction(GarverenGUIFrame f, Node n, String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Node_Properties"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.PROPERTIES.getValue()),
					GarverenHelpConstants.HELP_FILE_node_properties, component);
			this.frame = f;
			this.node  = n;
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Node_Properties_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			if (frame.menuIsMinimized()) {
				return;
			}

			final GarverenNetworkFrame hnf        = frame.getSelectedNetworkFrame();
			final NetworkPanel netPanel  = hnf.getNetworkPanel();
			if (node == null) {
				// A null node means the pane opens for the first selected node.
				node = netPanel.selectedNodes.getFirst();
			}

			try {
				/* Place the properties pane near the middle of the owner frame. */
				final NodePropertiesPane npp = new NodePropertiesPane(frame, node, new RunModeDeterminator() {
					// runMode is read through hnf on each call, so the pane sees the frame's
					// current mode rather than the mode when it was opened.
					@Override
					public boolean isRunMode() {
						return hnf.runMode;
					}
				});
				// Top-left corner is set relative to the frame centre. For example, a frame at
				// (100, 50) sized 1000x800 gives (100+500-180, 50+400-225) = (420, 225).
				npp.setLocation(frame.getX() + (frame.getWidth() / 2) - 180,
						frame.getY() + (frame.getHeight() / 2) - 225);
				// pack() changes only the size, so the location set above is kept.
				npp.pack();
				npp.setVisible(true);

				// Cleared after every successful opening. An instance built with a fixed node
				// therefore uses that node once, and later invocations use the first selected
				// node.
				node=null;
				netPanel.repaint(); // state of node may have changed.

			} catch (ExceptionGarveren eh) {
				// Memory errors are shown by their message alone. Other Garveren errors are passed
				// whole.
				if (eh instanceof ExceptionMemory) {
					new GarverenGUIError(eh.getMessage());
				} else {
					new GarverenGUIError(eh);
				}
			}
		}
	}

	/**
	 * Absorbs the first selected node and updates the links shown in the panel from the returned
	 * undo list.
	 */
	static class MENU_EDIT_Absorb_NodeAction extends GarverenAction {
		GarverenGUIFrame guiFrame;
		public MENU_EDIT_Absorb_NodeAction(String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_EDIT_Absorb_Node"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.ABSORB_NODE.getValue()),
					GarverenHelpConstants.HELP_FILE_absorb_node, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_EDIT_Absorb_Node_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}

			final GarverenNetworkFrame selFrame = Garveren.mainFrame.getSelectedNetworkFrame();
			// While the table window is showing, the absorb is never performed. The user is only
			// asked whether to hide the tables.
			if (selFrame.isTableWindowShowing()) {
				final int option;
				option = JOptionPane.showConfirmDialog(selFrame,
						GarverenGUIConstants.get("MENU_EDIT_Hide_Tables_msg"),
						GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_hide"),
						JOptionPane.YES_NO_OPTION);
				if (option == JOptionPane.YES_OPTION) {
					try {
						selFrame.showTableWindow(false);
					} catch (ExceptionGarveren eh) {
						d.log(eh.getMessage());
					}
				}
				// Returns whatever the answer was, so after hiding the tables the user must invoke
				// the action again.
				return;
			}

			final NetworkPanel netPanel = selFrame.getNetworkPanel();
			/* get selected node: */
			final Node node = netPanel.selectedNodes.getFirst();

			try {
				// absorb() returns null when the absorption is cancelled. Otherwise the list holds
				// the undo steps, and a trailing null entry changes how the links are updated.
				final LinkedList undoSeq = node.absorb();
				if (undoSeq != null) {
					if (undoSeq.size() > 0) {
						if (undoSeq.getLast() != null) {
							netPanel.updateAbsorbedNodeLinks(undoSeq, node);
							resultDescToStatusBar(this);
						} else {
							// The trailing null must be removed before the list goes to
							// updateAbsorbedNodeLinks. That call then gets false as its last
							// argument, and no status message is written.
							undoSeq.removeLast();
							netPanel.updateAbsorbedNodeLinks(undoSeq, node,false);
						}
					} else {
						netPanel.updateAbsorbedNodeLinks(undoSeq, node);
						resultDescToStatusBar(this);
					}
				} else {
					resultDescToStatusBar(this, GarverenGUIConstants.get("str__cancelled"));
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_VIEW_Toggle_TablesAction extends GarverenAction {
		boolean showing = false;

		public  MENU_VIEW_Toggle_TablesAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_show"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.SHOW_TABLES.getValue()),
					GarverenHelpConstants.HELP_FILE_node_table, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			try {
				Garveren.mainFrame.getSelectedNetworkFrame().toggleTableWindow();
				resultDescToStatusBar(this);
			} catch(Exception e) {
				new GarverenGUIError(e);
			}
		}

		public void setShowing(boolean showing) {
			this.showing=showing;
			// "Name" is the key of Action.NAME, so the menu label switches between the show and
			// hide text.
			putValue("Name",showing?GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_hide"):GarverenGUIConstants.get("MENU_VIEW_Toggle_Tables_show"));
		}
	}

	/**
	 * Opens the tables of the selected nodes.
	 */
	static class MENU_VIEW_Show_TablesAction extends GarverenAction {
		public MENU_VIEW_Show_TablesAction(String parent, final JComponent component) {
			super(GarverenGUIConstants.get("MENU_VIEW_Show_Tables"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.SHOW_TABLES.getValue()),
					GarverenHelpConstants.HELP_FILE_open_tables, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Tables_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			// The tables are opened later on the event queue. The status message below is
			// therefore written before they appear, and even if opening fails.
			EventQueue.invokeLater(() -> {
				try {
					Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().showTablesForSelectedNodes();
				} catch (OutOfMemoryError e) {
					new GarverenGUIError(e.getMessage() +
							GarverenGUIConstants.get("str_jvm_ran_out_of_mem"));
				} catch (Exception e) {
					new GarverenGUIError(e);
				}
			});
			resultDescToStatusBar(this);
		}
	}

	/**
	 * Hides the tables of the selected network panel.
	 */
	static class MENU_VIEW_Close_TablesAction extends GarverenAction {
		public MENU_VIEW_Close_TablesAction(String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_VIEW_Close_Tables"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.SHOW_TABLES.getValue()),
					GarverenHelpConstants.HELP_FILE_close_tables, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Close_Tables_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			try {
				Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().hideTables();
				resultDescToStatusBar(this);

				// When hiding left no visible table, the table window is toggled as well.
				if (Garveren.mainFrame.getSelectedNetworkFrame().tablePanel.getVisibleTables().isEmpty()) {
					Garveren.mainFrame.getSelectedNetworkFrame().toggleTableWindow();
				}
			} catch(Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_VIEW_Arrange_TablesAction extends GarverenAction {
		public MENU_VIEW_Arrange_TablesAction(String parent,
				final JComponent component) {
			super(GarverenGUIConstants.get("MENU_VIEW_Close_Tables"),
					GarverenGUIConstants.readImageIcon(parent + GarverenIcons.ARRANGE_TABLES.getValue()),
					GarverenHelpConstants.HELP_FILE_arrange_tables, component);
			super.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Arrange_Tables_LONG_DESC"));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			super.actionPerformed(evt);
			if (super.isHelpKeyPressed()) {
				return;
			}
			try {
				Garveren.mainFrame.getSelectedNetworkFrame().arrangeTables();
				resultDescToStatusBar(this);
			} catch(Exception e) {
				new GarverenGUIError(e);
			}
		}
	}




/**
 * Internal class for a Menu View->Toggle Belief Bar menu item
 */
  static class MENU_VIEW_Toggle_Belief_BarAction extends GarverenAction {

    GarverenNetworkFrame   projectFrame;

    /**
     *   Constructor for MENU_VIEW_Toggle_Belief_BarAction
     * @param projectFrame
     *                        a network window
     * @param iconLocation
     *                        a string denoting location of icon image
     * @param guiElement
     *                        a GUI element
     */
    public MENU_VIEW_Toggle_Belief_BarAction(GarverenNetworkFrame projectFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.SHOW_BARS.getValue()), GarverenHelpConstants.HELP_FILE_toggle_node_list, guiElement);
      this.projectFrame = projectFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Toggle_Belief_Bar_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      // A frame given to the constructor wins. When it is null, the action works on whatever
      // network window is selected at the time of the event.
      GarverenNetworkFrame pf = projectFrame;
      if (pf == null)
        pf = Garveren.mainFrame.getSelectedNetworkFrame();

      // With no frame at all, nothing is toggled and no status message is written.
      if (pf == null) {
        // no project in view
        return;
      }

      // toggle belief bar
      boolean wasOff = !pf.isBeliefBarsShown();
      if (wasOff) {
        pf.enableBeliefBar();
      } else {
        pf.disableBeliefBar();
      }

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Expand Node List menu item
 */
  static class MENU_VIEW_Expand_Node_ListAction extends GarverenAction {

    GarverenNetworkFrame   projectFrame = null;
    GarverenGUIFrame       guiFrame;

    /**
     *   Constructor for MENU_VIEW_Expand_Node_ListAction
     * @param guiFrame
     *                      GARVEREN main program panel
     * @param iconLocation
     *                      a string denoting location of icon image
     * @param guiElement
     *                      a GUI element
     */
    public MENU_VIEW_Expand_Node_ListAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"),
          GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EXPAND.getValue()),
          GarverenHelpConstants.HELP_FILE_expand_node_list, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_LONG_DESC"));
    }

    /**
     *   Constructor for MENU_VIEW_Expand_Node_ListAction
     * @param projectFrame
     *                        a network window
     * @param iconLocation
     *                        a string denoting location of icon image
     * @param guiElement
     *                        a GUI element
     */
    public MENU_VIEW_Expand_Node_ListAction(GarverenNetworkFrame projectFrame, String iconLocation,
        JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List"),
          GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EXPAND.getValue()),
          GarverenHelpConstants.HELP_FILE_expand_node_list, guiElement);
      this.projectFrame = projectFrame;
      guiFrame = projectFrame.guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Expand_Node_List_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      // While the menu is minimized the action does nothing.
      if (guiFrame.menuIsMinimized())
        return;
      // The frame given to the constructor is replaced by the selected window on every event. The
      // constructor's frame only supplies guiFrame, so expanding always applies to the window in
      // view.
      projectFrame = guiFrame.getSelectedNetworkFrame();
      projectFrame.beliefBars.expandTree();

      projectFrame.getNetworkPanel().updateButtonAndMenuStates();

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Collapse Node List menu item
 */
  static class MENU_VIEW_Collapse_Node_ListAction extends GarverenAction {


    GarverenNetworkFrame   projectFrame = null;
    GarverenGUIFrame       guiFrame;
    
    /**
     *   Constructor for MENU_VIEW_Collapse_Node_ListAction
     * @param guiFrame
     *                      GARVEREN main program panel
     * @param iconLocation
     *                      a string denoting location of icon image
     * @param guiElement
     *                      a GUI element
     */
    public MENU_VIEW_Collapse_Node_ListAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"),
          GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.COLLAPSE.getValue()),
          GarverenHelpConstants.HELP_FILE_unexpand_node_list, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List_LONG_DESC"));
    }

    /**
     *   Constructor for MENU_VIEW_Collapse_Node_ListAction
     * @param projectFrame
     *                       a network window
     * @param iconLocation
     *                       a string denoting location of icon image
     * @param objectToToggle
     *                       a GUI element
     */
    public MENU_VIEW_Collapse_Node_ListAction(GarverenNetworkFrame projectFrame, String iconLocation,
        JComponent objectToToggle) {
      super(GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List"),
          GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.COLLAPSE.getValue()),
          GarverenHelpConstants.HELP_FILE_unexpand_node_list, objectToToggle);
      this.projectFrame = projectFrame;
      this.guiFrame = projectFrame.guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Collapse_Node_List_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      if (guiFrame.menuIsMinimized())
        return;
      // As with Expand, the selected window is used, not the frame given to the constructor.
      projectFrame = guiFrame.getSelectedNetworkFrame();
      projectFrame.beliefBars.collapseTree();

      projectFrame.getNetworkPanel().updateButtonAndMenuStates();

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Toggle Private Nodes menu item
 */
  static class MENU_VIEW_TogglePrivateNodes_Action extends GarverenAction {

    GarverenNetworkFrame   projectFrame = null;
    Node                node         = null;

    public MENU_VIEW_TogglePrivateNodes_Action(String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_TogglePrivateNodes"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.PRIVATE.getValue()), GarverenHelpConstants.HELP_FILE_toggle_private_nodes, guiElement);
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_TogglePrivateNodes_LONG_DESC"));
    }
    /**
     * Binds the action to one node and uses the 20px icon set.
     */
    public MENU_VIEW_TogglePrivateNodes_Action(Node node, JComponent guiElement) {
      this("/icons/20px/", guiElement);
      this.node = node;
    }
    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      projectFrame = Garveren.mainFrame.getSelectedNetworkFrame();

      // Selecting the bound node first makes the toggle below apply to it and not to the earlier
      // tree selection.
      if (node != null) {
        projectFrame.beliefBars.setSelectedNode(node.getAPINode());
      }

      try {
        // The current setting for the selected node is read and stored negated, so each call flips
        // it.
        projectFrame.beliefBars.showPrivateForSelected(!projectFrame.beliefBars.showPrivateForSelected());
        resultDescToStatusBar(this);
      } catch (Exception exp) {
        new GarverenGUIError(exp);
      }
    }
  }

/**
 * Internal class for a Menu View->Lock Evidence menu item
 */
  static class MENU_VIEW_Lock_EvidenceAction extends GarverenAction {

    GarverenNetworkFrame   projectFrame = null;
    GarverenGUIFrame       guiFrame;
    
    public MENU_VIEW_Lock_EvidenceAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.LOCK_EVIDENCE.getValue()), GarverenHelpConstants.HELP_FILE_lock_evidence, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_LONG_DESC"));
    }
    public MENU_VIEW_Lock_EvidenceAction(GarverenNetworkFrame projectFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.LOCK_EVIDENCE.getValue()), GarverenHelpConstants.HELP_FILE_lock_evidence, guiElement);
      this.projectFrame = projectFrame;
      guiFrame = projectFrame.guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_LONG_DESC"));
    }
    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      if (guiFrame.menuIsMinimized())
        return;
      // The button is set to the negation of the old flag before the flag is flipped. After both
      // steps, button and flag agree on the new state. Swapping the two lines would leave the
      // button showing the old state.
      projectFrame = guiFrame.getSelectedNetworkFrame();
      ((JToggleButton) projectFrame.getRunButton(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence")))
          .setSelected(!projectFrame.evidenceIsLocked);
      projectFrame.evidenceIsLocked = !projectFrame.evidenceIsLocked;
      // Monitors and the left panel are redrawn so they reflect the new lock state.
      projectFrame.runModePanel.getLeftComponent().repaint();
      projectFrame.getNetworkPanel().updateMonitors();
      // The long description now matches the state just entered, which keeps the next status
      // message in step with the button.
      if (projectFrame.evidenceIsLocked) {
        putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence_LONG_DESC"));
      } else {
        putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Unlock_Evidence_LONG_DESC"));
      }

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Unlock Evidence menu item
 */
  static class MENU_VIEW_Unlock_EvidenceAction extends GarverenAction {

    /** the network window */
    GarverenNetworkFrame   projectFrame;

    /**
     *   Creates a MENU_VIEW_Unlock_EvidenceAction for a certain network window
     * @param projectFrame
     *                   a container for (a canvas showing) the network
     * @param iconLocation
     *                     a string denoting location of icon image
     * @param guiElement
     *                     a GUI element
     */
    public MENU_VIEW_Unlock_EvidenceAction(GarverenNetworkFrame projectFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Unlock_Evidence"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.EMPTY.getValue()), null, guiElement);
      this.projectFrame = projectFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Unlock_Evidence_LONG_DESC"));
    }

    /**
     * Unlocks unconditionally, whatever the current state, and clears the Lock Evidence button so
     * it matches.
     */
    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);
      if (super.isHelpKeyPressed())
        return;

      projectFrame.getRunButton(GarverenGUIConstants.get("MENU_VIEW_Lock_Evidence")).setSelected(false);
      projectFrame.evidenceIsLocked = false;
      projectFrame.runModePanel.getLeftComponent().repaint();

      resultDescToStatusBar(this);
    }
  }

/**
 * Internal class for a Menu View->Show Policy Window menu item
 */
  static class MENU_VIEW_Show_Policy_WindowAction extends GarverenAction {

    GarverenGUIFrame       guiFrame;
    boolean             showInMain;

    public MENU_VIEW_Show_Policy_WindowAction(GarverenGUIFrame guiFrame, boolean showInMain, String iconLocation, JComponent guiElement) {
      super(showInMain?
             GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window_Main"):
             GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window"),
            GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EMPTY.getValue()),
            null,
            guiElement);
      this.guiFrame = guiFrame;
      this.showInMain = showInMain;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;
      

      try {
        GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();

        // In a traversal window the policy is shown in the root network's panel. Each selected
        // node is looked up in the belief-bar tree by its title.
        if (showInMain && (networkFrame instanceof TraversalFrame)) {
          // show instance policy in top level diagram
          for (Node node : networkFrame.getNetworkPanel().selectedNodes) {
            TreePath treePath = networkFrame.getBeliefBarPanel().tree.treePaths.get(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
            if (treePath != null) {
              // The last path component is the BeliefBarNode holding the API node for this title.
              COM.garveren.HAPI.Node thisNode = ((BeliefBarNode) (treePath.getPathComponent(treePath.getPathCount() - 1))).node;
              if (thisNode == null)
                return;
              ((TraversalFrame) networkFrame).getRootNetworkFrame().getNetworkPanel().showInstancePolicy(thisNode);
            }
          }
        } else {
          networkFrame.getNetworkPanel().showPolicies();
        }
        resultDescToStatusBar(this);
      }
      catch (Exception exp) {
        new GarverenGUIError(exp);
      }
    }
  }

/**
 * Internal class for a Menu View->Show Decision Utilities menu item
 */
  static class MENU_VIEW_Show_Decision_UtilitiesAction extends GarverenAction {


    GarverenGUIFrame        guiFrame;

    public MENU_VIEW_Show_Decision_UtilitiesAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("MENU_VIEW_Show_Decision_Utilities"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.EMPTY.getValue()), null, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Decision_Utilities_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;


      try {
        GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
        // With no node selected nothing opens and no status message is written.
        COM.garveren.HAPI.Node node = networkFrame.getBeliefBarPanel().getSelectedNode();
        if (node != null) {
          // The selected node is cast to a discrete decision node. A node of any other kind throws
          // here, and the catch below reports it through GarverenGUIError.
          GarverenAnalysisDialog dialog = new DecisionUtilitiesDialog(networkFrame, (COM.garveren.HAPI.DiscreteDecisionNode) node);
          GarverenGUIUtils.centerComponent(networkFrame, dialog);
          dialog.setVisible(true);
          resultDescToStatusBar(this, ": " + GarverenGUIUtils.getNodeTitle(node));
        }
      }
      catch (Exception exp) {
        new GarverenGUIError(exp);
      }
    }
  }


/**
 * Internal class for a Menu Network->Decision Sensitivity Analysis menu item
 */
  static class MENU_NETWORK_Decision_SensitivityAction extends GarverenAction {


    GarverenGUIFrame       guiFrame;

    public MENU_NETWORK_Decision_SensitivityAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent guiElement) {
      super(GarverenGUIConstants.get("DecisionSensitivity_Title"), GarverenGUIConstants.readImageIcon(iconLocation
          + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_DecisionSensitivity, guiElement);
      this.guiFrame = guiFrame;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis_LONG_DESC"));

    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;


      try {
        GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
        COM.garveren.HAPI.Node node = networkFrame.getBeliefBarPanel().getSelectedNode();
        if (node != null) {
          // Same rule as Show Decision Utilities: only a discrete decision node gets past this
          // cast.
          GarverenAnalysisDialog dialog = new DecisionSensitivityDialog(networkFrame, (COM.garveren.HAPI.DiscreteDecisionNode) node);
          GarverenGUIUtils.centerComponent(networkFrame, dialog);
          dialog.setVisible(true);
          resultDescToStatusBar(this, ": " + GarverenGUIUtils.getNodeTitle(node));
        }
      }
      catch (Exception exp) {
        new GarverenGUIError(exp);
      }
    }
  }

/**
 * Internal class for a Menu View->Show Monitor Window menu item
 */
  static class MENU_VIEW_Show_Monitor_WindowAction extends GarverenAction {

    boolean             show = true; // whether the next action shows the monitors (otherwise it closes them)
    GarverenGUIFrame       guiFrame;
    boolean             showInMain;
    JMenuItem           showMonitorMenuItem;

    public MENU_VIEW_Show_Monitor_WindowAction(JMenuItem showMonitorMenuItem, GarverenGUIFrame guiFrame, boolean showInMain, String iconLocation,
        JComponent guiElement) {
      super(showInMain?
              GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window_Main"):
              GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window"),
            GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EMPTY.getValue()),
            GarverenHelpConstants.HELP_FILE_monitors,
            guiElement);
      this.guiFrame = guiFrame;
      this.showInMain = showInMain;
      this.showMonitorMenuItem = showMonitorMenuItem;
      putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window_LONG_DESC"));
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);

      if (super.isHelpKeyPressed())
        return;

      if (guiFrame.menuIsMinimized())
        return;

      // The show flag decides the direction of this call. Temporal networks are tested before
      // traversal windows, so a temporal network is always handled by the combined-monitor path.
      if (show) {
        try {
          GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
          
          // is it a true temporal network
          if ((GarverenGUIUtils.hasTemporalClones(guiFrame.getSelectedNetworkFrame().getNetworkPanel().getHome())))  { 
            
            BeliefBarPanel beliefBarPanel = networkFrame.getBeliefBarPanel();

            // An empty selection returns before the flag or the menu item changes, so the next
            // call tries to show again.
            if (networkFrame.getNetworkPanel().selectedNodes.size() == 0)
              return;

            // get the selected nodes
            for (Node node : networkFrame.getNetworkPanel().selectedNodes) {
              COM.garveren.HAPI.Node masterNode = node.getAPINode();

              // get domain node (could be clone)
              COM.garveren.HAPI.Node domainNode = beliefBarPanel.getDomainNodeFor(masterNode);
              
              // skip if clone
              if (masterNode.getTemporalMaster() != null)
                continue;
              
              if (domainNode != null) {
                // get all clones in time slices
                NodeList timeSlices = GarverenGUIUtils.getDBNNodesForAllSlices(domainNode);
                // show in one monitor
                Point point = new Point(node.getX(),node.getY());
                networkFrame.getNetworkPanel().showInstanceMonitorsInOneMonitor(timeSlices, point, node);
              }
            }
          } else {
            // not a real temporal network 
            if (showInMain && (networkFrame instanceof TraversalFrame)) {
              // In a traversal window the monitors open in the root network's panel, one per
              // selected node found in the belief-bar tree.
              if (networkFrame.getNetworkPanel().selectedNodes.size() == 0)
                return;
              for (Node node : networkFrame.getNetworkPanel().selectedNodes) {
                TreePath treePath = networkFrame.getBeliefBarPanel().tree.treePaths.get(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
                if (treePath != null) {
                  COM.garveren.HAPI.Node thisNode = ((BeliefBarNode) (treePath.getPathComponent(treePath.getPathCount() - 1))).node;
                  // A tree entry without an API node is passed over, and the remaining selected
                  // nodes are still handled.
                  if (thisNode == null)
                    continue;
                  ((TraversalFrame) networkFrame).getRootNetworkFrame().getNetworkPanel().showInstanceMonitor(thisNode);
                }
              }
            } else {
              if (networkFrame.getNetworkPanel().selectedNodes.size() == 0)
                return;
              networkFrame.getNetworkPanel().showMonitors();
            }
          }
          resultDescToStatusBar(this);
          // The menu item is marked selected only after the monitors were shown without an
          // exception reaching this point.
          showMonitorMenuItem.setSelected(true);
        }
        catch (Exception exp) {
          new GarverenGUIError(exp);
        }
      } else {
        try {
          GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();

          // is it a true temporal network
          if ((GarverenGUIUtils.hasTemporalClones(guiFrame.getSelectedNetworkFrame().getNetworkPanel().getHome()))) { 
            
            if (networkFrame.getNetworkPanel().selectedNodes.size() == 0)
              return;
            networkFrame.getNetworkPanel().closeMonitors();
          } else {
            
            if (showInMain && (networkFrame instanceof TraversalFrame)) {
              // For a traversal window, the selection checked is the root panel's, since that is
              // where its monitors were opened.
              if (((TraversalFrame) networkFrame).getRootNetworkFrame().getNetworkPanel().selectedNodes.size() == 0)
              return;
              ((TraversalFrame) networkFrame).getRootNetworkFrame().getNetworkPanel().closeMonitors();
            } else {
              networkFrame.getNetworkPanel().closeMonitors();
            }
          }
        
          resultDescToStatusBar(this);
        }
          catch (Exception exp) {
              new GarverenGUIError(exp);
              // On failure this returns before the menu item and the flag change, so the next call
              // tries to close again.
              return;
            }
        showMonitorMenuItem.setSelected(false);
      }
      // The flag flips only when the action reaches this line. Every early return leaves it
      // unchanged.
      show = !show;
    }
  }

    /**
     * Shows the monitors of every node. When showInMain is set and the selected frame is a
     * TraversalFrame, the monitors are opened in the root network frame rather than in the
     * selected one.
     */
    static class MENU_VIEW_Show_All_Monitors_WindowAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        boolean showInMain;

        public MENU_VIEW_Show_All_Monitors_WindowAction(GarverenGUIFrame guiFrame, boolean showInMain, String iconPath, JComponent registerKeyboardActionOn) {
            super((showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_All_Monitor_Windows_Main") : GarverenGUIConstants.get("MENU_VIEW_Show_All_Monitor_Windows")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), GarverenHelpConstants.HELP_FILE_monitors, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.showInMain = showInMain;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_All_Monitor_Windows_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The base handler must run before the help-key check, since that check reads the
            // state it leaves behind.
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            // A minimized menu turns this action into a no-op, and the status bar is not updated.
            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                GarverenNetworkFrame nf = guiFrame.getSelectedNetworkFrame();

                // in main mode the monitors are shown in the root network frame for the nodes found in the belief bar
                if (showInMain && nf instanceof TraversalFrame) {

                    // Each node is looked up in the belief bar by its title. Nodes whose title has
                    // no tree path are skipped.
                    for (Node node : nf.getNetworkPanel().nodeList) {
                        TreePath path = nf.getBeliefBarPanel().tree.treePaths.get(GarverenGUIUtils.getNodeTitle(node.getAPINode()));
                        if (path != null) {
                            // The last component of the path is the belief bar entry for the node.
                            // Its domain node is the one whose monitor is shown in the root frame.
                            COM.garveren.HAPI.Node hnode = ((BeliefBarNode) path.getPathComponent(path.getPathCount() - 1)).node;

                            // node could be null if no node in belief bar with that name
                            if (hnode != null) {
                                ((TraversalFrame) nf).getRootNetworkFrame().getNetworkPanel().showInstanceMonitor(hnode);
                            }
                        }
                    }
                }

                else {

                    // Outside main mode, or when the frame is not a TraversalFrame, monitors are
                    // shown in the selected frame itself.
                    nf.getNetworkPanel().showAllMonitors();
                }
                // Button and menu states are refreshed on the selected frame in both branches,
                // even when the monitors went to the root frame.
                nf.getNetworkPanel().updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                // Any failure is reported through GarverenGUIError, and the status bar is left
                // unchanged.
                new GarverenGUIError(exc);
            }
        }
    }

    /**
     * For each selected node, opens the monitors of all its time slices in a row anchored at the
     * node's position.
     */
    static class MENU_VIEW_Show_All_TemporalClone_Monitors_WindowAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        boolean showInMain;

        public MENU_VIEW_Show_All_TemporalClone_Monitors_WindowAction(GarverenGUIFrame guiFrame, boolean showInMain, String iconPath, JComponent registerKeyboardActionOn) {
            // Both branches give the same label, so showInMain does not change the menu text.
            super((showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows") : GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.showInMain = showInMain;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                GarverenNetworkFrame nf = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel bb = nf.getBeliefBarPanel();

                // find the represented node(s)
                for (Node node : nf.getNetworkPanel().selectedNodes) {
                    COM.garveren.HAPI.Node hnode = null;
                    // The selected view node is mapped to its domain node through the belief bar.
                    // A null result means the belief bar has no node with that name, and the node
                    // is skipped.
                    hnode = bb.getDomainNodeFor(node.getAPINode());

                    // node could be null if no node in belief bar with that name
                    if (hnode != null) {

                        // get the nodes for all the related slices
                        NodeList slices = GarverenGUIUtils.getDBNNodesForAllSlices(hnode);
                        // Every slice row for this node starts at the same point, the node's
                        // current x and y on the panel.
                        Point location = new Point(node.getX(), node.getY());

                        // Null entries in the slice list are skipped rather than passed to the
                        // panel.
                        for (COM.garveren.HAPI.Node apiNode : slices) {
                            if (apiNode != null) {
                                nf.getNetworkPanel().showInstanceMonitorsInRow(apiNode, location);
                            }
                        }
                    }
                }
                nf.getNetworkPanel().updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                // Failures here are only logged. The user sees no error dialog.
                d.log(exc);
            }
        }
    }

    /**
     * Closes the monitors of every time slice of each selected node that resolves in the belief
     * bar.
     */
    static class MENU_VIEW_Hide_All_Timeslice_Monitors_WindowAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_VIEW_Hide_All_Timeslice_Monitors_WindowAction(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn) {
            super(GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
                BeliefBarPanel bbPanel = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel();

                // get the currently selected nodes
                NetworkPanel.ListOfSelectedNodes toRemove = networkPanel.selectedNodes;

                AbstractList<Node> viewNodesToRemove = new LinkedList<Node>();
                for (Node node : networkPanel.selectedNodes) {
                    COM.garveren.HAPI.Node hNode = bbPanel.getDomainNodeFor(node.getAPINode());

                    // close the monitors of all slices of the node
                    if (hNode != null) {
                        NodeList stnc2 = GarverenGUIUtils.getDBNNodesForAllSlices(hNode);
                        for (COM.garveren.HAPI.Node instanceNode : stnc2) {
                            if (instanceNode != null) {
                                // Slice nodes are turned into view nodes through getSecretNode
                                // before closing, because closeMonitors takes view nodes.
                                viewNodesToRemove.add(networkPanel.getSecretNode(instanceNode));
                            }
                        }
                        networkPanel.closeMonitors(viewNodesToRemove);
                    }
                }
                networkPanel.updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                d.log(exc);
            }
        }
    }

    /**
     * Same as hiding the timeslice monitors, but for one node given when the action is built. No
     * belief bar lookup is done, so apiNode is used as it stands.
     */
    static class MENU_VIEW_Hide_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        COM.garveren.HAPI.Node apiNode;

        boolean showInMain;

        public MENU_VIEW_Hide_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction(GarverenGUIFrame guiFrame, COM.garveren.HAPI.Node apiNode, boolean showInMain, String iconPath, JComponent registerKeyboardActionOn) {
            super((showInMain ? GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window") : GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.apiNode = apiNode;
            this.showInMain = showInMain;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();

                AbstractList<Node> viewNodesToRemove = new LinkedList<Node>();

                // get the nodes for all the related slices
                NodeList slices = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);

                for (COM.garveren.HAPI.Node instanceNode : slices) {
                    if (instanceNode != null) {
                        viewNodesToRemove.add(networkPanel.getSecretNode(instanceNode));
                    }
                }
                networkPanel.closeMonitors(viewNodesToRemove);
                networkPanel.updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                d.log(exc);
            }
        }
    }

    /**
     * Detaches the monitors of the given nodes. There is no minimized-menu check, and the status
     * bar is not updated.
     */
    static class DETACH_Monitor_Windows extends GarverenAction {

        GarverenGUIFrame guiFrame;

        LinkedList<Node> nodes;

        public DETACH_Monitor_Windows(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn, LinkedList<Node> nodes) {
            // nodes must be non-null. More than one node picks the plural label, while zero or one
            // node picks the singular.
            super((nodes.size() > 1 ? GarverenGUIConstants.get("MENU_VIEW_Detach_Monitors_Window") : GarverenGUIConstants.get("MENU_VIEW_Detach_Monitor_Window")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.nodes = nodes;
            if (nodes.size() > 1) {
                putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Detach_Monitors_Window"));
            } else {
                putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Detach_Monitor_Window"));
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            try {
                // The panel is read through the field on the currently selected frame, not the
                // frame that was selected when the action was built.
                guiFrame.getSelectedNetworkFrame().networkPanel.detachMonitors(nodes);
            } catch (Exception exc) {
                d.log(exc);
            }
        }
    }

    /**
     * Attaches the monitors of the given nodes. It follows the same label and frame rules as
     * DETACH_Monitor_Windows.
     */
    static class ATTACH_Monitor_Windows extends GarverenAction {

        GarverenGUIFrame guiFrame;

        LinkedList<Node> nodes;

        public ATTACH_Monitor_Windows(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn, LinkedList<Node> nodes) {
            super((nodes.size() > 1 ? GarverenGUIConstants.get("MENU_VIEW_Attach_Monitors_Window") : GarverenGUIConstants.get("MENU_VIEW_Attach_Monitor_Window")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), null, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.nodes = nodes;
            if (nodes.size() > 1) {
                putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Attach_Monitors_Window"));
            } else {
                putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Attach_Monitor_Window"));
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            try {

                guiFrame.getSelectedNetworkFrame().networkPanel.attachMonitors(nodes);
            } catch (Exception exc) {
                d.log(exc);
            }
        }
    }

    /**
     * Toggles the monitor of one node. In a network with temporal clones, it toggles the monitors
     * of all the node's slices together.
     */
    static class TOGGLE_Monitor_Window extends GarverenAction {

        GarverenGUIFrame guiFrame;

        Node monitorNode;

        public TOGGLE_Monitor_Window(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn, Node monitorNode) {
            super(GarverenGUIConstants.get("TOGGLE_Monitor_Window"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), GarverenHelpConstants.HELP_FILE_node_monitor_toggle, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.monitorNode = monitorNode;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("TOGGLE_Monitor_Window_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            // Frame and panel are fetched outside the try, so a missing selected frame is not
            // caught here.
            NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();

            GarverenNetworkFrame nf = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bb = nf.getBeliefBarPanel();

            try {
                if (GarverenGUIUtils.hasTemporalClones(nf.getNetworkPanel().getHome())) {
                    COM.garveren.HAPI.Node hnode = monitorNode.getAPINode();

                    // temporal clone nodes are ignored
                    if (hnode.getTemporalMaster() != null) {
                        return;
                    } else {
                        hnode = bb.getDomainNodeFor(hnode);

                        // node could be null if no node in belief bar with that name
                        if (hnode != null) {

                            // get the nodes for all the related slices
                            NodeList stnc = GarverenGUIUtils.getDBNNodesForAllSlices(hnode);
                            Point location = new Point(monitorNode.getX(), monitorNode.getY());

                            // The monitor node is passed with its position so the slice monitors
                            // are placed relative to it.
                            nf.getNetworkPanel().toggleMonitorWindowsDBN(stnc, location, monitorNode);
                        }
                    }
                } else {
                    LinkedList<Node> monitorNodes = new LinkedList<Node>();
                    LinkedList<Node> monitorInstanceNodes = new LinkedList<Node>();
                    // A node found by name in this panel gets an ordinary monitor. Otherwise it is
                    // treated as an instance node. One of the two lists is always empty.
                    if (networkPanel.getNode(monitorNode.name) != null) {
                        monitorNodes.add(monitorNode);
                    } else {
                        monitorInstanceNodes.add(monitorNode);
                    }
                    networkPanel.toggleMonitorWindows(monitorNodes);
                    networkPanel.toggleMonitorInstanceWindows(monitorInstanceNodes);
                }
            } catch (ExceptionGarveren eh) {
                // Only ExceptionGarveren is caught. Other runtime exceptions reach the Swing event
                // thread.
                eh.printStackTrace();
            }
        }
    }

    /**
     * Same as TOGGLE_Monitor_Window, but applied to every selected node.
     */
    static class TOGGLE_Monitor_Windows extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public TOGGLE_Monitor_Windows(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn) {
            super(GarverenGUIConstants.get("TOGGLE_Monitor_Windows"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), GarverenHelpConstants.HELP_FILE_node_monitor_toggle, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("TOGGLE_Monitor_Windows_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();

            GarverenNetworkFrame nf = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bb = nf.getBeliefBarPanel();

            try {
                if (GarverenGUIUtils.hasTemporalClones(nf.getNetworkPanel().getHome())) {
                    for (Node node : networkPanel.selectedNodes) {
                        COM.garveren.HAPI.Node hnode = node.getAPINode();

                        // temporal clone nodes are skipped
                        if (hnode.getTemporalMaster() != null) {
                            // Clones are skipped instead of ending the loop, so the remaining
                            // selected nodes are still handled.
                            continue;
                        } else {
                            hnode = bb.getDomainNodeFor(hnode);

                            // node could be null if no node in belief bar with that name
                            if (hnode != null) {

                                // get the nodes for all the related slices
                                NodeList stnc = GarverenGUIUtils.getDBNNodesForAllSlices(hnode);
                                Point location = new Point(node.getX(), node.getY());

                                nf.getNetworkPanel().toggleMonitorWindowsDBN(stnc, location, node);
                            }
                        }
                    }
                } else {
                    LinkedList<Node> monitorNodes = new LinkedList<Node>();
                    LinkedList<Node> monitorInstanceNodes = new LinkedList<Node>();
                    // Selected nodes are split into ordinary and instance nodes so each group is
                    // toggled with a single call.
                    for (Node node : networkPanel.selectedNodes) {
                        if (networkPanel.getNode(node.name) != null) {
                            monitorNodes.add(node);
                        } else {
                            monitorInstanceNodes.add(node);
                        }
                    }
                    networkPanel.toggleMonitorWindows(monitorNodes);
                    networkPanel.toggleMonitorInstanceWindows(monitorInstanceNodes);
                }
            } catch (ExceptionGarveren eh) {
                eh.printStackTrace();
            }
        }
    }

    /**
     * Hides the monitors of the selected nodes. With temporal clones, it hides the monitors of all
     * their slices.
     */
    static class MENU_VIEW_Hide_Monitor_WindowAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_VIEW_Hide_Monitor_WindowAction(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn) {
            super(GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.MONITORS.getValue()), GarverenHelpConstants.HELP_FILE_monitors, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Hide_Monitor_Window_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            try {
                NetworkPanel networkPanel = guiFrame.getSelectedNetworkFrame().getNetworkPanel();

                // With no panel the action stops before touching the status bar.
                if (networkPanel == null) {
                    return;
                }
                // Without temporal clones, the selected view nodes are closed directly. No belief
                // bar mapping is needed.
                if (!GarverenGUIUtils.hasTemporalClones(networkPanel.getHome())) {
                    networkPanel.closeMonitors(networkPanel.selectedNodes);
                } else {
                    BeliefBarPanel bbPanel = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel();

                    // Without a belief bar no monitors are closed, but button states and the
                    // status bar are still refreshed.
                    if (bbPanel != null) {
                        // get the currently selected nodes
                        NetworkPanel.ListOfSelectedNodes toRemove = networkPanel.selectedNodes;

                        AbstractList<Node> viewNodesToRemove = new LinkedList<Node>();
                        for (Node node : networkPanel.selectedNodes) {
                            COM.garveren.HAPI.Node hNode = bbPanel.getDomainNodeFor(node.getAPINode());

                            // close the monitors of all slices of the node
                            if (hNode != null) {
                                NodeList stnc2 = GarverenGUIUtils.getDBNNodesForAllSlices(hNode);
                                for (COM.garveren.HAPI.Node instanceNode : stnc2) {
                                    if (instanceNode != null) {
                                        viewNodesToRemove.add(networkPanel.getSecretNode(instanceNode));
                                    }
                                }
                                networkPanel.closeMonitors(viewNodesToRemove);
                            }
                        }
                    }
                    networkPanel.updateButtonAndMenuStates();
                    resultDescToStatusBar(this);
                }
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                new GarverenGUIError(exc);
            }
        }
    }

    /**
     * Redraws the graphs of all monitors in the selected frame.
     */
    static class MENU_VIEW_Update_All_Monitor_GraphsAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_VIEW_Update_All_Monitor_GraphsAction(GarverenGUIFrame guiFrame, String iconPath, JComponent registerKeyboardActionOn) {
            super(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs"), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.UPDATE_MONITOR_GRAPHS.getValue()), GarverenHelpConstants.HELP_FILE_update_graphs, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            // This call is outside any try, so its exceptions propagate to the caller.
            guiFrame.getSelectedNetworkFrame().getNetworkPanel().updateMonitorGraphs();

            resultDescToStatusBar(this);
        }
    }

    /**
     * Expands the selected belief bar entry together with the paths gathered below it.
     */
    static class MENU_VIEW_Expand_Nodes_For_InstanceNode_MenuAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        boolean showInMain = false;

        public MENU_VIEW_Expand_Nodes_For_InstanceNode_MenuAction(GarverenGUIFrame guiFrame, boolean showInMain, String iconPath, JComponent registerKeyboardActionOn) {
            super((showInMain ? GarverenGUIConstants.get("MENU_VIEW_Expand_Nodes_In_InstanceNode") : GarverenGUIConstants.get("MENU_VIEW_Expand_Nodes_In_InstanceNode")), GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_instance_node, registerKeyboardActionOn);
            this.guiFrame = guiFrame;
            this.showInMain = showInMain;
            putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Expand_Nodes_In_InstanceNode_LONG_DESC"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }

            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                BeliefBarPanel bbp = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel();
                BeliefBarTree tree = bbp.tree;
                BeliefBarNode node = tree.getSelected();
                // With nothing selected in the belief bar, only the status bar is updated.
                if (node != null) {
                    final List<TreePath> paths = new ArrayList<TreePath>();
                    // The selected node's own path goes in first, so it is expanded before the
                    // paths that getChildNodesRecursively adds.
                    paths.add(new TreePath(node));
                    getChildNodesRecursively(node, paths);

                    for (TreePath path : paths) {
                        tree.expandPath(path);
                    }
                }
                resultDescToStatusBar(this);
            } catch (Exception exc) {
                new GarverenGUIError(exc);
            }
        }
    }



    /**
     * Collapses the selected belief bar node and every node collected below it.
     */
    static class MENU_VIEW_Collapse_Nodes_For_InstanceNode_MenuAction extends GarverenAction {

        GarverenGUIFrame guiFrame;
        boolean showInMain = false;

        public MENU_VIEW_Collapse_Nodes_For_InstanceNode_MenuAction(GarverenGUIFrame guiFrame, boolean _showInMain, String iconColorPrefix, JComponent componentToReceiveHelp) {
            // Both branches use the same key, so the label does not depend on _showInMain.
            super(
                    _showInMain ? GarverenGUIConstants.get("MENU_VIEW_Collapse_Nodes_In_InstanceNode") : GarverenGUIConstants.get("MENU_VIEW_Collapse_Nodes_In_InstanceNode"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_instance_node,
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.showInMain = _showInMain;

            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Collapse_Nodes_In_InstanceNode_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            // When the help key is held, only the base class handling runs and the action itself
            // is skipped.
            if (super.isHelpKeyPressed()) {
                return;
            }

            // if a menu is still active after doing a selection, do not do anything
            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {
                BeliefBarTree tree = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel().tree;
                BeliefBarNode selectedNode = tree.getSelected();

                // Without a selection in the belief bar tree, the action does nothing.
                if (selectedNode != null) {
                    // The selected node's own path goes in first, so it is collapsed before
                    // anything collected by getChildNodesRecursively.
                    List allNodes = new ArrayList();
                    allNodes.add(new TreePath(selectedNode));
                    getChildNodesRecursively(selectedNode, allNodes);

                    Iterator it = allNodes.iterator();
                    while (it.hasNext()) {
                        TreePath tp = (TreePath) it.next();
                        BeliefBarNode nextNode = (BeliefBarNode) tp.getLastPathComponent();

                        tree.collapseNode(nextNode);
                    }
                }

            }
            catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }
    
    
    /**
     * Opens a monitor window for every time slice of apiNode, laid out in a row anchored at one of
     * its parents in the network panel.
     */
    static class MENU_VIEW_Show_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction extends GarverenAction {
        
        GarverenGUIFrame guiFrame;
        COM.garveren.HAPI.Node apiNode;
        boolean showInMain = false;
        
        public MENU_VIEW_Show_All_TemporalClone_Monitors_Window_From_Belief_Bar_MenuAction(GarverenGUIFrame guiFrame, COM.garveren.HAPI.Node _apiNode, boolean _showInMain, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    _showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows") : GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    null,
                    componentToReceiveHelp
                    );
            this.guiFrame = guiFrame;
            this.apiNode = _apiNode;
            this.showInMain = _showInMain;

            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_All_Timeslice_Monitor_Windows_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if (super.isHelpKeyPressed()) {
                return;
            }

            // if a menu is still active after doing a selection, do not do anything
            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {

                // Any failure in the block, including index errors on the parent list, goes to the
                // catch below, and the status bar is then not updated.
                GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();

                NetworkPanel netPanel = netFrame.getNetworkPanel();

                BeliefBarTree tree = netFrame.getBeliefBarPanel().tree;

                if (showInMain && netFrame instanceof TraversalFrame) {

                        // One entry per time slice. Null entries are skipped when the monitors are
                        // placed.
                        NodeList allSlicesForNode = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);

			String rootNodeName = tree.root.name;
			NodeList allParents = apiNode.getSource();
			NodeList validNodeParents = new NodeList();

			// with more than two parents, only the last two are considered
			if (allParents.size() > 2) {
				COM.garveren.HAPI.Node parent = allParents.get(allParents.size() - 2);
				COM.garveren.HAPI.Node parent2 = allParents.get(allParents.size() - 1);

				validNodeParents.add(parent);
				validNodeParents.add(parent2);
			}
			else {
				validNodeParents = allParents;
			}

			// pick the parent that is not the root of the belief bar tree
			String parentNodeName = null;

			if (validNodeParents.get(0).getName().equals(rootNodeName)) {
				parentNodeName = validNodeParents.get(1).getName();
			}
			else if (!validNodeParents.get(0).getName().equals(rootNodeName)) {
				parentNodeName = validNodeParents.get(0).getName();
			}

			Iterator idxMain = netPanel.nodeList.iterator(); //position of monitor window
			while (idxMain.hasNext()) { //for each node in the network panel
				Node node = (Node) idxMain.next();

				// Nodes are matched by name. Each panel node with that name places one row of
				// slice monitors at its own position. If none matches, nothing is shown, but the
				// status bar is still updated.
				if (node.getName().equals(parentNodeName)) {
					Point mainPoint = new Point();
					// Each matching panel node gets its own Point, so the rows never share one
					// position object.
					mainPoint.setLocation(node.getX(), node.getY());

					// set the window positions
                                        // need to be shown on the same row as the spine nodes
					Iterator idxDbnNode = allSlicesForNode.iterator();
					while (idxDbnNode.hasNext()) { //get time slices

						COM.garveren.HAPI.Node monitorNode = (COM.garveren.HAPI.Node) idxDbnNode.next();

						if (monitorNode != null) {
							netFrame.getNetworkPanel().showInstanceMonitorsInRow(monitorNode, mainPoint);
						}

					}

				}
			}

                }

                else { //all other networkframes

                        NodeList allSlicesForNode = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);
			// Outside a traversal frame, only the first parent is used as the anchor. A node with
			// no parents makes get(0) throw, and the catch logs it.
			String parentNodeName = apiNode.getSource().get(0).getName();

			Iterator idxMain = netPanel.nodeList.iterator(); //position of monitor window
			while (idxMain.hasNext()) { //for each node in the network panel
				Node node = (Node) idxMain.next();
				if (node.getName().equals(parentNodeName)) {
					Point mainPoint = new Point();
					mainPoint.setLocation(node.getX(), node.getY());

					// set the window positions
                                        // need to be shown on the same row as the spine nodes
					Iterator idxDbnNode = allSlicesForNode.iterator();
					while (idxDbnNode.hasNext()) { //get time slices

						COM.garveren.HAPI.Node monitorNode = (COM.garveren.HAPI.Node) idxDbnNode.next();

						if (monitorNode != null) {
							netFrame.getNetworkPanel().showInstanceMonitorsInRow(monitorNode, mainPoint);
						}

					}

				}
			}
		}
                
                // Reached only if no exception was thrown above.
                resultDescToStatusBar(this);
                
            }
            catch (Exception ex) {
                d.log(ex);
            }
        }
    }
    
    
    /**
     * Shows the monitor for apiNode, using the row-per-slice layout when the network has temporal
     * clones.
     */
    static class MENU_VIEW_Show_Monitor_Window_From_Belief_Bar_MenuAction extends GarverenAction {


        GarverenGUIFrame guiFrame;
        COM.garveren.HAPI.Node apiNode;
        boolean showInMain = false;


        public MENU_VIEW_Show_Monitor_Window_From_Belief_Bar_MenuAction(GarverenGUIFrame guiFrame, COM.garveren.HAPI.Node _apiNode, boolean _showInMain, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    _showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window_Main") : GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    null,
                    componentToReceiveHelp
                    );
            this.guiFrame = guiFrame;
            this.apiNode = _apiNode;
            this.showInMain = _showInMain;

            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Monitor_Window_LONG_DESC"));
        }


        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if (super.isHelpKeyPressed()) {
                return;
            }

            // if a menu is still active after doing a selection, do not do anything
            if (guiFrame.menuIsMinimized()) {
                return;
            }
            
            // The clone check looks at the selected frame's home even when showInMain later
            // redirects to the root frame. A network with temporal clones always takes the DBN row
            // layout instead.
            if (!GarverenGUIUtils.hasTemporalClones(guiFrame.getSelectedNetworkFrame().getNetworkPanel().getHome())) {

            try {

                GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();

                if (showInMain && netFrame instanceof TraversalFrame) {
                    // With showInMain, monitors open in the root network frame even when the
                    // action is triggered from a traversal frame.
                    netFrame = ((TraversalFrame)netFrame).getRootNetworkFrame();
                }

                NetworkPanel netPanel = netFrame.getNetworkPanel();

                // showMonitors is given no node, so the selection is cleared first to leave this
                // node as the only selected one.
                if (netPanel.getNode(apiNode.getName()) != null) { // the node is shown in this panel

                    netPanel.deselectNodes();

                    netPanel.selectNode(apiNode.getName());
                    netPanel.showMonitors();
                }

                else {  // node of an instance

                    netPanel.showInstanceMonitor(apiNode);
                }


                resultDescToStatusBar(this);

            }
            catch (Exception ex) {
                new GarverenGUIError(ex);
            }

            }

            else { // network with temporal clones

                showMonitorsForDBN(guiFrame);

            }            
        }
        
        /**
         * The guiFrame parameter shadows the field of the same name, and this method uses the
         * parameter.
         */
        private void showMonitorsForDBN(GarverenGUIFrame guiFrame) {
            
        try {

                GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();

                NetworkPanel netPanel = netFrame.getNetworkPanel();

                BeliefBarTree tree = netFrame.getBeliefBarPanel().tree;

                // Unlike the non-clone path, the frame is not swapped for the root frame here. The
                // anchor position and the monitors come from the selected frame's panel.
                if (showInMain && netFrame instanceof TraversalFrame) {

                        // One entry per time slice. Null entries are skipped below.
                        NodeList allSlicesForNode = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);

			String rootNodeName = tree.root.name;
			NodeList allParents = apiNode.getSource();
			NodeList validNodeParents = new NodeList();

			// with more than two parents, only the last two are considered
			if (allParents.size() > 2) {
				COM.garveren.HAPI.Node parent = allParents.get(allParents.size() -2);
				COM.garveren.HAPI.Node parent2 = allParents.get(allParents.size() -1);

				validNodeParents.add(parent);
				validNodeParents.add(parent2);
			}
			else {
				validNodeParents = allParents;
			}

			// pick the parent that is not the root of the belief bar tree
			String parentNodeName = null;

			if (validNodeParents.get(0).getName().equals(rootNodeName)) {
				parentNodeName = validNodeParents.get(1).getName();
			}
			else if (!validNodeParents.get(0).getName().equals(rootNodeName)) {
				parentNodeName = validNodeParents.get(0).getName();
			}

			Iterator idxMain = netPanel.nodeList.iterator(); //position of monitor window
			while (idxMain.hasNext()) { //for each node in the network panel
				Node node = (Node) idxMain.next();
				if (node.getName().equals(parentNodeName)) {
					Point mainPoint = new Point();
					mainPoint.setLocation(node.getX(), node.getY());

					// set the window positions
                                        // need to be shown on the same row as the spine nodes
					Iterator idxDbnNode = allSlicesForNode.iterator();
					while (idxDbnNode.hasNext()) { //get time slices

						COM.garveren.HAPI.Node monitorNode = (COM.garveren.HAPI.Node) idxDbnNode.next();

						if (monitorNode != null) {
							netFrame.getNetworkPanel().showInstanceMonitorsInRow(monitorNode, mainPoint);
						}

					}

				}
			}

                }

                else { //all other networkframes

                        NodeList allSlicesForNode = GarverenGUIUtils.getDBNNodesForAllSlices(apiNode);
			// Only the first parent is used as the anchor here. A node with no parents makes
			// get(0) throw, and the catch below logs it.
			String parentNodeName = apiNode.getSource().get(0).getName();

			Iterator idxMain = netPanel.nodeList.iterator(); //position of monitor window
			while (idxMain.hasNext()) { //for each node in the network panel
				Node node = (Node) idxMain.next();
				if (node.getName().equals(parentNodeName)) {
					Point mainPoint = new Point();
					mainPoint.setLocation(node.getX(), node.getY());

					// set the window positions
                                        // need to be shown on the same row as the spine nodes
					Iterator idxDbnNode = allSlicesForNode.iterator();
					while (idxDbnNode.hasNext()) { //get time slices

						COM.garveren.HAPI.Node monitorNode = (COM.garveren.HAPI.Node) idxDbnNode.next();

						if (monitorNode != null) {
							netFrame.getNetworkPanel().showInstanceMonitorsInRow(monitorNode, mainPoint);
						}

					}

				}
			}
		}
                
                // Reached only if no exception was thrown above.
                resultDescToStatusBar(this);
                
            }
            catch (Exception ex) {
                d.log(ex);
            }

        }
    }

    /**
     * Shows the policy window for apiNode, either in the selected frame or, with showInMain, in
     * the root network frame.
     */
    static class MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction extends GarverenAction {

        GarverenGUIFrame guiFrame;
        COM.garveren.HAPI.Node apiNode;
        boolean showInMain = false;


        public MENU_VIEW_Show_Policy_Window_From_Belief_Bar_MenuAction(GarverenGUIFrame guiFrame, COM.garveren.HAPI.Node _apiNode, boolean _showInMain, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    _showInMain ? GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window_Main") : GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    null,
                    componentToReceiveHelp
                    );
            this.guiFrame = guiFrame;
            this.apiNode = _apiNode;
            this.showInMain = _showInMain;

            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Policy_Window_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if (super.isHelpKeyPressed()) {
                return;
            }

            // if a menu is still active after doing a selection, do not do anything
            if (guiFrame.menuIsMinimized()) {
                return;
            }

            try {

                GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();

                // With showInMain, policies open in the root network frame even when the action
                // comes from a traversal frame.
                if (showInMain && netFrame instanceof TraversalFrame) {
                    netFrame = ((TraversalFrame)netFrame).getRootNetworkFrame();
                }

                NetworkPanel netPanel = netFrame.getNetworkPanel();

                // Same rule as for monitors: the node must be the only selected one before
                // showPolicies, which takes no node argument.
                if (netPanel.getNode(apiNode.getName()) != null) {

                    netPanel.deselectNodes();

                    netPanel.selectNode(apiNode.getName());
                    netPanel.showPolicies();
                }

                else {  // node of an instance

                    netPanel.showInstancePolicy(apiNode);
                }


                resultDescToStatusBar(this);

            }
            catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }
    }    
    
   /** View menu items
     * View belief precision
     */
    static class MENU_VIEW_Belief_PrecisionAction extends GarverenAction {
        
        /** the precision setting this action stands for */
        int number;
        GarverenGUIFrame guiFrame;
        
        
        /**
         * updateSelection matches items by equality on these values, so each precision action
         * needs its own distinct number.
         */
        static final int PRECISION_0 = 0;
        static final int PRECISION_1 = 1;
        static final int PRECISION_2 = 2;
        static final int PRECISION_3 = 3;
        static final int PRECISION_4 = 4;
        static final int NO_PRECISION = 5;
        static final int PRECISION_MAX = 6;
        
        public MENU_VIEW_Belief_PrecisionAction(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.BELIEF.getValue()),
                    GarverenHelpConstants.HELP_FILE_belief_precision,
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_LONG_DESC"));
        }

        
        
        /**
         * This constructor sets neither guiFrame nor number. Every subclass must assign both after
         * super(), or updateSelection fails on a null guiFrame and number stays 0, which would
         * tick the PRECISION_0 item.
         */
        public MENU_VIEW_Belief_PrecisionAction(final String text, final ImageIcon icon, JComponent componentToReceiveHelp) {
            super(
                    text,
                    icon,
                    GarverenHelpConstants.HELP_FILE_belief_precision,
                    componentToReceiveHelp
            );
        }
        
        /**
         * The base action does nothing beyond the base class handling. Only the subclasses change
         * the precision.
         */
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
        }
        
         /** Set this belief precision action <i>selected</i>.
         */
        protected void setSelected() {
            // This ticks the menu item whose number equals this action's number and clears the
            // icon on all the others.
            updateSelection(getNumber());
        }
        
        
        /**
         * Update the selection of belief precision menu.
         * @param selection - the selected belief precision.
         */
        private void updateSelection(final int selection) {
            
            // Iterate through beliefBarsSubMenu and set check mark in selected precision
            
            final JMenu beliefBarsSubMenu = guiFrame.getBeliefSubMenu();
            
            final int nItems = beliefBarsSubMenu.getItemCount();
            for (int i = 0; i < nItems; ++i) {
                final JMenuItem item = beliefBarsSubMenu.getItem(i);
                // getItem returns null for entries that are not JMenuItems, such as separators, so
                // those are skipped.
                if (item != null) {
                    // Every non-null item in the belief submenu must carry a
                    // MENU_VIEW_Belief_PrecisionAction. Any other action type throws
                    // ClassCastException, and an item with no action throws on getNumber.
                    if ( ((MENU_VIEW_Belief_PrecisionAction)item.getAction()).getNumber() == selection) {
                        // The check mark and empty icons always use the fixed 20px path, never the
                        // iconColorPrefix given to the constructors.
                        item.setIcon(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.CHECK_MARK.getValue())); 
                    }else{
                    item.setIcon(GarverenGUIConstants.readImageIcon("/icons/20px/"+GarverenIcons.EMPTY.getValue())); 
                }
            }
        }
        }
        
        /**
         * This marks a precision in the menu without touching the preference or the belief bars.
         */
        protected void selectPrecision(final int prec) {
            updateSelection(prec);
        }
        
        
        
        private int getNumber() {
            return number;
        }

    }
    
    /**
     * Sets the belief precision preference to PRECISION_MAX (6) and ticks this item in the menu.
     */
    static class MENU_VIEW_Belief_Max_PrecisionAction extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Max_PrecisionAction(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Max_Precision"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_MAX;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Max_Precision_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            // The preference is written before the refresh, which is passed no value of its own,
            // so the new precision must already be in place.
            guiFrame.preferences.precision = PRECISION_MAX;
            netFrame.beliefBars.updateBeliefPrecision();
            // The check mark is updated only after the belief bars have been refreshed with the
            // new precision.
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    
    static class MENU_VIEW_Belief_Precision_Prec_0Action extends MENU_VIEW_Belief_PrecisionAction {
        
        public MENU_VIEW_Belief_Precision_Prec_0Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_0"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_0;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_0_LONG_DESC"));
   
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_0;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    static class MENU_VIEW_Belief_Precision_Prec_1Action extends MENU_VIEW_Belief_PrecisionAction {
        
        public MENU_VIEW_Belief_Precision_Prec_1Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_1"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_1;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_1_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_1;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    static class MENU_VIEW_Belief_Precision_Prec_2Action extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Precision_Prec_2Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_2"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_2;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_2_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_2;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    static class MENU_VIEW_Belief_Precision_Prec_3Action extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Precision_Prec_3Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_3"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_3;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_3_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_3;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    static class MENU_VIEW_Belief_Precision_Prec_4Action extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Precision_Prec_4Action(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_4"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = PRECISION_4;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_Prec_4_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            guiFrame.preferences.precision = PRECISION_4;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }

    /**
     * Turns belief values off and ticks this item. See the note on the stored value below.
     */
    static class MENU_VIEW_Belief_Precision_No_BeliefAction extends MENU_VIEW_Belief_PrecisionAction {
        
        
        public MENU_VIEW_Belief_Precision_No_BeliefAction(GarverenGUIFrame guiFrame, String iconColorPrefix, JComponent componentToReceiveHelp) {
            super(
                    GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_No_Belief"),
                    GarverenGUIConstants.readImageIcon(iconColorPrefix + GarverenIcons.EMPTY.getValue()),
                    componentToReceiveHelp
            );
            this.guiFrame = guiFrame;
            this.number = NO_PRECISION;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Belief_Precision_No_Belief_LONG_DESC"));
        }
        
        
        public void actionPerformed(ActionEvent e) {
            
            super.actionPerformed(e);
            
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            // The stored preference becomes -1 here, not NO_PRECISION, while this action's number
            // stays NO_PRECISION (5); the menu check mark is matched against number, so it still
            // lands on this item.
            guiFrame.preferences.precision = -1;
            netFrame.beliefBars.updateBeliefPrecision();
            setSelected();
            resultDescToStatusBar(this);
        }
        
    }
    

    //////////////////////////////////  "VIEW" MENU //////////////////////////////

    static class MENU_VIEW_Report_BeliefsAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_VIEW_Report_BeliefsAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_VIEW_Report_Beliefs"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.REPORT.getValue()),
                  GarverenHelpConstants.HELP_FILE_report_beliefs, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Report_Beliefs_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            // Returning here keeps the command from running when the event was a help request.
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            // This lookup sits outside the try block, so an exception raised here is not shown
            // through GarverenGUIError.
            Domain dom = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel()).getDomain();
            try {
                dom.reportBeliefs(dom);
            } catch(Exception excp) {
               new GarverenGUIError(excp.getMessage());
            }
            // This sits after the catch, so the status bar is updated even when reporting failed.
            resultDescToStatusBar(this);
        }
    }//end MENU_VIEW_Report_BeliefsAction

    /**
     * This class creates an "Export Beliefs" action on the View menu.
     * This action causes the currently selected domain's beliefs to be
     * exported to a DataFrame.
     */
    static class MENU_VIEW_Export_BeliefsAction extends GarverenAction {

        GarverenGUIFrame guiFrame;
        // ctor
        public MENU_VIEW_Export_BeliefsAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_VIEW_Export_Beliefs"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.EXPORT.getValue()),
                  GarverenHelpConstants.HELP_FILE_report_beliefs, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Export_Beliefs_LONG_DESC"));
        }// end ctor


        /**
         * This method performs the action of exporting the beliefs to a data file.
         * The result of this creates a DataFrame which contains the exported beliefs.
         * @param e the event that the user initiated from the menu
         */
        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if (super.isHelpKeyPressed() == true) {
                return;
            }

            // get the selected network's beliefbar panel
            BeliefBarPanel beliefPanel = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel();
            // The frame is only used for its short file name, which becomes part of the data frame
            // name.
            GarverenNetworkFrame nFrame = guiFrame.getSelectedNetworkFrame();
            Domain dom = beliefPanel.getDomain();
            try {
                // do the export
                DataSet d = GarverenGUIUtils.exportBeliefs(dom);

                // nothing more to do if no data set was exported
                if (d != null) {

                    // The status bar is updated as soon as a data set exists, before the name
                    // check, so it is shown even when the duplicate-name message follows.
                    resultDescToStatusBar(this);

                    // E.g. a short file name "net1" gives "Exported Beliefs-net1".
                    String dfName = "Exported Beliefs-" + nFrame.getShortFileName();

                    // A second export of the same network builds the same name, so while the first
                    // data frame is open the new data set is dropped and only a message is shown.
                    if (guiFrame.isNameOfDataFileOpen(dfName)) {
                        JOptionPane.showMessageDialog(null, "A dataFrame with the name: " +
                                                      dfName + " is already open");
                    }
                    else {
                        guiFrame.createAndAddDataMatrixFrame(d, dfName, false, false);
                    }
                }
            }catch(Exception excp) {
                new GarverenGUIError(excp.getMessage());
            }
        }// end actionPerformed

    }//end MENU_VIEW_Export_BeliefsAction

    /**
     * This class creates a show junctionTree action in the "view"
     * level1 menu.
     */
    static class MENU_VIEW_Show_JunctionTreeAction extends GarverenAction {

        /**
         * There is no frame field; the selected frame comes from Garveren.mainFrame.
         */
        public MENU_VIEW_Show_JunctionTreeAction(String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Show_JunctionTree"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.JUNCTION_TREE.getValue()),
                  GarverenHelpConstants.HELP_FILE_jt, owner);
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_JunctionTree_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }

            try {
                // get currently selected networkframe
                GarverenNetworkFrame selectedNetworkFrame = Garveren.mainFrame.getSelectedNetworkFrame();

                // for a traversal frame, work on its root network frame
                if (selectedNetworkFrame instanceof TraversalFrame) {
                    // The forest is both taken from and stored on the root frame, so every
                    // traversal frame of one network shares a single forest window.
                    selectedNetworkFrame = ((TraversalFrame) selectedNetworkFrame).getRootNetworkFrame();
                }

                // work with the selected network frame's forest
                JunctionForest forest = selectedNetworkFrame.getJunctionForest();

                // A forest whose dialog was closed is no longer visible, so it is replaced rather
                // than reused, and a new one is built from the current belief bar panel.
                if (forest == null || !forest.isVisible()) {
                    // the forest had been closed, or does not exist, so we create a new one
                    forest = new JunctionForest(selectedNetworkFrame.getBeliefBarPanel());

                    // associate this forest with its networkframe
                    selectedNetworkFrame.setJunctionForest(forest);

                    // show the forest in a dialog
                    JDialog treeWin = new JDialog(Garveren.mainFrame, selectedNetworkFrame.getTitle(), false);
                    treeWin.setContentPane(forest);
                    // Packing must come before the placement below, because the dialog's width is
                    // only its packed size after pack().
                    treeWin.pack();

                    // Try to place the forest dialog next to the main Garveren frame, on the
                    // left or right side only.
                    int x = Garveren.mainFrame.getX() - treeWin.getWidth();

                    // A 5-pixel margin is kept from the left edge of the screen.
                    if (x < 5) {

                        // No space on the left side, so try the right side
                        x = Garveren.mainFrame.getX() + Garveren.mainFrame.getWidth();

                        // E.g. on a 1280-wide screen, a main frame at x=100 that is 1000 wide and
                        // a dialog 250 wide give x=1100; 1350 > 1275, so x falls back to 5 and the
                        // dialog may overlap the main frame.
                        if (x + treeWin.getWidth() > Toolkit.getDefaultToolkit().getScreenSize().width - 5) {

                            // No space on the right side either, so put the forest 5 pixels
                            // from the left side of the screen
                            x = 5;
                        }
                    }
                    // The top of the dialog is aligned with the top of the main frame.
                    treeWin.setLocation(x, Garveren.mainFrame.getY());
                    treeWin.setVisible(true);
                    resultDescToStatusBar(this);
                } else {
                    // the forest is already shown, so bring it forward
                    forest.activate();
                }
            } catch(ExceptionGarveren excp) {
                // Garveren errors get a prefixed message; any other exception is passed whole.
                new GarverenGUIError("Unable to show forest : " + excp.getMessage());
            } catch(Exception ex) {
                new GarverenGUIError(ex);
            }
        }// end actionPerformed

    }//end MENU_VIEW_Show_JunctionTreeAction

    /**
     * This class creates a show last error action in the "view"
     * level1 menu.
     */
    static class MENU_VIEW_Show_Last_ErrorAction extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_VIEW_Show_Last_ErrorAction(GarverenGUIFrame frame, String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Show_Last_Error"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.ERROR.getValue()),
                  GarverenHelpConstants.HELP_FILE_show_last_error, owner);
            this.frame = frame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Show_Last_Error_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            // Nothing is shown while the menu is minimized.
            if ((frame).menuIsMinimized()) {
                return;
            }
            // show the last error
            frame.getSelectedNetworkFrame().errorList.showList();
            resultDescToStatusBar(this);
        }// end actionPerformed

    }//end MENU_VIEW_Show_Last_ErrorAction
    /**
     * This class builds a zooming action for  the "View" level1 menu.
     */
    static class MENU_VIEW_Zoom_Action extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_VIEW_Zoom_Action(GarverenGUIFrame frame, String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Zoom"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.ZOOM_CUSTOM.getValue()),
                  GarverenHelpConstants.HELP_FILE_zoom, owner);
            this.frame = frame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Zoom__LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            /*
             * Construct a zoompane around the current networkframe and enable
             * it.
             */
            GarverenNetworkFrame nframe = frame.getSelectedNetworkFrame();
            // The zoom pane is built around the selected network frame.
            ZoomingPane zPane = new ZoomingPane(nframe);

            // centre the zoompane
            zPane.setLocation((int)(frame.getX() + (frame.getWidth() / 2 - zPane.getPreferredSize().getWidth() / 2)),
                              (int)(frame.getY() + (frame.getHeight() / 2 - zPane.getPreferredSize().getHeight() / 2)));
            zPane.pack();
            zPane.setVisible(true);
            resultDescToStatusBar(this);
        }// end actionPerformed

    }//end MENU_VIEW_Zoom_Action

    /**
     * If there are any instance nodes present in the selected network, those
     * nodes will be collapsed.
     */
    static class MENU_VIEW_Collapse_Instance_Nodes_Action extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_VIEW_Collapse_Instance_Nodes_Action(GarverenGUIFrame frame, String iconLocation,
                JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Collapse_Instance_Nodes"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.COLLAPSE.getValue()), GarverenHelpConstants.HELP_FILE_collapse_instance_node, owner);

            this.frame = frame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Collapse_Instance_Nodes__LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {


            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            /*
             * To collapse the instance nodes we must tell the networkpanel
             * to collapse them.
             */
            try {
                (frame.getSelectedNetworkFrame().getNetworkPanel()).collapseInstanceNodes();
                resultDescToStatusBar(this);
            } catch(Exception ex) {
                new GarverenGUIError(ex);
            }
        }// end actionPerformed

    }//end MENU_VIEW_Collapse_Instance_Nodes_Action

    // Expands the instance nodes of the selected network.
    static class MENU_VIEW_Expand_Instance_Nodes_Action extends GarverenAction {

          // garveren frame
          GarverenGUIFrame frame;

           public MENU_VIEW_Expand_Instance_Nodes_Action(GarverenGUIFrame frame, String imageLocation, JComponent owner) {

                super(GarverenGUIConstants.get("MENU_VIEW_Expand_Instance_Nodes"),
                      GarverenGUIConstants.readImageIcon(imageLocation + GarverenIcons.EXPAND.getValue()),
                      GarverenHelpConstants.HELP_FILE_expand_instance_node, owner);
                this.frame = frame;
                this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Expand_Instance_Nodes__LONG_DESC"));


          }// end ctor

          public void actionPerformed(ActionEvent e) {

                super.actionPerformed(e);

                if ((super.isHelpKeyPressed()) == true) {
                    return;
                }
                /*
                 * To expand the instance nodes we must tell the networkpanel
                 * to expand them.
                 */
                try {
                    (frame.getSelectedNetworkFrame().getNetworkPanel()).expandInstanceNodes();
                    resultDescToStatusBar(this);
                }catch(Exception ex) {
                    new GarverenGUIError(ex);
                }
          }
    }//end MENU_VIEW_Expand_Instance_Nodes_Action

    static class MENU_VIEW_InformationAction extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_VIEW_InformationAction(GarverenGUIFrame frame, String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Information"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.INFO.getValue()),
                  GarverenHelpConstants.HELP_FILE_information, owner);
            this.frame = frame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Information_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            try {
                // show/hide the network frame's logpane
                frame.getSelectedNetworkFrame().toggleLogPane();
                resultDescToStatusBar(this);
            } catch(Exception ex) {
                new GarverenGUIError(ex);
            }
        }// end actionPerformed
    }//end MENU_VIEW_InformationAction

    /**
     * Action for the VIEW->Node Locator menu-item which shows or hides the
     * node locator of the selected network frame.
     */
    static class MENU_VIEW_Node_LocatorAction extends GarverenAction {

        /**
         * Holds the last value this action passed to showNodeLocator; a locator shown or hidden by
         * other means is not reflected here. The first invocation therefore calls
         * showNodeLocator(true).
         */
        private boolean mark = false;

        public MENU_VIEW_Node_LocatorAction(String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Hide"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.SEARCH.getValue()),
                  GarverenHelpConstants.HELP_FILE_node_locator, owner);
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Node_Locator_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }

            // toggle the node locator
            Garveren.mainFrame.getSelectedNetworkFrame().showNodeLocator(!getMark());
            // The locator is switched first, then the mark follows, so the name always matches the
            // value just applied.
            setMark(!getMark());
            resultDescToStatusBar(this);
        }

        public boolean getMark() {
            return mark;
        }

        public void setMark(boolean m) {
            // don't allow the mark to be changed with the same value
            if (mark == m) {
                return;
            }

            // update the action afterwards
            mark = m;
            // The name offers the opposite command: while the locator is shown (true) the menu
            // reads Hide, otherwise Show.
            putValue(Action.NAME, (m ? GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Hide")
                                   : GarverenGUIConstants.get("MENU_VIEW_Node_Locator_Show")));
        }
    }//end MENU_VIEW_Node_LocatorAction


    // //////////////////// USED IN WIZARDS /////////////////////////////////////

    // Shows an information pane for a given domain.
    static class WIZARD_LogFileAction extends GarverenAction {

        /**
         * Fixed at construction, so the pane always shows this domain and not the selected network
         * frame's.
         */
        Domain dom;

        public WIZARD_LogFileAction(Domain dom, String iconLocation, JComponent owner) {

            super(GarverenGUIConstants.get("MENU_VIEW_Information"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.INFO.getValue()),
                  null, owner);

            this.dom = dom;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Information_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);

            if ((super.isHelpKeyPressed()) == true) {
                return;
            }

            try {
                // show the logpane given a domain
                GarverenGUIFrame hf = Garveren.mainFrame;
                // The pane's title is the learning tip text.
                String baseTitle = GarverenGUIConstants.get("MENU_WIZARDS_Learning_Tip");

                NetworkInformationPane nPane =
                new NetworkInformationPane(baseTitle, dom);

                // centre the pane on the main frame
                nPane.setLocation(
                        (int) (hf.getX() + (hf.getWidth() / 2 - nPane.getPreferredSize().getWidth() / 2)),
                        (int) (hf.getY() + (hf.getHeight() / 2 - nPane.getPreferredSize().getHeight() / 2)));

                nPane.pack();
                nPane.setVisible(true);
                resultDescToStatusBar(this);
            }catch(Exception ex) {
                new GarverenGUIError(ex);
            }
        }// end actionPerformed
    }//end WIZARD_LogFileAction

    ////////////////////////////// "Network" MENU /////////////////////////////


    static class MENU_NETWORK_InitializeAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_InitializeAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Initialize"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.INITIALIZE.getValue()),
                  GarverenHelpConstants.HELP_FILE_initialize, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Initialize_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            // The selected frame is fetched again several times below; all of those lookups assume
            // the selection does not change during this call.
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                // check if there are any monitors in the active graph, and if so
                // update them
                if ((guiFrame.getSelectedNetworkFrame()).getNetworkPanel().isMonitorContainersExist()) {
                    (guiFrame.getSelectedNetworkFrame()).getNetworkPanel().updateMonitorContainersOnTimeSliceMove(false);
                }
                b.initialize();
                // update the networkpanel view
                (guiFrame.getSelectedNetworkFrame()).getNetworkPanel().repaint();
            } catch(Exception ex) {
                new GarverenGUIError(ex);
            }
            // This sits after the catch, so the status bar is updated even when initializing
            // failed.
            resultDescToStatusBar(this);
        }

    }//end MENU_NETWORK_InitializeAction

    /**
     * Carries only the text, icon and help file for the propagation menu entry; it defines no
     * actionPerformed of its own and keeps no frame.
     */
    static class MENU_NETWORK_Propagation extends GarverenAction {

        // ctor
        public MENU_NETWORK_Propagation(String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Propagation_Menu"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.PROPAGATE_SUM.getValue()),
                  GarverenHelpConstants.HELP_FILE_sum_prop, owner);
        }// end ctor

    }//eo MENU_NETWORK_Propagation

    static class MENU_NETWORK_Prop_Sum_NormalAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Prop_Sum_NormalAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.PROPAGATE_SUM.getValue()),
                  GarverenHelpConstants.HELP_FILE_sum_prop, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Normal_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                // propagate the network
                b.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            }catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed
    }// end MENU_NETWORK_Prop_Sum_NormalAction

    /**
     * This class creates a updatePolicies action for  the "Network" menu level1 menu.
     */
    static class MENU_NETWORK_Update_PoliciesAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Update_PoliciesAction(GarverenGUIFrame guiFrame,
                                                  String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.PROPAGATE_SPU.getValue()),
                  GarverenHelpConstants.HELP_FILE_Update_Policies, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Update_Policies_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                // No status bar text is written for this action.
                b.updatePolicies();
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            }catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed
    }// end MENU_NETWORK_Update_PoliciesAction

    /**
     * This class creates a action to make the policies uniform
     */

    static class MENU_NETWORK_Uniform_PoliciesAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Uniform_PoliciesAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Uniform_Policies"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.UNIFORM_POLICIES.getValue()),
                  (String) null, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Uniform_Policies_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac){
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                // No status bar text is written for this action.
                b.resetUninstantiatedPolicies();
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            }catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed

    }// end MENU_NETWORK_Uniform_PoliciesAction

    /**
     * this class creates a Store Policies action in the Network menu
     */

    static class MENU_NETWORK_Store_PoliciesAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Store_PoliciesAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.STORE_POLICIES.getValue()),
                  GarverenHelpConstants.HELP_FILE_Store_Policies, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Store_Policies_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                b.storePolicies();
                // Reached only when storing succeeded.
                resultDescToStatusBar(this);
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            } catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed
    }// end MENU_NETWORK_Store_PoliciesAction

    /**
     * this class restores policies in the Network level1 menu.
     */
    static class MENU_NETWORK_Recall_PoliciesAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        // ctor
        public MENU_NETWORK_Recall_PoliciesAction(GarverenGUIFrame guiFrame, String iconLocation, JComponent owner) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies"),
                  GarverenGUIConstants.readImageIcon(iconLocation + GarverenIcons.RECALL_POLICIES.getValue()),
                  GarverenHelpConstants.HELP_FILE_Recall_Policies, owner);
            this.guiFrame = guiFrame;
            this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies_LONG_DESC"));
        }// end ctor

        public void actionPerformed(ActionEvent ac) {
            super.actionPerformed(ac);
            if ((super.isHelpKeyPressed()) == true) {
                return;
            }
            BeliefBarPanel b = ((guiFrame.getSelectedNetworkFrame()).getBeliefBarPanel());
            try {
                b.recallPolicies();
                // Reached only when recalling succeeded.
                resultDescToStatusBar(this);
            } catch(ExceptionObjectNotAlive oin) {
                new GarverenGUIError(oin);
            } catch(ExceptionGarveren ex) {
                new GarverenGUIError(ex.getMessage());
            } catch(Exception e) {
                new GarverenGUIError(e);
            }
        }// end actionPerformed
    }// end MENU_NETWORK_Recall_PoliciesAction

    static class MENU_NETWORK_Prop_Max_NormalAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Prop_Max_NormalAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.PROPAGATE_MAX.getValue()), GarverenHelpConstants.HELP_FILE_max_prop, comp);
            guiFrame = theGUIFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            // The help-key check runs after super.actionPerformed, so the base action sees every
            // event first. While the help key is held, no propagation is done.
            if(isHelpKeyPressed()) return;
            GarverenNetworkFrame theFrame = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bp = theFrame.getBeliefBarPanel();
            try {
                bp.propagate(Domain.H_EQUILIBRIUM_MAX, Domain.H_EVIDENCE_MODE_NORMAL);
            } catch (ExceptionObjectNotAlive exception) {
                new GarverenGUIError(exception);
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_Prop_Sum_Fast_RetractAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Prop_Sum_Fast_RetractAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Fast_Retract"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.PROP_SUM_FAST_RETRACT.getValue()), GarverenHelpConstants.HELP_FILE_sum_prop_fast, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Sum_Fast_Retract_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            GarverenNetworkFrame theFrame = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bp = theFrame.getBeliefBarPanel();
            try {
                bp.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_FAST_RETRACTION);
            } catch (ExceptionObjectNotAlive exception) {
                new GarverenGUIError(exception);
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_Prop_Max_Fast_RetractAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Prop_Max_Fast_RetractAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Fast_Retract"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.PROP_MAX_FAST_RETRACT.getValue()), GarverenHelpConstants.HELP_FILE_max_prop_fast, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Fast_Retract_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
            try {
                bp.propagate(Domain.H_EQUILIBRIUM_MAX, Domain.H_EVIDENCE_MODE_FAST_RETRACTION);
            } catch (ExceptionObjectNotAlive exception) {
                new GarverenGUIError(exception);
            } catch (ExceptionGarveren exception) {
                new GarverenGUIError(exception.getMessage());
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_Enter_LikelihoodAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Enter_LikelihoodAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.ENTER_LIKELIHOOD.getValue()), GarverenHelpConstants.HELP_FILE_enter_likelihood, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            // While the menu is minimized, this action does nothing at all.
            if(!guiFrame.menuIsMinimized()) {
                GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                // The selected node must be a DiscreteNode. Any other kind throws
                // ClassCastException, which nothing in this method catches.
                COM.garveren.HAPI.DiscreteNode node = (COM.garveren.HAPI.DiscreteNode)bp.getSelectedNode();
                InsertLikelihoodPanel findingDlg = new InsertLikelihoodPanel(node);
                // Propagation and both repaints run after the finding panel is built, so whatever
                // it enters shows in the belief bars and in the network view.
                bp.propagateIfNecessary();
                bp.repaint();
                selectedFrame.getNetworkPanel().repaint();
                resultDescToStatusBar(this);
            }
        }
    }

    static class MENU_NETWORK_Node_Report_BeliefsAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Node_Report_BeliefsAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Node_Report_Beliefs"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.REPORT.getValue()), GarverenHelpConstants.HELP_FILE_report_beliefs, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Node_Report_Beliefs_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            COM.garveren.HAPI.Node node = guiFrame.getSelectedNetworkFrame().getBeliefBarPanel().getSelectedNode();
            try {
                // The node is passed as the argument to its own reportBeliefs call.
                node.reportBeliefs(node);
            } catch (Exception exception) {
                new GarverenGUIError(exception.getMessage());
            }
            // Outside the try, so the status bar is updated even when reporting fails.
            resultDescToStatusBar(this);
        }
    }

    static class MENU_NETWORK_InsertContinuousFindingAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
        COM.garveren.HAPI.ContinuousChanceNode node;
        /**
         * Set to true only by the node constructor. The node is then fixed and is never replaced
         * by the current belief bar selection.
         */
        boolean fromMonitor = false;

        public MENU_NETWORK_InsertContinuousFindingAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.EMPTY.getValue()), null, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding_LONG_DESC"));
        }

        public MENU_NETWORK_InsertContinuousFindingAction(COM.garveren.HAPI.ContinuousChanceNode node, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.EMPTY.getValue()), null, comp);
            // The monitor constructor has no frame argument, so it always works against
            // Garveren.mainFrame.
            guiFrame = Garveren.mainFrame;
            this.node = node;
            fromMonitor = true;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Insert_continuous_finding_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
            BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
            // The menu path reads the selection on every call. The selected node must be a
            // ContinuousChanceNode, or the cast throws.
            if(!fromMonitor)
                node = (COM.garveren.HAPI.ContinuousChanceNode)bp.getSelectedNode();
            InsertContinuousFindingPanel findingDlg = new InsertContinuousFindingPanel(node, selectedFrame);
            bp.propagateIfNecessary();
            // Only a selected continuous-node bar is refreshed here. Discrete bars rely on the
            // repaint below.
            if(bp.tree.getSelected() != null && (bp.tree.getSelected() instanceof BeliefBarCCNode)) {
                bp.tree.getSelected().update();
            }
            bp.repaint();
            Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
            resultDescToStatusBar(this);
        }
    }

    static class MENU_NETWORK_Retract_NodeAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Retract_NodeAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Retract_Node"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.ENTER_LIKELIHOOD.getValue()), GarverenHelpConstants.HELP_FILE_retract, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Retract_Node_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                if(!guiFrame.menuIsMinimized()) {
                    GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                    BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                    // Returns the retracted node, and its name is appended to the status text.
                    COM.garveren.HAPI.Node node = bp.retractSelectedNode();
                    bp.repaint();
                    resultDescToStatusBar(this, ": " + node.getName());
                }
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_Retract_NodesAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Retract_NodesAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Retract_Node_All"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.ENTER_LIKELIHOOD.getValue()), GarverenHelpConstants.HELP_FILE_retract, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Retract_Node_All_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                if(!guiFrame.menuIsMinimized()) {
                    // Dynamic (DBN) domains take their nodes from the belief bar selection. All
                    // other domains take them from the network panel selection.
                    if(GarverenGUIUtils.isDBNDomain(guiFrame.getSelectedNetworkFrame().getDomain())) {
                        GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                        BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                        ArrayList sel = bp.getSelectedNodes();
                        // The tree is collapsed first, so afterwards only the retracted nodes are
                        // left expanded.
                        bp.collapseTree();
                        bp.repaint();
                        COM.garveren.HAPI.Node node;
                        for(Iterator it = sel.iterator(); it.hasNext();) {
                            // Each node has its own try block. A node that fails is logged, and
                            // the remaining nodes are still retracted.
                            try {
                        	node = (COM.garveren.HAPI.Node)it.next();
                                bp.setSelectedNode(node);
                                bp.expandNode(node) ;
                                node = bp.retractSelectedNode(node);
                                resultDescToStatusBar(this, ": " + node.getName());
                                bp.repaint();
                            } catch (Exception exception) {
                                d.log(exception);
                            }
                        }
                    } else {
                        GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                        BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                        // A clone, so the loop walks a snapshot of the selection taken before any
                        // node is reselected.
                        NetworkPanel.ListOfSelectedNodes sel = (NetworkPanel.ListOfSelectedNodes)
                            guiFrame.getSelectedNetworkFrame().getNetworkPanel().getSelectedNodes().clone();
                        bp.collapseTree();
                        for(Node node: sel) {
                            try {
                                bp.setSelectedNode(node.getAPINode());
                                bp.expandNode(node.getAPINode());
                                String name = bp.retractSelectedNode().getName();
                                resultDescToStatusBar(this, ": " + name);
                                bp.repaint();
                            } catch (Exception exception) {
                                d.log(exception);
                            }
                        }
                    }
                }
            } catch (Exception exception) {
                d.log(exception);
            }
        }
    }

    /**
     * Supplies only the label, icon and help target for the Windows menu, and adds no action
     * behaviour of its own.
     */
    static class MENU_WINDOWS_Windows extends GarverenAction {

        public MENU_WINDOWS_Windows(String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_WINDOWS_Windows_Menu"),
                    GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.REARRANGE_WINDOWS.getValue()),
                    GarverenHelpConstants.HELP_FILE_window_list,
                    comp);
        }
    }

    /**
     * Menu holder for the d-separation entries. Like MENU_WINDOWS_Windows, it has no
     * actionPerformed override.
     */
    static class MENU_NETWORK_D_Separation extends GarverenAction {

        public MENU_NETWORK_D_Separation(String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_D_Separation_Menu"),
                    GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_D_Separation,
                    comp);
        }
    }

    static class MENU_NETWORK_D_SeparationAction extends GarverenAction {

        public MENU_NETWORK_D_SeparationAction(String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_D_Separation"),
                    GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.D_SEPERATION.getValue()),
                    GarverenHelpConstants.HELP_FILE_Show_D_Separation, comp);
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_D_Separation_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().setDSepMode();
                resultDescToStatusBar(this);
            } catch (Exception exception) {
                new GarverenGUIError(exception);
            }
        }
    }

    static class MENU_NETWORK_MinimizeAction extends GarverenAction {

        public MENU_NETWORK_MinimizeAction(String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Minimize"),
                    GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.EMPTY.getValue()),
                    null, comp);
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Minimize_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                GarverenNetworkFrame selectedFrame = Garveren.mainFrame.getSelectedNetworkFrame();
                // Inside this method the local `d` hides the imported debug class `d`, so `d` here
                // always means the Domain.
                Domain d = selectedFrame.getDomain();
                // A compiled domain is uncompiled before the minimized view is rebuilt. An
                // uncompiled one is passed on unchanged.
                if(d.isCompiled())
                    d.uncompile();
                selectedFrame.getNetworkPanel().updateMinimizedDomain(d);
            } catch (Exception exception) {
                new GarverenGUIError(exception.getMessage());
            }
        }
    }

    static class MENU_NETWORK_PMIAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_PMIAction(GarverenGUIFrame theGUIFrame, String resPath, JComponent comp) {
            super(GarverenGUIConstants.get("MENU_NETWORK_PMI"), GarverenGUIConstants.readImageIcon(resPath + GarverenIcons.CDVT.getValue()), GarverenHelpConstants.HELP_FILE_cdvt, comp);
            guiFrame = theGUIFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_PMI_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if(isHelpKeyPressed()) return;
            try {
                GarverenNetworkFrame selectedFrame = guiFrame.getSelectedNetworkFrame();
                NetworkPanel np = selectedFrame.getNetworkPanel();
                BeliefBarPanel bp = selectedFrame.getBeliefBarPanel();
                IntervalDCNode discreteNode = null;
                COM.garveren.HAPI.ContinuousChanceNode continuousNode = null;
                // This expects exactly one IntervalDCNode and one ContinuousChanceNode among the
                // first and last selected nodes. If the first is not of the wanted type, the last
                // one is used. Any other selection fails a cast and ends in the catch below. When
                // the panel is not in edit mode, the selected nodes are mapped through
                // getDomainNodeFor to the belief bar panel's nodes.
                if(!np.isInEditMode()) {
                    if (np.selectedNodes.getFirst().getAPINode() instanceof IntervalDCNode)
                      discreteNode = (IntervalDCNode)bp.getDomainNodeFor(np.selectedNodes.getFirst().getAPINode());
                    else
                      discreteNode = (IntervalDCNode)bp.getDomainNodeFor(np.selectedNodes.getLast().getAPINode());

                    if (np.selectedNodes.getFirst().getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode)
                      continuousNode = (COM.garveren.HAPI.ContinuousChanceNode)bp.getDomainNodeFor(np.selectedNodes.getFirst().getAPINode());
                    else
                      continuousNode = (COM.garveren.HAPI.ContinuousChanceNode)bp.getDomainNodeFor(np.selectedNodes.getLast().getAPINode());
                } else {
                    // In edit mode the network panel's own API nodes are used directly, without
                    // mapping.
                    if (np.selectedNodes.getFirst().getAPINode() instanceof IntervalDCNode)
                      discreteNode = (IntervalDCNode)np.selectedNodes.getFirst().getAPINode();
                    else
                      discreteNode = (IntervalDCNode)np.selectedNodes.getLast().getAPINode();

                    if (np.selectedNodes.getFirst().getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode)
                      continuousNode = (COM.garveren.HAPI.ContinuousChanceNode)np.selectedNodes.getFirst().getAPINode();
                    else
                      continuousNode = (COM.garveren.HAPI.ContinuousChanceNode)np.selectedNodes.getLast().getAPINode();
                }

                // doPMI and addPMI receive the GUI nodes themselves. The two casted nodes above
                // serve only as titles in the status text, and that text is written only in edit
                // mode.
                if(!np.isInEditMode())
                    GarverenGUIUtils.doPMI(selectedFrame, np.selectedNodes.getFirst(), np.selectedNodes.getLast(), true);
                else if(GarverenGUIUtils.addPMI(selectedFrame, np.selectedNodes.getFirst(), np.selectedNodes.getLast()))
                    resultDescToStatusBar(this, GarverenGUIConstants.get("str__transfer_posterior_for_ARG0_to_expression_for_ARG1",
                                new String[] { GarverenGUIUtils.getNodeTitle(continuousNode), GarverenGUIUtils.getNodeTitle(discreteNode)}));
                else
                    resultDescToStatusBar(this, GarverenGUIConstants.get("str__unable_to_transfer_posterior_for_ARG0_to_expression_for_ARG1",
                                new String[] { GarverenGUIUtils.getNodeTitle(continuousNode), GarverenGUIUtils.getNodeTitle(discreteNode)}));

            } catch (Exception exception) {
                // The stack trace goes to the console, while the dialog shows only the message.
                exception.printStackTrace();
                new GarverenGUIError(exception.getMessage());
            }
        }
    }

    /**
     * Recompiles the domain of the selected network. When a traversal frame is selected, the work
     * is done on its root network frame.
     */
    static class MENU_NETWORK_RecompileAction extends GarverenAction {
		
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_RecompileAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Recompile"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.RUN.getValue()),
					GarverenHelpConstants.HELP_FILE_recompile,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_Recompile_LONG_DESC"));
		}
		
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			if (guiFrame.menuIsMinimized())
				return;
			try {			
				// This is the frame the user had selected. It may be a traversal frame, which is
				// remembered so it can be reselected at the end.
				GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
				TraversalFrame traversalFrame = null;
				if(networkFrame instanceof TraversalFrame)
					traversalFrame = (TraversalFrame) networkFrame;
				// save Z orders of network frames
				Garveren.mainFrame.storeNetworkFramesZOrders();
				// Monitor containers belong to the frame that was selected, so they are updated
				// before networkFrame is switched to the root.
				if(guiFrame.getSelectedNetworkFrame().getNetworkPanel().isMonitorContainersExist())
					guiFrame.getSelectedNetworkFrame().getNetworkPanel().updateMonitorContainersOnTimeSliceMove(true);
				
				if(networkFrame instanceof TraversalFrame)//get root network frame
					networkFrame = ((TraversalFrame) networkFrame).getRootNetworkFrame();
				// The icon state is read before setSelected, because selecting the root frame may
				// change it. It is restored after recompiling.
				boolean isIcon = networkFrame.isIcon();//temporary store
				if(traversalFrame != null)
					networkFrame.setSelected(true);
				NetworkPanel networkPanel = networkFrame.getNetworkPanel();
				// Tables are generated before compiling, so the recompile works on current tables.
				GarverenGUIUtils.generateTables(networkPanel.getHome());
				if (!networkFrame.cancelBecauseOfPrint()) {
					// disable monitors
					NetworkPanel panel = networkPanel;
					panel.disableMonitors();
					panel.hidePolicies();
					try {
						networkFrame.getBeliefBarPanel().recompileDomain(true);
					} catch (CompilationAbortedException ex) {
						new GarverenGUIError(ex.getMessage());
						try {
							networkFrame.setEditToolBar();
							networkPanel.isInEditMode(true);
							return;
						} catch (Exception E) {
							new GarverenGUIError(E);
							return;
						}
					} catch (ExceptionGarveren ex) {
						// Evidence that cannot be propagated does not stop the recompile. The
						// settings and evidence are saved, findings are retracted, the domain is
						// compiled again and then the evidence is restored.
						if ((ex instanceof ExceptionInvalidEvidence)
								|| (ex instanceof ExceptionInconsistencyOrUnderflow) 
								|| (ex instanceof ExceptionLowDensity)) {
							networkFrame.getBeliefBarPanel().storeSettings();
							// The evidence list is captured before retractFindings, because
							// retracting clears the findings it describes.
							LinkedList ev = networkFrame.getBeliefBarPanel().allEvidence;
							networkFrame.getBeliefBarPanel().getDomain().retractFindings();
							networkFrame.getBeliefBarPanel().recompileDomain(true);
							networkFrame.getBeliefBarPanel().tree.restoreEvidence(ev);
							// The error is shown after the current event completes, so the rebuilt
							// view appears first.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									new GarverenGUIError(ex.getMessage());
								}
							});
						} else {
							// Other Garveren errors skip the view refresh below and reach the outer
							// ExceptionGarveren catch, which shows only the message.
							throw ex;
						}
					}
					if(networkFrame.getJunctionForest() != null)
						networkFrame.getJunctionForest().reload();
					networkPanel.updateSecretNodes();
					networkPanel.updateMonitorNodes();
					networkPanel.restorePolicies();
					networkFrame.fireModeChanged(2);
					networkFrame.fireTraversalFrameOwnerRecompiled();

				}
				// The root frame is iconified again if it was before. Then the traversal frame the
				// user started from is reselected.
				if(traversalFrame != null) {//if user has been in Traversal Frame
					networkFrame.setIcon(isIcon);
					traversalFrame.setSelected(true);
					//restore Z orders of main frames
					Garveren.mainFrame.restoreProjecFramesZOrders();
				}
				networkFrame.updateInputPanelFrame();
				if (GarverenGUIUtils.isDBNDomain(networkFrame.getBeliefBarPanel().getDomain()))
					resultDescToStatusBar(this, " - " + GarverenGUIConstants.get("DBN_Window_offset_is_ARG", new String[]{Function.getDBNWindowOffset(-1L, networkFrame.getBeliefBarPanel().getDomain()) + ""}));
				else
					resultDescToStatusBar(this);
			} catch (ExceptionObjectNotAlive ex) {
				new GarverenGUIError(ex);
			} catch (ExceptionGarveren ex) {
				new GarverenGUIError(ex.getMessage());
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	static class MENU_NETWORK_ConvolutionAction extends GarverenAction {
		
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_ConvolutionAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Convolution"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.EMPTY.getValue()),
					GarverenHelpConstants.HELP_FILE_convolution,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
					GarverenGUIConstants.get("MENU_NETWORK_Convolution_LONG_DESC"));
		}
		
		/**
		 * Only the first and last selected nodes are used. If the first is an IntervalDCNode it
		 * becomes the impact node, otherwise the last is cast to one. The frequency node is chosen
		 * the same way with NumberedDCNode. A failed cast reaches the catch below and shows its
		 * message.
		 */
		public void actionPerformed(ActionEvent e) {//setup convolution function
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			IntervalDCNode intervalNode;
			NumberedDCNode numberedNode;
			try {
				GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
				NetworkPanel networkPanel = networkFrame.getNetworkPanel();
				COM.garveren.HAPI.Node node1 = networkPanel.selectedNodes.getFirst().getAPINode();
				COM.garveren.HAPI.Node node2 = networkPanel.selectedNodes.getLast().getAPINode();
				BeliefBarPanel tree = networkFrame.getBeliefBarPanel();
				if (node1 instanceof IntervalDCNode) {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(node1);
				} else {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(node2);
				}
				if (node1 instanceof NumberedDCNode) {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(node1);
				} else {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(node2);
				}
				
				ConvolutionDialog dialog = new ConvolutionDialog(networkFrame, intervalNode, numberedNode);//create dialog
				GarverenGUIUtils.centerComponent(networkFrame, dialog);//set location of the dialog
				dialog.setVisible(true);
				resultDescToStatusBar(this,
						GarverenGUIConstants.get("str__impact_node_ARG0_and_frequency_node_ARG1", new String[]{GarverenGUIUtils.getNodeTitle(intervalNode), GarverenGUIUtils.getNodeTitle(numberedNode)}));
			} catch (Exception ex) {
				new GarverenGUIError(ex.getMessage());
			}
		}
	}
	static class MENU_NETWORK_XOIModelAction extends GarverenAction {
		
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_XOIModelAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_XOIModel"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.EMPTY.getValue()),
					GarverenHelpConstants.HELP_FILE_xoimodel,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_XOIModel_LONG_DESC"));
		}

		/**
		 * Uses the first, second and last selected nodes. For each role the later positions
		 * override earlier ones, so n3 wins over n2 and n2 wins over n1.
		 */
		public void actionPerformed(ActionEvent e) {//setup XOIModel
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			IntervalDCNode intervalNode = null;
			COM.garveren.HAPI.DiscreteChanceNode numberedNode;
			BooleanDCNode booleanNode = null;
			XOIModelDialog dialog = null;
			try {
				GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
				NetworkPanel networkPanel = networkFrame.getNetworkPanel();
				COM.garveren.HAPI.Node n1 = networkPanel.selectedNodes.getFirst().getAPINode();
				COM.garveren.HAPI.Node n2 = networkPanel.selectedNodes.get(1).getAPINode();
				COM.garveren.HAPI.Node n3 = networkPanel.selectedNodes.getLast().getAPINode();
				BeliefBarPanel tree = networkFrame.getBeliefBarPanel();
				if (n1 instanceof BooleanDCNode) {
					booleanNode = (BooleanDCNode) tree.getDomainNodeFor(n1);
				}
				if (n2 instanceof BooleanDCNode) {
					booleanNode = (BooleanDCNode) tree.getDomainNodeFor(n2);
				}
				if (n3 instanceof BooleanDCNode) {
					booleanNode = (BooleanDCNode) tree.getDomainNodeFor(n3);
				}
				
				if (n1 instanceof NumberedDCNode) {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(n1);
				} else {
					numberedNode = null;
				}
				if (n2 instanceof NumberedDCNode) {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(n2);
				}
				if (n3 instanceof NumberedDCNode) {
					numberedNode = (NumberedDCNode) tree.getDomainNodeFor(n3);
				}
				
				if (n1 instanceof IntervalDCNode) {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(n1);
				}
				if (n2 instanceof IntervalDCNode) {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(n2);
				}
				if (n3 instanceof IntervalDCNode) {
					intervalNode = (IntervalDCNode) tree.getDomainNodeFor(n3);
				}
				// With no NumberedDCNode among the three, an IntervalDCNode becomes the exposure
				// node. Checks run in the order n1, n2, n3, and the first match ends the search
				// because numberedNode is no longer null.
				if (numberedNode == null && intervalNode != n1) {
					if (n1 instanceof IntervalDCNode) {
						numberedNode = (IntervalDCNode) tree.getDomainNodeFor(n1);
					}
				}
				if (numberedNode == null && intervalNode != n2) {
					if (n2 instanceof IntervalDCNode) {
						numberedNode = (IntervalDCNode) tree.getDomainNodeFor(n2);
					}
				}
				if (numberedNode == null && intervalNode != n3) {
					if (n3 instanceof IntervalDCNode) {
						numberedNode = (IntervalDCNode) tree.getDomainNodeFor(n3);
					}
				}
				// The dialog constructor is picked by the runtime type of the exposure node, which
				// is either numbered or interval.
				if (numberedNode instanceof NumberedDCNode) {
					dialog = new XOIModelDialog(networkFrame, (NumberedDCNode) numberedNode, booleanNode, intervalNode);
				}
				if (numberedNode instanceof IntervalDCNode) {
					dialog = new XOIModelDialog(networkFrame, (IntervalDCNode) numberedNode, booleanNode, intervalNode);
				}
				dialog.pack();
				GarverenGUIUtils.centerComponent(networkFrame, dialog);//set location of the dialog
				dialog.setVisible(true);
				resultDescToStatusBar(this,
				GarverenGUIConstants.get("str__impact_node_ARG0_and_exposure_node_ARG1", new String[]{GarverenGUIUtils.getNodeTitle(intervalNode), GarverenGUIUtils.getNodeTitle(numberedNode)}));
			} catch (Exception ex) {
				new GarverenGUIError(ex.getMessage());
			}
		}
	}
	static class MENU_NETWORK_EditAction extends GarverenAction {//change from Run mode to Edit mode

	
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_EditAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Edit"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.EDIT.getValue()),
					GarverenHelpConstants.HELP_FILE_edit_mode,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_Edit_LONG_DESC"));
		}		
		
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			if (guiFrame.menuIsMinimized()) {
				return;
			} else {
				GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
				NetworkPanel networkPanel = networkFrame.getNetworkPanel();
				// Nodes are deselected before the switch to edit mode.
				networkPanel.deselectAllNodes();
				try {
					networkFrame.setEditToolBar();
					networkFrame.repaint();
					networkPanel.isInEditMode(true);
				} catch (Exception ex) {
					new GarverenGUIError(ex);
				}
				resultDescToStatusBar(this);
			}
		}
	}
	static class MENU_NETWORK_Run_modeAction extends GarverenAction {
		
		GarverenGUIFrame guiFrame;

		public 	MENU_NETWORK_Run_modeAction(GarverenGUIFrame aGUIFrame, String relative, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Run_mode"),
					GarverenGUIConstants.readImageIcon(relative+GarverenIcons.RUN.getValue()),
					GarverenHelpConstants.HELP_FILE_run_mode,
					source);
			guiFrame = aGUIFrame;
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_Run_mode_LONG_DESC"));
		}
		
		public void actionPerformed(ActionEvent ex0) {
			super.actionPerformed(ex0);
			if(super.isHelpKeyPressed()) {
				return;
			}
			// The switch runs later on the event thread, after the current event has finished.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (guiFrame.menuIsMinimized()) {
						return;
					} else {
						GarverenNetworkFrame networkFrame = guiFrame.getSelectedNetworkFrame();
						NetworkPanel networkPanel = networkFrame.getNetworkPanel();
						boolean error = false;
						try {
							GarverenGUIUtils.generateTables(networkPanel.getHome());
							// With no belief bars yet, setRunToolBar creates them, and only then
							// can initialize be called. With existing bars, they are reinitialized
							// only when the domain is compiled and has tables to propagate.
							if (networkFrame.beliefBars == null) {
								networkFrame.setRunToolBar();//create beliefBars
								networkPanel.isInEditMode(false);
								networkFrame.beliefBars.initialize();
							} else if (networkFrame.beliefBars != null) {
								Domain domain = networkFrame.beliefBars.getDomain();
								if (domain.isCompiled() && domain.tablesToPropagate()) {
									networkFrame.beliefBars.initialize();
								}
								networkFrame.setRunToolBar();//recalculate beliefBars
								networkPanel.isInEditMode(false);
							}
						} catch (ExceptionInvalidExpression ex) {
							new GarverenGUIError(GarverenGUIConstants.get("ERROR_Invalid_expressions"));
							error = true;
						} catch (ExceptionInconsistencyOrUnderflow ex) {
							try {
								networkFrame.beliefBars.getDomain().retractFindings();
								networkFrame.setRunToolBar();//recalculate beliefBars
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionLowDensity ex) {
							try {
								networkFrame.beliefBars.getDomain().retractFindings();
								networkFrame.setRunToolBar();//recalculate beliefBars
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionInvalidEvidence ex) {
							try {
								networkFrame.beliefBars.getDomain().retractFindings();
								networkFrame.setRunToolBar();//recalculate beliefBars
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionIllegalBinding ex) {
							new GarverenGUIError(ex.getMessage());
							try {
								error = true;
								GarverenGUIUtils.reportIllegalBindings(networkPanel);
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionInvalidProbabilityPotential ex) {
							new GarverenGUIError(ex.getMessage());
							try {
							    // The domain is uncompiled only when belief bars exist. The
							    // exception may come before setRunToolBar has created them.
							    if (networkFrame.beliefBars != null)
							        networkFrame.beliefBars.getDomain().uncompile();
								error = true;
							} catch (Exception except) {
								new GarverenGUIError(except);
							}
						} catch (ExceptionCyclicFunctionalDependency ex) {
							new GarverenGUIError(GarverenGUIConstants.get("str_cyclic_functional_dependency"));
							error = true;
						} catch (ExceptionFunctionalDependency ex) {
							new GarverenGUIError(GarverenGUIConstants.get("str_functional_dependency"));
							error = true;
						} catch (ExceptionUsage ex) {
							ex.printStackTrace();
							new GarverenGUIError(GarverenGUIConstants.get("str_dbn_choose_boyen_koller"));
							error = true;
						} catch (ExceptionGarveren ex) {
							ex.printStackTrace();
							new GarverenGUIError(ex.getMessage());
							error = true;
						} catch (OutOfMemoryError ex) {
							Runtime.getRuntime().gc();
							new GarverenGUIError(GarverenGUIConstants.get("ERROR_Out_of_memory"));
							error = true;
						} catch (CompilationAbortedException ex) {
							Runtime.getRuntime().gc();
							new GarverenGUIError(ex.getMessage());
							error = true;
						} catch (Exception ex) {
							new GarverenGUIError(ex);
							error = true;
						}
						if (error) {
							try {
								networkFrame.setEditToolBar();
								networkPanel.isInEditMode(true);
							} catch (Exception ex) {
								new GarverenGUIError(ex);
							}
						}
						
						// The status bar is updated only if the frame ended in run mode.
						// MENU_NETWORK_Run_modeAction.this is needed because plain this here is
						// the Runnable.
						if (!networkPanel.isInEditMode()){
							
							if (GarverenGUIUtils.isDBNDomain(networkFrame.getBeliefBarPanel().getDomain()))
								resultDescToStatusBar(MENU_NETWORK_Run_modeAction.this, " - " + GarverenGUIConstants.get("DBN_Window_offset_is_ARG", new String[]{Function.getDBNWindowOffset(-1L, networkFrame.getBeliefBarPanel().getDomain()) + ""}));
							else
								resultDescToStatusBar(MENU_NETWORK_Run_modeAction.this);
						}
						networkFrame.repaint();
					}
				}
			});
		}
	}
	static class MENU_NETWORK_Save_Elimination_OrderAction extends GarverenAction {
		public 	MENU_NETWORK_Save_Elimination_OrderAction(String relativePath, JComponent source) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Save_Elimination_Order"),
                  GarverenGUIConstants.readImageIcon(relativePath+GarverenIcons.SAVE.getValue()),
                  GarverenHelpConstants.HELP_FILE_save_elimination_order,
                  source);
			putValue(AbstractAction.LONG_DESCRIPTION,
			GarverenGUIConstants.get("MENU_NETWORK_Save_Elimination_Order_LONG_DESC"));
		}
		
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed()) {
				return;
			}
			try {
				GarverenFileLoader loader = new GarverenFileLoader(GarverenFileLoader.NUM_FILE,
				                                             Garveren.mainFrame.getMostRecentCaseFile(),
				                                             GarverenFileLoader.SAVE);
				// The file is written only when the dialog returns APPROVE_OPTION.
				if(loader.showSaveDialog(Garveren.mainFrame) == JFileChooser.APPROVE_OPTION) {
					File location = loader.getSelectedFile();
					NodeList eliminationOrder = Garveren.mainFrame.getSelectedNetworkFrame().
					getBeliefBarPanel().getDomain().getEliminationOrder();
					// Node names are written in elimination order, each followed by one space, so
					// the file ends with a space. An empty order gives an empty file.
					FileWriter writer = new FileWriter(location.getAbsolutePath());
					Iterator it = eliminationOrder.iterator();
					while (it.hasNext()) {
						writer.write(((COM.garveren.HAPI.Node)it.next()).getName() + " ");
					}
					writer.flush();
					writer.close();
					resultDescToStatusBar(this, ": " + location.getAbsolutePath());
				}
			} catch(Exception ex) {
				new GarverenGUIError(ex.getMessage());
			}
		}
	}

    /*********** Menu action classes ***********/
    /**
     * Action for {@code Select Network Information} in a wizard link network panel.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_WIZARDLINKNETWORK_Select_Network_InformationAction extends GarverenAction {
        public MENU_WIZARDLINKNETWORK_Select_Network_InformationAction(String path, JComponent parent) {
            // Reuses the Import Model Information label, icon and long description, and passes no
            // help file.
            super(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.IMPORT.getValue()), null, parent);
            putValue("LongDescription", GarverenGUIConstants
                    .get("MENU_NETWORK_Import_Model_Information_LONG_DESC"));
        }

        /**
         * Set only by the panel constructor. With the path-only constructor it stays null.
         */
        NetworkPanel active = null;

        public MENU_WIZARDLINKNETWORK_Select_Network_InformationAction(NetworkPanel activePanel, String path,
                                                                      JComponent parent) {
            this(path, parent);
            active = activePanel;
        }

        /**
         * Pre-processing for {@code Select Network Information}:
         * checks whether the help key is pressed.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            // The superclass handling runs first. When the help key is held, the action stops
            // after it without doing its own work.
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;

            // Only a wizard link network panel is handled. For any other active panel the action
            // does nothing after the help-key check.
            if (active instanceof WizardLinkNetworkPanel)
                reloadWizardLinkNetworkPanel((WizardLinkNetworkPanel) active, e, "/icons/20px/");
        }

        /**
         * Runs the {@code Select Network Information} action on the active panel and
         * then reloads the network of the given wizard link network panel.
         *
         * @param domain the wizard link network panel to reload
         */
        private void reloadWizardLinkNetworkPanel(WizardLinkNetworkPanel domain, ActionEvent e, String path) {
            // A new Select Network Information action is built for the same active panel on every
            // call, and it runs before the reload.
            MENU_NETWORK_Select_Network_InformationAction selectNetInfo
                    = new MENU_NETWORK_Select_Network_InformationAction(active, path, sourceComp);
            selectNetInfo.actionPerformed(e);

            // reload domain to update the arc sets to be considered
            try {
                // Reloads the panel from its own domain so that the arc sets reflect the
                // information just imported. Failures are only logged, and the status message is
                // skipped.
                domain.loadNet(domain.getDomain());
                String str = "Model information imported";
                domain.writeLocalStatus(str);
            } catch (Exception exp) {
                d.log(exp);
            }
        }

    } // End MENU_WIZARDLINKNETWORK_Select_Network_InformationAction

    /**
     * Action for {@code Value of Information Analysis} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_Value_of_Information_AnalysisAction extends GarverenAction {
        /**
         * Used to find the selected network frame when the action fires, not when it is built.
         */
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Value_of_Information_AnalysisAction(GarverenGUIFrame guiFrame, String path,
                                                                JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Value_of_Information_Analysis"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_value_of_information_analysis, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants
                    .get("MENU_NETWORK_Value_of_Information_Analysis_LONG_DESC"));
        }

        /**
         * Pre and post-processing for {@code Value of Information Analysis}.
         * Pre-processing: checks whether the help key is pressed.
         * Post-processing: calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)} which is method
         * responsible for writing information about the last menu event.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            try {
                GarverenNetworkFrame selectedNetFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel beliefPanel = selectedNetFrame.getBeliefBarPanel();
                COM.garveren.HAPI.Node selNode = beliefPanel.getSelectedNode();
                // With no selected node, no dialog opens and no status message is written.
                if (selNode != null) {
                    GarverenAnalysisDialog dialog = null;
                    // Only discrete chance and discrete decision nodes have a dialog type here.
                    if (selNode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                        dialog = new VOIDialog(selectedNetFrame, (COM.garveren.HAPI.DiscreteChanceNode) selNode);
                    } else if (selNode instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
                        dialog = new VOIDecisionDialog(selectedNetFrame,
                                (COM.garveren.HAPI.DiscreteDecisionNode) selNode);
                    }
                    dialog.pack();
                    GarverenGUIUtils.centerComponent(selectedNetFrame, dialog);
                    dialog.setVisible(true);
                    // write message to the status bar
                    resultDescToStatusBar(this, ": " + GarverenGUIUtils.getNodeTitle(selNode));
                }
            } catch (Exception ee) {
                // Any failure while opening the dialog is shown to the user instead of being
                // thrown.
                new GarverenGUIError(ee);
            }
        }
    } // End MENU_NETWORK_Value_of_Information_AnalysisAction


    /**
     * Action for {@code Joint Analysis} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_Joint_AnalysisAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_Joint_AnalysisAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Joint_Analysis"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_joint_analysis, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants
                    .get("MENU_NETWORK_Joint_Analysis_LONG_DESC"));
        }

        /**
         * Pre and post-processing for {@code Joint Analysis}.
         * Pre-processing: checks whether the help key is pressed.
         * Post-processing: calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)} which is method
         * responsible for writing information about the last menu event.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            try {
                GarverenNetworkFrame selectedNetFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel beliefPanel = selectedNetFrame.getBeliefBarPanel();
                beliefPanel.getSelectedNode();
                GarverenAnalysisDialog dialog = null;
                dialog = new JointDialog(selectedNetFrame);
                dialog.pack();
                GarverenGUIUtils.centerComponent(selectedNetFrame, dialog);
                dialog.setVisible(true);
                // write message to the status bar
                resultDescToStatusBar(this, " " + GarverenGUIConstants.get("Joint_done"));
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        }
    } // End MENU_NETWORK_Joint_AnalysisAction


    /**
     * Action for {@code Sensitivity Analysis} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_SE_AnalysisAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_SE_AnalysisAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.EMPTY.getValue()),
                    GarverenHelpConstants.HELP_FILE_se_analysis, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_SE_Analysis_LONG_DESC"));
        }

        /**
         * Pre and post-processing for {@code Sensitivity Analysis}.
         * Pre-processing: checks whether the help key is pressed.
         * Post-processing: calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)} which is method
         * responsible for writing information about the last menu event.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            try {
                GarverenNetworkFrame selectedNetFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel beliefPanel = selectedNetFrame.getBeliefBarPanel();
                // The selected node is used as a discrete chance node for the sensitivity dialog.
                COM.garveren.HAPI.DiscreteChanceNode selNode =
                        (COM.garveren.HAPI.DiscreteChanceNode) beliefPanel.getSelectedNode();
                // With no selected node, nothing opens and no status message is written.
                if (selNode != null) {
                    SEDialog dialog = new SEDialog(selectedNetFrame, selNode);
                    dialog.pack();
                    GarverenGUIUtils.centerComponent(selectedNetFrame, dialog);
                    dialog.setVisible(true);
                    // write message to the status bar
                    resultDescToStatusBar(this, ": " + selNode.getLabel() + " (" + selNode.getName() + ")");
                }
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        }
    } // End MENU_NETWORK_SE_AnalysisAction


    /**
     * Action for {@code Simulate} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_SimulateAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_SimulateAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Simulate"), GarverenGUIConstants.readImageIcon(path
                    + GarverenIcons.SIMULATE.getValue()), GarverenHelpConstants.HELP_FILE_simulate, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Simulate_LONG_DESC"));
        }

        /**
         * Pre and post-processing for {@code Simulate}.
         * Pre-processing: checks whether the help key is pressed.
         * Post-processing:
         * enters the sampled states (values) of the simulation for all nodes
         * without evidence and calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)}
         * which is method responsible for writing information about the last menu
         * event to the status bar.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            try {
                GarverenNetworkFrame selectedNetFrame = guiFrame.getSelectedNetworkFrame();
                BeliefBarPanel beliefPanel = selectedNetFrame.getBeliefBarPanel();

                Domain domain = beliefPanel.getDomain();
                // Seeds with a fresh random value on every run, so repeated Simulate clicks give
                // different samples. The long is cast to int, which keeps only its low 32 bits.
                domain.seedRandom((int) new Random().nextLong());
                domain.simulate();

                // Switches the display to sampled values before the sampled states are entered as
                // evidence below.
                GarverenGUIUtils.setUseSampledValue(beliefPanel.root.domain, true);

                boolean propag = false;
                COM.garveren.HAPI.NodeList nodes = domain.getNodes();
                COM.garveren.HAPI.Node node;
                int index = 0;
                // Walks every node by index. A discrete or continuous node that already has
                // evidence is left as it is, so the simulation only fills in nodes the user has
                // not set. Function nodes get no value; they only flag that a propagation is
                // needed afterwards.
                while (nodes.size() > index) {
                    if ((node = nodes.get(index)) instanceof COM.garveren.HAPI.DiscreteNode
                            && !node.evidenceIsEntered()) {
                        COM.garveren.HAPI.DiscreteNode disNode = (COM.garveren.HAPI.DiscreteNode) node;
                        disNode.selectState(disNode.getSampledState());
                    } else if (node instanceof COM.garveren.HAPI.ContinuousChanceNode && !node.evidenceIsEntered()) {
                        COM.garveren.HAPI.ContinuousChanceNode conNode = (COM.garveren.HAPI.ContinuousChanceNode) node;
                        conNode.enterValue(conNode.getSampledValue());
                    } else if (node instanceof COM.garveren.HAPI.FunctionNode) {
                        propag = true;
                    }
                    index++;
                }
                // Propagates only if a function node was seen and auto-propagate is on for this
                // domain. Otherwise the entered evidence stays unpropagated.
                if (propag && GarverenGUIUtils.isAutoPropagateModeEnabled(domain)) {
                    domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                }
                resultDescToStatusBar(this);
                beliefPanel.update();
                // The button and menu states are refreshed from the main frame's selected frame
                // after the beliefs update.
                NetworkPanel panel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();
                panel.updateButtonAndMenuStates();
                panel.repaint();

            } catch (ExceptionFunctionalDependency efd) {
                new GarverenGUIError(GarverenGUIConstants.get("str_functional_dependency"));
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        }
    } // End MENU_NETWORK_SimulateAction


    /**
     * Action for {@code Network Properties} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_Network_PropertiesAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
        GarverenNetworkFrame projectFrame;
        boolean fromGUIFrame = false;

        public MENU_NETWORK_Network_PropertiesAction(GarverenNetworkFrame projectFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Network_Properties"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.NETWORK.getValue()),
                    GarverenHelpConstants.HELP_FILE_network_properties, parent);
            this.projectFrame = projectFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Network_Properties_LONG_DESC"));
        }

        public MENU_NETWORK_Network_PropertiesAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            this(guiFrame.getSelectedNetworkFrame(), path, parent);
            this.guiFrame = guiFrame;
            fromGUIFrame = true;
        }

        /**
         * Pre-processing for {@code Network Properties}:
         * checks whether the help key is pressed.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;

            // Does nothing while the menu is minimized. This only applies when a GUI frame is
            // known.
            if (guiFrame != null && guiFrame.menuIsMinimized()) return;

            // A menu-bar instance re-reads the selected frame on every click, because the frame
            // captured in the constructor may no longer be selected. A frame-bound instance
            // instead takes the GUI frame from its own network frame.
            if (fromGUIFrame)
                projectFrame = guiFrame.getSelectedNetworkFrame();
            else guiFrame = projectFrame.guiFrame;
            NetworkPanel networkPanel = projectFrame.getNetworkPanel();
            // A traversal frame shows the properties of the network that owns the traversal, not
            // its own panel.
            if (projectFrame instanceof TraversalFrame)
                networkPanel = ((TraversalFrame) projectFrame).getTraversalOwner().getNetworkPanel();
            NetworkPropertiesPane dialog = new NetworkPropertiesPane(networkPanel, guiFrame.preferences);
            // Places the dialog's top-left corner 180 pixels left of and 225 pixels above the
            // frame's centre. For example, a frame at x=100 with width 1000 gives x = 100 + 500 -
            // 180 = 420.
            dialog.setLocation(guiFrame.getX()
                    + (guiFrame.getWidth() / 2 - 180), guiFrame.getY()
                    + (guiFrame.getHeight() / 2 - 225));
            dialog.pack();
            dialog.setVisible(true);
        }
    } // End MENU_NETWORK_Network_PropertiesAction

    /**
     * Action for {@code Import Model Information} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_Import_Model_InformationAction extends GarverenAction {
        public MENU_NETWORK_Import_Model_InformationAction(String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information"),
                    GarverenGUIConstants.readImageIcon(path + GarverenIcons.IMPORT.getValue()),
                    GarverenHelpConstants.HELP_FILE_import_information, parent);
            putValue("LongDescription", GarverenGUIConstants
                    .get("MENU_NETWORK_Import_Model_Information_LONG_DESC"));
        }

        /**
         * When null, the import targets the network panel of the currently selected frame.
         */
        NetworkPanel active = null;

        public MENU_NETWORK_Import_Model_InformationAction(NetworkPanel activePanel, String path, JComponent parent) {
            this(path, parent);
            active = activePanel;
        }

        /**
         * Pre and post-processing for {@code Import Model Information}
         * Pre-processing: checks whether the help key is pressed
         * Post-processing: calls {@code GarverenGUIEventHandler.resultDescToStatusBar(*)}.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            // The panel given at construction wins over the currently selected frame.
            NetworkPanel panel = active;
            if (panel == null)
                panel = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel();

            File f = Garveren.mainFrame.getMostRecentFile();

            GarverenFileLoader fileChooser;
            // Without a recently used file, the chooser opens at its default location.
            if (f == null)
                fileChooser = new GarverenFileLoader(
                        JFileChooser.FILES_ONLY, JFileChooser.SAVE_DIALOG);
            else fileChooser = new GarverenFileLoader(
                    JFileChooser.FILES_ONLY, f, JFileChooser.SAVE_DIALOG);

            NetworkModel model, homeModel;
            int ret = fileChooser.showOpenDialog(new JFrame());

            if (ret == JFileChooser.APPROVE_OPTION) {
                File file = fileChooser.getSelectedFile();

                // Load file as class for import
                boolean isDomainFile = false;  // loaded as a domain rather than as a class?
                boolean isDomain = false;
                ClassCollection classes = null;
                model = null;
                // First tries to read the file as a class collection. The class is looked up by
                // the file name minus its last extension, so "asia.net" looks for class "asia". A
                // name without a dot throws, which falls through to the domain attempt below.
                // Parse errors are ignored by the empty listener and only exceptions count.
                try {
                    classes = new ClassCollection();
                    classes.parseClasses(file.getAbsolutePath(), new DefaultClassParseListener() {
                        public void parseError(int linenum, String message) {
                        }
                    });
                    String fileName = file.getName();
                    model = classes.getClassByName(fileName.substring(0, fileName.lastIndexOf(".")));
                    isDomain = (model != null);
                } catch (Exception e1) {
                    try {
                        // Compares the last three characters, lowercased, with "hkb", so
                        // "Model.HKB" also matches. A name shorter than three characters throws
                        // here. The empty catch below then leaves isDomain false and the import
                        // ends with an error.
                        if (file.getName().toLowerCase()
                                .substring(file.getName().length() - 3).equals("hkb")) {
                            boolean done = false;
                            boolean canceled = false;
                            String password = null;
                            // Tries without a password first. Each bad-password failure prompts
                            // again, and a null answer from the prompt stops the loop. A canceled
                            // prompt leaves model null, so the file is rejected below.
                            while (!done && !canceled)
                                try {
                                    model = new Domain(file.getCanonicalPath(), password);
                                    done = true;
                                } catch (ExceptionBadKBPassword ee) {
                                    password = GarverenGUIUtils.getPassword(fileChooser, file.getName());
                                    canceled = password == null;
                                }
                        } else model = new Domain(file.getAbsolutePath(), new ParseListener() {
                            public void parseError(int linenum, String message) {
                            }
                        });
                        isDomain = (model != null);
                        // Tells importSettings that the source was opened as a plain domain rather
                        // than as a class.
                        isDomainFile = true;
                    } catch (Exception ee) {
                    }
                }

                // If the file could be loaded neither as a class nor as a domain,
                // it is not of a recognizable file format.
                if (!isDomain) {
                    if (classes != null) try {
                        classes.delete();
                    } catch (Exception ee) {
                    }
                    new GarverenGUIError(GarverenGUIConstants
                            .get("IMPORT_SETTINGS_error"));
                    return;
                }

                homeModel = panel.getHome();
                ImportSettingsDialog dialog =
                        new ImportSettingsDialog(model, homeModel, panel);
                dialog.pack();
                // Centres the dialog on the main frame using its packed preferred size. For
                // example, a frame at x=0 with width 1200 and a 400-pixel-wide dialog gives x = 0
                // + 600 - 200 = 400.
                dialog.setLocation(Garveren.mainFrame.getX()
                        + (Garveren.mainFrame.getWidth() / 2 - dialog.getPreferredSize().width / 2),
                        Garveren.mainFrame.getY()
                                + (Garveren.mainFrame.getHeight() / 2 - dialog.getPreferredSize().height / 2));
                try {
                    // A wizard panel's constraints are cleared before the new settings are
                    // imported into it.
                    if (panel instanceof WizardNetworkPanel) ((WizardNetworkPanel) panel).clearConstraints();
                    dialog.importSettings(isDomainFile);
                    // The class collection is released after import on both the class path and the
                    // domain fallback path.
                    classes.delete();
                } catch (Exception ee) {
                    new GarverenGUIError(ee);
                }
            }
            // Runs whether the chooser was approved or canceled. Of the early exits, only the help
            // key and the rejected-file return skip it.
            resultDescToStatusBar(this);
        }
    } // End MENU_NETWORK_Import_Model_InformationAction

    /**
     * Action for {@code Rename} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_RenameAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_RenameAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Rename"), GarverenGUIConstants.readImageIcon(path
                    + GarverenIcons.RENAME.getValue()), GarverenHelpConstants.HELP_FILE_rename_network, parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Rename_LONG_DESC"));
        }

        /**
         * Opens the naming dialog for the selected network and, if the name
         * was changed, updates the dependent information.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            GarverenNetworkFrame selected = guiFrame.getSelectedNetworkFrame();
            String oldWindowName = selected.getTitle();
            NetworkNamingPane dialog = new NetworkNamingPane(selected);
            // Positions the dialog from its preferred size before pack is called.
            dialog.setLocation(guiFrame.getX()
                    + (guiFrame.getWidth() / 2 - dialog.getPreferredSize().width / 2), guiFrame.getY()
                    + (guiFrame.getHeight() / 2 - dialog.getPreferredSize().height / 2));
            dialog.pack();
            dialog.setVisible(true);
            // need to check if the name has changed
            // or if the name_setting dialog was canceled
            String newWindowName = selected.getTitle();
            if (!newWindowName.equals(oldWindowName)) {
                // only if the project view is used in Garveren
                if (Garveren.USEPROJECTFRAME)
                    ProjectExplorer.setModelNodeName(newWindowName, selected);
                // update the guiFrame information
                guiFrame.windowRenamed(newWindowName, oldWindowName);
                // Need to set the log reader file name in order
                // to write to the log file when using windows
                if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0)
                    selected.updateLogReader();
                // update isSaved
                selected.isSaved(false);
            }
            // Runs even when the name did not change, so a canceled rename still writes the
            // current name to the status bar.
            resultDescToStatusBar(this, ": " + newWindowName);
        }
    } // End MENU_NETWORK_RenameAction


    /**
     * Action for {@code Statistics} menu item.
     *
     * @see GarverenGUIEventHandler
     * @see #actionPerformed
     */
    static class MENU_NETWORK_StatisticsAction extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_StatisticsAction(GarverenGUIFrame guiFrame, String path, JComponent parent) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Statistics"), GarverenGUIConstants.readImageIcon(path
                    + GarverenIcons.STATISTIC.getValue()), GarverenHelpConstants.HELP_FILE_statistics_network,
                    parent);
            this.guiFrame = guiFrame;
            putValue("LongDescription", GarverenGUIConstants.get("MENU_NETWORK_Statistics_LONG_DESC"));
        }

        /**
         * Pre-processing for {@code Statistics}:
         * checks whether the help key is pressed.
         *
         * @param e {@inheritDoc}
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            boolean isHelpKeyPressed = super.isHelpKeyPressed();
            if (isHelpKeyPressed) return;
            GarverenNetworkFrame statFrame = guiFrame.getSelectedNetworkFrame();

            StatisticsPane statPane = new StatisticsPane(statFrame);
            statPane.setLocation(guiFrame.getX()
                    + (guiFrame.getWidth() / 2 - statPane.getPreferredSize().width / 2), guiFrame.getY()
                    + (guiFrame.getHeight() / 2 - statPane.getPreferredSize().height / 2));

            statPane.pack();
            statPane.setVisible(true);
        }
    }// End MENU_NETWORK_StatisticsAction

	static class MENU_NETWORK_MoveTimeWindowAction extends GarverenAction {

		GarverenGUIFrame guiFrame;
		TimeWindowNumberReader reader;

		public MENU_NETWORK_MoveTimeWindowAction(GarverenGUIFrame frame,
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.CLOCK.getValue()), null, src_comp);
			guiFrame = frame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Move_Time_Window_LONG_DESC"));
		}

		/**
		 * 
		 * @param reader
		 *            A reader object from which this action will obtain the
		 *            number of steps to move the time window. If this is set to
		 *            null the time window is moved without a step count.
		 */
		public MENU_NETWORK_MoveTimeWindowAction(GarverenGUIFrame frame,
				TimeWindowNumberReader reader, String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.CLOCK.getValue()),
					GarverenHelpConstants.HELP_FILE_dbn, src_comp);
			guiFrame = frame;
			this.reader = reader;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Move_Time_Window_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			// With the help key held, the base class has handled the event as a help request;
			// nothing else runs.
			if (super.isHelpKeyPressed())
				return;
			try {
				GarverenNetworkFrame project = guiFrame.getSelectedNetworkFrame();
				// Without a reader the window moves by the step count chosen inside
				// moveTimeWindow.
				if (reader == null) {
					project.beliefBars.moveTimeWindow();
					project.networkPanel
							.updateMonitorContainersOnTimeSliceMove(false);
				} else {
					int stepSize = reader.read();
					// By the reader's contract, 0 means no move. The action returns without
					// propagating or updating the status bar.
					if (stepSize == 0) {
						return;
					} else {
						project.beliefBars.moveTimeWindow(stepSize);
						project.networkPanel
								.updateMonitorContainersOnTimeSliceMove(false);
					}
				}
				// Beliefs are propagated again after the move, so the bars show values for the new
				// window position.
				project.beliefBars.propagate(Domain.H_EQUILIBRIUM_SUM,
						Domain.H_EVIDENCE_MODE_NORMAL);
				resultDescToStatusBar(
						this,
						" - "
								+ GarverenGUIConstants
										.get(
												"DBN_Window_offset_is_ARG",
												new String[] { Function
														.getDBNWindowOffset(-1,
																project.beliefBars.root.domain)
														+ "" }));
			} catch (ExceptionGarveren e) {
				// Garveren exceptions show only their message; any other exception is shown whole.
				new GarverenGUIError(e.getMessage());
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	/**
	 * A button that wraps another button together with a digits-only text field. All state and
	 * actions belong to the wrapped button.
	 */
	public static class MENU_NETWORK_MoveTimeWindowNSteps extends AbstractButton
			implements ButtonModel {
		AbstractButton the_button;
		JTextField text;
		JLabel pseudoButton;
		JPanel pan;

		public MENU_NETWORK_MoveTimeWindowNSteps(AbstractButton butt,
				JTextField txt) {
			super();

			the_button = butt;
			// The wrapper shares the wrapped button's model, and the ButtonModel methods below
			// forward to it too, so armed, pressed and rollover state exist once.
			setModel(butt.getModel());
			text = txt;
			// The field ends in the same enabled state it started in. Only an enabled field
			// actually changes twice, sending two enabled property changes.
			boolean e = txt.isEnabled();
			txt.setEnabled(false);
			txt.setEnabled(e);

			// add number filter
			PlainDocument d = (PlainDocument) txt.getDocument();
			DocumentFilter dfl = new DocumentFilter() {
				// Every non-digit is stripped from typed or pasted text, so "1a2" becomes "12" and
				// no sign can be entered. The field therefore never holds a negative number.
				private static final String REMOVE_REGEX = "\\D";
				private boolean filter = true;

				public boolean isFilter() {
					return filter;
				}

				public void setFilter(boolean filter) {
					this.filter = filter;
				}

				@Override
				public void insertString(FilterBypass fb, int offset,
						String text, AttributeSet attr)
						throws BadLocationException {
					if (filter) {
						text = text.replaceAll(REMOVE_REGEX, "");
					}
					super.insertString(fb, offset, text, attr);
				}

				@Override
				public void replace(FilterBypass fb, int offset, int length,
						String text, AttributeSet attrs)
						throws BadLocationException {
					if (filter) {
						text = text.replaceAll(REMOVE_REGEX, "");
					}
					super.replace(fb, offset, length, text, attrs);
				}
			};
			d.setDocumentFilter(dfl);

			txt.setBorder(BorderFactory.createEmptyBorder());
			pan = new JPanel();
			BorderLayout lay = new BorderLayout();
			pan.setLayout(lay);
			// The label stands in for the button inside the panel. A click on it runs the wrapped
			// button's doClick, firing that button's own action listeners.
			pseudoButton = new JLabel(the_button.getIcon());
			pseudoButton.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent arg0) {
				}

				public void mousePressed(MouseEvent arg0) {
				}

				public void mouseExited(MouseEvent arg0) {
				}

				public void mouseEntered(MouseEvent arg0) {
				}

				public void mouseClicked(MouseEvent arg0) {
					the_button.doClick();
				}
			});
			// "Before" and "After" are the BorderLayout line-start and line-end keys, so the field
			// and icon swap sides in right-to-left orientation.
			pan.add(text, "Before");
			pan.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			pan.setBackground(text.getBackground());
			pan.add(pseudoButton, "After");
			// The field gets 35 of the panel's 70 preferred pixels of width, leaving the rest for
			// the icon.
			text.setPreferredSize(new Dimension(35, 10));
			pan.setPreferredSize(new Dimension(70, 10));
			add(pan);

		}

		@Override
		public void setToolTipText(String text) {
			super.setToolTipText(text);
			this.text.setToolTipText(text);
			pseudoButton.setToolTipText(text);
		}

		@Override
		public ButtonModel getModel() {
			return the_button.getModel();
		}

		@Override
		public boolean isArmed() {
			return the_button.getModel().isArmed();
		}

		@Override
		public boolean isPressed() {
			return the_button.getModel().isPressed();
		}

		@Override
		public boolean isRollover() {
			return the_button.getModel().isRollover();
		}

		@Override
		public void setArmed(boolean b) {
			the_button.getModel().setArmed(b);
		}

		@Override
		public void setPressed(boolean b) {
			the_button.getModel().setPressed(b);

		}

		@Override
		public void setRollover(boolean b) {
			the_button.getModel().setRollover(b);
		}

		@Override
		public void setGroup(ButtonGroup group) {
			the_button.getModel().setGroup(group);
		}

		@Override
		public void setEnabled(boolean b) {
			super.setEnabled(b);
			the_button.setEnabled(b);
			text.setEnabled(b);
			pseudoButton.removeAll();
			if (b) {
				// The panel background is re-read after the field changes its enabled state, so
				// the panel keeps matching the field in both states.
				pan.setBackground(text.getBackground());
				pseudoButton.setIcon(the_button.getIcon());
			} else {
				pan.setBackground(text.getBackground());
				pseudoButton.setIcon(the_button.getDisabledIcon());
			}
			pseudoButton.repaint();
		}
	}

	/**
	 * Interface for getting number of steps when dbn time window is moved.
	 */
	protected static interface TimeWindowNumberReader {
		/**
		 * A call to this method shall yield the number of time slices that the
		 * dbn time window shall be moved when an MENU_NETWORK_MoveTimeWindow is
		 * actioned.
		 * 
		 * @return the number of time slices to move the time window. 0 if no
		 *         move should be made but neither an exception should be thrown
		 *         to indicate an error.
		 */
		public int read();
	}

	static class MENU_NETWORK_AdaptationAction extends GarverenAction {

		GarverenGUIFrame guiFrame;

		public MENU_NETWORK_AdaptationAction(GarverenGUIFrame frame,
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Adaptation"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.ADAPTATION.getValue()),
					GarverenHelpConstants.HELP_FILE_Learning_Adaptation, src_comp);
			guiFrame = frame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Adaptation_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				GarverenNetworkFrame project = guiFrame.getSelectedNetworkFrame();
				project.beliefBars.adapt();
				// Adaptation is treated as a model change: the panel is flagged as having unsaved
				// changes.
				project.getNetworkPanel().containsUnsavedChanges(true);
				resultDescToStatusBar(this);
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e.getMessage());
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_Rewind_DBN_Action extends GarverenAction {

		GarverenGUIFrame guiFrame;

		public MENU_NETWORK_Rewind_DBN_Action(GarverenGUIFrame frame,
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Rewind_DBN"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.DBN_REWIND.getValue()), null,
					src_comp);
			guiFrame = frame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Rewind_DBN_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				GarverenNetworkFrame project = guiFrame.getSelectedNetworkFrame();
				// Unlike a window move, a rewind is not followed by a propagation here.
				project.beliefBars.rewindDBN();
				project.networkPanel.updateMonitorContainersOnTimeSliceMove(
						true);
				resultDescToStatusBar(
						this,
						" - "
								+ GarverenGUIConstants
										.get(
												"DBN_Window_offset_is_ARG",
												new String[] { Function
														.getDBNWindowOffset(-1,
																project.beliefBars.root.domain)
														+ "" }));
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e.getMessage());
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_Get_Conflict_ResolutionsAction extends GarverenAction {

		GarverenGUIFrame guiFrame;

		public MENU_NETWORK_Get_Conflict_ResolutionsAction(GarverenGUIFrame frame,
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.GET_HYPOTHESIS.getValue()),
					GarverenHelpConstants.HELP_FILE_conflict_analysis, src_comp);
			guiFrame = frame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Get_Conflict_Resolutions_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				BeliefBarPanel bb = guiFrame.getSelectedNetworkFrame().beliefBars;
				GarverenNetworkFrame project = guiFrame.getSelectedNetworkFrame();
				NetworkPanel np = project.getNetworkPanel();
				ConflictDialog occd = new ConflictDialog(project);
				occd.pack();
				GarverenGUIUtils.centerComponent(project, occd);
				occd.setVisible(true);
				np.updateButtonAndMenuStates();
				np.repaint();
				resultDescToStatusBar(this);
				NetworkPanel bbp = bb.project.getNetworkPanel();
				bb.revalidate();
				bbp.revalidate();
				bb.repaint();
				bbp.repaint();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			// This runs whether or not the dialog steps failed, so on success the status bar is
			// written twice.
			resultDescToStatusBar(this);
		}
	}

	static class MENU_NETWORK_DocumentAction extends GarverenAction {

		public MENU_NETWORK_DocumentAction(String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Document"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.DOCUMENTATION.getValue()),
					GarverenHelpConstants.HELP_FILE_document, src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Document_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				NetworkPanel np = Garveren.mainFrame.getSelectedNetworkFrame()
						.getNetworkPanel();
				Documentor documentor = new Documentor(np);
				String path = documentor.document();
				Garveren.mainFrame.getStatusBar().write(
						"Documentation generated in " + path);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_FlipAction extends GarverenAction {

		public MENU_NETWORK_FlipAction(String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Flip"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.FLIP.getValue()), null,
					src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Flip_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				NetworkPanel networkPanel = Garveren.mainFrame
						.getSelectedNetworkFrame().getNetworkPanel();
				GarverenNetworkFrame.flipNet(networkPanel.getHome());
				// Node positions are refreshed after the flip so the panel draws the flipped
				// layout.
				networkPanel.updateNodePositions();
				networkPanel.repaint();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_LayoutAction extends GarverenAction {

		public MENU_NETWORK_LayoutAction(String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Layout"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.LAYOUT.getValue()),
					GarverenHelpConstants.HELP_FILE_layout, src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Layout_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				NetworkPanel np = Garveren.mainFrame.getSelectedNetworkFrame()
						.getNetworkPanel();

				NodeLayout.layoutNodes(np.getHome(), np);

				np.updateNodePositions();
				// The drawing size is recomputed after the new positions, so the panel can hold
				// the new layout.
				np.setGraphicsSize();
				np.repaint();
				resultDescToStatusBar(this);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_Select_Network_InformationAction extends
			GarverenAction {

		NetworkPanel active = null;

		public MENU_NETWORK_Select_Network_InformationAction(
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.IMPORT.getValue()), null,
					src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Import_Model_Information_LONG_DESC"));

		}

		/**
		 * 
		 * @param active
		 *            netwok panel to which this action shall apply network
		 *            information import. If null, the panel of the selected
		 *            network frame is used.
		 */
		public MENU_NETWORK_Select_Network_InformationAction(
				NetworkPanel active, String icon_base_path, JComponent src_comp) {
			this(icon_base_path, src_comp);
			this.active = active;
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			// A panel given at construction takes precedence over the currently selected frame.
			NetworkPanel np = active != null
					? active
					: Garveren.mainFrame.getSelectedNetworkFrame()
							.getNetworkPanel();

			File lastFile = Garveren.mainFrame.getMostRecentFile();
			// The file chooser starts at the most recently used file when there is one.
			GarverenFileLoader fileloader = (lastFile == null)
					? new GarverenFileLoader(JFileChooser.FILES_ONLY, GarverenFileLoader.OPEN_NET)
					: new GarverenFileLoader(JFileChooser.FILES_ONLY, lastFile, GarverenFileLoader.OPEN_NET);
			int r = fileloader.showOpenDialog(new JFrame());
			NetworkModel nm = null;
			ClassCollection source_cc = null;
			if (r == JFileChooser.APPROVE_OPTION) {
				File f = fileloader.getSelectedFile();
				boolean erroneous = true;
				boolean needattr = false;
				try {
					source_cc = new ClassCollection();
					// Parse errors are deliberately ignored. Success is decided only by whether a
					// class with the file's base name is found.
					source_cc.parseClasses(f.getAbsolutePath(),
							new DefaultClassParseListener() {
								@Override
								public void parseError(int severity,
										String message) {
								}
							});
					String fl_name = f.getName();
					// The class looked up is the file name without its last extension, so
					// "model.oobn" looks up "model". A name with no dot makes substring throw,
					// which sends the load down the Domain fallback below.
					nm = (NetworkModel) source_cc.getClassByName(fl_name
							.substring(0, fl_name.lastIndexOf(".")));
					erroneous = (nm == null);
				} catch (Exception e) {
					try {
						// Only names whose last three characters are "hkb" in any case take the
						// password route. A name shorter than three characters throws here, which
						// the outer catch swallows, so the import ends as an error.
						if (f.getName().toLowerCase()
								.substring(f.getName().length() - 3).equals("hkb")) {
							boolean success = false;
							boolean cancel_o = false;
							String pswrd = null;
							// The first attempt uses a null password. Each bad password asks again
							// until a load succeeds or the dialog returns null. On cancel the loop
							// ends with nm still null, so the import is reported as an error.
							while (!(success || cancel_o)) {
								try {
									nm = new Domain(f.getCanonicalPath(),
											pswrd);
									success = true;
								} catch (ExceptionBadKBPassword e2) {
									pswrd = GarverenGUIUtils
											.getPassword(fileloader, f.getName());
									// password dialog canceled ...
									cancel_o = (pswrd == null);
								}
							}
						} else {
							nm = new Domain(f.getAbsolutePath(),
									new ParseListener() {
										@Override
										public void parseError(int severity,
												String message) {
										}

									});
						}
						erroneous = (nm == null);
						// Only a model loaded through the Domain fallback asks the import dialog
						// for the extra attribute handling.
						needattr = true;
					} catch (Exception e1) {
					}
				}
				// The temporary class collection is deleted before reporting, since no import will
				// use it.
				if (erroneous) {
					if (source_cc != null) {
						try {
							source_cc.delete();
						} catch (Exception e3) {
						}
					}
					new GarverenGUIError(GarverenGUIConstants.get("IMPORT_SETTINGS_error"));
					return;
				} else {
					NetworkModel dstNet = np.getHome();
					ImportSettingsDialog impordial = new ImportSettingsDialog(
							nm, dstNet, np);
					impordial.pack();
					// Centres the dialog on the main frame. For a frame at x 100, 800 wide, and a
					// dialog 400 wide, x is 100 + (400 - 200) = 300.
					impordial.setLocation(Garveren.mainFrame.getX()
							+ (Garveren.mainFrame.getWidth() / 2 - impordial
									.getPreferredSize().width / 2),
							Garveren.mainFrame.getY()
									+ (Garveren.mainFrame.getHeight() / 2 - impordial
											.getPreferredSize().height / 2));
					try {
						// A wizard panel's constraints are cleared before the imported settings
						// are applied.
						if (np instanceof WizardNetworkPanel) {
							((WizardNetworkPanel) np).clearConstraints();
						}
						impordial.importSettings(needattr);
						source_cc.delete();
					} catch (Exception eimpordial) {
						new GarverenGUIError(eimpordial);
					}
				}
			}
			// Runs on every path except the error return above.
			resultDescToStatusBar(this);
		}
	}

	/**
	 * Action for cleaning up the file: saves the network and then removes
	 * the HR attributes from the saved file.
	 */
	static class MENU_FILE_CleanupAttributes extends GarverenAction {
		public MENU_FILE_CleanupAttributes(String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_FILE_Cleanup"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.SAVE.getValue()),// using save icon
					GarverenHelpConstants.HELP_FILE_save_without_hr_attributes,
					src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_FILE_Cleanup_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				GarverenNetworkFrame hnf = Garveren.mainFrame
						.getSelectedNetworkFrame();
				if (hnf == null)
					return;
				hnf.getNetworkPanel().getHome();
				// Cleanup is refused while the model has an instance, and the user is told why.
				if (hnf.instanceExists(hnf.getProject())) {
					JOptionPane.showMessageDialog(null, GarverenGUIConstants
							.get("MENU_FILE_Cleanup_Model_Instantiated_LONG_DESC"),
							GarverenGUIConstants.get("MENU_FILE_Cleanup_Model_Instantiated"),
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					// Run Save.
					new MENU_FILE_SaveAction(GarverenGUIFrame.getInstance(),
							"/icons/20px/", sourceComp)
									.actionPerformed(new ActionEvent(this,
											42,
											"Save Invoked By Attribute Cleaner"));
					// The save may not happen, for example if the user cancels, and then nothing
					// is cleaned. The save action runs synchronously, so its result is known here.
					if (hnf.isSaved()) {
						String fn = hnf.getFileName();
						// Verify that the file exists, just to be safe.
						assert (new File(fn).exists()) : "File must exist at this point";
						// Close window
						hnf.doCloseWindow();
						// Let event queue process this, ie. close window,
						// before executing the cleanup.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								/**
								 * open file save hr attributes
								 */
								try {
									// The file is tried as a KB first, then as a net domain, then
									// as a class collection. Each attempt overwrites fn in its own
									// format, and only when all three fail is the user told.
									Domain d = new Domain(fn);
									GarverenNetworkFrame.removeHRAttributes(d);
									d.saveAsKB(fn);
								} catch (Exception ef) {
									try {
										Domain d = new Domain(fn,
												new DefaultClassParseListener());
										GarverenNetworkFrame
												.removeHRAttributes(d);
										d.saveAsNet(fn);
									} catch (Exception ef2) {
										try {
											ClassCollection cc = new ClassCollection();
											cc.parseClasses(fn);
											GarverenNetworkFrame
													.removeHRAttributes(cc);
											cc.saveAsNet(fn);
										} catch (Exception ef3) {
											JOptionPane
													.showMessageDialog(
															null,
															GarverenGUIConstants
																	.get("MENU_FILE_Cleanup_Model_Unable_to_clean_LONG_DESC"),
															GarverenGUIConstants
																	.get("MENU_FILE_Cleanup_Model_Unable_to_clean"),
															JOptionPane.ERROR_MESSAGE);
										}
									}
								}
							}
						});
					}
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

    /**
     * Computes belief predictions for the selected nodes of a dynamic network and opens the result
     * in a new data frame.
     */
    static class MENU_NETWORK_ComputeDBNPredictionsAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_NETWORK_ComputeDBNPredictionsAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Compute_DBN_Predictions"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.DBN_PREDICT.getValue()), GarverenHelpConstants.HELP_FILE_dbn, component);
            this.guiFrame = theFrame;

            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Compute_DBN_Predictions_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            // When the help key is pressed, the action stops after the base class handling and
            // leaves the network unchanged.
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            GarverenNetworkFrame iwnf = this.guiFrame.getSelectedNetworkFrame();

            BeliefPrediction bp = new BeliefPrediction(iwnf.beliefBars.getDomain());

            // Each selected node is mapped to its domain node in slice 1 before being recorded. If
            // the lookup fails for one node, it is logged and skipped, and the remaining nodes are
            // still recorded.
            for (Node selNode : iwnf.getNetworkPanel().selectedNodes) {
                try {
                    bp.setupRecordTheseNodes.add(GarverenGUIUtils.getThisDBNNodeInSlice(iwnf.beliefBars.getDomainNodeFor(selNode
                            .getAPINode()), 1));
                } catch (ExceptionGarveren eh) {
                    d.log(eh);
                }
            }

            // show configuration dialog
            if (bp.showConfigurationDialog()) {
                DataSet ds = bp.computePredictions();
                if (ds != null) {
                    resultDescToStatusBar(this);
                    // Example: a network file with the short name "net" gives the frame name
                    // "Predicted Beliefs-net". If a data frame with that name is already open,
                    // only a message is shown and no new frame is created.
                    String newFrameName = "Predicted Beliefs-" + iwnf.getShortFileName();
                    if (this.guiFrame.isNameOfDataFileOpen(newFrameName)) {
                        JOptionPane.showMessageDialog(null, "A dataFrame with the name: " + newFrameName + " is already open");
                    } else {
                        guiFrame.createAndAddDataMatrixFrame(ds, newFrameName, false, false);
                    }
                }
            }
        }

    }

    /**
     * Uses the EM algorithm to learn the conditional probability distributions, given a domain and a database.
     * 
     * @see EMLearningSetupPane
     */
    static class MENU_NETWORK_EM_LearningAction extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_NETWORK_EM_LearningAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_EM_Learning"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.WIZARD.getValue()), GarverenHelpConstants.HELP_FILE_Learning_EM, component);
            this.frame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_EM_Learning_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {

            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            NetworkPanel np = this.frame.getSelectedNetworkFrame().getNetworkPanel();
            Domain selectedDomain = null;

            try {

                // determine which domain to be used for learning
                if (np.getHomeClass() != null) {
                    selectedDomain = GarverenGUIUtils.createDomain(np.getHomeClass());
                } else
                    selectedDomain = (Domain) np.getHome();

                // An explicit triangulation is chosen only for an uncompiled domain. The method is
                // read from the HR_Compile_TriangMethod attribute, and a missing or empty value
                // counts as 0. Values 0, 6 and any unlisted value fall to default and triangulate
                // nothing here. A non-numeric value makes parseInt throw, which is reported by the
                // generic catch at the end.
                if (!selectedDomain.isCompiled()) {

                    String optimizationType = selectedDomain.getAttribute("HR_Compile_TriangMethod"); //$NON-NLS-1$
                    int currentSettings = 0;

                    if ((optimizationType != null) && (optimizationType.length() > 0))
                        currentSettings = Integer.parseInt(optimizationType);

                    switch (currentSettings) {
                    case 1:
                        selectedDomain.triangulate(Domain.H_TM_CLIQUE_SIZE);
                        break;
                    case 2:
                        selectedDomain.triangulate(Domain.H_TM_CLIQUE_WEIGHT);
                        break;
                    case 3:
                        selectedDomain.triangulate(Domain.H_TM_FILL_IN_SIZE);
                        break;
                    case 4:
                        selectedDomain.triangulate(Domain.H_TM_FILL_IN_WEIGHT);
                        break;
                    case 5:
                        // For total weight triangulation, the separator limit comes from
                        // HR_Compile_MaxMinimalSeparators. When that attribute is absent, the
                        // limit is 100000.
                        String maxMinSeps = selectedDomain.getAttribute("HR_Compile_MaxMinimalSeparators"); //$NON-NLS-1$
                        int defaultMaxSeps = 100000;
                        if (maxMinSeps != null)
                            defaultMaxSeps = Integer.parseInt(maxMinSeps);
                        selectedDomain.setMaxNumberOfSeparators(defaultMaxSeps);
                        selectedDomain.triangulate(Domain.H_TM_TOTAL_WEIGHT);
                        break;
                    case 7:
                        selectedDomain.triangulate(Domain.H_TM_BEST_GREEDY);
                        break;
                    default:
                    }
                }

                selectedDomain.generateTables();

                GarverenGUIUtils.configureDomain(selectedDomain);

                // compile the domain if it is still uncompiled
                if (!selectedDomain.isCompiled()) {
                    // Triangulate the domain
                    GarverenGUIUtils.triangulate(selectedDomain);
                    // Compile the domain
                    GarverenGUIUtils.compile(selectedDomain);
                }

                EMLearningSetupPane embTrainer = new EMLearningSetupPane(selectedDomain, frame.preferences);
                // Centre the setup pane on the main frame using its preferred size, read before
                // pack. Example: a main frame at x = 50 with width 1000 and a pane width of 400
                // gives locX = 300, so the pane is placed at x = 350.
                int locX = Garveren.mainFrame.getWidth() / 2 - embTrainer.getPreferredSize().width / 2;
                int locY = Garveren.mainFrame.getHeight() / 2 - embTrainer.getPreferredSize().height / 2;
                embTrainer.setLocation(Garveren.mainFrame.getX() + locX, Garveren.mainFrame.getY() + locY);
                embTrainer.pack();
                embTrainer.setVisible(true);

                // The tables and status bar change only when the dialog was confirmed with OK. The
                // status bar shows log-likelihood, AIC and BIC, each printed with 1 decimal.
                if (embTrainer.pressedOK()) {
                    np.updateAllTables();
                    resultDescToStatusBar(this, GarverenGUIConstants.get("EMLearning_log_likelihood")
                            + GarverenGUIUtils.printDouble(selectedDomain.getLogLikelihood(), 1)
                            + " " + GarverenGUIConstants.get("EMLearning_AIC")
                            + GarverenGUIUtils.printDouble(selectedDomain.getAIC(), 1)
                            + " " + GarverenGUIConstants.get("EMLearning_BIC")
                            + GarverenGUIUtils.printDouble(selectedDomain.getBIC(), 1));
                }
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh.getMessage());
            } catch (Exception e) {
                new GarverenGUIError(e);
            } finally {
                // Only a domain created from the home class is deleted here. The panel's own
                // domain stays alive.
                try {
                    if (np.getHomeClass() != null && selectedDomain != null)
                        selectedDomain.delete();
                } catch (ExceptionGarveren eh) {
                    new GarverenGUIError(eh.getMessage());
                }
            }

            return;
        }

    }

    /**
     * Opens, or brings forward, a traversal frame showing the class of an instance node. Frames
     * are identified by the chain of instance nodes leading to them.
     */
    static class MENU_NETWORK_Traverse_InstanceAction extends GarverenAction {

        COM.garveren.HAPI.InstanceNode node = null;
        NodeList traverseRootPath = null;

        public MENU_NETWORK_Traverse_InstanceAction(String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_traverse_instance, component);
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance_LONG_DESC"));
        }

        public MENU_NETWORK_Traverse_InstanceAction(COM.garveren.HAPI.Node node, NodeList traverseRootPath, String iconPathDir,
                JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_traverse_instance, component);
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_NETWORK_Traverse_Instance_LONG_DESC"));
            // The node is kept only if it is an API InstanceNode. Otherwise it stays null, and
            // actionPerformed falls back to the current selection.
            if (node instanceof COM.garveren.HAPI.InstanceNode) {
                this.node = (COM.garveren.HAPI.InstanceNode) node;
            }
            this.traverseRootPath = traverseRootPath;
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }

            COM.garveren.HAPI.Class nextClass = null;

            try {

                COM.garveren.HAPI.InstanceNode currentInstance = node;
                NodeList instanceRootNodePath = traverseRootPath;

                // With no node given at construction, the first selected node is used. Anything
                // other than an instance node ends the action quietly.
                if (currentInstance == null) {
                    Node l = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().selectedNodes.getFirst();
                    if (l instanceof InstanceNode) {
                        InstanceNode iNode = (InstanceNode) l;
                        String className = iNode.instanceOf.getName();
                        // The class comes from the network frame opened under the instance node's
                        // instanceOf name, not from the API node.
                        nextClass = GarverenGUIFrame.getNetworkFrame(className).getNetworkPanel().getHomeClass();
                        currentInstance = (COM.garveren.HAPI.InstanceNode) l.getAPINode();
                    } else
                        return;
                } else
                    nextClass = currentInstance.getInstanceClass();

                // With no given path, the path is built from the parent's path (when the selected
                // frame is itself a TraversalFrame) followed by the nodes along the belief bar
                // tree. If the node has no tree path, the action ends without opening anything.
                if (instanceRootNodePath == null) {
                    instanceRootNodePath = new NodeList();
                    if (Garveren.mainFrame.getSelectedNetworkFrame() instanceof TraversalFrame)
                        instanceRootNodePath.addAll(((TraversalFrame) Garveren.mainFrame.getSelectedNetworkFrame()).myTraverseRootPath);

                    TreePath treePath = Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel().tree.treePaths
                            .get(GarverenGUIUtils.getNodeTitle(currentInstance));

                    if (treePath == null)
                        return;

                    String nodeName = null;
                    // walk the belief bar tree path down from the current class, collecting each instance node on the way
                    COM.garveren.HAPI.Class currentClass = null;
                    if (Garveren.mainFrame.getSelectedNetworkFrame() instanceof TraversalFrame)
                        currentClass = ((TraversalFrame) Garveren.mainFrame.getSelectedNetworkFrame()).getInstanceClass();
                    else
                        currentClass = Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().getHomeClass();

                    // Walk the belief bar tree path from the current class downwards. Path
                    // elements that are not BeliefBarCompNode are skipped. Each name is resolved
                    // in the class reached so far. After an instance node, the lookup moves into
                    // that instance's class, so the next name is resolved there. Non-instance
                    // nodes keep the class unchanged but are still added to the path.
                    for (Object treePathObj : treePath.getPath()) {
                        nodeName = treePathObj instanceof BeliefBarCompNode ? ((BeliefBarCompNode) treePathObj).getOriginalNode()
                                .getName() : null;

                        if (nodeName != null) {
                            COM.garveren.HAPI.Node currentNode = currentClass.getNodeByName(nodeName);
                            currentClass = currentNode instanceof COM.garveren.HAPI.InstanceNode
                                    ? ((COM.garveren.HAPI.InstanceNode) currentNode).getInstanceClass()
                                    : currentClass;
                            instanceRootNodePath.add(currentNode);
                        }
                    }

                }

                TraversalFrame selectedFrame = null;
                GarverenNetworkFrame oldSelectedFrame = Garveren.mainFrame.getSelectedNetworkFrame();
                GarverenNetworkFrame[] frames = Garveren.mainFrame.getAllNetworkFrames();

                for (int i = 0; i < frames.length; i++)
                    if (frames[i] instanceof TraversalFrame) {
                        TraversalFrame currentFrame = (TraversalFrame) frames[i];
                        NodeList frameNodePath = currentFrame.myTraverseRootPath;

                        // A traversal frame is reused only when its root path has the same length
                        // and holds the very same node objects, compared by identity, in the same
                        // order. The frame is selected only once the last index has matched. Two
                        // empty paths never match, because the inner loop does not run, so an
                        // empty path always leads to a new frame.
                        if (frameNodePath.size() == instanceRootNodePath.size()) {

                            for (int j = 0; j < instanceRootNodePath.size(); j++) {
                                if (instanceRootNodePath.get(j) == frameNodePath.get(j)) {
                                    if (j == instanceRootNodePath.size() - 1) {

                                        currentFrame.setSelected(true);
                                        selectedFrame = currentFrame;
                                    }
                                } else
                                    break; // go to next frame
                            }
                        }

                        if (selectedFrame != null)
                            break;

                    }

                // When no frame matches, a new one is opened with the previous frame as parent,
                // the instance class and the built path.
                if (selectedFrame == null) {
                    selectedFrame = new TraversalFrame(Garveren.mainFrame, oldSelectedFrame, nextClass, instanceRootNodePath);
                    Garveren.mainFrame.createNetworkFrame(selectedFrame);
                }

            } catch (ExceptionObjectNotAlive eona) {
                new GarverenGUIError(eona);
            } catch (ExceptionUsage eu) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_traverse_the_selected_instance_due_to_usage_error"));
            } catch (ExceptionGarveren eh) {
                new GarverenGUIError(eh.getMessage());
            } catch (Exception e) {
                new GarverenGUIError(e);
            }

            return;
        }
    }

    /******************** OPTIONS MENU ***************** */

    static class MENU_OPTIONS_AlignAction extends GarverenAction {

        public MENU_OPTIONS_AlignAction(String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align"),
                    GarverenGUIConstants.readImageIcon(iconPathDir + GarverenIcons.D_NODE.getValue()), GarverenHelpConstants.HELP_FILE_align,
                    component);
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_LONG_DESC"));
        }

        /**
         * This action only handles the help key. It changes nothing in the network.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
        }

    }

    static class MENU_OPTIONS_Align_LeftAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_LeftAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Left"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.LEFT.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Left_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            try {
                // Any failure while aligning is shown in an error dialog, and then nothing is
                // written to the status bar.
                guiFrame.getSelectedNetworkFrame().getNetworkPanel().alignSelectedNodesLeft();
                resultDescToStatusBar(this);
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

    }

    static class MENU_OPTIONS_Align_RightAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_RightAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Right"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.RIGHT.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Right_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            try {
                guiFrame.getSelectedNetworkFrame().getNetworkPanel().alignSelectedNodesRight();
                resultDescToStatusBar(this);
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

    }

    static class MENU_OPTIONS_Align_TopAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_TopAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Top"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.UP.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Top_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            try {
                guiFrame.getSelectedNetworkFrame().getNetworkPanel().alignSelectedNodesTop();
                resultDescToStatusBar(this);
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

    }

    /**
     * This action has no actionPerformed of its own, so it only does what GarverenAction does. Its
     * long description uses the same key as its name.
     */
    static class MENU_OPTIONS_Align extends GarverenAction {

        public MENU_OPTIONS_Align(String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align"),
                    GarverenGUIConstants.readImageIcon(iconPathDir + GarverenIcons.D_NODE.getValue()), GarverenHelpConstants.HELP_FILE_align,
                    component);
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align"));
        }

    }

    static class MENU_OPTIONS_Align_BottomAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_BottomAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Bottom"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.DOWN.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Bottom_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            try {
                guiFrame.getSelectedNetworkFrame().getNetworkPanel().alignSelectedNodesBottom();
                resultDescToStatusBar(this);
            } catch (Exception e) {
                new GarverenGUIError(e);
            }
        }

    }

    static class MENU_OPTIONS_Align_Snap_To_GridAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_OPTIONS_Align_Snap_To_GridAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Align_Snap_To_Grid"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.GRID.getValue()), GarverenHelpConstants.HELP_FILE_align, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Align_Snap_To_Grid_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            guiFrame.getSelectedNetworkFrame().getNetworkPanel().snapSelectedNodesToGrid();
            resultDescToStatusBar(this);
        }

    }

    static class MENU_OPTIONS_PreferencesAction extends GarverenAction {

        GarverenGUIFrame frame;

        public MENU_OPTIONS_PreferencesAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_OPTIONS_Preferences"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.PREFERENCES.getValue()), GarverenHelpConstants.HELP_FILE_preferences, component);
            this.frame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_OPTIONS_Preferences_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            PreferencesPane preferencesPane = new PreferencesPane(this.frame.preferences, this.frame);
            // The preferences pane is offset by the fixed amounts 180 and 225 from the frame
            // centre, not by its own size. Example: a frame at x = 0 with width 1000 places it at
            // x = 320.
            preferencesPane.setLocation(frame.getX() + (frame.getWidth() / 2) - 180, frame.getY() + (frame.getHeight() / 2) - 225);
            preferencesPane.pack();
            preferencesPane.setVisible(true);
            GarverenNetworkFrame iwnf = this.frame.getSelectedNetworkFrame();
            // No network frame may be selected, so iwnf can be null. Bar colours are refreshed
            // only in run mode.
            if (iwnf != null) {
                if (iwnf.runMode)
                    // update bar-colors in belief-bar panel
                    this.frame.getSelectedNetworkFrame().getBeliefBarPanel().updateColors();
            }
        }

    }

    // /// WINDOWS Menu ////////////////////////////////////////////////////
    static class MENU_WINDOWS_CascadeAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_WINDOWS_CascadeAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_WINDOWS_Cascade"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.UNGROUP_WINDOWS.getValue()), GarverenHelpConstants.HELP_FILE_cascade, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WINDOWS_Cascade_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            guiFrame.cascadeWindows();
            resultDescToStatusBar(this);
        }

    }

    static class MENU_WINDOWS_Tile_HorizontalAction extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public MENU_WINDOWS_Tile_HorizontalAction(GarverenGUIFrame theFrame, String iconPathDir, JComponent component) {
            super(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal"), GarverenGUIConstants.readImageIcon(iconPathDir
                    + GarverenIcons.HORIZONTAL_WINDOWS.getValue()), GarverenHelpConstants.HELP_FILE_tile_horizontal, component);
            this.guiFrame = theFrame;
            this.putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_WINDOWS_Tile_Horizontal_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent actionEvent) {
            super.actionPerformed(actionEvent);
            if (isHelpKeyPressed()) {
                return;
            }
            guiFrame.tileWindowsHorizontally();
            resultDescToStatusBar(this);
        }

    }

    

    static class MENU_WINDOWS_Tile_VerticalAction extends GarverenAction {
	GarverenGUIFrame guiFrame;    
	
	public MENU_WINDOWS_Tile_VerticalAction(GarverenGUIFrame guiFrame, String iconPath,
	    javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical"), 
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.VERTICAL_WINDOWS.getValue()),
		  GarverenHelpConstants.HELP_FILE_tile_vertical, menu);

	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WINDOWS_Tile_Vertical_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    // The base handler runs first. When the help key was held, the action ends there and the
	    // window operation is skipped; the same pattern recurs in the actions below.
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    guiFrame.tileWindowsVertically();
	    // The result description is written only after the tiling has run.
	    resultDescToStatusBar(this);
	};
	
    }





    static class MENU_WINDOWS_Arrange_IconsAction extends GarverenAction {
	GarverenGUIFrame guiFrame;
    
	public MENU_WINDOWS_Arrange_IconsAction(GarverenGUIFrame guiFrame, String iconPath,
		javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Arrange_Icons"), 
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.ARRANGE_ICONS.getValue()),
		  GarverenHelpConstants.HELP_FILE_arrange_tables,menu);

	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WINDOWS_Arrange_Icons_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    guiFrame.arrangeIcons();
	    resultDescToStatusBar(this);
	};
    }


    static class MENU_WINDOWS_Close_AllAction extends GarverenAction {
	GarverenGUIFrame guiFrame;
    
	public MENU_WINDOWS_Close_AllAction(GarverenGUIFrame guiFrame, String iconPath,
		javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_WINDOWS_Close_All"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.SAVE_CLOSE.getValue()),
		  GarverenHelpConstants.HELP_FILE_close_all,menu);
	    
	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WINDOWS_Close_All_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    // closeAll(false) runs on every call. If it returns true, the result description goes to
	    // the status bar; if false, the bar is cleared so no stale text stays.
	    if (guiFrame.closeAll(false)) {
		resultDescToStatusBar(this);
	    } else {
		guiFrame.statusBar.clear();
	    }
	};
    }


    static class MENU_WINDOWS_Minimize_AllAction extends GarverenAction {
	GarverenGUIFrame guiFrame;

	public MENU_WINDOWS_Minimize_AllAction(GarverenGUIFrame guiFrame, String iconPath,
	    javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("WINDOWS_MENU_Minimize_all_frames"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_window_list, menu);
	    
	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("WINDOWS_MENU_All_frames_minimized_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;

	    // The status bar shows the result only if both passes succeeded; otherwise it is cleared.
	    if (minimizeAllFrames()) {
		resultDescToStatusBar(this);
	    } else {
		guiFrame.statusBar.clear();
	    }
	};


	private boolean minimizeAllFrames() {
	    // The && short-circuits, so data frames are handled only after every network frame went
	    // through without an exception. If the network pass fails, the data frames are left alone
	    // and the status bar is cleared.
	    return minimizeAllNetworkFrames() && minimizeAllDataFrames();
	}

	private boolean minimizeAllNetworkFrames() {
	    try {
		for (Iterator it = Arrays.asList(guiFrame.getAllNetworkFrames()).iterator();
		     it.hasNext(); ) {

		    GarverenNetworkFrame hnf = (GarverenNetworkFrame) it.next();

		    if (hnf != null) {
			// Null entries in the frame list are skipped. Each remaining frame gets its default
			// close action.
			hnf.doDefaultCloseAction();
		    }
		}
	    } catch (Exception eee) {
		// The exception is logged and the loop stops. Frames handled before the failing one keep
		// whatever state they reached, so a false result can still mean a partial pass.
		d.log(eee);
		return false;
	    }

	    return true;
	}
	

	private boolean minimizeAllDataFrames() {
	    try {
		
		for (Iterator it = guiFrame.getDataFrames().iterator();
		     it.hasNext(); ) {

		    DataMatrixFrame df = (DataMatrixFrame) it.next();
		    // Unlike the network loop, there is no null check here. A null entry throws, the catch
		    // below turns that into false, and nothing is logged.
		    df.closeOrMinimize();
		}

	    } catch (Exception ee) {
		return false;
	    }

	    return true;	    
	}


    }

    
    /**
     * This is one Windows-menu entry per network frame. Choosing it brings that frame forward.
     */
    static class MENU_WINDOWS_Choose_Window_Action extends GarverenAction {

	GarverenGUIFrame guiFrame;
        GarverenNetworkFrame project;
	String name;

	public MENU_WINDOWS_Choose_Window_Action(GarverenGUIFrame guiFrame, GarverenNetworkFrame project, String iconPath,
	    javax.swing.JComponent menu) {
	    // project must be non-null, because its short file name is read before any field is set. A
	    // null help file is passed, so this entry has no help page.
	    super(project.getShortFileName(), 
                  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  null,menu);

	    this.guiFrame = guiFrame;
	    this.project = project;
	    name = project.getShortFileName();
	    this.putValue("LongDescription", GarverenGUIConstants.get("MENU_WINDOWS_Choose_Window_LONG_DESC"));
        }

	/**
	 * Only the text later passed to resultDescToStatusBar changes. The menu label given to super
	 * at construction stays as it was.
	 */
	public void setName(String name) {
	    this.name = name;
	}
	    
	public GarverenNetworkFrame getProject() {
	    return project;
	}

    	public void actionPerformed(ActionEvent e) {

	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    
	    try{
		// If selection throws, the error is reported and the status bar is not updated.
		guiFrame.selectNetworkFrame(project);
		resultDescToStatusBar(name, this);
		
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	}
    
    }



    /**
     * This is one Windows-menu entry per data matrix frame, labelled with the frame title at
     * creation.
     */
    static class MENU_WINDOWS_Choose_Window_Action_DataMatrix extends GarverenAction {

	GarverenGUIFrame guiFrame; 
        DataMatrixFrame dataMatrix;
	String name;

	public MENU_WINDOWS_Choose_Window_Action_DataMatrix(GarverenGUIFrame guiFrame, DataMatrixFrame dataMatrix, String iconPath,
		javax.swing.JComponent menu) {
	    // dataMatrix must be non-null, because its title is read before any field is set.
	    super(dataMatrix.getTitle(), 
                  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  null,menu);

	    this.guiFrame = guiFrame;
	    this.dataMatrix = dataMatrix;
	    name = dataMatrix.getTitle();
	    this.putValue("LongDescription", GarverenGUIConstants.get("MENU_WINDOWS_Choose_Window_LONG_DESC"));
        }

	public void setName(String name) {
	    this.name = name;
	}

	public DataMatrixFrame getProject() {
	    return dataMatrix;
	    }

    	public void actionPerformed(ActionEvent e) {

	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    
	    try{
		// Selection and the menu refresh go through the global Garveren.mainFrame, while the list
		// update goes through the guiFrame field. Both steps reach the same window only when
		// guiFrame is the main frame.
		Garveren.mainFrame.selectNetworkFrame(dataMatrix);
		guiFrame.updateWindowsList();
		Garveren.mainFrame.showOrEnableMenu(Garveren.mainFrame.windowsMenu);
		resultDescToStatusBar(name, this);
		
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	}
    
    }

    //
    // MENU_WIZARDS
    //


    static class MENU_WIZARDS_LearningAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
    
        public MENU_WIZARDS_LearningAction(GarverenGUIFrame guiFrame, String iconPath,
            javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("MENU_WIZARDS_Learning"), GarverenGUIConstants.readImageIcon(iconPath +
                GarverenIcons.WIZARD.getValue()),GarverenHelpConstants.HELP_FILE_learning_wizard,menu);

            this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WIZARDS_Learning_LONG_DESC"));

            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;
            try {
                BetterLearningWizard.runLearningWizard();
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        };
    }


    /**
     * This is the same menu setup as the learning action, but it starts the SL wizard.
     */
    static class MENU_WIZARDS_SLAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
    
        public MENU_WIZARDS_SLAction(GarverenGUIFrame guiFrame, String iconPath,
            javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("MENU_WIZARDS_SL"), GarverenGUIConstants.readImageIcon(iconPath +
                GarverenIcons.WIZARD.getValue()),GarverenHelpConstants.HELP_FILE_learning_wizard,menu);

            // This reuses the learning wizard's help file and long description.
            this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WIZARDS_Learning_LONG_DESC"));

            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;
            try {
                BetterLearningWizard.runSLWizard();
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
        };
    }



    static class MENU_WIZARDS_EMLearningAction extends GarverenAction {
    
        GarverenGUIFrame guiFrame;
        
        public MENU_WIZARDS_EMLearningAction(GarverenGUIFrame guiFrame,
            String iconPath, javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("MENU_WIZARDS_EMLearning"), GarverenGUIConstants.readImageIcon(iconPath +
                GarverenIcons.EM_WIZARD.getValue()),GarverenHelpConstants.HELP_FILE_EM_learning_wizard,menu);

            this.putValue("LongDescription",GarverenGUIConstants.get("MENU_WIZARDS_EMLearning_LONG_DESC"));

            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;
            // learned starts false, so when the wizard throws, the error is shown and then the
            // status bar is cleared.
            boolean learned = false;
            try {
                // true means learning finished, and the result description is then shown. false
                // means the wizard ended without learning.
                learned = BetterLearningWizard.runEMWizard();
            } catch (Exception ee) {
                new GarverenGUIError(ee);
            }
            if (!learned){
                Garveren.mainFrame.statusBar.clear();
            } else {
                resultDescToStatusBar(this);
            }
        };
    }
    


    //
    // MENU_NETWORK
    //

    static class MENU_NETWORK_Markov_BlanketAction extends GarverenAction {
            
	public MENU_NETWORK_Markov_BlanketAction(String iconPath,	
	    javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_NETWORK_Markov_Blanket"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_Markov_Blanket,
		  menu);
		  
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_Markov_Blanket_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    try {
		// If no frame is selected, the null result causes a NullPointerException. It is caught
		// below and reported through GarverenGUIError, and the mode is left unchanged.
		Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().setMarkovBlanketMode();
		resultDescToStatusBar(this);
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	};    
    }
    
    static class MENU_NETWORK_LIMIDs_Requisite_ParentsAction extends GarverenAction {
            
	public MENU_NETWORK_LIMIDs_Requisite_ParentsAction(String iconPath,
	    javax.swing.JComponent menu) {
		super(GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Parents"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_Requisite_Parents,
		  menu);

	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Parents_LONG_DESC"));
	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    try {
		Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel()
		    .setMinimizeLimidMode();
		resultDescToStatusBar(this);
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	};
    }
    
    static class MENU_NETWORK_LIMIDs_Requisite_AncestorsAction extends GarverenAction {
    
	public MENU_NETWORK_LIMIDs_Requisite_AncestorsAction(String iconPath,
	    javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Ancestors"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_Requisite_Ancestors,
		  menu);
		  
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_LIMIDs_Requisite_Ancestors_LONG_DESC"));

	}
    
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;
	    try {
		Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().
		    setRequisiteAncestorsLimidMode();
		resultDescToStatusBar(this);
	    } catch (Exception ee) {
		new GarverenGUIError(ee);
	    }
	};
    }


    static class MENU_NETWORK_Correlation_AnalysisAction extends GarverenAction {
        
	GarverenGUIFrame guiFrame;
	
	public MENU_NETWORK_Correlation_AnalysisAction(GarverenGUIFrame guiFrame,
	    String iconPath, javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("Correlation_Analysis"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
		  GarverenHelpConstants.HELP_FILE_correlation_analysis,
		  menu);

	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_Correlation_Analysis_LONG_DESC"));
	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;	
	    // There is no try block here, so an exception from building or showing the dialog leaves
	    // actionPerformed to the caller.
	    GarverenNetworkFrame f = Garveren.mainFrame.getSelectedNetworkFrame();
	    CorrelationDialog cd = new CorrelationDialog(f, guiFrame);
	    // pack() gives the dialog its preferred size before it is positioned over the frame.
	    cd.pack();
	    GarverenGUIUtils.centerComponent(f,cd);
	    cd.setVisible(true);
	};
    }


    //
    // MENU NETWORK DISTANCE ANALYSIS
    //

    static class MENU_NETWORK_Distance_AnalysisAction extends GarverenAction {
        
	GarverenGUIFrame guiFrame;
	
	public MENU_NETWORK_Distance_AnalysisAction(GarverenGUIFrame guiFrame,
	    String iconPath, javax.swing.JComponent menu) {
	    // A null help file is passed, so this entry has no help page.
	    super(GarverenGUIConstants.get("Distance_Analysis"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.EMPTY.getValue()),
	      null,
		  menu);

	    this.guiFrame = guiFrame;
	    this.putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_Distance_Analysis_LONG_DESC"));
	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;		    

	    GarverenNetworkFrame f = Garveren.mainFrame.getSelectedNetworkFrame();

	    // The modal message box blocks until it is closed. It offers exactly the Hellinger and
	    // weighted Hellinger measures, in that order.
	    JOptionPane.showMessageDialog(f,
		new GarverenDistancePanel(f, 
		    Arrays.asList(
			new Distance[] { 
			    new HellingerDistance(),
			    new WeightedHellingerDistance()
			}
		    )),
		GarverenGUIConstants.get("Distance_Analysis_Pick_Models"),
		JOptionPane.PLAIN_MESSAGE,
		null
	    );
	}
    }

    static class MENU_WIZARDS_AnalysisAction extends GarverenAction {
        
		GarverenGUIFrame guiFrame;
	
	public MENU_WIZARDS_AnalysisAction(GarverenGUIFrame guiFrame,
	    String iconPath, javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("AW_Title"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
		  GarverenHelpConstants.HELP_FILE_Analysis_Wizard,
		  menu);

	    this.guiFrame = guiFrame;	    
	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;	
	    // This may be null when no frame is selected. The null check is done only through
	    // instanceof, which is false for null.
	    GarverenNetworkFrame f = Garveren.mainFrame.getSelectedNetworkFrame();	    
	    // A traversal view is swapped for its root network frame, so the analysis wizard always
	    // works on the root network.
	    if (f instanceof TraversalFrame) {
	        f = ((TraversalFrame) f).getRootNetworkFrame();
	    }
	    new AnalysisWizard(f,guiFrame);
	}

    }


    //
    // WIZARDS
    //

    static class MENU_WIZARDS_CodeAction extends GarverenAction {
	GarverenGUIFrame guiFrame;
        
	public MENU_WIZARDS_CodeAction(GarverenGUIFrame guiFrame,
            String iconPath, javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("WIZARDS_CODE_WIZARD_Title"),
		  GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
		  GarverenHelpConstants.HELP_FILE_Code_Wizard,
		  menu);
		  
	    this.guiFrame = guiFrame;
	}
        
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;

	    GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

	    // The wizard is centered on the main frame, not on the selected network frame.
	    CodeWizard cw = new CodeWizard(guiFrame, hnf);
	    GarverenGUIUtils.centerComponent(guiFrame, cw);
	    cw.setVisible(true);
	};
    } 


    //
    // Hidden-Node analyzer
    //
    static class MENU_WIZARDS_HiddenNodeAnalyzerAction extends GarverenAction {
      
        GarverenGUIFrame guiFrame;
        
        public MENU_WIZARDS_HiddenNodeAnalyzerAction(GarverenGUIFrame guiFrame, String iconPath,
            javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("HNA_Title"),
                GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
                GarverenHelpConstants.HELP_FILE_Hidden_Node_Analyzer,
                menu);
            
            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;

            GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

            HiddenNodeAnalyzer hna = new HiddenNodeAnalyzer(hnf, guiFrame);
            hna.pack();
            // The analyzer is centered on the selected network frame after pack() has sized it.
            GarverenGUIUtils.centerComponent(hnf, hna);
            hna.setVisible(true);
        }
    }


    //
    // Feature Selection analyzer
    //
    
    static class MENU_WIZARDS_FeatureSelectionAnalyzerAction extends GarverenAction {
      
        GarverenGUIFrame guiFrame;
        
        public MENU_WIZARDS_FeatureSelectionAnalyzerAction(GarverenGUIFrame guiFrame, String iconPath,
            javax.swing.JComponent menu) {
            super(GarverenGUIConstants.get("FSA_Title"),
                GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
                GarverenHelpConstants.HELP_FILE_Feature_Selection_Analyzer,
                menu);
            
            this.guiFrame = guiFrame;
        }
    
        public void actionPerformed(java.awt.event.ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) return;

            GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

            FeatureSelectionAnalyzer fsa = new FeatureSelectionAnalyzer(hnf, guiFrame);
            fsa.pack();
            // The analyzer is centered on the selected network frame after pack() has sized it.
            GarverenGUIUtils.centerComponent(hnf, fsa);
            fsa.setVisible(true);
        }
    }


    //
    // Adaptation Wizard
    //

    static class MENU_WIZARDS_AdaptAction extends GarverenAction {

	GarverenGUIFrame guiFrame;
	
	public MENU_WIZARDS_AdaptAction(GarverenGUIFrame guiFrame, 
					String iconPath,
					javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("ADAPTWIZ_dialog_title"),
		GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
		GarverenHelpConstants.HELP_FILE_Adaptation_Wizard,
		menu);

	    this.guiFrame = guiFrame;

	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;

	    GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

	    // The wizard object is not kept here. It is given the selected frame, which may be null.
	    new AdaptationWizard(hnf);
	}
    }


    //
    // Sensitivity Analysis Wizard
    //

    static class MENU_WIZARDS_SensitivityAction extends GarverenAction {

	GarverenGUIFrame guiFrame;
	
	public MENU_WIZARDS_SensitivityAction(GarverenGUIFrame guiFrame, 
					      String iconPath,
					      javax.swing.JComponent menu) {
	    super(GarverenGUIConstants.get("PSW_Title"),
		GarverenGUIConstants.readImageIcon(iconPath + GarverenIcons.WIZARD.getValue()),
		GarverenHelpConstants.HELP_FILE_PS_Wizard,
		menu);

	    this.guiFrame = guiFrame;

	}
	
	public void actionPerformed(java.awt.event.ActionEvent e) {
	    super.actionPerformed(e);
	    if (super.isHelpKeyPressed()) return;

	    GarverenNetworkFrame hnf = Garveren.mainFrame.getSelectedNetworkFrame();

	    // The wizard object is not kept here. It is given the selected frame and the GUI frame.
	    new ParameterSensitivityWizard(hnf,guiFrame);
	}

    }

  

	
	static class MENU_UtilitySensitivityAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_UtilitySensitivityAction(GarverenGUIFrame guiFrame, String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("UtilitySensitivity_Title"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_UtilitySensitivity, component);
			this.guiFrame = guiFrame;
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The superclass handles a context-help press; when the help key was down, the action
			// only shows help and returns before its own work.
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {

				// The cast fails unless the node selected in the belief-bar panel is a discrete
				// decision node. The exception is only printed, so nothing opens and no message is
				// shown.
				COM.garveren.HAPI.DiscreteDecisionNode decNode=(COM.garveren.HAPI.DiscreteDecisionNode)((Garveren.mainFrame.getSelectedNetworkFrame().getBeliefBarPanel()).getSelectedNode());

				UtilitySensitivityAnalysis utilSensDialog= new UtilitySensitivityAnalysis(decNode);
				utilSensDialog.setVisible(true);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// Runs whether or not the dialog opened, so button and menu states are refreshed after
			// the analysis and also after a failed cast.
			Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().updateButtonAndMenuStates();
			Garveren.mainFrame.getSelectedNetworkFrame().repaint();
		}
	}




	static class MENU_HELPAction extends GarverenAction {
		public MENU_HELPAction(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_general_help, component);
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_LONG_DESC"));
		}
		
		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			
		}
	}

	static class MENU_HELP_Help_TopicsAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_HELP_Help_TopicsAction(GarverenGUIFrame guiFrame,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_Help_Topics"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.HELP.getValue()), GarverenHelpConstants.HELP_FILE_general_help, component);
			this.guiFrame = guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Help_Topics_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			String urlBase="file://";
			
			String htmlHelpDir=GarverenGUIUtils.getHtmlHelpDir();
			// A null or empty help directory means help cannot be located, so the user is told and
			// nothing is launched.
			if(htmlHelpDir==null || htmlHelpDir.length()==0) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_display_help_huginhome_not_set"));
				return;
			}
			try {
				String indexUrl;
				if (Platform.mac) htmlHelpDir=""+htmlHelpDir;
				// A browser path in the preferences that points to an executable file decides the
				// branch. Both branches show the same page, but only this one writes the result to
				// the status bar.
				if(new File(guiFrame.preferences.default_browser).canExecute()) {
					GarverenHelpConstants.ShowHTML("index.html");
					resultDescToStatusBar(this);
				}
				else {
					indexUrl=htmlHelpDir+"index.html";
					GarverenHelpConstants.ShowHTML("index.html");
				}
			} catch (Exception ex) {
				// Any failure to show the page goes to the fallback, which receives the help
				// directory and appends "index.html" directly. The directory must therefore end
				// with a separator.
				openBackupDefaultBrowserWindows(htmlHelpDir, ex);
			}
		}

		private void openBackupDefaultBrowserWindows(String urlBase, Exception ex){
			// The default-browser fallback is tried only when the OS name contains "win". On other
			// systems, or if that launch also throws, the user is asked to set the browser again
			// in preferences.
			if(System.getProperty("os.name").trim().toLowerCase().contains("win")){
				try{
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_browser_ARG0_lb_trying_default_browser", new String[] {guiFrame.preferences.default_browser}));
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+urlBase+"index.html");
					resultDescToStatusBar(this);
					return;
				} catch(Exception ex2){
					
				}
			}
			new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_browser_ARG0_lb_please_respecify_in_prefs", new String[] {ex.getMessage()}));

		}
		
		private void openBackupDefaultBrowserWindows(String urlBase){
			if(System.getProperty("os.name").trim().toLowerCase().contains("win")){
				try{
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_browser_ARG0_lb_trying_default_browser", new String[] {guiFrame.preferences.default_browser}));
					Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler "+urlBase+"index.html");
					resultDescToStatusBar(this);
					return;
				} catch(Exception ex2){
					
				}
			}
		}
	}

	static class MENU_HELP_Garveren_Web_SiteAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_HELP_Garveren_Web_SiteAction(GarverenGUIFrame guiFrame,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_Garveren_Web_Site"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.WEBSITE.getValue()), GarverenHelpConstants.HELP_FILE_web_site, component);
			this.guiFrame = guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Garveren_Web_Site_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				String url = "www.BayesVendor.example";
				// The system default browser is used only off Linux and when the preference
				// enables it; otherwise the page opens in the GUI's own viewer. Failures of the
				// default browser are only logged, not shown.
				if(!Platform.linux && SettingsParser.getPreferences().default_browser_on) {
					try {
						GarverenGUIUtils.openUrlInDefaultBrowser(url.toLowerCase());
					} catch (Exception ex) {
						d.log(ex.getMessage());
					}
				}
				else GarverenGUIUtils.openUrlInGUI(url);
			} catch (Exception ex) {
				new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_launch_specified_browser_ARG0", new String[] {ex.getMessage()}));
			}
		}
	}

	static class MENU_HELP_Bug_ReportAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_HELP_Bug_ReportAction(GarverenGUIFrame guiFrame,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_Bug_Report"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.BUG.getValue()), GarverenHelpConstants.HELP_FILE_bug_report, component);
			this.guiFrame = guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Bug_Report_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			BugReport bugReportDialog = new BugReport();
			// Centres the dialog over the frame using its preferred size before packing. Example:
			// frame 1000 wide, dialog 400 wide, gives x = 300 from the frame's left edge.
			int x = guiFrame.getWidth()/2 - bugReportDialog.getPreferredSize().width/2;
			int y = guiFrame.getHeight()/2 - bugReportDialog.getPreferredSize().height/2;
			bugReportDialog.setLocation(guiFrame.getX()+x, guiFrame.getY()+y);
			bugReportDialog.pack();
			bugReportDialog.setVisible(true);
		}
	}

	static class MENU_HELP_AboutAction extends GarverenAction {
		GarverenGUIFrame guiFrame;

		public MENU_HELP_AboutAction(GarverenGUIFrame guiFrame,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_About"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.ABOUT.getValue()), GarverenHelpConstants.HELP_FILE_about, component);
			this.guiFrame = guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_About_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			AboutBox ab = new AboutBox();
			// Fixed offsets centre a box of 360 by 450 over the frame. Example: an 800 by 600
			// frame at the origin puts the box at (220, 75).
			ab.setLocation(guiFrame.getX()+(guiFrame.getWidth()/2-180), guiFrame.getY()+(guiFrame.getHeight()/2-225));
			ab.pack();
			ab.setVisible(true);
		}
	}

	static class MENU_HELP_QuestionnaireAction extends GarverenAction {
		public MENU_HELP_QuestionnaireAction(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("MENU_HELP_Questionnaire"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.QUESTIONNAIRE.getValue()), null, component);
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_HELP_Questionnaire_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			// The dialog is modal, so setVisible blocks until it is closed. The status bar is
			// cleared only afterwards.
			JDialog qDialog=new JDialog(Garveren.mainFrame,true);
			qDialog.setTitle(GarverenGUIConstants.get("MENU_HELP_Questionnaire"));
			Questionnaire q=new Questionnaire(GarverenGUIConstants.get("str_user_feedback_for_gui_ARG0", new String[]{"9.8"}));
			qDialog.setContentPane(q);
			qDialog.pack();
			GarverenGUIUtils.centerComponent(Garveren.mainFrame, qDialog);
			qDialog.setVisible(true);
			Garveren.mainFrame.getStatusBar().clear();
		}

	}

	static class POPUP_MENU_Copy_Tables extends GarverenAction {
		Node node;
		GarverenGUIFrame guiFrame;

		public POPUP_MENU_Copy_Tables(String name, Node node, NetworkPanel np,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_copy_tables_from")+name, GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_copy_table, component);
			this.node = node;
			this.guiFrame = np.guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Copy_Tables_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				// Only these four node kinds have their table stored. The source node is recorded
				// for every kind, because continuous nodes are pasted from the node rather than
				// from the stored table.
				if (node instanceof DiscreteChanceNode ||
					node instanceof DiscreteDecisionNode   ||
					node instanceof ContinuousChanceNode   ||
					node instanceof UtilityNode)
					NetworkPanel.nodeTableCopy = node.getAPINode().getTable();
				NetworkPanel.nodeTableCopyFrom = node;
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			resultDescToStatusBar(this);
		}
	}

	static class POPUP_MENU_Paste_Tables extends GarverenAction {
		Node node;
		GarverenGUIFrame guiFrame;

		public POPUP_MENU_Paste_Tables(String name, Node node, NetworkPanel np,String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_paste_tables_from")+name, GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), GarverenHelpConstants.HELP_FILE_paste, component);
			this.node = node;
			this.guiFrame = np.guiFrame;
			this.putValue(Action.LONG_DESCRIPTION, GarverenGUIConstants.get("POPUP_MENU_Paste_Tables_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				// Discrete and utility nodes take the stored table. A continuous node copies from
				// the recorded source node, and that cast fails, with an error shown, if the
				// source was not continuous.
				if (node instanceof DiscreteChanceNode ||
					node instanceof DiscreteDecisionNode   ||
					node instanceof UtilityNode)
					node.getAPINode().getTable().update
										(NetworkPanel.nodeTableCopy);
				else if (node instanceof ContinuousChanceNode)
					((ContinuousChanceNode)node).copyTableFrom
					((ContinuousChanceNode)NetworkPanel.nodeTableCopyFrom);
				// Refreshes the node's table after the paste; this also runs for node kinds that
				// took no table.
				node.updateTable();
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
			resultDescToStatusBar(this);
		}
	}

	static class POPUP_MENU_Tools_menu extends GarverenAction {
		public POPUP_MENU_Tools_menu(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_Tools_menu"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
		}
	}

	static class POPUP_MENU_experience_fading_table_operations extends GarverenAction {
		public POPUP_MENU_experience_fading_table_operations(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_experience_fading_operations"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.SHOW_TABLES.getValue()), null, component);
		}
	}

	static class POPUP_MENU_show_mutual_information extends GarverenAction {
		public POPUP_MENU_show_mutual_information(String keyWordsPath, JComponent component) {
			super(GarverenGUIConstants.get("POPUPDRAWMENU_show_mutual_information"), GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
		}
	}

	static class POPUP_MENU_edge_values_show_all extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_show_all(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Show All", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			// Info frames from any earlier display are removed from the panel before new ones are
			// made.
			for (LinkInfoFrame lif : panel.linkEntropyList) {
				panel.remove(lif);
			}
			Link l;
			boolean error = false;
			for (Iterator<Link> i = panel.linkList.iterator(); i.hasNext();) {
				l = i.next();
				// Scaling is reverted link by link inside the loop. A failure that breaks out
				// leaves the remaining links with their earlier scaling.
				l.revertToStandardWidthScaling();
				// Links touching a non-discrete node are skipped and reported once after the loop;
				// the other links are still processed.
				if (!(l.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode) || !(l.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode)) error = true;
				else {
					LinkInfoFrame lif = new LinkInfoFrame();
					try {
						lif.makeFrame(panel,l);
					} catch (Exception ex) {
						new GarverenGUIError(ex.getMessage());
						// The first failing frame stops the loop, so later links get no info
						// frame.
						break;
					}
				}
			}
			if (error) new GarverenGUIError("Links between non-discrete nodes are present. Values are only shown for links between discrete nodes");
			panel.repaint();
		}
	}

	static class POPUP_MENU_edge_values_show_selected extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_show_selected(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Show Selected", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			for (LinkInfoFrame lif : panel.linkEntropyList) {
				panel.remove(lif);
			}

			// All links are reset, but info frames are made only for the selected ones.
			for (Link l : panel.linkList) {
				l.revertToStandardWidthScaling();
			}

			boolean error = false;
			for (Link l : panel.selectedLinks) {
				if (!(l.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode) || !(l.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode)) error = true;
				else {
					LinkInfoFrame lif = new LinkInfoFrame();
					try {
						lif.makeFrame(panel,l);
					} catch (Exception ex) {
						new GarverenGUIError(ex.getMessage());
						break;
					}
				}
			}
			panel.repaint();
			if (error) new GarverenGUIError("Links between non-discrete nodes are present. Values are only shown for links between discrete nodes");
		}
	}

	static class POPUP_MENU_edge_values_width extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_width(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Edge Width", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null,component);
			this.panel = panel;
		}
	}

	static class POPUP_MENU_edge_values_symmetric_mutual_info extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_symmetric_mutual_info(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Symmetric Mutual Information", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				for (LinkInfoFrame lif : panel.linkEntropyList) {
					panel.remove(lif);
				}
				boolean error = false;
				for (Link l : panel.linkList) {
					if (!(l.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode) || !(l.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode)) error = true;
					else {
						// The GUI nodes are mapped to the belief-bar domain's nodes, on which
						// entropy and mutual information are computed.
						COM.garveren.HAPI.DiscreteNode parent = (COM.garveren.HAPI.DiscreteNode)panel.projectFrame.beliefBars.getDomainNodeFor(l.parent.getAPINode());
                    			COM.garveren.HAPI.DiscreteNode child  = (COM.garveren.HAPI.DiscreteNode)panel.projectFrame.beliefBars.getDomainNodeFor(l.child.getAPINode());
						try {
							// Width is 1 plus ten times 2·I/(H(child)+H(parent)), which lies
							// between 0 and 1, so widths range from 1 to 11. Example: I = 0.5 and
							// both entropies 1.0 give 0.5, so the width is 6.
							l.setEntropyWidthScaling(1 + ((2*(child.getMutualInformation(parent)))/(child.getEntropy()+parent.getEntropy()))*10);
						} catch (Exception ex) {
							new GarverenGUIError(ex.getMessage());
							// A failing link stops the loop; links already scaled keep their new
							// width.
							break;
						}
					}
				}
				panel.repaint();
				if (error) new GarverenGUIError("Links between non-discrete nodes are present. Only links between discrete nodes have been altered");
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	static class POPUP_MENU_edge_values_mutual_info extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_mutual_info(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Mutual Information", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			try {
				for (LinkInfoFrame lif : panel.linkEntropyList) {
					panel.remove(lif);
				}
				boolean error = false;
				for (Link l : panel.linkList) {
					if (!(l.parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode) || !(l.child.getAPINode() instanceof COM.garveren.HAPI.DiscreteNode)) error = true;
					else {
						COM.garveren.HAPI.DiscreteNode parent = (COM.garveren.HAPI.DiscreteNode)panel.projectFrame.beliefBars.getDomainNodeFor(l.parent.getAPINode());
                    			COM.garveren.HAPI.DiscreteNode child  = (COM.garveren.HAPI.DiscreteNode)panel.projectFrame.beliefBars.getDomainNodeFor(l.child.getAPINode());
						try {
							// Width is 1 plus ten times the raw mutual information, with no upper
							// bound. Example: I = 0.3 gives a width of 4.
							l.setEntropyWidthScaling(1 + child.getMutualInformation(parent)*10);
						} catch (Exception ex) {
							new GarverenGUIError(ex.getMessage());
							break;
						}
					}
				}
				panel.repaint();
				if (error) new GarverenGUIError("Links between non-discrete nodes are present. Only links between discrete nodes have been altered");
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
	}

	static class POPUP_MENU_edge_values_hide extends GarverenAction {
		NetworkPanel panel;

		public POPUP_MENU_edge_values_hide(NetworkPanel panel,String keyWordsPath, JComponent component) {
			super("Hide", GarverenGUIConstants.readImageIcon(keyWordsPath+GarverenIcons.EMPTY.getValue()), null, component);
			this.panel = panel;
		}

		public void actionPerformed(ActionEvent e) {
			super.actionPerformed(e);
			if(super.isHelpKeyPressed())return;
			// Removes all info frames and resets every link to its standard width, undoing any of
			// the display actions above.
			for (LinkInfoFrame lif : panel.linkEntropyList) {
				panel.remove(lif);
			}

			for (Link l : panel.linkList) {
				l.revertToStandardWidthScaling();
			}
			panel.repaint();
		}
	}



     /**
      * Shows a popup menu in the middle of the screen offering an
      * instance of the home class of the selected network.
      */

     static class POPUP_MENU_Instance_node
     extends GarverenAction {

        GarverenGUIFrame guiFrame;
        JPopupMenu popup;

        public POPUP_MENU_Instance_node (GarverenGUIFrame guiFrame, String iconPrefix, JComponent sourceComp) {

           super(GarverenGUIConstants.get("MENU_EDIT_Instance_Tool")
           	,  GarverenGUIConstants.readImageIcon(iconPrefix +
                     (GarverenIcons.EMPTY.getValue())
                     )
                     ,GarverenHelpConstants.HELP_FILE_instance_node
                     ,sourceComp);
                     putValue("LongDescription"
                             ,GarverenGUIConstants.get("POPUP_MENU_Instance_node_LONG_DESC"));

          this.guiFrame = guiFrame;
          // The popup is created once and reused by every invocation of this action.
          popup = new JPopupMenu();
        }

        @Override
       public void actionPerformed(ActionEvent e) {
          super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

          GarverenNetworkFrame pf = guiFrame.getSelectedNetworkFrame();

	      // The item offers the home class of the selected frame, so a network frame must be
	      // selected when this runs. The reused popup holds only this call's item.
	      popup.removeAll();
	      popup.add(new POPUP_MENU_instance_class(pf
	        			  , pf.getNetworkPanel().getHomeClass()
	        			  , "theName"
	        			  , "/icons/20px/"
	        			  , sourceComp));

	      // The centre comes from the full screen size, so a 1920x1080 screen gives (960, 540).
	      // JPopupMenu.show reads these as coordinates relative to pf.
	      Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	      int midx = d.width/2;
	      int midy = d.height/2;

	     popup.show(pf,midx,midy);

        }
     }

     static class POPUP_MENU_Replace_Class
     extends GarverenAction {

        /**
         * No help file is attached to this action.
         */
        public POPUP_MENU_Replace_Class(String iconPrefix, JComponent sourceComp) {

        super(
              GarverenGUIConstants.get("MENU_EDIT_Replace_Class")
            ,GarverenGUIConstants.readImageIcon (
                      (iconPrefix )
                      + (GarverenIcons.EMPTY.getValue())
               )
             , null
            ,sourceComp
             );

        putValue("LongDescription"
                ,GarverenGUIConstants.get("MENU_EDIT_Replace_Class_LONG_DESC"));
        }

        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;
   	}
     }

     /**
      * Replaces the class of an instance node by the given class.
      */

     static class POPUP_MENU_Replace_ClassAction
     extends GarverenAction {

        GarverenNetworkFrame frame;
        InstanceNode node;
        COM.garveren.HAPI.Class hClass;

        /**
         * hClassName is used as the item's label as given. No help file is attached to this
         * action.
         */
        public POPUP_MENU_Replace_ClassAction( GarverenNetworkFrame frame
                                              ,InstanceNode node
                                              , COM.garveren.HAPI.Class hClass
                                              ,String hClassName
                                              ,String iconPrefix
          									  ,JComponent sourceComp) {

        super(
               hClassName
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.EMPTY.getValue())
               )
             , null
            , sourceComp
            );

        this.frame = frame;
        this.node = node;
        this.hClass = hClass;
        }

        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

            // A usage error gets a fixed localized message, and any other exception is reported as
            // it is. The ExceptionUsage catch must stay ahead of the general one, which would
            // otherwise take it.
            try {
               // The panel is repainted only after replaceClass succeeds. On failure it is left as
               // it was.
               this.node.replaceClass(this.hClass);
               this.frame.getNetworkPanel().repaint();
              }
              catch(ExceptionUsage _exc) {
                 String errMsg = GarverenGUIConstants.get(
                                          "MISCELLANEOUS_Error_replace_class");
                 new GarverenGUIError(errMsg);
              }
              catch(Exception e2) {
                new GarverenGUIError(e2);
              }
     }
     }

     /**
      * Expands the given instance node in its network panel.
      */

     static class POPUP_MENU_Expand_instance_node
     extends GarverenAction {

        InstanceNode node;

        public POPUP_MENU_Expand_instance_node(InstanceNode node
                                              ,String iconPrefix
          									  ,JComponent sourceComp) {

        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_Expand_instance_node")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.EMPTY.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_expand_instance_node
            ,sourceComp
            );
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Expand_instance_node_LONG_DESC"));
        this.node = node;
        }

        @Override
       public void actionPerformed(ActionEvent e) {

            super.actionPerformed(e);
            if (super.isHelpKeyPressed())
            	return;

            try {
                     this.node.panel.expandInstanceNode(this.node);
                     // The status bar is updated only after expansion succeeds. An exception skips
                     // it.
                     GarverenGUIEventHandler.resultDescToStatusBar(this);
                  }
                  catch(Exception e1) {
                    new GarverenGUIError(e1);
                  }
     }
     }

     /**
      * Collapses the given instance node in its network panel.
      */


     static class POPUP_MENU_Collapse_instance_node
     extends GarverenAction {

        InstanceNode node;

        public POPUP_MENU_Collapse_instance_node(InstanceNode node
                                                ,String iconPrefix
          									    ,JComponent sourceComp
                                                ) {

        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_Collapse_instance_node")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.EMPTY.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_collapse_instance_node
              ,sourceComp
             );
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Collapse_instance_node_LONG_DESC"));
        this.node = node;
        }

        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

        	try {
        		this.node.panel.collapseInstanceNode(this.node);
             // The status bar is updated only after collapsing succeeds. An exception skips it.
             GarverenGUIEventHandler.resultDescToStatusBar(this);
            }
        	catch(Exception e2) {
             new GarverenGUIError(e2);
           }

     }
     }

     static class POPUP_MENU_Show_instance_class
     extends GarverenAction {

        InstanceNode node;
        /**
         * Fixed by the constructor used: true for the frame-based one, false for the node-based
         * one.
         */
        boolean global;
        GarverenGUIFrame guiFrame;

        // global: the instance node is taken from the current selection
        public POPUP_MENU_Show_instance_class(GarverenGUIFrame guiFrame, String iconPrefix
        										, JComponent sourceComp) {
        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_Show_class")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.INSTANCE_NODE.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_show_class
              ,sourceComp
             );
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Show_instance_class_LONG_DESC"));
        this.guiFrame = guiFrame;
        this.global = true;
        }

        public POPUP_MENU_Show_instance_class(InstanceNode node, String iconPrefix
									, JComponent sourceComp) {
            super(
                   GarverenGUIConstants.get("POPUPDRAWMENU_Show_class")
                , GarverenGUIConstants.readImageIcon ((iconPrefix )
                          + (GarverenIcons.PROPERTIES.getValue())
                   )
                 , GarverenHelpConstants.HELP_FILE_show_class
                  , sourceComp
                 );
            putValue("LongDescription"
                    , GarverenGUIConstants.get("POPUP_MENU_Show_instance_class_LONG_DESC"));
            this.node = node;
            this.global = false;
            }

        @Override
       public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed())
            	return;

        	if (global) {
            // Global mode casts the first selected node, so it needs a non-empty selection whose
            // first node is an InstanceNode. Otherwise get or the cast throws, and nothing in this
            // method catches it.
            this.node = (InstanceNode) this.guiFrame.
            getSelectedNetworkFrame().getNetworkPanel().selectedNodes.get(0);
        	} else {
        	    // In node mode the frame is taken from the node's own panel, so guiFrame is set in
        	    // both modes before selectClassFrame runs.
        	    this.guiFrame = this.node.panel.guiFrame;
        	}
            this.node.selectClassFrame();
            GarverenGUIEventHandler.resultDescToStatusBar(this);
     }
     }

     static class POPUP_MENU_Show_component_tree
     extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Show_component_tree(GarverenGUIFrame guiFrame
                                        		, String iconPrefix
          										, JComponent sourceComp) {
    super(
           GarverenGUIConstants.get("MENU_VIEW_Show_component_tree")
        , GarverenGUIConstants.readImageIcon ((iconPrefix )
                  + (GarverenIcons.JUNCTION_TREE.getValue())
           )
         , GarverenHelpConstants.HELP_FILE_Component_Tree
          ,sourceComp
         );
    putValue("LongDescription"
            ,GarverenGUIConstants.get("POPUP_MENU_Show_component_tree_LONG_DESC"));
    this.guiFrame = guiFrame;
  	}

        @Override
       public void actionPerformed(ActionEvent e) {

       super.actionPerformed(e);
       if (super.isHelpKeyPressed())
             return;

        GarverenNetworkFrame pf = guiFrame.getSelectedNetworkFrame();

        // A traversal frame is swapped for its root network frame, so the component tree is always
        // built from the root network.
        if (pf instanceof TraversalFrame) {
          pf = ((TraversalFrame) pf).getRootNetworkFrame();
      }
        this.guiFrame.addComponentTree(new ComponentTreeView(pf));
     }
     }

     static class POPUP_MENU_Select_all
     extends GarverenAction {

        GarverenNetworkFrame projectFrame;

        public POPUP_MENU_Select_all(GarverenNetworkFrame projectFrame
                                    , String iconPrefix
        									, JComponent sourceComp) {
    super(
           GarverenGUIConstants.get("POPUPDRAWMENU_select_all")
        , GarverenGUIConstants.readImageIcon ((iconPrefix )
                  + (GarverenIcons.EMPTY.getValue())
           )
         , GarverenHelpConstants.HELP_FILE_select_all
          ,sourceComp
         );
    // Bound to the frame given at construction, not to whichever frame is selected when the action
    // runs.
    this.projectFrame = projectFrame;
    putValue("LongDescription"
            ,GarverenGUIConstants.get("POPUP_MENU_Select_all_LONG_DESC"));
  	}

        @Override
       public void actionPerformed(ActionEvent e) {

        super.actionPerformed(e);
        if (super.isHelpKeyPressed())
            return;
        this.projectFrame.getNetworkPanel().selectAllNodes();
     }
     }

     static class POPUP_MENU_Add_experience_table_to_all
     extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_experience_table_to_all(GarverenGUIFrame guiFrame
                                    										,String iconPrefix
												,JComponent sourceComp) {
        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table_to_all")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.SHOW_TABLES.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_add_exp_to_all
             , sourceComp
            );
        this.guiFrame = guiFrame;
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Add_experience_table_to_all_LONG_DESC"));
        }


        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

        NetworkPanel panel = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

        try {

// select chance nodes which are not outputs of instance nodes

NodeList r = panel.getHome().getNodes(); // r := list of all APInodes

// Outputs of every instance node are gathered first so the second pass can leave them out. They
// get no experience table here.
NodeList denied = new NodeList();
for(COM.garveren.HAPI.Node node : r) {
  if ( node instanceof COM.garveren.HAPI.InstanceNode ) {
     denied.addAll(((COM.garveren.HAPI.InstanceNode)node).getOutputs());
  }
}
// denied == all instance node outputs

NodeList abbrTables = new NodeList();

for(COM.garveren.HAPI.Node node : r) {
   if (((node instanceof COM.garveren.HAPI.DiscreteChanceNode) ) &&
      !denied.contains(node)){
      ((COM.garveren.HAPI.DiscreteChanceNode)node).getExperienceTable();
      // The table returned above is discarded. The call is made only for its effect on the node,
      // and then the node is listed.
      abbrTables.add(node);
   } else if ((node instanceof COM.garveren.HAPI.ContinuousChanceNode) &&
      !denied.contains(node)){
      ((COM.garveren.HAPI.ContinuousChanceNode)node).getExperienceTable();
      abbrTables.add(node);
   }
}

// TableInitializer is built only when at least one node qualified, but the change flags below are
// set even when none did. In this class, 1 is passed on every experience-table path and 2 on every
// fading-table path.
if (abbrTables.size() > 0) {
   new TableInitializer (this.guiFrame, abbrTables, 1);
}

panel.setContainsUncompiledChanges(true);
panel.containsUnsavedChanges(true);
// Runs after both flags are set so that buttons and menus reflect them.
panel.updateButtonAndMenuStates();

GarverenGUIEventHandler.resultDescToStatusBar(this);

} catch (Exception e2) {
  new GarverenGUIError(e2);
}
      }
     }


     static class POPUP_MENU_Add_fading_table_to_all
     extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_fading_table_to_all(GarverenGUIFrame guiFrame
                                    										,String iconPrefix
												,JComponent sourceComp) {
        super(
               GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table_to_all")
            , GarverenGUIConstants.readImageIcon ((iconPrefix )
                      + (GarverenIcons.SHOW_TABLES.getValue())
               )
             , GarverenHelpConstants.HELP_FILE_add_fad_to_all
             , sourceComp
            );
        this.guiFrame = guiFrame;
        putValue("LongDescription"
                ,GarverenGUIConstants.get("POPUP_MENU_Add_fading_table_to_all_LONG_DESC"));
        }


        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

        NetworkPanel panel = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

        try {

// select discrete chance nodes which are not outputs of instance nodes

NodeList r = panel.getHome().getNodes(); // r := list of all APInodes

NodeList denied = new NodeList();
for(COM.garveren.HAPI.Node node : r) {
  if ( node instanceof COM.garveren.HAPI.InstanceNode ) {
     denied.addAll(((COM.garveren.HAPI.InstanceNode)node).getOutputs());
  }
}
// denied == all instance node outputs

NodeList abbrTables = new NodeList();

// Unlike the experience-table action, only discrete chance nodes qualify here. Continuous chance
// nodes are left out.
for(COM.garveren.HAPI.Node node : r) {
   if (((node instanceof COM.garveren.HAPI.DiscreteChanceNode) ) &&
      !denied.contains(node)){
      ((COM.garveren.HAPI.DiscreteChanceNode)node).getFadingTable();
      abbrTables.add(node);
   }
}

if (abbrTables.size() > 0) {
   new TableInitializer (this.guiFrame, abbrTables, 2);
}

panel.setContainsUncompiledChanges(true);
panel.containsUnsavedChanges(true);
panel.updateButtonAndMenuStates();

GarverenGUIEventHandler.resultDescToStatusBar(this);

} catch (Exception e2) {
  new GarverenGUIError(e2);
}
      }
     }

     static class MENU_NETWORK_Update_global_hr_groups
     extends GarverenAction {
        GarverenGUIFrame guiFrame;
        public MENU_NETWORK_Update_global_hr_groups(GarverenGUIFrame guiFrame
                                        										,String iconPrefix
														,JComponent sourceComp) {

        super(GarverenGUIConstants.get("MENU_NETWORK_Update_global_node_and_link_groups")
                    ,GarverenGUIConstants.readImageIcon
                      (
                          (iconPrefix )
                         + (GarverenIcons.UPDATE.getValue()))
              , GarverenHelpConstants.HELP_FILE_update_global_groups
              , sourceComp
              );
        this.guiFrame = guiFrame;
      putValue("LongDescription",GarverenGUIConstants.get("MENU_NETWORK_Update_global_node_and_link_groups_LONG_DESC"));
       }

        @Override
       public void actionPerformed(ActionEvent e) {

           super.actionPerformed(e);
           if (super.isHelpKeyPressed())
                 return;

        try {
            COM.garveren.HAPI.Class theClass = Garveren.mainFrame.getSelectedNetworkFrame()
                          .networkPanel.getHomeClass();
            // With no home class the action ends here, and no panel is refreshed.
            if (theClass==null) return;
            ClassCollection classes = theClass.getClassCollection();
            // Without a class collection the group update and the status message are skipped, but
            // node colours are still refreshed below.
            if (classes != null) {
               GarverenGUIUtils.updateGlobalHrGroups(classes.getMembers());
               GarverenGUIEventHandler.resultDescToStatusBar(this, false);
            }
            // node colors may have changed
            triggerNodeColorsUpdates();
        } catch (Exception e2) {
          new GarverenGUIError(e2);
        }
     }

     /**
      * The update covers every class in the collection, so every open network frame re-reads its
      * attributes, not just the selected one. Frames without a panel are skipped.
      */
     private void triggerNodeColorsUpdates()
     {
        NetworkPanel _panel;

        for (GarverenNetworkFrame _frame : GarverenGUIFrame.getNetworkFrames())
        {
           _panel = _frame.getNetworkPanel();
           if (_panel != null)
           {
              _panel.readAttributes();
           }
        }
     }
     }

     static class POPUP_MENU_Add_fading_table_to_selected
        extends GarverenAction {

           GarverenGUIFrame guiFrame;

           public POPUP_MENU_Add_fading_table_to_selected(GarverenGUIFrame guiFrame,
            String iconPrefix, JComponent sourceComp) {

           super(
                 GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table_to_selected")
                 , GarverenGUIConstants.readImageIcon ((iconPrefix )
                         + (GarverenIcons.PLUS.getValue())
                  )
                 , GarverenHelpConstants.HELP_FILE_add_fad_to_all
                 , sourceComp
                 );
           this.guiFrame = guiFrame;
           putValue("LongDescription"
                   ,GarverenGUIConstants.get("POPUP_MENU_Add_fading_table_to_selected_LONG_DESC"));
              }


        @Override
       public void actionPerformed(ActionEvent e) {

               super.actionPerformed(e);
               if (super.isHelpKeyPressed())
                        return;

        NetworkPanel panel = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

        try {

           NodeList abbrTables = new NodeList();
           // Nodes come from the current selection rather than the whole class. Outputs of
           // instance nodes are not filtered out as they are in the actions for all nodes.
           for(Node node : panel.selectedNodes) {
            COM.garveren.HAPI.Node n = node.getAPINode();
             if(n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                    ((COM.garveren.HAPI.DiscreteChanceNode)n).getFadingTable();
                    // The table is shown only when the node already has one. Non-discrete nodes
                    // are skipped entirely.
                    if (node.getTable()!=null) {
                        node.showTable(false, true);
                    }
                    abbrTables.add(n);
            }
        }
        if (abbrTables.size() > 0) {
            new TableInitializer (this.guiFrame, abbrTables, 2);
                              }

        panel.setContainsUncompiledChanges(true);
        panel.containsUnsavedChanges(true);
        panel.updateButtonAndMenuStates();

        GarverenGUIEventHandler.resultDescToStatusBar(this);
                          } catch (Exception e2) {
                              new GarverenGUIError(e2);
                          }
        }
     }

     static class POPUP_MENU_Delete_experience_table
        extends GarverenAction {
           GarverenGUIFrame guiFrame;

           public POPUP_MENU_Delete_experience_table(GarverenGUIFrame guiFrame,
           String iconPrefix, JComponent sourceComp) {
              super(
                    GarverenGUIConstants.get("POPUPDRAWMENU_delete_experience_table")
                    , GarverenGUIConstants.readImageIcon ((iconPrefix )
                             + (GarverenIcons.DELETE.getValue())
                        )
                    , null
                    , sourceComp
                    );
              this.guiFrame = guiFrame;
              putValue("LongDescription"
                      ,GarverenGUIConstants.get("POPUP_MENU_Delete_experience_table_LONG_DESC"));
              }

        @Override
       public void actionPerformed(ActionEvent e) {

        super.actionPerformed(e);
        if (super.isHelpKeyPressed())
              return;

     NetworkPanel panel
       = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

     try {
              for(Node node : panel.selectedNodes) {
                  COM.garveren.HAPI.Node n = node.getAPINode();
                  if(n instanceof COM.garveren.HAPI.DiscreteChanceNode)
                      ((COM.garveren.HAPI.DiscreteChanceNode)n).getExperienceTable().delete();
                      else if(n instanceof COM.garveren.HAPI.ContinuousChanceNode)
                      ((COM.garveren.HAPI.ContinuousChanceNode)n).getExperienceTable().delete();
                      // This call sits outside the if/else, so it runs for every selected node,
                      // including nodes that are neither discrete nor continuous chance nodes.
                      node.updateTable();
              }


                panel.setContainsUncompiledChanges(true);
                panel.containsUnsavedChanges(true);
                panel.updateButtonAndMenuStates();
                GarverenGUIEventHandler.resultDescToStatusBar(this);
              } catch (Exception e3) {
              new GarverenGUIError(e3);
          }
           }
        }

     static class POPUP_MENU_Add_experience_table
        extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_experience_table(GarverenGUIFrame guiFrame,
        String iconPrefix, JComponent sourceComp) {

           super(
                 GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table")
                 , GarverenGUIConstants.readImageIcon ((iconPrefix )
                         + (GarverenIcons.PLUS.getValue())
                  )
                 , null
                 ,sourceComp
                 );
           this.guiFrame = guiFrame;
           putValue("LongDescription"
                   ,GarverenGUIConstants.get("POPUP_MENU_Add_experience_table_LONG_DESC"));
           }

        @Override
       public void actionPerformed(ActionEvent e) {

               super.actionPerformed(e);
               if (super.isHelpKeyPressed())
                        return;

        NetworkPanel panel
               = this.guiFrame.getSelectedNetworkFrame().getNetworkPanel();

        try {
               // Only the first selected node is handled. With an empty selection get(0) throws,
               // and the catch below reports it as an error.
               Node node = panel.selectedNodes.get(0);
               COM.garveren.HAPI.Node n = node.getAPINode();
               if(n instanceof COM.garveren.HAPI.DiscreteChanceNode)
                    ((COM.garveren.HAPI.DiscreteChanceNode)n).getExperienceTable();
               else if(n instanceof COM.garveren.HAPI.ContinuousChanceNode)
                    ((COM.garveren.HAPI.ContinuousChanceNode)n).getExperienceTable();
               // The table is shown and TableInitializer is given this single node whatever its
               // type, since both steps follow the if/else.
               node.showTable(true, false);
               new TableInitializer (this.guiFrame, n, 1);

                panel.setContainsUncompiledChanges(true);
                panel.containsUnsavedChanges(true);
                panel.updateButtonAndMenuStates();

               GarverenGUIEventHandler.resultDescToStatusBar(this);
     } catch (Exception e2) {
              new GarverenGUIError(e2);
      }
        }
     }

    /** GARVEREN POPUP MENU: */

    static class POPUP_MENU_Add_experience_table_to_selected extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_experience_table_to_selected(GarverenGUIFrame guiFrame,
                                                           String buttonIconLocation,
                                                           JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_add_experience_table_to_selected"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.SHOW_TABLES.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Add_experience_table_to_selected_LONG_DESC"));
        }

        /**
         * Events handled by the 'add experience table' button.
         */
        public void actionPerformed(ActionEvent e) {
            // The super call must run first; it decides whether this click is a help request,
            // which isHelpKeyPressed then reports.
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            
            int i;
            NetworkPanel netPane = guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            NodeList nodeList;
            Node gUINode;
            COM.garveren.HAPI.Node aPINode;

            nodeList = new NodeList();
            try {
                // Walks every selected node by index. Only discrete and continuous chance nodes
                // are handled; all other node types are skipped and never reach nodeList.
                for (i = 0; i < netPane.selectedNodes.size(); i++) {
                    gUINode = netPane.selectedNodes.get(i);
                    aPINode = gUINode.getAPINode();
                    if (aPINode instanceof COM.garveren.HAPI.DiscreteChanceNode) {
                        // creates the experience table if the node has none
                        ((COM.garveren.HAPI.DiscreteChanceNode) aPINode).
                            getExperienceTable();
                        // Only GUI nodes that already have a table widget are redisplayed; the
                        // HAPI table is created either way.
                        if (gUINode.getTable() != null) {
                            gUINode.showTable(true, false);
                        }
                        nodeList.add(aPINode);
                    }
                    if (aPINode instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                        ((COM.garveren.HAPI.ContinuousChanceNode) 
                         aPINode).getExperienceTable();
                        if (gUINode.getTable() != null) {
                            gUINode.showTable(true, false);
                        }
                        nodeList.add(aPINode);
                    }
                }
                // With no chance nodes selected, TableInitializer is skipped, but the panel is
                // still flagged as changed below. An exception part way through the loop skips the
                // initializer and the flags, though tables created for earlier nodes remain.
                if (nodeList.size() > 0){
                    // 1: experience table
                    new TableInitializer(guiFrame, nodeList, 1);
                }
                // These flags mean the network must be recompiled and saved again.
                // updateButtonAndMenuStates then refreshes the controls that depend on them.
                netPane.setContainsUncompiledChanges(true);
                netPane.containsUnsavedChanges(true);
                netPane.updateButtonAndMenuStates();
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        } //actionPerformed
    } //POPUP_MENU_Add_experience_table_to_selected

    static class POPUP_MENU_Show_fading_table extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Show_fading_table(GarverenGUIFrame guiFrame, 
                                            String buttonIconLocation,
                                            JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_show_fading_table"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.SHOW_TABLES.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Show_fading_table_LONG_DESC"));
        }

        /**
         * Events handled by the 'show fading table' button.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            try {
                GarverenNetworkFrame frame = guiFrame.getSelectedNetworkFrame();
                NetworkPanel netPane = frame.getNetworkPanel();
                // 2: fading table mode
                netPane.setTableMode(2);
                frame.showTableWindow(true);
                netPane.redisplayTables();
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        } //actionPerformed
    } //POPUP_MENU_Show_fading_table

    static class POPUP_MENU_Delete_fading_table extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Delete_fading_table(GarverenGUIFrame guiFrame, 
                                              String buttonIconLocation,
                                              JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_delete_fading_table"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.DELETE.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Delete_fading_table_LONG_DESC"));
        }

        /**
         * Events handled by the delete fading table button.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            NetworkPanel netPane =
                guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            Node gUINode;
            
            try {
                // Acts on the first selected node only. An empty selection or a node that is not a
                // DiscreteChanceNode throws. That exception is reported through GarverenGUIError and
                // nothing is marked changed.
                gUINode = netPane.selectedNodes.get(0);
                ((COM.garveren.HAPI.DiscreteChanceNode) gUINode.getAPINode()).getFadingTable().delete();
                // Refreshes the table widget so it no longer shows the deleted fading table.
                gUINode.updateTable();
                netPane.setContainsUncompiledChanges(true);
                netPane.containsUnsavedChanges(true);
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        } //actionPerformed
    } //POPUP_MENU_Delete_fading_table

    static class POPUP_MENU_Add_fading_table extends GarverenAction {

        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Add_fading_table(GarverenGUIFrame guiFrame, 
                                           String buttonIconLocation,
                                           JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_add_fading_table"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.SHOW_TABLES.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Add_fading_table_LONG_DESC"));
        }

        /**
         * Events handled by the 'add fading table' button.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            NetworkPanel netPane =
                guiFrame.getSelectedNetworkFrame().getNetworkPanel();
            Node gUINode;
            COM.garveren.HAPI.DiscreteChanceNode aPINode;
            
            try {
                // Same precondition as delete: the first selected node must be a
                // DiscreteChanceNode, or the error is reported and the panel is left unflagged.
                gUINode = netPane.selectedNodes.get(0);
                aPINode = (COM.garveren.HAPI.DiscreteChanceNode) gUINode.getAPINode();
                    // The result is discarded; the call is made for its effect on the node.
                    aPINode.getFadingTable();
                    gUINode.showTable(false, true);
                    // 2: fading table
                    new TableInitializer(guiFrame, aPINode, 2);
                netPane.setContainsUncompiledChanges(true);
                netPane.containsUnsavedChanges(true);
                resultDescToStatusBar(this);
            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        } //actionPerformed
    } //POPUP_MENU_Add_fading_table

    static class POPUP_MENU_Select_group extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Select_group(GarverenGUIFrame guiFrame,
                                       String helpKey, String labelKey,
                                       String buttonIconLocation,
                                       JComponent component) {
            super(GarverenGUIConstants.get(labelKey), 
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get(helpKey));
        }

        /**
         * Only shows the result text; choosing a group is done by the POPUP_MENU_Group_to_select
         * entries.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            resultDescToStatusBar(this);
        }
    } //POPUP_MENU_Select_group

    static class POPUP_MENU_Group_to_select extends GarverenAction {
        GarverenNetworkFrame projectFrame;
        ColorGroup group;

        public POPUP_MENU_Group_to_select(GarverenNetworkFrame projectFrame,
                                          ColorGroup group,
                                          String buttonIconLocation,
                                          JComponent component) {
            // A null group produces an entry with an empty label and the blank icon. Otherwise the
            // icon is a swatch of the group's color.
            super(group == null ? "" : group.getName(), null, component);

            if (group == null) {
                this.putValue(Action.SMALL_ICON,
                              GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                              + GarverenIcons.EMPTY.getValue()));
            } else {
                // Builds a 16x16 icon. The fill covers pixels 4..11 in each direction. drawRect
                // spans width+1 pixels, so the black outline runs from 3 to 13.
                Image img = projectFrame.createImage(16, 16);
                Graphics g = img.getGraphics();
                g.setColor(group.getColor());
                g.fillRect(4,4, 8, 8);
                g.setColor(Color.black);
                g.drawRect(3,3, 10, 10);
                this.putValue(Action.SMALL_ICON, new ImageIcon(img));
            }
            this.projectFrame = projectFrame;
            this.group = group;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Group_to_select_LONG_DESC"));
        }
            
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Passes the group as stored, including null for the blank entry.
            projectFrame.getNetworkPanel().selectGroup(group);
        }
    } // POPUP_MENU_Group_to_select

    static class POPUP_MENU_Assign_to_group extends GarverenAction {

        GarverenGUIFrame guiFrame;
        
        public POPUP_MENU_Assign_to_group(GarverenGUIFrame guiFrame,
                                          String buttonIconLocation,
                                          JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_Assign_to_group"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Assign_to_group_LONG_DESC"));
        }

        /**
         * Only shows the result text; the assignment is done by POPUP_MENU_NodeGroup_to_assign.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_Assign_to_group

    static class POPUP_MENU_Assign_to_link_group extends GarverenAction {
        GarverenGUIFrame guiFrame;

        public POPUP_MENU_Assign_to_link_group(GarverenGUIFrame guiFrame,
                                               String buttonIconLocation,
                                               JComponent component) {
            super(GarverenGUIConstants.get("POPUPDRAWMENU_Assign_to_link_group"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.guiFrame = guiFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Assign_to_link_group_LONG_DESC"));
        }

        /**
         * Only shows the result text; the assignment is done by POPUP_MENU_LinkGroup_to_assign.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_Assign_to_link_group
        
    static class POPUP_MENU_NodeGroup_to_assign extends GarverenAction {
        GarverenNetworkFrame projectFrame;
        NodeGroup group;

        public POPUP_MENU_NodeGroup_to_assign(GarverenNetworkFrame projectFrame,
                                              NodeGroup group,
                                              String buttonIconLocation,
                                              JComponent component) {
            super(group == null ? "" : group.getName(), null, component);
            if (group == null) {
                this.putValue(Action.SMALL_ICON,
                              GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                               + GarverenIcons.EMPTY.getValue()));
            } else {
                // Same 16x16 color swatch as the select-group entry, using the node group's color.
                Image img = projectFrame.createImage(16, 16);
                Graphics g = img.getGraphics();
                g.setColor(group.getColor());
                g.fillRect(4,4, 8, 8);
                g.setColor(Color.black);
                g.drawRect(3,3, 10, 10);
                this.putValue(Action.SMALL_ICON, new ImageIcon(img));
            }
            this.group = group;
            this.projectFrame = projectFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_Group_to_assign_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Assigns by the group's ID rather than by the group object.
            projectFrame.getNetworkPanel().assignSelectedNodesToGroup(group.getID());
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_NodeGroup_to_assign

    static class POPUP_MENU_LinkGroup_to_assign extends GarverenAction {
        GarverenNetworkFrame projectFrame;
        LinkGroup group;
        
        public POPUP_MENU_LinkGroup_to_assign(GarverenNetworkFrame projectFrame,
                                              LinkGroup group, String buttonIconLocation,
                                              JComponent component) {
            super(group == null ? "" : group.getName(), null, component);

            if (group == null) {
                this.putValue(Action.SMALL_ICON,
                              GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                              + GarverenIcons.EMPTY.getValue()));
            } else {
                // Same 16x16 color swatch as the select-group entry, using the link group's color.
                Image img = projectFrame.createImage(16, 16);
                Graphics g = img.getGraphics();
                g.setColor(group.getColor());
                g.fillRect(4,4, 8, 8);
                g.setColor(Color.black);
                g.drawRect(3,3, 10, 10);
                this.putValue(Action.SMALL_ICON, new ImageIcon(img));
            }
            
            this.group = group;
            this.projectFrame = projectFrame;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_LinkGroup_to_assign_LONG_DESC"));
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Assigns by the group's ID rather than by the group object.
            projectFrame.getNetworkPanel().assignSelectedLinksToGroup(group.getID());
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_LinkGroup_to_assign

    static class POPUP_MENU_instance_class extends GarverenAction {
        GarverenNetworkFrame projectFrame;
        NetworkModel home;

        public POPUP_MENU_instance_class(GarverenNetworkFrame projectFrame,
                                         NetworkModel home, String name,
                                         String buttonIconLocation,
                                         JComponent component) {
            super(name, GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                        + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.projectFrame = projectFrame;
            this.home = home;
            putValue(Action.LONG_DESCRIPTION,
                     GarverenGUIConstants.get("POPUP_MENU_instance_class_LONG_DESC"));
        }
            
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // A Domain cannot be used as an instance class. It is refused with a message before
            // the cast below, which would otherwise throw ClassCastException.
            if (home instanceof Domain) {
                new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_use_a_5_7_net_as_instance"));
                return;
            }
            NetworkPanel panel = projectFrame.getNetworkPanel();
            // This is the HAPI Class type, fully qualified so it is not confused with
            // java.lang.Class.
            panel.setInstanceNodeClass((COM.garveren.HAPI.Class) this.home);
            // 6: edit mode for placing instance nodes
            panel.setEditMode(6);
        }
    } // POPUP_MENU_instance_class
        
    /**
     * Adds no actionPerformed of its own, so a click runs only GarverenAction's handling.
     */
    static class POPUP_MENU_Set_Input_Output extends GarverenAction {

        public POPUP_MENU_Set_Input_Output(String buttonIconLocation,
                                           JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_Input_Output"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }
    } // POPUP_MENU_Set_Input_Output

    static class POPUP_MENU_Set_As_Input extends GarverenAction {
        /**
         * The node list is kept as given and read on each click, so later changes to it are seen.
         */
        LinkedList<Node> nodes;

        public POPUP_MENU_Set_As_Input(LinkedList<Node> nodes, 
                                       String buttonIconLocation,
                                       JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_As_Input"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation
                                                  + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.nodes = nodes;
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Each node gets its own try block, so one failure is reported and the remaining nodes
            // are still set. The specific ExceptionCGLIMIDsNotSupported is caught first and shown
            // by message only; Java requires it to come before the general Exception catch.
            Iterator<Node> it = nodes.iterator();
            while (it.hasNext()) {
                try {
                    // 1: input
                    it.next().setInterfaceType(1);
                } catch (ExceptionCGLIMIDsNotSupported exc) {
                    new GarverenGUIError(exc.getMessage());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
            // Repaints the currently selected network frame, which is not necessarily the frame
            // the nodes came from.
            Garveren.mainFrame.getSelectedNetworkFrame().repaint();
        }
    } // POPUP_MENU_Set_As_Input

    static class POPUP_MENU_Set_As_Output extends GarverenAction {
        LinkedList<Node> nodes;

        public POPUP_MENU_Set_As_Output(LinkedList<Node> nodes, 
                                       String buttonIconLocation,
                                       JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_As_Output"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation
                                                  + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.nodes = nodes;
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Each node gets its own try block, as for inputs; one failing node does not stop the
            // rest.
            Iterator<Node> it = nodes.iterator();
            while (it.hasNext()) {
                try {
                    // 2: output
                    it.next().setInterfaceType(2);
                } catch (ExceptionCGLIMIDsNotSupported exc) {
                    new GarverenGUIError(exc.getMessage());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
            Garveren.mainFrame.getSelectedNetworkFrame().repaint();
        }
    } // POPUP_MENU_Set_As_Output

    static class POPUP_MENU_Set_As_Private extends GarverenAction {
        LinkedList<Node> nodes;

        public POPUP_MENU_Set_As_Private(LinkedList<Node> nodes, 
                                         String buttonIconLocation,
                                         JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Set_As_Private"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation
                                                  + GarverenIcons.EMPTY.getValue()),
                  null, component);
            this.nodes = nodes;
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // Each node gets its own try block, as for inputs; one failing node does not stop the
            // rest.
            Iterator<Node> it = nodes.iterator();
            while (it.hasNext()) {
                try {
                    // 0: private
                    it.next().setInterfaceType(0);
                } catch (ExceptionCGLIMIDsNotSupported exc) {
                    new GarverenGUIError(exc.getMessage());
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
            Garveren.mainFrame.getSelectedNetworkFrame().repaint();
            resultDescToStatusBar(this);
        }
    } // POPUP_MENU_Set_As_Private

    static class POPUP_MENU_replace_parent extends GarverenAction {

        public POPUP_MENU_replace_parent(String buttonIconLocation,
                                         JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_replace_parent"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }
        
        /**
         * Handles the help key only; the replacement is done by POPUP_MENU_replace_candidate.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
        }
    } // POPUP_MENU_replace_parent

    /**
     * Offers one new parent for the child of the given link. The super constructor gets a "---"
     * label, replaced once the child has been read from the link, so the label reads "newParent ->
     * child".
     */
    static class POPUP_MENU_replace_candidate extends GarverenAction {
        Link link;
        Node child, newParent;
        NetworkPanel panel;
        boolean useHAPISwitchParent;

        public POPUP_MENU_replace_candidate(Link link,
                                            Node newParent,
                                            NetworkPanel panel, 
                                            boolean useHAPISwitchParent,
                                            JComponent component) {
            super("---", null, component);
            this.panel = panel;
            this.link = link;
            this.child = link.getChild();
            this.newParent = newParent;
            // Must come after child is assigned, since the label uses child.getName().
            this.name = newParent.getName() + " -> " + child.getName();
            super.putValue(Action.NAME, name);
            this.useHAPISwitchParent = useHAPISwitchParent;
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // There are two ways to switch the parent. The flag picks panel.changeLink, or a
            // manual rewire of the input on the child's instance host.
            if (useHAPISwitchParent) {
                panel.changeLink(link, newParent);
            } else {
                // Selected links are removed before the new link is added and selected, so the new
                // link is never among those deleted. If setInput then throws, the removed links
                // stay removed and no new link is added. The panel is still flagged unsaved and
                // repainted either way.
                panel.deleteSelectedLinks();

                try {
                    // The child's host must hold an InstanceNode; any other node type throws
                    // ClassCastException here, which the ExceptionGarveren handler does not catch.
                    COM.garveren.HAPI.InstanceNode ihost = 
                        (COM.garveren.HAPI.InstanceNode) child.host.getAPINode();
                    ihost.setInput(child.getAPINode(), newParent.getAPINode());
                    Link l = new Link(newParent, link.getChild(),
                                      panel.getScaleFactor());
                    panel.linkList.add(l);
                    l.select();
                    panel.selectedLinks.add(l);
                } catch (ExceptionGarveren exc) {
                    new GarverenGUIError(exc);
                }
                
                // Only this branch flags unsaved changes and repaints here; the changeLink branch
                // leaves that to NetworkPanel.
                panel.containsUnsavedChanges(true);
                panel.updateButtonAndMenuStates();
                panel.repaint();
            }
        }
    }  // POPUP_MENU_replace_candidate

    /** GARVEREN NETWORK MENU */

    static class MENU_NETWORK_belief_bar_notation extends GarverenAction {
        
        public MENU_NETWORK_belief_bar_notation(String buttonIconLocation,
                                                JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_belief_bar_notation"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }

        /**
         * Handles the help key only; the normal and scientific entries set the notation.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
        }
    } // MENU_NETWORK_belief_bar_notation

    static class MENU_NETWORK_belief_bar_notation_normal extends GarverenAction {

        public MENU_NETWORK_belief_bar_notation_normal(String buttonIconLocation,
                                                       JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_belief_bar_notation_normal"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // This is a static flag, so it applies to every belief bar painter. The whole main
            // frame is repainted so all open networks switch notation together.
            BeliefBarNodePainter.forceScientific = false;
            Garveren.mainFrame.repaint();               
        }
    } //MENU_NETWORK_belief_bar_notation_normal

    static class MENU_NETWORK_belief_bar_notation_scientific extends GarverenAction {

        public MENU_NETWORK_belief_bar_notation_scientific(
                        String buttonIconLocation,
                        JComponent component) {
            super(GarverenGUIConstants.get("MENU_NETWORK_belief_bar_notation_scientific"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }

        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // This is a static flag shared by all painters. Repainting the main frame redraws
            // every open network in scientific notation.
            BeliefBarNodePainter.forceScientific = true;
            Garveren.mainFrame.repaint();
        }
    } //MENU_NETWORK_belief_bar_notation_scientific


    /** Link popup menu */

    static class POPUP_MENU_Link_mode extends GarverenAction {

        public POPUP_MENU_Link_mode(String buttonIconLocation,
                                    JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                   + GarverenIcons.EMPTY.getValue()),
                  null, component);
        }
            
        /**
         * Handles the help key only; the mode is set by entries such as
         * POPUP_MENU_Link_mode_NormalAction.
         */
        public void actionPerformed(ActionEvent e) {
             super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
        }
    } // POPUP_MENU_Link_mode
            
    static class POPUP_MENU_Link_mode_NormalAction extends GarverenAction {
        Link link;

        public POPUP_MENU_Link_mode_NormalAction(Link link,
                                                 String buttonIconLocation,
                                                 JComponent component) {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode_normal"),
                  GarverenGUIConstants.readImageIcon(buttonIconLocation 
                                                  + GarverenIcons.LINK_MODE_NORMAL.getValue()),
                  null, component);
            this.link = link;
        }

        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (super.isHelpKeyPressed()) {
                return;
            }
            // A failing setMode is reported, and the panel is repainted in any case.
            try {
                // 0: normal link mode
                link.setMode(0);            
            } catch (Exception exc) {
                new GarverenGUIError(exc);
            }
            Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
        }
    } // POPUP_MENU_Link_mode_NormalAction

    static class POPUP_MENU_Link_mode_SplineAction extends GarverenAction {
        Link link;
        public POPUP_MENU_Link_mode_SplineAction(Link link, String href, JComponent source) {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode_splines"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.LINK_MODE_SPLINE.getValue()),
                    null,
                    source);
            this.link = link;
        }
        public void actionPerformed(ActionEvent ae) {
            // The base handler runs first. If the help key is pressed, the action stops there and
            // the behaviour below is skipped. Every action here that calls the base follows this
            // same order.
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            try {
                // spline link mode
                link.setMode(1);
            }
            catch (Exception ex)
            {
            // The panel is repainted even when setting the mode failed.
            new GarverenGUIError(ex);
            }
            Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
        }
    }

    static class POPUP_MENU_Link_mode_EdgeAction extends GarverenAction {
        Link link;
        public POPUP_MENU_Link_mode_EdgeAction(Link link, String href, JComponent source) {
            super(GarverenGUIConstants.get("POPUP_MENU_Link_mode_edge"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.LINK_MODE_EDGE.getValue()),
                    null,
                    source);
            this.link = link;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            try {
                // edge link mode
                link.setMode(2);
            }
            catch (Exception ex)
            {
            new GarverenGUIError(ex);
            }
            Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().repaint();
        }
    }

    static class POPUP_MENU_Change_Interface_PlacementAction extends GarverenAction {
        LinkedList<Node> nodes;
        public POPUP_MENU_Change_Interface_PlacementAction(LinkedList<Node> nodes, String href, JComponent source) {
            super(GarverenGUIConstants.get("POPUP_MENU_Change_Interface_Placement"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.nodes = nodes;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;

            for(Node n : nodes){
            	// Nodes that are not instance nodes are skipped, so a mixed selection still works.
            	if (n instanceof InstanceNode)
            		n.panel.swapInterfaceNodePlacement((InstanceNode)n);
            }
        }
    }

    /**
     * Defines no behaviour of its own, only its label and icon.
     */
    static class MONITOR_POPUP_Set_Display_Mode extends GarverenAction {
        public MONITOR_POPUP_Set_Display_Mode(String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Display_Mode"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
        }
    }

    static class MONITOR_POPUP_Set_Display_Mode_Normal extends GarverenAction {
        BeliefMonitor monitor;
        public MONITOR_POPUP_Set_Display_Mode_Normal(BeliefMonitor monitor, String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Normal"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.monitor = monitor;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // normal display mode
            monitor.setDisplayMode(0);
            // The repaint makes the new mode show at once.
            monitor.repaint();
        }
    }

    static class MONITOR_POPUP_Set_Display_Mode_Delta_Relative extends GarverenAction {
        BeliefMonitor monitor;
        public MONITOR_POPUP_Set_Display_Mode_Delta_Relative(BeliefMonitor monitor, String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Delta_Relative"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.monitor = monitor;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // relative delta display mode
            monitor.setDisplayMode(2);
           monitor.repaint();
        }
    }

    static class MONITOR_POPUP_Set_Display_Mode_Delta_Absolute extends GarverenAction {
        BeliefMonitor monitor;
        public MONITOR_POPUP_Set_Display_Mode_Delta_Absolute(BeliefMonitor monitor, String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Delta_Absolute"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.monitor = monitor;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // absolute delta display mode
            monitor.setDisplayMode(1);
            monitor.repaint();
        }
    }

    static class MONITOR_POPUP_Set_Display_Mode_Mixed extends GarverenAction {
        BeliefMonitor monitor;
        public MONITOR_POPUP_Set_Display_Mode_Mixed(BeliefMonitor monitor, String href, JComponent source) {
            super(GarverenGUIConstants.get("MONITOR_POPUP_Mixed"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
                    null,
                    source);
            this.monitor = monitor;
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // mixed display mode
            monitor.setDisplayMode(3);
            monitor.repaint();
        }
    }

    static class LOG_VIEW_Print_LogAction extends GarverenAction {
        COM.garveren.HGUI.LogFileView log;
        public LOG_VIEW_Print_LogAction(COM.garveren.HGUI.LogFileView log, String href, JComponent source) {
            super(GarverenGUIConstants.get("LOG_VIEW_Print_Log"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.PRINT.getValue()),
                    null,
                    source);
            this.log = log;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("LOG_VIEW_Print_Log_LONG_DESC"));
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            GarverenGUIFrame frame = Garveren.mainFrame;
            Printer printer = new Printer(frame);
            // Packing first gives the dialog its preferred size, which the centering below needs.
            // For example, a 1000 wide frame and a 400 wide dialog give x = 300, measured from the
            // frame's left edge.
            printer.pack();
            int x = frame.getWidth() / 2 - printer.getPreferredSize().width / 2;
            int y = frame.getHeight() / 2 - printer.getPreferredSize().height / 2;
            printer.setLocation(frame.getX() + x, frame.getY() + y);
            try {
                printer.printText(log.getActiveView().getText(),frame.getSelectedNetworkFrame());
                // Reported to the status bar only when printing did not throw.
                GarverenGUIEventHandler.resultDescToStatusBar(this);
            }
            catch (Exception ex) {
            new GarverenGUIError(ex);
            }
        }
    }

    static class MENU_Data_ConnectToLocalDB extends GarverenAction {
        private GarverenGUIFrame guiFrame;
        public MENU_Data_ConnectToLocalDB(String description, String longDescription, String href, final JComponent source) {
            super(description,
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.DATABASE.getValue()),
                GarverenHelpConstants.HELP_FILE_data_frame_sql,
                    source);
            putValue(LONG_DESCRIPTION, longDescription);
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            DataSet data = null;
            try {
                // If construction fails, the error is shown and data is still null when the frame
                // is created below.
                data = new DataSet();
            }
            catch (ExceptionGarveren ex) {
            new GarverenGUIError(ex);
            }
            GarverenGUIFrame.getInstance().createAndAddDataMatrixFrame(data,
                    GarverenGUIConstants.get("AW_Data_database_connection"),
                    false, true);
        }
    }


    static class MENU_NETWORK_Node_Locator_Toggle extends GarverenAction {
        public MENU_NETWORK_Node_Locator_Toggle(String href, JComponent source) {
            super("",
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.SEARCH.getValue()),
                    GarverenHelpConstants.HELP_FILE_node_locator,
                    source);
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Node_Locator_LONG_DESC"));
        }
        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) return;
            // Passes the opposite of the frame's current showingNodeSelector, so each call
            // switches the locator on or off.
            Garveren.mainFrame.getSelectedNetworkFrame().showNodeLocator(
                    !Garveren.mainFrame.getSelectedNetworkFrame().showingNodeSelector);
        }
    }

    public static class MENU_VIEW_ZOOM_CUSTOM_Action extends GarverenAction {
        private final GarverenGUIFrame guiFrame;
        private final boolean smallPercentage;
        private final boolean zoomIn;
        private final String longDescription;

        public MENU_VIEW_ZOOM_CUSTOM_Action(final GarverenGUIFrame guiFrame, final String iconName, final boolean smallPercentage,
                final boolean zoomIn, final JComponent source) {
            super(
                    "",
                    GarverenGUIConstants.readImageIcon(iconName + (zoomIn ? GarverenIcons.ZOOM_IN.getValue() : GarverenIcons.ZOOM_OUT.getValue())),
                    GarverenHelpConstants.HELP_FILE_zoom,
                    source);
            // Four text keys cover the four combinations of direction and step size.
            if (zoomIn) {
                if (smallPercentage) {
                    longDescription = GarverenGUIConstants.get("ZOOM_IN_SMALL_PERCENTAGE");
                } else {
                    longDescription = GarverenGUIConstants.get("ZOOM_IN");
                }
            } else {
                if (smallPercentage) {
                    longDescription = GarverenGUIConstants.get("ZOOM_OUT_SMALL_PERCENTAGE");
                } else {
                    longDescription = GarverenGUIConstants.get("ZOOM_OUT");
                }
            }
            putValue(LONG_DESCRIPTION, longDescription);
            this.guiFrame = guiFrame;
            this.smallPercentage = smallPercentage;
            this.zoomIn = zoomIn;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed()) {
                return;
            }

            final GarverenNetworkFrame netFrame = guiFrame.getSelectedNetworkFrame();
            // The zoom pane is created with the selected network frame and is not kept here.
            new ZoomingPane(netFrame, zoomIn, smallPercentage);
            GarverenGUIEventHandler.resultDescToStatusBar(this);
        }

    }
    
    public static class MENU_HELP_Shortcut extends GarverenAction {
        GarverenGUIFrame guiFrame;
        
        public MENU_HELP_Shortcut(GarverenGUIFrame guiFrame, String iconName, 
                JComponent source) 
        {
            super(GarverenGUIConstants.get("SHORTCUTS"),
            GarverenGUIConstants.readImageIcon(iconName + GarverenIcons.HELP.getValue()),
            null,
            source);
            this.guiFrame = guiFrame;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed())
            return;
            ShortcutPane sp = new ShortcutPane();
            sp.setLocation(guiFrame.getX() + (guiFrame.getWidth() / 2
            - 180), guiFrame.getY() + (guiFrame.getHeight() / 2 - 225));
            // The location is set from the main frame's position and size before packing. The
            // fixed offsets move the pane left of and above the frame's center.
            sp.pack();
            sp.setVisible(true);
        }
    }

    public static class ShowUniqueValuesInDataFrame extends GarverenAction 
    {

        GarverenGUIFrame guiFrame;
        HashMap<String,ArrayList<String>> uniqueValues;
        /**
         * An action that shows the unique values of each column in a new data frame
         * @param source 
         */
        public ShowUniqueValuesInDataFrame(GarverenGUIFrame guiFrame, String iconName,
        JComponent source, HashMap<String,ArrayList<String>> uniqueValues) {
            // Takes the column names and their value lists as given when the action is built.
            // Later changes to that map are seen only if the caller passes the same map object.
            super(GarverenGUIConstants.get("DATA_MATRIX_Show_Unique_Values_column"),
            GarverenGUIConstants.readImageIcon(iconName + GarverenIcons.HELP.getValue()),
            null,
            source);
            this.guiFrame = guiFrame;
            this.uniqueValues = uniqueValues;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed())
                return;

            try {
                DataSet newDataMatrix = new DataSet();
                // A lambda may only capture effectively final locals, so the running maximum is
                // kept in a field of a small local object the lambda can still change.
                class UniqueValueCounter{int largestUniqueValues = 0;}
                UniqueValueCounter cnt = new UniqueValueCounter();
                
                uniqueValues.values().forEach(uniqueValuesPerVar -> {
                    int uniqueValuesCnt = 0;
                    for(int i = 0; i < uniqueValuesPerVar.size(); i++)
                    {
                        uniqueValuesCnt++;
                    }
                    if(uniqueValuesCnt > cnt.largestUniqueValues)
                        cnt.largestUniqueValues = uniqueValuesCnt;
                });
                
                // One row per value of the longest list, so every column fits. For lists of sizes
                // 3, 5 and 2 this adds 5 rows, and the shorter columns leave their trailing cells
                // unset. An empty map gives no rows and no columns.
                for(int i = 0; i < cnt.largestUniqueValues; i++)
                {
                    newDataMatrix.newRow();
                }
                
                // HashMap iteration order decides the column order, so it need not match the order
                // in which the values were collected.
                for(Map.Entry<String,ArrayList<String>> entry : uniqueValues.entrySet()) {
                    long cId = newDataMatrix.newColumn(entry.getKey());
                    int cnt2 = 0;
                    // Values go into rows 0, 1, 2 and so on, which always stay below the row count
                    // made above.
                    for(String uv : entry.getValue()){
                        newDataMatrix.setDataItem(cnt2, cId, uv);
                        cnt2++;
                    }
                }
                
                guiFrame.createDataMatrixFrameUniqueValues(newDataMatrix, 
                        GarverenGUIConstants.get("DATA_MATRIX_Unique_Values_column"), true, false);
            } catch (ExceptionGarveren ex) 
            {
                // On failure only the stack trace is printed and no frame is opened.
                ex.printStackTrace();
            }
        }
    }
    
    
    public static class CreateSummary extends GarverenAction 
    {
        GarverenGUIFrame guiFrame;
        DataSet dataset;
        ArrayList<IPlotColumn> columns;
        JTextArea text;
        
        /**
         * An action that writes a summary of the dataset and its columns into the text area
         * @param source 
         */
        public CreateSummary(GarverenGUIFrame guiFrame, String iconName, JComponent source, JTextArea text, DataSet dataset,
                ArrayList<IPlotColumn> columns) {
            // Works on the dataset and column list given when the action is built and writes to
            // that text area on every run.
            super(GarverenGUIConstants.get("DATA_MATRIX_Compute_Summary"),
            GarverenGUIConstants.readImageIcon(iconName + GarverenIcons.HELP.getValue()),
            null,
            source);
            this.guiFrame = guiFrame;
            this.dataset = dataset;
            this.columns = columns;
            this.text = text;
        }

        public void actionPerformed(ActionEvent ae) {
            super.actionPerformed(ae);
            if (super.isHelpKeyPressed())
                return;
            
            try
            {
                long n_rows = dataset.getNumberOfRows();
                StringBuilder sb = new StringBuilder();
                sb.append("== Dataset ==\n");
                sb.append("Rows: "+ n_rows);
                sb.append('\n');
                sb.append("Columns: "+ columns.size());
                
                // The dataset's full column count. Any surplus over the plot columns is reported
                // as empty columns. For example, 7 dataset columns and 5 plot columns give "+
                // empty columns: 2".
                int emptyColunms = (int)dataset.getNumberOfColumns();
                if(columns.size() != emptyColunms)
                {
                    sb.append('\n');
                    sb.append("+ empty columns: "+ (emptyColunms-columns.size()));
                }
                sb.append("\n\n");
                
                sb.append("== Columns ==\n");
                for(IPlotColumn ipc : columns){
                    sb.append("Name: "+ipc.getName());sb.append('\n');
                    sb.append("Data type: ");
                    // When none of the three checks matches, the line after "Data type: " stays
                    // blank.
                    if(ipc.isNumeric()) sb.append("Number");
                    else if(ipc.isInterval()) sb.append("Interval");
                    else if(ipc.isLabelled()) sb.append("Text label");
                    sb.append('\n');
                    
                    sb.append("Values: "+ipc.values());sb.append('\n');

                    sb.append("Distinct values: ");
                    sb.append(""+ipc.distinctValues());
                    sb.append('\n');
                    
                    sb.append("Missing values: "+ipc.missingValues());sb.append('\n');
                    // The 100.0 makes this a floating point division. For example, 3 missing of 12
                    // rows prints 25.0. With zero rows it prints NaN or Infinity instead of
                    // failing.
                    sb.append("Percentage missing values "+(ipc.missingValues()*100.0/ipc.rows()));
                    sb.append("\n\n");
                    
                }
                
                text.setText(sb.toString());
                
            } catch (ExceptionGarveren ex) 
            {
                // On failure the text area keeps its previous contents.
                ex.printStackTrace();
            }
        }
    }
    
    static class MENU_VIEW_Pan_To_NodeAction extends GarverenAction {
        GarverenGUIFrame guiFrame;
        GarverenNetworkFrame projectFrame = null;

        public MENU_VIEW_Pan_To_NodeAction(GarverenGUIFrame guiFrame,
                String href, JComponent source) {
            super(GarverenGUIConstants.get("MENU_VIEW_Pan_To_Node"),
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.EMPTY.getValue()),
            GarverenHelpConstants.HELP_FILE_pan_to_node,
                    source);
            this.guiFrame = guiFrame;
            putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_VIEW_Pan_To_Node_LONG_DESC"));
        }

        /**
         * Unlike the other actions, this one neither calls the base handler nor checks the help
         * key.
         */
        public void actionPerformed(ActionEvent ae) {
            projectFrame = guiFrame.getSelectedNetworkFrame();
            LinkedList<Node> selectedNodes = projectFrame.getNetworkPanel().getSelectedNodes();
            
            // Needs at least one selected node. LinkedList.getFirst throws NoSuchElementException
            // on an empty selection. Only the first node is used.
            Node node = selectedNodes.getFirst();
            Rectangle nodeBounds = node.getBoundingBox(true);
                    
            // Rectangle.getLocation returns a new Point, so moving it below leaves nodeBounds
            // unchanged.
            Point point = nodeBounds.getLocation();
            
            int x = point.x;
            int y = point.y;
            
            Rectangle visibleRect = projectFrame.getNetworkScroller().getVisibleRect();
            // Only the size of the visible area is used, not its position. For example, a node at
            // x = 500 with width 40 in an 800 wide view gives 500 - (400 - 20) = 120. With the
            // view scrolled to 120, the node's center at 520 sits in the middle.
            int visibleX = visibleRect.width;
            int visibleY = visibleRect.height;
            
            // center the first selected node in the visible area
            x -= (visibleX / 2) - (nodeBounds.width / 2);
            y -= (visibleY / 2) - (nodeBounds.height / 2);
            
            point.setLocation(x,y);
            projectFrame.scrollTo(point);
        }
    }

    public static class DATA_PLOT_Open_Zoom_Dialog extends GarverenAction {
        JDialog zoomMenu;
        public DATA_PLOT_Open_Zoom_Dialog(String href, JComponent source, JDialog zoomMenu) {
            super("Zoom",
                    GarverenGUIConstants.readImageIcon(href+GarverenIcons.ZOOM_IN.getValue()),
                    GarverenHelpConstants.HELP_FILE_Data_Analysis,
                    source);
            this.zoomMenu = zoomMenu;
            putValue(LONG_DESCRIPTION, "Open plot zoom panel");
        }
        /**
         * No base call and no help key check, so the dialog opens even while help is requested.
         */
        public void actionPerformed(ActionEvent ae) {
            zoomMenu.setVisible(true);
        }
    }
    
}
