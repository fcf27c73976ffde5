package COM.garveren.DataTool.dataFilter;

import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;

/**
 * An interface for evaluation of data cases based on their content and data sequences in which the cases are located.
 */
public interface ISequenceFilter {
	/**
	 * Evaluate whether a case should be kept.
	 * 
	 * @param dataSet
	 *            the data set from which the case derives.
	 * @param desc
	 *            the sequence of cases in which the evaluated case is located.
	 * @return true if the case should be kept.
	 */
	public boolean evaluate(DataSet dataSet, SequenceDescription desc);
}
