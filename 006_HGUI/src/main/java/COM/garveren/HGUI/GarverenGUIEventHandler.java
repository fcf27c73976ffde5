package COM.garveren.HGUI;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

/**
 * This class handles all major menu and toolbar events. All events excluding popup menu
 * events are stored in this container class, which is created and referenced to from
 * the GarverenGUIFrame class.
 * You'll notice that there is a structure to the creation of the actions, and that certain
 * things are duplicated.  Either way you'll have to add them to the EventHandler,
 * and create the menu/toolbar items in GarverenGUIFrame.
 *
 */
public class GarverenGUIEventHandler {
	/** Pointer to the creating GUIFrame **/
	protected GarverenGUIFrame guiFrame;
	
	
	/** Pointer to the creating ProjectFrame **/
	protected GarverenProjectFrame projectFrame;
	
	/**
	 * Each constructor sets only one of the two frame fields, and the other stays null.
	 */
	public GarverenGUIEventHandler(GarverenGUIFrame guiFrame) {
		this.guiFrame = guiFrame;
	}
	public GarverenGUIEventHandler(GarverenProjectFrame projectFrame) {
		this.projectFrame = projectFrame;
	}
	
	
	
	
	/**
	 * Base action for the menu and toolbar items.  It provides an hourglass cursor
	 * while a long-running action is in progress.
	 */
	static class GarverenAction extends AbstractAction {
		/** A program-friendly name to use as a trigger in other actions **/
		String name;

		/** Constant cursor and mask **/
		Image cursorImage = GarverenGUIConstants.HOURGLASS_CURSOR_IMAGE;
		/**
		 * The hot spot at (0, 0) makes the top-left pixel of the hourglass image the point that
		 * registers clicks.
		 */
		Point hotSpot = new Point(0, 0);
		/**
		 * Built as a field initializer, so every action instance makes its own hourglass cursor,
		 * and Garveren.toolkit must already be set before any action is constructed.
		 */
		Cursor hourglassCursor =
		Garveren.toolkit.createCustomCursor(
		cursorImage,
		hotSpot,
		"HOURGLASS Cursor");
		Cursor defaultCursor = Cursor.getDefaultCursor();
	
		/** Constructor**/
		public GarverenAction(String s) {
			super(s);
		}
		/** Constructor**/
		public GarverenAction(String s, ImageIcon i) {
			super(s, i);
		}
		/**
		 * Indicates that all further processing is to be initialized by subclasses
		 */
		public void actionPerformed(ActionEvent e) {
		}
	
		/**
		 * Returns the ACTION_COMMAND for this object.
		 */
		public String getActionCommand() {
			return name;
		}
	
		/**
		 * <code>inProgress</code> changes the cursor to HOURGLASS and meant to be called by
		 * subclasses if processing of an action will take a long time.
		 * 
		 * @param commandDesc  - a description of the action
		 *   
		 */
		public void inProgress(String commandDesc) {
			// The hourglass goes on the main frame and on every project frame it returns, so it
			// shows whichever window the pointer is over. Garveren.mainFrame must be a GarverenGUIFrame
			// here, or the cast throws.
			Garveren.mainFrame.setCursor(hourglassCursor);
			for (GarverenProjectFrame frame : ((GarverenGUIFrame) (Garveren.mainFrame)).getProjectFrames())
				frame.setCursor(hourglassCursor);
		}
		/**
		 * <code>completed</code> changes the cursor from HOURGLASS to DEFAULT
		 * 
		 * @param commandDesc - a description of the action.
		 */
		public void completed(String commandDesc) {
			// Undoes inProgress on the same set of frames. Each inProgress call needs a matching
			// completed call, or the hourglass stays up.
			Garveren.mainFrame.setCursor(defaultCursor);
			GarverenGUIFrame guiFrame = (GarverenGUIFrame) (Garveren.mainFrame);
			for (GarverenProjectFrame frame : guiFrame.getProjectFrames())
				frame.setCursor(defaultCursor);
		}

	}
	
	
	
	//	******************************************FILE MENU**********************************************//
	
