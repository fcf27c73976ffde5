package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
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
 * A BarNodeTable is a <code>Node</code> view that supports non-editable and
 * editable bar visualization. It is a subclass of <code>GenericTable</code>.
 * A <code>BarNodeTable</code> lets you display the probability table for a
 * node with bars showing the size of the probabilities.
 *
 */
public class BarNodeTable extends GenericTable {

    /**
     * Mouse motion listener used in bar modes that starts editing the cell
     * under the mouse.
     *
     */
    private class EditBarListener extends MouseMotionAdapter {
        /**
         * Editing restarts only when the pointer enters a different cell, so motion inside the
         * cell being edited keeps the current editor. A point outside the table gives -1 for row
         * or column.
         */
        public void mouseMoved(MouseEvent me) {
            int row = getEditingRow();
            int column = getEditingColumn();
            int newRow = rowAtPoint(new Point(me.getX(), me.getY()));
            int newColumn = columnAtPoint(new Point(me.getX(), me.getY()));
            if (newRow != row || newColumn != column)
                editCellAt(newRow, newColumn);
        }
    };

    /**
     * A <code>TableCellRenderer</code> used by <code>BarNodeTable</code> to
     * represent the table cells. The renderer is used in non-editable and
     * editable mouse modes showing only the visualization and editing is done
     * by the <code>TableCellEditor</code>.
     * <p>
     * The renderer can be set to shown bars or not. The bars shown depend on
     * whether the table is set to show normalized bars or not. The text shown
     * depend on whether the table is set to show text or not.
     */
    protected class BarNodeTableCellRenderer extends DefaultTableCellRenderer {
        /**
         * Whether or not this renderer is showing bars
         */
        boolean useBars;

        /**
         * Whether or not this renderer is showing text
         */
        boolean showText;

        /**
         * Whether or not this renderer is showing normalized bars
         */
        boolean normalize;

        /**
         * The bar component in the renderer.
         */
        BarNodeTableCell barField;

        /**
         * This inner class implements a <code>JPanel</code> that draws the
         * background, the text and the bar of the bar visualization.
         *
         */
        private class BarNodeTableCell extends JPanel {
            /**
             * The local copy of the data value
             */
            double value;

            /**
             * The local copy of the column inside the widget.
             */
            int column;

            /**
             * The local copy of the column inside the node.
             */
            int nodeColumn;

            /**
             * The insets of the panel.
             */
            Insets insets;

            /**
             * The local copy of the background.
             */
            Color background;

            /**
             * The UI selection background.
             */
            Color selectBackground;

            /**
             * The UI disabled background.
             */
            Color disabledBackground;

            /**
             * Whether or not the component is selected.
             */
            boolean selected;

            /**
             * Whether or not the cell is collapsed.
             */
            boolean collapsed;

            /**
             * Constructor.
             */
            public BarNodeTableCell() {
                // The background is left unset here and is assigned by setSelected or setEnabled
                // before painting.
                value = 0;
                column = 0;
                insets = new Insets(1, 1, 1, 1);
                selectBackground = UIManager.getDefaults().getColor(
                        "TextField.selectionBackground");
                disabledBackground = UIManager.getDefaults().getColor(
                        "ToggleButton.disabledBackground");
                selected = false;
                collapsed = false;
            }

            /**
             * @return the insets of the <code>Panel</code>
             */
            public Insets getInsets() {
                return insets;
            }

            /**
             * Sets the value of the renderer component.
             *
             * @param d
             *                a <code>double</code>.
             */
            public void setValue(double d) {
                value = d;
            }

            /**
             * Sets the column in the table of the renderer.
             *
             * @param c
             *                an <code>int</code>.
             */
            public void setColumn(int c) {
                column = c;
            }

            /**
             * Sets the column in the node of the renderer.
             *
             * @param c
             *                an <code>int</code>.
             */
            public void setNodeColumn(int c) {
                nodeColumn = c;
            }

            /**
             * Sets the collapsed state of the renderer.
             *
             * @param c
             *                a <code>boolean</code>.
             */
            public void setCollapsed(boolean c) {
                collapsed = c;
            }

            /**
             * Sets the selection state of the renderer.
             *
             * @param s
             *                a <code>boolean</code>.
             */
            public void setSelected(boolean s) {
                selected = s;
                // The non-selected background is read from the table on every call, so table
                // background changes apply on the next render.
                background = s ? selectBackground : BarNodeTable.this
                        .getBackground();
            }

