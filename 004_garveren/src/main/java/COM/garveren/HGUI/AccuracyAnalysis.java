package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.util.Arrays;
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

/**
 * This class implements an accuracy analysis tool for evaluating
 * the accuracy of models. For each case it propagates the evidence,
 * compares the predicted state of the analyzed node with the observed
 * state, and records the conflict of the case.
 *
 * The rows of the generated table are colored as follows:
 * <BR>
 *
 * green  = hit (the predicted state equals the observed state)<BR>
 * red    = no hit (the predicted state differs from the observed state)<BR>
 * blue   = not applicable, i.e., no evidence
 * <BR>
 *
 * The confusion matrix consists of rows corresponding to the known
 * states, and columns corresponding to the predicted states. In this
 * way, the program tells us how many times the predictor predicted
 * a given state when the known outcome was a given state.
 * <BR>
 * In addition, ROC curves are computed for each state of the analyzed
 * node and for all states together.
 *
 * @see Domain
 */
public class AccuracyAnalysis {
    /**
     * The domain - only assigned once.
     */
    private Domain domain;

    /**
     * The list of nodes. All nodes are included in this list. This
     * is including continuous nodes which have not been set. 
     */
    private Node[] nodes;

    /**
     * The number of rows in this data.
     */
    private int numRows;

    /**
     * The node to be analyzed.
     */
    private DiscreteChanceNode theNode;

    /**
     * The beliefs (set for comparison) - these are the beliefs for the observed
     * state of each case. If the value is missing, the value shown is NA.
     */
    private String[] beliefs;

    /**
     * The conflicts. Note that one conflict value is computed for each row.
     */
    private double[] conflicts;

    /**
     * The case hits. The indexes are for the case index, and the result
     * is either 0 = miss, 1 = hit, or -1 = not available (invalid).
     */
    private int[] caseHits;

    /**
     * The confusion matrix.
     */
    private int[][] confusionMatrix;

    /**
     * The number of errors observed
     */
    private int numberOfErrorsObserved = 0;

    /**
     * The number of invalid cases observed
     */
    private int numberOfInvalidCases = 0;

    /**
     * The quadratic sums
     */
    private double quadraticSum = 0.0;

    /**
     * The Kulbach sums
     */
    private double kulbachSum = 0.0;

    /**
     * The threshold to decide if a state should be considered as a prediction.
     * A negative value means the most probable states are used.
     */
    private double predictionThreshold = 0.5;
    private double sliderThreshold = 0.5;
    private double AUC = 0.0;


    /**
     * The table model holding the results
     */
    private AccuracyModel accuracyModel = null;

    /**
     * Continuous nodes
     */
    private boolean hasContinuous = false;

    /**
     * ROC data tests
     */
    private ROCTest[][] ROCTests = null;

    /**
     * Positive examples
     */
    private int[] positiveExamples = null;

    /**
     * Negative examples
     */
    private int[] negativeExamples = null;

    /**
     * The ROC points currently shown.
     */
    private Vector<ROCPoint> activeROCPoints = null;

    /**
     * The ROC points for each state, and for all states at the last index.
     */
    private Vector<Vector<ROCPoint>> ROCPoints = null;

    private MultipleLineGraph _ROCCurve = null;

    private JLabel _AUCLabel = null;

    private JSlider _ROCCutoffSlider = null;

    private JComboBox _ROCStateSelector = null;

    private Vector<CustomComputation> customComputations = null;

