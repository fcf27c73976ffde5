package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * A discrete chance node; the subclasses fix the subtype (labelled, Boolean, numbered, interval).
 */
public abstract class DiscreteChanceNode extends DiscreteNode {

  protected DiscreteChanceNode(NetworkModel model, int subtype) throws ExceptionGarveren {
    super(model, NetworkModel.H_CATEGORY_CHANCE, subtype);
  }

  protected DiscreteChanceNode(long peer, boolean isTemporary) throws ExceptionGarveren {
    super(peer, isTemporary);
  }

  /* Takes over the native node of sourceNode, giving it this subtype. */
  protected DiscreteChanceNode(DiscreteNode sourceNode, int subtype) throws ExceptionGarveren {
    super(sourceNode, NetworkModel.H_CATEGORY_CHANCE, subtype);
  }

  protected DiscreteChanceNode() {
  }

  public NetworkModel.Category getCategory() {
    return NetworkModel.H_CATEGORY_CHANCE;
  }

  /**
   * Get the experience table of this node (it is created if the node has none).
   */
  public Table getExperienceTable() throws ExceptionGarveren {
    return Table.convert(HAPI.nativeHAPI.hNodeGetExperienceTable(thisPeer()));
  }

  public boolean hasExperienceTable() throws ExceptionGarveren {
    boolean returnValue = HAPI.nativeHAPI.hNodeHasExperienceTable(thisPeer());
    ExceptionGarveren.throwException();
    return returnValue;
  }

  /**
   * Get the fading table of this node (it is created if the node has none).
   */
  public Table getFadingTable() throws ExceptionGarveren {
    return Table.convert(HAPI.nativeHAPI.hNodeGetFadingTable(thisPeer()));
  }

  public boolean hasFadingTable() throws ExceptionGarveren {
    boolean returnValue = HAPI.nativeHAPI.hNodeHasFadingTable(thisPeer());
    ExceptionGarveren.throwException();
    return returnValue;
  }

  /**
   * Compute the sensitivity data of the given state of this node.
   */
  public void computeSensitivityData(long state) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeComputeSensitivityData(thisPeer(),
        TypePruner.pruneNative(state)));
  }
}
