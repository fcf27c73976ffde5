/*
 * A Swing table model over a two-dimensional string array, where row 0 gives the column names and
 * is also counted and returned as an ordinary row. Edits are routed by mode: in expression mode
 * the text is stored as typed, otherwise it is parsed as a number and stored in a fixed US format.
 * Each accepted edit fires a single-cell update. updateModel swaps in a new array and fires a
 * structure change, so the table rebuilds its columns from the new row 0.
 */
package COM.garveren.HGUI;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

public class InternalNodeTableModel extends AbstractTableModel
{
    String[][]      modelData;
    String[]        headers;
    int             tabel_type;
    boolean         expressionTable;

    /**
     * modelData must have at least one row, since row 0 is read for the headers. Only the third
     * argument picks expression mode (value 2). The second is kept as tabel_type, where 4 stores
     * numeric-mode edits without parsing.
     */
    InternalNodeTableModel( String[][] modelData, int tabel_type, int table_type )
    {
        this.modelData = modelData;
        this.headers = this.modelData[0];
        this.tabel_type = tabel_type;
        this.expressionTable = (table_type == 2);
    }

    public int getRowCount()
    {
        return this.modelData.length;
    }

    public int getColumnCount()
    {
        return this.headers.length;
    }

    public Object getValueAt( int row, int col )
    {
        return this.modelData[ row ] [ col ];
    }

    public String getColumnName( int col )
    {
        return this.headers[ col ];
    }

    public boolean isCellEditable( int row, int column )
    {
        return true;
    }

    public void setValueAt(Object obj, int row, int column)
    {
        if (expressionTable) {
            setExpressionValueAt(obj, row, column);
        } else {
            setNumberValueAt(obj, row, column);
        }
    }

    /**
     * obj must be a String. Text that Double cannot parse raises NumberFormatException, which is
     * swallowed here, so the cell keeps its old value and no event fires.
     */
    private void setNumberValueAt(Object obj, int row, int column){
        try
        {
            String value = (String) obj;

            if( this.tabel_type != 4 )
            {
                double valueInt = (new Double(value)).doubleValue();
                this.modelData[row][column] = formatDouble( valueInt );

                // Infinite input replaces the formatted text with the plain tokens "-inf" or
                // "inf".
                if ( valueInt == Double.NEGATIVE_INFINITY)
                    this.modelData[row][column] = "-inf";
                if ( valueInt == Double.POSITIVE_INFINITY)
                    this.modelData[ row ][ column ] = "inf";
                fireTableCellUpdated(row, column);
            }
            else
            {
                this.modelData[ row ][ column ] = value;
                fireTableCellUpdated(row, column);
            }

        }
        catch (NumberFormatException ex)
        {
        }
    }

    /**
     * Locale.US gives '.' as the decimal separator, and grouping is off, so 1234.5 prints as
     * "1234.5". Magnitudes of at least 1e-6 keep up to six fraction digits. Smaller non-zero
     * values switch to scientific form, so 0.0000001234 becomes "1.23E-7". Zero keeps the default
     * format and prints "0".
     */
    protected static String formatDouble( double aDouble ) {
        try{
            DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.US);
            df.setGroupingUsed( false );
            if ( Math.abs( aDouble ) >= 0.000001 )
                df.setMaximumFractionDigits( 6 );
            else if ( Math.abs( aDouble ) > 0.0 )
                df.applyPattern( "0.##E0" );
            return df.format( aDouble );
        }catch(NumberFormatException e){
            return "0.0";
        }
    }

    private void setExpressionValueAt(Object obj, int row, int column){
        this.modelData[ row ][ column ] = (String) obj;
        fireTableCellUpdated(row, column);
    }

    public void updateModel( String[][] data )
    {
        this.modelData = data;
        this.headers = this.modelData[0];
        fireTableStructureChanged();
    }
}
