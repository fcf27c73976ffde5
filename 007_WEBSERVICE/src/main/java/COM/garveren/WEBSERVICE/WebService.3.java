package COM.garveren.WEBSERVICE;
import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.IntervalDFNode;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import COM.garveren.HAPI.NumberedDFNode;

/**
 * Static-only bridge to HAPI methods called through GarverenMethod handles. Every wrapper catches any
 * Exception, whether from the call or from the cast of its result, and passes it to
 * handleReflectionException. Only if that returns normally does the wrapper yield its fallback.
 * Because the catch also covers ExceptionGarveren, the declared ExceptionGarveren can only leave a
 * wrapper through handleReflectionException.
 */
final class WebService {
	/**
	 * Fallback for Double-returning wrappers. A failure that handleReflectionException lets
	 * through looks the same as a real 0.0 result.
	 */
	private static final Double DOUBLE_ZERO;

	/**
	 * Fallback for counts, sizes and indices. Zero is also a legal answer for many of them, so
	 * callers cannot tell a failed call from a true zero.
	 */
	private static final Number NUMBER_ZERO;

	/**
	 * Fallback used only by getStateIndexFromLabel.
	 */
	private static final Number NUMBER_MINUS_ONE;

	/* Reflective handles to HAPI methods; each wrapper below falls back to a default value on failure. */
	private static final GarverenMethod _saveCases;
	private static final GarverenMethod _getNumberOfStates;
	private static final GarverenMethod _NumberedDCNode_getStateIndex;
	private static final GarverenMethod _IntervalDCNode_getStateIndex;
	private static final GarverenMethod _NumberedDDNode_getStateIndex;
	private static final GarverenMethod _IntervalDDNode_getStateIndex;
	private static final GarverenMethod _NumberedDFNode_getStateIndex;
	private static final GarverenMethod _IntervalDFNode_getStateIndex;
	private static final GarverenMethod _NumberedDCNode_getStateValue;
	private static final GarverenMethod _IntervalDCNode_getStateValue;
	private static final GarverenMethod _NumberedDDNode_getStateValue;
	private static final GarverenMethod _IntervalDDNode_getStateValue;
	private static final GarverenMethod _NumberedDFNode_getStateValue;
	private static final GarverenMethod _IntervalDFNode_getStateValue;
	private static final GarverenMethod _NumberedDCNode_setStateValue;
	private static final GarverenMethod _Table_getSize;
	private static final GarverenMethod _Model_getSize;
	private static final GarverenMethod _getNumberOfSamplesPerInterval;
	private static final GarverenMethod _getCGSize;
	private static final GarverenMethod _getTotalCGSize;
	private static final GarverenMethod _computeSensitivityData;
	private static final GarverenMethod _getMAPConfiguration;
	private static final GarverenMethod _getMaxNumberOfEMIterations;
	private static final GarverenMethod _getMaxNumberOfSeparators;
	private static final GarverenMethod _getNumberOfCases;
	private static final GarverenMethod _getNumberOfMAPConfigurations;
	private static final GarverenMethod _getProbabilityOfMAPConfiguration;
	private static final GarverenMethod _createDBNDomain;
	private static final GarverenMethod _computeDBNPredictions;
	private static final GarverenMethod _getDBNWindowOffset;
	private static final GarverenMethod _moveDBNWindow;
	private static final GarverenMethod _enterCase;
	private static final GarverenMethod _newCase;
	private static final GarverenMethod _getCaseCount;
	private static final GarverenMethod _setCaseCount;
	private static final GarverenMethod _setMaxNumberOfEMIterations;
	private static final GarverenMethod _setMaxNumberOfSeparators;
	private static final GarverenMethod _setNumberOfCases;
	private static final GarverenMethod _contNode_caseIsSet;
	private static final GarverenMethod _discNode_caseIsSet;
	private static final GarverenMethod _getAlpha;
	private static final GarverenMethod _getBeta;
	private static final GarverenMethod _getCaseValue;
	private static final GarverenMethod _getGamma;
	private static final GarverenMethod _setAlpha;
	private static final GarverenMethod _setBeta;
	private static final GarverenMethod _setCaseValue;
	private static final GarverenMethod _setGamma;
	private static final GarverenMethod _contNode_unsetCase;
	private static final GarverenMethod _discNode_unsetCase;
	private static final GarverenMethod _discChanceNode_computeSensitivityData;
	private static final GarverenMethod _enterFinding;
	private static final GarverenMethod _getCaseState;
	private static final GarverenMethod _getEnteredFinding;
	private static final GarverenMethod _getPropagatedFinding;
	private static final GarverenMethod _getSampledState;
	private static final GarverenMethod _getSensitivityConstants;
	private static final GarverenMethod _getSensitivityConstantsByOutput;
	private static final GarverenMethod _setCaseState;
	private static final GarverenMethod _discNode_getStateIndex;

