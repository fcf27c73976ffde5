/*
 * Canvas node drawn as a six-sided outline with pointed left and right tips, plus an inset inner
 * copy of that outline drawn as a second line. setPoints derives the outer points from center,
 * width and height, and from them the four compass points and the border points. It builds the
 * inner points by applying shrink once per whole unit of scaleFactor. The first two constructors
 * also create a matching API function node with an empty model and a placeholder expression.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;

/**
 * Class to represent a Function node on a canvas.
 */
public class FunctionNode extends PolygonNode {
	// "Inner polygon"
	int[] innerXPoints;
	/**
	 * Recomputed by setPoints; paint and print draw these as the second outline.
	 */
	int[] innerYPoints;

	public FunctionNode(NetworkPanel home, Point topcorner, int nm)
			throws ExceptionGarveren {
		super(home, topcorner);
		// The generated name is "F" followed by the number, so nm 3 gives "F3".
		this.name = "F" + nm;
		this.label = "";
		initialize();
	}

	public FunctionNode(NetworkPanel home, Point topcorner, String name,
			String label) throws ExceptionGarveren {
		super(home, topcorner, name, label);
		initialize();
	}

	public FunctionNode(Node old) {
		super(old);
		type = 6;
		setPoints();
	}

	public FunctionNode(NetworkPanel home, String name, String label) {
		super(home, name, label);
		this.colorAttribute = "HR_Color_Function";
		type = 6;
		setPoints();
		shape = new Polygon(xpoints, ypoints, xpoints.length);
	}

	public FunctionNode(NetworkPanel home, COM.garveren.HAPI.FunctionNode n) {
		super(home, n);
		this.colorAttribute = "HR_Color_Function";
		type = 6;
		setPoints();
		shape = new Polygon(xpoints, ypoints, xpoints.length);
		updateColor();
	}

	/*
	 * Sets the colorAttribute, creates a new FunctionNode API node, updates its
	 * color and creates a dummy expression
	 */
	private void initialize() throws ExceptionGarveren {
		colorAttribute = "HR_Color_Function";
		// The API node is created first because the calls that follow read it through getAPINode.
		setAPINode(new COM.garveren.HAPI.FunctionNode(home));
		storePosition();
		getAPINode().setName(name);
		getAPINode().setLabel(label);
		updateColor();
		type = 6;
		setPoints();
		shape = new Polygon(xpoints, ypoints, xpoints.length);
		// getModel below returns this model, and its expression at index 0 gets a placeholder
		// marked valid.
		new Model(getAPINode(), new NodeList());
		getAPINode().getModel().setExpression(
				0L,
				ExpressionTableModel.createValidExpression(GarverenGUIConstants
						.get("str_undefined"), true));
	}

	/*
	 * Create the points to draw
	 */
	@Override
	protected void setPoints() {
		xpoints = new int[6];
		ypoints = new int[6];
		// "outer" polygon
		xpoints[0] = (int) (center.x - width / 2.0);
		xpoints[1] = (int) (center.x - width / 3.0);
		xpoints[2] = (int) (center.x + width / 3.0);
		xpoints[3] = (int) (center.x + width / 2.0);
		xpoints[4] = (int) (center.x + width / 3.0);
		xpoints[5] = (int) (center.x - width / 3.0);
		ypoints[0] = (int) (center.y);
		ypoints[1] = (int) (center.y - height / 2.0);
		ypoints[2] = (int) (center.y - height / 2.0);
		ypoints[3] = (int) (center.y);
		ypoints[4] = (int) (center.y + height / 2.0);
		ypoints[5] = (int) (center.y + height / 2.0);
		// The four points around the node
		west.setLocation(center.x - width / 2.0, center.y);
		south.setLocation(center.x, center.y + height / 2.0);
		east.setLocation(center.x + width / 2.0, center.y);
		north.setLocation(center.x, center.y - height / 2.0);
		setBorderPoints();
		// Clones, so shrinking leaves the outer points untouched.
		innerXPoints = xpoints.clone();
		innerYPoints = ypoints.clone();
		// There is at least one shrink step, and scaleFactor 2.7 gives two steps.
		int sf = Math.max((int) scaleFactor, 1);
		for (int i = 0; i < sf; i++) {
			shrink(innerXPoints, innerYPoints);
		}
	}

	private void setBorderPoints() {
		xBorderPoints = new int[6];
		yBorderPoints = new int[6];
		// "outer" polygon
		int width = (int) Math.rint(scaleFactor * 8) / 2;
		xBorderPoints[0] = xpoints[0] + width;
		xBorderPoints[1] = xpoints[1] + width;
		xBorderPoints[2] = xpoints[2] - width;
		xBorderPoints[3] = xpoints[3] - width;
		xBorderPoints[4] = xpoints[4] - width;
		xBorderPoints[5] = xpoints[5] + width;
		yBorderPoints[0] = ypoints[0];
		yBorderPoints[1] = ypoints[1] + width;
		yBorderPoints[2] = ypoints[2] + width;
		yBorderPoints[3] = ypoints[3];
		yBorderPoints[4] = ypoints[4] - width;
		yBorderPoints[5] = ypoints[5] - width;
	}

	@Override
	protected void shrink(int[] xp, int[] yp) {
		// Each call moves the tips in by 3 and the other corners in by 1 horizontally.
		xp[0] = xp[0] + 3;
		xp[1] = xp[1] + 1;
		xp[2] = xp[2] - 1;
		xp[3] = xp[3] - 3;
		xp[4] = xp[4] - 1;
		xp[5] = xp[5] + 1;

		// The corners move 3 vertically toward the center, while the tips at indices 0 and 3 stay
		// on the center line.
		yp[1] = yp[1] + 3;
		yp[2] = yp[2] + 3;
		yp[4] = yp[4] - 3;
		yp[5] = yp[5] - 3;
	}

	@Override
	public void paint(Graphics2D g2D) {
		super.paint(g2D);
		if (!nodeView) {
			return;
		}
		// The inner outline is drawn only when the node is not selected.
		if (!selected && nodeView) {
			g2D.setStroke(stroke);
			g2D.setColor(highLightColor);
			g2D.drawPolygon(innerXPoints, innerYPoints, innerXPoints.length);
		}
	}

	@Override
	public void print(Graphics g, Point printTopCorner) throws ExceptionGarveren {
		super.print(g, printTopCorner);
		// Shifted copies keep the stored inner points in canvas coordinates.
		int[] x = innerXPoints.clone();
		int[] y = innerYPoints.clone();
		for (int i = 0; i < x.length; i++) {
			x[i] += printTopCorner.x;
			y[i] += printTopCorner.y;
		}
		Graphics2D graphics2D = (Graphics2D) g;
		graphics2D.setStroke(stroke);
		graphics2D.setColor(highLightColor);
		graphics2D.drawPolygon(x, y, x.length);
	}

	/**
	 * Left empty, so this node prints no dashed border.
	 */
	@Override
	protected void drawDashedBorder(Graphics g, Point printTopCorner) {
	}
}
