/*
 * Wraps a DataSource and turns each raw line of string fields into values entered into one
 * reusable Case template. Three ordered lists shape the data. Case preprocesses may rename fields
 * and split one raw line into several rows. Exclude processes null out fields, and other
 * preprocesses such as discretization are applied after them. Whenever a process is added or
 * removed, the field layout is recomputed from allFields and the null pattern is pushed to the
 * source through setExcluded. initialize must run before processes are added or cases are read,
 * because it sets template and allFields.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * 
 * A <code>DataStream</code> reads from a <code>DataSource</code> and converts it to a number of <code>Case</code>s.
 * 
 * A <code>DataStream</code> has a number of {@link PreProcess}es that allow different kinds 
 * of data preparation to be performed before the {@link Case}s are available.
 * 
 * It is important to note that the <code>DataStream</code> reads data
 * from a source, but does <i>not</i> keep any information about the data itself.
 */
public class DataStream
{
    /**
     * The source that readCase reads lines from; reset, line numbers and the exclusion mask are
     * all delegated to it.
     */
    private DataSource source;

    /**
     * Single Case reused for every read: readCase enters new values into it and returns it, so a
     * caller holding an earlier result sees it overwritten.
     */
    private Case template;

    /**
     * Exclude processes, applied before the other preprocesses in both readCase and layout
     * recomputation.
     */
    private LinkedList excludes;
    private LinkedList preProcesses;
    /**
     * Case preprocesses run on each raw line before excludes, and may turn one line into zero or
     * more rows.
     */
    private LinkedList casePreprocesses;

    /**
     * Field names produced by initialize, taken from the template, and copied as the starting
     * point each time the layout is recomputed; updateFields relies on its indices matching the
     * template's field names.
     */
    private String[] allFields;

    /**
     * Counts reads for which enterValues returned true.
     */
    private int missingDataCases = 0;


    /**
     * Leaves source and template null, so initialize and readCase throw NoDataSourceException on a
     * stream built this way.
     */
    public DataStream()
    {
        template = null;
        source = null;
        excludes = new LinkedList();
        preProcesses = new LinkedList();
        casePreprocesses = new LinkedList();
    }

    public DataStream(DataSource source) throws DataSourceException
    {
        // Delegates with no domain and createNodes true.
        this(source, null, true);
    }

    /**
     * Domain and createNodes are kept here for the no-argument initialize() when the constructor
     * defers initialization.
     */
    Domain domain = null;
    boolean createNodes = true;

    public DataStream(DataSource source, Domain domain, boolean createNodes) throws DataSourceException
    {
        this();
        this.source = source;
        // Only a TextfileDataSource is initialized at once; other sources need a later
        // initialize() call before processes can be added or cases read.
        if (source instanceof TextfileDataSource)
            initialize(domain, createNodes);
        else
        {
            this.domain = domain;
            this.createNodes = createNodes;
        }
    }

