package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * This class implements a spreadsheet structure.
 */
public class DataSet {
    /**
     * Native handle for this data set. Zero means deleted, and every native call goes through
     * thisPeer, which refuses a zero handle.
     */
    protected long dsPeer;
    /**
     * Kept only on the Java side. Mutators set it after their native call returns without
     * throwing, and saveAsCSV clears it.
     */
    private boolean modified = false;
    /**
     * Opaque to this class: it is stored and returned, never read or passed to native code.
     */
    private Object userData = null;

    /**
     * Create a new empty data set.
     * @throws ExceptionGarveren an error occurred.
     */
    public DataSet () throws ExceptionGarveren {
        // A zero handle from hNewDataSet is turned into an exception by the protected constructor
        // below.
        this (HAPI.nativeHAPI.hNewDataSet ());
    }

    protected DataSet (long newDSPeer) throws ExceptionGarveren {
        // No DataSet may hold a zero handle after construction. throwException is expected to
        // raise here, and the assert records that.
        if (newDSPeer == 0) {
            ExceptionGarveren.throwException ();
        }
        assert newDSPeer != 0;
        dsPeer = newDSPeer;
    }

    /**
     * Parse a spreadsheet in DSC (string) or CSV (file) format.
     * A source without a newline is taken as a file name.
     * @param source the string with contents of a dsc file or the name of a csv file.
     * The file is presumably saved by a spreadsheet application such as Excel or Gnumeric.
     * @param separator the separator is a comma for most programs. But in some European
     * countries a semicolon is used as separator. The character 0 is interpreted as the default
     * comma or semicolon as appropriate.
     * @param listener object to receive parse errors.
     * @throws ExceptionGarveren the file could not be opened.
     */
    public DataSet (String source, char separator, ParseListener listener) throws ExceptionGarveren {
        // The presence of a newline decides the mode. "data.csv" is treated as a file name, while
        // "a,b\n1,2" is parsed as content, so content without any newline is opened as a file. A
        // null source fails in indexOf before native code is reached.
        this (HAPI.nativeHAPI.hParseDataSet (source.indexOf ('\n') < 0, source, separator, listener));
    }

    /**
     * Delete data set.
     * Note that if this data set has been in a column of a domain cell,
     * it is removed from the domain.
     * @throws ExceptionGarveren the data set is not connected to a domain.
     */
    public void delete () throws ExceptionGarveren {
        // The handle is cleared only if throwException returns normally, so a failed delete leaves
        // this object alive. A second delete fails in thisPeer with ExceptionObjectNotAlive.
        ExceptionGarveren.throwException (HAPI.nativeHAPI.hDSDelete (thisPeer ()));
        dsPeer = 0;
        assert !isAlive ();
    }

    /**
     * Has the spreadsheet been modified?
     * @return true iff the spreadsheets has been modified after it was
     * created or read.
     * @throws ExceptionObjectNotAlive this data set is not alive.
     */
    public boolean isModified () throws ExceptionObjectNotAlive {
        // Called only for its liveness check, so a deleted set throws instead of reporting a stale
        // flag.
        thisPeer ();
        return modified;
    }    

    // Column and row information
    /**
     * Get the number of columns in this DataSet.
     * @return the number of columns in this DataSet.
     * @throws ExceptionGarveren native code throws an excectpion.
     */
    public long getNumberOfColumns () throws ExceptionGarveren {
        return TypePruner.pruneLong (HAPI.nativeHAPI.hDSGetNumberOfColumns (thisPeer ()));
    }

    /**
     * Get the number of rows in this DataSet.
     * @return the number of rows in this DataSet.
     * @throws ExceptionGarveren native code throws an exception.
     */
    public long getNumberOfRows () throws ExceptionGarveren {
        return TypePruner.pruneLong (HAPI.nativeHAPI.hDSGetNumberOfRows (thisPeer ()));
    }

    /**
     * Get data item in a spreadsheet.
     * @param rowNumber The row number, counted from zero.
     * @param columnNumber The column number, counted from zero.
     * @return the string at the specified position.
     * @throws ExceptionGarveren either the row or the column is out of range or something is wrong with the native code
     */
    public String getDataItem (long rowNumber, long columnNumber) throws ExceptionGarveren {
        // Errors from the native getter are reported through ExceptionGarveren.check, not a status
        // code.
        return ExceptionGarveren.check (
            HAPI.nativeHAPI.hDSGetDataItem (thisPeer (),
                                            TypePruner.pruneNative (rowNumber),
                                            TypePruner.pruneNative (columnNumber)));
    }
    
