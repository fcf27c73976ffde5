/*
 * Paints one row of a continuous node's bar: the value, right-aligned in a fixed field, then the
 * row's name in a small font. Every paint first asks the parent node to refresh its values. The
 * width is measured once, with the first Graphics passed in, and then taken to cover the widest
 * child as well.
 */
package COM.garveren.HGUI;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

class BeliefBarCCPainter extends BeliefBarNodePainter {
    BeliefBarCC owner;

    public BeliefBarCCPainter (BeliefBarCC owner) {
        this.owner = owner;

        height = 14;
    }

    /**
     * Calling update on the parent before drawing keeps the shown value current, at the cost of
     * reading the node's values on every repaint.
     */
    public void paintComponent (java.awt.Graphics g) {
        ((BeliefBarNode) owner.getParent()).update();
        // Just paint text
        String s = "42.00";
        // Fix clipping
        setClip( g );

        if (selected) {
            g.setColor( back );
            // When selected, the highlight spans the grandparent's full width, not only this row.
            g.fillRect( 0, 0, getParent().getParent().getWidth(), height );
        }
        try {
            s =  convertValue( owner.value, (theTree.preferences.precision + 2), theTree.preferences.precision );

            g.setColor( fore );

            // Set smallish font
            g.setFont( new SmallFontLabel().getFont() );

            Rectangle2D.Float r = (Rectangle2D.Float) g.getFontMetrics().getStringBounds( s, g );
            
            // The value ends at width + space, so it is right-aligned: with width 20, space 60 and
            // text 30 pixels wide, drawing starts at x 50. The baseline at 12 fits the row height
            // of 14.
            g.drawString( s, width + ( space - (int) r.getWidth() ), 12 );

            // The name starts 5 pixels after the value field.
            g.drawString( owner.getName(), width + space + 5, 12 );
        } catch (Exception e) {
            new GarverenGUIError( e );
        }
    }

    public int getWidth (Graphics g) {
        // Zero means not yet measured; the result is then reused on later calls.
        if (totalWidth == 0) {
            Rectangle2D.Float r = (Rectangle2D.Float) g.getFontMetrics().getStringBounds( getOwner().name, g );
            totalWidth = BeliefBarCCPainter.width + space + 5 + (int) r.getWidth();
        }

        // Children are measured only once, so the width does not change if they are later resized.
        if (expandedWidth == 0) {
            expandedWidth = totalWidth;

            // See if any of the children are wider than this
            Enumeration e = getOwner().children();
            while (e.hasMoreElements()) {
                int newWidth = ((BeliefBarNode) e.nextElement()).getWidth( g );
                if (newWidth > expandedWidth) {
                    expandedWidth = newWidth;
                }
            }
        }

        return expandedWidth;
    }

    public BeliefBarNode getOwner () {
        return owner;
    }
}
