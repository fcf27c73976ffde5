/*
 * Starts the GUI from main. It sets UIManager entries and system properties, turns on assertions
 * in debug mode, calls Garveren.Hello(), then passes args to Garveren.startGarveren. Any failure
 * ends the process with exit status 1. If a class is missing during Hello,
 * ifErrorBeforeThemeLoading first sets up a look and feel so an error dialog can be shown.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The starter class of the GARVEREN GUI.
 */
public class GarverenLauncher {


	/**
	 * Sets a look and feel so the missing-class dialog can be drawn after an early startup
	 * failure. When Platform.mac is false it also installs DefaultMetalTheme. When Platform.mac is
	 * true it looks for an installed look and feel whose name contains "motif". It picks Metal
	 * only if one exists, "mrj.version" is unset and Platform.linux holds; otherwise it keeps the
	 * system look and feel.
	 */
	private static void ifErrorBeforeThemeLoading() throws Exception {
		UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		FontUIResource fontBeforeTheme = (FontUIResource)UIManager.get("TextField.font");
		
		if(!Platform.mac){
			MetalLookAndFeel.setCurrentTheme(new DefaultMetalTheme());	
		} else {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			boolean motifExist = false;
			UIManager.LookAndFeelInfo[] lafi = UIManager.getInstalledLookAndFeels();
			for (int i = 0; i < lafi.length && !motifExist; i++) {
				if(lafi[i].getName().toLowerCase().contains("motif")) { //$NON-NLS-1$
					motifExist =true;
				}
			}
			if(!motifExist || System.getProperty("mrj.version") !=null || !Platform.linux) { //$NON-NLS-1$
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} else {
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel"); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Garveren main method.
	 * @param args the arguments passed on to the GUI
	 */

	public static void main(String[] args) {

		UIManager.put("Synthetica.license.info", 
				new String[] 
				           	{
						"Licensee=Example Licensee",
						"LicenseRegistrationNumber=YOUR_REGISTRATION_NUMBER",
						"Product=Synthetica",
						"LicenseType=Single Application License",
						"ExpireDate=--.--.----",
						"MaxVersion=3.3.999"
					}
		); 

		UIManager.put("Synthetica.license.key", "YOUR_SYNTHETICA_LICENSE_KEY");
		

		// setDefaultAssertionStatus only affects classes initialized after the call, so assertions
		// apply only to classes the system class loader has not yet loaded.
		if(d.isDebugMode()) 
			ClassLoader.getSystemClassLoader().setDefaultAssertionStatus(true);

		setMacStuffBeforeThemeLoading();
		
		boolean initialize = false;

		if(d.isDebugMode())
			ClassLoader.getSystemClassLoader().setDefaultAssertionStatus(true);

		d.log("initializing HGAPI"); //$NON-NLS-1$
		try {
				// The property must be set before Garveren.Hello(). Only NoClassDefFoundError is
				// caught here; any other throwable leaves main directly.
				sendMessageToHGAPI(); 
				Garveren.Hello();
		} catch(NoClassDefFoundError e){
			try {
				// An Exception from the look and feel setup or the dialog skips straight to exit
				// status 1, with no message shown.
				ifErrorBeforeThemeLoading();
				JOptionPane.showMessageDialog(null, "Missing class: " + e.getMessage() + "\nSystem will exit!", "Missing Class Error", JOptionPane.ERROR_MESSAGE);
				System.err.println("Missing class: " + e.getMessage());
				System.exit(1);
			} catch (Exception e1) {
				System.exit(1);
			}
		}

		d.log("USERHOME = "+Garveren.USERHOME);

		try {  
			d.log("initializing startGarveren...");
			// Any throwable from startGarveren ends the process with exit status 1.
			Garveren.startGarveren(args);
		} catch (Throwable e) {
			d.log("initializing startGarveren... Exception Thrown");
			d.log(e.getMessage());
			if(d.isDebugMode())
				e.printStackTrace();
			
			Throwable rootCause = e.getCause();
			
			// The license dialog appears only when the cause's text contains this phrase; a
			// throwable with no cause, or with any other cause, is only logged before the exit.
			if (rootCause != null && rootCause.toString().indexOf("GARVEREN GUI not licensed") != -1){
				JOptionPane.showMessageDialog(null,"The Garveren GUI is not licensed.", "Failed to start GARVEREN", JOptionPane.ERROR_MESSAGE);
			}
			
			d.log("exiting!");
			System.exit(1);
		}
	} 

	private static void sendMessageToHGAPI(){
		d.log("Sendeing message to HGUI: 'Please start'");
		System.setProperty("com.garveren.GUI", "booting");
	}

	private static void setMacStuffBeforeThemeLoading(){
		System.setProperty("apple.awt.application.name","GARVEREN");
	}
}
