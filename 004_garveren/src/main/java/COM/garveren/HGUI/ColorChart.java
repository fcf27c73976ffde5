package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.ToolTipManager;

/**
 * The base class for drawing contingency and utility tables in the GUI.
 * <p>
 * 
 * The rows of the chart are the states of the node, while the remaining
 * entries of the table make up the columns. Values are drawn in a color
 * whose alpha is proportional to the value relative to the maximal absolute
 * value:
 * <ul>
 * <li>positive values are drawn in blue using an alpha value equal to the
 * relative value,
 * <li>negative values are drawn in red using an alpha value equal to the
 * absolute relative value,
 * <li>values whose relative magnitude exceeds 1 are shown in the error color
 * </ul>
 * <p>
 * The error color is normally set to RED.
 */
abstract public class ColorChart extends JPanel {

    /**
     * Width in pixels reserved on the right for the colour ruler and its labels.
     */
    private static final int RULER_WIDTH = 40;
    private static final int RULER_Y_OFFSET = 5;
    private static final int RULER_X_OFFSET = 3;

    /**
     * The GUI node
     */
    public Node guiNode = null;
    /**
     * The background color of the elements in a table. Defaults to white
     */
    public Color baseColor = Color.WHITE;

    /**
     * Fill color for elements in the table with values greater than zero.
     * Defaults to blue.
     */
    public float fillColorPosR = 0;
    public float fillColorPosG = 0;
    public float fillColorPosB = 1;

    /**
     * Fill color for elements with negative values in the table. Defaults to
     * red.
     */
    public float fillColorNegR = 1;
    public float fillColorNegG = 0;
    public float fillColorNegB = 0;

    /**
     * Error color for invalid elements in the table. Defaults to RED.
     */
    public Color errorColor = Color.RED;

    private ArrayList<ClickListener> clickListeners = new ArrayList<ClickListener>();

    protected int graphWidth;
    /**
     * 0 imposes no lower bound, since the computed max is never negative.
     */
    private float forcedMaxValue = 0;
    /**
     * Stroke that is used to paint the grid.
     */
    protected Stroke thinStroke = new BasicStroke(0);

