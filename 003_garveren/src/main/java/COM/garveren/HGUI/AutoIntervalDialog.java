/*
 * Modal dialog that splits a numeric range into a chosen number of equal-width
 * DiscretizeProcess.Interval objects. The user types a lower bound, an upper bound and an interval
 * count. A key listener re-checks these after each keystroke and enables OK only when they are
 * consistent. OK builds the interval array, optionally widens the outer ends to infinity, and
 * closes the dialog. The caller then reads the array through getIntervals, which stays null if the
 * dialog was cancelled.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AutoIntervalDialog extends JDialog {
    /**
     * Assigned only by the OK handler, so it is null after Cancel or after closing the window.
     */
    DiscretizeProcess.Interval[] result;
    NumberField lower;
    NumberField upper;
    CounterField intervals;
    JButton ok;
    JCheckBox includeUpperInf;
    JCheckBox includeLowerInf;

    public AutoIntervalDialog(JDialog owner) {
	super(owner, true);

	getContentPane().add(createInterior());
	
	result = null;
    }

    private JPanel createInterior() {
	EnableOKListener enableOK = new EnableOKListener(this);

	// Both grids have three rows filled in the same order, so each label sits beside its field.
	JPanel fields = new JPanel(new GridLayout(3, 1));
	JPanel labels = new JPanel(new GridLayout(3, 1));

	lower = new NumberField(0);
	lower.addKeyListener(enableOK);
	fields.add(lower);
	{
	    JLabel l = new JLabel("Specify lower bound");
	    // Each label takes its field's foreground colour so the label and field read as one row.
	    l.setForeground(lower.getForeground());
	    labels.add(l);
	}

	intervals = new CounterField("", 1, 10000, 5);
	intervals.addKeyListener(enableOK);
	fields.add(intervals);
	{
	    JLabel l = new JLabel("Number of intervals");
	    l.setForeground(intervals.getForeground());
	    labels.add(l);
	}

	upper = new NumberField(1);
	upper.addKeyListener(enableOK);
	fields.add(upper);
	{
	    JLabel l = new JLabel("Specify upper bound");
	    l.setForeground(upper.getForeground());
	    labels.add(l);
	}

	JPanel fieldsPanel = new JPanel(new BorderLayout(5, 0));
	fieldsPanel.add(fields, BorderLayout.EAST);
	fieldsPanel.add(labels);

	includeLowerInf = new JCheckBox("Extend lower bound to infinity");
	includeUpperInf = new JCheckBox("Extend upper bound to infinity");
	fieldsPanel.add(includeLowerInf, BorderLayout.NORTH);
	fieldsPanel.add(includeUpperInf, BorderLayout.SOUTH);

	JPanel buttons = new JPanel(new FlowLayout());

	ok = new JButton("OK");
	ok.addActionListener(new OKListener());
	// Stays disabled until EnableOKListener has seen a keystroke and found valid input, so the
	// preset values alone never enable it.
	ok.setEnabled(false);
	JButton cancel = new JButton("Cancel");
	cancel.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    dispose();
		}
	    });

	buttons.add(cancel);
	buttons.add(ok);

	JPanel result = new JPanel(new BorderLayout(5, 5));
	result.add(fieldsPanel);
	result.add(buttons, BorderLayout.SOUTH);

	return result;
    }

    static private class EnableOKListener extends KeyAdapter {
	private final AutoIntervalDialog dialog;
	
	private EnableOKListener(AutoIntervalDialog dialog) {
	    super();
	    this.dialog = dialog;
	}

	/**
	 * OK is enabled only when both bounds parse as numbers, lower is strictly below upper, and the
	 * count's getValue does not throw. Any exception from the count just leaves the flag false.
	 */
	public void keyReleased(KeyEvent e) {
	    boolean intervalCountLegal = false;
	    try {
		dialog.intervals.getValue();
		intervalCountLegal = true;
	    } catch (Exception x) {
		;
	    }
	    dialog.ok.setEnabled(dialog.lower.isNumber() && dialog.upper.isNumber() &&
				 dialog.lower.getNumber() < dialog.upper.getNumber() && intervalCountLegal);
	}
    }

    protected DiscretizeProcess.Interval[] getIntervals() {
	return result;
    }

    private class OKListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	    try {
		double lowerVal = lower.getNumber();
		// An infinite lower bound becomes -MAX_VALUE so the width and loop arithmetic start from a
		// finite value. The first interval gets its infinite lower end back inside the loop.
		if (lowerVal == Double.NEGATIVE_INFINITY)
		    lowerVal = -Double.MAX_VALUE;
		double upperVal = upper.getNumber();
		if (upperVal == Double.POSITIVE_INFINITY)
		    upperVal = Double.MAX_VALUE;

		// With lower 0, upper 1 and 5 intervals, unitInc is 0.2 and the loop builds [0,0.2],
		// [0.2,0.4], [0.4,0.6] and [0.6,0.8].
		double unitInc = (upperVal - lowerVal) / intervals.getValue();

		result = new DiscretizeProcess.Interval [intervals.getValue()];

		double actLowerVal = lowerVal;
		DecimalFormat format = new DecimalFormat();
		format.setMaximumFractionDigits(10);
		for (int i = 0; i < result.length - 1; i++) {
		    double actUpperVal = actLowerVal + unitInc;
		    if (actLowerVal == -Double.MAX_VALUE)
			actLowerVal = Double.NEGATIVE_INFINITY;
		    // Formatting to at most 10 fraction digits and parsing back removes accumulated float
		    // error, so 0.2+0.2+0.2 = 0.6000000000000001 is stored as 0.6. Values at or below 1e-6
		    // keep their raw value.
		    if (actUpperVal > 1e-6)
			actUpperVal = format.parse(format.format(actUpperVal), new ParsePosition(0)).doubleValue();
		    result[i] = new DiscretizeProcess.Interval(actLowerVal, actUpperVal);
		    // Each upper end becomes the next lower end, so adjacent intervals touch without gaps.
		    actLowerVal = actUpperVal;
		}
		// The last interval ends exactly at the typed upper bound rather than at the summed
		// increments, and MAX_VALUE turns back into positive infinity.
		double actUpperVal = upperVal;
		if (actUpperVal == Double.MAX_VALUE)
		    actUpperVal = Double.POSITIVE_INFINITY;
		result[result.length - 1] = new DiscretizeProcess.Interval(actLowerVal, actUpperVal);
		// The checkboxes override the outer ends after the array is built, whatever bounds were
		// typed.
		if (includeLowerInf.isSelected())
		    result[0].lower = Double.NEGATIVE_INFINITY;
		if (includeUpperInf.isSelected())
		    result[result.length - 1].upper = Double.POSITIVE_INFINITY;
		
		dispose();
	    } catch (Exception x) {
		WizardError.showError("Error", 
				      "Errors in specified numbers : "+x.getMessage(),
				      AutoIntervalDialog.this);
	    }
	}
    }
}
