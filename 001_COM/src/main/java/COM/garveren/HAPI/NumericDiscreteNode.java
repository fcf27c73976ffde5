package COM.garveren.HAPI;

/**
  Implemented by descrete numbered variables.

  @see NumberedDCNode
*/
public interface NumericDiscreteNode {

    /**
       Get the value attached to a state of the node.
       When the node is a "normal" numbered discrete chance node,
       the value of a state is the value entered for that
       state; 
       
       @param stateIndex The index of the state. Must be in the range
       0, 1, .. (d-1), d being the number of states of the node.
       @return The value attached to the state.
       
       @see #setStateValue
       {@garveren.include RunTimeException}
    */
    public double getStateValue(int stateIndex) throws ExceptionGarveren;

    /**
       Get the index of a state having the specified value. If no such state
       exists, -1 is returned.
       
       @param value The value of a state of the node.
       @return The index of the state with value <code>value</code>; or
       -1 if none of the states have the value <code>value</code>.
       
       @see #getStateValue
       {@garveren.include RunTimeException}
    */
    public int getStateIndex(double value) throws ExceptionGarveren;

    /**
       Set the value of a state. This is only supported if the
       kind of the node is set to H_KIND_NUMBERED or H_KIND_CONTINUOUS_INTERVAL (and the value is non null).
       
       @param stateIndex The index of the state. Must be in the range
       0, 1, .. (d-1), d being the number of states of the node.
       @param value The new value for the state. Must not be
       negative and the same
       value must not already have been assigned to another state.
       {@garveren.include RunTimeException}
       
       @see #getStateValue
    */
    public void setStateValue(int stateIndex, double value) throws ExceptionGarveren;


    /**
       Get the value of the smallest state of x having prob(x &le; return) &ge; p.
  
       @param p The probability for which the quantile is desired. Must be in the range [0,1].
       @return prob(x &le; return) &ge; p
       
       @see #getStateValue
       @see #getStateIndex
       {@garveren.include RunTimeException}
       
    */
    public double getQuantile(double p) throws ExceptionGarveren ;


  /**
     Get the mean of a numbered node. The value attached to each state
     of the node is multiplied by the probability of that state.

     @return The mean of the node.
     {@garveren.include RunTimeException}

     @see #getStateValue
  */
    public double getMean() throws ExceptionGarveren ;
    

    /**
       Get the variance of a numbered node. The value attached to each state
       of the node is multiplied by the probability of that state.
       
       @return The variance of the node.
       {@garveren.include RunTimeException}
       
       @see #getStateValue
    */
    public double getVariance() throws ExceptionGarveren  ;

}
