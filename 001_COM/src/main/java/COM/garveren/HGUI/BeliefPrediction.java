/*
 * Runs belief prediction for a dynamic Bayesian network and returns the result as a table of
 * formatted strings. showConfigurationDialog sets the two public setup fields: the number of
 * slices to predict beyond the window and the nodes to record. computePredictions reads those
 * fields, propagates, reduces the node list to slice-1 nodes, asks the domain for predictions and
 * fills a DataSet. The DataSet has columns per state, mean/variance pair or value, one row per
 * window slice and then one row per predicted slice. Both methods log exceptions and signal
 * failure by returning false or null.
 */
package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteFunctionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedHashSet;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;

/**
 * DBN Belief Prediction.
 */
public class BeliefPrediction {

    /**
     * Up to five fraction digits with a US decimal point, so every cell uses '.' whatever the
     * default locale; 0.123456 becomes "0.12346".
     */
    private static final DecimalFormat df = new DecimalFormat("#.#####", new DecimalFormatSymbols(Locale.US));

    /**
     * Written into a cell before a function-node value is read, so it stays there when that read
     * throws.
     */
    private static final String ERROR = "XXX";

    public final Domain domain;

    public int setupNumberOfTimeSlicesBeyond = 10;
    public NodeList setupRecordTheseNodes = new NodeList();

    /**
     * Constructor saves a model reference.
     *
     * @param d the DBN domain
     */
    public BeliefPrediction(Domain d) {
        domain = d;
    }

