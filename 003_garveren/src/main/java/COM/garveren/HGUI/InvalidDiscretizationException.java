/*
 * PreProcessingException subtype that only forwards its message to its superclass.
 */
package COM.garveren.HGUI;

public class InvalidDiscretizationException extends PreProcessingException 
{
  
  public InvalidDiscretizationException(String msg)
  {
    super(msg);
  }

}
