package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/**
 * This class is able to paint a rectangle with a specified width representing the belief
 * of a node being in a specific state.
 */
class BeliefBarDPainter extends BeliefBarNodePainter {

    /** The Belief Bar whose painter this is */
    BeliefBarD owner;

    /**
     * Construct a painter that can paint a beliefbar.
     @param owner The belief bar whose painter this object should be.
     */
    public BeliefBarDPainter(BeliefBarD owner) {
        // A plain bar is 14 pixels high. With utilities the painter is 28 pixels, a belief row
        // above a utility row.
        this.owner = owner;
        // Now update the height of the painter
        height = 14;
        if (this.owner.isLIMIDs) {
            Dimension dim = new Dimension(width, 2 * height);
            setSize(dim);
            setPreferredSize(dim);
        }
    }// BeliefBarDPainter(BeliefBarD)

    /**
     * Redraws the beliefbar
     */
    public void paintComponent(Graphics g) {
        ((BeliefBarNode) owner.getParent()).update();
        // The parent node's beliefs and utilities are refreshed before this, so every repaint
        // reads current values.
        setClip(g); // Clip the graphics context to fit within the viewport.
        if (selected) {
            g.setColor(back);
            // The selection background spans the width of the enclosing container, not just this
            // painter.
            int w = getParent().getParent().getWidth();
            g.fillRect(0, 0, w, getHeight());
        }
        paintDCComponent(g);
        if (owner.isLIMIDs) {
            // Shifts down one row to paint the utility bar beneath the belief bar, then shifts
            // back so later drawing is unaffected.
            g.translate(0, height);
            paintDDComponent(g);
            g.translate(0, -height);
        }
    }


    /**
     * Re-draw the rectangle representing the belief of an owner
     */
    private void paintDCComponent(Graphics g) {
        try {
            String strValue = "42.00";
            if (!owner.owner.node.evidenceIsEntered() && !owner.owner.node.likelihoodIsEntered()) {
                // The belief is shown as a percentage, so 0.25 is passed as 25.
                strValue = convertValue(owner.beliefValue * 100, theTree.preferences.precision + 2, theTree.preferences.precision);
                try {
                    // Colour 2 marks beliefs that are out of date: unpropagated evidence or
                    // tables, or a tree flagged inconsistent.
                    if (!owner.owner.node.evidenceIsEntered() &&
                            (theTree.paintInconcistent || theTree.root.domain.evidenceToPropagate() ||
                            theTree.root.domain.tablesToPropagate())) {
                        g.setColor(theTree.preferences.barColors.get(2));
                    } else {
                        g.setColor(owner.owner.color);
                    }
                    // Bar length is proportional to belief; with width 101, a belief of 0.5 gives
                    // 50 pixels.
                    g.fillRect(0, 2, (int) ((width - 1) * owner.beliefValue), height - 4);
                } catch (Exception e) {
                    g.setColor(Color.black);
                };
            } else {
                // Likelihood evidence, or positive findings on two or more states. Shows the
                // entered finding while unpropagated or locked, and otherwise the belief.
                if (owner.owner.node.likelihoodIsEntered() || !owner.owner.possibleEvidence()) {
                    // Draw the belief bar when there is more(!) than one positive finding value.
                    double likelihood;
                    if (((DiscreteNode) owner.owner.node).evidenceToPropagate() ||
                            theTree.garverenProjectFrame.evidenceIsLocked) {
                        likelihood = ((DiscreteNode) owner.owner.node).getEnteredFinding(owner.state);
                    } else {
                        likelihood = ((DiscreteNode) owner.owner.node).getBelief(owner.state);
                    }
                    // In fast-retraction mode, unlocked and propagated, the belief replaces the
                    // finding value.
                    if (theTree.root.domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_FAST_RETRACTION) &&
                            !theTree.garverenProjectFrame.evidenceIsLocked && !owner.owner.node.evidenceToPropagate()) {
                        likelihood = ((DiscreteNode) owner.owner.node).getBelief(owner.state);
                    }

                    strValue = convertValue(likelihood * 100, theTree.preferences.precision + 2, theTree.preferences.precision);
                    if (theTree.garverenProjectFrame.evidenceIsLocked) { // Evidence is locked and cannot be changed
                        g.setColor(theTree.preferences.barColors.get(4));
                    } else { // Evidence is entered on the evidence node itself
                        g.setColor(theTree.preferences.barColors.get(3));
                    }
                    g.fillRect(0, 2, (int) ((width - 1) * likelihood), height - 4);
                } else // Draw the belief bar when there is less than two positive finding values.
                    if (theTree.root.domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_FAST_RETRACTION) &&
                            !theTree.garverenProjectFrame.evidenceIsLocked && !owner.owner.node.evidenceToPropagate()) {
                        // With fast retraction the propagated belief is shown.
                        double belief = ((DiscreteNode) owner.owner.node).getBelief(owner.state);
                        strValue = convertValue(belief * 100, theTree.preferences.precision + 2, theTree.preferences.precision);
                        g.setColor(theTree.preferences.barColors.get(1));
                        g.fillRect(0, 2, (int) ((width - 1) * belief), height - 4);
                    } else if (((DiscreteNode) owner.owner.node).getEnteredFinding(owner.state) > 0) {
                        // This belief bar is for a state that contains a positive finding.
                        if (theTree.garverenProjectFrame.evidenceIsLocked) { // Evidence is locked and cannot be changed
                            g.setColor(theTree.preferences.barColors.get(4));
                        } else { // Evidence is entered on the evidence node itself
                            g.setColor(theTree.preferences.barColors.get(1));
                        }
                        // A state holding the single positive finding is drawn as a full bar
                        // labelled 100.
                        g.fillRect(0, 2, width - 2, height - 4);
                        strValue = convertValue(100, theTree.preferences.precision + 2, theTree.preferences.precision);
                    } else // This belief bar is for a state that does not contain a positive finding
                        strValue = "-";
            }// else

