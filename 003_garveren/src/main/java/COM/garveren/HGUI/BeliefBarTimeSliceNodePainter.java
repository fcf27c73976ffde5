/*
 * Paints a time-slice node row in the belief-bar tree as a clock icon filled with a status color,
 * an optional group-color square, and the node's name. It also reports the row width used for
 * layout. paintComponent picks the fill from the tree's preference bar colors, based on
 * inconsistency, pending propagation and the owner's evidence or likelihood state. getWidth caches
 * both its own width and the widest child width after the first measurement.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

class BeliefBarTimeSliceNodePainter extends BeliefBarNodePainter {

	BeliefBarNode owner;

	public BeliefBarTimeSliceNodePainter(BeliefBarNode owner) {
		this.owner = owner;
	}


	@Override
	public void paintComponent(Graphics g) {
		Color navigating = owner.color;
		setClip(g);
		if (selected) {
			g.setColor(back);
			// The highlight uses the grandparent's width so the whole row is filled, not just this
			// painter.
			g.fillRect(0,0,getParent().getParent().getWidth(), height);
		}
		if (theTree.paintInconcistent) {
			navigating = theTree.preferences.barColors.get(2);
		} else {
			try {
				if (theTree.root.domain.evidenceToPropagate() || theTree.root.domain.tablesToPropagate()) {
					navigating = theTree.preferences.barColors.get(2);
				}
				// Evidence colors are assigned after the pending-propagation color, so they win;
				// locked evidence wins over likelihood.
				if ((owner.containsEvidence()) || (owner.containsLikelihood())) {
					if (theTree.garverenNetworkFrame.evidenceIsLocked) {
						navigating = theTree.preferences.barColors.get(4);
					} else {
						if (owner.containsLikelihood()) {
							navigating = theTree.preferences.barColors.get(3);
						} else {
							navigating = theTree.preferences.barColors.get(1);
						}
					}
				} else {
					if (theTree.root.domain.evidenceToPropagate() || theTree.root.domain.tablesToPropagate()) {
						navigating = theTree.preferences.barColors.get(2);
					}
				}
			} catch (ExceptionGarveren he) {
				// Any domain query failure makes the clock black.
				navigating = Color.black;
			}
		}
		// clock face with hands
		g.setColor(navigating);
		g.fillOval(1,1,12,12);
		g.setColor(Color.black);
		g.drawOval(1,1,12,12);
		g.drawLine(7,7,10,7);
		g.drawLine(7,7,7,5);

		// Short foreground strokes around the face.
		g.setColor(fore);
		g.drawLine(1,3,3,1);
		g.drawLine(11,1,13,3);
		g.drawLine(3,12,3,13);
		g.drawLine(11,12,11,13);

		try {
			// The name starts at x=32, clear of the clock (x 1–13) and group square (x 18–28).
			g.drawString(owner.getName(),32,12);

			if (owner.groupColor!=null) {	
				g.setColor(owner.groupColor);
				g.fillRect(18,2,10,10);
				g.setColor(fore);
				g.drawRect(18,2,10,10);
			}
		} catch (Exception e) {
			// Drawing errors go to GarverenGUIError instead of propagating.
			new GarverenGUIError(e);
		}
	}


	@Override
	public int getWidth(Graphics g) {
		// Zero means not yet measured. After that the cached width is reused: label width plus 32,
		// so a 40-pixel label gives 72.
		if (totalWidth == 0) {
			FontMetrics fm = g.getFontMetrics();
			Rectangle2D.Float r = (Rectangle2D.Float) fm.getStringBounds(getOwner().name, g);
			int lenLabel = (int)r.getWidth();
			totalWidth = 32 + lenLabel;
		}
		// Measures each child recursively and keeps the maximum: own 72 with children 60 and 90
		// gives 90.
		if (expandedWidth == 0) {
			expandedWidth = totalWidth;
			Enumeration e = getOwner().children();
			while (e.hasMoreElements()) {
				int al = ((BeliefBarNode)e.nextElement()).getWidth(g);
				if (al > expandedWidth)
					expandedWidth = al;
			}
		}
		return expandedWidth;
	}

	@Override
	public BeliefBarNode getOwner() {
		return owner;
	}
}
