/*
 * Sends log-file calls for a NetworkModel either to the model itself or to an in-memory map from
 * model to file name. The map is used when the HUGINAPILOGFILE system property is set to something
 * other than "1". Each public method checks ENABLED first, so the map is only created and touched
 * in emulated mode. In emulated mode, opening records the name and makes sure the file exists, and
 * closing drops the entry. getLogFile then returns the recorded name, or null once the model was
 * closed or never opened.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

import java.io.File;
import java.util.HashMap;

public class APILogFile {

    // indicates wether original or emulated activation of logfiles.
    protected final static boolean ENABLED = (System.getProperty("HUGINAPILOGFILE", "1").equals("1"));
    // keep track of the emulated log files
    private static HashMap<NetworkModel, String> emulatedLogFiles = null;
    static {
        if (ENABLED) {
            ;
        } else {
            // Built only in emulated mode; in native mode it stays null, and every access is
            // guarded by an ENABLED check.
            emulatedLogFiles = new HashMap();
        }
    }

    private static void putFile(NetworkModel net, String filename) {
        emulatedLogFiles.put(net, filename);
        File fi = new File(filename);
        // make sure the file exists.
        try {
            // createNewFile leaves an existing file as it is, so reopening never truncates it; a
            // failure is only logged, and the name stays recorded.
            fi.createNewFile();
        } catch (Exception e) {
            d.log(e);
        }
    }

    public static void openLogFile(NetworkModel net, String filename) throws ExceptionGarveren {
        d.log(filename);
        if (ENABLED) {
            net.openLogFile(filename);
        } else {
            putFile(net, filename);
        }
    }

    public static void openLogFile(NetworkModel net, String filename, boolean append) throws ExceptionGarveren {
        d.log(filename);
        if (ENABLED) {
            net.openLogFile(filename, append);
        } else {
            // The append flag has no effect here, because emulation only records the name and
            // never writes to the file.
            putFile(net, filename);
        }
    }

    public static void closeLogFile(NetworkModel net) throws ExceptionGarveren {
        d.log();
        if (ENABLED) {
            net.closeLogFile();
        } else {
            // Removing a model that was never opened changes nothing; getLogFile returns null for
            // it afterwards.
            emulatedLogFiles.remove(net);
        }
    }

    /**
     * @return the logfile or null if not logging
     */
    public static String getLogFile(NetworkModel net) throws ExceptionGarveren {
        d.log();
        if (ENABLED) {
            return net.getLogFile();
        } else {
            return emulatedLogFiles.get(net);
        }
    }
}
