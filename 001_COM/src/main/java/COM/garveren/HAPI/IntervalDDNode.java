package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A numberLabel discrete decision node over disjoint real-valued intervals.
 *
 */
public class IntervalDDNode extends DiscreteDecisionNode implements NumericDiscreteNode
{
    // Constructors

    /**
     * Creates a new node in a model with a single interval.
     *
     * @param model a reference to the belief network model to which the
     * node belongs
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public IntervalDDNode(NetworkModel model)
            throws ExceptionGarveren
    {
        // Kind code 33 matches the interval chance and function nodes and the copy constructor
        // below.
        super(model, 33);
    }

    /** DO NOT USE. Constructor for internal use only. */
    protected IntervalDDNode(long nodePeer, boolean dummy) throws ExceptionGarveren
    {
        super(nodePeer, dummy);
    }


    /**
     * Creates a new node equivalent to a given node.
     * A numberLabel CPT is created for the new node.
     * If the given node is non-numeric then the conversion uses
     * the state index as if it were a state value, that is
     * state values 0, 1, 2, ... will be converted to 0.0, 1.0, 2.0, ....
     * <P>
     * @param node an existing node
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public IntervalDDNode(DiscreteNode node)
            throws ExceptionGarveren
    {
        super(node, 33);
    }


    /**
     * Returns the state value associated with a given state index.
     *
     * @param state the index of a state (valid indices range from 0 to numberOfStates-1)
     * @return the value associated with state
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public double getStateValue(int state)
            throws ExceptionGarveren
    {
        double ret = HAPI.nativeHAPI.hNodeGetStateValue (thisPeer(),
                TypePruner.pruneNative(state));
        // A double result cannot carry an error flag, so the pending native error is checked
        // before ret is returned.
        ExceptionGarveren.throwException();
        return ret;
    }


    /**
     * Returns the state index associated with a given state value.
     * <P>
     * @param value a state value
     * @return the corresponding state index (valid indices range from 0 to numberOfStates-1).
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public int getStateIndex(double value)
            throws ExceptionGarveren
    {
        long ret = HAPI.nativeHAPI.hNodeGetStateIndexFromValue (thisPeer(),value);
        // A negative index is the failure signal that triggers raising the pending error.
        if (ret < 0) ExceptionGarveren.throwException ();

        // The native long index is brought to int by TypePruner.pruneInt.
        return TypePruner.pruneInt(ret);
    }


    /**
     * Assigns a value to a state in a node.
     * <P>
     * @param state the index of a state (valid indices range from 0 to numberOfStates-1)
     * @param value a state value
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public void setStateValue(int state, double value)
            throws ExceptionGarveren
    {
        int errorCode = HAPI.nativeHAPI.hNodeSetStateValue (thisPeer(), 
                TypePruner.pruneNative(state), value);
        // The native setter's return code is turned into an exception on failure.
        ExceptionGarveren.throwException(errorCode);
    }

    /**
     * Computes a quantile.
     * <P>
     * @param p a probability (0:1)
     * @return the value q such that the probability mass in the interval
     * [t(0), q] is of size p. Here t(0) in guaranteed to be the first element
     * of the domain. Thus, in the cumulative distribution function,
     * F(t)=&sum;(dt, f(dt)) for all dt less than t, with t(0) being the
     * first element in the domain and f(dt) being the frequency of dt, q
     * will be the value for which F(q)=p.
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public double getQuantile(double p)
            throws ExceptionGarveren
    {
        double q = HAPI.nativeHAPI.hNodeGetQuantile (thisPeer(), p);
        if (q < 0.0)
            ExceptionGarveren.throwException();
        return q;
    }

    /**
     * Computes the mean of a node.
     * <P>
     * @return mean
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public double getMean() throws ExceptionGarveren
    {
        double mean = HAPI.nativeHAPI.hNodeGetMean(thisPeer());
        // The pending error is checked before the mean is returned, since a double cannot signal
        // failure.
        ExceptionGarveren.throwException();
        return mean;
    }


    /**
     * Computes the variance of a node.
     * <P>
     * @return variance
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public double getVariance() throws ExceptionGarveren
    {
        double var = HAPI.nativeHAPI.hNodeGetVariance(thisPeer());
        // Same check for the variance, right after the native call.
        ExceptionGarveren.throwException();
        return var;
    }

    /**
     * Doubles the number of intervals used by a node. This function
     * doubles the number of intervals and conserves the probabilty
     * mass function of the node.<BR>
     * Increasing the number of intervals improves the overall precision
     * but requires more computation resources.<BR>
     *
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public void doubleNumberOfIntervals ()
            throws ExceptionGarveren
    {
        int errorCode = HAPI.nativeHAPI.hNodeDoubleNumberOfIntervals (thisPeer());
        // The error code from the native call is raised before the method returns.
        ExceptionGarveren.throwException(errorCode);
    }

    /**
     * Halves the number of intervals used by a node. This function
     * halves the number of intervals and conserves the probabilty
     * mass function of the node.<BR>
     * Decreasing the number of intervals lowers the overall precision
     * but also decreases the requirement for computation resources.<BR>
     * It should not be used with interval nodes defined by a 
     * randomVariable.<BR>
     *
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public void halveNumberOfIntervals ()
            throws ExceptionGarveren
    {
        int errorCode = HAPI.nativeHAPI.hNodeHalveNumberOfIntervals (thisPeer());
        // Same code-based error handling as doubleNumberOfIntervals.
        ExceptionGarveren.throwException(errorCode);
    }
}
