package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.util.Enumeration;
import java.util.LinkedList;

// ---------------------------------------------------------------------
// BeliefBarCompNode
// ---------------------------------------------------------------------
 
/**
   Compound Node object in a belief bar tree,
   which is a node (though a tree node) supporting
   drawing in a belief bar tree.
   @see BeliefBarNode
*/
 
class BeliefBarCompNode extends BeliefBarNode
{
    /**
     * getOriginalNode returns this instance node.
     */
    public COM.garveren.HAPI.InstanceNode instanceNode;
    public String instanceNodeName;

    /**
      Creates a new belief bar tree compound node for an instance node.
    */

    public BeliefBarCompNode (COM.garveren.HAPI.InstanceNode originalNodeInput,
                              String        theText,
                              Domain        theDomain,
                              Preferences   thePrefs,
                              LinkedList<Node> theTree)
	      throws ExceptionGarveren
    {
        super();

        // Setup variables
        preferences = thePrefs;
        domain      = theDomain;
        color       = Color.white;
        instanceNode = originalNodeInput;
        instanceNodeName = originalNodeInput.getName();
	name  = originalNodeInput.getLabel();

        // An empty label falls back to the node name.
        if (name.length() == 0) {
            name  = originalNodeInput.getName();
        }

	String groupIndexString = originalNodeInput.getAttribute("HR_Grp");
	if(groupIndexString != null && groupIndexString.length() > 0) {
	    String groupColors = originalNodeInput.getHome().getAttribute("HR_Groups_GroupColors");
	    int groupIndex =                   Integer.parseInt(groupIndexString);
	    // HR_Groups_GroupColors holds two decimal digits per group, so group 3 reads characters 6
	    // and 7. A missing attribute or an index past its end throws here, out of the constructor.
	    groupColor = GarverenGUIColor.index2color(Integer.parseInt(groupColors.substring(groupIndex*2, groupIndex*2+2),10));
	} else {
	    groupColor = null;
	}

	GarverenGUIFrame mainFrame = Garveren.mainFrame;
	GarverenNetworkFrame networkFrame =
	    GarverenGUIFrame.getNetworkFrame(originalNodeInput.getHome());
	Node node = null;
	if(networkFrame != null) {
	    node = 
		networkFrame.networkPanel.
		getNode(originalNodeInput.getName());
	}

	// When an open network frame shows a node of the same name, its group setting overrides the
	// attribute. A negative group index there clears the colour.
	if(node != null) {
	    groupColor = node.getGroupIndex() >= 0 ? node.fillColor : null;
	}



	// Create painter

	painter     = new BeliefBarCompNodePainter (this);
    } // BeliefBarCompNode ()


	
    public COM.garveren.HAPI.Node   getOriginalNode ()
    {
        return instanceNode;
    } // getOriginalNode ()


	
    /**
      Determines if evidense is entered anywhere.
      @return True if evidence is entered.
    */

    protected boolean containsEvidence ()
	throws ExceptionGarveren
    {
        // Returns true as soon as any child reports evidence. A node with no children reports
        // none.
        for (Enumeration evidenceFrames = children (); evidenceFrames.hasMoreElements (); ) {
            if (((BeliefBarNode) evidenceFrames.nextElement ()).containsEvidence ()) {
                return true;
            }
        }

        return false;
    } // containsEvidence ()


	
    /**
      Determines if likelihood is entered anywhere.
      @return True if likelihood is entered.
    */

    protected boolean containsLikeliHood ()
	throws ExceptionGarveren
    {
        for (Enumeration evidenceFrames = children (); evidenceFrames.hasMoreElements (); ) {
            if (((BeliefBarNode) evidenceFrames.nextElement ()).containsLikelihood ()) {
                return true;
            }
        }

        return false;
    } // containsLikeliHood ()


    /**
     * Only the children are recoloured; this node keeps its white background.
     */
    public void updateColors () {
        int numberOfChildren = getChildCount ();

	for(int child = 0; child < numberOfChildren; child++) {
	    ((BeliefBarNode)getChildAt(child)).updateColors();
        }

    } // updateColors ()


} // BeliefBarCompNode
