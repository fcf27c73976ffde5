/*
 * Non-modal dialog for looking at one variable of a data model. setDataAndVariable stores the
 * model and variable and rebuilds the content: a target-class selector at the top, a plot area in
 * the middle, and a graph-style chooser with a Compute Graph button at the bottom. Pressing the
 * button replaces the plot area's content with a 3D Plot drawn from a fixed 3x3 height map.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/*
 * Dialog for inspecting a variable of a data set.
 */
public class DataInspector extends JDialog {

	/**
	 * computeGraph matches the chosen style against these strings by index, so their order decides
	 * which branch runs.
	 */
	private String[] graphStyles = new String[] { "Distribution of observations", "Class distribution" };
	private DataAnalyserModel dataModel = null;
	private DataAnalyserModel.DataHolder variable = null;
	private JComboBox target = null;
	private JComboBox graphStyle = null;
	private JButton computeGraph = null;

	private JPanel plotContainer = null;

	private Plot plot = null;

	/**
	 * Create a new dialog.
	 * 
	 */

	public DataInspector(JDialog parent) {
		// The last argument, false, makes the dialog non-modal, so its owner stays usable while it
		// is open.
		super(parent, "Mr. Data Inspector!", false);
		setPreferredSize(new Dimension(400, 500));
		setSize(getPreferredSize());
	}

	/**
	 * Must be called before the dialog is shown, because the content depends on the model; each
	 * call throws away the old content and builds it again, and validate lays out the new
	 * components.
	 */
	public void setDataAndVariable(DataAnalyserModel model, DataAnalyserModel.DataHolder evidenceNode) {
		dataModel = model;
		variable = evidenceNode;
		getContentPane().removeAll();
		getContentPane().add(createMainPanel());
		validate();
	}

	/**
	 * Create the main panel.
	 */
	private JPanel createMainPanel() {
		JPanel result = new JPanel(new BorderLayout());
		plotContainer = new JPanel(new GridLayout(1, 1));

		result.add(plotContainer, BorderLayout.CENTER);

		JPanel inputPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		inputPanel.add(new JLabel("Select target class:"));
		// Filled from the model's variables; computeGraph casts the selected item to DataHolder.
		target = new JComboBox(dataModel.getVariables());
		inputPanel.add(target);
		result.add(inputPanel, BorderLayout.NORTH);

		JPanel controlPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		graphStyle = new JComboBox(graphStyles);
		controlPanel.add(graphStyle);
		computeGraph = new JButton("Compute Graph");
		computeGraph.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				computeGraph();
			}
		});
		controlPanel.add(computeGraph);

		result.add(controlPanel, BorderLayout.SOUTH);

		return result;
	}

	private void computeGraph() {
		if (graphStyle.getSelectedItem().equals(graphStyles[0])) {
			// Distribution of observations
			String targetClass = ((DataAnalyserModel.DataHolder) target.getSelectedItem()).getName();
			String targetNode = variable.getName();

			// Prints the names of the target class and the inspected variable to standard output.
			System.out.println(targetClass + " " + targetNode);
		} else if (graphStyle.getSelectedItem().equals(graphStyles[1])) {
			// Class distribution
		}
		
		// Clears the old plot first so repeated presses replace it rather than adding more plots.
		plotContainer.removeAll();

		double x1 = -0.5;
		double x2 = 0.5;
		double y1 = 0.0;
		double y2 = 5.0;
		double z1 = -0.5;
		double z2 = 0.5;

		// Axis indices: 0 = x, 1 = y, 2 = z
		ArrayList x_labels = Plot.constructNumberedLabels(0, x1, x2, 5);
		ArrayList y_labels = Plot.constructNumberedLabels(1, y1, y2, 5);
		ArrayList z_labels = Plot.constructNumberedLabels(2, z1, z2, 5);

		String xAxisLabel = "X-Axis";
		String yAxisLabel = "Y-Axis";
		String zAxisLabel = "Z-Axis";

		//	Create a simple surface
		double[][] heightMap = new double[][] { { 2, 3, 1 }, { 1, 4, 3 }, { 1, 3, 2 } };

		ArrayList lines = Plot.constructSurface(heightMap, y1, y2);

		// The local plot is built with the same ranges that were used for the labels.
		Plot plot = new Plot(lines, xAxisLabel, yAxisLabel, zAxisLabel, x_labels, y_labels, z_labels, x1, x2, y1, y2, z1, z2);
		plot.showPoint(0.0, 4.0, 0.0, "Point (0, 4, 0)");

		plotContainer.add(plot, BorderLayout.CENTER);
		
		validate();
	}
}
