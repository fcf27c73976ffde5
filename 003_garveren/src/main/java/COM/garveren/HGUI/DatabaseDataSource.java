package COM.garveren.HGUI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Represents a data source which is a JDBCTM compliant database. The
 * database is queried for data. Only fields actually shown are acquired.
 * Thereby when fields are excluded in GARVEREN the excluded fields are not
 * queried from the database. This could have consequences if a table 
 * consisting of more than one column is joined to another table with
 * only excluded fields from the former table.
 */
public abstract class DatabaseDataSource implements DataSource
{

    /**
     * Holds the connection to the database while the query is performed. 
     */
    Connection database;
    /**
     * The statement used to perform the query. 
     */
    Statement statement;
    /**
     * Holds a reference to all data returned by the query to the
     * database.
     */
    ResultSet resultSet;
    /**
     * Contains the meta data of the result set. 
     */
    ResultSetMetaData resultSetMetaData;

    /**
     * The number of columns returned in the result set for the query.
     * The value is the total column count of the tables in the join
     * which is to be queried. 
     */
    private int totalColumnCount;
    /**
     * The number of the line which is to be read 
     */
    private int lineNumber;
    /**
     * The number of columns in the result set which is actually shown.
     */
    private int realColumnCount;
    /**
     * The number of columns of each of the tables which is
     * to be queried. 
     */
    private int[] columnCounts;
    /**
     * each position indicates whether the field should be shown. An
     * array of fields states whether a field should be shown. A position
     * containing the same value as the array position indicates that the
     * field should be shown. All other fields are indirectly derivable
     * from this one for v,w,x fields in the database we will end up with
     * a corresponding translation to indexes pointing to their content
     * v=0,w=1,x=2 conceptually v=x an x=w. The array used for the result
     * set will have a similar field containing ( v => 2, w => 2, x => 2).
     * The result-set part to retrieve is only 2 - the 3th field for v and w.
     */
    private int[] includeFields;
    /**
     * The value of resultSetExcausted indicates that the end of the data
     * set has been encountered. 
     */
    private boolean resultSetExhausted = false;
    /**
     * The host where the database is accessed. 
     */
    String host;
    /**
     * The port to which to connect when connecting to the database. 
     */
    String port;
    /**
     * The SID of the data to access. The Service ID is for Oracle 
     * databases. 
     */    
    String sid;
    /**
     * The user to be used when connecting to the database. 
     */
    String user;
    /**
     * The tables shown. These are tables which are joined in the
     * SQL query. 
     */
    String[] tables;

    /**
     * Conditions which were specified for this SQL join. Is present
     * on the query.  
     */
    DatabaseJoin join;
    /**
     * Used to hold the names of truncated names which are obtained
     * from the database.  
     */
    Vector nameTable = null;

    /**
     * A boolean array which indicates for each of the columns which
     * are returned whether each corresponding column in the returned
     * result set is actually shown. The indexing of the columns into
     * the array is the same as the actual indexing in the result set.  
     */
    private boolean[] excluded;
    
    /**
     * Set the DatabaseJoin write which additional conditions 
     * which are to be added to the SQL query before asking the
     * database
     * @param dj Join conditions for SQL query
     */
    public void setJoin(DatabaseJoin dj)
    {
        join = dj;
    }

    /**
     * Set the tables which are to be used when doing the SQL select.
     * @param tables tables used in the SQL select.
     */
    public void setTables(String[] tables)
    {
        this.tables = tables;
    }

