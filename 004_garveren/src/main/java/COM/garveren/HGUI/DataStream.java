package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.LinkedList;
import java.util.Vector;

/**
* 
* class for reading data from a input stream. Wraps an instance 
* of {@link COM.garveren.HGUI.DataSource DataSource} and supports 
* {@link COM.garveren.HGUI.Case Case} and methods for dataset preprocessing to the user. 
*/
public class DataStream {
	/**
	 * Instance of DataSource which is wrapped by this datastream.
	 */
	private DataSource source;

	/**
	 * Case instance  which is wrapped by this DataStream.
	 */
	private Case template;

	/**
	 * List of preprocessors acting on the data fields in the datasource.
	 */
	private LinkedList<ExcludeProcess> excludes;

	/**
	 * List of preprocessors acting on the values from the datasource.
	 */
	private LinkedList<PreProcess> preProcesses;

	/**
	 * List of preprocessors acting on the cases from the datasource.
	 */
	private LinkedList<CasePreprocess> casePreprocesses;

	/**
	 * The names of all variable columns in the datasource (after the specified case preprocessors have been applied).
	 */
	private String[] allFields;

	/**
	 * The name of this datastream.
	 */
	private String name;

	/**
	 * Amount of cases read so far with values missing.
	 */
	private int missingDataCases = 0;

	/**
	 * Constructs a new DataStream, wrapping an instance of {@link COM.garveren.HGUI.DataSource DataSource}.
	 */
	public DataStream() {
	template = null; //not initialized
	source = null; //not connected to a DataSource
	excludes = new LinkedList<ExcludeProcess>();
	preProcesses = new LinkedList<PreProcess>();
	casePreprocesses = new LinkedList<CasePreprocess>();
}

/**
	 * Constructor for class DataStream. Initialize the stream wrapping the
	 * given source.
	 *
	 * @param source The data source which this stream wraps.
	 * @exception DataSourceException when the data source could not be initialized.
	 */
	public DataStream(DataSource source) throws DataSourceException {
		this(source, null, true);
	}

	Domain domain = null;
	boolean createNodes = true;

	/**
	 * Constructor for class DataStream. Initialize the stream wrapping the
	 * given source. The stream is initialized with variables
	 * originating from the given domain, if it is non-null.
	 *
	 * @param source The data source which this stream wraps.
	 * @param domain The domain providing variables to the case.
	 * @param createNodes flag passed on to the initialization of the stream.
	 * @exception DataSourceException when the data source could not be initialized.
	 */
	public DataStream(DataSource source, Domain domain, boolean createNodes) throws DataSourceException {
		this();
		this.source = source;
		// A text file source is read at once. For other sources, the domain and flag are kept
		// until initialize() is called.
		if (source instanceof TextfileDataSource) { //initialize already
			this.initialize(domain, createNodes);
		}
		else {
			this.domain = domain;
			this.createNodes = createNodes;
		}
	}

