package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.ClassifierEvaluation.ClassificationMethod.ISequenceClassificationMethod;
import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JSpinner;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

public class DataUtil
{
    /**
     * Moves entries only toward validCount. With true, rows holding data become selected; with
     * false, rows without data are deselected; nothing else changes. It reads selection.length
     * rows, so the array must not be longer than the data set.
     */
    public static void updateColumnDataIsSet(
        DataSet dataSet, 
        long column,
        boolean validCount,
        boolean[] selection
    ) throws ExceptionGarveren 
    {
        for (int i=0; i < selection.length; i++)
        {
            // != binds tighter than ==, so this compares (cell present) with validCount.
            if (dataSet.getDataItem(i, column) != null == validCount)
            {
                selection[i] = validCount;
            }
        }
    }
    
    /**
     * Same rule per sequence, with presence decided by seqHandler. Selection is indexed by
     * position in seqs and must be at least seqs.size() long.
     */
    public static void updateColumnDataIsSet(
        DataSet dataSet,
        long column,
        boolean validCount,
        boolean[] selection,
        List<SequenceDescription> seqs,
        ISequenceClassificationMethod seqHandler
    ) throws ExceptionGarveren 
    {
        // check data existence in range of sequences
        SequenceDescription seqDesc;
        for (int i=0; i < seqs.size(); i++)
        {
            seqDesc = seqs.get(i);
            
            if (seqHandler.targetDataIsSet(seqDesc, dataSet, column) == validCount)
            {
                // indexOf returns the first equal entry, so equal descriptions all write the first
                // slot.
                selection[seqs.indexOf(seqDesc)] = validCount;
            }
        }        
    }
   
    /**
     * Update valid case list for accepted classes
     * 
     * @param dataSet
     * @param column
     * @param targetClasses
     * @param selection
     * @param seqs
     * @throws ExceptionGarveren 
     */
    public static void updateAcceptedClass(
        DataSet dataSet, 
        long column, 
        List<String> targetClasses,
        boolean selection[],
        List<SequenceDescription> seqs
    ) throws ExceptionGarveren
    {
        // Selection is indexed by sequence when seqs is given, otherwise by row. Both asserts run
        // only with assertions enabled.
        assert(seqs == null || (seqs != null && seqs.size() == selection.length));
        assert(seqs != null || (seqs == null && selection.length == dataSet.getNumberOfRows())); 
        
        // update the valid cases for row data ----------------------------
        if(seqs == null)
        {
            for (int i = 0; i < selection.length; i++)  // by case
            {
                // Only selected entries are checked, and they can only be cleared; nothing becomes
                // selected here.
                if (selection[i])
                {
                    // With assertions enabled, a missing label raises AssertionError before the
                    // ExceptionGarveren below can be thrown.
                    assert(dataSet.getDataItem(i, column) != null);
                    if(dataSet.getDataItem(i, column) == null)
                    {
                        throw new ExceptionGarveren("Class Label missing in Cell: (row, col) = (" + i + "," + column + ")");
                    }
                    
                    // The cell text is trimmed but targetClasses entries are not, so they must be
                    // stored without surrounding spaces.
                    if (!targetClasses.contains(dataSet.getDataItem(i, column).trim()))
                    {
                        selection[i] = false; // by case
                    }
                }
            }
        }
        // update the valid cases for sequence data ------------------------
        else
        {
            for (int i = 0; i < selection.length; i++)  // by index of sequence
            {
                if (selection[i])
                {
                    // A sequence's class label is read from its last row.
                    assert(dataSet.getDataItem(seqs.get(i).last, column) != null) 
                        : "data must be set: " +
                                "dataset.dataIsSet(i, column), i="+i+",  " +
                                        "column=" + column;
                    
                    if(dataSet.getDataItem(seqs.get(i).last, column) == null)
                    {
                        throw new ExceptionGarveren("Class Label missing in Cell: (row, col) = (" + seqs.get(i).last + "," + column + ")");
                    }
                    
                    // filter to target classes selected by user
                    if (!targetClasses.contains(dataSet.getDataItem(seqs.get(i).last, column).trim()))
                    {
                        selection[i] = false; // by sequence
                    } 
                }
            }
        }
    }
    
