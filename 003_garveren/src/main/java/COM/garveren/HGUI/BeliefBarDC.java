/*
 * Tree leaf for one state of a discrete chance node, holding its current belief as a fraction that
 * BeliefBarDCPainter draws as a bar. update replaces the belief, and getName reads the state label
 * live from the owner's node.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

class BeliefBarDC extends BeliefBarNode{
	
	double value;
	
	int state;
	
	BeliefBarDCNode owner;
	
	public BeliefBarDC(BeliefBarDCNode owner, String name, double value, int state){
		super();
		this.value = value;
		this.name = name;
		this.owner = owner;
		this.state = state;
		painter = new BeliefBarDCPainter(this);
	}
	
	public void update(double value){
		this.value = value;
	}
	
	public String getName() throws ExceptionGarveren{
		return GarverenGUIUtils.getNodeStateLabel(owner.node, state);
	}
	
    public String toString(){
    	String result = "";
    	result += "name       " + name + "\n";
    	result += "owner      " + owner.toString() + "\n";
    	return result;
    }
}