            // Update the borders of the painter
            g.setColor(fore);
            g.drawRect(0, 2, width - 2, height - 4);
            g.setColor(fore);
            g.setFont(new SmallFontLabel().getFont());
            Rectangle2D.Float rect = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(strValue, g);
            // A precision of -1 hides the number but still draws the state label.
            if (theTree.preferences.precision != -1) // This means no precision and hence no number should be shown
                g.drawString(strValue, width + (space - (int) rect.getWidth()), 12);
            g.drawString(owner.getName(), width + space + 5, 12);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }// paintDCComponent(Graphics)


    /**
     * Re-draw the rectangle representing the expected utility of an owner
     */
    private void paintDDComponent(Graphics g) {
        try {
            String strValue = "42.00";
            String score = "";
            // In sampled-value mode no utility bar is drawn and "XXX" is shown.
            if (GarverenGUIUtils.getUseSampledValue(owner.owner.node.getHomeDomain())) {
                strValue = "XXX";
                score = "";
            } else {
                if (owner.owner.node.evidenceIsEntered()) {
                    // With evidence entered, only states with a positive finding get a utility
                    // bar, marked with "*". Other states show "0".
                    if (((DiscreteNode) owner.owner.node).getEnteredFinding(owner.state) > 0) {
                        // This belief bar is for a state that contains a positive finding.
                        if (theTree.garverenProjectFrame.evidenceIsLocked) { // Evidence is locked and cannot be changed
                            g.setColor(theTree.preferences.barColors.get(4));
                        } else { // Evidence is entered on the evidence node itself
                            g.setColor(theTree.preferences.barColors.get(1));
                        }
                        strValue = convertValue(owner.utilityValue, theTree.preferences.precision + 2, theTree.preferences.precision);
                        int w;
                        if (owner.owner.maxValue == 0) {
                            w = 0;
                        } else {
                            // Scales the utility to half the inner width. With width 102, maxValue
                            // 10 and utility -5, w is -25.
                            w = (int) (owner.utilityValue / owner.owner.maxValue * ((width - 2) / 2.0));
                        }
                        if (w >= 0) {
                            g.fillRect(width / 2, 0, w, height - 6);
                        } else {
                            // fillRect draws nothing for a negative width, so negative bars start
                            // w pixels left of centre and use -w.
                            g.fillRect(width / 2 + w, 0, -w, height - 6);
                        }
                        score = "*";
                    } else {
                        strValue = "0";
                    }
                } else {
                    strValue = convertValue(owner.utilityValue, theTree.preferences.precision + 2, theTree.preferences.precision);
                    try {
                        if (!owner.owner.node.evidenceIsEntered() &&
                                (theTree.paintInconcistent || theTree.root.domain.evidenceToPropagate() ||
                                theTree.root.domain.tablesToPropagate())) {
                            g.setColor(theTree.preferences.barColors.get(2));
                        } else {
                            g.setColor(owner.owner.utilityColor);
                        }
                        int w;
                        if (owner.owner.maxValue == 0) {
                            w = 0;
                        } else {
                            w = (int) (owner.utilityValue / owner.owner.maxValue * ((width - 2) / 2.0));
                        }
                        if (w >= 0) {
                            g.fillRect(width / 2, 0, w, height - 6);
                        } else {
                            g.fillRect(width / 2 + w, 0, -w, height - 6);
                        }
                    } catch (Exception e) {
                        g.setColor(Color.black);
                    };
                }
            }
            // Update the borders of the painter
            g.setColor(fore);
            g.drawRect(0, 0, width - 2, height - 6);
            // The vertical centre line marks zero utility; positive bars extend right of it and
            // negative bars left.
            g.drawLine((width - 2) / 2, 0, (width - 2) / 2, height - 6);
            g.setFont(new SmallFontLabel().getFont());
            // The "*" prefix is measured together with the number so right alignment includes it.
            Rectangle2D.Float rect = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(score + strValue, g);
            g.drawString(score + strValue, +width + (space - (int) rect.getWidth()), 12);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
    }// paintDDComponent(Graphics)


    /**
     * Calculates the width of the painter
     */
    public int getWidth(Graphics g) {
        // Measured once and cached; the sum mirrors where paintDCComponent draws the label, after
        // the bar, the space column and 5 pixels.
        if (totalWidth == 0) {
            Rectangle2D.Float rect = (Rectangle2D.Float) g.getFontMetrics().getStringBounds(getOwner().name, g);
            totalWidth = BeliefBarDPainter.width + space + 5 + (int) rect.getWidth();
        }
        // Zero means the expanded width is not yet computed; the result is the widest of this cell
        // and all its descendants.
        if (expandedWidth == 0) { // This cell is not collapsed
            expandedWidth = totalWidth;
            Enumeration elements = getOwner().children();
            while (elements.hasMoreElements()) {
                int width = ((BeliefBarNode) elements.nextElement()).getWidth(g);
                if (width > expandedWidth) {
                    expandedWidth = width;
                }
            }
        }// if
        return expandedWidth;
    }// getWidth()

    /**
     * Returns the owner of the painter
     */
    public BeliefBarNode getOwner() {
        return owner;
    }

} /* BeliefBarDPainter */