    /**
     * Adds a {@link PreProcess} to data stream.
     */
    public void addPreProcess(PreProcess pp) throws PreProcessingException
    {
        // Starts from a copy of allFields and passes it through the case preprocess name mapping,
        // so allFields must already be set by initialize.
        String[] fields = allFields.clone();
        fields = getAllFields(fields);
        try
        {
            if (pp instanceof ExcludeProcess)
            {
                // A duplicate exclude (by equals) is not added again, but the exclusion mask below
                // is still recomputed and sent to the source.
                if (!excludes.contains(pp))
                {
                    excludes.add(pp);
                    // Every exclude is re-initialized against the progressively narrowed array, so
                    // later excludes see fields nulled by earlier ones; the template is then
                    // rebuilt from the result.
                    for (ListIterator list = excludes.listIterator(); list.hasNext(); )
                    {
                        ExcludeProcess excl = (ExcludeProcess)list.next();
                        excl.initialize(fields);
                        fields = excl.process(fields);
                    }
                    template.reinitialize(fields);
                }
            }
            else
            {
                if (pp instanceof DiscretizeProcess)
                {
                    // The existing discretization for this node is found through indexOf, which
                    // compares with equals against a probe built from the node name alone.
                    int i = preProcesses.indexOf(new DiscretizeProcess(pp.getNodeName()));
                    // When found, intervals are replaced in place and the template node updated,
                    // keeping the list order; otherwise the process is appended and a new interval
                    // node is created in the template's domain.
                    if (i >= 0)
                    {
                        DiscretizeProcess pr = (DiscretizeProcess)preProcesses.get(i);
                        pr.replaceIntervals(((DiscretizeProcess)pp).getIntervals());
                        template.updateVariableNodeIntervals(pr.getNodeName(),
                                                             ((DiscretizeProcess)pp).getIntervals());
                    }
                    else
                    {
                        preProcesses.add(pp);
                        template.setVariableNode(pp.getNodeName(),
                                                 ((DiscretizeProcess)pp).createIntervalNode(template.getDomain()));
                    }
                }
                else 
                {
                    preProcesses.add(pp);
                }
                // All preprocesses are re-initialized against the fields before exclusion;
                // excludes are then applied only to build the mask, and the template is not
                // rebuilt on this branch.
                for (ListIterator list = preProcesses.listIterator(); list.hasNext(); )
                {
                    PreProcess tmp = (PreProcess)list.next();
                    tmp.initialize(fields);
                }
                for (ListIterator list = excludes.listIterator(); list.hasNext(); )
                {
                    fields = ((ExcludeProcess)list.next()).process(fields);
                }
            }
            // Mask entries are true where an exclude nulled the field, for example fields [A,
            // null, C] give [false, true, false].
            boolean[] excl = new boolean[fields.length];
            for (int i = 0; i < excl.length; i++)
                excl[i] = fields[i] == null;
            source.setExcluded(excl);
        }
        catch (Exception e)
        {
            // Any exception, unchecked ones included, is printed and rethrown as a
            // PreProcessingException carrying only its message.
            e.printStackTrace();
            throw new PreProcessingException(e.getMessage());
        }
    }

    /**
     * Remove a {@link PreProcess} from data stream.
     */
    public void removePreProcess(PreProcess pp) throws PreProcessingException
    {
        String[] fields = allFields.clone();
        fields = getAllFields(fields);
        try
        {
            // Removal uses equals; removing a process that is not present still recomputes the
            // layout and mask.
            if (pp instanceof ExcludeProcess)
                excludes.remove(pp);
            else
            {
                preProcesses.remove(pp);
                // A removed discretization has its node reset in the template before the remaining
                // preprocesses are re-initialized.
                if (pp instanceof DiscretizeProcess)
                    template.resetVariableNode(pp.getNodeName());
                for (ListIterator list = preProcesses.listIterator(); list.hasNext(); )
                {
                    PreProcess tmp = (PreProcess)list.next();
                    tmp.initialize(fields);
                }
            }
            for (ListIterator list = excludes.listIterator(); list.hasNext(); )
            {
                fields = ((ExcludeProcess)list.next()).process(fields);
            }
            // Unlike the non-exclude branch of addPreProcess, the template is rebuilt from the
            // narrowed fields on every removal.
            template.reinitialize(fields);
            boolean[] excl = new boolean[fields.length];
            for (int i = 0; i < excl.length; i++)
                excl[i] = fields[i] == null;
            source.setExcluded(excl);
        }
        catch (Exception e)
        {
            throw new PreProcessingException(e.getMessage());
        }
    }

    /**
     * Adds a {@link CasePreprocess} to data stream.
     */
    public void addCasePreprocess(CasePreprocess cpp) throws ExceptionGarveren
    {
        // A duplicate is ignored without rebuilding the template.
        if (casePreprocesses.contains(cpp)) return;
        casePreprocesses.add(cpp);
        updateCase();
    }

    /**
     * Removes a {@link CasePreprocess} from data stream.
     */
    public void removeCasePreprocess(CasePreprocess cpp) throws ExceptionGarveren
    {
        casePreprocesses.remove(cpp);
        updateCase();
    }

