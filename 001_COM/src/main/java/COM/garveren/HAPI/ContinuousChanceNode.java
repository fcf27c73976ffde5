package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/** 
 * Continuous chance node. 
 *
 */
public class ContinuousChanceNode extends Node {

  /**
   * Create a continuous chance node in the given network model.&nbsp;
   *
   * @param net
   */
  public ContinuousChanceNode (NetworkModel net) throws ExceptionGarveren {
    // The category and kind passed here are the same ones getCategory and getKind return.
    super(net, NetworkModel.H_CATEGORY_CHANCE, NetworkModel.H_KIND_CONTINUOUS);
  }

  /**
   * Convert a native peer to a <code>ContinuousChanceNode</code> object.&nbsp;
   *
   */
  protected ContinuousChanceNode (long peer, boolean doUpdate) throws ExceptionGarveren {
    // Wraps an existing native node; doUpdate is passed to Node unchanged.
    super(peer, doUpdate);
  }

  /**
   * Get the distribution of the node.&nbsp;
   *
   */
  public Table getDistribution () throws ExceptionGarveren {
    return (Table.convertUserTable(HAPI.nativeHAPI.hNodeGetDistribution(this.thisPeer()), null));
  }

  /**
   * Get the mean value of the continuous node.&nbsp;
   *
   * @return the mean value
   */
  public double getMean () throws ExceptionGarveren {
    double tmp;
    // The native read and the pending-error check run under one lock on the home model, so other
    // calls synchronized on that model cannot run between them.
    synchronized (this.getHome()) {
      tmp = HAPI.nativeHAPI.hNodeGetMean(this.thisPeer());
      // A double result has no error value, so the pending native error is checked after every
      // read.
      ExceptionGarveren.throwException();
    }
    return tmp;
  }

  /**
   * Get the variance of the continuous node.&nbsp;
   *
   * @return the variance
   */
  public double getVariance () throws ExceptionGarveren {
    double tmp;
    synchronized (this.getHome()) {
      tmp = HAPI.nativeHAPI.hNodeGetVariance(this.thisPeer());
      ExceptionGarveren.throwException();
    }
    return tmp;
  }

  /**
   * Get the predicted mean in a case.&nbsp;
   *
   *
   * @param  caseNo the case number.&nbsp;
   */
  public double getPredictedMean (long caseNo) throws ExceptionGarveren {
    double tmp;
    synchronized (this.getHome()) {
      // The case number goes through TypePruner.pruneNative before the native call; every long
      // index or case number in this class is handled the same way.
      tmp = HAPI.nativeHAPI.hNodeGetPredictedMean(this.thisPeer(), TypePruner.pruneNative(caseNo));
      ExceptionGarveren.throwException();
    }
    return tmp;
  }

  /**
   * Get the predicted variance in a case.&nbsp;
   *
   *
   * @param  caseNo the case number.&nbsp;
   *
   *
   * @return the  predicted variance
   */
  public double getPredictedVariance (long caseNo) throws ExceptionGarveren {
    double tmp;
    synchronized (this.getHome()) {
      tmp = HAPI.nativeHAPI.hNodeGetPredictedVariance(this.thisPeer(), TypePruner.pruneNative(caseNo));
      ExceptionGarveren.throwException();
    }
    return tmp;
  }

  /**
   * Get the alpha factor of the distribution.&nbsp;
   *
   *
   * @param i the factor index
   */
  public double getAlpha (long i) throws ExceptionGarveren {
    // Unlike the mean and variance reads, the alpha, beta and gamma reads do not lock the home
    // model.
    double tmp = HAPI.nativeHAPI.hNodeGetAlpha(this.thisPeer(), TypePruner.pruneNative(i));
    ExceptionGarveren.throwException();
    return tmp;
  }

  /**
   * Get the beta factor of the distribution for a parent.&nbsp;
   *
   *
   * @param parent the parent node
   *
   *
   * @param i the factor index
   */
  public double getBeta (ContinuousChanceNode parent, long i) throws ExceptionGarveren {
    // getNodePeer supplies the parent's native handle.
    double tmp = HAPI.nativeHAPI.hNodeGetBeta(this.thisPeer(), 
      getNodePeer(parent), TypePruner.pruneNative(i));
    ExceptionGarveren.throwException();
    return tmp;
  }

  /**
   * Get the gamma factor of the distribution.&nbsp;
   *
   * @param i the factor index
   */
  public double getGamma (long i) throws ExceptionGarveren {
    double tmp = HAPI.nativeHAPI.hNodeGetGamma(this.thisPeer(), TypePruner.pruneNative(i));
    ExceptionGarveren.throwException();
    return tmp;
  }

