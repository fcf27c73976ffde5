/*
 * Table model over a two-dimensional string array whose first row also supplies the column
 * headers, with every cell editable. setValueAt records the previous value before writing, and
 * undo writes it back. secretSetValueAt writes without recording anything or notifying listeners.
 * getFirstValue parses two numbers separated by a standalone dash and keeps the second for
 * getSecondValue.
 */
package COM.garveren.HGUI;

import java.util.StringTokenizer;

import javax.swing.table.AbstractTableModel;

public class NodeStateModel extends AbstractTableModel {
    
    String[] headers;
    String[][] modelData;
    Object undoValue;
    int undoRow;
    int undoColumn;
    double secondValue;

    NodeStateModel(String[][] theData) {
        modelData = theData;
        // Headers are taken once, so updateModel replaces the data but keeps these headers; row 0
        // is also counted and returned as a data row.
        headers = modelData[0];
    }
    
    public int getRowCount() {
        return modelData.length;
    }
    
    public int getColumnCount() {
        return headers.length;
    }

    public Object getValueAt(int row, int column) {
        return modelData[row][column];
    }

    public String getColumnName(int column) {
        return headers[column];
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public void setValueAt(Object value, int row, int column) {
        undoValue = modelData[row][column];
        undoRow = row;
        undoColumn = column;
        // Values must be Strings; anything else fails the cast.
        modelData[row][column] = (String) value;
        fireTableCellUpdated(row, column);
    }
        
    public void updateModel(String[][] theData) {
        modelData = theData;
        fireTableDataChanged();
    }
        
    public void undo() {
        // Only the last edit is kept, and no change event fires here.
        modelData[undoRow][undoColumn] = (String) undoValue;
    }
    
    void secretSetValueAt(Object value, int row, int column) {
        modelData[row][column] = (String) value;
    }
    
    public double getFirstValue(String aValue)  throws java.lang.NumberFormatException {
        // Tokens split on whitespace: "3 - 5" gives 3 and 5, and "- 2 - - 4" gives -2 and -4,
        // because a lone - is joined to the next token. A missing token throws
        // NoSuchElementException from StringTokenizer.
        StringTokenizer st = new StringTokenizer(aValue);
        double newValue1;
        double newValue2;
        String value = st.nextToken();
        if (value.equals("-")) {
            value = value + st.nextToken();
            newValue1 = Double.parseDouble(value);
        } else {
            newValue1 = Double.parseDouble(value);
        }
        value = st.nextToken();
        // The separating dash must be its own token; "3-5" is a single token and already fails to
        // parse above.
        if (!value.equals("-"))
            throw new java.lang.NumberFormatException("Invalid number delimiter");
        value = st.nextToken();
        if (value.equals("-")) {
            value = value + st.nextToken();
            newValue2 = Double.parseDouble(value);
        } else {
            newValue2 = Double.parseDouble(value);
        }
        // getSecondValue returns this only after a call that succeeds.
        secondValue = newValue2;
        return newValue1;
    }
    
    public double getSecondValue() {
        return secondValue;
    }
}
