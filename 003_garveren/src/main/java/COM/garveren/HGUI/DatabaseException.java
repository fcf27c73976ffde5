package COM.garveren.HGUI;

/**
 * Represents an exception that arises when working with
 * a data base. 
 */
public class DatabaseException extends Exception
{
    /** 
     * Creates a new database exception with a specified message. 
     * @param msg message of the exception
     */
    public DatabaseException(String msg)
    {
        // The message is returned by getMessage and shown to the user.
        super(msg);
    }
}
// EOF