	/**
	 * Add a pre-process.
	 *
	 * @param process The process to add.
	 */
	public void addPreProcess(PreProcess process) throws PreProcessingException {
	// The clone keeps allFields unchanged while the case preprocessors rewrite the names.
	String[] currentFields = getAllFields((String[])allFields.clone());
	try {
			if (process instanceof ExcludeProcess) {
				if (!this.excludes.contains(process)) {
					this.excludes.add((ExcludeProcess) process);
					// All excludes are re-initialized in list order, each on the output of the
					// previous one. An exclude marks a column by setting its name to null.
					for (ExcludeProcess e : excludes) {
						e.initialize(currentFields);
						currentFields = e.process(currentFields);
					}
					template.reinitialize(currentFields);
				}
			} else {
				// Discretizations are appended, while other preprocesses are inserted at the
				// front. On each read, every other preprocess therefore runs before any
				// discretization.
				if (process instanceof DiscretizeProcess) {
					// The lookup finds an existing entry only if equals treats a process built
					// from the node name alone as equal to it. A second discretization of the same
					// node then replaces the intervals instead of being added.
					int idx = preProcesses.indexOf(new DiscretizeProcess(process.getNodeName()));
					if (idx >= 0) {
												((DiscretizeProcess)preProcesses.get(idx)).replaceIntervals(((DiscretizeProcess)process).getIntervals());
						template.updateVariableNodeIntervals(((DiscretizeProcess)preProcesses.get(idx)).getNodeName(),((DiscretizeProcess)process).getIntervals());
					}
					else {
					preProcesses.add(process);
						template.setVariableNode(process.getNodeName(),((DiscretizeProcess)process).createIntervalNode(template.getDomain()));
				}
			}
					else
											preProcesses.add(0, process);

				for (PreProcess p : preProcesses) {
								p.initialize(currentFields);
				}
				for (ExcludeProcess e : excludes) {
					currentFields = e.process(currentFields);
				}
			}
		// The source receives one flag per column, true where the name was nulled, so it can skip
		// excluded columns.
		boolean[] excluded = new boolean[currentFields.length];
			for (int i = 0; i < excluded.length; i++)
		excluded[i] = (currentFields[i] == null);
		source.setExcluded(excluded);
	} catch (Exception p) {
			p.printStackTrace();
			for (int i = 0; i < excludes.size(); i++)
				if (excludes.get(i) == process)
			{
				excludes.remove(i);
				break;
			}
			// Only the process just added is rolled back, and it is matched by identity, not
			// equals.
			for (int i = 0; i < preProcesses.size(); i++)
				if (preProcesses.get(i) == process)
			{
				preProcesses.remove(i);
				break;
			}
		throw new PreProcessingException(p.getMessage());
	}
}

	/**
	 * Remove a pre-preocess.
	 *
	 * @param process The process to remove.
	 */
	public void removePreProcess(PreProcess process) throws PreProcessingException {
	String[] currentFields = getAllFields((String[])allFields.clone());
	try {
			if (process instanceof ExcludeProcess) {
				this.excludes.remove((ExcludeProcess) process);
			} else {
				preProcesses.remove(process);
					if (process instanceof DiscretizeProcess)
					template.resetVariableNode(process.getNodeName());

				for (PreProcess p : preProcesses) {
								p.initialize(currentFields);
			}
				}
			// Excludes are reapplied with process only. Their earlier initialize calls stay in
			// effect.
			for (ExcludeProcess e : excludes){
							currentFields = e.process(currentFields);
				}
			template.reinitialize(currentFields);
				boolean[] excluded = new boolean[currentFields.length];
			for (int i = 0; i < excluded.length; i++)
		excluded[i] = (currentFields[i] == null);
		source.setExcluded(excluded);
		} catch (Exception p) {
		throw new PreProcessingException(p.getMessage());
	}
}

/**
	 * Add a case-pre-process.
	 *
	 * @param process The process to add.
	 */
	public void addCasePreprocess(CasePreprocess process) throws ExceptionGarveren {
	// Adding a case preprocess equal to one already present does nothing.
	if (this.casePreprocesses.contains(process))
		return;
		casePreprocesses.add(process);
	updateCase();
}

/**
	 * Remove a case-pre-preocess.
	 *
	 * @param process The process to remove.
	 */
	public void removeCasePreprocess(CasePreprocess process) throws ExceptionGarveren {
	casePreprocesses.remove(process);
	updateCase();
}

/**
	 * Helper method.
	 *
	 * @param names the list of names to update.
	 * @return update list of names.
	 */
	private String[] getAllFields(String[] names) {
	for (CasePreprocess cp : this.casePreprocesses){
			names = cp.getNames(names);
	}
	return names;
}

/**
	 * Update the case object.
	 *
	 * @exception ExceptionGarveren propagated from setVariables
	 */
	private void updateCase() throws ExceptionGarveren {
	String[] names = this.getAllFields((String[])allFields.clone());
		template.setVariables(names, template.getDomain(), template.getMode());
		// Cases already expanded under the old preprocessor list are dropped, so the next readCase
		// starts from a fresh line.
		currentCaseCounter = -1;
	multiFields.clear();
}

/**
	 * Initialize the datastream with the stored domain and flag, by first reading
	 * the column names and then initializing the preprocessors.
	 *
	 * @exception DataSourceException when the source is invalid or meta-data could not be determined.
	 * @exception NoDataSourceException when no source has been provided, i.e. <tt>source=null<tt>.
	 */
	public void initialize() throws DataSourceException, NoDataSourceException {
		this.initialize(this.domain, this.createNodes);
	}

