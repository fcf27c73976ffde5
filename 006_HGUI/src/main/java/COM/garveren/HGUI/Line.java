/*
 * Holds one curve for a sensitivity plot: title, color, state, a list of points and an optional
 * marked point. Coordinates are stored as integers scaled by 10000, so four decimals are kept and
 * the point getters divide back. The coefficients alfa, beta, gama and delta define a quotient
 * whose slope calculateSensitivityValue gives. Upper and lower bound lines can be linked to it.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.util.Vector;

class Line {

    String title;
    Object state;
    Color color;
    Vector<Item> items;
    Item point;
    boolean isSensitivityFunction = true;

    double alfa; //slope
    double gama; //slope
    double beta; //intercept
    double delta; //intercept

    double sensitivityValue;
    Line upperBound = null;
    Line lowerBound = null;

    public Line(String title, Color color) {
        this.title = title;
        this.color = color;
        items = new Vector<Item>();
        point = null;
    }

    public void addItem(Double x, Double y) {
        // Scaling truncates toward zero: 0.12345 is stored as 1234 and reads back as 0.1234.
        int first = (int) (x.doubleValue() * 10000);
        int second = (int) (y.doubleValue() * 10000);
        items.addElement(new Item(first, second));
    }

    public void addPoint(Double x, Double y) {
        int first = (int) (x.doubleValue() * 10000);
        int second = (int) (y.doubleValue() * 10000);
        point = new Item(first, second);
    }

    public Double getPointX() {
        if (point == null)
            return null;
        // The stored integer is divided by 10000 to undo the scaling in addPoint.
        return new Double(point.getX()) / 10000;
    }

    public Double getPointY() {
        if (point == null)
            return null;
        return new Double(point.getY()) / 10000;
    }

    public void setState(Object state) {
        this.state = state;
    }

    public Object getState() {
        return this.state;
    }

    public void setAlfa(double alfa) {
        this.alfa = alfa;
    }

    public double getAlfa() {
        return this.alfa;
    }

    public void setBeta(double beta) {
        this.beta = beta;
    }

    public double getBeta() {
        return this.beta;
    }

    public void setGama(double gama) {
        this.gama = gama;
    }

    public double getGama() {
        return this.gama;
    }

    public void setDelta(double delta) {
        this.delta = delta;
    }

    public double getDelta() {
        return this.delta;
    }

    public double calculateSensitivityValue(double p) {

        // Derivative of (alfa*p + beta)/(gama*p + delta) at p, cached for getSensitivityValue. For
        // alfa=1, beta=0, gama=1, delta=1 and p=1 it is 1/4 = 0.25; a zero denominator yields an
        // infinite or NaN double.
        sensitivityValue = (alfa * delta - beta * gama) /
                ((gama * p + delta) * (gama * p + delta));
        return sensitivityValue;
    }

    public double getSensitivityValue() {
        return this.sensitivityValue;
    }

    public void setIsSensitivityFunction(boolean b) {
        this.isSensitivityFunction = b;
    }

    public boolean isSensitivityFunction() {
        return this.isSensitivityFunction;
    }

    public void setUpperBound(Line upperBound) {
        this.upperBound = upperBound;
    }

    public void setLowerBound(Line lowerBound) {
        this.lowerBound = lowerBound;
    }

    public Line getUpperBound() {
        return this.upperBound;
    }

    public Line getLowerBound() {
        return this.lowerBound;
    }
}
