/*
 * Holds the lowest and highest utility that one evidence node can give for a target, and passes
 * the maximum to VOIScore as its value; toString prints both numbers with the node title.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Node;

public class DecisionUtilityScore extends VOIScore {
    private double min, max;

    public DecisionUtilityScore(Node node, Node target, double min, double max) {
        super(node, target, max);
        this.max = max;
        this.min = min;
    }

    @Override
    public Node getNode() {
        return node;
    }

    @Override
    public Node getTarget() {
        return target;
    }

    public double getMinValue() {
        return min;
    }

    public double getMaxValue() {
        return max;
    }

     @Override
    public String toString() {
        try{
            return GarverenGUIUtils.printDouble(getMinValue(), Garveren.mainFrame.preferences.precision)+", "+
                    GarverenGUIUtils.printDouble(getMaxValue(), Garveren.mainFrame.preferences.precision)+
                    ": " + GarverenGUIUtils.getNodeTitle(node);}
        catch (Exception e){new GarverenGUIError(e); return GarverenGUIConstants.get("str__error_");}
    }

    /**
     * Orders by descending spread max - min, so after Collections.sort the scores with the widest
     * range come first; equal spreads compare as 0.
     */
    public int compareTo(DecisionUtilityScore o) {
        if (getMaxValue() - getMinValue() < o.getMaxValue() - o.getMinValue()) {
            return 1;
        }
        if (getMaxValue() - getMinValue() > o.getMaxValue() - o.getMinValue()) {
            return -1;
        }
        return 0;
    }
}
