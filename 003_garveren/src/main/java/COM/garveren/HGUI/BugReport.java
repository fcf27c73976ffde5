/*
 * Collects a user's bug description in a modal dialog and writes it as a plain-text report, either
 * appended to a local file or, on Send, appended to that file and then written to a socket with
 * From and Subject lines in front. init builds the form and wires the Browse, Save, Send and
 * Cancel buttons. Save goes through printBugReport and Send through sendBugReport; both end in
 * printReport, which gathers session error counts, frame titles, license data, the typed text, an
 * optional stack trace with node diagnostics, an optional net dump from printNet and the event
 * history. The user name, e-mail and report file are static, so one dialog's values pre-fill the
 * next. The constructors set exception and message before calling init, because init builds the
 * default bug description from them.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NetworkModel;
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
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Dialog for writing a bug report. The report is appended to a file and can
 * also be sent to the bug report server, in which case it starts with:
 * <br>From: The e-mail specified
 * <br>Subject: Bug (version) &lt;short description&gt;
 */
public class BugReport extends JDialog {
      /**
       * Main window the dialog is parented to; init reads its desktop and selected network frame,
       * and the save and send paths write their result to its status bar.
       */
      private GarverenGUIFrame frame;
      /**
       * Static so it outlives the dialog: printReport stores the typed name here and the next init
       * pre-fills the name field from it.
       */
      private static String userName = "";
      /**
       * Same lifetime as userName, but for the e-mail field; Send refuses to run while the field
       * is empty.
       */
      private static String emailName = "";
      /**
       * Report target shared by all dialogs; set by Browse, or by Save when the typed path
       * differs, and read by Send, which falls back to a default file name when it is still null.
       */
      private static File file = null;
      /**
       * Set to this in init so the anonymous listeners can pass the dialog as a message parent and
       * dispose it.
       */
      private BugReport self;
      private PastingTextField nameField;
      private PastingTextField emailField;
      private PastingTextField fileNameField;
      private PastingTextArea actionsDescription;
      private PastingTextArea resultDescription;
      private JTextField shortDescription;
      /**
       * Mirrors the network check box through its item listener; printReport adds the NET file
       * section only while it is true.
       */
      private boolean includeNetFile;
      /**
       * Exception shown in the report; when non-null, init summarises its message in the bug
       * description and printReport adds the stack trace and node diagnostics.
       */
      private Exception exception;
      /**
       * Preset bug description, used by init only when no exception was given.
       */
      private String message;
      /**
       * Printed right after the stack trace, so it only appears in reports that have an exception.
       */
      private String additionalMessage;

      /**
       * Counts every dialog built in this session; because init increments it first, printReport
       * prints it minus one as the number of earlier reports.
       */
      private static int bugReportInstanceCount = 0;

      /**
       * BugReport dialog
       */
      public BugReport() {
            // All constructors parent the dialog to the main frame as a modal dialog and set the
            // fields init reads before calling it.
            super(Garveren.mainFrame, GarverenGUIConstants.get("BUG_REPORT_TITLE"), true);
            frame = Garveren.mainFrame;
            exception = null;
            message = null;
            init();
      }

      /**
       * BugReport dialog
       */
      public BugReport(String message) {
            super(Garveren.mainFrame, GarverenGUIConstants.get("BUG_REPORT_TITLE"), true);
            frame = Garveren.mainFrame;
            exception = null;
            this.message = message;
            init();
      }

      /**
       * BugReport dialog
       * @param t the throwable object associated with the bug report
       */
      public BugReport(Exception t) {
            super(Garveren.mainFrame, GarverenGUIConstants.get("BUG_REPORT_TITLE"), true);
            frame = Garveren.mainFrame;
            exception = t;
            message = null;
            init();
      }

      /**
       * BugReport dialog
       * @param t the throwable object associated with the bug report
       * @param message additional text printed after the stack trace
       */
      public BugReport(Exception t, String message) {
            // Delegates to the exception constructor, so init has already run with
            // additionalMessage unset; this is fine because only printReport reads it, after the
            // user presses Save or Send.
            this(t);
            this.additionalMessage = message;
      }

