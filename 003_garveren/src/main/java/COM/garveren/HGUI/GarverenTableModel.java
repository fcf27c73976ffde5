package COM.garveren.HGUI;

import COM.garveren.HAPI.DiscreteChanceNode;
import javax.swing.table.AbstractTableModel;

/**
 * Read-only table model backed by plain arrays, with data indexed as data[row][column]. The row
 * count changes only through a constructor or resize.
 */
class GarverenTableModel extends AbstractTableModel
{
    /**
     * The column count comes from this array's length. Each row in data is expected to be this
     * long.
     */
    String[] columnNames = null;
    Object[][] data = null;

    //-------------------------------------------------------- Mandatory methods

    /**
     * Returns the number of columns in the model.
     */
    public int getColumnCount()
    {
        // Every constructor leaves columnNames allocated; the node constructor falls back to zero
        // columns if reading the node fails before allocating it.
        return columnNames.length;
    }

    /**
     * Returns the number of rows in the model.
     */
    public int getRowCount()
    {
        // The first dimension of data is the row count, which is 0 after the single-column and
        // node constructors.
        return data.length;
    }

    /**
     * Returns the name of the column at columnIndex.
     */
    public String getColumnName(int columnIndex)
    {
        return columnNames[columnIndex];
    }

    /**
     * Returns the value for the cell at columnIndex and rowIndex.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        // No bounds checks here. Indices outside the arrays throw ArrayIndexOutOfBoundsException.
        return data[rowIndex][columnIndex];
    }

    //------------------------------------------------------------- Constructors

    /**
     * Constructs a single-column table without rows.
     */
    GarverenTableModel(String columnName)
    {
        // This model has one named column and no rows. new Object[0][1] has length 0, so
        // getRowCount returns 0 until resize is called.
        columnNames = new String[1];
        setColumnName(0, columnName);
        data = new Object[0][1];
    }

    /**
     * Construct an empty table.
     */
    GarverenTableModel(int somax, int someX)
    {
        // somax rows by someX columns. Every column name and cell starts as null until it is set.
        columnNames = new String[someX];
        data = new Object[somax][someX];
    }

    /**
     * Constructs a table without rows: columns names will be states from the node.
     */
    GarverenTableModel (DiscreteChanceNode node)
    {
        // The node's state count fixes the number of columns; a node with zero states gives a
        // table with zero columns.
        try {
            int number = node.getNumberOfStates();
            columnNames = new String[number];
            // No rows are allocated here. Adding them through resize also discards the column
            // names set in the loop below.
            data = new Object[0][number];
            for (int c = 0; c < number; c++) {
                // Column c is headed with the label of state c, so column order matches state
                // index order.
                setColumnName(c,
                              GarverenGUIUtils.getNodeStateLabel(node, c));
            }
        }
        catch (Exception e_) {
            if (columnNames == null) {
                columnNames = new String[0];
                data = new Object[0][0];
            }
            new GarverenGUIError(e_.getMessage());
        }
    }

    /**
     * Both arrays are replaced, so every column name and cell becomes null. This fires no
     * table-model event, so the caller must refill names and cells and notify any listeners.
     */
    void resize(int aMax, int XMax)
    {
    columnNames = new String[XMax];
                data = new Object[aMax][XMax];
   }


    //-------------------------------------------------------------------- other

    /**
     * Sets name of the i-the column.
     */
    public void setColumnName(int i, String name)
    {
        // i must lie in 0 to columnNames.length - 1, otherwise ArrayIndexOutOfBoundsException is
        // thrown. Setting a name fires no header or structure event.
        columnNames[i] = name;
    }

    /**
     * Sets the value of the cell in the specified row and column.
     */
    public void setValueAt(Object v, int row, int column)
    {
      // Since isCellEditable is always false, a JTable never calls this through editing, so only
      // program code writes cells. No change event is fired.
      data[row][column] = v;
    }

    /**
     * Returns the class of the value in the first row of the column.
     */
    public Class getColumnClass(int columnIndex)
    {
        // This requires at least one row and a non-null value in row 0 of the column. On a table
        // with zero rows it throws ArrayIndexOutOfBoundsException.
        return getValueAt(0, columnIndex).getClass();
    }


    /**
     * Returns whether the cell at <code>columnIndex</code> and
     * <code>rowIndex</code> is editable.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        // Every cell is read-only to table editors, whatever its row or column.
        return false;
    }
}
