package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionArgumentNotAlive;
import COM.garveren.HAPI.ExceptionEnumeration;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionNotCompiled;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;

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
 * A link between two Nodes. The inherited x1..y2 hold its end points on the node outlines, and a
 * Bspline carries the curve in the curved modes. Ghost links are drawn but not stored in the node
 * attributes.
 */
public class Link extends Line2D.Float implements Cloneable {

	/**
	 * Rebuilt by setStroke from the ghost flag, the selection and scaleFactor.
	 */
	private Stroke stroke;

	protected Color color;

	/* true if the link is directed */
	private boolean isDirected;

	private double strength = 0;
	/* true of the link is selected */
	protected boolean selected;
	// true if the current link can be selected.
	protected boolean selectable = true;

	/* true if the link is a ghost */
	protected boolean isGhost;

	/* is the Link visible? */
	private boolean isVisible = true;

	/**
	 * Arrowhead size before scaling: ARROW_HEIGHT runs along the link, ARROW_WIDTH is the
	 * half-width across it.
	 */
	protected static final int ARROW_WIDTH = 4;
	protected static final int ARROW_HEIGHT = 10;
	/*
	 * allocate space for the arrowhead so we don't have to reallocate every
	 * time link is repainted
	 */
	protected int arrowHeadXpoints[] = new int[3];
	protected int arrowHeadYpoints[] = new int[3];

	/* a scale factor used to compute the "weight-appearance" */
	/* under standard scaling no scale factor is applied */
	protected double scaleFactor = 1.0;
	/* save the old scaling to allow revert */
	protected double oldScaleFactor = 1.0;
	/*
	 * may be entropy, sensitivity analysis etc., may also handle value of info
	 */
	protected boolean entropyWidth = false;
	protected boolean nodeSelectedWidth = false;

	/* parent/child connected by the Link */
	protected Node parent;
	protected Node child;

	/**
	 * Pick tolerance for contains in normal mode.
	 */
	private static final double MAX_DIST = 3.;

	/* rectangular area containing the Link */
	protected Rectangle myBoundingBox = null;

	private LinkGroup linkGroup = null;

    /**
     * The link this ghost was copied from, set only by the copying constructor.
     */
    Link cloneOf;

	/* errors from reverse link */
	protected static final int REVERSE_ERROR = -1;
	/* reversable link */
	protected static final int REVERSABLE = 0;
	/* irreversable link - connected to unmarked child node */
	protected static final int INPUT_IRREVERSABLE = 1;
	/* irreversable link - from unmarked child node */
	protected static final int OUTPUT_IRREVERSABLE = 2;
	/*
	 * irreversable - continuous cannot become parent of discrete
	 */
	protected static final int CONTINUOUS_IRREVERSABLE = 3;
	/* irreversable - decision node connected */
	protected static final int INFO_IRREVERSABLE = 4;
	/* irreversable - utility node as child */
	protected static final int UTILITY_IRREVERSABLE = 5;
	/* irreversable - path in network */
	protected static final int DIR_PATH_IRREVERSABLE = 6;
	/* irreversable - temporal clone as parent */
	protected static final int TEMPORAL_IRREVERSABLE = 7;
	/* irreversable - functional link involved in the reversal */
	protected static final int FUNCTION_IRREVERSABLE = 8;

	/**
	 * Scratch values for findEllipsePoint, reused on each call instead of allocating.
	 */
	private Point2D.Float dT = new Point2D.Float();
	private Point2D.Float dEdgeT = new Point2D.Float();

	private static final Point NE_NORMAL = new Point(-1, -1);
	private static final Point SE_NORMAL = new Point(1, -1);
	private static final Point SW_NORMAL = new Point(1, 1);
	private static final Point NW_NORMAL = new Point(-1, 1);
	/**
	 * Static scratch points shared by every Link. whichArea, findRectPoint and the corner helpers
	 * overwrite them on each call, so these routines assume calls never overlap.
	 */
	private static Point northOrigin = new Point();
	private static Point eastOrigin = new Point();
	private static Point southOrigin = new Point();
	private static Point westOrigin = new Point();
	private static Point point = new Point();
	private static Point u = new Point();
	private static Point v = new Point();

	private static final int NORTH = 0;
	private static final int SOUTH = 1;
	private static final int EAST = 2;
	private static final int WEST = 3;

	private static final int NW = 0;
	private static final int NE = 1;
	private static final int SE = 2;
	private static final int SW = 3;

	private static Point cornerPoint = new Point();

	Bspline spline;
	/**
	 * Painting, bounds and hit tests dereference spline in SPLINE_MODE and EDGE_MODE, so spline
	 * must be non-null there; setMode creates it.
	 */
	public static final int NORMAL_MODE = 0;
	public static final int SPLINE_MODE = 1;
	public static final int EDGE_MODE = 2;
	private int mode = NORMAL_MODE;
	/**
	 * True only while setMode runs; it stops computePoints from dropping the spline.
	 */
	boolean modeChange = false;
	/**
	 * flag for when a control point is being moved. cleared in
	 * endControlPointUpdate method.
	 *
	 * @see #endControlPointUpdate
	 */
	 private boolean movingControlPoint = false;

	/**
	 * @return Returns the isDirected.
	 */
	protected boolean isDirected() {
		return isDirected;
	}

	/**
	 * @param isDirected
	 *            The isDirected to set.
	 */
	protected void isDirected(boolean isDirected) {
		this.isDirected = isDirected;
	}

	/**
	 * @return Returns the strength.
	 */
	protected double getStrength() {
		return strength;
	}

	/**
	 * @param strength
	 *            The strength to set.
	 */
	protected void setStrength(double strength) {
		this.strength = strength;
	}

	/**
	 * @param isVisible
	 *            The isVisible to set.
	 */
	protected void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	/**
	 * @return Returns the isVisible.
	 */
	protected boolean isVisible() {
		return isVisible;
	}

	/**
	 * @return Returns the scale factor.
	 */
	protected double getScaleFactor() {
		return scaleFactor;
	}

	/**
	 * Creates a link with no nodes; most methods dereference parent and child.
	 */
	public Link() {
	}

	/**
	 * Ghost link from the parent's center to a free end. child stays null, so computePoints leaves
	 * the line as given.
	 */
	public Link(Node parent, Point2D end) {
		super(parent.center, end);
		this.parent = parent;
		initLink(true);
	}

	/**
	 * Real link between two existing nodes, rebuilt from the attributes stored on the API nodes.
	 */
	public Link(Node parent, Node child, double scaleFactor) {
		this.parent = parent;
		this.child = child;
		initLink(false);
		// scaleFactor is set before restorePoints so that setMode passes it to the spline. The
		// first restorePoints loads the stored mode and control points while the line is still at
		// its initial coordinates. computePoints then places the ends on the node borders, and the
		// second restorePoints reloads the stored points and mode against those ends.
		this.scaleFactor = scaleFactor;
		restorePoints();
		computePoints();
		restorePoints();
		restoreGroup();

	}

	public Link(Node parent, Node child, double scaleFactor,
			Bspline spline_, int mode_) {
		this(parent, child, scaleFactor);
		mode = mode_;

		if (spline_ == null)
			return;

		// The delegated constructor creates spline only if control points were stored. Otherwise
		// one is built from the current line so setSpline has a target. Errors from setMode are
		// ignored.
		if (spline == null)
			spline = new Bspline((int) x1, (int) y1, (int) x2, (int) y2);
		setSpline(spline_);
		try {
			setMode(mode_);
		} catch (Exception e) {
		}

	}

	/**
	 * Ghost link between two nodes. It is drawn dashed and counts as hitting every rectangle. Its
	 * bounding box is recomputed on each request, and it never writes mode or control points to
	 * the nodes.
	 */
	public Link(Node parent, Node child) {
		initLink(true);
		this.parent = parent;
		this.child = child;
		computePoints();
	}

	/**
	 * Null for a link without a parent.
	 */
	private NetworkModel getModel() {
		if (parent == null)
			return null;
		return (parent.panel.getHome());
	}

	protected Color getColor() {
		// An explicit color wins, then the link group's color, then the HR_Default_Link palette
		// index from the model.
		if (color != null) {
			return (color);
		} else {

			Color color;
			if (linkGroup == null)
			{
				color = ((GarverenGUIColor.index2color(GarverenGUIUtils
						.getAttributeInt(getModel(), "HR_Default_Link",
								Integer.parseInt("63")))));
			}
			else
			{
				color = linkGroup.getColor();
			}
			return (color);
		}

	}

	private void initLink(boolean isGhost) {
		isDirected = true;
		selected = false;
		this.isGhost = isGhost;
	}

	/***************************************************************************
	 * * remove the link from the API nodes * * @return the area occupied by
	 * the link
	 **************************************************************************/
	protected Rectangle kill() throws ExceptionGarveren {
		return kill(true);
	}

