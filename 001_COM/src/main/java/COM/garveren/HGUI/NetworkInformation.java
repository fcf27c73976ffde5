/*
 * Summarises the node makeup of a network model. evaluate fills the public fields of an instance:
 * the node count, whether continuous or decision/utility nodes are present, whether a Domain is
 * compiled, and the custom node and link colour groups. Static helpers scan a model's nodes to
 * answer single questions, returning false if any exception occurs. getNodeType maps a GUI node to
 * a small integer code.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;

import java.util.Iterator;
import java.util.LinkedList;

public class NetworkInformation {

	/**
	 * These fields hold the results of the last evaluate call and keep their defaults until it
	 * runs.
	 */
	public int numberOfNodes=0;
	public boolean isContinuous=false;
	public boolean isDecision=false;
	public boolean isCompiled=false;
	public LinkedList<ColorGroup> nodeGroups;
	public LinkedList<ColorGroup> linkGroups;
	private NodeList nodes;

	public COM.garveren.HAPI.Class homeClass = null;
	
	public void evaluate(NetworkModel m) {
		// Every exception is swallowed. Fields assigned before the failure keep their new values,
		// and the rest keep their earlier ones.
		try {
			if(m instanceof COM.garveren.HAPI.Class)
				homeClass = (COM.garveren.HAPI.Class) m;
			else
				homeClass = null;
			nodes = m.getNodes();
			nodeGroups = new LinkedList<ColorGroup>();
			numberOfNodes = nodes.size();
			linkGroups=new LinkedList<ColorGroup>();
			// Both flags are reset on each call, but isCompiled is assigned only for a Domain and
			// otherwise keeps its previous value.
			isContinuous=false;
			isDecision=false;
			for(COM.garveren.HAPI.Node n : nodes) {
				if(n instanceof ContinuousChanceNode) 
					isContinuous=true;
				else if(n instanceof DiscreteDecisionNode || n instanceof UtilityNode)
					isDecision=true;
			}
			if(m instanceof Domain)
				isCompiled=((Domain)m).isCompiled();
			
			nodeGroups.addAll(GarverenGUIUtils.getCustomGroups(m, new NodeGroup()));
			linkGroups.addAll(GarverenGUIUtils.getCustomGroups(m, new LinkGroup()));
		} catch (Exception e) {
		}
	}

	/**
	 * Only the model's own nodes are checked; the first discrete or continuous chance node with an
	 * experience table returns true.
	 */
	public static boolean hasExperienceTables(NetworkModel net) {
		try {
			NodeList nodes = net.getNodes();
			for(Iterator<COM.garveren.HAPI.Node> iterator = nodes.iterator(); iterator.hasNext();) {
				COM.garveren.HAPI.Node temp = iterator.next();
				if(temp instanceof DiscreteChanceNode) {
					if(((DiscreteChanceNode)temp).hasExperienceTable()) return true;
				} else if(temp instanceof ContinuousChanceNode) {
					if(((ContinuousChanceNode)temp).hasExperienceTable()) return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Same check as hasExperienceTables, but it also recurses into the class of each instance
	 * node, so tables at any nesting depth count.
	 */
	public static boolean hasExperienceTablesInSomeClass(NetworkModel net) {
		try {
			NodeList nodes = net.getNodes();
			for(Iterator<COM.garveren.HAPI.Node> iterator = nodes.iterator(); iterator.hasNext();) {
				COM.garveren.HAPI.Node temp = iterator.next();
				if(temp instanceof DiscreteChanceNode) {
					if(((DiscreteChanceNode)temp).hasExperienceTable()) return true;
				} else if(temp instanceof ContinuousChanceNode) {
					if(((ContinuousChanceNode)temp).hasExperienceTable()) return true;
				} else if(temp instanceof COM.garveren.HAPI.InstanceNode) {
					if(hasExperienceTablesInSomeClass(((COM.garveren.HAPI.InstanceNode)temp).getInstanceClass())) {
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isContinuous(NetworkModel ndl) {
		try {
			for(Iterator<COM.garveren.HAPI.Node> iterator = ndl.getNodes().iterator(); iterator.hasNext();) {
				if(iterator.next() instanceof ContinuousChanceNode) {
					return true;
				}
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	public static boolean isDecision(NetworkModel net) {
		try {
			for(Iterator<COM.garveren.HAPI.Node> iterator = net.getNodes().iterator(); iterator.hasNext();) {
				COM.garveren.HAPI.Node ni = iterator.next();
				if(ni instanceof DiscreteDecisionNode || ni instanceof UtilityNode)
					return true;
			}
			return false;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Codes: 5 for a GUI InstanceNode (tested before getAPINode), then 1 for discrete chance, 2
	 * for continuous chance, 3 for utility, 4 for decision, and 0 for anything else.
	 */
	public int getNodeType(Node nt) {
		if (nt instanceof InstanceNode) return 5;
		COM.garveren.HAPI.Node n = nt.getAPINode();
		if (n instanceof DiscreteChanceNode) return 1;
		else if (n instanceof ContinuousChanceNode) return 2;
		else if (n instanceof UtilityNode) return 3;
		else if (n instanceof DiscreteDecisionNode) return 4;
		else return 0;
	}

}
