package COM.garveren.HGUI;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import javax.swing.JDialog;

/**
 * This class defines handlers for the About and Quit menu
 * items in Apple's MacOS X.
 */
public class MacOSAboutHandler extends Application {

  public MacOSAboutHandler() {
    // AboutBox is loaded by name and built by reflection. Failures are only printed, and the event
    // is marked handled either way.
    addApplicationListener(new ApplicationAdapter() {
        public void handleAbout(ApplicationEvent e) {
  	try {
	    Class aboutbox_class = ClassLoader.getSystemClassLoader().
	      loadClass("COM.garveren.HGUI.AboutBox");
	    JDialog aboutBox = (JDialog)aboutbox_class.newInstance();
	    aboutBox.pack();
	    aboutBox.setVisible(true);
	  } catch (Exception exc) {
	    exc.printStackTrace();
	  }
	  e.setHandled(true);
        }

        public void handleQuit(ApplicationEvent e) {
  	  try {
	    // Reaches the static Garveren.mainFrame by reflection and calls its closeFrame; failures are
	    // only printed.
	    Class frame_class = Class.forName("COM.garveren.HGUI.Garveren", false,
					      getClass().getClassLoader());
	    Object main_frame = frame_class.getField("mainFrame").get(frame_class);
	    main_frame.getClass().getMethod("closeFrame").invoke(main_frame);
	  } catch (Exception exc) {
	    exc.printStackTrace();
	  }
	}
      }
    );
  }
}
