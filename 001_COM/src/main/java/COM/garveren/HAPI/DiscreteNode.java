package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 *  Representation of discrete nodes.
 *

This is an abstract class representing one of the three node types:
Boolean nodes, labeled nodes, and numbered nodes.  In the C Application
Programmer's Interface, these node types are represented by the same
type, i.e. <code>garveren_node_t</code>; the difference between the three
node types occur only in the configuration of each node.

In the present API, the <code>DiscreteNode</code> class has the methods
and properties that operate on a discrete node independently of the
node type. The only methods which do depend on the node type are those
<em>related to the discrete states</em> of the node.

See the documentation for class <code>Node</code> for a few more details
about the design of this API in relation to the C Application
Programmer's Interface.
*/

abstract
public class DiscreteNode extends Node
{

  /**
   *  Create discrete node.
   *
   */
  protected
  DiscreteNode (NetworkModel home, NetworkModel.Category kind, int k)
    throws ExceptionGarveren
  {
    // The kind passed up is always H_KIND_DISCRETE; only the category and k come from the caller.
    super (home, kind, NetworkModel.H_KIND_DISCRETE, k);
  }
  
  /**
   *  For internal use.
   *
   *  @param node A "handle" created by native code.
   */
  protected
  DiscreteNode (long node, boolean dummy)
    throws ExceptionGarveren
  {
    super (node, dummy);
  }
  
  /**
   *  Duplicate discrete node.  This method is used by the
   *  <code>duplicate</code> method in the relevant <code>NetworkModel</code>
   *  subclasses.

   @param node discrete node to duplicate.
   @param kind category of duplicate.
   @param k state count of the duplicate.
   */
  protected
  DiscreteNode (DiscreteNode node, NetworkModel.Category kind, int k)
    throws ExceptionGarveren
  {
    // nodePeer is set first because the native call below is given it. This object takes the
    // handle of the given node, then copies that node's user data.
    nodePeer = getNodePeer (node);
    setUserData (node.getUserData());
    // Category and state count k are applied to the handle taken above; the native status is
    // passed to throwException.
    ExceptionGarveren.throwException (HAPI.nativeHAPI.hNodeSetDiscreteType (this, nodePeer, kind.value, k));
  }
  
  /**
   *  Create discrete node.  Used by clients. Subclasses should call this.
   *
   */
  protected
  DiscreteNode ()
  {
  }
  
  /**
   * Get the belief for the given state of the node. Propagation must be
   * performed prior to calling this method.
   *
   * @param state state number.
   */
  public double
  getBelief (int state)
    throws ExceptionGarveren
  {
    double belief;
    // Native calls that read or change the network are made while holding the home model's lock,
    // so calls on the same network do not overlap.
    synchronized (getHome())
      {
	// The state index is narrowed to the native integer width by TypePruner.pruneNative before the
	// call.
	belief = HAPI.nativeHAPI.hNodeGetBelief (thisPeer(), TypePruner.pruneNative (state));
	// A belief is never negative, so a negative return is the native error signal;
	// throwException() then raises the pending native error.
	if (belief < 0)
	  ExceptionGarveren.throwException ();
      }
    return belief;
  }

  /**
   * Get the predicted belief for the given state of the node in a case.
   *
   * @param state state number.
   *
   * @param caseID id of case.
   *
   */
  public double
  getPredictedBelief (int state, long caseID)
    throws ExceptionGarveren
  {
    double predictedBelief;
    synchronized (getHome())
      {
	// Both the state index and the case ID are narrowed by TypePruner.pruneNative.
	predictedBelief = HAPI.nativeHAPI.hNodeGetPredictedBelief (thisPeer(),
					    TypePruner.pruneNative (state), TypePruner.pruneNative (caseID));
	// A negative value is the native error signal.
	if (predictedBelief < 0)
	  ExceptionGarveren.throwException ();
      }
    return predictedBelief;
  }
  

  /**
   * Get the expected utility for a decision alternative. Propagation must be
   * performed prior to calling this method.
   *
   * @param state state number.
   */
  public double
  getExpectedUtility (int state)
    throws ExceptionGarveren
  {
    double expectedUtility;
    synchronized (getHome())
      {
	// A negative utility is treated as the native error signal, the same as for beliefs.
	expectedUtility = HAPI.nativeHAPI.hNodeGetExpectedUtility (thisPeer(), TypePruner.pruneNative (state));
	if (expectedUtility < 0)
	  ExceptionGarveren.throwException ();
      }
    return expectedUtility;
  }

  /**
   * Get finding for given state of the node.
   *

   @param state state number.

   */
  public double
  getEnteredFinding (int state)
    throws ExceptionGarveren
  {
    double enteredFinding;
    synchronized (getHome())
      {
	// A negative finding value is the native error signal.
	enteredFinding = HAPI.nativeHAPI.hNodeGetEnteredFinding (thisPeer(), TypePruner.pruneNative (state));
	if (enteredFinding < 0)
	  ExceptionGarveren.throwException ();
      }
    return enteredFinding;
  }

