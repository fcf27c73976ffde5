package COM.garveren.HGUI;

/**
 * This exception is for serious errors in parsing or using query results from a
 * database.
 * 
 */
public class DatabaseException extends Exception
{
    /**
     * Holds only a message; no cause is kept.
     */
    public DatabaseException(String msg)
    {
        super(msg);
    }
}
