package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

/**
 * Updating worker. This worker will update after a propagation is done 
 * if column name matches 'conf(e)', ignoring case.
 *
 */
class ConflictPropagationWorker implements BatchPropagationRecognizer {
	private DataSet data;
	private Domain domain;
	/**
	 * Generate object
	 * @param theDomain The domain for which propagation is to be performed
	 * @param data The data for which propgation is to be performend.
	 */
	public ConflictPropagationWorker(Domain theDomain, DataSet data) {
		this.data = data;
		this.domain = theDomain;
	}

	/**
	 * The match ignores case, so "CONF(E)" is handled too.
	 */
	public boolean matchesColumnName(String colname) {
		return colname.toLowerCase().equals("conf(e)");
	}
	
	/**
	 * Returns null for any other column, meaning this worker does not handle it.
	 */
	public BeliefReader getPropagator(final int columnIndex) throws ExceptionGarveren {
		BeliefReader reader = null;
		if (matchesColumnName(data.getColumnName(columnIndex))) {
			reader = new BeliefReader() {

				public void read(int record, boolean recordExist) throws ExceptionGarveren {
					if(recordExist) {
						// Stores the log of the domain's conflict measure, formatted with the
						// user's precision preference. A missing record gets a null item.
						data.setDataItem(record, columnIndex, GarverenGUIUtils.printDouble(
										Math.log(domain.getConflict()),Garveren.mainFrame.getPreferences().precision));
					} else {
						data.setDataItem(record, columnIndex, null);
					}
				}
				
				public void preparePropagation(long recordNo) throws ExceptionGarveren {
					// The domain is re-initialized before each record's propagation.
					domain.initialize(); 
				}

				public void cleanupAfterPropagation(long recordNo) throws ExceptionGarveren { }

				public BatchPropagationRecognizer getOrigin() { return ConflictPropagationWorker.this; }

				// The reader is tied to no node or state, hence null and -1.
				public Node getNode() { return null; } 

				public int getState() { return -1; }
			};
		}
		return reader;
	}

}
