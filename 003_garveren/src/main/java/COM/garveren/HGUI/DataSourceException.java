package COM.garveren.HGUI;

/** Broadcasting an exception with a message concerning a data
    source. */
public class DataSourceException extends Exception {
   /** Creates a new instance of DataSourceException.
    *
    *  @param msg the message to be displayed.
    */
   public DataSourceException(String msg) {
      // The message is passed on unchanged as the exception's detail message.
      super(msg);
   }
}
