package COM.garveren.HAPI;

/**
 * A discrete function node; the subclasses fix the subtype (labelled, Boolean, numbered, interval).
 */
public abstract class DiscreteFunctionNode extends DiscreteNode {

  protected DiscreteFunctionNode(NetworkModel model, int subtype) throws ExceptionGarveren {
    super(model, NetworkModel.H_CATEGORY_FUNCTION, subtype);
  }

  protected DiscreteFunctionNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  /* Takes over the native node of sourceNode, giving it this subtype. */
  protected DiscreteFunctionNode(DiscreteNode sourceNode, int subtype) throws ExceptionGarveren {
    super(sourceNode, NetworkModel.H_CATEGORY_FUNCTION, subtype);
  }

  public NetworkModel.Category getCategory() {
    return NetworkModel.H_CATEGORY_FUNCTION;
  }
}
