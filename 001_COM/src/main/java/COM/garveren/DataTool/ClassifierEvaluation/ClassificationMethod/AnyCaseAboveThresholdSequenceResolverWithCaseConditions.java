/*
 * Decides, for each sequence of rows, which target states the classifier asserted: a state counts
 * when its highest belief across the sequence's rows, ignoring values above 1, reaches the
 * threshold. getClassifiedState is the entry point. It fills the caller's outcomes list with the
 * qualifying states and records, per sequence, those states plus the first and last row offsets at
 * or above the threshold for every state. initializeCounter must run first, since it creates the
 * three maps the other methods read. Those maps then answer which sequences had no qualifying
 * state, which had several, and where each state first and last crossed the threshold.
 */
package COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod;

import COM.garveren.DataTool.ClassifierEvaluation.MultistateClassifierPerformanceModel;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AnyCaseAboveThresholdSequenceResolverWithCaseConditions implements ISequenceClassificationMethod {

    List<String> positiveCases;
    List<String> negativeCases;
    List<String> neutralCases;
    private double threshold;
    /**
     * Boxed -1 appended to the offset lists when no row of a state reaches the threshold.
     */
    private final Long MINUSONE = -1L;
    /**
     * Per sequence, the indices into nodeIds of every state whose best belief reached the
     * threshold; an empty list marks an unclassified sequence.
     */
    HashMap<SequenceDescription, List<Long>> allClassifications;
    /**
     * Per sequence, one entry per state in nodeIds order: the offset from seq.first of the first
     * row at or above the threshold, or -1.
     */
    HashMap<SequenceDescription, List<Long>> indexOfFirstClassification;
    /**
     * Same layout as indexOfFirstClassification, but holding the offset of the last such row.
     */
    HashMap<SequenceDescription, List<Long>> indexOfLastClassification;

    public AnyCaseAboveThresholdSequenceResolverWithCaseConditions(double threshold, List<String> positiveCases,
            List<String> negativeCases, List<String> neutralCases) {
        this.threshold = threshold;

        this.positiveCases = positiveCases;
        this.negativeCases = negativeCases;
        this.neutralCases = neutralCases;
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
    }

    public double getThreshold() {
        return threshold;
    }

    /**
     * Only the last row of the sequence is checked for a target value; a data-access failure is
     * rethrown as an unchecked confusion-matrix exception without its cause.
     */
    @Override
    public boolean targetDataIsSet(SequenceDescription seq, DataSet testData, long nodeIdTarget) {
        try {
            return testData.getDataItem(seq.last, nodeIdTarget) != null;
        } catch (ExceptionGarveren ex) {
            throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException();
        }
    }

    /**
     * Returns true as soon as any row from seq.first to seq.last has a belief inside [low, high].
     * The threshold argument is used only by the assertion, which requires it to lie outside that
     * interval.
     */
    @Override
    public boolean targetBeliefNumberIsSet(SequenceDescription seq, double[] classifications, long nodeIdTarget, double low, double high, double threithold) {
        assert (threithold < low || threithold > high);

        for (int i = (int) seq.first; i <= seq.last; i++) {
            if (classifications[i] >= low && classifications[i] <= high) {
                return true;
            }
        }
        return false;
    }

    /*
     * Returns the row with the highest belief (ignoring values above 1) in the sequence for the
     * given attribute, together with that belief.
     */

    class ColIdxBeliefPair {

        /**
         * Absolute row index in the data set, not an offset within the sequence.
         */
        final long row;
        final double belief;

        ColIdxBeliefPair(long row, double belief) {
            this.row = row;
            this.belief = belief;
        }
    }

    /**
     * Scans the sequence once, keeping the running maximum and the row where it was first reached.
     * With beliefs 0.2, 1.5, 0.8, 0.8, the 1.5 is skipped and the row at offset 2 is returned with
     * 0.8, because the strict comparison keeps a later equal value from replacing it.
     */
    private ColIdxBeliefPair rowMaxValue(DataSet data, long attribute, SequenceDescription seq) throws ExceptionGarveren {

        double epsilon = -Double.MAX_VALUE;

        // only true when assertions are enabled
        boolean checkValues = false;
        assert (checkValues = true);

        // The scan below runs only with assertions enabled and fails if no row holds a non-null
        // belief between 0 and 1.
        if (checkValues) {
            //check that some row holds a belief within [0;1]

            double[] values = data.getNumbers(attribute, -Double.MAX_VALUE);

            boolean found = false;
            for (long row = seq.first; row <= seq.last; row++) {
                if (data.getDataItem(row, attribute) != null && values[(int) row] >= 0 && values[(int) row] <= 1) {
                    found = true;
                    break;
                }
            }
            assert (found) : "No null values are accepted, and belief value is in range [0;1]";

        }

        double[] values = data.getNumbers(attribute, -Double.MAX_VALUE);

        long row = -1;
        double value = -Double.MAX_VALUE;
        double maxValue = -Double.MAX_VALUE;
        for (long rowN = seq.first; rowN <= seq.last; rowN++) {
            double tmpVal = values[(int) rowN];
            // Values above 1 are not beliefs and are left out of the maximum.
            if (tmpVal > 1) {
                continue;
            }
            assert (tmpVal != -Double.MAX_VALUE || tmpVal == -Double.MAX_VALUE) : "Missing values may exist at this time!";


            maxValue = Math.max(maxValue, tmpVal);
            if (maxValue > value) {
                value = maxValue;
                row = rowN;
            }
        }
        assert (maxValue == values[(int) row]) : "highest value is at best row";

        assert (maxValue >= 0 && maxValue <= 1) : "Best value is in accepted interval: " + maxValue;

        return new ColIdxBeliefPair(row, maxValue);

    }

    /*
     * Appends to first and last the offsets (relative to seq.first) of the first and last rows
     * with belief >= threshold for the given attribute, or -1 to both if there is none.
     */
    private void firstAndLastRowWithValuesAboveThreshold(DataSet data, long state, SequenceDescription seq, double threshold, List<Long> first, List<Long> last) throws ExceptionGarveren {
        double epsilon = -Double.MAX_VALUE;
        // only true when assertions are enabled
        boolean checkValues = false;
        assert (threshold >= 0);
        assert (checkValues = true);

        if (checkValues) {
            //check that some row holds a belief within [0;1]

            double[] values = data.getNumbers(state, -Double.MAX_VALUE);

            boolean found = false;
            for (long row = seq.first; row <= seq.last; row++) {
                if (data.getDataItem(row, state) != null && values[(int) row] >= 0 && values[(int) row] <= 1) {
                    found = true;
                    break;
                }
            }
            assert (found) : "No null values are accepted, and belief value is in range [0;1]";
        }

        double[] values = data.getNumbers(state, -Double.MAX_VALUE);


        long row = -1;

        boolean thresholdItemFound = false;
        // The first loop walks forward and stops at the first qualifying row; the second walks
        // backward from seq.last. For beliefs 0.1, 0.6, 0.2, 0.7 with threshold 0.5, the offsets
        // recorded are 1 and 3.
        for (long rowN = seq.first; rowN <= seq.last; rowN++) {
            double tmpVal = values[(int) rowN];
            if (tmpVal > 1) {
                continue;
            }
            assert (tmpVal != -Double.MAX_VALUE || tmpVal == -Double.MAX_VALUE) : "Missing values may exist at this time!";
            if (tmpVal >= threshold) {
                first.add(rowN - seq.first);
                thresholdItemFound = true;
                break;
            }
        }
        // Both lists gain exactly one entry per call, so an entry's position matches the state's
        // position in nodeIds. When the forward scan found nothing, the backward scan finds
        // nothing either, so -1 goes to both lists.
        if (!thresholdItemFound) {
            thresholdItemFound = false;
            first.add(MINUSONE);
        }
        for (long rowN = seq.last; rowN >= seq.first; rowN--) {
            double tmpVal = values[(int) rowN];
            if (tmpVal > 1) {
                continue;
            }
            assert (tmpVal != -Double.MAX_VALUE || tmpVal == -Double.MAX_VALUE) : "Missing values may exist at this time!";
            if (tmpVal >= threshold) {
                last.add(rowN - seq.first);
                break;
            }
        }
        if (!thresholdItemFound) {
            last.add(MINUSONE);
        }

    }

    /*
     * Returns the offset (relative to seq.first) of the first row with belief >= threshold for the
     * given attribute, or -1 if there is none.
     */
    private long firstRowWithValueAboveThreshold(DataSet data, long state, SequenceDescription seq, double threshold) throws ExceptionGarveren {
        double epsilon = -Double.MAX_VALUE;
        // only true when assertions are enabled
        boolean checkValues = false;
        assert (threshold >= 0);
        assert (checkValues = true);

        if (checkValues) {
            //check that some row holds a belief within [0;1]

            double[] values = data.getNumbers(state, -Double.MAX_VALUE);

            boolean found = false;
            for (long row = seq.first; row <= seq.last; row++) {
                if (data.getDataItem(row, state) != null && values[(int) row] >= 0 && values[(int) row] <= 1) {
                    found = true;
                    break;
                }
            }
            assert (found) : "No null values are accepted, and belief value is in range [0;1]";
        }

        double[] values = data.getNumbers(state, -Double.MAX_VALUE);

        // Same forward scan as in firstAndLastRowWithValuesAboveThreshold, returning the offset
        // directly instead of appending it.
        for (long rowN = seq.first; rowN <= seq.last; rowN++) {
            double tmpVal = values[(int) rowN];
            if (tmpVal > 1) {
                continue;
            }
            assert (tmpVal != -Double.MAX_VALUE || tmpVal == -Double.MAX_VALUE) : "Missing values may exist at this time!";
            if (tmpVal >= threshold) {
                return rowN - seq.first;
            }

        }

        return -1;
    }

    /**
     * Each state in nodeIds is judged on its own, so several states or none may qualify. The
     * return value is the state index only when exactly one qualifies, otherwise -1. With
     * threshold 0.5 and state maxima 0.7, 0.3, 0.6, outcomes becomes [0, 2] and -1 is returned.
     */
    @Override
    public int getClassifiedState(SequenceDescription seq, DataSet data, int nodeIds[], List<Long> outcomes) {
        assert (allClassifications != null) : "handler has been initialized";

        int res = -1;

        outcomes.clear();
        List<Long> indexOfFirstClassificationLocal = new ArrayList<Long>();
        List<Long> indexOfLastClassificationLocal = new ArrayList<Long>();

        try {
            for (int state = 0; state < nodeIds.length; state++) {
                long nodeIdTarget = nodeIds[state];
                ColIdxBeliefPair maxRowIdx = rowMaxValue(data, nodeIdTarget, seq);

                // A state qualifies when its best belief is at or above the threshold, not only
                // strictly above it.
                if (maxRowIdx.belief >= threshold) {
                    res = state;
                    outcomes.add((long) res);
                }
                // Called for every state, qualifying or not, so the offset lists stay aligned with
                // nodeIds.
                firstAndLastRowWithValuesAboveThreshold(data, nodeIdTarget, seq, threshold, indexOfFirstClassificationLocal, indexOfLastClassificationLocal);
            }
        } catch (ExceptionGarveren ex) {
            throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException();
        }
        assert (outcomes != null) : "list was initialized";
        // A clone is stored because the caller's list is cleared on the next call; the cast
        // requires outcomes to be an ArrayList.
        allClassifications.put(seq, (List<Long>) ((ArrayList<Long>) outcomes).clone());
        indexOfFirstClassification.put(seq, indexOfFirstClassificationLocal);
        indexOfLastClassification.put(seq, indexOfLastClassificationLocal);
        if (outcomes.size() == 1) {
            assert (outcomes.size() == 1) : "only one class is true";
            assert (res >= 0) : "the best value was set";
            return res;
        } else {
            return -1;
        }
    }

    /**
     * Must be called before getClassifiedState; it replaces the maps and so discards all earlier
     * sequences.
     */
    @Override
    public void initializeCounter() {
        allClassifications = new HashMap<SequenceDescription, List<Long>>();
        indexOfFirstClassification = new HashMap<SequenceDescription, List<Long>>();
        indexOfLastClassification = new HashMap<SequenceDescription, List<Long>>();
    }

    @Override
    //All sequences are added, but only unclassified sequences are reported 
    public List<SequenceDescription> getUnclassifiedSequences() {
        List<SequenceDescription> result = new ArrayList<SequenceDescription>();//which have no classifications 
        for (SequenceDescription seq : allClassifications.keySet()) {

            assert (allClassifications.get(seq) != null) : "All sequences have been added with a non null list";
            // Keeps sequences where no state reached the threshold.
            if (allClassifications.get(seq).size() == 0) {
                result.add(seq);
            }
        }
        return result;
    }

    /**
     * Are any elements of set1 in set2?
     */
    private boolean haveValuesInCommon(List<Long> set1, List<Long> set2) {

        for (Long val1 : set1) {
            if (set2.contains(val1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only sequences with two or more qualifying states are considered. A null or empty filter
     * returns all of them. Otherwise a sequence is kept when it shares a state with the filter if
     * shouldIncludeOutcomes is true, or when it shares none if it is false.
     */
    @Override
    public List<SequenceDescription> getMulticlassifiedSequences(List<Long> outcomesToFilterOn, boolean shouldIncludeOutcomes) {
        List<SequenceDescription> result = new ArrayList<SequenceDescription>();//with multiple classifications

        if (allClassifications == null || allClassifications.size() == 0) {
            return result;
        }
        for (SequenceDescription seq : allClassifications.keySet()) {
            List<Long> classifications = allClassifications.get(seq);
            assert (classifications != null) : "All sequences have been added with a non null list";
            if (classifications.size() > 1) {
                if (outcomesToFilterOn == null || outcomesToFilterOn.size() == 0) {
                    result.add(seq);
                    continue;
                }
                boolean commonExist = haveValuesInCommon(outcomesToFilterOn, classifications);
                if (shouldIncludeOutcomes) {
                    if (commonExist) {
                        result.add(seq);
                    }
                } else {
                    if (!commonExist) {
                        result.add(seq);
                    }
                }

            }
        }
        return result;
    }

    /*
     * Get classifications for a sequence
     * 
     */
    @Override
    public List<Long> getMulticlassifications(SequenceDescription seq) {
        // Returns the stored clone, or null for a sequence not classified since the last
        // initializeCounter.
        return allClassifications.get(seq);
    }

    @Override
    public boolean usesThreshold() {
        return true;
    }

    @Override
    public String getExplanation() {
        return "A Sequence is Classified as class A if any case in sequence has P(R=A)>=threshold. Sequences which can have multiple cases classified as A will be reported separately.";
    }

    @Override
    public String toString() {
        return "Use Threshold";
    }

    /*
     * Offset of the first row above threshold for the state at the given index, or -1.
     */
    @Override
    public long getClassifiedIndex(SequenceDescription seq, long index) {
        // The index is the position of the state in nodeIds; a sequence never passed to
        // getClassifiedState makes the map lookup return null and the call throw.
        return indexOfFirstClassification.get(seq).get((int) index);
    }

    /**
     * Offset from seq.first of the last row at or above the threshold for the state at that
     * position, or -1.
     */
    @Override
    public long getClassifiedIndexReverse(SequenceDescription seq, long index) {
        return indexOfLastClassification.get(seq).get((int) index);
    }

    @Override
    public double[] calculateBinaryBeliefs(long nodeID, DataSet testData, List<SequenceDescription> testSequences, double threshold) throws ExceptionGarveren {
        return null;
    }
}
