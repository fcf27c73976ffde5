/*
 * Table model showing a HAPI utility node's table as one row, with one column per table entry. In
 * data mode, cells hold the numeric entries and are editable unless expression mode is on;
 * otherwise every cell shows the utility label. generate rebuilds the table from its expression in
 * expression mode. It also tracks an invalid flag that makes cells read as "?".
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionIO;
import COM.garveren.HAPI.ExceptionInappropriateArguments;
import COM.garveren.HAPI.ExceptionInsufficientStateRange;
import COM.garveren.HAPI.ExceptionInvalidExpression;
import COM.garveren.HAPI.Table;

public class UtilityNodeTableModel extends NodeTableModel
{
    COM.garveren.HAPI.UtilityNode node;
    Table table;
    /**
     * Set when generation fails or invalidateModel is called; cleared by a successful generate or
     * by restore.
     */
    private boolean invalidTable;
    boolean dataMode = true;

    /**
     * Sets the model to show data for the specified node.
     */
    public void setNode(COM.garveren.HAPI.Node node)
    {
        this.node = (COM.garveren.HAPI.UtilityNode) node;
        fireTableStructureChanged ();
    }

    public void setDataMode(boolean dataMode)
    {
        this.dataMode = dataMode;
    }

    public void setExpressionMode(boolean expressionMode)
    {
        this.expressionMode = expressionMode;
    }

    public void invalidateModel()
    {
        invalidTable = true;
        fireTableRowsUpdated(0, getColumnCount());
    }

    public boolean getInvalidTable()
    {
        return invalidTable;
    }

    public void generate() throws ExceptionGarveren
    {
        if (node == null) return;
        try
        {
            // Outside expression mode nothing is regenerated, but the flag is still cleared.
            if (expressionMode) node.generateTable();
            invalidTable = false;
        }
        catch (ExceptionInvalidExpression e)
        {
            invalidTable = true;
            e.fillInStackTrace();
            throw e;
        }
        catch (ExceptionInappropriateArguments e)
        {
            invalidTable = true;
            e.fillInStackTrace();
            throw e;
        }
        catch (ExceptionInsufficientStateRange e)
        {
            invalidTable = true;
            e.fillInStackTrace();
            throw e;
        }
        catch (ExceptionIO e)
        {
            invalidTable = true;
            e.fillInStackTrace();
            throw e;
        }
        finally
        {
            // Runs on success and on failure, so the view picks up the new column count either
            // way.
            fireTableStructureChanged();
        }
    }

    public Object getValueAt(int row, int column)
    {
        if (!dataMode) return 
                GarverenGUIConstants.get("str_utility");
        if (column < 0) return "...";
        if (!invalidTable) try
        {
            return new Double(node.getTable().getDataItem(column));
        }
        catch (Exception e)
        {
            new GarverenGUIError (e);
            return "?";
        }
        return "?";
    }


    public void setValueAt(Object value, int row, int column)
    {
        if (!dataMode || column < 0) return;
        try
        {
            // The column index is the table entry index; text that is not a number is ignored
            // without a message.
            node.getTable()
            .setDataItem(column, Double.parseDouble(value.toString()));
            fireModelDataChanged();
        }
        catch (NumberFormatException e) {}
        catch (Exception e)
        {
            new GarverenGUIError (e);
        }
    }

    public boolean isCellEditable(int row, int column)
    {
        return dataMode && column >= 0 && !expressionMode;
    }

    public int getRowCount()
    {
        // No rows until a node is set, then the single row of table entries.
        return node == null ? 0 : 1;
    }

    public void restore()
    {
        invalidTable = false;
        super.restore();
    }

    public int getColumnCount()
    {
        if (node != null) try
        {
            // The column count follows the table size; a failure is reported and gives 0 columns.
            return node.getTable().getSize();
        }
        catch (Exception e)
        {
            new GarverenGUIError (e);
            return 0;
        }
        return 0;
    }

}
