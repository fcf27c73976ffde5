package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.ListIterator;

/**
 * The Node class is an abstract class for representing nodes of the different types.  Node
 * objects can be manipulated both directly and indirectly through objects of the subclasses.
 * Some parts of the Node class cannot be used without first casting it to
 * a subclass.
 *
 */
public abstract class Node implements Cloneable
{
  /*
   * User data of any kind. This field can be used by applications using the API.  The API
   * never uses the field for any purpose.
   */
  private Object userData = null;


  /*
   * Create a new node of the indicated type in the given model.
   *
   * @param  model the model in which to construct the node
   * @param  category the node category
   * @param  kind the node kind
   * @param  subtype the node subtype
   * @exception  COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @exception  COM.garveren.HAPI.ExceptionArgumentNotAlive  the model is not alive
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  protected Node(NetworkModel model, NetworkModel.Category category, NetworkModel.Kind kind, int subtype) throws ExceptionGarveren
  {
    // Null category or kind is a programming error; with assertions disabled it shows up as a
    // NullPointerException at category.value below.
    assert category != null && kind != null;
    //
    // Notice that no subclass is actually instantiated here.  They
    // are all created using the constructor with an extra boolean argument specially reserved
    // for that purpose.
    //
    if (model == null) {
      // The null check must come before isAlive(), which would otherwise fail with a
      // NullPointerException instead of the usage error.
      throw new ExceptionUsage("Argument is 'null'");
    }
    // A dead model is rejected here, before any native call, so the caller gets the specific
    // not-alive exception.
    if (!model.isAlive()) {
      throw new ExceptionArgumentNotAlive();
    }
    // The wrapper itself is passed to the native side along with the model peer. A zero peer means
    // creation failed, and the error is raised from the native error state.
    if ((nodePeer
        = HAPI.nativeHAPI.hDomainNewNode(this, model.modelPeer, category.value, kind.value, subtype)
    ) == 0) {
      ExceptionGarveren.throwException();
    }
    // Holds only because throwException() leaves the constructor whenever the peer is zero.
    assert nodePeer != 0;
  }

  /**
   * Create a new node of the indicated type in the given model.
   * <p>
   * The node gets the labelled subtype.
   * </p>
   *
   * @param model the model in which to construct the node
   * @param category the node category
   * @param kind the node kind
   * @throws COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @throws COM.garveren.HAPI.ExceptionGarveren  other error
   */
  protected Node(NetworkModel model, NetworkModel.Category category, NetworkModel.Kind kind)
      throws ExceptionGarveren {
    // Subtype 30 is the one create() maps to the Labelled classes, so nodes built this way come
    // back as labelled variants.
    this(model, category, kind, 30);
  }

