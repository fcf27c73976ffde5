package COM.garveren.WEBSERVICE;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.Expression;
import COM.garveren.HAPI.FunctionNode;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;
import COM.garveren.HAPI.ParseListener;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;

// Static helpers that call model, table and data set operations reflectively,
// wrap failures, and check which API features are available.
final class WebService
{
    /**
     * Fallback results for the wrapper methods' catch paths. They are never actually returned,
     * because the exception handler always throws first.
     */
    private static final Double DOUBLE_ZERO;
    private static final Number NUMBER_ZERO;

    /**
     * A handle may be null, as latestAPIFeaturesAvailable checks for. Invoking a null handle
     * throws NullPointerException inside the wrapper's try block, so the caller gets an
     * ExceptionUsage instead of a crash.
     */
    private static final GarverenMethod _setNumberOfStates;
    private static final GarverenMethod _IntervalDCNode_setStateValue;
    private static final GarverenMethod _NumberedDDNode_setStateValue;
    private static final GarverenMethod _IntervalDDNode_setStateValue;
    private static final GarverenMethod _NumberedDFNode_setStateValue;
    private static final GarverenMethod _IntervalDFNode_setStateValue;
    private static final GarverenMethod _setExpression;
    private static final GarverenMethod _setExpression2;
    private static final GarverenMethod _setNumberOfSamplesPerInterval;
    private static final GarverenMethod _getCovariance;
    private static final GarverenMethod _computeProbabilityOfInterval;
    private static final GarverenMethod _getData;
    private static final GarverenMethod _table_getDataItem;
    private static final GarverenMethod _getMean;
    private static final GarverenMethod _getPredictedMean;
    private static final GarverenMethod _getVariance;
    private static final GarverenMethod _getPredictedVariance;
    private static final GarverenMethod _getPredictedValue;
    private static final GarverenMethod _setData;
    private static final GarverenMethod _table_setDataItem;
    private static final GarverenMethod _getStateLabel;
    private static final GarverenMethod _setStateLabel;
    private static final GarverenMethod _getBelief;
    private static final GarverenMethod _getPredictedBelief;
    private static final GarverenMethod _getExpectedUtility;
    private static final GarverenMethod _selectState;
    private static final GarverenMethod _getExpression;
    private static final GarverenMethod _getExplanation;
    private static final GarverenMethod _getExplanationScore;
    private static final GarverenMethod _getNumberOfExplanations;
    private static final GarverenMethod _computeExplanationData;
    private static final GarverenMethod _computeExplanationData2;
    private static final GarverenMethod _addCases;
    private static final GarverenMethod _applyDiscretization;
    private static final GarverenMethod _columnIsEmpty;
    private static final GarverenMethod _countData;
    private static final GarverenMethod _deleteColumn;
    private static final GarverenMethod _deleteRow;
    private static final GarverenMethod _discretizeColumn;
    private static final GarverenMethod _findRow;
    private static final GarverenMethod _getColumnName;
    private static final GarverenMethod _dataset_getDataItem;
    private static final GarverenMethod _getDistinctValues;
    private static final GarverenMethod _getNumberOfColumns;
    private static final GarverenMethod _getNumberOfRows;
    private static final GarverenMethod _getNumbers;
    private static final GarverenMethod _moveColumn;
    private static final GarverenMethod _moveRow;
    private static final GarverenMethod _newColumn;
    private static final GarverenMethod _newRow;
    private static final GarverenMethod _replaceValues;
    private static final GarverenMethod _setColumnName;
    private static final GarverenMethod _dataset_setDataItem;
    private static final GarverenMethod _sortRows;
    private static final GarverenMethod _columnDataAreIntervals;
    private static final GarverenMethod _columnDataAreNumbers;
    private static final GarverenMethod _cc_getUserData;
    private static final GarverenMethod _table_getUserData;
    private static final GarverenMethod _model_getUserData;
    private static final GarverenMethod _jt_getUserData;
    private static final GarverenMethod _clique_getUserData;

