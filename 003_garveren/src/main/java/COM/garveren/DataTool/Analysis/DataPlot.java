package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A plotting panel displays one or more column sets.
 *
 */
class DataPlot extends JPanel {
    public static final String ROW_ID = "Row Id";
    /**
     * @return the cX
     */
    public IPlotColumn getcX() {
        return cX;
    }

    /**
     * @param cX the cX to set
     */
    public void setcX(IPlotColumn cX) {
        this.cX = cX;
    }

    /**
     * @return the cYCols
     */
    public List<IPlotColumn> getcYCols() {
        return cYCols;
    }

    /**
     * @param cYCols the cYCols to set
     */
    public void setcYCols(List<IPlotColumn> cYCols) {
        this.cYCols = cYCols;
    }

    /**
     * @return the cColor
     */
    public IPlotColumn getcColor() {
        return cColor;
    }

    /**
     * @param cColor the cColor to set
     */
    public void setcColor(IPlotColumn cColor) {
        this.cColor = cColor;
    }

    /**
     * @return the cSequence
     */
    public SequenceDescription getcSequence() {
        return cSequence;
    }

    /**
     * @param cSequence the cSequence to set
     */
    public void setcSequence(SequenceDescription cSequence) {
        this.cSequence = cSequence;
    }

    /** column specifying the X axis. */
    private IPlotColumn cX = null;
    /** column specifying the Y axis. */
    private List<IPlotColumn> cYCols;
    /** column specifying a color axis. */
    private IPlotColumn cColor = null;
    /** The total amount (un-sequenced) cases in the data. */
    private final long totalAmountOfCasesInData;
    /** The default plot color. */
    private final Color defaultColor = new Color(0.0f, 0.5f, 0.0f, 0.5f);
    /** The plot color for missing cases. */
    private final Color missingColor = new Color(0.0f, 0.0f, 1.0f, 0.5f);

    /** Controls the sequence to show for the plot. */
    private SequenceDescription cSequence = null;
    private BufferedImage plotImage;
    private ImageIcon imageIcon;
    private boolean drawLegend = true;

    public DataPlot(long totalAmountOfCasesInData) {
        // A 1x1 grid lets the single label fill the panel, and rebuild sizes the image to the
        // panel.
        super(new GridLayout(1, 1));

        imageIcon = new ImageIcon();
        this.add(new JLabel(imageIcon));

        cSequence = null;
        this.totalAmountOfCasesInData = totalAmountOfCasesInData;

        addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
            }

            @Override
            public void mousePressed(MouseEvent e) {
            }

            @Override
            public void mouseReleased(MouseEvent e) {
            }

            @Override
            public void mouseEntered(MouseEvent e) {
            }

            @Override
            public void mouseExited(MouseEvent e) {
            }
        });
    }

    //<editor-fold defaultstate="collapsed" desc="Private types.">
    private class PlotSettings {
        double x_min;
        double x_max;
        double y_min;
        double y_max;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Computation of plot values. ">
    /**
     *
     * @param values values to plot.
     * @return a double array containing minimum value and maximum value.
     */
    private static double[] getGlobalMinMaxPair(List<IPlotColumn> values) {
        // The list must not be null; null entries in it are skipped.
        assert values != null;

        // The pair starts inverted so the first real value replaces both ends. If the list is
        // empty or holds only nulls, the pair stays {MAX_VALUE, -MAX_VALUE}.
        double[] scale = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE};
        for (IPlotColumn value : values) {
            if (value != null) {
                scale[0] = Math.min(scale[0], value.getLowestValue());
                scale[1] = Math.max(scale[1], value.getHighestValue());
            }
        }
        return scale;
    }

    public static double getGlobalScalar(double size, double min, double max, double min2) {
        return (size - min) / (min2 - max);
    }

    public static double getGlobalTranslate(double pos, double min, double max) {
        return (pos - min) / (max - min);
    }
