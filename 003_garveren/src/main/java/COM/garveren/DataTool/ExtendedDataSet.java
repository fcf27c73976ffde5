/*
 * Extends the DataSet with row and column helpers, a column-name search, per-column cell prefixes,
 * an optional decimal format and a fixed-width text rendering. Reads through getDataItem return
 * the stored string with the column's prefix in front, reformatted when a format is set and the
 * result parses as a double; getStoredDataItem bypasses both. The copy constructor and
 * getProjection rebuild a dataset from stored values and carry over separator, format and
 * prefixes.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

  /* A dataset with helper methods for adding rows and columns, per-column
   * cell prefixes, decimal formatting and fixed-width text output.
   */
public class ExtendedDataSet extends DataSet {
    
    public static final String DEFAULTCOLSEP = " | " ;
    
    /**
     * Separator appended after every rendered cell in toString, the last cell of each line
     * included.
     */
    private String colSep = DEFAULTCOLSEP ;
    
    /**
     * Maps a column index to text put in front of each of that column's cells when read through
     * getDataItem; a later put for the same column replaces the earlier prefix.
     */
    private HashMap<Integer,String> columnCellPrefixes = new HashMap<Integer,String>();
    
    public void addColumnCellPrefix(int column, String prefix)
    {
        assert(columnCellPrefixes != null) ;
        columnCellPrefixes.put(column, prefix) ;
    }

    /**
     * Null means cells are returned unformatted.
     */
    private DecimalFormat decformat = null ;
    
    /**
     * toString measures column width over at most this many rows, so longer cells further down are
     * cut to the width.
     */
    private static final int ROWSTOANALYZE = 200 ;
    private static final int MINCOLWITH = 3 ;
        
    public void setDecimalFormat(DecimalFormat decf)
    {
        this.decformat = decf ;
    }
    
    public void setColSep(String colSep)
    {
        this.colSep = colSep ;
    }
    

    /* Returns an array containing the indices of the columns whose
     * name contains the given substring.
     */
    public long[] getColumnsContaining(String containstring) throws ExceptionGarveren
    {
       
        // First pass marks and counts matching columns so the result can be sized exactly; an
        // empty substring matches every column, since indexOf returns 0 for it.
        boolean[] boolColumnContain = new boolean[(int)this.getNumberOfColumns()] ;
        int nrofhit = 0 ; 
        for (int i =0 ; i < this.getNumberOfColumns() ; i ++) {
            assert(!boolColumnContain[i]) ;
            if ((this.getColumnName(i)).indexOf(containstring) >= 0) {
                boolColumnContain[i] = true; 
                nrofhit++ ;
            }
        }
        long[] columnsWithHit = new long[nrofhit] ;
        nrofhit = 0;
        // Second pass copies marked indices in ascending order; e.g. names a, ab, b searched for
        // "a" give {0, 1}.
        for (int i = 0 ; i < this.getNumberOfColumns () ; i ++) {
            if (boolColumnContain[i]) {
                columnsWithHit[nrofhit] = i ;
                nrofhit ++ ;
            }
        }
        return columnsWithHit;
    }
    
    public ExtendedDataSet () throws ExceptionGarveren {
        super();
    }
    
    
    public ExtendedDataSet (DataSet copy) throws ExceptionGarveren {
        super();
        long rows =  copy.getNumberOfRows() ;
        long cols =  copy.getNumberOfColumns();
        for (long col = 0 ; col < cols ; col ++) {
            this.newColumn(copy.getColumnName(col));
        }
        for(long row = 0 ; row < rows ; row ++ ) {
            long nextrow = this.newRow() ;
            // A fresh set's newRow is expected to hand out 0, 1, 2, ... so copied rows keep their
            // indices.
            assert(nextrow == row);
            for (long col = 0 ; col < cols ; col ++ )
            {
                // When copy is an ExtendedDataSet, its stored values are read without its prefixes
                // and decimal formatting.
                this.setDataItem(row,col,(copy instanceof ExtendedDataSet)
                        ? ((ExtendedDataSet)copy).getStoredDataItem(row, col)
                        : copy.getDataItem(row, col));
            }
        }
        // If we were exteneded - take over the structural attributes here
        // - the rest follows along.
        if (copy instanceof ExtendedDataSet) {
            ExtendedDataSet copyext = ((ExtendedDataSet)copy) ;
            this.colSep = copyext.colSep;
            this.decformat = copyext.decformat;
            // copy the per-column cell prefixes
            if (copyext.columnCellPrefixes != null && copyext.columnCellPrefixes.keySet().size() > 0)
            {
                for (Integer col : copyext.columnCellPrefixes.keySet())
                {
                    this.columnCellPrefixes.put(col, copyext.columnCellPrefixes.get(col));
                }
            }
        }
            
    }

