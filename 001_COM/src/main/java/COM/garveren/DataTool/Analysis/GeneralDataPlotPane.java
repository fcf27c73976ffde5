/*
 * Builds a Swing panel that puts a DataPlot in the centre and the controls that drive it along the
 * bottom. Listeners hand the user's choices to the shared plot: the x-axis combo fills slot 0, the
 * y-axis check list fills slot 1, the color combo fills slot 2, and the sequence combo calls
 * setSequence. The sequence filter dialog keeps its chosen column, state and filters in instance
 * fields, so they carry over from one opening of the dialog to the next. "Analyze Result" projects
 * the dataset through the plot into a new matrix frame, and "Add horizontal line" adds a constant
 * column to the y list.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.DataTool.dataFilter.ISequenceFilter;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.Garveren;
import COM.garveren.UI.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

public class GeneralDataPlotPane extends JPanel {
    /**
     * Source of the dataset and of the sequence-id flag, and where the plot is registered for
     * resize refreshes. It must be assigned before getData or hasSeqId is called.
     */
    AnalysisPanel thePanel;
    private final List<IPlotColumn> columns;
    /**
     * Full, unfiltered sequence list; the filter dialog rebuilds the sequence combo from it
     * whenever the filter is cleared or applied.
     */
    List<SequenceDescription> sequences;

    /**
     * Decides whether the sequence and filter controls are built at all.
     */
    public boolean hasSeqId() {
        return thePanel.hasSeqId();
    }

    //asks the AnalysisPanel to retrieve dataset
    DataSet getData() {  return thePanel.getDataset();}

    /**
     * Order matters here: both fields and thePanel are set before anything reads them, and
     * colorBox is created first because the y-list handler and createBottomPanelColor both capture
     * it.
     */
    public GeneralDataPlotPane(List<SequenceDescription> sequences, List<IPlotColumn> columns, AnalysisPanel theAnalysisPanel) throws ExceptionGarveren {
        super(new BorderLayout());
        this.sequences = sequences;
        this.columns = columns;
        final JComboBox colorBox = new JComboBox();

        JPanel plotPaneHolder = new JPanel(new GridLayout(1, 1));
        plotPaneHolder.setBorder(BorderFactory.createEtchedBorder());

        thePanel = theAnalysisPanel;
        // The plot is sized from the dataset's row count, so the dataset must already be loaded
        // when this pane is constructed.
        final DataPlot plot = new DataPlot(thePanel.getDataset().getNumberOfRows());
        // Registered with the analysis panel so the plot is refreshed when the panel is resized.
        thePanel.addPlotForRefreshOnResize(plot);
        plotPaneHolder.add(plot);
        this.add(plotPaneHolder, BorderLayout.CENTER);
        //// Bottom panel
        JPanel bottomPanel = new JPanel();
        JPanel supBottomPanel = new JPanel();
        JPanel topBottomPanel = new JPanel();
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
        supBottomPanel.setLayout(new BoxLayout(supBottomPanel, BoxLayout.Y_AXIS));
        topBottomPanel.setLayout(new BoxLayout(topBottomPanel, BoxLayout.Y_AXIS));
        JPanel topTopBottomPanel = new JPanel();
        topTopBottomPanel.setLayout(new BoxLayout(topTopBottomPanel, BoxLayout.X_AXIS));
        bottomPanel.add(supBottomPanel);
        bottomPanel.add(topBottomPanel);

        JPanel botPanelYAxis = createBottomPanelYAxis();
        topBottomPanel.add(botPanelYAxis);
        //x-axis column selection
        JComboBox xAxisBox = new JComboBox();
        JPanel xaxis = createBottomPanelXAxis(plot, xAxisBox);
        supBottomPanel.add(xaxis);
        supBottomPanel.add(new JPanel());

        // Sequence controls are only added when the analysis panel reports a sequence id column;
        // createBottomPanelSeqId repeats the same check.
        if (hasSeqId()) {
            supBottomPanel.add(createBottomPanelSeqId(plot));
            supBottomPanel.add(new JPanel());
        }
        supBottomPanel.add(createBottomPanelColor(plot, colorBox));
        JButton writeResult = new JButton("Analyze Result");
        supBottomPanel.add(writeResult);
        writeResult.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // Only runs when both the plot and the dataset exist; the projection of the
                    // data through the plot opens as a new frame titled "Plotted Data".
                    if (plot != null && getData() != null) {
                        Garveren.mainFrame.createAndAddDataMatrixFrame(AnalysisPanel.getDataProjection(getData(), plot), "Plotted Data", false, false);
                    }
                } catch (ExceptionGarveren e1) {
                    // The listener cannot throw a checked exception, so failures are reported
                    // through ErrorHandler instead.
                    ErrorHandler.error(e1);
                }
            }
        });

        final JButton addLine = new JButton("Add horizontal line");
        final JTextField addText = new JTextField();
        // The text field takes the button's preferred size, so both halves of the one-row grid are
        // equally wide.
        addText.setMaximumSize(addLine.getPreferredSize());
        addText.setPreferredSize(addLine.getPreferredSize());
        JPanel lineInput = new JPanel(new GridLayout(1, 2));
        lineInput.add(addText);
        lineInput.add(addLine);
        // Capping the height at 50 stops the vertical BoxLayout from stretching this row.
        lineInput.setMaximumSize(new Dimension(lineInput.getPreferredSize().width, 50));

        supBottomPanel.add(new JLabel(""));
        supBottomPanel.add(lineInput);
        supBottomPanel.add(topTopBottomPanel);
        //includeLegend
        final JCheckBox includeLegend = new JCheckBox();
        // The checkbox starts from the plot's current legend setting, so the two agree at first
        // display.
        includeLegend.setSelected(plot.getDrawLegend());
        includeLegend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                plot.setDrawLegend(includeLegend.isSelected());
                // The plot is revalidated and repainted so that toggling the legend shows at once.
                plot.validate();
                plot.repaint();
            }
        });
        topTopBottomPanel.add(includeLegend);
        topTopBottomPanel.add(new JLabel("include legend"));
        /*-------------------
        Color Selection Panel
     -------------------*/
        Vector<IPlotColumn> colVector = new Vector<IPlotColumn>();
        // The plot assigns fixed colors to the columns first; the assertion in the loop relies on
        // that having happened.
        plot.populateFixedYColors(columns);
        for (IPlotColumn col : columns) {
            assert col.getColor() != null : "Color must be set for Column";
            // colVector feeds the y-axis list, and the add-line listener copies its first element
            // as a template.
            colVector.add(col);
        }

        final JPanel yList = new JPanel();

        ColumnColorSelectPanel.ColumnSelectedHandler handler = new ColumnColorSelectPanel.ColumnSelectedHandler() {
            @Override
            public void handle() {
                // Every selection change rebuilds the y columns from scratch: the plot is reset
                // and each checked column is set in slot 1. Only the empty branch calls validate
                // and repaint here. With two or more y columns checked the color box is disabled;
                // with zero or one it is enabled.
                Vector<IPlotColumn> chosen = ColumnColorSelectPanel.getSelectedColumns(yList);
                if (chosen.size() > 0) {
                    plot.initializeYCols();
                    for (IPlotColumn col : chosen) {
                        plot.setColumn(col, 1);
                    }
                } else {
                    plot.initializeYCols();
                    plot.validate();
                    plot.repaint();
                }
                if (chosen.size() > 1) {
                    colorBox.setEnabled(false);
                } else {
                    colorBox.setEnabled(true);
                }
            }
        };
        // Fills yList with an entry for each column and wires each entry to the handler above.
        ColumnColorSelectPanel.populatePanel(colVector, yList, handler);


        // The list takes this pane's background so it blends in inside the scroll pane.
        yList.setBackground(getBackground());

        final JScrollPane scrollPane = new JScrollPane(yList);
        scrollPane.setName("ComboBox.scrollPane");
        // A fixed preferred size of 100 by 200 makes the list scroll rather than grow when there
        // are many columns.
        scrollPane.setPreferredSize(new Dimension(100, 200));
        botPanelYAxis.add(scrollPane);

        addLine.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The three rewrites normalise the typed value before parsing. The first keeps
                // only digits, '.', 'E', 'e' and '-'. The second drops every dot that has another
                // dot after it, so only the last one stays. The third trims trailing zeros and a
                // dangling dot, but only when a dot exists and there is no exponent. Example:
                // "abc1.2.50x" becomes "1.2.50", then "12.50", then "12.5"; "100" stays "100".
                addText.setText(addText.getText().replaceAll("[^\\d.Ee-]", ""));
                addText.setText(addText.getText().replaceAll("\\.(?=.*\\.)", ""));
                addText.setText(addText.getText().contains(".") && !addText.getText().matches(".*[Ee].*") ? addText.getText().replaceAll("0*$", "").replaceAll("\\.$", "") : addText.getText());
                // Requires at least one column, and the first must be a PrehashedColumn; the line
                // is built as a copy of it spanning rows 0 to rows - 1.
                PrehashedColumn firstCol = (PrehashedColumn) colVector.elementAt(0);
                PrehashedColumn newCol;
                try {
                    newCol = new PrehashedColumn(firstCol, 0, firstCol.rows - 1);
                } catch (ExceptionGarveren exceptionGarveren) {
                    // A checked exception cannot leave actionPerformed, so it is rethrown
                    // unchecked.
                    throw new RuntimeException(exceptionGarveren);
                }
                double newVal;
                try {
                    // Parsing happens after normalisation; on failure the field shows an error
                    // text and the method returns before anything is added to the list.
                    newVal = Double.parseDouble(addText.getText());
                } catch (NumberFormatException nfe) {
                    addText.setText("Error: Could not parse value.");
                    return;
                }
                // Setting the highest and lowest values to the same number makes a constant line.
                // Every plotPoint is set to 1.0, and typing "12.5" yields the name "y = 12.5"
                // drawn in black.
                newCol.highestValue = newVal;
                newCol.lowestValue = newVal;
                Arrays.fill(newCol.plotPoint, 1.0);
                newCol.name = "y = " + addText.getText();
                newCol.setColor(new Color(0, 0, 0));
                // A one-element vector holding the new column goes to the same yList and handler,
                // so checking the line works like checking a data column.
                ColumnColorSelectPanel.populatePanel(new Vector<IPlotColumn>() {
                    {
                        add(newCol);
                    }
                }, yList, handler);
            }
        });
        //fill all Combo Boxes
        try {
            // Builds a synthetic "Row Id" x column holding 0 to n - 1; for 3 rows it is [0, 1, 2].
            // The long count is cast to int to size the array. If reading the count fails, the
            // error is only logged and the x box lacks Row Id.
            long rowNum = getData().getNumberOfRows();
            int[] ints = new int[(int) rowNum];
            for (int i = 0; i < rowNum; i++)
                ints[i] = i;
            xAxisBox.addItem(new PrehashedColumn(ints, "Row Id"));
        } catch (ExceptionGarveren exceptionGarveren) {
            d.log(exceptionGarveren);
        }

        // numeric columns to the x-axis, all non-empty columns to the color box
        for (IPlotColumn col : columns) {
            if (!col.isEmpty()) {
                if (col.isNumeric()) {
                    xAxisBox.addItem(col);
                }
            colorBox.addItem(col);
            }
        }
        // Each entry of the list and then the list itself is revalidated and repainted after all
        // items have been added.
        for (Component comp : yList.getComponents())  {
            comp.revalidate();
            comp.repaint();
        }
        yList.revalidate();
        yList.repaint();
        // The bottom panel is attached last, once all of its controls have been populated.
        add(bottomPanel, BorderLayout.SOUTH);
    }

    private JPanel createBottomPanelColor(final DataPlot plot, final JComboBox colorBox) {
        // Column panel: a label, then the color combo whose first item is a placeholder string.
        JPanel colPanel = new JPanel();
        colPanel.setLayout(new BoxLayout(colPanel, BoxLayout.Y_AXIS));
         colPanel.add(new JLabel("Color (any type)"));
        colorBox.addItem("-- Select Column --");

        colorBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {



                Object box = colorBox.getSelectedItem();

                IPlotColumn col = null;


                // The placeholder is a String, so choosing it passes null, which clears slot 2 of
                // the plot.
                col = (box instanceof IPlotColumn) ? (IPlotColumn) box : null;

                plot.setColumn(col, 2);
            }
        });
        colPanel.add(colorBox);
        // Width is fixed at 190; the BoxLayout decides the height.
        colorBox.setPreferredSize(new Dimension(190, 10));
        return colPanel;
    }

    /**
     * Create dialog for choosing filter settings for Sequence ID column
     */
    private final void filterPanel(final JPanel filterHolder, final List<IPlotColumn> columns, final DataSet dataset, final List<SequenceDescription> sequences, final JComboBox sequenceBox) {
        /*------------------
        filterButton
     ------------------*/
        final JComboBox selColumn = new JComboBox();
        final JComboBox selState = new JComboBox();
        // Holds the two listeners from the previous dialog so that each click can remove them
        // before new ones are attached; without this, listeners would pile up with every click.
        final ActionListener[] listeners = new ActionListener[2];



        JLabel j = new JLabel();
        j.setText("Click here to filter Sequences!");

        filterHolder.add(j);
        // The whole holder panel is clickable; only mouseClicked does anything.
        filterHolder.addMouseListener(new MouseListener() {
            public void mouseReleased(MouseEvent e) {
            }

            public void mousePressed(MouseEvent e) {
            }

            public void mouseExited(MouseEvent e) {
            }

            public void mouseEntered(MouseEvent e) {
            }

            public void mouseClicked(MouseEvent e) {


                // mouse clicked somewhere
                final JPanel jpanel = new JPanel();
                jpanel.add(new JLabel("Column Name"));
                selColumn.removeActionListener(listeners[0]);
                selState.removeActionListener(listeners[1]);
                // The old listeners are detached before the combos are cleared and refilled, so
                // the automatic selection of the first added column does not load any states.
                selColumn.removeAllItems();
                selState.removeAllItems();
                String defaultString = "select state";
                // If the previous filter column is no longer among the columns, the placeholder
                // asks for a column first; otherwise it reads "select state".
                if (!(seqFilterCol != null && columns.contains(seqFilterCol)))
                    defaultString = "-- select column first --";
                selState.addItem(defaultString);
                // Captured so the state listener can ignore the placeholder entry.
                final String placeholder = defaultString;


                // Adding the first item to the emptied combo selects it.
                for (IPlotColumn plotcol : columns) {
                    selColumn.addItem(plotcol);
                }
                // Restores the previous column choice through the model; no listener is attached
                // yet, so the state list stays at the placeholder until the user picks a column.
                if (seqFilterCol != null && columns.contains(seqFilterCol)) {
                    selColumn.getModel().setSelectedItem(seqFilterCol);
                }
                jpanel.add(selColumn);
                jpanel.add(new JLabel("State"));
                jpanel.add(selState);

                final JCheckBox clear = new JCheckBox("clear");
                jpanel.add(clear);

                selColumn.addActionListener(listeners[0] = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Object box = selColumn.getSelectedItem();
                        if (box != null && box instanceof IPlotColumn) {
                            selState.removeAllItems();
                            IPlotColumn selCol = (IPlotColumn) selColumn.getSelectedItem();
                            // The filter column is recorded as soon as it is picked, before OK or
                            // Cancel, so it persists even when the dialog is cancelled.
                            seqFilterCol = selCol;
                            try {
                                // The distinct values of the chosen column, found by name, become
                                // the states.
                                String[] strings = dataset.getDistinctValues(DataMatrix.getColumnByName(dataset, selCol.getName()));

                                boolean includesPrevious = false;
                                // The previous state is read before the loop, because adding the
                                // first item selects it and fires the state listener, which
                                // overwrites seqFilterState. If the previous state is "A" and the
                                // values are "A" and "B", "A" is selected again.
                                String previousState = seqFilterState;

                                for (String stringState : strings) {
                                    includesPrevious |= stringState.equals(previousState);
                                    selState.addItem(stringState);
                                }
                                if (includesPrevious) {
                                    selState.setSelectedItem(previousState);
                                }

                            } catch (ExceptionGarveren exceptionGarveren) {
                                d.log(exceptionGarveren);
                            }
                        }
                    }
                });

                selState.addActionListener(listeners[1] = new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Object selectedObject = selState.getSelectedItem();

                        // Null, non-String and placeholder selections are ignored, leaving the
                        // pending filter unchanged.
                        if (seqFilterCol != null && selectedObject != null && selectedObject instanceof String && !selectedObject.equals(placeholder)) {
                            seqFilterState = (String) selectedObject;
                        } else {
                            return;
                        }
                        // The pending filter resolves the column index once, when it is created,
                        // but compares against seqFilterState at evaluation time. It tests the
                        // value in each sequence's last row; null values or failed reads (which
                        // are logged) never match.
                        tempSequenceFilter = new ISequenceFilter() {
                            final long colIndex = DataMatrix.getColumnByName(dataset, seqFilterCol.getName());

                            public boolean evaluate(DataSet data, SequenceDescription desc) {
                                String colState = null;
                                try {
                                    colState = data.getDataItem(desc.last, colIndex);
                                } catch (ExceptionGarveren exceptionGarveren) {
                                    d.log(exceptionGarveren);
                                }
                                if (colState ==null) return false; //ignore all Nullstate
                                return colState.equals(seqFilterState);
                            }
                        };
                    }
                });
                // jOk is true only when Cancel is pressed, which changes nothing. Any other
                // result, including closing the dialog, falls into the else branch and applies the
                // settings.
                boolean jOk = (JOptionPane.showConfirmDialog(null, jpanel, "Select filter settings", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.CANCEL_OPTION);
                if (jOk) {
                } else {
                    // "clear" restores the full sequence list and resets the applied filter, the
                    // pending filter, the state and the column.
                    if (clear.isSelected()) {
                        //use unfiltered version
                        tempSequenceFilter = null;
                        sequenceFilter = null;
                        sequenceBox.removeAllItems();
                        sequenceBox.addItem("-- Select Sequence --");
                        for (SequenceDescription seq : sequences) {
                            sequenceBox.addItem(seq);
                        }
                        seqFilterState = null;
                        seqFilterCol = null;

                    } else if (tempSequenceFilter != null) {
                        //use filtered version

                        sequenceFilter = tempSequenceFilter;
                        // The pending filter becomes the applied one, and the combo is rebuilt
                        // with the placeholder first and then only the sequences that pass the
                        // filter against the dataset.
                        sequenceBox.removeAllItems();
                        List<SequenceDescription> filteredSequences = SequenceDescription.filter(sequenceFilter, sequences, dataset);
                        sequenceBox.addItem("-- Select Sequence --");
                        for (SequenceDescription seq : filteredSequences) {
                            sequenceBox.addItem(seq);
                        }
                    }
                }
            }
        });
    }
    /**
     * The filter currently applied to the sequence combo.
     */
    private ISequenceFilter sequenceFilter;
    /**
     * The filter built by the state listener; it is only applied when the dialog is confirmed.
     */
    private ISequenceFilter tempSequenceFilter;
    /**
     * The last chosen state and column, reused to preselect entries when the dialog is reopened.
     */
    private String seqFilterState;
    private IPlotColumn seqFilterCol;

    private static int counterId = 0;

    private JPanel createBottomPanelSeqId(final DataPlot plot) {
        // Without a sequence id column an empty panel is returned.
        JPanel seqPanel = new JPanel();
        if (hasSeqId()) {
            assert sequences != null;
            final JComboBox sequenceBox = new JComboBox();
            seqPanel.setLayout(new BoxLayout(seqPanel, BoxLayout.Y_AXIS));
            final JPanel filterHolder = new JPanel();
            // The filter holder shares sequenceBox, so the filter dialog can refill this same
            // combo.
            filterPanel(filterHolder, columns, getData(), sequences, sequenceBox);


            seqPanel.add(filterHolder);

            seqPanel.add(new JLabel("Sequence ID"));
            sequenceBox.addItem("-- Select Sequence --");
            for (SequenceDescription seq : sequences) {
                sequenceBox.addItem(seq);
            }
            sequenceBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    Object box = sequenceBox.getSelectedItem();
                    // The selection is null while the filter dialog empties the combo; that event
                    // is ignored.
                    if (box == null) return;

                    // The placeholder string maps to null, so choosing it clears the plotted
                    // sequence.
                    SequenceDescription o = (box instanceof SequenceDescription) ? (SequenceDescription) box : null;

                    plot.setSequence(o);
                }
            });

            seqPanel.add(sequenceBox);


        }
        return seqPanel;
    }

    /**
     * Panel holding the Y-axis label
     */
    private JPanel createBottomPanelYAxis() {
        // The returned panel holds only the label here; the constructor later adds the scroll pane
        // of y columns to it.
        JPanel colPanel = new JPanel();
        colPanel.setLayout(new BoxLayout(colPanel, BoxLayout.Y_AXIS));
        colPanel.add(new JLabel("Y-axis (numerical)"));
        return colPanel;
    }
    /**
     * Combobox for selection of X-axis column
     */
    private JPanel createBottomPanelXAxis(final DataPlot plot, final JComboBox col) {
        JPanel colPanel = new JPanel();
        colPanel.setLayout(new BoxLayout(colPanel, BoxLayout.Y_AXIS));
        colPanel.add(new JLabel("X-axis (numerical)"));
        // A placeholder comes first, so the plot starts with no x column chosen.
        col.addItem("-- Select Column --");
        col.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object box = col.getSelectedItem();
                // The selection is null while the combo is empty.
                if (box == null) return;
                IPlotColumn c = null;

                // The placeholder and any other non-column item map to null, which clears slot 0.
                c = (box instanceof IPlotColumn) ? (IPlotColumn) box : null;

                plot.setColumn(c, 0);
            }
        });
        colPanel.add(col);
        col.setPreferredSize(new Dimension(190, 10));

        return  colPanel;
    }
}
