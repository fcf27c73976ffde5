/*
 * Pairs a node with the target it was scored against and its score. The natural ordering is by
 * descending score, so Collections.sort puts the highest value first.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Node;

public class VOIScore implements Comparable<VOIScore> {
    private Node node, target;
    private double value;
    
    public VOIScore(Node node, Node target, double value) {
        this.node = node;
        this.target = target;
        this.value = value;
    }
    
    public Node getNode() {
        return node;
    }
    
    public Node getTarget() {
        return target;
    }
    
    public double getValue() {
        return value;
    }
    
    /**
     * Formats as "value: title" using the main frame's precision, and returns the error text if
     * formatting throws.
     */
    public String toString() {
        try {
            return GarverenGUIUtils.printDouble(getValue(), Garveren.mainFrame.preferences.precision) + ": " + GarverenGUIUtils.getNodeTitle(node);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        return GarverenGUIConstants.get("str__error_");
    }
    
    /**
     * Reversed comparison: 0.3 against 0.1 returns -1, so 0.3 sorts first; equal values, or a NaN
     * on either side, return 0.
     */
    public int compareTo(VOIScore o) {
        if (this.getValue() < o.getValue()) {
           return 1;
        } else if (this.getValue() > o.getValue()) {
           return -1;
        } else {
           return 0;
        }
    }
}
