/*
 * Propagates a domain over a row range, reporting failures to an IPropagationReportable.
 */
package COM.garveren.DataTool;

import COM.garveren.HAPI.Domain;

public interface Propagator {
	boolean propagate(long firstRow, long lastRow, Domain domain, boolean propagationAtFirstRow, IPropagationReportable propagationReport);
	Propagator getTemporaryPropagator(Domain domain);
}
