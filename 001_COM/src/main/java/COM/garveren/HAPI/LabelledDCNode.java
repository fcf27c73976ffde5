package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A discrete chance node with labelled states.
 */
public class LabelledDCNode extends DiscreteChanceNode {

  public LabelledDCNode(NetworkModel model) throws ExceptionGarveren {
    // 30 is the subtype that Node.create() maps back to LabelledDCNode.
    super(model, 30);
  }

  protected LabelledDCNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  /**
   * Construct a labelled node from the native node of sourceNode, which it takes over.
   */
  public LabelledDCNode(DiscreteNode sourceNode) throws ExceptionGarveren {
    super(sourceNode, 30);
  }

  /* A wrapper not yet attached to a native node (NetworkModel.createDiscreteNode attaches it). */
  LabelledDCNode() {
  }

  /**
   * Reorder the states of this node; labels holds the present state labels in the new order.
   */
  public void reorderStates(String[] labels) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeReorderStates(thisPeer(), labels));
  }
}
