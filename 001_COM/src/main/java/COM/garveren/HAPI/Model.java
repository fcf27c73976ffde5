package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * The model of a node: one expression for each configuration of the model nodes, from which the
 * table of the node is generated.
 */
public class Model {

  /* The native model; 0 when the model is dead. */
  protected long modelPeer = 0;

  private Object userData = null;

  /* Wrap an existing native model. */
  protected Model(long peer) throws ExceptionGarveren {
    modelPeer = peer;
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hModelSetBackpointer(modelPeer, this));
  }

  /**
   * Create a model for node over the configurations of modelNodes (it replaces any model the node
   * has).
   */
  public Model(Node node, NodeList modelNodes) throws ExceptionGarveren {
    long nodePeer = Node.getNodePeer(node);
    long list = NetworkModel.convertNodeList(modelNodes);
    try {
      modelPeer = HAPI.nativeHAPI.hNodeNewModel(nodePeer, list);
    } finally {
      HAPI.nativeHAPI.hListDelete(list);
    }
    if (modelPeer == 0) {
      ExceptionGarveren.throwException();
    }
    assert modelPeer != 0;
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hModelSetBackpointer(modelPeer, this));
  }

  public boolean isAlive() {
    return modelPeer != 0;
  }

  protected final long thisPeer() throws ExceptionObjectNotAlive {
    if (modelPeer == 0) {
      throw new ExceptionObjectNotAlive();
    }
    return modelPeer;
  }

  public void delete() throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hModelDelete(thisPeer()));
    modelPeer = 0;
  }

  /**
   * Get the number of configurations of the model nodes, i.e. the number of expressions.
   */
  public int getSize() throws ExceptionGarveren {
    long size = HAPI.nativeHAPI.hModelGetSize(thisPeer());
    if (size < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneInt(size);
  }

  public NodeList getNodes() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hModelGetNodes(thisPeer()));
  }

  /**
   * Get the expression for the given configuration, or null if it has none.
   */
  public Expression getExpression(long index) throws ExceptionGarveren {
    long expression = HAPI.nativeHAPI.hModelGetExpression(thisPeer(), TypePruner.pruneNative(index));
    // A zero handle raises the pending error; with none pending the entry is empty.
    if (expression == 0) {
      ExceptionGarveren.throwException();
    }
    return Expression.hExpressionToExpression(expression);
  }

  /**
   * Set the expression for the given configuration; null clears it. The model keeps the native
   * form of the expression.
   */
  public void setExpression(long index, Expression expression) throws ExceptionGarveren {
    long peer = thisPeer();
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hModelSetExpression(peer, TypePruner.pruneNative(index),
        expression == null ? 0 : expression.toNative()));
  }

  /**
   * Parse the expression for the given configuration from its text; parse errors go to listener.
   */
  public void setExpression(long index, String expression, ParseListener listener) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hModelSetExpressionFromString(thisPeer(),
        TypePruner.pruneNative(index), expression, listener));
  }

  public long getNumberOfSamplesPerInterval() throws ExceptionGarveren {
    long n = HAPI.nativeHAPI.hModelGetNumberOfSamplesPerInterval(thisPeer());
    if (n < 0) {
      ExceptionGarveren.throwException();
    }
    return TypePruner.pruneLong(n);
  }

  public void setNumberOfSamplesPerInterval(long count) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hModelSetNumberOfSamplesPerInterval(thisPeer(),
        TypePruner.pruneNative(count)));
  }

  public boolean tableIsGenerated() throws ExceptionGarveren {
    boolean returnValue = HAPI.nativeHAPI.hModelTableIsGenerated(thisPeer());
    ExceptionGarveren.throwException();
    return returnValue;
  }

  public Object getUserData() {
    return userData;
  }

  public void setUserData(Object userData) {
    this.userData = userData;
  }
}
