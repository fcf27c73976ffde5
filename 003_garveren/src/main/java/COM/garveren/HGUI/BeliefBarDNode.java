/*
 * Builds the belief bar tree entry for one discrete network node. The constructor takes its title
 * and group colour, adds one BeliefBarD child per state holding that state's belief, and picks a
 * painter by node kind. When decision or utility nodes make the domain a LIMID, each state child
 * also gets an expected utility, and maxValue holds the largest absolute one; update() refreshes
 * beliefs and utilities from the domain. transferTableToClass copies the working node's tables
 * back onto the original node.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Table;

import java.awt.Color;

import javax.swing.tree.TreePath;

// ---------------------------------------------------------------------
// BeliefBarDNode
// ---------------------------------------------------------------------
 
/**
   Discrete node object in a belief bar tree, which is a node
   (though a tree node) supporting drawing in a belief bar tree.
   @see BeliefBarNode
*/
 
class BeliefBarDNode extends BeliefBarNode
{
    /** Maximum absolute expected utility of the states.*/
    double maxValue = Double.MIN_VALUE;

    /**
     * True when the domain has decision or utility nodes, unless HR_Monitor_Chance_Utility turns
     * it off for a chance or function node; it decides whether state children carry expected
     * utilities.
     */
    boolean isLIMIDs;

    /**
     * Bar colour index 5; updateColors reloads it whenever preferences change.
     */
    public Color utilityColor;

    /**
      Returns <code>COM.garveren.HAPI.DiscreteNode</code> representation.
      @return <code>Node</code>.
    */
 
    public COM.garveren.HAPI.DiscreteNode getNode ()
    {
        // The constructor always stores a DiscreteNode here, so the cast holds for nodes built by
        // it.
        return (COM.garveren.HAPI.DiscreteNode) node;
    } // getNode ()

    /**
     * Title, group attributes and the target tables of transferTableToClass come from this node,
     * while beliefs and utilities come from node.
     */
    public COM.garveren.HAPI.DiscreteNode getOriginalNode ()
    {
        return (COM.garveren.HAPI.DiscreteNode) originalNode;
    } // getOriginalNode ()

    /**
      Creates a new belief bar discrete node, setting up the tree relations
      (and children).
    */
 
