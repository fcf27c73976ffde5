/*
 * Reports errors to the user as modal Swing dialogs and keeps process-wide counts of them. A
 * string message is shown at once through one of the init methods. createFrame then builds either
 * a simple box with OK and an always-show checkbox, or an internal-error box with Report, Save and
 * Cancel. Exceptions passed to the public exception constructor are queued in pendingExceptions
 * and drained on the event dispatch thread by showGUIError, so exceptions thrown close together
 * appear in one dialog and go into the bug report as a related set, while repeats of a failure
 * raised during painting are dropped. A prebuilt singleton dialog covers running out of memory.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionDemo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * This class handles different Errors provoced by Garveren. It is a dialog, that
 * writes the error-message in the dialog, with an OK button in case of minor
 * errors.
 * 
 * In case of internal errors, buttons for reporting the error and for saving
 * the open networks are shown.
 * 
 * Out Of Memory Error messages are handled by a singleton dialog that is
 * created in advance.
 * 
 */
public class GarverenGUIError extends JDialog {

	// To count number of fired warnings/errors
	private static List<Exception> blockedCascadingExceptions = Collections
			.synchronizedList(new ArrayList<Exception>());
	/**
	 * Exceptions queued by the public exception constructor and not yet shown; showGUIError moves
	 * the whole batch into relatedExceptions while holding this list's lock, so an exception added
	 * meanwhile goes either into this batch or into the next one.
	 */
	private static List<Exception> pendingExceptions = Collections
			.synchronizedList(new ArrayList<Exception>());
	/**
	 * Exceptions grouped into the current internal-error dialog. The list is cleared by
	 * getRelatedExceptions, which runs when the user presses Report, and before a new batch is added.
	 */
	private static List<Exception> relatedExceptions = Collections
			.synchronizedList(new ArrayList<Exception>());
	/**
	 * The counters only grow. The string constructors increment the non-critical count after init
	 * returns, which for a shown modal dialog is after the user has closed it.
	 */
	private static int numberOfNonCriticalErrors = 0;
	private static int numberOfCriticalErrors = 0;
	/**
	 * Counts every exception passed to the public exception constructor, blocked repeats included;
	 * the total moves into numberOfCriticalErrors only when the user presses Report, and is then
	 * reset to zero.
	 */
	private static int pendingNumberOfCriticalErrors = 0;
	private static int numberOfOutOfMemoryErrors = 0;

	public static int getNumberOfNonCriticalErrors() {
		return numberOfNonCriticalErrors;
	}

	public static int getNumberOfCriticalErrors() {
		return numberOfCriticalErrors;
	}

	public static int getNumberOfOutOfMemoryErrors() {
		return numberOfOutOfMemoryErrors;
	}

	/**
	 * True once a reported critical error or a shown out-of-memory dialog has been counted;
	 * critical errors whose dialog was closed without Report do not count.
	 */
	public static boolean guiMayBeBroken() {
		return numberOfCriticalErrors > 0 || numberOfOutOfMemoryErrors > 0;
	}

	/**
	 * Created by createFrame, so these stay null when display is turned off and init returns
	 * before building the dialog.
	 */
	PastingTextArea errorMessage;
	JCheckBox alwaysShow;
	JButton ok, report, saveNetwork;

	/**
	 * Owner used for placement, preferences and the error list; null for the parentless dialogs.
	 */
	GarverenGUIFrame frame;

	boolean internalError;

	/**
	 * Set only by the exception-based init; when it is null, Report builds the bug report from
	 * message instead.
	 */
	Exception exception;

	/**
	 * Raw message text, or "Null" when none was given; returned by toString.
	 */
	String message;

