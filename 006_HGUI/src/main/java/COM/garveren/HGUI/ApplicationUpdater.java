/*
 * Checks a web page for a newer build of the installed application, downloads it, and swaps it in
 * for the running jar. checkUpdate reads the installed build number and opens a non-modal
 * DownloadDialog. That dialog starts a NetConnector thread in CHECK mode, which enables the Start
 * button when it finds a newer build. Start launches a second NetConnector in DOWNLOAD mode, which
 * writes the file to jarName. The two threads share the static jarHTTP link, which the check sets
 * and the download reads. installUpdate then renames that file over the jar that holds the running
 * classes.
 */
package COM.garveren.HGUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLDecoder;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;

/** The ApplicationUpdater class checks for new versions available on the update web page.
 *  Also, the updater can download the newly available version.
 */
public class ApplicationUpdater
{
  /** New Version available */
  public static boolean newUpdateAvailable = false;

  /** Check the update web page for a newer build and show the download dialog */
  public static void checkUpdate()
  {
    // -1 marks an unknown build, and the dialog then reports it instead of contacting the server.
    int build_temp = -1;
    try
    {
      // A missing package or manifest version, or a non-numeric remainder after the first five
      // characters, throws here and is caught below.
      String build = Package.getPackage("COM.garveren.HGUI").getImplementationVersion().substring(5).trim();  // from "build_" number string
      build_temp = Integer.parseInt(build);
    }
    catch (Exception e)
    {
      build_temp = -1;
    }
    try
    {
      // Exceptions from building the dialog, such as a malformed update URL, are shown through
      // GarverenGUIError instead of propagating.
      DownloadDialog dialog = new DownloadDialog( build_temp );
      dialog.pack();
      GarverenGUIUtils.centerComponent(Garveren.mainFrame, dialog);
      dialog.setVisible(true);
    }
    catch (Exception e)
    {
      new GarverenGUIError(e.getMessage());
    }
  }

  /**
   * Non-modal dialog owned by the main frame, which shows the messages and progress from whichever
   * NetConnector is currently running.
   */
  private static class DownloadDialog extends JDialog
  {
    /** The network thread checking for and downloading updates. */
    NetConnector conn;
    /** The build number of the installed version */
    int build;
    /** Progress bar of this application updater */
    JProgressBar progress;
    /** A status message */
    JTextArea messages;
    /** Cancel progress button */
    JButton cancel;
    /** Start download button */
    JButton start;
    /** Displays the help for this updater */
    JButton help;
    /** Panel holding the buttons */
    JPanel buttons;

    /** Create the dialog and start a thread checking for updates
     *  @param build The build number of the installed version
     */
    public DownloadDialog( int build ) throws Exception
    {
      super(Garveren.mainFrame, GarverenGUIConstants.get("APPLICATION_UPDATER"), false);
      this.build = build;
      setContentPane(getContent());
      // With no usable build number, no thread is started and conn stays null, so Cancel has
      // nothing to stop and Start stays disabled.
      if (build < 0)
      {
        writeMessage(GarverenGUIConstants.get("str_unable_build_number"));
      }
      else
      {
        conn = this.conn;
        // The CHECK thread reports back through writeMessage and enableStart, and disposes the
        // dialog itself when there is nothing to download.
        this.conn = new NetConnector(this, build, NetConnector.CHECK);
        this.conn.start();
      }
    }

    /** Write text to the text field provided (messages dialog )
     *  @param text The text to be write to the message dialog
     */
    public void writeMessage( String text)
    {
      messages.setText(text);
    }

    /** Set the progress bar to the percentage specified.
     *  @param percent The percentage in progress bar
     */
    public void setProgress( int percent )
    {
      progress.setValue(percent);
    }

    /** Enable Start to be clicked
     *  @param enable State of the start button
     */
    public void enableStart( boolean enable)
    {
      start.setEnabled( enable );
    }

