/*
 * Common contract for GUI discrete nodes: codes 0 to 3 name the labelled, boolean, numbered and
 * interval subtypes, and the methods change and list states.
 */
package COM.garveren.HGUI;

/**
 * An interface for discrete decision and generic nodes.
 */
public interface DiscreteNode {

    public final static int LABELLED = 0;
    public final static int BOOLEAN = 1;
    public final static int NUMBERED = 2;
    public final static int INTERVAL = 3;

    public void setSubtype(int st);
    public int getSubtype();
    public void incrementNumberOfStates();
    public void decrementNumberOfStates();
    public int getNumberOfStates();
    public String[] getStates();
}
