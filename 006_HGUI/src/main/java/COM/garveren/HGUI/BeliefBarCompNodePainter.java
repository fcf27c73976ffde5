/*
 * Draws the row for an instance-node entry: a rounded box with three small dots, coloured to show
 * evidence, likelihood, lock and propagation state gathered from the owner's children. The name
 * and an optional group square follow. It also computes the row's width, cached in the same way as
 * the other header painters.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

class BeliefBarCompNodePainter extends BeliefBarNodePainter {
    BeliefBarNode owner;

    public BeliefBarCompNodePainter(BeliefBarNode o) {
	owner = o;
    }

    @Override
    public void paintComponent(Graphics g) {
	// By default the box takes the owner's colour and the dots are yellow; every other case sets
	// both to the same colour.
	Color circColor = owner.color;
	Color outColor = Color.yellow;
        setClip(g);
        if (selected) {
            g.setColor(back);
            g.fillRect(0, 0, (getParent()).getParent().getWidth(), height);
        }

	// An inconsistent tree wins outright with palette entry 2 and skips the domain and evidence
	// queries.
	if(theTree.paintInconcistent) {
	    circColor = theTree.preferences.barColors.get(2);
            outColor = circColor;
	} else {
	    try {
		if(theTree.root.domain.evidenceToPropagate() || theTree.root.domain.tablesToPropagate())
		{
		    circColor = theTree.preferences.barColors.get(2);
		    outColor = circColor;
		}
		// Evidence or likelihood anywhere below overrides the pending-propagation colour: entry 4
		// when evidence is locked, entry 3 when likelihood is present, otherwise entry 1.
		if (owner.containsEvidence() || owner.containsLikelihood()) {
		    if (theTree.garverenProjectFrame.evidenceIsLocked) {
			circColor = theTree.preferences.barColors.get(4);
			outColor = circColor;
		    } else if(owner.containsLikelihood()) {
			circColor = theTree.preferences.barColors.get(3);
			outColor = circColor;
		    } else {
			circColor = theTree.preferences.barColors.get(1);
			outColor = circColor;
		    }
		} else if(theTree.root.domain.evidenceToPropagate() || theTree.root.domain.tablesToPropagate()) {
		    circColor = theTree.preferences.barColors.get(2);
		    outColor = circColor;
		}
	    }
	    catch(ExceptionGarveren ex) { 
		circColor = Color.black;
		outColor = circColor;
	    }
	}
	g.setColor(circColor);
        g.fillRoundRect(1, (height - 14) / 2, 15, 
			14, 4, 3);
	g.setColor(outColor);
	g.fillOval(3, 4, 4, 3);
	g.fillOval(11, 4, 4, 3);
	g.fillOval(7, 10, 4, 3);
        // Outlines are drawn in black after the fills so the fills cannot cover them.
        g.setColor(Color.black);
        g.drawRoundRect(1, (height - 14) / 2, 15, 
			14, 4, 3);
	g.drawOval(3, 4, 4, 3);
        
	g.drawOval(11, 4, 4, 3);
	g.drawOval(7, 10, 4, 3);
        g.setColor(fore);
        try { 	
	    // The name and group square use the same positions as the continuous node header: the
	    // square at x 18 and the text at x 32.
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
        // 21 plus the name width, widened to the widest child; each value is computed only while
        // it is zero.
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
