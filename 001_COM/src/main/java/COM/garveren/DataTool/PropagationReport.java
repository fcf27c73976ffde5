/*
 * Collects the failures of a propagation session and files each failed row twice: once under its
 * exception message, with any detail text appended, and once under its exception class.
 * totalFailures counts calls to appendFailure, and invariant checks that both maps together hold
 * exactly that many row entries. toString summarizes the failures per message. getPanel puts that
 * summary in a Swing panel with a button that builds a temporary table of row, exception class and
 * message and shows it in a dialog.
 */
package COM.garveren.DataTool;

import COM.garveren.HGUI.Garveren;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Holds information about failues that occoured during a propagation session
 * 
 */
public class PropagationReport implements IPropagationReportable {
	/**
	 * Goes up by one per appendFailure call, and each map gains exactly one row entry per call, so
	 * both map totals equal it.
	 */
	protected int totalFailures = 0;
	/**
	 * Keyed by message text; a row that failed more than once is listed once per failure.
	 */
	HashMap<String, List<Long>> RowToErrorTextMapping = new HashMap<String, List<Long>>();
	HashMap<Class<?>, List<Long>> RowToErrorTypeMapping = new HashMap<Class<?>, List<Long>>();

	public boolean invariant() {
		// we can check for consistency of the data structure with no
		// great computational overhead
		// ie. do as much internal consistency checking as possible
		// with only good data

		int statCounter = 0;
		for (String key : RowToErrorTextMapping.keySet()) {
			statCounter += RowToErrorTextMapping.get(key).size();
		}

		int statCounter2 = 0;
		for (Class<?> key : RowToErrorTypeMapping.keySet()) {
			statCounter2 += RowToErrorTypeMapping.get(key).size();
		}

		// For example, after two failures with the same message but different exception classes,
		// the text map holds one list of two rows and the type map two lists of one row each, both
		// summing to 2.
		if (statCounter != totalFailures) {
			// something is wrong
			return false;
		}
		if (statCounter2 != totalFailures) {
			return false;
		}
		return true;
	}

	public PropagationReport() {
		// Assertions run only when enabled with -ea, so otherwise invariant is never called here.
		assert invariant() : "invariant in constructor";
	}

	/**
	 * @see IPropagationReportable#appendFailure(Exception, long)
	 */
	public void appendFailure(Exception e, long row) {
		appendFailure(e, row, null);
	}

	/**
	 * @see IPropagationReportable#appendFailure(Exception, long, String)
	 */
	public void appendFailure(Exception e, long row, String detailDescr) {
		assert invariant() : "invariant before registering new error \n\n"
				+ this.toString();

		totalFailures++;

		Class<? extends Exception> exectype = e.getClass();
		// A null message becomes a null map key, which HashMap accepts, or the text "null: detail"
		// when a detail is given.
		String beautifiedExceptionMessage = e.getMessage();
		if (detailDescr != null) {
			beautifiedExceptionMessage += ": " + detailDescr;
		}

		if (!RowToErrorTextMapping.containsKey(beautifiedExceptionMessage)) {
			List<Long> lst = new ArrayList<Long>();
			lst.add(row);
			RowToErrorTextMapping.put(beautifiedExceptionMessage, lst);
		} else {
			RowToErrorTextMapping.get(beautifiedExceptionMessage).add(row);
		}

		// Grouped by runtime class, so different subclasses of one exception type are counted
		// separately.
		if (!RowToErrorTypeMapping.containsKey(exectype)) {
			List<Long> lst = new ArrayList<Long>();
			lst.add(row);
			RowToErrorTypeMapping.put(exectype, lst);
		} else {
			RowToErrorTypeMapping.get(exectype).add(row);
		}

		assert invariant() : "invariant after registering new error \n\n"
				+ this.toString();
	}

	/**
	 * @see IPropagationReportable#toString()
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();

		if (totalFailures == 0) {
			result.append("Propagation Finished with NO Errors.");
		} else {
			result.append("Propagation Finished with Errors!\n\n");
			// One line per distinct message; HashMap iteration gives the lines no fixed order.
			for (String key : RowToErrorTextMapping.keySet()) {
				result.append(RowToErrorTextMapping.get(key).size()
						+ " rows returned the error \"" + key + "\"\n\n");
			}
		}

		return result.toString();
	}

	public JPanel getPanel() {
		JPanel panel = new JPanel();

		JTextArea textareaSummary = new JTextArea();
		textareaSummary.append(this.toString());

		panel.add(new JScrollPane(textareaSummary));

		JButton button = new JButton("Show Details");
		panel.add(button);

		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				DataMatrix matrix = new DataMatrix();

				ExtendedDataSet data = null;
				try {
					JPanel panelWithDM = new JPanel();

					data = new ExtendedDataSet();
					data.addColumns("Row", "Error", "Message");

					// The first pass adds one table row per recorded failure and leaves the Error
					// column empty.
					for (String key : RowToErrorTextMapping.keySet()) {
						// maps exceptions (with messages) to rows
						for (Long item : RowToErrorTextMapping.get(key)) {
							data.addRow(new String[] { String.valueOf(item),
									null, key });
						}
					}

					// The second pass finds each failed row number in the table with findRow and
					// writes String.valueOf of the class into it, which reads "class " plus the
					// class name.
					for (Class<?> key : RowToErrorTypeMapping.keySet()) {
						for (Long item : RowToErrorTypeMapping.get(key)) {
							long findRow = data.findRow(0, 0, String.valueOf(item));

							data.setDataItem(findRow, 1, String.valueOf(key));
						}
					}

					matrix.setDataSet(data);
					matrix.showDefaultMenuItems = false;
					panelWithDM.add(matrix);
					panelWithDM.setVisible(true);
					String title = "Preview";
					matrix.setDataSet();

					// The empty options array leaves the dialog without option buttons, and the
					// call returns only after the dialog is closed.
					JOptionPane.showOptionDialog(Garveren.mainFrame,
							panelWithDM, title,
							JOptionPane.DEFAULT_OPTION,
							JOptionPane.PLAIN_MESSAGE, null, new Object[] {},
							null);

					// Once the dialog closes, the table is detached from the matrix and then
					// deleted.
					matrix.setDataSet(null);
					data.delete();
				} catch (Exception e1) {
					// details could not be shown; release the data set and tell the user
					if (data != null) {
						try {
							matrix.setDataSet(null);
							data.delete();
						} catch (Exception e2) {
							// the data set could not be released
						}
					}
					JOptionPane.showMessageDialog(Garveren.mainFrame,
							"Details could not be shown: " + e1.getMessage(),
							"Preview", JOptionPane.ERROR_MESSAGE);
				}
			}
		});
		return panel;
	}
}
