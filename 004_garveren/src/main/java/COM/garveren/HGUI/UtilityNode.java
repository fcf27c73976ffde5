package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;

/**
* The <code>UtilityNode</code> class represents utility nodes in a
* Garveren domain.
*/
public class UtilityNode extends PolygonNode {

	/** 
	* Create a new utility node in the specified network panel.
	* 
	* @param home   the home network panel of this utility node.
	* @param centre the centre location of this utility node.
	* @param num    an integer that will be included in the default
	*               name of this utility node.
	* 
	*/
	public UtilityNode(NetworkPanel home, Point centre, int num) throws ExceptionGarveren {
		super(home, centre);
		// The name and label are set before initialize(), which copies them onto the API node. For
		// example, num 7 gives the name "U7".
		name = "U" + num;
		label = "";
		initialize();
	} // End of UtilityNode constructor

	/** 
	* Create a new utility node (API node) with the specified name and
	* label in the specified network panel. This node is placed at the
	* specified location.
	* 
	* @param home   the home network panel of this utility node.
	* @param centre the centre location of this utility node.
	* @param name   the name of this utility node.
	* @param label  the label of this utility node.
	* 
	*/
	public UtilityNode(NetworkPanel home, Point centre, String name, String label) throws ExceptionGarveren {
		super(home, centre, name, label);
		initialize();
	} // End of UtilityNode constructor


	/** 
	* Constructor for internal use only.
	*
	*/
	public UtilityNode(Node node) {
		super(node);
		type = 3;
		setPoints();
	} // End of UtilityNode constructor

	/** 
	* API constructor for internal use only.
	*
    */
	public UtilityNode(NetworkPanel home, COM.garveren.HAPI.UtilityNode n) {
		super(home, n);
		colorAttribute = "HR_Color_Utility";
		type = 3;
		setPoints();
		shape = new Polygon(xpoints, ypoints, 4);
		updateColor();
	} // End of UtilityNode constructor

	/** 
	* Initialization method used by constructors.
	*
	*/
	private void initialize() throws ExceptionGarveren {
		colorAttribute = "HR_Color_Utility";
		// The API node must exist before storePosition() and the name and label calls, which all
		// act on it.
		setAPINode(new COM.garveren.HAPI.UtilityNode(home));
		storePosition();
		getAPINode().setName(name);
		getAPINode().setLabel(label);
		updateColor();
		type = 3;
		// setPoints() must run before the Polygon is built, since the shape reads xpoints and
		// ypoints.
		setPoints();
		shape = new Polygon(xpoints, ypoints, 4);
	} // End of method initialize

	/** 
	* Set the polygon points.
	*
	*/
	@Override
	protected void setPoints() {
		xpoints = new int[4];
		ypoints = new int[4];

		// The four vertices form a diamond: west, south, east, north. AWT y grows downward, so
		// center.y + height/2 is the bottom point.
		xpoints[0] = (int) (center.x - width/2.0);
		xpoints[1] = (int) center.x;
		xpoints[2] = (int) (center.x + width/2.0);
		xpoints[3] = (int) center.x;

		ypoints[0] = (int) center.y;
		ypoints[1] = (int) (center.y + height/2.0);
		ypoints[2] = (int) center.y;
		ypoints[3] = (int) (center.y - height/2.0);

		west.setLocation(xpoints[0], ypoints[0]);
		south.setLocation(xpoints[1], ypoints[1]);
		east.setLocation(xpoints[2], ypoints[2]);
		north.setLocation(xpoints[3], ypoints[3]);
		setBorderPoints();

	} // End of method setPoints
	
	/**
	 * Set the border polygon points
	 */
	private void setBorderPoints() {
		xBorderPoints = new int[4];
		yBorderPoints = new int[4];
		
		// The cast comes before the halving, so this is integer division. A scaleFactor of 1.0
		// gives 8 / 2 = 4, and 1.3 gives rint(10.4) = 10, then 5.
		int border = (int) Math.rint(8*scaleFactor) / 2;

		xBorderPoints[0] = (int) (center.x - width/2.0) + border;
		xBorderPoints[1] = (int) center.x;
		xBorderPoints[2] = (int) (center.x + width/2.0) - border; 
		xBorderPoints[3] = (int) center.x;

		yBorderPoints[0] = (int) center.y; 
		yBorderPoints[1] = (int) (center.y + height/2.0) - border;
		yBorderPoints[2] = (int) center.y; 
		yBorderPoints[3] = (int) (center.y - height/2.0) + border;
	}

	/**
	* Shrink the polygon points.
	*
	*/
	@Override
	protected void shrink(int[] xpoints, int[] ypoints) {
		// Changes the caller's arrays in place. Only x of the west and east vertices and y of the
		// south and north vertices move, so each vertex stays on its axis.
		xpoints[0]++; xpoints[2]--;
		ypoints[1]--; ypoints[3]++;
	} // End of method shrink

	/** 
	* Utility nodes draw no dashed border.
	*
	*/
	@Override
	protected void drawDashedBorder(Graphics gr, Point offset) {
	} // End of method drawDashedBorder

} // End of UtilityNode class