    /**
     * AccuracyAnalysis - This is the only constructor for the AccuracyAnalysis 
     * class.
     * @see Domain
     * @see DiscreteChanceNode
     */    
    public AccuracyAnalysis(Domain d, COM.garveren.HAPI.Node node, double th, Vector<CustomComputation> cc) throws ExceptionGarveren {
        // Only the first argument is cast to DiscreteChanceNode, so the analyzed node must be
        // discrete or null; any other node type throws ClassCastException here.
        this.domain = d;

        NodeList dNodes = null;
        dNodes = domain.getNodes();
        theNode = (DiscreteChanceNode)node;

        customComputations = cc;

        // Check whether the model has continuous nodes.
        hasContinuous = false;
        // Conflict values are only computed when this stays false, so a single continuous node
        // anywhere leaves every conflict at 0.
        for(Node n : dNodes) {
                if (n instanceof ContinuousChanceNode) {
                        hasContinuous = true;
                }
        }
        // With a null node nothing is computed and the table model stays null, so the table and
        // ROC getters must not be used.
        if (theNode!=null) {
            // Move the analyzed node to the end of the list of nodes by
            // swapping it with the last node.

            Node lastNode = dNodes.getLast();
            // Swap the analyzed node with the last node. Inserting lastNode at the node's index
            // shifts the node right; removing the node leaves lastNode twice, and removing the
            // final entry drops the old copy. The index is read before anything moves, so this
            // order matters.
            if (lastNode!=node) {
                dNodes.add(dNodes.indexOf(node), lastNode);
                dNodes.remove(node);
                dNodes.remove(dNodes.size()-1);
                dNodes.addLast(node);
            }

            // The table columns follow this array, and the belief column header reads its last
            // entry, which the swap above makes the analyzed node.
            nodes = dNodes.toArray(new Node[dNodes.size()]);
            
            // Just init the rows with what is known. Each array will need to be
            // populated later.
            numRows = domain.getNumberOfCases();
            accuracyModel = new AccuracyModel();
            performComputations(th);
        }
    }

    /**
     * 1 = hit, 0 = miss, -1 = the analyzed node is not set in this case.
     */
    public int caseIsHit(int caseIndex) { return this.caseHits[caseIndex]; }
    public double getAUC() { return this.AUC; }
    public DiscreteChanceNode getNode() { return this.theNode; }
    public JTable getDataAccuracyTable() { 
            JTable table = new JTable(accuracyModel) {
                    public boolean isCellEditable(int row, int column) { return false; } 
            };
            table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // DefaultTableModel reports Object for every column, so this renderer colors every
            // cell of a row, not just the last column.
            table.setDefaultRenderer(table.getColumnClass(table.getColumnCount() - 1), new ColorTableCellRenderer(table, this));
            return table;
    }
    public TableModel getDataAccuracyTableModel() { return accuracyModel; } 
	public double getROCSliderThreshold() { return this.sliderThreshold; }

