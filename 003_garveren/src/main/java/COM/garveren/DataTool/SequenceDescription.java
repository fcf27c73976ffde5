package COM.garveren.DataTool;

import COM.garveren.DataTool.dataFilter.ISequenceFilter;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.Garveren;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * This class represents/holds a range of rows in a .csv file or equivalent
 * "Any data matrix" used for holding values from a table. The range is
 * represented with it's starting and ending row. If the "dataset" represents
 * one original dataset, one sequence may for instance represent zero-indexed
 * row starts at 0 and stop at 5, then sequence 2 starts at EOF<sub>1</sub> and
 * stops at EOF<sub>2</sub>, where EOF is the last row of that .csvFile.<br>
 * <br>
 * Sequences are easily located, if a repetitive sequence id criteria is met.
 * See {@link #getSequenceDescription(DataSet)}.<br>
 * <br>
 */
public class SequenceDescription {

	/**
	 * Whether sequences MAY have duplicate IDs, as given by the preferences.
	 * By default data cannot have duplicate SIDs
	 */
	public static boolean repetitiveSequenceIdAllowed() {
		// Read on every call, so a preference change applies to the next check.
		return Garveren.mainFrame.getPreferences().repetitive_sequence_id_allowed;
	}

	/** The id of the sequence */
	public final String id;
	/** The first index of the sequence */
	public final long first;
	/** The last (inclusive) index of the sequence */
	public final long last;
	/**
	 * Default naming for the column holding the sequence id.
	 */
	public final static String DEFAULT_SEQUENCE_ID_COL_NAME = "sid";

	/**
	 * Tag for auto detecting a column as containing sids.
	 */
	public static final String SEQ_TAG = "[sid]";

	/**
	 * Default constructor
	 * 
	 * @param sequenceId
	 *            The id of the sequence
	 * @param firstIndex
	 *            The first index of the sequence
	 * @param lastIndex
	 *            The last (inclusive) index of the sequence
	 */
	public SequenceDescription(String sequenceId, long firstIndex, long lastIndex) {
		this.id = sequenceId;
		this.first = firstIndex;
		this.last = lastIndex;
	}

	/** The number of rows represented by the sequence */
	public long length() {
		// Bounds are inclusive: first 0 and last 5 give length 6.
		return last + 1 - first;
	}

	/**
	 * Utility for filtering sequences given a set of {@link ISequenceFilter}s.
	 * If none present, then the identity is returned, which equals all input
	 * sequences
	 * 
	 * @param filter
	 *            A collection of sequence filters.
	 * @param sequencesToFilter
	 *            A list of sequences, representing the entire set to be
	 *            filtered.
	 * @param dataset
	 *            The dataset holding all sequences.
	 * @return A list of all input sequences, filtered and ordered.
	 */
	public static List<SequenceDescription> filter(ISequenceFilter filter,
			List<SequenceDescription> sequencesToFilter, DataSet dataset) {

		// These are assertions only. With assertions disabled, a null argument surfaces when it is
		// first used.
		assert (filter != null) : "filter is non null";
		assert (sequencesToFilter != null) : "sequences are non null";
		assert (dataset != null) : "dataset is non null";

		// Kept sequences stay in input order, and the input list is not modified.
		List<SequenceDescription> sl = new ArrayList<SequenceDescription>();
		for (SequenceDescription s : sequencesToFilter) {
			if (filter.evaluate(dataset, s)) {
				sl.add(s);
			}
		}

		return sl;
	}

	/** @see java.lang.Object#toString() */
	@Override
	public String toString() {
		return id;
	}

	/**
	 * Returns the length of the longest sequence in a collection of sequences.
	 * 
	 * @param allSequences
	 *            A list of sequences to search all.
	 * @return the longest sequence length or -1 if the list is empty. * @see
	 *         #length()
	 */
	public static long getLongest(List<SequenceDescription> allSequences) {
		// Starts at 0, so a non-empty list never yields a negative result.
		long longestLength = 0;

		if (allSequences == null || allSequences.size() == 0) {
			return -1;
		}

		for (SequenceDescription sd : allSequences) {
			assert (sd.length() >= 0);

			longestLength = Math.max(longestLength, sd.length());

		}

		return longestLength;
	}

	@Override
	public boolean equals(Object object) {

		if (object == this) {
			return true;
		}

		if (object == null) {
			return false;
		}

		if (!(object instanceof SequenceDescription)) {
			return false;
		}

		SequenceDescription sDesc = (SequenceDescription) object;

		// Equality uses only first; id and last are ignored. getSequenceDescription gives distinct
		// first values within one list.
		return this.first == sDesc.first;

	}

	@Override
	public int hashCode() {

		// Narrowing long to int keeps only the low 32 bits. Equal first values still give equal
		// hashes, consistent with equals.
		return (int) this.first;

	}

	/**
	 * Returns the length of the shortest sequence in a collection of sequences.
	 * 
	 * @param allSequences
	 *            A list of sequences to search all.
	 * @return the shortest sequence length or -1 if the list is empty. *
	 * @see #length()
	 */
	public static long getShortest(List<SequenceDescription> allSequences) {
		long shortest = Integer.MAX_VALUE;

		if (allSequences == null || allSequences.size() == 0) {
			return -1;
		}

		for (SequenceDescription sd : allSequences) {
			assert (sd.length() >= 0);

			shortest = Math.min(shortest, sd.length());

		}

		return shortest;
	}

	/**
	 * Returns the mean length of the sequences in a collection of sequences.
	 * 
	 * @param allSequences
	 *            A list of sequences to search all.
	 * @return the mean length of the sequences or -1 if the list is empty.
	 * @see #length()
	 */
	public static double getMeanLength(List<SequenceDescription> allSequences) {
		long sum = 0;

		if (allSequences == null || allSequences.size() == 0) {
			return -1;
		}

		for (SequenceDescription sd : allSequences) {
			assert (sd.length() >= 0);

			sum += sd.length();
		}

        // Example: lengths 2, 4 and 9 give 15 / 3 = 5.0.
        return (double) sum / allSequences.size();
	}

	/**
	 * Returns the variance of the sequence lengths of a collection of sequences.
	 * 
	 * @param allSequences
	 *            A list of sequences to search all.
	 * @return the variance of the sequence lengths or -1 if the list is empty. *
	 * @see #length()
	 */
	public static double getVarianceLength(List<SequenceDescription> allSequences) {
		// Population variance, divided by n. Example: lengths 2, 4 and 9 with mean 5 give (9 + 1 +
		// 16) / 3 ≈ 8.67. A single sequence gives 0.
		double var = 0;

		if (allSequences == null || allSequences.size() == 0) {
			return -1;
		}
		
		double meanLength = getMeanLength(allSequences);

		for (SequenceDescription sd : allSequences) {
			assert (sd.length() >= 0);

			double err = (meanLength - sd.length());
			var += err * err; // avoids precision problems of pow.
		}

		return var / allSequences.size();
	}

	public static String repetetive_sequence_id_observed(){
		return "Repetetive Sequence ID observed!";
	}

	public static String a_cell_was_empty(){
		return "a cell was empty!";
	}

	public static String illegal_column_index(){
		return "Illegal column index: ";
	}

	public static String data_has_no_columns_or_no_rows(){
		return "Dataset has no columns and/or no rows!";
	}

	public static String no_dataset(){
		return "No Data Set Specified - value was null.";
	}

	/**
	 * Try detect contested sequences according to sid col and thereby return
	 * the estimated start and end row number for each sequence.
	 * 
	 * @param dataset
	 *            In memory presentation of any comma seperate value table. The
	 *            dataset MAY have a column marked as containing sequence id's.
	 *            If none is marked, then the entire dataset is one sequence.
	 * @return A list of sequences found according to local maxima among change
	 *         of sequence ID. The sequence id might not be unique for each
	 *         return sequence. Order is ostensibly preserved.
	 */
	public static List<SequenceDescription> getSequenceDescription(
			DataSet dataset) throws ExceptionGarveren {

		// A null data set throws here, whereas explainWhyColumnCannotBeSequenceId returns a
		// message instead.
		if (dataset == null) {
			throw new ExceptionGarveren(no_dataset());
		}

		List<SequenceDescription> sequences = new ArrayList<SequenceDescription>();

		// return empty list if no items in dataset
		if (dataset.getNumberOfColumns() <= 0
				|| dataset.getNumberOfRows() <= 0) {
			return sequences;
		}

		// if none is indicated then the get the entire dataset as one big
		// sequence.
		int sequenceIDIndex = (int) getSequenceIDIndex(dataset);
		// With no tagged column, the whole data set is one sequence with a null id.
		if (sequenceIDIndex < 0) {
			sequences.add(new SequenceDescription(null, 0, dataset
					.getNumberOfRows() - 1));
		} else {
			String currentSequenceID = null;
			String nextSequenceID = null;
			long startIndex = 0;
			long total = dataset.getNumberOfRows();

			// A sequence ends wherever the id differs from the previous row. Example: ids a, a, b,
			// a give [a 0-1], [b 2-2], [a 3-3], so ids may repeat across sequences.
			for (long row = 0; row < total; row++) {

				nextSequenceID = dataset.getDataItem(row, sequenceIDIndex);
				assert nextSequenceID != null;
				assert (row == 0 && currentSequenceID == null)
						|| currentSequenceID != null;
				
		        // try to locate local maxima between two sequence id's by
		        // comparing teh string of the present value t_i with previous t_(i-1)
		        if (!nextSequenceID.equals(currentSequenceID)) {

		        	// if the sequence has a minimum length of one item with this
		        	// criteria for getting sequences with only one item (for instance
		        	// if the dataset is initially a silly one...)
		        	if (row > 0) { 
						// At row 0 currentSequenceID is null, so the ids always differ. The row >
						// 0 guard keeps an empty sequence from being added.
						sequences.add(new SequenceDescription(currentSequenceID,
								startIndex, row - 1));
						startIndex = row;
		        	} 

		        }

				// Updated after the comparison so that a sequence closed above receives the
				// previous row's id.
				currentSequenceID = nextSequenceID;
			}

			// locate last sequence
			sequences
					.add(new SequenceDescription(currentSequenceID, startIndex,
							total - 1));

		}

		return sequences;
	}

	/**
	 * Checks the m'th column in a dataset for sequence uniqueness, if it is the
	 * id of our presumptive .csv file.
	 * 
	 * @param dataset
	 *            An in memory presentation of any comma seperate table.
	 * @param columnIndex
	 *            The m'th column uniqueness to be checked
	 * @return null if uniqueness is ok, else return a description of the error
	 * @throws ExceptionGarveren
	 *             Exception
	 */
	public static String explainWhyColumnCannotBeSequenceId(DataSet dataset,
			long columnIndex) throws ExceptionGarveren {

		if (dataset == null) {
			return no_dataset();
		}

		// Only columns are checked; with zero rows the loop does not run and null is returned.
		if (dataset.getNumberOfColumns() < 1) {
			return data_has_no_columns_or_no_rows();
		}

		if (columnIndex < 0)
			return illegal_column_index() + columnIndex + "!";

		int nofRows = (int) dataset.getNumberOfRows();

		TreeSet<String> seenTheseIdsSeq = new TreeSet<String>();
		String currentSequenceID = null;

		// Only id changes are checked against the seen set. A run of equal ids counts once.
		// Example: a, a, b, a is rejected at row 3 unless repetition is allowed.
		for (int row = 0; row < nofRows; row++) {

			String nextSequenceID = dataset.getDataItem(row, columnIndex);

			if (nextSequenceID == null)
				return a_cell_was_empty();

			assert (row == 0 && currentSequenceID == null)
					|| currentSequenceID != null;

			// since we know at the outset that the information in the sequence
			// column is repetitive, we can speed the process by not considering
			// each row.
			if (!nextSequenceID.equals(currentSequenceID)) {

				if (!repetitiveSequenceIdAllowed()) {

					// check for not allowing a repetitive
					// sequence ID. If not, then evidently this is not the way
					// to get sequences with repetitive ID's
					if (seenTheseIdsSeq.contains(nextSequenceID)) {
						return repetetive_sequence_id_observed() + "id: " + nextSequenceID;
					}

				}

				// add complete sequence ID
				seenTheseIdsSeq.add(nextSequenceID);
			}

			currentSequenceID = nextSequenceID;
		}

		return null;

	}

	/**
	 * Mark a column as having a sequence id. This is a utility for denoting
	 * which column in a dataset has the sequence ids. This also prepends a tag,
	 * which might ease identification
	 * 
	 * @param dataset
	 *            Any comma sperate value matrix.
	 * @param columnIndex
	 *            Index of a column to set as sequence id. The tag is removed
	 *            from any column marked before.
	 */
	public static void markColumnAsSequenceId(DataSet dataset, int columnIndex)
			throws ExceptionGarveren {

		// Validation comes first, so an unsuitable column throws before any column name is
		// changed.
		String e = explainWhyColumnCannotBeSequenceId(dataset, columnIndex);
		if (e != null) {
			throw new ExceptionGarveren(e);
		}

		if (dataset == null || dataset.getNumberOfColumns() <= 0
				|| columnIndex < 0) {
			return;
		}

		// remove previous marking from any other column.
		int oldSIDCol = getSequenceIDIndex(dataset);
		// Removes the prefix by its length, relying on getSequenceIDIndex having matched "[sid]"
		// at the start of the name.
		if (oldSIDCol >= 0)
			dataset.setColumnName(oldSIDCol, dataset
					.getColumnName(oldSIDCol).substring(SEQ_TAG.length()));

		assert (getSequenceIDIndex(dataset) == -1);

		String currentColumnName = dataset.getColumnName((long) columnIndex);
		if ("".equals(currentColumnName)) {
			currentColumnName = DEFAULT_SEQUENCE_ID_COL_NAME;
		}
		// Example: column "patient" becomes "[sid]patient".
		dataset.setColumnName((long) columnIndex, SEQ_TAG + currentColumnName);

		assert (getSequenceIDIndex(dataset) == columnIndex);
		
	}

	/**
	 * Utility
	 * 
	 * @param dataset
	 *            Input sequence to be checked for sequences id columns
	 * @return True if a column is marked as sequence id
	 * @throws ExceptionGarveren
	 *             Exception
	 */
	public static boolean sequenceIdIsSet(DataSet dataset)
			throws ExceptionGarveren {
		return getSequenceIDIndex(dataset) >= 0;
	}

	/**
	 * Utility for finding different columns marked with a sequence id
	 * 
	 * @param dataset
	 *            Input sequence to be checked for sequences id columns
	 * @return The index of the first marked column, or -1 if none is marked
	 * @throws ExceptionGarveren
	 *             Exception
	 */
	public static int getSequenceIDIndex(DataSet dataset) throws ExceptionGarveren {
		assert (dataset != null) : "dataset was null";

		int nofColumns = (int) dataset.getNumberOfColumns();
		for (int columnIndex = 0; columnIndex < nofColumns; columnIndex++) {

			String colName = dataset.getColumnName(columnIndex);
			colName = colName == null ? "" : colName;

			// if dataset has a column with the tag, then return the index of
			// this
			if (colName.matches("^\\[sid\\].+")) {
				return columnIndex;
			}

		}

		return -1;
	}
}
