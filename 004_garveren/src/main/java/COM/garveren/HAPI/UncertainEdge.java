package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/** This class represents an uncertain edge in an ambiguous region.
 *<P>
 * An <I>uncertain edge</I> connects two nodes and belongs to an
 * {@link AmbiguousRegion}.
 * @see AmbiguousRegion
 */
public class UncertainEdge
{
  /**
   * manualDecision refreshes this region's edge list after each decision.
   */
  protected AmbiguousRegion	belongsTo = null;
  protected int		uncertainEdgePeer = 0;

  protected UncertainEdge
  (AmbiguousRegion _belongsTo, Node _x, Node _y, int _uncertainEdgePeer)
    throws ExceptionGarveren
  {
    // A 0 peer is raised before the arguments are checked. A null argument reaches isAlive and
    // fails there.
    if (_uncertainEdgePeer == 0)
      ExceptionGarveren.throwException();
    // The region and both nodes must be alive when the edge is built.
    if ((!_belongsTo.isAlive()) || (!_x.isAlive()) || (!_y.isAlive()))
      throw new ExceptionArgumentNotAlive();
    this.belongsTo = _belongsTo;
    this.uncertainEdgePeer = _uncertainEdgePeer;
    this.x = _x;
    this.y = _y;
  }

  /* Life cycle */

  /** Is this uncertain edge alive?
   */
  public boolean isAlive()
  { return uncertainEdgePeer != 0; }

  /**
   * Only the peer is cleared. x and y are kept, but the getters refuse to return them once the
   * edge is not alive.
   */
  protected void setNotAlive()
  { uncertainEdgePeer = 0; }

  protected Node x = null;
  protected Node y = null;
  /**
   * Returns the first node of the edge.
   * @return the first node of the edge.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Node getFirstNode() throws ExceptionObjectNotAlive
  { 
      if (!isAlive())
	  throw new ExceptionObjectNotAlive();
      return x;
  }
  /**
   * Returns the second node of the edge.
   * @return the second node of the edge.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Node getSecondNode() throws ExceptionObjectNotAlive
  {
      if (!isAlive())
	  throw new ExceptionObjectNotAlive();
      return y;
  }

  /**
   * 100 and 101 are passed to the native layer unchanged as the decision code.
   */
  public static final EdgeDecision H_EDGE_DECISION_INCLUDE =
                    new EdgeDecision(100);
  public static final EdgeDecision H_EDGE_DECISION_EXCLUDE =
                    new EdgeDecision(101);

  /**
   * Mark the uncertain edge with decision "{@code _decision_}".
   * <P>
   * This function marks the uncertain edge for decision
   * {@code _decision_}, which is one of
   * <DL>
   *   <DT> H_EDGE_DECISION_INCLUDE
   *   <DD> This decision turns the uncertain edge into a real one.
   *   <DT> H_EDGE_DECISION_EXCLUDE
   *   <DD> This decision turns the uncertain edge into a non-existing edge.
   * </DL>
   * The edge list of the ambiguous region is updated afterwards.
   * @param _decision_	the decision for this uncertain edge.
   * @exception	ExceptionUsage if the argument {@code _decision_}
   *				is {@code null}.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void manualDecision(EdgeDecision _decision_)
    throws ExceptionGarveren
  {
    // Liveness is checked before the argument, so a dead edge reports ExceptionObjectNotAlive even
    // when the decision is null.
    if (!isAlive())
      throw new ExceptionObjectNotAlive();
    if (_decision_ == null)
      throw new ExceptionUsage("Argument 'decision' is 'null'");
    ExceptionGarveren.throwException
      (HAPI.nativeHAPI.hUncertainEdgeManualDecision(uncertainEdgePeer, _decision_.value));
    // Runs only if the native decision succeeded, because throwException(int) throws on failure.
    belongsTo.updateEdgeList();
  }

  /**
   * The constructor is protected, so outside the package and subclasses only the two constants
   * above exist.
   */
  public static class EdgeDecision
  {
    protected final int value;
    protected EdgeDecision(int _value_)
    { this.value = _value_; }
  }
}
