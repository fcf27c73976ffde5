/*
 * Runs the main window's status bar, its recently used files list and the data matrix frames it
 * opens. The status bar writes messages to a label and passes them to log listeners unless locked,
 * and its conflict bar works out the log of the selected run-mode domain's conflict each time it
 * paints. The recent-files list is padded with nulls to the preferred length, filled from the dot
 * file, reordered when a file is opened, and rebuilt into the File menu at fixed positions after
 * every change. Data matrix frames get File, Model and View items and an entry in the windows list
 * before their data set is assigned.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.DataMatrixFrame;
import COM.garveren.DataTool.DataSetLoader;
import COM.garveren.DataTool.FloatingDataMatrixFrame;
import COM.garveren.DataTool.InternalDataMatrixFrame;
import COM.garveren.DataTool.Propagator;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.UI.GarverenMenuItem;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

/** The main application frame. It keeps the list of recently opened files
 * and shows it in the File menu.
 */
public class GarverenGUIFrame extends JFrame {

	/**
	 * Recent-file items sit from position 21 onward in this menu, or from 13 when the menu is
	 * minimized on a non-Mac platform.
	 */
	protected JMenu fileMenu;
	protected JMenu windowsMenu;

	/**
	 * Starts as null, and addDataMatrixFrame adds to it, so it must be assigned before any data
	 * matrix frame is created.
	 */
	DefaultListModel windowsListModel = null;

	protected Preferences preferences;

	/** The status bar */
	protected StatusBar statusBar = new StatusBar(); 

	// Recently opened files, most recent first.
	protected Vector<File> fileList;    

	/**
	 * Returned by getMostRecentCaseFile until setMostRecentCaseFile replaces it, so it starts as
	 * the working directory.
	 */
	private File lastCaseFile = new File(".");

	// File from which the list of recently used files is read.
	private File dotFile;

	private boolean menuIsMinimized = false;

	JInternalFrame projectFrame;

	/**
	 * Receives each status-bar message written with notify set to true, in the order the listeners
	 * were added.
	 */
	public interface LogMessageListener {
		/** invoked when a log message is entered
		 * 
		 * @param message the message
		 */
		public void messageEntered(String message);
	}

	/**
	 * Set by makeProgress and cleared by clearProgress, so clearProgress repaints the status bar
	 * only if progress was shown since the last reset.
	 */
	boolean makingProgress = false;
	ProgressPane progressPane = new ProgressPane();

	/**
	 * Advances the progress pane and paints the bar at once rather than waiting for a normal
	 * repaint.
	 */
	protected void makeProgress() {
		makingProgress = true;
		progressPane.makeProgress();
		progressPane.paintBar();
	}


