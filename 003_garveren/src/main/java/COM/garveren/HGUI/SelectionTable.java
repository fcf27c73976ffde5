/*
 * A JTable whose cells are both edited and drawn with text fields: one text-field editor and one
 * renderer are installed as the defaults for Object. Starting an edit selects the field's whole
 * text, left-aligned. Pressing Tab ends the current edit and reports it as a "Tabbed" property
 * change instead of moving the selection. updateExpression lets callers write an expression's text
 * into the cell being edited.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Expression;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.Caret;

public class SelectionTable extends JTable
{

    boolean clicked;
    boolean selectionEnabled = false;
    /**
     * Shared default editor for Object cells; the Tab handler and stopEditing both end editing
     * through this instance.
     */
    CellEditor editor;

    public SelectionTable(TableModel model)
    {
        super(model);
        init();
    }

    public SelectionTable(Object rowData[][], Object columnNames[])
    {
        super(rowData, columnNames);
        init();
    }

    public SelectionTable()
    {
        init();
    }

    private void init()
    {
        // The listener is added before editor is assigned below, but key events arrive only after
        // init returns, so editor is set by then.
        addKeyListener(new KeyAdapter()
        {

            public void keyPressed(KeyEvent e)
            {
                // Consuming Tab stops JTable's own tab handling, so only "Tabbed" listeners
                // react.
                if (e.getKeyCode() == KeyEvent.VK_TAB)
                {
                    editor.stopCellEditing();
                    firePropertyChange("Tabbed", false, true);
                    e.consume();
                }
            }
        }
);
        editor = new CellEditor(new PastingTextField());
        setDefaultEditor(java.lang.Object.class, editor);
        TableCellRenderer rend = new CellRenderer();
        setDefaultRenderer(java.lang.Object.class, rend);
    }

    /**
     * Ends the edit through the default Object editor, which is the same instance as editor.
     */
    protected void stopEditing()
    {
        TableCellEditor t = getDefaultEditor(java.lang.Object.class);
        t.stopCellEditing();
    }

    protected void updateExpression(Expression expression)
        throws ExceptionGarveren
    {
        GarverenGUIConstants.get("str_undefined");
        // getEditorComponent returns null when no cell is being edited, so the text is written
        // only during an edit.
        JTextField field = (JTextField) getEditorComponent();
        if (expression != null && field != null)
        {
            String s = GarverenGUIUtils.convertOctals(expression.expressionToString());
            field.setText(s);
        }
    }

    public boolean editCellAt(int row, int column)
    {
        // super.editCellAt creates the editor component, so the field can only be adjusted after
        // this call; its result is returned unchanged.
        boolean value = super.editCellAt(row, column);
        // The editor field is left aligned with all its text selected, so typing
        // replaces the old value.
        if (!selectionEnabled)
        {
            JTextField field;
            if ((field = (JTextField) getEditorComponent()) != null)
            {
                field.setHorizontalAlignment(JTextField.LEFT);
                Caret c = field.getCaret();
                c.setSelectionVisible(true);
                c.setVisible(true);
                field.selectAll();
            }
        }
        return value;
    }


    class CellEditor extends DefaultCellEditor
    {
        private class GarverenCellEditor extends PastingTextField
        {

            JTextField temp;
            boolean shown;

            public GarverenCellEditor(String s)
            {
                super(s);
                shown = false;
                temp = new JTextField(s);
            }

            public void paint(Graphics g)
            {
                if (!shown)
                {
                    shown = true;
                    JOptionPane.showConfirmDialog(this, "a", "b", JOptionPane.YES_NO_OPTION);
                }
                super.paint(g);
            }


        } //GarverenCellEditor

        public CellEditor(JTextField textField)
        {
            super(textField);
        }
    } //CellEditor

    /**
     * One instance stamps every cell, so each call resets text, alignment, caret and colours, and
     * nothing carries over from the previous cell.
     */
    class CellRenderer extends PastingTextField implements TableCellRenderer
    {


        public java.awt.Component getTableCellRendererComponent(JTable table,
                                        Object value,
                                        boolean isSelected,
                                        boolean hasFocus,
                                        int row,
                                        int column) {
            // A null value renders as empty text.
            String text = (value == null) ? "" : value.toString();
            setText(text);
            // The focused cell looks like an active editor: left-aligned, text selected, selection
            // colours. Other cells are right-aligned with the table's own colours.
            if (hasFocus) {
                setHorizontalAlignment(JTextField.LEFT);
                selectAll();
                setCaretPosition(text.length());
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setCaretPosition(0);
                setHorizontalAlignment(JTextField.RIGHT);
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            return this;
        }

        /**
         * Read-only, borderless and opaque, so the background colour set for each cell is painted.
         */
        public CellRenderer()
        {
            setOpaque(true);
            setEditable(false);
            setBorder(null);
        }


    }



}
