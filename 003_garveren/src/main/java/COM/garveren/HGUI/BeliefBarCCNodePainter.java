package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/** Painter class for BeliefBarCCNode, responsible for the painting of the node itself. */
class BeliefBarCCNodePainter extends BeliefBarNodePainter {
    BeliefBarCCNode owner;
    
    /** Construct a new BeliefBarCCNodePainter owned by the owner.
     *
     * @param owner - the BeliefBarCCNode owning this painter.
     *
     */
    public BeliefBarCCNodePainter(BeliefBarCCNode owner) {
        super();
        this.owner=owner;
    }
    
    /** This functions paints the entire node. */
    public void paintComponent(Graphics g) {
        setClip(g);
        
        if (selected) {
            g.setColor(back);
            g.fillRect(0,0,
                    getParent().getParent().getWidth(),
                    height
            );
        }
        
        
        
        try {
            if (Function.evidenceIsEntered(false,owner.node)) {
                if (theTree.garverenNetworkFrame.evidenceIsLocked) {
                    g.setColor(theTree.preferences.barColors.get(4)); //Blue
                } else {
                    g.setColor(theTree.preferences.barColors.get(1)); //Green;
                }
            } else if (theTree.paintInconcistent ||
                    theTree.root.domain.evidenceToPropagate()  
                    ||
                    theTree.root.domain.tablesToPropagate()
            ) {
                g.setColor(theTree.preferences.barColors.get(2)); // inconsistent
            } else {
                g.setColor(owner.color);
            }
        } catch (Exception e) {
            g.setColor(Color.black);
        }
        
        g.fillOval(0,(height-14)/2,16,14);
        g.setColor(fore);
        
        g.drawOval(0,(height-14)/2,16,14);
        g.drawOval(3,(height-14)/2+3,10,8);
        
        
        try {
            g.drawString( owner.getName()
            ,32
            ,12
                    );
            if (owner.groupColor!=null) {
                g.setColor(owner.groupColor);
                g.fillRect(18,2,10,10);
                g.setColor(fore);
                g.drawRect(18,2,10,10);
            }
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        
        
        
    }
    
    /** Obtain the width of the painted Belief Bar. If it is not yet known (expadedWidth==zero) this
     * function will set this field to the correct value. The widths of the various
     * components that consitute the entire node can vary quite heavily, thus
     * it can be necessary to compute the width dynamically.
     *
     * @param g - the Graphics context used to paint text.
     * @return the width of the BeliefBarNode.
     *
     */
    public int getWidth(Graphics g) {
        if ( totalWidth==0 ) {
            totalWidth=
                    21 +
                    (int)((Rectangle2D.Float)
                            g.getFontMetrics().
                            getStringBounds( getOwner().name , g ) ).getWidth();
        }
        BeliefBarNode child;
        Enumeration e;
        if (expandedWidth==0) {
            expandedWidth=totalWidth;
            e=getOwner().children();
            
            while (e.hasMoreElements()) {
                child=(BeliefBarNode)e.nextElement();
                int childw=child.getWidth(g);
                if (childw>expandedWidth) {
                    expandedWidth=childw;
                }
            }
        }
        
        return expandedWidth;
    }
    
    public BeliefBarNode getOwner() {
        return owner;
    }
    
}
