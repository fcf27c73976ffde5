package COM.garveren.HGUI;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads rows of a "select *" over all tables in setTables order, filtered by the join chain.
 * Columns that the join makes equal appear only once in names and rows.
 */
public abstract class DatabaseDataSource implements DataSource {
	Connection database;
	Statement statement;
	PreparedStatement getAllStatement;
	private static final Class[] parameters = new Class[] { URL.class };
	ResultSet resultSet;
	ResultSetMetaData resultSetMetaData;
	private int totalColumnCount;
	private int lineNumber;
	private int realColumnCount;
	private int[] columnCounts;
	private int[] includeFields;
	private boolean resultSetExhausted = false;
	private boolean resultSetAtBeginning = false;
	String host;
	String port;
	String sid;
	String user;
	String[] tables;
	DatabaseJoin join;

	Vector<NameTableEntry> nameTable = null;

	/**
	 * Equality compares only the column name, not the table, so makeLabels can find columns with
	 * the same name in different tables.
	 */
	private class NameTableEntry {
		String table;
		String variable;
		String name;

		public NameTableEntry(String v, String t) {
			table = t;
			variable = v;
			name = v;
		}

		public void setFullName() {
			name = variable + "_" + table;
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof NameTableEntry)) {
				return false;
			} else {
				NameTableEntry entry = (NameTableEntry) obj;
				return variable.equals(entry.variable);
			}
		}
	}

	public void setJoin(DatabaseJoin join) {
		this.join = join;
	}

	public void setTables(String[] t) {
		tables = t;
		for (int i = 0; i < t.length; i++) {
			// Quotes are stripped in the caller's own array, because tables refers to that array
			// and is not a copy.
			if (t[i].startsWith("\"") || t[i].endsWith("\"")) {
				t[i] = t[i].replace("\"", "");
			}
		}
	}

	/* if exclude[i] is true, then don't save values of field f[i] */
	private boolean[] excluded;

	public void setExcluded(boolean[] e) {
		excluded = e;
	}

	public String[] readLine() throws DataSourceException {
		if (tables == null || tables.length == 0) {
			throw new DataSourceException(
					GarverenGUIConstants
							.get("str_db_source_has_not_been_initialized_no_tb_to_select"));
		}
		try {
			int tableIndex = 0;
			int baseColumnCount = 0;
			int newIndex = 0;
			// A null statement means not initialized. getNames sets statement, so a readLine after
			// getNames reads the result set getNames opened and does not query again.
			if (statement == null) { // first call.
				statement = database.createStatement();

				// totalColumnCount and columnCounts must be set first, because includeFields sizes
				// its arrays from them.
				getColumnCounts(database.getMetaData());
				/*
				 * logically identical fields (as in an "equijoin") will only be
				 * included once.
				 */
				includeFields = includeFields();
				realColumnCount = getRealColumnCount(includeFields);
				String query = "Select * from ";
				for (int i = 0; i < tables.length - 1; i++) {
					query += tables[i] + ",";
				}
				query += tables[tables.length - 1];
				if (join != null) {
					query += " where " + join;
				}
				resultSet = statement.executeQuery(query);
				resultSetMetaData = resultSet.getMetaData();
			}
			// Once next() has returned false, later calls return null without touching the result
			// set again.
			if (resultSetExhausted == true) {
				return null;
			}
			if (resultSet.next() == false) {
				resultSetExhausted = true;
				return null;
			}
			resultSetAtBeginning = false;
			String[] res = new String[realColumnCount];
			for (int i = 1; i <= totalColumnCount; i++) {
				// excluded is indexed by output position (newIndex), not by query column. An
				// excluded column still takes its slot as "", so every row has realColumnCount
				// entries. A column mapped to another column by the join takes no slot.
				if (excluded == null
						|| !(includeFields[i - 1] == i - 1)
						|| excluded[newIndex] == false) {
					if (includeFields[i - 1] == i - 1) {
						res[newIndex++] = resultSet.getString(i);
					}
					if (i == baseColumnCount + columnCounts[tableIndex]) {
						baseColumnCount += columnCounts[tableIndex++];
					}
				} else {
					res[newIndex++] = "";
				}
			}
			lineNumber++;
			return res;
		} catch (Exception e) {
			// Any failure drops back to the uninitialized state, so the next readLine runs the
			// query again from the first row. lineNumber is not reset.
			try { // exceptions occured
				statement.close();
			} catch (Exception e1) {
			}
			;
			statement = null; // go back to non-initialized state
			throw new DataSourceException(GarverenGUIConstants.get("str_at_row_")
					+ lineNumber + " : " + e.getMessage());

		}
	}

	public String[] getNames() throws DataSourceException {
		int tableIndex = 0;
		int baseColumnCount = 0;
		int newIndex = 0;
		try {
			if (statement != null) {
				statement.close();
			}
			statement = database.createStatement();
			getColumnCounts(database.getMetaData());
			includeFields = includeFields();
			realColumnCount = getRealColumnCount(includeFields);
			String query = "Select * from ";
			for (int i = 0; i < tables.length - 1; i++) {
				query += tables[i].replace("\"", "") + ",";
			}
			query += tables[tables.length - 1];
			if (join != null) {
				query += " where " + join;
			}
			resultSet = statement.executeQuery(query);
			resultSetMetaData = resultSet.getMetaData();
			resultSetAtBeginning = true;
			resultSetExhausted = false;
			nameTable = new Vector<NameTableEntry>(realColumnCount);
			for (int i = 1; i <= totalColumnCount; i++) {
				if (includeFields[i - 1] == i - 1) {
					// The table of column i is found by walking columnCounts. This assumes the
					// query returns columns table by table, in the order of tables.
					nameTable.add(new NameTableEntry(resultSetMetaData
							.getColumnName(i), tables[tableIndex]));
				}
				if (i == baseColumnCount + columnCounts[tableIndex]) {
					baseColumnCount = baseColumnCount + columnCounts[tableIndex++];
				}
			}
			return makeLabels(nameTable);
		} catch (SQLException e) {
			try { // exceptions occured
				statement.close();
			} catch (Exception e1) {
			}
			;
			statement = null; // go back to non-initialized state
			throw new DataSourceException(e.getMessage());
		}
	}

	/*
	 * generates a list of names from columns labels, represented as a vector of
	 * NameTableEntries. For columns that have duplicate names the following
	 * convention is used: Within the assumption of at most two duplicate names,
	 * the labels are first made with just the name of the column. If this leads
	 * to duplicate names, these labels will be changed to the name of the
	 * column + "_" + the table name.
	 */
	private String[] makeLabels(Vector<NameTableEntry> t) {
		// indexOf searches only after i, so each pair of same-named columns is renamed once. For
		// example, id in PERSON and ORDERS becomes id_PERSON and id_ORDERS.
		for (int i = 0; i < t.size(); i++) {
			NameTableEntry current = t.get(i);
			int dupIndex = t.indexOf(current, i + 1);
			if (dupIndex >= 0) {
				t.get(dupIndex).setFullName();
				current.setFullName();
			}
		}
		String[] result = new String[t.size()];
		for (int i = 0; i < t.size(); i++) {
			result[i] = t.get(i).name;
		}
		return result;
	}

	public long getLineNumber() {
		return lineNumber;
	}

	public void reset() throws DataSourceException {
		try {
			if (statement == null) {
				return; // not initialized
			}
			// On a scrollable result set, first() then previous() moves the cursor before the
			// first row, so the next next() returns row 1. A forward-only result set cannot move
			// back, so the query is run again.
			if (resultSet.getType() != ResultSet.TYPE_FORWARD_ONLY) {
				resultSet.first();
				resultSet.previous();
			} else {
				statement.close();
				statement = database.createStatement();
				String query = "Select * from ";
				for (int i = 0; i < tables.length - 1; i++) {
					query += tables[i] + ",";
				}
				query += tables[tables.length - 1];
				if (join != null) {
					query += " where " + join;
				}
				resultSet = statement.executeQuery(query);
				resultSetExhausted = false;
				resultSetAtBeginning = true;
			}
		} catch (SQLException e) {
			throw new DataSourceException(e.getMessage());
		}
	}

	protected Connection getConnection() {
		return database;
	}

	protected String getUser() {
		return user;
	}

	protected abstract Vector<DatabaseTable> getTables() throws SQLException;

	public void close() throws DataSourceException {
		try {
			database.close();
		} catch (Exception e) {
			throw new DataSourceException(e.getMessage());
		}
	}

	/* calculate totalColumnCount and size of columnCounts. */
	private void getColumnCounts() throws SQLException {
		Statement s = null;
		try {
			s = database.createStatement();
			totalColumnCount = 0;
			columnCounts = new int[tables.length];
			for (int i = 0; i < tables.length; i++) {
				ResultSet rs = s.executeQuery("select * from "
						+ tables[i].replace("\"", ""));
				ResultSetMetaData rsmd = rs.getMetaData();
				columnCounts[i] = rsmd.getColumnCount();
				totalColumnCount += columnCounts[i];
				rs.close();
			}
			s.close();
		} catch (SQLException e) {
			try {
				s.close();
			} catch (Exception e1) {
			}
			throw e;
		}
	}

	/*
	 * calculate number of columns that will be included if duplication is
	 * removed.
	 */
	private int getRealColumnCount(int[] rcf) {
		int num = 0;
		for (int i = 0; i < rcf.length; i++) {
			if (rcf[i] == i) {
				num++;
			}
		}
		return num;
	}

	/*
	 * returns an array indicating which columns are logically the same and
	 * excluded from output. If the result is r then r[i]==i for an included
	 * column, and otherwise r[i] refers to an equivalent column.
	 */
	private int[] includeFields() throws SQLException {
		// With no columns the result is empty, and realColumnCount becomes 0.
		if (totalColumnCount == 0) {
			return new int[0];
		}
		Statement s = null;
		try {
			/*
			 * vars for holding judgments as ot whether to copy, join, or leave
			 * alone two columns.
			 */
			int fromIndex, toIndex, valFrom, valTo;
			/*
			 * for each column, give the fully qualified name, including table
			 * and column.
			 */
			int[] joinResult = new int[totalColumnCount];
			String[] columnName = new String[totalColumnCount];
			s = database.createStatement();
			// Initially each column maps to itself; columns made equivalent
			// by a join are later mapped to a common column.
			for (int i = 0; i < totalColumnCount; i++) {
				joinResult[i] = i;
			}
			String query = "select * from ";
			for (int i = 0; i < tables.length - 1; i++) {
				query += tables[i].replace("\"", "") + ",";
			}
			ResultSetMetaData rsmd = s.executeQuery(
					query + tables[tables.length - 1].replace("\"", ""))
					.getMetaData();
			int tableIndex = 0;
			int baseColunmCount = 0;
			// Builds names such as PERSON."age" so getIndex can match join references. Columns
			// whose name already begins with the table name and a dot are not prefixed.
			for (int i = 0; i < totalColumnCount; i++) {
				if (rsmd.getColumnName(i + 1).toLowerCase()
						.startsWith(tables[tableIndex].toLowerCase() + ".")) {
					columnName[i] = "\"" + rsmd.getColumnName(i + 1) + "\"";
				} else {
					columnName[i] = tables[tableIndex] + ".\""
							+ rsmd.getColumnName(i + 1) + "\"";
				}
				if (i == baseColunmCount + columnCounts[tableIndex] - 1) {
					baseColunmCount += columnCounts[tableIndex];
					tableIndex++;
				}
			}
			// Each join merges two equivalence classes by moving every column of the from-column's
			// class onto the to-column's root. For example, tables A(a,b) and B(c) joined on A.a =
			// B.c turn [0,1,2] into [2,1,2]. Only b and c are then output, so the to-side column
			// is the one kept.
			for (DatabaseJoin j = join; j != null; j = j.getNextJoin()) {
				String toJoin = j.getTo().getName() + "."
						+ j.getToVariable().getName();
				String fromJoin = j.getFrom().getName() + "."
						+ j.getFromVariable().getName();
				toIndex = getIndex(toJoin, columnName);
				fromIndex = getIndex(fromJoin, columnName);
				valFrom = getIndexValue(joinResult, fromIndex);
				valTo = getIndexValue(joinResult, toIndex);
				if (valFrom != valTo) { // must be joined!!
					for (int i = 0; i < joinResult.length; i++) {
						if (joinResult[i] == valFrom) {
							joinResult[i] = valTo;
						}
					}
				}
			}
			s.close();
			return joinResult;
		} catch (SQLException e) {
			try {
				statement.close();
			} catch (Exception e1) {
			}
			statement = null; // go back to non-initialized state
			try {
				s.close();
			} catch (Exception e1) {
			}

			throw e;
		}
	}

	/**
	 * Matches with all double quotes removed and case ignored, so PERSON."Age" equals person.age.
	 * Returns -1 when nothing matches.
	 */
	private int getIndex(String key, String[] arr) {
		String newKey = "";
		String[] s = key.split("\"");
		for (int i = 0; i < s.length; i++) {
			newKey += s[i];
		}
		for (int i = 0; i < arr.length; i++) {
			String newArrElem = "";
			String[] s1 = arr[i].split("\"");
			for (int j = 0; j < s1.length; j++) {
				newArrElem += s1[j];
			}
			if (newKey.toLowerCase().equals(newArrElem.toLowerCase())
					|| newKey.toLowerCase() == newArrElem.toLowerCase()) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Follows the mapping until it reaches a column that maps to itself. Merging always points
	 * entries straight at a root, so the recursion is at most one level deep.
	 */
	private int getIndexValue(int[] arr, int index) {
		if (arr[index] == index) {
			return index;
		} else {
			return getIndexValue(arr, arr[index]);

		}
	}

	/* Fills in DatabaseVariables to all tables in table Vector */
	protected void fillInVariables(Vector<DatabaseTable> inputTables)
			throws SQLException {
		// Quotes are removed because getColumns is given the bare table name.
		try { // must clean up after errors.
			DatabaseTable t;
			for (int i = 0; i < inputTables.size(); i++) {
				Vector<DatabaseVariable> v = new Vector<DatabaseVariable>();
				t = (DatabaseTable) inputTables.elementAt(i);

				String tableName = t.getName();
				if (tableName.startsWith("\"") || tableName.endsWith("\"")) {
					tableName = tableName.replace("\"", "");
				}
				ResultSet cols = null;

				cols = database.getMetaData().getColumns(null, null, tableName,
						null);

				while (cols.next()) {
					v.addElement(new DatabaseVariable(cols
							.getString("COLUMN_NAME")));
				}
				t.setVariables(v);
				cols.close();
			}
		} catch (SQLException e) {
			try {
				statement.close();
			} catch (Exception e1) {
			}
			;
			throw e;
		}
	}

	protected boolean resultSetExhausted() {
		return resultSetExhausted;
	}

	protected boolean resultSetAtBeginning() {
		return resultSetAtBeginning;
	}

	/**
	 * The column count per table is the number of rows getColumns returns. It must agree with what
	 * "select *" yields for the offsets in readLine and getNames to line up.
	 */
	private void getColumnCounts(DatabaseMetaData metaData) throws SQLException {
		try {
			totalColumnCount = 0;
			columnCounts = new int[tables.length];
			for (int i = 0; i < tables.length; i++) {
				ResultSet rs = null;
				rs = metaData.getColumns(null, null, tables[i].replace("\"",
						""), null);
				int j = 0;
				while (rs.next()) {
					++j;
				}
				columnCounts[i] = j;
				totalColumnCount += columnCounts[i];
				rs.close();
			}
		} catch (SQLException e) {
			try {
				statement.close();
			} catch (Exception e1) {
			}
			;

			throw e;
		}
	}

	/**
	 * Adds a jar or zip file to the class-loader if needed and returns the
	 * JDBC driver classes it contains.
	 * 
	 * @param filename
	 *            path of the jar or zip file
	 * 
	 * @throws DatabaseException
	 * 
	 */
	public ArrayList<String> loadDrivers(String filename)
			throws DatabaseException {
		File jar = new File(filename);
		String classPath = System.getProperty("java.class.path");
		ArrayList<String> drivers = new ArrayList<String>();
		ArrayList<String> result;
		if ((jar.getName().endsWith(".jar") || jar.getName().endsWith(".zip"))) {
			try {
				if (classPath.indexOf(jar.getName()) == -1) {
					if (includesDriver(jar)) {
						addFile(jar);
						result = unpack(jar);
						for (int i = 0; i < result.size(); i++) {
							drivers.add(result.get(i));
						}
					}
				} else {
					result = unpack(jar);
					for (int i = 0; i < result.size(); i++) {
						drivers.add(result.get(i));
					}
				}
			} catch (Exception e) {
				throw new DatabaseException(e.getMessage());
			}
		}
		return drivers;
	}

	/**
	 * Adds a file to the classpath
	 * 
	 * @param jar
	 *            the file to add
	 * @throws IOException
	 */
	private void addFile(File jar) throws IOException {
		URL url = jar.toURI().toURL();
		// The cast needs the system class loader to be a URLClassLoader. If it is not, a
		// ClassCastException is thrown before the try.
		URLClassLoader sysloader = (URLClassLoader) ClassLoader
				.getSystemClassLoader();
		Class sysclass = URLClassLoader.class;
		try {
			Method method = sysclass.getDeclaredMethod("addURL", parameters);
			method.setAccessible(true);
			method.invoke(sysloader, new Object[] { url });
		} catch (Throwable t) {
			t.printStackTrace();
			throw new IOException("Error, could not add URL to system classloader");
		}
	}

	private boolean includesDriver(File jar) throws IOException {
		boolean res = false;
		String jarPath = jar.getPath();
		ZipFile zip = new ZipFile(jarPath);
		Enumeration iterator = zip.entries();
		while (iterator.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) iterator.nextElement();
			// Closes the file and returns as soon as a match is found.
			if (entry.getName().endsWith("Driver.class")) {
				zip.close();
				return true;
			}
		}
		zip.close();
		return res;
	}

	private ArrayList<String> unpack(File jar) throws IOException {
		ArrayList<String> drivers = new ArrayList<String>();
		String jarPath = jar.getPath();
		if (jarPath.endsWith(".jar") || jarPath.endsWith(".zip")) {
			ZipFile zip = new ZipFile(jarPath);
			Enumeration iterator = zip.entries();
			while (iterator.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) iterator.nextElement();
				// Only entries whose path contains "jdbc" are listed, though includesDriver
				// accepted any Driver.class.
				if (entry.getName().endsWith("Driver.class")
						&& entry.getName().contains("jdbc")) {
					// Turns an entry path into a class name: org/x/jdbc/Driver.class becomes
					// org.x.jdbc.Driver.
					drivers.add(entry.getName().replace('/', '.').replaceAll(
							"\\.class$", ""));
				}
			}
			zip.close();
		}
		return drivers;
	}
}
