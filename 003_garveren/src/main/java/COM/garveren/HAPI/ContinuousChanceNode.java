package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A {@link Node} of the native Garveren type "{@code continuous_chance_node}".
 */
public class ContinuousChanceNode extends Node
{
  // Create a new {@link ContinuousChanceNode} belonging to the {@link NetworkModel} home.
  public ContinuousChanceNode(NetworkModel home) throws ExceptionGarveren
  {
    // Category and kind are fixed, matching what getCategory and getKind return below.
    super(home, NetworkModel.H_CATEGORY_CHANCE, NetworkModel.H_KIND_CONTINUOUS);
  }

  /**
   * Wraps an existing native node; existing is passed on to Node unchanged.
   */
  protected ContinuousChanceNode(long nativeContinuous, boolean existing) throws ExceptionGarveren
  {
    super(nativeContinuous, existing);
  }

  /**
   * Returns the distribution table of this {@link ContinuousChanceNode}.
   *
   * @return the current table
   * @throws ExceptionGarveren if an error is set in the Garveren API
   */
  public Table getDistribution() throws ExceptionGarveren
  {
    return Table.convertUserTable(HAPI.nativeHAPI.hNodeGetDistribution(thisPeer()), null);
  }

  /**
   * Returns the mean value of this {@link ContinuousChanceNode}.
   * <p>
   * Calling this method is only legal if this {@link ContinuousChanceNode} is
   * {@code alive}.
   *
   * @return the mean value of this {@link ContinuousChanceNode}
   * @throws ExceptionGarveren if an error is set in the Garveren API
   */
  public double getMean() throws ExceptionGarveren
  {
    // Calls on the same home model are serialized here, so the native query and its error check
    // run together.
    synchronized (getHome())
    {
      double ret = HAPI.nativeHAPI.hNodeGetMean(thisPeer());
      // A double result cannot signal failure, so the native error state is checked after each
      // read.
      ExceptionGarveren.throwException();
      return ret;
    }
  }

  /**
   * Returns the variance value of this {@link ContinuousChanceNode}.
   * <p>
   * Calling this method is only legal if this {@link ContinuousChanceNode} is
   * {@code alive}.
   *
   * @return the variance value of this {@link ContinuousChanceNode}
   * @throws ExceptionGarveren if an error is set in the Garveren API
   */
  public double getVariance() throws ExceptionGarveren
  {
    synchronized (getHome())
    {
      double ret = HAPI.nativeHAPI.hNodeGetVariance(thisPeer());
      ExceptionGarveren.throwException();
      return ret;
    }
  }

  /**
   * Returns the predicted mean of this {@link ContinuousChanceNode} at the time slice
   * {@code ts}.
   *
   * @param ts the time slice
   * @return the prediction for mean
   * @throws ExceptionGarveren if an error is set in the Garveren API
   */
  public double getPredictedMean(long ts) throws ExceptionGarveren
  {
    synchronized (getHome())
    {
      // The time slice is narrowed with TypePruner.pruneNative before the native call. The same
      // holds for every long slice or case index below.
      double ret = HAPI.nativeHAPI.hNodeGetPredictedMean(thisPeer(), TypePruner.pruneNative(ts));
      ExceptionGarveren.throwException();
      return ret;
    }
  }

  /**
   * Returns the predicted variance of this {@link ContinuousChanceNode} at the time slice
   * {@code ts}.
   *
   * @param ts the time slice
   * @return the prediction for the variance
   * @throws ExceptionGarveren if an error is set in the Garveren API
   */
  public double getPredictedVariance(long ts) throws ExceptionGarveren
  {
    synchronized (getHome())
    {
      double ret = HAPI.nativeHAPI.hNodeGetPredictedVariance(thisPeer(), TypePruner.pruneNative(ts));
      ExceptionGarveren.throwException();
      return ret;
    }
  }

  /**
   * Get the alpha-value of this {@link ContinuousChanceNode} at time slice {@code ts}.
   *
   * @param ts the time slice
   * @return the alpha-value
   * @throws ExceptionGarveren
   */
  public double getAlpha(long ts) throws ExceptionGarveren
  {
    double r = HAPI.nativeHAPI.hNodeGetAlpha(thisPeer(), TypePruner.pruneNative(ts));
    ExceptionGarveren.throwException();
    return r;
  }

