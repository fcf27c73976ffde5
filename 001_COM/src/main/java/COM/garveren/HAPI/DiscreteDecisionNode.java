package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A discrete decision node; the subclasses fix the subtype (labelled, Boolean, numbered, interval).
 */
public abstract class DiscreteDecisionNode extends DiscreteNode {

  protected DiscreteDecisionNode(NetworkModel model, int subtype) throws ExceptionGarveren {
    super(model, NetworkModel.H_CATEGORY_DECISION, subtype);
  }

  protected DiscreteDecisionNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  /* Takes over the native node of sourceNode, giving it this subtype. */
  protected DiscreteDecisionNode(DiscreteNode sourceNode, int subtype) throws ExceptionGarveren {
    super(sourceNode, NetworkModel.H_CATEGORY_DECISION, subtype);
  }

  public NetworkModel.Category getCategory() {
    return NetworkModel.H_CATEGORY_DECISION;
  }

  /**
   * Get the table of expected utilities of this decision over the configurations of its
   * requisite parents.
   */
  public Table getDecisionUtilities() throws ExceptionGarveren {
    return Table.convertUserTable(HAPI.nativeHAPI.hNodeGetDecisionUtilities(thisPeer()), null);
  }

  public NodeList getRequisiteParents() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hNodeGetRequisiteParents(thisPeer()));
  }

  public NodeList getRequisiteAncestors() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hNodeGetRequisiteAncestors(thisPeer()));
  }
}
