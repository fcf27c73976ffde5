/*
 * Builds per-column frequency summaries of a data stream's rows and lets each column's
 * discretization boundaries be edited and applied. initialize creates one DataHolder per stream
 * field, reads every non-empty row from the source, passes each field's cell to its holder, and
 * then calls finalize on every holder to sort the distinct values and fix their counts. Each
 * holder keeps two boundary arrays: live ones that setIntervals, makeEquiDistant and
 * makeEqualDistributed change, and applied ones that applyIntervals(true) copies from the live
 * ones. getDiscretizeProcess turns the applied boundaries into a DiscretizeProcess. Every change
 * to a holder's boundaries or apply flag is reported to its registered ModelChangedListeners.
 */
package COM.garveren.HGUI;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

/**
 * Bound to one stream for its lifetime; the holder array stays null until initialize has run.
 */
public class DataAnalyserModel {
    DataStream stream;

    public DataAnalyserModel(DataStream stream) {
        this.stream = stream;
    }

    /**
     * One holder per stream field name, in field order; excluded template variables get no holder.
     */
    private DataHolder[] variables;
    /**
     * Checked before each row is read; when true, the read loop stops and the rows read so far are
     * finalized.
     */
    private boolean cancelled = false;

    /**
     * On any exception it prints the trace, shows an error dialog and rethrows; the source is
     * reset whether reading succeeded or failed.
     */
    public void initialize()
            throws DataSourceException, Exception {
        DataSource source = null;
        try {
            source = stream.getSource();
            Variable[] variables = stream.getCaseTemplate().getVariables();
            String[] fieldNames = stream.getFieldNames();
            int variableIndex;
            int field;
            this.variables = new DataHolder[fieldNames.length];
            // field counts stream fields while variableIndex walks the template and skips excluded
            // variables. With template A, B(excluded), C and fields A, C, field 1 maps to template
            // index 2. The template must hold at least as many non-excluded variables as there are
            // field names.
            for (field = 0, variableIndex = 0;
                 field < fieldNames.length;
                 field++, variableIndex++) {
                while (variables[variableIndex].isExcluded()) {
                    variableIndex++;
                }
                this.variables[field] =
                        new DataHolder(fieldNames[field],
                                variables[variableIndex].getNodeName(),
                                stream.getProcessesForVariable(fieldNames[field]));
            }
            String[] casedata = source.readLine();
            while (casedata != null && !cancelled) {
                // Rows with zero cells are skipped; this loop can reach the end of data, hence the
                // null check after it.
                while (casedata != null && casedata.length == 0) {
                    casedata = source.readLine();
                }
                if (casedata != null) {
                    field = 0;
                    variableIndex = 0;
                    // Cells are addressed by template position, so each row must also carry a cell
                    // for every excluded variable.
                    while (field < this.variables.length) {
                        while (variables[variableIndex].isExcluded()) {
                            variableIndex++;
                        }
                        this.variables[field].insert(casedata[variableIndex]);
                        field++;
                        variableIndex++;
                    }
                }
                casedata = source.readLine();
            }
            // Runs only after all rows are inserted, because finalize fixes the sorted names and
            // counts from the accumulated map.
            for (int i = 0; i < this.variables.length; i++) {
                this.variables[i].finalize();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new GarverenGUIError(GarverenGUIConstants.get("str_data_source_corrupt_start_over"));
            throw e;
        } finally {
            if (source != null) {
                source.reset();
            }
        }
    }

    public DataHolder[] getVariables() {
        return variables;
    }

    /**
     * changeType is one of MODEL_CHANGE_DATA or MODEL_CHANGE_APPLY.
     */
    public static interface ModelChangedListener {
        public void modelChanged(int changeType);
    }

    /**
     * DATA is fired when a boundary array is replaced or edited, and APPLY when the apply flag
     * toggles.
     */
    public static final int MODEL_CHANGE_DATA = 0;
    public static final int MODEL_CHANGE_APPLY = 1;

    protected class DataHolder {
        private String name;
        private String nodeName;
        /**
         * Trimmed raw value to its number of occurrences, before any numeric or interval
         * conversion.
         */
        private HashMap<String, Integer> data;
        private String[] nullValues = GarverenGUIConstants.NULL_VALUES;
        /**
         * names and counts are parallel arrays in sorted order, filled by finalize.
         */
        private String[] names;
        private int[] counts;
        /**
         * Counts cells that matched a null marker; these are kept out of data.
         */
        private int missingDataCount = 0;
        boolean numerical = false;
        boolean interval = false;
        private LinkedList<ModelChangedListener> modelChangedListeners;

        /**
         * Each DiscretizeProcess yields a boundary array of its lower bounds plus the last upper
         * bound. For example, intervals [0,5) and [5,10) give boundaries 0, 5, 10. Such a process
         * must hold at least one interval, or the last-upper lookup indexes -1.
         */
        public DataHolder(String name, String nodeName, Vector<PreProcess> processes) {
            this.name = name;
            this.nodeName = nodeName;
            data = new HashMap<String, Integer>();
            modelChangedListeners = new LinkedList<ModelChangedListener>();
            for (int i = 0; i < processes.size(); i++) {
                if (processes.get(i) instanceof DiscretizeProcess) {
                    DiscretizeProcess.Interval[] processIntervals =
                            ((DiscretizeProcess) processes.get(i)).getIntervals();
                    double[] newIntervals = new double[processIntervals.length + 1];
                    for (int j = 0; j < processIntervals.length; j++) {
                        newIntervals[j] = processIntervals[j].lower;
                    }
                    newIntervals[newIntervals.length - 1] =
                            processIntervals[processIntervals.length - 1].upper;
                    // Both calls store the same array. applyIntervals(true) then turns application
                    // on and, if it was off, copies the array, so the applied boundaries no longer
                    // share storage with the live ones. No listener is notified, since the list
                    // was just created.
                    setIntervals(newIntervals, true);
                    setIntervals(newIntervals, false);
                    applyIntervals(true);
                }
            }
        }

        /**
         * Applied boundaries, used by getDiscretizeProcess; liveIntervals holds the boundaries
         * being edited.
         */
        private double[] intervals;
        private double[] liveIntervals;

        /**
         * Stores the caller's array itself, so later in-place edits such as makeEquiDistant also
         * show in that array.
         */
        public void setIntervals(double[] intervals, boolean live) {
            if (live) {
                liveIntervals = intervals;
            } else {
                this.intervals = intervals;
            }
            fireModelChanged(MODEL_CHANGE_DATA);
        }

        public double[] getIntervals(boolean live) {
            if (live) {
                return liveIntervals;
            }
            return intervals;
        }

        private boolean applyIntervals = false;

        /**
         * Does nothing when there is no applied array or the flag would not change. Turning it off
         * keeps the applied array unchanged.
         */
        public void applyIntervals(boolean b) {
            if (intervals != null && b != applyIntervals) {
                if (b) {
                    // Copying means later edits to the live boundaries stay out of the applied
                    // ones until they are applied again. liveIntervals must be non-null here.
                    intervals = new double[liveIntervals.length];
                    for (int i = 0; i < intervals.length; i++) {
                        intervals[i] = liveIntervals[i];
                    }
                }
                applyIntervals = b;
                fireModelChanged(MODEL_CHANGE_APPLY);
            }
        }

        public boolean applyIntervals() {
            return applyIntervals;
        }

        /**
         * Returns null unless boundaries exist and are applied. Otherwise n boundaries become n-1
         * adjacent intervals named after the node.
         */
        public DiscretizeProcess getDiscretizeProcess()
                throws InvalidDiscretizationException {
            if (intervals != null && applyIntervals) {
                DiscretizeProcess.Interval[] myIntervals =
                        new DiscretizeProcess.Interval[intervals.length - 1];
                // Widen the outer bounds slightly so the extreme values fall inside.
                double lower = intervals[0], upper = intervals[intervals.length - 1];
                // The margin is the smaller of 0.1 and a thousandth of the range. For boundaries
                // 0, 50, 100 the margin is 0.1, giving (-0.1, 50) and (50, 100.1).
                lower -= Math.min(0.1, (intervals[intervals.length - 1] - intervals[0]) / 1000.0);
                upper += Math.min(0.1, (intervals[intervals.length - 1] - intervals[0]) / 1000.0);
                // Interval j spans boundaries j to j+1; the first and last intervals are set
                // afterwards with the widened bounds.
                for (int j = 1; j < myIntervals.length - 1; j++) {
                    myIntervals[j] =
                            new DiscretizeProcess.Interval(intervals[j], intervals[j + 1]);
                }
                myIntervals[0] =
                        new DiscretizeProcess.Interval(lower, intervals[1]);
                myIntervals[myIntervals.length - 1] =
                        new DiscretizeProcess.Interval(intervals[intervals.length - 2], upper);

                DiscretizeProcess process =
                        new DiscretizeProcess(nodeName, myIntervals);
                return process;
            } else {
                return null;
            }
        }

        /**
         * Null cells are ignored entirely and are not counted as missing.
         */
        public void insert(String value) {
            if (value == null) {
                return;
            }
            // First trim away extraneous spaces.
            value = value.trim();
            String lowerCaseValue = value.toLowerCase();
            // Only the lower-cased value is compared, so only lower-case entries of NULL_VALUES
            // can ever match.
            for (int i = 0; i < nullValues.length; i++) {
                if (lowerCaseValue.equals(nullValues[i])) {
                    missingDataCount++;
                    return;
                }
            }
            // The key keeps its case, so "Yes" and "yes" are counted as separate values.
            if (data.containsKey(value)) {
                data.put(value,
                        new Integer(data.get(value).intValue() + 1));
            } else {
                data.put(value, new Integer(1));
            }
        }

        @Override
        public void finalize() {
            Object[] entries = data.entrySet().toArray();
            names = new String[entries.length];
            for (int i = 0; i < names.length; i++) {
                names[i] = (String) ((Map.Entry) entries[i]).getKey();
            }
            numerical = GarverenGUIUtils.valuesAreNumerical(names);
            interval = GarverenGUIUtils.valuesAreInterval(names) != GarverenGUIUtils.INTERVAL_TYPE_NOT;
            try {
                if (numerical) {
                    entries = convertToNumerical(data);
                }
                if (interval) {
                    entries = convertToInterval(data);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                new GarverenGUIError(numerical ? GarverenGUIConstants.get("str_unable_to_convert_values_to_numerical_lb_ARG0_remain_labels", new String[]{ex.getMessage()}) : GarverenGUIConstants.get("str_interval", new String[]{ex.getMessage()}));
                numerical = false;
                interval = false;
                entries = data.entrySet().toArray();
            }
            // Numeric keys sort by value, interval keys by lower bound and then upper bound, and
            // labels by case-sensitive String order.
            Arrays.sort(entries,
                    new Comparator<Object>() {
                        public int compare(Object a, Object b) {
                            Map.Entry entry1 = (Map.Entry) a;
                            Map.Entry entry2 = (Map.Entry) b;
                            if (numerical) {
                                double val1 = ((Double) entry1.getKey()).doubleValue();
                                double val2 = ((Double) entry2.getKey()).doubleValue();
                                if (val1 == val2) {
                                    return 0;
                                } else if (val1 < val2) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            } else if (interval) {
                                GarverenGUIUtils.Interval val1 = (GarverenGUIUtils.Interval) entry1.getKey();
                                GarverenGUIUtils.Interval val2 = (GarverenGUIUtils.Interval) entry2.getKey();
                                if (val1.lower == val2.lower) {
                                    if (val1.upper == val2.upper) {
                                        return 0;
                                    } else if (val1.upper < val2.upper) {
                                        return -1;
                                    } else {
                                        return 1;
                                    }
                                } else if (val1.lower < val2.lower) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            } else {
                                return ((String) entry1.getKey()).compareTo((String) entry2.getKey());
                            }
                        }
                    });
            // Names come from the converted keys, so a numeric value "1" is listed as "1.0".
            names = new String[entries.length];
            counts = new int[entries.length];
            for (int i = 0; i < names.length; i++) {
                Map.Entry entry = (Map.Entry) entries[i];
                names[i] = entry.getKey().toString();
                counts[i] = ((Integer) entry.getValue()).intValue();
            }
        }

        public String[] getNames() {
            return names;
        }

        /**
         * First sorted name; for labels this is the lexicographic minimum. It throws if no
         * non-missing value was inserted.
         */
        public String getMinimum() {
            return names[0];
        }

        public String getMaximum() {
            return names[names.length - 1];
        }

        public int[] getCounts() {
            return counts;
        }

        /**
         * Returns a fraction rather than a percent: 5 missing against counts totalling 15 gives
         * 0.25. With no cells at all the result is NaN from 0/0.
         */
        public double getMissingDataPercentage() {
            double total = 0.0;
            for (int i = 0; i < counts.length; i++) {
                total += counts[i];
            }
            return ((double) missingDataCount) / (missingDataCount + total);
        }

        @Override
        public String toString() {
            return name;
        }

        /**
         * Returns the node name, while toString returns the field name.
         */
        public String getName() {
            return nodeName;
        }

        public boolean isNumerical() {
            return numerical;
        }

        /**
         * Keeps the two outer live boundaries and spaces the inner ones evenly between the parsed
         * minimum and maximum value. For min 0, max 100 and 5 boundaries, the step is 25 and the
         * inner boundaries become 25, 50, 75. The names must parse as numbers.
         */
        public void makeEquiDistant() {
            if (liveIntervals == null) {
                return;
            }
            double lowerb = Double.parseDouble(getMinimum());
            double upperb = Double.parseDouble(getMaximum());
            double step = (upperb - lowerb) / (liveIntervals.length - 1);
            for (int i = 1; i < liveIntervals.length - 1; i++) {
                liveIntervals[i] =
                        lowerb + i * step;
            }
            fireModelChanged(MODEL_CHANGE_DATA);
        }

        /**
         * Places each inner boundary where the cumulative count first reaches i windows, halfway
         * between two adjacent distinct values.
         */
        public void makeEqualDistributed() {
            if (liveIntervals == null) {
                return;
            }
            // Calculate average size of each bin.
            int total = 0;
            for (int i = 0; i < counts.length; i++) {
                total += counts[i];
            }
            // Integer division. For values 1, 2, 3, 4 with 10 rows each and 3 boundaries, window
            // is 20. For i=1, k stops at 1 with count 10, so the boundary is 2.5.
            int window = total / (liveIntervals.length - 1);
            int k = 0;
            int count = 0;
            for (int i = 1; i < liveIntervals.length - 1; i++) {
                while (k < counts.length - 1 && count + counts[k] < window * i) {
                    count += counts[k++];
                }
                if (k < counts.length - 1) {
                    liveIntervals[i] =
                            Double.parseDouble(names[k])
                                    +
                                    (Double.parseDouble(names[k + 1]) -
                                            Double.parseDouble(names[k])) / 2.0;
                } else {
                    // When the counts run out, the remaining inner boundaries collapse onto the
                    // last boundary.
                    liveIntervals[i] = liveIntervals[liveIntervals.length - 1];
                }
            }
            fireModelChanged(MODEL_CHANGE_DATA);
        }

        /**
         * Keys that parse to the same double are merged, so "1" and "1.0" with counts 2 and 3
         * become 1.0 with count 5. A NumberFormatException reaches finalize, which handles it.
         */
        private Object[] convertToNumerical(HashMap<String, Integer> map)
                throws Exception {
            HashMap<Double, Integer> newHash = new HashMap<Double, Integer>();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                Double key = new Double(entry.getKey());
                Integer value = entry.getValue();
                if (newHash.containsKey(key)) {
                    value = new Integer(value +
                            newHash.get(key));
                }
                newHash.put(key, value);
            }
            return newHash.entrySet().toArray();
        }

        /**
         * Keys whose parsed intervals are equal keys are merged by summing their counts, in the
         * same way as convertToNumerical.
         */
        private Object[] convertToInterval(HashMap<String, Integer> map)
                throws Exception {
            HashMap<GarverenGUIUtils.Interval, Integer> newHash = new HashMap<GarverenGUIUtils.Interval, Integer>();
            for (Map.Entry<String, Integer> entry : map.entrySet()) {
                GarverenGUIUtils.Interval key = GarverenGUIUtils.getInterval(entry.getKey());
                Integer value = entry.getValue();
                if (newHash.containsKey(key)) {
                    value = new Integer(value +
                            newHash.get(key));
                }
                newHash.put(key, value);
            }
            return newHash.entrySet().toArray();
        }

        /**
         * A listener already present by equals is not added twice.
         */
        public void addModelChangedListener(ModelChangedListener l) {
            if (!modelChangedListeners.contains(l)) {
                modelChangedListeners.add(l);
            }
        }

        public void removeModelChangedListener(ModelChangedListener l) {
            modelChangedListeners.remove(l);
        }

        /**
         * Notifies listeners in the order they were added. A listener must not add or remove
         * listeners during the call, because the LinkedList iterator would then fail.
         */
        protected void fireModelChanged(int changeType) {
            for (ModelChangedListener l : modelChangedListeners) {
                l.modelChanged(changeType);
            }
        }
    }
}
