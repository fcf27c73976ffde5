package COM.garveren.HGUI;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shows a small "Computing" message with a Close button while a long time
 * operation runs. A polling thread repaints the message, consumes mouse clicks
 * on the message dialog and reposts all other pending events.
 * <p>
 * To start a long time process call Busy.push(). Call this method at least once
 * but possibly several times if a lengthy process is composed of several smaller
 * lengthy processes. If a user cancels an exception is thrown from
 * checkCancel. Finish the process by calling Busy.pop() as many times
 * as Busy.push() was called.
 *
 * @assumptions
 *              Assume there is only one thread on the GUI.
 * @see Busy#push()
 * @see #pop()
 * @see #checkCancel()
 */
@SuppressWarnings("unchecked")
public class Busy {
	/**
	 * @exclude
	 */
	protected static class InterruptedByUser extends Throwable {
	}

	/**
	 * Set when the Close button is clicked; checkCancel throws while it is true. It is cleared
	 * only when push starts a new poll thread.
	 */
	private static volatile boolean userAborted;

	/**
	 * Ends the poll loop after its current pass, when the thread finishes its sleep.
	 */
	private static volatile boolean stopPolling;

	private static volatile Thread pollThread = null;

	private static JDialog msgDialog;

	private static JPanel msgPanel;

	private static JLabel msgLabel;

	private static JButton cancelBtn;

	private static Rectangle panelRect;

	private static Rectangle btnArea;

	private static EventQueue eventQueue;

	/**
	 * Number of unmatched push calls; the message is hidden only when this returns to zero.
	 */
	private static int stackSize = 0;

	private static Dimension size = new Dimension(200, 75);

	private static Window owner;

	/**
	 * Creates the message dialog owned by the given dialog.
	 * 
	 * @param op the owner
	 */
	protected static void setOwner(JDialog op) {
		// setOwner must run before push, because push uses owner, msgDialog and eventQueue.
		owner = op;

		// op is a JDialog, so any non-null owner takes this branch.
		if (owner instanceof Dialog)
			msgDialog = new JDialog((Dialog) owner);
		if (owner instanceof Frame)
			msgDialog = new JDialog((Frame) owner);

		msgDialog.setAlwaysOnTop(true);
		msgDialog.setUndecorated(true);
		// Non-focusable, so showing the message does not take focus from the window doing the
		// work.
		msgDialog.setFocusableWindowState(false);
		// All four size setters are used so the dialog stays at exactly 200x75.
		msgDialog.setPreferredSize(size);
		msgDialog.setMaximumSize(size);
		msgDialog.setMinimumSize(size);
		msgDialog.setSize(size);
		msgDialog.setBackground(Color.RED);

		msgPanel = new JPanel(new GridLayout(2, 1));
		msgPanel.setBackground(Color.RED);
		msgLabel = new JLabel("Computing. Please wait...");
		msgPanel.add(msgLabel);
		cancelBtn = new JButton("Close");
		msgPanel.add(cancelBtn);
		msgDialog.add(msgPanel);
		eventQueue = Toolkit.getDefaultToolkit().getSystemEventQueue();
	}

	protected static void push() {
		stackSize++;
		new Throwable().getStackTrace();

		msgDialog.setPreferredSize(size);
		msgDialog.setMaximumSize(size);
		msgDialog.setMinimumSize(size);
		msgDialog.setSize(size);

		// Centre over the owner when it is shown, otherwise over the main frame.
		if (owner.isVisible())
			GarverenGUIUtils.centerComponent(owner, msgDialog);
		else
			GarverenGUIUtils.centerComponent(Garveren.mainFrame, msgDialog);

		msgDialog.setVisible(true);

		// Read after setVisible so the panel and button have laid-out sizes; the poll thread uses
		// these rectangles.
		panelRect = new Rectangle(msgPanel.getSize());
		btnArea = new Rectangle(cancelBtn.getLocation(), cancelBtn.getSize());

		// Nested pushes reuse the running thread, so the abort flag is reset only for the
		// outermost push.
		if (pollThread == null) {
			userAborted = false;
			stopPolling = false;

			pollThread = new Thread(new Runnable() {
				public void run() {
					// List of events to be reposted
					LinkedList eventList = new LinkedList();

					while (!stopPolling && pollThread == Thread.currentThread()) {
						msgPanel.paintImmediately(panelRect.x, panelRect.y, panelRect.width, panelRect.height);

						AWTEvent ae = null;
						try {
							while ((ae = eventQueue.peekEvent()) != null) {
								ae = eventQueue.getNextEvent();
								// Mouse clicks on the message dialog are consumed here
								if (ae.getID() == 500 && ae.getSource() == msgDialog) {
									MouseEvent mevt = (MouseEvent) ae;
									int ex = mevt.getX(), ey = mevt.getY();

									// Strict comparisons, so a click exactly on the button's
									// border does not count.
									if (ex > btnArea.x && ex < (btnArea.x + btnArea.width) && ey > btnArea.y
											&& ey < (btnArea.y + btnArea.height)) {
										userAborted = true;
										stopPolling = true;
									}

								} else {
									eventList.add(ae);
								}
							}
						} catch (InterruptedException e) {
							System.out.println(e);
						}

						// Events are reposted only after the queue has been drained, so they are
						// not read again in the same pass.
						for (AWTEvent e : (LinkedList<AWTEvent>) eventList) {
							eventQueue.postEvent(e);
						}
						eventList.clear();

						try {
							// The message is repainted and the queue drained about twice a second.
							Thread.sleep(500);
						} catch (Exception e) {
						}
					}
				}
			});
			pollThread.start();
		}
	}

	protected static void pop() {
		// Extra pops are ignored, so stackSize never goes below zero.
		if (stackSize > 0) {
			stackSize--;
			if (stackSize == 0)
				clearAll();
		}
	}

	protected static void clearAll() {
		stackSize = 0;
		stopPolling = true;
		// Clearing this lets the next push start a fresh poll thread.
		pollThread = null;
		msgDialog.setVisible(false);
	}

	protected static void checkCancel() throws InterruptedByUser {
		if (userAborted) {
			throw new InterruptedByUser();
		}
	}
}
