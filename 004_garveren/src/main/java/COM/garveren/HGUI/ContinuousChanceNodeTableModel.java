/*
 * Presents a continuous chance node's table as a grid: row 0 holds alpha, the last row holds
 * gamma, and each row in between holds the beta for one continuous node of the table, with one
 * column per table entry. The same model serves two roles, switched by dataMode: editable numbers,
 * or row labels read through getValueAt. setNode must come first, since it fills both node and
 * table, and until then both counts are zero. getValueAt and setValueAt map middle rows to nodes
 * in the same way, so a change to that mapping must be made in both.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.Table;

import java.util.Iterator;

/**
 * A table model for a {@link ContinuousChanceNode}.
 *
 * The column headers correspond to the parent states, and
 * the row headers correspond to parents.
 *
 */

public class ContinuousChanceNodeTableModel extends NodeTableModel
{

    ContinuousChanceNode node;
    /**
     * Cached by setNode, so getColumnCount reads the table taken at that time, while the row
     * methods ask the node afresh on each call.
     */
    Table table;

    /**
     * Switching the mode fires no table event here.
     */
    boolean dataMode = true;

    /**
     * Sets the node underlying this model.
     */
    public void setNode (Node node)
        throws ExceptionGarveren
    {
        // A node that is not a ContinuousChanceNode fails with a ClassCastException before any
        // field changes.
        this.node = (ContinuousChanceNode)node;
        table = this.node.getTable ();
        // Rows and columns both depend on the new node, so listeners must rebuild the grid and not
        // only repaint cells.
        fireTableStructureChanged ();
    }

    /**
     * Sets whether the model shows data or headers.
     */
    public void setDataMode (boolean dataMode)
    {
        this.dataMode = dataMode;
    }

    /**
     * Returns Object at row/column.
     */
    public Object getValueAt (int row, int column)
    {
        if (!dataMode)
        {
            if (row == 0)
            {
            // Despite its name, this counts every table node except one, discrete or not.
            int discreteChanceNodes = 0;
            long contNodes = 0;

            try {
                for (Iterator it = node.getTable().getNodes().iterator();
                     it.hasNext(); )
                {
                    Node n = (Node)it.next();
                    if (( n!= node ) &&
                        (n instanceof ContinuousChanceNode))
                        contNodes++;
                }
                    discreteChanceNodes = node.getTable().getNodes().size() - 1;
                }
                catch (Exception e)
                {
                    new GarverenGUIError (e);
                }
                // The label is the intercept only when the table has other nodes and at least one
                // of them is continuous; a node alone in its table gets the mean label.
                if ((discreteChanceNodes != 0) && (contNodes != 0))
                    return GarverenGUIConstants.get("str_intercept");
                else
                    return GarverenGUIConstants.get("str_mean");
            }
            else if (row == getRowCount() - 1)
                return GarverenGUIConstants.get("str_variance");
            else
            {
                // Middle row r takes the title of the continuous node at zero-based position r in
                // the table's node list. For nodes [A cont, B disc, C cont] and row 1, A bumps
                // count to 1 and B is skipped, so C is returned.
                int count = 0;

                try {
                    for(Iterator it = node.getTable().getNodes ().iterator();
                                        it.hasNext ();)
                    {
                        Node n = (Node)it.next();
                        if (n instanceof ContinuousChanceNode)
                        {
                            if (row == count)
                                return GarverenGUIUtils.getNodeTitle(n);
                            else
                                count ++;
                        }
                    }
                }
                catch (Exception e)
                {
                    new GarverenGUIError (e);
                }
            }

        }
        else
        {
            // Negative columns are placeholders for a row end and show an ellipsis in place of a
            // value.
            if (column < 0)
                return GarverenGUIConstants.get("str_dot_dot_dot");


            try {
                if (row == 0)
                    return new Double( node.getAlpha (column));
                else if (row == getRowCount() - 1)
                    return new Double( node.getGamma (column));
                else
                {
                    // Same row-to-node walk as the label branch, so a label and its beta always
                    // name the same node.
                    int count = 0;

                    for(Iterator it = node.getTable().getNodes ().iterator();
                                        it.hasNext ();)
                    {
                        Node n = (Node)it.next();
                        if (n instanceof ContinuousChanceNode)
                        {
                            if (row == count)
                            {
                                return new Double( node.getBeta ((ContinuousChanceNode) n,
                                                  column));
                            }
                            else
                                count ++;
                         }
                    }
                }
            }

            catch (Exception e)
            {
                new GarverenGUIError (e);
            }
        }

        // Reached when no branch returned, such as a middle row beyond the continuous nodes or a
        // failed call, so the cell shows a question mark.
        return GarverenGUIConstants.get("str_question_mark");
    }

    /**
     * Sets value at row/column.
     */
    public void setValueAt (Object value, int row, int column)
    {
        if (!dataMode)
            return ;

        if( column < 0 )
        {
            // row end edit disabled.
            return;
        }

        // Fired before the write, so listeners are told even when parsing fails and nothing
        // changes.
        fireModelDataChanged();
        try
        {
                if (row == 0)
                {
                     // The value is parsed from its string form, so both Double and String cell
                     // values are accepted.
                     node.setAlpha(new Double( value.toString() ).doubleValue() , column );
                }
                else if( row == getRowCount() - 1)
                {
                    node.setGamma( new Double(value.toString()).doubleValue() , column );
                }
                else
                {
                    int count = 0;

                    for(Iterator it = node.getTable().getNodes ().iterator();
                                        it.hasNext ();)
                    {
                        Node n = (Node)it.next();
                        if (n instanceof ContinuousChanceNode)
                        {
                            if (row == count)
                            {
                                node.setBeta( new Double(value.toString()).doubleValue(),
                                                  (ContinuousChanceNode) n, column);
                                break;
                            }
                            else
                                count ++;
                        }
                    }
                }
        }
        catch ( NumberFormatException e)
        {
            // invalid input is ignored
        }
        catch (ExceptionGarveren we)
        {       // is it always because the variance becomes negative?
            // Every ExceptionGarveren from a write is reported with the negative-variance message.
            new GarverenGUIError (GarverenGUIConstants.get ("str_variance_cannot_be_negative"));
        }
        catch (Exception e)
        {
            new GarverenGUIError (e);
        }


    }

    /** Enables/disables cells.
     */
    public boolean isCellEditable(int row, int column)
    {
        // Mirrors setValueAt, which ignores header mode and negative columns.
        if (((column >= 0)) && dataMode)
                        return true;
        else
            return false;
    }

    /** Returns row count.
     */
    public int getRowCount ()
    {
        if (node == null)
            return 0;

        // Two fixed rows, the first for alpha and the last for gamma, plus one row for each
        // continuous parent added below.
        int nodes = 2;

        try {
            for (Iterator it = node.getParents ().iterator(); it.hasNext(); )
            {
                Node n = (Node)it.next();
                if (n instanceof ContinuousChanceNode)
                     nodes ++;
            }
        }
        catch (Exception e)
        {
            new GarverenGUIError (e);
        }

        return nodes;
    }

    /** Returns column count.
     */
    public int getColumnCount ()
    {
        if (node == null)
            return 0;
        try {
            // The table size is cast to int; any failure is reported and leaves zero columns.
            return (int) table.getSize ();
        }
        catch (Exception e)
        {
            new GarverenGUIError (e);
        }
        return 0;
    }

}
