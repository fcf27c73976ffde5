/*
 * Reads rows from a set of database tables as string arrays by selecting from all of them at once,
 * with the join added as a where clause. Before that first query, it counts each table's columns
 * with a separate select. It then maps columns that a join makes equal onto one representative, so
 * each such column appears only once in a row. getNames and readLine share the statement, result
 * set, counts and merge map. getNames rebuilds them on every call, readLine builds them only when
 * no statement is open, and a failure clears the statement so the next call starts over.
 * Subclasses list the available tables through getTables and can fill in their columns with
 * fillInVariables.
 */
package COM.garveren.HGUI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public abstract class DatabaseDataSource implements DataSource
{

    /**
     * Closed by close(); every statement used here is created from it.
     */
    Connection              database     ;
    Statement               statement    ;
    PreparedStatement       getAllStatement;
    ResultSet               resultSet    ;
    ResultSetMetaData       resultSetMetaData;
    /**
     * totalColumnCount is the sum of all selected tables' columns. realColumnCount is what is left
     * after join-equal columns are merged, and it is the length of every row and label array.
     * lineNumber counts the rows returned and appears in read errors.
     */
    private int             totalColumnCount, lineNumber, realColumnCount;
    /**
     * Column count of each table, in the order of tables; used to tell which table a result-set
     * column belongs to.
     */
    private int[]           columnCounts;
    /**
     * For each result-set column (0-based), the representative column it is merged with; a column
     * is kept only where its entry equals its own index.
     */
    private int[]           includeFields;
    /**
     * Once next() has returned false, later readLine calls return null without touching the result
     * set; getNames and the re-query in reset clear it.
     */
    private boolean         resultSetExhausted = false;
    /**
     * True right after a fresh query, before any row has been read.
     */
    private boolean         resultSetAtBeginning = false;
    String                  host, port, sid, user;
    String[]                tables;
    DatabaseJoin            join;
    
    /**
     * Each kept column's name and table, in row order, built by getNames to make the labels
     * unique.
     */
    Vector<NameTableEntry>           nameTable = null;

    private class NameTableEntry
    {
        String table;
        String variable;
        String name;

        public NameTableEntry(String v, String t)
        {
            table = t;
            variable = v;
            name = v;
        }

        /**
         * Used when the same column name comes from more than one table, e.g. loc in table emp
         * becomes loc_emp.
         */
        public void setFullName()
        {
            name = variable+"_"+table;
        }

        /**
         * Matches on column name alone, so indexOf in makeLabels finds the same column name coming
         * from any table.
         */
        public boolean equals(Object o)
        {
            if (!(o instanceof NameTableEntry))
                return false;
            return variable.equals(((NameTableEntry) o).variable);
        }

    }

    private boolean[]       excluded;


    public void setJoin(DatabaseJoin join)
    {
        this.join = join;
    }

    public void setTables(String[] tables)
    {
        this.tables = tables;
        // Edits the array passed in, since that same array is kept: a name that begins or ends
        // with a quote loses every quote, so later queries use bare names.
        for (int i = 0; i<tables.length; i++)
            if (tables[i].startsWith("\"") || tables[i].endsWith("\""))
                tables[i] = tables[i].replace("\"", "");
    }

    /**
     * Sets which fields to exclude from this data source. Call with a boolean array
     * indexed by field, indicating the values that are left empty in the case row.
     */
    public void setExcluded(boolean[] e)
    {
        excluded = e;
    }

    /**
     * Gets all values in this row in the result set. No type
     * checking is done here.
     */
    public String[] readLine() throws DataSourceException
    {
        if (tables == null || tables.length == 0)
            throw new DataSourceException(GarverenGUIConstants
                    .get("str_db_source_has_not_been_initialized_no_tb_to_select"));
        
        try
        {
            int tableIndex = 0, tableColumns = 0, fieldCounter = 0;
            // The first read, or the first after a failure cleared the statement, counts columns,
            // computes the merge map and runs the select; later reads reuse the open result set.
            if (statement==null) // Will usually occur once only.
            {
                statement = database.createStatement();
                getColumnCounts();
                includeFields = includeFields();
                realColumnCount = getRealColumnCount(includeFields);

                //Select * from emp,dept
                String s = "Select * from ";
                int i;
                for (i = 0; i<tables.length-1; i++)
                    s += tables[i]+",";
                s += tables[tables.length-1];
                if (join != null)
                    s += " where "+join;
                resultSet = statement.executeQuery(s);
                resultSetMetaData = resultSet.getMetaData();
            }
            // Stays null after the end until getNames or a re-querying reset clears the flag.
            if (resultSetExhausted) return null;
            if (!resultSet.next()) 
            {
                resultSetExhausted = true;
                return null;
            }
            else resultSetAtBeginning = false;
            // Sized to the merged count, so columns skipped as join duplicates leave no gaps.
            String line[] = new String[realColumnCount];
  
            for (int i = 1; i <= (totalColumnCount); i++)
            {
                // excluded is indexed by output position, not by result-set column; an excluded
                // kept column yields an empty string instead of its value.
                if (excluded != null && (includeFields[i-1] == (i-1)) && excluded[fieldCounter])
                {
                    line[fieldCounter++] = "";
                }
                else
                {
                    //Check if we are including this field, if not, don't add it to the line
                    if (includeFields[i-1] == (i-1))
                    {
                        line[fieldCounter++] = resultSet.getString(i);
                    }                    
                    // tableColumns is the number of columns in tables already passed, and reaching
                    // the end of the current table moves tableIndex on. With counts 3 and 2,
                    // column 3 ends the first table.
                    if (i == (tableColumns + columnCounts[tableIndex]))
                    {
                        tableColumns += columnCounts[tableIndex++];
                    }
                }
            }
            lineNumber++;
            return line;
        }
        catch (Exception e)
        {
            // Clearing the statement makes the next readLine recount, rebuild the map and re-run
            // the query from the first row.
            try
            {
                statement.close();
            }
            catch (Exception ignore) {}
            statement = null;
            throw new DataSourceException(GarverenGUIConstants.get("str_at_row_") + lineNumber+" : "+e.getMessage());
        }
    }

    /** 
     * Gets the column labels of the selected tables. Labels that occur in
     * more than one table get the table name appended.
     */
    public String[] getNames() throws DataSourceException
    {
        int tableIndex = 0, tableColumns = 0, fieldCounter = 0;
        try
        {
            // Always starts over with a fresh statement and query, so calling getNames also
            // rewinds reading to the first row.
            if (statement != null) statement.close();
            statement = database.createStatement();
            getColumnCounts();
            includeFields = includeFields();
            realColumnCount = getRealColumnCount(includeFields);
            
            String s = "Select * from ";
            int i;
            for (i = 0; i<tables.length-1; i++)
                s += tables[i].replace("\"", "")+",";
            s += tables[tables.length-1];
            if (join != null)
                s += " where "+join;
            resultSet = statement.executeQuery(s);
            resultSetMetaData = resultSet.getMetaData();
            resultSetAtBeginning = true;
            resultSetExhausted = false;
            nameTable = new Vector(realColumnCount);
            // Same table-boundary walk as readLine, so label i names value i of each row.
            for (i = 1; i <= (totalColumnCount); i++)
            {
                //Check if we are including this field, if not, don't add it to the line
                if (includeFields[i-1] == (i-1))
                {
                    nameTable.add(new NameTableEntry(resultSetMetaData
                        .getColumnName(i), tables[tableIndex]));
                }
                if (i == (tableColumns + columnCounts[tableIndex]))
                {
                    tableColumns += columnCounts[tableIndex++];
                }
            }
            return makeLabels(nameTable);
        }
        catch (SQLException e)
        {
            try
            {
                statement.close();
            }
            catch (Exception ignore) {}
            statement = null;
            throw new DataSourceException(e.getMessage());
        }
    }

    /**
     * Compares each entry with every later one, and when a later entry has the same column name
     * both get the table suffix. With three tables sharing a name, the passes for the first and
     * second entries mark all three.
     */
    private String[] makeLabels(Vector<NameTableEntry> names)
    {
        for (int i = 0; i < names.size(); i++)
        {
            NameTableEntry n = (NameTableEntry) names.get(i);
            int pos;
            if ((pos = names.indexOf(n, i+1)) >= 0)
            {
                names.get(pos).setFullName();
                n.setFullName();
            }
        }
        String[] sArray = new String[names.size()];
        for (int i = 0; i < names.size(); i++)
        {
            sArray[i] = names.get(i).name;
        }
        return sArray;
    }

    
    /** Gets the current line number being read by this data source */
    public long getLineNumber()
    {
        return lineNumber;
    }

    /** Resets the data source to the beginning. */
    public void reset() throws DataSourceException
    {
        try
        {
            // Nothing has been queried yet, so the next readLine starts at the first row anyway.
            if (statement==null) return;
            // A scrollable result set is rewound in place; a forward-only one can only be read
            // again by re-running the query.
            if (resultSet.getType()!=ResultSet.TYPE_FORWARD_ONLY)
            {
                //Move to just before the first row of the result set.
                resultSet.first();
                resultSet.previous();
            }
            else
            {
                statement.close();
                statement = database.createStatement();
                String s = "Select * from ";
                int i;
                for (i = 0; i<tables.length-1; i++)
                    s += tables[i]+",";
                s += tables[tables.length-1];
                if (join != null)
                    s += " where "+join;
                resultSet = statement.executeQuery(s);
                resultSetExhausted = false;
                resultSetAtBeginning = true;
            }
        }
        catch (SQLException e)
        {
            throw new DataSourceException(e.getMessage());
        }
    }

    protected Connection getConnection()
    {
        return database;
    }
    
    protected String getUser()
    {
        return user;
    }

    protected abstract Vector<DatabaseTable> getTables() throws SQLException;
    
    public void close() throws DataSourceException
    {
        try
        {
            database.close();
        }
        catch (Exception ignore) 
        {
            throw new DataSourceException(ignore.getMessage());
        }
    }

    /**
     * Runs select * on each table alone and takes its column count from the metadata, giving the
     * per-table boundaries used by readLine, getNames and includeFields.
     */
    private void getColumnCounts() throws SQLException
    {
        Statement st = null;
        try
        {
            st = database.createStatement();
            totalColumnCount = 0;
            ResultSet tableResultSet;
            columnCounts = new int[tables.length];
            for (int i = 0; i<tables.length; i++)
            {
                tableResultSet = st.executeQuery("select * from "+tables[i].replace("\"",""));
                ResultSetMetaData meta = tableResultSet.getMetaData();
                columnCounts[i] = meta.getColumnCount();
                totalColumnCount += columnCounts[i];
                tableResultSet.close();
            }
            st.close();
        }
        catch (SQLException e)
        {
            try
            {
                st.close();
            }
            catch (Exception ignore) 
            {
            }
            throw e;
        }
    }

    
    /**
     * Counts the entries that map to themselves, i.e. the kept columns; for the map 0,1,2,2,4 it
     * returns 4.
     */
    private int getRealColumnCount(int[] i)
    {
        int j = 0;
        for (int counter = 0; counter < i.length; counter++)
        {
            if (i[counter] == counter) j++;
        }
        return j;
    }
    
    /**
     * Maps every column to the column it is joined to, so that columns
     * made equal by a join are only included once.
     */
    private int[] includeFields()throws SQLException
    {
        String[]            fieldNames;
        int[]               fields;
       
        if (totalColumnCount == 0) return new int[0]; //No columns to include
        Statement st = null;
        
        try
        {
            fields      = new int[totalColumnCount];
            fieldNames  = new String[totalColumnCount];
            st = database.createStatement();
            // Every column starts as its own representative, so with no join every column is kept.
            for (int i = 0; i < totalColumnCount; i++) fields[i] = i;
            String query = "select * from ";
            for (int i = 0; i<tables.length-1; i++)
                query += tables[i].replace("\"","")+",";
            query += tables[tables.length-1].replace("\"",""); 
            ResultSet columnNames = st.executeQuery(query);
            ResultSetMetaData meta = columnNames.getMetaData();
            
            int tableIndex = 0, tableColumns = 0;
            // Builds table."column" names to match the text of join conditions. A column whose
            // name already starts with its table name and a dot stays unqualified.
            for (int i = 0; i < totalColumnCount; i++)
            {
                String tableName = tables[tableIndex];
                String s = meta.getColumnName(i+1);
                
                if (s.toLowerCase().startsWith(tableName.toLowerCase() + "."))
                    fieldNames[i] = "\""+s+"\"";
                else fieldNames[i] = tables[tableIndex]+".\""+meta.getColumnName(i+1)+"\"";
                // Same boundary test as readLine, shifted by one because i is 0-based here.
                if (i == (tableColumns + columnCounts[tableIndex] - 1))
                {
                    tableColumns += columnCounts[tableIndex++];
                }
            }
           
            DatabaseJoin join = this.join;
            // Walks the joins through getNextJoin. Each join names two columns, and getIndexValue
            // finds each column's representative. If the two differ, every column that points to
            // the from side's representative is relabelled to the to side's. Example: emp has 3
            // columns and dept has 2, and the join is emp.deptno=dept.deptno at indexes 2 and 3.
            // Then k is 2, l is 3, and the map becomes 0,1,2,2,4, so dept.deptno is dropped.
            while (join != null)
            {
                String to =join.getTo().getName() + "." + join.getToVariable().getName();
                String from =join.getFrom().getName() + "." + join.getFromVariable().getName();
                
                int i, j, k, l;
                i = getIndex(to, fieldNames);
                j = getIndex(from, fieldNames);
                k = getIndexValue(fields, i);
                l = getIndexValue(fields, j);
                if (k != l)
                {
                    for (int m = 0; m < fields.length; m++)
                    {
                        if (fields[m] == l) fields[m] = k;
                    }
                }
                
                join = join.getNextJoin();
            }
            st.close();
            return fields;
        }
        catch (SQLException e)
        {
            try
            {
                st.close();
            }
            catch (Exception ignore) {}
            try
            {
                statement.close();
            }
            catch (Exception ignore) {}
            statement = null;
            throw e;
        }
    }
    
    /**
     * Removes every double quote from both names and compares them ignoring case, so a join's
     * "emp"."deptno" matches the built emp."deptno"; returns -1 when no column matches.
     */
    private int getIndex(String name, String[] search)
    {
        int i;
        String nameNoQuotes = "";
        String[] strArray = name.split("\"");
        for (i = 0; i < strArray.length; i++)
            nameNoQuotes += strArray[i];
        
        for (i = 0; i < search.length; i++)
        {
            String testNoQuotes = "";
            String[] temp = search[i].split("\"");
            int j;
            for (j = 0; j < temp.length; j++)
                testNoQuotes += temp[j];
            if (nameNoQuotes.toLowerCase().equals(testNoQuotes.toLowerCase())
                || nameNoQuotes.toLowerCase() == testNoQuotes.toLowerCase())
                return i;
        }
        return -1;
    }
    
    /**
     * Follows the map from column i until it reaches a column that maps to itself, the
     * representative of i's group.
     */
    private int getIndexValue(int[] sarray, int i)
    {
        if (sarray[i] == i) return i;
        else return getIndexValue(sarray, sarray[i]);
    }

    /**
     * Asks the connection's database metadata for each table's columns, using the unquoted name as
     * the table pattern in any catalog or schema. It then replaces the table's variables with one
     * DatabaseVariable per COLUMN_NAME row.
     */
    protected void fillInVariables(Vector<DatabaseTable> tables) throws SQLException
    {
        try
        {
            for (int i = 0; i<tables.size(); i++)
            {
                Vector<DatabaseVariable> v = new Vector();
                DatabaseTable t = tables.get(i);
                String s = t.getName();
                if (s.startsWith("\"") || s.endsWith("\""))
                    s = s.replace("\"","");
                ResultSet columns = database.getMetaData().getColumns(null, null, s, null);
                while (columns.next())
                {
                    v.add(new DatabaseVariable(columns.getString("COLUMN_NAME")));
                }
                t.setVariables(v);
                columns.close();
            }
        }
        catch (SQLException e)
        {
            try
            {
                statement.close();
            }
            catch (Exception ignore) {}
            throw e;
        }
    }
    
    /**
     * Lets subclasses tell whether reading has reached the end, or whether no row has been read
     * since the last query.
     */
    protected boolean resultSetExhausted()
    {
        return resultSetExhausted;
    }

    protected boolean resultSetAtBeginning()
    {
        return resultSetAtBeginning;
    }


}
