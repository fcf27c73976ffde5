/*
 * Draws a node's state distribution as horizontal bars: state labels on the left, a bar per state
 * scaled from 0 to 1 over 200 pixels, and the printed value on the right, with the first state on
 * top. Values come either live from a DiscreteChanceNode on each call (update true), or from
 * arrays fixed by a constructor or by setUpdate(false). getSEResult gathers labels, scores and
 * printed strings into an SEResult, which getPreferredSize and paintComponent both read; it keeps
 * that result while updates are off. In tornado mode each bar runs from a negative value to the
 * score, and a vertical line marks the belief.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/*
 * Draws a distribution panel.
 */
public class DistributionPanel extends JPanel
{
    /**
     * Set only by the single-node constructor; every other constructor leaves it null, so those
     * panels depend on labels and values.
     */
    COM.garveren.HAPI.DiscreteChanceNode node;

    /**
     * Pixel length of a full bar, that is a belief of 1; gridlines fall every 50 pixels, one
     * quarter each.
     */
    private static final int BARLENGTH = 200;
    /**
     * Beliefs per state, read by getBelief while update is false.
     */
    private double[] values;
    private double[] stateValues;
    private String[] labels;
    /**
     * Number of digits passed to printDouble for every printed value.
     */
    private int precision = 3;

    /**
     * Left end of each tornado bar, one per state; read only when tornadoDiagram is true.
     */
    double[] negativeValues;
    boolean tornadoDiagram = false;

    /**
     * Belief in the evidence, copied into each SEResult and drawn as a vertical line in tornado
     * mode.
     */
    double belief;
    /**
     * When set, it is returned as the preferred size unchanged and nothing is measured.
     */
    private Dimension preferredTornadoSize = null;
    /**
     * When true, labels and beliefs are read from node on each call; when false, the labels and
     * values arrays are used.
     */
    private boolean update = false;

    public void setPreferredTornadoSize(Dimension d)
    {
        preferredTornadoSize = d;
    }

    /**
     * Construct a new DistributionPanel for the node provided as argument; the
     * values a dynamically fetched.
     */
    DistributionPanel(DiscreteChanceNode node1)
    {
        this.node = node1;
        update = true;
        // setPrecision can change this value; with updates off, only until the first getSEResult
        // call.
        precision = Garveren.mainFrame.preferences.precision;
    }


    /**
     * Construct a new DistributionPanel for the node, but only using the
     * belief information stored in the array provided as argument.
     */
    DistributionPanel(IntervalDCNode node, double[] values, boolean uniform)
    {
        // node stays null, so labels are taken from the node now and beliefs come only from the
        // given array.
        this.node = null;
        this.values = values;
        update = false;

        precision = Garveren.mainFrame.preferences.precision;

        initLabels(node);
        initStateValues(node);
    }

    /**
     * Construct a new DistributionPanel for the node, but only using the
     * belief information stored in the array provided as argument.
     */
    DistributionPanel(DiscreteChanceNode node, double[] values)
    {
        this.node = null;
        this.values = values;
        update = false;

        precision = Garveren.mainFrame.preferences.precision;

        initLabels(node);
    }


    /**
     * Construct a new DistributionPanel where there is only labels and
     * belief information stored in the array provided as argument.
     */
    DistributionPanel(String[] labels, double[] values)
    {
        node = null;
        this.values = values;
        this.labels = labels;
        precision = Garveren.mainFrame.preferences.precision;
        update = false;
    }

    /**
     * Construct a new DistributionPanel where there is only labels and
     * belief information stored in the array provided as argument. Finally,
     * the belief in the evidence is passed to the DistributionPanel
     */
    DistributionPanel(String[] labels, double[] values, double[] negativeValues,
                      double belief)
    {
        node = null;
        this.values = values;
        this.negativeValues = negativeValues;
        this.labels = labels;
        this.belief = belief;
        precision = Garveren.mainFrame.preferences.precision;
        tornadoDiagram = true;
        update = false;
    }

    public void setPrecision(int precision)
    {
        this.precision = precision;
    }

    /*
      * Flag that indicates whether the node belief is updated upon invocation
      * of paint().
      */
    public void setUpdate(boolean update)
    {
        // Clearing the cached result makes the next getSEResult rebuild it in the new mode.
        // Turning updates off copies the node's current labels and beliefs, so it reads node,
        // which only the single-node constructor sets.
        this.update = update;
        seresult = null;
        if (!update)
        {
            initLabels(node);
            try
            {
                int nstates = node.getNumberOfStates();
                values = new double[nstates];
                for (int i = 0; i < nstates; i++)
                {
                    values[i] = node.getBelief(i);
                }
            }
            catch (ExceptionGarveren e)
            {
                new GarverenGUIError(e.getMessage());
            }
        }
    }

    /**
     * Failures are reported through GarverenGUIError rather than thrown.
     */
    private void initLabels(DiscreteChanceNode node)
    {
        try
        {

            int nstates = node.getNumberOfStates();
            labels = new String[nstates];
            for (int i = 0; i < nstates; i++)
                labels[i] = GarverenGUIUtils.getNodeStateLabel(node, i);

        }
        catch (Exception e)
        {
            new GarverenGUIError(e.getMessage());
        }
    }