    /**  Called when update downloaded is complete.
     *  @param successfulyDownloaded If true, download was successful
     */
    public void updateComplete( boolean successfulyDownloaded )
    {
      if (successfulyDownloaded)
      {
        writeMessage(GarverenGUIConstants.get("APPLICATION_UPDATER_Complete"));
      }
      else
      {
        writeMessage(GarverenGUIConstants.get("APPLICATION_UPDATER_Cancelled"));
        // A cancelled or failed download can leave a partial file, so it is removed from the
        // working directory.
        File file = new File(NetConnector.jarName);
        if (file.exists())
        {
          file.delete();
        }
      }
      // Start is replaced by an OK button that only closes the dialog, so a finished download
      // cannot be started again from here.
      buttons.remove( start );
      final JButton button = new JButton(GarverenGUIConstants.get("OK_button"));
      button.addActionListener(new ActionListener()
      {
        public void actionPerformed( ActionEvent evt )
        {
          dispose();
        }
      }
      );
      buttons.add(button);
      buttons.revalidate();
     }

    private JPanel getContent()
    {
      JPanel content = new JPanel(new BorderLayout(10,10));
      messages = new JTextArea(4,40);
      messages.setLineWrap(true);
      messages.setWrapStyleWord(true);
      // Disabled and non-editable, but with black disabled text and the panel background, so the
      // area reads like a multi-line label.
      messages.setEnabled(false);
      messages.setEditable(false);
      messages.setBackground(content.getBackground());
      messages.setDisabledTextColor(Color.black);
      content.add( messages, BorderLayout.NORTH);
      progress = new JProgressBar();
      content.add(progress);

      start = new JButton(GarverenGUIConstants.get("APPLICATION_UPDATER_Start"));
      start.addActionListener(new ActionListener()
      {
        public void actionPerformed( ActionEvent evt )
        {
          try
          {
            conn = DownloadDialog.this.conn;
            DownloadDialog.this.conn = new NetConnector(DownloadDialog.this, build, NetConnector.DOWNLOAD);
            DownloadDialog.this.conn.start();
          }
          catch (Exception e)
          {
            writeMessage(GarverenGUIConstants.get("str_unable_download_ARG0",
                    new String[]{e.getMessage()}));
          }
        }
      }
      );
      // Only enabled once the CHECK thread has found a newer build and set jarHTTP, which download
      // relies on.
      start.setEnabled(false);
      cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
      cancel.addActionListener(new ActionListener()
      {
        public void actionPerformed( ActionEvent evt )
        {
          // cancel only raises the thread's stop flag; the dialog closes immediately and any file
          // at jarName is deleted.
          if (conn != null)
          {
            conn.cancel();
          }
          dispose();
          new File(NetConnector.jarName).delete();
        }
      }
      );
      // One help window is shared, so repeated Help clicks reuse it and only reposition it if it
      // is hidden.
      HelpPanel helpPanel = new HelpPanel(Garveren.mainFrame);
      help = new JButton(GarverenGUIConstants.get("help_button"));
      help.addActionListener(new HelpListener("help/applicationupdaterHelp.html", helpPanel));
       buttons = new JPanel(new FlowLayout());
      buttons.add(cancel);
      buttons.add(start);
      buttons.add(help);
      content.add( buttons, BorderLayout.SOUTH);
      return content;
    }

    private class HelpListener implements ActionListener
    {
      String helpPage;
      HelpPanel helpPanel;

      public HelpListener(String helpPage, HelpPanel helpPanel)
      {
        this.helpPage = helpPage;
        this.helpPanel = helpPanel;
      }

      public void actionPerformed( ActionEvent evt )
      {
        helpPanel.setHelpPage(helpPage);
        if (!helpPanel.isVisible())
        {
          helpPanel.setLocation(50, 50);
          helpPanel.setVisible(true);
        }
      }

    }

  }

