/*
 * Evaluates a binary classifier over a DataSet. One column gives the actual class and another
 * gives each case's belief in the target class. From these the model derives per-case arrays, and
 * the static methods compute confusion matrices, ROC points and the area under the curve from
 * them. Cases are rows, or whole sequences when the dataset has a sequence id set; a sequence's
 * belief and validity come through the classification method, and its class comes from its last
 * case. Choosing the actual class column and the target class, then a belief column, fills the
 * parallel arrays validCase, targetIsActualPositive and targetBelief. canEvaluate holds only once
 * all three exist, and the evaluation methods read them by the same index.
 */
package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.ISequenceClassificationMethod;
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

public class BinaryClassifierPerformanceModel
{
    /**
     * Shared by every ROCPoint label; the US symbols keep a '.' decimal separator whatever the
     * default locale, and at most fourteen fraction digits are shown with trailing zeros dropped.
     */
    private static final DecimalFormat df = new DecimalFormat("#.##############", new DecimalFormatSymbols(Locale.US));

    private int actualClassColumn = -1;
    private int targetBeliefColumn = -1;
    private DataUtil.ClassVariant targetClass = null;
    /**
     * validCase, targetIsActualPositive and targetBelief are parallel, indexed by row in plain
     * mode and by position in the sequence list in sequence mode; an entry of
     * targetIsActualPositive is only meaningful where validCase is true.
     */
    private boolean[] validCase = null;
    private boolean[] targetIsActualPositive = null;
    private double[] targetBelief = null;
    /**
     * Lets the confusion view tell a rejected belief column from one never chosen; set by
     * resetTargetBeliefColumn and by every failure path of setTargetBeliefColumn.
     */
    private boolean invalidBeliefs = false;
    private DataSet dataset = null;
    /**
     * Only consulted in sequence mode, when beliefs and valid cases are recomputed; changing it
     * does not refresh arrays already computed.
     */
    private ISequenceClassificationMethod classificationMethod = SequenceClassificationMethod.resolverLastCaseHasTheValueBinary;

    /**
     * Row and column indexes into the 2x2 confusion matrix, laid out as [predicted][actual].
     */
    static final int CLASS = 0;
    static final int NOT_CLASS = 1;

    
	public ISequenceClassificationMethod getClassificationMethod() {
		return classificationMethod;
	}

	public void setClassificationMethod(ISequenceClassificationMethod classificationMethod) {
		this.classificationMethod = classificationMethod;
	}

    public int getActualClassColumn() {
		return actualClassColumn;
	}

    /**
     * 
     * @param actualClassColumn - the column index of the actual class.
     * (-1 implies  "-- Actual Class --"
     */
	public void setActualClassColumn(int actualClassColumn) {
		this.actualClassColumn = actualClassColumn;
	}

	/**
	 * Accepts only a non-null array whose entries all lie in [0, 1]; an empty array passes, and a
	 * NaN entry fails neither comparison so it passes too.
	 */
	public static boolean targetBeliefColumnIsValid(double[] targetBelief) {
		if (targetBelief == null)
            return false;
		for (int i = 0 ; i < targetBelief.length ; i++ )
			if (targetBelief[i] < 0.0 || targetBelief[i] > 1.0)
				return false;
		return true;
	}

	/**
	 * Clears the belief selection and the valid-case array so canEvaluate is false until a belief
	 * column is set again; targetIsActualPositive is left as it was.
	 */
	public void resetTargetBeliefColumn() {
		targetBeliefColumn = -1;
		invalidBeliefs = true;
		targetBelief = null;
        validCase = null;
	}
	