    /**
     * Set data item in a data set.
     * @param rowNumber the number of the row to be updated.
     * @param columnNumber the number of the column to be updated.
     * @param value the new value.
     * @throws ExceptionGarveren value already exists, and is not the same.
     */
    public void setDataItem (long rowNumber, long columnNumber, String value) throws ExceptionGarveren {
        ExceptionGarveren.throwException (HAPI.nativeHAPI.hDSSetDataItem (thisPeer (),
                                                                       TypePruner.pruneNative (rowNumber),
                                                                       TypePruner.pruneNative (columnNumber),
                                                                       value));
        // Set only after the native call returned without throwing, so a rejected value leaves the
        // flag unchanged.
        modified = true;
    }

    /**
     * Count number of cells in a column with specified value.
     * @param columnNumber the number of the column.
     * @param value the value to look for.
     * @return the number of cells in the column specified with matching value.
     * @throws ExceptionGarveren the column is out of range.
     */
    public long countData (long columnNumber, String value) throws ExceptionGarveren {
        long result = HAPI.nativeHAPI.hDSCountData (thisPeer (),
                                                    TypePruner.pruneNative (columnNumber),
                                                    value);
        // A negative result is the native error signal. Zero is a valid count.
        if (result < 0) {
            ExceptionGarveren.throwException ();
        }
        assert result >= 0;
        return TypePruner.pruneLong (result);
    }

    /**
     * Find first row in a column with specified value.
     * @param columnNumber the number of the column.
     * @param startRow the number of the row to start the search from.
     * @param value the value to look for.
     * @return the number of the row, or -1 if not found.
     * @throws ExceptionGarveren native code throws an exception.
     */
    public long findRow (long columnNumber, long startRow, String value) throws ExceptionGarveren {
        long result =  HAPI.nativeHAPI.hDSFindRow (thisPeer (),
                                                   TypePruner.pruneNative (columnNumber),
                                                   TypePruner.pruneNative (startRow),
                                                   value);
        // Any negative result is handed to throwException before the return.
        if (result < 0) {
            ExceptionGarveren.throwException ();
        }
        return TypePruner.pruneLong (result);
    }

    /**
     * Get a column name in a data set.
     * @param columnNumber the number of the column to get.
     * @return the column name.
     * @throws ExceptionGarveren native code throws an exception.
     */
    public String getColumnName (long columnNumber) throws ExceptionGarveren {
        return ExceptionGarveren.check (
            HAPI.nativeHAPI.hDSGetColumnName (thisPeer (),
                                              TypePruner.pruneNative (columnNumber)));
    }
    
    /**
     * Set column name in a data set.
     * @param columnNumber the number of the column to be named.
     * @param columnName the column name.
     * @throws ExceptionGarveren native code throws an exception.
     */
    public void setColumnName (long columnNumber, String columnName) throws ExceptionGarveren {
        ExceptionGarveren.throwException (
            HAPI.nativeHAPI.hDSSetColumnName (thisPeer (),
                                              TypePruner.pruneNative (columnNumber),
                                              columnName));
        modified = true;
    }

    /**
     * Query if this data set is alive.
     * Deleted data sets are not alive.
     * @return true if this data set is alive.
     */
    public boolean isAlive () {
        // This never throws, so callers can test it before calling members that do.
        return dsPeer != 0;
    }
    
    /**
     * Every native call obtains the handle here, so use after delete fails with
     * ExceptionObjectNotAlive before native code sees a zero handle.
     */
    private long thisPeer () throws ExceptionObjectNotAlive {
        if (dsPeer == 0) {
            throw new ExceptionObjectNotAlive ();
        }
        return dsPeer;
    }

    /**
     * Get the native peer pointer from the data set.
     * @param d the data set.
     * @return the native peer pointer.
     * @throws ExceptionGarveren the object is null or not alive.
     * <b>For internal use only!</b>
     */
    protected static long getDSPeer (DataSet d) throws ExceptionGarveren {
        // Used when a DataSet is an argument rather than the receiver. A null argument raises
        // ExceptionUsage, and a deleted one raises ExceptionArgumentNotAlive instead of
        // ExceptionObjectNotAlive.
        if (d == null) {
            throw new ExceptionUsage ("Argument is 'null'");
        }
        if (d.dsPeer == 0) {
            throw new ExceptionArgumentNotAlive ();
        }
        return d.dsPeer;
    }