    /**
     * Constructor.
     * 
     * @param aNode the GUI node whose table is drawn
     */
    public ColorChart(Node aNode) {
        guiNode = aNode;
        super.setMinimumSize(new Dimension(0, 0));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                try {
                    // Clicks on the ruler area are ignored.
                    if (evt.getX() < graphWidth) {
                        COM.garveren.HAPI.Node n = guiNode.getAPINode();
                        int as1 = 1;
                        if (n instanceof COM.garveren.HAPI.DiscreteNode)
                            as1 = ((COM.garveren.HAPI.DiscreteNode) n)
                                    .getNumberOfStates();
                        // Columns are the table size divided by the state count. For example, 3
                        // states and 12 entries give 4 columns. Non-discrete nodes use one row.
                        int nCols = n.getTable().getSize() / as1;
                        int i = evt.getX();
                        int j = evt.getY();
                        // Pixel to cell: with graphWidth 200 and 4 columns, x = 130 gives 130 *
                        // 0.02 = 2.6, which is column 2. Rows scale over the full height.
                        double xratio = nCols / (double) graphWidth;
                        double yratio = as1 / (double) getHeight();
                        int x = (int) (i * xratio);
                        int y = (int) (j * yratio);
                        for (ClickListener cl : clickListeners) {
                            // Listeners receive (row, column), in that order.
                            cl.clicked(y, x);
                        }
                    }
                } catch (Exception ex) {
                    new GarverenGUIError(ex);
                }
            }
        });
        ToolTipManager.sharedInstance().registerComponent(this);
    }

    /**
     * Add a click listener to respond to clicks over the ColorChart. Registered
     * listeners will be notified (in their {@link ClickListener#clicked(int, int)}
     * method), when clicks are performed within the table (over the cells).
     */
    public void addClickListener(ClickListener cl) {
        clickListeners.add(cl);
    }

    /**
     * The paint method..
     * <p>
     * 
     * This method first computes the max absolute value of all cells, then it
     * paints the cells using the graphics environment. After having painted
     * the cells, a colour legend is painted on the right.
     */
    public void paint(Graphics gr) {
        try {
            super.paint(gr);

            int h = computeHeight();
            int w = computeWidth();
            // A negative count means there is no usable API node, so only the background is
            // painted.
            if (h < 0 || w < 0)
                return;
            Graphics2D g = (Graphics2D) gr;
            // When the table should not be shown, the whole panel is filled with the error color.
            if (!shouldPaint()) {
                g.setColor(errorColor);
                g.fillRect(0, 0, getWidth(), getHeight());
                return;
            }
            // Compute the max and negative values...
            float max = 0;
            boolean showMinus = false;
            for (int y = 0; y < h; y++) {
                float sum = 0;
                for (int x = 0; x < w; x++) {
                    float d = getValue(x, y);
                    if (Math.abs(d) > max)
                        max = Math.abs(d);
                    if (d < 0)
                        showMinus = true;
                }
            }
            // If we are forcing the maxvalue, make sure that our max value
            // is not too small.
            if (max < forcedMaxValue)
                max = forcedMaxValue;
            // Avoid division by zero... :::
            if (max <= 0)
                max = 1;

            // graphWidth is recomputed on every paint. Click and tooltip mapping use the value
            // from the last paint.
            graphWidth = getWidth() - RULER_WIDTH; // space for the
            // colour rule on the
            // right

            String s = GarverenGUIUtils
                    .printDouble((showMinus ? -1 : 1) * max, 2, false, true);
            // Labels longer than 3 characters take 5 px each from the chart. For example, "-12.34"
            // (6 characters) removes 15 px.
            int len = s.length() - 3;
            if (len > 0)
                graphWidth -= len * 5;

            if (graphWidth > 0)
                paintChart(g, w, h, max);
            else
                graphWidth = 0;

            g.setColor(getBackground());
            g.fillRect(graphWidth, 0, getWidth() - graphWidth, getHeight());
            // Draw the 'rule' on the right...
            int x1 = graphWidth + RULER_X_OFFSET;
            int ey1 = getHeight() - 2 * RULER_Y_OFFSET;
            int x2 = 13;

            // Background:
            g.setColor(baseColor);
            g.fillRect(x1, RULER_Y_OFFSET, x2, ey1);
            // Prop, value
            for (int ii = 0; ii < ey1 / (showMinus ? 2 : 1); ii++) {
                g.setColor(new Color(fillColorPosR, fillColorPosG,
                        fillColorPosB, 1 - ii
                                / (float) (ey1 / (showMinus ? 2 : 1))));
                g.fillRect(x1, ii + RULER_Y_OFFSET, x2, 1);
            }
            if (showMinus) {
                for (int ii = 0; ii < ey1 / 2; ii++) {
                    g.setColor(new Color(fillColorNegR, fillColorNegG,
                            fillColorNegB, ii / (float) (ey1 / 2)));
                    g.fillRect(x1, ii + RULER_Y_OFFSET + ey1 / 2, x2, 1);
                }
            }
            g.setColor(Color.BLACK);
            g.drawRect(x1, RULER_Y_OFFSET, x2, ey1 - 1);

            g.setFont(new Font("Courier", Font.BOLD, 10));

            // Ticks step by max/4, or max/2 with negatives. For max 8 the labels are 8, 6, 4, 2,
            // then 0. With negatives they are 8, 4, 0, -4, then -8.
            for (int ii = 0; ii < 4; ii++) {
                g.drawLine(x1 + x2 - 2, ii * (ey1 / 4) + RULER_Y_OFFSET, x1 + x2 + 2,
                        ii * (ey1 / 4) + RULER_Y_OFFSET);
                if (ii == 0)
                    s = GarverenGUIUtils.printDouble(max, 2, false, true);
                else
                    s = GarverenGUIUtils.printDouble(max
                            - ii * (max / (showMinus ? 2 : 4)), 2, false, true);
                g.drawString(s, x1 + x2 + 3, ii
                        * (ey1 / 4) + 4 + RULER_Y_OFFSET);
            }
            // Last line and zero or -max
            g.drawLine(x1 + x2 - 2, ey1 - 1 + RULER_Y_OFFSET, x1 + x2 + 2, ey1
					- 1 + RULER_Y_OFFSET);
            g.drawString(showMinus ? GarverenGUIUtils.printDouble(-max, 2, false,
                            true) : "0", x1 + x2 + 3, ey1 + 3 + RULER_Y_OFFSET);
        } catch (Exception ex) {
            new GarverenGUIError(ex);
        }
    }

    /**
     * Set the max value of a cell in the table to the given value. By default
     * (i.e. without this method being given any value) the chart will use the
     * max value found (the maximal absolute value in fact).
     * 
     * @param fmv the lower bound for the max value of the chart
     */
    public void setForcedMaxValue(float fmv) {
        forcedMaxValue = fmv;
    }

    /**
     * Get the forced max value of a cell in the table.
     */
    public float getForcedMaxValue() {
        return forcedMaxValue;
    }

    /**
     * Compute the number of rows in the table. Discrete nodes have as many
     * rows as states, while utility nodes only hold 1.
     */
    public int computeHeight() throws ExceptionGarveren {
        int h = -1;
        if (guiNode.getAPINode() instanceof COM.garveren.HAPI.UtilityNode) {
            COM.garveren.HAPI.UtilityNode utNode = (COM.garveren.HAPI.UtilityNode) guiNode
                    .getAPINode();
            if (utNode != null)
                h = 1;
            else
                return -1;
        } else {
            COM.garveren.HAPI.DiscreteNode dnode = (COM.garveren.HAPI.DiscreteNode) guiNode
                    .getAPINode();
            if (dnode == null)
                return -1;
            h = dnode.getNumberOfStates();
        }
        return h;
    }

    /**
     * Compute the number of columns in the table: the size of the table,
     * divided by the number of states for discrete nodes.
     */
    public int computeWidth() throws ExceptionGarveren {
        COM.garveren.HAPI.Node n = guiNode.getAPINode();
        if (n == null)
            return -1;
        int as1 = 1;
        if (n instanceof COM.garveren.HAPI.DiscreteNode)
            as1 = ((COM.garveren.HAPI.DiscreteNode) n).getNumberOfStates();
        return (n.getTable().getSize() / as1);
    }

    /**
     * Paint all the cells of the table.
     * 
     * w and h is the horizontal/vertical number of cells in the table, while
     * max is the maximal absolute value found.
     * 
     * @param g
     *            the graphics to paint on
     * @param w
     *            the number of columns
     * @param h
     *            the number of rows
     * @param max
     *            the maximal absolute value
     */
    public void paintChart(Graphics2D g, int w, int h, float max) {

        // Scales so each cell is one unit square. The inverse scale at the end restores the
        // transform for the ruler, so the two must stay paired.
        g.scale(graphWidth / (double) w, (double) getHeight() / h);
        g.setColor(baseColor); // background of the cells
        g.fillRect(0, 0, w, h);

        Color fill, specialFill = errorColor;
        float d;

        for (int y = 0; y < h; y++) {
            float sum = 0.0f;
            for (int x = 0; x < w; x++) {
                d = getValue(x, y);
                // Color rejects alpha outside 0..1, so any value whose |d|/max exceeds 1 is drawn
                // in the error color instead.
                if (d >= 0)
                    if (d / max <= 1)
                        fill = new Color(fillColorPosR, fillColorPosG,
                                fillColorPosB, d / max);
                    else
                        fill = specialFill;
                else {
                    if (Math.abs(d / max) <= 1)
                        fill = new Color(fillColorNegR, fillColorNegG,
                                fillColorNegB, Math.abs(d / max));
                    else
                        fill = specialFill;
                }
                g.setColor(fill);
                g.fillRect(x, y, 1, 1);
            }
        }

        Stroke s = g.getStroke();
        if (canPaintGrid(w)) {

            // A zero-width stroke draws the thinnest line whatever the scale.
            g.setStroke(thinStroke);
            g.setColor(Color.BLACK);
            int x = 0;
            int y = 0;

            for (int ii = 1; ii < w; ii++) {
                x++;
                g.drawLine(x, 0, x, h);
            }

            for (int ii = 1; ii < h; ii++) {
                y++;
                g.drawLine(0, y, w, y);
            }

            g.setStroke(s);
        }

        g.scale(w / (double) graphWidth, (double) h / getHeight());

    }

    /**
     * Check that we can paint the grid with clarity (this is very crude as it
     * requires 2 pixels width of each column).
     * 
     * @return true if we can paint the grid with clarity
     */
    private boolean canPaintGrid(int w) {
        // Each column needs at least 2 pixels for grid lines to be drawn.
        if (w * 2 > graphWidth)
            return false;
        else
            return true;
    }

    /**
     * Get the value of the given row and column in the GUI table.
     * 
     * @param argx
     *            the column
     * @param argy
     *            the row
     * @return The value
     */
    abstract public float getValue(int argx, int argy);

    /**
     * Override to specify the condition under which the actual table should be
     * painted.
     */
    abstract public boolean shouldPaint();

    /**
     * Same mapping as clicks. Over the ruler, null suppresses the tooltip.
     */
    public String getToolTipText(MouseEvent evt) {
        if (evt.getX() >= graphWidth)
            return null;
        try {
            int nCols = computeWidth();
            int nRows = computeHeight();
            double xratio = nCols / (double) graphWidth;
            double yratio = nRows / (double) getHeight();
            int x = (int) (evt.getX() * xratio);
            int y = (int) (evt.getY() * yratio);
            return "" + getValue(x, y);
        } catch (Exception ex) {
            return "error";
        }
    }

    public interface ClickListener {
        public void clicked(int row, int col);
    }
}
