package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/*******************************************************************
 * UncertainEdge implements a directed uncertain edge in an ambiguous
 * region.  All enumerated types belonging to this class are located
 * locally in the class file. Enums that are declared outside of
 * the class are generally also needed as local enums and will thus
 * have a nested class in the current class.  It is thus recommended
 * that they are declared in the local class.
 *******************************************************************/

public class UncertainEdge {
    protected long uncertainEdgePeer; // An index into the native environment.
 
    protected AmbiguousRegion belongsTo;
    protected Node x;
    protected Node y;
    
    protected UncertainEdge(AmbiguousRegion region, Node x, Node y, 
			    long peer) throws ExceptionGarveren {
	// A zero peer means the native edge was not created. The error check raises that failure.
	if (peer == 0) {
	  ExceptionGarveren.throwException();
	}

	/* No reference should exist to nodes that are not alive. */
	{
	  // All three must be alive before any field is set, so no edge ever refers to a dead region
	  // or node.
	  if (!region.isAlive() ||
	      !x.isAlive() ||
	      !y.isAlive()) {
	    throw new ExceptionArgumentNotAlive();
	  }
	}

	// isAlive depends only on the peer, so the edge reads as not alive until the peer is assigned
	// below.
	this.uncertainEdgePeer = 0; // Unitialized.
	
	// The assignment will complete the construction of the class.
	this.belongsTo = region;
	// From this point on, isAlive returns true.
	this.uncertainEdgePeer = peer;
	this.x = x;
	this.y = y;
    }
  
    /*******************************************************************
     * getFirstNode returns the first node of an edge
     * @return the first (i.e. source) node for this edge.
     * @see #getSecondNode
     * {@garveren.include Exceptions+}
     *******************************************************************/
    
    public Node getFirstNode() throws ExceptionObjectNotAlive {
	// Only the edge's own liveness is checked; x is returned as stored.
	if (isAlive()) {
	    return x;
	} else {
	    throw new ExceptionObjectNotAlive();
	}
    }

    /*******************************************************************
     * getSecondNode returns the second node of an edge
     * @return the second (i.e. destination) for this node.
     * @see #getFirstNode
     * {@garveren.include Exceptions+}
     *******************************************************************/
   
    public Node getSecondNode() throws ExceptionObjectNotAlive {
	// As with getFirstNode, only the edge's liveness is checked before y is returned.
	if (isAlive()) {
	    return y;
	} else {
	    throw new ExceptionObjectNotAlive();
	}
    }

    /**
      An edge decision is either to include or to exclude an
      uncertain edge in the next ambiguous region. For a manual
      decision either <code>UncertainEdge.H_EDGE_DECISION_INCLUDE</code>
      or <code>UncertainEdge.H_EDGE_DECISION_EXCLUDE</code>
      must be used.
      
    */

    public static class EdgeDecision {
	/**
	 * The native code for this decision, passed unchanged to the native call.
	 */
	protected final int value;
      
	// Prevent creation of foreign elements of this type.
	protected EdgeDecision(int value) {
	    // The constructor is protected, so code outside the package and subclasses can use only
	    // the two constants below.
	    this.value = value;
	}
    };


    /**
       Include the uncertain edge in the next ambiguous region.
    */
    
    public static final EdgeDecision H_EDGE_DECISION_INCLUDE =
        new EdgeDecision(100);

    /**
       Exclude the uncertain edge in the next ambiguous region.
    */

    public static final EdgeDecision H_EDGE_DECISION_EXCLUDE =
        new EdgeDecision(101);
    
    /*******************************************************************
     * Decide whether or not to include this uncertain edge in the next
     * ambiguous region.
     *
     * Overrides the default decision mechanism.  An uncertain edge
     * should be decided manually only when manual triangulation of the
     * ambiguous region is selected.  Manual decision of an
     * uncertain edge is only effective immediately before the ambiguous
     * region is "fixed", which occurs automatically upon entering the
     * first piece of evidence into the uncertain domain.
     *
     * @param decision One of
     * <code>UncertainEdge.H_EDGE_DECISION_INCLUDE</code> and
     * <code>UncertainEdge.H_EDGE_DECISION_EXCLUDE</code>.
     * {@garveren.include Exceptions+}
     *******************************************************************/

    public void manualDecision(EdgeDecision decision) throws ExceptionGarveren {
	// Liveness is checked first, so a dead edge fails with ExceptionObjectNotAlive even when
	// decision is null.
	if (!isAlive()) {
	    throw new ExceptionObjectNotAlive();
	}
	/* Reject a missing decision. */
	if (decision == null) {
	    throw new ExceptionUsage("Argument 'decision' is 'null'");
	}

	ExceptionGarveren.throwException(
	    HAPI.nativeHAPI.hUncertainEdgeManualDecision(uncertainEdgePeer, 
									    decision.value)); // Native conversion takes place here.

	// Runs only when throwException returns, so the region's edge list is updated after the native
	// call.
	belongsTo.updateEdgeList();
    }

    /**
     * Test if this object is still alive.  Once another object has 
     * referred to this object this state will be propagated.
     */
   
    public boolean isAlive() {
	return uncertainEdgePeer != 0;
    }

    /**
     * Clearing the peer makes isAlive false, so both node getters throw from then on. Nothing
     * native is released here.
     */
    protected void setNotAlive() {
	uncertainEdgePeer = 0;
    }
}