	/**
	 * Uses the main frame as owner and preference source, so the dialog is built and shown only
	 * when display_errors is on.
	 */
	public GarverenGUIError(String msg) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Error"),
				true);

		init(msg, Garveren.mainFrame, false, false);

		numberOfNonCriticalErrors++;
	}

	/**
	 * Defers creation to the event dispatch thread for callers on other threads; the caller does
	 * not wait for the dialog.
	 */
	public static void invokeLaterGarverenGUIError(final String msg) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				new GarverenGUIError(msg);

			}

		});
	}

	/**
	 * The dialog is always modal and has no parent frame.
	 * 
	 * @param msg -
	 *            message
	 */
	public GarverenGUIError(String msg, boolean modal) {
		// Passing no frame makes init skip the error list and the display preference, so this
		// dialog is always built and shown, centred on the screen.
		this.setModal(true);

		init(msg, null, false, false);
		numberOfNonCriticalErrors++;
	}

	public GarverenGUIError(String method, String msg) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Error"),
				true);

		// For example, method "load" and msg "x" give the localized in-method text followed by
		// "load: x". The error is flagged unexpected, so the internal-error layout with Report and
		// Save is used, though it still counts as non-critical.
		msg = GarverenGUIConstants.get("str_in_method_") + method + ": " + msg;
		init(msg, Garveren.mainFrame, false, true);

		numberOfNonCriticalErrors++;
	}

	/**
	 * If forceDisplay is set, the dialog is shown even when errors are not set
	 * to be displayed.
	 */
	public GarverenGUIError(String msg, boolean forceDisplay, boolean internalError) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Error"),
				true);

		init(msg, Garveren.mainFrame, forceDisplay, internalError);
		numberOfNonCriticalErrors++;
	}

	/**
	 * This instance only carries the exception and is never laid out or shown itself; the visible
	 * dialog is built later on the event dispatch thread by showGUIError.
	 */
	public GarverenGUIError(Exception e) {

		pendingNumberOfCriticalErrors++;

		// Without a main frame there is no owner or preference to use, so the full stack trace is
		// shown at once, in a parentless modal dialog, on the calling thread.
		if (Garveren.mainFrame != null) {

			// Each accepted exception schedules its own showGUIError call. The first call to run
			// takes the whole pending batch; later calls find the list empty and do nothing.
			if (!isCascadingAndMustBeBlocked(e)) {
				pendingExceptions.add(e);

				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						GarverenGUIError.this.showGUIError();
					}
				});
			}

		} else {
			new GarverenGUIError(e, true);
		}

		d.log("GarverenGUIError constructor", e);
	}

	/**
	 * Replaces relatedExceptions with the pending batch and shows its first exception. For
	 * example, with A, B and C pending, the dialog shows A and Report attaches B and C as related
	 * traces.
	 */
	private synchronized void showGUIError() {
		if (pendingExceptions.size() > 0) {
			relatedExceptions.clear();
			synchronized (pendingExceptions) {
				relatedExceptions.addAll(pendingExceptions);
				pendingExceptions.clear();
			}

			new GarverenGUIError(relatedExceptions.get(0), true, true);
		}
	}

	/**
	 * Returns the traces of every grouped exception except e, under a banner, or an empty string
	 * when e is the only one. Clearing the list afterwards means the set is attached to one report
	 * only.
	 */
	private String getRelatedExceptions(Exception e) {
		if (relatedExceptions.size() <= 1) {
			return "";
		}

		String s = "============================================================"
				+ "\n========= SET OF EXCEPTIONS THAT MIGHT BE RELATED =========="
				+ "\n= (Following was thrown after first exception and before all pending events was processed by the EDT) ="
				+ "\n============================================================\n";

		Iterator<Exception> it = relatedExceptions.iterator();
		Exception exception;
		while (it.hasNext()) {
			exception = it.next();

			// Identity comparison, so only the dialog's own exception object is left out.
			if (e != exception) {
				s += "\n" + getStackTraceUntill(exception, null);
			}
		}

		relatedExceptions.clear();

		return s;
	}

	/**
	 * Decides whether e repeats a failure raised during painting. The exception text and its
	 * frames are compared only up to the first frame whose method is named paint, so the same
	 * failure reached through different callers of paint counts as one. The first such exception
	 * is recorded and still shown; later ones whose truncated trace is equal return true and are
	 * dropped.
	 */
	private synchronized boolean isCascadingAndMustBeBlocked(Exception e) {

		String indicatorMethodName = "paint";

		String stackA = getStackTraceUntill(e, indicatorMethodName);

		String stackB;
		synchronized (blockedCascadingExceptions) {
			for (Exception exception : blockedCascadingExceptions) {

				stackB = getStackTraceUntill(exception, indicatorMethodName);

				if (stackA.equals(stackB)) {
					return true;
				}
			}
		}

		// Only exceptions with a paint frame are remembered. The list is never cleared, so a
		// recorded trace blocks its repeats for the life of the process.
		for (StackTraceElement ste : e.getStackTrace()) {
			if (ste.getMethodName().equals(indicatorMethodName)) {
				blockedCascadingExceptions.add(e);
				break;
			}
		}

		return false;
	}

	/**
	 * Builds the exception's toString followed by one line per frame, each indented by eight
	 * spaces, stopping before the first frame whose method name matches; null keeps the whole
	 * trace.
	 */
	private String getStackTraceUntill(Exception e,
			String alternateBeginningMethodName) {

		String s = e.toString() + "\n";

		StackTraceElement ste;
		for (StackTraceElement stackTraceElement : e.getStackTrace()) {
			ste = stackTraceElement;

			if (alternateBeginningMethodName != null
					&& ste.getMethodName().equals(alternateBeginningMethodName)) {
				break;
			}

			s += "        " + ste.toString() + "\n";
		}

		return s;
	}

	/**
	 * Shows one queued exception with the main frame as owner. An ExceptionDemo appears as its
	 * plain message in the ordinary layout, and anything else as an internal error.
	 */
	private GarverenGUIError(Exception e, boolean fromPending,
			boolean groupOfRelated) {

		super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Error"),
				true);

		d.log("GarverenGUIError constructor", e);
		if (e instanceof ExceptionDemo) {
			init(e.getMessage(), Garveren.mainFrame, false, false);
			return;
		}

		init(e, Garveren.mainFrame);
	}

	/**
	 * This constructor displays an internal error dialog with the stack trace
	 * of e
	 */
	private GarverenGUIError(Exception e, boolean noThreadStart) {
		this.setModal(true);
		this.setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Error"));

		internalError = true;

		if (e instanceof ExceptionDemo) {
			init(e.getMessage(), null, false, false);
			return;
		}

		// Builds the message from the exception text, a blank line and one line per stack frame,
		// and forces display because there is no frame whose preference could be consulted.
		message = e.toString();
		message += "\n\n";

		StackTraceElement[] t = e.getStackTrace();
		for (int i = 0; i < t.length; i++) {
			message += t[i].toString() + "\n";
		}

		init(message, null, true, true);
	}

	/**
	 * Empties the clipboard.
	 * 
	 * The clipboard content is reset at the creation of a new GUIError
	 */
	private void resetClipboard() {
		// Any failure to reach the system clipboard is ignored, so the error can still be shown.
		try {
			getToolkit().getSystemClipboard().setContents(
					new StringSelection(""), null);
		} catch (Exception sec) {
		}
	}

	/**
	 * This method displays an error dialog for the exception e
	 */
	private void init(Exception e, GarverenGUIFrame frame) {

		resetClipboard();

		this.frame = frame;

		// ExceptionDemo instances count as ordinary errors. Any other exception gets the generic
		// internal-error text, while its details stay in exception for the report.
		internalError = !(e instanceof ExceptionDemo);

		exception = e;
		if (e.getMessage() != null) {
			message = e.getMessage();
		} else {
			message = "Null";
		}

		// Registration happens before the display check, so the error list records this dialog
		// even when display_errors is off; frame must be non-null here.
		if (frame.getSelectedNetworkFrame() != null) {
			if (frame.getSelectedNetworkFrame().errorList != null) {
				frame.getSelectedNetworkFrame().errorList.add(this);
			}
		}

		GarverenGUIUtils.beep(message);

		if (!frame.preferences.display_errors) {
			return;
		}

		createFrame();

		if (internalError) {
			errorMessage.setText(GarverenGUIConstants
					.get("MISCELLANEOUS_InternalError_message"));
		} else {
			errorMessage.setText(message);
		}
		errorMessage.setCaretPosition(0);
		pack();
		// setVisible blocks here until the modal dialog is closed.
		setVisible(true);

	}

	/**
	 * This method display an error dialog with the warning in msg If frame is
	 * not null, it is used. The error is added to the error list
	 */
	private void init(String msg, GarverenGUIFrame frame,
			boolean forcingDisplay, boolean unexpected) {

		resetClipboard();

		this.frame = frame;

		internalError = unexpected;

		if (msg != null) {
			message = msg;
		} else {
			message = "Null";
		}

		// A null frame skips both the error list and the preference check, so such dialogs are
		// always shown.
		if (frame != null) {

			if (frame.getSelectedNetworkFrame() != null) {
				if (frame.getSelectedNetworkFrame().errorList != null) {
					frame.getSelectedNetworkFrame().errorList.add(this);
				}
			}
		}

		this.setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Error"));

		GarverenGUIUtils.beep(message);

		if (frame != null) {
			// forcingDisplay overrides the user's choice to hide errors.
			if (!frame.preferences.display_errors && !forcingDisplay) {
				return;
			}
		}

		createFrame();

		errorMessage.setText(message);
		errorMessage.setCaretPosition(0);
		pack();
		setVisible(true);

	}

	/**
	 * This method creates the frame layout with the message area, the checkbox
	 * and the buttons
	 */
	private void createFrame() {

		// The layout depends on internalError and frame, so both must be set before this runs.
		String title = internalError ? GarverenGUIConstants
				.get("MISCELLANEOUS_InternalError") : GarverenGUIConstants
				.get("MISCELLANEOUS_Error_message");

		TitledPanel pTop = new TitledPanel(title);

		JPanel internalErrorPane = new JPanel();
		JPanel tp = new JPanel();

		tp.setLayout(new BorderLayout());

		// internalErrorPane holds the buttons for both kinds. For internal errors it goes under
		// the message, with or without a frame; for other errors it goes east of the content
		// pane.
		if (frame != null) {
			// The always-show checkbox exists only for ordinary errors that have a frame; toggling
			// it writes straight into that frame's preferences.
			if (!internalError) {
				alwaysShow = new JCheckBox(GarverenGUIConstants
						.get("MISCELLANEOUS_Always_show_error"));

				alwaysShow.setSelected(frame.preferences.display_errors);
				alwaysShow.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						frame.preferences.display_errors = alwaysShow
								.isSelected();
					}
				});
			}
		}

		errorMessage = new PastingTextArea(5, 40);
		errorMessage.setEditable(false);
		errorMessage.setLineWrap(true);
		errorMessage.setWrapStyleWord(true);
		errorMessage.setBackground(pTop.getBackground());

		pTop.add(new JScrollPane(errorMessage), java.awt.BorderLayout.EAST);
		tp.add(pTop, java.awt.BorderLayout.CENTER);

		if (frame != null || internalError) {
			if (!internalError) {
				tp.add(alwaysShow, java.awt.BorderLayout.SOUTH);
			} else {
				tp.add(internalErrorPane, java.awt.BorderLayout.SOUTH);
			}
		}

		// For internal errors this button reads Cancel but, like OK, only closes the dialog.
		ok = new JButton(internalError ? GarverenGUIConstants.get("cancel_button")
				: GarverenGUIConstants.get("OK_button"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		if (internalError) {
			report = new JButton(GarverenGUIConstants.get("report_button"));
			report.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					BugReport br;
					// exception is null for internal errors built from strings, such as those from
					// the method constructor, so the report then carries only the message text.
					if (exception != null) {
						br = new BugReport(exception,
								getRelatedExceptions(exception));
					} else {
						br = new BugReport(message);
					}
					// Centres the report over the frame; for example, a frame 1000 wide and a
					// report 400 wide give relx 500 - 200 = 300.
					int relx = frame.getWidth() / 2
							- br.getPreferredSize().width / 2;
					int rely = frame.getHeight() / 2
							- br.getPreferredSize().height / 2;
					br.setLocation(frame.getX() + relx, frame.getY() + rely);
					br.pack();
					br.setVisible(true);
					dispose();

					// Pressing Report promotes the pending critical errors to counted ones;
					// closing the dialog any other way leaves them pending.
					numberOfCriticalErrors += pendingNumberOfCriticalErrors;
					pendingNumberOfCriticalErrors = 0;
				}
			});

			saveNetwork = new JButton(GarverenGUIConstants
					.get("save_work_button"));
			saveNetwork.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					try {
						GarverenGUIFrame mainFrame = Garveren.mainFrame;
						String title, newTitle;
						int state;
						// Saves every open network frame in turn. A result of 1 is treated as
						// saved: the unsaved-changes flag is cleared and, if saving changed the
						// title, the new and old titles are passed to the main frame.
						for (GarverenNetworkFrame nf : GarverenGUIFrame
								.getNetworkFrames()) {
							title = nf.getTitle();
							state = nf.saveFile(6);
							if (state == 1) {
								nf.getNetworkPanel().containsUnsavedChanges(
										false);
								try {
									newTitle = nf.getTitle();
									if (!newTitle.equals(title))
										Garveren.mainFrame.windowRenamed(newTitle,
												title);
								} catch (Exception ex) {
								}
							}
						}
					} catch (Exception ex) {
						// Any failure while saving is reported in a plain error dialog instead of
						// escaping from the button handler.
						new GarverenGUIError(
								"Failed saving networks from error dialog");
					}
				}

			});

		}

		JLabel infoIcon = new JLabel();
		infoIcon.setIcon(GarverenGUIConstants.readImageIcon("/icons/20px/"
				+ GarverenIcons.NODEICON.getValue()));
		infoIcon.setAlignmentX(JLabel.CENTER_ALIGNMENT);

		getContentPane().setLayout(new BorderLayout());

		// Internal errors place Report, Save and Cancel in a row under the message, with Report as
		// the default button. Ordinary errors stack OK and the icon in a column east of the
		// message, where the extra glue below the icon holds them toward the top.
		if (internalError) {
			internalErrorPane.setLayout(new BoxLayout(internalErrorPane,
					BoxLayout.X_AXIS));
			internalErrorPane.add(report);
			internalErrorPane.add(saveNetwork);
			internalErrorPane.add(ok);
			getRootPane().setDefaultButton(report);
		} else {
			internalErrorPane.setLayout(new BoxLayout(internalErrorPane,
					BoxLayout.Y_AXIS));
			ok.setAlignmentX(JButton.CENTER_ALIGNMENT);
			internalErrorPane.add(Box.createVerticalGlue());
			internalErrorPane.add(ok);
			internalErrorPane.add(Box.createVerticalGlue());
			internalErrorPane.add(infoIcon);
			internalErrorPane.add(Box.createVerticalGlue());
			internalErrorPane.add(Box.createVerticalGlue());
			internalErrorPane.add(Box.createVerticalGlue());
			internalErrorPane.add(Box.createVerticalGlue());
			getContentPane().add(internalErrorPane, BorderLayout.EAST);
			getRootPane().setDefaultButton(ok);
		}
		getContentPane().add(tp, BorderLayout.CENTER);

		// Aligns the dialog's centre with the frame's centre, or with the screen's when the frame
		// has no width yet or there is no frame; for example, a frame at x 100 and 800 wide with a
		// 400-wide dialog gives x 100 + 400 - 200 = 300.
		int x = 0, y = 0;
		x = getPreferredSize().width / 2;
		y = getPreferredSize().height / 2;

		if (frame != null) {
			if (frame.getWidth() > 0) {
				setLocation(frame.getX() + frame.getWidth() / 2 - x, frame
						.getY()
						+ frame.getHeight() / 2 - y);
			} else {
				setLocation((int) frame.getToolkit().getScreenSize().getWidth()
						/ 2 - x, (int) frame.getToolkit().getScreenSize()
						.getHeight()
						/ 2 - y);
			}
		} else {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			setLocation((int) (screenSize.getWidth() / 2 - x), (int) (screenSize
					.getHeight() / 2 - y));
		}

	}

	/**
	 * Builds a fresh titled panel around this dialog's message area for GarverenGUIErrorList. A
	 * Swing component has only one parent, so adding errorMessage here moves it out of the
	 * dialog's own scroll pane.
	 */
	public TitledPanel getDisplayPanel() {
		String title = internalError ? GarverenGUIConstants
				.get("MISCELLANEOUS_InternalError") : GarverenGUIConstants
				.get("MISCELLANEOUS_Error_message");
		TitledPanel pTop = new TitledPanel(title);
		pTop.add(new JScrollPane(errorMessage), java.awt.BorderLayout.EAST);

		return pTop;
	}

	/**
	 * Returns the raw message, not the generic internal-error text that the dialog shows.
	 */
	public String toString() {
		return message;
	}

	/**
	 * We have an Out Of Memory Error: Tell the user
	 * 
	 * The class is initialised as a Singleton persistent dialog, so that it is
	 * created before memory runs out.
	 * 
	 */
	public static class OutOfMemoryError extends JDialog {
		/**
		 * Static fields are set in textual order, so msg is ready before instance is built; the
		 * constructor reads it.
		 */
		private static final String msg = GarverenGUIConstants
				.get("str_jvm_outofmemory_error_text");

		private static final String title = "Out Of Memory Error";

		/**
		 * Built eagerly when this nested class is first loaded, with whatever Garveren.mainFrame
		 * holds at that moment as owner.
		 */
		public static final OutOfMemoryError instance = new OutOfMemoryError();

		@SuppressWarnings("unused")
		private Object flag = new Object();

		/**
		 * Runs on the event dispatch thread. The dialog is modal, so setVisible blocks until the
		 * user closes it, and the counter rises only afterwards.
		 */
		private Runnable thread = new Runnable() {

			public void run() {
				// Requires Garveren.mainFrame to be non-null.
				instance.setLocation(Garveren.mainFrame.getX() + 130,
						Garveren.mainFrame.getY() + 80);
				instance.setAlwaysOnTop(true);
				instance.setVisible(true);

				numberOfOutOfMemoryErrors++;
			}

		};

		/**
		 * Builds and packs the whole dialog up front but leaves it hidden; the runnable only
		 * positions and shows it.
		 */
		OutOfMemoryError() {
			super(Garveren.mainFrame, title, true);
			this.setAlwaysOnTop(false);
			this.setVisible(false);

			TitledPanel pTop = new TitledPanel(title);

			PastingTextArea errorMessage = new PastingTextArea(5, 40);
			errorMessage.setEditable(false);
			errorMessage.setLineWrap(true);
			errorMessage.setWrapStyleWord(true);
			errorMessage.setBackground(pTop.getBackground());

			errorMessage.setText(msg);

			pTop.add(new JScrollPane(errorMessage), java.awt.BorderLayout.EAST);
			this.add(pTop);

			errorMessage.setCaretPosition(0);
			pack();
		}

		/**
		 * Schedules the show on the event dispatch thread and returns at once; each call schedules
		 * one more show.
		 */
		public static synchronized void invoke() {
			SwingUtilities.invokeLater(instance.thread);
			d.log("Out Of Memory!");
		}
	}
}