	/**
	 * Sets the cursor on the container and then recurses into every child that is itself a
	 * Container, so nested panels show it too.
	 */
	private void setCursor(Cursor c, Container parentComponent) {
		parentComponent.setCursor(c);
		Component [] children = parentComponent.getComponents();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Container) 
				setCursor(c, (Container) children[i]);
		}
	}

	protected void clearProgress() {
		progressPane.reset();
		if (makingProgress) getStatusBar().repaint();
		makingProgress = false;
	}

	/** Returns the status bar of the application frame. */
	public StatusBar getStatusBar() { return statusBar; }

	/** This class represents the status bar of the application frame. */
	public class StatusBar extends JPanel {
		
		private JLabel messageField;
		
		private ConflictField conflictField;
		/** Creates a new status bar */
		public StatusBar() {
			// Adds a 2x2 rigid area at the top as a gap, the message label in the centre (the
			// BorderLayout default) and the conflict field on the east side.
			super();
			setLayout(new BorderLayout());
			messageField = new JLabel();
			conflictField = new ConflictField();
			messageField.setFont(GarverenGUIConstants.STATUS_BAR_FONT);
			conflictField.setBorder(BorderFactory.createLoweredBevelBorder());
			messageField.setBorder(BorderFactory.createLoweredBevelBorder());
			add(Box.createRigidArea(new Dimension(2,2)),BorderLayout.NORTH);
			add(messageField); 
			add(conflictField,BorderLayout.EAST);			
		}

		/**
		 * While true, write drops every message and notifies no listener. Only realClear still
		 * changes the text.
		 */
		private boolean locked = false;

		/** Writes the string st on the status bar.
		 */
		protected void write(String st) {
			write(st, true);
		}
		
		/** Writes the string st on the status bar.
		 * @param notify if true then message listeners are notified.
		 */
		protected void write(String st, boolean notify) {		
			if (! locked) {
				// The leading space keeps the text off the bevel border.
				messageField.setText(" " + st);
				// The conflict bar is repainted with each message, so its value is recomputed for
				// the currently selected frame.
				conflictField.repaint();
				if (notify)
					fireLogMessageEntered(st);
			}
		}
		
		/**
		 * Leaves a single space, notifies no listener and is still blocked by the lock. The
		 * conflict bar is left as it is.
		 */
		protected void clear() { write("", false); }

		/**
		 * Ignores the lock. It empties the label and makes the conflict bar paint blank once.
		 */
		protected void realClear() {			
			messageField.setText("");
			conflictField.clear();
		}

		/** Writes the description of the result on the status bar.
		 */
		protected void writeResult(String resultString) {
			// Shows only the last separator-delimited section of the description, as getResultDesc
			// extracts it.
			write(getResultDesc(resultString));
		}

		protected void writePrefixedResult(String prefix, String resultString) {
			write(prefix + getResultDesc(resultString));			
		}
		protected void writeSuffixedResult(String resultString, String suffix) {
			write(getResultDesc(resultString) + suffix);			
		}
		protected void lock() {
			locked = true;
		}

		protected void unlock() {
			locked = false;
		}

		protected Dimension getConflictFieldSize() {
			return conflictField.getSize();
		}

		protected JPanel getConflictField() {
			return conflictField;
		}

		public double getConflict() {
			return conflictField.getConflict();
		}

		/**
		 * Uses the measure left by the conflict bar's last paint, which is a logarithm, so only
		 * positive values of 0.1 or more count here. The bar itself is drawn when the absolute
		 * value reaches 0.1.
		 */
		public boolean displaysConflict() {
			GarverenNetworkFrame frame = getSelectedNetworkFrame();
			return 
				frame != null && 
				frame.runMode && 
				frame.beliefBars != null && 
				frame.beliefBars.getDomain() != null &&
				StatusBar.this.getConflict() >= 0.1;
		}		
		
		

		/**
		 * Created on the first add. Duplicate listeners, as judged by equals, are not added twice.
		 */
		private LinkedList<LogMessageListener> logMessageListeners = null;
		
		/** Adds a log message listener.
		 * 
		 * @param listener the log message listener
		 */
		public void addLogMessageListener(LogMessageListener listener) {
			if (logMessageListeners == null)
				logMessageListeners = new LinkedList<LogMessageListener>();
			if (! logMessageListeners.contains(listener))
				logMessageListeners.add(listener);				
		}
		
		/** Removes a log message listener.
		 * 
		 * @param listener the log message listener
		 */
		public void removeLogMessageListener(LogMessageListener listener) {
			if (logMessageListeners != null)
				logMessageListeners.remove(listener);				
		}

		protected void fireLogMessageEntered(String message) {
			if (logMessageListeners != null)
				for (Iterator<LogMessageListener> iter = logMessageListeners.iterator(); iter.hasNext(); )
					(iter.next()).messageEntered(message);							
		}
	}

	/**
	 * Belongs to the outer frame. It is created by ConflictField and enabled or disabled by
	 * ConflictBar's paint.
	 */
	private JTextField conflictLabel;
	private class ConflictField extends JPanel {
		private ConflictBar conflictBar;
        public ConflictField() {
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			conflictLabel = new JTextField(" " + GarverenGUIConstants.get("CONFLICT_LABEL"));
			conflictLabel.setFont(GarverenGUIConstants.STATUS_BAR_FONT); 
			conflictLabel.setEditable(false);
			conflictLabel.setEnabled(false);
			// The disabled text takes the panel background colour, so the label is effectively
			// invisible whenever it is disabled.
			conflictLabel.setDisabledTextColor(UIManager.getDefaults().getColor("Panel.background"));
			conflictLabel.setBorder(null);
            add(conflictLabel); 
            conflictBar = new ConflictBar();
            add(conflictBar);
        }
		public void clear() { conflictBar.clear(); }
		public double getConflict() {
			return conflictBar.getConflict();
		}
    }
	private class ConflictBar extends JPanel {
		private int width = 100;
		private int height = 20;
		public ConflictBar() {
		    // Registration makes Swing ask getToolTipText on hover even though no tooltip text is
		    // ever set.
		    ToolTipManager.sharedInstance().registerComponent(this);
		}
		public Dimension getPreferredSize() {
			return new Dimension(width, height);
		}
		/**
		 * Gives the natural log of the domain conflict. It returns null, meaning no tooltip, when
		 * there are no belief bars, when CG evidence is propagated, or when anything throws, such
		 * as when no network frame is selected.
		 */
		public String getToolTipText() {
			try {
				GarverenNetworkFrame frame = getSelectedNetworkFrame();
				BeliefBarPanel beliefBars = frame.beliefBars;
				if ( beliefBars == null || beliefBars.getDomain().cgEvidenceIsPropagated())
					return null;
				double conflict = Math.log(beliefBars.getDomain().getConflict());
				return GarverenGUIUtils.printDouble(conflict, 3, Math.abs(conflict) < 0.001);
			} catch (Exception e) {
				return null;
			}
		}

		/**
		 * Holds the natural log of the domain conflict from the last paint, or 0 when the domain
		 * is at max equilibrium or the conflict query fails.
		 */
		private double conflictMeasure = 0.0;
        public double getConflict() {
        	return conflictMeasure;
        }
        private boolean clear = false;
		/**
		 * The flag makes the next paint only fill the background and then reset itself, so later
		 * paints draw normally again.
		 */
		public void clear() { clear = true; paintImmediately(0, 0, getWidth(), getHeight()); }
		public void paintComponent(Graphics g) {
			int alertMax = 0;
			g.setColor(UIManager.getDefaults().getColor("Panel.background"));
			g.fillRect(0, 0, getWidth(), getHeight());
			if (clear) { clear = false; return; }
			GarverenNetworkFrame networkFrame = getSelectedNetworkFrame();
			try {
				// The bar is computed only for a visible, non-iconified run-mode frame whose
				// domain exists and is compiled. Otherwise the label is disabled and the bar stays
				// blank.
				if (networkFrame != null && ! networkFrame.isIcon() && networkFrame.runMode && networkFrame.beliefBars != null && networkFrame.beliefBars.getDomain() != null && networkFrame.beliefBars.getDomain().isCompiled()) {
					Domain domain = networkFrame.beliefBars.getDomain();
					// With CG evidence propagated or a LIMID network, both the measure and the
					// label are left unchanged.
					if ( ! domain.cgEvidenceIsPropagated() && ! networkFrame.getNetworkPanel().isLIMIDs()) {
						try {
							if (domain.equilibriumIs(Domain.H_EQUILIBRIUM_MAX)) {
								conflictMeasure = 0.0;
							} else {
								double conflict = domain.getConflict();
								double logConflict = Math.log(conflict);
								conflictMeasure = logConflict;
							}
						} catch (ExceptionGarveren eh) {
							conflictMeasure = 0.0;
						}
						
						// For example, a conflict of 2.0 gives ln ≈ 0.693 and the bar is drawn, a
						// conflict of 0.8 gives about -0.223 and it is drawn too, and 1.05 gives
						// about 0.049 and it is not.
						boolean displayConflictBar = Math.abs(conflictMeasure) >= 0.1;
						conflictLabel.setEnabled(displayConflictBar);
						if (displayConflictBar)
							JunctionTree.paintConflictBar(g, conflictMeasure, Math.abs(conflictMeasure), getWidth(), getHeight(), false);
						int conflictLevel = (conflictMeasure >= 0.1) ? 1 : 0;
					}
				} else {
					conflictLabel.setEnabled(false);
				}
			} catch (ExceptionGarveren eh) {
				eh.printStackTrace();
			}
		}
	}

	/**
	 * Shows a button's action description on the status bar while the mouse is over it, without
	 * notifying log listeners, and clears it on exit.
	 */
	private class MouseHandler extends MouseAdapter {
		private StatusBar status;
		public MouseHandler(StatusBar status) {
			this.status = status;			
		}
		public void mouseEntered(MouseEvent evt) {
			if (evt.getSource() instanceof AbstractButton) {
				Action buttonAct = ((AbstractButton) evt.getSource()).getAction();
				if (buttonAct != null) {
					// The long description must hold DESC_SEP_CHAR sections, and getConsDesc picks
					// the one that fits the enabled state and mode.
					String longDesc = (String) buttonAct.getValue(Action.LONG_DESCRIPTION);
					String consDesc = getConsDesc(longDesc, buttonAct.isEnabled());
					status.write(consDesc, false);
				}
			}
		}
		public void mouseExited(MouseEvent evt) {
			if (evt.getSource() instanceof AbstractButton) {
				AbstractButton source = (AbstractButton) evt.getSource();
				if (source.getAction() != null) {
					status.clear();
				}
			}
		}
	}

	/**
	 * Appends preferences.recently_used nulls first, so that get(0) and set(j) work even when no
	 * dot file exists. Each call appends that many more.
	 */
	void readPreviousFilesList() {
		// first make enough room in fileList
		for (int i = 0; i < preferences.recently_used; i++) {
			fileList.add(null);
		}
		// With no dot file the list stays all null and the menu is not rebuilt.
		if (dotFile == null) return;
		BufferedReader reader = null;
		try {
			String inputLine;

			Object fileNameObj = null;
			
			try {
				// Reads as UTF-8, falling back to the platform encoding only if UTF-8 is reported
				// as unsupported.
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile), "UTF-8"));
			} catch (UnsupportedEncodingException e){
				new GarverenGUIError(e.getMessage() + GarverenGUIConstants.get("str_lb_lb_using_default_encoding"));
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(dotFile)));
			}
			inputLine = reader.readLine();

			int i = 0;
			while (inputLine != null) {			
				// Blank lines are skipped.
				if (inputLine.length() != 0) {
					// a line has the form [key] "value"
					String prefix, value;
					try {
						// The key runs between the first "[" and the first "]", and the value
						// between the first and the last double quote. Any malformed line gets the
						// key "Error" and is ignored.
						prefix = inputLine.substring(inputLine.indexOf("[" )+1, inputLine.indexOf("]"));
						value = inputLine.substring(inputLine.indexOf("\"")+1, inputLine.lastIndexOf("\""));
					}
					catch (Exception e) { prefix = "Error"; value = "error"; };
					if (prefix.equals("recently used files")) {
  						String [] hint = null;
						// A quoted value such as "a.net","b.net" is split on "," with its quotes,
						// and the outer quotes are stripped, giving a.net and b.net. An unquoted
						// value is split on plain commas.
						if (value.startsWith("\"")) {
							hint = value.split("\",\"");
							try { hint[0] = hint[0].substring(1); } catch (Exception e) {};
							try { hint[hint.length-1] = hint[hint.length-1].substring(0, hint[hint.length-1].length()-1);} catch (Exception e) {};
						} else {
							hint = value.split(",");
						}
						// Entries beyond the list's padded length are dropped.
						for (int j=0; j < fileList.size() && j < hint.length; j++)
							fileList.set(j, new File(hint[j]));
						//Repaint the Files menu
						updateFileListMenu();
						// Only the first matching line is used. The reader is closed in the
						// finally block.
						return;
					}
				}
				inputLine = reader.readLine();
			}			
		}catch (Exception e) {
			// Any failure is reported twice, as the exception and as a localized message, and the
			// list keeps whatever was filled so far.
			new GarverenGUIError(e);
			new GarverenGUIError(GarverenGUIConstants.get("str_errors_in_ini_file_ARG0", new String[]{e.getMessage()}));

			return;
		} finally {
			if (reader != null) {
				try { reader.close(); } catch (IOException e) {}
			}
		}
	}

	/**
	 * Moves the file to the front and shifts earlier entries down until its old slot. For example,
	 * [A,B,C,D] with C becomes [C,A,B,D], and with a new E becomes [E,A,B,C], dropping D. The list
	 * must be non-empty.
	 */
	void addFileToFileList(File file) {
		// update the file list

		File temp1;
		File temp2;
		temp1 = fileList.get(0);
		//adds new file to fileList only if it is not the first file
		if (temp1 == null || !temp1.equals(file)) {
			for (int i = 0; i < fileList.size()-1; i++) {
				temp2 = fileList.get(i+1);
				fileList.set(i+1, temp1);
				if (file.equals(temp2)) {
					i = fileList.size();
				}
				temp1 = temp2;
			}
			fileList.set(0, file);
		}
		updateFileListMenu();
	}

	// This method should be called whenever the file list has
	// been changed. It repaints the recent files list in the file menu.
	protected void updateFileListMenu() {

		//UpdateFiles menu
		MouseHandler mshandler = new MouseHandler(statusBar);
		JMenuItem temp;

		// The minimized non-Mac menu has 8 fewer fixed items before the recent-files block.
		int nFixedMenusToSkip = (!Platform.mac && menuIsMinimized()) ? 8 : 0;

		// remove the old recent files items from the file menu
		while (fileMenu.getItemCount() > 23 - nFixedMenusToSkip) {
			fileMenu.remove(21 - nFixedMenusToSkip);
		}
		// make new recent list and insert it

		for (int i = 0 ; i < fileList.size() && i < preferences.recently_used ; i++) {
			if (fileList.get(i) != null) {
				File lastFile = (File) fileList.get(i);
				temp = new JMenuItem(new GarverenGUIEventHandler.MENU_FILE_Choose_File_Action(this, lastFile));
				temp.addMouseListener(mshandler);
				String lastFilePathStr;
				try {
					// Falls back to the plain path if the canonical path cannot be resolved.
					lastFilePathStr = lastFile.getCanonicalPath();
				}
				catch (Exception ioe){
					lastFilePathStr = lastFile.getPath();
				}
				// Longer paths are cut to about 40 characters. A 60-character path with a short
				// file name becomes "..." plus its last 37 characters. If the name part alone is
				// over 40, the text starts one character before the last separator.
				if (lastFilePathStr.length() > 40) {
					String fullPathStr = lastFilePathStr;
					int sepPos = lastFilePathStr.lastIndexOf(System.getProperty("file.separator"));
					if (lastFilePathStr.length() - sepPos > 40) {
						lastFilePathStr = "..." + fullPathStr.substring(sepPos - 1 );
					} else {
						lastFilePathStr = "..." + fullPathStr.substring(lastFilePathStr.length() - 40 + 3);
					}
				}
				temp.setText(lastFilePathStr);
				fileMenu.insert(temp, 21 + i - nFixedMenusToSkip);
			}
		}
	}

	// returns the most recently opened file.
	protected File getMostRecentFile() {
		// Returns the first list entry, or null when it is empty or its parent directory cannot be
		// looked up.
		File temp;
		temp = fileList.get(0);
		if (temp == null) {
			return null;
		}
		try {
			FileSystemView.getFileSystemView().getParentDirectory(temp);
			return temp;
		} catch (Exception e) {
			//could not get parent directory of this file
			return null;
		}
	}

	// Returns the path of the log file for the given name, placed in the
	// directory of the most recently opened file.

	protected String getLogFilePath(String resultFileSuffix) throws IOException {
		// add extension to the result file

		String logFile = resultFileSuffix + ".hlg";
		//the .hlg file should be in the same directory as the recently opened network
		File recentFile = getMostRecentFile();
		if (recentFile == null) {
			return logFile;
		}
		// For a recent file /home/u/nets/a.net and the argument "run", this gives
		// /home/u/nets/run.hlg. With no recent file, or a separator only at position 0, the bare
		// name run.hlg is returned.
		String tempFileNameString = recentFile.getCanonicalPath();
		int index = tempFileNameString.lastIndexOf(System.getProperty("file.separator")); // return last position of the separator
		if (index > 0) {
			logFile = tempFileNameString.substring(0, index + 1) + logFile;
		}
		return logFile;
	}

	protected File getMostRecentCaseFile() {
		return lastCaseFile;
	}

	protected void setMostRecentCaseFile(File file) {
		this.lastCaseFile = file;
	}

	/**
	 * Long descriptions are split into sections by this character, taken from the localized
	 * constants.
	 */
	private static final char DESC_SEP_CHAR = GarverenGUIConstants.get("DESC_SEP_CHAR").charAt(0);

	/** Analizes the string and returns the consequence menu item desription.
	 */
	private String getConsDesc(String consDesc, boolean consIsEnabled) {
		// Drops the final section, then picks the first section when enabled, the last remaining
		// one when disabled in run mode, or the middle span otherwise. With "Open|Busy|Run
		// only|Done" that is Open, Run only or Busy. A description without the separator makes
		// substring throw.
		consDesc = consDesc.substring(0, consDesc.lastIndexOf(DESC_SEP_CHAR));
		boolean runMode = (getSelectedNetworkFrame() == null) ? false : getSelectedNetworkFrame().runMode;
		return consDesc.substring(
				consIsEnabled ? 0 :
					runMode ? consDesc.lastIndexOf(DESC_SEP_CHAR) + 1 : consDesc.indexOf(DESC_SEP_CHAR) + 1,
						consIsEnabled ? consDesc.indexOf(DESC_SEP_CHAR) :
							runMode ? consDesc.length() : consDesc.lastIndexOf(DESC_SEP_CHAR));
	}

	/**
	 * Uses the enabled form, which is the first section.
	 */
	private String getConsDesc(AbstractAction consAction) {
		return getConsDesc((String) consAction.getValue(Action.LONG_DESCRIPTION), true);
	}

	/**
	 * Returns the text after the last separator, or the whole string when there is none. For
	 * example, "Open|x|y|Done" gives Done.
	 */
	private String getResultDesc(String resultDesc) {
		return resultDesc.substring(
				resultDesc.lastIndexOf(DESC_SEP_CHAR) + 1,
				resultDesc.length());
	}	


	/**
	 * The dynamic items are added in list order, after the frame is fully built.
	 */
	public DataMatrixFrame addDataMatrixFrame(DataSet ds, String name, boolean floating, List<DataMatrixFrame.IDynamicMenuItem> dms) {
		DataMatrixFrame dmf = addDataMatrixFrame(ds, name, floating);
		for (DataMatrixFrame.IDynamicMenuItem dm : dms) {
			dmf.addDynamicMenuItem(dm);
		}
		return dmf;
	}
	
	public DataMatrixFrame addDataMatrixFrame(DataSet ds, String name, boolean floating) {
		// A floating frame is separate, while an internal frame is meant for the desktop.
		final DataMatrixFrame dmf = floating ? new FloatingDataMatrixFrame(name) : new InternalDataMatrixFrame(name);
		
		// For each menu item, prepare sets its label and state and clicked carries out its action.
		dmf.menu().addGarverenMenu("File", new GarverenMenuItem() {
			@Override
			public void prepare() {
				setLabel("Save As");
			}
			@Override
			public void clicked() {
				// The title changes to the saved file's name only when the save succeeds.
				if (DataSetLoader.saveToFile(dmf.matrix().getDataSet())) {
					dmf.setTitle(DataMatrix.recentDataFile.getName());					
				}
			}
		});
		
		dmf.menu().addGarverenMenu("File", new GarverenMenuItem() {			
			@Override
			public void prepare() {
				setLabel("Merge with...");				
			}			
			@Override
			public void clicked() {
				dmf.mergeWith();				
			}
		});
		
		dmf.menu().addGarverenMenu("Model", new GarverenMenuItem() {
			
			@Override
			public void prepare() { 
				setLabel("Select a Run-Mode Model"); 
				// Enabled only when a network frame exists, which keeps frames[0] valid in
				// clicked.
				setEnabled(Garveren.mainFrame.getNetworkFrames().size() > 0);
			}
			
			@Override
			public void clicked() {
				LinkedList<GarverenNetworkFrame> list = Garveren.mainFrame.getNetworkFrames();
				GarverenNetworkFrame[] frames = new GarverenNetworkFrame[list.size()];
				for (int i = 0; i < list.size(); i++)  {
					frames[i] = list.get(i);
				}				
				// The dialog lists the network frames with the first preselected, and returns null
				// on cancel.
				GarverenNetworkFrame selection = (GarverenNetworkFrame) JOptionPane.showInputDialog((Component) dmf, "Pick a project", "Select a Run-Mode Model",JOptionPane.QUESTION_MESSAGE, null, frames, frames[0]);
				if (selection != null) {
					new DataMatrixPropagator(dmf.matrix(), selection);
				}
			}
		});
		 
		dmf.menu().addGarverenMenu("Model", new GarverenMenuItem() {
			
			// Set by prepare so that clicked can select the model's project frame.
			private DataMatrixPropagator dmp = null;
			
			@Override
			public void prepare() {
				// Hidden unless the matrix's propagator is a DataMatrixPropagator, in which case
				// the label names its project and marks edit mode.
				setVisible(false);
				dmp = null;
				Propagator prop = dmf.matrix().getPropagator();
				if (prop != null) {
					if (prop instanceof DataMatrixPropagator) {
						dmp = (DataMatrixPropagator) prop;
						String edit = dmp.projectFrame.networkPanel.isInEditMode() ? " (EDIT-MODE)" : "";
						setLabel("Model: " + dmp.projectFrame.getTitle() + edit );
						setVisible(true);
						return;
					}
				}
			}
			
			@Override
			public void clicked() {
				if (dmp != null) {
					Garveren.mainFrame.selectNetworkFrame(dmp.projectFrame);
				}
			}
		});
		
		
		dmf.menu().addGarverenMenu("View", new GarverenMenuItem() {
			@Override
			public void prepare() {
				setVisible(true);
				setLabel("Toggle floating window");				
			}
			@Override
			public void clicked() {
				Garveren.mainFrame.toggleFloatingMode(dmf);				
			}
		});		
		
		// The window entry is added before the default menus and the data set, so the windows list
		// model must be assigned beforehand.
		windowsListModel.addElement(new JMenuItem(new GarverenGUIEventHandler.MENU_WINDOWS_Choose_Window_Action_DataMatrix(this, dmf)));
		updateWindowsList();
		reenableWindowsMenu();
		dmf.addDefaultMenues();

		// The data set is assigned last, once all menus exist.
		dmf.matrix().setDataSet(ds);
		return dmf;		
	}
	
	/**
	 * Applies showOrEnableMenu to the Windows menu after a window entry has been added.
	 */
	public void reenableWindowsMenu()  {
		showOrEnableMenu(windowsMenu);
	}	
	
}
