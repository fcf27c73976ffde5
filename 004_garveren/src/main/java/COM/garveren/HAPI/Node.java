package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.awt.geom.Point2D;
import java.util.LinkedList;
import java.util.ListIterator;

/** Node data structure
 *<P>
 * This is the parent class for all classes describing nodes in a Bayesian
 * or decision network.
 * The class is abstract, and only an inherited class should be instantiated.
 * <P>
 * A node is either a chance node (labelled, boolean, numbered, interval or
 * continuous), a discrete decision node (labelled, boolean, numbered or
 * interval), a utility node, a function node or an instance node.
 * <P>
 * {@link Node#getHome}
 * returns a reference to the class or domain in which the node
 * was created, and
 * {@link Node#getDomain}
 * returns the domain if the home of the node is a domain.
 * {@link Node#getTable} gives access to the node's table, and
 * {@link Node#getMaster}
 * and
 * {@link Node#getInstance}
 * can be used to access the master node or the instance node.
 */
public abstract class Node implements Cloneable
{
  /**
   * User data lives only on the Java side and is never passed to the native layer; clone resets it
   * to null on the copy, so a copy never shares it.
   */
  private Object	userData = null;
  /**
   * A value of 0 means the node is not alive. thisPeer and getNodePeer reject 0 before any native
   * call, and delete expects this to read 0 once the native node is gone.
   */
  protected int		nodePeer = 0;

  /** PROTECTED CONSTRUCTOR: Creates and adds a new node to the model.
   *<P>
   * The function creates a new node and adds it to the model
   * {@code _model_}. The node will be of the category {@code _category_},
   * of the kind {@code _kind_}, and of the subtype {@code _subtype_}.
   * @param _model_	the model in which the node is to be created.
   * @param _category_	the node's category.
   * @param _kind_	the node's kind.
   * @param _subtype_	the node's subtype.
   * @exception	ExceptionUsage if the argument {@code _model_} is
   *			{@code null}.
   * @exception	ExceptionArgumentNotAlive if the argument {@code _model_}
   *			is not alive.
   */
  protected Node
  (NetworkModel _model_, NetworkModel.Category _category_,
   NetworkModel.Kind _kind_, int _subtype_)
    throws ExceptionGarveren
  {
    // Category and kind come from the subclass constructors, so they are only asserted; the model
    // comes from the caller and is checked explicitly below.
    assert _category_ != null && _kind_ != null;
    if (_model_ == null)
      throw new ExceptionUsage("Argument is 'null'");
    if (!_model_.isAlive())
      throw new ExceptionArgumentNotAlive();
    // A result of 0 means no native node was created, and throwException() reports the failure.
    // The kind and category constants are passed as their native codes.
    if ((nodePeer = HAPI.nativeHAPI.hDomainNewNode(this, _model_.modelPeer,
					  _category_.value,
					  _kind_.value,
					  _subtype_)) == 0)
      ExceptionGarveren.throwException();
    // Holds only if throwException() actually threw on a 0 result; otherwise this catches the zero
    // peer.
    assert nodePeer != 0;
  }

  /** PROTECTED CONSTRUCTOR: Creates and adds a new node to the model.
   *<P>
   * The function creates a new node and adds it to the model
   * {@code _model_}. The node will be of the category {@code _category_},
   * of the kind {@code _kind_}. The subtype of the node
   * will be 30 (the labelled subtype).
   * @param _model_	the model in which the node is to be created.
   * @param _category_	the node's category.
   * @param _kind_	the node's kind.
   * @exception	ExceptionUsage if the argument {@code _model_} is
   *			{@code null}.
   * @exception	ExceptionArgumentNotAlive if the argument {@code _model_}
   *			is not alive.
   */
  protected Node
  (NetworkModel _model_, NetworkModel.Category _category_,
   NetworkModel.Kind _kind_)
    throws ExceptionGarveren
  { this(_model_, _category_, _kind_, 30); }

  /** Creates a node object corresponding to a given native node pointer.
   */
  protected Node(int _nodePeer_) throws ExceptionGarveren
  {
    // The peer is stored before the back-pointer is set, because the native call needs it.
    // Registering this object lets convert hand back this same wrapper for the peer instead of
    // building a second one.
    nodePeer = _nodePeer_;
    ExceptionGarveren.throwException
      (HAPI.nativeHAPI.hNodeSetBackpointer(nodePeer, this));
  }
  
