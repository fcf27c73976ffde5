/*
 * Classifies each sequence by the state beliefs stored at its last case only. getClassifiedState
 * reads one belief per candidate state at desc.last, keeps the positions tied at the maximum, and
 * stores a copy of them per sequence in a lazily created map. initializeCounter empties that map.
 * The multiclassification and classified-index lookups read only from the map, so
 * getClassifiedState must have run for a sequence before those lookups are made for it.
 */
package COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod;

import COM.garveren.DataTool.ClassifierEvaluation.MultistateClassifierPerformanceModel;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The belief number targeted is the last in the sequence.
 */
public class LastCaseHasTheValueSequenceResolver implements ISequenceClassificationMethod {

	/**
	 * Only the last case is tested. GARVEREN errors become the unchecked model exception.
	 */
	public boolean targetDataIsSet(SequenceDescription desc, DataSet dataSet, long index) {
		try {
			Object dataItem = dataSet.getDataItem(desc.last, index);
			return dataItem != null;

		} catch (ExceptionGarveren exception) {
			throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException();
		}
	}

	/**
	 * The index argument is ignored: the belief is taken from position desc.last of the array, and
	 * the range test is inclusive at both ends.
	 */
	public boolean targetBeliefNumberIsSet(SequenceDescription desc, double[] beliefs, long index, double lower, double upper, double classificationThreshold) {
		// With assertions enabled, the threshold must lie outside [lower, upper].
		assert (classificationThreshold < lower || classificationThreshold > upper);
		double belief = beliefs[(int) desc.last];
		return (belief >= lower && belief <= upper);
	}

	/**
	 * Maps each classified sequence to the positions within the states array, not the state
	 * values, that reached the maximum belief.
	 */
	HashMap<SequenceDescription, List<Long>> allClassifications;

	private HashMap<SequenceDescription, List<Long>> getAllClassificationsInstance() {
		if (allClassifications == null) {
			allClassifications = new HashMap<SequenceDescription, List<Long>>();
		}
		return allClassifications;
	}

	public int getClassifiedState(SequenceDescription desc, DataSet dataSet, int[] states, List<Long> indexes) {
		// The starting value of -1 lets the first belief of zero or more become the best.
		double bestBelief = -1.0d;
		double runningMax = -1.0d;
		long indexbestBelief = -1;
		double value;

		// The caller's list is the output, so entries from an earlier sequence are dropped first.
		indexes.clear();

		try {
			for (long s = 0; s < states.length; s++) { // for all states
				// Every item read must be a number, or parsing fails.
				value = Double.parseDouble(dataSet.getDataItem(desc.last, states[(int) s]));// Sets the newest belief.

				assert (value <= 1.0d) : (" a belief value is less than 1");
				// Trace with beliefs 0.2, 0.5, 0.5: s=0 gives [0], s=1 raises the maximum to give
				// [1], and s=2 equals it to give [1, 2], so -1 is returned. With 0.5 then 0.3, the
				// 0.3 neither raises nor matches the maximum and is skipped.
				runningMax = Math.max(runningMax, value);

				// relies on all classificationValues in the set of peaks being equal
				 if (runningMax > bestBelief) {
					 bestBelief = runningMax;
					 indexbestBelief = s;
					 indexes.clear();
					 indexes.add(Long.valueOf(s));
				 } else if (runningMax == value) {
					 indexes.add(Long.valueOf(s));
				 }

			}
		} catch (ExceptionGarveren exception) {
			throw new MultistateClassifierPerformanceModel.MultistateConfusionMatrixModelException(exception);
		}

		// A copy is kept, since the caller refills its list for the next sequence.
		getAllClassificationsInstance().put(desc, new ArrayList<Long>(indexes));

		assert (indexes.size() > 0) : ("at least one state qualifies");
		// A single winner returns its position in states, not states[position].
		if (indexes.size() == 1) {
			return (int) indexbestBelief;
		}
		assert (indexes.size() > 1) : ("two or more outcomes are equally likely");
		{
			return -1; // two or more outcomes are equally likely. Return a singular -1 to signify ties or
						// absence of one state
		}
	}

	/**
	 * Clearing the map here starts a fresh run, so earlier sequences no longer show up as
	 * multiclassified.
	 */
	public void initializeCounter() {
		getAllClassificationsInstance().clear();
	}

	public List<SequenceDescription> getUnclassifiedSequences() {
		// No method here records a sequence as unclassified.
		List<SequenceDescription> result = new ArrayList<SequenceDescription>(); // always empty
		return result;
	}

	/**
	 * Stops at the first value of compareTo found among the tied positions; each long is boxed
	 * again for contains.
	 */
	private boolean haveValuesInCommon(List<Long> compareTo, List<Long> stateIndexes) {

		for (Iterator<Long> iterator = compareTo.iterator(); iterator.hasNext();) {
			long object = iterator.next().longValue();

			if (stateIndexes.contains(object)) // see if there is any of the maxima of the current sequence
				return true;
		}
		return false;
	}

	public List<SequenceDescription> getMulticlassifiedSequences(List<Long> compareTo, boolean contain) {
		List<SequenceDescription> result = new ArrayList<SequenceDescription>();
		if (getAllClassificationsInstance() == null || getAllClassificationsInstance().size() == 0) {
			return result;
		}

		Set<SequenceDescription> sequenceDescriptions = getAllClassificationsInstance().keySet();

		for (SequenceDescription desc : sequenceDescriptions) {
			List<Long> stateIndexes = getAllClassificationsInstance().get(desc);
			assert (stateIndexes != null) : ("All sequences have been added with a non null list");

			// Only sequences with two or more tied positions are candidates. A null or empty
			// compareTo selects all of them whatever contain says.
			if (stateIndexes.size() > 1) // multiclassified sequence!
			{
				if (compareTo == null || compareTo.size() == 0) {
					result.add(desc);
					continue;
				}

				boolean haveValuesInCommon = haveValuesInCommon(compareTo, stateIndexes);

				if (contain) {
					if (haveValuesInCommon == true) {
						result.add(desc);
						continue;
					}
				} else {
					if (haveValuesInCommon == false) {
						result.add(desc);
						continue;
					}
				}
			}
		}

		return result;
	}

	public List<Long> getMulticlassifications(SequenceDescription desc) {
		return getAllClassificationsInstance().get(desc);
	}

	public boolean usesThreshold() {
		return false;
	}

	@Override
	public String getExplanation() {
		return "Use the belief of last case in sequence.";
	}

	@Override
	public String toString() {
		return "Use Last Case";
	}

	@Override
	public long getClassifiedIndex(SequenceDescription desc, long index) {
		// Gives the offset of the last case from the start of the sequence when the given state
		// position is among the stored ties; otherwise it gives -1.
		List<Long> multiclassifications = getAllClassificationsInstance().get(desc);
		if (multiclassifications.contains(index)) {
			return desc.length() - 1;
		}

		return -1;
	}

	@Override
	public long getClassifiedIndexReverse(SequenceDescription desc, long index) {
		// Same test as getClassifiedIndex, but the offset is counted from the end, where the last
		// case is at 0.
		List<Long> multiclassifications = getAllClassificationsInstance().get(desc);
		if (multiclassifications.contains(index)) {
			return 0;
		}

		return -1;
	}

	@Override
	public double[] calculateBinaryBeliefs(long i, DataSet dataSet, List<SequenceDescription> sequences,
			double threshold) throws ExceptionGarveren {
		// This method computes no binary beliefs; it gives callers null.
		return null;
	}

}