  /**
   * Get the beta-value for the connection from {@code node} into this
   * {@link ContinuousChanceNode} at time slice {@code ts}.
   *
   * @param node the parent node for the connection
   * @param ts   the time slice
   * @return the beta-value
   * @throws ExceptionGarveren
   */
  public double getBeta(ContinuousChanceNode node, long ts) throws ExceptionGarveren
  {
    // The beta belongs to the connection from node into this node; node is resolved through
    // getNodePeer.
    double r = HAPI.nativeHAPI.hNodeGetBeta(thisPeer(), getNodePeer(node), TypePruner.pruneNative(ts));
    ExceptionGarveren.throwException();
    return r;
  }

  /**
   * Get the gamma-value of this {@link ContinuousChanceNode} at time slice {@code ts}.
   *
   * @param ts the time slice
   * @return the gamma-value
   * @throws ExceptionGarveren
   */
  public double getGamma(long ts) throws ExceptionGarveren
  {
    double r = HAPI.nativeHAPI.hNodeGetGamma(thisPeer(), TypePruner.pruneNative(ts));
    ExceptionGarveren.throwException();
    return r;
  }

  /**
   * Set the alpha-value of this {@link ContinuousChanceNode} in time slice {@code ts}.
   * Calling this method is only legal if this {@link ContinuousChanceNode} is {@code alive}.
   *
   * @param value the alpha-value
   * @param ts    the time slice
   * @throws ExceptionGarveren
   */
  public void setAlpha(double value, long ts) throws ExceptionGarveren
  {
    // Setters report failure through the status returned by the native call.
    ExceptionGarveren
            .throwException(HAPI.nativeHAPI.hNodeSetAlpha(thisPeer(), value, TypePruner.pruneNative(ts)));
  }

