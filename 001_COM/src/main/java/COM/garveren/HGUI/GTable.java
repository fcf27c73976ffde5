package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.LookAndFeel;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/** A GUI widget which displays in table format string or numeric data, having an optional layout with cell span sizes
 *  This widget allows collapsing columns to a narrow width by double clicking on the column
 *  @see Data
 *  @see Layout
 *  @see HorizontalScrollSync
 *  @see VerticalScrollSync
 *  @see ColumnCollapseSync
 */
@SuppressWarnings("serial")
public class GTable extends JPanel
{
	/** base interface for a data source */
    public static interface Data
    {
        /** get width in cells of the datasource
         *  @return width in cells
         *  @throws ExceptionGarveren can throw
         */
        public int width() throws ExceptionGarveren;
        /** get height in cells of the datasource
         *  @return height in cells
         *  @throws ExceptionGarveren can throw
         */
        public int height() throws ExceptionGarveren;
    }

    /** interface for a numeric data source */
    public static interface NumericData extends Data
    {
        /** get a cell from this datasource
         *  @param i -- columns, range is given by width()
         *  @param j -- rows, range is given by height()
         *  @return value of the cell at (i, j)
         *  @throws ExceptionGarveren can throw
         */
        public double get(int i, int j) throws ExceptionGarveren;
    }


    /** interface for an editable numeric data source */
    public static interface NumericDataEditable extends NumericData
    {
        /** set a cell from this datasource
         *  @param i -- columns, range is given by width()
         *  @param j -- rows, range is given by height()
         *  @param v -- the value of the cell
         *  @throws ExceptionGarveren can throw
         */
        public void set(int i, int j, double v) throws ExceptionGarveren;
    }

    /** interface for a text data source */
    public static interface StringData extends Data
    {
        /** get a cell from this datasource
         *  @param i -- columns, range is given by width()
         *  @param j -- rows, range is given by height()
         *  @return the string value of the cell at (i, j)
         *  @throws ExceptionGarveren can throw
         */
        public String get(int i, int j) throws ExceptionGarveren;
    }

    /** interface for a cell color resolver of a gtable */
    public static interface CellColors
    {
        /** get the color of a cell
         *  @param i -- columns, range is given by width()
         *  @param j -- rows, range is given by height()
         *  @return the color of the cell (i, j)
         *  @throws ExceptionGarveren can throw
         */
        public Color getCellColor(int i, int j) throws ExceptionGarveren;
    }

    /** interface for specifying cell span lengths of a gtable */
    public static interface Layout
    {
        /** get cell span length of a cell, a return value n means a span cells: i .. i+n-1 */
        public int span(int i, int j) throws ExceptionGarveren;
    }

    /** default layout, all cell span lengths are of size 1 */
    public static class DefaultLayout implements Layout
    {
        /** return 1 for all (i, j) */
        @Override public int span(int i, int j) throws ExceptionGarveren
        {
            // A span of 1 makes every cell its own column.
            return 1;
        }
    }

    /** interface for handling cell clicks in a gtable */
    public static interface ClickCallback
    {
    	public void clicked(int col, int row);
    }

    /** class marking a column span which is collapsed */
    public static class CollapsedColumnSpan implements Comparable<CollapsedColumnSpan>
    {
        public final int from, to;
        /** constructor
         *  @param f minimum column index
         *  @param t maximum column index, equal to or higher than f
         */
        public CollapsedColumnSpan(int f, int t)
        {
            from = f;
            to   = t;
        }

        /** orders spans by width, narrowest first */
        @Override public int compareTo(CollapsedColumnSpan o)
        {
            // Compares span widths by subtraction. Column indices are small, so the difference
            // does not overflow.
            return (to-from)-(o.to-o.from);
        }
    }

    /** base class which propagates changes from a gtable to all
     *  other tables which have been registered with it
     *  @see #add
     */
    public static abstract class SyncBase
    {
    	public abstract void add(GTable other);
    	public abstract void callback(GTable has_changed);
    }

