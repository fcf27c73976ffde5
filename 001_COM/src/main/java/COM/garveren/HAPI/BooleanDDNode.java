package COM.garveren.HAPI;

/**
 * A discrete decision node with Boolean states.
 */
public class BooleanDDNode extends DiscreteDecisionNode {

  public BooleanDDNode(NetworkModel model) throws ExceptionGarveren {
    // 31 is the subtype that Node.create() maps back to BooleanDDNode.
    super(model, 31);
  }

  protected BooleanDDNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  /**
   * Construct a Boolean node from the native node of sourceNode, which it takes over.
   */
  public BooleanDDNode(DiscreteNode sourceNode) throws ExceptionGarveren {
    super(sourceNode, 31);
  }
}
