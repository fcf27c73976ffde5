/*
 * Network node drawn as a diamond whose four corners are recomputed from center, width and height.
 * Every constructor ends by computing those corners. The location-based constructors and the
 * HAPI-node constructor then build the drawn polygon from them. The location-based ones also
 * create, name and label a fresh HAPI utility node.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

public class UtilityNode extends PolygonNode
{

    public UtilityNode (NetworkPanel home, Point location, int nine) throws ExceptionGarveren
    {
        super (home, location);
        // The default name is U followed by the given number, e.g. U7 for 7.
        name = "U" + nine;
        label = "";
        initialize();
    }

    public UtilityNode (NetworkPanel home, Point location, String name, String label) throws ExceptionGarveren
    {
        super (home, location, name, label);
        initialize();
    }

    public UtilityNode(Node node)
    {
        super(node);
        type = 3;
        setPoints();
    }

    public UtilityNode(NetworkPanel pane, COM.garveren.HAPI.UtilityNode node)
    {
        super(pane, node);
        colorAttribute = "HR_Color_Utility";
        type = 3;
        setPoints();
        shape = new Polygon(xpoints, ypoints, 4);
        updateColor();
    }

    private void initialize () throws ExceptionGarveren
    {
        colorAttribute = "HR_Color_Utility";
        // The HAPI node must exist before getAPINode is used below for the name and label.
        setAPINode(new COM.garveren.HAPI.UtilityNode(home));
        storePosition();
        getAPINode().setName(name);
        getAPINode().setLabel(label);
        updateColor();
        type = 3;
        setPoints();
        shape = new Polygon(xpoints, ypoints, 4);
    }

    protected void setPoints()
    {
        // Corner order is west, south, east, north; south uses +height/2 because screen y grows
        // downward.
        xpoints[0] = (int) (center.x - width / 2d);
        xpoints[1] = xpoints[3] = (int) center.x;
        xpoints[2] = (int) (center.x + width / 2d);

        ypoints[0] = ypoints[2] = (int) center.y;
        ypoints[1] = (int) (center.y + height / 2d);
        ypoints[3] = (int) (center.y - height / 2d);

        west.setLocation (xpoints[0], ypoints[0]);
        south.setLocation (xpoints[1], ypoints[1]);
        east.setLocation (xpoints[2], ypoints[2]);
        north.setLocation (xpoints[3], ypoints[3]);

        setBorderPoints();
    }


    private void setBorderPoints()
    {
        // The inset is half of the rounded, scaled 8-pixel border, using integer division:
        // scaleFactor 1.3 gives rint(10.4) = 10, so the offset is 5.
        int offset = (int) Math.rint(scaleFactor * 8) / 2;
        xBorderPoints[0] = (int) (center.x - width / 2d) + offset;
        xBorderPoints[1] = xBorderPoints[3] = (int) center.x;
        xBorderPoints[2] = (int) (center.x + width / 2d) - offset;

        yBorderPoints[0] = yBorderPoints[2] = (int) center.y;
        yBorderPoints[1] = (int) (center.y + height / 2d) - offset;
        yBorderPoints[3] = (int) (center.y - height / 2d) + offset;
    }

    protected void shrink(int[] xBorder, int[] yBorder)
    {
        // move the west/east and south/north points one pixel inwards
        xBorder[0] ++;
        xBorder[2] --;
        yBorder[1] --;
        yBorder[3] ++;
    }

    protected void drawDashedBorder(Graphics g, Point center)
    {
    }
}
