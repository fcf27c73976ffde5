package COM.garveren.HGUI;

/**
 * Thrown to indicate that the requested datasource does not exist.
 */

public class NoDataSourceException extends DataSourceException {

	/**
	 * The message is passed unchanged to DataSourceException.
	 */
	public NoDataSourceException(String msg) {
		super(msg);
	}
}