  /**
   * One thread runs one operation, chosen by mode, and reports results to its owning dialog.
   */
  private static class NetConnector extends Thread
  {
    /** Operation mode: get build number */
    public static final int CHECK = 0;
    /** Operaton mode: download installation file */
    public static final int DOWNLOAD = 1;
    /** URL for the Check */
    private URL check;
    /** Owning dialog */
    private DownloadDialog dialog;
    /** Operation mode */
    private int mode;
    /** HTTP string */
    private static String jarHTTP;
    /** Build number */
    private int build;
    /** Updater jar file name */
    public static String jarName = "hgui_update.har";


    /**
     * Constructor
     * @param dialog Owning dialog
     * @param build The installed build number
     * @param mode The operation mode, CHECK or DOWNLOAD
     */
    public NetConnector( DownloadDialog dialog, int build,
                         int mode ) throws Exception
    {
      this.dialog = dialog;
      this.build = build;
      this.mode = mode;
      this.check = new URL("https://www.vendor.example/Products_Services/Products/Update/Beta");

    }

    /**
     * volatile so a stop set from the Swing thread is seen by the network loops, which poll it per
     * line or per byte.
     */
    volatile boolean stop = false;
    /**
     * The status codes are negative so they cannot be confused with the positive build number that
     * checkForUpdate returns on success.
     */
    private static final int ERROR = -1;
    private static final int NO_UPDATE_FOR_VERSION = -2;
    private static final int CURRENT_BUILD_IS_NEWEST = -3;
    private static final int OPERATION_INTERRUPTED = -10;

    /** Cancel operation */
    public void cancel() {
      this.stop = true;
    }

    public void run()
    {
      switch (mode)
      {
        case CHECK:
          try
          {
            dialog.writeMessage(GarverenGUIConstants.get("APPLICATION_UPDATER_Check"));
            int result = checkForUpdate();
            // A positive result is the newer build, shown next to the installed one before Start
            // is enabled.
            if( result > 0 )
            {
              dialog.writeMessage(GarverenGUIConstants.get("APPLICATION_UPDATER_Found_1")
                                  + "\n"
                                  + GarverenGUIConstants.get("APPLICATION_UPDATER_Found_2")
                                  + result
                                  + "\n"
                                  + GarverenGUIConstants.get("APPLICATION_UPDATER_Found_3")
                                  + build
                                  + "\n"
                                  + GarverenGUIConstants.get("APPLICATION_UPDATER_Found_4"));
              dialog.setSize( dialog.getPreferredSize() );
              dialog.enableStart( true );
              dialog.repaint();
            }
            // In both "nothing to do" cases the dialog closes and only the status bar says why.
            if( result == NO_UPDATE_FOR_VERSION)
            {
                Garveren.mainFrame.getStatusBar().write("No updates available for Garveren 6.9.");
                dialog.dispose();
            }
            if( result == CURRENT_BUILD_IS_NEWEST)
            {
                Garveren.mainFrame.getStatusBar().write(GarverenGUIConstants.get("APPLICATION_UPDATER_Current_Build_Is_Newest"));
                dialog.dispose();
            }
            if(result == OPERATION_INTERRUPTED ){
                Garveren.mainFrame.getStatusBar().write(GarverenGUIConstants.get("APPLICATION_UPDATER_Interrupted"));
                dialog.dispose();
            }
            Garveren.mainFrame.getStatusBar().repaint();
            Garveren.mainFrame.invalidate();
            Garveren.mainFrame.repaint();

          }
          catch (Exception e)
          {
            dialog.writeMessage(GarverenGUIConstants.get("str_unable_to_check_for_update_ARG0",
                    new String[]{e.getMessage()}));
          }
          break;
        case DOWNLOAD:
          try
          {
            dialog.enableStart(false);
            download();
            // A cancelled download returns normally from download(), so stop is what marks it as
            // unsuccessful.
            dialog.updateComplete( !stop );
          }
          catch (Exception e)
          {
            dialog.writeMessage(GarverenGUIConstants.get("str_unable_download_ARG0",
                    new String[]{e.getMessage()}));
            dialog.updateComplete( false );
          }
        default:
      }
    }

