/*
 * Reads every row of a DataStream's source once and tallies, per column, how often each value
 * occurs, then exposes the tallies as sorted name and count arrays. initialize pairs each stream
 * field with the next non-excluded variable of the case template, creates one DataHolder per
 * field, feeds it the matching cell of each row through insert, and ends with finalize, which
 * types, merges and sorts the values. Each DataHolder also keeps two boundary arrays for
 * discretizing, a live one and a stored one that applyIntervals copies from it, and reports DATA
 * and APPLY changes to its listeners.
 */
package COM.garveren.HGUI;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DataAnalyserModel
{
    DataStream stream;

    private DataHolder[] variables;

    public DataAnalyserModel(DataStream stream)
    {
        this.stream = stream;
    }

    private boolean cancelled = false;
    /**
     * Event types passed to ModelChangedListener: DATA for boundary changes, APPLY when intervals
     * are switched on or off.
     */
    public static final int MODEL_CHANGE_DATA = 0;
    public static final int MODEL_CHANGE_APPLY = 1;

    /**
     * Must run before getVariables is used. On any failure it reports the error and returns,
     * possibly leaving holders unfilled or unfinalized; the source is reset in every case.
     */
    public void initialize() throws DataSourceException
    {
        DataSource source = null;
        try
        {
            source = stream.getSource();
            Variable[] vars = stream.getCaseTemplate().getVariables();
            String[] fields =  stream.getFieldNames();

            int varIndex = 0;
            // Fields are taken to line up, in order, with the template's non-excluded variables;
            // excluded ones are skipped to find each field's node name.
            variables = new DataHolder[fields.length];
            for (int i=0; i<fields.length; i++)
            {
                while (vars[varIndex].isExcluded()) varIndex++;
                variables[i] = new DataHolder(fields[i], vars[varIndex].getNodeName(),
                        stream.getProcessesForVariable(fields[i]));
                varIndex++;
            }

            // Rows are raw cell arrays indexed by template position, so excluded columns are
            // skipped below in the same way.
            fields = source.readLine();

            // Reads until the source returns null; zero-length rows in between feed no holder.
            while (fields != null && !cancelled)
            {
                while (fields != null && fields.length == 0) fields = source.readLine();
                if (fields != null)
                {
                    varIndex = 0;
                    for (int i=0; i<variables.length; i++)
                    {
                        while (vars[varIndex].isExcluded()) varIndex++;
                        variables[i].insert(fields[varIndex]);
                        varIndex++;
                    }
                }

                fields = source.readLine();
            }

            // Turns each tally into sorted names and counts; must follow the last insert.
            for (int i=0; i<variables.length; i++)
                variables[i].finalize();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            new GarverenGUIError("The data source is corrupt. " +
                    "The state of the wizard may be corrupted. " +
                    "It is recommended that you close the wizard, " +
                    "and start over.");
            return;
        }
        finally
        {
            // Reset even after a failure, leaving the source ready to be read again.
            if (source != null)
                source.reset();
        }
    }

    public DataHolder[] getVariables()
    {
        return variables;
    }

    public interface ModelChangedListener
    {
        public void modelChanged(
                        int type);
    }

    protected class DataHolder
    {
        private String name;
        private String nodeName;
        /**
         * Trimmed cell text mapped to its Integer occurrence count, filled by insert.
         */
        private HashMap data;
        /**
         * Cell texts counted as missing; each is compared with the lowercased cell, and matches
         * are never tallied.
         */
        private String[] nullValues = GarverenGUIConstants.NULL_VALUES;
        /**
         * Sorted value labels and their counts as parallel arrays, built by finalize and null
         * until then.
         */
        private String[] names;
        private int[] counts;
        boolean numerical = false, interval = false;

        private LinkedList modelChangedListeners;

        public DataHolder(
            String name,
            String nodeName,
            Vector processes)
        {
            this.name = name;
            this.nodeName = nodeName;
            data = new HashMap();
            modelChangedListeners = new LinkedList();

            // Each DiscretizeProcess among the column's processes becomes n+1 boundaries for its n
            // intervals, the lower ends in order plus the last upper end, so 0-5 and 5-10 become
            // 0, 5, 10; a later one replaces an earlier one.
            for (int i=0; i<processes.size(); i++)
            {
                if (processes.get(i) instanceof DiscretizeProcess)
                {
                    DiscretizeProcess.Interval[] intervals = ((DiscretizeProcess)processes.get(i)).getIntervals();
                    double[] localIntervals = new double[intervals.length+1];
                    for (int ii=0; ii<intervals.length; ii++)
                    {
                        localIntervals[ii] = intervals[ii].lower;
                    }
                    localIntervals[localIntervals.length-1] = intervals[intervals.length-1].upper;

                    // Both sides get the same array; on the first such process
                    // applyIntervals(true) gives the stored side its own copy and marks the column
                    // applied. No listener exists yet, so these events reach nobody.
                    setIntervals(localIntervals, true);
                    setIntervals(localIntervals, false);
                    applyIntervals(true);
                }
            }
        }

        /**
         * liveIntervals is rewritten in place by makeEquiDistant and makeEqualDistributed;
         * intervals holds the boundaries last applied, which getDiscretizeProcess uses.
         */
        private double[] intervals, liveIntervals;

        public void setIntervals(
                double[] intervals,
                boolean live)
        {
            // Keeps the caller's array itself, not a copy, and fires DATA for either side.
            if (live)
                liveIntervals = intervals;
            else
                this.intervals = intervals;

            fireModelChanged(MODEL_CHANGE_DATA);
        }

        public double[] getIntervals(
                boolean live)
        {
            if (live) return liveIntervals;

            return intervals;
        }

        private boolean applyIntervals = false;

        public void applyIntervals(
                boolean apply)
        {
            // Without stored intervals nothing changes and no event fires.
            if (intervals == null)
                return;

            if (apply != applyIntervals)
            {
                // Switching on replaces the stored boundaries with a copy of the live ones;
                // switching off keeps them, but getDiscretizeProcess then returns null.
                if (apply)
                {
                    intervals = new double[liveIntervals.length];
                    for (int i=0; i<intervals.length; i++)
                        intervals[i] = liveIntervals[i];
                }

                applyIntervals = apply;
                // Fired only on a real state change, so a repeated Apply or Clear sends no event.
                fireModelChanged(MODEL_CHANGE_APPLY);
            }
        }

        public boolean applyIntervals()
        {
            return applyIntervals;
        }

        /**
         * Returns null unless intervals are applied. Otherwise n boundaries become n-1 intervals
         * whose outer ends are pushed out by min(0.1, range/1000): boundaries 0, 5, 10 give a
         * margin of 0.01 and intervals -0.01..5 and 5..10.01.
         */
        public DiscretizeProcess getDiscretizeProcess() throws InvalidDiscretizationException
        {
            if (intervals != null && applyIntervals)
            {
                DiscretizeProcess.Interval[] ints = new DiscretizeProcess.Interval[intervals.length-1];

                double first = intervals[0]-Math.min(0.1, (intervals[intervals.length-1]-intervals[0])/1000);
                double last = intervals[intervals.length-1]+Math.min(0.1, (intervals[intervals.length-1]-intervals[0])/1000);

                for (int i=1; i<ints.length-1; i++)
                    ints[i] = new DiscretizeProcess.Interval(intervals[i],intervals[i+1]);
                ints[0] = new DiscretizeProcess.Interval(first,intervals[1]);
                // With a single interval ints[0] is written twice and this line wins, widening
                // both ends: boundaries 0, 10 give -0.01..10.01.
                ints[ints.length-1] = new DiscretizeProcess.Interval((ints.length == 1)?first:intervals[intervals.length-2],last);

                return new DiscretizeProcess(nodeName, ints);
            }

            return null;
        }

        /**
         * Null cells and missing-value texts are ignored; others are trimmed first, so " 5 " and
         * "5" share one count.
         */
        public void insert(
                String item)
        {
            if (item == null)
                return;
            else
                item = item.trim();

            for (int i=0; i<nullValues.length; i++)
                if (nullValues[i].equals(item.toLowerCase()))
                    return;

            Integer count;
            if (data.containsKey(item))
                count = new Integer(1+(Integer)data.get(item));
            else
                count = new Integer(1);
            data.put(item, count);
        }

        /**
         * Types and sorts the tallied values: keys become Doubles if every label is numerical, or
         * Interval objects if they read as intervals. Labels that map to the same key merge their
         * counts, e.g. "1" and "1.0" both become 1.0.
         */
        public void finalize()
        {
            Object[] entries = data.entrySet().toArray();
            names = new String[entries.length];
            for (int i=0; i<names.length; i++)
                names[i] = (String)((Map.Entry)entries[i]).getKey();

            numerical = GarverenGUIUtils.valuesAreNumerical(names);
            interval = (GarverenGUIUtils.valuesAreInterval(names) != GarverenGUIUtils.INTERVAL_TYPE_NOT);

            try
            {
                if (numerical)
                    entries = convertToNumerical(data);
                if (interval)
                    entries = convertToInterval(data);
            }
            catch (Exception exception)
            {
                // On a conversion error the column falls back to text labels in string order.
                exception.printStackTrace();
                new GarverenGUIError("Unable to convert the values to "+(numerical?"numerical":"interval")+":\n"+exception.getMessage()+"\n"+
                        "Values will remain labels.");
                entries = data.entrySet().toArray();
                numerical = false;
                interval = false;
            }
            Arrays.sort(entries, new Comparator()
            {
                public int compare(
                        Object o1,
                        Object o2)
                {
                    // Order follows the type chosen above: numbers ascending, intervals by lower
                    // then upper end, otherwise string order.
                    if (numerical)
                    {
                        double d1 = (Double)((Map.Entry)o1).getKey();
                        double d2 = (Double)((Map.Entry)o2).getKey();
                        return (d1 == d2)?0:(d1<d2)?-1:1;
                    }
                    else if (interval)
                    {
                        GarverenGUIUtils.Interval int1, int2;
                        int1 = (GarverenGUIUtils.Interval)((Map.Entry)o1).getKey();
                        int2 = (GarverenGUIUtils.Interval)((Map.Entry)o2).getKey();

                        return (int1.lower==int2.lower)?
                                ((int1.upper==int2.upper)?
                                        0:
                                        (int1.upper<int2.upper)?-1:1):
                                (int1.lower<int2.lower)?-1:1;
                    }
                    else
                        return ((String)((Map.Entry)o1).getKey()).compareTo((String)((Map.Entry)o2).getKey());
                }

                public boolean equals(
                        Object o1,
                        Object o2)
                {
                    return false;
                }
            });

            names = new String[entries.length];
            counts = new int[entries.length];

            for (int i=0; i<names.length; i++)
            {
                // Labels come from the converted keys' toString, so numerical names read as Java
                // double text, e.g. "5" becomes "5.0"; later code parses them back with
                // Double.parseDouble.
                names[i] = ((Map.Entry)entries[i]).getKey().toString();
                counts[i] = ((Integer)((Map.Entry)entries[i]).getValue()).intValue();
            }
        }

        public String[] getNames()
        {
            return names;
        }

        /**
         * First and last sorted labels; for numerical columns the smallest and largest values.
         */
        public String getMinimum()
        {
            return names[0];
        }

        public String getMaximum()
        {
            return names[names.length-1];
        }

        public int[] getCounts()
        {
            return counts;
        }

        /**
         * Shown in the combo box; getName returns the node name used for DiscretizeProcess
         * instead.
         */
        public String toString()
        {
            return name;
        }

        public String getName()
        {
            return nodeName;
        }

        public boolean isNumerical()
        {
            return numerical;
        }

        /**
         * Keeps the number of live boundaries and their first and last entries, and spaces the
         * inner ones evenly between the smallest and largest data value: min 0, max 10 and five
         * boundaries give step 2.5 and inner boundaries 2.5, 5, 7.5.
         */
        public void makeEquiDistant()
        {
            if (liveIntervals == null) return;
            double min = Double.parseDouble(getMinimum());
            double max = Double.parseDouble(getMaximum());
            double step = (max-min)/(liveIntervals.length-1);

            for (int i=1; i<liveIntervals.length-1; i++)
            {
                liveIntervals[i] = min+i*step;
            }

            fireModelChanged(MODEL_CHANGE_DATA);
        }

        /**
         * Aims for about the same number of items per bin: c is the total divided by the bin
         * count, in integer division, and boundary i goes midway between the first value where the
         * running count reaches c*i and the next value. Values 1, 2, 3, 4 with one item each and
         * three boundaries give c = 2 and an inner boundary of 2.5.
         */
        public void makeEqualDistributed()
        {
            if (liveIntervals == null) return;

            int numItems = 0;
            for (int i=0; i<counts.length; i++)
                numItems += counts[i];

            int c = numItems/(liveIntervals.length-1);

            int count = 0;
            int index = 0;
            for (int i=1; i<liveIntervals.length-1; i++)
            {
                while (index < counts.length-1 && count+counts[index] < c*i)
                {
                    count += counts[index]; index ++;
                }

                // Once the scan reaches the last value, the boundary equals the last live
                // boundary, leaving empty bins at the top.
                if (index < counts.length-1)
                {
                    liveIntervals[i] = Double.parseDouble(names[index])+
                            (Double.parseDouble(names[index+1])-Double.parseDouble(names[index]))/2;

                }
                else
                {
                    liveIntervals[i] = liveIntervals[liveIntervals.length-1];
                }
            }

            fireModelChanged(MODEL_CHANGE_DATA);
        }

        /**
         * new Double throws NumberFormatException for a non-numeric label, which finalize catches.
         */
        private Object[] convertToNumerical(
                HashMap original) throws Exception
        {
            HashMap result = new HashMap();
            Set entries = original.entrySet();

            for (Iterator i=entries.iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry)i.next();

                Double key = new Double((String)entry.getKey());
                Integer count = (Integer)entry.getValue();

                if (result.containsKey(key))
                    count = new Integer(count.intValue()+((Integer)(result.get(key))).intValue());

                result.put(key, count);
            }

            return result.entrySet().toArray();
        }

        /**
         * Same merge as convertToNumerical, keyed by the parsed interval; whether two labels merge
         * depends on Interval's equals and hashCode.
         */
        private Object[] convertToInterval(
                HashMap original) throws Exception
        {
            HashMap result = new HashMap();
            Set entries = original.entrySet();

            for (Iterator i=entries.iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry)i.next();

                GarverenGUIUtils.Interval key = GarverenGUIUtils.getInterval((String)entry.getKey());
                Integer count = (Integer)entry.getValue();

                if (result.containsKey(key))
                    count = new Integer(count.intValue()+((Integer)(result.get(key))).intValue());

                result.put(key, count);
            }

            return result.entrySet().toArray();
        }

        public void addModelChangedListener(
                ModelChangedListener l)
        {
            // A listener equal to one already registered is not added again.
            if (!modelChangedListeners.contains(l))
                modelChangedListeners.add(l);
        }

        public void removeModelChangedListener(
                ModelChangedListener l)
        {
            modelChangedListeners.remove(l);
        }

        /**
         * Calls each listener in registration order, on the caller's thread, before returning.
         */
        protected void fireModelChanged(int type){
            for (ListIterator i = modelChangedListeners.listIterator(); i.hasNext();)
            {
                ((ModelChangedListener)i.next()).modelChanged(type);
            }
        }
    }
}