    /**
     * Threads the names through each case preprocess in list order, each getNames receiving the
     * previous output; with an empty list the input array is returned.
     */
    private String[] getAllFields(String[] fields)
    {
        for (ListIterator preProcesses = casePreprocesses.listIterator(); preProcesses.hasNext(); )
        {
            CasePreprocess cpp = (CasePreprocess)preProcesses.next();
            fields = cpp.getNames(fields);
        }
        return fields;
    }

    // Rebuilds the template's variables from the current case preprocesses.
    private void updateCase() throws ExceptionGarveren
    {
        String[] names = allFields.clone();
        names = getAllFields(names);
        template.setVariables(names, template.getDomain(), template.getMode());
        // Discards rows buffered under the previous preprocess set, so the next readCase pulls a
        // fresh line.
        currentCaseCounter = -1;
        multiFields.clear();
    }

    /**
     * Initialize this <code>DataStream</code>.
     * @see DataStream#DataStream(DataSource)
     */
    public void initialize() throws NoDataSourceException, DataSourceException
    {
        initialize(domain, createNodes);
    }


    /**
     * Initialize this <code>DataStream</code>.
     * @see DataStream#DataStream(DataSource)
     */
    public void initialize(Domain domain, boolean createNodes) throws NoDataSourceException, 
                                                                      DataSourceException
    {
        if (source == null)
            throw new NoDataSourceException("No source given for the DataStream");
        try
        {
            // An existing template is closed only when no domain is given; with a domain it is
            // simply replaced below.
            if (template != null)
            {
                if (domain == null)
                {
                    template.close();
                    template = null;
                }
            }
            allFields = source.getNames();
            for (ListIterator preProcesses = casePreprocesses.listIterator(); preProcesses.hasNext(); )
            {
                allFields = ((CasePreprocess)preProcesses.next()).getNames(allFields);
            }
            // Names come from the source via the case preprocesses; a null or empty result is
            // rejected before any template is built.
            if (allFields == null || allFields.length == 0)
                throw new DataSourceException("Invalid data source format");
            String[] fields = allFields.clone();
            for (ListIterator list = excludes.listIterator(); list.hasNext(); )
            {
                ExcludeProcess pre = (ExcludeProcess)list.next();
                pre.initialize(fields);
                pre.process(fields);
            }
            if (domain == null)
                template = new Case(fields);
            else
                template = new Case(fields, domain, (createNodes) ? 0 : 1);
            // allFields is replaced by the template's own names, so later layout recomputation and
            // updateFields index against the template.
            allFields = template.getFieldNames();
            // Preprocesses already registered survive re-initialization: each is initialized
            // against the new fields and discretizations get fresh interval nodes.
            for (ListIterator list = preProcesses.listIterator(); list.hasNext(); )
            {
                PreProcess pre = (PreProcess)list.next();
                pre.initialize(fields);
                if (pre instanceof DiscretizeProcess)
                    template.setVariableNode(pre.getNodeName(),
                                             ((DiscretizeProcess)pre).createIntervalNode(template.getDomain()));
            }
        }
        catch (ExceptionGarveren e)
        {
            // Errors from building the template are reported as an invalid data source;
            // preprocessing errors become a plain DataSourceException.
            throw new InvalidDataSourceException("Errors occured while reading the data source:\n" +
                                                 e.getMessage());
        }
        catch (PreProcessingException e)
        {
            throw new DataSourceException("Unable to use data source : " +
                                          e.getMessage());
        }
    }

    /**
     * Returns the line number of the most recently read <code>Case</code>.
     *
     * @return the line number of the most recently read <code>Case</code>
     */
    public long getLineNumber()
    {
        return source.getLineNumber();
    }

    protected DataSource getSource() throws DataSourceException
    {
        // The stream is rewound, case preprocesses included, before the source is handed out.
        reset();
        return source;
    }

    /**
     * -1 means no buffered rows; otherwise it is the index of the next row to hand out from
     * multiFields.
     */
    private int currentCaseCounter = -1;

    /**
     * Rows produced from the current raw line by the case preprocesses.
     */
    private Vector multiFields = new Vector();

