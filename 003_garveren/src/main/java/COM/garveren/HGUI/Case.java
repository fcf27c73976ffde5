package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.IntervalDCNode;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JOptionPane;

/**
 * This class represents a case in the <CODE>CaseFile</CODE> as a set of
 * <CODE>Variables</CODE>.
 * <P>
 * One case can have attached several <CODE>Variables</CODE> that represents
 * the node and the actually state of the node in the case.
 * <P>
 * A case can be inserted into the domain as a new case.
 *
 * @see COM.garveren.HGUI.CaseFile
 * @see COM.garveren.HGUI.Variable
 * @see COM.garveren.HGUI.CaseFileEntry
 */
public class Case {
    /*-----------------------------------------------------------------------
     Private members.
     -----------------------------------------------------------------------*/
    /**
     * The variables in this case.
     */
    private Variable[] variables;
    
    /**
     * The domain to work on.
     */
    private Domain domain;

    /**
     * A hashmap containing the discretization intervals of excluded
     * variables.
     */
    private HashMap existingIntervals=new HashMap();

    /**
     * The variable that contains case counts.
     */
    private int caseCountIndex=-1;

    /**
     * The actual case count.
     */
    private double caseCount=1;

    /*-----------------------------------------------------------------------
     Public constants.
     -----------------------------------------------------------------------*/
    /**
     * A constant that represents a mode in which the parser will create
     * nodes and states according to their appearance in the case file.
     */
    public final static int CREATE_NODES_AND_STATES=0;

    /**
     * A constant that represents a mode in which the parser will not create
     * nodes and states according to their appearance in the case file.
     */
    public final static int DONT_CREATE=1;
    
    /*-----------------------------------------------------------------------
     Private members.
     -----------------------------------------------------------------------*/
    /**
     * Determines if new nodes and states are allowed when parsing
     * case file data.
     */
    private int mode=CREATE_NODES_AND_STATES;

    /*-----------------------------------------------------------------------
     Constructors and initializers.
     -----------------------------------------------------------------------*/

    /**
     * Constructor.
     */
    public Case() {
    }

    /**
     * Constructor.
     * @param nodeLabels the names of the nodes to create
     * @exception ExceptionGarveren if error occurs
     * @exception InvalidDataException if invalid data occurs
     */
    public Case(String[] nodeLabels) throws ExceptionGarveren, 
					    InvalidDataException {
	// Always works on a new Domain in create mode, so nodes and states come from the labels.
	this(nodeLabels,new Domain(),CREATE_NODES_AND_STATES);
    }

    /**
     * Constructor.
     * @param nodeLabels the names of the nodes to create
     * @param domain the domain to work on
     * @param mode the mode of the case. If all variable names are allready
     * linked to nodes, use the constant DONT_CREATE
     * @exception ExceptionGarveren if error occurs
     * @exception InvalidDataException if invalid data occurs
     */
    public Case(String[] nodeLabels, Domain domain, int mode) 
	throws ExceptionGarveren, InvalidDataException {
	this.domain=domain;
	this.mode=mode;
	setVariables(nodeLabels,domain,mode);

	int missingVariables=0;

	for(int i=0;i<variables.length;i++) {
	    missingVariables+=(variables[i].containsNode()?0:1);
	}

	// Variables without a matching node are only reported in a dialog. Construction still finishes
	// with them in place.
	if(missingVariables>0) {
	    String missing="";
	    for(int i=0;i<variables.length;i++) {
		if(!variables[i].containsNode())
		    missing+=variables[i].getNodeName()+" ";
	    }
	    JOptionPane.showMessageDialog(
		Garveren.mainFrame,
		"The following nodes does not exist in the " +
		"domain:\n"+missing,
		"Alert", 
		JOptionPane.ERROR_MESSAGE);
	}
    }

    /**
     * Set the modus of this case.
     * @param mode the mode
     * @see #CREATE_NODES_AND_STATES
     * @see #DONT_CREATE
     */
    public void setMode(int mode) {
	this.mode=mode;
    }

    /**
     * Get the modus of this case.
     * @return the modus
     */
    public int getMode() {
	return mode;
    }

    /*-----------------------------------------------------------------------
     Protected methods.
     -----------------------------------------------------------------------*/

