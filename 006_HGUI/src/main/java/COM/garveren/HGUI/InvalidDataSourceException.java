package COM.garveren.HGUI;

/**
 * InvalidDataSourceException class. Signals an invalid data source.
 *
 */


public class InvalidDataSourceException extends DataSourceException{
  /**
   * Constructs an InvalidDataSourceException object with the specified detail
   *
   */
  public InvalidDataSourceException(String s) {    
    // The detail message is kept and returned by getMessage.
    super(s);
  } 
}
