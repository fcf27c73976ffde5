/*
 * A modal error dialog that shows either a plain message or an internal error with report,
 * save-work and cancel buttons. The single-exception constructor only queues the exception in a
 * shared pending list and schedules showGUIError on the Swing event thread. That call moves every
 * queued exception into relatedExceptions and opens one dialog for the first one; the bug report
 * later lists the rest. Repeated exceptions raised from painting code are dropped before queuing.
 * Each init variant replaces the clipboard contents, registers the dialog with the selected
 * project frame's error list, beeps, and shows the dialog when the preferences or arguments allow.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionDemo;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class GarverenGUIError extends javax.swing.JDialog  
{
	/**
	 * Exceptions whose stack contained a "paint" frame; each later exception is compared against
	 * them by its stack prefix above the first "paint" frame.
	 */
	private static List<Exception> blockedCascadingExceptions = Collections.synchronizedList(new ArrayList<Exception>());
	/**
	 * Exceptions queued by the Exception constructor and not yet taken by showGUIError; the list
	 * is filled from any thread and drained on the event thread.
	 */
	private static List<Exception> pendingExceptions = Collections.synchronizedList(new ArrayList<Exception>());
	/**
	 * The batch taken in the last drain: element 0 is the exception shown, and
	 * getRelatedExceptions formats the others for the bug report and then empties the list.
	 */
	private static List<Exception> relatedExceptions = Collections.synchronizedList(new ArrayList<Exception>());

	PastingTextArea errorMessage;
	JCheckBox alwaysShow;
	JButton ok;
	JButton report;
	JButton saveNetwork;

	GarverenGUIFrame frame;
	boolean internalError;
	/**
	 * Set only by init(Exception, GarverenGUIFrame); it stays null for message-based dialogs,
	 * which makes the report button build its report from message instead.
	 */
	Exception exception;
	String message;


	/**
	 * Creates an error dialog that displays an error message on the screen.
	 *
	 * @param message the error message.
	 */
	public GarverenGUIError(String message) 
	{
		super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Error"), true);
		init(message, Garveren.mainFrame, false, false);
	}
	
	/**
	 * The dialog has no owner, and init gets a null frame, so it is always shown, centred on the
	 * screen, whatever the preferences say.
	 */
	public GarverenGUIError(String message, boolean show) {
		setModal(true);
		init(message, null, false, false);
	}
	
	/**
	 * The message is prefixed with the localized "in method" text and the method name, and the
	 * dialog is marked internal, so it gets the report and save buttons.
	 */
	public GarverenGUIError(String method, String message) {
		super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Error"), true);
		init(GarverenGUIConstants.get("str_in_method_")+method+": "+message, Garveren.mainFrame, false, true);
	}

	/**
	 * Creates an error dialog that displays an error message on the screen.
	 *
	 * @param message the error message.
	 */
	public GarverenGUIError(String message, boolean show, boolean internal) 
	{
		super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Error"), true);
		init(message, Garveren.mainFrame, show, internal);
	}

	/**
	 * Creates an internal error dialog that displays the stack trace information in the exception.
	 *
	 * @param exception the exception.
	 */
	public GarverenGUIError(final Exception exception)
	{
		// With a main frame the exception is only queued, and the dialog opens later on the event
		// thread. Without one, a frameless dialog holding the full stack trace is built at once.
		if (Garveren.mainFrame != null) {
			if (! isCascadingAndMustBeBlocked(exception)) {
				pendingExceptions.add(exception);
				// If several exceptions are thrown before the event thread runs this, the first
				// runnable takes all of them into one dialog. The later runnables find the pending
				// list empty and do nothing.
				SwingUtilities.invokeLater(new Runnable() {	public void run() { showGUIError(); }	});
			}
		} else {
			new GarverenGUIError(exception, true);
		}
		// Printed even when the exception is blocked as a paint cascade, so it still reaches the
		// console.
		exception.printStackTrace();
	}
	
	private synchronized void showGUIError() {
		if (pendingExceptions.size() > 0) {
			// Copy and clear happen under the list's lock, so an exception added from another
			// thread is either in this batch or left for the next one, never lost between addAll
			// and clear.
			synchronized (pendingExceptions) {
				relatedExceptions.clear();
				relatedExceptions.addAll(pendingExceptions);
				pendingExceptions.clear();
			}

			// The two boolean arguments only pick this overload; the other queued exceptions reach
			// the user only through the report button.
			new GarverenGUIError(relatedExceptions.get(0), true, true);	
		}
	}
	
	/**
	 * Returns nothing when the batch held a single exception. For a batch A, B, C where A is
	 * shown, it returns the header followed by the traces of B and C. The list is then cleared, so
	 * a second report gets no related section.
	 */
	private String getRelatedExceptions(Exception exception) {
		if (relatedExceptions.size() <= 1) return "";
		String relatedExc = "============================================================\n" +
				"========= SET OF EXCEPTIONS THAT MIGHT BE RELATED ==========\n" +
				"= (Following was thrown after first exception and before all pending events was processed by the EDT) =\n" +
				"============================================================\n";
		for (Exception relexc : relatedExceptions) {
			if (exception != relexc) relatedExc += "\n"+getStackTraceUntill(relexc, null);
		}
		relatedExceptions.clear();
		return relatedExc;
	}
	
	/**
	 * The first exception of a new paint cascade is remembered but still shown. A later exception
	 * with the same toString and the same frames above "paint" returns true and is dropped.
	 */
	private synchronized boolean isCascadingAndMustBeBlocked(Exception exception) {
		// do block exceptions that are cascading from the same location
		final String painterCascade = getStackTraceUntill(exception, "paint");
		synchronized (blockedCascadingExceptions) {
			for (Exception blocked : blockedCascadingExceptions) {
				if (painterCascade.equals(getStackTraceUntill(blocked, "paint"))) return true;
			}
		}
		// if it was really the first time we need to remember this cascade
		for (StackTraceElement ste : exception.getStackTrace())
			if (ste.getMethodName().equals("paint")) { 
				// this is really painter cascade so we add this exc for lookup but don't block this one
				blockedCascadingExceptions.add(exception);
				return false;
			}
		
		return false;
	}
	
	/**
	 * Builds toString plus one indented line per frame, stopping before the first frame whose
	 * method equals methodName; a null methodName gives the whole trace. For example, with frames
	 * foo, paint, bar and "paint", the result is toString plus the foo line.
	 */
	private String getStackTraceUntill(Exception exception, String methodName) {
		String representation = exception.toString()+"\n";
		for (StackTraceElement ste : exception.getStackTrace()) { 
			if ((methodName != null) && (ste.getMethodName().equals(methodName))) return representation;
			representation += "        "+ste.toString()+"\n";
		}
		
		return representation;
	}

	/**
	 * Creates an internal error dialog that displays the stack trace information in the exception.
	 *
	 * @param exception the exception.
	 */
	public GarverenGUIError(Exception exception, boolean finalmsg1, boolean finalmsg2) 
	{
		super(Garveren.mainFrame, GarverenGUIConstants.get("MISCELLANEOUS_Error"), true);
		exception.printStackTrace();
		// ExceptionDemo exceptions are shown as ordinary user errors with their message; all
		// others go through the internal-error path.
		if (exception instanceof ExceptionDemo) {
			init(exception.getMessage(), Garveren.mainFrame, false, false);
			return;
		}
		else {
			init(exception, Garveren.mainFrame);
		}

	}


	/**
	 * Creates an internal error dialog that displays the stack trace information in the exception.
	 *
	 * @param exception the exception.
	 */
	public GarverenGUIError(Exception exception, boolean finalmsg1)
	{
		// The frameless path: its text is toString, a blank line, then every stack frame. init is
		// called with show and internal both true, so the dialog always appears with the report
		// buttons.
		setModal(true);
		setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Error"));
		internalError = true;
		if (exception instanceof ExceptionDemo) {
			init(exception.getMessage(), null, false, false);
			return;
		}
		else {
			message = exception.toString();
			message += "\n\n";
			StackTraceElement[] ste = exception.getStackTrace();
			for (int i=0; i<ste.length; i++)
				message+=ste[i].toString()+"\n";
			init(message, null, true, true);
		}
	}


	/**
	 * frame must not be null here, since frame.desktop is read without a check. When
	 * display_errors is off, the method returns after the beep and the dialog is never built or
	 * shown.
	 */
	private void init(Exception exception, GarverenGUIFrame frame)
	{
		GarverenGUIUtils.resumeEventQueue();
		resetClipboard();
		this.frame = frame;
		internalError = !(exception instanceof ExceptionDemo);
		this.exception = exception;
		if (exception.getMessage() != null)
			message = exception.getMessage();
		else message = "Null";
		if (frame.desktop.getSelectedFrame() != null)
			((GarverenProjectFrame)frame.desktop.getSelectedFrame()).errorList.add(this);

		GarverenGUIUtils.beep(message);
		if (frame.preferences.display_errors == false) return;
		createFrame();
		// Internal errors show a fixed localized notice rather than the exception message; the
		// message is still kept for toString and the bug report.
		if (internalError)
			errorMessage.setText(GarverenGUIConstants.get("MISCELLANEOUS_InternalError_message"));
		else
			errorMessage.setText(message);
		errorMessage.setCaretPosition(0);
		pack();
		setVisible(true);
	}

	private void init(String message, GarverenGUIFrame frame, boolean show, boolean internal)
	{
		GarverenGUIUtils.resumeEventQueue();
		resetClipboard();
		this.frame = frame;
		internalError = internal;
		if (message != null)
			this.message = message;
		else this.message = "Null";
		if (frame != null && frame.desktop.getSelectedFrame() != null)
			((GarverenProjectFrame)frame.desktop.getSelectedFrame()).errorList.add(this);

		setTitle(GarverenGUIConstants.get("MISCELLANEOUS_Error"));
		GarverenGUIUtils.beep(this.message);
		// Shown when there is no parent frame, when the user preference allows it, or when the
		// caller forces it with show.
		if (frame == null || frame.preferences.display_errors == true || show)
		{
			createFrame();
			errorMessage.setText(this.message);
			errorMessage.setCaretPosition(0);
			pack();
			setVisible(true);
		}
	}

	/**
	 * Replaces the system clipboard contents with an empty selection; any failure, such as an
	 * unavailable clipboard, is ignored.
	 */
	private void resetClipboard()
	{
		try
		{
			getToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
		}
		catch (Exception ex){ }  		
	}
	private void createFrame()
	{
		String title = internalError ? GarverenGUIConstants.get("MISCELLANEOUS_InternalError"):
			GarverenGUIConstants.get("MISCELLANEOUS_Error_message");
		TitledPanel displayPanel = new TitledPanel(title);
		JPanel errorPanel = new JPanel();
		JPanel control = new JPanel();
		JPanel centerPanel = new JPanel(new BorderLayout());

		// The checkbox exists only with a parent frame and a non-internal error; the branch at the
		// SOUTH placement below depends on this, so it never adds a null checkbox.
		if (frame != null && !internalError)
		{
			alwaysShow = new JCheckBox(GarverenGUIConstants.get("MISCELLANEOUS_Always_show_error"));
			alwaysShow.setSelected(frame.preferences.display_errors);
			alwaysShow.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					// Writes straight into the shared preferences, so unchecking it hides later
					// non-internal errors that have a parent frame, unless a caller passes show.
					frame.preferences.display_errors = alwaysShow.isSelected();
				}
			});
		}

		errorMessage = new PastingTextArea(5, 40);
		errorMessage.setEditable(false);
		errorMessage.setLineWrap(true);
		errorMessage.setWrapStyleWord(true);
		errorMessage.setBackground(displayPanel.getBackground());
		displayPanel.add(new JScrollPane(errorMessage), BorderLayout.EAST);
		centerPanel.add(displayPanel, BorderLayout.CENTER);

		if (frame != null || internalError)
		{
			if(internalError)
				centerPanel.add(control, BorderLayout.SOUTH);
			else
				centerPanel.add(alwaysShow, BorderLayout.SOUTH);
		}

		String ok_Text;
		ok_Text = internalError ? GarverenGUIConstants.get("cancel_button"):
			GarverenGUIConstants.get("OK_button");
		ok= new JButton(ok_Text);
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});

		if(internalError)
		{
			report= new JButton(GarverenGUIConstants.get("report_button"));
			report.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					BugReport bugReport;
					// exception is set only for exception-based dialogs; message-based internal
					// errors are reported from their text.
					if(exception!=null)	//Garveren Internal Error
						bugReport=new BugReport(exception, getRelatedExceptions(exception));
					else				//User Internal Error
						bugReport=new BugReport(message);
					//center the report relative to the parent frame (or the screen if no parent is defined)
					int xdiff, ydiff;
					if (frame != null)
					{
						// Centres the report on the parent frame: with a frame width of 1000 and a
						// report preferred width of 400, xdiff is 300 and x is frame.getX() + 300.
						xdiff = frame.getWidth()/2-bugReport.getPreferredSize().width/2;
						ydiff = frame.getHeight()/2-bugReport.getPreferredSize().height/2;
						bugReport.setLocation(frame.getX()+ xdiff, frame.getY()+ ydiff);
					}
					else
					{
						Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
						xdiff = bugReport.getPreferredSize().width/2;
						ydiff = bugReport.getPreferredSize().height/2;
						bugReport.setLocation((int)(dim.getWidth()/2 - xdiff), (int)(dim.getHeight()/2 - ydiff));
					}
					bugReport.pack();
					bugReport.setVisible(true);
					dispose();
				}
			});

			// Tries to save every open project frame. A saveFile result of 1 is taken as success:
			// the unsaved-changes flag is cleared, and a title change is passed to windowRenamed
			// as (new, old). Rename failures are ignored; any other failure opens a new error
			// dialog.
			saveNetwork= new JButton(GarverenGUIConstants.get("save_work_button"));
			saveNetwork.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e)
				{
					try {
						GarverenGUIFrame hgf = Garveren.mainFrame;
						for(GarverenProjectFrame garverenProjectFrame: GarverenGUIFrame.getProjectFrames()){
							
							//remember the title before saving
							String name1 = garverenProjectFrame.getTitle();
							if(garverenProjectFrame.saveFile(6) == 1)
							{
								garverenProjectFrame.getNetworkPanel().containsUnsavedChanges(false);
								try{
								//check if the network was renamed after saving
								String name2=garverenProjectFrame.getTitle();
								if(!name2.equals(name1))
								{
									Garveren.mainFrame.windowRenamed(name2,name1);
								}
								}
								catch(Exception ex)
								{}
							}	
						}
						
					} catch (Exception e1) {
						new GarverenGUIError("Failed saving networks from error dialog");
						
					}
				}

			});
		}
		JLabel icon = new JLabel(new ImageIcon(ClassLoader.getSystemResource("icons/nodeicon.gif")));
		icon.setAlignmentX(JLabel.CENTER_ALIGNMENT);
		getContentPane().setLayout(new BorderLayout());

		// For internal errors, control was already placed SOUTH in centerPanel, so here it only
		// gets a horizontal button row; Enter triggers report.
		if (internalError)
		{
			control.setLayout(new BoxLayout(control, BoxLayout.X_AXIS));
			control.add(report);
			control.add(saveNetwork);
			control.add(ok);
			getRootPane().setDefaultButton(report);
		}
		else
		{
			// Non-internal errors get a vertical column east of the message, with OK, the icon and
			// glue to spread them out.
			control.setLayout(new BoxLayout(control, BoxLayout.Y_AXIS));
			ok.setAlignmentX(JButton.CENTER_ALIGNMENT);
			control.add(Box.createVerticalGlue());
			control.add(ok);
			control.add(Box.createVerticalGlue());
			control.add(icon);
			control.add(Box.createVerticalGlue());
			control.add(Box.createVerticalGlue());
			control.add(Box.createVerticalGlue());
			control.add(Box.createVerticalGlue());
			getContentPane().add(control, BorderLayout.EAST);
			getRootPane().setDefaultButton(ok);
		}
		getContentPane().add(centerPanel, BorderLayout.CENTER);

		// Half the preferred size, used to centre the dialog. With the parent at x=100, width 800,
		// and a dialog 400 wide, x = 100 + 400 - 200 = 300.
		int xdiff, ydiff;
		xdiff = getPreferredSize().width/2;
		ydiff = getPreferredSize().height/2;

		if (frame != null)
		{
			// A zero parent width means the frame has not been laid out yet, so the dialog is
			// centred on the screen instead.
			if (frame.getWidth()>0){
				setLocation(
						frame.getX()+ frame.getWidth()/2-xdiff, 
						frame.getY()+ frame.getHeight()/2-ydiff
				);
			}
			else{ //parent frame has no size yet
				setLocation((int)frame.getToolkit().getScreenSize().getWidth()/2-xdiff, 
						(int)frame.getToolkit().getScreenSize().getHeight()/2-ydiff
				);
			}
		}
		else //no parent frame defined
		{
			Toolkit toolkit = java.awt.Toolkit.getDefaultToolkit();
			Dimension dim = toolkit.getScreenSize();
			int x = (int)(dim.getWidth()/2 - xdiff);
			int y = (int)(dim.getHeight()/2 - ydiff);
			setLocation(x, y);
		}
	}


	/**
	 * Needs errorMessage to have been created by createFrame. Adding it to a new scroll pane moves
	 * it out of the dialog's own panel, because a Swing component has only one parent.
	 */
	public TitledPanel getDisplayPanel()
	{
		String title = internalError ? GarverenGUIConstants.get("MISCELLANEOUS_InternalError"):
			GarverenGUIConstants.get("MISCELLANEOUS_Error_message");
		TitledPanel displayPanel = new TitledPanel(title);
		displayPanel.add(new JScrollPane(errorMessage), BorderLayout.EAST);
		return displayPanel;
	}

	/**
	 * Returns the stored text: the caller's message, the full trace text, or "Null" when there was
	 * no message.
	 */
	public String toString(){ return message;}
}