  /** Creates a node object without a native node. */
  protected Node() { }

  /**
   * Converts a node pointer to a <CODE>Node</CODE> object.
   * <P>
   * This function converts a node pointer to a <CODE>Node</CODE> object
   * in the Java domain.
   * It returns the node object if it already exists. Otherwise, the node
   * object is created.
   * @param _nodePeer_	a node pointer to be converted.
   * @return a <CODE>Node</CODE> object.
   * @exception ExceptionGarveren if the argument is 0 or the node type
   *			is unknown.
   */
  protected static Node convert(int _nodePeer_) 
    throws ExceptionGarveren
  {
    // A 0 pointer is an error here, unlike getMaster, which maps 0 to null. The return is reached
    // only if throwException() does not throw.
    if (_nodePeer_ == 0)
      {
	ExceptionGarveren.throwException();
	return null;
      }
    // An existing wrapper is reused, so each native node maps to one Java object. A new wrapper
    // registers itself through the Node(int) constructor, so later calls find it here.
    Node n = (Node)(HAPI.nativeHAPI.hNodeGetBackpointer(_nodePeer_));
    if (n != null)
      return n;
    // Categories: 5 function, 6 instance, 7 chance, 8 decision, 9 utility.
    // Kinds: 0 discrete, 1 continuous.
    // Subtypes: 30 labelled, 31 boolean, 32 numbered, 33 interval.
    switch (HAPI.nativeHAPI.hNodeGetCategory(_nodePeer_))
      {
      // The codes follow the table above, for example category 7, kind 0, subtype 31 gives a
      // BooleanDCNode.
      case 5:
	return new FunctionNode(_nodePeer_);
      case 6:
	return new InstanceNode(_nodePeer_);
      case 7:
	switch (HAPI.nativeHAPI.hNodeGetKind(_nodePeer_))
	  {
	  case 0:
	    switch (HAPI.nativeHAPI.hNodeGetSubtype(_nodePeer_))
	      {
	      case 30:
		return new LabelledDCNode(_nodePeer_);
	      case 31:
		return new BooleanDCNode(_nodePeer_);
	      case 32:
		return new NumberedDCNode(_nodePeer_);
	      case 33:
		return new IntervalDCNode(_nodePeer_);
	      // An unknown subtype raises the pending native error. ExceptionError is thrown in case
	      // throwException() returns without throwing.
	      default:
		ExceptionGarveren.throwException();
		throw new ExceptionError();
	      }
	  case 1:
	    return new ContinuousChanceNode(_nodePeer_);
	  default:
	    ExceptionGarveren.throwException();
	    throw new ExceptionError();
	  }
      case 8:
	switch (HAPI.nativeHAPI.hNodeGetKind(_nodePeer_))
	  {
	  case 0:
	    switch (HAPI.nativeHAPI.hNodeGetSubtype(_nodePeer_))
	      {
	      case 30:
		return new LabelledDDNode(_nodePeer_);
	      case 31:
		return new BooleanDDNode(_nodePeer_);
	      case 32:
		return new NumberedDDNode(_nodePeer_);
	      case 33:
		return new IntervalDDNode(_nodePeer_);
	      default:
		ExceptionGarveren.throwException();
		throw new ExceptionError();
	      }
	  // Decision nodes are only discrete here, so kind 1 (continuous) also lands in this error
	  // branch.
	  default:
	    ExceptionGarveren.throwException();
	    throw new ExceptionError();
	  }
      case 9:
	return new UtilityNode(_nodePeer_);
      // Any category outside 5 to 9 is rejected the same way.
      default:
	ExceptionGarveren.throwException();
	throw new ExceptionError();
      }
  }

  /** Creates a copy of this node.
   *<P>
   * The copy does not share the user data of this node.
   */
  @Override
  public Object clone() throws CloneNotSupportedException
  {
    try
      {
	// Reading the peer first makes a dead node fail before any copy is made.
	int nodePeer = this.thisPeer();
        // super.clone copies fields shallowly. res therefore starts with this node's peer and
        // GUINode reference; the peer is replaced below and userData is cleared, but GUINode stays
        // shared.
        Node res = (Node)(super.clone());
        res.userData = null;
	// The copy gets a native node of its own, and res is handed over with it. A 0 result means the
	// native clone failed.
	if ((res.nodePeer = HAPI.nativeHAPI.hNodeClone(res, nodePeer)) == 0)
	  ExceptionGarveren.throwException();
	assert res.nodePeer != 0;
        // Any ExceptionGarveren is wrapped below because clone may only declare
        // CloneNotSupportedException.
        return res;
      }
    catch (ExceptionGarveren exception)
      { throw new CloneNotSupportedException(exception.toString()); }
  }