  /**
   * Get propagated finding for given state of the node.

   * @param state state number.
   */
  public double
  getPropagatedFinding (int state)
    throws ExceptionGarveren
  {
    double propagatedFinding;
    synchronized (getHome())
      {
	// A negative value is the native error signal.
	propagatedFinding = HAPI.nativeHAPI.hNodeGetPropagatedFinding (thisPeer(), TypePruner.pruneNative (state));
	if (propagatedFinding < 0)
	  ExceptionGarveren.throwException ();
      }
    return propagatedFinding;
  }

  /**
   * Retract all findings for this node.
  */
  public void
  retractFindings()
    throws ExceptionGarveren
  {
    synchronized (getHome())
      {
	ExceptionGarveren.throwException (HAPI.nativeHAPI.hNodeRetractFindings (thisPeer()));
      }
    return;
  }

  /**
   *  Return the number of states in the node.
   */
  public int
  getNumberOfStates()
    throws ExceptionGarveren
  {
    int st;
    synchronized (getHome())
      {
	// The native count is a long. A negative count signals an error, and pruneInt narrows a valid
	// count to int.
	long number = HAPI.nativeHAPI.hNodeGetNumberOfStates (thisPeer());
	if (number < 0)
	  ExceptionGarveren.throwException();
	st = TypePruner.pruneInt (number);
      }
    return st;
  }

  /**
   *  Set the number of states for the node. 
    *
    *  @param k The new number of states (must be positive).
    *
    */
  public void
  setNumberOfStates(int k)
    throws ExceptionGarveren
  {
    // Zero or negative counts are rejected here, before the lock is taken and before any native
    // call.
    if (k <= 0)
      throw new ExceptionUsage ("State count must be positive");
    synchronized (getHome())
      {
	ExceptionGarveren.throwException (
	    HAPI.nativeHAPI.hNodeSetNumberOfStates (
	      thisPeer(), TypePruner.pruneNative (k)));
      }
    return;
  }

  /**
   * Return the state label for the given state.  The state is specified
   * by an integer, counting from <code>0</code>.
   *
   * @param state index of state.
   */
  public String
  getStateLabel (int state)
    throws ExceptionGarveren
  {
    // The native label goes through ExceptionGarveren.check before it is returned.
    return ExceptionGarveren.check (
    	HAPI.nativeHAPI.hNodeGetStateLabel (thisPeer(), TypePruner.pruneNative (state)));
  }

  /**
   * Get state index of label. Return the state's index given that
   * its label is known.

   *
   * @param label state label.
   */
  public int
  getStateIndex (String label)
    throws ExceptionGarveren
  {
    long index;
    // Unlike the setters, this lookup is not done while holding the home lock. A negative index
    // signals a native error.
    index = HAPI.nativeHAPI.hNodeGetStateIndexFromLabel (thisPeer(), label);
    if (index < 0)
      ExceptionGarveren.throwException();
    return TypePruner.pruneInt (index);
  }

  /**
   *  Set the state label for the given state.  The state is specified
   * by an integer, counting from <code>0</code>.
   *
   * @param state index of state.
   * @param label new state label.
   
   */
  public void
  setStateLabel(int state, String label)
    throws ExceptionGarveren
  {
    synchronized (getHome())
      {
	ExceptionGarveren.throwException (
	    HAPI.nativeHAPI.hNodeSetStateLabel (thisPeer(), TypePruner.pruneNative (state), label));
      }
    return;
  }


  /**
   * Select a state of the node. This will enter a finding specifying
   * that the node is in this state.
   
   *
   * @param state state number.
   */
  public void
  selectState(int state)
    throws ExceptionGarveren
  {
    synchronized (getHome())
      {
	ExceptionGarveren.throwException (
	    HAPI.nativeHAPI.hNodeSelectState (thisPeer(), TypePruner.pruneNative (state)));
      }
    return;
  }

  /**
   * Compute explanation data for a state of the node in a case,
   * relative to a state of an auxiliary node.
   *
   * @param state state number.
   *
   * @param node auxiliary node.
   *
   * @param nodeState state of auxiliary node.
   *
   * @param caseID id of case.
   *
   */
  public void
  computeExplanationData(int state, DiscreteNode node, int nodeState, long caseID)
    throws ExceptionGarveren
  {
    // The auxiliary node is passed as its native handle, next to its own state index.
    ExceptionGarveren.throwException (
    	HAPI.nativeHAPI.hNodeComputeExplanationData (thisPeer(),
				  TypePruner.pruneNative (state),
				  Node.getNodePeer (node),
				  TypePruner.pruneNative (nodeState),
				  TypePruner.pruneNative (caseID)));
    return;
  }

