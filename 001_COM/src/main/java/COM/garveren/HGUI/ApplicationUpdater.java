/*
 * Fetches broadcasts from an update server, shows each in a dialog, downloads an offered update
 * and installs the downloaded file. checkUpdate requests the broadcasts and opens a MessageDialog
 * for each on the event dispatch thread. Messages get a plain modal note, and updates get a dialog
 * that can start a download. When an update dialog closes after a finished download, its dispose
 * records the download path and the target and backup paths in static fields. installUpdate reads
 * those fields and either replaces the jar itself or launches an external updater, and it returns
 * false until such a download has been recorded.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.NetworkModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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

public class 
ApplicationUpdater    
{
    public static boolean newUpdateAvailable = false;
    
    /**
     * Written by MessageDialog.dispose after a completed download and read by installUpdate; all
     * three start null.
     */
    private static String downloadedUpdate, targetFile, backupFile = null;
    
    
    /**
    * Asks the update server for broadcasts and shows a dialog for each one.
    */
    public static void
    checkUpdate ()
    {
        d.log("* * * * * * * * * * * * * * * * * * * *");
        d.log("*     GARVEREN CHECKING FOR UPDATES!     *");
        d.log("*                                     *");
        
        final 
        int 
        delay = -1;
        
        String       thisVersion = GarverenGUIConstants.UPDATE_TARGETVERSION();
        // Order of the newest message already shown; MessageDialog.dispose raises it, and it is
        // sent with the broadcast request.
        int      latestOrder = 
            Garveren.mainFrame.preferences.latest_message;
        
        try
        {
            // version of this instance
            final 
            int 
            thisBuild = GarverenGUIConstants.getImplementationVersion();
            
            // URL of the system's update checker
            final 
            String 
            checkUrl = GarverenGUIConstants.UPDATE_URL();
                          
            // Platform code sent with the request: 0 for Windows, 1 for Linux, 3 for Mac and -1
            // otherwise; the first matching flag wins.
            int platform = -1;
            if (Platform.windows)
            {
                platform = 0;
            } else if (Platform.linux)
            {
                platform = 1;
            } else if (Platform.mac)
            {
                platform = 3;
            }
            
            d.log("*                                      ");
            d.log("*                                      ");
            d.log("* checkUrl     = " + checkUrl);
	    d.log("* thisVersion  = " + thisVersion);
            d.log("* thisBuild    = " + thisBuild);
            d.log("* latestOrder  = " + latestOrder);
            d.log("*                                      ");
            d.log("* * * * * * * * * * * * * * * * * * * *");
            
            // The network request finishes before any dialog is built, and a null result shows
            // nothing.
            final 
            Vector 
            broadcasts = BroadcastReceiver.getBroadcasts(
                checkUrl, thisVersion, thisBuild,
                latestOrder, 
                NetworkModel.getROOTID(), platform, null
            );
            
            d.log("broadcasts = " + broadcasts);

            if (broadcasts != null)
            {
                // Dialogs are built on the event dispatch thread; broadcasts is final so that the
                // runnable can read it.
                SwingUtilities.invokeLater(
                    new Runnable() {
                        public void
                        run ()
                        {
                            try
                            {
                                for (Iterator bi=broadcasts.iterator();
                                        bi.hasNext();) {
                                    BroadcastReceiver.Broadcast broadcast =
                                        (BroadcastReceiver.Broadcast)(bi.next());
                                    // a message is a notification; the rest are updates
                                    if (broadcast instanceof BroadcastReceiver.Message
                                            ? !Garveren.mainFrame.preferences.check_notifications
                                            : !Garveren.mainFrame.preferences.check_update)
                                        continue;
                                    // Message dialogs are modal, so setVisible waits for each one
                                    // to close before the next appears. Update dialogs are
                                    // modeless and can stay open together.
                                    MessageDialog dialog =
                                        new MessageDialog(
                                            broadcast, broadcast
                                                instanceof
                                                BroadcastReceiver.Message);
                                    dialog.pack();

                                    GarverenGUIUtils.centerComponent(
                                        Garveren.mainFrame, dialog
                                    );
                                    dialog.setVisible(true);
                                }

                                Garveren.mainFrame.validate();
                            }
                            catch (Exception ex)
                            {
                                // Failures while showing dialogs are only printed. Failures while
                                // fetching reach the GarverenGUIError below.
                                ex.printStackTrace();
                            }
                        }
                    }
                );
            }
        } catch (Exception ex)
        {
            new GarverenGUIError(ex.getMessage());
        }
    }
    
    public static boolean
    installUpdate ()
    {
        // Proceeds only after a dialog has recorded a completed download, and returns false if
        // that file has since gone.
        if (downloadedUpdate != null)
        {
            try
            {
		File file = new File(downloadedUpdate);
		if(!file.exists())
		    return false;

		// if windows
		if (System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0)
		{
		    try
		    {
			// make a copy of the updater executable on the system
			String updaterExecutable = System.getProperty("java.io.tmpdir") + System.getProperty("file.separator") + "GarverenUpdater.exe";
			// Copies the updater program packaged with this class's module into the temp directory
			// one byte at a time, overwriting any earlier copy.
			try (InputStream is = ApplicationUpdater.class.getModule().getResourceAsStream("/updater/GarverenUpdater.exe");
			     FileOutputStream os = new FileOutputStream(updaterExecutable))
			{
			    int b;
			    while((b = is.read()) != -1)
				os.write(b);
			}

			// The updater receives the target jar, the downloaded file and the backup path, in
			// that order, each quoted so that paths with spaces stay single arguments.
			String filename = "\"" + targetFile + "\" \"" + downloadedUpdate + "\" \"" + backupFile + "\"";
			String cmd = "\"" + updaterExecutable + "\" " + filename;
			
			// Vista always goes through the script. Other Windows versions try a direct launch and
			// use the script only if exec throws.
			boolean useVBScript = false;
			// if vista
			if(System.getProperty("os.name").trim().toLowerCase().indexOf("vista") >= 0)
			{
			    useVBScript = true;
			}
			else // not vista
			{
			    try
			    {
				// A direct launch returns true at once, without waiting for the updater.
				Runtime.getRuntime().exec(cmd);
				return true;
			    }
			    catch (Exception ex)
			    {
				useVBScript = true;
			    }
			}

			// if vista or start cmd process failed
			if(useVBScript)
			{
			    // escape double quotes for VBScript
			    filename = filename.replaceAll("\"", "\"\"");
			    
			    // make a vb script and use it to start the updater process
			    String scriptFile = System.getProperty("java.io.tmpdir") + System.getProperty("file.separator") + "LaunchGarverenUpdater.vbs";
			    // Inside the VBScript string each quote has been doubled, so "C:\x" becomes
			    // ""C:\x"".
			    BufferedWriter scriptWriter = new BufferedWriter(new FileWriter(scriptFile));
			    StringBuffer scriptContent = new StringBuffer();
			    scriptContent.append("On Error Resume Next\n");
			    scriptContent.append("Dim objShell\n");
			    scriptContent.append("set objShell = CreateObject(\"WScript.shell\")\n");
			    // Runs the updater with window style 1 and does not wait for it. The tripled
			    // quotes put the executable path in quotes inside the string literal.
			    scriptContent.append("objShell.run \"\"\"" + updaterExecutable + "\"\" " + filename + "\", 1, false\n");
			    scriptContent.append("set objShell = nothing\n");
			    scriptContent.append("If Err.Number <> 0 Then\n");
			    scriptContent.append("    wscript.Quit(1)\n");
			    scriptContent.append("Else\n");
			    scriptContent.append("    wscript.Quit(0)\n");
			    scriptContent.append("End If\n");
			    scriptWriter.write(scriptContent.toString());
			    scriptWriter.close();
			    String cmdWithTemp = "cscript \"" + scriptFile + "\"";
			    cmd = cmdWithTemp;
			}
			
			
			Process cmdProcess;
			// Only the script command reaches here, because a successful direct launch has already
			// returned. cscript exits with 1 when the run call raised an error, and that is
			// reported as a failure.
			cmdProcess = Runtime.getRuntime().exec(cmd);
			cmdProcess.waitFor();
			
			if(cmdProcess.exitValue() != 0)
			{
			    new GarverenGUIError("Error launching updater process. Update must be installed manually.");
			    return false;
			}
			
			return true;
		    }
		    catch (Exception ex)
		    {
			new GarverenGUIError("Error launching updater process. Update must be installed manually.");
			return false;
		    }
		}
		// if not windows
		else
		{
		    // The current jar is moved to the backup name before the new file takes its place.
		    File oldJar = new File(targetFile);
		    
		    if(oldJar.exists())
		    {
			oldJar.renameTo(new File(backupFile));
		    }			    
		    
		    // try to rename the new jar file
		    boolean success = false;
		    
		    // A rename can fail, for example across file systems; the fallback copies the file in
		    // 1 KB chunks and then deletes the download.
		    if(file.renameTo(new File(targetFile)))
		    {
			// renameTo successful
			success = true;
		    }
		    else
		    {
			// renameTo unsuccessful, try to copy and delete instead
			try
			{
			    try (FileInputStream ins = new FileInputStream(downloadedUpdate);
			         FileOutputStream outs = new FileOutputStream(targetFile))
			    {
				byte[] buffer = new byte[1024];
				int n = 0;
				
				// read returns -1 at end of stream, which ends the loop; a read of 0 bytes writes
				// nothing.
				while(n >= 0)
				{
				    n = ins.read(buffer);
				    
				    if(n > 0)
					outs.write(buffer, 0, n);
				    
				}
			    }
			    
			    success = true;
			    
			    // attempt delete the file that we just copied
			    try
			    {
				(new File(downloadedUpdate)).delete();
			    }
			    catch (Exception ex)
			    {
				// don't care
			    }
			}
			catch (Exception ex)
			{
			    ex.printStackTrace();
			    success = false;
			}
		    }
		    
		    if(!success)
		    {
			// The error text names the folder of the target jar.
			new GarverenGUIError(GarverenGUIConstants.get("str_unable_install_not_windows_ARG0", new String[]{"" + oldJar.getParent()}));
			return false;
		    }
		    
		    return true;
                }
            } // END: try
            catch (Exception ex)
            {
		// Unexpected failures are printed, and the method falls through to return false.
		ex.printStackTrace();
	    }
        } // END: if (downloadedUpdate != null)
	
        return false;
    }
    
    
    /**
     * Keeps at most one of message, update or binUpdate, chosen by the broadcast's type, and the
     * rest stay null. A message gets only text and a close button. An update adds a status line, a
     * progress bar, and start, cancel and help buttons.
     */
    private static class
    MessageDialog         
        extends JDialog
    {
        private BroadcastReceiver.Message message = null;
        private BroadcastReceiver.Update update = null;
        private BroadcastReceiver.BinaryUpdate binUpdate = null;
        private BroadcastReceiver.Downloader downloader = null;
        
        private JTextArea textArea;
        
        private JButton okButton;
        private JButton cancelButton;
        
        private JProgressBar progressBar;
        
        /**
         * Cleared by dispose so that download callbacks arriving later change nothing.
         */
        private boolean live = true;
        
        private JLabel statusText = null;

        
        public
        MessageDialog ( BroadcastReceiver.Broadcast broadcast, boolean blocking )
        {
            // Modal only when blocking is true, which checkUpdate passes for messages.
            super(Garveren.mainFrame, GarverenGUIConstants.get("APPLICATION_UPDATER"), blocking);
            
            if (broadcast instanceof BroadcastReceiver.Message)
            {
                message = (BroadcastReceiver.Message) broadcast;
            }
            else if (broadcast instanceof BroadcastReceiver.Update)
            {
                update = (BroadcastReceiver.Update) broadcast;
            }
            else if (broadcast instanceof BroadcastReceiver.BinaryUpdate)
            {
                binUpdate = (BroadcastReceiver.BinaryUpdate) broadcast;
            }
            

            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setLayout(new BorderLayout());
            
            textArea = new JTextArea(20, 40);
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setEnabled(true);
            textArea.setEditable(false);
            textArea.setDisabledTextColor(Color.black);
            
            add(new JScrollPane(textArea), BorderLayout.NORTH);
            
            if (message != null)
            {
                add(constructMessageButtons(), BorderLayout.SOUTH);
                textArea.append(message.text);
                textArea.setCaretPosition(0);
            }
            else if (update != null || binUpdate != null)
            {
                // The blank lines keep the download text appended later apart from the update
                // description.
                String text = (update != null) ? update.text : 
                                              binUpdate.text;
                
                add(constructDownloadButtons(), BorderLayout.SOUTH);
                textArea.append(text + "\n\n");
                textArea.setCaretPosition(0);
                
                JPanel p = new JPanel(new GridLayout(2,1));
                statusText = new JLabel(GarverenGUIConstants.get("APPLICATION_UPDATER_Ready"));
                p.add(statusText);
                progressBar = new JProgressBar(0, 100);
                p.add(progressBar);
                // Stays disabled until startDownload.
                progressBar.setEnabled(false);
                add(p, BorderLayout.CENTER);
            }
        }
        
        private JPanel
        constructMessageButtons ()
        {
            JPanel panel = new JPanel(new FlowLayout());
            okButton = new JButton(GarverenGUIConstants.get("CLOSE_BUTTON_LABEL"));
            okButton.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ev)
                { 
                    dispose(); 
                }
            } );
            
            panel.add(okButton);
            
            return panel;
        }
        
        private JPanel
        constructDownloadButtons ()
        {
            JPanel panel = new JPanel(new FlowLayout());
            okButton = new JButton(GarverenGUIConstants.get("APPLICATION_UPDATER_Start"));
            okButton.addActionListener(new ActionListener()
            {
                public void 
                actionPerformed ( ActionEvent ev )
                {
                    startDownload();
                }
            } );
            
            panel.add(okButton);
            
            cancelButton = new JButton(GarverenGUIConstants.get("cancel_button"));
            cancelButton.addActionListener(new ActionListener()
            {
                public void 
                actionPerformed ( ActionEvent ev )
                {
                    dispose();
                }
            } );
            
            panel.add(cancelButton);
            
            final 
            HelpPanel
            helpPanel = new HelpPanel(Garveren.mainFrame);

            JButton b = new JButton(GarverenGUIConstants.get("help_button"));
            b.addActionListener(new ActionListener(){
                public void actionPerformed(ActionEvent ev)
                {
                    helpPanel.setHelpPage(
                        "pages/Manual/NetworkWindowsAndMenus/" +
                        "HELPpanes/ApplicationUpdaterHelpPane.html"
                    );
    
                    if (!helpPanel.isVisible())
                    {
                        helpPanel.setLocation(50, 50);
                        helpPanel.setVisible(true);
                    }
                }
            } );
            panel.add(b);
            
            return panel;
        }
        
        /**
         * Runs whenever the downloader invokes the runnable passed in startDownload. It copies the
         * percentage and byte count into the bar and label and then acts on the status. Status 3
         * closes the dialog through dispose, which records the finished file. Status 4 keeps the
         * dialog open and appends the error description.
         */
        private void
        callback ()
        {
            if (!live)
            {
                return;
            }
            
            progressBar.setValue(downloader.getPercentDownloaded());
            statusText.setText(GarverenGUIConstants.get("APPLICATION_UPDATER_downloaded_ARG0_bytes",
                    new String[] {downloader.getBytesDownloaded() + "" }
                ));
            
            switch (downloader.getStatus())
            {
                case 3: // download complete
                    statusText.setText(GarverenGUIConstants.get("APPLICATION_UPDATER_Complete"));
                    JOptionPane.showMessageDialog(Garveren.mainFrame, GarverenGUIConstants.get("APPLICATION_UPDATER_Complete"));
                    dispose();
                    break;
                    
                case 4: // download failed
                    progressBar.setEnabled(false);
                    statusText.setText(statusText.getText() + 
                        GarverenGUIConstants.get("APPLICATION_UPDATER__download_error"));
                    textArea.append(
                        GarverenGUIConstants.get("str_unable_download_ARG0", 
                        new String[] {downloader.getErrorDescription()}));
                    textArea.setCaretPosition(textArea.getDocument().getLength());
                    validate();
                    break;
            }
        }
        
        private void
        startDownload ()
        {
            // Disabling Start keeps a second download from starting in the same dialog.
            okButton.setEnabled(false);
            
            // Only update dialogs have this button, so one of update or binUpdate is non-null
            // here.
            downloader = (update != null ? update.getDownloader() :
                                           binUpdate.getDownloader());
            
            String url = (update != null ? update.url : binUpdate.url);
            
            progressBar.setEnabled(true);
            
            textArea.append(GarverenGUIConstants.get("APPLICATION_UPDATER_downloading_ARG0_ARG1", 
                    new String[] {
                        url,
                        downloader.getPath()
                    }
                ));
            textArea.setCaretPosition(textArea.getDocument().getLength());

            
            downloader.startDownload(new Runnable() { public void run () {
                callback();
            } } );
        }
        
        public void 
        dispose ()
        {
            // Every close ends here: the close and cancel buttons, the window's close box and a
            // completed download. live is cleared first to stop later callbacks. A running
            // download (status 1) is cancelled, and a completed one (status 3) is recorded for
            // installUpdate.
            live = false;
            if (downloader != null)
            {
                switch (downloader.getStatus())
                {
                    case 1: // download in progress
                    {
                        downloader.cancelDownload();
                    }
                    break;
                    
                    case 3: // download complete
                    {
                        downloadedUpdate = downloader.getPath();
			
			if(update != null)
			{
			    String separator = System.getProperty("file.separator");
			    String resourceToGet = "COM/garveren/HGUI/Garveren.class";
			    
			    // Finds where the application classes live from the URL path of a class resource.
			    // Inside a jar the path reads like
			    // file:/dir/hgui.jar!/COM/garveren/HGUI/Garveren.class. Cutting at the resource
			    // name and the slash before it leaves file:/dir/hgui.jar!.
			    String resourcePath = ClassLoader.getSystemClassLoader().getResource(resourceToGet).getPath();
			    resourcePath = resourcePath.substring(0, resourcePath.indexOf(resourceToGet) - 1);
			    
			    // A trailing '!' marks a jar path. The text after the first ':' and before '!' is
			    // kept, giving /dir/hgui.jar, and cutting at the jar name then leaves /dir/.
			    if(resourcePath.charAt(resourcePath.length() - 1) == '!')
			    {
				resourcePath = resourcePath.substring(resourcePath.indexOf(":") + 1, resourcePath.length() - 1);
			    }
			    
			    if(resourcePath.indexOf("hgui.jar") > 0)
			    {
				resourcePath = resourcePath.substring(0, resourcePath.indexOf("hgui.jar"));
			    }
			    
			    String _target = "";
			    int theChar = 0;
			    
			    // Decodes percent escapes and turns each '/' into the platform separator. A run of
			    // escapes is collected as bytes and decoded as UTF-8 in one piece, so multi-byte
			    // characters survive; e.g. /my%20dir/ becomes \my dir\ on Windows.
			    for(int i = 0; i < resourcePath.length(); i++)
			    {
				theChar = resourcePath.charAt(i);
				
				if(theChar == '%')
				{
				    // i moves to the second hex digit, so substring(i - 1, i + 1) holds the two
				    // digits after '%', and each further '%' moves three places on.
				    i += 2;		    
				    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				    bytes.write(Integer.parseInt(resourcePath.substring(i - 1, i + 1), 16));
				    while(i + 3 < resourcePath.length() && resourcePath.charAt(i + 1) == '%')
				    {
					i += 3;
					bytes.write(Integer.parseInt(resourcePath.substring(i - 1, i + 1), 16));
				    }
				    _target += new String(bytes.toByteArray(), StandardCharsets.UTF_8);
				}
				else if(theChar == '/')
				{
				    _target += separator;
				}
				else
				    _target += resourcePath.charAt(i);
			    }

			    resourcePath = _target;
			    
			    boolean isWindows = System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0;
			    
			    if(isWindows)
			    {
				// Drops the separator before a drive letter, e.g. \C:\dir\ becomes C:\dir\.
				if(resourcePath.charAt(0) == '\\')
				{
				    resourcePath = resourcePath.substring(1);
				}
			    }
			    
			    // The new jar replaces hgui.jar in that folder, and the old one is kept as
			    // hgui.old.
			    targetFile = resourcePath + "hgui.jar";
			    backupFile = resourcePath + "hgui.old";
			}
			else
			{
			    // A binary update names its own target, and the backup adds .old to that name.
			    targetFile = binUpdate.targetFile.getPath();
			    backupFile = targetFile + ".old";
			}
                    }
                    break;
                }
            }
        
            if (message != null)
            {
                // Keeps the highest message order seen, so an older message shown later does not
                // lower it.
                if (message.order > Garveren.mainFrame.preferences.latest_message)
                {
                    Garveren.mainFrame.preferences.latest_message = 
                        message.order;
                }
            }
        
            super.dispose();
        }
    }
}
