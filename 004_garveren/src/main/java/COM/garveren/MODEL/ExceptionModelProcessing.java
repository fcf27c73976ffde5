/*
 * Checked exception for model processing; the wrapping constructor keeps only the message.
 */
package COM.garveren.MODEL;

public class ExceptionModelProcessing extends Exception 
{
	public ExceptionModelProcessing(String s)
	{
		super(s);
	}
	
	public ExceptionModelProcessing(Exception e)
	{
		super(e.getMessage());
	}
}
