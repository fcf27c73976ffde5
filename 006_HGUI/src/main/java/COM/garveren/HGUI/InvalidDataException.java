package COM.garveren.HGUI;

/**
 * InvalidDataException class. Signals invalid data during preprocessing.
 *
 */


public class InvalidDataException extends PreProcessingException {
  /**
   * Constructs an InvalidDataException object with the specified detail
   *
   */
  public InvalidDataException(String s) {    
    // The detail message is kept and returned by getMessage.
    super(s);
  } 
}