    /**
     * Enter the given values to the <CODE>Variables</CODE> in this case.
     * @param fields the state names of the variables
     * @exception InvalidDataException if invalid data occurs
     * @exception CorruptTemplateException if the template is not valid
     * @return true if missing value found
     */
    protected boolean enterValues(String[] fields) throws InvalidDataException, 
							  CorruptTemplateException {
	boolean missingDetected=false;

	try {
	    // The case number in the message is 1-based: the case about to be added is
	    // getNumberOfCases()+1.
	    if(fields.length!=variables.length)
		throw new InvalidDataException(
		    "Incorrect number of fields in data.\nExpected "+
		    variables.length+" but got "+
		    fields.length+" at case "+
		    (domain.getNumberOfCases()+1));
	    
	    for(int i=0;i<variables.length;i++) {
		// setState is placed before the || so every variable receives its field, even after a
		// missing value has been found.
		missingDetected=variables[i].setState(fields[i],(int) domain.getNumberOfCases()) || missingDetected;
	    }
	}
	catch(ExceptionGarveren exp) {
	    // Any GARVEREN error while entering values is reported as an invalid template.
	    throw new CorruptTemplateException("The template is no longer valid");
	}
	catch(InvalidDataException exp) {
	    throw exp;
	}
	return missingDetected;
    }

    /**
     * Create a copy of this case.
     * @return the copy
     */
    protected Case duplicate() {
	// Variables are cloned and the domain is shared. The copy keeps the default mode and an empty
	// interval map.
	Case result=new Case();
	result.variables=new Variable[variables.length];
	for(int i=0;i<variables.length;i++) {
	    result.variables[i]=(Variable)variables[i].clone();
	}
	result.domain=domain;
	result.caseCountIndex=caseCountIndex;
	result.caseCount=caseCount;
	return result;
    }
	

    /**
     * Set the <CODE>IntervalDCNode</CODE> of the <CODE>IntervalVariable</CODE>
     * with the given name.
     * @param name the node name
     * @param node the node
     * @exception ExceptionGarveren if error occurs
     */
    protected void setVariableNode(String name, IntervalDCNode node) 
	throws ExceptionGarveren {
	// Only the first included variable with this name is changed. Excluded variables are skipped.
	for(int i=0;i<variables.length;i++) {
	    if(!variables[i].isExcluded() && variables[i].getName().equals(name)) {
		variables[i].setIntervalNode(node);
		return;
	    }
	}
    }

    /**
     * Reset the node of the variable with the given name.
     * @param name the node name
     * @exception ExceptionGarveren if error occurs
     */
    protected void resetVariableNode(String name) 
	throws ExceptionGarveren {
	for(int i=0;i<variables.length;i++) {
	    if(!variables[i].isExcluded() && variables[i].getName().equals(name)) {
		variables[i].resetNode(domain);
		return;
	    }
	}
    }

    /**
     * Update the states and intervals on the <CODE>IntervalDCNode</CODE>
     * related to the with the given name. This is used when the intervals
     * are discretized based on data.
     * @param name the node name
     * @param intervals the intervals to add
     */
    protected void updateVariableNodeIntervals(String name, 
	DiscretizeProcess.Interval[] intervals)
     throws ExceptionGarveren {
	for(int i=0;i<variables.length;i++) {
	    if(!variables[i].isExcluded() && 
	       variables[i].getName().equals(name)) {
		IntervalDCNode tempNode=variables[i].getIntervalNode();
		// n intervals give n states but n+1 state values: each lower bound, then the last upper
		// bound. For example, intervals [0,1) and [1,2) give values 0, 1, 2.
		tempNode.setNumberOfStates(intervals.length);
		for(int state=0;state<intervals.length;state++) {
		    tempNode.setStateValue(state,intervals[state].lower);
		    tempNode.setStateLabel(state,intervals[state].toString());
		}
		tempNode.setStateValue(intervals.length,
				       intervals[intervals.length-1].upper);
		return;
	    }
	}
    }
    
    /**
     * Update all included non case count variables with the node in the domain.
     */
    protected void updateVariables() throws ExceptionGarveren {
	// Case count variables have no node, so they are left out.
	for(int i=0;i<variables.length;i++) {
	    if(!variables[i].isExcluded() && 
	       !(variables[i] instanceof CaseCountVariable)) {
		COM.garveren.HAPI.Node node=domain.getNodeByName(variables[i].getNodeName());
		variables[i].setNode(node);
	    }
	}
    }

