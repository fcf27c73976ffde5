package COM.garveren.HAPI;

/**
 * A discrete chance node with Boolean states.
 */
public class BooleanDCNode extends DiscreteChanceNode {

  public BooleanDCNode(NetworkModel model) throws ExceptionGarveren {
    // 31 is the subtype that Node.create() maps back to BooleanDCNode.
    super(model, 31);
  }

  protected BooleanDCNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  /**
   * Construct a Boolean node from the native node of sourceNode, which it takes over.
   */
  public BooleanDCNode(DiscreteNode sourceNode) throws ExceptionGarveren {
    super(sourceNode, 31);
  }
}