  /**
   * Set the alpha factor of the distribution.&nbsp;
   *
   *
   * @param value the factor value
   *
   *
   * @param i     the factor index
   */
  public void setAlpha (double value, long i) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetAlpha(this.thisPeer(), value, TypePruner.pruneNative(i)));
  }

  /**
   * Set the beta factor of the distribution for a parent.&nbsp;
   *
   *
   * @param value the factor value
   *
   *
   * @param parent the parent node
   *
   *
   * @param i the factor index
   */
  public void setBeta (double value, ContinuousChanceNode parent, long i) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetBeta(this.thisPeer(), value, getNodePeer(parent),
                                            TypePruner.pruneNative(i)));
  }

  /**
   * Set the gamma factor of the distribution.&nbsp;
   *
   *
   * @param value the factor value
   *
   *
   * @param i     the factor index
   */
  public void setGamma (double value, long i) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetGamma(this.thisPeer(), value, TypePruner.pruneNative(i)));
  }

  /**
   * Enter a continuous value for a node.&nbsp;
   *
   *
   * @param value The observed continuous value
   */
  public void enterValue (double value) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeEnterValue(this.thisPeer(), value));
  }

  /**
   * Get the continuous value entered for a node.&nbsp;
   *
   */
  public double getEnteredValue () throws ExceptionGarveren {
    double tmp = HAPI.nativeHAPI.hNodeGetEnteredValue(this.thisPeer());
    ExceptionGarveren.throwException();
    return tmp;
  }

  /**
   * Get node's experience table.&nbsp;
   *
   */
  public Table getExperienceTable () throws ExceptionGarveren {
    // The returned table comes from Table.convert, which is given the native handle directly.
    return (Table.convert(HAPI.nativeHAPI.hNodeGetExperienceTable(this.thisPeer())));
  }

  /**
   * Check if an experience table is defined for a node.&nbsp;
   *
   *
   * @return  <code>true</code>, if an experience table is defined, <code>false</code> otherwise.&nbsp;
   */
  public boolean hasExperienceTable () throws ExceptionGarveren {
    // A boolean result cannot signal failure, so the pending error is checked explicitly.
    boolean tmp = HAPI.nativeHAPI.hNodeHasExperienceTable(this.thisPeer());
    ExceptionGarveren.throwException();
    return tmp;
  }

  /**
   * Retract the findings for a node.&nbsp;
   *
   */
  public void retractFindings () throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeRetractFindings(this.thisPeer()));
  }

  /**
   * Get the propagated value of a node.&nbsp;
   *
   *
   * @return the propagated value
   */
  public double getPropagatedValue () throws ExceptionGarveren {
    double tmp = HAPI.nativeHAPI.hNodeGetPropagatedValue(this.thisPeer());
    ExceptionGarveren.throwException();
    return tmp;
  }

  /**
   * Fixed to match the category given to the public constructor.
   */
  @Override
  public NetworkModel.Category getCategory () {
    return NetworkModel.H_CATEGORY_CHANCE;
  }

  /**
   * Fixed to match the kind given to the public constructor.
   */
  @Override
  public NetworkModel.Kind getKind () {
    return NetworkModel.H_KIND_CONTINUOUS;
  }

  /**
   * The case number goes through TypePruner.pruneNative; a non-zero status from native code is
   * raised as an exception.
   */
  public void setCaseValue (long c, double v) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetCaseValue(this.thisPeer(), TypePruner.pruneNative(c), v));
  }

  public void unsetCase (long c) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeUnsetCase(this.thisPeer(), TypePruner.pruneNative(c)));
  }

  public boolean caseIsSet (long c) throws ExceptionGarveren {
    // A boolean result cannot signal failure, so the pending error is checked after the call.
    boolean tmp = HAPI.nativeHAPI.hNodeCaseIsSet(this.thisPeer(), TypePruner.pruneNative(c));
    ExceptionGarveren.throwException();
    return tmp;
  }

  public double getCaseValue (long c) throws ExceptionGarveren {
    // Any double is a valid value, so the pending error is always checked.
    double tmp = HAPI.nativeHAPI.hNodeGetCaseValue(this.thisPeer(), TypePruner.pruneNative(c));
    ExceptionGarveren.throwException();
    return tmp;
  }

  /**
   * Get sampled value of a node.&nbsp;
   * A negative result from the native call signals an error.&nbsp;
   */
  public double getSampledValue () throws ExceptionGarveren {
    double tmp;
    synchronized (this.getHome()) {
      tmp = HAPI.nativeHAPI.hNodeGetSampledValue(this.thisPeer());
      // Only a negative result triggers the error check; any non-negative value is returned
      // without checking the pending error.
      if (tmp < 0.0) {
        ExceptionGarveren.throwException();
      }
    }
    return tmp;
  }

  /**
   * Get the mutual information of this node with respect to another node.&nbsp;
   * A negative result from the native call signals an error.&nbsp;
   */
  public double getMutualInformation (Node node) throws ExceptionGarveren {
    double tmp;
    // A negative result signals an error, as in getSampledValue, but this call takes no lock on
    // the home model.
    tmp = HAPI.nativeHAPI.hNodeGetMutualInformation(this.thisPeer(), getNodePeer(node));
    if (tmp < 0.0) {
      ExceptionGarveren.throwException();
    }
    return tmp;
  }
}