	/**
	 * The four ROC getters share one lazy initializer, so the first call to any of them builds all
	 * four widgets.
	 */
	public JLabel getAUCLabel() throws ExceptionGarveren { 
		if (_AUCLabel==null) {
			createROCInvetory();
		}
		return _AUCLabel; 
	}
    public JPanel getROCCurve() throws ExceptionGarveren { 
		if (_ROCCurve==null) {
			createROCInvetory();
		}
		return _ROCCurve; 
    }
    public JComboBox getROCStateSelector() throws ExceptionGarveren { 
		if (_ROCStateSelector==null) {
			createROCInvetory();
		}
		return _ROCStateSelector; 
	}
    public JSlider getROCCutoffSlider() throws ExceptionGarveren { 
		if (_ROCCutoffSlider==null) {
			createROCInvetory();
		}
		return _ROCCutoffSlider; 
	}
    /**
     * Rebuilds every result array, count and ROC curve for threshold th. A negative th predicts
     * the most probable states; otherwise it predicts the states whose belief is at least th. An
     * ExceptionGarveren is reported and stops the run partway.
     */
    public void performComputations(double th) {
            try {
                    predictionThreshold = th;
                    beliefs = new String[numRows];
                    conflicts = new double[numRows];
                    caseHits = new int[numRows];
                    int stateCount = theNode.getNumberOfStates();
                    confusionMatrix = new int[stateCount][stateCount];
                    int caseIndex = 0;
                    numberOfErrorsObserved = 0;
                    numberOfInvalidCases = 0;
                    quadraticSum = 0.0;
                    kulbachSum = 0.0;

                    // The generator is unseeded, so ties between suitable states can give
                    // different hits and confusion counts on each run.
                    Random randomGenerator = new Random();

                    // Initialize ROC variables.
                    // The last iteration covers all states.
                    int nox = domain.getNumberOfCases();
                    ROCPoints = new Vector<Vector<ROCPoint>>();
                    ROCTests = new ROCTest[stateCount+1][nox];
                    positiveExamples = new int[stateCount+1];
                    negativeExamples = new int[stateCount+1];


                    // caseIndex and j advance together; caseIndex indexes the per-row arrays and j
                    // the case data.
                    for (int j=0;j<this.numRows;j++) {
                            if (j < domain.getNumberOfCases()) {
                                domain.enterCase(j);
                                // The finding on the analyzed node is retracted so its belief is a
                                // prediction from the other evidence, not the observation itself.
                                theNode.retractFindings();
                                // Resetting before propagating keeps the previous case's findings
                                // out of this result.
                                domain.resetInferenceEngine();
                                domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
                                if (!hasContinuous)
                                        this.conflicts[caseIndex] = Math.log(domain.getConflict());

                                boolean caseIsSet = theNode.caseIsSet(j);

                                if (caseIsSet) {
                                        for(int i=0;i<stateCount;i++) {
                                                // One ROC test per state: the belief in that state,
                                                // positive only when it is the observed state. For
                                                // the all-states counters each set case adds one
                                                // positive and stateCount-1 negatives.
                                                ROCTests[i][j] = new ROCTest(theNode.getBelief(i), theNode.getCaseState(j)==i?true:false);
                                                if (theNode.getCaseState(j) == i) {
                                                    positiveExamples[i]++;
                                                    positiveExamples[stateCount]++;
                                                }
                                                else {
                                                    negativeExamples[i]++;
                                                    negativeExamples[stateCount]++;
                                                }
                                        }
                                        // Belief in the observed state, rounded to 2 decimals for
                                        // the last table column.
                                        this.beliefs[caseIndex] = "" + GarverenGUIUtils.round(theNode.getBelief(theNode.getCaseState(j)), 2);

                                        double[] states = new double[stateCount];
                                        for(int i=0;i<stateCount;i++)
                                                states[i] = theNode.getBelief(i);

                                        // The predicted state is picked at random among the suitable
                                        // states; the case is a hit if it equals the observed state.

                                        int predictedState = -1;
                                        int countStates = 0;
                                        int[] predictedSuitableStates = new int[0];

                                        // Every state whose belief equals the maximum is suitable.
                                        // With beliefs 0.4, 0.4, 0.2 both state 0 and state 1
                                        // qualify and one is drawn at random.
                                        if (th<0.0) { // Use the most likely class
                                            // Find the most probable state
                                            int index = 0;
                                            double state = 0.0;
                                            for(int i=0;i<stateCount;i++) {
                                                // The strict comparison against an initial 0.0 means
                                                // all-zero beliefs make every state suitable.
                                                if (state<theNode.getBelief(i)) {
                                                    state = theNode.getBelief(i);
                                                    index = i;
                                                }
                                            }
                                            // Count the states with the maximal belief
                                            countStates = 0;
                                            for(int i=0;i<stateCount;i++) {
                                                if (theNode.getBelief(i)>=state)
                                                    countStates++;
                                            }
                                            // Initialize the predicted suitable states
                                            predictedSuitableStates = new int[countStates];
                                            index = 0;
                                            for(int i=0;i<stateCount;i++) {
                                                if (theNode.getBelief(i)>=state) {
                                                    predictedSuitableStates[index++] = i;
                                                }
                                            }
                                        }
                                        else {  // Use a predefined threshold
                                            // Several states can pass a low threshold. With th =
                                            // 0.3 and beliefs 0.4, 0.4, 0.2, two states qualify.
                                            // If none passes, the case has no prediction.
                                            int index = 0;
                                            // Count the states at or above the threshold
                                            countStates = 0;
                                            for(int i=0;i<stateCount;i++) {
                                                if (theNode.getBelief(i)>=th)
                                                    countStates++;
                                            }
                                            // Initialize the predicted suitable states
                                            predictedSuitableStates = new int[countStates];
                                            index = 0;
                                            for(int i=0;i<stateCount;i++) {
                                                if (theNode.getBelief(i)>=th) {
                                                    predictedSuitableStates[index++] = i;
                                                }
                                            }
                                        }

                                        // Let the random number generator pick the final answer
                                        predictedState = -1;
                                        // Confusion matrix entries are indexed
                                        // [observed][predicted]; cases without a prediction are
                                        // left out of it.
                                        if (countStates>0) {
                                            predictedState = predictedSuitableStates[randomGenerator.nextInt(countStates)];
                                            confusionMatrix[theNode.getCaseState(j)][predictedState]++;
                                        }

                                        // Here the case counts as invalid while its caseHits entry
                                        // keeps its initial 0.
                                        if (predictedState==-1) {
                                                numberOfInvalidCases++;
                                        }
                                        else if (theNode.getCaseState(j) == predictedState) {
                                                this.caseHits[caseIndex] = 1;
                                        }			
                                        else {
                                                this.caseHits[caseIndex] = 0;
                                                this.numberOfErrorsObserved++;
                                        }

                                        // One-hot vector for the observed state. With observed
                                        // state 0 and beliefs 0.7, 0.2, 0.1 the squared distance
                                        // is 0.09 + 0.04 + 0.01 = 0.14.
                                        double[] p = new double[stateCount];
                                        p[theNode.getCaseState(j)] = 1;

                                        double euclidianDistance = 0.0;
                                        for(int i=0;i<stateCount;i++)
                                                euclidianDistance += Math.pow(p[i] - states[i], 2);
                                        this.quadraticSum += euclidianDistance;

                                        // Only the observed state contributes, giving
                                        // -log(belief); 0.7 gives about 0.357. A zero belief in
                                        // the observed state makes the sum infinite.
                                        double klDistance = 0.0;
                                        // Skip the 0*log(0) terms
                                        for(int i=0;i<stateCount;i++)
                                                klDistance += (p[i]==0)?0:p[i]*(Math.log(p[i])-Math.log(states[i]));
                                        this.kulbachSum += klDistance;

                                }
                                else {
                                        for(int i=0;i<stateCount;i++) {
                                                // Belief -1 sorts these tests after every real
                                                // belief, and the curve loop stops before reaching
                                                // them.
                                                ROCTests[i][j] = new ROCTest(-1,false);

                                        }
                                        this.beliefs[caseIndex] = GarverenGUIConstants.get("str_NA");
                                        this.caseHits[caseIndex] = -1;
                                        numberOfInvalidCases++;
                                }


                                // Hooks run after this case's propagation and before the next case
                                // is entered, so the domain still holds this case's posterior.
                                // This includes cases where the analyzed node is unset.
                                if (customComputations!=null) {
                                    for(CustomComputation cc : customComputations) {
                                        cc.casePropagated(domain, j, theNode);
                                    }
                                }
                                caseIndex++;
                            }
                    }

                    // Build the ROC curves
                    for(int k=0; k<=stateCount; k++) {
                        // For k < stateCount the curve is built for state k; for
                        // k == stateCount the tests of all states are combined.
                        Object aCopy = null;
                        ROCTest[] tests;

                        if (k<stateCount) tests = ROCTests[k];
                        else {
                            // The combined array holds nox * stateCount tests laid out case by
                            // case, state by state. The set ones number
                            // positiveExamples[stateCount] + negativeExamples[stateCount].
                            tests = new ROCTest[nox * stateCount];
                            for (int i = 0; i < nox; i++) {
                                // Collect the tests of every state for this case
                                for (int j = 0; j < stateCount; j++) {
                                    tests[i * stateCount + j] = ROCTests[j][i];
                                }
                            }
                        }

                        // Sort the ROCTests according to the belief
                        Arrays.sort(tests);

                        // After the descending sort, the valid tests occupy the first
                        // positiveExamples[k] + negativeExamples[k] entries.
                        int negatives = 0;
                        int positives = 0;

                        // Now iterate through all the ROCTests
                        ROCPoints.add(k, new Vector<ROCPoint>());
                        ROCTest previousTest = null;
                        // The curve starts at (0,0) with cutoff 1.0. With no set cases the curve
                        // stays empty and the loop below does not run.
                        if (positiveExamples[k]+negativeExamples[k]>0) {
                                ROCPoints.get(k).add(new ROCPoint(0.0,0.0, 1.0));
                                previousTest = tests[0];
                        }
                        boolean changed = false;
                        // Each change of belief emits a point with the false and true positive
                        // rates counted so far, labelled with the new belief. Thresholds therefore
                        // decrease along the curve.
                        for(int i=0;i<positiveExamples[k]+negativeExamples[k];i++) {
                                // Whenever the belief differs, output a new point (not the first point)
                                if (tests[i].belief!=previousTest.belief) {
                                        ROCPoints.get(k).add(new ROCPoint((negatives==0)?0.0:(double)negatives/negativeExamples[k],
                                                                                                          (positives==0)?0.0:(double)positives/positiveExamples[k],
                                                                                                          tests[i].belief));
                                        previousTest = tests[i];
                                        changed = true;
                                }

                                // If we have a positive instance, increase the true positive count
                                if (tests[i].positive) positives++;
                                else negatives++;
                        }
                        // If every belief was equal, no point was emitted inside the loop, so one
                        // is added here.
                        if (!changed && previousTest!=null)
                                ROCPoints.get(k).add(new ROCPoint((negatives==0)?0.0:(double)negatives/negativeExamples[k],
                                                                                                  (positives==0)?0.0:(double)positives/positiveExamples[k],
                                                                                                  previousTest.belief));
                        // The curve ends at (1,1) with cutoff 0.0.
                        if (positiveExamples[k]+negativeExamples[k]>0) {
                                ROCPoints.get(k).add(new ROCPoint(1.0,1.0, 0.0));
                        }
                    }

                    // Select the ROC points to show, initially the all-states class
                    if (activeROCPoints==null) this.selectROCPoints(stateCount);
                    // Notify the GUI that the table has been changed.
                    accuracyModel.fireTableChanged(new TableModelEvent(accuracyModel));
                    // Update the ROC curve
                    updateROCCurve();

            } catch(ExceptionGarveren e) { new GarverenGUIError(e); }
    }