      /**
       * Builds the whole form and wires its buttons; it must run after exception and message are
       * assigned, since the result area is pre-filled from them.
       */
      private void init() {
            self = this;
            // Incremented once per dialog, even one that returns early because the desktop is
            // null.
            bugReportInstanceCount++;

            JPanel panel = new JPanel();
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
            JLabel headerLabel = new JLabel(GarverenGUIConstants.get("BUG_REPORT_HEADER"));
            headerLabel.setFont(new Font(GarverenGUIConstants.defaultFont.getName(), Font.BOLD, 16));
            panel.add(headerLabel);
            panel.add(new JLabel(" "));

            JPanel userpanel = new JPanel();
            JPanel userinfopanel = new JPanel(new BorderLayout());

            // Three rows of label and field pairs (name, e-mail, file); the Browse button sits
            // below them in a separate panel to the right.
            JPanel panel1 = new JPanel(new GridLayout(3, 2, 5, 5));
            nameField = new PastingTextField(userName, 15);
            nameField.setHorizontalAlignment(SwingConstants.LEFT);
            nameField.setBackground(Color.white);
            panel1.add(new JLabel(GarverenGUIConstants.get("BUG_REPORT_USER_LABEL"), SwingConstants.RIGHT));
            panel1.add(nameField);

            emailField = new PastingTextField(emailName, 15);
            emailField.setHorizontalAlignment(SwingConstants.LEFT);
            emailField.setBackground(Color.white);
            panel1.add(new JLabel(GarverenGUIConstants.get("BUG_REPORT_EMAIL_LABEL"), SwingConstants.RIGHT));
            panel1.add(emailField);
            // Shows the file remembered from an earlier dialog, or an empty field when none was
            // chosen yet.
            String filename = "";
            if (file != null)
                  filename = file.getPath();
            fileNameField = new PastingTextField(filename, 15);
            fileNameField.setHorizontalAlignment(SwingConstants.LEFT);
            fileNameField.setBackground(Color.white);
            JButton browseButton = new JButton(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));
            panel1.add(new JLabel(GarverenGUIConstants.get("BUG_REPORT_FILE_LABEL"), SwingConstants.RIGHT));
            panel1.add(fileNameField);
            userinfopanel.add(browseButton, BorderLayout.SOUTH);
            userpanel.setLayout(new BoxLayout(userpanel, BoxLayout.X_AXIS));
            userpanel.add(panel1);
            userpanel.add(userinfopanel);
            panel.add(userpanel);
            panel.add(new JLabel(" "));

