package COM.garveren.HGUI;

/**
 * InvalidDiscretizationException class. Signals an invalid discretization during preprocessing.
 *
 */


public class InvalidDiscretizationException extends PreProcessingException {
    /**
     * Constructs an InvalidDiscretizationException object with the specified detail
     *
     */
    public InvalidDiscretizationException(String s) {    
        // The detail message is kept and returned by getMessage.
        super(s);
    } 
}
