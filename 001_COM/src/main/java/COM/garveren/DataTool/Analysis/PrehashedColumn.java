/*
 * Turns one column of a DataSet, or an array of row numbers, into per-row plot data for a chart: a
 * type (number, interval or label), a missing flag, a state index, a plot point that for numbers
 * and intervals runs from 0 to 1, and axis labels with their positions. The dataset constructor
 * reads every item once, sorts and dedupes the distinct values, maps rows to state indices,
 * derives bounds and ticks, and only then scales plot points from those bounds. The int-array
 * constructor builds a row-id column with column -1. The copy constructor slices the per-row
 * arrays to an inclusive row range and, for row-id columns, relabels and rescales. forceBounds
 * later overwrites plotPoint, and the getters then return the forced bounds; accessors hand out
 * the internal arrays themselves.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.UI.ErrorHandler;

import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Prehashes and sort numerical values and scale then to plot points from data matrix.
 * 
 */
public class PrehashedColumn implements IPlotColumn,Comparable<IPlotColumn> {
	/**
	 * Tick count for row-id columns; only the row-id constructor computes it, the dataset
	 * constructor leaves it at its default of 0, and the copy constructor inherits it.
	 */
	protected int numberOfLabels;
	/**
	 * True only for row-id columns; the asserts before each int cast of a row label rely on it.
	 */
	private boolean isIntOnly = false;
	/**
	 * Default tick count for numeric dataset columns and the upper limit for row-id columns.
	 */
	public static final int MAX_NO_OF_LABELS = 11;
	public static final int MAX_NO_OF_LABELS_IN_ROW_ID_MODE = 21;

	/**
	 * Exactly one of isNumeric, isInterval and isLabelled holds, which each constructor asserts at
	 * its end through xor.
	 */
	public static final int TYPE_NUMBER = 0;
	public static final int TYPE_INTERVAL = 1;
	public static final int TYPE_LABEL = 2;

	private final DataSet dataset;

	public final int type;
	public String name;
	/**
	 * Index into the dataset; a negative value marks a row-id column, as tested by isRowId.
	 */
	public final /*pointer*/int column;
	public final boolean empty;
	public final int rows;
	public final int values;
	public final int missingValues;
	/**
	 * Per row, true where the dataset item is null; row-id columns never have missing rows.
	 */
	public final boolean[] missing;
	/**
	 * Per-row scaled position; missing rows keep 0.
	 */
	public final double[] plotPoint;
	public final double maxPlotPoint;
	public final double[] axisLabelPosition;
	public final Object[] axisLabels;
	private List<AxisLabel> axisLabelList;
	/**
	 * Per row, the index of its value in sortedDistinctValues (numbers) or distinctValues (labels
	 * and intervals), or -1 when the row is missing.
	 */
	public final /*pointer*/int[] states;
	/*
	 * Number of distinct values either in terms of labels or numbers.
	 */
	public final int numStates;
	/**
	 * Row-id columns start with true, so their points are drawn joined.
	 */
	public boolean connectDots = false;
	/**
	 * Per-row text for label columns, null for missing rows; null for the other types.
	 */
	public final /*pointer*/String[] labels;
	/**
	 * Non-missing numbers in ascending order; in a row-id column this is the same array as
	 * rawValues.
	 */
	public final double[] sortedValues;

	/**
	 * Ascending numbers with duplicates removed; its length is numStates for numeric columns.
	 */
	public final double[] sortedDistinctValues;
	/**
	 * Per-row numbers for numeric columns, null for intervals and labels.
	 */
	public final double[] rawValues;

	/**
	 * Minimum and maximum of the numbers; 0 and 0 for non-numeric columns, 0 and 1 when no value
	 * is present.
	 */
	public double lowestValue, highestValue;
	/**
	 * Parsed endpoints per row of an interval column; rows that are missing or do not parse keep
	 * 0.
	 */
	public final double[] intervalLower, intervalUpper;
	/**
	 * Distinct lower endpoints of present rows in ascending order.
	 */
	public final double[] sortedLower;
	/**
	 * Smallest finite lower endpoint and largest finite upper endpoint; when only one side is
	 * finite both take that value.
	 */
	public final double lowestIntervalValue, highestIntervalValue;
	/**
	 * Set when any present row has an open lower or upper end; each one widens the plotting area
	 * by a tenth of the finite span.
	 */
	public final boolean lowInf, highInf;
	/**
	 * Every distinct endpoint of the distinct intervals, sorted; the interval axis gets one tick
	 * per entry.
	 */
	public final double[] intervals;
	/**
	 * Sorted distinct labels, or interval strings rewritten as low-high from the parsed doubles.
	 */
	public String[] distinctValues;
	/**
	 * Fraction of the axis each row covers, used for intervals and labels; null for numeric
	 * columns.
	 */
	public final double[] plotPointWidth;
	private Color color;
	private int colorIndex;

	private Stroke stroke;
	/** -1 to use the default start, otherwise the first row id. */
	public int customStart = -1;

	@Override
	public int getColumnIndex() { return column; }
	@Override
	public Stroke getStroke(){ return stroke; }
	@Override
	public void setStroke(Stroke stroke) { this.stroke = stroke; };

	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setName(String string) {
		this.name = string;
	}

	@Override
	public boolean isMissing(int row) {
		return missing[row];
	}

	@Override
	public int missingValues() {
		return missingValues;
	}

	@Override
	public boolean isNumeric() {
		return type == TYPE_NUMBER;
	}

	@Override
	public boolean isInterval() {
		return type == TYPE_INTERVAL;
	}

	@Override
	public boolean isLabelled() {
		return type == TYPE_LABEL;
	}
	@Override
	public boolean isEmpty() {
		return empty;
	}

