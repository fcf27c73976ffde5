/*
 * Shows a text confusion matrix for a binary classifier at a threshold the user picks. A caller
 * passes a model to updateMatrix, which asks it for counts at the current threshold and writes a
 * fixed-width report. The panel keeps that model so the threshold spinner can rebuild the report
 * by itself. The clear methods drop the model and show a placeholder that still names the
 * threshold.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.HGUI.GarverenGUIConstants;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ConfusionMatrix extends JPanel
{
	/**
	 * Spinner increment, so the threshold moves in hundredths between 0 and 1.
	 */
	static final double STEPSIZE = 0.01;
	/**
	 * Starts at 0.5 and is shared by the spinner, the report and both placeholder texts.
	 */
	private double predictorThreshold = 0.5;
	private final JTextArea report = new JTextArea();
	/**
	 * US symbols keep the decimal point a '.' whatever the default locale, and up to 14 fraction
	 * digits are shown with trailing zeros dropped.
	 */
	private static final DecimalFormat df = new DecimalFormat("#.##############", new DecimalFormatSymbols(Locale.US));
	private static final DecimalFormat dfpercent = new DecimalFormat("#.##", new DecimalFormatSymbols(Locale.US));

	/**
	 * Last model shown, or null after a clear; the spinner reuses it to redraw the matrix at a new
	 * threshold.
	 */
	private BinaryClassifierPerformanceModel model;

	public ConfusionMatrix()
	{
		super(new BorderLayout());

		report.setFont(new Font("Courier",GarverenGUIConstants.defaultFont.getStyle(),GarverenGUIConstants.defaultFont.getSize()));

		add(new JScrollPane(report), BorderLayout.CENTER);

		JPanel bottombar = new JPanel(new GridLayout(1, 2));
		bottombar.add(new JLabel("Predictor threshold"));
		final JSpinner threshold = new JSpinner(new SpinnerNumberModel(new Double(predictorThreshold), new Double(0.0), new Double(1.0), new Double(STEPSIZE)));
		threshold.setEditor(new DataUtil.DecimalFormatJSpinnerNumberEditor(threshold, df));
		threshold.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				double val = ((Number) threshold.getValue()).doubleValue();
				// Skips the work when the value has not actually changed.
				if (val != predictorThreshold)
				{
					predictorThreshold = val;
					// Without a usable model the placeholder is redrawn instead, so it still shows
					// the new threshold.
					if (model != null && model.canEvaluate())
					{
						updateMatrix(model);
					} else
					{
						clearMatrix();
					}
				}
			}
		});

		bottombar.add(threshold);
		add(bottombar, BorderLayout.SOUTH);

		// Shows the placeholder until a model is supplied.
		clearMatrix();
	}

	public void updateMatrix(BinaryClassifierPerformanceModel model)
	{
		// Stored first so that later threshold changes recompute from this model.
		this.model = model;
		BinaryClassifierPerformanceModel.ConfusionMatrixData d = model.getConfusionMatrixData(predictorThreshold);

		StringBuffer text = new StringBuffer();
		text.append("Confusion Matrix\n" + "----------------\n\n");

		text.append("Total number of cases: ");
		text.append(d.numCases);
		text.append("\n");
		if (d.invalidCases > 0)
		{
			text.append("Number of invalid cases: ");
			text.append(d.invalidCases);
			text.append("  (value for class or P(class) is missing)\n");
			text.append("Valid cases: ");
			// Example: 23 cases with 3 invalid prints "Valid cases: 20".
			text.append(d.numCases - d.invalidCases);
		}
		text.append("\n\n\n");

		text.append("Predictor rule: class is predicted when P(class) >= ");
		text.append(df.format(predictorThreshold));
		text.append("\n\n");

		text.append("Matrix:\n");
		text.append("[actual]\n");
		text.append("!class     class      [predicted]\n");
		// Each cell is padded with spaces and cut to 11 characters so it lines up under the
		// headers. Index 1 means !class and index 0 means class, with the predicted index first
		// and the actual index second. So this row prints predicted !class against actual !class,
		// then against actual class.
		text.append((d.matrix_predicted_actual[1][1] + "                  ").substring(0, 11));
		text.append((d.matrix_predicted_actual[1][0] + "                  ").substring(0, 11));
		text.append("!class\n");
		text.append((d.matrix_predicted_actual[0][1] + "                  ").substring(0, 11));
		text.append((d.matrix_predicted_actual[0][0] + "                  ").substring(0, 11));
		text.append("class\n");
		text.append("\n");

		text.append("Error rate: ");
		// Shown with at most two decimals, followed by a percent sign.
		text.append(dfpercent.format(d.errorRate));
		text.append("%\n\n");

		report.setText(text.toString());

	}

	public void clearMatrix()
	{
		// Dropping the model makes later spinner changes redraw this placeholder rather than an
		// old matrix.
		model = null;
		report.setText("Confusion Matrix\n" + "----------------\n\n" + "Cannot compute matrix - Please configure source columns\n\n" + "Predictor rule: class is predicted when P(class) >= " + df.format(predictorThreshold));
	}

	public void clearMatrix(String ex)
	{
		model = null;
		String s = "Confusion Matrix\n" + "----------------\n\n" + "Cannot compute matrix - Please configure source columns\n\n" + "Predictor rule: class is predicted when P(class) >= " + df.format(predictorThreshold);

		// The error text is appended after the threshold line.
		s += "\n\n" + " Error:" + ex + "\n\n"; 
		report.setText(s);
	}

}
