/*
 * Lets a domain learn cases from a data set while hiding columns that name nodes other than
 * discrete or continuous chance nodes. The constructor records the column names, rejects null and
 * repeated names, and renames each such column by adding a leading dot. While the adder is open,
 * addCases passes row ranges to the domain. close checks that the columns still match what was
 * recorded and restores the original names, after which addCases throws. close must follow the
 * last addCases call to give the data set back its names.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Add cases from a dataset to a domain 
 * and carefully make sure that the dataset remains unchanged.
 */
public class CaseAdder  {
	private final Domain domain;
	private final DataSet dataset;
	private final long numCols;
	private final String[] names;
	private final boolean[] rename;
	private boolean open = true;

    public CaseAdder(Domain domain, DataSet dataset)  throws ExceptionGarveren {
        this.domain = domain;
        this.dataset = dataset;
        this.numCols = this.dataset.getNumberOfColumns();
		// The name and flag arrays are indexed by int, so more columns than an int can count are
		// refused.
		if (this.numCols > Integer.MAX_VALUE)
			throw new ExceptionGarveren("CaseAdder: number of columns > "+Integer.MAX_VALUE);
		this.names = new String [(int)this.numCols];
		this.rename = new boolean [(int)this.numCols];
		for (int i=0; i<this.numCols; i++)
			this.names[i] = this.dataset.getColumnName(i);
		if (containsNull(this.names))
			throw new ExceptionGarveren("null in column name");
		if (containsDublets(this.names))
			throw new ExceptionGarveren("Column names contains Dublets: " + getDublets(this.names));
		for (int i=0; i<this.numCols; i++){
			Node node = this.domain.getNodeByName(this.names[i]);
			// The flag is true only for a column whose name matches a node that is neither
			// discrete nor a continuous chance node; a column with no matching node keeps its
			// name. Example: a column X that names such a node becomes .X.
			this.rename[i] = (node != null && !(
					(node instanceof DiscreteNode) ||
					(node instanceof ContinuousChanceNode) ) );
		}
		// Every reserved name is checked before any column is renamed, so a clash throws while the
		// data set is still untouched.
		for (int i = 0; i<this.numCols; i++)
			if (this.rename[i]){
				String n = tempColumnName(this.names[i]);
				if (DataMatrix.getColumnByName(this.dataset, n) >= 0)
					throw new ExceptionGarveren(
							"Illegal Column name: " + n + 
								". The name is reserved for data propagation!");
			}
		for (int i = 0; i<this.numCols; i++)
			if (this.rename[i])
				this.dataset.setColumnName(i, tempColumnName(this.names[i]));
	}

    /**
     * @see COM.garveren.HAPI.Domain#addCases(DataSet, long, long)
     */
    public void addCases(long start, long end) throws ExceptionGarveren {
    	if (this.open) {
        	if (d.isDebugMode()) {
        		String s = "";
        		for (int i=0; i<dataset.getNumberOfColumns(); i++)
        			s += dataset.getColumnName(i) + ",  ";
        		d.log("Domain.AddCases with data: "+s);
        	}
        	this.domain.addCases(dataset, start, end);
    	} else
    		throw new ExceptionGarveren("CaseAdder is closed");
    }

    public void close() throws ExceptionGarveren {
		// Any change in the column count or names since construction throws before anything is
		// restored. The adder then stays open and the renamed columns keep their dotted names.
		if (this.numCols != this.dataset.getNumberOfColumns())
			throwModified();
		String[] names = new String[(int)this.numCols];
		for (int i = 0; i<this.numCols; i++)
			names[i] = this.dataset.getColumnName(i);
		if (containsNull(names))
			throwModified();
		for (int i=0; i<numCols; i++)
			if (this.rename[i]) {
				if (!names[i].equals(tempColumnName(this.names[i])))
					throwModified();
			} else
				if (!names[i].equals(this.names[i]))
					throwModified();
		for (int i=0; i<this.numCols; i++) {
			if (this.rename[i])
				this.dataset.setColumnName(i,this.names[i]);
		}
		this.open = false;
    }
    
	private static void throwModified()  throws ExceptionGarveren {
		throw new ExceptionGarveren("CaseAdder.close columns modified, cannot restore dataset");
	}

	private static boolean containsNull(String[] a){
		boolean result = false;
		int l = a.length; 
		for (int i = 0; i < l; i++)
			if (a[i] == null)
				result = true;
		return result;
	}
	
	private static boolean containsDublets(String[] a){
		boolean result = false;
		assert !containsNull(a): "null not allowed here";
		int l = a.length; 
		for (int i = 0; i < l; i++){
			String s = a[i]; 
			assert s != null;
			for (int j = i + 1; j < l; j++)
				if (s.equals(a[j]))
					result = true;
		}
		return result;
	}

	/**
	 * Adds one entry per matching pair, so a name that appears three times is listed three times.
	 */
	private static List<String> getDublets(String[] a){
		assert !containsNull(a): "null not allowed here";
		int l = a.length;
		List<String> list = new ArrayList<String> ();
		for (int i = 0; i < l; i++){
			String s = a[i]; 
			assert s != null;
			for (int j = i + 1; j < l; j++)
				if (s.equals(a[j]))
					list.add(s);
		}
		return list;
	}

	private 
    String 
	tempColumnName(String n)  throws ExceptionGarveren {
		return "." + n;
	}
}
