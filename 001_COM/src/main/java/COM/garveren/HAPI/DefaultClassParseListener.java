package COM.garveren.HAPI;

/**
 * An implementation of the ClassParseListener interface which writes error
 * messages to System.err and parses insert classes when a class node with an
 * insert class is encountered.
 */
public class DefaultClassParseListener implements ClassParseListener {

    /*
     * Print an error message to System.err.
     */
    @Override
    public void parseError (int lineNumber, String message) {
        // The line number is reported as the parser passed it.
        System.err.println ("Parse error in line " + lineNumber + ": " + message);
    }

    /*
     * Insert the insert class into the given class collection.
     */
    @Override
    public void insertClass (String className, ClassCollection classes) {
            try {
                // The file name is the class name plus ".net", so "Engine" becomes "Engine.net".
                // Passing this listener means insert classes within that file are handled the same
                // way.
                classes.parseClasses (className + ".net", this);
            } catch (ExceptionGarveren exception) {
                // The failure is printed and swallowed, so no exception leaves insertClass.
                System.err.println ("Parsing failed: " + exception.getMessage ());
            }
        }
}