    /**
     * Set the exclusions flags for the fields
     * @param e The exclusion flags. The indexing of the columns into
     * the array is the same as the actual indexing in the result set.
     */
    public void setExcluded(boolean[] e)
    {
        excluded = e;
    }

	
    /**
     * Reads a case from the datasource. 
     * @return a tokenized string read from the datasource. When the end 
     *  of the data is reached null is returned.
     * @throws DataSourceException if a problem occurs when reading
     *   from the database 
     */
    public String[] readLine() throws DataSourceException
    {
        // A query needs at least one table to select from.
        if (tables == null || tables.length == 0) {
            throw new DataSourceException(
                "The DatabaseSource has not been initialized:\n" +
                "No tables to select from");
        }
        // indicates current table index
        int currentTable = 0;
        // index of last column for previous table
        int sum = 0;
        // index of solution to be fetched from the resultset 
        int index = 0;
        try {
            // Set up on the first read; a non-null statement means the query has run, here or in
            // getNames, and its result set is then read on.
            if (statement == null) {
                statement = database.createStatement();
                getColumnCounts();
                includeFields = includeFields();
                realColumnCount = getRealColumnCount(includeFields);
                // E.g. tables {A,B} with a join give "Select * from A,B where " followed by the
                // join's string form.
                String query = "Select * from ";
                for (int i = 0; i < tables.length - 1; i++) {
                    query += tables[i] + ",";
                }
                query += tables[tables.length-1];
                if (join != null) {
                    query += " where " + join;
                }
                resultSet = statement.executeQuery(query);
                resultSetMetaData = resultSet.getMetaData();
            }

            // Once the end has been seen, next() is never called on the result set again.
            if (resultSetExhausted == true) {
                return null;
            }

            if (resultSet.next() == false) {
                resultSetExhausted = true;
                return null;
            }

            // create the string array of contents of the data read
            String[] result = new String[realColumnCount];

            // Walks every column of every table, 1-based; only columns whose includeFields entry
            // points to themselves give a value, so the result has realColumnCount entries in the
            // same order as getNames.
            for (int i = 1; i <= totalColumnCount; i++) {
                // excluded is indexed by the position among shown columns, not by result set
                // column; an excluded column gives "" so later values keep their positions.
                if (excluded != null && includeFields[i-1] == i-1
                && excluded[index] == true) {
                    result[index++] = "";
                } else {
                    if (includeFields[i-1] == i-1) {
                        result[index++] = resultSet.getString(i);
                    }
                    if (i == sum+columnCounts[currentTable]) {
                        sum += columnCounts[currentTable++];
                    }
                }
            }
            // Counts rows returned, so it is the 0-based number of the next row and the row
            // reported in errors.
            lineNumber++;
            return result;
        } catch (Exception e) {
            // Any failure closes and drops the statement, so the next readLine runs the whole
            // setup and query again.
            try {
                statement.close();
            } catch (Exception exception) {}
            statement = null;
            throw new DataSourceException("At row " + lineNumber + " : " + e.getMessage());
        }
    }

