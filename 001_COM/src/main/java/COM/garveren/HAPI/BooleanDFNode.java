package COM.garveren.HAPI;

/**
 * A discrete function node with Boolean states.
 */
public class BooleanDFNode extends DiscreteFunctionNode {

  public BooleanDFNode(NetworkModel model) throws ExceptionGarveren {
    // 31 is the subtype that Node.create() maps back to BooleanDFNode.
    super(model, 31);
  }

  protected BooleanDFNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  /**
   * Construct a Boolean node from the native node of sourceNode, which it takes over.
   */
  public BooleanDFNode(DiscreteFunctionNode sourceNode) throws ExceptionGarveren {
    super(sourceNode, 31);
  }
}