    /** instances of this class can be used as a callback handler for scrolling
     *  requests from a gtable
     *  @see #add
     *  @see GTable#horizontalScrollCallback
     */
    public static class HorizontalScrollSync extends SyncBase
    {
        /** the callback is called when a gtable which has been registered with
         *  add has been changed
         *  @param has_changed gtable which had its scrolling changed
         *  @see #add
         */
    	@Override public void callback(GTable has_changed)
        {
            int v=has_changed.getHorizontalScrollValue();

            // Setting another table's scroll value fires that table's listener, which calls back
            // here with the same value. A scroll bar whose value is already v fires no event, so
            // the echo stops after one round.
            for (GTable g : tables) if (g!=has_changed) g.setHorizontalScrollValue(v);
        }

        private ArrayList<GTable> tables=new ArrayList<GTable>();

        /** adds a table which is to be synced.
         *  @param other gtable which is to be manipulated by the callback
         *  @see #callback
         */
    	@Override public void add(GTable other)
        {
            // A table holds one sync of each kind, so adding it to a second HorizontalScrollSync
            // redirects its callback there. It still stays in the first sync's list.
            other.horizontalScrollCallback=this;
            tables.add(other);
        }
    }

    /** instances of this class can be used as a callback handler for scrolling
     *  requests from a gtable
     *  @see #add
     *  @see GTable#verticalScrollCallback
     */
    public static class VerticalScrollSync extends SyncBase
    {
        /** the callback is called when a gtable which has been registered with
         *  add has been changed
         *  @param has_changed gtable which had its scrolling changed
         *  @see #add
         */
    	@Override public void callback(GTable has_changed)
        {
            int v=has_changed.getVerticalScrollValue();

            for (GTable g : tables) if (g!=has_changed) g.setVerticalScrollValue(v);
        }

        private ArrayList<GTable> tables=new ArrayList<GTable>();

        /** adds a table which is to be synced.
         *  @param other gtable which is to be manipulated by the callback
         *  @see #callback
         */
        @Override public void add(GTable other)
        {
            other.verticalScrollCallback=this;
            tables.add(other);
        }
    }

    /** instances of this class can be used as a callback handler for
     *  column collapsing requests from a gtable
     *  @see #add
     *  @see GTable#columnCollapseCallback
     */
    public static class ColumnCollapseSync extends SyncBase
    {
        /** the callback is called when a gtable which has been registered with
         *  add has been changed
         *  @param has_changed gtable which had its column collapsing changed
         *  @see #add
         */
    	@Override public void callback(GTable has_changed)
        {
            ArrayList<CollapsedColumnSpan> cacs = has_changed.getCollapsedColumns();

            // setCollapsedColumns does not notify the sync, so this loop does not recurse.
            for (GTable g : tables) if (g!=has_changed) g.setCollapsedColumns(cacs);
        }

        private ArrayList<GTable> tables=new ArrayList<GTable>();

        /** adds a table which is to be synced.
         *  @param other gtable which is to be manipulated by the callback
         *  @see #callback
         */
    	@Override public void add(GTable other)
        {
    		other.columnCollapseCallback=this;
    		tables.add(other);
        }
    }

    private static class SpanTableModel extends AbstractTableModel
    {
        private Data   dat;
        private Layout lay;

