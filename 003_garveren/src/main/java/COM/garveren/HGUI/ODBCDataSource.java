package COM.garveren.HGUI;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * This class provides access to a database through an ODBC interface.
 * To use this data source, assign an ODBC source to one of the databases
 * installed on your machine
 */
public class ODBCDataSource extends DatabaseDataSource {
	
	private String sid;
	private int lineNumber = 0;
	
	/**
	 * Create a connection to an ODBC database.
	 * The database you connect to must be
	 * registered as an ODBC database. You can do that using the
	 * ODBC tool in (at least) Windows 95.
	 * 
	 * @param sid The database ODBC name
	 * @exception DatabaseException Thrown if a connection error occurs.
	 */
	public ODBCDataSource(String sid) throws DatabaseException {
		try {			
			this.sid = sid;
			
			// Loading the bridge class by name lets it register with DriverManager. Where the
			// class is absent this throws and becomes a DatabaseException.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
			
			database = DriverManager.getConnection("jdbc:odbc:" + sid);

			statement = null;
		}
		catch(Exception e) {
			// Only the message is kept; the original exception is not attached.
			throw new DatabaseException(e.getMessage());
		}				
	}
		
	/**
	 * Gets a vector of the tables available in the database.
	 *
	 * @return the tables in the database
	 */
	
	protected Vector getTables() throws SQLException {
		Vector result = new Vector();

		DatabaseMetaData dmd = database.getMetaData();

		String[] tableTypes = { "TABLE" };

		// Null catalog, schema and name pattern select every plain table, excluding views. Column
		// 3 is TABLE_NAME.
		ResultSet rs = dmd.getTables(null, null, null, tableTypes);
		while (rs.next()) {
			result.add(new DatabaseTable(rs.getString(3)));
		}

		rs.close();
		
		// Runs after the result set is closed, on the collected table list.
		fillInVariables(result);
		
		return result;
	}

	/**
	 * Test harness for the Access data source. 
	 * Run this from the command line to test the JDBC source. The program expects a database named
	 * "testdb", with a table named Employee. In Microsoft Access, testdb is simply an empty mdb, with a
	 * single Employee table.
	 */
	public static void main (String [] argv) {
		// Exceptions are reported on standard error, so a failed run shows its cause.
		try {
			ODBCDataSource access = new ODBCDataSource("testdb");
			String [] tables = {"employee"};
			
			access.setTables(tables);
						
			access.getTables();
						
            tables = access.readLine();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