    /**
     * Reads a {@link Case} from the data source and returns it. Notice that the
     * cases are read one after one.
     *
     * @return the <code>Case</code> read from the data source - returns <code>null</code>
     * if no more <code>Case</code>s are available
     * @throws NoDataSourceException if this <code>DataStream</code> has no <code>DataSource</code>
     * @throws PreProcessingException if an error occurred while pre-processing the <code>Case</code>
     * @throws DataSourceException if an error occured with the <code>DataSource</code>
     */
    public Case readCase() throws NoDataSourceException, DataSourceException, PreProcessingException
    {
        String[] fields = null;
        if (source != null && template != null)
        {
            try
            {
                // Loops until a buffered row exists; a line that the case preprocesses turn into
                // zero rows leaves the counter at -1, so the next line is read.
                while (currentCaseCounter < 0)
                {
                    fields = source.readLine();
                    // Lines with no fields are skipped; a null line means end of data and readCase
                    // returns null.
                    for ( ; fields != null; fields = source.readLine())
                    {
                        if (fields.length == 0) continue;
                        break;
                    }
                    if (fields == null) return null;
                    multiFields.clear();
                    Vector tempFields = new Vector();
                    multiFields.add(fields);
                    // Each case preprocess is applied to every row from the previous stage, e.g. a
                    // first stage splitting a line into 2 rows and a second splitting each into 3
                    // yields 6 rows.
                    for (ListIterator cPreProcesses = casePreprocesses.listIterator(); cPreProcesses.hasNext(); )
                    {
                        tempFields.clear();
                        CasePreprocess cTemp = (CasePreprocess)cPreProcesses.next();
                        for (int j = 0; j < multiFields.size(); j++)
                        {
                            String[][] td = cTemp.process((String[])multiFields.get(j));
                            for (int k = 0; k < td.length; k++)
                                tempFields.add(td[k]);
                        }
                        // The two vectors are swapped rather than copied; tempFields is cleared at
                        // the start of the next stage.
                        Vector f = tempFields;
                        tempFields = multiFields;
                        multiFields = f;
                    }
                    // With no case preprocesses the single raw row is used as it is.
                    if (casePreprocesses.size() == 0)
                        currentCaseCounter = 0;
                    else
                        if ((multiFields != null) && (multiFields.size() == 0))
                            currentCaseCounter = -1;
                    else
                        currentCaseCounter = 0;
                }
                // Hands out the next buffered row; with 3 rows the counter goes 0, 1, 2, 3 and
                // then back to -1, so the fourth call reads a new line.
                if (multiFields != null)
                {
                    fields = (String[])multiFields.get(currentCaseCounter++);
                    if (currentCaseCounter == multiFields.size())
                        currentCaseCounter = -1;
                }
                else
                    currentCaseCounter = -1;
                // Excludes and then the other preprocesses are applied to the row, the same order
                // used when the layout is computed.
                for (ListIterator list = excludes.listIterator(); list.hasNext(); )
                {
                    ExcludeProcess excl = (ExcludeProcess)list.next();
                    excl.process(fields);
                }
                for (ListIterator list = preProcesses.listIterator(); list.hasNext(); )
                {
                    PreProcess pre = (PreProcess)list.next();
                    pre.process(fields);
                }
                // The shared template is filled and returned, not a copy; a true result from
                // enterValues is counted as a missing-data case.
                Case tempCase = template;
                missingDataCases += (tempCase.enterValues(fields)) ? 1 : 0;
                return tempCase;
            }
            catch (ExceptionGarveren e)
            {
                throw new InvalidDataSourceException("Errors occured while reading the data source:\n" +
                                                     e.getMessage());
            }
            catch (InvalidDataException e)
            {
                throw new InvalidDataSourceException("Errors occured while reading the data source:\n" +
                                                     e.getMessage());
            }
            catch (PreProcessingException e)
            {
                // The source's current line number is appended to locate the failing row.
                throw new PreProcessingException(e.getMessage() +
                                                 " at line " +
                                                 source.getLineNumber());
            }
        }
        // Reached when source or template is null, that is before initialize or after close.
        throw new NoDataSourceException("No source given for the DataStream");
    }