  /**
   * Set the beta-value of a connection coming from node {@code node} into
   * this {@link ContinuousChanceNode} in time slice {@code ts}.
   *
   * @param value the beta-value
   * @param node  the parent node for the connection
   * @param ts    the time slice
   * @throws ExceptionGarveren
   */
  public void setBeta(double value, ContinuousChanceNode node, long ts) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetBeta(thisPeer(), value, getNodePeer(node),
                                                               TypePruner.pruneNative(ts)));
  }

  /**
   * Set the gamma-value of this {@link ContinuousChanceNode} in time slice {@code ts}.
   *
   * @param value the gamma-value
   * @param ts    the time slice
   * @throws ExceptionGarveren
   */
  public void setGamma(double value, long ts) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetGamma(thisPeer(), value, TypePruner.pruneNative(ts)));
  }

  /**
   * Enter the findings {@code value} to this {@link ContinuousChanceNode}.
   * Calling this method is only legal if this
   * {@link ContinuousChanceNode} is {@code alive}
   *
   * @param value the value
   * @throws ExceptionGarveren if an error is set in the Garveren API
   */
  public void enterValue(double value) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeEnterValue(thisPeer(), value));
  }

  /**
   * Get the value entered for this {@link ContinuousChanceNode} using the EnterValue method.
   * Calling this method is only legal if this {@link ContinuousChanceNode} is {@code alive}.
   *
   * @throws ExceptionGarveren
   */
  public double getEnteredValue() throws ExceptionGarveren
  {
    // Any double may be a valid entered value, so failure is detected only through the error
    // state.
    double r = HAPI.nativeHAPI.hNodeGetEnteredValue(thisPeer());
    ExceptionGarveren.throwException();
    return r;
  }

  /**
   * Get the experience table from this continuous node.
   *
   * @return the experience table.
   */
  public Table getExperienceTable() throws ExceptionGarveren
  {
    return Table.convert(HAPI.nativeHAPI.hNodeGetExperienceTable(thisPeer()));
  }

  /**
   * Tests whether this continuous node has an experience table.
   *
   * @return true if this {@link Node} has an experience table.
   */
  public boolean hasExperienceTable() throws ExceptionGarveren
  {
    // A boolean result cannot carry failure, so the error state is checked explicitly.
    boolean r = HAPI.nativeHAPI.hNodeHasExperienceTable(thisPeer());
    ExceptionGarveren.throwException();
    return r;
  }

  /**
   * Un-enter the entered value of this {@link ContinuousChanceNode}.
   * Calling this method is only legal if this {@link ContinuousChanceNode} is
   * {@code alive}.
   *
   * @see ContinuousChanceNode#enterValue(double value)
   * @throws ExceptionGarveren if an error is set in the Garveren API
   */
  public void retractFindings() throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeRetractFindings(thisPeer()));
  }

  /**
   * Get the propagated value of this {@link ContinuousChanceNode}.
   *
   * @throws ExceptionGarveren
   */
  public double getPropagatedValue() throws ExceptionGarveren
  {
    double r = HAPI.nativeHAPI.hNodeGetPropagatedValue(thisPeer());
    ExceptionGarveren.throwException();
    return r;
  }

  /**
   * Return the {@link NetworkModel.Category} of this {@link ContinuousChanceNode}.
   * This is always {@link NetworkModel#H_CATEGORY_CHANCE NetworkModel.H_CATEGORY_CHANCE}.
   *
   * @return the {@link NetworkModel.Category} of this {@link ContinuousChanceNode}
   * @see NetworkModel.Category
   */
  @Override
  public NetworkModel.Category getCategory()
  {
    // Returned without consulting the native node, so this also answers for a dead node.
    return NetworkModel.H_CATEGORY_CHANCE;
  }

  /**
   * Return the {@link NetworkModel.Kind} of this {@link ContinuousChanceNode}.
   * This is always {@link NetworkModel#H_KIND_CONTINUOUS  NetworkModel.H_KIND_CONTINUOUS}.
   *
   * @return the {@link NetworkModel.Kind} of this {@link ContinuousChanceNode}
   * @see NetworkModel.Kind
   */
  @Override
  public NetworkModel.Kind getKind()
  {
    // Returned without consulting the native node, so this also answers for a dead node.
    return NetworkModel.H_KIND_CONTINUOUS;
  }

  /**
   * Sets a continuous value for this {@link Node} in case {@code caseIndex}.
   *
   * @param caseIndex the case
   * @param v         the value
   */
  public void setCaseValue(long caseIndex, double v) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(
            HAPI.nativeHAPI.hNodeSetCaseValue(thisPeer(), TypePruner.pruneNative(caseIndex), v));
  }

  /**
   * Unset case {@code caseIndex}.
   *
   * @param caseIndex the case
   */
  public void unsetCase(long caseIndex) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeUnsetCase(thisPeer(), TypePruner.pruneNative(caseIndex)));
  }

  /**
   * Is the case set.
   *
   * @param caseIndex the case
   * @return true/false
   */
  public boolean caseIsSet(long caseIndex) throws ExceptionGarveren
  {
    // The result is valid only if throwException finds no pending error.
    boolean r = HAPI.nativeHAPI.hNodeCaseIsSet(thisPeer(), TypePruner.pruneNative(caseIndex));
    ExceptionGarveren.throwException();
    return r;
  }

  /**
   * Gets the continuous case value for this {@link Node} in case {@code caseIndex}.
   *
   * @param caseIndex the case
   * @return the case value for the continuous node.
   */
  public double getCaseValue(long caseIndex) throws ExceptionGarveren
  {
    double r = HAPI.nativeHAPI.hNodeGetCaseValue(thisPeer(), TypePruner.pruneNative(caseIndex));
    ExceptionGarveren.throwException();
    return r;
  }

  /**
   * Get the Monte Carlo sampled value from this {@link ContinuousChanceNode} in the current
   * Monte Carlo sample.
   * A value smaller than zero signals an error.
   *
   * @return the Monte Carlo sampled value
   */
  public double getSampledValue() throws ExceptionGarveren
  {
    double sample;

    synchronized (getHome())
    {
      // Only a negative sample triggers the error check; a non-negative value is returned without
      // consulting the error state.
      if ((sample = HAPI.nativeHAPI.hNodeGetSampledValue(thisPeer())) < 0) ExceptionGarveren.throwException();
    }

    return sample;
  }

  /**
   * Computes the mutual information between this and node {@code other}.
   * A value smaller than zero signals an error.
   *
   * @param other the other node
   * @return the mutual information
   * @throws ExceptionGarveren if an error is set in the Garveren API
   */
  public double getMutualInformation(Node other) throws ExceptionGarveren
  {
    double r = HAPI.nativeHAPI.hNodeGetMutualInformation(thisPeer(), getNodePeer(other));
    // Mutual information is never negative, so a negative result can only mean failure.
    if (r < 0) ExceptionGarveren.throwException();
    return r;
  }

} /* ContinuousChanceNode */
