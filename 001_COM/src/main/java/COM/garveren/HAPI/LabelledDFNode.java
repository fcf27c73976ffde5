package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A discrete function node with labelled states.
 */
public class LabelledDFNode extends DiscreteFunctionNode {

  public LabelledDFNode(NetworkModel model) throws ExceptionGarveren {
    // 30 is the subtype that Node.create() maps back to LabelledDFNode.
    super(model, 30);
  }

  protected LabelledDFNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  /**
   * Construct a labelled node from the native node of sourceNode, which it takes over.
   */
  public LabelledDFNode(DiscreteFunctionNode sourceNode) throws ExceptionGarveren {
    super(sourceNode, 30);
  }

  /**
   * Reorder the states of this node; labels holds the present state labels in the new order.
   */
  public void reorderStates(String[] labels) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeReorderStates(thisPeer(), labels));
  }
}