    /**
     * Returns a <code>String</code> representation of the {@link Case}.
     *
     * @param c the <code>Case</code> to print
     * @return a <code>String</code> representation of <code>c</code>
     */
    public String printCase(Case c)
    {
        String  s;

        s = c.toString();
        return s;
    }


    protected Case getCaseTemplate()
    {
        return template;
    }


    /**
     * Gets a <code>Vector</code> containing all the <code>PreProcess<code>es that
     * influence the node with the given name. If no preprocesses affect the variable
     * node, an empty vector is returned.
     * @param name the name of the variable node
     * @return a <code>Vector</code> containing all the <code>PreProcess</code>es.
     */
    protected Vector getProcessesForVariable(String name)
    {
        // Excludes are listed before other preprocesses; a process matches when its node name
        // equals the given name.
        Vector result = new Vector();
        for (ListIterator list = excludes.listIterator(); list.hasNext(); )
        {
            PreProcess temp = (PreProcess)list.next();
            if (temp.getNodeName().equals(name))
                result.add(temp);
        }
        for (ListIterator list = preProcesses.listIterator(); list.hasNext(); )
        {
            PreProcess temp = (PreProcess)list.next();
            if (temp.getNodeName().equals(name))
                result.add(temp);
        }
        return result;
    }

    /**
     * Gets a <code>Vector</code> containing all the <code>PreProcess<code>es that
     * influence nodes in this <code>DataStream<code>.
     * @return a <code>Vector</code> containing all the <code>PreProcess</code>es.
     */
    protected Vector getAllProcesses()
    {
        // Capacity is preset to the total number of excludes and preprocesses.
        Vector result = new Vector(excludes.size() + preProcesses.size());
        for (ListIterator list = excludes.listIterator(); list.hasNext(); )
        {
            PreProcess temp = (PreProcess)list.next();
            result.add(temp);
        }
        for (ListIterator list = preProcesses.listIterator(); list.hasNext(); )
        {
            PreProcess temp = (PreProcess)list.next();
            result.add(temp);
        }
        return result;
    }

    protected LinkedList getCasePreprocesses()
    {
        // Returns the live list, so changes made through it bypass updateCase and leave the
        // template unchanged.
        return casePreprocesses;
    }


    protected int getMissingValuesCount()
    {
        return missingDataCases;
    }


    protected String[] getFieldNames() throws PreProcessingException
    {
        // Applies the case preprocess mapping and every exclude, then compacts out nulls, e.g. [A,
        // null, C] becomes [A, C].
        String[] result = allFields.clone();
        result = getAllFields(result);
        for (ListIterator list = excludes.listIterator(); list.hasNext(); )
        {
            result = (((ExcludeProcess)list.next()).process(result));
        }
        int size = 0;
        for (int i = 0; i < result.length; i++)
            if (result[i] != null) size++;
        String[] realResult = new String[size];
        size = 0;
        for (int i = 0; i < result.length; i++)
            if (result[i] != null) realResult[size++] = result[i];
        return realResult;
    }


    protected void updateVariables() throws ExceptionGarveren
    {
        template.updateVariables();
    }


    protected String printNames() throws ExceptionGarveren
    {
        return template.printNames();
    }


    /**
     * Resets the <code>DataStream</code>. The next call to
     * {@link DataStream#readCase()} results in the first case being read
     * again.
     */
    public void reset() throws DataSourceException
    {
        // Rewinds the source and every case preprocess so reading starts again from the first
        // line.
        source.reset();

        for (ListIterator list = casePreprocesses.listIterator(); list.hasNext(); )
            ((CasePreprocess)list.next()).reset();
    }


    /**
     * Close this <code>DataStream</code> and remove all <code>PreProcess</code>es
     * from it.
     */
    public void close()
    {
        close(true);
    }

