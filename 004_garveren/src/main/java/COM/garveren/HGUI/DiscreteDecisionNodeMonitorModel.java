/*
 * Supplies one expected-utility bar per state of a discrete node, and keeps currentVal and oldVal
 * arrays so that changes can be shown. Each getValueAt call shifts the current value into oldVal
 * whenever the node's utility differs, so deltas and percentages compare the last two distinct
 * readings.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

public class DiscreteDecisionNodeMonitorModel  extends NodeMonitorModel
{
    COM.garveren.HAPI.DiscreteNode node;
    /**
     * Deltas and ratios whose magnitude is below this are reported as 0, which hides rounding
     * noise.
     */
    private static final double 
	deltaThreshold = 1.0e-10;

    public DiscreteDecisionNodeMonitorModel(COM.garveren.HAPI.DiscreteDecisionNode node) 
	throws ExceptionGarveren
    { 
	this((COM.garveren.HAPI.DiscreteNode) node); 
    }

    public DiscreteDecisionNodeMonitorModel(COM.garveren.HAPI.DiscreteNode node) 
	throws ExceptionGarveren
    { 
	super(node); 
	this.node = node;
	// The arrays must exist before getValueAt writes into them; the loop leaves old equal to
	// current, so the first delta is 0.
	currentVal = new double[(int)getBarCount()];
	oldVal = new double[(int)getBarCount()];

	for (int i = 0; i < currentVal.length; i++) {
	    currentVal[i] = oldVal[i] = getValueAt(i);
	}
    }

    public void setNode (COM.garveren.HAPI.DiscreteNode node) 
	throws ExceptionGarveren
    {
	this.node = node;
	currentVal = new double[(int)getBarCount()];
	oldVal = new double[(int)getBarCount()];

	for (int i = 0; i < currentVal.length; i++) 
	{
	    currentVal[i] = oldVal[i] = getValueAt(i);
	}
    }

    public int getBarCount() 
	throws ExceptionGarveren
    { 
	return node.getNumberOfStates(); 
    }

    public double getFindingAt(int i) 
	throws ExceptionGarveren 
    { 
	return node.getEnteredFinding(i); 
    }


    /**
     * Has a side effect: oldVal is updated only when the utility has changed since the last read.
     */
    public double getValueAt(int i) 
	throws ExceptionGarveren 
    { 
	double newVal = node.getExpectedUtility(i);

	if (newVal != currentVal[i]) {
	    oldVal[i] = currentVal[i];
	    currentVal[i] = newVal;
	}

	return newVal; 
    }	

    public double getDeltaValueAt(int i) 
	throws ExceptionGarveren 
    { 
	double value = getValueAt(i);

	// Before evidence is propagated, the raw utility is returned instead of a delta.
	if (!node.getHomeDomain().evidenceIsPropagated())
	    return value;

	double delta = currentVal[i] - oldVal[i];

	if (Math.abs(delta) < deltaThreshold) 
	{
	    delta = 0.0;
	}

	return delta; 
    }

    public double getPercentageDelta(int i)
	throws ExceptionGarveren 
    {
	double value = getValueAt(i);

	if (!node.getHomeDomain().evidenceIsPropagated())
	    return value;

	double percentage;

	// A zero old value gives negative infinity for a negative current value, positive infinity for
	// a positive one, and 0 otherwise; old 2 and current 3 give 0.5.
	if (oldVal[i] == 0) 
	{
	    percentage = 
		currentVal[i] < 0 ? 
		Double.NEGATIVE_INFINITY : 
		(value > 0 ? Double.POSITIVE_INFINITY : 0) ;
	} 
	else 
	{
	    percentage = (currentVal[i] - oldVal[i]) / oldVal[i];
	}

	if (Math.abs(percentage) < deltaThreshold) {
	    percentage = 0;
	}

	return percentage;
    }
}
