package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

// ---------------------------------------------------------------------
// BeliefBarDCNodePainter
// ---------------------------------------------------------------------
 
/**
   BeliefBarDCNodePainter  object in a belief bar tree. Paints the
   node icon and name.
   @see BeliefBarNodePainter
*/
 
class BeliefBarDCNodePainter extends BeliefBarNodePainter
{
    BeliefBarNode  owner;	             // Owner node




    /**
      Creates a new belief bar node painter, given the owner node.
      @param theOwner Owner node.                        
    */

    public BeliefBarDCNodePainter (BeliefBarNode theOwner)
    {
        super();

        // Setup variables
 
        owner = theOwner;
    } // BeliefBarDCNodePainter ()


    /**
      Draws this <code>BeliefBarDCNodePainter</code> node: an oval
      coloured after the evidence state, the group colour and the
      node name.
      @param g Graphics to draw oval on.
    */

    public  void paintComponent (Graphics g)
    {
        setClip (g);
	    
        // We need to delete what's done selecting

        if (selected) {
            g.setColor (back);
            // Fill the full row width, taken from the grandparent.
            g.fillRect (0, 0, getParent ().getParent ().getWidth (), height);
        }

        // Determine the color

        Color drawColor;

        try {
            // Evidence colours apply only when not painting inconsistent. Locked evidence (4) wins
            // over likelihood (3), which wins over plain evidence (1).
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
                // Colour 2 marks inconsistent painting or pending evidence or table propagation.
                // It is reached only when no evidence colour was chosen.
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
            // The 16 by 14 oval is centred vertically: a row height of 20 gives y = 3.
            g.fillOval (0, (height - 14) / 2, 16, 14);
	    
            // Draw outline
	    
            g.setColor (fore);
            g.drawOval (0, (height - 14) / 2, 16, 14);
	    
   	    try {
	    	// The name at x 32 leaves room for the icon and the 10 by 10 group swatch at x 18.
	    	// Failures are reported, not thrown.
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
      BeliefBarDCNodePainter method
      
      Calculate width neeeded to display node and state names.
             
      @param g Grahics in which to calculate
      @return Width  used to display frame.                             
    */
    
    public int getWidth (Graphics g)
    {
	// Width cache: text width plus 21 is measured once while zero. The widest child is then taken,
	// also only once.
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
} // BeliefBarDCNodePainter