    public String getAccuracyReport() {
        String result = GarverenGUIConstants.get("str_analysis_report_n_n_n");

        if (theNode==null)
                return "";

        try {
                if (theNode.getLabel().equals("")) 
                        result += "Node: " + theNode.getName()+"\n";	
                else 
                        result += "Node: " + theNode.getLabel()+" ("+theNode.getName()+")\n";	
                // Invalid cases, both unset and without a prediction, are left out of this count.
                result += GarverenGUIConstants.get("str_number_of_cases_ARG0_lb_lb", new String[] {""+(domain.getNumberOfCases()-numberOfInvalidCases)});
                if (predictionThreshold<0.0)
                        result += GarverenGUIConstants.get("str_confusion_threshold_max");
                else
                        result += GarverenGUIConstants.get("str_confusion_threshold_ARG0", new String[] {""+GarverenGUIUtils.printDouble(predictionThreshold, 4)});
                result += GarverenGUIConstants.get("str_confusion_matrix") +"\n" + GarverenGUIConstants.get("str_actual") +"\n";

                int stateCount = theNode.getNumberOfStates();

                // Create the header
                for(int i=0;i<stateCount;i++) {
                        String preferredState = "";
                        String label = GarverenGUIUtils.getNodeStateLabel(theNode, i);
                        result += GarverenGUIUtils.rightJustify(label, 12);
                }
                result += GarverenGUIUtils.rightJustify(GarverenGUIConstants.get("str_predicted"), 12)+"\n";

                int nStateTheNode = theNode.getNumberOfStates();
                for(int i=0;i<nStateTheNode;i++) {
                        for(int j=0;j<nStateTheNode;j++) {
                                // In the printed matrix the columns are the actual states and each
                                // row is a predicted state, the transpose of the storage order.
                                result += GarverenGUIUtils.rightJustify(confusionMatrix[j][i]+"", 12);
                        }
                        String preferredState = "";
                        String label = GarverenGUIUtils.getNodeStateLabel(theNode, i);
                        result += GarverenGUIUtils.rightJustify(label, 12)+"\n";
                }

                result += "\n"+GarverenGUIConstants.get("str_error_rate_ARG0", new String[] {GarverenGUIUtils.round(getErrorRate(), 2)+""})+ "\n";
                result += "\n";

                result += GarverenGUIConstants.get("str_avg_euclidian_distance_ARG0", new String[] {GarverenGUIUtils.round(getQuadraticScore(), 5)+""})+ "\n";
                result += GarverenGUIConstants.get("str_avg_kulbach_leibler_divergence_ARG0", new String[] {GarverenGUIUtils.round(getKulbachLeibler(), 5)+""})+ "\n";

        } catch(ExceptionGarveren e) { new GarverenGUIError(e); }
        return result;
    }

