package COM.garveren.HGUI;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/**
* Paints the state of a BeliefBarNode.
* This class will display the node name next to a diamond symbol.
* If the node was assigned to a group,
* the name will be preceded by a box that shows the group
* color.
* Extends BeliefBarNodePainter to reflect selection in a box.
* @see BeliefBarNodePainter
*/
class BeliefBarUtilityNodePainter extends BeliefBarNodePainter {

    /**
    * The owner of this painter.
    */
    BeliefBarNode owner;

    /**
      * Create the painter for a BeliefBarUtilityNode.
      * @param o owner.
      */
    public BeliefBarUtilityNodePainter (BeliefBarNode o) {
        owner = o;
    }

    /**
      * Draw the diamond symbol, the name and the group color.
      * @param g the graphics context to paint in.
      */
    public void paintComponent (Graphics g) {
        setClip (g);
        if (selected) {
            g.setColor (back);
            // The highlight spans the grandparent's width so the whole row is marked, not just
            // this painter.
            g.fillRect (0,0,getParent().getParent().getWidth(),height);
        }
        g.setColor (owner.color);
        // The diamond spans x 1..14 and y 1..11, left of the group box.
        Polygon poly = new Polygon (new int[]{7,1,7,14}, new int[]{1,6,11,6}, 4);
        g.fillPolygon (poly);
        g.setColor (fore);
        g.drawPolygon (poly);
        try {
	        // The name starts at x 32, after the diamond (1..14) and the group box (18..28).
	        g.drawString (owner.getName(), 32, 12);
	        if (owner.groupColor != null) {
	            g.setColor (owner.groupColor);
	            g.fillRect (18, 2, 10, 10);
	            g.setColor (fore);
	            g.drawRect (18, 2, 10, 10);
	        }
        } catch (Exception e) {
        	new GarverenGUIError (e);
        }
    }

    /**
      * Get the width of the preferred frame size;
      * This is the maximum
      * of the label length and the length of each children
      * of this node.
      * @param g The graphics context used to compute the total width.
      * @return The total width that this painter should use.
      */
    public int getWidth (Graphics g) {
        if (totalWidth == 0)
            totalWidth = 32 + (int) ((Rectangle2D.Float) g.getFontMetrics().getStringBounds(getOwner().name, g)).getWidth();
        // The expanded width is the widest of this label and every child, computed once and then
        // cached.
        if (expandedWidth == 0) {
            expandedWidth = totalWidth;
            Enumeration children = getOwner().children();
            while (children.hasMoreElements()) {
                int recursiveWidth = ((BeliefBarNode)children.nextElement()).getWidth(g);
                if (recursiveWidth > expandedWidth)
                    expandedWidth = recursiveWidth;
            }
        }
        return expandedWidth;
    }

    /**
      * Get the node that is associated with this state frame.
      * @return BeliefBarNode which owns this.
      */
    public BeliefBarNode getOwner () {
        return owner;
    }

}
