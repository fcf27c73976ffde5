/*
 * Classifies a sequence by taking each target state's highest belief over the sequence's rows and
 * choosing the state whose maximum is largest. getClassifiedState fills the caller's outcomes list
 * with the winner, or with every state tied for the top, and stores a copy per sequence in a
 * lazily created map. That map then answers which sequences were tied. Through getClassifiedIndex
 * and getClassifiedIndexReverse, it also answers whether a given state was chosen for a sequence.
 * No threshold is used.
 */
package COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod;

import COM.garveren.DataTool.ClassifierEvaluation.MultistateClassifierPerformanceModel;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaxProbabilitySequenceResolver implements ISequenceClassificationMethod {

    /**
     * Per sequence, the state indices that share the highest maximum belief; created on first use
     * by getAllClassificationsInstance.
     */
    HashMap<SequenceDescription, List<Long>> allClassifications;

    /**
     * The column index is range-checked first, so an out-of-range target returns false without
     * reading the data. Otherwise only the last row of the sequence is checked.
     */
    @Override
    public boolean targetDataIsSet(SequenceDescription seq, DataSet testData, long nodeIdTarget) {
        try {
            return !(nodeIdTarget < 0 || nodeIdTarget >= testData.getNumberOfColumns()) && testData.getDataItem(seq.last, nodeIdTarget) != null;
        } catch (ExceptionGarveren ex) {
            throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException();
        }
    }

    /**
     * Maximum of xs over the inclusive index range; a single-element range returns
     * xs[fromInclusive].
     */
    private double max(double[] xs, int fromInclusive, int toInclusive) {
        assert (xs.length >= toInclusive);
        double res = xs[fromInclusive];
        for (int i = fromInclusive + 1; i <= toInclusive; i++) {
            res = Math.max(xs[i], res);
        }

        return res;
    }

    /**
     * Only the sequence's maximum belief is tested against [low, high], not each row. With beliefs
     * 0.3, 0.8 and the interval [0.2, 0.5], the maximum 0.8 lies outside, so the result is false.
     */
    @Override
    public boolean targetBeliefNumberIsSet(SequenceDescription seq, double[] classifications, long nodeIdTarget, double low, double high, double threshold) {
        assert (threshold < low || threshold > high);
        double max = max(classifications, (int) seq.first, (int) seq.last);
        return max >= low && max <= high;
    }

    private HashMap<SequenceDescription, List<Long>> getAllClassificationsInstance() {
        if (allClassifications == null) {
            allClassifications = new HashMap<SequenceDescription, List<Long>>();
        }
        return allClassifications;
    }

    /**
     * epsilon holds the best maximum seen so far and currentMaxValue the running maximum. A state
     * whose maximum beats the best resets outcomes to just itself, and a state equal to the best
     * is appended. With state maxima 0.4, 0.7, 0.7, outcomes goes [0], then [1], then [1, 2], and
     * -1 is returned because of the tie.
     */
    @Override
    public int getClassifiedState(SequenceDescription seq, DataSet data, int nodeIds[], List< Long> outcomes) {
        double epsilon = -1;
        double currentMaxValue = -1;
        double maxValue = -1;
        long bestClass = -1;

        outcomes.clear();

        try {
            for (long state = 0; state < nodeIds.length; state++) {
                long nodeIdTarget = nodeIds[(int) state];
                // Rows are read with Double.NEGATIVE_INFINITY as the second argument.
                double[] classifications = data.getNumbers(nodeIdTarget, Double.NEGATIVE_INFINITY);
                maxValue = max(classifications, (int) seq.first, (int) seq.last);

                assert (maxValue <= 1) : " a belief value is less than 1";
                currentMaxValue = Math.max(currentMaxValue, maxValue);
                if (currentMaxValue > epsilon) {
                    epsilon = currentMaxValue;
                    bestClass = state;
                    outcomes.clear();
                    outcomes.add(state);

                } else if (currentMaxValue == maxValue) {
                    outcomes.add(state);
                }
            }
        } catch (ExceptionGarveren ex) {
            // The original exception is passed on as the cause, unlike in targetDataIsSet.
            throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException(ex);
        }

        // A copy is kept, since the caller refills its list for the next sequence.
        getAllClassificationsInstance().put(seq, new ArrayList<Long>(outcomes));

        assert (outcomes.size() > 0) : "at least one state qualifies";
        // bestClass is the last state that set a new maximum, which is the single outcome when
        // there is no tie.
        if (outcomes.size() == 1) {
            return (int) bestClass;
        } else {
            assert (outcomes.size() > 1) : "two or more outcomes are equally likely";
            return -1;
        }
    }

    /**
     * Clears the map in place rather than replacing it, creating it first if needed.
     */
    @Override
    public void initializeCounter() {
        getAllClassificationsInstance().clear();
    }

    @Override
    //All sequences are added, but only unclassified sequences are reported 
    public List<SequenceDescription> getUnclassifiedSequences() {
        List<SequenceDescription> result = new ArrayList<SequenceDescription>();//which have no classifications 
        // since Max probability does not have any way to not make a classification, 
        //this method will always return an empty list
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

    @Override
    public List<SequenceDescription> getMulticlassifiedSequences(List<Long> outcomesToFilterOn, boolean shouldIncludeOutcomes) {
        List<SequenceDescription> result = new ArrayList<SequenceDescription>();//with multiple classifications

        // getAllClassificationsInstance never returns null, so only the empty check can end early;
        // the filter rules are the same as in the threshold resolver.
        if (this.getAllClassificationsInstance() == null || this.getAllClassificationsInstance().size() == 0) {
            return result;
        }
        for (SequenceDescription seq : this.getAllClassificationsInstance().keySet()) {
            List<Long> classifications = this.getAllClassificationsInstance().get(seq);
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
        return getAllClassificationsInstance().get(seq);
    }

    @Override
    public boolean usesThreshold() {
        return false;
    }

    @Override
    public String getExplanation() {
        return "Use the maximum belief in sequence.";
    }

    @Override
    public String toString() {
        return "Use Maximum Belief";
    }

    /*
     * Last offset of the sequence if the state is among its classifications, otherwise -1.
     */
    @Override
    public long getClassifiedIndex(SequenceDescription seq, long state) {
        // Here state is a state value compared against the stored list, boxed to Long by contains.
        // A chosen state is reported at the last offset of the sequence, seq.length() - 1.
        if (getAllClassificationsInstance().get(seq).contains(state)) {
            return seq.length() - 1;
        } else {
            return -1;
        }
    }

    /**
     * Reports offset 0 for a chosen state and -1 otherwise; a sequence never classified makes the
     * lookup return null and the call throw.
     */
    @Override
    public long getClassifiedIndexReverse(SequenceDescription seq, long state) {
        if (this.getAllClassificationsInstance().get(seq).contains(state)) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public double[] calculateBinaryBeliefs(long nodeID, DataSet testData, List<SequenceDescription> testSequences, double threshold) throws ExceptionGarveren {
        return null;
    }
}
