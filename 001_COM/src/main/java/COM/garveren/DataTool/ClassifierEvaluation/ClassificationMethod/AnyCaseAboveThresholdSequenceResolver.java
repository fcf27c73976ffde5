/*
 * Resolves a sequence into a class by applying a threshold to beliefs in a DataSet. For each row
 * in affectedRows it reads the columns sd.first..sd.last, and a row counts as a classification
 * when its highest belief there reaches the threshold. initializeCounter must run first: it
 * creates the three maps in which getClassifiedState stores each sequence's result, and the query
 * methods later read from those maps. One qualifying row yields a class, while none or several are
 * reported through getUnclassifiedSequences and getMulticlassifiedSequences.
 */
package COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod;

import COM.garveren.DataTool.ClassifierEvaluation.MultistateClassifierPerformanceModel;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnyCaseAboveThresholdSequenceResolver implements ISequenceClassificationMethod {

    private double threshold;
    /**
     * Placed in the first and last index lists when no column of a row reaches the threshold.
     */
    private final Long MINUSONE = -1l;

    public AnyCaseAboveThresholdSequenceResolver(double threshold) {
        this.threshold = threshold;
    }

    public void setThreshold(double d) {
        threshold = d;
    }

    public double getThreshold() {
        return threshold;
    }
    /**
     * Per sequence, the affectedRows positions whose highest belief reached the threshold; an
     * empty list means unclassified and more than one means multiclassified.
     */
    HashMap<SequenceDescription, List<Long>> allClassifications;
    /**
     * One entry per affectedRows position, in the same order: the offset from sd.first of the
     * first column at or above the threshold, or -1; read by getClassifiedIndex.
     */
    HashMap<SequenceDescription, List<Long>> indexOfFirstClassification;
    /**
     * Same layout as indexOfFirstClassification but holding the last such column; read by
     * getClassifiedIndexReverse.
     */
    HashMap<SequenceDescription, List<Long>> indexOfLastClassification;

    @Override
    public boolean targetDataIsSet(SequenceDescription sd, DataSet d, long rowIndex) {
        try {
            // Only column sd.last is checked, so the target counts as set when the last case of
            // the sequence has a value; the checked ExceptionGarveren is rethrown unchecked.
            return d.getDataItem(sd.last, rowIndex) != null;
        } catch (ExceptionGarveren ex) {
            throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException();
        }
    }

    @Override
    public boolean targetBeliefNumberIsSet(SequenceDescription sd, double[] numbers, long rowIndex, double min, double max, double nullValue) {
        // nullValue must lie outside [min;max] so a placeholder never counts; a single in-range
        // value anywhere in the sequence is enough.
        assert nullValue < min || nullValue > max;
        for (int i = (int) sd.first; i <= sd.last; i++) {
            if (numbers[i] >= min && numbers[i] <= max) {
                // one value found that is legal
                return true;
            }
        }
        return false;
    }

    /**
     * Holds the column index (in the field row) and the belief found there, as returned by
     * rowMaxValue.
     */
    class ColIdxBeliefPair {

        final long row;
        final double belief;

        ColIdxBeliefPair(long row, double belief) {
            this.row = row;
            this.belief = belief;
        }
    }

    /**
     * Returns the column in sd.first..sd.last with the highest belief, skipping values above 1; on
     * ties the earliest column wins because the comparison is strict, e.g. beliefs 0.3, 0.9, 0.9
     * in columns 4..6 give column 5 with 0.9.
     */
    private ColIdxBeliefPair rowMaxValue(DataSet d, long rowIdx, SequenceDescription sd) throws ExceptionGarveren {
        double missingValue = -Double.MAX_VALUE;
        boolean doSanityCheck = false;
        // The assignment inside assert only runs when assertions are enabled, so the sanity block
        // is skipped in normal runs.
        assert doSanityCheck = true;
        if (doSanityCheck) {
            //only execute if we really really want to!
            double[] vec = d.getNumbers(rowIdx, missingValue);
            boolean oneLegalValue = false;
            for (long i = sd.first; i <= sd.last; i++) {
                // A cell that is null or outside [0;1] is passed over; the block only asserts that
                // at least one legal belief exists.
                if (d.getDataItem(i, rowIdx) == null || (vec[(int) i] < 0 || vec[(int) i] > 1)) {
                    continue; //not valid value
                }
                oneLegalValue = true;
                break;
            }
            assert oneLegalValue : "No null values are accepted, and belief value is in range [0;1]";
        }

        // Missing cells are read as -Double.MAX_VALUE, which is not above 1, so they are not
        // skipped but lose to any real belief.
        double[] vec = d.getNumbers(rowIdx, missingValue);
        long col = -1;
        double bestValue = -Double.MAX_VALUE;
        double prev = -Double.MAX_VALUE;
        for (long i = sd.first; i <= sd.last; i++) {
            double val = vec[(int) i];
            if (val > 1) {
                //not assigned!
                continue;
            }
            assert val == missingValue || val != missingValue : "Missing values may exist at this time!";

            // prev is the running maximum, so it exceeds bestValue only when val is a new strict
            // maximum, and only then does col move.
            prev = Math.max(prev, val);
            if (prev > bestValue) {
                col = i;
                bestValue = prev;
            }
        }
        assert prev == vec[(int) col] : "highest value is at best row";
        assert prev >= 0 && prev <= 1 : "Best value is in accepted interval: " + prev;


        return new ColIdxBeliefPair(col, prev);
    }

    /**
     * Appends exactly one entry to each list per call: the offset from sd.first of the first or
     * last column with a value >= t, or MINUSONE. E.g. sd.first 3, beliefs 0.2, 0.7, 0.4, 0.8 and
     * t 0.65 give first 1 and last 3.
     */
    private void firstAndLastRowWithValuesAboveThreshold(DataSet d, long rowIdx, SequenceDescription sd, double t, List<Long> firstClassification, List<Long> lastClassification) throws ExceptionGarveren {
        double missingValue = -Double.MAX_VALUE;
        boolean doSanityCheck = false;
        assert doSanityCheck = true;
        assert t >= 0;
        if (doSanityCheck) {
            //only execute if we really really want to!
            double[] vec = d.getNumbers(rowIdx, missingValue);
            boolean oneLegalValue = false;
            for (long i = sd.first; i <= sd.last; i++) {
                if (d.getDataItem(i, rowIdx) == null || (vec[(int) i] < 0 || vec[(int) i] > 1)) {
                    continue; //not valid value
                }
                oneLegalValue = true;
                break;
            }

            assert oneLegalValue : "No null values are accepted, and belief value is in range [0;1]";
        }


        double[] vec = d.getNumbers(rowIdx, missingValue);
        long col = -1;
        boolean hasValue = false;

        for (long i = sd.first; i <= sd.last; i++) {
            double val = vec[(int) i];
            if (val > 1) {
                //not assigned!
                continue;
            }
            assert val == missingValue || val != missingValue : "Missing values may exist at this time!";

            if (val >= t) {
                firstClassification.add(i - sd.first);
                hasValue = true;
                break;
            }
        }
        if (!hasValue) {
            hasValue = false;
            firstClassification.add(MINUSONE);
        }

        // The backward scan uses the same test as the forward one, so it finds a value exactly
        // when the forward scan did; that is why hasValue alone decides the -1 for the last list.
        for (long i = sd.last; i >= sd.first; i--) {
            double val = vec[(int) i];
            if (val > 1) {
                //not assigned!
                continue;
            }
            assert val == missingValue || val != missingValue : "Missing values may exist at this time!";

            if (val >= t) {
                lastClassification.add(i - sd.first);
                break;
            }
        }
        if (!hasValue) {
            lastClassification.add(MINUSONE);
        }
    }

    /**
     * Returns the offset from sd.first of the first column whose belief is >= t, or -1 when none
     * is.
     */
    private long firstRowWithValueAboveThreshold(DataSet d, long rowIdx, SequenceDescription sd, double t) throws ExceptionGarveren {
        double missingValue = -Double.MAX_VALUE;
        boolean doSanityCheck = false;
        assert doSanityCheck = true;
        assert t >= 0;
        if (doSanityCheck) {
            //only execute if we really really want to!
            double[] vec = d.getNumbers(rowIdx, missingValue);
            boolean oneLegalValue = false;
            for (long i = sd.first; i <= sd.last; i++) {
                if (d.getDataItem(i, rowIdx) == null || (vec[(int) i] < 0 || vec[(int) i] > 1)) {
                    continue; //not valid value
                }
                oneLegalValue = true;
                break;
            }

            assert oneLegalValue : "No null values are accepted, and belief value is in range [0;1]";
        }


        double[] vec = d.getNumbers(rowIdx, missingValue);
        for (long i = sd.first; i <= sd.last; i++) {
            double val = vec[(int) i];
            if (val > 1) {
                //not assigned!
                continue;
            }
            assert val == missingValue || val != missingValue : "Missing values may exist at this time!";

            if (val >= t) {
                return i - sd.first;
            }
        }

        return -1;
    }

    /**
     * Clears the caller's list and fills it with the positions in affectedRows (not row numbers)
     * whose highest belief is >= threshold; returns that position when there is exactly one, else
     * -1. With threshold 0.65, maxima 0.7, 0.4, 0.9 give [0, 2] and -1, while 0.3, 0.8, 0.5 give
     * [1] and 1.
     */
    @Override
    public int getClassifiedState(SequenceDescription sd, DataSet d, int[] affectedRows, List<Long> multiClassesAllowed) {
        assert allClassifications != null : "handler has been initialized";
        int bestCol = -1;
        multiClassesAllowed.clear();
        List<Long> firstClassification = new ArrayList<Long>();
        List<Long> lastClassification = new ArrayList<Long>();
        try {
            for (int i = 0; i < affectedRows.length; i++) {
                long row = affectedRows[i];
                ColIdxBeliefPair bestValue = rowMaxValue(d, row, sd);
                if (bestValue.belief >= threshold) {
                    bestCol = i;
                    multiClassesAllowed.add((long) bestCol);
                }
                // Runs for every row, even those below the threshold, so list positions line up
                // with affectedRows and getClassifiedIndex can index by class position.
                firstAndLastRowWithValuesAboveThreshold(d, row, sd, threshold, firstClassification, lastClassification);
            }
        } catch (ExceptionGarveren ex) {
            throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException();
        }

        assert multiClassesAllowed != null : "list was initialized";
        // A copy is stored because the caller's list is cleared on the next call; the cast
        // requires the caller to pass an ArrayList, and a repeated sd replaces its earlier result.
        allClassifications.put(sd, (List<Long>) ((ArrayList<Long>) multiClassesAllowed).clone());
        indexOfFirstClassification.put(sd, firstClassification);
        indexOfLastClassification.put(sd, lastClassification);
        if (multiClassesAllowed.size() == 1) {
            //only add one classification to the confusion matrix
            assert multiClassesAllowed.size() == 1 : "only one class is true";
            assert bestCol >= 0 : "the best value was set";
            return bestCol;
        }
        return -1;
    }

    @Override
    public void initializeCounter() {
        // Must be called before getClassifiedState; calling it again discards all stored results.
        allClassifications = new HashMap<SequenceDescription, List<Long>>();
        indexOfFirstClassification = new HashMap<SequenceDescription, List<Long>>();
        indexOfLastClassification = new HashMap<SequenceDescription, List<Long>>();
    }

    @Override
    public List<SequenceDescription> getUnclassifiedSequences() {
        List<SequenceDescription> sds = new ArrayList<SequenceDescription>();
        for (SequenceDescription sd : allClassifications.keySet()) {
            assert allClassifications.get(sd) != null : "All sequences have been added with a non null list";
            if (allClassifications.get(sd).size() == 0) {
                sds.add(sd);
            }
        }
        return sds;
    }

    private boolean haveValuesInCommon(List<Long> classes, List<Long> classifications) {
        for (Long classify : classes) {
            if (classifications.contains(classify)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<SequenceDescription> getMulticlassifiedSequences(List<Long> classes, boolean matchAny) {
        List<SequenceDescription> sds = new ArrayList<SequenceDescription>();
        if (allClassifications == null || allClassifications.size() == 0) {
            return sds;
        }

        for (SequenceDescription sd : allClassifications.keySet()) {
            List<Long> classifications = allClassifications.get(sd);
            assert classifications != null : "All sequences have been added with a non null list";
            if (classifications.size() > 1) {
                if (classes != null && classes.size() != 0) {
                    boolean haveCommonValue = haveValuesInCommon(classes, classifications);
                    if (matchAny) {
                        if (haveCommonValue) {
                            sds.add(sd);
                        }
                    } else {
                        if (!haveCommonValue) {
                            sds.add(sd);
                        }
                    }
                } else {
                    sds.add(sd);
                }
            }
        }
        return sds;
    }

    @Override
    public List<Long> getMulticlassifications(SequenceDescription sd) {
        // Returns the stored copy, or null for a sequence never passed to getClassifiedState.
        return allClassifications.get(sd);
    }

    @Override
    public boolean usesThreshold() {
        return true;
    }

    @Override
    public String getExplanation() {
        return "A Sequence is Classified as class A if any case in the sequence has P(R=A)>=threshold. Sequences which can have multiple cases classified as A will be reported separately.";
    }

    @Override
    public String toString() {
        // This text labels the radio button on the configuration panel.
        return "Use Threshold";
    }

    @Override
    public long getClassifiedIndex(SequenceDescription sd, long ofClass) {
        // ofClass is a position in affectedRows; the result is the first column offset, or -1.
        return indexOfFirstClassification.get(sd).get((int) ofClass);
    }

    @Override
    public long getClassifiedIndexReverse(SequenceDescription sd, long ofClass) {
        return indexOfLastClassification.get(sd).get((int) ofClass);
    }

    @Override
    public double[] calculateBinaryBeliefs(long rowIdx, DataSet d, List<SequenceDescription> sdBinary, double threshold) throws ExceptionGarveren {
        return null;
    }
}