	boolean stop = false;

	/**
	 * Stop any ongoing initialization
	 */
	public void stop() {
		stop = true;
	}

	private boolean containsNull(String[] flds) {
		for (String s : flds)
			if (s == null)
				return true;
		return false;
	}

		/**
	 * Initialize the datastream from the given domain, by first reading the column names and then initializing the preprocessors.
	 *
	 * @param domain The domain to connect to.
		 * @param modeFlag selects the mode of the template case.
	 * @exception DataSourceException when the source is invalid or meta-data could not be determined.
	 * @exception NoDataSourceException when no source has been provided, i.e. <tt>source=null<tt>.
	 */
		public void initialize(Domain domain, boolean modeFlag)
				throws DataSourceException, NoDataSourceException {
		// stop is never cleared in this class. After stop(), each initialize returns before
		// building a template.
		if (!stop && source == null)
			throw new NoDataSourceException(GarverenGUIConstants
					.get("str_no_source_given_for_datastream"));
		try {
			// An existing template is closed only when no domain is given. With a domain, it is
			// simply replaced.
			if (template != null) {
							if (domain == null) {
					template.close();
					template = null;
				}
			}
			allFields = source.getNames();
						for (CasePreprocess cp : casePreprocesses){
				if (stop)
					break;
				allFields = cp.getNames(allFields);
			}
			// A missing or empty header is rejected only while not stopping. A header with any
			// null name is always rejected.
			if ((!stop && (allFields == null || allFields.length == 0))
					|| containsNull(allFields)){
				throw new DataSourceException(GarverenGUIConstants
						.get("str_invalid_data_source_format"));
			}
						String[] currentFields = (String[]) allFields.clone();
			for (ExcludeProcess e : excludes)
			{
				if (stop)
					break;
				e.initialize(currentFields);
				e.process(currentFields);
			}
			if (stop)
				return;
			if (domain == null)
				template = new Case(currentFields);
			else
				template = new Case(currentFields, domain, modeFlag == true ? 0 : 1);
			// From here on, allFields holds the template's names. updateFields relies on them
			// lining up by position with its new names.
			allFields = template.getFieldNames();
						for (PreProcess p : preProcesses){
				if (stop)
					return;
				p.initialize(currentFields);
				if (p instanceof DiscretizeProcess) {
										template.setVariableNode(p.getNodeName(), ((DiscretizeProcess)p).createIntervalNode(template.getDomain()));
				}
			}
		} catch (ExceptionGarveren ce) {
			throw new InvalidDataSourceException(
					GarverenGUIConstants
							.get("str_errors_occured_while_reading_the_data_source_lb")
							+ ce.getMessage());
		} catch (PreProcessingException e) {
			throw new DataSourceException(GarverenGUIConstants
					.get("str_unable_to_use_data_source_ARG0", new String[] {
							e.getMessage() }));
		}
	}

	/**
	 * Get the variables read last time initialized and returned, but not found
	 * in the associated domain.
	 *
	 * @return the variables not found in the associated domain.
	 */
	public Variable[] getExtraVariables(){
		if (template != null)
			return template.getMissingVariables();
		return null;
	}

	/**
	 * Returns the current line number in the associated data source.
	 *
	 * @return current line number in the associated data source.
	 */
	public long getLineNumber() {
		return source.getLineNumber();
	}

	/**
	 * Get the datasource used.
	 *
	 * @return the datasource.
	 */
	protected DataSource getSource() throws DataSourceException {
		// The source and every case preprocessor are rewound before the source is handed out, so
		// reading starts from the first case.
		reset();
		return source;
	}

	/**
	 * Current case counter
	 */

	private int currentCaseCounter = -1;