    /**
     * Show the configuration dialog allowing the user to specify the number of time slices beyond the window
     * that has to be predicted as well as the nodes to compute predictions for.
     *
     * @return ok/cancel
     */
    public boolean showConfigurationDialog() {
        try {
            // A one-element array so the OK listener can record the choice from inside its
            // anonymous class.
            final boolean[] ok = new boolean[] { false };

            // Modal, so setVisible below blocks until one of the buttons disposes the dialog.
            final JDialog jd = new JDialog(Garveren.mainFrame, "DBN Belief Prediction", true);
            final JPanel mainPanel = new JPanel(new BorderLayout());
            final JTabbedPane tabs = new JTabbedPane();
            mainPanel.add(tabs, BorderLayout.NORTH);
            final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            final JButton buttonOK = new JButton("OK");
            buttonPanel.add(buttonOK);
            buttonOK.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    ok[0] = true;
                    jd.dispose();
                }
            });
            final JButton buttonCancel = new JButton("Cancel");
            buttonPanel.add(buttonCancel);
            buttonCancel.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    jd.dispose();
                }
            });
            mainPanel.add(buttonPanel, BorderLayout.SOUTH);

            // time:
            final JPanel pTime = new JPanel(new FlowLayout(FlowLayout.LEFT));
            tabs.add(pTime, "Time");
            pTime.add(new JLabel("Predict slices beyond window"));
            // Starts at the current setting and allows 1 to 1000000 slices in steps of 1.
            final JSpinner spinner = new JSpinner(new SpinnerNumberModel(setupNumberOfTimeSlicesBeyond, 1, 1000000, 1));
            pTime.add(spinner);

            // nodes:
            final JPanel pNodes = new JPanel();
            tabs.add(pNodes, "Nodes");
            pNodes.add(
                    new NodePicker(setupRecordTheseNodes, GarverenGUIUtils.getDBNNodesForSliceNumber(domain, 1),
                            new NodePicker.NodeTitleGenerator() {

                                @Override
                                public String getTitle(Node n) {
                                    try {
                                        final String name = n.getName();
                                        return name.substring(name.indexOf(".") + 1);
                                    } catch (Exception e) {
                                        d.log(e);
                                        return "?";
                                    }
                                }
                            }));
            jd.add(mainPanel);

            jd.pack();
            GarverenGUIUtils.centerComponent(Garveren.mainFrame, jd);
            jd.setVisible(true);

            // persist values
            setupNumberOfTimeSlicesBeyond = ((Number) spinner.getValue()).intValue();

            // True only when OK was pressed and at least one node is in the list.
            return ok[0] && setupRecordTheseNodes.size() > 0;
        } catch (Exception e) {
            d.log(e);
            return false;
        }

    }

    /**
     * Compute predictions.
     *
     * @return a dataset with the beliefs of the window and the predictions, or null on failure
     */
    public DataSet computePredictions() {
        try {
            // Beliefs must be propagated before the per-slice beliefs and predictions are read
            // below.
            domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);

            // make the number of slices non-negative:
            setupNumberOfTimeSlicesBeyond = Math.abs(setupNumberOfTimeSlicesBeyond);

            // filter nodes
            if (setupRecordTheseNodes == null || setupRecordTheseNodes.size() == 0) {
                // With no nodes chosen, every slice-1 node is recorded, without the type filter
                // applied in the else branch.
                setupRecordTheseNodes = GarverenGUIUtils.getDBNNodesForSliceNumber(domain, 1);
            } else {
                // Each picked node is mapped to its slice-1 copy. The linked set drops picks that
                // map to the same node and keeps pick order. Decision, instance and utility nodes
                // are left out.
                final LinkedHashSet<Node> nodes = new LinkedHashSet<Node>();
                for (Node n : setupRecordTheseNodes) {
                    if (n instanceof DiscreteDecisionNode || n instanceof InstanceNode || n instanceof UtilityNode) {
                        continue; //exclude
                    }
                    nodes.add(GarverenGUIUtils.getThisDBNNodeInSlice(n, 1));
                }
                setupRecordTheseNodes = new NodeList();
                setupRecordTheseNodes.addAll(nodes);
            }

            // compute predictions
            domain.computeDBNPredictions(setupNumberOfTimeSlicesBeyond);

            final DataSet d = new DataSet();

            // build headers
            for (Node n : setupRecordTheseNodes) {
                final String name = n.getName();
                final String nodename = name.substring(name.indexOf('.') + 1);

                // Tested before FunctionNode, so a discrete node that is also a function node gets
                // per-state columns here.
                if (n instanceof DiscreteNode) {
                    final DiscreteNode dn = (DiscreteNode) n;
                    final int states = dn.getNumberOfStates();
                    for (int i = 0; i < states; i++) {
                        final String pf = dn instanceof DiscreteFunctionNode ? "F" : "P";
                        final String txt = pf + "(" + nodename + "=" + DataMatrix.getStateNameForNode(dn, i) + ")";
                        d.newColumn(txt);
                    }

                } else if (n instanceof ContinuousChanceNode) {
                    d.newColumn("mean(" + nodename + ")");
                    d.newColumn("var(" + nodename + ")");

                } else if (n instanceof FunctionNode) {
                    d.newColumn("F(" + nodename + ")");
                }
            }

            // window data:
            final int tnum = GarverenGUIUtils.getDBNNumberOfSlices(domain);
            // The bound is inclusive, so a slice count of 3 gives four rows, t = 0 to 3.
            for (int t = 0; t <= tnum; t++) {
                final long row = d.newRow();
                int col = 0;
                for (Node n : setupRecordTheseNodes) {
                    if (n instanceof DiscreteNode) {
                        final DiscreteNode dn = (DiscreteNode) n;
                        final DiscreteNode dtn = (DiscreteNode) GarverenGUIUtils.getThisDBNNodeInSlice(dn, t);
                        final int states = dn.getNumberOfStates();
                        for (int a = 0; a < states; a++) {
                            // A node with no copy in slice t leaves its cells empty, but col still
                            // advances so later columns stay aligned with the headers.
                            if (dtn != null) {
                                // function nodes keep the error marker unless a belief can be read
                                if (dtn instanceof DiscreteFunctionNode) {
                                    d.setDataItem(row, col, ERROR);
                                }
                                // For discrete nodes that are not function nodes, a failed read
                                // leaves the cell unset because the exception is ignored.
                                try {
                                    d.setDataItem(row, col, df.format(dtn.getBelief(a)));
                                } catch (Exception e) {
                                }
                            }
                            col++;
                        }

                    } else if (n instanceof ContinuousChanceNode) {
                        final ContinuousChanceNode cn = (ContinuousChanceNode) n;
                        final ContinuousChanceNode ctn = (ContinuousChanceNode) GarverenGUIUtils.getThisDBNNodeInSlice(cn, t);
                        assert ctn != null || (ctn == null && t == 0) : "Tn is only 'null' for nodes in T0 with no Temporal Clone, cgnode=" + cn.getName();
                        if (ctn != null) {
                            final double mean = ctn.getMean();
                            d.setDataItem(row, col, df.format(mean));
                        }
                        col++;
                        if (ctn != null) {
                            final double var = ctn.getVariance();
                            d.setDataItem(row, col, df.format(var));
                        }
                        col++;

                    } else if (n instanceof FunctionNode) {
                        final FunctionNode ftn = (FunctionNode) GarverenGUIUtils.getThisDBNNodeInSlice(n, t);
                        if (ftn != null) {
                            d.setDataItem(row, col, ERROR);
                            try {
                                d.setDataItem(row, col, df.format(ftn.getValue()));
                            } catch (Exception e) {
                            }
                        }
                        col++;
                    }
                }
            }

            // predictions:
            for (int t = 0; t < setupNumberOfTimeSlicesBeyond; t++) {
                final long row = d.newRow();
                int col = 0;
                for (Node n : setupRecordTheseNodes) {
                    if (n instanceof DiscreteNode) {
                        final DiscreteNode dn = (DiscreteNode) n;
                        final int states = dn.getNumberOfStates();
                        for (int a = 0; a < states; a++) {
                            if (dn instanceof DiscreteFunctionNode) {
                                d.setDataItem(row, col, ERROR);
                            }
                            try {
                                d.setDataItem(row, col, df.format(dn.getPredictedBelief(a, t)));
                            } catch (Exception e) {
                            }
                            col++;
                        }

                    } else if (n instanceof ContinuousChanceNode) {
                        final ContinuousChanceNode cn = (ContinuousChanceNode) n;
                        // Unlike the other branches, these reads are not guarded, so a failure
                        // here reaches the outer catch and the method returns null.
                        d.setDataItem(row, col, df.format(cn.getPredictedMean(t)));
                        col++;
                        d.setDataItem(row, col, df.format(cn.getPredictedVariance(t)));
                        col++;

                    } else if (n instanceof FunctionNode) {
                        final FunctionNode fn = (FunctionNode) n;
                        d.setDataItem(row, col, ERROR);
                        try {
                            d.setDataItem(row, col, df.format(fn.getPredictedValue(t)));
                        } catch (Exception e) {
                        }
                        col++;

                    } else {
                        // Reached only for node types that got no header column; nothing is
                        // written and col does not move, which matches the missing column.
                        assert false : "trying to predict for " + n.getName() + " with type " + n.getClass() + " which is not supported.";
                    }
                }
            }
            return d;
        } catch (Exception e) {
            // The DataSet local named d is scoped to the try block, so d here refers to the Debug
            // logger class.
            d.log(e);
            return null;
        }
    }
}
