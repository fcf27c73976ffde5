package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table that shows the values of a node table either as text or as
 * editable bars.
 */
public class BarNodeTable extends GenericTable {
    TableCellEditor editor;

    BarNodeTableCellRenderer renderer;

    Color barColor = Color.lightGray;
    
    /** the current displayMode */
    private int displayMode = 0;

    private boolean normalize;

    /**
     * Starts editing the cell under the mouse cursor while a bar mode is
     * active.
     */
    private EditBarListener editBarListener = null;

    /* display modes */
    public static final int STANDARD = 0;

    public static final int NORMAL_BARS = 1;

    public static final int NORMALIZED_BARS = 2;

    public static final int BARS_NO_TEXT = 3;

    public static final int PROBABILITY_WHEEL = 4;

    protected static final int decimalsInBarMode = 4;

    /**
     * Constructor.
     *
     * @param node
     *            The node that this table is a view on.
     * @exception ExceptionGarveren
     *                unspecified errors were encountered.
     */
    public BarNodeTable(COM.garveren.HAPI.Node node) throws ExceptionGarveren {
        // Only this constructor creates and installs renderer and editor. The other constructors
        // leave both null, so setDisplayMode and autoNormalize skip them.
        super(node);

        /* sets the formatting in the table cells. */
        renderer = new BarNodeTableCellRenderer(false);
        editor = new BarNodeTableCellEditor(false);

        /* repaint the table without highlight after focus is lost */
     addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
        // Registering for Double as well keeps numeric columns from using JTable's default number
        // renderer.
        setDefaultRenderer(Object.class, renderer);
        setDefaultRenderer(Double.class, renderer);
        setCellEditor(editor);

        // Renderer and editor are created with normalization off, so the flag is pushed to both
        // here.
        normalize = true;
        /* sets whether the likelihood values are normalized or scaled */
        renderer.normalize(normalize);
        ((BarNodeTableCellEditor) editor).normalize(normalize);
    }

    /**
     * @param n
     *            The node that this table is a view on.
     * @param displayNodes
     *            The nodes that are to be displayed in this table.
     * @exception ExceptionGarveren
     *                unspecified errors were encountered.
     */
    public BarNodeTable(COM.garveren.HAPI.Node n,
            COM.garveren.HAPI.NodeList displayNodes) throws ExceptionGarveren {
        super(n, displayNodes);
        normalize = true;
    }

    /**
     * @param n
     *            The node that this table is a view on.
     * @param displayNodes
     *            The nodes that are to be displayed in this table.
     * @param nodeMode
     *            passed on to the GenericTable constructor
     * @exception ExceptionGarveren
     *                unspecified errors were encountered.
     */
    public BarNodeTable(COM.garveren.HAPI.Node n,
            COM.garveren.HAPI.NodeList displayNodes, boolean nodeMode)
            throws ExceptionGarveren {
        super(n, displayNodes, nodeMode);
        normalize = true;
    }

    /**
     * Constructor
     *
     * @param tableModel
     * @param colModel
     */
    public BarNodeTable(TableModel tableModel, TableColumnModel colModel) {
        super(tableModel, colModel);
        normalize = true;
    }

