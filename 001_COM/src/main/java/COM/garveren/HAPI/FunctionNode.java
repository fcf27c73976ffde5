package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A real-valued function node: its value is given by the expression of its model.
 */
public class FunctionNode extends Node {

  public FunctionNode(NetworkModel model) throws ExceptionGarveren {
    super(model, NetworkModel.H_CATEGORY_FUNCTION, NetworkModel.H_KIND_OTHER);
  }

  protected FunctionNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  public NetworkModel.Category getCategory() {
    return NetworkModel.H_CATEGORY_FUNCTION;
  }

  public NetworkModel.Kind getKind() {
    return NetworkModel.H_KIND_OTHER;
  }

  /**
   * Get the value of this node, computed from the propagated values of its parents.
   */
  public double getValue() throws ExceptionGarveren {
    double value;
    synchronized (getHome()) {
      // Any double is a valid value, so the error state is checked after every call.
      value = HAPI.nativeHAPI.hNodeGetValue(thisPeer());
      ExceptionGarveren.throwException();
    }
    return value;
  }

  /**
   * Get the value of this node in the configuration last sampled by simulation.
   */
  public double getSampledValue() throws ExceptionGarveren {
    double value;
    synchronized (getHome()) {
      value = HAPI.nativeHAPI.hNodeGetSampledValue(thisPeer());
      ExceptionGarveren.throwException();
    }
    return value;
  }

  /**
   * Get the value predicted for this node in the given case.
   */
  public double getPredictedValue(long caseIndex) throws ExceptionGarveren {
    double value;
    synchronized (getHome()) {
      value = HAPI.nativeHAPI.hNodeGetPredictedValue(thisPeer(), TypePruner.pruneNative(caseIndex));
      ExceptionGarveren.throwException();
    }
    return value;
  }
}