	/**
	 * Vector of String vectors of multiplied cases
	 */
	private Vector<String[]> multiFields = new Vector<String[]>();

/**
	 * Read the next case from the data stream. First invoke the
	 * <code>process()</code> method provided by the pre-processors. Then
	 * convert the resulting String values to either numerical or nominal values
	 * and generate a Case.
	 *
	 * @return the next Case from the data stream, or <code>null</code> if no
	 * more cases are available.
	 * @exception NoDataSourceException if no data source is configured.
	 * @exception PreProcessingException
	 */
	public Case readCase() throws DataSourceException, NoDataSourceException,
			PreProcessingException {
		if (source == null || template == null)
			throw new NoDataSourceException(GarverenGUIConstants
					.get("str_no_source_given_for_the_datastream"));
		try {
			/**
			 * read
			 */
			String[] fields = null;
			// currentCaseCounter indexes the next buffered case in multiFields, and -1 means a new
			// line must be read. The loop repeats when the case preprocessors turn a line into
			// zero cases, so that line yields no case.
			while (currentCaseCounter < 0) {
				// Lines with no fields are skipped. A null line means end of data.
				while ((fields = source.readLine()) != null
						&& fields.length == 0)
					;
				/**
				 * test for EOF
				 */
				if (fields == null) {
					return null;
				}
				multiFields.clear();
				Vector next = new Vector();
				multiFields.add(fields);
				for (CasePreprocess cp : this.casePreprocesses) {
					next.clear();
					for (int i = 0; i < multiFields.size(); i++) {
						String[][] cases = cp.process(multiFields.get(i));
						for (int j = 0; j < cases.length; j++) {
							next.add(cases[j]);
						}
					}
					// The two buffers are swapped so that each case preprocessor consumes all
					// cases produced by the one before it. One line may fan out into several cases
					// or into none.
					Vector tmp = next;
					next = multiFields;
					multiFields = tmp;
				}
				if (this.casePreprocesses.size() == 0)
					currentCaseCounter = 0;
				else
					currentCaseCounter = multiFields != null
							&& multiFields.size() == 0 ? -1 : 0;
			}
			if (multiFields != null) {
				// The array handed out here is changed in place by the exclude and value
				// preprocessors below.
				fields = (String[]) multiFields.get(currentCaseCounter++);
				if (currentCaseCounter == multiFields.size())
					currentCaseCounter = -1;
			} else
				currentCaseCounter = -1;
			/**
			 * preprocess
			 */
			for (ExcludeProcess p : excludes) {
				p.process(fields);
			}
			for (PreProcess p : preProcesses) {
				p.process(fields);
			}
			// Every call returns this same template object, refilled with the new values, so a
			// caller must copy what it needs before calling readCase again.
			Case c = template;
			// A true result from enterValues is counted as a case with missing values.
			missingDataCases += c.enterValues(fields) ? 1
					: 0;
			return c;
		} catch (ExceptionGarveren ce) {
			throw new InvalidDataSourceException(GarverenGUIConstants
					.get("str_errors_occured_while_reading_the_data_source_lb")
					+ ce.getMessage());
		} catch (InvalidDataException ide2) {
			throw new InvalidDataSourceException(GarverenGUIConstants
					.get("str_errors_occured_while_reading_the_data_source_lb")
					+ ide2.getMessage());
		} catch (PreProcessingException p) {
			throw new PreProcessingException(GarverenGUIConstants.get(
					"str_ARG0_at_line_ARG1", new String[] { p.getMessage(),
							"" + source.getLineNumber() }));
		}
	}

	/**
	 * Represent the case as a string.
	 *
	 * @return a representation of the given case as a string.
	 */
	public String printCase(Case c) {
		return c.toString();
	}

	/**
	 * Retrieve the template case.
	 *
	 * @return the template case
	 */
	protected Case getCaseTemplate() {
		return template;
	}

	/**
	 * Retrieve the vector of pre-processes concerning the given node name. If
	 * none found, the returned vector will have size zero.
	 *
	 * @param nodeName The node name
	 * @return the vector of pre-processes
	 */
	protected Vector<PreProcess> getProcessesForVariable(String nodeName) {
		Vector<PreProcess> vect = new Vector<PreProcess>();
		for (ExcludeProcess e : excludes) {
			// Names are compared after trimming both sides.
			if (e.getNodeName().trim().equals(nodeName.trim()))
				vect.add(e);
		}
		for (PreProcess p : preProcesses) {
			if (p.getNodeName().trim().equals(nodeName.trim()))
				vect.add(p);
		}
		return vect;
	}

