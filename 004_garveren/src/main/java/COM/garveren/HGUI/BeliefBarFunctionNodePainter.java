package COM.garveren.HGUI;

import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/** Implements a painter that paints a function node element in a belief bar tree.
 * It draws the function node symbol, the group colour and the node name.
 * The expanded width is the largest width of the node itself and its children.
 */
class BeliefBarFunctionNodePainter extends BeliefBarNodePainter {

    /** The BeliefBarFunctionNode for which this painter was created. */
    BeliefBarNode owner;

    /** Constructor.
     @param owner The BeliefBarFunctionNode for which this painter was created.
     */
    public BeliefBarFunctionNodePainter(BeliefBarNode owner) {
        super();
        this.owner = owner;
    }// BeliefBarFunctionNodePainter(BeliefBarNode)


    /**
     * Re-paints the belief bar function node
     */
    public void paintComponent(Graphics g) {
        setClip(g); // Clip the graphics context to fit within the viewport.
        if (selected) {
            g.setColor(back);
            g.fillRect(0, 0, getParent().getParent().getWidth(), height);
        }
        g.setColor(owner.color);
        // Fills and outlines a parallelogram about 14 by 11 pixels as the function node symbol.
        Polygon poly = new Polygon(new int[]{0, 4, 14, 10}, new int[]{12, 1, 1, 12}, 4);
        g.fillPolygon(poly);
        g.setColor(fore);
        g.drawPolygon(poly);
        try {
            // The name starts at x 32, after the symbol (0 to 14) and the group swatch (18 to 28).
            g.drawString(owner.getName(), 32, 12);
            if (owner.groupColor != null) {
                g.setColor(owner.groupColor);
                g.fillRect(18, 2, 10, 10);
                g.setColor(fore);
                g.drawRect(18, 2, 10, 10);
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }// paintComponent(Graphics)


    /**
     * Calculates the width of the painter
     * @param g The graphics context to calculate the dimensions.
     */
    public int getWidth(Graphics g) {
        // Measured once and cached, as 32 pixels plus the width of the stored name.
        if (totalWidth == 0) {
            Rectangle2D.Float rect = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(getOwner().name, g);
            totalWidth = 32 + (int) rect.getWidth();
        }
        // Zero means not yet computed; the result is the widest of this cell and its children.
        if (expandedWidth == 0) { // This cell is not collapsed
            expandedWidth = totalWidth;
            Enumeration elements = getOwner().children();
            while (elements.hasMoreElements()) {
                int width = ((BeliefBarNode) elements.nextElement()).getWidth(g);
                if (width > expandedWidth) {
                    expandedWidth = width;
                }
            }
        }// if
        return expandedWidth;
    }// getWidth()

    /**
     * Returns the owner of the painter
     */
    public BeliefBarNode getOwner() {
        return owner;
    }

} /* class BeliefBarFunctionNodePainter */