	@Override
	public int values() {
		return values;
	}

	@Override
	public int rows() {
		return rows;
	}
	/**
	 * Numeric columns count sortedDistinctValues, which for a row-id column is rawValues itself
	 * and so equals the row count.
	 */
	@Override
	public int distinctValues() {
		if( isNumeric() ){
			return sortedDistinctValues.length;
		}
		return distinctValues.length;
	}
	@Override
	public Color getColor() {
		return color;
	}
	@Override
	public void setColor(Color aColor) {
		color = aColor;
	}

	/**
	 * Null until forceBounds is called; once set they replace the computed bounds in both getters.
	 */
	private Double forcedLowest, forcedHighest;
	@Override
	public double getLowestValue() {
		if( null == forcedLowest ) {
			return lowestValue;
		}
		return forcedLowest;
	}
	@Override
	public double getHighestValue() {
		if( null == forcedHighest ) {
			return highestValue;
		}
		return forcedHighest;
	}

	@Override
	public double getPlotPoint(int row){ return plotPoint[row]; }
	@Override
	public double getRawValue(int row){ return rawValues[row]; }

	/** This is usefull to plot interval plots as boxes rather than points. */
	@Override
	public double getPlotPointWidth(int row){ return plotPointWidth[row]; }

	@Override
	public void setConnectDots(boolean dodotz) { this.connectDots = dodotz;}

	@Override
	public boolean doConnectDots() { return connectDots; }

	@Override
	public boolean isRowId() {return column < 0;}

	/**
	 * @return a copy of this column with data limitated to
	 * <code>seq.first, seq.last</code> range.
	 */
	@Override
	public IPlotColumn getSequenceProjection(SequenceDescription seq) throws ExceptionGarveren {
		// The sequence bounds are cast to int and passed as an inclusive row range.
		return new PrehashedColumn(this, (int)seq.first, (int) seq.last);
	}
	@Override
	public double getMaxPlotPoint() {
		return maxPlotPoint;
	}
	@Override
	public double[] getAxisLabelPositions() {
		return axisLabelPosition;
	}
	@Override
	public Object[] getAxisLabels() {
		return axisLabels;
	}

	/**
	 * True exactly when one argument is true: the first true sets result, and any later true
	 * returns false at once, so (true, false, true) gives false and no arguments give false.
	 */
	public static boolean xor(boolean...bools){
		boolean result = false;
		for( boolean aBool : bools ) {
			if(result /*last value*/ && aBool /*current value*/){
				return false;
			}
			result ^= aBool;
		}
		return result;
	}
	/**
	 * Returns true for an empty array, false at the first value with a fractional part.
	 */
	static boolean dataIsInt(double[] data){
		for( double aDouble: data) {
			if( ! dataIsInt(aDouble) ){
				return false;
			}
		}
		return true;
	}
	/**
	 * NaN and the infinities give NaN under % 1, which differs from 0, so they count as not whole.
	 */
	static boolean dataIsInt(double single){
		return ! ( 0 != (single % 1) );
	}

	/**
	 * The pair starts at 0 and 0, so the result always spans zero: one column ranging 5 to 9
	 * yields {0, 9}. Null entries are skipped.
	 */
	static double[] getGlobalMinMaxPair___TODO(List<PrehashedColumn> columnz) {
		assert null != columnz;
		double tempMinMax[] = new double[2];
		for( PrehashedColumn aCol : columnz ) {
			if( null == aCol ) {
				continue;
			}
			tempMinMax[0] = Math.min(tempMinMax[0], aCol.lowestValue);
			tempMinMax[1] = Math.max(tempMinMax[1], aCol.highestValue);
		}
		return tempMinMax;
	}


