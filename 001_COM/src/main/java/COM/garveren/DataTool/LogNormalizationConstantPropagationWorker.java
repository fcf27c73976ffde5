package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HGUI.Garveren;
import COM.garveren.HGUI.GarverenGUIUtils;

/*
 * This class recognizes a column named "LOG(P(e))". An instance of the class then stores the log of the
 * probability of evidence in this column for each row of the data set. 
 * 
 */
class LogNormalizationConstantPropagationWorker implements BatchPropagationRecognizer{
	
	private DataSet data;
	private Domain domain;

	/**
	 * Prepares taking a column with the name "LOG(P(e))" to propagate 
	 * to the whole row the log of the probability of evidence. 
	 * 
	 * @param theDomain
	 *            the domain
	 * @param aDataSet
	 *            the data set that is monitored
	 */
	public LogNormalizationConstantPropagationWorker(Domain theDomain, DataSet aDataSet) {
		data = aDataSet;
		domain = theDomain;
	}
	
	/**
	 * Recognizes that a particular column with name cn wants the log of a probability of evidence  to be monitored.
	 * @param cn
	 * @return true if cn equals "LOG(P(e))", ignoring case 
	 */
	public boolean matchesColumnName(String cn) {
		// The comparison ignores case, so "log(P(E))" is also recognized.
		return cn.toLowerCase().equals("log(p(e))");
	}


	/**
	 * @param propColNumber the number of a column to be propagated to 
	 * @return the reader that will be used to read the log normalization constant 
	 * into the row of the data set
	 */
	public BeliefReader getPropagator(int propColNumber) throws ExceptionGarveren {
		BeliefReader r = null;
		if (matchesColumnName(data.getColumnName(propColNumber))) {
			// This reader depends on the whole domain, not on one node, so getNode returns null.
			r =  new BeliefReader() {
				
				public BatchPropagationRecognizer getOrigin() {
					return LogNormalizationConstantPropagationWorker.this;
				}
				
				public int getState() {
					//not used
					return -1;
				}
				
				public Node getNode() {
					// not used
					return null;
				}
				
				public void preparePropagation(long recognizerPropagationId)
						throws ExceptionGarveren {
					// don't do anything
				}
								
				public void cleanupAfterPropagation(long recognizerPropagationId)
						throws ExceptionGarveren {
					// don't do anything
				}
				
				public void read(int currRow, boolean success) throws ExceptionGarveren {
					if (success) 
					{
						// The constant is read after this row's propagation, so the cell holds the
						// log probability of that row's evidence.
						data.setDataItem(
								currRow,
								propColNumber,
								GarverenGUIUtils.printDouble(
										domain.getLogNormalizationConstant(), 
										Garveren.mainFrame.getPreferences().precision
								)
						);
					}
					else 
					{
						// When propagation fails for a row, the cell is cleared.
						data.setDataItem(currRow,propColNumber,null);
					}
				}
			};
			

		}
			
		// Returns null for any other column name.
		return r;
	}
}
