package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * The DiscreteDecisionNodeMonitorModel class models the data in the view for a
 * discrete decision node.
 */
public class DiscreteDecisionNodeMonitorModel extends NodeMonitorModel {

  // the decision node
  COM.garveren.HAPI.DiscreteNode node; 
  
  /**
   * Changes smaller than this are reported as 0, so floating-point noise reads as no change.
   */
  private static final double deltaThreshold = 1e-10;
  
  /**
   * Constructor.
   */  
  public DiscreteDecisionNodeMonitorModel(
    COM.garveren.HAPI.DiscreteDecisionNode n) throws ExceptionGarveren {
    this((COM.garveren.HAPI.DiscreteNode) n);
  }
  
  public DiscreteDecisionNodeMonitorModel(
    COM.garveren.HAPI.DiscreteNode n) throws ExceptionGarveren {

    super(n);
    node = n;
    //get the values at the beginning, making it possible to calculate percentage difference
    currentVal = new double[getBarCount()];
    oldVal = new double[getBarCount()];
    
    for(int i = 0; i < currentVal.length; i++){
      currentVal[i] = oldVal[i] = getValueAt(i);
    }
  }
  
  public void setNode(COM.garveren.HAPI.DiscreteNode n) throws ExceptionGarveren{
    node = n;
    
    //get the values at the beginning, making it possible to calculate percentage difference
    currentVal = new double[getBarCount()];
    // The arrays are resized to the new node's state count.
    oldVal = new double[getBarCount()];
    
    for(int i = 0; i < currentVal.length; i++){
      currentVal[i] = oldVal[i] = getValueAt(i);
    }
  }

  /**
   * Returns the number of bars in the plot.
   */
  public int getBarCount() throws ExceptionGarveren {
    return node.getNumberOfStates();
  }

  /**
   * Returns the finding for a specified state.
   */
  public double getFindingAt(int i) throws ExceptionGarveren {
    return node.getEnteredFinding(i); 
  }
  
  
  /**
   * Returns the value corresponding to a specified index.
   * @param i The index to check.
   * @return The value of the node at the corresponding index.
   */  
  public double getValueAt(int i) throws ExceptionGarveren{
    // keep the previous value whenever the expected utility changes
    double expUtility = Function.getExpectedUtility(0.0, node, i);
    // The old value only shifts when the utility actually changes, so repeated reads keep it. Old
    // 3 and current 5, then a read of 5, changes nothing; a read of 7 gives old 5 and current 7.
    if(expUtility != currentVal[i]){
      oldVal[i] = currentVal[i];
      currentVal[i] = expUtility;
    }
    return expUtility;
  }

  /**
   * Returns the change in value for the state with a given index.  
   */
  public double getDeltaValueAt(int i) throws ExceptionGarveren {
    double value = getValueAt(i);
    // Without propagated evidence, the raw value is returned instead of a difference.
    if(!node.getHomeDomain().evidenceIsPropagated()) 
    	return value;
    double delta = (currentVal[i] - oldVal[i]);
    return Math.abs(delta) < deltaThreshold ? 0 : delta;
  }

  public double getPercentageDelta(int i) throws ExceptionGarveren{
    double value = getValueAt(i);
    if(!node.getHomeDomain().evidenceIsPropagated()) 
    	return value;
    double delta;
    if(oldVal[i] == 0) delta = currentVal[i] < 0? Double.NEGATIVE_INFINITY : 
      						value > 0? Double.POSITIVE_INFINITY : 0; 
    else
      delta = (currentVal[i] - oldVal[i]) / Math.abs(oldVal[i]);
    return Math.abs(delta) < deltaThreshold ? 0 : delta;
    
  }
  
}