	/* DiscreteNode methods. */
	private static final Number getNumberOfStates(final DiscreteNode n) throws ExceptionGarveren {
		// On failure this yields NUMBER_ZERO, so a caller looping up to this count does no
		// iterations.
		try {
				return (Number) _getNumberOfStates.invoke(n);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* NumberedDCNode methods. */
	private static final Number getStateIndex(final NumberedDCNode n, final Double value) throws ExceptionGarveren {
		// The six getStateIndex overloads differ only in the static node type, which selects the
		// handle. Java picks the overload at compile time, so the argument must be declared as the
		// specific node type to reach them.
		try {
				return (Number) _NumberedDCNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* IntervalDCNode methods. */
	private static final Number getStateIndex(final IntervalDCNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _IntervalDCNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* NumberedDDNode methods. */
	private static final Number getStateIndex(final NumberedDDNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _NumberedDDNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* IntervalDDNode methods. */
	private static final Number getStateIndex(final IntervalDDNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _IntervalDDNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* NumberedDFNode methods. */
	private static final Number getStateIndex(final NumberedDFNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _NumberedDFNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* IntervalDFNode methods. */
	private static final Number getStateIndex(final IntervalDFNode n, final Double value) throws ExceptionGarveren {
		try {
				return (Number) _IntervalDFNode_getStateIndex.invoke(n, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* Table methods. */
	private static final Number getSize(final COM.garveren.HAPI.Table t) throws ExceptionGarveren {
		try {
				// Shares _Table_getSize with getSizePrimitive; this form keeps the boxed Number.
				return (Number) _Table_getSize.invoke(t);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	protected static final int getSizePrimitive(final COM.garveren.HAPI.Table t) throws ExceptionGarveren {
		try {
				// intValue() narrows whatever Number the handle returns, so a size that does not
				// fit in int is not preserved. A null result makes intValue() throw
				// NullPointerException inside the try, which is handled like any failed call; the
				// fallback is the primitive 0.
				return ((Number) _Table_getSize.invoke(t)).intValue();

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return 0;
	}
	/* Model methods. */
	private static final Number getSize(final COM.garveren.HAPI.Model m) throws ExceptionGarveren {
		try {
				return (Number) _Model_getSize.invoke(m);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	protected static final int getSizePrimitive(final COM.garveren.HAPI.Model m) throws ExceptionGarveren {
		try {
				// Same narrowing and null handling as the Table form of getSizePrimitive.
				return ((Number) _Model_getSize.invoke(m)).intValue();

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return 0;
	}

	private static final Number getNumberOfSamplesPerInterval(final COM.garveren.HAPI.Model m) throws ExceptionGarveren {
		try {
				return (Number) _getNumberOfSamplesPerInterval.invoke(m);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* Table methods. */
	private static final Number getCGSize(final COM.garveren.HAPI.Table t) throws ExceptionGarveren {
		try {
				return (Number) _getCGSize.invoke(t);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* JunctionTree methods. */
	private static final Number getTotalCGSize(final COM.garveren.HAPI.JunctionTree jt) throws ExceptionGarveren {
		try {
				return (Number) _getTotalCGSize.invoke(jt);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	/* Domain methods. */
	private static final void saveCases(final COM.garveren.HAPI.Domain domain, final String path, final NodeList nodes, final int[] cases, final Boolean caseCounts, final String separator, final String missingData) throws ExceptionGarveren {
		try {
				// With no return value, a failed save shows up for callers only through
				// handleReflectionException.
				_saveCases.invoke(domain, path, nodes, cases, caseCounts, separator, missingData);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void computeSensitivityData(final COM.garveren.HAPI.Domain domain, final NodeList nodes, final int[] states) throws ExceptionGarveren {
		try {
				// Domain overload; the DiscreteChanceNode overload below is chosen instead when
				// the first argument has that type.
				_computeSensitivityData.invoke(domain, nodes, states);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final int[] getMAPConfiguration(final COM.garveren.HAPI.Domain domain, final Number index) throws ExceptionGarveren {
		try {
				// Falls back to null, not an empty array, so callers must null-check before
				// indexing.
				return (int[]) _getMAPConfiguration.invoke(domain, index);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return null;
	}

	private static final Number getMaxNumberOfEMIterations(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				return (Number) _getMaxNumberOfEMIterations.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Number getMaxNumberOfSeparators(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				return (Number) _getMaxNumberOfSeparators.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Number getNumberOfCases(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				return (Number) _getNumberOfCases.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Number getNumberOfMAPConfigurations(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				return (Number) _getNumberOfMAPConfigurations.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Double getProbabilityOfMAPConfiguration(final COM.garveren.HAPI.Domain domain, final Number index) throws ExceptionGarveren {
		try {
				// The 0.0 fallback is also a valid probability, so it does not signal failure.
				return (Double) _getProbabilityOfMAPConfiguration.invoke(domain, index);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final COM.garveren.HAPI.Domain createDBNDomain(final COM.garveren.HAPI.Class cls, final Number numberOfSlices) throws ExceptionGarveren {
		try {
				// Yields null if the call fails and handleReflectionException returns, so the
				// caller must check before using the Domain.
				return (COM.garveren.HAPI.Domain) _createDBNDomain.invoke(cls, numberOfSlices);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return null;
	}

	private static final void computeDBNPredictions(final COM.garveren.HAPI.Domain domain, final Number numberOfTimePoints) throws ExceptionGarveren {
		try {
				_computeDBNPredictions.invoke(domain, numberOfTimePoints);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final Number getDBNWindowOffset(final COM.garveren.HAPI.Domain domain) throws ExceptionGarveren {
		try {
				return (Number) _getDBNWindowOffset.invoke(domain);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final void moveDBNWindow(final COM.garveren.HAPI.Domain domain, final Number delta) throws ExceptionGarveren {
		try {
				_moveDBNWindow.invoke(domain, delta);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void enterCase(final COM.garveren.HAPI.Domain domain, final Number index) throws ExceptionGarveren {
		try {
				_enterCase.invoke(domain, index);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final Number newCase(final COM.garveren.HAPI.Domain d) throws ExceptionGarveren {
		try {
				// The NUMBER_ZERO fallback can be mistaken for a real case index.
				return (Number) _newCase.invoke(d);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Double getCaseCount(final COM.garveren.HAPI.Domain d, final Number c) throws ExceptionGarveren {
		try {
				// A failed lookup reads as a count of 0.0.
				return (Double) _getCaseCount.invoke(d, c);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final void setCaseCount(final COM.garveren.HAPI.Domain d, final Number c, final Double count) throws ExceptionGarveren {
		try {
				_setCaseCount.invoke(d, c, count);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setMaxNumberOfEMIterations(final COM.garveren.HAPI.Domain d, final Number m) throws ExceptionGarveren {
		try {
				_setMaxNumberOfEMIterations.invoke(d, m);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setMaxNumberOfSeparators(final COM.garveren.HAPI.Domain d, final Number m) throws ExceptionGarveren {
		try {
				_setMaxNumberOfSeparators.invoke(d, m);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setNumberOfCases(final COM.garveren.HAPI.Domain d, final Number size) throws ExceptionGarveren {
		try {
				_setNumberOfCases.invoke(d, size);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final Boolean caseIsSet(final ContinuousChanceNode c, final Number caseindex) throws ExceptionGarveren {
		try {
				// The Boolean.FALSE fallback makes a failed query read as "no case value set".
				return (Boolean) _contNode_caseIsSet.invoke(c, caseindex);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return Boolean.FALSE;
	}

	private static final Boolean caseIsSet(final DiscreteNode n, final Number caseindex) throws ExceptionGarveren {
		try {
				// Same fallback as the ContinuousChanceNode form: a failure reads as "not set".
				return (Boolean) _discNode_caseIsSet.invoke(n, caseindex);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return Boolean.FALSE;
	}

	private static final Double getAlpha(final ContinuousChanceNode c, final Number i) throws ExceptionGarveren {
		try {
				return (Double) _getAlpha.invoke(c, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Double getBeta(final ContinuousChanceNode c, final ContinuousChanceNode parent, final Number i) throws ExceptionGarveren {
		try {
				return (Double) _getBeta.invoke(c, parent, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Double getCaseValue(final ContinuousChanceNode c, final Number i) throws ExceptionGarveren {
		try {
				return (Double) _getCaseValue.invoke(c, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Double getGamma(final ContinuousChanceNode c, final Number i) throws ExceptionGarveren {
		try {
				return (Double) _getGamma.invoke(c, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final void setAlpha(final ContinuousChanceNode c, final Double alpha, final Number i) throws ExceptionGarveren {
		try {
				_setAlpha.invoke(c, alpha, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setBeta(final ContinuousChanceNode c, final Double beta, final ContinuousChanceNode p, final Number i) throws ExceptionGarveren {
		try {
				_setBeta.invoke(c, beta, p, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setCaseValue(final ContinuousChanceNode c, final Number i, final Double value) throws ExceptionGarveren {
		try {
				_setCaseValue.invoke(c, i, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void setGamma(final ContinuousChanceNode c, final Double gamma, final Number i) throws ExceptionGarveren {
		try {
				_setGamma.invoke(c, gamma, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void unsetCase(final ContinuousChanceNode c, final Number i) throws ExceptionGarveren {
		try {
				_contNode_unsetCase.invoke(c, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final void unsetCase(final DiscreteNode n, final Number i) throws ExceptionGarveren {
		try {
				_discNode_unsetCase.invoke(n, i);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	/* DiscreteChanceNode methods. */
	private static final void computeSensitivityData(final DiscreteChanceNode n, final Number state) throws ExceptionGarveren {
		try {
				_discChanceNode_computeSensitivityData.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	/* DiscreteNode methods. */
	private static final void enterFinding(final DiscreteNode n, final Number state, final Double finding) throws ExceptionGarveren {
		try {
				_enterFinding.invoke(n, state, finding);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final Number getCaseState(final DiscreteNode n, final Number c) throws ExceptionGarveren {
		try {
				// The NUMBER_ZERO fallback can be mistaken for a real state index.
				return (Number) _getCaseState.invoke(n, c);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final Double getEnteredFinding(final DiscreteNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _getEnteredFinding.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Double getEnteredFindingPrimitive(final DiscreteNode n, final int state) throws ExceptionGarveren {
		try {
				// The int state is autoboxed to Integer before reaching the shared
				// _getEnteredFinding handle, so this and getEnteredFinding call the same method.
				return (Double) _getEnteredFinding.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Double getPropagatedFinding(final DiscreteNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _getPropagatedFinding.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	private static final Number getSampledState(final DiscreteNode n) throws ExceptionGarveren {
		try {
				// As with getCaseState, the NUMBER_ZERO fallback can be mistaken for a real state.
				return (Number) _getSampledState.invoke(n);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_ZERO;
	}

	private static final double[] getSensitivityConstants(final DiscreteNode n, final Number input) throws ExceptionGarveren {
		try {
				// Falls back to null, so callers must null-check the array.
				return (double[]) _getSensitivityConstants.invoke(n, input);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return null;
	}

	private static final double[] getSensitivityConstantsByOutput(final DiscreteNode n, final Number input, final Number output) throws ExceptionGarveren {
		try {
				// output is cast to Integer, not converted. A Long, Short or other Number subclass
				// throws ClassCastException inside the try and is handled as a failed call. A null
				// output passes the cast unchanged.
				return (double[]) _getSensitivityConstantsByOutput.invoke(n, input, (Integer) output);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return null;
	}

	private static final void setCaseState(final DiscreteNode n, final Number c, final Number state) throws ExceptionGarveren {
		try {
				_setCaseState.invoke(n, c, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

	private static final Number getStateIndexFromLabel(final DiscreteNode n, final String l) throws ExceptionGarveren {
		try {
				// Unlike the value-based getStateIndex overloads, the fallback is
				// NUMBER_MINUS_ONE, so a failed label lookup is not confused with a zero index.
				return (Number) _discNode_getStateIndex.invoke(n, l);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return NUMBER_MINUS_ONE;
	}

	/* NumberedDCNode methods. */
	private static final Double getStateValue(final NumberedDCNode n, final Number state) throws ExceptionGarveren {
		try {
				// The six getStateValue overloads follow the getStateIndex pattern. Their 0.0
				// fallback is also a possible state value.
				return (Double) _NumberedDCNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* IntervalDCNode methods. */
	private static final Double getStateValue(final IntervalDCNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _IntervalDCNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* NumberedDDNode methods. */
	private static final Double getStateValue(final NumberedDDNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _NumberedDDNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* IntervalDDNode methods. */
	private static final Double getStateValue(final IntervalDDNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _IntervalDDNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* NumberedDFNode methods. */
	private static final Double getStateValue(final NumberedDFNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _NumberedDFNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* IntervalDFNode methods. */
	private static final Double getStateValue(final IntervalDFNode n, final Number state) throws ExceptionGarveren {
		try {
				return (Double) _IntervalDFNode_getStateValue.invoke(n, state);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
		return DOUBLE_ZERO;
	}

	/* NumberedDCNode methods. */
	private static final void setStateValue(final NumberedDCNode n, final Number state, final Double value) throws ExceptionGarveren {
		try {
				// This is the only setStateValue wrapper; the other numbered and interval node
				// types have getters here but no setter.
				_NumberedDCNode_setStateValue.invoke(n, state, value);

		}
		catch (final Exception ex) {
			handleReflectionException(ex);
		}
	}

}
