/*
 * Pairs a column-name test with a factory for per-column belief readers.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.ExceptionGarveren;

interface BatchPropagationRecognizer {
	boolean matchesColumnName(String name);
	BeliefReader getPropagator(int column) throws ExceptionGarveren;
}