    /**
     * Sets the display mode for this table. Handled modes are <code>
     *       STANDARD, NORMAL_BARS and BARS_NO_TEXT.
     * </code>
     */
    public void setDisplayMode(int mode) throws ExceptionGarveren {
        this.displayMode = mode;
        if (renderer == null || editor == null)
            return;

        // NORMALIZED_BARS and PROBABILITY_WHEEL only store the mode. Renderer, editor and listener
        // keep their previous state.
        switch (displayMode) {
        case STANDARD:
            renderer.useBars(false);
            ((BarNodeTableCellEditor) editor).useBars(false);
            if (this.editBarListener != null) {
                this.removeMouseMotionListener(this.editBarListener);
            }
            break;
        case NORMAL_BARS:
            // This calls the inherited normalize(), not the normalize field.
            if (autoNormalize()) {
                normalize();
            }
            if (this.editBarListener == null) {
                this.editBarListener = new EditBarListener();
            }
            // The listener is removed before it is added, so switching between bar modes
            // does not register it twice. STANDARD removes it again.
            this.removeMouseMotionListener(editBarListener);
            this.addMouseMotionListener(editBarListener);
            renderer.useBars(true);
            ((BarNodeTableCellEditor) editor).useBars(true);
            renderer.showText(true); /* yes, string views of cells.*/
            ((BarNodeTableCellEditor) editor).showText(true);
            break;
        case BARS_NO_TEXT:
            if (autoNormalize()) {
                normalize();
            }
            if (this.editBarListener == null) {
                this.editBarListener = new EditBarListener();
            }
            this.removeMouseMotionListener(editBarListener);
            this.addMouseMotionListener(editBarListener);
            renderer.useBars(true);
            ((BarNodeTableCellEditor) editor).useBars(true);
            renderer.showText(false);
            ((BarNodeTableCellEditor) editor).showText(false);
            break;
        }
        
    }

    /**
     * @return the normalization constant on the column give by columnNumber
     */
    private double calculateMaxValue(int columnNumber) {
        try {
            final int numStates = getRowCount();
            final double[] col = new double[numStates];
            // The node table stores each column's numStates entries next to each other, so column
            // c starts at c * numStates; with 3 states, column 2 reads entries 6 to 8. Despite the
            // name, the result is the column sum.
            node.getTable().getData(col, columnNumber * numStates, numStates);
            double result = 0;
            for (int i = 0; i < numStates; i++) {
                result += col[i];
            }
            return result;
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
        }
        // Reached only after a HAPI error. Returning 1 leaves values divided by it unchanged. A
        // column whose entries sum to 0 still returns 0.
        return 1;
    }

    /*
     * overridden methods
     */

    /**
     * Only copying cell or columns is allowed in standard display mode
     */
    public boolean canCopy() {
        return this.displayMode == STANDARD && super.canCopy();
    }

    /**
     * Only pasting cells or columns is allowed in standard display mode
     */
    public boolean canPaste() {
        return this.displayMode == STANDARD && super.canPaste();
    }

    /**
     * Overridden to normalize after the node changes when auto
     * normalization is on and the table is not in standard mode.
     *
     * @see COM.garveren.HGUI.GenericTable#changeNode(COM.garveren.HAPI.Node)
     */
    protected void changeNode(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
        super.changeNode(n);
        if (normalize && this.displayMode != STANDARD) {
            normalize();
        }
    }

    /**
     * Sets auto normalization.
     *
     * @param b
     *            whether the likelihoods are scaled or normalized using the
     *            sum.
     */
    public void autoNormalize(boolean b) throws ExceptionGarveren {
        normalize = b;

        // The table is normalized only when b is true, before the new flag reaches editor
        // and renderer.
        if (normalize)
            normalize();
        if (this.editor != null)
            ((BarNodeTableCellEditor) this.editor).normalize(normalize);
        if (this.renderer != null)
            this.renderer.normalize(normalize);
    }

    /**
     * Is auto normalization on.
     *
     * @return whether the likelihoods are scaled by the sum or the max value.
     */
    public boolean autoNormalize() {
        return normalize;
    }

    /**
     * @return an int being one of STANDARD, NORMAL_BARS, NORMALIZED_BARS,
     *         BARS_NO_TEXT, PROBABILITY_WHEEL
     */
    public int getDisplayMode(){
        return displayMode;
        
    }

