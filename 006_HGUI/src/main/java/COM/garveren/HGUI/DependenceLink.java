package COM.garveren.HGUI;

/**
 * Subclass of Link that represents a non directed link.
 */
public class DependenceLink extends Link
{

    public DependenceLink(Node nodeParent, Node nodeChild, double linkWidth) {
        super(nodeParent, nodeChild, linkWidth);
        // Marks the link as undirected.
        this.isDirected(false);
    }
    
    /**
     * Checks equality between two dependence links
     */
    public boolean equals(Object o)
    {
        // Compares parent and child by identity and in order, so a link from a to b is not equal
        // to one from b to a.
        if (!(o instanceof DependenceLink)) return false;
        else return ((DependenceLink)o).parent == parent && ((DependenceLink)o).child == child;
    }


}