	/** 
	 * Creates a new window (an empty project).
	 */
	static class MENU_FILE_NewAction extends GarverenAction {
		/**
		 * As a static nested class this action cannot reach the outer handler's guiFrame field, so
		 * it keeps its own reference, set once in the constructor.
		 */
		private GarverenGUIFrame guiFrame;
		public MENU_FILE_NewAction(GarverenGUIFrame guiFrame) { 
			super(GarverenGUIConstants.get("MENU_FILE_New"), // Name
				new ImageIcon(ClassLoader.getSystemResource("icons/new.gif"))); //icon
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_New_LONG_DESC")); //Long Description
			this.guiFrame = guiFrame;
		}
		public void actionPerformed(ActionEvent e) {
			guiFrame.createProjectFrame();
			resultDescToStatusBar(this);
		}
	}

	/** Creates open dialog **/
	static class MENU_FILE_OpenAction extends GarverenAction {
		GarverenGUIFrame guiFrame;
		public MENU_FILE_OpenAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_FILE_Open"), // Name
				new ImageIcon(ClassLoader.getSystemResource("icons/open.gif"))); //icon
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Open_LONG_DESC")); //Long Description
			this.guiFrame = guiFrame;
		}
		public void actionPerformed(ActionEvent e) {
			// With no recent file the loader is built without a starting file. Otherwise the
			// dialog can start from the recent one.
			File mostRecentFile = guiFrame.getMostRecentFile();
			GarverenFileLoader FC = (mostRecentFile==null)?
				new GarverenFileLoader(0, 1):
				new GarverenFileLoader(0, mostRecentFile, 1);
	
			// A fresh JFrame is the dialog's parent rather than the main window.
			JFrame dialogOwner = new JFrame();
			int returnValue = FC.showOpenDialog(dialogOwner);
			dialogOwner.dispose();
			//If the user cancelled the dialog or it errored out, don't continue
			if (returnValue != JFileChooser.APPROVE_OPTION) {
				// Nothing has been changed yet, so returning here leaves the cursor and status bar
				// as they were.
				return;
			}
	
			// The hourglass is set only after the dialog is approved, so cancelling never changes
			// the cursor.
			inProgress(GarverenGUIConstants.get("MENU_FILE_Open_Tip"));
			File fileSelected = FC.getSelectedFile();
			int i = 0;
			// OutOfMemoryError is an Error, not an Exception, so it needs its own catch. The
			// Exception catch below would not see it.
			try {	//catch an OutOfMemoryError, if it occurs
				boolean newFiles = guiFrame.createProjectFrames(fileSelected);
				// completed is called here when createProjectFrames returns normally. Both catch
				// blocks call it too before reporting the problem.
				completed(GarverenGUIConstants.get("MENU_FILE_Open_Tip"));
				// The status bar is updated only when createProjectFrames reports that frames were
				// added.
				if (newFiles)
					resultDescToStatusBar(this, ": " + fileSelected.getPath());
			} catch (OutOfMemoryError omem) {
				completed(GarverenGUIConstants.get("MENU_FILE_Open_Tip"));
				new GarverenGUIError(omem.getMessage() + GarverenGUIConstants.get("str_jvm_ran_out_of_mem"));
			} catch (Exception up) {
				completed(GarverenGUIConstants.get("MENU_FILE_Open_Tip"));
				new GarverenGUIError(up);
			}
		}
	}
	
	/**
	 * Saves the selected project to file.
	 */
	static class MENU_FILE_SaveAction extends GarverenAction {
		GarverenGUIFrame guiFrame;
		public MENU_FILE_SaveAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_FILE_Save"), // Name
				new ImageIcon(ClassLoader.getSystemResource("icons/save.gif"))); //icon
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_LONG_DESC")); //Long Description
		}
		public void actionPerformed(ActionEvent e) {
			// Needs the desktop's selected frame to be a GarverenProjectFrame. This lookup and the
			// getNetworkPanel call sit outside the try block.
			GarverenProjectFrame selectedFrame = 
				(GarverenProjectFrame)guiFrame.desktop.getSelectedFrame();

			NetworkPanel networkPanel = selectedFrame.getNetworkPanel();
			boolean result = false;
			try {
				String oldName = selectedFrame.getTitle();
				// Only a return value of 1 counts as a saved file. Any other value skips the
				// unsaved-flag reset, the rename and the status message.
				result = (selectedFrame.saveFile(3)==1);
	
				if (result) {
					// The panel is read again after the save instead of reusing the one taken
					// before it.
					networkPanel = selectedFrame.getNetworkPanel();	
					networkPanel.containsUnsavedChanges(false);
					String newTitle = selectedFrame.getTitle();
					// The title is compared before and after the save because saving may change
					// it. windowRenamed takes the new title first and the old title second.
					if (!newTitle.equals(oldName)) 
						guiFrame.windowRenamed (newTitle, oldName);
				
					resultDescToStatusBar(this, " in file " + selectedFrame.getFileName());
					networkPanel.respawnCDVT();
				}
			} catch (Exception y) { new GarverenGUIError(y); }
		}
	}

	/**
	 * saves all frames in this GarverenGUIFrame.
	 */
	static class MENU_FILE_SaveAllAction extends GarverenAction {
		public MENU_FILE_SaveAllAction() {
			super(GarverenGUIConstants.get("MENU_FILE_SaveAll"), // Name
			new ImageIcon(ClassLoader.getSystemResource("icons/saveAll.gif")));
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_SaveAll_LONG_DESC")); //Long Description
		}
		public void actionPerformed(ActionEvent e) {
			GarverenGUIFrame appFrame = (GarverenGUIFrame)Garveren.mainFrame;
			// On success the result goes to the status bar. Otherwise the status bar is cleared
			// instead of showing a result.
			if (appFrame.saveAll())
				resultDescToStatusBar(this);
			else
				Garveren.mainFrame.getStatusBar().clear();
		}
	}

	/** 
	 * Saves specified project to a specified location.
	 */
	static class MENU_FILE_Save_AsAction extends GarverenAction {
		GarverenGUIFrame guiFrame = null;
		public MENU_FILE_Save_AsAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_FILE_Save_As"),// Name
				new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif"))); //icon
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_As_LONG_DESC")); //Long Description
		}
		public void actionPerformed(ActionEvent e) {
			GarverenProjectFrame selectedFrame =
				(GarverenProjectFrame)this.guiFrame.desktop.getSelectedFrame();
			String oldName = selectedFrame.getTitle();
	
			// Same success rule as Save: only 1 clears the unsaved flag and updates the title and
			// status bar. Unlike Save, nothing here is wrapped in a try block.
			if (selectedFrame.saveFile(6) == 1) {
				selectedFrame.getNetworkPanel().containsUnsavedChanges(false);
				// The Windows check on the next lines matches any os.name containing "win" in any
				// letter case.
				String newTitle = selectedFrame.getTitle();
				if (!newTitle.equals(oldName))
					guiFrame.windowRenamed(newTitle, oldName);
	
				// On Windows, the log reader is updated to the newly saved file.
				if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0)
				 selectedFrame.updateLogReader();
				resultDescToStatusBar(this, " in file " + selectedFrame.getFileName());
	
			}
	
		}
	}

	/**
	 * Saves the selected class collection to file 
	 */
	static class MENU_FILE_Save_ClassCollectionAction extends GarverenAction {
		GarverenGUIFrame guiFrame = null;
		public MENU_FILE_Save_ClassCollectionAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection"), // Name
				new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif"))); //icon
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_LONG_DESC")); //Long Description
		}
		public void actionPerformed(ActionEvent e) {
			// Saves to the collection's current file. The Save As action passes null to the same
			// method instead.
			guiFrame.saveClassCollection(guiFrame.classCollectionFile);
		}
	}
	
	/** 
	 * Saves the selected class collection to a new file, prompting user for filename.
	 */
	static class MENU_FILE_Save_ClassCollection_AsAction extends GarverenAction {
		GarverenGUIFrame guiFrame = null;
		public MENU_FILE_Save_ClassCollection_AsAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_As"),// Name
				new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif"))); //icon
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_ClassCollection_As_LONG_DESC")); //Long Description
		}
		public void actionPerformed(ActionEvent e) {
			// Passing null is the only difference from the plain Save Class Collection action.
			guiFrame.saveClassCollection(null);
		}
	}
	
	/**
	 * Closes the class collection frame in question
	 */
	static class MENU_FILE_Close_ClassCollectionAction extends GarverenAction {
		GarverenGUIFrame guiFrame = null;
		public MENU_FILE_Close_ClassCollectionAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_FILE_Close_ClassCollection"), // Name
				new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif"))); //icon
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Close_ClassCollection_LONG_DESC")); //Long Description
		}
		public void actionPerformed(ActionEvent e) {
			guiFrame.closeCurrentClassCollectionFrames();
		}
	}
	
	/**
	 * Closes the selected project frame
	 */
	static class MENU_FILE_CloseAction extends GarverenAction {
		GarverenGUIFrame guiFrame;
		public MENU_FILE_CloseAction(GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_FILE_Close"), // Name
				new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif"))); //icon
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Close_LONG_DESC")); //Long Description
		}
		public void actionPerformed(ActionEvent e) {
			GarverenProjectFrame selectedFrame =
				(GarverenProjectFrame)this.guiFrame.desktop.getSelectedFrame();
			// A result of 1 leaves the window open. Any other value goes on to doCloseWindow, and
			// a failure there is reported under a fixed message rather than the exception text.
			int result = selectedFrame.closeWindow(false, 0);
			if (result != 1) {
				try {
					selectedFrame.doCloseWindow();
					resultDescToStatusBar(this);
	
				} catch (Exception y) {
					new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_close_window"));
				}
			}
		}
	}
	
	static class MENU_FILE_Structural_LearningAction extends GarverenAction {
		GarverenGUIFrame guiFrame;
		public MENU_FILE_Structural_LearningAction (GarverenGUIFrame guiFrame) {
			super(GarverenGUIConstants.get("MENU_FILE_Structural_Learning"), // Name
				new ImageIcon(ClassLoader.getSystemResource("icons/structlearning.gif"))); //icon
			this.guiFrame = guiFrame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Structural_Learning_LONG_DESC")); //Long Description
		}
		public void actionPerformed(ActionEvent e) {
			StructuralLearningSetupPane slsp = new StructuralLearningSetupPane(guiFrame);
			// Centers the pane on the frame. For example, a 1000-wide frame and a 400-wide pane
			// give 500 - 200 = 300, added to the frame's x position. The preferred size is read
			// before pack is called.
			int width = (guiFrame.getWidth() / 2) - (slsp.getPreferredSize().width / 2);
			int height = (guiFrame.getHeight() / 2) - (slsp.getPreferredSize().height / 2);
			slsp.setLocation(guiFrame.getX() + width, guiFrame.getY() + height);
			slsp.pack();
			slsp.setVisible(true);
			resultDescToStatusBar(this);
		}
	}
	
	
	
	// 	******************************** FILE PRINT MENU ********************************
	/** 
	 * Printing to a BMP file.
	 */
	static class MENU_FILE_Save_To_BMP extends GarverenAction
	{
		public MENU_FILE_Save_To_BMP()
		{
		super(GarverenGUIConstants.get("MENU_FILE_Save_To_BMP"),
						new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_To_BMP_LONG_DESC"));
		}
	}
	
	/**
	 * Saves the network nodes to an image file.
	 */
	static class MENU_FILE_Save_Network_To_BMPAction extends GarverenAction
	{
		public MENU_FILE_Save_Network_To_BMPAction()
		{
		super(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP"),
						new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
		putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP_LONG_DESC"));
		}
	
		public void actionPerformed(ActionEvent e) {
			// The selected project frame is fetched before the dialog opens and is used after it
			// closes.
			GarverenProjectFrame selectedFrame = Garveren.mainFrame.getSelectedProjectFrame();
			GarverenFileLoader FC =
			new GarverenFileLoader(8, 5);
			int returnValue = FC.showSaveDialog(Garveren.mainFrame);
	
			//If the user approved, then continue on
			if (returnValue == JFileChooser.APPROVE_OPTION) {
			NetworkPanel np = selectedFrame.getNetworkPanel();
			// The include-monitors flag is set on the panel before export and is left set
			// afterwards. Exports that don't set it, such as the probabilities one, see whatever
			// value was set last.
			np.setIncludeMonitors(false);
			(new ImageExporter(np, FC.getSelectedFile(), 0)).start();
			resultDescToStatusBar(this, ": " + FC.getSelectedFile().getPath());
			}
			else
			return;
		}
	}
	
	
	/** 
	 * Saves the network nodes with monitors to an image file.
	 */
	static class MENU_FILE_Save_Network_To_BMP_W_MonitorsAction extends GarverenAction {
		
		public MENU_FILE_Save_Network_To_BMP_W_MonitorsAction() {
			super(GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP_W_Monitors"),
							new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Network_To_BMP_LONG_DESC"));
		}
	
		public void actionPerformed(ActionEvent e) {
			GarverenProjectFrame selectedFrame = Garveren.mainFrame.getSelectedProjectFrame();
			GarverenFileLoader FC = 
				new GarverenFileLoader(8, 5);
	
			int returnValue = FC.showSaveDialog(Garveren.mainFrame);
	
			//If the user approved, then continue on
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				NetworkPanel np = selectedFrame.getNetworkPanel();
				// Same as the plain network export except that monitors are included, and the flag
				// stays true on the panel afterwards.
				np.setIncludeMonitors(true);
				(new ImageExporter(np, FC.getSelectedFile(), 0)).start();
				resultDescToStatusBar(this, ": " + FC.getSelectedFile().getPath());
	
			}
			else
				return;
		}
	}
	
	
	/** 
	 * Prints table image to bmp file.
	 */
	static class MENU_FILE_Save_Tables_To_BMPAction extends GarverenAction
	{
		public MENU_FILE_Save_Tables_To_BMPAction()
		{
			super(GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_BMP"),
				new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Tables_To_BMP_LONG_DESC"));
		}
		public void actionPerformed(ActionEvent e) {
			GarverenProjectFrame selectedFrame = Garveren.mainFrame.getSelectedProjectFrame();
			GarverenFileLoader FC = 
				new GarverenFileLoader(8, 5);
	
			int returnValue = FC.showSaveDialog(Garveren.mainFrame);
	
			//If the user approved, then continue on
			if (returnValue == JFileChooser.APPROVE_OPTION) {
			(new ImageExporter(selectedFrame.tablePanel, FC.getSelectedFile())).start();
			resultDescToStatusBar(this, ": " + FC.getSelectedFile().getPath());
			}
			else 
			return;
		}
	}
	
	/**
	 * Prints image of probabilities to a bmp file.
	 */
	static class MENU_FILE_Save_Probabilities_To_BMPAction extends GarverenAction {
		public MENU_FILE_Save_Probabilities_To_BMPAction() {
			super(GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP"),
				new ImageIcon(ClassLoader.getSystemResource("icons/empty.gif")));
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Save_Probabilities_To_BMP_LONG_DESC"));
		}
		public void actionPerformed(ActionEvent e) {
			GarverenProjectFrame selectedFrame = Garveren.mainFrame.getSelectedProjectFrame();
			GarverenFileLoader FC = 
				new GarverenFileLoader(8, 5);
	
			int returnValue = FC.showSaveDialog(Garveren.mainFrame);
	
			//If the user approved, then continue on
			if (returnValue == JFileChooser.APPROVE_OPTION) {
				(new ImageExporter(selectedFrame.getNetworkPanel(), FC.getSelectedFile(), true)).start();
				resultDescToStatusBar(this, ": " + FC.getSelectedFile().getPath());
			}
			else 
				return;
		}
	}
	
	
	
	
	
	//	******************************** FILE MENU CONT. ********************************
	
	/**
	 * Prints the network.
	 */
	static class MENU_FILE_Print_NetworkAction extends GarverenAction
	{
	 NetworkPanel networkPanel = null;
	 /**
	  * When true, the panel given to the constructor is always printed. When false, the selected
	  * project frame's panel is looked up again on each action.
	  */
	 boolean staticPanel = false;
	 public MENU_FILE_Print_NetworkAction()
	 {
			super(GarverenGUIConstants.get("MENU_FILE_Print_Network"),
			new ImageIcon(ClassLoader.getSystemResource("icons/print.gif")));
	
			putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Network_LONG_DESC"));
	 }
	 public MENU_FILE_Print_NetworkAction(NetworkPanel np)
	 {
	  super(GarverenGUIConstants.get("MENU_FILE_Print_Network"),
	  new ImageIcon(ClassLoader.getSystemResource("icons/print.gif")));
	  staticPanel = true;
	  networkPanel = np;
	  putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Network_LONG_DESC"));
	 }
	
	 public void actionPerformed(ActionEvent e) {
		GarverenGUIFrame appFrame = (GarverenGUIFrame)Garveren.mainFrame;
		Printer p = new Printer(appFrame);
	
		// Same centering as the other print actions, but no pack is called before the preferred
		// size is read.
		int width = (appFrame.getWidth() / 2) - (p.getPreferredSize().width / 2);
		int height = (appFrame.getHeight() / 2) - (p.getPreferredSize().height / 2);
		p.setLocation(appFrame.getX() + width, appFrame.getY() + height);
			
	  // The lookup happens at action time, so the printout follows whichever project frame is
	  // selected at that moment.
	  if (!staticPanel) networkPanel = appFrame.getSelectedProjectFrame().getNetworkPanel();
		p.printNetwork(networkPanel);
		resultDescToStatusBar(this);
	 }
	}
	
	
	
	/**
	 * Prints tables array view.
	 */
	static class MENU_FILE_Print_Node_TableAction extends GarverenAction
	{
		public MENU_FILE_Print_Node_TableAction()
		{
		super(GarverenGUIConstants.get("MENU_FILE_Print_Node_Table"),
						new ImageIcon(ClassLoader.getSystemResource("icons/printnodetable.gif")));
		putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Node_Table_LONG_DESC"));
		}
	
		public void actionPerformed(ActionEvent e) {
		GarverenGUIFrame appFrame = (GarverenGUIFrame)Garveren.mainFrame;
			
		Printer p = new Printer(appFrame);
		// pack comes before the preferred size is read, so the centering uses the laid-out size.
		p.pack();
	
		int width = (appFrame.getWidth() / 2) - (p.getPreferredSize().width / 2);
		int height = (appFrame.getHeight() / 2) - (p.getPreferredSize().height / 2);
		p.setLocation(appFrame.getX() + width, appFrame.getY() + height);
	
		NetworkPanel networkPanel = appFrame.getSelectedProjectFrame().getNetworkPanel();
		p.printTable(networkPanel);
		resultDescToStatusBar(this);
		}
	}
	
	/**
	 * Prints potentials.
	 */
	static class MENU_FILE_Print_ProbabilitiesAction extends GarverenAction
	{
	GarverenGUIFrame guiFrame;
		public MENU_FILE_Print_ProbabilitiesAction(GarverenGUIFrame guiFrame)
		{
		super(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities"),
						new ImageIcon(ClassLoader.getSystemResource("icons/printprobabilities.gif")));
	
			this.guiFrame = guiFrame;
		putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_Probabilities_LONG_DESC"));
		}
		public void actionPerformed(ActionEvent e) {
		Printer p = new Printer(guiFrame);
	
		p.pack();
		int width = (guiFrame.getWidth() / 2) - (p.getPreferredSize().width / 2);
		int height = (guiFrame.getHeight() / 2) - (p.getPreferredSize().height / 2);
		p.setLocation(guiFrame.getX() + width, guiFrame.getY() + height);
	
		NetworkPanel networkPanel = guiFrame.getSelectedProjectFrame().getNetworkPanel();
		p.printProbabilities(networkPanel);
			
		resultDescToStatusBar(this);
	
		}

	}
	
	/**
	 * Prints junction tree.
	 */
	static class MENU_FILE_Print_JunctionTreeAction extends GarverenAction
	{
		JunctionForest junctionForest;
	
		public MENU_FILE_Print_JunctionTreeAction(JunctionForest jf)
		{
		super(GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree"),
						new ImageIcon(ClassLoader.getSystemResource("icons/print.gif")));
		putValue(LONG_DESCRIPTION, GarverenGUIConstants.get("MENU_FILE_Print_JunctionTree_LONG_DESC"));
		junctionForest = jf;
		}
	
		public void actionPerformed(ActionEvent e) {
		// Garveren.mainFrame is the owner because this action holds no frame of its own, only the
		// forest given to it.
		Printer p = new Printer(Garveren.mainFrame);
	
		p.pack();
		int width = (Garveren.mainFrame.getWidth() / 2) - (p.getPreferredSize().width / 2);
		int height = (Garveren.mainFrame.getHeight() / 2) - (p.getPreferredSize().height / 2);
		p.setLocation(Garveren.mainFrame.getX() + width, Garveren.mainFrame.getY() + height);
	
		try {
					// Prints the forest's currently selected tree. Any exception, including one
					// from a null forest, is shown to the user with its message as the single
					// argument.
					p.printJunctionTree(junctionForest.getSelectedTree(), junctionForest.getAncestor());
					resultDescToStatusBar(this);
		} catch (Exception ex) {
			new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_print_ARG0", new String[] {ex.getMessage()}));
		}
	
		}
	}
	

}
