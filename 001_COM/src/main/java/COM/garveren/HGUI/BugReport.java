/*
 * Shows a modal dialog in which the user describes a failure, then saves the report to a file,
 * sends it over a socket, or both. init builds the form and wires its buttons. Save goes through
 * printBugReport and Send through sendBugReport, and both write the text with printReport, which
 * reads the form fields and can append the selected network through printNet. The user name,
 * e-mail and report file live in static fields, so the next dialog in the session starts with the
 * values last used. A report may be seeded with a message or with a caught exception whose stack
 * trace goes into the text.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Modal dialog owned by the main frame. Each constructor sets exception and message before calling
 * init, because init reads them to prefill the description of what happened.
 */
public class BugReport extends JDialog {

  private GarverenGUIFrame frame;
  /**
   * Static, so the name typed in one dialog becomes the default in the next; printReport writes
   * the field value back here whenever a report is written.
   */
  private static String userName = "";
  private static String emailName = "";
  /**
   * Report file shared by all dialogs in the session. The chooser and the Save button set it, and
   * sendBugReport falls back to a default file name while it is still null.
   */
  private static File file = null;

  /**
   * Lets the anonymous listeners and the save/send methods dispose this dialog.
   */
  private BugReport self;

  private PastingTextField nameField;
  private PastingTextField emailField;
  private PastingTextField fileNameField;
  private PastingTextArea actionsDescription;
  private PastingTextArea resultDescription;
  /**
   * The Send button is enabled only while this box is ticked.
   */
  private JCheckBox consent = new JCheckBox(GarverenGUIConstants.get("I_GIVE_CONSENT_BUG_REPORT"));
  private JTextField shortDescription;
  /**
   * Set only by the network checkbox listener; when true, printReport appends the selected
   * network's text through printNet.
   */
  private boolean includeNetFile;

  private Exception exception;
  private String message;
  private String additionalMessage;

  /**
   * Counts dialogs built in this session, including the current one; printReport prints it minus
   * one as the number of past reports.
   */
  static private int bugReportInstanceCount = 0;

  /** Constructs a bug report with empty description fields.
  */

  public BugReport() {
    // Empty report, with neither exception nor message, so init leaves the result area blank.
    super(Garveren.mainFrame, GarverenGUIConstants.get("BUG_REPORT_TITLE"), true);
    frame = Garveren.mainFrame;
    exception = null;
    message = null;
    
    init();
  }

  /** Constructs a bug report where the description field is
     automatically filled with the provided message.
   */

  public BugReport(String message) {
    super(Garveren.mainFrame, GarverenGUIConstants.get("BUG_REPORT_TITLE"), true);
    frame = Garveren.mainFrame;
    exception = null;
    this.message = message;
    
    init();
  }

  /** Constructs a bug report where the description field is
     automatically filled with the message of the provided
     exception; its stack trace is written in the report
  */

  public BugReport(Exception exception) {
    super(Garveren.mainFrame, GarverenGUIConstants.get("BUG_REPORT_TITLE"), true);
    frame = Garveren.mainFrame;
    this.exception = exception;
    this.message = null;

    init();
  }
  
  /**
   * additionalMessage is assigned after init has run; that is enough because only printReport
   * reads it, under the stack trace when an exception is present.
   */
  public BugReport(Exception exception, String additionalMessage) {
    this(exception);
    this.additionalMessage = additionalMessage;
  }
  