    /**
     * Overridden to ignore Ctrl key bindings while more than one row or
     * column is selected.
     *
     * Processes a key binding for the specified key, phase,
     * and event.
     * @param ks the <code>KeyStroke</code> to process
     * @param e the <code>KeyEvent</code> that caused the action
     * @param condition one of the following values:
     * <ul>
     * <li>JComponent.WHEN_FOCUSED
     * <li>JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT
     * <li>JComponent.WHEN_IN_FOCUSED_WINDOW
     * </ul>
     *
     * @param pressed true if the key is pressed
     * @return if there is a key binding for this
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition,
        boolean pressed){

        // This is an exact match: only bindings with Ctrl alone are filtered. Ctrl combined with
        // other modifiers goes straight to the superclass.
        if ((ks.getModifiers() & ~KeyEvent.CTRL_MASK) != KeyEvent.CTRL_DOWN_MASK)
            return super.processKeyBinding(ks, e, condition, pressed);

        final int[] selCols = this.getSelectedColumns();
        final int[] selRows = this.getSelectedRows();
        // Returning false leaves the key unconsumed, so no Ctrl binding acts on a selection of
        // several rows or columns.
        if (selCols.length > 1 || selRows.length > 1)
            return false;

        return super.processKeyBinding(ks, e, condition, pressed);
    }

    //editable methods
    public TableCellEditor getCellEditor() {
        return this.editor;
    }

    public TableCellEditor getCellEditor(int row, int col) {
        return this.editor;
    }

    /**
     * Repaints the column given by columnNumber
     */
    public void repaintColumn(int columnNumber) {
        // x accumulates the widths of the columns to the left; widths 50 and 60 put column 2 at
        // 110.
        int x = 0;
        final TableColumnModel cols = getColumnModel();
        for (int i = 0; i < columnNumber; i++) {
            x += cols.getColumn(i).getWidth();

        }
        repaint(x, 0, x + cols.getColumn(columnNumber).getWidth(), getHeight());
    }

    /**
     * @return the given double formatted in BarNodeTable format.
     */
    protected String convertDouble(double d) {
        return GarverenGUIUtils.printDouble(d, getPrecision(), !getForceDecimals(),
                getForceDecimals());
    }

    /**
     * @return the given double formatted in BarNodeTable format used when
     *         editing.
     */
    protected String convertEditableDouble(double d) {
        return GarverenGUIUtils.printDouble(d, 140, !getForceDecimals(),
                getForceDecimals());
    }

    static protected String fitString(Graphics g, int width, String text) {
        final FontMetrics fm = g.getFontMetrics();
        final String REDUCED = "...";
        // Characters are chopped one at a time until the text plus "..." fits. If even "..." alone
        // is too wide, "..." is returned anyway, so the result can exceed width.
        if (fm.stringWidth(text) > width) {
            while (fm.stringWidth(text + REDUCED) > width && text.length() > 0) {
                text = text.substring(0, text.length() - 1);
            }
            text += REDUCED;
        }
        return text;
    }

    /**
     * This class implements a listener that listens for mouse moves in the
     * node table.
     */
    private class EditBarListener extends MouseMotionAdapter {
        /**
         * Displays target cell as an editable component as the mouse cursor
         * moves.
         */
        public void mouseMoved(MouseEvent e) {
            final int rOld = getEditingRow();
            final int cOld = getEditingColumn();
            final int rNew = rowAtPoint(new Point(e.getX(), e.getY()));
            final int cNew = columnAtPoint(new Point(e.getX(), e.getY()));
            // Editing restarts only when the cell changes, so the editor is not set up again on
            // every mouse move. Outside the table, rowAtPoint and columnAtPoint give -1 and
            // JTable's editCellAt starts no edit.
            if (rNew != rOld || cNew != cOld)
                editCellAt(rNew, cNew);
        }
    }

    protected class BarNodeTableCellEditor extends DefaultCellEditor {

        /**
         * the non bar based editor component, i.e. when useBars is false
         */
        JTextField field;

        boolean useBars;

        boolean normalize;

        boolean showText;

        EditableBarNodeTableCell barField;

        //background used when painting the bars
        private final Color background = BarNodeTable.this.getBackground();