    /**
     * In the Usage Scenario an uncertain data column can hold a missing value or a number.
     * Sequences whose belief is not accepted by the sequence handler are deselected.
     * 
     * @param dataSet
     * @param column
     * @param selection
     * @param missingNumber a negative value needs to provided or it interfers with other column held data.
     * @param lowerBound
     * @param upperBound
     * @param sequences
     * @param seqHandler
     */
    public static void updateColumnNumberIsSet(
        DataSet dataSet, 
        long column, 
        boolean[] selection,
        double missingNumber,
        double lowerBound,
        double upperBound,
        List<SequenceDescription> sequences,
        ISequenceClassificationMethod seqHandler
    ) throws ExceptionGarveren 
    {
        // Checked only when assertions are enabled; otherwise a non-negative missingNumber passes
        // unnoticed.
        assert(missingNumber < 0) : ""
            + "for the rest of the accounting in MultiStateClassifiers\n"
            + " - a negative value for missing is assumed\n"
            + " - as missing and valid can co-exist in a belief column\n"
            + " - negative values will never be counted as best column if the column."
            ;
        
        // When belief values are in a column of Numbers then missing can co-exist with non-missing values        
        double[] dataBelief = dataSet.getNumbers(column, missingNumber);
        
        // check data existance in range of sequences 
        SequenceDescription seqDesc;
        // The column is read once, and the whole array is handed to the handler for every
        // sequence. Entries are only cleared.
        for (int i=0; i < sequences.size(); i++)
        {
            seqDesc = sequences.get(i);
            
            if (!seqHandler.targetBeliefNumberIsSet(seqDesc, dataBelief , column, lowerBound, upperBound, missingNumber))
            {
                selection[sequences.indexOf(seqDesc)] = false;
            }
        }
    }    
    
    /**
     * Only for row data: deselects every case whose number lies outside [lowerBound, upperBound]
     * 
     * @param dataSet
     * @param column
     * @param selection
     * @param missingNumber
     * @param lowerBound
     * @param upperBound
     * 
     * @throws ExceptionGarveren
     */
    public static void updateColumnNumberIsSet(
        DataSet dataSet, 
        long column, 
        boolean[] selection,
        double missingNumber,
        double lowerBound,
        double upperBound        
    ) throws ExceptionGarveren 
    {
        double[] data = dataSet.getNumbers(column, missingNumber);
        
        // identify valid belief data
        for(int i=0; i < data.length; i++)
        {
            // Written with negations so that NaN, which fails every comparison, is deselected.
            // Bounds are inclusive: with [0, 1], the values {0.3, 0.5, 95, 9000} leave {true,
            // true, false, false}. A missing cell counts as missingNumber, so if that value lies
            // inside the bounds the cell stays selected. The loop runs over data.length, so
            // selection must be at least that long.
            if(!(data[i] >= lowerBound) || !(data[i] <= upperBound))
            {
                selection[i] = false;
            }
        }
    }
    
    /**
     * Find classes in data set column
     * 
     * @param dataSet
     * @param column
     * 
     * @throws ExceptionGarveren
     */
    public static HashSet<ClassVariant> extractClassesFromColumn(
        DataSet dataSet,
        long column
    ) throws ExceptionGarveren
    {
        HashSet<ClassVariant> classesInColumn = new HashSet<ClassVariant>();
        
        // --- Identify the classes (or numbers or intervals ) included in the dataSet
        d.timeStart("getDistinctValues");
        // One variant is created per distinct value in the column.
        for (String className : dataSet.getDistinctValues(column))
        {
            classesInColumn.add(new ClassVariant(className));
        }
        d.timeCheck("getDistinctValues");

        return(classesInColumn);        
    }
    
    /**
     * This class handles classifiers with numeric data and numeric ranges (intervals) in classifications.
     * 
     * A string is parsed to one of:
     * - missing (null or empty string)
     * - a number
     * - an interval
     * - a label (anything else)
     */
    public static class ClassVariant implements Comparable<ClassVariant> 
    {
        public static final int MISSING = 0;
        public static final int LABEL = 1;
        public static final int NUMBER = 2;
        public static final int INTERVAL = 3;

        public final int variantType;
        public final String label;
        public final double number;
        public final double[] interval; // 2 elements

        // constructor -----------------------------------------------------------

