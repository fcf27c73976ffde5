package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.awt.Color;
import java.util.Enumeration;
import java.util.LinkedList;

/**
 * This class implements a node in the belief bar tree associated with a compound node.
 */
class BeliefBarCompNode extends BeliefBarNode
{
	public COM.garveren.HAPI.InstanceNode instanceNode;
	
	public String instanceNodeName;
	

	/**
	 * Initialize the node from the given instance node.
	 */
	public BeliefBarCompNode (COM.garveren.HAPI.InstanceNode instanceNode, String label, Domain domain, 
							  Preferences prefs, LinkedList<Node> beliefBarNodes)
		throws ExceptionGarveren
	{
		super();
		
		this.preferences = prefs;
		this.domain = domain;
		this.color = Color.white;
		this.instanceNode = instanceNode;
		this.instanceNodeName = instanceNode.getName();
		this.name = instanceNode.getLabel();
		
		if (name.length() == 0)
			this.name = instanceNode.getName();
		String groupnumber = instanceNode.getAttribute(HR.HR_Grp());

		if (groupnumber != null && groupnumber.length() > 0)
		{
			// Uses the same two-characters-per-group encoding, read from the instance node's home
			// network.
			String groupcolorindex = instanceNode.getHome().getAttribute(HR.HR_Groups_GroupColors());		
			int index = Integer.parseInt(groupnumber);
			groupColor = GarverenGUIColor.index2color(Integer.parseInt(groupcolorindex.substring(index*2, index*2+2)));
		}
		else groupColor = null;
		
		NetworkModel networkModel = instanceNode.getHome();
		GarverenGUIFrame frame = Garveren.mainFrame;
		GarverenNetworkFrame hiframe = frame.getNetworkFrame(networkModel);
		Node n = null;
		
		if (hiframe != null)
			n = hiframe.networkPanel.getNode(instanceNode.getName()); 
		// A drawn node in an open frame overrides the attribute colour; without a group index
		// there is no group colour.
		if (n != null)
			groupColor = (n.getGroupIndex() >= 0) ? n.fillColor : null;
		painter = new BeliefBarCompNodePainter(this);
	}

	/**
	 * This class keeps its node in instanceNode rather than in originalNode.
	 */
	public COM.garveren.HAPI.Node getOriginalNode() {
		return instanceNode;
	}
	
	/**
	 * Check if this node contains any nodes with entered evidence.
	 * @return true if evidence have been entered for the an instance of this node.
	 * @throws ExceptionGarveren
	 */
	protected boolean containsEvidence ()
		throws ExceptionGarveren
	{
		// True if any child holds evidence; a node with no children yields false.
		for (Enumeration e = children(); e.hasMoreElements(); )
		{
			if (((BeliefBarNode) e.nextElement()).containsEvidence())
				return true;
		}

		return false;
	}

	/**
	 * Check if this node contains entered likelihood.
	 * 
	 * @return true if likelihood has been entered for the an instance of this node.
	 * @throws ExceptionGarveren
	 */
	protected boolean containsLikelihood ()
			throws ExceptionGarveren
	{
			// True if any child holds likelihood; with no children this yields false.
			for (Enumeration e = children(); e.hasMoreElements(); )
			{
				if (((BeliefBarNode) e.nextElement()).containsLikelihood())
					return true;
			}

			return false;
	}

	/**
	 * Update colors of node and children.
	 */
	public void updateColors ()
	{
		// Only the children are refreshed; this node's own colour stays the white set in the
		// constructor.
		int count = getChildCount();

		for (int index = 0; index < count; index++)
		{
			((BeliefBarNode) getChildAt(index)).updateColors();				
		}
	}
}
