/*
 * Draws a two-node table as a shaded grid, with parent states as columns and child states as rows.
 * Cell values come either from a float matrix indexed [parent][child] or from a Table looked up by
 * configuration. Each cell's colour alpha is its value divided by maxAbs. For interval nodes,
 * column widths and row heights are proportional to the interval lengths. paintChart and
 * getToolTipText both build the same width arrays from computeStateWidths, which lets a mouse
 * position be mapped back to the state pair drawn there.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Random;

public class IntervalChart extends ColorChart {
    
    /**
     * Only one of myData and myTable is set, depending on the constructor. getValue decides which
     * to read by testing myData for null.
     */
    private float[][] myData = null;
    private Table myTable = null;
    COM.garveren.HAPI.DiscreteNode parent, child;
    
    /**
     * Every mouse listener present after the superclass constructor is removed, so clicks on the
     * chart do nothing; the tooltip comes from the getToolTipText override.
     */
    public IntervalChart(COM.garveren.HAPI.DiscreteNode child,COM.garveren.HAPI.DiscreteNode parent,float[][]data) {
        super((float[][])null);
        myData = data;
	this.parent = parent;
        this.child = child;
        MouseListener[] listeners = getMouseListeners();
        for(int i = 0; i<listeners.length;i++) {
            removeMouseListener(listeners[i]);
        }
    }
    public IntervalChart(COM.garveren.HAPI.DiscreteNode child,COM.garveren.HAPI.DiscreteNode parent,Table t) {
        super((float[][])null);
        myTable = t;
        this.parent = parent;
        this.child = child;
        MouseListener[] listeners = getMouseListeners();
        for(int i = 0; i<listeners.length;i++) {
            removeMouseListener(listeners[i]);
        }
    }
    
    /**
     * In the Table case, an index array is built over the table's own node order, with the child's
     * and parent's positions set to the requested states and every other node set to -1, and
     * getIndex turns it into a flat position. Any exception is reported and 0 is returned, so that
     * cell is shaded as zero.
     */
    public float getValue(int parentState, int childState) {
        try {
            if(myData != null) {
                return myData[parentState][childState];
            } else {
                NodeList nl = myTable.getNodes();
                int[] index = new int[nl.size()];
                for(int i = 0; i<nl.size(); i++) {
                    COM.garveren.HAPI.Node n = nl.get(i);
                    if(n == this.child) {
                        index[i] = childState;
                    } else if(n == this.parent) {
                        index[i] = parentState;
                    } else {
                        index[i] = -1;
                    }
                }
                int idx = myTable.getIndex(index);
                return (float)myTable.getDataItem(idx);
            }
        } catch (Exception e) {
	    new GarverenGUIError(e);
	    return 0f;
	}
    }
    
    public int computeHeight() throws ExceptionGarveren {
        return child.getNumberOfStates();
    }
    
    public int computeWidth() throws ExceptionGarveren {
        return parent.getNumberOfStates();
    }
    
    public boolean shouldPaint() {
	return true;
    }
    
    /**
     * width bounds the parent loop (j) and height the child loop (i). The scale makes one logical
     * unit equal one width unit, so a grid summing to 12 units across a 240-pixel graphWidth draws
     * each unit 20 pixels wide.
     */
    public void paintChart(Graphics2D g, int width, int height, float maxAbs) {
        try {
            // Use parent and child
            int[] parentWidths = new int[parent.getNumberOfStates()];
            int parentStates = computeStateWidths(parent, parentWidths);
            int[] childHeights = new int[child.getNumberOfStates()];
            int childStates = computeStateWidths(child, childHeights);

            // Scale shape
            g.scale( graphWidth / (double) parentStates, getHeight() / (double) childStates);

            g.setColor( baseColor );
            g.fillRect( 0, 0, parentStates, childStates );

            int x = 0;
            int y = 0;

            Color color = errorColor;

            for (int i = 0; i < height; ++i) {
                x = 0;
                for (int j = 0; j < width; ++j) {
                    Random blue = new Random();
                    float value = getValue(j, i);

                    // The value is divided by maxAbs to give the alpha. With maxAbs 0.5, a value
                    // of 0.4 gives alpha 0.8, while 0.6 gives 1.2 and falls back to errorColor.
                    // When maxAbs is 0, every cell ends up with errorColor, because the quotient
                    // is infinite or NaN.
                    if (value >= 0f) {
                        value = value / maxAbs;
                        if (value <= 1.0f) {
                            color = new Color(fillColorPosR, fillColorPosG, fillColorPosB, value);
                        } else {
                            color = errorColor;
                        }
                    } else {
                        value = Math.abs(value / maxAbs);
                        if (value <= 1.0f) {
                            color = new Color(fillColorNegR, fillColorNegG, fillColorNegB, value);
                        } else {
                            color = errorColor;
                        }
                    }
                    g.setColor( color );
                    g.fillRect( x, y, parentWidths[j], childHeights[i] );
                    x += parentWidths[j];
                }
                y += childHeights[i];
            }

            // The grid lines rely on the fill loop leaving y at the total height, and the vertical
            // pass leaves x at the total width for the horizontal lines. The stroke is then
            // restored.
            Stroke s = g.getStroke();
            g.setStroke(thinStroke);
            g.setColor( Color.BLACK );
            x = 0;
            for (int aux : parentWidths) {
                x += aux;
                g.drawLine(x, 0, x, y);
            }
            y = 0;
            for (int aux : childHeights) {
                y += aux;
                g.drawLine(0, y, x, y);
            }
            g.setStroke(s);
            // Undoes the earlier scale so that later drawing on g uses the unscaled coordinates.
            g.scale( parentStates / (double) graphWidth, childStates / (double) getHeight());
        }
        catch (ExceptionGarveren ex) {
	    new GarverenGUIError(ex);
        }
    }
    
    
    // Return number of "real" parent states (= sum widths)
    private int computeStateWidths(COM.garveren.HAPI.DiscreteNode node, int[]widths) throws ExceptionGarveren {
        // An interval node with N states has N+1 boundaries, state j spanning boundary j to j+1.
        // Leading -INFINITY boundaries set minus, and min becomes the first finite one. A final
        // +INFINITY sets plus and takes max from boundary N-1. Each other node, or a finite span
        // of zero, gives every state a width of 1.
        if(node instanceof IntervalDCNode) {
            IntervalDCNode i = (IntervalDCNode) node;
            boolean minus = false;
            boolean plus  = false;
            double min = i.getStateValue(0);
            for(int j = 0; j<i.getNumberOfStates(); j++) {
                min = i.getStateValue(j);
                if(min != -NetworkModel.INFINITY()) {
                    break;
                } 
                minus = true;
            }
            double max = i.getStateValue(i.getNumberOfStates());

            if(max == NetworkModel.INFINITY() ) {
                plus = true;
                max = i.getStateValue(i.getNumberOfStates()-1);
            }
            double diff = max - min;
            if(diff == 0) {
                for(int k = 0; k< node.getNumberOfStates() ; k++) {
                    widths[k] = 1;
                }
                return node.getNumberOfStates();
            }
            int mult = 1;
            // The multiplier doubles until the finite span times mult reaches the state count,
            // which keeps narrow intervals from collapsing to zero width. With boundaries -inf, 0,
            // 0.5, 1, inf there are four states and a span of 1, so mult goes 1, 2, 4.
            while( mult*diff < i.getNumberOfStates() ) {
                mult += mult;
            }

            double biggest = 0.0;
            int res = 0;
            int start= 0;
            if(minus) {
                start = 1;
            }
            int lim = i.getNumberOfStates();
            if(plus) {
                lim = lim-1;
            }
            for(int j = start; j<lim; j++) {
                biggest = Math.max((i.getStateValue(j+1)-i.getStateValue(j)) * mult, biggest);
            }
	    // Open-ended states get twice the widest finite width. Continuing the example, the finite
	    // widths are 2 and 2, the open ends get 4 each, and the sum returned is 12.
	    biggest = biggest * 2;
            for(int j = start; j<lim; j++) {
                widths[j] = (int)((i.getStateValue(j+1)-i.getStateValue(j)) * mult);
                res += widths[j];
            }
	    if(minus) {
		widths[0] = (int)biggest;
		res += (int)biggest;
	    }
	    if(plus) {
		widths[i.getNumberOfStates()-1] = (int)biggest;
		res += (int)biggest;
	    }
            return res;
        } else {
            for(int i = 0; i< node.getNumberOfStates() ; i++) {
                widths[i] = 1;
            }
            return node.getNumberOfStates();
        }
    }
    
    /**
     * The pixel position is converted to logical units by the inverse of the paint scale. The code
     * then walks the cumulative widths to find column j and row k, so with widths {4,2,2,4}, a
     * graphWidth of 240 and a mouse x of 100, xPos is 5 and j is 1. Any exception, including a
     * label lookup for a point past the last state, yields "error".
     */
    public String getToolTipText( MouseEvent ev ) {
        if ( ev.getX() >= graphWidth ) {
            return null;
        }
        try {
            // Use parent and child
            int[] parentWidths = new int[parent.getNumberOfStates()];
            int parentStates = computeStateWidths(parent, parentWidths);
            int[] childHeights = new int[child.getNumberOfStates()];
            int childStates = computeStateWidths(child, childHeights);
           
	    // Make it general - no assumption of width ...
	    double widthScale = (double)parentStates / graphWidth;
	    double heightScale = (double)childStates / getHeight();
	    
            int xPos = (int)(ev.getX() * widthScale);
            int yPos = (int)(ev.getY() * heightScale);
            
            // find parent state;
            
            int j = 0;
            int k = 0;
            int start = 0;
            int end = 0;
            for(int aux : parentWidths) {
                end = end + aux;
                if(xPos >= start && xPos < end) {
                    break;
                }
                start = end;
                j++;
            }
            start = 0;
            end = 0;
            for(int aux : childHeights) {
                end = end + aux;
                if(yPos >= start && yPos < end) {
                    break;
                }
                start = end;
                k++;
            }
            return "[" + GarverenGUIUtils.getNodeStateLabel(parent,j) + ", " + GarverenGUIUtils.getNodeStateLabel(child,k) + "] = " + getValue(j, k);
        }
        catch (Exception ex) {
            return "error";
        }
    }
}