//</editor-fold>

    public void setDrawLegend(boolean drawLegend) {
        this.drawLegend = drawLegend;
    }

    public boolean getDrawLegend() {
        return drawLegend;
    }

    //<editor-fold defaultstate="collapsed" desc="Public interface - Behavior.">
    /**
     * Assigns a fixed one from the list of available yColors pr yColumn.
     * @param yCols the Y columns to fix the colors for.
     */
    public void populateFixedYColors(List<IPlotColumn> yCols) {
        int i = 0;
        for (IPlotColumn c : yCols) {
            // Colours cycle through indices 1..64, so the 65th column reuses index 1.
            c.setColor(AnalysisPanel.getColorFromIndex((i++ % 64) + 1));
            assert c.getColor() != null : "c.color is set after";
        }
    }

    @Override
    public void validate() {
        super.validate();
        // Every validate redraws the image at the current panel size, so resizing the panel
        // redraws the plot.
        rebuild();
    }

    public void initializeYCols() {
        // remove anything produced previously.
        if (cYCols == null) {
            cYCols = new ArrayList<IPlotColumn>();
        } else {
            cYCols.clear();
        }
    }

    /**
     * Sets a column.
     * @param column the column to set.
     * @param arity the arity of the column, i.e. the index of the column.
     */
    protected void setColumn(final IPlotColumn column, int arity) {
        // Arity 0 sets X, 1 appends a Y column, and 2 sets the colour column; any other arity is
        // ignored without a redraw. Arity 1 needs initializeYCols first, because cYCols starts out
        // null.
        assert arity >= 0 : "do not rebuild with index < 0";
        switch (arity) {
            case 0:
                this.cX = column;
                break;
            case 1:
                assert column != null;
                cYCols.add(column);
                break;
            case 2:
                this.cColor = column;
                break;
            default:
                return;
        }
        rebuild();
        validate();
        repaint();
    }

    /**
     * Defaults to 'all data'.
     * @param sequence the sequence to show, or null for all data.
     */
    protected void setSequence(SequenceDescription sequence) {
        if (sequence == null) {
            // A null sequence means every row from 0 to totalAmountOfCasesInData - 1.
            sequence = new SequenceDescription("all data", 0, totalAmountOfCasesInData - 1);
        }
        this.cSequence = sequence;
        rebuild();
        validate();
        repaint();
    }

    protected void setXMax(int xmax) {
        rebuild();
        validate();
        repaint();
    }
