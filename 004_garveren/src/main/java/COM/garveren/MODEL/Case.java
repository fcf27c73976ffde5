package COM.garveren.MODEL;

/**
 * One row of values with one slot per column node. All three arrays have the column count as their
 * length.
 */
public class Case
{
    private Network net;

    /**
     * The columns of this case (model nodes).
     **/
    private Node[] nodes;

    /**
     * The discrete states entered for discrete nodes.
     **/
    public int[] disc_states;

    /**
     * The values entered for numbered discrete chance nodes and continuous chance nodes
     **/
    public double[] cont_values;

    /**
     * The valued used (or not) for each node
     **/
    public boolean[] cont_flags;

    /**
     * The number of columns.
     **/
    private int numNodes;
    
    ////////////////////////////////////////////////////////////////////////////////

    public Case(Network net, Node[] nodes)
    {
	this.net = net;
	this.nodes = nodes;
	this.numNodes = nodes.length;
	this.disc_states = new int[numNodes];
	this.cont_values = new double[numNodes];
	// The arrays start as zeros and false until setValues fills them.
	this.cont_flags = new boolean[numNodes];
    }

    ////////////////////////////////////////////////////////////////////////////////

    public Node[] getCaseNodes()
    {
	return nodes;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void setValues(int[] disc_states, double[] cont_values, boolean[] cont_flags)
    {
	// Copies element by element, so this case keeps its own arrays. Each input needs at least
	// numNodes entries or an ArrayIndexOutOfBoundsException is thrown. Extra entries are ignored.
	for (int i = 0; i < numNodes; i++)
	{
	    this.disc_states[i] = disc_states[i];
	    this.cont_values[i] = cont_values[i];
	    this.cont_flags[i] = cont_flags[i];
	}
    }

}
