package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * An instance of a class inside another class: its inputs are bound to nodes of the home class,
 * its outputs appear as output clones in the home class.
 */
public class InstanceNode extends Node {

  /**
   * Create a node in the class home that is an instance of the class instanceOf.
   */
  public InstanceNode(Class home, Class instanceOf) throws ExceptionGarveren {
    if (home == null || instanceOf == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    if (!home.isAlive() || !instanceOf.isAlive()) {
      throw new ExceptionArgumentNotAlive();
    }
    // The native call takes the class instantiated first, then the class that owns the new node.
    if ((nodePeer = HAPI.nativeHAPI.hClassNewInstance(this, instanceOf.modelPeer, home.modelPeer)) == 0) {
      ExceptionGarveren.throwException();
    }
    assert nodePeer != 0;
  }

  protected InstanceNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  public NetworkModel.Category getCategory() {
    return NetworkModel.H_CATEGORY_INSTANCE;
  }

  public NetworkModel.Kind getKind() {
    return NetworkModel.H_KIND_OTHER;
  }

  /**
   * Get the class of which this node is an instance.
   */
  public Class getInstanceClass() throws ExceptionGarveren {
    return Class.convert(HAPI.nativeHAPI.hNodeGetInstanceClass(thisPeer()));
  }

  /**
   * Get the node bound to the formal input node formalInput, or null if it is not bound.
   */
  public Node getInput(Node formalInput) throws ExceptionGarveren {
    // An unbound input gives a zero handle without a pending error, which convert turns into null.
    return Node.convert(HAPI.nativeHAPI.hNodeGetInput(thisPeer(), getNodePeer(formalInput)));
  }

  /**
   * Get the output clone of the output node formalOutput of the instance class.
   */
  public Node getOutput(Node formalOutput) throws ExceptionGarveren {
    return Node.convert(HAPI.nativeHAPI.hNodeGetOutput(thisPeer(), getNodePeer(formalOutput)));
  }

  /**
   * Get the output clones of this instance.
   */
  public NodeList getOutputs() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hNodeGetOutputs(thisPeer()));
  }

  /**
   * Bind the formal input node formalInput of the instance class to the node actualInput of the
   * home class.
   */
  public void setInput(Node formalInput, Node actualInput) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetInput(thisPeer(), getNodePeer(formalInput),
        getNodePeer(actualInput)));
  }

  public void unsetInput(Node formalInput) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeUnsetInput(thisPeer(), getNodePeer(formalInput)));
  }

  /**
   * Make this node an instance of the class newClass instead.
   */
  public void substituteClass(Class newClass) throws ExceptionGarveren {
    if (newClass == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSubstituteClass(thisPeer(), newClass.thisPeer()));
  }
}