	/**
	 * 
	 * @param targetBeliefColumn - the selected index of the belief combo box.
     * (-1 implies  "-- P(Target Class) --"
     * @return true if the new target belief column is different from old target belief column.
	 * @throws BinaryClassificationUserError
	 */
	public boolean setTargetBeliefColumn(int targetBeliefColumn) throws BinaryClassificationUserError {
		// When the index is unchanged nothing is recomputed and false is returned.
		boolean changed = this.targetBeliefColumn != targetBeliefColumn;
        try {
		if (changed) {
			// The index is stored before it is checked, so calling again with the same rejected
			// index returns false without raising the error a second time.
			this.targetBeliefColumn = targetBeliefColumn;
			// A negative index is the combo box label and is treated like a non-numeric column:
			// state is cleared and a user error is thrown, which the catch below does not
			// intercept.
			if (this.targetBeliefColumn < 0 || !dataset.columnDataAreNumbers(this.targetBeliefColumn)) {
		        invalidBeliefs = true;
				targetBelief = null;
                validCase = null;
                throw new BinaryClassificationUserError("Invalid Target Column or it contains non-numeric values.");
			}
			if (this.inSequenceMode())
			{
				List<SequenceDescription> seqDesc = SequenceDescription.getSequenceDescription(dataset);

				// In sequence mode one belief per sequence is produced, matching the per-sequence
				// indexing of validCase.
				targetBelief = this.classificationMethod.calculateBinaryBeliefs(targetBeliefColumn, dataset, seqDesc, 100);
			}
			else
				targetBelief = dataset.getNumbers(this.targetBeliefColumn, 100);
			// Each belief must lie in [0, 1], the range the ROC sweep relies on when it places
			// invalid cases, given belief -1, after all valid ones.
			if (!targetBeliefColumnIsValid(targetBelief)) {
				invalidBeliefs = true;
				targetBelief = null;
                validCase = null;
				throw new BinaryClassificationUserError("Selected Target Column contains invalid Beliefs.");
			}
            // Valid cases depend on both the actual class and the belief column, so they are
            // rebuilt only once the beliefs are accepted.
            updateValidCases();
		}
        }
        catch(ExceptionGarveren e) {
            invalidBeliefs = true;
            targetBelief = null;
            validCase = null;
            // Garveren errors go to the error handler instead of being thrown.
            ErrorHandler.error(e);
        }
		// Also true when the change failed through a dataset error, so callers redraw and show the
		// cleared state.
		return changed;
	}
	
	

	public DataUtil.ClassVariant getTargetClass() {
		return targetClass;
	}
	public void setTargetClass(DataUtil.ClassVariant targetClass) {
		this.targetClass = targetClass;
	}

	private boolean[] getValidCase() {
		return validCase;
	}

