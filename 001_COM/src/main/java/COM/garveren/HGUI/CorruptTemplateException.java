package COM.garveren.HGUI;

/**
 * Thrown when the values of a case no longer fit the variables of its template.
 */
public class CorruptTemplateException extends COM.garveren.HAPI.ExceptionGarveren {

	public CorruptTemplateException(String message) {
		super(message);
	}
}