    /**
     * Set variables on the basis of the given node names.
     * <P>
     * In the mode <CODE>CREATE_NODES_AND_STATES</CODE>, nodes in the domain
     * that do not match any of the variables are deleted.
     * @param nodeNames an array containing the names of the nodes
     * @param domain the domain to work on
     * @param mode the mode to work on
     * @exception ExceptionGarveren if error occurs
     */
    protected void setVariables(String[] nodeNames, Domain domain, int mode) 
	throws ExceptionGarveren {
	// Only the first "#" column is recorded as the case count index. Every "#" column still
	// becomes a CaseCountVariable below.
	for(int i=0;i<nodeNames.length;i++) {
	    if(nodeNames[i].trim().equals("#")) {
		caseCountIndex=i;
		break;
	    }
	}
	variables=new Variable[nodeNames.length];
	for(int i=0;i<nodeNames.length;i++) {
	    if(nodeNames[i].trim().equals("#")) {
		variables[i]=new CaseCountVariable(domain);
	    } else {
		variables[i]=new Variable(nodeNames[i],domain,mode);
	    }
	}
	// In create mode, domain nodes whose name matches no variable are deleted, so the domain holds
	// only the columns of the data.
	if(mode==CREATE_NODES_AND_STATES) {
	    java.util.List nodes=domain.getNodes();
	    for(ListIterator i=nodes.listIterator(); i.hasNext();) {
		COM.garveren.HAPI.Node next=(COM.garveren.HAPI.Node)i.next();
		String name=next.getName();
		boolean found=false;
		for(int j=0;j<variables.length && !found;j++) {
		    found=name.equals(variables[j].getNodeName());
		}
		if(!found)
		     next.delete();
	    }
	}
    }

    /**
     * Reinitialize the variables in this case using the list of names.
     * If an entry in the list is <CODE>null</CODE> then the variable is
     * excluded from any parsing of data and will not be inserted into
     * the case file.
     * @param nodeLabels the names of the nodes
     * @exception ExceptionGarveren if error occurs
     */
    protected void reinitialize(String[] nodeLabels) throws ExceptionGarveren {
	// nodeLabels must have at least as many entries as there are variables. A null entry excludes
	// the variable. In create mode its intervals are kept by name, so including it again under the
	// same name restores them.
	for(int i=0;i<variables.length;i++) {
	    if(nodeLabels[i]==null && !variables[i].isExcluded()) {
		if(mode==CREATE_NODES_AND_STATES) {
		    double[] intervals=variables[i].getIntervals();
		    if(intervals!=null)
			existingIntervals.put(variables[i].getName(),intervals);
		}	
		variables[i].exclude();
	    }
	    if(nodeLabels[i]!=null && variables[i].isExcluded()) {
		if(mode==CREATE_NODES_AND_STATES) {
		    if(existingIntervals.containsKey(nodeLabels[i])) {
			variables[i].include(nodeLabels[i],
					     (double[])existingIntervals.get(nodeLabels[i]));
			existingIntervals.remove(nodeLabels[i]);
		    } else
			variables[i].include(nodeLabels[i]);
		} else
		    variables[i].include(nodeLabels[i]);
	    }
	}
    }

    /**
     * Insert the case into the <CODE>Domain</CODE> as a new case. If a value
     * is not found in the nodes states then the evidence is not entered
     * for that node.
     * @return true if missing values found
     * @see #Case(String[]);
     * @exception ExceptionGarveren if error occurs
     * @exception InvalidDataException if invalid data occurs
     */
    protected boolean insert() throws ExceptionGarveren, InvalidDataException
    {
	boolean missingDetected=false;
	// newCase appends, so the new case has index getNumberOfCases()-1. The default count is set
	// first. A CaseCountVariable then writes its own count at the case number it stored.
	domain.newCase();
	domain.setCaseCount(domain.getNumberOfCases()-1,caseCount);	
	for(int i=0;i<variables.length;i++) {
	    // insert is placed before the || so every variable is inserted, even after a missing value
	    // has been found.
	    if(variables[i]!=null)
		missingDetected=variables[i].insert() || missingDetected;
	}
	return missingDetected;
    }

