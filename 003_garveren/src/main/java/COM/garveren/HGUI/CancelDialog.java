package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * A Cancel Dialog shows a message together with a Cancel button.  The
 * dialog is dismissed when the underlying process is complete.
 * <p>
 * The CancellableProcess is run in a new thread and cancelled when the user
 * hits the cancel button.
 *
 */
public class CancelDialog extends JDialog {

	/** The process to perform */
	CancellableProcess process;

	/** The process executer */
	Processor processor;

	/**
	 * Construct a cancel dialog window.
	 * @param op a CancellableProcess
	 * @param title a label for the window title
	 * @param label the informational text
	 * @param parent the owning dialog
	 */
	public CancelDialog(CancellableProcess op, String title, String label, JDialog parent) {
		// Modal, so setVisible in begin blocks until the dialog is disposed.
		super(parent, title, true);

		JPanel panel = new JPanel(new BorderLayout());
		JTextArea info = new JTextArea(label);

		info.setBorder(null);
		info.setEditable(false);
		info.setLineWrap(true);
		info.setWrapStyleWord(true);
		info.setBackground(getBackground());
		info.setDisabledTextColor(Color.black);
		panel.add(info);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Only asks the process to stop; the dialog closes when process() returns and
					// the worker calls finish.
					process.cancel();
				}
			});
		buttons.add(cancel);
		panel.add(buttons, BorderLayout.SOUTH);


		setContentPane(panel);
		// The cancel listener reads this field when clicked, so assigning it after the listener is
		// created still works.
		process = op;
		processor = new Processor(op);
	}

	/**
	 * Begin displays the dialog and executes the process.
	 */
	public void begin() {
		// The worker must start before setVisible; the modal call blocks, so a later start would
		// not run while the dialog is open.
		processor.start();
		setVisible(true);
	}

	/**
	 * Finish closes the dialog.
	 */
	public void finish() {
		dispose();
	}

	/**
	 * Thread that runs the process.
	 */
	private class Processor extends Thread
	{
		CancellableProcess process;

		/**
		 * Processor constructor method.
		 */
		public Processor(CancellableProcess p) {
			process = p;
		}

		/**
		 * Run the process in its own thread.  When done
		 * finish() is called.
		 */
		public void run() {
			process.process();
			// Queued on the event thread once process() returns, whether it completed or was
			// cancelled, so it runs after begin has shown the dialog.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					finish();
				}
			});
		}

		/**
		 * Cancel the process.
		 */
		public void cancel() {
			process.cancel();
			finish();
		}
	}
}