        /**
         * This constructor provides label, number and interval objects
         * 
         * @param text The text to construct the class variant from
         */
        public ClassVariant(String text) 
        {
            // Null or empty text stays MISSING. A number wins over an interval, because the
            // interval parse is tried only on text that did not parse as a number. Anything else
            // is a LABEL.
            int type= MISSING;
            double num = 0;
            double[] interval = new double[2];

            if(text != null && !text.equals(""))
            {
                type = LABEL;
                try
                {
                    num = DataMatrix.parseNumber(text);
                    type = NUMBER;
                }
                catch(Exception t)
                {
                    // do nothing --  just keep the label (already done)
                }
                try
                {
                    if(type == LABEL && DataMatrix.parseInterval(text, interval))
                    {
                        type = INTERVAL;
                    }
                }
                catch(Exception t)
                {
                    // do nothing --  just keep the label (already done)
                }
            }

            this.variantType = type;
            // Only the field for the detected type is set: label is null unless LABEL, number is 0
            // unless NUMBER, and interval is null unless INTERVAL. Use toString for display.
            this.label = (type == LABEL) ? text: null;
            this.number = (type == NUMBER) ? num: 0;
            this.interval = (type == INTERVAL) ? interval: null;
            if(type == LABEL)
            {
                hash = text.hashCode();
            }
            else if(type == NUMBER)
            {
                hash = Double.valueOf(num == 0 ? 0.0 : num).hashCode();
            }
            else if(type == INTERVAL)
            {
                hash = Arrays.hashCode(interval);
            }
            else
            {
                hash = 0;
            }
        }

        // overwritten methods ---------------------------------------------------

        /**
         * 
         * @see java.lang.Object#toString()
         */
        public String toString() 
        {
            switch(variantType) 
            {
                case LABEL:
                    return label;
                case NUMBER:
                    // Printed through printNumber, so the text need not match the original input.
                    return DataMatrix.printNumber(number);
                case INTERVAL:
                    return DataMatrix.printInterval(interval[0], interval[1], " - ");
                default:
                    return "";
            }
        }

        /**
         * 
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) 
        {
            if(obj == null) 
            {
                // Null matches only a MISSING variant.
                return (variantType == MISSING);
            }
            else if(obj instanceof String) 
            {
                if(variantType == LABEL) 
                {
                    // The label is compared to the raw string exactly, including case.
                    return label.equals((String) obj);
                }
                else
                {
                    // Non-label variants parse the string first. The static type selects the
                    // equals(ClassVariant) overload here.
                    return equals(new ClassVariant((String) obj));
                }
            }
            else if(obj instanceof ClassVariant) 
            {
                return equals((ClassVariant) obj);
            }
            else 
            {
                return false;
            }
        }

        /**
         * obj must not be null. Numbers use ==, so NaN never equals itself and 0.0 equals -0.0.
         * Intervals use Arrays.equals, which compares bit patterns, so there NaN equals NaN and
         * 0.0 differs from -0.0.
         */
        public boolean equals(ClassVariant obj) {
            if(variantType != obj.variantType)
            {
                return false;
            }

            switch(variantType) 
            {
                case MISSING:
                    return true;
                case LABEL:
                    return label.equals(obj.label);
                case NUMBER:
                    return number == obj.number;
                case INTERVAL:
                    return Arrays.equals(interval, obj.interval);
                default:
                    return false;
            }
        }

        public int hashCode() 
        {
            return hash;
        }

        private final int hash;

        public int compareTo(ClassVariant other) 
        {
            if(variantType != other.variantType)
            {
                // Orders MISSING < LABEL < NUMBER < INTERVAL. The subtraction cannot overflow,
                // since types run from 0 to 3.
                return (variantType - other.variantType); 
            }

            switch(variantType) 
            {
                case MISSING:
                  return 0;
                case LABEL:
                  return label.compareTo(other.label);
                case NUMBER:
                  return (number == other.number) ? 0 : ((number < other.number) ? -1 : 1);
                case INTERVAL:
                  // Intervals are ordered by lower end only, so two intervals with the same start
                  // compare as 0 whatever their ends.
                  return (interval[0] == other.interval[0]) ? 0 : ((interval[0] < other.interval[0]) ? -1 : 1);
            }

            // this statement should never be reached.
            return 0;
        }
    }    
    
    public static class DecimalFormatJSpinnerNumberEditor extends JSpinner.NumberEditor 
    {
        public DecimalFormatJSpinnerNumberEditor(JSpinner spinner, DecimalFormat df) 
        {
            super(spinner);

            // DecimalFormat returns a Long for whole numbers such as "3"; the conversion below
            // keeps every spinner value a Double.
            getTextField().setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter(df) 
            {
                public Object stringToValue(String value) throws ParseException 
                {
                    Object newValue = super.stringToValue(value);
                    if (newValue instanceof Double) 
                    {
                        return newValue;
                    } 
                    else if (newValue instanceof Number) 
                    {
                        return new Double(((Number) newValue).doubleValue());
                    } 
                    else {
                        // For a non-Number result the raw text is parsed, which throws
                        // NumberFormatException if it is not a decimal number.
                        return new Double(value);
                    }
                }
            }));
        }
    }    
}
