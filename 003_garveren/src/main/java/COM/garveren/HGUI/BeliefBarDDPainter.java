/*
 * Paints one state row of a belief bar: a bar grows right from the horizontal centre for positive
 * values and left for negative ones, scaled against the parent's maxValue, followed by the
 * formatted value and the state name. The fill colour is picked from the preferences' barColors by
 * evidence status. getWidth measures the row once, widens it to the widest child row and caches
 * both results.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

class BeliefBarDDPainter extends BeliefBarNodePainter {

    BeliefBarDD owner;
        
    public BeliefBarDDPainter(BeliefBarDD owner) {
        super();
        this.owner=owner;
        // Bars are drawn from y=2 with height-4, so a row height of 14 gives a 10-pixel bar.
        height=14;
    }

    public void paintComponent(Graphics g) {
        String during="42";
        String lock="";

       	setClip(g);

        if(selected) {
            g.setColor(back);
	    g.fillRect(0,0,this.getParent().getParent().getWidth(),height);
        }
	try {
            if(owner.owner.node.evidenceIsEntered()) {
                // Only a state with a positive entered finding gets a bar and the '*' prefix; the
                // other states of a node with evidence show the text 0 and no bar.
                if(owner.owner.node.getEnteredFinding(owner.state)>0) {
                    if(theTree.garverenNetworkFrame.evidenceIsLocked)
                        g.setColor(theTree.preferences.barColors.
                            get(4));
                    else
                        g.setColor(theTree.preferences.barColors.
				   get(1));
                    during=convertValue(owner.value,
                        theTree.preferences.precision+2,
                        theTree.preferences.precision);

                    int fillTo;

                    // Half the width is the full scale: with width 100, value 0.5 and maxValue 2,
                    // fillTo is (int)(0.5/2*50)=12, so the bar starts at x=50 and is 12 wide; a
                    // zero maxValue gives no bar instead of dividing by zero.
                    if(owner.owner.maxValue==0)
                        fillTo=0;
                    else
                        fillTo=(int)((owner.value)/owner.owner.maxValue*
                            (width/2.0));

                    if(fillTo>=0)
                        g.fillRect(width/2,2,fillTo,height-4);
                    else {
                        // A negative fillTo such as -25 with width 100 is drawn from x=25 with
                        // width 25, so the bar ends at the centre.
                        g.fillRect(width/2+fillTo,2,-fillTo,height-4);
                    }
                    lock="*";
                } else
                    during="0";
            } else {
	      during=convertValue(owner.value,
				  theTree.preferences.precision+2,
				  theTree.preferences.precision);

	      try{
		if(!owner.owner.node.evidenceIsEntered() &&
                   theTree.root.domain.evidenceToPropagate()) {
		  // This node is affected by evidence that is not yet propagated
		  g.setColor(theTree.preferences.barColors.
			     get(2));
		}
		else
		  g.setColor(owner.owner.color);

		int fillTo;
		
		if(owner.owner.maxValue==0.0)
		  fillTo=0;
		else
		  fillTo=(int)((owner.value)/owner.owner.maxValue*
			       (width/2.0));
		
		if(fillTo>=0)
		  g.fillRect(width/2, 2, fillTo, height-4);
		else
		  g.fillRect(width/2 + fillTo, 2, -fillTo,
			     height-4);
	      }
	      catch(Exception exp) {
		// If choosing the colour or filling fails, no bar is drawn, but the frame and text are
		// still painted.
		g.setColor(Color.black);
	      }
	    }
	    g.setColor(fore);
	    g.drawRect(0,2,width-2,height-4);
            g.drawLine((width-2)/2,2,(width-2)/2,height-2);


            g.setFont(new SmallFontLabel().getFont());
            Rectangle2D.Float bbox =
            (Rectangle2D.Float)(g.getFontMetrics().getStringBounds(
                lock+during, g));
	    // The value is right-aligned so its right edge lands at width+space; the name starts 5
	    // pixels later, the same layout getWidth measures.
	    g.drawString(lock+during,width+(space-(int)bbox.getWidth()),12);
            g.drawString(owner.getName(),width+space+5,12);
	}
	catch(Exception e) {
	    new GarverenGUIError(e);
	}
    }


    public int getWidth(Graphics g) {
        if(totalWidth==0) {
            Rectangle2D.Float bbox =
            (Rectangle2D.Float)(g.getFontMetrics().getStringBounds(
                getOwner().name, g));
            totalWidth=width+space+5+((int)bbox.getWidth());

        }

        if(expandedWidth==0) {
            expandedWidth=totalWidth;
            int tempWidth;
            for(Enumeration children=getOwner().children();
                children.hasMoreElements();) {

                tempWidth=((BeliefBarNode)(children.nextElement())).
                    getWidth(g);
                if(tempWidth>expandedWidth)
                    expandedWidth=tempWidth;
            }
        }
        return expandedWidth;
    }

    public BeliefBarNode getOwner() {
        return owner;
    }
}
