/*
 * Reads tabular data through JDBC for the database data source it extends. The constructor loads
 * driver classes found under a directory path, opens a connection with the given URL and
 * credentials, and stores it in the inherited database field. getTables lists tables and views
 * from the connection metadata, qualifying names with their schema unless it is the user's own.
 * readLine buffers every row of the inherited result set on first call and then serves rows by
 * index, so reset can replay them without re-querying; getNames drops that buffer.
 */
package COM.garveren.HGUI;

import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
* Import data from a JDBC source.
*/
public class JDBCDataSource extends DatabaseDataSource {

	private String url;
	private String user, password;
	private String path;
	private int lineNumber = 0;
        private java.sql.Connection conn;

	private static final Class[] parameters = new Class[]{URL.class};
        /**
         * Rows read on the first readLine call; null until then and again after getNames.
         */
        private Vector databaseData; 
        /**
         * Count of buffered rows already returned; the next call returns the row at this index.
         */
        private int dataIndex;
        private String[] names;

	/**
	 * Every failure, including driver classes missing at link time, is rethrown as a
	 * DatabaseException.
	 */
	public JDBCDataSource(String path, String url, String user, String password) throws DatabaseException {
		try {
			// Initialise the fields in the class
			this.url = url;
			this.password = password;
			this.user = user;
			this.path = path;
                        this.databaseData = null;
                        this.dataIndex = 0;
                        this.names = null;

			// An empty driver directory is rejected before any loading is attempted.
			if (path.length() == 0) {
				throw new DatabaseException("Unable to use the database." + "\n" +
					"Make sure the database driver directory is set in preferences." + "\n");
			}
                       // Load the drivers from the path
			ArrayList driverNames = loadDrivers(path);
			if (driverNames.size()<=0) {
				throw new DatabaseException("Unable to use the database." + "\n" +
					"The classes for the driver could not be found." + "\n" +
					"Make sure that your classpath is set up to include these.");
			}

 
			// Loading each driver class lets its static initializer register it with DriverManager
			// before the connection is requested.
			for (int i=0;i<driverNames.size();i++) {
				Class.forName((String)driverNames.get(i));
			}
			// Now we will try to connect to the URL supplied
			database = DriverManager.getConnection(url, user, password);
                        conn = (java.sql.Connection) database ;
                        statement = null;
		}
                catch (NoClassDefFoundError e) {
                   throw new DatabaseException(e.getMessage());
		}
 		catch (DatabaseException e) {
 			throw new DatabaseException(e.getMessage());
		}
		catch (Exception e) {
			throw new DatabaseException( e.getMessage() + " " + 
				" Unable to connect to database " + "\n");
		}
	}

        protected String getUser() {
            return user;
        }

        public java.sql.Connection getConnection()
        {
            return conn;
        }
        


	protected Vector<DatabaseTable> getTables() throws SQLException {
		Vector<DatabaseTable> tables = new Vector<DatabaseTable>();
		// Column 2 of the metadata result is the schema and column 3 the table name.
		ResultSet rs = database.getMetaData().getTables(null, null, null, new String			[] { "TABLE", "VIEW" } );
		while (rs.next()) {
			String schema =  rs.getString(2);
			if (schema != null) {
                                if (schema.equalsIgnoreCase("SYSTEM") || schema.equalsIgnoreCase("SYS"))
                                   continue;
                                // Tables outside the user's schema are named schema.table; SYSTEM
                                // and SYS schemas are skipped, and a null schema gives the bare
                                // name.
                                if (!schema.equalsIgnoreCase(user))
                                    tables.add(new DatabaseTable(rs.getString(2) + "." + rs.getString(3)));
                                else
                                    tables.add(new DatabaseTable(rs.getString(3)));
                        }
                        else
                            tables.add(new DatabaseTable(rs.getString(3)));
		}

		rs.close();
		fillInVariables(tables);

		return tables;
	}

    /**
     * The first call reads every row until the result set is exhausted; reading past the last
     * buffered row makes Vector.get throw, which becomes a DataSourceException.
     */
    public String[] readLine() throws DataSourceException {
        try {
             if (databaseData==null) {
                 // Read all rows of the result set on first access
                 databaseData = new Vector();
                 while (!resultSetExhausted())
                     databaseData.add(super.readLine());
             }
             dataIndex = dataIndex + 1;
             return (String[]) databaseData.get(dataIndex - 1);
        }
        catch (DataSourceException e ) {
           throw new DataSourceException(e.getMessage());
        }
        catch (Exception e ) {
           throw new DataSourceException(e.getMessage());
        }
    }

    public void reset () throws DataSourceException {
        try {
            // Only an unbuffered source that has already advanced asks the superclass to rewind;
            // buffered rows are replayed by resetting the index.
            if ((databaseData==null) && (!resultSetAtBeginning()))
                 super.reset();
            dataIndex = 0;
        }
        catch (DataSourceException e ) {
           throw new DataSourceException(e.getMessage());
        }
    }

    public String[] getNames()  throws DataSourceException {
       try {
           // Clearing the buffer makes the next readLine rebuild it from the result set.
           databaseData = null;
           return super.getNames();
       }
       catch (DataSourceException e ) {
           throw new DataSourceException(e.getMessage());
       }
    }

}
