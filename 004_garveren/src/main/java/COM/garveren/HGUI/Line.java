/*
 * Holds one curve for a graph: its title, colour, an optional state, its plotted points, an
 * optional marked point, the coefficients of a sensitivity function and, for interval-analysis
 * lines, an importance and links to an upper and a lower bound line. Coordinates are kept as Items
 * holding each value times 10000, cut to an int.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.util.Vector;
import COM.garveren.HGUI.Graph.Item;

class Line {

	String title;
	Object state;
	Color color;
	Vector<Item> items;
	/**
	 * Null until addPoint is called; the getPoint methods then return null.
	 */
	Item point;

	// those variables are used only for original sensitivity function
	boolean isSensitivityFunction = true;
	double alfa;
	double gama;
	double beta;
	double delta;
	double sensitivityValue;

	// those variables are used only for additional lines of intervalAnalysis
	double importance;
	Line upperBound = null;
	Line lowerBound = null;


    public Line(String title, Color color){
		this.title = title;
		this.color = color;
		items = new Vector<Item>();
		point = null;
    }

    /**
     * Each value is multiplied by 10000 and cut toward zero, so x 0.12345 is stored as 1234.
     */
    public void addItem(Double x, Double y){
		items.addElement(new Item((int)(x.doubleValue()*10000), (int)(y.doubleValue()*10000)));
	}

    public void addPoint(Double x, Double y){
		point = new Item((int)(x.doubleValue()*10000), (int)(y.doubleValue()*10000));
    }

    /**
     * Dividing by 10000 undoes the scaling, so only four decimals survive: 0.12345 comes back as
     * 0.1234.
     */
    public Double getPointX(){
		if (point == null) return null;
		return (new Double(point.getX()))/10000;
    }

    public Double getPointY() {
		if (point == null) return null;
		return (new Double(point.getY()))/10000;
	}

	public void setState(Object state){
		this.state = state;
    }

	public Object getState(){
		return state;
    }

	public void setAlfa(double alfa){
		this.alfa = alfa;
    }

	public double getAlfa(){
		return alfa;
    }

	public void setBeta(double beta){
		this.beta = beta;
    }

	public double getBeta(){
		return beta;
    }

	public void setGama(double gama){
		this.gama = gama;
    }

	public double getGama(){
		return gama;
    }

	public void setDelta(double delta){
		this.delta = delta;
    }

	public double getDelta(){
		return delta;
    }

	/**
	 * Gives the derivative of (alfa*x+beta)/(gama*x+delta) at x and caches it for
	 * getSensitivityValue. With alfa 1, beta 0, gama 0 and delta 1 it returns 1. When gama*x+delta
	 * is zero, double division yields an infinity or NaN.
	 */
	public double calculateSensitivityValue(double x){
		sensitivityValue =
					 (alfa*delta - beta*gama)/((gama*x + delta)*(gama*x + delta));
		return sensitivityValue;
	}

	public double getSensitivityValue(){
		return sensitivityValue;
    }

	public void setParameterImportance(double importance){
		this.importance =  importance;
	}

	public double getParameterImportance(){
		return importance;
	}

	/**
	 * Defaults to true; interval-analysis lines are the ones meant to clear it.
	 */
	public void setIsSensitivityFunction(boolean b){
		isSensitivityFunction = b;
	}

	public boolean isSensitivityFunction(){
		return isSensitivityFunction;
	}

	public void setUpperBound(Line line){
		upperBound = line;
	}

	public void setLowerBound(Line line){
		lowerBound = line;
	}

	public Line getUpperBound(){
		return upperBound;
	}

	public Line getLowerBound(){
		return lowerBound;
	}
}
