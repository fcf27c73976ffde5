package COM.garveren.HGUI;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * Axis panel with ten ticks per axis. Layout fields are filled in setBounds, so paint needs
 * setBounds to have run first.
 */
public class Graph extends JPanel {
    private static final int vNumGap = 15;
    private static final int hNumGap = 22;
    private static final int padding = 10;

    public int top;        // edge of graph
    public int bottom;
    public int left;
    public int right;

    int     titleHeight;   // height of graph title
    int     labelWidth;    // width of y-labels

    FontMetrics fm;

    String  title;         // graph title
    public int    min;           // min value for graph
    public int    max;           // max value for the graph
    int     actualMax;     // max value of an item on graph
    int     hIncrement;
    int     vIncrement;

    /**
     * Doubles are stored as ints scaled by this factor, so 0.25 becomes 2500. Anything below
     * 0.0001 truncates to 0.
     */
    public final static int precision = 10000;  //used in values scale
    Vector<GraphItem> items;

    public Graph(String _title, int _min, int _max) {
        title = _title;
        min = _min;
        // The axis max is always 10000, the same as precision. The _max argument goes to
        // actualMax, which scales the tick labels.
        max = 10000;
        actualMax = _max;

        items = new Vector<>();
    }
    //overrides setBounds
    public void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);

        fm = getFontMetrics(getFont());

        titleHeight = fm.getHeight();
        labelWidth = Math.max(fm.stringWidth(new Integer(min).toString()),
                        fm.stringWidth(new Integer(max).toString())) + 2;

        top = padding + titleHeight;
        // The bottom edge keeps two paddings below the axis for the x labels.
        bottom = getSize().height-padding - padding;
        left = 32;
        right = getSize().width - padding;

        // predetermine increments
        // note, we want min and max labels so
        // we do this in incerements of 10
        hIncrement = (right-left)/10;
        // Integer division drops the remainder. Width 400 gives right 390 and span 358, so
        // hIncrement is 35.
        vIncrement = (bottom-top)/10;

        // Valuse slightly off -- make right/bottom pretty
        if(hIncrement * 10 < right - left){
            int dif = (right - left) - hIncrement * 10;
            right -= dif;
        }
        if(vIncrement * 10 < bottom - top){
            int dif = (bottom - top) - vIncrement * 10;
            bottom -= dif;
        }
    }

    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2D = (Graphics2D)g;

        BasicStroke thick = new BasicStroke(2.0f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL);
        Stroke oldStroke = g2D.getStroke();

        // The title is centred with these metrics, taken from the panel font rather than the bold
        // 12-point font set below.
        fm = getFontMetrics(getFont());

        g2D.setColor(Color.gray);
        g2D.setFont(new Font("sanserif", Font.BOLD, 12));
        g2D.drawString(title, (getSize().width-fm.stringWidth(title)) / 2, padding);

        //Draw the min label at the origin
        g2D.setFont(new Font("sanserif", Font.PLAIN, 10));
        // The min label sits at the origin, below and left of the axis corner.
        g2D.drawString(formatDouble(new Double(min)), left-hNumGap, bottom + vNumGap);

        g2D.setColor(Color.BLACK);
        g2D.setStroke(thick);
        // draw border
        g2D.drawLine(left, top, left, bottom);
        g2D.drawLine(left, bottom, right, bottom);

        //return to old stroke
        g2D.setStroke(oldStroke);

        int x = left;
        int y = bottom;
        Double dIncrement;
        Double aux = new Double(0);
        String parsedValue;

        g2D.setColor(Color.BLACK);
        // draw x/y labels
        for (int t = 0; t < 10; t++) {
          x += hIncrement;
          y -= vIncrement;

          dIncrement = new Double(actualMax);
          dIncrement = new Double(dIncrement.doubleValue()/10);
          aux = new Double(aux.doubleValue() + dIncrement.doubleValue());
          parsedValue = formatDouble(aux);

          // draw x labels
          g2D.setColor(Color.BLACK);
          g2D.drawLine(x, bottom+3, x, bottom-3);
          g2D.setColor(Color.gray);
          g2D.drawString(parsedValue, x - 7, bottom + vNumGap);

          // draw y labels
          g2D.setColor(Color.BLACK);
          g2D.drawLine(left-3, y, left +3, y);
          g2D.setColor(Color.gray);
          g2D.drawString(parsedValue, left-hNumGap, y + 5);
        }
    }

    /**
     * Always exactly one fraction digit, with default-locale grouping. For example, 1234.56 gives
     * "1,234.6" in an English locale.
     */
    private String formatDouble(Double d){
        DecimalFormat df = new DecimalFormat();
        df.setMinimumFractionDigits(1);
        df.setMaximumFractionDigits(1);
        return df.format(d);
    }

    public void setTitle(String _title) {
        title = _title;
    }

    // Add a bar to the bar graph
    public void addItem(String title, int itemValue, Color color) {
        items.addElement(new GraphItem(title,itemValue,color));
    }

    public void addItem(String title, int itemValue) {
        items.addElement(new GraphItem(title,itemValue,Color.black));
    }

    // remove a bar from the bar graph
    public void removeItem(String title) {
        for(int i=0; i < items.size(); i++) {
          if(items.elementAt(i).title.equals(title))
            items.removeElementAt(i--);
        }
    }

    //////////////////////////////////////////////////////////////////////
    // Represents a single data item (used for  datastore)
    //////////////////////////////////////////////////////////////////////
    public static class GraphItem {
        String title;
        int  value;
        Color color;

        public GraphItem(String _title, int _value, Color _color) {
          title = _title;
          value = _value;
          color = _color;
        }
    }

    public static class Line {
        String title;
        Object state;       //affected state
        Color color;       //line color
        Vector<Item> items;    //Line values
        Item point;
        /**
         * A line counts as a sensitivity function unless it is marked as a parameter interval.
         */
        boolean isSensitivityFunction = true;
        //sensitivity function parameters
        double alfa, gama, beta, delta, sensitivityValue;
        double importance; //for parameter interval

        /**
         * Interval bound lines stay null unless set.
         */
        Line upperBound = null;
        Line lowerBound = null;

        public Line(String _title, Color _color) {
            title = _title;
            color = _color;
            items = new Vector<>();
            point = null;
        }
        //add item to the line
        public void addItem(Double _x, Double _y) {
            // Both coordinates are scaled by precision and truncated toward zero, so 0.12345
            // becomes 1234.
            items.addElement(new Item((int)(_x.doubleValue() * precision),
                (int)(_y.doubleValue() * precision))
            );
        }
        //add node current point to the line
        public void addPoint(Double _x, Double _y) {
            point = new Item((int)(_x.doubleValue() * precision),
                (int)(_y.doubleValue() * precision)
            );
        }
        //get X coordinate of current node point
        public Double getPointX(){
            // Returns null until addPoint has been called; otherwise the scaling is undone.
            if(point == null)
                return null;
            return new Double(((double)point.getX())/precision);
        }
        //get Y coordinate of current node point
        public Double getPointY(){
            if(point == null)
                return null;
            return new Double(((double)point.getY())/precision);
        }

        public void setState(Object _state) {
            state = _state;
        }

        public Object getState() {
            return state;
        }
        //set sensitivity function parameter alfa
        public void setAlfa(double alfa) {
            this.alfa = alfa;
        }
        //get sensitivity function parameter alfa
        public double getAlfa() {
            return alfa;
        }
        //set sensitivity function parameter beta
        public void setBeta(double beta) {
            this.beta = beta;
        }

        //get sensitivity function parameter beta
        public double getBeta() {
           return beta;
        }
        //set sensitivity function parameter gama
        public void setGama(double gama) {
            this.gama = gama;
        }

        //get sensitivity function parameter gama
        public double getGama() {
            return gama;
        }
        //set sensitivity function parameter delta
        public void setDelta(double delta) {
            this.delta = delta;
        }

        //get sensitivity function parameter delta
        public double getDelta() {
            return delta;
        }
        //calculate sensitivity function value in point p
        public double calculateSensitivityValue(double p) {
            // This is the derivative of (alfa*p + beta)/(gama*p + delta) with respect to p. With
            // alfa 1, beta 0, gama 0 and delta 1 it gives 1. A zero denominator yields infinity or
            // NaN rather than an exception. The result is cached for getSensitivityValue, which
            // returns 0 until this has run.
            sensitivityValue = ((alfa*delta-beta*gama)/((gama*p + delta)*(gama*p + delta)));
            return sensitivityValue;
        }
        //get sensitivity function value
        public double getSensitivityValue() {
            return sensitivityValue;
        }
        //set parameter importance for parameter interval
        public void setParameterImportance(double imp) {
            importance = imp;
        }
        //get parameter importance for parameter interval
        public double getParameterImportance() {
            return importance;
        }
        //set as sensitivity function/parameter interval function
        public void setIsSensitivityFunction(boolean value){
            isSensitivityFunction = value;
        }
        //true if sensitivity function false if parameter interval
        public boolean isSensitivityFunction(){
            return isSensitivityFunction;
        }
        //Set interval upper bound function
        public void setUpperBound(Line line){
            upperBound = line;
        }
        //Set interval lower bound function
        public void setLowerBound(Line line){
            lowerBound = line;
        }
        //Get interval upper bound function
        public Line getUpperBound(){
            return upperBound;
        }
        //Get interval lower bound function
        public Line getLowerBound(){
            return lowerBound;
        }
    }

    public static class Item{
        String title;
        int x,y;
        Color color;
        public Item(String s, int x, int y, Color c) {
            title = s;
            this.x = x;
            this.y = y;
            this.color = c;
        }
        /**
         * An item without a title gets an empty title and black colour.
         */
        public Item(int x, int y){
            title = "";
            this.x = x;
            this.y = y;
            this.color = Color.BLACK;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }
}