//</editor-fold>

    private int getFirstRowToPlot() {
        return cSequence != null ? (int) cSequence.first : 0;
    }

    private long getLastRowToPlot() {
        // Without a sequence, the last row is the final case in the data.
        return cSequence != null ? cSequence.length() - 1 : totalAmountOfCasesInData - 1;
    }

    private int getRelativeSequenceIndex(int rowid) {
        return rowid;
    }

    //<editor-fold defaultstate="collapsed" desc="Utility methods.">
    public static int[] getColumn(DataSet ds, int i) throws ExceptionGarveren {
        long rows = ds.getNumberOfRows();
        int[] data = new int[(int) rows];

        for (int row = 0; row < rows; row++) {
            // Each item must parse as an int, or Integer.valueOf throws NumberFormatException. The
            // row count is cast to int.
            int vid = Integer.valueOf(ds.getDataItem(row, i));
            data[row] = vid;
        }
        return data;
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Main methods.">
    private void rebuild() {
        final Dimension size = getSize();
        IPlotColumn xToPlot = cX;
        List<IPlotColumn> yToPlot = cYCols;
        boolean projected = false;

        //<editor-fold defaultstate="collapsed" desc="Clone lists if row id constraint justifies this.">
        //
        if (cYCols != null && cX != null
                && cX.isRowId() // only if row id data is shown.
                && cSequence != null) // sequence exists.
        {
            try {
                // When X shows row ids and a sequence is set, X and every Y column are replaced by
                // their projections onto the sequence. cX and cYCols stay unchanged. A failure is
                // logged and rethrown unchecked, which ends this rebuild.
                xToPlot = cX.getSequenceProjection(cSequence);
                yToPlot = new ArrayList<IPlotColumn>();
                for (IPlotColumn c : cYCols) {
                    yToPlot.add(c.getSequenceProjection(cSequence));
                }
                projected = true;
            } catch (ExceptionGarveren ex) {
                d.log("ExceptionGarveren when cloning Column!");
                d.log(ex.getMessage());
                throw new RuntimeException(ex);
            }
        }
        //</editor-fold>

        // Precompute margins and plot sizes.
        int hmargin = 50;
        int vmargin = 50;
        int wplot = size.width - 2 * hmargin;
        int hplot = size.height - 2 * vmargin;

        // Nothing is drawn, and the previous image stays in the icon, when the panel is no larger
        // than both margins together, e.g. a width of 100 or less.
        if (!(wplot <= 0 || hplot <= 0)) {

            // Paint data on image target.
            plotImage = new BufferedImage(size.width, size.height,
                    BufferedImage.TYPE_INT_RGB);
            imageIcon.setImage(plotImage);
            final Graphics2D g2d =
                    (Graphics2D) plotImage.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);

            // TYPE_INT_RGB has no alpha, so this white fill is the background that the
            // half-transparent plot colours blend onto.
            g2d.setColor(Color.WHITE);
            g2d.fillRect(0, 0, size.width, size.height);


            Color origColor = g2d.getColor();
            Stroke origStroke = g2d.getStroke();

            if (yToPlot != null && yToPlot.size() > 0) {
                //<editor-fold defaultstate="collapsed" desc="Execute drawing logic.">
                //
                /*
                 * Uses globalX min/max and global Y min/max to compute axis
                 * labels.
                 * Uses globalY min/max to transform data to plot coordinates.
                 */

                IPlotColumn crow = xToPlot;
                List<IPlotColumn> cy = yToPlot;

                // The same pair serves as the Y range for scaling and as the range of the vertical
                // axis labels.
                double[] globalXMinMax = getGlobalMinMaxPair(yToPlot);
                double[] globalYMinMax = globalXMinMax;

                for (final IPlotColumn c : cy) {

                    Color ourDefaultColornify = c.getColor();
                    assert ourDefaultColornify != null;

                    // Previous plot point, used when connecting the dots.
                    int prevY = 0;
                    int prevX = 0;

                    // Execute drawing.
                    int i = 0;
                    int first = projected ? 0 : getFirstRowToPlot();
                    long last = first + getLastRowToPlot();

                    double min_y = c.getLowestValue();
                    double max_y = c.getHighestValue();

                    // Range over all Y columns, so every column is scaled against the same span.
                    double scaleYMinMax = (globalYMinMax[1] - globalYMinMax[0]);
                    // Use a unit range when all values are equal.
                    scaleYMinMax = scaleYMinMax == 0 ? 1 : scaleYMinMax;

                    assert scaleYMinMax != 0 : "Division by zero";
                    // scale2 is the share of the global Y span this column's own range covers, and
                    // offset is where its minimum sits within that span. Example: a column
                    // spanning 5..10 in a global span of 0..20 gives scale2 0.25 and offset 0.25.
                    double scale2 = (max_y - min_y) / scaleYMinMax;
                    double offset = (min_y - globalYMinMax[0]) / scaleYMinMax;

                    int cx[] = new int[(int) last + 1];
                    int cy2[] = new int[(int) last + 1];
                    for (i = first; i <= last; i++) {
                        // Compute interval length.
                        int barHeight = 1,
                                barWidth = 1,
                                top = -1,
                                left = -1;

                        // Grap Y.
                        if (c != null && !c.isMissing(i)) {
                            // Height in pixels above the plot's lower edge after mapping onto the
                            // shared Y span. Example: scale2 0.25, offset 0.25, plot point 0.8,
                            // hplot 300 gives (0.2 + 0.25) * 300 = 135.
                            top = (int) ((c.getPlotPoint(i) * scale2 + offset) * hplot);
                            if (c.isInterval() || c.isLabelled()) {
                                barHeight = (int) (c.getPlotPointWidth(i) * hplot);
                                if (barHeight < 2) {
                                    barHeight = 2;
                                }
                            }
                        }

                        // Grap X.
                        if (crow != null && !crow.isMissing(i)) {
                            int row = i;
                            left = (int) (crow.getPlotPoint(row) * wplot);
                            if (crow.isInterval() || crow.isLabelled()) {
                                barWidth = (int) (crow.getPlotPointWidth(row) * wplot);
                                if (barWidth < 2) {
                                    barWidth = 2;
                                }
                            }
                        }

                        // A missing coordinate is moved half a margin past the far edge of the
                        // plot, so missing cases still show outside the axes. Example: wplot 500
                        // and hmargin 50 give 525, which becomes 575 after the margin is added.
                        if (left == -1) {
                            left = wplot + hmargin / 2;
                        }
                        if (top == -1) {
                            top = hplot + vmargin / 2;
                        }

                        Color objectColor = ourDefaultColornify;

                        // Check for color column.
                        if (cColor != null && cy.size() == 1) {
                            if (cColor.isMissing(i)) {
                                objectColor = missingColor;
                            } else {
                                // The colour moves from green at plot point 0 to red at the
                                // column's maximum plot point. Example: a ratio of 0.25 gives red
                                // 0.25 and green 0.75. The ratio must stay within 0..1, or the
                                // Color constructor throws IllegalArgumentException.
                                float fA2Mix = (float) (cColor.getPlotPoint(i) / cColor.getMaxPlotPoint());
                                float newRed = 1f * fA2Mix + 0f * (1 - fA2Mix);
                                float newGreen = 0f * fA2Mix + 1f * (1 - fA2Mix);
                                float newBlue = 0f * fA2Mix + 0f * (1 - fA2Mix);
                                objectColor = new Color(newRed, newGreen, newBlue, .5f);
                            }
                        }

                        // Convert to image coordinates.
                        left += hmargin;
                        // Plot coordinates grow upward from the bottom margin while image rows
                        // grow downward, so the bar's upper edge is the height minus top, margin
                        // and bar height. Example: height 400, top 100, vmargin 50, barHeight 3
                        // gives row 247.
                        top = size.height - (top + vmargin + barHeight);
                        if (barWidth < 3) {
                            barWidth = 3;
                        }
                        if (barHeight < 3) {
                            barHeight = 3;
                        }
                        // Paste the shape in the image.
                        if (barHeight > 3 && barWidth > 3) {
                            addFillRect(left, top, barWidth,
                                    barHeight, objectColor);
                        } else {

                            g2d.setColor(objectColor);
                            g2d.fillRect(left, top, barWidth, barHeight);
                            if (getRelativeSequenceIndex(i - first) > 0) {
                                // A line is drawn only when both coordinates exist for this row
                                // and the previous one; prevX and prevY hold the previous row's
                                // image position.
                                boolean connectDots =
                                        crow != null && c != null &&
                                        crow.doConnectDots() &&
                                        !c.isMissing(i) && !crow.isMissing(i) &&
                                        !c.isMissing(i - 1) && !crow.isMissing(i - 1);
                                if (connectDots) {
                                    cx[i] = left;
                                    cy2[i] = top;

                                    // The column stroke is used only for this line, and the old
                                    // one is restored so later fills and axes keep the default
                                    // stroke.
                                    Stroke oldStroke = g2d.getStroke();
                                    Stroke toUseStroke = c.getStroke();
                                    if (toUseStroke != null) {
                                        g2d.setStroke(toUseStroke);
                                    }
                                    g2d.draw(new Line2D.Double(left, top, prevX, prevY));
                                    g2d.setStroke(oldStroke);
                                }
                            }
                        }
                        // Set for every row, including missing ones. Because connectDots needs row
                        // i - 1 present, a line never ends at a moved missing position.
                        prevX = left;
                        prevY = top;


                    }
                }  // for each cy.

                // Must run after every column is processed, so each colour's merged area is filled
                // exactly once. It also empties the map for the next rebuild.
                applyFill(g2d);

                //</editor-fold>
                //
                g2d.setColor(origColor);
                g2d.setStroke(origStroke);

                //<editor-fold defaultstate="collapsed" desc="Draws the axes.">
                //
                {
                    int left = hmargin;
                    int bottom = vmargin;

                    g2d.setColor(Color.BLACK);
                    g2d.drawLine(left, size.height - bottom,
                            left + wplot, size.height - bottom);
                    g2d.drawLine(left, size.height - bottom - hplot,
                            left, size.height - bottom);
                }
                //</editor-fold>
                //
                Shape origClip = g2d.getClip();
                // Eleven labels split the range into ten equal steps, with label 0 at the top.
                AxisLabels labels = AxisLabels.getGlobalAxisLabels(globalXMinMax, 11);
                if (cy != null && cy.size() > 0) {
                    for (int i = 0; i < labels.axisLabels.length; i++) {
                        Object l = labels.axisLabels[i];
                        double p = labels.axisLabelPosition[i];
                        String ls = null;
                        if (l instanceof Double) {
                            double val = Double.valueOf((Double) l);
                            // Both AnalysisPanel.INFINITY and the Java infinities print as "inf"
                            // or "-inf".
                            if (val == AnalysisPanel.INFINITY || val == Double.POSITIVE_INFINITY) {
                                ls = "inf";
                            } else if (val == -AnalysisPanel.INFINITY ||
                                    val == Double.NEGATIVE_INFINITY) {
                                ls = "-inf";
                            } else {
                                ls = l.toString();
                            }
                        } else if (l instanceof String) {
                            ls = (String) l;
                        } else {
                        // null label.

                        }

                        int x = 0;
                        // Labels sit at fraction p of the plot height above the bottom margin.
                        // Example: p 0.5, height 400, vmargin 50 and hplot 300 give row 200.
                        int y = size.height - vmargin - (int) (p * hplot);

                        // create user clip for string, so that any stuff falling outside of it is not drawn.
                        // The coordinates for this region are relative to the Graphics object y-coordinates.
                        Rectangle clip = new Rectangle(x, y - vmargin + 5, hmargin - 5, vmargin);

                        // Paint the label and the match area ('clip').
                        g2d.setClip((int) clip.getX(), (int) clip.getY(),
                                (int) clip.getWidth(), (int) clip.getHeight());
                        g2d.setColor(Color.BLACK);
                        g2d.drawString(ls, x, y + 5);
                        // The clip is restored before the tick, which lies at hmargin, outside the
                        // label clip.
                        g2d.setClip(origClip);
                        g2d.drawLine(hmargin, y, hmargin + 5, y);
                    }
                }

                if (crow != null) {
                    for (int i = 0; i < crow.getAxisLabels().length; i++) {
                        Object l = crow.getAxisLabels()[i];
                        double p = crow.getAxisLabelPositions()[i];
                        String ls = null;
                        if (l instanceof Double) {
                            double val = Double.valueOf((Double) l);
                            if (val == AnalysisPanel.INFINITY || val == Double.POSITIVE_INFINITY) {
                                ls = "inf";
                            } else if (val == -AnalysisPanel.INFINITY ||
                                    val == Double.NEGATIVE_INFINITY) {
                                ls = "-inf";
                            } else {
                                ls = l.toString();
                            }
                        } else if (l instanceof Integer) {
                            ls = l.toString();
                        } else if (l instanceof String) {
                            ls = (String) l;
                        } else {
                        // null label.

                        }
                        // Every X axis label must be a Double, Integer or String.
                        assert ls != null : "s has a value";

                        int x = hmargin + (int) (p * wplot);
                        int y = size.height - vmargin;

                        // Paint the rotated label and its tick.
                        g2d.setColor(Color.BLACK);
                        AffineTransform origTransform = g2d.getTransform();
                        // The label is rotated by 1 radian about a point 5 pixels left of and 10
                        // below the tick, so the text slants down and to the right under the axis.
                        // The transform is restored before the tick is drawn.
                        g2d.translate(x - 5, y + 10);
                        g2d.rotate(1.0);
                        g2d.drawString(ls, 0, 0);
                        g2d.setTransform(origTransform);
                        g2d.drawLine(x, size.height - vmargin, x, size.height - vmargin - 5);

                    }
                }

                // Draws the Legend.
                if (drawLegend) {
                    Legend l = new Legend(
                            cy,
                            g2d.getFontMetrics(),
                            2, 6);
                    // The legend sits at the top right, 5 pixels in from the right edge, with its
                    // first baseline 20 pixels from the top.
                    l.draw(g2d, size.width - l.getXSize() - 5, 20);

                }
            }
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Private helper types.">
    private static class AxisLabels {

        public double[] axisLabelPosition;
        public Object[] axisLabels;

        public static AxisLabels getGlobalAxisLabels(double[] MinMaxPair, int count) {
            AxisLabels labels = new AxisLabels();
            labels.axisLabels = new Object[count];
            labels.axisLabelPosition = new double[count];

            for (int i = 0; i < count; i++) {
                // Example: pair {0, 20} with count 11 gives label 0 = 20 at position 1.0, label 5
                // = 10 at 0.5, and label 10 = 0 at 0.0. With count 1 the division by count - 1
                // yields NaN.
                labels.axisLabels[i] = new Double((MinMaxPair[1] - MinMaxPair[0]) * ((count - 1 - i) /
                        ((double) (count - 1))) +
                        MinMaxPair[0]);
                labels.axisLabelPosition[i] = ((count - 1 - i) / ((double) (count - 1)));

            }
            return labels;
        }
    }
    /**
     * Filled only by addFillRect and drained only by applyFill.
     */
    private HashMap<Color, Area> fill = new HashMap<Color, Area>();

    /**
     * Rectangles are merged per colour so overlapping half-transparent bars of one colour are
     * painted once and do not darken where they overlap.
     */
    private void addFillRect(int x, int y, int lph, int lpw, Color objectColor) {
        Rectangle rect = new Rectangle(x, y, lph, lpw);
        Area areMap = fill.get(objectColor);
        if (areMap == null) {
            areMap = new Area(rect);
            fill.put(objectColor, areMap);
        }
        areMap.add(new Area(rect));
    }

    private void applyFill(final Graphics2D g2d) {
        // apply Fill and draw it now.
        for (final Map.Entry<Color, Area> area : fill.entrySet()) {
            Color oc = area.getKey();
            Area ar = area.getValue();
            g2d.setColor(oc);
            g2d.fill(ar);
        }
        fill.clear();
    }

    /**
     * A class that paints a legend specifying the color and names of columns
     * in a plot view.
     *
     */
    static class Legend {

        private int ysize;
        private int xsize;
        private int linespacing;
        private int sidespacing;
        private List<IPlotColumn> columns;
        private FontMetrics fontmetrics;
        private int lineheight;
        private static final int COLOR_SZ = 5;

        /**
         * Constructor. Computes the proper x and y size of the legend from the specified
         * column names and the x and y spacing. 
         * @param columns The column information.
         * @param fontmetrics The font metrics used to compute the legend size.
         * @param spacing The space between all items in the legend.
         * @param sidespacing The space between the items in the legen and the sides.
         */
        public Legend(List<IPlotColumn> columns,
                FontMetrics fontmetrics,
                int spacing,
                int sidespacing) {
            this.columns = columns;
            this.fontmetrics = fontmetrics;
            this.linespacing = spacing;
            this.sidespacing = sidespacing;
            int[] size = resolveSize(this.columns, this.fontmetrics, this.linespacing, this.sidespacing);
            xsize = size[0];
            ysize = size[1];
            lineheight = fontmetrics.getHeight();
        }

        /**
         * Computes the proper x and y size of the legend from the specified
         * column names and the x and y spacing. 
         * @param columns The column information.
         * @param fontmetrics The font metrics used to compute the legend size.
         * @param spacing The space between all items in the legend.
         * @param sidespacing The space between the items in the legen and the sides.
         */
        public static int[] resolveSize(List<IPlotColumn> columns,
                FontMetrics fontmetrics,
                int spacing,
                int sidespacing) {
            // iterate columns and compute the appropriate size.
            int[] res = new int[2];
            int xmax = 0;
            for (IPlotColumn column : columns) {
                int vxsize = fontmetrics.stringWidth(column.getName());
                xmax = Math.max(xmax, vxsize);
            }
            // Width is the widest name plus the colour swatch and two side spacings; height is one
            // line height plus spacing per column. Example: widest name 80 and sidespacing 6 give
            // 80 + 5 + 12 = 97.
            res[0] = xmax + COLOR_SZ + 2 * sidespacing;
            res[1] = columns.size() * (fontmetrics.getHeight() + spacing);
            return res;
        }

        //<editor-fold defaultstate="collapsed" desc="Accessors.">
        public int getXSize() {
            return xsize;
        }

        public int getYSize() {
            return ysize;
        }
        //</editor-fold>

        //<editor-fold defaultstate="collapsed" desc="Application behavior.">
        /**
         * Draws the legend at the specified location.
         * @param g2d Graphics area to draw the legend onto.
         * @param x x coordinate of the top left of the legend.
         * @param y y coordinate of the top left of the legend.
         */
        public void draw(final Graphics2D g2d, int x, int y) {
            int i = 0;
            Color origc = g2d.getColor();
            Stroke orig = g2d.getStroke();
            for (IPlotColumn column : columns) {
                Color origColor = g2d.getColor();
                Stroke oldStroke = g2d.getStroke();
                Stroke toUseStroke = column.getStroke();
                g2d.setColor(column.getColor());
                if (toUseStroke != null) {
                    g2d.setStroke(toUseStroke);
                }
                // The sample line is 15 pixels long and ends at x, half a line above the text
                // baseline plus 4. Example: lineheight 14 and spacing 2 put row 0 at y - 4.
                g2d.drawLine(x - 15, y + i * (lineheight + linespacing) -
                        (lineheight + linespacing) / 2 + 4,
                        x - 15 + 15, y + i * (lineheight + linespacing) -
                        (lineheight + linespacing) / 2 + 4);
                g2d.setColor(origColor);
                g2d.setStroke(oldStroke);
                // Name baselines step down by one line height plus spacing per column and start
                // COLOR_SZ to the right of x.
                g2d.drawString(column.getName(),
                        x + COLOR_SZ,
                        y + i * (lineheight + linespacing));
                i++;
            }
            g2d.setColor(origc);
            g2d.setStroke(orig);
        }
        //</editor-fold>
    }
//</editor-fold>
}
