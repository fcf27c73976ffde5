/*
 * Draws the VOI scores as a horizontal bar chart. Rows are 20 px apart and stacked from the bottom
 * up: the last element sits at the bottom, so a list sorted in descending order shows its highest
 * score at the top. Painting first writes the node titles to find the name column width, then
 * draws the axes and a grid and labels that depend on whether the target is a chance or a decision
 * node. After that it draws green bars scaled so that the value d100 fills 200 px. A click is
 * matched to a row by the same vertical layout, and that node is selected and expanded in the
 * belief bar panel.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.Node;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class VOIResultPanel extends JPanel {
    Vector<VOIScore> data = null;
    private final static int BARLENGTH = 200;
    /**
     * Value scale for the bars; setResult sets it, and painting raises it to the largest score
     * present.
     */
    double max = 0;
    /**
     * Grid spacing for decision-node targets; it stays 0 unless the three-argument setResult is
     * used.
     */
    double step = 0;
    Node target = null;
    final BeliefBarPanel beliefBarPanel;
    
    VOIResultPanel(Node target, GarverenProjectFrame owner) {
        this.target = target;
        beliefBarPanel = owner.getBeliefBarPanel();
        
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                int y = evt.getY();
                // The bottom row's baseline lies 25 px above the bottom inset. A click hits a row
                // when y is strictly between py-12 and py+3, matching the bar drawn from py-12
                // with height 15. For example, with height 200 and no inset, the bottom row
                // accepts y from 164 to 177, and the row above it is centred 20 px higher.
                int py = getHeight() - getInsets().bottom - 25;
                if(data != null) {
                    for (int ix = data.size()-1; ix >= 0; ix--) {
                        VOIScore vsc = data.get(ix);
                        if ( y < py+3 && y > py - 12) {
                            Node node = vsc.getNode();
                            // Collapsing first, then selecting and expanding, leaves only the
                            // clicked node open in the tree.
                            beliefBarPanel.collapseTree();
                            beliefBarPanel.setSelectedNode(node);
                            beliefBarPanel.expandNode(node);
                            return;
                        }
                        py-=20;
                    }
                }
            }
        });
    }
    
    // sets the scores and the maximum value
    public void setResult(Vector<VOIScore> res, double m) {
        data = res;
        max = m;
    }
    
    // as above; the step parameter is used to divide the axis between 0 and the max value into grid lines
    public void setResult(Vector<VOIScore> res, double m, double stp) {
        data = res;
        max = m;
        step = stp;
    }
    
    public Dimension getPreferredSize() {
        // find the prefered size....
        FontMetrics fm = getFontMetrics(getFont());
        if(data == null) {
            return new Dimension(100,100);
        }
        else {
            int wt = 0;
            int wv = 0;
            int h = 0;
            try {
                for(int i = 0; i < data.size(); i++) {
                    VOIScore vsc = (VOIScore)data.get(i);
                    wt = Math.max(wt, SwingUtilities.computeStringWidth(fm, GarverenGUIUtils.getNodeTitle(vsc.getNode())));
                    wv = Math.max(wv, SwingUtilities.computeStringWidth(fm, "" + GarverenGUIUtils.printDouble(vsc.getValue(), Garveren.mainFrame.preferences.precision)));
                }
                // 25 px for the axis and labels plus 20 px per row; if the loop throws, h stays 0.
                h = 25 + 20*data.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Left margin 5, widest title, 15 px gap, the 200 px bar, 5 px, then the widest value
            // text.
            return new Dimension(5+wt+15+BARLENGTH+5+wv, h);
        }
    }
    
    public void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0,0,getWidth(), getHeight());
        if(data == null)
            return;
        try {
            int tmax = 0;
            int py = getHeight() - getInsets().bottom - 25;
            g.setColor(Color.black);
            FontMetrics fm = getFontMetrics(getFont());
            for (int ix = data.size()-1; ix >= 0; ix--) {
                VOIScore vsc = (VOIScore)data.get(ix);
                g.drawString(GarverenGUIUtils.getNodeTitle(vsc.getNode()), 5, py);
                tmax = Math.max(tmax, SwingUtilities.computeStringWidth(fm, GarverenGUIUtils.getNodeTitle(vsc.getNode())));
                py-=20;
                // Raising max to the largest score means a chance-node scale always covers every
                // bar. Once this loop ends, py is one row above the top row and serves as the top
                // of the axes.
                max = Math.max(max, vsc.getValue());
            }
            //mark the axis:
            if(data.size()>0) {
                // The vertical axis sits at tmax+5 and the horizontal axis 20 px above the bottom,
                // spanning the bar length plus 10 px.
                g.drawLine(tmax+5, py, tmax + 5, getHeight() - getInsets().bottom - 15);
                g.drawLine(tmax, getHeight() - getInsets().bottom - 20, tmax + BARLENGTH + 10, getHeight() - getInsets().bottom - 20);
                
                double d100 = 0;
                if(target instanceof DiscreteChanceNode) {
                // DRAW THE LINES:
                    g.setColor(Color.gray);
                    // Chance target: grid lines at 50, 100, 150 and 200 px, labelled 0, H(T)/2 and
                    // H(T), with d100 set to max so that 200 px stands for max.
                    for(int ix = 50; ix <= 200; ix+= 50) {
                        g.drawLine(tmax + 5 + ix, py, tmax + 5 + ix, getHeight() - getInsets().bottom - 15);
                    }
                
                // DRAW THE DESCRIPTION:
                
                    g.drawString("0", tmax + 5 - SwingUtilities.computeStringWidth(fm, "0")/2, getHeight() - getInsets().bottom);
                    g.drawString("", tmax + 5 + 50 - SwingUtilities.computeStringWidth(fm, "0")/2, getHeight() - getInsets().bottom);
                    g.drawString("H(T)/2", tmax +5+100 - SwingUtilities.computeStringWidth(fm, "H(T)/2")/2 , getHeight() - getInsets().bottom);
                    g.drawString("", tmax + 5 + 150 - SwingUtilities.computeStringWidth(fm, "0")/2, getHeight() - getInsets().bottom);
                    g.drawString("H(T)", tmax + 5 + 200 - SwingUtilities.computeStringWidth(fm, "H(T)")/2, getHeight() - getInsets().bottom);

                    d100 = max;

                }
                else if(target instanceof DiscreteDecisionNode) {
                    int numberOfLines = 0;
                    // Decision target: a step near zero gives one division, otherwise
                    // (int)(max/step)+1. For example, max 0.7 with step 0.25 gives 3 lines every
                    // 66 px, the label "3*|meu(D)|" and d100 = 0.75, so a score of 0.7 draws a 186
                    // px bar.
                    if (java.lang.Math.abs(step) <= 0.001) numberOfLines = 1; //IF THE STEP IS 0, IT CANNOT DIVIDE FOR A 50% BETWEEN 0 AND MAX
                    else numberOfLines = (int)(max / step)+1;

                    // DRAW THE LINES:
                    g.setColor(Color.gray);
                    // Math.max(1, ...) keeps the increment positive when there are more than 200
                    // divisions.
                    for(int ix = Math.max(1, 200 / numberOfLines); ix <= 200; ix+= Math.max(1, 200 / numberOfLines)) {
                        g.drawLine(tmax + 5 + ix, py, tmax + 5 + ix, getHeight() - getInsets().bottom - 15);
                    }
                    for(int ix = 0; ix < numberOfLines; ix++) {
                        g.drawString("", tmax + 5 + ((200/numberOfLines)) - SwingUtilities.computeStringWidth(fm, "0")/2, getHeight() - getInsets().bottom);
                    }

                    // DRAW THE DESCRIPTION:

                    g.drawString("0", tmax + 5 - SwingUtilities.computeStringWidth(fm, "0")/2, getHeight() - getInsets().bottom);

                    String txt = "";
                    if(numberOfLines > 1)
                        txt+= numberOfLines + "*";
                    txt += "|meu(D)|";
                    g.drawString(txt, tmax +5+200 - SwingUtilities.computeStringWidth(fm, txt)/2, getHeight() - getInsets().bottom);

                    d100 = (java.lang.Math.abs(step) <= 0.001) ? max : numberOfLines * step;
                }

                // The second pass restarts at the bottom baseline so each bar lines up with the
                // title drawn in the first pass.
                py = getHeight() - getInsets().bottom - 25;
                for (int ix = data.size()-1; ix >= 0; ix--) {
                    VOIScore vsc = (VOIScore)data.get(ix);
                    g.setColor(Color.black);
                    g.drawString("" + GarverenGUIUtils.printDouble(vsc.getValue(), Garveren.mainFrame.preferences.precision), tmax + 5 + BARLENGTH +5, py);

                    g.setColor(Color.green);
                    // a value of d100 gives a full-length bar:
                    double xl = BARLENGTH * ( vsc.getValue() / d100 );
                    g.fillRect(tmax + 5 + 1, py-12, (int)xl, 15);
                    py-=20;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
