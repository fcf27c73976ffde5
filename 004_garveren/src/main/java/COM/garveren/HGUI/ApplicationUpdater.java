/*
 * Checks a remote server for broadcasts, which are plain messages or application updates, and
 * shows each one in a MessageDialog on the Swing event thread. The user can download an update
 * from its dialog. When that dialog closes after a completed download, dispose stores the
 * downloaded file, the file it should replace and a backup name in the static fields.
 * installUpdate reads those fields afterwards, so it only has an effect once such a dialog has
 * been closed. On Windows it starts an external updater process; on other systems it moves or
 * copies the file into place itself.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Functions for checking and downloading updates.
 */
public class ApplicationUpdater {
    // True if new update is available
    public static boolean newUpdateAvailable = false;
    // Where to download update
    private static String downloadedUpdate;
    // File to update
    private static String targetFile;
    // Backup filename
    private static String backupFile = null;
    
    /**
     * Check for updates.
     */
    public static void checkUpdate () {
        int errorCode = -1;
        // Current applicationId
        String applicationId = "hgui_73";

        // Order number of the newest message the user has closed; MessageDialog.dispose raises it,
        // and it is passed to getBroadcasts along with the other identifying values.
        int latest_message = Garveren.mainFrame.preferences.latest_message;
        
        try {
            // Any exception from here to the end of the outer try, including a failed version
            // lookup, ends the check and is shown through GarverenGUIError with the exception's
            // message.
            int version = GarverenGUIConstants.getImplementationVersion();
            // Construct GET arguments
            String getArgs = GarverenGUIConstants.getUserInfo(true);

            String update_server = "https://updates.example/app/checkupdate.php?" + getArgs;

            // The name is lowercased so the substring tests are case-insensitive; for example "Mac
            // OS X" becomes "mac os x", matches only the last test, and gives osType 3.
            String osName = System.getProperty("os.name").toLowerCase();
            // Stays -1 when none of the four names matches.
            int osType = -1;

            if (osName.indexOf("windows") >= 0)
                osType = 0; // Windows system
            else if (osName.indexOf("linux") >= 0)
                osType = 1; //  Linux system
            else if (osName.indexOf("solaris") >= 0)
                osType = 2; //  SunOS system
            else if (osName.indexOf("mac") >= 0)
                osType = 3; //  Mac Os system

            // Stays null if the reflective read fails, and null is then passed to getBroadcasts.
            Vector loadedLibraries = null;
            try {
                // Read the names of the loaded native libraries through reflection
                Field sysPathsField = ClassLoader.class.getDeclaredField("loadedLibraryNames");
                sysPathsField.setAccessible(true);
                Vector paths = (Vector) sysPathsField.get(ClassLoader.getSystemClassLoader());
                // Each library name is wrapped in a File before it is sent.
                loadedLibraries = new Vector();
                for (Object obj : paths) {
                    String str = (String) obj;
                    loadedLibraries.add(new File(str));
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            Vector broadcasts_v = BroadcastReceiver.getBroadcasts(update_server, applicationId, version, latest_message, 
                                                                  NetworkModel.getPackageName(), osType, loadedLibraries);
            // Null means there is nothing to show, so no dialog is built.
            if (broadcasts_v != null) {
                // A final copy is needed so the anonymous Runnable can capture it.
                final Vector broadcasts_ = broadcasts_v;
                // Process broadcasts
                SwingUtilities.invokeLater(new Runnable() {
                        public void run () {
                            try {
                                for (Object obj : broadcasts_) {
                                    BroadcastReceiver.Broadcast broadcast = (BroadcastReceiver.Broadcast) obj;
                                    
                                    // Plain messages get a modal dialog, so setVisible blocks this
                                    // loop until each one is closed. Update dialogs are not modal,
                                    // so they appear together and the loop carries on.
                                    MessageDialog update = new MessageDialog(broadcast, broadcast instanceof BroadcastReceiver.Message);
                                    update.pack();
                                    GarverenGUIUtils.centerComponent(Garveren.mainFrame, update);
                                    
                                    update.setVisible(true);
                                }
                                Garveren.mainFrame.validate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }
        } catch (Exception e) {
            new GarverenGUIError(e.getMessage());
        }
    }

    /**
     * Try to install the update in downloadedUpdate.
     *   - windows: launch an external updater process; returns true if it
     *     was launched
     *   - other systems: rename (or copy) the update over the target file
     * On failure false is returned and the downloaded update is not deleted.
     */
    public static boolean installUpdate () {
        // downloadedUpdate is set only in MessageDialog.dispose after a completed download, so
        // before that this method returns false.
        if (downloadedUpdate != null) {
            try {
                final File fp = new File(downloadedUpdate);
                
                // The download may have been deleted or moved since it was recorded.
                if (!fp.exists())
                    return false;

                // On windows the update is installed by an external updater process
                if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0) {
                    try {
                        // Run updater process
                        InputStream in = ClassLoader.getSystemResourceAsStream("updater/GarverenUpdater.exe");
                        String tmpDir = System.getProperty("java.io.tmpdir");
                        String updaterName = tmpDir + System.getProperty("file.separator") + "GarverenUpdater.exe";
                        
                        FileOutputStream out = new FileOutputStream(updaterName);
                        try {
                            while (in.available() > 0)
                                out.write(in.read());
                        } finally {
                            // The nested finally closes the input stream even when closing the
                            // output stream throws.
                            try {
                                out.close();
                            } finally {
                                in.close();
                            }
                        }

                        // The updater gets three quoted arguments in this order: target,
                        // downloaded file, backup. For example: "C:\App\hgui.jar" "C:\Tmp\x.jar"
                        // "C:\App\hgui.old".
                        String argString = "\"" + targetFile + "\" \"" + downloadedUpdate + "\" \"" + backupFile + "\"";
                        String cmdString = updaterName + " " + argString;

                        boolean retry = false;
                        
                        // When running on Windows Vista use other method for
                        // launching updater process
                        if (System.getProperty("os.name").trim().toLowerCase().indexOf("vista") < 0) {
                            try {
                                Process newProc = Runtime.getRuntime().exec(cmdString);
                                return true;
                            } catch (Exception e1) {
                                retry = true;
                            }
                        } else
                            retry = true;
                                
                        if (retry) {
                            // In a VBScript string literal a quote is written twice, so each quote
                            // around the arguments becomes "" inside the run command.
                            argString = argString.replaceAll("\"", "\"\"");
                            String vbsName = tmpDir + System.getProperty("file.separator") + "LaunchGarverenUpdater.vbs";
                            BufferedWriter out2 = new BufferedWriter(new FileWriter(vbsName));
                            // The script starts the updater through WScript.Shell with window
                            // style 1 and without waiting for it. It exits with code 1 if that
                            // call raised an error and 0 otherwise.
                            out2.write("On Error Resume Next\n"
                                       + "Dim objShell\n"
                                       + "set objShell = CreateObject(\"WScript.shell\")\n"
                                       + "objShell.run \"" + updaterName + " " + argString + "\", 1, false\n"
                                       + "set objShell = nothing\n"
                                       + "If Err.Number <> 0 Then\n"
                                       + "    wscript.Quit(1)\n"
                                       + "Else\n"
                                       + "    wscript.Quit(0)\n"
                                       + "End If\n"
                                       );
                            out2.close();

                            // cscript runs the script; waitFor below waits only for the script,
                            // not for the updater it starts.
                            cmdString = "cscript \"" + vbsName + "\"";
                        }
                            
                        // Only the script path reaches this point, because the direct launch has
                        // already returned; the script's exit code decides the result.
                        Process p = Runtime.getRuntime().exec(cmdString);
                        p.waitFor();
                        if (p.exitValue() != 0) {
                            new GarverenGUIError("Error launching updater process. Update must be installed manually.");
                            return false;
                        }
                        return true;
                    } catch (Exception e1) {
                        new GarverenGUIError("Error launching updater process. Update must be installed manually.");
                        return false;
                    }
                } else {
                    // Rename downloadedUpdate to targetFile
                    File targetFP = new File(targetFile);
                    
                    // An existing target is first renamed to the backup name; the result of that
                    // rename is not checked.
                    if (targetFP.exists())
                        targetFP.renameTo(new File(backupFile));
                    
                    boolean success = true;
                    // renameTo fails when the two paths are on different filesystems, so the
                    // content is then copied in 1 KB chunks.
                    if (!fp.renameTo(new File(targetFile))) {
                        // Copy file if we couldnt rename it ( if using different mount points for instance)
                        try {
                            FileInputStream in = new FileInputStream(downloadedUpdate);
                            try {
                                FileOutputStream out = new FileOutputStream(targetFile);
                                try {
                                    byte buf[] = new byte[1024];
                                    int len = 0;

                                    // read returns -1 at end of file, which ends the loop; a read
                                    // of 0 bytes writes nothing and loops again.
                                    while (len >= 0) {
                                        len = in.read(buf);
                                        if (len > 0)
                                            out.write(buf, 0, len);
                                    }
                                } finally {
                                    out.close();
                                }
                            } finally {
                                in.close();
                            }
                            success = true;
                            try {
                                // The downloaded copy is removed only after the copy succeeded; a
                                // successful rename has already moved it.
                                new File(downloadedUpdate).delete();
                            } catch (Exception e2) {
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            success = false;
                        }
                    }
                    
                    // success is false only when the copy threw. The message names the target's
                    // parent directory, where the user would have to install by hand.
                    if (!success) {
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_install_not_windows_ARG0", new String[] { "" + targetFP.getParent () }));
                        return false;
                    }
                    
                    return true;
                }
            } catch (Exception e) {
                // Any other exception, such as one from the file checks, is printed and reported
                // as failure.
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Shows one broadcast. A message gets its text and a close button. An update or binary update
     * also gets start, cancel and help buttons plus a status label and progress bar. Closing the
     * dialog records the outcome in the outer class's static fields.
     */
    private static class MessageDialog extends JDialog {
        /**
         * At most one of message, update and binUpdate is set, chosen by the broadcast's runtime
         * type.
         */
        private BroadcastReceiver.Message message = null;
        
        private BroadcastReceiver.Update update = null;
        
        private BroadcastReceiver.BinaryUpdate binUpdate = null;
        
        /**
         * Null until startDownload runs; dispose only inspects download status when it is set.
         */
        private BroadcastReceiver.Downloader downloader = null;
        
        private JTextArea textArea;
        
        private JButton okButton;
        
        private JButton cancelButton;
        
        private JProgressBar progressBar;
        
        /**
         * Set to false by dispose so that downloader callbacks arriving after the dialog has
         * closed change nothing.
         */
        private boolean live = true;
        
        private JLabel statusText = null;
        
        public MessageDialog (BroadcastReceiver.Broadcast bcast, boolean modal) {
            super(Garveren.mainFrame, GarverenGUIConstants.get("APPLICATION_UPDATER"), modal);

            if (bcast instanceof BroadcastReceiver.Message)
                message = (BroadcastReceiver.Message) bcast;
            else if (bcast instanceof BroadcastReceiver.Update)
                update = (BroadcastReceiver.Update) bcast;
            else if (bcast instanceof BroadcastReceiver.BinaryUpdate)
                binUpdate = (BroadcastReceiver.BinaryUpdate) bcast;            
            
            // dispose() is overridden to finish the download handling
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            
            // Setup main panel
            setLayout(new BorderLayout());
            textArea = new JTextArea(20, 40);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            // The area is enabled but not editable, and its disabled text colour is black, so the
            // text stays black and readable.
            textArea.setEnabled(true);
            textArea.setEditable(false);
            textArea.setDisabledTextColor(Color.black);
            // Layout: the text goes north, the buttons south, and for updates the progress panel
            // sits in the centre.
            add(new JScrollPane(textArea), "North");

            if (message != null) {
                add(constructMessageButtons(), "South");

                textArea.append(message.text);
                textArea.setCaretPosition(0);
            } else if (update != null || binUpdate != null) {
                // Both update kinds provide text and url, so the dialog handles them the same way
                // apart from where the target file comes from.
                String text = update != null ? update.text : binUpdate.text;
    
                add(constructDownloadButtons(), "South");
                textArea.append(text + "\n\n");
                textArea.setCaretPosition(0);

                // Two rows: the status label above the progress bar. The bar runs 0 to 100 to
                // match getPercentDownloaded and stays disabled until a download starts.
                JPanel barPanel = new JPanel(new GridLayout(2, 1));
                statusText = new JLabel(GarverenGUIConstants.get("APPLICATION_UPDATER_Ready"));
                barPanel.add(statusText);
                progressBar = new JProgressBar(0, 100);
                barPanel.add(progressBar);
                progressBar.setEnabled(false);
    
                add(barPanel, "Center");
            }
        }

        private JPanel constructMessageButtons () {
            JPanel panel = new JPanel(new FlowLayout());

            // Closing goes through dispose, which also raises latest_message for this message.
            okButton = new JButton(GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));
            okButton.addActionListener(new ActionListener() {
                    public void actionPerformed (ActionEvent e) {
                        MessageDialog.this.dispose();
                    }
                });
            panel.add(okButton);

            return panel;
        }

        private JPanel constructDownloadButtons () {
            JPanel panel = new JPanel(new FlowLayout());
            
            // startDownload disables this button, so a download can only be started once per
            // dialog.
            okButton = new JButton(GarverenGUIConstants.get("APPLICATION_UPDATER_Start"));
            okButton.addActionListener(new ActionListener() {
                    public void actionPerformed (ActionEvent e) {
                        MessageDialog.this.startDownload();
                    }
                });
            panel.add(okButton);

            cancelButton = new JButton(GarverenGUIConstants.get("cancel_button"));
            cancelButton.addActionListener(new ActionListener() {
                    public void actionPerformed (ActionEvent e) {
                        MessageDialog.this.dispose();
                    }
                });
            panel.add(cancelButton);

            // One help panel is created per dialog and reused. The page is reset on each click,
            // and the panel is moved to 50,50 only when it is not already showing.
            final HelpPanel helpPanel = new HelpPanel(Garveren.mainFrame);
            JButton helpButton = new JButton(GarverenGUIConstants.get("help_button"));
            helpButton.addActionListener(new ActionListener() {
                    public void actionPerformed (ActionEvent e) {
                        helpPanel.setHelpPage("help/applicationupdaterHelp.html");
                        if (!helpPanel.isVisible()) {
                            helpPanel.setLocation(50, 50);
                            helpPanel.setVisible(true);
                        }
                    }
                });
            panel.add(helpButton);

            return panel;
        }

        /**
         * Run by the downloader through the Runnable given in startDownload. Status 3 means
         * complete and 4 means error; any other status only refreshes the bar and the byte count.
         */
        private void callback () {
            // Ignore updates if dead
            if (!live)
                return;

            // Progress is refreshed before the status check, so the final figures show even when
            // the download has just finished.
            progressBar.setValue(downloader.getPercentDownloaded());
            statusText.setText(GarverenGUIConstants.get("APPLICATION_UPDATER_downloaded_ARG0_bytes", new String[] { "" + downloader.getBytesDownloaded() }));

            switch (downloader.getStatus()) {
            case 3: // complete
            {
                // On completion the user is told, and dispose then records the download paths.
                statusText.setText(GarverenGUIConstants.get("APPLICATION_UPDATER_Complete"));
                JOptionPane.showMessageDialog(Garveren.mainFrame, GarverenGUIConstants.get("APPLICATION_UPDATER_Complete"));
                dispose();
                break;
            }
            case 4: // error
            {
                // On error the byte-count text is kept and the error text appended to it, and the
                // reason goes into the text area. The dialog stays open with the start button
                // still disabled.
                progressBar.setEnabled(false);
                statusText.setText(statusText.getText() + GarverenGUIConstants.get("APPLICATION_UPDATER__download_error"));
                textArea.append(GarverenGUIConstants.get("str_unable_download_ARG0", new String[] { downloader.getErrorDescription() }));
                textArea.setCaretPosition(textArea.getDocument().getLength());
                validate();
                break;
            }
            }
        }

        /**
         * Requires update or binUpdate to be set; it is wired only to the button built for those
         * cases.
         */
        private void startDownload () {
            okButton.setEnabled(false);
            downloader = update != null ? update.getDownloader() : binUpdate.getDownloader();
            String url = update != null ? update.url : binUpdate.url;
            
            progressBar.setEnabled(true);
            textArea.append(GarverenGUIConstants.get("APPLICATION_UPDATER_downloading_ARG0_ARG1", new String[] { url, downloader.getPath() }));
            textArea.setCaretPosition(textArea.getDocument().getLength());
            // The downloader is given a callback, which forwards progress to callback on this
            // dialog.
            downloader.startDownload( new Runnable() {
                    public void run () {
                        MessageDialog.this.callback();
                    }
                });
        }

        /**
         * URLDecoder turns '+' into a space, so each '+' is escaped as %2B first to keep literal
         * plus signs: "a+b%20c" becomes "a+b c". If decoding fails, the input is returned
         * unchanged.
         */
        private static String decodePath (String path) {
            try {
                return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
            } catch (Exception e) {
                return path;
            }
        }

        public void dispose () {
            // Cleared first, so any callback that arrives while or after the dialog closes is
            // ignored.
            live = false;
            
            if (downloader != null) {
                switch (downloader.getStatus()) {
                case 1: // running
                {
                    // Closing during a download cancels it, and no paths are recorded.
                    downloader.cancelDownload();
                    break;
                }
                case 3: // complete
                {
                    // Recording the path is what lets installUpdate act.
                    downloadedUpdate = downloader.getPath();

                    if (update != null) {
                        String sep = System.getProperty("file.separator");
                        String testClass = "COM/garveren/HGUI/Garveren.class";
                        // The class's resource URL locates hgui.jar. For a jar, getPath gives
                        // something like
                        // "file:/opt/app/hgui.jar!/COM/garveren/HGUI/Garveren.class".
                        String upath = ClassLoader.getSystemClassLoader().getResource(testClass).getPath();
                        
                        // Cutting just before the class path leaves "file:/opt/app/hgui.jar!". The
                        // trailing '!' marks a jar, so the text between the first ':' and the '!'
                        // is kept: "/opt/app/hgui.jar".
                        upath = upath.substring(0, upath.indexOf(testClass) - 1);
                        if (upath.charAt(upath.length() - 1) == '!')
                            upath = upath.substring(upath.indexOf(":") + 1, upath.length() - 1);
                        
                        // Dropping the jar name leaves the directory "/opt/app/", to which the
                        // target and backup names are appended.
                        if (upath.indexOf("hgui.jar") > 0)
                            upath = upath.substring(0, upath.indexOf("hgui.jar"));

                        // Convert the URL path into a file path and decode its %XX escapes.
                        String newPath = "";
                        // Each '/' becomes the platform separator and every other character is
                        // copied unchanged; %XX escapes are decoded afterwards by decodePath.
                        for (int i = 0; i < upath.length(); i++) {
                            if (upath.charAt(i) == '%') {
                                newPath += '%';
                            } else if (upath.charAt(i) == '/') {
                                newPath += sep;
                            } else {
                                newPath += upath.charAt(i);
                            }
                        }
                        upath = decodePath(newPath);

                        // Fix for windows filesystem
                        if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0 &&
                            upath.charAt(0) == '\\') {
                            // On Windows, "/C:/App/" has become "\C:\App\", and the leading
                            // backslash is removed to give "C:\App\".
                            upath = upath.substring(1);
                        }
                        
                        // From that example the target is "C:\App\hgui.jar" and the backup is
                        // "C:\App\hgui.old".
                        targetFile = upath + "hgui.jar";
                        backupFile = upath + "hgui.old";
                    } else {
                        // A binary update names its own target, and the backup sits beside it with
                        // ".old" appended.
                        targetFile = binUpdate.targetFile.getPath();
                        backupFile = targetFile + ".old";
                    }
                    
                    break;
                }
                }
            }

            // Runs for every close, including the window's close box, and only ever raises
            // latest_message.
            if (message != null && message.order > Garveren.mainFrame.preferences.latest_message)
                Garveren.mainFrame.preferences.latest_message = message.order;
            
            super.dispose();
        }
    }
}
