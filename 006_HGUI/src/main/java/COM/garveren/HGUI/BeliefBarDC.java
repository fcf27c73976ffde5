/*
 * Holds one state's belief value for a discrete chance node entry. The state index ties it to its
 * owner's node, so getName reads that state's current label from the node, while toString uses the
 * name stored at construction.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

class BeliefBarDC extends BeliefBarNode{

    double beliefValue;
    int state;
    BeliefBarDCNode owner;

    public BeliefBarDC(BeliefBarDCNode o, String n, double v, int s) {
	beliefValue = v;
	name = n;
	owner = o;
	state = s;
        painter = new BeliefBarDCPainter(this);
    }

    public void updateBelief(double newValue) {
	beliefValue = newValue;
    }

    @Override
    public String getName() throws ExceptionGarveren {
	return GarverenGUIUtils.getNodeStateLabel(owner.node,state);
    }

    @Override
    public String toString() {
	return GarverenGUIConstants.get("str_name_") + name + "\n" + 
	    GarverenGUIConstants.get("str_owner_") + owner.toString() + "\n";
    }
}