	private boolean[] getTargetIsActualPositive() {
		return targetIsActualPositive;
	}
	public boolean targetIsActualPositiveIsSet() {
		return targetIsActualPositive != null;
	}
	public boolean inSequenceMode() throws ExceptionGarveren {
		return SequenceDescription.sequenceIdIsSet(dataset);
	}
	public boolean targetBeliefIsSet() {
		return targetBelief != null;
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
	public BinaryClassifierPerformanceModel(DataSet ds) throws ExceptionGarveren {
		this.dataset = ds;
	}
	/**
	 * targetIsActualPositive additionally needs a target class, so choosing the two columns alone
	 * is not enough.
	 */
	public boolean canEvaluate() {
        return validCase != null && targetIsActualPositive != null && targetBelief != null;
	}

	/**
	 * Both rebuilds clear the arrays first, so when a column is missing or the belief column is
	 * not numeric, canEvaluate ends up false.
	 */
	protected void updateValidCases() throws ExceptionGarveren {
		if (SequenceDescription.sequenceIdIsSet(dataset))
			updateValidCasesSequences();
		else
			updateValidCasesIID();
	}

	private void updateValidCasesIID() throws ExceptionGarveren {
		validCase = null;
		targetIsActualPositive = null;
		if (actualClassColumn >= 0 && targetBeliefColumn >= 0 &&
				dataset.columnDataAreNumbers(targetBeliefColumn)) {
			// One flag per row, filled in by the two DataUtil passes over the actual class and
			// belief columns.
			validCase = new boolean[(int)dataset.getNumberOfRows()];
			DataUtil.updateColumnDataIsSet(dataset, actualClassColumn, true, validCase);
			DataUtil.updateColumnNumberIsSet(dataset, targetBeliefColumn, validCase, 100, 0, 1);
			if (this.targetClass != null) {
				// update the targetIsActualPositive flag for all valid datacases
				int numRows = (int) dataset.getNumberOfRows();
				// Invalid rows keep the default false, so they never count as positives.
				targetIsActualPositive = new boolean[numRows];
				for (int i = 0 ; i < numRows ; ++i)
				{
					if (validCase[i] )
						targetIsActualPositive[i] =
							this.targetClass.equals(this.dataset.getDataItem(i, this.actualClassColumn));
				}
			}
		}
	}
	
	private void updateValidCasesSequences() throws ExceptionGarveren {
		
		// Only reached through updateValidCases, which has already checked this.
		assert(SequenceDescription.sequenceIdIsSet(dataset));
		this.validCase = null;
		this.targetIsActualPositive = null;

		List<SequenceDescription> seqDesc = SequenceDescription.getSequenceDescription(dataset);
		
		if (actualClassColumn >= 0 && targetBeliefColumn >= 0 &&
				dataset.columnDataAreNumbers(targetBeliefColumn)) {
			// One entry per sequence rather than per row, so the evaluation methods iterate over
			// sequences in this mode.
			validCase = new boolean[seqDesc.size()];
			DataUtil.updateColumnDataIsSet(dataset, actualClassColumn, true, validCase, seqDesc, classificationMethod);
			DataUtil.updateColumnNumberIsSet(dataset, targetBeliefColumn, validCase,
													-Double.MAX_VALUE, 0, 1, seqDesc, classificationMethod);
			if (this.targetClass != null) {
				// update the targetIsActualPositive flag for all valid sequences, using their last case
				targetIsActualPositive = new boolean[seqDesc.size()];
				for(SequenceDescription seq : seqDesc)
				{
					// indexOf returns the first equal element, so this relies on each description
					// in the list being distinct under equals.
					int seqIdx = seqDesc.indexOf(seq);
					if(validCase[seqIdx])
						targetIsActualPositive[seqIdx] = this.targetClass.equals(
								this.dataset.getDataItem(seq.last, this.actualClassColumn));
				}
			}
		}		
	}


	

    /**
     * Requires canEvaluate, since getMatrix reads the valid-case and class arrays directly.
     */
    public ConfusionMatrixData getConfusionMatrixData(double threshold) {
        return BinaryClassifierPerformanceModel.getMatrix(threshold, this);
    }
    public double getAUC() throws ExceptionGarveren {
        return computeAUC(computeROCPoints(this));
    }

    /**
     * numRows is the length of validCase, so it counts invalid cases too and counts sequences in
     * sequence mode.
     */
    public ROCData getROCData() throws ExceptionGarveren {
        ArrayList<ROCPoint> roc = computeROCPoints(this);
        final double auc = computeAUC(roc);
        return new ROCData(roc, auc, getValidCase().length);
    }

	/**
	 * Counts each valid case into its [predicted][actual] cell, predicting the target class when
	 * belief >= threshold; at threshold 0.5 an actually negative case with belief 0.5 lands in
	 * [CLASS][NOT_CLASS], a false positive.
	 */
	public static ConfusionMatrixData getMatrix(double threshold, BinaryClassifierPerformanceModel model) {
		boolean[] valid_case = model.getValidCase();
		boolean[] targetIsActualPositive = model.getTargetIsActualPositive();
		int[][] matrix_predicted_actual = new int[2][2];
		
		int sz = valid_case.length;
		
		int invalidCases = 0;
		for (int i = 0; i < sz; i++) {
			if (valid_case[i]) {
				int predicted = model.getTargetBelief(i) >= threshold ? CLASS : NOT_CLASS;
				int actual    = targetIsActualPositive[i] ? CLASS : NOT_CLASS;
				matrix_predicted_actual[predicted][actual]++;
			}
			else
				invalidCases++;
		}
		final double errorRate = getErrorRate(matrix_predicted_actual, sz, invalidCases);
        return new ConfusionMatrixData(matrix_predicted_actual, invalidCases, sz, errorRate);
	}


	/**
	 * Percentage of valid cases in the two off-diagonal cells: 3 false positives and 2 false
	 * negatives with sz 12 and 2 invalid give 100*5/10 = 50.0; the numerator is a double, so with
	 * no valid cases the result is NaN rather than an exception.
	 */
	public static double getErrorRate(final int[][] matrix_predicted_actual, final int sz, int invalidCases) {
		return 100.*(matrix_predicted_actual[CLASS][NOT_CLASS] + matrix_predicted_actual[NOT_CLASS][CLASS]) / (sz - invalidCases);
	}


	/**
	 * Sweeps a threshold down through the distinct beliefs; returns null when either array is
	 * missing, and an empty list when no case is valid.
	 */
	public static ArrayList<ROCPoint> computeROCPoints(BinaryClassifierPerformanceModel model)
			throws ExceptionGarveren {
        if (!model.targetIsActualPositiveIsSet() || !model.targetBeliefIsSet())
            return null;
        final int sz = model.getValidCase().length;
		ROCTest[] tests = new ROCTest[sz];
		int numNegatives = 0, numPositives = 0;
		for (int i = 0; i < sz; i++) {
			if (model.getValidCase()[i]) {
				tests[i] = new ROCTest(model.getTargetBelief(i), model.getTargetIsActualPositive()[i]);
				if (model.getTargetIsActualPositive()[i])
					numPositives++;
				else
					numNegatives++;
			}
			else
				tests[i] = new ROCTest(-1, false);
		}
		// Arrays.sort on objects is stable, so equal beliefs keep their row order; that order does
		// not change the points, because points are only emitted between different beliefs.
		int n = numPositives + numNegatives;
		// sorted by descending belief, so the invalid cases (belief -1) end up after the n valid ones
		Arrays.sort(tests);

		int cumulativeFalsePositives = 0, cumulativeTruePositives = 0;
		ArrayList<ROCPoint> rocPoints = new ArrayList<ROCPoint>();
		ROCTest previous = null;
		boolean addedPoint = false;
		// With any valid case the curve starts at (0,0) with threshold 1.0.
		if (n > 0) {
			rocPoints.add(new ROCPoint(0, 0, 1.0));
			previous = tests[0];
		}
		
		for (int i = 0; i < n; i++) {
			// A point is emitted when the belief drops, using the counts of every case above the
			// new belief and labelled with the previous belief, so tied cases enter together;
			// beliefs 0.9+, 0.9-, 0.4+ give (0,0), then (1/1, 1/2) = (1.0, 0.5) for 0.9, then the
			// closing (1,1).
			if (tests[i].belief != previous.belief) {
				// The zero checks avoid 0/0, which would give NaN, when there are no negatives or
				// no positives.
				rocPoints.add(new ROCPoint(cumulativeFalsePositives == 0 ? 0 : (double)cumulativeFalsePositives / numNegatives,
										   cumulativeTruePositives == 0 ? 0 : (double)cumulativeTruePositives / numPositives,
										   previous.belief));
				previous = tests[i];
				addedPoint = true;
			}
			if (tests[i].positive)
				cumulativeTruePositives++;
			else
				cumulativeFalsePositives++;
		}
		
		// When all valid cases share one belief the loop emits nothing, so the single inner point
		// is added here.
		if (!addedPoint && previous != null) {
			rocPoints.add(new ROCPoint(cumulativeFalsePositives == 0 ? 0 : (double)cumulativeFalsePositives / numNegatives,
					cumulativeTruePositives == 0 ? 0 : (double)cumulativeTruePositives / numPositives,
					previous.belief));
		}
		// Closes at (1,1) with threshold 0, where every case is predicted positive; this point
		// also covers the last belief group.
		if (n > 0)
			rocPoints.add(new ROCPoint(1.0, 1.0, 0.0));
		return rocPoints;
	}


	/**
	 * Trapezoid rule over consecutive points; with weight 1 and offset 0 each term is |dx| times
	 * the mean height, so (0,0), (1,0.5), (1,1) give 0.25 + 0 = 0.25. A null list gives -1 and an
	 * empty one 0.
	 */
	public static double computeAUC(List<ROCPoint> rocPoints) {
		if (rocPoints == null)
			return -1;
		final double weight = 1.;
		final double offset = 0.;
		double auc = 0;
		ROCPoint prev = null;
		for (ROCPoint point : rocPoints) {
			if (prev != null)
				auc +=  weight * Math.abs((prev.x - point.x)) * ((prev.y + point.y) / 2.0) + offset;
			prev = point;
		}
		return auc;
	}
	
	/**
	 * Result of getMatrix; numCases includes invalidCases, and the matrix is the same array
	 * getMatrix filled.
	 */
	protected static class ConfusionMatrixData {
        public final int[][] matrix_predicted_actual;
		public final int invalidCases;
		public final int numCases;
		public final double errorRate;

        public ConfusionMatrixData(int[][] matrix_predicted_actual, int invalidCases, int numCases, double errorRate) {
            this.matrix_predicted_actual = matrix_predicted_actual;
            this.invalidCases = invalidCases;
            this.numCases = numCases;
            this.errorRate = errorRate;
        }
	}

    protected static class ROCData {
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
	 * Checked exception for selection problems the user can correct; the panel shows its message
	 * as is in an error dialog.
	 */
	public static class BinaryClassificationUserError extends java.lang.Exception {
		public BinaryClassificationUserError(String msg) {
			super(msg);
		}
	}
	
	private static class ROCTest implements Comparable<ROCTest>	{
		public final double belief;
		public final boolean positive;

		public ROCTest(double belief, boolean positive) {
			this.belief = belief;
			this.positive = positive;
		}

		public String toString() {
			return "(" + belief + ":" + (positive ? "+" : "-") + ")";
		}

		/**
		 * Orders by descending belief and reports equal beliefs as equal, so tied cases stay
		 * adjacent for the sweep.
		 */
		public int compareTo(ROCTest other) {
			if (this.belief == other.belief)
				return 0;
			return this.belief > other.belief ? -1 : 1;
		}
	}

	
	/**
	 * A point of the ROC plot with the false positive rate as x and the true positive rate as y,
	 * carrying the threshold that produced it; toString gives its label text.
	 */
	protected static class ROCPoint extends Point2D.Double {

		private static final long serialVersionUID = 7180468545325436652L;
		public final double threshold;

		public ROCPoint(double x, double y, double threshold)
		{
			super(x, y);
			this.threshold = threshold;
		}
		public String toString() {
			return "P(Target Class) >= " + df.format(threshold);
		}
	}
}