  /**
   * Compute explanation data for a state of the node in a case,
   * without an auxiliary node.

   * @param state state number.

   * @param caseID id of case.
   */
  public void
  computeExplanationData(int state, long caseID)
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException (
	HAPI.nativeHAPI.hNodeComputeExplanationData (thisPeer(),
			      TypePruner.pruneNative (state),
			      0,
			      0,
			      TypePruner.pruneNative (caseID)));
    return;
  }

  /**
   * Get the selected state of the node.
   
   */
  public int
  getSelectedState()
    throws ExceptionGarveren
  {
    long number;
    // A negative state signals a native error; otherwise pruneInt narrows it to int.
    number = HAPI.nativeHAPI.hNodeGetSelectedState (thisPeer());
    if (number < 0)
      ExceptionGarveren.throwException ();
    return TypePruner.pruneInt (number);
  }

  /**
   * Get the propagated state of the node.
   
   */
  public int
  getPropagatedState()
    throws ExceptionGarveren
  {
    long number;
    // A negative state signals a native error.
    number = HAPI.nativeHAPI.hNodeGetPropagatedState (thisPeer());
    if (number < 0)
      ExceptionGarveren.throwException ();
    return TypePruner.pruneInt (number);
  }

  /**
   * Enter a finding for a state of the node.
   *
   * @param state state number.
   *
   * @param finding the finding to be entered.
   */
  public void
  enterFinding(int state, double finding)
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException (
	HAPI.nativeHAPI.hNodeEnterFinding (thisPeer(), TypePruner.pruneNative (state), finding));
  }

  /**
   *  The kind of a node, which is always <code>H_KIND_DISCRETE</code>
   *  for discrete nodes.
   */
  public NetworkModel.Kind
  getKind ()
  {
    // This is constant for every subclass; the category is what tells Boolean, labeled and
    // numbered nodes apart.
    return NetworkModel.H_KIND_DISCRETE;
  }

  /**
   * Set the state of a node in a case. 
   *
   * @param caseID an ID of the case.
   *
   * @param state a state of the node.
   *
   */
  public void
  setCaseState (long caseID, int state)
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException (
    	HAPI.nativeHAPI.hNodeSetCaseState (thisPeer(),
	    TypePruner.pruneNative (caseID), TypePruner.pruneNative (state)));
  }

  /**
   * Unset (remove) a state for a node in a case.
   *
   * @param caseID an ID of the case.
   *
   */
  public void
  unsetCase (long caseID)
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException (
    	HAPI.nativeHAPI.hNodeUnsetCase (thisPeer(), TypePruner.pruneNative (caseID)));
  }

  /**
   * Test if a case has a state specified for a node.
   *
   * @param caseID an ID of the case.
   *
   */
  public boolean
  caseIsSet (long caseID)
    throws ExceptionGarveren
  {
    boolean rc;
    rc = HAPI.nativeHAPI.hNodeCaseIsSet (thisPeer(), TypePruner.pruneNative (caseID));
    // A boolean cannot carry an error value, so throwException() is called every time to raise any
    // pending native error.
    ExceptionGarveren.throwException ();
    return rc;
  }

  /**
   * Get the state of a node in a case.
   *
   * @param caseID an ID of the case.
   *
   */
  public int
  getCaseState (long caseID)
    throws ExceptionGarveren
  {
    long number;
    // A negative state signals a native error.
    number = HAPI.nativeHAPI.hNodeGetCaseState (thisPeer(), TypePruner.pruneNative (caseID));
    if (number < 0)
      ExceptionGarveren.throwException ();
    return TypePruner.pruneInt (number);
  }

  /**
   * Get the sampled state of the node.
   
   */
  public int
  getSampledState()
    throws ExceptionGarveren
  {
    long number;
    // A negative state signals a native error.
    number = HAPI.nativeHAPI.hNodeGetSampledState (thisPeer());
    if (number < 0)
      ExceptionGarveren.throwException ();
    return TypePruner.pruneInt (number);
  }

  /**
   * Construct table.  Generate CPT for node based on the specification
   * associated with the node.

   */
  public void
  generateTable()
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException (HAPI.nativeHAPI.hNodeGenerateTable (thisPeer()));
    return;
  }


  /**
   * Get the entropy of the node.
*/
  public double
  getEntropy()
    throws ExceptionGarveren
  {
    double entropy;
    // Entropy is never negative, so a negative return signals a native error.
    entropy = HAPI.nativeHAPI.hNodeGetEntropy (thisPeer());
    if (entropy < 0)
      ExceptionGarveren.throwException ();
    return entropy;
  }

  /**
   * Compute mutual information between two nodes.
   
   * @param node a node of the network.
   */
  public double
  getMutualInformation(DiscreteNode node)
    throws ExceptionGarveren
  {
    double entropy;	
    // The variable holds the mutual information, despite its name; a negative value signals a
    // native error.
    entropy = HAPI.nativeHAPI.hNodeGetMutualInformation (thisPeer(), getNodePeer (node));
    if (entropy < 0)
      ExceptionGarveren.throwException ();
    return entropy;
  }

  /**
   * Obtain sensitivity constants for a node. The result is an array
   * of four constants.
   *
   * @param t input parameter for the native computation.
   *
   * @param state the state of the node.
   
   */
  public double[]
  getSensitivityConstants(long t, int state)
    throws ExceptionGarveren
  {
    double constants[] = null;
    // The one-parameter form yields exactly four constants. The array is allocated here and filled
    // by the native call.
    int k = 4;
    constants = new double[k];
    ExceptionGarveren.throwException (
	HAPI.nativeHAPI.hNodeGetSensitivityConstants (thisPeer(),
				    TypePruner.pruneNative (t),
				    TypePruner.pruneNative (state),
				    constants));
    return constants;
  }

  /**
   * Obtain sensitivity constants for a node, using state 0.
   *
   * @param t input parameter for the native computation.
   *
   
   */
  public double[]
  getSensitivityConstants(long t)
    throws ExceptionGarveren
  {
    // State 0 is fixed here. t is narrowed here and again by the overload it delegates to.
    return getSensitivityConstants(TypePruner.pruneNative (t), 0);
  }

  /**
   * Obtain sensitivity constants for two parameters. The result is an
   * array of six constants.
   *
   * @param n1 first input parameter.
   *
   * @param n2 second input parameter.
   *
   * @param state the state of the node.
   *
   */
  public double[]
  getSensitivityConstants(long n1, long n2, int state)
    throws ExceptionGarveren
  {
    double constants[] = null;
    // The two-parameter form yields six constants, filled into this array by the native call.
    int k = 6;
    constants = new double[k];
    ExceptionGarveren.throwException (
	HAPI.nativeHAPI.hNodeGetSensitivityConstants2 (thisPeer(),
				     TypePruner.pruneNative (n1),
				     TypePruner.pruneNative (n2),
				     TypePruner.pruneNative (state),
				     constants));
    return constants;
  }

  /**
   * Get the clique used for the finding of the node.
   
   */
  public Clique
  getFindingClique()
    throws ExceptionGarveren
  {
    long clique;
    // The handle comes from the native conflict-clique query and is handed unchecked to
    // Clique.convert.
    clique = HAPI.nativeHAPI.hNodeGetConflictClique (thisPeer());
    return Clique.convert (clique);
  }

  /**
   * Compute probability of independence between two nodes.
     
  @param node a node in the network
  
   */
  public double
  computeProbabilityOfIndependence(DiscreteNode node)
    throws ExceptionGarveren
  {
    double p;
    p = HAPI.nativeHAPI.hComputeProbabilityOfIndependence (thisPeer(), getNodePeer (node));
    // A probability is never negative, so a negative return signals a native error.
    if (p < 0)
      ExceptionGarveren.throwException ();
    return p;
  }

  /**
  * Get the link strength between this node and an other node.

  * @param node a node in the network.
  */
  public Table
  getLinkStrength(DiscreteNode node)
    throws ExceptionGarveren
  {
    long tab;
    tab = HAPI.nativeHAPI.hNodeGetLinkStrength (thisPeer(), getNodePeer (node));
    // The native table handle goes to Table.convertUserTable with null as its second argument.
    return Table.convertUserTable (tab, null);
  }
  /**
   * Enter a value for the node.

   @param value value to enter.
   *
   */
  public void
  enterValue(double value)
    throws ExceptionGarveren
  {
    ExceptionGarveren.throwException (HAPI.nativeHAPI.hNodeEnterValue (thisPeer(), value));
    return;
  }

  /**
   * Get a previously entered value of a node.
   

  See description of method enterValue().
   
  */
  public double
  getEnteredValue()
    throws ExceptionGarveren
  {
    double entered;
    entered = HAPI.nativeHAPI.hNodeGetEnteredValue (thisPeer());
    // Any double can be a valid value, so the pending native error is checked every time.
    ExceptionGarveren.throwException ();
    return entered;
  }
  
  /**
   * Get the Joint Mutual Information score of a node.
   *
   */
  public double
  getJMIScore()
    throws ExceptionGarveren
  {
    double score;
    score = HAPI.nativeHAPI.hNodeGetJMIScore (thisPeer());
    // The score has no reserved error value, so the pending native error is checked every time.
    ExceptionGarveren.throwException ();
    return score;
  }
}
