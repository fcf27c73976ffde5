/*
 * Holds a model's nodes with its propagation state, expected utility and normalization constant.
 * Node setters call setEvidenceToPropagate to mark pending evidence, which evidenceToPropagate
 * reports. updateFromNetwork copies the state, the two numbers and each node's data from another
 * Network, matching nodes by name, and marks this network destroyed if anything throws.
 * retractFindings clears evidence on discrete and continuous chance nodes.
 */
package COM.garveren.MODEL;

import COM.garveren.LOG.Log;

import java.awt.Point;
import java.io.Serializable;
import java.util.ArrayList;

public class Network implements Serializable
{
	public static final int STATE_EVIDENCE_TO_PROPAGATE = 0;
	public static final int STATE_OK = 1;
	/**
	 * setEvidenceToPropagate never moves the state away from this value, though updateFromNetwork
	 * can replace it by copying another network's state.
	 */
	public static final int STATE_DESTROYED = 666;
	
	private int state;
	private String name;
	private ArrayList<Node> nodes;
	private double expectedUtility;
	private double normalizationConstant;
	private Point nodeSize;
	
	
	public Network(ArrayList<Node> nodes, String name, Point nodeSize, double expected, double normalizationConstant, int state)
	{
		this.nodes = nodes;
		this.name = name;
		this.state = state;
		this.expectedUtility = expected;
		this.normalizationConstant =normalizationConstant;
		this.nodeSize = nodeSize;	
	}
	
	protected void setEvidenceToPropagate()
	{
		// Later findings cannot revive a destroyed network.
		if (state != STATE_DESTROYED)
		{
			state = STATE_EVIDENCE_TO_PROPAGATE;
		}
	}	
	
	public Point getNodeSize()
	{
		return nodeSize;
	}
	
	public boolean evidenceToPropagate()
	{
		return state == STATE_EVIDENCE_TO_PROPAGATE;
	}

	public ArrayList<Node> getNodes()
	{
		return nodes;
	}

	/**
	 * Linear scan that returns the first node whose name equals the argument, or null when none
	 * matches.
	 */
	public Node getNodeByName(String name)
	{
		for (Node node : nodes)
	    {
			if (node.getName().equals(name))
			{
				return node;
			}
		}
		
		return null;
	}
	
	public double getExpectedUtility()
	{
		return expectedUtility;
	}
	
	public double getNormalizationConstant()
	{
		return normalizationConstant;
	}

	public String getName()
	{
		return name;
	}
	
	public void updateFromNetwork(Network net)
	{
		try
		{
			// The state is copied before the nodes, so if a node update throws, the catch still
			// overwrites it with STATE_DESTROYED.
			this.state = net.state;			
			this.expectedUtility = net.expectedUtility;
			this.normalizationConstant = net.normalizationConstant;
					
			for (Node node : nodes)
			{
				// Each branch calls the updateFromNode overload for the node's concrete type. If
				// the other network has no node of the same name, or that node has another type,
				// the cast or the update throws and the catch below handles it.
				if(node instanceof LabelledDCNode)
				{
					((LabelledDCNode)node).updateFromNode((LabelledDCNode)net.getNodeByName(node.getName()));		             
				}
				else if (node instanceof BooleanDCNode)
		        {
					((BooleanDCNode)node).updateFromNode((BooleanDCNode)net.getNodeByName(node.getName()));		             
		        }
		        else if (node instanceof NumberedDCNode)
		        {
		        	((NumberedDCNode)node).updateFromNode((NumberedDCNode)net.getNodeByName(node.getName()));		             
		        }
		        else if (node instanceof IntervalDCNode)
		        {
					((IntervalDCNode)node).updateFromNode((IntervalDCNode)net.getNodeByName(node.getName()));		                          
		        }
		        else if (node instanceof LabelledDDNode)
				{
					((LabelledDDNode)node).updateFromNode((LabelledDDNode)net.getNodeByName(node.getName()));		             
				}
				else if (node instanceof BooleanDDNode)
		        {
					((BooleanDDNode)node).updateFromNode((BooleanDDNode)net.getNodeByName(node.getName()));		             
		        }
		        else if (node instanceof NumberedDDNode)
		        {
					((NumberedDDNode)node).updateFromNode((NumberedDDNode)net.getNodeByName(node.getName()));		             
		        }
		        else if (node instanceof IntervalDDNode)
		        {
					((IntervalDDNode)node).updateFromNode((IntervalDDNode)net.getNodeByName(node.getName()));		                          
		        }
				else if (node instanceof ContinuousChanceNode)
				{
					((ContinuousChanceNode)node).updateFromNode((ContinuousChanceNode)net.getNodeByName(node.getName()));		             
				}
								
				getNodeByName(node.getName());		
			}	
		}
		catch (Exception e)
		{
			// Exceptions are logged, not rethrown, and the network becomes destroyed, so
			// evidenceToPropagate then returns false.
			Log.printStackTrace(e);
			state = STATE_DESTROYED;
		}
	}
	
	public void retractFindings()
	{
		for (Node node : nodes)
        {
			// The DiscreteNode branch covers every discrete chance and decision kind and resets
			// each finding to 1.0. Continuous nodes drop their entered value. Each node marks
			// evidence to propagate only when a value actually changes.
			if (node instanceof DiscreteNode)
			{
				((DiscreteNode)node).retractFindings();
			}
	        else if (node instanceof ContinuousChanceNode)
	        {
	        	((ContinuousChanceNode)node).retractFindings();
	        }
		}	
	}
}