            browseButton.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                        // Opens the chooser at the remembered file; on approval the static file
                        // and the visible path are updated together, so Save sees matching values.
                        JFileChooser fd = new JFileChooser(file);
                        fd.setDialogTitle(GarverenGUIConstants.get("BUG_REPORT_SELECT_FILE"));
                        if (fd.showDialog(BugReport.this, GarverenGUIConstants.get("BUG_REPORT_Select")) == JFileChooser.APPROVE_OPTION) {
                              file = fd.getSelectedFile();
                              fileNameField.setText(file.getPath());
                        }
                  }
            });
            TitledPanel shortDescriptionPanel = new TitledPanel(GarverenGUIConstants.get("bugreport_short_description"));
            shortDescriptionPanel.setLayout(new BorderLayout());
            // The short description ends the Subject line on Send and fills the Keywords, Summary
            // section of every report.
            shortDescription = new JTextField(new GarverenGUIUtils.JTextFieldLimit(50), "", 0);
            shortDescriptionPanel.add(shortDescription, BorderLayout.NORTH);
            panel.add(shortDescriptionPanel);

            TitledPanel acDescPanel = new TitledPanel(GarverenGUIConstants.get("BUG_REPORT_ACTIONS"));
            acDescPanel.setLayout(new BorderLayout());
            actionsDescription = new PastingTextArea(5, 40);
            actionsDescription.setLineWrap(true);
            actionsDescription.setWrapStyleWord(true);
            actionsDescription.setBackground(GarverenGUIConstants.BUG_REPORT_TEXT_AREA_COLOR);
            actionsDescription.setEditable(true);
            actionsDescription.setEnabled(true);
            acDescPanel.add(new JScrollPane(actionsDescription), BorderLayout.CENTER);
            panel.add(acDescPanel);
            TitledPanel resultDescriptionPanel = new TitledPanel(GarverenGUIConstants.get("BUG_REPORT_RESULT"));
            resultDescriptionPanel.setLayout(new BorderLayout());
            resultDescription = new PastingTextArea(5, 40);
            resultDescription.setLineWrap(true);
            resultDescription.setWrapStyleWord(true);
            resultDescription.setBackground(GarverenGUIConstants.BUG_REPORT_TEXT_AREA_COLOR);
            resultDescription.setEditable(true);
            resultDescription.setEnabled(true);
            // Example: an exception with a null or empty message gives the text "An exception has
            // been caught (stack trace written in report)"; a plain message is shown as is.
            if (exception != null) { // set result to the problem described by message in the exeption:
                  String problemDescription = exception.getMessage();
                  if (problemDescription == null || problemDescription.length() <= 0)
                        problemDescription = "An exception has been caught";
                  resultDescription.setText(problemDescription + " (stack trace written in report)");
            } else if (message != null)
                  resultDescription.setText(message);
            resultDescriptionPanel.add(new JScrollPane(resultDescription), BorderLayout.CENTER);
            panel.add(resultDescriptionPanel);
            JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));

            JCheckBox netCheckBox = new JCheckBox(GarverenGUIConstants.get("str_include_description_of_network"));
            includeNetFile = false;
            netCheckBox.setSelected(false);

            // Without a desktop the method stops here, after printing the stack trace or an error
            // line: the check box listener, the buttons and the content pane are never set up.
            if (frame.desktop == null) {
                  if (exception != null)
                        exception.printStackTrace();
                  else
                        System.err.println("Error: desktop is 'null'");
                  return;
            }

            // Enabled only while a network frame is selected, because printNet dumps that frame's
            // network; printNet still checks for null itself.
            netCheckBox.setEnabled(frame.getSelectedNetworkFrame() != null);
            netCheckBox.setToolTipText(GarverenGUIConstants.get("str_include_net_file"));

            netCheckBox.addItemListener(new ItemListener() {
                  public void itemStateChanged(ItemEvent evt) {
                        includeNetFile = evt.getStateChange() == ItemEvent.SELECTED;
                  }
            });

            // Save needs a file name but no e-mail, while Send needs an e-mail but falls back to a
            // default file.
            JButton save = new JButton(GarverenGUIConstants.get("str_save"));
            save.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                        String name = fileNameField.getText();
                        // The field holds a full path but file.getName() is only its last
                        // component, so a file chosen in another directory is rebuilt here as new
                        // File(text), which names the same path.
                        if (file == null || !file.getName().equals(name)) {
                              // With an empty field the user is told and the dialog stays open.
                              if (name.length() == 0) { // tell user that no file was specified
                                    BugReport.noFileSpecified(self);
                                    return;
                              } else {
                                    file = new File(name);
                              }
                        }
                        printBugReport(file);
                  }
            });
            save.setToolTipText(GarverenGUIConstants.get("str_save_bug_report_in_file"));

            JButton cancel = new JButton(GarverenGUIConstants.get("cancel_button"));
            cancel.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                        self.dispose();
                  }
            });

            JButton send = new JButton(GarverenGUIConstants.get("str_send"));
            send.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent evt) {
                        // An e-mail is needed because it becomes the From line of the sent report.
                        if (emailField.getText().length() == 0) {
                              BugReport.noEmailSpecified(self);
                              return;
                        } else
                              sendBugReport();
                  }
            });
            send.setToolTipText(GarverenGUIConstants.get("str_send_bug_report_to_garveren"));

            buttonPanel.add(netCheckBox);
            buttonPanel.add(send);
            buttonPanel.add(save);
            buttonPanel.add(cancel);

            panel.add(buttonPanel);

            // Added last, so the early return above leaves the dialog without any content.
            getContentPane().setLayout(new BorderLayout(0, 5));
            getContentPane().add(panel, BorderLayout.CENTER);
            // Modal is also set by the super constructor call; this keeps it modal after init.
            setResizable(true);
            setModal(true);
      }

      /**
       * Appends the report to the given file, since FileWriter is opened in append mode, so
       * repeated saves to one file stack reports one after another.
       */
      private void printBugReport(File file) {
            try {
                  PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file.getPath(), true)));
                  // printReport closes pw, so checkError no longer flushes and only returns
                  // whether a write or the close failed; PrintWriter swallows those IOExceptions,
                  // and this turns them into the error path below.
                  printReport(pw, false);
                  if (pw.checkError())
                        throw new IOException(file.getPath());
            } catch (Exception e) {
                  // Any failure, including one from opening the file, creates a GarverenGUIError
                  // with the I/O message and returns before dispose.
                  new GarverenGUIError(GarverenGUIConstants.get("str_could_not_get_io"));
                  return;
            };
            // Any failure while opening or writing is reported above and leaves the dialog open.
            self.dispose();
            // Only reached after a successful write, so the status bar names the file that now
            // holds the report.
            frame.statusBar.write(GarverenGUIConstants.get("str_bug_report_saved_in_file_ARG0", new String[] { file.getPath() }));
      }

      /**
       * Saves a local copy first, then writes the same report with mail header lines to a socket.
       */
      private void sendBugReport() {
            // Uses the remembered file, or the default file name from the constants when none was
            // chosen.
            File f = file;
            if (f == null)
                  f = new File(GarverenGUIConstants.get("BUG_REPORT_DEFAULT_FILE"));
            // Runs before the socket is opened, so the local copy is written even if sending
            // fails; on its own failure it returns without disposing and the send still goes
            // ahead.
            printBugReport(f);
            try {
                  @SuppressWarnings("resource")
				Socket s = new Socket("reports.example", 3333);
                  // printReport closes this writer when it finishes, which also closes the
                  // socket's output stream before s.close().
                  PrintWriter p = new PrintWriter(s.getOutputStream(), true);
                  printReport(p, true);
                  s.close();
            } catch (UnknownHostException e) {
                  // An unresolvable host or an I/O error each create a GarverenGUIError and return
                  // before the success message; any other exception is ignored and falls through
                  // to it.
                  new GarverenGUIError(GarverenGUIConstants.get("str_unknown_host"));
                  return;
            } catch (IOException e) {
                  new GarverenGUIError(GarverenGUIConstants.get("str_could_not_get_io"));
                  return;
            } catch (Exception e) {
            }
            ;
            self.dispose();
            // Overwrites the save message that printBugReport wrote, naming the local copy f.
            frame.statusBar.write(GarverenGUIConstants.get("str_report_send_and_saved_ARG0", new String[] { f.getPath() }));
      }

      /**
       * Writes the full report to pw and closes it, so callers must not write to pw afterwards;
       * isFirstPart adds the From and Subject lines used when sending.
       */
      private void printReport(PrintWriter pw, boolean isFirstPart) {
            // Stored in the statics on every print, so the next dialog starts with the values used
            // here.
            userName = nameField.getText();
            emailName = emailField.getText();
            // Example subject: "Subject: Bug (GARVEREN 8.4 <revision>)* crash on save". The "*"
            // appears only when the GUI may be broken.
            if (isFirstPart) {
                  // The marker goes between the closing parenthesis and the short description in
                  // the Subject line.
                  String broken = "";
                  if (GarverenGUIError.guiMayBeBroken())
                        broken = "*"; // mark that the GUI may be unstable
                  pw.println("From: " + emailName);
                  pw.println("Subject: Bug (GARVEREN 8.4 " + GarverenGUIConstants.getSubversionInfo("Revision:") + ")" + broken + " " + shortDescription.getText());
            }
            pw.println("============================================================");
            pw.println("=================  BUG REPORT FOR GARVEREN ====================");
            // Header with build, API and native binary identification, so a report can be matched
            // to the exact installation.
            pw.println("= BUILD CONFIGURATION: 8.4, " + GarverenGUIConstants.UPDATE_TARGETVERSION() + " (" + GarverenGUIConstants.getImplementationVersion() + ")");
            pw.println("= API: " + NetworkModel.getNativeID() + " / " + NetworkModel.getJavaID());
            pw.println("= HGAPI binary: " + Platform.hgapi_binary);
            pw.println("= HGAPI binary MD5: " + Platform.hgapi_binary_MD5);
            pw.println("============================================================");
            pw.println("============================================================");
            pw.println();
            pw.println("============================================================");
            pw.println("========== SUMMARY OF PREVIOUS ERRORS IN SESSION ===========");
            pw.println("============================================================");
            String criStr = "No critical errors observed previously.";
            String oomStr = "No out of memory errors observed previously.";
            // Each summary line switches to its warning text as soon as the matching error count
            // is above zero.
            if (GarverenGUIError.getNumberOfCriticalErrors() > 0)
                  criStr = "*CRITICAL ERRORS OBSERVED PREVIOUSLY!*";
            if (GarverenGUIError.getNumberOfOutOfMemoryErrors() > 0)
                  oomStr = "*OUT OF MEMORY ERRORS OBSERVED PREVIOUSLY!*";
            pw.println(criStr);
            pw.println(oomStr);
            // Example: while the third dialog of a session is open, bugReportInstanceCount is 3,
            // so this prints 2.
            pw.println("Past Bug Reports:         " + (bugReportInstanceCount - 1));
            pw.println("Past Critical Errors:     " + GarverenGUIError.getNumberOfCriticalErrors());
            pw.println("Past non-critical Errors: " + GarverenGUIError.getNumberOfNonCriticalErrors());
            pw.println("Past out of memory Errors: " + GarverenGUIError.getNumberOfOutOfMemoryErrors());
            pw.println("============================================================");
            pw.println();
            pw.println("============================================================");
            pw.println("====================== FRAME  TITLES =======================");
            pw.println("============================================================");
            pw.println("list of GarverenNetworkFrames (not including DataFrames or modal dialogs):");
            // Frame listing is guarded so that a null main frame, a null frame list or an
            // exception while listing still lets the rest of the report be written.
            try {
                  if (Garveren.mainFrame != null && GarverenGUIFrame.getNetworkFrames() != null) {
                        for (GarverenNetworkFrame cur : GarverenGUIFrame.getNetworkFrames()) {
                              // Null entries are written as a marker line instead of stopping the
                              // loop.
                              pw.println(cur != null ? cur.getTitle() : "Null frame ??");
                        }
                        pw.println("selected network frame: " + Garveren.mainFrame.getSelectedNetworkFrame());
                  } else {
                        pw.println("unable to list frames. Garveren.mainFrame or Garveren.mainFrame.getNetworkFrames() was null");
                  }
            } catch (Exception nullPointerException) {
                  pw.println("FAILED TO PRINT FRAMES!");
                  pw.println(d.getStack(nullPointerException));
            }
            pw.println("============================================================");
            pw.println();
            // With neither name nor e-mail the line reads "Discovered on" and the date; with only
            // an e-mail, " by " is followed by the empty name and the bracketed address.
            pw.print("Discovered");
            if (userName.length() > 0 || emailName.length() > 0)
                  pw.print(" by " + userName);
            if (emailName.length() > 0)
                  pw.print(" <" + emailName + ">");
            pw.println(" on " + new Date().toString());
            pw.println();
            pw.println("============================================================");
            pw.println("===================  License information  ==================");
            pw.println("============================================================");
            pw.println();
            // License data comes from the network model, so it describes the running installation
            // rather than the typed user name.
            pw.println("Registered User: " + NetworkModel.getUserName());
            pw.println("Registered Company: " + NetworkModel.getOrganization());
            pw.println("License Type: " + NetworkModel.getPackageName());
            pw.println();
            pw.println("============================================================");
            pw.println("===================  Keywords, Summary  ====================");
            pw.println("============================================================");
            pw.println();
            pw.println(shortDescription.getText());
            pw.println();
            pw.println("============================================================");
            pw.println("===================  Description of bug  ===================");
            pw.println("============================================================");
            pw.println();
            // Sections are written in this order: short description, bug result, then the actions
            // that led to it.
            pw.println(resultDescription.getText());
            pw.println();
            pw.println("============================================================");
            pw.println("=================  Description of actions  =================");
            pw.println("============================================================");
            pw.println();
            pw.println(actionsDescription.getText());
            pw.println();
            // The stack trace and all node diagnostics below appear only when the dialog was built
            // with an exception.
            if (exception != null) {
                  pw.println("============================================================");
                  pw.println("======================  Stack trace  =======================");
                  pw.println("============================================================");
                  pw.println();
                  exception.printStackTrace(pw);
                  pw.println();
                  pw.println(additionalMessage);

                  // Extra diagnostics for ExceptionObjectNotAlive
                  if (exception instanceof ExceptionObjectNotAlive) {
                        // List all frames:
                        GarverenNetworkFrame[] frms = Garveren.mainFrame.getAllNetworkFrames();
                        // Each frame has its own try, so a frame whose objects fail to respond
                        // adds an error line and the loop moves on to the next frame.
                        for (int i = 0; i < frms.length; i++) {
                              try {
                                    pw.println("--------------------------------------------------");
                                    pw.println("         " + frms[i].getTitle());
                                    pw.println("--------------------------------------------------");
                                    // Lists the nodes of the frame's home class, one line each
                                    // with name and Java class; a failing node adds an error line
                                    // without ending the list.
                                    NodeList nl = frms[i].getNetworkPanel().getHome().getNodes();
                                    pw.println("Contains");
                                    for (COM.garveren.HAPI.Node n : nl) {
                                          try {
                                                pw.println("  " + n.getName() + " of " + n.getClass());
                                          } catch (Exception e) {
                                                pw.println("Error... Node not alive!!");
                                          }
                                    }
                              } catch (Exception e) {
                                    pw.println("Error... COM.garveren.HAPI.Class not alive!!");
                              }
                        }

                        pw.println("##################################################");
                        pw.println("             COM.garveren.HAPI.Class listing");
                        pw.println("##################################################");

                        // List all classes and there nodes
                        try {
                              // Second listing, this time over every class of the default project;
                              // one try covers the whole loop, so the first failure outside a node
                              // ends the class listing.
                              for (COM.garveren.HAPI.Class c : Garveren.mainFrame.getDefaultProject().getMembers()) {
                                    pw.println("--------------------------------------------------");
                                    pw.println("         " + c.getName());
                                    pw.println("--------------------------------------------------");
                                    pw.println("Contains");
                                    for (COM.garveren.HAPI.Node n : c.getNodes()) {
                                          try {
                                                pw.println("  " + n.getName() + " of " + n.getClass());
                                                // Chance nodes also report their state count; other
                                                // node types print only the name line.
                                                if (n instanceof COM.garveren.HAPI.DiscreteChanceNode)
                                                      pw.println("  With " + ((COM.garveren.HAPI.DiscreteChanceNode) n).getNumberOfStates() + " states");
                                          } catch (Exception e) {
                                                pw.println("Error... Node not alive!!");
                                          }
                                    }
                              }
                        } catch (Exception e) {
                              pw.println("Error... COM.garveren.HAPI.Class not alive!!");
                        }
                        // Any failure here, such as no selected frame or no first selected node,
                        // is printed as the exception followed by an error line.
                        try {
                              pw.println("--------------------------------------------------");
                              pw.println("          Selected node listing ");
                              pw.println("--------------------------------------------------");
                              pw.println("         " + Garveren.mainFrame.getSelectedNetworkFrame().getTitle());
                              pw.println("  Selected node : " + Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().selectedNodes.get(0).getName());
                              pw.println("  Selected API node : " + Garveren.mainFrame.getSelectedNetworkFrame().getNetworkPanel().selectedNodes.get(0).getAPINode().getName());
                        } catch (Exception selectedNodeException) {
                              pw.println(selectedNodeException);
                              pw.println("Error... Selected node not alive!!");
                        }
                  }
            }
            // Set by the check box, which is disabled when no network frame is selected.
            if (includeNetFile) {
                  pw.println("============================================================");
                  pw.println("========================  NET file  ========================");
                  pw.println("============================================================");
                  pw.println();
                  // printNet writes nothing when there is no network to save or saving and reading
                  // fail, so this section may be empty.
                  printNet(pw);
                  pw.println();
            }
            pw.println();
            pw.println("============================================================");
            pw.println("======================  debug/info.txt  ====================");
            pw.println("============================================================");
            pw.println();
            // Build-time debug information, printed before the end marker.
            pw.println(GarverenGUIConstants.getDebugInfoAtMakeTime());
            pw.println("===================  END OF BUG REPORT  ====================");
            pw.println();
            pw.println();
            // The latest user actions come after the end marker and only when an event history
            // exists.
            if (Garveren.eventHistory != null) {
                  pw.println("============================================================");
                  pw.println("========= Latest user actions prior to error ===============");
                  pw.print(Garveren.eventHistory.getLatestHistory());
            }
            pw.close();
      }

      /**
       * Copies the selected network in NET format into the report by saving it to a temporary file
       * and reading it back line by line.
       */
      private void printNet(PrintWriter pw) {
            // The temporary name is "hbr" plus the current time in milliseconds plus ".net",
            // resolved against the working directory, so reports made at different times use
            // different files.
            String temp = "hbr" + (new Date()).getTime() + ".net";
            GarverenNetworkFrame hnf = frame.getSelectedNetworkFrame();
            try {
                  // Returns quietly when there is no selected frame, panel or home, leaving the
                  // NET section without content.
                  if (hnf == null || hnf.getNetworkPanel() == null)
                        return;
                  if (hnf.getNetworkPanel().getHome() == null)
                        return;

                  hnf.getNetworkPanel().getHome().saveAsNet(temp);
                  File f = new File(temp);
                  BufferedReader fl = new BufferedReader(new FileReader(f));
                  String t;
                  while ((t = fl.readLine()) != null) {
                        pw.println(t);
                  }
                  fl.close();
                  // Remove temporary file
                  f.delete();
            } catch (Exception e) {
            }
      }

      /**
       * Shown by Save when the file field is empty; the dialog stays open so the user can enter a
       * path.
       */
      private static void noFileSpecified(Component c) {
            JOptionPane dia = new JOptionPane();
            JOptionPane.showMessageDialog(c, GarverenGUIConstants.get("BUG_REPORT_NO_FILE_DESC"), GarverenGUIConstants.get("BUG_REPORT_NO_FILE_ERROR"), JOptionPane.ERROR_MESSAGE);
      }

      /**
       * Shown by Send when the e-mail field is empty; nothing is saved or sent in that case.
       */
      private static void noEmailSpecified(Component c) {
            JOptionPane dia = new JOptionPane();
            JOptionPane.showMessageDialog(c, GarverenGUIConstants.get("BUG_REPORT_NO_EMAIL_DESC"), GarverenGUIConstants.get("BUG_REPORT_NO_EMAIL_ERROR"), JOptionPane.ERROR_MESSAGE);
      }
}