    /**
     * Add a column.
     * @param columnName the name of the column.
     * @return the number of the added column.
     * @throws ExceptionGarveren the column already exists.
     */
    public long newColumn (String columnName) throws ExceptionGarveren {
        long result =
            HAPI.nativeHAPI.hDSNewColumn (thisPeer (), columnName);
        // A non-negative result is the index of the new column. A negative one is the error
        // signal.
        if (result < 0) {
            ExceptionGarveren.throwException ();
        }
        assert result >= 0;
        modified = true;
        return TypePruner.pruneLong (result);
    }

    /**
     * Add a row.
     * @return the number of the added row.
     * @throws ExceptionGarveren an error ocurred.
     */
    public long newRow () throws ExceptionGarveren {
        long result =
            HAPI.nativeHAPI.hDSNewRow (thisPeer ());
        // A non-negative result is the index of the new row. A negative one is the error signal.
        if (result < 0) {
            ExceptionGarveren.throwException ();
        }
        assert result >= 0;
        modified = true;
        return TypePruner.pruneLong (result);
    }

    /**
     * Move a column to a new position.
     * @param sourceIndex the position of the column to be moved.
     * @param targetIndex the new position of the column.
     * @throws ExceptionGarveren move failed.
     */
    public void moveColumn (long sourceIndex, long targetIndex) throws ExceptionGarveren {
	ExceptionGarveren.throwException (HAPI.nativeHAPI.hDSMoveColumn (thisPeer (),
                                                                      TypePruner.pruneNative (sourceIndex),
                                                                      TypePruner.pruneNative (targetIndex)));
	// Set only after the native move returned without throwing.
	modified = true;
    }

    /**
     * Move a row to a new position.
     * @param sourceIndex the position of the row to be moved.
     * @param targetIndex the new position of the row.
     * @throws ExceptionGarveren move failed.
     */
    public void moveRow (long sourceIndex, long targetIndex) throws ExceptionGarveren {
	ExceptionGarveren.throwException (HAPI.nativeHAPI.hDSMoveRow (thisPeer (),
                                                                   TypePruner.pruneNative (sourceIndex),
                                                                   TypePruner.pruneNative (targetIndex)));
	modified = true;
    }

    /**
     * Copy a column to a new position.
     * @param sourceIndex the position of the column to be copied.
     * @param targetIndex the new position of the column.
     * @throws ExceptionGarveren copy failed.
     */
    public void copyColumn (long sourceIndex, long targetIndex) throws ExceptionGarveren {
	ExceptionGarveren.throwException (HAPI.nativeHAPI.hDSCopyColumn (thisPeer (),
                                                                      TypePruner.pruneNative (sourceIndex),
                                                                      TypePruner.pruneNative (targetIndex)));
	// Set only after the native copy returned without throwing.
	modified = true;
    }

    /**
     * Shift the data of a column.
     * @param sourceIndex column number.
     * @param targetIndex position to shift to.
     * @throws ExceptionGarveren shift failed.
     */
    public void ShiftColumnData (long sourceIndex, long targetIndex) throws ExceptionGarveren {
	ExceptionGarveren.throwException (HAPI.nativeHAPI.hDSShiftColumnData (thisPeer (),
                                                                           TypePruner.pruneNative (sourceIndex),
                                                                           TypePruner.pruneNative (targetIndex)));
	modified = true;
    }

    /**
     * Remove a column.
     * @param index the zero-based index of the column to be removed.
     * @throws ExceptionGarveren removal failed.
     */
    public void deleteColumn (long index) throws ExceptionGarveren {
        ExceptionGarveren.throwException (HAPI.nativeHAPI.hDSDeleteColumn (thisPeer (),
                                                                        TypePruner.pruneNative (index)));
        // Set only after the native removal returned without throwing.
        modified = true;
    }

    /**
     * Remove a row.
     * @param index the zero-based index of the row to be removed.
     * @throws ExceptionGarveren removal failed.
     */
    public void deleteRow (long index) throws ExceptionGarveren {
        ExceptionGarveren.throwException (HAPI.nativeHAPI.hDSDeleteRow (thisPeer (),
                                                                     TypePruner.pruneNative (index)));
        modified = true;
    }

