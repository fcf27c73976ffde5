/*
 * Shows and edits one node's table as a grid whose columns are the configurations of the other
 * discrete nodes in the node's table and whose rows are the node's own states, the alpha, beta and
 * gamma rows of a continuous node, or a single experience-count or fading-factor row. The
 * constructor and setNode read the node's table into parents and row-label arrays, pick how many
 * columns fit, build the nested parent header and load only the visible window into dataArray. A
 * separate horizontal bar sets tableOffset and reloads that window, and any change reported by the
 * grid model writes the whole window back to the node at tableOffset. resizeComponents refits the
 * window to maxWidth and maxHeight and clamps tableOffset.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.Table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;

/**
 *  InternalTable is the table displayed when editing the
 *  potential table during node editing.
 **/
public class InternalTable extends javax.swing.JPanel {

    //Table types
    protected final static int TABLE_TYPE_NORMAL = 1;
    /**
     * The type picks where the grid data comes from and how many rows it has: the node's states
     * for NORMAL, one row for EXPERIENCE and FADING, and alpha, gamma and one beta row per other
     * continuous table node for CONTINUOUS.
     */
    protected final static int TABLE_TYPE_EXPERIENCE = 2;
    protected final static int TABLE_TYPE_FADING=3;
    protected final static int TABLE_TYPE_CONTINUOUS=4;

    /**
     * Pixel limits for the grid area; the window sizing and resizeComponents read them, so a
     * change through setMaxSize shows only after the next rebuild or resize.
     */
    private int maxWidth;
    private int maxHeight = 120;

    private int tableType = TABLE_TYPE_NORMAL;
    private int nodeType;
    private int tableHeight;
    private int tableWidth;

    /**
     * Its value is the first visible column (tableOffset); it swaps data windows instead of moving
     * a viewport, which is why scrPanel keeps its own horizontal bar off.
     */
    JScrollBar hScroll;
    JScrollPane scrPanel;
    JPanel headerPanel,
        parentPanel,
        statePanel,
        tablePanel, horizontalScrollPanel;
    JPanel topPanel, middlePanel, bottomPanel;
    /**
     * One panel per header level, entry i holding the labels for parents[i]; makeHeader rebuilds
     * the array for every window.
     */
    JPanel[] headerRow;
    public SelectionTable table;
    public JTable stateTable;
    /**
     * Model holding only the visible window; TableChangedListener writes its changes back to the
     * node.
     */
    InternalNodeTableModel NDM;
    NodeStateModel NSM;
    /**
     * State labels per table node in node-list order with continuous nodes skipped; the code
     * treats the last entry as the edited node itself and the entries before it as header levels,
     * most significant first.
     */
    String[][] parents;
    /**
     * Cell texts of the visible window only, rows by columns, where column 0 is table column
     * tableOffset.
     */
    String[][] dataArray;
    String[][] stateArray;
    String[] rowHeaderArray,
        rowHeaderHeaderArray;
    /**
     * Filled by getStateAtLayer: state index of each header level for each column of a window.
     */
    int[][] headerStates;
    /**
     * tableLength is the total column count, tableOffset the first visible column and
     * lengthOfTableView the number shown; numberOfParents counts header levels and numberOfStates
     * grid rows.
     */
    int tableLength,
        numberOfParents,
        numberOfStates,
        tableOffset,
        lengthOfTableView;
    /**
     * Pixel width of one data column; the row-label column is two units wide, hence the recurring
     * (n + 2) * cellUnitSize width tests.
     */
    int cellUnitSize = 50;
    int rowHeaderCellUnitSize = 75;
    /**
     * Viewport size and extra height worked out by makeScrollPanel.
     */
    int extray_value = 0,
        x_value = 0,
        y_value = 0;

    COM.garveren.HAPI.Node node;

    WizardPanel owner;


