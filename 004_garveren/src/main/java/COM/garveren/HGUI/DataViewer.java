/*
 * Shows all the cases of a StreamData at once in a read-only, non-modal table dialog and can
 * export the table to a semicolon-separated file. createInterior builds a CaseModel, which tells
 * the StreamData to add case numbers, and then sizes each column from its widest header or cell
 * before the tooltip header renderer is installed. Cells are read column by column from the
 * StreamData's column objects, and empty or null values show as localized NA text. SaveCSVListener
 * reads back through the JTable, so the file holds what the table displays, NA text included, and
 * it opens the file once it is written.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 This is a dialog for viewing stream data.
 */
public class DataViewer extends JDialog {
    // class members
    JTable table;
    /**
     * Declared as DefaultTableModel but always assigned a CaseModel, whose getters read the
     * StreamData's columns instead of the superclass's own storage.
     */
    DefaultTableModel caseModel;
    StreamData streamData;
    JPanel viewingPanel;
    /**
     * Both constructors set it to 0 and nothing here changes it, so the labels always start at
     * case 0.
     */
    int fromIndex;
    int size; // the number of cases to view

    /**
     * Null unless the four-argument constructor gets a location; the dialog is then placed there
     * instead of beside its parent.
     */
    Point location = null;
    /**
     * When set, its width replaces 300 as the wrapping threshold and it becomes the dialog's
     * preferred size.
     */
    Dimension dimension;

    ChangeListener closeListener;

    JButton saveCSVButton;
    JLabel to, from;

    JScrollPane scrollTable;


    /**
     Constructs a viewer to view the given stream data in a non-modal dialog.
     @param d Parent component.
     @param streamData The data to view.
     @throws DataSourceException
     @throws PreProcessingException
     */
    public DataViewer(JDialog d, StreamData streamData) throws DataSourceException, PreProcessingException {
        super(d, "View Data", false);
        this.streamData = streamData;
        size = streamData.getSize();
        fromIndex = 0; // index of the first case viewed
        closeListener = null;
        addWindowListener(new CloseWindowListener());
        getContentPane().add(createInterior());
        // This constructor never sets location, so it is still null here and the dialog is always
        // placed beside the parent.
        if (location == null) GarverenGUIUtils.placeNextTo(d, this);
        else setLocation(location);
    }


    /**
     Constructs a viewer to view the given stream data in a non-modal dialog.
     @param d Parent component.
     @param streamData The data to view.
     @param location The location of the dialog, or null to place it next to the parent.
     @param dimension The preferred size of the dialog, or null for the default size.
     @throws DataSourceException
     @throws PreProcessingException
     */
    public DataViewer(JDialog d, StreamData streamData, Point location, Dimension dimension)
            throws DataSourceException, PreProcessingException {
        super(d, "View Data", false);
        this.streamData = streamData;
        fromIndex = 0; // index of the first case viewed
        this.size = streamData.getSize();
        this.location = location;
        this.dimension = dimension;
        closeListener = null;
        addWindowListener(new CloseWindowListener());
        getContentPane().add(createInterior());
        if (location == null) GarverenGUIUtils.placeNextTo(d, this);
        else setLocation(location);
    }


