/*
 * Represents a continuous chance node on the network canvas as an ellipse with type code 2. The
 * constructors that take a start point create a new API node in the home domain through
 * initialize. Another constructor wraps an existing API node, while the name-only constructor sets
 * up the shape without creating one. The helper methods find parents through the panel's links,
 * and paint and print add an inner oval to the base drawing.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Ellipse2D;

public class ContinuousChanceNode extends ChanceNode {
	private final static int INNER_OVAL_DIST = 3; // in pixels


	public ContinuousChanceNode(NetworkPanel panel, Point start, String name) throws ExceptionGarveren{
		super(panel, start, name, "");
		initialize();
	}

	public ContinuousChanceNode(NetworkPanel panel, Point start, String name, String descr) throws ExceptionGarveren{
		super(panel, start, name, descr);
		initialize();
	}
	

	public ContinuousChanceNode(Node node) {
		super(node);
		this.type = 2;
	}

	public ContinuousChanceNode(NetworkPanel panel, String name, String descr){
		super(panel, name, descr);
		colorAttribute = "HR_Color_ContinuousChance";
		this.type = 2;	
		shape = new Ellipse2D.Float();
		((Ellipse2D)(shape)).setFrame(center.x-width/2.0, center.y-height/2.0, width, height);				
	}


	public ContinuousChanceNode(NetworkPanel panel, COM.garveren.HAPI.ContinuousChanceNode apinode){
		super(panel, apinode);
		colorAttribute = "HR_Color_ContinuousChance";
		this.type = 2;
		shape = new Ellipse2D.Float();
		((Ellipse2D)(shape)).setFrame(center.x-width/2.0, center.y-height/2.0, width, height);
		updateColor();
	}

	private void initialize() throws ExceptionGarveren{
		colorAttribute = "HR_Color_ContinuousChance";
		// The API node is created first because the following lines set its name and label through
		// getAPINode.
		setAPINode(new COM.garveren.HAPI.ContinuousChanceNode(home));
		storePosition();
		getAPINode().setName(name);
		getAPINode().setLabel(label);
		updateColor();
		this.type = 2;
		shape = new Ellipse2D.Float();
		((Ellipse2D)(shape)).setFrame(center.x-width/2.0, center.y-height/2.0, width, height);
	}

	protected void copyTableFrom(ContinuousChanceNode discNode) {
		try {
			// The table is updated from the other node's table. Any ExceptionGarveren is reported
			// through cantCopyTable and is not propagated.
			getAPINode().getTable().update(discNode.getAPINode().getTable());
		} catch (ExceptionGarveren ex) {
			cantCopyTable();
		}
	}

	protected NodeList getContinuousParents() {
		NodeList parents = new NodeList();
		for(Link l : panel.linkList) {
			// Only links whose child is this node and whose parent is continuous are collected, so
			// discrete parents are excluded.
			if(l.child.equals(this) && l.parent.isContinuousChance()) {
				parents.add(l.parent.getAPINode());
			}
		}
		return parents;
	}

	protected int numberOfContinuousParents() {
		int parents = 0;
		for(Node node : this.getParents()){
			if(node.isContinuousChance())
				parents++;
		}
		return parents;
	}

  public void paint(Graphics2D g){
	  	super.paint(g);
		if (!selected){
		  //draw inner oval	
			int space = (int)(Math.rint(INNER_OVAL_DIST*scaleFactor));	
			// The inner oval is inset by 3 pixels times the scale factor on each side. At scale 2,
			// for example, it is 6 pixels in and 12 pixels narrower and shorter. It is drawn only
			// when the node is not selected.
			g.drawOval((int)(center.x-width/2.0)+space,
			 (int)(center.y-height/2.0)+space,
			 (int)width-2*space, (int)height-2*space);
		}
		paintInfoField(g);
	}
	
	public void print(Graphics g, Point delta) throws ExceptionGarveren {
		int space = (int)(Math.rint(INNER_OVAL_DIST*scaleFactor));					
		int x1 = (int)(center.x+delta.x-width/2.0)+space;
		int y1 = (int)(center.y+delta.y-height/2.0)+space;
		int w = (int)width-2*space;
		int h = (int)height-2*space;
		super.print(g, delta);
		// For input nodes, the inner oval is printed as 18 arcs of 10 degrees each, starting every
		// 20 degrees: 0–10, 20–30 and so on up to 340–350. Other nodes get a solid oval.
		if (isInput()) {
			for (int i=0; i<360; i+=20) {
				g.drawArc(x1, y1, w, h, i, 10);	
			}
		} else {
			g.drawOval(x1, y1, w, h);
		}
	}

}