  // Node structure control:
  /**
   * Adds a parent to this node.
   * <P>
   * This function adds {@code _parent_} to the list of parents
   * of this node. A link is added from {@code _parent_} to this node.
   * @param _parent_	the parent to be added.
   * @exception	ExceptionUsage if the argument {@code _parent_} is
   *			{@code null}.
   * @exception	ExceptionArgumentNotAlive if the argument {@code _parent_}
   *			is not alive.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void addParent(Node _parent_) throws ExceptionGarveren
  {
    // getNodePeer rejects a null or dead parent before the native call. throwException(int) turns
    // the returned status into an exception.
    ExceptionGarveren.throwException
      (HAPI.nativeHAPI.hNodeAddParent(thisPeer(), Node.getNodePeer(_parent_)));
  }

  /**
   * Reverse the edge between this node and node {@code _other_}.
   * <P>
   * There must be an edge between the two nodes.
   * @param _other_	the other node of the edge to be reversed.
   * @exception ExceptionUsage
   *	        if the argument {@code _other_} is {@code null}.
   * @exception ExceptionArgumentNotAlive
   *          	if the argument {@code _other_} is not alive.
   * @exception	ExceptionObjectNotAlive
   *		if the object is not alive.
   */ 
  public void reverseEdge(Node _other_)
    throws ExceptionGarveren
  {
    // Both nodes must be alive; the native call reports it if no edge joins them.
    ExceptionGarveren.throwException
      (HAPI.nativeHAPI.hNodeReverseEdge(thisPeer(), Node.getNodePeer(_other_)));
  }

  /**
   * Removes a parent from this node.
   * <P>
   * This function removes {@code _parent_} from the list of parents
   * of this node.
   * @param _parent_	the parent to be removed.
   * @exception	ExceptionUsage if the argument {@code _parent_} is
   *			{@code null}.
   * @exception	ExceptionArgumentNotAlive if the argument {@code _parent_}
   *			is not alive.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void removeParent(Node _parent_) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException
      (HAPI.nativeHAPI.hNodeRemoveParent(thisPeer(), Node.getNodePeer(_parent_)));
  }

  /**
   * Replaces a parent of this node by another node.
   * <P>
   * This function replaces the parent
   * <CODE>_old_</CODE> of this node by <CODE>_new_</CODE>.
   * @param _old_ the old parent to be replaced.
   * @param _new_ the new parent to be included.
   * @exception	ExceptionUsage if an input argument is {@code null}.
   * @exception	ExceptionArgumentNotAlive
   *			if an input argument is not alive.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void switchParent(Node _old_, Node _new_) throws ExceptionGarveren
  {
    // Both nodes are validated before the call, old first; a null old parent is reported even if
    // new is also bad.
    ExceptionGarveren.throwException
      (HAPI.nativeHAPI.hNodeSwitchParent(thisPeer(), Node.getNodePeer(_old_),
				Node.getNodePeer(_new_)));
  }

  // Attributes:
  /**
   * Get the category of this node.
   * <P>
   * This function returns the category of this node.
   * @return the category of this node.
   */
  public abstract NetworkModel.Category getCategory();
  /**
   * Get the kind of this node.
   * <P>
   * This function returns the kind of this node.
   * @return the kind of this node.
   */
  public abstract NetworkModel.Kind getKind();

