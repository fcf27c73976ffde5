/*
 * Pages through a DataStream in a non-modal dialog, showing up to size cases at a time in a
 * read-only table. The inner CaseModel reads the first page when it is built, and More Data reads
 * the next page into the same row-major buffer, moving the outer fromIndex and refreshing the
 * from/to labels; Reset rewinds the stream and reloads the first page by the same path. The stream
 * is shared with the caller, so each read advances its position. Closing from the window frame
 * always rewinds it, and so does the Close button when the dialog is not custom, before the single
 * close listener is told. When custom is set at construction, a leading column shows the row
 * number and the Reset and More Data buttons are left out.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 This is a dialog for viewing a data stream.
 It does not modify the data file being viewed, except that its read pointer is moved to the beginning of the file
 when the viewer is reset or closed.
 */
public class DataStreamViewer extends JDialog {
    // class members
    JTable table;
    /**
     * Rebuilt by setStream; the button listeners reach it through this field, so they always act
     * on the current model.
     */
    CaseModel caseModel;
    DataStream stream;
    JPanel viewingPanel;
    /**
     * Zero-based number of the first case on the current page; moreData adds the previous page's
     * row count, and reset makes it negative so that the next moreData brings it back to 0.
     */
    int fromIndex;
    int size; // the number of cases to view

    boolean custom; // indicates whether more data and reset buttons should be hidden.

    /**
     * Holds one listener only; it is told before Close disposes the dialog and when the window is
     * closed from its frame.
     */
    ChangeListener closeListener;

    JButton reset, next;
    JLabel to, from;

    JScrollPane scrollTable;


    /**
     Constructs a stream viewer to view the given stream in a non-modal dialog.
     @param d Parent component.
     @param stream The stream to view.
     @param size The number of cases to view.
     @throws DataSourceException
     @throws PreProcessingException
     */
    public DataStreamViewer(JDialog d, DataStream stream, int size) throws DataSourceException,
            PreProcessingException {
        // The third argument false makes the dialog non-modal, so the caller keeps running while
        // it is open.
        super(d, "View Data", false);
        this.stream = stream;
        this.size = size;
        this.fromIndex = 0; // index of the first case viewed
        this.custom = false;
        closeListener = null;
        addWindowListener(new CloseWindowListener());
        getContentPane().add(createInterior());
        // Enter presses More Data; next exists only after createInterior has run, so this must
        // follow it.
        this.getRootPane().setDefaultButton(next);
        // Offsets the dialog 100 pixels right of and below the parent's corner.
        setLocation(d.getX() + 100, d.getY() + 100);
    }


    /**
     Constructs a stream viewer to view the given stream in a non-modal dialog.
     @param d Parent component.
     @param stream The stream to view.
     @param size The number of cases to view.
     @param custom whether or not the dialog should include the case number.
     @throws DataSourceException
     @throws PreProcessingException
     */
    public DataStreamViewer(JDialog d, DataStream stream, int size, boolean custom) throws DataSourceException,
            PreProcessingException {
        super(d, "View Data", false);
        this.stream = stream;
        this.size = size;
        this.fromIndex = 0; // index of the first case viewed
        this.custom = custom;
        closeListener = null;
        addWindowListener(new CloseWindowListener());
        getContentPane().add(createInterior());
        this.getRootPane().setDefaultButton(next);
        // Unlike the other constructor, this one positions the dialog with placeNextTo rather than
        // a fixed offset.
        GarverenGUIUtils.placeNextTo(d, this);
    }


