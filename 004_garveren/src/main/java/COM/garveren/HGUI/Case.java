package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.IntervalDCNode;

import java.util.HashMap;

/**
 * An item in the data set representing a case.
 */
public class Case {
    /**
     * The underlying variables.
     */
    private Variable[] variables;

    /**
     * The variables that are not represented as nodes. <em>null</em> if all
     * variables have associated nodes. Otherwise, a subset of
     * <em>variables</em>.
     */
    private Variable[] missingVar;

    /**
     * The domain corresponding <em>this</em> object.
     */
    private Domain domain;

    /**
     * The intervals of nodes previously deleted from <em>domain</em>, if
     * discretization has been performed. It is a map from node names to
     * <code>double[]</code>.
     *
     * @see #setMode
     * @see #reinitialize
     */
    private HashMap<String, double[]> existingIntervals = new HashMap<String, double[]>();

    /**
     * The index, <code>N</code>, of the {@link CaseCountVariable} in this case.
     * If no {@link CaseCountVariable} present then <code>N = -1</code>.
     */
    private int caseCountIndex = -1;

    /**
     * The count of this case (if applicable, see {@link #caseCountIndex}).
     */
    private double caseCount = 1;

    /**
     * If <code>mode == CREATE_NODES_AND_STATES</code>, then nodes and states
     * will be created during processing of the raw data. If
     * <code>mode == DONT_CREATE</code>, then only those states that occur in
     * the domain before processing of the raw data will be read.
     *
     * @see #mode
     * @see #setMode
     * @see #getMode
     */
    public static final int CREATE_NODES_AND_STATES = 0;

    /**
     * If <code>mode == CREATE_NODES_AND_STATES</code>, then nodes and states
     * will be created during processing of the raw data. If
     * <code>mode == DONT_CREATE</code>, then only those states that occur in
     * the domain before processing of the raw data will be read.
     *
     * @see #CREATE_NODES_AND_STATES
     * @see #setMode
     * @see #getMode
     */
    public static final int DONT_CREATE = 1;


    /**
     * The mode of this case. Can be either <em>CREATE_NODES_AND_STATES</em> or
     * <em>DONT_CREATE</em>.
     *
     * @see #CREATE_NODES_AND_STATES
     * @see #DONT_CREATE
     * @see #setMode
     * @see #getMode
     */
    private int mode = CREATE_NODES_AND_STATES;

    /**
     * Creates an empty case.
     */
    public Case() {
    }

    /**
     * Creates a new case. An empty domain is created internally.
     *
     * @param fields The field names of the case.
     * @throws ExceptionGarveren            A problem occured in the HAPI.
     * @throws InvalidDataException Thrown if the number of fields is invalid.
     */
    public Case(String[] fields) throws ExceptionGarveren, InvalidDataException {
        // The domain created here belongs to this case; close() deletes it.
        this(fields, new Domain(), CREATE_NODES_AND_STATES, true);
    }

    /**
     * Creates a new case of the specified domain.
     *
     * @param fields            The field names of the case.
     * @param domain            The domain.
     * @param nodeStateCreation If this is <code>CREATE_NODES_AND_STATES</code>
     *                          then nodes and states are created during processing of the raw data.
     *                          If it is <code>DONT_CREATE</code> then only those
     *                          states that occur in <code>domain</code> prior to processing of the
     *                          raw data are read.
     * @throws ExceptionGarveren            A problem occured in the HAPI.
     * @throws InvalidDataException Thrown if the number of fields is invalid.
     */
    public Case(String[] fields, Domain domain, int nodeStateCreation) throws ExceptionGarveren, InvalidDataException {
        this(fields, domain, nodeStateCreation, false);
    }

