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

import javax.swing.JViewport;

/**
 * {@link AnalyzeNetworkPanel} is a {@link NetworkPanel NetworkPanel}
 * that shows the nodes and links and marks nodes with entered evidence.
 */
public class AnalyzeNetworkPanel extends NetworkPanel {

	private double threshold = 0.0;

	/** Constructs a {@link AnalyzeNetworkPanel}. */
	public AnalyzeNetworkPanel(Domain h,
		                       GarverenNetworkFrame hgf,
							   MouseListener l1,
							   MouseMotionListener l2) {

		setBackground(Color.white);
		loadNet(h);
		showGrid(false);

		addMouseListener(l1);
		addMouseMotionListener(l2);
		projectFrame = hgf;

	} // constructor

	/** Get the visible part of the panel */

	protected Rectangle getViewRect() {
		Rectangle r =null;
		try {
			r = ((JViewport)getParent()).getViewRect();
		} catch (Exception e) {
			new GarverenGUIError(e);
		}
		return r;
	}


	/** Paints the {@link AnalyzeNetworkPanel class}. */
	public void paint(Graphics h)
	{
		//paint link and node first
		super.paint(h);

		//then paint black/white rectangle
		try {
			for (Node n : nodeList) {
				// The badge is 12 px scaled by the node's factor; at 1.5 it is an 18 px square in
				// the node's bottom-right corner. The "e" font and offsets below use the panel's
				// scale factor instead.
				int preWid = (int) Math.round(12 * n.getScaleFactor());
				COM.garveren.HAPI.Node apiNode = n.getAPINode();
				// Only discrete and continuous chance nodes that have evidence get the badge.
				if ((apiNode instanceof COM.garveren.HAPI.DiscreteNode ||
					apiNode instanceof COM.garveren.HAPI.ContinuousChanceNode)&&
					(apiNode.evidenceIsEntered())) {
					// Draw black bordered white rect
					Stroke oldStroke = ((Graphics2D)h).getStroke();
					Color oldColor = h.getColor();

					((Graphics2D)h).setStroke(HStroke.BASIC_STROKE);

					h.setColor(Color.white);
					h.fillRect(n.getX() + n.getWidth() - preWid,
							   n.getY() + n.getHeight() - preWid,
							   preWid, preWid);
					h.setColor(Color.black);
					h.drawRect(n.getX() + n.getWidth() - preWid,
							   n.getY() + n.getHeight() - preWid,
							   preWid, preWid);

					((Graphics2D)h).setStroke(oldStroke);

					// Stroke and colour are saved before drawing and restored afterwards, so nodes
					// painted later are not affected.
					h.setColor(Garveren.mainFrame.preferences.barColors.get(1));
					h.setFont(h.getFont().deriveFont(Font.BOLD,
										(float)(12*getScaleFactor())));
					h.drawString("e",
								 n.getX() + n.getWidth() - preWid +
								 ((int) Math.round(4 * getScaleFactor())),
								 n.getY() + n.getHeight() - preWid +
								 ((int) Math.round(11 * getScaleFactor()))
								);

					h.setColor(oldColor);
				}
			}
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e);
		}
	} // paint

	/** Loads a GARVEREN domain. */
	protected void loadNet(NetworkModel h, boolean s) {
		home = h;
		try {

			readDomainAttributes();

			// The first pass creates all GUI nodes, because the second pass finds both ends of
			// each link through getNode.
			NodeList ll = h.getNodes();
			for (COM.garveren.HAPI.Node n : ll) {

				// Output clones are left out of the panel.
				if (isOutputClone(n))
					continue;

				Node n1 = createNodeFromAPINode(n);
				if (n1 != null) {
					nodeList.add(n1);
					// Nodes of a class model are marked as interface nodes.
					if (h instanceof COM.garveren.HAPI.Class)
						n1.setInterfaceType();
					isEmpty(false);
				}
				else
					new GarverenGUIError("NetworkPanel.loadNet", "Unknown node class!");
			}

			for (COM.garveren.HAPI.Node n : ll) {
				NodeList n2 = n.getChildren();
				for (COM.garveren.HAPI.Node n3 : n2) {
					linkList.add(new Link(getNode(n), getNode(n3), scaleFactor));
				}
			}
		} catch (Exception e) {
			new GarverenGUIError(e);
			// On failure the grid defaults are still set. Node attributes, button states and size
			// below are applied whatever happened.
			snapToGrid = true;
			showGrid = false;
		} // try

		readNodeAttributes();
		updateButtonAndMenuStates();
		setGraphicsSize();
	} // loadNet


	/**
	 * Returns the minimum mutual information for the links in the
	 * network.  If there are no links in the network, this method
	 * returns 1.
	 *
	 * @return the minimum mutual information.
	 */
	protected double getMinMutualInformation() {
		double min = 1;
		for (Link l : linkList) {
			double is = l.getStrength();
			// Links whose strength equals Double.MIN_VALUE are ignored. Since min starts at 1, the
			// result is never above 1.
			if (is != java.lang.Double.MIN_VALUE) {
				min = Math.min(min, is);
			}
		}
		return min;
	} // getMinMutualInformation


	/**
	 * Returns the maximum mutual information for the links in the
	 * network.  If there are no links in the network, this method
	 * returns 1.
	 *
	 * @return the maximum mutual information.
	 */
	protected double getMaxMutualInformation() {
		// Starts at 1, so the result is never below 1.
		double max = 1;
		for (Link l : linkList) {
			max = Math.max(max, l.getStrength());
		}
		return max;
	} // getMaxMutualInformation


	/**
	 * Sets the threshold value for mutual information.  Links
	 * which have a strength lower than the threshold will be
	 * hidden in the panel.
	 *
	 * @param threshold the threshold value.
	 */
	protected void setThreshold(double threshold) {
		for (Link l : linkList) {
			// A strength equal to the threshold stays visible. Only links whose visibility changes
			// are repainted.
			boolean visible = l.getStrength() >= threshold;
			if (l.isVisible() != visible) {
				l.setVisible(visible);
				repaint(l.getBoundingBox());
			}
		}
		this.threshold = threshold;
	} // setThreshold

} // class AnalyzeNetworkPanel