    private JPanel createInterior() throws DataSourceException, PreProcessingException {
        JPanel interior = new JPanel(new BorderLayout());
        caseModel = new CaseModel(streamData);
        table = new JTable(caseModel);
        // Column widths are measured while the header still uses the table's default renderer;
        // ToolTipHeader is installed on the next line.
        initColumnSizes(table);
        table.getTableHeader().setDefaultRenderer(new ToolTipHeader());

        int width = 300;
        if (dimension != null) width = dimension.width;

        // A wider table goes into a panel sized to the table so that the scroll pane scrolls
        // sideways; the header is then added by hand on the line after this branch, because the
        // table is no longer the viewport view.
        if (table.getPreferredSize().width > width) {
            JPanel panel = new JPanel(new BorderLayout(0, 0)) {
                @Override
                public Dimension getPreferredSize() {
                    return table.getPreferredSize();
                }
            };
            panel.add(table, BorderLayout.WEST);
            scrollTable = new JScrollPane(panel);
        } else {
            scrollTable = new JScrollPane(table);
        }

        scrollTable.setColumnHeaderView(table.getTableHeader());
        // With a dimension, the size is set on the whole dialog and the scroll pane keeps its
        // default preferred size.
        if (dimension == null) scrollTable.setPreferredSize(new Dimension(300, 400));
        else setPreferredSize(dimension);

        viewingPanel = new JPanel(new FlowLayout());
        viewingPanel.add(new JLabel("Viewing from case "));
        from = new JLabel("" + fromIndex);
        viewingPanel.add(from);
        viewingPanel.add(new JLabel(" to case "));
        to = new JLabel("" + (fromIndex + caseModel.getRowCount()));
        viewingPanel.add(to);

        JPanel buttonPanel = new JPanel(new FlowLayout());

        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Tells the listener and then disposes; dispose does not fire windowClosing, so
                // the listener is told only once.
                if (closeListener != null) closeListener.stateChanged(new ChangeEvent(new Object()));
                dispose();
            }
        });

        saveCSVButton = new JButton(GarverenGUIConstants.get("AW_export_csv"));
        // The listener keeps this table, so after setStream changes the model, export still goes
        // through the same table.
        SaveCSVListener csvlistener = new SaveCSVListener(table);
        saveCSVButton.addActionListener(csvlistener);

        buttonPanel.add(close);
        buttonPanel.add(saveCSVButton);

        interior.add(viewingPanel, BorderLayout.NORTH);
        interior.add(scrollTable);
        interior.add(buttonPanel, BorderLayout.SOUTH);
        return interior;
    }


    /**
     * Unlike createInterior, this method always uses a 300-pixel threshold, does not recompute
     * column widths and keeps fromIndex.
     */
    protected void setStream(StreamData ds) throws DataSourceException, PreProcessingException {
        caseModel = new CaseModel(ds);
        table.setModel(caseModel);
        streamData = ds;
        size = ds.getSize();
        to.setText("" + (fromIndex + caseModel.getRowCount()));

        if (table.getPreferredSize().width > 300) {
            JPanel panel = new JPanel(new BorderLayout(0, 0)) {
                @Override
                public Dimension getPreferredSize() {
                    return table.getPreferredSize();
                }
            };
            panel.add(table, BorderLayout.WEST);
            scrollTable.setViewportView(panel);
        } else {
            scrollTable.setViewportView(table);
        }

        scrollTable.setColumnHeaderView(table.getTableHeader());
    }


    /**
     * Reads values column by column from the list the StreamData returns; the row count is the
     * StreamData's size when the model was built.
     */
    private class CaseModel extends DefaultTableModel {
        DataStream stream;
        /**
         * desiredSize is used only as the fallback when realSize is negative.
         */
        int desiredSize, realSize = -1;
        Vector<StreamData.ColumnData> data;
        String[] names;


        public CaseModel(StreamData st, boolean showCaseNumber) {
            // Changes the StreamData itself: case numbers are added or removed before the names
            // are read, so the name list matches the columns.
            if (showCaseNumber) st.createCaseNumbers();
            else st.removeCaseNumbers();
            names = st.getFieldNames();
            data = st.getData();
            realSize = st.getSize();
        }


        public CaseModel(StreamData st) {
            // Always adds case numbers; createInterior and setStream both use this constructor.
            st.createCaseNumbers();
            names = st.getFieldNames();
            data = st.getData();
            realSize = st.getSize();
        }


        @Override
        public int getColumnCount() {
            return names.length;
        }


        @Override
        public int getRowCount() {
            int d = realSize;
            if (d < 0) d = desiredSize;
            return d;
        }


        @Override
        public String getColumnName(int col) {
            return names[col];
        }


        @Override
        public Object getValueAt(int row, int col) {
            Object tmpObj = data.get(col).getValueFromCase(row);
            // Empty strings count as null; for example, a value of "" shows as the text for key
            // str_NA.
            if (tmpObj != null && tmpObj instanceof String && ((String) tmpObj).length() == 0) tmpObj = null;
            if (tmpObj == null) tmpObj = GarverenGUIConstants.get("str_NA");
            return tmpObj;
        }


        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }
    }


    private class ToolTipHeader implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable t, Object obj, boolean selected, boolean focus, int row,
                                                       int col) {
            JTextField tf = new JTextField(obj.toString());
            tf.setToolTipText(obj.toString());
            tf.setEditable(false);
            tf.setHorizontalAlignment(JTextField.CENTER);
            tf.setBorder(BorderFactory.createRaisedBevelBorder());
            return tf;
        }
    }


    /**
     * Gets the table
     */
    public JTable getTable() {
        return this.table;
    }


    public JScrollPane getScrollPane() {
        return scrollTable;
    }


    /**
     This listener will be notified when the dialog is closed
     */
    public void addCloseListener(ChangeListener cl) {
        closeListener = cl;
    }


    private class CloseWindowListener implements WindowListener {

        public void windowActivated(WindowEvent e) {
        }


        public void windowClosing(WindowEvent e) {
            // A frame close only tells the listener; this viewer holds no stream position to
            // rewind.
            if (closeListener != null) closeListener.stateChanged(new ChangeEvent(new Object()));
        }


        public void windowDeactivated(WindowEvent e) {
        }


        public void windowDeiconified(WindowEvent e) {
        }


        public void windowIconified(WindowEvent e) {
        }


        public void windowOpened(WindowEvent e) {
        }


        public void windowClosed(WindowEvent e) {
        }

    }


    private void initColumnSizes(JTable table) {
        // Lays the table out first so that its columns exist with initial widths before they are
        // measured; the pause that follows is 100 ms, and an interruption is ignored.
        table.doLayout();    //actually do layout to initialize columns sizes
        try {
            Thread.sleep(100);
        } catch (Exception e) {
        }

        TableModel model = table.getModel();
        TableColumn column;
        Component comp;
        int headerWidth, cellWidth;
        Object[] longValues = null;
        TableCellRenderer headerRenderer = table.getTableHeader().getDefaultRenderer();
        int n = 0;

        // Each column's preferred width is the larger of its header's preferred width and its
        // widest cell plus 15 pixels; for example, a header of 80 and a widest cell of 60 give
        // max(80, 75) = 80. Every cell is rendered once, so the cost grows with rows times
        // columns.
        for (int i = 0; i < table.getColumnCount(); i++) {
            column = table.getColumnModel().getColumn(i);
            comp = headerRenderer.
                    getTableCellRendererComponent(null, column.getHeaderValue(), false, false, 0, 0);
            headerWidth = comp.getPreferredSize().width;

            cellWidth = 0;
            for (int k = 0; k < table.getRowCount(); k++) {
                cellWidth = Math.max(cellWidth, table.getDefaultRenderer(model.getColumnClass(i)).
                        getTableCellRendererComponent(table, table.getValueAt(k, i), false, false, k, i).
                        getPreferredSize().width + 15);
            }

            column.setPreferredWidth(Math.max(headerWidth, cellWidth));

        }
    }


    /**
     * Writes the table to a file the user picks, a header row of column names first, with " ; "
     * between fields and CRLF line ends, and then opens the file with FileLauncher.
     */
    class SaveCSVListener implements ActionListener {

        private JTable table;
///////////////////////////////////////////////////
//Constructor
/////////////////////////////////////////////////////

        public SaveCSVListener(JTable table) {
            this.table = table;
        }

//////////////////////////////////////////////////////
//ActionListener
/////////////////////////////////////////////////////

        public void actionPerformed(ActionEvent evt) {
            String tmp;

            if (table != null) {

                int colCount = table.getColumnCount();
                int rowCount = table.getRowCount();

                try {
                    GarverenFileLoader chooser = new GarverenFileLoader(GarverenFileLoader.ALL_FILES,
                            COM.garveren.DataTool.DataMatrix.recentDataFile,
                            GarverenFileLoader.SAVE);
                    // The save dialog is owned by the application's main frame, not by this
                    // viewer.
                    int userAction = chooser.showSaveDialog(Garveren.mainFrame);

                    // Only APPROVE_OPTION from the save dialog writes a file; any other value does
                    // nothing.
                    if (userAction == JFileChooser.APPROVE_OPTION) {
                        File tmpFile = chooser.getSelectedFile();
                        PrintStream ps = new PrintStream(tmpFile);
                        String separator = ";";

                        for (int cc = 0; cc < colCount; cc++) {
                            // The separator has a space on each side, so two fields read a ; b.
                            if (cc > 0) ps.print(" " + separator + " ");
                            tmp = (table.getColumnName(cc) + "").replaceAll("\n", " ");

                            // A header name is put in quotes when a comma, dot, semicolon or quote
                            // appears after its first character; unlike cell values, quotes inside
                            // header names are not doubled.
                            if ((tmp.indexOf(",") > 0) || (tmp.indexOf(".") > 0) ||
                                    (tmp.indexOf(";") > 0) || (tmp.indexOf("\"") > 0)) {
                                tmp = "\"" + tmp + "\"";
                            }
                            ps.print(tmp);
                        }
                        ps.print("\r\n");
                        for (int rc = 0; rc < rowCount; rc++) {
                            for (int cc = 0; cc < colCount; cc++) {
                                if (cc > 0) ps.print(" " + separator + " ");
                                // Goes through JTable.getValueAt, so columns come out in view
                                // order and empty cells are exported as the NA text.
                                tmp = table.getValueAt(rc, cc) + "";
                                try {
                                    // A value that parses as a number is written unchanged, so 3.5
                                    // is not quoted despite its dot.
                                    Double.parseDouble(tmp);
                                } catch (NumberFormatException ex) {
                                    tmp = tmp.replaceAll("\n", " ");
                                    if ((tmp.indexOf(",") > 0) || (tmp.indexOf(".") > 0) ||
                                            (tmp.indexOf(";") > 0) || (tmp.indexOf("\"") > 0)) {
                                        // Inner quotes are doubled, so say "hi" becomes "say
                                        // ""hi""".
                                        tmp = "\"" + tmp.replace("\"", "\"\"") + "\"";
                                    }
                                }
                                ps.print(tmp);
                            }
                            ps.print("\r\n");
                        }
                        ps.close();

                        // The file is opened only after the stream has been closed.
                        new FileLauncher(DataViewer.this, Garveren.mainFrame, tmpFile);
                    }
                } catch (FileNotFoundException fnfe) {
                    // A file that cannot be opened for writing reports only the exception's
                    // message; other failures pass the whole exception.
                    new GarverenGUIError(fnfe.getMessage());

                } catch (Exception badEncoding) {
                    new GarverenGUIError(badEncoding);
                }
            }
        }
    }
}
