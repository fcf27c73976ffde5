/*
 * Paints one state row of a belief-bar tree. The row has a bar whose length is the state's belief
 * or entered finding, a value text and the state label. When the owner is a LIMID row, a second
 * utility bar is drawn underneath, centred on a midline. paintComponent asks the parent node to
 * update, paints the belief part, and for LIMIDs moves the origin down one row height to paint the
 * utility part. Bar colour and length depend on entered evidence or likelihood, pending
 * propagation, fast-retraction mode and locked evidence, while getWidth caches the row's text
 * width and its widest child.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

class BeliefBarDPainter extends BeliefBarNodePainter {
    /**
     * Each row is 14 pixels high. A LIMID owner gets a component two rows high, so the utility bar
     * fits under the belief bar.
     */
    public BeliefBarDPainter(BeliefBarD owner){
        this.owner = owner;
        height = 14;
        if (this.owner.isLIMIDs) {
            Dimension d = new Dimension(width,2*height);
            setSize(d);
            setPreferredSize(d);
        }
    }
    
    /**
     * The parent node is updated before every paint, so the belief, utility and max values read
     * below are whatever that update has just set.
     */
    @Override
    public void paintComponent(final Graphics g) {
        ((BeliefBarNode)(owner.getParent())).update();
        setClip(g);
        if (selected) {
            g.setColor(back);
            // The selection band is filled across the grandparent's full width rather than this
            // component's, so it covers the whole tree row.
            g.fillRect(0,0,getParent().getParent().getWidth(),getHeight());
        }
        
        paintDCComponent(g);
        
        if (owner.isLIMIDs) {
            // The utility part is drawn at y=0 in a shifted coordinate system, and the translate
            // back keeps later painting with this Graphics from being offset by one row.
            g.translate(0,height);
            paintDDComponent(g);
            g.translate(0,-height);
        }        
    }
    
    /**
     * Chooses one of three cases. With no evidence and no likelihood, the bar shows beliefValue.
     * With evidence but no likelihood, it shows the fast-retraction belief, a full bar for a state
     * with a positive finding, or "-". With a likelihood, it shows the finding or the belief.
     * Example: beliefValue 0.25 and width 101 give a fill of (int)(100*0.25)=25 pixels and a text
     * converted from 25.0.
     */
    private void paintDCComponent(Graphics g){
        try {
            // Dummy string
            String valueString = "42.00";
            
            // No evidence or likelihood entered
            if (!Function.evidenceIsEntered(false,owner.owner.node)&&!Function.likelihoodIsEntered(false,owner.owner.node)) {
                
                // Convert value
                valueString = convertValue(owner.beliefValue*(double)100,theTree.preferences.precision+2,theTree.preferences.precision);
                
                // Set color
                try {
                    // If this node has no evidence but the tree is marked inconsistent, or the
                    // domain still has evidence or tables to propagate, the bar takes colour index
                    // 2 instead of the node's own colour.
                    if (!Function.evidenceIsEntered(false,owner.owner.node)&&(theTree.paintInconcistent||Function.evidenceToPropagate(false,theTree.root.domain)||Function.tablesToPropagate(false,theTree.root.domain))) {
                        
                        g.setColor(theTree.preferences.barColors.get(2));
                    } else {
                        g.setColor(owner.owner.color);
                    }
                    
                    // Draw rectangle
                    g.fillRect(0,2,(int)((width-1)*owner.beliefValue),height-4);
                } catch (Exception f) {
                    
                    // Always draw
                    g.setColor(Color.black);
                }
                
            } else {
                
                // No likelihood entered
                if (!Function.likelihoodIsEntered(false,owner.owner.node)&&owner.owner.possibleEvidence()) {
                    
                    // Fast engine
                    if (Function.evidenceModeIs(false,theTree.root.domain,Domain.H_EVIDENCE_MODE_FAST_RETRACTION)&&!theTree.garverenNetworkFrame.evidenceIsLocked&&!Function.evidenceToPropagate(false,owner.owner.node)) {
                        
                        // Get fast retraction belief
                        double fastBelief = Function.getBelief(0,(COM.garveren.HAPI.DiscreteNode)owner.owner.node,owner.state);
                        
                        // Convert fast retraction belief
                        valueString = convertValue(fastBelief*(double)100,
                        theTree.preferences.precision+2,theTree.preferences.precision);
                        
                        // Set color
                        g.setColor(theTree.preferences.barColors.get(1));
                        
                        // Draw rectangle
                        g.fillRect(0,2,(int)((width-1)*fastBelief),height-4);
                        
                        // Other engines
                    } else {
                        // Found finding in revised state base
                        if (Function.getEnteredFinding(0,(COM.garveren.HAPI.DiscreteNode)owner.owner.node, owner.state) > (double)0) {
                            
                            // Set color
                            if (theTree.garverenNetworkFrame.evidenceIsLocked) {
                                // Locked evidence switches the finding bar to colour index 4;
                                // otherwise index 1 is used.
                                g.setColor(theTree.preferences.barColors.get(4));
                            } else {
                                g.setColor(theTree.preferences.barColors.get(1));
                            }
                            
                            // Draw rectangle
                            g.fillRect(0,2,width-2,height-4);
                            
                            // Convert
                            valueString = convertValue((double)100,theTree.preferences.precision+2,theTree.preferences.precision);
                            
                            // No finding for this state
                        } else {
                            
                            // Convert
                            valueString = "-";
                        }
                    }
                    
                    // Likelihood entered
                } else {
                    // Pending evidence on this node, or locked evidence, shows the entered finding
                    // value. Otherwise the propagated belief is shown.
                    double barSize;
                    
                    // Should draw revised engine
                    if (Function.evidenceToPropagate(false,owner.owner.node)||theTree.garverenNetworkFrame.evidenceIsLocked) {
                        barSize = Function.getEnteredFinding(0,(COM.garveren.HAPI.DiscreteNode)owner.owner.node, owner.state);
                    } else {
                        barSize = Function.getBelief(0,(COM.garveren.HAPI.DiscreteNode)owner.owner.node, owner.state);
                    }
                    
                    // Fast engine
                    if (Function.evidenceModeIs(false,theTree.root.domain,Domain.H_EVIDENCE_MODE_FAST_RETRACTION)&&!theTree.garverenNetworkFrame.evidenceIsLocked&&!Function.evidenceToPropagate(false,owner.owner.node)) {
                        // In fast-retraction mode, with nothing locked or pending, the belief
                        // overrides the value chosen just above.
                        barSize = Function.getBelief(0,(COM.garveren.HAPI.DiscreteNode)owner.owner.node,owner.state);
                    }
                    
                    // Convert
                    valueString = convertValue(barSize*(double)100,theTree.preferences.precision+2,theTree.preferences.precision);
                    
                    // Set color
                    if (theTree.garverenNetworkFrame.evidenceIsLocked) {
                        g.setColor(theTree.preferences.barColors.get(4));
                    } else {
                        g.setColor(theTree.preferences.barColors.get(3));
                    }
                    
                    // Draw rectangle
                    g.fillRect(0,2,(int)((width-1)*barSize),height-4);
                }
            }
            
            // Draw boundary
            g.setColor(fore);
            // The outline is always width-2 wide, the same width as a full finding bar, so empty,
            // partial and full bars share one frame.
            g.drawRect(0,2,width-2,height-4);
            
            // Set color
            g.setColor(fore);
            
            // Set small font
            g.setFont(new SmallFontLabel().getFont());
            
            // Set size
            Rectangle2D.Float sizeOfValueString = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(valueString,g);
            
            // A precision of -1 hides the value text. Otherwise the text is right-aligned so that
            // it ends at x = width+space.
            if (theTree.preferences.precision != -1)
                // Draw values string
                g.drawString(valueString,width+(space-(int)sizeOfValueString.getWidth()),12);
            
            // Name of state
            String stateName = owner.getName();
            
            // DC Node
            if ((owner.owner.getOriginalNode() instanceof NumberedDCNode)&&((DiscreteChanceNode)owner.owner.getOriginalNode().getGUINode()).getTable()!=null) {
                
                // For numbered nodes that have a table, the state name is parsed as a double and
                // reprinted with that table's interval precision. A name that does not parse
                // throws, the catch below reports it, and no label is drawn.
                stateName = GarverenGUIUtils.printDouble(Double.parseDouble(owner.getName()),((GenericTable)((DiscreteChanceNode)owner.owner.getOriginalNode().getGUINode()).getTable().table.getTable()).getIntervalPrecision(),true);
                
                // DD Node
            } else if ((owner.owner.getOriginalNode() instanceof NumberedDDNode)&&((DiscreteDecisionNode)owner.owner.getOriginalNode().getGUINode()).getTable()!=null) {
                
                stateName = GarverenGUIUtils.printDouble(Double.parseDouble(owner.getName()),((GenericTable)((DiscreteDecisionNode)owner.owner.getOriginalNode().getGUINode()).getTable().table.getTable()).getIntervalPrecision(),true);
                
                // DF Node
            } else if ((owner.owner.getOriginalNode() instanceof NumberedDFNode)&&((DiscreteFunctionNode)owner.owner.getOriginalNode().getGUINode()).getTable()!=null) {
                
                stateName = GarverenGUIUtils.printDouble(Double.parseDouble(owner.getName()),((GenericTable)((DiscreteFunctionNode)owner.owner.getOriginalNode().getGUINode()).getTable().table.getTable()).getIntervalPrecision(),true);
            }
            
            // Draw name string
            g.drawString(stateName,width+space+5,12);
            
        } catch (Exception e) {
            // Painting never throws; any failure is reported through GarverenGUIError and the row is
            // left partly drawn.
            new GarverenGUIError(e);
        }
    }
    
    /**
     * The utility bar starts at width/2: positive utilities extend to the right and negative ones
     * to the left, scaled by maxValue to half the inner width. Example: width 101, maxValue 10 and
     * utility -5 give (int)(-0.5*49.5) = -24, so the fill runs from x=26 for 24 pixels.
     */
    private void paintDDComponent(Graphics g){
        try {
            // Dummy string
            String valueString = "42.00";
            String valueString2 = "";
            
            // If we are using sampled values then show XXX
            if (GarverenGUIUtils.getUseSampledValue(owner.owner.node.getHomeDomain())) {
                // With sampled values no bar is drawn, and the "XXX" text is later excluded from
                // numeric reformatting.
                valueString = "XXX";
                valueString2 = "";
                
                // Node entered
            } else if (Function.evidenceIsEntered(false,owner.owner.node)) {
                
                // Once the node has evidence, only a state with a positive finding gets a bar and
                // a "*" prefix; every other state shows "0" with no bar.
                if (Function.getEnteredFinding(0,(COM.garveren.HAPI.DiscreteNode)owner.owner.node, owner.state) > (double)0) {
                    
                    // Set color
                    if (theTree.garverenNetworkFrame.evidenceIsLocked) {
                        g.setColor(theTree.preferences.barColors.get(4));
                    } else {
                        g.setColor(theTree.preferences.barColors.get(1));
                    }
                    
                    // Convert
                    valueString = convertValue(owner.utilityValue,theTree.preferences.precision+2,theTree.preferences.precision);
                    
                    // A maxValue of 0 gives an empty bar instead of a division that, in double
                    // arithmetic, would produce an infinite or NaN ratio.
                    int wArgument;
                    
                    // Draw rectangle
                    if (owner.owner.maxValue==0)
                        wArgument = 0;
                    else
                        wArgument = (int)((owner.utilityValue/owner.owner.maxValue)*((double)(this.width-2)/2.0));
                    
                    if (wArgument>=0) {
                        g.fillRect(this.width/2,0,wArgument,height-6);
                    } else {
                        g.fillRect(this.width/2+wArgument,0,-wArgument,height-6);
                    }
                    valueString2 = "*";
                    // No finding for this state
                } else {
                    
                    // Convert
                    valueString = "0";
                }
                
                // No evidence entered
            } else {
                
                valueString = convertValue(owner.utilityValue,theTree.preferences.precision+2,theTree.preferences.precision);
                
                // Set color
                try {
                    // Uses the same stale-state colouring rule as the belief bar, with colour
                    // index 2 replacing the node's utility colour.
                    if (!Function.evidenceIsEntered(false,owner.owner.node)&&(theTree.paintInconcistent||Function.evidenceToPropagate(false,theTree.root.domain)||Function.tablesToPropagate(false,theTree.root.domain))) {
                        
                        g.setColor(theTree.preferences.barColors.get(2));
                    } else {
                        g.setColor(owner.owner.utilityColor);
                    }
                    
                    int wArgument;
                    
                    // Draw rectangle
                    if (owner.owner.maxValue==0)
                        wArgument = 0;
                    else
                        wArgument = (int)((owner.utilityValue/owner.owner.maxValue)*((double)(this.width-2)/2.0));
                    
                    if (wArgument>=0) {
                        g.fillRect(this.width/2,0,wArgument,height-6);
                    } else {
                        g.fillRect(this.width/2+wArgument,0,-wArgument,height-6);
                    }
                } catch (Exception f) {
                    
                    // Always draw
                    g.setColor(Color.black);
                }
            }
            
            // Draw boundary
            g.setColor(fore);
            // The frame and the midline are drawn after the fill so that they stay visible over
            // it.
            g.drawRect(0,0,width-2,height-6);
            g.drawLine((width-2)/2,0,(width-2)/2,height-6);
            
            // Set small font
            g.setFont(new SmallFontLabel().getFont());
            
            // Set size
            Rectangle2D.Float sizeOfValueString = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(valueString2+valueString,g);
            
            String stateName = valueString2+valueString;
            
            // DD Node
            if ((owner.owner.getOriginalNode() instanceof NumberedDDNode)&&!valueString.equals("XXX")&&((DiscreteDecisionNode)owner.owner.getOriginalNode().getGUINode()).getTable()!=null) {
                
                // The "*" prefix is kept in front of the utility value, which is reprinted with
                // the decision table's interval precision.
                stateName = valueString2+GarverenGUIUtils.printDouble(Double.parseDouble(valueString),((GenericTable)((DiscreteDecisionNode)owner.owner.getOriginalNode().getGUINode()).getTable().table.getTable()).getIntervalPrecision(),true);
            }
            
            // Draw values string
            g.drawString(stateName,width+(space-(int)sizeOfValueString.getWidth()),12);
            
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }
    
    /**
     * totalWidth is the bar width plus the gap, 5 pixels and the measured name width.
     * expandedWidth is the largest of that value and each child's getWidth. A value of 0 means a
     * cache is not yet computed; once set, neither is recomputed here, even if the font or name
     * changes.
     */
    @Override
    public int getWidth(Graphics g) {
        // Calculate total width
        if (totalWidth==0) {
            Rectangle2D.Float sizeOfValueString = (Rectangle2D.Float)g.getFontMetrics().getStringBounds(getOwner().name,g);
            totalWidth = this.width+space+5+(int)sizeOfValueString.getWidth();
        }
        // Calculate expanded width
        if (expandedWidth==0) {
            expandedWidth = totalWidth;
            Enumeration children = getOwner().children();
            while (children.hasMoreElements()) {
                int width = ((BeliefBarNode)children.nextElement()).getWidth(g);
                if (width>expandedWidth) {
                    expandedWidth = width;
                }
            }
        }
        return expandedWidth;
    }
    
    /**
     * Typed owner, set by the constructor and read for the LIMID flag, the state, and the belief,
     * utility and max values; getOwner hands it to the base class as a BeliefBarNode.
     */
    BeliefBarD owner;
    
    @Override
    public BeliefBarNode getOwner() {
        return owner;
    }
}
