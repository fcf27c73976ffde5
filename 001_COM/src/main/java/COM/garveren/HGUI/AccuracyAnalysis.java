/*
 * Scores how well a Bayesian network domain predicts one discrete target node over every case in
 * its data, and shows the results in Swing widgets. For each case, performComputations enters the
 * case, removes the target's own finding, propagates, and compares the target's beliefs with the
 * recorded state. It fills per-case arrays, a confusion matrix, squared-error and log-loss sums,
 * and per-state ROC points. These shared fields are then read by the table model, the colour
 * renderer, the text report and the lazily built ROC widgets. The constructor moves the target
 * node to the end of the node array, and the table columns and headers rely on that position.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Random;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class AccuracyAnalysis {

    /**
     * Hook run once per case, right after that case is propagated and scored and before the next
     * case is entered; caseNo is the case index in the domain's data.
     */
    public interface CustomComputation {
        // Domain has already been propagated at this point
        void casePropagated(Domain domain, int caseNo, Node accuracyNode);
    }

    private Domain domain;
    private Node nodes[];
    private int numRows;
    private int numStates;
    /**
     * The target node, whose beliefs are scored against each case's recorded state.
     */
    private DiscreteChanceNode theNode;
    private String beliefs[];
    private double conflicts[];
    private int caseHits[]; // -2 = unable to classify, -1 = evidence insufficiently entered, 0 = error
    // observed, 1 = no error observed
    private String casePredictedState[];
    /**
     * One map per processed case, from function node name to the value read after propagation; a
     * node whose value could not be read has no key.
     */
    private ArrayList<HashMap<String, java.lang.Double>> functionValues;
    private int confusionMatrix[][]; // [actual][predicted]
    private int numberOfErrorsObserved = 0;
    private int numberOfInvalidCases = 0; // Due to NA in target node
    private int numberOfUnableToClassify = 0; // Where no predictions were made
    private double quadraticSum = 0;
    private double kulbachSum = 0;
    private double predictionThreshold = .5;// Probability below which no
    // classification must be done. Or
    // negative for highest state wins
    private int targetClass = -1;
    private int selectedROCTargetClass = -1; // Selected from the dropdown
    // selector box
    private double sliderThreshold = .5;
    private double AUC = 0;
    private AccuracyModel accuracyModel = null;
    private boolean hasContinuous = false;

    // Used by ROC computations
    private ROCTest ROCTests[][] = null;
    /**
     * Counts per state of cases whose recorded state is, or is not, that state; index numStates
     * accumulates the totals over all states.
     */
    private int positiveExamples[] = null;
    private int negativeExamples[] = null;
    private Vector<ROCPoint> activeROCPoints = null; // For the currently
    // selected target node
    // state
    // Index is state, value is vector of ROCPoint objects
    private Vector<Vector<ROCPoint>> ROCPoints = null;

    private MultipleLineGraph _ROCCurve = null;
    private JLabel _AUCLabel = null;
    private JSlider _ROCCutoffSlider = null;
    private JComboBox _ROCStateSelector = null;

    private Vector<CustomComputation> customComputations = null;

    /**
     * Scans the domain for continuous nodes, because those suppress the conflict measure. It then
     * moves the target node last, snapshots the nodes, and runs a first pass in multi-class mode
     * at the given threshold.
     */
    public AccuracyAnalysis(Domain domain, Node theNode, double threshold, Vector<CustomComputation> customComputations) throws ExceptionGarveren {
        this.domain = domain;
        NodeList nl = this.domain.getNodes();

        this.theNode = (DiscreteChanceNode) theNode;
        this.numStates = this.theNode.getNumberOfStates();
        this.customComputations = customComputations;
        this.hasContinuous = false;
        
        for (Node n : nl) {
            if (n instanceof ContinuousChanceNode)
                hasContinuous = true;
        }
        
        // theNode is always last
        if (this.theNode != null) {
            // Effectively swaps the target with the last node: for [A,T,B,C], C is inserted at T's
            // index giving [A,C,T,B,C], T is removed giving [A,C,B,C], the trailing C is removed
            // giving [A,C,B], and T is appended giving [A,C,B,T].
            Node tmp2 = nl.get(nl.size()-1);
            if (tmp2 != theNode) {
          
                nl.add(nl.indexOf(theNode), tmp2); // Insert last node at position of theNode
                nl.remove(theNode); // Remove original from nodeList
                nl.remove(nl.size() - 1);
                nl.add(theNode); // Reinsert at end

            }
            // The target is now nodes[nodes.length-1]; the table model uses that index to find it.
            nodes = nl.toArray(new Node[nl.size()]);

            numRows = (int) this.domain.getNumberOfCases();

            accuracyModel = new AccuracyModel();

            // This first pass also selects state 0's ROC points, so activeROCPoints exists before
            // any ROC widget is built.
            performComputations(threshold, -1);
        }

    }
    
    /**
     * Returns the outcome code stored by the last pass for a table row, which equals the case
     * index when every case was processed; the renderer maps each code to a colour.
     */
    public int caseIsHit(int caseNo) {
        return caseHits[caseNo];
    }
    
    public double getAUC() {
        return AUC;
    }
    
    public DiscreteChanceNode getNode() {
        return theNode;
    }
    
    public JTable getDataAccuracyTable() {
        JTable data_accuracy_table = new JTable(accuracyModel) {
            public boolean isCellEditable(int rowIndex, int colIndex) {
                return false;
            }

        };

        // Columns keep their own widths. The renderer set next is registered for the last column's
        // class, and the model leaves every column the same class, so it colours whole rows.
        data_accuracy_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // Create a reference to itself so we can find out which rows are correct and which are not
        data_accuracy_table.setDefaultRenderer(data_accuracy_table.getColumnClass(data_accuracy_table.getColumnCount()-1), new ColorTableCellRenderer(data_accuracy_table, this));

        return data_accuracy_table;
    }

    public TableModel getDataAccuracyTableModel() {

        return accuracyModel;

    }

    public double getROCSliderThreshold() {
        return sliderThreshold;
    }
    
    public int getSelectedROCTargetClass() {
        return selectedROCTargetClass;
    }

    /**
     * Each ROC getter builds all four widgets together on first use, so the label, curve, selector
     * and slider always belong to one set; this needs a completed pass because it reads
     * activeROCPoints.
     */
    public JLabel getAUCLabel() throws ExceptionGarveren {
        if (_AUCLabel == null)
            createROCInvetory();
        return _AUCLabel;
    }

    public JPanel getROCCurve() throws ExceptionGarveren {
        if (_ROCCurve == null)
            createROCInvetory();
        return _ROCCurve;
    }

    public JComboBox getROCStateSelector() throws ExceptionGarveren {
        if (_ROCStateSelector == null)
            createROCInvetory();
        return _ROCStateSelector;
    }

    public JSlider getROCCutoffSlider() throws ExceptionGarveren {
        if (_ROCCutoffSlider == null)
            createROCInvetory();
        return _ROCCutoffSlider;
    }


    /**
     * Rescores every case under the given options, replacing all per-case arrays, counts, sums and
     * ROC points, then refreshes the table and any ROC curve already built. Engine failures are
     * reported through GarverenGUIError rather than thrown.
     */
    public void performComputations(double predictionThreshold, int targetClass) {
        try {
            
            this.predictionThreshold = predictionThreshold;
            this.targetClass = targetClass;
            // Despite its name, this flag means one-vs-rest scoring against targetClass, with
            // predictions reduced to 1 (target) or 0 (not target).
            boolean autoMax = false; // True, if highest state should be selected
            // by default

            if (this.targetClass >= 0) {
                autoMax = true;
            }

            // Initialize variables
            beliefs = new String[numRows];
            conflicts = new double[numRows];
            caseHits = new int[numRows];
            casePredictedState = new String[numRows];
            functionValues = new ArrayList<HashMap<String, java.lang.Double>>();
            // One-vs-rest uses [actual is target][predicted is target]; multi-class uses an extra
            // last column to count cases where no state was predicted.
            confusionMatrix = autoMax ? new int[2][2] : new int[numStates][numStates + 1];
            quadraticSum = 0;
            kulbachSum = 0;
            // Unseeded, so ties between equally predicted states can resolve differently on each
            // pass and shift the counts.
            Random rand = new Random();

            // Entering the evidence and revert changes
            int j = 0;
            
            int numCases = (int) domain.getNumberOfCases();
            int nRows = numRows;
            
            numberOfErrorsObserved = 0;
            numberOfInvalidCases = 0;
            numberOfUnableToClassify = 0;
            
            ROCPoints = new Vector<Vector<ROCPoint>>();
            
            // Rebuilt on every pass so the ROC data always matches the latest propagation.
            ROCTests = new ROCTest[numStates+1][numCases];
            positiveExamples = new int[numStates+1];
            negativeExamples = new int[numStates+1];
            
            // j counts processed cases and indexes the per-case arrays, while c indexes the
            // domain's data; they stay equal unless a case index runs past the current number of
            // cases.
            for (int c = 0; c < nRows; c++) {
                if (c >= domain.getNumberOfCases()) {
                    continue;
                }
                // Order matters: enter the whole case, retract the target's finding so its belief
                // is a prediction from the other nodes, reset the engine, then propagate.
                domain.enterCase(c);
                
                theNode.retractFindings();
                domain.resetInferenceEngine();
                domain.propagate(Domain.H_EQUILIBRIUM_SUM,
                        Domain.H_EVIDENCE_MODE_NORMAL);
            
                // The conflict is left at 0 for domains with continuous nodes, so the Conflict
                // column then shows 0 for every case.
                if (!hasContinuous)
                    conflicts[j] = Math.log(domain.getConflict());
                
                // Only cases that record a target state are scored; the rest are counted as
                // invalid below.
                if (theNode.caseIsSet(c)) {

                    // Get statistics for ROC curves
                    for (int s = 0; s<numStates; s++) {
                        // Each state gets a one-vs-rest test, so a case with recorded state 2 in a
                        // 3-state node yields one positive and two negative tests.
                        ROCTests[s][c] = new ROCTest(theNode.getBelief(s), theNode.getCaseState(c) == s);
                        
                        if (theNode.getCaseState(c) == s) {
                            positiveExamples[s]++;
                            positiveExamples[numStates]++;
                        } else {
                            negativeExamples[s]++;
                            negativeExamples[numStates]++;
                        }
                    }

                    // Not to be used to ROC
                    
                    beliefs[j] = GarverenGUIUtils.round(theNode.getBelief(theNode
                            .getCaseState(c)), 2)
                            + "";

                    double predictions[] = new double[numStates];
                    for (int s = 0; s < numStates; s++) {
                        predictions[s] = theNode.getBelief(s);
                    }
                    

                    // Make the predictions, depending on options set
                    int predictedStates[] = new int[0];

                    // Max mode predicts every state tied at the highest belief; with beliefs {0.4,
                    // 0.4, 0.2} both states 0 and 1 are predicted.
                    if (predictionThreshold < 0) {
                        double maxBelief = 0;
                        for (int s = 0; s < numStates; s++) {
                            if (maxBelief < theNode.getBelief(s)) {
                                maxBelief = theNode.getBelief(s);
                            }
                        }

                        // If every belief is 0, every state meets the >= maxBelief test, so this
                        // list is never empty while the node has states.
                        int nPredicted = 0;
                        for (int s = 0; s < numStates; s++) {
                            if (theNode.getBelief(s) >= maxBelief) {
                                nPredicted++;
                            }
                        }
                        predictedStates = new int[nPredicted];
                        int ctr = 0;
                        for (int s = 0; s < numStates; s++) {
                            if (theNode.getBelief(s) >= maxBelief) {
                                predictedStates[ctr] = s;
                                ctr++;
                            }
                        }

                    } else {
                        // Threshold mode: one-vs-rest always yields exactly one prediction, while
                        // multi-class keeps every state at or above the threshold, possibly none.
                        int nPredicted = 0;
                        if (autoMax) {
                            nPredicted = 1;
                        } else {
                            for (int s = 0; s < numStates; s++) {
                                if (theNode.getBelief(s) >= predictionThreshold) {
                                    nPredicted++;
                                }
                            }
                        }
                        predictedStates = new int[nPredicted];
                        if (autoMax) {
                            // For example, threshold 0.5 and target belief 0.62 give 1; a belief
                            // of 0.49 gives 0.
                            predictedStates[0] = theNode.getBelief(this.targetClass) >= predictionThreshold ? 1 : 0; // ONLY
                            // 1
                            // state
                        } else {
                            int ctr = 0;
                            for (int s = 0; s < numStates; s++) {
                                if (theNode.getBelief(s) >= predictionThreshold) {
                                    predictedStates[ctr] = s;
                                    ctr++;
                                }
                            }
                        }

                    }

                    int stateToUseForCompare = -1;
                    if (autoMax) {
                        // In max mode a random state among the tied maxima is mapped to 1 or 0;
                        // otherwise the precomputed 0/1 is used. The row of the matrix is 1 when
                        // the recorded state is the target.
                        stateToUseForCompare = predictionThreshold < 0
                                ? (predictedStates[rand.nextInt(predictedStates.length)] == this.targetClass ? 1 : 0)
                                : predictedStates[0];
                        confusionMatrix[theNode.getCaseState(c) == this.targetClass ? 1 : 0][stateToUseForCompare]++;
                    } else {
                        // We have to pick one of the predicted states
                        if (predictedStates.length > 0) {
                            // With beliefs {0.35, 0.35, 0.3} and threshold 0.3, all three states
                            // qualify and one is drawn at random; with threshold 0.5 none qualify
                            // and the case stays unclassified.
                            stateToUseForCompare = predictedStates[rand
                                    .nextInt(predictedStates.length)];
                            confusionMatrix[theNode.getCaseState(c)][stateToUseForCompare]++;
                        }
                    }

                    if (autoMax) {
                        if (stateToUseForCompare == 1) {
                            // Shown as belief in the target plus its label; the 0 prediction shows
                            // only "!" and the label, with no probability.
                            casePredictedState[j] = GarverenGUIUtils.printDouble(theNode
                                    .getBelief(this.targetClass), 4)
                                    + " ("
                                    + GarverenGUIUtils.getNodeStateLabel(
                                            theNode, this.targetClass) + ")";
                        } else {
                            casePredictedState[j] = "!"
                                    + GarverenGUIUtils.getNodeStateLabel(
                                            theNode, this.targetClass);
                        }
                    } else {
                        if (stateToUseForCompare >= 0) {
                            casePredictedState[j] = GarverenGUIUtils
                                    .printDouble(theNode
                                            .getBelief(stateToUseForCompare),
                                            4)
                                    + " ("
                                    + GarverenGUIUtils.getNodeStateLabel(
                                            theNode, stateToUseForCompare) + ")";
                        }
                    }

                    // Only multi-class mode can reach -1 here, since one-vs-rest always has one
                    // prediction.
                    if (stateToUseForCompare == -1) {
                        // Case is not classified
                        numberOfUnableToClassify++;
                        // The extra last column of the multi-class matrix holds unclassified cases
                        // per actual state.
                        confusionMatrix[theNode.getCaseState(c)][numStates]++;
                        caseHits[j] = -2;
                    } else if (!autoMax
                            && theNode.getCaseState(c) == stateToUseForCompare) {
                        caseHits[j] = 1;
                    } else if (autoMax && stateToUseForCompare == 1
                            && theNode.getCaseState(c) == this.targetClass) {
                        caseHits[j] = 1;

                    } else if (autoMax && stateToUseForCompare == 0
                            && theNode.getCaseState(c) != this.targetClass) {
                        caseHits[j] = 1;
                    } else {
                        caseHits[j] = 0;
                        // All errors are errors, no half points
                        numberOfErrorsObserved++;
                    }

                    // One-hot vector of the recorded state, compared against the predicted belief
                    // vector.
                    double actualVector[] = new double[numStates];
                    for (int s = 0; s < numStates; s++) {
                        actualVector[s] = 0;
                    }
                    actualVector[theNode.getCaseState(c)] = 1;
                    double quadraticCase = 0;

                    // Sum of squared differences; for recorded state 1 and beliefs {0.2, 0.7, 0.1}
                    // this is 0.04 + 0.09 + 0.01 = 0.14.
                    for (int s = 0; s < numStates; s++) {
                        quadraticCase += Math.pow(
                                (actualVector[s] - predictions[s]), 2);
                    }
                    quadraticSum += quadraticCase;

                    double kulbachCase = 0;
                    // Only the recorded state's term is nonzero, so the sum reduces to -log of its
                    // belief: -log(0.7) is about 0.357. A belief of 0 gives infinity.
                    for (int s = 0; s < numStates; s++) {
                        kulbachCase += (actualVector[s] == 0) ? 0
                                : actualVector[s]
                                        * (Math.log(actualVector[s]) - Math
                                                .log(predictions[s]));
                    }
                    kulbachSum += kulbachCase;
                        
                } else {
                    // Belief -1 sorts these placeholders after every real belief, and the ROC walk
                    // stops before them because it covers only positive plus negative counts.
                    for (int s = 0; s<numStates; s++)
                        ROCTests[s][c] = new ROCTest(-1, false);
                    
                    beliefs[j] = GarverenGUIConstants.get("str_NA");
                    caseHits[j] = -1;
                    numberOfInvalidCases++;
                }

                // Store function values
                HashMap<String, java.lang.Double> fv = new HashMap<String, java.lang.Double>();
                // Added for every processed case, scored or not, so the list index matches the
                // table row.
                functionValues.add(fv);
                for (COM.garveren.HAPI.Node n : nodes) {
                    if (n instanceof FunctionNode) {
                        FunctionNode fn = (FunctionNode) n;
                        // A function node whose value cannot be read is left out of the map, and
                        // its cell then shows "-".
                        try {
                            java.lang.Double value = new java.lang.Double(fn
                                    .getValue());
                            fv.put(fn.getName(), value);
                        } catch (Exception e) {

                        }
                    }
                }

                // Do custom computations
                if (customComputations != null) {
                    // Call computations
                    for (CustomComputation cc : customComputations)
                        cc.casePropagated(domain, c, theNode);
                }

                // Advanced only for cases that reached this point.
                j++;

            }

            // ROC Point computation
            for (int s=0; s<numStates; s++) {
            
                ROCTest tests[] = null;
                
                if (s < numStates) {
                    tests = ROCTests[s];
                }
            
                // Sort the tests
                Arrays.sort(tests);
                
                // The tests were sorted above in descending belief order using ROCTest.compareTo;
                // tp and fp count positives and negatives already passed at higher beliefs.
                int fp = 0;
                int tp = 0;
                
                ROCPoints.add(s, new Vector<ROCPoint>());
                // Add (0, 0) in beginning
                ROCTest last = null;
                // Every curve starts at (0,0) with threshold 1; states with no scored cases get an
                // empty point list.
                if (positiveExamples[s] + negativeExamples[s] > 0) {
                        
                    ROCPoints.get(s).add(new ROCPoint(0, 0, 1));
                    last = tests[0];
                }
                
                boolean addedInLoop = false;
                // A point is emitted whenever the belief drops, using counts from before the
                // current test and the previous belief as threshold. For sorted tests 0.9+, 0.9-,
                // 0.6+, 0.2- this gives (0.5, 0.5) at 0.9 and (0.5, 1) at 0.6.
                for (int t = 0; t<positiveExamples[s]+negativeExamples[s]; t++) {
                    if (tests[t].belief != last.belief) {
                        // Zero counts are handled apart so a state with no negatives or no
                        // positives avoids 0/0.
                        ROCPoints.get(s).add(new ROCPoint(fp == 0 ? 0 : (double)fp / negativeExamples[s], tp == 0 ? 0 : (double)tp / positiveExamples[s], last.belief));
                        last = tests[t];
                        addedInLoop = true;
                    }
                    
                    if (tests[t].positive) 
                        tp++;
                    else
                        fp++;
                }
                
                // When all beliefs are equal no point is emitted in the loop, so a single point is
                // added here with the full counts at that belief.
                if (!addedInLoop && last != null)
                    ROCPoints.get(s).add(new ROCPoint(fp == 0 ? 0 : (double)fp / negativeExamples[s], tp == 0 ? 0 : (double)tp / positiveExamples[s], last.belief));
                    
                // Every non-empty curve ends at (1,1) with threshold 0.
                if (positiveExamples[s] + negativeExamples[s] > 0) {
                                        
                    // Add (1, 1) in end
                    ROCPoints.get(s).add(new ROCPoint(1, 1, 0));
                }
            }
            
            // Only the first pass selects a state and computes the AUC; later passes keep the
            // selection made before.
            if (this.activeROCPoints == null)
                this.selectROCPoints(0);

            // Tells every attached table to re-read all cells, since every per-case array was
            // replaced.
            accuracyModel.fireTableChanged(new javax.swing.event.TableModelEvent(
                    accuracyModel));

            updateROCCurve();
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
    }


    /**
     * Builds a plain-text report of case count, prediction rule, confusion matrix, error rate and
     * the two average scores from the last pass's fields.
     */
    public String getAccuracyReport() {
        StringBuffer sb = new StringBuffer();

        sb.append(GarverenGUIConstants.get("str_analysis_report_n_n_n"));

        // The report heading has already been appended, but a missing target yields an empty
        // string.
        if (this.theNode == null)
            return "";

        try {
            if (theNode.getLabel().equals("")) {
                sb.append("Node: " + theNode.getName() + "\n");
            } else {
                sb.append("Node: " + theNode.getLabel() + " (" + theNode.getName() + ")\n");
            }
            // Counts only cases with a recorded target state.
            sb.append(COM.garveren.HGUI.GarverenGUIConstants.get("str_number_of_cases_ARG0_lb_lb", new String[] { ""
                    + (domain.getNumberOfCases() - numberOfInvalidCases) }));

            boolean autoMax = false;
            if (this.targetClass >= 0) {
                autoMax = true;
            }

            if (this.predictionThreshold < 0) {
                sb.append(COM.garveren.HGUI.GarverenGUIConstants.get("str_confusion_threshold_max"));
            } else {
                if (autoMax) {
                    sb.append(COM.garveren.HGUI.GarverenGUIConstants.get("str_confusion_threshold_ARG0", new String[] {
                            GarverenGUIUtils.getNodeStateLabel(this.theNode,
                                    this.targetClass)
                                    + " "
                                    + GarverenGUIUtils.printDouble(
                                            predictionThreshold, 4) }));
                } else {
                    sb.append(COM.garveren.HGUI.GarverenGUIConstants.get("str_confusion_threshold_ARG0", new String[] { ""
                            + GarverenGUIUtils.printDouble(predictionThreshold, 4) }));
                }
            }
            
            sb.append(COM.garveren.HGUI.GarverenGUIConstants.get("str_confusion_matrix") + "\n" + COM.garveren.HGUI.GarverenGUIConstants.get("str_actual")
                    + "\n");

            // Printed transposed: each line is a predicted class (not target, then target), and
            // the columns are the actual classes in the same order.
            if (autoMax) {
                sb.append(GarverenGUIUtils.rightJustify("!"
                        + GarverenGUIUtils.getNodeStateLabel(this.theNode,
                                this.targetClass), 12));
                sb.append(GarverenGUIUtils.rightJustify(
                        GarverenGUIUtils.getNodeStateLabel(this.theNode,
                                this.targetClass), 12));
                sb.append(GarverenGUIUtils.rightJustify(COM.garveren.HGUI.GarverenGUIConstants.get("str_predicted"), 12)
                        + "\n");

                sb.append(GarverenGUIUtils.rightJustify(
                        confusionMatrix[0][0] + "", 12));
                sb.append(GarverenGUIUtils.rightJustify(
                        confusionMatrix[1][0] + "", 12));
                sb.append(GarverenGUIUtils.rightJustify("!"
                        + GarverenGUIUtils.getNodeStateLabel(this.theNode,
                                this.targetClass), 12)
                        + "\n");
                sb.append(GarverenGUIUtils.rightJustify(
                        confusionMatrix[0][1] + "", 12));
                sb.append(GarverenGUIUtils.rightJustify(
                        confusionMatrix[1][1] + "", 12));
                sb.append(GarverenGUIUtils.rightJustify(GarverenGUIUtils.getNodeStateLabel(this.theNode,
                                this.targetClass), 12)
                        + "\n");

            } else {

                // Print the header
                for (int from = 0; from < numStates; from++) {
                    String label = "";
                    sb.append(GarverenGUIUtils.rightJustify(
                            GarverenGUIUtils.getNodeStateLabel(theNode, from), 12));

                }
                sb.append(GarverenGUIUtils.rightJustify(COM.garveren.HGUI.GarverenGUIConstants.get("str_predicted"), 12)
                        + "\n");

                // Each output line is a predicted state and each column an actual state; the extra
                // last line lists unclassified cases and is filled only when there were some.
                for (int to = 0; to <= numStates; to++) {
                    for (int from = 0; from < numStates; from++) {
                        if (to < numStates || numberOfUnableToClassify > 0)
                            sb.append(GarverenGUIUtils.rightJustify(
                                    confusionMatrix[from][to] + "", 12));
                    }
                    String label = "";
                    if (to < numStates) {
                        label = GarverenGUIUtils.getNodeStateLabel(theNode, to);
                    } else if (numberOfUnableToClassify > 0)
                        label = "(UNABLE)";
                    sb.append(GarverenGUIUtils.rightJustify(label, 12) + "\n");

                }
            }

            // Unclassified cases count as errors in the rate.
            sb.append("\n" + COM.garveren.HGUI.GarverenGUIConstants.get("str_error_rate_ARG0", new String[] { ""
                    + GarverenGUIUtils.round(
                            getErrorRate(), 2) }) + "\n");

            sb
                    .append("\n");
            sb
                    .append(COM.garveren.HGUI.GarverenGUIConstants.get("str_avg_euclidian_distance_ARG0", new String[] { ""
                            + GarverenGUIUtils.round(
                                    getQuadraticScore(), 5) }) + "\n");
            sb
                    .append(COM.garveren.HGUI.GarverenGUIConstants.get("str_avg_kulbach_leibler_divergence_ARG0", new String[] { ""
                            + GarverenGUIUtils.round(
                                    getKulbachLeibler(), 5) })
                            + "\n");
            
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        return sb.toString();
    }
    
    /**
     * A point on a ROC curve: x is the false positive rate, y the true positive rate, and
     * threshold the belief cutoff that produces it.
     */
    private class ROCPoint extends Point2D.Double {
        
        public double threshold = 0;
        
        public ROCPoint(double x, double y, double t) {
            super(x, y);
            this.threshold = t;
        }
    }
    
    /**
     * One case's belief in a state and whether that state is the case's recorded state.
     */
    private class ROCTest implements Comparable<ROCTest> {
        public double belief = -1;
        public boolean positive = false;
        
        public ROCTest(double b, boolean p) {
            this.belief = b;
            this.positive = p;
        }
        
        /**
         * Reversed ordering so Arrays.sort puts the highest belief first; equal beliefs compare as
         * 0, so positives and negatives at one belief stay together.
         */
        public int compareTo(ROCTest other) {
            if (this.belief == other.belief) 
                return 0;
            else if (this.belief > other.belief)
                return -1;
            else 
                return 1;
        }
    }

    /**
     * Makes one state's ROC curve active and computes its area by the trapezoid rule. For points
     * (0,0), (0.5,0.5), (0.5,1), (1,1) the areas are 0.125, 0 and 0.5, so AUC is 0.625.
     */
    private void selectROCPoints(int stateNo) {
        this.selectedROCTargetClass = stateNo;
        this.activeROCPoints = ROCPoints.get(selectedROCTargetClass);
        
        AUC = 0;
        
        ROCPoint last = null;
        
        for (ROCPoint rp : activeROCPoints) {
            if (last != null) {
                double length = Math.abs(last.x - rp.x);
                double avgHeight = (last.y + rp.y) / 2;
                AUC += (length * avgHeight);
            }
            last = rp;
        }
    }
    
    /**
     * Redraws the curve for the active state and marks the point nearest the slider cutoff; does
     * nothing until the ROC widgets have been built.
     */
    private void updateROCCurve() {
        if (_ROCCurve == null)
            return;
        
        _ROCCurve.removeLines();
        _ROCCurve.addLine("", Color.RED);
        // Starting from (1,1) at threshold 0, a point replaces it when its threshold equals the
        // cutoff exactly, or when it is strictly closer and no exact match has been found yet.
        ROCPoint best = new ROCPoint(1, 1, 0);
                
        for (ROCPoint rp : activeROCPoints) {
            
            if (rp.threshold == sliderThreshold ||
                    (best.threshold != sliderThreshold && 
                            Math.abs(sliderThreshold - rp.threshold) < Math.abs(sliderThreshold - best.threshold)))
                best = rp;
            
            // Passes the true positive rate and then the false positive rate of each point.
            _ROCCurve.addItem(rp.y, rp.x, 0);
        }
        
        _ROCCurve.repaint();

        //  Add the slider ticks
        _ROCCutoffSlider.setMaximum(activeROCPoints.size());
            
        if (activeROCPoints.size() == 0) {
            _ROCCutoffSlider.setEnabled(false);
        }
        
        // Snapping the cutoff to the chosen point's threshold keeps later redraws on the same
        // point.
        sliderThreshold = best.threshold;
        
        _ROCCurve.addPoint(best.y, best.x, 0);
        _ROCCurve.setTitle(GarverenGUIConstants.get("str_cutoff_ARG0", new String[] { ""
                + GarverenGUIUtils.printDouble(best.threshold, 4) }));

        _AUCLabel.setText(GarverenGUIConstants.get("str_AUC_ARG0", new String[] { ""
                + GarverenGUIUtils.printDouble(AUC, 5) }));        
                
    }
    
    /**
     * Creates the curve, state selector, AUC label and cutoff slider from the active ROC points
     * and wires the selector and slider to update the curve.
     */
    private void createROCInvetory() throws ExceptionGarveren {
        _ROCCurve = new MultipleLineGraph(GarverenGUIConstants.get("str_ROC"), 0, 1);
        
        _ROCCurve.addLine("", Color.RED);
        
        // Same argument order as in updateROCCurve: true positive rate, then false positive rate.
        for (ROCPoint rp : activeROCPoints) {
            _ROCCurve.addItem(rp.y, rp.x, 0);
        }
    
        // Add the states in a selector
        String labels[] = new String[theNode.getNumberOfStates()];
        for (int s = 0; s<theNode.getNumberOfStates();s++) {
            labels[s] = theNode.getStateLabel(s);
        }
        
        // Selector indices match state numbers, so a selection index is passed straight to
        // selectROCPoints.
        _ROCStateSelector = new JComboBox(labels);
        _ROCStateSelector.setSelectedIndex(0);
        _ROCStateSelector.addActionListener(new ActionListener() {
             public void actionPerformed(ActionEvent e) {
                 JComboBox cb = (JComboBox)e.getSource();
                 
                 selectROCPoints(cb.getSelectedIndex());
                 updateROCCurve();
             }
        });
        
        // Shows the AUC of the state active when the widgets are built; updateROCCurve replaces
        // this text after each redraw.
        _AUCLabel = new JLabel(GarverenGUIConstants.get("str_AUC_ARG0", new String[] { ""
                + GarverenGUIUtils.printDouble(AUC, 5) }));
        //  We add a cutoff slider for the user to specify
        // thresholds and finds the corresponding sensitivity and
        // specificity
        _ROCCutoffSlider = new JSlider(JSlider.HORIZONTAL, 0,
                activeROCPoints.size(), 0);

        // The slider value is an index into the active points; the listener marks that point and
        // stores its threshold as the current cutoff.
        _ROCCutoffSlider
                .addChangeListener(new javax.swing.event.ChangeListener() {
                    public void stateChanged(javax.swing.event.ChangeEvent ce) {
                        JSlider slider = (JSlider) ce
                                .getSource();
                        
                        // The top value equals the list size and has no point.
                        if (slider.getValue() >= activeROCPoints.size())
                            return;

                        double threshold = activeROCPoints.elementAt(
                                slider.getValue()).threshold;

                        ROCPoint rp = null;
                        double lastY = Double.NaN, lastX = Double.NaN;
                        ROCPoint last = null;
                        
                        // The threshold comes from the list itself, so the first point with an
                        // equal threshold is normally the one picked.
                        for (ROCPoint curr : activeROCPoints) {
                            if (last == null)
                                last = curr;
                            
                            if (curr.threshold == threshold) {
                                rp = curr;
                                break;
                            } else if (last.threshold > threshold && curr.threshold < threshold) {
                                // Threshold lies between two points; take the current one
                                rp = curr;
                                break;
                            }
                            
                            last = curr;
                        }

                        if (rp == null) {
                            return;
                        }

                        // Stored so a later updateROCCurve, for example after a state change,
                        // marks the point nearest this cutoff.
                        sliderThreshold = rp.threshold;
                        _ROCCurve.addPoint(rp.y, rp.x, 0);
                        _ROCCurve.setTitle(GarverenGUIConstants.get("str_cutoff_ARG0",
                                new String[] { "" + GarverenGUIUtils.printDouble(rp.threshold, 4) }));
                        _ROCCurve.repaint();
                    }
                });
    }

    /**
     * Percentage of scored cases that were wrong or unclassified: with 50 scored cases, 4 errors
     * and 1 unclassified, 50/5 = 10 and 100/10 = 10 percent.
     */
    private double getErrorRate() {
        return ((numberOfErrorsObserved + numberOfUnableToClassify) == 0) ? 0
                : 100 / (((float) (numRows - numberOfInvalidCases) / (numberOfErrorsObserved + numberOfUnableToClassify)));
    }

    /**
     * Average squared distance per scored case; with no scored cases the double division yields
     * NaN.
     */
    private double getQuadraticScore() {
        return quadraticSum / (numRows - numberOfInvalidCases);
    }

    /**
     * Average of -log(belief in the recorded state) per scored case.
     */
    private double getKulbachLeibler() {
        return kulbachSum / (numRows - numberOfInvalidCases);
    }

    /**
     * Read-only view over the last pass: case number, conflict, one column per node in the nodes
     * order, the belief of the recorded target state, and the predicted target state.
     */
    private class AccuracyModel extends DefaultTableModel {

        /**
         * Rows are case indices, used both for the per-case arrays and for reading each node's
         * case data.
         */
        public Object getValueAt(int row, int col) {
            // Case number
            if (col == 0) {
                return row + "";
            }
            if (col == 1) {
                return GarverenGUIUtils.printDouble(conflicts[row], 5);
            }
            // After removing the two leading columns, indices below nodes.length name a node,
            // nodes.length is the belief column, and nodes.length+1 is the prediction column.
            col--;
            col--;
            try {
                // Probability
                    if (col == nodes.length)
                        return beliefs[row];
                else if (col == nodes.length + 1) {
                        // if this is a discrete node, return the state
                        // otherwise return the continuous value
                        if (caseHits[row] >= 0
                                && !(nodes[col - 2] instanceof ContinuousChanceNode)) {
                            // Shown only for hits and errors; cases with no target state or no
                            // prediction show the NA text. nodes[col-2] here is the last node, the
                            // target.
                            return casePredictedState[row];
                        } else {
                            return COM.garveren.HGUI.GarverenGUIConstants.get("str_NA");
                        }
                    } else {
                    // Node columns show each node's recorded case value, or NA when the case
                    // leaves it unset.
                    if (nodes[col] instanceof DiscreteChanceNode) {
                        DiscreteChanceNode node = (DiscreteChanceNode) nodes[col];
                            if (node.caseIsSet(row))
                            return GarverenGUIUtils.getNodeStateLabel(node,
                                    node.getCaseState(row));
                            else {
                            return COM.garveren.HGUI.GarverenGUIConstants.get("str_NA");
                        }
                    } else if (nodes[col] instanceof ContinuousChanceNode) {
                        ContinuousChanceNode node = (ContinuousChanceNode) nodes[col];
                            if (node.caseIsSet(row)) {

                            return new java.lang.Double(node
                                    .getCaseValue(row)).toString();
                        } else {
                            return COM.garveren.HGUI.GarverenGUIConstants.get("str_NA");
                        }
                    } else if (nodes[col] instanceof FunctionNode) {
                        // Read from the map stored during the pass, not from the node, so the
                        // value is the one after that case's propagation.
                        java.lang.Double value = functionValues.get(row).get(
                                nodes[col].getName());
                        return value == null ? "-" : value;
                    }
                    return "-";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "-";
        }
        

        /**
         * Headers follow the same column layout as getValueAt; if the node name cannot be read,
         * the default error text is kept.
         */
        public String getColumnName(int id) {
            if (id == 0)
                return COM.garveren.HGUI.GarverenGUIConstants.get("AW_Accuracy_case_no");
            else if (id == 1)
                return "Conflict";
            else {
                id--;
                id--;
            if (id == nodes.length + 1)
                return "Predicted State";
            else {
                String str = COM.garveren.HGUI.GarverenGUIConstants.get("str_error_detected");
                try {
                        // The belief column borrows the last node, the target, to build its
                        // "P(state in case)" header.
                        int checkId = id;
                        if (id == nodes.length)
                            checkId--;

                        String name = getNodeName(nodes[checkId]);
                        if (id == nodes.length) {
                            str = COM.garveren.HGUI.GarverenGUIConstants.get("str_P_ARG0_state_in_case_", new String[] { name });
                        } else
                        str = name;
                } catch (Exception e) {
                }
                return str;
            }
            }
        }

        /**
         * Returns zero when there is no target, which hides all columns.
         */
        public int getColumnCount() {
            if (theNode == null)
                return 0;
            // Column count: case number, conflict, one per node,
            // probability of the actual state and predicted state
            return nodes.length + 4;
        }

        public int getRowCount() {
            if (theNode == null) {
                return 0;
            }
            return numRows;
        }
    }
    
    /**
     * Colours each cell by its row's outcome code from the last pass: green hit, red error, blue
     * no recorded target state, orange unclassified.
     */
    private class ColorTableCellRenderer extends DefaultTableCellRenderer {
        
        private JTable theTable = null; // The table to render content in
        private AccuracyAnalysis accuracyAnalysisTool = null; // The information available to the renderer
        
        public ColorTableCellRenderer(JTable t, AccuracyAnalysis s) {
            this.theTable = t;
            this.accuracyAnalysisTool = s;
        }
        
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column
              ) {
          Component cellComponent =
            super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
          
          // Codes outside the four known values keep the background set by the default renderer.
          if (accuracyAnalysisTool.caseIsHit(row) == 1)
              cellComponent.setBackground(Color.green);
          else if (accuracyAnalysisTool.caseIsHit(row) == 0)
              cellComponent.setBackground(Color.red);
          else if (accuracyAnalysisTool.caseIsHit(row) == -1)
              cellComponent.setBackground(Color.blue);
          else if (accuracyAnalysisTool.caseIsHit(row) == -2)
              cellComponent.setBackground(Color.orange);
          
          return cellComponent;
        }
      }


    /**
     * Picks a node's display name from the domain's label-style attribute: "1" gives the name
     * only, "2" gives label with name in brackets, and anything else gives the label; in each case
     * an empty label falls back to the name.
     */
    private String getNodeName(Node node) {
        String name = "";
        try {
            String labelStyle = this.domain.getAttribute(COM.garveren.HGUI.HR.HR_Node_Label_Style());
            if (labelStyle == null) {
                if (node.getLabel().equals(""))
                    name = node.getName();
                else
                    name = node.getLabel();
            } else if (labelStyle.equals("1")) {
                name = node.getName();
            } else if (labelStyle.equals("2")) {
                if (node.getLabel().equals(""))
                    name = node.getName();
                else
                    name = node.getLabel() + " (" + node.getName()
                            + ")";
            } else {
                if (node.getLabel().equals(""))
                    name = node.getName();
                else
                    name = node.getLabel();
            }
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        return name;
    }

}