	/**
	 * Copies length elements from offset into a new array; a null source gives null, and a range
	 * past the source end makes System.arraycopy throw IndexOutOfBoundsException.
	 */
	public static double[] arrCpy(double[] in, final int offset, final int length){
		if( null == in ){
			return null;
		}
		double[] out = new double[length];
		System.arraycopy(in, offset, out, 0, length);
		return out;
	}
	public static Object[] arrCpy(Object[] in, final int offset, final int length){
		if( null == in ){
			return null;
		}
		Object[] out = new Object[length];
		System.arraycopy(in, offset, out, 0, length);
		return out;
	}
	public static boolean[] arrCpy(boolean[] in, final int offset, final int length){
		if( null == in ){
			return null;
		}
		boolean[] out = new boolean[length];
		System.arraycopy(in, offset, out, 0, length);
		return out;
	}
	public static int[] arrCpy(int[] in, final int offset, final int length){
		if( null == in ){
			return null;
		}
		int[] out = new int[length];
		System.arraycopy(in, offset, out, 0, length);
		return out;
	}	
	public static String[] arrCpy(String[] in, final int offset, final int length){
		if( null == in ){
			return null;
		}
		String[] out = new String[length];
		assert length <= in.length;
		assert length <= out.length;
		System.arraycopy(in, offset, out, 0, length);
		return out;
	}
	/**
	 * Return a view of <code>dad</code> whith <code>min</code> as lower bound & <code>max</code> as higher bound.
	 * @param dad <code>PrehashedColumn</code> to get data from.
	 * @param min lower bound to get data from <code>dad</code>.
	 * @param max higher bound. It must hold <code>max >= min</code>.
	 * @throws ExceptionGarveren when <code>max &lt; min</code>.
	 */
	public PrehashedColumn(final PrehashedColumn dad, final int min, final int max) throws ExceptionGarveren {
		// Rows min and max are both included, so min equal to max is accepted and yields one row.
		if( max < min ) {
			throw new ExceptionGarveren("cannot scale Column: max > min, max=" + max + ", min=" + min);
		}
		// Inclusive row count: min 10 and max 19 give 10 rows.
		final int difference = max - min + 1;

		this.numberOfLabels = dad.numberOfLabels;
		this.isIntOnly = dad.isIntOnly;

		this.dataset = dad.dataset;
		this.type = dad.type;
		this.name = dad.name;
		this.column = dad.column;
		this.empty = dad.empty;
		rows = difference;
		this.values = dad.values;
		this.missingValues = dad.missingValues;

		// Per-row arrays are sliced so that row 0 of the view is row min of the parent; values and
		// missingValues still describe the whole parent.
		this.missing = arrCpy(dad.missing, min, difference);
		this.states = arrCpy(dad.states, min, difference);
		this.numStates = dad.numStates;
		this.connectDots = dad.connectDots;

		this.labels = arrCpy(dad.labels, min, difference);
		// Assigned by reference, so the sorted arrays and intervals are the parent's own arrays,
		// not copies.
		this.sortedValues = dad.sortedValues;// <- Does not make sense in data
												// scaled view
		this.sortedDistinctValues = dad.sortedDistinctValues; // <- Does not make
															// sense in data
															// scaled view
		this.lowestValue = dad.lowestValue;
		this.highestValue = dad.highestValue;

		this.intervalLower = arrCpy(dad.intervalLower, min, difference);

		this.intervalUpper = arrCpy(dad.intervalUpper, min, difference);

		this.sortedLower = dad.sortedLower;
		this.lowestIntervalValue = dad.lowestIntervalValue;
		this.highestIntervalValue = dad.highestIntervalValue;

		this.lowInf = dad.lowInf;
		this.highInf = dad.highInf;

		this.intervals = dad.intervals;

		this.customStart = dad.customStart;
		assert dad != null : dad;

		// Distinct values are copied whole, since they do not depend on the row range.
		if (dad.distinctValues != null) {
			assert dad.distinctValues != null : dad.distinctValues;
			distinctValues = arrCpy(dad.distinctValues, 0, dad.distinctValues.length);
		}
		

		this.plotPointWidth = arrCpy(dad.plotPointWidth, min, difference);
		this.color = dad.color;
		this.colorIndex = dad.colorIndex;
		
		this.rawValues = arrCpy(dad.rawValues, min, difference);

		// Relativeity to col-view data scale does not make sense?
		this.plotPoint =  arrCpy(dad.plotPoint, min, difference);
		this.maxPlotPoint = dad.maxPlotPoint;// Probably <= 1, but not always
												// since uncentered plot
		this.axisLabelPosition = arrCpy(dad.axisLabelPosition, 0, dad.axisLabelPosition.length);
		this.axisLabels = arrCpy(dad.axisLabels, 0, dad.axisLabels.length);
		this.axisLabelList = dad.axisLabelList;

		//Y scale is 0-rows if is a rows view
		if( isRowId() ){
			//Prepare labels with new offset (customStart)
			{
				// Labels run from 0 to the view's row count, or from customStart to customStart
				// plus rows when a custom start is set.
				lowestValue = 0;
				highestValue = rows;

				if(-1 != customStart){
					lowestValue = customStart; // isRowId() == true
					highestValue += customStart;
				}
				// First pass writes descending labels from highestValue down to 0; with 10 rows
				// and 6 ticks that is 10, 8, 6, 4, 2, 0. The second pass reads these values back
				// as positions, so this pass must come first.
				final int numLabels = axisLabelList.size();
				for( int i = 0 ; i< numLabels ; ++i ) {
					assert isIntOnly: "Row count is int";
					final Integer newLabel =
							(int) (
							//difference within 0 <-> rows*width
							( highestValue ) * ((double)(numLabels-1-i)/(numLabels-1))
							);
					axisLabels[i] = newLabel;
				}

				// Second pass shifts the labels by lowestValue: with customStart 100 and 10 rows
				// the first pass gives 110, 88, ... 0, positions 1, 0.8, ... 0, and the final
				// labels 110, 108, ... 100.
				axisLabelList = new ArrayList<AxisLabel>();
				for( int i = 0 ; i< numLabels ; ++i ) {
					assert isIntOnly: "Row count is int";
					final Integer newLabel =
							(int) (
							//difference within 0 <-> rows*width
							( highestValue - lowestValue ) * ((double)(numLabels-1-i)/(numLabels-1))
									+ lowestValue
							);

					// Position is the first-pass label divided by highestValue, taken before
					// axisLabels[i] is overwritten on the next line.
					final double pos = /*0<->1*/ ((Integer)axisLabels[i]).intValue() /*0<->difference=rows*width*/ / highestValue;
					axisLabels[i] = newLabel;
					axisLabelPosition[i] = pos;
					axisLabelList.add(new AxisLabel(Integer.toString(newLabel),pos));
				}
			}
			
			//Rescale plot points
			lowestValue = 0;
			highestValue = rows;
			double plotPointSpan = highestValue > lowestValue ? highestValue - lowestValue : 1;
			double atomicPlotPoint;
			double newMaxPlotPoint = 0;
			// For a row-id column the number case applies: a view of rows 20 to 29 of a column
			// whose raw values equal row numbers gives (20 + j - 20) / 10, so 0 to 0.9.
			for (int j = 0; j < rows; j++) {
				if (!missing[j]) {
					atomicPlotPoint = 0;
					switch (type){
					// Same widened-area scaling as in the dataset constructor, applied to the
					// sliced endpoints.
					case TYPE_INTERVAL:
						double area_low = lowestIntervalValue;
						double area_high = highestIntervalValue;
						if (lowInf) {
							area_low -= (highestIntervalValue - lowestIntervalValue) * 0.1;
						}
						if (highInf) {
							area_high += (highestIntervalValue - lowestIntervalValue) * 0.1;
						}
						double intervalLow = intervalLower[j];
						double intervalHigh = intervalUpper[j];
						if ((intervalLow == -AnalysisPanel.INFINITY) || (intervalLow == Double.NEGATIVE_INFINITY)) {
							intervalLow = area_low;
						}
						if ((intervalHigh == AnalysisPanel.INFINITY) || (intervalHigh == Double.POSITIVE_INFINITY)) {
							intervalHigh = area_high;
						}
						double intervalLength = intervalHigh - intervalLow;
						atomicPlotPoint = (intervalLow - area_low) / (area_high - area_low);
						plotPointWidth[j] = intervalLength / (area_high - area_low);

						break;
					case TYPE_LABEL:
						// The label's index among the sorted distinct values gives its position;
						// the first label stays at 0.
						plotPointWidth[j] = 1D / distinctValues.length;
						String theLabel = labels[j];
						for (int i = 0; i < distinctValues.length; ++i) {
							if (distinctValues[i].equals(theLabel)) {
								if (i == 0) {
									break;
								}
								atomicPlotPoint = (double) i / distinctValues.length;
								break;
							}
						}
						break;
					// Subtracting min makes the first row of the view start at 0.
					case TYPE_NUMBER:
						atomicPlotPoint = (rawValues[j] - min - lowestValue)
								/ plotPointSpan;
						break;
					}
					plotPoint[j] = atomicPlotPoint;
					if( atomicPlotPoint > newMaxPlotPoint ) {
						newMaxPlotPoint = atomicPlotPoint;
					}
				}
			}
		}

		// Guards the single-type invariant for the copied type.
		assert PrehashedColumn.xor(  isNumeric(),  isLabelled(), isInterval() );
	}

