package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

// ---------------------------------------------------------------------
// BeliefBarCompNodePainter
// ---------------------------------------------------------------------
 
/**
   CompNodePainter  object in a belief bar tree. Paints the
   node icon and name.
   @see BeliefBarNodePainter
*/

class BeliefBarCompNodePainter extends BeliefBarNodePainter
{
    BeliefBarNode  owner;	             // Owner node




    /**
      Creates a new belief bar node painter, given the owner node.
      @param theOwner Owner node.                        
    */

    public BeliefBarCompNodePainter (BeliefBarNode theOwner)
    {
        super();

        // Setup variables

        owner = theOwner;
    } // BeliefBarCompNodePainter ()


    /**
      Draws this <code>BeliefBarCompNodePainter</code> node: an icon
      coloured after the evidence state, the group colour and the
      node name.
      @param g Graphics to draw on.
    */

    public  void paintComponent (Graphics g)
    {
        // Defaults are the owner colour for the icon and yellow dots, used when nothing below
        // applies.
        Color drawColor = owner.color;
        Color dotColor = Color.yellow;

        // We need to delete what's done selecting
   
        setClip (g);

        // If selected then show
	    
        if (selected) {
            g.setColor (back);
            // The highlight spans the grandparent's width so the whole row is marked, not only
            // this painter.
            g.fillRect (0, 0, getParent ().getParent ().getWidth (), height);
        }

        // Inconsistent painting uses colour 2 and skips all evidence checks.
        if(theTree.paintInconcistent) {
            drawColor = theTree.preferences.barColors.get (2);
            dotColor = drawColor;
        } else {
            try {
                
                // Domain needs propagation: paint as inconsistent
                
                if(theTree.root.domain.evidenceToPropagate() ||
                   theTree.root.domain.tablesToPropagate())          {
                    drawColor = theTree.preferences.barColors.get (2);
                    dotColor = drawColor;
                } 

                // This is checked after the propagation test, so evidence or likelihood in any
                // child overrides colour 2. Locked evidence (4) wins over likelihood (3), which
                // wins over plain evidence (1).
                if(owner.containsEvidence() || owner.containsLikelihood()) {
                    if(theTree.garverenNetworkFrame.evidenceIsLocked) {
                        drawColor = theTree.preferences.barColors.get (4);
                        dotColor = drawColor;
                    } else {
                        if(owner.containsLikelihood()) {
                            // set to likelihood color
                            drawColor = theTree.preferences.barColors.get (3);
                            dotColor = drawColor;
                        } else {
                            // set to evidence color
                            drawColor =  theTree.preferences.barColors.get (1);
                            dotColor = drawColor;
                        } 
                    }
                } else if(theTree.root.domain.evidenceToPropagate() ||
                          theTree.root.domain.tablesToPropagate())          {
                    drawColor = theTree.preferences.barColors.get (2);
                    dotColor = drawColor;
                } 
            } catch (ExceptionGarveren e) {
                // Paint black on error
                drawColor = Color.black;
                dotColor = drawColor;
            } 
        }

	    // Draw it

            g.setColor (drawColor);
            // The icon is 15 by 14 and centred vertically: a row height of 20 gives y = 3.
            g.fillRoundRect (1, (height - 14) / 2, 15, 14, 4, 3);

            g.setColor (dotColor);
            g.fillOval (3, 4, 4, 3);
            g.fillOval (10, 4, 4, 3);
            g.fillOval (6, 10, 4, 3);

            g.setColor (Color.black);
            g.drawRoundRect (1, (height - 14) / 2, 15, 14, 4, 3);
            g.drawOval (3, 4, 4, 3);
            g.drawOval (10, 4, 4, 3);
            g.drawOval (6, 10, 4, 3);

	g.setColor (fore);
	try {
	    // The name starts at x 32, right of the 10 by 10 group swatch at x 18.
	    g.drawString (owner.getName (), 32, 12);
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
      BeliefBarCompNodePainter method
      
      Calculate width neeeded to display node and state names.
             
      @param g Grahics in which to calculate
      @return Width  used to display frame.                             
    */
    
    public int getWidth (Graphics g)
    {
	// Text width plus 21 is computed once and cached, with zero meaning not yet measured. A 50
	// pixel name gives 71. The cast expects the font metrics to return a Rectangle2D.Float.
	if(totalWidth == 0) {
	    totalWidth = 
		(int)((Rectangle2D.Float)
		      g.
		      getFontMetrics ().
                      getStringBounds(getOwner ().name, 
				      g)).getWidth () + 21;
	}
	
	// Expanded width is the widest of this row and all its children. It is also cached after the
	// first call, so later changes below are not picked up until it is reset to 0.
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
} // BeliefBarCompNodePainter
