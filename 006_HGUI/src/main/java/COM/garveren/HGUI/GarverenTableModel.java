/*
 * A read-only Swing table model backed by a column-name array and a row-by-column Object array,
 * which the table reads through the AbstractTableModel methods below.
 */
package COM.garveren.HGUI;

import javax.swing.table.AbstractTableModel;

class GarverenTableModel
    extends AbstractTableModel
{

    
    String columnNames[]=null;

    
    Object data[][]=null;

    
    GarverenTableModel (String id) 
    {
        columnNames = new String[1];
        setColumnName(0, id);
        // Starts with one named column and no rows, so the table shows only a header until the
        // data is replaced.
        data = new Object[0][1];
    }
    

    GarverenTableModel (int numRows, int numCols) 
    {
        columnNames = new String[numCols];
        data = new Object[numRows][numCols];
    }
    

    GarverenTableModel (COM.garveren.HAPI.DiscreteChanceNode node) 
    {
        int i;
        try 
        {
            int nos = node.getNumberOfStates();
            columnNames = new String[nos];
            // Creates one column per node state, titled with that state's label, and no rows.
            data = new Object[0][nos];
            for (i=0; i<nos; i++) 
            {
                setColumnName(i,GarverenGUIUtils.getNodeStateLabel(node, i));
            }
        } 
        catch (Exception ex) 
        {
            new GarverenGUIError(ex.getMessage());
        }
    }
    
    void resize( int numRows, int numCols )
    {
        // Replaces both arrays and drops every name and value; no fire method is called, so the
        // view has to be told about the change separately.
        columnNames = new String[numCols];
        data = new Object[numRows][numCols];
    }

    public int getColumnCount() 
    {
        return columnNames.length;
    }

    public int getRowCount() 
    {
        return data.length;
    }

    public String getColumnName(int col) 
    {
        return columnNames[col];
    }

    public Object getValueAt(int row, int col) 
    {
        return data[row][col];
    }

    public void setColumnName(int col, String colName) 
    {
        columnNames[col] = colName;
    }

    public void setValueAt(Object value, int row, int col) 
    {
        data[row][col] = value;
    }

    public Class getColumnClass(int c) 
    {
        // The class is taken from the value in row 0, so this needs at least one row and a
        // non-null value in that cell.
        return getValueAt(0, c).getClass();
    }

    public boolean isCellEditable(int row, int col) 
    {
        return false;
    }
}
