/*
 * Represents an instance node of a class network as a tree entry with a white base colour and an
 * optional group colour. It adds no children itself. Its evidence, likelihood and colour queries
 * all defer to the child entries it holds, and the painter created in the constructor reads
 * evidence state back through these queries.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 *  This class manages belief bars related to the compound nodes of a classtree (net-class).
 */
class BeliefBarCompNode extends BeliefBarNode {
            
    /**
    * The instance-node represented by this representative node.
    */
    public COM.garveren.HAPI.InstanceNode instanceNode;
    /**
     * Holds the instance node's name, while name holds its label or, when the label is empty, that
     * same name.
     */
    public String instanceNodeName;

    /**
     *  Constructor for a compound node; n is the instance node represented by this node.
     */
    public BeliefBarCompNode(COM.garveren.HAPI.InstanceNode n, String instName, Domain d, Preferences pref, LinkedList<Node> nodeList){
	// Exceptions in the try block go to GarverenGUIError, so the painter is created even if naming
	// or colouring failed.
	preferences = pref;
	domain = d;
	color = Color.white;
	instanceNode = n;
	try {
	    instanceNodeName = n.getName();
	    name = n.getLabel();
	    if (name.length() == 0)
		name = n.getName();
	    String s = n.getAttribute("HR_Grp");
	    // The group number in HR_Grp selects two characters of the home network's
	    // HR_Groups_GroupColors string, parsed as a colour index. A node of the same name in the
	    // open project panel then overrides this with its fill colour, or with no colour when it
	    // has no group.
	    if ((s != null) && (s.length() > 0)) {
		String c = n.getHome().getAttribute("HR_Groups_GroupColors");
		int i = Integer.parseInt(s);
		int index = Integer.parseInt(c.substring(i * 2, i * 2 + 2));
		groupColor = NodeGroup.index2color(index);
	    } else {
		groupColor = null;
	    }
	    NetworkModel otherNet = n.getHome();
	    GarverenGUIFrame frame = Garveren.mainFrame;
	    GarverenProjectFrame projFrame = GarverenGUIFrame.getProjectFrame(otherNet);
	    Node node = null;
	    if (projFrame != null) {
		node = projFrame.networkPanel.getNode(n.getName());
	    }
	    if (node != null) {
		if (node.getGroupIndex() >= 0) {
		    groupColor = node.fillColor;
		} else {
		    groupColor = null;
		}
	    }
	} catch (Exception ex) {
	    new GarverenGUIError(ex);
	}	
	painter = new BeliefBarCompNodePainter(this);
    }

    @Override
    public COM.garveren.HAPI.Node getOriginalNode() {
	return instanceNode;
    }

    @Override
    protected boolean containsEvidence() throws ExceptionGarveren{
	// Returns true as soon as any child reports evidence; with no children the result is false.
	for(Enumeration subs = children(); subs.hasMoreElements();) {
	    if(((BeliefBarNode)subs.nextElement()).containsEvidence())
		return true;
        }
	return false;
    }

    protected boolean containsLikeliHood() throws ExceptionGarveren {
	// Same search as containsEvidence, but asks each child for likelihood.
	for(Enumeration subs = children(); subs.hasMoreElements();) {
	    if(((BeliefBarNode)subs.nextElement()).containsLikelihood()) 
		return true;
        }
	return false;
    }

    @Override
    public void updateColors() {
	// Delegates to every child and leaves this entry's own colour unchanged.
	int hmm = getChildCount();
	for(int i = 0; i < hmm; i++) {
	    ((BeliefBarNode)getChildAt(i)).updateColors();
	}
    }
}
