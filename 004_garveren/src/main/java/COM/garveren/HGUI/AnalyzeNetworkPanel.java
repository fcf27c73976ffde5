/*
 * Draws a read-only view of a network for analysis. On top of the normal node painting, it marks
 * each discrete or continuous chance node that has evidence entered with a small boxed "e". Its
 * loadNet builds the node list first and then the links between nodes, because each link looks up
 * both ends among the nodes already built. The min/max mutual-information helpers and setThreshold
 * work on link strengths, and setThreshold hides any link whose strength is below the threshold.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;

import javax.swing.JViewport;

public class AnalyzeNetworkPanel extends NetworkPanel 
{

	/**
	 * Last value passed to setThreshold; starts at 0.0.
	 */
	private double threshold = 0.0;

	public AnalyzeNetworkPanel(Domain home, GarverenProjectFrame projectFrame, MouseListener mouseListener, MouseMotionListener mouseMotionListener)
	{
		super();
		this.setBackground(Color.white);
		// loadNet is called before projectFrame is assigned, so at this point projectFrame still
		// holds whatever the superclass constructor left there.
		this.loadNet(home);
		this.showGrid(false);
		this.addMouseListener(mouseListener);
		this.addMouseMotionListener(mouseMotionListener);
		this.projectFrame = projectFrame;
	}

	protected Rectangle getViewRect()
	{
		Rectangle visibleRect = null;
		try {
			// Expects the panel to sit directly in a JViewport; if not, the cast fails, the error
			// is reported, and null is returned.
			visibleRect = ((JViewport) getParent()).getViewRect();
		} catch (Exception e) {
			new GarverenGUIError(e);
		}

		return visibleRect;
	}
	
	public void paint(Graphics g)
	{
		super.paint(g);
		try
		{
			for (Node node : nodeList)
			{
				// The marker is a square of side 12 scaled by the node's factor. For example, a
				// factor of 1.5 gives 18 px, placed flush in the node's lower-right corner.
				int realIconWidth = (int) Math.round(12 * node.getScaleFactor());
				COM.garveren.HAPI.Node apiNode = node.getAPINode();
				if ((apiNode instanceof COM.garveren.HAPI.DiscreteNode ||
					 apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode) && 
					 apiNode.evidenceIsEntered())
				{
					//draw an "e" marker in the lower right corner of the node
					Stroke tempStroke = ((Graphics2D) g).getStroke();
					// The stroke and colour are saved and restored around the marker, so later
					// drawing is unaffected; the font set below is not restored.
					Color tempColor = g.getColor();

					((Graphics2D) g).setStroke(HStroke.BASIC_STROKE);
					g.setColor(Color.white);
					g.fillRect(node.getX() + node.getWidth() - realIconWidth, 
					           node.getY() + node.getHeight() - realIconWidth, 
					           realIconWidth, 
					           realIconWidth);
					g.setColor(Color.black);
					g.drawRect(node.getX() + node.getWidth() - realIconWidth, 
					           node.getY() + node.getHeight() - realIconWidth, 
					           realIconWidth, 
					           realIconWidth);
					((Graphics2D) g).setStroke(tempStroke);
					g.setColor(Garveren.mainFrame.preferences.barColors.get(1));
					g.setFont(g.getFont().deriveFont(Font.BOLD, (float) (12 * this.getScaleFactor())));
					// Text offsets scale with the panel's factor. At 1.5 they are 6 px across and
					// round(16.5)=17 px down from the square's corner.
					g.drawString("e", 
					             node.getX() + node.getWidth() - realIconWidth + (int) Math.round(4 * this.getScaleFactor()), 
					             node.getY() + node.getHeight() - realIconWidth + (int) Math.round(11 * this.getScaleFactor()));

					g.setColor(tempColor);
				}
			}
		}
		catch (ExceptionGarveren e1)
		{
			new GarverenGUIError(e1);
		}
	}

	//	Loads the nodes and links of the network model, overrides the original
	protected void loadNet(NetworkModel home, boolean parse)
	{
		this.home = home;
		try
		{
			readDomainAttributes();
			NodeList list = this.home.getNodes();
			Iterator it = list.iterator();
			COM.garveren.HAPI.Node apiNode;
			while (it.hasNext())
			{
				apiNode = (COM.garveren.HAPI.Node)it.next();
				// Output clones are skipped, so they get no Node of their own.
				if(isOutputClone(apiNode))
						continue;
				Node node = createNodeFromAPINode(apiNode);
				// null if the node class is unknown
				if(node != null)
				{
					nodeList.add(node);
					if(home instanceof COM.garveren.HAPI.Class)
					{
						((Node)node).setInterfaceType();
					}
					isEmpty(false);
				}
				else
				{
					new GarverenGUIError("NetworkPanel.loadNet", "Unknown node class!");
				}
			}
			// The second pass runs only after every node exists, because each Link resolves both
			// ends through getNode.
			it = list.iterator();
			COM.garveren.HAPI.Node child;
			while (it.hasNext())
			{
				apiNode = (COM.garveren.HAPI.Node)it.next();
				list = apiNode.getChildren();
				Iterator listIt = list.iterator();
				while(listIt.hasNext())
				{
					child = (COM.garveren.HAPI.Node)listIt.next();
					linkList.add(new Link(this.getNode(apiNode), this.getNode(child), scaleFactor));
				}
			}
		}
		catch (Exception e)
		{
			new GarverenGUIError(e);

			//Defaults
			snapToGrid = true;
			showGrid = false;
		}
		readNodeAttributes();
		updateButtonAndMenuStates();
		setGraphicsSize();
	}

	/**
	 * Starts at 1 and skips links whose strength is Double.MIN_VALUE, so the result is never above
	 * 1. With no links it returns 1; strengths 0.2 and 0.5 give 0.2.
	 */
	protected double getMinMutualInformation()
	{
		double minMutualInformation = 1;
		for (Link link : linkList)
		{
			double mi = link.getStrength();
			if (mi != Double.MIN_VALUE)
			{
				minMutualInformation = Math.min(minMutualInformation, mi);
			}
		}
		
		return minMutualInformation;
	}
	
	/**
	 * Also starts at 1, so the result is never below 1. Strengths 0.2 and 0.5 give 1, and 3.0
	 * gives 3.0.
	 */
	protected double getMaxMutualInformation()
	{
		double maxMutualInformation = 1;
		for (Link link : linkList)
		{
			maxMutualInformation = Math.max(maxMutualInformation, link.getStrength());
		}
		
		return maxMutualInformation;
	}
	
	protected void setThreshold(double threshold)
	{
		for (Link link : linkList)
		{
			// A link stays visible when its strength is at or above the threshold. With 0.3, a
			// link of 0.25 is hidden and one of 0.4 is shown; only links whose visibility changes
			// are repainted, each within its own bounding box.
			boolean newVisibility = link.getStrength() >= threshold;
			if (link.isVisible() != newVisibility)
			{
				link.setVisible(newVisibility);
				repaint(link.getBoundingBox());
			}
		}
		
		this.threshold = threshold;
	}
}