	/**
	 * Select all the points in the provided class.
	 */
	private void selectROCPoints(int pClass) {
		// pClass is a state index, or stateCount for all states, matching the selector's item
		// order.
		activeROCPoints = this.ROCPoints.get(pClass);
		AUC = 0;
		ROCPoint pp = null;
		for(ROCPoint p : activeROCPoints) {
			if (pp!=null) {
				// The area under the curve is computed by the trapezoid rule. Points (0,0),
				// (0.5,0.8), (1,1) give 0.5*0.4 + 0.5*0.9 = 0.65.
				double x = Math.abs(pp.getX() - p.getX());;
				double y = (pp.getY() + p.getY())/2;
				AUC += x*y;
			}
			pp = p;
		}
	}

	/**
	 * Update the ROC curve to contain an update curve.
	 */
	private void updateROCCurve() {

		if (_ROCCurve==null) return;

       	_ROCCurve.removeLines();
		_ROCCurve.addLine("", Color.RED);
		// The point whose threshold equals sliderThreshold wins; otherwise the nearest threshold
		// wins. The default is the end point (1,1).
		ROCPoint activePoint = new ROCPoint(1,1,0);
		for(ROCPoint p : activeROCPoints) {
			
			// Find a suitable cut-off point in the ROC curve...if any.
			if ((p.threshold==sliderThreshold) || (activePoint.threshold!=sliderThreshold && Math.abs(sliderThreshold - p.threshold) < Math.abs(sliderThreshold - activePoint.threshold))) {
				activePoint = p;
			}

			// Present the point into the curve
			_ROCCurve.addItem(p.y, p.x, 0);
		}

    	_ROCCurve.repaint();

		// Adjust the slider to the number of points
		_ROCCutoffSlider.setMaximum(activeROCPoints.size());
		if (activeROCPoints.size()==0) _ROCCutoffSlider.setEnabled(false);

		// The cutoff snaps to the chosen point's threshold, so the next update finds it exactly.
		sliderThreshold = activePoint.threshold;
		_ROCCurve.addPoint(activePoint.y, activePoint.x, 0);
		_ROCCurve.setTitle(GarverenGUIConstants.get("str_cutoff_ARG0", new String[] {GarverenGUIUtils.printDouble(activePoint.threshold, 4)}));
		_AUCLabel.setText(GarverenGUIConstants.get("str_AUC_ARG0", new String[] {GarverenGUIUtils.printDouble(AUC, 5)}));
	}

