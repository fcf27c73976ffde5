/*
 * Holds one named value for a BeliefBarCCNode owner, with a BeliefBarCCPainter built around this
 * object at construction.
 */
package COM.garveren.HGUI;

class BeliefBarCC extends BeliefBarNode {

    double value;
    BeliefBarCCNode owner;

    public BeliefBarCC(BeliefBarCCNode owner, String name, double value) {
        this.value = value;
        this.name = name;
        this.owner = owner;
        painter = new BeliefBarCCPainter(this);
    }

    /**
     * Replaces only the stored value; the owner, name and painter stay unchanged.
     */
    public void update(double value) {
        this.value = value;
    }
}
