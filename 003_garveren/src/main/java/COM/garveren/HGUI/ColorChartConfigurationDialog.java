/*
 * Lets the user choose how a ColorChart scales its colors. The choice is held in normalize and
 * reaches the chart only when OK calls apply; Cancel just disposes the dialog.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/** configuration dialog for a ColorChart */
public class ColorChartConfigurationDialog extends JDialog
{
	private NodeTable table;
	private boolean normalize;

	private ColorChart colorChart;
	
	public ColorChartConfigurationDialog(ColorChart colorChart)
	{
		super(Garveren.mainFrame, "Color Chart Configuration", true);
		this.colorChart = colorChart;
		
		// A forced maximum of zero never raises the chart's scale, so it is read as the normalized
		// setting. Any other value preselects the fixed-range button.
		normalize = this.colorChart.getForcedMaxValue() == 0.0f;
		
		JPanel p = new JPanel(new BorderLayout());
		add(p);
		
		final JRadioButton normalizeRB = new JRadioButton("Normalized range [0;maxvalue]");
		// These listeners only update the field, so the chart stays unchanged until OK is pressed.
		normalizeRB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { normalize = true; } } );
		final JRadioButton disableRB = new JRadioButton("No normalization [0;1]");
		disableRB.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { normalize = false; } } );
		normalizeRB.setSelected(normalize);
		disableRB.setSelected(!normalize);
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(normalizeRB);
		bg.add(disableRB);

		JPanel choices = new JPanel(new GridLayout(2,1));
		choices.add(normalizeRB);
		choices.add(disableRB);
		p.add(choices, BorderLayout.NORTH);
		
		JPanel buttons = new JPanel(new FlowLayout());
		JButton applyButton = new JButton(GarverenGUIConstants.get("OK_button"));
		applyButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { apply(); dispose(); } } );
		buttons.add(applyButton);
		JButton cancelButton = new JButton(GarverenGUIConstants.get("cancel_button"));
		cancelButton.addActionListener(new ActionListener() { public void actionPerformed(ActionEvent ae) { dispose(); } } );
		buttons.add(cancelButton);
		p.add(buttons, BorderLayout.SOUTH);
	}
	
	/** apply the changes. */
	public void apply()
	{
		if (normalize)
		{
			// ColorChart.paint raises its maximum to the forced value when the forced value is
			// larger. With 0, the scale is the largest absolute cell value. With 1.0, a table
			// whose peak is 0.4 is shaded against 1, while values above 1 still set the scale.
			colorChart.setForcedMaxValue(0);
		}
		else
		{
			colorChart.setForcedMaxValue(1.0f);
		}
		colorChart.validate();
		// Repaint so that the chart is redrawn with the new scale right away.
		colorChart.repaint();
	}
	
	
}