    /**
     * Returns the first new column's index, assuming newColumn hands out consecutive indices: with
     * four existing columns and three names, last is 6 and 6 + 1 - 3 gives 4; with no names the
     * result is 1.
     */
    public long addColumns(String... theNames) throws ExceptionGarveren
    {
        long last=0,ncolumns=0 ;
        for (String n : theNames) {
            last = this.newColumn(n);
            ncolumns ++ ;
        }
        assert(this.getNumberOfColumns() >= theNames.length);
        return last + 1 - ncolumns; // index of the first added column
    }

    public void addColumn(long rowi, long column, List<String> newvalues) throws ExceptionGarveren
    {
        // Writes the values down one column, starting at row rowi and moving one row per value.
        for (String s : newvalues)
            this.setDataItem(rowi++, column, s);
    }
    public void addRow(String... values) throws ExceptionGarveren
    {
        // One value per column, in column order; the count is checked only when assertions are
        // enabled.
        assert(getNumberOfColumns() == values.length);
        long nextrow = this.newRow();
        long i = 0; 
        for (String v : values)
        {
             this.setDataItem(nextrow, i++, v) ;
        }
    }
    
    public void addRowOfPrimitives(double[] values) throws ExceptionGarveren
    {
        assert(getNumberOfColumns() == values.length);
        long nextrow = this.newRow();
        long i = 0; 
        for (double v : values)
        {
             this.setDataItem(nextrow, i++, String.valueOf(v)) ;
        }
    }

    public void addRowOfPrimitives(int[] values) throws ExceptionGarveren
    {
        assert(getNumberOfColumns() == values.length);
        long nextrow = this.newRow();
        long i = 0; 
        for (int v : values)
        {
             this.setDataItem(nextrow, i++, String.valueOf(v)) ;
        }
    }

    public void addRowOfPrimitives(long[] values) throws ExceptionGarveren
    {
        assert(getNumberOfColumns() == values.length);
        long nextrow = this.newRow();
        long i = 0; 
        for (long v : values)
        {
             this.setDataItem(nextrow, i++, String.valueOf(v)) ;
        }
    }
    
    public void addRowOfPrimitives(char[] values) throws ExceptionGarveren
    {
        assert(getNumberOfColumns() == values.length);
        long nextrow = this.newRow();
        long i = 0; 
        for (char v : values)
        {
             this.setDataItem(nextrow, i++, String.valueOf(v)) ;
        }
    }

    
    /**
     * Unlike the typed variants, no count is checked; each value goes through String.valueOf, so a
     * null element is stored as the text "null".
     */
    public void addRow(Object... values) throws ExceptionGarveren
    {
        long nextrow = this.newRow();
        long i = 0; 
        for (Object v : values)
        {
             this.setDataItem(nextrow, i++, String.valueOf(v)) ;
        }
    }

    /**
     * Keys are column names and values come through getDataItem, so prefixes and formatting apply;
     * when two columns share a name the later one wins.
     */
    public HashMap<String,String> getRow(int row) throws ExceptionGarveren 
    {
        assert(row < this.getNumberOfRows()) ;
        HashMap<String,String> res = new HashMap<String,String>() ;
        long ncolumns = this.getNumberOfColumns();
        for (long col = 0 ; col < ncolumns ; col ++ )
        {
            res.put(this.getColumnName(col) ,this.getDataItem(row,col));
        }
        return res ;
    }

    /**
     * Returns the first column whose name equals name, or -1 when name is null or no column
     * matches.
     */
    public long getColumnIndex(String name) throws ExceptionGarveren
    {
        if (name == null) return -1 ;
        for (long col = 0 ; col < this.getNumberOfColumns(); col++)
        {
            if (name.equals(this.getColumnName(col)))
            {
                return col ;
            }
        }
        return -1 ;
    }
    
