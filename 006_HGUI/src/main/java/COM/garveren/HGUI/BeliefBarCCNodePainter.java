/*
 * Paints the header row of a continuous chance node entry: a filled double oval whose colour
 * reflects evidence and propagation state, the entry name, and an optional group-colour square. It
 * also reports the width needed for the row and its expanded children.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

class BeliefBarCCNodePainter extends BeliefBarNodePainter {
    BeliefBarCCNode owner;
	
    public BeliefBarCCNodePainter(BeliefBarCCNode o) {
	owner = o;
    }

    @Override
    public void paintComponent(Graphics g) {
        setClip(g);
        // Selection is drawn as a background strip as wide as the grandparent component.
        if (selected) {
            g.setColor(back);
            g.fillRect(0, 0, (getParent()).getParent().getWidth(), height);
        }        
	// Colour precedence: entered evidence uses palette entry 4 when evidence is locked and entry 1
	// otherwise. Failing that, an inconsistent tree or pending evidence or table propagation uses
	// entry 2. Otherwise the owner's colour is used, and any exception leaves black.
	try {
	    if(owner.node.evidenceIsEntered()) {
		if(theTree.garverenProjectFrame.evidenceIsLocked)
		    g.setColor(theTree.preferences.barColors.get(4));
		else g.setColor(theTree.preferences.barColors.get(1));		     
	    } else if(theTree.paintInconcistent || theTree.root.domain.evidenceToPropagate() || theTree.root.domain.tablesToPropagate()) {
		g.setColor(theTree.preferences.barColors.get(2));
	    } else {
		g.setColor(owner.color);
	    }
	}
	catch(Exception ex) { 
	    g.setColor(Color.black);
        }
        // The 14-pixel-high ovals are vertically centred, so a row height of 20 gives a top of 3.
        g.fillOval(0, (height - 14) / 2, 16, 14);
        g.setColor(fore);
        g.drawOval(0, (height - 14) / 2, 16, 14);
        g.drawOval(3, (height - 14) / 2 + 3, 
		   10, 8);
        try {
            g.drawString(owner.getName(), 32, 12);
            if (owner.groupColor != null) {
                g.setColor(owner.groupColor);
                g.fillRect(18, 2, 10, 10);
                g.setColor(fore);
                g.drawRect(18, 2, 10, 10);
            }
	} catch(Exception ex) {
	    new GarverenGUIError(ex);
	}
    }

    @Override
    public int getWidth(Graphics g) {
        // Both widths are computed only while zero and reused afterwards. totalWidth is 21 plus
        // the name width, and expandedWidth is the largest of that value and every child's width.
        if (totalWidth == 0) {
            FontMetrics fmet = g.getFontMetrics();
            Rectangle2D rect = (Rectangle2D.Float) fmet.getStringBounds(getOwner().name, g);
            totalWidth = 21 + (int) rect.getWidth();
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
