/*
 * DataSourceException subtype that only passes its message to the superclass.
 */
package COM.garveren.HGUI;

public class InvalidDataSourceException extends DataSourceException 
{
  
  public InvalidDataSourceException(String msg)
  {
    super(msg);
  }

}