	/* reset the distributed link point data */
    protected Rectangle kill(boolean restoreExpressions) throws ExceptionGarveren {
		// A node with a master belongs to an instance, so the link attributes are cleared on the
		// instance rather than on the node.
		if (parent.getAPINode().getMaster() != null) {
			GarverenGUIUtils.setLinkControlPointsInstance(parent.getAPINode()
					.getInstance(), parent.getAPINode().getName(), child.getAPINode()
					.getName(), null);
			GarverenGUIUtils.setLinkModeInstance(parent.getAPINode().getInstance(),
					parent.getAPINode().getName(), child.getAPINode().getName(), null);
		} else {
			GarverenGUIUtils.setLinkControlPoints(parent.getAPINode(), child
					.getAPINode().getName(), null);
			GarverenGUIUtils.setLinkMode(parent.getAPINode(), child.getAPINode()
					.getName(), null);
		}

		// For a binding, the child is an input of an instance node, so the binding is unset
		// instead of a parent being removed.
		if (child.host != null) {
			COM.garveren.HAPI.InstanceNode iNode = ((COM.garveren.HAPI.InstanceNode) child.host.getAPINode());
			iNode.unsetInput(child.getAPINode());
		} else {
			// get the child's table
            boolean generate = (child.getTable() != null);

			// finalize the child's table to be able to change the
			// cpt/utility/expression
			child.disposeTable();

            // Expressions are backed up and restored around removeParent. With false, the API
            // child has already lost the parent (updateMinimizedDomain kills only such links), so
            // removeParent is not called.
            if (restoreExpressions)
            {
                child.backupTemporaryExpressions();
                child.getAPINode().removeParent(parent.getAPINode());
                child.restoreFromTemporaryExpressions();
            }

            
			if (generate) {
				child.updateTable();
				child.showTable();
			}
		}
		/* remove the child from the parent's link group attribute */
		parent.getAPINode().setAttribute(
				"HR_LinkGroup",
				GarverenGUIUtils.deleteLinkGroup(parent.getAPINode().getAttribute(
						"HR_LinkGroup"), child));
		/* update the GUI, link may have completely vanished from screen */
		return getBoundingBox();
	}

	/***************************************************************************
	 * * @return a cloned copy of the Link *
	 **************************************************************************/
	public Object clone() {
		// A ghost clone stays a ghost without spline or mode. Otherwise the stored attributes are
		// reloaded and this link's spline and mode are copied on top.
		if (isGhost)
			return (new Link(parent, child));
		else
			return (new Link(parent, child, scaleFactor, getSpline(), getMode()));
	}

	public void setEntropyWidthScaling(double scaleFactor) {
		// oldScaleFactor is saved only when no other scaling is active, so
		// revertToStandardWidthScaling always returns to the standard width. An active
		// node-selected widening is replaced, not stacked.
		if (!entropyWidth && !nodeSelectedWidth)
			oldScaleFactor = this.scaleFactor;
		else {
			if (nodeSelectedWidth)
				nodeSelectedWidth = false;
		}
		entropyWidth = true;
		this.scaleFactor = scaleFactor;
	}

	public void setNodeSelectedWidthScaling() {
		// The guard keeps the +0.5 from piling up on each repaint: 1.0 becomes 1.5 once and stays
		// there.
		if (!nodeSelectedWidth) {
			oldScaleFactor = scaleFactor;
			scaleFactor += .5;
		}
		nodeSelectedWidth = true;
	}

	public void revertToStandardWidthScaling() {
		scaleFactor = oldScaleFactor;
		entropyWidth = false;
		nodeSelectedWidth = false;
	}

	public double getWidthScaling() {
		return (scaleFactor);
	}

	/***************************************************************************
	 * * paint the Link * * @param g Graphics2D pointer, already locked and
	 * scaled * * @see java.awt.Graphics2D *
	 **************************************************************************/
	public void paint(Graphics2D g) {
		// A zero-length link is skipped entirely, because its direction would divide by zero.
		if (isVisible && (x1 != x2 || y1 != y2)) {
			/* entropy widths are not shown in edit mode */
			if (entropyWidth && parent.panel.isInEditMode()) {
				revertToStandardWidthScaling();
			}
			/*
			 * widen the links of selected nodes in edit mode
			 */
			if (parent.panel.isInEditMode()
					&& (!isGhost && (parent.selected || child.selected))) {
				setNodeSelectedWidthScaling();
			} else {
				// Outside edit mode, or once neither end node is selected, the node-selected
				// widening is dropped and both end nodes are repainted.
				if (!entropyWidth && nodeSelectedWidth) {
					revertToStandardWidthScaling();
					parent.repaint();
					child.repaint();
				}
			}
			g.setPaint(getColor());
			setStroke();
			g.setStroke(stroke);
			int lineWidth = (int) Math.rint(scaleFactor
					* ((BasicStroke) stroke).getLineWidth());

			if (mode == NORMAL_MODE) {
				if (isDirected && !isGhost) {

					double len = Point2D.distance(x1, y1, x2, y2);
					double dx = (x2 - x1) / len;
					double dy = (y2 - y1) / len;

					// The line stops lineWidth/scaleFactor short of x2,y2 along the unit
					// direction, so its end stays under the arrowhead. With lineWidth 3 and
					// scaleFactor 1.5 it stops 2 units short. drawArrowHead pulls the tip back by
					// the same amount.
					g.drawLine((int) x1, (int) y1, (int) (x2 - (lineWidth / scaleFactor)
							* dx), (int) (y2 - (lineWidth / scaleFactor) * dy));

					/* draw graphics pickable arrow head */
					drawArrowHead(g, x1, y1, x2, y2, lineWidth);

				} else {
					g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
				}

			}
			if (mode == SPLINE_MODE || mode == EDGE_MODE) {
				// The arrow follows the spline's last segment, and the spline end is pulled back
				// like the straight line. drawArrowHead pulls x2,y2 back by the same amount, so
				// the tip meets the shortened spline. In the curved modes the head is drawn
				// whether or not the link is directed or a ghost.
				double len = Point2D.distance(((Point2D) spline
						.getSecondLastPoint()).getX(), ((Point2D) spline
						.getSecondLastPoint()).getY(), ((Point2D) spline
						.getLastPoint()).getX(), ((Point2D) spline
						.getLastPoint()).getY());
				double dx = (((Point2D) spline.getLastPoint()).getX() - ((Point2D) spline
						.getSecondLastPoint()).getX())
						/ len;
				double dy = (((Point2D) spline.getLastPoint()).getY() - ((Point2D) spline
						.getSecondLastPoint()).getY())
						/ len;
				spline.setEnd((int) (x2 - (lineWidth / scaleFactor) * dx),
						(int) (y2 - (lineWidth / scaleFactor) * dy));

				paintSpline(g);
				Point lastPoint = spline.getSecondLastPoint();
				Point endPoint = spline.getLastPoint();

				/* draw graphics pickable arrow head */
				drawArrowHead(g, lastPoint.getX(), lastPoint.getY(), endPoint
						.getX(), endPoint.getY(), lineWidth);

			}
		}
	}

	/***************************************************************************
	 * * print the Link * * @param g Graphics pointer * * @param p base point *
	 * * @see java.awt.Graphics *
	 **************************************************************************/
	public void print(Graphics g, Point p) {
		if (isVisible && (x1 != x2 || y1 != y2)) {

            // These locals shadow the fields and shift the link by the print base point p. The
            // arrowhead routines still read the fields and add p themselves.
            float x1 = this.x1 + p.x;
            float y1 = this.y1 + p.y;
            float x2 = this.x2 + p.x;
            float y2 = this.y2 + p.y;
			g.setColor(getColor());

			// The caller's stroke is put back before each arrowhead and again at the end.
			Stroke prevStroke = ((Graphics2D) g).getStroke();
			setStroke();
			((Graphics2D) g).setStroke(stroke);

			if (mode == NORMAL_MODE) {
				if (isDirected && !isGhost) {
					double len = Point2D.distance(x1, y1, x2, y2);
					double dx = (x2 - x1) / len;
					double dy = (y2 - y1) / len;
					int lineWidth = (int) Math.rint(scaleFactor
							* ((BasicStroke) stroke).getLineWidth());
					g.drawLine((int) x1, (int) y1, (int) (x2 - (lineWidth / scaleFactor)
							* dx), (int) (y2 - (lineWidth / scaleFactor) * dy));

					/* draw graphics pickable arrow head */
					((Graphics2D) g).setStroke(prevStroke);
					drawArrowHead(g, dx, dy, p);
				} else {
					g.drawLine((int) x1, (int) y1, (int) x2, (int) y2);
				}
			}
			if (mode == SPLINE_MODE || mode == EDGE_MODE) {
				printSpline(g, p);
				Point lastPoint = spline.getSecondLastPoint();
				Point endPoint = spline.getLastPoint();
				if (stroke == null)
					setStroke();

				int lineWidth = (int) Math.rint(scaleFactor
						* ((BasicStroke) stroke).getLineWidth());

				((Graphics2D) g).setStroke(prevStroke);
				drawArrowHead(g, lastPoint.getX(), lastPoint.getY(), endPoint
						.getX(), endPoint.getY(), p);

			}
			((Graphics2D) g).setStroke(prevStroke);
		}
	}

	/**
	 * select method. for selection of Links.
	 */
	public void select() {
		if (!selected) {
			selected = true;
			setStroke();
			if (spline != null)
				spline.setSelected(true);
		}
	}

	/**
	 * deselect method. for deselecting Links.
	 */
	public void deselect() {
		if (selected) {
			selected = false;
			setStroke();
			if (spline != null)
				spline.setSelected(false);
		}
	}

	/**
	 * @return Returns the selected.
	 */
	protected boolean isSelected() {
		return selected;
	}

	/**
	 * @return Returns the selectable.
	 */
	protected boolean isSelectable() {
		// Already-selected links and links at a collapsed instance cannot be selected.
		return (selectable && !selected && !atCollapsedNode());
	}

	protected int reverse(LinkedList<Link> newlinks) {
		return (reverse(newlinks, true));
	}

