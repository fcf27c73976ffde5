package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A dialog box which shows part of a DataStream.
 * Part is indicated as some number of Cases which
 * may be preceded by other cases shown previously
 * when valid.
 */
public class DataStreamViewer extends JDialog
{
    /**
     * contains part of the sequence of cases which is
     * obtained from the DataStream
     */
    JTable table;
    /**
     * provides data for TableModel which backs the
     * table
     */
    CaseModel caseModel;
    /**
     * the DataStream whose data is shown
     */
    DataStream stream;
    /**
     * jpanel that contains information on what values
     * and how many values are shown. This panel always
     * resides at the north area of the window
     */
    JPanel viewingPanel;
    /**
     * 0 based index of the first case shown in the JTable
     */
    int fromIndex;
    /**
     * the maximum number of rows returned by the DataStream
     */
    int size;
    /**
     * the button used to reset the DataStream and view the
     * first rows
     */
    JButton reset;
    /**
     * the button used to progress to further rows in the
     * DataStream
     */
    JButton next;
    /**
     * The index of the last case in the displayed window
     * in the DataStream.
     */
    JLabel to;
    /**
     * The index of the first case in the displayed window
     * in the DataStream.
     */
    JLabel from;
    /**
     * The scrollpane shown on the dialog which contains 
     * the table.
     */
    JScrollPane scrollTable;

    /**
     * Creates a new dialog that shows a part of the DataStream
     * from the beginning and up to size rows (less if the
     * DataStream does not have sufficient data).
     * @param owner JDialog that opens the DataStream viewer
     * @param stream DataStream whose data is to be shown
     * @param size maximum amount of rows shown
     * @throws DataSourceException thrown if some error
     *  occurs while reading from the DataStream
     */
    public DataStreamViewer(JDialog owner,DataStream stream,int size)
                throws DataSourceException, PreProcessingException
    {
        // Non-modal, so the owner dialog stays usable while the data is viewed.
        super(owner,"View Data",false);
        this.stream = stream;
        this.size = size;
        fromIndex = 0;
        // createInterior builds the model, reads the first window of cases and creates next, so it
        // must run before next is made the default button.
        getContentPane().add(createInterior());
        // Pressing Enter in the dialog fetches the next window of cases.
        getRootPane().setDefaultButton(next);
        setLocation(owner.getX() + 100, owner.getY() + 100);
    }