    /** Renders the dataset as a fixed-width text table, with the column
     *  names as the first line.
     */
    @Override
    public String toString() {
        // First get the maximum length of each cell ...
        String out= "" ; 
        StringBuilder tmp = new StringBuilder() ;
        // If a read fails, the error is reported and the text built so far is returned.
        try {
            int[] width = new int[(int)this.getNumberOfColumns()] ;
            for (long col = 0 ; col  < this.getNumberOfColumns() ; col++)
            {
                width[(int)col] = getLongestString(col) ;
                out+= getFixedWidthString(tmp, width[(int)col], this.getColumnName(col)) +this.colSep ;
            }
            out += "\n";
            
            for (long row = 0 ; row < this.getNumberOfRows() ;  row++ )
            { 
                for (long col = 0 ; col  < this.getNumberOfColumns() ; col++)
                {
                    out+= getFixedWidthString(tmp, width[(int)col], this.getDataItem(row, col)) +this.colSep ;
                }
                out += "\n" ;
            }
        } 
        catch (ExceptionGarveren ex) 
        {
            DataToolTestRunner.errOut("ERROR WHEN TRYING TO toString dataset:" + "\n" + ex);
        }
        return out ;
    }
    
    public String get(int row, String column) throws ExceptionGarveren
    {
        return this.getDataItem(row, DataMatrix.getColumnByName(this, column));
    }
    
    /**
     * Cuts src to width characters or pads it with spaces; null counts as empty, and the builder
     * is cleared so one buffer serves every cell, e.g. width 5 turns "abcdefg" into "abcde".
     */
    private String getFixedWidthString(StringBuilder tmp, int width, String src)
    {
        int i = 0 ;
        tmp.setLength(0);
        if (src != null) {
            for (; i < width && i < src.length() ; i++)
            {
                tmp.append(src.charAt(i));
            }
        }
        for (; i < width  ; i++)
        {
            tmp.append(" ");
        }
        return tmp.toString() ;
    }
    
    @Override
    public String getDataItem(long row, long column) throws ExceptionGarveren {
        String itm = super.getDataItem(row, column);
        // Here insert a check for per-column prefix handling ... 
        String prefix = this.columnCellPrefixes.get((int) column) ;
        if (prefix == null) prefix = "" ;
        // The prefix is added before parsing, so a prefix such as "$" makes the parse fail and the
        // prefixed text is returned as is, while "3.14159" with a 0.00 pattern becomes "3.14".
        itm = prefix + itm;
        // Lastly try to format ...
        if (this.decformat != null) {
            try {
                double toformatdouble = Double.parseDouble(itm);
                itm =decformat.format(toformatdouble);
            } catch (NumberFormatException nfe)
            {
                // ignore
            } 
        }
        return itm;
    }

    /**
     * Raw stored value without prefix or format, used by the copy constructor so a copied prefix
     * is not applied a second time.
     */
    private String getStoredDataItem(long row, long column) throws ExceptionGarveren
    {
        return super.getDataItem(row, column);
    }

    /**
     * Width is the longest of the column name and the first rows' displayed values, at least
     * MINCOLWITH; e.g. name "id" with cells "7" and "12" gives max(2, 1, 2) = 2, raised to 3.
     */
    private int getLongestString(long col)  throws ExceptionGarveren
    {
        int maxlength = 0 ;
        if (this.getColumnName(col) != null)
        {
            maxlength = this.getColumnName(col).length() ;
        }
        long stopsearch = Math.min(
                this.getNumberOfRows(), 
                ROWSTOANALYZE);
        for (int i = 0 ; i < stopsearch ; i ++)
        {
           maxlength = Math.max(
                maxlength, 
                (this.getDataItem(i, col)==null?0:this.getDataItem(i, col).length()));
        }
        maxlength = Math.max(maxlength, MINCOLWITH);
        
        return maxlength ;
    }
    
    public ExtendedDataSet getProjection(List<String> targetnames) throws ExceptionGarveren
    {
        ExtendedDataSet res = new ExtendedDataSet(this);
        // Walks from the last column down so a deletion doesn't shift indices still to be visited;
        // kept columns stay in dataset order, and target names with no column are ignored.
        for (long col = res.getNumberOfColumns() -1 ; col >= 0 ; col -- )
        {
            if (!targetnames.contains(res.getColumnName(col)))
            {
                res.deleteColumn(col);
            }
        }
        return res ;
    }
}
