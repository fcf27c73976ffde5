/*
 * Checks a remote broadcast service for messages and application updates and lets the user
 * download and install them. checkUpdate gathers version, user, platform and loaded-library
 * details, asks BroadcastReceiver for broadcasts and shows each one in a MessageDialog on the
 * Swing event thread. When a finished download's dialog is disposed, it stores the downloaded
 * file, the file to replace and its backup name in static fields. installUpdate reads those
 * fields, so it has an effect only after a download has completed and its dialog has been closed.
 * On Windows it hands the replacement to an external updater process; on other platforms it
 * renames or copies the files itself.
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
import java.util.Iterator;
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

/** This class lets automatic downloading and installation of application updates. User has
 * to accept new versions. A backup copy of the original version is saved in the same directory. */
public class ApplicationUpdater {
    /** Indicates whether a new version has been detected. */
    public static boolean newUpdateAvailable = false;

    /** Name of the new version downloaded after update verification. */
    private static String downloadedUpdate;

    /** Name of the file to update. */
    private static String targetFile;

    /** Name of the file to backup the old version into. */
    private static String backupFile=null;

    /** Checks for updates and messages. */
    public static void checkUpdate() {
        Vector broadcasts=null;
        int stage=-1;
        String updateTarget=GarverenGUIConstants.UPDATE_TARGETVERSION();
        // latest_message holds the highest message order the user has already closed, which
        // MessageDialog.dispose raises, and it is passed on to getBroadcasts.
        int latestMessage=Garveren.mainFrame.preferences.latest_message;
        try {
            int iver=GarverenGUIConstants.getImplementationVersion();
            String url=GarverenGUIConstants.UPDATE_URL();
            String Full_version=GarverenGUIConstants.getUserInfo(true);
            // The user info is appended raw after '?'; no URL encoding is done here.
            url=url+"?"+Full_version;
            // A null os.name property would throw here and be reported through the outer catch.
            String osName = System.getProperty("os.name").toLowerCase();
            int os=-1;
            // The first matching substring wins, tested in this order: for example "mac os x"
            // matches only "mac" and gives 3, and any unmatched name leaves -1.
            if (osName.indexOf("windows")>=0)
            {
                os=0;
            } else if (osName.indexOf("linux")>=0) {
                os=1;
            } else if (osName.indexOf("sunos")>=0) {
                os=2;
            } else if (osName.indexOf("mac")>=0) {
                os=3;
            }
            Vector loadedLibraries=null;
            try {
                // Reads the private loadedLibraryNames field of ClassLoader by reflection. Any
                // failure is only printed, leaving loadedLibraries null if it fails before the
                // Vector is made, or partly filled if it fails while iterating.
                Field f = ClassLoader.class.getDeclaredField("loadedLibraryNames");
                f.setAccessible(true);
                Vector loadedLibraryNames=(Vector)f.get(ClassLoader.getSystemClassLoader());
                
                loadedLibraries=new Vector();
                
                Iterator i=loadedLibraryNames.iterator();
                while (i.hasNext()) {
                    // Each recorded library name is wrapped as a File; nothing checks that the
                    // file exists.
                    File file=new File((String)i.next());
                    loadedLibraries.add(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null result means nothing is shown and the method simply ends.
            broadcasts=BroadcastReceiver.getBroadcasts(url,updateTarget,iver,latestMessage,NetworkModel.getROOTID(),os,loadedLibraries);
            if (broadcasts!=null) {
                // A final copy is needed so the anonymous Runnable can read the vector.
                final Vector b=broadcasts;
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                try {
                                    Iterator i=b.iterator();
                                    while (i.hasNext()) {
                                        BroadcastReceiver.Broadcast broadcast=(BroadcastReceiver.Broadcast)i.next();
                                        // Only Message broadcasts get a modal dialog, so
                                        // setVisible blocks on each message until it is closed,
                                        // while update dialogs are non-modal and the loop moves
                                        // straight on.
                                        MessageDialog md=new MessageDialog(broadcast,broadcast instanceof BroadcastReceiver.Message);
                                        md.pack();
                                        GarverenGUIUtils.centerComponent(Garveren.mainFrame,md);
                                        md.setVisible(true);
                                    }
                                    Garveren.mainFrame.validate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }});
                
            }
        } catch (Exception e) {
            // Exceptions from the check itself are shown to the user; those thrown inside the
            // Runnable are only printed.
            new GarverenGUIError(e.getMessage());
        }
    }

    
    /** Window showing messages and giving the user a change to download updates. */
    static private class MessageDialog extends JDialog {
        /** A simple message to be displayed. */
        private BroadcastReceiver.Message message=null;
        
        /** An available Garveren update. */
        private BroadcastReceiver.Update update=null;
        
        /** An available Garveren binary update. */
        private BroadcastReceiver.BinaryUpdate binUpdate=null;
        
        /** The downloader object responsible for downloading the update. */
        private BroadcastReceiver.Downloader downloader=null;
        
        /** The text area with the actual message. */
        private JTextArea textArea;
        
        /** Ok button. */
        private JButton okButton;
        
        /** Cancel button. */
        private JButton cancelButton;
        
        /** Progress bar for the download. */
        private JProgressBar progressBar;
        
        /** Is dialog still alive. */
        private boolean live=true;
        
        /** Progress text label. */
        private JLabel statusText=null;
        
        /** Constructor. 
         *
         * @param broadcast - an object descibing the contents of the message.
         * @param modal - is the answer to the message required (Ok button instead of Download and Cancel toolbar buttons)
         */
        public MessageDialog(BroadcastReceiver.Broadcast broadcast,boolean modal) {
            // The dialog is owned by the main frame, and its modality comes from the caller.
            super(Garveren.mainFrame,GarverenGUIConstants.get("APPLICATION_UPDATER"),modal);
            // Construct the GUI elements.
            
            if (broadcast instanceof BroadcastReceiver.Message) {
                this.message=(BroadcastReceiver.Message)broadcast;
            } else if (broadcast instanceof BroadcastReceiver.Update) {
                this.update=(BroadcastReceiver.Update)broadcast;
            } else if (broadcast instanceof BroadcastReceiver.BinaryUpdate) {
                this.binUpdate=(BroadcastReceiver.BinaryUpdate)broadcast;
            }
            
            
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setLayout(new BorderLayout());
            
            this.textArea=new JTextArea(20,40);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            // Enabled but not editable, so the user can select and scroll the text but not change
            // it.
            textArea.setEnabled(true);
            textArea.setEditable(false);
            textArea.setDisabledTextColor(Color.black);
            
            add(new JScrollPane(textArea),BorderLayout.NORTH);
            
            // Plain messages get only a close button; updates get download, cancel and help
            // buttons plus a status area.
            if (this.message!=null) {
                add(constructMessageButtons(),BorderLayout.SOUTH);
                
                // Set message body.
                textArea.append(this.message.text);
                textArea.setCaretPosition(0);
            } else if (this.update!=null || this.binUpdate!=null) {
                String upd;
                // The body text comes from whichever of update or binUpdate was set in the
                // constructor.
                upd=this.update!=null?this.update.text:this.binUpdate.text;
                add(constructDownloadButtons(),BorderLayout.SOUTH);
                
                // Set message body.
                textArea.append(upd+"\n\n");
                textArea.setCaretPosition(0);
                
                // Extra panel for the progress bar and the status bar (to allow
                // for TWO lines of text (Progress bar in between).
                JPanel dummy=new JPanel(new GridLayout(2,1));
                
                statusText=new JLabel(GarverenGUIConstants.get("APPLICATION_UPDATER_Ready"));
                dummy.add(statusText);
                
                // The 0..100 range matches the percentage passed to setValue in callback.
                progressBar=new JProgressBar(0,100);
                dummy.add(progressBar);
                // The bar stays disabled until startDownload runs.
                progressBar.setEnabled(false);
                
                add(dummy,BorderLayout.CENTER);
            }
            
        }
        
        /** Construct the panel that lets the user close the window. */
        private JPanel constructMessageButtons() {
            JPanel panel=new JPanel(new FlowLayout());
            okButton=new JButton(GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Goes through the overridden dispose, so closing a message still records its
                    // order.
                    MessageDialog.this.dispose();
                }
            });
            panel.add(okButton);
            return panel;
        }
        
        
        /** Construct the panel that lets the user commit or abandon the download. */
        private JPanel constructDownloadButtons() {
            JPanel panel=new JPanel(new FlowLayout());
            okButton=new JButton(GarverenGUIConstants.get("APPLICATION_UPDATER_Start"));
            okButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Starting the download is the only route that creates a downloader for this
                    // dialog.
                    MessageDialog.this.startDownload();
                }
            });
            panel.add(okButton);
            cancelButton=new JButton(GarverenGUIConstants.get("cancel_button"));
            cancelButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    MessageDialog.this.dispose();
                }
            });
            panel.add(cancelButton);
            
            final HelpPanel garverenHelpPanel;
            // One help panel is made per dialog and reused on every click; it is placed at 50,50
            // only when not already visible.
            garverenHelpPanel = new HelpPanel(Garveren.mainFrame);
            JButton helpButton = new JButton(GarverenGUIConstants.get("help_button"));
            helpButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    garverenHelpPanel.setHelpPage("help/applicationupdaterHelp.html");
                    if (!garverenHelpPanel.isVisible()) {
                        garverenHelpPanel.setLocation(50, 50);
                        garverenHelpPanel.setVisible(true);
                    }
                }
            });
            panel.add(helpButton);
            
            return panel;
        }
        
        /** Download callback. Updates user interface on download progress. */
        private void callback() {
            // After dispose sets live to false, late progress callbacks return here without
            // touching the closed dialog's components.
            if (!live) {
                return;
            }
            progressBar.setValue(downloader.getPercentDownloaded());
            statusText.setText(GarverenGUIConstants.get("APPLICATION_UPDATER_downloaded_ARG0_bytes",new String[] {""+downloader.getBytesDownloaded()}));
            // Per the code's own comments, 4 means failed: the bar is disabled and the error
            // appended, but the dialog stays open. 3 means finished: the dispose call then records
            // the paths for installation. Any other status only refreshes the bar and the byte
            // count.
            switch (downloader.getStatus()) {
                case 4: // download failed
                    progressBar.setEnabled(false);
                    statusText.setText(statusText.getText()+GarverenGUIConstants.get("APPLICATION_UPDATER__download_error"));
                    textArea.append(GarverenGUIConstants.get("str_unable_download_ARG0",new String[]{downloader.getErrorDescription()}));
                    textArea.setCaretPosition(textArea.getDocument().getLength());
                    validate();
                    break;
                case 3: // download finished
                    statusText.setText(GarverenGUIConstants.get("APPLICATION_UPDATER_Complete"));
                    JOptionPane.showMessageDialog(Garveren.mainFrame,GarverenGUIConstants.get("APPLICATION_UPDATER_Complete"));
                    dispose();
                    break;
                default:
                    break;
            }
        }
        
        /** Starts the download. */
        private void startDownload() {
            // Disabling the start button keeps a second download from being started from the same
            // dialog.
            okButton.setEnabled(false);
            
            // Start the download and get status updates.
            
            // Fetch the downloader object and get the URL
            downloader=update!=null?update.getDownloader():binUpdate.getDownloader();
            String url=update!=null?update.url:binUpdate.url;
            progressBar.setEnabled(true);
            textArea.append(GarverenGUIConstants.get("APPLICATION_UPDATER_downloading_ARG0_ARG1",new String[]{url,downloader.getPath()}));
            textArea.setCaretPosition(textArea.getDocument().getLength());
            // The downloader calls the Runnable back to report progress, and each call runs
            // callback.
            downloader.startDownload(new Runnable() {
                public void run() {
                    callback();
                }
            });
        }
        
        /** Stops a running download, or records a finished one for installation. */
        public void dispose() {
            // Cleared first so that any callback arriving during or after disposal is ignored.
            live=false;
            if (downloader!=null) {
                switch (downloader.getStatus()) {
                    // Closing the dialog while a download is running, by Cancel or by the window
                    // frame, cancels it.
                    case 1: // download running
                        downloader.cancelDownload();
                        break;
                    case 3: // download finished
                    {
                        // Recorded for both update kinds; installUpdate does nothing until this is
                        // set.
                        ApplicationUpdater.downloadedUpdate=downloader.getPath();
                        if (update!=null) {
                            String fileSeparator=System.getProperty("file.separator");
                            // The install directory is found from the URL path of this class's own
                            // resource. For example,
                            // "file:/opt/app/hgui.jar!/COM/garveren/HGUI/Garveren.class" is cut to
                            // "file:/opt/app/hgui.jar!" by dropping the resource name and the
                            // slash before it.
                            String resModName="COM/garveren/HGUI/Garveren.class";
                            String original=ClassLoader.getSystemClassLoader().getResource(resModName).getPath();
                            original=original.substring(0,original.indexOf(resModName)-1);
                            // A path from inside a jar ends in '!'; the text after the first ':'
                            // and before the '!' is kept, giving "/opt/app/hgui.jar" in the
                            // example.
                            if (original.charAt(original.length()-1)=='!') {
                                original=original.substring(original.indexOf(":")+1,original.length()-1);
                            }
                            // Removing the jar name leaves the directory with its trailing slash,
                            // such as "/opt/app/".
                            if (original.indexOf("hgui.jar")>0) {
                                original=original.substring(0,original.indexOf("hgui.jar"));
                            }
                            String tmp="";
                            // Decode URL escapes, then convert '/' to the file separator
                            try {
                                // '+' is escaped first because URLDecoder turns a bare '+' into a
                                // space; this way literal plus signs in the path survive, while
                                // sequences such as %20 become spaces.
                                original=java.net.URLDecoder.decode(original.replaceAll("\\+","%2B"),"UTF-8");
                            } catch (java.io.UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // Each '/' becomes the platform separator, so on Windows "/C:/app/"
                            // turns into "\C:\app\".
                            for (int i=0;i<original.length();i++) {
                                if (original.charAt(i)=='/') {
                                    tmp=tmp+fileSeparator;
                                } else {
                                    tmp=tmp+original.charAt(i);
                                }
                            }
                            boolean windows=System.getProperty("os.name").trim().toLowerCase().indexOf("win")>=0;
                            // On windows, remove the preceeding '/' .
                            if (windows && tmp.charAt(0)=='\\') {
                                tmp=tmp.substring(1);
                            }
                            // The new jar replaces hgui.jar, and the old one is kept as hgui.old
                            // in the same directory.
                            ApplicationUpdater.targetFile=tmp+"hgui.jar";
                            ApplicationUpdater.backupFile=tmp+"hgui.old";
                        } else {
                            // For a binary update the target comes from the broadcast, and the
                            // backup name is the target with ".old" appended.
                            ApplicationUpdater.targetFile=binUpdate.targetFile.getPath();
                            ApplicationUpdater.backupFile=ApplicationUpdater.targetFile+".old";
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
            // The stored order only ever increases, so closing an older message never lowers
            // latest_message.
            if (message!=null) {
                if (message.order>Garveren.mainFrame.preferences.latest_message) {
                    Garveren.mainFrame.preferences.latest_message=message.order;
                }
            }
            // The parent's dispose runs last, after the download state has been read.
            super.dispose();
            
        }
    }
    
    
    /** Install new version. User has to restart manually for new version to take effect.
     *
     * @return true, if update is to be installed.
     */
    public static boolean installUpdate() {
        // downloadedUpdate is set only when a finished download's dialog is disposed; without it
        // this returns false.
        if (downloadedUpdate!=null) {
            try {
                File f=new File(downloadedUpdate);
                File t;
                // If the downloaded file has been removed since, nothing is installed.
                if (!f.exists()) {
                    return false;
                }
                
                String osName = System.getProperty("os.name").trim().toLowerCase();
                // Any os.name containing "win" takes the external-updater path.
                boolean windowsNT=osName.indexOf("win")>=0;
                if (windowsNT) {
                    // Execute updater process.
                    try {
                        // Loading resource from updater/GarverenUpdater.exe and copy it
                        // to the temp directory.
                        InputStream is=ClassLoader.getSystemResourceAsStream("updater/GarverenUpdater.exe");
                        // The bundled updater is copied to the temp directory under a fixed name,
                        // overwriting any earlier copy.
                        String tmp=System.getProperty("java.io.tmpdir")+System.getProperty("file.separator")+"GarverenUpdater.exe";
                        FileOutputStream os=new FileOutputStream(tmp);
                        while (is.available()>0) {
                            os.write(is.read()); //a simple byte-by-byte copy. Slow but effective.
                        }
                        os.close();
                        is.close();
                        boolean isVista=false;
                        // The updater receives three quoted arguments in this order: file to
                        // replace, new download, backup name.
                        String cmd="\""+tmp+"\" \""+targetFile+"\" \""+downloadedUpdate+"\" \""+backupFile+"\"";
                        // Outside Vista the updater is started directly, and an exec failure falls
                        // back to the script route; on Vista the script route is always used.
                        if (System.getProperty("os.name").trim().toLowerCase().indexOf("vista")<0) {
                            // If not Vista, launch the updater directly.
                            try {
                                Runtime.getRuntime().exec(cmd);
                            } catch (Exception e) {
                                isVista=true;
                            }
                        } else {
                            isVista=true;
                        }
                        if (isVista) {
                            // Launch the updater through a generated VBScript run by cscript.
                            String quot="\"";
                            String quotquot="\"\"";
                            
                            String fileArguments=
                                    quot+targetFile+quot+" "+
                                    quot+downloadedUpdate+quot+" "+
                                    quot+backupFile+quot;
                            // Each quote is doubled because the arguments sit inside a VBScript
                            // string literal, so "C:\a" becomes ""C:\a"".
                            fileArguments=fileArguments.replaceAll(quot,quotquot);
                            // The script starts the updater without waiting for it and exits with
                            // 1 if starting it raised an error, otherwise with 0.
                            String VBScript=
                                    "On Error Resume Next"+"\n"+
                                    "Dim objShell"+"\n"+
                                    "set objShell = CreateObject(\"WScript.shell\")"+"\n"+
                                    "objShell.run \""+quotquot+tmp+quotquot+" "+fileArguments+"\", 1, false"+"\n"+
                                    "set objShell = nothing"+"\n"+
                                    "If Err.Number <> 0 Then"+"\n"+
                                    "    wscript.Quit(1)"+"\n"+
                                    "Else"+"\n"+
                                    "    wscript.Quit(0)"+"\n"+
                                    "End If"+"\n";
                            String vbsName=System.getProperty("java.io.tmpdir")+System.getProperty("file.separator")+"LaunchGarverenUpdater.vbs";
                            BufferedWriter bw=new BufferedWriter(new FileWriter(vbsName));
                            bw.write(VBScript);
                            bw.close();
                            cmd="cscript \""+vbsName+"\"";
                            Process p=Runtime.getRuntime().exec(cmd);
                            // The exit code therefore reflects only whether the updater could be
                            // started, not whether the files were replaced.
                            p.waitFor();
                            if (p.exitValue()!=0) {
                                new GarverenGUIError("Error launching updater process. Update must be installed manually.");
                                return false;
                            }
                        }
                    } catch (Exception e) {
                        new GarverenGUIError("Error launching updater process. Update must be installed manually.");
                        return false;
                    }
                    
                    // On Windows, true means the updater process was launched; that process does
                    // the actual file replacement.
                    return true;
                } else {
                    // Non-windows platform.
                    // First backup.
                    boolean fail=false;
                    // On other platforms any existing target is renamed to the backup name first,
                    // and the result of that rename is not checked.
                    t=new File(targetFile);
                    boolean instl=false;
                    if (t.exists()) {
                        t.renameTo(new File(backupFile));
                    }
                    // Renaming the download into place is tried first; if it fails, the bytes are
                    // copied over the target instead.
                    if (!f.renameTo(new File(targetFile))) {
                        fail=true;
                        // If that did not work, attempt a file-by-file copy.
                        try {
                            FileInputStream in=new FileInputStream(downloadedUpdate);
                            FileOutputStream out=new FileOutputStream(targetFile);
                            byte[] buffer=new byte[1024];
                            int len=0;
                            // Reads 1024-byte blocks until read returns -1; zero-length reads
                            // write nothing.
                            while (len>=0) {
                                len=in.read(buffer);
                                if (len>0) {
                                    out.write(buffer,0,len);
                                }
                            }
                            in.close();
                            out.close();
                            instl=true; //update installed.
                            try {
                                // A failed delete of the downloaded file is ignored because the
                                // copy already succeeded.
                                new File(downloadedUpdate).delete();
                            } catch (Exception excep) {
                                //No operation!
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The error names the target's directory and is shown only when both the
                    // rename and the copy fail.
                    if (fail && !instl) { //If installation failed, show error message
                        new GarverenGUIError(GarverenGUIConstants.get("str_unable_install_not_windows_ARG0",new String[]{""+t.getParent()}));
                        return false;
                    }
                    return false;
                }
            } catch (Exception e) {
                // Any other exception is printed, and the method then returns false.
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }
    
    
    
}
