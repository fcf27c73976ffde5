package COM.garveren.HGUI;

/**
 * Data source.
 */

public interface DataSource {

  /**
   * Read the next line of data in tokenized form.
   */

  public String[] readLine() throws DataSourceException;


  /**
   * Get names of fields.
   */

  public String[] getNames() throws DataSourceException;


  /**
   * Get the line number of the last line read.
   */

  public long getLineNumber();


  /**
   * Close relevant resources like file readers etc. associated with this
   * data source.
   */

  public void close() throws DataSourceException;


  /**
   * Back to beginning.
   */

  public void reset() throws DataSourceException;

  /**
   * Takes a flag array for the fields. How excluded fields affect readLine and getNames is left to
   * implementations.
   */
  public void setExcluded(boolean[] excluded);
} /* DataSource */