  /* Construct a Java wrapper for a native node.  The wrapper is either a clone
   * of the native node or the wrapper is attached to the native node.
   */
  protected Node(long peer, boolean isTemporary) throws ExceptionGarveren {

    // A temporary wrapper gets a new native temporal clone of peer, so nodePeer differs from the
    // argument. Otherwise the wrapper adopts peer directly.
    if (isTemporary) /* Construct a clone */
    {
      if ((nodePeer = HAPI.nativeHAPI.hNodeCreateTemporalClone(this, peer)) == 0) {
        ExceptionGarveren.throwException();
      }
    }
    else   /* Construct a wrapper */ {
      nodePeer = peer;
      // Registering this wrapper as the back-pointer lets convert() return the same object later
      // instead of building a second wrapper for the same native node.
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetBackpointer(nodePeer, this));
    }
    assert nodePeer != 0;
  }

  /*
   * Construct a node wrapper that is not attached to any native node.
   */
  protected Node()
  {
    /*
     * Leave the "nodePeer" variable with its default value (=0).
     *
     */
  }

  /**
   * Maps a native peer to its Java wrapper. The registered back-pointer is reused, so one native
   * node keeps one wrapper, and a new attached wrapper is made only when none exists. A zero peer
   * is treated as the result of a failed native call.
   */
  protected static Node convert(long peer) throws ExceptionGarveren {
    if (peer == 0) {
      ExceptionGarveren.throwException();
      // Reached only if no native error was pending, in which case the caller gets null.
      return null;
    }
    Node node = (Node) (HAPI.nativeHAPI.hNodeGetBackpointer(peer));
    if (node != null) {
      return node;
    }
    return create(peer, false);
  }

  /**
   * Builds a wrapper whose Java subclass matches the native category, kind and subtype. Every
   * discrete branch maps subtypes the same way: 30 labelled, 31 boolean, 32 numbered, 33 interval.
   * Temporary wrappers pass through to the subclass constructors unchanged.
   */
  protected static Node create(long peer, boolean isTemporary) throws ExceptionGarveren {
    /*
     * Create a Java object of correct subclass and association to the
     * associated native object.
     */
    //
    // Dispatch on category, kind and subtype.
    //
    Node node;
    switch (HAPI.nativeHAPI.hNodeGetCategory(peer)) {
    case 7: // chance
      switch (HAPI.nativeHAPI.hNodeGetKind(peer)) {
      case 0: // discrete
        switch (HAPI.nativeHAPI.hNodeGetSubtype(peer)) {
        case 30:
          node = new LabelledDCNode(peer, isTemporary);
          break;
        case 32:
          node = new NumberedDCNode(peer, isTemporary);
          break;
        case 31:
          node = new BooleanDCNode(peer, isTemporary);
          break;
        case 33:
          node = new IntervalDCNode(peer, isTemporary);
          break;
        default:
          // Raises any pending native error; ExceptionError covers an unlisted code when no error
          // was pending. The other default branches fall back the same way.
          ExceptionGarveren.throwException();
          throw new ExceptionError();
        }
        break;
      case 1: // continuous
        // Continuous chance nodes have no subtype dispatch.
        node = new ContinuousChanceNode(peer, isTemporary);
        break;
      default:
        ExceptionGarveren.throwException();
        throw new ExceptionError();
      }
      break;
    case 8: // decision
      // Decision nodes are accepted only with discrete kind; any other kind falls to the error
      // default.
      switch (HAPI.nativeHAPI.hNodeGetKind(peer)) {
      case 0: // discrete
        switch (HAPI.nativeHAPI.hNodeGetSubtype(peer)) {
        case 30:
          node = new LabelledDDNode(peer, isTemporary);
          break;
        case 32:
          node = new NumberedDDNode(peer, isTemporary);
          break;
        case 31:
          node = new BooleanDDNode(peer, isTemporary);
          break;
        case 33:
          node = new IntervalDDNode(peer, isTemporary);
          break;
        default:
          ExceptionGarveren.throwException();
          throw new ExceptionError();
        }
        break;
      default:
        ExceptionGarveren.throwException();
        throw new ExceptionError();
      }
      break;
    case 9: // utility
      // Utility and instance nodes are built without looking at kind or subtype.
      node = new UtilityNode(peer, isTemporary);
      break;
    case 5: // function
      switch (HAPI.nativeHAPI.hNodeGetKind(peer)) {
      // Kind -1 yields the plain FunctionNode; only discrete function nodes dispatch further on
      // subtype.
      case -1:
        node = new FunctionNode(peer, isTemporary);
        break;
      case 0: // discrete
        switch (HAPI.nativeHAPI.hNodeGetSubtype(peer)) {
        case 30:
          node = new LabelledDFNode(peer, isTemporary);
          break;
        case 32:
          node = new NumberedDFNode(peer, isTemporary);
          break;
        case 31:
          node = new BooleanDFNode(peer, isTemporary);
          break;
        case 33:
          node = new IntervalDFNode(peer, isTemporary);
          break;
        default:
          ExceptionGarveren.throwException();
          throw new ExceptionError();
        }
        break;
      default:
        ExceptionGarveren.throwException();
        throw new ExceptionError();
      }
      break;
    case 6: // instance
      node = new InstanceNode(peer, isTemporary);
      break;
    default:
      ExceptionGarveren.throwException();
      throw new ExceptionError();
    }
    return node;
  }

  /**
   * Clone this node.  The clone has no user data.
   *
   * @return the clone
   * @throws java.lang.CloneNotSupportedException if the native clone could not be created
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Every ExceptionGarveren, including the not-alive one from thisPeer(), is reported as
    // CloneNotSupportedException, the only checked exception clone() declares.
    try {
      // This call is inserted to throw an exception when the java wrapper of the node is
      // not attached to a native node.
      long templ = thisPeer();
      // super.clone() copies every field. nodePeer is replaced and userData cleared below, but
      // GUINode stays shared with the original.
      Node returnValue = (Node) super.clone();
      returnValue.userData = null;
      // The copy is passed together with the template peer; zero means the native clone failed.
      if ((returnValue.nodePeer = HAPI.nativeHAPI.hNodeClone(returnValue, templ)) == 0) {
        ExceptionGarveren.throwException();
      }
      assert returnValue.nodePeer != 0;
      return (returnValue);
    } catch (ExceptionGarveren exception) {
      throw new CloneNotSupportedException(exception.toString());
    }
  }

  /**
   *
   * Add <CODE>parent</CODE> as a parent of this node.
   *
   * @param  parent the parent node
   * @exception  COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  public void addParent(Node parent) throws ExceptionGarveren {
    // Both peers are obtained before the native call, so a dead node or a null or dead parent
    // throws before anything changes. The native status code then becomes an exception.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeAddParent(thisPeer(), getNodePeer(parent)));
  }

  /**
   *
   * Reverse the direction of the edge between this node and
   * <CODE>child</CODE>.
   *
   * @param  child the child node
   * @exception  COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  public void reverseEdge(Node child) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeReverseEdge(thisPeer(), getNodePeer(child)));
  }

  /**
   *
   * Remove a node as a parent.
   *
   * @param parent the parent node
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public void removeParent(Node parent) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeRemoveParent(thisPeer(), getNodePeer(parent)));
  }

  /**
   * Switch a parent of this node for a new parent.
   *
   * @param oldParent the old parent of the node
   * @param newParent the new parent of the node
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public void switchParent(Node oldParent, Node newParent) throws ExceptionGarveren {
    // Both parents are checked for null and liveness before the native call; the old one is
    // checked first.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSwitchParent(thisPeer(), getNodePeer(oldParent), getNodePeer(newParent)));
  }

  /**
   * Get the category of this node.
   *
   * @return the category of the node
   */
  public abstract NetworkModel.Category getCategory();

  /**
   *
   * Retrieve the kind of the this node
   *
   * @return the kind of the this node
   */
  public abstract NetworkModel.Kind getKind();

  /**
   *
   * Get the label of this node.
   *
   * @return the label of the node
   */
  public String getLabel() throws ExceptionGarveren {
    return ExceptionGarveren.check(HAPI.nativeHAPI.hNodeGetLabel(thisPeer()));
  }

  /**
   *
   * Get the name of this node.
   *
   * @return the name of the node
   */
  public String getName() throws ExceptionGarveren {
    return ExceptionGarveren.check(HAPI.nativeHAPI.hNodeGetName(thisPeer()));
  }

  /**
   *
   * Get the junction tree of this node.
   *
   * @exception  COM.garveren.HAPI.ExceptionObjectNotAlive  the node is no longer alive.
   * @exception  COM.garveren.HAPI.ExceptionGarveren  the junction tree does not exist.
   * @return the junction tree of the node
   */
  public JunctionTree getJunctionTree() throws ExceptionGarveren {
    return JunctionTree.convert(HAPI.nativeHAPI.hNodeGetJunctionTree(thisPeer()));
  }

  /**
   *
   * Get the parents of this node.
   *
   * @return the parents of the node
   */
  public NodeList getParents() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hNodeGetParents(thisPeer()));
  }

  /**
   * Get the children of this node.
   *
   * @return the children of the node
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public NodeList getChildren() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hNodeGetChildren(thisPeer()));
  }

  /**
   *
   * Get the position of this node.
   *
   * @return the position of the node
   */
  public Point2D getPosition() throws ExceptionGarveren {
    int x, y;

    // y is preset because the short-circuit skips its assignment when x already failed. Either
    // coordinate equal to -1 is taken as an error marker. nodePeer is read directly for y because
    // thisPeer() has already checked it. Native (120, 45) gives Point2D.Double(120.0, 45.0).
    y = 0;
    if (((x = HAPI.nativeHAPI.hNodeGetXCoordinate(thisPeer())) == -1)
        || ((y = HAPI.nativeHAPI.hNodeGetYCoordinate(nodePeer)) == -1)) {
      ExceptionGarveren.throwException();
    }
    return new Point2D.Double(x, y);
  }

  /**
   *
   * Get the user data of this node.
   *
   * @return the user data of the node
   */
  public Object getUserData() {
    return userData;
  }

  /**
   *
   * Ascertain if evidence has been entered for a node.
   *
   * @return true if an evidence has been entered for the node.
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public boolean evidenceIsEntered() throws ExceptionGarveren {
    // The boolean result cannot signal failure, so the native error state is checked explicitly
    // after the call. The other boolean and double getters here follow the same pattern.
    boolean returnValue = HAPI.nativeHAPI.hNodeEvidenceIsEntered(thisPeer());
    ExceptionGarveren.throwException();
    return returnValue;
  }

  /**
   *
   * Ascertain if evidence has been propagated.
   *
   * @return true if an evidence for the node has been propagated.
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public boolean evidenceIsPropagated() throws ExceptionGarveren {
    boolean returnValue = HAPI.nativeHAPI.hNodeEvidenceIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return returnValue;
  }

  /**
   *
   * Ascertain if a likelihood has been entered for a node.
   *
   * @exception  COM.garveren.HAPI.ExceptionGarveren  something is wrong with the node or its model
   *
   * @return true if an likelihood has been entered for the node.
   */
  public boolean likelihoodIsEntered() throws ExceptionGarveren {
    boolean returnValue = HAPI.nativeHAPI.hNodeLikelihoodIsEntered(thisPeer());
    ExceptionGarveren.throwException();
    return returnValue;
  }

  /**
   * Returns the native likelihood-propagated flag, with the same separate error check.
   */
  public boolean likelihoodIsPropagated() throws ExceptionGarveren {
    boolean returnValue = HAPI.nativeHAPI.hNodeLikelihoodIsPropagated(thisPeer());
    ExceptionGarveren.throwException();
    return returnValue;
  }

  /**
   * Returns the native evidence-to-propagate flag; the boolean cannot carry failure, so the error
   * state is checked afterwards.
   */
  public boolean evidenceToPropagate() throws ExceptionGarveren {
    boolean returnValue = HAPI.nativeHAPI.hNodeEvidenceToPropagate(thisPeer());
    ExceptionGarveren.throwException();
    return returnValue;
  }

  /*
   * Get the value of the named attribute attached to the node.    Any
   * node can have attached attribute/value pairs.  It is up to the
   * client application to define names and intended use for any
   * attribute.  <P>
   *
   * @param name the name of the attribute
   * @return the value of the named attribute
   */
  public String getAttribute(String name) throws ExceptionGarveren {
    return ExceptionGarveren.check(HAPI.nativeHAPI.hNodeGetAttribute(thisPeer(), name));
  }

  /**
   *
   * Set the named attribute to be the given value.   Any
   * node can have attached attribute/value pairs.  It is up to the
   * client application to define names and intended use for any
   * attribute.
   *
   * @param  name the name of the attribute
   * @param  value the new value of the attribute
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public void setAttribute(String name,
      String value) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetAttribute(thisPeer(), name, value));
  }

  /**
   * Builds a new list by walking the native attribute chain from its first entry.
   */
  public ArrayList<Attribute> getAttributes() throws ExceptionGarveren {
    return Attribute.createAttributeList(HAPI.nativeHAPI.hNodeGetFirstAttribute(thisPeer()));
  }

  /**
   * Sets the pairs in list order, so with a duplicate key the later value is applied last. Only
   * the listed names are touched. A failure stops the loop with earlier pairs already applied.
   */
  public void setAttributes(ArrayList<Attribute> attributes) throws ExceptionGarveren {
    // Liveness is checked before the null check, so a dead node reports not-alive even when the
    // list is null.
    long peer = thisPeer();
    if (attributes == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    for (ListIterator<Attribute> itt = attributes.listIterator(); itt.hasNext();) {
      Attribute attribute = itt.next();
      // A null element throws NullPointerException here, after the preceding pairs were set.
      ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetAttribute(peer, attribute.getKey(), attribute.getValue()));
    }
  }

  /**
   * Delete the native node.
   *
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public void delete() throws ExceptionGarveren {

    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeDelete(thisPeer()));
    // isAlive() reads only nodePeer, so this holds only if the native delete resets this wrapper's
    // peer to 0.
    assert !isAlive();
  }

  /**
   * Check whether this node is alive.
   *
   * @return true if the node is attached to a native node
   */
  public boolean isAlive() {
    // Alive means exactly that nodePeer is non-zero.
    return (nodePeer != 0);
  }

  /* The following methods are protected to make sure that nobody can
   * get direct access to the native data
   */
  /**
   * Get the actual peer to the native counterpart.
   *
   * @return the native peer
   * @throws COM.garveren.HAPI.ExceptionObjectNotAlive
   */
  protected final long thisPeer() throws ExceptionObjectNotAlive {
    // Every native call goes through this guard, so a detached or deleted wrapper throws instead
    // of passing 0 to native code.
    if (nodePeer == 0) {
      throw new ExceptionObjectNotAlive();
    }
    return nodePeer;
  }

  /* This method should be used by subclass, bacause it provides null protection */
  protected static final long getNodePeer(Node node) throws ExceptionGarveren {
    // A null argument gives ExceptionUsage; a dead argument gives ExceptionObjectNotAlive from
    // thisPeer().
    if (node == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    return node.thisPeer();
  }

  /*
   * The pointer to the native node object that holds the
   * node data.
   *
   */
  protected long nodePeer = 0;

  /**
   *
   * Set the label of this node.
   *
   * @exception  COM.garveren.HAPI.ExceptionGarveren  error setting the label
   *
   * @param  label the new label
   */
  public void setLabel(String label) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetLabel(thisPeer(), label));
  }

  /**
   *
   * Set the name of this node.
   *
   * @param name the new name
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public void setName(String name) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetName(thisPeer(), name));
  }

  public void setPosition(Point2D position) throws ExceptionGarveren {

    // The null check precedes thisPeer(), so a null position on a dead node reports the usage
    // error.
    if (position == null) {
      throw new ExceptionUsage("Argument is 'null'");
    }
    // The int casts truncate toward zero, so (12.9, -3.7) is stored as (12, -3).
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetPosition(thisPeer(), (int) position.getX(), (int) position.getY()));
  }

  /**
   * Set the user data of this node.
   *
   * @param userData the new user data
   */
  public void setUserData(Object userData) {
    this.userData = userData;
  }

  /*
   * Get the table of this node.
   *
   * @return the table of this node
   *
   */
  public Table getTable() throws ExceptionGarveren {
    return Table.convert(HAPI.nativeHAPI.hNodeGetTable(thisPeer()));
  }

  /**
   * Get the model of this node.
   *
   * @return the model of the node
   */
  public Model getModel() throws ExceptionGarveren {
    long modelPeer = HAPI.nativeHAPI.hNodeGetModel(thisPeer());

    // A zero model peer raises the pending error; if none is pending, null is returned.
    if (modelPeer == 0) {
      ExceptionGarveren.throwException();
      return null;
    }
    // The wrapper registered on the native model is reused; a new Model wrapper is built only when
    // there is none.
    Model model = (Model) HAPI.nativeHAPI.hModelGetBackpointer(modelPeer);

    return model != null ? model : new Model(modelPeer);
  }

  /**
   * Get the home domain or class of this node.
   *
   * @return the home of the node
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public NetworkModel getHome() throws ExceptionGarveren {
    long peer = thisPeer();
    // A registered wrapper for the home is preferred. Otherwise a new wrapper is built, trying
    // domain before class, and a node with neither raises ExceptionError.
    NetworkModel home = (NetworkModel) HAPI.nativeHAPI.hNodeGetHomeBackpointer(peer);
    if (home != null) {
      return home;
    }
    long homePeer = HAPI.nativeHAPI.hNodeGetHomeDomain(peer);
    if (homePeer != 0) {
      return new Domain(homePeer);
    }
    homePeer = HAPI.nativeHAPI.hNodeGetHomeClass(peer);
    if (homePeer != 0) {
      return new Class(homePeer);
    }
    throw new ExceptionError();
  }

  /**
   * Get the class of this node.
   *
   * @return the home class, or null if the home is not a class
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public Class getHomeClass() throws ExceptionGarveren {
    NetworkModel home = getHome();
    // Null when the home is a domain; exceptions from getHome() propagate.
    return home instanceof Class ? (Class) home : null;
  }

  /**
   * Get the home domain of this node.
   *
   * @return the home domain, or null if the home is not a domain
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public Domain getHomeDomain() throws ExceptionGarveren {
    NetworkModel home = getHome();
    return home instanceof Domain ? (Domain) home : null;
  }

  /**
   *
   * Set an edge constraint on an edge from this node to <CODE>child</CODE>.
   *
   * @param  child the child node
   * @param  constraint the constraint
   * @exception  COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  public void setEdgeConstraint(Node child, NetworkModel.Constraint constraint) throws ExceptionGarveren {
    // The constraint is checked before either node, so a null constraint is reported even if the
    // node or child is also invalid.
    if (constraint == null) {
      throw new ExceptionUsage("Argument 'constraint' is 'null'");
    }
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeSetEdgeConstraint(thisPeer(),
        getNodePeer(child), constraint.value));
  }

  /**
   *
   * Get the edge constraint for the edge from this node to the
   * <CODE>child</CODE>  node.
   *
   * @param  child the child node
   * @return the edge constraint
   * @exception  COM.garveren.HAPI.ExceptionUsage  unacceptable arguments
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  public NetworkModel.Constraint getEdgeConstraint(Node child) throws ExceptionGarveren {
    // Each native code maps to one constant; an unknown code raises the pending error or, failing
    // that, ExceptionError.
    switch (HAPI.nativeHAPI.hNodeGetEdgeConstraint(thisPeer(), getNodePeer(child))) {
    case 100:
      return NetworkModel.H_CONSTRAINT_NONE;
    case 101:
      return NetworkModel.H_CONSTRAINT_EDGE_REQUIRED;
    case 104:
      return NetworkModel.H_CONSTRAINT_EDGE_FORBIDDEN;
    case 102:
      return NetworkModel.H_CONSTRAINT_FORWARD_EDGE_REQUIRED;
    case 103:
      return NetworkModel.H_CONSTRAINT_BACKWARD_EDGE_REQUIRED;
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
   *
   * Gets the master node of this node.
   * If the node has no master, null is returned.
   *
   * @return the master node, or null
   * @exception  COM.garveren.HAPI.ExceptionGarveren  other error
   */
  public Node getMaster() throws ExceptionGarveren {
    long peer = HAPI.nativeHAPI.hNodeGetMaster(thisPeer());
    // Here zero means "no master", not failure. It returns null rather than going through
    // convert(), which treats zero as an error.
    return peer == 0 ? null : Node.convert(peer);
  }

  /**
   *
   * Get the instance node of this node.
   *
   * @return the instance node
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public Node getInstance() throws ExceptionGarveren {
    // Unlike getMaster(), zero is passed straight to convert() and becomes an exception rather
    // than null.
    return Node.convert(HAPI.nativeHAPI.hNodeGetInstance(thisPeer()));
  }

  /**
   *
   * Put the node in the outputs list of the home class.
   *
   * @exception  COM.garveren.HAPI.ExceptionGarveren  error
   */
  public void addToOutputs() throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeAddToOutputs(thisPeer()));
  }

  /**
   *
   * Remove the node from the  outputs list of the home class.
   *
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public void removeFromOutputs() throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeRemoveFromOutputs(thisPeer()));
  }

  /**
   *
   * Put the node in the inputs list of the home class.
   *
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public void addToInputs() throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeAddToInputs(thisPeer()));
  }

  /**
   *
   * Remove the node from the inputs list of the home class.
   *
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public void removeFromInputs() throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeRemoveFromInputs(thisPeer()));
  }

  /**
   *
   * Get the source of the node, or null if there is none.
   *
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public NodeList getSource() throws ExceptionGarveren {
    Object[] obj = HAPI.nativeHAPI.hNodeGetSource(thisPeer());
    // A null array from the native side means no source and gives null.
    return obj == null ? null : NodeList.build(obj);
  }

  /**
   *
   * Create a temporal clone of the node.
   *
   * @return the temporal clone
   * @throws COM.garveren.HAPI.ExceptionGarveren  the clone could not be constructed
   */
  public Node createTemporalClone() throws ExceptionGarveren {
    // Passing true makes create() request a native temporal clone, so the result wraps a new
    // native node, not this one.
    return create(thisPeer(), true);
  }

  /**
   * Get the temporal clone of a node.
   *
   * @return the temporal clone, or null if there is none
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public Node getTemporalClone() throws ExceptionGarveren {
    long clone = HAPI.nativeHAPI.hNodeGetTemporalClone(thisPeer());
    // Zero means no temporal clone and gives null instead of an error.
    return clone == 0 ? null : convert(clone);
  }

  /**
   *
   * Get the temporal master of a node.
   *
   * @return the temporal master, or null if there is none
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public Node getTemporalMaster() throws ExceptionGarveren {
    long master = HAPI.nativeHAPI.hNodeGetTemporalMaster(thisPeer());
    return master == 0 ? null : convert(master);
  }

  /*
   * GUI object associated with this node.
   */
  private Object GUINode = null;

  /**
   * An application-side slot the native layer never sees; clone() copies this reference.
   */
  public Object getGUINode() {
    return GUINode;
  }

  public void setGUINode(Object value) {
    GUINode = value;
  }

  /**
   * Get the ancestors of a node.
   *
   * @return the ancestors of the node
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public NodeList getAncestors() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hNodeGetAncestors(thisPeer()));
  }

  /**
   * Get the descendands of a node.
   *
   * @return the descendants of the node
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public NodeList getDescendants() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hNodeGetDescendants(thisPeer()));
  }

  /**
   * Get the moral neighbors of a node.
   *
   * @return the moral neighbors of the node
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public NodeList getMoralNeighbors() throws ExceptionGarveren {
    return new NodeList(HAPI.nativeHAPI.hNodeGetMoralNeighbors(thisPeer()));
  }

  /**
   *
   * Report beliefs for this node.  The argument is not used.
   *
   * @param  child a child node
   * @exception  COM.garveren.HAPI.ExceptionGarveren  error
   */
  public void reportBeliefs(Node child) throws ExceptionGarveren {
    // child is ignored and only this node's peer is passed, so even a null child is accepted.
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeReportBeliefs(thisPeer()));
  }

  /**
   * Get the Data Independency Fitness Function given an Input Node.
   *
   * @param input the input node.
   * @return the dependency of this node on the input node.
   * @throws ExceptionGarveren
   */
  public double getDataIndependency(Node input) throws ExceptionGarveren {
    // getNodePeer() runs before the native call, so a null input throws ExceptionUsage. The double
    // result cannot carry failure, hence the explicit check.
    double returnValue = HAPI.nativeHAPI.hNodeGetDataIndependency(thisPeer(), Node.getNodePeer(input));
    ExceptionGarveren.throwException();
    return returnValue;
  }

  /*
   * Get the parents of this node in a partially directed graph.
   *
   * @return the parents of this node in a partially directed graph.
   * @throws COM.garveren.HAPI.ExceptionGarveren if the list could not be obtained.
   */
  public NodeList getPdagParents() throws ExceptionGarveren {
    // The finally block deletes the native list whether or not the NodeList was built, so the
    // NodeList must not depend on it afterwards.
    long list = HAPI.nativeHAPI.hNodeGetPdagParents(thisPeer());
    if (list == 0) {
      ExceptionGarveren.throwException();
    }
    try {
      return new NodeList(list);
    } finally {
      HAPI.nativeHAPI.hListDelete(list);
    }
  }

  /**
   * Get the neigbbors of a node in a partially directed graph.
   *
   * @return the neighbors of a node.
   * @throws COM.garveren.HAPI.ExceptionGarveren if the list could not be obtained.
   */
  public NodeList getPdagNeighbors() throws ExceptionGarveren {
    // The returned list is handled the same way as in getPdagParents().
    long list = HAPI.nativeHAPI.hNodeGetPdagNeighbors(thisPeer());
    if (list == 0) {
      ExceptionGarveren.throwException();
    }
    try {
      return new NodeList(list);
    } finally {
      HAPI.nativeHAPI.hListDelete(list);
    }
  }

  /**
   * Add a node as a parent in a partially directed graph.
   *
   * @param parent the parent node to add.
   * @throws COM.garveren.HAPI.ExceptionGarveren if the parent could not be added.
   */
  public void addPdagParent(Node parent) throws ExceptionGarveren {
    ExceptionGarveren.throwException(HAPI.nativeHAPI.hNodeAddPdagParent(thisPeer(), Node.getNodePeer(parent)));
  }

  /**
   *
   * Tell whether the node has a table.
   *
   * @return true if the node has a table.
   * @throws COM.garveren.HAPI.ExceptionGarveren
   */
  public boolean hasTable() throws ExceptionGarveren {
    boolean returnValue = HAPI.nativeHAPI.hNodeHasTable(thisPeer());
    ExceptionGarveren.throwException();
    return returnValue;
  }
}
