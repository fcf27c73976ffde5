package COM.garveren.DataTool;

import COM.garveren.DataTool.dataFilter.ISequenceFilter;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.Garveren;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A run of consecutive data rows that share one sequence id, given by inclusive first and last row
 * indices.
 */
public class SequenceDescription {
	public static boolean repetitiveSequenceIdAllowed() {
		// Read on every call, so a changed preference applies to the next validation;
		// Garveren.mainFrame must already be set.
		return COM.garveren.HGUI.Garveren.mainFrame.getPreferences().repetitive_sequence_id_allowed;
	}
	

	public SequenceDescription(String id, long first, long last) {
	    this.id = id;
		this.first = first;
		this.last = last;
	}
	
	/**
	 * The length of the cassettes.
	 * @return the length of the cassettes.
	 */
	public long length() {
		// Both bounds are inclusive, so first 3 and last 7 give length 5, and first == last gives
		// 1.
		return 1 + last - first;
	}
	
    /**
     * Removes the cassettes from cassettes that evaluates to false according to
     * the specified filter.
     * @param filter
     *            the filter to use.
     * @param cassettes
     *            the cassettes to filter.
     * @param d
     *            the dataset.
     * @return the set of cassettes that the filter evaluates to true.
     */
    static public List<SequenceDescription> filter(ISequenceFilter filter, List<SequenceDescription> cassettes, DataSet d) {
        assert filter != null:"filter is non null";
        assert cassettes != null: "sequences are non null";
        assert d != null:"dataset is non null";
	
    	
        List<SequenceDescription> rslt = new ArrayList<SequenceDescription>();
        for (SequenceDescription c: cassettes) {
            if (filter.evaluate(d, c)) {
            	rslt.add(c);
            }
        }
        
        return rslt;
    }
    
    
    public String toString() {
    	return id;
    }
    
    /**
     * Finds the maximum cassette length in the cassette list
     * @param cassettes the cassettes.
     * @return the maximum cassette length.
     */
    static public long getLongest(List<SequenceDescription> cassettes) {
    	// A null or empty list returns -1, which no list of descriptions can produce as a maximum.
    	long maxLength = 0;
    	if (cassettes == null || cassettes.size() == 0) {
    		return -1;
    	}

    	for (SequenceDescription c: cassettes) {
        	assert c.length() >= 0:"cassette has length";
    		maxLength = Math.max(maxLength, c.length());
    	}

    	return maxLength;
    }


	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		
		if (other == null) {
			return false;
		}

		if (! (other instanceof SequenceDescription)) {
			return false;
		}
	
		SequenceDescription o = (SequenceDescription) other;
		