    /**
     * Creates a panel with the necessary JLabels and
     * JTable specifying the current table state.
     * @return panel containing the data for the interior
     *  of the dialog
     * @throws DataSourceException thrown if some error
     *  occurs while reading from the DataStream
     */
    private JPanel createInterior()
                throws DataSourceException, PreProcessingException
    {
        JPanel result = new JPanel(new BorderLayout());
        // Reads up to size cases from the stream's current position; the model throws if the
        // stream yields no case at all.
        caseModel = new CaseModel(this,stream,size);
        table = new JTable(caseModel);
        table.getTableHeader().setDefaultRenderer(new ToolTipHeader());
        // A JTable placed directly in a scroll pane is squeezed to the viewport width. Wrapping a
        // wide table in a panel that reports the table's preferred size keeps the columns at full
        // width and lets the scroll pane scroll sideways.
        if (table.getPreferredSize().width > 300) {
            JPanel temp = new JPanel(new BorderLayout(0,0))
            {
                public Dimension getPreferredSize()
                {
                    return table.getPreferredSize();
                }
            };
            temp.add(table,"West");
            scrollTable = new JScrollPane(temp);
        } else {
            scrollTable = new JScrollPane(table);
        }
        // The table installs its header itself only when it is the viewport view directly, so the
        // header is set here explicitly for the wrapped case too.
        scrollTable.setColumnHeaderView(table.getTableHeader());
        // The same 300 pixels as the width threshold above.
        scrollTable.setPreferredSize(new Dimension(300,400));

        // find out data which is shown
        viewingPanel = new JPanel(new FlowLayout());
        viewingPanel.add(new JLabel("Viewing from case "));
        from = new JLabel(fromIndex+"");
        viewingPanel.add(from);
        viewingPanel.add(new JLabel(" to case "));
        // Shows one past the last shown 0-based index; e.g. fromIndex 0 with 50 rows reads "0 to
        // 50".
        to = new JLabel((fromIndex+caseModel.getRowCount())+"");
        viewingPanel.add(to);

        // JPanel buttons
        JPanel buttons = new JPanel(new FlowLayout());
        reset = new JButton("Reset");
        reset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Rewinds the stream and reloads the first window, counting from case 0 again.
                    caseModel.reset();
                } catch (Exception exception) {
                    WizardError.showError(
                        "Error","Unable to reset : " + exception.getMessage(),
                        DataStreamViewer.this);
                }
            }
        });
        next = new JButton("More Data");
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                caseModel.moreData();
            }
        });
        // A first window shorter than size means the stream ran out, so there is nothing more to
        // fetch.
        next.setEnabled(
            caseModel.getRowCount() == size && caseModel.getColumnCount() > 0);
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Rewinds the stream so that its next user starts from the first case; the
                    // dialog is disposed even if this fails.
                    stream.reset();
                } catch (Exception exception) {
                    WizardError.showError("Error",exception.getMessage(),
                    DataStreamViewer.this);
                }
                dispose();
            }
        });
        buttons.add(reset);
        buttons.add(next);
        buttons.add(close);

        result.add(viewingPanel, "North");
        result.add(scrollTable);
        result.add(buttons, "South");
        return result;
    }

    /**
     * Changes the DataStream from which information is read
     * @param stream the DataStream whose information is to be
     *  shown
     * @throws DataSourceException thrown if some error
     *  occurs while reading from the DataStream
     */
    protected void setStream(DataStream stream)
                throws DataSourceException, PreProcessingException
    {
        this.stream = stream;

        // The new model replaces every row of the old stream and reads the first window of the new
        // one.
        caseModel = new CaseModel(this,stream,size);
        table.setModel(caseModel);
        fromIndex = 0;
        from.setText("" + fromIndex);
        to.setText("" + (fromIndex + caseModel.getRowCount()));
        next.setEnabled(
            caseModel.getRowCount() == size && caseModel.getColumnCount() > 0);

        // Same wrapping as in createInterior, so a wide table keeps its column widths and scrolls
        // sideways.
        if (table.getPreferredSize().width > 300) {
            JPanel temp = new JPanel() 
            {
                public Dimension getPreferredSize()
                {
                    return table.getPreferredSize();
                }
            };
            temp.add(table);
            scrollTable.setViewportView(temp);
        } else {
            scrollTable.setViewportView(table);
        }
        // Needed because a wrapped table does not install its header itself.
        scrollTable.setColumnHeaderView(table.getTableHeader());
    }

    /**
     * Table model for a JTable which shows a part of a
     * DataStream. The part is shown as a number of cases
     * either from the start of the DataStream or from the
     * case where a previous window ended.
     */
    private static class CaseModel extends DefaultTableModel
    {
        /**
         * DataStream handled. 
         */
        DataStream stream;
        /**
         * number of rows returned by default when not
         * specifying size
         */
        int desiredSize;
        /**
         * The number of case rows in the current data set that
         * is shown in the table.
         */
        int realSize;
        /**
         * Data contained in the table. Values are stored in
         * a row oriented manner i.e. data for row i starts
         * at getColumnCount() * i.
         */
        Vector data;
        /**
         * folded names. 
         */
        String[] names;
        /**
         * The owning dialog; the model updates its labels, More Data button, window start and
         * scroll position directly.
         */
        private final DataStreamViewer viewer;

        /**
         * Creates a new model that shows a part of the DataStream
         * from the beginning.
         * @param stream DataStream whose information is to be
         *  shown
         * @param size maximum number of cases extracted from
         *  the DataStream
         * @throws DataSourceException thrown if some error occurs
         *  while reading from the DataStream
         */
        public CaseModel(
            DataStreamViewer viewer,DataStream stream,int size)
                    throws DataSourceException, PreProcessingException
        {
            this.viewer = viewer;
            // -1 marks a model not yet filled; getRowCount reports desiredSize until then.
            realSize = -1;
            this.stream = stream;
            desiredSize = size;
            names = stream.getFieldNames();
            if (names.length == 0 && viewer.next != null) {
                viewer.next.setEnabled(false);
            }
            // Overwrites the field names with the names of the non-excluded template variables, in
            // order; e.g. variables A, B (excluded), C with two names give A, C. The template must
            // hold at least names.length non-excluded variables.
            int i = 0;
            int j = 0;
            Variable[] variables = stream.getCaseTemplate().getVariables();
            while(i<names.length) {
                if (variables[j].isExcluded() == false) {
                    names[i] = variables[j].getName();
                    i++;
                }
                j++;
            }
            // Capacity for one full window of values.
            data = new Vector(names.length * size);
            // The first case is read before the loop, so an empty stream is reported as an error
            // instead of giving an empty table.
            Case tempCase = stream.readCase();
            if (tempCase == null) {
                throw new DataSourceException("Empty data file");
            }
            Variable[] tempData = tempCase.getVariables();
            // Each pass stores the non-excluded states of one case in row-major order and then
            // reads the following case, so the loop stops after size cases or when the stream
            // returns null.
            for (i = 0; i < size && tempCase != null; i++) {
                for (j = 0; j < tempData.length; j++) {
                    if (tempData[j].isExcluded() == false) {
                        data.add(tempData[j].getState());
                    }
                }
                tempCase = stream.readCase();
                if (tempCase != null) {
                    tempData = tempCase.getVariables();
                }
                realSize = i;
            }
            // realSize held the last row index; adding one makes it a count, e.g. three cases read
            // leave realSize at 3. With size 0 the loop never runs and -1 becomes 0.
            realSize++;
        }

        public int getColumnCount()
        {
            return names.length;
        }

        public int getRowCount()
        {
            int result = realSize;
            if (result < 0) {
                result = desiredSize;
            }
            return result;
        }

        public String getColumnName(int column)
        {
            return names[column];
        }

        public Object getValueAt(int row, int column)
        {
            // Row-major lookup; e.g. with 4 columns, row 2 column 1 is element 9.
            return data.get(row*getColumnCount()+column);
        }

        public boolean isCellEditable(int row,int column)
        {
            return false;
        }

        public void reset() throws DataSourceException
        {
            stream.reset();
            // moreData adds the current row count to fromIndex, so starting from minus that count
            // brings the window start back to 0.
            viewer.fromIndex = -getRowCount();
            // Reading from the start may give more data again, but a stream without fields has
            // nothing to page through.
            viewer.next.setEnabled(names.length > 0);
            moreData();
        }

        /**
         * gets more data from the data stream
         */
        public void moreData()
        {
            try {
                Case tempCase = stream.readCase();
                if (tempCase == null) {
                    viewer.next.setEnabled(false);
                    return;
                }
                Variable[] tempData = tempCase.getVariables();
                // Taken before realSize is overwritten; it moves the window start and bounds the
                // insert and delete events below.
                int oldSize = getRowCount();
                // E.g. a window starting at 0 with 50 rows moves the start to 50.
                viewer.fromIndex += oldSize;
                for (int i = 0; i < desiredSize && tempCase != null; i++) {
                    int columnIndex = 0;
                    for (int j = 0; j < tempData.length; j++) {
                        if (tempData[j].isExcluded() == false) {
                            // Rows are overwritten in place; columnIndex counts only non-excluded
                            // variables, so each value lands under its name.
                            data.setElementAt(tempData[j].getState(),
                            (i*names.length)+columnIndex);
                            columnIndex++;
                        }
                    }
                    tempCase = stream.readCase();
                    if (tempCase != null) {
                        tempData = tempCase.getVariables();
                    }
                    realSize = i;
                }
                realSize++;
                // A short window means the stream is exhausted: More Data is disabled and rows
                // past the new count are dropped from the view.
                if (desiredSize > realSize) {
                    viewer.next.setEnabled(false);
                    fireTableRowsDeleted(realSize, oldSize);
                }
                // Extra rows beyond the previous window are announced as inserted.
                if (oldSize < realSize) {
                    fireTableRowsInserted(oldSize,realSize);
                }
                viewer.from.setText("" + viewer.fromIndex);
                viewer.to.setText(
                    "" + (viewer.fromIndex + viewer.caseModel.getRowCount()));
                // Every remaining row now holds values of the new window.
                fireTableRowsUpdated(0,getRowCount()-1);
            } catch (Exception exception) {
                WizardError.showError(
                    "Error","Unable to reset : " + exception.getMessage(),
                                                            viewer);
            }
            // Runs even after an error, returning the view to the first row of the window.
            viewer.scrollTable.getVerticalScrollBar().setValue(0);
        }
    }

    /**
     * The extension of the default table header that shows
     * tooltip text in popup when cursor is above a header.
     * The tooltip text is the same as the header.
     */
    private class ToolTipHeader implements TableCellRenderer
    {
        public Component getTableCellRendererComponent(
            JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            // The value is the column name; the tooltip repeats it in full so a name wider than
            // its column can still be read.
            JTextField result = new JTextField(value.toString());
            result.setToolTipText(value.toString());
            result.setEditable(false);
            result.setHorizontalAlignment(JLabel.CENTER);
            result.setBorder(
                BorderFactory.createRaisedBevelBorder());
            return result;
        }
    }
}
// EOF