    private JPanel createInterior() throws DataSourceException, PreProcessingException {
        JPanel interior = new JPanel(new BorderLayout());

        // Building the model reads the first page, so the stream's position moves by up to size
        // cases here.
        caseModel = new CaseModel(stream, size);
        table = new JTable(caseModel);
        table.getTableHeader().setDefaultRenderer(new ToolTipHeader());

        // A table wider than 300 pixels sits at the west edge of a panel whose preferred size is
        // the table's own, so the scroll pane scrolls sideways instead of squeezing the columns
        // into the viewport.
        if (table.getPreferredSize().width > 300) {
            JPanel panel = new JPanel(new BorderLayout(0, 0)) {
                @Override
                public Dimension getPreferredSize() {
                    return table.getPreferredSize();
                }
            };
            panel.add(table, BorderLayout.WEST);
            scrollTable = new JScrollPane(panel);
        } else scrollTable = new JScrollPane(table);
        // The header is installed by hand because a table wrapped in a panel is not the viewport
        // view, and JTable then does not add its own header to the scroll pane.
        scrollTable.setColumnHeaderView(table.getTableHeader());
        scrollTable.setPreferredSize(new Dimension(300, 400));
        viewingPanel = new JPanel(new FlowLayout());
        viewingPanel.add(new JLabel("Viewing from case "));
        from = new JLabel("" + fromIndex);
        viewingPanel.add(from);
        viewingPanel.add(new JLabel(" to case "));
        // For example, a first page of 50 rows reads "from case 0 to case 50".
        to = new JLabel("" + (fromIndex + caseModel.getRowCount()));
        viewingPanel.add(to);

        JPanel buttonPanel = new JPanel(new FlowLayout());
        reset = new JButton("Reset");
        reset.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    caseModel.reset();
                } catch (Exception ex) {
                    WizardError.showError(GarverenGUIConstants.get("str_error"),
                            GarverenGUIConstants.get("str_unable_to_reset_ARG0", new String[]{ex.getMessage()}),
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
        // More Data starts enabled only when the first page filled completely and there is at
        // least one column; a short first page means the stream had no more cases.
        next.setEnabled(caseModel.getRowCount() == size && caseModel.names.length > 0);

        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // In custom mode Close leaves the stream where it is; CloseWindowListener
                    // rewinds it on a frame close regardless of mode.
                    if (!custom) stream.reset();
                } catch (Exception ex) {
                    WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(),
                            DataStreamViewer.this);
                }
                if (closeListener != null) closeListener.stateChanged(new ChangeEvent(new Object()));
                // dispose does not fire windowClosing, so the close listener is not told a second
                // time.
                dispose();
            }
        });

        // The paging buttons depend on custom as it stood at construction; a later setCustom does
        // not rebuild this panel.
        if (!custom) {
            buttonPanel.add(reset);
            buttonPanel.add(next);
        }
        buttonPanel.add(close);

        interior.add(viewingPanel, BorderLayout.NORTH);
        interior.add(scrollTable);
        interior.add(buttonPanel, BorderLayout.SOUTH);

        return interior;
    }


    /**
     * Swaps in a new stream: the model is rebuilt, which reads the new stream's first page, the
     * page counter and labels restart at 0, and the viewport is rewrapped by the same 300-pixel
     * rule as createInterior.
     */
    protected void setStream(DataStream ds) throws DataSourceException, PreProcessingException {
        stream = ds;
        caseModel = new CaseModel(stream, size);
        table.setModel(caseModel);
        fromIndex = 0;
        from.setText("" + fromIndex);
        to.setText("" + (fromIndex + caseModel.getRowCount()));
        next.setEnabled(caseModel.getRowCount() == size && caseModel.names.length > 0);

        if (table.getPreferredSize().width > 300) {
            JPanel panel = new JPanel() {
                @Override
                public Dimension getPreferredSize() {
                    return table.getPreferredSize();
                }
            };
            panel.add(table);
            scrollTable.setViewportView(panel);
        } else scrollTable.setViewportView(table);
        scrollTable.setColumnHeaderView(table.getTableHeader());
    }


    /**
     * Holds one page of cases as a flat row-major list of variable states, names.length values per
     * row, with excluded variables left out of both names and data.
     */
    private class CaseModel extends DefaultTableModel {
        DataStream stream;
        /**
         * realSize is the number of rows actually read; while it is -1, getRowCount falls back to
         * desiredSize.
         */
        int desiredSize, realSize = -1;
        Vector<String> data;
        String[] names;


        public CaseModel(DataStream stream, int size) throws DataSourceException, PreProcessingException {
            this.stream = stream;
            this.desiredSize = size;
            // The returned array is overwritten in place below with display names.
            names = stream.getFieldNames();

            if (names.length == 0 && next != null) next.setEnabled(false);
            // hide excluded variables
            int n = 0, i = 0;
            Variable[] variables = stream.getCaseTemplate().getVariables();

            // Walks the template's variables and copies the name or label of each non-excluded one
            // into names in order; this needs at least names.length non-excluded variables, or
            // variables[i] runs past the end.
            while (n < names.length) {
                if (!variables[i].isExcluded()) {
                    names[n] = variables[i].getNameOrLabel();
                    n++;
                }
                i++;
            }

            data = new Vector<>(names.length * desiredSize);
            Case c = stream.readCase();
            // An empty stream aborts construction, so every model that is built has read at least
            // one case.
            if (c == null) throw new DataSourceException(GarverenGUIConstants.get("str_empty_data_file"));
            Variable[] vars = c.getVariables();
            int j;

            // Reads up to size cases; realSize keeps the last index reached, and the increment
            // after the loop turns it into a count. For example, size 50 with 20 cases left gives
            // indices 0 to 19, so realSize goes from 19 to 20; size 0 skips the loop and gives -1
            // + 1 = 0.
            for (i = 0; i < size && c != null; i++) {
                for (j = 0; j < vars.length; j++) {
                    if (!vars[j].isExcluded()) {
                        data.add(vars[j].getState());
                    }
                }
                c = stream.readCase();
                if (c != null) vars = c.getVariables();
                realSize = i;
            }
            realSize++;
        }


        @Override
        public int getColumnCount() {
            // In custom mode a case-number column comes first, at index 0, ahead of the data
            // columns.
            return custom ? names.length + 1 : names.length;
        }


        @Override
        public int getRowCount() {
            int d = realSize;
            if (d < 0) d = desiredSize;
            return d;
        }


        @Override
        public String getColumnName(int col) {
            // Column 0 gets the localized case-number heading; the other columns shift left by one
            // to index names.
            if (custom) {
                if (col == 0) return GarverenGUIConstants.get("AW_Accuracy_case_no");
                else col--;
            }
            return names[col];
        }


        @Override
        public Object getValueAt(int row, int col) {
            int len = getColumnCount();
            if (custom) {
                len = getColumnCount() - 1;
                // The number shown is the row within the current page, not offset by fromIndex.
                if (col == 0) return "" + row;
                else col--;
            }
            // Indexes the row-major buffer; for example, in custom mode with 4 names, row 2 column
            // 3 becomes column 2 and reads element 2*4+2 = 10.
            return data.get(row * len + col);
        }


        @Override
        public boolean isCellEditable(int row, int col) {
            return false;
        }


        public void reset() throws DataSourceException {
            stream.reset();
            // Minus the current row count cancels the addition moreData makes, so 50 rows give -50
            // here and then 0.
            fromIndex = -getRowCount();
            // Re-enabled whenever there are columns; moreData disables it again if the rewound
            // stream yields no case.
            next.setEnabled(names.length > 0);
            moreData();
        }


        public void moreData() {
            int len;
            try {
                // Reading one case first lets an exhausted stream stop here without touching the
                // buffer, the page counter or the labels.
                Case c = stream.readCase();
                if (c == null) {
                    next.setEnabled(false);
                    return;
                }
                Variable[] vars = c.getVariables();
                len = getRowCount();
                // The page start advances by the number of rows on the page being replaced.
                fromIndex += len;
                int i, n;
                for (i = 0; i < desiredSize && c != null; i++) {
                    n = 0;
                    for (int j = 0; j < vars.length; j++) {
                        if (!vars[j].isExcluded()) {
                            // Overwrites existing slots rather than appending, so the buffer keeps
                            // the length filled by the constructor.
                            data.setElementAt(vars[j].getState(), i * names.length + n);
                            n++;
                        }
                    }
                    c = stream.readCase();
                    if (c != null) vars = c.getVariables();
                    realSize = i;
                }
                realSize++;
                // A short page disables More Data and tells the table that the rows from realSize
                // up to the old count are gone; for example, an old count of 50 and a new page of
                // 20 remove rows 20 to 50.
                if (desiredSize > realSize) { // make sure that the next is disabled when the last case is read
                    next.setEnabled(false);
                    fireTableRowsDeleted(realSize, len);
                }
                // Grows the table when the new page is longer than the previous one, which happens
                // when reset follows a short page.
                if (len < realSize) fireTableRowsInserted(len, realSize);
                from.setText("" + fromIndex);
                to.setText("" + (fromIndex + caseModel.getRowCount()));
                fireTableRowsUpdated(0, getRowCount() - 1);

            } catch (Exception ex) {
                WizardError.showError(GarverenGUIConstants.get("str_error"),
                        GarverenGUIConstants.get("str_unable_to_reset_ARG0", new String[]{ex.getMessage()}),
                        DataStreamViewer.this);
            }
            // Runs after success or failure alike, so each page is shown from its top.
            scrollTable.getVerticalScrollBar().setValue(0);
        }
    }


    private class ToolTipHeader implements TableCellRenderer {
        public Component getTableCellRendererComponent(JTable t, Object obj, boolean selected, boolean focus, int row,
                                                       int col) {
            // A new text field is made for each header cell; its tooltip shows the full column
            // name when the header is too narrow to show it.
            JTextField tf = new JTextField(obj.toString());
            tf.setToolTipText(obj.toString());
            tf.setEditable(false);
            tf.setHorizontalAlignment(JTextField.CENTER);
            tf.setBorder(BorderFactory.createRaisedBevelBorder());
            return tf;
        }
    }


    /**
     * Only stores the flag; the model reads it on every call and Close reads it when pressed, but
     * the button panel the constructor built stays as it is.
     */
    public void setCustom(boolean custom) {
        this.custom = custom;
    }


    public boolean isCustom() {
        return custom;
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
        // Replaces any earlier listener instead of adding to a list.
        closeListener = cl;
    }


    private class CloseWindowListener implements WindowListener {

        public void windowActivated(WindowEvent e) {
        }


        /**
         * Fires when the user closes the dialog from its frame, in custom mode too, so the stream
         * is rewound on this path; if the reset fails the error is shown and the listener is still
         * told.
         */
        public void windowClosing(WindowEvent e) {
            try {
                stream.reset();
            } catch (Exception ex) {
                WizardError.showError(GarverenGUIConstants.get("str_error"), ex.getMessage(),
                        DataStreamViewer.this);
            }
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
}
