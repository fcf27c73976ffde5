package COM.garveren.HGUI;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/**
* Represent this bar according to the computed utility.
* Extends BeliefBarNodePainter.
* @see BeliefBarNodePainter
*/
class BeliefBarUtilityPainter extends BeliefBarNodePainter {

    /**
    * The owner of this painter.
    */
    BeliefBarUtility owner;

    /**
      * Create the painter for a BeliefBarUtility.
      * @param o the owner.
      */
    public BeliefBarUtilityPainter (BeliefBarUtility o) {
        owner = o;
        height = 14;
    }

    /**
      * Draw this bar, scaled by the maximum value of the utility node, and the utility value.
      * @param g the graphics context in which this object should be painted.
      */
    public void paintComponent (Graphics g) {
        setClip (g);
        if (selected) {
            g.setColor (back);
            g.fillRect (0,0,getParent().getParent().getWidth(),height);
        }
        ((BeliefBarNode)(owner.getParent())).update ();
        String s = convertValue (owner.utilityValue, theTree.preferences.precision+2, theTree.preferences.precision);
        g.setColor (owner.owner.color);
        int p;
        // A zero maximum would divide by zero, so the bar is drawn empty instead.
        if (owner.owner.maxValue == 0.0)
        	p = 0;
        else
        	p = (int)(owner.utilityValue / owner.owner.maxValue * ((width-2) / 2.0));
        if (p >= 0)
            g.fillRect ((width-2) / 2, 2, p, height-4);
        else
        	g.fillRect ((width-2) / 2 + p, 2, -p, height-4);
        g.setColor (fore);
        g.drawRect (0, 2, width-2, height-4);
		g.drawLine ((width-2) / 2, 2, (width-2) / 2, height-2);
        g.setFont (new SmallFontLabel().getFont ());
        String s1 = "";
        Rectangle2D.Float rect = (Rectangle2D.Float)g.getFontMetrics ().getStringBounds (s1+s, g);
        // The text is right-aligned so it ends at x = width + space.
        g.drawString (s1+s, width + (space - (int)(rect.getWidth ())), 12);
    }

    /**
      * Get the preferred frame width for this frame.
      * This is the width that is assigned to the bars plus the
      * space for the value text, or the width of the widest child.
      * @param g the graphics context used to compute the width.
      * @return the frame width.
      */
    public int getWidth (Graphics g) {
        if (totalWidth == 0) {
            Rectangle2D.Float rect = (Rectangle2D.Float)g.getFontMetrics ().getStringBounds (" ", g);
            // The total width is the bar, the text area, a 5-pixel gap and one space character's
            // width.
            totalWidth = width+space+5+(int)(rect.getWidth ());
        }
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
      * @return BeliefBarNode that uses this frame.
      */
    public BeliefBarNode getOwner () {
        return owner;
    }

}
