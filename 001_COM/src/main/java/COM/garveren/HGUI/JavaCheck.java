/*
 * Judges the running JVM by parsing the major number from the java.version property and requiring
 * at least 11; the VM name is only logged. checkIfJVMisAcceptable runs this test and, on failure,
 * prints a warning to standard error and shows an error dialog naming the detected VM and version.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;

import javax.swing.JOptionPane;

/* Used to check if the proper Java VM environment has been detected
 */

public class JavaCheck
{
	private static final String OPENJDK = "openjdk";
	private static final String JAVAHOTSPOT = "java hotspot(tm)";


	public static boolean jvmIsOk()
	{
		// Concatenating with an empty string turns a missing property into the text null rather
		// than a null reference, so later string calls cannot throw on it.
		String name = "" + System.getProperty("java.vm.name");
		String vers = "" + System.getProperty("java.version");
		d.log("Checking for Sun JVM, found: " + name);
		d.log("Checking for JVM version, found: " + vers);

		boolean vmOK = false;

		name.toLowerCase();

		{
			// Old-style versions such as 1.8.0_292 parse as 1 and fail, while 11.0.2 or 17 pass.
			vmOK = (jdkMajorEdition(vers) >= 11);
		}

		d.log("Checking if JVM is Acceptable:  " + ((vmOK) ? "OK" : "Failed"));
		return vmOK;
	}


	/**
	 * Takes the text before the first dot: "11.0.2" gives 11 and "1.8.0_292" gives 1. A
	 * non-numeric lead such as "null" gives -1.
	 */
	private static int jdkMajorEdition(String vers)
	{
		int edition = -1;

		// The dot is escaped because split takes a regular expression, where a bare dot would
		// match every character.
		if (vers.split("\\.") != null && vers.split("\\.").length>0)
		{
			try
			{
				edition = Integer.valueOf(vers.split("\\.")[0]);
			}
			catch (NumberFormatException e)
			{
				// edition stays -1
			}
		}

		return edition;
	}


	protected static void checkIfJVMisAcceptable()
	{

		if(!jvmIsOk())
		{
			String warning =  "Warning!\n" +
							"GARVEREN requires the official SUN/Oracle HotSpot JVM.\n" +
							"The GARVEREN application is likely not to work at all, or exhibit strange behavior,"+
							" when used with other JVMs.\n\nJVM detected: "+
							System.getProperty("java.vm.name") +"  "+
							System.getProperty("java.version")+"\n";

			System.err.println(warning);
			// With a null parent the dialog has no owner window; showMessageDialog blocks until
			// the user closes it.
			JOptionPane.showMessageDialog(null, warning, "Wrong Java Environment Detected",
				JOptionPane.ERROR_MESSAGE);
		}

	}

}
