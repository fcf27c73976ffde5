package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

/**
 * Variable for the "#" column. It holds a numeric case count instead of a node state.
 */
public class CaseCountVariable extends Variable {
    double caseCount;

    /**
     * Constructor.
     */
    public CaseCountVariable() {
    }

    /**
     * Constructor.
     */
    public CaseCountVariable(Domain dom) {
	super();
	this.domain=dom;
    }

    /*-----------------------------------------------------------------------
     Protected methods.
     -----------------------------------------------------------------------*/

    /**
     * Set the state of the variable.
     * @param stateName the name of the state
     * @param caseNumber the case number
     */
    public boolean setState(String stateName, int caseNumber)
	throws InvalidDataException {
	if(excluded)
	    return false;
	boolean result;
	try {
	    // Accepts any value Double.parseDouble does, including fractions and negatives. Any parse
	    // failure is reported as invalid data.
	    caseCount=Double.parseDouble(stateName);
	    this.caseNumber=caseNumber;
	    result=true;
	}
	catch(Exception exp) {
	    throw new InvalidDataException("Invalid case count value : "+stateName);
	}
	return result;
    }

    /**
     * Enter specific value to a specific node.
     * @param stateName the name of the state
     * @param caseNumber the case number
     */
    protected boolean insert(String stateName, int caseNumber) throws ExceptionGarveren, InvalidDataException {
	if(excluded)
	    return false;
	setState(stateName, caseNumber);
	return insert();
    }

    /**
     * Insert the case count at the current case number.
     */
    protected boolean insert() throws ExceptionGarveren, InvalidDataException {
	if(excluded)
	    return false;
	// Writes to the case number captured by the last setState call.
	domain.setCaseCount(caseNumber,caseCount);
	return true;
    }

    /**
     * Insert the case count at the current case number.
     */
    protected boolean insertOrCreate() throws ExceptionGarveren, InvalidDataException {
	if(excluded)
	    return false;
	return insert();
    }

    /*-----------------------------------------------------------------------
     Public methods.
     -----------------------------------------------------------------------*/

    public String getName() {
	return "Case count";
    }

    public String getNodeName() {
	return "#";
    }

    public void exclude() {
	excluded=true;
    }

    public void include(String name) {
	excluded=false;
    }

    public boolean containsNode() {
	// Always reports a node, so Case never lists the count column as missing.
	return true;
    }

    public void setNode() {
    }

    public Object clone() {
	// The no-argument constructor is used, so no domain is assigned to the copy here.
	CaseCountVariable result=new CaseCountVariable();
	result.excluded=excluded;
	result.caseNumber=caseNumber;
	result.caseCount=caseCount;
	return result;
    }

    public String toString() {
	if(excluded)
	    return null;
	// Whole counts print without a decimal part: 3.0 gives "3", 2.5 gives "2.5".
	if((int)caseCount==caseCount)
	    return ""+(int)caseCount;
	else return ""+caseCount;
    }

    /**
     * Get the state of this node
     * @return the state
     */
    public String getState() {
	return toString();
    }
}
