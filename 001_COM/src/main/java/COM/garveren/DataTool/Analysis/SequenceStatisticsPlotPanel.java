/*
 * Builds a Swing panel that plots average, minimum, maximum and variance per time step for chosen
 * numeric columns, over the ends of a list of sequences, with the time axis counting backwards
 * from each sequence's last row. The constructor wires up checkboxes, a column and color list,
 * time spinners, a sequence filter and a legend toggle. Every control writes into the shared
 * SequenceStatisticsSetup and then calls its tryPlot. tryPlot reads the filter's current sequence
 * list, runs reverseChop once per plotted column, caches the resulting statistic columns by data
 * index and replaces the DataPlot in the center container. Changing the time settings or the
 * filter clears that cache, so the next plot recomputes from the data.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.ExtendedDataSet;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.DataTool.dataFilter.ISequenceFilter;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HGUI.GarverenGUIUtils;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SequenceStatisticsPlotPanel extends JPanel
{
    /**
     * Holds the sequence subset that tryPlot reads; it is assigned in the constructor after setup,
     * because its own constructor reads setup.originalColumns.
     */
    SequenceStatisticsFilter filter;
    /**
     * Source of the data set and of hasSeqId; each new plot is also registered with it through
     * addPlotForRefreshOnResize.
     */
    AnalysisPanel thePanel;
    /**
     * Full, unfiltered sequence list; the filter starts from it and returns to it when cleared.
     */
    List<SequenceDescription> sequences;
    /**
     * Shared plot state that every control listener updates before replotting.
     */
    final SequenceStatisticsSetup setup;

    /**
     * Narrowing cast that keeps the low 32 bits; it is used for the row count of a sliced data
     * set, which has at most maxNoOfSteps + 1 rows.
     */
    private int toInt(final long x)
    {
        return (int) x;
    }

    public boolean hasSeqId()
    {
        return thePanel.hasSeqId();
    }

    /**
     * The data set is fetched from the analysis panel at each call rather than kept here.
     */
    DataSet getData()
    {
        return thePanel.getDataset();
    }

    public SequenceStatisticsPlotPanel(final List<SequenceDescription> sequences, final AnalysisPanel thePanel2, List<IPlotColumn> originalColumns) throws ExceptionGarveren
    {
        super(new BorderLayout());
        this.sequences = sequences;

        // The container holds one plot at a time in a 1x1 grid; it is handed to the setup, which
        // removes the old plot and adds the new one on each tryPlot.
        JPanel plotPanelContainer = new JPanel(new GridLayout(1, 1));
        plotPanelContainer.setBorder(BorderFactory.createEtchedBorder());
        thePanel = thePanel2;
        // setup has to exist before createSelectColumnAndColorPanel and SequenceStatisticsFilter
        // are built, since both read it.
        this.setup = new SequenceStatisticsSetup(plotPanelContainer, originalColumns);
        this.add(plotPanelContainer, BorderLayout.CENTER);

        JPanel controlColumnContainer = new JPanel();
        JPanel leftPanel = new JPanel();
        JPanel rightPanel = new JPanel();
        controlColumnContainer.setLayout(new BoxLayout(controlColumnContainer, BoxLayout.X_AXIS));
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        leftPanel.setPreferredSize(new Dimension(100, 300));
        controlColumnContainer.add(leftPanel);
        controlColumnContainer.add(rightPanel);
        rightPanel.setPreferredSize(new Dimension(100, 300));
        // Only numeric columns reach this list; selecting columns there fills setup.plotColumns
        // and triggers the first plot.
        JComponent component = createSelectColumnAndColorPanel(getData(), originalColumns);
        component.setBorder(BorderFactory.createTitledBorder("Column Settings"));
        leftPanel.add(component);
        JCheckBox selectAvg = new JCheckBox("avg");
        selectAvg.setSelected(true);
        // Average starts checked, so its descriptor is recorded here to keep the list in step with
        // the box.
        setup.selectedDescriptors.add(setup.AVG);
        selectAvg.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {

                if (selectAvg.isSelected())
                {
                    setup.selectedDescriptors.add(setup.AVG);
                    setup.tryPlot();
                }
                else
                {
                    // Unchecking is refused while this is the only selected statistic, so
                    // selectedDescriptors does not become empty through these boxes and each
                    // plotted column keeps at least one line.
                    if (setup.selectedDescriptors.size() > 1)
                    {
                        // Removes by the position found with indexOf, which drops the first entry
                        // equal to AVG rather than treating AVG itself as an index.
                        setup.selectedDescriptors.remove(setup.selectedDescriptors.indexOf(setup.AVG));
                        setup.tryPlot();
                    }
                    else
                    {
                        selectAvg.setSelected(true); // there should always be something checked
                    }
                }
            }
        });
        // min, max and var start unchecked and follow the same pattern as avg: add and replot on
        // check, remove and replot on uncheck unless it is the last one.
        final JCheckBox selectMin = new JCheckBox("min");
        selectMin.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {

                if (selectMin.isSelected())
                {
                    setup.selectedDescriptors.add(setup.MIN);
                    setup.tryPlot();
                }
                else
                {
                    if (setup.selectedDescriptors.size() > 1)
                    {
                        setup.selectedDescriptors.remove(setup.selectedDescriptors.indexOf(setup.MIN));
                        setup.tryPlot();
                    }
                    else
                    {
                        selectMin.setSelected(true); // there should always be something checked
                    }
                }
            }
        });

        final JCheckBox selectMax = new JCheckBox("max");
        selectMax.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {

                if (selectMax.isSelected())
                {
                    setup.selectedDescriptors.add(setup.MAX);
                    setup.tryPlot();
                }
                else
                {
                    if (setup.selectedDescriptors.size() > 1)
                    {
                        setup.selectedDescriptors.remove(setup.selectedDescriptors.indexOf(setup.MAX));
                        setup.tryPlot();
                    }
                    else
                    {
                        selectMax.setSelected(true); // there should always be something checked
                    }
                }
            }
        });
        final JCheckBox selectVar = new JCheckBox("var");
        selectVar.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {

                if (selectVar.isSelected())
                {
                    setup.selectedDescriptors.add(setup.VAR);
                    setup.tryPlot();
                }
                else
                {
                    if (setup.selectedDescriptors.size() > 1)
                    {
                        setup.selectedDescriptors.remove(setup.selectedDescriptors.indexOf(setup.VAR));
                        setup.tryPlot();
                    }
                    else
                    {
                        selectVar.setSelected(true); // there should always be something checked
                    }
                }
            }
        });
        JPanel statCheckboxes= new JPanel();
        statCheckboxes.add(selectAvg);
        statCheckboxes.add(selectMin);
        statCheckboxes.add(selectMax);
        statCheckboxes.add(selectVar);
        leftPanel.add(statCheckboxes);
        // tryPlot reads this filter's list, so it must be assigned before any plot is requested.
        filter=new SequenceStatisticsFilter();
        leftPanel.add(filter);
        JPanel timeLeftPanel = createTimeAUCParameterInputPanel(setup, thePanel.getDataset(), sequences);
        timeLeftPanel.setBorder(BorderFactory.createTitledBorder("Time Settings"));
        rightPanel.add(timeLeftPanel);
        leftPanel.add(new JPanel());// placeholder so filter stays put

        JPanel legendPanel = new JPanel();
        legendPanel.setLayout(new BoxLayout(legendPanel,BoxLayout.X_AXIS));
        leftPanel.add(legendPanel);
        final JCheckBox legendButton = new JCheckBox();
        // Mirrors the setup's default, which is true.
        legendButton.setSelected(setup.isUseLegend());
        legendButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent arg0)
            {
                // setUseLegend stores the flag and replots, because the legend setting is only
                // applied when a new DataPlot is built.
                setup.setUseLegend(legendButton.isSelected());
            }
        });
        legendPanel.add(legendButton);
        legendPanel.add(new JLabel("include legend"));

        this.add(controlColumnContainer, BorderLayout.SOUTH);
    }

    /**
     * Builds the column selection list from the numeric original columns and returns the scroll
     * pane that the constructor puts in the left panel. Selecting columns replaces
     * setup.plotColumns with their data indices, in list order, and replots. An empty selection
     * leaves the previous columns and plot in place.
     */
    private JComponent createSelectColumnAndColorPanel(final DataSet dataset, List<IPlotColumn> originalColumns) throws ExceptionGarveren
    {
        assert setup != null;
        assert setup.getPlot() != null || setup.getPlot() == null : "setup.plotColumns may be null";


        final JPanel panel = new JPanel();

        Vector<IPlotColumn> numberedColumns = new Vector<IPlotColumn>();

        for (IPlotColumn c : originalColumns)
        {
            assert c.getColor() != null : "Color must be set for Column";
            // Non-numeric columns are left out, since reverseChop asserts that the selected column
            // holds numbers.
            if (dataset.columnDataAreNumbers(DataMatrix.getColumnByName(dataset, c.getName())))
            {
                numberedColumns.add(c);
            }
        }

        final JPanel c1List = new JPanel();
        ColumnColorSelectPanel.populatePanel(numberedColumns, c1List, new ColumnColorSelectPanel.ColumnSelectedHandler()
        {
            public void handle()
            {
                Vector<IPlotColumn> selected = ColumnColorSelectPanel.getSelectedColumns(c1List);
                if (selected.size() > 0)
                {

                    // Cleared before refilling so the list matches the current selection exactly;
                    // its first entry is the column whose slice also supplies the x values in
                    // tryPlot.
                    setup.plotColumns.clear();
                    for (IPlotColumn c : selected)
                    {
                        // Stored as the data column index, which is both the key of setup's cache
                        // and the column argument to reverseChop.
                        setup.plotColumns.add((long) DataMatrix.getColumnByName(dataset, c.getName()));
                    }
                    setup.tryPlot();
                }
            }

        });
        JScrollPane scroll = new JScrollPane(c1List);
        scroll.setName("ComboBox.scrollPane");
        Dimension d = panel.getSize();
        System.out.println("dim: "+d);
        scroll.setPreferredSize(new Dimension(200, 200)); 
        panel.add(scroll);
        return scroll;
    }

    /**
     * Builds spinners for time between samples, samples per step and maximum number of steps. Each
     * is limited to 1 through Integer.MAX_VALUE in steps of 1 and starts from the setup's current
     * value (1, 10 and 10 by default).
     */
    private static JPanel createTimeAUCParameterInputPanel(final SequenceStatisticsSetup setup, DataSet dataSet, List<SequenceDescription> sequences) throws ExceptionGarveren
    {
        JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.Y_AXIS));
        final int maxSeqLength = (int) SequenceDescription.getLongest(sequences);

        final JSpinner timeBetweenSamplesSpinner = new JSpinner(new SpinnerNumberModel(new Integer(setup.getTimeBetweenSamples()), new Integer(1),
                new Integer(Integer.MAX_VALUE), new Integer(1)));
        final JSpinner samplesPerStepSpinner = new JSpinner(new SpinnerNumberModel(new Integer(setup.getSamplesPerStep()), new Integer(1), new Integer(
                Integer.MAX_VALUE), new Integer(1)));
        final JSpinner maxNoOfStepsSpinner = new JSpinner(new SpinnerNumberModel(new Integer(setup.getMaxNoOfSteps()), new Integer(1), new Integer(
                Integer.MAX_VALUE), new Integer(1)));
        timeBetweenSamplesSpinner.setPreferredSize( new Dimension( 190, 10));
        result.add(new JLabel("Time units between samples"));
        result.add(timeBetweenSamplesSpinner);
        result.add(new JLabel("Time units per Step"));
        samplesPerStepSpinner.setPreferredSize( new Dimension( 190, 10));
        result.add(samplesPerStepSpinner);
        result.add(new JLabel("Max no. of Steps"));
        maxNoOfStepsSpinner.setPreferredSize( new Dimension( 190, 10));
        result.add(maxNoOfStepsSpinner);

        timeBetweenSamplesSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                Integer val = (Integer) timeBetweenSamplesSpinner.getValue();
                // The cache is cleared before the setter, whose own tryPlot then rebuilds every
                // column with the new value instead of reusing statistics computed with the old
                // one.
                setup.clearCache();
                setup.setTimeBetweenSamples(val);
                setup.tryPlot();
            }
        });

        samplesPerStepSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                Integer val = (Integer) samplesPerStepSpinner.getValue();
                // Same order as above: drop cached statistics first, then store the value, which
                // replots.
                setup.clearCache();
                setup.setSamplesPerStep(val);
                setup.tryPlot();
            }
        });


        maxNoOfStepsSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e)
            {
                Integer val = (Integer) maxNoOfStepsSpinner.getValue();
                // Same order as above: the maximum step count changes how many rows reverseChop
                // produces, so cached columns are dropped first.
                setup.clearCache();
                setup.setMaxNoOfSteps(val);
                setup.tryPlot();
            }
        });

        return result;
    }

    /**
     * Clickable panel that opens a dialog for filtering sequences by the value at their last row
     * in one column, and keeps the resulting subset in filteredSequences for tryPlot. Confirming
     * makes the pending filter active, recomputes the subset, clears the plot cache and replots.
     * The clear box restores all sequences instead.
     */
    private class SequenceStatisticsFilter extends JPanel
    {


        /**
         * Filter currently in force; tempSequenceFilter is the one built while the dialog is open,
         * and it only replaces this one when the dialog is confirmed.
         */
        private ISequenceFilter sequenceFilter;
        private ISequenceFilter tempSequenceFilter;

        /**
         * Remembered across dialog openings so that the chosen column and state can be preselected
         * next time.
         */
        private String seqFilterState;
        private IPlotColumn seqFilterCol;
        private ActionListener columnListener;
        private ActionListener stateListener;
        /**
         * The same list object for the panel's lifetime; it is cleared and refilled rather than
         * replaced, so a caller holding it sees the updates.
         */
        private List<SequenceDescription> filteredSequences= new ArrayList<SequenceDescription>();
        
        public List<SequenceDescription> getFilteredSequences()
		{
			return filteredSequences;
		}


		public SequenceStatisticsFilter()
        {
            // Starts unfiltered, so a plot made before any filter is chosen covers every sequence.
            this.filteredSequences.addAll(sequences);
            initializeFilterPanel(setup.originalColumns,getData(),sequences,filteredSequences);
        }

        private final void initializeFilterPanel( final List<IPlotColumn> originalColumns, final DataSet dataset, final List<SequenceDescription> sequences,final List<SequenceDescription> filteredSequences)
        {
            assert filteredSequences!=null;
            final JPanel filterPanel=this;
            // Both boxes are created once and reused by every dialog opening, which is why each
            // click first detaches the listeners from the previous opening.
            final JComboBox selectAUCColumn = new JComboBox(); // filtering on sequences
            final JComboBox selectAUCState = new JComboBox();

          
            final JLabel text = new JLabel();
            text.setText("Click here to filter Sequences!");
            filterPanel.add(text);
            filterPanel.addMouseListener(new MouseListener()
            {
                public void mouseClicked(MouseEvent arg0)
                {
                    // Listeners of the previous opening are dropped so refilling the boxes does not
                    // trigger them.
                    selectAUCColumn.removeActionListener(columnListener);
                    selectAUCState.removeActionListener(stateListener);
                    final JPanel aucFilterInputPanel = new JPanel();
                    aucFilterInputPanel.add(new JLabel("Column Name"));

                    selectAUCColumn.removeAllItems();
                    selectAUCState.removeAllItems();
                    // The state box only shows a prompt until a column is chosen; a remembered
                    // column that is no longer among the original columns counts as none.
                    String msg = (seqFilterCol == null || !originalColumns.contains(seqFilterCol)) ? "-- select column first --" : "select state";
                    selectAUCState.addItem(msg);
                    selectAUCColumn.addItem("-- select column --");
                    for (IPlotColumn c : originalColumns)
                    {
                        selectAUCColumn.addItem(c);
                    }
                    aucFilterInputPanel.add(selectAUCColumn);
                    aucFilterInputPanel.add(new JLabel("State"));
                    aucFilterInputPanel.add(selectAUCState);
                    final JCheckBox clearAUCFilter = new JCheckBox("clear");
                    aucFilterInputPanel.add(clearAUCFilter);
                    selectAUCColumn.addActionListener(columnListener = new ActionListener()
                    {
                        public void actionPerformed(ActionEvent arg0)
                        {
                            Object o = selectAUCColumn.getSelectedItem();
                            // The prompt text is also an item, so the instanceof check makes
                            // choosing it do nothing.
                            if (o != null && o instanceof IPlotColumn)
                            {
                                selectAUCState.removeAllItems();
                                IPlotColumn col = (IPlotColumn) selectAUCColumn.getSelectedItem();
                                seqFilterCol = col;
                                String[] states;
                                try
                                {
                                    // The distinct values of the chosen column become the states;
                                    // if the previously chosen state is among them it is selected
                                    // again, which fires the state listener and rebuilds the
                                    // pending filter.
                                    states = dataset.getDistinctValues(DataMatrix.getColumnByName(dataset, col.getName()));
                                    boolean doContinue = false;
                                    final String rememberedState = seqFilterState;
                                    for (final String s : states)
                                    {
                                        doContinue |= s.equals(rememberedState);
                                        selectAUCState.addItem(s);
                                    }
                                    if (doContinue)
                                    {
                                        selectAUCState.setSelectedItem(rememberedState);
                                    }
                                }
                                catch (final ExceptionGarveren e)
                                {
                                    d.log(e);
                                }
                            }
                        }
                    });
                    selectAUCState.addActionListener(stateListener = new ActionListener()
                    {
                        public void actionPerformed(ActionEvent arg0)
                        {
                            Object o = selectAUCState.getSelectedItem();
                            if (o != null && o instanceof String)
                            {
                                final String state = (String) o;
                                seqFilterState = state;

                                // The pending filter keeps a sequence when the column value at its
                                // last row equals seqFilterState, read at evaluation time; a
                                // missing value or a read error excludes the sequence. The column
                                // index is fixed when the filter is created.
                                tempSequenceFilter = new ISequenceFilter()
                                {
                                    final long colIdx = DataMatrix.getColumnByName(dataset, seqFilterCol.getName());

                                    public boolean evaluate(DataSet ds, SequenceDescription theSequence)
                                    {
                                        String lastState = null;
                                        try
                                        {
                                            lastState = ds.getDataItem(theSequence.last, colIdx);
                                        }
                                        catch (ExceptionGarveren e)
                                        {
                                        	d.log(e);
                                        }
                                        if (lastState == null)
                                        {
                                            return false;
                                        }
                                        return lastState.equals(seqFilterState);
                                    }

                                };
                            }
                        }
                    });
                    // The listeners are attached before this call, so restoring the column here
                    // refills the states and can also restore the state and the pending filter.
                    if (seqFilterCol != null && originalColumns.contains(seqFilterCol))
                    {
                        selectAUCColumn.setSelectedItem(seqFilterCol);
                    }
                    final int n = JOptionPane.showConfirmDialog(null, aucFilterInputPanel, "Select filter settings", JOptionPane.OK_CANCEL_OPTION);
                    // Any result other than Cancel, including closing the dialog window, applies
                    // the settings.
                    if (n != JOptionPane.CANCEL_OPTION)
                    {
                        if (clearAUCFilter.isSelected())
                        {
                            // Clearing forgets the column, the state and both filters, and
                            // restores the full sequence list.
                            tempSequenceFilter = null;
                            sequenceFilter = null;
                            seqFilterState = null;
                            seqFilterCol = null;
                            filteredSequences.clear();
                            filteredSequences.addAll(sequences);
                        }
                        else
                        {
                            assert tempSequenceFilter != null;
                            sequenceFilter = tempSequenceFilter;
                            filteredSequences.clear();
                            // The filter is run over the full list, not over the previous subset,
                            // so successive filters do not stack.
                            for (SequenceDescription d : SequenceDescription.filter(sequenceFilter, sequences, dataset))
                            {
                                filteredSequences.add(d);
                            }
                        }
						// The cached statistics were computed from the previous subset, so they
						// are dropped before replotting.
						setup.clearCache();
                        
                        setup.tryPlot();
                        // Validates and repaints the new plot after pending layout events have
                        // run.
                        SwingUtilities.invokeLater(new Runnable()
                        {

                            public void run()
                            {
                                DataPlot plot = setup.getPlot();
                                if (plot != null)
                                {
                                    plot.validate();
                                    plot.repaint();
                                }
                            }

                        });
                    }
                }

                public void mouseEntered(MouseEvent arg0)
                {
                }

                public void mouseExited(MouseEvent arg0)
                {
                }

                public void mousePressed(MouseEvent arg0)
                {
                }

                public void mouseReleased(MouseEvent arg0)
                {
                }
            });
        }

    }

    /**
     * Shared plot state: the selected columns and statistics, the time parameters, the legend
     * flag, a cache of computed statistic columns and the current DataPlot. The setters for the
     * time parameters and the legend replot immediately.
     */
    private class SequenceStatisticsSetup
    {

        /**
         * Each statistic gets its own width and dash pattern, because all lines for one column
         * share that column's color.
         */
        public final float[] AVG_DASH = { 3f, 3f };
        public final Stroke AVG_STROKE = new BasicStroke(4f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 0f, AVG_DASH, 0f);

        public final float[] MIN_DASH = { 3f, 7f };
        public final Stroke MIN_STROKE = new BasicStroke(3f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 0f, MIN_DASH, 0f);

        public final float[] MAX_DASH = { 10f, 5f };
        public final Stroke MAX_STROKE = new BasicStroke(2f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 0f, MAX_DASH, 0f);

        public final float[] VAR_DASH = { 3f, 6f };
        public final Stroke VAR_STROKE = new BasicStroke(6f, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND, 0f, VAR_DASH, 0f);

        /**
         * Descriptor numbers equal the positions of Avg, Min, Max and Var in reverseChop's output;
         * minus one, they give the order in which ColumnCache stores the columns.
         */
        public static final int AVG=1;
        public static final int MIN=2;
        public static final int MAX=3;
        public static final int VAR=4;
        public HashMap<IPlotColumn, Long> plotColToDataIndex = new HashMap<IPlotColumn, Long>();
        public List<Integer> selectedDescriptors;

        /**
         * Keyed by data column index; each entry holds the four statistic columns for the current
         * time parameters and filter. The map is created lazily.
         */
        private HashMap<Long, ColumnCache> cachedColumns;
        private DataPlot theplot = null;
        /**
         * Data column indices to plot; the slice of the first one also provides the x values.
         */
        List<Long> plotColumns;
        List<IPlotColumn> originalColumns;
        private JPanel plotPanelContainer;
        private int timeBetweenSamples = 1;
        private int samplesPerStep = 10;
        private int maxNoOfSteps = 10;
		private boolean useLegend=true;

        public HashMap<Long, ColumnCache> getCachedColumns()
        {
            if (cachedColumns == null)
            {
                cachedColumns = new HashMap<Long, ColumnCache>();
            }
            return cachedColumns;
        }

        public void clearCache()
        {
            if (cachedColumns == null)
            {
                cachedColumns = new HashMap<Long, ColumnCache>();
            }
            cachedColumns.clear();
        }

        public boolean isUseLegend()
		{
			return useLegend;
		}

		public void setUseLegend(boolean useLegend)
		{
			this.useLegend = useLegend;
			tryPlot();
		}

		public SequenceStatisticsSetup(final JPanel p, List<IPlotColumn> originalColumns)
        {
            this.plotPanelContainer = p;
            this.plotColumns = new ArrayList<Long>();
            this.originalColumns = originalColumns;
            this.selectedDescriptors= new ArrayList<Integer>();
        }

        public int getTimeBetweenSamples()
        {
            return timeBetweenSamples;
        }

        /**
         * Stores the value and replots; the spinner listeners clear the cache before calling this.
         */
        public void setTimeBetweenSamples(int timeBetweenSamples)
        {
            this.timeBetweenSamples = timeBetweenSamples;
            tryPlot();
        }

        public int getSamplesPerStep()
        {
            return samplesPerStep;
        }

        public void setSamplesPerStep(int samplesPerStep)
        {
            this.samplesPerStep = samplesPerStep;
            tryPlot();
        }

        public int getMaxNoOfSteps()
        {
            return maxNoOfSteps;
        }

        public void setMaxNoOfSteps(int maxNoOfSteps)
        {
            this.maxNoOfSteps = maxNoOfSteps;
            tryPlot();
        }


        /**
         * Linear search by getColumnIndex, which has to agree with the index
         * DataMatrix.getColumnByName gives for the same name, since plotColumns is filled that
         * way. Returns null when no column matches.
         */
        public IPlotColumn getColumnByDataIndex(final long indexOfDataColumn)
        {
            for (IPlotColumn c : originalColumns)
            {
                if (c.getColumnIndex() == indexOfDataColumn)
                {
                    return c;
                }
            }
            return null;
        }

        @Override
        public String toString()
        {
            StringBuffer sb = new StringBuffer();
            sb.append("Setup{\n");
            sb.append("plotColumns=" + plotColumns);
            sb.append("\n");
            sb.append("timeBetweenSamples=" + timeBetweenSamples);
            sb.append("\n");
            sb.append("samplesPerStep=" + samplesPerStep);
            sb.append("\n");
            sb.append("maxNoOfSteps=" + maxNoOfSteps);
            sb.append("\n");
            sb.append("}");
            return sb.toString();
        }

        public DataPlot getPlot()
        {
            return theplot;
        }

        /**
         * Rebuilds the whole plot from the current settings, and only logs when no column is
         * selected. Each call slices the first selected column again for the x values and fills
         * missing cache entries by slicing their columns. It then collects the selected statistics
         * per column in column order and swaps a new DataPlot into the container. An
         * ExceptionGarveren from the data is printed and logged.
         */
        public void tryPlot()
        {
            try
            {

                List<SequenceDescription> filteredSequences= filter.getFilteredSequences();
                if (plotColumns.size() > 0)
                {
			
                    final DataSet data =  getData();

                    final HashMap<Integer, String> headersMap = new HashMap<Integer, String>();
                    for (int i = 0; i < data.getNumberOfColumns(); i++)
                    {
                        headersMap.put(i, data.getColumnName(i));
                    }

                    // Result columns are 0 Slice, 1 Avg, 2 Min, 3 Max, 4 Var, with one row per
                    // step that had data.
                    final DataSet sliceColumn = reverseChop(data, filteredSequences, plotColumns.get(0), samplesPerStep, timeBetweenSamples, maxNoOfSteps);

                    final long rowcount = sliceColumn.getNumberOfRows();
                    // The x column is built from the Slice column before sliceColumn can be
                    // deleted further down.
                    final IPlotColumn col = new PrehashedColumn(sliceColumn, 0, toInt(rowcount));
                    col.setConnectDots(true);
                    final HashMap<Long, ColumnCache> cachedColumns = getCachedColumns();
                    List<IPlotColumn> c1= new ArrayList<IPlotColumn>();
                    for(Long plotColumn:plotColumns)
                    {
                    if (!cachedColumns.containsKey( plotColumn))
                    {
                        final DataSet columndata;
                        // Identity comparison with the list's first element; for that element the
                        // data set sliced above is reused instead of running reverseChop twice.
                        if( plotColumn==plotColumns.get( 0))// reuse the already sliced data set
                        {
                            columndata=sliceColumn;
                        }
                        else
                        {
                            columndata=reverseChop( data, filteredSequences, plotColumn, samplesPerStep, timeBetweenSamples, maxNoOfSteps);
                        }

                        assert columndata!=null;
                        final IPlotColumn colAvg = new PrehashedColumn(columndata, 1);
                        colAvg.setName( getColumnByDataIndex( plotColumn).getName()+" (avg)");
                        colAvg.setStroke( AVG_STROKE);
                        final IPlotColumn colMin = new PrehashedColumn(columndata, 2);
                        colMin.setName(getColumnByDataIndex( plotColumn).getName()+" (min)");
                        colMin.setStroke( MIN_STROKE);
                        final IPlotColumn colMax = new PrehashedColumn(columndata, 3);
                        colMax.setName(getColumnByDataIndex( plotColumn).getName()+" (max)");
                        colMax.setStroke( MAX_STROKE);
                        final IPlotColumn var = new PrehashedColumn(columndata, 4);
                        var.setName(getColumnByDataIndex( plotColumn).getName()+" (var)");
                        var.setStroke( VAR_STROKE);
                        // The column order avg, min, max, var matches descriptors 1 to 4, which
                        // ColumnCache.get maps to positions 0 to 3.
                        cachedColumns.put(plotColumn, new ColumnCache(colAvg, colMin, colMax,var));
                        // The intermediate data set is deleted once its statistic columns are
                        // cached; when it was sliceColumn, the isAlive check after the loop finds
                        // it already deleted.
                        columndata.delete();
                        assert !columndata.isAlive();
                       }
                    for(Integer selectedStatistic: selectedDescriptors)
                    {
                       IPlotColumn newColumn=cachedColumns.get(plotColumn).get(selectedStatistic);
                       // The color is taken from the original column on every plot, so a color
                       // change shows up even for cached columns.
                       newColumn.setColor(getColumnByDataIndex( plotColumn).getColor());
                       c1.add(newColumn);
                    }
                }	
                    // Deletes the first column's slice when the loop did not use it, which happens
                    // when that column was already cached.
                    if (sliceColumn.isAlive())
                    {
                        sliceColumn.delete();
                    }

                    
                    final List<IPlotColumn> yCols = c1;
                    // The old plot is unregistered from resize refresh and removed from the
                    // container before the new one is added, so the 1x1 grid holds only one plot.
                    if (theplot != null)
                    {
                        thePanel.removePlotForRefreshOnResize(theplot);
                        this.plotPanelContainer.remove(theplot);
                    }

                    // Sized by the row count of the first column's slice.
                    theplot = new DataPlot(rowcount);

                    thePanel.addPlotForRefreshOnResize(theplot);

                    plotPanelContainer.add(theplot);

                    theplot.initializeYCols();
                    // Position 0 gets the step labels; each selected statistic column is passed
                    // with position 1.
                    theplot.setColumn(col, 0);
             
                    
                    
                    for (IPlotColumn yCol : yCols)
                    {
                        theplot.setColumn(yCol, 1);
                    }
                    theplot.setDrawLegend( useLegend);
                    SwingUtilities.invokeLater(new Runnable()
                    {

                        public void run()
                        {
                            theplot.validate();
                            theplot.repaint();
                        }

                    });

                    plotPanelContainer.revalidate();
                    plotPanelContainer.repaint();
                }
                else
                {
                    d.log(" gave up!");
                }
            }
            catch (ExceptionGarveren e)
            {
                System.err.println("Exception thrown, failed to plot.");
                e.printStackTrace();
                d.log(e);
            }
        }

        /**
         * Holds the four statistic columns of one data column in descriptor order.
         */
        private class ColumnCache
        {
            private List<IPlotColumn> columns= new ArrayList<IPlotColumn>();
            public ColumnCache(IPlotColumn... c)
            {
                for(IPlotColumn column: c)
                {
                    columns.add(column);
                }
            }
            public IPlotColumn get(int descriptor)
            {
            	// Descriptors start at 1, so AVG maps to index 0 and VAR to index 3; a value
            	// outside 1 to 4 throws IndexOutOfBoundsException.
            	return columns.get( descriptor-1);
            	
            }
        }
        
    }

    /**
     * This method will dispose of the data sets passed to it. Call only when
     * done with list.
     */
    public static void delete(List<DataSet> sequences) throws ExceptionGarveren
    {
        // Deletes each data set in iteration order and leaves the list itself unchanged; an
        // exception from delete stops the loop before the remaining sets.
        Iterator<DataSet> iter = sequences.iterator();
        while (iter.hasNext())
        {
            DataSet s = iter.next();
            s.delete();
        }
    }

    /**
     * Slices the data backwards from the end of each sequence into steps and
     * computes per step the columns Slice, Avg, Min, Max and Var of the
     * selected column.
     */
    protected static DataSet reverseChop(DataSet data, List<SequenceDescription> sequences, long selectedColumn, int ssps, int tbs, int mns) throws ExceptionGarveren
    {

        // The order of these columns is what the PrehashedColumn indices 0 to 4 in tryPlot refer
        // to.
        ExtendedDataSet average = new ExtendedDataSet();
        average.newColumn("Slice");
        average.newColumn("Avg");
        average.newColumn("Min");
        average.newColumn("Max");
        average.newColumn("Var");
        assert data.columnDataAreNumbers(selectedColumn) : selectedColumn;

        // Steps run from 0 to mns inclusive, giving up to mns + 1 rows; step 0 ends at each
        // sequence's last row.
        for (int timeSlice = 0; timeSlice <= mns; timeSlice++)
        {
            int sum = 0;
            double toAvg = 0d;
            // These starting values make the first value read both the minimum and the maximum.
            double toMin = Double.MAX_VALUE;
            double toMax = -Double.MAX_VALUE;
            int i = 0;

            // Each sequence adds at most ssps values per step, so this size bounds i.
            double[] allElements = new double[ssps * sequences.size()];

            for (SequenceDescription s : sequences)
            {
                // Example with ssps 10 and a sequence spanning rows 100 to 150: step 0 reads rows
                // 150 down to 141 and step 1 reads 140 to 131. Step 5 reads only row 100, because
                // endTime is clamped to first. Step 6 starts at 90, below endTime 100, so it reads
                // nothing.
                int startTime = (int) s.last  - ( (timeSlice * ssps));
                int endTime = Math.max( startTime -ssps+1, (int) s.first);
                for (int j = startTime; j >= endTime; j--)
                {
                    String dataItem = data.getDataItem(j, selectedColumn);
                    // Null items are skipped and not counted.
                    if (dataItem != null)
                    {
                        try
                        {
                            assert !Double.valueOf(dataItem).isNaN();
                            // An item whose parsing throws NumberFormatException is skipped before
                            // sum, the extremes or the array change.
                            double value = GarverenGUIUtils.parseDouble(dataItem);
                            toAvg += value;
                            sum++;
                            toMin = Math.min(toMin, value);
                            toMax = Math.max(toMax, value);
                            allElements[i++] = value;
                        }
                        catch (NumberFormatException nfe)
                        {
                        }

                    }
                }
            }

            // A step to which no sequence contributed a value gets no row, so the output can have
            // fewer than mns + 1 rows and the step labels can have gaps.
            if (sum > 0)
            {
                toAvg = toAvg / sum;
                String avgRow = String.valueOf(toAvg);
                String minRow = String.valueOf(toMin);
                String maxRow = String.valueOf(toMax);
                double varSum=0d;
                
                // only the filled part of allElements holds values
                for(int x=0 ;x<i;x++)
                {
                	double d=allElements[x]-toAvg;
                	varSum+=(d*d);	
                }
                // Population variance, dividing by the count: the values 2 and 4 give average 3
                // and variance (1 + 1) / 2 = 1.
                String varRow= String.valueOf(varSum/sum);

                // The Slice label is the negative elapsed time; with tbs 1 and ssps 10, step 3 is
                // labeled -30.
                average.addRow(new String[]
                {
                    String.valueOf(-timeSlice * tbs * ssps), avgRow, minRow, maxRow,varRow
                });
            }
        }
        return average;
    }

    private static String toDataSetString(double avg)
    {
        return GarverenGUIUtils.printDouble(avg);
    }
}
