package COM.garveren.HGUI;

import java.io.File;

/**
 * Thrown when a network file is empty or cannot be parsed; the message names the file and the
 * error.
 */
public class NetFileCorruptException extends Exception {

	public NetFileCorruptException(File file, String error) {
		super(file.getPath() + ": " + error);
	}
}