    /**
     * Insert the case into the <CODE>Domain</CODE> as a new case, letting
     * the variables create what is missing.
     * @return true if missing values found
     * @see #Case(String[]);
     * @exception ExceptionGarveren if error occurs
     * @exception InvalidDataException if invalid data occurs
     */
    protected boolean insertOrCreate() throws ExceptionGarveren, InvalidDataException
    {
	boolean missingDetected=false;
	domain.newCase();
	domain.setCaseCount(domain.getNumberOfCases()-1,caseCount);	
	for(int i=0;i<variables.length;i++) {
	    if(variables[i]!=null)
		missingDetected=variables[i].insertOrCreate() || missingDetected;
	}
	return missingDetected;
    }

    /*-----------------------------------------------------------------------
     Protected local methods.
     -----------------------------------------------------------------------*/

    /**
     * Retrieve the domain.
     * @return the domain
     */
    protected Domain getDomain() {
	return domain;
    }

    /**
     * Check if this case contains case counts.
     * @return true if this case has case counts
     */
    protected boolean hasCaseCounts() {
	return caseCountIndex>=0;
    }

    /**
     * Close this case
     * @exception ExceptionGarveren if error occurs
     */
    protected void close() throws ExceptionGarveren {
	try {
	    // Deleting a domain that is already deleted is ignored.
	    domain.delete();
	}
	catch(ExceptionObjectNotAlive exp) {
	}
    }

    /*-----------------------------------------------------------------------
     Public methods.
     -----------------------------------------------------------------------*/

    /**
     * Convert the case to a string.
     * @return a string representation of this case
     */
    public String toString() {
	String result="";
	// Excluded variables return null and are skipped, so they add neither a value nor a comma.
	if(variables.length==0)
	    return "-< empty >-";
	boolean notFirst=false;
	for(int i=0;i<variables.length;i++) {
	    String value=variables[i].toString();
	    if(value!=null) {
		if(notFirst)
		    result+=",";
		notFirst=true;
		result+=value;
	    }
	}
	return result;
    }

    /**
     * Get the representation of a case in a format that can be inserted into
     * a file.
     * @exception ExceptionGarveren if error occurs
     * @return a string representation of names in this case
     */
    public String printNames() throws ExceptionGarveren {
	String result="";
	boolean first=true;
	for(int i=0;i<variables.length;i++) {
	    if(!variables[i].isExcluded()) {
		if(!first) {
		    result+=", ";
		}
		first=false;
		// "#" is written for the case count column, which is the marker setVariables looks for
		// when reading names back.
		if(variables[i] instanceof CaseCountVariable)
		    result+="#";
		else
		    result+=variables[i].getName();
	    }
	}

	return result;
    }

    /**
     * Get the variables of this case
     * @return the variables in an array
     */
    public Variable[] getVariables() {
	return variables;
    }

    /**
     * Get the names of the fields in this case.
     * @return the names of the fields of this case in an array
     */
    public String[] getFieldNames() {
	String[] result=new String[variables.length];
	for(int i=0;i<variables.length;i++)
	    result[i]=variables[i].getName();
	return result;
    }

    /**
     * Relabel the variables of this case.
     * @param variableLabelMap a map of nodenames and variable names
     * @throws ExceptionUsage if the map does not match the variables in number or order
     * @throws ExceptionGarveren if error occurs
     */
    public void relabelVariables(String[][] variableLabelMap) throws ExceptionUsage, ExceptionGarveren {
	// Rows of the map must follow the variables in order: column 0 is the node name and column 1
	// is the new label. A blank label keeps the current one.
	if(variableLabelMap.length!=variables.length) {
	    throw new ExceptionUsage("Invalid number of variables given");
	}
	for(int i=0;i<variables.length;i++) {
	    if(!variables[i].getNodeName().equals(variableLabelMap[i][0]))
		throw new ExceptionUsage("Invalid order of variables given");
	    if(variableLabelMap[i][1].trim().length()!=0)
		variables[i].relabel(variableLabelMap[i][1].trim());
	}
    }

    /**
     * Get the index of the variable that represents case counts in this case
     */
    public int getCaseCountIndex() {
	return caseCountIndex;
    }
}
