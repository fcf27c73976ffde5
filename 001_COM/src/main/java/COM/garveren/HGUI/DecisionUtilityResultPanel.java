/*
 * Draws the results of evidence sensitivity analysis as one horizontal green bar per score,
 * running from its minimum to its maximum utility on a shared scale, with a blue line at the
 * expected utility. setResult stores the scores and the scale, and paintComponent then lays the
 * rows out bottom-up at 20-pixel spacing. getPreferredSize sizes the panel to fit that layout. A
 * mouse click is mapped back to a row with the same spacing, and that row's node is then selected
 * and expanded in the belief bar panel.
 */
package COM.garveren.HGUI;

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

class DecisionUtilityResultPanel extends JPanel {

    Vector<DecisionUtilityScore> data = null;
    private static final int BARLENGTH = 200;
    final BeliefBarPanel beliefBarPanel;
    /**
     * min and max bound the shared horizontal scale; step is the expected utility drawn as the
     * blue meu line, not a tick spacing.
     */
    double max = 0,min = 0,step = 0;
    Node target = null;

    DecisionUtilityResultPanel(Node target, final GarverenNetworkFrame frame){
        super();
        this.target = target;
        beliefBarPanel = frame.getBeliefBarPanel();
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                // position of mouse click
                int y = event.getY();
                // The first row's baseline lies 25 pixels above the bottom inset, as in
                // paintComponent; t then moves up 20 pixels per row, so the last score sits at the
                // bottom and index 0 at the top.
                int t = getHeight() - getInsets().bottom-25;
                if (data != null)  {
                    for (int il=data.size()-1;il>=0;il--) {
                        // A click hits a row when it falls between 12 pixels above and 3 pixels
                        // below the baseline, the same span as the 15-pixel bar filled from y-12.
                        if (y<t+3 && y>t-12) {
                            Node node = data.get(il).getNode(); // find the clicked node based on position
                            beliefBarPanel.collapseTree();
                            beliefBarPanel.setSelectedNode(node);
                            beliefBarPanel.expandNode(node);
                            break;
                        }
                        t-=20;
                    }
                }
            }
        });
    }

    /**
     * Leaves step unchanged, so the meu line keeps the expected utility that was last set.
     */
    public void setResult(Vector<DecisionUtilityScore> duListData,double min, double max) {
        this.data = duListData;
        this.min=min;
        this.max=max;
    }
    /**
     * Set the scores to show, with their minimum and maximum utility and the expected utility.
     * @param duListData  Scores of the evidence items.
     * @param min   Minimum utility
     * @param max   Maximum utility
     * @param step  Expected utility
     */
    public void setResult(Vector<DecisionUtilityScore> duListData,double min, double max,double step) {
        setResult(duListData,min,max);
        this.step = step;
    }

    @Override
    public Dimension getPreferredSize() {
        FontMetrics fm = this.getFontMetrics(this.getFont());
        // Before any result is set, a fixed 100 by 100 size is reported.
        if (data==null) return new Dimension(100,100);
        // width occupied by node title + state label + space
        int xo = 0,shift=0,yo=0;
        try{
            for (int il=0;il<data.size();il++)  {
                DecisionUtilityScore score = data.get(il);
                xo = Math.max(xo,SwingUtilities.computeStringWidth(fm,GarverenGUIUtils.getNodeTitle(score.getNode())));
                shift = Math.max(shift,SwingUtilities.computeStringWidth(fm,
                        GarverenGUIUtils.printDouble(score.getMinValue(), Garveren.mainFrame.preferences.precision)+" - "+
                        GarverenGUIUtils.printDouble(score.getMaxValue(), Garveren.mainFrame.preferences.precision)));
            }
            // total height. 
            yo = 25+20*data.size();
        }catch(Exception e){e.printStackTrace();}
        // Width is the widest title plus 15 pixels, the 200-pixel bar and the widest min-max
        // label, with margins; height is 25 plus 20 per row, e.g. 85 for three scores, and stays 0
        // if a title or number cannot be formatted.
        return new Dimension(5+xo+15+BARLENGTH+5+shift,yo);
    }

    // -------------------------------------------------- paint
    // bars are drawn on a scale from the minimum to the maximum utility.
    // A blue vertical line marks the expected utility.
    @Override
    public void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0,0,getWidth(),getHeight());
        if (data==null) return;
        try {
            final int insY = 20;
            // y position indicates where the next bar is presented.
            int y=0,xo=0;
            y = getHeight() - getInsets().bottom-25;
            g.setColor(Color.black);
            FontMetrics fm = this.getFontMetrics(this.getFont());
            
            // Writes each title bottom-up and tracks the widest title as the bar's left offset xo.
            // It also widens min and max so every score fits on the scale; these fields keep the
            // widened values after painting.
            for (int il=data.size()-1;il>=0;il--)  {

                DecisionUtilityScore score = data.get(il);
                g.drawString(GarverenGUIUtils.getNodeTitle(score.getNode()),5,y);
                xo = Math.max(xo,SwingUtilities.computeStringWidth(fm,GarverenGUIUtils.getNodeTitle(score.getNode())));
                y-=insY;
                // take care that bar is long enough when there is only one or same score
                min = Math.min(min,score.getMinValue());
                max = Math.max(max,score.getMaxValue());
            }
            // A range under 1e-5 would give zero-width bars, and the scale ratios would divide by
            // almost zero, so only a message is shown.
            if (Math.abs(min-max)<1e-5) {
                g.drawString("Decision is not sensitive to variations in the selected evidence",xo+5,getHeight() - getInsets().bottom);
            }else if (data.size()>0){

                // After the first loop, y is one row above the top title, so the axis and grid
                // lines reach from there to 15 pixels above the bottom inset.
                g.drawLine(xo+5,y,xo+5,getHeight() - getInsets().bottom - 15); //vertical //left bar
                g.drawLine(xo,getHeight() - getInsets().bottom - insY,
                        xo+BARLENGTH+10,getHeight() - getInsets().bottom - insY); // horizontal


                int NUMBEROfDEVIDES=4;

                double step = this.step;
                
                g.setColor(Color.gray);
                // Grid lines fall every BARLENGTH/4 = 50 pixels: at 50, 100, 150 and 200.
                for (int ix = BARLENGTH/NUMBEROfDEVIDES;ix<=BARLENGTH;ix+=BARLENGTH/NUMBEROfDEVIDES)
                    g.drawLine(xo+5+ix,y,xo+5+ix,getHeight() - getInsets().bottom - 15); //devide vertical
                // vertical indicating meu
                int intMeu = 1+(int)(BARLENGTH*( (step-min)/(max -min)));
                g.setColor(Color.blue);
                g.drawLine(xo +5+intMeu,y,xo +5+intMeu,getHeight() - getInsets().bottom - 15); //update meu vertical
                g.drawString("meu",xo+5+intMeu-SwingUtilities.computeStringWidth(fm,"meu")/2,getHeight() - getInsets().bottom);
                g.setColor(Color.gray);
                for (int ix=0;ix<NUMBEROfDEVIDES;ix++) { // labels of numbers at x-axis
                    String sn = "";
                    g.drawString(sn,xo +5+BARLENGTH/NUMBEROfDEVIDES-
                            SwingUtilities.computeStringWidth(fm,"0")/2,getHeight() - getInsets().bottom);
                }

                String smin = GarverenGUIUtils.printDouble(min, Garveren.mainFrame.preferences.precision);
                String smax = GarverenGUIUtils.printDouble(max, Garveren.mainFrame.preferences.precision);
                g.drawString(smin,xo +5-SwingUtilities.computeStringWidth(fm,smin)/2,getHeight() - getInsets().bottom);
                g.drawString(smax,xo +5+BARLENGTH-SwingUtilities.computeStringWidth(fm,smax)/2,getHeight() - getInsets().bottom);

                // Results bar for all evidence items
                y = getHeight() - getInsets().bottom-25;

                // bars (green)
                for (int il=data.size()-1;il>=0;il--)  {
                    DecisionUtilityScore score = data.get(il);
                    String minStr = GarverenGUIUtils.printDouble(score.getMinValue(), Garveren.mainFrame.preferences.precision);
                    String maxStr = GarverenGUIUtils.printDouble(score.getMaxValue(), Garveren.mainFrame.preferences.precision);

                    g.setColor(Color.black);
                    g.drawString(minStr+" - "+maxStr,xo+5+BARLENGTH+5,y);

                    g.setColor(Color.green);
                    // The bar starts at the scaled minimum, and its width is the difference of the
                    // two truncated scaled ends. For min 0, max 100 and a score of 25 to 75, it
                    // starts at xo+56 and is 100 pixels wide.
                    g.fillRect(xo +5+1+(int)(BARLENGTH*( (score.getMinValue()-min)/(max -min))),y-12, // x,y = min+ BAR*((score-min)/(max-min))
                               (int)(BARLENGTH*( (score.getMaxValue()-min)/(max -min)))-
                                       (int)(BARLENGTH*((score.getMinValue()-min)/(max -min))),15);
                    y-=insY;
                }
            }
        } catch(Exception e){ e.printStackTrace();}
    }
}