    /**
     * Close this <code>DataStream</code> and remove all <code>PreProcess</code>es
     * from it.
     * @param close if true the corresponding <code>Domain</code> is deleted as well
     */
    public void close(boolean close)
    {
        // Lists are cleared and replaced, and the source's exclusion mask is removed.
        excludes.clear();
        preProcesses.clear();
        casePreprocesses.clear();
        casePreprocesses = new LinkedList();
        excludes = new LinkedList();
        preProcesses = new LinkedList();
        source.setExcluded(null);
        try
        {
            // If deleting the domain throws, the exception is ignored and template stays set; with
            // close false the domain is kept and template is cleared.
            if (close)
                template.getDomain().delete();
            template =  null;
        }
        catch (ExceptionGarveren e)
        {
        }
    }

    public void updateFields()
    {
        // Each process whose name equals an entry of allFields is renamed to the template field
        // name at the same index.
        String[] fields = template.getFieldNames();
        for (ListIterator list = excludes.listIterator(); list.hasNext(); )
        {
            PreProcess temp = (PreProcess)list.next();
            String name = temp.getName();
            for (int i = 0; i < allFields.length; i++)
                if (name.equals(allFields[i]))
                    temp.setName(fields[i]);
        }
        for (ListIterator list = preProcesses.listIterator(); list.hasNext(); )
        {
            PreProcess temp = (PreProcess)list.next();
            String name = temp.getName();
            for (int i = 0; i < allFields.length; i++)
                if (name.equals(allFields[i]))
                    temp.setName(fields[i]);
        }
    }

    /**
     * Nodes named with a numeric suffix after the last underscore are grouped by that suffix; a
     * suffix that does not parse as an integer throws NumberFormatException, and every domain node
     * must be a DiscreteChanceNode.
     */
    public void setTimeStamped(boolean on) throws ExceptionGarveren
    {
        LinkedList groups = new LinkedList();
        Domain dom = template.getDomain();
        for (ListIterator list = 
                 dom.getNodes().listIterator(); list.hasNext(); )
        {
            COM.garveren.HAPI.DiscreteChanceNode node = (COM.garveren.HAPI.DiscreteChanceNode)list.next();
            String name = node.getName();
            String grp;
            int ndx = name.lastIndexOf("_");
            if (ndx > 0)
            {
                grp = name.substring(ndx+1);
                // For example "Temp_12" joins group "Step_12" with color index 12 % 63 = 12, and
                // its HR_Grp attribute is the group's position in insertion order.
                NodeGroup gg = new NodeGroup("Step_" + grp, Integer.parseInt(grp)%63);
                if (!groups.contains(gg))
                    groups.add(gg);
                node.setAttribute("HR_Grp", groups.indexOf(gg)+"");
            }
        }
        String groupsString = "";
        String grpsString = "";
        for (ListIterator list = 
                 groups.listIterator(); list.hasNext(); )
        {
            NodeGroup node = (NodeGroup)list.next();
            // Group names are joined with tabs, leaving a trailing tab.
            groupsString += node.getName() + '\t';
            int grpCol = node.getColorIndex();
            // Color indices are zero-padded to two digits and concatenated, e.g. 5 and 12 give
            // "0512"; the modulo 63 keeps each index at two digits.
            if (grpCol < 10)
                grpsString += "0" + grpCol;
            else
                grpsString += grpCol;
        }
        // Group count, names and colors are written as domain attributes.
        dom.setAttribute("HR_Groups_UserGroupsNo", groups.size() + "");
        dom.setAttribute("HR_Groups_GroupNames", groupsString);
        dom.setAttribute("HR_Groups_GroupColors", grpsString);
    }

    // For testing purposes.
    public static void main(String[] argv)
    {
        try
        {
            Case c;
            // Reads the text file named by the first argument, discretizes C1 into two intervals
            // bounded by 0, 10 and 20, reads every case and ignores any error.
            DataStream ds = new DataStream(new TextfileDataSource(argv[0]));
            DiscretizeProcess.Interval[] intervals = new DiscretizeProcess.Interval[2];
            intervals[0] = new DiscretizeProcess.Interval(0,10);
            intervals[1] = new DiscretizeProcess.Interval(10,20);
            ds.addPreProcess(new DiscretizeProcess("C1", intervals));

            for (c = ds.readCase(); c != null; c = ds.readCase())
            {
            }
        }
        catch (Exception e)
        {
        }
    }

} // End of class DataStream
