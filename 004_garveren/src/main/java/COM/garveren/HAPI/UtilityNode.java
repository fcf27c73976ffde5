package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/** Utility node data structure
 *<P>
 * The class describing utility nodes.
 * <P>
 * The table of the node is accessed through {@link UtilityNode#getTable}.
 * <P>
 * {@link UtilityNode#getMaster} 
 * and 
 * {@link UtilityNode#getInstance} 
 * can be used to access the master node or the
 * instance node.
 */
public class UtilityNode
  extends Node
{
  /** Creates and adds a new node to the model.
   *<P>
   * The constructor creates a new node and adds it to the model
   * {@code _model_}.
   * @param _model_	the model in which the node is to be created.
   * @exception	ExceptionUsage if the argument {@code _model_} is
   *			{@code null}.
   * @exception	ExceptionArgumentNotAlive if the argument {@code _model_}
   *			is not alive.
   */
  public UtilityNode(NetworkModel _model_)
    throws ExceptionGarveren
  {
    // The three-argument Node constructor fills in subtype 30.
    super(_model_, NetworkModel.H_CATEGORY_UTILITY,
	  NetworkModel.H_KIND_OTHER);
  }

  /** Protected constructor.
   */
  protected UtilityNode(int _nodePeer_)
    throws ExceptionGarveren
  { super(_nodePeer_); }

  @Override
  public NetworkModel.Category getCategory()
  { return NetworkModel.H_CATEGORY_UTILITY; }

  @Override
  public NetworkModel.Kind getKind()
  { return NetworkModel.H_KIND_OTHER; }

  /**
   * Generates the table of this utility node.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */                                                                
  public void generateTable() throws ExceptionGarveren
  { ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeGenerateTable(thisPeer())); }

  /**
   * The expected utility of this node.
   * <P>
   * The computation is synchronized on the home of the node.
   * A negative value from the native layer signals an error.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public double getExpectedUtility() throws ExceptionGarveren
  {
    double res;
    // Locking the home object makes these native computations run one at a time for all nodes
    // sharing that domain or class. getHome also fails first on a dead node.
    synchronized (getHome())
      {
	res = HAPI.nativeHAPI.hNodeGetExpectedUtility(thisPeer(), 0);
	// A negative result is the error signal and is checked while the lock is still held.
	if (res < 0)
	  ExceptionGarveren.throwException();
      }
    return res;
  }
  
  /**
   * The sampled utility of this node.
   * <P>
   * The computation is synchronized on the home of the node.
   * A negative value from the native layer signals an error.
   * @return the sampled utility value.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public double getSampledUtility() throws ExceptionGarveren
  {
    double res;
    // Same locking as getExpectedUtility.
    synchronized (getHome())
       {
        res = HAPI.nativeHAPI.hNodeGetSampledUtility(thisPeer());
	// As in getExpectedUtility, a negative result is the error signal.
	if (res < 0)
	  ExceptionGarveren.throwException();
       }
    return res;
  }
}