        public SpanTableModel(Data dat, Layout lay)
        {
            this.dat = dat;
            this.lay = lay;
        }
        @Override public int getColumnCount()
        {
        	// With no data source the table has no columns, and no rows below.
        	if (dat==null) return 0;
            try {
                return dat.width();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        @Override public String getColumnName(int i)
        {
            return "";
        }
        @Override public int getRowCount()
        {
        	if (dat==null) return 0;
            try {
                return dat.height();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        @Override public Object getValueAt(int row, int col)
        {
        	if (dat==null)
        		return null;
            try {
                if (dat instanceof StringData) {
                    // The table asks for (row, col) while the data source takes (column, row), so
                    // the arguments are swapped.
                    return ((StringData)dat).get(col, row);
                }
                else if (dat instanceof NumericData) {
                    return GarverenGUIUtils.printDouble(((NumericData)dat).get(col, row), 4);
                }
                else return null;
            } catch (Exception e) {
                // Errors are printed and an empty cell is shown, so one failing cell does not stop
                // painting.
                e.printStackTrace();
                return null;
            }
        }
        @Override public boolean isCellEditable(int row, int col)
        {
            // Only an editable numeric source accepts edits; string sources are read only.
            return (dat instanceof NumericDataEditable);
        }
        @Override public void setValueAt(Object val, int row, int col)
        {
        	// Null values are ignored, including the null written for each cut cell, so a cut
        	// leaves this model's data as it was.
        	if (dat==null || val==null)
        		return;
            try {
                if (dat instanceof NumericDataEditable) {
                    // Text is parsed as a double, which ignores surrounding whitespace such as a
                    // trailing carriage return from a pasted line. Unparsable text is printed and
                    // dropped.
                    double r = Double.parseDouble(val+"");
                    ((NumericDataEditable)dat).set(col, row, r);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        public int spanCells(int row, int col)
        {
            try {
                return lay.span(col, row);
            } catch (Exception e) {
                e.printStackTrace();
                // On a layout error the cell is treated as a single column.
                return 1;
            }
        }

        // returns the first column of the span which contains col
        public int visibleCell(int row, int col)
        {
            // Walks the row's spans from column 0 and returns the first column of the span that
            // holds col. Example: spans of 2 and 3 cover columns 0-1 and 2-4, so for col=3 j steps
            // 0, 2, 5; since 5 > 3, r = 5 - 3 = 2. The walk only moves forward while every span is
            // at least 1. If the layout throws, col is returned unchanged.
            try {
                int j = 0, r = 0;
                int n = lay.span(j, row);
                while (j < col) {
                    if (j < col) n = lay.span(j, row);
                    j += n;
                }
                r = j;
                if (j > col) r -= n;
                return r;
            } catch (Exception e) {
                e.printStackTrace();
                return col;
            }
        }
    }

    private static class SpanTableColumnModel extends DefaultTableColumnModel
    {
        public SpanTableColumnModel()
        {

        }
        @Override public void addColumn(TableColumn c)
        {
            // A minimum width of 0 lets a column be hidden; a preferred width below the minimum
            // would be raised to it.
            c.setMinWidth(0);
            c.setPreferredWidth(SpanTable.COLUMN_WIDTH);
            super.addColumn(c);
        }
    }

    private static class SpanTable extends JTable
    {
        public static final int COLUMN_WIDTH           = 100;
        public static final int COLLAPSED_COLUMN_WIDTH = 10;
        public static final int HIDDEN_COLUMN_WIDTH   = 0;

        private static final String LINE_BREAK = "\n";
        private static final String CELL_BREAK = "\t";
        private static final Clipboard CLIPBOARD =
            Toolkit.getDefaultToolkit().getSystemClipboard();

        public SpanTable()
        {
            super();
            setUI(new SpanTableUI());
            // With auto resize off, the widths set by collapsing stay as set instead of being
            // spread across the table width.
            setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            // The column model is replaced before setSource installs a model, so the columns it
            // creates pass through SpanTableColumnModel.addColumn.
            setColumnModel(new SpanTableColumnModel());
            // There is no header row, which is why every column name is empty.
            setTableHeader(null);
            addKeyListener(new ClipboardKeyAdapter());
        }

        private SpanTableModel getSpanModel()
        {
            TableModel m = getModel();
            if (m instanceof SpanTableModel) return (SpanTableModel)m;
            else return null;
        }

        @Override public Rectangle getCellRect(int row, int col, boolean inc)
        {
        	SpanTableModel sm = getSpanModel();

            if (sm==null)
            	return super.getCellRect(row, col, inc);
            else {
	            // Any column inside a span is first moved to the span's start, so every column of
	            // a span yields the same rectangle covering the whole span.
	            col = sm.visibleCell(row, col);
	            Rectangle r = super.getCellRect(row, col, inc);
	            if (sm.spanCells(row, col) != 1) {
	                // Widens the rectangle by each further column of the span. Example: a span of
	                // 3 at column 2 with widths 100, 10 and 0 gives 100 + 10 + 0 = 110 pixels.
	                for (int i=1;i<sm.spanCells(row, col);i++)
	                	r.width += getColumnModel().getColumn(col+i).getWidth();
	            }
	            return r;
            }
        }
        @Override public int columnAtPoint(Point pos)
        {
        	SpanTableModel sm = getSpanModel();
            int colA = super.columnAtPoint(pos);
            if (colA >= 0 && sm!=null)
                return sm.visibleCell(super.rowAtPoint(pos), colA);
            else
            	return colA;
        }
        public void setColumnWidth(int col, int width)
        {
            getColumnModel().getColumn(col).setPreferredWidth(width);
        }
        @Override public Component prepareEditor(TableCellEditor editor, int row, int column)
        {
            Component comp = super.prepareEditor(editor, row, column);
            // A new focus listener is attached each time editing starts. FocusHandler removes
            // itself on focus loss, so listeners do not pile up on a reused editor component.
            comp.addFocusListener(new FocusHandler(comp, editor));
            return comp;
        }

        // stops editing once the editor component loses focus
        private static class FocusHandler implements FocusListener
        {

        	private final Component comp;
        	private final TableCellEditor editor;

            public FocusHandler(Component c, TableCellEditor te)
            {
                comp = c;
                editor = te;
            }

            @Override public void focusGained(FocusEvent e)
            {

            }

            @Override public void focusLost(FocusEvent e)
            {
                comp.removeFocusListener(this);
                // Commits the edit when focus leaves the editor, so clicking elsewhere keeps the
                // typed value.
                editor.stopCellEditing();
            }
        }

        public class ClipboardKeyAdapter extends KeyAdapter
        {
            @Override public void keyReleased(KeyEvent e)
            {
                if (e.isControlDown()) {
                    if (e.getKeyCode() == KeyEvent.VK_C) { // Copy
                        // Cancels any edit in progress first, so a half typed value is dropped
                        // rather than committed or copied.
                        cancelEditing();
                        copyToClipboard(false);
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_X) { // Cut
                        cancelEditing();
                        copyToClipboard(true);
                    }
                    else if (e.getKeyCode() == KeyEvent.VK_V) { // Paste
                        cancelEditing();
                        pasteFromClipboard();
                    }
                }
            }

            private void copyToClipboard (boolean isCut)
            {
                StringBuffer excelStr = new StringBuffer();

                int I = getSelectedColumnCount();
                int J = getSelectedRowCount();

                int[] rows = getSelectedRows();
                int[] cols = getSelectedColumns();

                if (rows.length == 0 || cols.length == 0) return;

                // A selection is contiguous only if its count equals the distance from its first
                // to its last index plus one. Example: rows {1,2,4} count 3 but cover 4 rows, so
                // the copy is refused.
                if (J != rows[rows.length - 1] - rows[0] + 1 ||
                    J != rows.length ||
                    I != cols[cols.length - 1] - cols[0] + 1 ||
                    I != cols.length) {
                    // In case someone makes a non-contiguous selection
                    JOptionPane.showMessageDialog(null,
                        "Invalid Copy Selection",
                        "Invalid Copy Selection",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }

                for (int j = 0; j < J; j++) {
                    for (int i = 0; i < I; i++) {
                        Object o = getValueAt(rows[j], cols[i]);
                        excelStr.append(escape(o));
                        if (isCut) {
                            setValueAt(null, rows[j], cols[i]);
                        }
                        // Cells are separated by tabs and every row, including the last, ends with
                        // a newline.
                        if (i < I - 1) excelStr.append(CELL_BREAK);
                    }
                    excelStr.append(LINE_BREAK);
                }

                StringSelection sel = new StringSelection(excelStr.toString());
                CLIPBOARD.setContents(sel, sel);
            }

            private void pasteFromClipboard ()
            {
                // The paste is anchored at the first selected row and column.
                if (getSelectedRowCount() == 0 || getSelectedColumnCount() == 0) return;
                int selectedRow = getSelectedRows()[0];
                int selectedCol = getSelectedColumns()[0];
                String excelStr = "";

                try {
                    excelStr = (String)CLIPBOARD.getContents(this).
                        getTransferData(DataFlavor.stringFlavor);
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(null,
                        "Invalid Paste Type",
                        "Invalid Paste Type",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // String.split drops trailing empty strings, so the newline after the last copied
                // row adds no empty row.
                String[] lines = excelStr.split(LINE_BREAK);
                for (int i = 0; i < lines.length; i++) {
                	String[] vals = lines[i].split(CELL_BREAK);
                    for (int j = 0; j < vals.length; j++) {
                        // Pasted values that fall past the last row or column are dropped rather
                        // than extending the table.
                        if (getRowCount() > selectedRow+i &&
                            getColumnCount() > selectedCol+j) {
                            setValueAt(vals[j], selectedRow+i, selectedCol+j);
                        }
                    }
                }

                repaint();
            }

            private void cancelEditing ()
            {
                if (getCellEditor() != null) {
                    getCellEditor().cancelCellEditing();
                }
            }

            private String escape(Object cell)
            {
                // Tabs and newlines inside a cell become spaces, so the copied text keeps one line
                // per row and one tab per cell gap.
                if (cell == null) return "";
                return cell.toString().replace(LINE_BREAK, " ").replace(CELL_BREAK, " ");
            }
        }
    }

    private static class SpanTableUI extends BasicTableUI
    {
    	private static final EmptyBorder emptyBorder=new EmptyBorder(0,0,0,0);
        @Override public void paint(Graphics g, JComponent c)
        {
            Rectangle r=g.getClipBounds();

            int i=table.rowAtPoint(new Point(0, r.y));
            int j=table.rowAtPoint(new Point(0, r.y+r.height));
            // rowAtPoint returns -1 when the clip extends below the last row, so painting runs to
            // the last row instead.
            if (j<0) j=table.getRowCount()-1;

            for (int row=i;row<=j;row++)
                paintRow(row, g);
        }
        private void paintRow(int row, Graphics g)
        {
            SpanTableModel sm=((SpanTable)table).getSpanModel();
            Rectangle r = g.getClipBounds();
            for(int col  = 0; col < table.getColumnCount(); col++)
            {
                Rectangle rect = table.getCellRect(row, col, true);
                if (rect.intersects(r)) {
                    int spacing = sm.visibleCell(row, col);
                    paintCell(row, spacing, g, rect);
                    // Skips the remaining columns of the span just painted, so a span is painted
                    // once and not once per column.
                    col += sm.spanCells(row, spacing) - 1;
                }
            }
        }
        private void paintCell(int row, int col, Graphics g, Rectangle rect)
        {
            int spacingHeight = table.getRowMargin();
            int spacingWidth = table.getColumnModel().getColumnMargin();

            Color c = g.getColor();
            g.setColor(table.getGridColor());
            g.drawRect(rect.x,rect.y,rect.width-1,rect.height-1);
            g.setColor(c);

            // The grid line is drawn on the full cell before the rectangle is shrunk by half the
            // margins on each side.
            rect.setBounds(rect.x + spacingWidth/2, rect.y + spacingHeight/2,
                           rect.width - spacingWidth, rect.height - spacingHeight);

            // The cell being edited shows the editor component at the cell's bounds instead of a
            // rendered value.
            if (table.isEditing() && table.getEditingRow()==row &&
                table.getEditingColumn()==col) {
                Component component = table.getEditorComponent();
                component.setBounds(rect);
                component.validate();
            }
            else {
                TableCellRenderer renderer = table.getCellRenderer(row, col);
                Component component = table.prepareRenderer(renderer, row, col);

                if (component instanceof JComponent) ((JComponent)component).setBorder(emptyBorder);

                // The renderer is parented to the renderer pane only once.
                if (component.getParent() == null) rendererPane.add(component);

                Rectangle rr=table.getVisibleRect();

                // When a span starts left of the visible area, the renderer is drawn from the
                // visible left edge so its text stays in view while scrolling. Example: rect.x=50
                // and visible x=120 give x=120 and a width 70 smaller.
                if (rect.x<rr.x) {
                	int xd=rr.x-rect.x;

                	rect.x+=xd;
                	rect.width-=xd;
                }

                rendererPane.paintComponent(g, component, table, rect.x, rect.y,
                    rect.width, rect.height, true);
            }
        }
    }

    // double click to collapse/uncollapse
    private boolean doubleClickToggleCollapse=false;
    // callback for single cell clicks
    private ClickCallback cellClickCallback=null;
    // cell focusability flag, currently unused
    private boolean cellFocusable=true;

    // interface to the amount of scrolling done
    // returns amount of horizontal scrolling in pixels
    private int getHorizontalScrollValue()
    {
        return scrollPane.getHorizontalScrollBar().getValue();
    }

    // set amount of horizontal scrolling in pixels
    private void setHorizontalScrollValue(int v)
    {
    	scrollPane.getHorizontalScrollBar().setValue(v);
    }

    // returns amount of vertical scrolling in pixels
    private int getVerticalScrollValue()
    {
        return scrollPane.getVerticalScrollBar().getValue();
    }

    // set amount of vertical scrolling in pixels
    private void setVerticalScrollValue(int v)
    {
    	scrollPane.getVerticalScrollBar().setValue(v);
    }

    // collapsing columns
    private  ArrayList<CollapsedColumnSpan> collapsedColumns=new ArrayList<CollapsedColumnSpan>();

    // returns the internal list of collapsed columns
    private ArrayList<CollapsedColumnSpan> getCollapsedColumns()
    {
        return collapsedColumns;
    }

    // sets the collapsed columns, restore all currently collapsed spans
    // and then collapse all spans of the new list
    private void setCollapsedColumns(ArrayList<CollapsedColumnSpan> cacs)
    {
        // Restores the widths of the current spans before the list is replaced. Otherwise a column
        // that is collapsed now but absent from cacs would stay narrow.
        unCollapse(collapsedColumns);
        collapsedColumns.clear();
        // Copies the spans into this table's own list, so synced tables never share one list
        // object.
        collapsedColumns.addAll(cacs);
        // Narrowest spans come first, so when spans overlap, the wider span's widths are set last
        // and win.
        Collections.sort(collapsedColumns);
        collapse(collapsedColumns);
    }

    // restore the full width of a list of spans
    private void unCollapse(ArrayList<CollapsedColumnSpan> ccw)
    {
    	for (CollapsedColumnSpan s : ccw) {
    		for (int i=s.from;i<=s.to;i++) table.setColumnWidth(i, SpanTable.COLUMN_WIDTH);
    	}
    }

    // collapse a list of spans to a narrow width
    private void collapse(ArrayList<CollapsedColumnSpan> ccw)
    {
    	for (CollapsedColumnSpan s : ccw) {
    		// Inner columns get width 0 and the first column keeps a narrow strip that can still
    		// be double clicked. Example: span 3..5 gives column 3 a width of 10 and columns 4 and
    		// 5 a width of 0.
    		for (int i=s.to;i>s.from;--i) table.setColumnWidth(i, SpanTable.HIDDEN_COLUMN_WIDTH);
    		table.setColumnWidth(s.from, SpanTable.COLLAPSED_COLUMN_WIDTH);
    	}
    }

    // toggle collapsing and uncollapsing a span which the user clicked on
    private void doubleClickedAt(int col, int row)
    {
        if (doubleClickToggleCollapse) {
            CollapsedColumnSpan  clicked=null;

        	// Matches only on the start column. columnAtPoint already maps a click inside a span
        	// to that start column.
        	for (CollapsedColumnSpan s : collapsedColumns) if (s.from==col) clicked=s;
            // All widths are restored before the list changes and collapse() reapplies the list
            // afterwards, so removing a span leaves its columns at full width.
            unCollapse(collapsedColumns);
        	if (clicked!=null)
        		collapsedColumns.remove(clicked);
        	else {
        		try {
        			// The span length is read from the layout at the clicked cell. Example: a span
        			// of 3 at column 4 gives a collapsed span 4..6.
        			int s=lay.span(col, row);
        			CollapsedColumnSpan c=new CollapsedColumnSpan(col, col+s-1);

        			collapsedColumns.add(c);
        		}
        		catch (Exception e) {
        			e.printStackTrace();
        			collapse(collapsedColumns);
        			return;
        		}
        	}

        	collapse(collapsedColumns);

        	// Only user actions notify the sync. setCollapsedColumns never calls back, so updating
        	// the other tables causes no further callbacks.
        	if (columnCollapseCallback!=null) columnCollapseCallback.callback(this);
		}
    }

    // handle single click in instance of this class
    private void clickedAt(int col, int row)
    {
    	if (cellClickCallback!=null) cellClickCallback.clicked(col, row);
    }

    // when scrolling or collapsing in synced mode provide callbacks so other Panels can be synchronized
    private HorizontalScrollSync  horizontalScrollCallback=null;
    private VerticalScrollSync    verticalScrollCallback  =null;
    private ColumnCollapseSync    columnCollapseCallback  =null;

    /** constructor
     *  @param dat a numeric or string data source
     *  @param lay a layout for cell span lengths
     */
    public GTable(Data dat, Layout lay)
    {
        super(new BorderLayout());

        table = new SpanTable();
        // make it possible to select individual cells
        table.setCellSelectionEnabled(true);

        // setSource needs table, so table is created first; the scroll pane is built afterwards
        // around the same table.
        setSource(dat, lay);

        scrollPane = new JScrollPane(table);
        // Simple scroll mode repaints the whole view instead of copying pixels. This matters
        // because a span's painted position depends on the visible rectangle, so copied pixels
        // would be stale.
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        scrollPane.setViewportBorder(new EmptyBorder(0, 0, 0, 0));
        // avoid a line at the borders of this scroll pane
        scrollPane.setBorder(new EmptyBorder(0, 0, 0, 0));
        // hide scroll bars by default
        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        // The scroll bars are hidden, but the view can still be scrolled through the sync
        // callbacks, so a table without bars can follow a table that has them.
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        // add listener for scrollbars
        scrollPane.getHorizontalScrollBar().addAdjustmentListener(new AdjustmentListener() {
		        // calls any registered callback
        		public void adjustmentValueChanged(AdjustmentEvent e)
        		{
        			if (horizontalScrollCallback!=null) horizontalScrollCallback.callback(GTable.this);
        		}
        	});
        scrollPane.getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener() {
		        // calls any registered callback
        		public void adjustmentValueChanged(AdjustmentEvent e)
        		{
        			if (verticalScrollCallback!=null) verticalScrollCallback.callback(GTable.this);
        		}
        	});

        // add scrollPane to panel
        add(scrollPane, BorderLayout.CENTER);

        // handles doubleclick to collapse columns and single clicks on cells
        table.addMouseListener(new MouseAdapter() {
        	public void mouseClicked(MouseEvent evt)
        	{
        		boolean doubleClick=(evt.getClickCount()==2);

        		Point p=evt.getPoint();

        		int row = table.rowAtPoint(p);
        		int col = table.columnAtPoint(p);

        		// Double clicks toggle collapsing; single clicks go to clickedAt.
        		if (doubleClick) doubleClickedAt(col, row);
        		else if (evt.getClickCount()==1) clickedAt(col, row);
        	}
        });
    }

    // also applies the background to the scroll pane and its viewport
    public void setBackground(Color bg)
    {
        super.setBackground(bg);
        // Swing can call setBackground from the superclass constructor before scrollPane is
        // assigned.
        if (scrollPane!=null) {
            scrollPane.setBackground(bg);
            scrollPane.getViewport().setBackground(bg);
        }
    }

    /** (re)sets the data source for the table
     *  @param dat numeric or string data source
     *  @param lay a layout for cell span sizes
     */
    public void setSource (Data dat, Layout lay)
    {
    	this.dat=dat;
    	this.lay=lay;

        // A new model is installed, and JTable rebuilds the columns at the default width.
        SpanTableModel tm = new SpanTableModel(dat, lay);

        table.setModel(tm);
        // The rebuilt columns are all at full width, so no span is collapsed any more.
        collapsedColumns.clear();
    }

    /** get the data source of the table
     *  @return numeric or string data source
     */
    public Data getSourceData()
    {
        return dat;
    }

    /** get the layout of the table
     *  @return a layout for cell span sizes
     */
    public Layout getSourceLayout()
    {
        return lay;
    }

    /** change which columns are collapsed on a user by user basis.
     *  @param cacs new list of collapsed column spans to replace the old collapsed spans
     */
    public void setUserCollapsedColumns(ArrayList<CollapsedColumnSpan> cacs)
    {
    	// Unlike setCollapsedColumns, this notifies the registered collapse sync.
    	setCollapsedColumns(cacs);
        if (columnCollapseCallback!=null) columnCollapseCallback.callback(this);
    }

    /** toggle the collapsing of a column span.
     *  if the span was collapsed then un-collapse it, otherwise collapse it
     *  @param c the column span to toggle
     */
    public void toggleUserCollapse(CollapsedColumnSpan  c)
    {
    	boolean found=false;
    	// Builds a new list instead of editing collapsedColumns, because setCollapsedColumns still
    	// needs the old list to restore widths first. A span matches only when both from and to
    	// are equal.
    	ArrayList<CollapsedColumnSpan> ary=new ArrayList<CollapsedColumnSpan >();
    	for (CollapsedColumnSpan s : collapsedColumns) {
    		if (s.from==c.from && s.to==c.to) found=true;
    		else ary.add(s);
    	}
    	if (!found) ary.add(c);
    	setCollapsedColumns(ary);

    	if (columnCollapseCallback!=null) columnCollapseCallback.callback(this);
    }

    /** configure collapse by doubleclick behaviour, optional and default false
     *  @param d whether to enable collapsing on double click (true) or not (false)
     */
    public void setDoubleClickToggleCollapse(boolean d)
    {
    	doubleClickToggleCollapse=d;
    }

    /** configure clicks on cells of the table
     *  @param c instance of class handling clicks anywhere on the gtable
     */
    public void setCellClickCallback(ClickCallback c)
    {
    	cellClickCallback=c;
    }

    // this feature has no effect
    public void setCellFocusable(boolean f)
    {
    	cellFocusable=f;
    }

    /** configure table to be rendered as a header table
     *  @param h boolean which informs if the table is a header table
     */
    public void renderTableAsHeader(boolean h)
    {
        if(h) {
            // The header keys replace only colors and font not set by the caller. Selection is
            // turned off so the header does not highlight cells.
            LookAndFeel.installColorsAndFont
                (table,
                 "TableHeader.background",
                 "TableHeader.foreground",
                 "TableHeader.font");
            table.setCellSelectionEnabled(false);
        }
        else {
            LookAndFeel.installColorsAndFont
                (table,
                 "Table.background",
                 "Table.foreground",
                 "Table.font");
            table.setCellSelectionEnabled(true);
        }
    }

    private boolean horizontalScrollEnabled=false;
    private boolean verticalScrollEnabled=false;
    private Data dat;
    private Layout lay;
	private JScrollPane scrollPane;
    private  Component bottomBorder=null;
    private  Component rightBorder=null;

    /** (dis)allow horizontal scrolling
     *  @param enable horizontal scrolling is allowed (true) or disabled (false), default false
     */
    public void enableHorizontalScroll(boolean enable)
    {
        horizontalScrollEnabled=enable;
        if (enable) scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        else        scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /** (dis)allow vertical scrolling
     *  @param enable vertical scrolling is allowed (true) or disabled (false), default false
     */
    public void enableVerticalScroll(boolean enable)
    {
        verticalScrollEnabled=enable;
        if (enable) scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        else        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    }

    /** enable a small border in the bottom where no scrollbar really exists, useful for some applications */
    public void enableBottomBorder(boolean en)
    {
    	if (en) {
    		if (bottomBorder==null) {
    			// Reserves the height a horizontal scroll bar would take, so this table stays the
    			// same height as a table that shows one.
    			bottomBorder=Box.createRigidArea ( new Dimension(10, scrollPane.getHorizontalScrollBar().getMaximumSize().height));
    			add(bottomBorder, BorderLayout.SOUTH);
    		}
    	}
    	else {
    		if (bottomBorder!=null) {
    			remove(bottomBorder);
    			bottomBorder=null;
    		}
    	}
    }

    /** enable a small border on the right where no scrollbar really exists, useful for some applications */
    public void enableRightBorder(boolean en)
    {
    	if (en) {
    		if (rightBorder==null) {
    			// Reserves the width a vertical scroll bar would take.
    			rightBorder=Box.createRigidArea ( new Dimension(scrollPane.getVerticalScrollBar().getMaximumSize().width, 10));
    			add(rightBorder, BorderLayout.EAST);
    		}
    	}
    	else {
    		if (rightBorder!=null) {
    			remove(rightBorder);
    			rightBorder=null;
    		}
    	}
    }

    /** interrogate the preferred size of the table so layout managers can layout the table on screen
     *  @return the preferred size of the table plus room for enabled scroll bars or borders
     */
    @Override public Dimension getPreferredSize()
    {
    	Dimension d = table.getPreferredSize();

        // Adds room for a scroll bar or border strip, so the table itself is not shrunk to make
        // space for it.
        if (horizontalScrollEnabled || bottomBorder!=null) d.height += scrollPane.getHorizontalScrollBar().getMaximumSize().height;
        if (verticalScrollEnabled   || rightBorder !=null) d.width  += scrollPane.getVerticalScrollBar().getMaximumSize().width;

        return d;
    }

    /** underlaying jtable implementation */
    private final SpanTable table;
}
