/*
 * Warns when the running JVM's name does not start with "Java HotSpot(TM)", compared in lower
 * case. The warning goes to standard error and also to a modal error dialog.
 */
package COM.garveren.HGUI;

import javax.swing.JOptionPane;

public class JavaCheck{

    protected static void checkForSunJVM(){
	// Concatenating with "" turns a missing property into the text "null" rather than a null
	// reference.
	String jvmname = "" + System.getProperty("java.vm.name");
	if(!jvmname.toLowerCase().startsWith("java hotspot(tm)")) {
	    String msg = "Warning!\nGARVEREN requires the official SUN/Oracle HotSpot JVM.\nThe GARVEREN application is likely not to work at all, or exhibit strange behavior, when used with other JVMs.\n" + "\n" + "JVM detected: "+System.getProperty("java.vm.name")+"\n";
	    System.err.println(msg);
	    JOptionPane.showMessageDialog( (java.awt.Component) null, msg, "Wrong Java Environment Detected", JOptionPane.ERROR_MESSAGE);
	}
    }
}