            /**
             * Sets the enabled state of the renderer.
             *
             */
            public void setEnabled(boolean b) {
                // A disabled cell always gets the disabled background, whatever its selection
                // state.
                background = b ? (selected ? selectBackground : BarNodeTable.this
                        .getBackground()) : disabledBackground;
            }

            /**
             * Paints inside the renderer.
             *
             * @param g
             *                a <code>Graphics</code>.
             */
            public void paintComponent(Graphics g) {
                // Text and bar are drawn into an offscreen image first because
                // Inverter.fillInverted works on the image pixels, and the finished image is
                // copied to the screen in one step.
                BufferedImage bimg = new BufferedImage(getWidth(),
                        getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics bG = bimg.getGraphics();
                bG.setColor(background);
                bG.fillRect(0, 0, getWidth(), getHeight());

                Rectangle r = g.getClipBounds();
                r = r.createIntersection(new Rectangle2D.Float(insets.left,
                        insets.top, getWidth() - (insets.left + insets.right),
                        getHeight() - (insets.top + insets.bottom))).getBounds();
                g.setClip(r.x, r.y, r.width, r.height);

                // "..." stands for a disabled or collapsed cell; a formatted number is shown only
                // when the cell is enabled and not collapsed.
                double prob = this.value;
                double oldValue = 0;
                String disValue = "...";
                if (isEnabled() && !collapsed)
                    disValue = GarverenGUIUtils.printDouble(prob,
                                getPrecision(), getPrecision() > 0,
                                getForceDecimals(), true);
                // Without normalization the bar length is the value relative to the column sum.
                // For example, 0.2 in a column summing to 0.5 gives a bar filling 0.4 of the cell.
                if (!normalize)
                    prob = this.value / calculateMaxValue(nodeColumn);

                bG.setColor(Color.black);
                // A disabled cell always shows its "..." text, even in modes that hide text.
                if (showText || !isEnabled())
                    bG.drawString(fitString(g, getWidth()
                                        - (insets.left + insets.right),
                                        disValue), insets.left, getHeight() - 2);
                // The bar width is prob times the inner width, truncated to whole pixels. For
                // example, prob 0.25 in a 102 pixel cell with 1 pixel insets gives 0.25 * 100 = 25
                // pixels.
                Inverter.fillInverted(bimg, (new Rectangle(insets.left,
                                                        insets.top, (int) (prob * (getWidth()
                                                                                - (insets.left + insets.right))),
                                                        getHeight()
                                                        - (insets.top + insets.bottom))), barColor,
                                    Color.white);
                g.drawImage(bimg, 0, 0, this);
            }
        }

        /**
         * Constructor.
         *
         * @param useBars
         *                a <code>boolean</code>.
         */
        public BarNodeTableCellRenderer(boolean useBars) {
            super();

            this.useBars = useBars;
            showText = true;
            normalize = false;
            barField = new BarNodeTableCell();
        }

        /**
         * Used to set the mode of the renderer.
         */
        public void useBars(boolean b) {
            useBars = b;
        }

        /**
         * Used to set whether or not the renderer is showing text.
         */
        public void showText(boolean b) {
            showText = b;
        }

        /**
         * Used to set if the renderer is showing normalized bars.
         */
        public void normalize(boolean b) {
            normalize = b;
        }

