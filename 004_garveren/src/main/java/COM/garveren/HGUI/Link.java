/*
 * Models one directed edge of the network editor as a line segment between a parent and a child
 * node, and works out where that segment meets each node's outline. The end points sit on an
 * ellipse, a rectangle with sharp or rounded corners, or a polygon's compass point, and are stored
 * in the inherited x1, y1, x2, y2. In NORMAL_MODE the link is drawn as a straight shaft with a
 * filled arrowhead. In SPLINE_MODE and EDGE_MODE drawing, hit testing and bounds go to a Bspline
 * whose ends follow the line through the overridden setLine. The mode and control points are saved
 * through GarverenGUIUtils, keyed by the parent API node, or by its instance when the node has a
 * master, plus the child's name. Non-ghost constructors read them back with restorePoints, and
 * kill clears them. Ghost links use dashed strokes, never save anything and recompute their bounds
 * on every query.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.ExceptionArgumentNotAlive;
import COM.garveren.HAPI.ExceptionEnumeration;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionNotCompiled;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.UtilityNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.LinkedList;

import javax.swing.JOptionPane;

/**
 * Class representing links in the graphical network editor and provides
 * methods for calculation of end points, straightening of the link when
 * nodes are moved etc.
 */
public class Link extends Line2D.Float implements Cloneable
{

    /**
     * Chosen by setStroke from the ghost and selected flags and the scale factor; select,
     * deselect, paint and print each call setStroke, so it tracks state changes before drawing.
     */
    private Stroke stroke;

    /** Color of this link. */
    protected Color color;

    /* True if the link is a directed link. */
    private boolean isDirected;

    /**
     * Returns true if the link is a directed link
     */
    protected boolean isDirected()
    {
  return isDirected;
    }

    protected void isDirected(boolean b)
    {
  isDirected = b;
    }

    /**
     * Within this class the value is only written by setStrength and read by getStrength; nothing
     * here uses it for drawing.
     */
    private double strength = 0;
    //================================
    // Selection attributes
    //================================

    /** True if the link is selected, false otherwise. */
    protected boolean selected;

    protected double getStrength()
    {
  return strength;
    }

    protected void setStrength(double strength)
    {
  this.strength = strength;
    }

    /**
     * Combined in isSelectable with the selected flag and atCollapsedNode, so clearing it makes
     * the link unselectable whatever its state.
     */
    protected boolean selectable = true;

    /**
     * Set by initLink: true for links made with the Point2D pair, the Node pair or the cloneOf
     * constructors, and false for the scale-factor constructors. A ghost draws dashed, gets no
     * arrowhead in NORMAL_MODE, skips persistence in setMode and storePoints, and always reports
     * intersects as true.
     */
    protected boolean isGhost;

    /**
     * When false, paint and print return at once and draw nothing.
     */
    private boolean isVisible = true;

    protected void setVisible(boolean b)
    {
  isVisible = b;
    }

    protected boolean isVisible()
    {
  return isVisible;
    }

    //================================
    // Visual attributes
    //================================

    /** Width of the arrow head of this link. */
    protected static final int ARROW_WIDTH = 4;

    /** Height of the arrow head of this link. */
    protected static final int ARROW_HEIGHT = 10;

    /** X-coordinates of the arrow head polygon. */
    protected int[] arrowHeadXpoints = new int[3];

    /** Y-coordinates of the arrow head polygon. */
    protected int[] arrowHeadYpoints = new int[3];

    /** Scale factor of the network window. Used to automatically scale
  the thickness of links, size of arrowheads etc. */
    private double scaleFactor = 1;

    /** Return the scalefactor. */
    protected double getScaleFactor()
    {
  return scaleFactor;
    }

    //======================
    // Link attributes
    //======================

    /** Parent node of this link.
     */
    protected Node parent;

    /** Child node of this link.
     */
    protected Node child;

    //================================
    // Link computation attributes
    //================================

    private static final double MAX_DIST = 3;

    //================================
    // Bounding box
    //================================

    protected Rectangle myBoundingBox = null;

    /**
     * The Link that this Link is a clone of
     */
    Link cloneOf;

    //===================
    // Class constants
    //===================

    protected static final int REVERSE_ERROR = -1;
    /**
     * Result codes of reversable and reverse. REVERSABLE (0) means the reversal may proceed or has
     * succeeded; every other value names the first rule that blocked it, and REVERSE_ERROR means
     * the user declined or an API call failed.
     */
    protected static final int REVERSABLE = 0;
    protected static final int INPUT_IRREVERSABLE = 1;
    protected static final int OUTPUT_IRREVERSABLE = 2;
    protected static final int CONTINUOUS_IRREVERSABLE = 3;
    protected static final int INFO_IRREVERSABLE = 4;
    protected static final int UTILITY_IRREVERSABLE = 5;
    protected static final int DIR_PATH_IRREVERSABLE = 6;

    /**
     * Creates a new <code>Link</code> instance.
     */
    public Link()
    {
    }

    /**
     * Creates a new <code>Link</code> instance.
     *
     * @param src source point
     * @param dst destination point
     */
    public Link(Point2D src, Point2D dst)
    {
  // No nodes are attached here, so parent and child stay null and computePoints returns early; the
  // end points move only through setStart, setEnd, moveStart, moveEnd and move.
  super(src, dst);

  initLink(true);
    }

    /**
     * Creates a new <code>Link</code> instance.
     *
     * @param src source node.
     * @param dst destination node.
     * @param scaleFactor scale factor.
     */
    public Link(Node src, Node dst, double scaleFactor)
    {
  // initLink runs first so the colour, direction and ghost flags are set before restorePoints and
  // computePoints read them.
  initLink(false);

  this.parent = src;
  this.child = dst;
  this.scaleFactor = scaleFactor;
  // restorePoints runs before computePoints so the stored mode and spline are in place when
  // linkNodes picks its end points, since spline modes aim at the adjacent control points. The
  // last restorePoints reloads the stored points and mode after computePoints has rewritten the
  // spline ends through setLine.
  restorePoints();
  computePoints();
  restorePoints();
    }

    /**
     * Creates a new <code>Link</code> instance.
     *
     * @param src source node.
     * @param dst destination node.
     * @param scaleFactor scale factor.
     * @param spline control points to copy.
     * @param mode link mode.
     */
    public Link(Node src, Node dst, double scaleFactor, Bspline spline, int mode)
    {
  // The delegated constructor has already restored any stored mode and points; the arguments given
  // here then replace them.
  this(src, dst, scaleFactor);

  this.mode = mode;

  // With no spline given, only the mode field is set: no spline is created and nothing is
  // recomputed.
  if (spline == null)
      return;

  // setSpline copies into this.spline, so an empty one built from the current end points must
  // exist first. The setMode failure is swallowed, which leaves the copied points and the mode
  // field in place.
  if (this.spline == null)
      this.spline = new Bspline ((int)x1, (int)y1, (int)x2, (int)y2);
  setSpline(spline);
  try
      {
      setMode(mode);
      }
  catch (Exception x) {};
    }

    /**
     * Creates a new <code>Link</code> instance.
     *
     * @param src source node.
     * @param dst destination node.
     */
    public Link(Node src, Node dst)
    {
  // Ghost link: no stored state is read, and with the field default NORMAL_MODE computePoints
  // draws a straight line between the node outlines.
  initLink(true);

  this.parent = src;
  this.child = dst;

  computePoints();
    }

    //=====================
    // Initialize methods
    //=====================

    private void initLink(boolean ghostLink)
    {
  // Resets the drawing state shared by all constructors; the ghost flag decides the stroke family
  // and whether persistence runs.
  color = Color.black;
  isDirected = true;
  selected = false;
  isGhost = ghostLink;
    }