	/**
	 * Create a new column containing the plot-view (0-1) raw-vw (row-min)
	 * column values.
	 */
	public PrehashedColumn(final int rawVal[], final String name) throws ExceptionGarveren {

		// Each row is present and its value is copied to a double; type is number and the column
		// index -1 marks a row id.
		d.Mem.summarize();
		d.timeStart("Column_" + name + " (row id)");
		rows = rawVal.length;
		dataset = null;

		d.timeStart("Column_" + name);

		column = -1;

		type = TYPE_NUMBER;
		this.name = name;
		empty = false;
		connectDots = true;

		d.timeStart("distinct");
		distinctValues = null;
		intervals = null;
		d.timeCheck("distinct");

		d.log("before allocating arrays");
		d.Mem.summarize();
		missing = new boolean[rows];
		d.log("missing allocated:");
		d.Mem.summarize();
		plotPoint = new double[rows];
		d.log("plotPoint allocated:");
		d.Mem.summarize();

		this.isIntOnly = true;
		// Up to 11 ticks; 12 to 21 rows have fewer than two rows per tick and drop to 5 ticks,
		// while 22 rows keep 11 and 5 rows give 5.
		numberOfLabels = Math.min(MAX_NO_OF_LABELS, rows);
		if( rows > MAX_NO_OF_LABELS ) {
			//Halve the label count when there are fewer than two rows per label
			if( (rows / numberOfLabels) < 2 ) {
				numberOfLabels /= 2;
			}
		}
		this.axisLabelList = new ArrayList<AxisLabel>();
		axisLabels = new Object[numberOfLabels];
		axisLabelPosition = new double[axisLabels.length];

		states = new int[rows];

		labels = null;
		intervalLower = null;
		intervalUpper = null;
		plotPointWidth = null;
		rawValues = new double[rows];

		d.log("rawValues allocated:");
		d.Mem.summarize();

		double[] pair = new double[2];

		for (int i = 0; i < rows; i++) {
			rawValues[i] = rawVal[i];
			missing[i] = false;
		}

		missingValues = 0;
		values = rows - missingValues;

		sortedLower = null;
		lowestIntervalValue = highestIntervalValue = 0;
		lowInf = highInf = false;

		// Unsorted & unsorted is same--> saves a bit of mem

		sortedValues = rawValues;

		// Bounds come from the row count, not from the values in rawVal: 101 rows give 0 to 100
		// and ticks 100, 90, ... 0 at positions 1.0, 0.9, ... 0.
		if (values > 0) {
			// Shares rawValues, so numStates equals the row count.
			sortedDistinctValues = rawValues;
			double minValue = 0,maxVal = rows-1;
			lowestValue = minValue;
			highestValue =  maxVal;

			int labelCount = numberOfLabels;
			for (int i = 0; i <  labelCount; i++) {
				assert isIntOnly: "Row count is int";
				int newLabel =	(int)
						(
						( highestValue - lowestValue ) * ((double)(labelCount - 1 - i)/(labelCount-1))
								+ lowestValue
						);
				axisLabels[i] = newLabel;
				final double pos =  /*0<->1*/(((Integer)axisLabels[i]).intValue()) /*0<->difference=rows*width*/ / highestValue;
				axisLabelPosition[i] = pos;
				axisLabelList.add(new AxisLabel(Integer.toString(newLabel), pos));
			}
		} else {
			lowestValue = 0;
			highestValue = 1;

			sortedDistinctValues = new double[0];
		}

		numStates = sortedDistinctValues.length;

		// A span of 1.0 replaces a zero span, as with a single row, so the division stays defined.
		double difference = (lowestValue < highestValue) ? (highestValue - lowestValue) : 1.0;
		double atomicPlotPoint;
		double maxVal = 0;
		for (int i = 0; i < rows; i++) {
			atomicPlotPoint = 0;
			atomicPlotPoint = (rawValues[i] - lowestValue) / difference;
			plotPoint[i] = atomicPlotPoint;
			if (atomicPlotPoint > maxVal) {
				maxVal = atomicPlotPoint;
			}
		}

		// Keeps maxPlotPoint positive when every point is 0.
		if (maxVal > 0) {
			maxPlotPoint = maxVal;
		} else { // sometimes the column contains only one
					// absolute value, which is zero
			maxPlotPoint = 1;
		}

		d.timeCheck("Column_" + name);
		d.timeCheck("Column_" + name + " (row id)");
		d.Mem.summarize();
		assert PrehashedColumn.xor(  isNumeric(),  isLabelled(), isInterval() );
	}

