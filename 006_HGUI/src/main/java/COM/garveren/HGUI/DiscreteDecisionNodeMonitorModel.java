package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * Monitor bars are the node's states, valued by each state's expected utility.
 */
public class DiscreteDecisionNodeMonitorModel
    extends NodeMonitorModel
{
    
    COM.garveren.HAPI.DiscreteNode node;


    public DiscreteDecisionNodeMonitorModel(COM.garveren.HAPI.DiscreteDecisionNode node)
	throws ExceptionGarveren
    { 
	this( (COM.garveren.HAPI.DiscreteNode) node );
    }

    public DiscreteDecisionNodeMonitorModel(COM.garveren.HAPI.DiscreteNode node)
	throws ExceptionGarveren
    { 
	super( node );
	this.node = node;
	// The arrays must exist before getValueAt, which reads currentVal. Both start equal, so the
	// first delta is zero.
	currentVal = new double[getBarCount()];
	oldVal = new double[getBarCount()];

	for (int i=0; i<currentVal.length; i++) {
	    currentVal[i] = oldVal[i] = getValueAt(i);
	}
    }

    /**
     * Resets the value history and resizes the arrays for the new node's state count.
     */
    public void setNode( COM.garveren.HAPI.DiscreteNode node)
	throws ExceptionGarveren
    { 
	this.node = node;
	currentVal = new double[getBarCount()];
	oldVal = new double[getBarCount()];

	for (int i=0; i<currentVal.length; i++) {
	    currentVal[i] = oldVal[i] = getValueAt(i);
	}
    }

    
    public int getBarCount()
	throws ExceptionGarveren
    {
	return node.getNumberOfStates();
    }

    // return finding (from 1 to 0)
    public double getFindingAt(int bar)
	throws ExceptionGarveren
    { 
	return((COM.garveren.HAPI.DiscreteNode)node).getEnteredFinding(bar);
    }

    public double getValueAt(int bar)
	throws ExceptionGarveren
    { 
	double new_value;

	// Requires a decision node even though the field is typed DiscreteNode.
	new_value = ((COM.garveren.HAPI.DiscreteDecisionNode)node).getExpectedUtility(bar);

	// Update Underlying Datastructures
	if (new_value != currentVal[bar]) {
	    oldVal[bar] = currentVal[bar];
	    currentVal[bar] = new_value;
	}
	return new_value;
    }

    private final static double deltaThreshold = 1E-10;

    public double getDeltaValueAt(int bar)
	throws ExceptionGarveren
    { 
	double ret, n;

	ret = getValueAt(bar); // Updates the oldVal & curVal arrays.
	// Before propagation the raw value is returned, not a delta.
	if ( !node.getHomeDomain().evidenceIsPropagated() ) {
	    return ret;
	}

	n = currentVal[bar] - oldVal[bar];

	if (Math.abs(n) < deltaThreshold) {
	    // A simple absolute threshold to avoid viewing network precision
	    n = 0.0;
	}

	return n;
    }

    // Returns the relative change of the value, or the value itself
    // if evidence has not been propagated.
    public double getPercentageDelta(int bar)
	throws ExceptionGarveren
    { 
	double ret, per;
       
	ret = getValueAt(bar); // Updates the oldVal & curVal arrays.
	if ( !node.getHomeDomain().evidenceIsPropagated() ) {
	    return ret;
	}

	// With no old value, the sign of the new value chooses infinity, or 0 when it is also zero.
	if (oldVal[bar] == 0.0) {
	    // oldVal is zero, so no relative change can be computed.
	    //
	    // Use infinity or zero if the current value differs
	    // from the previous one;
	    
	    if ( currentVal[bar] < 0.0 ) { 
		per = Double.NEGATIVE_INFINITY;
	    } else if (ret > 0.0 ) {
		per = Double.POSITIVE_INFINITY;
	    } else { 
		per = 0.0;
	    }

	}else{

	    // A fraction, not percent: old 4 and current 5 give 0.25.
	    per = (currentVal[bar] - oldVal[bar]) / oldVal[bar];
	}
	if (Math.abs(per) < deltaThreshold) {
	    // A simple absolute threshold to avoid viewing network precision
	    per = 0.0;
	}

	return per;
    }


}