    /**
     *  Creates a new InternalTable.
     *
     *  @param node  the node the table is used to edit the potential table of
     *  @param owner The wizard panel using the table
     **/
    public InternalTable(COM.garveren.HAPI.Node node,
                         WizardPanel owner,
                         int tableType) throws ExceptionGarveren {

        this.owner = owner;
        this.tableType = tableType;
        maxWidth = 400;
        this.node = node;

        // Both arrays must exist before the counts below; numberOfParents drops the node's own
        // entry.
        makeRowHeaderHeaderAndParentArray();
        makeRowHeaderArray();

        numberOfParents = rowHeaderHeaderArray.length - 1;
        numberOfStates = rowHeaderArray.length;
        // levelSize(-1) returns 1, so a node with no header levels gets a single column.
        tableLength = levelSize(numberOfParents - 1);

        // With the defaults, 7 columns need 50 * 9 = 450 px, over 400, so (400 - 30) / 50 - 2 = 5
        // columns are shown at a time; 6 columns need exactly 400 px and are all shown.
        if (cellUnitSize * (tableLength + 2) > maxWidth) {
            lengthOfTableView = (maxWidth - 15 - 15) / cellUnitSize - 2;
        } else {
            lengthOfTableView = tableLength;
        }
        // tableOffset is still 0, so header and data both start at the first column.
        makeHeader(0, lengthOfTableView);

        // Must be loaded before makeTablePanel, which hands dataArray to the model.
        dataArray = getDataArray(tableType, 0, lengthOfTableView);

        addComponentListener(new TableResizedListener());

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setAlignmentX(0.0f);
        setAlignmentY(0.0f);

        hScroll = makeScrollBar();
        hScroll.addAdjustmentListener(new TableScrolledListener());

        parentPanel = new JPanel();
        statePanel = new JPanel();
        topPanel = new JPanel();
        middlePanel = new JPanel();
        bottomPanel = new JPanel();
        headerPanel = new JPanel();
        
        // Needs dataArray and rowHeaderArray from above, and scrPanel below wraps the panel it
        // returns, so this order is fixed.
        tablePanel = makeTablePanel();

        topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
        topPanel.setAlignmentX(0.0f);
        topPanel.setAlignmentY(0.0f);
        middlePanel.setLayout(new BorderLayout());
        middlePanel.setAlignmentX(0.0f);
        middlePanel.setAlignmentY(0.0f);
        bottomPanel.setLayout(new BorderLayout());
        bottomPanel.setAlignmentX(0.0f);
        bottomPanel.setAlignmentY(0.0f);
        parentPanel.setLayout(new BoxLayout(parentPanel, BoxLayout.Y_AXIS));
        parentPanel.setAlignmentX(0.0f);
        parentPanel.setAlignmentY(0.0f);

        // The left column of labels names one header level per header row.
        addHeadersToParentPanel(parentPanel, headerRow);

        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.Y_AXIS));
        headerPanel.setAlignmentX(0.0f);
        headerPanel.setAlignmentY(0.0f);
        for (int i = 0; i < headerRow.length; i++) {
            headerPanel.add(headerRow[i]);
        }

        // Must follow makeTablePanel, since it reads the table's row height and shows tablePanel
        // in its viewport.
        scrPanel = makeScrollPanel();
        scrPanel.setBorder(null);

        topPanel.add(parentPanel);
        topPanel.add(headerPanel);

        middlePanel.add(scrPanel);
        JPanel scrPanelRes = new JPanel();


        // Blank label two cell units wide under the row-label column, so the scroll bar starts
        // under the first data column.
        JPanel dummyPanel = new JPanel();
        JLabel dummyLabelHeader = new JLabel("");
        dummyPanel.setLayout(new BoxLayout(dummyPanel, BoxLayout.X_AXIS));
        dummyPanel.setAlignmentX(0.0f);
        dummyPanel.setAlignmentY(0.0f);
        dummyLabelHeader.setBorder(BorderFactory.createEtchedBorder());
        dummyLabelHeader.setPreferredSize(new Dimension(2 * cellUnitSize, 15));
        dummyLabelHeader.setSize(new Dimension(2 * cellUnitSize, 15));
        dummyLabelHeader.setMaximumSize(new Dimension(2 * cellUnitSize, 15));
        dummyLabelHeader.setMinimumSize(new Dimension(2 * cellUnitSize, 15));
        dummyPanel.add(dummyLabelHeader);

        horizontalScrollPanel = new JPanel();
        horizontalScrollPanel.setLayout(new BorderLayout());
        horizontalScrollPanel.setAlignmentX(0.0f);
        horizontalScrollPanel.setAlignmentY(0.0f);
        horizontalScrollPanel.setSize(new Dimension(cellUnitSize * lengthOfTableView, 15));
        horizontalScrollPanel.setMaximumSize(new Dimension(cellUnitSize * lengthOfTableView, 15));
        horizontalScrollPanel.add(hScroll);

        bottomPanel.add(dummyPanel, BorderLayout.WEST);
        bottomPanel.add(horizontalScrollPanel);
        add(topPanel);
        add(middlePanel);

        // The bottom scroll bar is added only when not all columns fit; resizeComponents adds or
        // removes it again later.
        if (cellUnitSize * (tableLength + 2) > maxWidth) {
            add(bottomPanel);
        }

    }

    /**
     * @return a JScrollBar object used to scroll the potentialTable
     */

    private JScrollBar makeScrollBar() {

        // When the table is wider than maxWidth the range is 0..tableLength with extent
        // lengthOfTableView, so the value runs over first-column positions: 12 columns with a
        // 5-column window give values 0..7.
        JScrollBar hScroll;
        if (cellUnitSize * (tableLength + 2) > maxWidth) {
            hScroll = new JScrollBar(JScrollBar.HORIZONTAL, 0, lengthOfTableView, 0, tableLength);
        } else {
            // Here the extent is set equal to the whole range below, so the bar cannot move.
            hScroll = new JScrollBar(JScrollBar.HORIZONTAL, 0, 1, 0, lengthOfTableView);
        }
        hScroll.setMaximumSize(new Dimension(cellUnitSize * lengthOfTableView, 20));
        hScroll.setMinimumSize(new Dimension(cellUnitSize * lengthOfTableView, 20));
        hScroll.setPreferredSize(new Dimension(cellUnitSize * lengthOfTableView, 20));
        hScroll.setSize(new Dimension(cellUnitSize * lengthOfTableView, 20));
        hScroll.setVisibleAmount(lengthOfTableView);

        return hScroll;
    }

    /**
     * @return a JPanel coantining the table
     */

    private JPanel makeTablePanel() {

        JPanel tablePanel1 = new JPanel();

        tablePanel1.setLayout(new BorderLayout());
        // The model gets the visible window; every change it reports reaches TableChangedListener.
        NDM = new InternalNodeTableModel(dataArray, nodeType, tableType);
        NDM.addTableModelListener(new TableChangedListener());
        table = new SelectionTable(NDM);
        // TabListener handles the "Tabbed" property, moving the selection cell by cell and
        // scrolling the window when it passes the last visible column.
        table.addPropertyChangeListener("Tabbed", new TabListener());
        setColumnSize(table);
        table.setSelectionBackground(Color.white);
        table.setSelectionForeground(Color.black);
		table.setBackground(Color.white);

        // Row labels go into a one-column model shown in a read-only, headerless table two cell
        // units wide, left of the grid.
        stateArray = new String[rowHeaderArray.length][1];
        for (int i = 0; i < rowHeaderArray.length; i++) {
            stateArray[i][0] = rowHeaderArray[i];
        }
        String[] dummy = new String[1];
        dummy[0] = "header";
        NSM = new NodeStateModel(stateArray);
        stateTable = new JTable(NSM) {

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };

        // Background copied from a fresh JPanel so the labels look like panel text rather than
        // cells.
        stateTable.setBackground(new JPanel().getBackground());
        stateTable.setTableHeader(null);
        stateTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		stateTable.setEnabled(true);

        TableColumn tc = stateTable.getColumnModel().getColumn(0);
        tc.setPreferredWidth(2 * cellUnitSize);
        tc.setMaxWidth(2 * cellUnitSize);
        tc.setMinWidth(2 * cellUnitSize);
        stateTable.getColumnModel().setColumnMargin(5);

        JPanel tablePanel2 = new JPanel(new BorderLayout());

        tablePanel2.add(stateTable, BorderLayout.WEST);
        tablePanel2.add(table);
        tablePanel1.add(tablePanel2, BorderLayout.WEST);
        return tablePanel1;
    }

    /**
     * Adds one label per header row, 20 px high like the makeHeader rows beside it; only the first
     * headerRow.length names are used, so the node's own entry is left out.
     */
    private void addHeadersToParentPanel(JPanel parentPanel, JPanel[] headerRow) {

        for (int j = 0; j < headerRow.length; j++) {

            JLabel tempHeaderLabel = new JLabel("" + rowHeaderHeaderArray[j]);
            tempHeaderLabel.setBorder(BorderFactory.createEtchedBorder());
            tempHeaderLabel.setPreferredSize(new Dimension(2 * cellUnitSize, 20));
            tempHeaderLabel.setSize(new Dimension(2 * cellUnitSize, 20));
            tempHeaderLabel.setMaximumSize(new Dimension(2 * cellUnitSize, 20));
            tempHeaderLabel.setMinimumSize(new Dimension(2 * cellUnitSize, 20));
            parentPanel.add(tempHeaderLabel);

        }

    }

    private JScrollPane makeScrollPanel() {

        JScrollPane scrPanel = new JScrollPane();

        // Height of all rows plus a fixed 3 + 80 px allowance, compared with maxHeight to decide
        // whether to cap the viewport.
        int itemHeight = numberOfStates * table.getRowHeight() + 3 + 80;
        // adds extra size of panel that displays scroll bars and header
        // (36: vertical + horisontal scroll bars), (18: Vertical scroll bar)
        if (cellUnitSize * (tableLength + 2) > maxWidth) {
            if (itemHeight > maxHeight) {
                // Above 6 rows the viewport holds 6 rows, the vertical bar is forced on and 15 px
                // is added to the width for it.
                if (numberOfStates > 6) {
                    y_value = 6 * table.getRowHeight() + 3;
                    scrPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                    x_value = (cellUnitSize) * (lengthOfTableView + 2) + 15;
                } else {
                    y_value = numberOfStates * table.getRowHeight() + 3;
                    scrPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                    x_value = (cellUnitSize) * (lengthOfTableView + 2);
                }
            } else {
                y_value = numberOfStates * table.getRowHeight() + 3;
                scrPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                x_value = (cellUnitSize) * (lengthOfTableView + 2);
            }
            extray_value = 36;
        } else {
            if (itemHeight > maxHeight) {
                if (numberOfStates > 6) {
                    y_value = 6 * table.getRowHeight() + 3;
                    scrPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                    x_value = (cellUnitSize) * (lengthOfTableView + 2) + 15;
                } else {
                    y_value = numberOfStates * table.getRowHeight() + 3;
                    x_value = (cellUnitSize) * (lengthOfTableView + 2) + 1;
                    scrPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                }
            } else {
                y_value = numberOfStates * table.getRowHeight() + 3;
                x_value = (cellUnitSize) * (lengthOfTableView + 2);
                scrPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
            }
            extray_value = 18;
        }

        // Horizontal scrolling is done by hScroll reloading columns, so the pane's own horizontal
        // bar stays off.
        scrPanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrPanel.getVerticalScrollBar().setUnitIncrement(table.getRowHeight());
        scrPanel.setRowHeaderView(null);
        scrPanel.setColumnHeaderView(null);
        scrPanel.setViewportView(tablePanel);

        scrPanel.setRowHeaderView(null);

        scrPanel.setColumnHeaderView(null);

        return scrPanel;

    }

    /**
     * Sets the node the table is used to edit the potential table for
     */
    protected void setNode(COM.garveren.HAPI.Node new_node) {

        // The table type follows the node kind between NORMAL and CONTINUOUS: discrete chance
        // nodes switch to NORMAL and continuous chance nodes to CONTINUOUS; EXPERIENCE and FADING
        // are kept.
        if ((tableType==TABLE_TYPE_CONTINUOUS) && (new_node instanceof COM.garveren.HAPI.DiscreteChanceNode)) {
        	tableType = TABLE_TYPE_NORMAL;
        } else if ((tableType==TABLE_TYPE_NORMAL) && (new_node instanceof COM.garveren.HAPI.ContinuousChanceNode)) {
        	tableType = TABLE_TYPE_CONTINUOUS;
        }
        invalidate();
        // Scroll positions are kept only when the same node is reloaded.
        boolean same_node = (node == new_node);
        int savedHScrollValue = 0, savedVScrollValue = 0;
        if (same_node) {
            if (  hScroll != null ) {
                savedHScrollValue = hScroll.getValue();
                // Setting the old bar to 0 goes through its TableScrolledListener, which sets
                // tableOffset back to 0 to match the rebuilt data that starts at column 0.
                hScroll.setValue(0);
            }
            JScrollBar scrBar = scrPanel.getVerticalScrollBar();
            if (scrBar != null)
                savedVScrollValue = scrBar.getValue();
        }
        try {
            node = new_node;
            makeRowHeaderHeaderAndParentArray();
            makeRowHeaderArray();

            numberOfParents = rowHeaderHeaderArray.length - 1;
            numberOfStates = rowHeaderArray.length;
            tableLength = levelSize(numberOfParents - 1);

            if (cellUnitSize * (tableLength + 2) > maxWidth) {
                lengthOfTableView = (maxWidth - 15 - 15) / cellUnitSize - 2;
            } else {
                lengthOfTableView = tableLength;
            }
            // Same sequence as the constructor: arrays, counts, window length, header, then data.
            makeHeader(0, lengthOfTableView);

            dataArray = getDataArray(tableType, 0, lengthOfTableView);

            hScroll = makeScrollBar();
            hScroll.addAdjustmentListener(new TableScrolledListener());

            // All panels are emptied and refilled so the new header, grid and bar replace the old
            // ones; horizontalScrollPanel keeps its instance and only swaps its bar.
            removeAll();
            parentPanel.removeAll();
            statePanel.removeAll();
            topPanel.removeAll();
            middlePanel.removeAll();
            bottomPanel.removeAll();
            headerPanel.removeAll();

            tablePanel = makeTablePanel();

            scrPanel = makeScrollPanel();
            scrPanel.setBorder(null);
    
            if (same_node) {
                // Setting the saved value on the new bar runs its TableScrolledListener, which
                // reloads header and data at that offset.
                if (hScroll != null)
                    hScroll.setValue(savedHScrollValue);
                JScrollBar scrBar = scrPanel.getVerticalScrollBar();
                if (scrBar != null) {
                    scrBar.setValue(savedVScrollValue);
                    scrBar.setValue(savedVScrollValue);
                }
            }
 
            addHeadersToParentPanel(parentPanel, headerRow);

            for (int i = 0; i < headerRow.length; i++) {
                headerPanel.add(headerRow[i]);
            }

            topPanel.add(parentPanel);
            topPanel.add(headerPanel);

            middlePanel.add(scrPanel);
            JPanel scrPanelRes = new JPanel();

            JPanel dummyPanel = new JPanel();
            JLabel dummyLabelHeader = new JLabel("");
            dummyPanel.setLayout(new BoxLayout(dummyPanel, BoxLayout.X_AXIS));
            dummyPanel.setAlignmentX(0.0f);
            dummyPanel.setAlignmentY(0.0f);
            dummyLabelHeader.setBorder(BorderFactory.createEtchedBorder());
            dummyLabelHeader.setPreferredSize(new Dimension(2 * cellUnitSize, 15));
            dummyLabelHeader.setSize(new Dimension(2 * cellUnitSize, 15));
            dummyLabelHeader.setMaximumSize(new Dimension(2 * cellUnitSize, 15));
            dummyLabelHeader.setMinimumSize(new Dimension(2 * cellUnitSize, 15));
            dummyPanel.add(dummyLabelHeader);

            horizontalScrollPanel.removeAll();
            horizontalScrollPanel.add(hScroll);      

            bottomPanel.add(dummyPanel, BorderLayout.WEST);
            bottomPanel.add(horizontalScrollPanel);

            add(topPanel);
            add(middlePanel);
            if (cellUnitSize * (tableLength + 2) > maxWidth) {
                add(bottomPanel);
            }
            // Refits the window to maxWidth and maxHeight and may clamp tableOffset and shrink
            // lengthOfTableView.
            resizeComponents();
        } catch (Exception e) {
            // A failure while rebuilding is reported through GarverenGUIError, and the panel is
            // still validated and repainted with whatever was built.
            new GarverenGUIError(e);
        }

        validate();
        repaint();

    }
 
    /**
     * Only stores the limits; they take effect at the next resizeComponents or setNode.
     */
    protected void setMaxSize(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    /**
     *  The makeHeader function creates a hierarchical header
     *  panel consisting of jLabels to be used in the InternalTable.
     *
     * @param startElement   the index of the first table column
     *      		shown in the header
     * @param tableSize      the number of columns shown in the header
     *
     */
    public void makeHeader(int startElement, int tableSize) {

        // Example with levels of 2 and 3 states, window start 2, size 3: level 0 gets a 1-column
        // label for its state 0 and a 2-column label for state 1, while level 1 gets one label per
        // column.
        int startIndex = 0,
            endIndex = 1,
            startPos,
            endPos;

        endPos = startPos = startElement;
        endPos = tableSize + startPos;

        // One row per header level; parents.length - 1 leaves out the node's own states.
        headerRow = new JPanel[parents.length - 1];
        for (int i = 0; i < parents.length - 1; i++) {
            headerRow[i] = new JPanel();
            headerRow[i].setLayout(new BoxLayout(headerRow[i], BoxLayout.X_AXIS));
        }
        for (int i = 0; i < parents.length - 1; i++) {

            int startIndex1 = startPos;
            int levelSize = 1;
            // levelSize is how many consecutive columns share one state of level i: the product of
            // the state counts of the deeper levels.
            for (int j = parents.length - 2; j > i; j--) {
                levelSize *= parents[j].length;
            }

            int index2 = 0;
            while (startIndex1 < endPos) {

                // index2 is where the current run of equal states ends, the next multiple of
                // levelSize after startIndex1; for start 2 and levelSize 3 that is 3, and for an
                // aligned start 3 it is 6.
                if (startIndex1 % levelSize == 0) {
                    index2 = startIndex1 + levelSize;
                } else if (levelSize > startIndex1) {
                    index2 = levelSize - startIndex1 + startIndex1;
                } else if (levelSize < startIndex1) {
                    index2 = levelSize - (startIndex1 % levelSize) + startIndex1;
                }

                // A run is cut at the window's end, so a block that starts inside the window but
                // goes past it gets a narrower label.
                if (index2 > endPos) {
                    index2 = endPos;
                }

                // The label spans N columns and names the level-i state of the run's first column.
                int N = index2 - startIndex1;
                JLabel tempLabel = new JLabel("" + parents[i][getHeaderState(startIndex1, i + 1)], JLabel.CENTER);
                tempLabel.setToolTipText("" + parents[i][getHeaderState(startIndex1, i + 1)]);
                tempLabel.setForeground(Color.black);
                tempLabel.setBorder(BorderFactory.createLoweredBevelBorder());
                tempLabel.setPreferredSize(new Dimension(N * cellUnitSize, 20));
                tempLabel.setSize(new Dimension(N * cellUnitSize, 20));
                tempLabel.setMaximumSize(new Dimension(N * cellUnitSize, 20));
                tempLabel.setMinimumSize(new Dimension(N * cellUnitSize, 20));

                headerRow[i].add(tempLabel);
                headerRow[i].repaint();
                startIndex1 = index2;

            }
        }

    }

    // product of the state counts of the table nodes 0..level
    public int levelSize(int level) {
        // For level -1 the loop does not run and 1 is returned; levels of 2 and 3 states with
        // level 1 give 6.
        int retval = 1;
        for (int i = 0; i <= level; i++)
            retval *= parents[i].length;
        return retval;
    }

    /**
     * sets the width of a table cell
     */
    public void setLabelUnitSize(int uNSizeLabel) {
        // Only stores the width; layouts already built keep the old size until rebuilt.
        this.cellUnitSize = uNSizeLabel;
    }

    /**
     *
     * returns a new array filled with data from the node's table
     *
     * @param tOffset       contains a value used to get elements from
     * 			specified positions in the node
     * @param tableLength   the table length of the array to fill data in
     */
    public String[][] getDataArray(int tOffset, int tableLength)
        throws ExceptionGarveren{

        // Rows are the node's own states; the table holds numberOfRows values per column, with the
        // node's state varying fastest.
        int numberOfRows = parents[parents.length - 1].length;
        int levelSize = parents.length - 1;
        // Flat index of the first value of column tOffset.
        int index0 = tOffset * numberOfRows;
        int index1 = tOffset + tableLength;

        String[][] tempDataArray = new String[numberOfRows][tableLength];

        Table potTable = node.getTable();

        for (int i = 0; i < numberOfRows; i++) {
            for (int j = 0; j < tableLength; j++) {
                // With 3 states and tOffset 2, row 0 of window column 1 reads item 6 + 1 * 3 + 0 =
                // 9.
                tempDataArray[i][j] = InternalNodeTableModel.formatDouble(potTable.getDataItem(index0 + j * numberOfRows + i));
            }
        }

        return tempDataArray;

    }


    public String[][] getContinuousDataArray(int tOffset, int tableLength) throws ExceptionGarveren {

        // Two rows for alpha and gamma, plus one beta row per other continuous node when the node
        // itself is continuous.
        int numberOfRows = 2;

        if (node instanceof ContinuousChanceNode) {
            int nContNodes = 0;
            NodeList nlst = node.getTable().getNodes();
            for (COM.garveren.HAPI.Node nod1 : nlst) {
                if ((nod1 != node) && (nod1 instanceof ContinuousChanceNode)) {
                    nContNodes++;
                }
            }
            numberOfRows += nContNodes;
        }

        int levelSize = parents.length - 1;
        int index0 = tOffset * numberOfRows;
        int index1 = tOffset + tableLength;

        String[][] tempDataArray = new String[numberOfRows][tableLength];

        Table potTable = node.getTable();

        for (int i = 0; i < tableLength; i++) {
            ContinuousChanceNode n = (ContinuousChanceNode) node;
            // Row 0 holds alpha of configuration tOffset + i, the last row gamma, and the rows
            // between the betas.
            tempDataArray[0][i] = InternalNodeTableModel.formatDouble(
                                      n.getAlpha(tOffset + i));
            for (int j = 1; j < numberOfRows - 1; j++) {
                // contNodeNo counts the other continuous nodes in the table's node list, in list
                // order. Row j takes the beta for the node at position j - 1.
                int contNodeNo = 0;
                NodeList nlst = node.getTable().getNodes();
                for (COM.garveren.HAPI.Node nod : nlst) {
                    if ((nod != node) && (nod instanceof ContinuousChanceNode)) {
                        if (j - 1 == contNodeNo) {
                            tempDataArray[j][i] = InternalNodeTableModel.formatDouble(
                                      n.getBeta((ContinuousChanceNode) nod, tOffset + i));
                        }
                        contNodeNo++;
                    }
                }
            }
            tempDataArray[numberOfRows - 1][i] = InternalNodeTableModel.formatDouble(
                                                     n.getGamma(tOffset + i));
        }

        return tempDataArray;

    }

    /**
     * The fading table is read as a single row; window column j maps straight to item tOffset + j,
     * with no per-state block.
     */
    private String[][] getFadingDataArray(int tOffset, int tableLength)
        throws ExceptionGarveren {

        int numberOfRows = parents[parents.length - 1].length;
        int levelSize = parents.length - 1;
        String[][] tempDataArray = new String[1][tableLength];
        DiscreteChanceNode dcNode = (DiscreteChanceNode) node;
        Table potTable = dcNode.getFadingTable();

        for (int j = 0; j < tableLength; j++) {
            tempDataArray[0][j] =
                InternalNodeTableModel.formatDouble(
                    potTable.getDataItem(tOffset + j));
        }
        return tempDataArray;
    }

    /**
     * Writes the first saveSize cells of the single row back at tableOffset + j; a cell that does
     * not parse as a number makes new Double throw, leaving earlier cells already written.
     */
    private void saveFadingDataArray(int saveSize) throws ExceptionGarveren {
        int numberOfRows = parents[parents.length - 1].length;
        int levelSize = parents.length - 1;

        DiscreteChanceNode dcNode = (DiscreteChanceNode) node;
        Table potTable = dcNode.getFadingTable();

        for (int j = 0; j < saveSize; j++) {
            double value = new Double(dataArray[0][j]).doubleValue();
            potTable.setDataItem(tableOffset + j, value);
        }
    }

    /**
     * Experience counts form one row, window column j being item tOffset + j of the node's
     * experience table.
     */
    private String[][] getExperienceDataArray(int tOffset, int tableLength)
        throws ExceptionGarveren {

        int numberOfRows;
        if (node instanceof ContinuousChanceNode) {
            numberOfRows = 1;
        } else {
            numberOfRows = parents[parents.length - 1].length;
        }
        int levelSize = parents.length - 1;
        String[][] tempDataArray = new String[1][tableLength];
        Table potTable;
        // Discrete and continuous chance nodes each supply their own experience table.
        if (node instanceof DiscreteChanceNode) {
            DiscreteChanceNode dcNode = (DiscreteChanceNode) node;
            potTable = dcNode.getExperienceTable();
        } else {
            ContinuousChanceNode dcNode = (ContinuousChanceNode) node;
            potTable = dcNode.getExperienceTable();
        }

        for (int j = 0; j < tableLength; j++) {
            tempDataArray[0][j] =
                InternalNodeTableModel.formatDouble(
                    potTable.getDataItem(tOffset + j));
        }
        return tempDataArray;
    }

    /**
     * Inverse of getExperienceDataArray: cell j goes back to item tableOffset + j.
     */
    private void saveExperienceDataArray(int saveSize) throws ExceptionGarveren {
        int numberOfRows;
        if (node instanceof ContinuousChanceNode) {
            numberOfRows = 0;
        } else {
            numberOfRows = parents[parents.length - 1].length;
        }
        int levelSize = parents.length - 1;
        Table potTable;
        if (node instanceof DiscreteChanceNode) {
            DiscreteChanceNode dcNode = (DiscreteChanceNode) node;
            potTable = dcNode.getExperienceTable();
        } else {
            ContinuousChanceNode cNode = (ContinuousChanceNode) node;
            potTable = cNode.getExperienceTable();
        }
        for (int j = 0; j < saveSize; j++) {
            double value = new Double(dataArray[0][j]).doubleValue();
            potTable.setDataItem(tableOffset + j, value);
        }
    }

    /**
     * Inverse of both getDataArray and getContinuousDataArray: writes saveSize window columns back
     * to the node starting at column tableOffset; a cell that does not parse as a number makes new
     * Double throw, leaving earlier cells already written.
     */
    private void saveDataArray(int saveSize) throws ExceptionGarveren {
        if (node instanceof COM.garveren.HAPI.ContinuousChanceNode) {

            ContinuousChanceNode n = (ContinuousChanceNode) node;
            int nContNodes = 0;
            NodeList nlst = node.getTable().getNodes();
            for (COM.garveren.HAPI.Node nod1 : nlst) {
                if ((nod1 != node) && (nod1 instanceof ContinuousChanceNode)) {
                    nContNodes++;
                }
            }
            // Must match the row layout of getContinuousDataArray: alpha, one beta per other
            // continuous node in list order, then gamma.
            int numberOfRows = 2 + nContNodes;
            int levelSize = parents.length - 1;
            int index0 = tableOffset * numberOfRows;
            int index1 = tableOffset + saveSize;

            Table potTable = node.getTable();

            for (int i = 0; i < saveSize; i++) {
                n.setAlpha(new Double(dataArray[0][i]), tableOffset + i);
                for (int j = 1; j < numberOfRows - 1; j++) {
                    int contNodeNo = 0;
                    NodeList nlst1 = node.getTable().getNodes();
                    for (COM.garveren.HAPI.Node nod : nlst1) {
                        if ((nod != node) && (nod instanceof ContinuousChanceNode)) {
                            if (j - 1 == contNodeNo) {
                                n.setBeta(new Double(dataArray[j][i]), (ContinuousChanceNode) nod, tableOffset + i);
                            }
                            contNodeNo++;
                        }
                    }
                }
                n.setGamma(new Double(dataArray[numberOfRows - 1][i]), tableOffset + i);
            }
        } else {
            // Same layout as the read: cell (i, j) goes to item tableOffset * rows + j * rows + i.
            int numberOfRows = parents[parents.length - 1].length;
            int levelSize = parents.length - 1;
            int index0 = tableOffset * numberOfRows;
            int index1 = tableOffset + saveSize;

            Table potTable = node.getTable();

            for (int i = 0; i < numberOfRows; i++) {
                for (int j = 0; j < saveSize; j++) {
                    potTable.setDataItem(index0 + j * numberOfRows + i,
                        new Double(dataArray[i][j]));
                }
            }
        }
    }

    /**
     * Shows "label(name)" when the label has non-blank text, otherwise the name; on an exception
     * it reports it and returns an empty string.
     */
    private String getLabel(COM.garveren.HAPI.Node n) {
        try {
            if (n.getLabel().trim().length() > 0)
                return n.getLabel() + "(" + n.getName() + ")";
            else
                return n.getName();
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        return "";
    }

    public void makeRowHeaderHeaderAndParentArray() {
        try {
            NodeList nodes = null;
            // Only these three node kinds have their table's nodes read.
            if (node instanceof COM.garveren.HAPI.DiscreteChanceNode
                    || node instanceof COM.garveren.HAPI.UtilityNode
					|| node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
                nodes = node.getTable().getNodes();
            }

            // The count keeps every list entry except continuous nodes other than this one, so a
            // continuous node keeps a slot for itself.
            int nContNodes = 0;
            if (nodes != null)
                nContNodes = nodes.size();

            for (COM.garveren.HAPI.Node node1 : nodes) {
                if ((node1 != node) && (node1 instanceof ContinuousChanceNode)) {
                    nContNodes--;
                }
            }

            int lines = nContNodes;

            rowHeaderHeaderArray = new String[lines];
            parents = new String[lines][];

            int j = 0;
            for (COM.garveren.HAPI.Node n : nodes) {
                // Continuous nodes, this one included, get no header level; for a continuous node
                // its own slot stays unset, and header code uses only the slots before the last.
                if (n instanceof ContinuousChanceNode) {
                    continue;
                }

                rowHeaderHeaderArray[j] = getLabel(n);

                if (n instanceof COM.garveren.HAPI.DiscreteNode) {
                    int size = ((DiscreteNode) n).getNumberOfStates();
                    parents[j] = new String[size];
                    for (int m = 0; m < size; m++) {

                        parents[j][m] = ((DiscreteNode) n).getStateLabel(m);
                    }
                    j++;
                }


            }

        } catch (ExceptionGarveren error) {
            new GarverenGUIError(error.getMessage());
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

    }

    /**
     * Fills headerStates[level][i] for columns startElem up to startElem + tableLength - 1 by
     * decoding each column number as a mixed-radix number, most significant level first; with
     * levels of 2 and 3 states, column 4 becomes states 1 and 1.
     */
    public void getStateAtLayer(int startElem, int tableLength) {
        int numberOfRows = parents.length - 1;
        int levelSize = 1;

        int index = startElem;
        headerStates = new int[numberOfRows][tableLength];
        for (int i = 0; i < tableLength; i++) {

            index = startElem + i;
            for (int j = 0; j < numberOfRows; j++) {

                levelSize = 1;
                if (j < numberOfRows - 1) {
                    for (int k = j + 1; k < numberOfRows; k++) {
                        levelSize *= parents[k].length;
                    }
                    headerStates[j][i] = index / levelSize;
                    index = index % levelSize;

                } else {
                    headerStates[j][i] = index / levelSize;
                    index = index % levelSize;
                }

            }

        }
    }

    /**
     * Returns the state of level layerNo - 1 for column index, with layerNo counting from 1, by
     * the same mixed-radix decoding; with levels of 2 and 3 states, column 4 gives 4 / 3 = 1 for
     * layer 1 and the remainder 1 for layer 2, and layerNo 0 returns -1.
     */
    public int getHeaderState(int index, int layerNo) {
        int numberOfRows = parents.length - 1;
        int levelSize = 1;
        int state = -1;
        int tempIndex = index;

        for (int i = 0; i < layerNo; i++) {
            levelSize = 1;
            if (i < layerNo) {
                for (int k = i + 1; k < numberOfRows; k++) {
                    levelSize *= parents[k].length;
                }
                state = tempIndex / levelSize;
                tempIndex = tempIndex % levelSize;

            } else {
                state = tempIndex / levelSize;
                tempIndex = tempIndex % levelSize;
            }

        }

        return state;
    }

    public void makeRowHeaderArray() {
        try {
            int stateArraySize = 0;
            int nContNodes = 0;
            // NORMAL takes the node as a DiscreteNode and uses its state count as the row count.
            if (tableType == TABLE_TYPE_NORMAL) {
                stateArraySize = ((COM.garveren.HAPI.DiscreteNode) node).getNumberOfStates();
            } else if (tableType == TABLE_TYPE_CONTINUOUS) {
                if (node instanceof ContinuousChanceNode) {
                    NodeList nlst = node.getTable().getNodes();
                    for (COM.garveren.HAPI.Node nod1 : nlst) {
                        if ((nod1 != node) && (nod1 instanceof ContinuousChanceNode)) {
                            nContNodes++;
                        }
                    }
                }
                stateArraySize = 2 + nContNodes;
            } else {
                stateArraySize = 1;
            }
            rowHeaderArray = new String[stateArraySize];

            for (int i = 0; i < stateArraySize; i++) {
                if (tableType == TABLE_TYPE_NORMAL) {
                    // Labelled and boolean nodes show state labels, numbered nodes the state
                    // value, and interval nodes the interval between values i and i + 1, so n rows
                    // read n + 1 boundary values.
                    if (node instanceof LabelledDCNode ||
                        node instanceof BooleanDCNode) {
                        rowHeaderArray[i] = ((COM.garveren.HAPI.DiscreteNode)node).getStateLabel(i);
                    } else if (node instanceof NumberedDCNode) {
                        rowHeaderArray[i] = GarverenGUIUtils.printDouble(
                                                ((NumberedDCNode)node).getStateValue(i));
                    } else if (node instanceof IntervalDCNode){
                        rowHeaderArray[i] = GarverenGUIUtils.printInterval(
                                                ((IntervalDCNode)node).getStateValue(i),
                                                ((IntervalDCNode)node).getStateValue(i+1));
                    }
                } else if (tableType == TABLE_TYPE_EXPERIENCE) {
                    // Experience and fading tables have a single row labelled by the matching text
                    // key.
                    rowHeaderArray[i] = GarverenGUIConstants.get("str_experience_counts");
                } else if (tableType == TABLE_TYPE_FADING){
                    rowHeaderArray[i] = GarverenGUIConstants.get("str_fading_factors");
                } else if (tableType == TABLE_TYPE_CONTINUOUS) {
                    // Without continuous parents the first row is labelled as a mean, otherwise as
                    // an intercept; the last row is the variance and each middle row names its
                    // continuous parent in list order.
                    if ((i == 0) && (stateArraySize == 2)) {
                        rowHeaderArray[i] = GarverenGUIConstants.get("str_mean");
                    } else if ((i == 0) && (stateArraySize > 2)) {
                        rowHeaderArray[i] = GarverenGUIConstants.get("str_intercept");
                    } else if (i == stateArraySize - 1) {
                        rowHeaderArray[i] = GarverenGUIConstants.get("str_variance");
                    } else {
                        int currentContNode = i - 1;
                        int contNodeNo = 0;
                        NodeList nlst1 = node.getTable().getNodes();
                        for (COM.garveren.HAPI.Node nod : nlst1) {
                            if (nod instanceof ContinuousChanceNode) {
                                if (nod != node) {
                                    if (currentContNode == contNodeNo) {
                                        rowHeaderArray[i] = getLabel(nod);
                                        break;
                                    }
                                    contNodeNo++;
                                }
                            }
                        }
                    }
                }
            }
        } catch (ExceptionGarveren he) {
            new GarverenGUIError(he);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }

    }


    /**
     * Pins each of the first lengthOfTableView columns to exactly cellUnitSize so the grid lines
     * up with the header labels, which are N * cellUnitSize wide.
     */
    private void setColumnSize(JTable table) {

        Object borderValue = null;
        table.getColumnModel().setColumnMargin(5);
        for (int i = 0; i < lengthOfTableView; i++) {
            TableColumn tc = table.getColumnModel().getColumn(i);
            tc.setPreferredWidth(cellUnitSize);
            tc.setMaxWidth(cellUnitSize);
            tc.setMinWidth(cellUnitSize);

        }

    }

    /**
     * Dispatches on the table type; returns null for an unknown type or after a failure has been
     * reported.
     */
    protected String[][] getDataArray(int tableType, int Table_Offset, int Table_Length) {
        String[][] dataArray = null;
        try {
            if (tableType == TABLE_TYPE_NORMAL)
                dataArray = getDataArray(Table_Offset, Table_Length);
            else if (tableType == TABLE_TYPE_FADING)
                dataArray = getFadingDataArray(Table_Offset, Table_Length);
            else if (tableType == TABLE_TYPE_EXPERIENCE)
                dataArray = getExperienceDataArray(Table_Offset, Table_Length);
            else if (tableType == TABLE_TYPE_CONTINUOUS)
                dataArray = getContinuousDataArray(Table_Offset, Table_Length);
        } catch (Exception e) {
            new GarverenGUIError(e);
        }
        return dataArray;
    }

    protected void resizeComponents() {
        Dimension d = getSize();

        int w = (int) d.getWidth();
        int h = (int) d.getHeight();

        // With the defaults, (400 - 100 - 10) / 50 = 5 columns fit beside the two-unit row-label
        // column.
        int actWidth = (maxWidth - cellUnitSize * 2 - 10) / cellUnitSize;
        boolean needsHorz = false, needsVert = false;

        // Needed height in pixels: 20 per header row plus one table row per state.
        int actHeight = numberOfParents * 20;
        actHeight += (numberOfStates * stateTable.getRowHeight());

        scrPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);

        // Not all columns fit, so the horizontal bar's 15 px joins the height.
        if (actWidth < tableLength) {
            actHeight += 15; // potentailTable's horizontal scroll bar height
            needsHorz = true;
        }

        // Too tall: room for the vertical bar comes off the width, (400 - 100 - 25) / 50 = 5 with
        // defaults, and the height is capped at maxHeight.
        if (actHeight > maxHeight) {
            actWidth = (maxWidth - cellUnitSize * 2 - 25) / cellUnitSize;
            scrPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
            needsVert = true;
            actHeight = maxHeight;
        }

        if (actWidth > tableLength)
            actWidth = tableLength;

        // Keeps the window inside the table: with 12 columns, 5 visible and tableOffset 9, the
        // offset drops to 7.
        int offsetSize = tableLength - actWidth;
        if ((offsetSize >= 0) && (offsetSize < tableOffset))
            tableOffset = offsetSize;

        actWidth = actWidth * cellUnitSize;
        int x2 = cellUnitSize * 2;
        // Viewport height: all rows, reduced to what is left under the header and the horizontal
        // bar, and never more than the table needs.
        int y3 = numberOfStates * table.getRowHeight();
        if ((y3 + numberOfParents * 20) > actHeight)
            y3 = actHeight - numberOfParents * 20;
        if ((needsHorz == true) && (y3 > maxHeight - 15 - numberOfParents * 20))
            y3 -= 15;
        if (y3 > table.getPreferredSize().height)
            y3 = table.getPreferredSize().height;

        // Width of the grid plus the row-label column, plus 15 px when the vertical bar is shown.
        int bottomPanelWidth = actWidth + x2;
        if (needsVert == true)
            bottomPanelWidth += 15;

        // invaldate previous state
        remove(bottomPanel);

        horizontalScrollPanel.remove(hScroll);
        bottomPanel.remove(horizontalScrollPanel);

        // update to current state
        if (needsHorz == true) {            
            // The bottom panel is re-added only when the horizontal bar is needed.
            horizontalScrollPanel.add(hScroll);
            bottomPanel.add(horizontalScrollPanel);
            add(bottomPanel);
        }
            
            
         

        // Width goes back to a column count, used by the bar and by the makeHeader and
        // getDataArray calls that follow.
        lengthOfTableView=actWidth/cellUnitSize;

        // Value is the first visible column and extent the window, so the bar ranges over
        // 0..tableLength - lengthOfTableView.
        hScroll.setValues(tableOffset, lengthOfTableView, 0, tableLength);
        int height5 = (needsHorz == true ? 15 : 0);

        // Lower bounds keep the bar at least three cells wide and the viewport at least 15 px
        // high.
        if (bottomPanelWidth < cellUnitSize * 3)
            bottomPanelWidth = cellUnitSize * 3;

        if (y3 < 15)
            y3 = 15;

        int tempActWidth = (needsVert == true ? 15 : 0);
        // The bar panel leaves out the vertical bar's 15 px so it ends where the data columns end.
        bottomPanel.setMaximumSize(new Dimension(bottomPanelWidth - tempActWidth, 15));
        bottomPanel.setPreferredSize(new Dimension(bottomPanelWidth - tempActWidth, 15));
        scrPanel.setMaximumSize(new Dimension(bottomPanelWidth, y3));
        scrPanel.setPreferredSize(new Dimension(bottomPanelWidth, y3));

    }

    //  TableResizedListener class

    private class TableResizedListener extends ComponentAdapter {

        /**
         * After a resize the window is refitted, the header rebuilt at the current offset and the
         * model refreshed from dataArray; column widths are set again after the model update.
         */
        public void componentResized(ComponentEvent evt) {

            resizeComponents();

            makeHeader(tableOffset, lengthOfTableView);
            NDM.updateModel(dataArray);
            setColumnSize(table);

            validate();
            repaint();
        }
    }


    private class TabListener implements PropertyChangeListener {

        public void propertyChange(PropertyChangeEvent evt) {

            // Target is the cell to the right of the selection.
            int r = table.getSelectedRow();
            int c = table.getSelectedColumn() + 1;

            if (c >= table.getColumnCount()) {
                if (hScroll.getMaximum() > table.getColumnCount()) {
                    // At the last scroll position the window returns to column 0 and the selection
                    // moves to the start of the next row; otherwise the window moves one column
                    // and c-- keeps the selection on the last visible column, which now shows the
                    // next table column.
                    if (hScroll.getValue() == hScroll.getMaximum() -
                        hScroll.getVisibleAmount()) {
                        hScroll.setValue(0);
                        c = 0;
                        r++;
                    } else {
                        hScroll.setValue(hScroll.getValue() + 1);
                        c--;

                    }
                } else {
                    // All columns are visible, so the selection wraps to the first column of the
                    // next row.
                    c = 0;
                    r++;
                }
            }

            // Past the last row the selection wraps to the top, scrolling back to the first window
            // when there are more table columns than are visible.
            if (r >= table.getRowCount()) {
                if (hScroll.getMaximum() > table.getColumnCount()) {
                    hScroll.setValue(0);
                    c = 0;
                }
                r = 0;

            }
            table.requestFocus();
            table.setRowSelectionInterval(r, r);
            table.setColumnSelectionInterval(c, c);
        }

    }


    //  TableScrolled listener class

    private class TableScrolledListener implements AdjustmentListener {

        public void adjustmentValueChanged(AdjustmentEvent e) {

            // A cell still being edited is committed with its current text before tableOffset
            // changes, so its value is saved against the columns it was typed in.
            int row = table.getEditingRow();
            int column = table.getEditingColumn();

            if ((row >= 0) && (column >= 0)) {
                String text = ((JTextField) table.getEditorComponent()).
                              getText();
                table.setValueAt(text, row, column);
            }

            table.stopEditing();
            // The bar value becomes the first visible column; header, data and column widths are
            // rebuilt for the new window.
            tableOffset = e.getValue();

            makeHeader(tableOffset, lengthOfTableView);
            // The old header rows are swapped for the ones makeHeader just built.
            headerPanel.removeAll();
            for (int i = 0; i < headerRow.length; i++) {
                headerPanel.add(headerRow[i]);
            }

            dataArray = getDataArray(tableType, tableOffset, lengthOfTableView);

            NDM.updateModel(dataArray);

            setColumnSize(table);
            validate();

        }
    }

    //	TableChangedListener class

    private class TableChangedListener implements TableModelListener {

        /**
         * Any model change writes the whole visible window back, not just the changed cell,
         * reading the dataArray field at the current tableOffset; parse or table errors are
         * reported through GarverenGUIError.
         */
        public void tableChanged(TableModelEvent e) {

            try {
                if ((tableType == TABLE_TYPE_NORMAL) ||
                   (tableType == TABLE_TYPE_CONTINUOUS)) {
                    saveDataArray(lengthOfTableView);
                } else if (tableType == TABLE_TYPE_FADING) {
                    saveFadingDataArray(lengthOfTableView);
                } else if (tableType == TABLE_TYPE_EXPERIENCE) {
                    saveExperienceDataArray(lengthOfTableView);
                }

            } catch (Exception ex) {
                new GarverenGUIError(ex);
            }
        }

    }

}