    public BeliefBarDNode (COM.garveren.HAPI.DiscreteNode n,
			   COM.garveren.HAPI.DiscreteNode originalNode,
                           String             theText,
                           Preferences        thePrefs)
        throws ExceptionGarveren
    {
        super ();

        int       noOfStates;

        // Setup variables
 
        preferences = thePrefs;
        // Index 0 is the plain fill the painters use when there is no evidence and nothing left to
        // propagate.
        color       = preferences.barColors.get (0);
	utilityColor = preferences.barColors.get (5);
        domain = n.getHomeDomain ();
	this.originalNode = originalNode;

        // A null text falls back to the original node's title.
        if (theText == null) {
            name    = GarverenGUIUtils.getNodeTitle (originalNode);
        } else {
            name    = theText;
        }

        node    = n;

	NetworkModel home = originalNode.getHome();
	// Group
	String groupIndexString = originalNode.getAttribute("HR_Grp");
	// HR_Grp is a group index i, and the two characters at positions 2i and 2i+1 of
	// HR_Groups_GroupColors are read as a decimal colour index; for example, i = 3 reads
	// characters 6 and 7.
	if(groupIndexString != null && groupIndexString.length() > 0) {
	    String groupColors = home.getAttribute("HR_Groups_GroupColors");
	    int groupIndex =                   Integer.parseInt(groupIndexString);
	    groupColor = GarverenGUIColor.index2color(Integer.parseInt(groupColors.substring(groupIndex*2, groupIndex*2+2),10));
	} else {
	    groupColor = null;
	}

	GarverenGUIFrame mainFrame = Garveren.mainFrame;
	GarverenNetworkFrame networkFrame =
	    GarverenGUIFrame.getNetworkFrame(home);
	
	Node networkNode = null;
	if(networkFrame != null) {
	    networkNode = 
		networkFrame.networkPanel.
		getNode(originalNode.getName());
	}

	// If the open network panel shows this node, its colour wins: the panel fill colour when the
	// node is in a group (index 0 or more), otherwise no swatch.
	if(networkNode != null) {
	    groupColor = networkNode.getGroupIndex() >= 0 ? networkNode.fillColor : null;
	}

	// Limid
	isLIMIDs = domain.getNumberOfDecisionNodes() > 0 || 
	           domain.getNumberOfUtilityNodes() > 0;

	String monitorChanceUtility = home.getAttribute("HR_Monitor_Chance_Utility");
	if((node instanceof COM.garveren.HAPI.DiscreteChanceNode ||
	    node instanceof COM.garveren.HAPI.DiscreteFunctionNode) &&
	   monitorChanceUtility != null &&
	   monitorChanceUtility.length() > 0                                ) {
	    // A value of 1 keeps the domain-wide setting; any other non-empty value hides utilities
	    // for chance and function nodes.
	    isLIMIDs = Integer.parseInt(monitorChanceUtility) == 1 ?  isLIMIDs : false;
	}

	if(isLIMIDs) {
	    // Add state bars with expected utilities

	    noOfStates = n.getNumberOfStates ();	

	    for (int state = 0; state < noOfStates; state++) {
		double utility = n.getExpectedUtility(state);
		add (new BeliefBarD(this, 
				    GarverenGUIUtils.getNodeStateLabel (n, state), 
				    n.getBelief (state),
				    utility,
				    state,
				    true));
		// Because it starts at Double.MIN_VALUE, maxValue stays positive; utilities of -4 and 2
		// give 4.
		maxValue = Math.max(maxValue, 
				    Math.abs(utility));
	    }
	} else {
	    // Add state bars

	    noOfStates = n.getNumberOfStates ();

	    for (int state = 0; state < noOfStates; state++) {
		add (new BeliefBarD(this, 
				    GarverenGUIUtils.getNodeStateLabel (n, state), 
				    n.getBelief (state),
				    0.0,
				    state,
				    false));
	    }
	}

        // Create painter

	if(n instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
            // Decision nodes get the rectangle painter, chance nodes the oval one, and any other
            // discrete node the hexagon one.
            painter = new BeliefBarDDNodePainter (this);
	} else if(n instanceof COM.garveren.HAPI.DiscreteChanceNode) {
            painter = new BeliefBarDCNodePainter (this);
	} else {
            painter = new BeliefBarDFNodePainter (this);
	}
    } // BeliefBarDNode ()
	
	
    /**
      Returns true if at most one state has a positive finding entered.
    */

    boolean possibleEvidence ()
    {
        int number = 0;

	try {
	    COM.garveren.HAPI.DiscreteNode nn = getNode ();

	    for (int state = 0, noOfStates = nn.getNumberOfStates (); state < noOfStates; state++) {
		// A positive entered finding counts its state; if the node throws, the count so far is
		// kept.
		if (nn.getEnteredFinding (state) > 0) {
		    number++;
		}
	    }
	} catch (Exception e) { }

	// Zero or one state with a finding returns true.
	return number <= 1;
    } // possibleEvidence ()
	

    public void updateColors () {
	super.updateColors();
	// The base colours are refreshed first, then the utility colour is read again from index 5.
	utilityColor = preferences.barColors.get (5);
    } // updateColors ()



    /**
      Updates the state nodes, which in turn update their
      belief bars. Also calculates max expected utility.
    */