    /**
     * Reads nstates + 1 values, indices 0 through nstates.
     */
    private void initStateValues(IntervalDCNode node)
    {
        try
        {

            int nstates = node.getNumberOfStates();
            stateValues = new double[nstates + 1];
            for (int i = 0; i <= nstates; i++)
                stateValues[i] = node.getStateValue(i);

        }
        catch (Exception e)
        {
            new GarverenGUIError(e.getMessage());
        }
    }

    /**
     * These three getters are the only switch between live node data and the stored arrays. With
     * update off, the state count is the label count, so values must be at least as long as
     * labels.
     */
    private int getNumberOfStates() throws ExceptionGarveren
    {
        if (update) return node.getNumberOfStates();
        return labels.length;
    }

    private double getBelief(int i) throws ExceptionGarveren
    {
        if (update) return node.getBelief(i);
        return values[i];
    }

    private String getLabel(int i) throws ExceptionGarveren
    {
        if (update) return GarverenGUIUtils.getNodeStateLabel(node, i);
        return labels[i];
    }

    /**
     * Height is 25 pixels plus 20 per state, so 3 states give 85. Width is 5 + widest label + 200
     * for the bar + 5 + widest printed value. If anything throws, the height stays 0 and the
     * widths found so far are kept.
     */
    public Dimension getPreferredSize()
    {

        if (preferredTornadoSize != null)
        {
            return preferredTornadoSize;
        }

        int labelWidth = 0;
        int valueWidth = 0;
        int panelHeight = 0;
        int panelWidth = 0;

        FontMetrics fontMet = getFontMetrics(getFont());

        try
        {
            SEResult r = getSEResult();
            int nstates = getNumberOfStates();
            for (int i = 0; i < nstates; i++)
            {
                labelWidth = Math.max(labelWidth, SwingUtilities.computeStringWidth(fontMet, r.getLabel(i)));
                valueWidth = Math.max(valueWidth, SwingUtilities.computeStringWidth(fontMet, r.getPrintedValue(i)));
            }

            panelHeight = 25 + 20 * nstates;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        panelWidth = 5 + labelWidth + DistributionPanel.BARLENGTH + 5 + valueWidth;
        System.out.println(new Dimension(panelWidth, panelHeight));
        return new Dimension(panelWidth, panelHeight);
    }

    // With updates off, ensure that SE values are computed once (and not twice
    // - one for preferred size, once for actual painting).
    private SEResult seresult = null;

    public SEResult getSEResult()
    {
        // With updates off, the result is kept until setUpdate is called again.
        // While updates are on, it is rebuilt from the node on every call.
        if (!update && seresult != null) return seresult;

        // belief here is the field; the local belief declared in the loop shadows it only inside
        // the loop.
        SEResult result = new SEResult(belief);
        try
        {

            // A failure partway through is logged, and the partial result is still stored and
            // returned.
            for (int i = 0; i < getNumberOfStates(); i++)
            {
                result.addLabel(getLabel(i));
                double belief = getBelief(i);
                result.addScore(belief);
                String printedValue = GarverenGUIUtils.printDouble(belief, precision);

                // In tornado mode the printed text is the negative value and the score, joined as
                // "negative - score".
                if (tornadoDiagram)
                    result.addPrintedValue(GarverenGUIUtils.printDouble(negativeValues[i], precision) + " - " +
                            printedValue);
                else result.addPrintedValue("" + printedValue);
            }
        }
        catch (ExceptionGarveren e)
        {
            d.log(e);
        }

        seresult = result;
        return result;
    }

    public void paintComponent(Graphics g)
    {
        g.setColor(Color.white);
        g.fillRect(0, 0, getWidth(), getHeight());

        SEResult result = getSEResult();

        try
        {

            // Rows are laid out bottom-up. The last state's baseline is 25 pixels above the bottom
            // inset and each earlier state is 20 pixels higher, so state 0 ends on top. After the
            // loop, labelPos is one row above the top label and marks the top of the axes.
            int offset = 25;
            int labelWidth = 0;
            int labelPos = getHeight() - this.getInsets().bottom - offset;
            int labelHeight = 20;

            g.setColor(Color.black);

            FontMetrics fontMet = getFontMetrics(getFont());

            for (int i = getNumberOfStates() - 1; i >= 0; i--)
            {
                g.drawString(result.getLabel(i), 5, labelPos);
                // The widest label decides where the axis and the bars start.
                labelWidth = Math.max(labelWidth, SwingUtilities.computeStringWidth(fontMet, result.getLabel(i)));
                labelPos -= labelHeight;
            }

            // draw gridlines
            if (getNumberOfStates() > 0)
            {

                // The vertical axis is at labelWidth + 5; the horizontal axis is 15 pixels above
                // the bottom inset and 10 pixels longer than a full bar.
                g.drawLine(labelWidth + 5, labelPos, labelWidth + 5, getHeight() - this.getInsets().bottom - 15);
                g.drawLine(labelWidth, getHeight() - this.getInsets().bottom - 15,
                        labelWidth + DistributionPanel.BARLENGTH + 10,
                        getHeight() - this.getInsets().bottom - 15);

                g.setColor(Color.gray);

                // Gray gridlines at 50, 100, 150 and 200 pixels stand for 0.25, 0.5, 0.75 and 1.
                for (int i = 50; i <= DistributionPanel.BARLENGTH; i += 50)
                {
                    g.drawLine(labelWidth + 5 + i, labelPos, labelWidth + 5 + i,
                            getHeight() - this.getInsets().bottom - 15);
                }

                // "0" and "1" are centred under the two ends of the scale; the three middle ticks
                // draw empty strings.
                g.drawString("0", labelWidth + 5 - SwingUtilities.computeStringWidth(fontMet, "0") / 2,
                        getHeight() - this.getInsets().bottom);
                g.drawString("", labelWidth + 5 + 50 - SwingUtilities.computeStringWidth(fontMet, "0") / 2,
                        getHeight() - this.getInsets().bottom);
                g.drawString("", labelWidth + 5 + 100 - SwingUtilities.computeStringWidth(fontMet, "0") / 2,
                        getHeight() - this.getInsets().bottom);
                g.drawString("", labelWidth + 5 + 150 - SwingUtilities.computeStringWidth(fontMet, "0") / 2,
                        getHeight() - this.getInsets().bottom);
                g.drawString("1", labelWidth + 5 + 200 - SwingUtilities.computeStringWidth(fontMet, "1") / 2,
                        getHeight() - this.getInsets().bottom);

                // draw belief in evidence
                if (tornadoDiagram)
                {
                    g.setColor(Color.black);

                    // The belief line sits belief * 200 pixels right of the axis (0.4 gives 80),
                    // with its printed value centred below.
                    g.drawLine(labelWidth + 5 + (int) (result.belief * BARLENGTH), labelPos,
                            labelWidth + 5 + (int) (result.belief * BARLENGTH),
                            getHeight() - this.getInsets().bottom - 12);


                    g.drawString(GarverenGUIUtils.printDouble(result.belief,precision), labelWidth + 5 + (int) (result.belief * BARLENGTH) -
                            SwingUtilities.computeStringWidth(fontMet, GarverenGUIUtils.printDouble(result.belief,precision)) / 2,
                            getHeight() - this.getInsets().bottom);

                    g.setColor(Color.gray);
                }
            }

            // The second pass restarts at the bottom row, so values and bars line up with the
            // labels drawn above.
            labelPos = getHeight() - this.getInsets().bottom - offset;
            for (int i = getNumberOfStates() - 1; i >= 0; i--)
            {
                g.setColor(Color.black);
                if (tornadoDiagram)
                    g.drawString(result.getPrintedValue(i), labelWidth + 5 + DistributionPanel.BARLENGTH + 5, labelPos);
                else g.drawString("" + result.getPrintedValue(i), labelWidth + 5 + DistributionPanel.BARLENGTH + 5,
                        labelPos);

                g.setColor(Color.green);

                double score = result.getScore(i);
                int bar1, bar2;
                // Tornado bars start at negativeValues[i] and are (score - negative) long: a
                // negative of 0.2 and a score of 0.7 give a bar from 40 to 140 pixels, 100 wide.
                // Plain bars start 1 pixel past the axis and are score * 200 long.
                if (tornadoDiagram)
                {
                    bar1 = labelWidth + 5 + 1 + (int) (negativeValues[i] * BARLENGTH);
                    bar2 = (int) (score * BARLENGTH - negativeValues[i] * BARLENGTH);
                }

                else
                {
                    bar1 = labelWidth + 5 + 1;
                    bar2 = (int) (score * BARLENGTH);
                }
                // Each bar is 15 pixels tall, from 12 above the text baseline to 3 below it.
                g.fillRect(bar1, labelPos - 12, bar2, 15);

                labelPos -= labelHeight;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Snapshot of one distribution: three lists filled in step, one entry per state in state
     * order, plus the belief used for the tornado line. The getters index the lists directly, so a
     * position past the filled states throws.
     */
    public static class SEResult
    {

        final ArrayList<String> labels;
        final ArrayList<Double> scores;
        final ArrayList<String> printedValues;

        final double belief;

        public SEResult(double belief)
        {
            this.belief = belief;

            labels = new ArrayList<String>();
            scores = new ArrayList<Double>();
            printedValues = new ArrayList<String>();
        }

        void addLabel(String label)
        {
            labels.add(label);
        }

        void addScore(double score)
        {
            scores.add(score);
        }

        void addPrintedValue(String s)
        {
            printedValues.add(s);
        }

        public String getLabel(int position)
        {
            return labels.get(position);
        }

        public double getScore(int position)
        {
            return scores.get(position).doubleValue();
        }

        public String getPrintedValue(int position)
        {
            return printedValues.get(position);
        }

    }


}
