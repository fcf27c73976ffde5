package COM.garveren.HGUI;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Base64 encoding on one line, as java.util.Base64 decodes it, for the images stored in networks
 * and for the user information.
 */
public class Base64 {

	/** Option: use the URL- and file-name-safe alphabet ("-" and "_" for "+" and "/"). */
	public static final int URL_SAFE = 16;

	public static String encodeBytes(byte[] source, int options) {
		java.util.Base64.Encoder encoder = (options & URL_SAFE) != 0
				? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
		return encoder.encodeToString(source);
	}

	public static String encodeFromFile(String filename) throws IOException {
		return encodeBytes(Files.readAllBytes(Paths.get(filename)), 0);
	}
}