    public void  update ()
    {
        try {
            // Reset so that maxValue covers only this pass.
            maxValue = Double.MIN_VALUE;

	    COM.garveren.HAPI.DiscreteNode nn = getNode ();
	    
	    for (int i = 0, noOfStates = nn.getNumberOfStates (); i < noOfStates; i ++) {
		// Child i is assumed to be the bar for state i, the order in which the constructor added
		// them.
		BeliefBarD bbd = (BeliefBarD) getChildAt (i);

		bbd.updateBelief(Function.getBelief(0.0, nn, bbd.state));

		if (isLIMIDs) {
		    domain.evidenceToPropagate();
		    domain.evidenceToPropagate();
		    boolean equilibrium_max = domain.equilibriumIs (Domain. H_EQUILIBRIUM_MAX);

                    // Make sure domain doesn't have max
                    
		    assert !equilibrium_max : "Domain.equilibriumIs(Domain.H_EQUILIBRIUM_MAX) not possible in LIMID";
		    
		    boolean equilibrium_sum = domain.equilibriumIs (Domain.H_EQUILIBRIUM_SUM);
		    
		    // A sum propagation in normal evidence mode runs only when the domain is not yet in
		    // sum equilibrium, so the expected utilities read below match the current evidence;
		    // after the first state this check normally skips the propagation.
		    if (!equilibrium_sum) {
			// incremental propagation
			domain.propagate (Domain.H_EQUILIBRIUM_SUM,
					  Domain.H_EVIDENCE_MODE_NORMAL);
		    }

		    double expectedUtility = nn.getExpectedUtility(bbd.state);
		    
		    maxValue = Math.max (maxValue, Math.abs(expectedUtility));
		    
		    bbd.updateUtility(expectedUtility);
		}
	    }
	} catch (Exception e) {
	    // Any failure is reported here, and states after the failing one keep their old values.
	    new GarverenGUIError(e);
	}
    } // update ()


    public void setSelectedNode (COM.garveren.HAPI.Node n, BeliefBarTree t)
    {
        // On a match this node becomes the tree's selection and its own path is selected;
        // otherwise the search is passed to each state child.
        if (node == n) {
            t.selected =  this;
            t.setSelectionPath (new TreePath (((BeliefBarNodePainter) painter).getOwner ().getPath ()));
        } else {
            int noOfStates = getChildCount ();

            for (int state = 0; state < noOfStates; state++) {
                ((BeliefBarNode) getChildAt (state)).setSelectedNode (n, t);
            }
        }
    } // setSelectedNode ()

    public void transferTableToClass() {
	try {
	    COM.garveren.HAPI.DiscreteNode nn = getNode();
	    COM.garveren.HAPI.DiscreteNode originalNN = getOriginalNode();

	    // Nothing is copied if either node is no longer alive.
	    if(!nn.isAlive() ||
	       !originalNN.isAlive()) {
		return;
	    } 

	    Table table         = originalNN.getTable();
	    Table copy          = nn        .getTable();

	    // The copy happens only when the two tables are the same size; for chance nodes the
	    // experience and fading tables are also copied when the working node has them.
	    if(table.getSize() == copy.getSize()) {
		table.update(copy);
		
		if(nn instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		    // experience table - copy
		    if(((COM.garveren.HAPI.DiscreteChanceNode)nn).hasExperienceTable()) {
			((COM.garveren.HAPI.DiscreteChanceNode)originalNN).getExperienceTable().update(((COM.garveren.HAPI.DiscreteChanceNode)nn).getExperienceTable());
		    }

		    // fading table - copy
		    if(((COM.garveren.HAPI.DiscreteChanceNode)nn).hasFadingTable()) {
			((COM.garveren.HAPI.DiscreteChanceNode)originalNN).getFadingTable().update(((COM.garveren.HAPI.DiscreteChanceNode)nn).getFadingTable());
		    }
		}
	    } 
	} catch (Exception e) {
	    new GarverenGUIError(e);
	}
    }

    /**
      Determines if evidense is entered anywhere.
      @return True if evidence is entered.
    */

    protected boolean containsEvidence ()
	throws ExceptionGarveren
    {
        // Asks this node directly, unlike the compound node, which asks its children.
        return node.evidenceIsEntered();
    } // containsEvidence ()

    /**
      Determines if likelihood is entered anywhere.
      @return True if likelihood is entered.
    */

    protected boolean containsLikelihood ()
	throws ExceptionGarveren
    {
        return node.likelihoodIsEntered();
    } // containsLikelihood ()

    /**
      Returns a string representation of this
      <code>Node</code>.
      @return A <code>String</code> representation.
    */

    public String toString ()
    {
        // Labels come from GarverenGUIConstants, one field per line.
        return GarverenGUIConstants.get ("str_name_") + name + "\n" +
               GarverenGUIConstants.get ("str_selected_")  + painter.selected + "\n" +
               GarverenGUIConstants.get ("str_node_") + node + "\n" +
               GarverenGUIConstants.get ("str_domain_")+ domain + "\n";
    } // toString ()
} // BeliefBarDNode