  /**
   * Builds the whole form top to bottom in a vertical box: header, user/e-mail/file grid, short
   * description, actions, result, consent text and checkbox, then the row of buttons.
   */
  private void init() {
    self = this;

    // Incremented before any layout, so it counts the dialog even when setup stops early for lack
    // of a desktop.
    bugReportInstanceCount++;

    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

    JLabel header = new JLabel(GarverenGUIConstants.get("BUG_REPORT_HEADER"));
    header.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.BOLD, 16));
    panel.add(header);
    panel.add(new JLabel(" "));

    JPanel aboveDesktopPanel = new JPanel();

    // name panel

    JPanel namePanel = new JPanel(new BorderLayout());
    JPanel ptPanel = new JPanel(new GridLayout(3,2,5,5));

    // Prefilled from the static values, which are empty strings until a report has been written in
    // this session.
    nameField = new PastingTextField(userName, 15);
    nameField.setHorizontalAlignment(JTextField.LEFT);
    ptPanel.add(new JLabel(GarverenGUIConstants.get("BUG_REPORT_USER_LABEL"),SwingConstants.RIGHT));
    ptPanel.add(nameField);

    emailField = new PastingTextField(emailName, 15);
    emailField.setHorizontalAlignment(JTextField.LEFT);
    ptPanel.add(new JLabel(GarverenGUIConstants.get("BUG_REPORT_EMAIL_LABEL"),SwingConstants.RIGHT));
    ptPanel.add(emailField);

    // Shows the path of the file chosen earlier in the session, or stays empty if none has been
    // chosen yet.
    String fileName = "";
    if (file != null) fileName = file.getPath();
    fileNameField = new PastingTextField(fileName, 15);
    fileNameField.setHorizontalAlignment(JTextField.LEFT);
    JButton chooseButton = new JButton(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));
    ptPanel.add(new JLabel(GarverenGUIConstants.get("BUG_REPORT_FILE_LABEL"),SwingConstants.RIGHT));
    ptPanel.add(fileNameField);
    namePanel.add(chooseButton, BorderLayout.SOUTH);

    aboveDesktopPanel.setLayout(new BoxLayout(aboveDesktopPanel, BoxLayout.X_AXIS));
    aboveDesktopPanel.add(ptPanel);
    aboveDesktopPanel.add(namePanel);

    panel.add(aboveDesktopPanel);

    panel.add(new JLabel(" "));

    // choose the file the report is saved in

    chooseButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent a) {
          // Starts the chooser at the previously chosen file; with null it opens in the chooser's
          // default directory.
          JFileChooser fc = new JFileChooser(file);
          fc.setDialogTitle(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));
          if (fc.showDialog(BugReport.this, GarverenGUIConstants.get("BUG_REPORT_Select")) == JFileChooser.APPROVE_OPTION) {
            // The choice is stored in the static field at once, even if the report is never saved.
            file = fc.getSelectedFile();
            fileNameField.setText(file.getPath());
          }
        }
      });

    JPanel shortDescriptionPanel = new JPanel();
    shortDescriptionPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("bugreport_short_description")));
    shortDescriptionPanel.setLayout(new BorderLayout());
    shortDescription = new JTextField(new GarverenGUIUtils.JTextFieldLimit(50),"",0);
    shortDescriptionPanel.add(shortDescription, BorderLayout.NORTH);
    panel.add(shortDescriptionPanel);
   
    JPanel actionsPanel = new JPanel();
    actionsPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("BUG_REPORT_ACTIONS")));
    actionsPanel.setLayout(new BorderLayout());
    actionsDescription = new PastingTextArea(5, 40);
    actionsDescription.setLineWrap(true);
    actionsDescription.setWrapStyleWord(true);
    actionsDescription.setEditable(true);
    actionsDescription.setEnabled(true);

    // actions to reconstruct the bug

    actionsPanel.add(new JScrollPane(actionsDescription), BorderLayout.CENTER);
    panel.add(actionsPanel);

    // description of what happened

    JPanel resultPanel = new JPanel();
    resultPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("BUG_REPORT_RESULT")));
    resultPanel.setLayout(new BorderLayout());
    resultDescription = new PastingTextArea(5, 40);
    resultDescription.setLineWrap(true);
    resultDescription.setWrapStyleWord(true);
    resultDescription.setEditable(true);
    resultDescription.setEnabled(true);

    // With themes off, the text areas and fields get explicit backgrounds; otherwise the theme's
    // colours apply.
    if ((SettingsParser.getPreferences()).useTheme == false) {
	actionsDescription.setBackground(GarverenGUIConstants.BUG_REPORT_TEXT_AREA_COLOR);
	resultDescription.setBackground(GarverenGUIConstants.BUG_REPORT_TEXT_AREA_COLOR);
	nameField.setBackground(Color.white);
	emailField.setBackground(Color.white);
	fileNameField.setBackground(Color.white);
    }

    // An exception takes precedence over a message. Its text goes into the result area with a note
    // that the stack trace is in the report.
    if (exception != null) {
      String msg = exception.getMessage();
      // A null or empty exception message is replaced by a generic sentence, so the area never
      // shows only the suffix.
      if (msg == null || msg.length() <= 0) msg = "An exception has been caught";
      resultDescription.setText(msg + " (stack trace written in report)");
    }
    else if (message != null) {
      resultDescription.setText(message);
    }

    resultPanel.add(new JScrollPane(resultDescription), BorderLayout.CENTER);
    panel.add(resultPanel);

    /*  GDPR consent */
   
    JPanel consentTxtPanel = new JPanel();
    consentTxtPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("BUG_REPORT_GDPR_CONSENT_SHORT")));
    consentTxtPanel.setLayout(new BorderLayout());
    JTextArea consentDescription = new JTextArea();
    consentDescription.setText(GarverenGUIConstants.get("BUG_REPORT_GDPR_CONSENT_LONG"));
    consentDescription.setLineWrap(true);
    consentDescription.setWrapStyleWord(true);
    consentDescription.setEditable(false);
    consentTxtPanel.add(consentDescription);

    JPanel consentPanel = new JPanel();
    consentPanel.setBorder(new TitledBorder(GarverenGUIConstants.get("CONSENT_BUG_REPORT")));
    consentPanel.setLayout(new BorderLayout());
    consentPanel.add(consent);

    panel.add(consentTxtPanel);
    panel.add(consentPanel);

    // checkbox and buttons

    JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
    // Unticked by default, so no network is included unless the user asks for it.
    JCheckBox netCheckBox = new JCheckBox(GarverenGUIConstants.get("str_include_description_of_network"));
    includeNetFile = false;
    netCheckBox.setSelected(false);

    // When the frame has no desktop, the stack trace (or an error line) goes to standard error and
    // setup stops here, before the buttons, the content pane and the modality are set.
    if (frame.desktop == null) {
      if (exception != null) {
	exception.printStackTrace();
      }
      else {
	System.err.println("Error: desktop is 'null'");
      }
      return;
    }

    // A network can be included only when a network frame is selected at the time the dialog is
    // built.
    netCheckBox.setEnabled(frame.getSelectedNetworkFrame() != null);
    netCheckBox.setToolTipText(GarverenGUIConstants.get("str_include_net_file"));
    netCheckBox.addItemListener(new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
          // Mirrors the checkbox state, so unticking it after ticking excludes the network again.
          includeNetFile = (e.getStateChange() == ItemEvent.SELECTED);
        }
      });

    JButton storeButton = new JButton(GarverenGUIConstants.get("str_save"));
    storeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent a) {
          // user has pressed save

          String fileName = fileNameField.getText();
          // The field shows the full path, while getName gives only the last part. So a file
          // chosen in a directory is rebuilt from the field text, and so is a name typed by hand.
          // An empty field shows an error and saves nothing.
          if (file == null || !file.getName().equals(fileName)) {
            // either file not specified or user has changed the filename 
            if (fileName.length() == 0) {
              noFileSpecified(BugReport.this);
              return;
            }
            else {
              file = new File(fileName);
            }
          }
          // Writes the report without the mail banner; printBugReport closes the dialog only on
          // success.
          printBugReport(file);
        }
      });
    storeButton.setToolTipText(GarverenGUIConstants.get("str_save_bug_report_in_file"));

    JButton cancelButton = new JButton(GarverenGUIConstants.get("cancel_button"));
    cancelButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent a) {
          // Closes without writing anything; the static name, e-mail and file keep whatever they
          // held before.
          self.dispose();
        }
      });

    JButton sendButton = new JButton(GarverenGUIConstants.get("str_send"));

    consent.addActionListener (new ActionListener() {
	public void actionPerformed (ActionEvent e) {
	  // Keeps Send in step with consent: ticking enables it, unticking disables it again.
	  sendButton.setEnabled(consent.isSelected());
	}
      });
    // Starts disabled because the consent box starts unticked.
    sendButton.setEnabled(false);
    sendButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent a) {
          // Sending needs an e-mail address for the From line; with an empty field only an error
          // dialog is shown.
          if (emailField.getText().length() == 0) {
            noEmailSpecified(BugReport.this);
          }
          else {
            sendBugReport();
          }
        }
      });
    sendButton.setToolTipText(GarverenGUIConstants.get("str_send_bug_report_to_garveren"));

    buttonPanel.add(netCheckBox);
    buttonPanel.add(sendButton);
    buttonPanel.add(storeButton);
    buttonPanel.add(cancelButton);
    panel.add(buttonPanel);

    getContentPane().setLayout(new BorderLayout(0, 5));
    getContentPane().add(panel, BorderLayout.CENTER);
    setResizable(true);
    setModal(true);
  }

  // store a bug report to file

  private void printBugReport(File file) {
    try {
      // The FileWriter opens in append mode, so saving again to the same file adds another report
      // after the earlier ones.
      PrintWriter printWriter = new PrintWriter(new BufferedWriter(new FileWriter(file.getPath(), true)));
      printReport(printWriter, false);
      // printReport closes the writer, and PrintWriter swallows I/O errors. checkError is
      // therefore the only sign that a write or the close failed, and it is turned into an
      // exception so the error branch runs.
      if (printWriter.checkError()) {
        throw new IOException(file.getPath());
      }
    }
    catch (Exception e) {
      // Shows an error and returns, leaving the dialog open so the user can pick another file.
      GarverenGUIError error = new GarverenGUIError(GarverenGUIConstants.get("str_unable_save_file_check_permissions_disk_space"));
      return;
    }
    // The dialog is disposed and the status bar is written only when the file could be written.
    self.dispose();
    frame.statusBar.write(GarverenGUIConstants.get("str_bug_report_saved_in_file_ARG0", new String[]{file.getPath()}));
  }

  // save a bug report to file and send it to the bug report server

  private void sendBugReport() {
    // Uses the file chosen in this session, otherwise the default file name from the constants,
    // which is resolved against the working directory.
    File thisFile = null;
    if (file != null) {
      thisFile = file;
    }
    else {
      thisFile = new File(GarverenGUIConstants.get("BUG_REPORT_DEFAULT_FILE"));
    }
    // The local copy is written first. A failure there shows its own error, and the send below
    // still goes ahead.
    printBugReport(thisFile);

    Socket socket;
    PrintWriter writer;
    try {
      // Opens a plain TCP connection and writes the same report with the From and Subject banner
      // in front.
      socket = new Socket("bugreports.example", 3333);
      writer = new PrintWriter(socket.getOutputStream(), true);
      // printReport closes the writer, which also closes the socket's stream and so the socket
      // itself; the following close has nothing left to do.
      printReport(writer, true);
      socket.close();
    }
    catch (UnknownHostException e) {
      GarverenGUIError error = new GarverenGUIError(GarverenGUIConstants.get("str_unknown_host"));
      return;
    }
    catch (IOException e) {
      GarverenGUIError error = new GarverenGUIError(GarverenGUIConstants.get("str_could_not_get_io"));
      return;
    }
    catch (Exception e) {
      // ignore
    }
    // Reached after a send without an I/O error; the status bar reports the local file path.
    self.dispose();
    frame.statusBar.write(GarverenGUIConstants.get("str_report_send_and_saved_ARG0", new String[]{thisFile.getPath()}));
  }

  // print the bug report

  private void printReport(PrintWriter writer, boolean writeBanner) {
    // Stores the current field values in the statics first, so later dialogs are prefilled even if
    // this write fails.
    userName = nameField.getText();
    emailName = emailField.getText();
    // The banner is written only for the socket. It gives mail-style From and Subject lines, and
    // the subject ends with the short description.
    if (writeBanner) {
      String warningflag = "";
      // An asterisk after the revision in the subject marks reports sent while the error handler
      // flags the GUI as possibly broken.
      if (GarverenGUIError.guiMayBeBroken()) warningflag="*";
     
      writer.println("From: " + emailName);
      writer.println("Subject: Bug (GARVEREN 9.8 " + GarverenGUIConstants.getSubversionInfo("Revision:") + ")" +
                     warningflag + " " + shortDescription.getText());
    }

    // details of basic error info

    writer.println("============================================================");
    writer.println("=================  BUG REPORT FOR GARVEREN ====================");    
    writer.println("= BUILD CONFIGURATION: 9.8, " + 
                   GarverenGUIConstants.UPDATE_TARGETVERSION() + 
                   " ("+GarverenGUIConstants.getImplementationVersion()+")");
    writer.println("= API: " + NetworkModel.getNativeID() +" / " + NetworkModel.getJavaID());
    writer.println("= HGAPI binary: API BuildID is a promised HAPI Feature");
    writer.println("= HGAPI binary MD5: (MD5 sums are no longer used)");
    writer.println("=================  System Properties ======================");
    writer.println(  Platform.summary() );
    writer.println("============================================================");
    writer.println("============================================================");
    writer.println();

    // details of previous errors in session

    writer.println("============================================================");
    writer.println("========== SUMMARY OF PREVIOUS ERRORS IN SESSION ===========");
    writer.println("============================================================");

    String crit1, crit2;
    // Each counter selects one of two fixed lines; for example, zero critical errors prints the
    // line saying none were observed.
    if (GarverenGUIError.getNumberOfCriticalErrors()>0) crit1 = "*CRITICAL ERRORS OBSERVED PREVIOUSLY!*";
    else                                             crit1 = "No critical errors observed previously."; 
    if (GarverenGUIError.getNumberOfOutOfMemoryErrors()>0) crit2 = "*OUT OF MEMORY ERRORS OBSERVED PREVIOUSLY!*";
    else                                             crit2 = "No out of memory errors observed previously."; 
    writer.println(crit1);
    writer.println(crit2);
    // Subtracts the current dialog: when the third dialog of a session writes its report, this
    // prints 2.
    writer.println("Past Bug Reports:         " + (bugReportInstanceCount-1));
    writer.println("Past Critical Errors:     " + GarverenGUIError.getNumberOfCriticalErrors());
    writer.println("Past non-critical Errors: " + GarverenGUIError.getNumberOfNonCriticalErrors());
    writer.println("Past out of memory Errors: " + GarverenGUIError.getNumberOfOutOfMemoryErrors());
    writer.println("============================================================");
    writer.println();


    // current frame slots

    writer.println("============================================================");
    writer.println("====================== FRAME  TITLES =======================");
    writer.println("============================================================");
    writer.println("list of GarverenNetworkFrames (not including DataFrames or modal dialogs):");
    try {
      // Lists the open network frames, writing a placeholder for a null entry. Any exception is
      // caught and its stack is written instead, so the rest of the report is still produced.
      if (Garveren.mainFrame!= null && GarverenGUIFrame.getNetworkFrames()!=null){
        for(GarverenNetworkFrame nf : GarverenGUIFrame.getNetworkFrames()) {
          writer.println( (nf!= null?nf.getTitle():"Null frame ??"));
        }      
        writer.println("selected network frame: " + Garveren.mainFrame.getSelectedNetworkFrame());
      }
      else{
        writer.println("unable to list frames. Garveren.mainFrame or Garveren.mainFrame.getNetworkFrames() was null");
      }
    }catch (Exception e){
      writer.println("FAILED TO PRINT FRAMES!");
      writer.println(d.getStack(e));
    }
    writer.println("============================================================");
    writer.println();
   

    writer.print("Discovered");
    // The by part appears when either a name or an e-mail is present, and the e-mail in angle
    // brackets only when one is given. For example, name "x" with no e-mail gives "Discovered by x
    // on" followed by the date.
    if (userName.length() > 0 || emailName.length() > 0) {
      writer.print(" by " + userName);
    }
    if (emailName.length() > 0) {
      writer.print(" <" + emailName + ">");
    }
    writer.println(" on " + (new Date()).toString());
    writer.println();

    writer.println("============================================================");
    writer.println("===================  License information  ==================");
    writer.println("============================================================");
    writer.println();

    writer.println("Registered User: " + NetworkModel.getUserName());
    writer.println("Registered Company: " + NetworkModel.getOrganization());
    writer.println("License Type: " + NetworkModel.getPackageName());
    writer.println();

    writer.println("============================================================");
    writer.println("===================  Keywords, Summary  ====================");
    writer.println("============================================================");
    writer.println();

    writer.println(shortDescription.getText());
    writer.println();

    writer.println("============================================================");
    writer.println("===================  Description of bug  ===================");
    writer.println("============================================================");
    writer.println();

    writer.println(resultDescription.getText());
    writer.println();

    writer.println("============================================================");
    writer.println("=================  Description of actions  =================");
    writer.println("============================================================");
    writer.println();

    writer.println(actionsDescription.getText());
    writer.println();

    // The stack trace section, the additional message and the object listing below appear only for
    // reports built from an exception.
    if (exception != null) {
      writer.println("============================================================");
      writer.println("======================  Stack trace  =======================");
      writer.println("============================================================");
      writer.println();

      exception.printStackTrace(writer);
      writer.println();

      writer.println(additionalMessage);
      
      // For ExceptionObjectNotAlive list the objects under investigation
      
      if(exception instanceof ExceptionObjectNotAlive){
        // Each frame is listed in its own try, so a frame whose objects are no longer alive writes
        // an error line and the loop moves on. A failing node inside a frame likewise writes one
        // line and does not end the frame.
        GarverenNetworkFrame[] netframes = Garveren.mainFrame.getAllNetworkFrames();
        for(int i = 0 ; i< netframes.length;i++){
          try{
            writer.println("--------------------------------------------------");
            writer.println("         "+netframes[i].getTitle());
            writer.println("--------------------------------------------------");
            NodeList nodes = netframes[i].getNetworkPanel().getHome().getNodes();
            writer.println("Contains");
            for (Node node : nodes){
              try{   writer.println("  "+node.getName() + " of " + node.getClass());  } 
              catch (Exception e){ writer.println("Error... Node not alive!!");} 
            }
          }catch (Exception e){ writer.println("Error... COM.garveren.HAPI.Class not alive!!");} 
        }
        writer.println("##################################################");
        writer.println("             COM.garveren.HAPI.Class listing");
        writer.println("##################################################");
        // Walks every class of the default project; discrete chance nodes also report their number
        // of states.
        try{        
          for (COM.garveren.HAPI.Class c : Garveren.mainFrame.getDefaultProject().getMembers()){
            writer.println("--------------------------------------------------");
            writer.println("         " + c.getName());
            writer.println("--------------------------------------------------");
            writer.println("Contains");
            for (Node node : c.getNodes()){
              try{   writer.println("  " + node.getName() + " of " + node.getClass());
                if(node instanceof DiscreteChanceNode){
                  writer.println("  With "+((DiscreteChanceNode)node).getNumberOfStates()+" states");     
                }
              }                                  
              catch (Exception e){ writer.println("Error... Node not alive!!");}
            } 
          }
        } catch (Exception e){ writer.println("Error... COM.garveren.HAPI.Class not alive!!");}
      
        // Throws when no frame is selected or no node is selected, since the list is read at index
        // 0. The exception text and an error line are written instead.
        try{
          writer.println("--------------------------------------------------");
          writer.println("          Selected node listing ");
          writer.println("--------------------------------------------------");
          writer.println("         "+Garveren.mainFrame.getSelectedNetworkFrame().getTitle());
          // The GUI node and its underlying API node are printed separately, so a mismatch between
          // them shows in the report.
          writer.println("  Selected node : "+Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().selectedNodes.get(0).getName());
          writer.println("  Selected API node : "+Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().selectedNodes.get(0).getAPINode().getName());
        } catch (Exception e){ writer.println(e); writer.println("Error... Selected node not alive!!");}
      }
    }

    // Only the checkbox choice counts here; if no network can be saved, printNet writes nothing
    // and the section stays empty.
    if (includeNetFile) {
      writer.println("============================================================");
      writer.println("========================  NET file  ========================");
      writer.println("============================================================");
      writer.println();

      printNet(writer);

      writer.println();
    }

    writer.println();
    writer.println("============================================================");
    writer.println("======================  debug/info.txt  ====================");
    writer.println("============================================================");
    writer.println();
    writer.println(GarverenGUIConstants.getDebugInfoAtMakeTime());
    writer.println("===================  END OF BUG REPORT  ====================");
    writer.println();
    writer.println();

    // The latest user actions come after the end marker, and only when an event history exists.
    if (Garveren.eventHistory != null) {
      writer.println("============================================================");
      writer.println("========= Latest user actions prior to error ===============");
      
      writer.print(Garveren.eventHistory.getLatestHistory());
    }
    // Closing ends the writer's life: for a file this flushes it to disk, for a socket it closes
    // the connection, so callers must not write afterwards.
    writer.close();
  }

  // print the current network file

  private void printNet(PrintWriter writer) {
    // The temporary name uses the current time in milliseconds and has no directory, so the file
    // is created in the working directory.
    String tempFileName = "hbr" + (new Date().getTime()) + ".net";

    GarverenNetworkFrame nf = frame.getSelectedNetworkFrame();
    try {
      // Returns without output when no network frame is selected or it has no panel or home
      // object.
      if (nf == null || nf.getNetworkPanel() == null || nf.getNetworkPanel().getHome() == null) {
        return;
      }
      // The network is written to disk with the API's own save, then copied line by line into the
      // report.
      nf.getNetworkPanel().getHome().saveAsNet(tempFileName);
      File tempFile = new File(tempFileName);
      BufferedReader reader = new BufferedReader(new FileReader(tempFile));
      String line = null;
      while ((line = reader.readLine()) != null) {
        writer.println(line);
      }
      reader.close();
      // The temporary file is removed after copying; any exception in this method is ignored,
      // leaving the section blank.
      tempFile.delete();
    }
    catch (Exception e) {
      // ignore
    }
  }

  /**
   * Shows a modal error message over the given parent explaining that no report file was named.
   */
  private static void noFileSpecified(Component parent) {
    new JOptionPane();
    JOptionPane.showMessageDialog(parent, 
                                  GarverenGUIConstants.get("BUG_REPORT_NO_FILE_DESC"),
                                  GarverenGUIConstants.get("BUG_REPORT_NO_FILE_ERROR"),
                                  JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shows a modal error message over the given parent asking for an e-mail address before sending.
   */
  private static void noEmailSpecified(Component parent) {
    new JOptionPane();
    JOptionPane.showMessageDialog(parent, 
                                  GarverenGUIConstants.get("BUG_REPORT_NO_EMAIL_DESC"),
                                  GarverenGUIConstants.get("BUG_REPORT_NO_EMAIL_ERROR"),
                                  JOptionPane.ERROR_MESSAGE);
  }

}