    /**
     * Same as kill(true): the child's API parent list is also edited.
     */
    protected Rectangle kill() throws ExceptionGarveren
    {
	return kill(true);
    }

    /**
     * Removes the link from the model and returns its last bounding box so the caller can repaint
     * that area. Stored control points and mode are cleared first; a binding link then releases
     * the instance input, while an ordinary link detaches the parent from the child's API node.
     */
    protected Rectangle kill(boolean modifyTables) throws ExceptionGarveren
    {
	boolean visible = false;


	// A parent API node with a master lives inside an instance, so the values are keyed by
	// instance, parent name and child name; otherwise they hang off the parent node, keyed by the
	// child name. setMode, storePoints and restorePoints use the same branch, so the keys match.
	if (parent.getAPINode().getMaster() != null)
	{
	    GarverenGUIUtils.setLinkControlPointsInstance( parent.getAPINode().getInstance()
							,parent.getAPINode().getName()
							,child.getAPINode().getName()
							, null );

	    GarverenGUIUtils.setLinkModeInstance( parent.getAPINode().getInstance()
					       ,parent.getAPINode().getName()
					       ,child.getAPINode().getName()
					       , null );
	}
	else
	{
	    GarverenGUIUtils.setLinkControlPoints( parent.getAPINode()
						,child.getAPINode().getName()
						, null );

	    GarverenGUIUtils.setLinkMode( parent.getAPINode()
				       ,child.getAPINode().getName()
				       , null );
	}



	// A child with a host is an input node of an instance, so the link is a binding and only the
	// instance's input assignment is removed.
	if (child.host != null)
	    ((COM.garveren.HAPI.InstanceNode)child.host.getAPINode()).unsetInput(child.getAPINode());
	else
	{
	    // Visibility is read before disposeTable so that a table that was open can be rebuilt and
	    // shown again after the parent set changes. The table is disposed even when modifyTables
	    // is false.
	    visible = child.getTable() != null;
	    child.disposeTable();
	    if (modifyTables)
	    {
		// The temporary expressions are saved before removeParent and restored afterwards,
		// bracketing the structural change.
		child.backupTemporaryExpressions();
		child.getAPINode().removeParent(parent.getAPINode());
		child.restoreFromTemporaryExpressions();
	    }
	    if ( visible )
	    {
		child.updateTable();
		child.showTable();
	    }
	}
	return getBoundingBox();
    }

    public Object clone()
    {
  // A ghost clones to another ghost without stored state. A regular link clones through the full
  // constructor, which restores the saved state and then copies this link's spline points and
  // mode.
  if (isGhost) return new Link(parent, child);
  else return new Link(parent, child, scaleFactor,
           getSpline(), getMode());

    }

    //======================
    // Painting methods
    //======================

    /**
     * This method paints this link.
     *
     * @param g the Graphics object onto which to paint.
     */
    public void paint(Graphics2D g)
    {
  // Zero-length links are skipped; this also keeps the unit-vector division below from dividing by
  // zero.
  if (!isVisible || (x1 == x2 && y1 == y2))
      return;

  g.setPaint(color);

  setStroke();
  g.setStroke(stroke);

  if (mode == Link.NORMAL_MODE)
  {
      if ( isDirected && !isGhost)
      {
	    // lineWidth is the current stroke's width times scaleFactor, rounded to an int.
	    int lineWidth = (int)Math.rint(scaleFactor*((BasicStroke)stroke).getLineWidth());
	    double length = Point2D.distance(x1, y1, x2, y2);
	    double uX = (x2-x1)/length;
	    double uY = (y2-y1)/length;
	    // The shaft stops lineWidth pixels short of the end point along the unit direction, so the
	    // wide stroke ends under the arrowhead. Example: from (0,0) to (100,0) with lineWidth 2,
	    // the shaft ends at (98,0).
	    g.drawLine((int) x1, (int) y1, (int) (x2-lineWidth*uX), (int) (y2-lineWidth*uY));
	    drawArrowHead(g, x1, y1, x2, y2, lineWidth);
      }
      else
      {
	    g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
      }
  }

  // In the curved modes the arrowhead direction comes from the last spline segment, from the
  // second-last to the last control point, while the tip is still at this.x2, this.y2, which
  // setLine keeps equal to the spline's end.
  if (mode == Link.SPLINE_MODE || mode == Link.EDGE_MODE)
  {
      paintSpline(g);
      Point secondLast = spline.getSecondLastPoint();
      Point last = spline.getLastPoint();
      int lineWidth = (int)Math.rint(scaleFactor*((BasicStroke)stroke).getLineWidth());
      drawArrowHead(g, secondLast.getX(), secondLast.getY(), last.getX(), last.getY(), lineWidth);
  }
    }

    /**
     * This method prints this link.
     *
     * @param g the Graphics object onto which to paint.
     * @param p offset to which this Link is relative.
     */
    public void print(Graphics g, Point p)
    {
	// Same drawing as paint, but every coordinate is shifted by p and the caller's stroke is
	// restored before returning.
	if (!isVisible || (x1 == x2 && y1 == y2))
	    return;

	float x1m = x1 + p.x;
	float y1m = y1 + p.y;
	float x2m = x2 + p.x;
	float y2m = y2 + p.y;

	g.setColor(color);

	// The caller's stroke is saved here and reinstated before each arrowhead and at the end, so
	// printing leaves the Graphics stroke unchanged.
	Stroke fooStroke = ((Graphics2D)g).getStroke();
	setStroke();
	((Graphics2D)g).setStroke(stroke);

  if (mode == Link.NORMAL_MODE)
  {
      if ( isDirected && !isGhost)
      {
	    double length = Point2D.distance(x1m, y1m, x2m, y2m);
	    double uX = (x2m-x1m)/length;
	    double uY = (y2m-y1m)/length;
	    // Unlike paint, the shaft is shortened by only one unit length, not by the line width.
	    g.drawLine((int) x1m, (int) y1m, (int) (x2m-uX), (int) (y2m-uY));
	    ((Graphics2D)g).setStroke(fooStroke);
	    // The arrowhead is drawn with the caller's stroke, which was restored just above, and its
	    // tip is at the offset end point.
	    drawArrowHead(g, uX, uY, p);
      }
      else
      {
	    g.drawLine((int) (x1 + p.x), (int) (y1 + p.y),
		       (int) (x2 + p.x), (int) (y2 + p.y));
      }
  }

  if (mode == Link.SPLINE_MODE || mode == Link.EDGE_MODE)
  {
      printSpline(g, p);
      Point secondLast = spline.getSecondLastPoint();
      Point last = spline.getLastPoint();
      if (stroke == null)
	  setStroke();
      int lineWidth = (int)Math.rint(scaleFactor*((BasicStroke)stroke).getLineWidth());
      ((Graphics2D)g).setStroke(fooStroke);
      drawArrowHead(g, secondLast.getX(), secondLast.getY(), last.getX(), last.getY(), p);
  }

    ((Graphics2D)g).setStroke(fooStroke);
    }


    //======================
    // Selection methods
    //======================
    /**
     * This method selects this link.
     */
    public void select()
    {
	// Acts only on a change of state, so repeated calls do nothing. setStroke is rerun so the
	// highlighted stroke is used, and the spline is told so it can show its own selection.
	if (!selected) {
	    selected = true;

	    setStroke();
	    if (spline != null)
		spline.setSelected(true);
	}
    }

    /**
     * This method deselects this link.
     */
    public void deselect()
    {
	if (selected) {
	    selected = false;

	    setStroke();
	    if (spline != null)
		spline.setSelected(false);
	}
    }


    /**
     * Determines whether this link is selected or not.
     *
     * @return true if this link is selected
     */
    protected boolean isSelected()
    {
	return selected;
    }

