/*
 * Checked exception, carrying a text reason, that the DataSource operations declare.
 */
package COM.garveren.HGUI;

public class DataSourceException extends Exception { 

  public DataSourceException(String reason) { 
    super(reason);
  } /* DataSourceException */
} /* DataSourceException */