    /**
     * Each node class has its own setStateValue handle. The overload is picked by the argument's
     * static type, so the caller must pass the node as its specific class for the matching handle
     * to be used.
     */
    private static final void setStateValue(IntervalDCNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _IntervalDCNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateValue(NumberedDDNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _NumberedDDNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateValue(IntervalDDNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _IntervalDDNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateValue(NumberedDFNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _NumberedDFNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateValue(IntervalDFNode n, Number state, Double value) throws ExceptionGarveren
    {
        try
        {
            _IntervalDFNode_setStateValue.invoke(n, state, value);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setNumberOfStates(DiscreteNode n, Number states) throws ExceptionGarveren
    {
        try
        {
            _setNumberOfStates.invoke(n, states);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    /**
     * This overload takes the expression as text plus a ParseListener. The overload below takes an
     * already built Expression and uses a separate handle.
     */
    private static final void setExpression(COM.garveren.HAPI.Model m, Number index, String expression, ParseListener pl) throws ExceptionGarveren
    {
        try
        {
            _setExpression.invoke(m, index, expression, pl);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setExpression(COM.garveren.HAPI.Model m, Number index, Expression expression) throws ExceptionGarveren
    {
        try
        {
            _setExpression2.invoke(m, index, expression);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setNumberOfSamplesPerInterval(COM.garveren.HAPI.Model m, Number count) throws ExceptionGarveren
    {
        try
        {
            _setNumberOfSamplesPerInterval.invoke(m, count);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Double getCovariance(COM.garveren.HAPI.Table t, Number i, ContinuousChanceNode n1, ContinuousChanceNode n2) throws ExceptionGarveren
    {
        try
        {
            // The cast sits inside the try, so a result of an unexpected type raises a
            // ClassCastException that is also reported as an ExceptionUsage rather than escaping
            // unchecked.
            return (Double)_getCovariance.invoke(t, i, n1, n2);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            // Never reached, because handleReflectionException always throws. The return only lets
            // the method compile; the same holds for every fallback value returned after that call
            // in this class.
            return DOUBLE_ZERO;
        }
    }

    private static final Double computeProbabilityOfInterval(COM.garveren.HAPI.Table t, Double x, Double y) throws ExceptionGarveren
    {
        try
        {
            return (Double)_computeProbabilityOfInterval.invoke(t, x, y);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }


    /**
     * The caller owns the data array. Whether it is large enough for start and count is left to
     * the invoked operation; an out-of-range request surfaces as its exception.
     */
    private static final void getData(COM.garveren.HAPI.Table t, double[] data, Number start, Integer count) throws ExceptionGarveren
    {
        try
        {
            _getData.invoke(t, data, start, count);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    /**
     * Table variant, returning a Double. The DataSet overload of the same name takes row and
     * column and returns a String, and each uses its own handle.
     */
    private static final Double getDataItem(COM.garveren.HAPI.Table t, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Double)_table_getDataItem.invoke(t, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getMean(COM.garveren.HAPI.Table t, Number i, ContinuousChanceNode c) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getMean.invoke(t, i, c);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getPredictedMean(ContinuousChanceNode c, Number time) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getPredictedMean.invoke(c, time);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getVariance(COM.garveren.HAPI.Table t, Number i, ContinuousChanceNode c) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getVariance.invoke(t, i, c);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getPredictedVariance(ContinuousChanceNode c, Number time) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getPredictedVariance.invoke(c, time);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getPredictedValue(FunctionNode f, Number time) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getPredictedValue.invoke(f, time);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    /**
     * Counterpart of getData, with the same argument order and the same sizing rule for the array.
     */
    private static final void setData(COM.garveren.HAPI.Table t, double[] data, Number start, Integer count) throws ExceptionGarveren
    {
        try
        {
            _setData.invoke(t, data, start, count);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setDataItem(COM.garveren.HAPI.Table t, Number i, Double v) throws ExceptionGarveren
    {
        try
        {
            _table_setDataItem.invoke(t, i, v);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setStateLabel(DiscreteNode n, Number i, String l) throws ExceptionGarveren
    {
        try
        {
            _setStateLabel.invoke(n, i, l);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final String getStateLabel(DiscreteNode n, Number i) throws ExceptionGarveren
    {
        try
        {
            return (String)_getStateLabel.invoke(n, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            // Unreachable, like every fallback here. A null label can only come from the invoked
            // operation itself.
            return null;
        }
    }

    /**
     * Same handle as getStateLabel, but the index is a primitive int, so it cannot be null. A null
     * Number index in getStateLabel fails at invocation time instead.
     */
    private static final String getStateLabelPrimitive(DiscreteNode n, int i) throws ExceptionGarveren
    {
        try
        {
            return (String)_getStateLabel.invoke(n, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final Double getBelief(DiscreteNode n, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getBelief.invoke(n, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getPredictedBelief(DiscreteNode n, Number i, Number time) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getPredictedBelief.invoke(n, i, time);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final Double getExpectedUtility(DiscreteNode n, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getExpectedUtility.invoke(n, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    private static final void selectState(DiscreteNode n, Number s) throws ExceptionGarveren
    {
        try
        {
            _selectState.invoke(n, s);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Expression getExpression(COM.garveren.HAPI.Model m, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Expression)_getExpression.invoke(m, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final NodeList getExplanation(COM.garveren.HAPI.Domain d, Number i) throws ExceptionGarveren
    {
        try
        {
            return (NodeList)_getExplanation.invoke(d, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final Double getExplanationScore(COM.garveren.HAPI.Domain d, Number i) throws ExceptionGarveren
    {
        try
        {
            return (Double)_getExplanationScore.invoke(d, i);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return DOUBLE_ZERO;
        }
    }

    /**
     * The count comes back as a Number of whatever boxed type the invoked method returns. Callers
     * should read it through the Number interface rather than casting to a specific wrapper.
     */
    private static final Number getNumberOfExplanations(COM.garveren.HAPI.Domain d) throws ExceptionGarveren
    {
        try
        {
            return (Number)_getNumberOfExplanations.invoke(d);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final void computeExplanationData(DiscreteNode n, Number x, DiscreteNode Y, Number y, Number maxSubsetSize) throws ExceptionGarveren
    {
        try
        {
            _computeExplanationData.invoke(n, x, Y, y, maxSubsetSize);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    /**
     * Same operation as computeExplanationData but without the second node and its state. It has
     * its own handle, so either one can be absent independently.
     */
    private static final void computeExplanationData2(DiscreteNode n, Number x, Number maxSubsetSize) throws ExceptionGarveren
    {
        try
        {
            _computeExplanationData2.invoke(n, x, maxSubsetSize);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    /**
     * Start and count select the rows of the data set to add as cases. Checking that they are in
     * range is left to the invoked operation.
     */
    private static final void addCases(COM.garveren.HAPI.Domain d, COM.garveren.HAPI.DataSet data, Number start, Number count) throws ExceptionGarveren
    {
        try
        {
            _addCases.invoke(d, data, start, count);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void applyDiscretization(COM.garveren.HAPI.DataSet d, Number column, double[] points) throws ExceptionGarveren
    {
        try
        {
            _applyDiscretization.invoke(d, column, points);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Boolean columnIsEmpty(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (Boolean)_columnIsEmpty.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return Boolean.FALSE;
        }
    }

    private static final Number countData(COM.garveren.HAPI.DataSet d, Number column, String data) throws ExceptionGarveren
    {
        try
        {
            return (Number)_countData.invoke(d, column, data);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final void deleteColumn(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            _deleteColumn.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void deleteRow(COM.garveren.HAPI.DataSet d, Number row) throws ExceptionGarveren
    {
        try
        {
            _deleteRow.invoke(d, row);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    /**
     * The returned points array is what applyDiscretization takes for the same column.
     */
    private static final double[] discretizeColumn(COM.garveren.HAPI.DataSet d, Number column, Number numberOfIntervals) throws ExceptionGarveren
    {
        try
        {
            return (double[])_discretizeColumn.invoke(d, column, numberOfIntervals);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final Number findRow(COM.garveren.HAPI.DataSet d, Number startRow, Number column, String data) throws ExceptionGarveren
    {
        try
        {
            return (Number)_findRow.invoke(d, startRow, column, data);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final String getColumnName(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (String)_getColumnName.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final String getDataItem(COM.garveren.HAPI.DataSet d, Number row, Number column) throws ExceptionGarveren
    {
        try
        {
            return (String)_dataset_getDataItem.invoke(d, row, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final String[] getDistinctValues(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (String[])_getDistinctValues.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final Number getNumberOfColumns(COM.garveren.HAPI.DataSet d) throws ExceptionGarveren
    {
        try
        {
            return (Number)_getNumberOfColumns.invoke(d);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final Number getNumberOfRows(COM.garveren.HAPI.DataSet d) throws ExceptionGarveren
    {
        try
        {
            return (Number)_getNumberOfRows.invoke(d);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    /**
     * The result comes from the invoked method, and missingValue is passed through as it is. A
     * failure never yields this null, because the handler throws first.
     */
    private static final double[] getNumbers(COM.garveren.HAPI.DataSet d, Number column, Double missingValue) throws ExceptionGarveren
    {
        try
        {
            return (double[])_getNumbers.invoke(d, column, missingValue);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return null;
        }
    }

    private static final void moveColumn(COM.garveren.HAPI.DataSet d, Number column, Number newColumn) throws ExceptionGarveren
    {
        try
        {
            _moveColumn.invoke(d, column, newColumn);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void moveRow(COM.garveren.HAPI.DataSet d, Number row, Number newRow) throws ExceptionGarveren
    {
        try
        {
            _moveRow.invoke(d, row, newRow);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Number newColumn(COM.garveren.HAPI.DataSet d, String name) throws ExceptionGarveren
    {
        try
        {
            return (Number)_newColumn.invoke(d, name);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final Number newRow(COM.garveren.HAPI.DataSet d) throws ExceptionGarveren
    {
        try
        {
            return (Number)_newRow.invoke(d);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return NUMBER_ZERO;
        }
    }

    private static final void replaceValues(COM.garveren.HAPI.DataSet d, Number column, String value, String newValue) throws ExceptionGarveren
    {
        try
        {
            _replaceValues.invoke(d, column, value, newValue);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setColumnName(COM.garveren.HAPI.DataSet d, Number column, String name) throws ExceptionGarveren
    {
        try
        {
            _setColumnName.invoke(d, column, name);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void setDataItem(COM.garveren.HAPI.DataSet d, Number row, Number column, String data) throws ExceptionGarveren
    {
        try
        {
            _dataset_setDataItem.invoke(d, row, column, data);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final void sortRows(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            _sortRows.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
        }
    }

    private static final Boolean columnDataAreIntervals(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (Boolean)_columnDataAreIntervals.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return Boolean.FALSE;
        }
    }

    private static final Boolean columnDataAreNumbers(COM.garveren.HAPI.DataSet d, Number column) throws ExceptionGarveren
    {
        try
        {
            return (Boolean)_columnDataAreNumbers.invoke(d, column);
        }
        catch (Exception ex)
        {
            handleReflectionException(ex);
            return Boolean.FALSE;
        }
    }

    /**
     * True only when all five user-data handles are non-null. One missing handle is enough to
     * report the newer features as unavailable.
     */
    private static final boolean latestAPIFeaturesAvailable()
    {
        if ((_cc_getUserData == null) ||
            (_table_getUserData == null) ||
            (_model_getUserData == null) ||
            (_jt_getUserData == null) ||
            (_clique_getUserData == null))
            return false;
        return true;
    }

    /**
     * Always ends by throwing, so every caller's catch block falls into this and never reaches the
     * fallback return after it. An ExceptionGarveren raised inside the invoked operation is passed on
     * unchanged, so callers see the same exception a direct call would give.
     */
    private static final void handleReflectionException(Exception ex) throws ExceptionGarveren
    {
        // get the direct reason for the problem
        if (ex instanceof InvocationTargetException)
        {
            // Reflection wraps whatever the target threw in InvocationTargetException. Only an
            // ExceptionGarveren cause is unwrapped; any other cause falls through and is reported as
            // an ExceptionUsage.
            Throwable t = ex.getCause();
            if (t instanceof ExceptionGarveren)
                throw (ExceptionGarveren)t;
        }
        // This covers everything else caught by the wrappers: a missing handle
        // (NullPointerException), a failed result cast, access or argument errors. The trace is
        // printed before the usage exception replaces it.
        ex.printStackTrace();
        throw new ExceptionUsage("WebService reflection related: " + ex.getMessage());
    }

    /**
     * Returns null when no host list is given, so callers can tell "no list" apart from a list
     * that is present. A non-null input always gives a non-null set.
     */
    private static final HashSet<String> prepareAllowedHosts(String hosts)
    {
        if (hosts == null) return null;
        HashSet<String> hostSet = new HashSet<String>();
        // Entries are not trimmed, so "a, b" stores " b" with its leading space. Duplicates
        // collapse into one entry, and String.split drops trailing empty entries, so "a,b," gives
        // just a and b.
        for (String h : hosts.split(","))
            hostSet.add(h);
        return hostSet;
    }

}