    /**
     * Determines wether this link is selectable or not.
     *
     * @return true if this link is selectable.
     */
    protected boolean isSelectable()
    {
	// False while the link is already selected, when selectable is cleared, or when either end is
	// inside a collapsed instance.
	return selectable && !selected && !atCollapsedNode();
    }

    //==========================
    // Miscellaneous methods
    //==========================
    protected int reverse(LinkedList<Link> ghosts)
    {
  // autoSelected true lets reverse show the confirmation dialog before erasing models or learned
  // tables.
  return reverse( ghosts, true );
    }

    protected int reverse(LinkedList<Link> ghosts, boolean autoSelected)
    {
	// The structural rules are checked before anything is changed; a blocked reversal returns its
	// code with the model and the link untouched.
	int reversable = reversable();

	if (reversable != REVERSABLE) return reversable;

	// The dialog appears only when the child is not continuous and either end has a model, or is a
	// discrete chance node with an experience or fading table. Answering No aborts with
	// REVERSE_ERROR before any change.
	try {
	    // Ask before reversing when models or learned tables will be erased
	    if ((!(child.getAPINode() instanceof ContinuousChanceNode)
		 && (autoSelected)
		 && ((child.getAPINode().getModel() != null)
		     || (child.getAPINode() instanceof DiscreteChanceNode) && (((DiscreteChanceNode)child.getAPINode()).hasExperienceTable() || ((DiscreteChanceNode)child.getAPINode()).hasFadingTable())
		     || (parent.getAPINode().getModel() != null)
		     || ((parent.getAPINode() instanceof DiscreteChanceNode) && (((DiscreteChanceNode)parent.getAPINode()).hasExperienceTable() || ((DiscreteChanceNode)parent.getAPINode()).hasFadingTable())))))
		if (JOptionPane.showConfirmDialog(Garveren.mainFrame,
						  GarverenGUIConstants.get("MENU_EDIT_Reverse_will_erase"),
						  GarverenGUIConstants.get("MISCELLANEOUS_Warning"),
						  JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
		    return REVERSE_ERROR;

	    // A child that has a model first gets its table generated from it; the GUI table is then
	    // created and its CPT mode set to 0 before the edge is reversed.
	    if (!(child.getAPINode() instanceof ContinuousChanceNode) && (child.getAPINode().getModel() != null))
		{
		    COM.garveren.HAPI.Node nd = child.getAPINode();

		    if ( nd instanceof DiscreteChanceNode )
			((DiscreteChanceNode)nd).generateTable();

		    if ( nd instanceof UtilityNode )
			((UtilityNode)nd).generateTable();

		    child.getOrCreateCPT();
		    child.setCPTMode(0);
		}

	    // The same table generation runs for the parent, still gated on the child not being
	    // continuous.
	    if (!(child.getAPINode() instanceof ContinuousChanceNode) && (parent.getAPINode().getModel() != null))
		{
		    COM.garveren.HAPI.Node nd = parent.getAPINode();

		    if ( nd instanceof DiscreteChanceNode )
			((DiscreteChanceNode)nd).generateTable();

		    if ( nd instanceof UtilityNode )
			((UtilityNode)nd).generateTable();

		    parent.getOrCreateCPT();
		    parent.setCPTMode(0);
		}

	    // The reversal happens in the API first; the GUI fields are swapped only after it
	    // succeeds, so on any exception below the link still shows the old direction.
	    child.getAPINode().reverseEdge(parent.getAPINode());

	}
	catch (ExceptionNotCompiled x)
	    {
		// Each API failure is reported in an error dialog, and REVERSE_ERROR tells the caller
		// nothing was swapped.
		new GarverenGUIError(x.getMessage());
		return REVERSE_ERROR;
	    }
	catch (ExceptionEnumeration x)
	    {
		new GarverenGUIError(x.getMessage());
		return REVERSE_ERROR;
	    }
	catch (ExceptionObjectNotAlive x)
	    {
		new GarverenGUIError(x);
		return REVERSE_ERROR;
	    }
	catch (ExceptionArgumentNotAlive x)
	    {
		new GarverenGUIError(x);
		return REVERSE_ERROR;
	    }
	catch (ExceptionGarveren x)
	    {
		new GarverenGUIError(x.getMessage());
		return REVERSE_ERROR;
	    }

	// After the reversal the parent lists already reflect the new direction. The old parent's list
	// now includes the old child, so the list passed in receives a link for the reversed edge too.
	try {
	    NodeList is = child.getAPINode().getParents();
	    NodeList ps = parent.getAPINode().getParents();

	    // panel.getNode maps each API node back to its GUI node; the added links use the
	    // scale-factor constructor, so they restore any stored state.
	    for (COM.garveren.HAPI.Node n : is)
		ghosts.add(new Link(child.panel.getNode(n), child, scaleFactor));
	    for (COM.garveren.HAPI.Node n : ps)
		ghosts.add(new Link(parent.panel.getNode(n), parent, scaleFactor));

	    // Swaps the nodes and the end points together. Example: A to B with (x1,y1) on A becomes B
	    // to A with (x1,y1) on B's old end point, until computePoints recomputes both ends against
	    // the new node shapes.
	    Node temp = parent;
	    parent = child;
	    child = temp;
	    setLine(x2, y2, x1, y1);

	    // The control points are reversed so the spline runs from the new parent to the new child,
	    // matching the swapped end points.
	    if (spline != null)
		spline.reverse();

	    computePoints();

	    return REVERSABLE;
	}
	catch (Exception x)
        { new GarverenGUIError(x.getMessage());
	  return REVERSE_ERROR;}
    }

    /**
     * The checks run in a fixed order and the first match wins. For example, a child inside an
     * instance gives INPUT_IRREVERSABLE even if it is also a decision node.
     */
    protected int reversable()
    {
	if (child.host != null)
	    return INPUT_IRREVERSABLE;
	if (parent.host != null)
	    return OUTPUT_IRREVERSABLE;
	if (child.isDecision())
	    return INFO_IRREVERSABLE;
	if (child.isUtility())
	    return UTILITY_IRREVERSABLE;
	// Only when the continuous-child rule does not apply are the input-parent and directed-path
	// checks made; a link counts as reversible only if parent.directedPath(child, this) returns
	// false.
	if (child.isContinuousChance() && !parent.isContinuousChance())
	    return CONTINUOUS_IRREVERSABLE;
	else
	    if (parent.isInput())
		return INPUT_IRREVERSABLE;
	    else if (parent.directedPath(child, this))
		return DIR_PATH_IRREVERSABLE;
	    else
		return REVERSABLE;
    }

    //======================
    // Private methods
    //======================
    private void setStroke()
    {
	// The base stroke comes from the ghost and selected state; its width only serves to pick a
	// table index.
	if (isGhost)
	    stroke = HStroke.DASH_STROKE;
	else
	    if (selected)
		stroke = HStroke.HILIT_STROKE;
	    else
		stroke = HStroke.BASIC_STROKE;

	// Example: a base width of 1 at scaleFactor 0.5 gives rint(0.5) = 0 (round half even), so the
	// index becomes 1, or 2 when selected. Scaled widths above 9 are capped at 9, keeping the
	// index within 1 to 9.
	int lineWidth = (int) Math.rint(scaleFactor*((BasicStroke)stroke).getLineWidth());

	// Clamp the width to the available stroke table entries
	lineWidth = (lineWidth <= 1
		     ? 1 + (selected ? 1 : 0)
		     : (lineWidth > 9
			? 9
			: lineWidth));

	// A CDVTLink always uses the dashed table, whether or not it is a ghost.
	if (this instanceof CDVTLink)
	    stroke = HStroke.DASH_STROKES[lineWidth];
	else
	    if (isGhost)
		stroke = HStroke.DASH_STROKES[lineWidth];
	    else
		stroke = HStroke.STROKES[lineWidth];
    }

    protected void computeBoundingBox()
    {
  // The straight case pads the end-point box by twice scaledArrowWidth on every side so the
  // arrowhead fits inside. Example: at scale 1, scaledArrowWidth = rint(4)*2 = 8, so the box grows
  // by 16 on each side and by 32 in width and height.
  if (!(mode == Link.SPLINE_MODE || mode == Link.EDGE_MODE)) {
      int scaledArrowWidth = (int)Math.rint(scaleFactor*ARROW_WIDTH) * 2;

      int x = (int)Math.min(x1, x2);
      int y = (int)Math.min(y1, y2);
      int width = (int)Math.abs(x1-x2);
      int height = (int)Math.abs(y1-y2);

      myBoundingBox =  new Rectangle(x-=scaledArrowWidth*2, y-=scaledArrowWidth*2,
             width+(scaledArrowWidth*4), height+(scaledArrowWidth*4));
  } else {
  myBoundingBox = spline.getBounds();
  }
    }

    //======================
    // Getters and setters
    //======================
    protected Rectangle getBoundingBox()
    {
  // A non-ghost returns the box cached by computePoints; it is null until computePoints has run.
  // Ghosts move through setStart, setEnd and move, which do not refresh the cache, so their box is
  // recomputed on every query.
  if (!isGhost) return myBoundingBox;

  computeBoundingBox();
  return myBoundingBox;
    }

    /**
     * This method computes the start and end points for this link, based
     * on the position (and size) of the parent and child node.
     */
    public void computePoints()
    {
  // Outside setMode, being in NORMAL_MODE drops the spline. During setMode, modeChange is true and
  // the spline survives even a switch to NORMAL_MODE.
  if (!modeChange) {
      if (mode == Link.NORMAL_MODE)
	  spline = null;
  }

  if (parent == null || child == null) return;

  // Links to nodes inside a collapsed instance attach to the instance
  Node p = (parent.host == null || !parent.host.isCollapsed() ? parent : parent.host);
  Node c = (child.host == null || !child.host.isCollapsed() ? child : child.host);


  // If either end is a polygon, both ends are resolved in linkToPolygon; otherwise both use
  // ellipse or rectangle geometry.
  if (p instanceof PolygonNode || c instanceof PolygonNode)
  {
      linkToPolygon(p, c);
  }
  else
      linkNodes(p, c);

  // Runs only when both nodes are present, so the cached box of a node-less link is never
  // recomputed here.
  computeBoundingBox();
    }


    protected boolean intersects(Rectangle r)
    {
  // Ghosts always report an intersection. Curved links test against the spline only when it has a
  // curve; straight links and flat splines use Line2D's segment test.
  if (isGhost) return true;

  if (mode != Link.NORMAL_MODE && spline.hasCurve())
      return spline.intersects(r);
  else
      return super.intersects(r);
    }

    protected boolean intersects(Rectangle r, Point point)
    {
  if (isGhost) return true;

  if (mode != Link.NORMAL_MODE && spline.hasCurve())
      return spline.intersects(r, point);
  else
      return super.intersects(r);
    }

    protected void scale(double cs)
    {
  // The end points are recomputed before and after the scale change. The new factor is passed to
  // the spline and saved with its points before the final recompute. Example: factor 1.0 with cs
  // 1.25 becomes 1.25.
  computePoints();
  scaleFactor *= cs;

  if (spline != null) {
      spline.setScaleFactor(scaleFactor);
      storePoints();
  }

  computePoints();
    }

    protected Rectangle update()
    {
	// For a non-ghost this is the cached rectangle. computePoints replaces the cache with a new
	// object, so the add grows only the old box, giving one rectangle that covers both the old and
	// new positions for repainting.
	Rectangle rect = getBoundingBox();
	computePoints();
	rect.add(getBoundingBox());
	return rect;
    }

    public void setStart(Point p)
    {
	// All end-point setters go through the overridden setLine, so the spline's first and last
	// points follow; only move also shifts the inner control points.
	setLine(p.x, p.y, x2, y2);
    }

    public void setEnd(Point p)
    {
  setLine(x1, y1, p.x, p.y);
    }

    public void moveStart(int dx, int dy)
    {
  setLine(x1+dx, y1+dy, x2, y2);
    }

    public void moveEnd(int dx, int dy)
    {
  setLine(x1, y1, x2+dx, y2+dy);
    }

    public void move(int dx, int dy)
    {
  setLine(x1+dx, y1+dy, x2+dx, y2+dy);
  if (spline != null)
      spline.move(dx, dy);
    }

    //==================================
    // Arrow calculation methods
    //==================================
    protected void drawArrowHead(Graphics g, double x1, double y1, double x2, double y2, Point p)
    {
	// Turns the segment into a unit direction and uses the offset printing version, which puts the
	// tip at this.x2, this.y2 plus p, not at the given end point.
	double distance = Point2D.distance(x1, y1, x2, y2);
	double uX = (x2 - x1)/distance;
	double uY = (y2 - y1)/distance;

	drawArrowHead(g, uX, uY, p);
    }

    protected void drawArrowHead(Graphics2D g, double x1, double y1, double x2, double y2, int lineWidth)
    {
	double distance = Point2D.distance(x1, y1, x2, y2);
	double uX = (x2 - x1)/distance;
	double uY = (y2 - y1)/distance;

	drawArrowHead(g, uX, uY, lineWidth);
    }

    protected void drawArrowHead(Graphics2D g, double uX, double uY, int lineWidth)
    {
	// u is the unit direction of the link and v the perpendicular (-uY, uX). The base corners lie
	// scaleFactor*ARROW_HEIGHT back along u and scaleFactor*ARROW_WIDTH to either side along v.
	double vX = -uY;
	double vY = uX;
	double x1 = -scaleFactor*ARROW_HEIGHT*uX;
	double y1 = -scaleFactor*ARROW_HEIGHT*uY;
	double x2 = -scaleFactor*ARROW_WIDTH*vX;
	double y2 = -scaleFactor*ARROW_WIDTH*vY;

	// The tip is pulled back by half the line width
	double x = this.x2 - lineWidth/2*uX;
	double y = this.y2 - lineWidth/2*uY;

	// lineWidth/2 is integer division, so a width of 3 pulls the tip back 1 pixel. Example: tip
	// (100,50), u (1,0), scale 1, lineWidth 2 gives points (99,50), (89,46) and (89,54).
	arrowHeadXpoints[0] = (int)x;
	arrowHeadYpoints[0] = (int)y;
	arrowHeadXpoints[1] = (int)(x+x1+x2);
	arrowHeadYpoints[1] = (int)(y+y1+y2);
	arrowHeadXpoints[2] = (int)(x+x1-x2);
	arrowHeadYpoints[2] = (int)(y+y1-y2);

	// Use a miter join while drawing the arrow head, then restore the old join
	Polygon p = new Polygon(arrowHeadXpoints,arrowHeadYpoints,3);
	// An HBasicStroke is mutable, so its join is switched to miter for the sharp corners of the
	// polygon outline and then set back, because the same stroke object stays set on g.
	Stroke s = g.getStroke();
	int joinType = 0;
	if ( s instanceof HStroke.HBasicStroke )
	{
	    joinType = ((HStroke.HBasicStroke)s).getLineJoin();
	    ((HStroke.HBasicStroke)s).setLineJoin( BasicStroke.JOIN_MITER );
	}

	g.fill(p);
	g.draw(p);

	if ( s instanceof HStroke.HBasicStroke )
	{
	    ((HStroke.HBasicStroke)s).setLineJoin( joinType );
	}

    }

    private void drawArrowHead(Graphics g, double uX, double uY, Point p)
    {
	double vX = -uY;
	double vY = uX;
	double x1 = -scaleFactor*ARROW_HEIGHT*uX;
	double y1 = -scaleFactor*ARROW_HEIGHT*uY;
	double x2 = -scaleFactor*ARROW_WIDTH*vX;
	double y2 = -scaleFactor*ARROW_WIDTH*vY;

	// The printing version adds the offset p to the tip and does not pull it back by the line
	// width; the instance arrays are overwritten on each arrowhead drawn.
	arrowHeadXpoints[0] = (int)this.x2 + p.x;
	arrowHeadYpoints[0] = (int)this.y2 + p.y;
	arrowHeadXpoints[1] = (int)(this.x2 + p.x + x1+x2);
	arrowHeadYpoints[1] = (int)(this.y2 + p.y + y1+y2);
	arrowHeadXpoints[2] = (int)(this.x2 + p.x + x1-x2);
	arrowHeadYpoints[2] = (int)(this.y2 + p.y + y1-y2);

	g.fillPolygon(arrowHeadXpoints, arrowHeadYpoints, 3);
	g.drawPolygon(arrowHeadXpoints, arrowHeadYpoints, 3);
    }

    private void linkNodes(Node src, Node dst)
    {
  // Truncating the centres to int here means every end point is computed on whole pixels.
  Point c1 = new Point((int)src.center.x, (int)src.center.y);
  Point c2 = new Point((int)dst.center.x, (int)dst.center.y);
  Point p1 = null, p2 = null;

  // Straight mode aims each end at the other node's centre, so the line lies on the line through
  // both centres.
  if (mode == Link.NORMAL_MODE)
  {
      p1 = findNodePoint(src, c2);
      p2 = findNodePoint(dst, c1);
  }

  // Curved modes aim each end at the adjacent control point, so the curve leaves each node in the
  // direction of its first or last segment.
  if (mode == Link.SPLINE_MODE || mode == Link.EDGE_MODE)
  {
      p1 = findNodePoint(src, spline.getSecondPoint());
      p2 = findNodePoint(dst, spline.getSecondLastPoint());
  }

  setLine(p1.x, p1.y, p2.x, p2.y);
    }

    //=================================
    // Link - node point calculation
    //=================================

    private Point findNodePoint(Node node, Point relativePoint)
    {
  // Ellipse nodes use findEllipsePoint with the node's radii; all other nodes use findRectPoint,
  // with rounded corners only for instance nodes.
  Point tmpPoint = new Point((int)node.center.x, (int)node.center.y);
  if (node.isEllipse())
      return findEllipsePoint(tmpPoint, relativePoint, node.getRadii());
  else
      return findRectPoint(node, relativePoint, node.isInstance());
    }

    private void linkToPolygon(Node src, Node dst)
    {
  Point p1 = null, p2 = null;
  Point c2 = new Point((int)dst.center.x, (int)dst.center.y);

  // In straight mode the child end aims at the already computed parent end point p1, not at the
  // parent's centre.
  if (mode == Link.NORMAL_MODE)
  {
      if (src instanceof PolygonNode)
    p1 = findPolygonPoint((PolygonNode)src, dst.center);
      else
    p1 = findNodePoint(src, c2);

      if (dst instanceof PolygonNode)
    p2 = findPolygonPoint((PolygonNode)dst, p1);
      else
    p2 = findNodePoint(dst, p1);
  }

  if (mode == Link.SPLINE_MODE || mode == Link.EDGE_MODE)
  {
      if (src instanceof PolygonNode)
    p1 = findPolygonPoint((PolygonNode)src, spline.getSecondPoint());
      else
    p1 = findNodePoint(src, spline.getSecondPoint());

      if (dst instanceof PolygonNode)
    p2 = findPolygonPoint((PolygonNode)dst, spline.getSecondLastPoint());
      else
    p2 = findNodePoint(dst, spline.getSecondLastPoint());
  }

  setLine(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * Returns whichever of the four compass points is nearest to p2. The comparisons are strict,
     * so on a tie the earlier one in the order north, south, east, west wins.
     */
    private Point findPolygonPoint(PolygonNode node, Point2D p2)
    {
  Point result = new Point();
  double shortest = java.lang.Double.MAX_VALUE;
  double current;

  if ((current = node.north.distance(p2)) < shortest)
  {
      result.setLocation(node.north);
      shortest = current;
  }

  if ((current = node.south.distance(p2)) < shortest)
  {
      result.setLocation(node.south);
      shortest = current;
  }

  if ((current = node.east.distance(p2)) < shortest)
  {
      result.setLocation(node.east);
      shortest = current;
  }

  if ((current = node.west.distance(p2)) < shortest)
  {
      result.setLocation(node.west);
  }

  return result;
    }

    //===============================
    // Ellipse-point computation
    //===============================
    private Point2D.Float dT = new Point2D.Float(); // Distance between target and source
    /**
     * dT and dEdgeT are per-instance scratch points reused by each findEllipsePoint call.
     */
    private Point2D.Float dEdgeT = new Point2D.Float(); // Transformed position of dT on a common ellipse

    /**
     * This method calculates the point where the line from p1 to p2 intersects
     * the ellipse.
     *
     * @param p1 Center of the given ellipse.
     * @param p2 Point outside the ellipse. A line is drawn from this point to the center of the ellipse.
     * @param r ellipse radius.
     * @return the point where the line from p2 to p1 intersects the
     * ellipse.
     */
    private Point findEllipsePoint(Point p1, Point p2, Point r)
    {
	// Equal points return the centre at once; this also avoids a zero length in the division
	// below.
	if (p1.equals(p2))
	    return p1;

	// Transform problem to a common ellipse...
	float factorX = (float)(2.0/r.x);
	// Scaling by 2/r turns the node's ellipse into a common shape; a unit vector there maps back
	// to a point r.x/2 and r.y/2 from the centre along the axes. Example: centre (0,0), r (40,20),
	// target (100,0) gives factorX 0.05, dT (5,0), unit (1,0) and the point (20,0).
	float factorY = (float)(2.0/r.y);

	// Distance from source to target i transformed space..
	dT.x = (p2.x-p1.x)*factorX;
	dT.y = (p2.y-p1.y)*factorY;

	// Distance between source and target in transformed space..
	double length = dT.distance(0.0, 0.0);

	dEdgeT.x = (float)(dT.x/length);
	dEdgeT.y = (float)(dT.y/length);

	// Inverse transform point on a common ellipse to point on actual ellipse...
	return new Point((int)(p1.x+dEdgeT.x/factorX), (int)(p1.y+dEdgeT.y/factorY));
    }

    //==================================
    // Link - rect node point calculation
    //==================================

    private static final Point NE_NORMAL = new Point(-1,-1);
    private static final Point SE_NORMAL = new Point(1,-1);
    private static final Point SW_NORMAL = new Point(1,1);
    private static final Point NW_NORMAL = new Point(-1,1);

    /**
     * Scratch points shared by every Link instance, holding intermediate results only within a
     * single call to whichArea, findRectPoint or computeRoundedCornerPoint.
     */
    private static Point northOrigin = new Point();
    private static Point eastOrigin = new Point();
    private static Point southOrigin = new Point();
    private static Point westOrigin = new Point();
    private static Point point = new Point();
    private static Point u = new Point();
    private static Point v = new Point();

    /**
     * Sides and corners both use the codes 0 to 3, so which set a value belongs to depends on the
     * caller: area values are sides, whichCorner results are corners.
     */
    private static final int NORTH = 0;
    private static final int SOUTH = 1;
    private static final int EAST = 2;
    private static final int WEST = 3;
    private static final int NW = 0;
    private static final int NE = 1;
    private static final int SE = 2;
    private static final int SW = 3;

    /**
     * This method calculates the point where the line from the given point
     * to the center of the node intersects the node's rectangle.
     *
     * @param n the node.
     * @param center point outside the node.
     * @param b true if the node has rounded corners.
     * @return the intersection point.
     */
    private Point findRectPoint(Node n, Point center, boolean b)
    {
	// Finds where the ray from the node centre toward center crosses the box outline. For a side
	// hit, the offset along that side is half the box depth times cot(angle).
	if (center.x == n.center.x && center.y == n.center.y)
	    return center;

	int area = -1;
	int bound = -1;

	// whichArea returns -1 when no cone matches; the switch below then handles it like an east or
	// west side.
	area = whichArea(center, (int)n.x, (int)n.y, (int)n.width, (int)n.height);
 	int maxR = 0;

	// maxR is the corner radius: half the instance arc size for rounded nodes, otherwise 10 pixels
	// times the scale. It shortens the straight part of each side.
	if (b)
	{
	    maxR = (int)( ((InstanceNode)n).getArcSize() / 2.0 );
	}
	else
	{
	    maxR = ((int)Math.rint(10*scaleFactor));
	}


	// u is the axis running along the hit side, and bound is the half-length of that side's
	// straight part before the corner begins.
	switch (area)
	{
	    case NORTH:
	    case SOUTH:
		{
		    u.setLocation(1, 0);
		    bound = (int)(n.width/2.0 - maxR);
		    break;
		}
	    case WEST:
	    case EAST:
	    default:
		{
		    u.setLocation(0, 1);
		    bound = (int)(n.height/2.0 - maxR);
		    break;
		}
	}

	// v is the vector from the node centre to the target; ang, the angle between u and v, lies in
	// 0 to pi because acos is used.
	v.setLocation((int)(center.x-n.center.x), (int)(center.y-n.center.y));
	double ang = Math.acos(innerProduct(u, v)/(norm(u)*norm(v)));
	double x = 0.0;
	if ((area == NORTH) || (area == SOUTH))
	    x = n.height/2.0;
	else
	    x = n.width/2.0;

	double result = 0.0;

	// When v is nearly perpendicular to u, the offset is forced to 0, which avoids a huge
	// cotangent and puts the point mid-side.
	if (Math.abs(ang - Math.PI/2.0) < 0.001)
	    result = 0.0;
	else
	    result = x*Math.cos(ang)/Math.sin(ang);

 	Point p = new Point();

	// Example: box 100 by 40 centred at (0,0), maxR 10, target (30,-40), side NORTH: cos ang 0.6,
	// x 20, result 20*0.75 = 15, bound 40, so the point is (15,-20). A result beyond bound goes to
	// a corner, and result > bound selects the corner on the positive side of the axis.
	if (Math.abs(result) > bound)
	    p.setLocation(computeCornerPoint(n, area, (result > bound), v, b));
	else
	    switch (area)
	    {
		case NORTH: p.setLocation((int)(n.center.x+result), (int)n.y); break;
		case SOUTH: p.setLocation((int)(n.center.x+result), (int)(n.y+n.height)); break;
		case EAST: p.setLocation((int)(n.x+n.width), (int)(n.center.y+result)); break;
		case WEST: p.setLocation((int)n.x, (int)(n.center.y+result)); break;
	    }

	return p;
    }

    private int whichArea(Point center, int x, int y, int width, int height)
    {
	// Classifies the target by four 45-degree cones whose apexes are placed so each cone's edges
	// pass through the two corners of its side. Example: a box 100 by 40 at (0,0) has its north
	// apex at (50,50), so the upward cone spans x 0 to 100 at y 0.
	int radius = Math.min(width, height);
	int right = (radius == height ? x+width-radius/2 : x+width/2);
	int left = (radius == height ? x+radius/2 : x+width/2);
	int top = (radius == height ? y+height/2 : y+height-radius/2);
	int bottom = (radius == height ? y+height/2 : y+radius/2);
	int n_org_y = 0, s_org_y = 0, e_org_x = 0, w_org_x = 0;

	// For a wide box the north and south apexes lie beyond the opposite edge by width/2 - height,
	// and the east and west apexes sit at right and left. A tall box uses the mirrored layout.
	n_org_y = (radius == height ? y+height+(width/2-radius) : bottom);
	northOrigin.setLocation(x+width/2, n_org_y);
	s_org_y = (radius == height ? y-(width/2-radius) : top);
	southOrigin.setLocation(x+width/2, s_org_y);
	e_org_x = (radius == height ? right : x-(height/2-radius));
	eastOrigin.setLocation(e_org_x, y+height/2);
	w_org_x = (radius == height ? left : x+width+(height/2-radius));
	westOrigin.setLocation(w_org_x, y+height/2);

	// The cones are tested north, east, south, west and the first match wins. Inside a cone,
	// comparisons with bottom, top, left and right settle targets close to the box. Example:
	// target (50,-100) falls in the north cone with y <= bottom, giving NORTH.
	point.setLocation(center.x-northOrigin.x, center.y-northOrigin.y);
	if ( (innerProduct(point, NW_NORMAL) <= 0) && (innerProduct(point, NE_NORMAL) >= 0))
	{
	    if (center.y <= bottom) return NORTH;
	    else if (center.y >= top) return SOUTH;
	    else if (center.x >= right) return EAST;
	    else return WEST;
	}

	point.setLocation(center.x-eastOrigin.x, center.y-eastOrigin.y);
	if ( (innerProduct(point, NE_NORMAL) <= 0) && (innerProduct(point, SE_NORMAL) >= 0) )
	{
	    if (center.x >= right) return EAST;
	    else if (center.x <= left) return WEST;
	    else if (center.y >= top) return SOUTH;
	    else return NORTH;
	}

	point.setLocation(center.x-southOrigin.x, center.y-southOrigin.y);
	if ( (innerProduct(point, SE_NORMAL) <= 0) && (innerProduct(point, SW_NORMAL) >= 0))
	{
	    if (center.y >= top) return SOUTH;
	    else if (center.y <= bottom) return NORTH;
	    else if (center.x >= right) return EAST;
	    else return WEST;
	}

	point.setLocation(center.x-westOrigin.x, center.y-westOrigin.y);
	if ( (innerProduct(point, SW_NORMAL) <= 0) && (innerProduct(point, NW_NORMAL) >= 0) )
	{
	    if (center.x <= left) return WEST;
	    else if (center.x >= right) return EAST;
	    else if (center.y >= top) return SOUTH;
	    else return NORTH;
	}

	// Reached only when the target lies in none of the four cones.
	return -1;
    }

    /**
     * right means the positive direction along the side's axis: increasing x for north and south,
     * increasing y for east and west, matching the sign test in findRectPoint.
     */
    private int whichCorner(int area, boolean right)
    {
	switch (area)
	{
	    case NORTH: return right ? NE : NW;
	    case SOUTH: return right ? SE : SW;
	    case EAST: return right ? SE : NE;
	    case WEST: return right ? SW : NW;
	    default: return -1;
	}
    }

    private Point computeCornerPoint(Node n, int area, boolean right, Point normal, boolean rounded)
    {
	// Rounded corners are placed on the corner arc toward the target; sharp ones return the box
	// corner itself.
	if (rounded)
	    return computeRoundedCornerPoint(n, whichCorner(area, right), normal);
	else
	    return computeSharpCornerPoint(n, whichCorner( area, right ) );
    }

    private static Point cornerPoint = new Point();

    // normal is relative to the center of n.
    private Point computeRoundedCornerPoint(Node n, int corner, Point normal)
    {
	// The returned Point is the shared static cornerPoint; findRectPoint copies it into its own
	// Point at once. The arc centre sits maxR inward from the chosen corner, relative to the node
	// centre.
	Point p = cornerPoint;
	int maxR = (int)( ((InstanceNode)n).getArcSize() / 2.0 );
	int xOrigin = 0, yOrigin = 0;

	switch (corner)
	{
	    case NW:
		{
		    xOrigin = (int)(-n.width/2.0+maxR);
		    yOrigin = (int)(-n.height/2.0+maxR);
		    break;
		}
	    case NE:
		{
		    xOrigin = (int)(n.width/2.0-maxR);
		    yOrigin = (int)(-n.height/2.0+maxR);
		    break;
		}
	    case SE:
		{
		    xOrigin = (int)(n.width/2.0-maxR);
		    yOrigin = (int)(n.height/2.0-maxR);
		    break;
		}
	    case SW:
		{
		    xOrigin = (int)(-n.width/2.0+maxR);
		    yOrigin = (int)(n.height/2.0-maxR);
		    break;
		}
	}

	// The point lies maxR from the arc centre toward the target, truncated to ints. Example: box
	// 100 by 40, arc 20, NE origin (40,-10), target offset (60,-40) gives u (20,-30) and the point
	// centre plus (45,-18).
	u.setLocation(normal.x - xOrigin, normal.y - yOrigin);
	int x = (int)(maxR*u.x/norm(u));
	int y = (int)(maxR*u.y/norm(u));

	p.setLocation((int)n.center.x+xOrigin+x, (int)n.center.y+yOrigin+y);
	return p;
    }

    private Point computeSharpCornerPoint(Node n, int corner)
    {
	// Returns the box corner in the shared static point; an unknown corner leaves its previous
	// value.
	Point p = cornerPoint;
	switch (corner)
	{
	    case NW: p.setLocation((int)n.x, (int)n.y);               break;
	    case NE: p.setLocation((int)(n.x+n.width), (int)n.y);     break;
	    case SE: p.setLocation((int)(n.x+n.width), (int)(n.y+n.height)); break;
	    case SW: p.setLocation((int)n.x, (int)(n.y+n.height));    break;
	}

	return p;
    }

    private int innerProduct(Point p1, Point p2)
    {
	return p1.x*p2.x + p1.y*p2.y;
    }

    private double norm(Point p)
    {
	return Math.sqrt(p.x*p.x + p.y*p.y);
    }

    /**
     * Get parent node in a class ghost (when context = class).
     *
     * @param ghosts list with all nodes in a class ghost.
     * @return parent node in a class ghost.
     */
    public Node getParentGhost(LinkedList<Node> ghosts)
    {
	// Requires a parent inside an instance. The host's ghost is looked up first, then the parent's
	// ghost among that ghost's outputs, then its inputs.
	InstanceNode classGhost = (InstanceNode) parent.host.getGhost(ghosts);
	Node ghost = parent.getGhost(classGhost.outputs);
	if (ghost != null) return ghost;
	else return parent.getGhost(classGhost.inputs);
    }


    /**
     * Get child node in a class ghost (when context = class).
     *
     * @param ghosts list with all nodes in a class ghost.
     * @return child node in a class ghost.
     */
    public Node getChildGhost(LinkedList<Node> ghosts)
    {
	// Mirrors getParentGhost for the child, searching inputs before outputs; the child must be
	// inside an instance.
	InstanceNode classGhost = (InstanceNode) child.host.getGhost(ghosts);
	Node ghost = child.getGhost(classGhost.inputs);
	if (ghost != null) return ghost;
	else return child.getGhost(classGhost.outputs);
    }

    /**
     * Returns true if the given point lies on or close to this link.
     */
    protected boolean contains(Point mouseClick)
    {
	// Straight links use perpendicular distance plus a projection test; curved links ask the
	// spline. Any other mode value never matches.
	if (mode == Link.NORMAL_MODE)
	{
	    int x1 = (int)this.x1;
	    int y1 = (int)this.y1;
	    // (a,b) is a normal to the segment and r its direction, both from end points truncated to
	    // ints.
	    int a = (int) -(this.y2 - this.y1);
	    int b = (int) (this.x2 - this.x1);
	    Point r = new Point(b, -a);
	    Point p = new Point(mouseClick.x - x1, mouseClick.y - y1);
	    // Example: segment (0,0) to (10,0) and a click at (5,2) give a distance of 20/10 = 2,
	    // below MAX_DIST 3, so it hits; a click at (5,3) gives exactly 3 and misses. A zero-length
	    // link gives NaN here and never matches.
	    double distance = Math.abs(a * p.x + b * p.y)/Math.sqrt(a * a + b * b);
	    Point e = new Point(r.x - p.x, r.y - p.y);
	    // between requires the click to project strictly inside the segment: r·p > 0 past the
	    // start and r·(r - p) > 0 before the end.
	    boolean between = (dot(r, p) > 0) && (dot(r, e) > 0);

	    return (distance < MAX_DIST) && between;
	}
	else if (mode == Link.SPLINE_MODE || mode == Link.EDGE_MODE)
	{
	    return spline.contains(mouseClick);
	}

	return false;
    }

    private int dot(Point p, Point q)
    {
	return p.x*q.x + p.y*q.y;
    }

    /**
     * Returns a description of this link.
     *
     * @return description.
     */
    public String getDescription()
    {
  // Nodes inside an instance are written as host.name.node, for example inst.A -> B, after the
  // localized link or binding-link label.
  String des = isBinding() ? GarverenGUIConstants.get("str_binding_link_") : GarverenGUIConstants.get("str_link_");
  String name1 = parent.host != null ? parent.host.name + "." + parent.name : parent.name;
  String name2 = child.host != null ? child.host.name + "." + child.name : child.name;

  return des + name1 + " -> " + name2;
    }

    public boolean isBinding()   // A link into an input node of an instance is a binding
    {
  return child.host != null;
    }

    protected boolean atCollapsedNode()
    {
  // True if either end's host instance is collapsed; such links attach to the instance in
  // computePoints and cannot be selected.
  return (parent.host != null && parent.host.isCollapsed()) ||
      (child.host != null && child.host.isCollapsed());
    }

    protected boolean hasBeenRemoved() throws ExceptionGarveren
    {
  // For a binding, the instance's input binding for the child is queried and the result of its
  // contains check is returned. Otherwise the result is true once the child's API parent list no
  // longer holds the parent.
  if (child.host != null) {
      return ((COM.garveren.HAPI.InstanceNode)child.host.getAPINode()).getInput(child.getAPINode()).getParents().contains(parent.getAPINode());
  }
  else
      return !child.getAPINode().getParents().contains(parent.getAPINode());
    }

    public Link(Node src, Node dst, Link cloneOf)
    {
  // this(src, dst) builds a ghost, so the setMode below saves nothing and its errors are ignored.
  this(src, dst);
  this.cloneOf = cloneOf;

  try {
      setMode(cloneOf.getMode());
  }
  catch (Exception e) {};

  // In the curved modes setMode has just created this.spline, which setSpline needs before copying
  // the source link's points.
  if (mode != NORMAL_MODE)
      setSpline(cloneOf.getSpline());
    }

    /**
     * Field initializers run before any constructor body, so every constructor starts in
     * NORMAL_MODE.
     */
    private int mode = NORMAL_MODE;

    public void setLine(float sx1, float sy1, float sx2, float sy2)
    {
  // Every change of end point goes through here, which keeps the spline's first and last points on
  // the link's ends, truncated to ints.
  super.setLine(sx1, sy1, sx2, sy2);

  if (spline != null) {
      spline.setStart((int)sx1, (int)sy1);
      spline.setEnd((int)sx2, (int)sy2);
  }
    }

    public void setSpline(Bspline spline)
    {
	// Copies the point list into this link's own spline rather than storing the argument, so
	// this.spline must already exist.
	this.spline.setPts(spline.getPts());
    }

    public Bspline getSpline()
    {
  return spline;
    }

    public static final int NORMAL_MODE = 0;
    public static final int SPLINE_MODE = 1;
    public static final int EDGE_MODE = 2;

    /**
     * Null in straight mode outside setMode; created on demand by setMode, restorePoints and the
     * copying constructor.
     */
    Bspline spline;

    /**
     * True only while setMode runs, so the computePoints calls it triggers keep the spline.
     */
    boolean modeChange = false;

    public void setMode(int mode) throws ExceptionGarveren
    {
  // The mode is stored first and modeChange raised, so the computePoints calls below use the new
  // mode and do not discard the spline.
  this.mode = mode;
  modeChange = true;

  switch (mode) {
  case Link.NORMAL_MODE: computePoints(); break;

  case Link.SPLINE_MODE:
      if (spline == null)
    spline = new Bspline ((int)x1, (int)y1, (int)x2, (int)y2);
      spline.setMode(mode);
      spline.setSelected(selected);
      spline.setScaleFactor(scaleFactor);
      computePoints();
      break;

  case Link.EDGE_MODE:
      if (spline == null)
    spline = new Bspline ((int)x1, (int)y1, (int)x2, (int)y2);
        spline.setMode(mode);
    spline.setSelected(selected);
    spline.setScaleFactor(scaleFactor);
    computePoints();
    break;
  }
  // The mode is saved as a decimal string, for example "2" for EDGE_MODE, which restorePoints
  // parses with Integer.parseInt. An unknown value matches no case but is still saved.
  if ( !isGhost )
  {
      if (parent.getAPINode().getMaster() != null)
	  GarverenGUIUtils.setLinkModeInstance( parent.getAPINode().getInstance(),
					     parent.getAPINode().getName(),
					     child.getAPINode().getName(),
					     "" + mode);
      else
	  GarverenGUIUtils.setLinkMode( parent.getAPINode(),
				     child.getAPINode().getName(),
				     "" + mode);
  }
  modeChange = false;
    }

    private void storePoints()
    {
	// Ghosts and straight links with no spline save nothing; other failures are shown in an error
	// dialog, not thrown.
	if (isGhost) return;

	try {
	    if (spline == null) return;

	    if (parent.getAPINode().getMaster() != null)
	    {
		GarverenGUIUtils.setLinkControlPointsInstance( parent.getAPINode().getInstance()
							    ,parent.getAPINode().getName()
							    ,child.getAPINode().getName()
							    , spline.toString() );

		GarverenGUIUtils.setLinkModeInstance( parent.getAPINode().getInstance()
						   ,parent.getAPINode().getName()
						   ,child.getAPINode().getName()
						   , ""+mode );
	    }
	    else
	    {
		GarverenGUIUtils.setLinkControlPoints( parent.getAPINode()
						,child.getAPINode().getName()
						,spline.toString() );

		GarverenGUIUtils.setLinkMode( parent.getAPINode()
					   ,child.getAPINode().getName()
					   ,""+mode );
	    }
	}
	catch (Exception e) { new GarverenGUIError(e); }
    }


    protected void restorePoints()
    {
	try
	{
	    String points, modestr;

	    if (parent.getAPINode().getMaster() != null)
	    {
		points = GarverenGUIUtils.getLinkControlPointsInstance( parent.getAPINode().getInstance(),
								     parent.getAPINode().getName(),
								     child.getAPINode().getName() );

		modestr = GarverenGUIUtils.getLinkModeInstance( parent.getAPINode().getInstance(),
							     parent.getAPINode().getName(),
							     child.getAPINode().getName() );
	    }
	    else
	    {
		points = GarverenGUIUtils.getLinkControlPoints( parent.getAPINode(),
							     child.getAPINode().getName() );

		modestr = GarverenGUIUtils.getLinkMode( parent.getAPINode(),
						     child.getAPINode().getName() );
	    }

	    // Non-empty stored points create the spline if needed and load it through insertPoints;
	    // null or empty means a straight link, so the spline is dropped.
	    if ((points != null) && points.length() > 0)
	    { // Stored control points exist, retrieve them

		if (spline == null)
		    spline = new Bspline ((int)x1, (int)y1, (int)x2, (int)y2);

		spline.insertPoints(points);
	    }
	    else
		spline = null;    // No stored control points - normal link

	    // A missing mode falls back to NORMAL_MODE. Any exception, such as a non-numeric mode
	    // string, is swallowed and leaves the state reached so far.
	    if ((modestr != null) && modestr.length() > 0)
	    {
	      setMode( Integer.parseInt(modestr));
	    }
	    else
	    { // No stored link mode - set normal link mode
	      setMode( Link.NORMAL_MODE);
	    }

	}
	catch (Exception e) {};
    }


    public int getMode()
    {
  return mode;
    }

    public boolean closeTo(Point point)
    {
  // A straight link without a spline is never close.
  if (spline == null)
      return false;
  else
      return spline.closeTo(point);
    }

    /**
     * Set by updateActiveControlPoint and cleared by endControlPointUpdate; while it is set,
     * atControlPoint reports true so a drag keeps its hold when the pointer leaves the point.
     */
    private boolean movingControlPoint = false;

    public boolean atControlPoint(Point point)
    {
  return atControlPoint(point, false);
    }

    public boolean atControlPoint(Point point, boolean control)
    {
  if (movingControlPoint)
      return true;
  if (spline == null)
      return false;

  // With control false, being near the curve also counts; with control true only a hit on a
  // control point counts.
  if (!control)
      return spline.selectPoint((int)point.getX(),(int)point.getY()) >= 0 || spline.closeTo(point);
  else
      return spline.selectPoint((int)point.getX(),(int)point.getY()) >= 0;
    }

    public void addControlPoint(Point point) {
    	if (spline == null) 
    		return;
  
	// The new point is saved at once, so a later restorePoints reproduces it.
	spline.addPoint(point.getX(), point.getY());
	storePoints();
    }

    public void removeControlPoint()
    {
	// Needs a non-null spline. The ends are recomputed because removing a point can change the
	// adjacent control points they aim at, and the result is then saved.
	spline.removePoint();
	computePoints();
	storePoints();
    }

    public void setPoints(Link link)
    {
  // The geometry is copied from the other link, then computePoints reattaches both ends to this
  // link's own nodes.
  setLine(link.x1, link.y1, link.x2, link.y2);

  if (spline != null && link.getSpline() != null)
      spline.setPts(link.getSpline().getPts());

  computePoints();
    }

    public void updateActiveControlPoint(Point p) throws  ExceptionGarveren, InvalidPointException
    {
  if (spline == null)
      return;

  // During a drag the end points follow the moving point, but nothing is saved until
  // endControlPointUpdate.
  movingControlPoint = true;
  spline.setPoint((int)p.getX(), (int)p.getY());
  computePoints();
    }

    public Rectangle endControlPointUpdate()
    {
  // Ends a drag: the hold is released, the spline is trimmed and saved, and the bounding box is
  // returned for repainting.
  movingControlPoint = false;

  if (spline != null)
      spline.trim();

  storePoints();

  return getBoundingBox();
    }

    public void paintSpline(Graphics2D g) {
        spline.paint(g);
    }

    public void printSpline(Graphics g, Point p) {
        spline.paint(g, p);
    }

    //==================
    // Equals
    //==================
  public boolean equals(Object o)
  {
      // Equality depends only on identical parent and child node objects, so geometry, mode and
      // ghost state are ignored, and A to B does not equal B to A.
      return (o instanceof Link)
    && (((Link)o).parent == this.parent)
    && (((Link)o).child  == this.child);
  }

    /**
     * Return a reference to the node that this
     * link ends at.
     *
     * @return child node.
     */
    public Node getChild() {
        return child;
    }

    /**
     * Return a reference to the node that this
     * link starts from.
     *
     * @return parent node.
     */
    public Node getParent() {
        return parent;
    }

}
