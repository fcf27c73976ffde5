package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

// ---------------------------------------------------------------------
// BeliefBarDFNodePainter
// ---------------------------------------------------------------------
 
/**
   BeliefBarDFNodePainter  object in a belief bar tree. Paints the
   node icon and name.
   @see BeliefBarNodePainter
*/

class BeliefBarDFNodePainter extends BeliefBarNodePainter
{
    BeliefBarNode  owner;	             // Owner node




    /**
      Creates a new belief bar node painter, given the owner node.
      @param theOwner Owner node.                        
    */

    public BeliefBarDFNodePainter (BeliefBarNode theOwner)
    {
        super();

        // Setup variables
 
        owner = theOwner;
    } // BeliefBarDFNodePainter ()


    /**
      Draws this <code>BeliefBarDFNodePainter</code> node: a hexagon
      coloured after the evidence state, the group colour and the
      node name.
      @param g Graphics to draw on.
    */

    public  void paintComponent (Graphics g)
    {
        setClip (g);

        // We need to delete what's done selecting

        if (selected) {
            g.setColor (back);
            g.fillRect (0, 0, getParent ().getParent ().getWidth (), height);
        }

        // Determine the color

	
        Color drawColor;

        try {
            // Evidence colours apply only when not painting inconsistent. Locked (4) beats
            // likelihood (3), which beats plain evidence (1).
            if (!theTree.paintInconcistent &&
                (Function.evidenceIsEntered (false, owner.node) ||
                 Function.likelihoodIsEntered (false, owner.node))) {
                if(theTree.garverenNetworkFrame.evidenceIsLocked) {
                    drawColor = theTree.preferences.barColors.get (4);
                } else {
                    if(Function.likelihoodIsEntered (false, owner.node)) {
                            // set to likelihood color
                            drawColor = theTree.preferences.barColors.get (3);
                    } else {
                            // set to evidence color
                        drawColor =  theTree.preferences.barColors.get (1);
                    } 
                }
            } else if(theTree.paintInconcistent ||
                      theTree.root.domain.evidenceToPropagate() ||
                      theTree.root.domain.tablesToPropagate())          {
                // Colour 2 marks inconsistent painting, or evidence or tables waiting for
                // propagation.
                drawColor = theTree.preferences.barColors.get (2);
            } else {
                // Otherwise the owner's own colour is used.
                drawColor = getOwner ().color;
            }
        } catch (Exception e) {
            // Paint black on error
            drawColor = Color.black;
        }

	    // Fill it
	    
            g.setColor (drawColor);
	    // A six-point hexagon 14 wide and 11 tall. Its flat top is at y 1, its flat bottom at y
	    // 12, and its points are at x 0 and x 14.
	    Polygon p = new Polygon(new int[] {4,  0,  4, 10, 14, 10}, 
				    new int[] {1,  6, 12, 12,  6,  1}, 
				    6);
	    
	    // The same polygon is filled and then outlined, so fill and border line up.
	    g.fillPolygon(p);
	    
            // Draw outline
	    
            g.setColor (fore);
            g.drawPolygon(p);
	    
   	    try {
	    	// The name is drawn at x 32, after the group swatch at x 18. Errors go to
	    	// GarverenGUIError.
	    	g.drawString (getOwner ().getName (), 32, 12);
		if(owner.groupColor != null) {
		    g.setColor(owner.groupColor);
		    g.fillRect(18,2,10,10);
		    g.setColor(fore);
		    g.drawRect(18,2,10,10);
		}

	    } catch (Exception e) {
		new GarverenGUIError(e);
	    }

    } // paintComponent ()


	
    /**
      BeliefBarDFNodePainter method
      
      Calculate width neeeded to display node and state names.
             
      @param g Grahics in which to calculate
      @return Width  used to display frame.                             
    */
    
    public int getWidth (Graphics g)
    {
	// Cached once while zero: text width plus 21, then the widest of this row and its children. A
	// 40 pixel name gives 61.
	if(totalWidth == 0) {
	    totalWidth = 
		(int)((Rectangle2D.Float)
		      g.
		      getFontMetrics ().
		      getStringBounds(getOwner ().name, 
				      g)).getWidth () + 21;
	}
	
	if(expandedWidth == 0) {
	    expandedWidth = totalWidth;
	    
	    for (Enumeration e = getOwner ().children (); e.hasMoreElements (); ) {
		int w = ((BeliefBarNode) e.nextElement ()).getWidth (g);
		if(w > expandedWidth)
		    expandedWidth = w;
	    }
	}

	return expandedWidth;
    } // getWidth ()


	
    /**
      Return owner of the painter.
    */
    
    public BeliefBarNode getOwner ()
    {
        return owner;
    } // getOwner ()
} // BeliefBarDFNodePainter