	protected int reverse(LinkedList<Link> newlinks, boolean checkErase) {
		/* check for impossibility */
		int ret = reversable();
		// Returns REVERSABLE on success. Otherwise it returns REVERSE_ERROR or the code from
		// reversable. Answering No in the dialog also gives REVERSE_ERROR.
		if (ret != REVERSABLE)
			return (ret);

		try {
			/*
			 * ask before reversing erases models, experience or fading tables
			 */
			if (!(child.getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode)
					&& checkErase
					&& ((child.getAPINode().getModel() != null)
							|| ((child.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) && (((COM.garveren.HAPI.DiscreteChanceNode) child
									.getAPINode()).hasExperienceTable() || ((COM.garveren.HAPI.DiscreteChanceNode) child
									.getAPINode()).hasFadingTable()))
							|| (parent.getAPINode().getModel() != null)
							|| ((parent.getAPINode() instanceof COM.garveren.HAPI.DiscreteChanceNode) && (((COM.garveren.HAPI.DiscreteChanceNode) parent
									.getAPINode()).hasExperienceTable() || ((COM.garveren.HAPI.DiscreteChanceNode) parent
									.getAPINode()).hasFadingTable())))) {

				if (JOptionPane.showConfirmDialog(Garveren.mainFrame, GarverenGUIConstants
						.get("MENU_EDIT_Reverse_will_erase"), GarverenGUIConstants
						.get("MISCELLANEOUS_Warning"), JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
					return (REVERSE_ERROR);
				}
			}

			// Model-defined tables are turned into explicit tables before reverseEdge, which the
			// dialog above warns will erase models. Continuous children skip this step.
			if (!(child.getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode)
					&& (child.getAPINode().getModel() != null)) {
				COM.garveren.HAPI.Node node_ref = child.getAPINode();
				if (node_ref instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					((COM.garveren.HAPI.DiscreteChanceNode) node_ref).generateTable();
				}
				if (node_ref instanceof COM.garveren.HAPI.UtilityNode) {
					((COM.garveren.HAPI.UtilityNode) node_ref).generateTable();
				}

				/*
				 * regenerate the table from the model and show the CPT
				 */
				child.getOrCreateCPT();
				child.setCPTMode(0);
			}

			if (!(child.getAPINode() instanceof COM.garveren.HAPI.ContinuousChanceNode)
					&& (parent.getAPINode().getModel() != null)) {
				COM.garveren.HAPI.Node node_ref = parent.getAPINode();
				if (node_ref instanceof COM.garveren.HAPI.DiscreteChanceNode) {
					((COM.garveren.HAPI.DiscreteChanceNode) node_ref).generateTable();
				}
				if (node_ref instanceof COM.garveren.HAPI.UtilityNode) {
					((COM.garveren.HAPI.UtilityNode) node_ref).generateTable();
				}
				/*
				 * regenerate the table from the model and show the CPT
				 */
				parent.getOrCreateCPT();
				parent.setCPTMode(0);
			}

			child.getAPINode().reverseEdge(parent.getAPINode());
		} catch (ExceptionNotCompiled e) {
			new GarverenGUIError(e.getMessage());
			return (REVERSE_ERROR);
		} catch (ExceptionEnumeration e) {
			new GarverenGUIError(e.getMessage());
			return (REVERSE_ERROR);
		} catch (ExceptionObjectNotAlive e) {
			new GarverenGUIError(e);
			return (REVERSE_ERROR);
		} catch (ExceptionArgumentNotAlive e) {
			new GarverenGUIError(e);
			return (REVERSE_ERROR);
		} catch (ExceptionGarveren e) {
			new GarverenGUIError(e.getMessage());
			return (REVERSE_ERROR);
		}

		/* link successfully reversed */
		/* add new links */
		try {
			// After reversal, every parent of both nodes gets a fresh Link, including links
			// already on screen and the reversed one itself. equals compares parent and child by
			// identity, so these can be matched against existing links.
			NodeList ap = child.getAPINode().getParents();
			NodeList pp = parent.getAPINode().getParents();

			for (COM.garveren.HAPI.Node node : ap)
				newlinks.add(new Link(child.panel.getNode(node), child,
						scaleFactor));
			for (COM.garveren.HAPI.Node node : pp)
				newlinks.add(new Link(parent.panel.getNode(node), parent,
						scaleFactor));

			/* invert */
			Node tmpNode = parent;
			parent = child;
			child = tmpNode;
			setLine(x2, y2, x1, y1);
			if (spline != null)
				spline.reverse();
			computePoints();
			return (REVERSABLE);
		} catch (Exception e) {
			new GarverenGUIError(e.getMessage());
			return (REVERSE_ERROR);
		}
	}

	/***************************************************************************
	 * * check if Link can be reversed * * @return reversal error code *
	 **************************************************************************/
	protected int reversable() {
		// Checks run in this order, so when several rules apply the first match decides the code.
		if (child.host != null)
			return (INPUT_IRREVERSABLE);
		if (parent.host != null)
			return (OUTPUT_IRREVERSABLE);
		if (child.isDecision() || parent.isDecision())
			return (INFO_IRREVERSABLE);
		if (child.isUtility())
			return (UTILITY_IRREVERSABLE);
		if (child.isContinuousChance() && !parent.isContinuousChance())
			return (CONTINUOUS_IRREVERSABLE);
		if (parent.isInput())
			return (INPUT_IRREVERSABLE);
		/* check directed path */
		if (parent.directedPath(child, this))
			return (DIR_PATH_IRREVERSABLE);
		/* discrete time graph */
		if (parent.isTemporalClone() && !child.isTemporalClone())
			return (TEMPORAL_IRREVERSABLE);
		/* discrete function */
		if (child.isDiscreteFunction() || parent.isDiscreteFunction()
				|| child.isFunction() || parent.isFunction())
			return (FUNCTION_IRREVERSABLE);
		return (REVERSABLE);
	}

	/***************************************************************************
	 * * set the Link w/ BasicStroke or DashedStroke depending on whether it is
	 * * a ghost or selected * *
	 **************************************************************************/
	private void setStroke() {
		if (isGhost) {
			stroke = HStroke.DASH_STROKE;
		} else if (selected) {
			stroke = HStroke.HILIT_STROKE;
		} else {
			stroke = HStroke.BASIC_STROKE;
		}

		// rint(scaleFactor times the base width): a base width of 1 at scaleFactor 12 gives 12,
		// which is then clamped to 9.
		int linewidth = (int) Math.rint(scaleFactor
				* ((BasicStroke) stroke).getLineWidth());

		// The index is kept within 1..9 and selects from STROKES or DASH_STROKES, so those tables
		// need at least 10 entries. A result of 0 or 1 becomes 1, or 2 when selected, so selection
		// stays visible on thin links.
		if (linewidth <= 1) {
			linewidth = 1 + (selected ? 1 : 0);

		} else if (linewidth > 9)
			linewidth = 9;

		/* CDVT links are drawn with a dash pattern */
		if (this instanceof CDVTLink)
			stroke = HStroke.DASH_STROKES[linewidth];
		else if (isGhost)
			stroke = HStroke.DASH_STROKES[linewidth];
		else
			stroke = HStroke.STROKES[linewidth];
	}

	/***************************************************************************
	 * * compute the bounding box of this Link * *
	 **************************************************************************/
	protected void computeBoundingBox() {
		// The curved modes use the spline's own bounds.
		if ((mode == SPLINE_MODE) || (mode == EDGE_MODE)) {
			myBoundingBox = spline.getBounds();
		} else {
			// This local shadows the MAX_DIST field. At scaleFactor 1 it is rint(4)*2 = 8, and the
			// box grows by 16 on every side to leave room for the arrowhead.
			int MAX_DIST = (int) Math.rint(scaleFactor * ARROW_WIDTH) * 2;
			int x = (int) Math.min(x1, x2);
			int y = (int) Math.min(y1, y2);
			int width = (int) Math.abs(x1 - x2);
			int height = (int) Math.abs(y1 - y2);

			myBoundingBox = new Rectangle(x - 2 * MAX_DIST, y - 2 * MAX_DIST,
					width + 4 * MAX_DIST, height + 4 * MAX_DIST);
		}
	}

	/***************************************************************************
	 * * get the rectangular area containing the Link * * @return rectangular
	 * area *
	 **************************************************************************/
	protected Rectangle getBoundingBox() {
		// Ghosts move with the pointer, so their box is recomputed. Other links return the box
		// cached by computePoints.
		if (!isGhost)
			return (myBoundingBox);
		else {
			computeBoundingBox();
			return (myBoundingBox);
		}
	}

	/***************************************************************************
	 * * compute the points in a line between the connecting nodes * that should
	 * be drawn on the screen *
	 **************************************************************************/
	public void computePoints() {
		/* clean up */
		if (!modeChange && mode == NORMAL_MODE) {
			// In normal mode the spline is dropped, except while setMode runs with modeChange set.
			spline = null;
		}
		/* compute real points again */
		if (parent == null || child == null)
			return;
		// An end inside a collapsed instance is drawn to the instance node instead.
		Node linkParent = (((parent.host != null) && parent.host.isCollapsed()) ? parent.host
				: parent);
		Node linkChild = (((child.host != null) && child.host.isCollapsed()) ? child.host
				: child);

		// nodeView false means the node is shown as a monitor; each end is placed on whichever
		// outline is drawn.
		if (!linkParent.nodeView && !linkChild.nodeView) {
			/* both nodes are shown as monitors, link monitor border to border */
			linkMonitors(linkParent, linkChild);
		} else if (linkParent.nodeView && !linkChild.nodeView) {
			linkNodeAndMonitor(linkParent, linkChild, false);
		} else if (!linkParent.nodeView) {
			// Here the parent is the monitor side, which is what passing true signals.
			linkNodeAndMonitor(linkParent, linkChild, true);
		} else {
			if ((!(linkParent instanceof PolygonNode)) && (!(linkChild instanceof PolygonNode))) {
				linkNodes(linkParent, linkChild);
			} else
				linkToPolygon(linkParent, linkChild);
		}
		computeBoundingBox();
	}

	/***************************************************************************
	 * * locates the end points of the Link between a PolygonNode and a node
	 * shown as a monitor * * @param parent start node * @param child end node
	 * * @param parentIsPolygon true if the parent is shown as a monitor and
	 * the child is the PolygonNode *
	 **************************************************************************/
	protected void linkPolygonAndMonitor(Node parent, Node child,
			boolean parentIsPolygon) {
		// In normal mode the polygon corner is chosen first, aimed at the other center, and the
		// monitor point is then aimed at that corner.
		Point project = new Point((int) parent.center.x, (int) parent.center.y);
		Point end = new Point((int) child.center.x, (int) child.center.y);

		if (parentIsPolygon) {
			if (mode == NORMAL_MODE) {
				end = findPolygonPoint((PolygonNode) child, project);
				project = findMonitorPoint(parent, end);
			}
			if (mode == SPLINE_MODE || mode == EDGE_MODE) {
				end = findPolygonPoint((PolygonNode) child, spline
						.getSecondLastPoint());
				project = findMonitorPoint(parent, spline.getSecondPoint());
			}
		} else {
			if (mode == NORMAL_MODE) {
				project = findPolygonPoint((PolygonNode) parent, end);
				end = findMonitorPoint(child, project);
			}
			if (mode == SPLINE_MODE || mode == EDGE_MODE) {
				project = findPolygonPoint((PolygonNode) parent, spline
						.getSecondPoint());
				end = findMonitorPoint(child, spline.getSecondLastPoint());
			}
		}
		setLine(project.x, project.y, end.x, end.y);
	}

	/***************************************************************************
	 * * locates the end points of the Link between a RectNode or EllipseNode
	 * and a node shown as a monitor * * @param parent start node * @param
	 * child end node * @param parentIsEllipse true if the parent is shown as a
	 * monitor *
	 **************************************************************************/
	protected void linkRectOrEllipseAndMonitor(Node parent, Node child,
			boolean parentIsEllipse) {
		Point project = new Point((int) parent.center.x, (int) parent.center.y);
		Point end = new Point((int) child.center.x, (int) child.center.y);

		if (parentIsEllipse) {
			/* end point located on child */
			/* start point located on parent's monitor border */
			if (mode == NORMAL_MODE) {
				end = findNodePoint(child, project);
				project = findMonitorPoint(parent, end);
			}
			if (mode == SPLINE_MODE || mode == EDGE_MODE) {
				end = findNodePoint(child, spline.getSecondLastPoint());
				project = findMonitorPoint(parent, spline.getSecondPoint());
			}
		} else {
			/* start point located on parent */
			/* end point located on child's monitor border */
			if (mode == NORMAL_MODE) {
				project = findNodePoint(parent, end);
				end = findMonitorPoint(child, project);
			}
			if (mode == SPLINE_MODE || mode == EDGE_MODE) {
				project = findNodePoint(parent, spline.getSecondPoint());
				end = findMonitorPoint(child, spline.getSecondLastPoint());
			}
		}
		setLine(project.x, project.y, end.x, end.y);
	}

	/***************************************************************************
	 * * locates the end points of the Link when one of the nodes is shown as
	 * a monitor and the other as a node * * @param parent, child as in
	 * constructor * @param parentIsPolygon true if the parent is shown as a
	 * monitor *
	 **************************************************************************/
	protected void linkNodeAndMonitor(Node parent, Node child,
			boolean parentIsPolygon) {
		// The flag says which end is the monitor, and the shape of the other end picks the helper.
		if (parentIsPolygon) {
			if (child instanceof PolygonNode) {
				linkPolygonAndMonitor(parent, child, parentIsPolygon);
			} else {
				linkRectOrEllipseAndMonitor(parent, child, parentIsPolygon);
			}
		} else {
			if (parent instanceof PolygonNode) {
				linkPolygonAndMonitor(parent, child, parentIsPolygon);
			} else {
				linkRectOrEllipseAndMonitor(parent, child, parentIsPolygon);
			}
		}

	}

	/***************************************************************************
	 * * locates the end points of the Link given parent and child shown as
	 * monitors * @param parent the start node * @param child the end node *
	 **************************************************************************/
	protected void linkMonitors(Node parent, Node child) {
		Point project = new Point((int) parent.center.x, (int) parent.center.y);
		Point end = new Point((int) child.center.x, (int) child.center.y);
		if (mode == NORMAL_MODE) {
			project = findMonitorPoint(parent, end);
			end = findMonitorPoint(child, project);
		}
		if (mode == SPLINE_MODE || mode == EDGE_MODE) {
			project = findMonitorPoint(parent, spline.getSecondPoint());
			end = findMonitorPoint(child, spline.getSecondLastPoint());
		}
		setLine(project.x, project.y, end.x, end.y);
	}

	/**
	 * computes the angle in degrees of the direction from one point to
	 * another, measured from north.
	 *
	 * @param firstP
	 *            Point object used as the origin.
	 * @param secondP
	 *            Point object used as the target.
	 */
	private double getDegrees(Point firstP, Point secondP) {
		double angle;
		int x = secondP.x - firstP.x;
		int y = secondP.y - firstP.y;

		angle = Math.toDegrees(Math.atan2(y, x) + Math.PI / 2);
		if (angle < 0.0)
			angle += 360.0;

		return angle;
	}

	/**
	 * @param node
	 *            the node whose monitor is measured
	 * @return half the height of the monitor of the node.
	 */

	private double getMonitorHeight(Node node)
	{
		if (node.monitorContainer.isPresent())
			return (node.monitorContainer.get().getHeight() / 2.0);
		else if (node.monitor != null)
			return (node.monitor.getHeight() / 2.0);
		else if (node.tmpHeight != 0)
			return (node.tmpHeight / 2);
		else
			return (node.getHeight());
	}

	private double getMonitorWidth(Node node)
	{
		if (node.monitorContainer.isPresent())
			return (node.monitorContainer.get().getWidth() / 2.0);
		else if (node.monitor != null)
			return (node.monitor.getWidth() / 2.0);
		else if (node.tmpWidth != 0)
			return (node.tmpWidth / 2);
		else
			return (node.getWidth());
	}

	protected boolean intersects(Rectangle rectangle) {
		// Ghosts count as hitting any rectangle. A spline without a curve is tested as its
		// straight line.
		if (isGhost)
			return true;

		if ((mode != NORMAL_MODE) && spline.hasCurve())
			return spline.intersects(rectangle);

		return super.intersects(rectangle);
	}

	protected boolean intersects(Rectangle rectangle, Point offset) {
		if (isGhost)
			return true;

		if ((mode != NORMAL_MODE) && spline.hasCurve())
			return spline.intersects(rectangle, offset);

		return super.intersects(rectangle);
	}

	// Scales the link by a given factor
	protected void scale(double sf) {
		// The spline gets the new factor and its points are stored, so restorePoints reloads them
		// scaled.
		computePoints();

		// Scale the scaleFactor,
		scaleFactor *= sf;

		// Change the scale factor of the spline.
		if (spline!= null)
		{
			spline.setScaleFactor(scaleFactor);
			storePoints();
		}

		// update

		computePoints();
	}

	// Updates the linkpoints and returns a bounding with the links new and old
	// position, used for knowing which area to update
	protected Rectangle update() {
		// Read before computePoints, so the returned area covers both the old and the new
		// position.
		Rectangle oldBoundingBox = getBoundingBox();

		// Update the linkpoints
		computePoints();

		// Add the new bounding box to the old one and return it
		oldBoundingBox.add(getBoundingBox());
		return oldBoundingBox;
	}

	public void setStart(Point p) {
		setLine(p.x, p.y, this.x2, this.y2);
	}

	public void setEnd(Point p) {
		setLine(x1, y1, p.x, p.y);
	}

	public void moveStart(int x, int y) {
		setLine(this.x1 + x, this.y1 + y, this.x2, this.y2);
	}

	public void moveEnd(int x, int y) {
		setLine(this.x1, this.y1, this.x2 + x, this.y2 + y);
	}

	public void move(int x, int y) {
		setLine(this.x1 + x, this.y1 + y, this.x2 + x, this.y2 + y);
		// setLine has already moved the spline ends; spline.move shifts the control points by the
		// same amount.
		if (spline != null) {
			spline.move(x, y);
		}
	}

	/***************************************************************************
	 * * draw the arrow head at the end of a non-loop Link * * @param g
	 * Graphics pointer *
	 **************************************************************************/
	protected void drawArrowHead(Graphics g, double x1_, double y1_,
			double x2_, double y2_, Point p) {
		double len = Point2D.distance(x1_, y1_, x2_, y2_);
		double dx = (x2_ - x1_) / len;
		double dy = (y2_ - y1_) / len;
		drawArrowHead(g, dx, dy, p);
	}

	protected void drawArrowHead(Graphics2D g, double x1_, double y1_,
			double x2_, double y2_, int lineWidth) {
		double len = Point2D.distance(x1_, y1_, x2_, y2_);
		double dx = (x2_ - x1_) / len;
		double dy = (y2_ - y1_) / len;
		drawArrowHead(g, dx, dy, lineWidth);
	}

	/**
	 * draw the arrow head at the end of a non-loop Link
	 *
	 * @param g Graphics2D pointer
	 * @param dx direction factor, x
	 * @param dy direction factor, y
	 * @param lineWidth line width
	 * @see java.awt.Graphics2D
	 */
	protected void drawArrowHead(Graphics2D g, double dx, double dy,
			int lineWidth) {
		/* line from (x2|y2)' in direction (dy|-dx) has normal: (dx|dy) */
		double x2E = x2 - (lineWidth / scaleFactor) * dx;
		double y2E = y2 - (lineWidth / scaleFactor) * dy;
		// The tip sits where the shortened line ends. The base is ARROW_HEIGHT back along the line
		// and ARROW_WIDTH out on each side. Example: direction (1,0), x2 100, y2 50, lineWidth 2
		// and scaleFactor 1 give the tip (98,50) and base corners (88,46) and (88,54).
		double n1x = -dy;
		double n1y = dx;
		double n2x = -ARROW_HEIGHT * dx;
		double n2y = -ARROW_HEIGHT * dy;
		double n3x = -ARROW_WIDTH * n1x;
		double n3y = -ARROW_WIDTH * n1y;

		arrowHeadXpoints[0] = (int) x2E;
		arrowHeadYpoints[0] = (int) y2E;
		arrowHeadXpoints[1] = (int) (x2E + n2x + n3x);
		arrowHeadYpoints[1] = (int) (y2E + n2y + n3y);
		arrowHeadXpoints[2] = (int) (x2E + n2x - n3x);
		arrowHeadYpoints[2] = (int) (y2E + n2y - n3y);
		Polygon head = new Polygon(arrowHeadXpoints, arrowHeadYpoints, 3);
		// use a miter join while drawing the head
		Stroke prevStroke = g.getStroke();

		// HStroke strokes come from static tables and are shared by every link of the same width,
		// so the join change must be undone after drawing.
		int oldJoin = 0;
		if (prevStroke instanceof HStroke.HBasicStroke) {
			oldJoin = ((HStroke.HBasicStroke) prevStroke).getLineJoin();
			((HStroke.HBasicStroke) prevStroke).setLineJoin(BasicStroke.JOIN_MITER);
		}

		g.fill(head);
		g.draw(head);

		// restore the previous join
		if (prevStroke instanceof HStroke.HBasicStroke)
			((HStroke.HBasicStroke) prevStroke).setLineJoin(oldJoin);
	}

	/***************************************************************************
	 * * draw the arrow head at the end of a non-loop Link * * @param g
	 * Graphics pointer * * @param dx direction factor, x * * @param dy
	 * direction factor, y * * @param p base point * * @see java.awt.Graphics *
	 **************************************************************************/
	private void drawArrowHead(Graphics g, double dx, double dy, Point p) {
		/* line from (x2|y2)' in direction (dy|-dx) has normal: (dx|dy) */

		double n1x = -dy;
		double n1y = dx;

		double n2x;
		double n2y;
		double n3x;
		double n3y;

		// Above scaleFactor 4 the head grows with the scale: height 2.5*scaleFactor and half-width
		// scaleFactor, e.g. 15 and 6 at scaleFactor 6. At exactly 4 both branches give 10 and 4,
		// so the size does not jump.
		if (scaleFactor > 4) {
			n2x = -(scaleFactor * ARROW_HEIGHT * dx) / ARROW_WIDTH;
			n2y = -(scaleFactor * ARROW_HEIGHT * dy) / ARROW_WIDTH;
			n3x = -(scaleFactor * ARROW_WIDTH * n1x) / ARROW_WIDTH;
			n3y = -(scaleFactor * ARROW_WIDTH * n1y) / ARROW_WIDTH;
		} else {
			n2x = -ARROW_HEIGHT * dx;
			n2y = -ARROW_HEIGHT * dy;
			n3x = -ARROW_WIDTH * n1x;
			n3y = -ARROW_WIDTH * n1y;
		}

		// In print the tip sits at x2,y2 shifted by p, without the line-width pull-back used on
		// screen.
		arrowHeadXpoints[0] = (int) x2 + p.x;
		arrowHeadYpoints[0] = (int) y2 + p.y;
		arrowHeadXpoints[1] = (int) (x2 + p.x + n2x + n3x);
		arrowHeadYpoints[1] = (int) (y2 + p.y + n2y + n3y);
		arrowHeadXpoints[2] = (int) (x2 + p.x + n2x - n3x);
		arrowHeadYpoints[2] = (int) (y2 + p.y + n2y - n3y);

		Graphics2D g2 = ((Graphics2D) g);
		Polygon head = new Polygon(arrowHeadXpoints, arrowHeadYpoints, 3);
		// use a miter join while drawing the head
		Stroke prevStroke = g2.getStroke();

		// Same rule as the screen version: the shared stroke's join is restored after drawing.
		int oldJoin = 0;
		if (prevStroke instanceof HStroke.HBasicStroke) {
			oldJoin = ((HStroke.HBasicStroke) prevStroke).getLineJoin();
			((HStroke.HBasicStroke) prevStroke).setLineJoin(BasicStroke.JOIN_MITER);
		}

		g2.fill(head);
		g2.draw(head);

		// restore the previous join
		if (prevStroke instanceof HStroke.HBasicStroke) {
			((HStroke.HBasicStroke) prevStroke).setLineJoin(oldJoin);
		}

	}

	/**
	 * draws the link from the parent to the child node, neither being a
	 * PolygonNode.
	 *
	 * @param parent
	 *            the start node.
	 * @param child
	 *            the end node.
	 */
	private void linkNodes(Node parent, Node child) {
		Point parentPoint = new Point((int) parent.center.x, (int) parent.center.y);
		Point childPoint = new Point((int) child.center.x, (int) child.center.y);

		Point point1 = null;
		Point point2 = null;

		// In normal mode each end aims at the other node's center. In the curved modes each end
		// aims at the neighbouring spline control point.
		if (mode == NORMAL_MODE) {
			point1 = findNodePoint(parent, childPoint);
			point2 = findNodePoint(child, parentPoint);
		}
		if (mode == SPLINE_MODE || mode == EDGE_MODE) {
			point1 = findNodePoint(parent, spline.getSecondPoint());
			point2 = findNodePoint(child, spline.getSecondLastPoint());
		}
		setLine(point1.x, point1.y, point2.x, point2.y);
	}

	/***************************************************************************
	 * * locates the nearest point on the node to a specified Point * * @param
	 * node the Node * @param p the Point * @return a Point located on the node
	 **************************************************************************/
	private Point findNodePoint(Node node, Point p) {
		Point project = new Point((int) node.center.x, (int) node.center.y);

		if (node.isEllipse())
			return (findEllipsePoint(project, p, node.getRadii()));
		else
			return (findRectPoint(node, p, node.isInstance(), false));
	}

	/***************************************************************************
	 * * locates the nearest point on the monitor to a specified Point * * @param
	 * node the Node * @param p the Point * @return a Point located on the
	 * monitor border * @see COM.garveren.HGUI.Link#linkNodes *
	 **************************************************************************/
	private Point findMonitorPoint(Node node, Point p) {
		return (findRectPoint(node, p, false, true));
	}

	/***************************************************************************
	 * * draws the link from the parent to the child node when at least one of
	 * them is a PolygonNode. * * @param parent the start node * @param child
	 * the end node
	 **************************************************************************/
	private void linkToPolygon(Node parent, Node child) {
		Point project = null;
		Point end = new Point((int) child.center.x, (int) child.center.y);
		if (mode == NORMAL_MODE) {
			// DiscreteDecisionNode is tested before PolygonNode, so such nodes are placed on their
			// bounding rectangle whatever else they are.
			if (parent instanceof DiscreteDecisionNode)
				project = findRectPoint(parent, end, false, false);
			else if (parent instanceof PolygonNode)
				project = findPolygonPoint((PolygonNode) parent, child.center);
			else
				project = findNodePoint(parent, end);

			if (child instanceof DiscreteDecisionNode)
				end = findRectPoint(child, project, false, false);
			else if (child instanceof PolygonNode)
				end = findPolygonPoint((PolygonNode) child, project);
			else
				end = findNodePoint(child, project);
		}
		if (mode == SPLINE_MODE || mode == EDGE_MODE) {
			if (parent instanceof DiscreteDecisionNode)
				project = findRectPoint(parent, spline.getSecondPoint(), false,
						false);
			else if (parent instanceof PolygonNode)
				project = findPolygonPoint((PolygonNode) parent, spline
						.getSecondPoint());
			else
				project = findNodePoint(parent, spline.getSecondPoint());

			if (child instanceof DiscreteDecisionNode)
				end = findRectPoint(child, spline.getSecondLastPoint(), false,
						false);
			else if (child instanceof PolygonNode)
				end = findPolygonPoint((PolygonNode) child, spline
						.getSecondLastPoint());
			else
				end = findNodePoint(child, spline.getSecondLastPoint());
		}
		setLine(project.x, project.y, end.x, end.y);
	}

	/***************************************************************************
	 * * locates the PolygonNode corner closest to a point outside the polygon
	 * * * @param polygon the PolygonNode * @param p the Point * @return a Point
	 * located on the Polygon corner *
	 **************************************************************************/
	private Point findPolygonPoint(PolygonNode polygon, Point2D p) {
		Point project = new Point();
		// Only the four vertices are candidates, not points on the edges. On a tie the earlier of
		// north, south, east, west wins because the comparison is strict.
		double minDist = java.lang.Double.MAX_VALUE;
		double curDist;
		/* project */
		if ((curDist = polygon.north.distance(p)) < minDist) {
			project.setLocation(polygon.north);
			minDist = curDist;
		}
		if ((curDist = polygon.south.distance(p)) < minDist) {
			project.setLocation(polygon.south);
			minDist = curDist;
		}
		if ((curDist = polygon.east.distance(p)) < minDist) {
			project.setLocation(polygon.east);
			minDist = curDist;
		}
		if ((curDist = polygon.west.distance(p)) < minDist) {
			project.setLocation(polygon.west);
		}
		return (project);
	}

	private Point findEllipsePoint(Point project, Point p, Point r) {
		// A p on the center would give a zero length and NaN, so the center itself is returned.
		if (project.equals(p))
			return (project);

		// Coordinates are divided by r/2, which turns the search into a unit-circle problem. The
		// result lies on the ellipse with semi-axes r.x/2 and r.y/2. Example: center (0,0), r
		// (40,20) and p (100,0) give dT (5,0), unit direction (1,0) and the point (20,0).
		float invrx2 = (float) (2.0 / r.x);
		float invry2 = (float) (2.0 / r.y);

		dT.x = (p.x - project.x) * invrx2;
		dT.y = (p.y - project.y) * invry2;
		double dT_length = dT.distance(0, 0);
		dEdgeT.x = (float) (dT.x / dT_length);
		dEdgeT.y = (float) (dT.y / dT_length);

		return (new Point((int) (project.x + dEdgeT.x / invrx2), (int) (project.y + dEdgeT.y / invry2)));
	}

	/***************************************************************************
	 * * locates the nearest point on the Rect node and MonitorNode border to a
	 * * specified Point * * @param node the Node to locate a Point on * @param
	 * p, a Point to locate a close Point nearest to 'child' *
	 **************************************************************************/
	private Point findRectPoint(Node node, Point p, boolean roundedDomains,
			boolean isMonitor) {
		// A point on the node's center has no direction, so it is returned unchanged, as the same
		// object.
		if ((p.x == node.center.x) && (p.y == node.center.y))
			return (p);

		int width;
		int height;
		int nodex;
		int nodey;
		int cs = 0;

		// Get the node's or monitor's bounds
		if (!isMonitor) {
			width = (int) node.width;
			height = (int) node.height;
			nodex = (int) node.x;
			nodey = (int) node.y;

		} else {
			if (node.monitorContainer.isPresent()) {
				width = node.monitorContainer.get().getWidth();
				height = node.monitorContainer.get().getHeight();
				nodex = node.monitorContainer.get().getX();
				nodey = node.monitorContainer.get().getY();
			} else {
				width = node.monitor.getWidth();
				height = node.monitor.getHeight();
				nodex = node.monitor.getX();
				nodey = node.monitor.getY();
			}
		}

		int area;
		/* initialize U, ray from center to parent node */
		area = whichArea(p, nodex, nodey, width, height);
		boolean roundedCorners = roundedDomains;

		int maxSepDistance;
		if (roundedCorners) {
			// The cast holds because roundedDomains is only true when findNodePoint passes
			// node.isInstance().
			cs = (int) (((InstanceNode) node).getArcSize() / 2F);
		} else {
			// Without rounded domains the corner allowance scales with the zoom: scaleFactor 1.5
			// gives cs = 15.
			cs = (int) Math.rint(10.0 * scaleFactor);
		}

		// NW and NE share the values 0 and 1 with NORTH and SOUTH, so this test selects the north
		// and south areas. u then runs along the horizontal side.
		if ((area == NW) || (area == NE)) {
			u.setLocation(1, 0);
			maxSepDistance = width / 2 - cs;
		} else {
			u.setLocation(0, 1);
			maxSepDistance = height / 2 - cs;
		}

		/* initialize V, ray from center to parent node */
		v.setLocation((int) (p.x - node.center.x),
				(int) (p.y - node.center.y));

		double phi;
		double t;
		int base;

		phi = Math.acos(innerProduct(u, v) / (norm(u) * norm(v)));
		base = ((area == NW) || (area == NE)) ? width / 2 : height / 2;
		// t is the offset from the middle of the side. Within 0.001 rad of a right angle it is
		// snapped to 0, so the point lands exactly mid-side. When v is parallel to u, sin(phi) is
		// 0 and t becomes infinite, which the next test sends to a corner.
		t = (Math.abs(phi - Math.PI / 2) < 0.001) ? 0 : base * Math.cos(phi)
				/ Math.sin(phi);

		Point project = new Point();

		/* intersection half way along side */
		if (Math.abs(t) > maxSepDistance) {
			// Beyond half the side minus cs the crossing belongs to a corner, and the sign of t
			// picks which one through whichCorner. computeCornerPoint returns the shared static
			// cornerPoint, so its value is copied into project before any other call can overwrite
			// it.
			project.setLocation(computeCornerPoint(node, area, t > maxSepDistance ? true : false, v,
							roundedCorners, nodex, nodey, width, height));
		} else {
			switch (area) {
			case NORTH:
				project.setLocation((int) (node.center.x + t), nodey);
				break;
			case SOUTH:
				project.setLocation((int) (node.center.x + t), nodey + height);
				break;
			case EAST:
				project.setLocation(nodex + width, (int) (node.center.y + t));
				break;
			case WEST:
				project.setLocation(nodex, (int) (node.center.y + t));
				break;
			}
		}
		return (project);
	}

	/**
	 * finds which of the 4 quadrants defined by the center of node and
	 * orientation of point the parent node lies in.
	 */
	private int whichArea(Point parent, int nodex, int nodey, int width, int height) {

		// Returns NORTH, SOUTH, EAST or WEST, the side of the node's box a ray toward the point
		// leaves through, or -1 when no wedge matches.
		int smaller = Math.min(width, height);

		// Determine coordinates of the four sections created by the node.
		int northX1 = (smaller == height) ? nodex + width - (smaller / 2)
				: nodex + width / 2;
		int northX2 = (smaller == height) ? nodex + (smaller / 2) : nodex + width
				/ 2;
		int northY1 = (smaller == height) ? nodey + height / 2
				: nodey + (smaller / 2);
		int northY2 = (smaller == height) ? nodey + height / 2
				: nodey + height - (smaller / 2);

		int northYOrg = (smaller == height) ? nodey + height + (width / 2 - smaller)
				: northY1;
		northOrigin.setLocation(nodex + width / 2, northYOrg);

		int southYOrg = (smaller == height) ? nodey - (width / 2 - smaller) : northY2;
		southOrigin.setLocation(nodex + width / 2, southYOrg);

		int eastXOrg = (smaller == height) ? northX1 : nodex - (height / 2 - smaller);
		eastOrigin.setLocation(eastXOrg, nodey + height / 2);

		int westXOrg = (smaller == height) ? northX2 : nodex + width
				+ (height / 2 - smaller);
		westOrigin.setLocation(westXOrg, nodey + height / 2);

		Link.point.setLocation(parent.x - northOrigin.x, parent.y - northOrigin.y);

		// Relative to northOrigin, the two tests reduce to y <= -|x|: the point lies in the wedge
		// within 45 degrees of straight up, since screen y grows downward. The later blocks test
		// |y| <= x from eastOrigin, y >= |x| from southOrigin and |y| <= -x from westOrigin.
		// Inside a wedge, the inner box bounded by northX1, northX2, northY1 and northY2 picks the
		// side.
		if ((innerProduct(Link.point, NW_NORMAL) <= 0)
				&& (innerProduct(Link.point, NE_NORMAL) >= 0)) {
			if (parent.y <= northY1)
				return NORTH;
			else if (parent.y >= northY2)
				return SOUTH;
			else if (parent.x >= northX1)
				return EAST;
			else
				return WEST;
		}

		Link.point.setLocation(parent.x - eastOrigin.x, parent.y - eastOrigin.y);

		if ((innerProduct(Link.point, NE_NORMAL) <= 0)
				&& (innerProduct(Link.point, SE_NORMAL) >= 0)) {
			if (parent.x >= northX1)
				return EAST;
			else if (parent.x <= northX2)
				return WEST;
			else if (parent.y >= northY2)
				return SOUTH;
			else
				return NORTH;
		}

		Link.point.setLocation(parent.x - southOrigin.x, parent.y - southOrigin.y);

		if ((innerProduct(Link.point, SE_NORMAL) <= 0)
				&& (innerProduct(Link.point, SW_NORMAL) >= 0)) {
			if (parent.y >= northY2)
				return SOUTH;
			else if (parent.y <= northY1)
				return NORTH;
			else if (parent.x >= northX1)
				return EAST;
			else
				return WEST;
		}

		Link.point.setLocation(parent.x - westOrigin.x, parent.y - westOrigin.y);

		if ((innerProduct(Link.point, SW_NORMAL) <= 0)
				&& (innerProduct(Link.point, NW_NORMAL) >= 0)) {
			if (parent.x <= northX2)
				return WEST;
			else if (parent.x >= northX1)
				return EAST;
			else if (parent.y >= northY2)
				return SOUTH;
			else
				return NORTH;
		}
		// -1 matches no case in findRectPoint's switch, so project stays at its initial value
		// there.
		return -1;
	}

	private int whichCorner(int quadrant, boolean quadOneSeparationDistance) {
		// quadOneSeparationDistance is true when t passed +maxSepDistance; -1 is returned for an
		// unknown area.
		switch (quadrant) {
		case NORTH:
			return (quadOneSeparationDistance) ? NE : NW;
		case SOUTH:
			return (quadOneSeparationDistance) ? SE : SW;
		case EAST:
			return (quadOneSeparationDistance) ? SE : NE;
		case WEST:
			return (quadOneSeparationDistance) ? SW : NW;
		default:
			return -1;
		}
	}

	private Point computeCornerPoint(Node node, int quadrant,
			boolean quadOneSeparateDistance, Point v, boolean roundedCorners,
			int nodex, int nodey, int width, int height) {
		if (roundedCorners)
			return (computeRoundedCornerPoint(node, whichCorner(quadrant,
					quadOneSeparateDistance), v));
		else
			return (computeSharpCornerPoint(node, whichCorner(quadrant,
					quadOneSeparateDistance), nodex, nodey, width, height));
	}

	private Point computeRoundedCornerPoint(Node node, int corner, Point v) {
		Point cornerPoint = Link.cornerPoint;
		// The cast holds for the same reason as in findRectPoint: rounded corners are used only
		// for instance nodes.
		int cs = (int) (((InstanceNode) node).getArcSize() / 2F);
		int cornerX = 0;
		int cornerY = 0;

		switch (corner) {
		case NW:
			cornerX = (int) (-node.width / 2 + cs);
			cornerY = (int) (-node.height / 2 + cs);
			break;
		case NE:
			cornerX = (int) (node.width / 2 - cs);
			cornerY = (int) (-node.height / 2 + cs);
			break;
		case SE:
			cornerX = (int) (node.width / 2 - cs);
			cornerY = (int) (node.height / 2 - cs);
			break;
		case SW:
			cornerX = (int) (-node.width / 2 + cs);
			cornerY = (int) (node.height / 2 - cs);
			break;
		}
		// The arc center sits cs in from both sides of the corner. The result lies cs from that
		// center toward v, which is relative to node.center. u is reused as scratch here;
		// findRectPoint no longer needs it by this point.
		u.setLocation(v.x - cornerX, v.y - cornerY);

		int cornerCenterDx = (int) (cs * u.x / norm(u));
		int cornerCenterDy = (int) (cs * u.y / norm(u));
		cornerPoint.setLocation((int) node.center.x + cornerX + cornerCenterDx,
				(int) node.center.y + cornerY + cornerCenterDy);
		return (cornerPoint);
	}

	private Point computeSharpCornerPoint(Node node, int corner, int nodex,
			int nodey, int width, int height) {
		// Returns the shared static point, so callers must copy it.
		Point cornerPoint = Link.cornerPoint;
		switch (corner) {
		case NW:
			cornerPoint.setLocation(nodex, nodey);
			break;
		case NE:
			cornerPoint.setLocation(nodex + width, nodey);
			break;
		case SE:
			cornerPoint.setLocation(nodex + width, nodey + height);
			break;
		case SW:
			cornerPoint.setLocation(nodex, nodey + height);
			break;
		}
		return (cornerPoint);
	}

	private int innerProduct(Point p, Point q) {
		return ((p.x * q.x) + (p.y * q.y));
	}

	private double norm(Point p) {
		return (Math.sqrt((p.x * p.x) + (p.y * p.y)));
	}

	/**
	 * returns the parent ghost node of the Link
	 *
	 * @param ghosts
	 *            a LinkedList containing the ghost nodes.
	 * @return parentGhost the parent ghost node of the Link.
	 */
	public Node getParentGhost(LinkedList<Node> ghosts) {
		Node parentGhost = null;
		// Requires parent.host. The ghost is searched among the ghost instance's outputs first,
		// then its inputs.
		InstanceNode igNode = (InstanceNode) parent.host.getGhost(ghosts);
		parentGhost = parent.getGhost(igNode.outputs);
		return (parentGhost != null) ? parentGhost : parent.getGhost(igNode.inputs);
	}

	/**
	 * returns the child ghost node of the Link
	 *
	 * @param ghosts
	 *            a LinkedList containing the ghost nodes.
	 * @return childGhost the child ghost node of the Link.
	 */
	public Node getChildGhost(LinkedList<Node> ghosts) {
		Node childGhost = null;
		// Requires child.host. Inputs are searched first, then outputs.
		InstanceNode igNode = (InstanceNode) child.host.getGhost(ghosts);
		childGhost = child.getGhost(igNode.inputs);
		return (childGhost != null) ? childGhost : child.getGhost(igNode.outputs);
	}

	/**
	 * true if the point is within MAX_DIST from the Link
	 *
	 * @param p
	 *            point to test proximity for
	 * @return true iff point is on the Link graphics representation.
	 */
	protected boolean contains(Point p) {
		if (mode == NORMAL_MODE) {
			// m is the link vector (x2-x1, y2-y1) and (dx, dy) its normal, so dist is the
			// perpendicular distance. Both dot products being positive means the projection falls
			// strictly between the ends. Example: link (0,0)-(10,0) and p (5,2) give dist 2 and
			// dots 50 and 50, a hit. p (11,0) gives dot(m,w) = -10, a miss.
			int dx = (int) -(y2 - y1);
			int dy = (int) (x2 - x1);
			Point m = new Point(dy, -dx);

			/* project */
			Point v = new Point(p.x - (int) x1, p.y - (int) y1);

			/* w = m - v */
			Point w = new Point(m.x - v.x, m.y - v.y);
			// For a zero-length link this is 0/0, which is NaN, and the comparison below is false.
			double dist = Math.abs(dx * v.x + dy * v.y)
					/ Math.sqrt(dx * dx + dy * dy);

			boolean inRegion = (dot(m, v) > 0) && (dot(m, w) > 0);

			return ((dist < MAX_DIST) && inRegion);
		} else if (mode == SPLINE_MODE || mode == EDGE_MODE)
			return (spline.contains(p));
		else
			return (false);
	}

	/**
	 * computes the dot product of two Point vectors
	 *
	 * @param a
	 *            Point vector 1.
	 * @param b
	 *            Point vector 2.
	 * @return result of the product.
	 */
	private int dot(Point a, Point b) {
		return (a.x) * (b.x) + (a.y) * (b.y);
	}

	/**
     * get a desciption of the link to use in headers.
     *
     * @return a <code>String</code> describing this link
     */
	public String getDescription() {
		// Nodes inside an instance are named as host.node.
		return ((isBinding() ? GarverenGUIConstants.get("str_binding_link_") : GarverenGUIConstants.get("str_link_"))
            + ((parent.host != null ? (parent.host.name + "." + parent.name) : parent.name)
            + " -> " + (child.host != null ? (child.host.name + "." + child.name) : child.name)));
    }

    /**
     * is this a binding?
     *
     * @return true if a binding
     */
	public boolean isBinding() {
		return (child.host != null);
	}

	/**
     * is at a collapsed composite node?
     *
     * @return true iff at a collapsed node
     */
	protected boolean atCollapsedNode() {
		return (((parent.host != null) && parent.host.isCollapsed())
				|| ((child.host != null) && child.host.isCollapsed()));
	}

	protected boolean hasBeenRemoved() throws ExceptionGarveren {
		boolean hasBeenRemoved_ = false;
		if (child.host != null) {
			COM.garveren.HAPI.Node parent_ = ((COM.garveren.HAPI.InstanceNode) child.host.getAPINode())
					.getInput(child.getAPINode());
			hasBeenRemoved_ = parent_.getParents().contains(parent.getAPINode());
		} else {
			// True once the API no longer lists parent among the child's parents.
			hasBeenRemoved_ = !(child.getAPINode().getParents().contains(parent.getAPINode()));
		}
		return hasBeenRemoved_;
	}



    public Link( Node parent_, Node child_, Link link_ ) {
        // Ghost copy of link_. setMode runs first because, for a non-normal mode, it creates the
        // spline that setSpline copies into.
        this( parent_, child_ );
        cloneOf = link_;
        try {
            setMode(link_.getMode());
        } catch( Exception e ) {
        }
        if (mode != NORMAL_MODE)
            setSpline(link_.getSpline());
    }

    public void setLine( float x1_, float y1_, float x2_, float y2_ ) {
        // Keeps the spline's end points on the line's end points.
        super.setLine(x1_, y1_, x2_, y2_);
        if (spline != null ) {
            spline.setStart((int) x1_, (int) y1_);
            spline.setEnd((int) x2_, (int) y2_);
        }
    }

    public void setSpline(Bspline b) {
        // Copies b's points into the existing spline, which must already be non-null.
        spline.setPts(b.getPts());
    }

    public Bspline getSpline(){
        return( spline );
    }

    public void setMode( int mode_ ) throws ExceptionGarveren
    {
        mode = mode_;
        // modeChange stays true for the whole call so computePoints does not discard the spline.
        modeChange = true;
        switch( mode )
        {
        case NORMAL_MODE:
            computePoints();
            break;
        case SPLINE_MODE:
            if( spline == null )
                spline = new Bspline( (int) x1, (int) y1, (int) x2, (int) y2 );

            spline.setMode(mode_);
            spline.setSelected(selected);
            spline.setScaleFactor(scaleFactor);

            computePoints();
            break;
        case EDGE_MODE:
            if( spline == null)
                spline = new Bspline( (int) x1, (int) y1, (int) x2, (int) y2 );
            spline.setMode(mode_);
            spline.setSelected(selected);
            spline.setScaleFactor(scaleFactor);
            computePoints();
            break;
        }

        // Only real links write their mode back to the node attributes; a node with a master
        // writes it on its instance, where it is read back.
        if (!isGhost){
            if (parent.getAPINode().getMaster() != null)
			GarverenGUIUtils.setLinkModeInstance(parent.getAPINode().getInstance(),
					parent.getAPINode().getName(), child.getAPINode().getName(), mode + "");
            else
			GarverenGUIUtils.setLinkMode(parent.getAPINode(),child.getAPINode().getName(), mode + "");
        }
        modeChange = false;
    }

    private void storePoints() {

        // Ghosts and straight links without a spline store nothing. A node with a master stores on
        // its instance.
        if (isGhost)
            return;
        try {
        if (spline == null) {
            return;
        }
        if (parent.getAPINode().getMaster() != null) {
			GarverenGUIUtils.setLinkControlPointsInstance(parent.getAPINode()
					.getInstance(), parent.getAPINode().getName(), child.getAPINode()
					.getName(), spline.toString());
			GarverenGUIUtils.setLinkModeInstance(parent.getAPINode().getInstance(),
					parent.getAPINode().getName(), child.getAPINode().getName(),
					mode + "");
        }
        else
        {
			GarverenGUIUtils.setLinkControlPoints(parent.getAPINode(),
					child.getAPINode().getName(), spline.toString());
			GarverenGUIUtils.setLinkMode(parent.getAPINode(), child.getAPINode()
					.getName(), mode + "");
        }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

    }

    protected void restorePoints(){
    try {

    	String controlPoints = "";
    	String modeS = "";
        if (parent.getAPINode().getMaster() != null) {

        	controlPoints = GarverenGUIUtils.getLinkControlPointsInstance(parent.getAPINode()
					.getInstance(), parent.getAPINode().getName(), child.getAPINode()
					.getName());
        	modeS = GarverenGUIUtils.getLinkModeInstance(parent.getAPINode()
					.getInstance(), parent.getAPINode().getName(), child.getAPINode()
					.getName());

        }
        else
        {
			controlPoints = GarverenGUIUtils.getLinkControlPoints(parent.getAPINode(),
					child.getAPINode().getName());

			modeS = GarverenGUIUtils.getLinkMode(parent.getAPINode(), child.getAPINode()
					.getName());

        }

        // Missing or empty control points drop the spline, and a missing mode means NORMAL_MODE.
        // Any exception, including an unparsable mode, is ignored and leaves whatever state was
        // reached.
        if (controlPoints != null && controlPoints.length() > 0 ) {
            if (spline == null)  {
                spline = new Bspline( (int) x1, (int) y1, (int) x2, (int) y2 );
            }
            spline.insertPoints(controlPoints);
        } else {
            spline = null;
        }


        if (modeS != null && modeS.length() > 0 ) {
            setMode(Integer.parseInt(modeS));
        } else {
            setMode(NORMAL_MODE);
        }
        } catch (Exception e) {
        }
    }

    private void restoreGroup() {
        try {

        	String linkGroupS = null;

            if (parent.getAPINode().getMaster() != null) {

    	        linkGroupS = GarverenGUIUtils.getLinkGroupInstance(parent.getAPINode()
    					.getInstance(), parent, child);

            }
            else
            {

                linkGroupS = GarverenGUIUtils.getLinkGroup(parent, child);
            }

            // A stored 0 or a missing value means no explicit group. setLinkGroup(null) then
            // assigns and stores the default group for the link's kind.
            if (linkGroupS != null && Integer.parseInt(linkGroupS) != 0) {
               setLinkGroup(new LinkGroup(Integer.parseInt(linkGroupS), getModel()));

            } else {
                setLinkGroup(null);
            }
        } catch (ExceptionGarveren e) {
        }
    }


    public int getMode()
    {
        return( mode );
    }

    public boolean closeTo(Point p) {
        if (spline == null) {
            return (false);
        }
        return (spline.closeTo(p));
    }

    /**
     * Determines if the point <code>p</code> is within the proximity
     * of any control points.
     *
     * @param p an <code>Point</code >value
	 * @return a <code>boolean</code > value true iff p is within reach of
	 *         any control point.
	 */
	public boolean atControlPoint(Point p){
		return(atControlPoint(p,false));
	}

	public boolean atControlPoint(Point p, boolean exactly) {
		// While a point is being dragged, every position counts as on it so the drag continues.
		// The flag is cleared by endControlPointUpdate.
		if (movingControlPoint) {
			return (true);
		}

		/* no spline yet, so there are no control points */
		if (spline == null) {
			return (false);
		}

		if (!exactly) {
			return ((spline.selectPoint((int) ((Point2D) p).getX(), (int) ((Point2D) p)
					.getY()) >= 0) || spline.closeTo(p));
		} else {
			return (spline.selectPoint((int) ((Point2D) p).getX(), (int) ((Point2D) p)
					.getY()) >= 0);
		}
	}

	public void addControlPoint(Point p) {
		if (spline == null)
			return;
		spline.addPoint(((Point2D) p).getX(), ((Point2D) p).getY());
		storePoints();
	}

	public void removeControlPoint() {
		// Requires a spline; unlike addControlPoint, there is no null check.
		spline.removePoint();
		computePoints();
		storePoints();
	}

	public void setPoints(Link clone) {
		// The float coordinates make the call reach this class's setLine override rather than
		// Line2D's double overload.
		setLine(clone.x1, clone.y1, clone.x2, clone.y2);
		if (spline != null && clone.getSpline() != null)
			spline.setPts(clone.getSpline().getPts());
		computePoints();
	}

	/**
     * Changes the active control point of the link to
     * be moved to point <code>p</code>.
     *
     * @param p <code>Point</code> of where the control point
	 *            will be located.
	 * @throws ExceptionGarveren
	 * @throws InvalidPointException
	 */
	public void updateActiveControlPoint(Point p) throws ExceptionGarveren,
			InvalidPointException {
		if (spline == null) {
			return;
		}
		// Points are persisted only by endControlPointUpdate, not on every move.
		movingControlPoint = true;
		spline.setPoint((int) p.getX(), (int) p.getY());
		computePoints();
	}

	public Rectangle endControlPointUpdate() {
		movingControlPoint = false;
		if (spline != null) {
			spline.trim();
		}
		storePoints();

		return (getBoundingBox());
	}

	/***************************************************************************
	 * * paint the spline * * @param g Graphics2D pointer * * @see
	 * java.awt.Graphics2D *
	 **************************************************************************/
	public void paintSpline(Graphics2D g) {
		spline.paint(g);
	}

	/***************************************************************************
	 * * print the spline * * @param g Graphics pointer * * @param p base point *
	 * * @see java.awt.Graphics *
	 **************************************************************************/
	public void printSpline(Graphics g, Point p) {
		spline.paint(g, p);
	}

	public boolean equals(Object o) {
		// Two links are equal when they join the same node objects, whatever their mode or shape.
		return ((o instanceof Link) && ((Link) o).parent == parent
				&& ((Link) o).child == child);
	}

	public Node getChild() {
		return (child);
	}

	public Node getParent() {
		return (parent);
	}

	// Sets the link group without storing it on the nodes.
	public void setLinkGroup_(LinkGroup lg) {
		this.linkGroup = lg;
	}

	public void setLinkGroup(LinkGroup lg) {

		this.linkGroup = lg;


		String linkGroupS = null;

		Node toNode = child;
		Node fromNode = parent;
		try {
			// A group with a positive ID is kept. Otherwise a built-in group is chosen and
			// replaces linkGroup through setDefaultLink: -1 information arc, -2 binding, -3
			// functional, -4 probabilistic, -5 utility, 0 none. Ends with the same home domain and
			// home class are in one network; any other link is a binding.
			if (getLinkGroup() != null && getLinkGroup().getID() > 0) {
				linkGroupS = Integer.toString(getLinkGroup().getID());
			} else if (child.getAPINode().getHomeDomain() == parent.getAPINode()
					.getHomeDomain()
					&& child.getAPINode().getHomeClass() == parent.getAPINode()
							.getHomeClass()) {
				if (child.getAPINode().getCategory() == NetworkModel.H_CATEGORY_DECISION) {
					linkGroupS = setDefaultLink("HR_Information_Arc",
							"63", -1, GarverenGUIConstants
									.get("NETWORK_PROPERTIES_information_arc"),
							child);
				} else if (child.getAPINode().getCategory() == NetworkModel.H_CATEGORY_FUNCTION
						|| (parent.getAPINode().getCategory() == NetworkModel.H_CATEGORY_FUNCTION && parent
								.getAPINode().getKind() != NetworkModel.H_KIND_DISCRETE)) {
					// A functional parent counts only when it is not discrete.
					linkGroupS = setDefaultLink("HR_Functional_Link",
							"63", -3, GarverenGUIConstants
									.get("NETWORK_PROPERTIES_functional_link"), child);
				} else if (child.getAPINode().getCategory() == NetworkModel.H_CATEGORY_CHANCE) {
					linkGroupS = setDefaultLink("HR_Probabilistic_Link",
							"63", -4, GarverenGUIConstants
									.get("NETWORK_PROPERTIES_probabilistic_link"), child);
				} else if (child.getAPINode().getCategory() == NetworkModel.H_CATEGORY_UTILITY) {
					linkGroupS = setDefaultLink("HR_Utility_Link",
							"63", -5, GarverenGUIConstants
									.get("NETWORK_PROPERTIES_utility_link"), child);
				} else {
					linkGroupS = Integer.toString(0);
				}
			} else {
				linkGroupS = setDefaultLink("HR_Binding_Link",
						"63", -2, GarverenGUIConstants
								.get("NETWORK_PROPERTIES_binding_link"), child);
			}

			// Stored on the instance when the parent node has a master.
			if (fromNode.getAPINode().getMaster() != null) {
				GarverenGUIUtils.setLinkGroupInstance(fromNode.getAPINode()
						.getInstance(), fromNode, toNode, linkGroupS);
			} else {
				GarverenGUIUtils.setLinkGroup(fromNode, toNode, linkGroupS);
			}
		} catch (ExceptionGarveren e) {
		}
	}

	public LinkGroup getLinkGroup() {
		return (linkGroup);
	}

    public String setDefaultLink( String preference,
                         String defVal, int groupID, String description, Node to ) {
        String linkGroupS;

        try {
        	// If the color lookup fails, linkGroup keeps its previous value, but groupID is still
        	// returned.
        	int color =GarverenGUIUtils.getLinkColor(to.getHome(),
                            preference, defVal);

            linkGroup = new LinkGroup(groupID, description, color);

        } catch (ExceptionGarveren e) {

        }
        linkGroupS = Integer.toString(groupID);
        return(linkGroupS);
    }
}
