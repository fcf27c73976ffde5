package COM.garveren.HGUI;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.ClassList;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HGUI.ProjectExplorer.ProjectExplorer;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The main frame, containing a JDesktopPane with the child
 * frames (usually <code> GarverenNetworkFrame </code>s).
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class GarverenGUIFrame extends JFrame {

	
	protected JMenu windowsMenu;

	JLongMenu openWindowsMenu = null;
	DefaultListModel windowsListModel = null;

	/** Desktop-Panel that contains the child-frames (GarverenNetworkFrame s) */
	public JDesktopPane desktop;
	private GarverenDesktopManager desktopManager;

	
	/** List of the currently open <code> GarverenNetworkFrame </code>s */
	private static LinkedList<GarverenNetworkFrame> networkFrameList = new LinkedList<GarverenNetworkFrame>();

	private int projectFrameCount = 0;

	// the project used for networks that do not belong to a user project
	private GarverenProject defaultProject = null;

	/**
	 * Close the GarverenGUIFrame by invoking the <code>closeAll()</code> method
	 */
	public void closeFrame() {
		// Settings are written, and the update installed, only after every window agreed to close.
		// A cancel leaves the application running.
		if (closeAll(true)) {
			SettingsParser.writeDotFile();
			ApplicationUpdater.installUpdate();
			GarverenGUIUtils.setRunningAndValidateAPIVersion();
			System.exit(0);
		}
	}

	/**
	 * Clear everything out, and re-initialize the Graphical User Interface.
	 * This method should be called when all windows have been closed,
	 * instead of simply dispose all the frames.
	 */
	protected void clearAndInitialize() {
		try {
			if (!Garveren.USEPROJECTFRAME) {
				for (GarverenNetworkFrame frame : networkFrameList) {
					try {
						if (frame.getHomeClass() != null && !frame.getHomeClass().isAlive()) {
							frame.getHomeClass().delete();
						}

						if (frame.getBeliefBarPanel() != null && frame.getBeliefBarPanel().getDomain() != null && frame.getBeliefBarPanel().getDomain().isAlive()) {
							frame.getBeliefBarPanel().getDomain().delete();
						}
					} catch (ExceptionObjectNotAlive e) {
						// objects that are no longer alive are skipped
					}
				}

				networkFrameList = new LinkedList<GarverenNetworkFrame>();
				projectFrameCount = 0;
				desktop.removeAll();

				// delete the classes of the default project in reverse order
				ClassCollection cc = getDefaultProject().getClassCollection();
				// The default project's classes are deleted in the reverse of the sequence order()
				// returns.
				ClassList cl = cc.getMembers().order();
				Collections.reverse(cl);
				for (COM.garveren.HAPI.Class cls : cl) {
					try {
						d.log(cls.getName());
						cls.delete();
					} catch (ExceptionGarveren e) {
						d.log(e);
					}
				}

				desktop.setSelectedFrame(null);

				// re-initialize
				windowsListModel.removeAllElements();
				updateWindowsList();
				minimizeMenuBar();

				this.repaint();
				this.validate();
			} else {
				// In project mode, each frame goes through its own close path instead of being
				// torn down here.
				for (GarverenNetworkFrame frame : networkFrameList) {
					frame.doCloseWindow(false);
				}
			}
		} catch (Exception e) {
			d.log("****");
			d.log(e);
			d.log("****");
			new GarverenGUIError(e);
		}
	}

	/**
	 * Delete all classes in the class collection of the selected network frame
	 */
	private void deleteClasses() {
		GarverenNetworkFrame networkFrame = Garveren.mainFrame.getSelectedNetworkFrame();
		if (networkFrame == null) {
			return;
		}
		NetworkPanel panel = networkFrame.getNetworkPanel();
		if (panel == null) {
			return;
		}
		try {
			COM.garveren.HAPI.Class homeClass = panel.getHomeClass();
			if (homeClass == null) {
				return;
			}

			ClassCollection cc = homeClass.getClassCollection();
			if (cc == null) {
				return;
			}

			ClassList members = cc.getMembers();
			if (members.isEmpty()) {
				return;
			}

			deleteClassesRecursively(cc);

			// After the recursive deletion the collection is expected to be empty.
			assert cc.getMembers().isEmpty() : "class collection is not empty";

		} catch (Exception ex) {
			d.log(ex);
		}
	}

	// Each pass deletes the classes of open frames that are no longer instantiated. This repeats
	// until the collection is empty. The first exception ends the repetition.
	private void deleteClassesRecursively(ClassCollection cc) {
		try {
			if (cc.getMembers().isEmpty()) {
				return;
			}
			deleteNotInstantiatedClasses();
			deleteClassesRecursively(cc);
		} catch (Exception ex) {
			d.log(ex);
		}
	}

	private void deleteNotInstantiatedClasses() {

		for (GarverenNetworkFrame networkFrame : networkFrameList) {
			try {
				COM.garveren.HAPI.Class cls = networkFrame.getClassInfo().getCls();
				if (!GarverenGUIUtils.classIsInstantiated(cls)) {
					// The frame is deselected before its class is deleted.
					networkFrame.setSelected(false);
					if (networkFrame.getHomeClass().isAlive()) {
						cls.delete();
					}
				}
			} catch (Exception ex) {
				d.log(ex);
			}
		}

	}

	public void synchronizeProjectExplorer() {
		if (!Garveren.USEPROJECTFRAME) {
			return;
		}
		final ProjectExplorer projectExplorer = ProjectExplorer.getInstance();
		// The explorer is synchronized later on the event thread, after the current event
		// finishes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					projectExplorer.synchronizeNodes();
				} catch (ExceptionGarveren eh) {
					d.log(eh);
				}
			}
		});
	}

	/** 
	 * Close all projects in the project explorer except the default project
	 */
	private void closeProjectExplorerProjects() {
		if (!Garveren.USEPROJECTFRAME) {
			return;
		}

		Iterator<GarverenProject> it = getProjectList().iterator();
		while (it.hasNext()) {
			GarverenProject project = it.next();
			// The default project is never closed here.
			if (defaultProject != project) {
				if (!project.isClosed()) {
					project.userClose(false);
				}
			}
		}
	}

	/**
	 * Close all frames in the desktop
	 *
	 * @return true - all frames closed (or saved), false - user hit cancel
	 */
	protected boolean closeAll(boolean clearAfterwards) {
		boolean clearDone = true;
		// first check the projects

		Iterator<GarverenProject> it = getProjectList().iterator();
		while (it.hasNext()) {
			GarverenProject project = it.next();
			// Once one user project refuses to close, the remaining projects are skipped and the
			// method returns false.
			if (!clearDone || !project.isUserProject()) {
				continue;
			}

			if (!project.isClosed()) {
				clearDone &= project.userClose(false);
			}
			try {
				if (Garveren.USEPROJECTFRAME) {
					ProjectExplorer.getInstance().synchronizeNodes();
				}
			} catch (ExceptionGarveren eh) {
				eh.printStackTrace();
			}
		}

		if (!clearDone) {
			return false;
		}

		// iterate over a copy, since closing a frame may change the list
		GarverenNetworkFrame[] toBeClosed = getNetworkFrames().toArray(new GarverenNetworkFrame[]{});
		int closeResult = 0;
		for (GarverenNetworkFrame frame : toBeClosed) {
			// User projects were handled above. Only frames whose project is not a user project
			// are closed one by one here.
			if (frame == null || frame.isClosed() || getProjectOf(frame) == null || getProjectOf(frame).isUserProject()) {
				continue;
			}

			if (frame.isMaximum()) {
				frame.setMaximum(false);
			}

			try {
				// The previous result is handed to the next frame, so each close sees the answer
				// given for the one before. A result of 1 means cancel and aborts the whole close.
				closeResult = frame.closeWindow(toBeClosed.length > 1, closeResult);
				if (closeResult == 1) {
					return false;
				}
			} catch (Exception e) {
				return true;
			}
		}

		// The re-initialization is queued on the event thread only when the caller will not clear
		// or exit itself.
		if (!clearAfterwards) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					clearAndInitialize();
					try {
						Thread.sleep(500);
					}
					catch(Exception exc) {}
				}
			});
		}

		return true;
	}

	/**
	 * Check that all frames are associated with a project
	 * @return true if all frames are associated with a project
	 */
	public static boolean allFramesHaveProjects() {
		// When assertions are enabled, a frame without a project fails loudly. Otherwise false is
		// returned.
		GarverenNetworkFrame[] allFrames = getNetworkFrames().toArray(new GarverenNetworkFrame[]{});
		for (GarverenNetworkFrame netFrame : allFrames) {
			if (GarverenGUIFrame.getInstance().getProjectOf(netFrame) == null) {
				assert(false) : "A frame must have a project! " + netFrame.getTitle();
				return false;
			}
		}
		return true;
	}

	/**
	 * Save all windows
	 *
	 * @return true
	 */
	public boolean saveAll() {
		assert(Garveren.USEPROJECTFRAME || !Garveren.USEPROJECTFRAME) : "must support both cases";

		Iterator<GarverenProject> it = getProjectList().iterator();
		while (it.hasNext()) {
			GarverenProject project = it.next();

			// The frames are copied first, because saving may change the project's frame list.
			GarverenNetworkFrame[] frames = project.getNetworkFrames().toArray(new GarverenNetworkFrame[]{});

			if (project.isUserProject()) {
				if (!project.isSaved()) {
					project.userSave();
				}
				continue;
			}
			// else: auto created frames

			assert(!project.isUserProject());

			boolean proceed = true;
			for (int i = 0; i < frames.length && proceed; i++) {
				GarverenNetworkFrame frame = frames[i];

				NetworkPanel net_panel = frame.getNetworkPanel();

				String oldTitle = frame.getTitle();
				if (net_panel.containsUnsavedChanges()) {
					// A return value of 1 means the frame was saved. Any other result stops the
					// remaining frames of this project, but later projects are still handled.
					proceed = (frame.saveFile(3, false) == 1);
				}

				if (proceed) {
					net_panel.containsUnsavedChanges(false);
					String newTitle = frame.getTitle();
					// Saving may give the frame a new title, so the Windows menu entries follow
					// it.
					if (!newTitle.equals(oldTitle)) {
						windowRenamed(newTitle, oldTitle);
					}
				}
			}
		}
		return true;
	}

	/**
	 * Raises the Saving-Dialog for saving multiple classes at once.
	 * When Ok is pressed, the model is saved in the format of the
	 * file type selected in the dialog.
	 *
	 * @param dir the file to save to. If it's null, then open the dialog
	 * @return true if model(s) was saved, false if user pressed Cancel or an error occurred
	 */
	public boolean saveClassCollection(File dir) {
		boolean doSave = false;
		File fileName = null;
		int type = -1;

		String msg = "";
		if (dir == null) {
			msg += GarverenGUIConstants.get("str_save_the_following_classes_");
		} else {
			msg += GarverenGUIConstants.get("str_save_following_classes_to_file_") + dir.toString();
		}


		int answer = JOptionPane.NO_OPTION;
		int size = 0;
		try {
			size = getSelectedProject().getMembers().size();
			if (size == 0) {
				// no classes saved!!
				// we return false to indicate that nothing
				// happened
				return false;
			}
			ClassList cl = getSelectedProject().getMembers();

			// sort the classes
			Comparator comparator = new Comparator<COM.garveren.HAPI.Class>() {

				@Override
				public int compare(COM.garveren.HAPI.Class o1, COM.garveren.HAPI.Class o2) {
					try {
						return o1.getName().compareTo(o2.getName());
					} catch (Exception e) {
						return -1;
					}
				}
			};

			Collections.sort(cl, comparator);

			java.lang.String clist = cl.toString();
			// cl.toString() is expected to give a bracketed, comma-separated list, so the first
			// and last character are cut off. The message is glued to the first class name, so
			// token 0 carries the message. A line break follows every seventh token, at i = 6, 13,
			// 20 and so on. With ten classes, the first seven names share a line and the last
			// three take the next.
			String[] tokens_arr = (msg + "\n\n" + clist.substring(1, clist.length() - 1)).split(",");
			String txt_formatted = "";
			for (int i = 0; i < tokens_arr.length; i++) {
				txt_formatted += tokens_arr[i];
				if ((i - 6) % 7 == 0) {
					txt_formatted += ",\n";
				} else {
					txt_formatted += ",";
				}
			}
			// strip the trailing separator
			if (txt_formatted.endsWith(",\n")) {
				txt_formatted = txt_formatted.substring(0, txt_formatted.length() - 2);
			} else {
				txt_formatted = txt_formatted.substring(0, txt_formatted.length() - 1);
			}
			answer = JOptionPane.showConfirmDialog(this, txt_formatted, GarverenGUIConstants.get("str_save_cc_dialog_title"), JOptionPane.OK_CANCEL_OPTION);
			if (answer != JOptionPane.OK_OPTION) {
				return false;
			}

		} catch (Exception ex) {
			new GarverenGUIError(ex);
			return false;
		}

		if (dir == null) {
			GarverenFileLoader fileLoader;
			// The single-class and all-classes dialogs use different file loader settings.
			if (size == 1) {
				fileLoader = new GarverenFileLoader(100, 5, this);
			} else {
				fileLoader = new GarverenFileLoader(101, 5, this);
			}
			answer = fileLoader.showSaveDialog(this);
			fileName = fileLoader.getSelectedFile();
			type = fileLoader.getSelectedFileType();
			doSave = answer == JFileChooser.APPROVE_OPTION;
		} else {
			doSave = true;
			fileName = dir;
		}

		if (doSave) {
			try {
				switch (type) {
				case 3:
					getSelectedProject().getClassCollection().saveAsNet(fileName.getPath());
					addFileToFileList(fileName);
					for (GarverenNetworkFrame netFrame : getSelectedProject().getNetworkFrames()) {
						netFrame.getNetworkPanel().containsUnsavedChanges(false);
					}
					break;
				case 5:
					getSelectedProject().getClassCollection().saveAsKB(fileName.getPath());
					addFileToFileList(fileName);
					for (GarverenNetworkFrame netFrame : networkFrameList) {
						netFrame.getNetworkPanel().containsUnsavedChanges(false);
					}
					break;
				case 12:
					String password = GarverenGUIUtils.getPassword(this, fileName.getPath());
					// A null password means the user cancelled, so nothing is saved.
					if (password == null) {
						return false;
					}
					getSelectedProject().getClassCollection().saveAsKB(fileName.getPath(), password);
					addFileToFileList(fileName);
					for (GarverenNetworkFrame netFrame : networkFrameList) {
						netFrame.getNetworkPanel().containsUnsavedChanges(false);
					}
					break;
				default:
					if (size == 1) {
						new GarverenGUIError("only .hkb files supported when saving a single class");
					} else {
						new GarverenGUIError("only .oobn and .hkb files supported when saving all classes");
					}
					return false;
				}
				return true;
			} catch (Exception e) {
				new GarverenGUIError(e);
				return false;
			}
		}
		return false;
	}

	/**
	 * Reshapes all non-iconified frames to 0,0 5,5.
	 */
	private void resetFloatingFrames() {
		JInternalFrame[] iconFrames = desktop.getAllFrames();
		for (JInternalFrame frame : iconFrames) {
			if (!frame.isIcon()) {
				// Frames are shrunk first so the desktop manager can lay them out afresh. The log
				// divider is pushed to the far end.
				frame.reshape(0, 0, 5, 5);

				if(frame instanceof GarverenNetworkFrame)
                    ((GarverenNetworkFrame)frame).logFilePanel.setDividerLocation(Integer.MAX_VALUE);
			}
		}
		desktopManager.validateDesktop();
	}

	/**
	 * Cascade all the open windows on the desktop
	 */
	protected void cascadeWindows() {
		// No frames
		if (desktop.getAllFrames().length == 0) {
			return;
		}

		resetFloatingFrames();

		Dimension iconDim = getIconDimensions();

		if (iconDim == null) {
			return;
		}

		float i = 0;
		int dX = 25, dY = 25;
		int deskWidth = desktop.getWidth();
		// Icon rows at the bottom are kept free. arrangeIcons() returns how many rows of icon
		// height they use.
		int deskHeight = desktop.getHeight() - arrangeIcons() * iconDim.height;
		int nW = (int)(0.75f * deskWidth);
		int nH = (int)(0.75f * deskHeight);

		for (JInternalFrame frame : desktop.getAllFrames()) {
			try {
				// Maximized frames must be restored first, or setBounds has no visible effect.
				if (frame.isMaximum()) {
					frame.setMaximum(false);
				}
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		JInternalFrame[] iconFrames = desktop.getAllFrames();

		for (int j = 0; j < iconFrames.length; j++) {
			JInternalFrame frame = iconFrames[j];
			if (frame.isIcon() || frame.isClosed()) {
				continue;
			}
			// Each frame is moved 25 px right and down from the one before. All frames get three
			// quarters of the free desktop size.
			frame.setBounds((int)(i * dX), (int)(i * dY), nW, nH);
			if (frame instanceof GarverenNetworkFrame) {
				((GarverenNetworkFrame)frame).buttonScroller.resized();
			}
			i++;
			// When the next offset would push a frame past the desktop, the cascade restarts at
			// half a step. This way the second round sits 12 px from the first instead of covering
			// it.
			if (i * dX + nW > deskWidth || i * dY + nH > deskHeight) {
				i = 0.5f;
			}

		}
	}

	/**
	 * Stacks the open windows horizontally on the desktop
	 */
	protected void tileWindowsHorizontally() {
		// No frames
		if (desktop.getAllFrames().length == 0) {
			return;
		}

		resetFloatingFrames();

		Dimension iconDim = getIconDimensions();

		if (iconDim == null) {
			return;
		}

		int i = 0, i2 = 0, colNum = 0;
		int openFrames = numberOfOpenFrames();
		// all frames iconified
		if (openFrames == 0) {
			return;
		}
		int deskWidth = desktop.getWidth();
		int deskHeight = desktop.getHeight() - arrangeIcons() * iconDim.height;
		// Fewer than four frames stack in one column. With more, the first column gets openFrames
		// / 2 rows and the second gets the rest. For 5 frames that is 2 rows of deskHeight/2, then
		// 3 rows of deskHeight/3.
		colNum = openFrames < 4 ? 1 : 2;
		int rowNum = openFrames / colNum;
		int height = deskHeight / rowNum;
		int width = deskWidth / colNum;

		for (JInternalFrame frame : desktop.getAllFrames()) {
			try {
				if (frame.isMaximum()) {
					frame.setMaximum(false);
				}
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame.isIcon() || frame.isClosed()) {
				continue;
			}
			frame.setBounds(i * width, i2 * height, width, height);
			if (frame instanceof GarverenNetworkFrame) {
				((GarverenNetworkFrame)frame).buttonScroller.resized();
			}
			i2++;
			if (colNum > 1 && i2 >= rowNum) {
				i2 = 0;
				i = 1;
				rowNum = openFrames - rowNum;
				height = deskHeight / rowNum;
			}
		}
	}

	/**
	 * Tile the open windows vertically on the desktop
	 */
	protected void tileWindowsVertically() {
		// No frames
		if (desktop.getAllFrames().length == 0) {
			return;
		}

		resetFloatingFrames();

		Dimension iconDim = getIconDimensions();

		if (iconDim == null) {
			return;
		}

		int i = 0, i2 = 0, rowNum = 0;
		int openFrames = numberOfOpenFrames();
		// all frames iconified
		if (openFrames == 0) {
			return;
		}
		int deskWidth = desktop.getWidth();
		int deskHeight = desktop.getHeight() - arrangeIcons() * iconDim.height;
		// Fewer than four frames go side by side in a single row. With more, they go in two rows
		// and openFrames / 2 columns of equal width.
		rowNum = openFrames < 4 ? 1 : 2;
		int colNum = openFrames / rowNum;
		int width = deskWidth / colNum;
		int height = deskHeight / rowNum;

		for (JInternalFrame frame : desktop.getAllFrames()) {
			try {
				if (frame.isMaximum()) {
					frame.setMaximum(false);
				}
			} catch (Exception ex) {
				new GarverenGUIError(ex);
			}
		}

		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame.isIcon() || frame.isClosed()) {
				continue;
			}
			frame.setBounds(i * width, i2 * height, width, height);
			if (frame instanceof GarverenNetworkFrame) {
				((GarverenNetworkFrame)frame).buttonScroller.resized();
			}
			i2++;
			if (i2 >= rowNum) {
				i2 = 0;
				i++;
				if (rowNum > 1) {
					// Every column has two rows, except that when exactly three frames remain, the
					// next column gets three. With 7 frames there are three columns holding 2, 2
					// and 3 frames. With 5 frames there are two columns holding 2 and 3 frames.
					rowNum = openFrames - (i * rowNum) == 3 ? 3 : 2;
				}
				height = deskHeight / rowNum;
			}
		}
	}

	/**
	 * Update the MENU_Window-list: sort the items by name and mark the
	 * item of the selected frame
	 */
	public void updateWindowsList() {
		Comparator<JMenuItem> byText = new Comparator<JMenuItem>() {

			@Override
			public int compare(JMenuItem o1, JMenuItem o2) {
				// Items whose text cannot be compared sort before the other item.
				try {
					return o1.getText().compareTo(o2.getText());
				} catch (Exception ex) {
				}
				return -1;
			}
		};

		List<JMenuItem> items = new ArrayList<JMenuItem>();

		for (int i = 0; i < windowsListModel.size(); i++) {
			items.add((JMenuItem)windowsListModel.get(i));
		}
		Collections.sort(items, byText);

		// The model is refilled in sorted order, and the menu is then rebuilt from it.
		windowsListModel.removeAllElements();
		for (JMenuItem item : items) {
			windowsListModel.addElement(item);
		}

		JInternalFrame selectedFrame = desktop.getSelectedFrame() == null ? 
				null : desktop.getSelectedFrame();

		openWindowsMenu.removeAll();
		for (int i = 0; i < windowsListModel.getSize(); i++) {
			openWindowsMenu.add((JMenuItem)windowsListModel.get(i));
		}
		ImageIcon dummyRadio = GarverenGUIConstants.readImageIcon(
				"/icons/20px/" + GarverenIcons.EMPTY.getValue());
		ImageIcon selectRadio = GarverenGUIConstants.readImageIcon(
				"/icons/30px/" + GarverenIcons.SELECTED.getValue());
		for (int i = 0; i < windowsListModel.getSize(); i++) {
			JMenuItem item = (JMenuItem)windowsListModel.get(i);
			if (item.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix) {

				// The menu item of the selected frame is marked by identity with the frame held by
				// its action.
				if (selectedFrame == ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix)item.getAction()).getProject()) {
					d.log(selectedFrame);
					item.setIcon(selectRadio);
				} else {
					item.setIcon(dummyRadio);
				}
			} else if (item.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) {
				if (selectedFrame == ((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action)item.getAction()).getProject()) {
					item.setIcon(selectRadio);
				} else {
					item.setIcon(dummyRadio);
				}
			}

		}
	}

	/**
	 * Rename the MENU_Window-items (and their actions) named oldName to newName
	 */
	void windowRenamed(String newName, String oldName) {

		for (int i = 0; i < windowsListModel.getSize(); i++) {
			JMenuItem item = (JMenuItem)windowsListModel.get(i);
			// This placeholder action absorbs setName for items of any other action type.
			GarverenGUIEventHandler.GarverenAction modifyableItem = new GarverenGUIEventHandler.GarverenAction("", GarverenHelpConstants.HELP_FILE_main_window, null);
			if (item.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action) {
				modifyableItem = (GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action)item.getAction();
			} else if (item.getAction() instanceof GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix) {
				modifyableItem = (GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix)item.getAction();
			}
			if (item.getText().equals(oldName)) {
				item.setText(newName);
				modifyableItem.setName(newName);
			}
		}
		// The first seven items of windowsMenu are skipped. Only the first matching item is
		// renamed here, whereas every matching model item is renamed above.
		for (int i = 7; i < windowsMenu.getItemCount(); i++) {
			if (windowsMenu.getItem(i).getText().equals(oldName)) {
				windowsMenu.getItem(i).setText(newName);
				((GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action)windowsMenu.getItem(i).getAction()).setName(newName);
				break;
			}
		}

	}

	/**
	 * Arrange the icons of minimized frames in the bottom of the desktop
	 *
	 * @return the number of rows used for icons
	 */
	public int arrangeIcons() {
		return desktopManager.arrangeIcons();
	}

	/**
	 * Returns the dimension of an existing icon (in practice - of the first icon in the
	 * list from getAllFrames())
	 *
	 * @return dimension of an icon if an icon exists, null otherwise.
	 */
	private Dimension getIconDimensions() {
		JInternalFrame[] all = desktop.getAllFrames();
		if (all.length == 0) { // no frames at all
			return null;
		}

		// The first frame's desktop icon size stands for all icons. The result is null when there
		// are no frames.
		JInternalFrame f = all[0];
		if (f == null) {
			return null;
		}

		return new Dimension(f.getDesktopIcon().getWidth(), f.getDesktopIcon().getHeight());
	}

	/**
	 * Move all icons by the given offsets
	 */
	private void moveIcons(int deltaX, int deltaY) {
		// Only iconified frames from networkFrameList are moved.
		for (GarverenNetworkFrame networkFrame : networkFrameList) {

			if (!networkFrame.isIcon()) {
				continue;
			}
			JInternalFrame.JDesktopIcon currentDesktopIcon = networkFrame.getDesktopIcon();
			currentDesktopIcon.setLocation(currentDesktopIcon.getX()
					+ deltaX, currentDesktopIcon.getY() + deltaY);
		}
	}

	/**
	 * Return the number of frames in the desktop that are neither iconified nor closed
	 */
	private int numberOfOpenFrames() {
		int j = 0;
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame.isIcon() || frame.isClosed()) {
				continue;
			}
			j++;
		}
		return j;
	}

	/**
	 * Returns the selected GarverenNetworkFrame - if an InputPanelFrame
	 * is selected, the associated networkframe is returned.
	 *
	 * @return the selected network frame in the desktop, otherwise null
	 */
	public GarverenNetworkFrame getSelectedNetworkFrame() {
		JInternalFrame selectedFrame = desktop.getSelectedFrame();
		if (selectedFrame instanceof GarverenNetworkFrame) {
			return (GarverenNetworkFrame)selectedFrame;
		} else if (selectedFrame instanceof InputPanelFrame) {
			return ((InputPanelFrame)selectedFrame).getNetworkFrame();
		}

		return null;
	}

	/**
	 * Return the first frame in the desktop with the given name
	 *
	 * Return null if no such frame is found
	 */
	public GarverenNetworkFrame getNetworkFrameByName(String clsName) {
		// The first frame with this name is cast to GarverenNetworkFrame. If it is another kind of
		// frame, a ClassCastException is thrown.
		Optional<JInternalFrame> opt = Arrays.stream(desktop.getAllFrames())
				.filter(f -> f.getName().equals(clsName))
				.findFirst();
		if(opt.isPresent()) {
			JInternalFrame frame = opt.get();
			return (GarverenNetworkFrame)frame;
		}else
			return null;
	}

	
	protected GarverenNetworkFrame[] getAllNetworkFrames() {
		// The frames are counted first, so the array can be sized exactly before it is filled.
		int n = 0;
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame instanceof GarverenNetworkFrame) {
				n++;
			}
		}
		GarverenNetworkFrame[] networkFrames = new GarverenNetworkFrame[n];

		int i = 0;
		for (JInternalFrame frame : desktop.getAllFrames()) {
			if (frame instanceof GarverenNetworkFrame) {
				networkFrames[i++] = (GarverenNetworkFrame)frame;
			}
		}

		return networkFrames;
	}

	/**
	 * Returns the project frame count
	 */
	protected int getNetworkFrameCount() {
		// This counter is reset to 0 by clearAndInitialize.
		return projectFrameCount;
	}
}
