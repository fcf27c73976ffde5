package COM.garveren.HGUI;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * Event queue that shows the wait cursor on a window while an event from it takes longer than the
 * given delay to handle. An event dispatched while another is still being handled (as in a modal
 * dialog) cancels the pending wait cursor of the outer one.
 */
public class WaitCursorEventQueue extends EventQueue {

	private final int delay;
	private final Timer timer = new Timer("WaitCursorEventQueue", true);
	private WaitTask pending;

	public WaitCursorEventQueue(int delay) {
		this.delay = delay;
	}

	protected void dispatchEvent(AWTEvent event) {
		if (pending != null)
			pending.cancel();
		WaitTask task = new WaitTask(event.getSource());
		pending = task;
		timer.schedule(task, delay);
		try {
			super.dispatchEvent(event);
		} finally {
			task.cancel();
			task.restore();
			pending = null;
		}
	}

	private static class WaitTask extends TimerTask {
		private final Object source;
		private Component window;
		private Cursor oldCursor;
		private boolean done;

		WaitTask(Object source) {
			this.source = source;
		}

		public synchronized void run() {
			if (!done && source instanceof Component) {
				window = SwingUtilities.getRoot((Component) source);
				if (window != null) {
					oldCursor = window.getCursor();
					window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				}
			}
		}

		synchronized void restore() {
			done = true;
			if (window != null) {
				window.setCursor(oldCursor);
				window = null;
			}
		}
	}
}
