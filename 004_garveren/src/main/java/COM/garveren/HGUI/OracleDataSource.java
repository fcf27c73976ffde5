package COM.garveren.HGUI;

import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Connects to Oracle through the thin JDBC driver. The driver classes are loaded from driverPath
 * before connecting.
 */
@SuppressWarnings("unchecked")
public class OracleDataSource extends DatabaseDataSource {

	/**
	 * Interface to an Oracle database using JDBC.
	 */
	private String host;
	private String port;
	private String sid;
	private String user;
	private String driverPath;
	private int lineNumber = 0;

	/**
	 * Creates a new Oracle database data source.
	 *
	 * @param driverPath Path of the directory where the driver can be found.
	 * @param host Name or IP address of host running database.
	 * @param port Number of the port where host is running database.
	 * @param sid  SID (system ID) of database to connect to.
	 * @param user User to connect as.
	 * @param password Password for user.
	 */
	public OracleDataSource(String driverPath, String host, String port, String sid, String user, String password)
	throws DatabaseException {
		try {
			this.driverPath = driverPath;
			this.host = host;
			this.port = port;
			this.sid = sid;
			this.user = user;
			// An empty driver path is rejected before any class loading.
			if (driverPath.length() == 0) {
				throw new DatabaseException(
				"Unable to use the database.\n" +
				"Make sure the database driver directory is set in preferences.\n");
			}

			ArrayList list = loadDrivers(driverPath);
			if (list.size() <= 0) {
				throw new DatabaseException(
				"Unable to use the database.\n" +
				"The classes for the driver could not be found.\n" +
				"Make sure that your classpath is set up to include these.");
			}
			// Loading each listed class lets the JDBC driver register itself with DriverManager
			// before getConnection is called.
			for (int i=0; i<list.size(); i++) {
				Class.forName((String)list.get(i));
			}

			// Builds a thin-driver connect descriptor from host, port and SID.
			database = DriverManager.getConnection("jdbc:oracle:thin:@" +
					"(description=(address=(host=" + host + ")" +
					"(protocol=tcp)" +
					"(port=" + port + "))" +
					"(connect_data=" +
					"(sid=" + sid + ")))", user, password);
			statement = null;
		} catch (Exception e) {
			// Every failure, including the DatabaseException thrown above, is rethrown with only
			// its message.
			throw new DatabaseException(e.getMessage());
		} catch (java.lang.NoClassDefFoundError e) {
			// NoClassDefFoundError is an Error, not an Exception, so the clause above does not
			// catch a driver class that is missing at link time.
			throw new DatabaseException(
					GarverenGUIConstants.get("str_unable_to_use_oracle_lb_classes_for_oracledriver_not_found_etc"));
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see COM.garveren.HGUI.DatabaseDataSource#getUser()
	 */
	@Override
	protected String getUser() {
		return user;
	}

	/*
	 * (non-Javadoc)
	 * @see COM.garveren.HGUI.DatabaseDataSource#getTables()
	 */
	@Override
	protected Vector<DatabaseTable> getTables() throws SQLException {
		Vector tables = new Vector();
		ResultSet rs = database.getMetaData().getTables(null,null,null,new String[] {"TABLE"});

		while(rs.next()) {
			String owner = rs.getString(2);
			// Tables owned by SYSTEM or SYS are skipped, and the comparison ignores case. Column 2
			// is the schema and column 3 the table name.
			if (!owner.toUpperCase().equals("SYSTEM") && !owner.toUpperCase().equals("SYS")) {
				// Tables owned by the connecting user keep the bare name; all others are qualified
				// as owner.table.
				if (!owner.toUpperCase().equals(user.toUpperCase())) {
					tables.add(new DatabaseTable(rs.getString(2) + "." + rs.getString(3)));
				} else {
					tables.add(new DatabaseTable(rs.getString(3)));
				}
			}
		}
		rs.close();
		fillInVariables(tables);
		return tables;
	}
}
