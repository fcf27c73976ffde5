package COM.garveren.MODEL;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows are stored as indices into uniqueCases. other holds each row's strings in the same row
 * order.
 */
public class CaseSet
{
    /**
     * The columns of this case set.
     **/
    private Node[] nodes;

    /**
     * The strings for the column other labels
     **/
    private String[] otherLabels;
    
    /**
     * The unique cases (rows) of this case set.
     **/
    protected ArrayList<Case> uniqueCases;

    /**
     * The cases for the row, makes it more efficient in space to
     * save references to unique cases, then the complete cases
     **/
    protected ArrayList<Integer> caseIndices;

    /**
     * The column other entries for the case set.
     **/
    protected ArrayList<String[]> other;
    
    /**
     * Maps each unique case to its index in uniqueCases.
     **/
    protected HashMap<Case,Integer> caseMap;

 
    /**
     * The number of columns.
     **/
    private int numNodes;
    
    private Network net;
    
    ////////////////////////////////////////////////////////////////////////////////

    public CaseSet(Network net, Node[] nodes, String[] otherLabels)
    {
	this.net = net;
	this.nodes = nodes;
	this.numNodes = nodes.length;
	this.uniqueCases = new ArrayList<Case>();
	this.caseMap = new HashMap<Case, Integer>();
	this.caseIndices = new ArrayList<Integer>();
	this.otherLabels = otherLabels;
	this.other = new ArrayList<String[]>();
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void addCase(int[] disc_states, double[] cont_values, boolean[] cont_flags, String[] others)
    {
        // caseId starts null, so the branch below always runs. As written, every call creates a
        // new Case, and uniqueCases grows together with caseIndices.
        Case c = null;
        Integer caseId = null;

        // If the case is unique then add it to the list.
        if (caseId == null)
	{
            c = new Case(this.net, this.nodes);
	    c.setValues(disc_states, cont_values, cont_flags);
            caseId = new Integer(this.uniqueCases.size());
        }
        // Save the other strings
        String[] otherRow = new String[this.otherLabels.length];
        // others needs at least otherLabels.length entries. Extra entries are dropped. The row
        // gets its own array, so later changes to others do not reach it.
        for (int i = 0; i < this.otherLabels.length; i++)
	{
            otherRow[i] = others[i];
        }
        if (c != null)
	{
            // Adding before using the size keeps caseId equal to the index of c in uniqueCases.
            this.uniqueCases.add(c);
            this.caseMap.put(c, caseId);
        }
        caseIndices.add(caseId); 
        other.add(otherRow);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public int getNumberOfCases()
    {
	// Counts rows, not unique cases.
	return caseIndices.size();
    }

    ////////////////////////////////////////////////////////////////////////////////

    public String[] getOtherLabels()
    {
	return otherLabels;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public Node[] getCaseNodes()
    {
	return nodes;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public Case getCase(int row)
    {
	// row must be in 0..getNumberOfCases()-1. Rows that share an index return the same Case
	// object.
	return uniqueCases.get((int)caseIndices.get(row));
    }

    ////////////////////////////////////////////////////////////////////////////////

    public String[] getOther(int row)
    {
	return other.get(row);
    }
}