        public BarNodeTableCellEditor(boolean useBars) {
            super(new JTextField());
            this.useBars = useBars;
            normalize = false;
            field = new JTextField() {
                private String text;
                private boolean first;

                //remembers the text so that it is selected on the next paint
                public void setText(String t) {
                    text = t;
                    first = true;
                    super.setText(t);
                }

                public void paintComponent(Graphics g) {
                    // setText only records the text; the selection is applied on the next paint,
                    // once the field is shown.
                    if (first) {
                        first = false;
                        //select the text on the first paint
                        super.setText(text);
                        setCaretPosition(field.getText().length());
                        getCaret().setVisible(true);
                        setSelectionStart(0);
                        setSelectionEnd(field.getText().length());
                        getCaret().setSelectionVisible(true);
                    }

                    super.paintComponent(g);

                    //editing stops when focus has moved away from both the table
                    //and this field
                    final Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                    // This is checked on every paint, so editing stops at the first repaint after
                    // focus leaves both the table and the field.
                    if (c != BarNodeTable.this &&  c != this)
                        stopCellEditing();
                }

                //overridden to support range pasting.
                public void paste() {
                    try {
                        if (bufferContainsMultipleCells())
                            pasteSelection();
                        else
                            super.paste();
                    } catch (Exception e) {
                        // Any failure of the range paste falls back to an ordinary paste.
                        super.paste();
                    }
                }
            };

            field.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
            field.setMargin(new Insets(0, 0, 0, 0));
            barField = new EditableBarNodeTableCell();
        }

        public void useBars(boolean b) {
            this.useBars = b;
        }

        public void normalize(boolean b) {
            normalize = b;
        }

        public void showText(boolean b) {
            showText = b;
        }

        public Object getCellEditorValue() {
            // Bar mode yields a Double; text mode yields the String in the field.
            return useBars ? new Double(barField.value) : field.getText();
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
            boolean isSelected, int row, int column) {
            final Font f = getFont();
            final int columnWidth = table.getColumnModel().getColumn(column).getWidth();
            final int rowWidth = table.getRowHeight(row);

            if (!useBars) {
                try {
                    Font readFont = (new ReadFont(node.getHome())).ReadCptFont();
                    field.setFont(readFont);
                } catch (Exception e) {
                }
                this.field.setText(value == null ? "" : convertEditableDouble(Double.parseDouble(value.toString())));

                //select value
                field.setCaretPosition(field.getText().length());
                field.getCaret().setVisible(true);
                field.setSelectionStart(0);
                field.setSelectionEnd(field.getText().length());
                field.getCaret().setSelectionVisible(true);

                //need to repaint/revalidate to bring to life
                this.field.revalidate();
                this.field.repaint();
                return this.field;
            } else {
                try {
                    // The value goes through the display formatting and is parsed back, so the bar
                    // starts at the rounded, displayed value. Any failure here starts it at 0.
                    if (value instanceof Double)
                        value = GarverenGUIUtils.printDouble(
                            ((Double) value).doubleValue(), getPrecision(),
                            !getForceDecimals(), getForceDecimals(), true);

                    // Adding the view position turns the visible column into the node table column
                    // used for the column sum. This must come before setPosition.
                    this.barField.setNodeColumn(column + ((GenericTable) table).getViewPosition());
                    this.barField.setPosition(row, column);
                    this.barField.setBorder(null);
                    this.barField.setValue(value == null ? 0 : Double.parseDouble(value.toString()));
                } catch (Exception e) {
                    this.barField.setValue(0);
                }

                this.barField.setFont(f);
                this.barField.revalidate();
                this.barField.repaint();
                return this.barField;
            }
        }

        private class EditableBarNodeTableCell extends JPanel {
            /** double value used outside the swing standards */
            double value;

            /* column sum, used to translate mouse position into likelihoods */
            double max;

            /* sum of values, used to translate mouse position into likelihoods */
            double sum = 0;

            /* the current editing column */
            int editingColumn = -1;

            /* the current editing row */
            int editingRow = -1;

            /*
             * a value bound to the column, this is use to calculate the
             * normalization constant
             */
            int tableColumn = -1;

            Color panelBackground = getBackground();

            Insets insets = new Insets(1, 1, 1, 1);