        /**
         * Returns this component as the renderer given an entry in the model.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column) {
            // Stays null only if no branch assigns it; both bar paths set it to barField, even on
            // failure.
            Component c = null;

            // cells are only shown as selected while the table owns the focus
            if (KeyboardFocusManager.getCurrentKeyboardFocusManager()
                    .getFocusOwner() != BarNodeTable.this)
                isSelected = false;

            // Passed to the superclass as hasFocus, so the text renderer never draws a focus
            // border.
            boolean collapse = false;

            // Text mode formats doubles through printDouble. If that throws, or the table is not a
            // GenericTable, convertDouble is used instead.
            if (!useBars) {
                if (value instanceof Double)
                    if (table instanceof GenericTable)
                        try {
                            value = GarverenGUIUtils.printDouble(
                                            ((Double) value).doubleValue(),
                                            getPrecision(),
                                            !getForceDecimals(),
                                            getForceDecimals(), true);
                        } catch (Exception e) {
                            value = convertDouble(((Double) value).doubleValue());
                        }
                    else
                        value = convertDouble(((Double) value).doubleValue());
                return super.getTableCellRendererComponent(table, value,
                            isSelected, collapse, row, column);
            } else
                try {
                    if (value instanceof Double)
                        value = GarverenGUIUtils.printDouble(
                                        ((Double) value).doubleValue(),
                                        getPrecision(), !getForceDecimals(),
                                        getForceDecimals(), true);
                    // A "..." value marks the cell disabled and collapsed. Parsing it below
                    // throws, so such cells end up with value 0 and no bar.
                    barField.setEnabled(!value.equals("..."));
                    barField.setCollapsed(value.equals("..."));
                    barField.setValue((value == null) ? 0 : Double
                                    .parseDouble(value.toString()));
                    barField.setColumn(column);
                    // View columns are offset by the view position to get the node column whose
                    // sum scales the bar.
                    barField.setNodeColumn(column
                            + ((GenericTable) table).getViewPosition());
                    // Renderer cells are never drawn as selected in bar mode.
                    barField.setSelected(false);
                    c = barField;
                } catch (Exception e) {
                    barField.setValue(0);
                    c = barField;
                }

            return c;
        }
    };

    /**
     * Returns disName unchanged if it fits in destSize pixels. Otherwise characters are cut from
     * the end until the text plus "..." fits. If nothing fits, only "..." is returned, even when
     * that is wider than destSize.
     */
    protected static String fitString(Graphics g, int destSize, String disName) {
        String ell = "...";
        FontMetrics m = g.getFontMetrics();
        if (m.stringWidth(disName) <= destSize)
            return disName;

        while (m.stringWidth(disName + ell) > destSize && disName.length() > 0)
            disName = disName.substring(0, disName.length() - 1);

        return disName + ell;
    }

    /**
     * A <code>BarNodeTableCellEditor</code> edits table cells either as text
     * or as bars that can be dragged with the mouse.
     *
     */
    protected class BarNodeTableCellEditor extends DefaultCellEditor {
        /**
         * The text field used for editing when this <code>Table</code> is in
         * non-bar mode.
         */
        JTextField field;

        /**
         * Whether or not this editor is using bars
         */
        boolean useBars;

        /**
         * Whether or not this editor has normalized bars
         */
        boolean normalize;

        /**
         * Whether or not this editor is show text in the bars
         */
        boolean showText;

        /**
         * The bar component in the editor.
         */
        EditableBarNodeTableCell barField;

        /**
         * This inner class implements a <code>JPanel</code> that draws and
         * handles mouse input for the bar visualization.
         *
         */
        private class EditableBarNodeTableCell extends JPanel {
            /**
             * The local copy of the data value
             */
            double value;

            /**
             * The local copy of the maximum value
             */
            double maxValue;

            /**
             * The sum of the values in the column
             */
            double sum;

            /**
             * The local copy of the column inside the widget.
             */
            int column;

            /**
             * The local copy of the row.
             */
            int row;

            /**
             * The local copy of the column inside the node.
             */
            int nodeColumn;

            /**
             * The insets of the panel.
             */
            Insets insets;

            /**
             * Constructor.
             */
            public EditableBarNodeTableCell() {
                super();

                // The -1 positions mean no cell yet; setPosition and setNodeColumn fill them in
                // before use.
                maxValue = 0;
                value = 0;
                sum = 0;
                column = -1;
                row = -1;
                nodeColumn = -1;
                insets = new Insets(1, 1, 1, 1);
                // Both a press and a drag set the value from the pointer's x position.
                addMouseListener(new MouseAdapter() {
                    public void mousePressed(MouseEvent me) {
                        updateCells(me.getX());
                    }
                });
                addMouseMotionListener(new MouseMotionAdapter() {
                    public void mouseDragged(MouseEvent me) {
                        updateCells(me.getX());
                    }
                });
            }

            /**
             * Sets the value of the editor component
             *
             * @param d
             *                a <code>double</code>.
             */
            public void setValue(double d) {
                value = d;
            }

