/*
 * A PreProcessingException subtype that only carries a message.
 */
package COM.garveren.HGUI;

public class InvalidDataException extends PreProcessingException
{

    public InvalidDataException( String msg )
    {
        super(msg);
    }
}
