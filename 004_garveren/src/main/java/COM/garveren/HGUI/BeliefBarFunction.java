package COM.garveren.HGUI;

/**
 * Implements the BeliefBar part of a BeliefBarTree.
 */
class BeliefBarFunction extends BeliefBarNode {

    /** The function value shown by this bar */
    double functionValue;

    /** True if the function value could be computed */
    boolean valueValid;

    /** The Belief Bar node containing this Belief Bar */
    BeliefBarFunctionNode owner;

    /** Constructor.
     @param par The function node containing this BeliefBarFunction.
     @param value The function value.
     @param valueValid True if the function is valid.
     */
    public BeliefBarFunction(BeliefBarFunctionNode par, double value, boolean valueValid) {
        // The painter is created after the value fields are set, so it sees the initial value.
        super();
        this.functionValue = value;
        this.valueValid = valueValid;
        owner = par;

        painter = new BeliefBarFunctionPainter(this);
    }

    /** Updates this BeliefBarFunction's value.
     @param value The new value.
     @param valueValid_ True if the new value is valid.
     */
    public void updateFunction(double value, boolean valueValid_) {
        functionValue = value;
        // valueValid separates a real value from the 0 passed in when the value could not be
        // computed.
        valueValid = valueValid_;
    }

    /**
     * Returns a string that represents the this belief bar
     */
    public String toString() {
        return GarverenGUIConstants.get("str_name_") + name + "\n"
                 + GarverenGUIConstants.get("str_owner_")
                 + owner.toString() + "\n";
    }

} /* class BeliefBarFunction */
