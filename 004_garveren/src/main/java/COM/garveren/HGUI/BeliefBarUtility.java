/*
 * A utility bar row belonging to a BeliefBarUtilityNode, holding a utility value that
 * updateUtility replaces in place, drawn by a BeliefBarUtilityPainter.
 */
package COM.garveren.HGUI;

class BeliefBarUtility extends BeliefBarNode{
    
    double utilityValue;

    BeliefBarUtilityNode owner;
    
    public BeliefBarUtility(BeliefBarUtilityNode node, double utilValue){
	super();

	utilityValue = utilValue;
	owner = node;
	
	painter = new BeliefBarUtilityPainter(this);
    }

    public void updateUtility(double val){
	utilityValue = val;
    }

    public String toString(){
	return GarverenGUIConstants.get("str_name_") + name + "\n" + GarverenGUIConstants.get("str_owner_") + owner.toString() + "\n";
    }
}
