package COM.garveren.DataTool;

import COM.garveren.HAPI.ExceptionGarveren;

/**
 * It extends ExceptionGarveren, so handlers of ExceptionGarveren also catch it.
 */
class ColumnParseError extends ExceptionGarveren{
	public ColumnParseError(String str){
		super(str);
	}
}
