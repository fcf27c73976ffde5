/*
 * Table whose cells are both edited and drawn with PastingTextField instances. Pressing Tab ends
 * the current edit and fires a "Tabbed" property change instead of moving between cells. Starting
 * an edit selects the whole cell text unless selectionEnabled is set. updateExpression lets a
 * caller put an expression's text into the open editor.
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
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.Caret;

public class SelectionTable extends JTable {

    boolean clicked;

    /**
     * While false, editCellAt selects the editor's full text, so typing replaces it.
     */
    boolean selectionEnabled = false;

    /**
     * Shared text-field editor for Object cells; the Tab handler stops editing through it.
     */
    CellEditor editor;

    public SelectionTable(TableModel model) {
        super(model);
        init();
    }

    public SelectionTable(Object[][] data, Object[] o2) {
        super(data, o2);
        init();
    }

    public SelectionTable() {
        init();
    }

    private void init() {
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                // The event is consumed so the table's own Tab handling does not also act;
                // listeners of "Tabbed" decide what happens next.
                if (e.getKeyCode() == KeyEvent.VK_TAB) {
                    editor.stopCellEditing();
                    firePropertyChange("Tabbed", false, true);
                    e.consume();
                }
            }
        });

        this.editor = new CellEditor(new PastingTextField());
        setDefaultEditor(Object.class, editor);

        this.setDefaultRenderer(Object.class, new CellRenderer());
    }

    protected void stopEditing() {
        this.getDefaultEditor(Object.class).stopCellEditing();
    }

    /**
     * Has an effect only while a cell is being edited; otherwise getEditorComponent returns null
     * and nothing changes. The expression's text passes through convertOctals before it reaches
     * the field.
     */
    protected void updateExpression(Expression expr) throws ExceptionGarveren {
        GarverenGUIConstants.get("str_undefined");
        JTextField tf = (JTextField) getEditorComponent();
        if (expr != null && tf != null) {
            String s = expr.expressionToString();
            tf.setText(GarverenGUIUtils.convertOctals(s));
        }

    }

    public boolean editCellAt(int row, int col) {
        // The editor component is looked up only after the super call has opened it; when it is
        // null, the result is returned unchanged.
        boolean b = super.editCellAt(row, col);
        if (!selectionEnabled) {

            JTextField tf = (JTextField) getEditorComponent();

            if (tf != null) {
                // Left alignment matches how the renderer draws a focused cell.
                tf.setHorizontalAlignment(SwingConstants.LEFT);
                Caret c = tf.getCaret();
                c.setSelectionVisible(true); //show selection
                c.setVisible(true); //show caret
                tf.selectAll();
            }

        }
        return b;
    }

    class CellRenderer extends PastingTextField implements TableCellRenderer {

        public CellRenderer() {
            super();
            setOpaque(true);
            setEditable(false);
            setBorder(null);
        }

        /**
         * A focused cell is drawn like an active field: left aligned, with its text selected, the
         * caret at the end, and selection colours. Other cells are right aligned with the caret at
         * 0, and take the selection colours only when selected.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {

            // Installs the text by setting this component's text property.
            String str = (value == null) ? "" : value.toString();
            setText(str);

            // See if the cell has focus.
            if (hasFocus) {
                setHorizontalAlignment(SwingConstants.LEFT);
                selectAll();
                setCaretPosition(str.length());
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            } else {
                setCaretPosition(0);
                setHorizontalAlignment(SwingConstants.RIGHT);
                setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
                setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            }

            return this;
        }
    }

    class CellEditor extends DefaultCellEditor {

        public CellEditor(JTextField tf) {
            super(tf);
        }

        /**
         * Shows a yes/no confirm dialog the first time it paints; shown stops it from appearing
         * again on later paints.
         */
        private class GarverenCellEditor extends PastingTextField {

            JTextField temp;
            boolean shown = false;

            public GarverenCellEditor(String f) {
                super(f);
                temp = new JTextField(f);
            }

            public void paint(Graphics g) {
                if (!shown) {
                    shown = true;
                    JOptionPane.showConfirmDialog(this, "a", "b", JOptionPane.YES_NO_OPTION);
                }
                super.paint(g);
            }
        }
    }

}