  /**
   * Get the label of this node.
   * <P>
   * The label is intended for human readable descriptions.
   * @return the label of this node.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public String getLabel() throws ExceptionGarveren
  {
    // A null string from the native layer signals failure, not an empty label.
    String res = HAPI.nativeHAPI.hNodeGetLabel(thisPeer());
    if (res == null)
      ExceptionGarveren.throwException();
    return res;
  }
  /**
   * Get the name of this node.
   * <P>
   * The name is used as an identifier for this node.
   * @return the name of this node.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public String getName() throws ExceptionGarveren
  {
    // A null string signals failure, as in getLabel.
    String res = HAPI.nativeHAPI.hNodeGetName(thisPeer());
    if (res == null)
      ExceptionGarveren.throwException();
    return res;
  }
  /**
   * Get the Junction Tree (if any).
   * @return the Junction Tree (if any) containing this node.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public JunctionTree getJunctionTree() throws ExceptionGarveren
  { return JunctionTree.convert(HAPI.nativeHAPI.hNodeGetJunctionTree(thisPeer())); }
  /**
   * Get a node's parents.
   * <P>
   * This function returns a list of nodes which are
   * parents to this node.
   * @return list of parent nodes.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public NodeList getParents() throws ExceptionGarveren
  { return new NodeList(HAPI.nativeHAPI.hNodeGetParents(thisPeer())); }
  /**
   * Get a node's children.
   * <P>
   * This function returns a list of nodes which are
   * children of this node.
   * @return list of child nodes.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public NodeList getChildren() throws ExceptionGarveren
  { return new NodeList(HAPI.nativeHAPI.hNodeGetChildren(thisPeer())); }
  
  /**
   * Get node position.
   * <P>
   * This function returns the position of this node in the graphical
   * user interface. The position is returned in a
   * Point2D structure.
   * @return a Point2D structure defining the position.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Point2D getPosition() throws ExceptionGarveren
  {
    // y needs an initial value because || skips the second call when x is already -1, so y would
    // not be definitely assigned.
    int y = 0;
    int x;
    // -1 signals an error for either coordinate
    if ((x = HAPI.nativeHAPI.hNodeGetXCoordinate(thisPeer())) == -1
	|| (y = HAPI.nativeHAPI.hNodeGetYCoordinate(nodePeer)) == -1)
      ExceptionGarveren.throwException();
    // The integer coordinates are widened to double; setPosition truncates them back.
    return new Point2D.Double(x, y);
  }

  /**
     * A place to store references to data that is to be associated with
     * the node.
     * @return the user data object associated with this node, <CODE>null</CODE>
     *		if none is registered.
  */
  public Object getUserData()
  { return userData; }

  // Evidence:
  /**
   * Has evidence been entered to this node?
   * @return {@code true} if evidence has been entered to this node,
   *		{@code false} otherwise.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public boolean evidenceIsEntered() throws ExceptionGarveren
  {
    // A boolean result cannot carry an error, so throwException() is called every time to check
    // the native status; false alone could mean either no evidence or a failure.
    boolean res = HAPI.nativeHAPI.hNodeEvidenceIsEntered(thisPeer());
    ExceptionGarveren.throwException();
    return res;
  }
  /**
   * Has evidence pertaining to this node been propagated?
   * @return {@code true} if evidence has been propagated,
   *		{@code false} otherwise.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public boolean evidenceIsPropagated() throws ExceptionGarveren
  {
    // Same status check as in evidenceIsEntered.
    boolean res = HAPI.nativeHAPI.hNodeEvidenceIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return res;
  }

  /**
   * Has likelihood evidence been entered to this node?
   * @return {@code true} if likelihood evidence has been entered to this
   *		node, {@code false} otherwise.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public boolean likelihoodIsEntered() throws ExceptionGarveren
  {
    // Same status check as in evidenceIsEntered.
    boolean res = HAPI.nativeHAPI.hNodeLikelihoodIsEntered(thisPeer());
    ExceptionGarveren.throwException();
    return res;
  }
  /**
   * Has likelihood evidence pertaining to this node been propagated?
   * @return {@code true} if likelihood evidence has been propagated,
   *		{@code false} otherwise.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public boolean likelihoodIsPropagated() throws ExceptionGarveren
  {
    // Same status check as in evidenceIsEntered.
    boolean res = HAPI.nativeHAPI.hNodeLikelihoodIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return res;
  }
  
  /**
   * Has evidence pertaining to this node been changed since last
   * propagation?
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public boolean evidenceToPropagate() throws ExceptionGarveren
  {
    // Same status check as in evidenceIsEntered.
    boolean res = HAPI.nativeHAPI.hNodeEvidenceToPropagate(thisPeer());
    ExceptionGarveren.throwException();
    return res;
  }

  // User attributes:
  /**
   * Get an attribute from a node.
   * <P>
   * This function gets the value of the attribute specified by the given
   * name, which is stored in the node.
   * @param _key_	the name of the attribute to be retrieved from the node.
   * @return the value of the attribute.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public String getAttribute(String _key_) throws ExceptionGarveren
  {
    // A null value is treated as failure and raised, so this method never returns null.
    String res = HAPI.nativeHAPI.hNodeGetAttribute(thisPeer(), _key_);
    if (res == null)
      ExceptionGarveren.throwException();
    return res;
  }
  /**
   * Store an attribute in a node.
   * <P>
   * This function adds a new attribute to the node, or modify an existing
   * attribute of the node.
   * @param _key_	the name of the attribute to be stored in the node.
   * @param _value_	the value of this attribute.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void setAttribute(String _key_, String _value_) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException
              (HAPI.nativeHAPI.hNodeSetAttribute(thisPeer(), _key_, _value_));
  } 


  /**
   * Get all node attributes.
   * <P>
   * This function returns the list of attributes which are associated
   * with the node. Attributes are
   * represented as instances of the class
   * {@link Attribute}.
   */
  public LinkedList<Attribute> getAttributes() 
    throws ExceptionGarveren
  {
    // The attribute chain is read starting from the node's first attribute.
    return Attribute.createAttributeList
      (HAPI.nativeHAPI.hNodeGetFirstAttribute(thisPeer()));
  }
  
