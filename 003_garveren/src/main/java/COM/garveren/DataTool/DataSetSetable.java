package COM.garveren.DataTool;

/** This interface can be implemented by anyone that wants to set a DataSet on itself.
*/

interface DataSetSetable {
	
	/** Tells the class implementing this interface to get/set a DataSet. */
	public void set();
	
}
