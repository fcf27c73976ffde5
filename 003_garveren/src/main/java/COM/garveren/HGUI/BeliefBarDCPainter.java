/*
 * Paints one state row of a discrete chance node: a bar whose length and colour depend on the
 * node's evidence state, an outline, the percentage text and the state label. The indexes into
 * preferences.barColors separate plain beliefs, pending propagation, entered findings, likelihoods
 * and locked evidence. getWidth caches the row width for layout.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

class BeliefBarDCPainter extends BeliefBarNodePainter {

    BeliefBarDC owner;

    public BeliefBarDCPainter(BeliefBarDC owner){
	this.owner = owner;
	height = 14;
    }

    public void paintComponent(Graphics g) { 
	String value = "42.00";
	setClip(g);
	// A selected row gets a background strip across the grandparent's width, not just the row's
	// own width.
	if(selected){
	    g.setColor(back);
	    g.fillRect(0, 0, getParent().getParent().getWidth(), height);
	}

	try{

	    //first look at the parent
	    if(!owner.owner.node.evidenceIsEntered() && !owner.owner.node.likelihoodIsEntered()){
		value = convertValue(owner.value * 100, theTree.preferences.precision + 2, theTree.preferences.precision);

		try{
		    if(!owner.owner.node.evidenceIsEntered() &&
			    theTree.root.domain.evidenceToPropagate()){
			//evidence waiting to be propagated
			g.setColor(theTree.preferences.barColors.get(2));
		    }
		    else{
			g.setColor(owner.owner.color);
		    }

		    // Bar length is (width - 1) times the belief, so with width 101 a belief of 0.25 draws
		    // 25 pixels.
		    g.fillRect(0, 2, (int) (((double)width - 1) * owner.value), height - 4);
		}
		catch(Exception e){
		    g.setColor(Color.black);
		}
	    }
	    else if(!owner.owner.node.likelihoodIsEntered() && owner.owner.possibleEvidence()){
		double propagatedValue;
		// In fast-retraction mode, with unlocked evidence and nothing pending on this node, the
		// belief is shown instead of the finding.
		if(theTree.root.domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_FAST_RETRACTION) && 
		   !theTree.garverenNetworkFrame.evidenceIsLocked && !owner.owner.node.evidenceToPropagate()){
		    //fast retraction
		    propagatedValue = owner.owner.node.getBelief(owner.state);
		    value = convertValue(propagatedValue * 100, theTree.preferences.precision + 2, theTree.preferences.precision);
		    g.setColor(theTree.preferences.barColors.get(1));
		    g.fillRect(0, 2, (int) (((double ) width -1) * propagatedValue), height - 4);
		}
		else{
		    // Otherwise the found state gets a full bar shown as 100, and every other state shows
		    // "-" with no bar.
		    if(owner.owner.node.getEnteredFinding(owner.state) > 0){
			//node is entered
			if(theTree.garverenNetworkFrame.evidenceIsLocked){
			    //evidence is locked
			    g.setColor(theTree.preferences.barColors.get(4));
			}
			else{
			    //normal operation
			    g.setColor(theTree.preferences.barColors.get(1));
			}
			g.fillRect(0, 2, width - 2, height - 4);
			value = convertValue((double)100, theTree.preferences.precision + 2, theTree.preferences.precision);
		    }
		    else{
			value = "-";
		    }
		}
	    }
	    else{
		// Case 3, a likelihood or several findings: show the belief when nothing is pending and
		// evidence is unlocked, otherwise the raw entered finding value.
		double propagatedValue;
		if(!owner.owner.node.evidenceToPropagate() && !theTree.garverenNetworkFrame.evidenceIsLocked){
		    propagatedValue = owner.owner.node.getBelief(owner.state);
		}
		else{
		    propagatedValue = owner.owner.node.getEnteredFinding(owner.state);
		}

		if(theTree.root.domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_FAST_RETRACTION) &&
		   !theTree.garverenNetworkFrame.evidenceIsLocked && !owner.owner.node.evidenceToPropagate()){
		    propagatedValue = owner.owner.node.getBelief(owner.state);
		}

		value = convertValue(propagatedValue * 100, theTree.preferences.precision + 2, theTree.preferences.precision);
		if(theTree.garverenNetworkFrame.evidenceIsLocked)
		    g.setColor(theTree.preferences.barColors.get(4)); 
		else
		    g.setColor(theTree.preferences.barColors.get(3));
		g.fillRect(0, 2, (int) (((double) width - 1) * propagatedValue), height - 4);
	    }

	    //paint outline
	    g.setColor(fore);
	    g.drawRect(0, 2, width - 2, height - 4);

	    //draw value and name
	    g.setColor(fore);
	    g.setFont((new SmallFontLabel()).getFont());
	    
	    Rectangle2D.Float bbox = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(value, g);
	    // A precision of -1 hides the number, but the label is still drawn after the value column.
	    if(theTree.preferences.precision != -1)
	    	g.drawString(value, width + (space - (int) bbox.getWidth()), 12);
	    g.drawString(owner.getName(), width + space + 5, 12);
	}
	catch(Exception e){
	    new GarverenGUIError(e);
	}
    }

    public int getWidth(Graphics g){
		// Both widths use 0 to mean not yet measured, so each is computed from the font metrics
		// once and then reused. expandedWidth is the larger of this row and any child row.
		if(totalWidth == 0)
		{
		    //remember, we are adding a space
		    Rectangle2D.Float bbox = (Rectangle2D.Float)g.getFontMetrics().getStringBounds((getOwner()).name, g);
		    totalWidth = width + space + 5 + (int) bbox.getWidth();
		}
		if(expandedWidth == 0)
		{
		    expandedWidth = totalWidth;
		    Enumeration children = getOwner().children();
		    while(children.hasMoreElements())
		    {
		    	int tempWidth = ((BeliefBarNode)children.nextElement()).getWidth(g);
				if(tempWidth > expandedWidth)
				    expandedWidth = tempWidth;
		    }
		}
		
		return expandedWidth;
    }

    public BeliefBarNode getOwner(){
		return owner;
    }
}
