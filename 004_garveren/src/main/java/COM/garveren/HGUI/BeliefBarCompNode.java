/*
 * Tree node for an instance node, a composite whose children are other belief bar nodes. It takes
 * a white colour and a display name from the label or name, and its group colour works the same
 * way as for continuous chance nodes, including the project-frame override. Evidence and
 * likelihood are not read from the instance node. They are true when any child reports them, and
 * the check recurses through nested composite children. Colour updates are only passed on to the
 * children.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.util.Enumeration;
import java.util.LinkedList;

class BeliefBarCompNode extends BeliefBarNode {
    /**
     * The instancenode this beliefbar is paired with.
     */
    public COM.garveren.HAPI.InstanceNode instanceNode;
    /**
     * The name of the InstanceNode.
     */
    public String instanceNodeName;
    
    public BeliefBarCompNode (COM.garveren.HAPI.InstanceNode node, 
                              String totalEvidence, Domain parentDomain, Preferences preferences, LinkedList<Node> safeNodeList)
            throws COM.garveren.HAPI.ExceptionGarveren
    {
        // The domain is the one passed in by the caller, not one read from the instance node.
        this.domain = parentDomain;
        this.preferences = preferences;
        this.color = Color.white;
        instanceNode = node;
        instanceNodeName = node.getName();
        name = node.getLabel();
        if (name.length() == 0)
            name = node.getName();
        
        // Set node group
        String groupAttribute = node.getAttribute("HR_Grp");
        if (groupAttribute != null && groupAttribute.length() > 0) {
            String grpColors = node.getHome().getAttribute("HR_Groups_GroupColors");
            int grpIdx = Integer.parseInt( groupAttribute );
            // Group n reads the two-digit colour index at characters 2n and 2n+1 of the network
            // attribute; text that is not numeric throws NumberFormatException.
            int clrIdx = Integer.parseInt( grpColors.substring( grpIdx * 2, grpIdx * 2 + 2 ) );

            groupColor = NodeGroup.index2color( clrIdx );
        } else
            groupColor = null;
    
        // Override group if a node group is set in project frame to syncronize node group with IB
        NetworkModel net = node.getHome();
        GarverenGUIFrame mainFrame = Garveren.mainFrame;
        GarverenProjectFrame pf = GarverenGUIFrame.getProjectFrame(net);
        Node safeNode = null;

        if (pf != null) 
            safeNode = pf.networkPanel.getNode(node.getName ());

        // A project-frame node found under the same name overrides the attribute colour, and null
        // removes it.
        if (safeNode != null) 
            groupColor = (safeNode.getGroupIndex() >= 0) ? safeNode.fillColor : null;                

        painter = new BeliefBarCompNodePainter( this );
    }

    /**
     * The instance node is returned as the original node, because it is the only node this
     * composite holds.
     */
    public COM.garveren.HAPI.Node getOriginalNode () {
        return instanceNode;
    }

    protected boolean containsEvidence () 
        throws COM.garveren.HAPI.ExceptionGarveren
    {
        // A composite node contains evidence if any of its children does
        Enumeration e = children();
        while (e.hasMoreElements()) {
            BeliefBarNode beliefBar = (BeliefBarNode) e.nextElement();
            // The first child with evidence ends the search; a node with no children reports
            // false.
            if (beliefBar.containsEvidence())
                return true;
        }
        return false;
    }

    protected boolean containsLikeliHood () 
        throws COM.garveren.HAPI.ExceptionGarveren 
    {
        // A composite node contains likelihood if any of its children does
        Enumeration e = children();
        while (e.hasMoreElements()) {
            BeliefBarNode beliefBar = (BeliefBarNode) e.nextElement();
            // Calling containsLikelihood on each child means nested composites recurse through the
            // method below.
            if (beliefBar.containsLikelihood())
                return true;
        }
        return false;
    }

    protected boolean containsLikelihood () 
        throws COM.garveren.HAPI.ExceptionGarveren 
    {
        // Forwards to the helper above, which has a different capitalisation, so both names give
        // the same answer.
        return containsLikeliHood();
    }

    /**
     * Update color of the nodes
     */
    public void updateColors () {
        // Propagate to the children
        int count = getChildCount();
        // This node's own colour is left unchanged; only the children are refreshed.
        for (int i = 0; i < count; i++) {
            BeliefBarNode beliefBar = (BeliefBarNode) getChildAt( i );
            beliefBar.updateColors();
        }
    }
}
