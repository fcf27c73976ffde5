package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A numeric discrete chance node over disjoint real-valued intervals.
 *
 */
public class IntervalDCNode extends DiscreteChanceNode implements NumericDiscreteNode
{
    // Constructors

    /**
     * Creates a new node in a model with a single interval.
     *
     * @param model a reference to the belief network model to which the
     * node belongs
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public IntervalDCNode(NetworkModel model)
            throws ExceptionGarveren
    {
        // Uses the same node kind code 33 as the copy constructor below and the interval decision
        // and function nodes. Keep them in step.
        super(model, 33);
    }

    /** DO NOT USE. Constructor for internal use only. */
    protected IntervalDCNode(long nodePeer, boolean dummy) throws ExceptionGarveren
    {
        // Wraps an existing native handle and passes the dummy flag on unchanged. No new node is
        // made here.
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
    public IntervalDCNode(DiscreteNode node)
            throws ExceptionGarveren
    {
        // Same kind code 33 as the model constructor, so a node converted from another discrete
        // node gets this class's kind.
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
        // The state index goes through TypePruner.pruneNative before it reaches the native layer.
        double ret = HAPI.nativeHAPI.hNodeGetStateValue (thisPeer(),
                TypePruner.pruneNative(state));
        // A double result has no room for an error flag, so any pending native error is raised
        // here, before ret is handed back.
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
        // A negative index is the failure signal. Only then is the pending native error raised.
        if (ret < 0) ExceptionGarveren.throwException ();

        // The native index is a long. TypePruner.pruneInt brings it to the int used by the Java
        // API.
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
        // The native setter reports failure through its return code. Passing that code here turns
        // a failure into an exception before the method returns.
        ExceptionGarveren.throwException(errorCode);
    }

    /**
     * Returns a list of expressions for evaluating to the partial sums of the potential
     * associated with a node. For each state the list contains an expression evaluating
     * to the sum of the tabulated expression up until and including the state. Consequently
     * the expression to be tabulated is the last element in the list. An example could be used
     * with the nodes 'A' and 'B' to evaluate the convolution: getconvolution (A,B) where
     * A and B an given lists of numeric expressions and '*' is the standard product.
     * The resulting expression list is [A*B,(A+A(-1))*B,(A+A(-1))*(B+B(-1))] giving the
     * evaluation: convolution = table(ptable(A*B),ptable((A+A(-1))*B)',ptable((A+A(-1))*(B+B(-1))'')
     * <P>
     * @return A list of expressions
     * @param p1 the first potential
     * @param p2 the second potential
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    public Table getConvolution (NumberedDCNode p1, IntervalDCNode p2) throws ExceptionGarveren {
        // Both node arguments are passed by their native peers, and the returned handle is wrapped
        // as a Table.
        long ret = HAPI.nativeHAPI.hNodeGetConvolution (thisPeer(), getNodePeer(p1),getNodePeer(p2));
	    return Table.convertUserTable (ret,null);
    }


    /**
     * Returns a list of expressions for evaluating to the partial sums of the potential
     * associated with a node. For each state the list contains an expression evaluating
     * to the sum of the tabulated expression up until and including the state. Consequently
     * the expression to be tabulated is the last element in the list. An example could be used
     * with the nodes 'A', 'B' and 'C' to evaluate the joint impact on C of A and B: 
     * getimpact (A,B,C) where A, B and C are given lists of numeric expressions and '*' is the 
     * standard product. The resulting expression list is 
     * [A*B,(A+A(-1))*B,(A+A(-1))*(B+B(-1)))] giving the evaluation:
     * table(ptable(A*B),ptable((A+A(-1))*B),ptable((A+A(-1))*(B+B(-1))))
     * <P>
     * @return A list of expressions
     * @param p1 the first potential
     * @param ptab the potential to be tabulated
     * @param p2 the second potential
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    
    public Table getTotalImpact (IntervalDCNode p1, BooleanDCNode ptab, IntervalDCNode p2) throws ExceptionGarveren {
        // This overload and the one taking a NumberedDCNode make the identical native call. Only
        // the declared type of p1 differs.
        long ret = HAPI.nativeHAPI.hNodeGetTotalImpact (thisPeer(), getNodePeer(p1),getNodePeer(ptab),getNodePeer(p2));
    	return Table.convertUserTable (ret,null);
    }
  
    
    /**
     * Returns a list of expressions for evaluating to the partial sums of the potential
     * associated with a node. For each state the list contains an expression evaluating
     * to the sum of the tabulated expression up until and including the state. Consequently
     * the expression to be tabulated is the last element in the list. An example could be used
     * with the nodes 'A', 'B' and 'C' to evaluate the joint impact on C of A and B: 
     * getimpact (A,B,C) where A, B and C are given lists of numeric expressions and '*' is the 
     * standard product. The resulting expression list is 
     * [A*B,(A+A(-1))*B,(A+A(-1))*(B+B(-1)))] giving the evaluation:
     * table(ptable(A*B),ptable((A+A(-1))*B),ptable((A+A(-1))*(B+B(-1))))
     * <P>
     * @return A list of expressions
     * @param p1 the first potential
     * @param ptab the potential to be tabulated
     * @param p2 the second potential
     * @throws ExceptionGarveren notice: can be triggered as an unchecked exception
     */
    
    public Table getTotalImpact (NumberedDCNode p1, BooleanDCNode ptab, IntervalDCNode p2) throws ExceptionGarveren {
        // Same native call as the IntervalDCNode overload. Choosing one overload or the other
        // changes nothing at run time.
        long ret = HAPI.nativeHAPI.hNodeGetTotalImpact (thisPeer(), getNodePeer(p1),getNodePeer(ptab),getNodePeer(p2));
    	return Table.convertUserTable (ret,null);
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
        // As with getStateValue, a double cannot carry an error flag, so the pending error is
        // checked before the mean is returned.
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
        // The pending error is checked before the variance is returned, since the double itself
        // cannot signal failure.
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
        // The native call returns an error code. It is raised here, so callers get either a
        // completed change or an exception.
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
        // Errors come back as a code and are raised before returning, the same way as in
        // doubleNumberOfIntervals.
        ExceptionGarveren.throwException(errorCode);
    }
}
