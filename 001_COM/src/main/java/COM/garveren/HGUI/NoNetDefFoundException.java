package COM.garveren.HGUI;

import java.io.File;

/**
 * Thrown when a network file does not define the class its name calls for.
 */
public class NoNetDefFoundException extends Exception {

	public NoNetDefFoundException(File file, String className) {
		super(GarverenGUIConstants.get("str_class_not_found") + ": " + className + " (" + file.getPath() + ")");
	}
}
