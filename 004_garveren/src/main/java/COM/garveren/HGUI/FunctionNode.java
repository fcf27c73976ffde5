/*
 * Represents a function node in the network editor, drawn as a flat hexagon. Two constructors
 * create a new API node, give it a name and label, and attach a model with no parent nodes and a
 * placeholder expression. The other two wrap an existing node, and all four set type 6 and compute
 * the outline through setPoints.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Model;
import COM.garveren.HAPI.NodeList;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

public class FunctionNode extends PolygonNode
{
  /**
   * The default name joins "F" with the identifier, so identifier 3 gives "F3". The label starts
   * empty.
   */
  public FunctionNode(NetworkPanel _home, Point _p,int _unique_identifier) throws ExceptionGarveren
  {
    super(_home,_p);

    // Set default name and label.
    name = "F" + _unique_identifier;
    label = "";

    initialize();
  }

  public FunctionNode(NetworkPanel _home, Point _p, String _name, String _label) throws ExceptionGarveren
  {
    super(_home,_p,_name,_label);
    initialize();
  }

  /**
   * Copies from another GUI node, sets type 6 and recomputes the outline points.
   */
  public FunctionNode(Node _node)
  {
    super(_node);
    type = 6;
    setPoints();
  }

  public FunctionNode(NetworkPanel _home, COM.garveren.HAPI.FunctionNode n)
  {
    super(_home,n);
    colorAttribute = "HR_Color_Function";

    type = 6;
    setPoints();
          
    shape = new Polygon(xpoints,ypoints,xpoints.length);
    updateColor();
  }

  /**
   * The API node is created in the home domain before the name and label are pushed to it. A model
   * with an empty node list is then attached, and its expression 0 is set to an "undefined"
   * placeholder.
   */
  private void initialize() throws ExceptionGarveren
  {
    colorAttribute = "HR_Color_Function";

    // Create an API-level node with default name and label
    setAPINode(new COM.garveren.HAPI.FunctionNode(home));
    storePosition();
    getAPINode().setName(name);
    getAPINode().setLabel(label);
    updateColor();

    type = 6;
    setPoints();
    shape = new Polygon(xpoints,ypoints,xpoints.length);

    new Model(getAPINode(), new NodeList());
    getAPINode().getModel().setExpression(0,ExpressionTableModel.createValidExpression(GarverenGUIConstants.get("str_undefined"), true));
  }
  
  /**
   * Builds a hexagon whose left and right tips sit at mid-height. With center (100,50), width 60
   * and height 30, x is 70, 80, 120, 130, 120, 80 and y is 50, 35, 35, 50, 65, 65. The four
   * control points sit at the midpoints of the bounding box's sides.
   */
  protected void setPoints()
  {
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

    // Set points for controlpoints
    west.setLocation(center.x-width/2.0,center.y);
    south.setLocation(center.x,center.y+height/2.0);
    east.setLocation(center.x+width/2.0,center.y);
    north.setLocation(center.x,center.y-height/2.0);
  }

  /**
   * Does nothing for function nodes.
   */
  protected void shrink(int[] x, int[] y)
  {
  }

  /**
   * Does nothing for function nodes.
   */
  protected void drawDashedBorder(Graphics g,  Point sc) 
  {}
}