	/**
	 * Retrieve all pre-processes.
	 *
	 * @return the vector of pre-processes
	 */
	protected Vector<PreProcess> getAllProcesses() {
		Vector<PreProcess> vect = new Vector<PreProcess>(excludes.size()
				+ preProcesses.size());
		for (ExcludeProcess e : excludes) {
			vect.add(e);
		}
		for (PreProcess p : preProcesses) {
			vect.add(p);
		}
		return vect;
	}

	/**
	 * Retrieve the case pre-processes.
	 *
	 * @return the list of case pre-processes
	 */
	protected LinkedList<CasePreprocess> getCasePreprocesses() {
		return casePreprocesses;
	}

	/**
	 * Returns the number of cases seen by this stream so far, with missing
	 * values.
	 *
	 * @return the number of cases seen by this stream so far, with missing
	 * values.
	 */
	protected int getMissingValuesCount() {
		return missingDataCases;
	}

	/**
	 * Get the names of the variables to use.
	 *
	 * @return the variable names
	 */
	protected String[] getFieldNames() throws PreProcessingException {
		String[] currentFields = getAllFields((String[])allFields.clone());
		for (ExcludeProcess e : excludes) {
			currentFields = e.process(currentFields);
		}
		// Two passes, first counting and then copying, drop the excluded columns and keep the
		// order. For example, {"A", null, "C"} becomes {"A", "C"}.
		int ndx = 0;
		for (int i = 0; i < currentFields.length; i++) {
			if (currentFields[i] != null) {
				ndx++;
			}
		}
		String[] retainedFields = new String[ndx];
		ndx = 0;
		for (int i = 0; i < currentFields.length; i++) {
			if (currentFields[i] != null) {
				retainedFields[ndx++] = currentFields[i];
			}
		}
		return retainedFields;
	}

	/**
	 * Update the associated domain of the template case.
	 *
	 * @exception ExceptionGarveren
	 */
	protected void updateVariables() throws ExceptionGarveren {
		template.updateVariables();
	}

	/**
	 * Return the descriptive names of variables contained in this template case.
	 *
	 * @return the descriptive names of variables contained in this template case.
	 * @exception ExceptionGarveren propagated from the template case.
	 */
	protected String printNames() throws ExceptionGarveren {
		return template.printNames();
	}

	/**
	 * Return the names of the nodes of the template case.
	 *
	 * @return the names of the nodes of the template case.
	 * @exception ExceptionGarveren propagated from the template case.
	 */
	protected String printRealNames() throws ExceptionGarveren {
		return template.printRealNames();
	}

	/**
	 * Reset the wrapped source.
	 *
	 * @exception DataSourceException when the source cannot be reset.
	 */
	public void reset() throws DataSourceException {
		source.reset();
		for (CasePreprocess c : casePreprocesses) {
			c.reset();
		}
	}

	/**
	 * Close the datastream, disassociating the referenced domain and deleting
	 * the template case.
	 */
	public void close() {
		close(true);
	}

	/**
	 * Close the datastream, disassociating the referenced domain and deleting
	 * the template case, only if <code>deleteDomain</code> is
	 * <code>true</code>.
	 *
	 * @param deleteDomain flag indicating whether the template domain should be deleted as well.
	 */
	public void close(boolean deleteDomain) {
		//disassociate excluded columns.
		excludes.clear();
		preProcesses.clear();
		casePreprocesses.clear();
		casePreprocesses = new LinkedList<CasePreprocess>();
		excludes = new LinkedList<ExcludeProcess>();
		preProcesses = new LinkedList<PreProcess>();
		// Passing null clears the exclusion flags on the source.
		source.setExcluded(null);
		try {
			//delete the template case and the associated domain.
						if (deleteDomain && template != null)
				template.getDomain().delete();
				// If deleting the domain throws, this line is skipped and the template stays set.
				template = null;
		}
		catch (ExceptionGarveren ce) {}
	}

