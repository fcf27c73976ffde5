package COM.garveren.DataTool;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * Receives propagation failures together with the number of cases propagated.
 */
public interface IPropagationReportable {
	public void appendFailure(ExceptionGarveren failure, long casesPropagated);
}
