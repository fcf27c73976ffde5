/*
 * PreProcessingException subtype whose constructor just hands its message upward.
 */
package COM.garveren.HGUI;

public class InvalidPreProcessNodeException extends PreProcessingException
{

  public InvalidPreProcessNodeException(String msg)
  {
    super(msg);
  }
}
