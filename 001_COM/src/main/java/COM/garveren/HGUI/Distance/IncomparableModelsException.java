/*
 * Signals that two network models cannot be compared, with a message naming the reason.
 */
package COM.garveren.HGUI.Distance;

import COM.garveren.HAPI.ExceptionGarveren;

public class IncomparableModelsException extends ExceptionGarveren
{
		private static final long serialVersionUID = -4942668174704166142L;
		public IncomparableModelsException(String text)
		{
				super(text);
		}
}