	/**
	 * Uses the default tick count for numeric columns.
	 */
	public PrehashedColumn(final DataSet matrix, final int column)throws ExceptionGarveren{
		this(matrix, column /*pointer*/, MAX_NO_OF_LABELS);
	}

	public PrehashedColumn(final DataSet matrix, final /*pointer*/int column, final int NoOfLabels)
			throws ExceptionGarveren {
		// Classifies the column, collects and sorts its distinct values, reads each row into
		// per-type arrays, derives bounds and ticks, and finally scales plot points from those
		// bounds.
		d.timeStart("Column_" + column);
		d.Mem.summarize();

		this.dataset = matrix;
		this.column = column;

		// Number is checked before interval, so a column satisfying both tests is treated as
		// numeric.
		if (dataset.columnDataAreNumbers(this.column)) {
			type = TYPE_NUMBER;
		} else if (dataset.columnDataAreIntervals(this.column)) {
			type = TYPE_INTERVAL;
		} else {
			type = TYPE_LABEL;
		}

		name = dataset.getColumnName(this.column);
		empty = dataset.columnIsEmpty(this.column);

		d.timeStart("distinct");
		// distinct values
		if (type == TYPE_INTERVAL) {
			d.log("interval");
			// A string that parses to 1 and 5 is rewritten as "1.0-5.0" by double-to-string
			// concatenation; strings that do not parse are reported and kept unchanged.
			distinctValues = dataset.getDistinctValues(this.column);
			double[] values = new double[2];
			for (int i = 0; i < distinctValues.length; i++) {
				if (DataMatrix.parseInterval(distinctValues[i], values)) {
					distinctValues[i] = values[0] + "-" + values[1];
				} else {
					ErrorHandler.error(new Exception("Not an interval! " + distinctValues[i]));
				}
			}
			// sort in place and count the entries
			{
				// After rewriting, different raw spellings can collapse to the same string, so the
				// sorted array is counted and then deduped in a second pass.
				String[] dvc = distinctValues;
				Arrays.sort(dvc);
				int len = 0;
				String val = null;
				for (String anObject : dvc) {
					if ((val == null) || !val.equals(anObject)) {
						val = anObject;
						len += 1;

					} else {
						val = anObject;
					}
				}
				if (len != distinctValues.length) {
					distinctValues = new String[len];
					int t = 0;
					val = null;
					for (String aString : dvc) {
						if ((val == null) || !val.equals(aString)) {
							val = aString;
							distinctValues[t++] = aString;
						} else {
							val = aString;
						}
					}
				} else {
					distinctValues = dvc;
				}
			}

			// unique interval endpoints
			double[] tmp = new double[distinctValues.length * 2];
			// Collects each endpoint once by linear search; exists means not yet seen. "0.0-5.0"
			// and "5.0-10.0" give intervals {0, 5, 10}.
			int n = 0;
			for (int i = 0; i < distinctValues.length; i++) {
				if (DataMatrix.parseInterval(distinctValues[i], values)) {
					for (int j = 0; j < 2; j++) {
						double v = j == 0 ? values[0] : values[1];
						boolean exists = true;
						for (int k = 0; k < n; k++) {
							if (v == tmp[k]) {
								exists = false;
								break;
							}
						}
						if (exists) {
							tmp[n++] = v;
						}
					}
				}
			}
			intervals = new double[n];
			for (int i = 0; i < n; i++) {
				intervals[i] = tmp[i];
			}
			Arrays.sort(intervals);

		} else if (type == TYPE_LABEL) {
			d.log("labelled");
			String[] values = dataset.getDistinctValues(this.column);
			// Sorting is by string, so "10" comes before "9"; the sorted position becomes each
			// label's state and plot position.
			Arrays.sort(values);
			distinctValues = values;
			intervals = null;
		} else {
			distinctValues = null;
			intervals = null;
		}
		d.timeCheck("distinct");

		// Row count is narrowed from the dataset's count to int.
		rows = (int) dataset.getNumberOfRows();

		d.log("before allocating missing & plotPoints etc.");
		d.Mem.summarize();
		missing = new boolean[rows];
		d.log("after missing");
		d.Mem.summarize();
		plotPoint = new double[rows];
		d.log("after plotPoint");
		d.Mem.summarize();

		// Interval columns get one tick per endpoint, label columns one per distinct label,
		// numeric columns NoOfLabels ticks.
		if (type == TYPE_INTERVAL) {
			axisLabels = new Object[intervals.length];
			axisLabelPosition = new double[axisLabels.length];
		} else if (type == TYPE_LABEL) {
			axisLabels = new Object[distinctValues.length];
			axisLabelPosition = new double[axisLabels.length];
		} else {
			axisLabels = new Object[NoOfLabels];
			axisLabelPosition = new double[axisLabels.length];
		}
		this.axisLabelList = new ArrayList<AxisLabel>();

		states = new int[rows];

		d.log("before allocating rawValues etc.");
		d.Mem.summarize();

		// Only the arrays for this column's type are allocated; the others stay null.
		labels 	= type == TYPE_LABEL ? new String[rows] : null;
		
		rawValues 		= 	type == TYPE_NUMBER ? this.dataset.getNumbers(this.column, 0.0) : null;
		
		intervalLower 		=	type == TYPE_INTERVAL ? new double[rows] : null;
		
		intervalUpper 	= 	type == TYPE_INTERVAL ? new double[rows] : null;
		
		plotPointWidth 	= 
				 type == TYPE_INTERVAL || type == TYPE_LABEL ? new double[rows] : null
				 ;
		d.log("after allocating");
		d.Mem.summarize();

		double[] bounds = new double[2];
		int missCount = 0;
		// Maps each distinct string to its index so each row's state is one hash lookup; numeric
		// states are found later by a scan.
		Map<Object, Integer> transl_labelToID = new HashMap<Object, Integer>(); //Optim textStorage
		if( TYPE_NUMBER != type ) {
			for (int i = 0; i < distinctValues.length; ++i) {
				transl_labelToID.put(this.distinctValues[i], i);
			}
		}
		for (int i = 0; i < rows; i++) {
			boolean missingDad = false;
			// A null dataset item is the only sign of a missing row.
			if( null == dataset.getDataItem(i, this.column) ) {
				missingDad = true;
				missCount++;
			}
			missing[i] = missingDad;

			switch (type) {
			case TYPE_LABEL:{
				String label = dataset.getDataItem(i, this.column);
				labels[i] = ! missingDad ? label : null;

				if( missingDad  ) {
					states[i] = -1;
					break;
				}

				// Every present label must appear in the distinct values, or unboxing the null map
				// result throws NullPointerException.
				states[i] = transl_labelToID.get(label);
			};break;
			case TYPE_NUMBER:
			break;
			case TYPE_INTERVAL:
				String interval = dataset.getDataItem(i, this.column);
				// continue skips the rest of this row, leaving its endpoints at 0.
				if (missingDad) {
					states[i] = -1;
					continue;
				}

				if (DataMatrix.parseInterval(interval, bounds)) {
					intervalLower[i] = bounds[0];
					intervalUpper[i] = bounds[1];
					String normalized = bounds[0] + "-" + bounds[1];
					// The key is built with the same low-high concatenation as the distinct
					// values, so the lookup matches the normalized string.
					states[i] = transl_labelToID.get(normalized);
				}
				break;
			default:
				break;
			}
		}

		d.log("after extract arrays of information");

		missingValues = missCount;
		values = rows - missingValues;

		if (type == TYPE_LABEL) {
			// A single label is centred at 0.5; otherwise ticks are spaced evenly, so 3 labels sit
			// at 0, 0.5 and 1.
			if (axisLabels.length == 1) {
				axisLabelPosition[0] = 0.5;
				axisLabels[0] = distinctValues[0];
				axisLabelList.add(new AxisLabel(distinctValues[0].toString(), 0.5));
			} else {
				int l = axisLabels.length;
				for (int i = 0; i < l; i++) {
					axisLabels[i] = distinctValues[i];
					if (i == 0) {
						axisLabelPosition[i] = 0;
						axisLabelList.add(new AxisLabel(String.valueOf(distinctValues[i]),0));
					} else {
						axisLabelPosition[i] = (double) i / (double) (l - 1);
						axisLabelList.add(new AxisLabel(String.valueOf(distinctValues[i]),axisLabelPosition[i]));
					}
				}
			}
		}
		if (type == TYPE_INTERVAL) {
			// Gathers lower endpoints of present rows, notes open ends, and tracks the finite
			// extremes that set the interval bounds.
			if (values > 0) {
				double[] lwr = new double[values];
				int dex = 0;
				boolean liInf = false;
				boolean hiInf = false;
				boolean lowOK = false;
				boolean hiOK = false;
				double minLimit = Double.POSITIVE_INFINITY;
				double maxLimit = Double.NEGATIVE_INFINITY;
				for (int i = 0; i < rows; i++) {
					if (!missing[i]) {
						lwr[dex++] = intervalLower[i];
						if (!liInf && (intervalLower[i] == -AnalysisPanel.INFINITY || intervalLower[i] == Double.NEGATIVE_INFINITY)) {
							liInf = true;
						}
						if (!hiInf && (intervalUpper[i] == AnalysisPanel.INFINITY || intervalUpper[i] == Double.POSITIVE_INFINITY)) {
							hiInf = true;
						}
						if ((intervalLower[i] != -AnalysisPanel.INFINITY) && (intervalLower[i] != Double.NEGATIVE_INFINITY)) {
							if (intervalLower[i] < minLimit) {
								minLimit = intervalLower[i];
								lowOK = true;
							}
						}
						if ((intervalUpper[i] != AnalysisPanel.INFINITY) && (intervalUpper[i] != Double.POSITIVE_INFINITY)) {
							if (intervalUpper[i] > maxLimit) {
								maxLimit = intervalUpper[i];
								hiOK = true;
							}
						}
					}
				}
				lowInf = liInf;
				highInf = hiInf;
				// Only lower ends finite at 2 and 7 give bounds 2 to 2; no finite end at all gives
				// 0 to 1.
				if (lowOK && hiOK) {
					lowestIntervalValue = minLimit;
					highestIntervalValue = maxLimit;
				} else if (lowOK) {
					lowestIntervalValue = minLimit;
					highestIntervalValue = minLimit;
				} else if (hiOK) {
					lowestIntervalValue = maxLimit;
					highestIntervalValue = maxLimit;
				} else {
					lowestIntervalValue = 0;
					highestIntervalValue = 1;
				}
				// On the sorted copy a larger value marks a new distinct entry, so one pass counts
				// them and a second fills sortedLower.
				Arrays.sort(lwr);
				int n = 1;
				double t = lwr[0];
				for (int i = 1; i < values; i++) {
					if (t < lwr[i]) {
						n += 1;
						t = lwr[i];
					}
				}
				sortedLower = new double[n];
				t = lwr[0];
				sortedLower[0] = lwr[0];
				int q = 1;
				for (int i = 1; i < values; i++) {
					if (t < lwr[i]) {
						t = lwr[i];
						sortedLower[q++] = t;
					}
				}

				// Area is widened by a tenth of the finite span on each open side; tick i takes
				// the i-th sorted endpoint.
				int n_ticks = axisLabels.length;
				int l = n_ticks;
				double m = highestIntervalValue;
				double q1 = lowestIntervalValue;
				if (lowInf) {
					q1 -= (highestIntervalValue - lowestIntervalValue) * 0.1;
				}
				if (highInf) {
					m += (highestIntervalValue - lowestIntervalValue) * 0.1;
				}
				double difference = m - q1;
				for (int i = 0; i < n_ticks; i++) {
					double iVal = intervals[i];
					axisLabels[i] = new Double(iVal);
					// Positions are offset from the widened lower bound and divided by the widened
					// span: bounds 0..10 with lowInf give a span of 11, so a tick at 5 sits at
					// 6/11. The first and last ticks are pinned to 0 and 1 below.
					axisLabelPosition[i] = (iVal - q1) / difference;

					String ll;

					// Endpoints equal to either infinity marker print as inf or -inf.
					if( isPositiveInf(iVal) ){
						ll = "inf";
					} else if(isNegativeInf(iVal)){
						ll = "-inf";
					} else {
						ll = String.valueOf(axisLabels[i]);
					}
					double pos = 0;
					if (i == 0) {
						pos = 0;
					} else if (i == n_ticks - 1) {
						pos = 1;
					} else {
						pos = axisLabelPosition[i];
					}
					axisLabelList.add(new AxisLabel(ll, pos));
				}
				// The array ends are pinned after the loop and their label values replaced by the
				// infinity marker or the finite bound.
				axisLabelPosition[0] = 0;
				axisLabelPosition[l - 1] = 1;
				if (lowInf) {
					axisLabels[0] = new Double(-AnalysisPanel.INFINITY);
				} else {
					axisLabels[0] = new Double(lowestIntervalValue);
				}
				if (highInf) {
					axisLabels[l - 1] = new Double(AnalysisPanel.INFINITY);
				} else {
					axisLabels[l - 1] = new Double(highestIntervalValue);
				}
			} else {
				// With no present rows the bounds default to 0 and 1.
				sortedLower = new double[0];
				highestIntervalValue = 1;
				lowestIntervalValue = 0;
				lowInf = false;
				highInf = false;
			}
		} else {
			sortedLower = null;
			highestIntervalValue = lowestIntervalValue = 0;
			lowInf = highInf = false;
		}

		if (type == TYPE_NUMBER) {
			// Non-missing numbers are compacted, sorted, and then deduped into
			// sortedDistinctValues by count-then-fill passes.
			sortedValues = new double[values];
			if (values > 0) {
				int dex = 0;
				for (int i = 0; i < rows; i++) {
					if (!missing[i]) {
						sortedValues[dex++] = rawValues[i];
					}
				}
				Arrays.sort(sortedValues);

				int n = 1;
				double t = sortedValues[0];
				for (int i = 0; i < sortedValues.length; i++) {
					if (t != sortedValues[i]) {
						n += 1;
					}
					t = sortedValues[i];
				}
				sortedDistinctValues = new double[n];
				t = sortedValues[0];
				sortedDistinctValues[0] = sortedValues[0];
				int q = 1;
				for (int i = 0; i < sortedValues.length; i++) {
					if (t != sortedValues[i]) {
						sortedDistinctValues[q++] = sortedValues[i];
					}
					t = sortedValues[i];
				}

				// The flags stay false only when no comparison succeeds, as when every value is
				// NaN, which then falls back to 0 and 1.
				boolean minOK = false;
				boolean maxOK = false;
				double min = Double.POSITIVE_INFINITY;
				double max = Double.NEGATIVE_INFINITY;
				for (double aValue: sortedValues) {
					if (aValue < min) {
						min = aValue;
						minOK = true;
					}
					if (aValue > max) {
						max = aValue;
						maxOK = true;
					}
				}
				if (minOK && maxOK) {
					lowestValue = min;
					highestValue = max;
				} else if (minOK) {
					lowestValue = min;
					highestValue = min;
				} else if (maxOK) {
					lowestValue = max;
					highestValue = max;
				} else {
					lowestValue = 0;
					highestValue = 1;
				}

				// Ticks run downward: values 2 to 10 with 5 ticks give 10 at 1.0, 8 at 0.75, down
				// to 2 at 0.
				int l = axisLabels.length;
				for (int i = 0; i < l; i++) {
					axisLabels[i] = new Double(((highestValue - lowestValue)
							* ((double) (l - 1 - i) / (double) (l - 1)) + lowestValue));
					axisLabelPosition[i] = (double) (l - 1 - i) / (double) (l - 1);
					axisLabelList.add(new AxisLabel(String.valueOf(axisLabels[i]),axisLabelPosition[i]));
				}

				// Each state is found by a linear scan of the distinct values; a NaN value matches
				// nothing and keeps -1.
				for (int i = 0; i < rows; i++) {
					if (!missing[i]) {
						states[i] = -1;
						for (int j = 0; j < sortedDistinctValues.length; j++) {
							if (rawValues[i] == sortedDistinctValues[j]) {
								states[i] = j;
								break;
							}
						}
					} else {
						states[i] = -1;
					}
				}

			} else {
				// No present values: bounds 0 to 1 and no distinct values.
				lowestValue = 0;
				highestValue = 1;

				sortedDistinctValues = new double[0];
			}
		} else {// Not numeric.
			sortedValues =  null;
			sortedDistinctValues = null;
			lowestValue = highestValue = 0;
		}

		// Numeric columns count distinct numbers; the others count distinct strings.
		if (type == TYPE_NUMBER) {
			numStates = sortedDistinctValues.length;
		} else {
			numStates = distinctValues.length;
		}

		// Scale each present row to a plot point between 0 and 1.
		d.log("before compute plot points");
		{
			// Numbers use (value - lowest) / span, so range 2 to 10 puts 6 at 0.5; an equal lowest
			// and highest uses a span of 1.
			double difference = (lowestValue < highestValue) ? (highestValue - lowestValue) : 1.0;
			double atomicPlotPoint;
			double maxVal = 0;

			for (int i = 0; i < rows; i++) {
				if (!missing[i]) {
					atomicPlotPoint = 0;
					switch (type) {
					case TYPE_NUMBER:
						atomicPlotPoint = (rawValues[i] - lowestValue) / difference;
						break;
					case TYPE_INTERVAL:
						// Bounds 0 to 10 with an open low end give area -1 to 10; interval (-inf,
						// 5] starts at -1, so its point is 0 and width 6/11.
						double area_low = lowestIntervalValue;
						double area_high = highestIntervalValue;
						if (lowInf) {
							area_low -= (highestIntervalValue - lowestIntervalValue) * 0.1;
						}
						if (highInf) {
							area_high += (highestIntervalValue - lowestIntervalValue) * 0.1;
						}
						double intervalLow = intervalLower[i];
						double intervalHigh = intervalUpper[i];
						if ((intervalLow == -AnalysisPanel.INFINITY) || (intervalLow == Double.NEGATIVE_INFINITY)) {
							intervalLow = area_low;
						}
						if ((intervalHigh == AnalysisPanel.INFINITY) || (intervalHigh == Double.POSITIVE_INFINITY)) {
							intervalHigh = area_high;
						}
						double intervalLength = intervalHigh - intervalLow;
						atomicPlotPoint = (intervalLow - area_low) / (area_high - area_low);
						 plotPointWidth[i] = intervalLength / (area_high - area_low);

						break;
					case TYPE_LABEL:
						// Each label takes an equal share: with 4 labels, index 2 sits at 0.5 with
						// width 0.25, and index 0 stays at 0.
						plotPointWidth[i] = 1.0 / (double) distinctValues.length;

						String theLabel = labels[i];
						if( 0 != transl_labelToID.get(theLabel) ) {
							atomicPlotPoint = (double) transl_labelToID.get(theLabel) / (double) distinctValues.length;
						}
						break;
					}
					plotPoint[i] = atomicPlotPoint;
					if (atomicPlotPoint > maxVal) {
						maxVal = atomicPlotPoint;
					}
				}
			}

			if (maxVal > 0) { /* only zeroes if column only contains zeros */
				maxPlotPoint = maxVal;
			} else {
				maxPlotPoint = 1;
			}

			d.timeCheck("Column_" + column);
			d.log("Column_" + dataset.getColumnName(column));
			d.Mem.summarize();

		}

		assert PrehashedColumn.xor(  isNumeric(),  isLabelled(), isInterval() );
	}

