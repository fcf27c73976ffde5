/*
 * Wraps two classifier-evaluation views in one tabbed panel. The binary view gets the data set
 * together with a new ROC view and a new confusion-matrix view, and the multistate view gets the
 * data set and a data matrix. A main method shows the panel in a dialog, using a hand-built sample
 * data set and passing no data matrix. Once the panel is inside that dialog, the dialog is made
 * resizable.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.Analysis.AnalysisPanel;
import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class ClassifierPerformancePanel extends JPanel {

	final BinaryClassifierPerformancePanel panel;
	final MultistateClassifierPerformancePanel lab;

	public ClassifierPerformancePanel(DataSet dataset, DataMatrix dataMatrix) throws ExceptionGarveren {
		super(new BorderLayout());

		JTabbedPane tabbedPane = new JTabbedPane();
		ROC roc = new ROC();
		ConfusionMatrix confusionMatrix = new ConfusionMatrix();

		// The ROC and confusion-matrix views are created here and handed only to the binary panel,
		// so they show up inside its tab and not as tabs of their own.
		panel = new BinaryClassifierPerformancePanel(dataset, roc, confusionMatrix);
		lab = new MultistateClassifierPerformancePanel(dataset, dataMatrix);

		tabbedPane.add("Binary Classifiers", panel);
		tabbedPane.add("Multistate Classifiers", lab);
		add(tabbedPane, BorderLayout.CENTER);
	}

	public static void main(String args[]) {

		// Builds the demo on the Swing event thread, since Swing components must be created and
		// shown there.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});
	}

	private static void createAndShowGUI() {
		try {
			ExtendedDataSet dataset = new ExtendedDataSet();
			// Column 0 holds the row keys, C holds the actual class, and the three P(...) columns
			// hold one probability each for classes a, b and c.
			dataset.newColumn("[sid]C1");
			dataset.newColumn("C");
			dataset.newColumn("P(CFDADSDFDSFDSFDSAFDSFDSAFDSFDSAFDSAFASD" + "=a)");
			dataset.newColumn("P(CFSDAFDSAFSDFDSFSAEEEFASSEFDSAFSADFSDASFDAFASDFDSFDSAFDS" + "=b)");
			dataset.newColumn("P(CFDSAFDSAFDSFDSFDSFEAFDSAFDSFAEFEAFSDFA" + "=c)");
			dataset.addRow(new String[] { "1", "a", "0.4", "0.2", "0.2" });
			dataset.addRow(new String[] { "2", "a", "0.3", "0.5", "0.2" });
			dataset.addRow(new String[] { "3", "b", "0.3", "0.5", "0.2" });
			dataset.addRow(new String[] { "4", "b", "0.3", "0.5", "0.2" });
			dataset.addRow(new String[] { "Q", "c", "0.3", "0.2", "0.2" });
			dataset.addRow(new String[] { "5", "c", "0.3", "0.2", "0.5" });
			dataset.addRow(new String[] { "6", "b", "0.4", "0.2", "0.4" });
			dataset.addRow(new String[] { "7", "a", "0.4", "0.4", "0.2" });
			dataset.addRow(new String[] { "8", "a", "0.4", "0.2", "0.4" });
			dataset.addRow(new String[] { "9", "c", "0.0", "0.4", "0.6" });
			// The remaining rows are edge cases: a missing class here, probabilities of 100 and
			// 1000, missing probabilities, and classes d to i that have no probability column.
			dataset.addRow(new String[] { "A", null, "0.0", "0.4", "0.6" });
			dataset.addRow(new String[] { "B", "a", "100", "0.4", "0.6" });
			dataset.addRow(new String[] { "C", "a", "0.0", "0.4", null });
			dataset.addRow(new String[] { "D", "a", "0.1", "0.4", null });
			dataset.addRow(new String[] { "D", "a", "1000", "0.4", null });
			dataset.addRow(new String[] { "D", "a", "0.5", "0.4", null });
			dataset.addRow(new String[] { "D", "a", "0.5", "0.1", "0.4" });
			dataset.addRow(new String[] { "E", "d", "0.5", "0.4", null });
			dataset.addRow(new String[] { "F", "e", "0.5", "0.1", "0.4" });
			dataset.addRow(new String[] { "G", "f", "0.5", "0.4", null });
			dataset.addRow(new String[] { "H", "g", "0.5", "0.1", "0.4" });
			dataset.addRow(new String[] { "G", "h", "0.5", "0.4", null });
			dataset.addRow(new String[] { "H", "i", "0.5", "0.1", "0.4" });

			// null is passed for the data matrix, so the multistate tab gets no matrix in this
			// demo.
			final ClassifierPerformancePanel classPerf = new ClassifierPerformancePanel(dataset, null);
			// JOptionPane builds its dialog only after this panel is added to it, so the window
			// setup waits for a hierarchy change instead of running now.
			classPerf.addHierarchyListener(new HierarchyListener() {

				public void hierarchyChanged(HierarchyEvent e) {
					Window window = SwingUtilities.getWindowAncestor(classPerf);
					if (window instanceof Dialog) {
						Dialog dialog = (Dialog) window;
						// The dialog from JOptionPane is not resizable by default, so it is made
						// resizable here, with the minimum size the analysis panels use.
						if (!dialog.isResizable()) {
							dialog.setResizable(true);
							dialog.setMinimumSize(AnalysisPanel.WINDOW_MINIMUM_SIZE);
						}
						// Repainting on each resize makes the panel redraw its contents at the new
						// size.
						window.addComponentListener(new ComponentAdapter() {
							public void componentResized(ComponentEvent e) {
								classPerf.repaint();
							}
						});
					}
				}
			});
			// The empty options array leaves the dialog with no option buttons, and the call is
			// modal, so it returns only once the dialog is closed.
			JOptionPane.showOptionDialog(null, classPerf, "Classifier Performance", JOptionPane.DEFAULT_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[] {}, null);
		} catch (ExceptionGarveren e) {
			// A failure while building the data set or the panel is only printed, and no dialog is
			// shown.
			e.printStackTrace();
		}
	}

}
