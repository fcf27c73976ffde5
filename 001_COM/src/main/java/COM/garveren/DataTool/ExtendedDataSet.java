/*
 * Extends the base DataSet with text-oriented building and display. Rows and columns can be added
 * from delimited strings, string arrays or primitive arrays, and toString renders the table as
 * separator-joined lines, optionally padded to per-column widths. Reads through getDataItem are
 * decorated: a per-column prefix is prepended and, when a DecimalFormat is set, numeric text is
 * reformatted, while getRawDataItem returns the stored value. The copy constructor and
 * getProjection build new sets from raw values and carry the prefixes and format along as
 * settings, and dropColumnCellPrefix keeps prefix keys aligned with column indices after a
 * deletion.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ParseListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExtendedDataSet extends DataSet {
	 /**
	  * Default for colSep; toString writes it between columns but not after the last one.
	  */
	 public static final String DEFAULTCOLSEP=" | ";
	   private String colSep =DEFAULTCOLSEP;
	   /**
	    * When true, toString pads or cuts each cell to the column width from getLongestString;
	    * when false, values are written as they are.
	    */
	   private boolean humanReadableMode = true;
	   private boolean printColHeaders=true;
	   /**
	    * Maps a column index to text prepended to every non-null cell that getDataItem returns for
	    * that column; keys are plain indices, so they have to be shifted when columns are removed.
	    */
	   private HashMap<Integer,String> columnCellPrefixes = new HashMap<Integer, String>();
	   /**
	    * Null means no number formatting is applied in getDataItem.
	    */
	   private DecimalFormat decformat=null;


	   public void setHumanReadable(boolean humanReadableMode) {
	     this.humanReadableMode=humanReadableMode;
	   }

	   public void setPrintColHeaders(boolean printColHeaders) {
	     this.printColHeaders=printColHeaders;
	   }

	   public void addColumnCellPrefix(int column,String prefix) {
		   assert(columnCellPrefixes!=null);
	      columnCellPrefixes.put(column,prefix);
	   }
	   
	   public void setDecimalFormat(DecimalFormat decformat) {
	      this.decformat=decformat;
	   }
	   public void setColSep(String colSep) {
	      this.colSep = colSep;
	   }

	      /**
	       * Returns, in ascending order, the indices of all columns whose name contains text; an
	       * empty text matches every column. A first pass marks and counts matches so the result
	       * array can be sized exactly, and a second pass fills it. For names age, page and x with
	       * text "ag" the result is [0, 1].
	       */
	      public long [] getColumnsContaining(String text) throws ExceptionGarveren {
	      long nc = getNumberOfColumns();
	      boolean []marked= new boolean [(int) nc];
	      int atleastone=0;
	      for (int col=0;col<nc;col++) {
	         assert(marked[col]==false);
	         if (getColumnName(col).indexOf(text) >= 0) {
	            marked[col] = true;
	            atleastone++;
	         }
	      }
	      long [] cols = new long [atleastone];
	      {
	         int jj=0;
	         for (int col=0;col<nc;col++) {
	            if (marked[col]) {
	               cols[jj] = col;
	               jj++;
	            }
	         }
	      }
	      return cols;
	   }


   public ExtendedDataSet() throws ExceptionGarveren {
      super();
   }

   public ExtendedDataSet( String fileName, char separator, ParseListener parseListener ) throws ExceptionGarveren {
      super(fileName,separator,parseListener);
   }

   /**
    * The first line gives the column names and each later line becomes a row, both split with sep,
    * which String.split treats as a regular expression, so a separator such as "|" has to be
    * escaped.
    */
   public ExtendedDataSet( String text, String sep  ) throws ExceptionGarveren {
      boolean firstline=true;
      for (String line:text.split("\\n")) {
         if (firstline) {
            addColumns(line, sep);
         } else {
            addRow(line, sep);
         }
         firstline=false;
      }
   }


   /**
    * Cells of an ExtendedDataSet source are read raw, so its prefixes and number format are not
    * baked into the copied values; they are copied afterwards as settings, together with colSep,
    * while humanReadableMode and printColHeaders keep their defaults.
    */
   public ExtendedDataSet(DataSet aDataSet) throws ExceptionGarveren {
      final long rows = aDataSet.getNumberOfRows();
      final long cols = aDataSet.getNumberOfColumns();

      for (long col=0; col<cols; col++) {
         this.newColumn(aDataSet.getColumnName(col));
      }
      for (long row=0; row<rows; row++) {
         // Rows are appended one at a time; the assertion checks that each new row index matches
         // the source row, so cells land in the same positions.
         long rowI = this.newRow();
         assert(rowI == row);
         for (long col=0; col<cols; col++) {
            this.setDataItem( row, col, aDataSet instanceof ExtendedDataSet
                  ? ((ExtendedDataSet) aDataSet).getRawDataItem(row, col)
                  : aDataSet.getDataItem(row, col) );
         }
      }
      if (aDataSet instanceof ExtendedDataSet) {
         ExtendedDataSet extendedDS = (ExtendedDataSet) aDataSet;
         this.colSep=extendedDS.colSep;
         this.decformat=extendedDS.decformat;
         if (extendedDS.columnCellPrefixes!=null && extendedDS.columnCellPrefixes.keySet().size()>0) {
        	 for (Integer key : extendedDS.columnCellPrefixes.keySet()) {
        		 this.columnCellPrefixes.put(key, extendedDS.columnCellPrefixes.get(key));
        	 }
         }
      }
   }
   /** returns first column */
   public long addColumns(String columnsInOneLine, String sep) throws ExceptionGarveren {
      // sep is a regular expression for String.split.
      return addColumns(columnsInOneLine.split(sep));
   }


   /** return the first added column index */

   public long addColumns(String ... columnNames) throws ExceptionGarveren {
      // The return value relies on newColumn handing out consecutive indices: with 3 existing
      // columns, adding two names ends with col = 4 and numAdded = 2, so 4 + 1 - 2 = 3 is
      // returned.
      long col=0;
      long numAdded=0;
      for (String colName:columnNames) {
         col=this.newColumn(colName);
         numAdded++;
      }
      assert(this.getNumberOfColumns()>=columnNames.length);
      return col+1-numAdded;
   }

   /**
    * Writes element i of data to row + i in the given column; no rows are created here, so those
    * rows are expected to exist.
    */
   public void addColumn(long row,long column,List<String> data) throws ExceptionGarveren {
      for (String element:data)
         this.setDataItem(row++, column, element);
   }

   public void addRow(String ... items) throws ExceptionGarveren {
      // The size check runs only with assertions enabled; without them the new row is filled from
      // column 0 for as many items as are given.
      assert(this.getNumberOfColumns()==items.length);
      long row = this.newRow();
      long col=0;
      for (String item:items)
         setDataItem(row,col++,item);
   }

   public void addRow(String colsInOneLine, String sep) throws ExceptionGarveren {
      addRow(colsInOneLine.split(sep));
   }
   /**
    * Each value is stored as its String.valueOf text, for example 1.5 as "1.5" and 2.0 as "2.0".
    */
   public void addRowOfPrimitives(double[] items) throws ExceptionGarveren {
      assert(this.getNumberOfColumns()==items.length);
      long row = this.newRow();
      long col=0;
      for (double item:items)
         setDataItem(row,col++,String.valueOf(item));
   }
   public void addRowOfPrimitives(int[] items) throws ExceptionGarveren {
      assert(this.getNumberOfColumns()==items.length);
      long row = this.newRow();
      long col=0;
      for (int item:items)
         setDataItem(row,col++,String.valueOf(item));
   }
   public void addRowOfPrimitives(long[] items) throws ExceptionGarveren {
      assert(this.getNumberOfColumns()==items.length);
      long row = this.newRow();
      long col=0;
      for (long item:items)
         setDataItem(row,col++,String.valueOf(item));
   }
   public void addRowOfPrimitives(char[] items) throws ExceptionGarveren {
      assert(this.getNumberOfColumns()==items.length);
      long row = this.newRow();
      long col=0;
      for (char item:items)
         setDataItem(row,col++,String.valueOf(item));
   }
   /**
    * Unlike the typed overloads there is no column-count check, and a null item is stored as the
    * text "null". Calls with only String arguments resolve to addRow(String...) instead.
    */
   public void addRow(Object ... items) throws ExceptionGarveren {
      long row = this.newRow();
      long col=0;
      for (Object item:items)
         setDataItem(row,col++,String.valueOf(item));
   }
   /**
    * Keys are column names and values go through getDataItem, so prefixes and number format apply;
    * if two columns share a name, the later column's value wins.
    */
   public HashMap<String,String> getRow(int index) throws ExceptionGarveren {
      assert(index<this.getNumberOfRows());
      HashMap<String,String> res=new HashMap<String, String>();
      for (int col=0;col<this.getNumberOfColumns();col++) {
         res.put(this.getColumnName(col),this.getDataItem(index, col));
      }
      return res;
   }

   /**
    * Exact, case-sensitive match on the first column with that name; -1 for a null name or no
    * match.
    */
   public long getColumnIndex(String name) throws ExceptionGarveren {
      if (name==null)
         return -1;
      for (long col=0;col<this.getNumberOfColumns();col++) {
         if (name.equals(this.getColumnName(col)))
            return col;
      }
      return -1;
   }

   public String toString() {
      StringBuilder sb = new StringBuilder();
      StringBuilder hb = new StringBuilder();
      try {
         final long COLS = getNumberOfColumns();
         // Widths are computed once before any output, from the header and at most the first
         // ROWSTOANALYZE rows, so in human-readable mode a longer cell further down is cut to that
         // width.
         int []colLengths = new int [(int) COLS];
         for (long col=0; col<COLS; col++) colLengths[(int) col] = getLongestString(col);

         if (printColHeaders) {   
         for (long col=0; col<COLS; col++) {
            if (humanReadableMode) sb.append(getFixedWidthString(hb, colLengths[(int) col], getColumnName(col)));
            else sb.append(getColumnName(col));
            if (col<(COLS-1)) sb.append(colSep);

         }
         sb.append("\n");
         }
         for (long row=0; row<getNumberOfRows(); row++) {
            for (long col=0; col<COLS; col++) {
            if (humanReadableMode) sb.append(getFixedWidthString(hb, colLengths[(int) col], getDataItem(row, col)));
            else sb.append(getDataItem(row, col));
            if (col<(COLS-1)) sb.append(colSep);
            }
            sb.append("\n");
         }
      } catch (ExceptionGarveren he) {
         // On a data set error the message goes to standard error and the text built so far is
         // returned, so the output can end in the middle of the table.
         System.err.println("ERROR WHEN TRYING TO toString dataset:\n"+he);
      }
      return sb.toString();
   }

   public String get (int row, String colName) throws ExceptionGarveren {
      // The column is resolved by name through DataMatrix.getColumnByName, and the cell comes back
      // formatted by getDataItem.
      return getDataItem(row, DataMatrix.getColumnByName(this, colName));
   }

   /**
    * Reuses the caller's builder after clearing it and returns exactly length characters: the
    * string is cut or padded with spaces, and null gives all spaces. With length 5, "abcdefg"
    * gives "abcde" and "ab" gives "ab" followed by three spaces.
    */
   private String getFixedWidthString(StringBuilder sb, int length, String string) {
      sb.setLength(0);
      int ii=0;
      if (string!=null) {
      for (; ii<length && ii<string.length(); ii++) {
            sb.append(string.charAt(ii));
      }
      }
      for (; ii<length; ii++) sb.append(" ");
      return sb.toString();
   }

   /**
    * Bypasses this class's getDataItem override, so no prefix or number format is applied.
    */
   private String getRawDataItem(long row, long column) throws ExceptionGarveren {
      return super.getDataItem(row, column);
   }

   /**
    * Rebuilds the prefix map after column has been deleted: lower keys stay, the deleted column's
    * entry is dropped and higher keys move down by one. {1:"$", 3:"#"} with column 1 becomes
    * {2:"#"}.
    */
   private void dropColumnCellPrefix(int column) {
      HashMap<Integer,String> shifted = new HashMap<Integer, String>();
      for (Integer key : columnCellPrefixes.keySet()) {
         if (key < column) shifted.put(key, columnCellPrefixes.get(key));
         else if (key > column) shifted.put(key - 1, columnCellPrefixes.get(key));
      }
      columnCellPrefixes = shifted;
   }

   public String getDataItem(long row, long column) throws ExceptionGarveren {
      String res = super.getDataItem(row, column);
      if (res==null) return null; // a blank cell stays blank
      String prefix = columnCellPrefixes.get((int) column);
      if (prefix==null) prefix="";
      // The prefix is added before number parsing, so with a decimal format set, a non-numeric
      // prefix makes the parse fail and the cell is returned unformatted; with format "0.00" and
      // no prefix, "3.14159" becomes "3.14".
      res=prefix+res;
      if (decformat!=null) {
         try {
        	 // Text that does not parse as a number is returned unchanged; the
        	 // NumberFormatException is swallowed.
        	 double resd=Double.parseDouble(res);
            res = decformat.format(resd);
         } catch (NumberFormatException nfe) {
         }
      }
      return res;
   }

   private static final int ROWSTOANALYZE=200;
   private static final int MINCOLWITH=3;
   /**
    * Width of column col for toString: the longest of the header and the first ROWSTOANALYZE
    * formatted cells, never below MINCOLWITH. Header "id" with cells "7" and "12" gives max(2, 2)
    * = 2, raised to 3.
    */
   private int getLongestString(long col) throws ExceptionGarveren {
      //TODO cache this stuff
      String colname = this.getColumnName(col);
      int lengthCol = colname==null?0:colname.length();
      long NR = Math.min(getNumberOfRows(), ROWSTOANALYZE);
      for (int i=0;i<NR;i++) {
         String celltext =this.getDataItem(i, col);
         int len = celltext==null?0:celltext.length();
         lengthCol=Math.max(lengthCol,len);
      }
      return Math.max(lengthCol, MINCOLWITH);
   }

   /**
    * Returns a new set holding only the listed columns in the order of varListRaw, leaving this
    * set unchanged; listed names with no matching column are ignored.
    */
   public ExtendedDataSet getProjection(List<String> varListRaw) throws ExceptionGarveren {
      ExtendedDataSet temp = new ExtendedDataSet(this);
      List<String> varList = varListRaw;
      List<Object> remain = new ArrayList<Object>();
      // Walks from the last column down so that deleting one does not shift the indices still to
      // be visited; the prefix map is shifted in step with each deletion.
      for (long col = temp.getNumberOfColumns()-1; col >= 0; col--) {
         String varname = temp.getColumnName(col);
         if (!varList.contains(varname)) {
            temp.deleteColumn(col);
            temp.dropColumnCellPrefix((int) col);
         } else
            remain.add(varname);
      }
      //TODO (need to be aware of columnCellPrefixes)
      long roworder = 0;
      // Moves each kept column to the next position from the left. For columns a, b, c and list
      // [c, a], b is deleted, leaving a, c, then c is moved to 0, giving c, a.
      for (String varname:varList) {
         if (remain.contains(varname)) {
            if (temp.getColumnIndex(varname)!=roworder) {
               temp.moveColumn(temp.getColumnIndex(varname), roworder);
            }
            roworder++;
         }
      }
      return temp;
   }

}
