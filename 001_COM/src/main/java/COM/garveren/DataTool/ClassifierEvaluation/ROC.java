/*
 * Plots a binary classifier model's ROC curve in a MultipleLineGraph, with a label below it for a
 * point the user picks. updatePlot first clears the view, then stops unless the model has both its
 * actual-positive target and its belief target set. Otherwise it draws the model's ROC points as
 * one red line and puts the AUC, to five digits, in the title. ROCPoints is shared with the mouse
 * listener, which searches it on click or drag, so each clear or update changes what later clicks
 * can pick.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.ClassifierEvaluation.BinaryClassifierPerformanceModel.ROCData;
import COM.garveren.DataTool.ClassifierEvaluation.BinaryClassifierPerformanceModel.ROCPoint;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.MultipleLineGraph;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ROC extends JPanel {

    private static final String NO_PLOT = "No Plot - Please configure source columns";
    private final MultipleLineGraph ROCCurve;
    /**
     * Replaced by updatePlot and clearPlot and read by the mouse listener to find the nearest point.
     */
    List<ROCPoint> ROCPoints = new ArrayList<ROCPoint>();
    /**
     * A single space instead of empty text keeps the label's height before any point is chosen.
     */
    private final JLabel pointLabel = new JLabel(" ", SwingConstants.RIGHT);

    public ROC() throws ExceptionGarveren {
        super(new BorderLayout());
        ROCCurve = new MultipleLineGraph("", 0, 1);

        ROCCurve.setBackground(java.awt.Color.WHITE);
        // A blank red line exists even before data, the same state clearPlot restores.
        ROCCurve.addLine("", java.awt.Color.RED);
        ROCCurve.setTitle(NO_PLOT);

        add(ROCCurve, BorderLayout.CENTER);

        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.add(pointLabel);

        add(panel, BorderLayout.SOUTH);

        MouseAdapter listener = new MouseAdapter() {

            // selects the ROC point closest to the mouse position
            private void updatePoint(MouseEvent e) {
                // Turns pixels into plot units from the graph's edge fields: with left 50 and
                // right 450, x=250 gives 0.5. With top 0 and bottom 400, y=300 gives 0.25, so y
                // grows upward.
                double x = ((double) e.getX() - ROCCurve.left) / (ROCCurve.right - ROCCurve.left);
                double y = ((double) e.getY() - ROCCurve.bottom) / (ROCCurve.top - ROCCurve.bottom);
                // The first point is always taken and later ones replace it only when strictly
                // closer, so ties keep the earlier point.
                double d = 100;
                ROCPoint result = null;
                Iterator<ROCPoint> iter = ROCPoints.iterator();
                while (iter.hasNext()) {
                    ROCPoint roc = iter.next();
                    if (result == null) {
                        result = roc;
                        // Distance is Manhattan: cursor (0.5, 0.25) to point (0.4, 0.3) gives
                        // 0.15.
                        d = Math.abs(x - result.x) + Math.abs(y - result.y);
                    } else {
                        double d2 = Math.abs(x - roc.x) + Math.abs(y - roc.y);
                        if (d2 < d) {
                            result = roc;
                            d = d2;
                        }
                    }
                }
                // With no points, the graph and label are left unchanged.
                if (result != null) {
                    // Arguments go in y, x order, the same order updatePlot uses for addItem.
                    ROCCurve.addPoint(result.y, result.x, 0);
                    ROCCurve.repaint();
                    pointLabel.setText(result.toString());
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                updatePoint(e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                updatePoint(e);
            }
        };

        ROCCurve.addMouseListener(listener);
        // Without the motion listener mouseDragged would never fire.
        ROCCurve.addMouseMotionListener(listener);
    }

    public void clearPlot() {
        // A fresh list rather than clear(), because after updatePlot ROCPoints is the ROCData's
        // own list, and clearing it would empty that too.
        ROCPoints = new ArrayList<ROCPoint>();
        ROCCurve.removeLines();
        ROCCurve.addLine("", java.awt.Color.RED);
        ROCCurve.setTitle(NO_PLOT);
        ROCCurve.repaint();
        pointLabel.setText(" ");
        pointLabel.repaint();

    }

    public void updatePlot(BinaryClassifierPerformanceModel model) throws ExceptionGarveren {
        // Clearing first means an unconfigured model leaves the No Plot title and nothing to pick.
        clearPlot();

        if (!model.targetIsActualPositiveIsSet() || !model.targetBeliefIsSet()) {
            return;
        }
        ROCData data = model.getROCData();
        // The listener now reads the same list object the ROCData holds.
        ROCPoints = data.rocpoints;
        ROCCurve.removeLines();
        ROCCurve.addLine("", java.awt.Color.RED);
        Iterator<ROCPoint> iter = data.rocpoints.iterator();
        while (iter.hasNext()) {
            ROCPoint point = iter.next();
            ROCCurve.addItem(new Double(point.y), new Double(point.x), 0);
        }
        // The AUC is formatted to five digits and inserted into the text looked up under the
        // str_AUC_ARG0 key.
        ROCCurve.setTitle(COM.garveren.HGUI.GarverenGUIConstants.get("str_AUC_ARG0", new String[]{""+COM.garveren.HGUI.GarverenGUIUtils.printDouble(data.auc, 5)}));
        ROCCurve.repaint();

    }

}
