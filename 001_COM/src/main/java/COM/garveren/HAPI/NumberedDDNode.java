package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
   A discrete decision node, where the states of the node can
   have values attached. This implies that it makes sense to have
   a meaningful mean, variance, etc. for the probabilities
   defined for the node.

   @see DiscreteDecisionNode
*/
public class NumberedDDNode extends DiscreteDecisionNode implements NumericDiscreteNode {
  /**
     @param theDomain The domain to which this node should belong.
     {@garveren.include RunTimeException}

     @see DiscreteDecisionNode#DiscreteDecisionNode(NetworkModel)
  */
  public NumberedDDNode(NetworkModel theDomain) throws ExceptionGarveren {
    // Kind code 32 makes the new decision node a numbered one. Every method below assumes the node
    // carries a value for each state.
    super(theDomain, 32 /* H_KIND_NUMBERED */ );
  }


  /**
     @internal
     @exclude 
  */
  protected NumberedDDNode(long peer, boolean initialized) throws ExceptionGarveren {
    // Wraps an existing native node. No kind is passed, so the native node is taken as it is.
    super(peer, initialized);
  }


  /**
     Create a numbered discrete node from an existing node.
     If the old node is a numbered or continuous node, the values
     of the states are copied. Otherwise, the values will be 0, 1,
     2, .. (d-1), where d is the number of states of the old node.

     @param original The existing discrete node.
     {@garveren.include RunTimeException}

     @see DiscreteDecisionNode#DiscreteDecisionNode(DiscreteNode,int)
  */
  public NumberedDDNode(DiscreteNode original) throws ExceptionGarveren {
    // Converts an existing discrete node to the numbered kind. State values follow the
    // copy-or-position rule in the comment above.
    super(original, 32 /* H_KIND_NUMBERED */ );
  }



  /**
     Get the value attached to a state of the node.
     When the node is a "normal" numbered discrete node,
     the value of a state is the value entered for that
     state; otherwise the value of a state is just
     the position of the state in the list of states
     for the node.
     
     @param stateIndex The index of the state. Must be in the range
            0, 1, .. (d-1), d being the number of states of the node.
     @return The value attached to the state.
     
     @see #setStateValue
     {@garveren.include RunTimeException}
  */
  public double getStateValue(int stateIndex) throws ExceptionGarveren {
    // Any double is a possible state value, so no return value can mark failure. The error status
    // is therefore checked after every call.
    double value = HAPI.nativeHAPI.hNodeGetStateValue(thisPeer(), TypePruner.pruneNative(stateIndex));
    ExceptionGarveren.throwException();

    return value;
  }


  /**
     Get the index of a state having the specified value. If no such state
     exists, -1 is returned.

     @param value The value of a state of the node.
     @return The index of the state with value <code>value</code>; or
     -1 if none of the states have the value <code>value</code>.
     
     @see #getStateValue
     {@garveren.include RunTimeException}
  */
  public int getStateIndex(double value) throws ExceptionGarveren {
    long index = HAPI.nativeHAPI.hNodeGetStateIndexFromValue(thisPeer(), value);
    // Only a negative index calls for the error check. Per the contract above, -1 is also the
    // answer when no state has the value.
    if (index < 0) {
      ExceptionGarveren.throwException();
    }
    return (TypePruner.pruneInt(index));
  }


  /**
     Set the value of a state. This is only supported if the
     kind of the node is set to H_KIND_NUMBERED or H_KIND_CONTINUOUS_INTERVAL (and the value is non null).

     @param stateIndex The index of the state. Must be in the range
            0, 1, .. (d-1), d being the number of states of the node.
     @param value The new value for the state. Must not be
            negative if <code>getKind</code> returns H_KIND_CONTINUOUS_INTERVAL  and the same
	    value must not already have been assigned to another state.
     {@garveren.include RunTimeException}
     
     @see #getStateValue
  */
  public void setStateValue(int stateIndex, double value) throws ExceptionGarveren {
    // The native status reports values that break the rules above, such as a duplicate value or a
    // negative one on an interval node.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetStateValue(thisPeer(), TypePruner.pruneNative(stateIndex),
                                                   value));
  }


  /**
     Get the value of the smallest state of x having prob(x <= return) >= p.
     
     @see #getStateValue
     @see #getStateIndex
     @see NumericDiscreteNode#getQuantile
     {@garveren.include RunTimeException}
     
  */
  public double getQuantile(double p) throws ExceptionGarveren  {
    // A negative result is taken as the failure signal, and only then is the error status
    // consulted.
    double tmp = HAPI.nativeHAPI.hNodeGetQuantile(thisPeer(), p);
    if (tmp < 0.0) {
	ExceptionGarveren.throwException();
    }
    return tmp;
  }


  /**
     Get the mean of a numbered node. The value attached to each state
     of the node is multiplied by the probability of that state.

     @return The mean of the node.
     {@garveren.include RunTimeException}

     @see #getStateValue
     @see NumericDiscreteNode#getMean
  */
  public double getMean() throws ExceptionGarveren  {
    // A mean may have any sign, so the error status is checked unconditionally.
    double tmp = HAPI.nativeHAPI.hNodeGetMean(thisPeer());
    ExceptionGarveren.throwException();
    return tmp;
  }


  /**
     Get the variance of a numbered node. The value attached to each state
     of the node is multiplied by the probability of that state.

     @return The variance of the node.
     {@garveren.include RunTimeException}

     @see #getStateValue
     @see NumericDiscreteNode#getVariance
  */
  public double getVariance() throws ExceptionGarveren  {
    // This is checked unconditionally, like the mean, rather than through a negative sentinel.
    double tmp = HAPI.nativeHAPI.hNodeGetVariance(thisPeer());
    ExceptionGarveren.throwException();
    return tmp;
  }

}