    /**
     * gets a list of the expected names that can appear in the
     * domain, i.e. an approximate list of a data-sets columns if 
     * ordered. Some entries can appear in more than one table for
     * a join. If this is the case then the string is post-fixed with
     * _[TABLE_NAME].
     * @return A string array containing the field names returned 
     *  by the data-source
     * @throws DataSourceException if a problem occurs when reading
     *  from the database or if the data source is incorrectly
     *  specified
     */
    public String[] getNames() throws DataSourceException
    {
        // indicates current table index
        int currentTable = 0;
        // index of last column for previous table
        int sum = 0;
        // index of solution to be fetched from the resultset 
        int index = 0;
        try {
            // Always runs the query anew and leaves the statement set, so the following readLine
            // reads from this result set without querying again.
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {}
            }
            resultSetExhausted = false;
            lineNumber = 0;
            statement = database.createStatement();
            getColumnCounts();
            includeFields = includeFields();
            realColumnCount = getRealColumnCount(includeFields);
            String query = "Select * from ";
            for (int i = 0; i < tables.length - 1; i++) {
                query += tables[i] + ",";
            }
            query += tables[tables.length-1];
            if (join != null) {
                query += " where " + join;
            }
            resultSet = statement.executeQuery(query);
            resultSetMetaData = resultSet.getMetaData();

            nameTable = new Vector(realColumnCount);

            // Uses the same column selection as readLine, so names and values line up.
            for (int i = 1; i <= totalColumnCount; i++) {
                if (includeFields[i-1] == i-1) {
                    nameTable.add(new NameTableEntry(
                        resultSetMetaData.getColumnName(i),
                                    tables[currentTable]));
                }
                // sum is the column count of the earlier tables; with counts {3,2}, columns 1-3
                // belong to table 0 and 4-5 to table 1, which gives each name its table.
                if (i == sum+columnCounts[currentTable]) {
                    sum += columnCounts[currentTable++];
                }
            }
            String[] result = makeLabels(nameTable);

            return result;
        } catch (SQLException exception) {
            try {
                statement.close();
            } catch (Exception e) {}
            statement = null;
            throw new DataSourceException(exception.getMessage());
        }
    }

    /**
     * Makes the labels which are returned in the array of names.
     * In the cases where a name occurs in two or more rows, these
     * are renamed, so they have full names.
     * @param nameTable Vector containing information on the rows
     *  which are to be returned
     * @return A string array containing names for the variables
     *  in the database table. 
     */
    private String[] makeLabels(Vector nameTable)
    {
        // equals compares only the column name, so indexOf from i+1 finds a later column of the
        // same name and both get the table suffix, e.g. ID in A and B becomes ID_A and ID_B.
        // Setting the full name again changes nothing, so three or more duplicates all end up
        // suffixed.
        for (int i = 0; i < nameTable.size(); i++) {
            NameTableEntry current = (NameTableEntry)nameTable.get(i);
            int index = nameTable.indexOf(current, i+1);
            if (index >= 0) {
                NameTableEntry temp = (NameTableEntry)(nameTable.get(index));
                temp.setFullName();
                current.setFullName();
            }
        }
        String[] result = new String[nameTable.size()];
        for (int i = 0; i < nameTable.size(); i++) {
            result[i] = ((NameTableEntry)(nameTable.get(i))).name;
        }
        return result;
    }

    /**
     * A class to hold information on the names which are to
     * be returned from the database join. These names possible
     * have another names if two or more columns with the same
     * name are returned from the join. Two NameTableEntries
     * are equal if they have the same variable name.
     */
    private class NameTableEntry
    {
        String table;
        String variable;
        String name;

        public NameTableEntry(String variable, String table)
        {
            this.table = table;
            this.variable = variable;
            name = variable;
        }

        public void setFullName()
        {
            name = variable + "_" + table;
        }

        /**
         * Equality ignores the table and the current label.
         */
        public boolean equals(Object entry)
        {
            if (!(entry instanceof NameTableEntry)) {
                return false;
            }
            return variable.equals(
                ((NameTableEntry)entry).variable);
        }
    }
    
    /**
     * Gives the number of the line which will be read
     * in the next readLine() request 
     * @return line number of next line
     */
    public long getLineNumber()
    {
        return lineNumber;
    }

    /**
     * Resets the database source so that it will return the
     * first line of the data set when readLine() is invoked. 
     * @throws DataSourceException if some exception occurs while 
     *  attempting to recreate the result set from the database
     */
    public void reset() throws DataSourceException
    {
        try {
            lineNumber = 0;
            // Nothing has been queried yet, so the first readLine starts at the first row anyway.
            if (statement == null) {
                return;
            }
            if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
                // first() followed by previous() leaves the cursor before the first row, so the
                // next next() returns the first row.
                resultSet.first();
                resultSet.previous(); // do an off by 1
                resultSetExhausted = false;
            } else {
                String query = "Select * from ";
                for (int i = 0; i < tables.length - 1; i++) {
                    query += tables[i] + ",";
                }
                query += tables[tables.length-1];
                if (join != null) {
                    query += " where " + join;
                }
                // A forward-only result set cannot be rewound, so the query runs again; executing
                // on the same statement closes its previous result set.
                resultSet = statement.executeQuery(query);
                resultSetExhausted = false;
            }
        } catch(SQLException exception) {
            throw new DataSourceException(exception.getMessage());
        }
    }

    /**
     * Retrieves the connection to the database. 
     * @return the connection to the database
     */
    protected Connection getConnection()
    {
        return database;
    }
    
    /**
     * Retrieves the name of the user used for the database connection. 
     * @return name of the user used for the connection
     */
    protected String getUser()
    {
        return user;
    }
    
    /**
     * Gets all the tables present in the database  
     * @return Vector<DatabaseTable> containing all the database tables
     * @throws SQLException included to allow derived classes to
     * throw exceptions, the exception is not thrown in this class
     */
    protected abstract Vector getTables() throws SQLException;

    /**
     * Close the connection to the database
     * @throws DataSourceException if a problem occurs when closing the
     *  data source
     */
    public void close() throws DataSourceException
    {
        try {
            database.close();
        } catch (Exception e) {
            throw new DataSourceException(e.getMessage());
        }
    }

    /**
     * Populates the columnCounts array with the count of columns
     * in each of the table. The length of the array contains the
     * number of tables and may be checked against the table array.
     * @throws SQLException thrown if some problem occurs while
     *  acquiring the metadata
     */
    private void getColumnCounts() throws SQLException
    {
        Statement statement = null;
        try {
            // Each table is queried only for its metadata; counts are in table order, e.g. {3,2}
            // gives totalColumnCount 5.
            statement = database.createStatement();
            totalColumnCount = 0;
            columnCounts = new int[tables.length];
            for (int i = 0; i < tables.length; i++) {
                ResultSet rs = statement.executeQuery(
                    "select * from " + tables[i]);
                ResultSetMetaData rsmd = rs.getMetaData();
                columnCounts[i] = rsmd.getColumnCount();
                totalColumnCount += columnCounts[i];
                rs.close();
            }
            statement.close();
            statement = null;
        } catch (SQLException exception) {
            try {
                statement.close();
            } catch (Exception e) {}
            statement = null;
            throw exception;
        }
    }

    /**
     * Gives a count of the number of fields in an array of
     * field identifiers which should be shown. A field with
     * the same identifier as the field is indicated to be
     * shown 
     * @param array an int array of field identifiers 
     * @return a count of the number of fields which is to be
     *  shown
     */
    private int getRealColumnCount(int[] array)
    {
        // Counts the columns that stand for themselves; e.g. {0,1,0} gives 2.
        int result = 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == i) {
                result++;
            }
        }
        return result;
    }

    /**
     * Set which columns are to be included in the returned
     * resultset. The fields which are to be included in the
     * result set has the same index as their column index in
     * the array. The semantic information of the array is the
     * indexes of the fields in the actual database which is to
     * be read. The indexes of the fields which are to be shown 
     * are determined by looking at the join condition aliasing
     * what should be the same field. A field is not to be shown
     * are those which are constant indirect from another field
     * @throws SQLException thrown if some problem arises with
     *  the metadata
     */
    private int[] includeFields() throws SQLException 
    {
        if (totalColumnCount == 0) {
            return new int[0];
        }
        Statement statement = null;
        try {
            // Each entry holds the index of the column that stands for it; at first every column
            // stands for itself.
            int[] result = new int[totalColumnCount];
            String[] variables = new String[totalColumnCount];
            statement = database.createStatement();
            // default all fields to be shown
            for (int i = 0; i < totalColumnCount; i++) {
                result[i] = i;
            }
            // retrieve all variables in tables as tables.column
            String query = "select * from ";
            for (int i = 0; i < tables.length - 1; i++) {
                query += tables[i] + ",";
            }
            query += tables[tables.length-1];

            ResultSet rs = statement.executeQuery(query);
            ResultSetMetaData rsmd = rs.getMetaData();
        
            int currentTable = 0;
            int sum = 0;
            for (int i = 0; i < totalColumnCount; i++) {
                // Names take the form table."column", so a join side must give exactly this string
                // to be found.
                variables[i] = tables[currentTable] + ".\""
                             + rsmd.getColumnName(i+1) + "\"";
                // 0-based here: i equal to sum+count-1 is the last column of the current table.
                if (i == sum+columnCounts[currentTable]-1) {
                    sum += columnCounts[currentTable++];
                }
            } 
            
            DatabaseJoin temp = join;

            // For each join condition, the representative of the from column and every column
            // pointing to it are redirected to the representative of the to column, so joined
            // columns are fetched once. E.g. A(id,a) and B(id,b) with to A.id and from B.id give
            // {0,1,0,3}: three columns shown.
            while(temp != null) {
                String toVar = temp.getTo().getName() + "." 
                             + temp.getToVariable().getName();
                String fromVar = temp.getFrom().getName() + "."
                              + temp.getFromVariable().getName();
                // Both names must occur in variables, since the indices are used directly as array
                // positions.
                int toIndex = getIndex(toVar, variables);
                int fromIndex = getIndex(fromVar, variables);
                int showIndex = getIndexValue(result, toIndex);
                int dontShowIndex = getIndexValue(result, fromIndex);
                // Columns already joined share a representative and need no change.
                if (showIndex != dontShowIndex) {
                    for (int i = 0; i < result.length; i++) {
                        if (result[i] == dontShowIndex) {
                            result[i] = showIndex;
                        }
                    }
                }
                temp = temp.getNextJoin();
            }

            statement.close();

            return result;
        } catch (SQLException exception) {
            try {
                statement.close();
            } catch (Exception e) {}
            statement = null;
            throw exception;
        }

    }

    /**
     * Gets the index of a field within the variables
     * strings
     * @param value field which is to be found
     * @param array variables fields
     * @return index of field amongst variables fields
     */
    private int getIndex(String value, String[] array)
    {
        for (int i = 0; i < array.length; i++) {
            if (value.equals(array[i])) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Gets the index within an array of fields, if the field
     * is aliased further back in the array the aliased index
     * is used
     * @param array array containing field aliases
     * @param index index into the array which is to be found
     * @return aliased index
     */
    private int getIndexValue(int[] array, int index)
    {
        // Follows aliases until an entry that points to itself; the relabelling above keeps each
        // chain at one step.
        if (array[index] == index) {
            return index;
        }
        return getIndexValue(array, array[index]);
    }


    /**
     * Fills in all the variables for all the tables in
     * a Vector of DatabaseTables
     * @param tables Vector of DatabaseTables 
     * @throws SQLException thrown if some problem occurs while
     *  acquiring the metadata
     */
    protected void fillInVariables(Vector tables) throws SQLException
    {
        Statement statement = null;
        try {
            statement = database.createStatement();
            // For each table its column names become DatabaseVariables, in column order.
            for (int i = 0; i < tables.size(); i++) {
                Vector variables = new Vector();
                DatabaseTable table = (DatabaseTable)(tables.get(i));
                ResultSet rs = statement.executeQuery(
                    "select * from " + table.getName());
                ResultSetMetaData rsmd = rs.getMetaData();
                for (int j = 1; j <= rsmd.getColumnCount(); j++) {
                    variables.add(new DatabaseVariable(
                        rsmd.getColumnName(j)));
                }

                table.setVariables(variables);
                rs.close();
            }
            statement.close();
        } catch (SQLException exception) {
            try {
                statement.close();
            } catch (Exception e) {}
            statement = null;
            throw exception;
        }
    }
}
// EOF
