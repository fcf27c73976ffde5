/*
 * Supplies a BeliefReader for a data set column headed "p(e)". For each propagated row, the reader
 * writes the domain's normalization constant as text, formatted to the precision in the main
 * frame's preferences. The reader does nothing before or after propagation and belongs to no node
 * or state. It writes through the data set and domain captured by the constructor.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

class NormalizationConstantPropagationWorker implements
		BatchPropagationRecognizer {
	private DataSet data;
	private Domain domain;

	public NormalizationConstantPropagationWorker(Domain domain, DataSet data) {
		this.data = data;
		this.domain = domain;
	}

	public boolean matchesColumnName(String columnName) {
		// Lowercasing first means "P(E)" and "p(E)" match as well.
		return columnName.toLowerCase().equals("p(e)");
	}

	public BeliefReader getPropagator(final int columnIndex)
			throws ExceptionGarveren {
		BeliefReader result = null;
		// Any other column gets no reader, so null is returned.
		if (matchesColumnName(data.getColumnName(columnIndex)))
			result = new BeliefReader() {

				@Override
				public void read(int row, boolean propSuccess)
						throws ExceptionGarveren {
					// A failed propagation empties the cell instead of writing a constant.
					if (propSuccess)
						data.setDataItem(row, columnIndex,
								GarverenGUIUtils
										.printDouble(
												domain.getNormalizationConstant(),
												Garveren.mainFrame.getPreferences().precision));
					else
						data.setDataItem(row, columnIndex, null);
				}

				@Override
				public void preparePropagation(long rowIndex)
						throws ExceptionGarveren {
					// do nothing
				}

				@Override
				public void cleanupAfterPropagation(long rowIndex)
						throws ExceptionGarveren {
					// do nothing

				}

				@Override
				public BatchPropagationRecognizer getOrigin() {
					return NormalizationConstantPropagationWorker.this;
				}

				@Override
				public Node getNode() {
					return null;
				}

				@Override
				public int getState() {
					return -1;
				}

			};

		return result;
	}
}
