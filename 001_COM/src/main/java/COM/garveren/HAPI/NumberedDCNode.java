package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 *
 * The Class NumberedDCNode is the Java representation of chance nodes
 * corresponding to discrete random variables with numbered states.  <P>
 *
 */
public class NumberedDCNode extends DiscreteChanceNode implements NumericDiscreteNode
{
  /**
   * Construct a new node.  <P>
   *
   * @param  model the model to hold the node
   * @exception  COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  public NumberedDCNode(NetworkModel model) throws ExceptionGarveren
    {
      // 32 is the subtype that Node.create() maps back to NumberedDCNode.
      super(model, 32);
    }

    /**
     * Construct a Java wrapper for a native node. If isTemporary the native node
     * is cloned.
     * @param peer
     * @param isTemporary
     * @throws COM.garveren.HAPI.ExceptionGarveren
     */
  protected NumberedDCNode(long peer, boolean isTemporary) throws ExceptionGarveren
    {
      super(peer,isTemporary);
    }
    /**
     * Construct a numbered chance node based on a source node.
     * @param sourceNode
     */
  public NumberedDCNode(DiscreteNode sourceNode) throws ExceptionGarveren
    {
      // Reuses an existing discrete node as the source, with the numbered subtype.
      super(sourceNode, 32);
    }

    /**
     * @precond 0&lt;=i
     * @postcond result= value of the i'th state
     */
  public double getStateValue(int i) throws ExceptionGarveren
    {
      // The index is narrowed by TypePruner before the native call. The double result cannot
      // signal failure, so the error state is checked afterwards.
      double returnValue = HAPI.nativeHAPI.hNodeGetStateValue(thisPeer(),
          COM.garveren.HAPI.TypePruner.pruneNative(i));
      ExceptionGarveren.throwException();
      return returnValue;
    }
    /**
     * Get the index of the state with the given value.
     * @return the index of the state with the given value
     */
  public int getStateIndex(double value) throws ExceptionGarveren
    {
      long returnValue = HAPI.nativeHAPI.hNodeGetStateIndexFromValue(thisPeer(), value);
      // A negative result marks failure. Otherwise the long is narrowed to int.
      if (returnValue<0)
      {
        ExceptionGarveren.throwException();
      }
      return COM.garveren.HAPI.TypePruner.pruneInt(returnValue);
    }

  /**
   * Set the value of the state.
   * @param state
   * @param value
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public void setStateValue(int state,
      double value) throws ExceptionGarveren
    {
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetStateValue(thisPeer(),
          COM.garveren.HAPI.TypePruner.pruneNative(state), value));
    }

/**
 * Get the point with the specified cumulative probability.
 * @param probability the cumulative probability of the point.
 * @throws COM.garveren.HAPI.ExceptionGarveren
 * @return the point where the specified cumulative probability is obtained.
 */
    public double getQuantile(double probability)  throws ExceptionGarveren
    {
      double returnValue = HAPI.nativeHAPI.hNodeGetQuantile(thisPeer(),probability);
      // Any negative result triggers the error check. If no error is pending, the negative value
      // is still returned.
      if (returnValue<0)
      {
        ExceptionGarveren.throwException();
      }
      return returnValue;

    }
	/**
 * Get the mean of a discrete node. To be used on numeric nodes only.
 * @throws COM.garveren.HAPI.ExceptionGarveren if the mean cannot be obtained.
 * @return mean of a discrete node.
 */
  public double getMean() throws ExceptionGarveren
    {
      double returnValue = HAPI.nativeHAPI.hNodeGetMean(thisPeer());
      ExceptionGarveren.throwException();
      return returnValue;
    }
	/**
 * Get the variance of a discrete node. To be used on numeric nodes only.
 * @throws COM.garveren.HAPI.ExceptionGarveren if the variance cannot be obtained.
 * @return variance of a discrete node.
 */
  public double getVariance() throws ExceptionGarveren
    {
      double returnValue = HAPI.nativeHAPI.hNodeGetVariance(thisPeer());
      ExceptionGarveren.throwException();
      return returnValue;
    }
}
