package COM.garveren.HAPI;

/**
 * Receives the error messages of the parsers (NET files, cases, data sets, expressions).
 */
public interface ParseListener {

  void parseError(int line, String message);
}
