package COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod;

import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.List;

/**
 * Interface describing methods needed for searching a sequence for a target state.
 */
public interface ISequenceClassificationMethod {

	/**
	 * Clears what earlier getClassifiedState calls recorded, so a new batch of sequences starts
	 * with no stored ties.
	 */
	public void initializeCounter();

	/**
	 * True when the data set holds an item for the sequence's target case at the given index.
	 */
	public boolean targetDataIsSet(SequenceDescription desc, DataSet dataSet, long index);

	/**
	 * Method used to find and describe the best, correct classification.
	 * 
	 * @param desc
	 *            description of the sequence being worked on.
	 * @param dataSet
	 *            containing the probabilistic output of sequence.
	 * @param states
	 *            possible results of the classification.
	 * @param indexes
	 *            - Storage to initialize containing the indexes the algorithm CAN give the same classification.
	 * @return the classification result - or -1 if two or more states are equally likely.
	 */
	public int getClassifiedState(SequenceDescription desc, DataSet dataSet, int[] states/* target states */,
			List<Long> indexes/* storage to initialize */);

	/**
	 * @param lower                   - the lower bound to be on according to the sequence.
	 */
	public boolean targetBeliefNumberIsSet(SequenceDescription desc, double[] beliefs, long index, double lower,
			double upper, double classificationThreshold);

	/**
	 * @return the list of the sequences unclassified (have multiple possible classifications (List<Long>: column of ties)
	 */
	public List<SequenceDescription> getUnclassifiedSequences();

	/**
	 * 
	 * @param compareTo
	 *            - a set of classifications which a multiclassified sequence either must have (or not have) 1 value of.
	 * @param contain
	 *            - whether SequenceDescriptions to give back should contain (or not contain) a multi-classified
	 *            classification with a value of a value contained in compareTo List.
	 * @return the subset of the sequence descriptions in getMulticlassifiedSequences that contains one or more of the
	 *         classifications in the indexes list (if contain is true) or the subset of the sequence descriptions in
	 *         getMulticlassifiedSequences that contains none of the classifications in the indexes list if contain is
	 *         false.
	 */
	public List<SequenceDescription> getMulticlassifiedSequences(List<Long> compareTo, boolean contain);

	/**
	 * The state indexes recorded as winners or ties for this sequence at its last classification,
	 * or null if none were recorded since the reset.
	 */
	public List<Long> getMulticlassifications(SequenceDescription desc);

	/**
	 * Position, counted from the start of the sequence, where the given state index was
	 * classified; -1 if that state was not among the winners.
	 */
	public long getClassifiedIndex(SequenceDescription sequenceDescription, long index);

	/**
	 * Same as getClassifiedIndex but counted back from the end of the sequence.
	 */
	public long getClassifiedIndexReverse(SequenceDescription sequenceDescription, long index);

	/**
	 * Whether this method takes the classification threshold into account.
	 */
	public boolean usesThreshold();

	@Override
	public String toString();

	/**
	 * Longer, user-readable description; toString gives the short label.
	 */
	public String getExplanation();

	/**
	 * Some classification methods use exotic ways of calculating the probability of states in the sequence. This method
	 * provides an abstracted way to receive a beliefs distribution over the states of the base node, by using a
	 * classification method.
	 * 
	 * @param i            - index from which to start calculation.
	 * @param threshold    - probability threshold for the beliefs.
	 * @return array of beliefs - two items in it.
	 */
	public double[] calculateBinaryBeliefs(long i, DataSet dataSet, List<SequenceDescription> descriptions,
			double threshold) throws ExceptionGarveren;
}
