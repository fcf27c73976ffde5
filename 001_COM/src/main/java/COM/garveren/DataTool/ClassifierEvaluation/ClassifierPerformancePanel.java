/*
 * Builds a two-tab Swing panel for judging classifiers on one data set. The first tab evaluates
 * binary classifiers, using a ROC plot and a confusion matrix view that the constructor creates
 * and hands to it. The second tab evaluates multistate classifiers from the same data set and an
 * optional status matrix. main builds a small sample data set on the Swing event thread: an id
 * column, a class column and three P(...) columns, with nulls, unlisted class values and values
 * above 1. It then shows the panel in a dialog that a hierarchy listener makes resizable once the
 * panel lands in it.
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

/**
 * ClassifierPerformancePanel is a GUI component for classifier performance evaluation.
 * It is separated in two tabs to evaluate binary and multistate classifiers respectively.
 */
public class ClassifierPerformancePanel extends JPanel {
    /**
     * Binary tab; it receives the ROC and confusion matrix views built in the constructor rather
     * than creating its own.
     */
    final BinaryClassifierPerformancePanel panel;
    final MultistateClassifierPerformancePanel lab;

    /**
     * Creates a new instance of ClassifierPerformancePanel
     * @param dataSet the data set to evaluate
     * @param status data matrix passed on to the multistate classifier panel; may be null
     * @throws COM.garveren.HAPI.ExceptionGarveren
     */
    public ClassifierPerformancePanel(DataSet dataSet, DataMatrix status) throws ExceptionGarveren {
        super(new BorderLayout());
        JTabbedPane tabs = new JTabbedPane();
        ROC ROCPanel = new ROC();
        ConfusionMatrix matrixPanel = new ConfusionMatrix();
        panel = new BinaryClassifierPerformancePanel(dataSet, ROCPanel, matrixPanel);
        // status may be null, as main passes it.
        lab = new MultistateClassifierPerformancePanel(dataSet, status);

        // The first tab added becomes the selected one, so the binary view is what shows first.
        tabs.add("Binary Classifiers", panel);
        tabs.add("Multistate Classifiers", lab);
        add(tabs, BorderLayout.CENTER);
    }


    public static void main(String[] args) {
        // Creation is deferred to the event dispatch thread, where Swing components must be built
        // and shown.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

    private static void createAndShowGUI() {
        try {
            ExtendedDataSet sd = new ExtendedDataSet();
            sd.newColumn("[sid]C1");
            sd.newColumn("C");            
            // The three probability columns follow the pattern P(name=state) for states a, b and
            // c, which match class values used in the rows.
            sd.newColumn("P(CFDADSDFDSFDSFDSAFDSFDSAFDSFDSAFDSAFASD=a)");
            sd.newColumn("P(CFSDAFDSAFSDFDSFSAEEEFASSEFDSAFSADFSDASFDAFASDFDSFDSAFDS=b)");
            sd.newColumn("P(CFDSAFDSAFDSFDSFDSFEAFDSAFDSFAEFEAFSDFA=c)");
            sd.addRow(new String[]{"1", "a", "0.4", "0.2", "0.2"});
            sd.addRow(new String[]{"2", "a", "0.3", "0.5", "0.2"});
            sd.addRow(new String[]{"3", "b", "0.3", "0.5", "0.2"});
            sd.addRow(new String[]{"4", "b", "0.3", "0.5", "0.2"});
            sd.addRow(new String[]{"Q", "c", "0.3", "0.2", "0.2"});
            sd.addRow(new String[]{"5", "c", "0.3", "0.2", "0.5"});
            sd.addRow(new String[]{"6", "b", "0.4", "0.2", "0.4"});
            sd.addRow(new String[]{"7", "a", "0.4", "0.4", "0.2"});
            sd.addRow(new String[]{"8", "a", "0.4", "0.2", "0.4"});
            sd.addRow(new String[]{"9", "c", "0.0", "0.4", "0.6"});
            // A row with a null class value, so the panels meet a missing target.
            sd.addRow(new String[]{"A", null, "0.0", "0.4", "0.6"});
            sd.addRow(new String[]{"B", "a", "100", "0.4" , "0.6"});
            sd.addRow(new String[]{"C", "a", "0.0", "0.4" , null});
            sd.addRow(new String[]{"D", "a", "0.1", "0.4" , null});
            sd.addRow(new String[]{"D", "a", "1000", "0.4" , null});
            sd.addRow(new String[]{"D", "a", "0.5", "0.4" , null});
            sd.addRow(new String[]{"D", "a", "0.5", "0.1" , "0.4"});
            sd.addRow(new String[]{"E", "d", "0.5", "0.4" , null});
            sd.addRow(new String[]{"F", "e", "0.5", "0.1" , "0.4"});
            sd.addRow(new String[]{"G", "f", "0.5", "0.4" , null});
            sd.addRow(new String[]{"H", "g", "0.5", "0.1" , "0.4"});
            sd.addRow(new String[]{"G", "h", "0.5", "0.4" , null});
            sd.addRow(new String[]{"H", "i", "0.5", "0.1" , "0.4"});
            // status is null here, so the multistate tab gets no status matrix.
            final ClassifierPerformancePanel classPerf = new ClassifierPerformancePanel(sd, null);
            // The dialog only exists once showOptionDialog runs, so the listener waits for the
            // panel to be placed in a window.
            classPerf.addHierarchyListener(new HierarchyListener() {
                public void hierarchyChanged(final HierarchyEvent e) {
					final Window w = SwingUtilities.getWindowAncestor(classPerf);
					if (w instanceof Dialog) {
						Dialog d = (Dialog) w;
						// ensure resizable
						if (!d.isResizable()){
							d.setResizable(true);
							d.setMinimumSize(AnalysisPanel.WINDOW_MINIMUM_SIZE);																
						}

						// repaint panel on resize
						w.addComponentListener(new ComponentAdapter() {
							@Override
							public void componentResized(ComponentEvent e) {
								// Repainting on each window resize lets the tab contents redraw at
								// the new size.
								classPerf.repaint();
							}	
						});						
					}                	
                }
            });
            
            // With an empty options array no buttons are shown, so the dialog closes only through
            // its window control. The -1 constants act as the default option type and plain
            // message type, so no icon appears, and the call blocks until the dialog closes.
            JOptionPane.showOptionDialog(null, classPerf, "Classifier Performance",
                    JOptionPane.CLOSED_OPTION, JOptionPane.CLOSED_OPTION,
                    null, new Object[]{}, null);

        } catch (ExceptionGarveren e) {
            // A failure while building the data set or panels is only printed, so no dialog
            // appears.
            e.printStackTrace();
        }
    }
}
