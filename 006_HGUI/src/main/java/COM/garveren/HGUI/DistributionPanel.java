/*
 * Paints a horizontal bar chart with one row per state: the label on the left, a green bar whose
 * length is the probability times 200 pixels, and the number on the right, over a 0 to 1 axis.
 * Data comes either live from a node each time it is painted (update true) or from arrays captured
 * when the panel is built or when setUpdate(false) is called. getNumberOfStates, getBelief and
 * getLabel choose between the two sources, so the painting code does not depend on which mode is
 * used.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * JPanel thet draws distribution as a bar chart.
 *
 */
public class DistributionPanel extends JPanel {
    /**
     * Read only in live mode; every constructor except the first sets it to null.
     */
    COM.garveren.HAPI.DiscreteChanceNode node;
    /**
     * Pixel width of a bar at probability 1, and the width of the axis and grid.
     */
    private final static int BARLENGTH=200;
    private double[] values;
    /**
     * Interval boundaries, one more than the number of states, filled only by the interval-node
     * constructor.
     */
    private double[] stateValues;
    private String[] labels;
    /**
     * Number of digits passed to printDouble for the value shown next to each bar.
     */
    private int precision=3;
    private boolean adjustWidth=false;

    private boolean update=false;
    
    /**
     * Creates a DitributionPanel that updates itself automatically
     * using the DiscreteChanceNode methods
     */
    DistributionPanel(COM.garveren.HAPI.DiscreteChanceNode node){
        this.node=node;
        update=true;
        precision=Garveren.mainFrame.preferences.precision;
    }
    
    /**
     * Creates a DistributionPanel based on an interval node
     * Set adjustWidth to true if bars should be scaled to
     * the according interval size
     */
    DistributionPanel(IntervalDCNode node, double[] distro, boolean adjustWidth){
        this.node=null;
        this.values=distro;
        this.adjustWidth=adjustWidth;
        update=false;
        precision=Garveren.mainFrame.preferences.precision;
        initLabels(node);
        initStateValues(node);
    }

    /**
     * Creates a DistributionPanel based on a discrete node
     * based on a node, but an updated set of distribution values
     */
    DistributionPanel(COM.garveren.HAPI.DiscreteChanceNode node, double[] distro) {
        this.node=null;
        this.values=distro;
        update=false;
        precision=Garveren.mainFrame.preferences.precision;
        initLabels(node);
    }

    /**
     * Creates a distribution panel decoupled from any node.
     * @param labels Must not be longer than the values array.
     */
    DistributionPanel(String[] labels, double[] values) {
        this.node=null;
        this.values=values;
        this.labels=labels;
        precision=Garveren.mainFrame.preferences.precision;
        this.update=false;
    }
    
    public void setPrecision(int precision) {
        this.precision=precision;
    }

    public void setUpdate(boolean update) {
        this.update=update;
        // Switching live mode off takes a snapshot of the node's labels and beliefs, so later
        // paints no longer follow the node. This needs a non-null node.
        if (!update) {
            initLabels(node);
            try {
                int n=node.getNumberOfStates();
                values=new double[n];
                for (int i=0;i<n;i++) values[i]=node.getBelief(i);
            } catch (ExceptionGarveren e) {
                new GarverenGUIError(e.getMessage());
            }
        }
    }

    private void initLabels(COM.garveren.HAPI.DiscreteChanceNode node) {
        try {
            int n=node.getNumberOfStates();
            labels=new String[n];
            for (int i=0;i<n;i++) {
                labels[i]=GarverenGUIUtils.getNodeStateLabel(node,i);
            }
        } catch (Exception e){new GarverenGUIError(e.getMessage());}
    }

    private void initStateValues(IntervalDCNode node) {
        try {
            int n=node.getNumberOfStates();
            stateValues=new double[n+1];
            for (int i=0;i<=n;i++) {
                stateValues[i]=node.getStateValue(i);
            }
        } catch (Exception e){new GarverenGUIError(e.getMessage());}
    }

    private int getNumberOfStates()  throws ExceptionGarveren{
        // In snapshot mode the row count comes from labels, so the values array must be at least
        // as long.
        if (update) return node.getNumberOfStates(); else return labels.length;
    }
    private double getBelief(int value) throws ExceptionGarveren{
        if (update) return node.getBelief(value); else return values[value];
    }
    private String getLabel(int value) throws ExceptionGarveren{
        if (update) return GarverenGUIUtils.getNodeStateLabel(node, value); else return labels[value];
    }

