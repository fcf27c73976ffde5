package COM.garveren.HGUI;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;

/**
 * This class provides access to an Oracle Database.
 *
 * To use this data source, specify the host, tcp/ip port and SID, or Oracle System Identifier, of the database
 * you want to read from. You will also be asked for a username/password combination to use.
 */

public class OracleDataSource extends DatabaseDataSource {

    private String host;
    private String port;
    private String sid;
    private String user;

    private int lineNumber = 0;

    /** 
     * Create a connection to an Oracle Database.
     *
     * @param host The hostname of the database you want to connect to
     * @param port The TCP/IP port of the database
     * @param sid The Oracle database SID 
     * @param user the username to use
     * @param password the password to use
     * @exception DatabaseException Thrown when a connection error occurs.
     */
    public OracleDataSource(String host, String port, String sid, String user, String password) throws DatabaseException {
	try {
	    this.host = host;
	    this.port = port;
	    this.sid = sid;
	    this.user = user;

	    // Registers the driver explicitly instead of loading it by class name.
	    DriverManager.registerDriver (new OracleDriver());

	    // Host, port and SID are inserted verbatim into the thin-driver connect descriptor.
	    database = DriverManager.getConnection("jdbc:oracle:thin:" +
						   "@(description=" +
						   "(address=" +
						   "(host=" + host + ")" +
						   "(protocol=tcp)" +
						   "(port=" + port + "))" +
						   "(connect_data=" +
						   "(sid=" + sid + ")))",
						   user, password);
	    statement = null;
	}
	catch(Exception e) {
	    throw new DatabaseException(e.getMessage());
	}
	catch (NoClassDefFoundError e) {
	    // NoClassDefFoundError is an Error, not an Exception, so a missing Oracle driver on the
	    // classpath needs this separate catch.
	    throw new DatabaseException("Unable to use Oracle.\nThe classes for the OracleDriver could not be found.\nMake sure that your classpath is set up to include these.");
	}
    }

    protected String getUser() {
	return user;
    }
  
    protected Vector getTables() throws SQLException {
	Vector result = new Vector();

	DatabaseMetaData dmd = database.getMetaData();

	String[] tableTypes = { "TABLE" };

	ResultSet rs = dmd.getTables(null, null, null, tableTypes);
	while (rs.next()) {
            // Column 2 is the owning schema. SYS and SYSTEM tables are dropped. The user's own
            // tables stay unqualified and the rest become OWNER.TABLE, compared
            // case-insensitively.
            String owner = rs.getString(2);
            if (owner.toUpperCase().equals("SYSTEM") ||
                owner.toUpperCase().equals("SYS")) { // We don't want these
                                                     // system tables
            } else {
                if (owner.toUpperCase().equals(user.toUpperCase())) {
                    result.add(new DatabaseTable(rs.getString(3)));
                } else {
                    result.add(new DatabaseTable(rs.getString(2) + "." + rs.getString(3)));
                }
            }
	}

        rs.close();

	fillInVariables(result);

	return result;
    }
}
