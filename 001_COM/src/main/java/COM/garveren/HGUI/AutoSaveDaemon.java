package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import javax.swing.JOptionPane;

/** A daemon thread that saves network frames whenever they contain unsaved
    changes to a special filename */
public class AutoSaveDaemon
       extends Thread {

/** How often to check whether the autosave time has expired */
  final private static double pollInterval = 1.0;

/** Create a new autosave daemon */
  public AutoSaveDaemon() {
    // Must run before start(). As a daemon this thread never keeps the JVM alive, so a save in
    // progress can be abandoned when the program exits.
    setDaemon(true);
  }

/** Wait in a loop until the auto-save time expires, then save. <B>todo</B> is to
find a better way to do this (that doesn't waste CPU-cycles in the meantime) */
  public void run() {

    boolean stop = false;
    try {
      while (!stop) {
        /* sleep for the given interval and check the main frame time. */
        double interval;
        // Each pass sleeps one minute and adds pollInterval (1.0), so autosave counts minutes: a
        // value of 5 gives five sleeps. The preference is read again on every pass, so a change
        // takes effect within a minute, and a value of 0 skips the wait.
        for (interval = 0; interval < Garveren.mainFrame.preferences.autosave;
             interval += pollInterval)
          sleep(60*1000);

        /* if the autosave interval is 0, then stop the loop */
        if (Garveren.mainFrame.preferences.autosave == 0)
          stop = true;

        /* Save all files (a network that fails to save is reported and skipped) */
        if (!stop)
          saveAllUnsavedFiles();
      }
    } catch (ExceptionGarveren e) {
      // Ends the thread, but unlike the branch below it leaves the autosave preference as it is.
      new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_autosave_ARG0",
                                              new String[] { e.getMessage() }));
    } catch (Exception e) {
      /* Any other failure: stop autosaving */
      Garveren.mainFrame.preferences.autosave = 0;
      // An InterruptedException from sleep also lands here. Autosave is set to 0 first, so the
      // preference shows that saving has stopped.
      JOptionPane.showMessageDialog(Garveren.mainFrame,
                                    GarverenGUIConstants.get("str_autosave_failed") +
                                    "\n" + GarverenGUIConstants.get
                                    ("str_autosaving_will_be_disabled"),
                                    GarverenGUIConstants.get("str_autosave_failed"),
                                    JOptionPane.ERROR_MESSAGE);
    }

  }

/** Saves all open network frames that contain unsaved changes. */
  private void saveAllUnsavedFiles()
         throws ExceptionGarveren {

    // Viewer packages return before the status bar is touched, so nothing is written or shown.
    if (NetworkModel.getPackageName().contains("Viewer")) {
        return;
    }

    /* Retrieve all open network frames. */
    GarverenNetworkFrame[] networkFrames = Garveren.mainFrame.getAllNetworkFrames();

    /* Inform the user that auto-saving is commencing. */
    Garveren.mainFrame.statusBar.write
      (GarverenGUIConstants.get("MISCELLANEOUS_Autosaving"));

    /* Save any unsaved changes in each of the open network frames. */
    for (int i = 0; i < networkFrames.length; i++) {

      GarverenNetworkFrame frame = networkFrames[i];

      /* Only save when there are unsaved changes. */
      if (frame.getNetworkPanel().containsUnsavedChanges()) {

        /* Build the filename and then save (so we assume a .net filename). */
        String fileName = Garveren.mainFrame.getUserHome() + frame.getTitle() +
                          "_AUTOSAVED.net";
        /* -- the viewer platform does not save. */
        if (!Platform.viewer) {
          // Each changed frame gets one file, built from the user home, the frame title and a
          // fixed suffix. Frames with equal titles map to the same file.
          try {
            frame.getNetworkPanel().getHome().saveAsNet(fileName);
          } catch (ExceptionGarveren e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_autosave_ARG0",
                                                    new String[] { e.getMessage() }));
          }
        }

      }

    }

    /* Clear status-bar message written when auto-saving was initialized. */
    Garveren.mainFrame.statusBar.clear();

  }

}