    /** Check for an available update
     * @return The newest build number found for this version, or a negative status code.
     */
    public int checkForUpdate() throws Exception
    {
        BufferedReader reader = new BufferedReader( new InputStreamReader ( new BufferedInputStream(check.openStream())));
        try
        {
        String prefix = "hgui_biotracer_";
        int build = this.build;
        boolean newVersionExposed = false;
        String line;
        // Used as a split delimiter: on a line with a matching link, everything around the build
        // digits is cut away, leaving the digits as the second piece. Lines where that piece is
        // not a number are skipped by the empty catch below.
        Pattern extractVersion = Pattern.compile("(.*(<\\s*[a|A]\\s+[h|H][r|R][e|E][f|F]\\s*=\".*(" + prefix + ") {1}) {1})|(\\D*\"\\s*>.*)");
        String[] buildStrings;
        while( (line = reader.readLine()) != null )
        {
            if(stop)
            {
                return OPERATION_INTERRUPTED;
            }
            try{
                buildStrings = extractVersion.split( line );
                if(buildStrings.length>=2)
                {
                int b = Integer.parseInt(buildStrings[1]);
                // Only builds in the same hundred as the installed one count. For example, with
                // 612 installed, 645 gives 6 == 6 and is considered, but 701 gives 7 and is
                // ignored.
                if(( this.build / 100 ) == ( b / 100 ) )
                {
                    newVersionExposed = true;
                    if(b > build)
                    {
                        build = b;
                        // The quoted segment holding both the prefix and the new build number
                        // becomes the download link. A later line with a higher build overwrites
                        // it.
                        for(String tmp: line.split("\""))
                        {
                            if( tmp.contains("" + build) && tmp.contains(prefix))
                            {
                                jarHTTP = tmp;
                            }
                        }
                    }
                }
                }
            }
            catch(Exception e){}
        }
        // Installed 612 and highest match 612 gives CURRENT_BUILD_IS_NEWEST. Highest match 645
        // returns 645. A page with no match in the same hundred gives NO_UPDATE_FOR_VERSION.
        if(this.build == build && newVersionExposed)
            return CURRENT_BUILD_IS_NEWEST;
        else if(this.build < build && newVersionExposed)
            return build;
        return NO_UPDATE_FOR_VERSION;
        }
        finally
        {
            reader.close();
        }
    }

    /** Download the update file found by {@link #checkForUpdate} to jarName.
     *  The partial file is deleted if the download fails.
     */
    private void download() throws Exception
    {
      FileOutputStream output = null;
      BufferedInputStream input = null;
      try
      {
          // The link found by the check is forced from http to https before it is opened.
          URL url  = new URL(jarHTTP.replaceFirst("^http:", "https:"));
          output = new FileOutputStream(new File(jarName));
          input = new BufferedInputStream(url.openStream());
          byte[] buffer = new byte[1024];
          int index = 0;
          int fileLenghtOnServer = 0;
          // A second connection is opened only for the length. It is -1 when unknown, and the
          // progress bar then jumps straight to 100 at the end.
          int contentLength = url.openConnection().getContentLength();
          int readByte;
          // Bytes are collected into a 1024-byte buffer and written per full buffer. For example,
          // after 5 flushes of a 10240-byte file, fileLenghtOnServer is 5120 and progress is 50.
          while( (readByte = input.read()) != -1 )
          {
              if(stop){
                  input.close();
                  output.close();
                  // The partial file is left in place here; run then calls updateComplete(false),
                  // which deletes it.
                  return;
              }
              if(readByte !=-1)
                buffer[index++] = new Integer(readByte).byteValue();
              if( index == buffer.length )
              {
                output.write(buffer);
                fileLenghtOnServer +=buffer.length;
                index = 0;
                if( contentLength > 0 )
                  dialog.setProgress(100 * fileLenghtOnServer / contentLength );
              }
          }
          // Writes the final, partly filled buffer; index is 0 when the length is an exact
          // multiple of 1024.
          output.write(buffer,0,index);
          input.close();
          output.close();
          // Set only after the whole stream has been written without cancellation.
          newUpdateAvailable = true;
          dialog.setProgress(100);
      }
      catch( Exception e)
      {
          try { if (input != null) input.close(); } catch (Exception ce) {}
          try { if (output != null) output.close(); } catch (Exception ce) {}
          // The partial file is removed and the exception rethrown so run can show its message.
          new File(jarName).delete();
          throw e;
      }
    }
  }

