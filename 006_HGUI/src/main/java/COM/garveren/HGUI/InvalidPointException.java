package COM.garveren.HGUI;

/**
 * InvalidPointException class. Signals an invalid point.
 *
 */


public class InvalidPointException extends Exception {
  /**
   * Constructs an InvalidPointException object with the specified detail
   *
   */
  public InvalidPointException(String s) {    
    // The detail message is kept and returned by getMessage.
    super(s);
  } 
}
