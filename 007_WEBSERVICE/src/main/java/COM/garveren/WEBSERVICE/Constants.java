package COM.garveren.WEBSERVICE;

/**
 * Shared constant strings, kept as lower-case char arrays for the case-insensitive searches of
 * ParseHelper.
 */
final class Constants {
    static final char[] application_json = "application/json".toCharArray();
}
