/*
 * Declares what the plot needs from one column: its name, type flags, per-row plot points, widths
 * and raw values, missing-value counts, value bounds that can be forced, colour, stroke and
 * dot-connecting settings, axis label positions and labels, and a projection onto one sequence.
 * Columns are Comparable to each other.
 */
package COM.garveren.DataTool.Analysis;

import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.ExceptionGarveren;

import java.awt.Color;
import java.awt.Stroke;

public interface IPlotColumn extends Comparable<IPlotColumn> {

	String getName();

	public void setName(String name);
	
	boolean isMissing(int row);
	
	int missingValues();
	
	int getColumnIndex();
	
	boolean isNumeric();
	
	boolean isInterval();
	
	Stroke getStroke();
	
	void setStroke(Stroke st);
	
	boolean isLabelled();
	
	boolean isEmpty();

	int values();
	
	int rows();
	
	int distinctValues();

	Color getColor();
	
	void setColor(Color color);
	
	double getLowestValue();
	
	double getHighestValue();
	
	void forceBounds(double min, double max);
	
	double getPlotPoint(int row);
	
	double getRawValue(int row);
	
	double getPlotPointWidth(int row);
	
	void setConnectDots(boolean connect);
	
	boolean doConnectDots();
	
	boolean isRowId();
	
	IPlotColumn getSequenceProjection(SequenceDescription desc) throws ExceptionGarveren;
	
	double getMaxPlotPoint();
	
	double[] getAxisLabelPositions();
	
	Object[] getAxisLabels();
}
