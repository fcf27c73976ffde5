/*
 * Per-column result reader for batch propagation: reads each row, prepares and cleans up around
 * the run, and exposes its node and state.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.Node;

interface BeliefReader {
	BatchPropagationRecognizer getOrigin();
	void read(int row, boolean found) throws ExceptionGarveren;
	void preparePropagation(long rows) throws ExceptionGarveren;
	void cleanupAfterPropagation(long rows) throws ExceptionGarveren;
	Node getNode();
	int getState();
}