            /**
             * Sets the position of the editor in the table.
             *
             * @param r
             *                a <code>row</code>.
             * @param c
             *                a <code>column</code>.
             */
            public void setPosition(int r, int c) {
                // The sum covers every row of view column c. A value that fails to parse is
                // reported, and the sum keeps only the rows read before it.
                sum = 0;
                try {
                    for (int i = 0; i < getRowCount(); i++)
                        sum += Double
                                .parseDouble(getValueAt(i, c).toString());
                } catch (Exception e) {
                    new GarverenGUIError(e);
                }
                // Uses nodeColumn, so setNodeColumn must be called before setPosition.
                maxValue = calculateMaxValue(nodeColumn);
                // A zero column sum is replaced by 1 so that dragging in non-normalized mode still
                // produces nonzero values.
                if (maxValue == 0)
                    maxValue = 1;
                column = c;
                row = r;
            }

            /**
             * @return the insets of the <code>Panel</code>
             */
            public Insets getInsets() {
                return insets;
            }

            /**
             * Sets the column in the node of the editor.
             *
             * @param c
             *                an <code>int</code>.
             */
            public void setNodeColumn(int c) {
                nodeColumn = c;
            }

            /**
             * Updates cell values according to mouse position.
             *
             * @param x
             *                a x-coordinate.
             */
            private void updateCells(int x) {
                // Pointer positions left or right of the cell are ignored, so a drag past the edge
                // keeps the last value.
                if (x < 0 || x > getWidth())
                    return;
                if (normalize) {
                    // Takes the column as already summing to 1, so the other rows together held 1
                    // minus the old cell value.
                    double oldOtherSum = 1.0 - value;
                    // The pointer position as a fraction of the cell width becomes the new cell
                    // value, from 0 at the left edge to 1 at the right.
                    double cellFraction = ((double) x) / getWidth();
                    double otherSum = 1.0 - cellFraction;
                    setValue(cellFraction);
                    double s = 0;

                    try {
                        setValueAt(new Double(cellFraction),
                                    row, column);
                        // The other rows are rescaled in proportion so the column still sums to 1.
                        // For example, with 0.5, 0.3 and 0.2, dragging the first to 0.8 leaves 0.2
                        // for the rest, giving 0.3 * 0.2 / 0.5 = 0.12 and 0.2 * 0.2 / 0.5 = 0.08.
                        for (int i = 0; i < getRowCount(); i++)
                            if (i != row) {
                                double v;
                                // If the edited cell held all the mass, the remainder is split
                                // evenly over the other rows.
                                if (oldOtherSum != 0)
                                    v = otherSum
                                            * (Double
                                                    .parseDouble(getValueAt(
                                                                    i, column)
                                                                    .toString()) / oldOtherSum);
                                else
                                    v = otherSum / (getRowCount() - 1);
                                setValueAt(new Double(v), i, column);
                            }
                    } catch (Exception e) {
                        new GarverenGUIError(e);
                    }
                } else
                    setValue(maxValue * x / getWidth());
                // The whole column is repainted because other rows may have changed.
                repaintColumn(column);
            }

            /**
             * Paints inside the editor.
             *
             * @param g
             *                a <code>Graphics</code>.
             */
            public void paintComponent(Graphics g) {
                double prob = this.value;

                g.setColor(Color.white);
                g.fillRect(0, 0, getWidth(), getHeight());

                // The text shows the value as a share of the column sum computed in setPosition.
                if (normalize && sum > 0)
                    prob = this.value / sum;

                BufferedImage bimg = new BufferedImage(getWidth(),
                        getHeight(), BufferedImage.TYPE_INT_RGB);
                Graphics bG = bimg.getGraphics();
                bG.setColor(Color.white);
                bG.fillRect(0, 0, getWidth(), getHeight());
                bG.setColor(Color.black);

                if (showText)
                    bG
                            .drawString(
                                    fitString(
                                            g,
                                            getWidth()
                                                    - (getInsets().left + getInsets().right),
                                            GarverenGUIUtils
                                                    .printDouble(
                                                            prob,
                                                            getPrecision(),
                                                            !getForceDecimals(),
                                                            getForceDecimals(),
                                                            true)),
                                    getInsets().left, getHeight() - 2);

                if (!normalize)
                    prob = this.value / calculateMaxValue(nodeColumn);
                bG.setColor(barColor);

                // The bar uses a fixed 1 pixel margin instead of the insets field.
                Inverter.fillInverted(bimg, (new Rectangle(1, 1, (int) (prob
                        * (getWidth() - 2)), getHeight() - 2)), barColor,
                        Color.white);
                g.drawImage(bimg, 0, 0, this);
            }
        }