    /**
     * Are all non-blank entries in a specified column numbers?
     * @param index the number of the column to be queried.
     * @return true if all non-blank values of the queried column are numbers.
     * @throws ExceptionGarveren the column is out of range.
     */
    public boolean columnDataAreNumbers (long index) throws ExceptionGarveren {	
        // A boolean cannot carry an error, so pending native errors are checked separately on the
        // next line.
        boolean result =
            HAPI.nativeHAPI.hDSColumnDataAreNumbers (thisPeer (), TypePruner.pruneNative (index));
        // This must follow the native call. The result is returned only if throwException does not
        // raise, so an out-of-range column never yields a plain false.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Are all non-blank entries in a specified column intervals?
     * @param index the column number to look at.
     * @return true if all non-blank values of the queried column is of the form
     * [a;b) or (a;b].
     * @throws ExceptionGarveren the column is out of range.
     */
    public boolean columnDataAreIntervals (long index) throws ExceptionGarveren {	
        boolean result =
            HAPI.nativeHAPI.hDSColumnDataAreIntervals (thisPeer (), TypePruner.pruneNative (index));
        // As in columnDataAreNumbers, the error check must come after the native call and before
        // the result is returned.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Is a specified column empty?
     * @param index the column number.
     * @return true if all values of the queried column is blank or if the
     * column contains only one non-blank value, then that value must be "Unknown".
     * @throws ExceptionGarveren the column is out of range.
     */
    public boolean columnIsEmpty (long index) throws ExceptionGarveren {	
        boolean result =
            HAPI.nativeHAPI.hDSColumnIsEmpty (thisPeer (), TypePruner.pruneNative (index));
        // As in columnDataAreNumbers, the error check must come after the native call and before
        // the result is returned.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Get a number of distinct values in a column.
     * @param columnNumber the column to get distinct values from.
     * @return an array of all those values in the specified column which are not considered blank.
     * Blank values are ignored. In particular, the NaN value is not included in the result.
     * @throws ExceptionGarveren column is out of range.
     */
    public String[] getDistinctValues (long columnNumber) throws ExceptionGarveren {
        String [] result =
            HAPI.nativeHAPI.hDSGetDistinctValues (thisPeer (),
                                                  TypePruner.pruneNative (columnNumber));
        // A null array is the failure signal. A non-null array, even an empty one, is returned as
        // is.
        if (result == null) {
            ExceptionGarveren.throwException ();
        }
        assert (result != null);
        return result;
    }

    /**
     * Create an array of numbers from the given column.
     * @param columnNumber the column to extract numbers from.
     * @param missing all non-numbers are replaced by this value.
     * @return an array of doubles parsed from the column. Non-numbers are
     * replaced by the 'missing' argument.
     * @throws ExceptionGarveren column is out of range.
     */
    public double [] getNumbers (long columnNumber, double missing) throws ExceptionGarveren {
        double [] result =
            HAPI.nativeHAPI.hDSGetNumbers (thisPeer (),
                                           TypePruner.pruneNative (columnNumber),
                                           missing);
        // A null array is the failure signal. Non-numbers were already replaced by missing in
        // native code.
        if (result == null) {
            ExceptionGarveren.throwException ();
        }
        assert (result != null);
        return result;
    }

    /**
     * Discretize the values in a column.
     * Takes a spreadsheet column containing either numbers, intervals, or a combination of them, 
     * and splits the numeric range into automatically computed intervals.
     * If a method is chosen so that the maximal number of discretization intervals exceeds
     * MaxDiscretizationLevels, then MaxDiscretizationLevels + 1 is used as the maximal number
     * of discretization intervals.
     * Numbers and intervals, which are found on the spreadsheet column, are ignored during
     * computation of the intervals.
     * @param columnNumber the column containing the values to discretize.
     * @param method the discretization method to use.
     * @return an array of doubles describing the intervals.
     * @throws ExceptionGarveren column is out of range.
     */
    public double [] discretizeColumn (long columnNumber, int method) throws ExceptionGarveren {
        // The method code is narrowed with pruneNative like the column number before it reaches
        // native code.
        double [] result =
            HAPI.nativeHAPI.hDSDiscretizeColumn (thisPeer (),
                                                 TypePruner.pruneNative (columnNumber),
                                                 TypePruner.pruneNative (method));
        // A null array is the failure signal, as in getDistinctValues.
        if (result == null) {
            ExceptionGarveren.throwException ();
        }
        assert (result != null);
        return result;
    }

    /**
     * Compute an array of divisions (cutpoints) for use in a call to applyDiscretization. 
     * @param predictorColumn the colunm containing the predictor variable.
     * @param responseColumn the column containing the response variable.
     * @return an array of doubles describing the divisions computed.
     * @throws ExceptionGarveren column is out of range.
     */
    public double [] computeIEMIntervals (long predictorColumn, long responseColumn) throws ExceptionGarveren {
        // The returned divisions are meant to be passed to applyDiscretization.
        double [] result = HAPI.nativeHAPI.
            hDSComputeIEMIntervals (thisPeer (),
                                    TypePruner.pruneNative (predictorColumn),
                                    TypePruner.pruneNative (responseColumn));
        // A null array is the failure signal, as in getDistinctValues.
        if (result == null) {
            ExceptionGarveren.throwException ();
        }
        assert (result != null);
        return result;
    }

    /**
     * Compute the statistical mean of a numeric column.
     * @param column column number.
     * @return the mean value.
     * @throws ExceptionGarveren not a numeric column or the column is out of range.
     */
    public double computeMean (long column) throws ExceptionGarveren {
        double result =
            HAPI.nativeHAPI.hDSComputeMean (thisPeer (), TypePruner.pruneNative (column));
        // A double cannot carry an error, so the pending native error is checked after the call.
        // The same order holds in the other compute methods below.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Compute the statistical variance of a numeric column.
     * @param column column number.
     * @return the variance value.
     * @throws ExceptionGarveren not a numeric column or the column is out of range.
     */
    public double computeVariance (long column) throws ExceptionGarveren {
        double result =
            HAPI.nativeHAPI.hDSComputeVariance (thisPeer (), TypePruner.pruneNative (column));
        // Same order as computeMean: native call first, then the error check, then the return.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Compute the statistical kurtosis of a numeric column.
     * @param column column number.
     * @return the kurtosis value.
     * @throws ExceptionGarveren not a numeric column or the column is out of range.
     */
    public double computeKurtosis (long column) throws ExceptionGarveren {
        double result =
            HAPI.nativeHAPI.hDSComputeKurtosis (thisPeer (), TypePruner.pruneNative (column));
        // Same order as computeMean: native call first, then the error check, then the return.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Compute the statistical skewness of a numeric column.
     * @param column column number.
     * @return the skewness value.
     * @throws ExceptionGarveren not a numeric column or the column is out of range.
     */
    public double computeSkewness (long column) throws ExceptionGarveren {
        double result =
            HAPI.nativeHAPI.hDSComputeSkewness (thisPeer (), TypePruner.pruneNative (column));
        // Same order as computeMean: native call first, then the error check, then the return.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Compute the "mean absolute error" of two numeric columns.
     * @param column column number.
     * @param referenceColumn column number.
     * @return the mean absolute error value.
     * @throws ExceptionGarveren not numeric columns or the columns are out of range.
     */
    public double computeMeanAbsoluteError (long column, long referenceColumn) throws ExceptionGarveren {
        double result =
            HAPI.nativeHAPI.hDSComputeMeanAbsoluteError (thisPeer (),
                                                         TypePruner.pruneNative (column),
                                                         TypePruner.pruneNative (referenceColumn));
        // Both column numbers are checked by native code. Any error surfaces here, after the call.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Compute the "mean absolute percentage error" of two numeric columns.
     * @param column column number.
     * @param referenceColumn column number.
     * @return the mean absolute percentage error value.
     * @throws ExceptionGarveren not numeric columns or the columns are out of range.
     */
    public double computeMeanAbsolutePercentageError (long column, long referenceColumn) throws ExceptionGarveren {
        double result =
            HAPI.nativeHAPI.hDSComputeMeanAbsolutePercentageError (thisPeer (),
                                                                   TypePruner.pruneNative (column),
                                                                   TypePruner.pruneNative (referenceColumn));
        // Both column numbers are checked by native code. Any error surfaces here, after the call.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Compute the "mean absolute scaled error" of two numeric columns.
     * @param column column number.
     * @param referenceColumn column number.
     * @return the mean absolute scaled error value.
     * @throws ExceptionGarveren not numeric columns or the columns are out of range.
     */
    public double computeMeanAbsoluteScaledError (long column, long referenceColumn) throws ExceptionGarveren {
        double result =
            HAPI.nativeHAPI.hDSComputeMeanAbsoluteScaledError (thisPeer (),
                                                               TypePruner.pruneNative (column),
                                                               TypePruner.pruneNative (referenceColumn));
        // Both column numbers are checked by native code. Any error surfaces here, after the call.
        ExceptionGarveren.throwException ();
        return result;
    }

    /**
     * Apply discretization to a spreadsheet along a specified column.
     * @param columnNumber on which to apply the discretization.
     * @param discretization a column vector describing the new discretization of the ranked states. States with ranks 0, 1, .. constitute
     * discretizations value numbers 0, 1, ... respectively.
     * @throws ExceptionGarveren column is out of range. 
     */
    public void applyDiscretization (long columnNumber, double [] discretization) throws ExceptionGarveren {
        ExceptionGarveren.throwException (
            HAPI.nativeHAPI.hDSApplyDiscretization (thisPeer (),
                                                    TypePruner.pruneNative (columnNumber),
                                                    discretization));
        // Set only after the native discretization returned without throwing.
        modified = true;
    }

    /**
     * Replace values along a spreadsheet column.
     * @param columnNumber on which to replace values.
     * @param from the value whose occurrences are to be replaced.
     * @param to the replacement for those occurrences.
     * @throws ExceptionGarveren column is out of range.
     */
    public void replaceValues (long columnNumber, String from, String to) throws ExceptionGarveren {
        ExceptionGarveren.throwException (
            HAPI.nativeHAPI.hDSReplaceValues (thisPeer (),
                                              TypePruner.pruneNative (columnNumber),
                                              from, to));
        // Set only after the native replacement returned without throwing.
        modified = true;
    }

    /**
     * Sort the rows of this spreadsheet according to the string values of the
     * given column.
     * @param columnNumber on which to sort.
     * @throws ExceptionGarveren column is out of range.
     */
    public void sortRows (long columnNumber) throws ExceptionGarveren {
        ExceptionGarveren.throwException (
            HAPI.nativeHAPI.hDSSortRows (thisPeer (), TypePruner.pruneNative (columnNumber)));
        // Set only after the native sort returned without throwing.
        modified = true;
    }

    /**
     * Sort the rows of this spreadsheet according to the numeric values of the
     * given column. Non-numeric values are ignored.
     * @param columnNumber on which to sort.
     * @param ascending define direction.
     * @throws ExceptionGarveren column is out of range.
     */
    public void sortRowsNumerically (long columnNumber, boolean ascending) throws ExceptionGarveren {
        ExceptionGarveren.throwException (
            HAPI.nativeHAPI.hDSSortRowsNumerically (thisPeer (),
                                                    TypePruner.pruneNative (columnNumber),
                                                    ascending));
        // Set only after the native sort returned without throwing.
        modified = true;
    }

    /**
     * Save the spreadsheet as a CSV (comma/semicolon separated values;
     * e.g. as produced by Microsoft Excel) file, using the specified
     * separator character.
     * @param fileName the file to save in.
     * @param separator the separator.
     * @throws ExceptionGarveren native code throws an exception.
     */
    public void saveAsCSV (String fileName, char separator) throws ExceptionGarveren {
        ExceptionGarveren.throwException (HAPI.nativeHAPI.hDSSave (thisPeer (), fileName, separator));
        // Cleared only after the file was written without an exception. A failed save keeps the
        // set marked as modified.
        modified = false;
    }

    /**
     * Format as a string in CSV (as produced by Microsoft Excel) format.
     * @param separator the separator.
     * @return the string.
     * @throws ExceptionGarveren native code throws an exception.
     */
    public String toCSVString (char separator) throws ExceptionGarveren {
        // Producing a string is not a save, so the modified flag is left as it is.
        return ExceptionGarveren.check (HAPI.nativeHAPI.hDSToCSVString (thisPeer (), separator));
    }

    /**
     * Get user data. 
     * <b>For internal use only!</b>
     */
    public Object getUserData () {
        // No liveness check, so this still works after delete.
        return userData;
    }

    /**
     * Set user data. 
     * <b>For internal use only!</b>
     */
    public void setUserData (Object o) {
        // No liveness check, so this still works after delete.
        userData = o;
    }
}