		// Equality uses only the first row index and ignores id and last, so two descriptions
		// starting on the same row are equal.
		return this.first == o.first;
	}

	@Override
	public int hashCode() {
		// Built from first alone so that equal objects always hash alike.
		return (int) first;
	}
	
	public static String repetetive_sequence_id_observed() {
		return "Repetetive Sequence ID observed!";
	}

	public static String a_cell_was_empty() {
		return "a cell was empty!";
	}

	public static String illegal_column_index() {
		return "Illegal column index: ";
	}
	
	public static String data_has_no_columns_or_no_rows() {
		return "Dataset has no columns and/or no rows!";
	}	

	public static String no_dataset() {
		return "No Data Set Specified - value was null.";
	}

	
    /**
     * Finds the set of sequences in the dataset.
     * @throws ExceptionGarveren 
     */
    static public List<SequenceDescription> getSequenceDescription(DataSet data) throws ExceptionGarveren {
    	if (data == null) {
    		throw new ExceptionGarveren(no_dataset());
    	}
    	
    	List<SequenceDescription> rslt;
    	
    	rslt = new ArrayList<SequenceDescription>();
    	if (data.getNumberOfColumns() > 0 && data.getNumberOfRows() > 0) {
    		// A negative index means no column is marked, so the whole dataset becomes one
    		// sequence with a null id covering every row.
    		long cassetteCol = getSequenceIDIndex(data);
    		
    		if (cassetteCol < 0) {
    			rslt.add(new SequenceDescription(null, 0, ((data.getNumberOfRows() - 1))));
    		} else {    	
    			String current = null;
    			String last = null;
    			long seqLen = data.getNumberOfRows();
    			long firstPlusOne = 0;
    			// A run ends wherever the id differs from the previous row. For example, ids
    			// a,a,b,b,b give a over rows 0-1 and b over rows 2-4.
    			for (long i = 0; i < seqLen; i++) {
    				current = data.getDataItem(i, cassetteCol);
    				assert current != null;
    				assert (i == 0 && last == null) || last != null;
    				// On row 0 last is null, so the test is true, but i > 0 keeps an empty run
    				// from being added.
    				if ((!current.equals(last))) {            					
    					if (i > 0) {
    						// An id that reappears after a different id starts a separate
    						// description; uniqueness is checked only by
    						// explainWhyColumnCannotBeSequenceId.
    						rslt.add(new SequenceDescription(last, firstPlusOne, (i - 1)));
    						firstPlusOne = i;
    					}
    				}
    				
    				last = current;
    			}

    			assert seqLen > 0;
    			// The final run never meets a change of id inside the loop, so it is closed here;
    			// the row check above guarantees at least one row.
    			rslt.add(new SequenceDescription(last, firstPlusOne, (seqLen - 1)));
    		}
    	}
		return rslt;
    }
    
    /**
     * Explains why a column cannot be marked as sequence id, and returns null if the column can be marked as sequence id.
     * 
     * A sequence id column must not contain empty cells, the same sequence id must only occur on a sequence of
     * rows and each sequence has to have unique id.
     * A sequence id column does not have to be numeric or ordered in any way.
     * 
     * @param data the data.
     * @param column the index of the column containing sequence ids.
     * @return the reason why there was a problem with the column.
     * @throws ExceptionGarveren if an unexpected error occurs.
     */
	public static String explainWhyColumnCannotBeSequenceId(DataSet data,
			long column) throws ExceptionGarveren {
		
		if (data == null) {
			return no_dataset();
		}
		
		if (data.getNumberOfColumns() < 1) {
			return data_has_no_columns_or_no_rows();
		}
		
		if (column < 0) {
			return illegal_column_index() + column + "!";
		}
		
		// The set holds the id of every run started so far. Finding it again means the id
		// reappears after a different one, as in a,a,b,a.
		int countDownCurrent = (int) data.getNumberOfRows();
		TreeSet<String> idsOfCassettes = new TreeSet<String>();
		String current = null,
			last = null;				
		
		for (int i = 0; i < countDownCurrent; i++) {
			current = data.getDataItem(i, column);
			if (current == null) {
				return a_cell_was_empty();
			}
			assert (i == 0 && last == null) || last != null;
			// Rows that continue the current run are skipped, so only the first row of each run is
			// checked against earlier runs.
			if (!current.equals(last)) {
				// When the preference allows repeated ids, runs are still recorded but never
				// rejected.
				if (!(repetitiveSequenceIdAllowed())) {
					if (idsOfCassettes.contains(current)) {
						return repetetive_sequence_id_observed() + "id: " + current;
					}
				}
				idsOfCassettes.add(current);
			}
			
			last = current;
		}
		
		return null;
	}
	
	public static final String SEQ_TAG = "[sid]";

    public static final String DEFAULT_SEQUENCE_ID_COL_NAME = "sid";

    static public void markColumnAsSequenceId(DataSet data, int column) throws ExceptionGarveren {
        String explanation = SequenceDescription.explainWhyColumnCannotBeSequenceId(data, column);
        if (explanation != null) {
            throw new ExceptionGarveren(explanation);
        }
        
        if (data != null 
            && data.getNumberOfColumns() > 0
            && column >= 0) {
        	
            // At most one column carries the tag. An existing mark is stripped first, so
            // re-marking the same column does not double the prefix, and the lookup below finds
            // the new column.
            int cassetteColumn = getSequenceIDIndex(data);
            if (cassetteColumn >= 0) {
                // already marked, unmark:
                data.setColumnName(cassetteColumn, data.getColumnName(cassetteColumn).substring(SEQ_TAG.length()));
            }
            assert getSequenceIDIndex(data) == -1;    
            // A column without a name gets the default name, because the tag alone is not found.
            String name = data.getColumnName(column);
            data.setColumnName(column, SEQ_TAG + ("".equals(name) ? DEFAULT_SEQUENCE_ID_COL_NAME : name));
            assert getSequenceIDIndex(data) == column;    
        }
    }
    
    static public boolean sequenceIdIsSet(DataSet data) throws ExceptionGarveren {
        return getSequenceIDIndex(data) >= 0;
    }

    /**
     * Get the index of the column representing the sequence id.
     * @return the index of the column representing the sequence id, or -1 if no column is marked as sequence id.
     * @throws ExceptionGarveren 
     */
    public static int getSequenceIDIndex(DataSet m) throws ExceptionGarveren {
    	assert m != null:"dataset was null";
    	int N = (int) m.getNumberOfColumns();


    	// the sequence id is marked in the name of the column
    	for (int i = 0; i < N; i++) {
    		String s = m.getColumnName(i);
    		if (s == null) {
    			// A null name is treated as empty, which never matches.
    			s = "";
    		}
    		// Only the leading "[" is escaped, which works because SEQ_TAG starts with it. The
    		// name must begin with "[sid]" and have at least one more character, so a name equal
    		// to the bare tag is not marked.
    		if (s.matches("^\\" + SEQ_TAG + ".+")) {
    			return i;
    		}
    	}

    	return -1;
    }

	/**
	 * Finds the shortest cassette length in the cassette list
	 * @param cassettes the cassettes.
	 * @return the shortest cassette length.
	 */
	public static long getShortest(List<SequenceDescription> cassettes) {
		long minLength = Integer.MAX_VALUE;
		if (cassettes == null || cassettes.size() == 0) {
			return -1;
		}

    	for (SequenceDescription c: cassettes) {
        	assert c.length() >= 0:"cassette has length";
    		minLength = Math.min(minLength, c.length());
    	}

    	return minLength;
	}
	
	
	/**
	 * Finds the mean length of cassettes in the cassette list
	 * @param cassettes the cassettes.
	 * @return the mean cassette length.
	 */
	public static double getMeanLength(List<SequenceDescription> cassettes) {
		long mean = 0;
		if (cassettes == null || cassettes.size() == 0) {
			return -1;
		}

    	for (SequenceDescription c: cassettes) {
        	assert c.length() >= 0:"cassette has length";
    		mean += c.length();
    	}

    	// The cast comes before the division, so lengths 2 and 3 give 2.5 rather than 2.
    	return (double) mean / cassettes.size();
	}	
	

	/**
	 * Finds the variance of cassettes' lengths in the cassette list
	 * @param cassettes the cassettes.
	 * @return the variance of cassette length.
	 */
	public static double getVarianceLength(List<SequenceDescription> cassettes) {
		if (cassettes == null || cassettes.size() == 0) {
			return -1;
		}

		double mean = getMeanLength(cassettes);

		double sumOfSquaredDerivates = 0;

    	for (SequenceDescription c: cassettes) {
        	assert c.length() >= 0:"cassette has length";
        	
        	double diff = mean - c.length();
        	
    		sumOfSquaredDerivates += (diff * diff);
    	}

    	// Divides by n, not n-1. For example, lengths 2 and 4 give mean 3 and variance 1.
    	return sumOfSquaredDerivates / cassettes.size();
	}	

    /**
     * Sequence ID of this sequence description.
     * @note if no sid is present, then the ID is null.
     */
    final public String id;

    /**
     * Dataitem index of the first element in the sequence.
     */
	final public long first;

	/**
	 * Dataitem index of the last element in the sequence.
	 */
	final public long last;
}