	/**
	 * Create the ROC inventory.
	 */
	private void createROCInvetory() throws ExceptionGarveren {
		// activeROCPoints must already be set, which needs a completed performComputations with a
		// non-null node.
		_ROCCurve = new MultipleLineGraph(GarverenGUIConstants.get("str_ROC"), 0, 1);
		_ROCCurve.addLine("", Color.RED);

		// Fill the points for the first ROC
		for(ROCPoint point : activeROCPoints) {
			_ROCCurve.addItem(point.y, point.x, 0);
		}

        String[] states = new String[theNode.getNumberOfStates()+1];
        for(int i=0; i<theNode.getNumberOfStates(); i++) {
            states[i] = theNode.getStateLabel(i);
        }
        states[theNode.getNumberOfStates()] = GarverenGUIConstants.get("str_multi_class_all_states");
        _ROCStateSelector = new JComboBox(states);
        // The last item, all states, matches the curve selected first.
        _ROCStateSelector.setSelectedIndex((states.length-1));
        _ROCStateSelector.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent ae) {
				JComboBox cb = (JComboBox)ae.getSource();
				selectROCPoints( cb.getSelectedIndex() );
				updateROCCurve();
            }
        });        		

		_AUCLabel = new JLabel(GarverenGUIConstants.get("str_AUC_ARG0", new String[] {GarverenGUIUtils.printDouble(AUC, 5)}));

		// Slider positions are indices into activeROCPoints; position 0 is the (0,0) start point.
		_ROCCutoffSlider = new JSlider(JSlider.HORIZONTAL, 0, activeROCPoints.size(), 0);

		_ROCCutoffSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent evt) {

				// Get the slider
 				JSlider source = (JSlider)evt.getSource();

				// The top slider position lies one past the last point, so nothing happens there.
				if (source.getValue()>=activeROCPoints.size()) return;

				// Get the threshold from the value of the slider
				double threshold = activeROCPoints.elementAt(source.getValue()).threshold;

				ROCPoint curPoint = null, prevPoint = null, resPoint = null;
				for(ROCPoint p : activeROCPoints) {
						if (prevPoint==null) prevPoint = p;
						// The threshold comes from a point in this list, so the exact match
						// normally hits. The crossing test only catches thresholds between two
						// neighbours.
						if (p.threshold==threshold) {
								resPoint = p;
								break;
						}
						else if ((prevPoint.threshold > threshold) && (p.threshold < threshold)) {
								resPoint = p;
								break;
						}
						prevPoint = p;
				}
				if (resPoint==null) return;

				sliderThreshold = resPoint.threshold;
				// Moving the slider marks the cutoff on the curve; the AUC stays as it was.
				_ROCCurve.addPoint(resPoint.y, resPoint.x, 0);
				_ROCCurve.setTitle(GarverenGUIConstants.get("str_cutoff_ARG0", new String[] {GarverenGUIUtils.printDouble(resPoint.threshold, 4)}));
				_ROCCurve.repaint();
			}
		});
	}

    private double getErrorRate() {
            // 100 * errors / valid cases; 10 errors in 200 valid cases give 5.0. Zero errors
            // return 0 without dividing.
            return 
                    (numberOfErrorsObserved==0.0f)?0.0:
                                    100.0f / ((float)(this.numRows - numberOfInvalidCases) / (float)numberOfErrorsObserved);
    }

    private double getQuadraticScore() {
            // When every case is invalid this is 0.0 / 0, i.e. NaN.
            return quadraticSum / (this.numRows - numberOfInvalidCases);
    }

    private double getKulbachLeibler() {
            return kulbachSum / (this.numRows - numberOfInvalidCases);
    }

    private String getNodeName(Node node) {
        String name = "";
        try {
            // Style "1" shows the name, style "2" shows label (name), and anything else, including
            // a missing attribute, shows the label or falls back to the name.
            String style = domain.getAttribute("HR_Node_Label_Style");
            if (style==null) {
                name = (!node.getLabel().equals(""))?node.getLabel():node.getName();
            }
            else if (style.equals("1"))
                name = node.getName();
            else if (style.equals("2"))
                name = (!node.getLabel().equals(""))?node.getLabel()+" ("+node.getName()+")":node.getName();
            else
                name = (!node.getLabel().equals(""))?node.getLabel():node.getName();
        }
        catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        return name;
    }

	private class ROCPoint extends Point2D.Double {
		public double threshold = 0;

		public ROCPoint(double x, double y, double t) {
			super(x,y);
			threshold = t;
		}
	}

	private class ROCTest implements Comparable<ROCTest> {
		public double belief = -1;
		public boolean positive = false;
		
		public ROCTest(double b, boolean p) {
			this.belief = b;
			this.positive = p;
		}

		/**
		 * Descending by belief, with equal beliefs comparing as 0. Arrays.sort keeps equal tests
		 * in their input order.
		 */
		public int compareTo(ROCTest o) {
			// Signify that two tests are equal if they have the same belief
			if (this.belief==o.belief) return 0;
			// Signify descending order of sorting by these numbers.
			if (this.belief>o.belief) return -1;
			return 1;
		}
	}

        /**
         * A custom cell renderer which allows us to set colors in the JTable
         */
        private class ColorTableCellRenderer extends DefaultTableCellRenderer {
            // The table and the accuracy analysis tool this renderer serves
            private JTable theTable = null;
            private AccuracyAnalysis accuracyAnalysisTool = null;

            public ColorTableCellRenderer(JTable jt, AccuracyAnalysis gat) {
                this.theTable = jt;
                this.accuracyAnalysisTool = gat;
            }

            public Component getTableCellRendererComponent(JTable table, Object value,
                        boolean isSelected, boolean hasFocus, int row, int column) {
                    Component renderer = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    
                    // The view row is used directly as the case index, so rows must stay in case
                    // order.
                    if (this.accuracyAnalysisTool.caseIsHit(row)==1)
                        renderer.setBackground(Color.green);
                    else if (this.accuracyAnalysisTool.caseIsHit(row)==0)
                        renderer.setBackground(Color.red);
                    else if (this.accuracyAnalysisTool.caseIsHit(row)==-1)
                        renderer.setBackground(Color.blue);
                    return renderer;
            }
        }

	/**
	 * The AccuracyModel which embeds the results into a JTable. 
	 */
	private class AccuracyModel extends javax.swing.table.DefaultTableModel {
    	public AccuracyModel() {
    	}

		/**
		 * Columns are: 0 = case number, 1 = conflict, 2 .. nodes.length+1 = each node's case
		 * value, and the last = belief in the observed state.
		 */
		public Object getValueAt(int row, int column) {
			if (column==0) return ""+row;

			if (column==1) return GarverenGUIUtils.printDouble(conflicts[row], 5);

			column=column-2;
			try {
				if (column==nodes.length)
                	return beliefs[row];
   				else if (nodes[column] instanceof DiscreteChanceNode) {
					DiscreteChanceNode dcn = (DiscreteChanceNode)nodes[column];
					if (dcn.caseIsSet(row))	return GarverenGUIUtils.getNodeStateLabel(dcn, dcn.getCaseState(row));
					else 					return GarverenGUIConstants.get("str_NA");
				}
				else if (nodes[column] instanceof ContinuousChanceNode) {
					ContinuousChanceNode cn = (ContinuousChanceNode)nodes[column];
					if (cn.caseIsSet(row))	return new java.lang.Double(cn.getCaseValue(row)).toString();
					else                    return GarverenGUIConstants.get("str_NA");
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
    		// Nodes that are neither discrete nor continuous, and rows that throw, show "-".
    		return "-";
		}
		public String getColumnName(int columnIndex) {
			if (columnIndex==0) return GarverenGUIConstants.get("AW_Accuracy_case_no");
			if (columnIndex==1) return "Conflict";
			columnIndex=columnIndex-2;
			
			String name = GarverenGUIConstants.get("str_error_detected");
			try { 
                int index = columnIndex;
                // The last column takes its name from the final node, which is the analyzed node.
                if (columnIndex==nodes.length) index--;
                String nName = getNodeName(nodes[index]);
                if (columnIndex==nodes.length) name = GarverenGUIConstants.get("str_P_ARG0_state_in_case_", new String[] {nName});
                else name = nName;
			}
			catch(Exception e) {};

			return name;
		}
        /**
         * Two leading columns plus one per node plus the belief column.
         */
        public int getColumnCount() { if (theNode==null) return 0; return nodes.length+3; }
        public int getRowCount() { if (theNode==null) return 0; return numRows; }
	}


    /**
     * In case we might want to do custom computations for each 
     * case, we need an interface to provide that.
     */
    public interface CustomComputation {
        /**
         * Called once per case, after that case has been propagated with the analyzed node's
         * finding retracted.
         */
        public void casePropagated(Domain d, int caseIndex, Node n);
    } // CustomComputation
    
} // AccuracyAnalysis