    public Dimension getPreferredSize() {
        FontMetrics fm=getFontMetrics(getFont());
        int maxLabelLen=0;
        int maxProbLen=0;
        int height=0;
        try {
            int l=getNumberOfStates();
            for (int i=0;i<l;i++){
            double n=getBelief(i);
                maxLabelLen=Math.max(maxLabelLen,
                                     SwingUtilities.computeStringWidth(fm,getLabel(i)));
                maxProbLen=Math.max(maxProbLen,
                                    SwingUtilities.computeStringWidth(fm,""+GarverenGUIUtils.printDouble(n,precision)));
            }
            // 25 pixels for the axis and captions plus 20 per row; 4 states give 105.
            height=25+20*l;
        } catch (Exception e) {e.printStackTrace();}
        // Width is a 5-pixel margin, the widest label, the bar length, a 5-pixel gap and the
        // widest number text. If an exception occurs, the widths and height that were not reached
        // stay 0.
        return new Dimension(5+maxLabelLen+BARLENGTH+5+maxProbLen,height);
    }
    
    public void paintComponent(Graphics g) {
        g.setColor(Color.white);
        g.fillRect(0,0,getWidth(),getHeight());
        //draw labels and distributions
        //draw 0,1/2,1 with basaxis
        try {
            int maxLabel=0;
            // The bottom row's baseline sits 25 pixels above the bottom inset, and rows are drawn
            // upward from the last state to the first.
            int barVertPos=getHeight()-getInsets().bottom-25;
            g.setColor(Color.black);
            FontMetrics fm=getFontMetrics(getFont());
            int l=getNumberOfStates();
            for (int i=l-1;i>=0;i--){
                double n=getBelief(i);
                g.drawString(getLabel(i),5,barVertPos);
                maxLabel=Math.max(maxLabel,
                                     SwingUtilities.computeStringWidth(fm,getLabel(i)));
                // After the loop this value lies one row above the top label. With height 200, no
                // insets and 3 states, the baselines are 175, 155 and 135 and the value ends at
                // 115, which is where the axis and grid lines start.
                barVertPos-=20;
            }
            //base axis
            if (l>0){
                //vertical
                g.drawLine(maxLabel+5,barVertPos,
                           maxLabel+5,
                           getHeight()-getInsets().bottom-15);
                //horizontal
                g.drawLine(maxLabel,
                           getHeight()-getInsets().bottom-20,
                           maxLabel+BARLENGTH+10,
                           getHeight()-getInsets().bottom-20);
                //grid and captions
                g.setColor(Color.gray);
                //draw grid and background of bars
                for (int i=BARLENGTH/4; i<=BARLENGTH; i+=(BARLENGTH/4) ){
                    // Grid lines are drawn every 50 pixels, at a quarter, a half, three quarters
                    // and the full bar length, measured from the vertical axis.
                    g.drawLine(maxLabel+5+i,
                               barVertPos,
                               maxLabel+5+i,
                               getHeight()-getInsets().bottom-15);
                }

                //zero
                g.drawString(""+0,
                             maxLabel+5-SwingUtilities.computeStringWidth(fm,""+0)/2,
                             getHeight()-getInsets().bottom);
                //one fourth
                g.drawString(""+"",
                             maxLabel+5+(BARLENGTH/4)-SwingUtilities.computeStringWidth(fm,""+0)/2,
                             getHeight()-getInsets().bottom);
                //one half
                g.drawString(""+"1/2",
                             maxLabel+5+(2*BARLENGTH/4)-SwingUtilities.computeStringWidth(fm,""+"1/2")/2,
                             getHeight()-getInsets().bottom);
                //three fourths
                g.drawString(""+"",
                             maxLabel+5+(3*BARLENGTH/4)-SwingUtilities.computeStringWidth(fm,""+0)/2,
                             getHeight()-getInsets().bottom);
                //one
                g.drawString(""+"1",
                             maxLabel+5+BARLENGTH-SwingUtilities.computeStringWidth(fm,""+"1")/2,
                             getHeight()-getInsets().bottom);
            }
            // Restarts at the bottom row so that each bar lines up with the label drawn in the
            // first pass.
            barVertPos=getHeight()-getInsets().bottom-25;
            for (int i=l-1;i>=0;i--){
                double n=getBelief(i);
                String s=GarverenGUIUtils.printDouble(n,precision);
                g.setColor(Color.black);
                g.drawString(""+s,
                     maxLabel+5+BARLENGTH+5,
                     barVertPos);
                g.setColor(Color.green);
                int barStart=maxLabel+5+1;
                int barStartPos=barVertPos-12;
                // The length is truncated to whole pixels; a belief of 0.37 gives a 74-pixel bar.
                int barLength=(int)(n*BARLENGTH);
                int barDepth=15;
                // adjustWidth is set only by the interval-node constructor, which also fills
                // stateValues, so the index i+1 is within its n+1 entries.
                if (adjustWidth) {
                    // interval width is computed but not yet used for scaling
                    double delta = stateValues[i+1]-stateValues[i];
                    g.fillRect(barStart,barStartPos,barLength,barDepth);
                } else {
                    g.fillRect(barStart,barStartPos,barLength,barDepth);
                }
                barVertPos-=20;
            }
        } catch (Exception e) {e.printStackTrace();}
    }
}
