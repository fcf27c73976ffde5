package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NumberedDCNode;

import java.util.Hashtable;

public class Variable
implements Cloneable {

	private DiscreteChanceNode node;
	private ContinuousChanceNode contNode;
	private String state;
	protected int caseNumber;
	protected boolean excluded;
	private static String[] nullValues = GarverenGUIConstants.NULL_VALUES;
	private String nodeName;
	private int mode; // Union or Intersection mode

protected Domain domain;
private Hashtable stateMapping;

public Variable() {
	node = null;
	contNode = null;
	state = "n/a";
	excluded = false;
	stateMapping = new Hashtable();
}

public Variable(String name, Domain domain, int mode) throws ExceptionGarveren{

	/* Create a variable associated with name.  If the name is null then
	   the variable is excluded and has no node */
	   
	if (name == null) {
		node = null;
		state = null;
		excluded = true;
		return;
	}
	this.domain = domain;
	this.mode = mode;
	excluded = false;
	node = null;

	// Find node & it's label

	Node temp = domain.getNodeByName(legalize(name));
	if (temp instanceof DiscreteChanceNode) {
		node = (DiscreteChanceNode) temp;
		nodeName = name;
	}
	if (temp instanceof ContinuousChanceNode) {
		contNode = (ContinuousChanceNode) temp;
		nodeName = name;
	}

	// node holds only a discrete match, so a continuous match also reaches this branch and keeps
	// its node.
	if (node == null) {

		// If node not found & mode is UNION, or the node is continuous, then only keep the name

		if (mode == 1 || contNode != null) { 
			nodeName =name;
			return; 
		}
		
		// Node not found & mode is INTERSECTION so create a LabelledDCNode

		node = new LabelledDCNode(domain);
		nodeName = legalize(name); 
		node.setLabel(name);
		node.setName(nodeName);
	}
	state = "n/a";
	stateMapping = createMapping(node);

}
public Variable(IntervalDCNode existing) throws ExceptionGarveren {
	this.domain = existing.getHomeDomain();
	this.excluded = false;
	node = existing;
	nodeName = node.getName();
	state = "n/a";
	stateMapping = createMapping((DiscreteChanceNode) existing);
}

public void setNode(Node node) throws ExceptionGarveren {

	/* Set the node to 'node'.  A discrete node also gets a new state mapping */

	if (node instanceof DiscreteChanceNode) {
		this.node = (DiscreteChanceNode) node;
		stateMapping = createMapping(this.node);
	}
	else if (node instanceof ContinuousChanceNode) {
		this.contNode = (ContinuousChanceNode) node;
	}
	nodeName = node.getName();
}

/**
 * Name and label are read before the old node is deleted, and the new node takes that name only
 * after the deletion.
 */
public void setIntervalNode(IntervalDCNode newNode) throws ExceptionGarveren {
	if (excluded)
		return;
	String nodeName = node.getName();
	String nodeLabel = node.getLabel();
	node.delete();
	node = newNode;
	node.setName(nodeName);
	if (nodeLabel != null) {
		node.setLabel(nodeLabel);
	}
	stateMapping = createMapping((DiscreteChanceNode) newNode);
}

public IntervalDCNode getIntervalNode() {
	if (!(node instanceof IntervalDCNode))
		return null;
	return (IntervalDCNode) node;
}

public double [] getIntervals() throws ExceptionGarveren {
	if (!(node instanceof IntervalDCNode))
		return null;
	// n interval states have n+1 boundaries, so 3 states give 4 values.
	double[] result = new double[((IntervalDCNode) node).getNumberOfStates() + 1];
	for (int i = 0; i < result.length; i++)
		result[i] = ((IntervalDCNode) node).getStateValue(i);
	return result;	
}

public void resetNode(Domain domain) throws ExceptionGarveren {

	/* Create and set a new, empty node in the domain.  Keep the name of the
	   old node */
	   
	if (excluded)
		return;
	String nodeName = node.getName();
	String nodeLabel = node.getLabel();
	node.delete();
	node = new LabelledDCNode(domain);
	node.setName(nodeName);
	if (nodeLabel != null) {
		node.setLabel(nodeLabel);
	}
	stateMapping = createMapping(node);
}

/**
 * Returns true when the value counts as null. A null name is stored as "n/a".
 */
protected boolean setState(String stateName, int caseNumber)
	throws InvalidDataException {
	
	if (excluded)
		return false;
	if (stateName == null) {
		state = "n/a";
	}
	else {
		state = stateName;
	}
	this.caseNumber = caseNumber;
	return isNull(state); // Return true if null value
}


protected boolean insert(String stateName, int caseNumber)
	throws ExceptionGarveren, InvalidDataException {

	/* insert the value 'stateName' into the node.  Only an already existing
	   state is set */
		
	if (excluded)
		return false;
	setState(stateName, caseNumber);
	return insert();
}

/**
 * Returns true only for a null value. Unknown discrete values are skipped without error.
 */
protected boolean insert()
	throws ExceptionGarveren, InvalidDataException {

		if (excluded)
			return false;
		if (isNull(state))
			return true;

	// add value to node

		if (contNode != null) {
			// A parse failure becomes an InvalidDataException carrying the bad text.
			try {
				contNode.setCaseValue(caseNumber, Double.parseDouble(state));	
			}
			catch (Exception exception) {
				throw new InvalidDataException(state + " not continuous value.");
			}
			return false;
		}

		if (mode == 1 && node == null)
			return false;

		// Else mode is intersection so add the state to the node.
		
		int stateIndex = getStateNumber();
		if (stateIndex >= 0) {
			node.setCaseState(caseNumber, stateIndex);
		}
		return false;
}

private Hashtable createMapping(DiscreteChanceNode node)
	throws ExceptionGarveren {

	// Create a mapping from state label to state number
		
	Hashtable result = new Hashtable();

	// If the node has one state and it's label is an empty string just
	// return an empty mapping.

	if (node.getNumberOfStates() == 1 && node.getStateLabel(0).length() == 0)
		return result;

	if (node instanceof LabelledDCNode) {
		for (int i = 0; i < node.getNumberOfStates(); i++) {
			result.put((node.getStateLabel(i)).toLowerCase(), new Integer(i));
		}
	}
	if (node instanceof BooleanDCNode) {
		result.put("false", new Integer(0));
		result.put("true", new Integer(1));
	}
	// Keys are the Java text of each double, such as "1.0", so other spellings go through
	// getStateNumber instead.
	if (node instanceof NumberedDCNode) {
		for (int i = 0; i < node.getNumberOfStates(); i++) {
			result.put("" + ((NumberedDCNode) node).getStateValue(i), new Integer(i));
		}
	}
	// Keys take the form "low - high", built from the boundaries of state i and state i+1.
	if (node instanceof IntervalDCNode) {
		for (int i = 0; i < node.getNumberOfStates(); i++) {
			result.put(
				"" + ((IntervalDCNode) node).getStateValue(i) + " - " +
				((IntervalDCNode) node).getStateValue(i + 1),
				new Integer(i));
		}
	}
	return result;
}

protected boolean insertOrCreate()
	throws ExceptionGarveren, InvalidDataException {
		
	if (excluded)
		return false;
	if (isNull(state)) {
		return true;
	}

	// A continuous node takes the value as insert() enters it.
	if (contNode != null)
		return insert();

	// If UNION mode and the node was not created, then just return after
	// setting the variable.
		
	if (mode == 1 && node == null) {
		return false;
	}
		
	// Else add the state to the node.
	// If it can't be found, then add it as a new state below

	int stateIndex = getStateNumber();
	if (stateIndex < 0 && mode == 1)
		return false;
	if (stateIndex >= 0)		
		node.setCaseState(caseNumber, stateIndex);
	else {
		stateIndex = 0;
		// The empty placeholder state is reused before the node is grown. The mapping is updated
		// so later values find the new state.
		if (node.getNumberOfStates() == 1 && node.getStateLabel(0).equals("")) {
			node.setStateLabel(0, state);
			stateMapping.put(state.toLowerCase(), new Integer(0));
		} else {
			stateIndex = node.getNumberOfStates();
			node.setNumberOfStates(stateIndex + 1);
			node.setStateLabel(stateIndex, state);
			stateMapping.put(state.toLowerCase(), new Integer(stateIndex));
		}
		
		node.setCaseState(caseNumber, stateIndex);
	}
	return false;
}

protected static boolean isNull(String value) {
	if (value == null)
		return true;
	else {
		String lowValue = value.toLowerCase();
		for (int i = 0; i < nullValues.length; i++) {
			if (lowValue.equals(nullValues[i])) {
				return true;
			}
		}
		return false;
	}
}

private int getStateNumber() throws ExceptionObjectNotAlive, ExceptionGarveren {

	// get the index of the state matching the current value, or -1 if none.

	if (node instanceof LabelledDCNode || node instanceof BooleanDCNode) {
		// Mapping keys are lower case, so the lookup ignores case.
		Integer res = (Integer) stateMapping.get(state.toLowerCase());
		if (res == null)
			return -1;
		if (res != null) {
			return res.intValue();
		}
	}
	if (node instanceof NumberedDCNode) {
		try {
			char[] chars = state.toCharArray();
			double stateValue = atof(chars, 0, chars.length);
			if (!numberWasValid)
				return -1;
				for (int i = 0; i < node.getNumberOfStates(); i++) {
					double val = ((NumberedDCNode) node).getStateValue(i);
					// The match is relative, one part in 100000. A state value of 100 accepts
					// 99.999 to 100.001; a state value of 0 accepts only 0.
					double tolerance = Math.abs(val / 100000.0);
	
					if (stateValue>=val-tolerance && stateValue<=val+tolerance)
						return i;
				}
			return -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	// An interval value is matched by its midpoint. For example, "0 - 10" gives 5, which falls in
	// state i when value(i) <= 5 < value(i+1). A single number is matched as it is.
	if (node instanceof IntervalDCNode) {
		double stateValue = 0.0;
		char[] chars = state.toCharArray();
		int index = getSeparator(chars);
		if (index < chars.length) {
			double floor;
			if (isInfinity(chars, 0, index, true))
				floor = - Double.MAX_VALUE;
			else {
				floor = atof(chars, 0, index);
				if (!numberWasValid)
					return -1;
			}
			double ceiling;
			if (isInfinity(chars, index + 1, chars.length, false))
				ceiling = Double.MAX_VALUE;
			else {
				ceiling = atof(chars, index + 1, chars.length);
				if (!numberWasValid)
					return -1;
			}
			stateValue = floor + (ceiling - floor) / 2;
		} else {
			stateValue = atof(chars, 0, chars.length);
		}
		if (!numberWasValid)
			return -1;
		for (int i = 0; i < node.getNumberOfStates(); i++) {
			if (stateValue >= ((IntervalDCNode) node).getStateValue(i) &&
					stateValue < ((IntervalDCNode) node).getStateValue(i + 1))
				return i;
		}
	}
	return -1;
}

public void relabel(String label) throws ExceptionGarveren {
	node.setLabel(label);
}

public String getNodeName() {
	return nodeName;
}

/**
 * The label is preferred, with the node name as fallback. If the library throws, the result is an
 * empty string.
 */
public String getName(){

	String result = "";
	if (excluded && node == null) { return null; }
	try {
		if (mode == 1 && node == null) { return nodeName; }
		result = node.getLabel();
		if (result == null || result.length() == 0)
			result = node.getName();
	} catch (ExceptionGarveren he) {};
	return result;
}

/**
 * The copy shares the same node objects, mode and state mapping.
 */
public Object clone() {
	
	Variable result = new Variable();
	result.node = node;
	result.contNode = contNode;
	if (state == null) {
		result.state = new String("n/a");
	}
	else {
		result.state = new String(state);
	}
	result.excluded = excluded;
	result.caseNumber = caseNumber;
	result.mode = mode;
	if (stateMapping != null)
		result.stateMapping = stateMapping;
	return result;
}

public String toString(){

	if (excluded) { return null; }
	return state;
}
	
public String getState() {
	if (excluded) { return null; }
	return state;
}

/**
 * In union mode the node is kept and only its experience table is dropped. In other modes the node
 * is deleted, and include recreates it.
 */
public void exclude() throws ExceptionGarveren {

	excluded = true;
	
	/* If mode is UNION then just delete the experience table of the node */
	
	if (mode == 1) {
		if (node == null) { return; }
		if (node.hasExperienceTable()) {
			node.getExperienceTable().delete();
		}
	}
	else
	if (node != null) {
		node.delete();
		node = null;
	}
}

public void include(String name) throws ExceptionGarveren {
	excluded = false;
	if (mode == 1) {
		if (node == null) return;
	} else 
	if (node == null) {
		node = new LabelledDCNode(domain);
		nodeName = legalize(name);
		if (!nodeName.equals(name))
			node.setLabel(name);
		node.setName(nodeName);
		stateMapping = createMapping(node);
	}
}

/**
 * intervals holds the boundaries, so k values give k-1 states. The state mapping is not rebuilt
 * here.
 */
public void include(String name, double[] intervals) throws ExceptionGarveren {

	excluded = false;
	node = new IntervalDCNode(domain);
	nodeName = legalize(name);
	if (!nodeName.equals(name)) {
		node.setLabel(name);
	}
	node.setName(nodeName);
	((IntervalDCNode) node).setNumberOfStates(intervals.length - 1);
	for (int i = 0; i < intervals.length; i++) {
		((IntervalDCNode) node).setStateValue(i, intervals[i]);
	}
}

public boolean isExcluded() {

	return excluded;
}

public void delete() {

	try {
		if (node != null)
			node.delete();
	} catch (ExceptionGarveren he) {
	}
	node = null;
	try {
		if (contNode != null)
			contNode.delete();
	} catch (ExceptionGarveren he) {
	}
	contNode = null;
}

/**
 * A blank name becomes the first free name among Field_1, Field_2 and so on. A name not starting
 * with a letter gets the "Field_" prefix, and other characters are replaced by '_'. For example,
 * "2 cars" becomes "Field_2_cars". If the name is taken, _1, _2 and so on are tried.
 */
protected String legalize(String name) throws ExceptionGarveren {
	
	String defaultName = "Field_";
	String newName;
	if (name == null || name.trim().length() == 0) {
		newName = "Field_1";
		int i = 2;
		while (nameExists(newName)) {
			newName = defaultName +  i; i++;
		}
		return newName;
	}
	int dot = name.lastIndexOf('.');
	
	if (!legalChar(name.charAt(0),true))
		name = "Field_" + name;
	
	char[] c = name.toCharArray();
	
	for (int i = 1; i < name.length(); i++) {
		if (!legalChar(c[i],(i == 0) ? true : false))
			c[i] = '_';
	}
	newName = new String(c);
	for (int i = 1; nameExists(newName); i++) {
		newName = new String(c) + "_" + i;
	}
	return newName;
}

protected boolean legalChar(char c, boolean prefix) {
	
	if (prefix)
		return (((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')));
	return (((c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') ||
			 (c >= 'a' && c <= 'z') || c == '_'));
}

/**
 * Without a node there is no domain to search, so every name counts as free.
 */
protected boolean nameExists(String name) throws ExceptionGarveren {
	
	if (node == null)
		return false;
	Node temp = node.getHome().getNodeByName(name);
	
	if (temp == null)
		return false;
	
	return true;
}

public boolean containsNode() {

	return ((node != null) || (contNode != null));
}

public Node getNode() {
	return node;
}

/**
 * This flag is shared by every caller and is overwritten by each atof or parseLong call.
 */
public static boolean numberWasValid = true;

public static double atof(String val) {
	return atof(val.toCharArray(), 0, val.length());
}

/**
 * Parses a decimal number from s[start..end), allowing white space, one sign, a fraction and an
 * exponent. numberWasValid turns false only when non-blank text follows the number, so callers
 * must read it right after this call. For example, "12.5" gives 12 and then 12 + 0.1*5 = 12.5, and
 * "1.5e2" gives 1.5 * 10^2 = 150.
 */
public static double atof(char[] s, int start, int end) {
	numberWasValid = true;
	int i = start;
	int sign = 1;
	double r = 0.0; // integer part
	double f = 0.0; // fraction
	double p = 1.0;
	int state = 0;
	// string states:
	// 0: integer part
	// 1: fraction

	// skip leading white space
	while (i < end && Character.isWhitespace(s[i]))
		i++;
	// check for minus sign
	if (i < end && s[i] == '-') {
		sign = -1; i++;
	} 
	else
	    // check for plus sign
	    if (i < end && s[i] == '+')
		i++;
	    for (;i<end;i++) {
		char ch = s[i];

		if ('0'<=ch && ch<='9') {
		    if (state==0)
			r = r*10.0 + (ch-'0');
		    else if (state==1)
			r += (p/=10.0) * (ch-'0');
		}
		else if (ch=='.') {
			if (state==0)
			    state = 1;
			else {
			    numberWasValid = false;
			    return sign*r;
			}
		}
		else if (ch=='e' || ch=='E') {
			// The exponent is parsed by parseLong, which resets numberWasValid for the rest of the
			// text.
			long e = (int)parseLong(s, i+1, end, 10);
		    return sign*r*Math.pow(10.0,e);
		}
		else {
		  // skip trailing white space
		  while (i<end && Character.isWhitespace(s[i])) 
		    i++;
		  numberWasValid = (i == end);
		  return sign*r;
		}
		  
	    }
	    return sign*r;
	  }

/**
 * Only digits valid in base are accepted. Letters count only for bases above 10.
 */
private static long parseLong(char[] s, int start, int end, int base) {
	numberWasValid = true;
	int i = start;
	int sign = 1;
	long r = 0;
	
	// skip leading white space
	while (i<end && Character.isWhitespace(s[i]))
		i++;
	// check for minus sign
	if (i<end && s[i] == '-') {
		sign = -1; i++; 
	}
	else
	// check for plus sign
	if (i<end && s[i] == '+')
		i++;
	for (;i<end;i++) {
		char ch = s[i];
		if ('0'<=ch && ch<'0'+base)
			r = r*base + (ch-'0');
		else if ('A'<=ch && ch<'A'+base-10)
			r = r*base + (ch-'A') + 10;
		else if ('a'<=ch && ch<'a'+base-10)
			r = r*base + (ch-'a') + 10;
		else {
		    // skip trailing white space
		    while (i<end && Character.isWhitespace(s[i]))
			i++;
		    numberWasValid = (i==end);
		    return r*sign;
		}
	}
	return r*sign;
}

/**
 * Finds the dash that splits "low - high". A leading minus is skipped, and so is the sign after an
 * e or E. For example, "-5 - 10" gives 3 and "1e-5" gives its length, meaning no separator was
 * found.
 */
public static int getSeparator(char[] s) {
    int len = s.length;
    int i = 0;
    int state = 0;
    // skip leading white space
    while (i<len && Character.isWhitespace(s[i]))
        i++;
    // check for minus sign
    if (i<len && s[i] == '-') {
			i++; 
		}
    for (;i<len;i++) {
        char ch = s[i];

        if (ch=='-') return i;
        else if (ch=='e' || ch=='E')  i++;
    }
    return len;
}
private static char[] infinity = { 'i', 'n', 'f', 'i', 'n', 'i', 't', 'y' };
private static char[] INFINITY = { 'I', 'N', 'F', 'I', 'N', 'I', 'T', 'Y' };
/**
 * Accepts "inf" or "infinity" in any letter case, optionally followed by white space. When
 * negative is true a leading '-' is required; otherwise a '+' is allowed.
 */
private static boolean isInfinity(char[] s, int start, int end, boolean negative) {
    int len = s.length;
    // skip leading white space
    int i = start;
    while (i<end && Character.isWhitespace(s[i])) i++;
    if (i==end) return false;
    if (negative && s[i]!='-') return false;
    // skip the sign
    if (negative || s[i]=='+') i++;
	if (i+3>end) return false;
		{	int j = 0;	for (;j<3;j++) if (s[i+j]!=infinity[j] && s[i+j]!=INFINITY[j]) return false; }
		int j = 3;
	i+=3;
	if (i>=end) return true;
		if (s[i] == infinity[j] || s[i] == INFINITY[j]) {
			boolean done = false;
			for (;i<end;i++,j++) {
				if (!done) {
				if (s[i]==infinity[j] || s[i]==INFINITY[j])
					done = ((j+1)== infinity.length);
					else
					return false;
				}
				else if (!Character.isWhitespace(s[i])) 
					return false;
			}
				return true;
			}
	    // skip trailing white space
		while (i<end && Character.isWhitespace(s[i])) i++;
	return (i==end);
}

}