	@Override
	public int compareTo(IPlotColumn arg0) {
		// Orders columns by name only.
		return name.compareTo(arg0.getName());
	}

	/**
	 * Both {@link AnalysisPanel#INFINITY} and {@link Double#POSITIVE_INFINITY} count as positive infinity.
	 */
	private static boolean isPositiveInf(double infinity) {
		// Comparison is by exact value.
		return infinity == AnalysisPanel.INFINITY || infinity == Double.POSITIVE_INFINITY;
	}

	private static boolean isNegativeInf(double infinity) {
		  // Negates the value so negative infinity reuses the positive check.
		  return isPositiveInf(-infinity);
	}

	@Override
	public String toString() {
		// Prefix marks the type: n for number, i for interval, t for label.
		String rez = "";
		switch (type) {
		case PrehashedColumn.TYPE_NUMBER:
			rez += "(n) ";
			break;
		case PrehashedColumn.TYPE_INTERVAL:
			rez += "(i) ";
			break;
		case PrehashedColumn.TYPE_LABEL:
			rez += "(t) ";
			break;
		}
		return rez + name;
	}

	@Override
	public int hashCode(){
		// Built from the same three fields that equals compares, so equal columns hash alike.
		return type + name.hashCode() + column;
	}
	@Override
	public boolean equals(Object other) {
		if ( this == other ) return true;
		if( null == other ) return false;
		if( ! (other instanceof PrehashedColumn) ) return false;
		PrehashedColumn dudez = (PrehashedColumn)other;
		// Two columns are equal when name, column index and type match, whatever their data.
		return name.equals(dudez.name) && column == dudez.column && type == dudez.type;
	}

	@Override
	public void forceBounds(double lowestValue, double highestValue) {
		// Equal bounds are rejected because their difference is the divisor below.
		if( lowestValue == highestValue ) {
			throw new RuntimeException("Forced Lowest value bound must be " +
					"different from highest value bound to avoid division by zero.");
		}
		this.forcedLowest = lowestValue;
		this.forcedHighest = highestValue;

		// Every row, missing ones included, is rescaled from rawValues, so only numeric columns,
		// whose rawValues is not null, can be forced; bounds 0 to 100 put 25 at 0.25, and values
		// outside the bounds go below 0 or above 1.
		for( int i=0; i<rawValues.length; ++i ) {
			this.plotPoint[i] = (rawValues[i]-this. forcedLowest) / (forcedHighest - forcedLowest);
		}
	}
}