    /**
     * Creates a new case of the specified domain. If <code>ownsDomain</code> is
     * set and construction fails, the domain is deleted.
     */
    private Case(String[] fields, Domain domain, int nodeStateCreation, boolean ownsDomain) throws ExceptionGarveren, InvalidDataException {
        try {
            // Mode is stored before the variables are built, although setVariables takes the creation
            // mode as its own argument.
            this.domain = domain;
            this.mode = nodeStateCreation;
            setVariables(fields, domain, nodeStateCreation);

            // Two passes: the first counts the variables without a node so that missingVar is sized
            // exactly, and the second fills it. When every variable has a node, missingVar stays null.
            int count = 0;
            for (int i = 0; i < variables.length; i++) {
                try {
                    if (!variables[i].containsNode()) {
                        count++;
                    }
                } catch (ExceptionGarveren exception) {
                    throw exception;
                }
            }
            int j = 0;
            if (count > 0) {
                missingVar = new Variable[count];
                for (int i = 0; i < variables.length; i++) {
                    if (!variables[i].containsNode()) {
                        missingVar[j++] = variables[i];
                    }
                }
            }
        } catch (ExceptionGarveren exception) {
            if (ownsDomain) {
                try {
                    domain.delete();
                } catch (ExceptionGarveren ignored) {
                }
            }
            throw exception;
        }
    }

    /**
     * Set the mode for the case. Can be either <em>CREATE_NODES_AND_STATES</em>
     * or <em>DONT_CREATE</em>.
     *
     * @see #CREATE_NODES_AND_STATES
     * @see #DONT_CREATE
     * @see #getMode
     */
    public void setMode(int modeArg) {
        this.mode = modeArg;
    }

    /**
     * Get the mode of this case. Can be either <em>CREATE_NODES_AND_STATES</em>
     * or <em>DONT_CREATE</em>.
     *
     * @see #CREATE_NODES_AND_STATES
     * @see #DONT_CREATE
     * @see #setMode
     */
    public int getMode() {
        return this.mode;
    }

    /**
     * A case with all the values entered.
     *
     * @param values The values.
     * @throws InvalidDataException
     * @throws CorruptTemplateException The template has been changed.
     * @return <em>true</em> if new nodes or states were added to the domain.
     *         <em>false</em> otherwise.
     */
    protected boolean enterValues(String[] values) throws InvalidDataException, CorruptTemplateException {
        boolean nodeCreated = false;
        try {
            // The case number in the message is 1-based and counts the case being read. If the
            // domain already holds 4 cases, the message reports case 5.
            if (values.length != variables.length) {
                throw new InvalidDataException(GarverenGUIConstants.get("str_incorrect_number_of_fields_in_data_lb_exptected_ARG0_but_got_ARG1_at_case_ARG2",
                        new String[]{"" + variables.length, "" + values.length, "" + (domain.getNumberOfCases() + 1)}));
            }
            for (int i = 0; i < variables.length; i++) {
                // The |= keeps a true from an earlier variable, and every variable is still set
                // after one reports a new node or state. The current case count is the index the
                // next case will get.
                nodeCreated |= variables[i].setState(values[i], domain.getNumberOfCases());
            }
        } catch (ExceptionGarveren exception) {
            // Any HAPI failure while setting states is reported as a changed template, and the
            // HAPI exception itself is not passed on.
            throw new CorruptTemplateException(GarverenGUIConstants.get("str_template_no_longer_valid"));
        } catch (InvalidDataException exception) {
            throw exception;
        }
        return nodeCreated;
    }

    /**
     * Duplicates <em>this</em>.
     *
     * @return A duplicate of <em>this</em>.
     */
    protected Case duplicate() {
        // The copy shares this case's domain rather than a new one. Only variables, domain and the
        // case count fields are carried over, so the copy has mode CREATE_NODES_AND_STATES, a null
        // missingVar and no saved intervals.
        Case newCase = new Case();
        newCase.variables = new Variable[variables.length];
        for (int i = 0; i < variables.length; i++) {
            newCase.variables[i] = (Variable) variables[i].clone();
        }
        newCase.domain = domain;
        newCase.caseCountIndex = caseCountIndex;
        newCase.caseCount = caseCount;
        return newCase;
    }

