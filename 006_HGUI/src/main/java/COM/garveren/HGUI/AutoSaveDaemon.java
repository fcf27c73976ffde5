package COM.garveren.HGUI;

import COM.garveren.HAPI.ExceptionGarveren;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * This class is a daemon responsible for automatically saving unsaved files in the background.
 *
 */
public class AutoSaveDaemon extends Thread {
    /**
     * Minutes added per sleep; must match the one-minute sleep below.
     */
    private final static double pollInterval = 1.0;
    /**
     * Default constructor.
     *
     */
    public AutoSaveDaemon() {
        super();
        // Daemon, so it never keeps the JVM alive on exit.
        setDaemon(true);
    }

    /**
     * Repeatedly wait the configured number of autosave minutes and save any unsaved files,
     * until autosaving is disabled.
     *
     */
    public void run() {
        boolean neverRun = false;
        try {
            while (!neverRun) {
                double i = 0.0;
                // Re-reads the preference every minute; with autosave=5 it sleeps five times
                // before saving, and with 0 it skips the wait.
                while (i < Garveren.mainFrame.preferences.autosave) {
                    sleep(1000 * 60);
                    i = i + pollInterval;
                }
                if (Garveren.mainFrame.preferences.autosave == 0)
                    // if auto saving is disabled, stop the thread
                    neverRun = true;
                if (!neverRun)
                    // if auto saving is enabled, save all unsaved files
                    saveAllUnsavedFiles();
            }
        } catch (ExceptionGarveren e) {
            new GarverenGUIError(GarverenGUIConstants.get("str_unable_to_autosave_ARG0",
                    new String[]{e.getMessage()}));
        } catch (Exception e) {
            // Any other failure ends the thread and turns autosave off.
            Garveren.mainFrame.preferences.autosave = 0;
            JOptionPane.showMessageDialog(Garveren.mainFrame,
                    GarverenGUIConstants.get("str_autosave_failed")
                            + "\n" + GarverenGUIConstants.get("str_autosaving_will_be_disabled"),
                    GarverenGUIConstants.get("str_autosave_failed"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Save all unsaved net files to the user home directory.
     *
     * @throws ExceptionGarveren If a file cannot be saved.
     */
    private void saveAllUnsavedFiles() throws ExceptionGarveren {
        JInternalFrame[] frame = Garveren.mainFrame.desktop.getAllFrames();
        Garveren.mainFrame.statusBar.write(GarverenGUIConstants.get("MISCELLANEOUS_Autosaving"));
        // loop over all frames
        for (int i = 0; i < frame.length; i++) {
            // Every internal frame is cast; a frame of another type lands in the generic catch.
            GarverenProjectFrame projFrame = (GarverenProjectFrame) frame[i];
            // if the network has been modified, save the network
            if (projFrame.getNetworkPanel().containsUnsavedChanges()) {

                // set the auto save file name
                String autosaveFile = Garveren.mainFrame.getUserHome() + projFrame.getTitle() + "_AUTOSAVED.net";
                projFrame.getNetworkPanel().getHome().saveAsNet(autosaveFile);
            }
        }
        Garveren.mainFrame.statusBar.clear();
    }
}
