package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.Platform;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Holds a JDBC connection string and query, by default for a local Derby database. Static helpers
 * load query results into a DataSet and append one data set below another.
 */
public class DatabaseModule {
  // This connection specifies the Derby 'local' database;
  static final String DEFAULT_CONN_STR = Platform.windows ? "jdbc:derby:C:\\db\\My_Data" : "jdbc:derby:/db/My_Data";
  static final String DEFAULT_QUERY = "SELECT * FROM LOCAL";
  /**
   * org.apache.derby.jdbc.ClientDriver uses the Derby Network Client JDBC driver
   */
  static final String DB_DRIVER = "org.apache.derby.jdbc.ClientDriver";
  /**
   * org.apache.derby.jdbc.EmbeddedDriver handles the embedded 'local' connection strings
   */
  static final String DB_EMBEDDED_DRIVER = "org.apache.derby.jdbc.EmbeddedDriver";

  private String connectionString = DEFAULT_CONN_STR;
  private String query = DEFAULT_QUERY;
  private static final long serialVersionUID = 1L;
  private static String DERBYVERSION;

  static {
    // Load the JDBC driver
    try {
      // The drivers are loaded once, at class initialization. If one is missing, this is ignored,
      // and getConnection later fails with an SQLException.
      Class.forName(DB_DRIVER);
    }
    catch (ClassNotFoundException cnf) {
      // ignored
    }
    try {
      Class.forName(DB_EMBEDDED_DRIVER);
    }
    catch (ClassNotFoundException cnf) {
      // ignored
    }
  }

  public String getConnectionString() {
    return this.connectionString;
  }

  public void setConnectionString(String connectionString) {
    this.connectionString = connectionString;
  }

  public String getQuery() {
    return this.query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  /**
   * Initialize the driver.
   *
   * @param driver Driver class name.
   *
   * @throws java.lang.ClassNotFoundException .
   */
  public static void initializeDBDriver(String driver) throws ClassNotFoundException {
    Class.forName(driver);
  }

  /**
   * Select data from the local database.
   *
   * @param databaseQuery Local query with column names, possibly with a constraint
   * 'where' part.
   * @param connectionString The JDBC connection string.
   *
   * @return A data set with selected data.
   *
   * @throws java.sql.SQLException When database trouble appears, such as driver
   * missing, query problem etc.
   */
  public static DataSet selectDataFromLocal(String databaseQuery, String connectionString)
      throws SQLException, ExceptionGarveren {
    
    DataSet resultDataSet = new DataSet();
    DataSet tempDataSet = resultDataSet;
    Connection con = null;
    Statement stmt = null;
    ResultSet rs = null;

    try {
      con = DriverManager.getConnection(connectionString);
      if (d.isDebugMode()) {
        System.out.println("Database Version (connection metatdata)= " +
                           con.getMetaData().getDatabaseProductVersion());
      }
      final String sql = databaseQuery;

      stmt = con.createStatement();
      rs = stmt.executeQuery(sql);
      ResultSetMetaData metaData = rs.getMetaData();
      int numberOfColumns = metaData.getColumnCount();

      // Column names come from the result metadata, in result order. JDBC columns are numbered
      // from 1.
      for (int i = 1; i <= numberOfColumns; i++) {
        String name = metaData.getColumnName(i);
        tempDataSet.newColumn(name);
      }

      while (rs.next()) {
        long currentrow = tempDataSet.newRow();
        for (int i = 1; i <= numberOfColumns; i++) {
          // Every value is read as a string. wasNull must follow getString, and an SQL NULL leaves
          // the cell unset.
          String item = rs.getString(i);
          if (!rs.wasNull()) {
        	tempDataSet.setDataItem(currentrow, i - 1, item); // JDBC index 1-based, data set index 0-based
          }
        }
      }
    }
    finally {
        // Each close swallows its own failure, so the remaining closes still run and any exception
        // from the query propagates unchanged.
        if(rs != null) {
        	try { rs.close(); } catch(SQLException e){ };
        }
        if(stmt != null) {
        	try { stmt.close(); } catch(SQLException e){ };
        }
        if ( con != null) {
        	try { con.close(); } catch(SQLException e){ }; 
        }
    }	

    return tempDataSet;
  }

  /**
   * Linear search by exact, case-sensitive name. The first match wins and -1 means absent.
   */
  private static long colIdx(DataSet d, String s) throws ExceptionGarveren {
	  long numCol = d.getNumberOfColumns();
	  for (long col=0; col<numCol; col++) {
		  if (d.getColumnName(col).equals(s)) {
			  return col;
		  }
	  }
	  return -1;
  }
 
  
  /** 
   * Append the rows of sub below the rows of dataToAppendTo.
   * Columns of sub that are missing in dataToAppendTo are added to it.
   *
   * @param sub The data that is to be concatenated to below dataToAppendTo
   * @param dataToAppendTo The data on which sub data set is concatenated
   *
   * @throws ExceptionGarveren All exceptions from garveren are rethrown.
   */
  public static void appendBelow(DataSet sub, DataSet dataToAppendTo) throws ExceptionGarveren{
	assert sub != null;
	assert dataToAppendTo != null;
    long numberRowsSubData = sub.getNumberOfRows();
    long numberColsSubData = sub.getNumberOfColumns();
   
    // An empty sub changes nothing, not even the columns.
    if (numberRowsSubData > 0) {
    	
    	// 1. Add the columns that are missing
    	for (long currCol=0; currCol<numberColsSubData;currCol++) {    	
    		String cn = sub.getColumnName(currCol);
    		long j = colIdx(dataToAppendTo, cn);
    		if (j<0) {
    			dataToAppendTo.newColumn(cn);
    		}
    	}
    	
    	// 2. Now bring data in
    	for (long currentSubRow=0; currentSubRow < numberRowsSubData; currentSubRow++) {
    		long destRow = dataToAppendTo.newRow();            
    		for (long currentSubColumn=0; currentSubColumn < numberColsSubData; currentSubColumn++) {
    			// Cells are matched by column name, not position. For example, sub columns (B, A)
    			// go into existing columns A and B. Target columns that sub lacks stay unset in
    			// the new rows.
    			long destColIdx = colIdx(dataToAppendTo, sub.getColumnName(currentSubColumn));
    			// This holds because step 1 added every missing name.
    			assert destColIdx >=0;
    			String item = sub.getDataItem(currentSubRow, currentSubColumn);
    			dataToAppendTo.setDataItem(destRow,destColIdx ,item);
    		}
    	}
    }
  }
}