	/**
	 * Update the fields (names) known to this datastream, based on the names
	 * from the Case retrieved by getFieldNames
	 */
	public void updateFields() {
		// Renaming goes by position: a process whose name equals allFields[i] gets names[i]. names
		// must be at least as long as allFields.
		String[] names = template.getFieldNames();
	 	//update excludes
		for (ExcludeProcess e : this.excludes) {
					String nodeName = e.getName();
			for (int i = 0; i < allFields.length; i++) {
				if (nodeName.equals(allFields[i])) {
					e.setName(names[i]);
				}
			}
		}
		//update prepreocesses
		for (PreProcess p : this.preProcesses) {
					String nodeName = p.getName();
			for (int i = 0; i < allFields.length; i++) {
				if (nodeName.equals(allFields[i])) {
					p.setName(names[i]);
				}
			}
		}
	}

	/**
	 * Mark the domain associated with the case provided by this datastream as time-stamped.
	 * @param timeStamped if true add timestamp.
	 */
	public void setTimeStamped(boolean timeStamped) throws ExceptionGarveren {
		LinkedList<NodeGroup> groups = new LinkedList<NodeGroup>();
		Domain d = template.getDomain();
		for (COM.garveren.HAPI.Node n : d.getNodes()) {
					String nn = n.getName();
			// The text after the last underscore is parsed as a step number. A name whose only
			// underscore is its first character is skipped, and so is a name with a non-numeric
			// suffix.
			int li = nn.lastIndexOf("_");
			if (li > 0) {
				String substr = nn.substring (li+1);
							// The color index is the step modulo 63. For example, "X_65" goes to
							// group "Step_65" with color 2. Grouping relies on NodeGroup equals.
							NodeGroup g;
							try {
								g = new NodeGroup ("Step_"+substr, Integer.parseInt(substr) % 63);
							} catch (NumberFormatException nfe) {
								continue;
							}
						if (!groups.contains(g))
									groups.add(g);
							int idx = groups.indexOf(g);
							// HR_Grp stores the position of the node's group in the order the
							// groups were first seen.
							n.setAttribute("HR_Grp", idx+"");
			}
		}

		d.setAttribute("HR_Groups_UserGroupsNo", groups.size()+"");
		String groupNames = "", groupColors = "";
		for (NodeGroup ng : groups) {
			// Every group name, including the last, is followed by a tab.
			groupNames += ng.getName()+'\t';
			int g = ng.getColorIndex();
			// Colors are zero-padded, so 7 becomes "07". For indices 0 to 62, each color takes
			// exactly two characters.
			if (g < 10)
				groupColors += "0"+g;
			else
				groupColors += ""+g;
		}
		d.setAttribute("HR_Groups_GroupNames", groupNames);
		d.setAttribute("HR_Groups_GroupColors", groupColors);
	}

	/*
	 * configure the name of the source
	 * @param name the name of the source
	 */
	public void setSourceName(String name) {
		this.name = name;
	}

	/*
	 * retrieve the name of the source
	 */
	public String getSourceName() {
		return name;
	}


	/**
	*
	 *check whether a stream is empty (no data)
	 */
	public boolean isEmpty() {
		try {
			// A stream counts as empty when no columns are left after exclusion, or when the
			// exclusion processing fails.
			return (getFieldNames().length == 0);
		}
		catch (PreProcessingException e) {
			return true;
		}
	}

	/**
 * Example of a main method to try out functionalities in this class.
 *
 * @param args[0] must be the name of a cas-file.
 */
public static void main(String[] args) {
	try {
		DataStream stream = new DataStream(new TextfileDataSource(args[0]));
		DiscretizeProcess.Interval[] arr = new DiscretizeProcess.Interval[2];
		arr[0] = new DiscretizeProcess.Interval(0.0,10.0);
		arr[1] = new DiscretizeProcess.Interval(10.0,20.0);
		stream.addPreProcess(new DiscretizeProcess("C1",arr));
		Case c = stream.readCase();
		while (c != null) {
			c = stream.readCase();
		}
	}
	catch (Exception e) {
	}
}
}
