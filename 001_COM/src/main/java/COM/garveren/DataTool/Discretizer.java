/*
 * Shows a Swing panel for choosing the thresholds that split one numeric data column into
 * intervals, called states. The sorted non-missing values of the column feed a
 * DiscretizationTableModel, which holds a single threshold array. A JTable in the Manual tab and a
 * BarsPanel with a multi-thumb IntervalSlider in the Visual tab both view and edit that one model,
 * and every change fires a table-structure event that redraws both. Buttons replace the thresholds
 * with equal-width ones, equal-count or entropy-based ones computed by the DataSet, or ones chosen
 * in a dialog. Callers check isDiscretizationValid and then read the thresholds with getResult.
 */
package COM.garveren.DataTool;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HGUI.SettingsParser;
import COM.garveren.UI.ErrorHandler;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/** Panel for choosing the discretization intervals of a numeric data column
 *
 */
public class Discretizer extends JPanel {
    /** String representing infinity */
    public static String INFINITY_LABEL = "inf";
    
    /** Value for infinity */
    private static final double INFINITY = NetworkModel.INFINITY();
    
    /**
     * Source of the column's values; it is also asked for the distinct count, equal-count
     * thresholds and entropy-based thresholds.
     */
    private final DataSet dataset;
    private final int column;
    private JTabbedPane tabbedPane;
    private JPanel tablePanel;
    private JPanel barsPanel;
    /**
     * The one threshold model shared by the table, the bars panel and every button; n+1 thresholds
     * describe n states.
     */
    private final DiscretizationTableModel intervals;
    
    
    /**
     * Collects the values of the column whose data item is not null, in ascending order, for the
     * range, the infinity flags and the bar counts.
     */
    private static double[] getSortedSourceValues(DataSet dataset,int column) throws ExceptionGarveren {
        // nums is indexed by row below, so it is read as one entry per row; whatever it holds at a
        // missing row is skipped.
        double [] nums = dataset.getNumbers(column, 0.0);
        int missing = 0;
        int rows = (int)dataset.getNumberOfRows();
        for (int i = 0; i < rows; i++)
            if (dataset.getDataItem(i, column) == null)
                missing++;
        
        // Sized after counting the missing rows, e.g. 10 rows with 2 null items give 8 slots.
        double []sortedSourceValues = new double [rows-missing];
        int k = 0;
        for (int i = 0; i < rows; i++)
            if (dataset.getDataItem(i, column) != null)
                sortedSourceValues[k++] = nums[i];
        
        // Ascending order lets isValidDiscretization read the data range from the first and last
        // entries, and lets the bars panel count bin sizes in one pass.
        Arrays.sort(sortedSourceValues);
        return sortedSourceValues;
    }
    
    
    /** Discretization GUI for a column of data
     *
     */
    public Discretizer(DataSet dataset, int column) throws ExceptionGarveren {
        super(new BorderLayout());
        this.dataset = dataset;
        this.column = column;
        
        
        // Missing rows are left out, so the counts and the range refer only to values that are
        // present.
        double []sortedSourceValues = getSortedSourceValues(dataset,column);
        this.intervals = new DiscretizationTableModel(sortedSourceValues);
        
        JTabbedPane tabbedPane = new JTabbedPane();
        JPanel tablePanel = new JPanel(new GridLayout(1,1));
        // The table edits the model directly; each row is one state, and its From and To cells are
        // neighbouring thresholds.
        JTable list = new JTable(intervals);
        tablePanel.add(new JScrollPane(list));
        tabbedPane.add("Manual",tablePanel);
        // Both tabs view the same model, so an edit in one redraws the other through the model's
        // listeners.
        tabbedPane.add("Visual",new BarsPanel(intervals));
        JPanel command = new JPanel(new BorderLayout());
        String stats1 = "Values: " + sortedSourceValues.length;
        String stats2 = "Distinct: " + this.dataset.getDistinctValues(this.column).length;
        // Share of rows without a value, e.g. 200 rows with 150 values give (200-150)/200*100 =
        // 25.0.
        String stats3 = "Percentage missing values: " + (1.0*this.dataset.getNumberOfRows()-sortedSourceValues.length) / this.dataset.getNumberOfRows() * 100;
        JTextArea stats = new JTextArea(stats1 + "\n" + stats2 + "\n" + stats3);
        stats.setOpaque(false);
        stats.setEditable(false);
        command.add(stats,BorderLayout.NORTH);
        JPanel buttonPanel = new JPanel(new FlowLayout());
        
        JButton plus = new JButton("+");
        plus.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        // Growing goes through setNumberOfStates, which repeats the next-to-last
                        // threshold, so the new state starts with zero width.
                        int numberOfStates = intervals.getNumberOfStates();
                        numberOfStates++;
                        intervals.setNumberOfStates(numberOfStates);
                    }
                });
        buttonPanel.add(plus);
        JButton reduce = new JButton("-");
        reduce.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        int numberOfStates = intervals.getNumberOfStates();
                        numberOfStates--;
                        // Keeps at least one state; at one state the button does nothing.
                        if (numberOfStates > 0)
                            intervals.setNumberOfStates(numberOfStates);
                    }
                });
        buttonPanel.add(reduce);
        
        JButton auto = new JButton("Auto");
        auto.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        autoDiscretization();
                    }
                });
        buttonPanel.add(auto);
        JButton equiDistance = new JButton("Equi-distance");
        equiDistance.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        performEqualDistance();
                    }
                });
        buttonPanel.add(equiDistance);
        JButton equiDistribution = new JButton("Equal distribution");
        equiDistribution.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        performEqualDistribution();
                    }
                });
        buttonPanel.add(equiDistribution);
        JButton IEM = new JButton("Minimize Entropy");
        IEM.addActionListener(
                new ActionListener()
                {
                    public void actionPerformed(java.awt.event.ActionEvent e)
                    {
                        performIEM();
                    }
                });
        buttonPanel.add(IEM);
        command.add(buttonPanel,BorderLayout.SOUTH);
        
        // The tabs go on top, and the statistics and buttons go below.
        this.add(tabbedPane,BorderLayout.NORTH);
        this.add(command, BorderLayout.SOUTH);
        
        // Six placeholder thresholds give five states. None of them is infinite, so the
        // equal-distance run below makes five equal-width states over the data and adds infinite
        // ends only when the data holds infinities.
        intervals.setIntervals(new double []{0,0,0,0,0,0});
        performEqualDistance();
    }

    /** Returns true if a valid discretization has been made */
    public boolean isDiscretizationValid() {
        // Delegates to the model's check of repeats, infinities and data coverage.
        return intervals.isValidDiscretization();
    }
    
    /** Returns the discretization thresholds */
    public double [] getResult() {
        // The model's own array is returned, so later edits in the panel also change it.
        return intervals.getIntervals();
    }
    
    /**
     * Opens the auto dialog with the finite data range and the current number of states. A null
     * result means Cancel or a closed window, and the thresholds then stay unchanged.
     */
    private void autoDiscretization() {
        double [] thresholds = AutoInterval.showAutoIntervalDialog(this,intervals.lowestNonInfinity,intervals.highestNonInfinity,intervals.getNumberOfStates());
        if (thresholds != null)
            intervals.setIntervals(thresholds);
    }
    
    /**
     * Asks the DataSet for equal-count thresholds with at least one state.
     */
    private void performEqualDistribution() {
        try {
            int numberOfStates = intervals.getNumberOfStates();
            if (numberOfStates < 1)
                numberOfStates = 1;
            
            double [] values = dataset.discretizeColumn(column,numberOfStates);
            // Infinite ends already in the model replace the first or last threshold from the
            // DataSet, so an extension the user chose survives the rebuild.
            if (intervals.containsNegativeInfinity())
                values[0] = -INFINITY;
            if (intervals.containsPositiveInfinity())
                values[values.length-1] = INFINITY;
            intervals.setIntervals(values);
        }
        catch (ExceptionGarveren ex) {
            // The error is reported and the current thresholds stay as they were.
            ErrorHandler.error(ex);
        }
    }
    
    /** Equal size intervals */
    public static double [] performEqualDistance(int numberOfStates,int column,DataSet dataset) {
        // If reading the column fails, this zero-filled array with numberOfStates entries is what
        // gets returned.
        double [] values = new double [numberOfStates];

        try {
            double [] sortedSourceValues = getSortedSourceValues(dataset,column);
            // A throwaway model built from the column supplies the finite range and the infinity
            // flags.
            values = performEqualDistance(numberOfStates,new DiscretizationTableModel(sortedSourceValues));
        }
        catch (Exception ex) {
            ErrorHandler.error(ex);
        }
        return values;
    }
    
    /**
     * Builds numberOfStates+1 equal-width thresholds over the model's finite range. The first or
     * last one becomes infinite when the model's thresholds or the data already hold that
     * infinity. Example: 4 states over 0..10 give 0, 2.5, 5, 7.5, 10; with a negative infinity in
     * the data the result is -INFINITY, 2.5, 5, 7.5, 10.
     */
    private static double [] performEqualDistance(int numberOfStates,DiscretizationTableModel intervals) {
        double [] values = new double [numberOfStates];
        
        try {
            // Zero states are treated as one.
            if (numberOfStates == 0)
                numberOfStates = 1;
            
            // One state over data that holds an infinity becomes the single interval from
            // -INFINITY to INFINITY, so the infinite values fall inside it.
            if (numberOfStates == 1) // Only 1 state
                if (intervals.sourceHasNegativeInf || intervals.sourceHasPositiveInf)  {
                    values = new double [] {-INFINITY,INFINITY};
                    return values;
                }
            values = discretizeEquiDistance(numberOfStates, intervals.lowestNonInfinity, intervals.highestNonInfinity);
            if (intervals.containsNegativeInfinity() || intervals.sourceHasNegativeInf)
                values[0] = -INFINITY;
            if (intervals.containsPositiveInfinity() || intervals.sourceHasPositiveInf)
                values[values.length-1] = INFINITY;
        }
        catch (Exception ex) {
            ErrorHandler.error(ex);
        }
        
        return values;
    }
    
    /**
     * Recomputes equal-width thresholds for the current number of states and installs them, which
     * redraws the table and the bars.
     */
    private void performEqualDistance() {
        double [] values = performEqualDistance(intervals.getNumberOfStates(),intervals);
        
        intervals.setIntervals(values);
    }
    
    /**
     * Asks for a target column, then lets the DataSet compute entropy-based thresholds for this
     * column against it. A negative answer means no column was chosen, and nothing changes.
     */
    private void performIEM() {
        try {
            int c = DataMatrix.askColumnName(dataset, false, "Select a target");
            if (c < 0)
                return;
            
            intervals.setIntervals(dataset.computeIEMIntervals(column, c));
        }
        catch (Exception ex) {
            ErrorHandler.error(ex);
        }
    }
    
    /**
     * Returns numberOfStates+1 evenly spaced thresholds from lowest to highest. Example: 3 states
     * from 1 to 4 give diff 3 and the thresholds 1, 2, 3, 4. Fewer than one state is raised to
     * one.
     */
    private static double [] discretizeEquiDistance(int numberOfStates,double lowest,double highest) {
        if (numberOfStates < 1)
            numberOfStates = 1;
        
        double diff = highest-lowest;
        double [] values = new double [numberOfStates+1];
        for (int i = 0; i < numberOfStates+1; i++)
            values[i] = diff*(i/(double)numberOfStates)+lowest;
        // The ends are set exactly, so rounding in the product above cannot move them off the
        // given bounds.
        values[0] = lowest;
        values[numberOfStates] = highest;
        
        return values;
    }
    
    /**
     * Dialog content for equal-width thresholds with user-chosen bounds and count. The fields
     * lower, upper, intervals, extendLower and extendUpper are kept current by the controls'
     * listeners and read by the Apply handler. result stays null unless Apply is pressed.
     */
    private static class AutoInterval extends JPanel {
        double []result = null;
        boolean extendLower = false;
        boolean extendUpper = false;
        double lower = 0;
        double upper = 0;
        int intervals = 0;
        private final JTextField lowerText;
        private final JTextField upperText;
        /**
         * The data's finite minimum and maximum; tighter bounds are rejected unless the matching
         * end is extended to infinity.
         */
        private final double defaultLower;
        private final double defaultUpper;
        /**
         * Enabled only while both typed bounds pass validation.
         */
        private final JButton apply;
        
        /**
         * Shows a modal option dialog whose only buttons are Apply and Cancel, and blocks until
         * one of them disposes it. Apply builds equal-width thresholds over the typed bounds with
         * the chosen count and replaces the ends with infinities as checked. Cancel, or closing
         * the window, leaves result null.
         */
        public static double [] showAutoIntervalDialog(Component parent,double lowest,double highest,int numberOfStates) {
            JButton apply = new JButton("Apply");
            JButton cancel = new JButton("Cancel");
            final AutoInterval panel = new AutoInterval(lowest, highest, numberOfStates,apply);
            // Passing the buttons as option objects replaces the default OK and Cancel buttons, so
            // only their own listeners decide what happens.
            final JDialog dialog = new JOptionPane(panel,JOptionPane.PLAIN_MESSAGE,JOptionPane.OK_CANCEL_OPTION,
                    null,new Object[] {apply,cancel},null).createDialog(parent, "Auto Discretization");
            apply.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(java.awt.event.ActionEvent e)
                        {
                            // Example: 4 intervals between 0 and 8 give 0, 2, 4, 6, 8; with both
                            // ends extended the result is -INFINITY, 2, 4, 6, INFINITY.
                            double [] values = discretizeEquiDistance(panel.intervals, panel.lower, panel.upper);
                            if (panel.extendLower)
                                values[0] = -INFINITY;
                            if (panel.extendUpper)
                                values[values.length-1] = INFINITY;
                            panel.result = values;
                            dialog.dispose();
                        }
                    });
            cancel.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(java.awt.event.ActionEvent e)
                        {
                            dialog.dispose();
                        }
                    });
            // setVisible blocks here because the dialog is modal, so panel.result is read only
            // after a button has disposed it.
            dialog.setVisible(true);
            return panel.result;
        }
        
        /**
         * Lays out the rows with GridBagLayout. A component with gridwidth RELATIVE is the
         * next-to-last in its row and one with REMAINDER ends the row, so each label shares a row
         * with its field while each checkbox fills a row of its own.
         */
        private AutoInterval(double lowest,double highest,int intervals,JButton apply) {
            this.apply = apply;
            defaultLower = lowest;
            defaultUpper = highest;
            lower = defaultLower;
            upper = defaultUpper;
            this.intervals = intervals;
            
            GridBagLayout gbl = new GridBagLayout();
            
            setLayout(gbl);
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            // Lower bound to infinity
            JCheckBox extendLowerBox = new JCheckBox("Extend lower bound to infinity");
            extendLowerBox.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(java.awt.event.ActionEvent e)
                        {
                            // The flag changes which bound rule applies, so validation is rerun.
                            extendLower = extendLowerBox.isSelected();
                            updateFields();
                        }
                    });
            c.gridwidth = GridBagConstraints.REMAINDER;
            gbl.setConstraints(extendLowerBox, c);
            add(extendLowerBox);
            // lower bound
            JLabel label = new JLabel("Specify lower bound");
            c.gridwidth = GridBagConstraints.RELATIVE;
            gbl.setConstraints(label, c);
            add(label);
            lowerText = new JTextField(8);
            
            // Every insert, removal or attribute change revalidates both bounds.
            lowerText.getDocument().addDocumentListener(new DocumentListener()
            {
                public void changedUpdate(DocumentEvent e)
                {
                    updateFields();
                }
                
                public void insertUpdate(DocumentEvent e)
                {
                    updateFields();
                }
                
                public void removeUpdate(DocumentEvent e)
                {
                    updateFields();
                }
            });
            
            c.gridwidth = GridBagConstraints.REMAINDER;
            gbl.setConstraints(lowerText, c);
            add(lowerText);
            // Number of intervals
            JLabel intervalLabel = new JLabel("Number of intervals");
            c.gridwidth = GridBagConstraints.RELATIVE;
            gbl.setConstraints(intervalLabel, c);
            add(intervalLabel);
            // Starts at the current number of states and cannot go below 1; the starting value
            // must lie within these bounds or the spinner model rejects it.
            final JSpinner numberOfInervals = new JSpinner(new SpinnerNumberModel(intervals,1,Integer.MAX_VALUE,1));
            numberOfInervals.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    // Copies the spinner's Number value into the field that Apply reads.
                    AutoInterval.this.intervals = ((Number)numberOfInervals.getValue()).intValue();
                }
            });
            // Narrows the spinner's text editor to four columns.
            JTextField text = ((JSpinner.DefaultEditor)numberOfInervals.getEditor()).getTextField();
            text.setColumns(4);
            c.gridwidth = GridBagConstraints.REMAINDER;
            gbl.setConstraints(numberOfInervals, c);
            add(numberOfInervals);
            // upper bound
            JLabel upper = new JLabel("Specify upper bound");
            c.gridwidth = GridBagConstraints.RELATIVE;
            gbl.setConstraints(upper, c);
            add(upper);
            upperText = new JTextField(8);
            upperText.getDocument().addDocumentListener(new DocumentListener()
            {
                public void changedUpdate(DocumentEvent e)
                {
                    updateFields();
                }
                
                public void insertUpdate(DocumentEvent e)
                {
                    updateFields();
                }
                
                public void removeUpdate(DocumentEvent e)
                {
                    updateFields();
                }
            });
            c.gridwidth = GridBagConstraints.REMAINDER;
            gbl.setConstraints(upperText, c);
            add(upperText);
            // Upper bound to infinity
            JCheckBox extendUpperBox = new JCheckBox("Extend upper bound to infinity");
            extendUpperBox.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(java.awt.event.ActionEvent e)
                        {
                            extendUpper = extendUpperBox.isSelected();
                            updateFields();
                        }
                    });
            // Reuses the REMAINDER width set for the upper field, so this checkbox ends its own
            // row.
            gbl.setConstraints(extendUpperBox, c);
            add(extendUpperBox);
            
            // The texts are filled only after both fields exist, because each document listener
            // runs updateFields, which reads both fields. After the second setText, both defaults
            // have been validated.
            lowerText.setText(""+defaultLower);
            upperText.setText(""+defaultUpper);
        }
        
        /**
         * Parses both bounds into lower and upper for Apply, colours invalid fields red, and
         * enables Apply only when both are valid. A bound that fails to parse keeps its previous
         * numeric value for the range checks below.
         */
        private void updateFields() {
            boolean lowerValid = true;
            boolean upperValid = true;
            
            
            try {
                lower = DataMatrix.parseNumber(lowerText.getText());
            }
            catch (Exception ex) {
                lowerValid = false;
            }
            try {
                upper = DataMatrix.parseNumber(upperText.getText());
            }
            catch (Exception ex) {
                upperValid = false;
            }
            
            // Without extension, the lower bound must not exceed the data minimum, so every value
            // stays covered; with extension, it only must not exceed the upper bound. Example: for
            // data 2..9, a lower bound of 3 turns red unless the lower end is extended.
            if (!extendLower && lower > defaultLower || extendLower && lower > upper)
                lowerValid = false;
            // Mirror rule: the upper bound must reach the data maximum unless extended, and then
            // it only has to be at least the lower bound.
            if (!extendUpper && upper < defaultUpper || extendUpper && upper < lower)
                upperValid = false;
            // Invalid fields are marked red
            lowerText.setBackground(lowerValid ? UIManager.getColor("TextField.background") : Color.RED);
            upperText.setBackground(upperValid ? UIManager.getColor("TextField.background") : Color.RED);
            apply.setEnabled(lowerValid && upperValid);
        }
    }
    
    /**
     * Holds the discretization as one threshold array, where n+1 values describe n states and
     * table row r spans intervals[r] to intervals[r+1]. The final fields are fixed facts about the
     * sorted source data: its finite minimum and maximum, and whether it contains either infinity.
     * Every mutator fires a structure change so that the JTable and the BarsPanel rebuild.
     */
    private static class DiscretizationTableModel extends AbstractTableModel {
        /**
         * A default pair of zeros, which is one state until thresholds are installed.
         */
        public double []intervals = new double[2];
        public final double []sortedSourceValues;
        public final double lowestNonInfinity;
        public final double highestNonInfinity;
        public final boolean sourceHasNegativeInf;
        public final boolean sourceHasPositiveInf;
        
        
        /**
         * Builds 0, 1, ..., n-1, e.g. 3 gives 0, 1, 2; the private constructor uses these as
         * source values, so the range becomes 0 to n-1.
         */
        private static double [] initialStateList(int numberOfStates) {
            double []result = new double[numberOfStates];
            for (int i = 0; i < numberOfStates; i++)
                result[i] = i;
            return result;
        }
        
        private DiscretizationTableModel(int numberOfStates) {
            this(initialStateList(numberOfStates));
        }
        
        
        /**
         * Scans the values once. The model's INFINITY and Java's infinities set the matching flag
         * and are left out of the finite range. If there is no finite value, as with empty data,
         * lowest stays Double.MAX_VALUE and highest stays -Double.MAX_VALUE.
         */
        public DiscretizationTableModel(double []sortedSourceValues) {
            this.sortedSourceValues = sortedSourceValues;
            
            double lowest = Double.MAX_VALUE;
            double highest = -Double.MAX_VALUE;
            boolean sourceHasNegativeInf = false;
            boolean sourceHasPositiveInf = false;
            
            for (double d : sortedSourceValues)
                if (d == -INFINITY || d == Double.NEGATIVE_INFINITY)
                    sourceHasNegativeInf = true;
                else if (d == INFINITY || d == Double.POSITIVE_INFINITY)
                    sourceHasPositiveInf = true;
                else {
                    if (d < lowest)
                        lowest = d;
                    if (d > highest)
                        highest = d;
                }
            
            this.sourceHasNegativeInf = sourceHasNegativeInf;
            this.sourceHasPositiveInf = sourceHasPositiveInf;
            
            lowestNonInfinity = lowest;
            highestNonInfinity = highest;
        }
        
        
        public int getRowCount() {
            // n+1 thresholds make n rows.
            return intervals.length-1;
        }
        
        public int getColumnCount() {
            return 2;
        }
        
        /**
         * Both the model's INFINITY and Java's infinity show as INFINITY_LABEL, with a minus sign
         * for the negative ones.
         */
        public Object getValueAt(int rowIndex,int columnIndex) {
            double value = columnIndex == 0 ? getFrom(rowIndex) : getTo(rowIndex);
            if (value == Double.POSITIVE_INFINITY || value == INFINITY)
                return INFINITY_LABEL;
            if (value == Double.NEGATIVE_INFINITY || value == -INFINITY)
                return "-"+INFINITY_LABEL;
            return new Double(value);
        }
        
        
        /**
         * Accepts a Double, the two infinity labels, or any other value parsed as text by
         * DataMatrix.parseNumber. A parse failure is only logged and the cell keeps its old value.
         * Column 0 writes intervals[row] and column 1 writes intervals[row+1], so the To of one
         * row and the From of the next are the same threshold.
         */
        public void setValueAt(Object aValue,int rowIndex,int columnIndex) {
            try {
                double value = 0;
                if (aValue instanceof Double)
                    value = ((Double)aValue).doubleValue();
                else if (aValue instanceof String)
                    if (aValue.equals(INFINITY_LABEL))
                        value = INFINITY;
                    else if (aValue.equals("-"+INFINITY_LABEL))
                        value = -INFINITY;
                    else
                        value = DataMatrix.parseNumber((String)aValue);
                else
                    value = DataMatrix.parseNumber(""+aValue);
                if (columnIndex == 0)
                    setFrom(rowIndex,value);
                else
                    setTo(rowIndex,value);
            }
            catch (Exception ex) {
                d.log(ex);
            }
        }
        
        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return "From";
                case 1:
                    return "To";
                default:
                    return "";
            }
        }
        
        public boolean isCellEditable(int rowIndex,int columnIndex) {
            // Every cell is editable, both From and To.
            return true;
        }
        
        /**
         * Keeps the given array itself rather than a copy, so in-place changes such as setFrom or
         * the sort in prune also appear in the caller's array. The structure change makes the
         * table rebuild and the bars panel resync.
         */
        public void setIntervals(double []intervals) {
            this.intervals = intervals;
            fireTableStructureChanged();
        }
        
        /**
         * Installs new thresholds but restores any infinite ends the old ones had, writing them
         * into the given array. Example: old -INFINITY, 3, INFINITY and new 1, 2.5, 8 become
         * -INFINITY, 2.5, INFINITY. The slider listener uses this method because the slider only
         * holds finite values.
         */
        public void setIntervalsKeepInfinify(double []intervals) {
            boolean hadNegativeInfinity = containsNegativeInfinity();
            boolean hadPositiveInfinity = containsPositiveInfinity();
            
            this.intervals = intervals;
            if (hadNegativeInfinity)
                this.intervals[0] = -INFINITY;
            if (hadPositiveInfinity)
                this.intervals[this.intervals.length-1] = INFINITY;
            fireTableStructureChanged();
        }
        
        /**
         * Passes when no value appears three times in a row, at most one threshold equals each
         * infinity, and the extremes cover the first and last sorted source value or are infinite.
         * Example: over data 1..9, 0, 5, 5, 10 passes with one zero-width state, while 0, 5, 5, 5,
         * 10 fails. It reads both ends of sortedSourceValues, so it needs at least one source
         * value.
         */
        public boolean isValidDiscretization() {
            double lowest = Double.MAX_VALUE;
            double highest = -Double.MAX_VALUE;
            double previous = 0;
            int repeatCount = 0;
            boolean hasPrevious = false;
            int negInfCount = 0;
            int posInfCount = 0;
            
            for (double interval : intervals) {
                if (interval == INFINITY || interval == Double.POSITIVE_INFINITY)
                    posInfCount++;
                if (interval == -INFINITY || interval == Double.NEGATIVE_INFINITY)
                    negInfCount++;
                if (hasPrevious)
                    if (previous != interval) {
                        repeatCount = 0;
                        previous = interval;
                        if (previous < lowest)
                            lowest = previous;
                        if (previous > highest)
                            highest = previous;
                    }
                    else {
                        // repeatCount counts equal neighbours since the last change in value, so
                        // one repeat is allowed and a second one ends the check.
                        repeatCount++;
                        if (repeatCount > 1)
                            return false;
                    }
                else {
                    previous = interval;
                    hasPrevious = true;
                    if (previous < lowest)
                        lowest = previous;
                    if (previous > highest)
                        highest = previous;
                }
            }
            
            if (negInfCount >= 2 || posInfCount >= 2)
                return false;
            
            // Coverage is judged only by the lowest and highest thresholds; an infinite end covers
            // its side whatever the data.
            return (lowest <= sortedSourceValues[0] || lowest == -INFINITY || lowest == Double.NEGATIVE_INFINITY) &&
                    (highest >= sortedSourceValues[sortedSourceValues.length-1] || highest == INFINITY || highest == Double.POSITIVE_INFINITY);
        }
        
        /**
         * Sorts the thresholds in place and drops duplicates. Example: 5, 0, 5, 10 becomes 0, 5,
         * 10. With fewer than two distinct values no interval is left, so the model falls back to
         * 0, 1 as a single state.
         */
        public void prune() {
            Arrays.sort(intervals);
            
            int length = 0;
            boolean hasPrevious = false;
            double previous = 0;
            // The first pass only counts distinct values, to size the result.
            for (double interval : intervals)
                if (hasPrevious) {
                    if (previous != interval) {
                        previous = interval;
                        length++;
                    }
                }
                else {
                    previous = interval;
                    hasPrevious = true;
                    length++;
                }
            if (length < 2) {
                intervals = new double[2];
                intervals[0] = 0;
                intervals[1] = 1;
                fireTableStructureChanged();
                return;
            }
            
            double []pruned = new double [length];
            int k = 0;
            previous = 0;
            hasPrevious = false;
            for (double interval : intervals)
                if (hasPrevious) {
                    if (previous != interval) {
                        previous = interval;
                        pruned[k++] = previous;
                    }
                }
                else {
                    previous = interval;
                    hasPrevious = true;
                    pruned[k++] = previous;
                }
            
            intervals = pruned;
            fireTableStructureChanged();
        }
        
        public double []getIntervals() {
            return intervals;
        }
        
        /**
         * Writes the lower threshold of a row and rebuilds the views; prune is what restores order
         * when it is called.
         */
        public void setFrom(int row,double value) {
            intervals[row] = value;
            fireTableStructureChanged();
        }
        
        /**
         * The upper threshold of row r is index r+1, which is shared with the lower end of row
         * r+1.
         */
        public void setTo(int row,double value) {
            intervals[row+1] = value;
            fireTableStructureChanged();
        }
        
        public double getFrom(int row) {
            return intervals[row];
        }
        
        public double getTo(int row) {
            return intervals[row+1];
        }
        
        /**
         * Resizes to n+1 thresholds, keeping the leading ones and the last one, and putting the
         * old next-to-last threshold just before the last. Growing 0, 5, 10 to three states copies
         * 0, 5, 10, then sets index 3 to 10 and index 2 to 5, giving 0, 5, 5, 10. Shrinking 0, 2,
         * 4, 6, 8 to two states gives 0, 6, 8, and going to one state keeps the first and last.
         */
        public void setNumberOfStates(int numberOfStates) {
            if (numberOfStates == this.intervals.length-1)
                return;
            double []newIntervals = new double [numberOfStates+1];
            int length = Math.min(this.intervals.length, newIntervals.length);
            for (int i = 0; i < length; i++) {
                newIntervals[i] = this.intervals[i];
            }
            newIntervals[numberOfStates] = this.intervals[this.intervals.length-1];
            if (numberOfStates > 1 && this.intervals.length > 1) {
                newIntervals[numberOfStates-1] = this.intervals[this.intervals.length-2];
            }
            this.intervals = newIntervals;
            fireTableStructureChanged();
        }
        
        public int getNumberOfStates() {
            return intervals.length-1;
        }
        
        /**
         * Subtracts one state for each sign of infinity present, e.g. -INFINITY, 0, 5, INFINITY
         * gives 3 - 2 = 1.
         */
        public int getNumberOfStatesExceptInfinity() {
            boolean containsNegativeInfinity = containsNegativeInfinity();
            boolean containsPositiveInfinity = containsPositiveInfinity();
            
            return (intervals.length-1) - (containsNegativeInfinity ? 1 : 0) - (containsPositiveInfinity ? 1 : 0);
        }
        
        /**
         * Exact == comparison, so only identical values match.
         */
        private boolean containsNumber(double number) {
            for (double d : intervals)
                if (d == number)
                    return true;
            return false;
        }
        
        /**
         * Returns the smallest of all thresholds, infinite ones included. It returns 0 only when
         * no threshold is below Double.MAX_VALUE, as for an empty array.
         */
        private double getLowestNumberExceptInfinity() {
            boolean gotOne = false;
            double lowest = Double.MAX_VALUE;
            
            for (int i=0; i<intervals.length; i++) {
                if (intervals[i] < lowest) {
                    lowest = intervals[i];
                    gotOne = true;
                }
            }
            
            if (gotOne) {
                return lowest;
            } else {
                return 0;
            }
        }
        
        /**
         * Returns the largest of all thresholds, infinite ones included, or 1 when none is above
         * -Double.MAX_VALUE.
         */
        private double getHighestNumberExceptInfinity() {
            boolean gotOne = false;
            double highest = -Double.MAX_VALUE;
            
            for (int i=0; i<intervals.length; i++) {
                if (intervals[i] > highest) {
                    highest = intervals[i];
                    gotOne = true;
                }
            }
            
            if (gotOne) {
                return highest;
            } else {
                return 1;
            }
        }

        /**
         * Either the model's negative INFINITY or Java's counts, found anywhere in the array and
         * not only at index 0.
         */
        private boolean containsNegativeInfinity()  {
            return containsNumber(-INFINITY) || containsNumber(Double.NEGATIVE_INFINITY);
        }
        
        private boolean containsPositiveInfinity()  {
            return containsNumber(INFINITY) || containsNumber(Double.POSITIVE_INFINITY);
        }
    }
    
    /**
     * The Visual tab shows a row per state with its range label and a bar sized by how many source
     * values it holds. It also has a vertical IntervalSlider whose thumbs move the inner
     * thresholds, and two checkboxes that swap an end threshold for infinity. It listens to the
     * shared model and resyncs every control after each change. sliderActive stops that resync
     * from pushing values back into the slider when the slider itself made the change.
     */
    private static class BarsPanel extends JPanel {
        private final DiscretizationTableModel model;
        private final JCheckBox firstExtend;
        private final JCheckBox lastExtend;
        /**
         * At most four decimals with a dot separator whatever the default locale, e.g. 3.14159
         * shows as 3.1416.
         */
        private static DecimalFormat df = new DecimalFormat("#.####",new DecimalFormatSymbols(Locale.US));
        private JPanel bars = new JPanel();
        private JScrollPane scroll;
        private final IntervalSlider intervalSlider;
        private final JLabel lowLabel;
        private final JLabel highLabel;
        /**
         * True only while the slider's own change handler runs.
         */
        private boolean sliderActive = false;
        
        public BarsPanel(DiscretizationTableModel model) {
            super(new BorderLayout());
            this.model = model;
            this.model.addTableModelListener(new TableModelListener()
            {
                public void tableChanged(TableModelEvent e)
                {
                    tableHasChanged();
                }
            });
            JPanel firstExtendPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            firstExtend = new JCheckBox("Extend lower bound to infinity");
            firstExtend.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(java.awt.event.ActionEvent e)
                        {
                            
                            // Toggles the lower end. If a negative infinity exists, index 0 is set
                            // to the data minimum; otherwise index 0 becomes -INFINITY. Example:
                            // 0, 5, 10 over data from 1 becomes -INFINITY, 5, 10, and a second
                            // click gives 1, 5, 10. The checkbox's shown state is then reset from
                            // the model by tableHasChanged.
                            if (BarsPanel.this.model.containsNegativeInfinity())
                                BarsPanel.this.model.setFrom(0,BarsPanel.this.model.sortedSourceValues[0]);
                            else
                                BarsPanel.this.model.setFrom(0,-INFINITY);
                            // prune sorts the thresholds and removes any duplicate that the new
                            // end created.
                            BarsPanel.this.model.prune();
                        }
                    });
            firstExtendPanel.add(firstExtend);
            add(firstExtendPanel,BorderLayout.NORTH);
            JPanel barsLayoutPanel = new JPanel(new BorderLayout());
            // Plain white background unless the preferences use a theme.
            if (!SettingsParser.getPreferences().useTheme)
                barsLayoutPanel.setBackground(Color.WHITE);
            barsLayoutPanel.add(bars,BorderLayout.NORTH);
            scroll = new JScrollPane(barsLayoutPanel);
            
            
            // Fixed 400x200 viewport for the bars; a longer list scrolls.
            Dimension intervalDimension = new Dimension(400,200);
            
            scroll.setPreferredSize(intervalDimension);
            scroll.setMinimumSize(intervalDimension);
            scroll.setMaximumSize(intervalDimension);
            scroll.setSize(intervalDimension);
            add(scroll,BorderLayout.CENTER);
            JPanel westPanel = new JPanel(new BorderLayout());
            // lower bound
            lowLabel = new JLabel(df.format(this.model.lowestNonInfinity));
            westPanel.add(lowLabel,BorderLayout.NORTH);
            // Built for the model's current state count; tableHasChanged replaces its breaks on
            // the next model change.
            intervalSlider = new IntervalSlider(this.model.getNumberOfStates());
            intervalSlider.addChangeListener(new ChangeListener()
            {
                public void stateChanged(ChangeEvent e)
                {
                    // Set so that the resync in tableHasChanged leaves the slider alone while its
                    // values are written into the model.
                    sliderActive = true;
                    try {
                        
                        // The slider's values are finite, so infinite ends that already exist are
                        // restored by setIntervalsKeepInfinify.
                        BarsPanel.this.model.setIntervalsKeepInfinify(intervalSlider.getIntervals());
                        bars.repaint();
                        intervalSlider.repaint();
                    }
                    catch (Exception ex){
                        d.log(ex);
                    }
                    sliderActive = false;
                }
            });
            
            
            
            westPanel.add(intervalSlider,BorderLayout.CENTER);
            
            highLabel = new JLabel(df.format(this.model.highestNonInfinity));
            westPanel.add(highLabel,BorderLayout.SOUTH);
            add(westPanel,BorderLayout.WEST);
            JPanel lastExtendPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            lastExtend = new JCheckBox("extend upper bound to infinity");
            lastExtend.addActionListener(
                    new ActionListener()
                    {
                        public void actionPerformed(java.awt.event.ActionEvent e)
                        {
                            // Same toggle for the upper end. The last row's To threshold becomes
                            // INFINITY, or the data maximum when a positive infinity already
                            // exists.
                            if (BarsPanel.this.model.containsPositiveInfinity())
                                BarsPanel.this.model.setTo(BarsPanel.this.model.getNumberOfStates()-1,BarsPanel.this.model.sortedSourceValues[BarsPanel.this.model.sortedSourceValues.length-1]);
                            else
                                BarsPanel.this.model.setTo(BarsPanel.this.model.getNumberOfStates()-1,INFINITY);
                            BarsPanel.this.model.prune();
                        }
                    });
            lastExtendPanel.add(lastExtend);
            add(lastExtendPanel,BorderLayout.SOUTH);
            
        }
        
        /**
         * Rebuilds the grid from scratch after every change, with a range label and a bar-painted
         * count label per state. The counting walks the sorted source values once, so it expects
         * ascending thresholds.
         */
        private void updateBars() {
            if (!SettingsParser.getPreferences().useTheme)
                bars.setBackground(Color.WHITE);
            bars.removeAll();
            bars.setLayout(new GridLayout(model.getNumberOfStates(),2));
            int sourceCount = 0;
            int maxCount = model.sortedSourceValues.length;
            
            final double maxSourceValues = model.sortedSourceValues.length;
            
            for (int i=1; i<model.intervals.length; i++) {
                String lowValue = "";
                String hiValue = "";
                double lowValue_n = model.intervals[i-1];
                double hiValue_n = model.intervals[i];
                // Both infinity forms get the same label as in the table.
                if (lowValue_n == -INFINITY || lowValue_n == Double.NEGATIVE_INFINITY) {
                    lowValue = "-" + INFINITY_LABEL;
                } else if (lowValue_n == INFINITY || lowValue_n == Double.POSITIVE_INFINITY) {
                    lowValue =  INFINITY_LABEL;
                } else {
                    lowValue = df.format(lowValue_n);
                }
                if (hiValue_n == -INFINITY || hiValue_n == Double.NEGATIVE_INFINITY) {
                    hiValue = "-" + INFINITY_LABEL;
                } else if (hiValue_n == INFINITY || hiValue_n == Double.POSITIVE_INFINITY) {
                    hiValue =  INFINITY_LABEL;
                } else {
                    hiValue = df.format(hiValue_n);
                }
                JLabel label = new JLabel(lowValue + " - " +hiValue,JLabel.LEFT);
                
                int samplesInRange = 0;
                double hi = model.intervals[i];
                boolean lastBin = (i==maxCount-1);
                // Each bin takes every remaining value up to and including its upper threshold.
                // Both halves of the condition test the same thing, so the last bin has no special
                // rule, and values below the first threshold land in the first bin. Example:
                // values 1, 2, 2, 5, 7 and thresholds 0, 2, 5, 10 give counts 3, 1 and 1.
                while (sourceCount < maxCount && (lastBin && (model.sortedSourceValues[sourceCount] <= hi) || !lastBin && model.sortedSourceValues[sourceCount] <= hi) ) {
                    samplesInRange++;
                    sourceCount++;
                }
                
                
                // Make closure
                final double maxHits = samplesInRange;
                JLabel stats = new JLabel(""+samplesInRange,JLabel.RIGHT)
                {
                    public void paint(Graphics g)
                    {
                        int width = getWidth();
                        int height = getHeight();
                        
                        
                        g.setColor(Color.lightGray);
                        // Bar width is the bin's share of all source values, e.g. 3 of 5 values in
                        // a 200-pixel cell give 120 pixels, drawn in from the right edge.
                        int w = (int)(width*(maxHits/maxSourceValues));
                        g.fillRect(width-w,1,w,height-2);
                        g.setColor(Color.BLACK);
                        g.drawRect(width-w,1,w,height-2);
                        
                        // Painted after the bar so that the count text stays on top.
                        super.paint(g);
                    }
                };
                // Not opaque, so the label does not fill its background over the bar.
                stats.setOpaque(false);
                bars.add(label);
                bars.add(stats);
            }
            // validate lays out the new labels so they show without waiting for another layout
            // pass.
            scroll.validate();
            scroll.repaint();
        }
        
        /**
         * Runs after each model change. The checkboxes mirror whether an infinity is present, the
         * bars are redrawn, and, unless the slider caused the change, the slider is rebuilt from a
         * copy of the thresholds. In the copy, infinite ends become the finite data bounds because
         * the slider cannot map infinity onto its scale; e.g. -INFINITY, 5, INFINITY over data
         * 1..9 becomes 1, 5, 9.
         */
        private void tableHasChanged() {
            boolean hasLow = model.containsNegativeInfinity();
            boolean hasHigh = model.containsPositiveInfinity();
            firstExtend.setSelected(hasLow);
            lastExtend.setSelected(hasHigh);
            updateBars();
            // Changing intervals causes update of the table, thus a risk for infinie recursion.
            double []values = new double[model.intervals.length];
            // Copied so that the substitution below does not touch the model's own array.
            for (int i = 0; i < values.length; i++)
                values[i] = model.intervals[i];
            if (!sliderActive) {
                if (hasLow)
                    values[0] = model.lowestNonInfinity;
                if (hasHigh)
                    values[values.length-1] = model.highestNonInfinity;
                intervalSlider.setIntervals(values);
            }
        }
    }
    
    
    /**
     * A vertical, inverted JSlider that shows several thumbs at once. Each inner threshold, called
     * a break, has its own DoubleModel on a 0..100 integer scale mapped onto min..max. Only one
     * model is attached at a time: mouse presses attach the nearest break, paint attaches each
     * model in turn to draw every thumb, and getIntervals reads all breaks plus the range ends
     * back in ascending order.
     */
    private static class IntervalSlider extends JSlider {
        int activeIndex;
        /**
         * Breaks in list order; the break being dragged is moved to the end and attached.
         */
        LinkedList<DoubleModel> models = new LinkedList<DoubleModel>();
        

        /**
         * The range ends in data units, used as the outer thresholds by getIntervals and as the
         * span for new breaks.
         */
        double min;

        double max;
        
        
        /**
         * Spreads numberOfStates-1 breaks evenly on the integer scale. 4 states give a step of 25
         * and breaks at 25, 50, 75; 3 states give 33 and 66 because the step uses integer
         * division. min and max are still 0 here, so the breaks' double values stay 0 until
         * setIntervals replaces them.
         */
        public IntervalSlider(int numberOfStates) {
            super(JSlider.VERTICAL);
            setOpaque(false);
            setPaintTicks(true);
            setMajorTickSpacing(10);
            // Inverted so that the minimum is at the top, next to the low label, and the maximum
            // at the bottom, next to the high label.
            setInverted(true);
            // Build the breaks between the states
            for (int i = 0; i < numberOfStates-1; i++)
                addBreak();
            int inc = 100/numberOfStates;
            int v = 0;
            for (DoubleModel m : models) {
                v += inc;
                m.setValue(v);
            }
        }
        
        /**
         * Same even spread as the constructor, but the current min and max apply, so with range
         * 0..10 and 2 states the single break sits at 50 with value 5.
         */
        public void reset(int numberOfStates) {
            models.clear();
            for (int i = 0; i < numberOfStates-1; i++)
                addBreak();
            
            int inc = 100/numberOfStates;
            int v = 0;
            for (DoubleModel m : models) {
                v += inc;
                m.setValue(v);
            }
        }
        
        /**
         * Only the data-unit ends change; existing breaks keep their own ranges.
         */
        public void setRange(double low, double high){
            min = low;
            max = high;
        }
        
        /**
         * Uses the first and last thresholds as the range and each inner threshold as one break.
         * Example: 0, 2.5, 10 gives the range 0..10 and one break at position 25.
         */
        public void setIntervals(double [] values){
            models.clear();
            setRange(values[0], values[values.length-1]);
            for (int i=1; i<values.length-1; i++) {
                models.add(new DoubleModel(values[i], values[0], values[values.length-1]));
            }
            if (models.size() == 0) {
                // No breaks; the slider gets a placeholder model and is disabled below
                setModel(new DoubleModel(values[0], values[0], values[1]));
            } else {
                // Make the last model the current one
                setModel(models.getLast());
            }
            // Enabled only with at least one break to drag.
            if (getNumberOfIntervals() > 1)
                setEnabled(true);
            else
                setEnabled(false);
        }
        
        public double getMin() {
            return min;
        }
        
        public double getMax() {
            return max;
        }
        
        /**
         * The sort puts breaks dragged past each other back in order, e.g. range 0..10 with breaks
         * 7 and 3 gives 0, 3, 7, 10.
         */
        public double[] getIntervals() {
            double[] tempDouble = new double[models.size()+2];
            tempDouble[0] = min;
            tempDouble[tempDouble.length-1] = max;
            int n = 1;
            for (DoubleModel m : models) {
                tempDouble[n++] = m.getDValue();
            }
            Arrays.sort(tempDouble);
            return tempDouble;
        }
        
        //  Add a break to the slider and make it the current model
        public void addBreak() {
            try {
                // The new break starts at the minimum of the current range.
                DoubleModel dbm = new DoubleModel(this.getMin(), this.getMin(), this.getMax());
                models.add(dbm);
                setModel(dbm);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        public void removeBreak()
        {
            // At least one break is kept, so there is always a model to attach.
            if (models.size() > 1) {
                // Get rid of the model
                models.removeLast();
                
                // Grab the next model
                setModel(models.getLast());
            }
        }
        public int getNumberOfIntervals() {
            // One more interval than breaks.
            return models.size()+1;
        }
        
        /** overriding processMouseEvent
         *   find the model closest to the current val
         */
        public void processMouseEvent(MouseEvent e) {
            // Without breaks the event is dropped, so a disabled slider gets no mouse handling.
            if (getNumberOfIntervals() > 1) {
                int trackLength = getHeight() - (getInsets().top + getInsets().bottom);
                int y = e.getY() - getInsets().top;
                
                // Given the location; find the used value (in our model domain)
                int low = getModel().getMinimum();
                int high = getModel().getMaximum();
                // Maps the pointer's offset down the track onto the model scale, with the top as
                // the minimum. Example: a 200-pixel track, y of 50 and a scale of 0..100 give 25.
                int value = (low) + ( (high-low) * y / (trackLength) );
                
                // Start with the last model
                DoubleModel chosen = models.getLast();
                
                // Run though all models choosing the one closest to the value
                ListIterator<DoubleModel> i = models.listIterator(models.size()-1);
                
                // Walks from the next-to-last break back to the first, starting with the last as
                // the best match; the strict comparison keeps the later break on ties. Example:
                // breaks at 20 and 60 and a value of 25 choose 20.
                while (i.hasPrevious()) {
                    DoubleModel m = i.previous();
                    if (Math.abs(chosen.getValue() - value) > Math.abs(m.getValue() - value))
                        chosen = m;
                }
                
                // Make it the current model
                if (chosen != models.getLast()) {
                    // Moving the chosen break to the end and attaching it makes the drag that
                    // follows move it, and makes paint draw it last, on top.
                    models.remove(chosen);
                    models.add(chosen);
                    setModel(chosen);
                }
                super.processMouseEvent(e);
            }
        }
        
        /**
         * Repaints are suppressed while paint() switches between the models
         */
        private boolean inPaint = false;
        /**
         * The setModel calls inside paint could otherwise request repaints from within painting
         * itself.
         */
        public void repaint() {
            if (!inPaint) super.repaint();
        }
        
        /**
         * Paints the slider once in full with the attached model, then paints each break's thumb
         * over it with the track switched off. The first pass is opaque to clear the background;
         * later passes are transparent so they do not erase thumbs already drawn. The loop ends
         * with the last break attached again.
         */
        public void paint(Graphics g) {
            g.setClip(0,0,getWidth(), getHeight());
            inPaint = true;
            setOpaque(true);
            
            super.paint(g);
            
            int i = 0;
            setPaintTrack(false);
            setOpaque(false);
            for (DoubleModel m : models) {
                setModel(m);
                i++;
                super.paint(g);
            }
            // Reset properties
            setPaintTrack(true);
            inPaint = false;
            
        }
        
        /**
         * A bounded range of 0..100 with extent 0 that also keeps an exact double value. The
         * integer position is rounded from the value: value 3 in 0..8 gives round(37.5) = 38.
         * dValue stays exactly 3 until the thumb moves, and then setValue recomputes it from the
         * position, e.g. 38 gives 3.04. When min equals max the position comes out as 0.
         */
        private static class DoubleModel extends DefaultBoundedRangeModel {
            double dValue;
            double dMin,dMax;
            
            public DoubleModel(double value, double min, double max) {
                super((int) Math.round(100.0*(value-min)/(max-min)), 0, 0, 100);
                dValue = value;
                dMin = min;
                dMax = max;
            }
            
            public void setValue(int i) {
                // Converts the integer position back to data units, e.g. 25 in 0..10 gives 2.5.
                dValue = dMin+((dMax-dMin)*i)/100.0;
                super.setValue(i);
            }
            
            public double getDValue() {
                return dValue;
            }
        }
        
    }
}