        /**
         * Constructor.
         *
         * @param useBars
         *                a <code>boolean</code>.
         */
        public BarNodeTableCellEditor(boolean useBars) {
            super(new JTextField());

            this.useBars = useBars;
            normalize = false;
            // setText remembers the text. The first paint after it reapplies the text and selects
            // all of it, so typing replaces the old value.
            field = new JTextField() {
                private String text;
                private boolean first;

                public void setText(String text) {
                    this.text = text;
                    first = true;
                    super.setText(text);
                }

                public void paintComponent(Graphics g) {
                    if (first) {
                        first = false;
                        super.setText(text);
                        setCaretPosition(field.getText().length());
                        getCaret().setVisible(true);
                        setSelectionStart(0);
                        setSelectionEnd(field.getText().length());
                        getCaret().setSelectionVisible(true);
                    }
                    super.paintComponent(g);
                    Component c = KeyboardFocusManager
                            .getCurrentKeyboardFocusManager()
                            .getFocusOwner();
                    // Painting also ends the edit once focus has moved to something other than the
                    // table or this field.
                    if (c != BarNodeTable.this && c != this)
                        stopCellEditing();
                }

                // A clipboard holding several cells is pasted across the selection. Otherwise, or
                // if that fails, it is pasted as plain text into the field.
                public void paste() {
                    try {
                        if (bufferContainsMultipleCells())
                            pasteSelection();
                        else
                            super.paste();
                    } catch (Exception e) {
                        super.paste();
                    }
                }
            };
            field.setBorder(BorderFactory.createEtchedBorder(
                        EtchedBorder.LOWERED));
            field.setMargin(new Insets(0, 0, 0, 0));
            barField = new EditableBarNodeTableCell();
        }

        /**
         * Used to set the editor being a bar or a textfield.
         */
        public void useBars(boolean b) {
            useBars = b;
        }

        /**
         * Used to set if the editor is using normalized bars.
         */
        public void normalize(boolean b) {
            normalize = b;
        }

        /**
         * Used to set whether or not the text should be shown.
         */
        public void showText(boolean b) {
            showText = b;
        }

        /**
         * Returns the value of the editor: the bar value in bar mode,
         * otherwise the text of the text field.
         */
        public Object getCellEditorValue() {
            // The bar value is returned as a Double and the text field value as a String.
            return useBars ? new Double(barField.value) : field.getText();
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {

            Component c = null;

            if (!useBars) {
                // The edit text is built with convertEditableDouble, not the display precision.
                field
                        .setText((value == null) ? ""
                                : convertEditableDouble(Double
                                        .parseDouble(value.toString())));
                field.setCaretPosition(field.getText().length());
                field.getCaret().setVisible(true);
                field.setSelectionStart(0);
                field.setSelectionEnd(field.getText().length());
                field.getCaret().setSelectionVisible(true);
                c = field;
            } else
                try {
                    if (value instanceof Double)
                        value = GarverenGUIUtils.printDouble(
                                        ((Double) value).doubleValue(),
                                        getPrecision(), !getForceDecimals(),
                                        getForceDecimals(), true);
                    // The node column is set before setPosition because setPosition reads it to
                    // compute maxValue.
                    barField.setNodeColumn(column
                            + ((GenericTable) table).getViewPosition());
                    barField.setPosition(row, column);
                    barField.setBorder(null);
                    barField.setValue((value == null) ? 0 : Double
                                    .parseDouble(value.toString()));
                    c = barField;
                } catch (Exception e) {
                    barField.setValue(0);
                    c = barField;
                }
            return c;
        }
    };

    /**
     * The TableCellEditor used by this table.
     */
    TableCellEditor editor;

    /**
     * The TableCellRenderer (a BarNodeTableCellRenderer) used by this table.
     */
    BarNodeTableCellRenderer renderer;

    /**
     * The edit bar listener for the node table
     */
    private EditBarListener editBarListener;

    /**
     * The color of the bars
     */
    Color barColor = new Color(0, 0, 150);

    /**
     * Shows plain numbers and no bars.
     */
    public static final int STANDARD = 0;

    /**
     * Shows normal numbers and bars according to the whole sum.
     */
    public static final int NORMAL_BARS = 1;

    /**
     * Shows normalized numbers and bars, i.e. the bars contains the numbers.
     */
    public static final int NORMALIZED_BARS = 2;

    /**
     * Shows bars without text.
     */
    public static final int BARS_NO_TEXT = 3;