            public EditableBarNodeTableCell() {
                value = 0;
                addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent e) {
                        updateCells(e.getX());
                    }
                });
                addMouseMotionListener(new MouseMotionAdapter() {
                    public void mouseDragged(MouseEvent e) {
                        updateCells(e.getX());
                    }
                });
            }

            public void setValue(double v) {
                value = v;
            }

            public void setPosition(int row, int column) {

                sum = 0;

                              // The sum is taken from the displayed model values. On an error, the
                              // partial sum gathered so far is kept.
                              try {
                                  for (int ii = 0; ii < BarNodeTable.this.getRowCount(); ii++)
                                      sum += Double.parseDouble(BarNodeTable.this.getValueAt(ii, column).toString());
                              } catch (Exception e) {
                                  new GarverenGUIError(e);
                              }

                // This reads tableColumn, so setNodeColumn must be called before setPosition.
                max = calculateMaxValue(tableColumn);
                // A zero column sum would pin every dragged value at 0 in scaled mode, so 1 is
                // used instead.
                if (max == 0)
                    max = 1.0;

                editingColumn = column;
                editingRow = row;
            }

            public Insets getInsets() {
                return this.insets;
            }

            public void setNodeColumn(int i) {
                tableColumn = i;
            }

            /**
             * Updates the value from the x position of the mouse.
             */
            private void updateCells(int x) {
                // Presses and drags outside the cell are ignored, so values stay between 0 and
                // max; x equal to the width gives the full value.
                if (x < 0 || x > getWidth())
                    return;
                if (normalize) {
                    //deltaSum will be used to scale
                    final double deltaSum = 1.0 - value;
                    // The bar position maps linearly: x 50 in a 200 pixel wide cell gives 0.25.
                    final double newValue = (double) x / getWidth();
                    final double complement = 1.0 - newValue;

                    setValue(newValue);
                    double complementaryColumnValue = 0;

                    try {
                        setValueAt(new Double(newValue), editingRow, editingColumn);
                        for (int ii = 0; ii < BarNodeTable.this.getRowCount(); ii++) {
                            if (ii == editingRow)
                                continue;
                            // Each other row keeps its share of the old remainder. An old value of
                            // 0.4 with others at 0.36 and 0.24 gives deltaSum 0.6; dragging to
                            // 0.25 gives complement 0.75, so the others become 0.45 and 0.3 and
                            // the column again sums to 1.
                            if (deltaSum != 0)
                                complementaryColumnValue = (complement * (Double.parseDouble(BarNodeTable.this.getValueAt(ii, editingColumn).toString()) / deltaSum));
                            else
                                //deltaSum = 0, divide equally among all other states
                                complementaryColumnValue = complement / (BarNodeTable.this.getRowCount() - 1);
                            setValueAt(new Double(complementaryColumnValue), ii, editingColumn);
                        }
                    } catch (Exception e) {
                        new GarverenGUIError(e);
                    }
                } else {
                    // Scaled mode changes only this cell's bar value, and the model receives it
                    // through getCellEditorValue when editing stops. With max 2.0, width 100 and x
                    // 25 the value is 0.5.
                    setValue(max * x / getWidth());
                }
                repaintColumn(editingColumn);
            }

            public void paintComponent(Graphics g) {
                double toPaint = value;

                //erase old likelihoods
                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());

                // The sum > 0 guard avoids dividing by zero for an all-zero column.
                if (normalize && sum > 0)
                    toPaint = value / sum;

                BufferedImage b = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
                //erase old likelihoods
                Graphics2D g2 = ((Graphics2D) b.getGraphics());
                g2.setColor(BarNodeTableCellEditor.this.background);
                g2.fillRect(0, 0, getWidth(), getHeight());
                g2.setColor(barColor);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                    RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                //if we are not normalizing we are scaling so take the maximum value
                //into account
                if (!normalize)
                    toPaint = value / BarNodeTable.this.calculateMaxValue(tableColumn);
                // The bar width truncates: toPaint 0.5 in a 102 pixel cell fills 50 pixels inside
                // the 1 pixel inset. In scaled mode toPaint is the value's share of its column
                // sum.
                Inverter.fillInverted(b, new Rectangle(1, 1, (int) (toPaint * (getWidth() - 2)), getHeight() - 2), barColor, BarNodeTableCellEditor.this.background);

                g2.setColor(Color.BLACK);

                if (showText) {
                    try {
                        g2.setFont((new ReadFont(node.getHome())).ReadCptFont());
                    } catch (Exception e) {
                    }

                    g2.drawString(fitString(g, getWidth()
                                    - (getInsets().left + getInsets().right),
                                    GarverenGUIUtils.printDouble(toPaint,
                                            getPrecision(), !getForceDecimals(),
                                            getForceDecimals(), true)),
                            getInsets().left, getHeight() - 2);
                }
                g.drawImage(b, 0, 0, this);
            }
        }
    }

    /**
     * This cell renderer draws strings or bars into the node table.
     */
    protected class BarNodeTableCellRenderer extends DefaultTableCellRenderer {

        boolean useBars;

        boolean showText;

        boolean normalize;

        /**
         * One panel is reused for every cell, so each renderer call must set all of its state.
         */
        BarNodeTableCell barField;

        public BarNodeTableCellRenderer(boolean useBars) {
            super();
            this.useBars = useBars;
            showText = true;
            normalize = false;
            barField = new BarNodeTableCell();
        }

        public void useBars(boolean b) {
            this.useBars = b;
        }

        public void showText(boolean b) {
            this.showText = b;
        }

        public void normalize(boolean b) {
            this.normalize = b;
        }

        /*
         * table cell
         */
        private class BarNodeTableCell extends JPanel {
            // doubles used outside the swing standards */
            double value;

            // The column number relative to the dispayed nodes.
            int column;

            // The column number bound to the value, used to calculate the
            // normalization constant
            int tableColumn;

            Insets insets;

            Color panelBackground;

            Color background;

            Color selectBackground;

            Color disabledBackground;

            boolean selected;

            boolean collapsed;

            public BarNodeTableCell() {
                value = 0;
                column = 0;
                insets = new Insets(1, 1, 1, 1);
                //initialize color variables
                selectBackground = UIManager.getDefaults().getColor(
                        "TextField.selectionBackground");
                panelBackground = this.getBackground();
                background = this.getBackground();
                disabledBackground = UIManager.getDefaults().getColor("ToggleButton.disabledBackground");
                selected = false;
                collapsed = false;
            }

            public Insets getInsets() {
                return this.insets;
            }

            public void setValue(double v) {
                value = v;
            }

            public void setColumn(int i) {
                column = i;
            }

            public void setNodeColumn(int i) {
                tableColumn = i;
            }

            public void setCollapsed(boolean b) {
                collapsed = b;
            }

            public void setSelected(boolean b) {
                selected = b;
                background = b ? selectBackground : BarNodeTable.this.getBackground();
            }

            public void setEnabled(boolean b) {
                super.setEnabled(b);
                background = b ? selected ? selectBackground : BarNodeTable.this.getBackground() : disabledBackground;
            }

            public void paintComponent(Graphics g) {
                //create BufferedImage
                BufferedImage b = new BufferedImage(getWidth(), getHeight(),
                        BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = ((Graphics2D) b.getGraphics());
                //set clip
                Rectangle rect = g.getClipBounds();
                rect = rect.createIntersection(new Rectangle2D.Float(
                        insets.left,
                        insets.top,
                        getWidth() - (insets.left + insets.right),
                        getHeight() - (insets.top + insets.bottom))).getBounds();
                g.setClip(rect.x, rect.y, rect.width, rect.height);

                // In scaled mode the bar shows the value's share of its column: 0.5 in a column
                // summing to 2 fills a quarter of the cell.
                double toPaint = value;
                String text = "...";

                //erase old likelihoods
                g2.setColor(background);
                g2.fillRect(0, 0, getWidth(), getHeight());

                //paint bars
                if (!normalize)
                    toPaint = value / BarNodeTable.this.calculateMaxValue(tableColumn);

                g2.setColor(barColor);
                g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                            RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                Inverter.fillInverted(b, new Rectangle(
                        insets.left,
                        insets.top,
                        (int) (toPaint * (getWidth() - (insets.left + insets.right))),
                        getHeight() - (insets.top + insets.bottom)),
                        barColor, background);

                //the value is shown as text unless the cell is disabled or
                //collapsed
                if (isEnabled() && !collapsed)
                    text = GarverenGUIUtils.printDouble(toPaint,
                            getPrecision(), getPrecision() > 0, getForceDecimals(), true);

                g2.setColor(Color.black);
                // The text stays "..." for disabled or collapsed cells. Disabled cells always show
                // it, even when showText is off.
                if (showText || !isEnabled()) {
                    try {
                        g2.setFont((new ReadFont(node.getHome()).ReadCptFont()));
                    } catch (Exception e) {
                    }
                    //the text is drawn 2 pixels above the lower border
                    g2.drawString(fitString(g,
                                    getWidth()
                                            - (insets.left + insets.right),
                                    text), insets.left, getHeight() - 2);
                }

                g.drawImage(b, 0, 0, this);
            }
        }

        /**
         * @return the component rendering the given value, as text or as a bar.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int col) {

            boolean selCells = isSelected;
            // No focus border is ever drawn.
            hasFocus = false;

            // dont paint any cells as selected it the table doesnt have focus
            if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() != BarNodeTable.this)
                selCells = false;

            if (!useBars) { //If we are just rendering like usual
                if (value instanceof Double) {
                    
                        //try a locale specific formatting, which may fail
                        if (table instanceof GenericTable) {
                            try {
                                value=GarverenGUIUtils.printDouble(((Double)value).doubleValue(),
                                                                BarNodeTable.this.getPrecision(),
                                                                !BarNodeTable.this.getForceDecimals(),
                                                                BarNodeTable.this.getForceDecimals(),
                                                                true);
                            }
                            catch (Exception e) {
                                //fall back to the plain formatting
                                value=BarNodeTable.this.convertDouble(((Double)value).doubleValue());
                            }
                        }
                        else {
                            value=BarNodeTable.this.convertDouble(((Double)value).doubleValue());
                        }
                    
                }
                Component renderedComp = super.getTableCellRendererComponent(
                    table, value, selCells, hasFocus, row, col);
                try {
                    Font f= (new ReadFont(BarNodeTable.this.node.getHome())).ReadCptFont();
                    renderedComp.setFont(f);
                    // The header gets the same font and is resized on every render call.
                    if (tableHeader != null) {
                        tableHeader.setFont(f);
                        tableHeader.resizeAndRepaint(); //Re-size to fit font
                    }

                } catch (Exception exc) {
                }

                return renderedComp;

            } else { //Need to set the cell to draw the bars
                try {
                    if (value instanceof Double)
                        value = GarverenGUIUtils.printDouble(
                                ((Double) value).doubleValue(), getPrecision(),
                                !getForceDecimals(), getForceDecimals(), true);
                    // "..." marks a collapsed cell. parseDouble then fails, so the catch sets the
                    // value to 0 and the following setters are skipped for that cell.
                    barField.setEnabled(!value.equals("..."));
                    barField.setCollapsed(value.equals("..."));
                    barField.setValue(value == null ? 0 : Double.parseDouble(value.toString()));
                    barField.setColumn(col);
                    barField.setNodeColumn(col + ((GenericTable) table).getViewPosition());
                    barField.setSelected(false); //bars are never painted as selected
                } catch (Exception e) {
                    barField.setValue(0);
                }
                try {
                    Font f= (new ReadFont(BarNodeTable.this.node.getHome())).ReadCptFont();
                    barField.setFont(f);
                    if (tableHeader != null) {                         
                        tableHeader.setFont(f);
                        tableHeader.resizeAndRepaint(); //Re-size to fit font
                    }
                } catch (Exception exc) {
                }
                return barField;
            }
        }
    }
}