  /**
   * Set node attributes.
   * <P>
   * This function stores each attribute of the given list in the node.
   * Attributes are
   * represented as instances of the class
   * {@link Attribute}.
   * @param _list_	a list containing the attributes
   *			to be stored in the node.
   * @exception	ExceptionUsage if the argument is {@code null}.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void setAttributes(LinkedList<Attribute> _list_) 
    throws ExceptionGarveren
  {
    // The peer is taken before the null check, so on a dead node ExceptionObjectNotAlive wins over
    // ExceptionUsage.
    int nodePeer = thisPeer();
    if (_list_ == null)
      throw new ExceptionUsage("Argument is 'null'");
    ListIterator<Attribute> i = _list_.listIterator();
    // Attributes are stored one at a time. A failure part-way leaves the earlier ones stored, and
    // a repeated key ends with the value of its last occurrence.
    while (i.hasNext())
      {
	Attribute attribute = i.next();
	ExceptionGarveren.throwException
	  (HAPI.nativeHAPI.hNodeSetAttribute(nodePeer,
				   attribute.getKey(),
				   attribute.getValue()));
      }
  }

  // Life cycle:
  /**
   * Destroys this node.
   * <P>
   * After this operation, the object will be in the not alive state.
   * {@link Node#isAlive}
   * may be used to find out whether an object
   * is alive.
   */
  public void delete() throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeDelete(thisPeer()));
    // Holds only once the native delete has cleared this wrapper's peer.
    assert !isAlive();
  }
  /**
   * Is this object alive?
   *<P>
   * This function checks whether this object is alive.
   * @return {@code true} if the object is alive, {@code false} if not.
   */
  public boolean isAlive()
  { return nodePeer != 0; }

  /**
   * Returns this object's node peer.
   * <P>
   * Checks if the object is alive. If it is,
   * this function returns the node peer. Otherwise throws
   * an {@link ExceptionObjectNotAlive} exception.
   */
  protected final int thisPeer() throws ExceptionObjectNotAlive
  {
    // Every instance method reaches the native layer through this check, so a deleted node fails
    // here and not in native code.
    if (nodePeer == 0)
      throw new ExceptionObjectNotAlive();
    return nodePeer;
  }

  /**
   * Returns a node peer for a node.
   * <P>
   * Checks if the object is non-null and alive. If it is,
   * this function returns the node peer. Otherwise throws
   * an {@link ExceptionUsage} exception 
   * (if the argument is {@code null}) or an
   * {@link ExceptionArgumentNotAlive} exception (if it is not alive).
   */
  protected static final int getNodePeer(Node object)
    throws ExceptionGarveren
  {
    // A null argument gives ExceptionUsage and a dead one gives ExceptionArgumentNotAlive,
    // matching the @exception lists of the callers.
    if (object == null)
      throw new ExceptionUsage("Argument is 'null'");
    if (object.nodePeer == 0)
      throw new ExceptionArgumentNotAlive();
    return object.nodePeer;
  }


 	
  /**
   * Set the label of this node.
   * <P>
   * Use the label for human readable descriptions.
   * @param _label_	the label to be associated with this node.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void setLabel(String _label_) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException
              (HAPI.nativeHAPI.hNodeSetLabel(thisPeer(), _label_));
  }
  /**
   * Set the name of this node.
   * <P>
   * This function assigns {@code _name_} as the (new) name of
   * this node. The name is used as an identifier for this node.
   * @param _name_	the new name of this node.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void setName(String _name_) throws ExceptionGarveren
  {
    ExceptionGarveren.throwException
              (HAPI.nativeHAPI.hNodeSetName(thisPeer(), _name_));
  }
  /**
   * Sets position of this node.
   * <P>
   * This function defines the position of this node in the graphical
   * user interface. The position is given as a Point2D structure;
   * the coordinates are truncated to integers.
   * @param _position_	a Point2D structure defining the position.
   * @exception	ExceptionUsage if the argument is {@code null}.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void setPosition(Point2D _position_) throws ExceptionGarveren
  {
    if (_position_ == null) throw new ExceptionUsage("Argument is 'null'");
    // The casts truncate toward zero: (3.9, -2.7) is stored as (3, -2).
    ExceptionGarveren.throwException
      (HAPI.nativeHAPI.hNodeSetPosition(thisPeer(), (int)_position_.getX(), (int)_position_.getY()));
  }
  /**
   * Store user data.
   * <P>
   * This call allows the Java-programmer to associate an
   * object with the node.
   * To disassociate, call <CODE>setUserData</CODE>
   * with <CODE>_userData_ = null</CODE>.
   * @param _userData_	associates <CODE>_userData_</CODE>
   *			with the node.
   */
  public void setUserData(Object _userData_)
  { userData = _userData_; }
  /**
   * Get a node's table.
   * <P>
   * This function returns the node's table.
   * @return the node's table.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Table getTable() throws ExceptionGarveren
  { return Table.convert(HAPI.nativeHAPI.hNodeGetTable(thisPeer())); }
  /**
   * Get the submodel that contains this node.
   * <P>
   * This function returns a reference to the submodel that contains this
   * node.
   * @return the submodel containing this node.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Model getModel() throws ExceptionGarveren
  {
    // A 0 model pointer is raised as an error; the null return is reached only if throwException()
    // does not throw.
    int modelPeer = HAPI.nativeHAPI.hNodeGetModel(thisPeer());
    if (modelPeer == 0)
      {
	ExceptionGarveren.throwException();
	return null;
      }
    // An existing Model wrapper is reused; only without one is a new Model built.
    Model model = (Model)(HAPI.nativeHAPI.hModelGetBackpointer(modelPeer));
    if (model != null)
      return model;
    else
      return new Model(modelPeer);
  }
  /**
   * Get node home.
   * <P>
   * This function returns a reference to the class or domain
   * which is the home of this node.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public NetworkModel getHome() throws ExceptionGarveren
  {
    int nodePeer = thisPeer();
    // A wrapper already registered for the home is returned first. Otherwise the domain is tried
    // before the class.
    NetworkModel m = (NetworkModel)(HAPI.nativeHAPI.hNodeGetHomeBackpointer(nodePeer));
    if (m != null)
      return m;
    int domainPeer = HAPI.nativeHAPI.hNodeGetHomeDomain(nodePeer);
    if (domainPeer != 0)
      return new Domain(domainPeer);
    int classPeer = HAPI.nativeHAPI.hNodeGetHomeClass(nodePeer);
    if (classPeer != 0)
      return new Class(classPeer);
    // A node with neither a domain nor a class home is reported as an internal error.
    throw new ExceptionError();
  }
  /**
   * Get node home class.
   * <P>
   * This function returns a reference to the class
   * which is the home of this node.
   * @return the home class of this node, {@code null} if the node's home
   *		is not a class.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Class getHomeClass() throws ExceptionGarveren
  {
    NetworkModel m = this.getHome();
    // getHome never returns null, so a null result here only means the home is a domain.
    if (m instanceof Class)
      return (Class)m;
    else
      return null;
  }
  /**
   * Get node home domain.
   * <P>
   * This function returns a reference to the domain
   * which is the home of this node.
   * @return the home domain of this node, {@code null} if the node's home
   *		is not a domain.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Domain getHomeDomain() throws ExceptionGarveren
  {
    NetworkModel m = this.getHome();
    // As in getHomeClass, null only means the home is a class.
    if (m instanceof Domain)
      return (Domain)m;
    else
      return null;
  }
  /**
   * Get domain containing the node.
   * <P>
   * This function returns the home domain of this node,
   * {@code null} if the node's home is not a domain.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Domain getDomain() throws ExceptionGarveren
  { return getHomeDomain(); }
  /**
   * Sets edge constraint.
   * <P>
   * This function sets or modifies the constraint on edges between this node
   * and the node {@code _other_}.
   * @param _other_		the node involved.
   * @param _constraint_	the constraint.
   * @exception	ExceptionUsage if {@code _constraint_} or
   *			{@code _other_} is {@code null}.
   */
  public void setEdgeConstraint(Node _other_, NetworkModel.Constraint _constraint_)
    throws ExceptionGarveren
  {
    // The constraint is checked before the peers, so a null constraint is reported even when
    // _other_ is also bad.
    if (_constraint_ == null)
      throw new ExceptionUsage("Argument 'constraint' is 'null'");
    ExceptionGarveren.throwException
      (HAPI.nativeHAPI.hNodeSetEdgeConstraint(thisPeer(), getNodePeer(_other_), _constraint_.value));
  }
  
  /**
   * Get edge constraint.
   * <P>
   * This function returns the constraint on edges
   * between this node and the node {@code _other_}.
   * For details, see the function
   * {@link Node#setEdgeConstraint}.
   * @param _other_			the node involved.
   * @return the constraint.
   */
  public NetworkModel.Constraint getEdgeConstraint(Node _other_)
    throws ExceptionGarveren
  {
    // The native codes 100 to 106 map one-to-one onto the constraint constants; any other value is
    // raised as an error.
    switch (HAPI.nativeHAPI.hNodeGetEdgeConstraint(thisPeer(), Node.getNodePeer(_other_)))
      {
      case 100:
	return NetworkModel.H_CONSTRAINT_NONE;
      case 101:
	return NetworkModel.H_CONSTRAINT_EDGE_REQUIRED;
      case 102:
	return NetworkModel.H_CONSTRAINT_FORWARD_EDGE_REQUIRED;
      case 103:
	return NetworkModel.H_CONSTRAINT_BACKWARD_EDGE_REQUIRED;
      case 104:
	return NetworkModel.H_CONSTRAINT_EDGE_FORBIDDEN;
      case 105:
	return NetworkModel.H_CONSTRAINT_FORWARD_EDGE_FORBIDDEN;
      case 106:
	return NetworkModel.H_CONSTRAINT_BACKWARD_EDGE_FORBIDDEN;
      default:
	ExceptionGarveren.throwException();
	throw new ExceptionError();
      }
  }
  
  /**
   * Get a node's master.
   * <P>
   * This function returns the master node of this node,
   * {@code null} if it has none.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Node getMaster() throws ExceptionGarveren
  {
    int res = HAPI.nativeHAPI.hNodeGetMaster(thisPeer());
    // Here 0 means the node has no master and gives null. getInstance passes 0 straight to
    // convert, which raises it instead.
    if (res == 0)
      return null;
    else
      return Node.convert(res);
  }
  /**
   * Get a node's instance.
   * <P>
   * This function returns the instance node of this node.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public Node getInstance() throws ExceptionGarveren
  { return Node.convert(HAPI.nativeHAPI.hNodeGetInstance(thisPeer())); }
  
  /**
   * Adds the node to the network outputs set.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void addToOutputs() throws ExceptionGarveren
  { 
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeAddToOutputs(thisPeer()));
  }

  /**
   * Removes the node from the network outputs set.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void removeFromOutputs() throws ExceptionGarveren {  
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeRemoveFromOutputs(thisPeer()));
  }

  /**
   * Adds the node to the network inputs set.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void addToInputs() throws ExceptionGarveren
  {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeAddToInputs(thisPeer()));
  }

  /**
   * Removes the node from the network inputs set.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public void removeFromInputs() throws ExceptionGarveren {  
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeRemoveFromInputs(thisPeer()));
  } 

  /**
   * Get a node's source.
   * <P>
   * This function returns a list of nodes which are the
   * source nodes of this node.
   * @return list of source nodes.
   * @exception	ExceptionObjectNotAlive if the object is not alive.
   */
  public NodeList getSource() throws ExceptionGarveren
  { return new NodeList(HAPI.nativeHAPI.hNodeGetSource(thisPeer())); }


    /** Returns a reference to an object associated with this
     * node by some editor.
     */
    public Object getGUINode()
    {
	// Like userData, this reference is held only on the Java side. Unlike userData, clone copies
	// it to the copy.
	return GUINode;
    }

    /** Sets a reference to an object associated with this node
     * by some editor.
     */
    public void setGUINode(Object _GUINode_)
    {
	GUINode = _GUINode_;
    }

    private Object GUINode = null;
    
    /**
    * Returns a list of nodes representing the ancestors of
    * the node.
    */
    public NodeList getAncestors() throws ExceptionGarveren
    { return new NodeList(HAPI.nativeHAPI.hNodeGetAncestors(thisPeer())); }

    /**
    * Returns a list of nodes representing the descendants of
    * the node.
    */
    public NodeList getDescendants() throws ExceptionGarveren
    { return new NodeList(HAPI.nativeHAPI.hNodeGetDescendants(thisPeer())); }

    /**
    * Returns a list of nodes representing the moral neighbors of
    * the node.
    */
    public NodeList getMoralNeighbors() throws ExceptionGarveren
    { return new NodeList(HAPI.nativeHAPI.hNodeGetMoralNeighbors(thisPeer())); }
    

    /**
    * Reports the beliefs of this node.
    */
    public void reportBeliefs(Node _node_) throws ExceptionGarveren
    {
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeReportBeliefs(thisPeer()));
    }

    /**
    * Returns the data independency between this node and the given node.
    */
    public double getDataIndependency(Node _node_) throws ExceptionGarveren
    { 
	double res = HAPI.nativeHAPI.hNodeGetDataIndependency(thisPeer(), getNodePeer(_node_));
	ExceptionGarveren.throwException();
	return res;
    }

    /**
    * Returns a list of all parents in the node PDAG.
    * @exception	ExceptionObjectNotAlive if the object is not alive.
    */
    public NodeList getPdagParents() throws ExceptionGarveren
    { 
      // A 0 list pointer signals failure.
      int res = HAPI.nativeHAPI.hNodeGetPdagParents(thisPeer()); 
      if(res == 0)
        ExceptionGarveren.throwException();
      // The native list is released in finally, even if building the NodeList throws.
      try
	{  
	  return new NodeList(res); 
	}
      finally
	{ HAPI.nativeHAPI.hListDelete(res); }
    }

    /**
    * Returns a list of all neighbors in the node PDAG.
    * @exception	ExceptionObjectNotAlive if the object is not alive.
    */
    public NodeList getPdagNeighbors() throws ExceptionGarveren
    { 
      // Same handling as getPdagParents.
      int res = HAPI.nativeHAPI.hNodeGetPdagNeighbors(thisPeer()); 
      if(res == 0)
        ExceptionGarveren.throwException();
      try
	{  
	  return new NodeList(res); 
	}
      finally
	{ HAPI.nativeHAPI.hListDelete(res); }
    
    }
  
    /**
    * Adds a parent to the node PDAG.
    * @param _parent_ a parent node
    * @exception ExceptionUsage
    *	        if the argument {@code _parent_} is {@code null}.
    * @exception ExceptionArgumentNotAlive
    *          	if the argument {@code _parent_} is not alive.
    * @exception	ExceptionObjectNotAlive
    *		if the object is not alive.
    */  
    public void addPdagParent(Node _parent_) throws ExceptionGarveren
    {
	// getNodePeer rejects a null or dead parent before the call.
	ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeAddPdagParent(thisPeer(),
                                          Node.getNodePeer(_parent_)));
    }

     /**
     * Computes the mutual information between this node and another node.
     * <P>
     * A negative value from the native layer signals an error.
     * @param _other_ a node.
     * @throws ExceptionObjectNotAlive if the object is not alive.
     */
    public double getMutualInformation(Node _other_)
	throws ExceptionGarveren
    {
        double res = HAPI.nativeHAPI.hNodeGetMutualInformation(thisPeer(), Node.getNodePeer(_other_));
	// Mutual information is never negative, so a negative result is read as an error.
	if ( res < 0)
	    ExceptionGarveren.throwException();
	return res;
    }
}
