package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

// ---------------------------------------------------------------------
// BeliefBarDDNodePainter
// ---------------------------------------------------------------------
 
/**
   BeliefBarDDNodePainter  object in a belief bar tree. Paints the
   node icon and name.
   @see BeliefBarNodePainter
*/
 
class BeliefBarDDNodePainter extends BeliefBarNodePainter
{
    BeliefBarNode  owner;	             // Owner node




    /**
      Creates a new belief bar node painter, given the owner node.
      @param theOwner Owner node.                        
    */

    public BeliefBarDDNodePainter (BeliefBarNode theOwner)
    {
        super();

        // Setup variables
 
        owner = theOwner;
    } // BeliefBarDDNodePainter ()


    /**
      Draws this <code>BeliefBarDDNodePainter</code> node: a rectangle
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


        Color drawColor; 

        try {
            // Only entered evidence is checked here, not likelihood, so this row never takes
            // colour 3. Evidence colours also apply while painting inconsistent.
            if (Function.evidenceIsEntered (false, owner.node)) {
                // Locked evidence takes colour 4; otherwise the evidence colour 1 is used.
                if(theTree.garverenNetworkFrame.evidenceIsLocked) {
                    drawColor = theTree.preferences.barColors.get (4);
                } else {
                    drawColor =  theTree.preferences.barColors.get (1);
                } 
            } else {
                // Without evidence, colour 2 marks inconsistent painting or pending propagation.
                // Otherwise the owner's colour is used.
                if(theTree.paintInconcistent  || 
                   theTree.root.domain.evidenceToPropagate() ||
                   theTree.root.domain.tablesToPropagate())          {
                    drawColor = theTree.preferences.barColors.get (2);
                } else {
                    drawColor = getOwner ().color;
                }
            }
        } catch (Exception e) {
            // Paint black on error
            drawColor = Color.black;
        }

	    // Fill it
	    
            g.setColor (drawColor);
            // A fixed 14 by 12 box at the top left, not centred on the row height.
            g.fillRect (1, 1, 14, 12);
	    
            // Draw rect
	    
            g.setColor (fore);
            g.drawRect (1, 1, 14, 12);
	    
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
      BeliefBarDDNodePainter method
      
      Calculate width neeeded to display node and state names.
             
      @param g Grahics in which to calculate
      @return Width  used to display frame.                             
    */
    
    public int getWidth (Graphics g)
    {
	// Text width plus 21 is measured once while the cache is zero. expandedWidth then takes the
	// widest child once as well.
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

} // BeliefBarDDNodePainter