    /**
     * Uprgades the node associated with <code>nodeName</code> to an interval
     * node with associated
     * <em>node</em>.
     *
     * @throws ExceptionGarveren A problem occured in the HAPI.
     */
    protected void setVariableNode(String nodeName, IntervalDCNode node) throws ExceptionGarveren {
        // Excluded variables are skipped before their node name is read. Only the first matching
        // variable is changed.
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].isExcluded()) {
                continue;
            }
            if (variables[i].getNodeName().equals(nodeName)) {
                variables[i].setIntervalNode(node);
                return;
            }
        }
    }

    /**
     * Resets the variable node of <em>this</em> associated with
     * <em>nodeName</em>.
     *
     * @throws ExceptionGarveren A problem occured in the HAPI.
     */
    protected void resetVariableNode(String nodeName) throws ExceptionGarveren {
        // Same lookup as setVariableNode: excluded variables are skipped and only the first match
        // is reset.
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].isExcluded()) {
                continue;
            }
            if (variables[i].getNodeName().equals(nodeName)) {
                variables[i].resetNode(domain);
                return;
            }
        }
    }


    /**
     * Set the interval values of the interval node with node name
     * <em>nodeName</em>.
     *
     * @throws ExceptionGarveren A problem occured in the HAPI.
     */
    protected void updateVariableNodeIntervals(String nodeName, DiscretizeProcess.Interval[] intervals) throws ExceptionGarveren {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].isExcluded()) {
                continue;
            }

            if (variables[i].getNodeName().equals(nodeName)) {
                // The cast requires the variable's interval node to be an IntervalDCNode.
                IntervalDCNode node = (IntervalDCNode) variables[i].getIntervalNode();
                // n intervals give n states but n + 1 boundary values: each interval's lower
                // bound, then the last interval's upper bound at index n. For [0,1), [1,5), [5,10)
                // the values are 0, 1, 5, 10. intervals must not be empty.
                node.setNumberOfStates(intervals.length);
                for (int j = 0; j < intervals.length; j++) {
                    node.setStateValue(j, intervals[j].lower);
                    node.setStateLabel(j, intervals[j].toString());
                }
                node.setStateValue(intervals.length, intervals[intervals.length - 1].upper);
                return;
            }
        }
    }


    /**
     * Updates all the variables with their corresponding nodes in
     * <em>this.domain</em>.
     *
     * @throws ExceptionGarveren A problem occured in the HAPI.
     */
    protected void updateVariables() throws ExceptionGarveren {
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].isExcluded()) {
                continue;
            }
            // Case count columns are not bound to a domain node here.
            if (variables[i] instanceof CaseCountVariable) {
                continue;
            }
            COM.garveren.HAPI.Node node = domain.getNodeByName(variables[i].getNodeName());
            // A variable whose name has no node in the domain keeps its current binding.
            if (node != null) {
                variables[i].setNode(node);
            }
        }
    }

    /**
     * Creates the variables of the case.
     *
     * @throws ExceptionGarveren A problem occured in the HAPI.
     */
    protected void setVariables(String[] fields, Domain domain, int nodeStateCreation) throws ExceptionGarveren {
        // Only the first "#" column after trimming is recorded as caseCountIndex. The next loop
        // still makes every "#" column a CaseCountVariable.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].trim().equals("#")) {
                caseCountIndex = i;
                break;
            }
        }

        variables = new Variable[fields.length];
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].trim().equals("#")) {
                variables[i] = new CaseCountVariable(domain);
            } else {
                variables[i] = new Variable(fields[i], domain, nodeStateCreation);
            }
        }
        // In create mode, every domain node whose name matches no variable's node name is deleted,
        // so the domain keeps only nodes named by the fields.
        if (nodeStateCreation == CREATE_NODES_AND_STATES) {
            for (COM.garveren.HAPI.Node node : domain.getNodes()) {
                String name = node.getName();
                boolean found = false;
                int i = 0;
                while (i < variables.length && !found) {
                    found = name.equals(variables[i].getNodeName());
                    i++;
                }
                if (!found) {
                    node.delete();
                }
            }
        }
    }


    /**
     * reinitialize the fields such that data are read from the fields and
     * created in <em>this.domain</em>.
     *
     * @throws ExceptionGarveren A problem occured in the HAPI.
     */
    protected void reinitialize(String[] fields) throws ExceptionGarveren {
        // fields must have at least as many entries as variables. A null entry excludes an
        // included variable, and a non-null entry re-includes an excluded one under that name.
        // Entries that agree with the current state change nothing.
        for (int i = 0; i < variables.length; i++) {
            if (fields[i] == null && !variables[i].isExcluded()) {
                if (mode == CREATE_NODES_AND_STATES) {
                    // Intervals are saved under the old node name, so they come back only if a
                    // later field has that same name.
                    double[] intervals = variables[i].getIntervals();
                    if (intervals != null) {
                        existingIntervals.put(variables[i].getNodeName(), intervals);
                    }
                }
                variables[i].exclude();
            }
            if (fields[i] != null && variables[i].isExcluded()) {
                if (mode == CREATE_NODES_AND_STATES) {
                    if (existingIntervals.containsKey(fields[i])) {
                        // this is a previously discretized node
                        variables[i].include(fields[i], (double[]) (double[]) existingIntervals.get(fields[i]));
                        // The entry is dropped once used, so a later re-inclusion under the same
                        // name does not reuse these intervals.
                        existingIntervals.remove(fields[i]);
                    } else {
                        variables[i].include(fields[i]);
                    }
                } else {
                    variables[i].include(fields[i]);
                }
            }
        }
    }

    /**
     * Inserts the data held by <em>this</em> in <em>this.domain</em>. That is,
     * all evidence is set that are not <em>null</em>.
     *
     * @return <em>true</em> if values for variables were entered.
     *         <em> false</em> if all values for variables were <em>null</em>.
     * @throws ExceptionGarveren            A problem occurred in the HAPI.
     * @throws InvalidDataException A problem occurred in the data.
     */
    protected boolean insert() throws ExceptionGarveren, InvalidDataException {
        boolean inserted = false;
        // newCase appends a case, so its index is the new count minus one. With 3 cases before,
        // the count is set on case 3. The count is 1 unless a case count value changed it.
        domain.newCase();
        domain.setCaseCount(domain.getNumberOfCases() - 1, caseCount);
        for (int i = 0; i < variables.length; i++) {
            if (variables[i] != null) {
                try {
                    // The |= does not short-circuit, so every variable is inserted even after one
                    // has reported a value.
                    inserted |= variables[i].insert();
                } catch (ExceptionGarveren exception) {
                    throw exception;
                } catch (InvalidDataException exception) {
                    throw exception;
                }
            }
        }
        return inserted;
    }

    /**
     * Inserts the data held by <em>this</em> in <em>this.domain</em>.That is,
     * all evidence is set that are not <em>null</em>. If the node does not
     * exist in the domain, then it is created.
     *
     * @return <em>true</em> if values for variables were entered.
     *         <em> false</em> if all values for variables were <em>null</em>.
     * @throws ExceptionGarveren            A problem occurred in the HAPI.
     * @throws InvalidDataException A problem occurred in the data.
     */
    protected boolean insertOrCreate() throws ExceptionGarveren, InvalidDataException {
        boolean inserted = false;
        domain.newCase();
        // Same indexing as insert(): the count goes on the case just appended.
        domain.setCaseCount(domain.getNumberOfCases() - 1, caseCount);
        for (int i = 0; i < variables.length; i++) {
            if (variables[i] != null) {
                try {
                    inserted |= variables[i].insertOrCreate();
                } catch (ExceptionGarveren exception) {
                    throw exception;
                } catch (InvalidDataException exception) {
                    throw exception;
                }
            }
        }
        return inserted;
    }

    /**
     * Getter for the underlying domain.
     *
     * @return the underlying domain.
     * @see #domain
     */
    protected Domain getDomain() {
        return this.domain;
    }

    /**
     * Does this case include counts?
     *
     * @return <em>true</em> if this case includes counts, <em> false</em>
     *         otherwise.
     */
    protected boolean hasCaseCounts() {
        return caseCountIndex >= 0;
    }

    /**
     * Close the case. Deletes the domain.
     *
     * @throws ExceptionGarveren
     */
    protected void close() throws ExceptionGarveren {
        try {
            // A domain that is already deleted is ignored, so closing twice does not throw. Other
            // HAPI exceptions propagate.
            domain.delete();
        } catch (ExceptionObjectNotAlive exception) {
        }
    }

    /**
     * For debugging purposes.
     *
     * @return A printed representation of <em>this</em>.
     */
    public String toString() {
        String str = "";
        if (variables.length == 0) {
            return GarverenGUIConstants.get("str__empty_");
        }
        // count is a flag: a comma is written only between variables that print something.
        // Variables whose toString is null are left out.
        int count = 0;
        for (int i = 0; i < variables.length; i++) {
            String s = variables[i].toString();
            if (s != null) {
                if (count != 0) {
                    str += ",";
                }
                count = 1;
                str += s;
            }
        }
        return str;
    }

    /**
     * @return a string with all the names of the current variables.
     * @throws ExceptionGarveren
     */
    public String printNames() throws ExceptionGarveren {
        String str = "";
        boolean first = true;
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].isExcluded()) {
                continue;
            }
            if (!first) {
                str += ", ";
            }
            // The count column is printed as "#" instead of a name.
            if (variables[i] instanceof CaseCountVariable) {
                str += "#";
            } else {
                str += variables[i].getName();
            }
            first = false;
        }
        return str;
    }

    /**
     * @return a string with all the real names of the current variables.
     * @throws ExceptionGarveren
     */
    public String printRealNames() throws ExceptionGarveren {
        String str = "";
        boolean first = true;
        for (int i = 0; i < variables.length; i++) {
            if (variables[i].isExcluded()) {
                continue;
            }
            if (!first) {
                str += ", ";
            }
            if (variables[i] instanceof CaseCountVariable) {
                str += "#";
            } else {
                str += variables[i].getRealName();
            }
            first = false;
        }
        return str;
    }


    /**
     * Getter for the underlying variables.
     *
     * @return The underlying variables.
     */
    public Variable[] getVariables() {
        // This is the internal array itself, so changes made through it affect this case.
        return variables;
    }

    /**
     * @return the names of the fields.
     */
    public String[] getFieldNames() {
        String[] fieldNames = new String[variables.length];
        for (int i = 0; i < variables.length; i++) {
            fieldNames[i] = variables[i].getName();
        }
        return fieldNames;
    }

    /**
     * Relabels variables according to <em>pairs</em>.
     *
     * @param pairs An array of size <em>[n][2]</em> where <em>n</em> is the
     *              number of variables and <em>pair[n][0]</em> is equal to
     *              <em>variables[n].getNodeName()</em>.
     * @throws ExceptionUsage if the number of pairs does not correspond to
     *                        the number of
     *                        variables in this case. Or, if <em>pairs[i][0]</em> does not
     *                        correspond
     *                        to the current node name of <em>variables[i]</em>.
     * @throws ExceptionGarveren if an exception occured in the HAPI.
     */
    public void relabelVariables(String[][] pairs) throws ExceptionGarveren {
        // Each pairs[i][0] must equal variables[i]'s current node name, in the same order. A blank
        // new label leaves that variable unchanged, and labels are trimmed.
        if (pairs.length != variables.length) {
            throw new ExceptionUsage(GarverenGUIConstants.get("str_invalid_number_of_variables"));
        }
        for (int i = 0; i < variables.length; i++) {
            // A mismatch at index i throws after variables 0 to i-1 have already been relabelled.
            if (!variables[i].getNodeName().equals(pairs[i][0])) {
                throw new ExceptionUsage(GarverenGUIConstants.get("str_invalid_order_of_variables"));
            }
            if (pairs[i][1].trim().length() != 0) {
                variables[i].relabel(pairs[i][1].trim());
            }
        }
    }

    /**
     * @return The index of the {@link CaseCountVariable}, if this case includes
     *         a count.
     *         Otherwise, return -1.
     */
    public int getCaseCountIndex() {
        return caseCountIndex;
    }

    /**
     * @return the variables not represented as nodes. <em>null</em> if all
     *         variables have associated nodes. Otherwise, a subset of
     *         <em>variables</em>.
     */
    public Variable[] getMissingVariables() {
        return missingVar;
    }

    /**
     * @return the names of the variables not represented as nodes, a subset
     *         of the variable names.
     */
    public String[] getMissingFieldNames() {
        // missingVar is null when every variable has a node, so check getMissingVariables() for
        // null before calling this.
        String[] fieldNames = new String[missingVar.length];
        for (int i = 0; i < missingVar.length; i++) {
            fieldNames[i] = missingVar[i].getName();
        }
        return fieldNames;
    }
}
