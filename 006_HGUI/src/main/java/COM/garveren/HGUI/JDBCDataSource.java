/*
 * Opens a JDBC connection after putting driver archives from a chosen directory on the system
 * class path, lists the tables and views it can read, and serves query rows from an in-memory
 * buffer. The constructor scans the directory through loadDrivers, which checks each jar or zip
 * with includesDriver, adds it with addFile and collects driver class names with unpack; each name
 * is then loaded so DriverManager can find it. readLine, reset and getNames share databaseData and
 * dataIndex: the first readLine copies every remaining row of the inherited result set into
 * memory, reset rewinds the index, and getNames drops the buffer so the next read refills it.
 */
package COM.garveren.HGUI;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class JDBCDataSource extends DatabaseDataSource {
	private String url;
	private String user;

	private String password;
	private String path;
	private int lineNumber=0;
	private Connection conn;
	/**
	 * Argument types of URLClassLoader.addURL, used to look that method up by reflection in
	 * addFile.
	 */
	private static final Class[] parameters = new Class[]{URL.class};
	/**
	 * Rows buffered by the first readLine; null means nothing has been buffered for the current
	 * query yet.
	 */
	private Vector<String[]> databaseData;
	/**
	 * Count of rows already returned from databaseData; the next readLine returns the row at this
	 * index.
	 */
	private int dataIndex;
	private String[] names;
	
		public JDBCDataSource(String path, String url, String user, String password) throws DatabaseException {
			try {
			this.url=  url;
			this.password=password;
			this.user=user;
			this.path=path;
			this.databaseData = null;
			this.dataIndex = 0;
			this.names = null;
			// A null path fails here with a NullPointerException, which the generic catch below
			// turns into a DatabaseException.
			if (path.length()==0) {
				throw new DatabaseException("Unable to use the database.\nMake sure the database driver directory is set in preferences.\n");
			}
			// setup class path
			 				
				ArrayList driverClasses = loadDrivers(path);
				if (driverClasses.size() > 0) {					
					for (int i=0; i<driverClasses.size(); i++ ) {
						// Loading the class runs its static initializer, which is where JDBC
						// drivers of this kind register themselves with DriverManager; without it
						// getConnection cannot pick a driver for the url.
						Class.forName((String)driverClasses.get(i));		
					}
				} else {
					throw new DatabaseException("Unable to use the database.\nThe classes for the driver could not be found.\nMake sure that your classpath is set up to include these.");
				}
			database = DriverManager.getConnection(url,user,password);
			// The connection is kept both in the inherited database field, which the inherited
			// query code and getTables use, and in conn for getConnection.
			conn = database;										
			statement=null;
			}
			catch (NoClassDefFoundError e) {
			throw new DatabaseException(e.getMessage());	
			}
			catch (DatabaseException e) {
			// Rethrowing with the same message keeps the driver-directory hints above intact
			// instead of appending the generic connection text.
			throw new DatabaseException(e.getMessage());	
			}
			 catch(Exception e) {
			  	throw new DatabaseException(e.getMessage()+" "+" Unable to connect to database \n");
			} 
		}	
		
	protected String getUser() {return user;}
	
	public Connection getConnection() {return conn;}

	protected Vector<DatabaseTable> getTables() throws SQLException {
		Vector<DatabaseTable> list = new Vector<DatabaseTable>();
		DatabaseMetaData meta = database.getMetaData();
		String[] type = {"TABLE", "VIEW"};
		// Per JDBC, column 2 of this result is the schema name and column 3 the table name.
		ResultSet rs = meta.getTables(null, null, null, type);
		while (rs.next()) {
			String catalog = rs.getString(2);
			if (catalog==null) {
				list.add(new DatabaseTable(rs.getString(3)));
			} else {
				// Tables in the SYSTEM and SYS schemas are skipped; a table in the user's own
				// schema, matched ignoring case, is listed by bare name, and any other as
				// schema.table, for example HR.EMP when connected as APP.
				if (catalog.equalsIgnoreCase("SYSTEM") || catalog.equalsIgnoreCase("SYS")) {
					continue;
				} else if (!catalog.equalsIgnoreCase(user)) {
					list.add(new DatabaseTable(rs.getString(2)+"."+rs.getString(3)));
				} else {
					list.add(new DatabaseTable(rs.getString(3)));
				}
			}
		}
		rs.close();
		fillInVariables(list);
		return list;
	} 

	/**
	 * Returns the class names found in every jar or zip of the directory; other files are ignored.
	 * An archive whose file name already appears in java.class.path is unpacked without being
	 * added again, and any other archive is added only if it holds some entry ending in
	 * Driver.class. The first failing archive aborts the whole scan with a DatabaseException.
	 */
	public ArrayList<String> loadDrivers(String p) throws DatabaseException {
		ArrayList<String> driverClasses = new ArrayList<String>();
		File path = new File(p);
		String classPath = System.getProperty("java.class.path");
		File[] filesInDirectory = path.listFiles();
		for (int i=0; i<filesInDirectory.length; i++) {
			File f = filesInDirectory[i];
			if ((f.getName().endsWith(".jar"))|| (f.getName().endsWith(".zip"))) {
				try {
				// This is a substring test on the whole class path string, so a jar counts as
				// present if its name appears anywhere in it.
				if (classPath.indexOf(filesInDirectory[i].getName())==-1) {
					if (includesDriver(filesInDirectory[i].getName(),p)) {					
						addFile(filesInDirectory[i]);
						ArrayList<String> l = unpack(filesInDirectory[i].getName(),p);
						for (int index=0; index<l.size();index++){
							driverClasses.add(l.get(index));
						}
					}
				}
				else {
					ArrayList<String> l = unpack(filesInDirectory[i].getName(),p);
					for (int index=0; index<l.size();index++){
						driverClasses.add(l.get(index));
					}
				}
				}
				catch (Exception e) {
					throw new DatabaseException(e.getMessage());
				}
			} else {
				// Files that are not jar or zip archives are left untouched.
			}
		}						
		return driverClasses;
	}
	
	/**
	 * Appends the archive to the system class loader by calling its protected addURL through
	 * reflection, so the Class.forName calls in the constructor can see the classes; the cast
	 * requires the system loader to be a URLClassLoader.
	 */
	private void addFile(File f) throws IOException {
		URL u = f.toURL();
    	URLClassLoader urlClassLoader = (URLClassLoader)ClassLoader.getSystemClassLoader();
    	Class urlClass = URLClassLoader.class;
    	try {
        	Method method = urlClass.getDeclaredMethod("addURL",parameters);
        	method.setAccessible(true);
        	method.invoke(urlClassLoader,new Object[] {u});
    	} catch (Throwable t) {
	    	t.printStackTrace();
	    	throw new IOException("Error, could not add URL to system classloader");
    	}   
	}
	
	/**
	 * A broader test than unpack: any entry ending in Driver.class qualifies even if its path
	 * lacks jdbc, so an archive can be added yet yield no class names.
	 */
	private boolean includesDriver(String f, String dir) throws IOException {
		boolean retVal = false;
		String fileLocation=dir+"/"+f;
		ZipFile zf = new ZipFile(fileLocation);
		java.util.Enumeration<? extends ZipEntry> ze = zf.entries();
		while (ze.hasMoreElements()) {
			String filename = ze.nextElement().getName();
			if (filename.endsWith("Driver.class")) {				
				retVal = true;
				break;
			}
		}
		zf.close();
		return retVal;
	}
	
	private ArrayList<String> unpack(String f, String dir) throws IOException {
		ArrayList<String> driverClasses = new ArrayList<String>();
		String fileLocation=dir+"/"+f;
		if ((f.endsWith(".jar")) || ((f.endsWith(".zip")))) {
			ZipFile zipFile = new ZipFile(fileLocation);
			java.util.Enumeration<? extends ZipEntry> ze = zipFile.entries();
			while (ze.hasMoreElements()) {
				ZipEntry line = ze.nextElement();
				// An entry such as org/example/jdbc/MyDriver.class becomes
				// org.example.jdbc.MyDriver: slashes turn into dots and the trailing .class is
				// cut.
				if ((line.getName().endsWith("Driver.class")) && (line.getName().contains("jdbc"))) {
					driverClasses.add(line.getName().replace('/','.').replaceAll("\\.class$",""));						
				}
			}
			zipFile.close();	
		}
		return driverClasses;
	}

	@Override
	public String[] readLine() throws DataSourceException {
		String[] line;
		try {
			// The whole result set is read once, so later calls and replays after reset come from
			// memory rather than from the database.
			if (databaseData == null) {			
				databaseData = new Vector<String[]>();
				while (!resultSetExhausted()) {
					databaseData.add(super.readLine());
				}
			}			
			dataIndex++;
			// Reading past the last buffered row makes get throw, which the generic catch reports
			// as a DataSourceException.
			line = databaseData.get(dataIndex-1);			
		} catch (DataSourceException e) {
			throw new DataSourceException(e.getMessage());
		} catch (Exception e) {
			throw new DataSourceException(e.getMessage());
		}
		return line;
	}

	@Override
	public void reset() throws DataSourceException {
		try {
			// With no buffer yet, rows still come straight from the result set, so it must be
			// rewound unless nothing has been read from it; once buffered, resetting the index
			// alone replays the rows.
			if (databaseData == null) {
				if (resultSetAtBeginning()) {
					
				} else {						
					super.reset();				
				}							
			}
			dataIndex = 0;
		} catch (DataSourceException e) {
			throw new DataSourceException(e.getMessage());
		}
	}

	@Override
	public String[] getNames() throws DataSourceException {
		try {
			// Clearing the buffer first means the rows of a new query are read fresh instead of
			// replaying those of the previous one.
			databaseData=null;
			return super.getNames();
		} catch (DataSourceException e) {
			throw new DataSourceException(e.getMessage());
		}
	}

	
}
