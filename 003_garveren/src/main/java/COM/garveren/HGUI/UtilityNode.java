/*
 * Draws a utility node as a diamond with four corners, centred on center and sized width by
 * height, and gives it type 3 and the colour attribute "HR_Color_Utility". Constructors either
 * create a new backing HAPI utility node through initialize or take an existing node. Each
 * constructor ends by computing the corner points, and most also build the shape polygon from
 * them. The border points are set a few pixels inside the corners.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/**
  A definition of the Swing-orientated class UtilityNode.
  This class contains all GUI-relevant information (draw routines etc.)
  of a utility node. 
*/
public class UtilityNode extends PolygonNode {

  public UtilityNode(NetworkPanel panel, Point pos, int count) throws ExceptionGarveren {
    super(panel, pos);
    // A count of 5 gives the name "U5" with an empty label.
    name = "U" + count;
    label = "";
    initialize();
  }

  public UtilityNode(NetworkPanel panel,Point pos, String name, String label) throws ExceptionGarveren {
    super(panel,pos,name,label);
    initialize();
  }

  public UtilityNode(Node node){
    super(node);
    // Only type and points are set here, with no shape built.
    type = 3;
    setPoints();
  }

  public UtilityNode(NetworkPanel panel, String name, String label) {
    super(panel, name, label);
    colorAttribute = "HR_Color_Utility";
    type = 3;
    setPoints();    
    shape = new Polygon(xpoints,ypoints,xpoints.length);    
  }

  public UtilityNode(NetworkPanel panel, COM.garveren.HAPI.UtilityNode node) {
    super(panel, node);
    colorAttribute = "HR_Color_Utility";
    type = 3;
    setPoints();    
    shape = new Polygon(xpoints,ypoints,xpoints.length);    
    updateColor();
  }
  
  private void initialize() throws ExceptionGarveren {
    colorAttribute = "HR_Color_Utility";
    
    // create an API Node
    setAPINode(new COM.garveren.HAPI.UtilityNode(home));
    // The API node must exist before its position, name and label are stored.
    storePosition();
    getAPINode().setName(name);
    getAPINode().setLabel(label);
    updateColor();
    
    type = 3;
    setPoints();
    // java.awt.Polygon copies the arrays, so the shape does not follow later calls to setPoints.
    shape = new Polygon(xpoints,ypoints,xpoints.length);
  }

  protected void setPoints() {
    xpoints = new int[4];
    ypoints = new int[4];
    
    // With center (100,50), width 40 and height 20, x becomes 80,100,120,100 and y becomes
    // 50,60,50,40: west, south, east, north in that order.
    xpoints[0] = (int) (center.x - width / 2.0);
    xpoints[1] = xpoints[3] = (int) center.x;
    xpoints[2] = (int) (center.x + width / 2.0);
    ypoints[0] = ypoints[2] = (int) center.y;
    ypoints[1] = (int) (center.y + height / 2.0);
    ypoints[3] = (int) (center.y - height / 2.0);
    
    west.setLocation(xpoints[0],ypoints[0]);
    south.setLocation(xpoints[1],ypoints[1]);
    east.setLocation(xpoints[2],ypoints[2]);
    north.setLocation(xpoints[3],ypoints[3]);
    
    setBorderPoints();
  }


  private void setBorderPoints(){
    xBorderPoints = new int[4];
    yBorderPoints = new int[4];
    // At scaleFactor 1.0 this is rint(8)/2 = 4, so the example corners move to x 84,100,116 and y
    // 56 (south) and 44 (north).
    int r = (int) Math.rint(scaleFactor*8.0) / 2; // shrink the border a little, so it's positioned inside the drawn node ...
    xBorderPoints[0] = (int) (center.x-width/2.0) + r;
    xBorderPoints[1] = xBorderPoints[3] = (int) center.x;
    xBorderPoints[2] = (int) (center.x + width / 2.0) - r;
    yBorderPoints[0] = yBorderPoints[2] = (int) center.y;
    yBorderPoints[1] = (int)(center.y + height / 2.0) - r;
    yBorderPoints[3] = (int)(center.y - height / 2.0) + r;  
  }


  protected void shrink(int[] x,int[] y){
    // Pulls each corner one pixel toward the centre: west right, east left, south up, north down.
    x[0]++;
    x[2]--;
    y[1]--;
    y[3]++;
  }

  /** do nothing
   */
  protected void drawDashedBorder(Graphics g, Point d){
    // does nothing, so can't be seen ...
  }

}