    /**
     * This number specifies the number of decimals of all bar mode tables.
     */
    protected final static int decimalsInBarMode = 4;

    /**
     * Shows the probabilities using a "probability wheel".
     */
    public static final int PROBABILITY_WHEEL = 4;

    /*
     * Variable holding the display mode.
     */
    private int displayMode;

    /*
     * Variable holding the keep normalization option.
     */
    private boolean normalize;

    /**
     * Constructs a <code>BarNodeTable</code> view for the given node.
     *
     * @param n
     *                the node.
     */
    public BarNodeTable(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
        super(n);

        // The display mode starts as STANDARD, which setDisplayMode relies on when deciding
        // whether to add the motion listener.
        displayMode = STANDARD;
        editBarListener = null;

        renderer = new BarNodeTableCellRenderer(false);
        editor = new BarNodeTableCellEditor(false);

        addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                // need to repaint the selected cell on focus lost.
                repaint();
            }
        });
        // The renderer is registered for both Object and Double columns, so every cell uses it.
        setDefaultRenderer(Object.class, renderer);
        setDefaultRenderer(Double.class, renderer);
        // The other constructors create the renderer and editor through initRendererAndEditor.
        setCellEditor(editor);

        // Normalization starts on and is pushed to both renderer and editor so that they agree.
        normalize = true;
        renderer.normalize(normalize);
        ((BarNodeTableCellEditor) editor).normalize(normalize);
    }

    /**
     * Constructs a <code>BarNodeTable</code> view for the given node.
     *
     * @param n
     *                the node.
     * @param states
     *                a node list passed on to the superclass
     */
    public BarNodeTable(COM.garveren.HAPI.Node n, NodeList states) throws ExceptionGarveren {
        super(n, states);
        // Normalization starts on, as in the other constructors.
        normalize = true;
        initRendererAndEditor();
    }

    /**
     * Constructs a <code>BarNodeTable</code> view for the given node.
     *
     * @param n
     *                the node.
     * @param states
     *                a node list passed on to the superclass
     * @param editable
     *                a flag passed on to the superclass
     */
    public BarNodeTable(COM.garveren.HAPI.Node n, NodeList states, boolean editable)
    throws ExceptionGarveren {
        super(n, states, editable);
        normalize = true;
        initRendererAndEditor();
    }

