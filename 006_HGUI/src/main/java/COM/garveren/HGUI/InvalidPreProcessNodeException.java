package COM.garveren.HGUI;

/**
 * InvalidPreProcessNodeException class. Signals an invalid preprocessing node.
 *
 */


public class InvalidPreProcessNodeException extends PreProcessingException {
    /**
     * Constructs an InvalidPreProcessNodeException object with the specified detail
     *
     */
    public InvalidPreProcessNodeException(String s) {    
        // The detail message is kept and returned by getMessage.
        super(s);
    } 
}
