/*
 * Evaluates a binary classifier on a DataSet from three choices: the column with the actual class,
 * the target class that counts as positive, and a numeric column with the belief in that class.
 * setTargetBeliefColumn loads beliefs, either per row or per sequence through the classification
 * method when a sequence id is set, and then updateValidCases marks which cases are usable and
 * whether each case's actual value equals the target class. These three case-indexed arrays feed
 * getMatrix for a confusion matrix at a threshold, and computeROCPoints and computeAUC for the ROC
 * curve. canEvaluate reports whether all three arrays are present.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.ISequenceClassificationMethod;
import COM.garveren.DataTool.ClassifierEvaluation.DataUtil.ClassVariant;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.UI.ErrorHandler;

import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BinaryClassifierPerformanceModel {

	/**
	 * US symbols make thresholds print with a dot as the decimal separator, with up to 14 fraction
	 * digits and no trailing zeros.
	 */
	private static final DecimalFormat df = new DecimalFormat("#.##############", new DecimalFormatSymbols(Locale.US));

	/**
	 * -1 means no column is chosen; no case arrays are built while either column index is
	 * negative.
	 */
	private int actualClassColumn = -1;
	private int targetBeliefColumn = -1;
	private ClassVariant targetClass = null;

	/**
	 * validCase, targetIsSet and targetBelief are read with the same case index, which is a row in
	 * IID mode and a sequence position in sequence mode.
	 */
	private boolean[] validCase = null;
	private boolean[] targetIsSet = null;
	private double[] targetBelief = null;
	/**
	 * Set when a chosen belief column was rejected; the panel then shows an illegal-belief message
	 * instead of a blank matrix.
	 */
	private boolean invalidBeliefs = false;

	private DataSet dataset = null;
	private ISequenceClassificationMethod classificationMethod = SequenceClassificationMethod.resolverLastCaseHasTheValueBinary;

	public ISequenceClassificationMethod getClassificationMethod() {
		return classificationMethod;
	}

	public void setClassificationMethod(ISequenceClassificationMethod classificationMethod) {
		this.classificationMethod = classificationMethod;
	}

	public int getActualClassColumn() {
		return actualClassColumn;
	}

	public void setActualClassColumn(int actualClassColumn) {
		this.actualClassColumn = actualClassColumn;
	}

	/**
	 * Accepts only when every value lies in the closed range 0 to 1; null is rejected and an empty
	 * array is accepted.
	 */
	public static boolean targetBeliefColumnIsValid(double[] beliefs) {
		if(beliefs == null) {
			return false;
		}
		for(int i = 0; i < beliefs.length; i++) {
			if((beliefs[i] < 0.0) || (beliefs[i] > 1.0)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Clears the beliefs and case validity so canEvaluate turns false until a belief column is
	 * chosen again; targetIsSet is left untouched.
	 */
	public void resetTargetBeliefColumn() {
		targetBeliefColumn = -1;
		invalidBeliefs = true;
		targetBelief = null;
		validCase = null;
	}
	
	/**
	 * Returns true whenever the index differs from the current one, even when loading then fails,
	 * and does nothing for the same index. Any failure clears the beliefs and sets invalidBeliefs;
	 * user errors are thrown, while library errors go to the error handler.
	 */
	public boolean setTargetBeliefColumn(int targetBeliefColumn) throws BinaryClassificationUserError {
		boolean newColumn = (this.targetBeliefColumn != targetBeliefColumn);
		try {
			if(newColumn) {

				// Stored before validation, so re-selecting a rejected column counts as unchanged
				// and is not checked again.
				this.targetBeliefColumn = targetBeliefColumn;
				
				// A negative index means the placeholder was selected, and it is reported as a
				// user error like a non-numeric column.
				if((targetBeliefColumn < 0) || (dataset.columnDataAreNumbers(targetBeliefColumn) == false)) {
					invalidBeliefs = true;
					targetBelief = null;
					validCase = null;
					throw new BinaryClassificationUserError("Invalid Target Column or it contains non-numeric values.");
				}

				if(inSequenceMode()) {
					List<SequenceDescription> sequenceDescription = SequenceDescription.getSequenceDescription(dataset);
					targetBelief = classificationMethod.calculateBinaryBeliefs(targetBeliefColumn, dataset, sequenceDescription, 100.0);
				} else {
					targetBelief = dataset.getNumbers(targetBeliefColumn, 100.0);
				}

				// The range check runs after loading, so in sequence mode it checks the beliefs
				// that the classification method produced.
				if(targetBeliefColumnIsValid(targetBelief) == false) {
					invalidBeliefs = true;
					targetBelief = null;
					validCase = null;
					throw new BinaryClassificationUserError("Selected Target Column contains invalid Beliefs.");
				}

				// if target column was actually set above, then update, cases which are actually valid to use.
				updateValidCases();
			}
		} catch (ExceptionGarveren e) {
			invalidBeliefs = true;
			targetBelief = null;
			validCase = null;
			ErrorHandler.error(e);
		}
		return newColumn;
	}

	public ClassVariant getTargetClass() {
		return targetClass;
	}

	public void setTargetClass(ClassVariant targetClass) {
		this.targetClass = targetClass;
	}

	private boolean[] getValidCase() {
		return validCase;
	}

	private boolean[] getTargetIsSet() {
		return targetIsSet;
	}

	/**
	 * True only after valid cases were built with both columns chosen and a target class set.
	 */
	public boolean targetIsSetIsSet() {
		return (targetIsSet != null);
	}

	public boolean inSequenceMode() throws ExceptionGarveren {
		return SequenceDescription.sequenceIdIsSet(dataset);
	}

	public boolean targetBeliefIsSet() {
		return (targetBelief != null);
	}

	public double getTargetBelief(int i) {
		return targetBelief[i];
	}

	public void setTargetBelief(double[] targetBelief) {
		this.targetBelief = targetBelief;
	}

	public boolean hasInvalidBeliefs() {
		return invalidBeliefs;
	}

	public void setInvalidBeliefs(boolean invalidBeliefs) {
		this.invalidBeliefs = invalidBeliefs;
	}

	public DataSet getDataset() {
		return dataset;
	}

	public void setDataset(DataSet dataset) {
		this.dataset = dataset;
	}

	public BinaryClassifierPerformanceModel(DataSet dataset) throws ExceptionGarveren {
		this.dataset = dataset;
	}

	/**
	 * All three arrays must be present; resetting or failing any step leaves at least one of them
	 * null.
	 */
	public boolean canEvaluate() {
		return (validCase != null) && (targetIsSet != null) && (targetBelief != null);
	}

	protected void updateValidCases() throws ExceptionGarveren {
		if(SequenceDescription.sequenceIdIsSet(dataset)) {
			updateValidCasesSequences();
		} else {
			updateValidCasesIID();
		}
	}

	/**
	 * Each row is one case; new arrays start all false, and the two DataUtil calls then fill
	 * validCase from the actual-class column and from the belief column, which is given the bounds
	 * 0.0 and 1.0.
	 */
	private void updateValidCasesIID() throws ExceptionGarveren {
		validCase = null;
		targetIsSet = null;
		// If either column is missing or the beliefs are not numeric, both arrays stay null and
		// canEvaluate is false.
		if((actualClassColumn >= 0) && (targetBeliefColumn >= 0) && dataset.columnDataAreNumbers(targetBeliefColumn)){
			validCase = new boolean[(int) dataset.getNumberOfRows()];
			DataUtil.updateColumnDataIsSet(dataset, actualClassColumn, true, validCase);
			DataUtil.updateColumnNumberIsSet(dataset, targetBeliefColumn, validCase, 100.0, 0.0, 1.0);
			// Without a target class only validCase is built, so ROC points cannot be computed
			// yet.
			if(targetClass != null){
				int numRows = (int) dataset.getNumberOfRows();
				targetIsSet = new boolean[numRows];
				for(int i = 0; i < numRows; i++) {
					// Invalid cases keep false and are never read as actual positives.
					if(validCase[i]) {
						targetIsSet[i] = targetClass.equals(dataset.getDataItem(i, actualClassColumn));
					}
				}
			}
		}
	}

	/**
	 * Each sequence is one case, and its actual class is read from the row sd.last, the same row
	 * for every case of the target comparison.
	 */
	private void updateValidCasesSequences() throws ExceptionGarveren {
		assert(SequenceDescription.sequenceIdIsSet(dataset));
		validCase = null;
		targetIsSet = null;
		List<SequenceDescription> sequenceDescription = SequenceDescription.getSequenceDescription(dataset);
		if((actualClassColumn >= 0) && (targetBeliefColumn >= 0) && dataset.columnDataAreNumbers(targetBeliefColumn)){
			validCase = new boolean[sequenceDescription.size()];
			DataUtil.updateColumnDataIsSet(dataset, actualClassColumn, true, validCase, sequenceDescription, classificationMethod);
			DataUtil.updateColumnNumberIsSet(dataset, targetBeliefColumn, validCase, -Double.MAX_VALUE, 0.0, 1.0, sequenceDescription, classificationMethod);
			if(targetClass != null){
				targetIsSet = new boolean[sequenceDescription.size()];
				for(SequenceDescription sd : sequenceDescription) {
					int i = sequenceDescription.indexOf(sd);
					if(validCase[i]) {
						targetIsSet[i] = targetClass.equals(dataset.getDataItem(sd.last, actualClassColumn));
					}
				}
			}
		}
	}

	/**
	 * Matrix cells are indexed with CLASS for 0 and NOT_CLASS for 1, and numCases includes the
	 * invalid cases.
	 */
	protected static class ConfusionMatrixData {
		/** Contains matrix_predicted_actual[predicted][actual] */
		public final int[][] matrix_predicted_actual;
		public final int invalidCases, numCases;
		public final double errorRate;

		public ConfusionMatrixData(int[][] matrix_predicted_actual, int invalidCases, int numCases, double errorRate) {
			this.matrix_predicted_actual = matrix_predicted_actual;
			this.invalidCases = invalidCases;
			this.numCases = numCases;
			this.errorRate = errorRate;
		}
	}

	public ConfusionMatrixData getConfusionMatrixData(double threshold) {
		return getMatrix(threshold, this);
	}

	/**
	 * Requires validCase and targetIsSet, as canEvaluate ensures. Example at threshold 0.5:
	 * beliefs 0.8, 0.3 and 0.6 with actual positive, positive and negative give cells [0][0]=1,
	 * [1][0]=1 and [0][1]=1, so the error rate is 100*2/3, about 66.67.
	 */
	public static ConfusionMatrixData getMatrix(double threshold, BinaryClassifierPerformanceModel bcpm) {
		boolean[] validCase = bcpm.getValidCase();
		boolean[] targetIsSet = bcpm.getTargetIsSet();
		int[][] matrix_predicted_actual = new int[2][2];
		int numCases = validCase.length;
		int invalidCases = 0;
		for(int i = 0; i < numCases; i++) {
			if(validCase[i]) {
				// A belief equal to the threshold counts as a prediction of the target class.
				int predicted = bcpm.getTargetBelief(i) >= threshold ? CLASS : NOT_CLASS;
				int actual = targetIsSet[i] ? CLASS : NOT_CLASS;
				matrix_predicted_actual[predicted][actual]++;
			} else {
				invalidCases++;
			}
		}
		double errorRate = getErrorRate(matrix_predicted_actual, numCases, invalidCases);
		return new ConfusionMatrixData(matrix_predicted_actual, invalidCases, numCases, errorRate);
	}

	/**
	 * Gives the share of misclassified cases among the valid ones, as a percentage; with no valid
	 * cases this is 0.0/0 and yields NaN.
	 */
	public static double getErrorRate(int[][] matrix_predicted_actual, int numCases, int invalidCases) {
		return 100.0 * (matrix_predicted_actual[NOT_CLASS][CLASS] + matrix_predicted_actual[CLASS][NOT_CLASS]) / (numCases - invalidCases);
	}
	
	static final int CLASS = 0;
	static final int NOT_CLASS = 1;

	/**
	 * numRows is the length of validCase, so invalid cases are counted too.
	 */
	protected static class ROCData{
		public final List<ROCPoint> rocpoints;
		public final double auc;
		public final int numRows;

		public ROCData(List<ROCPoint> rocpoints, double auc, int numRows) {
			this.rocpoints = rocpoints;
			this.auc = auc;
			this.numRows = numRows;
		}
	}

	/**
	 * Relies on computeROCPoints returning a list, which needs both targetIsSet and beliefs to be
	 * set.
	 */
	public double getAUC() throws ExceptionGarveren {
		return computeAUC(computeROCPoints(this));
	}

	public ROCData getROCData() throws ExceptionGarveren {
		ArrayList<ROCPoint> rocpoints = computeROCPoints(this);
		double auc = computeAUC(rocpoints);
		return new ROCData(rocpoints, auc, getValidCase().length);
	}

	/**
	 * compareTo orders by descending belief, so sorting puts the highest beliefs first and keeps
	 * equal beliefs together.
	 */
	private static class ROCTest implements Comparable<ROCTest> {
		public final double belief;
		public final boolean positive;
		public ROCTest(double belief, boolean positive) {
			this.belief = belief;
			this.positive = positive;
		}
		@Override
		public int compareTo(ROCTest other) {
			if(belief == other.belief) {
				return 0;
			} else if(belief > other.belief) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * x is the false-positive rate, y is the true-positive rate, and threshold is the belief at
	 * which the point applies.
	 */
	protected static class ROCPoint extends Point2D.Double {
		private static final long serialVersionUID = 7180468545325436652L;
		public final double threshold;
		public ROCPoint(double x, double y, double threshold) {
			super(x, y);
			this.threshold = threshold;
		}
		@Override
		public String toString() {
			return "P(Target Class) >= " + df.format(threshold); 
		}
	}

	/**
	 * Invalid cases get the belief -1.0, which is below every accepted belief, so after sorting
	 * they sit past the first n entries and the loop never reaches them. Example: beliefs 0.9
	 * positive, 0.9 negative and 0.4 positive give the points (0,0) at 1.0, then (1,0.5) at 0.9
	 * when the belief changes, then the closing point (1,1) at 0.0.
	 */
	public static ArrayList<ROCPoint> computeROCPoints(BinaryClassifierPerformanceModel bcpm) throws ExceptionGarveren {
		if((bcpm.targetIsSetIsSet() == false) || (bcpm.targetBeliefIsSet() == false)) {
			return null;
		}
		int nCases = bcpm.getValidCase().length;
		ROCTest[] rocTests = new ROCTest[nCases];
		int numNotTarget = 0;
		int numTarget = 0;
		for(int i = 0; i < nCases; i++) {
			if(bcpm.getValidCase()[i]) {
				rocTests[i] = new ROCTest(bcpm.getTargetBelief(i), bcpm.getTargetIsSet()[i]);
				if(bcpm.getTargetIsSet()[i]) {
					numTarget++;
				} else {
					numNotTarget++;
				}
			} else {
				// Do not consider invalid cases
				rocTests[i] = new ROCTest(-1.0, false);
			}
		}
		int n = numTarget+numNotTarget;
		Arrays.sort(rocTests);

		int numNotTargetAccumulated = 0;
		int numTargetAccumulated = 0;

		ArrayList<ROCPoint> rocPoints = new ArrayList<ROCPoint>();

		ROCTest lastRoc=null;
		if(n > 0) {
			rocPoints.add(new BinaryClassifierPerformanceModel.ROCPoint(0, 0, 1.0));
			lastRoc = rocTests[0];
		}
		boolean added = false;
		for(int i = 0; i < n; i++){
			// A point is emitted when the belief changes, and the counts then cover all cases with
			// a belief of at least lastRoc.belief.
			if(rocTests[i].belief != lastRoc.belief){
				// Numerators of zero give 0 directly, so a class without cases does not divide 0
				// by 0.
				rocPoints.add(new BinaryClassifierPerformanceModel.ROCPoint(numNotTargetAccumulated == 0?0:numNotTargetAccumulated/(double)numNotTarget, numTargetAccumulated == 0?0:numTargetAccumulated/(double)numTarget, lastRoc.belief));
				lastRoc = rocTests[i];
				added = true;
			}
			if(rocTests[i].positive) {
				numTargetAccumulated++;
			} else {
				numNotTargetAccumulated++;
			}
		}
		// When all valid beliefs are equal no change was seen, so a single point with the full
		// counts at that belief is added.
		if((added == false) && (lastRoc != null)) {
			rocPoints.add(new BinaryClassifierPerformanceModel.ROCPoint(numNotTargetAccumulated == 0?0:numNotTargetAccumulated/(double)numNotTarget, numTargetAccumulated == 0?0:numTargetAccumulated/(double)numTarget, lastRoc.belief));
		}
		if(n > 0) {
			rocPoints.add(new BinaryClassifierPerformanceModel.ROCPoint(1, 1, 0.0));
		}
		return rocPoints;
	}

	/**
	 * Uses the trapezoid rule between neighbouring points; the absolute width makes the direction
	 * of x irrelevant, and fewer than two points give 0.
	 */
	public static double computeAUC(List<ROCPoint> rocPoints) {
		double auc = 0.0;
		ROCPoint last = null;
		for(ROCPoint rocPoint : rocPoints) {
			if(last != null) {
				auc += Math.abs(last.x - rocPoint.x)*((rocPoint.y + last.y) / 2.0);
			}
			last = rocPoint;
		}
		return auc;
	}

	@SuppressWarnings("serial")
	public static class BinaryClassificationUserError extends Exception {
		public BinaryClassificationUserError(String message) {
			super(message);
		}
	}
}
