/*
 * Draws a function node as a six-sided outline with pointed left and right ends and keeps it tied
 * to an API FunctionNode. Some constructors create a new API node through initialize, which names
 * it, stores its position and gives it a Model with no parents and an "undefined" expression;
 * others wrap an existing node. setPoints computes the outline, connection points, border points
 * and an inner highlight outline. paint and print draw that inner outline over the inherited
 * drawing.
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
   A function node.
 */

public class FunctionNode extends PolygonNode {

  /**
   * Inner highlight outline, rebuilt by setPoints from the outer vertices each time they change.
   */
  int[] innerXPoints, innerYPoints;

  public FunctionNode(NetworkPanel hp, Point p, int i) throws ExceptionGarveren {
    super(hp, p);

    // Default name from the counter, e.g. i = 3 gives "F3".
    name = "F" + i;
    label = "";
    initialize();
  }

  public FunctionNode(NetworkPanel hp, Point p, String name, String label) throws ExceptionGarveren {
    super(hp, p, name, label);
    initialize();
  }

  public FunctionNode(Node hn) {
    super(hn);

    type = 6;
    setPoints();
  }

  public FunctionNode(NetworkPanel hp, String name, String label) {
    super(hp, name, label);

    colorAttribute = "HR_Color_Function";
    type = 6;
    setPoints();
    shape = new Polygon(xpoints, ypoints, xpoints.length);
  }

  public FunctionNode(NetworkPanel hp, COM.garveren.HAPI.FunctionNode fn) {
    super(hp, fn);

    colorAttribute = "HR_Color_Function";
    type = 6;
    setPoints();
    shape = new Polygon(xpoints, ypoints, xpoints.length);

    updateColor();
  }

  private void initialize() throws ExceptionGarveren {
    colorAttribute = "HR_Color_Function";
    // setName, setLabel and updateColor act on getAPINode(), so the API node must be set first.
    setAPINode(new COM.garveren.HAPI.FunctionNode(home));
    storePosition();
    getAPINode().setName(name);
    getAPINode().setLabel(label);
    updateColor();

    type = 6;
    setPoints();
    shape = new Polygon(xpoints, ypoints, xpoints.length);

    // The Model object is not kept; the next statement reaches it through getAPINode().getModel().
    new Model(getAPINode(), new
      NodeList());
    getAPINode().getModel().setExpression
      (0L, ExpressionTableModel.createValidExpression
       (GarverenGUIConstants.get("str_undefined"), true));
  }

  /**
   * Vertices run clockwise on screen from the west point: center (100,50), width 60, height 30
   * gives x = 70,80,120,130,120,80 and y = 50,35,35,50,65,65.
   */
  protected void setPoints() {
    xpoints = new int[6];
    ypoints = new int[6];

    xpoints[0] = (int)(center.x-width/2.0);
    xpoints[1] = (int)(center.x-width/3.0);
    xpoints[2] = (int)(center.x+width/3.0);
    xpoints[3] = (int)(center.x+width/2.0);
    xpoints[4] = (int)(center.x+width/3.0);
    xpoints[5] = (int)(center.x-width/3.0);
    ypoints[0] = (int)center.y;
    ypoints[1] = (int)(center.y-height/2.0);
    ypoints[2] = (int)(center.y-height/2.0);
    ypoints[3] = (int)center.y;
    ypoints[4] = (int)(center.y+height/2.0);
    ypoints[5] = (int)(center.y+height/2.0);

    west.setLocation(center.x-width/2.0, center.y);
    south.setLocation(center.x, center.y+height/2.0);
    east.setLocation(center.x+width/2.0, center.y);
    north.setLocation(center.x, center.y-height/2.0);

    // Border points are derived from xpoints and ypoints, so this must follow their computation.
    setBorderPoints();

    innerXPoints = (int[])xpoints.clone();
    innerYPoints = (int[])ypoints.clone();

    // A scale below 1 still shrinks once; a scale of 2.7 truncates to 2 and shrinks twice.
    int zoomFactor = Math.max((int)scaleFactor, 1);
    for (int i = 0; i < zoomFactor; i++)
      shrink(innerXPoints, innerYPoints);
  }

  private void setBorderPoints() {
    xBorderPoints = new int[6];
    yBorderPoints = new int[6];

    int originalStroke = 8;
    // Half the scaled stroke with integer division: scaleFactor 1.5 gives rint(12) = 12, then 6;
    // scaleFactor 1.3 gives rint(10.4) = 10, then 5.
    int scaledStroke = (int)Math.rint(originalStroke*scaleFactor)/2;

    // Each vertex moves inward horizontally; the top and bottom vertices also move inward
    // vertically, while the pointed ends keep their y.
    xBorderPoints[0] = xpoints[0]+scaledStroke;
    xBorderPoints[1] = xpoints[1]+scaledStroke;
    xBorderPoints[2] = xpoints[2]-scaledStroke;
    xBorderPoints[3] = xpoints[3]-scaledStroke;
    xBorderPoints[4] = xpoints[4]-scaledStroke;
    xBorderPoints[5] = xpoints[5]+scaledStroke;
    yBorderPoints[0] = ypoints[0];
    yBorderPoints[1] = ypoints[1]+scaledStroke;
    yBorderPoints[2] = ypoints[2]+scaledStroke;
    yBorderPoints[3] = ypoints[3];
    yBorderPoints[4] = ypoints[4]-scaledStroke;
    yBorderPoints[5] = ypoints[5]-scaledStroke;
  }

  // Requires that xs and ys have length 6
  protected void shrink(int[] xs, int[] ys) {
    xs[0] += 3;
    xs[1]++;
    xs[2]--;
    xs[3] -= 3;
    xs[4]--;
    xs[5]++;
    ys[1]+= 3;
    ys[2]+= 3;
    ys[4]-= 3;
    ys[5]-= 3;
  }

  public void paint(Graphics2D g) {
    super.paint(g);
    // not selected
    if (!selected) {
      g.setStroke(stroke);
      g.setColor(highLightColor);
      g.drawPolygon(innerXPoints, innerYPoints, innerXPoints.length);
    }
  }

  /**
     Print the node, offset by drawOffset.
     */
  public void print(Graphics g, Point drawOffset) throws ExceptionGarveren{
    super.print(g, drawOffset);
    // Draw the highlights
    int[] ipointsx = (int[])innerXPoints.clone();
    int[] ipointsy = (int[])innerYPoints.clone();
    for (int i = 0; i < ipointsx.length; i++) {
      ipointsx[i] += drawOffset.x;
      ipointsy[i] += drawOffset.y;
    }

    Graphics2D g2d = (Graphics2D)g;
    g2d.setStroke(stroke);
    g2d.setColor(highLightColor);
    g2d.drawPolygon(ipointsx, ipointsy, ipointsx.length);
  }

  // Function nodes draw no dashed border
  protected void drawDashedBorder(Graphics graphics,
                                  Point displacement) { 
  }
}
