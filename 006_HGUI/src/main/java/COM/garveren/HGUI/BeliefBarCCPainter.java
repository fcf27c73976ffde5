/*
 * Paints one 14-pixel-high value row of a continuous node entry: the formatted value right-aligned
 * to a fixed column, followed by the row's name. It also reports the width this row needs.
 */
package COM.garveren.HGUI;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

class BeliefBarCCPainter extends BeliefBarNodePainter {
    BeliefBarCC owner;

    public BeliefBarCCPainter(BeliefBarCC o) {
	owner = o;
	height = 14;
    }

    @Override
    public void paintComponent(Graphics g) {
	String example = "42.00";
        setClip(g);
        if (selected) {
            g.setColor(back);
            g.fillRect(0, 0, (getParent()).getParent().getWidth(), height);
        }        
        try{
	    // Formats the value with the preference precision in a field two characters wider than
	    // that precision.
	    String value = convertValue(owner.value, theTree.preferences.precision + 2,
					theTree.preferences.precision);
	    g.setColor(fore);
	    g.setFont(new SmallFontLabel().getFont());
	    FontMetrics fmet = g.getFontMetrics();
	    Rectangle2D rect = (Rectangle2D.Float) fmet.getStringBounds(value, g);
	    // Right-aligns the value so it ends at width + space. With width 50, space 40 and a
	    // 30-pixel string, it starts at 60, and the name starts 5 pixels past the column at 95.
	    g.drawString(value, width + (space - (int)rect.getWidth()), 12);
	    g.drawString(owner.getName(), width + space + 5, 12);
	} catch(Exception ex) {
	    new GarverenGUIError(ex);
	}
    }

    @Override
    public int getWidth(Graphics g) {
        if (totalWidth == 0) {
	    FontMetrics fmet = g.getFontMetrics();
	    Rectangle2D rect = (Rectangle2D.Float) fmet.getStringBounds(getOwner().name, g);
	    // Matches where the name is drawn: width + space + 5 plus the name's pixel width, computed
	    // only while zero.
	    totalWidth = width + space + 5 + (int) rect.getWidth();
        }
        if (expandedWidth == 0) {
            expandedWidth = totalWidth;
            int w;
            for (Enumeration subs = getOwner().children(); subs.hasMoreElements();) {
                w = ((BeliefBarNode)subs.nextElement()).getWidth(g);
                if (w > expandedWidth) {
                    expandedWidth = w;
                }
            }
        }
        return expandedWidth;
    }

    @Override
    public BeliefBarNode getOwner() {
        return owner;
    }
}