    /**
     * Constructs a <code>BarNodeTable</code> that uses the specified data
     * model and column model.
     *
     * @param dm
     *                the data model for the table
     * @param cm
     *                the column model for the table
     */
    public BarNodeTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);

        normalize = true;
        initRendererAndEditor();
    }

    private void initRendererAndEditor() {
        renderer = new BarNodeTableCellRenderer(false);
        editor = new BarNodeTableCellEditor(false);
        setDefaultRenderer(Object.class, renderer);
        setDefaultRenderer(Double.class, renderer);
        setCellEditor(editor);
        renderer.normalize(normalize);
        ((BarNodeTableCellEditor) editor).normalize(normalize);
    }

    /**
     * Sets the mode of the <code>BarNodeTable</code>. The mode must be one
     * of STANDARD, NORMAL_BARS, NORMALIZED_BARS and BARS_NO_TEXT.
     *
     * @param mode
     *                the new display mode
     */
    public void setDisplayMode(int mode) throws ExceptionGarveren {
        // The previous mode decides whether the listener must be added. It is added only when
        // leaving STANDARD, so switching between bar modes never registers it twice.
        int mode2 = this.displayMode;
        this.displayMode = mode;

        switch (this.displayMode) {
        case STANDARD:
            renderer.useBars(false);
            ((BarNodeTableCellEditor) editor).useBars(false);
            // The listener instance is kept after removal and reused when a bar mode is chosen
            // again.
            if (editBarListener != null)
                removeMouseMotionListener(editBarListener);

            break;
        case NORMALIZED_BARS:
        case NORMAL_BARS:
            // With automatic normalization on, the node table is normalized before it is shown as
            // bars.
            if (autoNormalize())
                normalize();
            if (editBarListener == null)
                editBarListener = new EditBarListener();
            if (mode2 == STANDARD)
                addMouseMotionListener(editBarListener);

            renderer.useBars(true);
            ((BarNodeTableCellEditor) editor).useBars(true);
            renderer.showText(true);
            ((BarNodeTableCellEditor) editor).showText(true);

            break;
        case BARS_NO_TEXT:
            if (autoNormalize())
                normalize();
            if (editBarListener == null)
                editBarListener = new EditBarListener();
            if (mode2 == STANDARD)
                addMouseMotionListener(editBarListener);

            renderer.useBars(true);
            ((BarNodeTableCellEditor) editor).useBars(true);
            renderer.showText(false);
            ((BarNodeTableCellEditor) editor).showText(false);

            break;
        }
    }

    // Calculates the sum of all the values for a given column
    private double calculateMaxValue(int column) {
        // Returns the sum of the column, not its maximum. It reads rowCount values starting at
        // column * rowCount from the node table. On error the error is reported and 1 is returned.
        try {
            int rowCount = getRowCount();
            double[] values = new double[rowCount];
            node.getTable().getData(values, column * rowCount,
                        rowCount);

            double sum = 0;
            for (int i = 0; i < rowCount; i++)
                sum += values[i];

            return sum;
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(e);
            return 1;
        }
    }

    /**
     * Copying is only possible in standard mode.
     *
     * @return whether copying is possible.
     */
    public boolean canCopy() {
        // In bar modes copying is refused whatever the superclass allows.
        return displayMode == STANDARD && super.canCopy();
    }

    /**
     * Pasting is only possible in standard mode.
     *
     * @return whether pasting is possible.
     */
    public boolean canPaste() {
        return displayMode == STANDARD && super.canPaste();
    }

    // Intercept changeNode in order to keep normalization if configured
    protected void changeNode(COM.garveren.HAPI.Node n) throws ExceptionGarveren {
        // The superclass switches the node first, so normalization applies to the new node's
        // table.
        super.changeNode(n);

        // only perform normalization in the bars case - not
        // when there is no need to!
        if (normalize && displayMode != STANDARD)
            normalize();
    }

    /**
     * Sets whether or not normalization should be enabled.
     *
     * @param normalize
     *                a <code>boolean</code>.
     */
    public void autoNormalize(boolean normalize) throws ExceptionGarveren {
        // normalize() runs whatever the new flag value is; the flag only controls later
        // normalization and how the bars are drawn.
        this.normalize = normalize;
        normalize();
        ((BarNodeTableCellEditor) editor).normalize(normalize);
        renderer.normalize(normalize);
    }

    /**
     * @return whether normalization is enabled
     */
    public boolean autoNormalize() {
        return normalize;
    }

    /**
     * Returns the display mode of the table
     *
     */
    public int getDisplayMode() {
        return displayMode;
    }

    /*
     * Overrides processKeyBinding in JTable to ignore Ctrl key bindings while
     * more than one row or column is selected.
     */
    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e,
            int condition, boolean pressed) {
        // Only the plain Ctrl modifier is checked, so combinations such as Ctrl+Shift still reach
        // the normal key bindings.
        if (ks.getModifiers() == (InputEvent.CTRL_MASK | InputEvent.CTRL_DOWN_MASK)
                && (getSelectedColumns().length > 1 || getSelectedRows().length > 1))
            return false;

        return super.processKeyBinding(ks, e, condition, pressed);
    }

    /**
     * Returns the editor of this table.
     */
    public TableCellEditor getCellEditor() {
        // Returns the shared editor whether or not a cell is being edited.
        return editor;
    }

    public TableCellEditor getCellEditor(int row, int column) {
        // Every cell uses the same editor, whatever its row or column.
        return editor;
    }

    /*
     * Repaints a specific column.
     */
    public void repaintColumn(int c) {
        // The column's x offset is the sum of the widths of the columns before it.
        int l = 0;
        TableColumnModel cm = getColumnModel();
        for (int i = 0; i < c; i++)
            l += cm.getColumn(i).getWidth();

        repaint(l, 0, l + cm.getColumn(c).getWidth(), getHeight());
    }

    /*
     * Converts a double to a string representation using the proper settings.
     */
    protected String convertDouble(double d) {
        return GarverenGUIUtils.printDouble(d, getPrecision(),
                (!getForceDecimals()), getForceDecimals());
    }

    protected String convertEditableDouble(double d) {
        // Uses a fixed precision argument rather than getPrecision(), so the edit text does not
        // follow the display precision setting.
        return GarverenGUIUtils.printDouble(d, 140, (!getForceDecimals()),
                                getForceDecimals());
    }
}