  /**
   *  Main for testing
   */

  public static void main (String args[])
  {
    try
    {

      // checkUpdate returns as soon as the non-modal dialog is shown, so installUpdate here acts
      // only on a file already present at jarName.
      checkUpdate();
      installUpdate();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Returns false when no downloaded file exists or an exception occurs. It returns true
   * otherwise, even when the rename failed and the user was shown an error.
   */
  public static boolean installUpdate()
  {
    try
    {
       File currentJar = new File( NetConnector.jarName );
       if(!currentJar.exists() ) return false;
       String fileSeparator = System.getProperty("file.separator");

       String expectedResource1 = "COM/garveren/HGUI/Garveren.class";
       ClassLoader loader = ClassLoader.getSystemClassLoader();
       URL resourceLocated = loader.getResource(expectedResource1);
       String pathToHguijar = resourceLocated.getPath();
       pathToHguijar = pathToHguijar.substring(0, pathToHguijar.indexOf(expectedResource1)-1 );

       if( pathToHguijar.charAt(pathToHguijar.length()-1 ) == '!'){
        pathToHguijar = pathToHguijar.substring( pathToHguijar.indexOf(":") + 1 , pathToHguijar.length() - 1 );
       }

       if(pathToHguijar.indexOf("hgui.jar") > 0 )pathToHguijar = pathToHguijar.substring(0, pathToHguijar.indexOf("hgui.jar"));

       String zz = "";
       // Copies the path while turning each '/' into the platform separator.
       for(int di = 0; di < pathToHguijar.length(); ++ di){
            if(pathToHguijar.charAt(di)== '%'){
                zz+='%';
            }
            else if(pathToHguijar.charAt(di)== '/')
            {
                zz+=fileSeparator;
            }
            else zz+=pathToHguijar.charAt(di);
       }
       // '+' is escaped first because URLDecoder.decode turns '+' into a space. Escapes such as
       // %20 in the resource path become their characters.
       pathToHguijar = URLDecoder.decode(zz.replace("+", "%2B"), "UTF-8");

       // on Windows the path must not start with a separator
       boolean worksOnWindows = System.getProperty("os.name").trim().toLowerCase().indexOf("win") >= 0;

       // A decoded Windows path such as "\C:\app\" would not resolve with the leading separator.
       if(worksOnWindows && pathToHguijar.charAt(0) ==  '\\'){
           pathToHguijar = pathToHguijar.substring(1);
       }

       // The existing jar is kept as hgui.old, and the download takes its name in the same
       // directory.
       File oldinstalled = new File(pathToHguijar+"hgui.jar");
       if( oldinstalled.exists() )
       {
          oldinstalled.renameTo(new File(oldinstalled.getParent()+ fileSeparator +"hgui.old"));
       }
       boolean performed = currentJar.renameTo(new File(oldinstalled.getParent()+ fileSeparator +"hgui.jar"));

       // If the rename fails, the download is kept as hgui.new and the user gets an OS-specific
       // message naming the install directory.
       if(!performed)
       {
          currentJar.renameTo(new File(oldinstalled.getParent()+ fileSeparator +"hgui.new"));
          if(worksOnWindows)
              new GarverenGUIError(GarverenGUIConstants.get("str_unable_install_copy_old_net_ARG0",
                    new String[]{""+oldinstalled.getParent()}));
          else
              new GarverenGUIError(GarverenGUIConstants.get("str_unable_install_not_windows_ARG0",
                    new String[]{""+oldinstalled.getParent()}));
       }
       return true;
    } catch( Exception e){
        e.printStackTrace();
    }
    return false;
  }
}
